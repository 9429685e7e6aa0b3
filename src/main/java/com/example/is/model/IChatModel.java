/*
 * Declares list fetches for friends, ChatAddFriend entries, group users and group silence
 * white-list users. It also declares a JieLong fetch and send, group and user initialization, and
 * a white-list update. Each call takes a URL and a parameter map. Results come back through the
 * base callback shapes, except for the two JieLong calls, which share IGetJieLongDataCallBack.
 */
package com.example.is.model;

import com.example.is.bean.chat.ChatAddFriend;
import com.example.is.bean.chat.ChatFriend;
import com.example.is.bean.jsonbean.ChatGroupDetailsJsonBean;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.isptchat.domain.JieLongBean;

import java.util.Map;

public interface IChatModel extends IBaseModel {
    void getFriendList(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithListResult<ChatFriend> callback);
    void getAddFriendList(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithListResult<ChatAddFriend> callback);
    void getGroupUsers(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithListResult<ChatGroupDetailsJsonBean.GroupUserJsonBean> callback);
    void getGroupSilenceWhiteUsers(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithListResult<ChatGroupDetailsJsonBean.GroupUserJsonBean> callback);
    void getJieLongData(String url, Map<String, Object> map, IGetJieLongDataCallBack callBack);
    void sendJieLongMessage(String url, Map<String, Object> map, JieLongBean jieLongBean, IGetJieLongDataCallBack callBack);
    void initGroup(String url, Map<String, Object> map, IBaseModel.IBaseCallBack callBack);
    void initUser(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithMapResult callBack);
    void updateGroupSilenceWhiteUsers(String url, Map<String, Object> map, IBaseModel.IBaseCallBackWithStringResultAndToastMsg callBack);

    /**
     * Failures come either as message text or as an int; sendJieLongMessage also receives the bean
     * to send, alongside the map.
     */
    interface IGetJieLongDataCallBack {
        void onSuccess(JieLongBean bean);

        void onFail(String msg);

        void onFail(int id);
    }

}
