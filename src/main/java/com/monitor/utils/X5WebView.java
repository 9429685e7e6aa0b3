/*
 * WebView subclass built on the SDK's WebView; every constructor applies the same setup. A client
 * loads each link inside this view. The settings enable JavaScript, DOM storage and wide-viewport
 * fitting, turn off zoom, file access and caching, and let media start without a tap.
 */
package com.monitor.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 播放监控直播流（H5页面）的X5 WebView
 * 页面内跳转留在本控件内加载；开启js、DOM存储，视频可不经用户点击自动播放
 */
public class X5WebView extends WebView {

    /**
     * One client instance per view, installed by initWebView.
     */
    private final WebViewClient client = new WebViewClient() {
        /**
         * 页面内的链接都在当前控件中打开，不交给外部浏览器
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this view instead of
            // handing the URL on.
            view.loadUrl(url);
            return true;
        }
    };

    public X5WebView(Context context) {
        super(context);
        initWebView();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    private void initWebView() {
        setWebViewClient(client);
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages cannot read local files through file URLs.
        webSetting.setAllowFileAccess(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        // Wide viewport together with overview mode lays the page out at its viewport width and
        // zooms out to fit the view.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(false);
        // Every load goes to the network; with the app cache also off, each open fetches the page
        // anew.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 直播流页面打开后直接播放
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        // Makes the underlying view accept clicks.
        getView().setClickable(true);
    }
}
