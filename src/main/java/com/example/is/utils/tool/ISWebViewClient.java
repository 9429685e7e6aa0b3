/*
 * A WebViewClient that shows a local error page when a load fails and logs SSL errors while
 * leaving them to the default handling. It records each page start in DataHolder's debug URL list.
 * When a page finishes, it stores that page's cookies on ISWebView instances and, for URLs
 * containing autoPlay=1, injects script that starts the page's videos.
 */
package com.example.is.utils.tool;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.is.bean.utils.DebugUrlBean;
import com.example.is.utils.ui.ISWebView;

import java.util.Date;

public class ISWebViewClient extends WebViewClient {

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Every error code except ERROR_UNKNOWN replaces the page with the asset error.html. The
        // failed URL is appended unencoded as url_new, so a failing URL that has its own query
        // string adds its parameters to error.html's query.
        if (errorCode != WebViewClient.ERROR_UNKNOWN) {
            //加载错误页面，参数是网页访问的失败的地址url_new
            view.loadUrl("file:///android_asset/error.html?url_new=" + failingUrl);
        }
        Log.e("cjqlog", "onReceivedError errorCode: " + errorCode + "--------description:" + description + "--------failingUrl:" + failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Log.e("cjqlog", "onProgressChanged: " + sslError.toString());
        // 证书错误时不继续加载，由父类取消请求
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        // Each page start becomes a record with urlType 1, no head and the current time. It is
        // prepended to the shared list, so the newest load comes first.
        DebugUrlBean debugUrlBean = new DebugUrlBean();
        debugUrlBean.setUrl(url);
        debugUrlBean.setHead(null);
        debugUrlBean.setCreatTime(new Date());
        debugUrlBean.setUrlType(1);
        DataHolder.getInstance().addDebugUrlList(debugUrlBean);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Only ISWebView instances keep the cookie string; for other WebViews the cookies are not
        // read.
        if (webView instanceof ISWebView) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(url);
            ((ISWebView) webView).setCookieStr(cookies);
        }

        // This is a plain substring match, so "autoPlay=10" also matches. The injected script
        // waits 500 ms and then calls play() on every video element on the page.
        if (url.contains("autoPlay=1")) {
            String js = "javascript:(function() {" +
                    "window.setTimeout(function(){var videos = document.getElementsByTagName('video');" +
                    "for(var i=0;i<videos.length;i++){" +
                    "videos[i].play();}" +
                    "},500)})()";
            webView.loadUrl(js);
        }
    }
}
