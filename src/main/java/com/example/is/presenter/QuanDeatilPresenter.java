/*
 * Drives a detail screen for one item: loading its details, deleting comments or the item,
 * changing a like, posting a comment and fetching gift types. The constructor creates the model
 * from a Context and builds every callback once. Each public method checks that a view is
 * attached, then hands its arguments plus the matching callback to the model. Only the detail load
 * shows a loading indicator. Callbacks check attachment again, so responses that arrive after the
 * view detaches are ignored.
 */
package com.example.is.presenter;

import android.content.Context;

import com.example.is.R;
import com.example.is.bean.jsonbean.QuanGiftJsonBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.example.is.model.IQuanModel;
import com.example.is.model.QuanModel;
import com.example.is.view.IQuanDeatilView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class QuanDeatilPresenter extends BasePresenter<IQuanDeatilView> {
    private QuanModel mQuanModel;

    /**
     * Receives the item and the like-id string from the model. It hides the loading indicator
     * shown by getDeatilInfo on success and failure alike.
     */
    private IQuanModel.IGetDeatilCallBack mGetDeatilCallBack;

    private IBaseModel.IBaseCallBack mDeleteCommentCallBack;

    /**
     * On success, tells the view to remove the item through deleteQuanzi. On failure, shows a
     * delete-failed toast.
     */
    private IBaseModel.IBaseCallBack mDeleteQuanziCallBack;

    /**
     * Success triggers nothing in the view; failure shows a praise-failed toast.
     */
    private IBaseModel.IBaseCallBack mChangeZanCallBack;

    /**
     * The position argument from the model is not used here; only the comment is passed to the
     * view's addComment.
     */
    private IQuanModel.IAddCommentCallBack mAddCommentCallBack;

    /**
     * Hands the gift-type list to the view, or shows a no-data toast on failure.
     */
    private IBaseModel.IBaseCallBackWithListResult<QuanGiftJsonBean> getGIftTypeCallBack;
    private IBaseModel.IBaseCallBackWithMapResult sendGiftCallBack;

    public QuanDeatilPresenter(Context context) {
        mQuanModel = new QuanModel(context);

        mGetDeatilCallBack = new IQuanModel.IGetDeatilCallBack() {
            @Override
            public void onSuccess(QuanItem item, String likeIds) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().changeUI(item, likeIds);
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToastMsg(R.string.get_data_failed);
                }
            }
        };

        mDeleteCommentCallBack = new IBaseModel.IBaseCallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onSuccess() {


            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    // This toast uses a hard-coded message instead of a string resource.
                    getView().showToastMsg("评论删除失败");
                }
            }
        };

        mDeleteQuanziCallBack = new IBaseModel.IBaseCallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    getView().deleteQuanzi();

                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().showToastMsg(R.string.delete_failed);

                }
            }
        };

        mChangeZanCallBack = new IBaseModel.IBaseCallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().showToastMsg(R.string.toast_praise_fail);

                }
            }
        };

        mAddCommentCallBack = new IQuanModel.IAddCommentCallBack() {
            @Override
            public void onSuccess(QuanComment comment, int position) {
                if (isViewAttached()) {
                    getView().addComment(comment);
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
                if (isViewAttached()) {
                    getView().showToastMsg(R.string.toast_no_data);
                }
            }
        };
        sendGiftCallBack = new IBaseModel.IBaseCallBackWithMapResult() {
            @Override
            public void onSuccess(Map<String, Object> maps) {
                if (isViewAttached()) {
                    getView().sendGiftSucc(maps);
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().showToastMsg(R.string.toast_no_data);
                }
            }
        };
    }

    /**
     * Shows a loading indicator before the request; mGetDeatilCallBack hides it again on either
     * outcome.
     */
    public void getDeatilInfo(String quanId, String userId, String token) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, true);
            mQuanModel.getDeatils(quanId, userId, token, mGetDeatilCallBack);
        }
    }

    /**
     * No loading indicator is shown while a comment is deleted. The view hears back only if the
     * delete fails.
     */
    public void deleteComment(String userId, String commentId, String token) {
        if (isViewAttached()) {
            mQuanModel.deleteComment(userId, commentId, token, mDeleteCommentCallBack);
        }
    }

    /**
     * The view learns of a successful delete when mDeleteQuanziCallBack calls the view's
     * deleteQuanzi.
     */
    public void deleteQuanzi(String quanId, String userId, String token) {
        if (isViewAttached()) {
            mQuanModel.deleteQuanZi(quanId, userId, token, mDeleteQuanziCallBack);
        }
    }

    /**
     * status is forwarded to the model unchanged; this class gives its value no meaning.
     */
    public void changeZan(String userid, String quanid, String token, int status) {
        if (isViewAttached()) {
            mQuanModel.changeZan(userid, quanid, token, status, mChangeZanCallBack);
        }
    }

    public void sendComment(String token, QuanComment comment) {
        if (isViewAttached()) {
            // Passes a fixed position of 0, and mAddCommentCallBack ignores the position the model
            // returns.
            mQuanModel.sendComment(token, comment, 0, mAddCommentCallBack);
        }
    }

    /**
     * The URL and parameter map go straight to the model; the result list reaches the view through
     * getGIftTypeCallBack.
     */
    public void getGiftTypeList(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            mQuanModel.getGiftTypeList(url, map, getGIftTypeCallBack);
        }
    }

}
