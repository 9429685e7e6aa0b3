/*
 * Holds the server's school database version as raw text, so comparing versions needs a string
 * compare or a parse first.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：服务器的学校数据库版本
 */
public class ServerDbVersionJsonBean {
    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }
}
