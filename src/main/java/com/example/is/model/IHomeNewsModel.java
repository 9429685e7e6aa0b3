/*
 * Declares getWeather, which delivers one combined string or a bare failure.
 */
package com.example.is.model;

import com.obvalia.base.base.IBaseModel;

public interface IHomeNewsModel extends IBaseModel {
    /**
     * 获取天气
     */
    void getWeather(String url, IBaseModel.IBaseCallBackWithStringResult weatherCallBack);
}
