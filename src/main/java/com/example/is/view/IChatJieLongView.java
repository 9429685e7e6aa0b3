/*
 * Extends IBaseView with two calls that each pass a JieLongBean, one after getting the data and
 * one after sending.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;
import com.obvalia.isptchat.domain.JieLongBean;

public interface IChatJieLongView extends IBaseView {

    void getJieLongDataSuccess(JieLongBean bean);

    void sendJieLongSuccess(JieLongBean bean);
}
