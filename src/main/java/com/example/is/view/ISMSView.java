/*
 * Extends IBaseView with calls for an SMS success message, a login config map and a login success.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

import java.util.Map;

public interface ISMSView extends IBaseView {

    void getSmsSuccess(String msg);

    void getLoginConfig(Map< String, Object> data);

    void loginSuccess();
}
