/*
 * Process-wide singleton that owns a background HandlerThread and turns integer message codes,
 * posted with sendMessage, into calls on a registered IBluetoothOperationCallback. getInstance
 * keeps the first non-null context; initialize stores the callback and starts BluetoothService
 * with that context, so a context must be supplied before initialize. Callbacks run on the
 * "bluetooth_operation" thread, not on the caller's thread, and messages handled while no callback
 * is set are dropped.
 */
package com.zenridex.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class BTManager {

    /**
     * Static, so it lives as long as the process; later contexts passed to getInstance are ignored
     * once one is stored.
     */
    private static Context mContext;

    private final HandlerThread mHandlerThread = new HandlerThread("bluetooth_operation");

    /**
     * Codes for msg.what; OPEN and CLOSE carry no payload, TEMPERATURE_DATA carries a Float, and
     * the other three carry a ParseData.
     */
    public static final int MESSAGE_DEVICE_OPEN   = 0x60000001;

    public static final int MESSAGE_DEVICE_CONNECT  = 0x60000002;

    public static final int MESSAGE_TEMPERATURE_DATA_RECEIVE = 0x60000003;

    public static final int MESSAGE_TEMPERATURE_WITH_CARD_RECEIVE = 0x60000004;

    public static final int MESSAGE_QRCODE_SCAN_DATA_RECEIVE = 0x60000005;

    public static final int MESSAGE_DEVICE_CLOSE = 0x60000006;

    private IBluetoothOperationCallback mOperationCallback;

    private BluetoothOperationHandler mOperationHandler;

    /**
     * The instance is built when this holder class is first loaded, i.e. on the first getInstance
     * call, and class initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        private static final BTManager INSTANCE = new BTManager();

    }

    /**
     * The thread is started before getLooper is called, since getLooper waits for a started thread
     * to create its looper.
     */
    private BTManager() {
        mHandlerThread.start();
        mOperationHandler = new BluetoothOperationHandler(mHandlerThread.getLooper());
    }

    public static BTManager getInstance(Context context) {
        if(mContext == null) {
            mContext = context;
        }

        return InstanceHolder.INSTANCE;
    }

    public void initialize(IBluetoothOperationCallback callback) {
        mOperationCallback = callback;
        Intent service = new Intent(mContext, BluetoothService.class);
        mContext.startService(service);
    }

    private final class BluetoothOperationHandler extends Handler {

        public BluetoothOperationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DEVICE_OPEN:
                    if(mOperationCallback != null) {
                        mOperationCallback.onDeviceOpen();
                    }
                    break;
                case MESSAGE_DEVICE_CLOSE:
                    if(mOperationCallback != null) {
                        mOperationCallback.onDeviceClose();
                    }
                    break;
                // The payload is cast without a check, so a message with the wrong object type
                // throws on the handler thread.
                case MESSAGE_DEVICE_CONNECT:
                    if(mOperationCallback != null) {
                        ParseData parseData = (ParseData) msg.obj;
                        mOperationCallback.onDeviceConnect(parseData.getDevice());
                    }
                    break;
                case MESSAGE_TEMPERATURE_DATA_RECEIVE:
                    if(mOperationCallback != null) {
                        Float temperature = (Float) msg.obj;
                        mOperationCallback.onDeviceTemperatureReceive(temperature);
                    }
                    break;
                case MESSAGE_TEMPERATURE_WITH_CARD_RECEIVE:
                    if(mOperationCallback != null) {
                        ParseData parseData = (ParseData) msg.obj;
                        mOperationCallback.onDeviceTemperatureWithCardIdReceive(parseData.getCardId(), parseData.getTemperature(), parseData.getTime());
                    }
                    break;
                // QR-code results are forwarded through the user-id callback, passing the card id
                // field as that id; codes not listed are ignored.
                case MESSAGE_QRCODE_SCAN_DATA_RECEIVE:
                    if(mOperationCallback != null) {
                        ParseData parseData = (ParseData) msg.obj;
                        mOperationCallback.onDeviceTemperatureWithUserIdReceive(parseData.getCardId(), parseData.getTemperature(), parseData.getTime());
                    }
                    break;
            }
        }
    }

    public void sendMessage(int message) {
        sendMessage(message, null);
    }

    /**
     * Posting is asynchronous; a null params leaves msg.obj unset, which suits the codes that
     * carry no payload.
     */
    public void sendMessage(int message, Object params) {
        Message msg = Message.obtain();
        msg.what = message;
        if(params != null) {
            msg.obj = params;
        }

        mOperationHandler.sendMessage(msg);
    }


}
