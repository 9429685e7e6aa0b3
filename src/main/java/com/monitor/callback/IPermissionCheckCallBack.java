/*
 * Callback for a permission check, with one no-argument method for each outcome.
 */
package com.monitor.callback;

/**
 * 权限检查回调
 */
public interface IPermissionCheckCallBack {
    void onHavePermission();
    void onHaveNotPermission();
}
