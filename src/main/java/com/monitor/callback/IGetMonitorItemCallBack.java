/*
 * Callback for loading monitor items: getDataSucc receives the item list, and getDataFail reports
 * failure without any detail.
 */
package com.monitor.callback;

import com.monitor.entity.MonitorItemJsonBean;

import java.util.ArrayList;

/**
 * 获取相应项回调
 */
public interface IGetMonitorItemCallBack {
    void getDataSucc(ArrayList<MonitorItemJsonBean.MonitorItem> items);
    void getDataFail();
}
