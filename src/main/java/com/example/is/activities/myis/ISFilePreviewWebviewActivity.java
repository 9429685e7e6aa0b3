/*
 * Shows a file preview in a WebView and offers a drop-down menu of actions on that file. initData
 * takes the preview url and the file fields from saved state or the launching intent, copies user
 * fields from the application's login info, and records the file in a recent-files string in
 * shared preferences. initView then loads the url with the auth headers built by setHeadData and
 * wires the progress bar, back handling and new-window handling. Every menu action except the
 * recent list first goes through downloadFile, which reuses a recorded local copy or downloads a
 * new one and stores its path in filePath before the action's callback runs.
 */
package com.example.is.activities.myis;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.chat.ChatActivity;
import com.example.is.activities.tool.LatelyFileListActivity;
import com.example.is.bean.jsonbean.IntFlagJsonBean;
import com.example.is.bean.jsonbean.WebViewTokenJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.chat.ChatShareUtil;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.ui.ISWebView;
import com.example.is.utils.ui.SlowlyProgressBarUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.base.BaseApplication;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.base.bean.dbbean.DBDownloadFile;
import com.obvalia.base.db.DBHelper;
import com.obvalia.base.db.DownloadFileDao;
import com.obvalia.httplibrary.Cancelable;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.KeyValue;
import com.obvalia.httplibrary.RequestConfig;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * showToastMsg, showLoading, hideLoading and progressDialog are not declared in this class, so
 * they come from BaseActivitySimple.
 */
public class ISFilePreviewWebviewActivity extends BaseActivitySimple {

    /**
     * Menu labels in display order. The click handler switches on the label text, not the row
     * position, so each entry must equal one of the OPT_* constants below.
     */
    private static final String[] OPT_STRS = {
            "最近打开",
            "文件转发",
            "文件分享",
            "添加收藏",
            "外部查看"
    };

    /**
     * Icon strings paired by index with OPT_STRS; showOptWindow uses an empty icon for any label
     * past the end of this array.
     */
    private static final int[] OPT_ICON_RES_IDS = {
            R.string.icon_font_file_lately,
            R.string.icon_font_file_share_chat,
            R.string.icon_font_file_share_other,
            R.string.icon_font_file_add_favorite,
            R.string.icon_font_tab_bar_web_unselect
    };

    /**
     * Headers sent with the initial loadUrl; setHeadData clears and refills this map on each
     * initView.
     */
    public Map<String, String> webViewHead = new HashMap<>();
    private static final String OPT_LATELY = "最近打开";
    private static final String OPT_SHARE_CHAT = "文件转发";
    private static final String OPT_SHARE_OTHER = "文件分享";
    private static final String OPT_ADD_FAVORITE = "添加收藏";
    private static final String OPT_OTHER_APP = "外部查看";

    /**
     * Same key for the intent extra and the saved-state entry, so both sources are read the same
     * way.
     */
    private static final String INTENT_KEY_URL = "url";
    private ISWebView newsWeb;
    private TextView titleView;
    private ImageButton backBtn;
    private RelativeLayout layout;
    private String url;
    private ImageButton optBtn;

    private LinearLayout linweb = null;
    private PopupWindow popupWindow;
    private ArrayList<Map<String, Object>> oList;

    /**
     * fileUrl keys the recent list and the download records; filePath is overwritten by
     * downloadFile with the local copy's absolute path before any action callback runs.
     */
    private String fileName, fileUrl, filePath;
    /**
     * Copied from the login info in initData; chatType and userType decide whether chat forwarding
     * is allowed.
     */
    private String btnColor, chatType, userID, userType, chatName, schoolID, schoolIP;

    /**
     * Replaced on each in-page navigation, destroyed in onDestroy and recreated lazily when null.
     */
    private SlowlyProgressBarUtil slowlyProgressBar;
    private ProgressBar progressBar;

    private LoginResultInfoBean loginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        // Views must be bound before initView uses them; initData only fills fields, so it can run
        // between the two.
        findViews();
        initData(savedInstanceState, getIntent());
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance has no saved state here, so the new intent's extras replace the
        // fields, and initView reloads the page and re-registers its listeners.
        initData(null, intent);
        initView();
    }

    /**
     * findViews
     */
    private void findViews() {
        linweb = (LinearLayout) findViewById(R.id.layouts);
        titleView = (TextView) findViewById(R.id.title);
        backBtn = (ImageButton) findViewById(R.id.titleBack);
        layout = (RelativeLayout) findViewById(R.id.web_title_layout);
        optBtn = (ImageButton) findViewById(R.id.optionBtn);
    }

    /**
     * Saved state takes priority over the intent; if both are null the file fields keep their
     * previous values.
     */
    private void initData(Bundle savedInstanceState, Intent intent) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(INTENT_KEY_URL);
            fileName = savedInstanceState.getString("fileName");
            fileUrl = savedInstanceState.getString("fileUrl");
            filePath = savedInstanceState.getString("filePath");
        } else if (intent != null) {
            url = intent.getStringExtra(INTENT_KEY_URL);
            fileName = intent.getStringExtra("fileName");
            fileUrl = intent.getStringExtra("fileUrl");
            filePath = intent.getStringExtra("filePath");
        }

        // Assumes the application already holds login info; a null value would throw at the first
        // getter.
        loginInfo = ((ISApplication) getApplication()).getLoginInfo();
        btnColor = loginInfo.getBtnColor();
        chatType = loginInfo.getChatType();
        userID = loginInfo.getUserID();
        userType = loginInfo.getUserType();
        chatName = loginInfo.getChatName();
        schoolID = loginInfo.getSchoolID();
        schoolIP = loginInfo.getSchoolIp();

        // Runs last because the recent-list entry is keyed on fileUrl and labelled with fileName
        // set above.
        insertOpenData();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        StatusBarUtil.initSystemBar(this, layout);
        // With an empty name the title keeps whatever the layout defines.
        if (!IsStringUtil.isEmpty(fileName)) {
            titleView.setText(fileName);
        }

        //添加打开文件的操作弹出项
        optBtn.setVisibility(View.VISIBLE);
        optBtn.setBackgroundResource(R.drawable.android_btn_opt);

        optBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptWindow();
            }
        });

        newsWeb = (ISWebView) findViewById(R.id.is_webview);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress1);
        // Helper sized to the display width in pixels, drawing a bar 2 units high over
        // progressBar.
        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving full screen: back to portrait, the custom view is swapped out for the
                // WebView again and the chrome client is told the custom view is hidden. Without a
                // custom view it returns before touching the layout.
                if (fullScreenPlayFlag) {
                    fullScreenPlayFlag = false;//全屏退出状态
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置为竖屏
                    if (myView == null) {
                        return;
                    }
                    linweb.removeView(myView);
                    myView = null;
                    linweb.addView(newsWeb);
                    myCallBack.onCustomViewHidden();
                } else {
                    webviewback();
                }
            }
        });

        newsWeb.getSettings().setBuiltInZoomControls(true);
        newsWeb.getSettings().setSupportZoom(true);
        // Must run before loadUrl so the headers carry a fresh timestamp and a token built from
        // it.
        setHeadData();
        Log.e("guggle",  "webviewUrl:" + url);

        // getUnNullString keeps loadUrl from receiving a null url.
        newsWeb.loadUrl(BaseStringUtil.getUnNullString(url), webViewHead);

        newsWeb.setWebViewClient(new ISWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each in-page navigation gets a fresh helper so the bar restarts for the new page
                // instead of continuing the old animation.
                if (slowlyProgressBar != null) {
                    slowlyProgressBar.destroy();
                    slowlyProgressBar = null;
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        newsWeb.setWebChromeClient(new ISWebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                //正在加载中
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    super.onProgressChanged(webView, newProgress);
                    return;
                }

                // Recreated here when a navigation or onDestroy has nulled it.
                if (slowlyProgressBar == null) {
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                }
                slowlyProgressBar.setProgress(newProgress);
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {

                // Hands a throwaway WebView to the transport; its first navigation is intercepted
                // and opened in ISFirstWebviewActivity, so pages requesting a new window never
                // render inside this activity.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        ISFirstWebviewActivity.startActivityWithUrl(ISFilePreviewWebviewActivity.this, url, "", "");
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

        });
    }

    /**
     * Recent files are one string: each entry is a newline, fileUrl, tab, time as yyyy-MM-dd
     * HH:mm, tab, fileName. For fileUrl "u1" and name "a.pdf" the entry appended is
     * "\nu1\t<time>\ta.pdf". The check includes the leading newline and trailing tab so one url is
     * not matched inside a longer one, and a url already listed is not added again.
     */
    private void insertOpenData() {
        Object obj = SPUtils.get(this, "fileLately", "");
        String lately = String.valueOf(obj);
        if (lately != null && lately.contains("\n" + fileUrl + "\t")) {
            return;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowStr = format.format(new Date());
        lately = lately + "\n" +
                fileUrl + "\t" + nowStr + "\t" + fileName;
        SPUtils.put(this, "fileLately", lately);
    }

    /**
     * 设置headers
     */
    private void setHeadData() {
        try {
            webViewHead.clear();
            String timestamp = String.valueOf(System.currentTimeMillis());
            // The token JSON holds school id, user id, a fixed client tag and the app version
            // name.
            String token = new Gson().toJson(new WebViewTokenJsonBean(loginInfo.getSchoolID(), loginInfo.getUserID(), "isapp", AppInfoUtil.getVersionName(this)));

            // AES key is the first 16 characters of the MD5 of a fixed prefix plus the timestamp;
            // since the timestamp goes out as a header, the key can be rebuilt from it.
            token = AESCodingUtils.encryptToAES128(token, MDCodingUtil.md5Coding("isphone" + timestamp).substring(0, 16));
            // Headers are added only when encryption produced a token; any exception leaves the
            // map empty from the clear above and the page loads without them.
            if (!IsStringUtil.isEmpty(token)) {
                webViewHead.put("isapp-token", token);
                webViewHead.put("isapp-timestamp", timestamp);
                webViewHead.put("isapp-proversion", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same four keys initData reads back.
        outState.putString("fileName", fileName);
        outState.putString("fileUrl", fileUrl);
        outState.putString("filePath", filePath);
        outState.putString(INTENT_KEY_URL, url);
        super.onSaveInstanceState(outState);
    }

    /**
     * . 点击返回键返回webview的上一个页面
     */
    public void webviewback() {
        // Steps back through the WebView history and only closes the activity when there is none.
        if (newsWeb.canGoBack()) {
            newsWeb.goBack();
        } else {
            finish();
        }
    }

    /**
     * 5.生命周期
     */
    @Override
    protected void onResume() {
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        newsWeb.onResume();
        newsWeb.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        //全屏退出状态
        if (fullScreenPlayFlag) {
            fullScreenPlayFlag = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置为竖屏
            if (myView == null) {
                return;
            }
            linweb.removeView(myView);
            myView = null;
            linweb.addView(newsWeb);
            myCallBack.onCustomViewHidden();
        }

        newsWeb.onPause();
        newsWeb.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the helper's work before the activity goes away.
        if (slowlyProgressBar != null) {
            slowlyProgressBar.destroy();
            slowlyProgressBar = null;
        }
        super.onDestroy();
    }

    /**
     * Shared by the back button and onPause to restore the normal layout after full-screen
     * display.
     */
    private boolean fullScreenPlayFlag = false;
    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallBack = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only consumed when there is history; otherwise the default handling runs, so the finish
        // branch of webviewback is not reached from here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && newsWeb.canGoBack()) {
            webviewback();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void showOptWindow() {
        // The item list is rebuilt on each open; the click listener reads labels back from this
        // field by position.
        oList = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < OPT_STRS.length; i++) {
            String opt = OPT_STRS[i];
            String icon = "";
            if (OPT_ICON_RES_IDS.length > i) {
                icon = getString(OPT_ICON_RES_IDS[i]);
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("strList", opt);
            map.put("strIcon", icon);
            oList.add(map);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, oList,
                R.layout.layout_file_preview_opt_item,
                new String[]{"strList", "strIcon"}, new int[]{
                R.id.text1, R.id.icon_view});

        ListView listView = new ListView(this);
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(clickListener);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // btnColor is used only when it contains "#"; otherwise the app resource colour applies.
        if (btnColor != null && btnColor.contains("#")) {
            listView.setBackgroundColor(Color.parseColor
                    (btnColor));
        } else {
            listView.setBackgroundColor(getResources().getColor(R.color
                    .zhuangtailan));
        }
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(2);

        popupWindow = new PopupWindow(this);
        // Measure spec 0 means UNSPECIFIED for both dimensions.
        listView.measure(0, 0);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();

        // Caps the popup at 60% of display height. With height 2000 the cap is 1200; five rows of
        // 150 sum to 750, so the popup wraps its content.
        int maxHeight = (int) (wm.getDefaultDisplay().getHeight() * 0.6);//最大高度

        int listHeight = getListHeight(listView);
        if (listHeight <= maxHeight) {//根据listView的高度决定popupWindow的高度
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setHeight(maxHeight);
        }
        // One third of the display width, e.g. 1080 gives 360.
        popupWindow.setWidth((int) (width / 3f));

        // A background together with outside-touchable and focusable lets a touch outside or the
        // back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setContentView(listView);

        // 设置菜单显示的位置
        popupWindow.showAsDropDown(optBtn, 0, 0);

    }

    /**
     * @param listView
     * @return ListView的高度
     */
    private int getListHeight(ListView listView) {

        // Sums each row's height measured with unspecified constraints; divider heights are not
        // added, and a missing adapter gives 0.
        int totalHeight = 0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return totalHeight;
        }
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED)
            );
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    private AdapterView.OnItemClickListener clickListener = new
            AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dispatch is by label text, so an OPT_* constant that differs from its
                    // OPT_STRS entry makes that row fall to the default case.
                    String strText = String.valueOf(oList.get(position).get("strList"));

                    switch (strText) {
                        case OPT_LATELY:
                            Intent intent = new Intent(ISFilePreviewWebviewActivity.this, LatelyFileListActivity.class);
                            startActivity(intent);
                            break;
                        case OPT_OTHER_APP:
                            // Opens through filePath, which downloadFile sets to the local copy
                            // just before calling back.
                            downloadFile(new DownloadFileCallBack() {
                                @Override
                                public void downloadSuccess(File file) {
                                    openInOtherApp(new File(filePath), fileUrl);
                                }
                            });
                            break;
                        case OPT_ADD_FAVORITE:
                            downloadFile(new DownloadFileCallBack() {
                                @Override
                                public void downloadSuccess(File file) {
                                    // Favoriting asks for a name only after a local copy exists,
                                    // since the upload sends that file.
                                    showFileNameConfirmAlert();
                                }
                            });
                            break;
                        case OPT_SHARE_OTHER:
                            //分享到微信
                            downloadFile(new DownloadFileCallBack() {
                                @Override
                                public void downloadSuccess(File file) {
                                    // Shares the downloaded file to a WeChat chat session through
                                    // the open SDK.
                                    IWXAPI api = WXAPIFactory.createWXAPI(ISFilePreviewWebviewActivity.this, "YOUR_WX_APP_ID", false);
                                    WXFileObject fileObject = new WXFileObject();
                                    fileObject.filePath = FileUtils.getWeiChartFileUri(ISFilePreviewWebviewActivity.this, file);
                                    WXMediaMessage msg = new WXMediaMessage(fileObject);
                                    msg.title = fileName;
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    // Current milliseconds give each share request its own
                                    // transaction id.
                                    req.transaction = System.currentTimeMillis() + "";
                                    req.message = msg;
                                    req.scene = SendMessageToWX.Req.WXSceneSession;// WXSceneSession是分享到好友会话;
                                    api.sendReq(req);
                                }
                            });
                            break;
                        case OPT_SHARE_CHAT:
                            downloadFile(new DownloadFileCallBack() {
                                @Override
                                public void downloadSuccess(File file) {
                                    // chatType "1" or "3", or "4" with the userType literal shown,
                                    // allows forwarding; "2", or "4" with any other userType,
                                    // shows the not-enabled message; anything else reports an
                                    // unknown type. The static ChatShareUtil fields stage the file
                                    // path for the chat screen to send.
                                    if ("1".equals(chatType) || "3".equals(chatType) || ("4".equals(chatType) && "教师".equals(userType))) {//开通聊天
                                        ChatShareUtil.NEED_SEND_TO_CHAT = true;
                                        ChatShareUtil.MSG_TYPE_NEED_SEND = "fileMsg";
                                        ChatShareUtil.MSG_DATA_NEED_SEND = filePath;
                                        opChatActivity();
                                    } else if ("2".equals(chatType) || ("4".equals(chatType) && !"教师".equals(userType))) {//未开通聊天
                                        showToastMsg(R.string.no_pay_for_chat);
                                    } else {
                                        showToastMsg("未知的类型");
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    // Dismisses at once; each action carries on through its download callback.
                    popupWindow.dismiss();
                }
            };

    /**
     * Prefills the name with fileName; an empty input shows a toast and keeps the dialog open.
     */
    private void showFileNameConfirmAlert() {
        final ISAlertDialog dialog = new ISAlertDialog(this, R.style.ISDialogTheme);
        dialog.setTitle(R.string.toast_tishi);
        dialog.setMessage(getString(R.string.need_set_favorite_name));
        dialog.setEditVisibility(true);
        dialog.getEditView().setText(fileName);
        dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View v) {
                String inputName = dialog.getEditView().getText().toString();
                if (IsStringUtil.isEmpty(inputName)) {
                    showToastMsg(R.string.need_set_favorite_name);
                    return;
                }
                dialog.dismiss();
                // Uploads the copy at filePath set by downloadFile.
                uploadFileToFavorites(inputName, new File(filePath));
            }
        });

        dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog while chat is initialised; on success it opens the
     * chat screen and finishes this activity, on failure it shows a network error.
     */
    private void opChatActivity() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.chat_init_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("nickname",chatName);
        paramMap.put("userid",userID);
        paramMap.put("slid", schoolID);
        ChatOperationUtil.initChat(this,schoolIP, paramMap,
                new IBaseModel.IBaseCallBack() {
                    @Override
                    public void onSuccess() {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        ChatActivity.startChatActivity(ISFilePreviewWebviewActivity.this);
                        finish();
                    }

                    @Override
                    public void onFail() {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        showToastMsg(R.string.network_error);
                    }

                    @Override
                    public void onProgress() {
                    }
                });

    }

    /**
     * Guards null file and empty name, then sends the file with school id, user id, favorite name
     * and the original file name.
     */
    private void uploadFileToFavorites(String favoriteName, File file) {

        if (file == null) {
            showToastMsg(R.string.file_not_exist_or_is_null);
            return;
        }
        if (IsStringUtil.isEmpty(favoriteName)) {
            showToastMsg(R.string.need_set_favorite_name);
            return;
        }

        showLoading(R.string.loading, false);

        // Endpoint is the school server address plus the method path resource.
        String url = schoolIP + getString(R.string.method_file_add_favorite);

        List<KeyValue> paramsList = new ArrayList<>();
        paramsList.add(new KeyValue("file", file));
        paramsList.add(new KeyValue("sl_id", schoolID));
        paramsList.add(new KeyValue("userid", userID));
        paramsList.add(new KeyValue("fileName", favoriteName));
        paramsList.add(new KeyValue("fileExt", fileName));

        ISHttpUtils.upload(url, null, paramsList, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String responseBody) {
                // A dialog is shown only when the response parses and carries a non-empty message;
                // otherwise nothing is shown.
                IntFlagJsonBean bean = new Gson().fromJson(responseBody, IntFlagJsonBean.class);

                if (bean != null && !IsStringUtil.isEmpty(bean.getMsg())) {
                    final ISAlertDialog dialog = new ISAlertDialog(ISFilePreviewWebviewActivity.this, R.style.ISDialogTheme);
                    dialog.setTitle(R.string.toast_tishi);
                    dialog.setMessage(bean.getMsg());
                    dialog.setPositiveButton(R.string.confirm, null);
                    dialog.setCloseViewVisible(true);
                    dialog.show();
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onFail(String errMsg, String errCode) {
                showToastMsg(errMsg);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                showToastMsg(errCode);
            }

            @Override
            public void onFinish() {
                // Hides the loading indicator shown before the request.
                hideLoading();
            }
        });
    }

    /**
     * 从应用内跳转到另一个应用中对文件进行查看
     *
     * @param file       要打开的文件
     * @param browserUrl getBrowserApp使用
     */
    private void openInOtherApp(File file, String browserUrl) {
        // Builds an ACTION_VIEW intent on a Uri from FileUtils, grants read permission and uses a
        // new task; with no matching handler it shows a toast, and ActivityNotFoundException falls
        // back to opening browserUrl in a browser.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri outUri = FileUtils.getFileUri(this, file);
            intent.setData(outUri);
            //非应用间接跳转，主动设置权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppInfoUtil.isIntentAvaileble(this,intent)) {
                startActivity(intent);
            }else{
                ToastUtil.showToast(this,R.string.alert_no_intent_target);
            }
        } catch (ActivityNotFoundException e) {
            AppInfoUtil.getBrowserApp(this, browserUrl);
        }
    }

    /**
     * 下载文件
     */
    private void downloadFile(final DownloadFileCallBack callBack) {
        // Files go under the app's external files dir, FILE_SAVE_DIR_USER, then /file/yyyy_MM/, so
        // each month has its own folder.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM");
        String monthStr = format.format(date);
        monthStr = "/file/" + monthStr + "/";
        String filePathName = getExternalFilesDir(null).getAbsolutePath() + ISConstant.FILE_SAVE_DIR_USER + monthStr;
        // The url is decoded and then re-encoded by formatEncode before the request.
        String url = BaseStringUtil.formatEncode(URLDecoder.decode(fileUrl));
        String finalFileName = filePathName + fileName;

        // First lookup by fileUrl, newest record first; if that record's path still exists it is
        // reused and no request is made.
        List<DBDownloadFile> dataList = BaseApplication.getDaoSession(this).queryBuilder(DBDownloadFile.class)
                .where(DownloadFileDao.Properties.url.eq(fileUrl))
                .orderDesc(DownloadFileDao.Properties.id)
                .list();

        //存在执行回调
        if (dataList != null && dataList.size() > 0 && !IsStringUtil.isEmpty(dataList.get(0).getPath())
                && new File(dataList.get(0).getPath()).exists()) {
            File downloadFile = new File(dataList.get(0).getPath());
            filePath = downloadFile.getAbsolutePath();
            callBack.downloadSuccess(downloadFile);
            return;
        }

        // Second lookup counts earlier downloads recorded under the same target name, to pick a
        // non-clashing file name.
        dataList = BaseApplication.getDaoSession(this).queryBuilder(DBDownloadFile.class)
                .where(DownloadFileDao.Properties.filename.eq(finalFileName))
                .orderDesc(DownloadFileDao.Properties.id)
                .list();

        String fileNameStr;
        fileNameStr = filePathName + fileName;
        //防止文件重名
        if (dataList != null && dataList.size() > 0) {
            //已下载该文件
            String[] strings = fileName.split("\\.");
            // For "report.pdf" with 2 records: extStr is ".pdf", insertIndex is 10 - 4 = 6, giving
            // "report(2).pdf"; "a.tar.gz" becomes "a.tar(1).gz" with one record.
            String extStr = "." + strings[strings.length - 1];
            StringBuilder builder = new StringBuilder(fileName);
            // 没有扩展名时序号加在末尾
            int insertIndex = fileName.contains(".") ? fileName.length() - extStr.length() : fileName.length();
            builder.insert(insertIndex, "(" + dataList.size() + ")");
            fileNameStr = filePathName + builder;
        }

        File downloadFile = new File(fileNameStr);
        // Rejects names whose resolved path leaves the month folder, such as one containing "../";
        // a toast is shown and nothing is downloaded.
        if (!isInsideDir(new File(filePathName), downloadFile)) {
            showToastMsg(R.string.download_file_failed);
            return;
        }

        // Horizontal progress dialog; dismissing it cancels the request through the listener added
        // at the end.
        final ProgressDialog fileDownLoadDialog = new ProgressDialog(this);
        fileDownLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        fileDownLoadDialog.setMessage(getString(R.string.downloading));
        fileDownLoadDialog.setCanceledOnTouchOutside(false);//点击外部不取消
        fileDownLoadDialog.show();

        File fileDir = new File(filePathName);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        HashMap<String, String> params = new HashMap<>();
        RequestConfig config = new RequestConfig();
        // Request cache time of one hour in milliseconds.
        config.setCacheTime(3600000);//1小时缓存

        final Cancelable cancelable = ISHttpUtils.download(url, params, null, new CommonHttpCallback<File>() {

            @Override
            public void onFinish() {
                fileDownLoadDialog.dismiss();
            }

            @Override
            public void onSuccess(File file) {
                // Success needs an existing non-empty file; the record stores the url, the actual
                // path and finalFileName, and filePath is set before the callback so actions can
                // read it.
                if (file != null && file.exists() && file.length() > 0) {
                    showToastMsg(getString(R.string.show_file_save_path, file.getPath()));
                    DBDownloadFile df = new DBDownloadFile(fileUrl, file.getPath(), finalFileName);
                    DBHelper.getInstance(ISFilePreviewWebviewActivity.this).addDownloadFile(df);
                    filePath = file.getAbsolutePath();
                    callBack.downloadSuccess(file);
                } else {
                    showToastMsg(R.string.file_not_exist_or_is_null);
                }

            }

            @Override
            public void onProgress(double progress) {
                // Progress arrives as a fraction; 0.42 becomes 42, and values of 1 or more are not
                // applied.
                if (progress < 1 && fileDownLoadDialog.isShowing()) {
                    int progress1 = (int) (progress * 100);
                    fileDownLoadDialog.setProgress(progress1);
                }
            }

            @Override
            public void onFail(String errMsg, String errCode) {
                // A 404 code gets the file-not-found message; other failures show the error text.
                if ("404".equals(errCode)) {
                    showToastMsg(R.string.file_not_exist);
                } else {
                    showToastMsg(errMsg);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if ("404".equals(errMsg)) {
                    showToastMsg(R.string.file_not_exist);
                } else {
                    showToastMsg(errCode);
                }
            }

            @Override
            public void onCancelled() {
                showToastMsg(R.string.download_file_failed);
                fileDownLoadDialog.dismiss();
            }
        }, downloadFile.getAbsolutePath(), false, config);

        // Added after the request starts so the Cancelable exists; any dismiss, including the one
        // in onFinish, calls cancel.
        fileDownLoadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelable.cancel();
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the trailing separator stops "/a/file2"
     * from matching "/a/file", and the folder itself does not count as inside. An IOException
     * counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called both for a reused recorded copy and after a fresh successful download, never on
     * failure.
     */
    private interface DownloadFileCallBack {
        void downloadSuccess(File file);
    }
}
