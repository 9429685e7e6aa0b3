/*
 * Maps one circle comment from the server through Gson. It holds the comment id and text, the
 * creation time as raw text, the author's identity and photo, and the reply target's school, user
 * id and name. Gson leaves the reply fields null when their keys are absent.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：圈子-评论
 */
public class QuanCommentJsonBean {
    @SerializedName("id")
    private String id;
    // 所属圈子id
    @SerializedName("msg_id")
    private String msg_id;
    @SerializedName("content")
    private String content;
    /**
     * The creation time is kept as unparsed text; no date parsing happens in this class.
     */
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("sl_id")
    private String sl_id;
    @SerializedName("userId")
    private String userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("photo")
    private String photo;
    // 回复对象的学校id
    @SerializedName("replaySlid")
    private String replaySlid;
    // 回复对象的用户id
    @SerializedName("replyId")
    private String replyId;
    @SerializedName("replayName")
    private String replayName;

    public String getId() {
        return id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSl_id() {
        return sl_id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getReplaySlid() {
        return replaySlid;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplayName() {
        return replayName;
    }
}
