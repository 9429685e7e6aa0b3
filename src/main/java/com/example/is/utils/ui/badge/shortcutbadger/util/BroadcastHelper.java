/*
 * Reports whether any broadcast receiver on the device matches an intent, so callers can skip
 * sending an intent that nothing would receive.
 */
package com.example.is.utils.ui.badge.shortcutbadger.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class BroadcastHelper {

    public static boolean canResolveBroadcast(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers;
        // Queries are synchronized on the application context, so calls that lock the same object
        // run one at a time.
        synchronized (context.getApplicationContext()) {
            receivers = packageManager.queryBroadcastReceivers(intent, 0);
        }
        
        // A null receiver list and an empty one both give false.
        return receivers != null && receivers.size() > 0;
    }

}
