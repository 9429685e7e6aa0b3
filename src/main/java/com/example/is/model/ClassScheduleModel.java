/*
 * Fetches class schedule data by form POST and passes the Gson-parsed ClassScheduleJsonBean to the
 * caller, or reports a failure with no detail.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.ClassScheduleJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.HashMap;
import java.util.Map;

public class ClassScheduleModel implements IClassScheduleModel {
    @Override
    public void getClassSchedule(String url, Map<String, String> requestParam, final ICallBackWithClassScheduleListResult callBack) {
        Map<String,Object> params=new HashMap<>();
        params.put("imei","110");
        ISHttpUtils.post(url, null, params, new CommonHttpCallback<String>() {

            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(String response) {
                ClassScheduleJsonBean jsonBean = null;
                // Parsing sits in a try block, so malformed JSON, which makes Gson throw, becomes
                // onFail instead of escaping the callback. A null result, which Gson gives for
                // empty input, also fails.
                try {
                    jsonBean = new Gson().fromJson(response, ClassScheduleJsonBean.class);
                    if (jsonBean != null) {
                        callBack.onSuccess(jsonBean);
                    } else {
                        callBack.onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFail();
                }
            }

            // Both transport failure overloads discard their details.
            @Override
            public void onFail(String error, String errorinfo) {
                callBack.onFail();
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail();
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
