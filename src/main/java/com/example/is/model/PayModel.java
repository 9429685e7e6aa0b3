/*
 * Creates a payment order by posting the caller's order fields. It reads the reply as a flat JSON
 * map of strings and returns only its "result" value under the key payresult. Unlike
 * PayJifenModel.createOrder, it does not parse any nested attach data. The result is the same
 * whatever payfor is.
 */
package com.example.is.model;

import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * PayModel类的作用：支付下单网络请求处理
 *
 */

public class PayModel implements IPayModel {


    @Override
    public void createOrder(String formHttpUrl, final Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithMapResult callback) {
        // Ten order fields are copied as text; any missing key is sent as the string "null".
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
                Map<String,String> jsonMap = gson.fromJson(jsonString,new TypeToken<Map<String,String>>(){}.getType());
                // An empty body makes Gson return null, and that is reported as a failure before
                // any map lookups.
                if(jsonMap == null){
                    callback.onFail();
                }else {
                    /**
                     * payresult
                     *
                     */
                    Map<String,Object> resultMap = new HashMap<>();
                    resultMap.put("payresult",jsonMap.get("result"));
                    String payfor = String.valueOf(requestMap.get("payfor"));
                    // Both cases are empty, so the result map holds only payresult for every
                    // payfor value.
                    switch (payfor){
                        case "VIP":

                            break;
                        case "GIFT":

                            break;
                    }
                    callback.onSuccess(resultMap);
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
}
