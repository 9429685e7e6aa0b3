/*
 * Plays one camera from a list of monitor items full screen, through the shared
 * MonitorOperationManager, and leaves play-time limits, sound permission and keep-playing checks
 * to subclasses. onCreate reads the list, the current position and the stream quality from saved
 * state or from the launching intent, then binds views and listeners. onResume picks a Dahua or
 * Haikang monitor by the item's type, hooks its surface callback and logs in to play, and onPause
 * stops play and drops the monitor. The previous and next buttons wrap the position around the
 * list and repeat the same setup through change(). A main-thread handler runs delayed work, and
 * two java.util.Timers either end play after a limit or call canKeepPlay every ten minutes.
 */
package com.monitor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.example.monitorlib.R;
import com.monitor.entity.DahuaMonitor;
import com.monitor.entity.HaikangMonitor;
import com.monitor.entity.IMonitor;
import com.monitor.entity.MonitorItemJsonBean;
import com.monitor.ui.customView.ScaleSurfaceView;
import com.monitor.ui.customView.SlideListener;
import com.monitor.utils.MonitorOperationManager;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.BaseActivitySimple;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 监控视频播放页面
 *
 */
public abstract class MonitorPreviewBaseActivity extends BaseActivitySimple {

    //最小移动距离
    protected static final float FLING_MIN_DISTANCE = 50;
    // 10min
    private static final long INTERVAL_GET_MONITOR_INFO = 600000;

    /**
     * Shows the video and also reports touch gestures, which go to slideListener for camera moves
     * and for toggling the control bar.
     */
    private ScaleSurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceViewHolder;
    /**
     * Kept so that initeActivity can remove the previous monitor's callback from
     * mSurfaceViewHolder before it adds the next one.
     */
    private SurfaceHolder.Callback lastSurfaceCallback;

    private Button refreshBtn, nextChangeBtn, upChangeBtn, zoomInBtn,
            zoomOutBtn;
    private AudioManager mAudioManager;
    /**
     * Set from setSoundswith(item) in settingPlaySound. It gates the volume keys and the icon
     * refresh in onResume, and it is passed to loginAndPlayDevice.
     */
    public boolean soundswith = false;
    /**
     * Volume index read back after the seek bar moves. The mute button copies it to currentss when
     * it is nonzero, so unmuting can restore it.
     */
    private int currentVolumn = 0;
    //设置默认是标清，高清或标清
    private String whichStr = "";
    private ImageView back_new, sound_photo;
    private TextView name;
    //显示隐藏控制
    private Animation mShowAction;
    private Animation mHiddenAction;

    /**
     * start_in and start_out are 0 when no zoom pulse is pending and 1 while one is; the handler
     * resets them. sleep_in and sleep_out are the delays in ms before the closing message. Each
     * click adds 400, so the first pulse waits 50, the next 450 and the next 850; change() resets
     * both to 50.
     */
    private int start_in = 0, start_out = 0, sleep_in = 50, sleep_out = 50;
    /**
     * Countdown that posts the hide message; it is created fresh by each setTimer call.
     */
    private CountDownTimer animaTimer;

    private LinearLayout sound_layout;

    /**
     * Volume to restore when unmuting. It holds the last nonzero currentVolumn seen when the mute
     * button was pressed.
     */
    private int currentss = 0;
    /**
     * True while the mute button has set the stream to 0.
     */
    private boolean sound_bl = false;
    private SeekBar soundBar;
    /**
     * Muted and unmuted icons. They are loaded only in initSoundBar, so they stay null until an
     * item with sound has been set up.
     */
    private Drawable j_Drawable, y_Drawable;
    /**
     * Items to play. The list must be non-null and positions must be below its size before any
     * item is read.
     */
    private ArrayList<MonitorItemJsonBean.MonitorItem> monitorItemList;
    // 当前播放位置
    private int positions;
    /**
     * Set to true once play is ended by leaving the screen or by the limit task; after that both
     * timer tasks do nothing.
     */
    private boolean video_bl;
    /**
     * -1 means no limit. Otherwise it is a delay in ms, used as the one-shot Timer delay in
     * limitPlay.
     */
    private long play_limit_time = -1;
    /**
     * Control bar that showOrHide animates in and out.
     */
    LinearLayout control_all = null;
    /**
     * Tracks whether the control bar is shown; clickUp uses it to toggle.
     */
    private boolean visibility = true;
    /**
     * True until the first hideLater call. It is also read from and written to the saved state and
     * the intent extra "isFirst".
     */
    private boolean isFirst = true;
    /**
     * Result returned to the caller on back, carrying "which" and "positions" so the caller can
     * resume at the same camera and quality.
     */
    private Intent resuleIntent = new Intent();
    /**
     * True while animaTimer is counting (set in onTick, cleared in onFinish), so hideLater knows a
     * countdown needs cancelling.
     */
    private boolean threadFlag = false;
    /**
     * Singleton that owns the current IMonitor and performs login, play, PTZ and cleanup.
     */
    private MonitorOperationManager monitorOperationManager;

    /******************************* abstract methods  ***************************************/
    public abstract void OnTestPlayOver(); // 测试播放结束回调

    /**
     * Allowed play time in ms. onResume calls it twice and uses it only when it is positive;
     * otherwise limitPlay schedules the ten-minute canKeepPlay check instead.
     */
    public abstract long canPlayMonitor();

    /**
     * Decides whether the given item plays with sound; the result becomes soundswith and is passed
     * on to login.
     */
    public abstract boolean setSoundswith(MonitorItemJsonBean.MonitorItem item);

    /**
     * Called after a previous or next switch has gone through settingPlaySound and change().
     */
    public abstract void onClickPlay();

    /**
     * Runs on the Timer's background thread, not the main thread, every ten minutes while there is
     * no play limit and video_bl is false.
     */
    public abstract void canKeepPlay();

    /**
     * Called in onCreate after the list, position and quality are loaded and the views are bound,
     * and before initView.
     */
    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    /**********************************************************************************/

    /**
     * 限制播放的全局定时器
     */
    Timer limtimer = new Timer();

    /**
     * 限制播放的定时器任务
     */
    TimerTask limtask = null;
    /**
     * 全局定时器
     */
    Timer timer = new Timer();

    /**
     * 定时器任务
     */
    TimerTask task = null;

    /**
     * Built without a Looper argument, so it handles messages on the thread that creates the
     * activity. Message 666 hides the control bar. Messages 888 and 999 with arg1 1 resend
     * ZOOM_ADD or ZOOM_DEC with the flag true, ending the pulse the button started with false, and
     * clear the pending marker so the button works again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 666) {
                showOrHide(1);
            } else if (msg.what == 888 && 1 == msg.arg1) {
                // Re-checks videoControl at delivery time, because the position may have changed
                // during the delay.
                if (monitorOperationManager != null && "0".equals(monitorItemList.get(positions).getVideoControl())) {
                    monitorOperationManager.PTZControl(IMonitor.CONTROL_COMMAND_ZOOM_ADD, true, null);
                }
                start_in = 0;
            } else if (msg.what == 999 && 1 == msg.arg1) {
                if (monitorOperationManager != null && "0".equals(monitorItemList.get(positions).getVideoControl())) {
                    monitorOperationManager.PTZControl(IMonitor.CONTROL_COMMAND_ZOOM_DEC, true, null);
                }
                start_out = 0;
            }
        }
    };
    /**
     * Relays surface gestures: move passes direction actions to PTZControl, and clickUp toggles
     * the control bar.
     */
    private SlideListener slideListener = new SlideListener() {

        @Override
        public void move(int action, boolean isMovedBack) {
            // Only items whose videoControl is exactly "0" accept moves; any other value,
            // including null, returns here.
            if (!"0".equals(monitorItemList.get(positions).getVideoControl())) {
                return;
            }
            if (monitorOperationManager != null)
                monitorOperationManager.PTZControl(action, isMovedBack, null);
        }

        @Override
        public void clickUp() {
            // Shown bar is hidden with mode 1, and a hidden bar is shown with mode 0.
            if (visibility)
                showOrHide(1);
            else
                showOrHide(0);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_monitor_preview_hide);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // init data
        mAudioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        monitorOperationManager = MonitorOperationManager.getInstance();

        // Saved state takes priority over the intent, so recreation keeps the position and quality
        // chosen in this session. The keys match onSaveInstanceState.
        if (null != savedInstanceState) {
            //获取保存的数据
            whichStr = savedInstanceState.getString("which");
            monitorItemList = (ArrayList<MonitorItemJsonBean.MonitorItem>) savedInstanceState.getSerializable("monitorList");
            positions = savedInstanceState.getInt("positions", 0);
            isFirst = savedInstanceState.getBoolean("isFirst");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                monitorItemList = (ArrayList<MonitorItemJsonBean.MonitorItem>) getIntent()
                        .getSerializableExtra("monitorList");
                whichStr = getIntent().getStringExtra("which");
                positions = getIntent().getIntExtra("positions", 0);
                // Uses the field's current value, true, as the default when the extra is absent.
                isFirst = getIntent().getBooleanExtra("isFirst", isFirst);
            } else {
                // With no intent the list stays null, and onResume then shows its toast and
                // finishes.
                showToastMsg(R.string.data_error_and_reopen);
            }
        }
        // findViews reads whichStr and monitorItemList, so it has to run after they are loaded
        // above.
        findViews();
        initData(savedInstanceState);

        initView();

        // The control bar starts hidden; a tap on the surface shows it.
        showOrHide(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //保存数据
        outState.putBoolean("isFirst", isFirst);
        outState.putString("which", whichStr);
        outState.putSerializable("monitorList", monitorItemList);
        outState.putInt("positions", positions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //在Activity销毁重新创建之前保存当前数据
        onSaveInstanceState(new Bundle());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        //获取可播放时长
        if (canPlayMonitor() > 0) {
            // Keeps the last positive limit; a later non-positive result leaves the old value in
            // place rather than resetting it to -1.
            play_limit_time = canPlayMonitor();
        }
        if (soundswith) {
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                sound_photo.setBackgroundDrawable(j_Drawable);
            } else {
                sound_photo.setBackgroundDrawable(y_Drawable);
            }
        }
        // Needs a list, a position inside it and a non-empty IP. For example, with 3 items and
        // positions 3 the size check fails, so the screen shows a toast and closes.
        if (monitorItemList != null && monitorItemList.size() > positions
                && !IsStringUtil.isEmpty(monitorItemList.get(positions).getMonitorIp())) {
            startPreview();
        } else {
            showToastMsg(R.string.no_channel_to_play_and_back);
            finish();
        }
        super.onResume();
    }

    /**
     * Binds the views, sets the quality label, installs the listeners, hides switching for short
     * lists and aligns the seek bar with the music stream.
     */
    private void findViews() {
        control_all = (LinearLayout) findViewById(R.id.lib_control_all);

        mSurfaceView = (ScaleSurfaceView) findViewById(R.id.lib_Sur_Player);
        mSurfaceViewHolder = mSurfaceView.getHolder();

        sound_photo = (ImageView) findViewById(R.id.lib_sound_photo);
        sound_layout = (LinearLayout) findViewById(R.id.layout_sound);
        soundBar = (SeekBar) findViewById(R.id.lib_sound);
        name = (TextView) findViewById(R.id.lib_name);
        back_new = (ImageView) findViewById(R.id.back_full);
        refreshBtn = (Button) findViewById(R.id.btn_refresh_new);
        zoomOutBtn = (Button) findViewById(R.id.btn_zoom_out);
        zoomInBtn = (Button) findViewById(R.id.btn_zoom_in);
        upChangeBtn = (Button) findViewById(R.id.btn_up_change);
        nextChangeBtn = (Button) findViewById(R.id.btn_next_change);
        // Any other whichStr, including null or "", leaves the layout's default button text, which
        // the quality toggle then does not recognise.
        if ("高清".equals(whichStr)) {
            refreshBtn.setText(getString(R.string.monitor_ming_refresh_qingxi));
        } else if ("标清".equals(whichStr)) {
            refreshBtn.setText(getString(R.string.monitor_ming_refresh_new));
        }

        setListener();
        // With zero or one item there is nothing to switch to, so both switch buttons are hidden.
        if (null == monitorItemList || monitorItemList.size() <= 1) {
            upChangeBtn.setVisibility(View.GONE);
            nextChangeBtn.setVisibility(View.GONE);
        }
        // 音量初始化
        final int nowVolumn = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVolumn = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar's range equals the stream's index range, so progress maps one to one onto the
        // volume index.
        soundBar.setMax(maxVolumn);
        soundBar.setProgress(nowVolumn);
    }

    private void setListener() {
        //返回
        back_new.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as KEYCODE_BACK in onKeyDown: stop and clean up, mark play ended,
                // return position and quality.
                if (monitorOperationManager != null) {
                    monitorOperationManager.stopPlay();
                    monitorOperationManager.Cleanup();
                }
                // Marks play as ended so any pending limit or keep-playing task does nothing after
                // exit.
                video_bl = true;
                resuleIntent.putExtra("which", whichStr);
                resuleIntent.putExtra("positions", positions);
                setResult(Activity.RESULT_OK, resuleIntent);
                finish();
            }
        });
        //标清高清切换
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is decided by the button's current text, not by whichStr. If the text
                // matches neither label, whichStr is unchanged but changeRefresh is still called.
                if (getString(R.string.monitor_ming_refresh_new).equals(
                        refreshBtn.getText().toString())) {
                    whichStr = "高清";
                    refreshBtn
                            .setText(getString(R.string.monitor_ming_refresh_qingxi));
                } else if (getString(R.string.monitor_ming_refresh_qingxi).equals(
                        refreshBtn.getText().toString())) {
                    whichStr = "标清";
                    refreshBtn.setText(getString(R.string.monitor_ming_refresh_new));
                }
                //标清高清
                if (monitorOperationManager != null)
                    monitorOperationManager.changeRefresh(whichStr);

            }
        });
        //放大
        zoomOutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button sends ZOOM_ADD. It needs a valid position and a videoControl of "0".
                if (monitorItemList != null && monitorItemList.size() > positions && "0".equals(monitorItemList.get(positions).getVideoControl())) {
                    // While a pulse is pending (start_in is 1), further clicks are ignored until
                    // the handler clears the marker.
                    if (0 == start_in) {
                        if (monitorOperationManager != null)
                            monitorOperationManager.PTZControl(IMonitor.CONTROL_COMMAND_ZOOM_ADD, false, null);
                        start_in = 1;
                        Message msg = handler.obtainMessage();
                        msg.what = 888;
                        msg.arg1 = start_in;
                        // Example: on the first click the closing message arrives after 50 ms and
                        // sleep_in becomes 450, which is the delay for the next click.
                        handler.sendMessageDelayed(msg, sleep_in);
                        sleep_in += 400;
                    }
                }

            }
        });
        //缩小
        zoomInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the zoom-out handler with ZOOM_DEC, start_out and sleep_out.
                if (monitorItemList != null && monitorItemList.size() > positions && "0".equals(monitorItemList.get(positions).getVideoControl())) {
                    if (0 == start_out) {
                        if (monitorOperationManager != null)
                            monitorOperationManager.PTZControl(IMonitor.CONTROL_COMMAND_ZOOM_DEC, false, null);
                        start_out = 1;
                        Message msg = handler.obtainMessage();
                        msg.what = 999;
                        msg.arg1 = start_out;
                        handler.sendMessageDelayed(msg, sleep_out);
                        sleep_out += 400;
                    }
                }

            }
        });
        //查看上一个视频

        upChangeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps backwards: with 4 items, position 0 becomes 3.
                if (positions <= 0) {
                    positions = monitorItemList.size() - 1;
                } else {
                    positions--;
                }
                // Sound is set up first so that soundswith for the new item is what change()
                // passes to loginAndPlayDevice.
                settingPlaySound();
                change();
                onClickPlay();
            }
        });
        //查看下一个视频

        nextChangeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps forwards: with 4 items, position 3 becomes 0.
                if (positions == monitorItemList.size() - 1) {
                    positions = 0;
                } else {
                    positions++;
                }
                settingPlaySound();
                change();
                onClickPlay();
            }
        });

        // Mute toggle: it sets the stream to 0, or restores currentss, and keeps the icon and seek
        // bar in step.
        sound_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the volume was never nonzero during this session, currentss stays 0 and
                // unmuting restores 0.
                if (currentVolumn != 0) {
                    currentss = currentVolumn;
                }
                if (sound_bl) {
                    sound_photo.setBackgroundDrawable(y_Drawable);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentss, 0);
                    soundBar.setProgress(currentss);
                    sound_bl = false;
                } else {
                    sound_photo.setBackgroundDrawable(j_Drawable);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
                            0);
                    soundBar.setProgress(0);
                    sound_bl = true;
                }

            }
        });

        soundBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Fires for user drags and also for every setProgress call in this class, so each
                // of those writes the volume too.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
                currentVolumn = mAudioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolumn == 0) {
                    sound_photo.setBackgroundDrawable(j_Drawable);
                } else {
                    sound_photo.setBackgroundDrawable(y_Drawable);
                }
                // Moves the bar to the level the audio manager reports after the write.
                soundBar.setProgress(currentVolumn);
            }
        });

        // Shows the name of the starting item; change() updates it on each switch.
        if (monitorItemList != null && monitorItemList.size() > positions && monitorItemList.get(positions) != null) {
            name.setText(monitorItemList.get(positions).getMonitorName());
        }
        mSurfaceView.setSlideListener(slideListener);
        // Enables touch gestures on the surface.
        mSurfaceView.setIsCanTouch(true);
    }

    /**
     * 有声音监控则设置播放权限，并初始化音量控制界面
     */
    private void settingPlaySound() {
        // Does nothing when the position is outside the list or the item is null.
        if (monitorItemList != null && monitorItemList.size() > positions && monitorItemList.get(positions) != null) {

            // Overwritten for every item. When the result is false, the sound widgets keep
            // whatever visibility they had.
            soundswith = setSoundswith(monitorItemList.get(positions));
            //如果有声音，就初始化声音控件
            if (soundswith) {
                initSoundBar();
            }

        }
    }

    /****
     * 控制音视频单选框初始化
     */
    private void initSoundBar() {
        // Shows the sound controls, loads both icons and then syncs them with the current volume.
        soundBar.setVisibility(View.VISIBLE);
        sound_photo.setVisibility(View.VISIBLE);
        sound_layout.setVisibility(View.VISIBLE);

        Resources res = getResources();
        j_Drawable = res.getDrawable(R.drawable.silent);
        y_Drawable = res.getDrawable(R.drawable.sonance);

        setSoundVolumn();
    }

    /**
     * 获取设置当前音量值
     */
    private void setSoundVolumn() {
        // Reads the stream volume and sets the icon and bar from it; it is also used after the
        // volume keys.
        currentVolumn = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolumn == 0) {
            sound_photo.setBackgroundDrawable(j_Drawable);
        } else {
            sound_photo.setBackgroundDrawable(y_Drawable);
        }
        soundBar.setProgress(currentVolumn);
    }

    /**
     * 检查限制播放
     */
    private void limitPlay() {
        // Schedules exactly one of the two tasks. Example: with play_limit_time 30000, play stops
        // after 30 s and OnTestPlayOver is called.
        if (play_limit_time > 0) {
            addLimtimerTask(play_limit_time);
        } else {
            addTimerTask(INTERVAL_GET_MONITOR_INFO, INTERVAL_GET_MONITOR_INFO);
        }
    }

    /**
     * Cancels the previous limit task so at most one is pending. The task runs on the Timer
     * thread, so OnTestPlayOver is called off the main thread.
     */
    private void addLimtimerTask(long delay) {
        if (limtimer != null) {
            if (limtask != null) {
                limtask.cancel();
            }
            limtask = new TimerTask() {

                @Override
                public void run() {
                    if (!video_bl) {
                        if (monitorOperationManager != null)
                            monitorOperationManager.stopPlay();

                        // Set before the callback, so the keep-playing task also stops acting.
                        video_bl = true;
                        OnTestPlayOver();
                    }
                }
            };
            // Must not run after onDestroy, because schedule throws IllegalStateException on a
            // cancelled Timer.
            limtimer.schedule(limtask, delay);
        }
    }

    /**
     * Called with 600000 for both delay and period, so the first canKeepPlay call comes after ten
     * minutes and then one every ten minutes. A previous task is cancelled first.
     */
    private void addTimerTask(long delay, long period) {
        if (timer != null) {
            if (task != null) {
                task.cancel();
            }
            task = new TimerTask() {

                @Override
                public void run() {
                    if (!video_bl) {
                        canKeepPlay();
                    }
                }
            };
            // Same rule as the limit timer: schedule on a cancelled Timer throws.
            timer.schedule(task, delay, period);
        }

    }

    /**
     * Returns true for every key, so all key presses are consumed. The volume keys do nothing when
     * soundswith is false, and other keys skip the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                if (soundswith) {
                    // FLAG_SHOW_UI brings up the system volume panel, and setSoundVolumn then
                    // syncs the icon and the bar.
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                    setSoundVolumn();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if (soundswith) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                    setSoundVolumn();
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (monitorOperationManager != null) {
                    monitorOperationManager.stopPlay();
                    monitorOperationManager.Cleanup();
                }
                // Same exit steps as the back button in setListener.
                video_bl = true;
                resuleIntent.putExtra("positions", positions);
                resuleIntent.putExtra("which", whichStr);
                setResult(Activity.RESULT_OK, resuleIntent);
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 初始化及登录操作
     */
    public void startPreview() {
        //根据监控类型 来新建对应的监控对象
        String monitorType = monitorItemList.get(positions).getMonitorType();
        // A null monitor type is handled as an unknown type. "huamai" sets up no monitor and
        // leaves the surface as it is, and an unknown type only shows a toast. In every case login
        // is still attempted below.
        switch (monitorType == null ? "" : monitorType) {
            case "huamai":
                break;
            case "dahua":
                // The monitor is replaced only when the current one is not already of this class.
                if (!(monitorOperationManager.getMonitor() instanceof DahuaMonitor)) {
                    monitorOperationManager.setIMonitor(new DahuaMonitor(this, mSurfaceView));
                }
                mSurfaceView.setVisibility(View.VISIBLE);
                break;
            case "haikang":
                if (!(monitorOperationManager.getMonitor() instanceof HaikangMonitor)) {
                    monitorOperationManager.setIMonitor(new HaikangMonitor(this, mSurfaceView));
                }
                mSurfaceView.setVisibility(View.VISIBLE);
                break;
            default:
                showToastMsg(getString(R.string.monitor_toast_have_not_monitor_type));
                break;
        }
        // The surface callback is hooked before sound setup, the timers and login.
        if (!initeActivity()) {
            finish();
            return;
        }
        settingPlaySound();
        // Each resume reschedules from now and cancels the pending task. For example, with a 60 s
        // limit, a pause after 40 s followed by a resume gives a new 60 s.
        limitPlay();
        monitorOperationManager.loginAndPlayDevice(monitorItemList.get(positions), whichStr, soundswith);
    }

    /**
     * 切换摄像头
     */
    private void change() {
        //切换时先检测监控数据
        if (IsStringUtil.isEmpty(monitorItemList.get(positions).getMonitorType()) ||
                !monitorOperationManager.checkMonitorData(monitorItemList.get(positions))) {
            // On this early return the position has already moved but the old stream keeps playing
            // and the name is not updated, and the caller still calls onClickPlay.
            showToastMsg(R.string.monitor_toast_monitor_config_error);
            return;
        }
        //获取默认码流 刷新按钮文字
        String stream = monitorItemList.get(positions).getDefaultBitStream();
        if (stream != null) {
            // Default bit stream "0" selects the high-definition label and "1" the standard one;
            // other values keep the current quality.
            if ("0".equals(stream)) {
                whichStr = "高清";
                refreshBtn
                        .setText(getString(R.string.monitor_ming_refresh_qingxi));
            } else if ("1".equals(stream)) {
                whichStr = "标清";
                refreshBtn.setText(getString(R.string.monitor_ming_refresh_new));
            }
        }
        // Resets the zoom pulse delays to 50 ms for the new camera.
        sleep_in = 50;
        sleep_out = 50;
        name.setText(monitorItemList.get(positions).getMonitorName());
        if (!initeActivity()) {
            finish();
            return;
        }
        if (monitorOperationManager != null) {
            // Stops the old stream before the monitor is swapped.
            monitorOperationManager.stopPlay();
        }
        // Hidden during the swap. Each branch below shows it again except "huamai", which leaves
        // it hidden.
        mSurfaceView.setVisibility(View.GONE);
        //根据监控类型 来新建对应的监控对象
        String monitorType = monitorItemList.get(positions).getMonitorType();
        // The empty check at the top ensures monitorType is non-null here; a switch on a null
        // String would throw.
        switch (monitorType) {
            case "huamai":
                break;
            case "dahua":
                if (!(monitorOperationManager.getMonitor() instanceof DahuaMonitor)) {
                    monitorOperationManager.setIMonitor(new DahuaMonitor(this, mSurfaceView));
                }
                mSurfaceView.setVisibility(View.VISIBLE);
                // A new camera starts at the surface's initial scale.
                mSurfaceView.setInitScale();

                break;
            case "haikang":
                if (!(monitorOperationManager.getMonitor() instanceof HaikangMonitor)) {
                    monitorOperationManager.setIMonitor(new HaikangMonitor(this, mSurfaceView));
                }
                mSurfaceView.setVisibility(View.VISIBLE);
                mSurfaceView.setInitScale();
                break;
            default:
                mSurfaceView.setVisibility(View.VISIBLE);
                showToastMsg(getString(R.string.monitor_toast_have_not_monitor_type));
                break;
        }
        monitorOperationManager.loginAndPlayDevice(monitorItemList.get(positions), whichStr, soundswith);
    }

    /**
     * 停止预览视频
     */
    protected void stopPreview() {
        // Stops and cleans up without finishing, for subclasses to call.
        if (monitorOperationManager != null) {
            monitorOperationManager.stopPlay();
            monitorOperationManager.Cleanup();
        }
    }

    /**
     * Android calls this after onCreate and before onResume. It re-reads the same keys that
     * onCreate read from the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        isFirst = inState.getBoolean("isFirst");
        monitorItemList = (ArrayList<MonitorItemJsonBean.MonitorItem>) inState.getSerializable("monitorList");
        whichStr = inState.getString("which");
        positions = inState.getInt("positions", 0);

        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onPause() {
        // Dropping the monitor means startPreview in the next onResume sets one up again by type.
        if (monitorOperationManager != null) {
            monitorOperationManager.stopPlay();
            monitorOperationManager.setIMonitor(null);
        }
        super.onPause();
    }

    /**
     * Swaps the registered surface callback for the current monitor's one.
     */
    private boolean initeActivity() {
        // addCallback appends, so the previous callback is removed first. With no monitor (a
        // missing or unknown type) there is no callback to add.
        if (monitorOperationManager != null && monitorOperationManager.getMonitor() != null) {
            if (null != lastSurfaceCallback)
                mSurfaceViewHolder.removeCallback(lastSurfaceCallback);
            lastSurfaceCallback = monitorOperationManager.getSurfaceCallback(mSurfaceView);
            mSurfaceViewHolder.addCallback(lastSurfaceCallback);
        }

        return true;
    }

    /**
     * mode=0,执行显示动画 mode=1,执行隐藏动画
     */
    public void showOrHide(int mode) {

        // Reloaded on every call, so each show or hide gets fresh animation instances.
        initAnimations();
        if (mode == 0) {
            control_all.setAnimation(mShowAction);
            control_all.setVisibility(View.VISIBLE);
            visibility = true;
        } else if (mode == 1) {
            control_all.setVisibility(View.GONE);
            control_all.setAnimation(mHiddenAction);
            visibility = false;
        } else {
            // Any mode other than 0 or 1 only shows a toast.
            showToastMsg(R.string.unknown_command);
        }
    }

    /**
     * 设置秒数来延迟执行隐藏控制栏的操作
     *
     * @param secs
     */
    public void hideLater(int secs) {
        // The first call just starts a countdown. Later calls cancel a running one first, so only
        // one hide is pending.
        if (isFirst) {
            isFirst = false;
            setTimer(secs);
        } else {
            if (threadFlag) {
                animaTimer.cancel();
            }
            setTimer(secs);
        }
    }

    /**
     * 设置秒数来延迟执行隐藏控制栏
     *
     * @param seconds
     */
    private void setTimer(int seconds) {
        // Example: 5 seconds gives 5000 ms with a tick each 1000 ms, and onFinish posts 666 to
        // hide the bar.
        int millisInFuture = seconds * 1000;
        int countDownInterval = 1000;
        animaTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onFinish() {
                threadFlag = false;
                Message msg = handler.obtainMessage(666);
                // Sent through the handler, which calls showOrHide(1).
                handler.sendMessage(msg);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                threadFlag = true;
            }
        };
        animaTimer.start();
    }

    private void initAnimations() {
        // 初始化显示动画
        mShowAction = AnimationUtils.loadAnimation(this, R.anim.in_control);

        // 初始化隐藏动画
        mHiddenAction = AnimationUtils.loadAnimation(this,
                R.anim.out_control);
    }

    @Override
    public void onDestroy() {
        // Cancels the hide countdown and both Timers; the Timers can't be scheduled again after
        // this, and the singleton manager is then released.
        if (animaTimer != null)
            animaTimer.cancel();
        limtimer.cancel();
        timer.cancel();
        MonitorOperationManager.cleanInstance();
        super.onDestroy();
    }
}
