/*
 * Receives Honor push callbacks, forwarding each new non-empty token to the chat client's HMS
 * token upload; incoming data messages are accepted and ignored.
 */
package com.example.is.service;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.hyphenate.chat.EMClient;

public class IsHonorMsgService extends HonorMessageService {

    private final String TAG = "IsHonorMsgService";
    @Override
    public void onNewToken(String token) {
        if(!TextUtils.isEmpty(token)){
            sendRegTokenToServer(token);
        }
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg message) {

    }

    // 如果您服务端集成了当前Push推送的TokenApi，需要在此处将Token上传至您的服务端。
    private void sendRegTokenToServer(String token) {
        // The upload runs only when the manufacturer string contains this exact uppercase text;
        // otherwise just the log line is written.
        if(Build.MANUFACTURER.contains("HUAWEI")){
            EMClient.getInstance().sendHMSPushTokenToServer(token);
        }
        Log.e(TAG, "sendRegTokenToServer ");
    }
}
