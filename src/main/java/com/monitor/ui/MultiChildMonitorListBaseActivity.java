/*
 * Lists cameras in two levels and plays the selected one, either with a device player drawn on one
 * of two SurfaceViews or as a stream URL page in an X5 web view. Subclasses supply the data
 * loading and every permission decision through the abstract hooks. onCreate starts
 * getMonitorAllGroups, the group callback fills the left list, a group click loads the right list,
 * and clickPlay sends the chosen camera to StartPreview or previewBystream. All playback goes
 * through the MonitorOperationManager singleton, and fields such as positions_right, whichStr and
 * monitorItemList link list selection, the quality button and the full-screen and playback
 * screens. Two Timers enforce a trial limit or re-check permission, and a bound
 * TalkWebSocketClientService carries press-to-talk audio to the selected group's PC.
 */
package com.monitor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.monitorlib.R;
import com.monitor.callback.IGetMonitorLeftGroupCallBack;
import com.monitor.callback.IGetMonitorRightItemCallBack;
import com.monitor.callback.IPermissionCheckCallBack;
import com.monitor.entity.DahuaMonitor;
import com.monitor.entity.HaikangMonitor;
import com.monitor.entity.MonitorItemJsonBean;
import com.monitor.utils.MonitorOperationManager;
import com.monitor.utils.MuliLeftAdapter;
import com.monitor.utils.PcDisconnectDialog;
import com.monitor.utils.RightAdapter;
import com.monitor.utils.TalkPcRecorder;
import com.monitor.utils.TalkToPcDialog;
import com.monitor.utils.WebViewJavaScriptFunction;
import com.monitor.utils.X5WebView;
import com.monitor.utils.socket.TalkWebSocketClientService;
import com.monitor.utils.treeDirectory.MultiChildrenBean;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.obvalia.base.Utils.socket.JWebSocketClient;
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
 * Registered as the click listener of the two SurfaceViews only, so onClick below handles taps on
 * the video area and nothing else.
 */
public abstract class MultiChildMonitorListBaseActivity extends BaseActivitySimple implements View.OnClickListener {
    private static final String TAG = "PreviewFragment";
    /**
     * Set once onSaveInstanceState(Bundle, PersistableBundle) has run on this instance;
     * onRestoreInstanceState reads the saved lists and selection back only while it is true.
     */
    private boolean isSaveData;//是否保存
    /**
     * True after onPause stopped live playback; onResume uses it to restart playback once and then
     * clears it, and the full-screen and playback results clear it too.
     */
    private boolean is_pause;

    /**
     * surfaceView hosts DahuaMonitor playback and also serves as the idle placeholder, while
     * surfaceView2 hosts HaikangMonitor playback; StartPreview leaves at most one of them visible.
     */
    private SurfaceView surfaceView, surfaceView2;//视频播放控件
    private SurfaceHolder surfaceHolder, surfaceHolder2;//视频播放控件

    protected TextView title;//标题
    protected ImageButton backBtn;//返回

    /**
     * Its text shows the current quality or stream line, and changeRefresh reads that text back to
     * decide which way to toggle.
     */
    protected Button button;//切换清晰度

    /**
     * StartPreview and previewBystream set the visibility of these three buttons from the subclass
     * hooks for the selected item.
     */
    protected IconFontTextView playbackBtn, streamPlaybackBtn, voiceTalkBtn;//回放、云回放、对讲按钮
    private LinearLayout listLayout;

    private ListView listView_left;//树左侧列表
    private ListView listView_right;//树右侧列表
    private MuliLeftAdapter adapter_left;//左侧树适配器
    private RightAdapter adapter_right;
    /**
     * Index into monitorItemList of the selected camera. It is not reset when a new list arrives,
     * so most readers check it against the list size before use.
     */
    private int positions_right;//右侧树选中ID
    /**
     * Index into the selected item's stream URL list. previewBystream resets it to 0 and a line
     * picked in showPreviewWay overwrites it before canPlayStream runs.
     */
    private int streamLineIndex = 0;//选择的流线路
    /**
     * The SurfaceHolder callback added by the most recent initeActivity call, kept so it can be
     * removed before the next one is added.
     */
    private SurfaceHolder.Callback lastSurfaceCallback;
    /**
     * Becomes true when the trial limit expires, in finishActivity and in onDestroy. While true,
     * onPause leaves playback alone and both timer tasks skip their work.
     */
    private boolean video_bl;
    private X5WebView x5Web;//X5WebView
    protected LinearLayout titleLayout;
    protected DrawerLayout mDrawerLayout;//部门左侧树drawerLayout
    protected TextView changePathBtn;//打开树部门按钮
    protected TextView monitorPathView;//视频路径展示View

    /**
     * Trial play length in milliseconds, taken from a positive canPlayMonitor result in clickPlay.
     * StartPreview arms the one-shot stop only while it is above zero.
     */
    private long play_limit_time = -1;//试用时间限制
    private boolean is_talking;//是否对讲
    /**
     * 0 hides the talk-to-PC bar because the group has no MAC, 1 means the group's PC is online
     * and the talk button is enabled, 2 means offline with the button greyed out; changePCLayout
     * renders it.
     */
    protected int pcStatus = 0;//webSocket连接状态
    /**
     * MAC of the selected group's PC. showTalkToPcWindow will not open while it is empty, and
     * appends "sender" to it to form the socket id.
     */
    protected String pcMac = "";//连接的目标mac
    protected RelativeLayout talkToPcLayout;//对讲控件
    protected TextView talkToPcBtn;//对讲按钮
    protected View pcStatusIcon;//状态图标
    protected TextView pcStatusText;//状态描述

    protected RecyclerView sideMenu;//侧边栏

    /**
     * Both are filled in onServiceConnected; until the bind completes jWebSClientService is null,
     * which is why the talk code checks it before every use.
     */
    private TalkWebSocketClientService.JWebSocketClientBinder binder;//链接服务
    private TalkWebSocketClientService jWebSClientService;

    /**
     * Group list for the left list and camera list for the right list. A failed load sets them to
     * null, so readers null-check them before indexing.
     */
    protected ArrayList<MultiChildrenBean> monitorGroupList = new ArrayList<>();//监控列表
    protected ArrayList<MonitorItemJsonBean.MonitorItem> monitorItemList = new ArrayList<>();

    /**
     * Quality label, "高清" or "标清", passed to loginAndPlayDevice, changeRefresh and
     * playbackMonitor. It stays unset until a default is taken from the item's defaultBitStream or
     * a choice is made.
     */
    private String whichStr;// 远程播放清晰度
    /**
     * onActivityResult restarts live preview for REQUEST_FULL only on RESULT_OK and for
     * REQUEST_PLAY_BACK on any result; REQUEST_STREAM_PLAY_BACK has no branch there.
     */
    private static final int REQUEST_FULL = 7890;// 跳转全屏播放的请求码
    private static final int REQUEST_PLAY_BACK = 7650;// 回放的请求码,UI展示部分
    private static final int REQUEST_STREAM_PLAY_BACK = 7651;// 视频云回放

    /**
     * 1000 * 60 * 10 = 600000 ms, so the permission check first runs ten minutes after playback
     * starts and then every ten minutes.
     */
    private static final long INTERVAL_GET_MONITOR_INFO = 1000 * 60 * 10; // 循环检查播放权限的时间间隔(ms)
    /**
     * Set for each item from setSoundswith just before playback. When true, the AudioManager is
     * fetched so the volume keys can change the music stream.
     */
    public boolean soundswith = false;//播放是否静音
    /**
     * limtimer runs the one-shot trial stop and timer runs the periodic permission check. Each
     * keeps at most one pending task, because scheduling a new task cancels the previous one. Both
     * are cancelled in onDestroy, and a cancelled java.util.Timer throws IllegalStateException on
     * any further schedule call.
     */
    Timer limtimer = new Timer();
    TimerTask limtask = null;
    Timer timer = new Timer();
    TimerTask task = null;

    /**
     * The shared manager fetched in onCreate. onDestroy drops the singleton with cleanInstance, so
     * a new screen starts with a fresh one.
     */
    private MonitorOperationManager monitorOperationManager;//播放操作
    private AudioManager mAudioManager;//音量管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call comes
        // before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_monitor_list);
        // findView runs before initData and initView so the subclass hooks find every view already
        // bound. The saved quality and position are read after initData and before initView. The
        // group request starts last, so its callback finds the lists ready.
        monitorOperationManager = MonitorOperationManager.getInstance();
        findView();
        initData();
        if (savedInstanceState != null) {
            whichStr = savedInstanceState.getString("whichStr");
            positions_right = savedInstanceState.getInt("positions_right");
        }
        initView();
        // Binds the talk service with an empty socket id. The id used for talking is set later in
        // showTalkToPcWindow from the selected PC's MAC.
        bindService("");
        getMonitorAllGroups(getGroupsCallBack);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores only after this instance has saved state itself. The Serializable lists then
        // replace the current group and camera lists before the framework restores the view state.
        if (isSaveData) {
            whichStr = savedInstanceState.getString("whichStr");
            positions_right = savedInstanceState.getInt("positions_right");
            monitorItemList = (ArrayList<MonitorItemJsonBean.MonitorItem>) savedInstanceState.getSerializable("monitorItemList");
            monitorGroupList = (ArrayList<MultiChildrenBean>) savedInstanceState.getSerializable("monitorGroupList");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Saves the selection, quality and both lists under the keys that onCreate and
        // onRestoreInstanceState read back.
        outState.putString("whichStr", whichStr);
        outState.putInt("positions_right", positions_right);
        outState.putSerializable("monitorItemList", monitorItemList);
        outState.putSerializable("monitorGroupList", monitorGroupList);
        isSaveData = true; // 保存数据
        super.onSaveInstanceState(outState, outPersistentState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Full-screen preview reports the quality and position it ended on. The right list
        // selection and the title follow them, and the monitor is cleared so StartPreview builds a
        // new player bound to this screen's surface.
        if (requestCode == REQUEST_FULL && resultCode == Activity.RESULT_OK) {
            whichStr = data.getStringExtra("which");
            // Falls back to the current position when the result carries no "positions" extra.
            positions_right = data.getIntExtra("positions", positions_right);
            if (adapter_right != null) {
                adapter_right.changeSelected(positions_right);
            }
            if (monitorItemList != null && monitorItemList.size() > positions_right) {
                changeTitle(monitorItemList.get(positions_right).getMonitorName());
            }
            monitorOperationManager.setIMonitor(null);
            StartPreview();
            is_pause = false;
        } else if (requestCode == REQUEST_PLAY_BACK) {//回放
            monitorOperationManager.setIMonitor(null);
            StartPreview();
            is_pause = false;
        }
        // Re-syncs the quality button with whichStr after every result; any value other than the
        // two labels leaves the text unchanged.
        if ("高清".equals(whichStr)) {
            changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));
        } else if ("标清".equals(whichStr)) {
            changeBtnText(getString(R.string.monitor_ming_refresh_new));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Resumes the web view timers paused in onPause. Live playback restarts only if onPause
        // stopped it and a surface, not the stream page, was on screen.
        x5Web.resumeTimers();
        // canPlayMonitor is asked again here: 0 means permission was lost, so a toast is shown and
        // nothing plays, but is_pause is cleared either way so the check runs only once per pause.
        if (is_pause && (surfaceView.getVisibility() == View.VISIBLE || surfaceView2.getVisibility() == View.VISIBLE)) {
            if (monitorItemList != null && monitorItemList.size() > positions_right) {
                long limtime = canPlayMonitor();
                if (0 == limtime) {
                    showToastMsg(R.string.monitor_have_not_permission);
                } else {
                    monitorOperationManager.setIMonitor(null);
                    StartPreview();
                }
            }
            is_pause = false;
        }
        super.onResume();
    }

    /**
     * 切换到其他Activity或者编辑设置之类的操作，需要释放资源
     */
    @Override
    public void onPause() {
        // Once video_bl is set, playback has already been stopped by the trial timer or by
        // closing. Only the normal leave path stops it here and marks is_pause for onResume.
        if (!video_bl) {
            //	停止播放
            stopPreview();
            monitorOperationManager.setIMonitor(null);
            is_pause = true;
        }
        if (x5Web != null) {
            // A visible stream page is reloaded and its JavaScript timers paused; onResume resumes
            // the timers.
            if (x5Web.getVisibility() == View.VISIBLE) {
                x5Web.reload();
                x5Web.pauseTimers();
            }
        }
        Log.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 取得界面控件对象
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

        changePathBtn = (TextView) findViewById(R.id.tv_change_text);
        monitorPathView = (TextView) findViewById(R.id.tv_path_text);
        // The path button opens the drawer from the start edge. mDrawerLayout is assigned a few
        // lines below, before any click can arrive.
        changePathBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });
        listLayout = (LinearLayout) findViewById(R.id.layout_list);
        // 左侧树
        listView_left = (ListView) findViewById(R.id.lv_jiankong_left);
        listView_right = (ListView) findViewById(R.id.lv_jiankong_right);

        sideMenu = (RecyclerView) findViewById(R.id.recycler_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        talkToPcLayout = (RelativeLayout) findViewById(R.id.layout_talk_to_brand);
        talkToPcBtn = (TextView) findViewById(R.id.tv_talk_to_brand);
        pcStatusIcon = (View) findViewById(R.id.tv_pc_state_icon);
        pcStatusText = (TextView) findViewById(R.id.tv_pc_state_text);
        talkToPcBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Talking to the PC needs the microphone permission; when it is granted the
                // press-to-talk dialog opens.
                AndPermission.with(MultiChildMonitorListBaseActivity.this)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                showTalkToPcWindow();
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // When the permission is permanently denied, a non-cancelable
                                // dialog offers the system settings page (execute) or cancel. An
                                // ordinary denial only shows a toast.
                                if (AndPermission.hasAlwaysDeniedPermission(MultiChildMonitorListBaseActivity.this, Manifest.permission.RECORD_AUDIO)) {
                                    final SettingService settingService = AndPermission.permissionSetting(MultiChildMonitorListBaseActivity.this);
                                    ISAlertDialog dialog = new ISAlertDialog(MultiChildMonitorListBaseActivity.this, R.style.ISDialogTheme);
                                    dialog.setTitle(R.string.toast_tishi);
                                    dialog.setMessage(getString(R.string.permission_no_audio_record));
                                    dialog.setCancelable(false);
                                    dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                        @Override
                                        public void OnClick(ISAlertDialog dialog, View v) {
                                            dialog.dismiss();
                                            settingService.execute();
                                        }
                                    });
                                    dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                        @Override
                                        public void OnClick(ISAlertDialog dialog, View v) {
                                            dialog.dismiss();
                                            settingService.cancel();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    showToastMsg(R.string.permission_no_audio_record);
                                }
                            }
                        })
                        .start();

            }
        });

        x5Web = (X5WebView) findViewById(R.id.webview_pre);

        surfaceView.setOnClickListener(this);
        surfaceView2.setOnClickListener(this);
        //设置视频播放View大小
        int screenW = getResources().getDisplayMetrics().widthPixels;
        // Both surfaces share one LayoutParams object whose height is 70% of the screen width; for
        // example 1080 px gives (int)(1080 * 0.7) = 756 px. The web view copies that height, so
        // switching between device and stream playback keeps the same size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
        params.height = (int) (screenW * 0.7);
        surfaceView.setLayoutParams(params);
        surfaceView2.setLayoutParams(params);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) x5Web.getLayoutParams();
        params2.height = params.height;
        x5Web.setLayoutParams(params2);

        // 设置滚动条的样式
        x5Web.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // 设置WebView选项
        x5Web.getSettings().setSavePassword(false);
        x5Web.getSettings().setAllowContentAccess(false);
        x5Web.getSettings().setGeolocationEnabled(false);
        // Mixed content mode exists only from API 21, hence the version check around this setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            x5Web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        initX5Web();
        // Exposes a JavaScript interface to pages under the name "isphone".
        x5Web.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String tag) {
            }
        }, "isphone");
        // Handles the page's full-screen video request by swapping the web view out of its parent
        // for the player's custom view, and back again. myNormalView, myVideoView and callback
        // keep what is needed to undo the swap.
        x5Web.setWebChromeClient(new WebChromeClient() {
            IX5WebChromeClient.CustomViewCallback callback;
            View myNormalView;
            View myVideoView;

            @Override
            public void onShowCustomView(View paramView, IX5WebChromeClient.CustomViewCallback CustomViewCallback) {
                // getAllChildViews returns every descendant in depth-first order. Specific
                // controls are hidden only when the total count matches one of the listed sizes;
                // any other count leaves all player controls visible.
                List<View> webviews = getAllChildViews(paramView);
                //设置横屏全屏播放
                if (webviews.size() == 26) {
                    //所有的都不显示
                    (webviews.get(12)).setVisibility(View.INVISIBLE);//旋转按钮
                    (webviews.get(13)).setVisibility(View.INVISIBLE);//清晰度按钮
                    (webviews.get(14)).setVisibility(View.INVISIBLE);//锁图标按钮
                    (webviews.get(23)).setVisibility(View.INVISIBLE);//返回按钮
                } else if (webviews.size() == 29) {
                    (webviews.get(15)).setVisibility(View.INVISIBLE);//旋转按钮
                    (webviews.get(16)).setVisibility(View.INVISIBLE);//清晰度按钮
                    (webviews.get(17)).setVisibility(View.INVISIBLE);//锁图标按钮
                    (webviews.get(26)).setVisibility(View.INVISIBLE);//返回按钮
                } else if (webviews.size() == 35 && webviews.get(13) instanceof ImageView) {
                    (webviews.get(13)).setVisibility(View.INVISIBLE);//旋转按钮
                }
                // Forces landscape, replaces the web view in place with the custom view stretched
                // to full height, and hides the title bar and the camera list so the video fills
                // the screen.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                myNormalView = x5Web;
                ViewGroup normalView = (ViewGroup) x5Web.getParent();
                // The web view is removed before the custom view is added to the same parent;
                // onHideCustomView relies on that parent to put it back.
                normalView.removeView(x5Web);
                normalView.addView(paramView);
                ViewGroup.LayoutParams params = paramView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                paramView.setLayoutParams(params);
                titleLayout.setVisibility(View.GONE);//全屏时候把头部标题栏隐藏
                listLayout.setVisibility(View.GONE);//把监控列表隐藏
                myVideoView = paramView;
                callback = CustomViewCallback;
            }

            @Override
            public void onHideCustomView() {
                // Reverses onShowCustomView by restoring the bars and portrait orientation, then
                // the views.
                titleLayout.setVisibility(View.VISIBLE);//1切换回来时候把标题栏显示
                listLayout.setVisibility(View.VISIBLE);//把监控列表显示
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // 返回vertical
                if (callback != null) {
                    // Clearing callback after notifying makes sure the player is told exactly once
                    // that its custom view is gone.
                    callback.onCustomViewHidden();
                    callback = null;
                }
                // The custom view is removed from its current parent and the web view is re-added
                // at index 0, so it is the parent's first child again.
                if (myVideoView != null) {
                    ViewGroup parent = (ViewGroup) myVideoView.getParent();
                    parent.removeView(myVideoView);
                    parent.addView(myNormalView, 0);
                }
            }
        });

        title.setText(R.string.monitor_title);
        // 返回按钮监听事件
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //切换清晰度
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the button's current text; changeRefresh matches it against the two
                // quality label strings to decide the toggle direction.
                changeRefresh(button.getText().toString());
            }
        });
        //回放
        playbackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaybackWindow();
            }
        });
        //流回放
        streamPlaybackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStreamPlaybackWindow();
            }
        });
        //对讲
        voiceTalkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Device talk needs microphone and storage permission, and is offered only for the
                // item type handled by HaikangMonitor; any other item only gets a toast.
                AndPermission.with(MultiChildMonitorListBaseActivity.this)
                        .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                if (monitorItemList != null &&
                                        monitorItemList.size() > positions_right &&
                                        monitorItemList.get(positions_right) != null &&
                                        !IsStringUtil.isEmpty(monitorItemList.get(positions_right).getMonitorType()) &&
                                        "haikang".equals(monitorItemList.get(positions_right).getMonitorType())) {
                                    // The button works as a toggle. is_talking becomes true only
                                    // when startVoiceTalk reports success, so a failed start
                                    // leaves both the icon and the state unchanged.
                                    if (is_talking) {
                                        monitorOperationManager.stopVoiceTalk();
                                        voiceTalkBtn.setText(R.string.icon_font_monitor_voice_talk);
                                        voiceTalkBtn.setTextColor(UIUtils.getColor(MultiChildMonitorListBaseActivity.this, R.color.monitor_title_text));
                                        is_talking = false;
                                    } else {
                                        boolean talkStarted = monitorOperationManager.startVoiceTalk();
                                        if (talkStarted) {
                                            voiceTalkBtn.setText(R.string.icon_font_monitor_voice_talking);
                                            voiceTalkBtn.setTextColor(UIUtils.getColor(MultiChildMonitorListBaseActivity.this, R.color.orangered));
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
                                // Same permanent-denial handling as the PC talk button, but
                                // checked against both permissions and with its own message.
                                if (AndPermission.hasAlwaysDeniedPermission(MultiChildMonitorListBaseActivity.this, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    final SettingService settingService = AndPermission.permissionSetting(MultiChildMonitorListBaseActivity.this);
                                    ISAlertDialog dialog = new ISAlertDialog(MultiChildMonitorListBaseActivity.this, R.style.ISDialogTheme);
                                    dialog.setTitle(R.string.toast_tishi);
                                    dialog.setMessage(getString(R.string.permission_no_talk_permission));
                                    dialog.setCancelable(false);
                                    dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                        @Override
                                        public void OnClick(ISAlertDialog dialog, View v) {
                                            dialog.dismiss();
                                            settingService.execute();
                                        }
                                    });
                                    dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                        @Override
                                        public void OnClick(ISAlertDialog dialog, View v) {
                                            dialog.dismiss();
                                            settingService.cancel();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    showToastMsg(R.string.permission_no_talk_permission);
                                }
                            }
                        })
                        .start();
            }
        });

        // Only the layout manager and divider of the side menu are set here; no adapter is
        // attached in this class.
        sideMenu.setLayoutManager(new LinearLayoutManager(this));
        sideMenu.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }


    /**
     * Called in onCreate after findView, initData and the saved-state read, before the talk
     * service is bound and groups are requested.
     */
    protected abstract void initView();

    /**
     * Called in onCreate right after findView, before the saved quality and position are read.
     */
    protected abstract void initData();

    public abstract void getMonitorGroups(String superId, String level, MultiChildrenBean bean, IGetMonitorLeftGroupCallBack callBack);

    /**
     * Called once from onCreate with getGroupsCallBack. The bean passed back with the list
     * supplies, through its parent id, the group to select first.
     */
    public abstract void getMonitorAllGroups(IGetMonitorLeftGroupCallBack callBack);

    /**
     * Called with getItemsCallBack for a clicked or preselected group. A non-empty id in the
     * success callback selects and plays the camera whose monitor id matches it.
     */
    public abstract void getMonitorItems(MultiChildrenBean bean, IGetMonitorRightItemCallBack callBack);

    /**
     * Returning "0" makes clickPlay play the item through its first stream URL in the web view
     * when it has any; any other value uses the device player.
     */
    public abstract String getDefultVideoStatus(MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * Decides soundswith for the item just before playback. True makes settingPlaySound fetch the
     * AudioManager so the volume keys work.
     */
    public abstract boolean setSoundswith(MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * Return rules as clickPlay and onResume read them: 0 refuses playback with a toast, a
     * positive value is a trial length in milliseconds that arms the one-shot stop, and a negative
     * value allows playback and keeps the earlier limit.
     */
    public abstract long canPlayMonitor();

    /**
     * Must call onHavePermission to open full-screen preview, or onHaveNotPermission to show a
     * toast.
     */
    public abstract void canGotoFullPreview(IPermissionCheckCallBack callBack);

    /**
     * onHavePermission loads the stream line held in streamLineIndex into the web view;
     * onHaveNotPermission does nothing.
     */
    public abstract void canPlayStream(IPermissionCheckCallBack callBack);

    /**
     * Runs on the UI thread every ten minutes during device playback while video_bl is false.
     */
    public abstract void canKeepPlay();

    /**
     * The returned intent gets the positions, which and monitorList extras and is started for
     * REQUEST_FULL. On RESULT_OK, onActivityResult reads which and positions back.
     */
    public abstract Intent getFullPreViewIntent(Activity activity);

    /**
     * Called from limtimer's own background thread, after playback has been stopped and video_bl
     * set, not on the UI thread.
     */
    public abstract void OnTestPlayOver();

    /**
     * A non-null intent is started for REQUEST_PLAY_BACK and live preview is stopped; null shows
     * the built-in time-range dialog instead.
     */
    public abstract Intent canGotoPlayBack(MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * Consulted in StartPreview to show or hide the playback button for the item.
     */
    public abstract boolean isShowPlayBackBtn(MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * A non-null intent opens for REQUEST_STREAM_PLAY_BACK after stopping preview; null falls back
     * to the built-in time-range dialog.
     */
    public abstract Intent canGotoStreamPlayBack(MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * Consulted in previewBystream and in the stream line choice to show or hide the stream
     * playback button.
     */
    public abstract boolean isShowStreamPlayBackBtn(MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * Consulted in StartPreview to show or hide the device talk button.
     */
    public abstract boolean isShowVoiceTalkBtn(MonitorItemJsonBean.MonitorItem monitorItem);

    /**
     * Hook called at the end of each clickPlay that passed the permission check, after playback
     * has been started and before the title and path are updated.
     */
    public abstract void onClickPlay();

    /**
     * 初始化全屏浏览控件
     */
    private void initX5Web() {
        // The video parameters are applied only when the X5 extension is available; without it the
        // web view keeps its default video behaviour.
        Bundle data = new Bundle();
        data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏；不设置默认false，
        data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true，
        data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1
        if (x5Web.getX5WebViewExtension() != null) {
            x5Web.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 初始化左侧树列表
     */
    private void setLeftListView(final MultiChildrenBean bean) {
        // An empty list and a first group with an empty name both count as no data; each only
        // shows a toast and no adapter is set.
        if (monitorGroupList == null || monitorGroupList.size() == 0) {
            showToastMsg(R.string.monitor_toast_not_mon);
            return;
        }
        if (IsStringUtil.isEmpty(monitorGroupList.get(0).getName())) {
            showToastMsg(R.string.monitor_toast_not_mon);
            return;
        }
        adapter_left = new MuliLeftAdapter(this, monitorGroupList);
        listView_left.setAdapter(adapter_left);
        listView_left.setDivider(new ColorDrawable(Color.rgb(0xdd, 0xdd, 0xdd)));
        listView_left.setDividerHeight(1);//设置分割线高度值

        // Clicking a group selects it, loads its cameras and recomputes the PC talk state.
        listView_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps that FastDoubleClickUtil reports as too close together are dropped with a
                // toast.
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    showToastMsg(R.string.click_is_fast);
                    return;
                }
                MultiChildrenBean monbean = monitorGroupList.get(i);

                if (adapter_left != null) {
                    adapter_left.changeSelected(i);
                }
                if (monitorGroupList != null && monitorGroupList.size() > i) {
                    getMonitorItems(monbean, getItemsCallBack);
                }
                //设置webSocket状态
                if (TextUtils.isEmpty(monbean.getMac())) {
                    // State comes from the group's MAC and online flag: an empty MAC gives 0,
                    // online "1" gives 1, and any other online value gives 2.
                    pcStatus = 0;
                    pcMac = "";
                } else {
                    if ("1".equals(monbean.getOnline())) {
                        pcStatus = 1;
                        pcMac = monbean.getMac();
                    } else {
                        pcStatus = 2;
                        pcMac = monbean.getMac();
                    }
                }
                changePCLayout();
            }
        });

        // 选中
        if (monitorGroupList != null && monitorGroupList.size() > 0) {

            // After the adapter is set, the group whose id equals bean's parent id is selected and
            // loaded exactly as a click would do it. The loop stops at the first match; with no
            // match nothing is selected or loaded.
            for (int i = 0; i < monitorGroupList.size(); i++) {
                MultiChildrenBean logicTreeModel = monitorGroupList.get(i);
                if (bean.getParentId().equals(logicTreeModel.getId())) {
                    if (adapter_left != null) {
                        adapter_left.changeSelected(i);
                    }
                    getMonitorItems(logicTreeModel, getItemsCallBack);
                    //设置webSocket状态
                    if (TextUtils.isEmpty(logicTreeModel.getMac())) {
                        pcStatus = 0;
                        pcMac = "";
                    } else {
                        if ("1".equals(logicTreeModel.getOnline())) {
                            pcStatus = 1;
                            pcMac = logicTreeModel.getMac();
                        } else {
                            pcStatus = 2;
                            pcMac = logicTreeModel.getMac();
                        }
                    }
                    changePCLayout();
                    return;
                }
            }
        }
    }

    /**
     * 根据PC连接状态刷新对讲控件
     */
    private void changePCLayout() {
        // State 1 shows a white, clickable mic button with a green indicator, and state 2 keeps
        // the bar visible but grey, unclickable and red. Any other value hides the bar.
        if (1 == pcStatus) {
            talkToPcLayout.setVisibility(View.VISIBLE);
            talkToPcBtn.setClickable(true);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_mic_white);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic
            // size is set first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            talkToPcBtn.setCompoundDrawables(drawable, null, null, null);
            talkToPcBtn.setBackgroundResource(R.drawable.shape_talk_pc);
            talkToPcBtn.setTextColor(Color.WHITE);
            pcStatusIcon.setBackgroundResource(R.drawable.shape_circle_green);
            pcStatusText.setTextColor(UIUtils.getColor(this, R.color.lime));
            pcStatusText.setText(R.string.connection_successful);
        } else if (2 == pcStatus) {
            talkToPcLayout.setVisibility(View.VISIBLE);
            talkToPcBtn.setClickable(false);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_mic_gray);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            talkToPcBtn.setCompoundDrawables(drawable, null, null, null);
            talkToPcBtn.setBackgroundResource(R.drawable.shape_pc_state);
            talkToPcBtn.setTextColor(UIUtils.getColor(this, R.color.gray));
            pcStatusIcon.setBackgroundResource(R.drawable.shape_circle_red);
            pcStatusText.setTextColor(Color.RED);
            pcStatusText.setText(R.string.connection_is_off);
        } else {
            talkToPcLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 播放方式选择
     */
    private void showPreviewWay() {
        // Does nothing when there is no valid selected item.
        if (monitorItemList == null) {
            return;
        }
        if (monitorItemList.size() <= positions_right) {
            return;
        }
        final MonitorItemJsonBean.MonitorItem monitorItem = monitorItemList.get(positions_right);
        int urlLength = 0;
        if (monitorItem.getStreamUrl() != null && monitorItem.getStreamUrl().size() > 0) {
            urlLength = monitorItem.getStreamUrl().size();
        }
        final int streamLength = urlLength;
        int length = urlLength + 3;
        final String[] choices = new String[length];//播放方式选项
        for (int i = 0; i < length; i++) {
            if (i < urlLength) {
                choices[i] = getString(R.string.monitor_toast_jisu) + (i + 1) + getString(R.string.monitor_toast_tui);
            } else if (i == urlLength) {
                choices[i] = getString(R.string.monitor_toast_qingxi);
            } else if (i == urlLength + 1) {
                choices[i] = getString(R.string.monitor_toast_liuchang);
            } else if (i == urlLength + 2) {
                choices[i] = getString(R.string.monitor_alert_cancel);
            }
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.monitor_toast_qin);
        alertDialog.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Choices act only when the item has stream URLs. Picking a line stops the device
                // player, stores the index and asks canPlayStream. The stream playback button then
                // follows the subclass, and the device buttons are hidden.
                if (monitorItem.getStreamUrl() != null && monitorItem.getStreamUrl().size() > 0) {
                    if (which < (streamLength)) {
                        stopPreview();
                        streamLineIndex = which;
                        canPlayStream(canPlayStreamCallback);
                        if (isShowStreamPlayBackBtn(monitorItemList.get(positions_right))) {
                            streamPlaybackBtn.setVisibility(View.VISIBLE);
                        } else {
                            streamPlaybackBtn.setVisibility(View.GONE);
                        }
                        playbackBtn.setVisibility(View.GONE);
                        voiceTalkBtn.setVisibility(View.GONE);
                    } else if (which == (streamLength)) {
                        // A quality choice blanks and hides the stream page, sets the new label
                        // and restarts device playback with it.
                        if (x5Web != null) {
                            if (x5Web.getVisibility() == View.VISIBLE) {
                                //下线
                                x5Web.loadUrl("about:blank");//加载一个空白页
                                x5Web.setVisibility(View.GONE);
                            }
                        }
                        //	变换码流切换按钮,切换码流,重新播放
                        whichStr = "高清";
                        StartPreview();
                    } else if (which == (streamLength + 1)) {
                        if (x5Web != null) {
                            if (x5Web.getVisibility() == View.VISIBLE) {
                                //下线
                                x5Web.loadUrl("about:blank");//加载一个空白页
                                x5Web.setVisibility(View.GONE);
                            }
                        }
                        //	变换码流切换按钮,切换码流,重新播放
                        whichStr = "标清";
                        StartPreview();
                    } else {
                        // Cancel only redraws the right list.
                        if (which == (streamLength + 2)) {
                            if (adapter_right != null) {
                                adapter_right.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
        alertDialog.create().show();
    }

    /**
     * 跳转全屏播放界面
     */
    private void gotoFullPreviewActivity() {
        // The intent carries the position, the quality and the whole camera list as a Serializable
        // extra, and is started for REQUEST_FULL so onActivityResult gets the final state back.
        Intent intent = getFullPreViewIntent(this);
        intent.putExtra("positions", positions_right);
        intent.putExtra("which", whichStr);
        intent.putExtra("monitorList", monitorItemList);
        startActivityForResult(intent, REQUEST_FULL);
    }


    /**
     * 取得可以播放监控回调
     */
    private IPermissionCheckCallBack canPlayStreamCallback = new IPermissionCheckCallBack() {
        @Override
        public void onHavePermission() {
            //设置放大路径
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

    private void previewBystream() {
        stopPreview();
        streamLineIndex = 0;
        canPlayStream(canPlayStreamCallback);
        if (isShowStreamPlayBackBtn(monitorItemList.get(positions_right))) {
            streamPlaybackBtn.setVisibility(View.VISIBLE);
        } else {
            streamPlaybackBtn.setVisibility(View.GONE);
        }
        playbackBtn.setVisibility(View.GONE);
        voiceTalkBtn.setVisibility(View.GONE);
    }

    /**
     * 开始播放监控
     */
    private void StartPreview() {
        // Does nothing without a valid selected item.
        if (monitorItemList == null) {
            return;
        }
        if (monitorItemList.size() <= positions_right) {
            return;
        }
        if (monitorItemList.get(positions_right) == null) {
            return;
        }
        // The stream playback button is always hidden on the device path, while playback and talk
        // follow the subclass for this item.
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

        //清除直播流播放View内容
        x5Web.loadUrl("about:blank");
        // Any stream page is blanked and hidden, and surfaceView is shown as a placeholder while
        // the item is checked.
        x5Web.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView2.setVisibility(View.GONE);

        if (monitorItemList == null || monitorItemList.size() <= 0) {
            return;
        }
        String monitorType = monitorItemList.get(positions_right).getMonitorType();
        // An empty type, or data refused by checkMonitorData, stops here with a config-error toast
        // and leaves the placeholder visible.
        if (IsStringUtil.isEmpty(monitorType) || !monitorOperationManager.checkMonitorData(monitorItemList.get(positions_right))) {
            showToastMsg(getString(R.string.monitor_toast_monitor_config_error));
            return;
        }
        // The player class is chosen from the type. An existing monitor of the same class is
        // reused, so callers that need a new player call setIMonitor(null) first. The third named
        // type shows neither surface and carries on; an unknown type brings back the placeholder
        // and stops.
        surfaceView.setVisibility(View.GONE);
        if ("haikang".equals(monitorType)) {
            if (!(monitorOperationManager.getMonitor() instanceof HaikangMonitor)) {
                monitorOperationManager.setIMonitor(new HaikangMonitor(this, surfaceView2));
            }
            surfaceView2.setVisibility(View.VISIBLE);
        } else if ("dahua".equals(monitorType)) {
            if (!(monitorOperationManager.getMonitor() instanceof DahuaMonitor)) {
                monitorOperationManager.setIMonitor(new DahuaMonitor(this, surfaceView));
            }
            surfaceView.setVisibility(View.VISIBLE);
        } else if ("huamai".equals(monitorType)) {

        } else {
            surfaceView.setVisibility(View.VISIBLE);
            showToastMsg(getString(R.string.monitor_toast_have_not_monitor_type));
            return;
        }
        if (monitorItemList == null || monitorItemList.size() <= positions_right) {
            showToastMsg(getString(R.string.monitor_toast_preview_url_isnull));
            return;
        }
        //	初始化
        boolean inited = initeActivity();
        // initeActivity moves the surface callback to the current player's surface before sound
        // and timers are set up.
        if (!inited) {
            finish();
            return;
        }
        //	设置音量
        settingPlaySound();

        //	设置播放时长,试用账号控制播放时间进行倒计时
        //	倒计时结束,回到刷新动作,循环检查试用是否过期...
        if (play_limit_time > 0) {
            // A positive trial limit arms only the one-shot stop, and otherwise the ten-minute
            // permission check runs. One call to StartPreview never arms both timers.
            addLimtimerTask(play_limit_time);
        } else {
            addTimerTask(INTERVAL_GET_MONITOR_INFO, INTERVAL_GET_MONITOR_INFO);
        }

        // With no quality chosen yet, the item's defaultBitStream decides it.
        if (IsStringUtil.isEmpty(whichStr)) {
            String defaultBitStream = "1";
            if (monitorItemList != null) {
                if (monitorItemList.size() > positions_right) {
                    defaultBitStream = monitorItemList.get(positions_right).getDefaultBitStream();
                }
            }
            // "0" gives "高清", and "1" or any other value gives "标清". A null value leaves whichStr
            // unset and the button unchanged; the check is needed because switching on a null
            // String throws NullPointerException.
            if (defaultBitStream != null) {
                switch (defaultBitStream) {
                    case "0"://高清
                        whichStr = "高清";
                        changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));//显示清晰度
                        break;
                    case "1"://标清
                        whichStr = "标清";
                        changeBtnText(getString(R.string.monitor_ming_refresh_new));//显示清晰度
                        break;
                    default:
                        whichStr = "标清";
                        changeBtnText(getString(R.string.monitor_ming_refresh_new));//显示清晰度
                        break;
                }
            }
        } else {
            if ("高清".equals(whichStr)) {
                changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));
            } else if ("标清".equals(whichStr)) {
                changeBtnText(getString(R.string.monitor_ming_refresh_new));
            }
        }
        // Login and play receive the item, the quality label and soundswith, which
        // settingPlaySound set just above.
        monitorOperationManager.loginAndPlayDevice(monitorItemList.get(positions_right), whichStr, soundswith);
    }

    /**
     * Removes the previous callback from both holders, because it may sit on either. It then adds
     * the new one to the surface of the current player: surfaceView2 for HaikangMonitor,
     * surfaceView otherwise. Returns true in every case.
     */
    private boolean initeActivity() {
        if (monitorOperationManager != null) {
            // addCallback appends, so the previous callback is removed first.
            if (lastSurfaceCallback != null) {
                surfaceHolder.removeCallback(lastSurfaceCallback);
                surfaceHolder2.removeCallback(lastSurfaceCallback);
            }
            if (monitorOperationManager.getMonitor() instanceof HaikangMonitor) {
                SurfaceHolder.Callback callback = monitorOperationManager.getSurfaceCallback(surfaceView2);
                surfaceHolder2.addCallback(callback);
                lastSurfaceCallback = callback;
            } else {
                SurfaceHolder.Callback callback = monitorOperationManager.getSurfaceCallback(surfaceView);
                surfaceHolder.addCallback(callback);
                lastSurfaceCallback = callback;
            }
        }
        Log.e(TAG, "----------initeActivity------");
        return true;
    }


    /**
     * 初始化右侧树列表
     */
    private void setRightListView(ArrayList<MonitorItemJsonBean.MonitorItem> temp, String id) {
        // An empty result clears the right list and stops any running playback, but keeps the
        // previous monitorItemList and positions_right.
        if (null == temp || temp.size() <= 0) {
            listView_right.setAdapter(null);
            if (monitorOperationManager != null && monitorOperationManager.getPlayState()) {
                stopPreview();
            }
            showToastMsg(R.string.monitor_toast_not_zi);
            return;
        }

        // A new adapter wraps the new list. positions_right stays as it was until clickPlay sets
        // it.
        monitorItemList = temp;
        adapter_right = new RightAdapter(this, monitorItemList);
        listView_right.setAdapter(adapter_right);
        listView_right.setDivider(new ColorDrawable(Color.rgb(0xee, 0xee, 0xee)));
        listView_right.setDividerHeight(1);//设置分割线高度值

        // 设置监听事件
        listView_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    showToastMsg(R.string.click_is_fast);
                    return;
                }
                clickPlay(position);
            }
        });

        // 选中
        if (!TextUtils.isEmpty(id)) {
            // A non-empty id plays the first camera whose monitor id matches. With no match, or an
            // empty id, nothing is selected or played.
            for (int i = 0; i < monitorItemList.size(); i++) {
                if (id.equals(monitorItemList.get(i).getMonitorID())) {
                    clickPlay(i);
                    return;
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // While the stream page is showing, taps on the hidden surfaces only get a hint. Otherwise
        // full screen opens only when something is playing and the subclass allows it.
        int id = v.getId();
        if (id == R.id.lib_Sur_Player) {
            if (x5Web != null) {
                if (x5Web.getVisibility() == View.VISIBLE) {
                    showToastMsg(R.string.click_lower_right_in_topSpeed);
                    return;
                }
            }
            if (monitorOperationManager != null && monitorOperationManager.getPlayState()) {
                canGotoFullPreview(canFullCallback);
            } else {
                showToastMsg(R.string.choose_monitor_to_full);
            }
        } else if (id == R.id.lib_Sur_Player2) {
            if (x5Web != null) {
                if (x5Web.getVisibility() == View.VISIBLE) {
                    showToastMsg(R.string.click_lower_right_in_topSpeed);
                    return;
                }
            }
            if (monitorOperationManager != null && monitorOperationManager.getPlayState()) {
                canGotoFullPreview(canFullCallback);
            } else {
                showToastMsg(R.string.choose_monitor_to_full);
            }
        }
    }

    /**
     * Result of the full-screen permission check started by a surface tap.
     */
    private IPermissionCheckCallBack canFullCallback = new IPermissionCheckCallBack() {
        @Override
        public void onHavePermission() {
            gotoFullPreviewActivity();
        }

        @Override
        public void onHaveNotPermission() {
            showToastMsg(R.string.monitor_have_not_permission);
        }
    };

    private void clickPlay(final int position) {

        // Selection moves before the permission check, so a camera that is then refused still
        // shows as selected.
        if (adapter_right != null) {
            adapter_right.changeSelected(position);
        }
        positions_right = position;

        //权限判断
        long limtime = canPlayMonitor();
        // For example, a result of 300000 sets a five-minute trial limit. Only the device path
        // through StartPreview arms it; stream playback starts no timer. A negative result plays
        // and keeps the earlier limit.
        if (0 == limtime) {
            showToastMsg(R.string.monitor_have_not_permission);
            return;
        } else {
            if (limtime > 0) {
                play_limit_time = limtime;
            }
        }

        //直播流播放
        if ("0".equals(getDefultVideoStatus(monitorItemList.get(position))) &&
                monitorItemList.get(position).getStreamUrl() != null && monitorItemList.get(position).getStreamUrl().size() > 0) {
            // The stream path needs a "0" video status and at least one URL.
            previewBystream();
        } else {
            // Otherwise the stream page is taken down and the item's default quality is applied
            // before device playback. The default is applied again on every click, replacing any
            // earlier manual choice.
            if (x5Web != null) {
                if (x5Web.getVisibility() == View.VISIBLE) {
                    //下线
                    x5Web.loadUrl("about:blank");//加载一个空白页
                    x5Web.setVisibility(View.GONE);
                }
            }
            String defaultBitStream = "1";
            if (monitorItemList != null && monitorItemList.size() > position) {
                defaultBitStream = monitorItemList.get(position).getDefaultBitStream();
            }
            if (defaultBitStream != null) {
                switch (defaultBitStream) {
                    case "0"://高清
                        whichStr = "高清";
                        changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));//显示清晰度
                        break;
                    case "1"://标清
                        whichStr = "标清";
                        changeBtnText(getString(R.string.monitor_ming_refresh_new));//显示清晰度
                        break;
                    default:
                        whichStr = "标清";
                        changeBtnText(getString(R.string.monitor_ming_refresh_new));//显示清晰度
                        break;
                }
            }
            StartPreview();
        }
        onClickPlay();
        // 更改当前标题
        if (monitorItemList != null && monitorItemList.size() > position) {
            // Title and path come from the clicked item, whichever player was used.
            changeTitle(monitorItemList.get(position).getMonitorName());
            monitorPathView.setText(monitorItemList.get(position).getPathName());
        }
    }


    /**
     * Does nothing when no valid camera is selected.
     */
    public void changeRefresh(String txt) {//切换清晰度
        if (monitorItemList == null) {

        } else if (monitorItemList.size() <= positions_right) {

        } else if (monitorItemList.get(positions_right) == null) {

        } else {
            if (FastDoubleClickUtil.fastDoubleClick()) {
                showToastMsg(R.string.click_is_fast);
                return;
            }
            // With the stream page up, or for items that have stream URLs, the full choice dialog
            // opens instead of a simple toggle.
            if (x5Web != null && x5Web.getVisibility() == View.VISIBLE) {
                //去监控选择方式
                showPreviewWay();
            } else {
                // During device playback, the label toggles by matching the current button text,
                // and the new quality goes to the manager at once.
                if (monitorOperationManager != null && monitorOperationManager.getPlayState()) {
                    if (monitorItemList.get(positions_right).getStreamUrl() != null && monitorItemList.get(positions_right).getStreamUrl().size() > 0) {
                        //去监控选择方式
                        showPreviewWay();
                    } else {
                        //	变换码流切换按钮,切换码流,重新播放
                        if (txt.contains(getString(R.string.monitor_ming_refresh_new))) {
                            changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));
                            whichStr = "高清";
                        } else if (txt.contains(getString(R.string.monitor_ming_refresh_qingxi))) {
                            changeBtnText(getString(R.string.monitor_ming_refresh_new));
                            whichStr = "标清";
                        }
                        monitorOperationManager.changeRefresh(whichStr);
                    }
                } else {
                    // When nothing is playing, only whichStr and the label change; the new quality
                    // takes effect on the next StartPreview.
                    if (monitorItemList.get(positions_right).getStreamUrl() != null && monitorItemList.get(positions_right).getStreamUrl().size() > 0) {
                        //去监控选择方式
                        showPreviewWay();
                    } else {
                        //	变换码流切换按钮
                        if (txt.contains(getString(R.string.monitor_ming_refresh_qingxi))) {
                            changeBtnText(getString(R.string.monitor_ming_refresh_new));
                            whichStr = "标清";
                        } else if (txt.contains(getString(R.string.monitor_ming_refresh_new))) {
                            changeBtnText(getString(R.string.monitor_ming_refresh_qingxi));
                            whichStr = "高清";
                        }
                    }
                }
            }
        }
    }


    /**
     * 试用时间限制
     */
    private void addLimtimerTask(long delay) {
        // Fires once after delay ms on the Timer's own thread. It stops playback, sets video_bl so
        // later pauses and checks skip their work, and calls OnTestPlayOver.
        if (limtimer != null) {
            if (limtask != null) {
                limtask.cancel();
            }
            // Any pending countdown was cancelled above, so selecting another camera restarts the
            // countdown from its full length.
            limtask = new TimerTask() {
                public void run() {
                    if (!video_bl) {
                        if (monitorOperationManager != null) {
                            monitorOperationManager.stopPlay();
                        }
                        video_bl = true;
                        OnTestPlayOver();
                    }
                }
            };
            limtimer.schedule(limtask, delay);
        }
    }

    /**
     * 循环检查权限是否过期
     */
    private void addTimerTask(long delay, long period) {
        // Replaces any pending check with a new fixed-delay task whose first run comes after delay
        // ms and then repeats every period ms.
        if (timer != null) {
            if (task != null) {
                task.cancel();
            }
            // Each tick passes canKeepPlay to the UI thread with runOnUiThread, and once video_bl
            // is true the ticks do nothing.
            task = new TimerTask() {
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
            timer.schedule(task, delay, period);
        }
    }

    /**
     * Both results are applied on the UI thread. On failure, both lists are set to null, both
     * adapters are cleared and the loading view is hidden. An empty success only shows a toast;
     * otherwise setLeftListView builds the list and preselects from bean.
     */
    protected IGetMonitorLeftGroupCallBack getGroupsCallBack = new IGetMonitorLeftGroupCallBack() {
        @Override
        public void getDataFail(String msg) {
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
        public void getDataSucc(final ArrayList<MultiChildrenBean> groupList, final MultiChildrenBean bean) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (groupList == null || groupList.size() <= 0) {
                        showToastMsg(R.string.monitor_toast_not_mon);
                    } else {
                        monitorGroupList = groupList;
                        setLeftListView(bean);
                    }
                }
            });
        }
    };

    /**
     * Failure drops the camera list and its adapter. Success passes the list, and the id to
     * preselect, to setRightListView on the UI thread.
     */
    private IGetMonitorRightItemCallBack getItemsCallBack = new IGetMonitorRightItemCallBack() {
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
        public void getDataSucc(final ArrayList<MonitorItemJsonBean.MonitorItem> itemList, final String id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRightListView(itemList, id);
                }
            });
        }
    };

    /**
     * runOnUiThread runs the change at once on the UI thread and posts it otherwise, so this works
     * from background callbacks.
     */
    private void changeTitle(final String txt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title.setText(txt);
            }
        });//切换名字
    }

    /**
     * Posted like changeTitle; an empty string, as used after inline playback starts, blanks the
     * button.
     */
    private void changeBtnText(final String txt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setText(txt);
            }
        });//切换名字

    }

    /**
     * Called from settingPlaySound only when soundswith is true; until then mAudioManager stays
     * null.
     */
    private void sound() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 释放播放、网页及对讲连接资源
     */
    @Override
    public void onDestroy() {
        // Hides the manager's loading view, then drops the singleton. video_bl is set so any task
        // that still fires does nothing, and both timers are cancelled. The web view is destroyed
        // and the talk socket closed before the framework teardown.
        if (monitorOperationManager != null) {
            monitorOperationManager.hideLoading();
        }
        MonitorOperationManager.cleanInstance();
        video_bl = true;
        timer.cancel();
        limtimer.cancel();

        if (x5Web != null) {
            x5Web.destroy();
        }

        if (jWebSClientService != null) {
            jWebSClientService.closeConnect();
        }
        super.onDestroy();
    }

    /**
     * 设置音量
     */
    private void settingPlaySound() {
        // Needs a valid selected item. It sets soundswith from the subclass and fetches the
        // AudioManager only when that returns true.
        if (monitorItemList != null) {
            if (monitorItemList.size() > positions_right) {
                if (monitorItemList.get(positions_right) == null) {
                    return;
                }

                soundswith = setSoundswith(monitorItemList.get(positions_right));
                if (soundswith) {
                    sound();
                }
            }
        }

    }

    /**
     * 停止播放监控
     */
    protected void stopPreview() {
        // Stops talk, live play and playback before Cleanup. The manager's current monitor stays
        // set; callers that need a new player clear it with setIMonitor(null).
        if (monitorOperationManager != null) {
            monitorOperationManager.stopVoiceTalk();
            monitorOperationManager.stopPlay();
            monitorOperationManager.stopPlayBack();
            monitorOperationManager.Cleanup();
        }
    }

    /**
     * 关闭Activiy。
     */
    public void finishActivity() {
        // video_bl is set before finish, so the onPause that follows skips a second stop.
        stopPreview();
        video_bl = true;
        finish();
    }


    /**
     * Back closes through finishActivity. The volume keys raise or lower the music stream, with
     * the system volume UI, only when soundswith is true and the AudioManager was fetched. Returns
     * true for every key code.
     */
    public boolean onKeyDown(int keyCode) {
        switch (keyCode) {//监听按的是哪个键
            case KeyEvent.KEYCODE_BACK:
                finishActivity();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (soundswith) {// 增大音量
                    if (mAudioManager != null) {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (soundswith) {//降低音量
                    if (mAudioManager != null) {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Pre-order walk: each child is added before its own descendants. For a parent with children A
     * (holding A1) and B, the result is [A, A1, B]; a view that is not a ViewGroup gives an empty
     * list.
     */
    private List<View> getAllChildViews(View view) {
        List<View> allchildren = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    private void showVoiceTalkWindow() {
        if (monitorItemList != null &&
                monitorItemList.get(positions_right) != null &&
                !IsStringUtil.isEmpty(monitorItemList.get(positions_right).getMonitorType()) &&
                "haikang".equals(monitorItemList.get(positions_right).getMonitorType())) {
            View view = LayoutInflater.from(this).inflate(R.layout.voice_talk_alert, null);
            final ImageView talkBtn = (ImageView) view.findViewById(R.id.voice_talk_btn);
            talkBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (is_talking) {
                        monitorOperationManager.stopVoiceTalk();
                        talkBtn.setImageResource(R.drawable.voice_talking);
                        is_talking = false;
                    } else {
                        boolean talkStarted = monitorOperationManager.startVoiceTalk();
                        if (talkStarted) {
                            talkBtn.setImageResource(R.drawable.voice_talk);
                            is_talking = true;
                        }
                    }

                }
            });

            AlertDialog dialog = new AlertDialog.Builder(this).create();
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.y = 200;
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (is_talking) {
                        monitorOperationManager.stopVoiceTalk();
                        is_talking = false;
                    }
                }
            });
            dialog.show();
            dialog.setContentView(view);
        } else {
            showToastMsg(R.string.monitor_toast_have_not_monitor_type);
        }
    }

    /**
     * Playback is offered only for the item types handled by HaikangMonitor and DahuaMonitor; any
     * other type gets a toast.
     */
    private void showPlaybackWindow() {
        if (monitorItemList != null &&
                monitorItemList.size() > positions_right &&
                monitorItemList.get(positions_right) != null &&
                !IsStringUtil.isEmpty(monitorItemList.get(positions_right).getMonitorType()) &&
                ("haikang".equals(monitorItemList.get(positions_right).getMonitorType()) || "dahua".equals(monitorItemList.get(positions_right).getMonitorType()))) {
            // A subclass intent opens an external playback screen. Live preview is stopped and the
            // monitor detached right after it starts, and onActivityResult restarts preview on
            // return.
            Intent intent = canGotoPlayBack(monitorItemList.get(positions_right));
            if (intent != null) {
                startActivityForResult(intent, REQUEST_PLAY_BACK);
                stopPreview();
                monitorOperationManager.setIMonitor(null);
            } else {
                // Without an intent, an inline dialog lets the user pick a time range and plays it
                // in place through the current monitor.
                AlertDialog.Builder cancelLiveVideo = new AlertDialog.Builder(this, R.style.transparentAlertDialog);
                View view = LayoutInflater.from(this).inflate(R.layout.monitor_playback_window_layout, null);
                final TextView startTimeTextView = (TextView) view.findViewById(R.id.start_time);
                final TextView endTimeTextView = (TextView) view.findViewById(R.id.end_time);
                Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
                Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
                ImageView closeView = (ImageView) view.findViewById(R.id.close_view);
                cancelLiveVideo.setView(view);
                final AlertDialog dialog = cancelLiveVideo.create();
                dialog.show();
                // The format matches the text onYearMonthDayTimePicker writes, so picked values
                // parse back. endTime is captured when the dialog opens and is used when no end
                // time is picked.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                final String endTime = sdf.format(new Date());
                startTimeTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onYearMonthDayTimePicker(startTimeTextView);
                    }
                });
                endTimeTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onYearMonthDayTimePicker(endTimeTextView);
                    }
                });
                confirmBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before validation, so after an error toast the user
                        // must open it again. A missing start time stops here.
                        final String startTime = startTimeTextView.getText().toString();
                        String endTimeStr = endTimeTextView.getText().toString();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (IsStringUtil.isEmpty(startTime)) {
                            showToastMsg(R.string.please_select_playback_start_time);
                            return;
                        }
                        if (IsStringUtil.isEmpty(endTimeStr)) {
                            endTimeStr = endTime;
                        }
                        try {
                            Date sDate = sdf.parse(startTime);
                            Date eDate = sdf.parse(endTimeStr);
                            // The end must be strictly later than the start; for example a start
                            // of 10:30 and an end of 10:30 on the same day is refused.
                            if (eDate.getTime() <= sDate.getTime()) {
                                showToastMsg(R.string.select_playback_error_time);
                                return;
                            }
                            // Both times go to playbackMonitor as epoch milliseconds with the
                            // current quality, and the quality button text is then cleared.
                            monitorOperationManager.playbackMonitor(monitorItemList.get(positions_right), whichStr, sDate.getTime(), eDate.getTime(), null);
                            changeBtnText("");
                        } catch (ParseException e) {
                            // A time that fails to parse only prints the stack trace, and nothing
                            // plays.
                            e.printStackTrace();
                        }
                    }
                });
                cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                closeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

            }
        } else {
            showToastMsg(R.string.monitor_toast_have_not_monitor_type);
        }
    }

    /**
     * Same flow as showPlaybackWindow, but there is no item-type check and the external screen
     * uses REQUEST_STREAM_PLAY_BACK.
     */
    private void showStreamPlaybackWindow() {
        if (monitorItemList != null &&
                monitorItemList.size() > positions_right &&
                monitorItemList.get(positions_right) != null) {
            Intent intent = canGotoStreamPlayBack(monitorItemList.get(positions_right));
            if (intent != null) {
                startActivityForResult(intent, REQUEST_STREAM_PLAY_BACK);
                stopPreview();
                // Besides stopping the device player, a visible stream page is blanked when the
                // external screen opens.
                if (x5Web != null) {
                    if (x5Web.getVisibility() == View.VISIBLE) {
                        x5Web.loadUrl("about:blank");//加载一个空白页
                    }
                }
                monitorOperationManager.setIMonitor(null);
            } else {
                // The inline fallback matches the playback dialog, including its validation, and
                // also plays through the device monitor's playbackMonitor.
                AlertDialog.Builder cancelLiveVideo = new AlertDialog.Builder(this, R.style.transparentAlertDialog);
                View view = LayoutInflater.from(this).inflate(R.layout.monitor_playback_window_layout, null);
                final TextView startTimeTextView = (TextView) view.findViewById(R.id.start_time);
                final TextView endTimeTextView = (TextView) view.findViewById(R.id.end_time);
                Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
                Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
                ImageView closeView = (ImageView) view.findViewById(R.id.close_view);

                cancelLiveVideo.setView(view);
                final AlertDialog dialog = cancelLiveVideo.create();
                dialog.show();
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                final String endTime = sdf.format(new Date());
                startTimeTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onYearMonthDayTimePicker(startTimeTextView);
                    }
                });
                endTimeTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onYearMonthDayTimePicker(endTimeTextView);
                    }
                });
                confirmBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String startTime = startTimeTextView.getText().toString();
                        String endTimeStr = endTimeTextView.getText().toString();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (IsStringUtil.isEmpty(startTime)) {
                            showToastMsg(R.string.please_select_playback_start_time);
                            return;
                        }
                        if (IsStringUtil.isEmpty(endTimeStr)) {
                            endTimeStr = endTime;
                        }
                        try {
                            Date sDate = sdf.parse(startTime);
                            Date eDate = sdf.parse(endTimeStr);
                            if (eDate.getTime() <= sDate.getTime()) {
                                showToastMsg(R.string.select_playback_error_time);
                                return;
                            }
                            monitorOperationManager.playbackMonitor(monitorItemList.get(positions_right), whichStr, sDate.getTime(), eDate.getTime(), null);
                            changeBtnText("");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                closeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

            }
        } else {
            showToastMsg(R.string.monitor_toast_have_not_monitor_type);
        }
    }

    @SuppressWarnings("deprecation")
    public void onYearMonthDayTimePicker(final TextView showView) {
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to get 1–12 for the picker.
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        int hour;
        // HOUR runs 0–11, so 12 is added in the afternoon to get a 0–23 hour; for example 3 PM
        // gives HOUR 3 plus 12, which is 15.
        if (calendar.get(Calendar.AM_PM) == 0) {
            hour = calendar.get(Calendar.HOUR);
        } else {
            hour = calendar.get(Calendar.HOUR) + 12;
        }
        int minute = calendar.get(Calendar.MINUTE);
        DateTimePicker picker = new DateTimePicker(this, 3);
        picker.setActionButtonTop(false);
        // Dates run from ten years back up to today, with today selected. Times are limited to the
        // range from 00:00 to the current hour and minute.
        picker.setDateRangeStart(nowYear - 10, nowMonth, nowDay);
        picker.setDateRangeEnd(nowYear, nowMonth, nowDay);
        picker.setSelectedItem(nowYear, nowMonth, nowDay, hour, minute);
        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(hour, minute);
        picker.setCanLinkage(true);
        picker.setTitleText(R.string.select_date_time);
        picker.setWeightEnable(true);
        picker.setWheelModeEnable(true);
        picker.setCanLoop(false);
        LineConfig config = new LineConfig();
        config.setColor(Color.BLUE);//线颜色
        config.setAlpha(100);//线透明度
        config.setVisible(true);//线是否可见
        picker.setLineConfig(config);

        // Null labels leave the wheels without unit text.
        picker.setLabel(null, null, null, null, null);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                // Writes "year-month-day hour:minute", the shape the playback dialogs parse with
                // "yyyy-MM-dd HH:mm".
                showView.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
            }
        });
        picker.show();
    }

    private void showTalkToPcWindow() {
        // Needs a PC MAC. The music volume at opening is remembered and restored on release and
        // again when the dialog is dismissed, which also stops recording.
        if (IsStringUtil.isEmpty(pcMac)) {
            return;
        }
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final TalkPcRecorder audioRecorder = new TalkPcRecorder(this);
        final TalkToPcDialog dialog = new TalkToPcDialog(this, R.style.ISDialogTheme);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                audioRecorder.stopRecording();
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            }
        });
        final Handler handler = new Handler();
        dialog.getTalkLayout().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Press and hold: recording starts only if the finger stays down for 500
                        // ms. A shorter tap is cancelled by ACTION_UP before the runnable runs.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -100, 0);
                                // When the service is bound, the socket id becomes the PC MAC plus
                                // "sender" and a connection is attempted. The recorder gets the
                                // socket and the dialog's animation view.
                                if (jWebSClientService != null) {
                                    jWebSClientService.setSocketId(pcMac + "sender");
                                    jWebSClientService.tryConnectWebSocket();
                                    audioRecorder.setWebSocketClient(jWebSClientService);
                                    audioRecorder.setAnimView(dialog.getAnimaView());
                                    jWebSClientService.setListener(new JWebSocketClient.ClientStateChangeListener() {
                                        @Override
                                        public void onClose(int code, String reason, boolean remote) {
                                            Log.e("cjqlog", "onClose: " + code);
                                            // A close with code 1002 whose reason mentions
                                            // IOException dismisses the talk dialog and shows the
                                            // PC-disconnected dialog; other closes are only
                                            // logged.
                                            if (code == 1002 && reason.contains("IOException")) {
                                                dialog.dismiss();
                                                new PcDisconnectDialog(MultiChildMonitorListBaseActivity.this, R.style.ISDialogTheme).show();
                                            }
                                        }
                                    });
                                }
                                // The dialog switches to its talking look and recording starts
                                // even while the service is not yet bound.
                                dialog.setLongClickBtnVisibility(false);
                                dialog.setTalkingLayoutVisibility(true);
                                audioRecorder.startRecording(MultiChildMonitorListBaseActivity.this);
                            }
                        }, 500);
                        return true;
                    // Releasing the button cancels a recording that has not started yet, stops
                    // recording, restores the volume and switches the dialog back to its idle look.
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacksAndMessages(null);
                        audioRecorder.stopRecording();
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                        dialog.setLongClickBtnVisibility(true);
                        dialog.setTalkingLayoutVisibility(false);
                        return true;
                    default:
                        return false;
                }
            }
        });
        dialog.show();
    }

    /**
     * On bind, the service reference is kept and a connection is attempted at once. Disconnection
     * is only logged, and the reference in jWebSClientService is not cleared.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("cjqlog", "服务与活动成功绑定");
            binder = (TalkWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();
            jWebSClientService.tryConnectWebSocket();
            jWebSClientService.saveSendInfo2File("send: ", "服务与活动成功绑定");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("cjqlog", "服务与活动成功断开");
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service when it is not running, and the id travels in the
     * "socketId" extra.
     */
    private void bindService(String socketID) {
        Intent bindIntent = new Intent(this, TalkWebSocketClientService.class);
        bindIntent.putExtra("socketId", socketID);
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }


    /**
     * Returns an empty string when no valid camera is selected.
     */
    public String getNowMonitorType() {
        if (monitorItemList != null &&
                monitorItemList.size() > positions_right &&
                monitorItemList.get(positions_right) != null) {
            return monitorItemList.get(positions_right).getMonitorType();
        }
        return "";
    }

    /**
     * Returns the field itself, not a copy; it is null after a failed load.
     */
    public ArrayList<MonitorItemJsonBean.MonitorItem> getMonitorItemList() {
        return monitorItemList;
    }

}
