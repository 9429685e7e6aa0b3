/*
 * Maps one like on a circle post as parsed by Gson: the like id, the post it belongs to, the
 * liker's school, id, name and icon, and the like time as raw text.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：圈子-点赞
 */
public class ZanEntityJsonBean {
    @SerializedName("id")
    private String id;
    // 所属圈子id
    @SerializedName("msgid")
    private String msgid;
    @SerializedName("sl_id")
    private String sl_id;
    @SerializedName("userid")
    private String userid;
    @SerializedName("username")
    private String username;
    @SerializedName("usericon")
    private String usericon;
    // 点赞时间
    @SerializedName("ctm")
    private String ctm;

    public String getId() {
        return id;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getSl_id() {
        return sl_id;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUsericon() {
        return usericon;
    }

    public String getCtm() {
        return ctm;
    }
}
