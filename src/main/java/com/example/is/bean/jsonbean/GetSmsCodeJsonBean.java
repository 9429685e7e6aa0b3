/*
 * Gson target for a verification code request, returning a token and a message, both null when the
 * key is missing.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：短信登录-获取验证码
 */
public class GetSmsCodeJsonBean {
    @SerializedName("token")
    private String token;
    @SerializedName("msg")
    private String msg;

    public String getToken() {
        return token;
    }

    public String getMsg() {
        return msg;
    }
}
