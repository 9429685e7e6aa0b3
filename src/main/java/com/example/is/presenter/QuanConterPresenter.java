/*
 * Fetches one user's page of items and fills the attached view's list and header. The constructor
 * builds the model from a Context, along with one callback that every getConterInfo call reuses.
 * On both outcomes the callback ends refreshing and hides loading. It then either passes the item
 * list and header map to the view or shows a load-failure toast.
 */
package com.example.is.presenter;

import android.content.Context;

import com.example.is.R;
import com.example.is.bean.quan.QuanItem;
import com.example.is.model.IQuanModel;
import com.example.is.model.QuanModel;
import com.example.is.view.IQuanConterView;
import com.obvalia.base.base.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;

public class QuanConterPresenter extends BasePresenter<IQuanConterView> {

    private QuanModel mQuanModel;

    private IQuanModel.IGetUserListCallBack mGetUserListCallBack;

    public QuanConterPresenter(Context context) {
        mQuanModel = new QuanModel(context);

        mGetUserListCallBack = new IQuanModel.IGetUserListCallBack() {
            @Override
            public void onSuccess(ArrayList<QuanItem> data, HashMap<String, Object> map) {
                if (isViewAttached()) {
                    getView().RefreshComplete();
                    getView().hideLoading();
                    getView().refreshList(data);
                    getView().setHeadView(map);
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().RefreshComplete();
                    getView().hideLoading();
                    getView().showToastMsg(R.string.get_data_failed);
                }
            }
        };
    }

    /**
     * This method does not show a loading indicator itself, although the callback hides one.
     * Nothing is sent when no view is attached.
     */
    public void getConterInfo(String userid, int page, String token) {
        if (isViewAttached()) {
            mQuanModel.getListByUser(userid, page, token, mGetUserListCallBack);
        }
    }

}
