/*
 * Paints the status bar, and optionally the navigation bar, a solid colour taken from a resource.
 * initSystemBar only passes the default colour resource to initSystemBarWithColor, which sets the
 * window flags the colour needs to show and lets content sit below the bar.
 */
package com.obvalia.base.Utils.ui;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obvalia.base.R;

/**
 * 系统栏着色：状态栏使用纯色（默认是标题栏的主题色），内容位于状态栏下方
 */
public class NaviBarUtil {

    /****
     * 状态栏使用应用主题色
     */
    public static void initSystemBar(Activity activity) {
        initSystemBarWithColor(activity, R.color.zhuangtailan, false);
    }

    /****
     * 状态栏使用指定颜色
     *
     * @param activity     当前界面
     * @param colorResId   颜色资源 Id
     * @param withNaviBar  底部导航栏是否也使用该颜色
     */
    public static void initSystemBarWithColor(Activity activity, int colorResId, boolean withNaviBar) {
        if (activity == null) {
            return;
        }
        int color = UIUtils.getColor(activity, colorResId);
        Window window = activity.getWindow();
        // A translucent status bar would not show the colour set below, and the system only draws
        // bar backgrounds while this flag is on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 取消内容延伸到状态栏下方的标志，由系统为状态栏留出位置
        View decorView = window.getDecorView();
        // Only the fullscreen-layout bit is removed; other visibility bits, such as a light status
        // bar, are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(color);
        if (withNaviBar) {
            // The translucent navigation flag is cleared for the same reason before the colour is
            // applied.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(color);
        }
    }
}
