/*
 * Declares a detector that takes touch events, reports gestures to a set listener, and exposes
 * scaling and dragging state.
 */
package com.obvalia.fileselectorlibrary.utils.ui.zoonview;

import android.view.MotionEvent;

public interface GestureDetector {


    public boolean onTouchEvent(MotionEvent ev);

    public void setOnGestureListener(OnGestureListener listener);

    public boolean isScaling();

    public boolean isDragging();

}
