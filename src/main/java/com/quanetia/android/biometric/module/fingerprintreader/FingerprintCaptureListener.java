package com.quanetia.android.biometric.module.fingerprintreader;

import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;

/**
 * 采集线程的回调，都在采集线程里调用。每取到一幅图先 captureOK，再提取模板：成功 extractOK，失败 extractError。
 */
public interface FingerprintCaptureListener {

    /**
     * @param fpImage 指纹图像，宽 x 高字节的灰度图
     */
    void captureOK(byte[] fpImage);

    void captureError(FingerprintException e);

    /**
     * @param fpTemplate 模板缓冲区（2048 字节），有效长度见 FingerprintSensor.getLastTempLen()
     */
    void extractOK(byte[] fpTemplate);

    /**
     * @param errorCode 指纹算法返回的错误码
     */
    void extractError(int errorCode);
}
