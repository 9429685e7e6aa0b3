/*
 * Hosts the tutoring web page in a WebView under a title bar, with pull-to-refresh, a slow
 * progress bar and full-screen video. onCreateView finds the views, builds the start URL from the
 * login info's school address and a view name, and installs a web client and a chrome client.
 * After each page load the web client decides whether the current page counts as the start page;
 * that answer drives both the title back arrow and the hardware back key. For HTML file inputs,
 * the chrome client stores the page's upload callback in the static mUploadMessage and shows a
 * photo popup. Camera or gallery results come back through onActivityResult, which rotates the
 * image and hands its Uri to that callback before clearing it.
 */
package com.example.is.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.tool.MediaScanUtil;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.tool.WebviewInterfaceUtil;
import com.example.is.utils.ui.ISWebView;
import com.example.is.utils.ui.SlowlyProgressBarUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.CompressImageUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.ISSwipeRefreshLayout;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseFragmentSimple;
import com.obvalia.webviewlibrary.utils.PopupPhotoUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tab fragment whose WebView state is kept across hide and show, since onHiddenChanged reloads
 * the start page rather than rebuilding the view.
 */
public class TutoringFragment extends BaseFragmentSimple {
    private View view;
    private TextView titles;
    private ISWebView message_news;
    private LinearLayout linearLayout;
    private LoginResultInfoBean loginInfo;
    /**
     * Shared upload callback for the pending file input, stored raw because it holds a
     * ValueCallback<Uri> from openFileChooser or a ValueCallback<Uri[]> from onShowFileChooser; it
     * is answered and then set to null so no later event answers it twice.
     */
    public static ValueCallback mUploadMessage;
    public static Bitmap bitmap;
    /**
     * Request code for the camera capture started by photo().
     */
    private final int PHOTO = 1;
    /**
     * Request code for the gallery pick started from the popup's pick button.
     */
    private final int TAKE_PICTURE = 0;
    /**
     * Start page URL, reused by pull-to-refresh, by onHiddenChanged and as the reference that
     * onPageFinished compares against.
     */
    private String webviewUrl;
    /**
     * True while the start page, the error page or an empty URL is showing; the back key then
     * sends the app to the home screen instead of going back in history.
     */
    private boolean need_pause;
    /**
     * Set when a popup option starts a follow-up flow, so that the popup's dismiss listener does
     * not answer the upload callback with null.
     */
    private boolean isPhotoPopuShow;
    private PopupPhotoUtil menuWindow;
    private String geturl;
    private ImageButton titleback;
    private ISSwipeRefreshLayout refreshView;
    /**
     * Local asset page shown on load errors; the failing address is passed to it as a url_new
     * query parameter.
     */
    private String err_url = "file:///android_asset/error.html";
    /**
     * Start URL with its "&random=" suffix cut off; it is set only by onPageFinished and is
     * preferred over webviewUrl when building the error page address.
     */
    private String url_new;
    private ProgressBar progressBar;
    private SlowlyProgressBarUtil slowlyProgressBar;
    private String localTempImgDir = "/DCIM/Camera/";
    /**
     * The file name is fixed when the fragment is constructed, so photo() writes to the same path
     * that the PHOTO branch of onActivityResult later rebuilds and reads back.
     */
    private String localTempImgFileName = System.currentTimeMillis()+".jpg";
    /**
     * True while a page video is shown full screen in place of the refresh layout.
     */
    private boolean fullScreenPlayFlag = false;
    /**
     * The full-screen view currently inside linweb, or null; at most one is shown at a time.
     */
    private View myView = null;
    private LinearLayout linweb = null;
    /**
     * Callback from onShowCustomView, told when the full-screen view has been removed.
     */
    private WebChromeClient.CustomViewCallback myCallBack = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initdate must run right after inflating, because titleback is used on the next line.
        view = inflater.inflate(R.layout.message_select, container, false);
        initdate();
        titleback.setVisibility(View.INVISIBLE);
        titleback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While a video is full screen the arrow leaves full screen, the same way
                // onHideCustomView does, rather than navigating back.
                if (fullScreenPlayFlag) {
                    fullScreenPlayFlag = false;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (myView == null) {
                        return;
                    }

                    // The video view is swapped back out for the refresh layout before the WebView
                    // is told the custom view is hidden.
                    linweb.removeView(myView);
                    myView = null;
                    linweb.addView(refreshView);
                    myCallBack.onCustomViewHidden();
                } else {
                    if (message_news.canGoBack()) {
                        message_news.goBack();
                    }
                }
            }
        });

        //设置 手势下拉刷新
        refreshView = view.findViewById(R.id.swipe_fresh);

        // Pull-to-refresh only fires when the page is scrolled to the top: scrollY 0 returns false
        // and the gesture refreshes, while scrollY 120 returns true and the page scrolls instead.
        refreshView.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return message_news.getScrollY() > 0;
            }
        });

        refreshView.setColorSchemeResources(R.color.zhuangtailan);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing always reloads the start page, not the current one; onPageFinished
                // stops the spinner.
                message_news.loadUrl(webviewUrl);
            }
        });

        // Login info is kept in a field because onHiddenChanged reads the nav color from it again.
        loginInfo = ((ISApplication) getActivity().getApplication()).getLoginInfo();
        String color = loginInfo.getNavicolor();
        String schoolIp = loginInfo.getSchoolIp();

        if(getActivity() != null){
            StatusBarUtil.initSystemBar(getActivity(),linearLayout);
        }
        // A null color, or one without "0x", gets the default title bar color resource.
        if (color != null && color.contains("0x")) {
            String color_new = color.replace("0x", "#");
        } else {
            linearLayout.setBackgroundColor(UIUtils.getColor(getContext(), R.color.zhuangtailan));
        }

        if(getActivity() != null && getActivity() instanceof TabActivity){
            ((TabActivity)getActivity()).changeTabColor();
        }

        //设置加载进度
        message_news = view.findViewById(R.id.message_news);
        linweb = view.findViewById(R.id.layouts);
        progressBar = view.findViewById(R.id.pb_progress1);
        progressBar.setVisibility(View.VISIBLE);
        // The bar spans the full display width and is 2 high.
        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getActivity()
                .getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);

        message_news.setFocusable(true);
        message_news.setFocusableInTouchMode(true);
        //取消滚动条
        message_news.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        message_news.setVerticalScrollBarEnabled(false);

        message_news.getSettings().setJavaScriptEnabled(true);

        // Page scripts reach native code through a global object named "isphone"; see
        // WebAppInterface.
        message_news.addJavascriptInterface(new WebAppInterface(getActivity(), message_news), "isphone");

        //加载页面
        String viewname = getString(R.string.myis_viewname_tutoring);
        // The start URL combines the school address from login with the tutoring view name.
        webviewUrl = WebUrlParamUtil.generateUrlWithViewname(getActivity(), schoolIp, viewname);
        message_news.loadUrl(webviewUrl);

        message_news.setWebViewClient(new ISWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation replaces the progress helper with a fresh one so the new page's
                // progress starts from zero, then lets ISWebViewClient decide whether to override.
                if(slowlyProgressBar != null){
                    slowlyProgressBar.destroy();
                    slowlyProgressBar = null;
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getActivity()
                            .getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On error the local error page is loaded with url_new, or the full start URL if
                // no page has finished yet, as its url_new parameter.
                view.loadUrl(err_url + "?url_new=" + (url_new != null ? url_new : webviewUrl));//访问本地页面
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refreshView.setRefreshing(false);
                String names = view.getTitle();
                // Titles that contain any digit are blanked; for example "Lesson 3" shows nothing,
                // while "Tutoring" is shown as is.
                String regex = ".*\\d+.*";
                Pattern pattern = Pattern.compile(regex);
                Matcher isNum = pattern.matcher(names == null ? "" : names);
                if (null != view.getTitle() && !isNum.matches()) {
                    titles.setText(view.getTitle());
                } else {
                    titles.setText("");
                }
                if (null != view.getUrl()) {
                    // When the URL carries a "&random=" marker, both the current URL and the start
                    // URL are cut at it before comparing; "...&random=111" and a start of
                    // "...&random=222" give equal prefixes, so the page counts as the start page.
                    if (view.getUrl().contains("&random=")) {
                        geturl = view.getUrl().substring(0, view.getUrl().lastIndexOf("&random="));
                        url_new = webviewUrl.substring(0, webviewUrl.lastIndexOf("&random="));
                        if (geturl.equals(url_new) || view.getUrl().startsWith(err_url) || view.getUrl().equals("")) {
                            titleback.setVisibility(View.INVISIBLE);
                            need_pause = true;
                        } else {
                            need_pause = false;
                            titleback.setVisibility(View.VISIBLE);
                        }
                    } else if (view.getUrl().equals(webviewUrl) || view.getUrl().startsWith(err_url) || view.getUrl().equals("")) {
                        titleback.setVisibility(View.INVISIBLE);
                        need_pause = true;
                    } else {
                        titleback.setVisibility(View.VISIBLE);
                        need_pause = false;
                    }
                }
            }
        });

        message_news.setWebChromeClient(new ISWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that contain "view?" or that appear inside the current URL, such as a
                // bare address, are not shown; onPageFinished may still set the title again later.
                if (null != title && !title.contains("view?") && !view.getUrl().contains(title)) {
                    titles.setText(title);
                }
                super.onReceivedTitle(view, title);
            }

            // Not an override: older WebView versions look this method up by name for file inputs.
            // When capture is "camera" the popup gets false as its fifth argument, otherwise true,
            // and single selection in both cases.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                // Reset so that closing the popup without choosing answers the page with null.
                isPhotoPopuShow = false;
                mUploadMessage = uploadMsg;

                if (!IsStringUtil.isEmpty(capture) && capture.equals("camera")) {
                    menuWindow = new PopupPhotoUtil(getActivity(), itemsOnClicks, photoPopuDismissListener, new String[]{acceptType}, false, false);
                } else {
                    menuWindow = new PopupPhotoUtil(getActivity(), itemsOnClicks, photoPopuDismissListener, new String[]{acceptType}, true, false);
                }
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();

                isPhotoPopuShow = false;
                mUploadMessage = filePathCallback;

                // Multiple selection is passed to the popup only when the page's input asks for
                // MODE_OPEN_MULTIPLE.
                boolean mutiSigned = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;

                if (fileChooserParams.isCaptureEnabled()) {
                    menuWindow = new PopupPhotoUtil(getActivity(), itemsOnClicks,
                            photoPopuDismissListener, acceptTypes, false, mutiSigned);
                } else {
                    menuWindow = new PopupPhotoUtil(getActivity(), itemsOnClicks,
                            photoPopuDismissListener, acceptTypes, true, mutiSigned);
                }
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Returning true tells the WebView this fragment owns filePathCallback and will
                // call onReceiveValue on it.
                return true;
            }

            //设置加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden, but the helper still receives the final value below.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
                // Recreated lazily when it is null, for example after onDestroy has cleared it.
                if(slowlyProgressBar == null){
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getActivity()
                            .getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                }
                slowlyProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                try {
                    // The flag and landscape orientation are set first; if a full-screen view is
                    // already shown, the new one is refused at once through its callback and the
                    // existing one stays.
                    fullScreenPlayFlag = true;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    if (myView != null) {
                        callback.onCustomViewHidden();
                        return;
                    }

                    // The video takes the refresh layout's place in linweb; the callback is kept
                    // so the back arrow, onHideCustomView or hiding the tab can end full screen
                    // later.
                    linweb.removeView(refreshView);
                    linweb.addView(view);
                    myView = view;
                    myCallBack = callback;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHideCustomView() {
                try {
                    // Restores portrait and, only if a view is showing, puts the refresh layout
                    // back before notifying the WebView.
                    fullScreenPlayFlag = false;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (myView == null) {
                        return;
                    }

                    linweb.removeView(myView);
                    myView = null;
                    linweb.addView(refreshView);
                    myCallBack.onCustomViewHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        message_news.setOnKeyListener(backlistener);

        return view;
    }

    /**
     * Handles back only on key down and only while the WebView has history; otherwise it returns
     * false so the activity handles back.
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK && message_news.canGoBack()) {
                // On the start page, going back in history would leave the tutoring view, so the
                // app is sent to the home screen instead.
                if (need_pause) {
                    //启动主界面
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    // A handler for the intent is checked before starting it; if there is none a
                    // toast is shown.
                    if(getActivity() != null && AppInfoUtil.isIntentAvaileble(getActivity(),startMain)){
                        startActivity(startMain);
                    }else{
                        ToastUtil.showToast(getActivity(),R.string.alert_no_intent_target);
                    }
                } else {
                    message_news.goBack();
                }
                return true;
            }
            return false;
        }
    };


    @Override
    public void onResume() {
        // Resumes this WebView and the WebView timers, which are shared by all WebViews in the
        // process.
        message_news.onResume();
        message_news.resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses this WebView and the shared WebView timers while the fragment is not in front.
        message_news.onPause();
        message_news.pauseTimers();
        super.onPause();
    }

    /**
     * Reads this app's package info with its configurations, returning null if the lookup throws;
     * the call is synchronized on the application context.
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

    /**
     * Finds the title bar views; it depends on view having been inflated.
     */
    private void initdate() {
        titles = view.findViewById(R.id.title);
        titleback = view.findViewById(R.id.titleBack);
        linearLayout = view.findViewById(R.id.title_layout);
    }

    //以下为选择照片
    private View.OnClickListener itemsOnClicks = new View.OnClickListener() {

        // Handles the photo popup: cancel just dismisses, so the dismiss listener answers null;
        // take-photo and pick-photo mark the popup as handled before dismissing, then start their
        // own flow.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    menuWindow.dismiss();
                    break;
                case R.id.btn_take_photo:
                    // This must come before dismiss, because dismissing runs
                    // photoPopuDismissListener, which would otherwise answer the page with null
                    // and drop the callback.
                    isPhotoPopuShow = true;
                    menuWindow.dismiss();
                    //权限申请
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // The camera is opened directly only when both the camera and the storage
                        // permission are already granted.
                        photo();
                    }else {
                        // Otherwise an explanation dialog is shown first; confirming asks for both
                        // permissions, and cancelling answers the page with null.
                        PermissionDialog.showPermissionDialog(getActivity(), getString(R.string.permission_no_camera_take_photo),
                                new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(ISAlertDialog dialog, View v) {
                                        dialog.dismiss();
                                        AndPermission.with(getContext())
                                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                                .onGranted(new Action() {
                                                    @Override
                                                    public void onAction(List<String> permissions) {
                                                        photo();
                                                    }
                                                })
                                                .onDenied(new Action() {
                                                    @Override
                                                    public void onAction(List<String> permissions) {
                                                        // If the user chose never to be asked again, a
                                                        // dialog offers the app's settings screen; otherwise
                                                        // a toast repeats the reason.
                                                        if (AndPermission.hasAlwaysDeniedPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)) {
                                                            final SettingService settingService = AndPermission.permissionSetting(getContext());
                                                            ISAlertDialog dialog1 = new ISAlertDialog(getActivity(), R.style.ISDialogTheme);
                                                            dialog1.setTitle(R.string.toast_tishi);
                                                            dialog1.setMessage(getActivity().getString(R.string.permission_no_camera_take_photo));
                                                            dialog1.setCancelable(false);
                                                            dialog1.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                                @Override
                                                                public void OnClick(ISAlertDialog dialog4, View v) {
                                                                    dialog4.dismiss();
                                                                    settingService.execute();
                                                                }
                                                            });
                                                            dialog1.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                                @Override
                                                                public void OnClick(ISAlertDialog dialog4, View v) {
                                                                    dialog4.dismiss();
                                                                    settingService.cancel();
                                                                }
                                                            });
                                                            dialog1.show();
                                                        }else{
                                                            ToastUtil.showToast(getContext(),R.string.permission_no_camera_take_photo);
                                                        }
                                                        // A denial always ends the upload with null, so the
                                                        // page's file input is released even if settings are
                                                        // opened.
                                                        mUploadMessage.onReceiveValue(null);
                                                        mUploadMessage = null;
                                                    }
                                                })
                                                .start();
                                    }
                                },
                                new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(ISAlertDialog dialog, View v) {
                                        dialog.dismiss();
                                        mUploadMessage.onReceiveValue(null);
                                        mUploadMessage = null;
                                    }
                                });
                    }
                    break;
                case R.id.btn_pick_photo:
                    isPhotoPopuShow = true;
                    menuWindow.dismiss();
                    // The gallery pick returns under TAKE_PICTURE and is handled by
                    // onActivityResult.
                    Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if(getActivity() != null && AppInfoUtil.isIntentAvaileble(getActivity(),openAlbumIntent)){
                        startActivityForResult(openAlbumIntent, TAKE_PICTURE);
                    }else{
                        ToastUtil.showToast(getActivity(),R.string.alert_no_intent_target);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private PopupWindow.OnDismissListener photoPopuDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Dismissing without a chosen option, such as a tap outside or cancel, answers the
            // page with null and clears the callback.
            if (mUploadMessage != null && !isPhotoPopuShow) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    };

    /**
     * Starts the camera app so it writes the photo to the external storage root plus
     * localTempImgDir and localTempImgFileName, creating that folder if needed. If storage is not
     * mounted, a toast is shown.
     */
    public void photo() {
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            try{
                File downloadFileDir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
                if (!downloadFileDir.exists()) {
                    downloadFileDir.mkdirs();
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File out = new File(downloadFileDir, localTempImgFileName);
                // FileUtils supplies the Uri for the output file, which EXTRA_OUTPUT tells the
                // camera to write the full-size image to.
                Uri uri = FileUtils.getFileUri(getContext(), out);

                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                if(getActivity() != null && AppInfoUtil.isIntentAvaileble(getActivity(),intent)){
                    startActivityForResult(intent, PHOTO);
                }else{
                    ToastUtil.showToast(getActivity(),R.string.alert_no_intent_target);
                }
            }catch(ActivityNotFoundException e){
                ToastUtil.showToast(getActivity(), R.string.toast_not_mulv);
            }
        } else {
            ToastUtil.showToast(getActivity(), R.string.toast_not_neicun);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the tab is shown again, the start page is reloaded, the WebView resumed and the
        // title bar and tab colors reapplied.
        if (!hidden) {
            message_news.loadUrl(webviewUrl);
            message_news.onResume();

            String color = loginInfo.getNavicolor();
            if (color != null && color.contains("0x")) {
                String color_new = color.replace("0x", "#");
            } else {
                linearLayout.setBackgroundColor(UIUtils.getColor(getContext(), R.color.zhuangtailan));
            }
            if(getActivity() != null && getActivity() instanceof TabActivity){
                ((TabActivity)getActivity()).changeTabColor();
            }
        } else {
            // When hidden, any full-screen video is closed as with the back arrow before the
            // WebView is paused; if no view is showing, the method returns at once.
            if (fullScreenPlayFlag) {
                fullScreenPlayFlag = false;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (myView == null) {
                    return;
                }

                linweb.removeView(myView);
                myView = null;
                linweb.addView(refreshView);
                myCallBack.onCustomViewHidden();
            }
            message_news.onPause();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        // The progress helper is destroyed and cleared, so onProgressChanged would have to create
        // a new one.
        if (slowlyProgressBar != null) {
            slowlyProgressBar.destroy();
            slowlyProgressBar = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result;
        switch (requestCode) {
            // Gallery result: a cancelled pick or missing data answers null; a file Uri is rotated
            // from its path directly, and any other scheme is first turned into a path.
            case TAKE_PICTURE:
                if (null == mUploadMessage) {
                    return;
                }
                result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result == null) {
                    mUploadMessage.onReceiveValue(null);
                } else {
                    if ("file".equals(result.getScheme())) {
                        File file = CompressImageUtil.rotateImage(result.getPath());
                        //对文件的读取做兼容处理
                        Uri resultPic = FileUtils.getFileUri(getContext(), file);
                        // On Lollipop and later the Uri is wrapped in an array for the
                        // ValueCallback<Uri[]> from onShowFileChooser; earlier versions get a
                        // single Uri, as openFileChooser expects.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mUploadMessage.onReceiveValue(new Uri[]{resultPic});
                        } else {
                            mUploadMessage.onReceiveValue(resultPic);
                        }
                    } else {
                        String path = CompressImageUtil.changeUriToPath(getActivity(), result);
                        File file = CompressImageUtil.rotateImage(path);
                        Uri resultPic = FileUtils.getFileUri(getContext(), file);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mUploadMessage.onReceiveValue(new Uri[]{resultPic});
                        } else {
                            mUploadMessage.onReceiveValue(resultPic);
                        }
                    }
                }

                // Cleared after answering so a later dismiss or result cannot answer the same
                // input twice.
                mUploadMessage = null;
                break;
            case PHOTO:
                if (null == mUploadMessage) {
                    return;
                }
                // Camera result: any result other than OK answers the page with null.
                if (resultCode != Activity.RESULT_OK) {
                    mUploadMessage.onReceiveValue(null);
                } else {
                    // Rebuilds the same path photo() gave the camera, has it media-scanned,
                    // rotates it and sends the rotated file's Uri to the page.
                    String fileName = Environment.getExternalStorageDirectory() + "/" +localTempImgDir + "/" + localTempImgFileName;
                    File f = new File(fileName);
                    new MediaScanUtil(getActivity(), f);

                    File file = CompressImageUtil.rotateImage(fileName);
                    //对文件的读取做兼容处理
                    Uri resultPic = FileUtils.getFileUri(getContext(), file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mUploadMessage.onReceiveValue(new Uri[]{resultPic});
                    } else {
                        mUploadMessage.onReceiveValue(resultPic);
                    }
                }
                mUploadMessage = null;
                break;
            default:
                break;
        }
    }

    /**
     * Script bridge exposed as "isphone"; it is built with the host activity, this WebView and the
     * title view's id.
     */
    private class WebAppInterface extends WebviewInterfaceUtil {
        WebAppInterface(Activity c, ISWebView webView) {
            super(c, webView, titles.getId());
        }
    }
}
