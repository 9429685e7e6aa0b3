/*
 * Passes the Vivo push registration id to EMPushHelper as a VIVOPUSH token; notification clicks
 * are received and ignored.
 */
package com.example.is.broadcast;

import android.content.Context;

import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class MyVivoMsgReceiver extends OpenClientPushMessageReceiver {
    /**
     * TOKEN的接收回调方法
     *
     * @param context 上下文对象
     * @param regId   唯一标识
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The context argument is not used; only regId is forwarded.
        EMPushHelper.getInstance().onReceiveToken(EMPushType.VIVOPUSH, regId);
    }


    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }


}
