/*
 * Parses the abnormal temperature threshold reply: a text code, a message, and a result object
 * that holds the threshold.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：体温-异常体温阈值，code为"1"时成功
 */
public class TemperatureScopeJsonBean {
    public static class TemperatureScope {
        // 异常高温阈值
        @SerializedName("threshold")
        private String threshold;

        public String getThreshold() {
            return threshold;
        }
    }

    /**
     * The code is a String, so success means an equals check against "1", not an int comparison.
     */
    @SerializedName("code")
    private String code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("result")
    private TemperatureScope result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public TemperatureScope getResult() {
        return result;
    }
}
