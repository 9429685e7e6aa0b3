/*
 * Holds one entry of the desktop's third row: title, content, time, icon path, link, parameters, a
 * new flag and an unread count. The annotations rename every JSON key, for example iconName to
 * title, newContent to content, newDateStr to lastTime and linkStr to viewName, so the code uses
 * the getter names while the server uses the keys.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：桌面-第三行的json
 */
public class DesktopThirdJsonBean {


    /**
     * iconName : 第一个菜单
     * linkStr :
     * iconPath :
     * newContent : 第一个菜单内容
     */

    @SerializedName("iconName")
    private String title;
    @SerializedName("newContent")
    private String content;
    @SerializedName("newDateStr")
    private String lastTime;
    @SerializedName("iconPath")
    private String imagePath;
    //跳转地址
    @SerializedName("linkStr")
    private String viewName;
    @SerializedName("param")
    private String params;
    /**
     * isnew defaults to false when absent; its accessors are isNew and setNew rather than
     * getIsNew.
     */
    @SerializedName("isnew")
    private boolean isNew;
    //未读的数量
    @SerializedName("unCount")
    private String unCount;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * The unread count is a string, so showing it as a number needs parsing, and a missing key
     * gives null rather than 0.
     */
    public String getUnCount() {
        return unCount;
    }

    public void setUnCount(String unCount) {
        this.unCount = unCount;
    }
}
