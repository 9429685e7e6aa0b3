/*
 * Holds the logged-in user's profile and runs app-wide checks from the Application object. Startup
 * exits rooted devices outside debug mode, sets the shared file root, and registers activity
 * lifecycle callbacks. Those callbacks drive a time limit for student accounts: the server's
 * remaining time is fetched on return to the foreground, a Timer kicks the user to the login
 * screen when it runs out, and time used in the background is saved to SharedPreferences. A
 * device-authorization flow checks a code against a local file, SharedPreferences and a server,
 * and shows a blocking dialog whose exit needs a date-based code.
 */
package com.example.is;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.example.is.activities.TabActivity;
import com.example.is.activities.login.LoadActivity;
import com.example.is.bean.jsonbean.AntiAddictionJsonBean;
import com.example.is.bean.jsonbean.AuthorizationAPPJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.net.AppUpdateUtil;
import com.example.is.utils.net.BlockAppUtil;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.tool.DebuggerUtils;
import com.example.is.utils.tool.ReadWriteFileUtils;
import com.example.is.utils.ui.KeyboardUtil;
import com.example.is.utils.ui.MyImageLoader;
import com.google.gson.Gson;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.obvalia.base.BaseApplication;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Constant.ISMsgConstant;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.tool.PhoneInfoUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.ActivityController;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.photoSelect.CoreConfig;
import com.obvalia.fileselectorlibrary.utils.photoSelect.FunctionConfig;
import com.obvalia.fileselectorlibrary.utils.photoSelect.ThemeConfig;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.isptchat.EaseUI;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ISApplication extends BaseApplication {

    /**
     * Cached login profile; getLoginInfo rebuilds it from SharedPreferences whenever it is null or
     * has no user ID.
     */
    private LoginResultInfoBean loginInfo;
    private Timer         timer;
    /**
     * Millisecond timestamp when the current student foreground session started; it stays 0 until
     * requestWallowTime first sets it, and onActivityPaused uses 0 to mean nothing to deduct.
     */
    private long          startTime  = 0;
    /**
     * Static handle to this Application, set in onCreate; getContext and the anti-addiction HTTP
     * callback read it, so both return or use null before onCreate runs.
     */
    private static Context mContext;

    /**
     * Lazy reload: if SharedPreferences hold no user ID either, every call builds a fresh bean, so
     * callers always get a non-null object but may see empty fields.
     */
    public LoginResultInfoBean getLoginInfo() {
        if(loginInfo==null||IsStringUtil.isEmpty(loginInfo.getUserID())){
            loginInfo = getLoginInfoFromSp();
        }
        return loginInfo;
    }

    public void setLoginInfo(LoginResultInfoBean loginInfo) {
        this.loginInfo = loginInfo;
    }

    @Override
    public void onCreate() {
        // The root check runs before super.onCreate; on a rooted device outside debug mode the
        // process exits and no later setup happens.
        if (!ISConstant.DEBUG_MODE){
            boolean isRoot = PhoneInfoUtil.checkGetRootAuth();
            if (isRoot){
                ToastUtil.showToast(this,getString(R.string.phone_is_root) + getString(R.string.app_name));
                ActivityController.finishAll();
                System.exit(0);
                return;
            }
        }

        // Runs before super.onCreate, so the debuggable check happens before base initialization.
        DebuggerUtils.checkDebuggableInNotDebugModel(this);
        super.onCreate();

        getApplicationContext();
        // ISPT_PATH must be set here before any code builds paths from it, such as initGallery's
        // photo folder and the authorization file read and written below.
        ISConstant.ISPT_PATH = getExternalFilesDir("ispt").getAbsolutePath();
        mContext = this;
        // One callback instance lives for the whole process, so its foreground flag and
        // started-activity count span all activities.
        registerActivityLifecycleCallbacks(new IsActivityLifecycleCallbacks());

    }

    /**
     * Returns true only when a running process has this process's pid and the application's main
     * process name, i.e. when the code is running in the main process rather than a secondary one.
     */
    private boolean shouldInitMiPush(){
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos){
            if (info.pid == myPid && mainProcessName.equals(info.processName)){
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化多媒体选择控件
     */
    private void initGallery() {


        // 设置主题
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(UIUtils.getColor(this, R.color.zhuangtailan))
                .setCheckSelectedColor(UIUtils.getColor(this, R.color.default_btn_bg))
                .setFabNornalColor(UIUtils.getColor(this, R.color.default_btn_bg))
                .setFabPressedColor(UIUtils.getColor(this, R.color.default_btn_bg))
                .build();

        // 配置功能
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(true)
                .setCropSquare(false)
                .setEnablePreview(false)
                .build();


        // initGallery joins the theme, feature switches and this image loader into one CoreConfig
        // and passes it to FileSelect.init.
        MyImageLoader imageloader = new MyImageLoader();

        // The same folder is used for new camera photos and for the edit cache; with ISPT_PATH set
        // in onCreate it sits under the app's external "ispt" directory.
        String photoDir = ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/" + "image" + "/";

        // 配置imageloader
        CoreConfig coreConfig = new CoreConfig.Builder(this, imageloader, theme)
                .setDebug(ISConstant.DEBUG_MODE)
                .setTakePhotoFolder(new File(photoDir))
                .setEditPhotoCacheFolder(new File(photoDir))
                .setFunctionConfig(functionConfig)
                .build();
        // FileSelect reads this global config, so it must run before any photo or file selection
        // opens.
        FileSelect.init(coreConfig);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext runs before onCreate, so the AGConnect config is overlaid before any
        // code reads it.
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(base);
        config.overlayWith(new LazyInputStream(base) {
            @Override
            public InputStream get(Context context) {
                try {
                    // The stream is opened lazily when the config is first read; the caller is
                    // responsible for closing it.
                    return context.getAssets().open("agconnect-services.json");
                } catch (IOException e) {
                    // A missing or unreadable asset yields null instead of an exception, so
                    // startup continues without the overlay.
                    return null;
                }
            }
        });

    }

    /**
     * 从本地存储获取登录用户信息
     */
    private LoginResultInfoBean getLoginInfoFromSp() {
        // Each field comes from its own SharedPreferences key with an empty or neutral default;
        // the result is always a new bean with loginFlag false, and nothing is written back.
        LoginResultInfoBean loginInfo = new LoginResultInfoBean();

        String schoolID = String.valueOf(SPUtils.get(this, "schoolID", ""));
        String userID = String.valueOf(SPUtils.get(this, "userID", ""));
        String phone = String.valueOf(SPUtils.get(this, "phone", ""));
        String password = String.valueOf(SPUtils.get(this, "userPassword", ""));
        String encryptedPassword = String.valueOf(SPUtils.get(this, "encryptedPassword", ""));
        String schoolName = String.valueOf(SPUtils.get(this, "schoolName", ""));
        String userName = String.valueOf(SPUtils.get(this, "userName", ""));
        String posname = String.valueOf(SPUtils.get(this, "posname", ""));
        String userType = String.valueOf(SPUtils.get(this, "userType", ""));
        String userRight = String.valueOf(SPUtils.get(this, "userRight", ""));
        String schoolIP = String.valueOf(SPUtils.get(this, "schoolIP", ""));
        String loginInterfaceIP = String.valueOf(SPUtils.get(this, "loginInterfaceIP", ""));
        String navicolor = String.valueOf(SPUtils.get(this, "navicolor", ""));
        String btnColor = String.valueOf(SPUtils.get(this, "btnColor", ""));
        String photo = String.valueOf(SPUtils.get(this, "photo", ""));
        String version = String.valueOf(SPUtils.get(this, "version", "0"));
        String updateUrl = String.valueOf(SPUtils.get(this, "udpateUrl", "http://app.vendor.example/APP/ISandroid.apk"));
        String versionPrompt = String.valueOf(SPUtils.get(this, "versionPrompt", ""));
        // These casts need the stored value to have exactly this type (Boolean, Integer, Long); a
        // key saved with another type throws ClassCastException here.
        boolean needUpdate = (boolean) SPUtils.get(this, "needUpdate", false);
        String wxBindingImg = String.valueOf(SPUtils.get(this, "wxBindingImg", ""));
        String wxFlag = String.valueOf(SPUtils.get(this, "wxFlag", ""));
        String token = String.valueOf(SPUtils.get(this, "token", ""));
        String customIP = String.valueOf(SPUtils.get(this, "customIP", ""));
        int vipFlag = (int) SPUtils.get(this, "vipFlag", 0);
        String chatType = String.valueOf(SPUtils.get(this, "chatType", ""));
        // May be null when the key is absent, and it is passed to setChatAd as null.
        ArrayList chatAds = (ArrayList) SPUtils.get(this, "ChatAd", null);
        String chatAdStatus = String.valueOf(String.valueOf(SPUtils.get(this, "ChatAdStatus", "0")));
        String autologinChat = String.valueOf(SPUtils.get(this, "AutoLoginChat", ""));
        String chatPayMoney = String.valueOf(SPUtils.get(this, "chatPayMoney", ""));
        String chatPhoto = String.valueOf(SPUtils.get(this, "chatPhoto", ""));
        String groupid = String.valueOf(SPUtils.get(this, "groupid", ""));
        long dbVersionTime = (long) SPUtils.get(this, "dbVersion_time", 0l);

        //首页链接
        String homeUrl = String.valueOf(SPUtils.get(this, "homeUrl", ""));

        //是否需要通讯录
        boolean contactVisibility = (boolean) SPUtils.get(this, "contactVisibility", true);

        //广告id
        int advertID = (int) SPUtils.get(this, "advertID", 0);

        //是否需要展示广告
        int needShowAdvert = (int) SPUtils.get(this, "needShowAdvert", 0);
        //广告展示链接
        String advertshowUrl = String.valueOf(SPUtils.get(this, "advertShowUrl", ""));
        //重复出现广告的频次
        int repeatAdvert = (int) SPUtils.get(this, "repeatAdvert", 1);


        loginInfo.setSchoolID(schoolID);
        loginInfo.setUserID(userID);
        loginInfo.setPhone(phone);
        loginInfo.setPassword(password);
        loginInfo.setEncryptedPassword(encryptedPassword);
        loginInfo.setSchoolName(schoolName);
        loginInfo.setUserName(userName);
        loginInfo.setPosname(posname);
        loginInfo.setUserType(userType);
        loginInfo.setUserRight(userRight);
        loginInfo.setUserImage(photo);
        // Derived IDs: school "S1" and user "U9" give chat ID "S1_U9"; with no saved login both
        // are empty and the ID is just "_".
        loginInfo.setChatID(schoolID + "_" + userID);
        loginInfo.setChatName(userName + userType);
        loginInfo.setVersion(version);
        loginInfo.setUpdateUrl(updateUrl);
        loginInfo.setVersionPrompt(versionPrompt);
        loginInfo.setNeedUpdate(needUpdate);
        loginInfo.setGroupId(userName + groupid);

        // In debug mode a saved custom IP overrides both the school and login addresses, unless it
        // is empty or equals the built-in default URL, in which case the saved addresses are kept.
        if (ISConstant.DEBUG_MODE) {
            if (IsStringUtil.isEmpty(customIP) || "http://app.vendor.example:8084/isschool".equals(customIP)) {
                loginInfo.setSchoolIp(schoolIP);
                loginInfo.setLoginInterfaceIP(loginInterfaceIP);
            } else {
                loginInfo.setSchoolIp(customIP);
                loginInfo.setLoginInterfaceIP(customIP);
            }
        } else {
            loginInfo.setSchoolIp(schoolIP);
            loginInfo.setLoginInterfaceIP(loginInterfaceIP);
        }

        //截取和拼装接口地址的规则
        String subIP = loginInfo.getSchoolIp();
        //先移除旧地址的基础部分，再和接口地址拼装，就生成新地址
        if (subIP.contains("/isschool")) {
            subIP = subIP.replaceAll("/isschool", "");
        } else if (subIP.contains("/isedu")) {
            subIP = subIP.replaceAll("/isedu", "");
        }

        // An empty school IP leaves just WEB_SERVER_METHOD as the web service URL.
        loginInfo.setWebServiceUrl(subIP + ISConstant.WEB_SERVER_METHOD);
        loginInfo.setNavicolor(navicolor);
        loginInfo.setBtnColor(btnColor);
        loginInfo.setWxBindingImg(wxBindingImg);
        loginInfo.setWxFlag(wxFlag);
        loginInfo.setToken(token);

        // A profile restored from storage is always marked as not logged in during this run.
        loginInfo.setLoginFlag(false);

        loginInfo.setIsVip(vipFlag);

        loginInfo.setChatPhoto(chatPhoto);
        loginInfo.setChatType(chatType);
        loginInfo.setChatAd(chatAds);
        loginInfo.setChatAdStatus(chatAdStatus);
        loginInfo.setAutoLoginChat(autologinChat);
        loginInfo.setChatPayMoney(chatPayMoney);

        loginInfo.setVersionLastTime(dbVersionTime);


        loginInfo.setHomeUrl(homeUrl);
        loginInfo.setContactVisibility(contactVisibility);
        loginInfo.setNeedShowAdvert(needShowAdvert);
        loginInfo.setAdvertshowUrl(advertshowUrl);
        loginInfo.setRepeatAdvert(repeatAdvert);
        return loginInfo;
    }


    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Returns the countdown Timer built by parseResidue, or null if none has been built yet; a
     * cancelled timer is still returned.
     */
    public Timer getTimer() {
        return timer;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Tracks foreground state across all activities: mFinalCount counts started activities, and
     * isRunInForeground is true once a student's usage session has been started and its time
     * request sent.
     */
    private class IsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Guards requestWallowTime so that repeated resumes in one foreground session send only
         * one time request; it is reset on pause-to-background, on TabActivity creation, and when
         * the time runs out.
         */
        boolean isRunInForeground = false;
        /**
         * Rises in onActivityStarted and falls in onActivityStopped; 0 after a stop means no
         * activity of the app is visible.
         */
        int mFinalCount = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Creating TabActivity forces a new session: the flag is cleared so the following
            // requestWallowTime refetches the remaining time even if a session was already
            // running.
            if (activity instanceof TabActivity) {
                isRunInForeground = false;
                requestWallowTime(activity);
            }

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Started and stopped come in pairs for each activity, so a switch between two
            // activities never drops the count to 0.
            mFinalCount++;
            if (EaseUI.getInstance().getNotifier()!=null){
                EaseUI.getInstance().getNotifier().reset();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // LoadActivity and the permission request screen skip both the time check and the
            // version refresh.
            if ((activity instanceof LoadActivity)||activity instanceof PermissionActivity) {
                return;
            }else{
                long timeCurrent = System.currentTimeMillis() ;
                requestWallowTime(activity);

                String oldId = String.valueOf(SPUtils.get(activity, "dbVersion_ID", ""));
                String userId = ISApplication.this.getLoginInfo().getSchoolID() + "_" + ISApplication.this.getLoginInfo().getUserID();
                boolean isDifferent = false;
                // The "_" test skips the account-switch case when no user is saved, since schoolID
                // and userID are then both empty.
                if (!oldId.equals(userId)&&!userId.equals("_")) {
                    //切换了账号，重新请求版本
                    isDifferent = true;
                }
                long lastTime = ISApplication.this.getLoginInfo().getVersionLastTime();
                // With no saved version timestamp the method returns before checking for a new
                // version, even when the account has changed.
                if (lastTime<=0){
                    return;
                }
                // 超过4小时或切换了账号时刷新版本信息
                boolean needrefresh = isDifferent ? true :(timeCurrent-lastTime)<14400000L ? isDifferent:true;
                // Tracing the ternary: an account change always refreshes; otherwise less than
                // 14,400,000 ms (4 × 60 × 60 × 1000) since the last check yields false, and 4
                // hours or more yields true.
                if (needrefresh) {
                    //获取最新版本信息
                    String url = IsStringUtil.isEmpty(loginInfo.getSchoolIp()) ? "http://app.vendor.example:8084/isschool/isschool/data/phone/getVersionAndColor.json" : loginInfo.getSchoolIp() + "/data/phone/getVersionAndColor.json";
                    String userid = loginInfo.getUserID();
                    String schoolid = loginInfo.getSchoolID();
                    AppUpdateUtil.getNewVersion(activity, url, userid, schoolid, false);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String userType = ((ISApplication) activity.getApplication()).getLoginInfo().getUserType();
            // Runs only when the app has really left the foreground during a started student
            // session; pauses between the app's own activities fail the first test and change
            // nothing.
            if (!AppInfoUtil.isAppOnForeground(activity) && isRunInForeground && "学生".equals(userType)) {
                //app从前台 退出到后台时，停止计算防沉迷时间，
                long lastTime = (long) SPUtils.get(activity, "residueUseTime", 0l);
                long curTime = System.currentTimeMillis();
                long endTime = 0;
                if (startTime != 0) {
                    endTime = curTime;
                }

                // Deducts this session's length from the saved remainder; if startTime is 0 then
                // endTime is also 0 and nothing is deducted. Example: saved 600,000 ms, startTime
                // 1,000, now 61,000 gives 540,000 ms left.
                lastTime = lastTime - (endTime - startTime);

                SPUtils.put(activity, "residueUseTime", lastTime);         //剩余毫秒数
                SPUtils.put(activity, "residueStartTime", startTime);       //起始时间（当次使用）
                SPUtils.put(activity, "residueEndTime", endTime);          //结束时间（当次使用）(当当前时间)
                // Cancelling stops the pending time-out; the saved start and end times let the
                // next foreground request report this session to the server.
                if (timer != null) {
                    //结束定时器
                    timer.cancel();
                }
                isRunInForeground = false;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The background toast fires each time the count returns to 0.
            mFinalCount--;
            //如果mFinalCount ==0，说明是前台到后台
            if (mFinalCount == 0) {
                ToastUtil.showToast(ISApplication.this, ISApplication.this.getString(R.string.app_name) + ISApplication.this.getString(R.string.app_enter_background));
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }



        /**
         * Only students get timed. On the first foreground entry of a session it records
         * startTime, reports the previous background session's start and end times to the server,
         * and passes the returned remaining milliseconds to parseResidue.
         */
        private void requestWallowTime(Activity activity){

            if (activity instanceof LoadActivity){
                return;
            }


            LoginResultInfoBean loginInfo = ((ISApplication) activity.getApplication()).getLoginInfo();
            //防沉迷
            String userid = loginInfo.getUserID();
            String userType = loginInfo.getUserType();
            String schoolIP = loginInfo.getSchoolIp();
            String sl_id = loginInfo.getSchoolID();

            boolean isForeground = AppInfoUtil.isAppOnForeground(activity);
            // isRunInForeground blocks a second request in the same session; non-student accounts
            // never start a session.
            if (isForeground && !isRunInForeground && "学生".equals(userType)) {
                //学生切换到前台，需要判断弹出防沉迷界面，或计算使用时间
                //获取当前启动的时间
                startTime = System.currentTimeMillis();

                long startTimestamp = (long) SPUtils.get(activity, "residueStartTime", 0l);                 //起始时间（当次使用）
                long endTimestamp = (long) SPUtils.get(activity, "residueEndTime", 0l);                     //结束时间（当次使用）
                Class<?> inputUserAndPasswordActvityClass = null;
                try {
                    // If the class cannot be loaded or instantiated, the class stays null, the
                    // comparison below is false, and the request is sent anyway.
                    Class<?> inputUserActClass = Class.forName("com.example.is.activities.login.InputUserAndPasswordActvity");
                    inputUserAndPasswordActvityClass = inputUserActClass.newInstance().getClass();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On the login screen no request is sent and the flag stays false, so the next
                // resume outside it starts the session.
                if (!activity.getClass().equals(inputUserAndPasswordActvityClass)) {                        //不是在登录页
                    Map<String, Object> param = new HashMap<>();
                    param.put("sl_id", sl_id);
                    param.put("userid", userid);
                    // These are the values saved by onActivityPaused, or 0 when none are pending.
                    param.put("begintime", String.valueOf(startTimestamp));
                    param.put("endtime", String.valueOf(endTimestamp));
                    ISHttpUtils.post(schoolIP + "/data/phone/getWallowTime.json", null, param, new CommonHttpCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                // A successful reply replaces the local remainder; the pending
                                // start and end times are cleared so the same background session
                                // is not reported twice.
                                long residueTime =Long.parseLong(new Gson().fromJson(data, AntiAddictionJsonBean.class).getRemainTime());
                                SPUtils.put(mContext, "residueStartTime", 0l);
                                SPUtils.put(mContext, "residueEndTime", 0l);
                                SPUtils.put(activity, "residueUseTime", residueTime);//初始值，抵住高度用户直接离开以后，直接保存剩余时间

                                //解析剩余时间
                                parseResidue(activity, residueTime,schoolIP,sl_id,userid);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the reply cannot be parsed, the locally saved remainder is
                                // used, defaulting to 86,400,000 ms (one day) when none is stored.
                                long residueTime = (long) SPUtils.get(activity, "residueUseTime", 1000l * 60 * 60 * 24);
                                parseResidue(activity, residueTime,schoolIP,sl_id,userid);
                            }
                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFail(String errorNo, String strMsg) {
                            // Network failure takes the same fallback as a parse error: the saved
                            // remainder, or one day.
                            long residueTime = (long) SPUtils.get(activity, "residueUseTime", 1000l * 60 * 60 * 24);
                            parseResidue(activity, residueTime,schoolIP,sl_id,userid);
                        }

                        @Override
                        public void onFail(int errorNo, String strMsg) {
                            long residueTime = (long) SPUtils.get(activity, "residueUseTime", 1000l * 60 * 60 * 24);
                            parseResidue(activity, residueTime,schoolIP,sl_id,userid);
                        }

                        @Override
                        public void onProgress(double progress) {

                        }
                    });
                    // Set as soon as the request is sent, before any reply, so resumes while it is
                    // in flight do not send another.
                    isRunInForeground = true;
                }


            }
        }

        /**
         * Zero or less ends the session at once: it finishes every activity and opens the login
         * screen without the close option or the kick alert. A positive value schedules a one-time
         * countdown that does the same after that many milliseconds.
         */
        private void parseResidue(Activity activity, long residueTime,String schoolIP,String sl_id,String userid) {

            // If the login class cannot be loaded, the exception is only printed after all
            // activities have already been finished.
            if (residueTime <= 0) {
                //使用时间已用完,弹toast提示，执行finish所有页面，并跳转到登录页面，在登录页应清除当前用户数据（退出登录）
                ToastUtil.showToast(activity, R.string.toast_use_time_over);
                ActivityController.finishAll();
                try {
                    Class<?> inputUserActClass = Class.forName("com.example.is.activities.login.InputUserAndPasswordActvity");
                    Class<?> inputUserAndPasswordActvityClass = inputUserActClass.newInstance().getClass();
                    Intent intent = new Intent(activity, inputUserAndPasswordActvityClass);
                    intent.putExtra("isShowClose", false);
                    intent.putExtra(ISMsgConstant.INTENT_KEY_KICK_ALERT,false);
                    activity.startActivity(intent);
                    isRunInForeground = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (residueTime > 0) {
                //使用时间未用完，到时后跳转到登录页面
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            ToastUtil.showToast(activity, R.string.toast_use_time_over);
                            ActivityController.finishAll();

                            Class<?> inputUserActClass = Class.forName("com.example.is.activities.login.InputUserAndPasswordActvity");
                            // 定时器线程没有 Looper，不能在这里创建 Activity 实例（其构造会创建 Handler），直接用类
                            Class<?> inputUserAndPasswordActvityClass = inputUserActClass;
                            // This runs on the Timer thread, not the main thread.
                            Intent intent = new Intent(activity, inputUserAndPasswordActvityClass);
                            intent.putExtra("isShowClose", false);
                            intent.putExtra(ISMsgConstant.INTENT_KEY_KICK_ALERT,false);
                            activity.startActivity(intent);

                            // After redirecting, this session's start and end are sent so the
                            // server can deduct the time used.
                            long endTime = System.currentTimeMillis();
                            long beginTime = startTime;

                            Map<String, Object> param = new HashMap<String, Object>();
                            param.put("sl_id", sl_id);
                            param.put("userid", userid);
                            param.put("begintime", String.valueOf(startTime));
                            param.put("endtime", String.valueOf(endTime));
                            ISHttpUtils.post(schoolIP + "/data/phone/getWallowTime.json", null, param, new CommonHttpCallback<String>() {
                                @Override
                                public void onSuccess(String data) {

                                }

                                @Override
                                public void onCancelled() {

                                }

                                @Override
                                public void onFinish() {
                                    // Once the report finishes, success or not, the remainder is
                                    // stored as 0 and startTime moves to now, so a later pause
                                    // deducts nothing more for this session.
                                    startTime = endTime;
                                    SPUtils.put(activity, "residueUseTime", 0l);
                                }

                                @Override
                                public void onFail(String errorNo, String strMsg) {

                                }

                                @Override
                                public void onFail(int errorNo, String strMsg) {

                                }

                                @Override
                                public void onProgress(double progress) {

                                }
                            });
                            // Cancelling both the task and the timer makes the countdown fire once
                            // despite the 5,000 ms period; if an exception is thrown before these
                            // lines, the catch swallows it and the task runs again 5 s later.
                            isRunInForeground = false;
                            this.cancel();
                            timer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                // Only one countdown exists at a time: a new session cancels the previous timer
                // before replacing it.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // First run after residueTime ms; for example 540,000 ms left fires nine minutes
                // from now.
                timer.schedule(tt, residueTime,5000);
            }
        }

    }

    /**
     * Static so that showNoAuthorizationAlert and requestAuthorization share a single dialog;
     * onDismiss sets it back to null.
     */
    private static ISAlertDialog dialog;
    private static ProgressDialog progressDialog;
    /**
     * Restores authorization from the local file only when SharedPreferences hold no code yet. It
     * accepts the file only if its encrypted MAC entry decrypts to this device's MAC, then copies
     * the code and validity into SharedPreferences.
     */
    private void checkLocalAuthFile(Activity activity) {

        String string = String.valueOf(SPUtils.get(activity, "authorizationCode", ""));
        if (!IsStringUtil.isEmpty(string)){
            return;
        }

        // An empty or missing file leaves the stored authorization untouched.
        String content = ReadWriteFileUtils.readFileContent(ISConstant.ISPT_PATH + "padauthorizeation");
        if (IsStringUtil.isEmpty(content)){
            return;
        }
        // The content is "key=value;" pairs, the format requestAuthorization writes, e.g.
        // "authorizationCode=A;mac=B;authorizationValidity=C;".
        String[] split = content.trim().split(";");
        HashMap<String, String> authMap = new HashMap<>();
        for (String aSplit : split) {
            if (!IsStringUtil.isEmpty(aSplit)&&aSplit.contains("=")){
                // The value is only the second piece, so any text after a second "=" is dropped;
                // pairs with an empty key or value are skipped.
                String[] str = aSplit.trim().split("=");
                if (str.length < 2) {
                    continue;
                }
                String k = str[0];
                String v = str[1];
                if (IsStringUtil.isEmpty(k)||IsStringUtil.isEmpty(v)){
                    continue;
                }
                authMap.put(k,v);
            }
        }
        String mac = authMap.get("mac");
        if (IsStringUtil.isEmpty(mac)) {
            return;
        }

        try {
            // The "authorization" prefix added before encryption in requestAuthorization is
            // stripped here before comparing with the live MAC.
            String decrypt = AESCodingUtils.aES128Decrypt(mac, "AES_KEY_16_BYTES").replace("authorization", "");
            boolean equals = PhoneInfoUtil.getMacAddress(activity).equals(decrypt);
            if (!equals) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String authorizationCode = authMap.get("authorizationCode");
        if (IsStringUtil.isEmpty(authorizationCode)) {
            return;
        }
        // The validity is stored still encrypted; checkAuthorizationTime decrypts it later.
        SPUtils.put(activity, "authorizationCode", authorizationCode);
        SPUtils.put(activity, "authorizationFlag", 0);

        String authorizationValidity = authMap.get("authorizationValidity");
        if (IsStringUtil.isEmpty(authorizationValidity)) {
            return;
        }
        SPUtils.put(activity, "authorizationValidity", authorizationValidity);


    }

    /**
     * Called on each authorization check. It forces a server check when the decrypted deadline has
     * passed, or when the counter read before this call is 19 or more, i.e. on the twentieth call
     * since the last reset.
     */
    private void checkAuthorizationTime(Activity activity) {
        SPUtils.put(activity, "authorizationLastTime", System.currentTimeMillis());

        try {

            String authorizationValidity = String.valueOf(SPUtils.get(activity, "authorizationValidity", ""));
            String decrypt = AESCodingUtils.aES128Decrypt(authorizationValidity, "AES_KEY_16_BYTES").replace("authorization", "");
            // The counter is incremented before any parse, so it still counts up when the stored
            // validity is missing or cannot be decrypted.
            int authorizationCheckNumber = (int) SPUtils.get(activity, "authorizationCheckNumber", 0);
            SPUtils.put(activity, "authorizationCheckNumber", authorizationCheckNumber + 1);

            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            long parse = format.parse(decrypt).getTime();
            long currentTimeMillis = System.currentTimeMillis();
            // The decrypted text must match "yyyy-MM-dd HH:mm:ss"; a deadline equal to now also
            // counts as expired.
            if (currentTimeMillis - parse >= 0) {//过了当前时间就立即检测
                checkAuthorizationCode(activity);
            } else if (authorizationCheckNumber >= 19) {
                // requestAuthorization's onFinish resets the counter to 0, so this restarts the
                // count of 20.
                checkAuthorizationCode(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an empty stored validity or a decrypt or parse error, falls
            // through to a server check.
            checkAuthorizationCode(activity);
        }
    }

    /**
     * The server request needs both phone-state and coarse-location permission; if either is
     * missing, an explanation dialog asks for both before the request is sent.
     */
    private void checkAuthorizationCode(Activity mActivity) {

        boolean equals = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean equals1 = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // With both already granted, no dialog is shown and the request goes out at once.
        if (equals && equals1) {
            requestAuthorization(mActivity);
        } else {
            PermissionDialog.showPermissionDialog(mActivity, getString(R.string.permission_no_write_sdcard_file_select), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog view, View v) {
                    view.dismiss();
                    AndPermission.with(mActivity)
                            .permission(Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    requestAuthorization(mActivity);
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // 当用户拒接过权限时，需要用户打开权限
                                    if (AndPermission.hasAlwaysDeniedPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {//检测权限是否被始终拒绝
                                        // Only an always-denied phone-state permission sends the
                                        // user to system settings; a denial that can still be
                                        // asked again takes the else branch.
                                        final SettingService settingService = AndPermission.permissionSetting(mActivity);
                                        ISAlertDialog alertDialog = new ISAlertDialog(mActivity, R.style.ISDialogTheme);
                                        alertDialog.setTitle(R.string.toast_tishi);

                                        String message = mActivity.getString(R.string.permission_no_phone_info_authorization);
                                        alertDialog.setMessage(message);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                            @Override
                                            public void OnClick(ISAlertDialog view, View v) {
                                                view.dismiss();
                                                settingService.execute();
                                            }
                                        });
                                        alertDialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                            @Override
                                            public void OnClick(ISAlertDialog view, View v) {
                                                view.dismiss();
                                                settingService.cancel();
                                            }
                                        });
                                        alertDialog.show();
                                        return;
                                    } else {
                                        // Resetting the counter here, with no request made, also
                                        // postpones the next periodic check.
                                        SPUtils.put(mActivity, "authorizationCheckNumber", 0);
                                        showNoAuthorizationAlert(mActivity, mActivity.getString(R.string.no_authorization_and_try));
                                        ToastUtil.showToast(mActivity, R.string.permission_no_phone_info_authorization);
                                    }
                                }
                            })
                            .start();
                }
            }, null);
        }
    }

    /**
     * Posts the stored code, this device's MAC, "pad" and "isapp"; on success it saves the new
     * code and an encrypted deadline in SharedPreferences and the local file that
     * checkLocalAuthFile reads.
     */
    private void requestAuthorization(final Activity mActivity) {
        String authorizationCode = String.valueOf(SPUtils.get(mActivity, "authorizationCode", ""));
        String macAddress = PhoneInfoUtil.getMacAddress(mActivity);

        Map<String, Object> param = new HashMap<>();
        param.put("returnVal", authorizationCode);
        param.put("mac", macAddress);
        param.put("equipmentType", "pad");
        param.put("appname", "isapp");

         // The endpoint is a fixed URL, unlike the per-school addresses used elsewhere.
         ISHttpUtils.post("http://app.vendor.example:8084/isschool/isschool/commons/appAuthorization/authorization.json", null, param, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                AuthorizationAPPJsonBean authorizationAPPJsonBean = new Gson().fromJson(response, AuthorizationAPPJsonBean.class);
                String state = authorizationAPPJsonBean.getState();
                // Only state "0" counts as authorized; any other state shows the server's message
                // in the blocking dialog.
                if ("0".equals(state)){
                    String endTime = authorizationAPPJsonBean.getDeadLine();
                    String authorizationCode = authorizationAPPJsonBean.getReturnVal();
                    SPUtils.put(mActivity, "authorizationCode", authorizationCode);

                    StringBuffer authorizationBuffer = new StringBuffer();
                    authorizationBuffer.append("authorizationCode=").append(authorizationCode).append(";");
                    try {
                        // MAC and deadline are encrypted with an "authorization" prefix that
                        // checkLocalAuthFile and checkAuthorizationTime strip after decrypting; if
                        // encryption throws, the file holds only the code entry.
                        authorizationBuffer.append("mac=").append(AESCodingUtils.encryptToAES128("authorization"+PhoneInfoUtil.getMacAddress(mActivity),"AES_KEY_16_BYTES")).append(";");

                        String aes128Authorization = AESCodingUtils.encryptToAES128("authorization"+endTime, "AES_KEY_16_BYTES");
                        SPUtils.put(mActivity, "authorizationValidity",aes128Authorization);

                        authorizationBuffer.append("authorizationValidity=").append(aes128Authorization).append(";");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Overwrites the local file so that a later checkLocalAuthFile can restore
                    // authorization.
                    ReadWriteFileUtils.writeContentToFile(ISConstant.ISPT_PATH,"padauthorizeation",authorizationBuffer.toString());
                    SPUtils.put(mActivity, "authorizationFlag", 0);
                    if (dialog !=null){
                        dialog.dismiss();
                    }
                    Log.e("authlog", "onSuccess 授权成功");
                } else {
                    SPUtils.get(mActivity, "authorizationFlag", 1);

                    // The server's message replaces the dialog text even when the dialog is
                    // already showing.
                    showNoAuthorizationAlert(mActivity,authorizationAPPJsonBean.getMsg());
                }
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog opened by the refresh button once any reply or
                // failure ends.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Every finished request restarts checkAuthorizationTime's count of 20.
                SPUtils.put(mActivity, "authorizationCheckNumber", 0);
            }

            @Override
            public void onFail(String errorNo, String strMsg) {
                // On network failure a device that already holds a stored code is not blocked; the
                // dialog closes if open.
                if (IsStringUtil.isEmpty(String.valueOf(SPUtils.get(mActivity, "authorizationCode", "")))) {
                    showNoAuthorizationAlert(mActivity,mActivity.getString(R.string.no_authorization_and_try));
                }else{
                    if (dialog !=null){
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFail(int errorNo, String strMsg) {
                if (IsStringUtil.isEmpty(String.valueOf(SPUtils.get(mActivity, "authorizationCode", "")))) {
                    showNoAuthorizationAlert(mActivity,mActivity.getString(R.string.no_authorization_and_try));
                }else{
                    if (dialog !=null){
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgress(double progress) {

            }
        });

    }

    /**
     * Three cases: no dialog builds and shows one; a hidden dialog is shown with the new text; a
     * visible one only has its text replaced when it differs.
     */
    private void showNoAuthorizationAlert(Activity activity, String message) {
        if (dialog == null) {
            createNoAuthorizationAlert(activity);
            dialog.setMessage(message);
            dialog.show();
        } else if (!dialog.isShowing()) {
            dialog.setMessage(message);
            dialog.show();
        } else {
            // Skips updating when the text is unchanged.
            if (!message.equals(dialog.getMessage())){
                dialog.setMessage(message);
            }
        }
    }

    /**
     * Builds the shared, non-cancelable dialog: refresh retries the server check and close asks
     * for the exit code. onDismiss clears the static field so the next alert creates a new dialog.
     */
    private void createNoAuthorizationAlert(final Activity mContext) {

        if (dialog !=null){
            return;
        }
        dialog = new ISAlertDialog(mContext, R.style.ISDialogTheme);
        dialog.setTitle(getString(R.string.alert));
        dialog.setPositiveButton(R.string.refresh, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog view, View v) {
                // The check is asynchronous, so the progress dialog below shows before any reply;
                // it is closed in requestAuthorization's onFinish.
                checkAuthorizationCode(mContext);
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
                }
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        dialog.setNegativeButton(R.string.close, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog view, View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                back_home(mContext,String.valueOf(year) + month + day);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                // Clearing the static reference makes showNoAuthorizationAlert create a new dialog
                // next time.
                if (dialog != null) {
                    dialog = null;
                }
            }
        });

        // With the close view hidden and cancel disabled, only the two buttons leave the dialog.
        dialog.setCloseViewVisible(false);
        dialog.setCancelable(false);
    }

    /**
     * The dialog asks for an exit code. A correct code sets SHOW_NAR, shows the bar and launches
     * the separate block app. The code is the first six characters of the MD5 of the salt followed
     * by the date string built in the close handler.
     */
    private void back_home(final Activity mActivity, final String title) {

        // 退出密码为按日期生成的md5前6位
        final String md5psd = MDCodingUtil.md5Coding("UNLOCK_SALT" + title);

        // The title comes from year, month and day joined without padding, so the third month and
        // seventh day add "37" after the year.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.alert_quit);
        final View backview = LayoutInflater.from(mActivity).inflate(R.layout.back_home_layout, null);
        final EditText back_home_ed = (EditText) backview.findViewById(R.id.back_home_ed);
        builder.setView(backview);
        // The system keyboard is turned off; input comes only from the KeyboardUtil keyboard
        // attached on touch.
        back_home_ed.setInputType(InputType.TYPE_NULL);
        back_home_ed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves the cursor to the end before the custom keyboard opens, so keys are added
                // after the text already typed.
                back_home_ed.setSelection(back_home_ed.getText().toString().length());
                //触摸输入框时 ，初始化键盘类 设置监听
                if (KeyboardUtil.keyboardView != null) {
                    KeyboardUtil.showKeyboard();
                } else {
                    new KeyboardUtil(backview, mActivity, back_home_ed).showKeyboard();
                }
                return false;
            }
        });
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String dialog_back_ed = back_home_ed.getText().toString();
                // Compared exactly, so case matters against the MD5 string returned by md5Coding.
                String onkeyPsd = md5psd.substring(0, 6);
                if (!dialog_back_ed.equals("")) {
                    if (dialog_back_ed.equals(onkeyPsd)) {
                        //退出ISAPPmainActivity,进入防中断Activity
                        ISConstant.SHOW_NAR = true;
                        // Runs only when the typed code matches.
                        PhoneInfoUtil.showBar(mActivity);
                        BlockAppUtil.startSanAPK(mActivity, "com.obvalia.blockapp", "http://app.vendor.example/APP/block.apk");
                    } else {
                        ToastUtil.showToast(mActivity, R.string.pwd_error_and_try_again);
                    }
                } else {
                    ToastUtil.showToast(mActivity, R.string.pwd_empty_and_entry);
                }
                // Clears the static keyboard view so the next dialog builds a new KeyboardUtil for
                // its own layout.
                KeyboardUtil.keyboardView = null;
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                KeyboardUtil.keyboardView = null;
            }
        });
        builder.setCancelable(false);
        android.app.AlertDialog mBackHome = builder.create();
        mBackHome.show();
    }

    /**
     * Shared mutable map handed out by reference; every caller reads and writes the same instance
     * for the life of the process.
     */
    private HashMap<String, String> quanAttentionChangeMap = new HashMap<>();
    public HashMap<String, String> getQuanAttentionChangeMap() {
        return quanAttentionChangeMap;
    }
}
