/*
 * Plays chat voice messages from their local file through a single MediaPlayer shared by the whole
 * app. play() first stops any current playback, which fires the previous caller's listener, then
 * records the new message id and listener. stop() fires the stored listener, and natural
 * completion runs stop() and then clears both the id and the listener. A failed start clears the
 * id at once and delivers the listener later on the main thread.
 */
package com.example.is.utils.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.is.bean.chat.WatchesChatMessage;
import com.example.is.bean.chat.WatchesChatMessageBodyVoice;

/**
 * 手表聊天的语音播放器，整个应用共用一个 MediaPlayer，同一时间只播放一条语音。
 * stop() 不清除当前播放的消息ID，调用方可借此判断点击的是否为正在播放的那条；播放自然结束后才清除。
 */
public class WatchesChatVoicePlayer {

    private static final String TAG = "WatchesChatVoicePlayer";

    private static volatile WatchesChatVoicePlayer instance = null;

    private final MediaPlayer mediaPlayer;
    private String playingId;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public static WatchesChatVoicePlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (WatchesChatVoicePlayer.class) {
                if (instance == null) {
                    instance = new WatchesChatVoicePlayer(context);
                }
            }
        }
        return instance;
    }

    /**
     * The context is not kept; one MediaPlayer is created here and reused for every message.
     */
    private WatchesChatVoicePlayer(Context context) {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException in states where the query is invalid, and
     * that case is reported as not playing.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * 正在（或最近一次被 stop 的）播放的消息ID，播放自然结束后为 null
     */
    public String getCurrentPlayingId() {
        return playingId;
    }

    /**
     * 播放一条语音消息的本地文件；正在播放的会先停止
     *
     * @param message  语音消息
     * @param listener 播放结束或被停止时回调
     */
    public void play(WatchesChatMessage message, MediaPlayer.OnCompletionListener listener) {
        if (message == null || !(message.getMsgBody() instanceof WatchesChatMessageBodyVoice)) {
            return;
        }
        // stop() runs before onCompletionListener is replaced, so the listener of the interrupted
        // message, not the new one, is told that playback ended.
        if (isPlaying()) {
            stop();
        }
        String localPath = ((WatchesChatMessageBodyVoice) message.getMsgBody()).getVoiceLocalPath();
        playingId = message.getId();
        onCompletionListener = listener;
        try {
            // reset() returns the player to the idle state, the only state in which setDataSource
            // is allowed, whatever the previous playback left behind.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(localPath);
            // prepare() is synchronous: the calling thread waits until the file is ready to start.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // stop() notifies the listener while playingId still holds the finished
                    // message; the id and the listener are cleared only afterwards.
                    stop();
                    playingId = null;
                    onCompletionListener = null;
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "play voice failed: " + localPath, e);
            mediaPlayer.reset();
            playingId = null;
            // 播放不了时按结束处理，等调用方本次的处理（如开始动画）做完再通知，让它复原界面
            final MediaPlayer.OnCompletionListener failedListener = onCompletionListener;
            onCompletionListener = null;
            if (failedListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        failedListener.onCompletion(mediaPlayer);
                    }
                });
            }
        }
    }

    /**
     * 停止播放并通知播放结束
     */
    public void stop() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            // 未开始播放时 stop 无效
        }
        mediaPlayer.reset();
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mediaPlayer);
        }
    }
}
