/*
 * Sends check-in (attendance) network requests and turns each server reply into a callback result.
 * getKaoqinPlaceInfo posts the user's school and group ids and returns the check-in location
 * settings as a map. requestDaka uploads the check-in form fields and reports success only when
 * the server confirms the check-in. requestUpdateKaoqinUUID posts the device details with a uuid
 * and returns the server's data as text. The methods share no state beyond one constant, and each
 * finishes through exactly one callback call per server reply.
 */
package com.example.is.model;

import com.example.is.R;
import com.example.is.bean.jsonbean.DakaMapJsonBean;
import com.example.is.bean.jsonbean.DakaResultJsonBean;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.base.bean.jsonbean.ISBaseJsonBean;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.KeyValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MapDakaModel类的作用：定位考勤需要网络请求处理
 *
 */

public class MapDakaModel implements IMapDakaModel {

    /**
     * Flag value that marks a confirmed check-in in the reply data; requestDaka treats any other
     * flag as a failure.
     */
    private final String DAKA_FLAG_SUCC = "1";

    @Override
    public void getKaoqinPlaceInfo(String url, Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithMapResultAndToastMsg callBack) {
        // Each value is copied with String.valueOf, so a missing key is sent as the text "null"
        // rather than being left out.
        Map<String,Object> param = new HashMap<>();
        param.put("sl_id",String.valueOf(requestMap.get("sl_id")));
        param.put("userid",String.valueOf(requestMap.get("userid")));
        param.put("ap_group",String.valueOf(requestMap.get("ap_group")));
        // Both failure overloads pass the error code or message straight to the caller's callback.
        ISHttpUtils.HttpStatusPostRequest(url, param, new ISHttpCallback() {
            @Override
            public void onFailure(int errorCode) {
                callBack.onFail(errorCode);
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFail(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                // Five reply fields are copied into the map under fixed keys, which the caller
                // must read by the same names.
                DakaMapJsonBean dakaMapJsonBean = new Gson().fromJson(result,DakaMapJsonBean.class);
                Map<String,Object> map = new HashMap<>();
                map.put("kaoqinsetid",dakaMapJsonBean.getKaoqinsetid());
                map.put("dakaflag",dakaMapJsonBean.getDakaflag());
                map.put("lplist",dakaMapJsonBean.getLplist());
                map.put("kaoqinset",dakaMapJsonBean.getKaoqinset());
                map.put("photosFlag",dakaMapJsonBean.getPhotosFlag());
                callBack.onSuccess(map);
            }
        });
    }

    @Override
    public void requestDaka(String formHttpUrl, List<KeyValue> pairs, final IBaseModel.IBaseCallBackWithStringResultAndToastMsg callBack) {
        // The pairs are sent as upload form fields; the second argument is passed as null.
        ISHttpUtils.upload(formHttpUrl, null, pairs, new CommonHttpCallback<String>() {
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
                try{
                    DakaResultJsonBean jsonBean = new Gson().fromJson(jsonString,DakaResultJsonBean.class);
                    // All three checks must hold: for example, a status of 200 with a flag of "0"
                    // still goes to onFail with the server's msg.
                    if(jsonBean.getStatus() == 200
                            && jsonBean.getData() != null
                            && DAKA_FLAG_SUCC.equals(jsonBean.getData().getFlag())){
                        callBack.onSuccess(jsonBean.getData().getContinueflag());
                    }else {
                        callBack.onFail(jsonBean.getMsg());
                    }
                }catch (Exception e){
                    // Any exception while parsing or reading the reply is reported as a string
                    // resource id instead of the server text.
                    callBack.onFail(R.string.kaoqin_daka_failed);
                }

            }

            @Override
            public void onFail(String errorInfo, String msg) {
                // Only errorInfo is forwarded and msg is dropped; the overload below forwards only
                // the numeric state.
                callBack.onFail(errorInfo);
            }

            @Override
            public void onFail(int resultState, String msg) {
                callBack.onFail(resultState);
            }
        });
    }

    @Override
    public void requestUpdateKaoqinUUID(String locationHttpUrl, Map<String, Object> params, final IKaoqinHistoryModel.IGetUUIDCallBack callBack) {
        // Five device and user fields are sent, each turned into text with String.valueOf.
        Map<String,Object> param = new HashMap<>();
        param.put("sl_id",String.valueOf(params.get("sl_id")));
        param.put("userid",String.valueOf(params.get("userid")));
        param.put("phoneNum",String.valueOf(params.get("phoneNum")));
        param.put("phoneType",String.valueOf(params.get("phoneType")));
        param.put("uuid",String.valueOf(params.get("uuid")));
        ISHttpUtils.post(locationHttpUrl, null, param, new CommonHttpCallback<String>() {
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
                ISBaseJsonBean bean = new Gson().fromJson(jsonString,ISBaseJsonBean.class);
                // Gson gives null for an empty body, which is reported as a network error with an
                // empty second argument.
                if(bean == null){
                    callBack.onFail(R.string.network_error,"");
                }else {
                    // On status 200 the data is turned into text; on any other status the caller
                    // gets the msg plus that same data text.
                    if(bean.getStatus() == 200){
                        callBack.onSuccess(String.valueOf(bean.getData()));
                    }else {
                        callBack.onFail(bean.getMsg(),String.valueOf(bean.getData()));
                    }
                }
            }

            @Override
            public void onFail(String errorInfo, String msg) {
                // Transport failures carry no data, so an empty string fills the second argument.
                callBack.onFail(errorInfo,"");
            }

            @Override
            public void onFail(int resultState, String msg) {
                callBack.onFail(resultState,"");
            }
        });
    }
}
