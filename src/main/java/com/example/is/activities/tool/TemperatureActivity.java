/*
 * Runs a screen that connects over Bluetooth LE to a handheld thermometer advertising as
 * "Bluetooth BP", stores each reading tied to a card id in the local database, and lists, sorts,
 * deletes and uploads the readings of the logged-in school user. After the permission, location
 * and Bluetooth checks, a repeating handler task starts an LE scan, and the scan callback connects
 * to the first matching device. The GATT callback then discovers the service, enables indications,
 * answers 4-byte packets with a clock sync and decodes longer packets into readings. Each reading
 * is inserted into the database and put at the top of TemperatureDataList, the list the adapter
 * shows. Rows carry a state: state 0 rows are listed, an upload moves them to 1, and the
 * presenter's success or failure callback moves state 1 rows to 2 or back to 0.
 */
package com.example.is.activities.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.TemperatureAdapter;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.BlueTemperatureBean;
import com.example.is.presenter.TakeTemperaturePresenter;
import com.example.is.view.ITakeTemperatureView;
import com.google.gson.Gson;
import com.zenridex.ble.ConvertUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.ImageTextViewUtil;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseMVPActivity;
import com.obvalia.base.bean.dbbean.DBTemperature;
import com.obvalia.base.db.DBHelper;
import com.obvalia.base.db.TemperatureDao;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the view for the presenter built in createPersenter, which makes the two server
 * requests; results come back through updateSuccess, updateFailed and getTemperatureScopeSuccess.
 */
public class TemperatureActivity extends BaseMVPActivity<ITakeTemperatureView, TakeTemperaturePresenter> implements ITakeTemperatureView {
    private IconFontTextView titleView, deleteBtn, uploadBtn;
    private ImageButton titleBack;
    private ListView infoListView;
    private ImageTextViewUtil dateTitleView, temperatureTitleView;

    private TextView totalView;

    private View emptyView;

    private TemperatureAdapter adapter;

    /**
     * Devices matched during the current scan. The periodic scan task starts a new scan only while
     * this list is empty, and startScan clears it.
     */
    private ArrayList<BluetoothDevice> bluetoothDeviceArrayList = new ArrayList<>();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * The scan callback connects only to an advertiser whose name equals this string exactly.
     */
    public static final String TARGET_DEVICE_NAME = "Bluetooth BP";


    /**
     * True from the start of an LE scan until stopScan, which does nothing while this is false.
     */
    private boolean mScanning = false;
    /**
     * Created during construction on the UI thread, so its tasks run on the main looper: the
     * repeating scan task and the delayed hide of the loading dialog.
     */
    private Handler mHandler = new Handler();
    /**
     * The standard Client Characteristic Configuration descriptor, written to turn on indications
     * for the command characteristic.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic whose indications deliver the device's packets to onCharacteristicChanged.
     */
    private static final UUID CMD_LINE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic that syncTime writes the current clock to.
     */
    private static final UUID DATA_LINE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Service that holds both characteristics; if discovery does not find it, scanning restarts.
     */
    private static final UUID ACS_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    /**
     * needScann lets the periodic task scan. isFind makes the scan callback act on only the first
     * match until a disconnect or connection error clears it.
     */
    private boolean needScann = true;
    private boolean isFind = false;

    /**
     * Sort orders read by refreshDataBySort. DEFAULT uses the same ordering as TEMPERATURE_DOWN:
     * highest temperature first, then newest.
     */
    private final int SORT_STATE_DEFAULT = -1;
    private final int SORT_STATE_DATE_UP = 0;
    private final int SORT_STATE_DATE_DOWN = 1;
    private final int SORT_STATE_TEMPERATURE_UP = 2;
    private final int SORT_STATE_TEMPERATURE_DOWN = 3;

    private Button optionBtn;
    private CheckBox checkAllBtn;
    private int nowSortState = SORT_STATE_DEFAULT;

    /**
     * Threshold above which a pending reading counts as abnormal. getTemperatureScopeSuccess
     * replaces it with the server value, and refreshTotalView reads it again on each call.
     */
    private float abnormalHighTemperature = 37.3f;


    /**
     * True while rows can be selected. It also switches upload from all listed rows to only the
     * selected ones.
     */
    private boolean editState = false;

    private String schoolId, schoolIp, userId, navicolor;

    /**
     * Backing list that the adapter shows. refreshDataBySort refills it in place, so the adapter
     * keeps the same list object.
     */
    private List<DBTemperature> TemperatureDataList = new ArrayList<>();


    /**
     * Runs for each advertisement seen during a scan; only the first device with the target name
     * is acted on.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @SuppressLint("MissingPermission")
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (device != null) {
                        if (TARGET_DEVICE_NAME.equals(device.getName())) {
                            if (!isFind) {
                                // needScann is cleared before connecting so the periodic task
                                // cannot start another scan while this connection is being set up.
                                showLoading(R.string.device_is_connecting, true);
                                needScann = false;
                                isFind = true;
                                bluetoothDeviceArrayList.add(device);
                                // From API 23 the connection asks for the LE transport explicitly;
                                // older levels use the overload without a transport argument.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    mBluetoothGatt = device.connectGatt(TemperatureActivity.this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                                } else {
                                    mBluetoothGatt = device.connectGatt(TemperatureActivity.this, false, mGattCallback);
                                }
                                // Stopping the scan also clears every pending task on mHandler,
                                // which ends the repeating scan task.
                                stopScan();
                            }
                        }
                    }
                }
            };

    /**
     * These callbacks arrive off the UI thread, so view changes are posted with runOnUiThread.
     */
    @SuppressLint("MissingPermission")
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            // The connecting dialog is hidden on every state change, whether it succeeded or not.
            hideLoading();
            // Status 133 is handled like a disconnect: the GATT object is closed, both flags are
            // reset and scanning restarts, and an error toast is added.
            if (133 == status) {
                gatt.disconnect();
                gatt.close();
                needScann = true;
                isFind = false;
                startScan();
                showToastMsg(R.string.device_connection_error);
            } else if (status == BluetoothGatt.GATT_SUCCESS && BluetoothProfile.STATE_CONNECTED == newState) {
                gatt.discoverServices();
                Log.e("cjqlog", "onDeviceOpen 搜索到了体温枪设备，准备链接");

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.disconnect();
                gatt.close();
                needScann = true;
                isFind = false;
                startScan();
                Log.e("cjqlog", "onDeviceClose 蓝牙链接断开 ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeTitle("", false);
                    }
                });

            } else {
                gatt.disconnect();
                gatt.close();
                isFind = false;
                showToastMsg(R.string.device_connection_error);
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Indications are enabled and the title is switched to connected only when both the
            // service and the command characteristic exist. The device address is shown when it is
            // not empty.
            if (gatt != null) {
                BluetoothGattService service = gatt.getService(ACS_SERVICE_UUID);
                if (service != null) {
                    Log.d("BluetoothLinker", "onServicesDiscovered: 发现服务" + service.toString());
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(CMD_LINE_UUID);

                    if (characteristic != null) {
                        setCharacteristicNotification(gatt, characteristic, true);
                        Log.e("cjqlog", "onDeviceConnect 体温枪链接成功");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (gatt != null && gatt.getDevice() != null && !IsStringUtil.isEmpty(gatt.getDevice().getAddress())) {
                                    changeTitle(gatt.getDevice().getAddress(), true);
                                } else {
                                    changeTitle("", true);

                                }
                            }
                        });

                    } else {
                        // If either lookup fails, this falls back to a fresh scan.
                        startScan();
                    }
                } else {
                    startScan();
                }
            }

        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic) {
            // As read below, bytes 5 to 8 hold the card id, bytes 9 and 10 the temperature in
            // tenths, and bytes 11 to 14 the packed time. Packets of any length other than 4, or
            // 16 and above, are ignored.
            final byte[] value = characteristic.getValue();
            // a 4-byte packet asks for a time sync, longer packets carry card id, temperature and time
            if (value.length == 4) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncTime(gatt);
                    }
                });
            } else if (value.length >= 16) {
                // The receiving dialog is opened once per burst of packets; later packets only
                // push back when it hides.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    showLoading(R.string.data_being_receive, false);
                }

                // The hide is rescheduled on every packet, so the dialog closes 1000 ms after the
                // last packet of a burst.
                mHandler.removeCallbacks(mHideLoadingTask);
                mHandler.postDelayed(mHideLoadingTask, 1000);

                // Big-endian value in tenths of a degree. For example, bytes 0x01 and 0x6D give
                // 0x016D = 365, which the next line turns into 36.5.
                int temOri = ((value[9] << 8) | (value[10] & 0xff));

                final float temperature = temOri / 10.0f;
                final byte[] cardIdByte = {value[5], value[6], value[7], value[8]};
                final byte[] dateByte = {value[11], value[12], value[13], value[14]};
                // The four card bytes pass through ConvertUtil.bytes2hex and then hex2dec to give
                // the card id string that is stored.
                final String cardId = ConvertUtil.hex2dec(ConvertUtil.bytes2hex(cardIdByte));
                final String date = (appendDate(dateByte));
                Log.d("BluetoothLinker", "cardId: " + cardId + "  temperature: " + temperature + " time: " + date);
                // Runs on the GATT callback thread. The database insert happens there, and the
                // list update is posted to the UI thread.
                ParseTemperatureData(cardId, temperature, date);


            }
        }
    };


    /**
     * After its first post it repeats every 10 seconds until stopScan removes all handler
     * callbacks. Each run scans only when no device is held and needScann allows it.
     */
    private Runnable mScanDeviceTask = new Runnable() {
        @Override
        public void run() {
            Log.i("cjqlog", "run ");
            // Both conditions are needed: needScann is false from the moment a device matches,
            // while the device list stays filled until startScan clears it.
            if (bluetoothDeviceArrayList.size() <= 0 && needScann) {
                scanDevices();
            }
            mHandler.postDelayed(this, 10 * 1000);
        }
    };

    /**
     * Posted with a delay after each data packet to close the receiving dialog.
     */
    private Runnable mHideLoadingTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    /**
     * Checks the runtime permissions the platform level needs before any data or view setup.
     * initActivityAfertPermission runs only after they are granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_take_temperature);

        // From API 31 only BLUETOOTH_SCAN is checked, but both Bluetooth permissions are
        // requested. The answer arrives in onRequestPermissionsResult under request code 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
            } else {
                initActivityAfertPermission();
            }

        } else {
            // Below API 31 an LE scan needs location permission, so an explanation dialog comes
            // first; its cancel button closes the screen.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                PermissionDialog.showPermissionDialog(
                        TemperatureActivity.this,
                        getString(R.string.permission_no_location_to_get_bluetooth),
                        new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View view) {
                                dialog.dismiss();
                                //请求权限-----start-----
                                AndPermission.with(TemperatureActivity.this)
                                        .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                        .onGranted(new Action() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                                initActivityAfertPermission();
                                            }
                                        }).onDenied(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        //如果许可限时，权限被拒，给提示信息，然后退出界面
                                        if (AndPermission.hasAlwaysDeniedPermission(TemperatureActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                                            final SettingService settingService = AndPermission.permissionSetting(TemperatureActivity.this);
                                            ISAlertDialog dialog = new ISAlertDialog(TemperatureActivity.this, R.style.ISDialogTheme);
                                            dialog.setTitle(R.string.toast_tishi);
                                            dialog.setMessage(getString(R.string.permission_no_location_to_get_bluetooth));
                                            dialog.setCancelable(false);
                                            dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                @Override
                                                public void OnClick(ISAlertDialog dialog, View view) {
                                                    dialog.dismiss();
                                                    settingService.execute();
                                                }
                                            });
                                            dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                @Override
                                                public void OnClick(ISAlertDialog dialog, View view) {
                                                    dialog.dismiss();
                                                    settingService.cancel();
                                                }
                                            });
                                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    finish();
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            ToastUtil.showToast(TemperatureActivity.this, R.string.permission_no_location_to_get_bluetooth);
                                            finish();
                                        }
                                    }
                                }).start();
                            }
                        },
                        new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View view) {
                                dialog.dismiss();
                                finish();
                            }
                        }
                );
            } else {
                initActivityAfertPermission();
            }
        }
    }

    /**
     * Loads data and binds views, then checks the GPS provider. If it is off, a dialog offers the
     * location settings screen under request code 0, and onActivityResult then continues with
     * openBluetoothAndScan.
     */
    private void initActivityAfertPermission() {
        initData();
        initViews();
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            ISAlertDialog dialog = ISAlertDialog.createDialog(TemperatureActivity.this, R.string.alert, getString(R.string.temperature_not_open_gps), R.string.open, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    if (AppInfoUtil.isIntentAvaileble(TemperatureActivity.this, intent)) {
                        startActivityForResult(intent, 0);
                    } else {
                        ToastUtil.showToast(TemperatureActivity.this, R.string.alert_no_intent_target);
                    }
                }
            }, R.string.confirm, null);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            openBluetoothAndScan();

        }
    }

    /**
     * Scanning starts by posting mScanDeviceTask. If the adapter is off, the user is asked first,
     * and a refused or failed enable finishes the activity.
     */
    private void openBluetoothAndScan() {
        initBlueToothAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            ISAlertDialog dialog = new ISAlertDialog(TemperatureActivity.this, R.style.ISDialogTheme);
            dialog.setTitle(R.string.toast_tishi);
            dialog.setMessage(getString(R.string.permission_need_open_bluetooth));
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                @Override
                @SuppressLint("MissingPermission")
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    // A true result from enable() only means the request was accepted; the adapter
                    // may still be turning on when the scan task runs.
                    if (!mBluetoothAdapter.enable()) {
                        finish();

                    } else {
                        showLoading(R.string.device_is_connecting, true);
                        mHandler.post(mScanDeviceTask);

                    }

                }
            });
            dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    finish();

                }
            });
            dialog.show();
        } else {
            showLoading(R.string.device_is_connecting, true);
            mHandler.post(mScanDeviceTask);
        }
    }

    /**
     * Called by BaseMVPActivity to build the presenter this view reports to.
     */
    @Override
    public TakeTemperaturePresenter createPersenter() {
        return new TakeTemperaturePresenter();
    }

    /**
     * Reads the login info that scopes every query and upload, asks the server for the abnormal
     * threshold, and fills the list from the database in the current sort order.
     */
    private void initData() {
        LoginResultInfoBean bean = ((ISApplication) getApplication()).getLoginInfo();
        schoolId = bean.getSchoolID();
        schoolIp = bean.getSchoolIp();
        userId = bean.getUserID();
        navicolor = bean.getNavicolor();

        // The endpoint is the school's base address from login followed by a method path taken
        // from a string resource.
        String getTemperatureIp = schoolIp + getString(R.string.method_temperature_scope);
        Map<String, Object> map = new HashMap<>();
        map.put("sl_id", schoolId);
        p.getTemperatureScope(getTemperatureIp, map);

        refreshDataBySort();

    }

    /**
     * Must run after initData, because the adapter is built over TemperatureDataList and the
     * threshold value held at this moment.
     */
    private void initViews() {
        LinearLayout titleParent = findViewById(R.id.title_layout);
        titleView = findViewById(R.id.title);
        optionBtn = findViewById(R.id.optionBtn);
        titleBack = findViewById(R.id.titleBack);
        infoListView = findViewById(R.id.list_view_info);
        totalView = findViewById(R.id.text_view_total);
        dateTitleView = findViewById(R.id.text_view_date_title);
        temperatureTitleView = findViewById(R.id.text_view_temperature_title);
        emptyView = findViewById(R.id.emptyView);
        checkAllBtn = findViewById(R.id.all_check_temperature);
        deleteBtn = findViewById(R.id.textView_delete_temperature);
        uploadBtn = findViewById(R.id.textView_upload_temperature);


        changeTitle("", false);


        StatusBarUtil.initSystemBar(TemperatureActivity.this, titleParent);
        // A navicolor containing 0x is rewritten to # form. Any other value, null included, gives
        // the title bar the default color resource instead.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            titleParent.setBackgroundColor(UIUtils.getColor(TemperatureActivity.this, R.color.zhuangtailan));
        }

        optionBtn.setText(R.string.edit);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Toggles edit mode. Entering it shows the select-all box, the delete button and emptyView
        // and lets the adapter select rows; leaving it hides them and turns selection off.
        optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editState) {
                    editState = false;
                    optionBtn.setText(R.string.edit);
                    if (adapter != null) {
                        adapter.setCanSelect(false);
                    }
                    checkAllBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                } else {
                    editState = true;
                    optionBtn.setText(R.string.finish);
                    if (adapter != null) {
                        adapter.setCanSelect(true);
                    }

                    checkAllBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

        // On each selection change, the select-all box is checked only when every listed row is
        // selected.
        adapter = new TemperatureAdapter(TemperatureActivity.this, TemperatureDataList, abnormalHighTemperature, new TemperatureAdapter.OnCheckChangeListener() {
            @Override
            public void onCheckChange() {
                ArrayList<DBTemperature> list = adapter.getSelectList();
                if (TemperatureDataList.size() != list.size()) {
                    checkAllBtn.setChecked(false);
                } else {
                    checkAllBtn.setChecked(true);
                }

            }
        });
        infoListView.setAdapter(adapter);
        refreshTotalView();

        // A header click sorts by that column in descending order; a second click on the same
        // header switches to ascending. The list is reloaded from the database each time.
        dateTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowSortState != SORT_STATE_DATE_DOWN) {
                    nowSortState = SORT_STATE_DATE_DOWN;
                    changBtnState(0, true);
                } else {
                    nowSortState = SORT_STATE_DATE_UP;
                    changBtnState(0, false);

                }

                refreshDataBySort();
                adapter.notifyDataSetChanged();
            }
        });

        temperatureTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowSortState != SORT_STATE_TEMPERATURE_DOWN) {
                    nowSortState = SORT_STATE_TEMPERATURE_DOWN;
                    changBtnState(1, true);
                } else {
                    nowSortState = SORT_STATE_TEMPERATURE_UP;
                    changBtnState(1, false);

                }

                refreshDataBySort();
                adapter.notifyDataSetChanged();
            }
        });

        // Selects all rows, unless all are already selected, in which case it clears the
        // selection.
        checkAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    ArrayList<DBTemperature> list = adapter.getSelectList();
                    boolean allSelect = TemperatureDataList.size() != list.size();
                    adapter.setAllSelect(allSelect);
                }
            }
        });

        // Deletion needs at least one selected row and a confirmation. Confirmed rows are removed
        // from both the in-memory list and the database, then the selection and totals reset.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    final ArrayList<DBTemperature> list = adapter.getSelectList();
                    if (list != null && list.size() > 0) {
                        ISAlertDialog dialog = new ISAlertDialog(TemperatureActivity.this, R.style.ISDialogTheme);
                        dialog.setTitle(R.string.alert);
                        dialog.setMessage(getString(R.string.temperature_confirm_delete_data, list.size()));
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View view) {
                                dialog.dismiss();
                                TemperatureDataList.removeAll(list);
                                DBHelper.getInstance(TemperatureActivity.this).deleteTemperatureList(list);
                                adapter.setAllSelect(false);
                                refreshTotalView();

                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, null);
                        dialog.show();
                    } else {
                        showToastMsg(R.string.no_choose_info);
                    }
                }
            }
        });

        // Upload sends the selected rows in edit mode and every listed row otherwise.
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<DBTemperature> list = null;
                if (editState) {
                    if (adapter != null) {
                        list = adapter.getSelectList();
                        if (list == null || list.size() <= 0) {
                            showToastMsg(R.string.no_choose_info);
                            return;
                        }
                    }
                } else {
                    // The cast holds because TemperatureDataList is only ever assigned ArrayList
                    // instances.
                    list = (ArrayList<DBTemperature>) TemperatureDataList;
                }

                if (list != null && list.size() > 0) {
                    for (DBTemperature db : list) {
                        // State 1 keeps these rows out of later list queries and out of the
                        // abnormal count until the presenter answers, and it lets updateSuccess
                        // and updateFailed find them again.
                        db.setState(1);
                    }
                    DBHelper.getInstance(TemperatureActivity.this).updateTemperature(list);
                    adapter.notifyDataSetChanged();

                    updateTemperatureData(list);
                } else {
                    showToastMsg(R.string.no_choose_info);
                }

            }
        });


    }

    /**
     * Request code 0 is the location settings screen. Scanning setup resumes whatever the user did
     * there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            openBluetoothAndScan();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Setup continues only if every requested permission was granted; otherwise the method
        // returns and initActivityAfertPermission is not called.
        if (requestCode == 2 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            initActivityAfertPermission();
        }
    }

    /**
     * BluetoothManager.getAdapter exists from API 18; earlier levels use the static default
     * adapter.
     */
    private void initBlueToothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * Same as startScan except that it keeps the found-device list. The periodic task calls it
     * only while that list is empty.
     */
    @SuppressLint("MissingPermission")
    private void scanDevices() {
        mScanning = true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Enabling the characteristic locally is not enough: the CCC descriptor must also be written
     * on the device. It is written here with the indication value, not the notification value.
     */
    @SuppressLint("MissingPermission")
    private void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || gatt == null) {
            Log.d("BluetoothLinker", "BluetoothAdapter not initialized");
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(CCC);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Restarts scanning from the GATT callback after a drop or a missing service, clearing the
     * found list. It does not post mScanDeviceTask again.
     */
    @SuppressLint("MissingPermission")
    private void startScan() {
        mScanning = true;
        bluetoothDeviceArrayList.clear();
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }


    /**
     * removeCallbacksAndMessages(null) clears every pending task on mHandler, including the
     * repeating scan and the delayed hide of the loading dialog.
     */
    @SuppressLint("MissingPermission")
    private void stopScan() {
        if (mScanning) {
            mHandler.removeCallbacksAndMessages(null);
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    /**
     * Builds a 10-byte frame and writes it to the data characteristic. The frame holds two header
     * bytes, then the year minus 2000, the month (Calendar months start at 0, hence the +1), day,
     * hour, minute and second, then the two terminator bytes 0x0D 0x0A.
     */
    @SuppressLint("MissingPermission")
    private void syncTime(BluetoothGatt gatt) {
        Calendar c = Calendar.getInstance();
        byte[] data = {(byte) 0xFE, (byte) 0xFA, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND), 0x0D, 0x0A};
        Log.d("BluetoothLinker", "syncTime: " + ConvertUtil.bytes2hex(data));
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(ACS_SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(DATA_LINE_UUID);
            if (characteristic != null) {
                characteristic.setValue(data);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                gatt.writeCharacteristic(characteristic);
                Log.d("BluetoothLinker", "syncTime: ");
            }
        }
    }


    /**
     * Shows the connected or disconnected status in the title. Only the icon and the status text
     * are colored, so an address appended in parentheses keeps the default color. For example,
     * with a one-character icon and a four-character status text, the span covers indices 0 to 5.
     */
    private void changeTitle(String deviceName, boolean isConnected) {
        if (isConnected) {
            // 体温枪链接成功
            String str = "";
            if (IsStringUtil.isEmpty(deviceName)) {
                str = getString(R.string.icon_font_connection_successful) + getString(R.string.connection_successful);
            } else {
                str = getString(R.string.icon_font_connection_successful) + getString(R.string.connection_successful) + "（" + deviceName + "）";
            }

            int fristIndex = str.indexOf(getString(R.string.icon_font_connection_successful));
            int lastIndex = str.indexOf(getString(R.string.connection_successful)) + getString(R.string.connection_successful).length();
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new ForegroundColorSpan(UIUtils.getColor(TemperatureActivity.this, R.color.temperature_connection_successful)), fristIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            titleView.setText(ss);
        } else {
            //体温枪断开
            String str = getString(R.string.icon_font_connection_is_disconnected) + getString(R.string.connection_is_disconnected);
            int fristIndex = str.indexOf(getString(R.string.icon_font_connection_is_disconnected));
            int lastIndex = str.indexOf(getString(R.string.connection_is_disconnected)) + getString(R.string.connection_is_disconnected).length();
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new ForegroundColorSpan(UIUtils.getColor(TemperatureActivity.this, R.color.temperature_connection_is_disconnected)), fristIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            titleView.setText(ss);
        }
    }

    /**
     * needScann is cleared before stopScan so a still-pending run of mScanDeviceTask cannot start
     * a scan. The GATT connection is disconnected and closed to release it.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onDestroy() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        needScann = false;
        stopScan();
        super.onDestroy();
    }


    /**
     * 时间转换
     * @param bytes 时间byte
     * @return 时间字符串
     */
    private String appendDate(byte[] bytes) {
        // The four bytes are read as one big-endian 32-bit value. The year offset from 2000 is in
        // bits 26 and up, the month in bits 22 to 25, the day in 17 to 21, the hour in 12 to 16,
        // the minute in 6 to 11 and the second in 0 to 5.
        String date = ConvertUtil.bytes2hex(bytes);
        StringBuilder sb = new StringBuilder();
        int dataInt = Integer.valueOf(date, 16);
        sb.append((byte) (dataInt >> 26) + 2000).append("-");
        byte month = (byte) (dataInt >> 22 & 0b1111);
        // Each field is zero-padded to two digits, so a month of 3 becomes 03.
        if (month < 10) {
            sb.append(0);
        }
        sb.append(month).append("-");
        byte day = (byte) (dataInt >> 17 & 0b11111);
        if (day < 10) {
            sb.append(0);
        }
        sb.append(day).append(" ");
        byte hour = (byte) (dataInt >> 12 & 0b11111);
        if (hour < 10) {
            sb.append(0);
        }
        sb.append(hour).append(":");
        byte minute = (byte) (dataInt >> 6 & 0b111111);
        if (minute < 10) {
            sb.append(0);
        }
        sb.append(minute).append(":");
        byte second = (byte) (dataInt & 0b111111);
        if (second < 10) {
            sb.append(0);
        }
        sb.append(second);
        return sb.toString();
    }


    /**
     * Reformats the device time, saves the reading as a pending row for this user, and puts it at
     * the top of the shown list.
     */
    public void ParseTemperatureData(final String cardId, final float temperature, String time) {
        Log.e("cjqlog", "onDeviceTemperatureWithCardIdReceive 收到了刷卡体温枪的数据 体温: " + temperature + " 时间：" + time + " 卡片id：" + cardId);
        // If parsing fails, timeCach stays 0 and the display time stored is the unparsed string.
        long timeCach = 0;
        // Turns the full device time into the shorter month-day hour:minute display string, and
        // keeps the epoch milliseconds for sorting and upload.
        DateFormat formatSrc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        Date date = null;
        try {
            date = formatSrc.parse(time);
            timeCach = date.getTime();
            time = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // State 0 marks the row as pending, so it is listed and counted until an upload succeeds.
        DBTemperature bean = new DBTemperature(String.valueOf(temperature), cardId, time, 0, schoolId + "_" + userId, timeCach);
        long id = DBHelper.getInstance(this).addTemperature(bean);
        // The database id is copied back so that later update and delete calls refer to this row.
        bean.setId(id);
        // A new reading always goes to the top, whatever sort order is active. The list is changed
        // and the adapter is notified on the UI thread below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TemperatureDataList == null) {
                    TemperatureDataList = new ArrayList<>();
                }
                TemperatureDataList.add(0, bean);
                if (adapter != null) {
                    refreshTotalView();
                    ArrayList<DBTemperature> list = adapter.getSelectList();
                    // A new row starts unselected, so a checked select-all box no longer matches
                    // and is cleared.
                    if (checkAllBtn.isChecked() && TemperatureDataList.size() != list.size()) {
                        checkAllBtn.setChecked(false);

                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * The total is the size of the shown list. The abnormal count comes from the database: this
     * user's state 0 rows above the threshold.
     */
    private void refreshTotalView() {
        int total = TemperatureDataList.size();
        int abnormalTotal = 0;
        String abnormalCountSql = "SELECT COUNT(ID) FROM TEMPERATURE WHERE TEMPERATUREVALUE > " + abnormalHighTemperature + " AND STATE = 0"
                + " AND IDENTIFICA = ?";
        Cursor cursor = ISApplication.getDaoSession(this).getTemperatureDao().getDatabase()
                .rawQuery(abnormalCountSql, new String[]{schoolId + "_" + userId});
        // COUNT returns a single row, so the loop stores that one value.
        while (cursor.moveToNext()) {
            abnormalTotal = cursor.getInt(0);
        }
        cursor.close();
        String str = getString(R.string.temperature_total, total, abnormalTotal);
        SpannableString ss = new SpannableString(str);
        // Only the abnormal count is colored red. The span starts right after the
        // temperature_total_cut text and runs for the count's digits, so a count of 12 after cut
        // text ending at index 8 covers indices 8 to 10.
        int fristIndex = str.indexOf(getString(R.string.temperature_total_cut)) + getString(R.string.temperature_total_cut).length();
        int lastIndex = fristIndex + String.valueOf(abnormalTotal).length();
        ss.setSpan(new ForegroundColorSpan(UIUtils.getColor(TemperatureActivity.this, R.color.red)), fristIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        totalView.setText(ss);
    }

    /**
     * Every order lists only this user's state 0 rows. Both temperature orders break ties by
     * newest time first.
     */
    private void refreshDataBySort() {
        List<DBTemperature> list = null;
        switch (nowSortState) {
            case SORT_STATE_DATE_UP:
                list = ISApplication.getDaoSession(this).queryBuilder(DBTemperature.class)
                        .where(TemperatureDao.Properties.identifica.eq(schoolId + "_" + userId),
                                TemperatureDao.Properties.state.eq(0L))
                        .orderAsc(TemperatureDao.Properties.timestamp).list();
                break;
            case SORT_STATE_DATE_DOWN:
                list = ISApplication.getDaoSession(this).queryBuilder(DBTemperature.class)
                        .where(TemperatureDao.Properties.identifica.eq(schoolId + "_" + userId),
                                TemperatureDao.Properties.state.eq(0L))
                        .orderDesc(TemperatureDao.Properties.timestamp).list();
                break;
            case SORT_STATE_TEMPERATURE_UP:
                list = ISApplication.getDaoSession(this).queryBuilder(DBTemperature.class)
                        .where(TemperatureDao.Properties.identifica.eq(schoolId + "_" + userId),
                                TemperatureDao.Properties.state.eq(0L))
                        .orderAsc(TemperatureDao.Properties.temperatureValue)
                        .orderDesc(TemperatureDao.Properties.timestamp).list();
                break;
            case SORT_STATE_TEMPERATURE_DOWN:
                list = ISApplication.getDaoSession(this).queryBuilder(DBTemperature.class)
                        .where(TemperatureDao.Properties.identifica.eq(schoolId + "_" + userId),
                                TemperatureDao.Properties.state.eq(0L))
                        .orderDesc(TemperatureDao.Properties.temperatureValue, TemperatureDao.Properties.timestamp).list();
                break;
            default:
                list = ISApplication.getDaoSession(this).queryBuilder(DBTemperature.class)
                        .where(TemperatureDao.Properties.identifica.eq(schoolId + "_" + userId),
                                TemperatureDao.Properties.state.eq(0L))
                        .orderDesc(TemperatureDao.Properties.temperatureValue, TemperatureDao.Properties.timestamp).list();
                break;
        }
        // Clearing and refilling keeps the adapter's list object; callers update the adapter
        // themselves.
        TemperatureDataList.clear();
        TemperatureDataList.addAll(list);
    }

    /**
     * Item 0 is the date header and 1 the temperature header. The chosen one gets the filled
     * background and a direction icon, and the other goes back to the neutral icon; any other item
     * resets both.
     */
    private void changBtnState(int item, boolean isDown) {
        switch (item) {
            case 0:
                dateTitleView.setBackgroundResource(R.drawable.shape_white_fill);
                if (isDown) {
                    dateTitleView.setImageInView(2, R.drawable.temperature_order_up);
                } else {
                    dateTitleView.setImageInView(2, R.drawable.temperature_order_down);
                }
                temperatureTitleView.setBackground(null);
                temperatureTitleView.setImageInView(2, R.drawable.temperature_order);
                break;
            case 1:
                dateTitleView.setBackground(null);
                dateTitleView.setImageInView(2, R.drawable.temperature_order);
                temperatureTitleView.setBackgroundResource(R.drawable.shape_white_fill);
                if (isDown) {
                    temperatureTitleView.setImageInView(2, R.drawable.temperature_order_up);
                } else {
                    temperatureTitleView.setImageInView(2, R.drawable.temperature_order_down);
                }
                break;
            default:
                dateTitleView.setBackground(null);
                dateTitleView.setImageInView(2, R.drawable.temperature_order);
                temperatureTitleView.setBackground(null);
                temperatureTitleView.setImageInView(2, R.drawable.temperature_order);
                break;
        }
    }

    /**
     * Sends the rows as a JSON array of BlueTemperatureBean in the data field, next to the school
     * and user ids. Each date is the epoch milliseconds as a string, or 0 when the device time
     * could not be parsed.
     */
    private void updateTemperatureData(List<DBTemperature> list) {
        String updateTemperatureIp = schoolIp + getString(R.string.method_scan_update_user_temperature);
        Map<String, Object> map = new HashMap<>();
        map.put("sl_id", schoolId);
        map.put("userid", userId);
        List<BlueTemperatureBean> blueTemperatureBeans = new ArrayList<>();
        for (DBTemperature temper : list) {
            BlueTemperatureBean bean = new BlueTemperatureBean();
            bean.setTemperatureValue(temper.getTemperatureValue());
            bean.setCardId(temper.getCardId());
            bean.setDate(String.valueOf(temper.getTimestamp()));
            blueTemperatureBeans.add(bean);
        }

        map.put("data", new Gson().toJson(blueTemperatureBeans));
        p.updateTemperatureData(updateTemperatureIp, map);

    }

    /**
     * Marks every state 1 row of this user as 2, not only the rows of the last request. This
     * removes them from the list and from the abnormal count.
     */
    @Override
    public void updateSuccess() {
        Log.e("cjqlog", "updateSuccess 上傳成功");
        List<DBTemperature> list = ISApplication.getDaoSession(this).queryBuilder(DBTemperature.class)
                .where(TemperatureDao.Properties.identifica.eq(schoolId + "_" + userId),
                        TemperatureDao.Properties.state.eq(1L))
                .orderDesc(TemperatureDao.Properties.timestamp).list();
        for (DBTemperature db : list) {
            db.setState(2);
        }
        DBHelper.getInstance(this).updateTemperature(list);
        refreshDataBySort();
        adapter.setAllSelect(false);
        refreshTotalView();

    }

    /**
     * Puts every state 1 row of this user back to 0, so the rows are listed again and can be
     * uploaded again.
     */
    @Override
    public void updateFailed() {
        Log.e("cjqlog", "updateSuccess 上傳失败");
        List<DBTemperature> list = ISApplication.getDaoSession(this).queryBuilder(DBTemperature.class)
                .where(TemperatureDao.Properties.identifica.eq(schoolId + "_" + userId),
                        TemperatureDao.Properties.state.eq(1L))
                .orderDesc(TemperatureDao.Properties.timestamp).list();
        for (DBTemperature db : list) {
            db.setState(0);
        }
        DBHelper.getInstance(this).updateTemperature(list);
        refreshDataBySort();
        adapter.notifyDataSetChanged();
    }

    /**
     * The server value arrives as an Object and is parsed through its string form.
     * refreshTotalView uses the new threshold on its next call.
     */
    @Override
    public void getTemperatureScopeSuccess(Map<String, Object> map) {

        abnormalHighTemperature = Float.parseFloat(String.valueOf(map.get("AbnormalHighTemperature")));

    }

    /**
     * Starts this screen from any Context with an intent that carries no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TemperatureActivity.class);
        context.startActivity(intent);
    }

}
