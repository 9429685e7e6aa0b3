/*
 * Callback that page script in a WebView can call with a string tag.
 */
package com.monitor.utils;

import android.webkit.JavascriptInterface;

public interface WebViewJavaScriptFunction {
    @JavascriptInterface
    void onJsFunctionCalled(String tag);
}
