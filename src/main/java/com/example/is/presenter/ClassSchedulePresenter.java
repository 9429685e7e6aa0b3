/*
 * Loads a class schedule through its model and passes the result bean to the attached view. A
 * failure shows a network-error toast. Neither path shows or hides loading.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.bean.jsonbean.ClassScheduleJsonBean;
import com.example.is.model.ClassScheduleModel;
import com.example.is.model.IClassScheduleModel;
import com.example.is.view.IClassScheduleView;
import com.obvalia.base.base.BasePresenter;

import java.util.Map;

public class ClassSchedulePresenter extends BasePresenter<IClassScheduleView> {

    private ClassScheduleModel classScheduleModel = new ClassScheduleModel();

    private IClassScheduleModel.ICallBackWithClassScheduleListResult classScheduleCallBack = new IClassScheduleModel.ICallBackWithClassScheduleListResult() {
        @Override
        public void onSuccess(ClassScheduleJsonBean classScheduleJsonBean) {
            if (isViewAttached()) {
                getView().setClassScheduleInfo(classScheduleJsonBean);
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()) {
                getView().showToastMsg(R.string.network_error);
            }
        }
    };

    public void getClassSchedule(String url, Map<String, String> paramsMap) {
        // Unlike most presenters here, this does not check that the view is attached. The model is
        // called every time, and only the callback guards against a detached view.
        classScheduleModel.getClassSchedule(url, paramsMap, classScheduleCallBack);
    }
}
