/*
 * Hosts a school web page in a custom WebView and connects it to native features: photo, file,
 * audio and video pickers, camera capture, runtime permissions, phone calls, external payment apps
 * and device registration for attendance. A full URL, a partial URL or a view name arrives from
 * launch extras, a deep-link URI or saved state; initData picks one in that order of priority, and
 * initViews or onNewIntent turns it into webviewUrl, loaded with headers freshly built by
 * setHeadData. The page drives the native title bar and option menu through the "isphone"
 * JavaScript interface and URL flags such as navi, optbtn, editbtn and refresh. File choosers park
 * the page's callback in mUploadMessage until a picker or result branch resolves and clears it.
 * Activity results, a payment broadcast and upload messages end in onActivityResult or the
 * main-thread handler, which report back to the page by loading javascript: URLs.
 */
package com.example.is.activities.myis;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.login.TacticsAgreeActvity;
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
import com.example.is.utils.tool.OpenAppUtil;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.tool.WebviewInterfaceUtil;
import com.example.is.utils.ui.AndroidBug5497Workaround;
import com.example.is.utils.ui.ISWebView;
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
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.OnCompressListener;

/**
 * Full-screen web container activity; the static start and getIntent helpers at the end are the
 * supported ways to launch it, since they fill the extras that initData and onNewIntent read.
 */
public class ISFirstWebviewActivity extends BaseActivitySimple {
    //intent参数键
    private static final String INTENT_KEY_ORIENTATION = "orientation";
    /**
     * These keys name the same values in launch extras, deep-link query parameters and the
     * saved-instance bundle, so one key serves all three sources and onSaveInstanceState can
     * round-trip what initData reads.
     */
    private static final String INTENT_KEY_VIEWNAME = "viewname";
    private static final String INTENT_KEY_PARAM = "param";
    private static final String INTENT_KEY_URL = "url";
    private static final String INTENT_KEY_PARTURL = "parturl";
    private static final String INTENT_KEY_SHOWBTN = "showBtn";

    /**
     * Chosen by priority in initData and onNewIntent: a non-empty url wins, then a non-empty
     * parturl, and only when both are empty is the view name used to build the page address.
     */
    private int skipType;// 1为由url跳转，2为由viewname跳转，3为由parturl跳转。
    private final int INTENT_SKIP_BY_URL = 1, INTENT_SKIP_BY_VIEWNAME = 2, INTENT_SKIP_BY_PARTURL = 3;

    /**
     * Request codes for picked media; their results are routed through chooseResule, which checks
     * the file extension before uploading.
     */
    public static final int SELECT_VIDEO = 6789, SELECT_AUDIO = 7890;
    /**
     * Request code used by photo() when the system camera writes to the fixed temp file;
     * onActivityResult reads that file rather than the returned intent.
     */
    private static final int PHOTO = 1;
    private static final int TAKE_PICTURE = 2;
    /**
     * Result code that only clears needRefresh, so returning from such a child activity does not
     * reload the page in onResume.
     */
    private static final int NO_REFRESH = 100;

    /**
     * Headers sent with every loadUrl that carries a token; setHeadData clears and refills it each
     * time, so the timestamp and token always match the current load.
     */
    public Map<String, String> webViewHead = new HashMap<>();

    /**
     * Static, so it is shared by every instance of this activity; it holds the last URL seen by
     * shouldOverrideUrlLoading or onPageStarted and decides in openCameraClick which camera screen
     * opens.
     */
    private static String nowURL;

    // UI控件
    private PopupPhotoUtil menuWindow;
    /**
     * Set before a picker dismisses the photo popup, so photoPopuDismissListener can tell a real
     * choice from the user closing the popup; only in the latter case is the pending upload
     * callback answered with null.
     */
    private boolean isPhotoPopShow;

    private TextView titleView;
    private ImageButton backBtn, optBtn, editBtn;
    private IconFontTextView titleClose;
    public ISWebView mWebView;
    private PopupWindow popupWindow;
    private WindowManager windowManager;
    /**
     * When true, the next onPageStarted skips Show_hide, so a navigation started by the edit
     * button or a menu item keeps the current button layout; onPageFinished resets it to false.
     */
    private boolean param_bl;
    //由activity开启的url
    private String webviewUrl;
    public static ISFirstWebviewActivity activity;

    /**
     * Menu labels parsed from the page's comma list, taken from the even positions; optBtnArray
     * keeps each label with the value that follows it.
     */
    private String[] strList;
    /**
     * Theme color from the login info; initViews rewrites a "0x" prefix to "#" so Color.parseColor
     * can read it when the popup menu is styled.
     */
    private String navicolor;

    /**
     * Row data for the option popup, rebuilt by initdata on each show; every row has a "strList"
     * label and, for some views, a "drawable" icon id.
     */
    private ArrayList<Map<String, Object>> oList;
    private SimpleAdapter adapter;
    private RelativeLayout layout;
    private View statusBarView;
    private LinearLayout linLayout;
    // 得到intent中的数据
    private String orientation;
    /**
     * All launch strings pass through changeText, so these are never null, only empty; later
     * contains() calls rely on that.
     */
    private String intentViewname;
    private String intentParam;
    private String intentUrl;
    private String intentParturl;

    /**
     * Set by the edit button to webviewUrl plus "&edit=yes"; getOptBtn reloads it while the option
     * button shows the edit drawable.
     */
    private String edit_url;

    private int statusBarHeight;

    public static Bitmap bitmap;

    /**
     * Index of the last tapped popup item; it becomes the trailing type number of menu URLs and,
     * for non-teacher users, picks the teacher exam view in initViews and onNewIntent when it
     * equals 1.
     */
    private int selectedType = 0;

    //接收广播
    Receiver receiver;
    //进度控件
    ProgressBar progressBar;
    //进度
    SlowlyProgressBarUtil slowlyProgressBar;
    //加载loading
    private RelativeLayout autoLoginLayout;
    private ImageView autoLoginImage;
    //底部按钮数组对应ID
    private String[][] optBtnArray;
    /**
     * Icon tables for menu rows; initdata only builds the news.view and classestimate.view menus
     * when the page sends exactly 4 or 3 labels, matching these lengths, while scorequery.view
     * reuses the single icon for every row.
     */
    private final int[] drawable = new int[]{R.drawable.sharefriend, R.drawable.notice_lo, R.drawable.notice, R.drawable.news};
    private final int[] studentvalue = new int[]{R.drawable.sharefriend, R.drawable.sextrement, R.drawable.scriticst};
    private final int[] scorequeryph = new int[]{R.drawable.stustart};
    // 网页中的校园命名参数
    private String schoolID, userID, schoolIP, userType;
    //是否显示底部按钮
    private boolean showBtn;

    /**
     * Request codes for recorded audio and video; their results are turned into a showZp call on
     * the page in onActivityResult.
     */
    public static final int REC_AUDIO = 111;//录音请求码
    public static final int REC_VIDEO = 222;//视频请求码

    //临时图片存放路径
    private final String localTempImgDir = ISConstant.FILE_PATH_SYSTEM_IMAGE;
    /**
     * Computed once when the activity is constructed, so every photo taken within one instance
     * reuses the same file name in localTempImgDir.
     */
    private final String localTempImgFileName = System.currentTimeMillis() + ".jpg";
    private final String localThumbnailFileName = "temp_" + localTempImgFileName;


    /**
     * Toggles on each finished load of the payment check page, so the second such load triggers a
     * step back in history.
     */
    private boolean isloadWXpay = false;//微信支付重新定向操作


    //全屏播放
    private View myView = null;
    /**
     * Callback and view of the page's full-screen video; both are set in onShowCustomView and
     * cleared when the video is hidden, either by the page or by the back button.
     */
    private WebChromeClient.CustomViewCallback myCallBack = null;
    private boolean fullScreenPlayFlag = false;
    /**
     * Read in onResume to reload the page after returning from another screen; pickers, payments
     * and URL flags such as refresh=false turn it off.
     */
    private boolean needRefresh = false;//返回页面时是否刷新
    private boolean needFinish = false;//打开浏览器后finish

    /**
     * Set by onNewIntent after it has already loaded a new URL, so the following onResume skips
     * the finish and reload logic once.
     */
    private boolean isNewIntent;//栈顶复用后的解析

    /**
     * Whether the native title bar is shown; decided from "navi=0" in the launch param and later
     * from navi=0 or navi=1 in each finished URL.
     */
    private boolean isShowTitle = true;

    /**
     * Raw callback because it can hold either a ValueCallback<Uri> from openFileChooser or a
     * ValueCallback<Uri[]> from onShowFileChooser; callers choose a single Uri or a Uri array by
     * SDK level to match.
     */
    private ValueCallback mUploadMessage;

    /**
     * Must run before initData, which already changes the visibility of layout and statusBarView
     * for some view names.
     */
    private void findViews() {
        // 控件初始化
        titleView = (TextView) findViewById(R.id.title);
        backBtn = (ImageButton) findViewById(R.id.titleBack);
        titleClose = (IconFontTextView) findViewById(R.id.titleClose);
        layout = (RelativeLayout) findViewById(R.id.web_title_layout);
        statusBarView = findViewById(R.id.status_bar_view);

        optBtn = (ImageButton) findViewById(R.id.optionBtn);
        editBtn = (ImageButton) findViewById(R.id.editBtn);
        linLayout = (LinearLayout) findViewById(R.id.layouts);
        mWebView = (ISWebView) findViewById(R.id.is_webview);

        //加载
        progressBar = (ProgressBar) findViewById(R.id.pb_progress1);
        // The progress helper is sized to the display width with a 2 pixel bar; it is rebuilt
        // whenever shouldOverrideUrlLoading starts a new navigation.
        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
        autoLoginLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        autoLoginImage = (ImageView) findViewById(R.id.iv_loading);

    }

    /**
     * 数据初始化
     */
    private void initData(Bundle savedInstanceState) {

        // User identity fields come from the application's login info and are used both for URL
        // building and for the token in setHeadData.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        //从application中获得当前用户信息
        LoginResultInfoBean loginBean = ((ISApplication) getApplication()).getLoginInfo();
        userType = loginBean.getUserType();
        navicolor = loginBean.getNavicolor();
        schoolIP = loginBean.getSchoolIp();
        schoolID = loginBean.getSchoolID();
        userID = loginBean.getUserID();

        // Restoring from saved state takes priority over the intent, so a recreated activity
        // reloads the page it last showed instead of re-parsing a deep link.
        if (savedInstanceState != null) {
            showBtn = savedInstanceState.getBoolean(INTENT_KEY_SHOWBTN, true);
            orientation = changeText(savedInstanceState.getString(INTENT_KEY_ORIENTATION));
            intentViewname = changeText(savedInstanceState.getString(INTENT_KEY_VIEWNAME));
            intentParam = changeText(savedInstanceState.getString(INTENT_KEY_PARAM));
            intentUrl = changeText(savedInstanceState.getString(INTENT_KEY_URL));
            intentParturl = changeText(savedInstanceState.getString(INTENT_KEY_PARTURL));

        } else {
            // 获当前的intent
            Intent intent = getIntent();
            if (intent != null) {
                // Deep-link path: values come from the URI's query parameters, and showBtn is not
                // read here, so it keeps its field default of false.
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    Uri uri = intent.getData();
                    orientation = changeText(uri.getQueryParameter(INTENT_KEY_ORIENTATION));
                    intentViewname = changeText(uri.getQueryParameter(INTENT_KEY_VIEWNAME));
                    intentParam = changeText(uri.getQueryParameter(INTENT_KEY_PARAM));
                    intentUrl = changeText(uri.getQueryParameter(INTENT_KEY_URL));
                    intentParturl = changeText(uri.getQueryParameter(INTENT_KEY_PARTURL));
                    // A signed-out user is sent to the agreement and login flow with the target
                    // URL stored in OpenAppUtil, so the page can be opened after login; this
                    // activity finishes itself.
                    if (!loginBean.isLoginFlag()) {
                        //没有登录保存跳转，在登录完成会立即跳转
                        OpenAppUtil.OPEN_APP_LAUNCHER_FLAG = "webview";
                        OpenAppUtil.OPEN_APP_LAUNCHER_PARAM = intentUrl;

                        startActivity(new Intent(this, TacticsAgreeActvity.class));
                        finish();
                        return;
                    }
                    // Deep-link URLs that the check reports as outside the school server close the
                    // activity without loading anything.
                    if (WebUrlParamUtil.isOutsideSchoolServer(this, intentUrl)) {
                        finish();
                        return;
                    }
                } else {
                    // Regular launch: showBtn defaults to true when the extra is absent, unlike
                    // the deep-link path.
                    showBtn = intent.getBooleanExtra(INTENT_KEY_SHOWBTN, true);
                    orientation = changeText(intent.getStringExtra(INTENT_KEY_ORIENTATION));
                    intentViewname = changeText(intent.getStringExtra(INTENT_KEY_VIEWNAME));
                    intentParam = changeText(intent.getStringExtra(INTENT_KEY_PARAM));
                    intentUrl = changeText(intent.getStringExtra(INTENT_KEY_URL));
                    intentParturl = changeText(intent.getStringExtra(INTENT_KEY_PARTURL));
                }
            }
        }

        // Example: url "" with parturl "/a/b" gives INTENT_SKIP_BY_PARTURL; url and parturl both
        // empty fall through to the view name, even when that is empty too.
        if (!IsStringUtil.isEmpty(intentUrl)) {
            skipType = INTENT_SKIP_BY_URL;
        } else if (!IsStringUtil.isEmpty(intentParturl)) {
            skipType = INTENT_SKIP_BY_PARTURL;
        } else {
            skipType = INTENT_SKIP_BY_VIEWNAME;
        }

        // Title bar and refresh choices that depend on the view name are made here, before
        // initViews loads the page.
        if (skipType == INTENT_SKIP_BY_VIEWNAME) {
            //小马学习不执行刷新
            if (intentViewname.contains("islearn.view")) {
                layout.setVisibility(View.GONE);
                statusBarView.setVisibility(View.VISIBLE);
                needRefresh = false;
            }
            // A launch param such as "&navi=0&x=1" hides the native title bar; any param without
            // that text shows it.
            isShowTitle = !intentParam.contains("navi=0");
        }
    }


    /**
     * Builds the page token headers: Gson serializes the school id, user id, the fixed client name
     * and the app version, and the JSON is encrypted with AES using a key derived from the current
     * time. If the token comes back empty or any step throws, the map stays empty and the page
     * loads without these headers.
     */
    private void setHeadData() {
        try {
            // Clearing first means a failed rebuild never resends a stale token or timestamp.
            webViewHead.clear();

            String loginUserID = userID;
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String currentContent = new Gson().toJson(new WebViewTokenJsonBean(schoolID, loginUserID, "isapp", AppInfoUtil.getVersionName(this)));
            // The key is the first 16 characters of the MD5 digest string of a fixed prefix plus
            // the millisecond timestamp, which is the length a 128-bit key takes at one byte per
            // character.
            String key = MDCodingUtil.md5Coding("isphone" + timeStamp).substring(0, 16);
            String token = AESCodingUtils.encryptToAES128(currentContent, key);
            // The timestamp header carries the same string that seeded the key, and the three
            // headers are only added together.
            if (!IsStringUtil.isEmpty(token)) {
                webViewHead.put("isapp-token", token);
                webViewHead.put("isapp-timestamp", timeStamp);
                webViewHead.put("isapp-proversion", "1");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 监听布局变化（键盘显示）
    private void listenKeyboardVisible() {
        View decorView = getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int oldDiff;
            private final Rect r = new Rect();

            @Override
            public void onGlobalLayout() {
            }
        });
    }

    /**
     * Turns null into "" and anything else into its toString(), so intent fields can be checked
     * with contains() without null checks.
     */
    private String changeText(Object o) {
        if (o != null) {
            return o.toString();
        }
        return "";
    }

    /**
     * Setup order matters: the window feature must be requested before setContentView, views must
     * exist before initData touches them, and initViews needs the parsed launch data to build and
     * load the URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);

        // After a deep link that redirects to login, initData has already called finish(), but the
        // remaining setup below still runs for this instance.
        findViews();
        initData(savedInstanceState);
        initViews();
        setListener();

        // The receiver listens for the "com.is.pay" action and is not exported, so only broadcasts
        // from this app reach it; onDestroy unregisters it.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        //建立和广播管理者链接的意图过滤器
        filter.addAction("com.is.pay");

        //将过滤器注册给广播管理者
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        AndroidBug5497Workaround.assistActivity(this);
    }


    //栈顶加载webview数据处理
    @Override
    protected void onNewIntent(Intent intent) {

        // Reused instance path: reads fresh extras, rebuilds webviewUrl the same way initViews
        // does for each skip type, loads it with new headers, and marks isNewIntent so onResume
        // does not also reload or finish.
        if (intent != null) {
            showBtn = intent.getBooleanExtra(INTENT_KEY_SHOWBTN, true);
            orientation = changeText(intent.getStringExtra(INTENT_KEY_ORIENTATION));
            intentViewname = changeText(intent.getStringExtra(INTENT_KEY_VIEWNAME));
            intentParam = changeText(intent.getStringExtra(INTENT_KEY_PARAM));
            intentUrl = changeText(intent.getStringExtra(INTENT_KEY_URL));
            intentParturl = changeText(intent.getStringExtra(INTENT_KEY_PARTURL));

        }

        // Unlike initViews, URL and part-URL launches build webviewUrl here directly, because
        // initViews does not run again for a reused instance.
        if (!IsStringUtil.isEmpty(intentUrl)) {
            skipType = INTENT_SKIP_BY_URL;
            String paramHead = WebUrlParamUtil.generateUrlWithUrl(this, intentUrl);
            // Example: a param of "&id=3" gives "<generated head>&id=3&type=", keeping the
            // trailing type slot that menu handlers append to.
            webviewUrl = paramHead + intentParam + "&type=";
        } else if (!IsStringUtil.isEmpty(intentParturl)) {
            skipType = INTENT_SKIP_BY_PARTURL;
            String paramHead = WebUrlParamUtil.generateUrlWithParurl(this, schoolIP, intentParturl);
            webviewUrl = paramHead + intentParam + "&type=";
        } else {
            skipType = INTENT_SKIP_BY_VIEWNAME;
        }

        // Only the title bar and refresh flag are adjusted here; unlike initData, statusBarView is
        // not made visible on this path.
        if (skipType == INTENT_SKIP_BY_VIEWNAME) {
            //小马学习不执行刷新
            if (intentViewname.contains("islearn.view")) {
                layout.setVisibility(View.GONE);
                needRefresh = false;
            }
            isShowTitle = !intentParam.contains("navi=0");
        }

        // Full and partial URLs need no view-name mapping, so the mapping and special views below
        // apply only to view-name launches.
        if (skipType == INTENT_SKIP_BY_URL || skipType == INTENT_SKIP_BY_PARTURL) {
            //不做任何处理
        } else {
            // Teachers are redirected from the plain curriculum and exam views to the teacher
            // versions of those resources.
            if ("教师".equals(userType)) {
                //教师—教表 --》教师教表
                if (getString(R.string.myis_viewname_curriculum).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_teachercurriculum);
                }

                //教师-高考题库  --》教师高考题库
                if (getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                }

            } else {
                //教师-高考题库
                if (getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)) {
                    // For other users, a previous menu choice of index 1 switches the exam view to
                    // the teacher version; any other index keeps or restores the plain one.
                    if (selectedType == 1) {
                        intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                    } else {
                        intentViewname = getString(R.string.myis_viewname_gaokaotest);
                    }
                }
            }

            String paramHead = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, intentViewname);
            webviewUrl = paramHead + intentParam + "&type=";

            // This view is never shown in the WebView: the activity finishes and the built URL
            // opens in an external browser instead.
            if ("pageonline.view".equals(intentViewname)) {

                //在浏览器中打开
                finish();
                if (!IsStringUtil.isEmpty(webviewUrl))
                    AppInfoUtil.getBrowserApp(this, webviewUrl);
            } else if ("booth.view".equals(intentViewname)) {
                // The booth view loads the add view with the same param, an empty type and a fixed
                // phone marker parameter.
                String boothUrl = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "add.view");
                webviewUrl = boothUrl + intentParam + "&type=&rffid=phone";
            } else if ("classlog2.view".equals(intentViewname)) {
                // The second class log view loads the first one with type 2 and drops intentParam
                // entirely.
                String boothUrl = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "classlog.view");
                webviewUrl = boothUrl + "&type=2";
            } else if (intentParam != null) {
                // Because changeText never yields null, every other view name reaches Show_hide,
                // which reads button flags from the param.
                Show_hide(intentParam);
            }
        }

        // Headers are rebuilt right before the load so the token timestamp is current.
        isNewIntent = true;
        setHeadData();
        mWebView.loadUrl(webviewUrl, webViewHead);
        super.onNewIntent(intent);
    }

    /**
     * Prepares the title bar, orientation, JavaScript bridge and both WebView clients, then builds
     * webviewUrl from the launch data and loads it; the attendance view also starts a device id
     * check first.
     */
    private void initViews() {

        // The device check runs before the page loads; its server answer may show dialogs that
        // register the phone or close the activity.
        if (intentViewname.contains("dkkqNew.view")) {
            checkPhoneId();
        }

        // 初始化状态栏
        StatusBarUtil.initSystemBar(this, layout);
        // 初始化按钮栏
        new Handler().postDelayed(() -> StatusBarUtil.initNaviBar(ISFirstWebviewActivity.this, linLayout), 500);

        // Example: "0xFF3366" becomes "#FF3366"; without a "0x" color the title bar falls back to
        // the default color resource.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        }
        titleClose.setVisibility(View.VISIBLE);

        // 初始化屏幕方向
        if (IsStringUtil.isEmpty(orientation)) {
            // An empty orientation defaults to "1", so setOrientation locks portrait unless "0"
            // was passed.
            orientation = "1";
        }
        setOrientation(orientation);

        // 初始化webView
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Exposes the bridge to page scripts as window.isphone; only methods carrying
        // @JavascriptInterface are callable from the page.
        mWebView.addJavascriptInterface(new WebAppInterface(this, mWebView, titleView), "isphone");

        final MyISWebViewClient mWebClient = new MyISWebViewClient();
        mWebView.setWebViewClient(mWebClient);

        // Chrome client that routes file chooser, popup window, permission, full-screen video and
        // progress events back into this activity's state.
        mWebView.setWebChromeClient(new ISWebChromeClient() {
            /** 5.0以下调起 */
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Legacy chooser: clearing isPhotoPopShow means closing the popup without a choice
                // answers the callback with null; the two popup calls differ only in the fifth
                // argument, chosen by whether capture equals "camera".
                isPhotoPopShow = false;
                mUploadMessage = uploadMsg;
                if (!IsStringUtil.isEmpty(capture) && capture.equals("camera")) {
                    menuWindow = new PopupPhotoUtil(ISFirstWebviewActivity.this, itemsOnClicks, photoPopuDismissListener, new String[]{acceptType}, false, false);
                } else {
                    menuWindow = new PopupPhotoUtil(ISFirstWebviewActivity.this, itemsOnClicks, photoPopuDismissListener, new String[]{acceptType}, true, false);
                }
                menuWindow.showAtLocation((View) findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                needRefresh = false;
            }

            /** 5.0以上调起H5的文件选择器 */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Only the first accept type selects a direct path; returning true in every branch
                // tells WebView that this activity now owns the callback and will answer it.
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                final boolean multiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;

                if (acceptTypes != null && acceptTypes.length > 0) {
                    if ("image/*".equals(acceptTypes[0])) {
                        //图片
                        needRefresh = false;
                        mUploadMessage = filePathCallback;
                        // needRefresh is cleared before leaving the page so returning from the
                        // picker does not reload and lose the pending upload.
                        if (fileChooserParams.isCaptureEnabled()) {
                            //直接拍照
                            openCameraClick();
                            return true;
                        }
                        if (multiple) {
                            //多图选择
                            selectMorePhoto();
                        } else {
                            //单图选择
                            selectPhotoOnly();
                        }
                        return true;
                    } else if ("file/*".equals(acceptTypes[0])) {
                        //文件
                        needRefresh = false;
                        mUploadMessage = filePathCallback;
                        selectFile(multiple);
                        return true;
                    }
                }

                // Fallback popup receives the full accept type list and the multiple flag, so its
                // own buttons decide which picker to start through itemsOnClicks.
                if (fileChooserParams.isCaptureEnabled()) {
                    menuWindow = new PopupPhotoUtil(ISFirstWebviewActivity.this, itemsOnClicks, photoPopuDismissListener, acceptTypes, false, multiple);
                } else {
                    menuWindow = new PopupPhotoUtil(ISFirstWebviewActivity.this, itemsOnClicks, photoPopuDismissListener, acceptTypes, true, multiple);
                }
                mUploadMessage = filePathCallback;
                menuWindow.showAtLocation((View) findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                needRefresh = false;
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A page opening a new window gets a throwaway WebView whose first navigation is
                // intercepted and opened in a new instance of this activity; the throwaway view
                // itself is never attached to the layout.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        startActivityWithUrl(ISFirstWebviewActivity.this, url, "", "");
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
                if (title != null && !title.contains("view?") && view.getUrl() != null && !view.getUrl().contains(title)) {
                    String titleString = view.getTitle();
                    if (titleString.contains("IS")) {
                        titleString = titleString.replaceAll("IS", "IS");
                    }
                    titleView.setText(titleString);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                Log.e("cjqlog", "onPermissionRequestCanceled ");
                super.onPermissionRequestCanceled(request);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Only camera and microphone requests are mapped to platform permissions, building
                // a comma list of labels; other requested resources add nothing.
                StringBuilder stringBuilder = new StringBuilder();
                ArrayList<String> permissions = new ArrayList<>();
                for (String s : request.getResources()) {
                    switch (s) {
                        case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                            stringBuilder.append(getString(R.string.qrcode_camera));
                            stringBuilder.append(",");
                            permissions.add(Manifest.permission.CAMERA);
                            break;
                        case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                            stringBuilder.append(getString(R.string.audio_record));
                            stringBuilder.append(",");
                            permissions.add(Manifest.permission.RECORD_AUDIO);
                            break;
                        default:
                            //未授权页面不期望的功能
                            break;
                    }
                }
                // With no mapped resource the request is denied at once; otherwise the trailing
                // comma is cut, so "Camera,Mic," becomes "Camera,Mic" for the dialog text.
                if (permissions.size() > 0) {
                    if (stringBuilder.length() > 0) {
                        final String permissionName = stringBuilder.substring(0, stringBuilder.length() - 1);
                        final String[] permissionArr = permissions.toArray(new String[permissions.size()]);
                        // AndPermission asks for the platform permissions; even after they are
                        // granted, the user must confirm a second dialog naming the page's host
                        // before the page's request is granted, and declining it denies the
                        // request.
                        AndPermission.with(ISFirstWebviewActivity.this)
                                .permission(permissionArr)
                                .rationale((context, permissions1, executor) -> {
                                    String message = getString(R.string.permission_web_request, request.getOrigin().getAuthority(), permissionName);
                                    PermissionDialog.showPermissionDialog(ISFirstWebviewActivity.this, message, executor, null);
                                })
                                .onGranted(permissions12 -> PermissionDialog.showPermissionDialog(ISFirstWebviewActivity.this,
                                        getString(R.string.permission_web_request, request.getOrigin().getAuthority(), permissionName),
                                        (dialog, itemId) -> {
                                            dialog.dismiss();
                                            request.grant(request.getResources());
                                        }, (dialog, itemId) -> {
                                            dialog.dismiss();
                                            request.deny();
                                        }))
                                .onDenied(permissions13 -> {
                                    final SettingService settingService = AndPermission.permissionSetting(ISFirstWebviewActivity.this);
                                    ISAlertDialog.createDialog(ISFirstWebviewActivity.this, R.string.alert, getString(R.string.can_not_get_permission), R.string.confirm, (dialog, which) -> {
                                        settingService.execute();
                                        dialog.dismiss();
                                    }, R.string.cancel, (dialog, which) -> {
                                        settingService.cancel();
                                        dialog.dismiss();
                                    }).show();
                                    request.deny();
                                })
                                .start();
                    }
                } else {
                    request.deny();
                }
            }

            ////////////////////////////////全屏播放start//////////////////////////////////////////
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Entering page full-screen video forces landscape; if a custom view is already
                // shown, the new one is dismissed at once through its callback.
                super.onShowCustomView(view, callback);
                fullScreenPlayFlag = true;
                /**隐藏所有控件显示视频 **/
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (myView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // The container's children are replaced by the video view; onHideCustomView and
                // the back button add layout and mWebView back in that order so the title bar
                // stays above the page.
                linLayout.removeAllViews();
                linLayout.addView(view);
                myView = view;
                myCallBack = callback;
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                fullScreenPlayFlag = false;    //是否全屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Nothing to restore when no custom view was recorded, but the orientation is
                // still set back to portrait above.
                if (myView == null) {
                    return;
                }
                linLayout.removeView(myView);
                myView = null;
                linLayout.addView(layout);
                linLayout.addView(mWebView);
                myCallBack.onCustomViewHidden();

            }
            ////////////////////////////////全屏播放end//////////////////////////////////////////


            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                Log.e("cjqlog", "onProgressChanged: " + newProgress);

                // Progress is mirrored into the client so getLastResourceInfo can report it
                // alongside the last loaded resource.
                mWebClient.setCurrentProgress(newProgress);

                // Between 80 and 99 percent the last resource is logged on each update, to show
                // which resource a slow page is waiting on.
                if (newProgress < 100 && newProgress >= 80) {
                    // 在此处立即输出最后资源信息
                    Log.e("cjqlog", "StuckCheck-----------" + mWebClient.getLastResourceInfo());
                }

                // At 100 percent the loading overlay is removed and the page shown; below it the
                // overlay is started only when not already visible, so Glide does not restart the
                // animation on every progress tick.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    autoLoginLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                } else {
                    if (autoLoginLayout.getVisibility() != View.VISIBLE) {
                        autoLoginLayout.setVisibility(View.VISIBLE);
                        mWebView.setVisibility(View.GONE);
                        if (!isFinishing()) {
                            Glide.with(ISFirstWebviewActivity.this).load(R.drawable.loading_change_school).asGif().fitCenter().into(autoLoginImage);//loading
                        }
                    }
                }

                // The helper may have been released elsewhere, so it is rebuilt on demand before
                // each progress update.
                if (slowlyProgressBar == null) {
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                }
                slowlyProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        // Full and partial URLs get the launch param and the trailing "&type=" appended to the
        // generated head.
        if (skipType == INTENT_SKIP_BY_URL) {
            webviewUrl = WebUrlParamUtil.generateUrlWithUrl(this, intentUrl) + intentParam + "&type=";
        } else if (skipType == INTENT_SKIP_BY_PARTURL) {
            webviewUrl = WebUrlParamUtil.generateUrlWithParurl(this, schoolIP, intentParturl) + intentParam + "&type=";
        } else {
            // Same teacher and menu mapping as onNewIntent, applied before the first load of a
            // view-name launch.
            if ("教师".equals(userType)) {
                //教师—教表 --》教师教表
                if (getString(R.string.myis_viewname_curriculum).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_teachercurriculum);
                }
                //教师-高考题库  --》教师高考题库
                if (getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                }
            } else {
                //教师-高考题库
                if (getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)) {
                    if (selectedType == 1) {
                        intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                    } else {
                        intentViewname = getString(R.string.myis_viewname_gaokaotest);
                    }
                }
            }
            String paramHead = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, intentViewname);
            webviewUrl = paramHead + intentParam + "&type=";

            // Same special view names as in onNewIntent: the online page opens in the browser and
            // closes this screen, and the booth and second class log views load other view
            // addresses.
            if ("pageonline.view".equals(intentViewname)) {

                //在浏览器中打开
                finish();
                if (!IsStringUtil.isEmpty(webviewUrl))
                    AppInfoUtil.getBrowserApp(this, webviewUrl);
            } else if ("booth.view".equals(intentViewname)) {
                String boothUrl = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "add.view");
                webviewUrl = boothUrl + intentParam + "&type=&rffid=phone";
            } else if ("classlog2.view".equals(intentViewname)) {
                String boothUrl = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "classlog.view");
                webviewUrl = boothUrl + "&type=2";
            } else if (intentParam != null) {
                Show_hide(intentParam);
            }
        }

        Log.e("guggle", "webviewUrl:" + webviewUrl);


        setHeadData();

        // Headers are rebuilt right before the first load so the token timestamp matches this
        // request.
        mWebView.loadUrl(webviewUrl, webViewHead);
    }

    /*单图选择*/
    private void selectPhotoOnly() {
        // isPhotoPopShow is set before the popup is dismissed so the dismiss listener keeps the
        // pending callback for the gallery result.
        isPhotoPopShow = true;
        if (menuWindow != null)
            menuWindow.dismiss();

        FunctionConfig functionConfig = new FunctionConfig.Builder().setEnableVideo(false).build();
        // Single gallery pick without video, request code 2; the success callback answers the page
        // with at most one URI.
        FileSelect.openGallerySingle(2, functionConfig, new FileSelect.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, ArrayList<PhotoInfo> resultPhotos) {
                if (mUploadMessage == null) return;

                // An empty result is answered with null so the page can open its chooser again;
                // the callback field is left set on this path.
                if (resultPhotos == null || resultPhotos.size() == 0) {
                    ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.choose_photo_again);
                    mUploadMessage.onReceiveValue(null);
                    return;
                }

                PhotoInfo currentPhoto = resultPhotos.get(0);
                String photoPath = currentPhoto.getPhotoPath();

                // Only files FileUtils accepts as bitmaps are passed on; others are answered with
                // null and a format toast.
                if (!FileUtils.isBitmapFile(photoPath)) {
                    ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.nonsupport_photo_format);
                    mUploadMessage.onReceiveValue(null);
                } else {
                    // 对图片进行旋转，方向纠正
                    File rotateImage = CompressImageUtil.rotateImage(photoPath);
                    Uri uri = FileUtils.getFileUri(ISFirstWebviewActivity.this, rotateImage);
                    // Rotation correction returns a new file; Lollipop and later expect a Uri
                    // array, earlier versions a single Uri, matching the callback type stored in
                    // mUploadMessage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mUploadMessage.onReceiveValue(new Uri[]{uri});
                    } else {
                        mUploadMessage.onReceiveValue(uri);
                    }
                    mUploadMessage = null;
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                Log.e("ChooseImg", "error:" + errorMsg);

                if (mUploadMessage == null) return;

                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        });
    }

    /*多图选择*/
    private void selectMorePhoto() {
        // Same popup handling as selectPhotoOnly, so the dismiss listener does not cancel the
        // pending callback.
        isPhotoPopShow = true;
        if (menuWindow != null)
            menuWindow.dismiss();

        // Up to 9 photos, video disabled.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(9)
                .setEnableVideo(false)
                .build();
        FileSelect.openGalleryMuti(2, functionConfig, new FileSelect.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, ArrayList<PhotoInfo> resultPhotos) {

                if (mUploadMessage == null) return;

                if (resultPhotos == null || resultPhotos.size() == 0) {
                    ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.choose_photo_again);
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                    return;
                }

                ArrayList<Uri> uris = new ArrayList<>();
                // On Lollipop and later each photo is checked and rotated separately; unsupported
                // files are skipped with a toast, so the page may receive fewer URIs than were
                // picked, or an empty array.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (PhotoInfo photo : resultPhotos) {
                        String photoPath = photo.getPhotoPath();
                        if (!FileUtils.isBitmapFile(photoPath)) {
                            ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.nonsupport_photo_format);
                            continue;
                        }
                        // 对图片进行旋转，方向纠正
                        File rotateImage = CompressImageUtil.rotateImage(photoPath);
                        Uri uri = FileUtils.getFileUri(ISFirstWebviewActivity.this, rotateImage);
                        uris.add(uri);
                    }
                } else {
                    PhotoInfo currentPhoto = resultPhotos.get(0);
                    String photoPath = currentPhoto.getPhotoPath();
                    File rotateImage = CompressImageUtil.rotateImage(photoPath);
                    Uri uri = FileUtils.getFileUri(ISFirstWebviewActivity.this, rotateImage);

                    uris.add(0, uri);
                }

                // The callback is answered once with all collected URIs, then cleared so later
                // results cannot reuse it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] uriArr = uris.toArray(new Uri[uris.size()]);
                    mUploadMessage.onReceiveValue(uriArr);
                } else {
                    Uri uri = uris.get(0);
                    mUploadMessage.onReceiveValue(uri);
                }
                mUploadMessage = null;
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                Log.e("ChooseImg", "error:" + errorMsg);

                if (mUploadMessage == null) return;

                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        });
    }

    /**
     * Opens the app's own file selector through an implicit action limited to this package; the
     * result comes back under request code 1191 in onActivityResult.
     */
    private void selectFile(boolean multiple) {

        isPhotoPopShow = true;
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
        // Restricting the intent to this package keeps the action from resolving to another app's
        // activity.
        String packageName = getPackageName();
        Intent intent = new Intent();
        intent.setAction("com.obvalia.fileSelector");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(packageName);
        intent.putExtra("colorAccent", UIUtils.getColor(this, R.color.zhuangtailan));

        if (multiple) {
            //最多选择9个文件
            intent.putExtra("maxCount", 9);
        }

        // Without a matching activity the user sees a toast and the pending callback stays set
        // until another picker or the popup answers it.
        if (AppInfoUtil.isIntentAvaileble(this, intent)) {
            startActivityForResult(intent, 1191);
        } else {
            ToastUtil.showToast(this, R.string.alert_no_intent_target);
        }
    }

    private boolean isPhoneNumber(String phone) {
        String telRegex = "^[1]([3-8][0-9])[0-9]{8}$";
        return Pattern.compile(telRegex).matcher(phone).find();
    }

    /**
     * JavaScript bridge registered as "isphone"; it extends the shared interface and adds native
     * title-bar menu handling, with overrides that set flags read later by onResume.
     */
    private class WebAppInterface extends WebviewInterfaceUtil {

        WebAppInterface(Activity c, ISWebView webView, TextView textView) {
            super(c, webView, textView.getId());
        }

        @Override
        @android.webkit.JavascriptInterface
        public void showBigImage(String jsonString) {
            // Returning from the big image viewer must not reload the page.
            needRefresh = false;
            super.showBigImage(jsonString);
        }

        @Override
        @android.webkit.JavascriptInterface
        public void openBrowser(String jsonString) {
            // After the browser opens, onResume finishes this activity instead of showing the page
            // again.
            needFinish = true;
            super.openBrowser(jsonString);
        }

        /**
         * Parses a comma list of alternating labels and values into strList and optBtnArray, then
         * either reloads edit_url or wires the option button to showPopupWindowvn with the given
         * url.
         */
        public void getoneoptbtn(final String optStringList, final String url) {

            if (optStringList != null && url != null) {
                mWebView.post(() -> {
                    if (showBtn) {
                        optBtn.setVisibility(View.VISIBLE);
                        optBtn.setBackgroundResource(R.drawable.android_btn_opt);
                    }
                });
            }

            // Example: "Send,s,Box,b" gives optBtnArray[0] = {"Send","s"}, optBtnArray[1] =
            // {"Box","b"} and strList = {"Send","Box"}.
            String[] opt = optStringList.split(",");
            int len = opt.length;
            optBtnArray = new String[100][2];
            strList = new String[len / 2];
            for (int i = 0; i < len; i++) {
                if (i % 2 == 0) {
                    optBtnArray[i / 2][0] = opt[i];
                    optBtnArray[i / 2][1] = opt[i + 1];
                    strList[i / 2] = opt[i];
                }
            }
            Drawable d2 = ISFirstWebviewActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_edit);
            if (optBtn.getBackground().equals(d2)) {
                ISFirstWebviewActivity.this.setHeadData();
                mWebView.loadUrl(edit_url, webViewHead);

            }
            //添加完底部按钮弹出菜单
            else {
                if (strList.length != 0) {
                    optBtn.setOnClickListener(view -> showPopupWindowvn(10, 10, url));
                }
            }
        }

        /**
         * Called by the page with a comma list of alternating label and value pairs; view changes
         * are posted to the WebView's thread because bridge calls arrive on a background thread.
         */
        @JavascriptInterface
        public void getOptBtn(final String optStringList) {
            //再次点击菜单
            mWebView.post(() -> {
                if (showBtn) {
                    optBtn.setVisibility(View.VISIBLE);
                    optBtn.setBackgroundResource(R.drawable.android_btn_opt);
                    optBtn.setOnClickListener(view -> {
                        showPopupWindow(10, 10, (float) 2.5, false);
                    });
                }
            });


            // When a list is given the option button is shown with the option icon, but only if
            // the launch allowed buttons.
            if (optStringList != null) {
                mWebView.post(() -> {
                    if (showBtn) {
                        optBtn.setVisibility(View.VISIBLE);
                        optBtn.setBackgroundResource(R.drawable.android_btn_opt);
                    }
                });
            }

            // Example: "A,1,B,2,C" has length 5, so strList = {"A","B"}; the loop stops when i + 1
            // reaches len, dropping the unpaired last label, and a null list gives empty arrays.
            String[] opt = optStringList != null ? optStringList.split(",") : new String[0];
            int len = opt.length;
            // At least 100 rows are allocated, or more when the list is longer, so later lookups
            // by menu position stay in bounds.
            optBtnArray = new String[Math.max(100, len / 2)][2];
            strList = new String[len / 2];
            for (int i = 0; i + 1 < len; i++) {
                if (i % 2 == 0) {
                    optBtnArray[i / 2][0] = opt[i];
                    optBtnArray[i / 2][1] = opt[i + 1];
                    strList[i / 2] = opt[i];
                }
            }
            // If the option button shows the edit drawable, the page reloads edit_url with fresh
            // headers; otherwise a non-empty menu is attached to the button.
            Drawable d2 = ISFirstWebviewActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_edit);
            if (optBtn.getBackground().equals(d2)) {
                ISFirstWebviewActivity.this.setHeadData();
                mWebView.loadUrl(edit_url, webViewHead);
            }
            //添加完底部按钮弹出菜单
            else {
                if (strList.length != 0) {
                    optBtn.setOnClickListener(view -> {
                        showPopupWindow(10, 10, (float) 2.5, false);
                    });
                }
            }
        }


        /**
         * Shows the option menu under the option button; block divides the screen width, so a 1080
         * pixel screen with block 2.5 gives a 432 pixel wide menu, and backgroud selects a
         * drawable background instead of the theme color.
         */
        void showPopupWindow(final int offX, final int offY, float block, boolean backgroud) {
            initdata();
            if (oList != null && oList.size() != 0) {
                ListView listView;
                //弹窗layout id 为 R.layout.list_activity
                if ("news.view".equals(intentViewname)) {
                    // These four view names bind both the icon and the label into each row; others
                    // bind only the label.
                    adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList, R.layout.list_activity, new String[]{"drawable", "strList"},
                            new int[]{R.id.image, R.id.content});

                } else if ("email.view".equals(intentViewname)) {
                    adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList, R.layout.list_activity, new String[]{"drawable", "strList"},
                            new int[]{R.id.image, R.id.content});

                } else if ("classestimate.view".equals(intentViewname)) {
                    adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList, R.layout.list_activity, new String[]{"drawable", "strList"},
                            new int[]{R.id.image, R.id.content});

                } else if ("scorequery.view".equals(intentViewname)) {
                    adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList, R.layout.list_activity, new String[]{"drawable", "strList"},
                            new int[]{R.id.image, R.id.content});
                } else {
                    adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList, R.layout.list_activity, new String[]{"strList"},
                            new int[]{R.id.content});
                }
                // Row taps go to clickListener, which builds the next URL from the tapped
                // position.
                listView = new ListView(ISFirstWebviewActivity.this);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(clickListener);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // With backgroud the menu uses a drawable and no dividers; otherwise the theme
                // color, or the default color when navicolor has no "#", with white 2 pixel
                // dividers.
                if (backgroud) {
                    listView.setBackgroundResource(R.drawable.pop_bg);
                    listView.setDividerHeight(0);
                } else {
                    if (navicolor != null && navicolor.contains("#")) {
                        listView.setBackgroundColor(Color
                                .parseColor(navicolor));
                    } else {
                        listView.setBackgroundColor(ISFirstWebviewActivity.this.getResources()
                                .getColor(R.color.zhuangtailan));
                    }

                    listView.setDivider(new ColorDrawable(Color.WHITE));
                    listView.setDividerHeight(2);
                }
                popupWindow = new PopupWindow(ISFirstWebviewActivity.this);
                // The list is measured before sizing so getListHeight can compare its rows with
                // the screen.
                listView.measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED);
                windowManager = (WindowManager) ISFirstWebviewActivity.this.getSystemService(Context.WINDOW_SERVICE);
                int widthScreen = windowManager.getDefaultDisplay().getWidth();
                int totalHeightOfScreen = windowManager.getDefaultDisplay().getHeight();
                // Height is capped at 60 percent of the screen: on a 2340 pixel tall screen lists
                // taller than 1404 pixels scroll inside a fixed-height menu, shorter ones wrap
                // their content.
                int maxPopWindowHeight = (int) (totalHeightOfScreen * 0.6);
                int heightOfList = getListHeight(listView);
                if (heightOfList <= maxPopWindowHeight) {
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    popupWindow.setHeight(maxPopWindowHeight);
                }
                popupWindow.setWidth((int) (widthScreen / block));
                // A background drawable is set so the outside-touchable and focusable settings
                // take effect and a touch outside closes the menu.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);// 触摸PopupWindow外部，popupWindow消失
                popupWindow.setFocusable(true);
                popupWindow.setContentView(listView);

                popupWindow.showAsDropDown(optBtn, offX, offY);
            } else {
                ISFirstWebviewActivity.this.showToastMsg(R.string.button_is_invalid);
            }
        }

        /**
         * Variant that first loads the given url with fresh headers, then shows a menu half the
         * screen wide with no height cap; only news.view rows carry icons.
         */
        void showPopupWindowvn(final int offX, final int offY, String url) {
            initdata();
            if (oList != null && oList.size() != 0) {
                ListView listView;

                ISFirstWebviewActivity.this.setHeadData();

                // The page load starts before the menu is built, so the menu is shown over the new
                // page while it loads.
                mWebView.loadUrl(url, webViewHead);
                //弹窗layout id 为 R.layout.list_activity
                if ("news.view".equals(intentViewname)) {
                    adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList, R.layout.list_activity, new String[]{"drawable", "strList"},
                            new int[]{R.id.image, R.id.content});
                } else {
                    adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList, R.layout.list_activity, new String[]{"strList"},
                            new int[]{R.id.content});
                }
                listView = new ListView(ISFirstWebviewActivity.this);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(clickListener);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                if (navicolor != null && navicolor.contains("#")) {
                    listView.setBackgroundColor(Color
                            .parseColor(navicolor));
                } else {
                    listView.setBackgroundColor(ISFirstWebviewActivity.this.getResources()
                            .getColor(R.color.zhuangtailan));
                }

                listView.setDivider(new ColorDrawable(Color.WHITE));
                listView.setDividerHeight(2);
                popupWindow = new PopupWindow(ISFirstWebviewActivity.this);
                listView.measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED);
                windowManager = (WindowManager) ISFirstWebviewActivity.this.getSystemService(Context.WINDOW_SERVICE);
                int widthScreen = windowManager.getDefaultDisplay().getWidth();
                // Height always wraps the content here, unlike showPopupWindow's 60 percent cap.
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setWidth(widthScreen / 2);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);// 触摸PopupWindow外部，popupWindow消失
                popupWindow.setFocusable(true);
                popupWindow.setContentView(listView);

                popupWindow.showAsDropDown(optBtn, offX, offY);
            } else {
                ISFirstWebviewActivity.this.showToastMsg(R.string.button_is_invalid);
            }
        }

        // list 内容高度的计算
        private int getListHeight(ListView lv) {
            // Sums the measured height of each row built by the adapter with no size limit;
            // divider heights are not included, and a missing adapter counts as 0.
            ListAdapter adapter = lv.getAdapter();
            if (adapter == null) {
                return 0;
            }
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, lv);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
            return totalHeight;
        }

        // 弹窗菜单数据
        public void initdata() {
            // Rebuilds the menu rows from strList; for news.view and classestimate.view a label
            // count different from the icon table leaves the list empty, which makes the caller
            // show an invalid-button toast.
            oList = new ArrayList<>();
            int len = strList.length;
            if ("news.view".equals(intentViewname)) {
                // Example: news.view with 3 labels against 4 icons gives an empty list, while
                // exactly 4 labels pair each label with the icon of the same index.
                if (len != drawable.length) {
                    oList.clear();
                    return;
                }
                for (int i = 0; i < len; i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("drawable", drawable[i]);
                    map.put("strList", strList[i]);
                    oList.add(map);
                }
            } else if ("email.view".equals(intentViewname)) {
                for (String str : strList) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("strList", str);
                    oList.add(map);
                }
            } else if ("classestimate.view".equals(intentViewname)) {
                // classestimate.view needs exactly 3 labels, matching its icon table.
                if (len != studentvalue.length) {
                    oList.clear();
                    return;
                }
                for (int i = 0; i < len; i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("drawable", studentvalue[i]);
                    map.put("strList", strList[i]);
                    oList.add(map);
                }
            } else if ("scorequery.view".equals(intentViewname)) {
                for (String str : strList) {
                    Map<String, Object> map = new HashMap<>();
                    // Every score query row uses the single icon in its table, whatever the label
                    // count.
                    map.put("drawable", scorequeryph[0]);
                    map.put("strList", str);
                    oList.add(map);
                }
            } else {
                for (String str : strList) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("strList", str);
                    oList.add(map);
                }
            }
        }

        /**
         * Shows a fixed message from resources; the message argument is not shown, and confirming
         * closes the activity because the dialog cannot be cancelled.
         */
        @JavascriptInterface
        public void showAlert(String message) {
            ISAlertDialog dialog = new ISAlertDialog(ISFirstWebviewActivity.this, R.style.ISDialogTheme);
            dialog.setMessage(ISFirstWebviewActivity.this.getString(R.string.not_dutyTeacher));
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.confirm, (dialogInterface, viewId) -> {
                dialogInterface.dismiss();
                ISFirstWebviewActivity.this.finish();
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Shared click handler for the photo popup buttons and the edit and delete buttons, dispatched
     * by view id.
     */
    private View.OnClickListener itemsOnClicks = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_pick_file:
                case R.id.btn_pick_file_more:
                    // Both file buttons use the same selector; only the multiple button asks for
                    // more than one file.
                    selectFile(v.getId() == R.id.btn_pick_file_more);
                    break;
                case R.id.btn_pick_photo:
                    selectPhotoOnly();
                    break;
                case R.id.btn_pick_photo_more:
                    selectMorePhoto();
                    break;
                case R.id.btn_take_photo:
                    openCameraClick();
                    break;
                case R.id.editBtn:
                    // The edit page is the current base URL plus "&edit=yes"; onPageFinished later
                    // hides the edit button when it sees that flag.
                    edit_url = webviewUrl + "&edit=yes";
                    setHeadData();
                    mWebView.loadUrl(edit_url, webViewHead);
                    optBtn.setVisibility(View.INVISIBLE);
                    // param_bl stops onPageStarted from re-running Show_hide, so the option button
                    // stays hidden during the edit load.
                    param_bl = true;
                    break;
                case R.id.btn_cancel:
                    // Clearing isPhotoPopShow before dismissing lets the dismiss listener answer
                    // the page's callback with null.
                    isPhotoPopShow = false;
                    menuWindow.dismiss();
                    break;
                case R.id.deleteBtn:
                    // Asks the page's own showDel function to handle deletion.
                    mWebView.loadUrl("javascript:showDel()");
                    break;
            }
        }

    };

    private static boolean alwaysTrue(View v) {
        return true;
    }


    /**
     * Wires the title bar: the back button leaves full-screen video first, then walks page
     * history, while the close button finishes at once.
     */
    private void setListener() {
        backBtn.setOnClickListener(view -> {
            // Mirrors onHideCustomView so the back button can leave full-screen video, restoring
            // the title bar and WebView in the same order.
            if (fullScreenPlayFlag) {
                fullScreenPlayFlag = false;    //是否全屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (myView == null) {
                    return;
                }
                linLayout.removeView(myView);
                myView = null;
                linLayout.addView(layout);
                linLayout.addView(mWebView);
                myCallBack.onCustomViewHidden();
            } else {
                webviewback();
            }
        });
        // Close skips page history entirely.
        titleClose.setOnClickListener(view -> {
            finish();
        });

    }


    /**
     * Saves the launch values under the same keys initData reads first, so a recreated activity
     * rebuilds the same URL.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(INTENT_KEY_SHOWBTN, showBtn);
        outState.putString(INTENT_KEY_ORIENTATION, BaseStringUtil.getUnNullString(orientation));
        outState.putString(INTENT_KEY_VIEWNAME, BaseStringUtil.getUnNullString(intentViewname));
        outState.putString(INTENT_KEY_PARAM, BaseStringUtil.getUnNullString(intentParam));
        outState.putString(INTENT_KEY_URL, BaseStringUtil.getUnNullString(intentUrl));
        outState.putString(INTENT_KEY_PARTURL, BaseStringUtil.getUnNullString(intentParturl));
        super.onSaveInstanceState(outState);
    }

    /**
     * 设置屏幕方向
     *
     * @param ori 方向 0 横屏 1 竖屏
     */
    public void setOrientation(String ori) {
        // Only "0" means landscape; "1", "" or any other value locks portrait, and the orientation
        // is only requested when it differs from the current request.
        if (ori.equals("0")) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Reads button flags from a param or URL string; the email detail list hides both buttons,
     * otherwise "optbtn=1" and "editbtn=1" show them when showBtn allows. Nothing here hides a
     * button for other strings, so visibility can carry over from earlier pages.
     */
    public void Show_hide(String param) {
        if (IsStringUtil.isEmpty(param)) {
            return;
        }
        // Example: "a/email/detaillist.json?optbtn=1" hides both buttons even though it carries
        // the option flag, because the email check comes first.
        if (param.contains("email/detaillist.json") && showBtn) {
            editBtn.setVisibility(View.GONE);
            optBtn.setVisibility(View.GONE);
        } else {
            // The edit button gets its icon and the shared click handler each time the flag is
            // seen.
            if (param.contains("optbtn=1") && showBtn) {
                optBtn.setVisibility(View.VISIBLE);
                optBtn.setBackgroundResource(R.drawable.android_btn_opt);
            }
            if (param.contains("editbtn=1") && showBtn) {
                editBtn.setVisibility(View.VISIBLE);
                editBtn.setImageResource(R.drawable.edit);
                editBtn.setOnClickListener(itemsOnClicks);
            }
        }

    }

    /**
     * Steps back in page history when possible and closes the activity only when there is none.
     */
    public void webviewback() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Pauses the page before the activity pauses; onResume undoes both calls.
     */
    @Override
    protected void onPause() {
        mWebView.onPause();
        // pauseTimers stops JavaScript timers for all WebViews in the process, not just this one,
        // which is why onResume must resume them.
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The monitor page is told to stop talking and is reloaded whenever the activity leaves the
     * screen.
     */
    @Override
    protected void onStop() {
        if (mWebView != null) {
            // Only URLs containing the monitor path trigger this, and mWebView is checked because
            // onStop can follow a failed setup.
            if (mWebView.getUrl() != null && mWebView.getUrl().contains("/phone/monitorNew.view")) {
                mWebView.loadUrl("javascript:window.vm.talkStop()");
                mWebView.reload();
            }
        }

        super.onStop();
    }

    /**
     * Decides what happens when the activity returns to the front: skip once after onNewIntent,
     * finish after an external browser was opened, or reload when needRefresh is set, then resume
     * the WebView.
     */
    @Override
    protected void onResume() {

        // onNewIntent has just loaded a fresh URL, so the reload and finish checks are skipped
        // this once and the flag is reset.
        if (isNewIntent) {
            isNewIntent = false;
            super.onResume();
            mWebView.onResume();   //webview resume
            mWebView.resumeTimers(); //resume js
            return;
        }

        // Set by openBrowser; the page is closed rather than shown again, and the WebView is not
        // resumed on this path.
        if (needFinish) {
            finish();
            //刷新页面
        } else {
            // Pickers, payments and refresh=false clear needRefresh, so only ordinary returns
            // reload the page.
            if (needRefresh) {
                mWebView.reload();
            }
            mWebView.onResume();   //webview resume
            mWebView.resumeTimers(); //resume js
        }
        super.onResume();
    }

    /**
     * Unregisters the payment receiver registered in onCreate and releases the progress helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播事件
        unregisterReceiver(receiver);

        // Nulling the helper lets other paths that recreate it on demand treat it as gone.
        if (slowlyProgressBar != null) {
            slowlyProgressBar.destroy();
            slowlyProgressBar = null;
        }
    }


    //发送位置
    private void showSendInfoAlert(int flag) {
        // Flag 0 reports the device identity, 2 updates the stored phone id and closes the screen
        // on failure or cancel, and 1 reports Wi-Fi details after a location permission check;
        // checkPhoneId and menu taps on attendance views pass these values.
        switch (flag) {
            // Case 0: confirming posts phone number, IMSI, school and user ids, device id, device
            // name and attendance version to the send method; server replies are shown as toasts.
            case 0: {//发送手机唯一标识
                PhoneInfo phoneInfo = PhoneInfoUtil.getPhoneInfo(this);
                ISAlertDialog.createDialog(this, R.string.alert, getString(R.string.alert_phone_only) + phoneInfo.getPhoneID(),
                        R.string.alert_send_to_admin, (dialog, which) -> {
                            dialog.dismiss();
                            // The request goes to the school server address from login info plus a
                            // method path from resources.
                            String url = schoolIP + getString(R.string.method_send_phone_only);
                            Map<String, Object> param = new HashMap<>();
                            param.put("phoneNum", PhoneInfoUtil.getPhoneNumber(this));
                            param.put("imsiNo", PhoneInfoUtil.getImsi(this));
                            param.put("sl_id", schoolID);
                            param.put("userID", userID);
                            param.put("mac", phoneInfo.getPhoneID());
                            // Example: manufacturer "Maker" with model "Maker M1" gives "Maker
                            // M1", while model "M1" gives "Maker M1" by prefixing; a null model
                            // uses the unknown-device string.
                            String deviceName = null;
                            if (Build.MODEL == null) {
                                deviceName = getString(R.string.unknown_device);
                            } else {
                                if (Build.MANUFACTURER == null) {
                                    deviceName = Build.MODEL;
                                } else {
                                    if (Build.MODEL.contains(Build.MANUFACTURER)) {
                                        deviceName = Build.MODEL;

                                    } else {
                                        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
                                    }
                                }
                            }

                            param.put("phoneType", deviceName);
                            param.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);
                            // Replies are parsed as a flag and message, and the message is shown
                            // whatever the flag; failures show the error text or resource.
                            ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
                                @Override
                                public void onSuccess(String str) {
                                    IntFlagJsonBean jsonBean = new Gson().fromJson(str, IntFlagJsonBean.class);
                                    if ("1".equals(jsonBean.getFlag())) {
                                        ToastUtil.showToast(ISFirstWebviewActivity.this, BaseStringUtil.getUnNullString(jsonBean.getMsg()));
                                    } else {
                                        ToastUtil.showToast(ISFirstWebviewActivity.this, BaseStringUtil.getUnNullString(jsonBean.getMsg()));
                                    }
                                }

                                @Override
                                public void onFail(String str, String errorMessage) {
                                    ToastUtil.showToast(ISFirstWebviewActivity.this, str);
                                }

                                @Override
                                public void onFail(int resourceId, String errorMessage) {
                                    ToastUtil.showToast(ISFirstWebviewActivity.this, resourceId);
                                }

                                @Override
                                public void onCancelled() {
                                }

                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onProgress(double progress) {
                                }
                            });
                        }, R.string.cancel, (dialog, which) -> dialog.dismiss()
                ).show();
            }
            break;
            // Case 2: updates the phone id; unlike case 0 a failed or non-"0" reply, a network
            // failure or cancelling the dialog closes the activity.
            case 2: {//加载参数不基于wifi获取
                PhoneInfo phoneInfo = PhoneInfoUtil.getPhoneInfo(this);
                ISAlertDialog.createDialog(this, R.string.alert, getString(R.string.alert_phone_only) + phoneInfo.getPhoneID(),
                        R.string.alert_send_to_admin, (dialog, which) -> {
                            dialog.dismiss();
                            String url = schoolIP + getString(R.string.myis_kaoqin_update_phone_id);
                            Map<String, Object> param = new HashMap<>();
                            param.put("userid", userID);
                            param.put("sl_id", schoolID);
                            // The serial number is sent in lower case as mac, while the sign is
                            // the MD5 of the original serial plus a fixed suffix.
                            param.put("mac", PhoneInfoUtil.getPhoneSerialNo(ISFirstWebviewActivity.this).toLowerCase());
                            // Example: for a serial "AB12" the mac value is "ab12" and the sign is
                            // md5("AB12isphone").
                            param.put("sign", MDCodingUtil.md5Coding(PhoneInfoUtil.getPhoneSerialNo(ISFirstWebviewActivity.this) + "isphone"));
                            param.put("phoneNum", PhoneInfoUtil.getPhoneNumber(this));
                            param.put("imsiNo", PhoneInfoUtil.getImsi(this));
                            String deviceName = null;
                            if (Build.MODEL == null) {
                                deviceName = getString(R.string.unknown_device);
                            } else {
                                if (Build.MANUFACTURER == null) {
                                    deviceName = Build.MODEL;
                                } else {
                                    if (Build.MODEL.contains(Build.MANUFACTURER)) {
                                        deviceName = Build.MODEL;

                                    } else {
                                        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
                                    }
                                }
                            }

                            param.put("phoneType", deviceName);
                            param.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);
                            ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
                                @Override
                                public void onSuccess(String str) {
                                    IntFlagJsonBean jsonBean = new Gson().fromJson(str, IntFlagJsonBean.class);

                                    // Only a "0" flag keeps the screen open; every other flag
                                    // shows the message and finishes.
                                    if ("0".equals(jsonBean.getFlag())) {
                                        ToastUtil.showToast(ISFirstWebviewActivity.this, BaseStringUtil.getUnNullString(jsonBean.getMsg()));
                                    } else {
                                        ToastUtil.showToast(ISFirstWebviewActivity.this, BaseStringUtil.getUnNullString(jsonBean.getMsg()));
                                        finish();
                                    }
                                }

                                @Override
                                public void onFail(String str, String errorMessage) {
                                    ToastUtil.showToast(ISFirstWebviewActivity.this, str);
                                    finish();
                                }

                                @Override
                                public void onFail(int resourceId, String errorMessage) {
                                    ToastUtil.showToast(ISFirstWebviewActivity.this, resourceId);
                                    finish();
                                }

                                @Override
                                public void onCancelled() {
                                }

                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onProgress(double progress) {
                                }
                            });
                        }, R.string.cancel, (dialog, which) -> {
                            // Cancelling the update leaves no registered phone id, so the screen
                            // is closed.
                            dialog.dismiss();
                            finish();
                        }
                ).show();
            }
            break;
            // Case 1: Wi-Fi details are only read when both location permissions are held;
            // otherwise a permission dialog explains why and starts the AndPermission request.
            case 1://加载参数基于wifi获取
                // Both fine and coarse location must already be granted to skip the dialog.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    showSendWifiInfoAlert();
                } else {
                    PermissionDialog.showPermissionDialog(ISFirstWebviewActivity.this, getString(R.string.permission_no_location_to_get_wifiInfo), new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View v) {
                            dialog.dismiss();
                            AndPermission.with(ISFirstWebviewActivity.this)
                                    .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    .onGranted(new Action() {
                                                   @Override
                                                   public void onAction(List<String> permissions) {
                                                       // From O_MR1 onward location services must also be
                                                       // on; if off, a dialog offers the location settings
                                                       // screen, and otherwise the Wi-Fi dialog opens.
                                                       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
                                                           if (!PhoneInfoUtil.isLocationEnabled(ISFirstWebviewActivity.this)) {
                                                               ISAlertDialog locationDialog = ISAlertDialog.createDialog(ISFirstWebviewActivity.this, R.string.alert, getString(R.string.permission_no_location_to_get_wifiInfo)
                                                                       , R.string.open, (dialogInterface, viewId) -> {
                                                                           dialogInterface.dismiss();
                                                                           Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                                           if (AppInfoUtil.isIntentAvaileble(ISFirstWebviewActivity.this, intent)) {
                                                                               ISFirstWebviewActivity.this.startActivityForResult(intent, 0);
                                                                           } else {
                                                                               ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.alert_no_intent_target);
                                                                           }
                                                                       }, R.string.confirm, (dialogInterface, viewId) -> dialogInterface
                                                                               .dismiss());
                                                               locationDialog.setCancelable(false);
                                                               locationDialog.show();
                                                           } else {
                                                               showSendWifiInfoAlert();
                                                           }
                                                       } else {
                                                           showSendWifiInfoAlert();
                                                       }
                                                   }
                                               }
                                    ).onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // Below O_MR1 a denial still proceeds to the Wi-Fi dialog;
                                    // from O_MR1 a permanent denial offers the settings screen and
                                    // a normal denial only shows a toast.
                                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O_MR1) {
                                        showSendWifiInfoAlert();
                                    } else {
                                        if (AndPermission.hasAlwaysDeniedPermission(ISFirstWebviewActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                                            final SettingService settingService = AndPermission.permissionSetting(ISFirstWebviewActivity.this);
                                            ISAlertDialog.createDialog(ISFirstWebviewActivity.this, R.string.alert, getString(R.string.permission_no_location_to_get_wifiInfo), R.string.confirm,
                                                    (dialogInterface, which) -> {
                                                        settingService.execute();
                                                        dialogInterface.dismiss();
                                                    }, R.string.cancel,
                                                    (dialogInterface, which) -> {
                                                        settingService.cancel();
                                                        dialogInterface.dismiss();
                                                    }).show();

                                        } else {
                                            ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.permission_no_location_to_get_wifiInfo);
                                        }
                                    }

                                }
                            }).start();
                        }
                    }, new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View v) {
                            // Declining the explanation dialog still proceeds below O_MR1,
                            // matching the denial handling above.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                                showSendWifiInfoAlert();
                            }
                            dialog.dismiss();
                        }
                    });
                }
                break;
        }
    }


    private void showSendWifiInfoAlert() {

        // Shows the Wi-Fi MAC and SSID with a remark field and posts them to the send method; it
        // needs a non-empty Wi-Fi MAC and a network type of 1, otherwise only a toast is shown.
        final PhoneInfo phoneInfo = PhoneInfoUtil.getPhoneInfo(this);
        //获取当前wifi名称 wifi地址
        if (!IsStringUtil.isEmpty(phoneInfo.getWifiMAC())) {//getNetType  1 wifi
            // Both the MAC check and the network type check fall back to the same no-Wi-Fi toast.
            if (PhoneInfoUtil.getNetType(ISFirstWebviewActivity.this) == 1) {
                final ISAlertDialog isAlertDialog = new ISAlertDialog(this, R.style.ISDialogTheme);
                isAlertDialog.setTitle(getString(R.string.alert_wifi_info, phoneInfo.getWifiMAC(), phoneInfo.getWifiSSID()));
                isAlertDialog.setPositiveButton(R.string.alert_send_to_admin, (dialogInterface, viewId) -> {
                    dialogInterface.dismiss();
                    //远程通知给管理员
                    String remark = dialogInterface.getEditView().getText().toString();
                    // Remarks of 50 characters or more are rejected with a toast and nothing is
                    // sent; 49 characters pass.
                    if (remark.length() >= 50) {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.toast_remake_50);
                    } else {
                        String url = schoolIP + getString(R.string.method_send_phone_only);
                        Map<String, Object> param = new HashMap<>();
                        // The Wi-Fi MAC is sent under the ip parameter and the SSID under
                        // wifiname, together with the remark and the school and user ids.
                        param.put("ip", phoneInfo.getWifiMAC());
                        param.put("wifiname", phoneInfo.getWifiSSID());
                        param.put("configure", remark);
                        param.put("sl_id", schoolID);
                        param.put("userID", userID);
                        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
                            @Override
                            public void onSuccess(String str) {
                                IntFlagJsonBean jsonBean = new Gson().fromJson(str, IntFlagJsonBean.class);
                                if ("1".equals(jsonBean.getFlag())) {
                                    ToastUtil.showToast(ISFirstWebviewActivity.this, BaseStringUtil.getUnNullString(jsonBean.getMsg()));
                                } else {
                                    ToastUtil.showToast(ISFirstWebviewActivity.this, BaseStringUtil.getUnNullString(jsonBean.getMsg()));
                                }
                            }

                            @Override
                            public void onFail(String str, String errorMessage) {
                                ToastUtil.showToast(ISFirstWebviewActivity.this, str);
                            }

                            @Override
                            public void onFail(int resourceId, String errorMessage) {
                                ToastUtil.showToast(ISFirstWebviewActivity.this, resourceId);
                            }

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onProgress(double progress) {
                            }
                        });
                    }
                });
                isAlertDialog.setNegativeButton(R.string.cancel, (dialogInterface, viewId) -> dialogInterface.dismiss());
                isAlertDialog.setEditVisibility(true);
                isAlertDialog.show();
            } else {
                ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.toast_no_wifi);
            }
        } else {
            ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.toast_no_wifi);
        }
    }

    /**
     * Central result handler: picker and camera results answer the pending upload callback, and
     * recording, scan and payment results are passed to the page through javascript: calls.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image results under TAKE_PICTURE or 5633 arrive as a URI in the intent; a missing URI or
        // cancelled result answers the page with null.
        if (requestCode == TAKE_PICTURE || requestCode == 5633) {
            if (mUploadMessage == null) return;
            Uri fileUri = null;
            if (data != null && resultCode == RESULT_OK) {
                fileUri = data.getData();
            }

            if (fileUri == null) {
                showToastMsg(R.string.toast_not_neicun);
                mUploadMessage.onReceiveValue(null);
            } else {
                // File-scheme URIs are rotated from their path and always returned as a Uri array;
                // other schemes are first resolved to a path, then returned by SDK level.
                if ("file".equals(fileUri.getScheme())) {
                    File rotateImage = CompressImageUtil.rotateImage(fileUri.getPath());
                    Uri targetUri = FileUtils.getFileUri(this, rotateImage);
                    mUploadMessage.onReceiveValue(new Uri[]{targetUri});
                } else {
                    String path = CompressImageUtil.changeUriToPath(this, fileUri);
                    File rotateImage = CompressImageUtil.rotateImage(path);
                    Uri targetUri = FileUtils.getFileUri(this, rotateImage);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mUploadMessage.onReceiveValue(new Uri[]{targetUri});
                    } else {
                        mUploadMessage.onReceiveValue(targetUri);
                    }
                }
            }
            mUploadMessage = null;
        } else if (requestCode == PHOTO) {

            // PHOTO results come from photo(), which asked the camera to write to the fixed temp
            // path, so the file is read from that path rather than the intent.
            if (mUploadMessage == null) return;

            if (resultCode == RESULT_OK) {
                // The path must match the one photo() passed as EXTRA_OUTPUT, which holds as long
                // as localTempImgFileName has not changed within this instance.
                String filePath = localTempImgDir + localTempImgFileName;
                File photoFile = new File(filePath);
                // 通知系统扫描该文件
                new MediaScanUtil(this, photoFile);

                //按路径新建文件，做旋转操作
                File rotateImage = CompressImageUtil.rotateImage(filePath);
                //压缩图片
                ArrayList<String> filePathList = new ArrayList<>();
                filePathList.add(rotateImage.getAbsolutePath());
                // The rotated image is compressed into the temp folder and the compressed file's
                // URI goes to the page; a compression error answers null.
                CompressImageUtil.compressImageFile(this, filePathList, localTempImgDir, new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        Uri uri = FileUtils.getFileUri(ISFirstWebviewActivity.this, file);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mUploadMessage.onReceiveValue(new Uri[]{uri});
                        } else {
                            mUploadMessage.onReceiveValue(uri);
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
                // A cancelled capture answers null and clears the callback so the page can try
                // again.
                ToastUtil.showToast(this, R.string.take_photo_again);
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

        } else if (requestCode == 1528) {

            // 拍照
            if (data != null && resultCode == RESULT_OK) {
                // 文件类型
                int fileType = data.getIntExtra("file_type", 0);
                // Results under 1528 need a file type of 1 with both a path and an extra; the
                // photo is checked to be a bitmap file and then uploaded with the extra and type
                // 2, with progress and results going to the handler.
                String path = data.getStringExtra("file_path");
                String extra = data.getStringExtra("camera_extra");

                if (IsStringUtil.isEmpty(path) || IsStringUtil.isEmpty(extra)) {
                    showToastMsg(R.string.take_photo_fail);
                    return;
                }

                // Other file types are treated as a failed capture.
                if (fileType == 1) {
                    File photoFile = new File(path);
                    if (!photoFile.exists() || !photoFile.isFile()) {
                        return;
                    }

                    if (!FileUtils.isBitmapFile(path)) {
                        showToastMsg(R.string.toast_image_nonsupport);
                        return;
                    }

                    List<String> pathList = new ArrayList<String>();
                    pathList.add(photoFile.getAbsolutePath());

                    // The upload target is the learning prefix plus the upload path from
                    // resources, the same address the handler uses when no callback address is
                    // set.
                    RecordHttpMultipartPostUtil httpMultipartPostUtil = new RecordHttpMultipartPostUtil(this, pathList,
                            ISConstant.HTML5_ISLEARN_PREFIX + getString(R.string.islearn_upload), extra, 2, handler);
                    httpMultipartPostUtil.execute();
                } else {
                    showToastMsg(R.string.take_photo_fail);
                }

            } else {
                showToastMsg(R.string.take_photo_fail);
            }

        } else if (requestCode == 1012) {
            // Results under 1012 only report an upload failure, matching the handler's message
            // 1012.
            ToastUtil.showToast(this, R.string.chat_send_upload_file_fail);
        } else if (requestCode == 49587) {
            // Results under 1049587-style code 49587 ask the page to refresh itself through its
            // own refreshPage function instead of a full reload.
            mWebView.loadUrl("javascript:refreshPage()");
        } else if (requestCode == 58285) {
            // Payment results under 58285 are only handled when the result is OK; the payfor extra
            // selects what happens next.
            if (resultCode == RESULT_OK) {
                //刷新页面
                String payFor = data.getStringExtra("payfor");
                // VIP closes the screen, STUDY passes the product id to the page, SHOPPING calls
                // the page's success function, and any other value loads the callback URL or asks
                // onResume to reload.
                switch (payFor) {
                    //1.网校-VIP
                    case "VIP":
                        this.finish();
                        break;
                    //2.小马学习--收费
                    case "STUDY":
                        needRefresh = false;
                        mWebView.loadUrl("javascript:;returnShow('" + data.getStringExtra("productUUid") + "')");
                        break;
                    //3.商城
                    case "SHOPPING":
                        needRefresh = false;
                        mWebView.loadUrl("javascript:;paySuccess()");
                        break;
                    default: {
                        //完成支付之后，判断当前的callbackUrl是否是空的
                        showToastMsg(R.string.toast_yes_pay);
                        // With a callback URL the page goes there with fresh headers and no reload
                        // on resume; without one, needRefresh makes onResume reload the current
                        // page.
                        String callbackUrl = data.getStringExtra("callbackurl");
                        if (!IsStringUtil.isEmpty(callbackUrl)) {
                            setHeadData();
                            String url = WebUrlParamUtil.generateUrlWithUrl(this, callbackUrl);
                            mWebView.loadUrl(url, webViewHead);
                            needRefresh = false;
                        } else
                            needRefresh = true;
                    }
                    break;
                }
            }
        } else if (requestCode == 10598) {
            if (resultCode == RESULT_OK && data != null) {
                // Scan results under 10598 are passed to the page's ISCallback function.
                String extra = data.getStringExtra("scan_extra");
                if (extra != null) {
                    try {
                        // Valid JSON objects are passed as object literals; any other text is
                        // quoted into a JavaScript string, so "abc" becomes "\"abc\"", and a
                        // missing extra becomes the literal null.
                        extra = new JSONObject(extra).toString();
                    } catch (JSONException e) {
                        extra = JSONObject.quote(extra);
                    }
                }
                // The argument is inserted into the javascript: URL as is, so its form from the
                // step above decides what the page receives.
                mWebView.loadUrl("javascript:ISCallback(" + extra + ")");
            }
        } else if (requestCode == 1191) {
            // File selector results under 1191 answer the callback stored by selectFile; a null
            // intent answers null.
            if (mUploadMessage == null) return;

            if (data == null) {
                mUploadMessage.onReceiveValue(null);
                return;
            }

            // A multi-selection arrives as pathList and a single one as path; pathList is used
            // whenever it is non-empty.
            String singlePath = data.getStringExtra("path");

            ArrayList<String> pathList = data.getStringArrayListExtra("pathList");

            if (!IsStringUtil.isEmpty(singlePath) || pathList != null && pathList.size() > 0) {
                // 选择成功
                if (pathList != null && pathList.size() > 0) {
                    // Missing, non-regular or empty files are skipped, so the page may receive
                    // fewer URIs than were chosen.
                    List<Uri> uris = new ArrayList<>();

                    for (String path : pathList) {
                        File file = new File(path);
                        if (!file.exists() || !file.isFile() || file.length() <= 0) {
                            continue;
                        }
                        Uri uri = FileUtils.getFileUri(this, file);
                        uris.add(uri);
                    }
                    mUploadMessage.onReceiveValue(uris.toArray(new Uri[uris.size()]));
                } else {
                    // A single path that is missing or empty answers null with a toast instead of
                    // an invalid URI.
                    File file = new File(singlePath);
                    if (!file.exists() || !file.isFile() || file.length() <= 0) {
                        showToastMsg(R.string.toast_not_file);
                        mUploadMessage.onReceiveValue(null);
                        return;
                    }
                    Uri uri = FileUtils.getFileUri(this, file);
                    mUploadMessage.onReceiveValue(new Uri[]{uri});
                }
            } else {
                showToastMsg(R.string.toast_not_file);
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = null;
        } else if (requestCode == SELECT_AUDIO) {

            // Audio picks carry a path extra; chooseResule checks the extension and queues the
            // upload.
            if (resultCode == RESULT_OK) {
                String filePath = data.getStringExtra("path");
                if (IsStringUtil.isEmpty(filePath)) {
                    showToastMsg(R.string.toast_not_file);
                    if (mUploadMessage != null)
                        mUploadMessage.onReceiveValue(null);
                } else {
                    chooseResule(filePath, "audio");
                }
            }
            needRefresh = false;
        } else if (requestCode == SELECT_VIDEO) {
            // Video picks carry a URI; file-scheme URIs give their path directly, others are
            // resolved through MediaUtils.
            if (resultCode == RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    ToastUtil.showToast(this, R.string.no_choose_info);
                } else {
                    String filePath = "";
                    // A scheme containing "file" is used as a direct path; null or other schemes
                    // need resolution.
                    if (!IsStringUtil.isEmpty(uri.getScheme()) && uri.getScheme().contains("file")) {
                        filePath = uri.getPath();
                    } else
                        filePath = MediaUtils.uriToPath(this, uri, "video");

                    chooseResule(filePath, "video");
                }
            }
            needRefresh = false;
        } else if (requestCode == REC_AUDIO) {
            if (resultCode == RESULT_OK) {
                // The recorder returns a list of a media JSON string, a duration in long form and
                // a display time string, in that order.
                ArrayList list = (ArrayList) data.getSerializableExtra("result");
                String path = (String) list.get(0);
                long time = (long) list.get(1);
                String timeStr = (String) list.get(2);
                // The type extra defaults to 1 for audio here and to 0 for video below, matching
                // the handler where 0 means video and 1 audio.
                int key = data.getIntExtra("type", 1);
                MediaJsonBean bean = new Gson().fromJson(path, MediaJsonBean.class);
                // Calls the page's showZp with file name, local URL, remote URL, type, thumbnail
                // (empty for audio), display time and duration, each quoted as a string.
                mWebView.loadUrl("javascript:showZp" + "('" + bean.getFileName() + "','"
                        + bean.getLocalUrl() + "','" + bean.getUrl() + "','"
                        + key + "','" + "" + "','" + timeStr + "','" + String.valueOf(time) + "')");
            }
            needRefresh = false;
        } else if (requestCode == REC_VIDEO) {
            if (resultCode == RESULT_OK) {
                ArrayList list = (ArrayList) data.getSerializableExtra("result");
                String path = (String) list.get(0);
                long time = (long) list.get(1);
                String timeStr = (String) list.get(2);
                // Video results pass the bean's thumbnail path in the fifth argument.
                int key = data.getIntExtra("type", 0);
                MediaJsonBean bean = new Gson().fromJson(path, MediaJsonBean.class);
                mWebView.loadUrl("javascript:showZp" + "('" + bean.getFileName() + "','"
                        + bean.getLocalUrl() + "','" + bean.getUrl() + "','"
                        + key + "','" + bean.getImgPath() + "','" + timeStr + "','" + String.valueOf(time) + "')");
            }
            needRefresh = false;
        } else if (requestCode == NO_REFRESH) {
            // A child closed with this code only suppresses the reload on resume.
            needRefresh = false;
        }
    }


    /**
     * Runs only when the manifest lets the activity handle configuration changes itself; landscape
     * makes the window full screen without layout limits, portrait removes both flags.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The current resources are read rather than newConfig, and a square or undefined
        // orientation changes nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 监听屏幕横向状态

            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 监听竖屏状态
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Queues an upload of a picked mp3 audio or mp4 video file; the type decides the upload key,
     * with 1 for audio and 0 for video.
     */
    private void chooseResule(String filePath, String mediaType) {
        if (IsStringUtil.isEmpty(filePath))
            return;

        final int TYPE_AUDIO = 1;
        final int TYPE_VIDEO = 0;

        int recordType = -1;
        if (mediaType.contains("audio")) {
            recordType = TYPE_AUDIO;
        } else if (mediaType.contains("video")) {
            recordType = TYPE_VIDEO;
        }
        // The extension is the text after the last dot and must match exactly: "clip.mp4" passes
        // as video, while "clip.MP4" or a name without a dot is rejected with a toast.
        String[] pathArray = filePath.split("\\.");
        if (recordType == TYPE_AUDIO && "mp3".equals(pathArray[pathArray.length - 1])
                || recordType == TYPE_VIDEO && "mp4".equals(pathArray[pathArray.length - 1])) {
            //xxx.mp4 或 xxx.mp3
            File photoFile = new File(filePath);
            if (!photoFile.exists() || !photoFile.isFile() || photoFile.length() <= 0) {
                showToastMsg(R.string.toast_not_file);
                return;
            }

            // The file travels to the handler as message 666 with the record type in arg1, where
            // the upload starts.
            Message message = new Message();
            message.what = 666;
            message.obj = photoFile;
            message.arg1 = recordType;
            handler.sendMessage(message);
        } else {
            ToastUtil.showToast(this, R.string.only_mp3_nad_mp4);
        }
    }

    /**
     * Takes a photo for the page once camera and storage permissions are held; homework upload
     * pages use the custom camera screen, others the system camera through photo().
     */
    private void openCameraClick() {
        isPhotoPopShow = true;
        if (menuWindow != null)
            menuWindow.dismiss();
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted to skip the permission dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // The choice depends on the shared static nowURL, so it follows the last navigation
            // seen by any instance.
            if (nowURL != null && nowURL.contains("uploadhomework.view")) {
                AllCameraActivity.startActivity(ISFirstWebviewActivity.this);
            } else {
                photo();
            }
        } else {
            PermissionDialog.showPermissionDialog(ISFirstWebviewActivity.this, getString(R.string.permission_no_camera_take_photo), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View v) {
                    dialog.dismiss();
                    AndPermission.with(ISFirstWebviewActivity.this)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .onGranted(new Action() {
                                           @Override
                                           public void onAction(List<String> permissions) {
                                               if (nowURL != null && nowURL.contains("uploadhomework.view")) {
                                                   AllCameraActivity.startActivity(ISFirstWebviewActivity.this);
                                               } else {
                                                   photo();
                                               }
                                           }
                                       }
                            )
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    if (AndPermission.hasAlwaysDeniedPermission(ISFirstWebviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
                                        final SettingService settingService = AndPermission.permissionSetting(ISFirstWebviewActivity.this);
                                        ISAlertDialog isAlertDialog = new ISAlertDialog(ISFirstWebviewActivity.this, R.style.ISDialogTheme);
                                        isAlertDialog.setTitle(R.string.toast_tishi);
                                        isAlertDialog.setMessage(getString(R.string.permission_no_camera_take_photo));
                                        isAlertDialog.setCancelable(false);
                                        isAlertDialog.setPositiveButton(R.string.confirm, (dialogInterface, viewId) -> {
                                            dialogInterface.dismiss();
                                            settingService.execute();
                                        });

                                        isAlertDialog.setNegativeButton(R.string.cancel, (dialogInterface, viewId) -> {
                                            dialogInterface.dismiss();
                                            settingService.cancel();
                                        });
                                        isAlertDialog.show();
                                    } else {
                                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.permission_no_camera_take_photo);
                                    }
                                    // After a denial the page's callback is answered with null so
                                    // its chooser can be used again.
                                    if (mUploadMessage != null)
                                        mUploadMessage.onReceiveValue(null);
                                    mUploadMessage = null;
                                }
                            }).start();
                }
            }, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View v) {
                    dialog.dismiss();
                    // Declining the explanation dialog also answers null, so the page is never
                    // left waiting.
                    if (mUploadMessage != null)
                        mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            });


        }
    }

    // 拍照
    public void photo() {
        // Starts the system camera writing to the fixed temp file; the result arrives under PHOTO,
        // where the file is read, rotated and compressed.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            ToastUtil.showToast(this, R.string.toast_not_neicun);
            return;
        }

        try {
            // The temp folder is created first so the camera app has a place to write.
            File destDir = new File(localTempImgDir);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            // The extra orientation and video quality values are passed as given; the output URI
            // makes the camera write the full image instead of returning a thumbnail.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            Uri uri = FileUtils.getFileUri(this, new File(destDir, localTempImgFileName));
            // FileUtils builds the URI handed to the camera app for the output file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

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

    private String writeFile(Intent intent) {
        File destDir = new File(localTempImgDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
        File file = new File(destDir, localThumbnailFileName);
        if (file.exists())
            file.delete();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Receives the app's payment broadcast, copies the order fields and the payment result map
     * into one map, and hands it to the handler on the main thread as message 1001.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Order fields are copied first, so a key also present in the payresult map is
            // overwritten by the value from that map.
            Map<String, String> map = new HashMap<>();
            map.put("aliresult", intent.getStringExtra("aliresult"));
            map.put("payname", intent.getStringExtra("payname"));
            map.put("payid", intent.getStringExtra("payid"));
            map.put("payuserid", intent.getStringExtra("payuserid"));
            map.put("price", intent.getStringExtra("price"));
            map.put("paytype", intent.getStringExtra("paytype"));
            map.put("tradeno", intent.getStringExtra("tradeno"));
            map.put("payFrom", intent.getStringExtra("payFrom"));
            map.put("addressId", intent.getStringExtra("addressId"));

            // The network result map is expected under payresult and supplies the fields PayResult
            // reads.
            Map<String, String> networkMap = (Map<String, String>) intent.getSerializableExtra("payresult");
            map.putAll(networkMap);

            // Forwarding through the handler puts the result processing and any toasts on the main
            // thread.
            Message message = new Message();
            message.what = 1001;
            message.obj = map;
            handler.sendMessage(message);

        }

    }

    /**
     * Created on the main thread during construction, so it runs on the main looper; it serves
     * payment results (1001), queued uploads (666), upload results (1011) and upload failures
     * (1012).
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001://接收广播
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    // PayResult reads the status and result from the merged map built by the
                    // receiver.
                    PayResult payResult = new PayResult(map);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    try {
                        // When the result JSON holds a trade response object, its trade number
                        // replaces tradeno; if parsing fails, the broadcast's tradeno is kept.
                        JSONObject jsonWxPayObj = new JSONObject(resultInfo);
                        JSONObject sb = jsonWxPayObj.getJSONObject("alipay_trade_app_pay_response");
                        String trade_no = sb.getString("trade_no");//支付宝交易流水号
                        map.put("tradeno", trade_no);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only status "9000" runs doActionAfterPay; the other known codes select
                    // different toasts, and any other code shows the failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.toast_yes_pay);
                        doActionAfterPay(map);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.toast_zhifu_yes);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.pay_cancel);
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.network_error);
                    } else {
                        // 该笔订单失败
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.toast_zhifu_not);
                    }
                    break;

                // Message 666 from chooseResule: an existing regular file is uploaded with the
                // record type as key, with results sent back to this handler.
                case 666:
                    File file = (File) msg.obj;
                    int key = msg.arg1;
                    if (file != null && file.exists() && file.isFile()) {
                        List<String> strArr = new ArrayList<String>();
                        strArr.add(file.getAbsolutePath());
                        // A non-empty callback address is used as the upload target; otherwise the
                        // learning prefix plus the upload path from resources.
                        String ISLEARN_TINKE_CALLBACK = ISConstant.IS_TINKE_CALLBACK;
                        if (ISLEARN_TINKE_CALLBACK != null && !ISLEARN_TINKE_CALLBACK.equals("")) {
                            RecordHttpMultipartPostUtil httpMultipartPostUtil = new RecordHttpMultipartPostUtil(ISFirstWebviewActivity.this, strArr,
                                    ISLEARN_TINKE_CALLBACK, ISConstant.ISLEARN_UUID, key, ISFirstWebviewActivity.this.handler);
                            httpMultipartPostUtil.execute();
                        } else {
                            //获取音频文件上传URL
                            String url = ISConstant.HTML5_ISLEARN_PREFIX + getString(R.string.islearn_upload);
                            RecordHttpMultipartPostUtil httpMultipartPostUtil = new RecordHttpMultipartPostUtil(ISFirstWebviewActivity.this, strArr,
                                    url, ISConstant.ISLEARN_UUID, key, ISFirstWebviewActivity.this.handler);
                            httpMultipartPostUtil.execute();
                        }
                    }
                    break;

                // Message 1011 carries the uploader's result list: a media JSON string, a duration
                // in long form and a display time string.
                case 1011:
                    ArrayList list = (ArrayList) msg.obj;
                    String localUrl = (String) list.get(0);
                    long time = (long) list.get(1);
                    String timeStr = (String) list.get(2);

                    // The key arrives in arg1; "0" passes the thumbnail path and any other value
                    // an empty fifth argument.
                    String fileKey = String.valueOf(msg.arg1);// key #0视频，1音频

                    MediaJsonBean bean = new Gson().fromJson(localUrl, MediaJsonBean.class);
                    // Both branches call the page's showZp with the same seven arguments as the
                    // recording results in onActivityResult.
                    if ("0".equals(fileKey)) {
                        mWebView.loadUrl("javascript:showZp" + "('" + bean.getFileName() + "','"
                                + bean.getLocalUrl() + "','" + bean.getUrl() + "','"
                                + fileKey + "','" + bean.getImgPath() + "','" + timeStr + "','" + String.valueOf(time) + "')");
                    } else {
                        mWebView.loadUrl("javascript:showZp" + "('" + bean.getFileName() + "','"
                                + bean.getLocalUrl() + "','" + bean.getUrl() + "','"
                                + fileKey + "','" + "" + "','" + timeStr + "','" + String.valueOf(time) + "')");
                    }


                    break;
                case 1012:
                    ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.upload_failed);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 根据用户选择执行不同操作
    private void doActionAfterPay(Map<String, String> mapInfo) {
        // Reports a successful payment to the server for the screen named by payFrom and then
        // notifies the page; payFrom values other than the two handled cases do nothing.
        if (mapInfo == null) return;

        // The value is switched on directly, so it must be present in the map.
        String flag = mapInfo.get("payFrom");
        switch (flag) {
            case "pay_from_jifen":// ISShop支付成功
                // Shop payments post user, product, pay type, address and trade number, then call
                // the page's paySuccess when the server returns flag true.
                String suburl = ISConstant.HTML5_ISSHOP_PREFIX + getString(R.string.method_jifen_online);
                Map<String, Object> jifenMap = new HashMap<>();
                jifenMap.put("uid", mapInfo.get("payuserid"));
                jifenMap.put("product_id", mapInfo.get("payid"));
                jifenMap.put("payType", mapInfo.get("paytype"));
                jifenMap.put("ua_id", mapInfo.get("addressId"));
                jifenMap.put("order_payNum", mapInfo.get("tradeno"));
                ISHttpUtils.post(suburl, null, jifenMap, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            boolean success = obj.getBoolean("flag");
                            if (success) {
                                ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.isshop_toast_pay_success);
                                // A false flag shows nothing; only a JSON error shows the
                                // subscribe failure toast.
                                mWebView.loadUrl("javascript:;paySuccess()");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                        }
                    }

                    @Override
                    public void onFail(String str, String errorMessage) {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.isshop_toast_pay_fail);

                    }

                    @Override
                    public void onFail(int resourceId, String errorMessage) {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.isshop_toast_pay_fail);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onProgress(double progress) {
                    }
                });

                break;
            case "pay_from_is_learn":// ISLearn支付成功
                //将支付订单信息传到后台
                String subUrl = ISConstant.HTML5_ISLEARN_PREFIX + getString(R.string.islearn_zhifupay);
                // Learning payments post product, user, price, trade number and pay type; on
                // success the product id is passed to the page's returnShow.
                Map<String, Object> studyMap = new HashMap<>();
                studyMap.put("la_uuid", mapInfo.get("payid"));
                studyMap.put("u_uuid", mapInfo.get("payuserid"));
                studyMap.put("lo_price", mapInfo.get("price"));
                studyMap.put("lo_num", mapInfo.get("tradeno"));
                studyMap.put("lo_type", mapInfo.get("paytype"));

                ISHttpUtils.post(subUrl, null, studyMap, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            boolean success = obj.getBoolean("flag");
                            if (success) {
                                // 将订单号返回给界面
                                ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.islearn_toast_subscribe_success);
                                // The page receives the product id from the payment map, quoted as
                                // a string.
                                mWebView.loadUrl("javascript:;returnShow('" + mapInfo.get("payid") + "')");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                        }

                    }

                    @Override
                    public void onFail(String str, String errorMessage) {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                    }

                    @Override
                    public void onFail(int resourceId, String errorMessage) {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onProgress(double progress) {
                    }

                });
                break;
        }
    }

    /**
     * The hardware back key walks page history like the title back button; with no history the
     * default handling closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            webviewback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * WebView client that routes payment and phone schemes to other apps, turns rewritten new-tab
     * links into new screens, shows the loading overlay for ordinary navigations, and applies
     * title, button and refresh flags after each page.
     */
    private class MyISWebViewClient extends ISWebViewClient {
        /**
         * Diagnostic state: the last loaded resource, when it loaded and the current progress,
         * read together by getLastResourceInfo.
         */
        private String lastLoadedResource = "";
        private long lastResourceTime = 0;
        private int currentProgress = 0;
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Every subresource updates these fields, so during a slow load they show the most
            // recent request.
            lastLoadedResource = url;
            lastResourceTime = System.currentTimeMillis();
            Log.d("cjqlog", "加载资源: " + url + " | 当前进度: " + currentProgress + "%");
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Payment-app URLs are opened with ACTION_VIEW outside the WebView and the load is
            // consumed; returning from that app does not reload the page.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (AppInfoUtil.isIntentAvaileble(ISFirstWebviewActivity.this, intent)) {
                        ISFirstWebviewActivity.this.startActivity(intent);
                    } else {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.alert_no_intent_target);
                    }
                    // needRefresh is cleared so the page state survives the trip to the payment
                    // app.
                    needRefresh = false;
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ISFirstWebviewActivity.this.showToastMsg(R.string.not_support_wx);
                    mWebView.goBack();
                    return true;
                }
            } else if (url.startsWith("alipays://platformapi/startApp")) {
                // 如果没有安装支付宝时，
                try {
                    // The second payment scheme is opened the same way; if starting fails, a toast
                    // appears and the page steps back.
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (AppInfoUtil.isIntentAvaileble(ISFirstWebviewActivity.this, mIntent)) {
                        ISFirstWebviewActivity.this.startActivity(mIntent);
                    } else {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.alert_no_intent_target);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ISFirstWebviewActivity.this.showToastMsg(R.string.not_support_ali);
                    mWebView.goBack();
                    return true;
                }

            } else if (url.startsWith("tel:")) {
                // tel: links place the call directly with ACTION_CALL, which needs the CALL_PHONE
                // permission.
                final Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                //检测是否获取打电话的权限
                if (ContextCompat.checkSelfPermission(ISFirstWebviewActivity.this, Manifest.permission.CALL_PHONE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, an explanation dialog starts the request; a grant
                    // places the call, and a permanent denial offers the settings screen.
                    PermissionDialog.showPermissionDialog(ISFirstWebviewActivity.this, ISFirstWebviewActivity.this.getString(R.string.permission_no_call_phone), new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View v) {
                            dialog.dismiss();
                            AndPermission.with(ISFirstWebviewActivity.this)
                                    .permission(Manifest.permission.CALL_PHONE)
                                    .rationale(new Rationale() {
                                        @Override
                                        public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                            PermissionDialog.showPermissionDialog(ISFirstWebviewActivity.this, ISFirstWebviewActivity.this.getString(R.string.permission_no_call_phone), executor, null);

                                        }
                                    })
                                    .onGranted(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {

                                            if (AppInfoUtil.isIntentAvaileble(ISFirstWebviewActivity.this, phoneIntent)) {
                                                ISFirstWebviewActivity.this.startActivity(phoneIntent);
                                            } else {
                                                ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.alert_no_intent_target);
                                            }
                                        }
                                    }).onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    if (AndPermission.hasAlwaysDeniedPermission(ISFirstWebviewActivity.this, new String[]{Manifest.permission.CALL_PHONE})) {
                                        final SettingService settingService = AndPermission.permissionSetting(ISFirstWebviewActivity.this);
                                        ISAlertDialog.createDialog(ISFirstWebviewActivity.this, R.string.alert, ISFirstWebviewActivity.this.getString(R.string.permission_no_call_phone), R.string.confirm,
                                                new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View v) {
                                                        settingService.execute();
                                                        dialog.dismiss();
                                                    }
                                                }, R.string.cancel,
                                                new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View v) {
                                                        settingService.cancel();
                                                        dialog.dismiss();
                                                    }
                                                }).show();

                                    } else {
                                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.permission_no_call_phone);
                                    }
                                }
                            }).start();
                        }
                    }, null);

                } else {
                    if (AppInfoUtil.isIntentAvaileble(ISFirstWebviewActivity.this, phoneIntent)) {
                        ISFirstWebviewActivity.this.startActivity(phoneIntent);
                    } else {
                        ToastUtil.showToast(ISFirstWebviewActivity.this, R.string.alert_no_intent_target);
                    }
                }

                // tel: links are always consumed so the WebView never tries to load them.
                return true;

            } else if (url.startsWith("newtab:")) {
                // Links the page marked as newtab: by the script injected in onPageFinished arrive
                // here; the prefix is removed to get the real address.
                String originUrl = url.replace("newtab:", "");
                // Image addresses open the big photo viewer at index 0; any other address opens a
                // new instance of this activity.
                if (FileUtils.isBitmapFile(originUrl)) {
                    ArrayList<String> pathList = new ArrayList<>();
                    pathList.add(originUrl);
                    BigPhotoViewActivity.startActivity(ISFirstWebviewActivity.this, pathList, 0);
                } else {
                    startActivityWithUrl(ISFirstWebviewActivity.this, originUrl, "", "");
                }
                return true;
            } else {
                // Ordinary navigation: the URL is recorded, so onPageFinished can ignore other
                // frames, and camera choice can check the page.
                nowURL = url;
                // The progress helper is released and replaced so the new load starts from an
                // empty bar.
                if (slowlyProgressBar != null) {
                    slowlyProgressBar.destroy();
                    slowlyProgressBar = null;
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                }

                // The loading overlay replaces the page until onProgressChanged reports 100.
                autoLoginLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                if (!isFinishing()) {
                    Glide.with(ISFirstWebviewActivity.this).load(R.drawable.loading_change_school).asGif().fitCenter().into(autoLoginImage);//loading
                }
            }

            // The base client decides whether the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Each page start resets progress, records the URL and applies button flags from the URL,
         * unless a menu or edit action has set param_bl.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("cjqlog", "onPageStarted: " + url);
            currentProgress = 0;
            nowURL = url;
            // param_bl keeps the buttons chosen by the edit or menu action instead of re-reading
            // them from the new URL.
            if (!param_bl) {
                Show_hide(url);
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * After each page: handles the payment check page, sets the native title, injects a script
         * that turns target=_blank links into newtab: links opened by shouldOverrideUrlLoading,
         * then applies navi and refresh flags and the edit mode.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("cjqlog", "onPageFinished: " + url);
            currentProgress = 100;
            // Example: the first finished load of the payment check page sets isloadWXpay, and the
            // second clears it and steps back in history.
            if (url.contains("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                if (isloadWXpay) {
                    isloadWXpay = false;
                    webviewback();
                } else {
                    isloadWXpay = true;
                }
            }


            // A finished URL other than the last recorded navigation (for example a frame) skips
            // the title, link script and flags.
            if (!IsStringUtil.isEmpty(nowURL) && !url.equals(nowURL)) {
                super.onPageFinished(view, url);
                return;
            }

            // The page title is used unless it contains "view?" or appears inside the URL, which
            // covers pages whose title is just their address.
            if (view.getTitle() != null && !view.getTitle().contains("view?") && view.getUrl() != null && !view.getUrl().contains(view.getTitle())) {
                String titleString = view.getTitle();
                if (titleString.contains("IS")) {
                    titleString = titleString.replace("IS", "IS");
                }
                titleView.setText(titleString);
            }

            // 对目标为“_blank”进行特殊处理
            view.loadUrl("" +
                    "javascript:" +
                    "" +
                    "var allLinks = document.getElementsByTagName('a');" +
                    "" +
                    "if (allLinks) {" +
                    "  var i;" +
                    "  for (i=0; i<allLinks.length; i++) {" +
                    "    var link = allLinks[i];" +
                    "    var target = link.getAttribute('target');" +
                    "    if (target && target == '_blank') {" +
                    "      link.href = 'newtab:'+link.href;" +
                    "      link.setAttribute('target','_self');" +
                    "    }" +
                    "  }" +
                    "}");

            //navi
            if (url.contains("navi=0")) {
                // "navi=0" hides the title bar and "navi=1" shows it; in both cases
                // "refresh=false" turns off the reload on resume and its absence turns it on. URLs
                // without either flag keep the current settings.
                isShowTitle = false;
                if (url.contains("refresh=false")) {
                    needRefresh = false;
                } else {
                    needRefresh = true;
                }
            } else if (url.contains("navi=1")) {
                isShowTitle = true;
                if (url.contains("refresh=false")) {
                    needRefresh = false;
                } else {
                    needRefresh = true;
                }
            }

            // The status bar spacer replaces the hidden title bar so the page does not slide under
            // the status bar.
            if (isShowTitle) {
                layout.setVisibility(View.VISIBLE);
                statusBarView.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.GONE);
                statusBarView.setVisibility(View.VISIBLE);
            }

            // The skip of Show_hide applies to one navigation only, so it is cleared once the page
            // finishes.
            param_bl = false;

            // In edit mode the edit button is hidden, posted to the view's message queue.
            if (url.contains("&edit=yes")) {
                mWebView.post(() -> editBtn.setVisibility(View.INVISIBLE));
            }
            super.onPageFinished(view, url);
        }

        /**
         * Fed by onProgressChanged so progress appears in the resource log and in
         * getLastResourceInfo.
         */
        public void setCurrentProgress(int progress) {
            this.currentProgress = progress;
        }

        // 可以添加方法用于外部获取最后资源信息
        public long getLastResourceTime() {
            return lastResourceTime;
        }

        /**
         * Used by onProgressChanged between 80 and 99 percent to log where a load is waiting.
         */
        public String getLastResourceInfo() {
            return "最后资源: " + lastLoadedResource + " | 进度: " + currentProgress + "% | 时间: " + lastResourceTime;
        }
    }


    /**
     * Answers the pending chooser with null when the photo popup closes without a picker being
     * started, so the page can open it again.
     */
    private PopupWindow.OnDismissListener photoPopuDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Pickers set isPhotoPopShow before dismissing, so their own callbacks answer the page
            // instead.
            if (mUploadMessage != null && !isPhotoPopShow) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    };

    //item点击事件
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        // Turns a tapped menu row into the next page: most views append the position as the type
        // number to webviewUrl and replace the page location through JavaScript, while attendance
        // views open the device dialogs.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Both file views target the add view with the launch param; the second also carries a
            // share group parameter.
            String urlCamera = WebUrlParamUtil.generateUrlWithViewname(ISFirstWebviewActivity.this, schoolIP, "add.view") + intentParam + "&type=";
            String urlRight = WebUrlParamUtil.generateUrlWithViewname(ISFirstWebviewActivity.this, schoolIP, "add.view") + intentParam + "&type=&rfgroup=share";
            // The position is stored before branching, so initViews and onNewIntent can later use
            // it to pick the teacher exam view.
            selectedType = position;
            // Only the first row of these two views opens the add page; other rows fall through to
            // the generic branch below.
            if (selectedType == 0 && "rayfile.view".equals(intentViewname)) {
                mWebView.loadUrl("javascript:;" + "window.location.replace('"
                        + urlCamera + "');");
            } else if (selectedType == 0 && "rayfiles.view".equals(intentViewname)) {
                mWebView.loadUrl("javascript:;" + "window.location.replace('"
                        + urlRight + "');");
            } else if ("news.view".equals(intentViewname)) {
                // News row 0 reloads the base list and row n loads type n minus 1; for example row
                // 2 appends "1" to give "...&type=1".
                if (selectedType == 0) {
                    mWebView.loadUrl("javascript:;" + "window.location.replace('"
                            + webviewUrl + "');");
                } else {
                    // webviewUrl ends with "&type=", so the number lands right after it.
                    String url = webviewUrl + (selectedType - 1);
                    mWebView.loadUrl("javascript:;" + "window.location.replace('"
                            + url + "');");
                }
            }
            //通讯录
            else if ("address.view".equals(intentViewname)) {
                // The row whose label equals the phone contact string uses type 0; any other row
                // at position p uses p + 1.
                if (getString(R.string.chat_title_phone_contact).equals(strList[position])) {
                    selectedType = 0;
                } else
                    selectedType = position + 1;

                String optPart = "";

                // The value paired with the label is appended after the type; positions beyond the
                // table add nothing.
                if (position < optBtnArray.length) {
                    optPart = optBtnArray[position][1];
                }
                // Example: position 1 with value "&g=5" gives webviewUrl + "2&g=5".
                String url = webviewUrl + selectedType + optPart;
                mWebView.loadUrl("javascript:;" + "window.location.replace('"
                        + url + "');");
            }


            else if (intentViewname.contains("dkkq.view")
                    || intentViewname.contains("dkkqNew.view")) {
                // The tapped position is used as the flag: 0 sends device info, 1 sends Wi-Fi info
                // and 2 updates the phone id.
                showSendInfoAlert(selectedType);
            } else {
                String url = webviewUrl + selectedType;
                mWebView.loadUrl("javascript:;" + "window.location.replace('"
                        + url + "');");
            }

            // Marks the coming navigation so onPageStarted does not re-read button flags, then
            // closes the menu.
            param_bl = true;
            popupWindow.dismiss();
        }
    };

    /**
     * Asks the server whether this device is registered for attendance; flag 1 or 3 shows a dialog
     * that leads to showSendInfoAlert with 2 or 0, and flag 2 shows the message only.
     */
    private void checkPhoneId() {
        String url = schoolIP + getString(R.string.myis_kaoqin_check_phone_id);
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userID);
        param.put("sl_id", schoolID);
        param.put("mac", PhoneInfoUtil.getPhoneSerialNo(this));
        param.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);
        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String str) {
                UpdatePhoneIdJsonBean updatePhone = new Gson().fromJson(str, UpdatePhoneIdJsonBean.class);
                // Flags 1 and 3 share a non-cancellable dialog without a close control, so the
                // user must pick confirm or cancel.
                if (1 == updatePhone.getFlag() || 3 == updatePhone.getFlag()) {
                    ISAlertDialog dialog = new ISAlertDialog(ISFirstWebviewActivity.this, R.style.ISDialogTheme);
                    dialog.setTitle(R.string.alert);
                    dialog.setMessage(updatePhone.getMsg());
                    //弹出提示
                    dialog.setPositiveButton(R.string.confirm, (iSAlertDialog, v) -> {
                        iSAlertDialog.dismiss();
                        // Confirm maps flag 1 to a phone id update and flag 3 to sending device
                        // info.
                        if (1 == updatePhone.getFlag()) {
                            showSendInfoAlert(2);
                        } else if (3 == updatePhone.getFlag()) {
                            showSendInfoAlert(0);
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, (iSAlertDialog, v) -> {
                        iSAlertDialog.dismiss();
                        // Cancelling closes the screen only for flag 1; flag 3 leaves the page
                        // open.
                        if (1 == updatePhone.getFlag()) {
                            finish();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.setCloseViewVisible(false);
                    dialog.show();
                } else if (2 == updatePhone.getFlag()) {
                    ISAlertDialog dialog = new ISAlertDialog(ISFirstWebviewActivity.this, R.style.ISDialogTheme);
                    dialog.setTitle(R.string.alert);
                    dialog.setMessage(updatePhone.getMsg());
                    //弹出提示
                    dialog.setPositiveButton(R.string.confirm, (iSAlertDialog, v) -> iSAlertDialog.dismiss());
                    dialog.setCancelable(false);
                    dialog.setCloseViewVisible(false);
                    dialog.show();
                }
            }

            @Override
            public void onFail(String str, String errorMessage) {
                ToastUtil.showToast(ISFirstWebviewActivity.this, str);
            }

            @Override
            public void onFail(int resourceId, String errorMessage) {
                ToastUtil.showToast(ISFirstWebviewActivity.this, resourceId);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(double progress) {
            }
        });
    }

    /**
     * 默认：
     * 1.竖屏，
     * 2.showbtn(true)
     */
    public static Intent getIntentWithUrl(Context context, String loadUrl, String param, String orientation) {
        // Builds a URL launch intent; null values become "" and a param without a leading "&" gets
        // one, so "a=1" is stored as "&a=1" and appended directly to the generated URL.
        Intent intent = new Intent(context, ISFirstWebviewActivity.class);
        if (loadUrl != null) {
            intent.putExtra(INTENT_KEY_URL, loadUrl);
        } else {
            intent.putExtra(INTENT_KEY_URL, "");
        }

        if (param != null) {
            // The leading "&" lets the param follow the generated query string directly, and an
            // empty orientation later defaults to portrait.
            if (param.startsWith("&")) {
                intent.putExtra(INTENT_KEY_PARAM, param);
            } else {
                intent.putExtra(INTENT_KEY_PARAM, "&" + param);
            }
        } else {
            intent.putExtra(INTENT_KEY_PARAM, "");
        }

        if (orientation != null) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }

        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Fragment variant of the URL launch; the result returns to the fragment under request code
     * 35624.
     */
    public static void startActivityForResultWithUrl(Fragment fragment, String loadUrl, String param, String orientation) {
        Intent intent = new Intent(fragment.getContext(), ISFirstWebviewActivity.class);
        if (loadUrl != null) {
            intent.putExtra(INTENT_KEY_URL, loadUrl);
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

        if (orientation != null) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        // The request code lets the caller tell this screen's result apart.
        fragment.startActivityForResult(intent, 35624);
    }

    /**
     * Activity variant with the same extras and request code 35624.
     */
    public static void startActivityForResultWithUrl(Activity activity, String loadUrl, String param, String orientation) {
        Intent intent = new Intent(activity, ISFirstWebviewActivity.class);
        if (loadUrl != null) {
            intent.putExtra(INTENT_KEY_URL, loadUrl);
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

        if (orientation != null) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        activity.startActivityForResult(intent, 35624);
    }

    /**
     * 默认：
     * 1.竖屏，
     * 2.showbtn(true)
     */
    public static void startActivityWithUrl(Context context, String loadUrl, String param, String orientation) {
        // Starts a URL launch directly; showBtn is not put, so onCreate reads its default of true.
        Intent intent = new Intent(context, ISFirstWebviewActivity.class);

        if (loadUrl != null) {
            intent.putExtra(INTENT_KEY_URL, loadUrl);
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

        if (orientation != null) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        context.startActivity(intent);
    }

    /**
     * Same as the URL launch above but passes showBtn, so false keeps the option and edit buttons
     * hidden whatever the page asks.
     */
    public static void startActivityWithUrl(Context context, String loadUrl, String param, String orientation, boolean showBtn) {
        Intent intent = new Intent(context, ISFirstWebviewActivity.class);
        if (loadUrl != null) {
            intent.putExtra(INTENT_KEY_URL, loadUrl);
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

        if (orientation != null) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }

        intent.putExtra(INTENT_KEY_SHOWBTN, showBtn);
        context.startActivity(intent);
    }

    /**
     * Part-URL launch; no orientation is put, so initViews defaults it to portrait, and the part
     * is joined to the school server address.
     */
    public static void startActvityWithParurl(Context context, String loadParurl, String param) {
        Intent intent = new Intent(context, ISFirstWebviewActivity.class);
        if (loadParurl != null) {
            intent.putExtra(INTENT_KEY_PARTURL, loadParurl);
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
        context.startActivity(intent);
    }

    /**
     * Builds a view-name launch intent without starting it; the view name drives the teacher
     * mapping and special views in initViews.
     */
    public static Intent getIntentWithViewName(Context context, String loadViewName, String param, String orientation) {
        Intent intent = new Intent(context, ISFirstWebviewActivity.class);
        if (loadViewName != null) {
            intent.putExtra(INTENT_KEY_VIEWNAME, loadViewName);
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

        if (orientation != null) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        return intent;
    }

    /**
     * Starts a view-name launch with the same extras as getIntentWithViewName; the context must be
     * able to start an activity.
     */
    public static void startActvityWithViewName(Context context, String loadViewName, String param, String orientation) {
        Intent intent = new Intent(context, ISFirstWebviewActivity.class);
        if (loadViewName != null) {
            intent.putExtra(INTENT_KEY_VIEWNAME, loadViewName);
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

        if (orientation != null) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        context.startActivity(intent);
    }

}
