/*
 * Drives IHomeSchoolRouteDataView through three HomeSchoolRouteDataModel requests: groups for a
 * person, fence data for a group, and deleting a fence. Each public method does nothing unless a
 * view is attached. Otherwise it shows a loading or deleting message and passes a stored callback
 * to the model. The callbacks re-check attachment, hide loading, and on failure toast either a
 * message string or a string resource id.
 */
package com.example.is.presenter;

import android.app.Activity;

import com.example.is.R;
import com.example.is.bean.jsonbean.HomeSchoolRouteDataItem;
import com.example.is.bean.jsonbean.HomeSchoolRouteGroupsBean;
import com.example.is.model.HomeSchoolRouteDataModel;
import com.example.is.model.IHomeSchoolRouteDataModel;
import com.example.is.view.IHomeSchoolRouteDataView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class HomeSchoolRouteDataPresenter extends BasePresenter<IHomeSchoolRouteDataView> {
    private IHomeSchoolRouteDataModel model = new HomeSchoolRouteDataModel();

    public HomeSchoolRouteDataPresenter(Activity activity){

    }

    /**
     * Group-list result handler. Success hands the list to getGroupsSucc, and failures only hide
     * loading and toast, with no separate failure hook on the view.
     */
    private IBaseModel.IBaseCallBackWithListResultAndToastMsg<HomeSchoolRouteGroupsBean> mGetGroupsCallBack =
            new IBaseModel.IBaseCallBackWithListResultAndToastMsg<HomeSchoolRouteGroupsBean>(){

        @Override
        public void onSuccess(ArrayList<HomeSchoolRouteGroupsBean> result) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().getGroupsSucc(result);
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
     * Fence-data result handler. Every branch ends with RefreshComplete, so a refresh started on
     * the view is stopped whether the list arrived or the request failed.
     */
    private IBaseModel.IBaseCallBackWithListResultAndToastMsg<HomeSchoolRouteDataItem> mGetDatasCallBack =
            new IBaseModel.IBaseCallBackWithListResultAndToastMsg<HomeSchoolRouteDataItem>() {
        @Override
        public void onSuccess(ArrayList<HomeSchoolRouteDataItem> result) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().getDataSucc(result);
                getView().RefreshComplete();
            }
        }

        @Override
        public void onFail(String msg) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(msg);
                getView().RefreshComplete();
            }
        }

        @Override
        public void onFail(int resId) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(resId);
                getView().RefreshComplete();
            }
        }
    };

    /**
     * Delete result handler. The returned string is not read; success only signals
     * deleteFenceSucc. Both failure forms toast first and then call deleteFenceFail so the view
     * can react to the failed delete.
     */
    private IBaseModel.IBaseCallBackWithStringResultAndToastMsg mDeleteFenceItemCallback =
            new IBaseModel.IBaseCallBackWithStringResultAndToastMsg() {

        @Override
        public void onSuccess(String result) {
            if (isViewAttached()){
                getView().hideLoading();
                getView().deleteFenceSucc();
            }
        }

        @Override
        public void onFail(String msg) {
            if (isViewAttached()){
                getView().hideLoading();
                getView().showToastMsg(msg);
                getView().deleteFenceFail();
            }
        }

        @Override
        public void onFail(int resId) {
            if (isViewAttached()){
                getView().hideLoading();
                getView().showToastMsg(resId);
                getView().deleteFenceFail();
            }
        }
    };

    /**
     * peopterId and params pass to the model unchanged, and the reply arrives in
     * mGetGroupsCallBack.
     */
    public void requestGroups(String peopterId,Map<String,Object> params){
        if (isViewAttached()){
            getView().showLoading(R.string.loading,false);
            model.requestGroups(peopterId,params,mGetGroupsCallBack);
        }
    }

    /**
     * The groupId selects which group's fences are loaded, and the list comes back through
     * mGetDatasCallBack.
     */
    public void requestFenceData(String groupId,Map<String,Object> params){
        if (isViewAttached()){
            getView().showLoading(R.string.loading,false);
            model.requestFenceData(groupId,params,mGetDatasCallBack);
        }
    }

    /**
     * Uses the deleting message rather than the loading one while the model removes the fence.
     */
    public void deleteFenceItem(String fenceId,Map<String,Object> params){
        if (isViewAttached()){
            getView().showLoading(R.string.deleting,false);
            model.deleteFenceItem(fenceId,params,mDeleteFenceItemCallback);
        }
    }
}
