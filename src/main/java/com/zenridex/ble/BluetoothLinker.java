/*
 * Manages one BLE link to a peripheral that reports temperatures. It scans for devices advertising
 * a fixed name, connects over GATT and enables indications on a command characteristic. Indicated
 * chunks are reassembled into packets, decoded and forwarded to BTManager as messages. Connection
 * work runs on a background HandlerThread through OperationHandler, and scan retries run on
 * mScanHandler; both share mBluetoothDevices and mBluetoothGatt. getInstance must supply a Context
 * before initial() is called, and release() stops scanning and unregisters the receiver. The last
 * discovered address is kept in SharedPreferences so initial() can reconnect without scanning.
 */
package com.zenridex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class BluetoothLinker {

    private static final String TAG = "BluetoothLinker";
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private static Context mContext;
    private BluetoothManager mBluetoothManager;
    private OperationHandler mOperationHandler;
    /**
     * Reassembly buffer for one packet; a packet whose chunks total more than 270 bytes is
     * discarded by appendToBuffer.
     */
    private final byte[] mBuffer = new byte[270];
    /**
     * Count of valid bytes at the front of mBuffer; reset to 0 after each dispatched or discarded
     * packet.
     */
    private int mBufferSize = 0;
    /**
     * Addresses of matching devices; index 0 is the one connect() uses, and startScan clears it,
     * so an empty list means no target is known.
     */
    private List<String> mBluetoothDevices = new ArrayList<>();
    private boolean isStartScan;
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID CMD_LINE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA_LINE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID ACS_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    /**
     * Retry loop: when no device address is known it restarts the LE scan, then reschedules itself
     * every 10 s; stopScan cancels it by clearing all of mScanHandler's callbacks.
     */
    private final Runnable mScanDeviceTask = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothDevices.size() <= 0) {
                startScan();
            }
            mScanHandler.postDelayed(mScanDeviceTask, 1000 * 10);

        }
    };
    /**
     * Created with the Looper of the thread that first calls getInstance, so the scan retry task
     * runs on that thread rather than the operation thread.
     */
    private Handler mScanHandler = new Handler();
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Log.d(TAG, "onConnectionStateChange: " + (newState == BluetoothProfile.STATE_CONNECTED));

            // Service discovery starts here; characteristic lookups must wait for
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                BTManager.getInstance(mContext).sendMessage(BTManager.MESSAGE_DEVICE_OPEN);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A closed gatt cannot be reused; startScan clears the known addresses so a fresh
                // scan result drives the next connect.
                gatt.close();
                startScan();
                BTManager.getInstance(mContext).sendMessage(BTManager.MESSAGE_DEVICE_CLOSE);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Lookups go through mBluetoothGatt rather than gatt, so nothing happens until
            // connect() has stored the handle.
            if (mBluetoothGatt == null) return;
            BluetoothGattService service = mBluetoothGatt.getService(ACS_SERVICE_UUID);
            if (service != null) {
                Log.d(TAG, "onServicesDiscovered: 发现服务" + service.toString());
                BluetoothGattCharacteristic cmdLine = service.getCharacteristic(CMD_LINE_UUID);
                if (cmdLine != null) {
                    setCharacteristicNotification(cmdLine, true);
                    BluetoothDevice device = gatt.getDevice();
                    ParseData parseData = new ParseData();
                    parseData.setDevice(device);
                    BTManager.getInstance(mContext).sendMessage(BTManager.MESSAGE_DEVICE_CONNECT, parseData);
                    return;
                }
            }

            // Reached when the service or command characteristic is absent, so the linker goes
            // back to scanning.
            startScan();

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            byte[] value = characteristic.getValue();
            if (value == null || value.length == 0) return;
            // A notification equal to this exact four-byte hex value is answered on the operation
            // thread by syncTime and is never buffered.
            if (ConvertUtil.bytes2hex(value).equalsIgnoreCase("fefa0d0a")) {
                mOperationHandler.sendEmptyMessage(1);
            } else
                // A packet ends with \r\n; until then the chunks are collected in mBuffer
                if ((value[value.length - 1] & 0xff) == 0x0A
                        || (value.length > 1 && (value[value.length - 2] & 0xff) == 0x0D)) {
                    // If the final chunk would overflow mBuffer, the whole packet is dropped and
                    // nothing is dispatched.
                    if (!appendToBuffer(value)) {
                        return;
                    }
                    // Byte 3 of the assembled packet selects the decoder: 0 temperature only, 1
                    // with a card ID, 2 with a scanned code; other values are not decoded but the
                    // buffer is still cleared.
                    byte type = (byte) (mBuffer[3] & 0xff);
                    switch (type) {
                        case 0:
                            dataWithoutCardId(mBuffer);
                            break;
                        case 1:
                            dataWithCardId(mBuffer);
                            break;
                        case 2:
                            dataOnQRCodeScan(mBuffer);
                            break;
                        default:
                            break;
                    }

                    // Zeroing the used bytes and resetting the count makes the next packet start
                    // at index 0.
                    for (int i = 0; i < mBufferSize; i++) {
                        mBuffer[i] = 0;
                    }
                    mBufferSize = 0;

                } else {

                    // Chunk without a terminator; if it does not fit, the partial packet so far is
                    // discarded and later chunks start a new one.
                    appendToBuffer(value);
                }
        }

        // Appends a chunk after the mBufferSize valid bytes; returns false and empties the buffer
        // when the chunk does not fit in the remaining space, e.g. 260 bytes held plus a 20-byte
        // chunk exceeds 270.
        private boolean appendToBuffer(byte[] value) {
            if (value.length > mBuffer.length - mBufferSize) {
                Arrays.fill(mBuffer, 0, mBufferSize, (byte) 0);
                mBufferSize = 0;
                return false;
            }
            System.arraycopy(value, 0, mBuffer, mBufferSize, value.length);
            mBufferSize += value.length;
            return true;
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };

    private BluetoothLinker() {

    }

    /**
     * Must follow getInstance, which sets the static context. Manager and adapter are fetched only
     * if null, so a call after release reacquires them; each call starts a new HandlerThread and
     * registers the receiver. A saved address is connected at once and added to the list so the
     * scan task, first run after 1 s, skips scanning.
     */
    public void initial() {
        if (mBluetoothManager == null)
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothAdapter == null)
            mBluetoothAdapter = mBluetoothManager.getAdapter();

        HandlerThread thread = new HandlerThread("bluetooth_linker");
        thread.start();
        mOperationHandler = new OperationHandler(thread.getLooper());
        registerReceiver();

        String deviceAddress = getDeviceAddress();
        if (!TextUtils.isEmpty(deviceAddress)) {
            connect(deviceAddress);
            mBluetoothDevices.add(deviceAddress);
        }
        mScanHandler.postDelayed(mScanDeviceTask, 1000);
    }

    /**
     * Clearing the list before scanning lets onLeScan fill it with fresh results; isStartScan lets
     * stopScan do nothing when no scan was started.
     */
    private void startScan() {
        isStartScan = true;
        mBluetoothDevices.clear();
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Besides stopping the LE scan, this removes every pending callback on mScanHandler, including
     * the periodic mScanDeviceTask.
     */
    private void stopScan() {
        if (isStartScan) {
            isStartScan = false;
            mScanHandler.removeCallbacksAndMessages(null);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Connects to the first address found; does nothing when the list is empty.
     */
    private void connect() {
        if (mBluetoothDevices.size() > 0) {
            connect(mBluetoothDevices.get(0));
        }
    }

    /**
     * autoConnect is false, so this is a direct connection attempt; results arrive in
     * mGattCallback, and the new handle replaces mBluetoothGatt.
     */
    private void connect(String address) {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    private void closeGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
    }

    /**
     * Stops scanning, stops receiving adapter state broadcasts and drops queued operations;
     * nulling the adapter and manager makes initial() fetch them again.
     */
    public void release() {
        stopScan();
        unRegisterReceiver();
        mOperationHandler.removeCallbacksAndMessages(null);
        mBluetoothManager = null;
        mBluetoothAdapter = null;
    }

    /**
     * Layout: byte 5 is the code length L, bytes 6 to 5+L the UTF-8 code, then two temperature
     * bytes and four timestamp bytes. With L = 8 the code is bytes 6-13, temperature 14-15 and
     * timestamp 16-19.
     */
    private void dataOnQRCodeScan(byte[] b) {
        int length = b[5] & 0xFF;
        int codeEnd = length + 6;
        byte[] qr_code = Arrays.copyOfRange(b, 6, codeEnd);
        int temperatureEnd = codeEnd + 2;
        // Temperature is a big-endian value in tenths of a degree, e.g. bytes 0x01 0x6B give 363,
        // reported as 36.3.
        byte[] temp = Arrays.copyOfRange(b, codeEnd, temperatureEnd);
        //体温
        float temperature = ((temp[0] << 8) | (temp[1] & 0xFF)) / 10.0F;
        // If decoding throws, id stays empty and the reading is still forwarded.
        String id = "";
        try {
            id = new String(qr_code, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "dataOnQRCodeScan: " + e.toString());
        }
        //时间戳
        String stamp = appendDate(Arrays.copyOfRange(b, temperatureEnd, codeEnd + 6));
        Log.d(TAG, "qr_code: " + id + "  temperature: " + temperature + " time: " + stamp);
        BTManager.getInstance(mContext).sendMessage(BTManager.MESSAGE_QRCODE_SCAN_DATA_RECEIVE, new ParseData(id, temperature, stamp));

    }

    /**
     * 有卡ID
     */
    private void dataWithCardId(byte[] buffer) {
        //体温
        float temperature = ((buffer[9] << 8) | (buffer[10] & 0xFF)) / 10.0F;
        // Fixed layout: card ID in bytes 5-8, temperature in bytes 9-10 in tenths, timestamp in
        // bytes 11-14.
        byte[] cardIds = new byte[]{buffer[5], buffer[6], buffer[7], buffer[8]};
        String cardIdHex = ConvertUtil.bytes2hex(cardIds);
        //时间戳
        String stamp = appendDate(new byte[]{buffer[11], buffer[12], buffer[13], buffer[14]});
        // The four card ID bytes are rendered as hex text and passed to ConvertUtil.hex2dec; that
        // result is what is reported as the card ID.
        String cardId = ConvertUtil.hex2dec(cardIdHex);
        Log.d(TAG, "cardId: " + cardId + "  temperature: " + temperature + " time: " + stamp);
        BTManager.getInstance(mContext).sendMessage(BTManager.MESSAGE_TEMPERATURE_WITH_CARD_RECEIVE, new ParseData(cardId, temperature, stamp));
    }

    /**
     * 无卡ID
     */
    private void dataWithoutCardId(byte[] buffer) {
        // Byte 2 is read as a length; only packets where it equals 0x1A are decoded, with
        // temperature in bytes 5-6 in tenths, and others produce no message.
        int len = buffer[2] & 0xFF;
        if (len == 0x1A) {
            //体温
            float temperature = ((buffer[5] << 8) | (buffer[6] & 0xFF)) / 10.0F;
            Log.d(TAG, "temperature: " + temperature);
            BTManager.getInstance(mContext).sendMessage(BTManager.MESSAGE_TEMPERATURE_DATA_RECEIVE, temperature);
        }
    }

    /**
     * Unpacks a 32-bit big-endian timestamp: years since 2000 in bits 26-31, month in 22-25, day
     * in 17-21, hour in 12-16, minute in 6-11, second in 0-5. For example, low bits 0x7CF give
     * minute 31 and second 15; fields are not zero-padded.
     */
    private String appendDate(byte[] b) {
        int da = Integer.valueOf(ConvertUtil.bytes2hex(b), 16);
        byte y = (byte) (da >> 26);
        byte m = (byte) ((da >> 22) & 0xF);
        byte d = (byte) ((da >> 17) & 0x1F);
        byte h = (byte) ((da >> 12) & 0x1F);
        byte mi = (byte) ((da >> 6) & 0x3F);
        byte s = (byte) ((da) & 0x3F);

        return (2000 + y) + "-" + m + "-" + d + " " + h + ":" + mi + ":" + s;

    }

    /**
     * Builds a 10-byte frame: header bytes 0xFE 0xFA, year minus 2000, month (+1 because Calendar
     * months start at 0), day, hour, minute, second, then CR LF. It is written to the data
     * characteristic as a write with response, and only when a GATT handle exists.
     */
    private void syncTime() {
        Calendar calendar = Calendar.getInstance();
        byte[] time = new byte[]{(byte) 0xfe, (byte) 0xfa, (byte) (calendar.get(Calendar.YEAR) - 2000),
                (byte) (calendar.get(Calendar.MONTH) + 1), (byte) (calendar.get(Calendar.DATE)),
                (byte) (calendar.get(Calendar.HOUR_OF_DAY)), (byte) (calendar.get(Calendar.MINUTE)),
                (byte) (calendar.get(Calendar.SECOND)), (byte) '\r', (byte) '\n'};

        Log.d(TAG, "syncTime: " + ConvertUtil.bytes2hex(time));

        if (mBluetoothGatt != null) {
            BluetoothGattService acsService = mBluetoothGatt.getService(ACS_SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = acsService.getCharacteristic(DATA_LINE_UUID);
            if (characteristic != null) {
                characteristic.setValue(time);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                mBluetoothGatt.writeCharacteristic(characteristic);
                Log.d(TAG, "syncTime: ");
            }
        }
    }

    /**
     * Enables local delivery of changes, then writes the indication value to the CCC descriptor so
     * the peripheral starts sending; does nothing until both the adapter and a GATT handle exist.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                               boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Matches devices whose advertised name is exactly "Bluetooth BP"; each match is recorded,
     * persisted and triggers message 0, which stops scanning and connects to the first recorded
     * address.
     */
    private final android.bluetooth.BluetoothAdapter.LeScanCallback mLeScanCallback =
            new android.bluetooth.BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    String deviceName = device.getName();

                    if (!TextUtils.isEmpty(deviceName) && deviceName.equals("Bluetooth BP")) {
                        mBluetoothDevices.add(device.getAddress());
                        mOperationHandler.sendEmptyMessage(0);
                        saveDeviceAddress(device.getAddress());
                    }

                }
            };

    /**
     * Follows adapter power changes: on turning off, message 2 closes the GATT handle and stops
     * scanning, and a close event is reported; on turning on, message 3 rescans when no address is
     * known, otherwise message 0 reconnects.
     */
    private final BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(TAG, "bluetooth off");
                        mOperationHandler.sendEmptyMessage(2);
                        BTManager.getInstance(mContext).sendMessage(BTManager.MESSAGE_DEVICE_CLOSE);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "bluetooth on");
                        if (mBluetoothDevices.size() <= 0) {
                            mOperationHandler.sendEmptyMessage(3);
                        } else
                            mOperationHandler.sendEmptyMessage(0);

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Serializes scan and connection work on the bluetooth_linker thread; message codes are 0
     * connect, 1 sync time, 2 close and stop scanning, 3 scan, and unknown codes are ignored.
     */
    private final class OperationHandler extends Handler {

        public OperationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    stopScan();
                    connect();
                    break;
                case 1:
                    syncTime();
                    break;
                case 2:
                    closeGatt();
                    stopScan();
                    break;
                case 3:
                    startScan();
                    break;
            }

        }
    }

    /**
     * The holder idiom creates the single instance when InstanceHolder is first loaded, on the
     * first getInstance call.
     */
    private static final class InstanceHolder {
        private static final BluetoothLinker INSTANCE = new BluetoothLinker();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mStatusReceive, filter);
    }

    private void unRegisterReceiver() {
        mContext.unregisterReceiver(mStatusReceive);
    }

    /**
     * Every call replaces the shared static context, so the last caller's context is used for
     * system services, preferences and receiver registration.
     */
    public static BluetoothLinker getInstance(Context context) {
        mContext = context;
        return InstanceHolder.INSTANCE;
    }

    /**
     * Stores the address under key device_address in the private device preferences,
     * asynchronously through apply; empty addresses are skipped.
     */
    private void saveDeviceAddress(String deviceAddress) {
        if (TextUtils.isEmpty(deviceAddress)) return;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("device_address", deviceAddress);
        editor.apply();
    }

    /**
     * Returns the empty string when nothing was saved, which initial() treats as no known device.
     */
    private String getDeviceAddress() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("device", Context.MODE_PRIVATE);
        return sharedPreferences.getString("device_address", "");
    }

}
