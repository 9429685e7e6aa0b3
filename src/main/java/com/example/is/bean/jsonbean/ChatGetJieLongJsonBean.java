/*
 * Wraps a reply whose code sits beside a data object parsed into JieLongBean; data stays null when
 * its key is absent, and code then reads 0.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;
import com.obvalia.isptchat.domain.JieLongBean;

/**
 * 功能描述：查询接龙
 */
public class ChatGetJieLongJsonBean {
    @SerializedName("data")
    private JieLongBean data;
    @SerializedName("code")
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JieLongBean getData() {
        return data;
    }

    public void setData(JieLongBean data) {
        this.data = data;
    }
}
