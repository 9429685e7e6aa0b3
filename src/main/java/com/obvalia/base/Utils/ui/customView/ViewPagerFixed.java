/*
 * ViewPager whose two touch entry points run inside a try block. An IllegalArgumentException
 * thrown by the pager's own handling is turned into a false return, so a bad pointer index in a
 * multi-touch gesture does not propagate.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 修复多点缩放图片时 ViewPager 抛出 “pointerIndex out of range” 的问题：
 * 触摸事件中出现的该异常被吞掉，本次事件按未处理返回。
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // A false return here means the event counts as not consumed.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // A false return here leaves the event with the child instead of intercepting it.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
