/*
 * Loads a list of activities and hands it to the attached view. The constructor builds the model
 * from a Context, along with one callback that every getActivityList call reuses. On either
 * outcome the callback first hides loading and ends refreshing. It then either refreshes the list
 * or shows the view's no-data alert.
 */
package com.example.is.presenter;

import android.content.Context;

import com.example.is.bean.jsonbean.QuanActivitiesJsonBean;
import com.example.is.model.QuanModel;
import com.example.is.view.IGetQuanActivitysView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class QuanGetActivityspresenter extends BasePresenter<IGetQuanActivitysView> {
    private QuanModel mQuanModel;
    private IBaseModel.IBaseCallBackWithListResult<QuanActivitiesJsonBean.QuanActivityBean> getListByNameCallBack;

    public QuanGetActivityspresenter(Context context) {
        mQuanModel = new QuanModel(context);
        getListByNameCallBack = new IBaseModel.IBaseCallBackWithListResult<QuanActivitiesJsonBean.QuanActivityBean>() {
            @Override
            public void onSuccess(ArrayList<QuanActivitiesJsonBean.QuanActivityBean> list) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().RefreshComplete();
                    getView().refreshList(list);
                }
            }

            // Failure is reported through showAlertNoData rather than a toast.
            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().RefreshComplete();
                    getView().showAlertNoData();
                }
            }
        };
    }

    public void getActivityList(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            // Passes the URL and parameters through unchanged. No loading indicator is shown here,
            // even though the callback hides one.
            mQuanModel.findActivityList(url, map, getListByNameCallBack);
        }
    }
}
