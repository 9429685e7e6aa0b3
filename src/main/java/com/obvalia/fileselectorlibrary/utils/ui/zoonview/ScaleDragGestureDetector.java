/*
 * Each MotionEvent first goes to a platform ScaleGestureDetector, whose pinch factor and focus
 * point go straight to the listener's onScale; the same event then drives drag and fling tracking
 * for a single active pointer. The pointer id, last position, dragging flag and VelocityTracker
 * are fields carried from one event to the next. All events of a gesture must therefore arrive
 * through onTouchEvent in order, starting with ACTION_DOWN. The listener is optional: with none
 * set, gestures are still tracked but nothing is reported.
 */
package com.obvalia.fileselectorlibrary.utils.ui.zoonview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 把触摸事件变成拖动、快速滑动和双指缩放：拖动超过 touch slop 后才算拖动，抬手时速度够大算快速滑动
 * （速度取反后交给 onFling，即内容应滚动的方向），双指缩放交给系统的 ScaleGestureDetector。
 * 多指时跟随"活动"手指，它抬起时换成另一根。
 */
public class ScaleDragGestureDetector implements GestureDetector {

    /**
     * Marks that no finger is tracked. It is the start value and the value after UP or CANCEL.
     */
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Both values come from ViewConfiguration, scaled for the screen: the slop is in pixels and
     * the minimum fling velocity is in pixels per second.
     */
    private final float mTouchSlop;
    private final float mMinimumVelocity;
    private final ScaleGestureDetector mScaleDetector;

    private OnGestureListener mListener;
    /**
     * Obtained on each ACTION_DOWN, then recycled and cleared on UP or CANCEL, so it is null
     * outside a gesture.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Set once the finger has moved at least the touch slop; reset on every DOWN.
     */
    private boolean mIsDragging;
    /**
     * The next drag delta is measured from this position, which moves forward only while dragging.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Recomputed on every event from mActivePointerId, because a pointer's index can change as
     * other fingers go down or up while its id stays the same.
     */
    private int mActivePointerIndex = 0;

    public ScaleDragGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is not passed on. Returning false makes the scale
                // detector keep accumulating the span change instead of treating this event as
                // handled.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    /**
     * If the stored index is not valid for this event and getX throws, this falls back to the
     * event's first pointer.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(mActivePointerIndex);
        } catch (IllegalArgumentException e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(mActivePointerIndex);
        } catch (IllegalArgumentException e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // The scale detector sees every event before drag handling. When it throws, the event
            // is consumed without updating drag state.
            mScaleDetector.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Some devices report pointer indexes out of range during fast multi-finger gestures.
            return true;
        }

        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                    // The active finger went up: follow another one from where it is now.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Of the first two pointers, the one that did not lift becomes active. For
                    // example, with three fingers down and the active one at index 2 lifting,
                    // index 0 is taken. Resetting the last position here stops the next move from
                    // jumping across fingers.
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                }
                break;
            default:
                break;
        }
        // After UP or CANCEL no id is active, so the first pointer's id is used. findPointerIndex
        // returns -1 for an id not in this event, and that is clamped to 0.
        mActivePointerIndex = ev.findPointerIndex(mActivePointerId != INVALID_POINTER_ID ? mActivePointerId : ev.getPointerId(0));
        if (mActivePointerIndex < 0) {
            mActivePointerIndex = 0;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A tracker left over from a gesture that never got UP or CANCEL is recycled
                // before a new one is taken.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = getActiveX(ev);
                mLastTouchY = getActiveY(ev);
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // Slop is checked as straight-line distance from the last recorded position,
                    // which stays at the DOWN point until dragging starts. With a slop of 8, a
                    // move of (6, 6) is 8.49 away, so dragging starts and that first onDrag
                    // receives the whole (6, 6).
                    mIsDragging = Math.sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
                }
                if (mIsDragging) {
                    if (mListener != null) {
                        mListener.onDrag(dx, dy);
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                    if (mVelocityTracker != null) {
                        // Moves made before the slop is crossed are not added to the tracker.
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mLastTouchX = getActiveX(ev);
                    mLastTouchY = getActiveY(ev);
                    mVelocityTracker.addMovement(ev);
                    // A unit of 1000 gives pixels per second, the unit of mMinimumVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    final float vX = mVelocityTracker.getXVelocity();
                    final float vY = mVelocityTracker.getYVelocity();
                    // A fling needs only the faster axis to reach the minimum. With a minimum of
                    // 50, velocities (-30, 120) qualify, and onFling gets the negated (30, -120).
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
                        mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }
                // Recycled whether or not a fling was reported.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            default:
                break;
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
