/*
 * Loads the school list, group list and person list for a phone directory screen and pushes each
 * result to the attached view. Each public method sends one model request with its own callback
 * field, so the three loads are independent and may finish in any order. Only the person load
 * shows a loading indicator. Its callback hides that indicator and ends the view's refreshing
 * state on both success and failure.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.bean.jsonbean.PhoneGroupJsonBean;
import com.example.is.bean.jsonbean.PhoneSchoolJsonBean;
import com.example.is.bean.setting.PersonBean;
import com.example.is.model.IPhonePersonModel;
import com.example.is.model.PhonePersonModel;
import com.example.is.view.IPhonePersonView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class PhonePersonPresenter extends BasePresenter<IPhonePersonView> {
    IPhonePersonModel model = new PhonePersonModel();

    private IBaseModel.IBaseCallBackWithListResult<PhoneSchoolJsonBean> getSchoolCallBack = new IBaseModel.IBaseCallBackWithListResult<PhoneSchoolJsonBean>() {
        @Override
        public void onSuccess(ArrayList<PhoneSchoolJsonBean> list) {
            if (isViewAttached()) getView().setPhoneSchool(list);
        }

        @Override
        public void onFail() {
            // On failure the view receives null instead of a toast, so setPhoneSchool must accept
            // null.
            if (isViewAttached()) getView().setPhoneSchool(null);
        }
    };

    private IBaseModel.IBaseCallBackWithListResult<PhoneGroupJsonBean> getGroupCallBack = new IBaseModel.IBaseCallBackWithListResult<PhoneGroupJsonBean>() {
        @Override
        public void onSuccess(ArrayList<PhoneGroupJsonBean> list) {
            if (isViewAttached()) getView().setPhoneGroup(list);
        }

        @Override
        public void onFail() {
            // A failed group load does not call setPhoneGroup; it only shows a connection-error
            // toast.
            if (isViewAttached()) getView().showToastMsg(R.string.connection_error);
        }
    };

    private IBaseModel.IBaseCallBackWithListResult<PersonBean> getPhonePersonCallBack = new IBaseModel.IBaseCallBackWithListResult<PersonBean>() {
        @Override
        public void onSuccess(ArrayList<PersonBean> list) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().setPhonePersonList(list);
                getView().finishRefreshing();
            }
        }

        @Override
        public void onFail() {
            // Failure clears the loading indicator and the refreshing state just as success does,
            // so neither stays active after an error.
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(R.string.connection_error);
                getView().finishRefreshing();
            }
        }
    };

    public void getPhoneSchool(String url, Map<String, Object> map) {
        if (isViewAttached()) model.getPhoneSchoolList(url, map, getSchoolCallBack);
    }

    public void getPhoneGroup(String url, Map<String, Object> map) {
        // No loading indicator is shown here; results arrive through getGroupCallBack alone.
        if (isViewAttached()) model.getPhoneGroupList(url, map, getGroupCallBack);
    }

    public void getPhonePerson(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            getView().showLoading(R.string.load_please_wait, true);
            model.getPhoneList(url, map, getPhonePersonCallBack);
        }
    }
}
