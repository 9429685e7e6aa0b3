/*
 * Callbacks through which ScaleSurfaceView reports swipe directions, their end and plain taps.
 */
package com.monitor.ui.customView;

public interface SlideListener {
    void move(int direction, boolean isMovedBack);

    void clickUp();
}
