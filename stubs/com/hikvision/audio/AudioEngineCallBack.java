// Stand-in for the Hikvision audio engine's callbacks (com.hikvision.audio, not served by any registry).
package com.hikvision.audio;

public class AudioEngineCallBack {

    public interface RecordDataCallBack {
        void onRecordDataCallBack(int nEnPcmType, byte[] pPcmData, int dwDataLen);
    }
}
