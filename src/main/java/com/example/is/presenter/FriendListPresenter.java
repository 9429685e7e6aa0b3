/*
 * Loads a user's friend list through ChatModel and pushes it to IFriendListView. getFriendList
 * starts a request only while a view is attached. The one shared callback then either shows the
 * list or shows a network-error toast, and it ends the refresh in both cases.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.bean.chat.ChatFriend;
import com.example.is.model.ChatModel;
import com.example.is.model.IChatModel;
import com.example.is.view.IFriendListView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class FriendListPresenter extends BasePresenter<IFriendListView> {
    private IChatModel model = new ChatModel();
    /**
     * One callback instance serves every request. Both branches re-check attachment because the
     * view may detach while the request is pending. Both also call hideLoading and
     * finishRefreshing, so success and failure leave the view in the same idle state.
     */
    private IBaseModel.IBaseCallBackWithListResult<ChatFriend> callBack = new IBaseModel.IBaseCallBackWithListResult<ChatFriend>() {
        @Override
        public void onSuccess(ArrayList<ChatFriend> results) {
            if (isViewAttached()){
                getView().hideLoading();
                getView().setPhonePersonList(results);
                getView().finishRefreshing();
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()){
                getView().hideLoading();
                getView().showToastMsg(R.string.network_error);
                getView().finishRefreshing();
            }
        }
    };

    public void getFriendList(String userId,Map<String,Object> parameter){
        if (isViewAttached()){
            model.getFriendList(userId,parameter,callBack);
        }
    }

}
