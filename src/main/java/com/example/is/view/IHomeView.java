/*
 * Extends IBaseView with two calls, each passing one string to show.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

public interface IHomeView extends IBaseView {

    void showWxImage(String wxImage);
    void showWeather(String maxT);

}
