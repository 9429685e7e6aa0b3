/*
 * Extends IBaseView with login calls: a config map, success, failure by message or by int code,
 * and a LoginGetFlagJsonBean flag. It also declares getSPInfoAndLogin, which takes no arguments.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.LoginGetFlagJsonBean;
import com.obvalia.base.base.IBaseView;

import java.util.Map;

public interface ILoadView  extends IBaseView {

    void getLoginConfig(Map< String, Object> loginFlag);
    void loginSuccess();
    void loginFail(String msg);
    void loginFail(int code);
    void getLoginFlag(LoginGetFlagJsonBean json);
    void getSPInfoAndLogin();
}
