/*
 * Gson target for a looked-up user; all five fields are read-only Strings.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：指纹-查询用户
 */
public class FingerSelectUserJsonBean {
    @SerializedName("userID")
    private String userID;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userImg")
    private String userImg;
    // 1为显示学号
    @SerializedName("jtflag")
    private String jtflag;
    // 学号
    @SerializedName("sub_no")
    private String sub_no;

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImg() {
        return userImg;
    }

    /**
     * jtflag decides whether getSub_no() is shown; compare it with equals("1"), since it is text
     * and null when absent.
     */
    public String getJtflag() {
        return jtflag;
    }

    public String getSub_no() {
        return sub_no;
    }
}
