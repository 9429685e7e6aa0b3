/*
 * Holds face recognition results that Gson parses from "list"; each entry carries only a
 * recognised user name, and the list is null when the key is missing.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：人脸识别结果
 */
public class ScanFaceJsonBean {
    public static class FaceListBean {
        @SerializedName("user_name")
        private String user_name;

        public String getUser_name() {
            return user_name;
        }
    }

    @SerializedName("list")
    private ArrayList<FaceListBean> list;

    public ArrayList<FaceListBean> getList() {
        return list;
    }
}
