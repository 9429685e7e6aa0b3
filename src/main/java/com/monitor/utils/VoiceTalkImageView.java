/*
 * An ImageView that turns press-and-hold into a start/stop pair of callbacks. Every touch event
 * goes to a GestureDetectorCompat, whose long-press callback sets a flag and calls onLongClick.
 * The release or cancellation of that same gesture clears the flag and calls onLongClickUp. The
 * flag links the two, so onLongClickUp fires only after onLongClick has fired for the current
 * gesture.
 */
package com.monitor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

public class VoiceTalkImageView extends ImageView {

    private GestureDetectorCompat mDetector;
    private boolean isLongClick;
    private OnProgressTouchListener listener;

    public VoiceTalkImageView(Context context) {
        super(context);
        init(context);
    }

    public VoiceTalkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceTalkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VoiceTalkImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all four constructors, so the detector exists however the view is created.
     */
    private void init(Context context) {
        mDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap clears the flag, so the next UP cannot be taken for the
                // end of a long press.
                isLongClick = false;
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                isLongClick = true;
                postInvalidate();
                if (listener != null) {
                    listener.onLongClick(VoiceTalkImageView.this);
                }
            }
        });
        mDetector.setIsLongpressEnabled(true);
    }

    public void setOnProgressTouchListener(OnProgressTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event before the switch, so ACTION_DOWN starts its long-press
        // timer and an early ACTION_UP cancels it.
        this.mDetector.onTouchEvent(event);
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Resetting on DOWN stops a flag left over from an earlier gesture from firing
                // onLongClickUp.
                isLongClick = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isLongClick) {
                    isLongClick = false;
                    postInvalidate();
                    if (listener != null) {
                        listener.onLongClickUp(this);
                    }
                }
                break;
        }
        // Returning true for every event, including DOWN, keeps the MOVE, UP and CANCEL events of
        // the gesture coming here; super.onTouchEvent never runs, so the view's standard click
        // handling does not run either.
        return true;
    }

    public interface OnProgressTouchListener {
        void onClick(VoiceTalkImageView progressBar);

        void onLongClick(VoiceTalkImageView progressBar);

        void onLongClickUp(VoiceTalkImageView progressBar);
    }
}
