package com.example.is.utils.tool.phoneOperation;

import android.app.Activity;
import android.content.Context;

interface IPhoneOperationUtil {

    /**
     * 系统可定制接口
     * 控制手机外壳显示隐藏
     * @param isVisible true 可见 false 隐藏
     * @return isSuccess
     */
    boolean controlPhoneBlock(Context context, boolean isVisible);
    /**
     * 系统可定制接口
     * 关机
     * @param shutDown 是否关机
     * @return isSuccess
     */
    boolean shutDown(Activity context, boolean shutDown);

    /**
     * 系统可定制接口
     * 跳转到Wi-Fi设置
     * @return isSuccess
     */
    boolean gotoWifiSetting(Context context, boolean isShowWifiSetting);


    /**
     * 是否锁定相机
     * @param disable false:可以打开  true:不可打开
     */
    boolean disableCamera(Context context, boolean disable);


    /**
     * 设置屏幕截屏禁止
     * @param set false:允许截屏  true:不允许
     */
    boolean setScreenCaptureDisabled(Context context, boolean set);

    /**
     * 是否开启护眼模式
     */
    boolean turnOnEyeComfort(Context context, boolean turnOnEyeComfort);
}
