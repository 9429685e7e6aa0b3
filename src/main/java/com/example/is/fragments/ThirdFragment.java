/*
 * Hosts the message page of a tabbed screen in an embedded WebView and adds native chrome around
 * it: a title bar, a back button, pull-to-refresh and a progress bar. onCreateView reads the
 * logged-in user's school address and IDs and builds the page URL. It fills signed request headers
 * and loads the page, then wires WebView callbacks. Those callbacks decide from each finished URL
 * whether the user is on the first page, and that flag drives both the title-bar back button and
 * the hardware back key. File-upload requests from the page open a camera/gallery popup. The
 * result returns through onActivityResult into the shared upload callback, which must be answered
 * once and then cleared.
 */
package com.example.is.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.bean.jsonbean.WebViewTokenJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.tool.MediaScanUtil;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.ui.ISWebView;
import com.example.is.utils.ui.SlowlyProgressBarUtil;
import com.google.gson.Gson;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.CompressImageUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdFragment extends BaseFragmentSimple {
    /**
     * Holds whichever upload callback the WebView last handed over: a single-Uri callback from
     * openFileChooser or a Uri-array one from onShowFileChooser. It is static, so it is shared by
     * every instance of this fragment, and it is set back to null after each answer.
     */
    public static ValueCallback mUploadMessage;//选择文件相关的回调
    private LoginResultInfoBean loginInfo;//登录的返回结果
    private ISWebView message_news;
    private View view;
    /**
     * Set in onPageFinished: true while the first page or the error page is showing. In that state
     * the back key sends the user to the home screen instead of navigating back in the WebView.
     */
    private boolean need_pause;//是否为不需设置返回按钮的页面
    /**
     * Request codes for startActivityForResult: PHOTO is used for the camera capture in photo(),
     * TAKE_PICTURE for the gallery pick in itemsOnClicks.
     */
    private final int PHOTO = 1, TAKE_PICTURE = 0;
    /**
     * Extra HTTP headers sent with each top-level loadUrl, rebuilt by setHeadData before every
     * initial load and refresh.
     */
    public Map<String, String> webViewHead = new HashMap<>();
    /**
     * err_url is the bundled error page; url_new is the start URL with its trailing random
     * parameter removed, and it is what the error page is told to retry once a page has finished
     * loading.
     */
    private String geturl, err_url = "file:///android_asset/error.html", url_new;
    private PopupPhotoUtil menuWindow;
    /**
     * False while the photo popup is open and unanswered; an item click sets it true, so the
     * dismiss listener can tell a real choice from the popup simply being closed.
     */
    private boolean isPhotoPopuShow;
    private String localTempImgDir = ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/image/";
    /**
     * Computed once per fragment instance, so every camera capture from the same instance writes
     * to, and is read back from, this one file name.
     */
    private String localTempImgFileName = System.currentTimeMillis() + ".jpg";
    private TextView titles;
    private ImageButton titleback;
    private String webviewUrl, viewName;
    private ProgressBar progressBar;
    private SlowlyProgressBarUtil slowlyProgressBar;

    private LinearLayout linearLayout;

    private ISSwipeRefreshLayout refreshView;
    private String schoolIP;
    private String schoolID;
    private String userID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initdate must run right after inflation: it looks up the title views and the refresh
        // layout that the following lines use.
        view = inflater.inflate(R.layout.message_select, container, false);
        initdate();
        titleback.setVisibility(View.INVISIBLE);
        titleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击之后返回页面
                if (message_news.canGoBack()) {
                    message_news.goBack();
                }
            }
        });
        // The application must already hold login info here; its school address, school ID and
        // user ID feed the URL and the request headers built below.
        loginInfo = ((ISApplication) getActivity().getApplication()).getLoginInfo();
        String navicolor = loginInfo.getNavicolor();
        schoolIP = loginInfo.getSchoolIp();
        schoolID = loginInfo.getSchoolID();
        userID = loginInfo.getUserID();
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            //默认皮肤的颜色
            linearLayout.setBackgroundColor(UIUtils.getColor(getContext(),R.color.zhuangtailan));
        }

        if (getActivity() != null && getActivity() instanceof TabActivity){
            ((TabActivity) getActivity()).changeTabColor();
        }

        message_news = view.findViewById(R.id.message_news);
        progressBar = view.findViewById(R.id.pb_progress1);
        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getActivity().getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
        message_news.setFocusable(true);
        message_news.setFocusableInTouchMode(true);
        viewName = getString(R.string.myis_viewname_message);
        //将viewname加入进地址参数
        String url = WebUrlParamUtil.generateUrlWithViewname(getActivity(),schoolIP,viewName);
        // The URL is built in two steps: generateUrlWithViewname combines the school address and
        // the view name, then getQuanInfoParam appends further query parameters to that result.
        webviewUrl = WebUrlParamUtil.getQuanInfoParam(getActivity(), url);
        // Headers must be filled before loadUrl, because the token and timestamp go only with this
        // explicit load.
        setHeadData();
        message_news.loadUrl(webviewUrl, webViewHead);
        message_news.setWebViewClient(new ISWebViewClient() {
            boolean isloading;

            @Override
            public void onReceivedError(WebView view, int i, String s, String s1) {
                super.onReceivedError(view, i, s, s1);
                // On a load error, the bundled error page is shown with the URL to retry as its
                // url_new query parameter. That is the trimmed start URL once one page has
                // finished, otherwise the full start URL.
                view.loadUrl(err_url + "?url_new=" + (url_new != null ? url_new : webviewUrl));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //需要重新设置进度条
                if (slowlyProgressBar != null) {
                    // Each in-WebView navigation throws away the progress helper and builds a
                    // fresh one, so the bar for the new page starts from zero instead of
                    // continuing the old animation.
                    slowlyProgressBar.destroy();
                    slowlyProgressBar = null;
                    slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getActivity().getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                // Marks a load in progress so that onPageFinished does its work only once per
                // onPageStarted, even if the WebView reports a finish more than once.
                isloading = true;
                super.onPageStarted(view, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                if (isloading) {
                    isloading = false;

                    // Ends the pull-to-refresh spinner started by onRefresh in initdate.
                    refreshView.setRefreshing(false);
                    // Titles containing "view?" are treated as not a real title and blank the
                    // header instead.
                    if (webView.getTitle() != null && !webView.getTitle().contains("view?")) {
                        titles.setText(webView.getTitle());
                    } else {
                        // 设置为空
                        titles.setText("");
                    }
                    // Decides whether this is the first page by comparing URLs with any trailing
                    // random parameter cut off. For example, a current URL "…&random=42" and a
                    // start URL "…&random=17" both reduce to "…", so they match and the back
                    // button is hidden.
                    if (webView.getUrl() != null) {
                        if (webView.getUrl().contains("&random=")) {
                            geturl = webView.getUrl().substring(0, webView.getUrl().lastIndexOf("&random="));
                            url_new = webviewUrl.substring(0, webviewUrl.lastIndexOf("&random="));
                            // Besides the start page, the error page and an empty URL also count
                            // as the first page, so the back button is not offered from them.
                            if (geturl.equals(url_new) || webView.getUrl().startsWith(err_url) || webView.getUrl().equals("")) {
                                //为第一个页面时，隐藏返回按钮
                                titleback.setVisibility(View.INVISIBLE);
                                //进行应用切换,true
                                need_pause = true;
                            } else {
                                //为其他页面时，显示返回按钮
                                titleback.setVisibility(View.VISIBLE);
                                need_pause = false;
                            }
                        } else {
                            // Here the current URL has no random parameter, so it is compared to
                            // the full start URL as it is.
                            if (webView.getUrl().equals(webviewUrl) || webView.getUrl().startsWith(err_url) || webView.getUrl().equals("")) {
                                //为第一个页面,隐藏返回按钮
                                titleback.setVisibility(View.INVISIBLE);
                                need_pause = true;
                            } else {
                                //为其他页面时，显示返回按钮
                                titleback.setVisibility(View.VISIBLE);
                                need_pause = false;
                            }
                        }
                    }
                    super.onPageFinished(webView, s);
                }
            }


        });

        message_news.setWebChromeClient(new ISWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                // Title updates are skipped when the title contains "view?" or is part of the
                // current URL, as when the WebView reports the address itself as the title.
                if (s != null && !s.contains("view?")) {
                    if (!webView.getUrl().contains(s)) {
                        titles.setText(s);
                    }
                }
                super.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress callback can arrive after the fragment is detached or its activity
                // is finishing; in that case the whole update is skipped.
                if(isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    if (newProgress >= 100) {
                        // 网络请求完成，加载完成了，就把进度条隐藏。
                        progressBar.setVisibility(View.GONE);
                    }
                    // Recreates the helper if it was cleared, for example by onDestroyView, before
                    // setting the progress.
                    if (slowlyProgressBar == null) {
                        slowlyProgressBar = new SlowlyProgressBarUtil(progressBar, getActivity().getWindowManager().getDefaultDisplay().getWidth()).setViewHeight(2);
                    }
                    slowlyProgressBar.setProgress(newProgress);
                    super.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                isPhotoPopuShow = false;
                // Any earlier callback is overwritten without being answered.
                mUploadMessage = uploadMsg;
                if (!IsStringUtil.isEmpty(capture) && capture.equals("camera")) {
                    menuWindow = new PopupPhotoUtil(getActivity(), itemsOnClicks, photoPopuDismissListener, new String[]{acceptType},false,false);
                } else {
                    menuWindow = new PopupPhotoUtil(getActivity(), itemsOnClicks, photoPopuDismissListener, new String[]{acceptType},true,false);
                }
                // The popup is anchored at the bottom center of the window, using the activity's
                // title view as its anchor.
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                isPhotoPopuShow = false;
                mUploadMessage = filePathCallback;
                // The multiple-selection mode is passed on to the popup so it can permit picking
                // several files.
                boolean muti = fileChooserParams.getMode() == fileChooserParams.MODE_OPEN_MULTIPLE;
                if (fileChooserParams.isCaptureEnabled()) {
                    menuWindow = new PopupPhotoUtil(getActivity(), itemsOnClicks, photoPopuDismissListener, acceptTypes,false,muti);
                } else {
                    menuWindow = new PopupPhotoUtil(getActivity(), itemsOnClicks, photoPopuDismissListener, acceptTypes,true,muti);
                }
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return true;
            }
        });
        // Hardware back presses on the WebView go through backlistener.
        message_news.setOnKeyListener(backlistener);
        return view;
    }

    /**
     * 弹出图片选择相关popupwindow 监听事件
     */
    private View.OnClickListener itemsOnClicks = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 拍照
                case R.id.btn_take_photo:
                    isPhotoPopuShow = true;
                    menuWindow.dismiss();
                    // The camera path needs both camera and storage write permission; if either is
                    // missing, an explanation dialog comes first and the system request follows
                    // only after the user confirms.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionDialog.showPermissionDialog(getActivity(), getString(R.string.permission_no_camera_take_photo), new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog mDialog, View view) {
                                mDialog.dismiss();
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
                                                // A permanent denial offers a dialog leading to the
                                                // app's permission settings; any other denial only
                                                // shows a toast.
                                                if (AndPermission.hasAlwaysDeniedPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {//永久拒绝
                                                    final SettingService settingService = AndPermission.permissionSetting(getContext());
                                                    ISAlertDialog dialog = new ISAlertDialog(getActivity(), R.style.ISDialogTheme);
                                                    dialog.setTitle(R.string.toast_tishi);
                                                    dialog.setMessage(getActivity().getString(R.string.permission_no_camera_take_photo));
                                                    dialog.setCancelable(false);
                                                    dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(ISAlertDialog mDialog, View view) {
                                                            mDialog.dismiss();
                                                            settingService.execute();
                                                        }
                                                    });
                                                    dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(ISAlertDialog mDialog, View view) {
                                                            mDialog.dismiss();
                                                            settingService.cancel();
                                                        }
                                                    });
                                                    dialog.show();
                                                } else {
                                                    ToastUtil.showToast(getContext(), R.string.permission_no_camera_take_photo);
                                                }
                                                // In both denial cases the upload is answered with
                                                // null, so the page is not left waiting for a file.
                                                mUploadMessage.onReceiveValue(null);
                                                mUploadMessage = null;
                                            }
                                        }).start();
                            }
                        }, new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog mDialog, View view) {
                                mDialog.dismiss();
                                // Declining the explanation dialog also answers the upload with
                                // null.
                                mUploadMessage.onReceiveValue(null);
                                mUploadMessage = null;
                            }
                        });
                    } else {
                        photo();
                    }
                    break;
                // 相册中选取
                case R.id.btn_pick_photo:
                    isPhotoPopuShow = true;
                    menuWindow.dismiss();
                    // The gallery pick is a plain ACTION_PICK on external images; its result comes
                    // back under TAKE_PICTURE.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (getActivity() != null && AppInfoUtil.isIntentAvaileble(getActivity(), intent)) {
                        startActivityForResult(intent, TAKE_PICTURE);
                    } else {
                        // When no app can handle the pick intent, only a toast is shown.
                        ToastUtil.showToast(getActivity(), R.string.alert_no_intent_target);
                    }
                    break;
                case R.id.btn_cancel:
                    menuWindow.dismiss();
                    break;
            }

        }

    };

    /**
     * 关闭popup 回调
     */
    private PopupWindow.OnDismissListener photoPopuDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Answers null only when the popup closed without a take or pick choice, such as
            // cancel or a tap outside. A real choice is answered later in onActivityResult or in
            // the permission handlers.
            if (mUploadMessage != null && !isPhotoPopuShow) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    };

    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Only a back key-down while the WebView has history is handled here. Otherwise false
            // is returned so the activity's own back handling applies.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK && message_news.canGoBack()) {
                // On the first page the back key sends the user to the launcher home screen
                // instead of leaving this tab.
                if (need_pause) {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    if (getActivity() != null && AppInfoUtil.isIntentAvaileble(getActivity(), home)) {
                        startActivity(home);
                    } else {
                        ToastUtil.showToast(getActivity(), R.string.alert_no_intent_target);
                    }
                } else {
                    message_news.goBack();
                }
                // Returning true consumes the key event, so the activity does not also act on it.
                return true;
            }
            return false;
        }
    };


    /**
     * 初始化标题栏和下拉刷新
     */

    private void initdate() {
        titles = (TextView) view.findViewById(R.id.title);
        titleback = (ImageButton) view.findViewById(R.id.titleBack);
        linearLayout = (LinearLayout)view.findViewById(R.id.title_layout);

        //下拉刷新

        refreshView = view.findViewById(R.id.swipe_fresh);
        // Pull-to-refresh is allowed only when the WebView is scrolled to its top; any positive
        // scrollY counts as the child being able to scroll up.
        refreshView.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                if (message_news.getScrollY() > 0){
                    return true;
                }else {
                    return false;
                }
            }
        });
        refreshView.setColorSchemeResources(R.color.zhuangtailan);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh rebuilds the URL and headers from scratch, so the header timestamp and
                // token are new, then reloads. The spinner stops in onPageFinished.
                String url = WebUrlParamUtil.generateUrlWithViewname(getActivity(),schoolIP,viewName);
                webviewUrl = WebUrlParamUtil.getQuanInfoParam(getActivity(),url);
                setHeadData();
                message_news.loadUrl(webviewUrl, webViewHead);
            }
        });

        if (getActivity() != null) {
            StatusBarUtil.initSystemBar(getActivity(), linearLayout);
        }
    }

    /**
     * 填配webview的head头
     */
    private void setHeadData() {
        // Version name lookup needs the activity; without one, the headers are left as they were.
        if (getActivity() == null) {
            return;
        }
        try {
            // Clearing first means that if token building fails, no headers are sent, rather than
            // stale ones.
            webViewHead.clear();
            String timestamp = String.valueOf(System.currentTimeMillis());
            Gson gson = new Gson();
            String params = gson.toJson(new WebViewTokenJsonBean(schoolID, userID, "isapp", AppInfoUtil.getVersionName(getActivity())));
            // The JSON parameters are AES-encrypted with a key made of the first 16 characters of
            // an MD5 of a fixed prefix plus the timestamp. The same timestamp is sent in its own
            // header beside the token.
            String token = AESCodingUtils.encryptToAES128(params, MDCodingUtil.md5Coding("isphone" + timestamp).substring(0, 16));
            // All three headers are added only when a non-empty token came back.
            if (!IsStringUtil.isEmpty(token)) {
                webViewHead.put("isapp-token", token);
                webViewHead.put("isapp-timestamp", timestamp);
                webViewHead.put("isapp-proversion", "1");
            }
        } catch (Exception e) {
            // Any failure is only logged, and the page then loads with no extra headers.
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        // Resumes this WebView and the WebView timers. pauseTimers and resumeTimers act on all
        // WebViews in the process, not only this one.
        message_news.onResume();
        message_news.resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        message_news.onPause();
        message_news.pauseTimers();
        super.onPause();
    }

    // 照相
    public void photo() {
        // Capture needs mounted external storage, because the photo is written to a file under
        // localTempImgDir.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 保存图片到SD卡中
                File cachedir = new File(localTempImgDir);
                if (!cachedir.exists()) {
                    // The return value of mkdirs is not checked; a failure only shows up later
                    // when the capture result is read.
                    cachedir.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output path is the fixed per-instance file name, which onActivityResult
                // rebuilds to find the photo after capture.
                String cachePath = cachedir + "/" + localTempImgFileName;
                File localTempImgFile = new File(cachePath);
                Uri imageUri = FileUtils.getFileUri(getContext(), localTempImgFile);
                intent.putExtra("orientation", 0);
                // The camera app writes the full image to this URI, so the PHOTO result reads the
                // file rather than the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                //浏览器选择图片 相应代码
                if (getActivity() != null && AppInfoUtil.isIntentAvaileble(getActivity(), intent)) {
                    startActivityForResult(intent, PHOTO);
                } else {
                    ToastUtil.showToast(getActivity(), R.string.alert_no_intent_target);
                }
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast(getActivity(), R.string.toast_not_mulv);
            }
        } else {
            ToastUtil.showToast(getActivity(), R.string.toast_not_neicun);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch answers the pending upload callback exactly once and then clears it; without
        // a pending callback, the result is ignored.
        switch (requestCode) {
            case TAKE_PICTURE:
                if (null == mUploadMessage) {
                    return;
                }
                // A cancelled pick, or one returning no data, yields a null Uri, which is passed
                // straight to the page as a cancel.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result == null) {
                    mUploadMessage.onReceiveValue(null);
                } else {
                    // A file-scheme URI already holds a path; any other scheme, such as a content
                    // URI, is first turned into a path by changeUriToPath. Either way the image
                    // goes through rotateImage, and the returned file is what gets uploaded.
                    if ("file".equals(result.getScheme())) {
                        File rotateImgFile = CompressImageUtil.rotateImage(result.getPath());
                        Uri rotateImgUri = FileUtils.getFileUri(getContext(), rotateImgFile);
                        // On Lollipop and later the callback came from onShowFileChooser and takes
                        // a Uri array; before that it is the single-Uri callback from
                        // openFileChooser.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mUploadMessage.onReceiveValue(new Uri[]{rotateImgUri});
                        } else {
                            mUploadMessage.onReceiveValue(rotateImgUri);
                        }
                    } else {
                        File rotateImgFile = CompressImageUtil.rotateImage(CompressImageUtil.changeUriToPath(getActivity(), result));
                        Uri rotateImgUri = FileUtils.getFileUri(getContext(), rotateImgFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mUploadMessage.onReceiveValue(new Uri[]{rotateImgUri});
                        } else {
                            mUploadMessage.onReceiveValue(rotateImgUri);
                        }
                    }
                }
                mUploadMessage = null;
                break;
            case PHOTO:
                if (null == mUploadMessage) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    // 从拍照返回
                    String cameraImgPath = localTempImgDir + "/" + localTempImgFileName;
                    File cameraImgFile = new File(cameraImgPath);
                    // The captured file is passed to MediaScanUtil before its rotated copy is
                    // uploaded.
                    MediaScanUtil mediaScanUtil = new MediaScanUtil(getActivity(), cameraImgFile);
                    File rotateImgFile = CompressImageUtil.rotateImage(cameraImgPath);
                    Uri rotateImgUri = FileUtils.getFileUri(getContext(), rotateImgFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mUploadMessage.onReceiveValue(new Uri[]{rotateImgUri});
                    } else {
                        mUploadMessage.onReceiveValue(rotateImgUri);
                    }
                } else {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = null;
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden){
            // Fragments switched by hide and show do not re-run onCreateView, so the title color
            // and the tab color are applied again each time this fragment becomes visible.
            String navicolor = loginInfo.getNavicolor();
            if (navicolor != null && navicolor.contains("0x")) {
                navicolor = navicolor.replace("0x", "#");
            } else {
                linearLayout.setBackgroundColor(UIUtils.getColor(getContext(),R.color.zhuangtailan));
            }

            if (getActivity() != null && getActivity() instanceof TabActivity){
                ((TabActivity) getActivity()).changeTabColor();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        // Stops the progress helper so it does not keep driving a bar whose view is being torn
        // down.
        if (slowlyProgressBar != null) {
            slowlyProgressBar.destroy();
            slowlyProgressBar = null;
        }
        if (message_news != null) {
            // The WebView is removed from its parent before destroy so that it is no longer
            // attached to the view tree when destroyed.
            ViewGroup parent = (ViewGroup) message_news.getParent();
            if (parent != null) {
                parent.removeView(message_news);
            }
            message_news.destroy();
        }
        super.onDestroyView();
    }
}
