/*
 * Models one circle comment inside the app, using a real Date and QuanUser objects for the sender
 * and the optional reply target instead of the raw strings in QuanCommentJsonBean. Every field is
 * set through a setter, so any field that was never set stays null.
 */
package com.example.is.bean.quan;

import java.util.Date;

/**
 * 圈子的一条评论
 */
public class QuanComment {
    private String id;
    // 所属圈子消息的id
    private String talkId;
    private String content;
    /**
     * The Date is stored by reference, so a caller that changes it later also changes this
     * comment's time.
     */
    private Date sendTime;
    private QuanUser sendUser;
    // 回复的对象，没有时为null
    private QuanUser toUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public QuanUser getSendUser() {
        return sendUser;
    }

    public void setSendUser(QuanUser sendUser) {
        this.sendUser = sendUser;
    }

    public QuanUser getToUser() {
        return toUser;
    }

    public void setToUser(QuanUser toUser) {
        this.toUser = toUser;
    }
}
