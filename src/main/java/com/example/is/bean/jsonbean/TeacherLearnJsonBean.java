/*
 * Wraps the teacher learning reminder reply: a success flag and a TeacherLearning object, which is
 * null when the reply has no data key.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：首页-教师学习提醒
 */
public class TeacherLearnJsonBean {
    @SerializedName("success")
    private boolean success;
    @SerializedName("data")
    private TeacherLearning data;

    public boolean isSuccess() {
        return success;
    }

    public TeacherLearning getData() {
        return data;
    }
}
