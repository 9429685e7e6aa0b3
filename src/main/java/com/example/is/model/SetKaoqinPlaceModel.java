/*
 * Uploads an attendance place and fetches the saved places, both through
 * ISHttpUtils.HttpStatusPostRequest. Each request copies only the keys it needs from params into a
 * new map, converting each value with String.valueOf. In the set request a plain status code in
 * the reply picks the callback, while the fetch parses a DakaMapJsonBean and hands over its place
 * list. Transport failures pass their error code or status straight to onFail.
 */
package com.example.is.model;

import com.example.is.R;
import com.example.is.bean.jsonbean.DakaMapJsonBean;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.base.IBaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置考勤地点模块，包含上传及获取考勤地点
 */
public class SetKaoqinPlaceModel implements ISetKaoqinPlaceModel {
    /**
     * Compared against the raw reply text in requestSetKaoqinPlace.
     */
    private final String RESULT_SET_SUCC = "1"; //返回值-设置成功
    private final String RESULT_SET_OUTOF_NUM = "2"; //返回值-超过考勤地点最大数量

    @Override
    public void requestSetKaoqinPlace(String path, Map<String, Object> params, final IBaseModel.IBaseCallBackToastMsg callBack) {
        Map<String, Object> map = new HashMap<>();
        // String.valueOf turns a missing key into the text "null" instead of dropping it, so all
        // eight keys are sent on every request.
        map.put("ap_group", String.valueOf(params.get("ap_group")));
        map.put("ap_name", String.valueOf(params.get("ap_name")));
        map.put("ap_scope", String.valueOf(params.get("ap_scope")));
        map.put("ap_longitude", String.valueOf(params.get("ap_longitude")));
        map.put("ap_latitude", String.valueOf(params.get("ap_latitude")));
        map.put("ap_site", String.valueOf(params.get("ap_site")));
        map.put("userid", String.valueOf(params.get("userid")));
        map.put("sl_id", String.valueOf(params.get("sl_id")));
        ISHttpUtils.HttpStatusPostRequest(path, map, new ISHttpCallback() {
            @Override
            public void onFailure(String errorcode) {
                callBack.onFail(errorcode);
            }

            @Override
            public void onFailure(int stauts) {
                callBack.onFail(stauts);
            }

            @Override
            public void onSuccess(String msg) {
                // "1" means success and "2" means the place limit is reached. Any other reply gets
                // the generic upload-failed message.
                if (RESULT_SET_SUCC.equals(msg)) {
                    callBack.onSuccess();
                } else if (RESULT_SET_OUTOF_NUM.equals(msg)) {
                    callBack.onFail(R.string.kaoqin_place_is_yoo_more);
                } else {
                    callBack.onFail(R.string.kaoqin_upload_failed);
                }
            }
        });
    }

    @Override
    public void getKaoqinPlaceInfo(String requestUrl, Map<String, Object> params, final IBaseModel.IBaseCallBackWithListResultAndToastMsg<DakaMapJsonBean.KaoqinPlaceBean> callBack) {
        Map<String, Object> map = new HashMap<>();
        // The same conversion as above applies, so absent keys are sent as "null".
        map.put("sl_id", String.valueOf(params.get("sl_id")));
        map.put("userid", String.valueOf(params.get("userid")));
        map.put("ap_group", String.valueOf(params.get("ap_group")));
        ISHttpUtils.HttpStatusPostRequest(requestUrl, map, new ISHttpCallback() {
            @Override
            public void onFailure(String errorcode) {
                callBack.onFail(errorcode);
            }

            @Override
            public void onFailure(int stauts) {
                callBack.onFail(stauts);
            }

            @Override
            public void onSuccess(String msg) {
                DakaMapJsonBean dakaMapJsonBean = new Gson().fromJson(msg, DakaMapJsonBean.class);
                // A null bean, a null list and an empty list all report toast_no_data, so
                // onSuccess always receives at least one place.
                if (dakaMapJsonBean != null && dakaMapJsonBean.getLplist() != null && dakaMapJsonBean.getLplist().size() > 0) {
                    callBack.onSuccess(dakaMapJsonBean.getLplist());
                } else {
                    callBack.onFail(R.string.toast_no_data);
                }
            }
        });
    }

}
