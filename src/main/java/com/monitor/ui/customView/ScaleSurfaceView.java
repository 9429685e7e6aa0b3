/*
 * Turns touch input on a SurfaceView into swipe, pan and pinch-zoom gestures. onTouch reads each
 * event and, through shared fields, tracks how many pointers are down, whether a pinch began in
 * the current gesture and whether the view is at base scale. At base scale a one-finger drag past
 * 50 pixels is reported to the SlideListener as a direction. Once zoomed in, the same drag moves
 * the pivot to pan, and two fingers scale between 1 and 8 around their midpoint. A touch that made
 * no gesture is reported as clickUp on release, and until setIsCanTouch(true) is called every
 * event is consumed and ignored.
 */
package com.monitor.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

public class ScaleSurfaceView extends SurfaceView implements View.OnTouchListener {

    public static final float SCALE_MAX = 8.0f; // 最大宽倍率
    private static final float SCALE_MIN = 1.0f; // 最小宽倍率
    /**
     * Pixels a finger must travel from its down point before a swipe or pan counts; compared
     * squared, so against 2500.
     */
    protected static final float FLING_MIN_DISTANCE = 50;

    private boolean isCanTouch = false;
    /**
     * Pointers down in the current gesture: 1 after ACTION_DOWN, 2 after a second finger,
     * decremented as extra fingers lift.
     */
    private int point_num = 0;

    /**
     * Finger spacing at the previous pinch step; each step scales by the change relative to it.
     */
    private double oldDist = 0;
    private double moveDist = 0;
    /**
     * Last position used by the zoomed pan; the local moveX/moveY in ACTION_MOVE shadow these,
     * hence the this. prefix there.
     */
    private double moveX = 0.0f;
    private double moveY = 0.0f;
    private double downX = 0.0f;
    private double downY = 0.0f;
    private double moveRawX = 0.0f;
    private double moveRawY = 0.0f;

    /**
     * -1 until a swipe is detected, then 1 up, 2 down, 3 left or 4 right.
     */
    private int slideOrientation = -1;
    /**
     * True while the scale is at or below SCALE_MIN; selects swipe reporting over panning for
     * one-finger drags.
     */
    private boolean isInitScale = true;
    private SlideListener listener;
    /**
     * Cleared by any swipe, pan or pinch step so that releasing does not also report clickUp.
     */
    private boolean needClickUp = true;
    /**
     * Set when a second finger lands and cleared only on ACTION_UP, so after a pinch the remaining
     * finger neither swipes nor pans.
     */
    private boolean isInScale = false;

    public ScaleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    public ScaleSurfaceView(Context context) {
        this(context, null);
    }

    public ScaleSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void clearDraw() {

    }

    public void setIsCanTouch(boolean canTouch) {
        this.isCanTouch = canTouch;
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true still consumes the event, so no other handler gets touches while
        // disabled.
        if (!isCanTouch) return true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A new gesture starts: reset the pointer count, origin, pan position, click flag and
            // swipe direction.
            case MotionEvent.ACTION_DOWN:
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                this.moveX = downX;
                this.moveY = downY;
                needClickUp = true;
                slideOrientation = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                float offsetX = event.getX(0) - event.getX(1);
                float offsetY = event.getY(0) - event.getY(1);
                // All four branches put the pivot at the midpoint of the two fingers; e.g. fingers
                // at (100,300) and (300,100) take the outer else and inner if, giving (100+100,
                // 100+100) = (200,200).
                if (event.getX(0) > event.getX(1)) {
                    if (event.getY(0) > event.getY(1)) {
                        setPivot(event.getX(1) + Math.abs(offsetX) / 2, event.getY(1) + Math.abs(offsetY) / 2);
                    } else {
                        setPivot(event.getX(1) + Math.abs(offsetX) / 2, event.getY(0) + Math.abs(offsetY) / 2);
                    }
                } else {
                    if (event.getY(0) > event.getY(1)) {
                        setPivot(event.getX(0) + Math.abs(offsetX) / 2, event.getY(1) + Math.abs(offsetY) / 2);
                    } else {
                        setPivot(event.getX(0) + Math.abs(offsetX) / 2, event.getY(0) + Math.abs(offsetY) / 2);
                    }
                }
                point_num++;

                isInScale = true;
                // If a swipe was already reported, the same direction is sent again with
                // isMovedBack true, closing it as the gesture turns into a pinch.
                if (listener != null && slideOrientation != -1) {
                    listener.move(slideOrientation, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Offset of the first pointer from the down point, truncated to whole pixels.
                int moveX = (int) event.getX() - (int) downX;
                int moveY = (int) event.getY() - (int) downY;
                if (point_num == 1) {
                    if (!isInScale) {
                        if (isInitScale) {
                            // Example: an offset of (30,40) gives 2500 and does not count, while
                            // (40,40) gives 3200 and does. Every later move event reports again,
                            // and the direction is stored only when a listener is set.
                            if ((moveX * moveX + moveY * moveY) > FLING_MIN_DISTANCE * FLING_MIN_DISTANCE) {
                                // Horizontal wins only when strictly larger, so equal offsets
                                // count as vertical; screen y grows downward, so positive moveY
                                // means 2 (down).
                                if (Math.abs(moveX) > Math.abs(moveY)) {
                                    if (moveX < 0) {
                                        if (listener != null) {
                                            slideOrientation = 3;
                                            listener.move(3, false);
                                        }
                                    } else {
                                        if (listener != null) {
                                            slideOrientation = 4;
                                            listener.move(4, false);
                                        }
                                    }
                                } else {
                                    if (moveY > 0) {
                                        if (listener != null) {
                                            slideOrientation = 2;
                                            listener.move(2, false);
                                        }
                                    } else {
                                        if (listener != null) {
                                            slideOrientation = 1;
                                            listener.move(1, false);
                                        }
                                    }
                                }
                                needClickUp = false;
                            }
                        } else {
                            // The threshold is still measured from the down point, but once passed
                            // each move shifts the pivot by the step since the previous move.
                            if ((moveX * moveX + moveY * moveY) > FLING_MIN_DISTANCE * FLING_MIN_DISTANCE) {
                                // The offset is measured from the last position and inverted, so
                                // dragging right moves the pivot left.
                                float difX = (float) (this.moveX - event.getX());
                                float difY = (float) (this.moveY - event.getY());
                                this.moveX = event.getX();
                                this.moveY = event.getY();
                                this.moveRawX = event.getRawX();
                                this.moveRawY = event.getRawY();
                                setSelfPivot(difX, difY);
                                needClickUp = false;
                            }
                        }
                    }
                } else if (point_num == 2) {
                    moveDist = spacing(event);
                    // The change is relative to the previous spacing: at scale 1.0, spacing going
                    // from 200 to 220 gives 1.0 + 20/200 = 1.1.
                    float newSca = getScaleX() + (float) ((moveDist - oldDist) / oldDist);
                    oldDist = moveDist;
                    // Values strictly between 1 and 8 are applied and values below 1 snap to 1;
                    // exactly 1, or 8 and above, leave the scale unchanged.
                    if (newSca > SCALE_MIN && newSca < SCALE_MAX) {
                        setScale(newSca);
                    } else if (newSca < SCALE_MIN) {
                        setScale(SCALE_MIN);
                    }
                    needClickUp = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                point_num = 0;
                downX = 0.0f;
                downY = 0.0f;
                isInScale = false;
                if (listener != null) {
                    // At base scale every release ends the slide with isMovedBack true, passing -1
                    // when no swipe was detected.
                    if (isInitScale) listener.move(slideOrientation, true);
                    if (needClickUp) {
                        listener.clickUp();
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Fires for each lifted finger except the last, which arrives as ACTION_UP.
                point_num--;
                break;
        }
        return true;
    }

    /**
     * Moves the pivot by the given offset, then adjusts it by sign: both coordinates negative go
     * to (0,0); one negative while the other is positive zeroes it and caps the other at the width
     * or height; otherwise each is only capped at the width or height.
     */
    private void setSelfPivot(float moveX, float moveY) {
        float setPivotX = getPivotX() + moveX;
        float setPivotY = getPivotY() + moveY;
        Log.e("devLog", "setPivotX:" + setPivotX + "  setPivotY:" + setPivotY +
                "  getWidth:" + getWidth() + "  getHeight:" + getHeight());
        if (setPivotX < 0 && setPivotY < 0) {
            setPivot(0, 0);
        } else if (setPivotX > 0 && setPivotY < 0) {
            setPivotX = setPivotX > getWidth() ? getWidth() : setPivotX;
            setPivotY = 0;
            setPivot(setPivotX, setPivotY);
        } else if (setPivotX < 0 && setPivotY > 0) {
            setPivotX = 0;
            setPivotY = setPivotY > getHeight() ? getHeight() : setPivotY;
            setPivot(setPivotX, setPivotY);
        } else {
            setPivotX = setPivotX > getWidth() ? getWidth() : setPivotX;
            setPivotY = setPivotY > getHeight() ? getHeight() : setPivotY;
            setPivot(setPivotX, setPivotY);
        }
    }

    /**
     * Distance between the first two pointers, or 0 when the pointer count is not exactly two.
     */
    private double spacing(MotionEvent event) {
        float x, y;
        if (event.getPointerCount() == 2) {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        } else return 0;
    }

    public void setPivot(float pivotX, float pivotY) {
        setPivotX(pivotX);
        setPivotY(pivotY);
    }

    /**
     * Applies one factor to both axes; reaching SCALE_MIN or below switches one-finger drags back
     * to swipe reporting.
     */
    public void setScale(float scale) {
        this.setScaleX(scale);
        this.setScaleY(scale);
        isInitScale = scale <= SCALE_MIN;
    }

    /**
     * Restores scale 1 and centers the pivot, using integer halves of the width and height.
     */
    public void setInitScale() {
        this.setScaleX(SCALE_MIN);
        this.setScaleY(SCALE_MIN);
        isInitScale = true;
        setPivot(getWidth() / 2, getHeight() / 2);
    }

}
