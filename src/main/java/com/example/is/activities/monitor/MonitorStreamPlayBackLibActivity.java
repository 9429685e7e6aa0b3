/*
 * Lets the user pick a start and end time and plays back recorded monitoring video in a web page
 * loaded with those times. The activity gets a monitor item from its intent or saved state. It
 * builds a base playback URL from the school address, a fixed path and the query string of the
 * item's first stream URL, then opens the time dialog at once. Confirming the dialog appends begin
 * and end times and loads the page with token headers built by setHeadData. A custom WebViewClient
 * sends new-tab links to a photo viewer or another web activity, and a custom WebChromeClient
 * swaps the page for the player's full-screen view in landscape; the back button and the hide
 * callback undo this with the same steps, sharing myView, myCallBack and fullScreenPlayFlag.
 */
package com.example.is.activities.monitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.activities.tool.BigPhotoViewActivity;
import com.example.is.bean.jsonbean.WebViewTokenJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.tool.WebviewInterfaceUtil;
import com.example.is.utils.ui.ISWebView;
import com.example.is.utils.ui.SlowlyProgressBarUtil;
import com.google.gson.Gson;
import com.monitor.entity.MonitorItemJsonBean;
import com.obvalia.base.Utils.thirdparty.dateTimePicker.DateTimePicker;
import com.obvalia.base.Utils.thirdparty.dateTimePicker.LineConfig;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.base.BaseActivitySimple;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频监控的视频流回放界面
 */
public class MonitorStreamPlayBackLibActivity extends BaseActivitySimple {
    /**
     * The same key names the intent extra in getJumpIntent and the saved-instance entry, so
     * initData can read the item from either source.
     */
    protected static final String KEY_MONITOR_ITEM = "monitorItem";//用于传递监控项

    /**
     * Appended to schoolIP to form the playback page address; initViews adds the query string
     * after it.
     */
    protected final String URL_STREAM_PLAY_BACK = "/data/commons/enumsinfo/showStreamHistory.view";

    private TextView titleView;//标题
    /**
     * Static, so every instance of this activity shares it; it holds the last URL seen by
     * shouldOverrideUrlLoading or onPageStarted and decides in onPageFinished whether the
     * link-rewriting script runs.
     */
    private static String nowURL;

    private String navicolor;
    private ImageButton backBtn;
    private LinearLayout layout;
    public ISWebView mWebView;
    /**
     * Filled by setHeadData and passed with the page load from the confirm button; it is cleared
     * first so a later call leaves no stale token.
     */
    public Map<String, String> webViewHead = new HashMap<String, String>();//网页头标志信息

    /**
     * Stays null when there is no monitor item or its first stream URL is empty; confirm then
     * shows a toast instead of loading.
     */
    private String baseWebViewUrl;

    protected Button button;
    protected IconFontTextView selectTimeBtn;//播放记录

    /**
     * True while the web player's full-screen view is shown; the back button uses it to leave full
     * screen instead of finishing.
     */
    private boolean fullScreenPlayFlag = false;
    /**
     * The full-screen view currently placed in linweb, or null; a non-null value makes
     * onShowCustomView turn away a second view.
     */
    private View myView = null;
    private LinearLayout linweb = null;
    /**
     * Callback from the shown custom view, called when full screen is left so the page's player
     * learns it was hidden.
     */
    private WebChromeClient.CustomViewCallback myCallBack = null;
    private  WindowManager windowManager;     //窗口管理对象

    private String userType;/*用户身份*/
    private String schoolIP;//学校校验证通过之后的地址ip
    private String schoolID;  //学校ID
    private String userID;/*用户ID*/
    private String userRight;//用户权限值

    private MonitorItemJsonBean.MonitorItem monitorItem;//视频监控类型

    ProgressBar progressBar;
    SlowlyProgressBarUtil slowlyProgressBar;

    /**
     * Millisecond pattern used both for the default end time string and for the time values put in
     * the URL.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Reset to false each time the dialog opens and set when the user picks that time, so after a
     * manual pick the other field no longer overwrites it with the 24-hour default.
     */
    private boolean isChangeStartTime = false;
    private boolean isChangeEndTime = false;

    /**
     * Order matters: views are bound before use, and initData must set monitorItem and schoolIP
     * before initViews builds the URL and opens the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stream_play_back_activity);

        findViews();
        initData(savedInstanceState);
        initViews();
        setListener();
    }

    /**
     * 控件绑定
     */
    private void findViews(){
        titleView = (TextView)findViewById(R.id.title_monitor);
        backBtn = (ImageButton) findViewById(R.id.titleBack);
        layout = (LinearLayout) findViewById(R.id.title_layout);
        button = findViewById(R.id.optionBtn);
        selectTimeBtn = (IconFontTextView)findViewById(R.id.playbackBtn);

        linweb = findViewById(R.id.layouts);
        mWebView = (ISWebView)findViewById(R.id.is_webview);

        progressBar = findViewById(R.id.pb_progress1);
        // The progress helper spans the default display's width and is 2 high.
        slowlyProgressBar = new SlowlyProgressBarUtil( progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
    }

    /**
     * Copies login details from the application object; monitorItem comes from the saved bundle on
     * recreation, otherwise from the launching intent, and stays null if neither holds it.
     */
    private void initData(Bundle savedInstanceState) {

        LoginResultInfoBean loginResultInfoBean;
        loginResultInfoBean = ((ISApplication)getApplication()).getLoginInfo();

        userType = loginResultInfoBean.getUserType();//用户身份
        navicolor = loginResultInfoBean.getNavicolor();//导航背景
        schoolIP = loginResultInfoBean.getSchoolIp();
        schoolID = loginResultInfoBean.getSchoolID();
        userID = loginResultInfoBean.getUserID();

        if (savedInstanceState != null){
            monitorItem = (MonitorItemJsonBean.MonitorItem)savedInstanceState.getSerializable(KEY_MONITOR_ITEM);
        }else {
            Intent intent = getIntent();
            if (intent!=null){
                monitorItem = (MonitorItemJsonBean.MonitorItem)intent.getSerializableExtra(KEY_MONITOR_ITEM);
            }
        }
    }

    private void initViews(){
        StatusBarUtil.initSystemBar(MonitorStreamPlayBackLibActivity.this, layout);
        // Navigation bar setup for linweb is posted to run 500 ms later on the current thread's
        // looper.
        new Handler().postDelayed(() -> StatusBarUtil.initNaviBar(MonitorStreamPlayBackLibActivity.this, linweb),500);
        titleView.setText(R.string.title_playback);
        layout.setBackgroundResource(R.drawable.bg_title);

        // A colour containing "0x" is rewritten to "#" form while the title layout keeps the
        // bg_title drawable; otherwise the layout gets the zhuangtailan colour.
        if(navicolor!=null&&navicolor.contains("0x")){/*判断标题栏背景色是否为空*/
            navicolor=navicolor.replace("0x", "#");
        }else{
            layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        }
        button.setVisibility(View.GONE);
        selectTimeBtn.setVisibility(View.VISIBLE);

        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //注册供网页调用的js接口
        mWebView.addJavascriptInterface(new WebviewInterfaceUtil(this, mWebView, 0), "isphone");
        mWebView.setWebViewClient(new ISWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the newtab: prefix come from the script injected in onPageFinished;
                // stripping the prefix gives the real target, which opens in the photo viewer if
                // it is an image file and otherwise in a new web activity, and returning true
                // keeps this page from loading it.
                if (url.startsWith("newtab:")) {
                    String targetUrl = url.replace("newtab:", "");
                    if (FileUtils.isBitmapFile(targetUrl)) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(targetUrl);
                        BigPhotoViewActivity.startActivity(MonitorStreamPlayBackLibActivity.this, list, 0);
                    } else {
                        ISFirstWebviewActivity.startActivityWithUrl(MonitorStreamPlayBackLibActivity.this, targetUrl, "", "");
                    }
                    return true;
                }else {
                    // For ordinary navigation the progress helper is destroyed and rebuilt so the
                    // next page's progress starts fresh.
                    nowURL = url;
                    if (slowlyProgressBar != null) {
                        slowlyProgressBar.destroy();
                        slowlyProgressBar = null;
                        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                nowURL = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script runs only when no URL is tracked or the finished page is the tracked
                // one; it prefixes every target=_blank link with newtab: and makes it open in the
                // same frame, so a click comes back to shouldOverrideUrlLoading above.
                if (IsStringUtil.isEmpty(nowURL) || url.equals(nowURL)){
                    view.loadUrl(
                            "javascript: " +
                                    "var allLinks = document.getElementsByTagName('a'); " +
                                    "if (allLinks) {" +
                                    "var i;" +
                                    "for (i=0; i<allLinks.length; i++) {" +
                                    "var link = allLinks[i];" +
                                    "var target = link.getAttribute('target'); " +
                                    "if (target && target == '_blank') {" +
                                    "link.href = 'newtab:'+link.href;" +
                                    "link.setAttribute('target','_self');" +
                                    "}}}");
                }
                super.onPageFinished(view, url);

            }
        });
        //时间，标题等相关的重载
        mWebView.setWebChromeClient(new ISWebChromeClient() {
            // A popup request gets a fresh WebView handed back through the WebViewTransport in the
            // message; its first navigation is sent to a new web activity instead of being shown
            // here, and returning true reports that the window was created.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
                final WebView popupWebView = new WebView(view.getContext());               // 创建新的WebView来处理弹出请求
                popupWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading (WebView view, String url){
                        ISFirstWebviewActivity.startActivityWithUrl(MonitorStreamPlayBackLibActivity.this,url,"","");
                        return true;
                    };
                });

                // 将新创建的WebView设置给WebViewTransport对象
                final WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) message.obj;
                webViewTransport.setWebView(popupWebView);

                // 通知系统有新的WebView创建请求
                message.sendToTarget();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                //进入全屏播放 界面横向显示
                fullScreenPlayFlag = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // If a custom view is already held, the new one is dismissed at once through its
                // callback; otherwise linweb's children are replaced by the player view, and the
                // view and callback are kept for leaving full screen.
                if (myView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                linweb.removeAllViews();
                linweb.addView(view);
                myView = view;
                myCallBack = callback;
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                //取消全屏播放 界面竖向显示
                fullScreenPlayFlag = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // With no held view only portrait is restored; otherwise the player view is
                // removed and the title layout, then the web view, are re-added in that order
                // before the page is told the custom view is hidden.
                if (myView == null) {
                    return;
                }
                linweb.removeView(myView);
                myView = null;
                linweb.addView(layout);
                linweb.addView(mWebView);
                myCallBack.onCustomViewHidden();

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 percent; the helper is rebuilt here if it was left
                // null.
                if (newProgress>=100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                }
                if (slowlyProgressBar == null) {
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                }
                slowlyProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        //回放页面地址沿用监控流地址中的查询参数
        StringBuilder sb = new StringBuilder(schoolIP);//得到固定的地址ip
        sb.append(URL_STREAM_PLAY_BACK);//接口地址
        // Example: a first stream URL of the form "a?b=1&c=2" splits into two parts and the last
        // is appended, giving schoolIP + path + "?b=1&c=2"; with several "?" only the text after
        // the last one is kept, and with none the URL comes from WebUrlParamUtil.
        if (monitorItem!=null&& !IsStringUtil.isEmpty(monitorItem.getStreamUrl().get(0))) {
            String[] strings = monitorItem.getStreamUrl().get(0).split("\\?");
            if (strings.length>=2) {
                sb.append("?");
                sb.append(strings[strings.length-1]);
                baseWebViewUrl = sb.toString();
            } else {
                baseWebViewUrl = WebUrlParamUtil.generateUrlWithUrl(this, sb.toString());//得到最终的拼接地址
            }

        }
        // Headers are built before the dialog opens so the first confirm already has them.
        setHeadData();
        showPlaybackWindow();
    }

    private void setListener(){

        backBtn.setOnClickListener(view -> {
            // When fullScreenPlayFlag is set, back leaves full screen with the same steps as
            // onHideCustomView; otherwise it closes the activity.
            if (fullScreenPlayFlag) {
                //取消全屏播放 界面竖向显示
                fullScreenPlayFlag = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (myView == null) {
                    return;
                }
                linweb.removeView(myView);
                myView = null;
                linweb.addView(layout);
                linweb.addView(mWebView);
                myCallBack.onCustomViewHidden();
            } else {
                finish();
            }
        });

        // Reopens the time dialog, which also resets both change flags.
        selectTimeBtn.setOnClickListener(view -> {
            showPlaybackWindow();
        });
    }

    /**
     * Goes back in the web view's history when possible, otherwise closes the activity.
     */
    public void webviewback(){
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores monitorItem under the key initData reads after recreation.
        outState.putSerializable(KEY_MONITOR_ITEM, monitorItem);
        super.onSaveInstanceState(outState);
    }

    /*设置网页请求头中的令牌信息*/
    private void setHeadData(){
        // The login IDs, "isapp" and the app version are turned into JSON and encrypted with
        // AES-128 under a key made of the first 16 characters of the MD5 coding of "isphone" plus
        // the current millisecond time; the timestamp header carries that same time. Headers are
        // added only for a non-empty result, and an exception prints its trace and leaves the map
        // empty.
        try{
            webViewHead.clear();//清空历史的数据
            String time = String.valueOf(System.currentTimeMillis());
            Gson gson = new Gson();
            WebViewTokenJsonBean webViewTokenJsonBean = new WebViewTokenJsonBean(schoolID,userID,"isapp", AppInfoUtil.getVersionName(this));
            String jsonString = gson.toJson(webViewTokenJsonBean);
            String temp = MDCodingUtil.md5Coding("isphone"+time).substring(0, 16);
            String result = AESCodingUtils.encryptToAES128(jsonString, temp);
            if(!IsStringUtil.isEmpty(result)){
                /*用于存放令牌*/
                webViewHead.put("isapp-token", result);
                webViewHead.put("isapp-timestamp",time);
                webViewHead.put("isapp-proversion","1");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 弹出选择时间制（几点几分---几点几分）窗口
     */
    private void showPlaybackWindow() {
        // Without a monitor item a toast is shown and no dialog opens.
        if (monitorItem == null) {
            showToastMsg(R.string.monitor_toast_have_not_monitor_type);
            return;
        }

        // Both flags reset so each dialog starts with automatic 24-hour filling in both
        // directions.
        isChangeEndTime = false;
        isChangeStartTime = false;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.transparentAlertDialog);
        View alertView = LayoutInflater.from(this).inflate(R.layout.monitor_playback_window_layout, null);
        TextView startTimeTextView = alertView.findViewById(R.id.start_time);
        TextView endTimeTextView = alertView.findViewById(R.id.end_time);
        Button cancelBtn = alertView.findViewById(R.id.btn_cancel);
        Button confirmBtn = alertView.findViewById(R.id.btn_confirm);
        ImageView closeView = alertView.findViewById(R.id.close_view);
        builder.setView(alertView);
        final AlertDialog dialog = builder.create();

        dialog.show();
        final Date now = new Date();
        // Captured when the dialog opens, not when confirm is pressed, so a blank end time means
        // the moment the dialog appeared.
        final String nowString = df.format(now);
        startTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onYearMonthDayTimePicker(startTimeTextView, endTimeTextView, true);
            }
        });
        endTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onYearMonthDayTimePicker(startTimeTextView, endTimeTextView, false);
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before validation, so after an error toast the user
                // reopens it with the time button.
                String startTimeString = startTimeTextView.getText().toString();
                String endTimeString = endTimeTextView.getText().toString();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (IsStringUtil.isEmpty(startTimeString)) {
                    showToastMsg(R.string.please_select_playback_start_time);
                    return;
                }

                if (baseWebViewUrl == null) {
                    showToastMsg(R.string.monitor_toast_have_not_monitor_type);
                    return;
                }

                if (IsStringUtil.isEmpty(endTimeString)) {//如果结束时间为空
                    endTimeString = nowString;//直接为当前时间
                }

                try {
                    // SimpleDateFormat accepts the unpadded picker text, such as "9:7" for hour 9
                    // minute 7, and parses only the leading part of nowString, ignoring its
                    // seconds and milliseconds.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    final Date startTime = dateFormat.parse(startTimeString);
                    final Date endTime = dateFormat.parse(endTimeString);
                    // An end equal to or before the start is rejected with a toast.
                    if (endTime.getTime() <= startTime.getTime()) {
                        showToastMsg(R.string.select_playback_error_time);
                        return;
                    }

                    // Each time is reformatted with df, its space turned into T and a URL-encoded
                    // "+08:00" offset appended, so hour 9 minute 7 gives
                    // "...T09:07:00.000%2B08:00"; a parse failure only prints a trace and loads
                    // nothing.
                    String nowViewUrl = baseWebViewUrl + "&beginTime=" + df.format(startTime).replace(" ", "T") + "%2B08:00&endTime="  + df.format(endTime).replace(" ", "T") + "%2B08:00";
                    mWebView.loadUrl(nowViewUrl,webViewHead);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        // Cancel and the close icon only dismiss the dialog, leaving the current page as it is.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 弹出年月日 时分（）选择器
     *
     * @param showStartBtn true表示编辑开始时间，false表示编辑结束时间
     */
    public void onYearMonthDayTimePicker(final TextView startTimeView, final TextView endTimeView, final boolean showStartBtn) {
        // Shows a date-time wheel set to the current moment, with dates limited to the last ten
        // years up to today and times from 00:00 up to the current hour and minute; the pick goes
        // into the start or end field as showStartBtn chooses.
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Builds a 24-hour value from the 12-hour fields: HOUR 3 with PM gives 15, HOUR 0 with AM
        // gives 0, and HOUR 0 with PM gives 12.
        int nowHour = calendar.get(Calendar.AM_PM) == Calendar.AM ? calendar.get(Calendar.HOUR) : (calendar.get(Calendar.HOUR) + 12);
        int nowMinute = calendar.get(Calendar.MINUTE);
        DateTimePicker picker = new DateTimePicker(this, 3);
        picker.setActionButtonTop(false);
        picker.setDateRangeStart(nowYear - 10, nowMonth, nowDay);
        picker.setDateRangeEnd(nowYear, nowMonth, nowDay);

        //初始化显示日期使用当前时间
        int yearBegin = nowYear;
        int monthBegin = nowMonth;
        int dayBegin = nowDay;
        int hourBegin = nowHour;
        int minuteBegin = nowMinute;

        if (showStartBtn && startTimeView != null) {
            IsStringUtil.isEmpty(startTimeView.getText());
        }
        picker.setSelectedItem(yearBegin, monthBegin, dayBegin, hourBegin, minuteBegin);


        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(nowHour, nowMinute);
        picker.setCanLinkage(true);
        picker.setTitleText(R.string.select_date_time);

        picker.setWeightEnable(true);
        picker.setWheelModeEnable(true);
        picker.setCanLoop(false);
        LineConfig config = new LineConfig();
        config.setColor(Color.BLUE);//线颜色
        config.setAlpha(100);//线透明度
        config.setVisible(true);
        picker.setLineConfig(config);
        picker.setLabel(null, null, null, null, null);//修改默认的年月日时分标签
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                Calendar cPick = Calendar.getInstance();
                // The month is decremented because Calendar months start at 0; seconds and
                // milliseconds keep the values from getInstance.
                cPick.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute));
                Calendar cChange = Calendar.getInstance();

                if (showStartBtn) {//显示编辑开始时间
                    isChangeStartTime = true;
                    // Numbers are not zero-padded, so hour 9 minute 7 is written "9:7"; the
                    // confirm handler parses this form.
                    startTimeView.setText(cPick.get(Calendar.YEAR) + "-" + (cPick.get(Calendar.MONTH) + 1) + "-"
                            + cPick.get(Calendar.DAY_OF_MONTH) + " " + cPick.get(Calendar.HOUR_OF_DAY) + ":" + cPick.get(Calendar.MINUTE));

                    // Until the user picks an end in this dialog, each start pick sets the end
                    // exactly 24 hours later (86,400,000 ms), so a start at 9:07 gives the next
                    // day at 9:07.
                    if (!isChangeEndTime) {
                        cChange.setTimeInMillis(cPick.getTimeInMillis() + 24 * 3600 * 1000);
                        endTimeView.setText(cChange.get(Calendar.YEAR) + "-" + (cChange.get(Calendar.MONTH) + 1) + "-"
                                + cChange.get(Calendar.DAY_OF_MONTH) + " " + cChange.get(Calendar.HOUR_OF_DAY) + ":" + cChange.get(Calendar.MINUTE));
                    }
                } else {//显示编辑结束时间
                    isChangeEndTime = true;
                    endTimeView.setText(cPick.get(Calendar.YEAR) + "-" + (cPick.get(Calendar.MONTH) + 1) + "-"
                            + cPick.get(Calendar.DAY_OF_MONTH) + " " + cPick.get(Calendar.HOUR_OF_DAY) + ":" + cPick.get(Calendar.MINUTE));

                    // Mirror case: an end pick sets the start 24 hours earlier until the start has
                    // been picked by hand.
                    if (!isChangeStartTime) {
                        cChange.setTimeInMillis(cPick.getTimeInMillis() - 24 * 3600 * 1000);
                        startTimeView.setText(cChange.get(Calendar.YEAR) + "-" + (cChange.get(Calendar.MONTH) + 1) + "-"
                                + cChange.get(Calendar.DAY_OF_MONTH) + " " + cChange.get(Calendar.HOUR_OF_DAY) + ":" + cChange.get(Calendar.MINUTE));
                    }
                }
            }
        });
        picker.show();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
        // one; onResume resumes them.
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        mWebView.resumeTimers();
        super.onResume();

    }


    @Override
    protected void onStop() {
        // The page reloads each time the activity stops.
        mWebView.reload();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress helper is released and cleared, and the web view destroyed, after the
        // superclass call.
        if (slowlyProgressBar != null) {
            slowlyProgressBar.destroy();
            slowlyProgressBar = null;
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent arg0) {
        return super.dispatchTouchEvent(arg0);
    }

    /*响应屏幕旋转事件*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //ConfigurationChanged  处理全屏显示旋转的影响（web网页标签为全面屏幕播放）
        if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            // Landscape adds the full-screen and no-limits window flags so the player fills the
            // display; portrait clears both again.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }else if(this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT){
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode,event);
    }

    public static Intent getJumpIntent(Context context, MonitorItemJsonBean.MonitorItem monitorItem){
        // The item travels as a Serializable extra under KEY_MONITOR_ITEM, which initData reads
        // back.
        Intent intent = new Intent(context, MonitorStreamPlayBackLibActivity.class);
        intent.putExtra(KEY_MONITOR_ITEM,monitorItem);
        return intent;
    }

}
