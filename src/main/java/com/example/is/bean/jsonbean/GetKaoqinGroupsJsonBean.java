/*
 * Gson target for the user's groups plus an admin marker.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：考勤-用户的考勤分组
 */
public class GetKaoqinGroupsJsonBean {
    /**
     * One group; its id key is id, while GetKaoqinAllGroupsJsonBean uses groupid.
     */
    public static class KaoqinGroupBean {
        @SerializedName("id")
        private String id;
        @SerializedName("groupname")
        private String groupname;

        public String getId() {
            return id;
        }

        public String getGroupname() {
            return groupname;
        }
    }

    // 1为管理员
    @SerializedName("isadmin")
    private String isadmin;
    @SerializedName("list")
    private ArrayList<KaoqinGroupBean> list;

    /**
     * isadmin is a String; only equals("1") marks an admin, and it is null when absent.
     */
    public String getIsadmin() {
        return isadmin;
    }

    public ArrayList<KaoqinGroupBean> getList() {
        return list;
    }
}
