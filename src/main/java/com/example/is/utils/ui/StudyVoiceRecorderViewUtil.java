/*
 * A RelativeLayout that shows a recording panel and drives a StudyVoiceRecorder. init inflates the
 * layout and builds the recorder around micImageHandler, which then receives duration and volume
 * messages and updates the time text and the level image. Callers begin with startRecording and
 * end with either finishRecod, which stops and reports through EaseVoiceRecorderCallback, or
 * discardRecording, which resets the panel. A screen-dim wake lock is held from start until stop,
 * discard or a failed start.
 */
package com.example.is.utils.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.utils.media.StudyVoiceRecorder;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.PhoneInfoUtil;

public class StudyVoiceRecorderViewUtil extends RelativeLayout {
  protected Context context;
  protected LayoutInflater inflater;
  /**
   * Ten volume images: index 0 is the idle image volume10, and indexes 1 to 9 are picked by the
   * handler from message codes 5 to 13.
   */
  protected Drawable[] micImages;
  protected StudyVoiceRecorder voiceRecorder;
  protected ImageView micImage;
  protected ImageView recSign;
  protected ImageView recMIcSign;
  protected TextView recTime;
  protected PowerManager.WakeLock wakeLock;
  /**
   * Created with the no-argument Handler constructor, so it is bound to the Looper of the
   * constructing thread. Duration messages are tested first, so that code never selects an image
   * even if it is 4 or less.
   */
  protected Handler micImageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == StudyVoiceRecorder.MSG_DURATION){
        long durTime = (long) msg.obj;
        String duratime = getRecDuration(durTime);
        recTime.setText(duratime);

      }else if (msg.what <= 4) {
        micImage.setImageDrawable(micImages[0]);
      } else {
        // Codes 5 to 13 map to images 1 to 9; for example, what 7 shows micImages[3]. Only codes
        // up to 13 stay inside the ten-entry array.
        micImage.setImageDrawable(micImages[msg.what - 4]);
      }
    }
  };

  public StudyVoiceRecorderViewUtil(Context context) {
    super(context);
    init(context);
  }

  public StudyVoiceRecorderViewUtil(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public StudyVoiceRecorderViewUtil(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * All three constructors end here. The four view ids are looked up in the freshly inflated
   * study_widget_voice_recorder layout.
   */
  private void init(Context context) {
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.study_widget_voice_recorder, this);
    micImage = (ImageView) findViewById(R.id.img_rec_volume);
    recTime = (TextView) findViewById(R.id.tv_rec_time);
    recSign = (ImageView) findViewById(R.id.img_rec_sign);
    recMIcSign = (ImageView) findViewById(R.id.img_rec_volume_sign);
    voiceRecorder = new StudyVoiceRecorder(micImageHandler);

    micImages = new Drawable[] { getResources().getDrawable(R.drawable.volume10),
        getResources().getDrawable(R.drawable.volume1),
        getResources().getDrawable(R.drawable.volume2),
        getResources().getDrawable(R.drawable.volume3),
        getResources().getDrawable(R.drawable.volume4),
        getResources().getDrawable(R.drawable.volume5),
        getResources().getDrawable(R.drawable.volume6),
        getResources().getDrawable(R.drawable.volume7),
        getResources().getDrawable(R.drawable.volume8),
        getResources().getDrawable(R.drawable.volume9) };
    // Created only here. startRecording acquires it, and stop, discard or a failed start releases
    // it.
    wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
        .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
  }

  public void startRecording(String fileName) {
    // Without external storage, the method returns before touching the wake lock or the UI.
    if (!PhoneInfoUtil.isSdcardExist()) {
      ToastUtil.showToast(context, R.string.Send_voice_need_sdcard_support);
      return;
    }
    try {
      int duration = 10 * 60 * 1000;
      // The 600000 ms timeout lets the lock release itself after ten minutes if no stop or discard
      // comes first.
      wakeLock.acquire(duration);
      recTime.setTextColor(Color.rgb(229, 77, 66));
      recSign.setImageDrawable(getResources().getDrawable(R.drawable.prec_2));
      recMIcSign.setImageDrawable(getResources().getDrawable(R.drawable.mic_2));
      voiceRecorder.startRecording(context, fileName);
    } catch (Exception e) {
      e.printStackTrace();
      if (wakeLock.isHeld())
        wakeLock.release();
      if (voiceRecorder != null)
        voiceRecorder.discardRecording();
      ToastUtil.showToast(context, R.string.recoding_fail);
    }
  }

  /**
   * Puts the panel back to its idle look (grey text, zero time, inactive icons and the idle volume
   * image) whether or not a recording was running.
   */
  public void discardRecording() {
    if (wakeLock.isHeld())
      wakeLock.release();
    try {
      if (voiceRecorder.isRecording()) {
        voiceRecorder.discardRecording();
      }
      recTime.setTextColor(Color.rgb(213, 213, 213));
      recTime.setText("00:00:00");
      recSign.setImageDrawable(getResources().getDrawable(R.drawable.prec2));
      recMIcSign.setImageDrawable(getResources().getDrawable(R.drawable.mic2));
      micImage.setImageDrawable(getResources().getDrawable(R.drawable.volume10));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Passes the recorder's result through unchanged; finishRecod decides what it means.
   */
  public int stopRecoding() {
    if (wakeLock.isHeld())
      wakeLock.release();
    return voiceRecorder.stopRecoding();
  }

  public void finishRecod(EaseVoiceRecorderCallback easeVoiceRecorderCallback) {
    try {
      int length = stopRecoding();
      // Only a positive length other than the no-permission code 401 reaches the callback, and the
      // callback may be null.
      if (length > 0 && length != StudyVoiceRecorder.FILE_INVALID) {
        if (easeVoiceRecorderCallback != null) {
          easeVoiceRecorderCallback.onVoiceRecordComplete(getVoiceFilePath(), length);
        }
      } else if (length == StudyVoiceRecorder.FILE_INVALID) {
        ToastUtil.showToast(context,
            R.string.Recording_without_permission);
      } else {
        ToastUtil.showToast(context, R.string.The_recording_time_is_too_short);
      }
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToast(context, R.string.register_fail);
    }
  }

  /**
   * Formats milliseconds as HH:MM:SS using whole seconds and dropping the remainder. For example,
   * 7500 gives 00:00:07, 75000 gives 00:01:15 and 3723000 gives 01:02:03.
   */
  private String getRecDuration(long duration){
    StringBuffer recDuration = new StringBuffer();
    //如果录音时间小于60秒
    if (duration/1000 < 60){
      if (duration/1000 < 10){
        String recBase = "0";
        recDuration.append("00:00:")
            .append(String.valueOf(recBase + duration/1000));
      }else {
        recDuration.append("00:00:")
            .append(String.valueOf(duration/1000));
      }

    }else if (duration/1000/60 < 60){
    //如果录音时间不小于60秒，小于60分钟
      String second, minute, recBase = "0";
      int minuteNumber;
      if (duration/1000%60 < 10){
        second = recBase + duration/1000%60;
      }else{
        second = String.valueOf(duration/1000%60);
      }
      minuteNumber = (int) (duration/1000/60);
      if (minuteNumber < 10){
        minute = recBase + minuteNumber;
      }else{
        minute = String.valueOf(minuteNumber);
      }

      recDuration.append("00:")
          .append(minute)
          .append(":")
          .append(second);

    }else {
    //如果录音时间不小于60分钟
      int hour, minute;
      String second, recBase = "0";
      if (duration/1000%60 < 10) {
        second = recBase + duration/1000%60;
      } else {
        second = String.valueOf(duration/1000%60);
      }
      minute = (int) (duration/1000/60%60);
      hour = (int) (duration/(60*60*1000));
      // Hours are padded to two digits but not capped, so 100 hours or more print with three
      // digits.
      recDuration.append(hour < 10 ? recBase + hour:hour)
          .append(":")
          .append(minute < 10 ? recBase + minute:minute)
          .append(":")
          .append(second);
    }
    return recDuration.toString();
  }

  public String getVoiceFilePath() {
    return voiceRecorder.getVoiceFilePath();
  }

  public String getVoiceFileName() {
    return voiceRecorder.getVoiceFileName();
  }

  public boolean isRecording() {
    return voiceRecorder.isRecording();
  }

  /**
   * Receives the recorder's file path and the positive length returned by stopRecoding.
   */
  public interface EaseVoiceRecorderCallback {
    void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
  }
}
