/*
 * A pager that wraps both touch entry points and treats an IllegalArgumentException from the base
 * class as "not handled", so one bad multi-finger event is dropped instead of ending the app.
 */
package com.obvalia.fileselectorlibrary.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 预览大图的 ViewPager。与可缩放的 PhotoView 一起多指操作时，ViewPager 可能因 pointerIndex 越界抛
 * IllegalArgumentException，这里吞掉这种事件而不崩溃。
 */
public class GFViewPager extends ViewPager {

    public GFViewPager(Context context) {
        super(context);
    }

    public GFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets the event go on to the child view, so the zoomable photo still
        // receives it.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false reports the event as not consumed; the pager's own state is left as the
        // failed call left it.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
