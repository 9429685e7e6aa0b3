package com.example.is.activities.myis;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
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
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.OnCompressListener;

/**
 * 可逐层返回的webview页面
 */
public class ISBackWebviewActivity extends BaseActivitySimple {
    /**
     * Request code whose result only clears needRefresh in onActivityResult; nothing is read from
     * the returned intent.
     */
    private static final int NO_REFRESH = 100;
    /**
     * Request code of the camera intent started by photo(); its result is read back from the fixed
     * temp file rather than from the returned intent.
     */
    private static final int PHOTO = 1;// 拍照
    /**
     * Shares the local-image branch of onActivityResult with request code 5633, which expects the
     * picked image as the returned intent's data URI.
     */
    private static final int TAKE_PICTURE = 2;
    /**
     * Public request codes handled in onActivityResult: the two recording codes expect a
     * serialized result list of JSON, duration and id and push it into the page with showZp, while
     * the two selection codes hand a file path to chooseResule for checking and upload.
     */
    public static final int REC_AUDIO = 111; //录制音频
    public static final int REC_VIDEO = 222; //录制视频
    public static final int SELECT_VIDEO = 6789; //选择视频
    public static final int SELECT_AUDIO = 7890; //选择音频

    /**
     * Extra keys shared by the static starters, onNewIntent, initData and onSaveInstanceState;
     * initData also reads the same names as query parameters of a deep-link URI, so renaming one
     * changes every entry path at once.
     */
    private static final String INTENT_KEY_VIEWNAME = "viewname"; //跳转的viewname
    private static final String INTENT_KEY_URL = "url"; //跳转的url
    private static final String INTENT_KEY_PARAM = "param"; //参数
    private static final String INTENT_KEY_SHOWBTN = "showBtn"; //是否显示右边按钮
    private static final String INTENT_KEY_ORIENTATION = "orientation"; //屏幕方向
    private static final String INTENT_KEY_PARTURL = "parturl"; //部分url
    /**
     * Values of skipType; when several inputs are present a non-empty full URL wins over a
     * non-empty partial URL, which wins over a viewname.
     */
    private final int INTENT_SKIP_BY_URL = 1;       //webview按照url跳转
    private final int INTENT_SKIP_BY_VIEWNAME = 2;  //webview按照viewname跳转
    private final int INTENT_SKIP_BY_PARTURL = 3;   //webview按照部分url跳转

    private LinearLayout linweb = null; //外层布局
    private RelativeLayout layout, webLayout; // 标题栏布局；webview容器
    public static Bitmap bitmap;
    private ImageButton backBtn;//返回按钮
    private TextView titleView; // 标题
    private IconFontTextView titleClose;//关闭按钮
    private ImageButton optBtn;//设置按钮
    private ImageButton editBtn;
    private SimpleAdapter adapter;
    /**
     * Popup menu data: strList holds the labels sent by the page, string_by keeps each label with
     * its paired value, and oList is the adapter row list that initdata rebuilds from strList each
     * time a popup opens.
     */
    private ArrayList<Map<String, Object>> oList;
    private String string_by[][];
    private String strList[];
    private PopupWindow popupWindow;
    private WindowManager windowManager;
    private boolean showBtn; //是否显示右边按钮
    /**
     * Index of the last tapped popup row; besides choosing the URL in clickListener it is read
     * when a non-teacher opens the gaokao test viewname, where a value of 1 picks the teacher test
     * variant instead.
     */
    private int selectedType = 0;//选中的菜单项
    private String schoolIP, schoolID, userID;
    /**
     * Chosen in initData and again in onNewIntent from which start values are non-empty; it
     * decides which WebUrlParamUtil builder produces peram_url and whether the role-based viewname
     * swap runs.
     */
    private int skipType; //1代表跳url，2代表跳viewname，3代表跳部分url
    private String userType, navicolor;//教师，学生状态；导航栏颜色
    private String intentViewname, intentUrl, intentParturl, intentParam, orientation; //viewname，url,参数,屏幕方向"1"或者"0"
    /**
     * Base URL of the start page, built as the generated URL plus intentParam plus "&type="; menu
     * clicks append the row number, so "...&type=" becomes "...&type=2", and the edit button
     * appends "&edit=yes" instead.
     */
    private String peram_url; //当前页面的路径
    public static ISBackWebviewActivity activity;
    /**
     * Set after a menu click or the edit button so that onPageStarted does not run Show_hide for
     * the page that follows; onPageFinished clears it again once a page with a usable title
     * finishes loading.
     */
    private boolean param_bl;//判断是否是第二次加载webview
    Receiver receiver;
    /**
     * Shared header map: setHeadData clears and refills this same object in place, and addWeb's
     * clients capture it, so URLs pushed later by link clicks reuse whatever token was set most
     * recently.
     */
    public Map<String, String> webViewHead = new HashMap<>();
    /**
     * Handles a tap on a popup row by working out a URL and replacing the top WebView's location
     * through javascript:window.location.replace, so the page changes inside the current layer
     * without pushing a new one or touching historyUrls.
     */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Targets for row 0 on the two file-list viewnames; the second variant adds the share
            // group parameter to the same add.view URL.
            String addUrl = WebUrlParamUtil.generateUrlWithViewname(ISBackWebviewActivity.this, schoolIP, "add.view") + intentParam + "&type=";
            String addRfUrl = WebUrlParamUtil.generateUrlWithViewname(ISBackWebviewActivity.this, schoolIP, "add.view") + intentParam + "&type=&rfgroup=share";
            selectedType = position;
            // The top of the stack is the last child of webLayout; every page-directed call in
            // this class goes to that child.
            WebView webView = (WebView) webLayout.getChildAt(webLayout.getChildCount() - 1);
            if (selectedType == 0 && ("rayfile.view".equals(intentViewname))) {
                webView.loadUrl("javascript:;window.location.replace('" + addUrl + "');");
            } else if (selectedType == 0 && ("rayfiles.view".equals(intentViewname))) {
                webView.loadUrl("javascript:;window.location.replace('" + addRfUrl + "');");
            } else if ("news.view".equals(intentViewname)) {
                // On news.view row 0 reloads the base URL with an empty type and row n loads type
                // n - 1, so row 3 gives peram_url followed by 2.
                if (selectedType == 0) {
                    webView.loadUrl("javascript:;window.location.replace('" + peram_url + "');");
                } else {
                    String newsUrl = peram_url + (selectedType - 1);
                    webView.loadUrl("javascript:;window.location.replace('" + newsUrl + "');");
                }
            } else if ("address.view".equals(intentViewname)) {
                // On address.view the phone-contact label maps to type 0 and any other row at
                // position p to p + 1, followed by the value paired with that label; for p = 1
                // with paired value "x" the URL ends in "&type=2x".
                if (getString(R.string.chat_title_phone_contact).equals(strList[position])) {
                    selectedType = 0;
                } else {
                    selectedType = position + 1;
                }
                String type2 = "";
                // Reads the paired value only for positions inside the table filled from the
                // page's list; beyond it the suffix stays empty.
                if (position < string_by.length) {
                    type2 = string_by[position][1];
                }
                String url = peram_url + selectedType + type2;
                webView.loadUrl("javascript:;window.location.replace('" + url + "');");
            } else if (intentViewname.contains("dkkq.view") || intentViewname.contains("dkkqNew.view")) {
                // The attendance pages load no URL here; the row index picks the device-info
                // dialog, where 0 sends the phone identifier, 1 sends Wi-Fi details and 2 updates
                // the bound identifier.
                showSendInfoAlert(selectedType);
            } else {
                // Any other viewname appends the raw row index, so row 0 gives "&type=0" and row 4
                // gives "&type=4".
                String url = peram_url + selectedType;
                webView.loadUrl("javascript:;window.location.replace('" + url + "');");
            }
            param_bl = true;
            popupWindow.dismiss();
        }
    };
    /**
     * Static URL of the most recent page start or intercepted navigation; openCameraClick checks
     * it to send homework upload pages to AllCameraActivity, and addWeb1's onPageFinished compares
     * finishing URLs against it.
     */
    private static String nowURL;
    ProgressBar progressBar; //进度条
    private View statusBarView;
    private int statusBarHeight;
    /**
     * Progress animation helper; addWeb1 destroys and recreates it for each intercepted
     * navigation, onProgressChanged recreates it when it is null, and onDestroy releases it.
     */
    SlowlyProgressBarUtil slowlyProgressBar;
    /**
     * Icons for popup rows: initdata pairs drawable with news.view rows and studentvalue with
     * classestimate.view rows only when the label count equals the array length, four and three,
     * and gives every scorequery.view row the single scorequeryph icon.
     */
    private final int[] drawable = {R.drawable.sharefriend, R.drawable.notice_lo, R.drawable.notice, R.drawable.news};
    private final int[] studentvalue = {R.drawable.sharefriend, R.drawable.sextrement, R.drawable.scriticst};
    private final int[] scorequeryph = {R.drawable.stustart};

    /**
     * Camera output location: photo() passes this directory plus file name to the camera and the
     * PHOTO result reads the same path, which works because the name is fixed from the clock once
     * when this activity instance is created, so every photo taken by one instance reuses that
     * name.
     */
    private final String localTempImgDir = ISConstant.FILE_PATH_SYSTEM_IMAGE;
    private final String localTempImgFileName = System.currentTimeMillis() + ".jpg";
    private final String localThumbnailFileName = "temp_" + localTempImgFileName;
    /**
     * Pending file-chooser callback shared by both chooser entry points; it is raw because the
     * legacy path stores a ValueCallback of Uri and the newer one a ValueCallback of Uri[], so
     * each completion passes either a single Uri or an array by SDK level and then sets this to
     * null so the next chooser starts clean.
     */
    private ValueCallback mUploadMessage;
    /**
     * Parallel to the children of webLayout: entry i is the URL first loaded into child i, so
     * addWeb appends here before adding the view and webviewback removes both at the same index;
     * the URL-override code checks membership to decide between navigating in place and pushing a
     * new layer.
     */
    private ArrayList<String> historyUrls = new ArrayList<String>();
    private PopupPhotoUtil menuWindow;
    /**
     * Toggled each time the weixin pay check page finishes in addWeb1's client: the first finish
     * sets it and the next clears it and pops the top WebView.
     */
    private boolean isloadWXpay = false; // 判断是否已经加载过WX支付

    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallBack = null;

    /**
     * 标记是否需要刷新页面
     * true为需要刷新，flalse为不需要刷新
     */
    private boolean needRefresh = false;

    /**
     * Set when a page asks the bridge to open a browser; the next onResume that does not directly
     * follow onNewIntent then finishes the activity.
     */
    private boolean needFinish = false;

    /**
     * Whether the title bar is shown; navi=0 in the start param or in a finished page URL hides
     * it, and navi=1 in a finished URL shows it again.
     */
    private boolean isShowTitle = true; //是否显示标题栏

    /**
     * Main-thread message dispatcher: what 666 comes from chooseResule with a file to upload, 1001
     * from Receiver with payment data, and 1011 or 1012 carry upload success or failure for
     * uploaders created with this handler.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 666:
                    //上传选择的音视频文件
                    File file = (File) msg.obj;
                    // arg1 is the media type set by chooseResule, 0 for video and 1 for audio, and
                    // it is passed unchanged to the uploader.
                    int type = msg.arg1;
                    if (null != file && file.exists() && file.isFile()) {
                        RecordHttpMultipartPostUtil chatHttpMultipartPostUtil;
                        List<String> fileList = new ArrayList<String>();
                        fileList.add(file.getAbsolutePath());
                        // With no callback URL configured the file goes to the learning upload
                        // path under the HTML5 prefix; otherwise it goes to the configured
                        // callback URL, with the same UUID and type in both cases.
                        if (ISConstant.IS_TINKE_CALLBACK == null || ISConstant.IS_TINKE_CALLBACK.equals("")) {
                            chatHttpMultipartPostUtil = new RecordHttpMultipartPostUtil(ISBackWebviewActivity.this,
                                    fileList, ISConstant.HTML5_ISLEARN_PREFIX + getString(R.string.islearn_upload),
                                    ISConstant.ISLEARN_UUID, type, handler);
                        } else {
                            chatHttpMultipartPostUtil = new RecordHttpMultipartPostUtil(ISBackWebviewActivity.this,
                                    fileList, ISConstant.IS_TINKE_CALLBACK,
                                    ISConstant.ISLEARN_UUID, type, handler);
                        }
                        chatHttpMultipartPostUtil.execute();
                    }
                    break;
                case 1001://接收支付宝消息
                    // The map built by Receiver, holding the broadcast extras merged with the
                    // payment result map.
                    Map<String, String> resultMap = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(resultMap);
                    String result = payResult.getResult();
                    // Replaces tradeno with trade_no from the nested response JSON inside the
                    // payment result; if the result is not JSON or lacks that object, the
                    // exception is only logged and the tradeno from the broadcast stays.
                    try {
                        JSONObject jsonObjectOut = new JSONObject(result);
                        String orderNo = jsonObjectOut.getJSONObject("alipay_trade_app_pay_response").getString("trade_no");
                        resultMap.put("tradeno", orderNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only status 9000 goes on to notify the server through doActionAfterPay;
                    // 8000, 6001 and 6002 each get their own toast and any other status falls
                    // through to the last toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.toast_yes_pay);
                        doActionAfterPay(resultMap);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.toast_zhifu_yes);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.pay_cancel);
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.network_error);
                    } else {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.toast_zhifu_not);
                    }
                    break;
                case 1011:
                    //上传成功回调
                    ArrayList resultList = (ArrayList) msg.obj;
                    // Expected list layout: index 0 a MediaJsonBean JSON string, index 1 a Long
                    // duration and index 2 an upload UUID string; any other element types make
                    // these casts throw ClassCastException.
                    String videoJson = (String) resultList.get(0);
                    long totalTime = (Long) resultList.get(1);
                    String uuId = (String) resultList.get(2);
                    MediaJsonBean videoBean = new Gson().fromJson(videoJson, MediaJsonBean.class);
                    String videoType = String.valueOf(msg.arg1);
                    WebView webView = (WebView) webLayout.getChildAt(webLayout.getChildCount() - 1);
                    // The page's showZp receives name, local URL, remote URL, type, image path,
                    // UUID and duration in that order; only type "0" fills the image slot, any
                    // other type passes an empty string there.
                    if ("0".equals(videoType)) {
                        webView.loadUrl("javascript:showZp('" + videoBean.getFileName() + "','" + videoBean.getLocalUrl() + "','" + videoBean.getUrl() + "','" + videoType + "','" + videoBean.getImgPath() + "','" + uuId + "','" + String.valueOf(totalTime)
                                + "')");
                    } else {
                        webView.loadUrl("javascript:showZp('" + videoBean.getFileName() + "','" + videoBean.getLocalUrl() + "','" + videoBean.getUrl() + "','" + videoType + "','','" + uuId + "','" + String.valueOf(totalTime)
                                + "')");
                    }
                    break;
                case 1012:
                    //上传失败
                    ToastUtil.showToast(ISBackWebviewActivity.this, R.string.upload_failed);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, which is the point where the
        // platform still accepts window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //初始化页面,View,OnClick等
        setContentView(R.layout.webview_back_activity);
        // The three setup steps must run in this order: findViews binds the title layout and
        // status bar view that initData may hide, and initViews reads the skipType, viewname and
        // param that initData sets.
        findViews();
        initData(savedInstanceState);
        initViews();
        setListener();

        // Listens for the "com.is.pay" broadcast for the whole life of the activity; onDestroy
        // unregisters this same receiver object.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.is.pay");
        registerReceiver(receiver, filter);


        AndroidBug5497Workaround.assistActivity(this);
    }

    /**
     * Reuses this instance for a new start request: the extras are re-read (a null intent keeps
     * the previous values), peram_url is rebuilt the same way initViews does it, and the new page
     * is pushed on top of the existing stack rather than replacing it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            showBtn = intent.getBooleanExtra(INTENT_KEY_SHOWBTN, true);
            orientation = changeText(intent.getStringExtra(INTENT_KEY_ORIENTATION));
            intentViewname = changeText(intent.getStringExtra(INTENT_KEY_VIEWNAME));
            intentParam = changeText(intent.getStringExtra(INTENT_KEY_PARAM));
            intentUrl = changeText(intent.getStringExtra(INTENT_KEY_URL));
            intentParturl = changeText(intent.getStringExtra(INTENT_KEY_PARTURL));
        }

        // Partial and full URLs get their base URL right here; the viewname case builds it further
        // down after the role-based viewname swap.
        if (!IsStringUtil.isEmpty(intentUrl)) {
            this.skipType = INTENT_SKIP_BY_URL;
            peram_url = WebUrlParamUtil.generateUrlWithUrl(this, intentUrl) + intentParam + "&type=";
        } else if (!IsStringUtil.isEmpty(intentParturl)) {
            this.skipType = INTENT_SKIP_BY_PARTURL;
            peram_url = WebUrlParamUtil.generateUrlWithParurl(this, schoolIP, intentParturl) + intentParam + "&type=";
        } else {
            this.skipType = INTENT_SKIP_BY_VIEWNAME;
        }
        if (this.skipType == INTENT_SKIP_BY_VIEWNAME) {
            if (intentViewname.contains("islearn.view")) {//IS学习页面，不可见标题
                layout.setVisibility(View.GONE);
                needRefresh = false;
            }
            // In viewname mode navi=0 anywhere in the param string hides the title bar, and any
            // other param shows it.
            isShowTitle = !intentParam.contains("navi=0");
        }

        if (skipType != INTENT_SKIP_BY_URL && skipType != INTENT_SKIP_BY_PARTURL) {
            // Teachers are sent to the teacher variants of the curriculum and gaokao test
            // viewnames; other users get the teacher test only when the last tapped popup row was
            // 1.
            if ("教师".equals(userType)) {
                if (getString(R.string.myis_viewname_curriculum).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_teachercurriculum);
                }
                if (getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                }
            } else {
                if (getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)) {
                    if (selectedType == 1) {
                        intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                    } else {
                        intentViewname = getString(R.string.myis_viewname_gaokaotest);
                    }
                }
            }
            peram_url = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, intentViewname) + intentParam + "&type=";
            // pageonline.view finishes this activity and hands the built URL to an external
            // browser app through AppInfoUtil.
            if ("pageonline.view".equals(intentViewname)) {
                finish();
                if (!IsStringUtil.isEmpty(peram_url)) {
                    AppInfoUtil.getBrowserApp(this, peram_url);
                }
            } else if ("booth.view".equals(intentViewname)) {
                // booth.view loads add.view with the rffid=phone flag, and classlog2.view loads
                // classlog.view with type 2 and without intentParam.
                peram_url = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "add.view") + intentParam + "&type=" + "&rffid=phone";
            } else if ("classlog2.view".equals(intentViewname)) {
                peram_url = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "classlog.view") + "&type=2";
            } else {
                //展示或隐藏设置按钮
                if (null != intentParam) {
                    // For other viewnames the start param decides the option and edit buttons, for
                    // example "&optbtn=1" shows the option button.
                    Show_hide(intentParam);
                }
            }
        }
        // Tells the next onResume to skip the needFinish check once.
        isNewIntent = true;

        // Headers are rebuilt before each new load because the token is derived from the current
        // timestamp.
        setHeadData();
        addWeb(peram_url, webViewHead);
        super.onNewIntent(intent);
    }

    /**
     * 初始化变量
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.title);
        backBtn = (ImageButton) findViewById(R.id.titleBack);
        titleClose = (IconFontTextView) findViewById(R.id.titleClose);
        layout = (RelativeLayout) findViewById(R.id.web_title_layout);
        statusBarView = findViewById(R.id.status_bar_view);
        optBtn = (ImageButton) findViewById(R.id.optionBtn);
        editBtn = (ImageButton) findViewById(R.id.editBtn);
        linweb = (LinearLayout) findViewById(R.id.layouts);
        webLayout = (RelativeLayout) findViewById(R.id.layout_webview);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress1);
        // The progress helper is sized to the display width and drives the thin bar above the
        // WebViews.
        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
    }

    /**
     * 初始化启动方式相关数据
     */
    private void initData(Bundle savedInstanceState) {
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        // Login info comes from the application object; start values are then read from the saved
        // bundle when restoring, else from a deep-link URI for ACTION_VIEW, else from the normal
        // extras.
        LoginResultInfoBean loginInfoBean = ((ISApplication) getApplication()).getLoginInfo();
        userType = loginInfoBean.getUserType();//教师，学生状态
        navicolor = loginInfoBean.getNavicolor();
        schoolIP = loginInfoBean.getSchoolIp();
        schoolID = loginInfoBean.getSchoolID();
        userID = loginInfoBean.getUserID();
        // A restore uses the bundle written by onSaveInstanceState, so only the start page is
        // rebuilt, not the layers pushed above it.
        if (savedInstanceState != null) {
            showBtn = savedInstanceState.getBoolean(INTENT_KEY_SHOWBTN, true);
            orientation = changeText(savedInstanceState.getString(INTENT_KEY_ORIENTATION));
            intentViewname = changeText(savedInstanceState.getString(INTENT_KEY_VIEWNAME));
            intentParam = changeText(savedInstanceState.getString(INTENT_KEY_PARAM));
            intentUrl = changeText(savedInstanceState.getString(INTENT_KEY_URL));
            intentParturl = changeText(savedInstanceState.getString(INTENT_KEY_PARTURL));
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                // Deep links carry the start values as query parameters of the data URI and never
                // set showBtn, which keeps its default false and so keeps the option and edit
                // buttons hidden.
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    Uri data = intent.getData();
                    orientation = changeText(data.getQueryParameter(INTENT_KEY_ORIENTATION));
                    intentViewname = changeText(data.getQueryParameter(INTENT_KEY_VIEWNAME));
                    intentParam = changeText(data.getQueryParameter(INTENT_KEY_PARAM));
                    intentUrl = changeText(data.getQueryParameter(INTENT_KEY_URL));
                    intentParturl = changeText(data.getQueryParameter(INTENT_KEY_PARTURL));
                    // Without a login the deep-link URL is parked in OpenAppUtil's static fields,
                    // TacticsAgreeActvity is started and this activity finishes before any page is
                    // built.
                    if (!loginInfoBean.isLoginFlag()) {
                        OpenAppUtil.OPEN_APP_LAUNCHER_FLAG = "webview";
                        OpenAppUtil.OPEN_APP_LAUNCHER_PARAM = intentUrl;
                        Intent intent1 = new Intent(this, TacticsAgreeActvity.class);
                        startActivity(intent1);
                        finish();
                        return;
                    }
                    // A deep-link URL that WebUrlParamUtil reports as outside the school server
                    // closes the activity without loading anything.
                    if (WebUrlParamUtil.isOutsideSchoolServer(this, intentUrl)) {
                        finish();
                        return;
                    }
                } else {
                    showBtn = intent.getBooleanExtra(INTENT_KEY_SHOWBTN, true);
                    orientation = changeText(intent.getStringExtra(INTENT_KEY_ORIENTATION));
                    intentViewname = changeText(intent.getStringExtra(INTENT_KEY_VIEWNAME));
                    intentParam = changeText(intent.getStringExtra(INTENT_KEY_PARAM));
                    intentUrl = changeText(intent.getStringExtra(INTENT_KEY_URL));
                    intentParturl = changeText(intent.getStringExtra(INTENT_KEY_PARTURL));
                }
            }
        }
        // Same precedence as onNewIntent: a non-empty URL first, then a non-empty partial URL,
        // otherwise the viewname.
        if (!IsStringUtil.isEmpty(intentUrl)) {
            this.skipType = INTENT_SKIP_BY_URL;
        } else if (!IsStringUtil.isEmpty(intentParturl)) {
            this.skipType = INTENT_SKIP_BY_PARTURL;
        } else {
            this.skipType = INTENT_SKIP_BY_VIEWNAME;
        }
        if (this.skipType == INTENT_SKIP_BY_VIEWNAME) {
            if (intentViewname.contains("islearn.view")) {//IS学习页面，不可见标题
                layout.setVisibility(View.GONE);
                statusBarView.setVisibility(View.VISIBLE);
                needRefresh = false;
            }
            isShowTitle = !intentParam.contains("navi=0");
        }
    }

    /**
     * 增加webView页面
     *
     * @param url url
     */
    private void addWeb(String url, Map<String, String> webViewHead) {
        // Each call builds a separate WebView with JavaScript enabled, no cache, its own bridge
        // object and its own clients, loads the URL and places it on top of the stack.
        final ISWebView mWebView = new ISWebView(this);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        // The bridge is bound to this WebView, so calls from a page act on its own layer.
        mWebView.addJavascriptInterface(new WebAppInterface(this, mWebView, titleView), "isphone");//JS传Java的接口提示
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-http schemes, such as tel: or an app link, are handed to the system as
                // ACTION_VIEW intents and never loaded in the WebView; a toast appears when no app
                // can handle them.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (AppInfoUtil.isIntentAvaileble(ISBackWebviewActivity.this, intent)) {
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.alert_no_intent_target);
                    }
                    needRefresh = false;
                    return true;
                }
                // A URL already in historyUrls navigates in place in the current WebView
                // (returning the default false lets it load); any new URL becomes a new layer, so
                // back steps through pages one layer at a time.
                if (historyUrls.contains(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    addWeb(url, webViewHead);
                    return true;
                }
            }

            /**
             * 当加载页面的时候回调
             * @param webView 加载页面的webView
             * @param url 加载的url
             */
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Records the URL for the camera check and, unless a menu action just set
                // param_bl, updates the option and edit buttons from its query string.
                nowURL = url;
                if (!param_bl) {
                    Show_hide(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //防止加载失败时重置标题
                if (view.getTitle() != null && !view.getTitle().contains("view?") && view.getUrl() != null && !view.getUrl().contains(view.getTitle())) {
                    String titleName = view.getTitle();
                    if (titleName.contains("IS")) {
                        titleName = titleName.replace("IS", "IS");
                    }
                    titleView.setText(titleName);
                    // The finished URL can switch the title bar: navi=0 hides it and navi=1 shows
                    // it, each also setting needRefresh to false when refresh=false is present and
                    // to true otherwise; a URL with neither keeps the previous state.
                    if (url.contains("navi=0")) {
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
                    if (isShowTitle) {
                        layout.setVisibility(View.VISIBLE);
                        statusBarView.setVisibility(View.GONE);
                    } else {
                        layout.setVisibility(View.GONE);
                        statusBarView.setVisibility(View.VISIBLE);

                    }
                    // Clears the menu flag so the next page start updates the buttons again.
                    param_bl = false;
                    // Edit pages hide the edit button; the change is posted to run on the UI
                    // thread after this callback returns.
                    if (url.contains("&edit=yes")) {
                        mWebView.post(() -> editBtn.setVisibility(View.INVISIBLE));
                    }
                }
            }
        });

        mWebView.setWebChromeClient(new ISWebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                //防止加载失败时重置标题
                if (title != null && !title.contains("view?") && view.getUrl() != null && !view.getUrl().contains(title)) {
                    String titleName = view.getTitle();
                    if (titleName.contains("IS")) {
                        titleName = titleName.replaceAll("IS", "IS");
                    }
                    titleView.setText(titleName);
                }
                super.onReceivedTitle(view, title);
            }

            // Legacy single-file chooser: capture "camera" builds the popup with the gallery
            // option switched off, any other value allows both; isPhotoPopShow is false, so
            // closing the popup without a choice returns null to the page.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                isPhotoPopShow = false;
                mUploadMessage = uploadMsg;
                if (!IsStringUtil.isEmpty(capture) && capture.equals("camera")) {
                    //只使用相机
                    menuWindow = new PopupPhotoUtil(ISBackWebviewActivity.this,
                            itemsOnClicks, photoPopuDismissListener, new String[]{acceptType}, false, false);
                } else {
                    menuWindow = new PopupPhotoUtil(ISBackWebviewActivity.this,
                            itemsOnClicks, photoPopuDismissListener, new String[]{acceptType}, true, false);
                }
                menuWindow.showAtLocation((View) findViewById(R.id.title),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                needRefresh = false;
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                String[] mimeTypes = fileChooserParams.getAcceptTypes();
                boolean isCaptrue = fileChooserParams.isCaptureEnabled();
                boolean isMulti = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
                if (null != mimeTypes && mimeTypes.length > 0) {
                    if ("image/*".equals(mimeTypes[0])) {
                        needRefresh = false;
                        //处理图片视频选择
                        mUploadMessage = filePathCallback;
                        // Capture is checked before multiple selection, so an image input with
                        // both set opens the camera.
                        if (isCaptrue) {
                            openCameraClick();
                        } else if (isMulti) {
                            selectMorePhoto();
                        } else {
                            selectPhotoOnly();
                        }
                        return true;
                    } else if ("file/*".equals(mimeTypes[0])) {
                        needRefresh = false;
                        mUploadMessage = filePathCallback;
                        selectFile(isMulti);
                        return true;
                    }
                }
                if (isCaptrue) {
                    //只使用相机
                    menuWindow = new PopupPhotoUtil(ISBackWebviewActivity.this,
                            itemsOnClicks, photoPopuDismissListener, mimeTypes, false, isMulti);
                } else {
                    menuWindow = new PopupPhotoUtil(ISBackWebviewActivity.this,
                            itemsOnClicks, photoPopuDismissListener, mimeTypes, true, isMulti);
                }
                mUploadMessage = filePathCallback;
                menuWindow.showAtLocation((View) findViewById(R.id.title),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                needRefresh = false;
                return true;
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                Log.e("cjqlog", "onPermissionRequestCanceled ");
                super.onPermissionRequestCanceled(request);
            }

            // Maps requested audio and video capture to RECORD_AUDIO and CAMERA while collecting a
            // comma-joined label list for the dialogs, with the trailing comma cut so labels A and
            // B read "A,B"; other resource types add nothing, and a request with no mapped
            // resource is denied at once.
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                StringBuilder sbResource = new StringBuilder();
                ArrayList<String> permissionList = new ArrayList<>();
                for (String str : request.getResources()) {
                    switch (str) {
                        case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                            sbResource.append(getString(R.string.audio_record)).append(",");
                            permissionList.add(Manifest.permission.RECORD_AUDIO);
                            break;
                        case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                            sbResource.append(getString(R.string.qrcode_camera)).append(",");
                            permissionList.add(Manifest.permission.CAMERA);
                            break;
                        default:
                            break;
                    }
                }
                if (permissionList.size() <= 0) {
                    request.deny();
                    return;
                }
                if (sbResource.length() <= 0) {
                    return;
                }
                //去掉末尾的逗号
                final String resource = sbResource.substring(0, sbResource.length() - 1);
                String[] permission = permissionList.toArray(new String[permissionList.size()]);
                // After the runtime permissions are granted a second dialog names the page
                // origin's host and the resources, and only its confirm button grants every
                // resource the page asked for while its other button denies; a runtime denial
                // offers the app settings screen and denies the page request straight away.
                AndPermission.with(ISBackWebviewActivity.this)
                        .permission(permission)
                        .rationale((context, permissions, executor) ->
                                PermissionDialog.showPermissionDialog(ISBackWebviewActivity.this,
                                        getString(R.string.permission_web_request, request.getOrigin().getAuthority(), resource),
                                        executor, null))
                        .onGranted(permission1 -> PermissionDialog.showPermissionDialog(ISBackWebviewActivity.this,
                                getString(R.string.permission_web_request, request.getOrigin().getAuthority(), resource),
                                (dialog, itemId) -> {
                                    dialog.dismiss();
                                    request.grant(request.getResources());
                                }, (dialog, itemId) -> {
                                    dialog.dismiss();
                                    request.deny();
                                })).onDenied(permission1 -> {
                    SettingService settingService = AndPermission.permissionSetting(ISBackWebviewActivity.this);
                    ISAlertDialog.createDialog(ISBackWebviewActivity.this, R.string.alert, getString(R.string.can_not_get_permission), R.string.confirm, (dialog, itemId) -> {
                        settingService.execute();
                        dialog.dismiss();
                    }, R.string.cancel, (dialog, itemId) -> {
                        settingService.cancel();
                        dialog.dismiss();
                    }).show();
                    request.deny();
                }).start();
            }
        });
        // Focusable in touch mode so form fields inside the page can take input focus.
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        // resumeTimers acts on all WebViews in the process, so timers paused elsewhere run again
        // whenever a layer is added.
        mWebView.onResume();
        mWebView.resumeTimers();
        // Headers travel with this first load only; later in-place navigations started by the page
        // itself do not carry them.
        if (webViewHead != null) {
            mWebView.loadUrl(url, webViewHead);
        } else {
            mWebView.loadUrl(url);
        }
        // The URL is recorded before the view is added so historyUrls and the children of
        // webLayout keep the same length and order.
        historyUrls.add(url);
        webLayout.addView(mWebView);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Alternate layer builder whose ISWebViewClient also routes payment-app schemes, tel: calls
     * and "newtab:" links, drives the progress bar and rewrites _blank links after each load;
     * unlike addWeb it sets no JavaScript or cache options here and does not resume the WebView.
     */
    private void addWeb1(String url, Map<String, String> webViewHead) {
        final ISWebView mWebView = new ISWebView(this);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.addJavascriptInterface(new WebAppInterface(this, mWebView, titleView), "isphone");//JS传Java的接口提示
        mWebView.setWebViewClient(new ISWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
                // weixin pay links are passed to the system; if starting the intent throws, a
                // toast appears and the WebView steps back one history entry.
                if (arg1.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(arg1);
                        intent.setData(content_url);
                        if (AppInfoUtil.isIntentAvaileble(ISBackWebviewActivity.this, intent)) {
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(ISBackWebviewActivity.this, R.string.alert_no_intent_target);
                        }
                        needRefresh = false;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastMsg(R.string.not_support_wx);
                        mWebView.goBack();
                        return true;
                    }
                } else if (arg1.startsWith("alipays://platformapi/startApp")) {
                    // alipays links are passed to the system the same way; when no exception
                    // occurs, control continues to the final super call at the end of this method.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg1));
                        if (AppInfoUtil.isIntentAvaileble(ISBackWebviewActivity.this, intent)) {
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(ISBackWebviewActivity.this, R.string.alert_no_intent_target);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastMsg(R.string.not_support_ali);
                        mWebView.goBack();
                        return true;
                    }
                } else if (arg1.startsWith("tel:")) {
                    // tel: links dial through ACTION_CALL, which needs CALL_PHONE: without it an
                    // explanation dialog leads to the runtime request, a grant places the call, a
                    // permanent denial offers the settings screen and any other denial shows a
                    // toast; true is returned in every case so the page never loads the tel: URL.
                    final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(arg1));
                    if (ContextCompat.checkSelfPermission(ISBackWebviewActivity.this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        PermissionDialog.showPermissionDialog(ISBackWebviewActivity.this, getString(R.string.permission_no_call_phone), new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View itemId) {
                                dialog.dismiss();
                                AndPermission.with(ISBackWebviewActivity.this)
                                        .permission(Manifest.permission.CALL_PHONE)
                                        .rationale(new Rationale() {
                                            @Override
                                            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                                PermissionDialog.showPermissionDialog(ISBackWebviewActivity.this, getString(R.string.permission_no_call_phone), executor, null);
                                            }
                                        })
                                        .onGranted(new Action() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                                if (AppInfoUtil.isIntentAvaileble(ISBackWebviewActivity.this, intent)) {
                                                    startActivity(intent);
                                                } else {
                                                    ToastUtil.showToast(ISBackWebviewActivity.this, R.string.alert_no_intent_target);
                                                }
                                            }
                                        }).onDenied(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        if (AndPermission.hasAlwaysDeniedPermission(ISBackWebviewActivity.this, new String[]{Manifest.permission.CALL_PHONE})) {
                                            final SettingService settingService = AndPermission.permissionSetting(ISBackWebviewActivity.this);
                                            ISAlertDialog.createDialog(ISBackWebviewActivity.this, R.string.alert, getString(R.string.permission_no_call_phone), R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                @Override
                                                public void OnClick(ISAlertDialog dialog, View itemId) {
                                                    settingService.execute();
                                                    dialog.dismiss();
                                                }
                                            }, R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                @Override
                                                public void OnClick(ISAlertDialog dialog, View itemId) {
                                                    settingService.cancel();
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                        } else {
                                            ToastUtil.showToast(ISBackWebviewActivity.this, R.string.permission_no_call_phone);
                                        }
                                    }
                                }).start();
                            }
                        }, null);
                    } else {
                        if (AppInfoUtil.isIntentAvaileble(ISBackWebviewActivity.this, intent)) {
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(ISBackWebviewActivity.this, R.string.alert_no_intent_target);
                        }
                    }
                    return true;
                } else if (arg1.startsWith("newtab:")) {//做拦截
                    arg1 = arg1.replace("newtab:", "");
                    boolean isImg = FileUtils.isBitmapFile(arg1);
                    if (isImg) {
                        ArrayList<String> filesList = new ArrayList<>();
                        filesList.add(arg1);
                        BigPhotoViewActivity.startActivity(ISBackWebviewActivity.this, filesList, 0);
                    } else {
                        ISFirstWebviewActivity.startActivityWithUrl(ISBackWebviewActivity.this, arg1, "", "");
                    }
                    return true;
                } else {
                    // A normal link restarts the progress helper and then follows the same
                    // in-place-or-push rule as addWeb.
                    nowURL = arg1;
                    if (slowlyProgressBar != null) {
                        slowlyProgressBar.destroy();
                        slowlyProgressBar = null;
                        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                    }
                    if (historyUrls.contains(arg1)) {
                        return super.shouldOverrideUrlLoading(arg0, arg1);
                    } else {
                        addWeb(arg1, webViewHead);
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(arg0, arg1);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                nowURL = url;
                if (!param_bl) {
                    Show_hide(url);
                }

                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String arg1) {
                // On the weixin pay check page, alternate finishes toggle isloadWXpay: the first
                // sets it and the next clears it and pops the top WebView.
                if (arg1.contains("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                    if (isloadWXpay) {
                        isloadWXpay = false;
                        webviewback();
                    } else {
                        isloadWXpay = true;
                    }
                }
                // Title and navi handling run only for the URL last started or intercepted, or
                // when none is known, so a finish from an earlier redirect step does not change
                // the title bar.
                if (IsStringUtil.isEmpty(nowURL) || arg1.equals(nowURL)) {
                    //防止加载失败时重置标题
                    if (view.getTitle() != null && !view.getTitle().contains("view?") && view.getUrl() != null && !view.getUrl().contains(view.getTitle())) {
                        String titleName = view.getTitle();
                        if (titleName.contains("IS")) {
                            titleName = titleName.replace("IS", "IS");
                        }
                        titleView.setText(titleName);
                    }
                    // Rewrites each anchor whose target is _blank to a "newtab:" href opened in
                    // the same frame, so taps reach the newtab branch of shouldOverrideUrlLoading
                    // instead of asking for a new window.
                    view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.href = 'newtab:'+link.href;link.setAttribute('target','_self');}}}");
                    if (arg1.contains("navi=0")) {
                        isShowTitle = false;
                        if (arg1.contains("refresh=false")) {
                            needRefresh = false;
                        } else {
                            needRefresh = true;
                        }
                    } else if (arg1.contains("navi=1")) {
                        isShowTitle = true;
                        if (arg1.contains("refresh=false")) {
                            needRefresh = false;
                        } else {
                            needRefresh = true;
                        }
                    }
                    if (isShowTitle) {
                        layout.setVisibility(View.VISIBLE);
                        statusBarView.setVisibility(View.GONE);
                    } else {
                        layout.setVisibility(View.GONE);
                        statusBarView.setVisibility(View.VISIBLE);
                    }
                    param_bl = false;
                    if (arg1.contains("&edit=yes")) {
                        mWebView.post(() -> editBtn.setVisibility(View.INVISIBLE));
                    }
                }
                super.onPageFinished(view, arg1);
            }
        });

        mWebView.setWebChromeClient(new ISWebChromeClient() {
            // Serves window.open with a bare WebView that is never added to the layout: its client
            // turns any URL not already on the stack into a new layer through addWeb, and the
            // transport message hands the bare WebView back to the engine.
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (historyUrls.contains(url)) {
                            return super.shouldOverrideUrlLoading(view, url);
                        } else {
                            addWeb(url, webViewHead);
                            return true;
                        }
                    }
                });

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                //防止加载失败时重置标题
                if (title != null && !title.contains("view?") && view.getUrl() != null && !view.getUrl().contains(title)) {
                    String titleName = view.getTitle();
                    if (titleName.contains("IS")) {
                        titleName = titleName.replaceAll("IS", "IS");
                    }
                    titleView.setText(titleName);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                isPhotoPopShow = false;
                mUploadMessage = uploadMsg;
                if (!IsStringUtil.isEmpty(capture) && capture.equals("camera")) {
                    //只使用相机
                    menuWindow = new PopupPhotoUtil(ISBackWebviewActivity.this,
                            itemsOnClicks, photoPopuDismissListener, new String[]{acceptType}, false, false);
                } else {
                    menuWindow = new PopupPhotoUtil(ISBackWebviewActivity.this,
                            itemsOnClicks, photoPopuDismissListener, new String[]{acceptType}, true, false);
                }
                menuWindow.showAtLocation((View) findViewById(R.id.title),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                needRefresh = false;
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                String[] mimeTypes = fileChooserParams.getAcceptTypes();
                boolean isCaptrue = fileChooserParams.isCaptureEnabled();
                boolean isMulti = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
                if (null != mimeTypes && mimeTypes.length > 0) {
                    if ("image/*".equals(mimeTypes[0])) {
                        needRefresh = false;
                        //处理图片视频选择
                        mUploadMessage = filePathCallback;
                        if (isCaptrue) {
                            openCameraClick();
                        } else if (isMulti) {
                            selectMorePhoto();
                        } else {
                            selectPhotoOnly();
                        }
                        return true;
                    } else if ("file/*".equals(mimeTypes[0])) {
                        needRefresh = false;
                        mUploadMessage = filePathCallback;
                        selectFile(isMulti);
                        return true;
                    }
                }
                if (isCaptrue) {
                    //只使用相机
                    menuWindow = new PopupPhotoUtil(ISBackWebviewActivity.this,
                            itemsOnClicks, photoPopuDismissListener, mimeTypes, false, isMulti);
                } else {
                    menuWindow = new PopupPhotoUtil(ISBackWebviewActivity.this,
                            itemsOnClicks, photoPopuDismissListener, mimeTypes, true, isMulti);
                }
                mUploadMessage = filePathCallback;
                menuWindow.showAtLocation((View) findViewById(R.id.title),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                needRefresh = false;
                return true;
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                Log.e("cjqlog", "onPermissionRequestCanceled ");
                super.onPermissionRequestCanceled(request);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                StringBuilder sbResource = new StringBuilder();
                ArrayList<String> permissionList = new ArrayList<>();
                for (String str : request.getResources()) {
                    switch (str) {
                        case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                            sbResource.append(getString(R.string.audio_record)).append(",");
                            permissionList.add(Manifest.permission.RECORD_AUDIO);
                            break;
                        case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                            sbResource.append(getString(R.string.qrcode_camera)).append(",");
                            permissionList.add(Manifest.permission.CAMERA);
                            break;
                        default:
                            break;
                    }
                }
                if (permissionList.size() <= 0) {
                    request.deny();
                    return;
                }
                if (sbResource.length() <= 0) {
                    return;
                }
                //去掉末尾的逗号
                final String resource = sbResource.substring(0, sbResource.length() - 1);
                String[] permission = permissionList.toArray(new String[permissionList.size()]);
                AndPermission.with(ISBackWebviewActivity.this)
                        .permission(permission)
                        .rationale((context, permissions, executor) ->
                                PermissionDialog.showPermissionDialog(ISBackWebviewActivity.this,
                                        getString(R.string.permission_web_request, request.getOrigin().getAuthority(), resource),
                                        executor, null))
                        .onGranted(permission1 -> request.grant(request.getResources())).onDenied(permission1 -> {
                    SettingService settingService = AndPermission.permissionSetting(ISBackWebviewActivity.this);
                    ISAlertDialog.createDialog(ISBackWebviewActivity.this, R.string.alert, getString(R.string.can_not_get_permission), R.string.confirm, (dialog, itemId) -> {
                        settingService.execute();
                        dialog.dismiss();
                    }, R.string.cancel, (dialog, itemId) -> {
                        settingService.cancel();
                        dialog.dismiss();
                    }).show();
                    request.deny();
                }).start();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 percent; the helper is recreated when an intercepted
                // navigation or onDestroy left it null.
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
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        if (webViewHead != null) {
            mWebView.loadUrl(url, webViewHead);
        } else {
            mWebView.loadUrl(url);
        }
        historyUrls.add(url);
        webLayout.addView(mWebView);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置header头信息
     */
    private void setHeadData() {
        // Builds the three isapp headers: the JSON of school ID, user ID, client name and version
        // name is AES-128 encrypted with a key made of the first 16 characters of the MD5 of
        // "isphone" plus the timestamp, and the timestamp goes out in its own header, so a
        // timestamp T pairs with the key from "isphone" + T.
        try {
            // Cleared first so a failed or empty token leaves no stale headers; the empty map is
            // still passed to loadUrl by addWeb.
            webViewHead.clear();

            String timestamp = String.valueOf(System.currentTimeMillis());
            WebViewTokenJsonBean bean = new WebViewTokenJsonBean(schoolID, userID, "isapp", AppInfoUtil.getVersionName(this));
            String json = new Gson().toJson(bean);
            String md5 = MDCodingUtil.md5Coding("isphone" + timestamp);
            md5 = md5.substring(0, 16);
            String token = AESCodingUtils.encryptToAES128(json, md5);

            if (!IsStringUtil.isEmpty(token)) {
                webViewHead.put("isapp-token", token);
                webViewHead.put("isapp-timestamp", timestamp);
                webViewHead.put("isapp-proversion", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听输入状态
     */
    private void listenKeyboardVisible() {
        final View decorView = getWindow().getDecorView();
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
     * Turns a missing extra or query parameter into "" so later contains and equals calls on the
     * start values never receive null.
     */
    private String changeText(Object object) {
        return object != null ? object.toString() : "";
    }

    /**
     * 初始化基本的界面部件
     */
    private void initViews() {
        // The new attendance page checks the bound phone identifier with the server as soon as the
        // screen is built.
        if (intentViewname.contains("dkkqNew.view")) {//如果是移动打卡页面，进行校验
            checkPhoneId();
        }

        StatusBarUtil.initSystemBar(this, layout);
        new Handler().postDelayed(() -> {
            //修改导航栏颜色
            StatusBarUtil.initNaviBar(ISBackWebviewActivity.this, linweb);
        }, 500);

        // A server color such as "0xFF3366" is rewritten to "#FF3366" so the popup list can parse
        // it; any other value leaves navicolor as it is and gives the title bar the default color
        // instead.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        }

        titleClose.setVisibility(View.VISIBLE);//显示关闭按钮

        // No orientation means "1", which setOrientation treats as portrait.
        if (IsStringUtil.isEmpty(orientation)) {
            orientation = "1";
        }
        //设置屏幕方向
        setOrientation(orientation);
        //根据不同的启动方式进行页面跳转
        if (skipType == INTENT_SKIP_BY_URL) {
            // Same URL construction as onNewIntent, with the viewname first swapped by user role
            // in the viewname branch.
            peram_url = WebUrlParamUtil.generateUrlWithUrl(this, intentUrl) + intentParam + "&type=";
        } else if (skipType == INTENT_SKIP_BY_PARTURL) {
            peram_url = WebUrlParamUtil.generateUrlWithParurl(this, schoolIP, intentParturl) + intentParam + "&type=";
        } else {
            if ("教师".equals(userType)) {
                if (getString(R.string.myis_viewname_curriculum).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_teachercurriculum);
                }
                if (getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)) {
                    intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                }
            } else {
                if (getString(R.string.myis_viewname_gaokaotest).equals(intentViewname)) {
                    if (selectedType == 1) {
                        intentViewname = getString(R.string.myis_viewname_gaokaoteachertest);
                    } else {
                        intentViewname = getString(R.string.myis_viewname_gaokaotest);
                    }
                }
            }
            peram_url = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, intentViewname) + intentParam + "&type=";
            if ("pageonline.view".equals(intentViewname)) {
                //跳转到外部浏览器
                finish();
                if (!IsStringUtil.isEmpty(peram_url)) {
                    AppInfoUtil.getBrowserApp(this, peram_url);
                }
            } else if ("booth.view".equals(intentViewname)) {
                peram_url = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "add.view") + intentParam + "&type=" + "&rffid=phone";
            } else if ("classlog2.view".equals(intentViewname)) {
                peram_url = WebUrlParamUtil.generateUrlWithViewname(this, schoolIP, "classlog.view") + "&type=2";
            } else {
                //展示或隐藏设置按钮
                if (null != intentParam) {
                    Show_hide(intentParam);
                }
            }
        }
        Log.e("guggle", "webviewUrl:" + peram_url);
        // Token headers are built just before the first load.
        setHeadData();
        addWeb(peram_url, webViewHead);

    }

    /**
     * 设置监听控件
     */
    private void setListener() {
        // The title back button pops one layer like the back key, while the close button finishes
        // the activity whatever the stack depth.
        backBtn.setOnClickListener(arg0 -> webviewback());
        titleClose.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the start values are saved, not the WebView stack, so a recreated activity reloads
        // just the first page.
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
     * @param orientation 0或1
     */
    public void setOrientation(String orientation) {
        // Only "0" selects landscape; any other value, including "", selects portrait, and the
        // request is skipped when that orientation is already requested.
        if (orientation.equals("0")) {//转横屏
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
     * 展示或隐藏头部按钮（包括设置按钮和编辑按钮）
     */
    public void Show_hide(String string) {
        // Reads button flags from a URL or param string; nothing is shown unless showBtn is true,
        // and buttons already visible stay visible unless the string names the mail detail list,
        // which hides both.
        if (!IsStringUtil.isEmpty(string)) {
            if (string.contains("email/detaillist.json") && showBtn) {//URL中包含以下字符串，就隐藏设置按钮。
                editBtn.setVisibility(View.GONE);
                optBtn.setVisibility(View.GONE);
            } else {
                // For example "&optbtn=1&editbtn=1" shows both buttons and wires the edit button
                // to itemsOnClicks, whose edit case opens the edit page as a new layer.
                if (string.contains("optbtn=1") && showBtn) {//URL中包含optbtn=1,显示设置按钮。
                    optBtn.setVisibility(View.VISIBLE);
                    optBtn.setBackgroundResource(R.drawable.android_btn_opt);//设置一个背景,给一个默认图标

                }
                if (string.contains("editbtn=1") && showBtn) {//URL中包含editbtn=1,显示编辑按钮。
                    editBtn.setVisibility(View.VISIBLE);
                    editBtn.setImageResource(R.drawable.edit);
                    editBtn.setOnClickListener(itemsOnClicks);
                }
            }
        }
    }

    /**
     * 后退的方法
     */
    public void webviewback() {
        // Pops the top layer and its URL by position; remove(int) is picked because count - 1 is
        // an int, so the entry at that index is dropped rather than a matching object. With one
        // layer left the activity finishes instead, so the first page is never removed.
        int count = webLayout.getChildCount();
        if (count > 1) {
            webLayout.removeViewAt(count - 1);//移除最上层的webview
            historyUrls.remove(count - 1);
        } else {
            finish();
        }

    }

    @Override
    protected void onPause() {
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

    private boolean isNewIntent;

    @Override
    protected void onResume() {
        // A resume right after onNewIntent skips the needFinish check once; otherwise a needFinish
        // set by openBrowser closes the activity when the user comes back.
        if (isNewIntent) {
            isNewIntent = false;
            super.onResume();
            return;
        }
        if (needFinish) {
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        if (slowlyProgressBar != null) {
            slowlyProgressBar.destroy();
            slowlyProgressBar = null;
        }
    }

    /**
     * 获取电话信息弹出框
     *
     * @param type 0--》发送手机标识
     *             1--》获取wifiMAC地址
     *             2--》更新phoneId
     */
    private void showSendInfoAlert(int type) {
        // Each case opens with a dialog: case 0 posts device details to the send endpoint, case 1
        // first checks location permission before the Wi-Fi dialog, and case 2 posts to the update
        // endpoint and closes the activity on failure or cancel.
        switch (type) {
            case 0:
                //获取电话描述信息
                PhoneInfo phoneInfo = PhoneInfoUtil.getPhoneInfo(this);
                ISAlertDialog.createDialog(ISBackWebviewActivity.this, R.string.alert, getString(R.string.alert_phone_only) + phoneInfo.getPhoneID(), R.string.alert_send_to_admin, (dialog, itemId) -> {
                    dialog.dismiss();
                    String url = schoolIP + getString(R.string.method_send_phone_only);
                    Map<String, Object> map = new HashMap<>();
                    map.put("phoneNum", PhoneInfoUtil.getPhoneNumber(this));
                    map.put("imsiNo", PhoneInfoUtil.getImsi(this));
                    map.put("sl_id", schoolID);
                    map.put("userID", userID);
                    map.put("mac", phoneInfo.getPhoneID());
                    String phoneType;
                    // Device type: when MODEL already contains MANUFACTURER the model is used
                    // alone, otherwise both are joined with a space, so "XYZ" and "ABC-10" give
                    // "XYZ ABC-10" while "ABC" and "ABC-10" give "ABC-10".
                    if (Build.MODEL == null) {
                        phoneType = getString(R.string.unknown_device);
                    } else if (Build.MANUFACTURER == null) {
                        phoneType = Build.MODEL;
                    } else if (Build.MODEL.contains(Build.MANUFACTURER)) {
                        phoneType = Build.MODEL;
                    } else {
                        phoneType = Build.MANUFACTURER + " " + Build.MODEL;
                    }
                    map.put("phoneType", phoneType);
                    map.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);
                    ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            IntFlagJsonBean bean = new Gson().fromJson(result, IntFlagJsonBean.class);
                            if ("1".equals(bean.getFlag())) {
                                ToastUtil.showToast(ISBackWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                            } else {
                                ToastUtil.showToast(ISBackWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                            }
                        }

                        @Override
                        public void onFail(String errorNo, String strMsg) {
                            ToastUtil.showToast(ISBackWebviewActivity.this, errorNo);
                        }

                        @Override
                        public void onFail(int errorNo, String strMsg) {
                            ToastUtil.showToast(ISBackWebviewActivity.this, errorNo);
                        }

                        @Override
                        public void onProgress(double progress) {

                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }, R.string.cancel, (dialog, itemId) -> dialog.dismiss()).show();
                break;
            case 1:
                // Reading Wi-Fi details needs both location permissions; without them an
                // explanation dialog leads to the runtime request.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    PermissionDialog.showPermissionDialog(this, getString(R.string.permission_no_location_to_get_wifiInfo),
                            new ISAlertDialog.OnClickListener() {
                                @Override
                                public void OnClick(ISAlertDialog dialog, View itemId) {
                                    dialog.dismiss();
                                    AndPermission.with(ISBackWebviewActivity.this)
                                            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                            .onGranted(new Action() {
                                                @Override
                                                public void onAction(List<String> permissions) {
                                                    // From API 27 the location service must also be on,
                                                    // so a grant with it off offers the location
                                                    // settings screen instead of the Wi-Fi dialog.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && !PhoneInfoUtil.isLocationEnabled(ISBackWebviewActivity.this)) {
                                                        ISAlertDialog messageDialog = ISAlertDialog.createDialog(ISBackWebviewActivity.this, R.string.alert,
                                                                getString(R.string.permission_no_location_to_get_wifiInfo), R.string.open, (openDialog, openView) -> {
                                                                    openDialog.dismiss();
                                                                    Intent gpsOptionsIntent = new Intent(
                                                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                                    if (AppInfoUtil.isIntentAvaileble(ISBackWebviewActivity.this, gpsOptionsIntent)) {
                                                                        ISBackWebviewActivity.this.startActivityForResult(gpsOptionsIntent, 0);
                                                                    } else {
                                                                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.alert_no_intent_target);
                                                                    }
                                                                }, R.string.confirm, (confirmDialog, confirmView) -> confirmDialog.dismiss());
                                                        messageDialog.setCancelable(false);
                                                        messageDialog.show();
                                                    } else {
                                                        showSendWifiInfoAlert();
                                                    }
                                                }
                                            }).onDenied(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            // Below API 27 the Wi-Fi dialog still opens after a
                                            // denial; from 27 a permanent denial offers app
                                            // settings and any other denial shows a toast.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                                                showSendWifiInfoAlert();
                                            } else {
                                                if (AndPermission.hasAlwaysDeniedPermission(ISBackWebviewActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                        Manifest.permission.ACCESS_COARSE_LOCATION})) {
                                                    final SettingService settingService = AndPermission.permissionSetting(ISBackWebviewActivity.this);
                                                    ISAlertDialog.createDialog(ISBackWebviewActivity.this, R.string.alert, getString(R.string.permission_no_location_to_get_wifiInfo), R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(ISAlertDialog dialog, View itemId) {
                                                            settingService.execute();
                                                            dialog.dismiss();
                                                        }
                                                    }, R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(ISAlertDialog dialog, View itemId) {
                                                            settingService.cancel();
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                                } else {
                                                    ToastUtil.showToast(ISBackWebviewActivity.this, R.string.permission_no_location_to_get_wifiInfo);
                                                }
                                            }
                                        }
                                    })
                                            .start();
                                }
                            }, new ISAlertDialog.OnClickListener() {
                                @Override
                                public void OnClick(ISAlertDialog dialog, View itemId) {
                                    // Declining the explanation still opens the Wi-Fi dialog below
                                    // API 27.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                                        showSendWifiInfoAlert();
                                    }
                                    dialog.dismiss();
                                }
                            });
                } else {
                    showSendWifiInfoAlert();
                }
                break;
            case 2:
                //获取电话描述信息
                PhoneInfo myPhoneInfo = PhoneInfoUtil.getPhoneInfo(this);
                ISAlertDialog.createDialog(ISBackWebviewActivity.this, R.string.alert, getString(R.string.alert_phone_only) + myPhoneInfo.getPhoneID(), R.string.alert_send_to_admin, (dialog, itemId) -> {
                    dialog.dismiss();
                    String url = schoolIP + getString(R.string.myis_kaoqin_update_phone_id);
                    Map<String, Object> map = new HashMap<>();
                    map.put("userid", userID);
                    map.put("sl_id", schoolID);
                    // The update request sends the serial number in lower case as mac and the MD5
                    // of the unchanged serial plus "isphone" as sign.
                    map.put("mac", PhoneInfoUtil.getPhoneSerialNo(this).toLowerCase());
                    map.put("sign", MDCodingUtil.md5Coding(PhoneInfoUtil.getPhoneSerialNo(this) + "isphone"));
                    map.put("phoneNum", PhoneInfoUtil.getPhoneNumber(this));
                    map.put("imsiNo", PhoneInfoUtil.getImsi(this));
                    String phoneType;
                    if (Build.MODEL == null) {
                        phoneType = getString(R.string.unknown_device);
                    } else if (Build.MANUFACTURER == null) {
                        phoneType = Build.MODEL;
                    } else if (Build.MODEL.contains(Build.MANUFACTURER)) {
                        phoneType = Build.MODEL;
                    } else {
                        phoneType = Build.MANUFACTURER + " " + Build.MODEL;
                    }
                    map.put("phoneType", phoneType);
                    map.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);
                    ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            IntFlagJsonBean bean = new Gson().fromJson(result, IntFlagJsonBean.class);
                            // Flag "0" only shows the server message; any other flag shows it and
                            // closes the activity, as do both failure callbacks and the cancel
                            // button.
                            if ("0".equals(bean.getFlag())) {
                                ToastUtil.showToast(ISBackWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                            } else {
                                ToastUtil.showToast(ISBackWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                                finish();
                            }
                        }

                        @Override
                        public void onFail(String errorNo, String strMsg) {
                            ToastUtil.showToast(ISBackWebviewActivity.this, errorNo);
                            finish();
                        }

                        @Override
                        public void onFail(int errorNo, String strMsg) {
                            ToastUtil.showToast(ISBackWebviewActivity.this, errorNo);
                            finish();
                        }

                        @Override
                        public void onProgress(double progress) {

                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }, R.string.cancel, (dialog, itemId) -> {
                    dialog.dismiss();
                    finish();
                }).show();
                break;
        }
    }

    private void showSendWifiInfoAlert() {
        // Continues only when a Wi-Fi MAC is known and the active network type is Wi-Fi; otherwise
        // a toast is shown.
        PhoneInfo phoneInfo = PhoneInfoUtil.getPhoneInfo(ISBackWebviewActivity.this);
        if (!IsStringUtil.isEmpty(phoneInfo.getWifiMAC()) && PhoneInfoUtil.getNetType(ISBackWebviewActivity.this) == ConnectivityManager.TYPE_WIFI) {
            ISAlertDialog dialog = new ISAlertDialog(ISBackWebviewActivity.this, R.style.ISDialogTheme);
            dialog.setTitle(getString(R.string.alert_wifi_info, phoneInfo.getWifiMAC(), phoneInfo.getWifiSSID()));
            dialog.setPositiveButton(R.string.alert_send_to_admin, (wDialog, itemId) -> {
                wDialog.dismiss();
                String configure = wDialog.getEditView().getText().toString();
                // Remarks of 50 characters or more are refused after the dialog has already
                // closed, so a 49-character remark is sent while a 50-character one needs the
                // dialog opened again.
                if (configure.length() >= 50) {
                    ToastUtil.showToast(ISBackWebviewActivity.this, R.string.toast_remake_50);
                    return;
                }
                String url = schoolIP + getString(R.string.method_send_phone_only);
                Map<String, Object> map = new HashMap<>();
                // The Wi-Fi MAC is sent under the "ip" key together with the network name and the
                // remark.
                map.put("ip", phoneInfo.getWifiMAC());
                map.put("wifiname", phoneInfo.getWifiSSID());
                map.put("configure", configure);
                map.put("sl_id", schoolID);
                map.put("userID", userID);
                ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        IntFlagJsonBean bean = new Gson().fromJson(result, IntFlagJsonBean.class);
                        if ("1".equals(bean.getFlag())) {
                            ToastUtil.showToast(ISBackWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                        } else {
                            ToastUtil.showToast(ISBackWebviewActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                        }
                    }

                    @Override
                    public void onFail(String errorNo, String strMsg) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, errorNo);
                    }

                    @Override
                    public void onFail(int errorNo, String strMsg) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, errorNo);
                    }

                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFinish() {
                    }
                });
            });
            dialog.setNegativeButton(R.string.cancel, (wDialog, itemId) -> wDialog.dismiss());
            dialog.setEditVisibility(true);
            dialog.show();
        } else {
            ToastUtil.showToast(ISBackWebviewActivity.this, R.string.toast_no_wifi);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The top WebView is looked up again for every result, so page callbacks reach whichever
        // layer is on top when the result arrives.
        RelativeLayout webLayout = (RelativeLayout) findViewById(R.id.layout_webview);
        WebView webView = (WebView) webLayout.getChildAt(webLayout.getChildCount() - 1);
        switch (requestCode) {
            // Result of the file selector started by selectFile: a non-empty pathList wins over a
            // single path, files that are missing, not regular or empty are dropped, and no usable
            // file gives the page null.
            case 1191:
                //选择文件
                if (mUploadMessage == null) {
                    return;
                }
                if (null == intent) {
                    mUploadMessage.onReceiveValue(null);
                    return;
                } else {
                    String path = intent.getStringExtra("path");
                    ArrayList<String> pathList = intent.getStringArrayListExtra("pathList");
                    if (IsStringUtil.isEmpty(path) && (null == pathList || pathList.size() <= 0)) {
                        showToastMsg(R.string.toast_not_file);
                        mUploadMessage.onReceiveValue(null);
                    } else if (null != pathList && pathList.size() > 0) {
                        //多文件选择
                        List<Uri> uriList = new ArrayList<>();
                        // For example, a list of two paths where one file is empty yields a single
                        // Uri.
                        for (String path1 : pathList) {
                            File file = new File(path1);
                            if (file.exists() && file.isFile() & file.length() > 0) {
                                uriList.add(FileUtils.getFileUri(this, file));
                            }
                        }

                        mUploadMessage.onReceiveValue(uriList.toArray(new Uri[uriList.size()]));
                    } else if (!IsStringUtil.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists() && file.isFile() && file.length() > 0) {
                            Uri uri = FileUtils.getFileUri(this, file);
                            mUploadMessage.onReceiveValue(new Uri[]{uri});
                        } else {
                            showToastMsg(R.string.toast_not_file);
                            mUploadMessage.onReceiveValue(null);
                            return;
                        }
                    }
                }
                mUploadMessage = null;
                break;
            case REC_AUDIO:
                if (resultCode == RESULT_OK) {
                    // Recording results use the same list layout as the upload message, JSON then
                    // duration then UUID; audio defaults to type 1 and passes no image path.
                    ArrayList audioResult = (ArrayList) intent.getSerializableExtra("result");
                    String audio = (String) audioResult.get(0);
                    long totalTime = (Long) audioResult.get(1);
                    String uuId = (String) audioResult.get(2);
                    int type = intent.getIntExtra("type", 1);
                    MediaJsonBean bean = new Gson().fromJson(audio, MediaJsonBean.class);
                    webView.loadUrl("javascript:showZp('" + bean.getFileName() + "','" + bean.getLocalUrl() + "','" + bean.getUrl() + "','" + type + "','','" + uuId + "','" + String.valueOf(totalTime)
                            + "')");
                }
                needRefresh = false;
                break;
            case REC_VIDEO:
                if (resultCode == RESULT_OK) {
                    ArrayList videoResult = (ArrayList) intent.getSerializableExtra("result");
                    String video = (String) videoResult.get(0);
                    long totalTime = (Long) videoResult.get(1);
                    String uuId = (String) videoResult.get(2);
                    // Video defaults to type 0 and also passes the bean's image path.
                    int type = intent.getIntExtra("type", 0);
                    MediaJsonBean bean = new Gson().fromJson(video, MediaJsonBean.class);
                    webView.loadUrl("javascript:showZp('" + bean.getFileName() + "','" + bean.getLocalUrl() + "','" + bean.getUrl() + "','" + type + "','" + bean.getImgPath() + "','" + uuId + "','" + String.valueOf(totalTime)
                            + "')");
                }
                needRefresh = false;
                break;
            case SELECT_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri originalUri = intent == null ? null : intent.getData();
                    if (originalUri == null) {
                        ToastUtil.showToast(this, R.string.no_choose_info);
                    } else {
                        // A file URI gives its path directly; any other URI is resolved to a path
                        // through MediaUtils before chooseResule checks and uploads it.
                        if (!IsStringUtil.isEmpty(originalUri.getScheme()) && originalUri.getScheme().contains("file")) {
                            chooseResule(originalUri.getPath(), "video");
                        } else {
                            chooseResule(MediaUtils.uriToPath(this, originalUri, "video"), "video");
                        }
                    }
                }
                needRefresh = false;
                break;
            case SELECT_AUDIO:
                if (resultCode == Activity.RESULT_OK) {
                    // Audio selection returns a plain path extra; with none, any pending chooser
                    // callback gets null.
                    String audioPath = intent.getStringExtra("path");
                    if (IsStringUtil.isEmpty(audioPath)) {
                        showToastMsg(R.string.toast_not_file);
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                        }
                    } else {
                        chooseResule(audioPath, "audio");
                    }
                }
                needRefresh = false;
                break;
            case PHOTO://拍照

                if (mUploadMessage == null) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    // The camera wrote to the fixed temp file named in photo(); it is
                    // media-scanned, rotated and then compressed, and the page receives the
                    // compressed file only when compression reports success, as an array on API 21
                    // and up or a single Uri below.
                    String photoPath = localTempImgDir + localTempImgFileName;
                    File temPhoto = new File(photoPath);
                    new MediaScanUtil(this, temPhoto);
                    File rotatedPhoto = CompressImageUtil.rotateImage(photoPath);

                    ArrayList<String> photosPath = new ArrayList<>();
                    photosPath.add(rotatedPhoto.getAbsolutePath());
                    CompressImageUtil.compressImageFile(ISBackWebviewActivity.this, photosPath, localTempImgDir, new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            Uri sImage = FileUtils.getFileUri(ISBackWebviewActivity.this, file);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//如果手机为安卓5.0以上的系统
                                mUploadMessage.onReceiveValue(new Uri[]{sImage});
                            } else {
                                mUploadMessage.onReceiveValue(sImage);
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
                    // A cancelled or failed capture completes the callback with null so the page
                    // can ask again.
                    ToastUtil.showToast(ISBackWebviewActivity.this, R.string.take_photo_again);
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }


                break;
            case TAKE_PICTURE:
            case 5633:
                //选择本地图片
                if (mUploadMessage == null) {
                    return;
                }
                // A missing intent or a non-OK result counts as no image.
                Uri uri = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
                if (uri == null) {
                    showToastMsg(R.string.toast_not_neicun);
                    mUploadMessage.onReceiveValue(null);

                } else {

                    // A file URI is rotated from its path and delivered as an array; any other URI
                    // is first converted to a path and then delivered by SDK level.
                    if ("file".equals(uri.getScheme())) {
                        File file = CompressImageUtil.rotateImage(uri.getPath());
                        Uri sImage = FileUtils.getFileUri(ISBackWebviewActivity.this, file);
                        mUploadMessage.onReceiveValue(new Uri[]{sImage});
                    } else {
                        File file = CompressImageUtil.rotateImage(CompressImageUtil.changeUriToPath(ISBackWebviewActivity.this, uri));
                        Uri sImage = FileUtils.getFileUri(ISBackWebviewActivity.this, file);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//如果手机为安卓5.0以上的系统
                            mUploadMessage.onReceiveValue(new Uri[]{sImage});
                        } else {
                            mUploadMessage.onReceiveValue(sImage);
                        }
                    }
                }
                mUploadMessage = null;
                break;
            // A result of -1, which is RESULT_OK, is routed by its payfor extra: SHOPPING and
            // STUDY call page functions in the top WebView, VIP closes the activity, and anything
            // else loads the callback URL with fresh headers or, without one, marks the page for
            // refresh.
            case 58285:
                if (resultCode == -1) {
                    String payfor = intent.getStringExtra("payfor");
                    switch (payfor) {
                        case "SHOPPING":
                            //调用购物车页面的javascript
                            needRefresh = false;
                            webView.loadUrl("javascript:;paySuccess()");
                            break;
                        case "STUDY":
                            needRefresh = false;
                            String productId = intent.getStringExtra("productUUid");
                            webView.loadUrl("javascript:;returnShow('" + productId + "')");
                            break;
                        case "VIP":
                            finish();
                            break;
                        default:
                            showToastMsg(R.string.toast_yes_pay);
                            String callbackUrl = intent.getStringExtra("callbackurl");
                            if (!IsStringUtil.isEmpty(callbackUrl)) {
                                setHeadData();
                                webView.loadUrl(WebUrlParamUtil.generateUrlWithUrl(this, callbackUrl), webViewHead);
                                needRefresh = false;
                            } else {
                                needRefresh = true;
                            }
                            break;
                    }
                }
                break;
            case 10598://扫描结果回调
                if (resultCode == RESULT_OK && intent != null) {
                    String scan_extra = intent.getStringExtra("scan_extra");//扫描结果
                    // The scan text goes to the page as a JavaScript object when it parses as a
                    // JSON object and as a quoted string otherwise, so abc becomes
                    // ISCallback("abc") and {"a":1} becomes ISCallback({"a":1}); a missing extra
                    // passes null.
                    String scanArg = "null";
                    if (scan_extra != null) {
                        try {
                            scanArg = new JSONObject(scan_extra).toString();
                        } catch (JSONException e) {
                            scanArg = JSONObject.quote(scan_extra);
                        }
                    }
                    webView.evaluateJavascript("ISCallback(" + scanArg + ")", null);
                }
                break;
            case 49587:
                //刷新页面
                webView.loadUrl("javascript:refreshPage()");
                break;
            case 1012://上传失败
                ToastUtil.showToast(this, R.string.chat_send_upload_file_fail);
                break;
            // Only an image result, file_type 1, with both a path and a key is uploaded, using the
            // key as the upload UUID and type 2; a non-image file gets its own toast and every
            // other outcome shows the capture failure toast.
            case 1528:
                //拍照或录影回调
                if (resultCode == RESULT_OK && intent != null) {
                    int type = intent.getIntExtra("file_type", 0);
                    String imgPath = intent.getStringExtra("file_path");
                    String uuidKey = intent.getStringExtra("camera_extra");
                    if (!IsStringUtil.isEmpty(imgPath) && !IsStringUtil.isEmpty(uuidKey) && type == 1) {
                        File photoFile = new File(imgPath);
                        if (photoFile.exists() && photoFile.isFile()) {
                            if (!FileUtils.isBitmapFile(imgPath)) {
                                showToastMsg(R.string.toast_image_nonsupport);
                                break;
                            }
                            List<String> photosPath = new ArrayList<>();
                            photosPath.add(photoFile.getAbsolutePath());
                            RecordHttpMultipartPostUtil chatHttpMultipartPostUtil = new RecordHttpMultipartPostUtil(ISBackWebviewActivity.this,
                                    photosPath, ISConstant.HTML5_ISLEARN_PREFIX + getString(R.string.islearn_upload),
                                    uuidKey, 2, handler);
                            chatHttpMultipartPostUtil.execute();
                        }
                        // This break skips the failure toast after an upload or when the file is
                        // missing.
                        break;
                    }
                    showToastMsg(R.string.take_photo_fail);
                } else {
                    showToastMsg(R.string.take_photo_fail);
                }
                break;
            case NO_REFRESH:
                needRefresh = false;
                break;
            default:
                break;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape adds the fullscreen and no-limits window flags and portrait removes them, so
        // the page covers the whole screen only while sideways.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当屏幕为横屏时
            // 设置全屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 当屏幕为竖屏时
            // 取消全屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    /**
     * 选择录像或音频后的回调
     *
     * @param path      文件路径
     * @param mediaType 媒体类型
     */
    private void chooseResule(String path, String mediaType) {
        // Maps the media type to the upload type, 1 for audio and 0 for video, and accepts only
        // the matching extension after the last dot, case-sensitive: "/a/b.mp4" passes as video
        // while "/a/b.MP4", or an mp3 chosen as video, gets the format toast; an empty path does
        // nothing.
        int type = -1;//0录制视频、1录制音频
        if (mediaType.contains("audio")) {
            type = 1;
        } else if (mediaType.contains("video")) {
            type = 0;
        }
        if (!IsStringUtil.isEmpty(path)) {
            String[] pathFileTypes = path.split("\\.");
            if ((type == 1 && "mp3".equals(pathFileTypes[pathFileTypes.length - 1])) ||
                    (type == 0 && "mp4".equals(pathFileTypes[pathFileTypes.length - 1]))) {
                File file = new File(path);
                if (!file.exists() || !file.isFile() || file.length() <= 0) {
                    showToastMsg(R.string.toast_not_file);
                    return;
                }
                // The upload itself starts from the handler's 666 case with the checked file and
                // type.
                Message msg = new Message();
                msg.what = 666;
                msg.obj = file;
                msg.arg1 = type;
                handler.sendMessage(msg);
            } else {
                ToastUtil.showToast(this, R.string.only_mp3_nad_mp4);
            }
        }
    }

    /**
     * 拍照的方法
     */
    public void photo() {
        // Needs mounted external storage; the capture is written straight into localTempImgDir
        // under the instance's fixed file name, and the PHOTO result reads that same file.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File pathFile = new File(localTempImgDir);
                if (!pathFile.exists()) {
                    pathFile.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, new File(pathFile, localTempImgFileName)));
                if (AppInfoUtil.isIntentAvaileble(this, intent)) {
                    startActivityForResult(intent, PHOTO);
                } else {
                    ToastUtil.showToast(this, R.string.alert_no_intent_target);
                }

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showToast(ISBackWebviewActivity.this, R.string.toast_not_mulv);
            }
        } else {
            ToastUtil.showToast(ISBackWebviewActivity.this, R.string.toast_not_neicun);
        }
    }

    /**
     * isPhotoPopShow is set before dismissing the popup so its dismiss listener does not cancel
     * the callback the camera will complete.
     */
    private void openCameraClick() {
        //先检测权限情况，有权限直接进入
        isPhotoPopShow = true;
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
        // Needs both camera and storage permission; homework upload pages use AllCameraActivity
        // and all others the system camera through photo(), while denying or declining completes
        // the page callback with null.
        if (ContextCompat.checkSelfPermission(ISBackWebviewActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(ISBackWebviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog.showPermissionDialog(this, getString(R.string.permission_no_camera_take_photo),
                    new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View itemId) {
                            dialog.dismiss();
                            AndPermission.with(ISBackWebviewActivity.this)
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                    .onGranted(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            if (nowURL != null && nowURL.contains("uploadhomework.view")) {
                                                AllCameraActivity.startActivity(ISBackWebviewActivity.this);
                                            } else {
                                                photo();
                                            }
                                        }
                                    }).onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    if (AndPermission.hasAlwaysDeniedPermission(ISBackWebviewActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
                                        final SettingService settingService = AndPermission.permissionSetting(ISBackWebviewActivity.this);
                                        ISAlertDialog builder = new ISAlertDialog(ISBackWebviewActivity.this, R.style.ISDialogTheme);
                                        builder.setTitle(R.string.toast_tishi);
                                        builder.setMessage(getString(R.string.permission_no_camera_take_photo));
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(R.string.confirm, (dialog, itemId) -> {
                                            dialog.dismiss();
                                            settingService.execute();
                                        });
                                        builder.setNegativeButton(R.string.cancel, (dialog, itemId) -> {
                                            dialog.dismiss();
                                            settingService.cancel();
                                        });
                                        builder.show();
                                    } else {
                                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.permission_no_camera_take_photo);
                                    }
                                    if (mUploadMessage != null) {
                                        mUploadMessage.onReceiveValue(null);
                                    }
                                    mUploadMessage = null;
                                }
                            }).start();
                        }
                    }, new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View itemId) {
                            dialog.dismiss();
                            if (mUploadMessage != null) {
                                mUploadMessage.onReceiveValue(null);
                            }
                            mUploadMessage = null;
                        }
                    });
        } else {
            if (nowURL != null && nowURL.contains("uploadhomework.view")) {
                AllCameraActivity.startActivity(this);
            } else {
                photo();
            }
        }
    }

    private void selectPhotoOnly() {
        // Single gallery pick: a non-image choice or an empty result gives the page null, and an
        // image is rotated then delivered as an array on API 21 and up or as a single Uri below.
        isPhotoPopShow = true;
        if (null != menuWindow) {
            menuWindow.dismiss();
        }
        // Video is excluded from the gallery.
        FunctionConfig config = new FunctionConfig.Builder().setEnableVideo(false).build();
        FileSelect.openGallerySingle(2, config, new FileSelect.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, ArrayList<PhotoInfo> resultList) {
                if (mUploadMessage == null) {
                    return;
                }
                if (null != resultList && resultList.size() != 0) {
                    String path = resultList.get(0).getPhotoPath();
                    boolean isBitmap = FileUtils.isBitmapFile(path);
                    if (!isBitmap) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.nonsupport_photo_format);
                        mUploadMessage.onReceiveValue(null);
                    } else {
                        File file = CompressImageUtil.rotateImage(path);
                        Uri sImage = FileUtils.getFileUri(ISBackWebviewActivity.this, file);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//如果手机为安卓5.0以上的系统
                            mUploadMessage.onReceiveValue(new Uri[]{sImage});
                        } else {
                            mUploadMessage.onReceiveValue(sImage);
                        }
                        mUploadMessage = null;
                    }
                } else {
                    ToastUtil.showToast(ISBackWebviewActivity.this, R.string.choose_photo_again);
                    mUploadMessage.onReceiveValue(null);
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                Log.e("ChooseImg", "error:" + errorMsg);
                if (mUploadMessage == null) {
                    return;
                }
                //选择照片失败，执行该取消
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        });
    }

    private void selectMorePhoto() {
        //选择多张图片
        isPhotoPopShow = true;
        if (null != menuWindow) {
            menuWindow.dismiss();
        }
        // Up to nine images; on API 21 and up each non-image entry is skipped with a toast, so
        // three picks with one non-image deliver two URIs and an all-non-image pick delivers an
        // empty array, while below 21 only the first pick is sent.
        FunctionConfig config = new FunctionConfig.Builder().setMutiSelectMaxSize(9).setEnableVideo(false).build();
        FileSelect.openGalleryMuti(2, config, new FileSelect.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, ArrayList<PhotoInfo> resultList) {
                if (mUploadMessage == null) {
                    return;
                }
                if (null != resultList && resultList.size() != 0) {
                    ArrayList<Uri> arrayList = new ArrayList<Uri>();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        for (PhotoInfo photoInfo : resultList) {
                            String path = photoInfo.getPhotoPath();
                            boolean isBitmap = FileUtils.isBitmapFile(path);
                            if (!isBitmap) {
                                ToastUtil.showToast(ISBackWebviewActivity.this, R.string.nonsupport_photo_format);
                                continue;
                            }
                            File file = CompressImageUtil.rotateImage(path);
                            Uri sImage = FileUtils.getFileUri(ISBackWebviewActivity.this, file);
                            arrayList.add(sImage);
                        }
                    } else {
                        File file = CompressImageUtil.rotateImage(resultList.get(0).getPhotoPath());
                        Uri sImage = FileUtils.getFileUri(ISBackWebviewActivity.this, file);
                        arrayList.add(sImage);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//如果手机为安卓5.0以上的系统

                        Uri[] arrayUri = arrayList.toArray(new Uri[arrayList.size()]);
                        mUploadMessage.onReceiveValue(arrayUri);
                    } else {
                        mUploadMessage.onReceiveValue(arrayList.get(0));
                    }
                    mUploadMessage = null;
                } else {
                    ToastUtil.showToast(ISBackWebviewActivity.this, R.string.choose_photo_again);
                    //选择照片失败，执行该取消
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                Log.e("ChooseImg", "error:" + errorMsg);
                if (mUploadMessage == null) {
                    return;
                }
                //选择照片失败，执行该取消
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        });

    }

    /**
     * True once a popup action has been chosen; the dismiss listener cancels the pending callback
     * only while it is false.
     */
    private boolean isPhotoPopShow;

    private void selectFile(boolean isMore) {
        isPhotoPopShow = true;
        if (null != menuWindow) {
            menuWindow.dismiss();
        }
        // Starts the in-app selector by action, limited to this package; a multi pick allows up to
        // nine files, and the result returns under request code 1191.
        Intent selectIntent = new Intent();
        selectIntent.setAction("com.obvalia.fileSelector");
        selectIntent.addCategory(Intent.CATEGORY_DEFAULT);
        selectIntent.setPackage(getPackageName());
        selectIntent.putExtra("colorAccent", UIUtils.getColor(this, R.color.zhuangtailan));
        if (isMore) {
            selectIntent.putExtra("maxCount", 9);
        }
        if (AppInfoUtil.isIntentAvaileble(this, selectIntent)) {
            startActivityForResult(selectIntent, 1191);
        } else {
            ToastUtil.showToast(this, R.string.alert_no_intent_target);
        }
    }

    /**
     * 判断字符串是不是手机号码
     */
    private boolean isPhoneNumber(String number) {
        // Matches eleven digits starting with 1 and then a digit from 3 to 8; the anchors make
        // find act as a whole-string match.
        Pattern isPhone = Pattern.compile("^[1]([3-8][0-9])[0-9]{8}$");
        Matcher matcher = isPhone.matcher(number);
        return matcher.find();
    }

    /**
     * 保存图片到SD卡
     *
     * @param intent 结果
     * @return 图片路径
     */
    private String writeFile(Intent intent) {
        // Saves the camera's thumbnail bitmap from the data extra as PNG in the temp directory
        // under the temp_ name, replacing any earlier file; the path is returned even when writing
        // failed.
        FileOutputStream fos = null;
        File pathFile = new File(localTempImgDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
        File picture = new File(pathFile, localThumbnailFileName);
        if (picture.exists()) {
            picture.delete();
        }
        try {
            fos = new FileOutputStream(picture);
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

        return picture.getAbsolutePath();
    }

    /*
     * 覆写物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key pops one layer instead of finishing, and the activity closes only from the
        // last one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webviewback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 支付成功后通知服务器
     */
    private void doActionAfterPay(Map<String, String> map) {
        // Reports a successful payment to the server chosen by payFrom: the learning purchase
        // sends item, user, price, trade number and pay type and then calls returnShow with the
        // item ID in the top page; the points shop sends user, product, pay type, address and
        // trade number and then calls paySuccess; any other payFrom does nothing.
        if (map == null) {
            return;
        }
        String payFrom = map.get("payFrom");
        String url;
        Map<String, Object> paramMap;
        switch (payFrom) {
            case "pay_from_is_learn":
                //IS付费
                final String payid = map.get("payid");
                url = ISConstant.HTML5_ISLEARN_PREFIX + getString(R.string.islearn_zhifupay);
                paramMap = new HashMap<>();
                paramMap.put("la_uuid", payid);
                paramMap.put("u_uuid", map.get("payuserid"));
                paramMap.put("lo_price", map.get("price"));
                paramMap.put("lo_num", map.get("tradeno"));
                paramMap.put("lo_type", map.get("paytype"));
                ISHttpUtils.post(url, null, paramMap, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A flag that is not a boolean throws JSONException and shows the
                            // failure toast; false shows nothing.
                            if (jsonObject.getBoolean("flag")) {
                                ToastUtil.showToast(ISBackWebviewActivity.this, R.string.islearn_toast_subscribe_success);
                                WebView webview = (WebView) webLayout.getChildAt(webLayout.getChildCount() - 1);
                                webview.loadUrl("javascript:;returnShow('" + payid + "')");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ISBackWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                        }
                    }

                    @Override
                    public void onFail(String errorNo, String strMsg) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                    }

                    @Override
                    public void onFail(int errorNo, String strMsg) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                    }

                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            case "pay_from_jifen":
                //积分商城
                url = ISConstant.HTML5_ISSHOP_PREFIX + getString(R.string.method_jifen_online);
                paramMap = new HashMap<>();
                paramMap.put("uid", map.get("payuserid"));
                paramMap.put("product_id", map.get("payid"));
                paramMap.put("payType", map.get("paytype"));
                paramMap.put("ua_id", map.get("addressId"));
                paramMap.put("order_payNum", map.get("tradeno"));
                ISHttpUtils.post(url, null, paramMap, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("flag")) {
                                ToastUtil.showToast(ISBackWebviewActivity.this, R.string.isshop_toast_pay_success);
                                WebView webview = (WebView) webLayout.getChildAt(webLayout.getChildCount() - 1);
                                webview.loadUrl("javascript:;paySuccess()");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ISBackWebviewActivity.this, R.string.islearn_toast_subscribe_fail);
                        }

                    }

                    @Override
                    public void onFail(String errorNo, String strMsg) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.isshop_toast_pay_fail);
                    }

                    @Override
                    public void onFail(int errorNo, String strMsg) {
                        ToastUtil.showToast(ISBackWebviewActivity.this, R.string.isshop_toast_pay_fail);
                    }

                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Turns the "com.is.pay" broadcast into a map of named extras merged with the payresult map,
     * whose keys replace same-named extras, and sends it to the handler as message 1001.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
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
            Map<String, String> payMap = (Map<String, String>) intent.getSerializableExtra("payresult");
            map.putAll(payMap);
            Message msg = new Message();
            msg.what = 1001;
            msg.obj = map;
            handler.sendMessage(msg);
        }
    }


    /**
     * Cancels the pending chooser with null when the popup closes without a chosen action, so the
     * page is not left waiting.
     */
    private PopupWindow.OnDismissListener photoPopuDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            if (mUploadMessage != null && !isPhotoPopShow) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    };

    // popupwindow监听
    private View.OnClickListener itemsOnClicks = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the photo popup buttons and the title edit button wired in Show_hide.
            switch (v.getId()) {
                // 拍照
                case R.id.btn_take_photo:
                    openCameraClick();

                    break;

                // 选取图片
                case R.id.btn_pick_photo:
                    selectPhotoOnly();
                    break;
                case R.id.btn_pick_photo_more:
                    selectMorePhoto();
                    break;
                // 取消
                case R.id.btn_cancel:
                    // Cleared so the dismiss listener cancels the pending chooser.
                    isPhotoPopShow = false;
                    menuWindow.dismiss();
                    break;
                case R.id.editBtn:
                    // The edit page opens as a new layer on top, at the start URL plus
                    // "&edit=yes"; param_bl keeps its page start from changing the buttons.
                    edit_url = peram_url + "&edit=yes";
                    setHeadData();
                    addWeb(edit_url, webViewHead);
                    optBtn.setVisibility(View.INVISIBLE);
                    param_bl = true;
                    break;
                // 删除回调
                case R.id.deleteBtn:
                    WebView webView = (WebView) webLayout.getChildAt(webLayout.getChildCount() - 1);
                    webView.loadUrl("javascript:showDel()");
                    break;
                case R.id.btn_pick_file:
                case R.id.btn_pick_file_more:
                    // The multi-pick button id selects multiple files.
                    selectFile(v.getId() == R.id.btn_pick_file_more);
                default:
                    break;
            }
        }
    };

    /**
     * Last edit URL; the bridge menu methods reload it when the option button shows the edit icon.
     */
    private String edit_url;

    private void checkPhoneId() {
        // Asks the server whether this device's serial is bound for attendance: flag 1 offers an
        // update where confirm runs case 2 and cancel closes the activity, flag 3 offers sending
        // the identifier through case 0 and cancel stays, flag 2 only shows the message, and other
        // flags do nothing; the dialogs cannot be cancelled or closed from the corner.
        String url = schoolIP + getString(R.string.myis_kaoqin_check_phone_id);
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userID);
        map.put("sl_id", schoolID);
        map.put("mac", PhoneInfoUtil.getPhoneSerialNo(this));
        map.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);
        ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdatePhoneIdJsonBean bean = new Gson().fromJson(result, UpdatePhoneIdJsonBean.class);
                if (1 == bean.getFlag() || 3 == bean.getFlag()) {//有phoneId可以绑定显示是否绑定；不用绑定直接显示dialog
                    ISAlertDialog builder = new ISAlertDialog(ISBackWebviewActivity.this, R.style.ISDialogTheme);
                    builder.setTitle(R.string.alert);
                    builder.setMessage(bean.getMsg());
                    builder.setPositiveButton(R.string.confirm, (dialog, itemId) -> {
                        dialog.dismiss();
                        if (1 == bean.getFlag()) {
                            showSendInfoAlert(2);
                        } else if (3 == bean.getFlag()) {
                            showSendInfoAlert(0);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, (dialog, itemId) -> {
                        dialog.dismiss();
                        if (1 == bean.getFlag()) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.setCloseViewVisible(false);
                    builder.show();
                } else if (2 == bean.getFlag()) {
                    //phoneId 不匹配，提示用户没有打卡权限
                    ISAlertDialog builder = new ISAlertDialog(ISBackWebviewActivity.this,
                            R.style.ISDialogTheme);
                    builder.setTitle(R.string.alert);
                    builder.setMessage(bean.getMsg());
                    builder.setPositiveButton(R.string.confirm, (dialog, itemId) -> dialog.dismiss());
                    builder.setCancelable(false);
                    builder.setCloseViewVisible(false);
                    builder.show();
                }
            }

            @Override
            public void onFail(String errorNo, String strMsg) {
                ToastUtil.showToast(ISBackWebviewActivity.this, errorNo);
            }

            @Override
            public void onFail(int errorNo, String strMsg) {
                ToastUtil.showToast(ISBackWebviewActivity.this, errorNo);
            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    private class WebAppInterface extends WebviewInterfaceUtil {
        WebAppInterface(Activity activity, WebView webView, TextView titleText) {
            super(activity, webView, titleText.getId());
        }

        @JavascriptInterface
        public void showAlert(String msg) {
            // Ignores msg and shows a fixed message whose only button closes the activity.
            ISAlertDialog dialog = new ISAlertDialog(ISBackWebviewActivity.this, R.style.ISDialogTheme);
            dialog.setMessage(getString(R.string.not_dutyTeacher));
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.confirm, (alertDialog, itemId) -> {
                alertDialog.dismiss();
                finish();
            });
            dialog.setCancelable(false);
            dialog.show();
        }

        @JavascriptInterface
        @Override
        public void showBigImage(String bigImage) {
            // Viewing a large image leaves the page unrefreshed.
            needRefresh = false;
            super.showBigImage(bigImage);
        }

        @JavascriptInterface
        @Override
        public void openBrowser(String string) {
            // Marks the activity to close on the next regular onResume, when the user returns from
            // the browser.
            needFinish = true;
            super.openBrowser(string);
        }

        public void getoneoptbtn(final String string, final String listener) {
            if (string != null && listener != null) {
                webLayout.post(() -> {
                    if (showBtn) {
                        optBtn.setVisibility(View.VISIBLE);
                        optBtn.setBackgroundResource(R.drawable.android_btn_opt);
                    }
                });
            }
            String[] list = string.split(",");
            string_by = new String[100][2];
            strList = new String[list.length / 2];
            for (int i = 0, len = list.length; i < len; i += 2) {
                if (i % 2 == 0) {
                    string_by[i / 2][0] = list[i];
                    string_by[i / 2][1] = list[i + 1];
                    strList[i / 2] = list[i];
                }
            }

            if (optBtn.getBackground().equals(getResources().getDrawable(android.R.drawable.ic_menu_edit))) {
                setHeadData();
                addWeb(edit_url, webViewHead);
            } else {
                if (strList.length != 0) {
                    optBtn.setOnClickListener(v -> showPopupWindowvn(10, 10, listener));
                }
            }

        }

        @JavascriptInterface
        public void getOptBtn(final String string) {
            webLayout.post(() -> {
                if (showBtn) {
                    optBtn.setVisibility(View.VISIBLE);
                    optBtn.setBackgroundResource(R.drawable.android_btn_opt);
                    optBtn.setOnClickListener(v -> showPopupWindow(10, 10, 2.5f, false));
                }
            });
            if (string != null) {
                webLayout.post(() -> {
                    if (showBtn) {
                        optBtn.setVisibility(View.VISIBLE);
                        optBtn.setBackgroundResource(R.drawable.android_btn_opt);
                    }
                });
            }
            // Parses "label,value,label,value": "A,1,B,2" gives strList [A, B] and rows {A,1} and
            // {B,2}, while a trailing unpaired item is ignored, so "A,1,B" gives only A; the table
            // always has at least 100 rows.
            String[] list = string != null ? string.split(",") : new String[0];
            string_by = new String[Math.max(100, list.length / 2)][2];
            strList = new String[list.length / 2];
            for (int i = 0, len = list.length; i + 1 < len; i += 2) {
                if (i % 2 == 0) {
                    string_by[i / 2][0] = list[i];
                    string_by[i / 2][1] = list[i + 1];
                    strList[i / 2] = list[i];
                }
            }

            // An option button showing the edit icon reloads the edit URL as a new layer instead
            // of wiring the popup.
            if (optBtn.getBackground().equals(getResources().getDrawable(android.R.drawable.ic_menu_edit))) {
                setHeadData();
                addWeb(edit_url, webViewHead);
            } else {
                if (strList.length != 0) {
                    optBtn.setOnClickListener(v -> showPopupWindow(10, 10, 2.5f, false));
                }
            }
        }

        /**
         * Builds rows through initdata and shows them under the option button; the four icon
         * viewnames bind image and text, others text only. The height wraps content up to 60% of
         * the display, 1200 pixels on a 2000-pixel display, and the width is the display width
         * divided by width, so 1080 / 2.5 gives 432.
         */
        void showPopupWindow(int offX, int offY, float width, boolean popBg) {
            initdata();
            if (oList == null || oList.size() == 0) {
                showToastMsg(R.string.button_is_invalid);
                return;
            }
            if ("news.view".equals(intentViewname)) {
                adapter = new SimpleAdapter(ISBackWebviewActivity.this, oList, R.layout.list_activity,
                        new String[]{"drawable", "strList"}, new int[]{R.id.image, R.id.content});
            } else if ("email.view".equals(intentViewname)) {
                adapter = new SimpleAdapter(ISBackWebviewActivity.this, oList, R.layout.list_activity,
                        new String[]{"drawable", "strList"}, new int[]{R.id.image, R.id.content});
            } else if ("classestimate.view".equals(intentViewname)) {
                adapter = new SimpleAdapter(ISBackWebviewActivity.this, oList, R.layout.list_activity,
                        new String[]{"drawable", "strList"}, new int[]{R.id.image, R.id.content});
            } else if ("scorequery.view".equals(intentViewname)) {
                adapter = new SimpleAdapter(ISBackWebviewActivity.this, oList, R.layout.list_activity,
                        new String[]{"drawable", "strList"}, new int[]{R.id.image, R.id.content});
            } else {
                adapter = new SimpleAdapter(ISBackWebviewActivity.this, oList, R.layout.list_activity,
                        new String[]{"strList"}, new int[]{R.id.content});
            }
            ListView lv = new ListView(ISBackWebviewActivity.this);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(clickListener);
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // popBg uses the drawable background without dividers; otherwise the list takes the
            // navigation color when it is in # form, or the default color, with white dividers of
            // height 2.
            if (popBg) {
                lv.setBackgroundResource(R.drawable.pop_bg);
                lv.setDividerHeight(0);
            } else {
                if (navicolor != null && navicolor.contains("#")) {
                    lv.setBackgroundColor(Color.parseColor(navicolor));
                } else {
                    lv.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
                }
                lv.setDivider(new ColorDrawable(Color.WHITE));
                lv.setDividerHeight(2);
            }
            popupWindow = new PopupWindow(ISBackWebviewActivity.this);
            lv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            int disMaxwidth = windowManager.getDefaultDisplay().getWidth();
            int disMaxheigh = (int) (windowManager.getDefaultDisplay().getHeight() * 0.6);
            if (getListHeight(lv) <= disMaxheigh) {
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                popupWindow.setHeight(disMaxheigh);
            }
            popupWindow.setWidth((int) (disMaxwidth / width));
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(lv);
            popupWindow.showAsDropDown(optBtn, offX, offY);
        }

        /**
         * Loads the listener URL as a new layer before showing a half-width popup with wrapped
         * height.
         */
        void showPopupWindowvn(int offX, int offY, String listener) {
            initdata();
            if (oList == null || oList.size() == 0) {
                showToastMsg(R.string.button_is_invalid);
                return;
            }
            setHeadData();
            addWeb(listener, webViewHead);

            if ("news.view".equals(intentViewname)) {
                adapter = new SimpleAdapter(ISBackWebviewActivity.this, oList, R.layout.list_activity,
                        new String[]{"drawable", "strList"}, new int[]{R.id.image, R.id.content});
            } else {
                adapter = new SimpleAdapter(ISBackWebviewActivity.this, oList, R.layout.list_activity,
                        new String[]{"strList"}, new int[]{R.id.content});
            }
            ListView lv = new ListView(ISBackWebviewActivity.this);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(clickListener);
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (navicolor != null && navicolor.contains("#")) {
                lv.setBackgroundColor(Color.parseColor(navicolor));
            } else {
                lv.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
            }
            lv.setDivider(new ColorDrawable(Color.WHITE));
            lv.setDividerHeight(2);
            popupWindow = new PopupWindow(ISBackWebviewActivity.this);
            lv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            int disMaxwidth = windowManager.getDefaultDisplay().getWidth();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(disMaxwidth / 2);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(lv);
            popupWindow.showAsDropDown(optBtn, offX, offY);
        }

        /**
         * Sums the measured height of each row with unconstrained specs, without dividers, for
         * comparison with the 60% limit.
         */
        private int getListHeight(ListView listView) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null) {
                return 0;
            }
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
            return totalHeight;
        }


        /**
         * Rebuilds oList from strList; news.view needs exactly four labels and classestimate.view
         * exactly three to pair with their icons, otherwise the list stays empty and the popup
         * shows the invalid-button toast.
         */
        public void initdata() {
            oList = new ArrayList<Map<String, Object>>();
            int length = strList.length;
            if ("news.view".equals(intentViewname)) {
                if (length != drawable.length) {
                    oList.clear();
                    return;
                }
                for (int i = 0; i < length; ++i) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("drawable", drawable[i]);
                    map.put("strList", strList[i]);
                    oList.add(map);
                }
            } else if ("email.view".equals(intentViewname)) {
                for (String aStrList : strList) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("strList", aStrList);
                    oList.add(map);
                }
            } else if ("classestimate.view".equals(intentViewname)) {
                if (length != studentvalue.length) {
                    oList.clear();
                    return;
                }
                for (int i = 0; i < length; ++i) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("drawable", studentvalue[i]);
                    map.put("strList", strList[i]);
                    oList.add(map);
                }
            } else if ("scorequery.view".equals(intentViewname)) {
                for (String aStrList : strList) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("drawable", scorequeryph[0]);
                    map.put("strList", aStrList);
                    oList.add(map);
                }
            } else {
                for (String aStrList : strList) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("strList", aStrList);
                    oList.add(map);
                }
            }
        }
    }

    /**
     * Builds a URL-mode intent: null arguments become "", a param without a leading & gets one
     * because it is appended straight after the generated URL ("a=1" becomes "&a=1"), and a
     * non-activity context adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent getIntentWithUrl(Context context, String url, String param, String orientation) {
        Intent intent = new Intent(context, ISBackWebviewActivity.class);
        if (null != url) {
            intent.putExtra(INTENT_KEY_URL, url);
        } else {
            intent.putExtra(INTENT_KEY_URL, "");
        }
        if (null != param) {
            if (param.startsWith("&")) {
                intent.putExtra(INTENT_KEY_PARAM, param);
            } else {
                intent.putExtra(INTENT_KEY_PARAM, "&" + param);
            }
        } else {
            intent.putExtra(INTENT_KEY_PARAM, "");
        }
        if (null != orientation) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }


    /**
     * @param fragment    fragment
     * @param url         url
     * @param param       参数
     * @param orientation 页面方向
     */
    public static void startActivityForResultWithUrl(Fragment fragment, String url, String param, String orientation) {
        // Starts URL mode for a result with request code 35624, delivered back to the fragment.
        Intent intent = new Intent(fragment.getContext(), ISBackWebviewActivity.class);
        if (null != url) {
            intent.putExtra(INTENT_KEY_URL, url);
        } else {
            intent.putExtra(INTENT_KEY_URL, "");
        }
        if (null != param) {
            if (param.startsWith("&")) {
                intent.putExtra(INTENT_KEY_PARAM, param);
            } else {
                intent.putExtra(INTENT_KEY_PARAM, "&" + param);
            }
        } else {
            intent.putExtra(INTENT_KEY_PARAM, "");
        }
        if (null != orientation) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        fragment.startActivityForResult(intent, 35624);
    }

    /**
     * @param activity    activity
     * @param url         url
     * @param param       参数
     * @param orientation 页面方向
     */
    public static void startActivityForResultWithUrl(Activity activity, String url, String param, String orientation) {
        // Activity version of the same start for result, with the same request code.
        Intent intent = new Intent(activity, ISBackWebviewActivity.class);
        if (null != url) {
            intent.putExtra(INTENT_KEY_URL, url);
        } else {
            intent.putExtra(INTENT_KEY_URL, "");
        }
        if (null != param) {
            if (param.startsWith("&")) {
                intent.putExtra(INTENT_KEY_PARAM, param);
            } else {
                intent.putExtra(INTENT_KEY_PARAM, "&" + param);
            }
        } else {
            intent.putExtra(INTENT_KEY_PARAM, "");
        }
        if (null != orientation) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        activity.startActivityForResult(intent, 35624);
    }

    /**
     * Unlike getIntentWithUrl this adds no FLAG_ACTIVITY_NEW_TASK for non-activity contexts.
     */
    public static void startActivityWithUrl(Context context, String url, String param, String orientation) {
        Intent intent = new Intent(context, ISBackWebviewActivity.class);
        if (null != url) {
            intent.putExtra(INTENT_KEY_URL, url);
        } else {
            intent.putExtra(INTENT_KEY_URL, "");
        }
        if (null != param) {
            if (param.startsWith("&")) {
                intent.putExtra(INTENT_KEY_PARAM, param);
            } else {
                intent.putExtra(INTENT_KEY_PARAM, "&" + param);
            }
        } else {
            intent.putExtra(INTENT_KEY_PARAM, "");
        }
        if (null != orientation) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        context.startActivity(intent);
    }

    /**
     * Same start plus showBtn, which gates each option and edit button shown by Show_hide and the
     * bridge.
     */
    public static void startActivityWithUrl(Context context, String url, String param, String orientation, boolean showBtn) {
        Intent intent = new Intent(context, ISBackWebviewActivity.class);
        if (null != url) {
            intent.putExtra(INTENT_KEY_URL, url);
        } else {
            intent.putExtra(INTENT_KEY_URL, "");
        }
        if (null != param) {
            if (param.startsWith("&")) {
                intent.putExtra(INTENT_KEY_PARAM, param);
            } else {
                intent.putExtra(INTENT_KEY_PARAM, "&" + param);
            }
        } else {
            intent.putExtra(INTENT_KEY_PARAM, "");
        }
        if (null != orientation) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        intent.putExtra(INTENT_KEY_SHOWBTN, showBtn);
        context.startActivity(intent);
    }

    /**
     * 使用部分url跳转时使用的静态方法
     */
    public static void startActvityWithParurl(Context context, String url, String param) {
        // Partial-URL mode; no orientation extra is set, so initViews falls back to portrait.
        Intent intent = new Intent(context, ISBackWebviewActivity.class);
        if (null != url) {
            intent.putExtra(INTENT_KEY_PARTURL, url);
        } else {
            intent.putExtra(INTENT_KEY_PARTURL, "");
        }
        if (null != param) {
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
     * Viewname-mode intent with the same null and & handling; it adds no NEW_TASK flag.
     */
    public static Intent getIntentWithViewName(Context context, String viewname, String param, String orientation) {
        Intent intent = new Intent(context, ISBackWebviewActivity.class);
        if (null != viewname) {
            intent.putExtra(INTENT_KEY_VIEWNAME, viewname);
        } else {
            intent.putExtra(INTENT_KEY_VIEWNAME, "");
        }
        if (null != param) {
            if (param.startsWith("&")) {
                intent.putExtra(INTENT_KEY_PARAM, param);
            } else {
                intent.putExtra(INTENT_KEY_PARAM, "&" + param);
            }
        } else {
            intent.putExtra(INTENT_KEY_PARAM, "");
        }
        if (null != orientation) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        return intent;
    }

    /**
     * Starts viewname mode; initViews maps the name to a URL through WebUrlParamUtil after the
     * role-based swap.
     */
    public static void startActvityWithViewName(Context context, String viewName, String param, String orientation) {
        Intent intent = new Intent(context, ISBackWebviewActivity.class);
        if (null != viewName) {
            intent.putExtra(INTENT_KEY_VIEWNAME, viewName);
        } else {
            intent.putExtra(INTENT_KEY_VIEWNAME, "");
        }
        if (null != param) {
            if (param.startsWith("&")) {
                intent.putExtra(INTENT_KEY_PARAM, param);
            } else {
                intent.putExtra(INTENT_KEY_PARAM, "&" + param);
            }
        } else {
            intent.putExtra(INTENT_KEY_PARAM, "");
        }
        if (null != orientation) {
            intent.putExtra(INTENT_KEY_ORIENTATION, orientation);
        } else {
            intent.putExtra(INTENT_KEY_ORIENTATION, "");
        }
        context.startActivity(intent);
    }
}
