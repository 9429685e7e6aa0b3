/*
 * Lists a school's video monitors for the logged-in user and fills in the hooks that
 * MonitorListBaseActivity calls for data and permissions. initData reads login info and intent
 * extras. getMonitorGroups and getMonitorItems then POST those values to the school server and
 * pass the parsed lists to the base class callbacks. Permission hooks gate playback, fast play and
 * full preview on isVip and on the length of userID; onResume sets isVip directly or through
 * get_isvipv. A per-day play count is shared through the SPUtils keys "playtime", "trytime" and
 * "playTimesNow". It is reset when the stored day differs from today's GMT+08 date, and
 * onClickPlay increments it. getFullPreViewIntent hands isVip on to the preview screen.
 */
package com.example.is.activities.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.monitor.MemInfo;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.monitor.callback.IGetMonitorGroupCallBack;
import com.monitor.callback.IGetMonitorItemCallBack;
import com.monitor.callback.IPermissionCheckCallBack;
import com.monitor.entity.MonitorGroupJsonBean;
import com.monitor.entity.MonitorItemJsonBean;
import com.monitor.ui.MonitorListBaseActivity;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 *  描述：这是视频监控列表界面
 */

public class NewMonitorListLibActivity extends MonitorListBaseActivity {

    /**
     * 用于标记日志
     */
    private static final String TAG = "MonitorActivity";

    /**
     * 父功能
     */
    private static final String functionMonitorParent = "getFMVideoDevice";
    /**
     * 非Vip播放时间限制(毫秒)
     */
    public final long TIME_NO_VIP = 60000 ;
    /**
     * 用户角色
     */
    private String userType;
    /**
     * 用户权限
     */
    private String userRight;
    /**
     * 一级域名
     */
    private String schoolIP;
    /**
     * 二级域名
     */
    private String webServerUrl;
    /**
     * 学校ID
     */
    private String schoolID;
    /**
     * 选择的学校ID
     */
    private String selectSchoolID;
    /**
     * 用户ID
     */
    private String userID;
    /**
     *  类别
     */
    private String selectMonitorType;
    /**
     *  可试用时间
     */
    private int trytime = 1;
    /**
     *  色调
     */
    private String navicolor ;
    /**
     *  用于播放次数计数
     */
    private int playTimesNow = 0;

    /** 解决播放扣流量的漏洞 */
    private Boolean isVip = false;
    /**
     * Optional "monitorParam" extra; when it is non-empty it is sent as "paramJson" with both the
     * group and the item requests.
     */
    private String monitorParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        // Every field comes from the application's login info; userID read here decides every
        // permission branch later, through its length.
        LoginResultInfoBean mLoginBean = ((ISApplication) getApplication()).getLoginInfo() ;
        userType = mLoginBean.getUserType();
        schoolID = mLoginBean.getSchoolID();
        schoolIP = mLoginBean.getSchoolIp();
        webServerUrl = mLoginBean.getWebServiceUrl();
        userID =  mLoginBean.getUserID();
        userRight = mLoginBean.getUserRight();
        navicolor = mLoginBean.getNavicolor();

        //获取上页面参数
        Intent intent = getIntent();
        if (intent != null) {
            // A missing or empty "monitortype" becomes "all", and a missing "schoolid" falls back
            // to the user's own school, so the group request always carries both values.
            selectMonitorType = IsStringUtil.isEmpty(intent.getStringExtra("monitortype"))? "all" : intent.getStringExtra("monitortype");
            selectSchoolID = IsStringUtil.isEmpty(intent.getStringExtra("schoolid")) ? schoolID : intent.getStringExtra("schoolid");
            monitorParam = intent.getStringExtra("monitorParam");
        }
        //获得播放次数
        playTimesNow =  (int)SPUtils.get(this,"playTimesNow",0);
    }

    @Override
    protected void initView() {
        //状态栏沉浸
        StatusBarUtil.initSystemBar(this, titleLayout);
        /**修改色调*/
        if (navicolor != null && navicolor.contains("0x")) {
            // A color such as "0xFF3366" is rewritten in the field to "#FF3366"; with that prefix
            // the title bar uses the bg_title drawable, and without it the fixed zhuangtailan
            // color.
            navicolor = navicolor.replace("0x", "#");
            titleLayout.setBackgroundResource(R.drawable.bg_title);
        } else {
            titleLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }

        /**关闭语音对讲和回放按钮*/
        voiceTalkBtn.setVisibility(View.GONE);
        // All three buttons are hidden once at view setup.
        playbackBtn.setVisibility(View.GONE);
        streamPlaybackBtn.setVisibility(View.GONE);
    }

    @Override
    public Intent canGotoPlayBack(MonitorItemJsonBean.MonitorItem item) {
        // Users whose ID is longer than 4 characters get null instead of a playback intent; a
        // 4-character ID gets MonitorPlayBackLibActivity's jump intent.
        if (userID.length() > 4) {
            return null;
        }
        Intent mIntent = MonitorPlayBackLibActivity.getJumpIntent(this, item);
        return mIntent;
    }

    @Override
    public Intent canGotoStreamPlayBack(MonitorItemJsonBean.MonitorItem item) {
        // Same ID-length rule as canGotoPlayBack, here for stream playback.
        if (userID.length() > 4) {
            return null;
        }
        Intent mIntent = MonitorStreamPlayBackLibActivity.getJumpIntent(this, item);
        return mIntent;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        //获得播放次数
        playTimesNow =  (int)SPUtils.get(this,"playTimesNow",0);
        //获得是否VIP
        if ( userID.length() > 4 ) {
            // IDs longer than 4 characters ask the server for VIP state, and isVip keeps its
            // previous value until the reply arrives; shorter IDs count as VIP at once.
            get_isvipv();
        } else {
            isVip = true;
        }
    }

    /**
     *  描述：查询用户是否是VIP
     */
    public void get_isvipv() {
        // The URL is schoolIP plus the path from the monitor_is_vip_url string resource.
        String getUrl = schoolIP + getString(R.string.monitor_is_vip_url);
        Map<String, Object> params = new HashMap<>();
        params.put("schoolid", schoolID);
        params.put("userid", userID);
        ISHttpUtils.HttpStatusPostRequest(getUrl, params, new ISHttpCallback() {
            @Override
            public void onFailure(String result) {
                Log.e("push",result);
            }
            @Override
            public void onFailure(int errorMsgCode) {
                try {
                    // The error code is resolved to its string resource and passed to the string
                    // overload, which only logs it; the try block catches a failing lookup.
                    onFailure(getString(errorMsgCode));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String result) {
                if ( result != null ) {
                    // The body must be non-empty and must not contain "错误" before it is parsed as
                    // MemInfo.
                    if ( !result.equals("") &&!result.contains("错误") ) {
                        MemInfo mem = new Gson().fromJson(result, MemInfo.class);
                        if ( mem != null && mem.getRight() != null ) {
                            // Right "0" marks a VIP. Otherwise a numeric times value becomes
                            // trytime: "3" gives trytime 3, and a non-numeric value keeps the
                            // previous trytime (initially 1).
                            if ( "0".equals(mem.getRight()) ) {
                                /**是VIP */
                                isVip = true;
                            } else {
                                /** 非VIP */
                                String times = mem.getTimes();
                                if ( BaseStringUtil.isNumeric(times) ) {
                                    trytime = Integer.parseInt(times);
                                }
                            }
                        }
                    }
                }
                /**初始化播放时间和播放次数 */
                String settime = (String)SPUtils.get(NewMonitorListLibActivity.this,"playtime","");
                // Today's date as yyyy-MM-dd in GMT+08; the same format and zone are used in
                // canPlayMonitor so the stored day compares equal.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                String date = simpleDateFormat.format(new Date());
                // This runs even after an empty or error reply. On the first reply of a new day it
                // stores the day and trytime and zeroes the counter in both preferences and the
                // field, which makes the play count per calendar day.
                if ( settime == null || ! settime.equals(date) ){
                    SPUtils.put(NewMonitorListLibActivity.this,"playtime",date);
                    SPUtils.put(NewMonitorListLibActivity.this,"trytime",trytime);
                    SPUtils.put(NewMonitorListLibActivity.this,"playTimesNow",0);
                    playTimesNow = 0;
                }
            }
        });
    }


    /**
     *  描述：显示提示框
     */
    private void showBecomeVIPAlert(String msg) {

        // The positive button opens the "vipinfonew.view" web page, and the cancel button
        // dismisses the dialog.
        ISAlertDialog mDialog = ISAlertDialog.createDialog(this, R.string.alert, msg, R.string.tv_yes_vip, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View v) {
                //成为VIP提示
                ISFirstWebviewActivity.startActvityWithViewName(NewMonitorListLibActivity.this, "vipinfonew.view", "", "");
            }
        }, R.string.cancel, new ISAlertDialog.OnClickListener() {

            @Override
            public void OnClick(ISAlertDialog dialog, View v) {
                dialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void getMonitorGroups(final IGetMonitorGroupCallBack callBack) {
        // The group list URL is schoolIP plus the method_get_group_list resource, and it carries
        // both the selected and the user's own school ID.
        String getUrl = schoolIP + getString(R.string.method_get_group_list);
        Map<String, Object> params = new HashMap<>();
        params.put("selectSchoolID", selectSchoolID);
        params.put("selectMonitorType", selectMonitorType);
        params.put("schoolID", schoolID);
        params.put("userID", userID);
        params.put("userRight", userRight);

        if (!IsStringUtil.isEmpty(monitorParam)){
            params.put("paramJson",monitorParam);
        }

        ISHttpUtils.post(getUrl, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String json) {

                MonitorGroupJsonBean bean = new Gson().fromJson(json, MonitorGroupJsonBean.class);

                // A null bean, or a missing or empty list, is reported as getDataFail rather than
                // as an empty success.
                if (bean != null && bean.getList() != null && bean.getList().size() > 0) {
                    callBack.getDataSucc(bean.getList());
                } else {
                    callBack.getDataFail();
                }
            }

            @Override
            public void onFail(String error, String msg) {

                // Both failure overloads report only getDataFail, with no message shown.
                callBack.getDataFail();
            }

            @Override
            public void onFail(int getStingId, String detail) {

                callBack.getDataFail();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgress(double total) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void getMonitorItems(final MonitorGroupJsonBean.MonitorGroup group, final IGetMonitorItemCallBack callBack) {
        // A group without a dirID sends no request; only the loading indicator is hidden.
        if (group != null && !IsStringUtil.isEmpty(group.getDirID())) {
            String getUrl = schoolIP + getString(R.string.method_get_monitor_item_list);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cpos", group.getThisGroupID());
            params.put("selectSchoolID", selectSchoolID);
            params.put("selectMonitorType", selectMonitorType);
            params.put("vmid", group.getDirID());
            params.put("userID", userID);
            params.put("userRight", userRight);
            // sflag is always sent as "1".
            params.put("sflag", String.valueOf(1));
            if (!IsStringUtil.isEmpty(monitorParam)) {
                params.put("paramJson",monitorParam);
            }

            ISHttpUtils.post(getUrl, null, params, new CommonHttpCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    MonitorItemJsonBean bean = new Gson().fromJson(json, MonitorItemJsonBean.class);
                    // Unlike groups, any non-null bean is passed on, even if its list is null or
                    // empty.
                    if (bean != null) {
                        callBack.getDataSucc(bean.getList());
                    } else {
                        callBack.getDataFail();
                    }
                }

                @Override
                public void onFail(String error, String msg) {
                    // A toast is shown before the base class is told the load failed.
                    showToastMsg(getString(R.string.monitor_toast_not_zi));
                    callBack.getDataFail();
                }

                @Override
                public void onFail(int getStingId, String detail) {
                    showToastMsg(getString(R.string.monitor_toast_not_zi));
                    callBack.getDataFail();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onProgress(double total) {

                }

                @Override
                public void onFinish() {
                    // The loading indicator is hidden when the library reports that the request
                    // has finished.
                    hideLoading();
                }
            });
        } else {
            hideLoading();
        }
    }

    /**
     * 描述：是否显示回放按钮
     *
     * @param item
     */
    @Override
    public boolean isShowPlayBackBtn(MonitorItemJsonBean.MonitorItem item) {
        // Playback is shown only for "dahua" or "haikang" items with isplayBack "1": "haikang"/"1"
        // gives true, "haikang"/"0" gives false, and any other type gives false.
        String type = item.getMonitorType();
        String isplayback = item.getIsplayBack();
        if (IsStringUtil.isEmpty(type) || IsStringUtil.isEmpty(isplayback)) {
            return false;
        }
        switch (type) {
            case "dahua"://大华平台
            case "haikang"://海康平台
                return "1".equals(isplayback);
            default:
                return false;
        }
    }

    /**
     * 描述：是否显示流回放按钮
     *
     * @param item
     */
    @Override
    public boolean isShowStreamPlayBackBtn(MonitorItemJsonBean.MonitorItem item) {
        String isplayback = item.getIsplayBack();
        // This check does not look at the monitor type; it needs isplayBack "1" and a userID of
        // exactly 4 characters, which matches the length rule in canGotoStreamPlayBack.
        return !IsStringUtil.isEmpty(isplayback) && "1".equals(isplayback) && userID.length() == 4;
    }

    /**
     * 描述：是否显示语音对讲按钮
     *
     * @param item
     */
    @Override
    public boolean isShowVoiceTalkBtn(MonitorItemJsonBean.MonitorItem item) {

        // Voice talk requires a "haikang" item whose isTalk is "1"; a null type or flag gives
        // false.
        return "haikang".equals(item.getMonitorType()) && "1".equals(item.getIsTalk());
    }

    /**
     * 描述：是否可播放视频
     */
    @Override
    public long canPlayMonitor() {
        /** 初始化播放时间和播放次数 */
        String settime = (String)SPUtils.get(NewMonitorListLibActivity.this,"playtime","");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String date = simpleDateFormat.format(new Date());

        // Only IDs longer than 7 characters are limited; all others get -1. Non-VIP trace: stored
        // day is today, trytime 1, playTimesNow 0 gives TIME_NO_VIP (60000 ms); playTimesNow 2
        // goes to the else branch.
        if ( userID != null && userID.length() > 7  ){
            if (  isVip ) {
                return -1; // 是Vip不受限制
            } else if ( settime != null && settime.equals(date) && trytime >= playTimesNow ) {
                return TIME_NO_VIP;
            } else {
                // The else branch stores today's date but leaves the counter and trytime
                // unchanged.
                SPUtils.put(NewMonitorListLibActivity.this,"playtime",date);
                return 0;
            }
        }
        return -1;
    }

    /**
     * 描述：默认视频状态
     */
    @Override
    public String getDefultVideoStatus (MonitorItemJsonBean.MonitorItem item) {
        return item.getVideoStatus();
    }

    /**
     * 描述：是否保持播放
     */
    @Override
    public void canKeepPlay() {
        /**只有家长能用 */
        boolean oonef = "家长".equals(userType);
    }

    /**
     * 描述：是否可以进入预览界面
     */
    @Override
    public void canGotoFullPreview(IPermissionCheckCallBack callBack) {
        // A non-VIP user sees the VIP dialog and the callback is never invoked.
        if (!isVip){
            showBecomeVIPAlert(getString(R.string.monitor_vip_full));
        } else {
            callBack.onHavePermission();
        }
    }

    /**
     * 描述：获得是否可以极速播放
     */
    @Override
    public void canPlayStream(IPermissionCheckCallBack callBack) {
        // Same VIP gate as canGotoFullPreview, with the fast-play message.
        if (!isVip){
            showBecomeVIPAlert(getString(R.string.monitor_vip_jisu));
        } else {
            callBack.onHavePermission();
        }
    }

    /**
     * 描述：试用结束回调
     */
    @Override
    public void OnTestPlayOver() {
        // Shows the trial-over toast and closes the list screen.
        showToastMsg(R.string.monitor_toast_memf);
        finish();
    }

    /**
     * 描述：获取预览界面的Intent
     *
     * @param activity
     */
    @Override
    public Intent getFullPreViewIntent(Activity activity) {
        Intent intent = new Intent(activity, NewMonitorPreviewLibActivity.class);
        // The preview screen does not query the server, so VIP state reaches it only through this
        // "isVip" extra.
        intent . putExtra("isVip" , isVip);
        return intent;
    }
    /**
     * 描述：当播放个数叠加，点击播放
     */
    @Override
    public void onClickPlay() {
        playTimesNow++;
        // The count is persisted at once, so the preview screen and the next onResume read the new
        // value.
        SPUtils.put(this,"playTimesNow",playTimesNow);
    }

    /**
     * 描述：是否无声播放.
     * @param item
     */
    @Override
    public boolean setSoundswith(MonitorItemJsonBean.MonitorItem item) {

        // 教师视频也播放无声
        return "教师".equals(userType) || getString(R.string.school_radio).equals(item.getMonitorName());
    }

    /**
     * Starts with no extras, so initData falls back to "all" and the user's own school.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, NewMonitorListLibActivity.class);

        context.startActivity(intent);
    }

    public static void startActivity(Context context,String schoolid,String type){
        Intent intent = new Intent(context, NewMonitorListLibActivity.class);
        // These extras are read by initData; null or empty values fall back to the defaults.
        intent.putExtra("schoolid",schoolid);
        intent.putExtra("monitortype",type);

        context.startActivity(intent);
    }

    public static void startActivity(Context context,String param){
        Intent intent = new Intent(context, NewMonitorListLibActivity.class);
        // Only monitorParam is set; the type and school take their defaults.
        intent.putExtra("monitorParam",param);

        context.startActivity(intent);
    }
}
