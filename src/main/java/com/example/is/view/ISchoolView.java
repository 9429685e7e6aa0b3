/*
 * Extends IBaseView with two calls that show districts or schools read from the database. Each
 * list is passed together with an int level.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;
import com.obvalia.base.bean.dbbean.DBDistrict;
import com.obvalia.base.bean.dbbean.DBSchool;

import java.util.List;

public interface ISchoolView  extends IBaseView {
    void showDistrictFromDb(List<DBDistrict> dbDistricts,int level);
    void showSchoolFromDb(List<DBSchool> dbDistricts,int level);
}
