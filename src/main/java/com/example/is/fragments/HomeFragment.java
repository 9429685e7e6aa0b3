/*
 * Shows the signed-in user's home page in a WebView inside a pull-to-refresh layout, using login
 * data held by ISApplication. onCreateView binds the views, copies the login fields through
 * getWeatherAndWxImage, wires refresh and link handling, then calls loadHomeUrl; the fields must
 * be filled before any load. Every load sends the shared webViewHead map, which setHeadData
 * rebuilds first with fresh encrypted token headers. Links under the home URL stay in this
 * WebView, mail links open an email chooser, and other links open in ISNormalWebviewActivity. For
 * users of type "家长" a POST returns a numeric code that decides whether a popup page is shown.
 */
package com.example.is.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.activities.myis.ISNormalWebviewActivity;
import com.example.is.bean.jsonbean.WebViewTokenJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.HomePresenter;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.tool.WebviewInterfaceUtil;
import com.example.is.utils.ui.ISWebView;
import com.example.is.utils.ui.PopupWebviewUtil;
import com.example.is.view.IHomeView;
import com.google.gson.Gson;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISSwipeRefreshLayout;
import com.obvalia.base.base.BaseMVPFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 首页fragment
 */
public class HomeFragment extends BaseMVPFragment<IHomeView, HomePresenter> implements IHomeView {

    /**
     * Bound in initViews; the weather and logo views are set GONE there, so nothing here makes
     * them visible.
     */
    TextView weatherView;
    LinearLayout weatherLayout;
    ImageView iconView;
    TextView titleView;
    ISWebView mWebview;
    RelativeLayout titleLayout;

    private ISSwipeRefreshLayout refreshView;

    /**
     * Filled from the application's login info by getWeatherAndWxImage; setHeadData, loadHomeUrl
     * and get_isvip all read them afterwards.
     */
    private LoginResultInfoBean loginInfo;
    private String baseUrl;
    /**
     * One map reused for every loadUrl call. setHeadData clears it only after its preconditions
     * pass, so an early return leaves the previous headers in place.
     */
    private Map<String, String> webViewHead = new HashMap<>();
    private String userType;
    private String schoolID;
    private String userID;
    private String schoolIP;
    private String token;

    /**
     * Response codes compared with == after Double.parseDouble, so a body of "2" or "2.0" gives
     * 2.0 and matches novip_isgg.
     */
    private double isvip_nogg = 0.00;//"是vip,无公告"
    private double novip_nogg = 1.00;//"不是vip,无公告"
    private double novip_isgg = 2.00;//"不是vip,有公告"

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_select, container, false);
        initViews(view);
        // Must run after initViews, because it sets titleLayout's color, and before loadHomeUrl,
        // because it sets baseUrl, token and the ids.
        getWeatherAndWxImage();

        // Returning true blocks the pull gesture, so a refresh can start only when the WebView is
        // scrolled to its very top.
        refreshView.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View view) {
                //若webview不在顶部，不下拉刷新
                return mWebview.getScrollY() > 0;
            }
        });
        refreshView.setColorSchemeResources(R.color.zhuangtailan);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rebuilds the headers with a new timestamp, then reloads baseUrl directly rather
                // than the token URL that loadHomeUrl builds.
                setHeadData();
                mWebview.loadUrl(baseUrl, webViewHead);
            }
        });
        WebSettings settings = mWebview.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        // Exposes WebviewInterfaceUtil to page JavaScript under the name "isphone".
        mWebview.addJavascriptInterface(new WebviewInterfaceUtil(getActivity(), mWebview, 0), "isphone");
        StatusBarUtil.initSystemBar(getActivity(), titleLayout);
        mWebview.setWebChromeClient(new ISWebChromeClient() {
        });
        mWebview.setWebViewClient(new WebViewClient() {
            // Set on page start so that onPageFinished stops the refresh spinner only for a load
            // that actually started.
            boolean isloading = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Empty or null URLs fall through to return true, so the navigation is dropped.
                if (url != null && !url.equals("")) {
                    // Every "mailto:" is stripped and the rest must match the address pattern; an
                    // address that fails the match is dropped silently.
                    if (url.contains("mailto:")) {
                        String emailAdress = url.replace("mailto:", "");
                        Pattern p = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
                        Matcher m = p.matcher(emailAdress);
                        if (m.matches()) {
                            Intent data = new Intent(Intent.ACTION_SEND);
                            data.setType("plain/text");
                            data.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAdress});
                            data.putExtra(Intent.EXTRA_SUBJECT, "");
                            data.putExtra(Intent.EXTRA_TEXT, "");
                            startActivity(Intent.createChooser(data, getString(R.string.choose_email_send_app)));
                        }
                    } else {
                        String str = TextUtils.isEmpty(loginInfo.getHomeUrl()) ? "http://portal.example/online/indexphone.view" : loginInfo.getHomeUrl();
                        Uri homeUri = Uri.parse(str);
                        Uri targetUri = Uri.parse(url);
                        String homePath = homeUri.getPath() == null ? "" : homeUri.getPath();
                        if (homeUri.getHost() != null && homeUri.getHost().equalsIgnoreCase(targetUri.getHost())
                                && homeUri.getPort() == targetUri.getPort()
                                && targetUri.getPath() != null && targetUri.getPath().startsWith(homePath))
                            return super.shouldOverrideUrlLoading(view, url);
                        // Returning true after starting the activity stops this WebView from
                        // loading the URL itself.
                        Intent normalWebView = new Intent(getActivity(), ISNormalWebviewActivity.class);
                        normalWebView.putExtra("url", url);
                        startActivity(normalWebView);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isloading = true;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isloading) {
                    isloading = false;
                    refreshView.setRefreshing(false);
                }
                // Also skips titles containing "view?", so a page whose reported title is just
                // part of its address doesn't replace the header text.
                if (view.getTitle() != null && !view.getTitle().contains("view?") && view.getUrl() != null && !view.getUrl().contains(view.getTitle())) {//不设置title为url自带的名字
                    String onlineTitle = view.getTitle();
                    if (onlineTitle.contains("IS")) onlineTitle = onlineTitle.replace("IS", "IS");
                    titleView.setText(onlineTitle);
                }
                super.onPageFinished(view, url);
            }
        });

        loadHomeUrl();
        return view;
    }

    private void initViews(View view) {
        titleLayout = view.findViewById(R.id.web_title_layout);
        weatherView = view.findViewById(R.id.weather_text);
        weatherLayout = view.findViewById(R.id.location_layout);
        iconView = view.findViewById(R.id.logo_home);
        titleView = view.findViewById(R.id.title);
        mWebview = view.findViewById(R.id.home_webview);
        refreshView = view.findViewById(R.id.swipe_fresh);

        weatherLayout.setVisibility(View.GONE);
        weatherView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
    }

    private void setHeadData() {
        // Without a school id, a user id or an attached activity, the token can't be built, and
        // the old headers are kept.
        if (IsStringUtil.isEmpty(schoolID) || IsStringUtil.isEmpty(userID) || getActivity() == null) return;
        try {
            webViewHead.clear();
            // The timestamp also keys the cipher: the first 16 characters of md5Coding("isphone" +
            // timestamp) form the AES-128 key, so it is sent as its own header.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String jsonString = new Gson().toJson(new WebViewTokenJsonBean(schoolID, userID, "isapp", AppInfoUtil.getVersionName(getActivity())));
            String password = AESCodingUtils.encryptToAES128(jsonString,
                    MDCodingUtil.md5Coding("isphone" + timeStamp).substring(0, 16));
            // If encryption gives nothing, the map stays empty after clear and the page loads
            // without token headers.
            if (!IsStringUtil.isEmpty(password)) {
                webViewHead.put("isapp-token", password);
                webViewHead.put("isapp-timestamp", timeStamp);
                webViewHead.put("isapp-proversion", "1");//IS的版本号
            }
        } catch (Exception e) {
            // Failures are only logged; the map is left cleared or partly filled and the load
            // still goes ahead.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        mWebview.onResume();
        // WebView timers are process-wide, so pausing them in onPause also stops JavaScript timers
        // in every other WebView until resumed.
        mWebview.resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        mWebview.onPause();
        mWebview.pauseTimers();
        super.onPause();
    }

    private static PackageInfo getPackageInfo(Context context) {
        // Locks on the application context while querying the package manager; any exception
        // yields null.
        synchronized (context.getApplicationContext()) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(),
                        16384);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private void loadHomeUrl() {
        // An empty baseUrl only raises a toast; the load below still runs.
        if (IsStringUtil.isEmpty(baseUrl)) showToastMsg(R.string.network_error);
        String url;
        // With a token, the URL is rebuilt by WebUrlParamUtil; without one, baseUrl is loaded as
        // is.
        if (!IsStringUtil.isEmpty(token)) {
            url = WebUrlParamUtil.generateUrlWithUrl(getActivity(), baseUrl);
        } else {
            url = baseUrl;
        }
        Log.e("guggle", "=====url:" + url);
        // Headers are regenerated right before the load so that their timestamp is current.
        setHeadData();
        mWebview.loadUrl(url, webViewHead);
        if (!IsStringUtil.isEmpty(userType) && userType.equals("家长")) {
            get_isvip();
        }
    }

    public void get_isvip() {
        // Endpoint is schoolIP followed by the is_vip_url string resource; the school and user ids
        // are posted as form values.
        String isvip = schoolIP + getString(R.string.is_vip_url);
        Map<String, Object> map = new HashMap<>();
        map.put("schoolid", schoolID);
        map.put("userid", userID);
        ISHttpUtils.HttpStatusPostRequest(isvip, map,
                new ISHttpCallback() {
                    @Override
                    public void onFailure(String data) {
                        showToastMsg(R.string.pay_false);
                    }

                    @Override
                    public void onFailure(int data) {
                        // Turns the resource id into text and hands it to the String overload,
                        // which shows the pay_false toast; lookup errors are caught and logged.
                        try {
                            String msg = getString(data);
                            onFailure(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (!IsStringUtil.isEmpty(data)) {
                            // Example: "0" logs that the user is already a member, "1" logs only,
                            // "2" opens schoolIP + "/phone/vipinfo.view" in the popup, and any
                            // other number such as 3 only logs.
                            double isvip = Double.parseDouble(data);
                            if (isvip == isvip_nogg) {
                                Log.e("home_VIP", "您已经开通了IS会员,无需再次开通!");
                            } else if (isvip == novip_nogg) {
                                Log.e("home_VIP", "不是VIP,无提示!");
                            } else if (isvip == novip_isgg) {
                                String viplogin = schoolIP + "/phone/vipinfo.view";
                                PopupWebviewUtil.getInstance().showPop(getActivity(), viplogin);
                                Log.e("home_VIP", "不是VIP,有提示!");
                            } else {
                                Log.e("home_VIP", "都没有");
                            }
                        } else {
                            showToastMsg(R.string.pay_false);
                        }
                    }
                });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming visible, the login data is re-read and the page reloaded; on hiding, any
        // open popup is dismissed.
        if (!hidden) {
            String navicolorStr = loginInfo.getNavicolor();
            if (navicolorStr != null && navicolorStr.contains("0x")) {
                navicolorStr = navicolorStr.replace("0x", "#");
            }
            if (getActivity() != null && getActivity() instanceof TabActivity) {
                ((TabActivity) getActivity()).changeTabColor();
            }
            // Must run before loadHomeUrl so that the reload uses the current login data.
            getWeatherAndWxImage();
            loadHomeUrl();
        } else {
            PopupWebviewUtil.getInstance().hidePop();
        }
        super.onHiddenChanged(hidden);
    }

    private void getWeatherAndWxImage() {
        // Needs an attached activity, since getActivity() is dereferenced without a check.
        loginInfo = ((ISApplication) getActivity().getApplication()).getLoginInfo();
        userType = loginInfo.getUserType();
        schoolID = loginInfo.getSchoolID();
        userID = loginInfo.getUserID();
        String navicolorStr = loginInfo.getNavicolor();
        schoolIP = loginInfo.getSchoolIp();
        String wxBingImg = loginInfo.getWxBindingImg();
        token = loginInfo.getToken();
        baseUrl = loginInfo.getHomeUrl();

        // The home URL is replaced by WebUrlParamUtil's output; an empty result falls back to the
        // fixed portal address.
        baseUrl = WebUrlParamUtil.generateUrlWithUrl(getActivity(), baseUrl);

        if (IsStringUtil.isEmpty(baseUrl))
            baseUrl = "http://portal.example/online/indexphone.view";

        // The title bar gets the default zhuangtailan color only when the nav color lacks "0x";
        // otherwise its background is left unchanged here.
        if (navicolorStr != null && navicolorStr.contains("0x")) {
            navicolorStr = navicolorStr.replace("0x", "#");
        } else {
            titleLayout.setBackgroundColor(UIUtils.getColor(getContext(), R.color.zhuangtailan));
        }
        if (getActivity() != null && getActivity() instanceof TabActivity) {
            ((TabActivity) getActivity()).changeTabColor();
        }
        showWxImage(wxBingImg);
    }

    @Override
    public void showWeather(String weather) {
        // weatherView was set GONE in initViews, so setting its text doesn't show it.
        weatherView.setText(weather);
        Log.e("devlog", "showWeather ");
    }

    @Override
    public void showWxImage(String wxImg) {

    }

    @Override
    public HomePresenter createPersenter() {
        // The presenter is given the host activity, so it must be created while the fragment is
        // attached.
        return new HomePresenter(getActivity());
    }
}
