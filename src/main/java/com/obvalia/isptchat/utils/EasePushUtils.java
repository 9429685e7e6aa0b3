/*
 * On Huawei devices, fetches the HMS push token on a background thread and registers it with the
 * chat server. On other manufacturers, or with a null context, it returns without doing anything.
 */
package com.obvalia.isptchat.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.hyphenate.chat.EMClient;

/**
 * 推送token：华为手机上取HMS推送token并交给环信服务器，让离线消息走华为推送。
 * 其他厂商的token由各自的推送回调交给环信（如vivo的 EMPushHelper.onReceiveToken）。
 */
public class EasePushUtils {

    private static final String TAG = "EasePushUtils";

    public static void getToken(Context context) {
        // The manufacturer name is upper-cased before matching, so any casing containing HUAWEI
        // passes.
        if (context == null || !Build.MANUFACTURER.toUpperCase().contains("HUAWEI")) {
            return;
        }
        // Keeps only the application context, so the background thread does not hold the caller's
        // Activity.
        final Context appContext = context.getApplicationContext();
        // getToken 会阻塞，在子线程中获取
        new Thread(() -> {
            try {
                String token = HmsInstanceId.getInstance(appContext).getToken("YOUR_HUAWEI_APP_ID", "HCM");
                // An empty or null token is only logged and is not sent to the server.
                if (!TextUtils.isEmpty(token)) {
                    EMClient.getInstance().sendHMSPushTokenToServer(token);
                }
                Log.i(TAG, "get HMS token: " + token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
