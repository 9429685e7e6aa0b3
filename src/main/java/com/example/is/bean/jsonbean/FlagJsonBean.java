/*
 * Gson target for a generic result; flag is a primitive boolean, so a missing key reads as false,
 * and msg and result stay null.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：通用返回结果，flag为是否成功
 */
public class FlagJsonBean {
    @SerializedName("flag")
    private boolean flag;
    @SerializedName("msg")
    private String msg;
    // 附带的结果，如密码规则
    @SerializedName("result")
    private String result;

    public boolean isFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }
}
