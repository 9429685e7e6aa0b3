// Stand-in for the Hikvision audio engine's codec parameters (com.hikvision.audio, not served by any registry).
package com.hikvision.audio;

public class AudioCodecParam {
    public int nCodecType;
    public int nSampleRate;
    public int nBitRate;
    public int nBitWidth;
    public int nChannel;
}
