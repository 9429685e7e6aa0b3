/*
 * Gson target for a login lookup: a flag, a message and a token, plus result, a list of user
 * accounts that may log in. Each account carries its own school, user identity and login server
 * address, so one response can point different accounts at different servers.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：登录-获取登录标识和可登录的用户
 */
public class LoginGetFlagJsonBean {
    /**
     * Static nested class for one account; every field is read-only except mixPassword.
     */
    public static class LoginUserInfoBean {
        @SerializedName("schoolid")
        private String schoolid;
        @SerializedName("schoolname")
        private String schoolname;
        @SerializedName("userid")
        private String userid;
        @SerializedName("username")
        private String username;
        @SerializedName("usertype")
        private String usertype;
        @SerializedName("tel")
        private String tel;
        // 登录接口地址
        @SerializedName("webServerHttp")
        private String webServerHttp;
        // 加密的密码
        @SerializedName("mixPassword")
        private String mixPassword;

        public String getSchoolid() {
            return schoolid;
        }

        public String getSchoolname() {
            return schoolname;
        }

        public String getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getUsertype() {
            return usertype;
        }

        public String getTel() {
            return tel;
        }

        public String getWebServerHttp() {
            return webServerHttp;
        }

        public String getMixPassword() {
            return mixPassword;
        }

        /**
         * The only setter, so mixPassword can be replaced after parsing while the other fields
         * keep their parsed values.
         */
        public void setMixPassword(String mixPassword) {
            this.mixPassword = mixPassword;
        }
    }

    @SerializedName("flag")
    private String flag;
    @SerializedName("msg")
    private String msg;
    @SerializedName("token")
    private String token;
    @SerializedName("result")
    private ArrayList<LoginUserInfoBean> result;

    /**
     * flag is a String, so it is compared as text rather than as a number.
     */
    public String getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    /**
     * Null when the result key is missing; an empty array parses to an empty list.
     */
    public ArrayList<LoginUserInfoBean> getResult() {
        return result;
    }
}
