/*
 * Gson maps the extension JSON's "type" field onto the one string property, which is read and
 * written through the getter and setter.
 */
package com.obvalia.isptchat.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 群组扩展字段（EMGroup.getExtension() 的 JSON）。
 * type："1" 自定义群组，"0" 系统群组。
 */
public class EMGroupExtJsonBean {
    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
