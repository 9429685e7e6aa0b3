/*
 * Plain holder of the device id and the current wifi's BSSID and SSID, with no logic. Values are
 * stored and returned exactly as given, and any of them may be null, for example when the empty
 * constructor is used.
 */
package com.obvalia.base.bean.utils;

/**
 * 手机信息: 设备ID、当前连接 wifi 的 MAC (BSSID) 与名字 (SSID)。
 * 打卡、考勤等接口用它们识别设备和所在位置。
 */
public class PhoneInfo {

    private String phoneID;//设备ID
    private String wifiMAC;//wifi 的 MAC 地址
    private String wifiSSID;//wifi 名字

    public PhoneInfo() {
    }

    public PhoneInfo(String phoneID, String wifiMAC, String wifiSSID) {
        this.phoneID = phoneID;
        this.wifiMAC = wifiMAC;
        this.wifiSSID = wifiSSID;
    }

    public String getPhoneID() {
        return phoneID;
    }

    public void setPhoneID(String phoneID) {
        this.phoneID = phoneID;
    }

    public String getWifiMAC() {
        return wifiMAC;
    }

    public void setWifiMAC(String wifiMAC) {
        this.wifiMAC = wifiMAC;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }
}
