/*
 * Handles the confirm click of a download prompt. It closes the dialog, requests permission to
 * write external storage and, once that is granted, hands the file to the owning
 * WebviewInterfaceUtil's gotoDownloadShare. If the user denies it, the listener either shows a
 * dialog that leads to the app's permission settings or, when the user can still be asked again,
 * only shows a toast.
 */
package com.example.is.utils.tool;

import android.view.View;

import com.example.is.R;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;

class WebviewInterfaceUtilDownloadListener implements ISAlertDialog.OnClickListener {

    /**
     * Owner whose contexts field supplies the Context for the permission request, dialogs and
     * toasts, and whose gotoDownloadShare carries out the download.
     */
    final WebviewInterfaceUtil util;
    final File file;

    WebviewInterfaceUtilDownloadListener(WebviewInterfaceUtil util, File file){
        this.util = util;
        this.file = file;
    }

    @Override
    public void OnClick( ISAlertDialog dialog, View view) {
        dialog.dismiss();
        AndPermission.with(util.contexts)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(permissions -> {
                    util.gotoDownloadShare(file);
                })
                .onDenied(permissions -> {
                    // 用户否定了请求，检查用户是否有勾选不在提示的选项。
                    if (AndPermission.hasAlwaysDeniedPermission(util.contexts,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        // 让用户到设置里面去开启权限。
                        SettingService settingService = AndPermission.permissionSetting(util.contexts);
                        ISAlertDialog iD = new ISAlertDialog(util.contexts, R.style.ISDialogTheme);
                        iD.setTitle(R.string.toast_tishi);
                        iD.setMessage(util.contexts.getString(R.string.permission_no_write_sdcard_download));
                        iD.setCancelable(false);
                        iD.setPositiveButton(R.string.confirm, (dialog1, view1) -> {
                            dialog1.dismiss();
                            settingService.execute();
                        });
                        iD.setNegativeButton(R.string.cancel, (dialog1, view1) -> {
                            dialog1.dismiss();
                            settingService.cancel();
                        });
                        iD.show();
                    } else {
                        ToastUtil.showToast(util.contexts,R.string.permission_no_write_sdcard_download);
                    }
                })
                .start();
    }
}
