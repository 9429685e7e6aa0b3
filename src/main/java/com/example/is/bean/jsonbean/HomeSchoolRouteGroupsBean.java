/*
 * Gson target for one area type with a code, a display name and an edit marker, all Strings.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：上下学路径-区域类型
 */
public class HomeSchoolRouteGroupsBean {
    // 1 上学区域 2下学区域
    @SerializedName("type")
    private String type;
    @SerializedName("typeName")
    private String typeName;
    // 1为可编辑
    @SerializedName("isEdit")
    private String isEdit;

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Only equals("1") marks the type as editable.
     */
    public String getIsEdit() {
        return isEdit;
    }
}
