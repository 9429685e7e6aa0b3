package com.zenridex.ble;

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by BTManager.initialize: keeps the thermometer link (BluetoothLinker: scan, GATT
 * connection, packet parsing) running while the app is in the background, and releases it when
 * the service is stopped.
 */
public class BluetoothService extends Service {

    private boolean linkerStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || manager.getAdapter() == null) {
            // No Bluetooth on this device: nothing to link, so the service ends itself.
            stopSelf();
            return;
        }
        // initial() registers the Bluetooth state receiver and starts the scan loop; release() in
        // onDestroy undoes both.
        BluetoothLinker.getInstance(getApplicationContext()).initial();
        linkerStarted = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (linkerStarted) {
            BluetoothLinker.getInstance(getApplicationContext()).release();
            linkerStarted = false;
        }
        super.onDestroy();
    }
}
