// Stand-in for Honor push's client (com.hihonor.push.sdk.HonorPushClient, not served by any registry). There is
// no Honor push service here: checkSupportHonorPush answers false and getPushToken fails with ERROR_NOT_SUPPORT.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {

    /** This stand-in's code for "no Honor push service on this system". */
    public static final int ERROR_NOT_SUPPORT = -1;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private Context appContext;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public synchronized void init(Context context, boolean autoInitEnabled) {
        appContext = context.getApplicationContext();
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (callback != null) {
            callback.onFailure(ERROR_NOT_SUPPORT, appContext == null
                    ? "Honor push client is not initialised" : "Honor push service is not available");
        }
    }
}
