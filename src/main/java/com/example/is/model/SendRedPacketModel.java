/*
 * Posts a red-packet send request and turns the JSON reply into a small map for the caller. The
 * reply is parsed as a string map whose "attach" value is itself a JSON string map. "result" from
 * the outer map becomes "payresult", and "tradeno" from the inner map becomes "rp_id". Every
 * failure path calls onFail with no detail.
 */
package com.example.is.model;

import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.RequestConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送红包模块
 */
public class SendRedPacketModel implements ISendRedPacketModel {

    @Override
    public void sendRedPacket(String requestUrl, Map<String, Object> params, final IBaseModel.IBaseCallBackWithMapResult callBack) {
        // A cache time of 10 * 1000 = 10000 is set here and passed as the last argument to
        // ISHttpUtils.post.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setCacheTime(10 * 1000);
        ISHttpUtils.post(requestUrl, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                Map<String, String> smsMap = gson.fromJson(response, new TypeToken<Map<String, String>>() {
                }.getType());
                // A null outer map fails before "attach" is read, and a null inner map fails
                // before any result is built.
                if (null == smsMap) {
                    callBack.onFail();
                    return;
                }
                String attachJSON = smsMap.get("attach");
                Map<String,String> attachMap = gson.fromJson(attachJSON, new TypeToken<Map<String, String>>(){}.getType());
                if (null == attachMap) {
                    callBack.onFail();
                    return;
                }
                String tradeNo = attachMap.get("tradeno");
                // These are the output keys: "payresult" holds the outer "result" value and
                // "rp_id" holds the inner "tradeno".
                Map<String, Object> map = new HashMap<>();
                map.put("payresult", smsMap.get("result"));
                map.put("rp_id", tradeNo);
                callBack.onSuccess(map);
            }

            @Override
            public void onFail(String strMsg, String errorcode) {
                callBack.onFail();
            }

            @Override
            public void onFail(int stauts, String errMsg) {
                callBack.onFail();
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
        }, requestConfig);
    }
}
