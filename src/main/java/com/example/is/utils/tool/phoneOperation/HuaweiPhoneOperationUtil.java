/*
 * Huawei-specific device operations, each sent as an intent with the shared operation action, the
 * block categories and a 'flag' extra that names the command, such as shieldPhone, shutdownDevice
 * or cameraDisable. When no activity handles an intent, only a toast is shown. Shell control also
 * returns to the home screen or blocks uninstalling this app, and it pauses after dispatch.
 * Shutdown goes through startActivityForResult, and the Wi-Fi request opens the system Settings
 * Wi-Fi screen directly.
 */
package com.example.is.utils.tool.phoneOperation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.example.is.R;
import com.obvalia.base.Constant.BlockConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;

import java.util.ArrayList;
import java.util.Collections;

class HuaweiPhoneOperationUtil implements IPhoneOperationUtil {
    @Override
    public boolean controlPhoneBlock(Context context, boolean isVisible) {
        try {
            Intent intent = new Intent();
            intent.setAction("action.is.operation_phone");

            for (String category: BlockConstant.CATEGORY_BLOCK) {
                intent.addCategory(category);
            }

            // Making the shell visible sends the cleanShieldPhone command with the blacklist, but
            // first sends the user to the home screen and clears the task.
            if (isVisible) {
                intent.putExtra("flag", "cleanShieldPhone");
                Intent launchIntent = new Intent("android.intent.action.MAIN");
                launchIntent.addCategory("android.intent.category.HOME");
                ArrayList<String> list = new ArrayList<>();
                Collections.addAll(list, BlockConstant.BLACK_LIST_APP);
                intent.putExtra("list", list);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                if (AppInfoUtil.isIntentAvaileble(context, launchIntent)) {
                    context.startActivity(launchIntent);
                } else {
                    ToastUtil.showToast(context, R.string.alert_no_intent_target);
                }
            } else {
                // Hiding the shell sends the shieldPhone command naming the block app's launcher
                // activity and the blacklist, and before that marks this app as not uninstallable.
                intent.putExtra("flag", "shieldPhone");
                intent.putExtra("packageName", "com.obvalia.blockapp");
                intent.putExtra("className", "com.obvalia.launcher.activities.MainActivity");
                ArrayList<String> list = new ArrayList<>();
                Collections.addAll(list, BlockConstant.BLACK_LIST_APP);
                intent.putExtra("list", list);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Runs before the shield command is started below, and it waits two seconds itself
                // after dispatch.
                setCannotUninstallApp(context);
            }

            if (AppInfoUtil.isIntentAvaileble(context, intent)) {
                context.startActivity(intent);
            } else {
                ToastUtil.showToast(context, R.string.alert_no_intent_target);
            }
            // Blocks the calling thread for two seconds after dispatch. The method returns true
            // whether the command started or only a toast was shown, and false only when an
            // exception is caught.
            SystemClock.sleep(2000);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sends the addDisallowedUninstallPackages command with a one-element list holding this app's
     * own package name.
     */
    private void setCannotUninstallApp(Context context) {
        Intent i = new Intent();
        i.setAction("action.is.operation_phone");

        for (String category: BlockConstant.CATEGORY_BLOCK) {
            i.addCategory(category);
        }
        i.putExtra("flag", "addDisallowedUninstallPackages");
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, new String[] {context.getPackageName()});
        i.putExtra("list", list);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (AppInfoUtil.isIntentAvaileble(context, i)) {
            context.startActivity(i);
        } else {
            ToastUtil.showToast(context, R.string.alert_no_intent_target);
        }
        // Blocks the calling thread for two seconds before returning, which delays the caller's
        // shield command by that much.
        SystemClock.sleep(2000);
    }

    @Override
    public boolean shutDown(Activity context, boolean shutDown) {
        synchronized (context.getApplicationContext()) {
            // With shutDown false, nothing is sent and true is returned.
            if (shutDown) {
                try {
                    Intent i = new Intent();
                    i.setAction("action.is.operation_phone");
                    for (String category : BlockConstant.CATEGORY_BLOCK) {
                        i.addCategory(category);
                    }
                    i.putExtra("flag", "shutdownDevice");
                    if (AppInfoUtil.isIntentAvaileble(context, i)) {
                        // The command is started for a result with request code 1635, so any reply
                        // arrives in the calling activity's onActivityResult under that code; this
                        // is why the method takes an Activity.
                        context.startActivityForResult(i, 1635);
                    } else {
                        ToastUtil.showToast(context, R.string.alert_no_intent_target);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return true;
        }
    }

    @Override
    public boolean turnOnEyeComfort(Context context, boolean turnOnEyeComfort) {
        Intent intent = new Intent();
        intent.setAction("action.is.operation_phone");
        for (String category : BlockConstant.CATEGORY_BLOCK) {
            intent.addCategory(category);
        }
        intent.putExtra("flag", "turnOnEyeComfort");
        // The requested state is carried in the 'disabled' extra, as for the camera and
        // screen-capture commands; these three methods always return true.
        intent.putExtra("disabled", turnOnEyeComfort);
        if (AppInfoUtil.isIntentAvaileble(context, intent)) {
            context.startActivity(intent);
        } else {
            ToastUtil.showToast(context, R.string.alert_no_intent_target);
        }

        return true;
    }

    @Override
    public boolean disableCamera(Context context, boolean disable) {
        Intent intent = new Intent();
        intent.setAction("action.is.operation_phone");
        for (String category : BlockConstant.CATEGORY_BLOCK) {
            intent.addCategory(category);
        }
        intent.putExtra("flag", "cameraDisable");
        intent.putExtra("disabled", disable);
        if (AppInfoUtil.isIntentAvaileble(context, intent)) {
            context.startActivity(intent);
        } else {
            ToastUtil.showToast(context, R.string.alert_no_intent_target);
        }

        return true;
    }

    @Override
    public boolean setScreenCaptureDisabled(Context context, boolean disable) {
        Intent intent = new Intent();
        intent.setAction("action.is.operation_phone");
        for (String category : BlockConstant.CATEGORY_BLOCK) {
            intent.addCategory(category);
        }
        intent.putExtra("flag", "ScreenCaptureDisable");
        intent.putExtra("disabled", disable);
        if (AppInfoUtil.isIntentAvaileble(context, intent)) {
            context.startActivity(intent);
        } else {
            ToastUtil.showToast(context, R.string.alert_no_intent_target);
        }

        return true;
    }

    @Override
    public boolean gotoWifiSetting(Context context, boolean isShowWifiSetting) {
        synchronized (context.getApplicationContext()) {
            try {
                Intent intent = new Intent();
                // Opens the system Settings Wi-Fi screen by explicit class name; if Settings has
                // no such activity, a toast is shown instead.
                intent.setClassName("com.android.settings",
                        "com.android.settings.Settings$WifiSettingsActivity");
                if (AppInfoUtil.isIntentAvaileble(context, intent)) {
                    context.startActivity(intent);
                } else {
                    ToastUtil.showToast(context, R.string.alert_no_intent_target);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

}
