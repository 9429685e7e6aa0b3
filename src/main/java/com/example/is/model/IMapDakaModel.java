/*
 * Declares the requests behind the Daka map screen. requestDaka posts key-value pairs for a role,
 * and the other two methods take a service URL with a parameter map. Every result comes back
 * through a callback.
 */
package com.example.is.model;

import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.KeyValue;

import java.util.List;
import java.util.Map;

public interface IMapDakaModel extends IBaseModel {

    void requestDaka(String role, List<KeyValue> keyValueList, IBaseCallBackWithStringResultAndToastMsg callBackWithStringResultAndToastMsg);

    void getKaoqinPlaceInfo(String autoLocation_Service_url, Map<String, Object> autoLocationDoNotParamsMap, IBaseCallBackWithMapResultAndToastMsg getResultCallBack);

    void requestUpdateKaoqinUUID(String autoRequest_Service, Map<String, Object> map , IKaoqinHistoryModel.IGetUUIDCallBack callBack);
}
