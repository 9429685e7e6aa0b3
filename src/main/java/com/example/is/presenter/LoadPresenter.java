/*
 * Runs the startup login on LoadModel: it fetches the login flag, then the config, and saves the
 * login info, each reported through a callback built in the constructor. None of the three public
 * methods checks its input or the view before calling the model. The callbacks check
 * isViewAttached before reporting anything.
 */
package com.example.is.presenter;

import android.app.Activity;

import com.example.is.R;
import com.example.is.bean.jsonbean.LoginGetFlagJsonBean;
import com.example.is.bean.login.InputLoginInfoBean;
import com.example.is.model.ILoginNewModel;
import com.example.is.model.LoadModel;
import com.example.is.view.ILoadView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public class LoadPresenter extends BasePresenter<ILoadView> {

    private ILoginNewModel.ILoginGetFlagCallBack getLoginFlagCallBack;

    private IBaseModel.IBaseCallBackWithMapResult configCallBack;
    private IBaseModel.IBaseCallBack configSaveCallBack;
    private LoadModel mLoadModel;

    public LoadPresenter(Activity activity) {
        mLoadModel = new LoadModel(activity);
        // Success passes the bean on with the loading dialog still up; either failure hides the
        // dialog and shows the message as a toast.
        getLoginFlagCallBack = new ILoginNewModel.ILoginGetFlagCallBack() {
            @Override
            public void onSuccess(LoginGetFlagJsonBean bean) {
                if (isViewAttached()) {
                    getView().getLoginFlag(bean);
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
        // Any config failure is shown as network_error through loginFail, and the loading dialog
        // is not hidden here.
        configCallBack = new IBaseModel.IBaseCallBackWithMapResult() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if (isViewAttached()) {
                    getView().getLoginConfig(map);
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().loginFail(R.string.network_error);
                }
            }
        };
        // Hides the loading dialog on both outcomes; loginSuccess is called only on success, and
        // progress is ignored.
        configSaveCallBack = new IBaseModel.IBaseCallBack() {
            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().loginSuccess();
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onProgress() {

            }
        };
    }

    public void sendToGetConfig(InputLoginInfoBean infoBean) {
        mLoadModel.sendToGetConfig(infoBean, configCallBack);
    }

    public void sendToGetLoginFlag(InputLoginInfoBean infoBean) {
        mLoadModel.sendToGetLoginFlag(infoBean, getLoginFlagCallBack);
    }

    public void saveLoginInfo(InputLoginInfoBean infoBean, Map<String, Object> map) {
        mLoadModel.saveLoginInfo(infoBean, map, configSaveCallBack);
    }
}
