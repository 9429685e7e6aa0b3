/*
 * Fetches the abnormal-temperature threshold and uploads temperature readings through
 * ISHttpUtils.post. Both reply handlers parse the JSON into a bean and compare a status field with
 * "1" to choose between onSuccess and onFail. A reply that parses to null reports
 * not_support_data. Otherwise the server's message from the bean, or the transport's message or
 * status, is passed on as toast text.
 */
package com.example.is.model;

import com.example.is.R;
import com.example.is.bean.jsonbean.IntFlagJsonBean;
import com.example.is.bean.jsonbean.TemperatureScopeJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 体温采集模块
 */
public class TakeTemperatureModel implements ITakeTemperatureModel {

    @Override
    public void getTemperatureScope(String requestUrl, Map<String, Object> params, final IBaseModel.IBaseCallBackWithMapResultAndToastMsg callBack) {
        ISHttpUtils.post(requestUrl, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                TemperatureScopeJsonBean temperatureScopeJsonBean = new Gson().fromJson(msg, TemperatureScopeJsonBean.class);
                if (temperatureScopeJsonBean != null) {
                    // Only code "1" counts as success, and the threshold is stored under
                    // "AbnormalHighTemperature". Any other code, including an empty one, passes
                    // the bean's msg to onFail.
                    if (!IsStringUtil.isEmpty(temperatureScopeJsonBean.getCode()) && "1".equals(temperatureScopeJsonBean.getCode())) {
                        Map<String,Object> map = new HashMap<>();
                        map.put("AbnormalHighTemperature", temperatureScopeJsonBean.getResult().getThreshold());
                        callBack.onSuccess(map);
                    } else {
                        callBack.onFail(temperatureScopeJsonBean.getMsg());
                    }
                } else {
                    callBack.onFail(R.string.not_support_data);
                }
            }

            // Text failures forward strMsg and drop errorcode, while numeric failures forward the
            // status and drop errMsg.
            @Override
            public void onFail(String strMsg, String errorcode) {
                callBack.onFail(strMsg);
            }

            @Override
            public void onFail(int stauts, String errMsg) {
                callBack.onFail(stauts);
            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void updateTemperatureData(String requestUrl, Map<String, Object> params, final IBaseModel.IBaseCallBackWithStringResultAndToastMsg callBack) {
        ISHttpUtils.post(requestUrl, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                // Success requires flag "1". The bean's msg reaches the callback either way, as
                // the success string or as the failure toast.
                IntFlagJsonBean intFlagJsonBean = new Gson().fromJson(msg, IntFlagJsonBean.class);
                if (intFlagJsonBean != null) {
                    if (!IsStringUtil.isEmpty(intFlagJsonBean.getFlag()) && "1".equals(intFlagJsonBean.getFlag())) {
                        callBack.onSuccess(intFlagJsonBean.getMsg());
                    } else {
                        callBack.onFail(intFlagJsonBean.getMsg());
                    }
                } else {
                    callBack.onFail(R.string.not_support_data);
                }
            }

            // Failures are mapped the same way as in getTemperatureScope: the message text or the
            // numeric status is forwarded.
            @Override
            public void onFail(String strMsg, String errorcode) {
                callBack.onFail(strMsg);
            }

            @Override
            public void onFail(int stauts, String errMsg) {
                callBack.onFail(stauts);
            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

}
