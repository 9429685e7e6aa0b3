// Stand-in for the Hikvision device network SDK (HCNetSDK, native libhcnetsdk.so), which no registry serves.
// It answers as an SDK that can reach no device: login fails with NET_DVR_NETWORK_FAIL_CONNECT, and every
// call that needs a login, a preview, a playback, a search or a voice handle fails with the SDK's error code.
package com.hikvision.netsdk;

public class HCNetSDK {

    /** Error codes of the SDK, as NET_DVR_GetLastError returns them. */
    public static final int NET_DVR_NOERROR = 0;
    public static final int NET_DVR_NOINIT = 3;
    public static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    public static final int NET_DVR_PARAMETER_ERROR = 17;
    public static final int NET_DVR_USERNOTEXIST = 47;

    private static final HCNetSDK INSTANCE = new HCNetSDK();

    private boolean initialized = false;
    private int lastError = NET_DVR_NOERROR;
    private ExceptionCallBack exceptionCallBack;

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    public synchronized boolean NET_DVR_Init() {
        initialized = true;
        lastError = NET_DVR_NOERROR;
        return true;
    }

    public synchronized boolean NET_DVR_Cleanup() {
        if (!initialized) {
            return fail(NET_DVR_NOINIT);
        }
        initialized = false;
        exceptionCallBack = null;
        lastError = NET_DVR_NOERROR;
        return true;
    }

    public synchronized int NET_DVR_GetLastError() {
        return lastError;
    }

    /** The stand-in writes no log of its own; the level and directory are checked as the SDK does. */
    public synchronized boolean NET_DVR_SetLogToFile(int iLogLevel, String strLogDir, boolean bAutoDel) {
        if (!initialized) {
            return fail(NET_DVR_NOINIT);
        }
        if (iLogLevel < 0 || iLogLevel > 3 || strLogDir == null) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        lastError = NET_DVR_NOERROR;
        return true;
    }

    public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cbf) {
        if (!initialized) {
            return fail(NET_DVR_NOINIT);
        }
        if (cbf == null) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        exceptionCallBack = cbf;
        lastError = NET_DVR_NOERROR;
        return true;
    }

    /** No device can be reached from here: returns -1 with NET_DVR_NETWORK_FAIL_CONNECT. */
    public synchronized int NET_DVR_Login_V30(String sDVRIP, int wDVRPort, String sUserName, String sPassword,
                                              NET_DVR_DEVICEINFO_V30 lpDeviceInfo) {
        if (!initialized) {
            return failInt(NET_DVR_NOINIT);
        }
        if (sDVRIP == null || sDVRIP.isEmpty() || wDVRPort <= 0 || wDVRPort > 65535 || lpDeviceInfo == null) {
            return failInt(NET_DVR_PARAMETER_ERROR);
        }
        return failInt(NET_DVR_NETWORK_FAIL_CONNECT);
    }

    public synchronized boolean NET_DVR_Logout_V30(int lUserID) {
        return userCall();
    }

    public synchronized boolean NET_DVR_GetDVRConfig(int lUserID, int dwCommand, int lChannel, NET_DVR_IPPARACFG_V40 lpOutBuffer) {
        return userCall();
    }

    public synchronized int NET_DVR_RealPlay_V40(int lUserID, NET_DVR_PREVIEWINFO lpPreviewInfo, Object fRealDataCallBack) {
        userCall();
        return -1;
    }

    public synchronized boolean NET_DVR_SetStandardDataCallBack(int lRealHandle, StdDataCallBack cbStdDataCallBack) {
        return handleCall();
    }

    public synchronized boolean NET_DVR_StopRealPlay(int lRealHandle) {
        return handleCall();
    }

    public synchronized boolean NET_DVR_PTZControl_Other(int lUserID, int lChannel, int dwPTZCommand, int dwStop) {
        return userCall();
    }

    public synchronized int NET_DVR_PlayBackByTime_V40(int lUserID, NET_DVR_VOD_PARA pVodPara) {
        userCall();
        return -1;
    }

    public synchronized boolean NET_DVR_SetPlayDataCallBack(int lPlayHandle, PlaybackCallBack fPlayDataCallBack) {
        return handleCall();
    }

    public synchronized boolean NET_DVR_PlayBackControl_V40(int lPlayHandle, int dwControlCode, byte[] lpInBuffer,
                                                            int dwInLen, Object lpOutBuffer) {
        return handleCall();
    }

    public synchronized int NET_DVR_GetPlayBackPos(int lPlayHandle) {
        handleCall();
        return -1;
    }

    public synchronized boolean NET_DVR_StopPlayBack(int lPlayHandle) {
        return handleCall();
    }

    public synchronized int NET_DVR_FindFile_V30(int lUserID, NET_DVR_FILECOND pFindCond) {
        userCall();
        return -1;
    }

    public synchronized int NET_DVR_FindNextFile_V30(int lFindHandle, NET_DVR_FINDDATA_V30 lpFindData) {
        handleCall();
        return -1;
    }

    public synchronized boolean NET_DVR_FindClose_V30(int lFindHandle) {
        return handleCall();
    }

    public synchronized boolean NET_DVR_GetCurrentAudioCompress(int lUserID, NET_DVR_COMPRESSION_AUDIO lpCompressAudio) {
        return userCall();
    }

    public synchronized int NET_DVR_StartVoiceCom_MR_V30(int lUserID, int dwVoiceChan, VoiceDataCallBack fVoiceDataCallBack) {
        userCall();
        return -1;
    }

    public synchronized boolean NET_DVR_VoiceComSendData(int lVoiceComHandle, byte[] pSendBuf, int dwBufSize) {
        return handleCall();
    }

    public synchronized boolean NET_DVR_StopVoiceCom(int lVoiceComHandle) {
        return handleCall();
    }

    /** Since no login ever succeeds, every user id is unknown to the SDK. */
    private boolean userCall() {
        return fail(initialized ? NET_DVR_USERNOTEXIST : NET_DVR_NOINIT);
    }

    /** Preview, playback, search and voice handles only come from a login, so none is valid. */
    private boolean handleCall() {
        return fail(initialized ? NET_DVR_PARAMETER_ERROR : NET_DVR_NOINIT);
    }

    private boolean fail(int error) {
        lastError = error;
        return false;
    }

    private int failInt(int error) {
        lastError = error;
        return -1;
    }
}
