/*
 * Extends IBaseView with the calls a login screen needs: login success and failure, config and
 * flag data, showing and hiding school or user pickers, SMS code results, and showing or hiding
 * phone input. Each kind of failure comes in two forms, a message or an int code.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.LoginGetFlagJsonBean;
import com.example.is.bean.jsonbean.UserSelectInfoJsonBean;
import com.obvalia.base.base.IBaseView;
import com.obvalia.base.bean.dbbean.DBDistrict;
import com.obvalia.base.bean.dbbean.DBSchool;

import java.util.List;
import java.util.Map;

public interface IInputUserAndPwdView extends IBaseView {

    void loginSuccess();

    void loginFail(String msg);

    void loginFail(int code);

    void getLoginConfig(Map<String, Object> loginFlag);

    void getLoginFlag(LoginGetFlagJsonBean json);

    void showSchoolSelectView(List<DBSchool> datas);

    void showUserSelectView(List<UserSelectInfoJsonBean> datas);

    /**
     * This overload takes districts plus the ids already selected, unlike the plain DBSchool list
     * form above.
     */
    void showSchoolSelectView(List<DBDistrict> dbSchoolGroup,List<String> selectIds);

    void hideSchoolSelectView();
    void hideUserSelectView();

    void getSmsCodeSuccess(String msg);

    void getSmsCodeFail(String msg);
    void getSmsCodeFail(int code);

    void showInputPhone();
    void hideInputPhone();
}
