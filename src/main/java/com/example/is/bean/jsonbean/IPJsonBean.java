/*
 * Holds one IP string read from the JSON key IP, which is null when that key is missing.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

public class IPJsonBean {

    @SerializedName("IP")
    private String IP;

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }
}
