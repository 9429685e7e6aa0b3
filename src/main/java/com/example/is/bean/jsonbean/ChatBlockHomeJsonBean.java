/*
 * Parses a group chat's block data: two lists of users, each entry a ChatBlockUserBean holding a
 * user id and name, plus a status code, a message and the darkRoom flag for the current user.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：群聊-四大角色-黑名单
 */
public class ChatBlockHomeJsonBean {
    /**
     * An inner, non-static class; Gson builds one for each element of the darkRoomlist and
     * adminlist arrays, reading userid and username.
     */
    public class ChatBlockUserBean {
        @SerializedName("userid")
        private String userid;
        @SerializedName("username")
        private String username;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
    //黑屋
    @SerializedName("darkRoomlist")
    private ArrayList<ChatBlockUserBean> darkRoomlist;
    //禁言
    @SerializedName("adminlist")
    private ArrayList<ChatBlockUserBean> adminlist;
    @SerializedName("msg")
    private String msg;
    //是否是在黑屋中
    @SerializedName("darkRoom")
    private boolean darkRoom;
    /**
     * status defaults to 0 when absent, and the two lists stay null rather than empty when their
     * keys are missing, so check them for null before iterating.
     */
    @SerializedName("status")
    private int status;

    public ArrayList<ChatBlockUserBean> getDarkRoomlist() {
        return darkRoomlist;
    }

    public void setDarkRoomlist(ArrayList<ChatBlockUserBean> darkRoomlist) {
        this.darkRoomlist = darkRoomlist;
    }

    public ArrayList<ChatBlockUserBean> getAdminlist() {
        return adminlist;
    }

    public void setAdminlist(ArrayList<ChatBlockUserBean> adminlist) {
        this.adminlist = adminlist;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isDarkRoom() {
        return darkRoom;
    }

    public void setDarkRoom(boolean darkRoom) {
        this.darkRoom = darkRoom;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
