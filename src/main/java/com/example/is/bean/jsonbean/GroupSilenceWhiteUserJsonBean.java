/*
 * Represents a group member in the whitelist-only speaking list, built either by Gson or from a
 * group detail user record. The copying constructor turns the badge colour string into an int and
 * sets the selected flag from the member's whitelist value. pinyin and initialLetter are never
 * filled there and remain null until their setters run.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;
import com.obvalia.base.Utils.BaseStringUtil;

/**
 * 功能描述：只允许白名单发言中使用
 */
public class GroupSilenceWhiteUserJsonBean {
    //是否选中
    @SerializedName("isSelect")
    private boolean isSelect;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("photo")
    private String photo;
    @SerializedName("badgeText")
    private String badgeText;
    @SerializedName("badgeColor")
    private int badgeColor;
    /**
     * pinyin and initialLetter have no annotation, so Gson maps them by their own field names if
     * the JSON has such keys.
     */
    private String pinyin;
    private String initialLetter;
    @SerializedName("chatroomid")
    private String chatroomid;

    public String getChatroomid() {
        return chatroomid;
    }

    public void setChatroomid(String chatroomid) {
        this.chatroomid = chatroomid;
    }

    public String getReguserid() {
        return reguserid;
    }

    public void setReguserid(String reguserid) {
        this.reguserid = reguserid;
    }

    @SerializedName("reguserid")
    private String reguserid;

    public GroupSilenceWhiteUserJsonBean() {
    }

    /**
     * Copies each field from the group detail record; isSelect becomes true only when
     * getWhiteList() returns 1, and 0, 2 or any other value gives false. A null jsonBean throws on
     * the first getter call.
     */
    public GroupSilenceWhiteUserJsonBean(ChatGroupDetailsJsonBean.GroupUserJsonBean jsonBean) {
        super();
        badgeColor = BaseStringUtil.getColorByString(jsonBean.getBadgeColor());
        chatroomid = jsonBean.getChatroomid();
        reguserid = jsonBean.getReguserid();
        nickname = jsonBean.getNickname();
        photo = jsonBean.getPhoto();
        badgeText = jsonBean.getBadgeText();
        //0:没有白名单  1：白名单
        isSelect = jsonBean.getWhiteList() == 1 ? true : false;

    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public int getBadgeColor() {
        return badgeColor;
    }

    public void setBadgeColor(int badgeColor) {
        this.badgeColor = badgeColor;
    }

    /**
     * getIsSelect/setIsSelect and isSelect/setSelect read and write the same field, so either pair
     * sees the other's changes.
     */
    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
