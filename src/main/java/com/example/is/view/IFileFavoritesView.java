/*
 * Extends IBaseView with a call that passes FileJsonBean items for the list and a call that ends a
 * refresh.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.GeiFileFavoritesJsonBean;
import com.obvalia.base.base.IBaseView;

import java.util.List;

public interface IFileFavoritesView extends IBaseView {

    void refreshList(List<GeiFileFavoritesJsonBean.FileJsonBean> data);

    void RefreshComplete();
}
