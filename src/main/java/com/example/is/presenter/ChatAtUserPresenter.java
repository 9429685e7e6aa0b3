/*
 * Fetches a group's members for the screen that picks a user to mention. getGroupUsers shows a
 * loading indicator and asks the chat model with the given url and parameters. The callback hides
 * loading, then either passes the member list to the view or shows a connection-error toast.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.bean.jsonbean.ChatGroupDetailsJsonBean;
import com.example.is.model.ChatModel;
import com.example.is.model.IChatModel;
import com.example.is.view.IChatAtUserView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class ChatAtUserPresenter extends BasePresenter<IChatAtUserView> {

    IChatModel model = new ChatModel();
    private IBaseModel.IBaseCallBackWithListResult<ChatGroupDetailsJsonBean.GroupUserJsonBean> getGroupCallBack = new IBaseModel.IBaseCallBackWithListResult<ChatGroupDetailsJsonBean.GroupUserJsonBean>() {
        @Override
        public void onSuccess(ArrayList<ChatGroupDetailsJsonBean.GroupUserJsonBean> result) {
            // The member beans go to the view unchanged, with no sorting or grouping done here.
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
     * 获取群成员
     */
    public void getGroupUsers(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, true);
            model.getGroupUsers(url, map, getGroupCallBack);
        }
    }

}
