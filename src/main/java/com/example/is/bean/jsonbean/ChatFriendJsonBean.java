/*
 * Gson target for one friend in a friend list, read-only after parsing; every field is a String,
 * including tel and type.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：聊天-好友
 */
public class ChatFriendJsonBean {
    // 好友环信id
    @SerializedName("friendid")
    private String friendid;
    /**
     * name and photo are kept as sent; a missing key leaves null.
     */
    @SerializedName("name")
    private String name;
    // 身份
    @SerializedName("type")
    private String type;
    @SerializedName("photo")
    private String photo;
    @SerializedName("schoolname")
    private String schoolname;
    @SerializedName("tel")
    private String tel;

    public String getFriendid() {
        return friendid;
    }

    public String getName() {
        return name;
    }

    /**
     * type is returned as raw text; nothing here maps it to a role.
     */
    public String getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getTel() {
        return tel;
    }
}
