/*
 * Extends IBaseView with a detail screen's calls: gift types, a QuanItem with a cover string to
 * show, a gift-sent map, deletion, a pay popup built from a map, and a new QuanComment to add.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.QuanGiftJsonBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;
import java.util.Map;

public interface IQuanDeatilView extends IBaseView {


    void setGiftTypeList(ArrayList<QuanGiftJsonBean> data);

    void changeUI(QuanItem quanItem, String cover);

    void sendGiftSucc( Map<String, Object> sendData);

    void deleteQuanzi();

    void showPayPop(Map<String, Object> map);

    void addComment(QuanComment quanComment);

}
