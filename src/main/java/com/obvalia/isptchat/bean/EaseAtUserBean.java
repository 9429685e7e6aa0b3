/*
 * Immutable id and nickname pair set by the constructor. Because it is Serializable, it can be
 * placed in a Bundle or Intent extra.
 */
package com.obvalia.isptchat.bean;

import java.io.Serializable;

/**
 * 输入框中被@的群成员：环信ID与昵称
 */
public class EaseAtUserBean implements Serializable {
    private String userId;
    private String userNick;

    public EaseAtUserBean(String userId, String userNick) {
        this.userId = userId;
        this.userNick = userNick;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNick() {
        return userNick;
    }
}
