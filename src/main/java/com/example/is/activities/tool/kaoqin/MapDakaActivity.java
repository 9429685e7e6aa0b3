/*
 * Shows a map where the signed-in user checks in at an attendance place. The presenter fetches the
 * group's places, and each one is drawn as a circle and registered as a geofence. Broadcasts from
 * the geofence client keep nowPlaceList matched to the places the device is inside now. A location
 * client drives the map's own-location marker and stores the latest coordinates and address, which
 * the check-in request later sends. The check-in button uses the single current place, asks the
 * user to choose when several overlap, and may route through a camera screen for a photo before
 * posting the request. onCreate registers the receiver and builds the location client before
 * initViews and initData run, because initData starts location display and the place fetch.
 */
package com.example.is.activities.tool.kaoqin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.PopNoImageAdapter;
import com.example.is.bean.jsonbean.DakaMapJsonBean;
import com.example.is.bean.jsonbean.IntFlagJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.MapDakaPresenter;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.view.IMapDakaView;
import com.google.gson.Gson;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Constant.ISMsgConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.tool.PhoneInfoUtil;
import com.obvalia.base.Utils.ui.AlertUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.activities.CameraActivity;
import com.obvalia.base.base.BaseMVPActivity;
import com.obvalia.base.bean.utils.PhoneInfo;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.KeyValue;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图签到打卡界面
 */
public class MapDakaActivity extends BaseMVPActivity<IMapDakaView, MapDakaPresenter> implements IMapDakaView {
    /**
     * File name inside a per-school folder under ISConstant.ISPT_PATH. initData reads it and
     * saveKaoqinUUID writes it. Both build the folder as md5Coding of "isphone" plus schoolID,
     * followed by a slash.
     */
    private final String UUID_SAVE_FILE_NAME = "StoreAttendance.log";
    /**
     * Value meaning yes for dakaFlag, which enables the check-in button, and for photosFlag, which
     * requires a photo before the request is sent.
     */
    public final static String DAKA_FLAG_TRUE = "1";
    public final static String ADMIN_STATE_TRUE = "1";
    public final static String ADMIN_STATE_FALSE = "0";

    /**
     * Keys and values of the maps in optionList. MAP_ID holds one of the three VALUE_ ids that the
     * popup's switch dispatches on, and MAP_NAME holds the label string put in by initData.
     */
    private final static String MAP_ID = "mapID";
    private final static String VALUE_MAP_ID_HISTORY = "history";
    private final static String VALUE_MAP_ID_SET = "set";
    private final static String VALUE_MAP_UOLOAD_PHONE = "upload_phone";
    private final static String MAP_NAME = "strList";

    private ISApplication app;
    /**
     * schoolID, userID and schoolIP come from the login info in initData. kaoqingGroupID comes
     * from saved state or the intent. kaoqinSetID and photosFlag come from the place-info
     * response, and uuid is read from the stored file.
     */
    private String schoolID, userID, schoolIP, kaoqingGroupID, kaoqinSetID, uuid, photosFlag;
    MapView mMapView = null;
    AMap aMap;
    private AMapLocationClient mLocationClient;    //声明AMapLocationClient类对象
    /**
     * Set by the first location callback. Together with dakaFlag it gates the check-in button,
     * because getDataSucc and the first location callback can arrive in either order and each
     * checks the other's state.
     */
    private boolean firstLocationFinish = false;
    /**
     * Latest successful position. gotoDaka refuses to continue while it is null, and
     * sendDakaRequest sends its longitude and latitude.
     */
    private LatLng mLatLng;
    /**
     * Address of the latest successful position, sent as the site parameter.
     */
    private String locationInfo;
    private String dakaFlag, navicolor;
    private RelativeLayout layout;
    private TextView locationNameText;
    private Button gotoDakaBtn;
    private ImageButton optionBtn;
    private PopupWindow popupWindow;
    /**
     * Places the device is inside now, changed only by geofence broadcasts and cleared in
     * getDataSucc. Its size decides whether check-in is refused (0), asks for a choice (more than
     * 1), or proceeds with the single place.
     */
    private ArrayList<PlaceBean> nowPlaceList = new ArrayList<>();
    /**
     * Popup menu entries. initData inserts the upload-phone entry at index 0 only if none is
     * present, so the extra initData run after request code 37542 keeps exactly one.
     */
    private ArrayList<Map<String, Object>> optionList = new ArrayList<>();
    private RelativeLayout outOfPlaceLayout;
    /**
     * Replaced on every initData run, after the previous client's fences have been removed.
     */
    private GeoFenceClient mGeoFenceClient;

    /**
     * Action of the pending intent created in initData. onCreate registers the receiver below for
     * it as not exported.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.isapp.broadcast";
    /**
     * Tracks which fences the device is in. The customId extra is the PlaceBean JSON built in
     * showDakaScope. An enter event appends that place, and an exit event removes the first entry
     * with the same placeID. Afterwards the out-of-place layout is hidden whenever at least one
     * place remains. Connectivity broadcasts also reach this receiver but fail the action check.
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                int status = bundle.getInt("event");
                String placeInfo = bundle.getString("customId");
                Gson gson = new Gson();
                // Rebuild the place from the JSON attached to the fence as its custom id.
                PlaceBean place = gson.fromJson(placeInfo, PlaceBean.class);
                // Stayed events, which initData also activates, match neither branch and leave the
                // list unchanged; only the visibility is recomputed.
                if (GeoFence.STATUS_IN == status) {
                    nowPlaceList.add(place);
                } else if (GeoFence.STATUS_OUT == status) {
                    // The loop breaks right after remove, so iteration never continues over the
                    // changed list.
                    for (PlaceBean placeBean : nowPlaceList) {
                        if (placeBean.placeID.equals(place.placeID)) {
                            nowPlaceList.remove(placeBean);
                            break;
                        }
                    }
                }
                if (nowPlaceList != null && nowPlaceList.size() > 0) {
                    outOfPlaceLayout.setVisibility(View.INVISIBLE);
                } else {
                    outOfPlaceLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map_daka);
        // If map initialization fails, the screen closes before the receiver or the location
        // client exist, so nothing has to be released.
        try {
            MapsInitializer.initialize(MapDakaActivity.this);
        } catch (RemoteException e) {
            showToastMsg(R.string.kaoqin_map_error);
            e.printStackTrace();
            finish();
            return;
        }
        // The filter combines the connectivity action with the geofence action. Registration
        // happens before the location client is built, so the failure branch below unregisters it
        // before finishing.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        ContextCompat.registerReceiver(this, mGeoFenceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            mLocationClient = new AMapLocationClient(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            unregisterReceiver(mGeoFenceReceiver);
            finish();
            return;
        }
        // initViews must run first because initData uses optionBtn, layout and mMapView, which
        // initViews looks up and creates.
        initViews(savedInstanceState);
        initData(savedInstanceState);

        app = (ISApplication) getApplication();
        // Location is configured only when all three permissions are already granted. Otherwise a
        // rationale dialog leads to a runtime request, and any denial ends in finish(): directly
        // with a toast, or after a dialog that offers the system settings screen.
        if (ContextCompat.checkSelfPermission(MapDakaActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MapDakaActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MapDakaActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initLocation();
        } else {
            PermissionDialog.showPermissionDialog(MapDakaActivity.this,
                    getString(R.string.permission_no_location_kaoqin),
                    new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View view) {
                            dialog.dismiss();
                            AndPermission.with(MapDakaActivity.this).permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE).onGranted(permissions -> initLocation()).onDenied(permissions -> {

                                // A permanent denial gets a settings prompt, and both of its
                                // buttons finish the screen.
                                if (AndPermission.hasAlwaysDeniedPermission(MapDakaActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
                                    final SettingService settingService = AndPermission.permissionSetting(MapDakaActivity.this);
                                    ISAlertDialog settingDialog = new ISAlertDialog(MapDakaActivity.this, R.style.ISDialogTheme);
                                    settingDialog.setTitle(R.string.alert);
                                    settingDialog.setMessage(getString(R.string.permission_no_location_kaoqin));
                                    // The screen is finished before settings open, so this
                                    // activity is not resumed when the user returns.
                                    settingDialog.setPositiveButton(R.string.confirm, (dialog1, which) -> {
                                        dialog1.dismiss();
                                        finish();
                                        settingService.execute();
                                    });
                                    settingDialog.setNegativeButton(R.string.cancel, (dialog12, which) -> {
                                        settingService.cancel();
                                        finish();
                                    });
                                    settingDialog.setCancelable(false);
                                    settingDialog.setCloseViewVisible(false);
                                    settingDialog.show();
                                } else {
                                    // 直接提示用户权限获取失败。
                                    ToastUtil.showToast(MapDakaActivity.this, R.string.permission_no_location_kaoqin);
                                    finish();
                                }
                            }).start();
                        }
                    }, new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View view) {
                            dialog.dismiss();
                            finish();
                        }
                    });
        }
    }

    /**
     * Looks up the views, creates the map through mMapView.onCreate, zooms to 16.5, and wires the
     * option, back and check-in buttons. The check-in button starts disabled and greyed out;
     * getDataSucc or the first location callback enables it.
     */
    private void initViews(Bundle savedInstanceState) {
        layout = (RelativeLayout) findViewById(R.id.web_title_layout);
        TextView title = (TextView) findViewById(R.id.title);
        ImageButton btnBack = (ImageButton) findViewById(R.id.titleBack);
        optionBtn = findViewById(R.id.optionBtn);
        gotoDakaBtn = findViewById(R.id.daka_btn);
        IconFontTextView locationIcon = (IconFontTextView) findViewById(R.id.icon_location);
        locationNameText = (TextView) findViewById(R.id.text_location);
        outOfPlaceLayout = findViewById(R.id.layout_out_of_kaoqin_place);
        locationNameText.setMovementMethod(ScrollingMovementMethod.getInstance());
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        // getMap runs only while aMap is null; initData repeats the same guard.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        //改变放大级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.5f));
        // Hidden here and shown only after initData has resolved the group id, so it stays hidden
        // when initData returns early for a missing intent.
        optionBtn.setVisibility(View.GONE);
        optionBtn.setBackgroundResource(R.drawable.android_btn_opt);
        optionBtn.setOnClickListener(v -> {
            if (optionList != null && optionList.size() > 0) {
                // The drop-down sits 10 px below the button in the coloured, non-title style. Its
                // width is the screen width divided by 2.5, for example 1080 / 2.5 = 432 px.
                showPopupWindow(optionBtn, 0, 10, 2.5f, false);
            } else {
                showToastMsg(R.string.toast_not_group);
            }
        });
        title.setText(R.string.kaoqin_kaoqindaka);
        btnBack.setOnClickListener(v -> finish());
        locationIcon.setOnClickListener(v -> {

        });
        gotoDakaBtn.setEnabled(false);
        gotoDakaBtn.setBackground(getResources().getDrawable(R.drawable.shape_btn_kaoqin_invalid));
        // Ignores rapid repeat taps, then branches on how many fences the device is in: none shows
        // a not-in-place alert, several lead to showPlaceSelectView after confirmation, and
        // exactly one checks in with that place's id.
        gotoDakaBtn.setOnClickListener(v -> {
            if (FastDoubleClickUtil.fastDoubleClick()) {
                return;
            }
            if (nowPlaceList.size() <= 0) {
                ISAlertDialog dialog = new ISAlertDialog(MapDakaActivity.this, R.style.ISDialogTheme);
                dialog.setTitle(R.string.alert);
                dialog.setMessage(getString(R.string.kaoqin_isnot_in_place));
                dialog.setPositiveButton(R.string.confirm, null);
                dialog.show();
            } else if (nowPlaceList.size() > 1) {
                ISAlertDialog dialog = new ISAlertDialog(MapDakaActivity.this, R.style.ISDialogTheme);
                dialog.setTitle(R.string.alert);
                dialog.setMessage(getString(R.string.kaoqin_have_more_place));
                dialog.setPositiveButton(R.string.confirm, (dialog12, which) -> {
                    dialog12.dismiss();
                    showPlaceSelectView();
                });
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            } else {
                gotoDaka(nowPlaceList.get(0).placeID);
            }
        });
    }

    /**
     * Resets the geofence client, reads the session and the stored uuid, resolves the group id,
     * adds the upload-phone option, styles the title bar, starts location display, and asks for
     * the group's places. The places come back in getDataSucc, which draws and fences them. It
     * runs from onCreate and again when request 37542 returns OK.
     */
    private void initData(Bundle savedInstanceState) {

        // Removes the fences of an earlier client before replacing it, so a second run does not
        // leave the old fences active.
        if (mGeoFenceClient != null) {
            mGeoFenceClient.removeGeoFence();
        }
        mGeoFenceClient = new GeoFenceClient(getApplicationContext());
        // Enter, exit and stay transitions are all delivered to the pending intent.
        mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT | GeoFenceClient.GEOFENCE_STAYED);
        // Called when fences are added. A failure code only logs and shows a toast; the check-in
        // button is not changed here.
        GeoFenceListener fenceListener = (geoFenceList, errorCode, customId) -> {
            if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {
                Log.i("cjqlog", "onGeoFenceCreateFinished success!!");
            } else {
                Log.i("cjqlog", "onGeoFenceCreateFinished failed!!");
                showToastMsg(R.string.kaoqin_have_not_GeoFence);
            }
        };
        mGeoFenceClient.setGeoFenceListener(fenceListener);

        // Makes app non-null before showInLocation below, whose activate starts location only when
        // app is set; onCreate assigns app only after initData returns.
        app = (ISApplication) getApplication();
        LoginResultInfoBean infoBean = app.getLoginInfo();
        schoolID = infoBean.getSchoolID();
        userID = infoBean.getUserID();
        schoolIP = infoBean.getSchoolIp();
        navicolor = infoBean.getNavicolor();
        // Same folder derivation as saveKaoqinUUID, so a uuid written there is read back here on
        // the next run.
        String childFileName = MDCodingUtil.md5Coding("isphone" + schoolID) + "/";
        String path = ISConstant.ISPT_PATH + childFileName;
        // Read on every initData run and sent unchanged as the uuid parameter of each check-in.
        uuid = FileUtils.readFileText(path + UUID_SAVE_FILE_NAME);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Saved state takes priority over the intent; onSaveInstanceState stores the group id
        // under the same groupid key.
        if (savedInstanceState != null) {
            kaoqingGroupID = savedInstanceState.getString("groupid");
        } else {
            Intent intent = getIntent();
            // A missing intent closes the screen before the option button, location display and
            // place request are set up.
            if (intent == null) {
                showToastMsg(R.string.toast_no_data);
                finish();
                return;
            }
            kaoqingGroupID = intent.getStringExtra("groupid");
        }
        optionBtn.setVisibility(View.VISIBLE);
        boolean haveUploadOption = false;
        // Looks for an existing upload-phone entry so that repeated initData calls do not add a
        // second one.
        for (Map<String, Object> map : optionList) {
            if (VALUE_MAP_UOLOAD_PHONE.equals(map.get(MAP_ID))) {
                haveUploadOption = true;
                break;
            }
        }
        if (!haveUploadOption) {
            Map<String, Object> uploadOption = new HashMap<>();
            uploadOption.put(MAP_ID, VALUE_MAP_UOLOAD_PHONE);
            uploadOption.put(MAP_NAME, getString(R.string.kaoqin_upload_phone_only));
            optionList.add(0, uploadOption);
        }
        StatusBarUtil.initSystemBar(this, layout);
        // A navicolor containing "0x" leaves the title bar as initSystemBar set it. Null or any
        // other value gets the zhuangtailan colour.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
        // Location display is set up before the request goes out; getDataSucc calls it again after
        // clearing the map.
        showInLocation();
        String url = schoolIP + getString(R.string.method_get_place_info);
        Map<String, Object> map = new HashMap<>();
        map.put("sl_id", schoolID);
        map.put("userid", userID);
        map.put("ap_group", kaoqingGroupID);
        p.getPlaceInfo(url, map);
        // Fences added by showDakaScope report their transitions through this action to
        // mGeoFenceReceiver.
        mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
    }

    /**
     * Lists the names in nowPlaceList as they were when the dialog opened, then checks in with the
     * chosen place.
     */
    private void showPlaceSelectView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapDakaActivity.this);
        builder.setTitle(R.string.kaoqin_title_place_list);
        String[] placeName = new String[nowPlaceList.size()];
        for (int i = 0; i < nowPlaceList.size(); i++) {
            placeName[i] = nowPlaceList.get(i).placeName;
        }
        // which is the tapped index. With two places when the dialog opened and one left now,
        // tapping index 1 fails the size check and shows the reopen toast instead of reading past
        // the end.
        builder.setItems(placeName, (dialog, which) -> {
            dialog.dismiss();
            // 对话框打开期间可能已离开某个考勤范围
            if (nowPlaceList == null || nowPlaceList.size() <= which) {
                showToastMsg(R.string.data_error_and_reopen);
                return;
            }
            gotoDaka(nowPlaceList.get(which).placeID);
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Warns when GPS is off, then configures the location client for sign-in purpose, high
     * accuracy, a 20 s HTTP timeout, 5 s updates and no cache. Starting is left to activate in
     * showInLocation and to onResume.
     */
    private void initLocation() {
        // The GPS dialog's dismiss listener finishes the screen whichever button is pressed, even
        // after opening settings. The option setup below runs regardless, since the dialog does
        // not block.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ISAlertDialog alertDialog = ISAlertDialog.createDialog(this, R.string.alert, getString(R.string.kaoqin_not_open_gps), R.string.open, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    if (AppInfoUtil.isIntentAvaileble(MapDakaActivity.this, intent)) {
                        // Request code 0 reaches the default branch of onActivityResult and is
                        // ignored.
                        startActivityForResult(intent, 0);
                    } else {
                        ToastUtil.showToast(MapDakaActivity.this, R.string.alert_no_intent_target);
                    }
                }
            }, R.string.confirm, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setOnDismissListener(dialog -> finish());
            alertDialog.show();
        }
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位HTTP请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(5000);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Draws one place as a translucent filled circle and registers a round geofence with the same
     * centre and scope as radius. The place id and name are attached as JSON so the receiver can
     * rebuild the place. Latitude, longitude and scope arrive as strings, and any parse or map
     * error is caught and printed, so a bad place is skipped without stopping the loop in
     * getDataSucc.
     */
    private void showDakaScope(DakaMapJsonBean.KaoqinPlaceBean kaoqinPlaceBean) {
        try {
            LatLng latLng = new LatLng(Double.parseDouble(kaoqinPlaceBean.getAp_latitude()), Double.parseDouble(kaoqinPlaceBean.getAp_longitude()));
            // Fill alpha is 100 of 255 and the stroke is fully transparent, so only the tinted
            // area shows.
            aMap.addCircle(new CircleOptions().
                    center(latLng).
                    radius(Double.parseDouble(kaoqinPlaceBean.getAp_scope())).
                    fillColor(Color.argb(100, 18, 96, 164)).
                    strokeColor(Color.argb(0, 0, 0, 0)));

            DPoint dPoint = new DPoint();
            dPoint.setLatitude(Double.parseDouble(kaoqinPlaceBean.getAp_latitude()));
            dPoint.setLongitude(Double.parseDouble(kaoqinPlaceBean.getAp_longitude()));

            Gson gson = new Gson();
            PlaceBean place = new PlaceBean();
            place.placeID = kaoqinPlaceBean.getAp_id();
            place.placeName = kaoqinPlaceBean.getAp_name();
            String placeInfo = gson.toJson(place);
            // The custom id is the JSON of PlaceBean, the form the receiver parses back.
            mGeoFenceClient.addGeoFence(dPoint, Float.parseFloat(kaoqinPlaceBean.getAp_scope()), placeInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires at least one successful position. When photosFlag is "1", it opens the camera
     * screen with request code 1528 and the place id as extra, and onActivityResult later sends
     * the check-in with the photo. Otherwise it sends at once without a file.
     */
    private void gotoDaka(String placeID) {
        if (mLatLng == null) {
            showToastMsg(R.string.kaoqin_have_not_location);
            return;
        }
        if (DAKA_FLAG_TRUE.equals(photosFlag)) {
            CameraActivity.startActivity(this, 0, placeID, true, 1528);
        } else {
            sendDakaRequest(placeID, null);
        }
    }

    /**
     * Builds the multipart parameter list. The files entry is added only for an existing regular
     * file, so a null file sends just the form fields. The coordinates come from mLatLng, which
     * gotoDaka has checked is non-null.
     */
    private void sendDakaRequest(String placeID, File file) {
        String url = schoolIP + getString(R.string.method_request_location_daka);
        List<KeyValue> params = new ArrayList<>();
        if (file != null && file.exists() && file.isFile()) {
            params.add(new KeyValue("files", file));
        }
        params.add(new KeyValue("sl_id", schoolID));
        params.add(new KeyValue("userid", userID));
        params.add(new KeyValue("groupid", kaoqingGroupID));
        params.add(new KeyValue("ap_id", placeID));
        params.add(new KeyValue("longitude", mLatLng.longitude));
        params.add(new KeyValue("latitude", mLatLng.latitude));
        params.add(new KeyValue("site", locationInfo));
        params.add(new KeyValue("kaoqinsetid", kaoqinSetID));
        //添加手机唯一标识以及手机型号信息
        PhoneInfo info = PhoneInfoUtil.getPhoneInfo(MapDakaActivity.this);
        params.add(new KeyValue("phonemac", info.getPhoneID()));
        params.add(new KeyValue("uuid", uuid));
        // Device label: the unknown-device string when MODEL is null; MODEL alone when
        // MANUFACTURER is null or already contained in MODEL; otherwise MANUFACTURER, a space and
        // MODEL. For example, ABC with T5 gives "ABC T5", while a MODEL of "ABC T5" stays as it
        // is.
        String phoneType = Build.MODEL == null ? getString(R.string.unknown_device) : Build.MANUFACTURER == null ? Build.MODEL : Build.MODEL.contains(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
        params.add(new KeyValue("phonetype", phoneType));
        params.add(new KeyValue("version", ISMsgConstant.KAOQIN_VERSION_NUM));
        p.gotoDaka(url, params);
    }

    /**
     * Binds the location client to the map as its location source and styles the own-location
     * marker. Any running updates are stopped first. Enabling my-location below leads the map to
     * call activate, which installs the callback and restarts updates. Runs in initData and again
     * after aMap.clear() in getDataSucc.
     */
    private void showInLocation() {
        if (mLocationClient == null) {
            showToastMsg(R.string.toast_no_data);
            return;
        }
        if (mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
        }
        //设置定位资源
        aMap.setLocationSource(new LocationSource() {
            // Listener supplied by the map. deactivate clears it, and later callbacks then skip
            // updating the marker and position.
            OnLocationChangedListener mListener;

            @Override
            public void activate(OnLocationChangedListener listener) {
                mListener = listener;
                if (app != null) {
                    //设置定位回调监听
                    mLocationClient.setLocationListener(aMapLocation -> {
                        // The first callback, successful or not, enables the button if the fetched
                        // dakaFlag already allows it. Otherwise getDataSucc enables it when it
                        // arrives with firstLocationFinish set.
                        if (DAKA_FLAG_TRUE.equals(dakaFlag) && firstLocationFinish == false) {
                            gotoDakaBtn.setEnabled(true);
                            gotoDakaBtn.setBackground(getResources().getDrawable(R.drawable.shape_btn_login));
                        }
                        firstLocationFinish = true;
                        // Only error code 0 updates the marker, mLatLng, locationInfo and the
                        // address text. Other codes are logged and the previous position is kept.
                        if (mListener != null && aMapLocation != null) {
                            if (aMapLocation != null
                                    && aMapLocation.getErrorCode() == 0) {
                                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                                mLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                locationInfo = aMapLocation.getAddress();
                                // The address text is set on the UI thread.
                                runOnUiThread(() -> {
                                    locationNameText.setText(aMapLocation.getAddress());
                                });
                            } else {
                                String errText = "failed ," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                                Log.e("AmapErr", errText);
                            }
                        }
                    });
                    mLocationClient.startLocation();
                }
            }

            @Override
            public void deactivate() {
                // Stops the shared client; it is destroyed in onDestroy. The mLocationClient
                // reference itself is kept.
                mListener = null;
                if (app != null && mLocationClient != null) {
                    mLocationClient.stopLocation();
                }
            }
        });
        aMap.setMyLocationType(2);
        MyLocationStyle style = new MyLocationStyle();
        style.myLocationType(2);
        //设置直接显示定位蓝点
        style.showMyLocation(true);
        // 连续定位间隔，单位：毫秒
        style.interval(5000);
        // “定位景图形”的边线颜色
        style.strokeColor(Color.TRANSPARENT);
        // “定位景图形”的填充颜色
        style.radiusFillColor(Color.TRANSPARENT);
        // 定位图标
        style.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_location)));
        aMap.setMyLocationStyle(style);
        // Enabling my-location makes the map use the source set above and call its activate.
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Releases the map view, stops and destroys the location client, and removes the fences. The
     * receiver is unregistered only when mGeoFenceClient exists. After the location-client failure
     * in onCreate, initData never ran, so the receiver already unregistered there is not
     * unregistered twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mLocationClient != null) {
            //停止定位
            mLocationClient.stopLocation();
            //销毁定位客户端
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        if (mGeoFenceClient != null) {
            mGeoFenceClient.removeGeoFence();
            unregisterReceiver(mGeoFenceReceiver);
        }
    }

    /**
     * Restarts location updates whenever the screen returns, using the listener already installed
     * by activate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        mLocationClient.startLocation();
    }

    /**
     * Stops location updates while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        mLocationClient.stopLocation();
    }

    /**
     * Stores the group id under the key that initData reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
        outState.putString("groupid", kaoqingGroupID);
    }

    /**
     * Handles only RESULT_OK. Request 1528 is the camera screen from gotoDaka: a file_type of 1
     * with a non-empty path to an existing bitmap sends the check-in, using the place id returned
     * as camera_extra. A non-bitmap file shows a toast, and an empty path or another type reports
     * a photo failure. Request 37542 reruns initData(null), so the group id is read from the
     * intent again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1528:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        int type = data.getIntExtra("file_type", 0);
                        String path = data.getStringExtra("file_path");
                        String placeID = data.getStringExtra("camera_extra");
                        if (!IsStringUtil.isEmpty(path) && type == 1) {
                            File photoFile = new File(path);
                            // A path naming no existing file skips both the request and the
                            // toasts.
                            if (photoFile.exists() && photoFile.isFile()) {
                                if (FileUtils.isBitmapFile(path) == false) {
                                    showToastMsg(R.string.toast_image_nonsupport);
                                } else {
                                    sendDakaRequest(placeID, photoFile);
                                }
                            }
                        } else {
                            showToastMsg(R.string.take_photo_fail);
                        }
                    } else {
                        showToastMsg(R.string.take_photo_fail);
                    }
                    break;

                case 37542:
                    initData(null);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows optionList in a drop-down under v, offset by xodd and yodd, with the screen width
     * divided by w as its width. The title flag selects a drawable background without dividers.
     * Otherwise the background is navicolor when it contains "#", or the default colour, with 2 px
     * white dividers. Height wraps up to 60% of the screen: on a 2000 px display the cap is 1200
     * px, so three 150 px rows (450 px) wrap, while ten (1500 px) get 1200 px and scroll.
     */
    public void showPopupWindow(View v, int xodd, int yodd, float w, final boolean title) {
        // 一个自定义的布局，作为显示的内容
        popupWindow = new PopupWindow(this);
        final PopNoImageAdapter popNoImageAdapter = new PopNoImageAdapter(optionList, this);
        ListView vlist = new ListView(this);
        vlist.setAdapter(popNoImageAdapter);
        vlist.setOnItemClickListener((parent, view, position, id) -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Dispatches on the MAP_ID of the tapped entry. The set entry opens place settings for
            // the group, and the upload entry shows the phone-id dialog.
            switch (String.valueOf(optionList.get(position).get(MAP_ID))) {
                case VALUE_MAP_ID_SET:
                    SetKaoqinPlaceActivity.startMyActivity(MapDakaActivity.this, kaoqingGroupID);
                    break;
                case VALUE_MAP_ID_HISTORY:
                    break;
                case VALUE_MAP_UOLOAD_PHONE:
                    showSendInfoAlert();
                    break;
            }
        });
        vlist.setOverScrollMode(View.OVER_SCROLL_NEVER);  // 去掉顶部横线
        if (title) {
            vlist.setBackgroundResource(R.drawable.shape_title_popup_bg);
            vlist.setDividerHeight(0);
        } else {
            if (navicolor != null && navicolor.contains("#")) {
                vlist.setBackgroundColor(Color.parseColor(navicolor));
            } else {
                vlist.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
            }
            vlist.setDivider(new ColorDrawable(Color.WHITE));
            vlist.setDividerHeight(2);
        }
        // Arguments of 0 are unspecified measure specs, letting the list take its natural size.
        vlist.measure(0, 0);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int screenWidth = display.getWidth();
        // Height cap for the popup: 60% of the display height, truncated to an int.
        int screenHeight = (int) (display.getHeight() * 0.6);

        int height = getListHeight(vlist);
        if (height <= screenHeight)
            popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        else
            popupWindow.setHeight(screenHeight);

        popupWindow.setWidth((int) (screenWidth / w));
        // A non-null background with outside-touchable and focusable set lets outside touches and
        // the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(vlist);
        popupWindow.showAsDropDown(v, xodd, yodd);
    }

    /**
     * Adds up the unconstrained measured height of every adapter row, building each with getView
     * and no recycled view. Returns 0 when the list has no adapter. Divider heights are not
     * included.
     */
    private int getListHeight(ListView list) {
        int totalHeight = 0;
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, list);
            // 计算子项View 的宽高
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    /**
     * Shows the device id. On confirm, posts phone number, IMSI, school, user, device id, model
     * label and version to the send-phone-only address. On success, the response msg is shown
     * whatever its flag, with null turned into a non-null string.
     */
    private void showSendInfoAlert(){
        PhoneInfo info = PhoneInfoUtil.getPhoneInfo(this);
        ISAlertDialog.createDialog(this, R.string.alert, getString(R.string.alert_phone_only) + info.getPhoneID(), R.string.alert_send_to_admin, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View view) {
                dialog.dismiss();
                String url = schoolIP + getString(R.string.method_send_phone_only);
                Map map = new HashMap<>();
                map.put("phoneNum", PhoneInfoUtil.getPhoneNumber(MapDakaActivity.this));
                map.put("imsiNo", PhoneInfoUtil.getImsi(MapDakaActivity.this));
                map.put("sl_id", schoolID);
                map.put("userID", userID);
                map.put("mac", info.getPhoneID());
                // Same device-label rule as in sendDakaRequest.
                String phoneType = Build.MODEL == null ? getString(R.string.unknown_device) : (Build.MANUFACTURER == null ? Build.MODEL : (Build.MODEL.contains(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL));
                map.put("phoneType", phoneType);
                map.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);
                ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        IntFlagJsonBean bean = new Gson().fromJson(s, IntFlagJsonBean.class);
                        if ("1".equals(bean.getFlag())) {
                            ToastUtil.showToast(MapDakaActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                        } else {
                            ToastUtil.showToast(MapDakaActivity.this, BaseStringUtil.getUnNullString(bean.getMsg()));
                        }
                    }

                    @Override
                    public void onFail(String s, String s1) {
                        ToastUtil.showToast(MapDakaActivity.this, s);
                    }

                    @Override
                    public void onFail(int flag, String s) {
                        ToastUtil.showToast(MapDakaActivity.this, flag);
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onProgress(double v) {

                    }
                });
            }
        }, R.string.cancel, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View view) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Starts this screen for a result with request code 8916, passing the group id under the
     * groupid key that initData reads.
     */
    public static void startMyActivity(Activity activity, String groupID) {
        Intent intent = new Intent(activity, MapDakaActivity.class);
        intent.putExtra("groupid", groupID);
        activity.startActivityForResult(intent, 8916);
    }

    @Override
    public MapDakaPresenter createPersenter() {
        return new MapDakaPresenter();
    }

    /**
     * Handles the place-info response. Flag, setting id, button text and photo flag are read
     * through String.valueOf, so a missing key becomes "null". The button is enabled only when
     * dakaflag is "1" and a location has already arrived. When a place list is present, the map
     * and nowPlaceList are cleared, location display is set up again, and every place is drawn and
     * fenced anew.
     */
    @Override
    public void getDataSucc(Map<String, Object> map) {
        dakaFlag = String.valueOf(map.get("dakaflag"));
        kaoqinSetID = String.valueOf(map.get("kaoqinsetid"));
        String kaoqinSetText = String.valueOf(map.get("kaoqinset"));
        photosFlag = String.valueOf(map.get("photosFlag"));
        // Unchecked cast: lplist must hold an ArrayList of places or null, otherwise this throws
        // ClassCastException.
        ArrayList<DakaMapJsonBean.KaoqinPlaceBean> lplist = (ArrayList<DakaMapJsonBean.KaoqinPlaceBean>) map.get("lplist");
        if (DAKA_FLAG_TRUE.equals(dakaFlag) && firstLocationFinish) {
            gotoDakaBtn.setEnabled(true);
            gotoDakaBtn.setBackground(getResources().getDrawable(R.drawable.shape_btn_login));
        } else {
            gotoDakaBtn.setEnabled(false);
            gotoDakaBtn.setBackground(getResources().getDrawable(R.drawable.shape_btn_kaoqin_invalid));
        }
        gotoDakaBtn.setText(kaoqinSetText);
        if (lplist != null) {
            aMap.clear();
            // Emptied so check-in waits for fresh enter broadcasts from the re-added fences rather
            // than keeping places from the previous list.
            nowPlaceList.clear();
            showInLocation();
            try {
                for (DakaMapJsonBean.KaoqinPlaceBean bean : lplist) {
                    showDakaScope(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the returned flag, sets the button state from it as getDataSucc does, and shows a
     * success dialog whose confirm button finishes the screen.
     */
    @Override
    public void dakaSucc(String dakaFlag) {
        this.dakaFlag = dakaFlag;
        if (DAKA_FLAG_TRUE.equals(dakaFlag)) {
            gotoDakaBtn.setEnabled(true);
            gotoDakaBtn.setBackground(getResources().getDrawable(R.drawable.shape_btn_login));
        } else {
            gotoDakaBtn.setEnabled(false);
            gotoDakaBtn.setBackground(getResources().getDrawable(R.drawable.shape_btn_kaoqin_invalid));
        }
        AlertUtil.showConfirmAlertWithClickListener(this, R.string.alert, R.string.kaoqin_daka_succ, R.string.confirm, ((dialog, which) -> {
            dialog.dismiss();
            finish();
        }));
    }

    /**
     * Only the exact string "false" opens the upload-phone dialog; null or any other value does
     * nothing.
     */
    @Override
    public void checkPhoneId(String isAdministrator) {
        if("false".equals(isAdministrator)){
            showSendInfoAlert();
        }
    }

    /**
     * Writes localUUID into the per-school file that initData reads. From Android 11
     * (VERSION_CODES.R) it writes directly. On earlier versions it first needs
     * WRITE_EXTERNAL_STORAGE and requests it through a rationale dialog when missing, with a
     * settings prompt if denied. A failed write shows a toast.
     */
    @Override
    public void saveKaoqinUUID(String localUUID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String childFileName = MDCodingUtil.md5Coding("isphone" + schoolID) + "/";
            String path = ISConstant.ISPT_PATH + childFileName;
            boolean hasSave = FileUtils.saveFileText(path, UUID_SAVE_FILE_NAME, localUUID);
            if (!hasSave) {
                showToastMsg(R.string.kaoqin_save_uuid_file);
            }
        } else {
            if (ContextCompat.checkSelfPermission(MapDakaActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionDialog.showPermissionDialog(MapDakaActivity.this, getString(R.string.permission_no_phone_info_imei), new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View view) {
                        dialog.dismiss();
                        AndPermission.with(MapDakaActivity.this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale((context, permissions, executor) -> {
                            PermissionDialog.showPermissionDialog(context, context.getString(R.string.permission_no_phone_info_imei), executor, null);
                        }).onGranted(permissions -> {
                            String childFileName = MDCodingUtil.md5Coding("isphone" + schoolID) + "/";
                            String path = ISConstant.ISPT_PATH + childFileName;
                            boolean hasSave = FileUtils.saveFileText(path, UUID_SAVE_FILE_NAME, localUUID);
                            if (!hasSave) {
                                showToastMsg(R.string.kaoqin_save_uuid_file);
                            }
                        }).onDenied(permissions -> {
                            // The settings prompt appears only when the denied list includes the
                            // write permission, and neither button finishes the screen.
                            if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final SettingService settingService = AndPermission.permissionSetting(MapDakaActivity.this);
                                ISAlertDialog settingDialog = new ISAlertDialog(MapDakaActivity.this, R.style.ISDialogTheme);
                                settingDialog.setTitle(R.string.toast_tishi);
                                settingDialog.setMessage(getString(R.string.permission_no_phone_info_imei));
                                settingDialog.setCancelable(false);
                                settingDialog.setPositiveButton(R.string.confirm, (dialog1, which) -> {
                                    settingService.execute();
                                    dialog1.dismiss();
                                });
                                settingDialog.setNegativeButton(R.string.cancel, ((dialog12, which) -> {
                                    settingService.cancel();
                                    dialog12.dismiss();
                                }));
                                settingDialog.show();
                            }
                        }).start();
                    }
                }, null);
            } else {
                String childFileName = MDCodingUtil.md5Coding("isphone" + schoolID) + "/";
                String path = ISConstant.ISPT_PATH + childFileName;
                boolean hasSave = FileUtils.saveFileText(path, UUID_SAVE_FILE_NAME, localUUID);
                if (!hasSave) {
                    showToastMsg(R.string.kaoqin_save_uuid_file);
                }
            }
        }
        // Runs as soon as the branch above returns, even while a permission request is still
        // waiting for the user.
        hideLoading();
    }

    /**
     * Gson serializes these fields into the fence custom id in showDakaScope, and the receiver
     * reads them back. placeID is matched on exit events and sent as ap_id, and placeName fills
     * the selection dialog.
     */
    private class PlaceBean {
        String placeID;
        String placeName;
    }
}
