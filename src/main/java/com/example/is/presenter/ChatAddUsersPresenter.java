/*
 * Loads the list of users that can be added to a group chat. getAddFriendList shows a loading
 * indicator and asks the chat model, and the callback hides it again. The callback then passes the
 * list to the view, or shows a connection-error toast if the request fails.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.bean.chat.ChatAddFriend;
import com.example.is.model.ChatModel;
import com.example.is.model.IChatModel;
import com.example.is.view.IChatAddUserView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class ChatAddUsersPresenter extends BasePresenter<IChatAddUserView> {

    /**
     * Package-private and created per presenter, so each presenter has its own ChatModel.
     */
    IChatModel model = new ChatModel();
    private IBaseModel.IBaseCallBackWithListResult<ChatAddFriend> getGroupCallBack = new IBaseModel.IBaseCallBackWithListResult<ChatAddFriend>() {
        @Override
        public void onSuccess(ArrayList<ChatAddFriend> result) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().getUserListSuccess(result);
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(R.string.connection_error);
            }
        }
    };
    /**
     * 群里添加好友
     */
    public void getAddFriendList(String url, Map<String, Object> map) {
        // Nothing is requested while the view is detached, so the callback's own attachment check
        // covers only detaching during the request.
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, true);
            model.getAddFriendList(url, map, getGroupCallBack);
        }
    }

}
