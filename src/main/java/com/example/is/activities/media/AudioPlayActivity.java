/*
 * Plays one audio file, using a local path when that file exists and otherwise a network URL. The
 * screen has a seek bar, elapsed and total time labels, and a play/pause button. onCreate takes
 * the sources from saved state or the intent, binds the views, and calls initPlayer, which
 * prepares a MediaPlayer asynchronously behind a spinner. While audio plays, a background thread
 * keeps reading the position and posts message 111 to the main-thread handler to move the seek
 * bar; completion posts 222 to reset the UI. The isFirstPlay and isPause flags decide whether a
 * tap on the button seeks and starts, or toggles pause.
 */
package com.example.is.activities.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.is.R;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.BaseActivitySimple;

import org.xutils.common.Callback;

import java.io.File;

/**
 * 语音播放
 */
public class AudioPlayActivity extends BaseActivitySimple implements View.OnClickListener {
    private static final String TAG = "AudioPlayActivity";

    /**
     * These keys are shared by the intent extras and the saved instance state, so a recreated
     * activity finds the same sources.
     */
    private final static String INTENT_KEY_URL = "url";
    private final static String INTENT_KEY_LOACL_URL = "loaclurl";
    private ImageButton backBtn;

    private TextView actualTime;//实际时间
    private TextView allTime;//全部时间
    private SeekBar seekbar;//进度条
    private TextView hintText;//提示文字

    private ImageView playBtn;//播放按钮
    private LinearLayout layout;
    private String navicolor;//背景颜色


    /**
     * This flag becomes true only in onPrepared, and startPlay refuses to play until then.
     */
    private boolean ready = false;
    private MediaPlayer player;

    private String localUrl;
    private String internetUrl;

    /**
     * The duration is in milliseconds and becomes the seek bar maximum, so seek bar progress is a
     * playback position in ms.
     */
    private int audioTime;

    private Callback.Cancelable httpCancelable;
    private ProgressDialog loading;

    /**
     * Each addThread call replaces this reference, so stopThread interrupts only the most recent
     * updater.
     */
    private Thread timeThread;

    /**
     * 判断本次是否是第一次播放
     */
    private int isFirstPlay = 1;
    /**
     * 判断是否暂停
     */
    private boolean isPause = false;

    /**
     * 该类是一个判断播放位置，显示当前位置
     * arg1:作用  跳转  接受数字
     * 111:移动进度条
     * 222:停止播放
     */
    Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            // For message 111, arg1 carries the current position in ms.
            switch (msg.what) {
                case 111:
                    seekbar.setProgress(msg.arg1);
                    actualTime.setTextColor(Color.rgb(0xe5, 0x4d, 0x42));
                    actualTime.setText(getTime(msg.arg1));
                    break;
                case 222:
                    // Dropping the queued 111 messages keeps a late position update from
                    // overwriting the reset below.
                    handler.removeMessages(111);
                    playBtn.setImageDrawable(getResources().getDrawable(R.drawable.play_3));
                    actualTime.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                    actualTime.setText("00:00:00");
                    seekbar.setProgress(0);
                    hintText.setText(getString(R.string.play_audio_unstart));
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * This flag is false when the local file is unusable; initPlayer reads it to choose between
     * the two sources.
     */
    private boolean urlType = true;//participate in judgment  urlType == true   loclaUrl playing
    /**
     * @方法名：onCreate
     * @描述：Called when the activity is first created.
     * @param savedInstanceState
     * @return void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除 TITLE 的意思
        setContentView(R.layout.activity_audio_play);

        // On recreation, the saved state is used in place of the original intent extras.
        if (savedInstanceState != null) {
            localUrl = savedInstanceState.getString(INTENT_KEY_LOACL_URL);
            internetUrl = savedInstanceState.getString(INTENT_KEY_URL);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                localUrl = intent.getStringExtra(INTENT_KEY_LOACL_URL);
                internetUrl = intent.getStringExtra(INTENT_KEY_URL);
            } else {
	            // finish() does not stop this method, but both URLs stay null here, so the check
	            // below also calls finish and returns before any view is touched.
	            ToastUtil.showToast(this, R.string.toast_play_no_url);
                finish();
            }
        }
        // The local path is used only if it is non-empty and the file exists. For example, an
        // empty local path with a non-empty URL switches urlType to false and streams from the
        // network.
        if (localUrl == null || localUrl.equals("") || !new File(localUrl).exists()) {
            if (internetUrl == null || internetUrl.equals("")) {
                finish();

                return;
            }
            urlType = false;
        }
        findViews();
        setListener();
        StatusBarUtil.initSystemBar(this , layout);
        // A value in 0x form is converted to # notation; with no such value, the title bar gets
        // the default color.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }



        initPlayer();
    }

    /**
     * @方法名：findViews
     * @描述：初始化控件
     * @return void
     */
    private void findViews() {
        TextView title = (TextView) findViewById(R.id.title);
        backBtn = (ImageButton) findViewById(R.id.titleBack);

        layout = (LinearLayout) findViewById(R.id.title_layout);

        actualTime = (TextView) findViewById(R.id.tv_audio_play);
        allTime = (TextView) findViewById(R.id.tv_end);
        seekbar = (SeekBar) findViewById(R.id.seek_audio_play);
        playBtn = (ImageView) findViewById(R.id.play_btn);
        hintText = (TextView) findViewById(R.id.tv_hint);

        title.setVisibility(View.VISIBLE);
        title.setText(R.string.audio_play);
        hintText.setText(R.string.resources_loading);
    }

    /**
     * @方法名：setListener
     * @描述：Set up the listener
     * @return void
     */
    private void setListener() {
        backBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        MySeekBarChangeListener listener = new MySeekBarChangeListener();
        seekbar.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (localUrl != null) {
            outState.putString(INTENT_KEY_LOACL_URL, BaseStringUtil.getUnNullString(localUrl));
        }
        if (internetUrl != null) {
            outState.putString(INTENT_KEY_URL, BaseStringUtil.getUnNullString(internetUrl));
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * @方法名：initPlayer
     * @描述：Initialize the player
     * @return boolean
     */
    private boolean initPlayer() {
        player = new MediaPlayer();

        loading = new ProgressDialog(this);
        loading.setMessage(getString(R.string.resources_loading));
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setCanceledOnTouchOutside(false);
        // The spinner stays up until onPrepared, onError or a setDataSource failure dismisses it.
        loading.show();

        /**
         *            播放完成事件
         */
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Resetting to 1 makes the next tap start over from the seek bar position, which
                // message 222 sets back to 0.
                isFirstPlay = 1;
                stopThread();
                handler.sendEmptyMessage(222);
            }
        });
        /**
         * 当发生错误事件
         */
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.e(TAG, "error");
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }

                ISAlertDialog alertIsDialog = new ISAlertDialog(AudioPlayActivity.this, R.style.ISDialogTheme);
                alertIsDialog.setTitle(R.string.alert_title_error);
                alertIsDialog.setMessage(getString(R.string.alert_message_error));
                alertIsDialog.setCancelable(false);
                alertIsDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View view) {
                        dialog.dismiss();
                        AudioPlayActivity.this.finish();
                    }
                });
                alertIsDialog.show();
                alertIsDialog.setCancelable(false);
                alertIsDialog.show();
                // Returning false tells MediaPlayer the error was not handled, so the completion
                // listener also runs and resets the UI behind the dialog.
                return false;
            }
        });
        /**
         *            配置播放源
         */
        try {
            if (urlType) {
                player.setDataSource(localUrl);
            } else {
                player.setDataSource(internetUrl);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepareAsync();
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    ready = true;
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    // For example, a duration of 95000 ms sets the seek bar maximum to 95000 and
                    // shows 00:01:35 as the total time.
                    audioTime = player.getDuration();
                    seekbar.setMax(audioTime);
                    seekbar.setProgress(0);
                    allTime.setText(getTime(audioTime));
                    hintText.setText(getString(R.string.play_audio_unstart));
                }
            });
            seekbar.setProgress(0);
        } catch (Exception e) {
            e.printStackTrace();

            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            hintText.setText(R.string.resources_error_can_not_play);
            return false;
        }
        return true;
    }

    /**
     * @方法名：startPlay
     * @描述：Start playing
     * @param progress 进度
     * @return void
     */
    private void startPlay(int progress) {
        // progress is a seek bar value and therefore a position in ms, so it can go straight to
        // seekTo.
        if (ready) {
            player.seekTo(progress);
            player.start();

            addThread();
            isFirstPlay = 0;

            playBtn.setImageDrawable(getResources().getDrawable(R.drawable.pause_3));
            hintText.setText(getString(R.string.play_audio_playing));
        } else {
	        ToastUtil.showToast(this, R.string.sorry_audio_resources_not_ready);
        }
    }

    /**
     * @方法名：puseAndRestart
     * @描述：Pause and reopen
     * @return void
     */
    private void puseAndRestart() {
        if (localUrl != null) {
            // While playing and not paused, this pauses; while paused, it resumes; in any other
            // state, nothing happens. It acts only when localUrl is non-null.
            if (player != null && player.isPlaying() && !isPause) {
                player.pause();
                stopThread();
                isPause = true;
                playBtn.setImageDrawable(getResources().getDrawable(R.drawable.play_3));
                hintText.setText(getString(R.string.play_audio_pauseing));
            } else if (isPause) {
                player.start();
                addThread();
                isPause = false;
                playBtn.setImageDrawable(getResources().getDrawable(R.drawable.pause_3));
                hintText.setText(getString(R.string.play_audio_playing));
            }
        }
    }

    /**
     * @方法名：stopPlay
     * @描述：Stop playing
     * @return void
     */
    private void stopPlay() {
        // This acts only while audio is playing, and it resets isFirstPlay so the next tap goes
        // through startPlay.
        if (player != null && player.isPlaying()) {
            player.stop();

            stopThread();
            isFirstPlay = 1;
            playBtn.setImageDrawable(getResources().getDrawable(R.drawable.play_3));
        }
    }


    /**
     * @方法名：getTime
     * @描述：按进度转换时间
     * @param progress 进度
     * @return String
     */
    private String getTime(int progress) {
        // It turns milliseconds into a zero-padded HH:MM:SS string, dropping sub-second parts. For
        // example, 3725000 ms gives 3725 s, which is 62 minutes 5 seconds, then 1 hour 2 minutes,
        // so "01:02:05". An hour count above 99 prints with more digits.
        int second = 0;
        int minute = 0;
        int hour = 0;
        int time;
        time = progress / 1000;
        String timeStr = "00:00:00", hStr, mStr, sStr;
        if (time < 60) {
            second = time;
            if (second < 10) {
                sStr = "00:00:0" + String.valueOf(second);
            } else {
                sStr = "00:00:" + String.valueOf(second);
            }

            timeStr = sStr;
        } else {
            second = time % 60;
            minute = time / 60;

            if (second < 10) {
                sStr = "0" + String.valueOf(second);
            } else {
                sStr = String.valueOf(second);
            }

            if (minute < 60) {
                if (minute < 10) {
                    mStr = "0" + String.valueOf(minute);
                } else {
                    mStr = String.valueOf(minute);
                }
                timeStr = "00:" + mStr + ":" + sStr;
            } else {
                hour = minute / 60;
                minute = minute % 60;

                if (minute < 10) {
                    mStr = "0" + String.valueOf(minute);
                } else {
                    mStr = String.valueOf(minute);
                }
                if (hour < 10) {
                    hStr = "0" + String.valueOf(hour);
                } else {
                    hStr = String.valueOf(hour);
                }

                timeStr = hStr + ":" + mStr + ":" + sStr;
            }

        }
        return timeStr;
    }

        /**
     * @方法名：addThread
     * @描述：加入线程
     * @return void
     */
    private void addThread() {
        /**
         * 这个类是显示进度条
         */
        timeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop posts a 111 message on every pass until interrupted, with no delay
                // between passes. Any exception, such as from a released player, is printed and
                // the loop goes on.
                while (!timeThread.isInterrupted()) {
                    try {
                        int time = player.getCurrentPosition();
                        Message m = new Message();
                        m.what = 111;
                        m.arg1 = time;
                        handler.sendMessage(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        timeThread.start();
    }

        /**
     * @方法名：stopThread
     * @描述：停止线程
     * @return void
     */
    private void stopThread() {
        // Interrupting sets the flag that the updater loop checks, which ends that thread.
        if (timeThread != null && !timeThread.isInterrupted()) {
            timeThread.interrupt();
        }
    }

    /**
     * @方法名：onClick
     * @描述：事件按钮
     * @param v
     * @return void
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBack:
                stopPlay();
                finish();
                break;

            case R.id.play_btn:
                // When isFirstPlay is 1, playback starts from the current seek bar position; when
                // it is 0, the tap toggles pause and resume.
                if (isFirstPlay == 1) {
                    int progress = seekbar.getProgress();
                    startPlay(progress);
                } else if (isFirstPlay == 0) {
                    puseAndRestart();
                }
                break;
        }
    }



    private class MySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                actualTime.setTextColor(Color.rgb(0xe5, 0x4d, 0x42));
                actualTime.setText(getTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging stops the updater and clears queued messages, so stale positions cannot
            // pull the thumb back while the user moves it.
            stopThread();
            handler.removeMessages(111);
            handler.removeMessages(222);
            Log.i(TAG, "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // After a drag, playback is paused and the state returns to first play, so the next
            // tap seeks to the chosen position through startPlay.
            isFirstPlay = 1;
            if (player.isPlaying()) {
                player.pause();
            }
            isPause = false;
            playBtn.setImageDrawable(getResources().getDrawable(R.drawable.play_3));
            hintText.setText(getString(R.string.play_audio_unstart));
        }
    }

    @Override
    protected void onStop() {
        // When the activity leaves the screen while audio plays, puseAndRestart pauses it.
        if (player != null && player.isPlaying()) {
            puseAndRestart();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released here, then set to null so later null checks skip it.
        stopPlay();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Playback stops before the activity closes.
        stopPlay();
        finish();
        super.onBackPressed();
    }

    /**
     * Both helpers build the same extras; this one also passes a request code so the caller can
     * receive a result.
     */
    public static void startActivity(Activity activity, String url, String localUrl, int requestCode) {
        Intent intent = new Intent(activity, AudioPlayActivity.class);
        intent.putExtra(INTENT_KEY_URL, BaseStringUtil.getUnNullString(url));
        intent.putExtra(INTENT_KEY_LOACL_URL, BaseStringUtil.getUnNullString(localUrl));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Context context,  String url, String localUrl) {
        Intent intent = new Intent(context, AudioPlayActivity.class);
        intent.putExtra(INTENT_KEY_URL, BaseStringUtil.getUnNullString(url));
        intent.putExtra(INTENT_KEY_LOACL_URL, BaseStringUtil.getUnNullString(localUrl));
        context.startActivity(intent);
    }
}
