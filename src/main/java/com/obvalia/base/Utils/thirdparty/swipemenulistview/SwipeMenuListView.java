/*
 * A ListView whose adapter is wrapped in SwipeMenuAdapter, with each row holding a menu built by
 * the SwipeMenuCreator. Touches are classified as horizontal or vertical once they pass a small
 * slop. Horizontal ones go to the touched row's onSwipe and are cancelled for the list, while
 * vertical ones scroll normally. mTouchView keeps the row that took the last swipe, and a touch
 * elsewhere while it is open first closes it. Menu item clicks reach OnMenuItemClickListener,
 * whose return value decides whether the row closes.
 */
package com.obvalia.base.Utils.thirdparty.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可侧滑出菜单的列表：条目横向滑动露出由 SwipeMenuCreator 创建的菜单，点击菜单项回调 OnMenuItemClickListener。
 * 同一时间只有一个条目的菜单打开。
 */
public class SwipeMenuListView extends ListView {

    /**
     * Classification of the current gesture: undecided, horizontal swipe or vertical scroll; it is
     * reset on each down.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    /**
     * 向左滑出菜单（菜单在右侧）
     */
    public static final int DIRECTION_LEFT = 1;
    /**
     * 向右滑出菜单（菜单在左侧）
     */
    public static final int DIRECTION_RIGHT = -1;

    /**
     * Handed to each touched row before it handles a swipe.
     */
    private int mDirection = DIRECTION_LEFT;

    /**
     * The slop thresholds are written in dp and converted to px once by init(); each constructor
     * calls init exactly once, so they are never scaled twice.
     */
    private int maxY = 5;
    private int maxX = 3;
    private float mDownX;
    private float mDownY;
    private int mTouchState;
    /**
     * Adapter position under the last down; MOVE recomputes it minus the header count to compare
     * with the row's own position.
     */
    private int mTouchPosition;
    /**
     * The row being swiped or left open; null when there is none.
     */
    private SwipeMenuLayout mTouchView;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maxX = dp2px(maxX);
        maxY = dp2px(maxY);
        mTouchState = TOUCH_STATE_NONE;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The caller's adapter is wrapped, so getAdapter returns the wrapper. The creator and
        // listener are read when called, so setting them after setAdapter still takes effect.
        super.setAdapter(new SwipeMenuAdapter(getContext(), adapter) {
            @Override
            public void createMenu(SwipeMenu menu) {
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
            }

            @Override
            public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
                // Without a listener, keepOpen stays false and the row closes on every item click.
                boolean keepOpen = false;
                if (mOnMenuItemClickListener != null) {
                    keepOpen = mOnMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
                }
                // 回调返回 false 时收起菜单
                if (mTouchView != null && !keepOpen) {
                    // Closes mTouchView, taken to be the row whose menu was clicked.
                    mTouchView.smoothCloseMenu();
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Lets ListView record the down for its own scrolling before the row sees it.
                boolean handled = super.onInterceptTouchEvent(ev);
                mTouchState = TOUCH_STATE_NONE;
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Maps the adapter position to a child index. Null or a non-swipe view, such as a
                // header, leaves mTouchView unchanged.
                View view = getChildAt(mTouchPosition - getFirstVisiblePosition());

                if (view instanceof SwipeMenuLayout) {
                    // 有菜单打开且没有点在菜单上：拦截本次事件用来收起菜单
                    if (mTouchView != null && mTouchView.isOpen() && !inRangeOfView(mTouchView.getMenuView(), ev)) {
                        return true;
                    }
                    mTouchView = (SwipeMenuLayout) view;
                    mTouchView.setSwipeDirection(mDirection);
                }
                // When an open row was not the one touched, the list takes the gesture so
                // onTouchEvent can close that row.
                if (mTouchView != null && mTouchView.isOpen() && view != mTouchView) {
                    handled = true;
                }
                if (mTouchView != null) {
                    // The row records the down's x for later moves.
                    mTouchView.onSwipe(ev);
                }
                return handled;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - mDownY);
                float dx = Math.abs(ev.getX() - mDownX);
                // Once past the slop on either axis, the list intercepts and takes events from its
                // children. Vertical wins when both are exceeded: with dy 12px, dx 20px and maxY
                // 10px, the state becomes TOUCH_STATE_Y.
                if (dy > maxY || dx > maxX) {
                    // 开始滑动后由 onTouchEvent 判断横向还是纵向
                    if (mTouchState == TOUCH_STATE_NONE) {
                        if (dy > maxY) {
                            mTouchState = TOUCH_STATE_Y;
                        } else if (dx > maxX) {
                            mTouchState = TOUCH_STATE_X;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a row, only ListView's handling applies; the MOVE and UP branches below
        // dereference mTouchView, so this guard must run first.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && mTouchView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int oldPos = mTouchPosition;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

                // A second touch on the same open row counts as horizontal from the start, so
                // dragging it back can close it.
                if (mTouchPosition == oldPos && mTouchView != null && mTouchView.isOpen()) {
                    mTouchState = TOUCH_STATE_X;
                    mTouchView.onSwipe(ev);
                    return true;
                }

                View view = getChildAt(mTouchPosition - getFirstVisiblePosition());

                if (mTouchView != null && mTouchView.isOpen()) {
                    // 点在其它地方：收起已打开的菜单，本次点击不再传给条目
                    mTouchView.smoothCloseMenu();
                    // Cleared so the following MOVE and UP take the guard at the top.
                    mTouchView = null;
                    // A CANCEL copy of the down makes ListView drop the press and any pending
                    // click; obtain takes the copy from a pool, so it is recycled.
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return true;
                }
                if (view instanceof SwipeMenuLayout) {
                    mTouchView = (SwipeMenuLayout) view;
                    mTouchView.setSwipeDirection(mDirection);
                }
                if (mTouchView != null) {
                    mTouchView.onSwipe(ev);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Subtracting the headers matches the position the row holds; once the finger
                // moves onto another row, the swipe stops feeding this one.
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
                if (mTouchPosition != mTouchView.getPosition()) {
                    break;
                }
                float dy = Math.abs(ev.getY() - mDownY);
                float dx = Math.abs(ev.getX() - mDownX);
                if (mTouchState == TOUCH_STATE_X) {
                    mTouchView.onSwipe(ev);
                    getSelector().setState(new int[]{0});
                    // The incoming event itself is changed to CANCEL so ListView neither scrolls
                    // nor clicks during a swipe.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                } else if (mTouchState == TOUCH_STATE_NONE) {
                    // The same classification as in onInterceptTouchEvent, for gestures that reach
                    // here without interception.
                    if (dy > maxY) {
                        mTouchState = TOUCH_STATE_Y;
                    } else if (dx > maxX) {
                        mTouchState = TOUCH_STATE_X;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_X) {
                    mTouchView.onSwipe(ev);
                    // Only a row that stayed open is kept; a closed one is forgotten so the next
                    // down starts fresh.
                    if (!mTouchView.isOpen()) {
                        mTouchPosition = -1;
                        mTouchView = null;
                    }
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 收起当前打开的菜单
     */
    public void CloseMenu() {
        // Does nothing when no row is open.
        if (mTouchView != null && mTouchView.isOpen()) {
            mTouchView.smoothCloseMenu();
        }
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mOnMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * 滑出菜单的方向：DIRECTION_LEFT 或 DIRECTION_RIGHT
     */
    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen box, edges included. For a menu at
     * x 600 with width 200, rawX 800 is inside and 801 is not.
     */
    private static boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return !(ev.getRawX() < x || ev.getRawX() > (x + view.getWidth())
                || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight()));
    }

    /**
     * Converts dp to whole pixels for this screen, truncating.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * 菜单项点击回调
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position 条目位置
         * @param menu     该条目的菜单
         * @param index    被点击的菜单项序号
         * @return true 保持菜单打开，false 收起菜单
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
