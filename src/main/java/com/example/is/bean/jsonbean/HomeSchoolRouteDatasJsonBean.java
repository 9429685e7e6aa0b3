/*
 * Gson target wrapping the area list with a success flag and a message; a missing success key
 * reads as false and data stays null.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：上下学路径-区域列表
 */
public class HomeSchoolRouteDatasJsonBean {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<HomeSchoolRouteDataItem> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<HomeSchoolRouteDataItem> getData() {
        return data;
    }
}
