/*
 * Creates an order for sending a red packet and reports the result to the attached view.
 * payToSendRedPacket shows a loading indicator and passes the URL and parameters to the model. The
 * shared callback hides the indicator, then either hands over the result map or shows a
 * payment-failure toast.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.model.IPayJifenModel;
import com.example.is.model.PayJifenModel;
import com.example.is.view.IPayJifenView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public class PayJifenPresenter extends BasePresenter<IPayJifenView> {
    IPayJifenModel model = new PayJifenModel();

    private IBaseModel.IBaseCallBackWithMapResult createOrderCallBack = new IBaseModel.IBaseCallBackWithMapResult() {
        @Override
        public void onSuccess(Map<String, Object> maps) {
            // A response that arrives after the view has detached is dropped.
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

    public void payToSendRedPacket(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, false);
            model.createOrder(url, map, createOrderCallBack);
        }
    }
}
