/*
 * Gson target for a list of users who can be added as friends: the outer object holds a list key
 * whose items parse into the nested class.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：聊天-可添加的好友列表
 */
public class ChatAddFriendListJsonBean {
    /**
     * Static nested class, so Gson can build it without an outer instance; its keys are lowercase
     * names such as schoolid and username, unlike the schoolId and userName fields of
     * ChatAddFriend.
     */
    public static class ChatAddFriendJsonBean {
        @SerializedName("userid")
        private String userid;
        @SerializedName("schoolid")
        private String schoolid;
        @SerializedName("schoolName")
        private String schoolName;
        @SerializedName("photo")
        private String photo;
        @SerializedName("username")
        private String username;

        public String getUserid() {
            return userid;
        }

        public String getSchoolid() {
            return schoolid;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getPhoto() {
            return photo;
        }

        public String getUsername() {
            return username;
        }
    }

    @SerializedName("list")
    private ArrayList<ChatAddFriendJsonBean> list;

    /**
     * Returns null, not an empty list, when the response has no list key.
     */
    public ArrayList<ChatAddFriendJsonBean> getList() {
        return list;
    }
}
