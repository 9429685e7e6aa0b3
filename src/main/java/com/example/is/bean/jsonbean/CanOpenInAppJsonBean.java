/*
 * Receives the server's answer on whether the app may be opened, as an access flag plus two
 * counters, canCount and openCount.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能介绍： 查询APP是否被关闭
 */

public class CanOpenInAppJsonBean {
    /**
     * If the key is absent, Gson leaves access at false, so a partial reply reads as not allowed.
     */
    @SerializedName("access")
    private boolean access;
    @SerializedName("canCount")
    private int canCount;
    @SerializedName("openCount")
    private int openCount;

    public boolean isAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    public int getCanCount() {
        return canCount;
    }

    public void setCanCount(int canCount) {
        this.canCount = canCount;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }
}
