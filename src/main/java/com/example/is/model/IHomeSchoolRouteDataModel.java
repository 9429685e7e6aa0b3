/*
 * Declares the group list, fence data list and fence delete calls. All three take a URL and a map
 * and report failures as either a tip string or a status code through the toast-message callbacks.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.HomeSchoolRouteDataItem;
import com.example.is.bean.jsonbean.HomeSchoolRouteGroupsBean;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IHomeSchoolRouteDataModel extends IBaseModel{

    void requestGroups(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithListResultAndToastMsg<HomeSchoolRouteGroupsBean> callBack);

    void requestFenceData(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithListResultAndToastMsg<HomeSchoolRouteDataItem> callBack);

    void deleteFenceItem(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithStringResultAndToastMsg callBack);
}
