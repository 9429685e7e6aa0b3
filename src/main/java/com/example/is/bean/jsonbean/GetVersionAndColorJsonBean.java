/*
 * Parses the app's version data: release and test version strings, a download address, an install
 * type, the privacy policy version and a year colour string.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：获取app的版本号
 */
public class GetVersionAndColorJsonBean {
    /**
     * version : 1.0.0
     * testversion : 1.2.1
     * installtype : 1
     * privacyPolicyVersion : 1.1.1
     * yearColor : #ff00
     */

    @SerializedName("version")
    private String version;
    /**
     * downloadUrl has no entry in the sample above; it stays null if the reply lacks it.
     */
    @SerializedName("downloadUrl")
    private String downloadUrl;
    /**
     * Versions are dotted strings as in 1.0.0, so comparing them needs a split on the dots; plain
     * string order puts 1.10.0 before 1.2.1.
     */
    @SerializedName("testversion")
    private String testversion;
    //0：正常安装；1：修复安装
    @SerializedName("installtype")
    private int installtype;
    //服务条款的版本号
    @SerializedName("privacyPolicyVersion")
    private String serveTacticsVersion;
    //红色、#f00，绿色、#5bff00
    @SerializedName("yearColor")
    private String yearColor;

    public String getYearColor() {
        return yearColor;
    }

    public void setYearColor(String yearColor) {
        this.yearColor = yearColor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTestversion() {
        return testversion;
    }

    public void setTestversion(String testversion) {
        this.testversion = testversion;
    }

    /**
     * A missing installtype leaves the int at 0, which the field comment lists as a normal
     * install.
     */
    public int getInstalltype() {
        return installtype;
    }

    public void setInstalltype(int installtype) {
        this.installtype = installtype;
    }

    public String getServeTacticsVersion() {
        return serveTacticsVersion;
    }

    public void setServeTacticsVersion(String serveTacticsVersion) {
        this.serveTacticsVersion = serveTacticsVersion;
    }
}
