/*
 * Shows the selection web page for a student (type=1) in a fragment. onCreateView finds the
 * WebView, adds the "isphone" JavaScript bridge and builds the page URL from the login data stored
 * in ISApplication. The lifecycle methods pause and resume the WebView, and onDestroyView detaches
 * and destroys it.
 */
package com.example.is.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.tool.WebviewInterfaceUtil;
import com.example.is.utils.ui.ISWebView;
import com.obvalia.base.base.BaseFragmentSimple;

public class StudentFragment extends BaseFragmentSimple{

    private View view;
    private ISWebView web;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_student, container,false);

        // Must run before the WebView is used below, since it assigns the web field.
        initdata();
        // Registered before loadUrl, so page scripts can reach the isphone object on the first
        // load.
        web.addJavascriptInterface(new WebviewInterfaceUtil(getActivity(), web,0), "isphone");
        LoginResultInfoBean bean = ((ISApplication) getActivity().getApplication()).getLoginInfo();
        String schoolid = bean.getSchoolID();
        String userid = bean.getUserID();
        String shoolip = bean.getSchoolIp();
        String end = bean.getEncryptedPassword();
        String viewname = getString(R.string.myis_viewname_select);
        PackageInfo app = getPackageInfo(getActivity());
        // The URL takes the form schoolIp/phone/viewname with the school ID, user ID, the
        // encrypted password as t, sys=android, the app version (empty if lookup failed) and
        // type=1.
        String pname =shoolip + "/phone/" + viewname + "?sl_id=" + schoolid + "&userid=" + userid + "&t=" + end + "&sys=android&version=" + (app != null ? app.versionName : "") + "&type=1";
        web.loadUrl(pname);
        // An anonymous subclass with no overrides, so ISWebViewClient's own handling applies.
        web.setWebViewClient(new ISWebViewClient(){

        });
        web.setWebChromeClient(new ISWebChromeClient());


        return view;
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

    @Override
    public void onDestroyView() {
        // The null check covers the case where onCreateView never assigned the WebView.
        if (web != null) {
            web.stopLoading();
            // The WebView is detached from its parent before destroy, as destroy expects a view no
            // longer in the hierarchy.
            if (web.getParent() instanceof ViewGroup) {
                ((ViewGroup) web.getParent()).removeView(web);
            }
            web.destroy();
        }
        super.onDestroyView();
    }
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

    /**
     * Depends on view being inflated first; calling it earlier throws.
     */
    public void initdata(){
        web = (ISWebView) view.findViewById(R.id.webview);
    }
}
