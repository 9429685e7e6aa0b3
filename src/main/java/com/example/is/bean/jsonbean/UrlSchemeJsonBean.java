/*
 * Holds login data passed in through a URL scheme: a timestamp in milliseconds, a school id, a
 * user id and a password, with no setters after parsing.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：url scheme拉起时传入的登录信息
 */
public class UrlSchemeJsonBean {
    // 生成时间（毫秒），5分钟内有效
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("schoolID")
    private String schoolID;
    @SerializedName("userId")
    private String userId;
    @SerializedName("userPassword")
    private String userPassword;

    public long getTimestamp() {
        return timestamp;
    }

    public String getSchoolID() {
        return schoolID;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPassword() {
        return userPassword;
    }
}
