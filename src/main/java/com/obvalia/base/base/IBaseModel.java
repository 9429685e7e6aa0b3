/*
 * Shared request status codes and callback shapes for model requests. The nested listeners differ
 * in what onSuccess carries (nothing, a map, a string or an ArrayList) and whether onFail takes no
 * argument, text or an int.
 */
package com.obvalia.base.base;

import java.util.ArrayList;
import java.util.Map;

public interface IBaseModel {

    //网络请求状态
    int STATUS_NORMAL = 0;
    int STATUS_VERIFY_ING =1;
    int STATUS_SUCCESS = 2;
    int STATUS_SUCCESS_MANY_PERSON = 3;
    /**
     * Failure is the only negative code; the other statuses run from 0 to 3.
     */
    int STATUS_FAIL = -1;

    /**
     * The only listener with an onProgress step between start and outcome.
     */
    interface IBaseCallBack{
        void onSuccess();
        void onProgress();
        void onFail();
    }

    interface IBaseCallBackWithMapResult{
        void onSuccess(Map<String, Object> objectMap);
        void onFail();
    }

    interface IBaseCallBackWithStringResult{
        void onSuccess(String string);
        void onFail();
    }

    //针对有返回值又有回调的对象
    interface IBaseCallBackWithMapResultAndToastMsg {
        void onSuccess(Map<String, Object> map);
        void onFail(String string);
        void onFail(int integer);
    }

    interface IBaseCallBackWithStringResultAndToastMsg {
        void onSuccess(String string);
        void onFail(String string);
        void onFail(int integer);
    }

    interface IBaseCallBackWithListResultAndToastMsg<T> {
        void onSuccess(ArrayList<T> arrayList);
        void onFail(String string);
        void onFail(int integer);
    }

    interface IBaseCallBackWithListResult<T>{
        void onSuccess(ArrayList<T> arrayList);
        void onFail();
    }

    //有的只针对返回结果的回调
    interface IBaseCallBackToastMsg {
        void onSuccess();
        void onFail(String string);
        void onFail(int integer);
    }
}
