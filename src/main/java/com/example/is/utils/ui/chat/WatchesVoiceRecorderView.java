/*
 * Shows a centred recording overlay while the press-to-speak button is held, and drives a
 * StudyVoiceRecorder from that button's touch events. On touch down it stops any voice playback
 * and starts recording under a screen-dim wake lock. Moving above the button's top edge changes
 * the hint text. On lift it either discards the recording or stops it and hands the file path and
 * length to a callback. The recorder posts volume levels to micImageHandler, which picks the
 * matching microphone image.
 */
package com.example.is.utils.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.utils.chat.WatchesChatVoicePlayer;
import com.example.is.utils.media.StudyVoiceRecorder;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.PhoneInfoUtil;

/**
 * 手表聊天“按住说话”时屏幕中间的录音提示：按下开始录音，上滑到按钮外松开取消，按钮上松开发送
 */
public class WatchesVoiceRecorderView extends RelativeLayout {

    protected Context context;
    /**
     * Ten images, chosen by micImageHandler from the volume level.
     */
    protected Drawable[] micImages;
    protected StudyVoiceRecorder voiceRecorder;
    /**
     * Taken in startRecording and released by stopRecoding, discardRecording or a failed start.
     * Otherwise the acquire timeout releases it.
     */
    protected PowerManager.WakeLock wakeLock;
    protected ImageView micImage;
    protected TextView recordingHint;

    /**
     * 音量等级 0-13：4 及以下显示第 0 张，5-13 显示第 1-9 张；录音时长消息不处理
     */
    protected Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == StudyVoiceRecorder.MSG_DURATION) {
                return;
            }
            // For example, level 3 gives index 0, level 9 gives 5 and level 13 gives 9, the last
            // image. Any higher value is clamped to the last image.
            int index = msg.what <= 4 ? 0 : msg.what - 4;
            if (index >= micImages.length) {
                index = micImages.length - 1;
            }
            micImage.setImageDrawable(micImages[index]);
        }
    };

    public WatchesVoiceRecorderView(Context context) {
        super(context);
        init(context);
    }

    public WatchesVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WatchesVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.watches_widget_voice_recorder, this);
        micImage = (ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
        // The recorder gets this handler so it can post volume and duration messages back to this
        // view.
        voiceRecorder = new StudyVoiceRecorder(micImageHandler);

        micImages = new Drawable[]{getResources().getDrawable(R.drawable.volume10),
                getResources().getDrawable(R.drawable.volume1),
                getResources().getDrawable(R.drawable.volume2),
                getResources().getDrawable(R.drawable.volume3),
                getResources().getDrawable(R.drawable.volume4),
                getResources().getDrawable(R.drawable.volume5),
                getResources().getDrawable(R.drawable.volume6),
                getResources().getDrawable(R.drawable.volume7),
                getResources().getDrawable(R.drawable.volume8),
                getResources().getDrawable(R.drawable.volume9)};
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "watches:voice");
    }

    /**
     * 按住说话按钮的触摸事件：按下开始录音，移动时提示能否取消，抬起时发送或取消
     *
     * @param v                按住说话按钮
     * @param event            触摸事件
     * @param recorderCallback 录音完成回调（录音秒数大于 0 时调用）
     * @return 是否消费该事件
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, WatchesVoiceRecorderCallback recorderCallback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    WatchesChatVoicePlayer voicePlayer = WatchesChatVoicePlayer.getInstance(context);
                    // Stopping playback first keeps playback and recording from running at the
                    // same time.
                    if (voicePlayer.isPlaying()) {
                        voicePlayer.stop();
                    }
                    v.setPressed(true);
                    startRecording();
                } catch (Exception e) {
                    // startRecording catches its own failures, so this mainly covers the player
                    // lookup. The event is still consumed.
                    v.setPressed(false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Y is relative to the button, so a negative value means the finger is above its
                // top edge.
                if (event.getY() < 0) {
                    showReleaseToCancelHint();
                } else {
                    showMoveUpToCancelHint();
                }
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    // 在按钮外松开：放弃
                    discardRecording();
                } else {
                    try {
                        int length = stopRecoding();
                        // A positive length that is not FILE_INVALID is sent. FILE_INVALID shows
                        // the permission message, and anything else, such as zero, shows the
                        // too-short message.
                        if (length > 0 && length != StudyVoiceRecorder.FILE_INVALID) {
                            if (recorderCallback != null) {
                                recorderCallback.onVoiceRecordComplete(getVoiceFilePath(), length);
                            }
                        } else if (length == StudyVoiceRecorder.FILE_INVALID) {
                            ToastUtil.showToast(context, R.string.Recording_without_permission);
                        } else {
                            ToastUtil.showToast(context, R.string.The_recording_time_is_too_short);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.send_failure_please);
                    }
                }
                return true;
            // Any other action, such as ACTION_CANCEL, discards the recording and returns false.
            default:
                discardRecording();
                return false;
        }
    }

    public void startRecording() {
        // Without external storage no recording starts and no wake lock is taken, so a later stop
        // or discard has no lock to release.
        if (!PhoneInfoUtil.isSdcardExist()) {
            ToastUtil.showToast(context, R.string.Send_voice_need_sdcard_support);
            return;
        }
        try {
            // 最长 10 分钟，超时后锁自动释放
            wakeLock.acquire(10 * 60 * 1000);
            this.setVisibility(View.VISIBLE);
            recordingHint.setText(context.getString(R.string.move_up_to_cancel));
            recordingHint.setBackgroundColor(Color.TRANSPARENT);
            voiceRecorder.startRecording(context, ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/audio/");
        } catch (Exception e) {
            e.printStackTrace();
            // Failure cleanup matches discardRecording, except that it hides the overlay whether
            // or not recording had begun.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (voiceRecorder != null) {
                voiceRecorder.discardRecording();
            }
            this.setVisibility(View.INVISIBLE);
            ToastUtil.showToast(context, R.string.recoding_fail);
        }
    }

    public void showReleaseToCancelHint() {
        recordingHint.setText(context.getString(R.string.release_to_cancel));
        recordingHint.setBackgroundResource(R.drawable.ease_recording_hint_bg);
    }

    public void showMoveUpToCancelHint() {
        recordingHint.setText(context.getString(R.string.move_up_to_cancel));
        recordingHint.setBackgroundColor(Color.TRANSPARENT);
    }

    public void discardRecording() {
        // The lock is released before the recorder is touched, so an exception there cannot leave
        // it held.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        try {
            // 停止录音
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                // The overlay is hidden only when a recording was running.
                this.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int stopRecoding() {
        // Unlike discardRecording, this always hides the overlay and releases the lock before
        // asking the recorder for the length. Recorder exceptions are left for the caller to
        // handle.
        this.setVisibility(View.INVISIBLE);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        return voiceRecorder.stopRecoding();
    }

    public String getVoiceFilePath() {
        return voiceRecorder.getVoiceFilePath();
    }

    /**
     * 录音完成回调
     */
    public interface WatchesVoiceRecorderCallback {
        /**
         * @param voiceFilePath   录音文件路径
         * @param voiceTimeLength 录音秒数
         */
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
