/*
 * Connects to a networked video device through HCNetSDK and renders its streams with the PlayM4
 * Player, giving IMonitor callers live preview, time-based playback, recorded-file search, PTZ
 * moves and two-way voice. Live view, playback and search each initialise the SDKs, stop any
 * running preview or playback, then log in and start their stream on an AsyncTask worker. Stream
 * packets arrive on SDK callbacks and are fed into one Player port that draws on the
 * SurfaceHolder. The handle fields m_iLogID, m_iPlayID, m_iPlaybackID, m_iVoiceID and m_iPort use
 * -1 for "none", and the stop methods reset them and log out. Voice talk needs a running preview:
 * AudioEngine playback starts before the device voice channel opens, and recording starts after
 * it, so captured PCM goes to the device through voiceComSendData.
 */
package com.monitor.entity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.example.monitorlib.R;
import com.hcnetsdk.jna.HCNetSDKJNAInstance;
import com.hikvision.audio.AudioCodecParam;
import com.hikvision.audio.AudioEngine;
import com.hikvision.audio.AudioEngineCallBack;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.NET_DVR_VOD_PARA;
import com.hikvision.netsdk.PlaybackCallBack;
import com.hikvision.netsdk.StdDataCallBack;
import com.hikvision.netsdk.VoiceDataCallBack;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.AESCodingUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.MediaPlayer.PlayM4.Player;

/**
 * Title: HaikangMonitor
 * description:海康监控
 */
public class HaikangMonitor implements IMonitor {
    private final String TAG = "HaikangMonitor";
    private Activity activity;
    private ProgressDialog progressDialog;
    private MonitorItemJsonBean.MonitorItem monitorItem;
    /**
     * Player singleton fetched again by each initeSdk call. The stop paths use it to stop sound
     * and to stop, close and free the decoding port.
     */
    private Player m_oPlayerSDK = null;
    /**
     * Filled by NET_DVR_Login_V30 on each login. Its start-channel fields drive channel remapping,
     * and byStartDTalkChan picks the voice channel.
     */
    private NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30;
    private SurfaceHolder surfaceHolder;
    /**
     * SDK login handle, -1 when no session is held. loginMonitor switches between login and logout
     * based on this value, and stopPlay, stopPlayBack, Cleanup and a finished file search log it
     * out.
     */
    private int m_iLogID = -1;
    private int m_iPlayID = -1;
    /**
     * Volatile because the playback progress thread reads it in its loop condition on its own
     * thread; setting it to -1 in stopPlayBack or Cleanup ends that loop.
     */
    private volatile int m_iPlaybackID = -1;//回放ID
    /**
     * Voice talk handle from NET_DVR_StartVoiceCom_MR_V30. It is non-negative while a talk session
     * is open, and startVoiceTalk treats that state as a request to stop.
     */
    private int m_iVoiceID = -1;
    /**
     * Player decoding port, taken on the first header packet of a live or playback stream. Both
     * stream types share it, and while it is non-negative later header packets are ignored.
     */
    private int m_iPort = -1;
    /**
     * Channel number actually used by the last successful preview, after remapping. PTZ commands
     * and the voice channel calculation read it.
     */
    private int thisChannelNo = -1;
    boolean m_bSurfaceCreated = false;
    /**
     * One-shot flag: the live data callback sets it before calling listener, which starts Player
     * sound and clears it again.
     */
    private boolean m_bSoundOn = true;
    /**
     * Caller's sound switch. When true, each live packet starts Player sound, and the stop paths
     * stop sound before freeing the port.
     */
    private boolean soundswith = false;
    private String mWhichStr = "高清";
    /**
     * True from a successful preview start until stopPlay completes. startVoiceTalk refuses to run
     * while it is false.
     */
    private boolean isPlay = false;
    /**
     * Set only by the error-12 retry path in the preview task. The next preview attempt then uses
     * bBlocked = 1, and the flag is cleared right before NET_DVR_RealPlay_V40 so it applies to one
     * attempt only.
     */
    private boolean bindHolder = false;

    /**
     * Keeps only the surface holder. Live and playback decoding pass it to Player.play, so frames
     * render on this view.
     */
    public HaikangMonitor(Activity activity, SurfaceView surfaceView) {
        this.activity = activity;
        surfaceHolder = surfaceView.getHolder();
    }

    /**
     * Starts live preview. "高清" selects stream type 0, "标清" selects 1, and any other string parses
     * the item's default bit stream. That parse runs on the calling thread before SDK init, so a
     * non-numeric value throws to the caller. Login, channel remapping and NET_DVR_RealPlay_V40
     * run later on an AsyncTask.
     */
    @Override
    public void loginAndPlayDevice(MonitorItemJsonBean.MonitorItem monitorItem, String whichStr, boolean soundSwitch) {
        this.monitorItem = monitorItem;
        this.soundswith = soundSwitch;
        this.mWhichStr = whichStr;
        int which;
        switch (whichStr) {
            case "高清":
                which = 0;
                break;
            case "标清":
                which = 1;
                break;
            default:
                which = Integer.parseInt(monitorItem.getDefaultBitStream());
                break;
        }
        // If NET_DVR_Init fails or no Player instance is available, the hosting activity is
        // finished and no background work starts.
        if (initeSdk() == false) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        showLoading();
        Log.e(TAG, "----------initeSdk------");
        // stopPlay logs out after a successful stop, so the background task normally starts
        // without a session. The handles are forced to -1 even when a stop returned early, so the
        // new attempt never reuses an old handle.
        if (m_iPlayID >= 0) {
            stopPlay();
        }
        m_iPlayID = -1;
        if (m_iPlaybackID >= 0) {
            stopPlayBack();
        }
        m_iPlaybackID = -1;
        final int mWhich = which;
        // All device I/O runs here off the UI thread. onPostExecute is empty; the dialog and toast
        // helpers post their own work to the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
                // loginMonitor can return true after logging out a session it found open. The
                // m_iLogID check that follows catches that case and abandons the start.
                if (loginMonitor(m_oNetDvrDeviceInfoV30) == false) {
                    hideLoading();
                    return null;
                }
                try {
                    if (m_iLogID < 0) {
                        Log.e(TAG, "please login on device first1:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                        hideLoading();
                        return null;
                    }
                    if (m_iPlayID < 0) {
                        if (m_iPlaybackID >= 0) {
                            Log.i(TAG, "Please stop palyback first:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                            hideLoading();
                            return null;
                        }
                        StdDataCallBack fRealDataCallBack = getRealPlayerCbf();
                        if (fRealDataCallBack == null) {
                            Log.e(TAG, "fRealDataCallBack回调失败!");
                        }
                        //解码通道IP
                        NET_DVR_IPPARACFG_V40 oNetDvrIpparaCfgV40 = new NET_DVR_IPPARACFG_V40();
                        // Fills the IP channel configuration. Its byAnalogChanEnable array decides
                        // below whether the configured channel number has to be remapped.
                        HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID, 1062, 0, oNetDvrIpparaCfgV40);
                        //开始预览
                        NET_DVR_PREVIEWINFO netDvrPreviewinfo = new NET_DVR_PREVIEWINFO();

                        // A non-numeric channel throws here, and the catch block at the end shows
                        // the "try again" toast and hides the dialog.
                        int channel = Integer.parseInt(monitorItem.getMonitorChanle());
                        // The bound check keeps the index inside the array; a channel past its end
                        // is used as is. When the entry is 0, the channel becomes startChannel +
                        // channel - 1, where startChannel is byStartDChan if IP channels exist and
                        // byStartChan otherwise. For example, byStartDChan 33 and channel 2 give
                        // 34. If the result is 0 or below (start 0, channel 1), the raw channel is
                        // kept.
                        if ((channel < oNetDvrIpparaCfgV40.byAnalogChanEnable.length && oNetDvrIpparaCfgV40.byAnalogChanEnable[channel] == 0)) {
                            //该通道为IP/D通道 需要转换通道号
                            int iStartChannel = m_oNetDvrDeviceInfoV30.byIPChanNum > 0 ? m_oNetDvrDeviceInfoV30.byStartDChan : m_oNetDvrDeviceInfoV30.byStartChan;
                            netDvrPreviewinfo.lChannel = iStartChannel + channel - 1;
                            if (netDvrPreviewinfo.lChannel <= 0) {
                                netDvrPreviewinfo.lChannel = channel;
                            }
                        } else {
                            netDvrPreviewinfo.lChannel = channel;
                        }
                        // 0 for "高清", 1 for "标清", or the parsed default for any other string.
                        netDvrPreviewinfo.dwStreamType = mWhich;
                        if (bindHolder) {
                            netDvrPreviewinfo.bBlocked = 1;
                        } else {
                            netDvrPreviewinfo.bBlocked = 0;
                        }
                        Log.e("cjqlog", "doInBackground ");
                        bindHolder = false;
                        // No window handle is passed. Frames reach the screen only through the
                        // standard data callback registered below, which feeds processRealData and
                        // the Player.
                        m_iPlayID = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(m_iLogID, netDvrPreviewinfo, null);
                        Log.e(TAG, "*******m_iPlayID:*******" + m_iPlayID);
                        Log.e(TAG, "start play");
                        // If preview fails, the new session is logged out. m_iLogID keeps its
                        // value only when that logout also fails.
                        if (m_iPlayID < 0) {
                            Log.e(TAG, "NET_DVR_RealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                            showToast(R.string.monitor_toast_lianjienot);
                            if (m_iLogID >= 0) {
                                if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
                                    Log.e(TAG, " NET_DVR_Logout is failed!");
                                } else {
                                    m_iLogID = -1;
                                }
                            }
                        } else {
                            //播放声音
                            if (!HCNetSDKJNAInstance.getInstance().NET_DVR_OpenSound(m_iPlayID)) {
                                Log.e(TAG, "NET_DVR_OpenSound is failed!Err:" + HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
                            }
                            //回调实时码流
                            boolean setStdDataCallBack = HCNetSDK.getInstance().NET_DVR_SetStandardDataCallBack(m_iPlayID, fRealDataCallBack);
                            if (!setStdDataCallBack) {
                                Log.e(TAG, "NET_DVR_SetStandardDataCallBack is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                                // When the callback cannot be set, SDK error 12 is reported and no
                                // hHwnd is set, the whole start is repeated from this worker
                                // thread with bindHolder set. That nested call stops this preview,
                                // which also logs out, and starts a new task that requests
                                // bBlocked = 1. The early return skips hideLoading here and leaves
                                // it to the new task.
                                if (HCNetSDK.getInstance().NET_DVR_GetLastError() == 12 && netDvrPreviewinfo.hHwnd == null) {
                                    bindHolder = true;
                                    loginAndPlayDevice(monitorItem, whichStr, soundSwitch);
                                    return null;
                                }
                            }
                            // The remapped channel is stored for later PTZ commands and voice
                            // talk.
                            thisChannelNo = netDvrPreviewinfo.lChannel;
                            isPlay = true;
                        }
                    } else {
                        stopPlay();
                    }
                    hideLoading();
                } catch (Exception e) {
                    Log.e(TAG, "error: " + e.toString());
                    showToast(R.string.play_monitor_failed_and_try_again);
                    hideLoading();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    /**
     * Ends live preview. If NET_DVR_StopRealPlay fails, it returns at once and keeps every handle,
     * including the login. Otherwise it tears down the Player port (sound if switched on, then
     * stop, closeStream, freePort), clears the port, preview handle and isPlay, and logs out. A
     * failed logout leaves m_iLogID set. An open voice talk session is not stopped here.
     */
    @Override
    public void stopPlay() {
        if (m_iPlayID < 0) {
            Log.e(TAG, "m_iPlayID < 0");
            return;
        }
        // net sdk stop preview
        if (!HCNetSDK.getInstance().NET_DVR_StopRealPlay(m_iPlayID)) {
            Log.e(TAG, "guggle______StopRealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError() + "m_iPlayID:" + m_iPlayID);
            return;
        }
        if (m_iPort >= 0) {
            if (soundswith) {
                if (!m_oPlayerSDK.stopSound()) {
                    Log.e(TAG, "stopsound is failed!");
                }
            }
            if (!m_oPlayerSDK.stop(m_iPort)) {
                Log.e(TAG, "stop is failed! error: " + m_oPlayerSDK.getLastError(m_iPort));
            }
            if (!m_oPlayerSDK.closeStream(m_iPort)) {
                Log.e(TAG, "closeStream is failed!");
            }
            if (!m_oPlayerSDK.freePort(m_iPort)) {
                Log.e(TAG, "freePort is failed!" + m_iPort);
            }
        }
        m_iPort = -1;
        m_iPlayID = -1;
        isPlay = false;
        Log.e(TAG, "---------------stopplay---------");
        if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
            Log.e(TAG, " NET_DVR_Logout is failed!");
            return;
        }
        m_iLogID = -1;
    }

    /**
     * Types 1 to 5 select commands 21, 22, 23, 24 and 11, and any other type keeps 12. isStop
     * goes into the dwStop slot as 1 or 0. The channel is -1 until a preview has started.
     */
    @Override
    public void PTZControl(int type, boolean isStop, Map<String, Object> params) {
        /**
         int NET_DVR_PTZControl_Other(
         int lUserID,int lChannel,int dwPTZCommand,int dwStop);
         type 1-5：上/下/左/右/放大，其他：缩小
         */
        int ptzCommand = 12;
        switch (type) {
            case 1:
                ptzCommand = 21;
                break;
            case 2:
                ptzCommand = 22;
                break;
            case 3:
                ptzCommand = 23;
                break;
            case 4:
                ptzCommand = 24;
                break;
            case 5:
                ptzCommand = 11;
                break;
        }
        // Uses the current login handle and the channel of the last started preview. stopPlay
        // clears m_iLogID but leaves thisChannelNo, so a command after stopping goes out with
        // login handle -1. Failures are only logged.
        boolean bzm_outSuccess = HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, thisChannelNo, ptzCommand, isStop ? 1 : 0);
        if (!bzm_outSuccess) {
            Log.e(TAG, "do comtrolCommand:" + ptzCommand + " failed with error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
        }
    }

    /**
     * Repeats the full stop, login and preview sequence with the new quality string. It reuses the
     * item and sound switch from the last loginAndPlayDevice call.
     */
    @Override
    public void changeRefresh(String which) {
        loginAndPlayDevice(monitorItem, which, soundswith);
    }


    /**
     * Works as a toggle: a second call while talking stops the session and returns false. Each
     * step undoes what was started before it on failure: engine open, then playback side, then
     * device voice channel, then recording. mIsTalking becomes true only after every step
     * succeeds, so inputTalkData and voiceComSendData drop data until then.
     */
    @Override
    public boolean startVoiceTalk() {
        if (!isPlay) {
            showToast(R.string.nonsupport_voice_talk);
            return false;
        }
        if (m_iVoiceID >= 0) {//正在对讲
            stopVoiceTalk();
            return false;
        }
        NET_DVR_COMPRESSION_AUDIO deviceAudioParam = new NET_DVR_COMPRESSION_AUDIO();
        // Reads the device's current audio compression. Its encoding type, sampling-rate index and
        // bit-rate index decide both support and the engine parameters.
        if (!HCNetSDK.getInstance().NET_DVR_GetCurrentAudioCompress(m_iLogID, deviceAudioParam)) {
            Log.i(TAG, "NET_DVR_GetCurrentAudioCompress failed, error:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        }
        if (!isAudioSupportType(deviceAudioParam)) {
            Log.i(TAG, "isAudioSupportType: not support");
            return false;
        }

        // The engine is created once and reused. stopVoiceTalk closes it but keeps the object, so
        // a later session only reopens it.
        if (mAudioEngine == null) {
            mAudioEngine = new AudioEngine(3);
        }
        // The code treats any non-zero result from open as failure.
        int initRet = mAudioEngine.open();
        if (initRet != 0) {
            Log.i(TAG, "audio engine open failed, error:" + initRet);
            return false;
        }

        // The playback side starts before the device voice channel opens, because the voice
        // callback passes device audio straight to inputTalkData.
        if (!startRecordOrPlay(deviceAudioParam, AUDIO_PLAY)) {
            mAudioEngine.close();
            return false;
        }

        // Runs on the SDK thread for each device audio packet. Each packet creates the directory
        // if needed and opens the file without append, so the file holds only the latest packet.
        // Write errors are rethrown as RuntimeException on that thread. The packet is then passed
        // to the engine. talkFile and talkOutputStream are static, so every instance shares them.
        VoiceDataCallBack fVoiceDataCallBack = new VoiceDataCallBack() {
            @Override
            public void fVoiceDataCallBack(int iVoiceHandle, byte[] bDataDate, int nDataLen, int enDataType) {
                talkFile = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/AudioFile/DeviceSaveData.g7");
                File directory = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/AudioFile");
                directory.mkdirs();
                if (!talkFile.exists()) {
                    try {
                        talkFile.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    talkOutputStream = new FileOutputStream(talkFile);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
                try {
                    talkOutputStream.write(bDataDate);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    try {
                        talkOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "inputData into AudioEngienSDK," + "Len: " + nDataLen + "\n");
                inputTalkData(bDataDate, nDataLen);   //播放
            }
        };

        //开启语音对讲
        if (!startNetSDKVoiceCom(m_iLogID, thisChannelNo + m_oNetDvrDeviceInfoV30.byStartDTalkChan - 1, fVoiceDataCallBack)) {
            stopRecordOrPlay(AUDIO_PLAY);
            mAudioEngine.close();
            return false;
        }

        // Each buffer of captured audio is sent to the device on the open voice handle.
        AudioEngineCallBack.RecordDataCallBack recordDataCallBack = new AudioEngineCallBack.RecordDataCallBack() {
            @Override
            public void onRecordDataCallBack(int nEnPcmType, byte[] pPcmData, int dwDataLen) {
                voiceComSendData(pPcmData, dwDataLen);
            }
        };
        mAudioEngine.setAudioCallBack(recordDataCallBack, 2);
        // If recording cannot start, the device voice channel closes first and its handle is
        // cleared. Then the playback side stops and the engine closes, which undoes the earlier
        // steps in reverse order.
        if (!startRecordOrPlay(deviceAudioParam, AUDIO_RECORD)) {
            HCNetSDK.getInstance().NET_DVR_StopVoiceCom(m_iVoiceID);
            m_iVoiceID = -1;
            stopRecordOrPlay(AUDIO_PLAY);
            mAudioEngine.close();
            return false;
        }
        mIsTalking = true;
        return true;
    }

    /**
     * Does nothing unless a voice handle is held, even after the preview has stopped. Recording
     * stops before the device voice channel closes, and the engine closes last. The engine object
     * is kept for reuse.
     */
    @Override
    public void stopVoiceTalk() {//结束对讲
        if (m_iVoiceID < 0) {
            return;
        }
        stopRecordOrPlay(AUDIO_RECORD);

        HCNetSDK.getInstance().NET_DVR_StopVoiceCom(m_iVoiceID);
        m_iVoiceID = -1;
        //语音结束
        stopRecordOrPlay(AUDIO_PLAY);
        mAudioEngine.close();
        mIsTalking = false;
    }

    /**
     * Only surfaceDestroyed has an effect: it clears m_bSurfaceCreated and unregisters this
     * callback from the holder, so a recreated surface needs a new callback from this method.
     */
    @Override
    public SurfaceHolder.Callback getSurfaceCallback(SurfaceView surfaceView) {
        return new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                m_bSurfaceCreated = false;
                surfaceHolder.removeCallback(this);
            }
        };
    }

    /**
     * The "already showing" check runs on the calling thread. Creating and showing the dialog are
     * posted to the UI thread, so the dialog appears later, and a new ProgressDialog replaces the
     * reference each time. Nothing happens when the activity is null or finishing.
     */
    @Override
    public void showLoading() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage("正在加载监控...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                });
            }
        }
    }

    /**
     * The isShowing check also runs on the calling thread. It sees only a dialog that is already
     * on screen, not one that a pending showLoading post has yet to create.
     */
    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Posts the toast to the UI thread, so background tasks and SDK callbacks can call it. With no
     * activity, nothing is shown.
     */
    @Override
    public void showToast(String msg) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Resolves the string resource on the UI thread at show time. As with the String form, a null
     * activity suppresses the toast.
     */
    @Override
    public void showToast(int resId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Frees the player port without stopping or closing its stream, logs out whatever m_iLogID
     * holds and releases the SDK. The login and playback handles are reset as well; the other
     * handle fields are left as they are.
     * Every entry point runs initeSdk again before further use.
     */
    @Override
    public void Cleanup() {
        if (m_oPlayerSDK != null)
            m_oPlayerSDK.freePort(m_iPort);
        m_iPort = -1;
        // release network resourc
        HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID);
        m_iLogID = -1;
        m_iPlaybackID = -1;
        HCNetSDK.getInstance().NET_DVR_Cleanup();
        Log.e(TAG, "-------------Cleanup--------------");
    }

    /**
     * Reflects isPlay: true only between a successful preview start and a completed stopPlay.
     */
    @Override
    public boolean getPlayState() {
        return isPlay;
    }

    /**
     * Runs at the start of every entry point, so NET_DVR_Init is called again for each preview,
     * playback or search. It also turns on SDK file logging and caches the Player singleton. A
     * false result makes the caller finish the activity.
     */
    private boolean initeSdk() {
        // init net sdk
        if (!HCNetSDK.getInstance().NET_DVR_Init()) {
            Log.e(TAG, "HCNetSDK init is failed!");
            return false;
        }
        HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/", true);
        // Get player instance
        m_oPlayerSDK = Player.getInstance();
        if (m_oPlayerSDK == null) {
            Log.e(TAG, "PlayCtrl getInstance failed!");
            return false;
        }
        Log.e(TAG, "----------initeSdk------");
        return true;
    }

    /**
     * Acts as a toggle. With no session it logs in and registers the exception callback; with a
     * session already held it logs out instead and still returns true, leaving m_iLogID at -1.
     * That is why every caller checks m_iLogID again after a true result: live view and playback
     * give up when it is negative, and the file search calls it once more.
     */
    private boolean loginMonitor(NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30) {
        try {
            if (m_iLogID < 0) {
                m_iLogID = loginDevice(m_oNetDvrDeviceInfoV30);
                if (m_iLogID < 0) {
                    Log.e(TAG, "This device logins failed!");
                    showToast(R.string.monitor_toast_dengrunot);
                    return false;
                }
                // get instance of exception callback and set
                ExceptionCallBack oexceptionCbf = getExceptiongCbf();
                if (oexceptionCbf == null) {
                    Log.e(TAG, "ExceptionCallBack object is failed!");
                    return false;
                }
                if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(oexceptionCbf)) {
                    Log.e(TAG, "NET_DVR_SetExceptionCallBack is failed!");
                    return false;
                }
            } else {
                if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
                    Log.e(TAG, " NET_DVR_Logout is failed!");
                    return false;
                }
                m_iLogID = -1;
            }
            return true;
        } catch (Exception err) {
            Log.e(TAG, "error: " + err.toString());
        }
        return false;
    }

    /**
     * Builds login credentials from the current item. The port string is parsed outside the try
     * block, so a bad port throws to loginMonitor, whose catch returns false. When the item marks
     * the password as AES-encrypted, it is decrypted with URL-safe AES-128 first. A decryption
     * error shows a data-error toast and returns -1 without contacting the device.
     */
    private int loginDevice(NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30) {
        String m_strIP = monitorItem.getMonitorIp();//设备ip地址
        int m_strPort = Integer.parseInt(monitorItem.getMonitorPort());//访问端口
        String m_strUser = monitorItem.getMonitorUserName();//设备用户名
        String m_strPsd = null;//设备密码
        try {
            m_strPsd = monitorItem.isAesPwd() ?
                    BaseStringUtil.getUnNullString(AESCodingUtils.aES128Decrypt_UrlSafe(monitorItem.getMonitorUserPsd(), "YOUR_AES128_KEY_")) :
                    BaseStringUtil.getUnNullString(monitorItem.getMonitorUserPsd());//设备密码
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.monitor_toast_monitor_data_error);
            return -1;
        }
        // login on the device
        int iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(m_strIP, m_strPort, m_strUser, m_strPsd, m_oNetDvrDeviceInfoV30);
        if (iLogID < 0) {
            Log.e(TAG, "NET_DVR_Login is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return -1;
        }
        Log.e(TAG, "---------------loginDevice---------");
        return iLogID;
    }

    /**
     * The registered exception callback has an empty body, so device exception events are received
     * and dropped.
     */
    private ExceptionCallBack getExceptiongCbf() {
        ExceptionCallBack oExceptionCbf = new ExceptionCallBack() {
            public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
            }
        };
        Log.e(TAG, "-------------getExceptiongCbf--------------");
        return oExceptionCbf;
    }

    /**
     * Each live packet goes to processRealData in stream mode 0. With the sound switch on, every
     * packet sets m_bSoundOn and calls listener, so playSound is issued on the current port once
     * per packet.
     */
    private StdDataCallBack getRealPlayerCbf() {
        StdDataCallBack fRealDataCallBack = new StdDataCallBack() {
            // preview real data callback
            @Override
            public void fStdDataCallback(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
                processRealData(iDataType, pDataBuffer, iDataSize, 0);
                if (soundswith) {
                    m_bSoundOn = true;
                    listener();
                }
            }
        };
        Log.e(TAG, "-------------getRealPlayerCbf--------------");
        return fRealDataCallBack;
    }

    /**
     * Handles packets for live preview. The first header packet takes a Player port, then sets
     * stream mode, decryption key, and a stream buffer of 2 * 1024 * 1024 = 2097152 bytes, opens
     * the stream and starts playing on the surface. If any of these steps fails, the method
     * returns with m_iPort still set. Later headers are then ignored, and only stopPlay,
     * stopPlayBack or Cleanup free the port.
     */
    private void processRealData(int iDataType, byte[] pDataBuffer, int iDataSize, int iStreamMode) {
        if (1 == iDataType) {   //系统头数据，在此获取端口
            if (m_iPort >= 0) {
                return;
            }
            m_iPort = Player.getInstance().getPort();
            if (m_iPort == -1) {
                Log.e(TAG, "getPort is failed with: " + Player.getInstance().getLastError(m_iPort));
                return;
            }
            Player.getInstance().renderPrivateData(m_iPort, 15, 0);
            Log.i(TAG, "getPort succ with: " + m_iPort);
            // A header with size 0 still takes the port but opens no stream, so the data packets
            // that follow are pushed into an unopened port and their errors are logged.
            if (iDataSize > 0) {
                if (!Player.getInstance().setStreamOpenMode(m_iPort, iStreamMode))   // set stream mode
                {
                    Log.e(TAG, "setStreamOpenMode failed");
                    return;
                }
                if (!Player.getInstance().setSecretKey(m_iPort, 1, "YOUR_STREAM_KEY_".getBytes(), 128))   //设置解码秘钥
                {
                    Log.e(TAG, "setSecretKey failed");
                    return;
                }
                if (!Player.getInstance().openStream(m_iPort, pDataBuffer, iDataSize, 2 * 1024 * 1024)) //open stream
                {
                    Log.e(TAG, "openStream failed");
                    return;
                }
                if (!Player.getInstance().play(m_iPort, surfaceHolder)) { //开启播放
                    Log.e(TAG, "play failed");
                    return;
                }
            }
        } else {
            // Before any port is taken, m_iPort is -1, so data packets arriving ahead of the
            // header fail and are only logged.
            if (!Player.getInstance().inputData(m_iPort, pDataBuffer, iDataSize)) {
                Log.e(TAG, "inputData failed with: " + Player.getInstance().getLastError(m_iPort));
            }
        }
    }

    /**
     * Playback version of processRealData. It skips renderPrivateData, opens the stream with a
     * 102400000-byte buffer (about 97.7 MiB), and sets a display buffer of 50 before play. A
     * display-buffer failure is logged and does not stop playback.
     */
    private void playbackProcessRealData(int iDataType, byte[] pDataBuffer, int iDataSize, int iStreamMode) {
        if (1 == iDataType) {   //系统头数据，在此获取端口
            if (m_iPort >= 0) {
                return;
            }
            m_iPort = Player.getInstance().getPort();
            if (m_iPort == -1) {
                Log.e(TAG, "getPort is failed with: " + Player.getInstance().getLastError(m_iPort));
                return;
            }
            Log.i(TAG, "getPort succ with: " + m_iPort);
            if (iDataSize > 0) {
                if (!Player.getInstance().setStreamOpenMode(m_iPort, iStreamMode))   // set stream mode
                {
                    Log.e(TAG, "setStreamOpenMode failed");
                    return;
                }
                if (!Player.getInstance().setSecretKey(m_iPort, 1, "YOUR_STREAM_KEY_".getBytes(), 128))   //设置解码秘钥
                {
                    Log.e(TAG, "setSecretKey failed");
                    return;
                }
                if (!Player.getInstance().openStream(m_iPort, pDataBuffer, iDataSize, 102400000)) //open stream
                {
                    Log.e(TAG, "openStream failed");
                    return;
                }
                if (!Player.getInstance().setDisplayBuf(m_iPort, 50)) {
                    Log.e(TAG, "setDisplayBuf failed");
                }
                if (!Player.getInstance().play(m_iPort, surfaceHolder)) { //开启播放
                    Log.e(TAG, "play failed");
                    return;
                }
            }
        } else {
            if (!Player.getInstance().inputData(m_iPort, pDataBuffer, iDataSize)) {
                Log.e(TAG, "inputData failed with: " + Player.getInstance().getLastError(m_iPort));
                // Error code 11 from inputData gets one extra log line; it is otherwise handled
                // like any other input failure.
                if (11 == Player.getInstance().getLastError(m_iPort)) {
                    Log.e(TAG, "playbackProcessRealData: ");
                }
            }
        }
    }

    /**
     * Called only from the live data callback after m_bSoundOn is set to true. It therefore runs
     * the playSound branch and clears the flag, and a playSound failure is logged with the NetSDK
     * error code.
     */
    private void listener() {
        if (m_bSoundOn == false) {
            m_oPlayerSDK.stopSound();
        } else { //播放
            if (!m_oPlayerSDK.playSound(m_iPort)) {
                Log.e(TAG, "NET_DVR_RealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
            }
            m_bSoundOn = false;
        }
    }

    /**
     * Starts time-based playback. It uses the same quality mapping as live view, but through
     * Byte.parseByte for the default. Start and end times are converted in the device's default
     * time zone. The flow is: log in, remap the channel, call NET_DVR_PlayBackByTime_V40, attach
     * the data callback, issue control 1 to start, notify PlayBackSuccess, then start a progress
     * thread. Unlike live view, the dialog is shown before SDK init.
     */
    @Override
    public void playbackMonitor(MonitorItemJsonBean.MonitorItem monitorItem, String whichStr, long startTime, long endTime, PlayBackCallBack callBack) {
        showLoading();
        this.mWhichStr = whichStr;
        final byte which;
        switch (whichStr) {
            case "高清":
                which = 0;
                break;
            case "标清":
                which = 1;
                break;
            default:
                which = Byte.parseByte(monitorItem.getDefaultBitStream());
                break;
        }
        this.monitorItem = monitorItem;
        if (initeSdk() == false) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        Log.e(TAG, "----------initeSdk------");
        if (m_iPlayID >= 0) {
            stopPlay();
        }
        m_iPlayID = -1;
        if (m_iPlaybackID >= 0) {
            stopPlayBack();
        }
        m_iPlaybackID = -1;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
                // As in live view, a true result with m_iLogID negative means a held session was
                // logged out, and the next check abandons the start.
                if (loginMonitor(m_oNetDvrDeviceInfoV30) == false) {
                    hideLoading();
                    return null;
                }
                try {
                    if (m_iLogID < 0) {
                        Log.e(TAG, "please login on device first2:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                        hideLoading();
                        return null;
                    }
                    if (m_iPlaybackID < 0) {
                        if (m_iPlayID >= 0) {
                            Log.i(TAG, "Please stop realPlay first");
                            hideLoading();
                            return null;
                        }

                        //解码通道IP
                        NET_DVR_IPPARACFG_V40 oNetDvrIpparaCfgV40 = new NET_DVR_IPPARACFG_V40();
                        HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID, 1062, 0, oNetDvrIpparaCfgV40);
                        // Same remapping as live preview. Here the fallback re-parses the item's
                        // channel string rather than reusing a saved raw value.
                        int channel = Integer.parseInt(monitorItem.getMonitorChanle());
                        if ((channel < oNetDvrIpparaCfgV40.byAnalogChanEnable.length && oNetDvrIpparaCfgV40.byAnalogChanEnable[channel] == 0)) {
                            //该通道为IP/D通道 需要转换通道号
                            int iStartChannel = m_oNetDvrDeviceInfoV30.byIPChanNum > 0 ? m_oNetDvrDeviceInfoV30.byStartDChan : m_oNetDvrDeviceInfoV30.byStartChan;
                            channel = iStartChannel + channel - 1;
                            if (channel <= 0) {
                                channel = Integer.parseInt(monitorItem.getMonitorChanle());
                            }
                        }
                        NET_DVR_VOD_PARA net_dvr_vod_para = new NET_DVR_VOD_PARA();
                        //码流 0-主码流，1-子码流
                        net_dvr_vod_para.byStreamType = which;
                        net_dvr_vod_para.byVolumType = 0;
                        net_dvr_vod_para.byAudioFile = 1;
                        // 设置回放开始时间
                        net_dvr_vod_para.struIDInfo.dwChannel = channel;
                        Date date = new Date(startTime);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Calendar months start at 0, so 1 is added. For example, a start in March
                        // reads MONTH 2 and stores dwMonth 3.
                        net_dvr_vod_para.struBeginTime = new NET_DVR_TIME();
                        net_dvr_vod_para.struBeginTime.dwYear = calendar.get(Calendar.YEAR);
                        net_dvr_vod_para.struBeginTime.dwMonth = calendar.get(Calendar.MONTH) + 1;
                        net_dvr_vod_para.struBeginTime.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
                        net_dvr_vod_para.struBeginTime.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
                        net_dvr_vod_para.struBeginTime.dwMinute = calendar.get(Calendar.MINUTE);
                        net_dvr_vod_para.struBeginTime.dwSecond = calendar.get(Calendar.SECOND);
                        //设置回放结束时间
                        date = new Date(endTime);
                        calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        net_dvr_vod_para.struEndTime = new NET_DVR_TIME();
                        net_dvr_vod_para.struEndTime.dwYear = calendar.get(Calendar.YEAR);
                        net_dvr_vod_para.struEndTime.dwMonth = calendar.get(Calendar.MONTH) + 1;
                        net_dvr_vod_para.struEndTime.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
                        net_dvr_vod_para.struEndTime.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
                        net_dvr_vod_para.struEndTime.dwMinute = calendar.get(Calendar.MINUTE);
                        net_dvr_vod_para.struEndTime.dwSecond = calendar.get(Calendar.SECOND);
                        //关键代码，按照时间播放，使用NET_DVR_PlayBackByTime_V40
                        m_iPlaybackID = HCNetSDK.getInstance().NET_DVR_PlayBackByTime_V40(m_iLogID, net_dvr_vod_para);
                        if (m_iPlaybackID < 0) {
                            Log.e(TAG, "NET_DVR_PlayBackByTime_V40 is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                            showToast(R.string.monitor_toast_playback_fail);
                            hideLoading();
                            return null;
                        } else {
                            //设置回调函数 会以数据流的形式返回
                            boolean setPlayDataCallBack = HCNetSDK.getInstance().NET_DVR_SetPlayDataCallBack(m_iPlaybackID, new PlaybackCallBack() {
                                @Override
                                public void fPlayDataCallBack(int iPlaybackHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
                                    playbackProcessRealData(iDataType, pDataBuffer, iDataSize, 1);
                                }
                            });
                            if (!setPlayDataCallBack) {
                                Log.e(TAG, "NET_DVR_SetPlayDataCallBack is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                                showToast(R.string.monitor_toast_playback_fail);
                                hideLoading();
                                return null;
                            }
                            // Control code 1 starts the stream. Failure shows the connection toast
                            // and returns, and the playback handle stays set.
                            boolean playStarted = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(m_iPlaybackID, 1, null, 0, null);//开始回放
                            if (!playStarted) {
                                Log.e(TAG, "NET_DVR_PlayBackControl_V40 is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                                showToast(R.string.monitor_toast_lianjienot);
                                hideLoading();
                                return null;
                            }
                            // Issues control code 9. Its result is only logged; PlayBackSuccess is
                            // called whatever it returns.
                            boolean soundStarted = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(m_iPlaybackID, 9, null, 0, null);
                            Log.e("cjqlog", "isSound: " + soundStarted);
                            if (callBack != null) {
                                callBack.PlayBackSuccess();
                            }
                            // Waits 3 s, then once per second reads the Player's current system
                            // time from the port. It converts that time to epoch millis (month
                            // minus 1 for Calendar) and reports it through
                            // refreshPlayBackProgress. Seconds in which getSystemTime fails are
                            // skipped. The loop ends when m_iPlaybackID drops below 0.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    while (m_iPlaybackID >= 0) {
                                        Player.MPSystemTime mpSystemTime = new Player.MPSystemTime();
                                        if (Player.getInstance().getSystemTime(m_iPort, mpSystemTime)) {
                                            Calendar calendar1 = Calendar.getInstance();
                                            calendar1.set(mpSystemTime.year, mpSystemTime.month - 1, mpSystemTime.day, mpSystemTime.hour, mpSystemTime.min, mpSystemTime.sec);
                                            long progressTime = calendar1.getTimeInMillis();
                                            if (callBack != null) {
                                                callBack.refreshPlayBackProgress(progressTime);
                                            }
                                        }
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                        }
                    } else {
                        stopPlayBack();
                    }
                    // On the successful path, the dialog is hidden 2 s after setup on a separate
                    // thread, whether or not frames have arrived by then.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            hideLoading();
                        }
                    }).start();
                } catch (Exception e) {
                    Log.e(TAG, "error: " + e.toString());
                    hideLoading();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    /**
     * Unlike stopPlay, it continues even when NET_DVR_StopPlayBack fails. With sound on, it also
     * closes NetSDK sound before freeing the Player port. Setting m_iPlaybackID to -1 ends the
     * progress thread's loop. The session is then logged out, and m_iLogID stays set only if that
     * logout fails.
     */
    @Override
    public void stopPlayBack() {
        if (m_iPlaybackID < 0) {
            Log.e(TAG, "m_iPlaybackID < 0");
            return;
        }
        // net sdk stop preview
        if (!HCNetSDK.getInstance().NET_DVR_StopPlayBack(m_iPlaybackID)) {
            Log.e(TAG, "guggle______StopPlayback is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError() + "m_iPlayID:" + m_iPlaybackID);
        }
        if (m_iPort >= 0) {
            if (soundswith) {
                if (!m_oPlayerSDK.stopSound()) {
                    Log.e(TAG, "stopsound is failed!");
                }
                if (!HCNetSDKJNAInstance.getInstance().NET_DVR_CloseSound()) {
                    Log.e(TAG, "CloseSound is failed!");
                }
            }
            if (!m_oPlayerSDK.stop(m_iPort)) {
                Log.e(TAG, "stop is failed! error: " + m_oPlayerSDK.getLastError(m_iPort));
            }
            if (!m_oPlayerSDK.closeStream(m_iPort)) {
                Log.e(TAG, "closeStream is failed!");
            }
            if (!m_oPlayerSDK.freePort(m_iPort)) {
                Log.e(TAG, "freePort is failed!" + m_iPort);
            }
        }
        m_iPort = -1;
        m_iPlaybackID = -1;
        Log.e(TAG, "---------------stopplay---------");
        if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
            Log.e(TAG, " NET_DVR_Logout is failed!");
            return;
        }
        m_iLogID = -1;
    }

    /**
     * An unknown type string leaves controlled false and shows the failure toast without calling the SDK.
     */
    @Override
    public void playbackControl(String type) {
        // Without a playback handle, nothing is sent and no toast appears. Each recognised string
        // maps to one control code.
        if (m_iPlaybackID < 0) {
            return;
        }
        boolean controlled = false;
        switch (type) {
            case "playBackPause":
                controlled = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(m_iPlaybackID, 3, null, 0, null);
                break;
            case "playBackRestart":
                controlled = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(m_iPlaybackID, 4, null, 0, null);
                break;
            case "playBackSpeed":
                controlled = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(m_iPlaybackID, 5, null, 0, null);
                break;
            case "playBackSlow":
                controlled = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(m_iPlaybackID, 6, null, 0, null);
                break;
        }
        if (!controlled) {
            showToast(R.string.control_play_back_failed);
        }
    }



    /**
     * Passes the current playback handle, which is -1 when no playback is running.
     */
    @Override
    public int getPlayBackPos(String picBase) {
        return HCNetSDK.getInstance().NET_DVR_GetPlayBackPos(m_iPlaybackID);
    }

    /**
     * Searches recorded files in a time range and reports them through callBack, which must be
     * non-null. SDK init failure finishes the activity and reports getDataFailed. Results and
     * failures are delivered from the AsyncTask worker thread, not the UI thread.
     */
    @Override
    public void getPlayBackInfo(MonitorItemJsonBean.MonitorItem monitorItem, long startTime, long endTime, GetPlayBackInfoCallBack callBack) {
        this.monitorItem = monitorItem;
        showLoading();
        if (initeSdk() == false) {
            if (activity != null) {
                activity.finish();
            }
            hideLoading();
            callBack.getDataFailed();
            return;
        }
        if (m_iPlayID >= 0) {
            stopPlay();
        }
        m_iPlayID = -1;
        if (m_iPlaybackID >= 0) {
            stopPlayBack();
        }
        m_iPlaybackID = -1;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
                // The second loginMonitor call covers the toggle case. If a session was still
                // held, the first call logs it out and returns true with m_iLogID -1, and the
                // second call logs in again. For example, m_iLogID 5 becomes -1 and then a new
                // handle.
                if (loginMonitor(m_oNetDvrDeviceInfoV30) == false
                        || (m_iLogID < 0 && loginMonitor(m_oNetDvrDeviceInfoV30) == false)) {
                    hideLoading();
                    callBack.getDataFailed();
                    return null;
                }
                ArrayList<PlayBackItemBean> playBackItems = new ArrayList<>();
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(startTime);
                endCalendar.setTimeInMillis(endTime);
                //查找条件：开始与结束时间
                NET_DVR_FILECOND fileCond = new NET_DVR_FILECOND();
                fileCond.struStartTime.dwYear = startCalendar.get(Calendar.YEAR);
                fileCond.struStartTime.dwMonth = startCalendar.get(Calendar.MONTH) + 1;
                fileCond.struStartTime.dwDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                fileCond.struStartTime.dwHour = startCalendar.get(Calendar.HOUR_OF_DAY);
                fileCond.struStartTime.dwMinute = startCalendar.get(Calendar.MINUTE);
                fileCond.struStartTime.dwSecond = startCalendar.get(Calendar.SECOND);
                fileCond.struStopTime.dwYear = endCalendar.get(Calendar.YEAR);
                fileCond.struStopTime.dwMonth = endCalendar.get(Calendar.MONTH) + 1;
                fileCond.struStopTime.dwDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                fileCond.struStopTime.dwHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                fileCond.struStopTime.dwMinute = endCalendar.get(Calendar.MINUTE);
                fileCond.struStopTime.dwSecond = endCalendar.get(Calendar.SECOND);
                //解码通道IP
                NET_DVR_IPPARACFG_V40 oNetDvrIpparaCfgV40 = new NET_DVR_IPPARACFG_V40();
                HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID, 1062, 0, oNetDvrIpparaCfgV40);
                int channel = Integer.parseInt(monitorItem.getMonitorChanle());
                // Same channel remapping as live preview, applied to the search condition.
                if ((channel < oNetDvrIpparaCfgV40.byAnalogChanEnable.length && oNetDvrIpparaCfgV40.byAnalogChanEnable[channel] == 0)) {
                    //该通道为IP/D通道 需要转换通道号
                    int iStartChannel = m_oNetDvrDeviceInfoV30.byIPChanNum > 0 ? m_oNetDvrDeviceInfoV30.byStartDChan : m_oNetDvrDeviceInfoV30.byStartChan;
                    fileCond.lChannel = iStartChannel + channel - 1;
                    if (fileCond.lChannel <= 0) {
                        fileCond.lChannel = channel;
                    }
                } else {
                    fileCond.lChannel = channel;
                }
                fileCond.dwFileType = 255;
                int findHandle = HCNetSDK.getInstance().NET_DVR_FindFile_V30(m_iLogID, fileCond);
                // A search that cannot start is reported through getDataSuccess with the empty
                // list, and the session stays logged in.
                if (findHandle == -1) {
                    Log.e(TAG, "NET_DVR_FindFile_V30 with error and code is:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                    hideLoading();
                    callBack.getDataSuccess(playBackItems);
                    return null;
                }
                // Polls NET_DVR_FindNextFile_V30 with no delay between calls. The list is
                // delivered only when a result other than 1000 or 1002 ends the search. At that
                // point the find handle closes and the session logs out, so nothing stays open
                // after a finished search.
                while (true) {
                    NET_DVR_FINDDATA_V30 findData = new NET_DVR_FINDDATA_V30();
                    int findResult = HCNetSDK.getInstance().NET_DVR_FindNextFile_V30(findHandle, findData);
                    // 1000：获取到文件，1002：正在查找，其他结果结束查找
                    if (findResult != 1000 && findResult != 1002) {
                        hideLoading();
                        HCNetSDK.getInstance().NET_DVR_FindClose_V30(findHandle);
                        if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
                            Log.e(TAG, " NET_DVR_Logout is failed!");
                        }
                        m_iLogID = -1;
                        callBack.getDataSuccess(playBackItems);
                        return null;
                    }
                    if (findResult == 1002) {
                        continue;
                    }
                    Calendar fileStart = Calendar.getInstance();
                    Calendar fileEnd = Calendar.getInstance();
                    // The device's stop and start times are rebuilt in the local default time zone
                    // with the month shifted back to 0-based.
                    fileStart.set(findData.struStartTime.dwYear, findData.struStartTime.dwMonth - 1, findData.struStartTime.dwDay,
                            findData.struStartTime.dwHour, findData.struStartTime.dwMinute, findData.struStartTime.dwSecond);
                    fileEnd.set(findData.struStopTime.dwYear, findData.struStopTime.dwMonth - 1, findData.struStopTime.dwDay,
                            findData.struStopTime.dwHour, findData.struStopTime.dwMinute, findData.struStopTime.dwSecond);
                    PlayBackItemBean playBackItem = new PlayBackItemBean();
                    // The file name bytes are decoded with the platform default charset, and NUL
                    // padding from the fixed-size field is removed.
                    playBackItem.setFileName(new String(findData.sFileName).replace("\0", ""));
                    playBackItem.setStartTime(fileStart.getTimeInMillis());
                    playBackItem.setEndTime(fileEnd.getTimeInMillis());
                    playBackItem.setLocked(findData.byLocked == 1);
                    playBackItems.add(playBackItem);
                }
            }
        }.execute();
    }

    /**
     * Mode selectors for startRecordOrPlay and stopRecordOrPlay. Any value other than AUDIO_RECORD
     * is treated as the playback side.
     */
    private final static int AUDIO_PLAY = 1;
    private final static int AUDIO_RECORD = 0;
    /**
     * True only between a fully successful startVoiceTalk and stopVoiceTalk. It gates audio in
     * both directions.
     */
    private boolean mIsTalking = false;
    private AudioEngine mAudioEngine = null;
    /**
     * Static, so every instance shares the file and stream that the voice callback rewrites for
     * each device packet.
     */
    public static File talkFile;
    public static FileOutputStream talkOutputStream;

    /**
     * The first switch accepts six encoding types. G722, G711 µ-law, G711 A-law and G726 are
     * accepted without checking rates. MP2L2 and AAC also need a sampling-rate index from 0 to 5
     * and a bit-rate index from 0 to 14. For example, AAC with sampling index 6 returns false.
     */
    public boolean isAudioSupportType(NET_DVR_COMPRESSION_AUDIO deviceAudioParam) {
        byte audioEncType = deviceAudioParam.byAudioEncType;
        switch (audioEncType) {
            case SDK_AUDIO_TYPE_G722:
            case SDK_AUDIO_TYPE_G711_U:
            case SDK_AUDIO_TYPE_G711_A:
            case SDK_AUDIO_TYPE_G726:
            case SDK_AUDIO_TYPE_MP2L2:
            case SDK_AUDIO_TYPE_AAC:
                break;
            default:
                return false;
        }

        if (audioEncType == SDK_AUDIO_TYPE_G722 || audioEncType == SDK_AUDIO_TYPE_G711_U ||
                audioEncType == SDK_AUDIO_TYPE_G711_A || audioEncType == SDK_AUDIO_TYPE_G726) {
            return true;
        }

        byte audioSamplingRate = deviceAudioParam.byAudioSamplingRate;
        switch (audioSamplingRate) {
            case AUDIO_SAMPLERATE_DEF_INDEX:
            case AUDIO_SAMPLERATE_16K_INDEX:
            case AUDIO_SAMPLERATE_32K_INDEX:
            case AUDIO_SAMPLERATE_48K_INDEX:
            case AUDIO_SAMPLERATE_44K_INDEX:
            case AUDIO_SAMPLERATE_8K_INDEX:
                break;
            default:
                return false;
        }

        int audioBitRate = deviceAudioParam.byAudioBitRate;
        switch (audioBitRate) {
            case AUDIO_BITRATE_DEF_INDEX:
            case AUDIO_BITRATE_8K_INDEX:
            case AUDIO_BITRATE_16K_INDEX:
            case AUDIO_BITRATE_32K_INDEX:
            case AUDIO_BITRATE_40K_INDEX:
            case AUDIO_BITRATE_64K_INDEX:
            case AUDIO_BITRATE_96K_INDEX:
            case AUDIO_BITRATE_122K_INDEX:
            case AUDIO_BITRATE_128K_INDEX:
            case AUDIO_BITRATE_144K_INDEX:
            case AUDIO_BITRATE_160K_INDEX:
            case AUDIO_BITRATE_192K_INDEX:
            case AUDIO_BITRATE_48K_INDEX:
            case AUDIO_BITRATE_56K_INDEX:
            case AUDIO_BITRATE_80K_INDEX:
                break;
            default:
                return false;
        }
        return true;
    }

    //开始录音或播放
    public boolean startRecordOrPlay(NET_DVR_COMPRESSION_AUDIO deviceCompressInfo, int mode) {
        int errorCode = 0;
        if (mAudioEngine == null) {
            Log.i(TAG, "audio engine is null");
            return false;
        }
        // 配置音频参数
        AudioCodecParam paramConfig = new AudioCodecParam();
        initAudioParams(deviceCompressInfo, paramConfig);

        if (mode == AUDIO_RECORD) {
            errorCode = mAudioEngine.setAudioParam(paramConfig, 1);
            if (errorCode != 0) {
                Log.i(TAG, "audio.setAudioParam  failed, error:" + errorCode);
                return false;
            }
            // 启动录制
            errorCode = mAudioEngine.startRecord();
        } else {
            errorCode = mAudioEngine.setAudioParam(paramConfig, 2);
            if (errorCode != 0) {
                Log.i(TAG, "audio.setAudioParam PARAM_MODE_PLAY failed, error:" + errorCode);
                return false;
            }
            errorCode = mAudioEngine.startPlay();
        }
        if (errorCode != 0) {
            if (mode == AUDIO_RECORD) {
                Log.i(TAG, "startRecord  errorCode:" + errorCode);
            } else {
                Log.i(TAG, "startPlay  errorCode: " + errorCode);
            }
            return false;
        }
        return true;
    }

    /**
     * 配置音频参数
     */
    public void initAudioParams(NET_DVR_COMPRESSION_AUDIO deviceCompressInfo, AudioCodecParam paramConfig) {
        int encType = deviceCompressInfo.byAudioEncType;
        switch (encType) {
            case SDK_AUDIO_TYPE_AAC:
                paramConfig.nCodecType = 6;
                paramConfig.nSampleRate = parseSamplingRate(deviceCompressInfo.byAudioSamplingRate);
                paramConfig.nBitRate = parseBitRate(deviceCompressInfo.byAudioBitRate);
                Log.i(TAG, "AAC param.nBitRate:" + paramConfig.nBitRate);
                Log.i(TAG, "AAC param.nSampleRate:" + paramConfig.nSampleRate);
                break;
            case SDK_AUDIO_TYPE_G722:
                paramConfig.nCodecType = 3;
                paramConfig.nSampleRate = 16000;
                paramConfig.nBitRate = 16 * 1000;
                break;
            case SDK_AUDIO_TYPE_G711_U:
                paramConfig.nCodecType = 2;
                paramConfig.nSampleRate = 8000;
                paramConfig.nBitRate = 64000;
                break;
            case SDK_AUDIO_TYPE_G711_A:
                paramConfig.nCodecType = 1;
                paramConfig.nSampleRate = 8000;
                paramConfig.nBitRate = 64000;
                break;
            case SDK_AUDIO_TYPE_G726:
                paramConfig.nCodecType = 4;
                paramConfig.nSampleRate = 8000;
                paramConfig.nBitRate = 16000;
                break;
            case SDK_AUDIO_TYPE_MP2L2:
                paramConfig.nCodecType = 5;
                paramConfig.nSampleRate = parseSamplingRate(deviceCompressInfo.byAudioSamplingRate);
                paramConfig.nBitRate = parseBitRate(deviceCompressInfo.byAudioBitRate);
                Log.i(TAG, "MP2L2 param.nBitRate:" + paramConfig.nBitRate);
                Log.i(TAG, "MP2L2 param.nSampleRate:" + paramConfig.nSampleRate);
                break;
        }
        paramConfig.nBitWidth = 2;
        paramConfig.nChannel = 1;
    }

    /**
     * 停止录音或播放
     */
    public synchronized void stopRecordOrPlay(int mode) {
        if (null == mAudioEngine) {
            return;
        }
        if (mode == AUDIO_RECORD) {
            mAudioEngine.stopRecord();
        } else {
            mAudioEngine.stopPlay();
        }
    }

    /**
     * Refuses to open a second channel while a voice handle is held. Only -1 from the SDK counts
     * as failure, and any other value is stored as the handle.
     */
    public boolean startNetSDKVoiceCom(int m_lUserID, int chan, VoiceDataCallBack fVoiceDataCallBack) {
        if (m_iVoiceID >= 0) {
            return false;
        }
        m_iVoiceID = HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(m_lUserID, chan, fVoiceDataCallBack);
        if (-1 == m_iVoiceID) {
            return false;
        }
        return true;
    }

    /**
     * 发送录音数据到设备
     */
    public boolean voiceComSendData(byte[] pSendBuf, int lBufSize) {
        if (!mIsTalking) {
            return true;
        }
        if (-1 == m_iLogID) {
            System.out.println("startVoiceCom order error");
            return false;
        }
        if (!HCNetSDK.getInstance().NET_DVR_VoiceComSendData(m_iVoiceID, pSendBuf, lBufSize)) {
            Log.i(TAG, "NET_DVR_VoiceComSendData failed! SDK error: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        } else {
            Log.i(TAG, "NET_DVR_VoiceComSendData Success: lBufSize: " + lBufSize + "  pSendBuf:  " + pSendBuf.toString() + "\n");
            return true;
        }
    }

    /**
     * 播放设备返回的音频数据
     */
    public int inputTalkData(byte[] pInputData, int dataLen) {
        if (!mIsTalking) {
            return 0;
        }
        if (mAudioEngine == null) {
            return -1;
        }

        int error = mAudioEngine.inputData(pInputData, dataLen);
        if (error != 0) {
            Log.i(TAG, "AudioEngine inputData failed : " + error);
        }
        return error;
    }


    /**
     * Sampling-rate indexes as reported by the device, translated by parseSamplingRate and
     * accepted by isAudioSupportType.
     */
    private static final int AUDIO_SAMPLERATE_DEF_INDEX = 0;
    private static final int AUDIO_SAMPLERATE_16K_INDEX = 1;
    private static final int AUDIO_SAMPLERATE_32K_INDEX = 2;
    private static final int AUDIO_SAMPLERATE_48K_INDEX = 3;
    private static final int AUDIO_SAMPLERATE_44K_INDEX = 4;
    private static final int AUDIO_SAMPLERATE_8K_INDEX = 5;

    /**
     * Bit-rate indexes as reported by the device. The values do not follow rate order; for
     * example, 40K is index 7, after 192K at 6.
     */
    private static final int AUDIO_BITRATE_DEF_INDEX = 0;
    private static final int AUDIO_BITRATE_8K_INDEX = 1;
    private static final int AUDIO_BITRATE_16K_INDEX = 2;
    private static final int AUDIO_BITRATE_32K_INDEX = 3;
    private static final int AUDIO_BITRATE_64K_INDEX = 4;
    private static final int AUDIO_BITRATE_128K_INDEX = 5;
    private static final int AUDIO_BITRATE_192K_INDEX = 6;
    private static final int AUDIO_BITRATE_40K_INDEX = 7;
    private static final int AUDIO_BITRATE_48K_INDEX = 8;
    private static final int AUDIO_BITRATE_56K_INDEX = 9;
    private static final int AUDIO_BITRATE_80K_INDEX = 10;
    private static final int AUDIO_BITRATE_96K_INDEX = 11;
    private static final int AUDIO_BITRATE_122K_INDEX = 12;
    private static final int AUDIO_BITRATE_144K_INDEX = 13;
    private static final int AUDIO_BITRATE_160K_INDEX = 14;

    /**
     * Device encoding codes compared against byAudioEncType. They select both support and codec
     * parameters.
     */
    private static final int SDK_AUDIO_TYPE_G722 = 0;
    private static final int SDK_AUDIO_TYPE_G711_U = 1;
    private static final int SDK_AUDIO_TYPE_G711_A = 2;
    private static final int SDK_AUDIO_TYPE_MP2L2 = 5;
    private static final int SDK_AUDIO_TYPE_G726 = 6;
    private static final int SDK_AUDIO_TYPE_AAC = 7;

    /*****************************************************************
     *
     * bitRateIndex : 0 "Default",1 "8KBps",2 "16KBps",3 "32KBps",
     * 4 "64KBps",5 "128KBps",6 "192KBps",7 "40Kbps",8 "48Kbps",
     * 9 "56Kbps",10 "80Kbps",11"96Kbps",12"112Kbps",13"144Kbps",
     * 14 "160Kbps"
     *****************************************************************/
    public int parseBitRate(int bitRateIndex) {
        // Index 0 and any index outside 0 to 14 give 16000. Index 12, named 122K, gives 112 * 1000
        // = 112000, and index 7 gives 40000.
        int bitRate = 16 * 1000;
        switch (bitRateIndex) {
            case AUDIO_BITRATE_DEF_INDEX:
                bitRate = 16 * 1000;
                break;
            case AUDIO_BITRATE_8K_INDEX:
                bitRate = 8 * 1000;
                break;
            case AUDIO_BITRATE_16K_INDEX:
                bitRate = 16 * 1000;
                break;
            case AUDIO_BITRATE_32K_INDEX:
                bitRate = 32 * 1000;
                break;
            case AUDIO_BITRATE_64K_INDEX:
                bitRate = 64 * 1000;
                break;
            case AUDIO_BITRATE_128K_INDEX:
                bitRate = 128 * 1000;
                break;
            case AUDIO_BITRATE_192K_INDEX:
                bitRate = 192 * 1000;
                break;
            case AUDIO_BITRATE_40K_INDEX:
                bitRate = 40 * 1000;
                break;
            case AUDIO_BITRATE_48K_INDEX:
                bitRate = 48 * 1000;
                break;
            case AUDIO_BITRATE_56K_INDEX:
                bitRate = 56 * 1000;
                break;
            case AUDIO_BITRATE_80K_INDEX:
                bitRate = 80 * 1000;
                break;
            case AUDIO_BITRATE_96K_INDEX:
                bitRate = 96 * 1000;
                break;
            case AUDIO_BITRATE_122K_INDEX:
                bitRate = 112 * 1000;
                break;
            case AUDIO_BITRATE_144K_INDEX:
                bitRate = 144 * 1000;
                break;
            case AUDIO_BITRATE_160K_INDEX:
                bitRate = 160 * 1000;
                break;
        }
        return bitRate;
    }

    public int parseSamplingRate(int samplingRateIndex) {
        // Index 0 and any unlisted index give 16000. For example, index 4 gives 44100 and index 5
        // gives 8000.
        int samplingRate = 16000;
        switch (samplingRateIndex) {
            case AUDIO_SAMPLERATE_16K_INDEX:
                samplingRate = 16000;
                break;
            case AUDIO_SAMPLERATE_32K_INDEX:
                samplingRate = 32000;
                break;
            case AUDIO_SAMPLERATE_48K_INDEX:
                samplingRate = 48000;
                break;
            case AUDIO_SAMPLERATE_44K_INDEX:
                samplingRate = 44100;
                break;
            case AUDIO_SAMPLERATE_8K_INDEX:
                samplingRate = 8000;
                break;
        }
        return samplingRate;
    }
}
