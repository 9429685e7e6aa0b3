/*
 * Runs a portrait QR-code scanner on top of QRCodeView and routes each decoded string to a web
 * page, a server login request or a result for the calling activity. onCreate reads the login
 * fields and launch options through getDatas. It then calls bindEvent, either directly or only
 * after the camera and vibrate permissions are granted, so qrCodeView stays null until then. Each
 * successful decode vibrates, pauses scanning and calls handleDecode, which picks one branch by
 * the prefix or content of the text. JSON payloads end in parseIsAppQrcode, either directly or
 * after getResultData fetches them from a URL. Most branches finish the activity, and one returns
 * the scanned data to the caller through setResult with the "scan_extra" extra.
 */
package com.example.is.utils.thirdparty.zbar.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.bean.jsonbean.ScanIsHttpJsonBean;
import com.example.is.bean.jsonbean.ScanIsJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanQrcodeActivity extends BaseActivitySimple {
    private SeekBar seekZoom;
    private ISApplication app;
    QRCodeView qrCodeView;
    private IconFontTextView addZoom;
    private IconFontTextView minusZoom;
    private String userID;
    private String userType;
    private String userPsd;
    private String schoolID;
    private String phone;
    private String schoolIP;
    private TextView webBtn;
    private Button optionBtn;
    /**
     * Marker value for the "optionBtnVisible" extra or saved-state key: only -1 hides optionBtn,
     * and any other value, including the missing-key default of 0, leaves it visible.
     */
    private final int FLAG_OPTION_BTN_GONE = -1;
    private LinearLayout titleLayout;
    private String navicolor;
    private String btnName;
    private String btnUrl;
    private String scanUrl;
    /**
     * Defaults to true and is only ever switched off by getDatas, so bindEvent shows optionBtn
     * unless the launcher passed FLAG_OPTION_BTN_GONE.
     */
    private boolean optBtnVisible = true;

    /**
     * Every permission the scanner needs before bindEvent may run: the camera for preview and
     * decoding, and vibration for the feedback in vibrate().
     */
    String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.VIBRATE,};

    /**
     * Request code sent with requestPermissions; onRequestPermissionsResult compares against the
     * same value, written there as the literal 100.
     */
    private final int permissionCode = 100;

    /**
     * Collects the entries of permissions that are not yet granted; if there are none, bindEvent
     * starts the scanner at once without any prompt.
     */
    private void checkPermission() {
        List<String> noPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(permissions[i]);
            }
        }
        // When at least one is missing, the whole permissions array is requested again, not only
        // the missing entries, and the outcome arrives in onRequestPermissionsResult.
        if (noPermissionList.size() > 0) {
            //检查权限
            ActivityCompat.requestPermissions(this, permissions, permissionCode);
        } else {
            bindEvent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (100 == requestCode) {
            boolean isCommit = false;
            // An empty grantResults array leaves isCommit false, so in that case bindEvent runs
            // just as when everything was granted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isCommit = true;
                }
            }
            if (isCommit) {
                permissionDialog();
            } else {
                bindEvent();
            }
        }
    }

    /**
     * Built lazily by permissionDialog and kept, so repeated denials show the same dialog instance
     * instead of stacking new ones.
     */
    AlertDialog alertDialog;

    /**
     * Explains that the feature cannot work without the permissions and offers two choices: the
     * app's system settings page, or just closing the dialog, after which the scanner stays
     * unbound.
     */
    private void permissionDialog() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示信息")
                    .setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is cancelled before leaving, so it is not still showing
                            // when the user comes back from the settings screen.
                            cancelPermissionDialog();
                            // A "package:" URI with this app's package name makes
                            // ACTION_APPLICATION_DETAILS_SETTINGS open the details page of this
                            // app specifically.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    }).create();
        }
        alertDialog.show();
    }

    /**
     * Only reached from the two buttons of the dialog built in permissionDialog, so alertDialog is
     * already set whenever this runs.
     */
    private void cancelPermissionDialog() {
        alertDialog.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android rejects
        // requestWindowFeature once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.activity_qrcode);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getDatas(savedInstanceState);
        // Runtime permissions only exist from Marshmallow on; on older versions they are granted
        // at install, so the scanner is bound right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            bindEvent();
        }
    }

    /**
     * Copies the logged-in user's school, id, type, encrypted password, phone, server address and
     * bar color into fields used later to build request maps and URLs. It then reads the launch
     * options.
     */
    private void getDatas(Bundle savedInstanceState) {
        app = (ISApplication) getApplication();
        LoginResultInfoBean bean = app.getLoginInfo();
        schoolID = bean.getSchoolID();
        userID = bean.getUserID();
        userType = bean.getUserType();
        userPsd = bean.getEncryptedPassword();
        phone = bean.getPhone();
        schoolIP = bean.getSchoolIp();
        navicolor = bean.getNavicolor();
        Intent intent = getIntent();
        // A saved bundle takes priority over the intent, and both are read with the same four keys
        // that startActivity writes.
        if (savedInstanceState != null) {
            btnName = savedInstanceState.getString("scanBtnName");
            btnUrl = savedInstanceState.getString("btnLinkUrl");
            scanUrl = savedInstanceState.getString("isScanLinkUrl");
            // Bundle.getInt returns 0 for a missing key, which is not FLAG_OPTION_BTN_GONE, so a
            // bundle without this key keeps the button visible.
            int optionBtnVisible = savedInstanceState.getInt("optionBtnVisible");
            if (optionBtnVisible == FLAG_OPTION_BTN_GONE) {
                optBtnVisible = false;
            }
        } else if (intent != null) {
            btnName = intent.getStringExtra("scanBtnName");
            btnUrl = intent.getStringExtra("btnLinkUrl");
            scanUrl = intent.getStringExtra("isScanLinkUrl");
            // The explicit default of 0 has the same effect as in the saved-state branch: only an
            // extra equal to -1 hides optionBtn.
            int optionBtnVisible = intent.getIntExtra("optionBtnVisible", 0);
            if (optionBtnVisible == FLAG_OPTION_BTN_GONE) {
                optBtnVisible = false;
            }
        }
    }

    /**
     * Looks up the views, installs the scan delegate, starts the camera and the scan, and sets up
     * the title bar, optionBtn, the back button and the optional web button. It runs only once the
     * permissions are available, which is why the lifecycle methods null-check qrCodeView.
     */
    private void bindEvent() {
        qrCodeView = findViewById(R.id.zbarview);
        titleLayout = findViewById(R.id.title_layout);
        seekZoom = (SeekBar) findViewById(R.id.progress_camera_zoom);
        addZoom = (IconFontTextView) findViewById(R.id.icon_add_zoom);
        minusZoom = (IconFontTextView) findViewById(R.id.icon_minus_zoom);
        webBtn = (TextView) findViewById(R.id.btn_scan_data);
        optionBtn = (Button) findViewById(R.id.optionBtn);
        qrCodeView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                vibrate();
                qrCodeView.stopSpot();
                handleDecode(result);
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
                // The dark-scene hint is kept as a suffix of the scan box tip, so it can be added
                // and removed without knowing the base text.
                String tipText = qrCodeView.getScanBoxView().getTipText();
                String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
                if (isDark) {
                    // The contains check stops the hint from being appended again on every dark
                    // callback; it appears at most once.
                    if (!tipText.contains(ambientBrightnessTip)) {
                        qrCodeView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
                    }
                } else {
                    if (tipText.contains(ambientBrightnessTip)) {
                        // Cuts the tip at the start of the hint, for example "Align code" plus the
                        // hint becomes "Align code" again; any text after the hint is dropped as
                        // well.
                        tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                        qrCodeView.getScanBoxView().setTipText(tipText);
                    }
                }
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                // Camera open failures only produce a short toast; the activity stays open with no
                // preview.
                Toast.makeText(ScanQrcodeActivity.this, "错误", Toast.LENGTH_SHORT).show();
            }
        });
        // Starts the preview, then scanning with the frame shown. Recognition stops by itself
        // after a hit, so later retries must call startSpotAndShowRect again.
        qrCodeView.startCamera();
        qrCodeView.startSpotAndShowRect();
        StatusBarUtil.initSystemBar(this, titleLayout);
        // A color given in "0x" form is rewritten to the "#" form in navicolor. Without such a
        // value, the title bar gets the default R.color.zhuangtailan background.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            titleLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
        if (optBtnVisible) {
            optionBtn.setVisibility(View.VISIBLE);
        } else {
            optionBtn.setVisibility(View.GONE);
        }
        optionBtn.setText(getString(R.string.qrcode_entrance));
        optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads a fixed image file from external storage as a bitmap, without animation,
                // and hands it to the scan view's decoder instead of using the live camera.
                String picPath = Environment.getExternalStorageDirectory() + "/Tencent/QQ_Images/-6dd0dd7f6aef3c4e.png";
                Glide.with(ScanQrcodeActivity.this).load(picPath).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        qrCodeView.decodeQRCode(resource);
                    }
                });
            }
        });
        this.findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra web button appears only when the launcher supplied a label. Its target is
        // schoolIP followed by btnUrl, so btnUrl is treated as a path on the school server.
        if (!IsStringUtil.isEmpty(btnName)) {
            webBtn.setVisibility(View.VISIBLE);
            webBtn.setText(btnName);
            webBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FastDoubleClickUtil suppresses quick repeated taps, so one tap opens one
                    // page; an empty btnUrl makes the tap do nothing.
                    if (!FastDoubleClickUtil.fastDoubleClick()){
                        if (!IsStringUtil.isEmpty(btnUrl)) {
                            ISFirstWebviewActivity.startActivityWithUrl(ScanQrcodeActivity.this, schoolIP + btnUrl, "", "");
                        }
                    }
                }
            });
        } else {
            webBtn.setVisibility(View.GONE);
        }

        // View.setTooltipText exists only from Android O, hence the version guard. The tooltip
        // text is the scan_text resource formatted with "ischool" as its argument.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String ischool = getString(R.string.scan_text, "ischool");
            Log.e("cjqlog", ischool);
            qrCodeView.setTooltipText(ischool);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (qrCodeView != null) {
            qrCodeView.startCamera();//开启后置摄像头预览
            qrCodeView.startSpotAndShowRect();//识别后会自动停止
        }
    }

    @Override
    protected void onStop() {
        // Releases the camera while the activity is not visible, so other apps can use it; this
        // happens before the superclass handles the stop.
        if (qrCodeView != null) {
            qrCodeView.stopCamera();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Lets the scan view free its resources; skipped if the permissions were never granted and
        // bindEvent never ran.
        if (qrCodeView != null) {
            qrCodeView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * A fixed 200 ms pulse; it relies on the VIBRATE permission listed in permissions.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Picks one branch per decoded string, and the order of the tests matters. A null result does
     * nothing. An empty one toasts and finishes. "qrcodelosttime" must be tested before the
     * broader "qrcode" prefix, or an expired code would be sent as a login. Text containing
     * "qrcode" and "&response" is handled before the http test, so a URL carrying both is also
     * treated as a login. Plain links open in the web view. JSON carrying one of two platform
     * markers is parsed, and anything else becomes a serialNum parameter.
     */
    private void handleDecode(String result) {
        if (result != null) {
            if (IsStringUtil.isEmpty(result)) {
                ToastUtil.showToast(ScanQrcodeActivity.this, "Scan failed!");
                finish();
            } else if (result.startsWith("qrcodelosttime")) {
                final ISAlertDialog losttimeDialog = new ISAlertDialog(ScanQrcodeActivity.this, R.style.ISDialogTheme);
                losttimeDialog.setTitle(R.string.alert);
                losttimeDialog.setMessage(getString(R.string.qrcode_losttime));
                losttimeDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View view) {
                        dialog.dismiss();
                        finish();
                    }
                });
                losttimeDialog.show();
            } else if (result.startsWith("qrcode")) {
                // Login by QR: posts the current user's credentials together with the scanned code
                // to the school server's qrcode_login_url, so the server can link that code to
                // this account.
                String loginUrl = schoolIP + getString(R.string.qrcode_login_url);
                Map<String, Object> map = new HashMap<>();
                map.put("qrcschoolid", schoolID);

                // For the user type matching this literal, the account is identified by phone
                // number instead of userID.
                if ("家长".equals(userType)) {
                    map.put("qrcuserid", phone);
                } else {
                    map.put("qrcuserid", userID);
                }

                // The encrypted password, and the encryptFlag of "1" with it, are only sent when
                // one is stored; otherwise the request carries only school, user and code.
                if (!IsStringUtil.isEmpty(userPsd)) {
                    map.put("encryptFlag", String.valueOf(1));
                    map.put("qrcpassword", userPsd);
                }
                // The whole scanned string, prefix included, is sent as the code id.
                map.put("qrcwaterid", result);

                ISHttpUtils.HttpStatusPostRequest(loginUrl, map, new ISHttpCallback() {
                    @Override
                    public void onSuccess(String returnMessage) {
                        // Only a body of exactly "1" counts as success; any other body, including
                        // null, shows the failure dialog that closes the scanner.
                        if ("1".equals(returnMessage)) {
                            final ISAlertDialog qrcodeDialog = new ISAlertDialog(ScanQrcodeActivity.this, R.style.ISDialogTheme);
                            qrcodeDialog.setTitle(R.string.alert);
                            qrcodeDialog.setMessage(getString(R.string.qrcode_loginsucess));
                            qrcodeDialog.show();
                            // The success dialog has no button. A one-shot Timer dismisses it and
                            // finishes after 2000 ms, then cancels itself so its thread ends.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    qrcodeDialog.dismiss();
                                    finish();
                                    timer.cancel();
                                }
                            }, 2000);
                        } else {
                            final ISAlertDialog qrcodeDialog = new ISAlertDialog(ScanQrcodeActivity.this, R.style.ISDialogTheme);
                            qrcodeDialog.setTitle(R.string.alert);
                            qrcodeDialog.setMessage(getString(R.string.qrcode_loginfaile));
                            qrcodeDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                @Override
                                public void OnClick(ISAlertDialog dialog, View view) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            qrcodeDialog.show();
                        }

                    }

                    @Override
                    public void onFailure(String reInfo) {
                        // Uses the server's message when there is one and the generic failure text
                        // otherwise. Confirming resumes scanning here instead of finishing, so the
                        // user can try another code.
                        final ISAlertDialog qrcodeDialog = new ISAlertDialog(ScanQrcodeActivity.this, R.style.ISDialogTheme);
                        qrcodeDialog.setTitle(R.string.alert);
                        if (IsStringUtil.isEmpty(reInfo)) {
                            qrcodeDialog.setMessage(getString(R.string.qrcode_loginfaile));
                        } else {
                            qrcodeDialog.setMessage(reInfo);
                        }
                        qrcodeDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View view) {
                                dialog.dismiss();
                                qrCodeView.startSpotAndShowRect();
                            }
                        });
                        qrcodeDialog.show();
                    }

                    @Override
                    public void onFailure(final int strId) {
                        try {
                            onFailure(getString(strId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else if (result.contains("qrcode") && result.contains("&response")) {
                // Takes the text from the first "qrcode" up to the first "&response". For example
                // "x?id=qrcodeAB12&response=1" yields "qrcodeAB12", which is then handled like a
                // bare code.
                String scanInf = result.substring(result.indexOf("qrcode"), result.indexOf("&response"));
                if (scanInf.contains("qrcodelosttime")) {
                    final ISAlertDialog losttimeDialog = new ISAlertDialog(ScanQrcodeActivity.this, R.style.ISDialogTheme);
                    losttimeDialog.setTitle(R.string.alert);
                    losttimeDialog.setMessage(getString(R.string.qrcode_losttime));
                    losttimeDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View view) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    losttimeDialog.show();
                } else {
                    // Same login request as the bare-code branch, except that only the extracted
                    // part is sent as qrcwaterid.
                    String loginUrl = schoolIP + getString(R.string.qrcode_login_url);
                    Map<String, Object> map = new HashMap<>();
                    map.put("qrcschoolid", schoolID);

                    if ("家长".equals(userType)) {
                        map.put("qrcuserid", phone);
                    } else {
                        map.put("qrcuserid", userID);
                    }

                    if (!IsStringUtil.isEmpty(userPsd)) {
                        map.put("encryptFlag", String.valueOf(1));
                        map.put("qrcpassword", userPsd);
                    }
                    map.put("qrcwaterid", scanInf);

                    ISHttpUtils.HttpStatusPostRequest(loginUrl, map, new ISHttpCallback() {
                        @Override
                        public void onSuccess(String returnMessage) {
                            if ("1".equals(returnMessage)) {
                                final ISAlertDialog qrcodeDialog = new ISAlertDialog(ScanQrcodeActivity.this, R.style.ISDialogTheme);
                                qrcodeDialog.setTitle(R.string.alert);
                                qrcodeDialog.setMessage(getString(R.string.qrcode_loginsucess));
                                qrcodeDialog.show();
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        qrcodeDialog.dismiss();
                                        finish();
                                        timer.cancel();
                                    }
                                }, 2000);
                            } else {
                                final ISAlertDialog qrcodeDialog = new ISAlertDialog(ScanQrcodeActivity.this, R.style.ISDialogTheme);
                                qrcodeDialog.setTitle(R.string.alert);
                                qrcodeDialog.setMessage(getString(R.string.qrcode_loginfaile));
                                qrcodeDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(ISAlertDialog dialog, View view) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                qrcodeDialog.show();
                            }
                        }

                        @Override
                        public void onFailure(String reInfo) {
                            final ISAlertDialog qrcodeDialog = new ISAlertDialog(ScanQrcodeActivity.this, R.style.ISDialogTheme);
                            qrcodeDialog.setTitle(R.string.alert);
                            if (IsStringUtil.isEmpty(reInfo)) {
                                qrcodeDialog.setMessage(getString(R.string.qrcode_loginfaile));
                            } else {
                                qrcodeDialog.setMessage(reInfo);
                            }
                            qrcodeDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                @Override
                                public void OnClick(ISAlertDialog dialog, View view) {
                                    dialog.dismiss();
                                    // Unlike the bare-code branch, a failed request here closes
                                    // the scanner instead of resuming scanning.
                                    finish();
                                }
                            });
                            qrcodeDialog.show();
                        }

                        @Override
                        public void onFailure(final int strId) {
                            try {
                                onFailure(getString(strId));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } else if (result.startsWith("http://") || result.startsWith("https://")) {
                // Any other web link opens in the app's web view and the scanner closes.
                ISFirstWebviewActivity.startActivityWithUrl(this, result, "", "");
                finish();
            } else {
                // The test lowercases the whole text, so the marker matches in any letter case.
                // After Gson parsing, ptName must equal the marker exactly once lowercased.
                // Malformed JSON or a null ptName throws, and the catch turns that into the
                // unsupported-data toast.
                if(result.toLowerCase().contains("is智慧平台")){
                    try {
                        Gson gson = new Gson();
                        ScanIsJsonBean bean = gson.fromJson(result, ScanIsJsonBean.class);
                        if(bean.getPtName().toLowerCase().equals("is智慧平台")){
                            parseIsAppQrcode(bean);
                        } else {
                            ToastUtil.showToast(this, getString(R.string.not_support_data));
                            finish();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showToast(this, getString(R.string.not_support_data));
                        finish();
                    }
                } else if (result.toLowerCase().contains("is新平台")) {
                    try {
                        Gson gson = new Gson();
                        // This payload carries no data itself, only a URL; getResultData fetches
                        // the actual JSON from there. The activity stays open while the request
                        // runs.
                        ScanIsHttpJsonBean bean = gson.fromJson(result, ScanIsHttpJsonBean.class);
                        if (!TextUtils.isEmpty(bean.getUrl())){
                            getResultData(bean.getUrl());
                        } else {
                            ToastUtil.showToast(this, getString(R.string.not_support_data));
                            finish();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showToast(this, getString(R.string.not_support_data));
                        finish();
                    }

                } else {
                    String url;
                    if (IsStringUtil.isEmpty(scanUrl)) {
                        url = schoolIP + getString(R.string.view_scan_insert_watch);
                    } else {
                        url = schoolIP + scanUrl;
                    }

                    // A "?" already in the URL means a query exists, so the parameter is joined
                    // with "&" instead of starting a new query.
                    if (url.contains("?")) {
                        url = url + "&serialNum=" + result;
                    } else {
                        url = url + "?serialNum=" + result;
                    }
                    ISFirstWebviewActivity.startActivityWithUrl(ScanQrcodeActivity.this, url, "", "");
                    finish();
                }
            }
        }
    }

    /**
     * Second step for the URL-only payload: a GET on the scanned URL whose body is parsed into the
     * same ScanIsJsonBean as an inline payload. Cancel, progress and finish callbacks are left
     * empty.
     */
    private void getResultData(final String url) {
        ISHttpUtils.get(url, null, null, new CommonHttpCallback<String>() {

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgress(double current_progress) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(int statusCode, String rspMsg) {
                // Failures only pass a status code or a user message to showToastMsg. The scanner
                // stays open and scanning stays paused.
                showToastMsg(statusCode);
            }

            @Override
            public void onFail(String failMsgForUser, String failMsgForLog) {
                showToastMsg(failMsgForUser);
            }

            @Override
            public void onSuccess(String responseString) {
                try {
                    Gson gson = new Gson();
                    ScanIsJsonBean bean = gson.fromJson(responseString, ScanIsJsonBean.class);
                    // A body whose ptName does not match leaves the activity as it is. Only parse
                    // errors or a null ptName lead to the unsupported-data toast and finish.
                    if (bean.getPtName().toLowerCase().equals("is智慧平台")) {
                        parseIsAppQrcode(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ScanQrcodeActivity.this, getString(R.string.not_support_data));
                    finish();
                }
            }
        });
    }

    /**
     * 解析IS标准的二维码，未授予读取手机状态权限时先申请权限
     *
     * @param bean 二维码传过来的参数bean
     */
    private void parseIsAppQrcode(final ScanIsJsonBean bean) {
        // The branches below need phone-state permission. Without it, PermissionDialog first
        // explains the need; confirming requests the permission through AndPermission, and
        // cancelling closes the scanner.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog.showPermissionDialog(ScanQrcodeActivity.this,
                    getString(R.string.permission_qr_code),
                    new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View view) {
                            dialog.dismiss();
                            AndPermission.with(ScanQrcodeActivity.this)
                                    .permission(Manifest.permission.READ_PHONE_STATE)
                                    .onGranted(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            try {
                                                // Same handling as the already-granted branch
                                                // further down, now running in the grant callback;
                                                // the ptName check is repeated because this code
                                                // also runs later, after the request.
                                                if (bean.getPtName().toLowerCase().equals("is智慧平台")) {
                                                    // Only protocol versions up to 2 are understood; a
                                                    // higher version asks for a newer protocol and
                                                    // closes the scanner.
                                                    if (bean.getVersion() <= 2) {
                                                        String protocalVersion = bean.getVersion() + "";
                                                        String url = "";
                                                        // A non-empty encryptionPeople wins over data and is
                                                        // URL-encoded in UTF-8 before it is appended. The
                                                        // scanner stays open behind the opened page.
                                                        if (!IsStringUtil.isEmpty(bean.getEncryptionPeople())) {
                                                            if (IsStringUtil.isEmpty(scanUrl)) {
                                                                url = schoolIP + getString(R.string.view_scan_write_user_data);
                                                            } else {
                                                                url = schoolIP + scanUrl;
                                                            }

                                                            if (url.contains("?")) {
                                                                url = url + "&ptName=" + bean.getPtName() + "&version=" + protocalVersion + "&encryptionPeople=" + URLEncoder.encode(bean.getEncryptionPeople(), "UTF-8");
                                                            } else {
                                                                url = url + "?ptName=" + bean.getPtName() + "&version=" + protocalVersion + "&encryptionPeople=" + URLEncoder.encode(bean.getEncryptionPeople(), "UTF-8");
                                                            }
                                                            ISFirstWebviewActivity.startActivityWithUrl(ScanQrcodeActivity.this, url, "", "");
                                                        } else if (!IsStringUtil.isEmpty(bean.getData())) {
                                                            if (!IsStringUtil.isEmpty(scanUrl)) {
                                                                if (IsStringUtil.isEmpty(scanUrl)) {
                                                                    url = schoolIP + getString(R.string.view_scan_write_user_data);
                                                                } else {
                                                                    url = schoolIP + scanUrl;
                                                                }

                                                                if (url.contains("?")) {
                                                                    url = url + "&ptName=" + bean.getPtName() + "&version=" + protocalVersion + "&data="
                                                                            + bean.getData();
                                                                } else {
                                                                    url = url + "?ptName=" + bean.getPtName() + "&version=" + protocalVersion + "&data="
                                                                            + bean.getData();
                                                                }
                                                                ISFirstWebviewActivity.startActivityWithUrl(ScanQrcodeActivity.this, url, "", "");
                                                            } else {
                                                                Intent intent = new Intent();
                                                                if (!IsStringUtil.isEmpty(bean.getData())) {
                                                                    intent.putExtra("scan_extra", bean.getData());
                                                                }
                                                                setResult(RESULT_OK, intent);
                                                                finish();
                                                            }
                                                        }
                                                    } else {
                                                        ToastUtil.showToast(ScanQrcodeActivity.this, getString(R.string.please_push_protocol_version));
                                                        finish();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ToastUtil.showToast(ScanQrcodeActivity.this, getString(R.string.not_support_data));
                                                finish();
                                            }
                                        }
                                    })
                                    .onDenied(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            // Only a permanent denial offers the system settings
                                            // page; both of that dialog's buttons close the
                                            // scanner, after running or cancelling the
                                            // SettingService.
                                            if (AndPermission.hasAlwaysDeniedPermission(ScanQrcodeActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                                                final SettingService settingService = AndPermission.permissionSetting(ScanQrcodeActivity.this);
                                                ISAlertDialog alertDialog = new ISAlertDialog(ScanQrcodeActivity.this, R.style.ISDialogTheme);
                                                alertDialog.setTitle(R.string.toast_tishi);
                                                alertDialog.setMessage(getString(R.string.permission_no_phone_info_qr_code));
                                                alertDialog.setCancelable(false);
                                                alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View view) {
                                                        dialog.dismiss();
                                                        settingService.execute();
                                                        finish();
                                                    }
                                                });
                                                alertDialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View view) {
                                                        dialog.dismiss();
                                                        settingService.cancel();
                                                        finish();
                                                    }
                                                });
                                                alertDialog.show();
                                            } else {
                                                // An ordinary denial shows the camera-permission
                                                // message and closes the scanner.
                                                ToastUtil.showToast(ScanQrcodeActivity.this, R.string.permission_no_camera_qr_code);
                                                finish();
                                            }
                                        }
                                    }).start();
                        }

                    }, new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View view) {
                            dialog.dismiss();
                            finish();
                        }
                    }
            );


        } else {
            // URLEncoder.encode with an explicit charset name declares
            // UnsupportedEncodingException, so this try block is needed for compilation. It also
            // turns a null ptName or other parse problems into the unsupported-data toast.
            try {
                if (bean.getPtName().toLowerCase().equals("is智慧平台")) {
                    if (bean.getVersion() <= 2) {
                        String protocalVersion = bean.getVersion() + "";
                        String url = "";
                        // Example: version 2 with encryptionPeople "a b" and no scanUrl gives
                        // schoolIP plus view_scan_write_user_data, then
                        // "?ptName=…&version=2&encryptionPeople=a+b", since URLEncoder turns a
                        // space into "+".
                        if (!IsStringUtil.isEmpty(bean.getEncryptionPeople())) {
                            if (IsStringUtil.isEmpty(scanUrl)) {
                                url = schoolIP + getString(R.string.view_scan_write_user_data);
                            } else {
                                url = schoolIP + scanUrl;
                            }

                            if (url.contains("?")) {
                                url = url + "&ptName=" + bean.getPtName() + "&version=" + protocalVersion + "&encryptionPeople=" + URLEncoder.encode(bean.getEncryptionPeople(), "UTF-8");
                            } else {
                                url = url + "?ptName=" + bean.getPtName() + "&version=" + protocalVersion + "&encryptionPeople=" + URLEncoder.encode(bean.getEncryptionPeople(), "UTF-8");
                            }
                            ISFirstWebviewActivity.startActivityWithUrl(this, url, "", "");
                        } else if (!IsStringUtil.isEmpty(bean.getData())) {
                            // Inside this branch scanUrl is non-empty, so the target is schoolIP +
                            // scanUrl; the data value is appended as it is, without encoding.
                            if (!IsStringUtil.isEmpty(scanUrl)) {
                                if (IsStringUtil.isEmpty(scanUrl)) {
                                    url = schoolIP + getString(R.string.view_scan_write_user_data);
                                } else {
                                    url = schoolIP + scanUrl;
                                }

                                if (url.contains("?")) {
                                    url = url + "&ptName=" + bean.getPtName() + "&version=" + protocalVersion + "&data="
                                            + bean.getData();
                                } else {
                                    url = url + "?ptName=" + bean.getPtName() + "&version=" + protocalVersion + "&data="
                                            + bean.getData();
                                }
                                ISFirstWebviewActivity.startActivityWithUrl(ScanQrcodeActivity.this, url, "", "");
                            } else {
                                // Without a scanUrl, the raw data goes back to the activity that
                                // called startActivity, under "scan_extra" with RESULT_OK.
                                Intent intent = new Intent();
                                if (!IsStringUtil.isEmpty(bean.getData())) {
                                    intent.putExtra("scan_extra", bean.getData());
                                }
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    } else {
                        ToastUtil.showToast(ScanQrcodeActivity.this, getString(R.string.please_push_protocol_version));
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(ScanQrcodeActivity.this, getString(R.string.not_support_data));
                finish();
            }
        }

    }

    /**
     * Launch entry point: the four arguments become the extras that getDatas reads. It starts the
     * activity for a result with request code 10598, so the caller must check that code to receive
     * "scan_extra".
     */
    public static void startActivity(Activity activity, String scanBtnName, String btnLinkUrl, String isScanLinkUrl, int optionBtnVisible) {
        Intent intent = new Intent(activity, ScanQrcodeActivity.class);
        intent.putExtra("optionBtnVisible", optionBtnVisible);
        intent.putExtra("scanBtnName", scanBtnName);
        intent.putExtra("btnLinkUrl", btnLinkUrl);
        intent.putExtra("isScanLinkUrl", isScanLinkUrl);
        activity.startActivityForResult(intent, 10598);
    }

}
