/*
 * Creates a payment order and reports the result to the attached view. payToCreateOrder shows a
 * loading indicator and passes the URL and parameters to the model. The single shared callback
 * hides the indicator, then either gives the view the result map or shows a payment-failure toast.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.model.IPayModel;
import com.example.is.model.PayModel;
import com.example.is.view.IPayView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public class PayPresenter extends BasePresenter<IPayView> {
    IPayModel model = new PayModel();

    private IBaseModel.IBaseCallBackWithMapResult createOrderCallBack = new IBaseModel.IBaseCallBackWithMapResult() {
        @Override
        public void onSuccess(Map<String, Object> maps) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().createOrderSucc(maps);
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(R.string.pay_false);
            }
        }
    };

    public void payToCreateOrder(String url, Map<String, Object> map) {
        // When no view is attached, the request is never sent.
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, false);
            model.createOrder(url, map, createOrderCallBack);
        }
    }
}
