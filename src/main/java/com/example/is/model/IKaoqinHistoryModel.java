/*
 * Declares a history fetch that returns one KaoqinHistoryBean and a call that returns a uuid
 * string, each with its own callback.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.KaoqinHistoryBean;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IKaoqinHistoryModel extends IBaseModel {
    void requestGetKaoqinHistory(String url, Map<String, Object> map, ICallBackWithBeanResultAndToastMsg callBack);
    void requestGetKaoqinUUID(String url, Map<String, Object> map, IGetUUIDCallBack callBack);

    interface ICallBackWithBeanResultAndToastMsg {
        void onSuccess(KaoqinHistoryBean bean);

        void onFail(String msg);

        void onFail(int id);
    }

    /**
     * Its failure overloads mirror the transport callback's pairs, tip with raw message and status
     * code with message, so both pieces of each failure can reach the caller.
     */
    interface IGetUUIDCallBack {
        void onSuccess(String uuid);

        void onFail(String tip, String rawMsg);

        void onFail(int statusCode, String msg);
    }
}
