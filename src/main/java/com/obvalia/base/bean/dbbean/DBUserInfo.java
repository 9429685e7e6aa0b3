/*
 * Plain holder of one cached chat user. It has no no-argument constructor, so every instance
 * starts with all three values given, which change afterwards only through the setters.
 */
package com.obvalia.base.bean.dbbean;

/**
 * Cached chat user: id, name and picture.
 */
public class DBUserInfo {

    private String userid;
    private String username;
    private String userimage; /*头像*/

    public DBUserInfo(String userid, String username, String userimage) {
        this.userid = userid;
        this.username = username;
        this.userimage = userimage;
    }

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

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

}
