/*
 * Gson target with a status, a message and a nested data object.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：考勤-打卡结果
 */
public class DakaResultJsonBean {
    /**
     * flag and continueflag are Strings, so success is tested with equals("1"); a missing data key
     * makes getData() return null.
     */
    public static class DakaResultData {
        // 1为打卡成功
        @SerializedName("flag")
        private String flag;
        @SerializedName("continueflag")
        private String continueflag;

        public String getFlag() {
            return flag;
        }

        public String getContinueflag() {
            return continueflag;
        }
    }

    /**
     * status is a primitive int, so it reads 0 when the key is absent.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private DakaResultData data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DakaResultData getData() {
        return data;
    }
}
