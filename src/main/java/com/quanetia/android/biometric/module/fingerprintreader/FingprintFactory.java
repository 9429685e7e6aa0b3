package com.quanetia.android.biometric.module.fingerprintreader;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportType;

import java.util.Map;

/**
 * 指纹仪工厂
 */
public class FingprintFactory {

    /**
     * @param context     上下文
     * @param type        传输方式
     * @param nameValues  传输参数，如 USB 的 "param.key.vid"、"param.key.pid"
     */
    public static FingerprintSensor createFingerprintSensor(Context context, TransportType type, Map<String, Object> nameValues) {
        return new FingerprintSensor(context, type, nameValues);
    }
}
