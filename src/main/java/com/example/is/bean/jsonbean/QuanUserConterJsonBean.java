/*
 * Holds a user's circle personal page as parsed by Gson: the name, the photo, the post and like
 * counts, and that user's posts as QuanItemJsonBean entries.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：圈子-个人中心
 */
public class QuanUserConterJsonBean {
    @SerializedName("username")
    private String username;
    @SerializedName("photo")
    private String photo;
    /**
     * Both counts are ints, so a missing key reads as 0 and is not reported as an error.
     */
    @SerializedName("talkcount")
    private int talkcount;
    @SerializedName("zancount")
    private int zancount;
    @SerializedName("messagelist")
    private ArrayList<QuanItemJsonBean> messagelist;

    public String getUsername() {
        return username;
    }

    public String getPhoto() {
        return photo;
    }

    public int getTalkcount() {
        return talkcount;
    }

    public int getZancount() {
        return zancount;
    }

    public ArrayList<QuanItemJsonBean> getMessagelist() {
        return messagelist;
    }
}
