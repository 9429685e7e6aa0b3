/*
 * Extends IBaseView with one call that receives group users as
 * ChatGroupDetailsJsonBean.GroupUserJsonBean items.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.ChatGroupDetailsJsonBean;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;

public interface IChatAtUserView extends IBaseView {
    void getUserListSuccess(ArrayList<ChatGroupDetailsJsonBean.GroupUserJsonBean> groups);
}
