package com.example.is.activities.media;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.is.R;
import com.example.is.broadcast.ConnectionReceiver;
import com.example.is.utils.media.MediaUtils;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.httplibrary.Cancelable;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.List;
import java.util.Map;

public class VideoPlayActivity extends BaseActivitySimple implements View.OnClickListener {

    /**
     * Intent and Bundle keys shared by both startActivity overloads, onCreate and
     * onSaveInstanceState; the boolean option keys are literal strings repeated in those same
     * places and must match exactly, for example "needfull" in lower case.
     */
    private static final String INTENT_KEY_URL = "url";
    private static final String INTENT_KEY_LOACL_URL = "localurl";
    private static final String INTENT_KEY_LIVE_STREAM = "liveStreaming";

    private static final String TAG = "PLVideoTextureActivity";

    private ImageView btnDelete; // 删除本地视频按钮
    private TextView btnShare; // 将视频分享到微信
    private Button btnFull; // 全屏/恢复。
    private Button clickCloseView; // 点击关闭按钮
    private RelativeLayout titleLayout; // 标题布局

    private String mVideoPath = null;
    private int mRotation = 0;
    private boolean mIsActivityPaused = true;
    /**
     * Set from getPlayWhenReady in onPause so that onResume restarts only a video that was
     * playing, not one the user had paused.
     */
    private boolean mResumePlay = false; // 暂停前是否在播放, 恢复时继续播放

    private SimpleExoPlayer mPlayer;
    private OrientationEventListener mOrientationListener;

    /**
     * Overwritten in onCreate, where a missing extra or saved value yields 0 rather than this
     * initial 1.
     */
    private int mIsLiveStreaming = 1;
    private PlayerView mVideoView;

    private boolean mIsLand = false; // 标记当前屏幕显示
    /**
     * Set by the fullscreen button and cleared by the orientation listener once the device is
     * physically turned to match the orientation the button requested.
     */
    private boolean mClick = false; // 标记是否是按键调用清屏/恢复
    private boolean mClickLand = true; // 标记上次竖屏时是按键翻转或手动翻转(按键翻转之后就不会走监听里面了, 所以一并作为初始值)
    private boolean mClickPort = true; // 标记上次横屏时是按键翻转或手动翻转(按键翻转之后就不会走监听里面了, 所以一并作为初始值)

    // 本地URL
    private String localUrl;
    // 网络URL
    private String internetUrl;
    // 是否需要删除视频
    private boolean needDelete;
    // 是否需要全屏
    private boolean needFull;
    // 是否下载
    private boolean needDownload;
    // 是否需要uicontroller
    private boolean needController;
    // 是否需要返回按钮
    private boolean needBackController;
    // 是否显示点击关闭按钮
    private boolean click2Close;
    // 是否循环播放
    private boolean needAgain;
    // 是否横屏播放
    private boolean isPlayLandscape;

    // 断网监听接收器
    private ConnectionReceiver receiver;
    // 取消下载
    private Cancelable httpCancelable;

    /**
     * Sets no option extras, so onCreate falls back to its defaults: fullscreen button, controller
     * and title bar shown; delete, download, close button, looping and landscape off.
     */
    public static void startActivity(Activity activity, String localURL, String internetURL, int liveStreaming,
                                     int requestCode) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.INTENT_KEY_LOACL_URL, localURL);
        intent.putExtra(VideoPlayActivity.INTENT_KEY_URL, internetURL);
        intent.putExtra(VideoPlayActivity.INTENT_KEY_LIVE_STREAM, liveStreaming);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies eight flags from params into extras under the same keys onCreate reads; params must
     * hold Boolean values under exactly these keys.
     */
    public static void startActivity(Activity activity, String localURL, String internetURL, int liveStreaming,
                                     Map<String, Boolean> params, int requestCode) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.INTENT_KEY_LOACL_URL, localURL);
        intent.putExtra(VideoPlayActivity.INTENT_KEY_URL, internetURL);
        intent.putExtra(VideoPlayActivity.INTENT_KEY_LIVE_STREAM, liveStreaming);
        intent.putExtra("needDelete", params.get("needDelete"));
        intent.putExtra("needfull", params.get("needfull"));
        intent.putExtra("download", params.get("download"));
        intent.putExtra("needBack", params.get("needBack"));
        intent.putExtra("controller", params.get("controller"));
        intent.putExtra("click_close", params.get("click_close"));
        intent.putExtra("play_again", params.get("play_again"));
        intent.putExtra("play_landscape", params.get("play_landscape"));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds a new player on each call, binds it to the view and prepares the item at mVideoPath,
     * so mVideoPath must already be set; callers add the listener and call play afterwards.
     */
    private void setOptions() {
        // Create a SimpleExoPlayer and set it as the player for content playback.
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mVideoView.setPlayer(mPlayer);
        MediaItem mediaItem = MediaItem.fromUri(mVideoPath);
        mPlayer.setMediaItem(mediaItem);
        mPlayer.prepare();
    }

    /**
     * 初始化全局变量和控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before setContentView because requesting a window feature after
        // content is added is rejected by the platform.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startListener();
        setContentView(R.layout.activity_pl_video_texture);
        findViews();
        // A saved state takes precedence over the Intent, so a recreated activity keeps the
        // options it was first launched with.
        if (null != savedInstanceState) {
            localUrl = savedInstanceState.getString(INTENT_KEY_LOACL_URL);
            internetUrl = savedInstanceState.getString(INTENT_KEY_URL);
            mIsLiveStreaming = savedInstanceState.getInt(INTENT_KEY_LIVE_STREAM, 0);
            needDelete = savedInstanceState.getBoolean("needDelete", false);
            needFull = savedInstanceState.getBoolean("needfull", true);
            needDownload = savedInstanceState.getBoolean("download", false);
            needController = savedInstanceState.getBoolean("controller", true);
            needBackController = savedInstanceState.getBoolean("needBack", true);
            click2Close = savedInstanceState.getBoolean("click_close", false);
            needAgain = savedInstanceState.getBoolean("play_again", false);
            isPlayLandscape = savedInstanceState.getBoolean("play_landscape", false);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                localUrl = intent.getStringExtra(INTENT_KEY_LOACL_URL);
                internetUrl = intent.getStringExtra(INTENT_KEY_URL);
                mIsLiveStreaming = intent.getIntExtra(INTENT_KEY_LIVE_STREAM, 0);

                needDelete = intent.getBooleanExtra("needDelete", false);
                needFull = intent.getBooleanExtra("needfull", true);
                needDownload = intent.getBooleanExtra("download", false);
                needController = intent.getBooleanExtra("controller", true);
                needBackController = intent.getBooleanExtra("needBack", true);
                click2Close = intent.getBooleanExtra("click_close", false);
                needAgain = intent.getBooleanExtra("play_again", false);
                isPlayLandscape = intent.getBooleanExtra("play_landscape", false);
            } else {
                ToastUtil.showToast(VideoPlayActivity.this, R.string.toast_play_no_url);
                finish();
            }
        }

        // 没有网络地址时无法下载
        if (needDownload && IsStringUtil.isEmpty(internetUrl)) {
            needDownload = false;
        }

        // Only the requested starting orientation is fixed here; mIsLand still starts false
        // whatever this flag is.
        if (isPlayLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (needDelete) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }

        if (needFull) {
            btnFull.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            btnFull.setVisibility(View.INVISIBLE);
        }

        if (needController) {
            mVideoView.setUseController(true);
        } else {
            mVideoView.setUseController(false);
        }

        if (needBackController) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        if (click2Close) {
            clickCloseView.setVisibility(View.VISIBLE);
            clickCloseView.setOnClickListener(this);
        } else {
            clickCloseView.setVisibility(View.GONE);
        }

        receiver = new ConnectionReceiver();
        final IntentFilter filter = new IntentFilter();
        // Registers for connectivity changes with the highest priority; the receiver is
        // unregistered in onDestroy.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);

        btnShare.setVisibility(View.INVISIBLE);
        // Download mode tries, in order, the given local file, then a file already saved at the
        // path derived from internetUrl, and only then a fresh download. Example: localUrl empty,
        // internetUrl set and nothing saved yet, so downloadFile runs and playback starts in its
        // success callback.
        if (needDownload) {
            if (null != localUrl && !localUrl.equals("") && new File(localUrl).exists()) {
                mVideoPath = "file://" + localUrl;
                startPlay();
                btnShare.setVisibility(View.VISIBLE);
            } else {
                if (null == internetUrl || internetUrl.equals("")) {
                    showToastMsg(R.string.video_error_video_path);
                    finish();
                } else {
                    String localPath = getDownloadPath(internetUrl);
                    File localFile = new File(localPath);
                    if (!localFile.exists()) {
                        downloadFile(internetUrl, localPath);
                    } else {
                        // A directory at the download path is removed so the download can write a
                        // file there.
                        if (!localFile.isFile()) {
                            localFile.delete();
                            downloadFile(internetUrl, localPath);
                        } else {
                            mVideoPath = "file://" + localPath;
                            startPlay();
                            btnShare.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else {
            // Without downloading, an existing local file is played; otherwise the network URL is
            // streamed directly and the share button stays hidden.
            if (null != localUrl && !localUrl.equals("") && new File(localUrl).exists()) {
                mVideoPath = "file://" + localUrl;
                btnShare.setVisibility(View.VISIBLE);
            } else {
                if (null == internetUrl || internetUrl.equals("")) {
                    showToastMsg(R.string.video_error_video_path);
                    finish();
                    return;
                } else {
                    mVideoPath = internetUrl;
                }
            }
            startPlay();
        }
    }

    /**
     * Does nothing while mVideoPath is empty, for example while a download is still running.
     */
    private void startPlay() {
        if (IsStringUtil.isEmpty(mVideoPath)) {
            return;
        }
        // Only local files need storage read permission; network URLs go straight to setOptions.
        if (mVideoPath.startsWith("file://")) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 没权限
                PermissionDialog.showPermissionDialog(VideoPlayActivity.this,
                        getString(R.string.permission_no_write_sdcard_play_video), new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View view) {
                                dialog.dismiss();
                                AndPermission
                                        .with(VideoPlayActivity.this)
                                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .onGranted(new Action() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                                // Permission granted, so playback continues the same
                                                // way as the already-granted branch below.
                                                setOptions();
                                                mPlayer.addListener(mPlayerListener);
                                                mPlayer.play();
                                            }
                                        })
                                        .onDenied(new Action() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                                // A permanent denial gets a dialog that can open the
                                                // app's settings page; any dismissal of it,
                                                // whichever button was used, finishes the activity.
                                                if (AndPermission.hasAlwaysDeniedPermission(VideoPlayActivity.this,
                                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                                                    final SettingService settingService =
                                                            AndPermission.permissionSetting(VideoPlayActivity.this);
                                                    ISAlertDialog builder = new ISAlertDialog(VideoPlayActivity.this,
                                                            R.style.ISDialogTheme);
                                                    builder.setTitle(R.string.toast_tishi);
                                                    builder.setMessage(
                                                            getString(R.string.permission_no_write_sdcard_play_video));
                                                    builder.setCancelable(false);
                                                    builder.setPositiveButton(R.string.confirm,
                                                            new ISAlertDialog.OnClickListener() {
                                                                @Override
                                                                public void OnClick(ISAlertDialog dialog, View view) {
                                                                    dialog.dismiss();
                                                                    settingService.execute();
                                                                }
                                                            });
                                                    builder.setNegativeButton(R.string.cancel,
                                                            new ISAlertDialog.OnClickListener() {
                                                                @Override
                                                                public void OnClick(ISAlertDialog dialog, View view) {
                                                                    dialog.dismiss();
                                                                    settingService.cancel();
                                                                }
                                                            });
                                                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            finish();
                                                        }
                                                    });
                                                    builder.show();

                                                } else {
                                                    // A denial that was not permanent just informs the
                                                    // user and closes the player.
                                                    ToastUtil.showToast(VideoPlayActivity.this,
                                                            R.string.permission_no_write_sdcard_play_video);
                                                    finish();
                                                }
                                            }
                                        })
                                        .start();
                            }
                        }, new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View view) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            } else {
                setOptions();
                mPlayer.addListener(mPlayerListener);
                mPlayer.play();
            }
        } else {
            setOptions();
            mPlayer.addListener(mPlayerListener);
            mPlayer.play();
        }
    }

    /**
     * 找到视图控件
     */
    private void findViews() {
        // Looks up every view that onCreate and onClick use, so it must run after setContentView
        // and before any visibility is set.
        mVideoView = findViewById(R.id.VideoView);
        clickCloseView = findViewById(R.id.btn_close_view);
        btnFull = findViewById(R.id.full_btn);
        TextView backView = findViewById(R.id.back_tv);
        btnDelete = findViewById(R.id.delete_btn);
        btnShare = findViewById(R.id.share_btn);
        titleLayout = findViewById(R.id.rl_control);

        // 绑定监听器
        btnFull.setOnClickListener(this);
        backView.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    /**
     * Saves every option under the keys onCreate reads, so a recreated activity restores the same
     * settings without needing the Intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(INTENT_KEY_LOACL_URL, BaseStringUtil.getUnNullString(localUrl));
        outState.putString(INTENT_KEY_URL, BaseStringUtil.getUnNullString(internetUrl));
        outState.putInt(INTENT_KEY_LIVE_STREAM, mIsLiveStreaming);
        outState.putBoolean("needDelete", needDelete);
        outState.putBoolean("needfull", needFull);
        outState.putBoolean("download", needDownload);
        outState.putBoolean("controller", needController);
        outState.putBoolean("needBack", needBackController);
        outState.putBoolean("click_close", click2Close);
        outState.putBoolean("play_again", needAgain);
        outState.putBoolean("play_landscape", isPlayLandscape);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view is paused before the player, whose play-when-ready flag is recorded before
        // pause() clears it.
        mVideoView.onPause();
        if (null != mPlayer) {
            mResumePlay = mPlayer.getPlayWhenReady();
            mPlayer.pause();
        }
        // The reconnect handler checks this flag and finishes instead of reconnecting while the
        // activity is in the background.
        mIsActivityPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityPaused = false;
        mVideoView.onResume();
        if (null != mPlayer && mResumePlay) {
            mPlayer.play();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees, in turn, the sensor listener, the player, any running download and the
        // connectivity receiver.
        super.onDestroy();
        if (null != mOrientationListener) {
            mOrientationListener.disable();
        }
        if (null != mPlayer) {
            mPlayer.release();
        }
        if (null != httpCancelable) {
            httpCancelable.cancel();
        }
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }

    // 发送直播重连消息
    private void sendReconnectMessage() {
        // Clears any pending messages first so only one reconnect attempt is ever queued, then
        // schedules the next one three seconds later.
        showToastMsg(R.string.reconnection);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 3000L);
    }

    /**
     * Runs on the main looper because it touches the player and shows toasts.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID_RECONNECTING) {
                if (mIsActivityPaused) {
                    finish();
                    return;
                }

                // While the network stays down, count decides between retrying and giving up.
                // Starting at 0, the checks with count 0, 1, 2 and 3 each queue another attempt,
                // and the fifth offline check (count 4) finishes the activity; count is never
                // reset.
                if (!MediaUtils.isNetworkAvailable(VideoPlayActivity.this)) {
                    if (count <= 3) {
                        sendReconnectMessage();
                    } else {
                        showToastMsg(R.string.network_error_tyr_later);
                        finish();
                    }
                    count++;
                    return;
                }
                // With the network back, the same path is loaded again into the existing player
                // and played.
                MediaItem mediaItem = MediaItem.fromUri(mVideoPath);
                mPlayer.setMediaItem(mediaItem);
                mPlayer.prepare();
                mPlayer.play();
            }
        }
    };


    /**
     * Shared by every player that startPlay builds; it decides what happens when a video reaches
     * its end.
     */
    private Player.Listener mPlayerListener = new Player.Listener() {

        @Override
        public void onPlayerError(PlaybackException error) {
            Player.Listener.super.onPlayerError(error);
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // At the end of a video, looping mode seeks to the start and plays again; otherwise
            // the whole activity closes.
            if (state == Player.STATE_ENDED) {
                if (needAgain) {
                    mPlayer.seekTo(0);
                    mPlayer.play();
                } else {
                    finish();
                }
            }
            Player.Listener.super.onPlaybackStateChanged(state);
        }
    };

    /**
     * Number of consecutive offline reconnect checks, compared against 3 in mHandler.
     */
    private int count = 0;

    /**
     * The only message id mHandler acts on; others are ignored.
     */
    private static final int MESSAGE_ID_RECONNECTING = 1;

    /**
     * Called in onCreate before the layout is inflated; it only changes flags and the button text
     * and never calls setRequestedOrientation itself.
     */
    private void startListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {

                // Readings of 0 to 30 or 330 and above count as portrait; -1, the value for an
                // unknown orientation, matches neither range.
                if ((orientation >= 0) && (orientation <= 30) || (orientation >= 330)) {
                    // After a button press, this branch waits until the device is really held
                    // upright for a portrait request, then clears mClick so sensor updates can
                    // drive the text again. Example: in landscape, pressing the button sets
                    // mIsLand false, so the next upright reading clears mClick.
                    if (mClick) { // 表示点击过按键翻转过屏幕
                        if (!mIsLand || mClickLand) { // 清屏状态点过之后视为竖屏, 自动转屏恢复; 自动横屏点击恢复; 自动和按键横屏点击清屏 都自动翻转过来
                            mClickPort = true;
                            mClick = false;
                            mIsLand = false;
                        }
                    } else if (!mIsLand && !getString(R.string.full).equals(btnFull.getText().toString())) {
                        // 但是不要越过按键点击的那条屏幕模式线
                        btnFull.setText(getString(R.string.full)); // 竖屏是清屏显示
                    } // 同时不要影响到自己的按键优先级
                } else if ((orientation >= 230) && (orientation <= 310)) {
                    // Readings from 230 to 310 count as landscape; readings outside both ranges
                    // change nothing.
                    if (mClick) { // 表示点击过按键翻转过屏幕
                        // Mirror of the portrait case: a button press to landscape sets mClickLand
                        // false and mIsLand true, so the next landscape reading sets
                        // mClickPort-driven state back and clears mClick.
                        if (mIsLand || mClickPort) { // 清屏状态点过之后视为横屏, 自动转屏恢复; 自动横屏点击恢复; 自动和按键竖屏点击恢复 都自动翻转过来
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        }
                    } else if (mIsLand && !getString(R.string.restore).equals(btnFull.getText().toString())) {
                        btnFull.setText(getString(R.string.restore)); // 如果能继续走到这里就是横屏 设置恢复模式的语言
                    } // 同时不要影响到自己的按键优先级
                }
            }
        };
        mOrientationListener.enable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles between landscape and portrait by request and swaps the button text, and
            // marks the press so the sensor listener leaves the text alone until the device
            // matches.
            case R.id.full_btn: // 清屏
                mClick = true;
                if (!mIsLand) { // 如果是竖屏模式就翻为横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    btnFull.setText(R.string.restore);
                    mIsLand = true;
                    mClickLand = false; // 如果是自动点击翻转, 上次没有点击横屏的
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    btnFull.setText(R.string.full);
                    mIsLand = false;
                    mClickPort = false; // 主要还是要确定能够自动翻转, 得要有点击方向
                }
                break;
            case R.id.back_tv: // 返回键
                // The sensor listener is disabled before finishing so no orientation events arrive
                // while the activity is closing.
                mOrientationListener.disable();
                finish();
                break;
            case R.id.btn_close_view: // 点击返回
                mOrientationListener.disable();
                finish();
                break;
            // Nothing is deleted here; the request reaches the caller as a RESULT_OK result
            // carrying delete_video = true.
            case R.id.delete_btn:
                Intent intent = new Intent();
                intent.putExtra("delete_video", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.share_btn:
                // The video view is paused while the confirmation dialog is shown.
                mVideoView.onPause();
                ISAlertDialog builder = new ISAlertDialog(VideoPlayActivity.this, R.style.ISDialogTheme);
                builder.setIcon(R.drawable.isabout);
                builder.setTitle(R.string.alert);
                builder.setMessage(getString(R.string.alert_share_to));
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View view) {
                        // 分享到微信
                        dialog.dismiss();
                        shareToWechat(mVideoPath.substring("file://".length()));
                    }
                });
                builder.setCancelable(false);
                builder.show();
                break;
            default:
                break;
        }
    }

    /**
     * The back key also cancels a running download before finishing, and the event is still passed
     * on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键关闭播放页并取消下载
            mOrientationListener.disable();
            if (null != httpCancelable) {
                httpCancelable.cancel();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 下载路径
    public String getDownloadPath(String videoUrl) {
        String savepath = ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/" + "video" + "/";
        File f = new File(savepath);
        if (!f.exists()) {
            f.mkdirs();
        }
        final String fileName = BaseStringUtil.md5Codingispad(videoUrl) + ".mp4";
        savepath += fileName;
        return savepath;
    }

    /**
     * Wraps the file in a file message for a chat session, uses the current time in milliseconds
     * as the transaction id, and hides the loading indicator right after sendReq returns.
     */
    private void shareToWechat(String localVideoUrl) {
        if (TextUtils.isEmpty(localVideoUrl)) {
            return;
        }
        showLoading(R.string.loading, false);

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        WXFileObject fileObj = new WXFileObject();
        fileObj.filePath = FileUtils.getWeiChartFileUri(this, new File(localVideoUrl));

        WXMediaMessage msg = new WXMediaMessage(fileObj);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

        hideLoading();
    }

    /**
     * From Android 11 (API level R) on, the download starts without asking for write permission;
     * on older versions it runs only after WRITE_EXTERNAL_STORAGE is granted.
     */
    private void downloadFile(String internetURL, String localPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            gotoDownload(internetURL, localPath);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 没权限
            PermissionDialog.showPermissionDialog(VideoPlayActivity.this,
                    getString(R.string.permission_no_write_sdcard_download), new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View view) {
                            dialog.dismiss();
                            AndPermission
                                    .with(VideoPlayActivity.this)
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .onGranted(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            gotoDownload(internetURL, localPath);
                                        }
                                    })
                                    .onDenied(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            if (AndPermission.hasAlwaysDeniedPermission(VideoPlayActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                                final SettingService settingService =
                                                        AndPermission.permissionSetting(VideoPlayActivity.this);
                                                ISAlertDialog builder = new ISAlertDialog(VideoPlayActivity.this,
                                                        R.style.ISDialogTheme);
                                                builder.setTitle(R.string.toast_tishi);
                                                builder.setMessage(
                                                        getString(R.string.permission_no_write_sdcard_download));
                                                builder.setCancelable(false);
                                                builder.setPositiveButton(R.string.confirm,
                                                        new ISAlertDialog.OnClickListener() {
                                                            @Override
                                                            public void OnClick(ISAlertDialog dialog, View view) {
                                                                dialog.dismiss();
                                                                settingService.execute();
                                                            }
                                                        });
                                                builder.setNegativeButton(R.string.cancel,
                                                        new ISAlertDialog.OnClickListener() {
                                                            @Override
                                                            public void OnClick(ISAlertDialog dialog, View view) {
                                                                dialog.dismiss();
                                                                settingService.cancel();
                                                            }
                                                        });
                                                builder.show();

                                            } else {
                                                ToastUtil.showToast(VideoPlayActivity.this,
                                                        R.string.permission_no_write_sdcard_download);
                                            }
                                        }
                                    })
                                    .start();
                        }
                    }, null);
        } else {
            gotoDownload(internetURL, localPath);
        }
    }

    /**
     * Keeps the returned Cancelable so the back key and onDestroy can stop the transfer, and plays
     * the saved file once it arrives.
     */
    private void gotoDownload(String internetURL, String localPath) {
        httpCancelable = ISHttpUtils.download(internetURL, null, null,
                new CommonHttpCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        // Only the success path starts playback; every failure or cancellation
                        // just shows a toast and leaves the screen without a video.
                        mVideoPath = "file://" + file.getPath();
                        startPlay();
                    }

                    @Override
                    public void onFail(String businessData, String errMsg) {
                        // This failure overload shows the businessData text, while the HTTP-code
                        // overload below shows a fixed error message.
                        ToastUtil.showToast(VideoPlayActivity.this, businessData);
                    }

                    @Override
                    public void onFail(int httpCode, String errMsg) {
                        ToastUtil.showToast(VideoPlayActivity.this,
                                R.string.alert_message_error);
                    }

                    @Override
                    public void onProgress(double progress) {
                        Log.e("cjqlog", "onProgress " + progress);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCancelled() {
                        ToastUtil.showToast(VideoPlayActivity.this,
                                R.string.alert_message_cancel);
                    }
                }, localPath, false);
    }
}
