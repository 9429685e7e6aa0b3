/*
 * Carries one contact-book school, either parsed by Gson from the schoolId and schoolName keys or
 * built by hand from the login school.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 通信录学校
 */
public class PhoneSchoolJsonBean {
    @SerializedName("schoolId")
    private String schoolId;
    @SerializedName("schoolName")
    private String schoolName;

    /**
     * When this no-argument constructor is present, Gson uses it to create instances before it
     * sets the fields.
     */
    public PhoneSchoolJsonBean() {
    }

    /**
     * 只有本校时，用登录信息中的学校构造
     */
    public PhoneSchoolJsonBean(String schoolName, String schoolId) {
        // The arguments come name first and id second, the reverse of the field order; swapping
        // them at a call site still compiles because both are String.
        this.schoolName = schoolName;
        this.schoolId = schoolId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
