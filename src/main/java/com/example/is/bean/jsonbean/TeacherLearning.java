/*
 * Holds one teacher learning item parsed by Gson: a numeric id, a content name and a description.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：教师学习内容
 */
public class TeacherLearning {
    /**
     * Because the id is an int, a missing key yields 0 rather than null.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("contentName")
    private String contentName;
    @SerializedName("description")
    private String description;

    public int getId() {
        return id;
    }

    public String getContentName() {
        return contentName;
    }

    public String getDescription() {
        return description;
    }
}
