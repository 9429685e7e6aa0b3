package com.example.is.model;

import com.example.is.bean.jsonbean.LoginGetFlagJsonBean;
import com.example.is.bean.jsonbean.UserSelectInfoJsonBean;
import com.example.is.bean.login.InputLoginInfoBean;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.base.bean.dbbean.DBDistrict;
import com.obvalia.base.bean.dbbean.DBSchool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ILoginNewModel extends IBaseModel {
    /**
     * 发送到身份验证服务器获取学校登陆使用的标记及其他字段
     *
     * @param userInfo 由登录界面输入的用户信息
     * @param loginBackCallBack 回调函数
     */
    void sendToGetLoginFlag(InputLoginInfoBean userInfo, ILoginGetFlagCallBack loginBackCallBack);

    /**
     * 发送到身份验证服务器获取学校登陆使用的标记及其他字段（短信登录时使用）
     *
     * @param userInfo 由登录界面输入的用户信息
     * @param loginBackCallBack 回调函数
     */
    void sendToGetLoginFlagBySms(InputLoginInfoBean userInfo, ILoginGetFlagCallBack loginBackCallBack);

    /**
     * 发送到身份验证服务器获取手机登陆使用的配置信息
     *
     * @param userInfo 由登录界面输入的用户信息
     * @param loginBackCallBack 回调函数
     */
    void sendToGetConfig(InputLoginInfoBean userInfo, IBaseCallBackWithMapResult loginBackCallBack);

    /**
     * 获取学校列表
     *
     * @return 用户可选的学校列表
     */
    List<UserSelectInfoJsonBean> parseUserSelectList(ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> loginUserInfoList);

    /**
     * 获取地区列表
     *
     * @return 地区列表
     */
    List<DBDistrict> parseProvinceList(List<String> ipList);

    /**
     * 获取学校列表
     *
     * @return 按地区整理的学校列表
     */
    List<DBSchool> parseSchoolSelectByArea(ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> loginUserInfoList);

    /**
     * 获取学校列表
     *
     * @return 将学校以名称形式输出
     */
    List<String> parseSchoolSelect(ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> loginUserInfoList);

    /**
     * 发送到身份验证服务器获取验证码
     *
     * @param phone 收件手机号码
     * @param loginBackCallBack 回调函数
     */
    public void requestSmsCode(String phone, IBaseCallBackWithStringResultAndToastMsg loginBackCallBack);

    /**
     * 保存登陆信息(使用学校域名IP登录)
     *
     * @param imsApID 第三方IMS域名
     */
    void saveSchoolIP(String imsApID);

    /**
     * 保存登陆信息(使用学校正式登录)
     *
     * @param loginUserInfoBean 需要缓存的数据
     * @param loginInfoMap 需要缓存的数据
     * @param isLoginCallBack 回调函数
     */
    void saveLoginInfo(InputLoginInfoBean loginUserInfoBean, Map<String, Object> loginInfoMap, IBaseCallBack isLoginCallBack);

    /**
     * 身份验证回调
     */
    interface ILoginGetFlagCallBack {
        void onSuccess(LoginGetFlagJsonBean loginGetFlagJsonBean);
        void onFail(String toastMessage);
        void onFail(int toastMessage);
    }
}
