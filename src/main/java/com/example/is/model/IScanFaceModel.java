/*
 * Declares one request whose answer is parsed into a ScanFaceJsonBean.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.ScanFaceJsonBean;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IScanFaceModel extends IBaseModel {


    /**
     * Failures arrive either as message text or as an int, through the two onFail overloads.
     */
    public interface ICallBackWithBeanResultAndToastMsg{
        public void onSuccess(ScanFaceJsonBean json);
        public void onFail(String toastMessage);
        public void onFail(int toastMessage);
    }

    void requestGetScanFace(String url, Map<String, Object> params, ICallBackWithBeanResultAndToastMsg callBackWithBeanResultAndToastMsg);
}
