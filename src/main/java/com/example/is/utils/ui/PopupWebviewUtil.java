/*
 * Shows a single dialog with a rounded WebView sized to 70% of screen width and 55% of screen
 * height, loading the given URL. Pages run with JavaScript and DOM storage and can reach a
 * WebviewInterfaceUtil object under the name isphone. http and https navigation stays inside the
 * view, any load error replaces the page with a bundled error page, and download links go to
 * AppInfoUtil. The close button dismisses the dialog and pauses WebView timers, which showPop
 * resumes on each showing. setOnDismissListener and hidePop only act on a dialog that showPop has
 * created.
 */
package com.example.is.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.WebviewInterfaceUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.ui.customView.CornersWebView;

public class PopupWebviewUtil {

    private Dialog popupWebviewDialog;
    /**
     * Created eagerly, so all callers share one dialog field.
     */
    private static PopupWebviewUtil popupWebviewUtil = new PopupWebviewUtil();

    private PopupWebviewUtil() {

    }

    public static PopupWebviewUtil getInstance() {
        return popupWebviewUtil;
    }


    public void showPop(final Activity activity, String url) {
        if (activity == null) {
            return;
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(activity, R.style.ISDialogTheme);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_webview_util, null);
        final CornersWebView mWebview = contentView.findViewById(R.id.pop_webview);
        TextView closeBtn = contentView.findViewById(R.id.iv_close_btn);


        int windowsHeight = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        int windowsWidth = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // The cast requires the WebView's parent to be a RelativeLayout. For example, a 1080×1920
        // screen gives 756 px wide and 1056 px tall.
        RelativeLayout.LayoutParams webviewParams = (RelativeLayout.LayoutParams) mWebview.getLayoutParams();
        webviewParams.height = (int) (windowsHeight * 0.55);
        webviewParams.width = (int) (windowsWidth * 0.7);
        mWebview.setLayoutParams(webviewParams);


        // Closes an earlier dialog that is still visible before the field is reassigned.
        if (popupWebviewDialog != null && popupWebviewDialog.isShowing()) {
            popupWebviewDialog.dismiss();
        }

        // No dismiss handler is set here, so the field keeps pointing at a dialog after it closes.
        // The isShowing checks are what stop a second dismiss.
        popupWebviewDialog = ab.show();

        popupWebviewDialog.setContentView(contentView);

        WebSettings settings = mWebview.getSettings();
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(false);
        settings.setGeolocationEnabled(false);
        settings.setDefaultTextEncodingName("utf-8");
        // WebView对http和https处理不一致，https访问http会拦截，加上这个设置就会正常加载。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebview.setHorizontalScrollBarEnabled(false); //水平不显示滚动条
        mWebview.setVerticalScrollBarEnabled(false); //垂直不显示滚动条

        // Pages call into WebviewInterfaceUtil through the global JavaScript object isphone, built
        // with this activity and view.
        mWebview.addJavascriptInterface(new WebviewInterfaceUtil(activity, mWebview, 0), "isphone");
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebview.loadUrl(url);
        mWebview.requestFocusFromTouch();

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Always returns true, so no link ever leaves the WebView. http and https
                    // links load in place, and any other scheme is dropped. If an exception is
                    // thrown, such as from a null url, the default handling decides.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    }
                    return true;
                } catch (Exception e) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                view.requestFocusFromTouch();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 出错时加载本地错误页面
                view.loadUrl("file:///android_asset/error.html");
            }

        });

        //********************************下载监听部分********************************
        mWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // A null or empty download URL is ignored. Any other URL is passed with the
                // activity to AppInfoUtil.getBrowserApp.
                if (url == null || url.equals("")) {
                    return;
                }

                AppInfoUtil.getBrowserApp(activity, url);
            }
        });
        //********************************下载监听部分********************************

        mWebview.setWebChromeClient(new ISWebChromeClient());

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWebviewDialog != null && popupWebviewDialog.isShowing()) {
                    popupWebviewDialog.dismiss();
                    // pauseTimers acts on every WebView in the app. It runs only on this close
                    // path, so dismissals by hidePop or the back key leave timers running.
                    mWebview.pauseTimers();
                }
            }
        });

        popupWebviewDialog.setCanceledOnTouchOutside(false);

        // Undoes a pause left by an earlier close-button dismissal, before the dialog is shown.
        mWebview.resumeTimers();
        if (!popupWebviewDialog.isShowing()) {
            popupWebviewDialog.show();
        }
    }


    /**
     * Replaces any earlier dismiss listener on the dialog most recently created by showPop, even
     * if that dialog has already closed.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (popupWebviewDialog != null) {
            popupWebviewDialog.setOnDismissListener(listener);
        }
    }

    public void hidePop() {
        if (popupWebviewDialog != null && popupWebviewDialog.isShowing()) {
            popupWebviewDialog.dismiss();
        }
    }


}
