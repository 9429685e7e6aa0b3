/*
 * Records a voice clip, lets the user play, pause or discard it, and uploads the finished file as
 * a multipart post, returning the server result to the calling activity. Callers launch it through
 * startActivity with an upload id and an optional upload address, which are carried as extras and
 * kept across recreation in the saved state. The flags isRecording and isPlaying, plus isFirstPlay
 * and filePath, decide what each button press does: recording is ignored while playing, playback
 * is ignored while recording, and play and upload act only once a recorded file path exists. The
 * upload outcome comes back on the handler, which sets RESULT_OK and closes the screen on success.
 */
package com.example.is.activities.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.utils.net.RecordHttpMultipartPostUtil;
import com.example.is.utils.tool.MediaScanUtil;
import com.example.is.utils.ui.StudyVoiceRecorderViewUtil;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音页面
 */
public class AudioRecordActivity extends BaseActivitySimple implements View.OnClickListener {

    /**
     * Records into the audio directory and reports the resulting file path and duration through
     * the callback passed to finishRecod.
     */
    private StudyVoiceRecorderViewUtil voiceRecorderView;
    private ImageView recordBtn;
    private ImageView deleteBtn;
    private ImageView playBtn;
    private ImageButton uploadBtn;
    private ImageButton backBtn;
    private LinearLayout layout;
    private TextView recordText;
    private TextView playText;
    private boolean isRecording = false;
    private boolean isPlaying = false;
    /**
     * Is -1 until a recording has finished, 1 when the next play press must build a new player,
     * and 0 while a player exists and play toggles pause and resume.
     */
    private int isFirstPlay = -1;
    private MediaPlayer mPlayer;
    /**
     * Is set by the record-complete callback and reset to null on delete; while it is null, play,
     * pause and upload all do nothing.
     */
    private String filePath;
    /**
     * Is the directory the recorder writes into, created on demand before each recording starts.
     */
    private static final String path = ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/audio/";
    /**
     * 上传唯一标示键
     */
    private static final String INTENT_KEY_UUID ="uuid";
    /**
     * 上传接口地址键
     */
    private static final String INTENT_KEY_CALLBACK ="callback";
    /**
     * 上传唯一标示
     */
    private String uuid;
    /**
     * 上传接口地址
     */
    private String uploadInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When microphone access is missing, an explanation dialog comes first: its confirm button
        // starts the runtime request and its cancel button closes the screen.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog.showPermissionDialog(this,
                    getString(R.string.permission_no_audio_record), new ISAlertDialog.OnClickListener() {
                                @Override
                                public void OnClick(ISAlertDialog dialog, View button) {
                                    dialog.dismiss();
                                    AndPermission.with(AudioRecordActivity.this)
                                            .permission(Manifest.permission.RECORD_AUDIO)
                                            .onGranted(new Action() {
                                                @Override
                                                public void onAction(List<String> permissions) {

                                                }
                                            })
                                            .onDenied(new Action() {
                                                @Override
                                                public void onAction(List<String> permissions) {
                                                    // If the user has chosen never to be asked again, a
                                                    // non-cancelable dialog offers the system settings
                                                    // page, and cancelling it closes the screen.
                                                    // Otherwise a toast is shown and the screen closes.
                                                    if (AndPermission.hasAlwaysDeniedPermission(AudioRecordActivity.this,
                                                            Manifest.permission.RECORD_AUDIO)) {
                                                        final SettingService settingService =
                                                                AndPermission.permissionSetting(AudioRecordActivity.this);

                                                        ISAlertDialog alertDialog = new ISAlertDialog(AudioRecordActivity.this, R.style.ISDialogTheme);
                                                        alertDialog.setTitle(R.string.toast_tishi);
                                                        alertDialog.setMessage(getString(R.string.permission_no_audio_record));
                                                        alertDialog.setCancelable(false);
                                                        alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                            @Override
                                                            public void OnClick(ISAlertDialog dialog, View button) {
                                                                dialog.dismiss();
                                                                settingService.execute();
                                                            }
                                                        });
                                                        alertDialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                            @Override
                                                            public void OnClick(ISAlertDialog dialog, View button) {
                                                                dialog.dismiss();
                                                                settingService.cancel();
                                                                AudioRecordActivity.this.finish();
                                                            }
                                                        });
                                                        alertDialog.show();
                                                    } else {
                                                        ToastUtil.showToast(AudioRecordActivity.this, R.string.permission_no_audio_record);
                                                        AudioRecordActivity.this.finish();
                                                    }
                                                }
                                            })
                                            .start();

                                }
                            }
                    , new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View button) {
                            dialog.dismiss();
                            AudioRecordActivity.this.finish();
                        }
                    });
        }

        // The window and layout setup below runs right after the permission dialog is shown,
        // without waiting for its answer.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_audio_record);
        // On a fresh launch the id and address come from the intent extras. On recreation they
        // come from the bundle written in onSaveInstanceState.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            if (null != intent) {
                uuid = intent.getStringExtra(INTENT_KEY_UUID);
                uploadInterface = intent.getStringExtra(INTENT_KEY_CALLBACK);
            } else {
                ToastUtil.showToast(this, R.string.record_no_uuid);
                finish();
            }
        } else {
            uuid = savedInstanceState.getString(INTENT_KEY_UUID);
            uploadInterface = savedInstanceState.getString(INTENT_KEY_CALLBACK);
        }
        // The navigation color is read from the login info held by the application object.
        String color = ((ISApplication) getApplication()).getLoginInfo().getNavicolor();
        findViews();
        setListener();

        StatusBarUtil.initSystemBar(this, layout);

        // Only when the color is null or lacks the "0x" prefix does the title bar get the fixed
        // R.color.zhuangtailan background.
        if (color != null && color.contains("0x")) {
            color.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Null values are left out of the bundle, so they come back as null on restore instead of
        // as the non-null fallback.
        if (null != uuid) {
            outState.putString(INTENT_KEY_UUID, BaseStringUtil.getUnNullString(uuid));
        }
        if (null != uploadInterface) {
            outState.putString(INTENT_KEY_CALLBACK, BaseStringUtil.getUnNullString(uploadInterface));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The player is released here so it does not outlive the activity.
        if (mPlayer != null) {
            stopPlay();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends an active recording, which still produces a file, and pauses
        // active playback. puseAndRestart pauses here because the player is playing whenever
        // isPlaying is true.
        if (isRecording) {
            finishRecord();
        }

        if (isPlaying) {
            puseAndRestart();
        }
        super.onPause();
    }

    private void findViews() {
        TextView title;
        title = findViewById(R.id.title);
        backBtn = findViewById(R.id.titleBack);
        layout =  findViewById(R.id.title_layout);

        recordBtn = findViewById(R.id.record_btn);
        deleteBtn = findViewById(R.id.delete_btn);
        playBtn =  findViewById(R.id.play_btn);
        uploadBtn =  findViewById(R.id.upload_btn);
        voiceRecorderView =  findViewById(R.id.anim_record);
        playText =  findViewById(R.id.play_tv);
        recordText =  findViewById(R.id.tv_hint);

        title.setText(R.string.audio_record);
        // Delete and upload start disabled, and upload is dimmed until a recording exists.
        deleteBtn.setEnabled(false);
        uploadBtn.setEnabled(false);
        uploadBtn.setAlpha(0.3f);
    }

    private void setListener() {
        recordBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_btn:
                // A record press during playback is ignored. Otherwise the same button toggles
                // between starting and finishing a recording.
                if (!isPlaying) {
                    if (!isRecording) {
                        File file = new File(path);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Starts the recorder on the directory and enables delete. Upload stays
                        // disabled until finishRecord runs.
                        voiceRecorderView.startRecording(path);
                        deleteBtn.setEnabled(true);
                        recordBtn.setImageDrawable(getResources().getDrawable(R.drawable.record_2));
                        recordText.setTextColor(Color.rgb(229, 77, 66));
                        recordText.setText(getString(R.string.record_audio_recording));
                        isRecording = true;
                    } else {
                        finishRecord();
                    }
                }
                break;
            case R.id.play_btn:
                // A play press during recording is ignored. With isFirstPlay at 1, a fresh player
                // starts from the beginning and the flag drops to 0. With 0, the press toggles
                // pause and resume. With -1 (nothing recorded yet), puseAndRestart returns at once
                // because filePath is null.
                if (!isRecording) {
                    if (isFirstPlay == 1) {
                        startPlay();
                        isFirstPlay = 0;
                    } else {
                        puseAndRestart();
                    }
                }
                break;
            case R.id.delete_btn:
                // Discards the recorder's take and clears filePath, so later play or upload
                // presses find no file and do nothing.
                voiceRecorderView.discardRecording();
                filePath = null;
                recordBtn.setImageDrawable(getResources().getDrawable(R.drawable.voice_talking));
                recordText.setTextColor(Color.rgb(128, 128, 128));
                recordText.setText(getString(R.string.record_audio_unstart));
                uploadBtn.setAlpha(0.3f);
                isRecording = false;
                break;
            case R.id.upload_btn:
                upload();
                break;
            case R.id.titleBack:
                finish();
                break;
            default:
                break;
        }
    }

    private void finishRecord() {
        // The callback stores the finished file path and sets isFirstPlay to 1, so the next play
        // press builds a new player for that file.
        voiceRecorderView.finishRecod(new StudyVoiceRecorderViewUtil.EaseVoiceRecorderCallback() {
            @Override
            public void onVoiceRecordComplete(String recordFilePath, int recordTimeSeconds) {
                filePath = recordFilePath;
                isFirstPlay = 1;
                playText.setText(R.string.play);
                playBtn.setImageDrawable(getResources().getDrawable(R.drawable.paly));
                recordText.setTextColor(Color.rgb(229, 77, 66));
                recordText.setText(getString(R.string.record_audio_finish));
                uploadBtn.setAlpha(1f);

                new MediaScanUtil(AudioRecordActivity.this, new File(filePath));
            }
        });
        // These steps run as soon as finishRecod returns, so the recording flag and record button
        // are reset even before the callback has delivered the path.
        uploadBtn.setEnabled(true);
        isRecording = false;
        recordBtn.setImageDrawable(getResources().getDrawable(R.drawable.voice_talking));
    }

    /**
     * Runs only with a recorded file and no recording in progress. Any previous player is released
     * before a new one is built, so at most one MediaPlayer is held.
     */
    private void startPlay() {
        if (filePath != null && !isRecording) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            // When the clip plays to its end, the state resets to first-play, so the next press
            // rebuilds the player and starts from the beginning rather than resuming.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isPlaying = false;
                    playBtn.setImageDrawable(getResources().getDrawable(R.drawable.paly));
                    isFirstPlay = 1;
                    playText.setText(R.string.play);
                }
            });
            try {
                mPlayer.setDataSource(filePath);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepare is synchronous, so start can follow right away. If any step throws, the
                // half-built player is released and nulled, and isPlaying stays false.
                mPlayer.prepare();
                mPlayer.start();
                playBtn.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                isPlaying = true;
            } catch (Exception e) {
                e.printStackTrace();
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * Toggles on the player's real state, not on isPlaying: a playing player is paused and
     * labelled for resuming, and a paused one is restarted. It does nothing when there is no file
     * or no player.
     */
    private void puseAndRestart() {
        if (filePath != null) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                playBtn.setImageDrawable(getResources().getDrawable(R.drawable.paly));
                playText.setText(R.string.regain);
                isPlaying = false;
            } else if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.start();
                playBtn.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                playText.setText(R.string.pause);
                isPlaying = true;
            }
        }
    }

    private void stopPlay() {
        // Any existing player, playing or paused, is stopped, released and reset to the first-play
        // state.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            isFirstPlay = 1;
            playText.setText(R.string.play);
            playBtn.setImageDrawable(getResources().getDrawable(R.drawable.paly));
            isPlaying = false;
        }
    }


    /**
     * Opens the recorder for a result. Null id or address values are replaced through
     * BaseStringUtil.getUnNullString before they go into the extras, and the outcome comes back to
     * the caller's onActivityResult under requestCode.
     */
    public static void startActivity(Activity activity, String uuid, String uploadInterface, int requestCode) {
        Intent it = new Intent(activity, AudioRecordActivity.class);
        it.putExtra(INTENT_KEY_UUID, BaseStringUtil.getUnNullString(uuid));
        it.putExtra(INTENT_KEY_CALLBACK, BaseStringUtil.getUnNullString(uploadInterface));
        activity.startActivityForResult(it, requestCode);
    }

    /**
     * 上传用户音频文件
     * {@link RecordHttpMultipartPostUtil}
     */
    private void upload() {
        // Posts only when the path still points to an existing regular file. The file goes in as a
        // one-element list of absolute paths.
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                List<String> mImagePath = new ArrayList<String>();
                mImagePath.add(file.getAbsolutePath());
                RecordHttpMultipartPostUtil util;
                // A null or empty upload address falls back to ISConstant.HTML5_ISLEARN_PREFIX
                // followed by the R.string.islearn_upload string. Otherwise the caller's address
                // is used as is. Both branches pass the same id, the constant 1 and this
                // activity's handler.
                if (uploadInterface == null || uploadInterface.equals("")) {
                    util = new RecordHttpMultipartPostUtil(
                            this,
                            mImagePath,
                            ISConstant.HTML5_ISLEARN_PREFIX + getString(R.string.islearn_upload),
                            uuid,
                            1,
                            handler);

                } else {
                    util = new RecordHttpMultipartPostUtil(
                            this,
                            mImagePath,
                            uploadInterface,
                            uuid,
                            1,
                            handler);
                }
                // The outcome arrives later as a message on the handler below.
                util.execute();

            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1011 carries the server's result list in msg.obj. Code 1012 only shows a toast
            // and leaves the screen open so the user can retry. Any other code is ignored.
            switch (msg.what) {
                // upload succeeded
                case 1011:
                    // Assumes the sender put an ArrayList of strings in msg.obj for this code.
                    ArrayList<String> result = (ArrayList<String>) msg.obj;
                    Intent data = new Intent();
                    data.putExtra("result", result);
                    data.putExtra("type", 1);
                    // Returns the list under "result" with "type" set to 1 and closes the screen,
                    // so the caller receives it in onActivityResult with RESULT_OK.
                    AudioRecordActivity.this.setResult(RESULT_OK, data);
                    AudioRecordActivity.this.finish();
                    break;
                // upload failed
                case 1012:
                    ToastUtil.showToast(AudioRecordActivity.this, R.string.upload_failed);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
