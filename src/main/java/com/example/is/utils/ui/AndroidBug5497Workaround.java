/*
 * Resizes an activity's content child so that it fits the part of the window still visible, such
 * as when a soft keyboard covers the bottom. assistActivity builds an instance that registers a
 * global-layout listener on the first child of android.R.id.content. On each layout pass the
 * listener computes the usable height and, only when it differs from the last pass, writes a new
 * height into the child's FrameLayout params and requests layout. The content view must already be
 * set, and the listener alone keeps the instance reachable.
 */
package com.example.is.utils.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android 虚拟键解决挡键盘的问题
 */

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Usable height from the last resize; it starts at 0, so the first layout pass with a non-zero
     * height always runs the resize branch.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;

    private AndroidBug5497Workaround(final Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent(activity);
            }
        });
        // Cached once; resizes write into this same params object, so no new params are ever set
        // on the child.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent(final Activity activity) {
        int usableHeightNow = computeUsableHeight(activity);
        // 布局有变化时才会调整
        if (usableHeightNow != usableHeightPrevious) {
            // Root view height serves as the full height with no keyboard.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // A change larger than a quarter of the root height counts as a keyboard; e.g. root
            // 1920 and usable 1100 give 820 > 480, so height becomes 1100, while usable 1850 gives
            // 70, so height goes back to 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Visible frame height of the content child; from KITKAT on, rect.top of the decor view's
     * visible frame is added back on top of it.
     */
    private int computeUsableHeight(final Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //status管理栏的高度
        int statusBarHeight = rect.top;
        Rect frame = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(frame);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            /*4.4 之后的版本加上状态栏高度*/
            return (frame.bottom - frame.top) + statusBarHeight;
        }
        else {
            return (frame.bottom - frame.top);
        }
    }
}
