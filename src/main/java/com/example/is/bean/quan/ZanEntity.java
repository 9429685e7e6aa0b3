/*
 * Models one like inside the app, pairing the post id with a Date and with a QuanUser for who
 * liked it; every field is filled through setters.
 */
package com.example.is.bean.quan;

import java.util.Date;

/**
 * 圈子的一个点赞
 */
public class ZanEntity {
    private String id;
    // 所属圈子消息的id
    private String msgid;
    /**
     * The Date is kept by reference, so changing it later alters this like's time.
     */
    private Date zanTime;
    private QuanUser zanUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public Date getZanTime() {
        return zanTime;
    }

    public void setZanTime(Date zanTime) {
        this.zanTime = zanTime;
    }

    public QuanUser getZanUser() {
        return zanUser;
    }

    public void setZanUser(QuanUser zanUser) {
        this.zanUser = zanUser;
    }
}
