/*
 * Sends payment requests: one records a paid purchase so that points are added, and the other
 * creates a payment order. paySuccAndAddJifen posts the purchase details and reduces the reply to
 * plain success or failure. createOrder posts the order fields, then reads the reply as a flat map
 * of strings. It also parses that map's "attach" value as a second JSON map. The result map is
 * shaped by the payfor value the caller sent. No state is kept between calls.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.FlagJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * PayJifenModel类的作用：支付与积分网络请求处理
 *
 */

public class PayJifenModel implements IPayJifenModel {



    @Override
    public void paySuccAndAddJifen(String formHttpUrl, Map<String, Object> requestMap, final IBaseModel.IBaseCallBack callback) {
        // Five purchase fields are copied as text, so any missing key is sent as "null".
        Map<String,Object> param = new HashMap<>();
        param.put("u_uuid",String.valueOf(requestMap.get("u_uuid")));
        param.put("ir_price",String.valueOf(requestMap.get("ir_price")));
        param.put("ir_num",String.valueOf(requestMap.get("ir_num")));
        param.put("ir_type",String.valueOf(requestMap.get("ir_type")));
        param.put("appname",String.valueOf(requestMap.get("appname")));
        ISHttpUtils.post(formHttpUrl, null, param, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String jsonString) {
                FlagJsonBean jsonBean = new Gson().fromJson(jsonString,FlagJsonBean.class);
                // Only the boolean flag decides the outcome, and no reply data reaches the caller.
                if(jsonBean.isFlag()){
                    callback.onSuccess();
                }else {
                    callback.onFail();
                }
            }

            @Override
            public void onFail(String errorInfo, String msg) {
                // Both transport failure overloads drop the error details and call the
                // argument-less onFail.
                callback.onFail();
            }

            @Override
            public void onFail(int resultState, String msg) {
                callback.onFail();
            }
        });
    }

    @Override
    public void createOrder(String formHttpUrl, final Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithMapResult callback) {
        // Ten order fields are sent, each turned into text with String.valueOf.
        Map<String,Object> param = new HashMap<>();
        param.put("payname",String.valueOf(requestMap.get("payname")));
        param.put("appname",String.valueOf(requestMap.get("appname")));
        param.put("sl_id",String.valueOf(requestMap.get("sl_id")));
        param.put("schoolname",String.valueOf(requestMap.get("schoolname")));
        param.put("userid",String.valueOf(requestMap.get("userid")));
        param.put("money",String.valueOf(requestMap.get("money")));
        param.put("version",String.valueOf(requestMap.get("version")));
        param.put("paytype",String.valueOf(requestMap.get("paytype")));
        param.put("payfor",String.valueOf(requestMap.get("payfor")));
        param.put("attach",String.valueOf(requestMap.get("attach")));
        ISHttpUtils.post(formHttpUrl, null, param, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String jsonString) {
                Gson gson = new Gson();
                // The whole reply must be a JSON object with string values; its "attach" entry is
                // itself a JSON string that is parsed again on the next line.
                Map<String,String> jsonMap = gson.fromJson(jsonString,new TypeToken<Map<String,String>>(){}.getType());
                Map<String,String> attachMap = gson.fromJson(jsonMap.get("attach"),new TypeToken<Map<String,String>>(){}.getType());
                /**
                 * payresult
                 * VIP:rp_id
                 */
                Map<String,Object> resultMap = new HashMap<>();
                // The server's "result" value goes to the caller under the key payresult.
                resultMap.put("payresult",jsonMap.get("result"));
                // The branch comes from the request, not the reply; a missing payfor becomes
                // "null" and matches no case.
                String payfor = String.valueOf(requestMap.get("payfor"));
                switch (payfor){
                    case "VIP":
                        // For a VIP order, the tradeno from the nested attach map is returned as
                        // rp_id, for example {"tradeno":"T1"} gives rp_id "T1".
                        resultMap.put("rp_id",attachMap.get("tradeno"));

                        break;
                    // A GIFT order adds nothing beyond payresult.
                    case "GIFT":

                        break;
                }
                callback.onSuccess(resultMap);


            }

            @Override
            public void onFail(String errorInfo, String msg) {
                // Both failure overloads drop the error details.
                callback.onFail();
            }

            @Override
            public void onFail(int resultState, String msg) {
                callback.onFail();
            }
        });
    }
}
