/*
 * Gson target for a result whose flag is text, so compare it with equals("1"); msg is null when
 * absent.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：通用返回结果，flag为"1"/"0"
 */
public class IntFlagJsonBean {
    @SerializedName("flag")
    private String flag;
    @SerializedName("msg")
    private String msg;

    public String getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }
}
