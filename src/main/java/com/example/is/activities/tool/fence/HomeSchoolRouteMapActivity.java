/*
 * Shows a map on which one fence (a circle around a single point) is either viewed or edited and
 * saved. onCreate creates the location client and then runs findViews, initData and initViews in
 * that order. It then asks for location permission before initLocation runs. The chosen centre
 * mLatLng and the radius fenceScope are shared state. Map taps, search results from
 * InputTipsActivity, location fixes and loaded fence data all set them and call showDakaScope to
 * redraw. Each redraw starts a reverse-geocode lookup that fills placeInfo and cityInfo. Saving
 * packs the point, radius, name and address into a Gson-serialised HomeSchoolRouteSetBean, sends
 * it through the presenter, and setFenceSucc then closes with RESULT_OK.
 */
package com.example.is.activities.tool.fence;

import android.Manifest;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import com.amap.api.services.help.Tip;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.HomeSchoolRouteDataItem;
import com.example.is.bean.jsonbean.HomeSchoolRouteSetBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.HomeSchoolRouteMapPresenter;
import com.example.is.view.IHomeSchoolRouteMapView;
import com.google.gson.Gson;
import com.obvalia.base.Constant.ISKeyConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseMVPActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeSchoolRouteMapActivity extends BaseMVPActivity<IHomeSchoolRouteMapView, HomeSchoolRouteMapPresenter>
        implements IHomeSchoolRouteMapView, GeocodeSearch.OnGeocodeSearchListener{
    /**
     * Receives the map lifecycle calls forwarded from onCreate (via initViews), onResume, onPause,
     * onSaveInstanceState and onDestroy.
     */
    private MapView mMapView = null;
    /**
     * Taken from mMapView in initData, which runs before initViews configures it.
     */
    private AMap aMap;
    private EditText fenceScopeEdit;
    private EditText fenceNameEdit;
    private TextView placeInfoView;
    private TextView title;
    private ImageButton titleBack;
    private String userID;
    private String schoolID;
    private RelativeLayout layout;
    /**
     * Circle radius in metres, kept at zero or above by the text watcher; zero means no blue
     * circle is drawn and saving is refused.
     */
    private int fenceScope;
    /**
     * Address text sent on save; reverse geocoding, the search tip name or a location fix fills
     * it, and it is cleared to "" when a reverse geocode fails.
     */
    private String placeInfo;
    /**
     * City from the last successful reverse geocode, passed to the search page to scope its
     * suggestions.
     */
    private String cityInfo;
    /**
     * A single options object reused for every marker; its position and icon are overwritten
     * before each addMarker.
     */
    private MarkerOptions markerOption = new MarkerOptions();
    private IconFontTextView searchView;
    private IconFontTextView locationView;
    /**
     * Currently chosen fence centre; it stays null until a tap, search, fix or loaded fence sets
     * it, and saving is refused while it is null.
     */
    private LatLng mLatLng;
    private ISApplication app;
    private GeocodeSearch geocoderSearch;
    /**
     * 围栏详情接口中获取到的数据对象
     */
    private HomeSchoolRouteDataItem placeItem;
    /**
     * Gray circles drawn for the loaded fence's stored points, rebuilt on each showPlaces call.
     */
    private ArrayList<Circle> circles = new ArrayList<>();
    /**定位初始化*/
    private AMapLocationClient mLocationClient;
    /**
     * Updated on every successful fix, including fixes that are skipped.
     */
    private LatLng mLocationLatLng;
    /**
     * Counts location fixes skipped while an existing fence is being shown.
     */
    private int locationNum = 0;
    /**
     * Set once existing fence data has been requested, so that early location fixes do not replace
     * the loaded point.
     */
    private boolean haveData = false;
    /**
     * 是否是编辑状态 false查看状态，true编辑状态
     */
    private boolean isEdit;

    /**
     * Base address that the method paths from string resources are appended to.
     */
    private String schoolIP;
    /**
     * A non-empty id means an existing fence: its details are requested on start and the id is
     * sent back on save.
     */
    private String fenceId;
    private String areaType;
    private String areaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_set_route_place);
        // Creating the client can throw; the activity is then finished.
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
        findViews();
        initData(savedInstanceState);
        initViews(savedInstanceState);
        // The location flow starts only once fine location is granted, either right away or after
        // the dialog below.
        if (ContextCompat.checkSelfPermission(HomeSchoolRouteMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The explanation dialog's first button requests the location group through
            // AndPermission; the second closes the screen.
            PermissionDialog.showPermissionDialog(HomeSchoolRouteMapActivity.this, getString(R.string.permission_no_location_kaoqin), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View v) {
                    dialog.dismiss();
                    AndPermission.with(HomeSchoolRouteMapActivity.this)
                            .permission(Permission.Group.LOCATION)
                            .onGranted(permissions -> {
                                // 权限卡条件，用户获得权限后才能进行现在的操作，这里已经有权限了。
                                initLocation();
                            })
                            .onDenied(permissions -> {
                                // On permanent denial a dialog offers the app's settings page; on
                                // an ordinary denial the screen shows a toast and closes.
                                if (AndPermission.hasAlwaysDeniedPermission(HomeSchoolRouteMapActivity.this, Permission.Group.LOCATION)) {
                                    SettingService settingService = AndPermission.permissionSetting(HomeSchoolRouteMapActivity.this);
                                    //弹出自定义的Dialog
                                    ISAlertDialog permissionDialog = new ISAlertDialog(HomeSchoolRouteMapActivity.this, R.style.ISDialogTheme);
                                    permissionDialog.setTitle(R.string.toast_tishi);
                                    permissionDialog.setMessage(getString(R.string.permission_no_location_kaoqin));
                                    permissionDialog.setCancelable(false);
                                    permissionDialog.setPositiveButton(R.string.confirm, (dialog1, which) -> {
                                        dialog1.dismiss();
                                        // Opens the system settings for this app so the user can
                                        // grant the permission by hand.
                                        settingService.execute();
                                    });
                                    permissionDialog.setNegativeButton(R.string.cancel, (dialog12, which) -> {
                                        dialog12.dismiss();
                                        settingService.cancel();
                                        finish();
                                    });
                                    permissionDialog.show();
                                } else {
                                    ToastUtil.showToast(HomeSchoolRouteMapActivity.this, R.string.permission_no_location_kaoqin);
                                    finish();
                                }
                            })
                            .start();
                }
            }, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dt, View v) {
                    dt.dismiss();
                    finish();
                }
            });
        } else {
            //用户已经授予该权限
            initLocation();
        }
    }
    /**
     * find views
     */
    private void findViews() {
        // Must run before initData, which uses layout, title, titleBack and mMapView.
        layout = findViewById(R.id.web_title_layout);
        title = findViewById(R.id.title);
        titleBack = findViewById(R.id.titleBack);
        mMapView = findViewById(R.id.map);
        fenceScopeEdit = findViewById(R.id.et_kaoqin_fenwei);
        fenceNameEdit = findViewById(R.id.et_kaoqin_mingcheng);
        placeInfoView = findViewById(R.id.text_location);
        searchView = findViewById(R.id.search_btn);
        locationView = findViewById(R.id.location_btn);
    }

    /**
     * Wires inputs, the save, search and location buttons, and map defaults; isEdit decides
     * whether the editing controls and map taps are active.
     */
    private void initViews(Bundle savedInstanceState){
        Button saveBtn = findViewById(R.id.btn_set_kaoqin_place);
        UIUtils.setEditTextInhibitInputSpeChat(fenceNameEdit);
        //给位置信息TextView添加滚动效果
        placeInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        //围栏范围变化监听
        fenceScopeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as radius 0, so the redraw shows only the marker.
                if (IsStringUtil.isEmpty(s.toString())) {
                    fenceScope = 0;
                    showDakaScope();
                } else {
                    try{
                        // For example "150" gives a 150 m circle. "-5" resets to 0 and clears the
                        // field, which fires this watcher again with empty text and redraws. Text
                        // too large for an int throws, shows a toast and keeps the previous
                        // radius.
                        fenceScope = Integer.parseInt(s.toString());
                        if (fenceScope < 0) {
                            fenceScope = 0;
                            fenceScopeEdit.setText("");
                            return;
                        }
                        showDakaScope();
                    }catch (Exception e){
                        showToastMsg(R.string.toast_kaoqin_input_true_num);
                        e.printStackTrace();
                    }
                }
            }
        });
        // Checks run in order: double click, point, radius, name, then address; the first one that
        // fails shows its toast and stops.
        saveBtn.setOnClickListener(v -> {
            // Ignores a second tap arriving right after the first so the save is not sent twice.
            if (FastDoubleClickUtil.fastDoubleClick()) {
                return;
            }
            if (mLatLng == null) {
                showToastMsg(R.string.toast_kaoqin_without_place);
                return;
            }
            if (fenceScope <= 0) {
                showToastMsg(R.string.toast_kaoqin_scope_small);
                return;
            }
            if (IsStringUtil.isEmpty(fenceNameEdit.getText().toString())) {
                showToastMsg(R.string.toast_kaoqin_place_withoutName);
                return;
            }

            // placeInfo is empty after a failed reverse geocode, so saving waits for a successful
            // lookup.
            if (IsStringUtil.isEmpty(placeInfo)) {
                showToastMsg(R.string.toast_kaoqin_place_params_error);
                return;
            }
            //构建url
            String methodUrl = schoolIP + getString(R.string.method_home_school_guardian_set);
            //构建Map
            Map<String, Object> baseMap = new HashMap<>();
            ArrayList<HomeSchoolRouteSetBean.LocationVOS> locationVOS = new ArrayList<>();
            // One location entry is sent, with longitude passed before latitude in the
            // constructor.
            locationVOS.add(new HomeSchoolRouteSetBean.LocationVOS("0", String.valueOf(mLatLng.longitude), String.valueOf(mLatLng.latitude)));
            // The radius is sent as the raw field text rather than the parsed fenceScope.
            HomeSchoolRouteSetBean bean = new HomeSchoolRouteSetBean(areaType, fenceNameEdit.getText().toString(),
                    fenceScopeEdit.getText().toString(), placeInfo, schoolID, userID, locationVOS);
            // Without a fenceId the bean carries no id.
            if (!IsStringUtil.isEmpty(fenceId))
                bean.setId(fenceId);
            // The whole bean goes to the presenter as one JSON string under the key "param".
            baseMap.put("param",new Gson().toJson(bean));

            ((HomeSchoolRouteMapPresenter) p).setFenceItem(methodUrl, baseMap);
        });
        //搜索地图
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last reverse-geocoded city, which may be empty or null; the picked
                // place comes back in onActivityResult.
                InputTipsActivity.startMyActivity(HomeSchoolRouteMapActivity.this, cityInfo);
            }
        });
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs a new fix; the listener set up in showInLocation then moves the point.
                mLocationClient.startLocation();
            }
        });

        // Starting zoom; showInLocation later uses 16.5 when it centres on a fix.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17.5f));
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);//设置默认缩放按钮是否显示
        try {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }catch (Exception e){
        }
        // Edit mode shows the save, search and locate controls and lets a tap on the map pick the
        // centre.
        if (isEdit) {
            saveBtn.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            fenceScopeEdit.setEnabled(true);
            fenceNameEdit.setEnabled(true);
            // Stopping location first means a pending fix cannot move the point away from the
            // tapped spot.
            aMap.setOnMapClickListener(latlng -> {
                mLocationClient.stopLocation();
                mLatLng = latlng;
                LatLonPoint latLonPoint = new LatLonPoint(mLatLng.latitude, mLatLng.longitude);
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100f, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);//异步逆地理编码请求
                showDakaScope();
            });
        } else {
            searchView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
            fenceScopeEdit.setEnabled(false);
            fenceNameEdit.setEnabled(false);
            // View mode removes tap handling, so the map can only be looked at.
            aMap.setOnMapClickListener(null);
        }
    }
    /**
     * 初始化数据
     */
    private void initData(Bundle bundle){
        // User, school and server address come from the login info held by the application object.
        app = (ISApplication) getApplication();
        LoginResultInfoBean loginResultInfoBean = app.getLoginInfo();
        schoolID = loginResultInfoBean.getSchoolID();
        userID = loginResultInfoBean.getUserID();
        schoolIP = loginResultInfoBean.getSchoolIp();
        String navicolor = loginResultInfoBean.getNavicolor();
        // A saved bundle takes precedence over the launch intent. A missing isEdit reads as false
        // from the bundle but defaults to true from the intent.
        if (bundle != null) {
            fenceId = bundle.getString("fenceID");
            areaType = bundle.getString("areaType");
            areaName = bundle.getString("areaName");
            isEdit = bundle.getBoolean("isEdit");
        } else {
            if (getIntent() == null) {
                showToastMsg(R.string.toast_no_data);
                finish();
                return;
            }
            fenceId = getIntent().getStringExtra("fenceID");
            areaType = getIntent().getStringExtra("areaType");
            areaName = getIntent().getStringExtra("areaName");
            isEdit = getIntent().getBooleanExtra("isEdit", true);
        }
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        StatusBarUtil.initSystemBar(this, layout);
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
        // The title reads as the add-button text followed by the area name when one is given.
        if (!IsStringUtil.isEmpty(areaName)) {
            title.setText(getString(R.string.button_add)+ areaName);
        } else {
            title.setText(R.string.add_fence);
        }

        titleBack.setOnClickListener(v -> finish());
        // An existing fence loads its details (page 1); the response arrives in getDataSucc.
        if (!IsStringUtil.isEmpty(fenceId)) {
            //构建url
            String methodUrl = schoolIP + getString(R.string.method_home_school_guardian_data);
            //构建Map
            Map<String, Object> baseMap = new HashMap<>();
            baseMap.put("userId", userID);
            baseMap.put("slId", schoolID);
            baseMap.put("areaType", areaType);
            baseMap.put("id", fenceId);
            baseMap.put("pageNo", 1);
            //获取数据
            ((HomeSchoolRouteMapPresenter) p).requestFenceData(methodUrl, baseMap);
            haveData = true;
        }
        // Only edit mode tracks the device location.
        if (isEdit) {
            showInLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 32860: 地点搜索页面返回
        if (resultCode == Activity.RESULT_OK && requestCode == ISKeyConstant.INTENT_REQUEST_INPUT_TIPS) {
            // The Tip comes from InputTipsActivity. Its name is shown at first, but showDakaScope
            // then starts a reverse geocode that replaces placeInfo with the formatted address, or
            // with "" on failure.
            Tip tip = data.getParcelableExtra("tip");
            // Stopped first so that a later fix does not replace the searched place.
            mLocationClient.stopLocation();
            mLatLng = new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
            placeInfo = tip.getName();
            placeInfoView.setText(tip.getName());
            showDakaScope();
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 定位
     */
    private void initLocation() {
        // When GPS is off, a dialog offers the location settings; dismissing it by either button
        // finishes this screen.
        if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ISAlertDialog isAlertDialog = ISAlertDialog.createDialog(this, R.string.alert, getString(R.string.kaoqin_not_open_gps),
                    R.string.open, (dialog, which) -> {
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
        // Only sets the client options; a fix is started later, by LocationSource.activate or the
        // locate button.
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置仅定位
        locationClientOption.setOnceLocation(true);
        //设置网络请求超时时间
        locationClientOption.setHttpTimeOut(20000);
        //设置定位间隔,单位毫秒
        locationClientOption.setInterval(5000);
        //启用定位缓存
        locationClientOption.setLocationCacheEnable(true);
        // Applied to the client that was created in onCreate.
        mLocationClient.setLocationOption(locationClientOption);
    }

    /**
     * 刷新围栏、围地
     * 考勤 根据范围设置围栏大小 绘制圆形围栏
     */
    private void showDakaScope() {
        // Redraw order: clear the map, draw the gray stored circles, add the marker, then add the
        // blue circle for the current radius. Each call also starts a reverse geocode, including
        // every radius edit.
        if (mLatLng != null) {
            aMap.clear();
            showPlaces();
            markerOption.position(mLatLng).draggable(false);
            markerOption.icon(
                    BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_location)));
            aMap.addMarker(markerOption);
            //逆地理编码获取地址
            LatLonPoint latLonPoint = new LatLonPoint(mLatLng.latitude, mLatLng.longitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100f, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);//异步逆地理编码请求
        }
        // The blue circle needs both a point and a positive radius; with radius 0 only the marker
        // shows.
        if (mLatLng != null && fenceScope > 0) {
            aMap.addCircle(new CircleOptions()
                    .center(mLatLng)
                    .radius(fenceScope)
                    .fillColor(Color.argb(100, 18, 96, 164))
                    .strokeColor(Color.argb(0, 0, 0, 0)));
        }
    }

    private void showPlaces(){
        try {
            // Without loaded fence data there is nothing to draw here.
            if (placeItem == null || placeItem.getAreaLocationVOS() == null)
                return;
            // Clearing the map removes the marker too, so callers add the marker after calling
            // this method.
            aMap.clear();
            circles.clear();
            for (HomeSchoolRouteDataItem.LocationVOS location : placeItem.getAreaLocationVOS()) {
                // Every stored point gets a circle with the fence's one areaScope radius. A value
                // that fails to parse stops the loop, so any later points are not drawn.
                LatLng latLng = new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()));
                Circle circle = aMap.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(Double.parseDouble(placeItem.getAreaScope()))
                        .fillColor(Color.argb(100, 153, 153, 153))
                        .strokeColor(Color.argb(0, 0, 0, 0)));
                circles.add(circle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setMapData(HomeSchoolRouteDataItem item) {
        // Only the first stored location becomes the editable centre.
        if (item == null || item.getAreaLocationVOS() == null || item.getAreaLocationVOS().size() <= 0)
            return;
        double lat = Double.parseDouble(String.valueOf(item.getAreaLocationVOS().get(0).getLatitude()));
        double lon = Double.parseDouble(String.valueOf(item.getAreaLocationVOS().get(0).getLongitude()));
        LatLng latLng = new LatLng(lat, lon);
        mLatLng = latLng;
        markerOption.position(latLng).draggable(false);
        markerOption.icon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_location)));
        // Added without clearing the map; getDataSucc runs showPlaces just before this, and that
        // call clears the map.
        aMap.addMarker(markerOption);
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100f, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);//异步逆地理编码请求
        //设置地图中心点
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    /**
     * 显示用户当前位置
     * 使用定位
     */
    private void showInLocation() {
        // Connects AMapLocationClient to the map's my-location layer; the map calls activate once
        // setMyLocationEnabled(true) is set below.
        aMap.setLocationSource(new LocationSource() {
            OnLocationChangedListener mListener;

            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                mListener = onLocationChangedListener;
                if (app != null) {
                    mLocationClient.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            if (mListener != null && aMapLocation != null) {
                                if (aMapLocation.getErrorCode() == 0) {
                                    mLocationLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                    // When fence data was loaded, the first three successful fixes
                                    // (locationNum going 0→1, 1→2, 2→3) are skipped so the loaded
                                    // point stays; from the fourth fix on, each fix moves the
                                    // point.
                                    if (locationNum <= 2 && haveData) {
                                        locationNum++;
                                    } else {
                                        mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                                        mLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                        // Takes the fix's own address, which the reverse geocode
                                        // started by showDakaScope may then replace.
                                        placeInfo = aMapLocation.getAddress();
                                        showDakaScope();
                                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLng, 16.5f, 0, 0));   //设置中心点、缩放、倾斜和方位
                                        aMap.moveCamera(cameraUpdate);
                                    }
                                } else {
                                    // A failed fix is only logged; the point and address stay as
                                    // they were.
                                    Log.e("AmapErr", "failed ," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
                                }
                            }
                        }
                    });
                    mLocationClient.startLocation();
                }
            }

            @Override
            public void deactivate() {
                // Stops and destroys the client when the map turns off its location layer.
                mListener = null;
                if (app != null && mLocationClient != null) {
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                }
            }
        });
        aMap.setMyLocationType(0);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        myLocationStyle.showMyLocation(true);//设置定位蓝点的Style
        // An ARGB value of 0 is fully transparent, so the accuracy circle around the location icon
        // is not visible.
        myLocationStyle.strokeColor(0);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(0);// 设置圆形的填充颜色
        myLocationStyle.myLocationIcon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_location)));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            // Set to null after it is destroyed; the null check above skips the cleanup when the
            // client is already null.
            mLocationClient = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only these four launch values are saved, using the same keys initData reads. A restored
        // screen therefore requests the fence data again, and unsaved edits are not kept.
        outState.putString("fenceID", fenceId);
        outState.putString("areaType", areaType);
        outState.putString("areaName", areaName);
        outState.putBoolean("isEdit", isEdit);
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public HomeSchoolRouteMapPresenter createPersenter() {
        // The base class keeps this presenter as p, which this activity casts to call the request
        // and save methods.
        return new HomeSchoolRouteMapPresenter(this);
    }

    @Override
    public void onRegeocodeSearched(final RegeocodeResult result, final int rCode) {
        // Only rCode 1000 counts as success; any other code clears the address and city, which
        // blocks saving until a later lookup succeeds.
        if (1000 == rCode) {
            placeInfo = result.getRegeocodeAddress().getFormatAddress();
            cityInfo = result.getRegeocodeAddress().getCity();
            // The callback may arrive on a background thread, so the text update is posted to the
            // UI thread.
            runOnUiThread(() -> placeInfoView.setText(placeInfo));
        } else {
            placeInfo = "";
            cityInfo = "";
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        //返回的是地址和经纬度的结果
    }

    @Override
    public void getDataSucc(HomeSchoolRouteDataItem item) {
        if (item == null) {
            return;
        }
        placeItem = item;
        fenceNameEdit.setText(item.getAreaName());
        // Setting the radius text fires the watcher, so fenceScope takes the loaded value before
        // setMapData assigns mLatLng.
        fenceScopeEdit.setText(item.getAreaScope());
        title.setText(item.getAreaName());
        showPlaces();
        setMapData(item);
    }

    @Override
    public void setFenceSucc() {
        // Callers that started this screen for a result receive RESULT_OK before it closes.
        showToastMsg(R.string.delete_fence_set_success);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 打开围栏设置页面
     * <br>
     * @param activity 调用页面
     * @param fenceId 围栏id
     * @param areaType 围栏类型
     * @param areaName 围栏名称
     * @param isEdit 是否是编辑状态
     */
    public static void startMyActivity(Activity activity, String fenceId, String areaType, String areaName, boolean isEdit) {
        // These extra keys must match the ones initData reads; the result comes back to the
        // caller's onActivityResult with the request code below.
        Intent intent = new Intent(activity, HomeSchoolRouteMapActivity.class);
        intent.putExtra("fenceID", fenceId);
        intent.putExtra("areaType", areaType);
        intent.putExtra("areaName", areaName);
        intent.putExtra("isEdit", isEdit);
        activity.startActivityForResult(intent, 37542);
    }
}
