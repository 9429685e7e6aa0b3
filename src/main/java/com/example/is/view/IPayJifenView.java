/*
 * Extends IBaseView with an order-created call that carries the order map and a jifen-added call.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

import java.util.Map;

public interface IPayJifenView extends IBaseView {
    void createOrderSucc(Map< String, Object> orderData );
    void addJifenSucc();
}
