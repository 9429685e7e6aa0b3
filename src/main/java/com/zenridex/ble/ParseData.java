package com.zenridex.ble;

import android.bluetooth.BluetoothDevice;

/**
 * One parsed packet handed from BluetoothLinker to BTManager: the connected device, or a reading
 * with its card or QR-code id, the temperature in degrees and the device's time
 * ("yyyy-M-d H:m:s").
 */
public class ParseData {

    private BluetoothDevice device;
    private String cardId;
    private float temperature;
    private String time;

    public ParseData() {
    }

    public ParseData(String cardId, float temperature, String time) {
        this.cardId = cardId;
        this.temperature = temperature;
        this.time = time;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getCardId() {
        return cardId;
    }

    public float getTemperature() {
        return temperature;
    }

    public String getTime() {
        return time;
    }
}
