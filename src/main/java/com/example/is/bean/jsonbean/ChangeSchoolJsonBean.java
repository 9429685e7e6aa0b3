/*
 * Gson target for one entry in a school list, read-only after parsing, with one primitive field
 * among five Strings.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：切换学校-学校列表
 */
public class ChangeSchoolJsonBean {
    @SerializedName("schoolId")
    private String schoolId;
    @SerializedName("schoolName")
    private String schoolName;
    @SerializedName("userId")
    private String userId;
    // 加密后的密码
    @SerializedName("password")
    private String password;
    @SerializedName("image")
    private String image;
    // 1为当前学校
    @SerializedName("current")
    private int current;

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the password exactly as the server sent it; nothing here decrypts it.
     */
    public String getPassword() {
        return password;
    }

    public String getImage() {
        return image;
    }

    /**
     * current is an int, so a missing key parses as 0, which reads as not the current school; only
     * 1 marks it.
     */
    public int getCurrent() {
        return current;
    }
}
