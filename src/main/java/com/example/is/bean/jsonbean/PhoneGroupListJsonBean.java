/*
 * Wraps the contact-book class list that Gson fills from the "list" key; the list stays null if
 * that key is absent.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：通信录班级列表
 */
public class PhoneGroupListJsonBean {
    @SerializedName("list")
    private ArrayList<PhoneGroupJsonBean> list;

    public ArrayList<PhoneGroupJsonBean> getList() {
        return list;
    }
}
