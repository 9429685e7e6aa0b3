/*
 * Immutable holder: all four values are set by the one constructor and only read back through
 * getters. The badge color is kept as an int color value.
 */
package com.obvalia.isptchat.bean;

/**
 * 聊天头像所需的用户信息：ID、名字、头像地址和文字头像的底色
 */
public class EaseUserHead {
    private String userId;
    private String userName;
    private String headUrl;
    private int badgeColor;

    public EaseUserHead(String userId, String userName, String headUrl, int badgeColor) {
        this.userId = userId;
        this.userName = userName;
        this.headUrl = headUrl;
        this.badgeColor = badgeColor;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getBadgeColor() {
        return badgeColor;
    }
}
