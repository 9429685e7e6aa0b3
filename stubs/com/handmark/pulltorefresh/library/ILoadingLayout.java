// Stand-in for Android-PullToRefresh's loading layout labels (com.handmark.pulltorefresh.library.ILoadingLayout;
// the library is not served by a registry the build uses).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    /** Shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown once the pull is far enough that letting go refreshes. */
    void setReleaseLabel(CharSequence releaseLabel);
}
