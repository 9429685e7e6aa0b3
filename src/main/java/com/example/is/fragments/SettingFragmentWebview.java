/*
 * Shows the user's personal-center web page inside a fragment with its own title bar. onCreateView
 * reads the logged-in user's data from ISApplication, styles the title bar and loads a page URL
 * built by WebUrlParamUtil from the school IP and view name. Link taps are sent to a separate
 * ISNormalWebviewActivity, and the page title updates the title text. The lifecycle methods pause
 * the WebView in the background and reload the page each time the fragment is shown again.
 */
package com.example.is.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISNormalWebviewActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.ui.ISWebView;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseFragmentSimple;

import java.util.Random;

/**
 * The WebView is created in onCreateView, so the lifecycle overrides below expect that method to
 * have run first.
 */
public class SettingFragmentWebview extends BaseFragmentSimple {

    private ISWebView settingWeb;
    private String viewName, schoolIP, schoolID, userID,webviewUrl;
    private TextView titles;
    private int value;
    private String err_url = "file:///android_asset/error.html";
    private String version;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View settingView = inflater.inflate(R.layout.settings_layout_main, container, false);
//        获取webView
        titles = (TextView) settingView.findViewById(R.id.title);
        settingWeb = (ISWebView) settingView.findViewById(R.id.home_webview);
        LinearLayout layout = (LinearLayout) settingView.findViewById(R.id.title_layout);
        ImageButton imageButton = settingView.findViewById(R.id.titleBack);
        // The login info must already be stored in ISApplication, or the getters below throw.
        LoginResultInfoBean userInfo = ((ISApplication) getActivity().getApplication()).getLoginInfo();
//        获取用户相关数据
        schoolID = userInfo.getSchoolID();
        userID = userInfo.getUserID();

        String color = userInfo.getNavicolor();
        schoolIP = userInfo.getSchoolIp();
        // Fits the title bar layout to the system status bar before its background colour is
        // chosen.
        StatusBarUtil.initSystemBar(getActivity(),layout);
        if(null != color && color.contains("0x")){
             color=color.replace("0x", "#");
        }else {
            // With no colour, or one without the 0x prefix, the title bar falls back to the
            // zhuangtailan colour resource.
            layout.setBackgroundColor(UIUtils.getColor(getContext(), R.color.zhuangtailan));
        }

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        settingWeb.setFocusable(true);
        settingWeb.setFocusableInTouchMode(true);
        // The view name picks which server page WebUrlParamUtil addresses; onHiddenChanged reuses
        // it.
        viewName = getString(R.string.myis_viewname_mycenter);

//获取版本号
        value = new Random().nextInt(899999) + 100000;
        PackageInfo app = getPackageInfo(getActivity());
        if(null != app){
            version = app.versionName;
        }else {
            version = "";
        }

        webviewUrl = WebUrlParamUtil.generateUrlWithViewname(getActivity(), schoolIP, viewName);
        settingWeb.loadUrl(webviewUrl);

        // Set after loadUrl, but still before the page finishes loading on the main thread, so
        // later link taps go through this client.
        settingWeb.setWebViewClient(new ISWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Each navigation opens in a new ISNormalWebviewActivity with the target passed as
                // the "url" extra, so this WebView stays on the center page.
                Intent intent = new Intent(getActivity(), ISNormalWebviewActivity.class);
                intent.putExtra("url", s);
                startActivity(intent);
                // Returning true tells the WebView not to load the URL itself.
                return true;
            }
        });

        settingWeb.setWebChromeClient(new ISWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (null != title) {
                    // A page with no title reports its URL as the title, so titles contained in
                    // the current URL or carrying "view?" are ignored and the previous text stays.
                    if (!title.contains("view?") && !view.getUrl().contains(title)) {
                        titles.setText(title);
                    }
                }
                super.onReceivedTitle(view, title);
            }
        });
        return settingView;
    }

    /**
     * Returns null when the package lookup throws, for example when the package manager is
     * unavailable.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            synchronized (context.getApplicationContext()) {
                pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    //webview长期在后台的问题
    @Override
    public void onResume() {
        // Resumes this view and the WebView JavaScript timers, which pauseTimers stops for every
        // WebView in the process.
        settingWeb.onResume();
        settingWeb.resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        settingWeb.onPause();
        settingWeb.pauseTimers();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When a hidden fragment is shown again, the URL is rebuilt and reloaded so the page shows
        // current data.
        if (!hidden){
            value = new Random().nextInt(899999) + 100000;
            webviewUrl = WebUrlParamUtil.generateUrlWithViewname(getActivity(), schoolIP, viewName);
            settingWeb.loadUrl(webviewUrl);
            Log.e("随机数" , "***onHiddenChanged" + webviewUrl);
        }
        super.onHiddenChanged(hidden);
    }
}
