/*
 * Single entry point for device operations. getInstance creates one shared instance and, on the
 * first call, picks the Huawei implementation when Build.MANUFACTURER is exactly 'HUAWEI' and the
 * default implementation otherwise. Each public method then forwards its arguments unchanged to
 * that implementation and returns its result.
 */
package com.example.is.utils.tool.phoneOperation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.obvalia.base.Utils.tool.IsStringUtil;

public class PhoneOperationUtil {
    private static volatile PhoneOperationUtil instance;

    private static IPhoneOperationUtil operation;

    /**
     * Double-checked locking on a volatile field creates the instance at most once, even when
     * several threads call at the same time.
     */
    public static PhoneOperationUtil getInstance() {
        if (instance == null) {
            synchronized (PhoneOperationUtil.class) {
                if (instance == null) {
                    instance = new PhoneOperationUtil();
                    // The comparison is case-sensitive, so a manufacturer string such as 'Huawei'
                    // selects the default implementation.
                    if (!IsStringUtil.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equals("HUAWEI")) {
                        operation = new HuaweiPhoneOperationUtil();
                    } else {
                        operation = new BaseAndroidPhoneOperationUtil();
                    }
                }
            }
        }

        return instance;
    }

    private PhoneOperationUtil() {
    }

    /**
     * 系统可定制接口
     * 控制手机外壳显示隐藏
     * @param isVisible true 可见 false 隐藏
     */
    public boolean controlPhoneBlock(Context context, boolean isVisible) {
        return operation.controlPhoneBlock(context, isVisible);
    }

    /**
     * 系统可定制接口
     * 关机
     */
    public boolean shutDown(Activity context, boolean isShowShutDown) {
        return operation.shutDown(context, isShowShutDown);
    }

    /**
     * 系统可定制接口
     * 跳转到Wi-Fi设置
     */
    public boolean gotoWifiSetting(Context context, boolean isShowWifiSetting) {
        return operation.gotoWifiSetting(context, isShowWifiSetting);
    }

    /**
     * 是否开启护眼模式
     */
    public boolean turnOnEyeComfort(Context context, boolean turnOnEyeComfort) {
        return operation.turnOnEyeComfort(context, turnOnEyeComfort);
    }

    /**
     * 是否锁定相机
     * @param disable false:可以打开  true:不可打开
     */
    public boolean disableCamera(Context context, boolean disable) {
        return operation.disableCamera(context, disable);
    }
}
