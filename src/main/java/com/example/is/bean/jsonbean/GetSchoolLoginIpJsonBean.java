/*
 * Reads an id and a cs_webserver value from the reply about the trial login address.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：获取试用中的ip
 */
public class GetSchoolLoginIpJsonBean {
    @SerializedName("id")
    private String id;
    /**
     * Typed Object, so Gson picks the runtime type from the JSON: String, Double or a map; callers
     * need an instanceof check.
     */
    @SerializedName("cs_webserver")
    private Object cs_webserver;

    public Object getCs_webserver() {
        return cs_webserver;
    }

    public void setCs_webserver(Object cs_webserver) {
        this.cs_webserver = cs_webserver;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
