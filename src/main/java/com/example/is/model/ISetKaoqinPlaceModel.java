/*
 * Declares two Kaoqin place requests. One saves a place and reports only a toast message, and the
 * other loads places as a KaoqinPlaceBean list.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.DakaMapJsonBean;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface ISetKaoqinPlaceModel extends IBaseModel {


    void requestSetKaoqinPlace(String url, Map<String, Object> params, IBaseCallBackToastMsg callBackToastMsg);

    void getKaoqinPlaceInfo(String requestKaoqinPlaceInfo_url, Map<String, Object> params, IBaseCallBackWithListResultAndToastMsg<DakaMapJsonBean.KaoqinPlaceBean> callBackToastMsg);
}
