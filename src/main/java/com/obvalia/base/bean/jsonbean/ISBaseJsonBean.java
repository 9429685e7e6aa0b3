package com.obvalia.base.bean.jsonbean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * 学校接口统一的返回格式: {"status":200,"msg":"...","data":...}。
 * status 为 200 表示成功; data 可以是对象、数组或字符串。
 */
public class ISBaseJsonBean {

    @SerializedName("status")
    private int status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * data 的文本: 对象和数组返回 JSON 文本, 字符串返回其内容 (不带引号), 没有 data 时返回 null。
     */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (data.isJsonPrimitive()) {
            return data.getAsString();
        }
        return data.toString();
    }
}
