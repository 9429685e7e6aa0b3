// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.push;

import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * Receives the token that a phone maker's push service hands to the app, and binds it to the chat
 * user: at once when someone is logged in, else at the next login.
 */
public class EMPushHelper {

    private static final EMPushHelper INSTANCE = new EMPushHelper();

    private volatile EMPushType pushType;
    private volatile String pushToken;

    private EMPushHelper() {
    }

    public static EMPushHelper getInstance() {
        return INSTANCE;
    }

    public void onReceiveToken(EMPushType type, String token) {
        synchronized (this) {
            pushType = type;
            pushToken = token;
        }
        EMClient client = EMClient.getInstance();
        if (client.isConnected()) {
            client.pushManager().bindDeviceToken(type.name(), token, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Log.d("EMPushHelper", type + " token bound");
                }

                @Override
                public void onError(int code, String error) {
                    Log.e("EMPushHelper", type + " token not bound: " + error);
                }
            });
        }
    }

    /** The service of the last token received, or null. */
    public EMPushType getPushType() {
        return pushType;
    }

    /** The last token received, or null. */
    public String getPushToken() {
        return pushToken;
    }
}
