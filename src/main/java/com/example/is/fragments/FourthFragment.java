/*
 * Shows the logged-in user's web page in a WebView, with pull-to-refresh, a thin progress bar, a
 * title taken from the page, and buttons that open the account and settings screens. onCreateView
 * reads login data from the application object, builds the page URL, fills the shared header map
 * through setHeadData and then loads the page. A refresh rebuilds the headers before reloading,
 * because the token depends on the current timestamp. The web view client stops the refresh
 * spinner when a load finishes and sends valid mailto links to an email chooser. The lifecycle
 * overrides pause and resume the WebView and release the progress helper when the view is
 * destroyed.
 */
package com.example.is.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.activities.setting.AccountManagerMVPActivity;
import com.example.is.activities.setting.SettingActivity;
import com.example.is.bean.jsonbean.WebViewTokenJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.ui.ISWebView;
import com.example.is.utils.ui.SlowlyProgressBarUtil;
import com.google.gson.Gson;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.ISSwipeRefreshLayout;
import com.obvalia.base.base.BaseFragmentSimple;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FourthFragment extends BaseFragmentSimple{
    private LoginResultInfoBean loginInfo;
    private String schoolID;
    private String userID;
    private ISWebView myisWeb;
    private String webviewUrl;
    /**
     * Shared request headers. setHeadData clears and refills this map, and every loadUrl call in
     * this class passes it.
     */
    public Map<String, String> webViewHead = new HashMap<>();

    TextView titleview;
    private ISSwipeRefreshLayout refreshView;
    private ProgressBar progressBar;
    private SlowlyProgressBarUtil slowlyProgressBar;
    LinearLayout linearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.myiswebview_layout,container,false);

        titleview = fragmentView.findViewById(R.id.titleNoBack);
        linearLayout = fragmentView.findViewById(R.id.pop_lin);

        Button logoutBtn = fragmentView.findViewById(R.id.logoutBtn);
        Button 设置 = fragmentView.findViewById(R.id.my_setting_btn);

        refreshView = fragmentView.findViewById(R.id.swipe_fresh);

        // A pull only counts as a refresh when the web view is scrolled to its top; otherwise the
        // gesture scrolls the page.
        refreshView.setOnChildScrollUpCallback((parent, child) -> myisWeb.getScrollY() > 0);

        refreshView.setColorSchemeResources(R.color.zhuangtailan);
        // The headers are rebuilt before each reload so the token and timestamp are new rather
        // than those of the first load.
        refreshView.setOnRefreshListener(()->{
            setHeadData();
            myisWeb.loadUrl(webviewUrl, webViewHead);
        });

        titleview.setGravity(Gravity.CENTER);
        myisWeb = fragmentView.findViewById(R.id.myis_webview);

        progressBar = fragmentView.findViewById(R.id.pb_progress1);
        // The helper is sized to the display width, with a bar height of 2.
        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getActivity().getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);

        // loginInfo is dereferenced straight away, so a logged-in state is required before this
        // fragment is created.
        loginInfo = ((ISApplication)(getActivity().getApplication())).getLoginInfo();
        String navicolor = loginInfo.getNavicolor();
        String schoolIp = loginInfo.getSchoolIp();

        schoolID = loginInfo.getSchoolID();
        userID = loginInfo.getUserID();

        setHeadData();
        //TODO:没有自定义设置
        if(getActivity() != null)
            StatusBarUtil.initSystemBar(getActivity(), linearLayout);
        // The default color resource is applied to the bar only when the navigation color is null
        // or has no "0x" in it.
        if(navicolor != null && navicolor.contains("0x")){
            navicolor = navicolor.replace("0x", "#");
        }
        else
            linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        if(getActivity() != null && getActivity() instanceof TabActivity){
            ((TabActivity)getActivity()).changeTabColor();
        }

        webviewUrl = WebUrlParamUtil.generateUrlWithViewname(getActivity(), schoolIp, getString(R.string.myis_viewname_myis));
        // The headers are filled again right before the first load, after webviewUrl is known.
        setHeadData();

        myisWeb.loadUrl(webviewUrl, webViewHead);

        logoutBtn.setOnClickListener(v -> {
            AccountManagerMVPActivity.startActivity(getActivity());
        });

        设置.setOnClickListener(v-> {
            SettingActivity.startActivity(getActivity());
        });

        myisWeb.setWebChromeClient(new ISWebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if(title != null && !title.contains("view?") && !view.getUrl().contains(title)) {
                    titleview.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress callbacks that arrive after the fragment is detached, or while the
                // activity is finishing, are ignored because getActivity() is used below.
                if(isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    if (newProgress >= 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // The helper is recreated when it has been cleared, for example by
                    // onDestroyView.
                    if (slowlyProgressBar == null && getActivity() != null)
                        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getActivity().getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                    slowlyProgressBar.setProgress(newProgress);
                    super.onProgressChanged(view, newProgress);
                }
            }
        });

        myisWeb.setWebViewClient(new ISWebViewClient() {

            // Pairs onPageStarted with onPageFinished, so the spinner is stopped and super is
            // called once per started load; a finish callback with no start before it is ignored.
            boolean isloading = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isloading = true;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(isloading) {
                    isloading = false;
                    refreshView.setRefreshing(false);
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null or empty URL skips all handling and falls through to return false.
                if (url != null && !url.equals("")) {
                    if (url.contains("mailto:")) {
                        // 邮件
                        String mailto = "mailto:";
                        // Every "mailto:" is removed, and the remaining address must match the
                        // address pattern; if it does not, nothing is sent.
                        String mailString = url.replace(mailto, "");
                        String str = "^\\s*\\w+(?:\\.?[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
                        Pattern p = Pattern.compile(str);
                        if (p.matcher(mailString).matches()) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("plain/text");
                            String[] strings = {mailString };
                            i.putExtra(Intent.EXTRA_EMAIL, strings);
                            i.putExtra(Intent.EXTRA_SUBJECT, "");
                            i.putExtra(Intent.EXTRA_TEXT,"");
                            // The chooser opens only when some app can handle the send intent;
                            // otherwise a toast is shown.
                            if (getActivity() != null && AppInfoUtil.isIntentAvaileble(getActivity(), i))
                                startActivity(Intent.createChooser(i, getString(R.string.choose_email_send_app)));
                            else{
                                ToastUtil.showToast(getActivity(), R.string.alert_no_intent_target);
                            }
                        }

                    } else {
                        // For ordinary links, the progress helper is replaced with a fresh
                        // instance for the new page.
                        if(slowlyProgressBar != null){
                            slowlyProgressBar.destroy();
                            slowlyProgressBar = null;
                            slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getActivity().getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                        }
                        super.shouldOverrideUrlLoading(view, url);
                    }
                }
                // Always returns false, so the WebView itself goes on loading every URL, mailto
                // links included.
                return false;
            }

        });

        return fragmentView;
    }

    /**
     * Builds the token by serializing the school ID, user ID, "isapp" and the app version name to
     * JSON. It then encrypts that JSON with AES-128, using as the key the first 16 characters of
     * the MD5 of "isphone" plus the current milliseconds. The same timestamp is sent in its own
     * header, because the key is derived from it.
     */
    private void setHeadData(){
        if(getActivity() == null)
            return;
        try {
            // The map is cleared first, so if encryption throws or returns empty, the page loads
            // with no headers instead of stale ones.
            webViewHead.clear();
            String timeStamp = String.valueOf(System.currentTimeMillis());
            WebViewTokenJsonBean wvtjb = new WebViewTokenJsonBean(schoolID, userID, "isapp", AppInfoUtil.getVersionName(getActivity()));
            String token = AESCodingUtils.encryptToAES128((new Gson()).toJson(wvtjb), MDCodingUtil.md5Coding("isphone" + timeStamp).substring(0, 16));
            if (!IsStringUtil.isEmpty(token)) {
                webViewHead.put("isapp-token", token);
                webViewHead.put("isapp-timestamp", timeStamp);
                webViewHead.put("isapp-proversion", "1");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        myisWeb.onResume();
        // pauseTimers and resumeTimers act on all WebViews in the process, not just this one.
        myisWeb.resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        myisWeb.onPause();
        myisWeb.pauseTimers();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown again, it reapplies the same bar color and tab color
        // logic as onCreateView.
        if(!hidden){
            String navicolor = loginInfo.getNavicolor();
            if(navicolor != null && navicolor.contains("0x")){
                navicolor = navicolor.replace("0x", "#");
            }
            else
                linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
            if(getActivity() != null && getActivity() instanceof TabActivity){
                ((TabActivity)getActivity()).changeTabColor();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        // Releases the progress helper with the view; onProgressChanged recreates it if it is
        // needed again.
        if(slowlyProgressBar != null){
            slowlyProgressBar.destroy();
            slowlyProgressBar = null;
        }
        super.onDestroyView();
    }
}
