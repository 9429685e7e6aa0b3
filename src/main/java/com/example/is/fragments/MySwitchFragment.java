/*
 * Shows a school web page in an ISWebView, with the URL built from the login's school IP and the
 * myis_viewname_select view name plus "&type=2". The page gets the "isphone" JavaScript bridge and
 * the app's own client classes. The view is inflated into a field before initdata looks up the
 * WebView. Pausing, resuming and teardown are passed on to the WebView.
 */
package com.example.is.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.tool.WebviewInterfaceUtil;
import com.example.is.utils.ui.ISWebView;
import com.obvalia.base.base.BaseFragmentSimple;

/**
 * 我的切换页面
 */
public class MySwitchFragment extends BaseFragmentSimple {
    private View view;
    private ISWebView web;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initdata finds the WebView through it, so this must come before
        // initdata.
        view = inflater.inflate(R.layout.fragment_student,container,false);

        initdata();
        web.addJavascriptInterface(new WebviewInterfaceUtil(getActivity(), web, 0), "isphone");
        String schoolIp = ((ISApplication) getActivity().getApplication()).getLoginInfo().getSchoolIp();
        String viewName = getString(R.string.myis_viewname_select);
        String url = WebUrlParamUtil.generateUrlWithViewname(getActivity(), schoolIp, viewName)+"&type=2";
        web.loadUrl(url);
        web.setWebViewClient(new ISWebViewClient() {
        });
        web.setWebChromeClient(new ISWebChromeClient());
        return view;
    }

    public void initdata() {
        web = view.findViewById(R.id.webview);

    }

    @Override
    public void onResume() {
        web.onResume();
        web.resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        web.onPause();
        web.pauseTimers();
        super.onPause();
    }

    /**
     * The WebView is stopped and removed from its parent before destroy; the null check covers a
     * view that was never created.
     */
    @Override
    public void onDestroyView() {
        if (web != null) {
            web.stopLoading();
            if (web.getParent() instanceof ViewGroup) {
                ((ViewGroup) web.getParent()).removeView(web);
            }
            web.destroy();
        }
        super.onDestroyView();
    }
}
