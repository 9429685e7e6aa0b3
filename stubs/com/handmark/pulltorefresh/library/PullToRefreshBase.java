// Stand-in for Android-PullToRefresh's base view (com.handmark.pulltorefresh.library.PullToRefreshBase; the
// library is not served by a registry the build uses). A vertical LinearLayout around the refreshable view, with a
// label above it (header) and one below it (footer). Pulling down when the view is at its top (or up when it is
// at its end), as far as the Mode permits, opens the header (or footer) with the pull label; pulled past
// the threshold it shows the release label, and letting go there shows the refreshing label and calls the
// OnRefreshListener. onRefreshComplete() closes it again. Children declared inside it in XML go into the
// refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Unlike the library's Mode, this enum has no MANUAL_REFRESH_ONLY value.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullToRefresh() {
            return this != DISABLED;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    /** The pull moves the label by half the finger's travel. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private final int mRefreshThreshold;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private boolean mIsBeingDragged = false;
    private float mInitialY;
    private float mLastY;
    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshThreshold = (int) (56 * context.getResources().getDisplayMetrics().density);
        // The header and footer here are plain centred text views with fixed Chinese labels; the
        // library's loading layouts also show an arrow or progress indicator beside the label.
        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderLayout.setVisibility(GONE);
        mFooterLayout.setVisibility(GONE);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item / top edge. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last item / bottom edge. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Views added from XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(mRefreshableView instanceof ViewGroup)) {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setMode(Mode mode) {
        if (mode != null && mode != mMode) {
            mMode = mode;
            if (mState != State.REFRESHING) {
                resetLayouts();
            }
        }
    }

    /**
     * The returned proxy sets only the pull, release and refreshing labels; the library's
     * ILoadingLayout also offers a last-updated label, a loading drawable and a typeface.
     */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.pullLabel = label;
                if (includeEnd) mFooterLayout.pullLabel = label;
                refreshLabels();
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.refreshingLabel = label;
                if (includeEnd) mFooterLayout.refreshingLabel = label;
                refreshLabels();
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.releaseLabel = label;
                if (includeEnd) mFooterLayout.releaseLabel = label;
                refreshLabels();
            }
        };
    }

    /** True while the header (pull from the start) is on screen. */
    public final boolean isHeaderShown() {
        return mHeaderLayout.isShown();
    }

    /** True while the footer (pull from the end) is on screen. */
    public final boolean isFooterShown() {
        return mFooterLayout.isShown();
    }

    /** Ends a refresh: the header or footer closes. */
    public final void onRefreshComplete() {
        // The header or footer is hidden at once here, whereas the library scrolls it closed with
        // an animation.
        if (mState == State.REFRESHING) {
            mState = State.RESET;
            resetLayouts();
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh() || mState == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                // A drag starts on vertical travel alone here; by default the library also
                // requires the vertical travel to exceed the horizontal travel, so sideways swipes
                // do not start a pull.
                if (Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                        startDrag(event, Mode.PULL_FROM_START);
                    } else if (dy < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                        startDrag(event, Mode.PULL_FROM_END);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh() || mState == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    onInterceptTouchEvent(event);
                }
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // This stub enters the refreshing state even when no OnRefreshListener is set,
                    // so it stays open until onRefreshComplete(); the library resets instead when
                    // there is no listener.
                    if (mState == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else {
                        mState = State.RESET;
                        resetLayouts();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void startDrag(MotionEvent event, Mode side) {
        mLastY = event.getY();
        mIsBeingDragged = true;
        mCurrentMode = side;
    }

    private void pullEvent() {
        float distance = mCurrentMode == Mode.PULL_FROM_START
                ? Math.max(0f, mLastY - mInitialY) / FRICTION
                : Math.max(0f, mInitialY - mLastY) / FRICTION;
        mState = distance >= mRefreshThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        LoadingLayout layout = currentLayout();
        layout.show(mState == State.RELEASE_TO_REFRESH ? layout.releaseLabel : layout.pullLabel, (int) distance);
    }

    private void startRefreshing() {
        mState = State.REFRESHING;
        LoadingLayout layout = currentLayout();
        layout.show(layout.refreshingLabel, mRefreshThreshold);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private LoadingLayout currentLayout() {
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private void resetLayouts() {
        mHeaderLayout.hide();
        mFooterLayout.hide();
    }

    private void refreshLabels() {
        if (mState == State.RESET) {
            return;
        }
        LoadingLayout layout = currentLayout();
        layout.setText(mState == State.REFRESHING ? layout.refreshingLabel
                : mState == State.RELEASE_TO_REFRESH ? layout.releaseLabel : layout.pullLabel);
    }

    /** The label above or below the refreshable view. */
    private static final class LoadingLayout extends TextView {
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            pullLabel = pull;
            releaseLabel = release;
            refreshingLabel = refreshing;
            setGravity(Gravity.CENTER);
        }

        void show(CharSequence label, int height) {
            setText(label);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = height;
            setLayoutParams(params);
            setVisibility(VISIBLE);
        }

        void hide() {
            setVisibility(GONE);
        }
    }
}
