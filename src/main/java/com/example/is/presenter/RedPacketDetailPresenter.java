/*
 * Fetches the grab details of a red packet through the model and passes them to the view.
 * getDetails sends the request only while a view is attached. The shared callback then unpacks the
 * result map and hands its three entries to setRpDetails, or shows a network error toast, again
 * only if a view is still attached.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.bean.jsonbean.RedPacketDetailJsonBean;
import com.example.is.model.IRedPacketDetailModel;
import com.example.is.model.RedPacketDetailModel;
import com.example.is.view.IRedPacketDetailView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class RedPacketDetailPresenter extends BasePresenter<IRedPacketDetailView> {

    IRedPacketDetailModel model = new RedPacketDetailModel();

    private IBaseModel.IBaseCallBackWithMapResult getDetailsCallback = new IBaseModel.IBaseCallBackWithMapResult() {
        @Override
        public void onSuccess(Map<String, Object> resultMap) {
            if (isViewAttached()) {
                // The three casts expect the model to have filled "grab_list", "all_detail" and
                // "grab_detail" with these types. A missing key gives null, which is passed on
                // unchanged, while a value of another type throws ClassCastException.
                ArrayList grabList = (ArrayList) resultMap.get("grab_list");
                RedPacketDetailJsonBean.AllRedpacketBean allDetail = (RedPacketDetailJsonBean.AllRedpacketBean) resultMap.get("all_detail");
                RedPacketDetailJsonBean.RedPacketDetail detail= (RedPacketDetailJsonBean.RedPacketDetail) resultMap.get("grab_detail");
                getView().setRpDetails(allDetail, grabList,detail);
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()) {
                getView().showToastMsg(R.string.network_error);
            }
        }
    };

    /**
     * 获取红包领取详情
     *
     * @param url       请求地址
     * @param urlParams 请求参数
     */
    public void getDetails(String url, Map<String, Object> urlParams) {
        if (isViewAttached()) {
            model.getRedPacketDetail(url, urlParams, getDetailsCallback);
        }
    }

}
