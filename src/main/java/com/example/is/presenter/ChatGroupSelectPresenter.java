/*
 * Uploads a file to a chosen group chat through the group-select model. The outcome goes to the
 * attached view: either the string result or a failure toast.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.model.ChatGroupSelectModel;
import com.example.is.model.IChatGroupSelectModel;
import com.example.is.view.IChatGroupSelectView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.KeyValue;

import java.util.List;

public class ChatGroupSelectPresenter extends BasePresenter<IChatGroupSelectView> {

    IChatGroupSelectModel model = new ChatGroupSelectModel();

    private IBaseModel.IBaseCallBackWithStringResult callBack = new IBaseModel.IBaseCallBackWithStringResult() {
        @Override
        public void onSuccess(String result) {
            // Success does not hide loading, unlike onFail, and UploadFileToSelectGroup never
            // shows it. Any indicator is managed by the view.
            if (isViewAttached()) {
                getView().uploadSuccess(result);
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


    /**
     * 上传文件到选中的群聊
     */
    public void UploadFileToSelectGroup(String url, List<KeyValue> map) {
        // The url and key-value list are passed to the model as given.
        if (isViewAttached()) {
            model.UploadFileToSelectGroup(url, map, callBack);
        }
    }

}
