/*
 * Gson target describing one alert dialog: an id, title, message and two button labels, with an
 * action URL for the positive button only.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：首页弹窗提醒
 */
public class HomeAlertSocketJsonBean {
    @SerializedName("id")
    private String id;
    @SerializedName("titleStr")
    private String titleStr;
    @SerializedName("messageStr")
    private String messageStr;
    @SerializedName("positiveStr")
    private String positiveStr;
    // activity://开头时打开原生界面，否则打开网页
    @SerializedName("positiveUrl")
    private String positiveUrl;
    @SerializedName("negativeStr")
    private String negativeStr;

    public String getId() {
        return id;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public String getMessageStr() {
        return messageStr;
    }

    public String getPositiveStr() {
        return positiveStr;
    }

    public String getPositiveUrl() {
        return positiveUrl;
    }

    /**
     * The negative button has no URL field, so it carries only a label.
     */
    public String getNegativeStr() {
        return negativeStr;
    }
}
