/*
 * Holds the phone-binding check reply, an int flag and a message; a missing flag reads as 0, which
 * is none of 1, 2 or 3.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：考勤-手机标识绑定检查，flag为1、3时提示并可发送本机标识，2时只提示msg
 */
public class UpdatePhoneIdJsonBean {
    @SerializedName("flag")
    private int flag;
    @SerializedName("msg")
    private String msg;

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }
}
