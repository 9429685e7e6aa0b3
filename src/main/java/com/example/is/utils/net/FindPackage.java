/*
 * Package-manager helpers that check whether a package is installed, launch an app by package
 * name, and offer to download a missing app. showDownloadAppAlert asks for confirmation and
 * requires a resolvable browser. On Android 11 and later it then starts the download at once; on
 * older versions it first obtains storage write permission. startDownload saves the APK into the
 * user update directory through AppUpdateUtil, updates a progress dialog from the callbacks and
 * passes the finished file to AppUpdateUtil.installApk. Lookups synchronize on the application
 * context.
 */
package com.example.is.utils.net;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.example.is.R;
import com.example.is.utils.net.http.DownloadCallBack;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.List;

public class FindPackage {

    //验证app是否已安装
    public static Boolean findByPackageName(Context mContext,
                                            String pkgName) {
        // getPackageInfo throws NameNotFoundException for an unknown package; the exception is
        // printed, pkg stays null and the result is false.
        PackageInfo pkg = null;
        synchronized (mContext.getApplicationContext()) {
            try {
                pkg = mContext.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pkg == null) {
                return false;
            } else {
                return true;
            }
        }

    }

    //验证浏览器是否安装
    private static Boolean findBrowser(Context mContext) {
        // Builds a generic view intent for an http URI in the BROWSABLE category; any activity
        // that resolves counts as a browser. An empty result shows a toast and returns false.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(Uri.parse("http://"), null);
        List<ResolveInfo> list;
        synchronized (mContext.getApplicationContext()) {
            list = mContext.getPackageManager().queryIntentActivities(intent,
                    PackageManager.GET_RESOLVED_FILTER);
        }
        if (list != null && list.size() > 0) {
            return true;
        } else {
            ToastUtil.showToast(mContext, R.string.have_not_browser);
            return false;
        }
    }

    public static void startApp(Context context, String packageNames,
                                String NotFindAlert) {
        // A MAIN intent restricted to packageNames finds the app's entry activities; the loop
        // keeps the last match, so with several main activities the last one in the list is
        // launched.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        ResolveInfo resolveinfo = null;
        intent.setPackage(packageNames);
        List<ResolveInfo> resolveinfoslist;
        synchronized (context.getApplicationContext()) {
            resolveinfoslist = context.getPackageManager()
                    .queryIntentActivities(intent, 0);
        }
        // A null list returns without feedback; an empty list leaves resolveinfo null and ends in
        // the NotFindAlert toast.
        if (resolveinfoslist == null) {
            return;
        }
        for (ResolveInfo resolveinfos : resolveinfoslist) {
            resolveinfo = resolveinfos;
        }
        if (resolveinfo != null) {
            String classname = resolveinfo.activityInfo.name;
            Intent in = new Intent(Intent.ACTION_MAIN);
            // Adds the launcher category to an explicit component intent; isIntentAvaileble checks
            // that it resolves before it is started.
            in.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageNames, classname);
            in.setComponent(cn);
            if (AppInfoUtil.isIntentAvaileble(context, in)) {
                context.startActivity(in);
            } else {
                ToastUtil.showToast(context, R.string.alert_no_intent_target);
            }
        } else {
            ToastUtil.showToast(context, NotFindAlert);
        }

    }

    //show normal alert
    public static void showDownloadAppAlert(final Activity context, final String title, final String message, final String myUrl, final String PackageName) {
        // Non-cancelable confirmation dialog: cancel only closes it, and confirm closes it and
        // then runs the URL, browser and permission checks in that order.
        ISAlertDialog dialog = new ISAlertDialog(context, R.style.ISDialogTheme);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog isAlertDialog, View v) {
                isAlertDialog.dismiss();
                // Without a URL nothing is downloaded; the dialog's message is repeated as a
                // toast.
                if (myUrl == null || myUrl.equals("")) {
                    ToastUtil.showToast(context, message);
                } else {
                    // findBrowser shows its own toast when no browser resolves, so this branch
                    // only continues when one exists.
                    if (findBrowser(context)) {
                        // From Android 11 (API 30) the download starts without asking for
                        // WRITE_EXTERNAL_STORAGE; older versions must have that permission granted
                        // first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            startDownload(context, title, message, myUrl, PackageName, myUrl);
                        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // Shows an explanation dialog first; the system permission request
                            // starts only after the user confirms it.
                            PermissionDialog.showPermissionDialog(context,
                                    context.getString(R.string.permission_no_write_sdcard_install)
                                    , new ISAlertDialog.OnClickListener() {
                                        @Override
                                        public void OnClick(ISAlertDialog isAlertDialog, View view) {
                                            isAlertDialog.dismiss();

                                            AndPermission.with(context)
                                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    .onGranted(new Action() {
                                                        @Override
                                                        public void onAction(List<String> permissions) {
                                                            startDownload(context, title, message, myUrl, PackageName, myUrl);
                                                        }
                                                    })
                                                    .onDenied(new Action() {
                                                        @Override
                                                        public void onAction(List<String> permissions) {
                                                            // After a permanent denial a non-cancelable dialog
                                                            // offers the settings screen through SettingService;
                                                            // a one-time refusal only shows a toast.
                                                            if (AndPermission.hasAlwaysDeniedPermission(context,
                                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                                                final SettingService settingService = AndPermission.permissionSetting(context);
                                                                {

                                                                    ISAlertDialog dialog = new ISAlertDialog(context, R.style.ISDialogTheme);
                                                                    dialog.setTitle(R.string.toast_tishi);
                                                                    dialog.setMessage(context.getString(R.string.permission_no_write_sdcard_install));
                                                                    dialog.setCancelable(false);
                                                                    dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                                        @Override
                                                                        public void OnClick(ISAlertDialog dialog, View v) {
                                                                            dialog.dismiss();
                                                                            settingService.execute();
                                                                        }
                                                                    });

                                                                    dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                                        @Override
                                                                        public void OnClick(ISAlertDialog dialog, View v) {
                                                                            dialog.dismiss();
                                                                            settingService.cancel();
                                                                        }
                                                                    });
                                                                    dialog.show();
                                                                }
                                                            } else {
                                                                ToastUtil.showToast(context, R.string.permission_no_write_sdcard_install);
                                                            }
                                                        }
                                                    }).start();
                                        }
                                    }, null);
                        } else {
                            // Permission already granted on an older version, so the download
                            // starts directly.
                            startDownload(context, title, message, myUrl, PackageName, myUrl);
                        }
                    }
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Downloads URL to the update directory as PackageName plus ".apk" and installs the result.
     * Each call in this class passes myUrl for both myUrl and URL.
     */
    private static void startDownload(final Context context, String title, String message, final String myUrl, final String PackageName, String URL) {

        // Created here but shown only on the first onProgress call; success and failure dismiss it
        // only if it is showing.
        ProgressDialog downloadProgressDilaog = new ProgressDialog(context);
        AppUpdateUtil.downloadFile(URL, getDownloadPath(PackageName + ".apk"), new DownloadCallBack<String>() {

            @Override
            public void onSuccess(String apkPath) {
                if (downloadProgressDilaog.isShowing()) {
                    downloadProgressDilaog.dismiss();
                }
                // Installs from the path reported by the download, together with the package name.
                AppUpdateUtil.installApk(context, apkPath, "0.0", PackageName);
            }

            @Override
            public void onProgress(double progress) {
                showProgressDialog(context, downloadProgressDilaog, progress);
            }

            @Override
            public void onFail() {
                if (downloadProgressDilaog.isShowing()) {
                    downloadProgressDilaog.dismiss();
                }
                // Any download failure shows the same network-error toast.
                ToastUtil.showToast(context, R.string.network_error);
            }
        });
    }

    /**
     * 展示useful的进度百分比对话框并捕获百分比数值
     *
     * @param progress
     */
    private static void showProgressDialog(Context context, ProgressDialog progressDilaog, double progress) {
        // The null branch creates a new dialog only for this call, because reassigning the
        // parameter does not change the caller's variable; the caller here always passes a
        // non-null dialog.
        if (progressDilaog == null) {
            progressDilaog = new ProgressDialog(context);
        }
        // The first call sets the style, title and a max of 100 and shows the dialog; later calls
        // only update the value, for example 0.42 becomes 42.
        if (progressDilaog.isShowing()) {
            progressDilaog.setProgress((int) (progress * 100));
        } else {
            progressDilaog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDilaog.setTitle(context.getString(R.string.updateAlert));
            progressDilaog.setProgress((int) (progress * 100));
            progressDilaog.setMax(100);
            progressDilaog.show();
        }
    }

    /**
     * 下载文件的保存路径，目录不存在时先创建
     */
    private static String getDownloadPath(String fileName) {
        // Example: "a.b.apk" gives ISPT_PATH + FILE_SAVE_DIR_USER + "/update/a.b.apk"; mkdirs also
        // creates any missing parent directories.
        String filePath = ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/update/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath + fileName;
    }
}
