/*
 * Wraps one list row, with the content view filling the row and the menu view laid out just past
 * its right edge (DIRECTION_LEFT) or left edge (DIRECTION_RIGHT), off screen. The list forwards
 * touch events to onSwipe, which shifts both children by the drag distance through swipe(). On
 * release, onSwipe starts smoothOpenMenu or smoothCloseMenu, whose Scroller is then stepped by
 * computeScroll on each redraw, again through swipe(). The state field chooses which Scroller
 * computeScroll reads and whether onLayout re-applies the open offset. The direction is a sign (1
 * or -1) multiplied into offsets, so a distance toward the menu is positive.
 */
package com.obvalia.base.Utils.thirdparty.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 列表条目的外层：条目内容在上，菜单在内容一侧（屏幕外）。
 * 横向拖动时内容和菜单一起移动，松手后按距离或快速滑动打开或收起菜单。
 */
public class SwipeMenuLayout extends FrameLayout {

    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;
    /**
     * Duration in milliseconds given to both Scrollers, for opening and for closing.
     */
    private static final int ANIMATION_DURATION = 350;

    /**
     * 1 or -1, set by SwipeMenuListView before each gesture; multiplying by it turns a positive
     * distance toward the menu into the signed value swipe() expects.
     */
    private int mSwipeDirection = SwipeMenuListView.DIRECTION_LEFT;
    private final View mContentView;
    private final SwipeMenuView mMenuView;
    /**
     * X of the last ACTION_DOWN in this layout's coordinates; every MOVE and UP measures its drag
     * from here.
     */
    private int mDownX;
    private int state = STATE_CLOSE;
    private GestureDetector mGestureDetector;
    /**
     * Set when a fast enough leftward fling happened in the current gesture, so ACTION_UP can open
     * the menu even after a drag shorter than half the menu.
     */
    private boolean isFling;
    private int minFling;
    /**
     * Stored negative, so only flings to the left faster than 500dp per second pass the onFling
     * test.
     */
    private int maxVelocityX;
    private Scroller mOpenScroller;
    private Scroller mCloseScroller;
    /**
     * Offset the close animation must remove, captured when it starts; computeScroll subtracts the
     * Scroller's progress from it.
     */
    private int mBaseX;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(contentView.getContext());
        mContentView = contentView;
        mMenuView = menuView;
        init();
    }

    public int getPosition() {
        return mMenuView.getPosition();
    }

    public void setPosition(int position) {
        mMenuView.setPosition(position);
    }

    public void setSwipeDirection(int swipeDirection) {
        mSwipeDirection = swipeDirection;
    }

    private void init() {
        // List rows need AbsListView.LayoutParams: full width, with the height taken from the
        // content.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        minFling = dp2px(15);
        maxVelocityX = -dp2px(500);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the detector tracking this gesture so onFling can fire
                // later.
                isFling = false;
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 may be null, and the guard stops a NullPointerException; the fling must cover
                // more than 15dp horizontally as well as be fast enough.
                if (e1 != null && Math.abs(e1.getX() - e2.getX()) > minFling && velocityX < maxVelocityX) {
                    isFling = true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
        mCloseScroller = new Scroller(getContext());
        mOpenScroller = new Scroller(getContext());

        // Content is added first and the menu second, so the menu draws above it; onLayout then
        // places both.
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContentView.setLayoutParams(contentParams);
        mMenuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mContentView);
        addView(mMenuView);
    }

    public View getContentView() {
        return mContentView;
    }

    public SwipeMenuView getMenuView() {
        return mMenuView;
    }

    /**
     * 由列表转交的触摸事件；返回 false 表示松手后菜单收起
     */
    public boolean onSwipe(MotionEvent event) {
        // The detector sees every event first so isFling is current by ACTION_UP.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                // Reset for the new gesture so a fling from an earlier gesture cannot open the
                // menu.
                isFling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dis = (int) (mDownX - event.getX());
                if (state == STATE_OPEN) {
                    // When already open, the offset starts from a full menu width: with a 200px
                    // menu and DIRECTION_LEFT, dragging back right by 50 gives dis = -50 + 200 =
                    // 150, so the menu closes gradually.
                    dis += mMenuView.getWidth() * mSwipeDirection;
                }
                swipe(dis);
                break;
            case MotionEvent.ACTION_UP:
                // Opens if the drag was a fling or longer than half the menu, and only if its sign
                // matches the direction. For example, with a 200px menu and DIRECTION_LEFT, down
                // at 300 and up at 180 gives 120 > 100 and signum 1, so it opens. A zero drag has
                // signum 0 and closes.
                if ((isFling || Math.abs(mDownX - event.getX()) > (mMenuView.getWidth() / 2))
                        && Math.signum(mDownX - event.getX()) == mSwipeDirection) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                    // This close path is the only one returning false; every other event returns
                    // true.
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    /**
     * 内容和菜单按滑动距离移动；距离不超过菜单宽度，反方向不移动
     */
    private void swipe(int dis) {
        // Clamps the offset: movement away from the menu side gives 0, and beyond the menu width
        // gives exactly one width. With DIRECTION_LEFT and a 200px menu, -30 becomes 0 and 250
        // becomes 200.
        if (Math.signum(dis) != mSwipeDirection) {
            dis = 0;
        } else if (Math.abs(dis) > mMenuView.getWidth()) {
            dis = mMenuView.getWidth() * mSwipeDirection;
        }
        // Content shifts left by dis, or right when dis is negative, keeping its width; the bottom
        // uses this layout's measured height.
        mContentView.layout(-dis, mContentView.getTop(), mContentView.getWidth() - dis, getMeasuredHeight());
        if (mSwipeDirection == SwipeMenuListView.DIRECTION_LEFT) {
            // The menu stays against the content's right edge, so it slides in as the content
            // slides out.
            mMenuView.layout(mContentView.getWidth() - dis, mMenuView.getTop(),
                    mContentView.getWidth() + mMenuView.getWidth() - dis, mMenuView.getBottom());
        } else {
            // For DIRECTION_RIGHT dis is negative, so the menu moves from left of 0 into view
            // while its right edge stays at the content's left.
            mMenuView.layout(-mMenuView.getWidth() - dis, mMenuView.getTop(), -dis, mMenuView.getBottom());
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this on each draw; postInvalidate schedules the next frame until the
        // active Scroller finishes.
        if (state == STATE_OPEN) {
            if (mOpenScroller.computeScrollOffset()) {
                // The open Scroller's x is the positive offset toward the menu; multiplying by the
                // direction gives the signed dis.
                swipe(mOpenScroller.getCurrX() * mSwipeDirection);
                postInvalidate();
            }
        } else {
            if (mCloseScroller.computeScrollOffset()) {
                // The close Scroller runs from 0 to mBaseX, so the offset shrinks to 0. For
                // example, with content left at -150, mBaseX is 150; halfway, currX is 75 and
                // swipe(75) is called.
                swipe((mBaseX - mCloseScroller.getCurrX()) * mSwipeDirection);
                postInvalidate();
            }
        }
    }

    public void smoothCloseMenu() {
        // State changes first so computeScroll switches to the close Scroller on the next frame.
        state = STATE_CLOSE;
        if (mSwipeDirection == SwipeMenuListView.DIRECTION_LEFT) {
            // The current open distance: for DIRECTION_LEFT the content's left is negative by that
            // much.
            mBaseX = -mContentView.getLeft();
        } else {
            // For DIRECTION_RIGHT the menu's right edge equals the content's left, which is the
            // distance shown.
            mBaseX = mMenuView.getRight();
        }
        mCloseScroller.startScroll(0, 0, mBaseX, 0, ANIMATION_DURATION);
        postInvalidate();
    }

    public void smoothOpenMenu() {
        state = STATE_OPEN;
        if (mSwipeDirection == SwipeMenuListView.DIRECTION_LEFT) {
            // Starts at the current offset and covers the rest up to a full menu width. With a
            // 200px menu and content left at -80, it runs from 80 by 120 to 200.
            mOpenScroller.startScroll(-mContentView.getLeft(), 0, mMenuView.getWidth() + mContentView.getLeft(), 0, ANIMATION_DURATION);
        } else {
            mOpenScroller.startScroll(mContentView.getLeft(), 0, mMenuView.getWidth() - mContentView.getLeft(), 0, ANIMATION_DURATION);
        }
        postInvalidate();
    }

    /**
     * 立即收起菜单（条目被复用时）
     */
    public void closeMenu() {
        // A close animation still running is stopped and the row snapped shut to offset 0.
        if (mCloseScroller.computeScrollOffset()) {
            mCloseScroller.abortAnimation();
            swipe(0);
        }
        // An open row jumps straight to closed without animation.
        if (state == STATE_OPEN) {
            state = STATE_CLOSE;
            swipe(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu is measured with an unspecified width, so it takes its items' natural width,
        // and exactly as tall as the row, so items fill the height.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Content always lays out at offset 0 first, and the menu sits just outside the visible
        // bounds on the chosen side.
        mContentView.layout(0, 0, getMeasuredWidth(), mContentView.getMeasuredHeight());
        if (mSwipeDirection == SwipeMenuListView.DIRECTION_LEFT) {
            mMenuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + mMenuView.getMeasuredWidth(),
                    mContentView.getMeasuredHeight());
        } else {
            mMenuView.layout(-mMenuView.getMeasuredWidth(), 0, 0, mContentView.getMeasuredHeight());
        }
        if (state == STATE_OPEN) {
            // 重新布局后保持打开状态
            swipe(mMenuView.getMeasuredWidth() * mSwipeDirection);
        }
    }

    /**
     * Converts dp to whole pixels for this screen, truncating; 15dp at density 2 gives 30.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }
}
