/*
 * Receives HMS push callbacks: a new non-empty token is handed to the chat client's HMS token
 * upload, while incoming messages go to the superclass and are only logged.
 */
package com.example.is.service;

import android.os.Build;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.hyphenate.chat.EMClient;
import com.obvalia.base.Utils.tool.IsStringUtil;

public class ISHmsMessageService extends HmsMessageService {

    private final String TAG = "ISHmsMessageService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        if(!IsStringUtil.isEmpty(token)){
            sendRegTokenToServer(token);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.e("cjqlog","onMessageReceived ");
    }

    // 如果您服务端集成了当前Push推送的TokenApi，需要在此处将Token上传至您的服务端。
    private void sendRegTokenToServer(String token) {
        // The manufacturer check is case-sensitive, so on non-matching devices nothing is uploaded
        // and only the log line runs.
        if(Build.MANUFACTURER.contains("HUAWEI")){
            EMClient.getInstance().sendHMSPushTokenToServer(token);
        }
        Log.e(TAG, "sendRegTokenToServer ");
    }

}
