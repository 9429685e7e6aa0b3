/*
 * Checks a server for a newer app build and a newer service-terms version, stores the result in
 * shared preferences and on the login info bean, and drives the update from prompt to install.
 * getNewVersion runs the check on a background thread and, when an update is found, moves to the
 * UI thread to call showUpdateAlert, which hands the download address to an outside viewer. A
 * system-download path (gotoDownload with listener) ends in installApk, which checks the archive's
 * package and version before launching the installer. downloadFile delivers a file path through a
 * callback instead. Static fields carry the progress dialog, download ID and receiver registration
 * between these calls.
 */
package com.example.is.utils.net;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.GetVersionAndColorJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.service.SysDownloadReceiver;
import com.example.is.utils.net.http.DownloadCallBack;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.tool.ServeTacticsUtil;
import com.google.gson.Gson;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.AlertUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.ActivityController;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the state in its static fields lasts as long as the loaded class,
 * across activities.
 */
public class AppUpdateUtil {

    /**
     * woker方法，询问服务器获取最新版本
     *
     * @param activity       当前的activity
     * @param postUrl        请求地址
     * @param finalUserID    用户ID
     * @param finalSchoolID  学校ID
     * @param needShowAlert  已是最新版本时是否显示提示
     */
    public static void getNewVersion(final Activity activity, final String postUrl,
                                     final String finalUserID, final String finalSchoolID,
                                     final boolean needShowAlert) {

        // The request map, the timestamp writes and the HTTP call all start off the UI thread;
        // later UI work is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The login info bean is written before the request (last-check time) and in the
                // success callback (update fields), so it mirrors in memory the preference keys
                // written here.
                final ISApplication myApplication = ((ISApplication) activity.getApplication());
                final LoginResultInfoBean infoBean = myApplication.getLoginInfo();
                Map<String, Object> map = new HashMap<String, Object>();
                // School and user IDs are sent only when non-empty; the app name is always sent.
                if (!IsStringUtil.isEmpty(finalSchoolID)) {
                    map.put("sl_id", finalSchoolID);
                }
                if (!IsStringUtil.isEmpty(finalUserID)) {
                    map.put("userID", finalUserID);
                }
                map.put("appname", "isapp");

                long time = System.currentTimeMillis();

                // The check time is stored before the request is sent, so it is recorded even when
                // the request fails; dbVersion_ID is written only when both IDs are present, as
                // school_user, e.g. school 12 and user 34 give "12_34".
                SPUtils.put(activity, "dbVersion_time", time);
                if (!IsStringUtil.isEmpty(finalSchoolID)
                        && !IsStringUtil.isEmpty(finalUserID)) {
                    String idTemp = finalSchoolID + "_" + finalUserID;
                    SPUtils.put(activity, "dbVersion_ID", idTemp);
                }
                infoBean.setVersionLastTime(time);

                // Only onSuccess does work; progress, cancel, both failure variants and finish are
                // ignored, so a failed check leaves the previously stored update state unchanged.
                ISHttpUtils.post(postUrl, null, map, new CommonHttpCallback<String>() {
                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onSuccess(String versionAndColorStr) {
                        // One response carries the app version fields, the terms version and the
                        // navigation colour, all parsed with Gson into one bean.
                        GetVersionAndColorJsonBean versionAndColorJsonData = new Gson().
                                fromJson(versionAndColorStr, GetVersionAndColorJsonBean.class);
                        // These defaults describe the no-update case: the new version equals the
                        // installed version name, the prompt is empty and the URL is the fixed
                        // release address. They are what gets stored when the server version is
                        // not a float or is not newer.
                        String old_version = AppInfoUtil.getVersionName(activity);
                        String new_version = old_version;
                        String new_update_content = "";
                        String new_update_url = "http://update.example/app/android.apk";
                        float newV = 0.0f;
                        boolean needUpdate = false;
                        boolean compelUpdate = false;
                        String version;
                        String testVersion;
                        // The stored terms version is read as a string; a missing key yields ""
                        // and so counts as first use.
                        String oldServeTacticsVersionInSP = String.valueOf(SPUtils.get(activity, "isNeedNewTactics", ""));
                        // On first use the server's terms version is stored without prompting.
                        if (IsStringUtil.isEmpty(oldServeTacticsVersionInSP)) {
                            //首次使用一定是最新版本,直接存储版本号
                            SPUtils.put(activity, "isNeedNewTactics", versionAndColorJsonData.getServeTacticsVersion());
                        } else {
                            //本地存储了数据
                            String newServeTacticsVersion = versionAndColorJsonData.getServeTacticsVersion();
                            // A terms update is found only when the server's value is a larger
                            // integer than the stored one, e.g. stored "3" and server "4"; both
                            // must be integer strings. Equal or smaller values fall through to the
                            // version check.
                            if (!IsStringUtil.isEmpty(newServeTacticsVersion)) {
                                //线上有数据，比较版本大小，有新版本则直接展示弹窗
                                if (Integer.valueOf(oldServeTacticsVersionInSP) < Integer.valueOf(newServeTacticsVersion)) {
                                    SPUtils.put(activity, "isAgreeTactics", false);//版本号不同需要重新同意条款
                                    // Both callbacks store the server's terms version, so the
                                    // prompt is not repeated; declining also closes every activity
                                    // through ActivityController.
                                    ServeTacticsUtil.showServeTacticsAlert(activity, activity.getString(R.string.tactics_update),
                                            new ServeTacticsUtil.ServeTacticsCallBack() {
                                                @Override
                                                public void onSuccess() {
                                                    SPUtils.put(activity, "isNeedNewTactics", versionAndColorJsonData.getServeTacticsVersion());
                                                }

                                                @Override
                                                public void onFailed() {
                                                    SPUtils.put(activity, "isNeedNewTactics", versionAndColorJsonData.getServeTacticsVersion());
                                                    ActivityController.finishAll();
                                                }
                                            });
                                    // Returning here skips the whole version check for this
                                    // response, so no version, needUpdate, URL, prompt or colour
                                    // key is written and no update alert appears.
                                    return;
                                }
                            }
                        }
                        // Versions are compared as float values, so only the numeric value of each
                        // string counts; the installed version name passed to parseFloat below
                        // must also be a float string.
                        if (BaseStringUtil.isFloat(versionAndColorJsonData.getVersion())) {
                            newV = Float.parseFloat(versionAndColorJsonData.getVersion());
                            version = versionAndColorJsonData.getVersion();
                            float oldv = Float.parseFloat(old_version);

                            if (BaseStringUtil.isFloat(versionAndColorJsonData.getTestversion())) {//最新版次版本号是否是浮点
                                testVersion = versionAndColorJsonData.getTestversion();
                                float test = Float.parseFloat(testVersion);
                                // A test version above the release version takes over: with
                                // release "3.2", test "3.3" and installed "3.1", newV becomes 3.3
                                // > 3.1 and the test prompt and test APK address are used, while
                                // new_version stays "3.2".
                                if (test > newV) {
                                    newV = test;
                                    new_update_content = activity.getString(R.string.msg_alert) +
                                            newV + activity.getString(R.string.toast_yao);
                                    new_update_url = "http://update.example/app/android_test.apk";
                                } else {
                                    new_update_content = activity.getString(R.string.new_check)
                                            + version + activity.getString(R.string.toast_new);
                                    // With no download URL from the server, the release address is
                                    // rebuilt with the version: splitting on ".apk" keeps the part
                                    // before it, so for version "3.2" the name android.apk becomes
                                    // android_3.2.apk.
                                    if (IsStringUtil.isEmpty(versionAndColorJsonData.getDownloadUrl())) {
                                        new_update_url = "http://update.example/app/android.apk";
                                        String temp[] = new_update_url.split(".apk");
                                        new_update_url = temp[0] + "_" + version + ".apk";
                                    } else {
                                        new_update_url = versionAndColorJsonData.getDownloadUrl();
                                    }
                                }
                                // needUpdate depends only on newV, which may be the test version;
                                // install type 1 marks the update as forced.
                                if (newV > oldv) {
                                    new_version = version;
                                    needUpdate = true;
                                    if (versionAndColorJsonData.getInstalltype() == 1) {
                                        needUpdate = true;
                                        compelUpdate = true;
                                    }
                                }
                            } else {
                                // Without a float test version, only the release version is
                                // compared, and the download URL keeps the default release
                                // address.
                                if (newV > oldv) {
                                    new_update_content = activity.getString(R.string.new_check) +
                                            version + activity.getString(R.string.toast_new);
                                    new_version = version;
                                    needUpdate = true;
                                    if (versionAndColorJsonData.getInstalltype() == 1) {
                                        compelUpdate = true;
                                    }
                                }
                            }
                        }
                        // Every outcome that reaches this point is persisted, including no update,
                        // so update flags from an earlier check are overwritten; the URL is stored
                        // under the key udpateUrl, which readers must use exactly as spelled.
                        SPUtils.put(activity, "version", new_version);
                        SPUtils.put(activity, "needUpdate", needUpdate);
                        SPUtils.put(activity, "udpateUrl", new_update_url);
                        SPUtils.put(activity, "versionPrompt", new_update_content);
                        SPUtils.put(activity, "navicolor", versionAndColorJsonData.getYearColor());

                        // The bean receives the same values plus the forced flag, which is kept
                        // only in memory here.
                        infoBean.setCompelUpdate(compelUpdate);
                        infoBean.setNeedUpdate(needUpdate);
                        infoBean.setVersionPrompt(new_update_content);
                        infoBean.setVersion(new_version);
                        infoBean.setUpdateUrl(new_update_url);
                        infoBean.setNavicolor(versionAndColorJsonData.getYearColor());

                        if (compelUpdate) {
                            long time = System.currentTimeMillis();
                            // For a forced update the last-check time is moved back by 4 hours
                            // (1000*60*60*4 = 14,400,000 ms) in both preferences and the bean,
                            // replacing the time written before the request.
                            time -= 1000 * 60 * 60 * 4;
                            SPUtils.put(activity, "dbVersion_time", time);
                            if (!IsStringUtil.isEmpty(finalSchoolID)
                                    && !IsStringUtil.isEmpty(finalUserID)) {
                                String idTemp = finalSchoolID + "_" + finalUserID;
                                SPUtils.put(activity, "dbVersion_ID", idTemp);
                            }
                            infoBean.setVersionLastTime(time);
                        }

                        // Locals are copied into finals so the UI-thread Runnable can capture
                        // them; new_version is parsed back to a float for the alert, e.g. "3.2"
                        // becomes 3.2f.
                        if (needUpdate) {
                            final String finalNew_update_content = new_update_content;
                            final String finalNew_version = new_version;
                            final String finalNew_update_url = new_update_url;
                            final boolean finalCompelUpdate = compelUpdate;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUpdateUtil.showUpdateAlert(activity,
                                            activity.getString(R.string.updateAlert), finalNew_update_content,
                                            Float.parseFloat(finalNew_version), finalNew_update_url, finalCompelUpdate);
                                }
                            });
                        } else {
                            // The up-to-date confirmation appears only when the caller asks for
                            // it.
                            if (needShowAlert) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertUtil.showConfirmAlert(activity,
                                                R.string.updateAlert,
                                                R.string.is_new_version_now,
                                                R.string.confirm);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFail(int code, String errorMsg) {

                    }

                    @Override
                    public void onFail(String errorEvent, String message) {

                    }

                    @Override
                    public void onFinish() {

                    }

                });
            }
        }).start();
    }


    /**
     * 得到下载apk的路径
     *
     * @param fileName
     * @return
     */
    private static String getDownloadPath(String fileName) {
        // Builds base dir + user dir + /update/ + fileName, creating the update directory first so
        // later writes to the path have a parent.
        String path = ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/update/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        path += fileName;
        return path;
    }

    /**
     * 显示更新提示的模态框
     *
     * @param activity     当前的activity
     * @param title        提示的标题
     * @param message      提示的更新内容
     * @param version      提示的更新的版本号
     * @param downloadUrl  下载地址
     * @param compelUpdate 提示的是否强制更新
     */
    public static void showUpdateAlert(final Activity activity, String title, String message,
                                       final float version, final String downloadUrl,
                                       final boolean compelUpdate) {
        // The file name uses the float's string form, e.g. 3.2f gives isapp_3.2.apk; any leftover
        // file for this version is deleted before prompting.
        String apkPath = getDownloadPath("isapp_" + version + ".apk");
        if (new File(apkPath).exists()) {//存在
            new File(apkPath).delete();
        }
        final ISAlertDialog dialog = new ISAlertDialog(activity, R.style.ISDialogTheme);
        dialog.setTitle(R.string.updateAlert);
        dialog.setMessage(message);

        dialog.setPositiveButton(R.string.app_update, new ISAlertDialog.OnClickListener() {

            @Override
            public void OnClick(ISAlertDialog mDialog, View v) {
                // Accepting hands the URL to whatever app handles ACTION_VIEW for it, normally a
                // browser; on this path nothing is downloaded or installed inside this class.
                mDialog.dismiss();

                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(downloadUrl));

                    // The availability check avoids starting an intent that nothing can handle; if
                    // startActivity still throws ActivityNotFoundException, getBrowserApp is tried
                    // with the same URL.
                    if (AppInfoUtil.isIntentAvaileble(activity, intent)) {
                        activity.startActivity(intent);
                    } else {
                        ToastUtil.showToast(activity, R.string.alert_no_intent_target);
                    }
                } catch (ActivityNotFoundException e) {
                    //没浏览器
                    AppInfoUtil.getBrowserApp(activity, downloadUrl);
                }
            }
        });
        // In a forced update, declining closes every activity and the close view is hidden, so the
        // user must either update or leave the app.
        if (compelUpdate) {//强制更新
            dialog.setNegativeButton(R.string.app_noupdate,
                    new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog mDialog, View v) {
                            mDialog.dismiss();
                            ActivityController.finishAll();
                        }
                    });
            dialog.setCloseViewVisible(false);
        } else {
            // For an optional update, declining adds no action of its own.
            dialog.setNegativeButton(R.string.app_noupdate, null);
        }
        dialog.setCancelable(false);
        dialog.show();
    }


    //下载进度条
    private static ProgressDialog progressDialog;
    //下载
    private static long downloadId;
    //是否已注册
    private static boolean isRegisterReceiver = false;

    /**
     * Completion receiver created by listener for the current download; it unregisters itself
     * through this field once its download finishes.
     */
    private static BroadcastReceiver broadcastReceiver;

    /**
     * 用系统的DownloadManager下载
     */
    private static void gotoDownload(final Activity activity, String title,
                                     String message, final float version, String downloadUrl,
                                     boolean compelUpdate, String apkPath) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // downloadId holds the previous enqueue result, 0 before any. That download is removed
        // first so a repeated call does not leave it queued, and removal errors for an unknown ID
        // are only logged.
        if (downloadId != 0) {
            try {
                downloadManager.remove(downloadId);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

        // isRegisterReceiver stops SysDownloadReceiver from being registered on every call;
        // installApk and installApkWithDownloadId reset it to false, so the next download
        // registers a new one.
        if (!isRegisterReceiver) {
            activity.registerReceiver(new SysDownloadReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            isRegisterReceiver = true;
        }
        Uri uri = Uri.parse(downloadUrl);

        // On API 24+ a VmPolicy built with no detections replaces the current StrictMode VM policy
        // before the request is built.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Both mobile and Wi-Fi are allowed, and the file is saved at apkPath so that listener and
        // installApk can find it by that same path.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //设置通知栏可见性
        request.setDestinationUri(Uri.fromFile(new File(apkPath)));
        Log.e("updatelog", "onAction " + apkPath);
        request.allowScanningByMediaScanner();
        request.setTitle("ischool更新下载");
        // On API 24+ the download may run while the device is in use and not charging.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //24
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }
        //设置开始下载
        downloadId = downloadManager.enqueue(request);
        // The receiver is registered after enqueue so it can match on the returned ID; version is
        // passed as a string, e.g. 3.2f becomes "3.2", for the comparison in installApk.
        listener(activity, downloadId, apkPath, String.valueOf(version));
        ToastUtil.showToast(activity, R.string.download_start);

        //显示进度条
        if (compelUpdate) {//强制更新显示
            // Only a forced update shows the blocking progress dialog; it is created once, reused
            // across calls, and dismissed by the receiver in listener.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity,
                                ProgressDialog.THEME_HOLO_LIGHT);
                    }
                    progressDialog.setMessage(activity.getString(R.string.updateAlert));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }

    }

    /**
     * 使用广播获取下载完成事件
     * 此处记载注册广播
     */
    private static void listener(final Activity mActivity, final long Id, final String filePath,
                                 final String targetVersion) {
        // 注册广播监听系统的下载完成事件。
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is used when the broadcast has no ID; completions of other downloads fail the
                // ID match and are ignored.
                long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (ID == Id) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToast(context, R.string.download_end);
                    String packageName = "com.example.is";
                    // The expected package name is fixed, so an archive from any other package
                    // fails the check in installApk and is deleted.
                    installApk(context, filePath, targetVersion, packageName);
                    // Unregistering through the static field, on the activity that registered it,
                    // stops the receiver from firing again for later downloads.
                    mActivity.unregisterReceiver(broadcastReceiver);
                }

            }
        };
        mActivity.registerReceiver(broadcastReceiver, intentFilter);
    }

    //下载更新的进度条
    private static ProgressDialog downloadProgressDilaog = null;

    /**
     * Progress arrives as a fraction, e.g. 0.375 is shown as 37 of 100 because the int cast
     * truncates.
     */
    private static void showProgressDialog(Activity activity, double progress) {
        // Nothing is shown for a missing or finishing activity, since a dialog needs a live
        // window.
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        // One dialog instance is kept for the process; the first call sets up a horizontal bar and
        // shows it, and later calls only move the bar while it is showing.
        if (downloadProgressDilaog == null) {
            downloadProgressDilaog = new ProgressDialog(activity);
        }
        if (downloadProgressDilaog.isShowing()) {
            downloadProgressDilaog.setProgress((int) (progress * 100));
        } else {
            downloadProgressDilaog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgressDilaog.setTitle(activity.getString(R.string.updateAlert));
            downloadProgressDilaog.setProgress((int) (progress * 100));
            downloadProgressDilaog.setMax(100);
            downloadProgressDilaog.show();
        }
    }

    /**
     * 下载apk文件
     *
     * @param url           下载地址
     * @param apkPath       下载后文件路径
     * @param downLoadCallBack 回调
     */
    static void downloadFile(String url, String apkPath, final DownloadCallBack<String> downLoadCallBack) {
        // An existing file at apkPath is reported as success without downloading, so a caller may
        // receive a file downloaded earlier.
        if (!IsStringUtil.isEmpty(apkPath) && new File(apkPath).exists()) {
            downLoadCallBack.onSuccess(apkPath);
            return;
        }
        // Every failure variant and cancellation collapse into the callback's single onFail();
        // onFinish adds nothing.
        ISHttpUtils.download(url, null, null, new CommonHttpCallback<File>() {
            @Override
            public void onProgress(double progress) {
                downLoadCallBack.onProgress(progress);//显示进度条
            }

            @Override
            public void onSuccess(File data) {
                downLoadCallBack.onSuccess(data.getPath());//下载成功后再安装
            }

            @Override
            public void onFail(String message, String detail) {
                downLoadCallBack.onFail();
            }

            @Override
            public void onCancelled() {
                downLoadCallBack.onFail();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(int code, String errorMsg) {
                downLoadCallBack.onFail();
            }
        }, apkPath, false);
    }


    /**
     * 安装apk文件
     *
     * @param apkPath     下载的apk文件路径
     * @param version     下载的版本号
     * @param packageName 对应包名
     */
    public static void installApk(final Context context, final String apkPath,
                                  final String version, final String packageName) {
        // Reset so that gotoDownload registers its completion receiver again on the next download.
        isRegisterReceiver = false;
        final File apkFile = new File(apkPath);
        // A missing file ends here with a toast and no other cleanup.
        if (!apkFile.exists()) {
            ToastUtil.showToast(context, R.string.apk_is_delete_or_moved);
            return;
        }
        boolean canInstall = false;
        PackageInfo newInfo;
        String newPackageName = null;
        String newVersionName = "0.0";
        // The archive is parsed while holding the application context's lock, so callers that lock
        // the same object do not parse at the same time.
        synchronized (context.getApplicationContext()) {
            newInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        }
        // Both source dirs are pointed at the archive file itself. If parsing fails,
        // newVersionName stays "0.0" and the package name stays null, and the check below rejects
        // both.
        if (newInfo != null) {
            newInfo.applicationInfo.sourceDir = apkPath;
            newInfo.applicationInfo.publicSourceDir = apkPath;
            newPackageName = newInfo.packageName;
            newVersionName = newInfo.versionName;
        }
        // Versions are compared part by part over the shorter of the two lengths; each part must
        // be a decimal integer, or Integer.valueOf throws NumberFormatException.
        String[] newVersion = newVersionName.split("\\.");
        String[] version_split = version.split("\\.");
        if (newVersion.length != 0 && version_split.length != 0) {
            // E.g. archive "2.10.1" against expected "2.9": the loop covers two parts, 2 equals 2,
            // then 10 > 9 sets canInstall and stops.
            if (newVersion.length > version_split.length) {//split1 > split2
                for (int i = 0; i < version_split.length; i++) {
                    if (Integer.valueOf(newVersion[i]) > Integer.valueOf(version_split[i])) {
                        canInstall = true;
                        break;
                    } else if (Integer.valueOf(newVersion[i]) < Integer.valueOf(version_split[i])) {
                        canInstall = false;
                        break;
                    } else {
                        // Equal parts keep canInstall true, so matching versions such as archive
                        // "3.2" and expected "3.2" pass, while a lower part such as archive "3.1"
                        // against "3.2" sets it false and stops.
                        canInstall = true;
                    }
                }
            } else {
                for (int i = 0; i < newVersion.length; i++) {
                    if (Integer.valueOf(newVersion[i]) > Integer.valueOf(version_split[i])) {
                        canInstall = true;
                        break;
                    } else if (Integer.valueOf(newVersion[i]) < Integer.valueOf(version_split[i])) {
                        canInstall = false;
                        break;
                    } else {
                        canInstall = true;
                    }
                }
            }
        }
        // Installing needs all three: the expected package name, a parsed version name, and a
        // version not below the expected one; otherwise the archive is deleted.
        if (newPackageName != null && newPackageName.equals(packageName)
                && !"0.0".equals(newVersionName)) {
            if (canInstall) {
                "com.obvalia.blockapp".equals(newPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because the context may belong to a receiver rather than an
                // activity; the read grant lets the installer open the URI from
                // FileUtils.getFileUri.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(FileUtils.getFileUri(context, apkFile),
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (AppInfoUtil.isIntentAvaileble(context, intent)) {
                    context.startActivity(intent);
                }else{
                    ToastUtil.showToast(context, R.string.alert_no_intent_target);
                }
            } else {
                ToastUtil.showToast(context, R.string.apk_file_have_error);
                apkFile.delete();
            }
        } else {
            ToastUtil.showToast(context, R.string.apk_file_have_error);
            apkFile.delete();
        }

    }

    /**
     * 安装指定路径的apk文件
     * @param context                context
     * @param apkPath                下载路径
     */
    public static void installApkWithDownloadId(Context context, final String apkPath) {
        try {
            // Same reset as in installApk; an empty path returns without any message.
            isRegisterReceiver = false;
            if (IsStringUtil.isEmpty(apkPath)) {
                return;
            }
            String realPath = apkPath;
            if (apkPath.startsWith("file://")) {
                realPath = apkPath.replace("file://", "");
            }
            final File apkFile = new File(realPath);
            if (!apkFile.exists()) {
                ToastUtil.showToast(context, R.string.apk_is_delete_or_moved);
                return;
            }
            PackageInfo newInfo;
            String newPackageName = null;
            String newVersionName = null;
            // The archive is parsed under the same lock as in installApk, and the install below
            // runs whether or not parsing succeeded.
            synchronized (context.getApplicationContext()) {
                newInfo = context.getPackageManager().getPackageArchiveInfo(realPath, 0);
            }
            if (newInfo != null) {
                newInfo.applicationInfo.sourceDir = realPath;
                newInfo.applicationInfo.publicSourceDir = realPath;
                newPackageName = newInfo.packageName;
                newVersionName = newInfo.versionName;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(FileUtils.getFileUri(context, apkFile), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } catch (Exception e){
            // Any exception in this method, including a failed startActivity, ends here with the
            // file-error toast.
            e.printStackTrace();
            ToastUtil.showToast(context, R.string.apk_file_have_error);
        }
    }
}
