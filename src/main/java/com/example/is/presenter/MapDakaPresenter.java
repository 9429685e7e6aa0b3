/*
 * Backs the map check-in screen. It loads a place's info, submits a check-in and refreshes the
 * attendance UUID for the current place, all through MapDakaModel. Each public method does nothing
 * unless a view is attached. Each result is relayed by one of three callbacks built in the
 * constructor, which check the view again before using it.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.model.IKaoqinHistoryModel;
import com.example.is.model.IMapDakaModel;
import com.example.is.model.MapDakaModel;
import com.example.is.view.IMapDakaView;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.KeyValue;

import java.util.List;
import java.util.Map;

public class MapDakaPresenter extends BasePresenter<IMapDakaView> {

    private IMapDakaModel model;
    private IBaseModel.IBaseCallBackWithMapResultAndToastMsg getPlaceInfoCallBack;
    private IBaseModel.IBaseCallBackWithStringResultAndToastMsg dakaCallBack;
    private IKaoqinHistoryModel.IGetUUIDCallBack mUpdateKaoqinUuidCallback;

    public MapDakaPresenter() {
        model = new MapDakaModel();
        // Place info is loaded without a loading dialog, so neither outcome hides one; a failure
        // only shows a toast.
        getPlaceInfoCallBack = new IBaseModel.IBaseCallBackWithMapResultAndToastMsg() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if (isViewAttached()) {
                    getView().getDataSucc(map);
                }
            }

            @Override
            public void onFail(String str) {
                if (isViewAttached()) {
                    getView().showToastMsg(str);
                }
            }

            @Override
            public void onFail(int resId) {
                if (isViewAttached()) {
                    getView().showToastMsg(resId);

                }
            }
        };
        // For a check-in result, the loading dialog opened by gotoDaka is hidden first in every
        // case, then the success string or the error toast is shown.
        dakaCallBack = new IBaseModel.IBaseCallBackWithStringResultAndToastMsg() {
            @Override
            public void onSuccess(String str) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().dakaSucc(str);
                }
            }

            @Override
            public void onFail(String str) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToastMsg(str);
                }
            }

            @Override
            public void onFail(int resId) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToastMsg(resId);
                }
            }
        };
        // On success the update_success toast comes before the uuid is saved. A failure that still
        // carries a non-empty uuid saves it and leaves the loading dialog up, while an empty uuid
        // hides the dialog instead.
        mUpdateKaoqinUuidCallback = new IKaoqinHistoryModel.IGetUUIDCallBack() {
            @Override
            public void onSuccess(String uuid) {
                if (!isViewAttached()) {
                    return;
                }
                getView().showToastMsg(R.string.update_success);
                getView().saveKaoqinUUID(uuid);
            }

            @Override
            public void onFail(String error, String uuid) {
                if (!isViewAttached()) {
                    return;
                }
                getView().showToastMsg(error);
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

    public void getPlaceInfo(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            model.getKaoqinPlaceInfo(url, map, getPlaceInfoCallBack);
        }
    }

    /**
     * Sends the fields as an ordered KeyValue list rather than a map, and passes true as the
     * second showLoading argument, unlike the other requests in these presenters.
     */
    public void gotoDaka(String url, List<KeyValue> map) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, true);
            model.requestDaka(url, map, dakaCallBack);
        }
    }

    /**
     * Differs from KaoqinHistoryPresenter.requestGetKaoqinUUID in calling the update request with
     * its own callback, which also shows update_success on success.
     */
    public void requestUpdateKaoqinUUID(String currentPlace, Map<String, Object> map) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, false);
            model.requestUpdateKaoqinUUID(currentPlace, map, mUpdateKaoqinUuidCallback);
        }
    }
}
