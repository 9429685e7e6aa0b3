/*
 * Feedback calls a presenter can make; the base activities' public helpers already match these
 * signatures.
 */
package com.obvalia.base.base;

/****
 * view的公共方法
 */
public interface IBaseView {

    void showToastMsg(String msg);
    void showToastMsg(int resourceId);
    void showLoading(int msgId, boolean cancelable);
    void hideLoading();
}
