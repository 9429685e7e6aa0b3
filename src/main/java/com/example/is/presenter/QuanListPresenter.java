/*
 * Drives a list screen of items: loading pages of the list, fetching area choices shown in a
 * popup, posting a comment under a given list row and fetching gift types. The constructor creates
 * the model from a Context and builds four callbacks once. Each public method checks for an
 * attached view, then passes its arguments and the matching callback to the model. Callbacks check
 * attachment again, so late responses are dropped.
 */
package com.example.is.presenter;

import android.content.Context;

import com.example.is.R;
import com.example.is.bean.jsonbean.QuanGiftJsonBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.example.is.model.IQuanModel;
import com.example.is.model.QuanModel;
import com.example.is.view.IQuanListView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class QuanListPresenter extends BasePresenter<IQuanListView> {

    private QuanModel mQuanModel;

    /**
     * Both outcomes hide loading and end refreshing; failure is reported with the no-more-data
     * toast.
     */
    private IQuanModel.IGetListCallBack mGetListCallBack;

    /**
     * Receives an array of lists of maps from the model and passes it unchanged to
     * showAreaPopupWindow.
     */
    private IQuanModel.IGetAreaCallBack mGetAreaCallBack;

    /**
     * Carries the position given to addComment back from the model, so the view can attach the new
     * comment to the right row.
     */
    private IQuanModel.IAddCommentCallBack mAddCommentCallBack;

    /**
     * Success passes the gift types to the view; failure shows nothing.
     */
    private IBaseModel.IBaseCallBackWithListResult<QuanGiftJsonBean> getGIftTypeCallBack;

    public QuanListPresenter(Context context) {
        mQuanModel = new QuanModel(context);

        mGetListCallBack = new IQuanModel.IGetListCallBack() {
            @Override
            public void onSuccess(ArrayList<QuanItem> list) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().refreshList(list);
                    getView().RefreshComplete();
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToastMsg(R.string.no_more_data);
                    getView().RefreshComplete();
                }
            }
        };

        mGetAreaCallBack = new IQuanModel.IGetAreaCallBack() {
            @Override
            public void onSuccess(ArrayList<Map<String, Object>>[] data) {
                if (isViewAttached()) {
                    getView().showAreaPopupWindow(data);
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().showToastMsg(R.string.get_user_data_failed);
                }
            }
        };

        mAddCommentCallBack = new IQuanModel.IAddCommentCallBack() {
            @Override
            public void onSuccess(QuanComment comment, int position) {
                if (isViewAttached()) {
                    getView().addComment(comment, position);
                }

            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().showToastMsg(R.string.comment_send_failed);
                }

            }
        };
        getGIftTypeCallBack = new IBaseModel.IBaseCallBackWithListResult<QuanGiftJsonBean>() {
            @Override
            public void onSuccess(ArrayList<QuanGiftJsonBean> list) {
                if (isViewAttached()) {
                    getView().setGiftTypeList(list);
                }
            }

            @Override
            public void onFail() {

            }
        };
    }

    /**
     * Unlike getGiftTypeList, this method takes a Map of String values, matching getAllList. No
     * loading indicator is shown here.
     */
    public void getQuanList(String url, Map<String, String> map) {
        if (isViewAttached()) {
            mQuanModel.getAllList(url, map, mGetListCallBack);
        }
    }

    /**
     * The province and city-area names are forwarded as given. The result opens a popup instead of
     * updating the list.
     */
    public void getArea(String provinceName, String cityAreaName) {
        if (isViewAttached()) {
            mQuanModel.getAreaList(provinceName, cityAreaName, mGetAreaCallBack);
        }
    }

    /**
     * The presenter does not use position itself; it travels through the model to
     * mAddCommentCallBack and back to the view.
     */
    public void addComment(String token, QuanComment comment, int position) {
        if (isViewAttached()) {
            mQuanModel.sendComment(token, comment, position, mAddCommentCallBack);
        }
    }

    public void getGiftTypeList(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            mQuanModel.getGiftTypeList(url, map, getGIftTypeCallBack);
        }
    }
}
