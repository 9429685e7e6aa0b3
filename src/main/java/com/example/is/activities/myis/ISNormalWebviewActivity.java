/*
 * Shows a web page in a WebView, taking its URL from saved state or the launching Intent, and
 * sends token headers built from the logged-in user with the first request. onCreate wires
 * everything; setHeadData must run after loginInfo is read and before loadUrl, because the header
 * map goes only with that first load. The chrome client, the back button and onPause share
 * fullScreenPlayFlag, myView and myCallBack to swap a fullscreen video view in and out of linweb
 * in place of newsWeb. Pop-up windows are caught by a hidden child WebView and opened in
 * ISFirstWebviewActivity instead.
 */
package com.example.is.activities.myis;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.WebViewTokenJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.ui.ISWebView;
import com.example.is.utils.ui.SlowlyProgressBarUtil;
import com.google.gson.Gson;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.base.BaseActivitySimple;

import java.util.HashMap;
import java.util.Map;

/**
 * 学校web界面
 */
public class ISNormalWebviewActivity extends BaseActivitySimple {
    /**
     * Used as the key both for the Intent extra and for the saved-state bundle, so a restored
     * activity reloads the same URL.
     */
    private static final String INTENT_KEY_URL="url";//传递的url
    private String url;
    private ProgressBar progressBar;  // 进度条
    private SlowlyProgressBarUtil slowlyProgressBar;
    private TextView titleView;//web标题
    private ISWebView newsWeb;
    /**
     * Filled by setHeadData and passed only with the initial loadUrl call; later navigations
     * inside the page do not carry these headers.
     */
    public Map<String, String> webViewHead =new HashMap();
    private LoginResultInfoBean loginInfo;

    /**
     * 视屏全屏参数
     */
    private boolean fullScreenPlayFlag = false;// 视频是否全屏播放
    /**
     * Non-null only while a fullscreen view sits in linweb in place of newsWeb; all exit paths
     * check it before swapping back.
     */
    private View myView = null;// 自定义viewView
    private LinearLayout linweb =null;// 父布局
    /**
     * Kept from onShowCustomView so each exit path can call onCustomViewHidden and let the WebView
     * leave fullscreen.
     */
    private WebChromeClient.CustomViewCallback myCallBack = null;// 自定义回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//没有标题栏
        setContentView(R.layout.webview_share);


        // Saved state wins over the Intent, so after recreation the URL comes from
        // onSaveInstanceState.
        if(savedInstanceState != null){
            url=savedInstanceState.getString(INTENT_KEY_URL);
        }else {
            Intent intent=getIntent();
            if(intent !=null){
                url=intent.getStringExtra(INTENT_KEY_URL);
            }
        }

        // Read before setHeadData, which needs the school and user IDs; if this is null, the
        // NullPointerException there is caught and no headers are sent.
        loginInfo = ((ISApplication) getApplication()).getLoginInfo();

        linweb = (LinearLayout)findViewById(R.id.layouts);
        titleView= (TextView) findViewById(R.id.title);

        ImageButton backBtn= (ImageButton) findViewById(R.id.titleBack);

        // 关联状态栏
        RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.title_layout);
        StatusBarUtil.initSystemBar(this, rlTitle);

        newsWeb= (ISWebView) findViewById(R.id.is_webview);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress1);//初始化进度条
        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager()
                .getDefaultDisplay().getWidth()).setViewHeight(2);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In fullscreen the title back button leaves fullscreen and restores portrait and
                // newsWeb, the same steps as onHideCustomView, instead of navigating back.
                if (fullScreenPlayFlag) { // 全屏播放是否开启
                    fullScreenPlayFlag = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    if (myView == null) {
                        return;
                    }
                    linweb.removeView(myView);
                    myView = null;
                    linweb.addView(newsWeb);
                    myCallBack.onCustomViewHidden();
                }else {
                    webviewback();
                }
            }
        });
        newsWeb.getSettings().setBuiltInZoomControls(true);  //设置显示缩放按钮
        //请求头
        setHeadData();
        // url can still be null if neither source had it, so it goes through getUnNullString
        // before loading.
        newsWeb.loadUrl(BaseStringUtil.getUnNullString(url),webViewHead);

        newsWeb.setWebViewClient(new ISWebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // On each in-page navigation the old helper is destroyed and a new one made, so
                // the bar animates again from the start. If it is already null, onProgressChanged
                // creates one lazily.
                if(ISNormalWebviewActivity.this.slowlyProgressBar != null){
                    ISNormalWebviewActivity.this.slowlyProgressBar.destroy();
                    ISNormalWebviewActivity.this.slowlyProgressBar = null;
                    //创建新的进度条
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager()
                            .getDefaultDisplay().getWidth()).setViewHeight(2);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //模块名称
                titleView.setText(view.getTitle());
                super.onPageFinished(view, url);
            }
        });
        newsWeb.setWebChromeClient(new ISWebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; below that the helper is recreated if an earlier step
                // set it to null, then given the new value.
                if(newProgress >= 100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    if(slowlyProgressBar == null){
                        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getWindowManager()
                                .getDefaultDisplay().getWidth()).setViewHeight(2);
                    }
                    slowlyProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The child WebView is never added to the layout; its first URL load is
                // intercepted and opened in ISFirstWebviewActivity with two empty extra strings,
                // and returning true stops the child from loading it.
                WebView childView = new WebView(view.getContext());
                childView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView currentView, String url) {
                        ISFirstWebviewActivity.startActivityWithUrl(ISNormalWebviewActivity.this,url,"","");
                        return true;
                    }
                });

                //  CreateWindow 需要给出对应的WebView
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                // The WebView expects the transport in resultMsg to receive the new view and the
                // message to be sent; only then does the pop-up URL reach childView.
                transport.setWebView(childView);

                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {// 全屏播放按钮的回调接口

                fullScreenPlayFlag = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 强制为横屏
                // The flag and orientation are set first; if a custom view is already shown, the
                // new one is refused at once through its callback.
                if (myView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                linweb.removeView(newsWeb);
                linweb.addView(view);
                myView = view;
                myCallBack = callback;
            }

            @Override
            public void onHideCustomView() { // 退出全屏时的按钮的回调接口
                fullScreenPlayFlag = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // Without a shown custom view there is nothing to swap back, so only the flag and
                // orientation change.
                if (myView == null) {
                    return;
                }
                linweb.removeView(myView);
                myView = null;
                linweb.addView(newsWeb);
                myCallBack.onCustomViewHidden();

            }
        });

    }

    private void setHeadData() {
        try{
            // Cleared first so a call never keeps values from an earlier token.
            webViewHead.clear();
            long currentTime = System.currentTimeMillis();
            String timeStamp=String.valueOf(currentTime);
            String schoolId = loginInfo.getSchoolID();
            String userId = loginInfo.getUserID();
            String version = "1";
            Gson gson=new Gson();
            WebViewTokenJsonBean jsonBean=new WebViewTokenJsonBean(schoolId,userId,"isapp", AppInfoUtil.getVersionName(this));
            String json=gson.toJson(jsonBean);
            // The JSON carries school ID, user ID, "isapp" and the app version name. It is
            // AES-encrypted with a key made of the first 16 characters of the MD5 of "isphone"
            // plus the timestamp, and that same timestamp goes into isapp-timestamp.
            String token= AESCodingUtils.encryptToAES128(json,MDCodingUtil.md5Coding("isphone"+timeStamp).substring(0,16));
            // The three headers are added together or not at all; an empty token leaves the map
            // empty.
            if (!IsStringUtil.isEmpty(token)) {
                webViewHead.put("isapp-token", token);
                webViewHead.put("isapp-timestamp", timeStamp);
                webViewHead.put("isapp-proversion", version);
            }
        }catch (Exception e){
            // Any failure, such as a null loginInfo or an encryption error, leaves the map empty
            // and the page loads without headers.
            e.printStackTrace();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null URL is not stored, so a restore then reads null and loads through
        // getUnNullString.
        if(url != null){
            outState.putString(INTENT_KEY_URL,url);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Goes back in WebView history when possible, hiding the share button if the layout has one;
     * with no history it closes the activity.
     */
    public void  webviewback(){
        if(newsWeb.canGoBack()){
            Button sharet= (Button) findViewById(R.id.shareBtn);
            if (sharet!=null) {
                sharet.setVisibility(View.INVISIBLE);
            }
            newsWeb.goBack();
        }else{
            finish();
        }
    }

    @Override
    protected void onResume() {
        newsWeb.onResume();
        // resumeTimers and pauseTimers act on all WebViews in the process, not just newsWeb, so
        // they are paired in onResume and onPause.
        newsWeb.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        /**
         * 暂停时处理
         */
        if (fullScreenPlayFlag) { // 全屏播放是否开启
            fullScreenPlayFlag = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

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
        //退出销毁进度条
        if (this.slowlyProgressBar != null) {
            this.slowlyProgressBar.destroy();
            this.slowlyProgressBar = null;
        }
        if (newsWeb != null) {
            // The WebView is taken out of its parent before destroy is called on it.
            linweb.removeView(newsWeb);
            newsWeb.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks WebView history while there is any; otherwise the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && newsWeb.canGoBack()) {
            webviewback();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
