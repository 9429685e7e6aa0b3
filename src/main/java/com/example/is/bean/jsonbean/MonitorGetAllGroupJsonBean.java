/*
 * Holds a reply parsed by Gson, where a success flag and a message describe the call and the data
 * list carries the group tree as MultiChildrenBean nodes.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;
import com.monitor.utils.treeDirectory.MultiChildrenBean;

import java.util.ArrayList;

/**
 * 功能描述：监控-全部分组
 */
public class MonitorGetAllGroupJsonBean {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    /**
     * Gson leaves this null when the reply has no data key, so check for null before iterating.
     */
    @SerializedName("data")
    private ArrayList<MultiChildrenBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<MultiChildrenBean> getData() {
        return data;
    }
}
