/*
 * Watches the accelerometer and calls a listener when the device is shaken hard enough. The
 * constructor registers the helper at once, and stop unregisters it. Each event is compared with
 * the last sampled reading. Readings closer together than 50 ms are ignored. A gap over 1000 ms
 * only resets the baseline. Otherwise the change in acceleration divided by the elapsed time is
 * checked against a threshold.
 */
package com.example.is.utils.tool;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorManagerHelper implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;

    private OnShakeListener onShakeListener;
    private Context context;

    //速度阈值，当摇晃速度达到这值后产生作用
    private final int SPEED_SHRESHOLD = 5000;
    //两次检测的时间间隔
    private final int UPTATE_INTERVAL_TIME = 50;
    //传感器上一次检测时间
    private long lastUpdateTime;
    //超过该间隔则重新开始检测
    private final int EVENT_INTERVAL_TIME = 1000;
    //上次检测完后, 记录上一次传感器的坐标变化
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Becomes true after a shake fires. While it is true, no speed check runs until a gap of more
     * than 1000 ms resets the baseline, so one shake does not fire repeatedly.
     */
    private boolean isNew = false;

    public SensorManagerHelper(Context context) {
        this.context = context;
        // Registration happens in the constructor, so events can arrive before setOnShakeListener
        // is called.
        start();
    }

    //开始
    public void start() {
        //获得传感器管理器
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {//得到传感器对象
            sensor = sensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER);
        }
        // Without an accelerometer nothing is registered and no shake is ever reported.
        if (sensor != null) {//注册事件监听器
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    //停止检测
    public void stop() {
        // This uses the manager obtained in start and removes this listener from all sensors.
        sensorManager.unregisterListener(this);
    }

    //设置摇晃监听器
    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 现在检测时间
        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPTATE_INTERVAL_TIME){
            return;
        } else if (timeInterval > EVENT_INTERVAL_TIME){
            // On the first event lastUpdateTime is 0, so the gap is always larger than 1000 ms and
            // the reading only becomes the baseline.
            isNew = false;
            // 现在的时间变成last时间
            lastUpdateTime = currentUpdateTime;
            lastX = event.values[0];
            lastY = event.values[1];
            lastZ = event.values[2];
            return;
        }
        if (!isNew){
            // 现在的时间变成last时间
            lastUpdateTime = currentUpdateTime;
            // 获得x,y,z坐标
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // 获得x,y,z的变化值
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;

            // 将现在的坐标变成last坐标
            lastX = x;
            lastY = y;
            lastZ = z;

            // The change is the Euclidean length of the x, y and z deltas, divided by milliseconds
            // and scaled by 10000. For example, a length of 30 over 50 ms gives 6000, which fires.
            // A length of 10 over 100 ms gives 1000, which does not.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                    * deltaZ)
                    / timeInterval * 10000;
            // 达到速度阀值，发出提示
            if (speed >= SPEED_SHRESHOLD) {
                // onShake is called without a null check, so a listener must be set before the
                // first strong shake.
                onShakeListener.onShake();
                isNew = true;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {
        void onShake();
    }
}
