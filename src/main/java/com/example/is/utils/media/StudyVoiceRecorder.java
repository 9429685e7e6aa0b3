/*
 * Records microphone audio as mono 8 kHz AMR-NB into a timestamp-named file, and feeds the Handler
 * from a background thread while recording. startRecording prepares and starts a MediaRecorder and
 * launches the polling loop. stopRecoding and discardRecording both end it through stopAndRelease,
 * which clears the isRecording flag the loop checks and frees the recorder. stopRecoding then
 * validates the file and reports whole seconds, while discardRecording deletes the file.
 */
package com.example.is.utils.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音（AMR 格式）。录音中每 100 毫秒向 handler 发两条消息：
 * what 为音量等级 0-13（最大振幅 * 13 / 0x7FFF）；what 为 999（MSG_DURATION）时 obj 为已录制的毫秒数（Long）。
 */
public class StudyVoiceRecorder {

    private static final String TAG = "StudyVoiceRecorder";

    /** 录音时长消息的 what，obj 为 Long 毫秒数 */
    public static final int MSG_DURATION = 999;
    /** 文件无效（没有录音权限时写不出内容） */
    public static final int FILE_INVALID = 401;

    private static final String PREFIX = "voice";
    private static final String EXTENSION = ".amr";

    private MediaRecorder recorder;
    /**
     * volatile because the polling thread reads it while the stopping side sets it to false to end
     * the loop.
     */
    private volatile boolean isRecording = false;
    private long startTime;
    private String voiceFilePath = null;
    private String voiceFileName = null;
    private File file;
    private final Handler handler;

    public StudyVoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * 开始录音
     *
     * @param appContext 上下文
     * @param dirPath    录音文件保存的目录
     * @return 录音文件路径
     * @throws IllegalStateException 录音准备或开始失败
     */
    public String startRecording(Context appContext, String dirPath) {
        // Cleared first so that if this start fails, discardRecording cannot delete the previous
        // recording's file.
        file = null;
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncodingBitRate(64);
            voiceFileName = createVoiceFileName();
            file = new File(dir, voiceFileName);
            voiceFilePath = file.getAbsolutePath();
            recorder.setOutputFile(voiceFilePath);
            recorder.prepare();
            recorder.start();
            isRecording = true;
        } catch (IOException | RuntimeException e) {
            // 准备或开始失败（例如没有录音权限）：释放后抛出，由调用方提示录音失败
            Log.e(TAG, "start recording failed", e);
            isRecording = false;
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            // Callers must catch this. On failure no polling thread is started and recorder is
            // null, so a later stopRecoding returns 0.
            throw new IllegalStateException("start recording failed", e);
        }
        // Taken after start() succeeds, so both the duration messages and the returned seconds
        // count from the real start.
        startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isRecording) {
                        // Copied into a local so that a concurrent stopAndRelease, which nulls the
                        // field, cannot cause a null dereference between the check and the call.
                        // An exception from a recorder released in the meantime ends the loop
                        // through the catch below.
                        MediaRecorder r = recorder;
                        if (r == null) {
                            break;
                        }
                        Message volumeMsg = Message.obtain();
                        // Scales the peak amplitude since the last call into 0..13. For example,
                        // 16384 * 13 / 32767 = 212992 / 32767 = 6 by integer division; 32767 gives
                        // 13 and silence gives 0.
                        volumeMsg.what = r.getMaxAmplitude() * 13 / 0x7FFF;
                        handler.sendMessage(volumeMsg);

                        Message durationMsg = Message.obtain();
                        durationMsg.what = MSG_DURATION;
                        durationMsg.obj = System.currentTimeMillis() - startTime;
                        handler.sendMessage(durationMsg);
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }).start();
        return voiceFilePath;
    }

    /**
     * 停止录音线程；有录音机时停止并释放它
     */
    private void stopAndRelease() {
        isRecording = false;
        if (recorder != null) {
            try {
                // stop() is attempted, but release() runs regardless, so the recorder is freed
                // even when stop throws.
                recorder.stop();
            } catch (RuntimeException e) {
                // 录音时间过短或没有数据时 stop 会失败
                Log.e(TAG, "stop failed", e);
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 放弃录音：停止并删除录音文件
     */
    public void discardRecording() {
        stopAndRelease();
        if (file != null && file.exists() && !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * 结束录音
     *
     * @return 录音秒数；文件无效（例如没有录音权限）返回 {@link #FILE_INVALID}；没有在录音返回 0
     */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        stopAndRelease();

        // Reached only after a successful start. A missing or empty file counts as invalid, and an
        // empty file is deleted.
        if (file == null || !file.exists() || !file.isFile()) {
            return FILE_INVALID;
        }
        if (file.length() == 0) {
            file.delete();
            return FILE_INVALID;
        }
        // Whole seconds, truncated: 2500 ms gives 2, and anything under 1000 ms gives 0, the same
        // value returned when not recording.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    public String getVoiceFileName() {
        return voiceFileName;
    }

    // voice20220117T134220.amr
    private String createVoiceFileName() {
        String time = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault()).format(new Date());
        return PREFIX + time + EXTENSION;
    }
}
