/*
 * Runs the app's login flow against remote JSON endpoints and stores the outcome on the device. A
 * caller first gets candidate accounts by password login or by SMS login; SMS login can be
 * preceded by requestSmsCode, which returns a server token. The parse methods reduce those
 * accounts to user, school and province lists, the province list coming from local database
 * lookups. sendToGetConfig then fetches the chosen account's configuration as a map, and
 * saveLoginInfo writes such a map into shared preferences, the application's login bean, the
 * account table and the chat helper before signalling success. In debug builds a "customIP"
 * preference can redirect the base address of several requests and the stored school address.
 */
package com.example.is.model;

import android.app.Activity;
import android.util.Log;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.login.LoadActivity;
import com.example.is.bean.jsonbean.LoginConfigJsonBean;
import com.example.is.bean.jsonbean.LoginGetFlagJsonBean;
import com.example.is.bean.jsonbean.PhotoPathJsonBean;
import com.example.is.bean.jsonbean.SmsGetJsonBean;
import com.example.is.bean.jsonbean.SmsRequestJsonBean;
import com.example.is.bean.jsonbean.UserSelectInfoJsonBean;
import com.example.is.bean.login.InputLoginInfoBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hyphenate.chat.EMClient;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.base.bean.dbbean.DBAccount;
import com.obvalia.base.bean.dbbean.DBDistrict;
import com.obvalia.base.bean.dbbean.DBSchool;
import com.obvalia.base.db.DBHelper;
import com.obvalia.base.db.DistrictDao;
import com.obvalia.base.db.SchoolDao;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.KeyValue;
import com.obvalia.httplibrary.RequestConfig;
import com.obvalia.isptchat.model.EaseAtMessageHelper;
import com.obvalia.isptchat.utils.EasePushUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Network results reach the caller only through the callback objects passed in. Apart from the
 * activity, the class keeps no state between calls, and each request builds its own parameter map.
 */
public class LoginNewModel implements ILoginNewModel {
    //发送短信
    private static final String URL_GET_SMS_CODE = "/data/login/sms/commons/sendBindUserSmsCodeApp.json";
    //获取当前登录用户的token
    private static final String URL_LOGIN_FLAG = "/data/phone/phoneLoginNew.json";
    //短信登录
    private static final String URL_LOGIN_FLAG_SMS = "/data/phone/phoneLoginByCheckCode.json";
    //根据token获取登录信息
    private static final String URL_LOGIN_CONFIG = "/data/phone/getInfoByTokenNew.json";
    //上传图片
    private static final String URL_IMAGE_UPLOAD = "http://pic.school-service.example/isschool/data/phone/uploadPhoto.save";
    /**
     * The activity supplies the preferences, the DAO session and the Application object. The
     * no-argument constructor leaves it unset, while most methods here read preferences, query the
     * database or reach the application through it.
     */
    protected Activity mContext;
    /**
     * Default base address for the login requests. It is also compared with the debug "customIP"
     * preference: an override counts only when it is non-empty and differs from this value.
     */
    private static final String REQUEST_IP_BASE = "http://app.school-service.example:8084/isschool";
    private static final int FLAG_ENCRYPT_NULL = 0;
    /**
     * Sent as encryptFlag to tell the server that pwd carries an MD5 digest rather than the typed
     * password.
     */
    private static final int FLAG_ENCRYPT_MD5 = 1;

    public LoginNewModel(){}
    public LoginNewModel(Activity context){
        this.mContext = context;
    }

    /**
     * 执行请求
     */
    @Override
    public void sendToGetLoginFlag(InputLoginInfoBean loginInfoBean, final ILoginGetFlagCallBack callBack) {

        // A null input is reported as a string-resource failure and no request is sent.
        if(loginInfoBean == null){
            callBack.onFail(R.string.data_error_and_reopen);
            return;
        }

        //设置请求参数
        Map<String, Object> param = new HashMap<>();
        // Each field is added only when non-empty, so the server sees a missing key rather than an
        // empty value.
        if(!IsStringUtil.isEmpty(loginInfoBean.getLoginInputID())) {
            param.put("userID", loginInfoBean.getLoginInputID());
        }
        if(!IsStringUtil.isEmpty(loginInfoBean.getSchoolId())) {
            param.put("slId", loginInfoBean.getSchoolId());
        }
        // The password is hashed with MD5 before it is sent, and the flag goes with it. Without a
        // password, neither encryptFlag nor pwd is sent.
        if(!IsStringUtil.isEmpty(loginInfoBean.getPassword())){
            param.put("encryptFlag", String.valueOf(FLAG_ENCRYPT_MD5));
            param.put("pwd", MDCodingUtil.md5Coding(loginInfoBean.getPassword()));
        }
        //页面所属模块
        param.put("appname", "isapp");
        // Password login always uses the default base address; unlike the SMS and config requests,
        // it ignores the debug override.
        String url = REQUEST_IP_BASE + URL_LOGIN_FLAG;
        // Transport failures and coded failures stay separate: a message string is forwarded as
        // text, a numeric code as a code.
        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {

            @Override
            public void onFail(String errorMsg, String errorDetail) {
                callBack.onFail(errorMsg);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                //返回数据出错
                callBack.onFail(errorCode);
            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String resultJson) {
                //数据解析
                LoginGetFlagJsonBean flagBean = new Gson().fromJson(resultJson, LoginGetFlagJsonBean.class);
                // The response counts as success if its flag is "0" or its result list is
                // non-empty. For example, flag "1" with two users still succeeds. A null parse, or
                // any other flag with an empty list, fails with the data-error string resource.
                if(flagBean != null && ("0".equals(flagBean.getFlag()) || (flagBean.getResult() != null && flagBean.getResult().size() != 0)) ){
                    //返回成功
                    callBack.onSuccess(flagBean);
                }else{
                    //返回数据出错
                    callBack.onFail(R.string.data_error_and_reopen);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * 执行请求,使用短信验证登录
     */
    @Override
    public void sendToGetLoginFlagBySms(InputLoginInfoBean loginInfoBean, final ILoginGetFlagCallBack callBack) {
        if(loginInfoBean == null){
            callBack.onFail(R.string.data_error_and_reopen);
            return;
        }
        // In debug builds the base address may be swapped for the stored override, using the same
        // non-empty and not-default test as the other requests.
        String loginBaseUrl = REQUEST_IP_BASE;
        //测试模式
        if(ISConstant.DEBUG_MODE){
            //用于测试,切换到别的版本,更改ip
            String customIP = String.valueOf(SPUtils.get(mContext, "customIP",""));
            if(!IsStringUtil.isEmpty(customIP) && !REQUEST_IP_BASE.equals(customIP)){
                loginBaseUrl = customIP;
            }
        }

        String url = loginBaseUrl + URL_LOGIN_FLAG_SMS;

        //设置请求参数
        Map<String, Object> param = new HashMap<>();
        if(!IsStringUtil.isEmpty(loginInfoBean.getLoginInputID())) {
            param.put("tel", loginInfoBean.getLoginInputID());
        }
        if(!IsStringUtil.isEmpty(loginInfoBean.getSmsCode())) {
            param.put("checkCode", loginInfoBean.getSmsCode());
        }
        // The token is put without the emptiness check used for the other fields, so the key is
        // present even when its value is missing.
        param.put("token",loginInfoBean.getSmsLoginToken());
        //页面所属模块
        param.put("appname", "isapp");

        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {

            @Override
            public void onFail(String errorMsg, String errorDetail) {
                callBack.onFail(errorMsg);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                //返回数据出错
                callBack.onFail(errorCode);
            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String resultJson) {
                //数据解析
                LoginGetFlagJsonBean flagBean = new Gson().fromJson(resultJson, LoginGetFlagJsonBean.class);
                // Uses the same acceptance rule as password login. The SMS response differs only
                // in that its users' passwords arrive encrypted.
                if(flagBean != null && ("0".equals(flagBean.getFlag()) || (flagBean.getResult() != null && flagBean.getResult().size() != 0)) ){
                    //解密数据
                    if(flagBean.getResult() != null && flagBean.getResult().size() > 0){
                        for(LoginGetFlagJsonBean.LoginUserInfoBean userInfo : flagBean.getResult()){
                            try {
                                // Each user's mixPassword is replaced in place by its AES URL-safe
                                // decryption. If one entry fails to decrypt, the error is logged,
                                // that entry keeps the value it arrived with, and the loop goes on
                                // to the next user.
                                userInfo.setMixPassword(AESCodingUtils.aES128Decrypt_UrlSafe(userInfo.getMixPassword(), "YOUR_AES_KEY"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    //返回成功
                    callBack.onSuccess(flagBean);
                }else{
                    //返回数据出错
                    callBack.onFail(R.string.data_error_and_reopen);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * 执行请求,发送获取配置信息请求
     */
    @Override
    public void sendToGetConfig(InputLoginInfoBean inputLoginInfo, final IBaseModel.IBaseCallBackWithMapResult configSaveCallBack) {

        // These input fields become optional request parameters below. The stored login-interface
        // address decides which server answers.
        String loginToken = inputLoginInfo.getToken();
        String loginLanguage = inputLoginInfo.getLanguage();
        String loginSchoolID = inputLoginInfo.getSchoolId();
        String loginUserID = inputLoginInfo.getUserId();
        String smsCode = inputLoginInfo.getSmsCode();
        String smsToken = inputLoginInfo.getSmsVerifyToken();
        String versionName = inputLoginInfo.getAPPVersion() ;
        String oldLoginInterfaceIP = inputLoginInfo.getLoginInterfaceIP();
        String loginInterfaceIP = oldLoginInterfaceIP;
        //测试模式
        if(ISConstant.DEBUG_MODE){
            //用于测试,切换到别的版本,更改ip
            String customIP = String.valueOf(SPUtils.get(mContext, "customIP", ""));
            // The debug override must keep the suffix of the stored address. If both end in
            // "/isschool", or both in "/isedu", the override is used as is. Otherwise the other
            // suffix inside the override is swapped, e.g. stored "host/isedu" with override
            // "other/isschool" gives "other/isedu". If the stored address has neither suffix, the
            // stored address is kept.
            if (!IsStringUtil.isEmpty(customIP) && !REQUEST_IP_BASE.equals(customIP)) {
                if ((customIP.endsWith("/isschool") && oldLoginInterfaceIP.endsWith("/isschool"))
                        || (customIP.endsWith("/isedu") && oldLoginInterfaceIP.endsWith("/isedu"))) {
                    loginInterfaceIP = customIP;
                } else {
                    if (oldLoginInterfaceIP.endsWith("/isschool")) {
                        loginInterfaceIP = customIP.replace("/isedu", "/isschool");
                    } else if (oldLoginInterfaceIP.endsWith("/isedu")) {
                        loginInterfaceIP = customIP.replace("/isschool", "/isedu");
                    }
                }
            }
        }
        // With no address to call, the callback fails at once and no request is made.
        if(IsStringUtil.isEmpty(loginInterfaceIP)){
            configSaveCallBack.onFail();
            return;
        }
        final String url = loginInterfaceIP+ URL_LOGIN_CONFIG;
        //create param
        Map<String, Object> param = new HashMap<>();
        RequestConfig config = new RequestConfig();
        // The literal is never empty, so appname is always sent.
        if(!IsStringUtil.isEmpty("isapp")) {
            param.put("appname", "isapp");
        }
        if(!IsStringUtil.isEmpty(loginToken)) {
            param.put("token", loginToken);
        }
        if(!IsStringUtil.isEmpty(loginLanguage)) {
            param.put("language", loginLanguage);
        }
        if(!IsStringUtil.isEmpty(loginSchoolID)) {
            param.put("sl_id", loginSchoolID);
        }
        if(!IsStringUtil.isEmpty(loginUserID)) {
            param.put("userID", loginUserID);
        }
        if(!IsStringUtil.isEmpty(smsToken)) {
            param.put("loginSmsToken", smsToken);
        }
        if(!IsStringUtil.isEmpty(smsCode)) {
            param.put("loginSmsCode", smsCode);
        }
        if(!IsStringUtil.isEmpty(versionName)) {
            param.put("version", versionName);
        }
        // Debug builds wait 10 seconds to connect and to read, release builds 30 seconds. The
        // config object is passed as the last argument of post.
        if(ISConstant.DEBUG_MODE){
            config.setConnectTimeout(10000);
            config.setReadTimeout(10000);
        }else{
            config.setConnectTimeout(30000);
            config.setReadTimeout(30000);
        }

        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {

            @Override
            public void onFail(String errorMsg, String errorDetail) {
                configSaveCallBack.onFail();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                //返回数据出错
                configSaveCallBack.onFail();
            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String resultJson) {
                Log.e("loginlog","onSuccess "+url);
                // Gson reads the body into an untyped map, so JSON numbers become Double values.
                // When saveLoginInfo later turns this map back into JSON, a server value 1 comes
                // out as 1.0, which its Float parse of isVip accepts.
                Map<String, Object> map = new Gson().fromJson(resultJson, new HashMap<String, Object>().getClass());
                // The whole map goes to the caller unchanged. saveLoginInfo is the method here
                // that consumes a map of this shape.
                configSaveCallBack.onSuccess(map);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancelled() {

            }
        }, config);
    }

    /**
     * 请求短信验证码
     */
    @Override
    public void requestSmsCode(String tel, final IBaseModel.IBaseCallBackWithStringResultAndToastMsg callBack) {
        String loginBaseUrl = REQUEST_IP_BASE;
        //测试模式
        if(ISConstant.DEBUG_MODE){
            //用于测试,切换到别的版本,更改ip
            String customIP = String.valueOf(SPUtils.get(mContext, "customIP", ""));
            if (!IsStringUtil.isEmpty(customIP) && !REQUEST_IP_BASE.equals(customIP)) {
                loginBaseUrl = customIP;
            }
        }
        String url = loginBaseUrl + URL_GET_SMS_CODE;
        Map<String, Object> param = new HashMap<>();

        RequestConfig config = new RequestConfig();
        // A fresh random UUID is the token of each request. The bean holding it and the phone
        // number is turned into JSON, AES-encrypted URL-safe, and sent as the single "param"
        // value.
        UUID uuid = UUID.randomUUID();
        SmsRequestJsonBean bean = new SmsRequestJsonBean();
        bean.setTocken(uuid.toString());

        bean.setTel(tel);
        String plain =  new Gson().toJson(bean);
        String paramParam = null;
        // If encryption throws, the error is logged and "param" is sent as null.
        try {
            paramParam =AESCodingUtils.encryptToAES128_UrlSafe(plain,"YOUR_AES_KEY");
        }catch (Exception e){
            e.printStackTrace();
        }
        param.put("param",paramParam);
        param.put("appname", "isapp");
        // SMS requests use a fixed 10-second connect and read timeout in every build.
        config.setConnectTimeout(10000);
        config.setReadTimeout(10000);


        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {

            @Override
            public void onFail(String errorMsg, String errorDetail) {
                callBack.onFail(errorMsg);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                //返回数据出错
                callBack.onFail(errorCode);
            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String resultJson) {
                SmsGetJsonBean result = new Gson().fromJson(resultJson, SmsGetJsonBean.class);
                // A body that parses to null is reported with the data-handling string resource.
                if(result == null){
                    callBack.onFail(R.string.http_data_dispose_error);
                    return;
                }
                // Any non-zero code fails with the server's own message. On code 0 the caller
                // receives the token from the response, which identifies this SMS exchange in
                // later steps.
                if(result.getCode() != 0){
                    //请求失败
                    callBack.onFail(result.getMsg());
                    return;
                }
                //成功请求
                callBack.onSuccess(result.getToken());
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancelled() {

            }
        }, config);
    }

    /**
     * Wraps each account in a selection bean, in the same order and with duplicates kept. A null
     * source yields an empty list.
     */
    @Override
    public List<UserSelectInfoJsonBean> parseUserSelectList(ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> source) {
        List<UserSelectInfoJsonBean> result = new ArrayList<>();
        if(source != null) {
            //筛选用户
            for (int i = 0; i < source.size(); i++) {
                LoginGetFlagJsonBean.LoginUserInfoBean userInfo = source.get(i);
                UserSelectInfoJsonBean userSelect = new UserSelectInfoJsonBean(userInfo);
                result.add(userSelect);
            }
        }
        return result;
    }


    /**
     * Builds one school entry per distinct non-empty school id, in order of first appearance. For
     * example, users with schools A, B, A give [A, B], and the name comes from the first user seen
     * for each id.
     */
    @Override
    public List<DBSchool> parseSchoolSelectByArea(ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> source) {

        List<String> sl_ids = new ArrayList<>();
        List<DBSchool> result = new ArrayList<>();
        if(source != null) {
            //筛选用户
            for (int i = 0; i < source.size(); i++) {
                //获取用户的学校id
                LoginGetFlagJsonBean.LoginUserInfoBean userInfo = source.get(i);
                UserSelectInfoJsonBean userSelect = new UserSelectInfoJsonBean(userInfo);
                String id = userSelect.getSchoolId();
                if(!IsStringUtil.isEmpty(id) && !sl_ids.contains(userSelect.getSchoolId())) {
                    sl_ids.add(userSelect.getSchoolId());
                    // Only the school name and id are filled; the other constructor arguments are
                    // empty strings.
                    DBSchool school = new DBSchool("",userSelect.getSchoolName(),"",userSelect.getSchoolId());
                    result.add(school);
                }
            }
        }
        return result;
    }

    /**
     * Returns distinct school ids in first-seen order. Unlike the area variant, it skips only null
     * ids, so an empty id can appear once.
     */
    @Override
    public List<String> parseSchoolSelect(ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> source) {
        List<String> result = new ArrayList<>();
        if(source != null) {
            //筛选用户
            for (int i = 0; i < source.size(); i++) {
                //获取用户的学校id
                LoginGetFlagJsonBean.LoginUserInfoBean userInfo = source.get(i);
                UserSelectInfoJsonBean userSelect = new UserSelectInfoJsonBean(userInfo);
                String id = userSelect.getSchoolId();
                if(id != null && !result.contains(userSelect.getSchoolId())) {
                    result.add(userSelect.getSchoolId());
                }
            }
        }
        return result;
    }
    /**
     * For each school found in the local database among the given ids, this walks up the district
     * parent chain to the top-level district (parent id "0"). Each such district is collected
     * once.
     */
    @Override
    public List<DBDistrict> parseProvinceList(List<String> schools) {
        List<DBDistrict> result = new ArrayList<>();
        List<String> ids=new ArrayList<>();
        // The distinct query returns only schools that exist locally, so ids unknown to the
        // database add nothing.
        List<DBSchool> schoolList = ISApplication.getDaoSession(mContext)
                .queryBuilder(DBSchool.class)
                .where(SchoolDao.Properties.sl_id.in(schools)).distinct().list();
        if(schoolList != null) {
            for(int i = 0; i < schoolList.size();i++){
                String currentId = schoolList.get(i).getCs_district();
                //最多查3级城市
                for(int j = 0; j < 3;j++){
                    List<DBDistrict> currentCityList = ISApplication.getDaoSession(mContext)
                            .queryBuilder(DBDistrict.class).where(DistrictDao.Properties.dt_id.eq(currentId))
                            .orderAsc(DistrictDao.Properties.dt_order)
                            .list();
                    // When no row matches, currentId stays the same, so the remaining passes
                    // repeat the same lookup without result.
                    if(currentCityList == null || currentCityList.size() < 1){
                        continue;
                    }
                    //如果上级城市为0且未被选择过,则加入
                    if("0".equals(currentCityList.get(0).getDt_pid())
                            && !ids.contains(currentCityList.get(0).getDt_id())){
                        ids.add(currentCityList.get(0).getDt_id());
                        // Only the first row of the query, ordered by dt_order, is used.
                        result.add(currentCityList.get(0));
                        break;
                    }
                    //寻找上级的城市
                    currentId = currentCityList.get(0).getDt_pid();
                }
            }
        }
        return result;
    }


    /**
     * 获取学校的省份或直辖市,根据唯一的学校标识
     * @param schoolId 学校id
     * @return 省份或直辖市标识
     */
    private String queryProvinceIdBySchoolId(String schoolId){
        String result = null;
        List<DBSchool> source = ISApplication.getDaoSession(mContext)
                .queryBuilder(DBSchool.class)
                .where(SchoolDao.Properties.sl_id.eq(schoolId)).list();
        if(source != null && source.size() >= 1) {
            //获取学校的区域标识
            String currentId = source.get(0).getCs_district();
            //获取学校省份区域
            String schoolProvince = null;
            //最多查3级城市
            for(int j = 0; j < 3;j++){
                List<DBDistrict> currentDt = ISApplication.getDaoSession(mContext)
                        .queryBuilder(DBDistrict.class).where(DistrictDao.Properties.dt_id.eq(currentId))
                        .orderAsc(DistrictDao.Properties.dt_order)
                        .list();
                if(currentDt == null || currentDt.size() < 1){
                    continue;
                }
                //如果上级城市为0,则返回
                if("0".equals(currentDt.get(0).getDt_pid())){
                    schoolProvince =  currentDt.get(0).getDt_id();
                    break;
                }
                //寻找上级的城市
                currentId = currentDt.get(0).getDt_pid();
            }
             result = schoolProvince;
        }
        return result;
    }


    /**
     * Stores the school address used by later requests. In debug builds with an active override,
     * the override is stored instead of the server's value.
     */
    @Override
    public void saveSchoolIP(String everySchoolIp){

        //测试模式
        if(ISConstant.DEBUG_MODE){
            //用于测试,切换到别的版本,更改ip
            String customIP = String.valueOf(SPUtils.get(mContext, "customIP", ""));
            // The override is active only when non-empty and different from the default base, the
            // same test used by the request methods.
            if (IsStringUtil.isEmpty(customIP) || REQUEST_IP_BASE.equals(customIP)) {
                SPUtils.put(mContext, "schoolIP", everySchoolIp);
            } else {
                SPUtils.put(mContext, "schoolIP", customIP);
            }
        }else {
            SPUtils.put(mContext, "schoolIP", everySchoolIp);
        }
    }

    /**
     * Kept under "loginInterfaceIP", next to "schoolIP", so a later session can reach the same
     * login server.
     */
    private void saveLoginInterfaceIP(String loginInterfaceIP){
        SPUtils.put(mContext, "loginInterfaceIP", loginInterfaceIP);
    }

    private void uploadImage(String url, Map<String,String> config, InputLoginInfoBean inputLoginInfo, final Map<String, Object> configMap, final IBaseModel.IBaseCallBack configSaveCallBack) {
        final String schoolID = config.get("schoolID");
        final String userid = config.get("userID");
        final String imagePath = config.get("imagePath");

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<KeyValue> parameters = new ArrayList<>();
                File file = new File(imagePath);
                parameters.add(new KeyValue("file", file));
                parameters.add(new KeyValue("slid", schoolID));
                parameters.add(new KeyValue("userid", userid));
                parameters.add(new KeyValue("appname", "isapp"));
                ISHttpUtils.upload(url,null, parameters,new CommonHttpCallback<String>() {
                    @Override
                    public void onFail(String errorMsg, String errorDetail) {
                        saveLoginInfo(inputLoginInfo, configMap, configSaveCallBack);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        saveLoginInfo(inputLoginInfo, configMap, configSaveCallBack);
                    }

                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onSuccess(String resultJson) {
                        PhotoPathJsonBean bean = new Gson().fromJson(resultJson, PhotoPathJsonBean.class);
                        String path = bean.getPath();
                        if (path != null && !path.equals("")) {
                            configMap.put("appphoto",path);
                            saveLoginInfo(inputLoginInfo, configMap, configSaveCallBack);

                        }else{
                            saveLoginInfo(inputLoginInfo, configMap, configSaveCallBack);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
            }
        }).start();
    }

    /**
     * Persists a successful login and reports success to the caller. requestWallowTime runs first,
     * so it reads the login bean the application held before this call; the new bean is set
     * further down. Preferences and the login bean are filled from both the user's input and the
     * configuration map, the account row is then saved, and chat login is started.
     */
    @Override
    public void saveLoginInfo(final InputLoginInfoBean inputLoginInfo, final Map<String, Object> configMap, final IBaseModel.IBaseCallBack configSaveCallBack){


        //请求学生防沉迷时间
        requestWallowTime();

        String userChatId = null;
        // Identity and credential preferences come straight from the user's input, not from the
        // server's configuration.
        SPUtils.put(mContext, "schoolID", inputLoginInfo.getSchoolId());
        SPUtils.put(mContext, "userID", inputLoginInfo.getUserId());
        SPUtils.put(mContext, "userPassword", inputLoginInfo.getPassword());
        SPUtils.put(mContext, "token", inputLoginInfo.getToken());
        SPUtils.put(mContext, "loginInputId", inputLoginInfo.getLoginInputID());
        SPUtils.put(mContext, "encryptedPassword", inputLoginInfo.getEncryptedPassword());

        LoginConfigJsonBean loginConfig = null;
        // The untyped map is bound to the typed configuration bean by serializing it back to JSON
        // and parsing that JSON again. Complex-key serialization keeps any non-string map keys in
        // a form Gson can read back.
        String resultMapJson = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(configMap);
        loginConfig = new Gson().fromJson(resultMapJson,LoginConfigJsonBean.class);
        SPUtils.put(mContext, "schoolName", loginConfig.getSchoolName());
        SPUtils.put(mContext, "userName", loginConfig.getUserName());
        SPUtils.put(mContext, "posname", loginConfig.getPosname());
        SPUtils.put(mContext, "userType", loginConfig.getUserType());
        SPUtils.put(mContext, "userRight", loginConfig.getRightId());
        SPUtils.put(mContext, "navicolor", loginConfig.getNaviColor());
        SPUtils.put(mContext, "btnColor", loginConfig.getBtnColor());
        SPUtils.put(mContext, "photo", loginConfig.getPhoto());
        SPUtils.put(mContext, "chatPhoto", loginConfig.getChatPhoto());
        SPUtils.put(mContext, "chatType", loginConfig.getChatType());
        SPUtils.put(mContext, "ChatAd", loginConfig.getChatAd());
        SPUtils.put(mContext, "chatPayMoney", loginConfig.getChatPayMoney());
        SPUtils.put(mContext, "ChatAdStatus", loginConfig.getChatAdStatus());
        SPUtils.put(mContext, "AutoLoginChat", loginConfig.getAutoLoginChat());
        // An empty phone number is stored as "".
        if(IsStringUtil.isEmpty(loginConfig.getPhone())) {
            SPUtils.put(mContext, "phone", "");
        }else{
            SPUtils.put(mContext, "phone", loginConfig.getPhone());
        }
        // The server's per-school address goes through the debug override rule in saveSchoolIP.
        saveSchoolIP(loginConfig.getEverySchoolIp());
        saveLoginInterfaceIP(inputLoginInfo.getLoginInterfaceIP());
        // isVip is read as a float and truncated, so "1.0" gives 1. A null or unparsable value is
        // logged and leaves the flag at 0.
        int vipFlag = 0;
        try {
            vipFlag = (int) Float.parseFloat(loginConfig.getIsVip());
        }catch (Exception e){
            e.printStackTrace();
        }
        SPUtils.put(mContext, "vipFlag", vipFlag);
        SPUtils.put(mContext, "language_state", loginConfig.getLanguage());
        SPUtils.put(mContext, "loginFlag", true);
        // Only the first advert in the list is used. With no adverts, needShowAdvert becomes 0 and
        // the other advert preferences keep their earlier values.
        if (loginConfig.getAdList() != null && loginConfig.getAdList().size() > 0) {
            SPUtils.put(mContext, "advertID", loginConfig.getAdList().get(0).getAdId());
            SPUtils.put(mContext, "needShowAdvert", loginConfig.getAdList().get(0).getNeedShowAdvert());
            SPUtils.put(mContext, "advertShowUrl", loginConfig.getAdList().get(0).getAdvertshowUrl());
            SPUtils.put(mContext, "repeatAdvert", loginConfig.getAdList().get(0).getRepeatAdvert());
        } else {
            SPUtils.put(mContext, "needShowAdvert", 0);
        }

        // A missing home URL is stored in preferences as "", but the login bean further down
        // receives the raw value.
        String homeUrl = loginConfig.getHomeUrl();
        if(IsStringUtil.isEmpty(homeUrl)){
            homeUrl = "";
        }
        //保存首页地址
        SPUtils.put(mContext, "homeUrl", homeUrl);
        SPUtils.put(mContext,"contactVisibility",loginConfig.getContactVisibility());

        //登陆成功信息保存个人信息实体
        final LoginResultInfoBean loginResultInfoBean = new LoginResultInfoBean();
        // The bean mirrors what was just written to preferences, so code holding the application
        // object does not need to read preferences back.
        loginResultInfoBean.setSchoolID(inputLoginInfo.getSchoolId());
        loginResultInfoBean.setUserID(inputLoginInfo.getUserId());
        loginResultInfoBean.setLogininputID(inputLoginInfo.getLoginInputID());
        loginResultInfoBean.setPhone(inputLoginInfo.getPhone());
        loginResultInfoBean.setPassword(inputLoginInfo.getPassword());
        loginResultInfoBean.setEncryptedPassword(inputLoginInfo.getEncryptedPassword());
        loginResultInfoBean.setSchoolName(loginConfig.getSchoolName());
        loginResultInfoBean.setUserName(loginConfig.getUserName());
        loginResultInfoBean.setPosname(loginConfig.getPosname());
        loginResultInfoBean.setUserType(loginConfig.getUserType());
        loginResultInfoBean.setUserRight(loginConfig.getRightId());
        loginResultInfoBean.setIsVip(vipFlag);
        if (loginConfig.getAdList() != null && loginConfig.getAdList().size() > 0) {
            loginResultInfoBean.setAdvertId(loginConfig.getAdList().get(0).getAdId());
            loginResultInfoBean.setNeedShowAdvert(loginConfig.getAdList().get(0).getNeedShowAdvert());
            loginResultInfoBean.setAdvertshowUrl(loginConfig.getAdList().get(0).getAdvertshowUrl());
            loginResultInfoBean.setRepeatAdvert(loginConfig.getAdList().get(0).getRepeatAdvert());
        } else {
            loginResultInfoBean.setNeedShowAdvert(0);
        }

        // In debug builds with an override, both the school address and the login-interface
        // address in the bean become the override. Otherwise they come from the server and the
        // input respectively.
        if (ISConstant.DEBUG_MODE) {
            String customIP = String.valueOf(SPUtils.get(mContext, "customIP", ""));
            if (IsStringUtil.isEmpty(customIP) || REQUEST_IP_BASE.equals(customIP)) {
                loginResultInfoBean.setSchoolIp(loginConfig.getEverySchoolIp());
                loginResultInfoBean.setLoginInterfaceIP(inputLoginInfo.getLoginInterfaceIP());
            } else {
                loginResultInfoBean.setSchoolIp(customIP);
                loginResultInfoBean.setLoginInterfaceIP(customIP);
            }
        } else {
            loginResultInfoBean.setSchoolIp(loginConfig.getEverySchoolIp());
            loginResultInfoBean.setLoginInterfaceIP(inputLoginInfo.getLoginInterfaceIP());
        }

        // The web-service URL is the school address with its "/isschool" suffix removed, or
        // failing that "/isedu", plus the method path. For example, "host/isschool" becomes "host"
        // followed by WEB_SERVER_METHOD. replaceAll removes every occurrence, not only the final
        // one.
        String webIP = loginResultInfoBean.getSchoolIp();
        if (webIP.contains("/isschool")) {
            webIP = webIP.replaceAll("/isschool", "");
        } else if (webIP.contains("/isedu")) {
            webIP = webIP.replaceAll("/isedu", "");
        }
        loginResultInfoBean.setWebServiceUrl(webIP +ISConstant.WEB_SERVER_METHOD);
        if(!IsStringUtil.isEmpty(loginConfig.getNaviColor())) {
            loginResultInfoBean.setNavicolor(loginConfig.getNaviColor());
        }else{
            loginResultInfoBean.setNavicolor(String.valueOf(SPUtils.get(mContext, "navicolor","")));
        }
        if(!IsStringUtil.isEmpty(loginConfig.getBtnColor())) {
            loginResultInfoBean.setBtnColor(loginConfig.getBtnColor());
        }else{
            loginResultInfoBean.setBtnColor(String.valueOf(SPUtils.get(mContext, "btnColor","")));
        }
        loginResultInfoBean.setUserImage(loginConfig.getPhoto());
        loginResultInfoBean.setGroupId(loginConfig.getGroupid());
        // With no dedicated chat photo, the profile photo is used.
        if(IsStringUtil.isEmpty(loginConfig.getChatPhoto())) {
            loginResultInfoBean.setChatPhoto(loginConfig.getPhoto());
        }else{
            loginResultInfoBean.setChatPhoto(loginConfig.getChatPhoto());
        }
        loginResultInfoBean.setChatType(loginConfig.getChatType());
        loginResultInfoBean.setChatAd(loginConfig.getChatAd());
        loginResultInfoBean.setChatAdStatus(loginConfig.getChatAdStatus());
        loginResultInfoBean.setAutoLoginChat(loginConfig.getAutoLoginChat());
        loginResultInfoBean.setChatPayMoney(loginConfig.getChatPayMoney());
        loginResultInfoBean.setWxBindingImg(loginConfig.getWxHeadImageUrl());
        loginResultInfoBean.setWxFlag(loginConfig.getWxflag());
        // The chat id joins school and user ids with an underscore, e.g. school 12 and user 345
        // give "12_345". The same id becomes the local chat id of the account row.
        loginResultInfoBean.setChatID(inputLoginInfo.getSchoolId() + "_" + inputLoginInfo.getUserId());
        // The chat name is the user name with the user type appended, with no separator.
        loginResultInfoBean.setChatName(loginConfig.getUserName()+loginConfig.getUserType());
        loginResultInfoBean.setToken(inputLoginInfo.getToken());
        loginResultInfoBean.setLoginFlag(true);
        // The time of the last database version falls back to 0 when none was stored.
        loginResultInfoBean.setVersionLastTime((Long) SPUtils.get(mContext, "dbVersion_time", 0L));
        loginResultInfoBean.setHomeUrl(loginConfig.getHomeUrl());
        loginResultInfoBean.setContactVisibility(loginConfig.getContactVisibility());
        loginResultInfoBean.setChangeSchoolList(loginConfig.getChangeSchoolList());
        loginResultInfoBean.setWeChatViewFlag(loginConfig.getWeChatViewFlag());

        ((ISApplication) mContext.getApplication()).setLoginInfo(loginResultInfoBean);

        //保存用户信息账户
        final DBAccount data = new DBAccount();
        // The account row uses login style "0" and keeps the token in its ext field. It is written
        // through DBHelper below.
        userChatId = loginResultInfoBean.getChatID();
        data.setLocalHuanxinID(userChatId);
        data.setUserID(loginResultInfoBean.getUserID());
        data.setSchoolID(loginResultInfoBean.getSchoolID());
        data.setUserPassword(loginResultInfoBean.getPassword());
        data.setSchoolName(loginResultInfoBean.getSchoolName());
        data.setUserName(loginResultInfoBean.getUserName());
        data.setUserHead(loginResultInfoBean.getUserImage());
        data.setPhoneNo(loginResultInfoBean.getPhone());
        data.setUserType(loginResultInfoBean.getUserType());
        data.setLoginStyle("0");
        data.setExt(loginResultInfoBean.getToken());
        data.setLoginInputID(loginResultInfoBean.getLogininputID());
        data.setLoginInterfaceIP(loginResultInfoBean.getLoginInterfaceIP());
        data.setEncryptedPassword(loginResultInfoBean.getEncryptedPassword());
        DBHelper.getInstance(mContext).addAccount(data);

        //加入用户聊天自增列表
        final EaseAtMessageHelper easeAtMessageHelper = EaseAtMessageHelper.get(mContext.getApplicationContext());
        // Registers the new chat id with the chat @-message helper before chat login is attempted.
        easeAtMessageHelper.loginAndsetList(userChatId);

        //登陆聊天当前用户
        try {
            // Any connected chat session is logged out first, so the new account does not share
            // it.
            if(EMClient.getInstance().isConnected()){
                EMClient.getInstance().logout(true);
            }
            // Chat login starts only when auto-login is "1" and the chat type is "1" or "3", or
            // the chat type is "4" and the user type is the teacher type. In all other cases no
            // chat login is attempted.
            if ("1".equals(loginConfig.getAutoLoginChat())
                    && ("1".equals(loginResultInfoBean.getChatType())
                            || "3".equals(loginResultInfoBean.getChatType())
                            || ("4".equals(loginResultInfoBean.getChatType()) && "教师".equals(loginResultInfoBean.getUserType())))) {
                Map<String, Object> registerMap = new HashMap<>();
                registerMap.put("nickname",loginResultInfoBean.getUserName()+loginResultInfoBean.getUserType());
                registerMap.put("userid",loginResultInfoBean.getUserID());
                registerMap.put("slid",loginResultInfoBean.getSchoolID());

                // Chat setup runs through a callback, and configSaveCallBack.onSuccess below does
                // not wait for it. The chat user id and password are copied from the huanxinID and
                // password entries of registerMap only when setup reports success, which also
                // refreshes the push token.
                ChatOperationUtil.initChat(mContext, loginResultInfoBean.getSchoolIp(), registerMap, new IBaseModel.IBaseCallBack() {
                    @Override
                    public void onSuccess() {
                        loginResultInfoBean.setChatUserId(String.valueOf(registerMap.get("huanxinID")));
                        loginResultInfoBean.setChatPassword(String.valueOf(registerMap.get("password")));
                        loginResultInfoBean.setChatName(loginResultInfoBean.getUserName()+loginResultInfoBean.getUserType());
                        //更新token
                        EasePushUtils.getToken(mContext);
                    }

                    @Override
                    public void onFail() {
                        Log.e("loginlog","onError ");
                    }

                    @Override
                    public void onProgress() {

                    }
                });
            }
        }catch (Exception e){
            // Chat errors are logged only; the login itself still completes.
            e.printStackTrace();
        }
        //更改文件存放路径
        if (!IsStringUtil.isEmpty(loginResultInfoBean.getSchoolID()) && !IsStringUtil.isEmpty(loginResultInfoBean.getUserID())) {
            // Per-user files go into a directory named by the MD5 of "schoolId_userId" between
            // slashes. This is a static field, so it is shared by the whole process and changes on
            // every login that has both ids.
            ISConstant.FILE_SAVE_DIR_USER = "/" + MDCodingUtil.md5Coding(loginResultInfoBean.getSchoolID() + "_" + loginResultInfoBean.getUserID()) + "/";
        }
        // Success is reported once preferences, the login bean and the account row are all
        // written.
        configSaveCallBack.onSuccess();
    }



    /**
     * Reports the student's usage period to the school server, then clears the locally tracked
     * period.
     */
    private void requestWallowTime(){

        // Nothing is reported when the host activity is LoadActivity.
        if(mContext instanceof LoadActivity){
            return;
        }
        final ISApplication app = (ISApplication) mContext.getApplication();
        // Uses the login bean currently held by the application; when called from saveLoginInfo,
        // that is the previous session's bean.
        LoginResultInfoBean userInfo = app.getLoginInfo();
        final String userId = userInfo.getUserID();
        String userType = userInfo.getUserType();
        String wallowIp = userInfo.getSchoolIp();
        String schoolId = userInfo.getSchoolID();

        //学生防沉迷时间
        if("学生".equals(userType)) {
            // The stored period bounds default to 0 and are sent as decimal strings.
            long residueEndTime = (long)SPUtils.get(mContext,"residueEndTime",0l);
            long residueStartTime = (long)SPUtils.get(mContext,"residueStartTime",0l);
            // The request goes to the school address rather than the login base.
            String url = wallowIp + "/data/phone/getWallowTime.json";
            Map<String,Object> map = new HashMap<>();
            map.put("sl_id",schoolId);
            map.put("userid", userId);
            map.put("begintime",String.valueOf(residueStartTime));
            map.put("endtime",String.valueOf(residueEndTime));

            //开启网络请求
            ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                @Override
                public void onFail(String errorMsg, String errorDetail) {

                }

                @Override
                public void onFail(int errorCode, String errorMsg) {

                }

                @Override
                public void onProgress(double progress) {

                }

                @Override
                public void onSuccess(String resultJson) {

                }

                @Override
                public void onFinish() {
                    // All three residue counters are reset and the application's timer is
                    // cancelled in onFinish. The success and failure handlers do nothing.
                    SPUtils.put(mContext, "residueUseTime",0l);
                    SPUtils.put(mContext, "residueStartTime",0l);
                    SPUtils.put(mContext, "residueEndTime",0l);
                    if(app.getTimer() != null){
                        app.getTimer().cancel();
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
        }
    }
}
