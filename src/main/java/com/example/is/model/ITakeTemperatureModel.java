/*
 * Declares two temperature requests. One fetches the scope as a map, and the other uploads a
 * reading and answers with a string; both also carry toast messages.
 */
package com.example.is.model;

import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface ITakeTemperatureModel extends IBaseModel {


    void getTemperatureScope(String requestTemperatureScope_url, Map<String, Object> params, IBaseCallBackWithMapResultAndToastMsg callBackWithMapResultAndToastMsg);

    void updateTemperatureData(String uploadTemperature_url, Map<String, Object> params, IBaseCallBackWithStringResultAndToastMsg callBackWithStringResultAndToastMsg);
}
