/*
 * Hides or shows the soft keyboard through InputMethodManager. Hiding needs a window token, so it
 * falls back from the given view to the activity's focused view and then to its decor view.
 * Showing first makes the view focusable and gives it focus.
 */
package com.obvalia.base.Utils.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class SoftInputUtil {

    /****
     * 隐藏软键盘
     *
     * @param context 上下文（Activity）
     * @param view    持有输入焦点的控件；为 null 时使用 Activity 当前的焦点控件或其窗口
     */
    public static void hideSoftInput(Context context, View view) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View target = view;
        if (target == null && context instanceof Activity) {
            Activity activity = (Activity) context;
            target = activity.getCurrentFocus();
            // With no focused view, the decor view still carries the window token, so the keyboard
            // can be closed anyway.
            if (target == null && activity.getWindow() != null) {
                target = activity.getWindow().getDecorView();
            }
        }
        // A view that is not yet attached has no token, and in that case nothing is done.
        if (target != null && target.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /****
     * 弹出软键盘，输入焦点移到 view 上
     *
     * @param context 上下文
     * @param view    要输入的控件
     */
    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focusable-in-touch-mode lets requestFocus succeed on a touch device, and the keyboard
        // attaches to the focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request that is not forced, so the system may still decline to
            // show the keyboard.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
