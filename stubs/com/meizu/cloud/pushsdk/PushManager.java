// Stand-in for Meizu push's client (com.meizu.cloud.pushsdk.PushManager, not served by any registry). There is no
// Flyme push service here: register() is answered, as the service answers, by a register feedback broadcast to
// this app's MzPushMessageReceiver, whose RegisterStatus carries CODE_SERVICE_UNAVAILABLE and no push id.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

public class PushManager {

    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    static final String EXTRA_CODE = "code";
    static final String EXTRA_MESSAGE = "message";

    public static void register(Context context, String appId, String appKey) {
        Intent intent = new Intent(ACTION_REGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CODE, RegisterStatus.CODE_SERVICE_UNAVAILABLE);
        intent.putExtra(EXTRA_MESSAGE, "Flyme push service is not available on this system");
        context.sendBroadcast(intent);
    }
}
