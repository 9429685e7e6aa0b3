/*
 * Lets a user pick a point on an AMap 2D map, give it a name and a radius, and send it to the
 * school server for the given group ID. onCreate creates the location client, binds views, loads
 * login data and the group ID, then checks location permission before configuring location.
 * Location fixes and map taps both write the shared fields mLatLng and placeInfo. Every redraw
 * goes through showDakaScope, which clears the map, redraws saved places, marker and radius, and
 * starts a reverse-geocode lookup whose answer replaces placeInfo. The submit button checks that
 * state and hands a parameter map to uploadKaoqinPlace.
 */
package com.example.is.activities.tool.kaoqin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.DakaMapJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.SetKaoqinPlacePresenter;
import com.example.is.view.ISetKaoqinPlaceView;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseMVPActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves both as the view for the presenter callbacks at the bottom and as the reverse-geocode
 * listener, so placeInfo can be written from a location fix and from a geocode result.
 */
public class SetKaoqinPlaceActivity extends BaseMVPActivity<ISetKaoqinPlaceView, SetKaoqinPlacePresenter> implements ISetKaoqinPlaceView, GeocodeSearch.OnGeocodeSearchListener {
    //联网相关参数
    private String schoolID, userID, schoolIP;
    /**
     * Assigned in initData and used as a guard in the location source: the listener is set and
     * location started only while it is non-null.
     */
    private ISApplication app;

    //基础控件
    private RelativeLayout layout;
    private TextView title;
    private ImageButton titleBack;
    private MapView mMapView = null;
    private EditText dakaPlaceScopeEdit ,dakaPlaceNameEdit;
    private TextView placeInfoView;

    //地图
    private AMap aMap;
    /**
     * Chosen point, null until the first successful fix or map tap; the submit button refuses to
     * send while it is null.
     */
    private LatLng mLatLng;

    //定位
    private AMapLocationClient mLocationClient;
    /**
     * One options object is reused for every redraw, with its position and icon reset each time
     * before the marker is added.
     */
    private MarkerOptions markerOption = new MarkerOptions();
    /**
     * Cleared after the first successful fix so only that fix recenters the camera and later fixes
     * leave the user's view alone.
     */
    private boolean isFirstLocation = true;

    /**
     * Radius used for the drawn circle and sent as ap_scope; the watcher keeps it at zero or above
     * and sets it to 0 when the field is empty.
     */
    private int dakaScope;
    private String kaoqinGroupID;
    /**
     * Address sent as ap_site; set by each fix, replaced by the reverse-geocode result, and set to
     * "" when that lookup fails, which blocks submission.
     */
    private String placeInfo;       //位置详细信息
    private GeocodeSearch geocoderSearch;
    /**
     * Places already saved for the group; stays null until getPlaceSucc receives a non-empty list,
     * and showPlaces draws nothing while it is null.
     */
    private ArrayList<DakaMapJsonBean.KaoqinPlaceBean> placeList;
    /**
     * Holds the circles added by the most recent showPlaces call; it is emptied at the start of
     * each call.
     */
    private ArrayList<Circle> circles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_kaoqin_place);

        try {
            // Client construction can throw; finishing and returning here keeps the view and
            // permission setup below from running with a null client.
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        // Views must be bound first because initData reads mMapView and layout, and
        // mMapView.onCreate has to run before getMap is called there.
        initViews(savedInstanceState);
        initData(savedInstanceState);

        //没有定位权限时先弹框解释，同意后进行权限申请
        if (ContextCompat.checkSelfPermission(SetKaoqinPlaceActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine location permission an explanation dialog appears; confirming starts
            // the runtime request and cancelling finishes. A grant calls initLocation; a permanent
            // denial offers system settings; any other denial shows a toast and finishes.
            PermissionDialog.showPermissionDialog(SetKaoqinPlaceActivity.this, getString(R.string.permission_no_location_kaoqin),
                    new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View view) {
                            dialog.dismiss();
                            AndPermission.with(SetKaoqinPlaceActivity.this)
                                    .permission(Permission.Group.LOCATION)
                                    .onGranted(permissions -> {
                                        // 权限申请成功回调。
                                        initLocation();
                                    }).onDenied(permissions -> {
                                // 权限申请失败回调。
                                if (AndPermission.hasAlwaysDeniedPermission(SetKaoqinPlaceActivity.this, Permission.Group.LOCATION)) {
                                    // 这些权限被用户总是拒绝。
                                    final SettingService settingService = AndPermission.permissionSetting(SetKaoqinPlaceActivity.this);

                                    // Not cancelable, so the user must choose: confirm opens the
                                    // app's permission settings, cancel cancels that request and
                                    // closes this screen.
                                    final ISAlertDialog isAlertDialog = new ISAlertDialog(SetKaoqinPlaceActivity.this, R.style.ISDialogTheme);
                                    isAlertDialog.setTitle(R.string.toast_tishi);
                                    isAlertDialog.setMessage(getString(R.string.permission_no_location_kaoqin));
                                    isAlertDialog.setCancelable(false);
                                    isAlertDialog.setPositiveButton(R.string.confirm, (dialog1, which) -> {
                                        dialog1.dismiss();
                                        settingService.execute();
                                    });
                                    isAlertDialog.setNegativeButton(R.string.cancel, (dialog12, which) -> {
                                        dialog12.dismiss();
                                        settingService.cancel();
                                        finish();
                                    });
                                    isAlertDialog.show();
                                } else {
                                    ToastUtil.showToast(SetKaoqinPlaceActivity.this, R.string.permission_no_location_kaoqin);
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
        } else {
            // Permission already held, so location options are applied at once; the client itself
            // is started later, in the location source's activate.
            initLocation();
        }
    }

    /**
     * Binds widgets, forwards onCreate to the map view, and wires the radius field and the submit
     * button.
     */
    private void initViews(Bundle savedInstanceState) {
        layout = findViewById(R.id.web_title_layout);
        title = findViewById(R.id.title);
        titleBack = findViewById(R.id.titleBack);
        mMapView = findViewById(R.id.map);
        dakaPlaceScopeEdit = findViewById(R.id.et_kaoqin_fenwei);
        dakaPlaceNameEdit = findViewById(R.id.et_kaoqin_mingcheng);
        Button setDakaPlaceBtn = findViewById(R.id.btn_set_kaoqin_place);
        placeInfoView = findViewById(R.id.text_location);

        UIUtils.setEditTextInhibitInputSpeChat(dakaPlaceNameEdit);
        placeInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());

        //创建地图
        mMapView.onCreate(savedInstanceState);

        // Parses the radius field on every edit and redraws. Examples: "" gives 0 and a redraw
        // with no circle; "150" gives 150 and a circle of that radius; "abc" or a number too large
        // for int only shows a toast and keeps the previous value.
        dakaPlaceScopeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (IsStringUtil.isEmpty(editable.toString())) {
                    dakaScope = 0;
                    showDakaScope();
                    return;
                }

                try {
                    dakaScope = Integer.parseInt(editable.toString());
                    // A negative entry such as "-5" is reset to 0 and the field is cleared;
                    // clearing fires this watcher again with empty text, which does the redraw, so
                    // this path returns at once.
                    if (dakaScope < 0) {
                        dakaScope = 0;
                        dakaPlaceScopeEdit.setText("");
                        return;
                    }
                    showDakaScope();
                } catch (Exception e) {
                    showToastMsg(R.string.toast_kaoqin_input_true_num);
                    e.printStackTrace();
                }
            }
        });

        // Checks run in this order and the first failure shows its toast and stops: fast double
        // tap, no point, radius not positive, empty name, missing group ID, empty address.
        setDakaPlaceBtn.setOnClickListener(v -> {

            if (FastDoubleClickUtil.fastDoubleClick()) {
                return;
            }

            if (mLatLng == null) {
                showToastMsg(R.string.toast_kaoqin_without_place);
                return;
            }

            if (dakaScope <= 0) {
                showToastMsg(R.string.toast_kaoqin_scope_small);
                return;
            }

            String placeName = dakaPlaceNameEdit.getText().toString();
            if (IsStringUtil.isEmpty(placeName)) {
                showToastMsg(R.string.toast_kaoqin_place_withoutName);
                return;
            }

            if (IsStringUtil.isEmpty(kaoqinGroupID)) {
                showToastMsg(R.string.toast_kaoqin_place_params_error);
                return;
            }

            if (IsStringUtil.isEmpty(placeInfo)) {
                showToastMsg(R.string.toast_kaoqin_place_params_error);
                return;
            }

            // Endpoint is the school host from login data plus a path from string resources; the
            // map holds group, name, radius, coordinates as doubles, address, user and school IDs.
            String url = schoolIP + getString(R.string.method_request_set_kaoqin_place);
            Map<String, Object> params = new HashMap<>();
            params.put("ap_group", kaoqinGroupID);
            params.put("ap_name", placeName);
            params.put("ap_scope", dakaScope);
            params.put("ap_longitude", mLatLng.longitude);
            params.put("ap_latitude", mLatLng.latitude);
            params.put("ap_site", placeInfo);
            params.put("userid", userID);
            params.put("sl_id", schoolID);

            p.uploadKaoqinPlace(url, params);
        });
    }

    /**
     * Reads school ID, user ID, host and nav color from the login info, resolves the group ID,
     * prepares the map and geocoder, styles the title bar, and asks for the group's saved places.
     */
    private void initData(Bundle savedInstanceState) {
        app = (ISApplication) getApplication();
        LoginResultInfoBean userBean = app.getLoginInfo();
        schoolID = userBean.getSchoolID();
        userID = userBean.getUserID();
        schoolIP = userBean.getSchoolIp();
        String color = userBean.getNavicolor();

        // Saved state wins over the intent so the group ID written in onSaveInstanceState survives
        // recreation; with no saved state and no intent the screen closes.
        if (savedInstanceState != null) {
            kaoqinGroupID = savedInstanceState.getString("groupid");
        } else if (getIntent() == null) {
            showToastMsg(R.string.toast_no_data);
            finish();
            return;
        } else {
            kaoqinGroupID = getIntent().getStringExtra("groupid");
        }

        // The map object must exist before showInLocation and the tap listener below use it.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        showInLocation();

        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.5f));
        // A tap stops location updates so the next fix cannot overwrite the tapped point, then
        // redraws marker, circle and address for it.
        aMap.setOnMapClickListener(latLng -> {
            mLocationClient.stopLocation();
            mLatLng = latLng;
            showDakaScope();
        });
        // Geocoder construction can throw; without it showDakaScope could not resolve addresses,
        // so the screen closes.
        try {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        StatusBarUtil.initSystemBar(this, layout);
        // When the nav color is null or lacks "0x", the title bar gets the default color resource
        // instead.
        if (color != null && color.contains("0x")) {
            color.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }

        title.setText(R.string.title_set_kaoqin_place);
        titleBack.setOnClickListener(v -> finish());

        //查询已设置过的考勤点
        String url = schoolIP + getString(R.string.method_get_place_info);

        // Query for places already set for this school, user and group, so they can be drawn in
        // grey around the new one.
        Map<String, Object> params = new HashMap<>();
        params.put("sl_id", schoolID);
        params.put("userid", userID);
        params.put("ap_group", kaoqinGroupID);
        p.getPlaceInfo(url, params);
    }

    /**
     * Checks the GPS provider and applies client options; it does not start location itself.
     */
    private void initLocation() {
        LocationManager locationManager = (LocationManager) SetKaoqinPlaceActivity.this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With GPS off, a non-cancelable dialog is shown; its dismiss listener calls finish, so
        // either button closes this screen, and the open button also launches the location
        // settings page first.
        if(!gps) {
            ISAlertDialog isAlertDialog = ISAlertDialog.createDialog(this, R.string.alert,
                    getString(R.string.kaoqin_not_open_gps), R.string.open,
                    (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        if (AppInfoUtil.isIntentAvaileble(this, intent)) {
                            startActivityForResult(intent, 0);
                        } else {
                            ToastUtil.showToast(this, R.string.alert_no_intent_target);
                        }
                    }, R.string.confirm, (dialog, which) -> dialog.dismiss());

            isAlertDialog.setCancelable(false);
            isAlertDialog.setOnDismissListener(dialog -> finish());
            isAlertDialog.show();
        }

        //初始化定位
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置联网超时时间
        mLocationOption.setHttpTimeOut(20000);
        //设置定位间隔
        mLocationOption.setInterval(5000);
        //设置是否开启缓存
        mLocationOption.setLocationCacheEnable(true);
        // These options apply to the client once activate starts it: high accuracy, a 20000 ms
        // network timeout, 5000 ms between fixes and a location cache.
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * 显示考勤范围
     */
    private void showDakaScope() {
        // aMap.clear removes every overlay, so saved places and the marker must be added again on
        // each redraw; the reverse geocode is asynchronous and its answer arrives in
        // onRegeocodeSearched.
        if (mLatLng != null) {
            aMap.clear();
            showPlaces();
            markerOption.position(mLatLng).draggable(false);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_location)));
            aMap.addMarker(markerOption);

            //逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
            LatLonPoint latLonPoint = new LatLonPoint(mLatLng.latitude, mLatLng.longitude);
            // Built from mLatLng in latitude, longitude order.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
            //执行异步查询 逆地址编码
            geocoderSearch.getFromLocationAsyn(query);
        }

        // Circle only for a positive radius: with a point set and radius 0, just the marker and
        // saved places show.
        if (mLatLng != null && dakaScope > 0) {
            aMap.addCircle(new CircleOptions().center(mLatLng).radius(dakaScope)
                    .fillColor(Color.argb(100, 18, 96, 164)).strokeColor(Color.argb(000, 000, 000, 0)));
        }
    }

    /**
     * Draws each saved place as a grey circle, parsing coordinates and radius from strings; one
     * unparsable value ends the loop, leaving earlier circles drawn and skipping the rest.
     */
    private void showPlaces() {
        try {
            if (placeList == null) {
                return;
            }
            circles.clear();
            for (DakaMapJsonBean.KaoqinPlaceBean place : placeList) {
                // LatLng takes latitude first, then longitude.
                LatLng placeLatlng = new LatLng(Double.parseDouble(place.getAp_latitude()), Double.parseDouble(place.getAp_longitude()));
                Circle circle = aMap.addCircle(new CircleOptions().center(placeLatlng).radius(Double.parseDouble(place.getAp_scope()))
                        .fillColor(Color.argb(100, 153, 153, 153)).strokeColor(Color.argb(0, 0, 0, 0)));
                circles.add(circle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置定位源及定位蓝点样式
     */
    private void showInLocation() {
        // 设置定位监听
        aMap.setLocationSource(new LocationSource() {
            // Set by activate and cleared by deactivate; fixes are ignored while it is null.
            OnLocationChangedListener mListener;

            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {

                mListener = onLocationChangedListener;

                // Location listener registration and start happen only here, so no fixes arrive
                // until the map activates this source.
                if (app != null) {
                    //设置定位监听
                    mLocationClient.setLocationListener(aMapLocation -> {
                        if (mListener != null && aMapLocation != null) {
                            // Only error code 0 is used; other codes are logged and leave mLatLng
                            // and placeInfo untouched.
                            if (aMapLocation.getErrorCode() == 0) {
                                //定位成功回调信息，设置相关消息
                                mListener.onLocationChanged(aMapLocation);

                                // Each fix replaces the chosen point and address, which is why a
                                // map tap stops the client to keep its own point.
                                mLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                placeInfo = aMapLocation.getAddress();

                                // Text view updates are posted to the UI thread with
                                // runOnUiThread.
                                runOnUiThread(() -> placeInfoView.setText(placeInfo));
                                // The redraw also starts a reverse geocode, so the address from
                                // the fix is soon replaced by the lookup's formatted address.
                                showDakaScope();
                                if (isFirstLocation) {
                                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                                            new CameraPosition(mLatLng, 16.5f, 0, 0));
                                    aMap.moveCamera(update);
                                    isFirstLocation = false;
                                }

                            }else {
                                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                                Log.e("AmapErr","failed ," + aMapLocation.getErrorCode() + ": "
                                        + aMapLocation.getErrorInfo());
                            }
                        }
                    });

                    //启动定位
                    mLocationClient.startLocation();
                }
            }

            @Override
            public void deactivate() {
                // Clearing the listener first makes any fix still in flight fail the null check in
                // the location callback.
                mListener = null;

                // Deactivating stops the client; it is released in onDestroy.
                if (app != null && mLocationClient != null) {
                    //停止定位
                    mLocationClient.stopLocation();
                }
            }
        });

        aMap.setMyLocationType(6);
        // Blue-dot style uses transparent accuracy rings and the same drawable as the chosen-point
        // marker.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(true);
        myLocationStyle.interval(5000);//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒
        myLocationStyle.strokeColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_location)));//设置自定义定位蓝点图标
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示，非必需设置。
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only rCode 1000 fills placeInfo from the formatted address; any other code empties it,
        // blocking submission until a later lookup succeeds.
        if (1000 == rCode) {
            placeInfo = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            runOnUiThread(() -> placeInfoView.setText(placeInfo));
        } else {
            placeInfo = "";
        }
    }

    /**
     * Forward geocoding is not requested here, so this callback does nothing.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * Stops and releases the location client and nulls it, so the null check in deactivate skips a
     * released client.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause()，实现地图生命周期管理
        mMapView.onPause();
    }

    /**
     * The group ID is saved beside the map state so initData can restore it after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
        outState.putString("groupid", kaoqinGroupID);
    }

    @Override
    public SetKaoqinPlacePresenter createPersenter() {
        return new SetKaoqinPlacePresenter();
    }

    /**
     * Returns RESULT_OK to the caller, then closes.
     */
    @Override
    public void uploadDataSuccess() {
        showToastMsg(R.string.toast_set_kaoqin_place_succ);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void uploadDataFail(String msg) {
        showToastMsg(msg);
    }

    /**
     * A null or empty list is ignored and placeList keeps its old value; otherwise the location
     * source is set up again and the places are drawn on the current map without clearing it.
     */
    @Override
    public void getPlaceSucc(ArrayList<DakaMapJsonBean.KaoqinPlaceBean> placeList) {
        if (placeList != null && placeList.size() > 0) {
            this.placeList = placeList;
            showInLocation();
            showPlaces();
        }
    }

    /**
     * Starts this screen for a result with the group ID under "groupid"; the caller receives
     * RESULT_OK after a successful upload with request code 37542.
     */
    public static void startMyActivity(Activity activity, String groupID){
        Intent intent = new Intent(activity, SetKaoqinPlaceActivity.class);
        intent.putExtra("groupid", groupID);
        activity.startActivityForResult(intent, 37542);
    }
}
