/*
 * Holds two strings that Gson fills from the JSON keys "launcherFlag" and "launcherParam" into
 * viewFlag and viewParam. The getters expose them, and the setters let code build or change the
 * same values directly.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 类<code>WechatOpenAppExtJsonBean</code>解析微信跳转小程序ext字段json数据
 */
public class WechatOpenAppExtJsonBean {
    //view 页面标识 ：0跳转首页。 1跳转到个人中心 2 跳转到指定url地址
    @SerializedName("launcherFlag")
    private String viewFlag;
    //view 页面参数
    @SerializedName("launcherParam")
    private String viewParam;

    public String getViewFlag() {
        return viewFlag;
    }

    public void setViewFlag(String viewFlag) {
        this.viewFlag = viewFlag;
    }

    public String getViewParam() {
        return viewParam;
    }

    public void setViewParam(String viewParam) {
        this.viewParam = viewParam;
    }
}
