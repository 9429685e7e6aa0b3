// Stand-in for the Hikvision audio engine (com.hikvision.audio, native codec and capture library, not served
// by any registry). It has no codec here: open() fails, so the engine never opens and every call that needs
// an open engine fails with AUDIO_ERR_NOT_OPEN.
package com.hikvision.audio;

public class AudioEngine {

    public static final int AUDIO_OK = 0;
    /** The native codec library is not present, so the engine cannot be opened. */
    public static final int AUDIO_ERR_UNSUPPORTED = -1;
    /** The call needs an opened engine. */
    public static final int AUDIO_ERR_NOT_OPEN = -2;

    public AudioEngine(int engineType) {
    }

    public int open() {
        return AUDIO_ERR_UNSUPPORTED;
    }

    public int close() {
        return AUDIO_ERR_NOT_OPEN;
    }

    public int setAudioParam(AudioCodecParam param, int mode) {
        return AUDIO_ERR_NOT_OPEN;
    }

    public int setAudioCallBack(AudioEngineCallBack.RecordDataCallBack callBack, int mode) {
        return AUDIO_ERR_NOT_OPEN;
    }

    public int startRecord() {
        return AUDIO_ERR_NOT_OPEN;
    }

    public int stopRecord() {
        return AUDIO_ERR_NOT_OPEN;
    }

    public int startPlay() {
        return AUDIO_ERR_NOT_OPEN;
    }

    public int stopPlay() {
        return AUDIO_ERR_NOT_OPEN;
    }

    public int inputData(byte[] data, int dataLen) {
        return AUDIO_ERR_NOT_OPEN;
    }
}
