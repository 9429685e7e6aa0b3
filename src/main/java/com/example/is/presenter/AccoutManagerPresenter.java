/*
 * Runs login and logout for an attached account view. Login takes two steps: sendToGetConfig asks
 * the model for login config and passes the map to the view's getLoginConfig. The view then hands
 * that same map back to saveLoginInfo, which stores it and reports loginSuccess. Logout and
 * database clearing use the same model. That model is built once from the activity given to the
 * constructor, and the activity is also used to stop a running service.
 */
package com.example.is.presenter;

import android.app.Activity;

import com.example.is.R;
import com.example.is.bean.login.InputLoginInfoBean;
import com.example.is.model.AccoutManagerModel;
import com.example.is.service.ServiceHolder;
import com.example.is.view.IAccoutView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.base.bean.dbbean.DBAccount;

import java.util.Map;

/**
 * 用户登录、登出管理
 */
public class AccoutManagerPresenter extends BasePresenter<IAccoutView> {

    private AccoutManagerModel mAccountModel;
    /**
     * Kept so saveLoginInfo can call stopService on the service intent held by ServiceHolder.
     */
    private Activity mContext;

    public AccoutManagerPresenter(Activity context){
        mContext = context;
        mAccountModel = new AccoutManagerModel(mContext);
    }

    private IBaseModel.IBaseCallBackWithMapResult configCallBack = new IBaseModel.IBaseCallBackWithMapResult() {
        @Override
        public void onSuccess(Map<String, Object> result) {
            if (isViewAttached()) {
                getView().getLoginConfig(result);
            }
        }

        @Override
        public void onFail() {
            getView().loginFail(R.string.network_error);
        }
    };

    public void sendToGetConfig(InputLoginInfoBean bean) {
        //开始获取config信息，登录
        mAccountModel.sendToGetConfig(bean, configCallBack);
    }


    private IBaseModel.IBaseCallBack configSaveCallBack = new IBaseModel.IBaseCallBack() {
        @Override
        public void onSuccess() {
            // On success the loading indicator is hidden before loginSuccess. On failure it is
            // only hidden, and no message is shown to the user.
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

    /**
     * The service stop below does not depend on what configSaveCallBack reports for the save.
     */
    public void saveLoginInfo(InputLoginInfoBean bean, Map<String, Object> result){
        //保存config信息
        mAccountModel.saveLoginInfo(bean, result, configSaveCallBack);
        //停止已运行的环信服务
        if (ServiceHolder.getInstance().getHxServiceIntent() != null) {
            mContext.stopService(ServiceHolder.getInstance().getHxServiceIntent());
            // Clearing the held intent means a repeated call finds null and skips stopService.
            ServiceHolder.getInstance().setHxServiceIntent(null);
        }
    }

    private IBaseModel.IBaseCallBack mLogoutCallBack = new IBaseModel.IBaseCallBack() {
        @Override
        public void onSuccess() {
            if (isViewAttached()) {
                getView().logoutFinish();
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()) {
                getView().showToastMsg(R.string.toast_log_out_error);
            }
        }

        @Override
        public void onProgress() {

        }
    };

    /**
     * The outcome reaches mLogoutCallBack, which shows either logoutFinish or an error toast.
     */
    public void logoutAndClearDb(DBAccount dbAccount){
        if (isViewAttached()) {
            mAccountModel.logoutAndClearDb(dbAccount, mLogoutCallBack);
        }
    }

    /**
     * Reports success right after the model call returns. It uses no callback, so the toast does
     * not wait on any result from the model.
     */
    public void clearDb(DBAccount dbAccount) {
        if (isViewAttached()) {
            mAccountModel.clearDb(dbAccount);
            getView().showToastMsg(R.string.toast_delete_success);
        }
    }

}
