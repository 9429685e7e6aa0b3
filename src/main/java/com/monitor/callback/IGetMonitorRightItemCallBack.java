/*
 * Callback for loading right-side items: success passes the child items together with a name
 * string, and failure carries no detail.
 */
package com.monitor.callback;

import com.monitor.entity.MonitorItemJsonBean;

import java.util.ArrayList;

/**
 * 获取右侧回调
 */
public interface IGetMonitorRightItemCallBack {
    void getDataSucc(ArrayList<MonitorItemJsonBean.MonitorItem> children, String name);
    void getDataFail();
}
