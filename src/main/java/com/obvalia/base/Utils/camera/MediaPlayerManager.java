/*
 * Holds at most one MediaPlayer in a process-wide singleton. playMedia releases any previous
 * player, then builds a new one for the file or content URI. It attaches the Surface, enables
 * looping and prepares asynchronously, starting playback in the prepared callback. stopMedia stops
 * and releases the player, and both methods are synchronized on the instance.
 */
package com.obvalia.base.Utils.camera;

import android.app.Application;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

/**
 * 视频播放管理：在给定的 Surface 上循环播放一个视频文件（如录像后的预览），全局单例
 */
public class MediaPlayerManager {

    private static final String TAG = "MediaPlayerManager";

    private static MediaPlayerManager instance;

    private final Application context;
    private MediaPlayer mediaPlayer;

    private MediaPlayerManager(Application context) {
        this.context = context;
    }

    public static synchronized MediaPlayerManager getInstance(Application context) {
        // The context from the first call is kept, and later calls ignore their argument.
        if (instance == null) {
            instance = new MediaPlayerManager(context);
        }
        return instance;
    }

    /**
     * 在 surface 上循环播放视频（文件路径或 content:// 地址）；之前的播放先停止
     *
     * @return 无法播放时返回 false
     */
    public synchronized boolean playMedia(Surface surface, String path) {
        stopMedia();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            Uri uri = path.startsWith("content://") ? Uri.parse(path) : Uri.fromFile(new File(path));
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation continues in the background, so true means setup was accepted, not that
            // playback started.
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "playMedia: " + e.getMessage());
            // Releases the partly built player so a failure leaves none behind.
            stopMedia();
            return false;
        }
    }

    /**
     * 停止播放并释放播放器
     */
    public synchronized void stopMedia() {
        if (mediaPlayer != null) {
            try {
                // isPlaying can throw IllegalStateException in some player states. It is caught so
                // reset and release still run.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopMedia: " + e.getMessage());
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
