/*
 * A custom View that draws a vertical list of strings, with the item at scrollPosition centered,
 * and turns drags and flings into changes of scrollPosition. A drag moves scrollPosition directly.
 * On release, a Scroller either flings or snaps, and computeScroll copies the Scroller position
 * back each frame. When the Scroller stops, settle() snaps again until the position is aligned,
 * then onScrollEnd fixes selectedIndex and notifies the listener. setItems and setSelectedIndex
 * stop any running scroll and jump straight to an index without calling the listener.
 */
package com.obvalia.base.Utils.thirdparty.dateTimePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列的文字条目，拖动或快速滑动后停在最近的条目上，中间一行为选中项。
 * 可循环滚动；滚轮模式下离中间越远的条目越小越淡；选中区域上下画两条分隔线。
 */
public class WheelView extends View {

    /**
     * 可见条目数（奇数，中间一行为选中项）
     */
    private static final int VISIBLE_COUNT = 5;

    /**
     * Holds a copy of the caller's strings, so later changes to the caller's list do not reach the
     * wheel.
     */
    private final List<String> items = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * 当前滚动位置：条目 i 位于中间时为 i * itemHeight
     */
    private float scrollPosition = 0;

    private boolean canLoop = false;
    private boolean wheelMode = true;
    private LineConfig lineConfig = new LineConfig();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The text is 16sp converted to pixels, and each row is 2.4 times that; for example, at
     * scaledDensity 3 the text is 48px and a row is 115.2px.
     */
    private final float textSize;
    private final float itemHeight;
    private final float density;
    private int textColorNormal = Color.GRAY;
    private int textColorFocus = Color.BLACK;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float lastTouchY;

    private OnItemSelectListener onItemSelectListener;

    public WheelView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        textSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        itemHeight = textSize * 2.4f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        linePaint.setStyle(Paint.Style.FILL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 设置条目，选中位置尽量保持不变（超出范围时取最近的条目）
     */
    public void setItems(List<String> newItems, int selected) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Stopping the Scroller first keeps a pending computeScroll from overwriting the new
        // position.
        scroller.forceFinished(true);
        setSelectedIndexInternal(selected);
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        scroller.forceFinished(true);
        setSelectedIndexInternal(index);
        invalidate();
    }

    private void setSelectedIndexInternal(int index) {
        if (items.isEmpty()) {
            selectedIndex = 0;
        } else {
            // Out-of-range indexes are clamped; for example, an indexOf result of -1 becomes 0.
            selectedIndex = Math.max(0, Math.min(items.size() - 1, index));
        }
        // Puts the selected row exactly in the center, with no snap animation.
        scrollPosition = selectedIndex * itemHeight;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedItem() {
        // Returns an empty string while there are no items.
        return items.isEmpty() ? "" : items.get(selectedIndex);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        invalidate();
    }

    public void setWheelMode(boolean wheelMode) {
        this.wheelMode = wheelMode;
        invalidate();
    }

    public void setLineConfig(LineConfig lineConfig) {
        if (lineConfig != null) {
            this.lineConfig = lineConfig;
            invalidate();
        }
    }

    public void setTextColor(int normalColor, int focusColor) {
        this.textColorNormal = normalColor;
        this.textColorFocus = focusColor;
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        float maxTextWidth = 0;
        for (String item : items) {
            maxTextWidth = Math.max(maxTextWidth, textPaint.measureText(item));
        }
        // The width is the widest item plus 24dp of margin, and the height is five rows.
        int desiredWidth = (int) (maxTextWidth + 24 * density) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) (itemHeight * VISIBLE_COUNT) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets exact or at-most constraints from the parent override the desired size.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    private boolean isLooping() {
        // 条目少于可见行数时循环会出现重复条目，此时不循环
        return canLoop && items.size() >= VISIBLE_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;

        if (!items.isEmpty()) {
            int count = items.size();
            // Rounding picks the row nearest the center. With half = 3, seven rows are drawn, one
            // beyond each visible edge, so rows entering during a scroll are already drawn.
            int centerItem = Math.round(scrollPosition / itemHeight);
            int half = VISIBLE_COUNT / 2 + 1;
            for (int i = centerItem - half; i <= centerItem + half; i++) {
                int index = i;
                if (isLooping()) {
                    // The double modulo maps negative positions too; for example, i = -1 with 12
                    // items gives index 11.
                    index = ((i % count) + count) % count;
                } else if (i < 0 || i >= count) {
                    continue;
                }
                // The row's offset from the center equals its position minus scrollPosition.
                float itemCenterY = centerY + (i * itemHeight - scrollPosition);
                // ratio runs from 0 at the center to 1 at the top or bottom edge; the zero check
                // avoids dividing by zero before the view has a height.
                float ratio = Math.min(1f, Math.abs(itemCenterY - centerY) / (centerY == 0 ? 1 : centerY));
                // Only a row within half a row height of the center gets the focus color.
                boolean focused = Math.abs(itemCenterY - centerY) < itemHeight / 2f;
                textPaint.setColor(focused ? textColorFocus : textColorNormal);
                if (wheelMode) {
                    // 越靠近上下边缘越小越淡，模拟滚轮的弧面
                    textPaint.setTextSize(textSize * (1f - 0.25f * ratio));
                    // At the edge (ratio 1), text is drawn at 75% size and alpha 102.
                    textPaint.setAlpha((int) (255 * (1f - 0.6f * ratio)));
                } else {
                    textPaint.setTextSize(textSize);
                    textPaint.setAlpha(255);
                }
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // ascent is negative, so this shifts the baseline to put the glyphs' vertical
                // middle on the row center.
                float baseline = itemCenterY - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(items.get(index), centerX, baseline, textPaint);
            }
        }

        if (lineConfig.isVisible()) {
            linePaint.setColor(lineConfig.getColor());
            linePaint.setAlpha(lineConfig.getAlpha());
            // The line is at least 1px thick, otherwise 1dp.
            float lineThick = Math.max(1f, density);
            float top = centerY - itemHeight / 2f;
            float bottom = centerY + itemHeight / 2f;
            // The two lines sit just outside the band of the selected row, one above it and one
            // below.
            canvas.drawRect(0, top - lineThick, getWidth(), top, linePaint);
            canvas.drawRect(0, bottom, getWidth(), bottom + lineThick, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no items lets touches pass through to other views.
        if (items.isEmpty()) {
            return false;
        }
        // The tracker is obtained on the first event and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Moving the finger down (dy > 0) lowers scrollPosition, which brings earlier
                // items toward the center.
                scrollPosition -= dy;
                clampOrWrap();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is measured in pixels per second and capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityY = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocityY) > minFlingVelocity) {
                    // When looping, the bounds are set so wide that the fling is effectively
                    // unbounded, and halving them leaves room for the start position. Otherwise
                    // the fling stays between the first and last row. The velocity is negated to
                    // match the drag direction.
                    int minY = isLooping() ? Integer.MIN_VALUE / 2 : 0;
                    int maxY = isLooping() ? Integer.MAX_VALUE / 2 : (int) ((items.size() - 1) * itemHeight);
                    scroller.fling(0, (int) scrollPosition, 0, (int) -velocityY, 0, 0, minY, maxY);
                } else {
                    startSnap();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void startSnap() {
        // Animates to the nearest row in 200ms.
        float target = Math.round(scrollPosition / itemHeight) * itemHeight;
        scroller.startScroll(0, (int) scrollPosition, 0, Math.round(target - scrollPosition), 200);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset() returns false when no scroll is running, so nothing happens
        // between gestures.
        if (scroller.computeScrollOffset()) {
            scrollPosition = scroller.getCurrY();
            clampOrWrap();
            // A fling can stop between rows, so settle() decides whether a further snap is needed.
            if (scroller.isFinished()) {
                settle();
            }
            invalidate();
        }
    }

    /**
     * 滚动停下后：不在条目中间时继续对齐，已对齐时确定选中项
     */
    private void settle() {
        float target = Math.round(scrollPosition / itemHeight) * itemHeight;
        // A gap under 1px counts as aligned; this absorbs the int truncation of positions passed
        // to the Scroller.
        if (Math.abs(target - scrollPosition) >= 1f) {
            startSnap();
        } else {
            onScrollEnd();
        }
    }

    private void clampOrWrap() {
        if (isLooping()) {
            return;
        }
        float max = (items.size() - 1) * itemHeight;
        // Without looping, the position stays between the first row and the last row.
        if (scrollPosition < 0) {
            scrollPosition = 0;
        } else if (scrollPosition > max) {
            scrollPosition = max;
        }
    }

    private int currentIndex() {
        int count = items.size();
        int i = Math.round(scrollPosition / itemHeight);
        // Wraps the index around when looping, otherwise clamps it to the list.
        return isLooping() ? ((i % count) + count) % count : Math.max(0, Math.min(count - 1, i));
    }

    private void onScrollEnd() {
        int index = currentIndex();
        // 循环滚动时把位置规整回第一圈，避免数值无限增长
        scrollPosition = index * itemHeight;
        // The listener fires only when the settled index differs from the previous one;
        // DateTimePicker's refresh chain depends on this callback.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (onItemSelectListener != null) {
                onItemSelectListener.onItemSelected(index);
            }
        }
        invalidate();
    }

    /**
     * 滚动停止后选中项变化的回调
     */
    public interface OnItemSelectListener {
        /**
         * The index refers to the current items list.
         */
        void onItemSelected(int index);
    }
}
