/*
 * Holds the level flags for a region-to-school picker, from province 0 to school 3, and the
 * callback that delivers a loaded school list or a bare failure.
 */
package com.example.is.model;

import com.example.is.bean.webservice.SchoolJsonBean;
import com.obvalia.base.base.IBaseModel;

import java.util.List;

public interface ISchoolModel extends IBaseModel {
    /**
     * 省级摇选界面 标记
     */
    int UI_TYPE_PRONVINCE = 0;

    /**
     * 市级摇选界面 标记
     */
    int UI_TYPE_CITY = 1;

    /**
     * 县级摇选界面 标记
     */
    int UI_TYPE_COUNTY = 2;

    /**
     * 学校列表界面标记
     */
    int UI_TYPE_SCHOOL = 3;

    /**
     * 获取学校列表回调
     */
    interface IGetSchoolListCallBack {
        void onSuccess(List<SchoolJsonBean> result);

        void onFail();
    }
}
