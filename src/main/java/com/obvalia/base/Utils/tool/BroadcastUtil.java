package com.obvalia.base.Utils.tool;

import android.content.Context;
import android.content.Intent;

/**
 * 应用内广播
 */
public class BroadcastUtil {

    /**
     * 发送只给本应用的广播：限定到本应用的包名，清单中静态注册的接收者（Android 8 起不收隐式广播）
     * 和动态注册的接收者都能收到，其他应用收不到
     *
     * @param context 上下文
     * @param intent  带 action 的广播
     */
    public static void sendIsBroadcast(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
