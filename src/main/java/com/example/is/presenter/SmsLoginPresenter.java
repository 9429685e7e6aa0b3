/*
 * Handles SMS login in three steps through one model built from the given Activity. getSms
 * requests a verification code and passes it to the view. loginWithSms shows a loading indicator
 * and fetches the login configuration, which reaches the view through getLoginConfig.
 * saveLoginInfo then stores the input together with that map. Only after the save succeeds is the
 * indicator hidden and loginSuccess reported.
 */
package com.example.is.presenter;

import android.app.Activity;

import com.example.is.R;
import com.example.is.bean.login.InputLoginInfoBean;
import com.example.is.model.ISMSModel;
import com.example.is.model.SMSLoginModel;
import com.example.is.view.ISMSView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public class SmsLoginPresenter extends BasePresenter<ISMSView> {

    private SMSLoginModel model;

    public SmsLoginPresenter(Activity activity) {
        model = new SMSLoginModel(activity);
    }

    private ISMSModel.GetSmsCallBack mGetSmsCallback = new ISMSModel.GetSmsCallBack() {
        // The returned message is always shown as a toast before the code reaches the view.
        @Override
        public void onSuccess(final String code, final String msg) {
            if (isViewAttached()) {
                getView().showToastMsg(msg);
                getView().getSmsSuccess(code);
            }
        }

        @Override
        public void onFail(final String msg) {
            if (isViewAttached()) {
                getView().showToastMsg(msg);
            }
        }

        @Override
        public void onFail(int resId) {
            if (isViewAttached()) {
                getView().showToastMsg(resId);
            }
        }
    };

    /**
     * On success the loading indicator is left showing; configSaveCallBack hides it later. Here it
     * is hidden only on failure.
     */
    private IBaseModel.IBaseCallBackWithMapResult mLoginWithSmsCallback = new IBaseModel.IBaseCallBackWithMapResult() {
        @Override
        public void onSuccess(Map<String, Object> resultMap) {
            if (isViewAttached()) {
                getView().getLoginConfig(resultMap);
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(R.string.network_error);
            }
        }
    };
    private IBaseModel.IBaseCallBack configSaveCallBack = new IBaseModel.IBaseCallBack() {

        @Override
        public void onProgress() {

        }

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
    };

    public void getSms(String url, InputLoginInfoBean bean) {
        if (isViewAttached()) {
            model.getSMS(url, bean, mGetSmsCallback);
        }
    }

    public void loginWithSms(InputLoginInfoBean inputLoginInfoBean) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading,false);
            model.sendToGetConfig(inputLoginInfoBean, mLoginWithSmsCallback);
        }
    }

    /**
     * Unlike the other methods, this one does not check for an attached view, so the save runs
     * even when none is attached. configSaveCallBack still checks before it updates the view.
     */
    public void saveLoginInfo(InputLoginInfoBean inputLoginInfoBean, Map<String, Object> respMap) {
        model.saveLoginInfo(inputLoginInfoBean, respMap, configSaveCallBack);

    }
}
