/*
 * A WebView subclass that runs one fixed settings profile from every constructor: JavaScript and
 * DOM storage on, no caching, no zoom, and hidden scroll bars. When it is created with an Activity
 * context and its ISWebView styleable holds a resource reference, it exposes a
 * WebviewInterfaceUtil object to page scripts under the name "isphone". Download requests are
 * passed to the system as ACTION_VIEW intents for the URL. cookieStr is a plain holder that this
 * class only stores and returns.
 */
package com.example.is.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.is.R;
import com.example.is.utils.tool.WebviewInterfaceUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

/**
 * 公用的WebView初始化
 */

public class ISWebView extends WebView {

    public ISWebView(Context context) {
        super(context);
        initWebView(context, null);
    }

    public ISWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context, attrs);
    }

    public ISWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context, attrs);
    }

    public ISWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebView(context, attrs);
    }

    private void initWebView(Context context, AttributeSet attrs){
        WebSettings webSettings = this.getSettings();
        webSettings.setSavePassword(false);
        // Fixes text zoom at 100 percent, so page text ignores the system font-size setting.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(false);
        // LOAD_NO_CACHE makes each load go to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        // Compatibility mode lets some insecure content load on secure pages.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // 隐藏滚动条
        setVerticalScrollBarEnabled(false);
        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);

        // The bridge needs an Activity, so attributes are read only for Activity contexts.
        if (context instanceof Activity) {//添加js交互接口类，并起别名 isphone
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ISWebView);
            if (a != null){
                // Index 0 is the first attribute of R.styleable.ISWebView, and 0 means no resource
                // was given, which leaves the bridge unregistered.
                int jsInterfaceResID = a.getResourceId(0, 0);
                if (jsInterfaceResID != 0) {
                    addJavascriptInterface(new WebviewInterfaceUtil((Activity) context, this, jsInterfaceResID), "isphone");
                }
                // Recycled only inside the non-null branch, after the single read.
                a.recycle();
            }
        }

        setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A non-empty URL is opened by whatever app handles ACTION_VIEW for it; an empty
                // one only shows a toast.
                if (!IsStringUtil.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } else{
                    ToastUtil.showToast(context, R.string.download_file_with_error);
                }
            }
        });
    }

    /**
     * Stored and returned as-is by the two accessors below.
     */
    private String cookieStr;

    public String getCookieStr() {
        return cookieStr;
    }

    public void setCookieStr(String cookieStr) {
        this.cookieStr = cookieStr;
    }
}
