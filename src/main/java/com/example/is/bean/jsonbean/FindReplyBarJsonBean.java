/*
 * Gson target for extension menu buttons, a list of items under the list key.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：聊天-扩展菜单按钮
 */
public class FindReplyBarJsonBean {
    /**
     * One button: its name, its icon location in photo and its target in buttonURL, all read-only
     * Strings.
     */
    public static class ReplyBarItemJsonbean {
        @SerializedName("name")
        private String name;
        @SerializedName("photo")
        private String photo;
        @SerializedName("buttonURL")
        private String buttonURL;

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getButtonURL() {
            return buttonURL;
        }
    }

    @SerializedName("list")
    private ArrayList<ReplyBarItemJsonbean> list;

    /**
     * Returns null when the list key is missing.
     */
    public ArrayList<ReplyBarItemJsonbean> getList() {
        return list;
    }
}
