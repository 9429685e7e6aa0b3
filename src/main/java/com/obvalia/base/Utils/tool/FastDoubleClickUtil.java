/*
 * Debounces clicks across the whole app with one shared static timestamp. A click on any view
 * within 500 ms of the last accepted click is reported as a double click.
 */
package com.obvalia.base.Utils.tool;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 */
public class FastDoubleClickUtil {

    /**
     * 两次点击的最短间隔（毫秒）
     */
    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * 上一次被放行的点击时间，-1 表示还没有点击过
     */
    private static long lastClickTime = -1;

    /**
     * 本次点击与上一次放行的点击相隔不到 500 毫秒时返回 true（应忽略本次点击）；
     * 否则记下本次时间并返回 false
     */
    public static synchronized boolean fastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks do not move lastClickTime. For example, with clicks accepted at 1000 ms,
        // a click at 1400 ms is rejected and one at 1500 ms is accepted.
        if (lastClickTime >= 0 && now - lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
