/*
 * Gson target for one area: id, name, scope, status and a list of coordinate points.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：上下学路径-区域
 */
public class HomeSchoolRouteDataItem {
    /**
     * One point; longitude and latitude are Strings, so they must be parsed to numbers before any
     * distance math.
     */
    public static class LocationVOS {
        @SerializedName("longitude")
        private String longitude;
        @SerializedName("latitude")
        private String latitude;

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }
    }

    @SerializedName("id")
    private String id;
    @SerializedName("areaName")
    private String areaName;
    // 区域范围（米）
    @SerializedName("areaScope")
    private String areaScope;
    // 1为启用
    @SerializedName("areaStatus")
    private String areaStatus;
    @SerializedName("areaLocationVOS")
    private ArrayList<LocationVOS> areaLocationVOS;

    public String getId() {
        return id;
    }

    public String getAreaName() {
        return areaName;
    }

    /**
     * areaScope is text in meters, for example "200" for a 200 m range; parse it before use.
     */
    public String getAreaScope() {
        return areaScope;
    }

    /**
     * Only equals("1") marks an enabled area.
     */
    public String getAreaStatus() {
        return areaStatus;
    }

    /**
     * Null when the key is absent.
     */
    public ArrayList<LocationVOS> getAreaLocationVOS() {
        return areaLocationVOS;
    }
}
