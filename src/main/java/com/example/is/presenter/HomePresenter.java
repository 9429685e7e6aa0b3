/*
 * Fetches weather text for a location through HomeNewsModel, which is built from the given
 * Context, and shows it on IHomeView. The callback displays the string only while a view is
 * attached, and a failed request changes nothing on screen.
 */
package com.example.is.presenter;

import android.content.Context;

import com.example.is.model.HomeNewsModel;
import com.example.is.model.IHomeNewsModel;
import com.example.is.view.IHomeView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

public class HomePresenter extends BasePresenter<IHomeView> {
    private IHomeNewsModel mHomeNewsModel;

    public HomePresenter(Context ctx) {
        mHomeNewsModel = new HomeNewsModel(ctx);

    }

    private IBaseModel.IBaseCallBackWithStringResult weatherCallBack = new IBaseModel.IBaseCallBackWithStringResult() {

        @Override
        public void onSuccess(String result) {
            if (isViewAttached()) {
                getView().showWeather(result);
            }
        }

        @Override
        public void onFail() {

        }
    };

    /**
     * The request is sent whether or not a view is attached; weatherCallBack makes that check when
     * the reply arrives.
     */
    public void getWeather(String location) {
        mHomeNewsModel.getWeather(location, weatherCallBack);
    }
}
