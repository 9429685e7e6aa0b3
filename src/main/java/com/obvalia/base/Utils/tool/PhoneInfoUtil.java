/*
 * Reads device, network and SIM details through Android system services. It returns "", −1 or
 * false instead of throwing when the context, service, permission or value is missing.
 * getPhoneInfo combines the device identifier with the BSSID and SSID of the current WiFi. The
 * WiFi helpers first confirm through getNetType that the active network is WiFi, so on mobile data
 * both values come back empty.
 */
package com.obvalia.base.Utils.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.obvalia.base.bean.utils.PhoneInfo;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 手机信息：唯一标识、网络、WiFi、SIM 卡、定位开关、存储卡、Root 检测、系统栏
 */
public class PhoneInfoUtil {

    /**
     * 安卓上 su 常见的位置
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/bin/failsafe/su", "/system/sd/xbin/su", "/system/app/Superuser.apk"
    };

    /**
     * 系统没有真实网卡地址时给出的占位地址
     */
    private static final String FAKE_MAC = "02:00:00:00:00:00";

    /**
     * 手机描述信息：唯一标识、当前连接 WiFi 的地址（BSSID）和名称（SSID）
     */
    public static PhoneInfo getPhoneInfo(Context context) {
        PhoneInfo info = new PhoneInfo();
        info.setPhoneID(getPhoneSerialNo(context));
        WifiInfo wifiInfo = getConnectedWifiInfo(context);
        info.setWifiMAC(getBssid(wifiInfo));
        info.setWifiSSID(getSsid(wifiInfo));
        return info;
    }

    /**
     * 本机唯一标识：Android 10 以下有权限时用设备序列号，否则用 ANDROID_ID；取不到时返回空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneSerialNo(Context context) {
        String serial = null;
        // On Android 10 and above, no serial is read at all. On Android 8 and 9 it needs
        // READ_PHONE_STATE and Build.getSerial(). Below Android 8 it is read from the static
        // Build.SERIAL field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                        serial = Build.getSerial();
                    }
                } else {
                    serial = Build.SERIAL;
                }
            } catch (SecurityException e) {
                serial = null;
            }
        }
        // A hidden serial comes back as Build.UNKNOWN. That case, like an empty serial, falls back
        // to ANDROID_ID from secure settings.
        if (IsStringUtil.isEmpty(serial) || Build.UNKNOWN.equalsIgnoreCase(serial)) {
            serial = context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return serial == null ? "" : serial;
    }

    /**
     * 本机 WLAN 网卡的 MAC 地址（大写，冒号分隔）；取不到时返回空串
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only the interface named wlan0 is considered. A null or empty hardware address
                // ends the search and moves on to the WifiManager path.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // Masking with 0xff makes negative bytes print as two hex digits. For example,
                    // byte −1 prints as "FF".
                    builder.append(String.format("%02X", b & 0xff));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Android 6 以下可以从 WifiManager 取到
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null && wifiInfo.getMacAddress() != null
                        && !FAKE_MAC.equals(wifiInfo.getMacAddress())) {
                    // Uppercased to match the format of the wlan0 branch above.
                    return wifiInfo.getMacAddress().toUpperCase();
                }
            }
        }
        return "";
    }

    /**
     * 当前连接的 WiFi 的地址（BSSID）；没连 WiFi 时返回空串
     */
    public static String getWifiMacAddress(Context context) {
        return getBssid(getConnectedWifiInfo(context));
    }

    /**
     * 当前网络类型：ConnectivityManager.TYPE_*（1 为 WiFi）；没有网络时返回 -1
     */
    public static int getNetType(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return -1;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts the same as no network.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return -1;
        }
        // For example, this returns 1 on WiFi, which getConnectedWifiInfo compares against
        // ConnectivityManager.TYPE_WIFI.
        return networkInfo.getType();
    }

    /**
     * SIM 卡的 IMSI；没有权限或取不到时返回空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        // A null context yields a null manager, so no permission check or service call is made.
        if (manager == null || !hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            String imsi = manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * SIM 卡的本机号码；没有权限或取不到时返回空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null || !hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            String number = manager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 系统定位是否打开
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // From Android 9 there is a single master location switch. Earlier versions count location
        // as on if either the GPS provider or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 外部存储（存储卡）是否已挂载可用
     */
    public static boolean isSdcardExist() {
        // Only the fully mounted state counts. Read-only media returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 设备是否已 Root：查找安卓常见位置上的 su
     */
    public static boolean checkGetRootAuth() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重新显示被隐藏的状态栏和导航栏
     */
    public static void showBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // Clears the fullscreen window flag and resets the decor view's system UI visibility to
        // the visible state, which drops any hide or immersive flags set earlier.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private static boolean hasPermission(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 已连接 WiFi 时返回连接信息，否则返回 null
     */
    private static WifiInfo getConnectedWifiInfo(Context context) {
        // Only a connected WiFi network returns info, so on mobile data or offline the BSSID and
        // SSID helpers both return "".
        if (context == null || getNetType(context) != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    private static String getBssid(WifiInfo wifiInfo) {
        // A null BSSID and the placeholder address are both reported as "".
        if (wifiInfo == null || wifiInfo.getBSSID() == null || FAKE_MAC.equals(wifiInfo.getBSSID())) {
            return "";
        }
        return wifiInfo.getBSSID();
    }

    private static String getSsid(WifiInfo wifiInfo) {
        // The system's unknown-SSID value is reported as "", the same as a missing one.
        if (wifiInfo == null || wifiInfo.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            return "";
        }
        String ssid = wifiInfo.getSSID();
        // 系统给出的名称带英文双引号
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
