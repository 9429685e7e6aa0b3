/*
 * Declares what a monitor player must implement: logging in to and playing a MonitorItem live,
 * time-ranged playback with progress and result callbacks, playback and PTZ control, loading and
 * toast feedback, a surface callback for a SurfaceView, and starting and stopping voice talk. The
 * constants give monitor type strings, int PTZ codes, playback control strings and definition
 * labels whose types match the parameters of these methods.
 */
package com.monitor.entity;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 监控播放类
 */
public interface IMonitor {

    public static final String MONITOR_TYPE_HUAMAI = "huamai";
    public static final String MONITOR_TYPE_DAHUA = "dahua";
    public static final String MONITOR_TYPE_HAIKANG = "haikang";

    public static final byte m_bSeep = 0x03;
    public static final byte m_bSize = 0x05;

    /**
     * Int codes 1 to 6, matching the int command parameter of PTZControl, which also takes an
     * isStop flag and an options map.
     */
    public static final int CONTROL_COMMAND_MOVE_UP = 1;
    public static final int CONTROL_COMMAND_MOVE_DOWN = 2;
    public static final int CONTROL_COMMAND_MOVE_LEFT = 3;
    public static final int CONTROL_COMMAND_MOVE_RIGHT = 4;
    public static final int CONTROL_COMMAND_ZOOM_ADD = 5;
    public static final int CONTROL_COMMAND_ZOOM_DEC = 6;

    /**
     * String values matching the String type parameter of playbackControl.
     */
    public static final String CONTROL_COMMAND_PLAYBACK_SPEED = "playBackSpeed";
    public static final String CONTROL_COMMAND_PLAYBACK_SLOW = "playBackSlow";
    public static final String CONTROL_COMMAND_PLAYBACK_RESTART = "playBackRestart";
    public static final String CONTROL_COMMAND_PLAYBACK_PAUSE = "playBackPause";

    public static final String MONITOR_STANDARD_DEFINITION = "标清";
    public static final String MONITOR_HIGH_DEFINITION = "高清";

    /**
     * Callback handed to playbackMonitor; one method reports success and the other carries a long
     * progress time.
     */
    public static interface PlayBackCallBack {

        void PlayBackSuccess();

        void refreshPlayBackProgress(long time);
    }

    /**
     * Callback handed to getPlayBackInfo; the success path delivers a list of PlayBackItemBean
     * entries and the failure path carries no detail.
     */
    public static interface GetPlayBackInfoCallBack {

        void getDataSuccess(ArrayList<PlayBackItemBean> list);

        void getDataFailed();
    }

    void loginAndPlayDevice(MonitorItemJsonBean.MonitorItem item, String whichStr, boolean soundSwitch);

    // 回放控制
    void playbackControl(String type);

    // 获取回放信息
    void getPlayBackInfo(MonitorItemJsonBean.MonitorItem item, long startTime, long endTime,
                         GetPlayBackInfoCallBack callBack);

    /**
     * Takes the same item and whichStr as loginAndPlayDevice, plus long start and end bounds, and
     * reports through PlayBackCallBack.
     */
    void playbackMonitor(MonitorItemJsonBean.MonitorItem item, String whichStr, long startTime, long endTime,
                         PlayBackCallBack callBack);

    void Cleanup();

    void showLoading();

    void hideLoading();

    void showToast(int resId);

    void showToast(String text);

    void stopPlayBack();

    void stopPlay();

    void changeRefresh(String type);

    boolean getPlayState();

    int getPlayBackPos(String monitorID);

    void PTZControl(int command, boolean isStop, Map<String, Object> options);


    /**
     * Returns a SurfaceHolder.Callback bound to the given SurfaceView, which the caller can
     * register on that view's holder.
     */
    SurfaceHolder.Callback getSurfaceCallback(SurfaceView surfaceView);


    /**
     * The boolean result lets callers see whether voice talk began before they later call
     * stopVoiceTalk.
     */
    boolean startVoiceTalk();


    void stopVoiceTalk();
}
