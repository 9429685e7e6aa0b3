/*
 * Holds weather data parsed by Gson: a weather type and a temperature, both kept as the text sent,
 * with no conversion.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：天气
 */
public class TianqiJsonBean {
    // 天气
    @SerializedName("type")
    private String type;
    // 温度
    @SerializedName("wendu")
    private String wendu;

    public String getType() {
        return type;
    }

    public String getWendu() {
        return wendu;
    }
}
