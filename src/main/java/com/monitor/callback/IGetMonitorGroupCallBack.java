/*
 * Callback for loading monitor groups: getDataSucc receives the group list, and getDataFail
 * reports failure without details.
 */
package com.monitor.callback;

import com.monitor.entity.MonitorGroupJsonBean;

import java.util.ArrayList;

/**
 * 获取监控组数据回调
 */
public interface IGetMonitorGroupCallBack {
    void getDataSucc(ArrayList<MonitorGroupJsonBean.MonitorGroup> groups);
    void getDataFail();
}
