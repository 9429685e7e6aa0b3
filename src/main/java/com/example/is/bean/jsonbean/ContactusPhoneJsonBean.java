/*
 * Gson target for one contact entry holding a name and a phone number, both Strings returned as
 * sent.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：联系我们-电话
 */
public class ContactusPhoneJsonBean {
    @SerializedName("username")
    private String username;
    @SerializedName("phone")
    private String phone;

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }
}
