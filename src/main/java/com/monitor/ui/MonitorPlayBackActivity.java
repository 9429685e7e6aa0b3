/*
 * Plays back recordings of one monitor item on a timeline, with live preview as the fallback.
 * onCreate loads the item from saved state or the Intent, binds a monitor implementation by its
 * type string, and queries recordings for a time window; the asynchronous result is clamped to
 * that window and drawn on the ZFTimeLine. Releasing a drag or pressing play calls startPlayBack,
 * which plays from the chosen point to the last file's end, or starts preview when no list exists
 * or the point lies past that end. The playState field is shared by the buttons, the timeline
 * listener and the lifecycle methods, and it decides what each action does, while nowMultiple
 * scales a self-rescheduling minute timer. Subclasses add their own data and views through
 * initOtherData and initOtherView.
 */
package com.monitor.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.monitorlib.R;
import com.monitor.entity.DahuaMonitor;
import com.monitor.entity.HaikangMonitor;
import com.monitor.entity.IMonitor;
import com.monitor.entity.MonitorItemJsonBean;
import com.monitor.entity.PlayBackItemBean;
import com.monitor.ui.customView.RandomSlidingTextView;
import com.monitor.ui.customView.ZFTimeLine;
import com.monitor.utils.MonitorOperationManager;
import com.obvalia.base.Utils.thirdparty.dateTimePicker.DateTimePicker;
import com.obvalia.base.Utils.thirdparty.dateTimePicker.LineConfig;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.base.BaseActivitySimple;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Subclasses must supply initOtherData and initOtherView. initOtherData runs after the monitor
 * item is loaded and the file query is requested; initOtherView runs after the standard views are
 * wired. Both run only when initData has succeeded.
 */
public abstract class MonitorPlayBackActivity extends BaseActivitySimple {

    /**
     * The same key serves the launching Intent extra and the saved-instance Bundle, so initData
     * can read the item from either source.
     */
    protected static final String KEY_MONITOR_ITEM = "item";

    private RelativeLayout container;

    protected LinearLayout titleLayout;
    protected TextView title;
    protected ImageButton backBtn;
    protected Button button;
    protected IconFontTextView selectTimeBtn;
    private ZFTimeLine timeSelectLine;
    private TextView nowSelectTime;
    protected IconFontTextView playBtn;
    protected IconFontTextView slowBtn;
    protected IconFontTextView speedBtn;
    protected TextView speedMultipleView;

    private RelativeLayout surfaceLayout;
    private LinearLayout watermarkLayout;
    private SurfaceView surfaceView;
    private SurfaceView surfaceView2;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder surfaceHolder2;

    private AudioManager mAudioManager;
    private MonitorItemJsonBean.MonitorItem monitorItem;//当前播放的监控对象

    /**
     * One minute in milliseconds. setTimeListener schedules the timer tick for the next whole
     * minute of playback time, divided by the speed multiple.
     */
    protected final long TIMER_INTERVAL = 60000;
    protected final String WHICH_STR = "高清";//主码流高清/标清

    /**
     * 播放状态 -1：未播放；0：正在预览；1：正在回放；2：回放暂停
     */
    protected final int PLAY_STATE_NO_PLAY = -1;
    protected final int PLAY_STATE_PREVIEW = 0;
    protected final int PLAY_STATE_PLAY_BACK = 1;
    protected final int PLAY_STATE_PLAY_BACK_PAUSE = 2;

    /**
     * The speeds are powers of two from 1/16 to 16. Halving and doubling 1 reaches these values
     * exactly in binary floating point, which is what lets changeSpeedMultiple compare them with
     * ==.
     */
    private final double MULTIPLE_SPEED_1 = 1;
    private final double MULTIPLE_SPEED_2 = 2;
    private final double MULTIPLE_SPEED_4 = 4;
    private final double MULTIPLE_SPEED_8 = 8;
    private final double MULTIPLE_SPEED_16 = 16;
    private final double MULTIPLE_SLOW_2 = 0.5;
    private final double MULTIPLE_SLOW_4 = 0.25;
    private final double MULTIPLE_SLOW_8 = 0.125;
    private final double MULTIPLE_SLOW_16 = 0.0625;

    private ArrayList<PlayBackItemBean> playBackFileList;//回放文件列表
    /**
     * -1 means no file list has been received; in that case startPlayBack falls back to live
     * preview instead of playback.
     */
    private long firstItemStartTime = -1;//当前回放文件列表中最小的时间
    /**
     * Upper bound for playback: playbackMonitor plays up to this time, and a timeline position at
     * or past it switches to preview.
     */
    private long lastItemEndTime = System.currentTimeMillis();//当前回放文件列表中最大的时间
    /**
     * 播放器状态
     */
    private int playState = PLAY_STATE_NO_PLAY;

    /**
     * Created in the instance initializer at the bottom of the class, so it is non-null in every
     * lifecycle method, including onDestroy after an early finish in onCreate.
     */
    private Handler TimerHandler;
    Runnable myTimerRun;

    /**
     * Wall-clock time of the last scheduling, or -1 after cleanTimeListener. setTimeListener uses
     * it to work out how much of the current minute has already passed.
     */
    private long lastSetTimerDate = -1;

    /**
     * True until the first playback of a "dahua" item, which swaps in a fresh SurfaceView once and
     * then clears this flag.
     */
    private boolean needReSetSurface = true;

    private MonitorOperationManager monitorOperationManager;

    /**
     * Formatter for the time labels beside the timeline; Locale.CHINA fixes its field output.
     */
    private DateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);

    /**
     * Current playback speed, 0 until changeSpeedMultiple first runs. It divides the timer delay
     * in setTimeListener and bounds the slow and speed buttons.
     */
    private double nowMultiple;//当前播放的速度倍数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_monitor_play_back);

        // Views must be looked up before initData, because getPlayBackFileList constructs the
        // monitor with surfaceView or surfaceView2.
        findView();

        // When no monitor item is found, the activity closes before initViews, which would
        // otherwise dereference the null item.
        if (!initData(savedInstanceState)) {
            showToastMsg(R.string.get_monitor_data_failed_and_try_again);
            finish();
            return;
        }

        // Runs after monitorOperationManager is set and the recording query has already been
        // requested.
        initOtherData();

        initViews();
        initOtherView();

        // Attaches the surface callback of the monitor chosen in initData to the matching holder.
        if (!initeActivity()) {
            finish();
            return;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the item so that a recreated activity restores it in initData rather than
        // rereading the Intent.
        outState.putSerializable(KEY_MONITOR_ITEM, monitorItem);
        super.onSaveInstanceState(outState);
    }

    abstract protected void initOtherData();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Preview is stopped entirely, while playback is only paused and its timer cleared. After
        // the user returns, the play button resumes the paused playback through playBackRestart.
        if (playState == PLAY_STATE_PREVIEW) {
            stopPreview();
            playState = PLAY_STATE_NO_PLAY;
        } else if (playState == PLAY_STATE_PLAY_BACK) {
            if (null != monitorOperationManager) {
                //暂停回放
                monitorOperationManager.playbackControl("playBackPause");
                playState = PLAY_STATE_PLAY_BACK_PAUSE;
                playBtn.setText(R.string.icon_font_btn_play);
                cleanTimeListener();
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops voice talk, live play and playback through stopPreview. This is skipped when
        // initData failed before the manager was obtained.
        if (null != monitorOperationManager){
            monitorOperationManager.hideLoading();
            stopPreview();
        }

        // Removes every pending timer tick so that myTimerRun cannot fire after the activity is
        // gone.
        TimerHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    abstract protected void initOtherView();

    /**
     * Binds fields to layout views. The last line hides R.id.playbackBtn, which is also
     * selectTimeBtn; initViews later makes it visible again, so initViews must keep running after
     * this method.
     */
    private void findView() {
        container = (RelativeLayout) findViewById(R.id.container);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        title = (TextView) findViewById(R.id.title_monitor);
        backBtn = (ImageButton) findViewById(R.id.titleBack);
        button = (Button) findViewById(R.id.optionBtn);
        selectTimeBtn = (IconFontTextView) findViewById(R.id.playbackBtn);

        surfaceLayout = (RelativeLayout) findViewById(R.id.playback_Sur_layout);
        watermarkLayout = (LinearLayout) findViewById(R.id.layout_watermark);
        surfaceView = (SurfaceView) findViewById(R.id.playback_Sur_Player);
        surfaceView2 = (SurfaceView) findViewById(R.id.playback_Sur_Player2);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder2 = surfaceView2.getHolder();

        timeSelectLine = findViewById(R.id.time_select_line);
        nowSelectTime = findViewById(R.id.text_select_time);
        playBtn = findViewById(R.id.play_btn);
        slowBtn = findViewById(R.id.slow_btn);
        speedBtn = findViewById(R.id.speed_btn);
        speedMultipleView = findViewById(R.id.text_multiple_playback_speed);

        findViewById(R.id.voiceTalkBtn).setVisibility(View.GONE);
        findViewById(R.id.playbackBtn).setVisibility(View.GONE);
    }

    /**
     * 数据初始化
     *
     * @param savedInstanceState
     * @return
     */
    protected boolean initData(Bundle savedInstanceState) {

        // A saved Bundle takes priority over the Intent, so recreation keeps the item that was
        // shown before.
        if (savedInstanceState != null) {
            monitorItem = (MonitorItemJsonBean.MonitorItem) savedInstanceState.getSerializable(KEY_MONITOR_ITEM);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                monitorItem = (MonitorItemJsonBean.MonitorItem) intent.getSerializableExtra(KEY_MONITOR_ITEM);
            }else {
                monitorItem = null;
            }
        }

        if (null == monitorItem) {
            return false;
        }

        // Obtained only after an item is found, so a failed initData leaves it null; onDestroy and
        // stopPreview check for that.
        monitorOperationManager = MonitorOperationManager.getInstance();

        // Without both bounds on the item, the query covers the last 24 hours: 24 × 60 × 60 × 1000
        // = 86,400,000 ms before now.
        if (TextUtils.isEmpty(monitorItem.getStartTime()) || TextUtils.isEmpty(monitorItem.getEndTime())){
            getPlayBackFileList(System.currentTimeMillis() - 24 * 60 * 60 * 1000, System.currentTimeMillis());
        }else {
            try {
                // Bounds use the pattern yyyy-MM-dd HH:mm:ss. A parse failure only shows the
                // no-data toast and leaves firstItemStartTime at -1, yet the method still returns
                // true, so the play button later starts live preview.
                SimpleDateFormat dateFormatYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date s = dateFormatYMDHMS.parse(monitorItem.getStartTime());
                Date e = dateFormatYMDHMS.parse(monitorItem.getEndTime());

                getPlayBackFileList(s.getTime(), e.getTime());

            } catch (Exception e) {
                e.printStackTrace();
                showToastMsg(R.string.playback_no_data);
            }
        }

        return true;
    }

    /**
     * 布局控件初始化
     */
    private void initViews() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        title.setText(R.string.title_playback);

        // The title bar's option button is not used here; selectTimeBtn becomes the entry point to
        // the time-range dialog.
        button.setVisibility(View.GONE);

        selectTimeBtn.setVisibility(View.VISIBLE);
        selectTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置开始时间和结束时间,搜索录像并显示列表
                showPlaybackWindow();
            }
        });

        // Shows the current time until the file list arrives and moves the timeline to its first
        // file.
        nowSelectTime.setText(getString(R.string.playback_start_time) + ":" + df.format(new Date()));

        //surface宽高比4：3
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Height is three quarters of the screen width, giving 4:3; a 1080 px wide screen gets an
        // 810 px tall video. Both surfaces and the watermark layer receive this same params
        // object, so all three share the size.
        int screenWidth = dm.widthPixels;
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        linearParams.height = (int) (screenWidth * 0.75f);
        surfaceView.setLayoutParams(linearParams);
        surfaceView2.setLayoutParams(linearParams);
        watermarkLayout.setLayoutParams(linearParams);

        //时间轴点击事件
        timeSelectLine.setListener(new ZFTimeLine.OnTimeLineListener() {

            @Override
            public void onStartTouch() {
                // This only changes the state and does not stop current playback. didMoveToDate
                // then starts a fresh one. Preview keeps its state so startPlayBack can stop it.
                if (playState != PLAY_STATE_PREVIEW) {
                    playState = PLAY_STATE_NO_PLAY;
                }
            }

            @Override
            public void didMoveToDate(long timers) {
                startPlayBack(timers);
            }

            @Override
            public void onDateChange(long timers) {
                // Only the label follows the finger during a drag; playback starts in
                // didMoveToDate.
                nowSelectTime.setText(getString(R.string.playback_start_time) + ":" + df.format(new Date(timers)));
            }
        });

        //开始播放暂停按钮事件
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaviour depends on the state. Preview is stopped, which leaves the no-play
                // state, so the next press starts playback. Playback is paused via playBackPause,
                // and a paused playback resumes via playBackRestart. Any other state starts a new
                // playback at the timeline's current time.
                if (playState == PLAY_STATE_PREVIEW) {
                    stopPreview();
                    playBtn.setText(R.string.icon_font_btn_play);
                } else if (playState == PLAY_STATE_PLAY_BACK) {
                    if (null != monitorOperationManager) {
                        //暂停回放
                        monitorOperationManager.playbackControl("playBackPause");
                        playState = PLAY_STATE_PLAY_BACK_PAUSE;
                        playBtn.setText(R.string.icon_font_btn_play);
                        cleanTimeListener();
                    }
                } else if (playState == PLAY_STATE_PLAY_BACK_PAUSE) {
                    if (null != monitorOperationManager) {
                        //恢复回放
                        monitorOperationManager.playbackControl("playBackRestart");
                        playState = PLAY_STATE_PLAY_BACK;
                        playBtn.setText(R.string.icon_font_btn_pause);
                        // Passing -1 makes setTimeListener measure from lastSetTimerDate. Pausing
                        // set that to -1, so the elapsed time is huge and the delay becomes a full
                        // minute divided by the speed.
                        setTimeListener(nowMultiple, -1);
                    }
                } else {//真正开始播放
                    startPlayBack(timeSelectLine.getCurrentInterval());
                }
            }
        });

        //慢放
        slowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press halves the speed: from 1 the presses give 0.5, 0.25, 0.125 and
                // 0.0625, after which the > 1/16 check blocks further presses. It works while
                // playing or paused and marks the state as playing.
                if ((playState == PLAY_STATE_PLAY_BACK || playState == PLAY_STATE_PLAY_BACK_PAUSE)
                        && nowMultiple > MULTIPLE_SLOW_16 && null != monitorOperationManager){
                    //慢放
                    monitorOperationManager.playbackControl("playBackSlow");
                    nowMultiple = nowMultiple / 2;
                    changeSpeedMultiple(nowMultiple, -1);
                    //播放时控件显示暂停
                    playState = PLAY_STATE_PLAY_BACK;
                    playBtn.setText(R.string.icon_font_btn_pause);
                }
            }
        });

        //快放
        speedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press doubles the speed through 1, 2, 4, 8 and 16; after that the < 16
                // check blocks further presses. Like slow, it also works while paused and marks
                // the state as playing.
                if ((playState == PLAY_STATE_PLAY_BACK || playState == PLAY_STATE_PLAY_BACK_PAUSE)
                        && nowMultiple < MULTIPLE_SPEED_16 && null != monitorOperationManager){
                    //快放
                    monitorOperationManager.playbackControl("playBackSpeed");
                    nowMultiple = nowMultiple * 2;
                    changeSpeedMultiple(nowMultiple, -1);
                    //播放时控件显示暂停
                    playState = PLAY_STATE_PLAY_BACK;
                    playBtn.setText(R.string.icon_font_btn_pause);
                }
            }
        });


        //添加surfaceView
        switch (monitorItem.getMonitorType()) {
            // Shows only the surface that each monitor type draws into: "haikang" uses
            // surfaceView2, "dahua" uses surfaceView and "huamai" uses neither. Other types keep
            // the layout's own visibility.
            case "huamai"://华脉
                surfaceView2.setVisibility(View.GONE);
                surfaceView.setVisibility(View.GONE);
                break;

            case "haikang"://海康
                surfaceView2.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                break;

            case "dahua"://大华
                surfaceView2.setVisibility(View.GONE);
                surfaceView.setVisibility(View.VISIBLE);
                break;
        }

        // When the item has a teacher number, that number is drawn as sliding text over the video
        // in the watermark layer.
        if (!TextUtils.isEmpty(monitorItem.getTeacherNo())) {
            final RandomSlidingTextView textView = new RandomSlidingTextView(this);
            textView.setText(monitorItem.getTeacherNo());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            // White at alpha 0xB3 out of 0xFF, about 70% opaque.
            textView.setTextColor(Color.argb(0xB3, 0xFF, 0xFF, 0xFF));
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The view is added one second after initViews, through a Handler separate from
            // TimerHandler.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    watermarkLayout.addView(textView, lp);
                }
            }, 1000);
        }
    }

    /**
     * 获取回放文件列表信息
     */
    private void getPlayBackFileList(final long startTime, final long endTime) {
        // Binds a monitor for the item's type, then asks the manager for recordings between
        // startTime and endTime in milliseconds; the results fill the timeline asynchronously.
        switch (monitorItem.getMonitorType()) {
            case "huamai"://华脉
                // "huamai" binds no monitor and still goes on to the query with whichever monitor
                // is current.
                break;

            case "haikang"://海康
                // The monitor is replaced only when the current one is of a different class, so
                // repeated queries reuse the same instance and its surface.
                if (!(monitorOperationManager.getMonitor() instanceof HaikangMonitor)) {
                    monitorOperationManager.setIMonitor(new HaikangMonitor(this, surfaceView2));
                }
                break;

            case "dahua"://大华
                if (!(monitorOperationManager.getMonitor() instanceof DahuaMonitor)) {
                    monitorOperationManager.setIMonitor(new DahuaMonitor(this, surfaceView));
                }
                break;

            // Unknown types show a toast and query nothing, leaving the list and range fields
            // unchanged.
            default:
                showToastMsg(getString(R.string.monitor_toast_have_not_monitor_type));
                return;
        }

        monitorOperationManager.getPlayBackInfo(monitorItem, startTime, endTime, new IMonitor.GetPlayBackInfoCallBack() {
            @Override
            public void getDataSuccess(ArrayList<PlayBackItemBean> playBackItemBeans) {

                // A null or empty result only shows the no-data toast and keeps the previous list
                // and range.
                if (playBackItemBeans != null && playBackItemBeans.size() > 0) {
                    playBackFileList = playBackItemBeans;

                    if (playBackFileList.size() == 0) {
                        firstItemStartTime = -1;
                        lastItemEndTime = System.currentTimeMillis();
                    } else {
                        // The range comes from the first file's start and the last file's end, so
                        // the list is taken to be in time order. Each edge is clamped to the
                        // requested window and written back into the edge items. A request for
                        // 08:00–10:00 with files 07:30–08:40 and 09:00–10:30 gives 08:00–10:00.
                        firstItemStartTime = playBackFileList.get(0).getStartTime();
                        lastItemEndTime = playBackFileList.get(playBackFileList.size() - 1).getEndTime();

                        //对时间进行处理，不能小于设定时间的最小值，不能大于设定时间的最大值
                        if (firstItemStartTime < startTime) {
                            firstItemStartTime = startTime;
                            playBackFileList.get(0).setStartTime(startTime);
                        }

                        if (lastItemEndTime > endTime) {
                            lastItemEndTime = endTime;
                            playBackFileList.get(playBackFileList.size() - 1).setEndTime(endTime);
                        }
                    }


                    //转到主线程进行刷线
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // View updates go through runOnUiThread, which runs the block
                            // immediately when already on the UI thread and posts it otherwise.
                            timeSelectLine.setCalstuff(playBackFileList);

                            if (firstItemStartTime > -1) {
                                timeSelectLine.moveTodate(firstItemStartTime);
                                nowSelectTime.setText(getString(R.string.playback_start_time)
                                        +":"+df.format(new Date(firstItemStartTime)));
                            }
                        }
                    });

                } else {
                    showToastMsg(R.string.playback_no_data);
                }
            }

            @Override
            public void getDataFailed() {
                showToastMsg(R.string.playback_no_data);
            }
        });
    }

    /**
     * 音量改变的监听事件
     *
     * @param keyCode
     * @return
     */
    public boolean onKeyDown(int keyCode) {
        // Volume keys raise or lower the music stream and show the system volume UI. Back stops
        // everything through finishActivity. Every path returns true, so the key counts as
        // consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (null != mAudioManager) {
                    //音量+
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (null != mAudioManager) {
                    //音量-
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                finishActivity();
                break;

        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without an AudioManager (no preview yet) the volume keys keep the system's handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || (null != mAudioManager
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))) {
            return onKeyDown(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 时间轴时间变化抬起之后开始播放
     *
     * @param startTime
     */
    private void startPlayBack(long startTime) {

        // No file list, so play means live preview.
        if (firstItemStartTime == -1){//如果没有数据，开始预览
            startPreview();
            return;
        }

        // Past the last file: switch to preview once and put the label and timeline at the list's
        // end. When already previewing, nothing changes.
        if (startTime >= lastItemEndTime){
            if (playState != PLAY_STATE_PREVIEW){
                //如果大于当前最大的时间，说明已经超出回放文件范围，开始最新的文件
                startPreview();
                nowSelectTime.setText(getString(R.string.playback_start_time)
                        +":"+df.format(new Date(lastItemEndTime)));
                timeSelectLine.moveTodate(lastItemEndTime);
            }
            return;
        }

        // Only the no-play, paused and preview states start a new playback; preview is stopped
        // first. onStartTouch sets the no-play state unless previewing, so dragging the timeline
        // always leads here, and a drag while playing still gets a fresh start.
        if (playState == PLAY_STATE_NO_PLAY || playState == PLAY_STATE_PLAY_BACK_PAUSE
                || playState == PLAY_STATE_PREVIEW) {//只有未播放、暂停或预览状态才可以使用回放功能
            if (playState == PLAY_STATE_PREVIEW) {
                stopPreview();
            }
            // Looks for a file containing startTime; if none does, it tracks the earliest file
            // start after it. With files 08:00–08:40 and 09:00–10:00, a start of 08:50 matches no
            // file and becomes 09:00, and the timeline jumps there.
            boolean haveStartTime = false;
            /**
             * 最小可用时间
             */
            long minSoonestTime = System.currentTimeMillis();

            for (PlayBackItemBean playBackItemBean : playBackFileList) {
                long itemStartTime = playBackItemBean.getStartTime();
                long itemEndTime = playBackItemBean.getEndTime();

                if (startTime >= itemStartTime && startTime <= itemEndTime) {
                    haveStartTime = true;
                    break;
                }

                if (startTime < itemStartTime && itemStartTime < minSoonestTime) {
                    minSoonestTime = itemStartTime;
                }
            }

            // minSoonestTime starts at the current time, so it only moves to file starts earlier
            // than now.
            if (!haveStartTime) {//如果不再文件范围内，从最小的可用时间开始
                startTime = minSoonestTime;

                timeSelectLine.moveTodate(startTime);
            }

            // Attaches the current monitor's surface callback to its holder before playback is
            // requested.
            if (!initeActivity()) {
                finish();
                return;
            }

            // For "dahua" items on the first playback only, surfaceView is replaced by a new view
            // of the same 4:3 size, and a new DahuaMonitor is bound to it. Its callback is
            // attached before the view joins surfaceLayout. Later calls to initeActivity and
            // startPreview use the new view through the reassigned field.
            if ("dahua".equals(monitorItem.getMonitorType()) &&
                    needReSetSurface) {

                //surface宽高比4：3
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                linearParams.height = (int) (screenWidth * 0.75f);
                surfaceLayout.removeView(surfaceView);
                surfaceView = new SurfaceView(this);
                surfaceView.setLayoutParams(linearParams);
                monitorOperationManager.setIMonitor(new DahuaMonitor(this, surfaceView));
                SurfaceHolder.Callback callback = monitorOperationManager.getSurfaceCallback(surfaceView);
                surfaceHolder = surfaceView.getHolder();
                surfaceHolder.addCallback(callback);
                surfaceLayout.addView(surfaceView);
                needReSetSurface = false;
            }

            final long startTimeForHandle = startTime;

            nowSelectTime.setText(getString(R.string.playback_start_time)
                    +":"+df.format(new Date(startTimeForHandle)));

            Log.e("devlog", "startPlayBack startTime："+startTimeForHandle+"endTime: "+lastItemEndTime);
            // Plays from the chosen time through lastItemEndTime. The state becomes playing only
            // once PlayBackSuccess fires.
            monitorOperationManager.playbackMonitor(monitorItem, WHICH_STR, startTimeForHandle, lastItemEndTime, new IMonitor.PlayBackCallBack() {
                @Override
                public void PlayBackSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resets to 1x and schedules the tick for the next whole minute after
                            // the start time.
                            changeSpeedMultiple(MULTIPLE_SPEED_1, startTimeForHandle);
                            playBtn.setText(R.string.icon_font_btn_pause);

                            playState = PLAY_STATE_PLAY_BACK;
                        }
                    });

                }

                @Override
                public void refreshPlayBackProgress(final long nowTime) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress labels drop the start-time prefix, and the timeline follows
                            // playback.
                            nowSelectTime.setText(df.format(new Date(nowTime)));
                            timeSelectLine.moveTodate(nowTime);
                        }
                    });
                }
            });

        }else {
            // In the playing state no new playback starts; only the label moves to the requested
            // time.
            nowSelectTime.setText(getString(R.string.playback_start_time)
                    +":"+df.format(new Date(startTime)));
        }
    }

    /**
     * 开始预览视频
     */
    public void startPreview() {

        // Binds the monitor for the type as getPlayBackFileList does and shows its surface.
        // "huamai" keeps the current monitor and surfaces. An unknown type shows a toast but still
        // goes on to login and play.
        switch (monitorItem.getMonitorType()) {
            case "huamai"://华脉

                break;

            case "haikang"://海康
                if (!(monitorOperationManager.getMonitor() instanceof HaikangMonitor)) {
                    monitorOperationManager.setIMonitor(new HaikangMonitor(this, surfaceView2));
                }
                surfaceView.setVisibility(View.GONE);
                surfaceView2.setVisibility(View.VISIBLE);
                break;

            case "dahua"://大华
                if (!(monitorOperationManager.getMonitor() instanceof DahuaMonitor)) {
                    monitorOperationManager.setIMonitor(new DahuaMonitor(this, surfaceView));
                }
                surfaceView2.setVisibility(View.GONE);
                surfaceView.setVisibility(View.VISIBLE);
                break;
            default:
                showToastMsg(getString(R.string.monitor_toast_have_not_monitor_type));
                break;
        }

        if (!initeActivity()) {
            finish();
            return;
        }

        // The AudioManager is fetched only when preview starts; before that the volume keys keep
        // the system's handling.
        sound();
        monitorOperationManager.loginAndPlayDevice(monitorItem, WHICH_STR, true);
        playState = PLAY_STATE_PREVIEW;
        // At 1x the timer aligns to the next whole minute of the current wall-clock time.
        changeSpeedMultiple(MULTIPLE_SPEED_1, System.currentTimeMillis());
        playBtn.setText(R.string.icon_font_btn_pause);
    }

    /**
     * 停止播放视频
     */
    protected void stopPreview() {
        // Closes every playback path the manager has open and resets the state and the timer;
        // callers set the play button's icon themselves.
        if (null != monitorOperationManager) {
            monitorOperationManager.stopVoiceTalk();
            monitorOperationManager.stopPlay();
            monitorOperationManager.stopPlayBack();
            monitorOperationManager.Cleanup();
            playState = PLAY_STATE_NO_PLAY;
            cleanTimeListener();
        }
    }

    /**
     * Chooses the holder by monitor class: a HaikangMonitor draws on surfaceView2 and every other
     * monitor on surfaceView. Returns true on every path.
     */
    private boolean initeActivity() {
        if (null != monitorOperationManager) {
            if (monitorOperationManager.getMonitor() instanceof HaikangMonitor) {
                SurfaceHolder.Callback callback = monitorOperationManager.getSurfaceCallback(surfaceView2);
                surfaceHolder2.addCallback(callback);
            } else {
                SurfaceHolder.Callback callback = monitorOperationManager.getSurfaceCallback(surfaceView);
                surfaceHolder.addCallback(callback);
            }
        }
        return true;
    }

    private void sound() {
        mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
    }

    /**
     * 显示回放对话框，设置开始时间和结束时间
     *
     */
    private void showPlaybackWindow() {
        // The range dialog accepts only "haikang" and "dahua" items, the two types for which
        // getPlayBackFileList binds a monitor.
        if (monitorItem == null || IsStringUtil.isEmpty(monitorItem.getMonitorType())
                || (!"haikang".equals(monitorItem.getMonitorType())
                && !"dahua".equals(monitorItem.getMonitorType()))){
            showToastMsg(R.string.monitor_toast_have_not_monitor_type);
            return;
        }

        // Reset for each dialog, so the first pick in each dialog auto-fills the other field.
        isChangeEndTime = false;
        isChangeStartTime = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.transparentAlertDialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.monitor_playback_window_layout, null);

        final TextView startTimeTextView = (TextView) layout.findViewById(R.id.start_time);
        final TextView endTimeTextView = (TextView) layout.findViewById(R.id.end_time);
        Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
        Button confirmButton = (Button) layout.findViewById(R.id.btn_confirm);
        ImageView closeView = (ImageView) layout.findViewById(R.id.close_view);


        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        final SimpleDateFormat dateFormatYMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The fallback end time is fixed when the dialog opens, not when confirm is pressed.
        final String endTimeStr = dateFormatYMDHM.format(new Date());

        startTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onYearMonthDayTimePicker(startTimeTextView, endTimeTextView, true);
            }
        });

        endTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onYearMonthDayTimePicker(startTimeTextView, endTimeTextView, false);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = startTimeTextView.getText().toString();
                String endTime = endTimeTextView.getText().toString();

                // The dialog closes before validation, so an empty start or a bad range needs a
                // new dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (IsStringUtil.isEmpty(startTime)) {
                    showToastMsg(R.string.please_select_playback_start_time);
                    return;
                }

                if (IsStringUtil.isEmpty(endTime)) {
                    endTime = endTimeStr;
                }

                try {
                    Date s = dateFormatYMDHM.parse(startTime);
                    Date e = dateFormatYMDHM.parse(endTime);

                    // An end strictly after the start stops current play and reloads the file list
                    // for the new window. An equal or earlier end shows an error toast.
                    if (e.getTime() > s.getTime()) {
                        stopPreview();
                        playBtn.setText(R.string.icon_font_btn_play);
                        getPlayBackFileList(s.getTime(), e.getTime());
                    } else {
                        showToastMsg(R.string.select_playback_error_time);
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged; the dialog is already closed and nothing
                    // reloads.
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
    }

    /**
     * Record whether the user has picked each field in the current dialog. Once a field is picked,
     * choosing the other one no longer overwrites it.
     */
    private boolean isChangeStartTime = false;
    private boolean isChangeEndTime = false;

    public void onYearMonthDayTimePicker(final TextView StartTimeView, final TextView endTimeView, final boolean isShowStartBtn) {

        // With both bounds on the item, the wheels are limited to its dates and times. Otherwise
        // they cover the last ten years up to now, with times up to the current minute.
        DateTimePicker picker = new DateTimePicker(this, 3);
        if (!TextUtils.isEmpty(monitorItem.getStartTime()) && !TextUtils.isEmpty(monitorItem.getEndTime())){
            try {
                SimpleDateFormat dateFormatYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date s = dateFormatYMDHMS.parse(monitorItem.getStartTime());
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.setTime(s);

                int startYear = calendarStart.get(Calendar.YEAR);
                int startMonth = calendarStart.get(Calendar.MONTH) + 1;
                int startDay = calendarStart.get(Calendar.DAY_OF_MONTH);
                // AM gives HOUR (0–11) and PM gives HOUR + 12, so 3 PM becomes 15; the result
                // equals HOUR_OF_DAY.
                int startHour = calendarStart.get(Calendar.AM_PM) == Calendar.AM
                        ? calendarStart.get(Calendar.HOUR) : calendarStart.get(Calendar.HOUR) + 12;
                int startMinute = calendarStart.get(Calendar.MINUTE);

                Date e = dateFormatYMDHMS.parse(monitorItem.getEndTime());
                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTime(e);

                int endYear = calendarEnd.get(Calendar.YEAR);
                int endMonth = calendarEnd.get(Calendar.MONTH) + 1;
                int endDay = calendarEnd.get(Calendar.DAY_OF_MONTH);
                int endHour = calendarEnd.get(Calendar.AM_PM) == Calendar.AM
                        ? calendarEnd.get(Calendar.HOUR) : calendarEnd.get(Calendar.HOUR) + 12;
                int endMinute = calendarEnd.get(Calendar.MINUTE);

                picker.setDateRangeStart(startYear, startMonth, startDay);
                picker.setDateRangeEnd(endYear, endMonth, endDay);

                picker.setSelectedItem(startYear, startMonth, startDay + 1, 0, 0);

                picker.setTimeRangeStart(startHour, startMinute);
                picker.setTimeRangeEnd(endHour, endMinute);

            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.AM_PM) == Calendar.AM ? calendar.get(Calendar.HOUR) : calendar.get(Calendar.HOUR) + 12;
            int minute = calendar.get(Calendar.MINUTE);

            // The range starts on the same month and day, ten years back.
            picker.setDateRangeStart(year - 10, month, day);
            picker.setDateRangeEnd(year, month, day);

            picker.setSelectedItem(year, month, day, hour, minute);

            picker.setTimeRangeStart(0, 0);
            picker.setTimeRangeEnd(hour, minute);

        }

        picker.setActionButtonTop(false);
        picker.setCanLinkage(true);
        picker.setTitleText(R.string.select_date_time);
        picker.setWeightEnable(true);
        picker.setWheelModeEnable(true);
        picker.setCanLoop(false);
        LineConfig config = new LineConfig();
        config.setColor(Color.BLUE);//线颜色
        config.setAlpha(100);//线透明度
        config.setVisible(true);
        picker.setLineConfig(config);
        picker.setLabel(null, null, null, null, null);

        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {

                // Calendar months are zero-based, hence month - 1 here and + 1 when formatting.
                // The text is not zero-padded, so 08:05 shows as 8:5.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day),
                        Integer.parseInt(hour), Integer.parseInt(minute));

                Calendar newCalendar = Calendar.getInstance();

                if (isShowStartBtn){
                    isChangeStartTime = true;
                    StartTimeView.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                            + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                            + calendar.get(Calendar.MINUTE));

                    // If the end was never picked, it is filled with start + 24 h (86,400,000 ms),
                    // capped at the item's end time. If that end time is empty or cannot be
                    // parsed, the cap is skipped and the uncapped value is shown.
                    if (!isChangeEndTime) {
                        long newTime = calendar.getTimeInMillis() + (long) 24 * 60 * 60 * 1000;
                        newCalendar.setTimeInMillis(newTime);

                        try {
                            SimpleDateFormat dateFormatYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date limitTime = dateFormatYMDHMS.parse(monitorItem.getEndTime());
                            if (newTime > limitTime.getTime()){
                                newCalendar.setTime(limitTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        endTimeView.setText(newCalendar.get(Calendar.YEAR) + "-" + (newCalendar.get(Calendar.MONTH) + 1)
                                + "-" + newCalendar.get(Calendar.DAY_OF_MONTH) + " " + newCalendar.get(Calendar.HOUR_OF_DAY)
                                + ":" + newCalendar.get(Calendar.MINUTE));
                    }
                }else {
                    isChangeEndTime = true;
                    endTimeView.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1)
                            + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY)
                            + ":" + calendar.get(Calendar.MINUTE));

                    if (!isChangeStartTime){
                        // Mirror case: start = end − 24 h, raised to the item's start time when it
                        // would fall earlier. A parse failure keeps the uncapped value.
                        long newTime = calendar.getTimeInMillis() - (long) 24 * 60 * 60 * 1000;
                        newCalendar.setTimeInMillis(newTime);

                        try {
                            SimpleDateFormat dateFormatYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date limitTime = dateFormatYMDHMS.parse(monitorItem.getStartTime());
                            if (newTime < limitTime.getTime()){
                                newCalendar.setTime(limitTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        StartTimeView.setText(newCalendar.get(Calendar.YEAR) + "-" + (newCalendar.get(Calendar.MONTH) + 1) + "-"
                                + newCalendar.get(Calendar.DAY_OF_MONTH) + " " + newCalendar.get(Calendar.HOUR_OF_DAY) + ":"
                                + newCalendar.get(Calendar.MINUTE));
                    }
                }

            }
        });
        picker.show();
    }

    /**
     * Sets nowMultiple, shows the matching label and restarts the minute timer. A value that
     * matches no constant keeps nowMultiple but shows 1x and leaves the timer untouched.
     */
    private void changeSpeedMultiple(double multiple, long timeInMillis) {
        nowMultiple = multiple;

        if (multiple == MULTIPLE_SPEED_1){
            speedMultipleView.setText(R.string.playback_speed_1);
        }else if (multiple == MULTIPLE_SPEED_2){
            speedMultipleView.setText(R.string.playback_speed_2);
        }else if (multiple == MULTIPLE_SPEED_4){
            speedMultipleView.setText(R.string.playback_speed_4);
        }else if (multiple == MULTIPLE_SPEED_8){
            speedMultipleView.setText(R.string.playback_speed_8);
        }else if (multiple == MULTIPLE_SPEED_16){
            speedMultipleView.setText(R.string.playback_speed_16);
        }else if (multiple == MULTIPLE_SLOW_2){
            speedMultipleView.setText(R.string.playback_slow_2);
        }else if (multiple == MULTIPLE_SLOW_4){
            speedMultipleView.setText(R.string.playback_slow_4);
        }else if (multiple == MULTIPLE_SLOW_8){
            speedMultipleView.setText(R.string.playback_slow_8);
        }else if (multiple == MULTIPLE_SLOW_16){
            speedMultipleView.setText(R.string.playback_slow_16);
        }else {
            //未知倍数时不重设计时器
            speedMultipleView.setText(R.string.playback_speed_1);
            return;
        }

        setTimeListener(multiple, timeInMillis);

    }

    /**
     * Used by both the back button and the back key, so leaving stops playback before the activity
     * finishes.
     */
    public void finishActivity() {
        stopPreview();
        finish();
    }

    /**
     * Schedules myTimerRun. A positive time aligns to its next minute: a remainder of 15,000 ms
     * gives 45,000 ms. With -1, the time since the last scheduling counts: 20,000 ms elapsed gives
     * 40,000 ms. Under 2,000 ms, or a full minute or more (including after cleanTimeListener's
     * -1), gives 60,000 ms. The delay is then divided by the speed: 40,000 ms at 2x is 20,000 ms,
     * and 60,000 ms at 0.5x is 120,000 ms.
     */
    private void setTimeListener(double multiple, long newTimeIntervalMillis) {

        long interval = System.currentTimeMillis() - lastSetTimerDate;
        if (newTimeIntervalMillis > 0){
            interval = TIMER_INTERVAL - newTimeIntervalMillis % TIMER_INTERVAL;
        }else if (interval >= 2 * 1000 && interval < TIMER_INTERVAL){
            interval = TIMER_INTERVAL - interval;
        }else {
            interval = TIMER_INTERVAL;
        }

        interval = (int) (interval / multiple);

        // Removing first keeps at most one tick of this runnable pending.
        TimerHandler.removeCallbacks(myTimerRun);
        TimerHandler.postDelayed(myTimerRun, interval);
        lastSetTimerDate = System.currentTimeMillis();
    }

    /**
     * Also resets lastSetTimerDate, so the next setTimeListener call with -1 waits a full minute.
     */
    private void cleanTimeListener(){
        TimerHandler.removeCallbacks(myTimerRun);
        lastSetTimerDate = -1;
    }

    {
        // Instance initializer. Handler() binds to the looper of the thread constructing the
        // activity, and the field is set before onCreate runs.
        TimerHandler = new Handler();

        myTimerRun=new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                // The tick reschedules itself with -1, so each next delay comes from the time
                // since this tick was scheduled. After a 45,000 ms wait at 1x, the next delay is
                // 60,000 − 45,000 = 15,000 ms. It keeps running until cleanTimeListener or
                // onDestroy removes it.
                setTimeListener(nowMultiple, -1);
            }
        };
    }
}
