/*
 * Extends IBaseView with calls for group data, passed either as a map or as a list of
 * GetKaoqinAllGroupsJsonBean. It also has calls for the phone id flow: one with an
 * UpdatePhoneIdJsonBean result and three failure calls, each with a message.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.GetKaoqinAllGroupsJsonBean;
import com.example.is.bean.jsonbean.UpdatePhoneIdJsonBean;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;
import java.util.Map;

public interface IGetKaoqinGroupsView  extends IBaseView {

    void getKaoqinGroupData();

    void getDataSucc(Map< String, Object> allData);
    void getAllGroupSucc(ArrayList<GetKaoqinAllGroupsJsonBean> datas);

    void showUpdatePhoneId(UpdatePhoneIdJsonBean result);
    void updatePhoneIdFailed(String msg);
    void requestPhoneIdFailed(String msg);
    void checkPhoneIdFailed(String msg);
}
