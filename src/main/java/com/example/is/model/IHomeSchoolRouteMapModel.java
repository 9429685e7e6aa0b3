/*
 * Declares a single-item fence fetch and a fence set call.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.HomeSchoolRouteDataItem;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IHomeSchoolRouteMapModel extends IBaseModel{
    void requestFenceData(String url, Map<String, Object> map, IRequestFenceDataCallBack callBack);

    void setFenceItem(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithStringResultAndToastMsg callBack);

    /**
     * Delivers one HomeSchoolRouteDataItem rather than a list; in the shown implementation,
     * onFail(String) carries server or tip text and onFail(int) a status code.
     */
    interface IRequestFenceDataCallBack {
        void onSuccess(HomeSchoolRouteDataItem bean);

        void onFail(String msg);

        void onFail(int id);
    }
}
