/*
 * Extends IBaseView with login results: a config map, success, failure by message or by int code,
 * and a call for a finished logout.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

import java.util.Map;

public interface IAccoutView extends IBaseView {

    void getLoginConfig(Map<String, Object> loginFlag);

    void loginSuccess();

    void loginFail(String msg);

    void loginFail(int code);

    void logoutFinish();

}
