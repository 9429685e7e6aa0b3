/*
 * Implements the Kaoqin history requests. One posts identity fields to fetch a UUID, and the other
 * posts user and group fields to fetch a history record. Each copies only the fields it needs out
 * of the caller's map, sends them through ISHttpUtils and turns the outcome into calls on the
 * caller's callback. Gson parses the response only on the success path.
 */
package com.example.is.model;

import com.example.is.R;
import com.example.is.bean.jsonbean.KaoqinHistoryBean;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.bean.jsonbean.ISBaseJsonBean;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.HashMap;
import java.util.Map;

public class KaoqinHistoryModel implements IKaoqinHistoryModel {

    @Override
    public void requestGetKaoqinUUID(String url, Map<String, Object> params, IGetUUIDCallBack callBack) {

        Map<String, Object> xutilsParams = new HashMap<String, Object>();

        // String.valueOf turns a missing key into the text "null" instead of throwing, so the
        // request always carries all four fields.
        String sl_id = String.valueOf(params.get("sl_id"));
        String userId = String.valueOf(params.get("userid"));
        String phoneNum = String.valueOf(params.get("phoneNum"));
        String phoneType = String.valueOf(params.get("phoneType"));

        xutilsParams.put("sl_id",sl_id);
        xutilsParams.put("userid", userId);
        xutilsParams.put("phoneNum", phoneNum);
        xutilsParams.put("phoneType", phoneType);

        ISHttpUtils.post(url, null, xutilsParams, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(String t) {

                // Status 200 counts as success and passes data on as a string. Any other status
                // forwards msg together with data. If Gson returns null, as it does for empty
                // input, the network_error resource is reported instead.
                ISBaseJsonBean json = new Gson().fromJson(t, ISBaseJsonBean.class);
                if (json != null) {
                    if (json.getStatus() == 200) {
                        callBack.onSuccess(String.valueOf(json.getData()));
                    }else {
                        callBack.onFail(json.getMsg(),String.valueOf(json.getData()));
                    }
                }else{
                    callBack.onFail(R.string.network_error, "");
                }

            }

            // Transport failures pass on the message but drop the raw result, sending an empty
            // string as the second argument.
            @Override
            public void onFail(String msg, String result) {
                callBack.onFail(msg, "");
            }

            @Override
            public void onFail(int msg, String result) {
                callBack.onFail(msg,"");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }
        });
    }



    @Override
    public void requestGetKaoqinHistory(String url, Map<String, Object> params, ICallBackWithBeanResultAndToastMsg callBackWithBeanResultAndToastMsg) {
        // Uses the same conversion as the UUID request, so each of the three values is stringified
        // and absent keys arrive as "null".
        Map<String, Object> oksParams = new HashMap<String, Object>();
        oksParams.put("userid", String.valueOf(params.get("userid")));
        oksParams.put("sl_id", String.valueOf(params.get("sl_id")));
        oksParams.put("ap_group", String.valueOf(params.get("ap_group")));
        ISHttpUtils.HttpStatusPostRequest( url, oksParams, new ISHttpCallback() {
            @Override
            public void onFailure(String s) {
                callBackWithBeanResultAndToastMsg.onFail(s);
            }

            @Override
            public void onFailure(int i) {
                callBackWithBeanResultAndToastMsg.onFail(i);
            }

            @Override
            public void onSuccess(String t) {
                // No status field is examined here; whatever Gson parses, including null, reaches
                // onSuccess.
                KaoqinHistoryBean json = new Gson().fromJson(t, KaoqinHistoryBean.class);
                callBackWithBeanResultAndToastMsg.onSuccess(json);
            }
        });
    }
}
