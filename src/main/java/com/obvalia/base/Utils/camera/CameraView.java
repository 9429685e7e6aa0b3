/*
 * A transparent overlay that turns touches into focus and zoom requests for an
 * OnViewTouchListener. onTouchEvent tracks one gesture at a time. A second finger turns the
 * gesture into a pinch zoom, movement beyond touchSlop cancels the tap, and a release that was
 * neither sends handleFocus and shows a box. The box position lives in focusX and focusY, which
 * onDraw draws and hideFocusRunnable clears one second later.
 */
package com.obvalia.base.Utils.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 覆盖在相机预览上的触摸层：单击处显示对焦框并回调 handleFocus，双指张开/捏合回调 handleZoom
 */
public class CameraView extends View {

    /**
     * 对焦框显示时长（毫秒）
     */
    private static final long FOCUS_SHOW_TIME = 1000;

    private OnViewTouchListener onViewTouchListener;

    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float focusSize;
    private final float zoomStep;
    private final float touchSlop;
    /**
     * -1 marks no focus box, and onDraw draws only when both values are non-negative.
     */
    private float focusX = -1;
    private float focusY = -1;

    private float downX;
    private float downY;
    private boolean isZooming;
    private boolean isMoved;
    private float lastSpacing;

    private final Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusX = -1;
            focusY = -1;
            invalidate();
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by density. At density 2, for example, the box is 140 px, a zoom
        // step 40 px and the slop 16 px.
        focusSize = 70 * density;
        zoomStep = 20 * density;
        touchSlop = 8 * density;
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(2 * density);
        focusPaint.setColor(Color.GREEN);
    }

    public void setOnViewTouchListener(OnViewTouchListener listener) {
        this.onViewTouchListener = listener;
    }

    /**
     * 取消触摸回调（界面销毁时调用）
     */
    public void removeOnZoomListener() {
        this.onViewTouchListener = null;
        // Also cancels a pending hide so the runnable does not fire after teardown.
        removeCallbacks(hideFocusRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                isZooming = false;
                isMoved = false;
                // Returning true for every action keeps the rest of the gesture coming to this
                // view.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts when the second finger lands, and the spacing at that moment becomes
                // the reference.
                if (event.getPointerCount() == 2) {
                    isZooming = true;
                    lastSpacing = spacing(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isZooming && event.getPointerCount() >= 2) {
                    float newSpacing = spacing(event);
                    // 两指距离每变化一个步长缩放一级
                    if (Math.abs(newSpacing - lastSpacing) >= zoomStep) {
                        if (onViewTouchListener != null) {
                            onViewTouchListener.handleZoom(newSpacing > lastSpacing);
                        }
                        lastSpacing = newSpacing;
                    }
                } else if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    isMoved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!isZooming && !isMoved) {
                    showFocus(event.getX(), event.getY());
                    if (onViewTouchListener != null) {
                        onViewTouchListener.handleFocus(event.getX(), event.getY());
                    }
                }
                isZooming = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Distance between the first two pointers.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void showFocus(float x, float y) {
        focusX = x;
        focusY = y;
        // Restarting the delay keeps the box of a repeated tap visible for a full second.
        removeCallbacks(hideFocusRunnable);
        postDelayed(hideFocusRunnable, FOCUS_SHOW_TIME);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusX >= 0 && focusY >= 0) {
            float half = focusSize / 2;
            canvas.drawRect(focusX - half, focusY - half, focusX + half, focusY + half, focusPaint);
        }
    }

    /**
     * 触摸回调
     */
    public interface OnViewTouchListener {
        /**
         * 对焦
         *
         * @param x 触摸点横坐标
         * @param y 触摸点纵坐标
         */
        void handleFocus(float x, float y);

        /**
         * 缩放
         *
         * @param isZoomIn true 放大，false 缩小
         */
        void handleZoom(boolean isZoomIn);
    }
}
