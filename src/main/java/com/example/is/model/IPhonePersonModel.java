/*
 * Declares three list requests with the same shape: a service URL, a parameter map and a typed
 * list callback. They differ only in the element type they deliver: PersonBean, PhoneGroupJsonBean
 * or PhoneSchoolJsonBean.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.PhoneGroupJsonBean;
import com.example.is.bean.jsonbean.PhoneSchoolJsonBean;
import com.example.is.bean.setting.PersonBean;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IPhonePersonModel extends IBaseModel {
    void getPhoneList(String getPhoneList_url, Map<String, Object> doNoParams,
                      IBaseCallBackWithListResult<PersonBean> callBackWithStringResultAndToastMsg);

    void getPhoneGroupList(String getPhoneList_url, Map<String, Object> doNoParams,
                      IBaseCallBackWithListResult<PhoneGroupJsonBean> callBackWithStringResultAndToastMsg);

    void getPhoneSchoolList(String getPhoneList_url, Map<String, Object> doNoParams,
                            IBaseCallBackWithListResult<PhoneSchoolJsonBean> callBackWithStringResultAndToastMsg);
}
