/*
 * Checks whether a companion blocking app is installed: if it is, blocking is switched on through
 * PhoneOperationUtil; if not, the app asks for storage permission, downloads the APK behind a
 * progress dialog and hands the file to the system installer once the package name inside the
 * archive matches the expected one. Download state lives in static fields (dialog, context, target
 * path, cancel handle, progress) shared by startSanAPK, startDownload, the download callbacks and
 * mHandler, so a second download replaces the first one's dialog, path and cancel handle.
 * Completion is posted to mHandler, which closes the dialog and calls installApk. A separate exit
 * dialog checks a six-character code derived from today's date before showing the bar and starting
 * the same install-or-block flow.
 */
package com.example.is.utils.net;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.example.is.R;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.tool.phoneOperation.PhoneOperationUtil;
import com.example.is.utils.ui.KeyboardUtil;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.tool.PhoneInfoUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.httplibrary.Cancelable;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class BlockAppUtil {

    /**
     * Message codes for mHandler: DOWN_UPDATE copies the progress field into the dialog, and
     * DOWN_OVER closes the dialog and starts the install.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    /**
     * Shared by startDownload's callbacks, its stop button and mHandler; each new download
     * replaces it.
     */
    private static ProgressDialog downloadDialog; // 下載窗口
    /**
     * Set by startSanAPK just before a download begins, so the handler still has a context for
     * installApk after the download callbacks have returned.
     */
    private static Context allContext;
    /**
     * Percent value read on DOWN_UPDATE; installApk sets it to -1 on each of its exit paths.
     */
    private static int progress;
    /**
     * Absolute target path of the APK; written in startDownload and read back by installApk, so
     * both use the same file.
     */
    private static String saveFileName;
    /**
     * Handle returned by ISHttpUtils.download; the dialog's stop button uses it to abort a
     * transfer that is still running.
     */
    private static Cancelable cancelable;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first loads this class, and messages from the download callback are handled on that thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    downloadDialog.setProgress(progress);
                    break;
                case DOWN_OVER:
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    // The install uses allContext, the Activity that startSanAPK stored before the
                    // download started.
                    installApk(allContext);
                    break;
            }
        }
    };

    /**
     * Validates the downloaded archive before installing. A missing file gives an alert. An
     * archive declaring the expected package is opened with the system installer. Any other
     * result, including an archive that cannot be parsed, shows an error and the file is deleted.
     */
    private static void installApk(Context context) {

        File apkFile = new File(saveFileName);
        if (!apkFile.exists()) {
            showAlert(context, context.getString(R.string.update_failed),
                    context.getString(R.string.apk_is_delete_or_moved));
            progress = -1;
            return;
        }
        PackageInfo pInfo;
        // Locks on the application context, the same object the other package-manager lookups in
        // these classes use, so they run one at a time within the process.
        synchronized (context.getApplicationContext()) {
            PackageManager pm = context.getPackageManager();
            pInfo = pm.getPackageArchiveInfo(saveFileName, 0);
        }
        String pkgname = null;
        if (pInfo != null) {
            // Points the parsed ApplicationInfo at the archive path; afterwards only the package
            // name is read in this method.
            pInfo.applicationInfo.sourceDir = saveFileName;
            pInfo.applicationInfo.publicSourceDir = saveFileName;
            pkgname = pInfo.packageName;
        }

        // Only an archive declaring the expected blocking-app package is installed; a null pkgname
        // means getPackageArchiveInfo could not parse the file.
        if (pkgname != null && pkgname.equals("com.obvalia.blockapp")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(FileUtils.getFileUri(context, apkFile), "application/vnd.android.package-archive");
            // The read grant lets the installer open the URI from FileUtils.getFileUri; setFlags
            // replaces all earlier flags, so NEW_TASK is added after it, which lets a non-Activity
            // context start the installer.
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Resolves the intent first, so a device with no handler for the install intent shows
            // a toast instead of throwing.
            if (AppInfoUtil.isIntentAvaileble(context, i)) {
                context.startActivity(i);
            } else {
                ToastUtil.showToast(context, R.string.alert_no_intent_target);
            }
            progress = -1;
            return;
        }
        showAlert(context, context.getString(R.string.update_failed), context.getString(R.string.apk_file_have_error));
        // Removes the rejected archive from disk after the alert is shown.
        apkFile.delete();
        progress = -1;
    }

    private static void showAlert(Context context, String title, String message) {
        ISAlertDialog AlertDialog = new ISAlertDialog(context, R.style.ISDialogTheme);
        AlertDialog.setTitle(title);
        AlertDialog.setMessage(message);
        AlertDialog.show();
    }

    //查看app是否安装 已安装 开启管控 未安装下载安装
    public static void startSanAPK(Activity context, String packageName, String URL) {
        // Both branches assign packageName, so title is always packageName; it is the target of
        // the install check and the base of the APK file name.
        String title;
        if ("com.obvalia.blockapp".equals(packageName)) {
            title = "com.obvalia.blockapp";
        } else {
            title = packageName;
        }

        // If the package is missing, the APK is downloaded and installed; if it is present,
        // controlPhoneBlock(context, true) turns blocking on. Example: packageName "x.y" is saved
        // as ISPT_PATH + FILE_SAVE_DIR_USER + "/update/x.y.apk".
        if (!isAppInstall(context, title)) {

            // Stored only on the download path, because mHandler needs it after the download
            // finishes.
            allContext = context;
            String filename = title + ".apk";
            String savapath = ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/update/" + filename;
            showsanapk(context, URL, savapath);
        } else {

            PhoneOperationUtil.getInstance().controlPhoneBlock(context, true);
        }
    }

    private static void showsanapk(Activity context, String URL, String savapath) {
        // If the storage write permission is already granted, the download starts at once.
        // Otherwise an explanation dialog comes first, and the system request is made only after
        // the user confirms it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


            PermissionDialog.showPermissionDialog(context,
                    context.getString(R.string.permission_no_write_sdcard_download)
                    , new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog isAlertDialog, View view) {
                            isAlertDialog.dismiss();

                            // AndPermission runs the request; onGranted starts the download, and
                            // onDenied separates a permanent denial from a one-time refusal.
                            AndPermission.with(context)
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .onGranted(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            startDownload(context, URL, savapath);
                                        }
                                    })
                                    .onDenied(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            // After a permanent denial only the settings screen
                                            // can grant the permission, so a non-cancelable dialog
                                            // offers to open it through SettingService; a one-time
                                            // refusal only shows a toast.
                                            if (AndPermission.hasAlwaysDeniedPermission(context,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                                final SettingService settingService = AndPermission.permissionSetting(context);
                                                {
                                                    ISAlertDialog dialog = new ISAlertDialog(context, R.style.ISDialogTheme);
                                                    dialog.setTitle(R.string.toast_tishi);
                                                    dialog.setMessage(context.getString(R.string.permission_no_write_sdcard_download));
                                                    dialog.setCancelable(false);
                                                    dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(ISAlertDialog dialog, View v) {
                                                            dialog.dismiss();
                                                            // execute opens the app's permission settings;
                                                            // cancel on the other button tells the service the
                                                            // user declined.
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
                                                ToastUtil.showToast(context, R.string.permission_no_write_sdcard_download);
                                            }
                                        }
                                    }).start();
                        }
                    }, null);
        } else {
            startDownload(context, URL, savapath);
        }
    }

    /**
     * Shows a non-cancelable horizontal progress dialog and starts the HTTP download to savapath.
     * Success posts DOWN_OVER to mHandler, finish and cancel close the dialog, and either failure
     * shows a toast.
     */
    private static void startDownload(Context context, String URL, String savapath) {

        downloadDialog = new ProgressDialog(context);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setTitle(R.string.toast_new_sanapk);
        // Because setCancelable(false) blocks back-press dismissal, this stop button is how the
        // user closes the dialog; it also aborts the request if one is running.
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.toast_stop),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelable != null && !cancelable.isCancelled()) {
                            cancelable.cancel();
                        }
                    }
                });
        downloadDialog.setCancelable(false);
        downloadDialog.show();

        // Stored before the URL check, so installApk reads the same path the download writes to.
        saveFileName = savapath;
        // An empty URL returns here with no request made, while the dialog shown above stays open
        // until the stop button is pressed.
        if (IsStringUtil.isEmpty(URL)) {
            return;
        }
        cancelable = ISHttpUtils.download(URL, null, null, new CommonHttpCallback<File>() {
            @Override
            public void onSuccess(File o) {
                // Posted through mHandler instead of calling installApk directly, so the install
                // runs on the handler's thread.
                mHandler.sendEmptyMessage(DOWN_OVER);
            }

            @Override
            public void onFinish() {
                downloadDialog.dismiss();
            }

            @Override
            public void onProgress(double progresss) {
                // Progress arrives as a fraction of 1; with max 100, 0.375 becomes 37 because the
                // int cast truncates.
                downloadDialog.setMax(100);
                final int progressInt = (int) (progresss * 100d);
                downloadDialog.setProgress(progressInt);
            }

            @Override
            public void onCancelled() {
                downloadDialog.dismiss();
            }

            @Override
            public void onFail(int code, String message) {
                // The two onFail overloads cover numeric and string error codes; both show the
                // same toast.
                ToastUtil.showToast(context, R.string.update_failed);
            }

            @Override
            public void onFail(String code, String message) {
                ToastUtil.showToast(context, R.string.update_failed);
            }
        }, saveFileName, true);
    }

    //验证app是否已安装
    public static boolean isAppInstall(Context mContext, String pkgName) {
        // A null or empty name returns false without querying the package manager.
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        synchronized (mContext.getApplicationContext()) {
            ApplicationInfo info;
            try {
                // getApplicationInfo throws NameNotFoundException for an unknown package, which
                // becomes false.
                info = mContext.getPackageManager()
                        .getApplicationInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            if (info == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * Shows a non-cancelable dialog where a code is typed on a custom on-screen keyboard. The
     * expected code is the first six characters of MDCodingUtil.md5Coding applied to a fixed
     * prefix plus today's year, month and day. A matching code sets SHOW_NAR, shows the bar and
     * runs startSanAPK for the blocking app.
     */
    public static void exit(final Activity mActivity) {
        Calendar date = Calendar.getInstance();
        String dateString = "";
        String year = date.get(Calendar.YEAR) + "";
        // Calendar.MONTH is zero-based, hence the +1; month and day are not zero-padded, so a
        // one-digit month or day adds one character to the string instead of two.
        String month = (date.get(Calendar.MONTH) + 1) + "";
        String day = date.get(Calendar.DAY_OF_MONTH) + "";
        dateString = year + month + day;
        if (IsStringUtil.isEmpty(dateString)) {
            return;
        }
        final String md5psd = MDCodingUtil.md5Coding("ispad" + dateString);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.alert_quit);
        View backview = LayoutInflater.from(mActivity)
                .inflate(R.layout.back_home_layout, null);
        final EditText back_home_ed = (EditText) backview
                .findViewById(R.id.back_home_ed);
        builder.setView(backview);
        // TYPE_NULL keeps the system soft keyboard closed; input comes only from KeyboardUtil's
        // custom keyboard.
        back_home_ed.setInputType(InputType.TYPE_NULL);
        back_home_ed.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves the cursor to the end of the existing text before the custom keyboard
                // types into it.
                back_home_ed.setSelection(back_home_ed.getText().toString()
                        .length());
                // KeyboardUtil.keyboardView is static; the keyboard is built on the first touch
                // and reused, and both buttons reset it to null so the next dialog builds one
                // bound to its own view.
                if (KeyboardUtil.keyboardView != null) {
                    KeyboardUtil.showKeyboard();
                } else {
                    new KeyboardUtil(backview, mActivity, back_home_ed);
                    KeyboardUtil.showKeyboard();
                }
                // Returning false lets the EditText also handle the touch in its normal way.
                return false;
            }
        });
        // The negative slot carries the confirm label and the positive slot the cancel label, so
        // the listeners, not the slot names, decide what each button does.
        builder.setNegativeButton(R.string.confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String passWord = back_home_ed.getText().toString();
                        String md5password = md5psd.substring(0, 6);
                        // Empty input shows a toast; a wrong non-empty code closes the dialog
                        // without any message.
                        if (!passWord.equals("")) {
                            if (passWord.equals(md5password)) {
                                ISConstant.SHOW_NAR = true;
                                PhoneInfoUtil.showBar(mActivity);
                                // Same flow as startSanAPK: the blocking app is downloaded and
                                // installed if absent, otherwise blocking is turned on.
                                startSanAPK(mActivity, "com.obvalia.blockapp", "http://downloads.example/APP/block.apk");
                            }
                        } else {
                            ToastUtil.showToast(mActivity, R.string.pwd_empty_and_entry);
                        }
                        KeyboardUtil.keyboardView = null;
                    }
                });
        builder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        KeyboardUtil.keyboardView = null;
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }
}
