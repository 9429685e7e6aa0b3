/*
 * Loads the chat messages of a watch through the model and hands the list to the view.
 * requestWatchesChatData sends the request only while a view is attached. The callback forwards
 * the message list to getDataSuccess or shows a network error toast, again only if a view is still
 * attached.
 */
package com.example.is.presenter;

import android.app.Activity;

import com.example.is.R;
import com.example.is.bean.chat.WatchesChatMessage;
import com.example.is.model.IWatchesChatModel;
import com.example.is.model.WatchChatModel;
import com.example.is.view.IWatchesChatView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class WatchesChatPresenter extends BasePresenter<IWatchesChatView> {

    private IWatchesChatModel model = new WatchChatModel();

    /**
     * The failure callback carries no message, so every failure shows the same network error text.
     */
    private IBaseModel.IBaseCallBackWithListResult<WatchesChatMessage> mGetDataCallback
            = new IBaseModel.IBaseCallBackWithListResult<WatchesChatMessage>() {
        @Override
        public void onSuccess(ArrayList< WatchesChatMessage > resultList) {
            if (isViewAttached()) {
                getView().getDataSuccess(resultList);
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()) {
                getView().showToastMsg(R.string.network_error);
            }
        }
    };

    public WatchesChatPresenter(Activity activity) {

    }

    public void requestWatchesChatData(String url, Map<String, Object> requestMap) {
        if (isViewAttached()) {
            model.getWatchesChatData(url, requestMap, mGetDataCallback);
        }
    }
}
