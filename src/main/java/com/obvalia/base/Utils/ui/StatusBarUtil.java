/*
 * Makes the status bar transparent and then stops content from being hidden under it. One method
 * shifts a title bar down by the status bar height, one pads the root layout through system window
 * insets, and one overlays a dimming strip. A further method pads content above the navigation bar
 * and matches that bar's colour. setTransparentForWindow is the shared first step, and
 * getStatusBarHeight and getNavigationBarHeight read the bar sizes from system dimension
 * resources. The calls change the activity's window and views directly, so they belong after
 * setContentView, and initNaviBar belongs after the content has been laid out.
 */
package com.obvalia.base.Utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obvalia.base.R;

/**
 * 状态栏（及底部导航栏）的适配：透明状态栏、标题栏下移、导航栏避让
 */
public class StatusBarUtil {

    /****
     * 沉浸式状态栏：状态栏透明，内容延伸到状态栏下方，标题栏增加状态栏高度的上边距，
     * 由标题栏的背景填充状态栏区域。对同一个标题栏多次调用只生效一次。
     *
     * @param activity    当前界面
     * @param titleLayout 顶部标题栏
     */
    public static void initSystemBar(Activity activity, View titleLayout) {
        if (activity == null) {
            return;
        }
        setTransparentForWindow(activity);
        // The tag stores the height that was added and marks a title bar as already adjusted. A
        // second call still re-applies the window flags but does not pad the bar again.
        if (titleLayout == null || titleLayout.getTag(R.id.status_bar_util_padded) != null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        titleLayout.setTag(R.id.status_bar_util_padded, statusBarHeight);
        ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
        // 固定高度的标题栏需要同时加高，否则内容会被挤压
        if (lp != null && lp.height > 0) {
            // MATCH_PARENT and WRAP_CONTENT are negative, so they are skipped. For example, a 144
            // px bar with a 72 px status bar becomes 216 px tall and gets 72 px more top padding.
            lp.height += statusBarHeight;
            titleLayout.setLayoutParams(lp);
        }
        titleLayout.setPadding(titleLayout.getPaddingLeft(), titleLayout.getPaddingTop() + statusBarHeight,
                titleLayout.getPaddingRight(), titleLayout.getPaddingBottom());
    }

    /****
     * 底部导航栏适配：内容被导航栏遮住的部分用下边距让出来，并让导航栏颜色跟随内容背景。
     * 软键盘弹出时请不要调用（此时可见区域的底部是键盘）。
     *
     * @param activity      当前界面
     * @param contentLayout 需要避让导航栏的内容布局
     */
    public static void initNaviBar(Activity activity, View contentLayout) {
        if (activity == null || contentLayout == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        // With no navigation bar, naviHeight is 0 and the bottom padding is reset to 0.
        int naviHeight = getNavigationBarHeight(activity);
        int bottomPadding = 0;
        if (naviHeight > 0) {
            Rect visible = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(visible);
            int[] location = new int[2];
            contentLayout.getLocationOnScreen(location);
            // 内容底部超出可见区域的部分就是被导航栏遮住的高度
            int overlap = location[1] + contentLayout.getHeight() - contentLayout.getPaddingBottom() - visible.bottom;
            // Example: content starting at y 0, 2400 px tall, with a visible bottom of 2274 gives
            // 126 px. The result is clamped to 0..naviHeight. A view that is not laid out yet has
            // height 0, so it gets no padding.
            bottomPadding = Math.max(0, Math.min(overlap, naviHeight));
        }
        // The existing bottom padding is replaced, not added to.
        contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(),
                contentLayout.getPaddingRight(), bottomPadding);

        Drawable background = contentLayout.getBackground();
        // Only a plain colour background can be copied to the navigation bar; any other background
        // leaves the bar's colour unchanged.
        if (background instanceof ColorDrawable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(((ColorDrawable) background).getColor());
        }
    }

    /****
     * 启动页：状态栏和导航栏都透明，页面内容铺满整个屏幕
     */
    public static void initLoadSystemBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The visibility bits are replaced rather than combined, so earlier bits such as a light
        // status bar are dropped.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /****
     * 状态栏全透明，内容不延伸到状态栏下方：根布局留出状态栏的位置，其背景透过状态栏显示
     */
    public static void setTransparent(Activity activity) {
        if (activity == null) {
            return;
        }
        setTransparentForWindow(activity);
        // The first child of android.R.id.content is the layout passed to setContentView. Without
        // it, nothing changes beyond the window flags.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            View rootView = content.getChildAt(0);
            // fitsSystemWindows makes the root pad itself by the status bar inset, which undoes
            // the layout-fullscreen effect just set. Clipping to padding keeps children out of
            // that strip.
            rootView.setFitsSystemWindows(true);
            if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).setClipToPadding(true);
            }
            // Insets may already have been dispatched, so they are requested again for the new
            // flag to take effect.
            rootView.requestApplyInsets();
        }
    }

    /****
     * 状态栏浅色模式：状态栏文字和图标为深色，用于浅色背景
     */
    public static void setLightMode(Activity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // The flag is ORed in, so the layout flags from setTransparentForWindow stay set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /****
     * 状态栏透明，窗口内容延伸到状态栏下方
     */
    public static void setTransparentForWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // LAYOUT_STABLE keeps the reported insets fixed while bars hide or show, and the OR keeps
        // the existing bits.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /****
     * 在状态栏位置添加一个半透明黑色的遮罩（配合 setTransparentForWindow 使用）。
     * 遮罩加在 DecorView 上，再次调用只更新透明度。
     *
     * @param activity        当前界面
     * @param statusBarAlpha  遮罩透明度 0 - 255，0 为完全透明
     */
    public static void addTranslucentView(Activity activity, int statusBarAlpha) {
        if (activity == null) {
            return;
        }
        // Clamped to 0..255: 300 becomes 255 and -5 becomes 0.
        int alpha = Math.max(0, Math.min(255, statusBarAlpha));
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The fixed id lets a later call find the strip it already added and only recolour it.
        View fakeView = decorView.findViewById(R.id.status_bar_util_translucent_view);
        if (fakeView == null) {
            fakeView = new View(activity);
            fakeView.setId(R.id.status_bar_util_translucent_view);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            fakeView.setLayoutParams(params);
            decorView.addView(fakeView);
        }
        // Black at the given alpha. The strip is full width and status-bar high, and it is added
        // after the decor view's other children.
        fakeView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        fakeView.setVisibility(View.VISIBLE);
    }

    /****
     * 状态栏高度（像素）
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system has no resource of that name.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        // 取不到系统值时按 24dp 计算
        return (int) (24 * resources.getDisplayMetrics().density + 0.5f);
    }

    /****
     * 底部导航栏高度（像素）；设备没有导航栏时为 0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int showId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // A device that declares it shows no navigation bar reports 0, even if the height
        // dimension exists. When the flag is absent, the dimension alone decides.
        if (showId > 0 && !resources.getBoolean(showId)) {
            return 0;
        }
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
