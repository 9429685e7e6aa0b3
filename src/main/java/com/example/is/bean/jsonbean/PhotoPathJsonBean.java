/*
 * Holds the user's avatar address, which Gson parses from the "path" key; it is null when the key
 * is missing.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：用户头像地址
 */
public class PhotoPathJsonBean {
    @SerializedName("path")
    private String path;

    public String getPath() {
        return path;
    }
}
