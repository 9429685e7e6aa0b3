/*
 * Maps one circle post from the server through Gson. It covers the author, the location, a linked
 * activity, and nested lists of gifts, comments and likes built from QuanGiftJsonBean,
 * QuanCommentJsonBean and ZanEntityJsonBean. There are no setters, so values stay as parsed. When
 * their keys are missing, hits and fileType fall back to 0 and iIsZan to false, while every String
 * and list field falls back to null, so lists need a null check before iterating.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：圈子-一条圈子消息
 */
public class QuanItemJsonBean {
    @SerializedName("id")
    private String id;
    @SerializedName("cl_id")
    private String cl_id;
    @SerializedName("content")
    private String content;
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("hits")
    private int hits;
    /**
     * The key is iIsZan with a leading lowercase i, and Gson fills this field only while the
     * annotation keeps that exact spelling; the matching getter is isiIsZan.
     */
    @SerializedName("iIsZan")
    private boolean iIsZan;
    @SerializedName("sl_id")
    private String sl_id;
    @SerializedName("sl_name")
    private String sl_name;
    @SerializedName("userId")
    private String userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userPhoto")
    private String userPhoto;
    @SerializedName("shareUrl")
    private String shareUrl;
    @SerializedName("localPath")
    private String localPath;
    // 文件类型
    @SerializedName("fileType")
    private int fileType;
    @SerializedName("location")
    private String location;
    @SerializedName("activity_id")
    private String activity_id;
    @SerializedName("activity_type")
    private String activity_type;
    /**
     * This value is text rather than a boolean, so any check has to compare its string value.
     */
    @SerializedName("isAttention")
    private String isAttention;
    // 形如 路径@ispt@宽@ispt@高
    @SerializedName("imgPaths")
    private ArrayList<String> imgPaths;
    @SerializedName("rarimgPaths")
    private ArrayList<String> rarimgPaths;
    @SerializedName("userIdPic")
    private ArrayList<String> userIdPic;
    @SerializedName("gifts")
    private ArrayList<QuanGiftJsonBean> gifts;
    /**
     * The key is spelled repliess with a double s, and the annotation has to match the server key
     * exactly.
     */
    @SerializedName("repliess")
    private ArrayList<QuanCommentJsonBean> repliess;
    @SerializedName("zans")
    private ArrayList<ZanEntityJsonBean> zans;

    public String getId() {
        return id;
    }

    public String getCl_id() {
        return cl_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getHits() {
        return hits;
    }

    public boolean isiIsZan() {
        return iIsZan;
    }

    public String getSl_id() {
        return sl_id;
    }

    public String getSl_name() {
        return sl_name;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getFileType() {
        return fileType;
    }

    public String getLocation() {
        return location;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public ArrayList<String> getImgPaths() {
        return imgPaths;
    }

    public ArrayList<String> getRarimgPaths() {
        return rarimgPaths;
    }

    public ArrayList<String> getUserIdPic() {
        return userIdPic;
    }

    public ArrayList<QuanGiftJsonBean> getGifts() {
        return gifts;
    }

    public ArrayList<QuanCommentJsonBean> getRepliess() {
        return repliess;
    }

    public ArrayList<ZanEntityJsonBean> getZans() {
        return zans;
    }
}
