package com.example.is.model;

import com.example.is.bean.login.InputLoginInfoBean;
import com.obvalia.base.base.IBaseModel;

public interface ISMSModel extends IBaseModel {

    /**
     * 获取短信
     *
     * @param serviceURL 服务器地址
     * @param userInfo 登录表单
     * @param loginBackCallBack 回调函数
     */
    void getSMS(String serviceURL, InputLoginInfoBean userInfo, GetSmsCallBack loginBackCallBack);

    /**
     * 获取短信回调
     */
    interface GetSmsCallBack {
        void onSuccess(String smsCode, String smsId);
        void onFail(String toastMessage);
        void onFail(int toastMessage);
    }
}
