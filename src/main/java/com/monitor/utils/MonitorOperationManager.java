/*
 * Gives the app one shared entry point to whichever monitor implementation is current. Every
 * playback, voice, pan-tilt and display call is forwarded to the held IMonitor; with none set,
 * calls do nothing and queries return false, 0 or null. setIMonitor stops the old monitor's live
 * play before switching. checkMonitorData vets a device entry before it is used.
 */
package com.monitor.utils;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.monitor.entity.IMonitor;
import com.monitor.entity.MonitorItemJsonBean;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.Map;

public class MonitorOperationManager {

    private static volatile MonitorOperationManager instance = null;

    public static MonitorOperationManager getInstance(){
        if(instance == null){
            synchronized (MonitorOperationManager.class){
                // A thread that lost the race finds the instance already made here and keeps it,
                // so every caller gets the same manager.
                if (instance == null) {
                    instance = new MonitorOperationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the shared instance without stopping its monitor; the next getInstance builds a fresh
     * manager with no monitor set.
     */
    public static void cleanInstance() {
        instance = null;
    }

    private IMonitor monitor;

    private MonitorOperationManager(){}

    /**
     * Only stopPlay is called on the outgoing monitor; playback, voice talk and Cleanup are left
     * to the caller.
     */
    public void setIMonitor(IMonitor monitor){
        if (this.monitor != null) {
            this.monitor.stopPlay();
        }
        this.monitor = monitor;
    }

    public IMonitor getMonitor(){
        return monitor;
    }

    public void loginAndPlayDevice(MonitorItemJsonBean.MonitorItem monitorItem, String whichStr, boolean soundSwitch){
        if(monitor != null){
            monitor.loginAndPlayDevice(monitorItem, whichStr, soundSwitch);
        }
    }

    public void stopPlay(){
        if (monitor != null) {
            monitor.stopPlay();
        }
    }

    public void playbackMonitor(MonitorItemJsonBean.MonitorItem monitorItem, String whichStr, long beginTime, long endTime, IMonitor.PlayBackCallBack playBackCallBack){
        if (monitor != null) {
            monitor.playbackMonitor(monitorItem, whichStr, beginTime, endTime, playBackCallBack);
        }
    }

    public void stopPlayBack(){
        if (monitor != null) {
            monitor.stopPlayBack();
        }
    }
    public void playbackControl(String operation){
        if (monitor != null) {
            monitor.playbackControl(operation);
        }
    }

    /**
     * Always asks the monitor with an empty string argument, and returns 0 when no monitor is set.
     */
    public int getPlayBackPos(){
        if (monitor != null) {
            return monitor.getPlayBackPos("");
        }
        return 0;
    }

    public void getPlayBackInfo(MonitorItemJsonBean.MonitorItem monitorItem, long startTime, long endTime, IMonitor.GetPlayBackInfoCallBack callBack) {
        if (monitor != null) {
            monitor.getPlayBackInfo(monitorItem, startTime, endTime, callBack);
        }
    }

    public boolean startVoiceTalk(){
        if (monitor != null) {
            return monitor.startVoiceTalk();
        }
        return false;
    }

    public void stopVoiceTalk() {
        if (monitor != null) {
            monitor.stopVoiceTalk();
        }
    }

    public void PTZControl(int controlType, boolean isStop, Map<String, Object> argMap) {
        if (monitor != null) {
            monitor.PTZControl(controlType, isStop, argMap);
        }
    }

    public void changeRefresh(String operation){
        if (monitor != null) {
            monitor.changeRefresh(operation);
        }
    }

    public SurfaceHolder.Callback getSurfaceCallback(SurfaceView surfaceView) {
        if (monitor != null) {
            return monitor.getSurfaceCallback(surfaceView);
        }
        return null;
    }

    public void Cleanup() {
        if (monitor != null) {
            monitor.Cleanup();
        }
    }

    public boolean getPlayState(){
        if (monitor != null) {
            return monitor.getPlayState();
        }
        return false;
    }

    public void showLoading() {
        if (monitor != null) {
            monitor.showLoading();
        }
    }

    public void hideLoading() {
        if (monitor != null) {
            monitor.hideLoading();
        }
    }

    /**
     * Returns false for a null item, an empty IP or one made only of dots, an empty or
     * out-of-range port, or a missing username. Unless the type is "huamai", it also rejects a
     * channel that is empty or not numeric. The password is not checked, and any exception thrown
     * while checking also yields false.
     */
    public boolean checkMonitorData(MonitorItemJsonBean.MonitorItem monitorItem) {
        if (monitorItem == null) {
            return false;
        }
        try {
            if (IsStringUtil.isEmpty(monitorItem.getMonitorIp())) {
                return false;
            }

            // split drops trailing empty strings, so an input made only of dots gives an empty
            // array and is rejected here.
            String[] ipArray = monitorItem.getMonitorIp().split("\\.");
            if (ipArray.length <= 0) {
                return false;
            }

            if (IsStringUtil.isEmpty(monitorItem.getMonitorPort())) {
                return false;
            }
            // A non-numeric port makes parseLong throw, which the catch turns into false; for
            // example "70000" fails the upper bound and "-1" the lower.
            if (Long.parseLong(monitorItem.getMonitorPort()) > (65535) || Long.parseLong(monitorItem.getMonitorPort()) < 0) {
                return false;
            }
            if (!"huamai".equals(monitorItem.getMonitorType())) {
                if (IsStringUtil.isEmpty(monitorItem.getMonitorChanle())) {
                    return false;
                }
                if (!BaseStringUtil.isNumeric(monitorItem.getMonitorChanle())) {
                    return false;
                }
            }
            if (IsStringUtil.isEmpty(monitorItem.getMonitorUserName())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
