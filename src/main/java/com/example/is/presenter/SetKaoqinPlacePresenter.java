/*
 * Uploads an attendance place and loads the stored place list through one model, with a separate
 * callback for each request. Both public methods start a request only while a view is attached,
 * and each callback checks attachment again before it touches the view. Upload results go to
 * uploadDataSuccess or uploadDataFail, and a fetched list goes to getPlaceSucc.
 */
package com.example.is.presenter;

import com.example.is.bean.jsonbean.DakaMapJsonBean;
import com.example.is.model.ISetKaoqinPlaceModel;
import com.example.is.model.SetKaoqinPlaceModel;
import com.example.is.view.ISetKaoqinPlaceView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class SetKaoqinPlacePresenter extends BasePresenter<ISetKaoqinPlaceView> {

    private ISetKaoqinPlaceModel model = new SetKaoqinPlaceModel();

    private IBaseModel.IBaseCallBackToastMsg mCallBack = new IBaseModel.IBaseCallBackToastMsg() {
        @Override
        public void onSuccess() {
            if (isViewAttached()) {
                getView().uploadDataSuccess();
            }
        }

        // A text failure is handed to the view as it is. A resource-id failure, below, hides the
        // loading indicator and shows the message as a toast.
        @Override
        public void onFail(String msg) {
            if (isViewAttached()) {
                getView().uploadDataFail(msg);
            }
        }

        @Override
        public void onFail(int msgId) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(msgId);
            }
        }
    };

    private IBaseModel.IBaseCallBackWithListResultAndToastMsg<DakaMapJsonBean.KaoqinPlaceBean> getPlaceInfoCallBack
            = new IBaseModel.IBaseCallBackWithListResultAndToastMsg<DakaMapJsonBean.KaoqinPlaceBean>() {
        @Override
        public void onSuccess(ArrayList<DakaMapJsonBean.KaoqinPlaceBean> resultList) {
            if (isViewAttached()) {
                getView().getPlaceSucc(resultList);
            }
        }

        // The place query's failures reach these empty handlers, so the view gets no call when the
        // list cannot be loaded.
        @Override
        public void onFail(String s) {

        }

        @Override
        public void onFail(int i) {

        }
    };

    public void uploadKaoqinPlace(String url, Map<String, Object> params) {
        if (isViewAttached()) {
            model.requestSetKaoqinPlace(url, params, mCallBack);
        }
    }

    public void getPlaceInfo(String url, Map<String, Object> params) {
        if (isViewAttached()) {
            model.getKaoqinPlaceInfo(url, params, getPlaceInfoCallBack);
        }
    }
}
