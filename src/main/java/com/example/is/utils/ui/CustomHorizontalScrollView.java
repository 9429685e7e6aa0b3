/*
 * A HorizontalScrollView that passes every touch event it receives to an optional EventListener
 * before running its normal scrolling. It works like a plain HorizontalScrollView until
 * setEventListener gives it a listener.
 */
package com.example.is.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 把自己收到的触摸事件转给 EventListener 的横向滚动控件（课表各行据此同步横向滚动）
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    private EventListener eventListener;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The listener only observes the event. The return value still comes from the superclass,
        // so the listener sees events whether or not scrolling consumes them.
        if (eventListener != null) {
            eventListener.onEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 触摸事件回调
     */
    public interface EventListener {
        void onEvent(MotionEvent ev);
    }
}
