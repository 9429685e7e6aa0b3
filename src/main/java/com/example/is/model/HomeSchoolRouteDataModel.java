/*
 * Handles three posts for groups, fence data and fence deletion. Each sends the caller's map as
 * given through post and parses the reply with Gson. requestGroups expects a bare JSON array.
 * requestFenceData expects a wrapper whose success flag decides between passing on the data list
 * and passing on the server message. deleteFenceItem expects a success wrapper and returns its
 * message text. Transport failures are forwarded as the tip string or the status code, matching
 * the two onFail overloads of the toast-message callbacks.
 */
package com.example.is.model;

import com.example.is.R;
import com.example.is.bean.jsonbean.HomeSchoolRouteDataItem;
import com.example.is.bean.jsonbean.HomeSchoolRouteDatasJsonBean;
import com.example.is.bean.jsonbean.HomeSchoolRouteGroupsBean;
import com.example.is.bean.jsonbean.SuccessJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.ArrayList;
import java.util.Map;

public class HomeSchoolRouteDataModel implements IHomeSchoolRouteDataModel {
    @Override
    public void requestGroups(String url, Map<String, Object> map, final IBaseModel.IBaseCallBackWithListResultAndToastMsg<HomeSchoolRouteGroupsBean> callBack) {
        ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String ret) {
                // No success flag is read here: whatever the array decodes to, including an empty
                // list, is passed straight to onSuccess.
                ArrayList<HomeSchoolRouteGroupsBean> schoolRouteGroupsBeans = new Gson().fromJson(ret, new TypeToken<ArrayList<HomeSchoolRouteGroupsBean>>() {
                }.getType());
                callBack.onSuccess(schoolRouteGroupsBeans);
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
    public void requestFenceData(String url, Map<String, Object> map, final IBaseModel.IBaseCallBackWithListResultAndToastMsg<HomeSchoolRouteDataItem> callBack) {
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
                // On success the whole data list goes to the caller, possibly empty; on failure
                // the server's message is used as the toast text.
                if (datasJsonBean.isSuccess()) {
                    callBack.onSuccess(datasJsonBean.getData());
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
    public void deleteFenceItem(String url, Map<String, Object> map, final IBaseModel.IBaseCallBackWithStringResultAndToastMsg callBack) {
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
                // Gson returns null for an empty body, so this guard turns an empty reply into the
                // network-error string resource rather than a null dereference.
                if (bean == null) {
                    callBack.onFail(R.string.network_error);
                    return;
                }
                // A false success flag reports the same network-error resource id as a null reply;
                // the server's message is passed on only when the flag is true.
                if (bean.isSuccess()) {
                    callBack.onSuccess(bean.getMessage());
                } else {
                    callBack.onFail(R.string.network_error);
                }
            }

            @Override
            public void onFail(String tip, String rawMsg) {
                // The tip arrives as a string while the status-code path passes an int, so the
                // callback takes its toast text from whichever overload fires.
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
