/*
 * Plays live and recorded camera video into a SurfaceView through the NetSDK library (login,
 * streams, pan/tilt commands) and the PlaySDK library (decoding and rendering). For live play,
 * loginAndPlayDevice takes a free PlaySDK port and logs in on a background task using the item's
 * credentials, decrypting the password with AES when the item says to. StartRealPlay then opens
 * the port, and TestRealDataCallBackEx pushes raw packets into it. Playback repeats the login,
 * switches the device to playback mode, requests a time range with TestPlayBackDataCallBackEx as
 * the data sink, and polls the played time to report progress. Both paths share nPort and
 * portTaken, the static handles mRealHandle and mPlayBackHandle (zero means idle), and the login
 * singleton. Dialogs and toasts are posted to the activity's UI thread because most of the work
 * runs off it.
 */
package com.monitor.entity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.company.NetSDK.CB_fDataCallBack;
import com.company.NetSDK.CB_fRealDataCallBackEx;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_TIME;
import com.company.PlaySDK.IPlaySDK;
import com.example.monitorlib.R;
import com.monitor.utils.DahuaLoginModule;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.AESCodingUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 大华监控播放类
 */

public class DahuaMonitor implements IMonitor {

    private final String TAG = "DahuaMonitor";

    // 密码解密用的AES密钥
    private static final String AES_KEY = "YOUR_AES128_KEY_";

    /**
     * Host activity for dialogs and toasts. When it is null those calls do nothing, and a live
     * start that succeeds with a null activity is stopped at once.
     */
    private Activity activity;
    /**
     * Render target passed to PLAYPlay for both live play and playback.
     */
    private SurfaceView surfaceView;
    /**
     * Device record set by loginAndPlayDevice or playbackMonitor. It supplies IP, port, user,
     * password, channel and default stream, so changeRefresh and StartRealPlay need one of those
     * calls to have run first.
     */
    private MonitorItemJsonBean.MonitorItem monitorItem;

    /**
     * PlaySDK port taken from PLAYGetFreePort. Every decode and render call and both data
     * callbacks use it, and only stopPlayBack resets it to 0.
     */
    private int nPort;
    // 当前实例是否持有播放端口
    private boolean portTaken = false;
    /**
     * Login singleton obtained during a play call. PTZControl and changeRefresh read its handle,
     * so they depend on an earlier play call.
     */
    private DahuaLoginModule mLoginModule;
    private ProgressDialog progressDialog;

    /**
     * Live stream handle from RealPlayEx; 0 means no live session, which makes stopPlay return
     * early. Because it is static, all instances share it.
     */
    private static long mRealHandle = 0;
    /**
     * Playback handle from PlayBackByTimeEx. It is volatile because the progress thread loops
     * while it is non-zero, while stopPlayBack clears it from another thread.
     */
    private static volatile long mPlayBackHandle = 0;

    // sdk缓存大小
    private final int STREAM_BUF_SIZE = 2097152;

    // 播放缓存队列索引定义
    private final int EMPTY_BIT_STREAM_LIBRARY = 1;
    /**
     * Together with EMPTY_BIT_STREAM_LIBRARY, these are the buffer indexes handed to
     * PLAYResetBuffer once playback has started.
     */
    private final int EMPTY_PLAY_QUEUE = 3;

    /**
     * Live data sink; a fresh instance is created and registered after each successful
     * StartRealPlay.
     */
    private TestRealDataCallBackEx m_callback = new TestRealDataCallBackEx();
    /**
     * Playback data sink; this single instance is passed to every PlayBackByTimeEx call.
     */
    private TestPlayBackDataCallBackEx m_playback_callback = new TestPlayBackDataCallBackEx();
    /**
     * When true, stopPlay also stops saving real data; stopPlay resets it to false.
     */
    private boolean bRecordFlag = false;
    // 音量
    private int nCurVolume = -1;
    // 通道号
    private int thisChannelNo = -1;
    // 是否开启声音
    private boolean soundswith = false;
    // 是否播放中
    private boolean isPlay = false;
    int mCurVolume = -1;

    /**
     * Only stores the activity and surface; no SDK work happens until a play call.
     */
    public DahuaMonitor(Activity ac, SurfaceView sv){
        activity = ac;
        surfaceView = sv;
    }

    /**
     * Starts live preview. It stops any current live session, takes a fresh port, and maps the
     * quality label to a stream choice, then logs in and starts play on an AsyncTask. Playback is
     * not stopped here.
     */
    @Override
    public void loginAndPlayDevice(MonitorItemJsonBean.MonitorItem monitorItem, String which, boolean soundswitch) {
        // Runs before monitorItem is replaced, so cleanup acts on the old session's handle and
        // port.
        stopPlay();
        this.monitorItem = monitorItem;
        soundswith = soundswitch;

        // Called synchronously so the port is held before the background task opens a stream on
        // it.
        takeFreePort();

        // "高清" (high definition) maps to 0 and "标清" (standard definition) to 1; any other label
        // uses the item's default stream, which must parse as an integer or this throws on the
        // calling thread.
        int whichChoose;
        switch (which){
            case "标清":
                whichChoose = 1;
                break;
            case "高清":
                whichChoose = 0;
                break;
            default:
                whichChoose = Integer.parseInt(monitorItem.getDefaultBitStream());
                break;
        }

        // A final copy is needed so the anonymous AsyncTask can capture the choice.
        final int finalWhichChoose = whichChoose;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // showLoading posts to the UI thread, so it is safe to call from this background
                // method.
                showLoading();
                mLoginModule = DahuaLoginModule.getInstance();
                try {
                    // 先取得密码（密文时解密），再登录设备
                    String passWord;
                    // Any exception from decryption or login falls into the catch below, ending
                    // the attempt with a data-error toast; the port stays taken.
                    passWord = devicePassword();

                    mLoginModule.login(monitorItem.getMonitorIp(), monitorItem.getMonitorPort(), monitorItem.getMonitorUserName(), passWord);
                }
                catch (Exception e){
                    showToast(R.string.monitor_toast_monitor_data_error);
                    e.printStackTrace();
                    hideLoading();
                    return null;
                }
                // A login handle of 0 means the login did not succeed, so play is never attempted.
                if (mLoginModule.getLoginHandle() == 0) {
                    showToast(R.string.monitor_toast_dengrunot);
                    hideLoading();
                    return null;
                }
                // Loads the SDK libraries before RealPlayEx is called inside StartRealPlay.
                INetSDK.LoadLibrarys();
                // Adding 2 gives the NetSDK stream type: high definition (0) becomes 2 and
                // standard definition (1) becomes 3.
                if (StartRealPlay(finalWhichChoose + 2)){
                    m_callback = new TestRealDataCallBackEx();
                    // The callback is registered only while the static handle is still non-zero,
                    // with flag 1 as its last argument.
                    if (mRealHandle != 0){
                        INetSDK.SetRealDataCallBackEx(mRealHandle, m_callback, 1);
                    }
                    if (activity == null){
                        stopPlay();
                    }
                    // Hidden only on success; every failure path inside StartRealPlay hides the
                    // dialog itself.
                    hideLoading();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Tears down a live session: it stops rendering, sound and the stream on the port, then ends
     * the network stream and refreshes the surface. It keeps the port; takeFreePort or releasePort
     * handle that.
     */
    @Override
    public void stopPlay() {
        if (mRealHandle == 0){
            return;
        }

        try {
            // SDK exceptions are only logged, and the state reset below still runs, so the
            // instance always ends up idle.
            IPlaySDK.PLAYStop(nPort);
            IPlaySDK.PLAYStopSoundShare(nPort);
            IPlaySDK.PLAYCloseStream(nPort);
            INetSDK.StopRealPlayEx(mRealHandle);

            IPlaySDK.PLAYRefreshPlay(nPort);

            if (bRecordFlag) {
                // 停止保存录像
                INetSDK.StopSaveRealData(mRealHandle);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Zeroing the handle makes repeated stopPlay calls return early.
        mRealHandle = 0;
        bRecordFlag = false;
        isPlay = false;
    }

    /**
     * Sends a pan/tilt/zoom command to the channel of the last play. Directions 1 to 5 map to
     * commands 0 to 4 (for example, 3 gives 2), and any other value gives 5; the stop flag starts
     * or ends the movement.
     */
    @Override
    public void PTZControl(int direction, boolean stop, Map<String, Object> map) {
        // 控制云台
        int dwCommand;
        switch (direction){
            case 1:
                dwCommand = 0;
                break;
            case 2:
                dwCommand = 1;
                break;
            case 3:
                dwCommand = 2;
                break;
            case 4:
                dwCommand = 3;
                break;
            case 5:
                dwCommand = 4;
                break;
            default:
                dwCommand = 5;
                break;
        }
        // A failed command is only logged; nothing is returned to the caller.
        if (!INetSDK.SDKPTZControl(mLoginModule.getLoginHandle(),thisChannelNo,dwCommand,(byte) 0,(byte) 5,(byte) 0,stop)){
            Log.e(TAG, "start Dahuhua ZOOM_DEC failed with error");
        }
    }

    /**
     * Switches live quality without logging in again. It stops live play and restarts it on the
     * same port and login, so loginAndPlayDevice must have run first.
     */
    @Override
    public void changeRefresh(final String whichStr) {
        showLoading();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // 获取码流类型
                int whichChoose;
                // Uses the same label mapping as loginAndPlayDevice, with the same parse
                // requirement on the default stream.
                switch (whichStr){
                    case "标清":
                        whichChoose = 1;
                        break;
                    case "高清":
                        whichChoose = 0;
                        break;
                    default:
                        whichChoose = Integer.parseInt(monitorItem.getDefaultBitStream());
                        break;
                }

                // Closes the stream on nPort so StartRealPlay can reopen it on the same port; the
                // port is not taken again.
                stopPlay();
                final int finalWhichChoose = whichChoose;
                // The AsyncTask returns at once while this thread performs the restart.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (StartRealPlay(finalWhichChoose + 2)){
                            m_callback = new TestRealDataCallBackEx();
                            if (mRealHandle != 0){
                                INetSDK.SetRealDataCallBackEx(mRealHandle, m_callback, 1);
                            }
                            if (activity == null){
                                stopPlay();
                            }
                            // As in loginAndPlayDevice, the dialog is hidden here only on success.
                            hideLoading();
                        }
                    }
                }).start();
                return null;
            }
        }.execute();
    }

    /**
     * Returns a callback that only logs surface creation and destruction, and ignores the passed
     * view; playback state does not follow the surface lifecycle.
     */
    @Override
    public SurfaceHolder.Callback getSurfaceCallback(SurfaceView sv) {
        return new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Log.e("cjqlog", "surfaceCreated ");
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Log.e("cjqlog", "surfaceDestroyed ");
            }
        };
    }

    /**
     * Set true by any successful live or playback start, and reset only by stopPlay when a live
     * handle exists; stopPlayBack leaves it unchanged.
     */
    @Override
    public boolean getPlayState() {
        return isPlay;
    }

    /**
     * Plays recorded video between startTime and endTime (epoch milliseconds) on a worker thread,
     * first stopping both live play and playback on the calling thread.
     */
    @Override
    public void playbackMonitor(MonitorItemJsonBean.MonitorItem monitorItem, String bitStreamType, final long startTime, final long endTime, final PlayBackCallBack callBack) {
        Byte byte_bitStreamType;
        // 获取码流类型
        switch (bitStreamType){
            case "标清":
                byte_bitStreamType = 1;
                break;
            case "高清":
                byte_bitStreamType = 0;
                break;
            default:
                // Labels other than the two known ones must have a default stream that parses as a
                // byte, or this throws before any work starts.
                byte_bitStreamType = Byte.parseByte(monitorItem.getDefaultBitStream());
                break;
        }

        this.monitorItem = monitorItem;

        showLoading();
        stopPlay();
        stopPlayBack();

        // 在新线程播放回放视频...
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Taken on the worker thread, after stopPlayBack has released the previous port.
                takeFreePort();
                mLoginModule = DahuaLoginModule.getInstance();
                try {
                    // 先取得密码（密文时解密），再登录设备
                    String passWord;
                    passWord = devicePassword();

                    mLoginModule.login(monitorItem.getMonitorIp(), monitorItem.getMonitorPort(), monitorItem.getMonitorUserName(), passWord);
                }
                catch (Exception e){
                    showToast(R.string.monitor_toast_monitor_data_error);
                    e.printStackTrace();
                    hideLoading();
                    return;
                }

                // Unlike the live path, the login handle is not checked for 0 before the mode
                // change below.
                INetSDK.LoadLibrarys();
                // 获取登录句柄
                long lLoginID = mLoginModule.getLoginHandle();
                // 设置为回放模式
                if (!INetSDK.SetDeviceMode(lLoginID, 8, 0)) {
                    // On this failure only the dialog is hidden: no toast is shown, and the port
                    // stays taken.
                    hideLoading();
                    return;
                }
                // 设置回调数据流
                boolean nRet = IPlaySDK.PLAYOpenStream(nPort, null, 0, STREAM_BUF_SIZE) != 0;
                if (!nRet) {
                    hideLoading();
                    showToast(R.string.get_monitor_data_failed_and_try_again);
                    return;
                }
                // 设置播放模式
                IPlaySDK.PLAYSetStreamOpenMode(nPort, 1);
                // 启动播放
                nRet = IPlaySDK.PLAYPlay(nPort, surfaceView) != 0;
                // If starting fails, the stream opened above is closed before returning.
                if (!nRet)
                {
                    IPlaySDK.PLAYCloseStream(nPort);
                    hideLoading();
                    showToast(R.string.play_monitor_failed_and_try_again);
                    return;
                }
                // 开启声音
                if (soundswith){
                    // soundswith is only assigned in loginAndPlayDevice, so playback uses the
                    // sound choice from the last live start.
                    nRet = IPlaySDK.PLAYPlaySoundShare(nPort) != 0;
                    if (!nRet){
                        IPlaySDK.PLAYStop(nPort);
                        IPlaySDK.PLAYCloseStream(nPort);
                        hideLoading();
                        showToast(R.string.play_monitor_failed_and_try_again);
                        return;
                    }
                }
                // 恢复音量
                if (-1 == nCurVolume)
                {
                    // The first session of this instance reads the port's volume, and later
                    // sessions apply it, so one volume carries across sessions.
                    nCurVolume = IPlaySDK.PLAYGetVolume(nPort);
                }
                else
                {
                    IPlaySDK.PLAYSetVolume(nPort, nCurVolume);
                }
                // 设置播放状态
                isPlay = true;
                // Unlike StartRealPlay, this parse has no catch, so a non-numeric channel ends the
                // worker thread before the range is requested.
                thisChannelNo = Integer.parseInt(monitorItem.getMonitorChanle());

                // Calendar months start at zero, so 1 is added: a start time in March gives MONTH
                // 2, which becomes dwMonth 3. Fields use the device's default time zone.
                NET_TIME startNetTime = new NET_TIME();
                // 回放开始和结束时间
                Date startDate = new Date(startTime);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);
                startNetTime.dwYear = startCalendar.get(Calendar.YEAR);
                startNetTime.dwMonth = startCalendar.get(Calendar.MONTH) + 1;
                startNetTime.dwDay = startCalendar.get(Calendar.DATE);
                startNetTime.dwHour = startCalendar.get(Calendar.HOUR_OF_DAY);
                startNetTime.dwMinute = startCalendar.get(Calendar.MINUTE);
                startNetTime.dwSecond = startCalendar.get(Calendar.SECOND);

                NET_TIME endNetTime = new NET_TIME();
                Date endDate = new Date(endTime);
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(endDate);
                endNetTime.dwYear = endCalendar.get(Calendar.YEAR);
                endNetTime.dwMonth = endCalendar.get(Calendar.MONTH) + 1;
                endNetTime.dwDay = endCalendar.get(Calendar.DATE);
                endNetTime.dwHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                endNetTime.dwMinute = endCalendar.get(Calendar.MINUTE);
                endNetTime.dwSecond = endCalendar.get(Calendar.SECOND);

                // A returned handle of 0 means the device refused the range.
                mPlayBackHandle = INetSDK.PlayBackByTimeEx(mLoginModule.getLoginHandle(), thisChannelNo, startNetTime, endNetTime, null, m_playback_callback);

                // 回放失败
                if (mPlayBackHandle == 0) {
                    // Failure cleanup stops the port but keeps it taken; the next takeFreePort
                    // releases it.
                    IPlaySDK.PLAYStop(nPort);
                    IPlaySDK.PLAYCloseStream(nPort);
                    IPlaySDK.PLAYStopSoundShare(nPort);
                    showToast(R.string.monitor_toast_playback_fail);
                    Log.e("cjqlog", "回放失败,错误码:" + INetSDK.GetLastError());
                }
                else{
                    // Resets the played time and empties both buffers so the progress below counts
                    // from startTime.
                    IPlaySDK.PLAYSetPlayedTimeEx(nPort,0);
                    IPlaySDK.PLAYResetBuffer(nPort,EMPTY_BIT_STREAM_LIBRARY);
                    IPlaySDK.PLAYResetBuffer(nPort,EMPTY_PLAY_QUEUE);
                    if (null!=callBack){
                        callBack.PlayBackSuccess();
                    }
                    // 回放成功，刷新进度
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits 3 seconds before the first poll.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Polls once per second until stopPlayBack zeroes the handle. For
                                // example, startTime 1,000,000 ms with 12 s played reports
                                // 1,012,000 ms.
                                while (mPlayBackHandle != 0) {
                                    int playTime = IPlaySDK.PLAYGetPlayedTime(nPort);
                                    long tempTime = startTime + playTime * 1000;
                                    if (null != callBack)
                                        callBack.refreshPlayBackProgress(tempTime);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e){};
                        }
                    }).start();
                }
                // Runs after both the success and the refusal branches.
                hideLoading();
            }
        }).start();
    }

    /**
     * Ends playback and frees its port. Zeroing the handle also ends the progress loop in
     * playbackMonitor within about a second.
     */
    @Override
    public void stopPlayBack() {
        if (mPlayBackHandle == 0){
            return;
        }

        IPlaySDK.PLAYStop(nPort);
        IPlaySDK.PLAYCloseStream(nPort);
        IPlaySDK.PLAYStopSoundShare(nPort);
        INetSDK.StopPlayBack(mPlayBackHandle);

        IPlaySDK.PLAYRefreshPlay(nPort);

        // Releases the port before zeroing nPort, so the held port number is the one freed.
        releasePort();
        // 重置端口号
        nPort = 0;
        mPlayBackHandle = 0;
    }

    /**
     * Pauses, resumes, speeds up or slows down playback. The local player changes first; if that
     * fails, a toast is shown and the network stream is left alone. It does nothing when no
     * playback is active.
     */
    @Override
    public void playbackControl(String which) {
        boolean nRet = false;
        if (mPlayBackHandle == 0){
            return;
        }
        switch (which){
            case "playBackRestart":
                // 恢复
                nRet = IPlaySDK.PLAYPause(nPort, (short) 0) != 0;
                if (!nRet) {
                    showToast(R.string.control_play_back_failed);
                    return;
                }
                nRet = INetSDK.PausePlayBack(mPlayBackHandle,false);
                Log.e("cjqlog", "restartPlayBack "  + nRet );

                break;
            case "playBackPause":
                // 暂停
                nRet = IPlaySDK.PLAYPause(nPort, (short) 1) != 0;
                if (!nRet){
                    showToast(R.string.control_play_back_failed);
                    return;
                }
                nRet = INetSDK.PausePlayBack(mPlayBackHandle,true);
                Log.e("cjqlog", "PausePlayBack "  + nRet );
                break;
            case "playBackSpeed":
                // 快进
                nRet = IPlaySDK.PLAYFast(nPort) != 0;
                if (!nRet) {
                    showToast(R.string.control_play_back_failed);
                    return;
                }
                nRet = INetSDK.FastPlayBack(mPlayBackHandle);
                break;
            case "playBackSlow":
                // 慢进
                nRet = IPlaySDK.PLAYSlow(nPort) != 0;
                if (!nRet) {
                    showToast(R.string.control_play_back_failed);
                    return;
                }
                nRet = INetSDK.SlowPlayBack(mPlayBackHandle);
                break;
        }
        // An unknown command leaves nRet false, so it also ends with the failure toast.
        if (!nRet) {
            showToast(R.string.control_play_back_failed);
        }
    }

    /**
     * Does not query the device: it synchronously reports one item covering exactly the requested
     * range.
     */
    @Override
    public void getPlayBackInfo(MonitorItemJsonBean.MonitorItem monitorItem, long startTime, long endTime, GetPlayBackInfoCallBack callBack) {
        ArrayList<PlayBackItemBean> items = new ArrayList<>();
        PlayBackItemBean item = new PlayBackItemBean();
        item.setStartTime(startTime);
        item.setEndTime(endTime);
        items.add(item);
        callBack.getDataSuccess(items);
    }

    /**
     * Returns 0 for any input.
     */
    @Override
    public int getPlayBackPos(String which) {
        return 0;
    }

    /**
     * Only releases the port; it does not stop live play or playback.
     */
    @Override
    public void Cleanup() {
        releasePort();
    }

    /**
     * The check runs on the calling thread and the dialog is built on the UI thread. Nothing is
     * shown when the activity is null or finishing.
     */
    @Override
    public void showLoading() {
        if (null != progressDialog && progressDialog.isShowing()){
            return;
        }
        if (null != activity && !activity.isFinishing()) {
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

    @Override
    public void hideLoading() {
        // The dialog check runs on the UI thread, so when both calls are posted from a background
        // thread, a queued showLoading runs first and is then dismissed.
        if (null != activity && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null == progressDialog || !progressDialog.isShowing()){
                        return;
                    }
                    progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void showToast(final String messageText) {
        // Toasts are posted to the UI thread; with a null activity the message is dropped.
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, messageText, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void showToast(final int messageId) {
        // The resource ID is resolved through the activity on the UI thread.
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** 释放当前持有的端口后取得新的空闲端口 */
    private void takeFreePort() {
        // Releasing first keeps repeated calls from holding several ports; portTaken records
        // whether nPort is currently held.
        releasePort();
        nPort = IPlaySDK.PLAYGetFreePort();
        portTaken = true;
    }

    /** 释放当前持有的播放端口 */
    private void releasePort() {
        // The flag makes release idempotent, so Cleanup after stopPlayBack does not release a port
        // twice.
        if (portTaken) {
            IPlaySDK.PLAYReleasePort(nPort);
            portTaken = false;
        }
    }

    /** 设备密码：isAesPwd 为真时是 AES 密文，先解密 */
    private String devicePassword() throws Exception {
        // When isAesPwd is set, the stored password is decrypted with the class key using the
        // URL-safe decoder; decryption exceptions propagate to the caller's catch.
        return monitorItem.isAesPwd() ?
                BaseStringUtil.getUnNullString(AESCodingUtils.aES128Decrypt_UrlSafe(monitorItem.getMonitorUserPsd(), AES_KEY)) :
                BaseStringUtil.getUnNullString(monitorItem.getMonitorUserPsd());
    }

    // 开始实时预览
    private boolean StartRealPlay(int streamType) {
        // A bad channel is only logged, and the previous thisChannelNo (initially -1) is used.
        try {
            thisChannelNo = Integer.parseInt(monitorItem.getMonitorChanle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stream type is 2 for high definition or 3 for standard definition, per the callers.
        mRealHandle = INetSDK.RealPlayEx(mLoginModule.getLoginHandle(), thisChannelNo, streamType);
        Log.e(TAG, "mRealHandle是" + mRealHandle + "nport是" + nPort);
        // A zero handle means the network stream was not started.
        if (mRealHandle == 0) {
            // 置为非0，使stopPlay执行清理
            mRealHandle = -1;
            stopPlay();
            hideLoading();
            showToast(R.string.play_monitor_failed_and_try_again);
            mRealHandle = 0;
            return false;
        }
        // 打开码流
        boolean nRet = IPlaySDK.PLAYOpenStream(nPort, null, 0, STREAM_BUF_SIZE) != 0;
        if (!nRet) {
            hideLoading();
            showToast(R.string.get_monitor_data_failed_and_try_again);
            return false;
        }
        // 启动播放
        nRet = IPlaySDK.PLAYPlay(nPort, surfaceView) != 0;
        if (!nRet) {
            IPlaySDK.PLAYCloseStream(nPort);
            hideLoading();
            showToast(R.string.play_monitor_failed_and_try_again);
            return false;
        }
        // 开启声音
        if (soundswith) {
            nRet = IPlaySDK.PLAYPlaySoundShare(nPort) != 0;
            if (!nRet) {
                IPlaySDK.PLAYStop(nPort);
                IPlaySDK.PLAYCloseStream(nPort);
                hideLoading();
                showToast(R.string.play_monitor_failed_and_try_again);
                return false;
            }
        }
        // 恢复音量
        if (-1 == nCurVolume) {
            // Uses the same volume carry-over as playbackMonitor.
            nCurVolume = IPlaySDK.PLAYGetVolume(nPort);
        } else {
            IPlaySDK.PLAYSetVolume(nPort, nCurVolume);
        }
        // Set only after every step above has succeeded.
        isPlay = true;
        return true;
    }

    @Override
    public boolean startVoiceTalk() {
        // Voice talk is not implemented and always reports failure; stopVoiceTalk below does
        // nothing.
        return false;
    }

    @Override
    public void stopVoiceTalk() {

    }

    /**
     * Receives live packets for the registered handle. Type 0 (raw data) is fed to the decoder on
     * the current nPort using the array's full length, and other types are dropped.
     */
    private class TestRealDataCallBackEx implements CB_fRealDataCallBackEx {

        public void invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize, int param) {
            switch (dwDataType) {
                case 0: // 原始数据
                    IPlaySDK.PLAYInputData(nPort, pBuffer, pBuffer.length);
                    break;
                default:
                    break;
            }
        }
    }

    // 回调数据
    private class TestPlayBackDataCallBackEx implements CB_fDataCallBack {

        /**
         * Feeds type 0 playback data to the decoder and returns its result; other types return 0.
         */
        public int invoke(long lPlayHandle, int dwDataType, byte[] pBuffer, int dwBufSize) {
            if (dwDataType == 0) {
                return IPlaySDK.PLAYInputData(nPort, pBuffer, pBuffer.length);
            }
            return 0;
        }
    };

    // 获取设备配置
    public boolean getDevConfig(String type, Object oInbuffer, long lLoginID, int channalID,
                                int nBufSize) {
        // Fetches the named config for a channel into a char buffer of nBufSize, then parses it
        // into oInbuffer. It returns false if the fetch fails, and otherwise the parse result.
        Integer nError = 0;
        char[] szBuffer = new char[nBufSize];

        if (!INetSDK.GetNewDevConfig(lLoginID, type, channalID, szBuffer, nBufSize, nError, 10000)) {
            return false;
        }

        return INetSDK.ParseData(type, szBuffer, oInbuffer, null);
    }
}
