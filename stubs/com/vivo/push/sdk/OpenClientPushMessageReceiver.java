// Stand-in for vivo push's receiver base class (com.vivo.push.sdk.OpenClientPushMessageReceiver, not served by any
// registry). A real BroadcastReceiver, so the manifest registers the app's subclass. A broadcast carrying a
// "regId" extra is handed to onReceiveRegId; no vivo service sends one here, since PushClient never registers.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_REG_ID = "regId";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra(EXTRA_REG_ID);
        if (regId != null) {
            onReceiveRegId(context, regId);
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);
}
