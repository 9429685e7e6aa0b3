/*
 * Extends IBaseView with a call that passes one HomeSchoolRouteDataItem and a call for a fence
 * that has been set.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.HomeSchoolRouteDataItem;
import com.obvalia.base.base.IBaseView;

public interface IHomeSchoolRouteMapView extends IBaseView {

    void getDataSucc(HomeSchoolRouteDataItem item );
    void setFenceSucc();
}
