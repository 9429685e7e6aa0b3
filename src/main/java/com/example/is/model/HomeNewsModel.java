/*
 * Posts to the given URL with no body parameters. On success it builds a single display string by
 * joining the parsed reply's type and wendu fields with a space. Both kinds of transport failure
 * reach the callback as a bare onFail.
 */
package com.example.is.model;

import android.content.Context;

import com.example.is.bean.jsonbean.TianqiJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

public class HomeNewsModel implements IHomeNewsModel {
    /**
     * The Context argument is accepted but not stored, so the model keeps no reference to it.
     */
    public HomeNewsModel(Context context) {
    }

    @Override
    public void getWeather(String url,final IBaseModel.IBaseCallBackWithStringResult weatherCallBack) {
        ISHttpUtils.post(url, null, null, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String jsonString) {
                TianqiJsonBean tianqiJsonBean = new Gson().fromJson(jsonString, TianqiJsonBean.class);
                String weatherName = tianqiJsonBean.getType();
                String weatherTemperature = tianqiJsonBean.getWendu();
                // If either field is empty, neither onSuccess nor onFail is invoked. A type of "X"
                // with a wendu of "20" yields "X 20", while an empty wendu produces no callback at
                // all.
                if (!IsStringUtil.isEmpty(weatherName) && !IsStringUtil.isEmpty(weatherTemperature)) {
                    String weatherString = weatherName + " " + weatherTemperature;
                    weatherCallBack.onSuccess(weatherString);
                }
            }

            @Override
            public void onFail(String tip, String rawMsg) {
                weatherCallBack.onFail();
            }

            @Override
            public void onFail(int statusCode, String msg) {
                weatherCallBack.onFail();
            }

            @Override
            public void onProgress(double current) {

            }
        });
    }
}
