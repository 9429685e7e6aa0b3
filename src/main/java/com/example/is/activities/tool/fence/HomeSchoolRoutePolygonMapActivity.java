/*
 * Lets the user draw and save a polygon fence on an AMap map, either around their current location
 * or a searched place, or by loading an existing fence. mPeakList holds the polygon's vertices in
 * edge order, and mCentreList holds the midpoint of each edge; every change to the vertices is
 * followed by setCentreMarker and then a full redraw in showMapScope. Dragging a vertex handle
 * moves that vertex, while dragging a midpoint handle inserts a new vertex there. Location fixes,
 * search results and a loaded fence all replace or fill mPeakList. The save button turns the
 * vertices into a JSON bean for the presenter, whose callbacks are getDataSucc and setFenceSucc.
 * onCreate must run findViews, then initData, which obtains aMap, before initViews, which uses it.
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
import android.os.PersistableBundle;
import android.provider.Settings;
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
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolygonOptions;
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
import java.util.List;
import java.util.Map;

/**
 * 电子围栏多边形区域设置
 */
public class HomeSchoolRoutePolygonMapActivity extends
        BaseMVPActivity<IHomeSchoolRouteMapView, HomeSchoolRouteMapPresenter>
        implements IHomeSchoolRouteMapView, GeocodeSearch.OnGeocodeSearchListener {


    /**
     * Marker titles tell vertex handles apart from midpoint handles in the drag listener, and each
     * marker's snippet carries its index in the matching list.
     */
    private final String MARK_TITLE_PEAK = "peak";
    private final String MARK_TITLE_CENTRE = "centre";
    private RelativeLayout layout;
    private TextView title;
    private ImageButton titleBack;
    private EditText fenceNameEdit;
    private AMap aMap;
    private MapView mMapView = null;
    /**
     * Added in each redraw only while mLatLng is set; the marker loops in showMapScope use local
     * variables with the same name instead.
     */
    private MarkerOptions markerOption = new MarkerOptions();
    /**
     * Anchor point taken from a location fix or a chosen search tip; the default triangle is built
     * around it, and it is the point sent for reverse geocoding.
     */
    private LatLng mLatLng;
    /**
     * Address text saved with the fence. It is set from a location fix or a tip name and later
     * overwritten by the asynchronous reverse-geocode result.
     */
    private String placeInfo;
    /**
     * City from reverse geocoding, passed to the search screen.
     */
    private String cityInfo;
    private ISApplication app;
    private GeocodeSearch geocoderSearch;
    private AMapLocationClient mLocationClient;
    private IconFontTextView searchView, locationView;
    /**
     * Defaults to true when the intent lacks the extra; it decides whether own-location tracking
     * and the search and locate buttons are available.
     */
    private boolean isEdit;
    private HomeSchoolRouteDataItem placeItem;
    private String fenceId, areaType, areaName;
    private String userID, schoolID, schoolIP;
    /**
     * Together with haveData, counts location fixes that are skipped, so that a fence loaded from
     * the server is not replaced right away by the default triangle.
     */
    private int locationNum = 0;
    private boolean haveData = false;
    /**
     * Polygon vertices in drawing order. A vertex marker's snippet is its index here, so inserting
     * or removing an entry shifts the later indices.
     */
    private ArrayList<LatLng> mPeakList = new ArrayList<>();
    /**
     * Entry i is the midpoint between vertex i and vertex i+1, and the last entry wraps back to
     * vertex 0. The list is rebuilt whenever the vertices change.
     */
    private ArrayList<LatLng> mCentreList = new ArrayList<>();


    /**
     * The location client is created first because initViews and showInLocation call it; if its
     * constructor throws, the activity is finished. Location options are applied only through
     * initLocation, once permission is confirmed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_set_route_polygon_place);
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        findViews();
        initData(savedInstanceState);
        initViews(savedInstanceState);
        // Location permission is checked through fine location. Every refusal path, whether declining the
        // rationale, cancelling settings or a plain denial, ends this screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The first dialog explains why location is needed, and only its confirm button starts
            // the AndPermission request for the location group.
            PermissionDialog.showPermissionDialog(this, getString(R.string.permission_no_location_kaoqin),
                    new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View view) {
                            dialog.dismiss();
                            AndPermission.with(HomeSchoolRoutePolygonMapActivity.this)
                                    .permission(Permission.Group.LOCATION)
                                    .rationale((context, list, executor) -> {
                                        // The rationale dialog receives the executor, so
                                        // continuing there resumes the request, and its other
                                        // button closes the screen.
                                        PermissionDialog.showPermissionDialog(
                                                HomeSchoolRoutePolygonMapActivity.this,
                                                getString(R.string.permission_no_location_kaoqin),
                                                executor, (invokeDialog, invokeView) -> {
                                                    invokeDialog.dismiss();
                                                    finish();
                                                });
                                    })
                                    .onGranted(list -> initLocation())
                                    .onDenied(list -> {
                                        if (AndPermission.hasAlwaysDeniedPermission(
                                                HomeSchoolRoutePolygonMapActivity.this,
                                                Permission.Group.LOCATION)) {
                                            // When the permission was denied permanently, the
                                            // system settings page is offered instead. Confirming
                                            // opens it without finishing, and cancelling finishes.
                                            final SettingService settingService = AndPermission
                                                    .permissionSetting(
                                                    HomeSchoolRoutePolygonMapActivity.this);
                                            ISAlertDialog settingDialog = new ISAlertDialog(
                                                    HomeSchoolRoutePolygonMapActivity.this,
                                                    R.style.ISDialogTheme);
                                            settingDialog.setTitle(R.string.toast_tishi);
                                            settingDialog.setMessage(getString(R.string
                                                    .permission_no_location_kaoqin));
                                            settingDialog.setCancelable(false);
                                            settingDialog.setPositiveButton(R.string.confirm,
                                                    (diaolog, which) -> {
                                                        diaolog.dismiss();
                                                        settingService.execute();
                                                    });
                                            settingDialog.setNegativeButton(R.string.cancel,
                                                    (dialog1, which) -> {
                                                        dialog1.dismiss();
                                                        settingService.cancel();
                                                        finish();
                                                    });
                                            settingDialog.show();
                                        } else {
                                            ToastUtil.showToast(
                                                    HomeSchoolRoutePolygonMapActivity.this,
                                                    R.string.permission_no_location_kaoqin);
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
            initLocation();
        }
    }

    /**
     * Binds the views that initData and initViews use, so it must run before both of them.
     */
    private void findViews() {
        layout = findViewById(R.id.web_title_layout);
        title = findViewById(R.id.title);
        titleBack = findViewById(R.id.titleBack);
        mMapView = findViewById(R.id.map);
        searchView = findViewById(R.id.search_btn);
        locationView = findViewById(R.id.location_btn);
        fenceNameEdit = findViewById(R.id.et_kaoqin_mingcheng);
    }

    /**
     * Expects aMap to have been set by initData. The saved state is forwarded to the map view so
     * that it can restore itself.
     */
    private void initViews(Bundle savedInstanceState) {
        Button SetFenceBtn = findViewById(R.id.btn_set_kaoqin_place);
        UIUtils.setEditTextInhibitInputSpeChat(fenceNameEdit);
        mMapView.onCreate(savedInstanceState);
        // Saving needs at least one vertex and a non-empty name; a repeated quick click is
        // ignored. Each vertex becomes a LocationVOS with "1", then longitude, then latitude as
        // strings, for example (30.0023, 120.0) becomes ("1", "120.0", "30.0023").
        SetFenceBtn.setOnClickListener(v -> {
            if (FastDoubleClickUtil.fastDoubleClick()) {
                return;
            }
            if (mPeakList != null && mPeakList.size() > 0) {
                if (IsStringUtil.isEmpty(fenceNameEdit.getText().toString())) {
                    showToastMsg(R.string.toast_area_place_without_name);
                    return;
                }
                String url = schoolIP
                        + getString(R.string.method_home_school_guardian_set);
                Map<String, Object> params = new HashMap<>();
                ArrayList<HomeSchoolRouteSetBean.LocationVOS> listLatLng = new ArrayList<>();
                for (LatLng lng : mPeakList) {
                    listLatLng.add(new HomeSchoolRouteSetBean.LocationVOS("1",
                            String.valueOf(lng.longitude), String.valueOf(lng.latitude)));
                }
                HomeSchoolRouteSetBean bean = new HomeSchoolRouteSetBean(areaType,
                        fenceNameEdit.getText().toString(),"0",
                        placeInfo, schoolID, userID, listLatLng);
                // The bean carries an id only when this screen was opened for an existing fence.
                if (!IsStringUtil.isEmpty(fenceId)) {
                    bean.setId(fenceId);
                }
                // The whole bean is sent as one JSON string under the "param" key; on success the
                // presenter calls setFenceSucc.
                params.put("param", new Gson().toJson(bean));
                p.setFenceItem(url, params);
            } else {
                showToastMsg(R.string.toast_area_place_without_latlng);
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the place search scoped to cityInfo, which is empty or null until reverse
                // geocoding has succeeded.
                InputTipsActivity.startMyActivity(
                        HomeSchoolRoutePolygonMapActivity.this, cityInfo);
            }
        });
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the client for another fix. The listener installed in showInLocation
                // handles it, and once the skip count is used up it rebuilds the default triangle
                // around the new position.
                mLocationClient.startLocation();
            }
        });
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17.5f));
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);//放大缩小按钮消失
        try {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {

        }
        // In view-only mode the search and locate buttons are hidden and no map click handler is
        // set.
        if (isEdit) {
            locationView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            aMap.setOnMapClickListener(null);
        }
    }

    /**
     * Login info supplies the user, school and server base address used in both requests. Fence
     * identity and mode come from saved state when recreating, otherwise from the launch intent;
     * with no intent the activity finishes and the rest is skipped.
     */
    private void initData(Bundle savedInstanceState) {
        app = (ISApplication) getApplication();
        LoginResultInfoBean bean = app.getLoginInfo();
        schoolID =bean.getSchoolID();
        userID = bean.getUserID();
        schoolIP = bean.getSchoolIp();
        String barColor = bean.getNavicolor();
        if (savedInstanceState != null) {
            fenceId = savedInstanceState.getString("fenceID");
            areaType = savedInstanceState.getString("areaType");
            areaName = savedInstanceState.getString("areaName");
            isEdit = savedInstanceState.getBoolean("isEdit");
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
        // A navigation colour such as "0x1260A4" is parsed as "#1260A4". A value without "0x", or
        // one that fails to parse, falls back to the default colour.
        if (barColor != null && barColor.contains("0x")) {
            try {
                layout.setBackgroundColor(Color.parseColor(barColor.replace("0x", "#")));
            } catch (IllegalArgumentException e) {
                layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
            }
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
        // With a type name the title reads as the add label followed by that name, and the name is
        // also placed into the hint format.
        if (!IsStringUtil.isEmpty(areaName)) {
            title.setText(getString(R.string.button_add) + areaName);
            fenceNameEdit.setHint(getString(R.string.hint_edit_polygon_name,areaName));
        } else {
            title.setText(R.string.add_fence);
            fenceNameEdit.setHint(getString(R.string.hint_edit_polygon_name,""));
        }
        titleBack.setOnClickListener(view -> finish());
        // A fence id means an existing fence is shown, so its data is requested (page 1) and the
        // reply goes to getDataSucc. haveData makes the first location fixes be skipped so they do
        // not overwrite it.
        if (!IsStringUtil.isEmpty(fenceId)) {
            // 获取数据
            String url = schoolIP
                    + getString(R.string.method_home_school_guardian_data);
            Map<String, Object> params = new HashMap<>();
            params.put("userId", userID);
            params.put("slId", schoolID);
            params.put("areaType", areaType);
            params.put("id", fenceId);
            params.put("pageNo", 1);
            p.requestFenceData(url,params);
            haveData = true;
        }
        // Own-location tracking is installed only in edit mode, so view-only screens never move
        // the polygon to the user.
        if (isEdit) {
            showInLocation();
        }

    }

    /**
     * Writes the same four keys that initData reads back; the single-argument variant below does
     * the same and also saves the map view.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putString("fenceID", fenceId);
        outState.putString("areaType", areaType);
        outState.putString("areaName", areaName);
        outState.putBoolean("isEdit", isEdit);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * A chosen search tip replaces the polygon with the default triangle around that place.
     * Location is stopped first so that a pending fix cannot overwrite the choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 地点搜索页返回的结果
            if (requestCode == ISKeyConstant.INTENT_REQUEST_INPUT_TIPS) {
                Tip tip = data.getParcelableExtra("tip");
                mLocationClient.stopLocation();
                mLatLng = new LatLng(tip.getPoint().getLatitude(),
                        tip.getPoint().getLongitude());
                mPeakList.clear();
                // The default triangle has one vertex north of the point and two to the south-west
                // and south-east. For (30.0, 120.0) this gives (30.0023, 120.0), (29.999, 119.998)
                // and (29.999, 120.002).
                mPeakList.add(new LatLng(mLatLng.latitude + 0.0023, mLatLng.longitude));
                mPeakList.add(new LatLng(mLatLng.latitude - 0.001, mLatLng.longitude - 0.002));
                mPeakList.add(new LatLng(mLatLng.latitude - 0.001, mLatLng.longitude + 0.002));
                // Midpoints must be recomputed before drawing, because showMapScope draws
                // mCentreList as it stands.
                setCentreMarker();
                // The tip name is shown at first; the reverse geocode started by the redraw later
                // replaces it with the formatted address, or with an empty string on failure.
                placeInfo = tip.getName();
                showDakaScope();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If the GPS provider is off, a dialog offers the location settings. Dismissing it by either
     * button finishes the activity. The client options are set in any case, but location itself
     * starts only in showInLocation or from the locate button.
     */
    private void initLocation() {
        LocationManager locationManager = (LocationManager) getSystemService
                (Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSEnabled) {
            ISAlertDialog dialog = ISAlertDialog.createDialog(
                    HomeSchoolRoutePolygonMapActivity.this,
                    R.string.alert, HomeSchoolRoutePolygonMapActivity.this.getString(R.string
                            .kaoqin_not_open_gps), R.string.open, (dialog1, which) -> {
                        dialog1.dismiss();
                        Intent intent = new Intent(Settings
                                .ACTION_LOCATION_SOURCE_SETTINGS);
                        if (AppInfoUtil.isIntentAvaileble(HomeSchoolRoutePolygonMapActivity.this,
                                intent)) {
                            startActivityForResult(intent, 0);
                        } else {
                            ToastUtil.showToast(HomeSchoolRoutePolygonMapActivity.this, R.string
                                    .alert_no_intent_target);
                        }
                    }, R.string.confirm, (dialog1, which) -> dialog1.dismiss());
            dialog.setCancelable(false);
            dialog.setOnDismissListener(dialog1 -> finish());
            dialog.show();
        }
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置高精度定位模式
        // A single fix per start call, so each press of the locate button gives one new position.
        mOption.setOnceLocation(true);//设置单次定位
        mOption.setHttpTimeOut(20000);//设置网络请求超时时间
        mOption.setInterval(5000);//设置定位间隔
        mOption.setLocationCacheEnable(true); //使用缓存定位
        mLocationClient.setLocationOption(mOption);
    }

    /**
     * Redraws the fence, then enables drag handling for the handles and clears any marker click
     * handler.
     */
    private void showDakaScope() {
        showMapScope();
        aMap.setOnMarkerDragListener(markerDragListener);
        aMap.setOnMarkerClickListener(null);
    }


    /**
     * Every call wipes the map and rebuilds it completely. Because it runs on each drag step, the
     * polygon and all handles are recreated as a vertex moves.
     */
    private void showMapScope() {
        aMap.clear(); //重新绘制时清除所有标点
        // Reverse geocoding runs only once a centre point exists; its asynchronous reply goes to
        // onRegeocodeSearched.
        if (mLatLng != null) {
            aMap.addMarker(markerOption);
            LatLonPoint latLonPoint = new LatLonPoint(mLatLng.latitude,
                    mLatLng.longitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint,
                    100, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        }

        PolygonOptions polygonOption = new PolygonOptions();//多边形对象
        polygonOption.addAll(mPeakList);//所有坐标点
        // The outline is invisible (zero width, fully transparent), so the area shows only as a
        // blue fill at alpha 100 of 255.
        polygonOption.strokeWidth(0);//轮廓线宽
        polygonOption.strokeColor(Color.argb(0, 1, 1, 1));//轮廓线颜色
        polygonOption.fillColor(Color.argb(100, 18, 96, 164));
        aMap.addPolygon(polygonOption);//添加多边形标点

        //设置顶点标点
        for (int i = 0; i <= mPeakList.size() - 1; i++) {
            LatLng latLng = mPeakList.get(i);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);//设置标点位置
            markerOption.title(MARK_TITLE_PEAK);//设置标点类型
            // The snippet stores the list index as text, which the drag listener parses back to
            // find the vertex.
            markerOption.snippet(String.valueOf(i));//标记顶点下标
            markerOption.anchor(0.5f, 0.5f); // 设置锚点 锚点的位置是图片的中心点
            markerOption.draggable(true);//设置marker可拖动
            //图标
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.map_peak_dot)));
            aMap.addMarker(markerOption);
        }

        //设置中点标点
        for (int i = 0; i <= mCentreList.size() - 1; i++) {
            LatLng latLng = mCentreList.get(i);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);//设置标点位置
            markerOption.title(MARK_TITLE_CENTRE);//设置标点类型
            // The midpoint's index i identifies the edge from vertex i to vertex i+1, which is
            // where a drag inserts a new vertex.
            markerOption.snippet(String.valueOf(i));//标记中点下标
            markerOption.anchor(0.5f, 0.5f); // 设置锚点 锚点的位置是图片的中心点
            markerOption.draggable(true);//设置marker可拖动
            //图标
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.map_centre_dot)));
            aMap.addMarker(markerOption);
        }

    }


    /**
     * 地图标点拖动监听
     */
    private AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener() {
        // Dragging a vertex replaces its entry at the snippet index. Dragging midpoint i inserts a
        // vertex at i+1, and its snippet is rewritten so that later drag events treat it as that
        // vertex. For triangle A, B, C, dragging midpoint 1 gives A, B, M, C; dragging midpoint 2
        // appends M at the end, which lies on the closing edge C–A.
        @Override
        public void onMarkerDragStart(Marker marker) {
            switch (marker.getTitle()) {
                case MARK_TITLE_PEAK:
                    int peakIndex = Integer.parseInt(marker.getSnippet());
                    mPeakList.remove(peakIndex);
                    mPeakList.add(peakIndex, marker.getPosition());
                    break;
                case MARK_TITLE_CENTRE:
                    // 拖动中点时在两顶点之间插入新顶点
                    int centreIndex = Integer.parseInt(marker.getSnippet());
                    mPeakList.add(centreIndex + 1, marker.getPosition());
                    marker.setSnippet(String.valueOf(centreIndex + 1));
                    break;
            }
        }

        // Each move writes the marker's position into the vertex list at its snippet index, then
        // recomputes the midpoints and redraws the whole fence.
        @Override
        public void onMarkerDrag(Marker marker) {
            int peakIndex = Integer.parseInt(marker.getSnippet());
            mPeakList.remove(peakIndex);
            mPeakList.add(peakIndex, marker.getPosition());
            setCentreMarker();
            showMapScope();         //刷新地图范围标志

        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
        }
    };

    /**
     * 设置圈中各中点
     */
    private void setCentreMarker() {
        mCentreList.clear();
        // One midpoint per vertex. For example, vertices (30.0023, 120.0) and (29.999, 119.998)
        // give (30.00065, 119.999). A single vertex yields itself, and an empty list yields none.
        for (int i = 0; i <= mPeakList.size() - 1; i++) {
            LatLng mLatLngStart;
            LatLng mLatLngOver;
            if (i == mPeakList.size() - 1) {
                mLatLngStart = mPeakList.get(i);
                mLatLngOver = mPeakList.get(0);
            } else {
                mLatLngStart = mPeakList.get(i);
                mLatLngOver = mPeakList.get(i + 1);
            }
            double longitudeStart = mLatLngStart.longitude;
            double latitudeStart = mLatLngStart.latitude;
            double longitudeOver = mLatLngOver.longitude;
            double latitudeOver = mLatLngOver.latitude;


            // A plain average of degree values, not a great-circle midpoint.
            double centreLatitude = latitudeStart +
                    (latitudeOver - latitudeStart) / 2;
            double centreLongitude = longitudeStart +
                    (longitudeOver - longitudeStart) / 2;
            LatLng mMarkCentreLatLng = new LatLng(centreLatitude, centreLongitude);
            mCentreList.add(mMarkCentreLatLng);
        }
    }


    /**
     * 设置地图显示
     */
    private void setMapData(HomeSchoolRouteDataItem item) {
        // Does nothing for a missing or empty location list. Otherwise it appends the parsed
        // points to mPeakList without clearing it first. Values go through String.valueOf before
        // parsing, so a malformed value throws NumberFormatException.
        if (item == null
                || item.getAreaLocationVOS() == null
                || item.getAreaLocationVOS().size() <= 0) {
            return;
        }
        for (HomeSchoolRouteDataItem.LocationVOS  locationVOS : item.getAreaLocationVOS()) {
            double latitude = Double.parseDouble(String.valueOf(locationVOS.getLatitude()));
            double longitude = Double.parseDouble(String.valueOf(locationVOS.getLongitude()));
            LatLng latLng = new LatLng(latitude, longitude);
            mPeakList.add(latLng);
        }
        setCentreMarker();
        showDakaScope();
        if (mPeakList != null && mPeakList.size() > 0) {
            if (aMap == null) return;
            LatLngBounds bounds = getLatLngBounds(mPeakList);
            // The camera fits the box around all vertices, with 50 of padding at the edges.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,50));
        }
    }

    /**
     *  计算兴趣点的经纬度范围
     */
    private LatLngBounds getLatLngBounds(List<LatLng> listTemp) {
        // Widens the builder's box by every point, so the result is the smallest box that holds
        // all of them.
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < listTemp.size(); i++) {
            b.include(listTemp.get(i));
        }
        return b.build();
    }


    /**
     * 实现自己定位
     */
    private void showInLocation() {
        // Supplies location fixes to the map's location layer from the AMap client. activate wires
        // the client's listener and starts location; deactivate stops the client and destroys it.
        aMap.setLocationSource(new LocationSource() {    //通过aMap对象设置定位数据源的监听
            OnLocationChangedListener mListener;

            @Override
            public void activate(OnLocationChangedListener OnLocationChangedListener) {
                mListener = OnLocationChangedListener;
                if (app != null) {
                    mLocationClient.setLocationListener(amapLocation -> {
                        if (mListener != null && amapLocation != null) {
                            if (amapLocation.getErrorCode() == 0) {
                                // 已有围栏数据时忽略前几次定位
                                if (locationNum <= 2 && haveData) {
                                    locationNum++;
                                } else {
                                    // A good fix updates the blue dot, sets the centre and
                                    // address, rebuilds the default triangle around it and centres
                                    // the camera at zoom 17.5.
                                    mListener.onLocationChanged(amapLocation);
                                    mLatLng = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
                                    placeInfo = amapLocation.getAddress();
                                    // 显示围栏
                                    mPeakList.clear();
                                    mPeakList.add(new LatLng(mLatLng.latitude + 0.0023, mLatLng.longitude));
                                    mPeakList.add(new LatLng(mLatLng.latitude - 0.001, mLatLng.longitude - 0.002));
                                    mPeakList.add(new LatLng(mLatLng.latitude - 0.001, mLatLng.longitude + 0.002));
                                    setCentreMarker();
                                    showDakaScope();
                                    CameraUpdate cu = CameraUpdateFactory.newCameraPosition(
                                            new CameraPosition(mLatLng, 17.5f, 0, 0));
                                    aMap.moveCamera(cu);
                                }
                            } else {
                                // Failed fixes are only logged, leaving the polygon and address
                                // unchanged.
                                String errText = "failed ," + amapLocation.getErrorCode() + ": "
                                        + amapLocation.getErrorInfo();
                                Log.e("AmapErr", errText);
                            }
                        }
                    });
                    mLocationClient.startLocation();
                }
            }

            @Override
            public void deactivate() {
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
        myLocationStyle.showMyLocation(true);
        // The accuracy circle is fully transparent, so only the custom location icon is visible.
        myLocationStyle.strokeColor(Color.TRANSPARENT);//自定义精度范围的圆形边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//自定义精度范围的圆形边框填充颜色
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.map_location)));// 设置小蓝点的图标
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
    }

    /**
     * Releases the map view and stops and destroys the location client. Setting the client to null
     * keeps this block from running twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs these lifecycle calls forwarded in order to render and pause
        // correctly.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("fenceID", fenceId);
        outState.putString("areaType", areaType);
        outState.putString("areaName", areaName);
        outState.putBoolean("isEdit", isEdit);
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public HomeSchoolRouteMapPresenter createPersenter() {
        return new HomeSchoolRouteMapPresenter(this);
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Only a result code of 1000 stores the formatted address and city; any other code blanks
        // both. Because this reply arrives after a redraw, it overrides the address set from a tip
        // or a location fix.
        if (1000 == i) {
            placeInfo = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            cityInfo = regeocodeResult.getRegeocodeAddress().getCity();
        } else {
            placeInfo = "";
            cityInfo = "";
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void getDataSucc(HomeSchoolRouteDataItem item) {
        if (item == null) {
            return;
        }
        placeItem = item;
        fenceNameEdit.setText(item.getAreaName());
        fenceNameEdit.setSelection(item.getAreaName().length());
        title.setText(item.getAreaName());
        setMapData(placeItem);
    }

    @Override
    public void setFenceSucc() {
        showToastMsg(R.string.delete_fence_set_success);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 打开电子围栏界面
     */
    public static void startMyActivity(Activity mActivity, String fenceId,
                                       String areaType, String areaName, boolean isEdit) {
        // The extra keys match the ones initData reads. The caller receives the RESULT_OK from
        // setFenceSucc under request code 37542.
        Intent intent = new Intent(mActivity, HomeSchoolRoutePolygonMapActivity.class);
        intent.putExtra("fenceID", fenceId);
        intent.putExtra("areaType", areaType);
        intent.putExtra("areaName", areaName);
        intent.putExtra("isEdit", isEdit);
        mActivity.startActivityForResult(intent, 37542);
    }
}
