package com.example.is.model;

import com.example.is.bean.jsonbean.GeiFileFavoritesJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.KeyValue;

import java.util.List;

/**
 * Model for sending a file to a chosen chat group.
 */
public class ChatGroupSelectModel implements IChatGroupSelectModel{
    /**
     * Uploads the list (the file and the target groups) to addressURL. Success requires the flag
     * to equal the text "200", and the whole raw response is then passed on. Every failure path
     * calls onFail with no detail.
     */
    @Override
    public void UploadFileToSelectGroup(String addressURL ,List<KeyValue> list, final IBaseModel.IBaseCallBackWithStringResult callBackWithStringResult) {
        ISHttpUtils.upload(addressURL, null, list, new CommonHttpCallback<String>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(String response) {
                GeiFileFavoritesJsonBean jsonBean =  new Gson().fromJson(response, GeiFileFavoritesJsonBean.class);
                if ("200".equals(jsonBean.getFlag())) {
                    callBackWithStringResult.onSuccess(response);
                } else {
                    callBackWithStringResult.onFail();
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                callBackWithStringResult.onFail();
            }

            @Override
            public void onFail(int status, String msg) {
                callBackWithStringResult.onFail();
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
