/*
 * Action strings that senders and receivers must match exactly, since receivers compare them with
 * Intent.getAction().
 */
package com.example.is.broadcast;

public class ISBroadcastConstant {
    //登录退出的广播
    public static final String LOGIN_LOG_OUT = "action.is.logout";
    //动态应用的角标更新
    static final String UPDATE_BADGE = "action.is.update.badge";

    /**
     * Unlike UPDATE_BADGE, which has no access modifier and so is visible only inside this
     * package, these constants are public.
     */
    public static final String OPERATION_APPLICATION = "com.obvalia.application_operation";

    public static final String UPDATE_CHAT_MESSAGE = "action.is.update.chat_message";
    public static final String CLEAN_TIPS = "action.is.cleantips";
    public static final String WX_PAY_CALLBACK = "action.is.wxpay_callback";
}
