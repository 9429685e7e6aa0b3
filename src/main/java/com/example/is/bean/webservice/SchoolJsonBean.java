/*
 * Parses the list of schools the user may view in monitoring; each School carries an id and a name
 * from the schoolID and schoolName keys.
 */
package com.example.is.bean.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：监控-可查看的学校列表
 */
public class SchoolJsonBean {
    public static class School {
        /**
         * This key is schoolID with a capital ID, while PhoneSchoolJsonBean reads schoolId, so the
         * two annotations are not interchangeable.
         */
        @SerializedName("schoolID")
        private String schoolID;
        @SerializedName("schoolName")
        private String schoolName;

        public String getSchoolID() {
            return schoolID;
        }

        public String getSchoolName() {
            return schoolName;
        }
    }

    @SerializedName("list")
    private ArrayList<School> list;

    public ArrayList<School> getList() {
        return list;
    }
}
