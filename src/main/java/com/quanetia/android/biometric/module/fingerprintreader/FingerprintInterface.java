/*
 * Drives the sensor at a given index: open and close the device, attach the listener for that
 * index, then start and stop its capture loop.
 */
package com.quanetia.android.biometric.module.fingerprintreader;

import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;

/**
 * 指纹仪操作接口
 */
public interface FingerprintInterface {

    void open(int index) throws FingerprintException;

    void close(int index) throws FingerprintException;

    void setFingerprintCaptureListener(int index, FingerprintCaptureListener fpCaptureListener);

    void startCapture(int index) throws FingerprintException;

    void stopCapture(int index) throws FingerprintException;
}
