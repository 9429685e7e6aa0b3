/*
 * Loads a single fence item and saves changes to it for IHomeSchoolRouteMapView through
 * HomeSchoolRouteMapModel. requestFenceData and setFenceItem each run only while a view is
 * attached. Each shows a loading or saving message and hands a stored callback to the model. Each
 * callback re-checks attachment, hides loading, and on failure toasts a message string or a string
 * resource id.
 */
package com.example.is.presenter;

import android.app.Activity;

import com.example.is.R;
import com.example.is.bean.jsonbean.HomeSchoolRouteDataItem;
import com.example.is.model.HomeSchoolRouteMapModel;
import com.example.is.model.IHomeSchoolRouteMapModel;
import com.example.is.view.IHomeSchoolRouteMapView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public class HomeSchoolRouteMapPresenter extends BasePresenter<IHomeSchoolRouteMapView> {
    private IHomeSchoolRouteMapModel model = new HomeSchoolRouteMapModel();
    public HomeSchoolRouteMapPresenter(Activity activity){

    }

    /**
     * Fence-data result handler. Success delivers one HomeSchoolRouteDataItem to getDataSucc, and
     * failure has no view hook apart from the toast.
     */
    private IHomeSchoolRouteMapModel.IRequestFenceDataCallBack mGetDatasCallBack =
            new IHomeSchoolRouteMapModel.IRequestFenceDataCallBack() {
                @Override
                public void onSuccess(HomeSchoolRouteDataItem item) {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().getDataSucc(item);
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showToastMsg(msg);
                    }
                }

                @Override
                public void onFail(int resId) {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showToastMsg(resId);
                    }
                }
            };

    /**
     * Handles the reply to setFenceItem. Success ignores the returned string and calls
     * setFenceSucc, while failure only hides loading and toasts.
     */
    private IBaseModel.IBaseCallBackWithStringResultAndToastMsg mDeleteFenceItemCallback = new IBaseModel.IBaseCallBackWithStringResultAndToastMsg(){

        @Override
        public void onSuccess(String result) {
            if (isViewAttached()){
                getView().hideLoading();
                getView().setFenceSucc();
            }
        }

        @Override
        public void onFail(String msg) {
            if (isViewAttached()){
                getView().hideLoading();
                getView().showToastMsg(msg);
            }
        }

        @Override
        public void onFail(int resId) {
            if (isViewAttached()){
                getView().hideLoading();
                getView().showToastMsg(resId);
            }
        }
    };
    /**
     * The fenceId picks the single fence to load, and the reply goes to mGetDatasCallBack.
     */
    public void requestFenceData(String fenceId,Map<String,Object> params){
        if (isViewAttached()){
            getView().showLoading(R.string.loading,false);
            model.requestFenceData(fenceId,params,mGetDatasCallBack);
        }
    }

    /**
     * Shows the saveing message while the model stores the fence; the reply is handled by
     * mDeleteFenceItemCallback.
     */
    public void setFenceItem(String fenceId,Map<String,Object> params){
        if (isViewAttached()){
            getView().showLoading(R.string.saveing,false);
            model.setFenceItem(fenceId,params,mDeleteFenceItemCallback);
        }
    }

}
