/*
 * Supplies the hooks of MonitorPreviewBaseActivity for the full-screen monitor preview. isVip
 * comes from the "isVip" intent extra set by the list screen, user data comes from login info in
 * initData, and the play counter comes from SPUtils. canPlayMonitor applies the same per-day check
 * on "playtime" as the list screen. onClickPlay raises the counter and writes it through a
 * SharedPreferences editor on "config". After the screen has been paused once, the next resume
 * stops the preview and closes it.
 */
package com.example.is.activities.monitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.monitor.entity.MonitorItemJsonBean;
import com.monitor.ui.MonitorPreviewBaseActivity;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *  描述：这是视频监看预览界面
 */

public class NewMonitorPreviewLibActivity extends MonitorPreviewBaseActivity {

    /**
     * 父功能
     */
    private static final String functionMonitorParent = "getFMVideoDevice";
    /**
     * 非Vip播放时间限制(毫秒)
     */
    public final long TIME_NO_VIP = 60000 ;

    /**
     *  用户角色
     */
    private String userType;
    /**
     *  一级域名
     */
    private String schoolIP;
    /**
     *  二级域名
     */
    private String webServerUrl;
    /**
     *  学校ID
     */
    private String schoolID;
    /**
     *  用户ID
     */
    private String userID;
    /**
     * Editor on the "config" preferences, opened in onCreate and used only by onClickPlay to
     * persist the counter.
     */
    private SharedPreferences.Editor editor;
    /**
     *  可试用时间
     */
    private int trytime = 1;
    /**
     *  用于播放次数计数
     */
    private int playTimesNow = 0;

    /** 解决播放扣流量的漏洞 */
    private Boolean isVip = false;
    /**
     * Set in onPause and never cleared, so any later onResume stops the preview and finishes this
     * screen.
     */
    private boolean isPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, so starting this screen without the list's intent
        // treats the user as non-VIP.
        isVip = getIntent() . getBooleanExtra("isVip" , false);
        editor = getSharedPreferences("config",0).edit();
    }

    @Override
    public void onResume() {
        // The counter is reloaded before the pause check and before the base onResume runs.
        playTimesNow = (int)SPUtils.get(this,"playTimesNow",0);
        if (isPause) {
            stopPreview () ;
            finish();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
    }

    /**
     * 描述：是否可播放视频
     *
     */
    @Override
    public long canPlayMonitor() {
        String settime = (String)SPUtils.get(this,"playtime","");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String date = simpleDateFormat.format(new Date());

        // IDs of 7 characters or fewer get -1. Non-VIP trace with trytime 1: stored day is today
        // and playTimesNow 1 gives TIME_NO_VIP; playTimesNow 0 stores today's date, shows the VIP
        // dialog and returns 0.
        if ( userID != null && userID.length() > 7 ){
            if ( isVip ){
                return -1;
            }  else if ( settime != null && settime.equals(date) && trytime <= playTimesNow ) {
                return TIME_NO_VIP;
            } else {
                SPUtils.put(this,"playtime",date);
                if ( ! isVip  ) {
                    showBecomeVIPAlert(getString(R.string.monitor_vip_jisu));
                }
                return 0;
            }
        }
        return -1;
    }

    /**
     *  描述：显示提示框
     */
    private void showBecomeVIPAlert(String msg) {

        // The positive button opens the "vipinfonew.view" web page, and cancel dismisses the
        // dialog.
        ISAlertDialog mDialog = ISAlertDialog.createDialog(this,R.string.alert, msg,R.string.tv_yes_vip, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View v) {
                //成为VIP提示
                ISFirstWebviewActivity.startActvityWithViewName(NewMonitorPreviewLibActivity.this, "vipinfonew.view", "", "");
            }
        }, R.string.cancel, new ISAlertDialog.OnClickListener() {

            @Override
            public void OnClick(ISAlertDialog dialog, View v) {
                dialog.dismiss();
            }});
        mDialog.show();
    }

    /**
     * 描述：是否保持播放
     *
     */
    @Override
    public void canKeepPlay() {
        /**只有家长能用 */
        boolean oonef = "家长".equals(userType);
    }


    /**
     * 描述：试用结束回调
     *
     */
    @Override
    public void OnTestPlayOver() {
        showToastMsg(R.string.monitor_toast_memf);
        // RESULT_CANCELED tells the starting activity that the preview ended because the trial ran
        // out.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 描述：当播放个数叠加，点击播放
     *
     */
    @Override
    public void onClickPlay() {
        // The pre-increment makes the stored value equal the updated field, and commit writes it
        // synchronously.
        editor.putInt("playTimesNow",(++playTimesNow));
        editor.commit();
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

    @Override
    protected void initData(Bundle mIntent) {
        // Reads the user fields from the application's login info; userID length drives the
        // canPlayMonitor branches.
        LoginResultInfoBean mLoginBean = ((ISApplication) getApplication()) . getLoginInfo ( ) ;
        userType =  mLoginBean.getUserType();
        schoolIP = mLoginBean.getSchoolIp();
        schoolID = mLoginBean.getSchoolID();
        webServerUrl = mLoginBean.getWebServiceUrl();
        userID =  mLoginBean.getUserID();
        //获得播放次数
        playTimesNow =  (int)SPUtils.get(this,"playTimesNow",0);
    }

    @Override
    protected void initView() {

    }
}
