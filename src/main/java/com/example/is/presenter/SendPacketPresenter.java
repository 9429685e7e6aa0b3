/*
 * Creates a red packet by sending a payment request through the model while a loading indicator is
 * shown. The callback hides the indicator on success and on failure, then passes the server's
 * result map to createRedPacketSucc or shows a payment-failed toast. Both steps are skipped if the
 * view has been detached.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.model.ISendRedPacketModel;
import com.example.is.model.SendRedPacketModel;
import com.example.is.view.ISendRedPacketView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public class SendPacketPresenter extends BasePresenter<ISendRedPacketView> {

    ISendRedPacketModel model = new SendRedPacketModel();

    /**
     * 创建红包callback
     */
    private IBaseModel.IBaseCallBackWithMapResult sendRedPacketCallBack = new IBaseModel.IBaseCallBackWithMapResult() {
        @Override
        public void onSuccess(Map<String, Object> resultMap) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().createRedPacketSucc(resultMap);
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


    /**
     * 创建红包
     *
     * @param urlRequest        请求地址
     * @param requestParams     请求参数
     */
    public void payToSendRedPacket(String urlRequest, Map<String, Object> requestParams) {
        if (isViewAttached()) {
            // Showing the indicator before the request is sent keeps it visible for the whole
            // round trip, until one of the callback branches hides it.
            getView().showLoading(R.string.loading,false);
            model.sendRedPacket(urlRequest, requestParams, sendRedPacketCallBack);
        }

    }

}
