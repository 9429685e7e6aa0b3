/*
 * Gson target wrapping the friend array under the list key; getList returns null when the key is
 * absent.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：聊天-好友列表
 */
public class ChatFriendListJsonBean {
    @SerializedName("list")
    private ArrayList<ChatFriendJsonBean> list;

    public ArrayList<ChatFriendJsonBean> getList() {
        return list;
    }
}
