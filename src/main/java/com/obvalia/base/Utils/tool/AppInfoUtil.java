/*
 * Static helpers that ask the PackageManager and ActivityManager for this app's version, installed
 * packages, resolvable intents and foreground state, and that open a URL in a browser. On a null
 * context each returns an empty string or false, or does nothing, instead of throwing.
 * getBrowserApp checks isIntentAvaileble before startActivity and shows a toast when nothing can
 * handle the URL.
 */
package com.obvalia.base.Utils.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obvalia.base.R;
import com.obvalia.base.Utils.ToastUtil;

import java.util.List;

/**
 * 应用信息：版本、已装应用、能否处理 Intent、是否在前台、用浏览器打开网址
 */
public class AppInfoUtil {

    /**
     * 本应用的版本名（清单中的 versionName），取不到时返回空串
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Flags 0 asks only for basic package info; versionName is null when the manifest
            // omits it, hence the check.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否装了指定包名的应用
     */
    public static boolean isContainApp(Context context, String packageName) {
        if (context == null || IsStringUtil.isEmpty(packageName)) {
            return false;
        }
        try {
            // The lookup throwing NameNotFoundException is the "not installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否有界面能处理这个 Intent（startActivity 前检查，避免 ActivityNotFoundException）
     */
    public static boolean isIntentAvaileble(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * 本应用的进程是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must equal the package name, so only the main process counts; a
            // process named with a ":remote" suffix does not.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用浏览器打开网址；没有能打开的应用时提示
     */
    public static void getBrowserApp(Context context, String url) {
        if (context == null) {
            return;
        }
        if (IsStringUtil.isEmpty(url)) {
            ToastUtil.showToast(context, R.string.alert_no_intent_target);
            return;
        }
        // Trimming keeps stray spaces out of the parsed Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK lets the activity start from a non-Activity context such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isIntentAvaileble(context, intent)) {
            context.startActivity(intent);
        } else {
            ToastUtil.showToast(context, R.string.alert_no_intent_target);
        }
    }
}
