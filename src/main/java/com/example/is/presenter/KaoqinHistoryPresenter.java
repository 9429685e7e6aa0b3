/*
 * Loads attendance history and fetches an attendance UUID for a place through KaoqinHistoryModel,
 * then relays each result to the attached view. Both requests show a loading dialog first and are
 * sent only while a view is attached. The two callbacks are built once and reused for every call.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.bean.jsonbean.KaoqinHistoryBean;
import com.example.is.model.IKaoqinHistoryModel;
import com.example.is.model.KaoqinHistoryModel;
import com.example.is.view.IKaoqinHistoryView;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.BasePresenter;

import java.util.Map;

public class KaoqinHistoryPresenter extends BasePresenter<IKaoqinHistoryView> {

    private IKaoqinHistoryModel model;
    private IKaoqinHistoryModel.ICallBackWithBeanResultAndToastMsg mCallBack;
    private IKaoqinHistoryModel.IGetUUIDCallBack mGetKaoqinUuidCallback;

    public KaoqinHistoryPresenter() {
        model = new KaoqinHistoryModel();
        // Every outcome hides the loading dialog; both failure variants also show the message as a
        // toast and then call getDataFailed.
        mCallBack = new IKaoqinHistoryModel.ICallBackWithBeanResultAndToastMsg() {
            @Override
            public void onSuccess(KaoqinHistoryBean bean) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().getDataSucc(bean);
                }
            }

            @Override
            public void onFail(String str) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToastMsg(str);
                    getView().getDataFailed();
                }
            }

            @Override
            public void onFail(int resId) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToastMsg(resId);
                    getView().getDataFailed();
                }
            }
        };

        // A failure may still carry a uuid. When it is non-empty, the toast is shown, the uuid is
        // saved anyway and the loading dialog is left up, as on success. Only an empty uuid makes
        // the presenter hide the dialog here.
        mGetKaoqinUuidCallback = new IKaoqinHistoryModel.IGetUUIDCallBack() {
            @Override
            public void onSuccess(String uuid) {
                if (!isViewAttached()) {
                    return;
                }
                getView().saveKaoqinUUID(uuid);
            }

            @Override
            public void onFail(String str, String uuid) {
                if (!isViewAttached()) {
                    return;
                }
                getView().showToastMsg(str);
                if (!IsStringUtil.isEmpty(uuid)) {
                    getView().saveKaoqinUUID(uuid);
                } else {
                    getView().hideLoading();
                }
            }

            @Override
            public void onFail(int resId, String uuid) {
                if (!isViewAttached()) {
                    return;
                }
                getView().showToastMsg(resId);
                if (!IsStringUtil.isEmpty(uuid)) {
                    getView().saveKaoqinUUID(uuid);
                } else {
                    getView().hideLoading();
                }
            }
        };
    }

    /**
     * url and map go to the model unchanged; with no attached view, nothing is sent and no dialog
     * is shown.
     */
    public void getKaoqinHistory(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, false);
            model.requestGetKaoqinHistory(url, map, mCallBack);
        }
    }

    /**
     * placeName and map go straight to the model; the reply is handled by mGetKaoqinUuidCallback.
     */
    public void requestGetKaoqinUUID(String placeName, Map<String, Object> map) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, false);
            model.requestGetKaoqinUUID(placeName, map, mGetKaoqinUuidCallback);
        }
    }
}
