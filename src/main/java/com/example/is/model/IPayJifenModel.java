/*
 * Declares two payment requests that both take a service URL and a parameter map. createOrder
 * answers with a map, and paySuccAndAddJifen reports only status.
 */
package com.example.is.model;

import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IPayJifenModel extends IBaseModel {
    void paySuccAndAddJifen(String addJifen_Service, Map<String, Object> addJifenParamsMap, IBaseCallBack payJifenStatusCallBack);

    void createOrder(String payJifenNow_Service, Map<String, Object> payJifenMap, IBaseCallBackWithMapResult createJifenOrderCallBack);
}
