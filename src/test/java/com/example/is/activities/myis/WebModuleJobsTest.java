package com.example.is.activities.myis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import com.example.is.R;
import com.example.is.activities.tool.BigPhotoViewActivity;
import com.example.is.utils.tool.WebviewInterfaceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebModuleJobsTest {

    @Test
    public void scratch() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ISFirstWebviewActivity activity = Robolectric.buildActivity(ISFirstWebviewActivity.class,
                ISFirstWebviewActivity.getIntentWithUrl(ctx, "http://school.example:8084/isschool/phone/a.view", "a=1", "1")).setup().get();
        System.out.println("URL " + shadowOf(activity.mWebView).getLastLoadedUrl());
        WebviewInterfaceUtil bridge = (WebviewInterfaceUtil) shadowOf(activity.mWebView).getJavascriptInterface("isphone");
        bridge.scanQRCode("{}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("NEXT " + next);
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("scan_extra", "{\"a\":1}"));
        System.out.println("URL " + shadowOf(activity.mWebView).getLastLoadedUrl());
        WebViewClient client = shadowOf(activity.mWebView).getWebViewClient();
        client.shouldOverrideUrlLoading(activity.mWebView, "newtab:http://h/a.png");
        System.out.println("NEXT " + shadowOf(activity).getNextStartedActivity());
        client.onPageStarted(activity.mWebView, "http://h/x.view?a=1&optbtn=1", null);
        System.out.println("OPT " + activity.findViewById(R.id.optionBtn).getVisibility());
        client.onPageFinished(activity.mWebView, "http://h/x.view?a=1&navi=0");
        System.out.println("TITLE " + activity.findViewById(R.id.web_title_layout).getVisibility());
    }
}
