/*
 * Parses the settings for map check-in: the kaoqinsetid and kaoqinset values, the dakaflag string,
 * a photo check-in switch and a list of places. Each place in lplist becomes a KaoqinPlaceBean
 * with coordinates, a scope, an address, a name, ids, a group code, a user id and a time, all kept
 * as strings exactly as sent.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：打卡-地图-Json
 */

public class DakaMapJsonBean {
    @SerializedName("kaoqinsetid")
    private String kaoqinsetid;
    //给个设置数据的凭证，打卡----正确
    @SerializedName("dakaflag")
    private String dakaflag;
    @SerializedName("kaoqinset")
    private String kaoqinset;
    //照片打卡的设置 -----1打开  2关闭
    @SerializedName("photosFlag")
    private String photosFlag;
    /**
     * lplist stays null, not empty, when the reply has no lplist key, so loops over it must check
     * for null first.
     */
    @SerializedName("lplist")
    private ArrayList<KaoqinPlaceBean> lplist;

    /**
     * An inner, non-static class whose field names already match the ap_-prefixed JSON keys one
     * for one.
     */
    public class KaoqinPlaceBean {
        /**
         * Longitude and latitude are strings, so a value such as "113.9" must go through
         * Double.parseDouble before it can be used in any distance calculation.
         */
        @SerializedName("ap_longitude")
        private String ap_longitude;
        @SerializedName("ap_latitude")
        private String ap_latitude;
        @SerializedName("ap_site")
        private String ap_site;
        //范围、半 径
        @SerializedName("ap_scope")
        private String ap_scope;
        @SerializedName("ap_name")
        private String ap_name;
        @SerializedName("ap_id")
        private String ap_id;
        //地址区域代码
        @SerializedName("ap_group")
        private String ap_group;
        @SerializedName("ap_userid")
        private String ap_userid;
        @SerializedName("ap_time")
        private String ap_time;

        public String getAp_id() {
            return ap_id;
        }

        public void setAp_id(String ap_id) {
            this.ap_id = ap_id;
        }

        public String getAp_group() {
            return ap_group;
        }

        public void setAp_group(String ap_group) {
            this.ap_group = ap_group;
        }

        public String getAp_name() {
            return ap_name;
        }

        public void setAp_name(String ap_name) {
            this.ap_name = ap_name;
        }

        /**
         * The scope comes back as the raw string, such as "200"; converting it to a number for a
         * radius test is left to the caller.
         */
        public String getAp_scope() {
            return ap_scope;
        }

        public void setAp_scope(String ap_scope) {
            this.ap_scope = ap_scope;
        }

        public String getAp_longitude() {
            return ap_longitude;
        }

        public void setAp_longitude(String ap_longitude) {
            this.ap_longitude = ap_longitude;
        }

        public String getAp_latitude() {
            return ap_latitude;
        }

        public void setAp_latitude(String ap_latitude) {
            this.ap_latitude = ap_latitude;
        }

        public String getAp_site() {
            return ap_site;
        }

        public void setAp_site(String ap_site) {
            this.ap_site = ap_site;
        }

        public String getAp_userid() {
            return ap_userid;
        }

        public void setAp_userid(String ap_userid) {
            this.ap_userid = ap_userid;
        }

        public String getAp_time() {
            return ap_time;
        }

        public void setAp_time(String ap_time) {
            this.ap_time = ap_time;
        }
    }

    public String getKaoqinsetid() {
        return kaoqinsetid;
    }

    public void setKaoqinsetid(String kaoqinsetid) {
        this.kaoqinsetid = kaoqinsetid;
    }

    /**
     * Returns the flag string unchanged; no parsing or checking happens here.
     */
    public String getDakaflag() {
        return dakaflag;
    }

    public void setDakaflag(String dakaflag) {
        this.dakaflag = dakaflag;
    }

    public String getKaoqinset() {
        return kaoqinset;
    }

    public void setKaoqinset(String kaoqinset) {
        this.kaoqinset = kaoqinset;
    }

    public String getPhotosFlag() {
        return photosFlag;
    }

    public void setPhotosFlag(String photosFlag) {
        this.photosFlag = photosFlag;
    }

    public ArrayList<KaoqinPlaceBean> getLplist() {
        return lplist;
    }

    public void setLplist(ArrayList<KaoqinPlaceBean> lplist) {
        this.lplist = lplist;
    }
}
