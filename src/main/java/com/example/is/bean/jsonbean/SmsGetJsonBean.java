/*
 * Parses the reply to an SMS code request: a numeric result code, a message and a token.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：短信登录-获取验证码结果，code为0时成功
 */
public class SmsGetJsonBean {
    /**
     * A missing code key also leaves 0, which looks the same as success.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("token")
    private String token;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
