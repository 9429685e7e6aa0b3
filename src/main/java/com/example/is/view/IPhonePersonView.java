/*
 * Extends IBaseView with calls that pass phone groups, phone schools and PersonBean entries, each
 * as an ArrayList. It also has a call with no data that ends a refresh.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.PhoneGroupJsonBean;
import com.example.is.bean.jsonbean.PhoneSchoolJsonBean;
import com.example.is.bean.setting.PersonBean;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;

public interface IPhonePersonView  extends IBaseView {


    void setPhoneGroup(ArrayList<PhoneGroupJsonBean> result);

    void setPhoneSchool(ArrayList<PhoneSchoolJsonBean> result);

    void setPhonePersonList(ArrayList<PersonBean> result);

    void finishRefreshing();

}
