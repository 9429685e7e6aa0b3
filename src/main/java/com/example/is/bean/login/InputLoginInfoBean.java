/*
 * Carries the inputs of a login attempt as plain mutable strings: server address, account
 * identifiers, password, SMS codes and tokens, and the app version. Being Serializable, the whole
 * object can be passed or stored in one piece. getEncryptedPassword derives a hash from the plain
 * password when no encrypted value has been set. Two reset methods blank the fields, and one of
 * them keeps the SMS-related values.
 */
package com.example.is.bean.login;

import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;

import java.io.Serializable;

public class InputLoginInfoBean implements Serializable {
    private String loginInterfaceIP;//登录接口IP
    private String schoolId;//学校ID
    private String userId;
    private String phone;
    private String password;
    /**
     * When left empty, getEncryptedPassword builds a hash from password instead of returning this
     * field.
     */
    private String encryptedPassword;//得到加密的密码
    private String userName;
    private String token;
    private String loginInputID;//登录id
    private String language;//语言
    private String smsCode;//登录短信验证码
    private String smsLoginToken;//登录短信验证码token
    private String smsVerifyToken;//校验短信验证码token
    private String smsPhone;//修改后的手机号
    /**
     * The setter for this field is named setAPPVersion, matching the capitalised field name.
     */
    private String APPVersion;//App的版本

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncryptedPassword() {
        // An explicitly set encrypted value wins. Only when it is empty is a hash derived, and
        // that hash is not stored, so it is recomputed on every call and follows any later change
        // to password.
        if(IsStringUtil.isEmpty(encryptedPassword)){
            if(IsStringUtil.isEmpty(password)){
                // With neither field set, the result is an empty string rather than a hash of the
                // prefix alone.
                return "";
            }
            // The plain password is prefixed with a fixed string before hashing, so the result is
            // not the bare hash of the password. LoginResultInfoBean applies the same rule.
            return MDCodingUtil.md5Coding("isphone"+password);
        }
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginInputID() {
        return loginInputID;
    }

    public void setLoginInputID(String loginInputID) {
        this.loginInputID = loginInputID;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLoginInterfaceIP() {
        return loginInterfaceIP;
    }

    public void setLoginInterfaceIP(String loginInterfaceIP) {
        this.loginInterfaceIP = loginInterfaceIP;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getSmsLoginToken() {
        return smsLoginToken;
    }

    public void setSmsLoginToken(String smsLoginToken) {
        this.smsLoginToken = smsLoginToken;
    }

    public String getSmsVerifyToken() {
        return smsVerifyToken;
    }

    public void setSmsVerifyToken(String smsVerifyToken) {
        this.smsVerifyToken = smsVerifyToken;
    }

    public String getSmsPhone() {
        return smsPhone;
    }

    public void setSmsPhone(String smsPhone) {
        this.smsPhone = smsPhone;
    }

    public String getAPPVersion() {
        return APPVersion;
    }

    public void setAPPVersion(String appVersion) {
        APPVersion = appVersion;
    }

    /**
     * Sets every field to an empty string rather than null, so getters return "" afterwards.
     * getEncryptedPassword also yields "" because both password fields are then empty.
     */
    public void cleanInfo(){
        schoolId = "";
        userId = "";
        phone = "";
        password = "";
        encryptedPassword = "";
        userName = "";
        token = "";
        language = "";
        loginInputID = "";
        loginInterfaceIP = "";
        smsCode = "";
        smsLoginToken = "";
        smsVerifyToken = "";
        smsPhone = "";
        APPVersion = "";
    }

    /**
     * Does the same reset as cleanInfo but leaves smsCode, smsLoginToken, smsVerifyToken and
     * smsPhone untouched, so those four values survive while the account data is blanked.
     */
    public void cleanInfoWithoutSms(){
        schoolId = "";
        userId = "";
        phone = "";
        password = "";
        encryptedPassword = "";
        userName = "";
        token = "";
        language = "";
        loginInputID = "";
        loginInterfaceIP = "";
        APPVersion = "";
    }

}
