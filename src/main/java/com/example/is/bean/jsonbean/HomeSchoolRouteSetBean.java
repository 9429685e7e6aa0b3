/*
 * Carries the settings for a route area: its type, name, scope, site, ids and a list of points.
 * Each point is a LocationVOS holding an arrival status, a longitude and a latitude, all as
 * strings. The seven-argument constructor fills everything except id.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：上下班路径，设置jsonbean
 */

public class HomeSchoolRouteSetBean {
    /**
     * Static, so it can be created without a HomeSchoolRouteSetBean instance, either by Gson or
     * through its constructors.
     */
    public static class LocationVOS {
        //0 未到 1 到
        @SerializedName("areaStatus")
        private String areaStatus;
        @SerializedName("longitude")
        private String longitude;
        @SerializedName("latitude")
        private String latitude;

        public LocationVOS() {
        }

        /**
         * Arguments go in the order status, longitude, latitude; all are strings, so swapping
         * longitude and latitude still compiles.
         */
        public LocationVOS(String areaStatus, String longitude, String latitude) {
            this.areaStatus = areaStatus;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public String getAreaStatus() {
            return areaStatus;
        }

        public void setAreaStatus(String areaStatus) {
            this.areaStatus = areaStatus;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }
    }

    //1 上学区域 2下学区域
    @SerializedName("areaType")
    private String areaType;
    @SerializedName("userId")
    private String userId;
    //用来修改的，slId
    @SerializedName("slId")
    private String slId;
    @SerializedName("id")
    private String id;
    @SerializedName("areaName")
    private String areaName;//#	非空	区域名称
    @SerializedName("areaScope")
    private String areaScope;//#	非空	区域范围
    //区域范围地址code
    @SerializedName("areaSite")
    private String areaSite;//#	非空	区域位置
    /**
     * areaLocationVOS stays null when the key is absent from the JSON or when the constructor is
     * given null.
     */
    @SerializedName("areaLocationVOS")
    private ArrayList<LocationVOS> areaLocationVOS;

    public HomeSchoolRouteSetBean() {
    }

    /**
     * slId comes before userId in the parameter list, and both are strings, so a call with them
     * swapped still compiles but stores each value in the other's field. The list is stored as the
     * same reference that was passed in.
     */
    public HomeSchoolRouteSetBean(String areaType, String areaName, String areaScope, String areaSite,
                                  String slId, String userId, ArrayList<LocationVOS> areaLocationVOS) {
        this.areaType = areaType;
        this.areaName = areaName;
        this.areaScope = areaScope;
        this.areaSite = areaSite;
        this.areaLocationVOS = areaLocationVOS;
        this.userId = userId;
        this.slId = slId;
    }

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaScope() {
        return areaScope;
    }

    public void setAreaScope(String areaScope) {
        this.areaScope = areaScope;
    }

    public String getAreaSite() {
        return areaSite;
    }

    public void setAreaSite(String areaSite) {
        this.areaSite = areaSite;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSlId() {
        return slId;
    }

    public void setSlId(String slId) {
        this.slId = slId;
    }

    public ArrayList<LocationVOS> getAreaLocationVOS() {
        return areaLocationVOS;
    }

    public void setAreaLocationVOS(ArrayList<LocationVOS> areaLocationVOS) {
        this.areaLocationVOS = areaLocationVOS;
    }

    /**
     * Returns the id Gson read from the id key; objects built with the seven-argument constructor
     * return null here until setId is called.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
