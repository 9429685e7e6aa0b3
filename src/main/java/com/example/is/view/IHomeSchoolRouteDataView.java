/*
 * Extends IBaseView with calls for route items, route groups and the end of a refresh. It also has
 * a success call and a failure call for deleting a fence, and the failure call carries no detail.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.HomeSchoolRouteDataItem;
import com.example.is.bean.jsonbean.HomeSchoolRouteGroupsBean;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;

public interface IHomeSchoolRouteDataView extends IBaseView {

    void getDataSucc(ArrayList<HomeSchoolRouteDataItem> paths );

    void getGroupsSucc(ArrayList<HomeSchoolRouteGroupsBean> groups );

    void RefreshComplete();

    void deleteFenceSucc();
    void deleteFenceFail();

}
