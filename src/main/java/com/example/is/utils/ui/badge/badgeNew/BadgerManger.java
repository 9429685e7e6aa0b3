/*
 * Sets or clears the launcher icon badge count through ShortcutBadger, using the application
 * context when one is available.
 */
package com.example.is.utils.ui.badge.badgeNew;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面图标角标：把未读数显示到应用图标上，0 或负数时清除角标
 */
public class BadgerManger {

    /**
     * 设置应用图标的角标数
     *
     * @param context 上下文
     * @param num     未读数，小于等于 0 时清除
     * @return 桌面是否支持并设置成功
     */
    public static boolean addBadgerNum(Context context, int num) {
        if (context == null) {
            return false;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Zero or a negative count removes the badge. The boolean returned comes straight from
        // ShortcutBadger.
        if (num > 0) {
            return ShortcutBadger.applyCount(appContext, num);
        }
        return ShortcutBadger.removeCount(appContext);
    }
}
