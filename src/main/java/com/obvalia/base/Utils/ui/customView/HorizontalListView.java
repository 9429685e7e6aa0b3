/*
 * Horizontally scrolling adapter view that keeps only visible item views as children. Touch goes
 * to a GestureDetector: drags move mNextX, flings drive a Scroller, and both request a layout.
 * onLayout then moves children that left the screen into per-type recycle queues, adds new views
 * from the adapter at either end, and positions them from mDisplayOffset. It finally copies mNextX
 * into mCurrentX. mLeftViewIndex and mRightViewIndex bracket the adapter positions shown, and
 * mMaxX stays unbounded until the last item has been laid out. setAdapter and the data observer
 * reset this state.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 横向列表：条目由 ListAdapter 提供，左右滑动和快速滑动浏览，移出屏幕的条目视图被复用；
 * 点击条目回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * 屏幕左侧第一个可见条目之前的条目位置
     */
    private int mLeftViewIndex = -1;
    /**
     * 屏幕右侧最后一个可见条目之后的条目位置
     */
    private int mRightViewIndex = 0;
    /**
     * 当前滚动位置与下一次布局的目标滚动位置
     */
    private int mCurrentX;
    private int mNextX;
    /**
     * Maximum scroll. It stays Integer.MAX_VALUE until fillListRight adds the last item, so the
     * right-hand clamp only applies once the end has been reached.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * 第一个子视图左边缘相对控件左边缘的偏移
     */
    private int mDisplayOffset = 0;
    private Scroller mScroller;
    private GestureDetector mGesture;
    /**
     * 按条目类型分开存放的可复用视图
     */
    private final List<Queue<View>> mRemovedViewQueues = new ArrayList<>();
    /**
     * Set by the data observer and handled at the next onLayout, which rebuilds the children while
     * keeping the scroll position.
     */
    private boolean mDataChanged = false;

    public HorizontalListView(Context context) {
        super(context);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Also called by reset and by onLayout after a data change. It rebuilds the recycler using the
     * current adapter's type count.
     */
    private synchronized void initView() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller = new Scroller(getContext());
        mGesture = new GestureDetector(getContext(), mOnGesture);
        initRecycler();
    }

    private void initRecycler() {
        mRemovedViewQueues.clear();
        // One queue per view type, with at least one. During construction there is no adapter yet,
        // so the reset in setAdapter recreates the queues for the real count.
        int typeCount = mAdapter == null ? 1 : Math.max(1, mAdapter.getViewTypeCount());
        for (int i = 0; i < typeCount; i++) {
            mRemovedViewQueues.add(new LinkedList<View>());
        }
    }

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                mDataChanged = true;
            }
            // Only a flag is set here; the rebuild happens in onLayout during the next layout
            // pass.
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set drops all state, including the scroll position.
            reset();
            invalidate();
            requestLayout();
        }
    };

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter can
        // trigger a relayout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        // 横向列表没有选中项的概念，返回第一个完整显示的条目
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * 滚动到指定条目，使其显示在最左侧
     */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        // Sums the widths of all items before position, each measured unconstrained using a view
        // borrowed from the recycle queues and then returned. For example, earlier items of 100,
        // 80 and 120 px give a scroll target of 300, which scrollTo animates.
        int x = 0;
        for (int i = 0; i < position; i++) {
            View child = mAdapter.getView(i, pollRecycled(i), this);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            x += child.getMeasuredWidth();
            offerRecycled(i, child);
        }
        scrollTo(x);
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    private View pollRecycled(int position) {
        int type = mAdapter.getItemViewType(position);
        // A type outside the queues yields null, which makes the adapter create a new view.
        if (type < 0 || type >= mRemovedViewQueues.size()) {
            return null;
        }
        return mRemovedViewQueues.get(type).poll();
    }

    private void offerRecycled(int position, View view) {
        // Positions outside the adapter, such as after the data has shrunk, are dropped instead of
        // recycled.
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRemovedViewQueues.size()) {
            mRemovedViewQueues.get(type).offer(view);
        }
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // The default is as wide as the content and full height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Added without requesting another layout, since this runs inside onLayout. It is then
        // measured with this view's size as the upper bound.
        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 高度为 wrap_content 时按第一个条目的高度确定
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The height is the first child, or a temporary view for item 0, measured unconstrained,
        // plus the vertical padding, capped by an AT_MOST limit. For example, a 120 px item with 8
        // px padding top and bottom gives 136, which is cut to 100 under AT_MOST 100.
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View first = getChildCount() > 0 ? getChildAt(0) : null;
            int childHeight;
            if (first != null) {
                first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                childHeight = first.getMeasuredHeight();
            } else {
                View child = mAdapter.getView(0, pollRecycled(0), this);
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                childHeight = child.getMeasuredHeight();
                // The temporary view goes back to its queue so it can be reused.
                offerRecycled(0, child);
            }
            int height = childHeight + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mAdapter == null) {
            return;
        }

        if (mDataChanged) {
            // 数据变化后保留滚动位置，重新填充条目
            int oldCurrentX = mCurrentX;
            // initView sets mCurrentX to 0, so restoring mNextX makes dx equal to minus the old
            // scroll. The refill below then lays items out from position 0, shifted left by that
            // amount.
            initView();
            removeAllViewsInLayout();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }

        // While a fling or scrollTo animation is running, its current position overrides mNextX.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }

        // Clamps to 0..mMaxX and stops any animation that reaches an end.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // dx is how far children move on screen. Scrolling forward 30 px, with mNextX equal to
        // mCurrentX + 30, gives dx -30 and shifts the items left.
        int dx = mCurrentX - mNextX;

        // The order matters. Removing and filling test edges shifted by dx before positionItems
        // applies the shift, so children are added or dropped based on where they will be, not
        // where they are now.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);

        mCurrentX = mNextX;

        // Posting another layout request keeps the animation advancing frame by frame until the
        // scroller finishes.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(final int dx) {
        // Fills outward from the right edge of the last child and the left edge of the first, or
        // from 0 when there are no children.
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        // Adds items while the shifted right edge is still inside the view and items remain.
        // mRightViewIndex ends one past the last item added.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, pollRecycled(mRightViewIndex), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();

            // mCurrentX + rightEdge is the content x of the last item's right side, so the maximum
            // scroll is that minus the width. Items totalling 500 px in a 300 px view give 200,
            // and content narrower than the view gives 0.
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // 最后一个条目已放入，得到最大滚动距离
                mMaxX = mCurrentX + rightEdge - getWidth();
            }
            if (mMaxX < 0) {
                mMaxX = 0;
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        // Walks leftwards while the shifted left edge is still right of 0. Each view is inserted
        // at index 0 and mDisplayOffset moves left by its width, so positionItems starts further
        // left.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, pollRecycled(mLeftViewIndex), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        // A child whose right edge will be at or left of 0 is off screen. mDisplayOffset grows by
        // its width so the next child keeps its place, and mLeftViewIndex + 1 is its adapter
        // position, used to pick the recycle queue.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            offerRecycled(mLeftViewIndex + 1, child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // In the same way, a child whose left edge will be at or past the width leaves on the
        // right; mRightViewIndex - 1 is its adapter position.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            offerRecycled(mRightViewIndex - 1, child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // The shift is applied once to the offset. The children are then laid side by side
            // from that offset at their measured widths, top-aligned at 0.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    /**
     * 平滑滚动到横向位置 x（像素）
     */
    public synchronized void scrollTo(int x) {
        // Animates from the pending position mNextX, so a call during a drag or fling starts from
        // where that was heading; later layout passes then step the animation.
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children receive the event first, and the gesture detector always receives it too, so a
        // drag over clickable items still scrolls.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any fling. Returning true makes dispatchTouchEvent report the down as
            // handled, so this view keeps receiving the rest of the gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (HorizontalListView.this) {
                // The finger velocity is negated because the scroll position grows as content
                // moves left. The range is limited to 0..mMaxX.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, and it advances the scroll by
                // that many pixels.
                mNextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(viewRect);
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    // Children map to adapter positions starting one after mLeftViewIndex.
                    int position = mLeftViewIndex + 1 + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    };
}
