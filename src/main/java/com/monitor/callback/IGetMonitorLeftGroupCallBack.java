/*
 * Callback for loading the left-side tree: success passes a list of tree nodes plus one separate
 * node, and failure passes a message string.
 */
package com.monitor.callback;

import com.monitor.utils.treeDirectory.MultiChildrenBean;

import java.util.ArrayList;

/**
 * 获取左侧请求回调
 */
public interface IGetMonitorLeftGroupCallBack {
    void getDataSucc(ArrayList<MultiChildrenBean> beans, MultiChildrenBean bean);
    void getDataFail(String msg);
}
