/*
 * Custom View that draws a horizontal time axis whose center x always shows currentInterval, using
 * pxPerMs as the scale; xOfTime and timeAtX convert between time and x, and all drawing goes
 * through them. onDraw paints the background, the recorded spans from calstuff, ticks and labels
 * aligned to local-time boundaries, and then the red center line. onTouchEvent feeds every event
 * to a ScaleGestureDetector and turns one-finger drags past the touch slop into shifts of
 * currentInterval. It reports through the listener: onStartTouch once per gesture, onDateChange on
 * each drag step, and didMoveToDate on release only if the gesture dragged or scaled. moveTodate
 * is ignored while a finger is down.
 */
package com.monitor.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.monitor.entity.PlayBackItemBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 回放时间轴
 * 中间红线指向当前时间，有录像的时间段画成色块；左右拖动选择时间，双指缩放改变刻度。
 * 拖动开始时回调onStartTouch，拖动中回调onDateChange，松手后回调didMoveToDate（时间均为毫秒）。
 */
public class ZFTimeLine extends View {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;

    /**
     * 可选的刻度标注间隔，按当前缩放取相邻标注不小于 MIN_LABEL_SPACING_DP 的最小一档
     */
    private static final long[] LABEL_STEPS = {
            MINUTE, 2 * MINUTE, 5 * MINUTE, 10 * MINUTE, 15 * MINUTE, 30 * MINUTE,
            HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR
    };
    /**
     * For example, a 10-minute label step gives a minor tick every 2 minutes.
     */
    private static final int TICKS_PER_LABEL = 5;//每个标注间隔内的小刻度数
    private static final float MIN_LABEL_SPACING_DP = 64;
    private static final float DEFAULT_DP_PER_10_MIN = 64;//默认每10分钟占64dp

    private final float density;
    private final float minPxPerMs;//最小缩放：64dp显示12小时
    private final float maxPxPerMs;//最大缩放：64dp显示1分钟
    /**
     * Kept within [minPxPerMs, maxPxPerMs] by onScale; the default of 64dp per 10 minutes already
     * lies in that range.
     */
    private float pxPerMs;//每毫秒对应的像素

    private long currentInterval = System.currentTimeMillis();//中线所指时间(ms)
    /**
     * Private copy filled by setCalstuff; onDraw walks it on every frame.
     */
    private final List<PlayBackItemBean> calstuff = new ArrayList<>();//有录像的时间段

    private final Paint backgroundPaint = new Paint();
    private final Paint recordPaint = new Paint();
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both formats use the default time zone, the same TimeZone.getDefault() used to align ticks,
     * so each label matches the round local time its tick sits on.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);

    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean isTouching = false;//手指按下中
    private boolean isMoved = false;//本次触摸已拖动或缩放
    private boolean isScaling = false;

    private OnTimeLineListener listener;

    public interface OnTimeLineListener {
        /**
         * 开始拖动或缩放时间轴
         */
        void onStartTouch();

        /**
         * 松手后选中的时间
         */
        void didMoveToDate(long timers);

        /**
         * 拖动过程中时间变化
         */
        void onDateChange(long timers);
    }

    public ZFTimeLine(Context context) {
        this(context, null);
    }

    public ZFTimeLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZFTimeLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        // For example, at density 2 this is 128px per 600000 ms, about 0.000213 px/ms.
        pxPerMs = DEFAULT_DP_PER_10_MIN * density / (10 * MINUTE);
        minPxPerMs = MIN_LABEL_SPACING_DP * density / (12 * HOUR);
        maxPxPerMs = MIN_LABEL_SPACING_DP * density / MINUTE;
        // Distance in pixels that a single-finger move must exceed before dragging starts.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        backgroundPaint.setColor(Color.rgb(0xf5, 0xf5, 0xf5));
        recordPaint.setColor(Color.rgb(0x5c, 0xa8, 0xf0));
        tickPaint.setColor(Color.rgb(0x88, 0x88, 0x88));
        tickPaint.setStrokeWidth(density);
        textPaint.setColor(Color.rgb(0x55, 0x55, 0x55));
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.RED);
        centerPaint.setStrokeWidth(2 * density);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Calling startMove here means a pinch alone also fires onStartTouch and later
                // didMoveToDate.
                isScaling = true;
                startMove();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // 以中线为中心缩放，中线时间不变
                pxPerMs = Math.max(minPxPerMs, Math.min(maxPxPerMs, pxPerMs * detector.getScaleFactor()));
                invalidate();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isScaling = false;
            }
        });
    }

    public void setListener(OnTimeLineListener listener) {
        this.listener = listener;
    }

    /**
     * 设置有录像的时间段
     */
    public void setCalstuff(List<PlayBackItemBean> list) {
        // The caller's list is copied, so later changes to it show only after another call; null
        // clears all spans.
        calstuff.clear();
        if (list != null) {
            calstuff.addAll(list);
        }
        invalidate();
    }

    /**
     * 把中线移到指定时间(ms)；手指按在时间轴上时不移动，以免和拖动冲突
     */
    public void moveTodate(long timeInterval) {
        if (isTouching) {
            return;
        }
        currentInterval = timeInterval;
        invalidate();
    }

    /**
     * 中线所指时间(ms)
     */
    public long getCurrentInterval() {
        return currentInterval;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 64dp of content plus vertical padding; resolveSize caps this under an AT_MOST spec and
        // replaces it under an EXACTLY spec.
        int defaultHeight = (int) (64 * density);
        int height = resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        // Visible time range, from the left edge to the right edge.
        long leftTime = timeAtX(0);
        long rightTime = timeAtX(width);

        // 录像时间段：画在刻度下方
        float recordTop = height * 0.45f;
        float recordBottom = height * 0.8f;
        for (PlayBackItemBean item : calstuff) {
            // Spans lying entirely off screen are skipped; the rest are clipped to [0, width].
            if (item.getEndTime() < leftTime || item.getStartTime() > rightTime) {
                continue;
            }
            float left = Math.max(0, xOfTime(item.getStartTime()));
            float right = Math.min(width, xOfTime(item.getEndTime()));
            // 很短的录像也至少画1dp宽
            if (right - left < density) {
                right = left + density;
            }
            canvas.drawRect(left, recordTop, right, recordBottom, recordPaint);
        }

        // 刻度与时间标注
        long labelStep = labelStep();
        long tickStep = labelStep / TICKS_PER_LABEL;
        TimeZone timeZone = TimeZone.getDefault();
        // First tick at or left of the visible start, aligned in local time.
        long firstTick = alignDown(leftTime, tickStep, timeZone);
        float longTick = height * 0.3f;
        float shortTick = height * 0.15f;
        float textY = height - textPaint.descent() - 2 * density;
        // Runs one tick past the right edge so that a tick partly visible at the border is still
        // drawn.
        for (long t = firstTick; t <= rightTime + tickStep; t += tickStep) {
            float x = xOfTime(t);
            long local = t + timeZone.getOffset(t);
            // Ticks fall on local multiples of tickStep, so this test picks every fifth one. For
            // example, with a 10-minute label step, local 09:30 gets a long tick and text, while
            // 09:32 gets a short tick.
            if (local % labelStep == 0) {
                canvas.drawLine(x, 0, x, longTick, tickPaint);
                Date date = new Date(t);
                // 零点处标注日期
                String label = local % (24 * HOUR) == 0 ? dayFormat.format(date) : timeFormat.format(date);
                canvas.drawText(label, x, textY, textPaint);
            } else {
                canvas.drawLine(x, 0, x, shortTick, tickPaint);
            }
        }

        // 中线
        canvas.drawLine(centerX, 0, centerX, height, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs first so that isScaling is already set when the MOVE case checks it.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                isMoved = false;
                isScaling = false;
                downX = event.getX();
                lastX = downX;
                // Keeps a scrolling parent from taking over the horizontal drag; the request is
                // released on UP or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // While two fingers are down only lastX is tracked, so dragging resumes without a
                // jump when one finger lifts.
                if (isScaling || event.getPointerCount() > 1) {
                    lastX = event.getX();
                    break;
                }
                float x = event.getX();
                // The slop applies only before the first move of a gesture; after that, every
                // small move counts.
                if (!isMoved && Math.abs(x - downX) <= touchSlop) {
                    break;
                }
                startMove();
                // 手指右移，时间往前
                currentInterval -= (long) ((x - lastX) / pxPerMs);
                lastX = x;
                invalidate();
                if (listener != null) {
                    listener.onDateChange(currentInterval);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 剩下的手指从当前位置继续拖动
                int remain = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remain);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                isScaling = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                // didMoveToDate fires only for gestures that dragged or scaled; a plain tap sends
                // nothing.
                if (isMoved) {
                    isMoved = false;
                    if (listener != null) {
                        listener.didMoveToDate(currentInterval);
                    }
                }
                break;
        }
        // Consumes every event so this view keeps receiving MOVE and UP for the whole gesture.
        return true;
    }

    /**
     * 本次触摸第一次拖动或缩放时通知开始
     */
    private void startMove() {
        // isMoved is reset on DOWN and on UP, so onStartTouch fires at most once per gesture.
        if (!isMoved) {
            isMoved = true;
            if (listener != null) {
                listener.onStartTouch();
            }
        }
    }

    /**
     * Returns the smallest step in LABEL_STEPS whose on-screen width reaches 64dp. For example, at
     * density 2 and the default scale, 5 minutes spans 64px, which is under 128, while 10 minutes
     * spans 128px, so 10 minutes is chosen.
     */
    private long labelStep() {
        float minSpacing = MIN_LABEL_SPACING_DP * density;
        for (long step : LABEL_STEPS) {
            if (step * pxPerMs >= minSpacing) {
                return step;
            }
        }
        // Fallback used when even 12 hours is narrower than the minimum spacing.
        return LABEL_STEPS[LABEL_STEPS.length - 1];
    }

    /**
     * 按本地时区把时间向前对齐到step的整数倍
     */
    private static long alignDown(long time, long step, TimeZone timeZone) {
        // Shifts to local wall time, floors to a multiple of step, then moves the UTC time back by
        // the same remainder. For example, with a step of 10 minutes, local 09:37:20 gives a time
        // 7 minutes 20 seconds earlier. floorDiv keeps times before the epoch flooring downward.
        long local = time + timeZone.getOffset(time);
        long alignedLocal = Math.floorDiv(local, step) * step;
        return time - (local - alignedLocal);
    }

    private float xOfTime(long time) {
        // The pixel offset from the center is the time difference multiplied by pxPerMs.
        return getWidth() / 2f + (time - currentInterval) * pxPerMs;
    }

    private long timeAtX(float x) {
        // Inverse of xOfTime, truncated to whole milliseconds.
        return currentInterval + (long) ((x - getWidth() / 2f) / pxPerMs);
    }
}
