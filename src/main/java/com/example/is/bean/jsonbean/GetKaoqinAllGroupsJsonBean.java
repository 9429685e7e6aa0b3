/*
 * Gson target for one group with an id and a name, both read-only Strings, null when the key is
 * absent.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：考勤-全部考勤分组
 */
public class GetKaoqinAllGroupsJsonBean {
    @SerializedName("groupid")
    private String groupid;
    @SerializedName("groupname")
    private String groupname;

    public String getGroupid() {
        return groupid;
    }

    public String getGroupname() {
        return groupname;
    }
}
