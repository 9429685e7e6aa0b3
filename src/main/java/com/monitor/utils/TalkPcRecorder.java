/*
 * Records microphone audio as 16 kHz mono 16-bit PCM and streams it as Base64 text through a talk
 * WebSocket service. startRecording opens the recorder and a background thread that reads chunks
 * until stopRecording clears the shared volatile flag and releases the recorder.
 * calculateAudioLevel turns a byte buffer into a level from 0 to 12. micImageHandler shows the
 * microphone image whose index arrives as a message's what.
 */
package com.monitor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.example.monitorlib.R;
import com.monitor.utils.socket.TalkWebSocketClientService;

public class TalkPcRecorder {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    // 采样格式
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private ImageView animView;

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates this
     * object; setAnimView must come before any message.
     */
    protected Handler micImageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int index = msg.what;
            // Indexes outside the 13 loaded images are ignored.
            if (index >= 0 && index <= micImages.length - 1) {
                animView.setImageDrawable(micImages[index]);
            }
        }

    };


    /**
     * Equals the number of images, so each level returned maps to one image.
     */
    private static final int LEVELS = 13;
    // 根据实际需求调整等级数量

    private TalkWebSocketClientService jWebSClientService;

    // 动态范围阈值（需根据实际环境校准）
    private double dynamicMinDb = 30.0; // 初始最小静音阈值
    /**
     * Both bounds start at 30 and 90 and only ever widen as calculateAudioLevel sees quieter or
     * louder input.
     */
    private double dynamicMaxDb = 90.0; // 初始最大阈值
    private volatile boolean isRecording = false;

    private AudioRecord audioRecord;

    protected Drawable[] micImages;   //小麦动画

    public TalkPcRecorder(Context context) {
        micImages = new Drawable[]{
                context.getResources().getDrawable(R.drawable.talk_pc_animate_01),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_02),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_03),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_04),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_05),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_06),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_07),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_08),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_09),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_10),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_11),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_12),
                context.getResources().getDrawable(R.drawable.talk_pc_animate_13)
        };
    }


    public void startRecording(final Context context) {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
        isRecording = true;

        audioRecord.startRecording();
        // The thread works on this local copy, since stopRecording sets the field to null.
        final AudioRecord record = audioRecord;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (isRecording) {
                    int read = record.read(buffer, 0, bufferSize);
                    // Chunks read while no socket service is set are dropped, not queued; only the
                    // bytes read are encoded, and Base64.DEFAULT breaks long output into lines.
                    if (read > 0) {
                        if (null != jWebSClientService) {
                            String base64Str = Base64.encodeToString(buffer, 0, read, Base64.DEFAULT);
                            Log.e("cjqlog", base64Str);
                            jWebSClientService.sendDataToSocket(base64Str);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Clearing the flag first ends the read loop; when no recorder exists the method only clears
     * the flag.
     */
    public void stopRecording() {
        isRecording = false;
        if (null != audioRecord) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    public void setAnimView(ImageView animView) {
        this.animView = animView;
    }

    public void setWebSocketClient(TalkWebSocketClientService jWebSClientService) {
        this.jWebSClientService = jWebSClientService;
    }

    public int calculateAudioLevel(byte[] audioData) {
        // 步骤1：计算RMS值
        double sumSquares = 0.0;
        for (byte sample : audioData) {
            // Each byte is widened on its own as one sample, so values run from -128 to 127 rather
            // than over the full 16-bit range.
            short s = sample;
            sumSquares += s * s;
        }
        double rms = Math.sqrt(sumSquares / audioData.length);
        // 步骤2：转换为dBFS（数字满幅分贝）
        double dbLevel = 20 * Math.log10(rms / 32768.0);  // 16位PCM最大值32768
        // Pure silence gives rms 0 and a log of negative infinity, which this clamps to -90.
        dbLevel = Math.max(-90, dbLevel);  // 限制最小值

        // 步骤3：动态更新分贝范围
        dynamicMinDb = Math.min(dynamicMinDb, dbLevel);
        dynamicMaxDb = Math.max(dynamicMaxDb, dbLevel);

        // 步骤4：映射到0-12级别
        if (dbLevel <= dynamicMinDb) {
            return 0;
        }
        if (dbLevel >= dynamicMaxDb) {
            return LEVELS - 1;
        }
        return (int) ((dbLevel - dynamicMinDb) / (dynamicMaxDb - dynamicMinDb) * LEVELS);
    }

}
