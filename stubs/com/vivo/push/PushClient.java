// Stand-in for vivo push's client (com.vivo.push.PushClient, not served by any registry). There is no vivo push
// service here: turnOnPush answers STATE_NOT_SUPPORTED (vivo's 101, "system not supported") and getRegId fails
// with the same code.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;

public class PushClient {

    public static final int STATE_SUCCESS = 0;
    public static final int STATE_NOT_SUPPORTED = 101;

    private static PushClient instance;

    private PushConfig config;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public synchronized void initialize(PushConfig pushConfig) {
        config = pushConfig;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (listener != null) {
            listener.onFail(STATE_NOT_SUPPORTED);
        }
    }
}
