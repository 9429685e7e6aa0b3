/*
 * Wraps the gift type list that Gson parses from the "list" key, with each entry a
 * QuanGiftJsonBean; the list is null when the key is absent.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：圈子-礼物类型列表
 */
public class QuanGiftListJsonBean {
    @SerializedName("list")
    private ArrayList<QuanGiftJsonBean> list;

    public ArrayList<QuanGiftJsonBean> getList() {
        return list;
    }
}
