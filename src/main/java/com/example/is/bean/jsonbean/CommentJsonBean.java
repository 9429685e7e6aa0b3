/*
 * Gson target for posting a comment; flag is a primitive boolean, so a missing key reads as false
 * and commentID stays null.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：圈子-发表评论结果
 */
public class CommentJsonBean {
    @SerializedName("flag")
    private boolean flag;
    @SerializedName("commentID")
    private String commentID;

    public boolean isFlag() {
        return flag;
    }

    public String getCommentID() {
        return commentID;
    }
}
