// Stand-in for Xiaomi push's receiver base class (com.xiaomi.mipush.sdk.PushMessageReceiver, not served by any
// registry). A real BroadcastReceiver, so the manifest registers the app's subclass (intent-filter action
// com.xiaomi.mipush.ERROR). It turns the command results that MiPushClient sends into MiPushCommandMessage and
// calls onReceiveRegisterResult (for "register") and onCommandResult. The message callbacks are the
// subclass's to override; no MiPush service sends messages here.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(MiPushClient.EXTRA_COMMAND);
        if (!MiPushClient.ACTION_ERROR.equals(intent.getAction()) || command == null) {
            return;
        }
        MiPushCommandMessage message = new MiPushCommandMessage(command,
                intent.getStringArrayListExtra(MiPushClient.EXTRA_ARGUMENTS),
                intent.getLongExtra(MiPushClient.EXTRA_RESULT_CODE, MiPushClient.ERROR_SERVICE_UNAVAILABLE));
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            onReceiveRegisterResult(context, message);
        }
        onCommandResult(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
