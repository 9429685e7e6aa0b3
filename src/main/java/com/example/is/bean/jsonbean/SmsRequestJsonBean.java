/*
 * Carries the SMS code request: a token and a phone number, set through setters and written out by
 * Gson.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：短信登录-获取验证码的请求参数
 */
public class SmsRequestJsonBean {
    /**
     * The key is spelled tocken here, while SmsGetJsonBean reads token; each annotation holds the
     * literal key of its own message.
     */
    @SerializedName("tocken")
    private String tocken;
    @SerializedName("tel")
    private String tel;

    public String getTocken() {
        return tocken;
    }

    public void setTocken(String tocken) {
        this.tocken = tocken;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
