/*
 * Loads and sends group "jielong" entries through the chat model. getJieLongData and
 * sendJieLongMessage each have their own callback, so a fetched bean and a sent bean reach
 * different view methods. Both callbacks handle failure the same way.
 */
package com.example.is.presenter;

import com.example.is.model.ChatModel;
import com.example.is.model.IChatModel;
import com.example.is.view.IChatJieLongView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.isptchat.domain.JieLongBean;

import java.util.Map;

/**
 * 接龙
 */
public class ChatJieLongPresenter extends BasePresenter<IChatJieLongView> {


    IChatModel model = new ChatModel();
    /**
     * Failure comes in two forms: a text message or an int code. Each is passed to the matching
     * showToastMsg overload.
     */
    private IChatModel.IGetJieLongDataCallBack getJieLongCallBack = new IChatModel.IGetJieLongDataCallBack(){

        @Override
        public void onSuccess(JieLongBean result) {
            if (isViewAttached()) {
                getView().getJieLongDataSuccess(result);
            }
        }

        @Override
        public void onFail(String msg) {
            if (isViewAttached()) {
                getView().showToastMsg(msg);
            }
        }

        @Override
        public void onFail(int code) {
            if (isViewAttached()) {
                getView().showToastMsg(code);
            }
        }
    };

    /**
     * Same as getJieLongCallBack except that success goes to sendJieLongSuccess.
     */
    private IChatModel.IGetJieLongDataCallBack sendJieLongCallBack = new IChatModel.IGetJieLongDataCallBack(){

        @Override
        public void onSuccess(JieLongBean result) {
            if (isViewAttached()) {
                getView().sendJieLongSuccess(result);
            }
        }

        @Override
        public void onFail(String msg) {
            if (isViewAttached()) {
                getView().showToastMsg(msg);
            }
        }

        @Override
        public void onFail(int code) {
            if (isViewAttached()) {
                getView().showToastMsg(code);
            }
        }
    };


    /**
     * 获取接龙内容
     */
    public void getJieLongData(String url, Map<String, Object> params) {
        if (isViewAttached()) {
            model.getJieLongData(url, params, getJieLongCallBack);
        }
    }


    /**
     * 发送接龙
     */
    public void sendJieLongMessage(String url, Map<String, Object> params, JieLongBean jieLongBean) {
        // The bean being sent is passed to the model along with the request parameters, and its
        // result reaches sendJieLongCallBack.
        if (isViewAttached()) {
            model.sendJieLongMessage(url, params,jieLongBean, sendJieLongCallBack);
        }
    }



}
