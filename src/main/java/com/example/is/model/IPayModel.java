/*
 * Declares a single order-creation request whose result arrives as a map through a callback.
 */
package com.example.is.model;

import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IPayModel extends IBaseModel {

    void createOrder(String service_url, Map<String, Object> map, IBaseCallBackWithMapResult createOrderCallBack);

}
