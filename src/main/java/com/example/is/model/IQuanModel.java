package com.example.is.model;

import com.example.is.bean.jsonbean.QuanActivitiesJsonBean;
import com.example.is.bean.jsonbean.QuanGiftJsonBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface IQuanModel extends IBaseModel {
    /**
     * 获取圈子列表(非关注和发现)
     *
     * @param userid          用户id
     * @param maxid           请求参数
     * @param callBackWithMap 回调函数
     */
    void getAllList(String userid, Map<String, String> maxid, IGetListCallBack callBackWithMap);

    /**
     * 发布圈子
     *
     * @param userid          用户id
     * @param schoolid        用户所在学校id
     * @param content         发表内容
     * @param urls            上传图片url的集合
     * @param callBackWithMap 回调函数
     * @param magicType       圈子类型
     * @param magicName       类型名称
     */
    void uploadQuanzi(String userid, String schoolid, String content, ArrayList<String> urls, IUploadCallBack callBackWithMap, int magicType, String magicName);

    /**
     * 获取动态列表（mode==0时，取自己发的动态）
     *
     * @param schoolid          学校id
     * @param urlMap            参数
     * @param mode              0：自己<br/>1:关注<br/>2:发现
     * @param getListByUserBack 回调函数
     */
    void getListByUser(String schoolid, int mode, String urlMap, IGetUserListCallBack getListByUserBack);

    /**
     * 获取校园圈后台数据
     *
     * @param parentId            父级地区id
     * @param json                参数
     * @param getAreaCallBackWait 回调函数
     */
    void getAreaList(String parentId, String json, IGetAreaCallBack getAreaCallBackWait);

    /**
     * 根据圈子id，学校id获取圈子详情
     *
     * @param userid           用户id
     * @param schoolid         学校id
     * @param quanid           圈子id
     * @param getDeatilCallBak 回调函数
     */
    void getDeatils(String userid, String schoolid, String quanid, IGetDeatilCallBack getDeatilCallBak);

    /**
     * 对此圈子点赞
     *
     * @param username         用户名字
     * @param userid           用户id
     * @param quanid           圈子id
     * @param school_id        用户所在学校id
     * @param changeZanCallBak 回调函数
     */
    void changeZan(String username, String userid, String quanid, int school_id, IBaseCallBack changeZanCallBak);

    /**
     * 发评论
     *
     * @param comment           要发的评论
     * @param position          在集合里的位置
     * @param sendCommentCallBack 回调函数
     */
    void sendComment(String api, QuanComment comment, int position, IAddCommentCallBack sendCommentCallBack);

    void deleteQuanZi(String school_id, String quanid, String username, IBaseCallBack deleteQuanZiCallBack);

    void deleteComment(String school_id, String quanid, String commentid, IBaseCallBack deleteCommentCallBack);

    interface IUploadCallBack {
        void onFail();

        void onProgress(double progress);

        void onSuccess();
    }

    interface IAddCommentCallBack {
        void onFail();

        void onSuccess(QuanComment comment, int position);
    }

    interface IGetListCallBack {
        void onFail();

        void onSuccess(ArrayList<QuanItem> list);
    }

    interface IGetDeatilCallBack {
        void onFail();

        void onSuccess(QuanItem result, String urlMap);
    }

    interface IGetUserListCallBack {
        void onFail();

        void onSuccess(ArrayList<QuanItem> list, HashMap<String, Object> extra);
    }

    interface IGetAreaCallBack {
        void onFail();

        void onSuccess(ArrayList<Map<String, Object>>[] results);
    }

    void getGiftTypeList(String service_url, Map<String, Object> map, IBaseCallBackWithListResult<QuanGiftJsonBean> getQuanGiftTypeListCallBack);

    void sendGift(String url, Map<String, Object> params, IBaseCallBackWithMapResult callBack);

    void findActivityList(String service_url, Map<String, Object> map, IBaseCallBackWithListResult<QuanActivitiesJsonBean.QuanActivityBean> callBack);
}
