// Stand-in for OPPO/Heytap push's client (com.heytap.msp.push.HeytapPushManager, not served by any registry).
// There is no Heytap push service here: register() answers onRegister(CODE_NOT_SUPPORTED, null), so no register id
// is ever held and getRegisterID() returns null.
package com.heytap.msp.push;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    public static final int CODE_SUCCESS = 0;
    /** This stand-in's code for "no Heytap push service on this system". */
    public static final int CODE_NOT_SUPPORTED = -2;

    private static final String TAG = "HeytapPushManager";

    private static Context appContext;

    public static synchronized void init(Context context, boolean needLog) {
        appContext = context.getApplicationContext();
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(CODE_NOT_SUPPORTED, null);
        }
    }

    /** No registration succeeds here, so there is no register id. */
    public static String getRegisterID() {
        return null;
    }

    /** The permission request is the push service's; with none here, it is only logged. */
    public static synchronized void requestNotificationPermission() {
        Log.w(TAG, "Heytap push service is not available" + (appContext == null ? " (not initialised)" : ""));
    }
}
