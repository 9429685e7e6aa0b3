/*
 * Declares one fetch whose map takes string values only and whose callback delivers a parsed
 * ClassScheduleJsonBean or a bare failure; unlike its sibling interfaces, it does not extend
 * IBaseModel.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.ClassScheduleJsonBean;

import java.util.Map;

public interface IClassScheduleModel {

    void getClassSchedule(String url, Map<String, String> map, ICallBackWithClassScheduleListResult callBack);

    interface ICallBackWithClassScheduleListResult {
        void onSuccess(ClassScheduleJsonBean bean);

        void onFail();
    }
}
