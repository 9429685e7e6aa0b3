/*
 * Connects a password-change screen to its model through two requests. getPwdRule loads the
 * password rules for the view, and changePsd submits the change. Both run only while the view is
 * attached, and both callbacks hide loading and show the model's message on failure.
 */
package com.example.is.presenter;

import android.content.Context;

import com.example.is.R;
import com.example.is.bean.jsonbean.FlagJsonBean;
import com.example.is.model.ChangePsdModel;
import com.example.is.model.IChangePsdModel;
import com.example.is.view.IChangePsdView;
import com.obvalia.base.base.BasePresenter;

public class ChangePsdPresenter extends BasePresenter<IChangePsdView> {

    private IChangePsdModel model;

    public ChangePsdPresenter(Context context){
        // The model is built from the context given to the constructor.
        model = new ChangePsdModel(context);
    }

    private IChangePsdModel.IChangePsdCallback changePsdCallback = new IChangePsdModel.IChangePsdCallback() {
        @Override
        public void onSuccess(String message) {
            if (isViewAttached()) {
                getView().hideLoading();
                // The view logs out before the success message is shown, so a password change ends
                // the session.
                getView().logout();
                getView().showToastMsg(message);
            }
        }

        @Override
        public void onFail(String message) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(message);
            }
        }
    };

    /**
     * Shows no loading indicator itself, though both callback branches hide one.
     */
    public void changePsd(String loginCode, String oldPassword, String newPassword, String confirmPassword, String mark){
        if (isViewAttached()) {
            model.changePsd(loginCode, oldPassword, newPassword, confirmPassword, mark, changePsdCallback);
        }
    }

    private IChangePsdModel.IGetPwdRuleCallback getPwdRuleCallBack = new IChangePsdModel.IGetPwdRuleCallback() {
        @Override
        public void onSuccess(FlagJsonBean flagJsonBean) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().setPwdRule(flagJsonBean);
            }
        }

        @Override
        public void onFail(String message) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(message);
            }
        }
    };

    public void getPwdRule(String mark, String lang, String appKey){
        if (isViewAttached()) {
            // Loading is shown first so that either callback branch can hide it.
            getView().showLoading(R.string.load_please_wait, false);
            model.getPwdRule(mark, lang, appKey, getPwdRuleCallBack);
        }
    }
}
