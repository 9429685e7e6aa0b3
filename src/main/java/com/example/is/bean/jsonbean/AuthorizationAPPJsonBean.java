/*
 * Gson target for an authorization result; all four fields are Strings with getters only, so a
 * missing key leaves null.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：pad授权结果
 */
public class AuthorizationAPPJsonBean {
    // 0为授权成功
    @SerializedName("state")
    private String state;
    // 授权到期时间
    @SerializedName("deadLine")
    private String deadLine;
    // 授权码
    @SerializedName("returnVal")
    private String returnVal;
    @SerializedName("msg")
    private String msg;

    /**
     * state is a String, so success is tested with equals("0"), not a numeric comparison.
     */
    public String getState() {
        return state;
    }

    public String getDeadLine() {
        return deadLine;
    }

    public String getReturnVal() {
        return returnVal;
    }

    public String getMsg() {
        return msg;
    }
}
