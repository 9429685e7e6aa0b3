/*
 * Declares one request that fetches red packet details from a service URL and answers with a map.
 */
package com.example.is.model;

import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IRedPacketDetailModel extends IBaseModel {
    void getRedPacketDetail(String getRedPacketDetailService, Map<String, Object> params, IBaseCallBackWithMapResult callBackWithMapResultAndToastMsg);

}
