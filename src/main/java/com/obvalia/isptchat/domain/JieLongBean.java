/*
 * Holds one JieLong record as a plain serializable bean whose fields map through Gson's
 * @SerializedName to JSON keys spelled exactly like the fields, so Gson can fill it from JSON or
 * write it back. The entries themselves sit in jieLongList as JieLongUsersItem objects. Every
 * getter and setter only reads or assigns its field, with no checks or conversion.
 */
package com.obvalia.isptchat.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/* 接龙的bean*/
public class JieLongBean implements Serializable {
    @SerializedName("jieLongId")
    private String jieLongId;
    @SerializedName("groupId")
    private String groupId;
    @SerializedName("createUserId")
    private String createUserId;
    @SerializedName("createUserName")
    private String createUserName;
    @SerializedName("createUserHead")
    private String createUserHead;
    /**
     * Stays null when the key is missing from the JSON. The getter hands back this same list
     * object, so changing it changes this bean.
     */
    @SerializedName("jieLongList")
    private ArrayList<JieLongUsersItem> jieLongList;
    /**
     * Kept apart from jieLongList; nothing here keeps it equal to the list's size, so both come as
     * the sender set them.
     */
    @SerializedName("joinUserCount")
    private int joinUserCount;
    @SerializedName("jieLongContent")
    private String jieLongContent;
    /**
     * Held as the raw string from the JSON; no parsing or format check happens here.
     */
    @SerializedName("createTime")
    private String createTime;

    public String getJieLongId() {
        return jieLongId;
    }

    public void setJieLongId(String jieLongId) {
        this.jieLongId = jieLongId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateUserHead() {
        return createUserHead;
    }

    public void setCreateUserHead(String createUserHead) {
        this.createUserHead = createUserHead;
    }

    public ArrayList<JieLongUsersItem> getJieLongList() {
        return jieLongList;
    }

    public void setJieLongList(ArrayList<JieLongUsersItem> jieLongList) {
        this.jieLongList = jieLongList;
    }

    public int getJoinUserCount() {
        return joinUserCount;
    }

    public void setJoinUserCount(int joinUserCount) {
        this.joinUserCount = joinUserCount;
    }

    public String getJieLongContent() {
        return jieLongContent;
    }

    public void setJieLongContent(String jieLongContent) {
        this.jieLongContent = jieLongContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
