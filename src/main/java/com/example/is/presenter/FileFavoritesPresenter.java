/*
 * Loads the user's favorite files for a list that supports pull-to-refresh. getFavoritesList shows
 * loading and asks the model. Both callback branches hide loading and end the refresh, then either
 * replace the list contents or show a failure toast.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.bean.jsonbean.GeiFileFavoritesJsonBean;
import com.example.is.model.FileFavoritesModel;
import com.example.is.model.IFileFavoritesModel;
import com.example.is.view.IFileFavoritesView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class FileFavoritesPresenter extends BasePresenter<IFileFavoritesView> {

    IFileFavoritesModel model = new FileFavoritesModel();


    private IBaseModel.IBaseCallBackWithListResult<GeiFileFavoritesJsonBean.FileJsonBean> getFavoritesCallBack = new IBaseModel.IBaseCallBackWithListResult<GeiFileFavoritesJsonBean.FileJsonBean>() {
        @Override
        public void onSuccess(ArrayList<GeiFileFavoritesJsonBean.FileJsonBean> datas) {
            if (isViewAttached()) {
                getView().hideLoading();
                // The refresh is ended before the list is refreshed. On failure it is ended too,
                // so the refresh indicator never stays spinning.
                getView().RefreshComplete();
                getView().refreshList(datas);
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().RefreshComplete();
                getView().showToastMsg(R.string.get_data_failed);
            }
        }
    };

    /**
     * 获取收藏文件列表
     */
    public void getFavoritesList(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            // Both callback branches call hideLoading, so the indicator shown here is always
            // cleared while the view stays attached.
            getView().showLoading(R.string.loading, false);
            model.getFavoritesList(url, map, getFavoritesCallBack);
        }
    }

}
