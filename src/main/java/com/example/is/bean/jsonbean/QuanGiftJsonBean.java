/*
 * Represents one circle gift as parsed by Gson: gift id, name, image and price, a count, and the
 * user's school, id, name and photo. Every field except the price also has a setter, so code can
 * fill or adjust an instance after parsing, for example by changing its count.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：圈子-礼物
 */
public class QuanGiftJsonBean {
    @SerializedName("pg_id")
    private String pg_id;
    @SerializedName("pg_name")
    private String pg_name;
    @SerializedName("pg_img")
    private String pg_img;
    /**
     * The price is text and read-only, so any arithmetic on it needs a parse at the call site.
     */
    @SerializedName("pg_price")
    private String pg_price;
    // 数量
    @SerializedName("bg_num")
    private int bg_num;
    @SerializedName("sl_id")
    private String sl_id;
    @SerializedName("userId")
    private String userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userPhoto")
    private String userPhoto;

    public String getPg_id() {
        return pg_id;
    }

    public void setPg_id(String pg_id) {
        this.pg_id = pg_id;
    }

    public String getPg_name() {
        return pg_name;
    }

    public void setPg_name(String pg_name) {
        this.pg_name = pg_name;
    }

    public String getPg_img() {
        return pg_img;
    }

    public void setPg_img(String pg_img) {
        this.pg_img = pg_img;
    }

    public String getPg_price() {
        return pg_price;
    }

    public int getBg_num() {
        return bg_num;
    }

    public void setBg_num(int bg_num) {
        this.bg_num = bg_num;
    }

    public String getSl_id() {
        return sl_id;
    }

    public void setSl_id(String sl_id) {
        this.sl_id = sl_id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
