/*
 * Drives IGetKaoqinGroupsView through five requests to GetKaoqinGroupsModel: groups for a user,
 * all groups, and checking, updating or requesting the phone id. The constructor builds the model
 * from the Activity and creates one callback per request. Each public method therefore only checks
 * that a view is attached, shows loading where it applies, and hands its callback to the model.
 * Every callback re-checks attachment before touching the view, because the reply can arrive after
 * the view has detached.
 */
package com.example.is.presenter;

import android.app.Activity;

import com.example.is.R;
import com.example.is.bean.jsonbean.GetKaoqinAllGroupsJsonBean;
import com.example.is.bean.jsonbean.UpdatePhoneIdJsonBean;
import com.example.is.model.GetKaoqinGroupsModel;
import com.example.is.model.IGetKaoqinGroupsModel;
import com.example.is.view.IGetKaoqinGroupsView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class GetKaoqinGroupsPresenter extends BasePresenter<IGetKaoqinGroupsView> {
    private IGetKaoqinGroupsModel model;
    private Activity mActivity;
    private IBaseModel.IBaseCallBackWithMapResultAndToastMsg mCallBack;
    private IBaseModel.IBaseCallBackWithListResultAndToastMsg<GetKaoqinAllGroupsJsonBean> mGetAllCallBack;
    private IGetKaoqinGroupsModel.CheckPhoneIdCallBack checkPhoneIdCallBack;
    private IBaseModel.IBaseCallBackToastMsg updatePhoneIdCallBack;
    private IBaseModel.IBaseCallBackToastMsg requestPhoneIdCallBack;


    /**
     * The Activity goes to the model's constructor and is also kept in mActivity. All five
     * callbacks are built once here and reused by every later call of the matching method.
     */
    public GetKaoqinGroupsPresenter(Activity activity){
        this.mActivity = activity;
        this.model = new GetKaoqinGroupsModel(activity);

        // Result handler for getKaoqinPlace. On success the map goes to getDataSucc unchanged. A
        // failure arrives either as a message string or as a string resource id; both forms only
        // hide loading and show a toast.
        mCallBack = new IBaseModel.IBaseCallBackWithMapResultAndToastMsg() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().getDataSucc(result);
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
                if (isViewAttached()){
                    getView().hideLoading();
                    getView().showToastMsg(resId);
                }
            }
        };

        // Result handler for getAllKaoqinPlace. It handles failures the same way as mCallBack, but
        // success delivers a list of group beans to getAllGroupSucc.
        mGetAllCallBack = new IBaseModel.IBaseCallBackWithListResultAndToastMsg<GetKaoqinAllGroupsJsonBean>() {
            @Override
            public void onSuccess(ArrayList<GetKaoqinAllGroupsJsonBean> result) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().getAllGroupSucc(result);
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
                if (isViewAttached()){
                    getView().hideLoading();
                    getView().showToastMsg(resId);
                }

            }
        };

        // Result handler for checkPhoneId, which shows no loading, so neither branch hides it.
        // This onFail carries no message, so the failure path passes null to checkPhoneIdFailed
        // and toasts the generic network error.
        checkPhoneIdCallBack = new IGetKaoqinGroupsModel.CheckPhoneIdCallBack() {
            @Override
            public void onSuccess(UpdatePhoneIdJsonBean updatePhoneIdJsonBean) {
                if (isViewAttached()){
                    getView().showUpdatePhoneId(updatePhoneIdJsonBean);
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()){
                    getView().checkPhoneIdFailed(null);
                    getView().showToastMsg(R.string.network_error);
                }

            }
        };

        // Result handler for updatePhoneId. Success only dismisses loading. A string failure also
        // passes its message to updatePhoneIdFailed, while a resource-id failure passes null, so
        // the view can tell the two forms apart.
        updatePhoneIdCallBack = new IBaseModel.IBaseCallBackToastMsg() {
            @Override
            public void onSuccess() {
                if (isViewAttached()){
                    getView().hideLoading();
                }
            }

            @Override
            public void onFail(String msg) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToastMsg(msg);
                    getView().updatePhoneIdFailed(msg);
                }
            }

            @Override
            public void onFail(int resId) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToastMsg(resId);
                    getView().updatePhoneIdFailed(null);
                }
            }
        };

        // Same shape as updatePhoneIdCallBack, but failures are reported to requestPhoneIdFailed
        // with the message or null.
        requestPhoneIdCallBack = new IBaseModel.IBaseCallBackToastMsg() {
            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onFail(String msg) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToastMsg(msg);
                    getView().requestPhoneIdFailed(msg);
                }
            }

            @Override
            public void onFail(int resId) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToastMsg(resId);
                    getView().requestPhoneIdFailed(null);
                }
            }
        };

    }

    /**
     * Fetches the groups for one user, and mCallBack handles the reply. With no view attached,
     * nothing is shown and nothing is requested.
     */
    public void getKaoqinPlace(String userId,Map<String,Object> parameters){
        if (isViewAttached()){
            getView().showLoading(R.string.loading,false);
            model.requestGetKaoqinGroups(userId,parameters,mCallBack);
        }
    }

    /**
     * 获取所有的打卡地
     * @param userId
     * @param parameters
     */
    public void getAllKaoqinPlace(String userId,Map<String,Object> parameters){
        if (isViewAttached()){
            getView().showLoading(R.string.loading,false);
            model.requestGetAllKaoqinGroups(userId,parameters,mGetAllCallBack);
        }
    }

    /**
     * Unlike the other requests, this one shows no loading indicator before the model call.
     */
    public void checkPhoneId(String userId,Map<String,Object> parameters){
        if (isViewAttached()){
            model.checkPhoneId(userId,parameters,checkPhoneIdCallBack);
        }
    }

    public void updatePhoneId(String userId,Map<String,Object> parameters){
        if (isViewAttached()){
            getView().showLoading(R.string.loading,false);
            model.updatePhoneId(userId,parameters,updatePhoneIdCallBack);
        }
    }

    public void requestPhoneId(String userId,Map<String,Object> parameters){
        if (isViewAttached()){
            getView().showLoading(R.string.loading,false);
            model.requestPhoneId(userId,parameters,requestPhoneIdCallBack);
        }
    }

}
