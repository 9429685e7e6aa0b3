/*
 * Holds one user-type filter option for the circle: an id and a display name, both parsed by Gson
 * as text.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：圈子-用户类型筛选
 */
public class QuanUserTypeAreaJsonBean {
    @SerializedName("typeId")
    private String typeId;
    @SerializedName("typeName")
    private String typeName;

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
