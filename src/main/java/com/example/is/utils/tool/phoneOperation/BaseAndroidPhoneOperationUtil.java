/*
 * Default device operations for phones other than Huawei, chosen by the manufacturer check in
 * PhoneOperationUtil. Shell control sends an implicit intent with the shared operation action and
 * the block categories. Shutdown and Wi-Fi requests instead launch the main activity of the
 * com.obvalia.blockapp package with a boolean extra. The three operations that act lock on the
 * application context, so they run one at a time; camera, screen capture and eye comfort are not
 * supported and return false.
 */
package com.example.is.utils.tool.phoneOperation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.example.is.R;
import com.obvalia.base.Constant.BlockConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;

import java.util.List;

class BaseAndroidPhoneOperationUtil implements IPhoneOperationUtil {
    @Override
    public boolean controlPhoneBlock(Context context, boolean isVisible) {
        // Returns true once the intent has been started, or after a toast when no activity handles
        // it; false only if building or starting the intent throws.
        try {
            synchronized (context.getApplicationContext()) {
                Intent intent = new Intent();
                intent.setAction("action.is.operation_phone");
                for (String category: BlockConstant.CATEGORY_BLOCK) {
                    intent.addCategory(category);
                }
                intent.putExtra("isVisible", isVisible);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (AppInfoUtil.isIntentAvaileble(context, intent)) {
                    context.getApplicationContext().startActivity(intent);
                } else {
                    ToastUtil.showToast(context, R.string.alert_no_intent_target);
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean shutDown(Activity context, boolean isShowShutDown) {
        synchronized (context.getApplicationContext()) {
            PackageInfo packageInfo;
            try {
                // The block app must be installed; if the lookup fails, the method returns false
                // without launching anything.
                packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(
                        "com.obvalia.blockapp", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            // With isShowShutDown false, the call only confirms that the block app exists and
            // returns true.
            if (!isShowShutDown) {
                return true;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.setPackage(packageInfo.packageName);
            // Querying ACTION_MAIN activities limited to the block app's package finds its entry
            // activity, and the first match is then launched explicitly by package and class name.
            List<ResolveInfo> apps = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
            ResolveInfo launcher = apps.iterator().next();
            if (launcher != null) {
                String packageName = launcher.activityInfo.packageName;
                String className = launcher.activityInfo.name;
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName cn = new ComponentName(packageName, className);
                i.setComponent(cn);
                // The isShutDown extra, set to true, marks this launch as a shutdown request.
                i.putExtra("isShutDown", true);
                if (AppInfoUtil.isIntentAvaileble(context, i)) {
                    context.getApplicationContext().startActivity(i);
                } else {
                    ToastUtil.showToast(context, R.string.alert_no_intent_target);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean gotoWifiSetting(Context context, boolean isShowWifiSetting) {
        synchronized (context.getApplicationContext()) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(
                        "com.obvalia.blockapp", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            // Follows the same launch path as shutDown, but the block app is always opened, and
            // the caller's isShowWifiSetting value is passed through as the extra.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.setPackage(packageInfo.packageName);
            List<ResolveInfo> apps = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
            ResolveInfo launcher = apps.iterator().next();
            if (launcher != null) {
                String packageName = launcher.activityInfo.packageName;
                String className = launcher.activityInfo.name;
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName cn = new ComponentName(packageName, className);
                i.setComponent(cn);
                i.putExtra("isShowWifiSetting", isShowWifiSetting);
                if (AppInfoUtil.isIntentAvaileble(context, i)) {
                    context.getApplicationContext().startActivity(i);
                } else {
                    ToastUtil.showToast(context, R.string.alert_no_intent_target);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean disableCamera(Context context, boolean disable) {
        // Not supported here; false tells the caller that nothing was done.
        return false;
    }

    @Override
    public boolean setScreenCaptureDisabled(Context context, boolean set) {
        return false;
    }

    @Override
    public boolean turnOnEyeComfort(Context context, boolean turnOnEyeComfort) {
        return false;
    }

}
