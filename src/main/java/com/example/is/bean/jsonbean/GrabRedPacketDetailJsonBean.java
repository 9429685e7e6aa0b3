/*
 * Gson target holding the grabbed amount as a String, so it needs parsing before arithmetic.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：抢到的红包详情
 */
public class GrabRedPacketDetailJsonBean {
    // 抢到的金额
    @SerializedName("rpd_money")
    private String rpd_money;

    public String getRpd_money() {
        return rpd_money;
    }
}
