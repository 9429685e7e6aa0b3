/*
 * Extends IBaseView with an order-created call that carries order data as a map and a call for a
 * finished payment.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

import java.util.Map;

public interface IPayView extends IBaseView {
    void createOrderSucc(Map< String, Object> orderData );
    void PaySucc();
}
