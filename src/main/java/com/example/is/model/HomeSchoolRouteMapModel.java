/*
 * Two posts that send the caller's map as given. requestFenceData reduces a fence-data reply to
 * its first item, and setFenceItem reports the message of a success wrapper. Both parse with Gson
 * and forward transport failures to the matching onFail overload, as the tip string or as the
 * status code.
 */
package com.example.is.model;

import com.example.is.R;
import com.example.is.bean.jsonbean.HomeSchoolRouteDatasJsonBean;
import com.example.is.bean.jsonbean.SuccessJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.Map;

public class HomeSchoolRouteMapModel implements IHomeSchoolRouteMapModel {
    @Override
    public void requestFenceData(String url, Map<String, Object> map, final IRequestFenceDataCallBack callBack) {
        ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String ret) {
                HomeSchoolRouteDatasJsonBean datasJsonBean = new Gson().fromJson(ret, HomeSchoolRouteDatasJsonBean.class);
                // The list must be present and non-empty, and only element 0 is delivered, so a
                // reply with three items hands back the first and drops the other two. A
                // successful reply with an empty list falls to onFail with the server's message.
                if (datasJsonBean.isSuccess() && datasJsonBean.getData() != null && datasJsonBean.getData().size() > 0) {
                    callBack.onSuccess(datasJsonBean.getData().get(0));
                } else {
                    callBack.onFail(datasJsonBean.getMessage());
                }
            }

            @Override
            public void onFail(String tip, String rawMsg) {
                callBack.onFail(tip);
            }

            @Override
            public void onFail(int statusCode, String msg) {
                callBack.onFail(statusCode);
            }

            @Override
            public void onProgress(double current) {

            }
        });
    }

    @Override
    public void setFenceItem(String url, Map<String, Object> map, final IBaseModel.IBaseCallBackWithStringResultAndToastMsg callBack) {
        // Nothing is added to or renamed in the map here, so the caller supplies every field the
        // request carries.
        ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String ret) {
                SuccessJsonBean bean = new Gson().fromJson(ret, SuccessJsonBean.class);
                // A null parse, as from an empty body, and a false success flag both map to the
                // network-error string resource; only a true flag passes the message text on.
                if (bean == null) {
                    callBack.onFail(R.string.network_error);
                    return;
                }
                if (bean.isSuccess()) {
                    callBack.onSuccess(bean.getMessage());
                } else {
                    callBack.onFail(R.string.network_error);
                }
            }

            @Override
            public void onFail(String tip, String rawMsg) {
                callBack.onFail(tip);
            }

            @Override
            public void onFail(int statusCode, String msg) {
                callBack.onFail(statusCode);
            }

            @Override
            public void onProgress(double current) {

            }
        });
    }
}
