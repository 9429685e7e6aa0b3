/*
 * Requests face-scan data through the model and reports the outcome to the view.
 * requestGetScanFace sends the request only while a view is attached, and the callback forwards
 * the parsed bean to getDataSucc.
 */
package com.example.is.presenter;

import com.example.is.bean.jsonbean.ScanFaceJsonBean;
import com.example.is.model.IScanFaceModel;
import com.example.is.model.ScanFaceModel;
import com.example.is.view.IScanFaceView;
import com.obvalia.base.base.BasePresenter;

import java.util.Map;

public class ScanFacePresenter extends BasePresenter<IScanFaceView> {

    private IScanFaceModel model = new ScanFaceModel();

    private IScanFaceModel.ICallBackWithBeanResultAndToastMsg mCallBack
            = new IScanFaceModel.ICallBackWithBeanResultAndToastMsg() {
        @Override
        public void onSuccess(ScanFaceJsonBean resultBean) {
            if (isViewAttached()) {
                getView().getDataSucc(resultBean);

            }
        }

        // Both failure variants, with a text or a resource message, end the same way: the message
        // is dropped and the view is only told that loading failed.
        @Override
        public void onFail(String msg) {
            if (isViewAttached()) {
                getView().getDataFailed();
            }
        }

        @Override
        public void onFail(int resId) {
            if (isViewAttached()) {
                getView().getDataFailed();
            }
        }
    };

    public void requestGetScanFace(String url, Map<String,Object> urlParams) {
        if (isViewAttached()) {
            model.requestGetScanFace(url,urlParams,mCallBack);
        }
    }
}
