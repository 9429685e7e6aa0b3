/*
 * Gson target for one course row of a schedule; the three text fields have setters so callers can
 * rewrite them after parsing, while highlighted is read-only.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：桌面-课表
 */
public class DesktopScheduleJsonBean {
    @SerializedName("courseTime")
    private String courseTime;
    @SerializedName("courseName")
    private String courseName;
    @SerializedName("className")
    private String className;
    // 1为当前课程
    @SerializedName("highlighted")
    private String highlighted;

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * highlighted is a String, so the current course is found with equals("1"); null or any other
     * value means not current.
     */
    public String getHighlighted() {
        return highlighted;
    }
}
