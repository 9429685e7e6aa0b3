/*
 * Contract for receiving device lifecycle events (connect, open, close) and temperature readings,
 * alone or tagged with a user ID or card ID and a time string.
 */
package com.zenridex.ble;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothOperationCallback {

    void onDeviceConnect(BluetoothDevice device);

    void onDeviceOpen();

    void onDeviceClose();

    void onDeviceTemperatureReceive(float temperature);

    void onDeviceTemperatureWithUserIdReceive(String userId, float temperature, String time);

    void onDeviceTemperatureWithCardIdReceive(String cardId, float temperature, String time);

}
