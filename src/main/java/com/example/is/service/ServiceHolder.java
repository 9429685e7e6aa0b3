/*
 * Holds one chat-service Intent for the whole process: a lazily created singleton whose getter and
 * setter share the instance lock, so the code that starts the service and the code that later
 * stops it see the same Intent.
 */
package com.example.is.service;

import android.content.Intent;

/**
 * 保存已启动的环信（聊天）服务的Intent，退出登录或重新登录时用它停止该服务
 */
public class ServiceHolder {

    /**
     * volatile so that the double-checked creation in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ServiceHolder instance;

    private Intent hxServiceIntent;

    private ServiceHolder() {
    }

    public static ServiceHolder getInstance() {
        if (instance == null) {
            synchronized (ServiceHolder.class) {
                if (instance == null) {
                    instance = new ServiceHolder();
                }
            }
        }
        return instance;
    }

    public synchronized Intent getHxServiceIntent() {
        return hxServiceIntent;
    }

    public synchronized void setHxServiceIntent(Intent hxServiceIntent) {
        this.hxServiceIntent = hxServiceIntent;
    }
}
