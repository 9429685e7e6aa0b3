/*
 * Holds one saved login account as plain fields with no logic. The no-argument constructor plus
 * setters suits code that fills a record step by step, while the all-argument constructor sets all
 * fourteen fields at once. Getters return the stored references and setters accept any value, null
 * included, so no field is checked or normalized here.
 */
package com.obvalia.base.bean.dbbean;

/**
 * One saved login account of the account pool, keyed by the local chat (huanxin) id.
 */
public class DBAccount {

    /**
     * Each saved account is identified by this value, not by userID.
     */
    private String localHuanxinID; /*环信ID，主键*/
    private String userID;
    private String schoolID;
    /**
     * Kept beside encryptedPassword as an independent field; nothing here derives one password
     * from the other.
     */
    private String userPassword;
    private String schoolName;
    private String userName;
    private String userHead; /*头像*/
    private String phoneNo;
    private String userType;
    private String loginStyle; /*登录方式*/
    private String ext; /*token*/
    /**
     * Stored separately from userID, because what was typed at login need not equal the user id.
     */
    private String loginInputID; /*登录时输入的账号*/
    private String loginInterfaceIP; /*登录接口地址*/
    private String encryptedPassword;

    /**
     * Leaves every field null until the setters run.
     */
    public DBAccount() {
    }

    /**
     * All columns, in AccountDao's property order.
     */
    public DBAccount(String localHuanxinID, String userID, String schoolID, String userPassword, String schoolName, String userName, String userHead, String phoneNo, String userType, String loginStyle, String ext, String loginInputID, String loginInterfaceIP, String encryptedPassword) {
        // All fourteen arguments are Strings, so swapping two of them at a call site compiles
        // without error; each assignment pairs a field with the parameter of the same name.
        this.localHuanxinID = localHuanxinID;
        this.userID = userID;
        this.schoolID = schoolID;
        this.userPassword = userPassword;
        this.schoolName = schoolName;
        this.userName = userName;
        this.userHead = userHead;
        this.phoneNo = phoneNo;
        this.userType = userType;
        this.loginStyle = loginStyle;
        this.ext = ext;
        this.loginInputID = loginInputID;
        this.loginInterfaceIP = loginInterfaceIP;
        this.encryptedPassword = encryptedPassword;
    }

    public String getLocalHuanxinID() {
        return localHuanxinID;
    }

    public void setLocalHuanxinID(String localHuanxinID) {
        this.localHuanxinID = localHuanxinID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getLoginStyle() {
        return loginStyle;
    }

    public void setLoginStyle(String loginStyle) {
        this.loginStyle = loginStyle;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getLoginInputID() {
        return loginInputID;
    }

    public void setLoginInputID(String loginInputID) {
        this.loginInputID = loginInputID;
    }

    public String getLoginInterfaceIP() {
        return loginInterfaceIP;
    }

    public void setLoginInterfaceIP(String loginInterfaceIP) {
        this.loginInterfaceIP = loginInterfaceIP;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

}
