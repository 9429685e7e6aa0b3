/*
 * Posts the caller's map to a face-scan endpoint and parses the reply. A reply with at least one
 * entry in its list is returned whole. A missing reply or an empty list is reported as "no face".
 */
package com.example.is.model;

import com.example.is.R;
import com.example.is.bean.jsonbean.ScanFaceJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.Map;

/**
 * ScanFaceModel类的作用：扫脸业务逻辑处理类
 *
 */

public class ScanFaceModel implements IScanFaceModel {

    @Override
    public void requestGetScanFace(String formHttpUrl, Map<String, Object> requestMap, final ICallBackWithBeanResultAndToastMsg callback) {
        // requestMap is sent unchanged.
        ISHttpUtils.post(formHttpUrl, null, requestMap, new CommonHttpCallback<String>() {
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
                ScanFaceJsonBean jsonBean = new Gson().fromJson(jsonString,ScanFaceJsonBean.class);
                // A null bean, a null list or a list of size 0 all give the same no-face message;
                // one or more entries count as success.
                if(jsonBean == null
                        || jsonBean.getList() == null
                        || jsonBean.getList().size() <= 0){
                    callback.onFail(R.string.scan_face_no_face);
                }else {
                    callback.onSuccess(jsonBean);
                }
            }

            @Override
            public void onFail(String errorInfo, String msg) {
                // Transport failures forward the error text or state code as is, so the caller can
                // show them as a toast.
                callback.onFail(errorInfo);
            }

            @Override
            public void onFail(int resultState, String msg) {
                callback.onFail(resultState);
            }
        });
    }
}
