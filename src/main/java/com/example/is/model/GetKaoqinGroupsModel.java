/*
 * Wraps five network calls. The two group queries go through HttpStatusPostRequest and forward
 * only userid and sl_id. checkPhoneId, updatePhoneId and requestPhoneId post the caller's map
 * through post. Each success handler parses the reply with Gson and reports to a callback shape
 * chosen per method. String-tip failures and status-code failures are passed on separately where
 * the callback has both overloads, while checkPhoneId collapses both into onFail(). The held
 * Activity is read only in requestPhoneId, for a fallback device name.
 */
package com.example.is.model;

import android.app.Activity;
import android.os.Build;

import com.example.is.R;
import com.example.is.bean.jsonbean.GetKaoqinAllGroupsJsonBean;
import com.example.is.bean.jsonbean.GetKaoqinGroupsJsonBean;
import com.example.is.bean.jsonbean.IntFlagJsonBean;
import com.example.is.bean.jsonbean.UpdatePhoneIdJsonBean;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetKaoqinGroupsModel implements IGetKaoqinGroupsModel {

    private Activity mActivity;

    public GetKaoqinGroupsModel(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public void requestGetKaoqinGroups(String url, Map<String, Object> map, final IBaseModel.IBaseCallBackWithMapResultAndToastMsg callBack) {
        // Only userid and sl_id are copied, each through String.valueOf, so other keys in the
        // caller's map are dropped and a missing key is sent as the text "null".
        Map<String, Object> map1 = new HashMap<>();
        map1.put("userid", String.valueOf(map.get("userid")));
        map1.put("sl_id", String.valueOf(map.get("sl_id")));
        ISHttpUtils.HttpStatusPostRequest(url, map1, new ISHttpCallback() {
            @Override
            public void onSuccess(String ret) {
                GetKaoqinGroupsJsonBean groupsJsonBean = new Gson().fromJson(ret, GetKaoqinGroupsJsonBean.class);
                // The reply is reshaped into a two-key map, isadmin and group_list, so the
                // map-result callback receives both the flag and the list in one call; no status
                // field is checked here.
                Map<String, Object> map2 = new HashMap<>();
                map2.put("isadmin", groupsJsonBean.getIsadmin());
                map2.put("group_list", groupsJsonBean.getList());
                callBack.onSuccess(map2);
            }

            @Override
            public void onFailure(String tip) {
                callBack.onFail(tip);
            }

            @Override
            public void onFailure(int statusCode) {
                callBack.onFail(statusCode);
            }
        });
    }

    @Override
    public void requestGetAllKaoqinGroups(String url, Map<String, Object> map, final IBaseModel.IBaseCallBackWithListResultAndToastMsg<GetKaoqinAllGroupsJsonBean> callBack) {
        Map<String, Object> map1 = new HashMap<>();
        map1.put("userid", String.valueOf(map.get("userid")));
        map1.put("sl_id", String.valueOf(map.get("sl_id")));
        ISHttpUtils.HttpStatusPostRequest(url, map1, new ISHttpCallback() {
            @Override
            public void onSuccess(String ret) {
                // A TypeToken is needed because the reply is a bare JSON array and, under erasure,
                // Gson cannot recover the ArrayList element type from a Class object.
                Type type = new TypeToken<ArrayList<GetKaoqinAllGroupsJsonBean>>() {
                }.getType();
                ArrayList<GetKaoqinAllGroupsJsonBean> groupsJsonBeans = new Gson().fromJson(ret, type);
                callBack.onSuccess(groupsJsonBeans);
            }

            @Override
            public void onFailure(String tip) {
                callBack.onFail(tip);
            }

            @Override
            public void onFailure(int statusCode) {
                callBack.onFail(statusCode);
            }
        });
    }

    @Override
    public void checkPhoneId(String url, Map<String, Object> map, final CheckPhoneIdCallBack callBack) {
        ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String ret) {
                UpdatePhoneIdJsonBean jsonBean = new Gson().fromJson(ret, UpdatePhoneIdJsonBean.class);
                // The parsed bean goes to the caller without any flag check, so judging the
                // reply's content is left to the callback.
                callBack.onSuccess(jsonBean);
            }

            @Override
            public void onFail(String tip, String rawMsg) {
                callBack.onFail();
            }

            @Override
            public void onFail(int statusCode, String msg) {
                callBack.onFail();
            }

            @Override
            public void onProgress(double current) {

            }
        });
    }

    @Override
    public void updatePhoneId(String url, Map<String, Object> map, final IBaseModel.IBaseCallBackToastMsg callBack) {
        ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String ret) {
                UpdatePhoneIdJsonBean jsonBean = new Gson().fromJson(ret, UpdatePhoneIdJsonBean.class);
                // onSuccess carries no data, so the caller learns only that the request completed
                // at the transport level.
                callBack.onSuccess();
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
    public void requestPhoneId(String url, Map<String, Object> map, final IBaseModel.IBaseCallBackToastMsg callBack) {
        // Device name: model, prefixed by the manufacturer unless the model already contains it
        String model = Build.MODEL;
        // With no model string, the localized fallback is read from the Activity and no
        // manufacturer prefix is added.
        if (model == null) {
            model = mActivity.getString(R.string.unknown_device);
        } else {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer != null) {
                // contains is case-sensitive. With manufacturer "Acme" and model "X1" the result
                // is "Acme X1", and a model of "Acme X1" stays as it is. A model of "acme X1"
                // becomes "Acme acme X1".
                if (!model.contains(manufacturer)) {
                    model = manufacturer + " " + model;
                }
            }
        }
        // This writes into the caller's map, so that same map object still holds phoneType after
        // the call returns.
        map.put("phoneType", model);
        ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String ret) {
                IntFlagJsonBean bean = new Gson().fromJson(ret, IntFlagJsonBean.class);
                // Here success is the string flag "1", unlike the "200" checked for file
                // favourites; any other flag passes the server's msg on as the toast text.
                if ("1".equals(bean.getFlag())) {
                    callBack.onSuccess();
                } else {
                    callBack.onFail(bean.getMsg());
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
