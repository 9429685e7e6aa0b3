/*
 * Uploads temperature readings and loads the allowed temperature range through one model, each
 * request with its own callback. During the upload a loading indicator is shown, and every outcome
 * hides it before reporting updateSuccess or updateFailed, with a toast of any message given. The
 * range request passes the returned map to getTemperatureScopeSuccess or shows the failure as a
 * toast.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.model.ITakeTemperatureModel;
import com.example.is.model.TakeTemperatureModel;
import com.example.is.view.ITakeTemperatureView;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public class TakeTemperaturePresenter extends BasePresenter<ITakeTemperatureView> {

    private ITakeTemperatureModel model = new TakeTemperatureModel();

    private IBaseModel.IBaseCallBackWithStringResultAndToastMsg updateCallBack
            = new IBaseModel.IBaseCallBackWithStringResultAndToastMsg() {
        @Override
        public void onSuccess(String s) {
            if (isViewAttached()) {
                // A toast appears only when IsStringUtil.isEmpty reports the message as non-empty;
                // success is reported to the view either way.
                if (!IsStringUtil.isEmpty(s)) {
                    getView().showToastMsg(s);
                }
                getView().hideLoading();
                getView().updateSuccess();
            }
        }

        @Override
        public void onFail(String s) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(s);
                getView().updateFailed();
            }

        }

        @Override
        public void onFail(int i) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(i);
                getView().updateFailed();
            }

        }
    };

    public void updateTemperatureData(String url, Map<String, Object> objects) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading,false);
        }
        // The request is sent even when no view is attached, since only the loading indicator
        // depends on that check. The callback checks attachment again before it touches the view.
        model.updateTemperatureData(url, objects, updateCallBack);
    }

    private IBaseModel.IBaseCallBackWithMapResultAndToastMsg getTemperatureScopeCallBack
            = new IBaseModel.IBaseCallBackWithMapResultAndToastMsg() {
        @Override
        public void onSuccess(Map<String, Object> objectMap) {
            if (isViewAttached()) {
                getView().getTemperatureScopeSuccess(objectMap);
            }
        }

        @Override
        public void onFail(String s) {
            if (isViewAttached()) {
                getView().showToastMsg(s);
            }
        }

        @Override
        public void onFail(int i) {
            if (isViewAttached()) {
                getView().showToastMsg(i);
            }
        }
    };

    public void getTemperatureScope(String url, Map<String, Object> objects) {
        // This request starts without a loading indicator and without an attachment check.
        model.getTemperatureScope(url, objects, getTemperatureScopeCallBack);

    }
}
