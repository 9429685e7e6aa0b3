/*
 * Describes one circle area as parsed by Gson: its id and name, an activity type flag and a right
 * code.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：圈子-区域
 */
public class QuanAreaJsonBean {
    @SerializedName("clId")
    private String clId;
    @SerializedName("clName")
    private String clName;
    // 活动类型
    @SerializedName("flag")
    private String flag;
    // 1、2为发布权限
    @SerializedName("right")
    private String right;

    public String getClId() {
        return clId;
    }

    public String getClName() {
        return clName;
    }

    public String getFlag() {
        return flag;
    }

    public String getRight() {
        return right;
    }
}
