// Stand-in for Xiaomi push's client (com.xiaomi.mipush.sdk.MiPushClient, not served by any registry). There is no
// MiPush service here: each command is answered, as the service answers a failed one, by a broadcast to this app's
// PushMessageReceiver (action com.xiaomi.mipush.ERROR) carrying the command and ERROR_SERVICE_UNAVAILABLE.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";

    /** MiPush's ErrorCode.ERROR_SERVICE_UNAVAILABLE. */
    public static final long ERROR_SERVICE_UNAVAILABLE = 70000001L;

    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RESULT_CODE = "resultCode";
    static final String EXTRA_ARGUMENTS = "arguments";

    public static void registerPush(Context context, String appID, String appToken) {
        report(context, COMMAND_REGISTER);
    }

    public static void setAlias(Context context, String alias, String category) {
        report(context, COMMAND_SET_ALIAS, alias);
    }

    private static void report(Context context, String command, String... arguments) {
        Intent intent = new Intent(ACTION_ERROR);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COMMAND, command);
        intent.putExtra(EXTRA_RESULT_CODE, ERROR_SERVICE_UNAVAILABLE);
        intent.putStringArrayListExtra(EXTRA_ARGUMENTS, new ArrayList<>(Arrays.asList(arguments)));
        context.sendBroadcast(intent);
    }
}
