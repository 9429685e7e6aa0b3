/*
 * Wraps SwipeRefreshLayout's interception with a direction check for each gesture. The down event
 * records the start point, and move events compare the distance travelled along each axis. Once a
 * gesture is judged horizontal, the layout stops intercepting until the next down, so the child
 * keeps the scroll.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新布局：横向滑动（如内部的横向列表、轮播图、网页内横滑）时不拦截事件，
 * 只有纵向下拉才触发刷新。
 */
public class ISSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * System touch slop in pixels for this display; horizontal travel must exceed it before a
     * gesture counts as horizontal.
     */
    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * 本次手势已判定为横向滑动
     */
    private boolean isHorizontalDrag;

    public ISSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ISSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once judged horizontal, the gesture stays so until up or cancel, even if it
                // later turns vertical.
                if (isHorizontalDrag) {
                    return false;
                }
                float distanceX = Math.abs(ev.getX() - startX);
                float distanceY = Math.abs(ev.getY() - startY);
                // Example with a slop of 16: 30 px across and 10 px down is horizontal; 10 across
                // and 5 down stays undecided and falls through to the superclass.
                if (distanceX > touchSlop && distanceX > distanceY) {
                    isHorizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHorizontalDrag = false;
                break;
            default:
                break;
        }
        // Down, up, cancel and undecided moves all reach SwipeRefreshLayout, so its own pull
        // tracking still sees the gesture.
        return super.onInterceptTouchEvent(ev);
    }
}
