/*
 * Wraps two password requests, each sent as a form POST through ISHttpUtils: getPwdRule fetches
 * the password rule for a user, and changePsd submits the old and new password. Both parse the
 * response text with Gson and turn it into one success or failure call on the caller's callback.
 * The stored Context is used only to turn a numeric failure status into message text.
 */
package com.example.is.model;

import android.content.Context;

import com.example.is.bean.jsonbean.FlagJsonBean;
import com.example.is.bean.jsonbean.IntFlagJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.HashMap;
import java.util.Map;

public class ChangePsdModel implements IChangePsdModel {
    private Context context;
    public ChangePsdModel(Context context) {
        this.context = context;
    }

    @Override
    public void getPwdRule(String getPwdRuleApiUrl,String slid,String userId, final IGetPwdRuleCallback callback) {
        // Keys are sent exactly as spelled here, and null arguments are put into the HashMap as
        // they are.
        Map<String,Object> params=new HashMap<>();
        params.put("sl_id",slid);
        params.put("userID",userId);

        ISHttpUtils.post(getPwdRuleApiUrl, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(String response) {
                // A true flag hands the whole bean to the caller; otherwise only its msg text
                // reaches onFail.
                FlagJsonBean flagJsonBean = new Gson().fromJson(response, FlagJsonBean.class);
                if(flagJsonBean.isFlag()){
                    callback.onSuccess(flagJsonBean);
                }else{
                    callback.onFail(flagJsonBean.getMsg());
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                // Only the first argument reaches the caller, and errorinfo is dropped.
                callback.onFail(error);
            }

            @Override
            public void onFail(int status, String msg) {
                // status is resolved as a string resource id, so the caller receives that
                // resource's text rather than the number.
                callback.onFail(context.getString(status));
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
    public void changePsd(String changePsdApiUrl, String slid, String userId, String oldPsd, String newPsd, final IChangePsdCallback callback) {
        Map<String,Object> params=new HashMap<>();
        params.put("sl_id",slid);
        params.put("userID",userId);
        params.put("oldpwd",oldPsd);
        params.put("newpwd",newPsd);

        ISHttpUtils.post(changePsdApiUrl, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(String response) {
                // Unlike getPwdRule, success here means the flag equals the text "1". Any other
                // flag, including null, counts as failure, and msg is passed on in both cases.
                IntFlagJsonBean intFlagJsonBean = new Gson().fromJson(response, IntFlagJsonBean.class);
                if ("1".equals(intFlagJsonBean.getFlag())) {
                    callback.onSuccess(intFlagJsonBean.getMsg());
                } else {
                    callback.onFail(intFlagJsonBean.getMsg());
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                callback.onFail(error);
            }

            @Override
            public void onFail(int status, String msg) {
                callback.onFail(context.getString(status));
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
