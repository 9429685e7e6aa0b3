/*
 * Abstract Android activity that lists camera groups on the left and the cameras of the selected
 * group on the right, above a video area, and plays the selected camera either through the shared
 * MonitorOperationManager on one of two SurfaceViews or as a stream URL in an X5WebView. Data
 * flows in from the subclass: getMonitorGroups fills the left list, choosing a group calls
 * getMonitorItems, and tapping a camera checks canPlayMonitor and then starts StartPreview or the
 * web stream. The methods share state through the selected index positions_right, the quality
 * string whichStr, the stream line index and the pause and ended flags, which lifecycle callbacks,
 * timers and dialogs all read and write. Subclasses supply permission checks, button visibility,
 * intents for the full-screen and playback screens, and the periodic keep-playing check.
 */
package com.monitor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.example.monitorlib.R;
import com.monitor.callback.IGetMonitorGroupCallBack;
import com.monitor.callback.IGetMonitorItemCallBack;
import com.monitor.callback.IPermissionCheckCallBack;
import com.monitor.entity.DahuaMonitor;
import com.monitor.entity.HaikangMonitor;
import com.monitor.entity.MonitorGroupJsonBean;
import com.monitor.entity.MonitorItemJsonBean;
import com.monitor.utils.LeftAdapter;
import com.monitor.utils.MonitorOperationManager;
import com.monitor.utils.RightAdapter;
import com.monitor.utils.WebViewJavaScriptFunction;
import com.monitor.utils.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.obvalia.base.Utils.thirdparty.dateTimePicker.DateTimePicker;
import com.obvalia.base.Utils.thirdparty.dateTimePicker.LineConfig;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.base.BaseActivitySimple;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 监控列表基类
 */

public abstract class MonitorListBaseActivity extends BaseActivitySimple implements View.OnClickListener {
    //全屏预览
    private static final int REQUEST_FULL = 7890;
    /**
     * Request code for the screen returned by canGotoPlayBack. On its result, onActivityResult
     * rebuilds the monitor and restarts live preview whatever the result code.
     */
    private static final int REQUEST_PLAY_BACK = 7650;
    /**
     * Request code for the screen returned by canGotoStreamPlayBack. onActivityResult has no case
     * for it, so on return only the quality button text is synced from whichStr.
     */
    private static final int REQUEST_STREAM_PLAY_BACK = 7651;

    /**
     * Title row. It is hidden while the web player shows its full-screen custom view and shown
     * again when that view closes.
     */
    protected LinearLayout titleLayout;
    protected TextView title;
    protected ImageButton backBtn;
    /**
     * Quality or line button. Its text names the current quality or stream line, and changeRefresh
     * reads that text back to decide what to switch to.
     */
    protected Button button;
    /**
     * StartPreview shows this only when isShowPlayBackBtn allows it, and it is hidden whenever a
     * stream URL is played instead.
     */
    protected IconFontTextView playbackBtn;
    /**
     * StartPreview hides this, and it is shown only on the stream path when
     * isShowStreamPlayBackBtn allows it.
     */
    protected IconFontTextView streamPlaybackBtn;
    protected IconFontTextView voiceTalkBtn;
    /**
     * HaikangMonitor draws on surfaceView2 and the other monitor classes draw on surfaceView.
     * StartPreview leaves at most one of the two visible, and the stream path hides both.
     */
    private SurfaceView surfaceView, surfaceView2;
    private SurfaceHolder surfaceHolder, surfaceHolder2;
    private RightAdapter adapter_right;

    private LeftAdapter adapter_left;
    /**
     * True while voice talk runs. It is set only after startVoiceTalk reports success, and the
     * talk button, the talk dialog and its dismiss listener read it to decide whether to start or
     * stop.
     */
    private boolean is_talking = false;

    /**
     * findView locks this closed, so a swipe never opens the drawer. Subclasses can still reach it
     * as a protected field.
     */
    protected DrawerLayout mDrawerLayout;
    // 监控地址节点下列表
    private ListView listView_left;
    private ListView listView_right;
    /**
     * Holds both lists. It is hidden together with the title while the web player is full screen.
     */
    private LinearLayout listLayout;

    private String whichStr; //定义的一个字符串，选择码流的时候用
    /**
     * Index into monitorItemList of the selected camera. It is saved and restored with the
     * instance state and also taken from the full-screen screen's result, so it can outlive the
     * list it pointed into. StartPreview, onResume and changeRefresh check the list size before
     * using it.
     */
    private int positions_right = 0; //选择那个视频
    /**
     * Index of the stream URL to load. previewBystream resets it to 0, and the quality menu sets
     * it to the tapped line; for example, the second line gives 1 and the button then shows the
     * line label followed by 2.
     */
    private int streamLineIndex = 0; //选择的流线路
    /**
     * Surface callback last added by initeActivity. It is kept so the next call can remove it from
     * both holders before adding a new one.
     */
    private SurfaceHolder.Callback lastSurfaceCallback;

    private static final String TAG = "PreviewFragment";
    private MonitorOperationManager monitorOperationManager;
    /**
     * Marks that playback has ended for good. It is set by the limit timer, finishActivity or
     * onDestroy, and nothing in this class clears it. While it is true, onPause skips stopping and
     * both timer tasks do nothing.
     */
    private boolean video_bl = false; // 播放是否已结束

    private AudioManager mAudioManager;
    /**
     * Set by onPause when it stopped live playback, so that onResume knows a restart is due. It is
     * cleared after a restart or after an activity result that restarts playback.
     */
    private boolean is_pause = false;

    //限时播放 默认不限
    private long play_limit_time = -1;

    /**  监控分组列表数据*/
    protected ArrayList<MonitorGroupJsonBean.MonitorGroup> monitorGroupList = new ArrayList<MonitorGroupJsonBean.MonitorGroup>();

    /**  监控子列表数据*/
    protected ArrayList<MonitorItemJsonBean.MonitorItem> monitorItemList = new ArrayList<MonitorItemJsonBean.MonitorItem>();

    /**
     * setSoundswith decides this per camera in settingPlaySound. It is passed to
     * loginAndPlayDevice, and onKeyDown checks it before changing the volume.
     */
    public boolean soundswith = false; //判断声音是否打开

    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600000). It serves as both the first delay and
     * the period of the keep-playing check.
     */
    private static final long INTERVAL_GET_MONITOR_INFO = 600000;

    //监控有效期时间开启
    Timer limtimer = new Timer();
    /**
     * Pending one-shot task on limtimer. Each time a time-limited preview starts, the old task is
     * cancelled and replaced.
     */
    TimerTask limtask = null;
    //监控时间开启
    Timer timer = new Timer();
    /**
     * Pending periodic task on timer. addTimerTask cancels it before scheduling a new one, so at
     * most one check stays scheduled.
     */
    TimerTask task = null;
    /**
     * Web view that plays stream URLs. It shares the video height with the surfaces, and it is
     * blanked with about:blank and hidden whenever a surface preview starts.
     */
    private X5WebView x5Web;

    /**
     * The steps run in order for a reason. The manager and the views must exist before initData
     * and initView, and the saved selection is read before initView. The group request starts
     * last. The loading indicator is shown here, and in this class only the failure callbacks hide
     * it.
     */
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_monitor_list);
        // Shared singleton. onDestroy releases it through cleanInstance.
        monitorOperationManager = MonitorOperationManager.getInstance();
        findView();
        initData();

        // On a recreate, the saved quality and camera index are read here as well as in
        // onRestoreInstanceState, so they are set before initView and the list requests run.
        if (null != bundle) {
            whichStr = bundle.getString("whichStr");
            positions_right = bundle.getInt("positions_right");
        }

        initView();
        showLoading(R.string.monitor_loading_get_list, false);
        getMonitorGroups(getGroupsCallBack);

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the same two keys that onSaveInstanceState writes.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        whichStr = savedInstanceState.getString("whichStr");
        positions_right = savedInstanceState.getInt("positions_right");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only the quality string and the camera index are saved. The lists themselves are fetched
     * again in onCreate.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString("whichStr", whichStr);
        outState.putInt("positions_right", positions_right);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles the full-screen result (RESULT_OK only) and the playback result. Both clear the
     * current monitor with setIMonitor(null), so StartPreview builds a fresh one instead of
     * reusing it, then restart preview and clear is_pause. After that, for any request code, the
     * button text is synced to whichStr.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_FULL:
                if (RESULT_OK == resultCode) {
                    // The full-screen screen hands back its quality choice and camera index. If
                    // the positions extra is absent, the old index is kept.
                    whichStr = data.getStringExtra("which");
                    positions_right = data.getIntExtra("positions", positions_right);
                    // whichStr其值的解析，比如：分辨率，标清等
                    if (null != adapter_right) {
                        adapter_right.changeSelected(positions_right);
                    }
                    // The returned index is checked against the current list before the title is
                    // renamed.
                    if (null != monitorItemList && monitorItemList.size() > positions_right)
                        changeTitle(monitorItemList.get(positions_right).getMonitorName());
                    // 重新播放
                    monitorOperationManager.setIMonitor(null);
                    StartPreview();
                    is_pause = false;
                }
                break;
            // Preview is restarted regardless of resultCode, because live preview was stopped
            // before the playback screen was started.
            case REQUEST_PLAY_BACK:
                monitorOperationManager.setIMonitor(null);
                StartPreview();
                is_pause = false;
                break;
        }

        // Only the two known quality strings map to a button label. Any other whichStr, including
        // an empty one, leaves the text unchanged.
        if (("高清").equals(whichStr))
            changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));
        else if (("标清").equals(whichStr))
            changeBtnText(getString(R.string.monitor_ming_refresh_new));

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restarts live preview only if onPause stopped it and a surface, not the web view, was
     * visible. If canPlayMonitor returns 0, a no-permission toast is shown instead. In both cases
     * is_pause is cleared once this check runs.
     */
    @Override
    public void onResume() {
        // Counterpart of pauseTimers in onPause.
        x5Web.resumeTimers();
        if (is_pause && (surfaceView.getVisibility() == View.VISIBLE || surfaceView2.getVisibility() == View.VISIBLE)) {
            if (null != monitorItemList && monitorItemList.size() > positions_right) {
                if (0 == canPlayMonitor()){
                    showToastMsg(R.string.monitor_have_not_permission);
                }else{
                    monitorOperationManager.setIMonitor(null);
                    StartPreview();
                }
            }
            is_pause = false;
        }
        super.onResume();
    }

    //切换到后台
    @Override
    public void onPause() {
        // Skipped once video_bl is set, since playback is then already over. Otherwise everything
        // is stopped, and the monitor is dropped so that onResume builds a new one. is_pause
        // records that a restart is due.
        if (!video_bl) {
            stopPreview();
            monitorOperationManager.setIMonitor(null);
            is_pause = true;
        }

        // Reloading the visible page stops its stream while in the background, and pauseTimers
        // holds its JavaScript timers until onResume.
        if (x5Web != null && x5Web.getVisibility() == View.VISIBLE) {
            x5Web.reload();
            x5Web.pauseTimers();
        }

        Log.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds the views and wires every listener. It runs before initData and initView, so
     * subclasses see bound views. It also sizes the video area and configures the web view and its
     * full-screen handling.
     */
    private void findView() {
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);

        title = (TextView) findViewById(R.id.title_monitor);
        backBtn = (ImageButton) findViewById(R.id.titleBack);
        button = (Button) findViewById(R.id.optionBtn);
        playbackBtn = (IconFontTextView) findViewById(R.id.playbackBtn);
        streamPlaybackBtn = (IconFontTextView) findViewById(R.id.streamPlaybackBtn);
        voiceTalkBtn = (IconFontTextView) findViewById(R.id.voiceTalkBtn);

        surfaceView = (SurfaceView) findViewById(R.id.lib_Sur_Player);
        surfaceView2 = (SurfaceView) findViewById(R.id.lib_Sur_Player2);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder2 = surfaceView2.getHolder();
        //切换线路布局，默认隐藏
        changePathLayout = (RelativeLayout) findViewById(R.id.layout_change_path);
        changePathLayout.setVisibility(View.GONE);

        //左右两侧表
        listLayout = (LinearLayout) findViewById(R.id.layout_list);
        listView_left = (ListView) findViewById(R.id.lv_jiankong_left);
        listView_right = (ListView) findViewById(R.id.lv_jiankong_right);
        //左侧列表滑出控件
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed, so the drawer can only be opened from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        x5Web = (X5WebView) findViewById(R.id.webview_pre);

        //监控点击全屏
        surfaceView.setOnClickListener(this);
        surfaceView2.setOnClickListener(this);

        // The video area is 0.7 of the screen width; on a screen 1080 pixels wide, videoHeight is
        // (int)(1080 × 0.7) = 756. Both surfaces receive the same LayoutParams object, and the web
        // view gets the same height.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;       // 屏幕宽度（像素）
        LinearLayout.LayoutParams layoutParams  = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
        int videoHeight = (int) (screenWidth * 0.7);
        layoutParams.height = videoHeight;
        surfaceView.setLayoutParams(layoutParams);
        surfaceView2.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2  = (LinearLayout.LayoutParams) x5Web.getLayoutParams();
        layoutParams2.height = videoHeight;
        x5Web.setLayoutParams(layoutParams2);
        x5Web.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        x5Web.getSettings().setSavePassword(false);//关闭密码保存提醒
        x5Web.getSettings().setAllowContentAccess(false);//关闭ContentProvider访问
        x5Web.getSettings().setGeolocationEnabled(false);//地理定位
        //允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW lets an HTTPS page load HTTP media. The constant exists
            // only from Lollipop on, which is why the version is checked.
            x5Web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Video parameters are passed to the X5 extension after the settings above.
        initX5Web();

        x5Web.addJavascriptInterface(new WebViewJavaScriptFunction() {

            @Override
            public void onJsFunctionCalled(String tag) {
            }

        }, "isphone");
        // Full-screen page video is shown by swapping views in place. onShowCustomView takes x5Web
        // out of its parent and puts the player's view there, and onHideCustomView reverses the
        // swap. myNormalView and callback keep what the reverse step needs.
        x5Web.setWebChromeClient(new WebChromeClient() {
            View myNormalView;
            View myVideoView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // 按子控件数量识别播放器布局，隐藏其中部分内置控件
                List<View> viewList = getAllChildViews(view);
                // The number of descendant views picks one of three known player layouts, and
                // views at fixed positions in getAllChildViews' depth-first order are hidden. Any
                // other count hides nothing.
                if (26 == viewList.size()) {
                    viewList.get(12).setVisibility(View.INVISIBLE);
                    viewList.get(13).setVisibility(View.INVISIBLE);
                    viewList.get(14).setVisibility(View.INVISIBLE);
                    viewList.get(23).setVisibility(View.INVISIBLE);
                } else if (29 == viewList.size()) {
                    viewList.get(15).setVisibility(View.INVISIBLE);
                    viewList.get(16).setVisibility(View.INVISIBLE);
                    viewList.get(17).setVisibility(View.INVISIBLE);
                    viewList.get(26).setVisibility(View.INVISIBLE);
                } else if (35 == viewList.size()) {
                    // In the 35-view layout, the view is hidden only if it is an ImageView.
                    if (viewList.get(13) instanceof ImageView) {
                        viewList.get(13).setVisibility(View.INVISIBLE);
                    }
                }

                // Switches to landscape while the page video is full screen; onHideCustomView
                // switches back to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                myVideoView = view;
                myNormalView = x5Web;
                callback = customViewCallback;
                // The page view's parent receives the player view, whose height is then set to
                // MATCH_PARENT so it fills that parent.
                ViewGroup viewGroup = (ViewGroup) myNormalView.getParent();
                viewGroup.removeView(myNormalView);
                viewGroup.addView(myVideoView);
                ViewGroup.LayoutParams layoutParams = myVideoView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                myVideoView.setLayoutParams(layoutParams);
                // 全屏时镜头为横屏不需要展示标题栏
                titleLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                // 退出全屏时展示标题栏
                titleLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The callback is told the custom view was hidden and then dropped, so a second
                // hide does not call it again.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                // x5Web goes back in as the first child of the parent that held the player view.
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView, 0);
                }
            }
        });

        title.setText(R.string.monitor_title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        //监控刷新操作
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button's current text decides what changeRefresh switches to.
                changeRefresh(button.getText().toString());
            }
        });

        playbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回放时间选择
                showPlaybackWindow();
            }
        });

        streamPlaybackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStreamPlaybackWindow();
            }
        });

        // Voice talk needs permission to record audio and to write external storage, requested
        // through AndPermission on every tap. The granted branch toggles talk only for items of
        // type "haikang". The denied branch offers the app settings page when the user has refused
        // permanently.
        voiceTalkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AndPermission.with(MonitorListBaseActivity.this)
                        .permission(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // Only the "haikang" type supports talk here; any other or missing
                                // type gets a toast.
                                if (monitorItemList != null && monitorItemList.size() > positions_right && monitorItemList.get(positions_right) != null && !IsStringUtil.isEmpty(monitorItemList.get(positions_right).getMonitorType()) && "haikang".equals(monitorItemList.get(positions_right).getMonitorType())) {
                                    if (is_talking) {
                                        monitorOperationManager.stopVoiceTalk();
                                        voiceTalkBtn.setText(R.string.icon_font_monitor_voice_talk);
                                        voiceTalkBtn.setTextColor(UIUtils.getColor(MonitorListBaseActivity.this,R.color.monitor_title_text));
                                        is_talking = false;
                                    } else {
                                        // State, icon and colour change only when startVoiceTalk
                                        // reports success, so a failed start leaves the button
                                        // unchanged.
                                        if (monitorOperationManager.startVoiceTalk()) {
                                            voiceTalkBtn.setText(R.string.icon_font_monitor_voice_talking);
                                            voiceTalkBtn.setTextColor(UIUtils.getColor(MonitorListBaseActivity.this,R.color.orangered));
                                            is_talking = true;

                                        }
                                    }
                                } else {
                                    showToastMsg(R.string.monitor_toast_have_not_monitor_type);
                                }
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // hasAlwaysDeniedPermission is true when the user blocked the
                                // request for good. Only the system settings screen can then grant
                                // it: SettingService.execute opens that screen, and cancel reports
                                // the refusal back to AndPermission.
                                if (AndPermission.hasAlwaysDeniedPermission(MonitorListBaseActivity.this,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                    final SettingService settingService = AndPermission.permissionSetting(MonitorListBaseActivity.this);
                                    final ISAlertDialog alertDialog = new ISAlertDialog(MonitorListBaseActivity.this, R.style.ISDialogTheme);
                                    alertDialog.setTitle(R.string.toast_tishi);
                                    alertDialog.setMessage(getString(R.string.permission_no_talk_permission));
                                    alertDialog.setCancelable(false);
                                    alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                        @Override
                                        public void OnClick(ISAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            settingService.execute();
                                        }
                                    });
                                    alertDialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                        @Override
                                        public void OnClick(ISAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            settingService.cancel();
                                        }
                                    });
                                    alertDialog.show();
                                }else{
                                    showToastMsg(R.string.permission_no_talk_permission);
                                }
                            }
                        })
                        .start();
            }
        });
    }

    /**
     * Passes the video options through invokeMiscMethod. When getX5WebViewExtension returns null,
     * the options are not applied.
     */
    private void initX5Web() {
        Bundle data = new Bundle();
        data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏；
        data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；
        data.putInt("DefaultVideoScreen", 1);// 1:以页面内开始播放，2:以全屏开始播放；
        if (null != x5Web.getX5WebViewExtension()) {
            x5Web.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Builds the group list and auto-selects the first group, which fetches that group's cameras.
     * An empty list, or a first group with an empty directory name, is treated as no data and only
     * shows a toast.
     */
    private void setLeftListView() {

        if (null != monitorGroupList && monitorGroupList.size() != 0) {
            if (IsStringUtil.isEmpty(monitorGroupList.get(0).getDirName())) {
                showToastMsg(R.string.monitor_toast_not_mon);
            } else {
                adapter_left = new LeftAdapter(this, monitorGroupList);
                listView_left.setAdapter(adapter_left);
                listView_left.setDivider(new ColorDrawable(Color.rgb(221, 221, 221)));
                listView_left.setDividerHeight(1);
                listView_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Taps too close together are answered with a toast, so rapid taps do not
                        // start repeated fetches.
                        if (FastDoubleClickUtil.fastDoubleClick()) {
                            showToastMsg(R.string.click_is_fast);
                            return;
                        }

                        if (null != adapter_left)
                            adapter_left.changeSelected(position);

                        // getMonitorItems answers through getItemsCallBack, which fills the right
                        // list on the UI thread.
                        if (null != monitorGroupList && monitorGroupList.size() > position) {
                            getMonitorItems(monitorGroupList.get(position), getItemsCallBack);
                        }
                    }
                });
                // Auto-selecting group 0 is how the right list gets its first contents after
                // loading; no camera starts playing until one is tapped.
                if (null != monitorGroupList && monitorGroupList.size() > 0) {
                    if (null != adapter_left)
                        adapter_left.changeSelected(0);
                    getMonitorItems(monitorGroupList.get(0), getItemsCallBack);
                }
            }

        } else {
            showToastMsg(R.string.monitor_toast_not_mon);

        }

    }

    /**
     * 选择播放方式（流线路、高清、流畅）
     */
    private void showPreviewWay() {
        if (null != monitorItemList && monitorItemList.size() > positions_right) {
            final MonitorItemJsonBean.MonitorItem monitorItem = monitorItemList.get(positions_right);
            final int streamCount = (null != monitorItem.getStreamUrl() && monitorItem.getStreamUrl().size() > 0) ? monitorItem.getStreamUrl().size() : 0;
            String[] items = new String[3 + streamCount];
            for(int i=0;i<items.length;i++){
                if(i<streamCount){
                    items[i] = getString(R.string.monitor_toast_jisu)+(i+1)+getString(R.string.monitor_toast_tui);
                }else if(i==streamCount){
                    items[i] = getString(R.string.monitor_toast_qingxi);
                }else if(i==streamCount+1){
                    items[i] = getString(R.string.monitor_toast_liuchang);
                }else if(i==streamCount+2){
                    items[i] = getString(R.string.monitor_alert_cancel);
                }
            }
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.monitor_toast_qin);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A choice is acted on only when the item has stream URLs; with none, tapping
                    // an entry just closes the dialog.
                    if (null != monitorItem.getStreamUrl() && monitorItem.getStreamUrl().size() > 0) {
                        if (which < streamCount) {
                            // Live playback stops before switching to the web stream. The stream
                            // itself loads only once canPlayStream grants it.
                            stopPreview();
                            // The chosen stream line index is kept for canPlayStreamCallback,
                            // which loads that URL of the list.
                            streamLineIndex = which;
                            canPlayStream(canPlayStreamCallback);
                            //流回放按钮显示与否
                            if (isShowStreamPlayBackBtn(monitorItemList.get(positions_right))) {
                                streamPlaybackBtn.setVisibility(View.VISIBLE);
                            } else {
                                streamPlaybackBtn.setVisibility(View.GONE);
                            }
                            playbackBtn.setVisibility(View.GONE);
                            voiceTalkBtn.setVisibility(View.GONE);
                        } else if (which == streamCount) {
                            // A quality choice leaves the web stream: the page is blanked and
                            // hidden, and surface playback restarts with the chosen quality.
                            if (x5Web != null && x5Web.getVisibility() == View.VISIBLE) {
                                x5Web.loadUrl("about:blank");
                                x5Web.setVisibility(View.GONE);
                            }
                            whichStr = ("高清");
                            StartPreview();
                        } else if (which == streamCount + 1) {
                            if (x5Web != null && x5Web.getVisibility() == View.VISIBLE) {
                                x5Web.loadUrl("about:blank");
                                x5Web.setVisibility(View.GONE);
                            }
                            whichStr = ("标清");
                            StartPreview();
                        } else if (which == streamCount + 2) {
                            // Cancel only redraws the right list.
                            if (null != adapter_right)
                                adapter_right.notifyDataSetChanged();
                        }
                    }
                }
            });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * 跳转到全屏预览
     */
    private void gotoFullPreviewActivity() {
        // The whole camera list goes into the intent as a Serializable, together with the index
        // and the quality. The screen returns its final choice under "which" and "positions",
        // which onActivityResult reads.
        Intent intent = getFullPreViewIntent(this);
        Bundle bundle = new Bundle();
        bundle.putInt("positions", positions_right);
        bundle.putString("which", whichStr);
        bundle.putSerializable("monitorList", monitorItemList);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FULL);
    }

    /**
     * 使用流播放视频
     */
    private void previewBystream() {
        // Always starts on the first stream line. The three buttons are updated immediately rather
        // than waiting for the canPlayStream answer, which arrives through canPlayStreamCallback.
        stopPreview();
        streamLineIndex = 0;
        canPlayStream(canPlayStreamCallback);

        //流回放按钮显示与否
        if (isShowStreamPlayBackBtn(monitorItemList.get(positions_right))) {
            streamPlaybackBtn.setVisibility(View.VISIBLE);
        } else {
            streamPlaybackBtn.setVisibility(View.GONE);
        }
        playbackBtn.setVisibility(View.GONE);
        voiceTalkBtn.setVisibility(View.GONE);

    }

    /**
     * 开始播放
     */
    private void StartPreview() {
        // Starts live surface playback of monitorItemList[positions_right]. It first sets the
        // button row and hides the web view, validates the item, and picks or reuses the monitor
        // object for its type. It then attaches the surface callback, sets sound and timers,
        // settles whichStr, and finally calls loginAndPlayDevice.
        if (null != monitorItemList
                && monitorItemList.size() > positions_right
                && null != monitorItemList.get(positions_right)) {
            streamPlaybackBtn.setVisibility(View.GONE);

            if (isShowPlayBackBtn(monitorItemList.get(positions_right))) {
                playbackBtn.setVisibility(View.VISIBLE);
            } else {
                playbackBtn.setVisibility(View.GONE);
            }
            if (isShowVoiceTalkBtn(monitorItemList.get(positions_right))) {
                voiceTalkBtn.setVisibility(View.VISIBLE);
            } else {
                voiceTalkBtn.setVisibility(View.GONE);
            }
            x5Web.loadUrl("about:blank");
            x5Web.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceView2.setVisibility(View.GONE);
            if (null != monitorItemList && monitorItemList.size() > 0) {
                String monitorType = monitorItemList.get(positions_right).getMonitorType();
                // An empty type or a failed checkMonitorData stops here with surfaceView left
                // visible and nothing played.
                if (IsStringUtil.isEmpty(monitorType) || !monitorOperationManager.checkMonitorData(monitorItemList.get(positions_right))) {
                    showToastMsg(getString(R.string.monitor_toast_monitor_config_error));
                    return;
                }
                // surfaceView is hidden first; each known type then shows the view its monitor
                // draws on, and the "huamai" type shows neither surface.
                surfaceView.setVisibility(View.GONE);
                if ("haikang".equals(monitorType)) {
                    // An existing monitor of the same class is reused. Callers that need a fresh
                    // one clear it with setIMonitor(null) first, as onActivityResult and onResume
                    // do.
                    if (!(monitorOperationManager.getMonitor() instanceof HaikangMonitor)) {
                        monitorOperationManager.setIMonitor(new HaikangMonitor(this,surfaceView2));
                    }
                    surfaceView2.setVisibility(View.VISIBLE);
                } else if ("dahua".equals(monitorType)) {
                    if (!(monitorOperationManager.getMonitor() instanceof DahuaMonitor)) {
                        monitorOperationManager.setIMonitor(new DahuaMonitor(this,surfaceView));
                    }
                    surfaceView.setVisibility(View.VISIBLE);
                } else if ("huamai".equals(monitorType)) {
                    // 华脉：此处无需切换播放控件
                } else {
                    // An unknown type restores surfaceView and stops with a toast, leaving the
                    // previous monitor in the manager.
                    surfaceView.setVisibility(View.VISIBLE);
                    showToastMsg(getString(R.string.monitor_toast_have_not_monitor_type));
                    return;
                }
                // The setup order is: surface callback, sound, timers, quality, and only then
                // loginAndPlayDevice, which receives the settled whichStr and soundswith.
                if (null != monitorItemList && monitorItemList.size() > positions_right) {
                    // SurfaceView控件的设定
                    if (!initeActivity()) {
                        finish();
                        return;
                    }
                    // 声音初始化
                    settingPlaySound();

                    //播放有效时长
                    if (play_limit_time > 0) {
                        // A positive play_limit_time, taken from canPlayMonitor on a list tap,
                        // schedules a one-shot stop instead of the periodic check. Nothing in this
                        // class sets it back to -1, so later previews keep the limit.
                        addLimtimerTask(play_limit_time);
                    } else {
                        //开启定时查询播放信息 10分钟
                        addTimerTask(INTERVAL_GET_MONITOR_INFO, INTERVAL_GET_MONITOR_INFO);
                    }

                    // With no quality chosen yet, the item's default decides. "0" gives clear; "1"
                    // or any other value, for example "2", gives standard. A null default leaves
                    // whichStr empty.
                    if (IsStringUtil.isEmpty(whichStr)) {
                        String defaultBitStream = "1";//默认标清
                        if (null != monitorItemList && monitorItemList.size() > positions_right)
                            defaultBitStream = monitorItemList.get(positions_right).getDefaultBitStream();
                        if (null != defaultBitStream) {
                            switch (defaultBitStream) {
                                case "0":
                                    whichStr = "高清";
                                    changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));
                                    break;
                                case "1":
                                    whichStr = "标清";
                                    changeBtnText(getString(R.string.monitor_ming_refresh_new));
                                    break;
                                default:
                                    whichStr = "标清";
                                    changeBtnText(getString(R.string.monitor_ming_refresh_new));
                                    break;
                            }
                        }
                    } else if (("高清").equals(whichStr))
                        changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));
                    else if (("标清").equals(whichStr))
                        changeBtnText(getString(R.string.monitor_ming_refresh_new));
                    monitorOperationManager.loginAndPlayDevice(monitorItemList.get(positions_right), whichStr, soundswith);
                } else {
                    showToastMsg(getString(R.string.monitor_toast_preview_url_isnull));
                }
            }
        }
    }

    /**
     * Attaches the manager's surface callback for the current monitor. The previous callback is
     * removed from both holders because which holder it went to is not recorded. Every path shown
     * returns true.
     */
    private boolean initeActivity() {
        if (null != monitorOperationManager) {
            if (null != lastSurfaceCallback) {
                surfaceHolder.removeCallback(lastSurfaceCallback);
                surfaceHolder2.removeCallback(lastSurfaceCallback);
            }
            if (monitorOperationManager.getMonitor() instanceof HaikangMonitor) {
                SurfaceHolder.Callback surfaceHolderCallback = monitorOperationManager
                        .getSurfaceCallback(surfaceView2);
                // The surface callback goes to the holder of the view the current monitor draws
                // on. SurfaceHolder.addCallback appends, so the previous callback is removed
                // first.
                surfaceHolder2.addCallback(surfaceHolderCallback);
                lastSurfaceCallback = surfaceHolderCallback;
            } else {
                SurfaceHolder.Callback surfaceHolderCallback = monitorOperationManager
                        .getSurfaceCallback(surfaceView);
                surfaceHolder.addCallback(surfaceHolderCallback);
                lastSurfaceCallback = surfaceHolderCallback;
            }
        }
        Log.e(TAG, "----------initeActivity------");
        return true;
    }

    /**
     * Takes the fetched list as monitorItemList and builds the right adapter on that same list. A
     * null or empty list clears the view, stops any running playback and keeps the old
     * monitorItemList, which positions_right may still point into.
     */
    private void setRightListView(ArrayList<MonitorItemJsonBean.MonitorItem> itemList) {
        if (null != itemList && itemList.size() > 0) {
            this.monitorItemList = itemList;
            adapter_right = new RightAdapter(this, this.monitorItemList);
            listView_right.setAdapter(adapter_right);
            listView_right.setDivider(new ColorDrawable(Color.rgb(238, 238, 238)));
            listView_right.setDividerHeight(1);
            // A tap selects the camera and checks canPlayMonitor. It then plays either the first
            // stream URL or a surface preview, and finally calls onClickPlay and renames the
            // title.
            listView_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (FastDoubleClickUtil.fastDoubleClick()) {
                        showToastMsg(R.string.click_is_fast);
                        return;
                    }
                    // The selection and positions_right change before the permission check, so a
                    // refused tap still moves the highlight.
                    if (null != adapter_right) {
                        adapter_right.changeSelected(position);
                    }
                    positions_right = position;
                    String defaultBitStream;
                    // A result of 0 refuses playback. A positive value becomes the delay for
                    // addLimtimerTask, which Timer.schedule treats as milliseconds. A negative
                    // value plays without a limit.
                    long limit = canPlayMonitor();
                    if (0 == limit){
                        showToastMsg(R.string.monitor_have_not_permission);
                        return;
                    }else if( limit > 0){
                        //有限时间播放
                        play_limit_time = limit;
                    }
                    // The stream is chosen only when getDefultVideoStatus gives "0" and the item
                    // has at least one stream URL. Otherwise, on every tap, whichStr is reset from
                    // the item's default, replacing any earlier choice.
                    if ("0".equals(getDefultVideoStatus(monitorItemList.get(position))) && null != monitorItemList.get(position).getStreamUrl() && monitorItemList.get(position).getStreamUrl().size() > 0) {
                        previewBystream();
                    } else {
                        if (x5Web != null && x5Web.getVisibility() == View.VISIBLE) {
                            x5Web.loadUrl("about:blank");
                            x5Web.setVisibility(View.GONE);
                        }

                        if (null != monitorItemList && monitorItemList.size() > position)
                            defaultBitStream = monitorItemList.get(position).getDefaultBitStream();
                        else
                            defaultBitStream = "1";
                        switch (defaultBitStream) {
                            case "0":
                                whichStr = "高清";
                                changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));
                                break;
                            case "1":
                                whichStr = "标清";
                                changeBtnText(getString(R.string.monitor_ming_refresh_new));
                                break;
                            default:
                                whichStr = "标清";
                                changeBtnText(getString(R.string.monitor_ming_refresh_new));
                                break;
                        }
                        StartPreview();
                    }

                    onClickPlay();
                    if (null != monitorItemList && monitorItemList.size() > position)
                        changeTitle(monitorItemList.get(position).getMonitorName());
                }
            });
        } else {
            listView_right.setAdapter(null);
            if (null != monitorOperationManager)
                if (monitorOperationManager.getPlayState())
                    stopPreview();

            showToastMsg(R.string.monitor_toast_not_zi);
        }
    }

    /**
     * Handles taps on either surface. The full-screen screen opens only while something is playing
     * and canGotoFullPreview grants it; while the web stream is showing, a toast is shown instead.
     */
    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        if (viewId == R.id.lib_Sur_Player || viewId == R.id.lib_Sur_Player2) {
            //镜头放大
            if (x5Web != null && x5Web.getVisibility() == View.VISIBLE) {
                showToastMsg(R.string.click_lower_right_in_topSpeed);
                return;
            }
            if (null != monitorOperationManager && monitorOperationManager.getPlayState()) {
                canGotoFullPreview(canGotoFullCallback);
            } else {
                showToastMsg(R.string.choose_monitor_to_full);
            }
        }
    }

    /**
     * Called with the button's text. When the web view is showing, or the item has stream URLs, it
     * opens the line and quality menu. Otherwise it toggles by which label the text contains; for
     * example, text holding the standard label becomes the clear label and whichStr becomes "高清".
     */
    public void changeRefresh(String buttonstr) {
        if (null != monitorItemList && monitorItemList.size() > positions_right
                && null != monitorItemList.get(positions_right)) {
            if (FastDoubleClickUtil.fastDoubleClick()) {
                showToastMsg(R.string.click_is_fast);
                return;
            }
            if (x5Web != null && x5Web.getVisibility() == View.VISIBLE) {
                showPreviewWay();
                return;
            }

            // Only while something is playing is the new quality sent to the manager. When
            // stopped, the toggle just records whichStr for the next StartPreview.
            if (null != monitorOperationManager && monitorOperationManager.getPlayState()) {
                if (null != monitorItemList.get(positions_right).getStreamUrl() && monitorItemList.get(positions_right).getStreamUrl().size() > 0) {
                    showPreviewWay();
                } else {
                    if (buttonstr.contains(getString(R.string.monitor_ming_refresh_new))) {
                        changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));
                        whichStr = ("高清");
                    } else if (buttonstr.contains(getString(R.string.monitor_ming_refresh_qingxi))) {
                        changeBtnText(getString(R.string.monitor_ming_refresh_new));
                        whichStr = ("标清");
                    }
                    monitorOperationManager.changeRefresh(whichStr);
                }
            } else {
                if (null != monitorItemList.get(positions_right).getStreamUrl() && monitorItemList.get(positions_right).getStreamUrl().size() > 0) {
                    showPreviewWay();
                } else {
                    if (buttonstr.contains(getString(R.string.monitor_ming_refresh_qingxi))) {
                        changeBtnText(getString(R.string.monitor_ming_refresh_new));
                        whichStr = ("标清");
                    } else if (buttonstr.contains(getString(R.string.monitor_ming_refresh_new))) {
                        changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));
                        whichStr = ("高清");
                    }
                }
            }
        }
    }

    /**
     * 限时播放到期后停止播放
     */
    private void addLimtimerTask(long time) {
        if (null == limtimer)
            return;
        // Cancelling the old task first keeps a single limit pending when preview restarts.
        if (limtask != null) {
            limtask.cancel();
        }
        // The task runs on the Timer's own thread, not the UI thread, so stopPlay and
        // OnTestPlayOver are called from there. video_bl makes it act at most once.
        limtask = new TimerTask() {
            @Override
            public void run() {
                if (!video_bl) {
                    if (null != monitorOperationManager)
                        monitorOperationManager.stopPlay();
                    video_bl = true;
                    OnTestPlayOver();
                }
            }
        };
        // One-shot: it fires once after time milliseconds; a limit of 30000 stops playback 30
        // seconds after this preview started.
        limtimer.schedule(limtask, time);
    }

    /**
     * 定时检查是否可以继续播放
     */
    private void addTimerTask(long time, long interval) {
        if (null == timer)
            return;
        if (task != null) {
            task.cancel();
        }
        // Runs on the timer thread and moves to the UI thread for canKeepPlay, which the subclass
        // implements.
        task = new TimerTask() {
            @Override
            public void run() {
                if (!video_bl) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            canKeepPlay();
                        }
                    });
                }
            }
        };
        // The first run is after time ms and then every interval ms; with both at 600000, the
        // check runs at 10, 20, 30 minutes and so on.
        timer.schedule(task, time, interval);
    }

    /**
     * 修改标题
     */
    private void changeTitle(final String titleStr) {
        // Posted with runOnUiThread so it can be called from callback or timer threads; on the UI
        // thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title.setText(titleStr);
            }
        });
    }

    /**
     * 改变按钮上的文字
     */
    private void changeBtnText(final String btnStr) {
        // Posted the same way as changeTitle; a later call overwrites the text set by an earlier
        // one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setText(btnStr);
            }
        });
    }

    // 声音初始化
    private void sound() {
        // Fetched only when sound is on, and onKeyDown needs it to change the volume.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Teardown order: hide the manager's loading UI, release the shared manager instance, mark
     * playback as ended so pending tasks do nothing, stop both timers, and destroy the web view
     * before super runs.
     */
    @Override
    public void onDestroy() {
        if (null != monitorOperationManager) {
            monitorOperationManager.hideLoading();
        }
        MonitorOperationManager.cleanInstance();
        video_bl = true;
        // Timer.cancel discards scheduled tasks and ends the timer thread; a cancelled Timer
        // accepts no new tasks.
        timer.cancel();
        limtimer.cancel();
        if (null != x5Web) {
            x5Web.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sound is chosen per camera by setSoundswith before each preview, and the audio manager is
     * fetched only when sound is on.
     */
    private void settingPlaySound() {
        if (null != monitorItemList && monitorItemList.size() > positions_right
                && null != monitorItemList.get(positions_right)) {
            soundswith = setSoundswith(monitorItemList.get(positions_right));
            // 声音大小设定
            if (soundswith) {
                sound();
            }
        }
    }

    /**
     * Stops talk, live play and playback in that order, then lets the manager clean up. The
     * monitor object stays set until someone calls setIMonitor(null).
     */
    protected void stopPreview() {
        if (null != monitorOperationManager) {
            monitorOperationManager.stopVoiceTalk();
            monitorOperationManager.stopPlay();
            monitorOperationManager.stopPlayBack();
            monitorOperationManager.Cleanup();
        }
    }

    /**
     * Setting video_bl makes the onPause that follows skip a second stop.
     */
    public void finishActivity() {
        stopPreview();
        video_bl = true;
        finish();
    }

    /**
     * Takes only a key code. Back finishes the activity. The volume keys change the music stream,
     * with the system volume UI, only when sound is on and the audio manager was fetched. Returns
     * true for every key.
     */
    public boolean onKeyDown(final int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishActivity();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (soundswith) {
                    if (null != mAudioManager) {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (soundswith) {
                    if (null != mAudioManager) {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns all descendants in depth-first pre-order, without the root; a root with children A
     * (holding A1) and B gives [A, A1, B]. A view that is not a ViewGroup yields an empty list.
     * onShowCustomView depends on this exact order for its fixed indexes.
     */
    private List<View> getAllChildViews(View view) {
        List<View> allChildren = new ArrayList<View>();
        // 获取 viewgroup
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View viewChild = viewGroup.getChildAt(i);
                allChildren.add(viewChild);
                allChildren.addAll(getAllChildViews(viewChild));
            }
        }
        return allChildren;
    }

    /**
     * 弹出对讲窗口
     */
    private void showVoiceTalkWindow() {
        // Dialog form of voice talk for the "haikang" type. The image button toggles talk, and
        // dismissing the dialog stops any talk still running.
        if (null != monitorItemList && null != monitorItemList.get(positions_right) && !IsStringUtil.isEmpty(monitorItemList.get(positions_right).getMonitorType()) && "haikang".equals(monitorItemList.get(positions_right).getMonitorType())) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.voice_talk_alert, null);
            final ImageView talkBtn = (ImageView) view.findViewById(R.id.voice_talk_btn);
            talkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (is_talking) {
                        monitorOperationManager.stopVoiceTalk();
                        talkBtn.setImageResource(R.drawable.voice_talking);
                        is_talking = false;
                    } else {
                        if (monitorOperationManager.startVoiceTalk()) {
                            talkBtn.setImageResource(R.drawable.voice_talk);
                            is_talking = true;
                        }
                    }
                }
            });
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            Window window = alertDialog.getWindow();
            //设置对话框位置
            if (window != null) {
                // With BOTTOM gravity, y is the offset in pixels up from the bottom edge.
                window.getAttributes().y = 200; //对话框的纵向偏移
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); //此处可以设置dialog显示的位置
            }
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (is_talking) {
                        monitorOperationManager.stopVoiceTalk();
                        is_talking = false;
                    }
                }
            });

            // setContentView comes after show because AlertDialog installs its own layout when
            // first shown, which would replace a view set earlier.
            alertDialog.show();
            alertDialog.setContentView(view);

        } else {
            showToastMsg(R.string.monitor_toast_have_not_monitor_type);
        }
    }


    /**
     * Record playback for items of type "haikang" or "dahua". If canGotoPlayBack returns an
     * intent, that screen handles playback and live preview stops. Otherwise a dialog asks for a
     * start and end time, and playbackMonitor plays that range in this activity.
     */
    private void showPlaybackWindow() {
        if (null != monitorItemList && monitorItemList.size() > positions_right && null != monitorItemList.get(positions_right) && !IsStringUtil.isEmpty(monitorItemList.get(positions_right).getMonitorType()) && ("haikang".equals(monitorItemList.get(positions_right).getMonitorType())||"dahua".equals(monitorItemList.get(positions_right).getMonitorType()))) {

            Intent playbackIntent = canGotoPlayBack(monitorItemList.get(positions_right));
            //兼容使用其他播放器去播放回放视频
            if (null != playbackIntent) {
                // The monitor is dropped so that on return onActivityResult builds a new one and
                // restarts preview.
                startActivityForResult(playbackIntent,REQUEST_PLAY_BACK);
                stopPreview();
                monitorOperationManager.setIMonitor(null);
                return;
            }

            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,R.style.transparentAlertDialog);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.monitor_playback_window_layout, null);
            final TextView startTimeTextView = (TextView) view.findViewById(R.id.start_time);
            final TextView endTimeTextView = (TextView) view.findViewById(R.id.end_time);
            final Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
            final Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
            ImageView closeView = (ImageView) view.findViewById(R.id.close_view);
            builder.setView(view);
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
            // The same pattern parses the picked times. endTimeStr holds the time at which the
            // dialog opened and is used when no end is picked.
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String endTime = formatter.format(new Date());
            final String endTimeStr = endTime;
            startTimeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onYearMonthDayTimePicker(startTimeTextView);
                }
            });
            endTimeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onYearMonthDayTimePicker(endTimeTextView);
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String start_time = startTimeTextView.getText().toString();
                    String end_time = endTimeTextView.getText().toString();
                    // The dialog closes before validation, so after a rejected range the user has
                    // to open it again.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (IsStringUtil.isEmpty(start_time)) {
                        showToastMsg(R.string.please_select_playback_start_time);
                        return;
                    }

                    if (IsStringUtil.isEmpty(end_time)) {
                        end_time = endTimeStr;
                    }
                    try {
                        Date dateStart = formatter.parse(start_time);
                        Date dateEnd = formatter.parse(end_time);
                        // The end must be strictly later than the start; the same minute for both
                        // is rejected. The times go to playbackMonitor as epoch milliseconds.
                        if (dateEnd.getTime() <= dateStart.getTime()) {
                            showToastMsg(R.string.select_playback_error_time);
                            return;
                        }
                        monitorOperationManager.playbackMonitor(monitorItemList.get(positions_right), whichStr, dateStart.getTime(), dateEnd.getTime(),null);
                        // Clears the quality label while recorded video plays.
                        changeBtnText("");
                    } catch (ParseException e) {
                        // An unparsable time is only logged, and nothing plays.
                        e.printStackTrace();
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            showToastMsg(R.string.monitor_toast_have_not_monitor_type);
        }
    }


    /**
     * Same flow as showPlaybackWindow, but it uses canGotoStreamPlayBack and has no type check.
     * When another screen is started, a visible web stream is also blanked.
     */
    private void showStreamPlaybackWindow() {
        if (null != monitorItemList && monitorItemList.size() > positions_right && null != monitorItemList.get(positions_right)) {
            Intent playbackIntent = canGotoStreamPlayBack(monitorItemList.get(positions_right));
            //兼容使用其他播放器去播放回放视频
            if (null != playbackIntent) {
                startActivityForResult(playbackIntent,REQUEST_STREAM_PLAY_BACK);
                stopPreview();
                // Blanking the page stops the live stream while the other screen plays.
                if(x5Web!=null && x5Web.getVisibility() == View.VISIBLE){
                    x5Web.loadUrl("about:blank");
                }
                monitorOperationManager.setIMonitor(null);
                return;
            }
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,R.style.transparentAlertDialog);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.monitor_playback_window_layout, null);
            final TextView startTimeTextView = (TextView) view.findViewById(R.id.start_time);
            final TextView endTimeTextView = (TextView) view.findViewById(R.id.end_time);
            final Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
            final Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
            ImageView closeView = (ImageView) view.findViewById(R.id.close_view);
            builder.setView(view);
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String endTime = formatter.format(new Date());
            final String endTimeStr = endTime;
            startTimeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onYearMonthDayTimePicker(startTimeTextView);
                }
            });
            endTimeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onYearMonthDayTimePicker(endTimeTextView);
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String start_time = startTimeTextView.getText().toString();
                    String end_time = endTimeTextView.getText().toString();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (IsStringUtil.isEmpty(start_time)) {
                        showToastMsg(R.string.please_select_playback_start_time);
                        return;
                    }

                    if (IsStringUtil.isEmpty(end_time)) {
                        end_time = endTimeStr;
                    }
                    try {
                        Date dateStart = formatter.parse(start_time);
                        Date dateEnd = formatter.parse(end_time);
                        if (dateEnd.getTime() <= dateStart.getTime()) {
                            showToastMsg(R.string.select_playback_error_time);
                            return;
                        }
                        monitorOperationManager.playbackMonitor(monitorItemList.get(positions_right), whichStr, dateStart.getTime(), dateEnd.getTime(),null);
                        changeBtnText("");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            showToastMsg(R.string.monitor_toast_have_not_monitor_type);
        }
    }


    /**
     * 回放时间选择
     *
     * @param showTimeTextView
     */
    public void onYearMonthDayTimePicker(final TextView showTimeTextView) {
        // Opens a date and time wheel covering the last ten years up to the current minute. The
        // pick is written into the given view as year-month-day hour:minute, the form the playback
        // dialogs parse.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = 0;
        // Builds a 24-hour value from the 12-hour HOUR field: at 3 PM, AM_PM is 1 and HOUR is 3,
        // giving 15; before noon HOUR is used as it is.
        if (calendar.get(Calendar.AM_PM) == 0) {
            hour = calendar.get(Calendar.HOUR);
        } else {
            hour = calendar.get(Calendar.HOUR) + 12;
        }
        int minute = calendar.get(Calendar.MINUTE);
        DateTimePicker picker = new DateTimePicker(this, 3);// 年月日时分
        picker.setActionButtonTop(false);//按钮不使用黑色白色风格
        // The range starts ten years back on today's month and day and ends today.
        picker.setDateRangeStart(year - 10, month, day);//年月日范围（开始）
        picker.setDateRangeEnd(year, month, day);//End年月日
        picker.setSelectedItem(year, month, day, hour, minute);//初始化选中年月日
        picker.setTimeRangeStart(0, 0);//时分开始
        // The time range ends at the current hour and minute.
        picker.setTimeRangeEnd(hour, minute);//时分结束
        picker.setCanLinkage(true);//设置联动
        picker.setTitleText(R.string.select_date_time);
        picker.setWeightEnable(true);//设置可以使用权重
        picker.setWheelModeEnable(true);//设置每一項可以包裹
        picker.setCanLoop(false);//禁用循环
        LineConfig config = new LineConfig();
        config.setColor(Color.BLUE);//线颜色
        config.setAlpha(100);//透明度0-255
        config.setVisible(true);
        picker.setLineConfig(config);
        picker.setLabel(null, null, null, null, null);//设置时间单位
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                // The values are joined as the picker delivers them; the dialogs parse the result
                // with yyyy-MM-dd HH:mm.
                showTimeTextView.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
            }
        });
        picker.show();
    }


    /**
     * Both branches post to the UI thread before touching views. Failure sets both lists to null
     * and clears both views, and later code checks for those nulls. Success with an empty list
     * only shows a toast and leaves the old lists in place.
     */
    private IGetMonitorGroupCallBack getGroupsCallBack = new IGetMonitorGroupCallBack() {
        @Override
        public void getDataFail() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    monitorGroupList = null;
                    monitorItemList = null;
                    listView_left.setAdapter(null);
                    listView_right.setAdapter(null);
                    hideLoading();
                    showToastMsg(getString(R.string.monitor_toast_not_mon));
                }
            });
        }

        @Override
        public void getDataSucc(final ArrayList<MonitorGroupJsonBean.MonitorGroup> groupList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != groupList && groupList.size() > 0) {
                        monitorGroupList = groupList;
                        setLeftListView();
                    } else {
                        showToastMsg(R.string.monitor_toast_not_mon);
                    }
                }
            });
        }
    };


    /**
     * Failure sets monitorItemList to null and clears the right list. Success hands the list to
     * setRightListView on the UI thread.
     */
    private IGetMonitorItemCallBack getItemsCallBack = new IGetMonitorItemCallBack() {
        @Override
        public void getDataFail() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    monitorItemList = null;
                    listView_right.setAdapter(null);
                    hideLoading();
                    showToastMsg(R.string.monitor_toast_not_zi);
                }
            });
        }

        @Override
        public void getDataSucc(final ArrayList<MonitorItemJsonBean.MonitorItem> groupList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRightListView(groupList);
                }
            });

        }
    };

    /**
     * Answer to canGotoFullPreview: granted opens the full-screen screen, refused shows a toast.
     */
    private IPermissionCheckCallBack canGotoFullCallback = new IPermissionCheckCallBack() {
        @Override
        public void onHavePermission() {
            gotoFullPreviewActivity();
        }

        @Override
        public void onHaveNotPermission() {
            showToastMsg(R.string.monitor_have_not_permission);
        }
    };

    private IPermissionCheckCallBack canPlayStreamCallback = new IPermissionCheckCallBack() {
        @Override
        public void onHavePermission() {
            if (x5Web != null) {
                surfaceView.setVisibility(View.GONE);
                surfaceView2.setVisibility(View.GONE);
                x5Web.setVisibility(View.VISIBLE);
                x5Web.loadUrl(monitorItemList.get(positions_right).getStreamUrl().get(streamLineIndex));
                changeBtnText(getString(R.string.monitor_line_jisu) + (streamLineIndex + 1));
            }
        }

        @Override
        public void onHaveNotPermission() {

        }
    };

    /**
     * 是否可以保持播放
     */
    public abstract void canKeepPlay();

    /**
     * Decides per camera whether StartPreview shows the voice talk button.
     */
    public abstract boolean isShowVoiceTalkBtn(final MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * Decides per camera whether StartPreview shows the record playback button.
     */
    public abstract boolean isShowPlayBackBtn(final MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * Decides whether the stream playback button shows when a stream URL plays.
     */
    public abstract boolean isShowStreamPlayBackBtn(final MonitorItemJsonBean.MonitorItem monitorItem);


    /**
     * 是否声音自动开启
     *
     * @param monitorItem
     * @return
     */
    public abstract boolean setSoundswith(final MonitorItemJsonBean.MonitorItem monitorItem);


    /**
     * 点击播放
     */
    public abstract void onClickPlay();

    /**
     * 需要获取目录树
     */
    public abstract void getMonitorGroups(final IGetMonitorGroupCallBack getGroupsCallBack);


    /**
     * Fetches the cameras of a group and answers through the given callback. It is called on every
     * group tap and once for group 0 after the groups load.
     */
    public abstract void getMonitorItems(MonitorGroupJsonBean.MonitorGroup monitorGroup, final IGetMonitorItemCallBack getItemsCallBack);

    /**
     * 检查是否可以使用流播放
     */
    public abstract void canPlayStream(final IPermissionCheckCallBack callback);

    /**
     * 是否可以播放监控：0表示无权限，大于0表示限时播放时长
     */
    public abstract long canPlayMonitor();

    /**
     * 默认播放方式，"0"表示使用流播放
     *
     * @param monitorItem
     * @return
     */
    public abstract String getDefultVideoStatus(final MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * 是否跳转全屏播放
     */
    public abstract void canGotoFullPreview(final IPermissionCheckCallBack callback);

    /**
     * 获取全屏播放Intent
     *
     * @return
     */
    public abstract Intent getFullPreViewIntent(final Activity context);

    /**
     * 获取当前监控镜头设备品牌型号
     */
    public String getNowMonitorType() {
        // Returns an empty string when no item is selected or the index is out of range.
        if (null != monitorItemList && monitorItemList.size() > positions_right && null != monitorItemList.get(positions_right)) {
            return monitorItemList.get(positions_right).getMonitorType();
        }
        return "";
    }

    /**
     * 判断是否可以进入回放
     *
     * @param monitorItem
     * @return
     */
    public abstract Intent canGotoPlayBack(final MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * 判断是否可以进入流回放
     *
     * @param monitorItem
     * @return
     */
    public abstract Intent canGotoStreamPlayBack(final MonitorItemJsonBean.MonitorItem monitorItem);


    /**
     * 流测试播放到期回调
     */
    public abstract void OnTestPlayOver();

    /**
     * 初始化参数
     */
    protected abstract void initData();

    /**
     * Called from onCreate after findView and initData, with any saved selection already read, and
     * before the first group request.
     */
    protected abstract void initView();

    /** 切换线路布局*/
    protected RelativeLayout changePathLayout;
}
