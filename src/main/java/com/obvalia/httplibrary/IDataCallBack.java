/*
 * Package-private result callback contract; CommonHttpCallback implements it by forwarding each
 * method to a typed abstract counterpart.
 */
package com.obvalia.httplibrary;

/***
 * 网络请求结果的回调接口
 */
interface IDataCallBack {

    /***
     * 请求数据成功后的回调
     * 若需自己解析，则解析后添加到这儿
     */
    void onRequestSuccess(Object result);

    /**
     * 请求数据失败后的回调
     */
    void onFailure(String errorCode, String errorMsg);

    void onFailure(int errorCodeStr, String errorMsg);

    void onRequestProgress(double progress);

    void onRequestFinish();

    void onRequestCancelled();
}
