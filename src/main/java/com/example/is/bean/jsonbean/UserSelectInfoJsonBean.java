/*
 * Holds one candidate user for the case where a login account maps to several users. Its fields
 * are copied from a LoginGetFlagJsonBean.LoginUserInfoBean through its single constructor. There
 * are no setters and no @SerializedName annotations, so the values stay as copied.
 */
package com.example.is.bean.jsonbean;

/**
 * 功能描述：登录-同一账号对应多个用户时，供选择的用户信息
 */
public class UserSelectInfoJsonBean {
    private String schoolId;
    private String schoolName;
    private String userId;
    private String userName;
    private String userType;
    private String phone;
    private String webServerHttp;
    private String encryptedPassword;

    /**
     * 从登录标识返回的用户信息中取出选择用户需要的内容
     */
    public UserSelectInfoJsonBean(LoginGetFlagJsonBean.LoginUserInfoBean userInfo) {
        // A null userInfo throws NullPointerException at this first getter call.
        this.schoolId = userInfo.getSchoolid();
        this.schoolName = userInfo.getSchoolname();
        this.userId = userInfo.getUserid();
        this.userName = userInfo.getUsername();
        this.userType = userInfo.getUsertype();
        // Two fields change name here: tel becomes phone, and mixPassword becomes
        // encryptedPassword. Both values are copied unchanged, and no encryption happens in this
        // class.
        this.phone = userInfo.getTel();
        this.webServerHttp = userInfo.getWebServerHttp();
        this.encryptedPassword = userInfo.getMixPassword();
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebServerHttp() {
        return webServerHttp;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }
}
