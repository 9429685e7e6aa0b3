/*
 * Plays voice messages, with at most one playing across all voice rows. A static player and a
 * static reference to the playing row are shared by every instance. A tap stops whatever is
 * playing and then either stops (same message) or starts this one, and stopping always resets the
 * icon on the row that was playing.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.isptchat.R;

import java.io.File;

/**
 * 语音消息：显示时长，点击播放/停止（同一时间只播放一条）
 */
public class EaseChatRowVoice extends EaseChatRow {

    /**
     * These are static, so every voice row sees the same player. They are null whenever nothing is
     * playing.
     */
    private static MediaPlayer mediaPlayer;
    private static EaseChatRowVoice playingRow;

    private TextView lengthView;
    private ImageView voiceView;

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_voice : R.layout.ease_row_sent_voice, this);
    }

    @Override
    protected void onFindViewById() {
        lengthView = (TextView) findViewById(R.id.tv_length);
        voiceView = (ImageView) findViewById(R.id.iv_voice);
    }

    @Override
    protected void onSetUpView() {
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        // The body length is formatted into the string resource, and the icon starts as idle
        // because play state lives only in the statics.
        lengthView.setText(context.getString(R.string.ease_voice_length, body.getLength()));
        voiceView.setImageResource(R.drawable.ease_voice_idle);
    }

    @Override
    protected void onBubbleClick() {
        // Rows are compared by message ID, so a tap on a row for the message already playing
        // counts as a toggle off.
        boolean wasPlaying = playingRow != null && playingRow.message.getMsgId().equals(message.getMsgId());
        // Stopping first guarantees the old player is released and its row's icon reset before a
        // new one starts.
        stopPlaying();
        if (wasPlaying) {
            return;
        }
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        String path = body.getLocalUri() == null ? null : FileUtils.uriToPath(context, body.getLocalUri());
        // A null URI, an unresolvable path or a deleted file all end in the same "file missing"
        // toast, and nothing plays.
        if (IsStringUtil.isEmpty(path) || !new File(path).exists()) {
            ToastUtil.showToast(context, R.string.ease_voice_file_missing);
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // When playback ends naturally, the player is released and the icon reset, just as a
            // manual stop would do.
            mediaPlayer.setOnCompletionListener(mp -> stopPlaying());
            // prepare() is synchronous, so a broken file throws here and lands in the catch.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The playing row is recorded only after start succeeds, so a failed start leaves no
            // row marked as playing.
            playingRow = this;
            voiceView.setImageResource(R.drawable.ease_voice_playing);
        } catch (Exception e) {
            e.printStackTrace();
            // This releases the player created above even though it never started.
            stopPlaying();
            ToastUtil.showToast(context, R.string.ease_voice_play_failed);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the playing row stops playback when it leaves the window. Other rows detaching have
        // no effect on it.
        if (playingRow == this) {
            stopPlaying();
        }
    }

    /**
     * Static, so any row or the completion callback can end playback. Calling it when nothing is
     * playing does nothing.
     */
    private static void stopPlaying() {
        if (mediaPlayer != null) {
            try {
                // stop() can throw IllegalStateException, for example on a player that never
                // finished preparing. It is caught so that release below still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingRow != null) {
            playingRow.voiceView.setImageResource(R.drawable.ease_voice_idle);
            playingRow = null;
        }
    }
}
