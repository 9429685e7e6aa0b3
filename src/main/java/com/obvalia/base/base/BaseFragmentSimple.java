/*
 * Gives fragments toast and loading-dialog helpers that can be called from any thread. Each helper
 * reads the host Activity once, returns quietly when the fragment has none, and posts the UI work
 * through runOnUiThread. One ProgressDialog is shared by showLoading and hideLoading and is closed
 * in onDestroyView.
 */
package com.obvalia.base.base;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

/**
 * @Description: Fragment 基础类，提供提示信息与加载框
 */
public abstract class BaseFragmentSimple extends Fragment {

    /**
     * Created on the first showLoading and kept afterwards; hideLoading and onDestroyView only
     * dismiss it, so later calls show the same instance again.
     */
    protected ProgressDialog progressDialog;

    /****
     *
     * 针对string类型消息提示框
     *
     * @param msg : 提示信息
     */
    public void showToastMsg(final String msg) {
        // 空消息不提示；Fragment 已离开 Activity 时不提示
        final Activity activity = getActivity();
        if (IsStringUtil.isEmpty(msg) || activity == null) {
            return;
        }
        // The Runnable uses the Activity captured above, so it still has a context if the fragment
        // detaches before the Runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(activity, msg);
            }
        });
    }

    /****
     *
     * 针对资源Id类型消息提示框
     *
     * @param msgId : 资源 Id
     */
    public void showToastMsg(final int msgId) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(activity, msgId);
            }
        });
    }

    public void showLoading(final int msgId, final boolean cancelable) {
        final Activity activity = getActivity();
        // A finishing Activity is skipped too, so no dialog is opened on a window that is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 加载框只创建一次，重复调用只更新提示文字和可取消状态
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity, 3);
                }
                // msgId must name a string resource; getString throws for an unknown id.
                progressDialog.setMessage(activity.getString(msgId));
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    public void hideLoading() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null when showLoading never ran, so calling hideLoading first does nothing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // 界面销毁时关闭仍在显示的加载框，避免窗口泄漏
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
}
