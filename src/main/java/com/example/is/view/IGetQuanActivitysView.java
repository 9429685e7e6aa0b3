/*
 * Extends IBaseView with a call that passes QuanActivityBean items, a call that ends a refresh,
 * and a call for a no-data alert.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.QuanActivitiesJsonBean;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;

public interface IGetQuanActivitysView extends IBaseView {
    void refreshList( ArrayList<QuanActivitiesJsonBean.QuanActivityBean> datas);

    void RefreshComplete();

     void showAlertNoData();
}
