/*
 * Loads a web page in ISWebView whose URL is built from launch extras, with a thin progress bar
 * and a title taken from the page. A separate button posts the user and school ids to the school
 * server, reads an image path from the JSON reply, downloads the image and writes it to the
 * gallery, then launches another app's component. onCreate runs findViews, initData, initViews and
 * setListener in that order. initData must run before initViews, because building the URL reads
 * schoolIP and the intent fields. Storage permission is asked for only below Android 11; newer
 * versions download directly.
 */
package com.example.is.activities.tool;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.tool.MediaScanUtil;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.ui.ISWebView;
import com.example.is.utils.ui.SlowlyProgressBarUtil;
import com.google.gson.Gson;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.CompressImageUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindWXWebviewActivity extends BaseActivitySimple {
    /**
     * These keys name both the launch extras and the saved-state entries, so a restored activity
     * rebuilds the same URL.
     */
    private static final String INTENT_KEY_PARAM = "param";
    private static final String INTENT_KEY_URL = "url";
    private static final String INTENT_KEY_PARTURL = "parturl";
    /**
     * Built from intentUrl if it is non-empty, otherwise from intentParturl; if both are empty, it
     * keeps its previous value, which is null on the first load.
     */
    private String webviewUrl;

    private TextView titleView;
    private ImageButton backBtn;
    private IconFontTextView titleClose;
    private RelativeLayout layout;
    public ISWebView mWebView;
    private String navicolor;

    /**
     * These three fields hold non-null strings, because every assignment goes through changeText.
     */
    private String intentParam;
    private String intentUrl;
    private String intentParturl;

    private String userID;
    private String schoolIP;

    ProgressBar progressBar;

    /**
     * Replaced with a fresh instance on each overridden navigation, recreated lazily in
     * onProgressChanged when null, and destroyed in onDestroy.
     */
    SlowlyProgressBarUtil slowlyProgressBar;

    public static Bitmap bitmap;
    private Button attentionBtn;

    private String schoolID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_attention);
        findViews();
        initData(savedInstanceState);
        initViews();
        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new extras are copied straight into the fields, so a later onSaveInstanceState saves
        // these values rather than the original launch values.
        if (intent != null) {
            intentParam = changeText(intent.getStringExtra(INTENT_KEY_PARAM));
            intentUrl = changeText(intent.getStringExtra(INTENT_KEY_URL));
            intentParturl = changeText(intent.getStringExtra(INTENT_KEY_PARTURL));
        }
        if (!IsStringUtil.isEmpty(intentUrl)) {
            // URL rule: the generated base, then intentParam, then "&type="; for example, a param
            // of "&x=1" appends "&x=1&type=".
            webviewUrl = WebUrlParamUtil.generateUrlWithUrl(this, intentUrl) + intentParam + "&type=";
        } else if (!IsStringUtil.isEmpty(intentParturl)) {
            webviewUrl = WebUrlParamUtil.generateUrlWithParurl(this, schoolIP, intentParturl) + intentParam + "&type=";
        }
        mWebView.loadUrl(webviewUrl);
        super.onNewIntent(intent);
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.title);
        backBtn = (ImageButton) findViewById(R.id.titleBack);
        titleClose = (IconFontTextView) findViewById(R.id.titleClose);
        layout = (RelativeLayout) findViewById(R.id.web_title_layout);
        mWebView = (ISWebView) findViewById(R.id.is_webview);
        attentionBtn = (Button) findViewById(R.id.attentionBtn);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress1);
        // The helper is given the display width in pixels and a height of 2.
        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, this.getWindowManager().getDefaultDisplay()
                .getWidth()).setViewHeight(2);
    }

    private void initData(Bundle savedInstanceState) {
        // The login info must already be set on the application, because its getters are called
        // without a null check.
        LoginResultInfoBean loginResultInfoBean = ((ISApplication) getApplication()).getLoginInfo();
        navicolor = loginResultInfoBean.getNavicolor();
        schoolIP = loginResultInfoBean.getSchoolIp();
        schoolID = loginResultInfoBean.getSchoolID();
        userID = loginResultInfoBean.getUserID();
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                intentParam = changeText(intent.getStringExtra(INTENT_KEY_PARAM));
                intentUrl = changeText(intent.getStringExtra(INTENT_KEY_URL));
                intentParturl = changeText(intent.getStringExtra(INTENT_KEY_PARTURL));
            }
        } else {
            intentParam = changeText(savedInstanceState.getString(INTENT_KEY_PARAM));
            intentUrl = changeText(savedInstanceState.getString(INTENT_KEY_URL));
            intentParturl = changeText(savedInstanceState.getString(INTENT_KEY_PARTURL));
        }
    }

    /**
     * Maps null to "", so later string concatenation never inserts the text "null" into the URL.
     */
    private String changeText(Object o) {
        if (o != null) {
            return o.toString();
        } else {
            return "";
        }
    }

    private void initViews() {
        StatusBarUtil.initSystemBar(this, layout);
        // A colour such as "0xFF0000" is rewritten to "#FF0000"; without "0x", the title bar gets
        // the default colour resource instead.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        }
        titleClose.setVisibility(View.VISIBLE);

        mWebView.setWebViewClient(new ISWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation the client intercepts throws away the old progress helper and
                // builds a new one for the next page.
                if (slowlyProgressBar != null) {
                    slowlyProgressBar.destroy();
                    slowlyProgressBar = null;
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, BindWXWebviewActivity.this.getWindowManager().getDefaultDisplay()
                            .getWidth()).setViewHeight(2);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new ISWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title is shown only when it is non-null, does not contain "view?", and is
                // not a substring of the current URL, which skips titles that are just part of the
                // address.
                if (title != null) {
                    if (!title.contains("view?")) {
                        if (!view.getUrl().contains(title)) {
                            titleView.setText(title);
                        }
                    }
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. The helper is still fed the final value and is
                // recreated first if a navigation or onDestroy has nulled it.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
                if (slowlyProgressBar == null) {
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, BindWXWebviewActivity.this.getWindowManager().getDefaultDisplay()
                            .getWidth()).setViewHeight(2);
                }
                slowlyProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);

            }
        });
        // An absolute or relative intentUrl takes priority; intentParturl is resolved against
        // schoolIP only when intentUrl is empty.
        if (!IsStringUtil.isEmpty(intentUrl)) {
            webviewUrl = WebUrlParamUtil.generateUrlWithUrl(this, intentUrl) + intentParam + "&type=";
        } else if (!IsStringUtil.isEmpty(intentParturl)) {
            webviewUrl = WebUrlParamUtil.generateUrlWithParurl(this, schoolIP, intentParturl) + intentParam + "&type=";
        }
        Log.e("guggle", "webviewUrl:" + webviewUrl);
        mWebView.loadUrl(webviewUrl);
    }

    private void setListener() {
        backBtn.setOnClickListener(v -> webviewback());

        titleClose.setOnClickListener(v -> BindWXWebviewActivity.this.finish());

        // Shows a loading indicator and posts userid and sl_id to schoolIP plus the binding method
        // path. On success, the reply is parsed as BindImgBean and its file path goes to
        // downloadImg, which then decides when to hide the loading indicator. Both failure
        // callbacks hide the loading indicator and show the message or code.
        attentionBtn.setOnClickListener(view -> {
            showLoading(R.string.alert_get_qr_code, true);
            String url = schoolIP + getString(R.string.method_binding_weixin);
            Map<String, Object> param = new HashMap<>();
            param.put("userid", userID);
            param.put("sl_id", schoolID);
            ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    BindImgBean bindImgBean = new Gson().fromJson(result, BindImgBean.class);
                    BindWXWebviewActivity.this.downloadImg(bindImgBean.getFilepath());
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onFail(String s, String s1) {
                    hideLoading();
                    showToastMsg(s);
                }

                @Override
                public void onFail(int i, String s) {
                    hideLoading();
                    showToastMsg(i);
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onProgress(double v) {

                }
            });
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each value is passed through BaseStringUtil.getUnNullString before it is saved; initData
        // reads them back through changeText.
        outState.putString(INTENT_KEY_PARAM, BaseStringUtil.getUnNullString(intentParam));
        outState.putString(INTENT_KEY_URL, BaseStringUtil.getUnNullString(intentUrl));
        outState.putString(INTENT_KEY_PARTURL, BaseStringUtil.getUnNullString(intentParturl));
        super.onSaveInstanceState(outState);
    }

    /**
     * "0" switches to landscape unless the screen is already landscape. Any other value, or "0"
     * while already in landscape, sets portrait.
     */
    public void setOrientation(String direction) {
        if ("0".equals(direction) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Steps back in the WebView history when possible, otherwise closes the activity.
     */
    public void webviewback() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            BindWXWebviewActivity.this.finish();
        }
    }

    @Override
    protected void onResume() {
        mWebView.onResume();
        // resumeTimers and pauseTimers act on all WebViews in the process, not only this one, so
        // they are paired in onResume and onPause.
        mWebView.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (slowlyProgressBar != null) {
            slowlyProgressBar.destroy();
            slowlyProgressBar = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the page has history; otherwise the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            webviewback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @param activity 跳入界面
     * @param url      界面的url 绝对路径和相对路径都可以
     * @param param    如果是相对路径，必须包含的&参数
     */
    public static void startActivityWithUrl(Activity activity, String url, String param) {
        // A null url is stored as "". The param is normalised to start with "&", so "id=5" becomes
        // "&id=5" and null becomes "", which keeps the concatenation in the URL rule well formed.
        Intent intent = new Intent(activity, BindWXWebviewActivity.class);
        if (url != null) {
            intent.putExtra(INTENT_KEY_URL, url);
        } else {
            intent.putExtra(INTENT_KEY_URL, "");
        }
        if (param != null) {
            if (param.startsWith("&")) {
                intent.putExtra(INTENT_KEY_PARAM, param);
            } else {
                intent.putExtra(INTENT_KEY_PARAM, "&" + param);
            }
        } else {
            intent.putExtra(INTENT_KEY_PARAM, "");
        }
        // Started for a result with the fixed request code shown.
        activity.startActivityForResult(intent, 12486);
    }

    private void downloadImg(String imgUrl) {
        // An empty image path ends the flow by hiding the loading indicator, with nothing
        // downloaded.
        if (IsStringUtil.isEmpty(imgUrl)) {
            hideLoading();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android11及以上不申请写sd卡权限
            startDownload(imgUrl);
        } else {
            // Below Android 11, an explanation dialog is shown first if write permission is
            // missing. Confirming it starts the AndPermission request, and cancelling it hides the
            // loading indicator.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 首次检查时，申请权限使用此处的PermissionDialog, 在需要权限的地方使用此队话框，并放入申请权限的代码
                PermissionDialog.showPermissionDialog(this, getString(R.string.permission_qr_code), new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View dialogView) {
                        dialog.dismiss();
                        AndPermission.with(BindWXWebviewActivity.this)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .onGranted((List<String> permissions) -> {
                                    // Permission granted: the download proceeds exactly as in the
                                    // branch where permission was already held.
                                    startDownload(imgUrl);
                                })
                                // 如果用户拒绝授予这项权限
                                .onDenied(data -> {
                                    hideLoading();
                                    // 存储卡未授权
                                    if (AndPermission.hasAlwaysDeniedPermission(BindWXWebviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        final SettingService settingService = AndPermission.permissionSetting(BindWXWebviewActivity.this);
                                        ISAlertDialog sdDialog = new ISAlertDialog(BindWXWebviewActivity.this, R.style.ISDialogTheme);
                                        sdDialog.setTitle(R.string.toast_tishi);
                                        sdDialog.setMessage(BindWXWebviewActivity.this.getString(R.string.permission_no_write_sdcard_download));
                                        sdDialog.setCancelable(false);
                                        sdDialog.setPositiveButton(R.string.confirm, (dialogToSystem, sdDialogView) -> {
                                            dialogToSystem.dismiss();
                                            settingService.execute();
                                        });
                                        sdDialog.setNegativeButton(R.string.cancel, (dialogBefore, sdDialogView) -> {
                                            dialogBefore.dismiss();
                                            settingService.cancel();
                                        });
                                        sdDialog.show();
                                    } else {
                                        ToastUtil.showToast(BindWXWebviewActivity.this, R.string.permission_no_write_sdcard_download);
                                    }
                                })
                                .start();
                    }
                }, (dialog, dialogView) -> {
                    dialog.dismiss();
                    hideLoading();
                });
            } else {
                startDownload(imgUrl);
            }
        }
    }

    private void startDownload(String imgUrl) {
        // imageDirFile is under the public DCIM/Camera folder and is used for the gallery write
        // and the media scan. androidDownload is under the app-specific external files directory
        // and is passed to the download call. For schoolID "s1" and userID "u2", the name ends in
        // "s1_u2-" plus a timestamp and ".jpg".
        String imageDirFile = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + schoolID + "_" + userID + "-"
                + new SimpleDateFormat("yyyyMMddHHmmSS").format(new Date()) + ".jpg";
        String androidDownload = getExternalFilesDir("/DCIM/Camera/").getAbsolutePath() + schoolID + "_" + userID + "-"
                + new SimpleDateFormat("yyyyMMddHHmmSS").format(new Date()) + ".jpg";
        ISHttpUtils.download(imgUrl, null, null, new CommonHttpCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // The downloaded file is decoded to a bitmap, written to imageDirFile and handed
                // to MediaScanUtil for indexing, and only then is the other app launched.
                Bitmap bitmap = CompressImageUtil.byteToBitmap(FileUtils.readFile2byte(file));
                FileUtils.saveImageToGallery2(BindWXWebviewActivity.this, bitmap, imageDirFile);
                new MediaScanUtil(BindWXWebviewActivity.this, new File(imageDirFile));
                startWXScan();
            }

            @Override
            public void onCancelled() {
                BindWXWebviewActivity.this.hideLoading();
                BindWXWebviewActivity.this.showToastMsg(R.string.network_cancel);
            }

            @Override
            public void onFail(String s, String s1) {
                // The failure callbacks only show a message; hiding the loading indicator is left
                // to onFinish.
                showToastMsg(s);
            }

            @Override
            public void onFail(int i, String s) {
                showToastMsg(i);
            }

            @Override
            public void onFinish() {
                // The only place in this callback, apart from onCancelled, that hides the loading
                // indicator.
                hideLoading();
            }

            @Override
            public void onProgress(double v) {

            }
        }, androidDownload, false);
    }

    private void startWXScan() {
        try {
            Intent intent = new Intent();
            // Builds an explicit intent for the named component in another package; NEW_TASK and
            // CLEAR_TOP start it in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setComponent(cn);
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            // AppInfoUtil checks first whether anything can handle the intent, so a missing app
            // gives a toast rather than an exception. Any other exception is only printed.
            if (AppInfoUtil.isIntentAvaileble(this, intent)) {
                startActivity(intent);
            } else {
                showToastMsg(R.string.alert_no_intent_target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
