/*
 * Gson target for binding state; wxflag is a String, so test it with equals("1"), and the avatar
 * URL may be null.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：微信绑定信息
 */
public class GetWxDataJsonBean {
    // 1绑定，0未绑定
    @SerializedName("wxflag")
    private String wxflag;
    @SerializedName("wxheadimgurl")
    private String wxheadimgurl;

    public String getWxflag() {
        return wxflag;
    }

    public String getWxheadimgurl() {
        return wxheadimgurl;
    }
}
