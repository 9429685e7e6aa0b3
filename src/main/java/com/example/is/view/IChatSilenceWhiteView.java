/*
 * Extends IBaseView with a call for a list of GroupSilenceWhiteUserJsonBean users and a call for a
 * finished update, which reports a type string.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.GroupSilenceWhiteUserJsonBean;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;

public interface IChatSilenceWhiteView extends IBaseView {

    void getUserListSuccess(ArrayList<GroupSilenceWhiteUserJsonBean> groups);

    void updateUserListSuccess(String type);
}
