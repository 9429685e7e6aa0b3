/*
 * Hosts a school platform page full screen in a landscape WebView and links it to native features.
 * The target comes from the launch extras: a full url, a partial url joined to the school address,
 * or a view name that may be remapped by user type. setHeadData signs the headers, initViews does
 * the first load and onNewIntent reloads with new extras. The custom web clients turn special
 * links, pop-ups and file choosers into native actions, while the shared needRefresh, needFinish
 * and isNewIntent flags decide what onResume does. Camera, picker, upload and payment results
 * arrive through onActivityResult, the Receiver and the handler, and end either in the pending
 * file chooser callback or in a JavaScript call on the page.
 */
package com.example.is.activities.myis;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.tool.BigPhotoViewActivity;
import com.example.is.bean.jsonbean.IntFlagJsonBean;
import com.example.is.bean.jsonbean.MediaJsonBean;
import com.example.is.bean.jsonbean.UpdatePhoneIdJsonBean;
import com.example.is.bean.jsonbean.WebViewTokenJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.media.MediaUtils;
import com.example.is.utils.net.RecordHttpMultipartPostUtil;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.thirdparty.pay.alipay.PayResult;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.tool.MediaScanUtil;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.tool.WebviewInterfaceUtil;
import com.example.is.utils.ui.AndroidBug5497Workaround;
import com.example.is.utils.ui.ISWebView;
import com.example.is.utils.ui.MovableUnfoldButton;
import com.example.is.utils.ui.SlowlyProgressBarUtil;
import com.google.gson.Gson;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Constant.ISMsgConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.CompressImageUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.tool.PhoneInfoUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.base.bean.utils.PhoneInfo;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.photoSelect.FunctionConfig;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.webviewlibrary.utils.PopupPhotoUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.OnCompressListener;

public class ISLandscapeWebviewActivity extends BaseActivitySimple {
    public static ISLandscapeWebviewActivity activity;
    public static Bitmap bitmap;

    /**
     * Animated helper that drives progressBar. shouldOverrideUrlLoading replaces it on each
     * ordinary navigation, onProgressChanged recreates it when the field is null, and onDestroy
     * releases it.
     */
    SlowlyProgressBarUtil slowlyProgressBar;
    //进度条
    ProgressBar progressBar;

    private View myView = null;
    private LinearLayout linweb=null;
    //全屏播放回调
    private WebChromeClient.CustomViewCallback myCallBack = null;

    //需要刷新标志
    private boolean needRefresh = false;
    /**
     * Set when the page asks to open an external browser. The next onResume that does not follow
     * onNewIntent then finishes this activity instead of resuming the web view.
     */
    private boolean needFinish = false;
    //第二次启动activity
    private boolean isNewIntent = false;

    //webview视图
    public ISWebView mWebView;
    //webview链接
    private String webviewUrl;
    /**
     * Latest URL the web view reported, written both in shouldOverrideUrlLoading and in
     * onPageStarted. onPageFinished ignores finish events for other URLs, and the take-photo
     * button checks it to pick the camera screen.
     */
    private String nowURL;
    /**
     * Set to true when the edit button starts a navigation and set back to false in
     * onPageFinished.
     */
    private boolean param_bl;

    //用户身份（学生/老师/家长）
    private String userType;

    //主题色
    private String navicolor;
    //用户id
    private String userID;

    /**
     * Flips on every finish of the pay check page. The first finish sets it; the second clears it
     * and calls webviewback, so the pattern repeats for each pair of loads.
     */
    private boolean isloadWXpay = false;
    /**
     * Last index chosen from a popup list, 0 by default. When it is 1, a non-teacher who asks for
     * the gaokao test view name is sent to the teacher variant instead.
     */
    private int selectedType;
    /**
     * The three ways a target page can be named, stored in skipType. A non-empty url wins over a
     * non-empty parturl, which wins over the view name.
     */
    private final int INTENT_SKIP_BY_URL = 1;
    private final int INTENT_SKIP_BY_VIEWNAME = 2;
    private final int INTENT_SKIP_BY_PARTURL = 3;
    private int skipType;

    /**
     * Extra keys shared by the static launch helpers, initData, onNewIntent and
     * onSaveInstanceState, so a restored activity rebuilds the same target.
     */
    private static final String INTENT_KEY_URL = "url";
    private static final String INTENT_KEY_VIEWNAME = "viewname";
    private static final String INTENT_KEY_PARTURL = "parturl";
    private static final String INTENT_KEY_PARAM = "param";

    /**
     * NO_REFRESH as a request code only clears needRefresh. REC_AUDIO and REC_VIDEO return media
     * that is already uploaded and only needs showing in the page. SELECT_AUDIO and SELECT_VIDEO
     * return a local file that this activity still uploads through chooseResule.
     */
    private static final int NO_REFRESH = 100;
    public static final int REC_AUDIO = 111;
    public static final int REC_VIDEO = 222;
    public static final int SELECT_AUDIO = 7890;
    public static final int SELECT_VIDEO = 6789;

    /**
     * Raw launch values. changeText turns a missing extra into the empty string, so later
     * contains, isEmpty and string concatenation never meet null from an absent extra.
     */
    private String intentUrl;
    private String intentViewname;
    private String intentParturl;
    private String intentParam;

    //地方教育平台后台地址，http://
    private String schoolIP;
    //地方教育平台ID
    private String schoolID;

    /**
     * Floating button that expands into the back, close and open-in-browser actions added in
     * setListener.
     */
    private MovableUnfoldButton unfoldBtn;

    //广播接收者
    Receiver receiver;

    /**
     * Receives the local pay broadcast registered in onCreate and copies the order extras into a
     * map. It then merges the serialized payresult map over them and posts the result as message
     * 1001, so PayResult parsing and the follow-up toasts and requests run in the handler.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //接收支付结果
            Map<String, String> map = new HashMap<>();
            // getStringExtra returns null for an absent extra, so a missing key is stored as a
            // null value rather than left out of the map.
            map.put("aliresult", intent.getStringExtra("aliresult"));
            map.put("payname", intent.getStringExtra("payname"));
            map.put("payid", intent.getStringExtra("payid"));
            map.put("payuserid", intent.getStringExtra("payuserid"));
            map.put("price", intent.getStringExtra("price"));
            map.put("paytype", intent.getStringExtra("paytype"));
            map.put("tradeno", intent.getStringExtra("tradeno"));
            map.put("payFrom", intent.getStringExtra("payFrom"));
            map.put("addressId", intent.getStringExtra("addressId"));
            // putAll runs last, so any key that also appears in the payresult map replaces the
            // value copied from the extras above.
            map.putAll((Map<? extends String, ? extends String>) intent.getSerializableExtra("payresult"));

            Message message = new Message();
            message.what = 1001;
            message.obj = map;
            handler.sendMessage(message);
        }
    }


    //调用访问接口H5页面
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The window feature must be requested before setContentView, findViews
        // must fill the view fields before anything uses them, and initData must set the intent
        // fields and skipType before initViews builds the URL from them.
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏（隐藏状态栏）
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.webview_landscape);
        findViews();
        initData(savedInstanceState);
        initViews();
        setListener();

        //全局接收支付广播
        receiver = new Receiver();
        // Registered as not exported, so only broadcasts sent from inside this app reach the
        // receiver. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.is.pay");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        AndroidBug5497Workaround.assistActivity(this);

    }

    /**
     * Reuses this instance for a new launch. It re-reads the four extras, recomputes skipType and
     * webviewUrl with the same rules initData and initViews apply, and loads the new page with
     * fresh headers.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        //第二次绑定
        if (intent != null) {
            // With a null intent the previous launch values stay, and the page built from them is
            // loaded again.
            intentViewname = changeText(intent.getStringExtra(INTENT_KEY_VIEWNAME));
            intentParam = changeText(intent.getStringExtra(INTENT_KEY_PARAM));
            intentUrl = changeText(intent.getStringExtra(INTENT_KEY_URL));
            intentParturl = changeText(intent.getStringExtra(INTENT_KEY_PARTURL));
        }
        // Precedence example: an empty url with parturl "x" gives INTENT_SKIP_BY_PARTURL. Only
        // when both url and parturl are empty is the view name used.
        if (!IsStringUtil.isEmpty(intentUrl)) {
            skipType = INTENT_SKIP_BY_URL;
            webviewUrl = WebUrlParamUtil.generateUrlWithUrl(this, intentUrl) + intentParam;
        } else if (!IsStringUtil.isEmpty(intentParturl)) {
            skipType = INTENT_SKIP_BY_PARTURL;
            webviewUrl = WebUrlParamUtil.generateUrlWithParurl(this, schoolIP, intentParturl) + intentParam;
        } else {
            skipType = INTENT_SKIP_BY_VIEWNAME;
        }
        //islearn.view无需刷新
        if (skipType == INTENT_SKIP_BY_VIEWNAME && intentViewname.contains("islearn.view")) {
            needRefresh = false;
        }

        // View-name targets only. For teachers the curriculum and gaokao test names are swapped
        // for their teacher versions; for other users the gaokao name depends on selectedType.
        if (skipType != INTENT_SKIP_BY_URL && skipType != INTENT_SKIP_BY_PARTURL) {
            if ("教师".equals(userType)) {
                //教师走教师课程表接口
                if (getString(R.string.myis_viewname_curriculum).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_teachercurriculum);
                }
                if (getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                }
            }else {
                if(getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)){
                    // selectedType only changes through a popup list, so on a fresh activity it is
                    // 0 and the plain test view name is kept.
                    if (selectedType == 1){
                        intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                    }else {
                        intentViewname = getString(R.string.myis_viewname_gaokaotest);
                    }
                }

            }
            // The base URL is built first and may then be replaced. booth.view loads add.view with
            // intentParam and an extra rffid parameter, while classlog2.view loads classlog.view
            // with type=2 and without intentParam.
            webviewUrl = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, intentViewname) + intentParam;
            if ("booth.view".equals(intentViewname)) {
                webviewUrl = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "add.view") + intentParam + "&rffid=phone";
            } else if ("classlog2.view".equals(intentViewname)) {
                webviewUrl = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "classlog.view") + "&type=2";
            }
        }

        // Set before the load so the onResume that follows this callback only resumes the web
        // view, skipping both the reload and the needFinish check.
        isNewIntent = true;

        // The headers are rebuilt for every load because the token is derived from a fresh
        // timestamp.
        setHeadData();
        mWebView.loadUrl(webviewUrl, webViewHead);

        // setIntent is not called, so getIntent still returns the first launch intent; the new
        // values live only in the intent fields.
        super.onNewIntent(intent);
    }

    /**
     * Must run first in onCreate, because initData, initViews, setListener and both web clients
     * use these fields.
     */
    private void findViews() {
        linweb= findViewById(R.id.layouts);
        mWebView = findViewById(R.id.is_webview);
        progressBar = findViewById(R.id.pb_progress1);
        // Builds the progress helper with the current display width and a view height of 2. The
        // same construction is repeated wherever the helper is recreated.
        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
        unfoldBtn = findViewById(R.id.movableUnfoldButton);
    }

    /**
     * Loads the logged-in user's type, theme color, school address and ids from the application
     * object. It then reads the launch values from the saved state when the activity is being
     * restored, and otherwise from the launch intent, and derives skipType.
     */
    private void initData(Bundle bundle) {
        LoginResultInfoBean info = ((ISApplication) getApplication()).getLoginInfo();
        userType = info.getUserType();
        navicolor = info.getNavicolor();
        schoolIP = info.getSchoolIp();
        schoolID = info.getSchoolID();
        userID = info.getUserID();

        // A non-null bundle means the activity is being recreated. onSaveInstanceState stored the
        // same four keys, so the restored activity builds the same target as before.
        if (bundle != null) {
            intentViewname = changeText(bundle.getString(INTENT_KEY_VIEWNAME));
            intentParam = changeText(bundle.getString(INTENT_KEY_PARAM));
            intentUrl = changeText(bundle.getString(INTENT_KEY_URL));
            intentParturl = changeText(bundle.getString(INTENT_KEY_PARTURL));
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                intentViewname = changeText(intent.getStringExtra(INTENT_KEY_VIEWNAME));
                intentParam = changeText(intent.getStringExtra(INTENT_KEY_PARAM));
                intentUrl = changeText(intent.getStringExtra(INTENT_KEY_URL));
                intentParturl = changeText(intent.getStringExtra(INTENT_KEY_PARTURL));
            }
        }
        if (!IsStringUtil.isEmpty(intentUrl)) {
            skipType = INTENT_SKIP_BY_URL;
        } else if (!IsStringUtil.isEmpty(intentParturl)) {
            skipType = INTENT_SKIP_BY_PARTURL;
        } else {
            skipType = INTENT_SKIP_BY_VIEWNAME;
        }
        //islearn.view无需刷新
        if (skipType == INTENT_SKIP_BY_VIEWNAME && intentViewname.contains("islearn.view")) {
            needRefresh = false;
        }
    }

    //给webview添加header信息
    public Map<String, String> webViewHead = new HashMap<>();

    /**
     * The JSON of the school id, user id, a fixed app tag and the app version is encrypted with
     * AES. The key is the first 16 characters of the MD5 of a fixed prefix plus the current time
     * in milliseconds, and the same time string is sent in the timestamp header.
     */
    private void setHeadData() {
        try {
            // Cleared first, so if encryption throws or yields an empty token the map stays empty
            // and the page loads without headers left over from an earlier call.
            webViewHead.clear();
            String timetag = String.valueOf(System.currentTimeMillis());

            Gson gson = new Gson();
            // substring(0, 16) needs md5Coding to return at least 16 characters. Otherwise it
            // throws, and the catch below leaves the map empty.
            String token = AESCodingUtils.encryptToAES128(gson.toJson(new WebViewTokenJsonBean(schoolID, userID, "isapp", AppInfoUtil.getVersionName(ISLandscapeWebviewActivity.this))), MDCodingUtil.md5Coding("isphone" + timetag).substring(0, 16));
            // The three headers are added together or not at all, so a timestamp is never sent
            // without a token.
            if (!IsStringUtil.isEmpty(token)) {
                webViewHead.put("isapp-token", token);
                webViewHead.put("isapp-timestamp", timetag);
                webViewHead.put("isapp-proversion", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the string form of any extra and the empty string for null. This is why the intent
     * fields can be tested with contains and appended to URLs without null checks.
     */
    private String changeText(Object str) {
        if (str != null) {
            return str.toString();
        } else {
            return "";
        }
    }

    /**
     * Sets up zoom, the JavaScript bridge and both web clients, then builds webviewUrl from
     * skipType and loads it with fresh headers. When the view name contains dkkqNew.view, the
     * phone id check is posted first and its dialogs may appear while the page is already loading.
     */
    private void initViews() {

        if (intentViewname.contains("dkkqNew.view")) {
            checkPhoneId();
        }

        unfoldBtn.setmRotatable(true);
        unfoldBtn.setmScale((float) 1.0);
        unfoldBtn.setLength(250);

        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        WebSettings setting = mWebView.getSettings();
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setSupportZoom(true);

        // Exposes WebAppInterface to page scripts under the name isphone. Its overrides set
        // needRefresh or needFinish before handing off to the base bridge.
        mWebView.addJavascriptInterface(new WebAppInterface(this, mWebView), "isphone");
        // Routes navigations by URL prefix. Pay-app links and tel: links go to other apps, and
        // newtab: links open an image viewer or this activity class again. Any other URL is stored
        // in nowURL, gets a fresh progress helper and is passed on to the base client.
        mWebView.setWebViewClient(new ISWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pay links open in an external app. needRefresh is cleared so coming back does
                // not reload the page, and returning true keeps the web view from loading the
                // scheme itself. If starting the app throws, a toast is shown and the web view
                // steps back.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (AppInfoUtil.isIntentAvaileble(ISLandscapeWebviewActivity.this, intent)) {
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.alert_no_intent_target);
                        }
                        needRefresh = false;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastMsg(R.string.not_support_wx);
                        mWebView.goBack();
                        return true;
                    }
                } else if (url.startsWith("alipays://platformapi/startApp")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (AppInfoUtil.isIntentAvaileble(ISLandscapeWebviewActivity.this, intent)) {
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.alert_no_intent_target);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastMsg(R.string.not_support_ali);
                        mWebView.goBack();
                        return true;
                    }
                } else if (url.startsWith("tel:")) {//拨打电话
                    // Created before the permission check so the grant callback can start the same
                    // intent later. It is effectively final, which the anonymous classes below
                    // require.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));

                    if (ContextCompat.checkSelfPermission(ISLandscapeWebviewActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {//没有权限
                        PermissionDialog.showPermissionDialog(ISLandscapeWebviewActivity.this,getString(R.string.permission_no_call_phone), new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View v) {
                                dialog.dismiss();

                                AndPermission.with(ISLandscapeWebviewActivity.this).permission(Manifest.permission.CALL_PHONE)
                                        .rationale(new Rationale() {
                                            @Override
                                            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                                // When a rationale is due, the explanation dialog is
                                                // shown again with the executor, so the user can
                                                // resume or cancel the pending request.
                                                PermissionDialog.showPermissionDialog(ISLandscapeWebviewActivity.this, getString(R.string.permission_no_call_phone), executor, null);
                                            }
                                        }).onGranted(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        if (AppInfoUtil.isIntentAvaileble(ISLandscapeWebviewActivity.this, callIntent)) {
                                            startActivity(callIntent);
                                        } else {
                                            ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.alert_no_intent_target);
                                        }
                                    }
                                }).onDenied(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        // After a permanent denial the system prompt no longer
                                        // appears, so only the settings page can grant the
                                        // permission. execute opens that page and cancel abandons
                                        // the request.
                                        if (AndPermission.hasAlwaysDeniedPermission(ISLandscapeWebviewActivity.this, new String[]{Manifest.permission.CALL_PHONE})) {
                                            final SettingService settingService = AndPermission.permissionSetting(ISLandscapeWebviewActivity.this);
                                            ISAlertDialog dialog = ISAlertDialog.createDialog(ISLandscapeWebviewActivity.this, R.string.alert, getString(R.string.permission_no_call_phone),
                                                    R.string.confirm, new ISAlertDialog.OnClickListener() {

                                                        @Override
                                                        public void OnClick(ISAlertDialog dialog, View v) {
                                                            settingService.execute();
                                                            dialog.dismiss();
                                                        }
                                                    }, R.string.cancel, new ISAlertDialog.OnClickListener() {

                                                        @Override
                                                        public void OnClick(ISAlertDialog dialog, View v) {
                                                            settingService.cancel();
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            dialog.show();
                                        } else {
                                            ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.permission_no_call_phone);
                                        }
                                    }
                                }).start();
                            }
                        }, null);
                    }else{
                        if (AppInfoUtil.isIntentAvaileble(ISLandscapeWebviewActivity.this, callIntent)) {
                            startActivity(callIntent);
                        } else {
                            ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.alert_no_intent_target);
                        }
                    }
                    return true;// 返回true表示已处理，WebView不再加载
                } else if (url.startsWith("newtab:")) {
                    url = url.replace("newtab:", "");
                    if (FileUtils.isBitmapFile(url)) {
                        ArrayList<String> photoLists = new ArrayList<>();
                        photoLists.add(url);
                        BigPhotoViewActivity.startActivity(ISLandscapeWebviewActivity.this, photoLists, 0);
                    } else {
                        startActivityWithUrl(ISLandscapeWebviewActivity.this, url, "");
                    }
                    return true;
                } else {
                    // Each ordinary navigation gets a new progress helper. The old one is
                    // destroyed first so two helpers never drive the same ProgressBar.
                    nowURL = url;
                    if (slowlyProgressBar != null) {
                        slowlyProgressBar.destroy();
                        slowlyProgressBar = null;
                        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // nowURL is also recorded here because loads started with loadUrl, as this class does,
            // do not pass through shouldOverrideUrlLoading.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                nowURL = url;

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // On the second finish of the check page, webviewback either returns to the page
                // before it or closes the activity when there is no history.
                if (url.contains("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                    if (isloadWXpay) {
                        isloadWXpay = false;
                        webviewback();
                    } else {
                        isloadWXpay = true;
                    }
                }
                //防止异步加载无效
                if (!IsStringUtil.isEmpty(nowURL) && !url.equals(nowURL)) {
                    super.onPageFinished(view, url);
                    return;
                }

                // Rewrites every anchor whose target is _blank to a newtab: href that opens in the
                // same frame. Clicking it then comes back through shouldOverrideUrlLoading to the
                // newtab branch instead of opening a new window.
                view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target');" +
                        " if (target && target == '_blank') {link.href = 'newtab:'+link.href;link.setAttribute('target','_self');}}}");


                // A page URL containing navi=0 or navi=1 asks for a reload on the next onResume.
                // Any other page leaves needRefresh as it was.
                if (url.contains("navi=0")) {
                    needRefresh = true;
                } else if (url.contains("navi=1")) {
                    needRefresh = true;
                }

                param_bl = false;
                super.onPageFinished(view, url);
            }
        });


        // Handles pop-up windows, file choosers and load progress. Both chooser overrides store
        // the page's callback in mUploadMessage and show the PopupPhotoUtil menu. The menu
        // buttons, the dismiss listener and onActivityResult later answer that callback.
        mWebView.setWebChromeClient(new ISWebChromeClient() {

            //支持多window弹出
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A temporary WebView is handed to the transport so window.open has a target. Its
                // client sends every URL it is asked to load to startActivityWithUrl and never
                // loads anything itself.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        startActivityWithUrl(ISLandscapeWebviewActivity.this, url, "");
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Single-callback chooser. A capture value of camera builds the menu with false as the
            // fourth flag, and any other value uses true. The last flag, which onShowFileChooser
            // fills from the multiple mode, is always false here.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Reset before the menu is shown. The dismiss listener answers the callback with
                // null unless a menu button has set this flag, so closing the menu without
                // choosing cancels the upload.
                isPhotoPopuShow = false;
                mUploadMessage = uploadMsg;
                if (!IsStringUtil.isEmpty(capture) && capture.equals("camera")) {
                    menuWindow = new PopupPhotoUtil(ISLandscapeWebviewActivity.this, itemsOnClicks, photoPopuDismissListener, new String[]{acceptType}, false, false);
                } else {
                    menuWindow = new PopupPhotoUtil(ISLandscapeWebviewActivity.this, itemsOnClicks, photoPopuDismissListener, new String[]{acceptType}, true, false);
                }
                //显示窗口
                menuWindow.showAtLocation((View) ISLandscapeWebviewActivity.this.findViewById(R.id.title),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                // Cleared so that the onResume after the picker or camera returns does not reload
                // the page that is waiting for the file.
                needRefresh = false;
            }

            //for android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // MODE_OPEN_MULTIPLE turns on bulk selection, and enabled capture picks the same
                // menu variant as capture=camera in the older path. The callback is stored before
                // the menu is shown, so any button can answer it.
                isPhotoPopuShow = false;
                String[] types = fileChooserParams.getAcceptTypes();
                boolean bulk_upload = false;
                if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    bulk_upload = true;
                }
                if (fileChooserParams.isCaptureEnabled()) {
                    menuWindow = new PopupPhotoUtil(ISLandscapeWebviewActivity.this, itemsOnClicks, photoPopuDismissListener, types, false, bulk_upload);
                } else {
                    menuWindow = new PopupPhotoUtil(ISLandscapeWebviewActivity.this, itemsOnClicks, photoPopuDismissListener, types, true, bulk_upload);
                }
                mUploadMessage = filePathCallback;
                //显示窗口
                menuWindow.showAtLocation((View) ISLandscapeWebviewActivity.this.findViewById(R.id.title),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                needRefresh = false;

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar once progress reaches 100, and passes every value to the helper,
                // creating one first if the field is null.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
                if (slowlyProgressBar == null) {
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                }
                slowlyProgressBar.setProgress(newProgress);

                super.onProgressChanged(view, newProgress);
            }
        });

        // Same target rules as onNewIntent. For example, url a.html with param id=5 (stored as
        // &id=5 by the launch helpers) loads generateUrlWithUrl(a.html) followed by &id=5.
        if (skipType == INTENT_SKIP_BY_URL) {
            webviewUrl = WebUrlParamUtil.generateUrlWithUrl(this, intentUrl) + intentParam;
        } else if (skipType == INTENT_SKIP_BY_PARTURL) {
            webviewUrl = WebUrlParamUtil.generateUrlWithParurl(this, schoolIP, intentParturl) + intentParam;
        } else {

            if ("教师".equals(userType)) {
                //教师走教师课程表接口
                if (getString(R.string.myis_viewname_curriculum).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_teachercurriculum);
                }
                if (getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                }
            }else {
                if(getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)){
                    if (selectedType == 1){
                        intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                    }else {
                        intentViewname = getString(R.string.myis_viewname_gaokaotest);
                    }
                }

            }
            webviewUrl = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, intentViewname) + intentParam;
            if ("booth.view".equals(intentViewname)) {
                webviewUrl = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "add.view") + intentParam + "&rffid=phone";
            } else if ("classlog2.view".equals(intentViewname)) {
                webviewUrl = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "classlog.view") + "&type=2";
            }
        }

        Log.e("guggle", "webviewUrl:" + webviewUrl);

        // The headers are built just before the load so the timestamp inside them is current.
        setHeadData();
        mWebView.loadUrl(webviewUrl, webViewHead);
    }

    //悬浮按钮：返回、关闭、浏览器打开
    private void setListener() {
        // Back walks the web history first, while close ends the activity at once. The browser
        // action opens webviewUrl, the launch target, not nowURL, the page currently shown.
        unfoldBtn.addElement(R.drawable.floating_back, R.color.bg_floating_back, v -> webviewback());
        unfoldBtn.addElement(R.drawable.floating_close, R.color.bg_floating_close, v -> finish());
        unfoldBtn.addElement(R.drawable.floating_browser, R.color.bg_floating_browser, v -> openBrowser(webviewUrl));
    }

    /**
     * Saves the four launch values as non-null strings under the keys initData reads. Recreation
     * therefore rebuilds the original target, not the page the user had moved to.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(INTENT_KEY_VIEWNAME, BaseStringUtil.getUnNullString(intentViewname));
        outState.putString(INTENT_KEY_PARAM, BaseStringUtil.getUnNullString(intentParam));
        outState.putString(INTENT_KEY_URL, BaseStringUtil.getUnNullString(intentUrl));
        outState.putString(INTENT_KEY_PARTURL, BaseStringUtil.getUnNullString(intentParturl));

        super.onSaveInstanceState(outState);
    }

    /**
     * webview退出,返回键退回浏览器历史
     */
    public void webviewback() {
        // Used by the back key, the floating back button and the pay check page handling. It steps
        // back through the web history while there is any and otherwise closes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView浏览历史
        } else {
            finish();
        }
    }

    public void openBrowser(String url) {
        // Empty URLs do nothing. Others are decoded and then re-encoded by formatEncode before the
        // browser helper receives them.
        if (!IsStringUtil.isEmpty(url)) {
            url = BaseStringUtil.formatEncode(URLDecoder.decode(url));
            AppInfoUtil.getBrowserApp(this, url);
        }
    }

    @Override
    protected void onPause() {
        // pauseTimers pauses the timers of every WebView in the process. Each onResume path that
        // keeps the activity open therefore calls resumeTimers.
        mWebView.onPause();
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Three cases in order. Right after onNewIntent the web view is only resumed; after the page
     * has opened the external browser the activity finishes; otherwise the page reloads when
     * needRefresh is set and is then resumed.
     */
    @Override
    protected void onResume() {
        // This branch returns early, so it calls super.onResume itself instead of reaching the
        // call at the end.
        if (isNewIntent) {
            isNewIntent = false;
            super.onResume();
            mWebView.onResume();
            mWebView.resumeTimers();
            return;
        } else if (needFinish) {
            finish();
        } else {
            if (needRefresh) {
                mWebView.reload();
            }
            mWebView.onResume();
            mWebView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Without unregistering, the activity would leak
        // its receiver; the web view and progress helper are released here too.
        super.onDestroy();
        unregisterReceiver(receiver);
        mWebView.destroy();
        if (slowlyProgressBar != null) {
            slowlyProgressBar.destroy();
            slowlyProgressBar = null;
        }
    }

    /**
     * type： 0：手机唯一区分号 | 1：wifi信息 | 2：手机唯一标识
     */
    private void showSendInfoAlert(int type) {
        // Type 0 posts the phone id, phone number, IMSI, device label and version to the send
        // endpoint. Type 1 makes sure location permission and location services are available
        // before the Wi-Fi dialog. Type 2 posts the serial number and a signature to the update
        // endpoint and closes the activity on most outcomes.
        switch (type) {
            case 0:

                // The id is read once and reused as mac in the request, so the server receives the
                // same value the user saw in the message.
                final PhoneInfo phoneInfo = PhoneInfoUtil.getPhoneInfo(ISLandscapeWebviewActivity.this);
                ISAlertDialog.createDialog(this, R.string.alert, getString(R.string.alert_phone_only) + phoneInfo.getPhoneID(), R.string.alert_send_to_admin, new ISAlertDialog.OnClickListener() {

                    @Override
                    public void OnClick(ISAlertDialog dialog, View v) {
                        dialog.dismiss();

                        final String url = schoolIP + getString(R.string.method_send_phone_only);
                        Map<String, Object> paramMap = new HashMap<String, Object>();
                        paramMap.put("phoneNum", PhoneInfoUtil.getPhoneNumber(ISLandscapeWebviewActivity.this));
                        paramMap.put("imsiNo", PhoneInfoUtil.getImsi(ISLandscapeWebviewActivity.this));
                        paramMap.put("sl_id", schoolID);
                        paramMap.put("userID", userID);
                        paramMap.put("mac", phoneInfo.getPhoneID());
                        // Device label: unknown_device when MODEL is null, MODEL alone when
                        // MANUFACTURER is null or already inside MODEL, and otherwise MANUFACTURER
                        // plus a space plus MODEL. For example, maker Acme with model X1 gives
                        // "Acme X1", while model "Acme X1" stays as it is.
                        paramMap.put("phoneType", Build.MODEL == null ? getString(R.string.unknown_device) : (Build.MANUFACTURER == null ? Build.MODEL :
                                (Build.MODEL.contains(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL)));
                        paramMap.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);

                        ISHttpUtils.post(url, null, paramMap, new CommonHttpCallback<String>() {
                            @Override
                            public void onProgress(double progress) {

                            }

                            @Override
                            public void onSuccess(String result) {
                                Gson gson = new Gson();
                                IntFlagJsonBean bean = gson.fromJson(result, IntFlagJsonBean.class);
                                // Both flag outcomes only show the server message, and
                                // getUnNullString turns a null message into an empty toast.
                                if ("1".equals(bean.getFlag())) {
                                    ToastUtil.showToast(ISLandscapeWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                                } else {
                                    ToastUtil.showToast(ISLandscapeWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                                }

                            }

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onFinish() {
                            }

                            // The two failure overloads carry either a text or a string resource
                            // id, and each is shown as it arrives.
                            @Override
                            public void onFail(String errMsg, String msg) {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, errMsg);
                            }

                            @Override
                            public void onFail(int msgId, String msg) {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, msgId);
                            }


                        });
                    }
                }, R.string.cancel, new ISAlertDialog.OnClickListener() {

                    @Override
                    public void OnClick(ISAlertDialog dialog, View v) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case 1:
                // Reading Wi-Fi details needs location permission. Without both location
                // permissions an explanation dialog comes first. Its cancel button still opens the
                // Wi-Fi dialog below API 27 and otherwise only shows a toast.
                if (ContextCompat.checkSelfPermission(ISLandscapeWebviewActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(ISLandscapeWebviewActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //没有权限
                    PermissionDialog.showPermissionDialog(ISLandscapeWebviewActivity.this, getString(R.string.permission_no_location_to_get_wifiInfo), new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View v) {
                            dialog.dismiss();
                            AndPermission.with(ISLandscapeWebviewActivity.this).permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    .onGranted(new com.yanzhenjie.permission.Action() {
                                        @Override
                                        public void onAction(@NonNull List<String> permissions) {
                                            // On API 27 and later, the permission is not enough
                                            // while device location is off, so the user is offered
                                            // the location settings screen. Below that, or with
                                            // location on, the Wi-Fi dialog opens.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && !PhoneInfoUtil.isLocationEnabled(ISLandscapeWebviewActivity.this)) {
                                                ISAlertDialog dialog = ISAlertDialog.createDialog(ISLandscapeWebviewActivity.this, R.string.alert,
                                                        getString(R.string.permission_no_location_to_get_wifiInfo), R.string.open, (dialog1, v1) -> {
                                                            dialog1.dismiss();
                                                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                            if (AppInfoUtil.isIntentAvaileble(ISLandscapeWebviewActivity.this, intent)) {
                                                                // Request code 0 reaches the default case of
                                                                // onActivityResult, so nothing happens when the user
                                                                // returns from settings and the action must be
                                                                // started again.
                                                                startActivityForResult(intent, 0);//此为设置完成后返回到获取界面
                                                            } else {
                                                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.alert_no_intent_target);
                                                            }
                                                        }, R.string.confirm, (dialog1, v12) -> dialog1.dismiss());
                                                // Not cancelable, so the dialog only closes through
                                                // one of its two buttons.
                                                dialog.setCancelable(false);
                                                dialog.show();
                                            } else {
                                                showSendWifiInfoAlert();
                                            }


                                        }
                                    }).onDenied(new com.yanzhenjie.permission.Action() {
                                @Override
                                public void onAction(@NonNull List<String> permissions) {
                                    // Below API 27 a denial still opens the Wi-Fi dialog. From API
                                    // 27 on, a permanent denial offers the app settings page and a
                                    // plain denial only shows a toast.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                                        showSendWifiInfoAlert();
                                    } else if (AndPermission.hasAlwaysDeniedPermission(ISLandscapeWebviewActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                                        final SettingService settingService = AndPermission.permissionSetting(ISLandscapeWebviewActivity.this);
                                        ISAlertDialog dialog = ISAlertDialog.createDialog(ISLandscapeWebviewActivity.this, R.string.alert,
                                                getString(R.string.permission_no_location_to_get_wifiInfo), R.string.confirm,
                                                (dialog12, v12) -> {
                                                    settingService.execute();
                                                    dialog12.dismiss();
                                                }, R.string.cancel, (dialog13, v13) -> {
                                                    settingService.cancel();
                                                    dialog13.dismiss();
                                                });
                                        dialog.show();
                                    } else {
                                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.permission_no_location_to_get_wifiInfo);
                                    }
                                }
                            }).start();
                        }
                    }, new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View v) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                                showSendWifiInfoAlert();
                            } else {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.permission_no_location_to_get_wifiInfo);
                            }
                        }
                    });
                } else {//有权限
                    // The same location-services check as the grant path, used when both
                    // permissions are already held.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && !PhoneInfoUtil.isLocationEnabled(ISLandscapeWebviewActivity.this)) {
                        ISAlertDialog dialog = ISAlertDialog.createDialog(ISLandscapeWebviewActivity.this, R.string.alert,
                                getString(R.string.permission_no_location_to_get_wifiInfo), R.string.open, (dialog1, v1) -> {
                                    dialog1.dismiss();
                                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    if (AppInfoUtil.isIntentAvaileble(ISLandscapeWebviewActivity.this, intent)) {
                                        startActivityForResult(intent, 0);//此为设置完成后返回到获取界面
                                    } else {
                                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.alert_no_intent_target);
                                    }
                                }, R.string.confirm, (dialog1, v12) -> dialog1.dismiss());
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        showSendWifiInfoAlert();
                    }

                }
                break;
            // The request sends the lowercased serial number as mac. sign is the MD5 of the
            // serial, not lowercased, followed by a fixed suffix. Choosing cancel in this dialog
            // closes the activity.
            case 2:
                final PhoneInfo phoneInfo1 = PhoneInfoUtil.getPhoneInfo(ISLandscapeWebviewActivity.this);
                ISAlertDialog.createDialog(this, R.string.alert, getString(R.string.alert_phone_only) + phoneInfo1.getPhoneID(), R.string.alert_send_to_admin, (dialog1, v) -> {
                    dialog1.dismiss();

                    final String url = schoolIP + getString(R.string.myis_kaoqin_update_phone_id);
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("userid", userID);
                    paramMap.put("sl_id", schoolID);
                    paramMap.put("mac", PhoneInfoUtil.getPhoneSerialNo(ISLandscapeWebviewActivity.this).toLowerCase());
                    paramMap.put("sign", MDCodingUtil.md5Coding(PhoneInfoUtil.getPhoneSerialNo(ISLandscapeWebviewActivity.this) + "isphone"));
                    paramMap.put("phoneNum", PhoneInfoUtil.getPhoneNumber(ISLandscapeWebviewActivity.this));
                    paramMap.put("imsiNo", PhoneInfoUtil.getImsi(ISLandscapeWebviewActivity.this));
                    paramMap.put("phoneType", Build.MODEL == null ? getString(R.string.unknown_device) : (Build.MANUFACTURER == null ? Build.MODEL :
                            (Build.MODEL.contains(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL)));
                    paramMap.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);

                    ISHttpUtils.post(url, null, paramMap, new CommonHttpCallback<String>() {
                        @Override
                        public void onProgress(double progress) {

                        }

                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new Gson();
                            IntFlagJsonBean bean = gson.fromJson(result, IntFlagJsonBean.class);
                            // Flag 0 keeps the activity open after the message. Any other flag,
                            // and both failure callbacks, finish the activity after the toast.
                            if ("0".equals(bean.getFlag())) {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                            } else {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                                finish();
                            }

                        }

                        @Override
                        public void onCancelled() {
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onFail(String errMsg, String msg) {
                            ToastUtil.showToast(ISLandscapeWebviewActivity.this, errMsg);

                            finish();
                        }

                        @Override
                        public void onFail(int msgId, String msg) {
                            ToastUtil.showToast(ISLandscapeWebviewActivity.this, msgId);
                            finish();
                        }
                    });
                }, R.string.cancel, (dialog12, v) -> {
                    dialog12.dismiss();
                    finish();
                }).show();
        }
    }

    /**
     * Offers to send the Wi-Fi MAC and SSID with an optional remark. It goes on only when a Wi-Fi
     * MAC is known and getNetType returns 1; otherwise it shows the toast_no_wifi message.
     */
    private void showSendWifiInfoAlert() {
        PhoneInfo phoneInfo = PhoneInfoUtil.getPhoneInfo(ISLandscapeWebviewActivity.this);
        if (!IsStringUtil.isEmpty(phoneInfo.getWifiMAC()) && PhoneInfoUtil.getNetType(this) == 1) {
            ISAlertDialog dialog = new ISAlertDialog(this, R.style.ISDialogTheme);
            dialog.setTitle(getString(R.string.alert_wifi_info, phoneInfo.getWifiMAC(), phoneInfo.getWifiSSID()));
            dialog.setPositiveButton(R.string.alert_send_to_admin, (dialog14, v14) -> {
                dialog14.dismiss();

                // The remark is read from the dialog's edit field after dismiss. 50 or more
                // characters stops the send with a toast, so at most 49 characters get through.
                String configure = dialog14.getEditView().getText().toString();
                if (configure.length() >= 50) {
                    ToastUtil.showToast(this, R.string.toast_remake_50);
                    return;
                }

                String url = schoolIP + getString(R.string.method_send_phone_only);
                Map<String, Object> paramMap = new HashMap<>();
                // The Wi-Fi MAC goes out under the key ip, to the same endpoint that type 0 uses.
                paramMap.put("ip", phoneInfo.getWifiMAC());
                paramMap.put("wifiname", phoneInfo.getWifiSSID());
                paramMap.put("configure", configure);
                paramMap.put("sl_id", schoolID);
                paramMap.put("userID", userID);

                ISHttpUtils.post(url, null, paramMap, new CommonHttpCallback<String>() {
                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        IntFlagJsonBean bean = gson.fromJson(result, IntFlagJsonBean.class);
                        if ("1".equals(bean.getFlag())) {
                            ToastUtil.showToast(ISLandscapeWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                        } else {
                            ToastUtil.showToast(ISLandscapeWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                        }

                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFail(String errMsg, String msg) {
                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, errMsg);
                    }

                    @Override
                    public void onFail(int msgId, String msg) {
                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, msgId);
                    }
                });
            });
            dialog.setNegativeButton(R.string.cancel, (dialog13, v13) -> dialog13.dismiss());
            dialog.setEditVisibility(true);
            dialog.show();
        } else {
            ToastUtil.showToast(this, R.string.toast_no_wifi);
        }
    }

    /**
     * Dispatches on the request code. Some codes only change needRefresh, the recording codes push
     * their results into the page through showZp, and the picker and camera codes answer
     * mUploadMessage. The pay code routes by payfor. Codes 1191, TAKE_PICTURE, 5633 and PHOTO
     * return early when no chooser callback is pending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result;
        switch (requestCode) {
            // Returning with this code only keeps onResume from reloading the page; the result
            // code is ignored.
            case NO_REFRESH:
                needRefresh = false;
                break;
            case REC_AUDIO:
                //录制音频上传结果
                if (resultCode == RESULT_OK) {
                    // The result list is positional: index 0 is the upload info JSON, 1 is the
                    // size as a Long and 2 is the file name. Any other order or type throws
                    // ClassCastException.
                    ArrayList<Serializable> results = (ArrayList<Serializable>) data.getSerializableExtra("result");
                    String audio = (String)results.get(0);
                    long size = (Long)results.get(1);
                    String fileName = (String)results.get(2);
                    int  cameraType = data.getIntExtra("type",1);
                    MediaJsonBean medioInfo = new Gson().fromJson(audio, MediaJsonBean.class);
                    // The type extra defaults to 1 here for audio and to 0 in the video case
                    // below. Only video passes a thumbnail path to showZp; audio sends an empty
                    // string in that slot.
                    mWebView.loadUrl("javascript:showZp('" + medioInfo.getFileName() + "','" + medioInfo.getLocalUrl() + "','" + medioInfo.getUrl() + "','" + cameraType + "','" + "" + "','" + fileName + "','" + String.valueOf(size) + "')");
                }
                needRefresh = false;
                break;
            case REC_VIDEO:
                //录制视频上传结果
                if (resultCode == RESULT_OK) {
                    ArrayList<Serializable> results = (ArrayList<Serializable>) data.getSerializableExtra("result");
                    String video = (String)results.get(0);
                    long size = (Long)results.get(1);
                    String fileName = (String)results.get(2);
                    int  cameraType = data.getIntExtra("type",0);
                    MediaJsonBean medioInfo = new Gson().fromJson(video, MediaJsonBean.class);
                    mWebView.loadUrl("javascript:showZp('" + medioInfo.getFileName() + "','" + medioInfo.getLocalUrl() + "','" + medioInfo.getUrl() + "','" + cameraType + "','" + medioInfo.getImgPath() + "','" + fileName + "','" + String.valueOf(size) + "')");
                }
                needRefresh = false;
                break;
            // 1012 is also the handler's upload-failure message code. As a request code it only
            // shows the failure toast.
            case 1012:
                ToastUtil.showToast(this, R.string.chat_send_upload_file_fail);
                break;
            // Answers the chooser from the app's own file selector. Null data, an empty path, or a
            // path that is not an existing non-empty file answers null; a real file is wrapped in
            // a Uri from FileUtils.getFileUri.
            case 1191: {
                //文件选择器返回
                if (mUploadMessage == null) {
                    // Returns without answering when no chooser is pending, for example when the
                    // dismiss listener has already cancelled it.
                    return;
                }
                if (data == null) {
                    mUploadMessage.onReceiveValue(null);
                    return;
                }

                String path = data.getStringExtra("path");
                if (IsStringUtil.isEmpty(path)) {
                    showToastMsg(R.string.toast_not_file);
                    mUploadMessage.onReceiveValue(null);
                } else {
                    File file = new File(path);
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        Uri pathUri = FileUtils.getFileUri(ISLandscapeWebviewActivity.this, file);
                        // On API 21 and later the stored callback came from onShowFileChooser and
                        // takes Uri[]. Older versions stored the single-Uri callback from
                        // openFileChooser, so the answer must follow the same version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mUploadMessage.onReceiveValue(new Uri[]{pathUri});
                        } else {
                            mUploadMessage.onReceiveValue(pathUri);
                        }
                    } else {
                        showToastMsg(R.string.toast_not_file);
                        mUploadMessage.onReceiveValue(null);
                        return;
                    }
                }
                mUploadMessage = null;
                break;
            }
            // Camera result that needs file type 1, a path and a picture name. Missing data, a
            // missing file and a non-image file each stop before any upload; only the missing-data
            // and non-image cases show a toast. A valid image is uploaded with type 2, and the
            // handler is passed to the helper for its reports.
            case 1528:
                if (resultCode == RESULT_OK && data != null) {
                    int fileType = data.getIntExtra("file_type", 0);
                    String photoPath1 = data.getStringExtra("file_path");
                    String picName = data.getStringExtra("camera_extra");
                    if (IsStringUtil.isEmpty(photoPath1) || IsStringUtil.isEmpty(picName) || fileType != 1) {
                        showToastMsg(R.string.take_photo_fail);
                        return;
                    }

                    File file = new File(photoPath1);
                    if (!file.exists() || !file.isFile()) { //不存在的文件
                        return;
                    }

                    if (!FileUtils.isBitmapFile(photoPath1)) {//非图片
                        showToastMsg(R.string.toast_image_nonsupport);
                        return;
                    }

                    ArrayList<String> photoList = new ArrayList<>();
                    photoList.add(file.getAbsolutePath());
                    RecordHttpMultipartPostUtil recordHttpMultipartPostUtil = new RecordHttpMultipartPostUtil(ISLandscapeWebviewActivity.this, photoList, ISConstant.HTML5_ISLEARN_PREFIX + getString(R.string.islearn_upload), picName, 2, handler);
                    recordHttpMultipartPostUtil.execute();
                } else {
                    showToastMsg(R.string.take_photo_fail);
                }
                break;
            // file: URIs give their path directly, while other schemes are resolved through
            // MediaUtils.uriToPath. chooseResule then accepts only paths ending in mp4.
            case SELECT_VIDEO://选择视频
                if (resultCode == RESULT_OK) {
                    result = null;
                    if (data != null) {
                        result = data.getData();
                    }
                    if (result == null) {
                        ToastUtil.showToast(this, R.string.no_choose_info);
                    } else {
                        String filePaths = "";
                        if (!IsStringUtil.isEmpty(result.getScheme()) && result.getScheme().contains("file")) {
                            filePaths = result.getPath();
                        } else {
                            filePaths = MediaUtils.uriToPath(this, result, "video");
                        }

                        chooseResule(filePaths, "video");
                    }
                }
                needRefresh = false;
                break;
            // The path comes from the selector's path extra. An empty path shows a toast and
            // answers the chooser callback with null.
            case SELECT_AUDIO://选择音频
                if (resultCode == RESULT_OK) {
                    String path1 = data.getStringExtra("path");
                    if (IsStringUtil.isEmpty(path1)) {
                        showToastMsg(R.string.toast_not_file);
                        mUploadMessage.onReceiveValue(null);
                    } else {
                        chooseResule(path1, "audio");
                    }
                }
                needRefresh = false;
                break;
            // Asks the page to run its own refreshPage function instead of reloading the whole web
            // view; the result code is ignored.
            case 49587:
                //web页面刷新
                mWebView.loadUrl("javascript:refreshPage()");
                break;
            // Routes a pay result by payfor. VIP closes the activity, SHOPPING and STUDY call page
            // functions without reloading, and any other value shows a success toast and then
            // loads the callback URL with fresh headers or marks the page for reload. A result
            // other than OK does nothing.
            case 58285:
                if (resultCode == RESULT_OK) {
                    String payFor = data.getStringExtra("payfor");
                    switch (payFor) {
                        case "VIP":
                            finish();
                            break;
                        case "SHOPPING":
                            needRefresh = false;
                            mWebView.loadUrl("javascript:;paySuccess()");
                            break;
                        case "STUDY":
                            needRefresh = false;
                            // productUUid from the pay screen goes to returnShow, the same page
                            // function that the subscription follow-up in doActionAfterPay calls.
                            mWebView.loadUrl("javascript:;returnShow('" + data.getStringExtra("productUUid") + "')");
                            break;
                        default:
                            showToastMsg(R.string.toast_yes_pay);
                            String callbackUrl = data.getStringExtra("callbackurl");
                            if (!IsStringUtil.isEmpty(callbackUrl)) {
                                setHeadData();
                                mWebView.loadUrl(WebUrlParamUtil.generateUrlWithUrl(this, callbackUrl), webViewHead);
                                needRefresh = false;
                            } else {
                                needRefresh = true;
                            }
                            break;
                    }
                }
                break;
            // Result that carries a Uri. A file Uri is rotated straight from its path, and any
            // other Uri is first turned into a path; the Uri of the rotated file answers the
            // chooser. A non-OK result or a missing Uri answers null and clears the callback.
            case TAKE_PICTURE:
            case 5633: {
                if (this.mUploadMessage == null) {
                    return;
                }
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                } else {
                    result = null;
                }

                if (result == null) {
                    showToastMsg(R.string.toast_not_neicun);
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                    return;
                }

                Uri imageUri;
                if ("file".equals(result.getScheme())) {
                    File rotateFile = CompressImageUtil.rotateImage(result.getPath());
                    imageUri = FileUtils.getFileUri(ISLandscapeWebviewActivity.this, rotateFile);
                } else {
                    String photoPath = CompressImageUtil.changeUriToPath(ISLandscapeWebviewActivity.this, result);
                    File rotateFile = CompressImageUtil.rotateImage(photoPath);
                    imageUri = FileUtils.getFileUri(ISLandscapeWebviewActivity.this, rotateFile);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUploadMessage.onReceiveValue(new Uri[]{imageUri});
                } else {
                    mUploadMessage.onReceiveValue(imageUri);
                }

                mUploadMessage = null;
                break;
            }
            // The camera wrote to localTempImgDir plus localTempImgFileName, as set up in photo().
            // The file is announced to the media scanner, rotated and compressed into the same
            // folder, and the chooser is answered later in onSuccess or onError. The file name is
            // fixed when the activity is created, so every capture in one instance reuses it.
            case PHOTO:
                if (mUploadMessage == null) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    String photoPath = localTempImgDir + localTempImgFileName;
                    File file = new File(photoPath);
                    new MediaScanUtil(this, file);//update album
                    File rotateFile = CompressImageUtil.rotateImage(photoPath);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(rotateFile.getAbsolutePath());
                    CompressImageUtil.compressImageFile(this, list, localTempImgDir, new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            Uri imageUri = FileUtils.getFileUri(ISLandscapeWebviewActivity.this, file);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mUploadMessage.onReceiveValue(new Uri[]{imageUri});
                            } else {
                                mUploadMessage.onReceiveValue(imageUri);
                            }
                            mUploadMessage = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    });
                } else {
                    ToastUtil.showToast(this, R.string.take_photo_again);
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Landscape adds the fullscreen and no-limits layout flags, and portrait removes both. This
     * runs only if the activity handles orientation changes itself; otherwise the activity is
     * recreated and onCreate sets fullscreen again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //检测屏幕的方向：纵向或横向
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //设定全屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //取消全屏设置
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    //选择资源结果处理
    private void chooseResule(String filePaths, String name) {

        int cameraType;
        if (name.contains("audio")) {
            cameraType = 1;
        } else if (name.contains("video")) {
            cameraType = 0;
        } else {
            cameraType = -1;
        }

        if (!IsStringUtil.isEmpty(filePaths)) {
            // The extension check is case-sensitive and uses the text after the last dot. For
            // example, clip.v1.mp4 gives mp4 and passes as video, while song.MP3 fails as audio
            // and shows a toast. A type of -1 never passes.
            String[] fileType = filePaths.split("\\.");

            if ((cameraType == 1 && "mp3".equals(fileType[fileType.length - 1])) || (cameraType == 0 && "mp4".equals(fileType[fileType.length - 1]))) {
                File file = new File(filePaths);
                if (!file.exists() || !file.isFile() || file.length() <= 0) { //不存在的文件
                    showToastMsg(R.string.toast_not_file);
                    return;
                }

                Message message = new Message();
                message.what = 666;
                message.obj = file;
                message.arg1 = cameraType;
                handler.sendMessage(message);

            } else {
                ToastUtil.showToast(this, R.string.only_mp3_nad_mp4);
            }

        }
    }

    /**
     * Paths for camera captures: a folder under the app's user save directory and a file name
     * taken from the creation time in milliseconds. A thumbnail name is derived from that file
     * name.
     */
    private String localTempImgDir = ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/image/";
    private String localTempImgFileName = System.currentTimeMillis() + ".jpg";
    private String localThumbnailFileName = "temp_" + localTempImgFileName;
    /**
     * Request codes for the system camera and for a picker. onActivityResult handles TAKE_PICTURE
     * in the same branch as code 5633.
     */
    private static final int PHOTO = 1;//拍照
    private static final int TAKE_PICTURE = 2;//本地选择
    /**
     * Message hub: 666 starts the upload of a chosen media file, 1011 and 1012 are the upload
     * success and failure cases, and 1001 carries the pay map from Receiver. It is created without
     * a Looper argument, so it binds to the thread that builds the activity, the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 666: {//上传选择的音视频
                    File file = (File) msg.obj;
                    int cameraType = msg.arg1;
                    // Checks the file again when the message is handled; a file removed after
                    // posting is skipped without a toast.
                    if (file != null && file.exists() && file.isFile()) {
                        List<String> list = new ArrayList<String>();
                        list.add(file.getAbsolutePath());
                        RecordHttpMultipartPostUtil recordHttpMultipartPostUtil;// 文件上传线程
                        // A non-empty IS_TINKE_CALLBACK replaces the default upload endpoint. Both
                        // choices use ISLEARN_UUID and pass this handler to the upload helper.
                        if (ISConstant.IS_TINKE_CALLBACK != null && !ISConstant.IS_TINKE_CALLBACK.equals("")) {
                            recordHttpMultipartPostUtil = new RecordHttpMultipartPostUtil(ISLandscapeWebviewActivity.this, list, ISConstant.IS_TINKE_CALLBACK, ISConstant.ISLEARN_UUID, cameraType, handler);
                        } else {
                            recordHttpMultipartPostUtil = new RecordHttpMultipartPostUtil(ISLandscapeWebviewActivity.this, list, ISConstant.HTML5_ISLEARN_PREFIX + getString(R.string.islearn_upload), ISConstant.ISLEARN_UUID, cameraType, handler);
                        }
                        recordHttpMultipartPostUtil.execute();
                    }
                    break;
                }
                // Same positional list as the recording results, except index 2 is the local path.
                // arg1 carries the media type, and only video (0) passes a thumbnail path to
                // showZp.
                case 1011: {//资源上传成功
                    ArrayList<Serializable> result = (ArrayList<Serializable>) msg.obj;
                    String info = (String) result.get(0);
                    long size = (Long) result.get(1);
                    String localUrl = (String) result.get(2);
                    MediaJsonBean bean = new Gson().fromJson(info, MediaJsonBean.class);

                    String cameraType = String.valueOf(msg.arg1);
                    if ("0".equals(cameraType)) {//视频
                        mWebView.loadUrl("javascript:showZp('" + bean.getFileName() + "','" + bean.getLocalUrl() + "','" + bean.getUrl() + "','" + cameraType + "','" + bean.getImgPath() + "','" + localUrl + "','" + String.valueOf(size) + "')");
                    } else {
                        mWebView.loadUrl("javascript:showZp('" + bean.getFileName() + "','" + bean.getLocalUrl() + "','" + bean.getUrl() + "','" + cameraType + "','" + "" + "','" + localUrl + "','" + String.valueOf(size) + "')");
                    }
                    break;
                }
                case 1012://资源上传失败
                    ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.upload_failed);
                    break;

                // The trade number is parsed from the result JSON and, when found, overwrites
                // tradeno in the map; on a parse failure the value from the broadcast stays. Only
                // status 9000 leads to doActionAfterPay.
                case 1001: {//支付结果
                    Map<String, String> payMap = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(payMap);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String tradeNo;
                    //获取阿里流水号
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo);
                        JSONObject payresp = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                        tradeNo = payresp.getString("trade_no");
                        payMap.put("tradeno", tradeNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知
                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.toast_yes_pay);
                        ISLandscapeWebviewActivity.this.doActionAfterPay(payMap);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知
                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.toast_zhifu_yes);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知
                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.pay_cancel);
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        // 网络连接出错
                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.network_error);
                    } else {
                        // 其他结果码均表示支付失败
                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.toast_zhifu_not);
                    }
                    break;
                }
            }

            super.handleMessage(msg);
        }
    };

    //调用照相机返回图片文件
    public void photo() {

        // Launches the system camera to write into the temp file and reports back under PHOTO.
        // External storage must be mounted, and the folder is created if needed. The output Uri is
        // passed in EXTRA_OUTPUT, so the PHOTO branch reads the file by its known path rather than
        // from the returned intent.
        String state = Environment.getExternalStorageState();
        //如果状态不是mounted，无法读写
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(this, R.string.toast_not_neicun);
            return;
        }
        try {
            File dir = new File(localTempImgDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = localTempImgFileName;

            // 系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, new File(dir, fileName)));
            intent.putExtra("orientation", 0);
            intent.putExtra("android.intent.extra.videoQuality", 1);

            if (AppInfoUtil.isIntentAvaileble(this, intent)) {
                startActivityForResult(intent, PHOTO);
            } else {
                ToastUtil.showToast(this, R.string.alert_no_intent_target);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.toast_not_mulv);
        }
    }

    //判断手机号格式
    private boolean isPhoneNumber(String number) {
        String regex = "^[1]([3-8][0-9])[0-9]{8}$";
        return Pattern.compile(regex).matcher(number).find();
    }

    //保存缩略图
    private String writeFile(Intent data) {

        //获取文件目录
        File dir = new File(localTempImgDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //得到图片的路径
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        File file = new File(dir, localThumbnailFileName);
        if (file.exists()) {
            file.delete();
        }

        //打开文件输出流将图片写入文件
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            //将bitmap压缩后写入输出流(参数依次为图片格式、图片质量和输出流)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Back walks the web history while there is any. On the first page the key falls through to
     * the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //KeyEvent.KEYCODE_BACK回退
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                webviewback();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //付款成功的后续操作
    private void doActionAfterPay(Map<String, String> payMap) {

        // Reports a successful payment according to payFrom. pay_from_jifen posts the product,
        // user, pay type, address and trade number and then calls paySuccess. pay_from_is_learn
        // posts the product id, user, price, trade number and pay type and then calls returnShow.
        // Any other value does nothing.
        switch (payMap.get("payFrom")) {
            case "pay_from_jifen":
                // 积分商城
                String url = ISConstant.HTML5_ISSHOP_PREFIX + getString(R.string.method_jifen_online);
                Map<String, Object> mapOnline = new HashMap<>();
                mapOnline.put("uid", payMap.get("payuserid"));
                mapOnline.put("product_id", payMap.get("payid"));
                mapOnline.put("payType", payMap.get("paytype"));
                mapOnline.put("ua_id", payMap.get("addressId"));
                mapOnline.put("order_payNum", payMap.get("tradeno"));

                ISHttpUtils.post(url, null, mapOnline, new CommonHttpCallback<String>() {

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onFail(String errMsg, String msg) {
                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.isshop_toast_pay_fail);
                    }

                    @Override
                    public void onFail(int msgId, String msg) {
                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.isshop_toast_pay_fail);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String onlineResult) {
                        try {
                            JSONObject jsonObject = new JSONObject(onlineResult);
                            // A false flag leaves the page unchanged and shows no toast.
                            if (jsonObject.getBoolean("flag")) {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.isshop_toast_pay_success);
                                mWebView.loadUrl("javascript:;paySuccess()");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                        }
                    }

                    @Override
                    public void onProgress(double progress) {

                    }
                });
                break;
            case "pay_from_is_learn":
                // 关注
                final String payid = payMap.get("payid");
                String urlAttention = ISConstant.HTML5_ISLEARN_PREFIX + getString(R.string.islearn_zhifupay);

                Map<String, Object> mapAttention = new HashMap<>();
                mapAttention.put("la_uuid", payid);
                mapAttention.put("u_uuid", payMap.get("payuserid"));
                mapAttention.put("lo_price", payMap.get("price"));
                mapAttention.put("lo_num", payMap.get("tradeno"));
                mapAttention.put("lo_type", payMap.get("paytype"));

                ISHttpUtils.post(urlAttention, null, mapAttention, new CommonHttpCallback<String>() {
                            @Override
                            public void onSuccess(String attentionResult) {
                                try {
                                    JSONObject jsonObject = new JSONObject(attentionResult);
                                    if (jsonObject.getBoolean("flag")) {
                                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.islearn_toast_subscribe_success);
                                        mWebView.loadUrl("javascript:;returnShow('" + payid + "')");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                                }
                            }

                            @Override
                            public void onFail(String arg0, String arg1) {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                            }

                            @Override
                            public void onFail(int msgId, String msg) {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                            }

                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onProgress(double progress) {

                            }
                        });
                break;
        }
    }

    /**
     * 供H5页面调用的JS接口
     */
    private class WebAppInterface extends WebviewInterfaceUtil {

        WebAppInterface(Activity mContext, ISWebView webView) {
            super(mContext, webView, 0);
        }

        /**
         * Bridge methods run on a WebView background thread, not the UI thread. This one clears
         * needRefresh before handing off, so the onResume after the image viewer does not reload
         * the page.
         */
        @JavascriptInterface
        @Override
        public void showBigImage(String uris) {
            needRefresh = false;
            super.showBigImage(uris);
        }

        /**
         * Sets needFinish before handing off, so the next onResume closes this activity when the
         * user comes back from the browser.
         */
        @JavascriptInterface
        @Override
        public void openBrowser(String url) {
            needFinish = true;
            super.openBrowser(url);
        }

        /**
         * Shows the fixed not_dutyTeacher text in a dialog that closes only through confirm, and
         * confirming also finishes the activity.
         */
        @JavascriptInterface
        public void showAlert(String msg) {
            final ISAlertDialog alertDialog = new ISAlertDialog(ISLandscapeWebviewActivity.this, R.style.ISDialogTheme);
            alertDialog.setMessage(ISLandscapeWebviewActivity.this.getString(R.string.not_dutyTeacher));
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.confirm, (dialog, v) -> {
                dialog.dismiss();
                ISLandscapeWebviewActivity.this.finish();
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

    }

    private String edit_url;
    /**
     * True once a menu button has taken over the upload. While it is true, the dismiss listener
     * leaves mUploadMessage for that button's flow to answer.
     */
    private boolean isPhotoPopuShow;
    /**
     * The chooser menu currently shown. It is rebuilt for each chooser request and dismissed by
     * every button.
     */
    private PopupPhotoUtil menuWindow;

    private PopupWindow popupWindow;

    private String[][] optBtnArray;
    private SimpleAdapter adapter;
    private ArrayList<Map<String, Object>> oList;
    private String[] strList;

    //文件选择回调
    private ValueCallback mUploadMessage;

    /**
     * 弹出菜单列表点击事件
     */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String addUrl = WebUrlParamUtil.generateUrlWithViewname(ISLandscapeWebviewActivity.this, schoolIP, "add.view") + intentParam;
            String shareUrl = WebUrlParamUtil.generateUrlWithViewname(ISLandscapeWebviewActivity.this, schoolIP, "add.view") + intentParam + "&rfgroup=share";
            selectedType = position;
            if (selectedType == 0 && "rayfile.view".equals(intentViewname)) {
                mWebView.loadUrl("javascript:;window.location.replace('" + addUrl + "');");
            } else if (selectedType == 0 && "rayfiles.view".equals(intentViewname)) {
                mWebView.loadUrl("javascript:;window.location.replace('" + shareUrl + "');");
            } else if ("news.view".equals(intentViewname)) {
                if (selectedType == 0) {
                    mWebView.loadUrl("javascript:;window.location.replace('" + webviewUrl + "');");
                } else {
                    String newsUrl = webviewUrl + (selectedType - 1);
                    mWebView.loadUrl("javascript:;window.location.replace('" + newsUrl + "');");
                }
            } else if ("address.view".equals(intentViewname)) {
                if (getString(R.string.chat_title_phone_contact).equals(strList[position])) {
                    selectedType = 0;
                } else {
                    selectedType = position + 1;
                }
                String optParam = position < optBtnArray.length ? optBtnArray[position][1] : "";
                String addressUrl = webviewUrl + selectedType + optParam;
                mWebView.loadUrl("javascript:;window.location.replace('" + addressUrl + "');");
            } else if (!intentViewname.contains("dkkq.view") && !intentViewname.contains("dkkqNew.view")) {
                String typeUrl = webviewUrl + selectedType;
                mWebView.loadUrl("javascript:;window.location.replace('" + typeUrl + "');");
            } else {
                showSendInfoAlert(selectedType);
            }
            param_bl = true;
            popupWindow.dismiss();
        }
    };

    /**
     * menu dismiss listener事件
     */
    private PopupWindow.OnDismissListener photoPopuDismissListener = new PopupWindow.OnDismissListener() {
        // Cancels the pending chooser with null when the menu closes without a button taking over,
        // such as the cancel button or a tap outside. Clearing the field afterwards makes later
        // results return early.
        @Override
        public void onDismiss() {
            if (mUploadMessage != null && !isPhotoPopuShow) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    };

    /**
     * Each upload button sets isPhotoPopuShow before dismissing the menu. Dismissing runs
     * photoPopuDismissListener, and the flag tells it to keep the callback for the button's own
     * flow.
     */
    private View.OnClickListener itemsOnClicks = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    isPhotoPopuShow = true;
                    menuWindow.dismiss();

                    // 检查相机和读写权限
                    if (ContextCompat.checkSelfPermission(ISLandscapeWebviewActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(ISLandscapeWebviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // When the current URL contains uploadhomework.view, the in-app camera
                        // screen opens; any other page uses the system camera through photo().
                        if (nowURL != null && nowURL.contains("uploadhomework.view")) {
                            AllCameraActivity.startActivity(ISLandscapeWebviewActivity.this);
                        } else {
                            photo();
                        }
                    } else {//没有权限
                        PermissionDialog.showPermissionDialog(ISLandscapeWebviewActivity.this, getString(R.string.permission_no_camera_take_photo), new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View v) {
                                dialog.dismiss();
                                // 申请存储和相机权限
                                AndPermission.with(ISLandscapeWebviewActivity.this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).onGranted(permissions -> {
                                    if (nowURL != null && nowURL.contains("uploadhomework.view")) {
                                        AllCameraActivity.startActivity(ISLandscapeWebviewActivity.this);
                                    } else {
                                        photo();
                                    }
                                }).onDenied(permissions -> {
                                    if (AndPermission.hasAlwaysDeniedPermission(ISLandscapeWebviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
                                        final SettingService settingService = AndPermission.permissionSetting(ISLandscapeWebviewActivity.this);
                                        ISAlertDialog dialog1 = new ISAlertDialog(ISLandscapeWebviewActivity.this, R.style.ISDialogTheme);
                                        dialog1.setTitle(R.string.toast_tishi);
                                        dialog1.setMessage(getString(R.string.permission_no_camera_take_photo));
                                        dialog1.setCancelable(false);
                                        dialog1.setPositiveButton(R.string.confirm, (dialog12, v1) -> {
                                            dialog12.dismiss();
                                            settingService.execute();
                                        });
                                        dialog1.setNegativeButton(R.string.cancel, (dialog13, v12) -> {
                                            dialog13.dismiss();
                                            settingService.cancel();
                                        });
                                        dialog1.show();
                                    } else {
                                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.permission_no_camera_take_photo);
                                    }
                                    mUploadMessage.onReceiveValue(null);
                                    mUploadMessage = null;
                                }).start();
                            }
                        }, new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View v) {
                                // Cancelling the explanation dialog also answers the chooser with
                                // null, because the menu was dismissed with the flag set and will
                                // not do it.
                                mUploadMessage.onReceiveValue(null);
                                mUploadMessage = null;
                            }
                        });
                    }

                    break;
                case R.id.btn_cancel:
                    isPhotoPopuShow = false;
                    menuWindow.dismiss();
                    break;
                case R.id.btn_pick_file:
                    isPhotoPopuShow = true;
                    menuWindow.dismiss();

                    // Implicit intent limited to this app's package by setPackage and carrying the
                    // accent color. Its result returns under request code 1191.
                    Intent intent = new Intent();
                    intent.setAction("com.obvalia.fileSelector");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setPackage(getPackageName());
                    intent.putExtra("colorAccent",UIUtils.getColor(ISLandscapeWebviewActivity.this,R.color.zhuangtailan));

                    if (AppInfoUtil.isIntentAvaileble(ISLandscapeWebviewActivity.this, intent)) {
                        startActivityForResult(intent, 1191);
                    } else {
                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.alert_no_intent_target);
                    }
                    break;
                case R.id.btn_pick_photo_more:
                    isPhotoPopuShow = true;
                    menuWindow.dismiss();
                    // At most 9 images, with video off. On API 21 and later each non-image is
                    // skipped with a toast and the rest are rotated and sent as an array, which is
                    // empty if none qualify. Older versions use only the first item.
                    int maxSelectNum = 9;

                    FunctionConfig functionConfig = new FunctionConfig.Builder()
                            .setMutiSelectMaxSize(maxSelectNum)
                            .setEnableVideo(false)
                            .build();

                    FileSelect.openGalleryMuti(2, functionConfig, new FileSelect.OnHanlderResultCallback() {
                        @Override
                        public void onHanlderSuccess(int reqeustCode, ArrayList<PhotoInfo> resultList) {
                            if (mUploadMessage == null) {
                                return;
                            }
                            if (resultList == null || resultList.size() == 0) {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.choose_photo_again);
                                mUploadMessage.onReceiveValue(null);
                                return;
                            }

                            List<Uri> uriList = new ArrayList<>();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                for (PhotoInfo photoInfo : resultList) {
                                    String path = photoInfo.getPhotoPath();
                                    if (!FileUtils.isBitmapFile(path)) {
                                        ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.nonsupport_photo_format);
                                        continue;
                                    }
                                    File file = CompressImageUtil.rotateImage(path);
                                    Uri uri = FileUtils.getFileUri(ISLandscapeWebviewActivity.this, file);
                                    uriList.add(uri);
                                }
                            } else {
                                PhotoInfo photoInfo = resultList.get(0);
                                File file = CompressImageUtil.rotateImage(photoInfo.getPhotoPath());
                                Uri uri = FileUtils.getFileUri(ISLandscapeWebviewActivity.this, file);
                                uriList.add(uri);
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Uri[] uris = uriList.toArray(new Uri[uriList.size()]);
                                mUploadMessage.onReceiveValue(uris);
                            } else {
                                mUploadMessage.onReceiveValue(uriList.get(0));
                            }
                            mUploadMessage = null;

                        }

                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg) {
                            Log.e("ChooseImg", "error:" + errorMsg);
                            if (mUploadMessage == null) {
                                return;
                            }
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    });
                    break;
                case R.id.btn_pick_photo:
                    isPhotoPopuShow = true;
                    menuWindow.dismiss();
                    FunctionConfig typeConfig = new FunctionConfig.Builder()
                            .setEnableVideo(false)
                            .build();

                    // Single image: a non-image shows a toast and answers null, and an image is
                    // rotated and answered as a one-element array or a bare Uri depending on the
                    // API level.
                    FileSelect.openGallerySingle(2, typeConfig, new FileSelect.OnHanlderResultCallback() {
                        @Override
                        public void onHanlderSuccess(int reqeustCode, ArrayList<PhotoInfo> resultList) {
                            if (mUploadMessage == null) {
                                return;
                            }
                            if (resultList == null || resultList.size() == 0) {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.choose_photo_again);
                                mUploadMessage.onReceiveValue(null);
                                return;
                            }

                            PhotoInfo photoInfo = resultList.get(0);
                            String photoPath = photoInfo.getPhotoPath();
                            if (!FileUtils.isBitmapFile(photoPath)) {
                                ToastUtil.showToast(ISLandscapeWebviewActivity.this, R.string.nonsupport_photo_format);
                                mUploadMessage.onReceiveValue(null);
                                return;
                            }

                            File file = CompressImageUtil.rotateImage(photoPath);
                            Uri uri = FileUtils.getFileUri(ISLandscapeWebviewActivity.this, file);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mUploadMessage.onReceiveValue(new Uri[]{uri});
                            } else {
                                mUploadMessage.onReceiveValue(uri);
                            }
                            mUploadMessage = null;
                        }

                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg) {
                            Log.e("ChooseImg", "error:" + errorMsg);
                            if (mUploadMessage == null) {
                                return;
                            }
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    });
                    break;
                // Reloads the launch URL with edit=yes appended and fresh headers. This replaces
                // whatever page is currently shown.
                case R.id.editBtn:
                    edit_url = webviewUrl + "&edit=yes";
                    setHeadData();
                    mWebView.loadUrl(edit_url, webViewHead);
                    param_bl = true;
                    break;
                case R.id.deleteBtn:
                    // Asks the page to run its showDel function.
                    mWebView.loadUrl("javascript:showDel()");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds, without starting, an intent for a full URL target. Null url and param become empty
     * strings, and a param without a leading & gets one so it can be appended straight to the
     * generated URL: id=5 becomes &id=5, and &id=5 is kept. NEW_TASK is added when the context is
     * not an Activity, since starting from such a context requires it.
     */
    public static Intent getIntentWithUrl(Context loginBetweenActivity, String url, String param) {
        Intent intent = new Intent(loginBetweenActivity, ISLandscapeWebviewActivity.class);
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
        if (!(loginBetweenActivity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Request code used by both for-result launchers; the caller's onActivityResult receives it.
     */
    private static final int REQUEST_GET_RESULT = 35624;

    /**
     * Fragment variant of the URL launcher. The result returns to the fragment under
     * REQUEST_GET_RESULT, and the extra rules are the same as in getIntentWithUrl.
     */
    public static void startActivityForResultWithUrl(Fragment fragment, String url, String param) {
        Intent intent = new Intent(fragment.getContext(), ISLandscapeWebviewActivity.class);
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
        fragment.startActivityForResult(intent, REQUEST_GET_RESULT);
    }

    public static void startActivityForResultWithUrl(Activity activity, String url, String param) {
        Intent intent = new Intent(activity, ISLandscapeWebviewActivity.class);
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
        activity.startActivityForResult(intent, REQUEST_GET_RESULT);
    }

    /**
     * Starts the activity directly with the same extra rules. No FLAG_ACTIVITY_NEW_TASK is added,
     * so it expects a context that can start an activity without that flag.
     */
    public static void startActivityWithUrl(Context loginBetweenActivity, String url, String param) {
        Intent intent = new Intent(loginBetweenActivity, ISLandscapeWebviewActivity.class);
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
        loginBetweenActivity.startActivity(intent);
    }

    public static void startActivityWithUrl(Context loginBetweenActivity, String url, String param, boolean type) {
        Intent intent = new Intent(loginBetweenActivity, ISLandscapeWebviewActivity.class);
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
        loginBetweenActivity.startActivity(intent);
    }

    /**
     * Launches with a partial URL, which initData prefers over a view name but not over a full
     * URL. initViews joins it to the school address.
     */
    public static void startActvityWithParurl(Context loginBetweenActivity, String parurl, String param) {
        Intent intent = new Intent(loginBetweenActivity, ISLandscapeWebviewActivity.class);
        if (parurl != null) {
            intent.putExtra(INTENT_KEY_PARTURL, parurl);
        } else {
            intent.putExtra(INTENT_KEY_PARTURL, "");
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
        loginBetweenActivity.startActivity(intent);
    }

    /**
     * Builds a view-name intent. With no url or parturl extra, skipType becomes the view-name
     * path, and the name may be remapped by user type before the URL is generated. No NEW_TASK
     * flag is added here.
     */
    public static Intent getIntentWithViewName(Context loginBetweenActivity, String viewname, String param) {
        Intent intent = new Intent(loginBetweenActivity, ISLandscapeWebviewActivity.class);
        if (viewname != null) {
            intent.putExtra(INTENT_KEY_VIEWNAME, viewname);
        } else {
            intent.putExtra(INTENT_KEY_VIEWNAME, "");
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
        return intent;
    }


    /**
     * Starts the view-name target directly, using the same extra rules as getIntentWithViewName.
     */
    public static void startActvityWithViewName(Context loginBetweenActivity, String viewname, String param) {
        Intent intent = new Intent(loginBetweenActivity, ISLandscapeWebviewActivity.class);
        if (viewname != null) {
            intent.putExtra(INTENT_KEY_VIEWNAME, viewname);
        } else {
            intent.putExtra(INTENT_KEY_VIEWNAME, "");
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
        loginBetweenActivity.startActivity(intent);
    }

    /**
     * Posts the user, school, device serial and version to the check endpoint and reacts to the
     * returned flag. Flags 1 and 3 show a confirm or cancel dialog: confirm opens
     * showSendInfoAlert with type 2 for flag 1 and type 0 for flag 3, and cancel closes the
     * activity only for flag 1.
     */
    private void checkPhoneId() {
        String url = schoolIP + getString(R.string.myis_kaoqin_check_phone_id);

        Map<String, Object> params = new HashMap<>();
        params.put("userid", userID);
        params.put("sl_id", schoolID);
        params.put("mac", PhoneInfoUtil.getPhoneSerialNo(ISLandscapeWebviewActivity.this));
        params.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);

        ISHttpUtils.post(url, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String result) {

                Gson gson = new Gson();
                UpdatePhoneIdJsonBean bean = gson.fromJson(result, UpdatePhoneIdJsonBean.class);
                // Reading the nested check: flag 2 shows an information dialog, and any flag other
                // than 1, 2 or 3, such as 0, shows nothing and leaves the page as loaded.
                if (1 != bean.getFlag() && 3 != bean.getFlag()) {
                    if (2 == bean.getFlag()) {
                        ISAlertDialog alertDialog = new ISAlertDialog(ISLandscapeWebviewActivity.this, R.style.ISDialogTheme);
                        alertDialog.setTitle(R.string.alert);
                        alertDialog.setMessage(bean.getMsg());
                        alertDialog.setPositiveButton(R.string.confirm, (dialog, v) -> dialog.dismiss());
                        alertDialog.setCancelable(false);
                        alertDialog.setCloseViewVisible(false);
                        alertDialog.show();
                    }
                } else {
                    ISAlertDialog alertDialog = new ISAlertDialog(ISLandscapeWebviewActivity.this, R.style.ISDialogTheme);
                    alertDialog.setTitle(R.string.alert);
                    alertDialog.setMessage(bean.getMsg());
                    alertDialog.setPositiveButton(R.string.confirm, (dialog, v) -> {
                        dialog.dismiss();

                        if (1 == bean.getFlag()) {
                            showSendInfoAlert(2);
                        } else if (3 == bean.getFlag()) {
                            showSendInfoAlert(0);
                        }
                    });
                    alertDialog.setNegativeButton(R.string.cancel, (dialog, v) -> {
                        dialog.dismiss();
                        if (1 == bean.getFlag()) {
                            finish();
                        }
                    });
                    // Both dialogs are non-cancelable with the close view hidden, so only their
                    // buttons can close them.
                    alertDialog.setCancelable(false);
                    alertDialog.setCloseViewVisible(false);
                    alertDialog.show();
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(String errMsg, String msg) {
                ToastUtil.showToast(ISLandscapeWebviewActivity.this, errMsg);
            }

            @Override
            public void onFail(int msgId, String msg) {
                ToastUtil.showToast(ISLandscapeWebviewActivity.this, msgId);
            }

        });
    }

}
