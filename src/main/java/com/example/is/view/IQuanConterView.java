/*
 * Extends IBaseView with a call that fills a head view from a user info map, a call that passes
 * QuanItem entries, and a call that ends a refresh.
 */
package com.example.is.view;

import com.example.is.bean.quan.QuanItem;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;
import java.util.HashMap;

public interface IQuanConterView extends IBaseView {


    void setHeadView(HashMap<String, Object> userInfo);

    void refreshList(ArrayList<QuanItem> data);

    void RefreshComplete();

}
