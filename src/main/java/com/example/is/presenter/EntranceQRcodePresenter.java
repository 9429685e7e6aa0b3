/*
 * Fetches an entrance QR code and passes it to the attached view. A result can arrive either as a
 * URL or as a base64 string, and a failure either as a message or as an int code. Each form goes
 * to its own view method.
 */
package com.example.is.presenter;

import com.example.is.model.EntranceQRcodeModel;
import com.example.is.model.IEntranceQRcodeModel;
import com.example.is.view.IEntranceQRcodeView;
import com.obvalia.base.base.BasePresenter;

import java.util.Map;

/**
 * 入口二维码
 */
public class EntranceQRcodePresenter extends BasePresenter<IEntranceQRcodeView> {


    private EntranceQRcodeModel model = new EntranceQRcodeModel();

    /**
     * The model chooses which success method to call, so the view must handle both the url and the
     * base64 form.
     */
    private IEntranceQRcodeModel.getEntranceQRcodeCallBack mCallBack = new IEntranceQRcodeModel.getEntranceQRcodeCallBack(){

        @Override
        public void onSuccessWithUrl(String url) {
            if (isViewAttached()) {
                getView().getQRceodeSuccWithUrl(url);
            }
        }

        @Override
        public void onSuccessWithBase64(String base64) {
            if (isViewAttached()) {
                getView().getQRceodeSuccWithBase64(base64);
            }
        }

        @Override
        public void onFail(String msg) {
            if (isViewAttached()) {
                getView().getQRceodeFail(msg);
            }
        }

        @Override
        public void onFail(int code) {
            if (isViewAttached()) {
                getView().getQRceodeFail(code);
            }
        }
    };

    /**
     * 获取入口二维码
     */
    public void getEntranceQRcode(String url, Map<String, String> paramsMap) {
        // Requests only while the view is attached. The callback checks again, in case the view
        // detaches before the result arrives.
        if (isViewAttached()) {
            model.getEntranceQRcode(url, paramsMap, mCallBack);
        }
    }

}
