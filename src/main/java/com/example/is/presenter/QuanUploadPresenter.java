/*
 * Uploads an item made of text and file paths and mirrors the upload's state in the attached view.
 * uploadQuanzi marks the view as uploading, shows a progress display and starts the model upload.
 * The callback forwards progress values and reports success. On failure it resets the upload state
 * to 0, hides loading and shows a failure toast.
 */
package com.example.is.presenter;

import android.content.Context;
import android.util.Log;

import com.example.is.R;
import com.example.is.model.IQuanModel;
import com.example.is.model.QuanModel;
import com.example.is.view.IQuanUploadView;
import com.obvalia.base.base.BasePresenter;

import java.util.ArrayList;

public class QuanUploadPresenter extends BasePresenter<IQuanUploadView> {

    private QuanModel mQuanModel;

    private IQuanModel.IUploadCallBack mUploadCallBack;

    /**
     * context is final because the failure callback reads a string from it.
     */
    public QuanUploadPresenter(final Context context) {
        mQuanModel = new QuanModel(context);

        mUploadCallBack = new IQuanModel.IUploadCallBack() {
            @Override
            public void onSuccess() {
                // Success calls only onUploadSuccess, not setUploadState or hideLoading.
                if (isViewAttached()) {
                    getView().onUploadSuccess();
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().setUploadState(0);
                    getView().hideLoading();
                    getView().showToastMsg(context.getString(R.string.toast_upload_fail));

                }
            }

            @Override
            public void onProgress(double progress) {
                if (isViewAttached()) {
                    getView().OnUploadProgress(progress);
                }
            }
        };
    }

    public void uploadQuanzi(String userid, String lifeid, String token, ArrayList<String> paths, int is_public, String content) {
        if (isViewAttached()) {
            getView().setUploadState(1);
            getView().showUploadProgress();
            // Logs a timestamp at error level just before the upload starts.
            Log.e("cjqlog", "uploadQuanzi " + System.currentTimeMillis());
            mQuanModel.uploadQuanzi(userid, lifeid, token, paths, mUploadCallBack, is_public, content);
        }
    }
}
