/*
 * Shows a password-recovery web page inside an ISWebView under a custom title bar. The bar colour
 * comes from the stored "navicolor" preference, and the bar text follows the page title. The
 * WebView's pause, resume and destroy calls are driven by the activity lifecycle.
 */
package com.example.is.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.ui.ISWebView;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseActivitySimple;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivitySimple {

    private LinearLayout linearLayout;
    private ISWebView mWebView;
    private TextView titles;
    private ImageButton titleback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fg_psd_layout);
        findViews();
        setListener();
        initViews();
    }

    private void findViews() {
        linearLayout = (LinearLayout) findViewById(R.id.title_layout);
        mWebView = (ISWebView) findViewById(R.id.fg_psd_web);
        titles = (TextView) findViewById(R.id.title);
        titleback = (ImageButton) findViewById(R.id.titleBack);
    }

    private void setListener() {
        titleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes only this activity, through ActivityController.
                ActivityController.finishSingleActivity(ForgetPasswordActivity.this);
            }
        });
    }

    private void initViews() {
        // String.valueOf turns whatever is stored under "navicolor" into text. The default is ""
        // when nothing is saved.
        String color = String.valueOf(SPUtils.get(this, "navicolor",""));
        //设置WebView标题栏跟状态栏背景色
        StatusBarUtil.initSystemBar(this, linearLayout);
        // An empty preference, or one without "0x", falls back to the default title bar colour.
        if("".equals(color) || !color.contains("0x")) {
            linearLayout.setBackgroundColor(UIUtils.getColor(this,R.color.zhuangtailan));
        }else{
            color.replace("0x","#");
        }
        //加载URL
        mWebView.loadUrl("http://app.example/findPassOnPhone.view");
        mWebView.setWebChromeClient(new ISWebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                if(s != null){
                    // Titles containing "view?" or found inside the current URL are skipped, so
                    // fragments of the address do not replace the heading.
                    if(!s.contains("view?") && !webView.getUrl().contains(s)){
                        titles.setText(s);
                    }
                }
            }
        });
        mWebView.setWebViewClient(
                new ISWebViewClient(){

                });
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        // pauseTimers applies to every WebView in the process. resumeTimers in onResume must undo
        // it.
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mWebView.onResume();
        mWebView.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy releases the activity.
        mWebView.destroy();
        super.onDestroy();
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context,ForgetPasswordActivity.class);
        context.startActivity(intent);
    }
}
