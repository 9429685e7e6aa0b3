/*
 * Picks, by region level, which list of districts or schools the view shows as the user goes down
 * from province to city, district and school. Level 0 shows the given district list as it is.
 * Levels 1 and 2 ask the model for districts under parentDistrict, filtered by school type and
 * school names. Level 3 asks it for schools instead.
 */
package com.example.is.presenter;

import android.content.Context;

import com.example.is.model.SchoolModel;
import com.example.is.view.ISchoolView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.bean.dbbean.DBDistrict;
import com.obvalia.base.bean.dbbean.DBSchool;

import java.util.List;

public class SchoolPresenter extends BasePresenter<ISchoolView> {

    /**
     * 数据处理model
     */
    private SchoolModel mSchoolModel = new SchoolModel();

    public void initDBSchoolListByProvinceListAndSchoolList(Context context, DBDistrict parentDistrict, int schoolType, int regionLevel, List<DBDistrict> allDistrictList, List<String> schoolNameList) {

        List<DBDistrict> mTempProvinceList = allDistrictList;
        List<DBSchool> mTempSchoolList = null;

        // A level outside 0 to 3 matches no case, so the view is not updated.
        switch (regionLevel){
            case 0:  /* 省 */

                getView().showDistrictFromDb(mTempProvinceList,regionLevel);
                break;
            case 1:     /* 市 */
            case 2:      /* 区 */
                mTempProvinceList = mSchoolModel.initDbDistrictListWithSchoolList(context,parentDistrict,schoolType,regionLevel,schoolNameList);
                getView().showDistrictFromDb(mTempProvinceList,regionLevel);
                break;
            case 3:/* 学校 */

                mTempSchoolList = mSchoolModel.initDbSchoolListWithSchoolList(context,parentDistrict,schoolType,regionLevel,schoolNameList);
                getView().showSchoolFromDb(mTempSchoolList,0);
                break;
        }
    }
}
