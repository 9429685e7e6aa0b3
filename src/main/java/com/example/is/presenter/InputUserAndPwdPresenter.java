/*
 * Drives the login screen. It checks the typed account and the password or SMS code, then asks
 * LoginNewModel for the login flag. From there it leads the view through picking a user or a
 * school, then fetching and saving the config. Each model call gets one of the callbacks built
 * once in the constructor, and every callback checks isViewAttached before touching the view, so
 * results that arrive after the view is gone are dropped. School selection first asks LoadModel
 * for the server database version. The login results are kept in selectSchoolResultList so that
 * the shared dbUpdateCallBack can read them when it fires.
 */
package com.example.is.presenter;

import android.app.Activity;

import com.example.is.R;
import com.example.is.bean.jsonbean.LoginGetFlagJsonBean;
import com.example.is.bean.jsonbean.UserSelectInfoJsonBean;
import com.example.is.bean.login.InputLoginInfoBean;
import com.example.is.model.ILoginNewModel;
import com.example.is.model.LoadModel;
import com.example.is.model.LoginNewModel;
import com.example.is.view.IInputUserAndPwdView;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.base.bean.dbbean.DBDistrict;
import com.obvalia.base.bean.dbbean.DBSchool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InputUserAndPwdPresenter extends BasePresenter<IInputUserAndPwdView> {

    private ILoginNewModel.ILoginGetFlagCallBack loginFlagCallBack;
    private IBaseModel.IBaseCallBackWithMapResult configCallBack;
    private IBaseModel.IBaseCallBack configSaveCallBack;
    private LoadModel mLoadModel;
    private LoginNewModel mLoginModel;
    private IBaseModel.IBaseCallBack dbUpdateCallBack;
    /**
     * Message resource shown by the loading dialog for every login and config request started
     * here.
     */
    private int loginLoadingResId = R.string.login_next;
    private IBaseModel.IBaseCallBackWithStringResultAndToastMsg getSmsCodeCallBack;
    /**
     * Login results held between a school-selection call and the callbacks that parse them, since
     * dbUpdateCallBack is built in the constructor and cannot receive the list as an argument.
     */
    private ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> selectSchoolResultList;
    private List<String> schoolList;

    public InputUserAndPwdPresenter(Activity activity) {
        mLoginModel = new LoginNewModel(activity);
        mLoadModel = new LoadModel(activity);
        // Shared by password and SMS login; on success it hides the phone input before passing the
        // bean on, and on any outcome it leaves the loading dialog up for later steps to close.
        loginFlagCallBack = new ILoginNewModel.ILoginGetFlagCallBack() {
            @Override
            public void onSuccess(LoginGetFlagJsonBean bean) {
                if (isViewAttached()) {
                    getView().hideInputPhone();
                    getView().getLoginFlag(bean);
                }
            }

            @Override
            public void onFail(String msg) {
                if (isViewAttached()) {
                    getView().loginFail(msg);
                }
            }

            @Override
            public void onFail(int resId) {
                if (isViewAttached()) {
                    getView().loginFail(resId);
                }
            }
        };
        // Any config failure is reported as network_error through loginFail, whatever the cause,
        // and the loading dialog is not hidden here.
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
        // Final step of the login: the loading dialog is hidden on both outcomes, but loginSuccess
        // is called only on success; progress is ignored.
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
        // Shared by both school-selection methods, so on success either path ends in the
        // district-and-name view built from selectSchoolResultList, while a failure reports
        // toast_synchro_fail.
        dbUpdateCallBack = new IBaseModel.IBaseCallBack() {
            @Override
            public void onSuccess() {
                schoolList = mLoginModel.parseSchoolSelect(selectSchoolResultList);
                List<DBDistrict> districtList = mLoginModel.parseProvinceList(schoolList);
                showSchoolSelectView(schoolList, districtList);
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().loginFail(R.string.toast_synchro_fail);
                }
            }

            @Override
            public void onProgress() {

            }
        };
        // A failed SMS request is reported twice: to the code field through getSmsCodeFail and to
        // the login flow through loginFail.
        getSmsCodeCallBack = new IBaseModel.IBaseCallBackWithStringResultAndToastMsg() {
            @Override
            public void onSuccess(String phone) {
                if (isViewAttached()) {
                    getView().getSmsCodeSuccess(phone);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                if (isViewAttached()) {
                    getView().getSmsCodeFail(errorMsg);
                    getView().loginFail(errorMsg);
                }
            }

            @Override
            public void onFail(int resId) {
                if (isViewAttached()) {
                    getView().getSmsCodeFail(resId);
                    getView().loginFail(resId);
                }
            }
        };
    }

    /**
     * Checks run in order: null bean, empty account, empty password, and they stop at the first
     * hit. A null bean shares the empty-account message, so with both fields empty only that
     * message appears. The request is sent only while a view is attached.
     */
    public void sendToGetLoginFlag(InputLoginInfoBean infoBean) {
        if (isViewAttached()) {
            if (infoBean == null) {
                getView().showToastMsg(R.string.toast_namenull);
                return;
            }
            if (IsStringUtil.isEmpty(infoBean.getLoginInputID())) {
                getView().showToastMsg(R.string.toast_namenull);
                return;
            }

            if (IsStringUtil.isEmpty(infoBean.getPassword())) {
                getView().showToastMsg(R.string.toast_mimanull);
                return;
            }
            getView().showLoading(loginLoadingResId, false);
            mLoginModel.sendToGetLoginFlag(infoBean, loginFlagCallBack);
        }
    }

    /**
     * Same checks as sendToGetLoginFlag, with the SMS code in place of the password; the result
     * goes to the same loginFlagCallBack.
     */
    public void sendToGetLoginFlagBySms(InputLoginInfoBean infoBean) {
        if (isViewAttached()) {
            if (infoBean == null) {
                getView().showToastMsg(R.string.toast_namenull);
                return;
            }
            if (IsStringUtil.isEmpty(infoBean.getLoginInputID())) {
                getView().showToastMsg(R.string.toast_namenull);
                return;
            }

            if (IsStringUtil.isEmpty(infoBean.getSmsCode())) {
                getView().showToastMsg(R.string.toast_sms_null);
                return;
            }
            getView().showLoading(loginLoadingResId, false);
            mLoginModel.sendToGetLoginFlagBySms(infoBean, loginFlagCallBack);
        }

    }

    /**
     * Unlike the login methods, the config request is sent even when no view is attached; only the
     * loading dialog depends on the view.
     */
    public void sendToGetConfig(InputLoginInfoBean infoBean) {
        if (isViewAttached()) {
            getView().showLoading(loginLoadingResId, false);
        }
        mLoginModel.sendToGetConfig(infoBean, configCallBack);
    }

    /**
     * The phone number goes to the model with no check here; the outcome arrives in
     * getSmsCodeCallBack.
     */
    public void requestSmsCode(String phone) {
        mLoginModel.requestSmsCode(phone, getSmsCodeCallBack);;
    }

    /**
     * Parses the login results into selectable users, then closes the loading dialog left up by
     * loginFlagCallBack before showing the list.
     */
    public void getUserSelectInfoList(ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> infoList) {
        List<UserSelectInfoJsonBean> selectInfoJsonBeans = mLoginModel.parseUserSelectList(infoList);
        if (isViewAttached()) {
            getView().hideLoading();
            getView().showUserSelectView(selectInfoJsonBeans);
        }
    }

    /**
     * When the version callback fails, the stored results are parsed at once into school names and
     * a district list. onProgress switches the loading message to dialog_synchro, and onSuccess
     * does nothing, leaving dbUpdateCallBack to finish.
     */
    public void getSchoolSelectInfoList(ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> infoBeans) {
        selectSchoolResultList = infoBeans;
        mLoadModel.getServerDbVersion(new IBaseModel.IBaseCallBack() {
            @Override
            public void onFail() {
                schoolList = mLoginModel.parseSchoolSelect(selectSchoolResultList);
                List<DBDistrict> districtList = mLoginModel.parseProvinceList(schoolList);
                showSchoolSelectView(schoolList, districtList);
            }

            @Override
            public void onProgress() {
                if (isViewAttached()) {
                    getView().showLoading(R.string.dialog_synchro, false);
                }
            }

            @Override
            public void onSuccess() {

            }
        }, dbUpdateCallBack);
    }

    /**
     * Same flow as getSchoolSelectInfoList, but the onFail branch parses the results into DBSchool
     * rows for the by-area view, while dbUpdateCallBack still ends in the district-and-name view.
     */
    public void getSchoolSelectInfoListByArea(ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> infoBeans) {
        selectSchoolResultList = infoBeans;
        mLoadModel.getServerDbVersion(new IBaseModel.IBaseCallBack() {
            @Override
            public void onFail() {
                List<DBSchool> dbSchoolList = mLoginModel.parseSchoolSelectByArea(selectSchoolResultList);
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showSchoolSelectView(dbSchoolList);
                }
            }

            @Override
            public void onProgress() {
                if (isViewAttached()) {
                    getView().showLoading(R.string.dialog_synchro, false);
                }
            }

            @Override
            public void onSuccess() {

            }
        }, dbUpdateCallBack);
    }

    /**
     * Common end of the school paths: it hides the loading dialog, then hands the districts first
     * and the names second to the view.
     */
    private void showSchoolSelectView(List<String> schoolList, List<DBDistrict> districtList) {
        if (isViewAttached()) {
            getView().hideLoading();
            getView().showSchoolSelectView(districtList, schoolList);
        }

    }

    /**
     * The outcome arrives in configSaveCallBack, which ends the login on success.
     */
    public void saveLoginInfo(InputLoginInfoBean infoBean, Map<String, Object> map) {
        mLoginModel.saveLoginInfo(infoBean, map, configSaveCallBack);
    }
}
