// Stand-in for MobSDK (com.mob.MobSDK, the base of Mob's SMS and ShareSDK, not served by any registry). There is
// no Mob server here: the privacy grant is kept in this process, and a callback, when given, hears onFailure.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context appContext;
    private static boolean policyGranted = false;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        synchronized (MobSDK.class) {
            policyGranted = granted;
        }
        if (callback != null) {
            callback.onFailure(new IllegalStateException("Mob server is not available; the grant is kept locally"));
        }
    }
}
