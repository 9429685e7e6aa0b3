/*
 * Gson target for group members: count gives the total and list holds the members, parsed into the
 * nested class. count is a separate field, not list.size(), so the two need not match.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：群聊-群成员
 */
public class ChatGroupDetailsJsonBean {
    /**
     * Static nested class for one member; all of its fields are read-only except nickname.
     */
    public static class GroupUserJsonBean {
        @SerializedName("chatroomid")
        private String chatroomid;
        @SerializedName("reguserid")
        private String reguserid;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("photo")
        private String photo;
        @SerializedName("badgeText")
        private String badgeText;
        @SerializedName("badgeColor")
        private String badgeColor;
        // 0:没有白名单  1：白名单
        @SerializedName("whiteList")
        private int whiteList;

        public String getChatroomid() {
            return chatroomid;
        }

        public String getReguserid() {
            return reguserid;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * The only setter, so callers can replace the nickname after parsing while every other
         * field keeps its parsed value.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPhoto() {
            return photo;
        }

        public String getBadgeText() {
            return badgeText;
        }

        public String getBadgeColor() {
            return badgeColor;
        }

        /**
         * whiteList is an int, so a missing key parses as 0, the no-whitelist value.
         */
        public int getWhiteList() {
            return whiteList;
        }
    }

    // 群成员总数
    @SerializedName("count")
    private int count;
    @SerializedName("list")
    private ArrayList<GroupUserJsonBean> list;

    /**
     * A missing count key parses as 0 because the field is a primitive int.
     */
    public int getCount() {
        return count;
    }

    public ArrayList<GroupUserJsonBean> getList() {
        return list;
    }
}
