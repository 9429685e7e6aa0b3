/*
 * Gson target for a grab result; a missing flag reads as false and redPacketDetail stays null, so
 * check both before reading the amount.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：抢红包结果
 */
public class GrabRedPacketJsonBean {
    // 是否抢到
    @SerializedName("flag")
    private boolean flag;
    @SerializedName("redPacketDetail")
    private GrabRedPacketDetailJsonBean redPacketDetail;

    public boolean isFlag() {
        return flag;
    }

    public GrabRedPacketDetailJsonBean getRedPacketDetail() {
        return redPacketDetail;
    }
}
