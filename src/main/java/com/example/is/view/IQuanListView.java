/*
 * Extends IBaseView with a list screen's calls: head view setup, the QuanItem list, the end of a
 * refresh, a pay popup, and an area popup fed an array of lists of maps. It also covers a sent
 * gift, gift types, and adding a comment at a given list position.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.QuanGiftJsonBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface IQuanListView extends IBaseView {


    void setHeadView();

    void    refreshList(ArrayList<QuanItem> data);

    void RefreshComplete();

    void showPayPop( HashMap<String, Object> map);

    void showAreaPopupWindow( ArrayList<Map<String,Object>>[] datas);

    void sendGiftSucc( Map<String, Object> sendData);

    void setGiftTypeList(ArrayList<QuanGiftJsonBean> data);

    void addComment(QuanComment comment, int pos);
}
