/*
 * Declares the five calls that GetKaoqinGroupsModel implements, mixing the base callbacks with
 * CheckPhoneIdCallBack.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.GetKaoqinAllGroupsJsonBean;
import com.example.is.bean.jsonbean.UpdatePhoneIdJsonBean;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IGetKaoqinGroupsModel extends IBaseModel {
    void requestGetKaoqinGroups(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithMapResultAndToastMsg callBack);
    void requestGetAllKaoqinGroups(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithListResultAndToastMsg<GetKaoqinAllGroupsJsonBean> callBack);
    void checkPhoneId(String url, Map<String, Object> map, CheckPhoneIdCallBack callBack);
    void updatePhoneId(String url, Map<String, Object> map, IBaseModel.IBaseCallBackToastMsg callBack);
    void requestPhoneId(String url,Map<String, Object> map, IBaseModel.IBaseCallBackToastMsg callBack);

    /**
     * Success hands over the whole UpdatePhoneIdJsonBean for the caller to read, and failure
     * carries no tip or code, unlike the toast-message callbacks used by the other four calls.
     */
    interface CheckPhoneIdCallBack {
        void onSuccess(UpdatePhoneIdJsonBean bean);

        void onFail();
    }
}
