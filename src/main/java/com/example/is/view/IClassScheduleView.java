/*
 * Extends IBaseView with one call that hands over a ClassScheduleJsonBean schedule.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.ClassScheduleJsonBean;
import com.obvalia.base.base.IBaseView;

public interface IClassScheduleView extends IBaseView {
    void setClassScheduleInfo(ClassScheduleJsonBean schedule);
}
