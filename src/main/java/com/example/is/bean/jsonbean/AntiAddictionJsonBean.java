/*
 * Gson target for the remaining time, kept as a String, so callers must parse it to a number.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：防沉迷-剩余使用时间
 */
public class AntiAddictionJsonBean {
    // 剩余使用时间（毫秒）
    @SerializedName("remainTime")
    private String remainTime;

    public String getRemainTime() {
        return remainTime;
    }
}
