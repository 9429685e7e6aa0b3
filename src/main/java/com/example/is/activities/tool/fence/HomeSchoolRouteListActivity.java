/*
 * Shows a paged, pull-to-refresh list of route fences for the logged-in user's school, split into
 * groups chosen from a dropdown under the title. Startup reads the login info and asks the
 * presenter for the groups. getGroupsSucc then selects the first group, fills the dropdown model
 * oList and requests page 1 of that group's fences, and getDataSucc appends each returned page to
 * FenceList. Picking another group, pulling down, or an OK result for request code 0x92A6 resets
 * pageNo to 1, clears FenceList and reloads; pulling up loads the next page. Long-press deletes a
 * fence through the presenter, and the add button opens a circle or polygon editor; both are
 * allowed only when the selected group is editable.
 */
package com.example.is.activities.tool.fence;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.HomeSchoolRouteListAdapter;
import com.example.is.adapter.PopNoImageAdapter;
import com.example.is.bean.jsonbean.HomeSchoolRouteDataItem;
import com.example.is.bean.jsonbean.HomeSchoolRouteGroupsBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.HomeSchoolRouteDataPresenter;
import com.example.is.view.IHomeSchoolRouteDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.ui.AlertUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.ImageTextViewUtil;
import com.obvalia.base.base.BaseMVPActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeSchoolRouteListActivity extends BaseMVPActivity<IHomeSchoolRouteDataView, HomeSchoolRouteDataPresenter> implements IHomeSchoolRouteDataView, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Value of a group's isEdit field that marks it editable; it gates the add button, long-press
     * delete and the edit flag passed to the map screens.
     */
    private static final String IS_EDIT_TRUE = "1";
    private String userID;
    private String schoolID;
    private String schoolIP;

    /**
     * Fence whose delete request is in flight; set by deleteItem, and read and cleared by
     * deleteFenceSucc or cleared by deleteFenceFail.
     */
    private HomeSchoolRouteDataItem needDeleteFence;
    private ImageTextViewUtil title;
    private RelativeLayout linearLayout;


    private PullToRefreshListView mListView;
    /**
     * Holds every page loaded so far for the selected group; the adapter is built over this same
     * list, so clearing or appending here changes what it shows once it is notified or reattached.
     */
    private ArrayList<HomeSchoolRouteDataItem> FenceList = new ArrayList<>();
    private HomeSchoolRouteListAdapter adapter;
    private PopupWindow popupWindow;

    /**
     * Set when a pull starts a request and cleared in RefreshComplete, so a second pull while one
     * is pending is ignored.
     */
    private boolean isRefreshing;

    /**
     * 当前选择的列表
     */
    private int selectPosition = 0;
    private TextView optionText;
    /**
     * Currently chosen group, null until getGroupsSucc runs; the long-press, item-click and add
     * handlers dereference it.
     */
    private HomeSchoolRouteGroupsBean selectItem = null;

    /**
     * One map per group with keys strList (name), typeId, isEdit and item (the bean itself);
     * PopNoImageAdapter renders it and clickListener reads strList and item back by position.
     */
    private ArrayList<Map<String, Object>> oList = new ArrayList<>();


    /**
     * One-based page number sent with each fence request.
     */
    private int pageNo = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it follows super.onCreate but precedes the
        // layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_list_refresh);
        //隐私合规
        ServiceSettings.updatePrivacyShow(HomeSchoolRouteListActivity.this, true, true);
        ServiceSettings.updatePrivacyAgree(HomeSchoolRouteListActivity.this, true);
        AMapLocationClient.updatePrivacyShow(HomeSchoolRouteListActivity.this, true, true);
        AMapLocationClient.updatePrivacyAgree(HomeSchoolRouteListActivity.this, true);
        // Views are looked up first because initData writes to title and linearLayout; initViews
        // then attaches listeners and creates the adapter.
        findViewById();
        initData();
        initViews();
    }

    private void findViewById() {

        linearLayout = findViewById(R.id.title_layout);
        title = findViewById(R.id.title);
        optionText = findViewById(R.id.optionText);
        ImageButton titleBack = findViewById(R.id.titleBack);
        mListView = findViewById(R.id.fence_List);
        titleBack.setOnClickListener(v -> finish());
        optionText.setText(getString(R.string.button_add));
        // Stays hidden until a group is known to be editable, in getGroupsSucc or clickListener.
        optionText.setVisibility(View.INVISIBLE);
        optionText.setOnClickListener(v -> showRouteShaPePopupWindows(RouteShaPeItemsOnClick));
    }


    private void initData() {
        if (getIntent() == null) {
            showToastMsg(R.string.toast_no_data);
            finish();
            return;
        }
        title.setText(R.string.home_school_guardian);
        LoginResultInfoBean loginInfo = ((ISApplication) getApplication()).getLoginInfo();
        schoolID = loginInfo.getSchoolID();
        userID = loginInfo.getUserID();
        String navicolor = loginInfo.getNavicolor();
        schoolIP = loginInfo.getSchoolIp();

        StatusBarUtil.initSystemBar(this, linearLayout);
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor.replace("0x", "#");
        } else {
            // Without a navicolor containing "0x", the title bar gets the fixed app color.
            linearLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
        // Endpoints are formed by appending a method path from resources to the school address;
        // the group request carries only userId and slId.
        String url = schoolIP + getString(R.string.method_home_school_guardian_groups);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userID);
        params.put("slId", schoolID);
        p.requestGroups(url, params);
    }


    private void initViews() {
        title.setImageInView(2, R.drawable.quan_select);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the group list a quarter of the title's width to the right and 10 px down,
                // and swaps the arrow icon; the popup's dismiss listener swaps it back.
                showPopupWindow(title.getWidth() / 4, 10, 2.5f);
                title.setImageInView(2, R.drawable.quan_close);
            }
        });
        mListView.setOnRefreshListener(this);
        // BOTH lets a pull down from the top reload page 1 and a pull up from the bottom fetch the
        // next page; the labels below apply to the bottom (footer) side only.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));//提示

        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));//正在加载

        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));//释放提示
        mListView.getRefreshableView().setHeaderDividersEnabled(false);
        mListView.setFocusableInTouchMode(true);
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true consumes the long press, so no item click follows it, even when
                // the group is read-only.
                if (!IS_EDIT_TRUE.equals(selectItem.getIsEdit())) {
                    return true;
                }
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return true;
                } else {
                    final ISAlertDialog iOSDialog = new ISAlertDialog(HomeSchoolRouteListActivity.this, R.style.ISDialogTheme);
                    iOSDialog.setTitle(R.string.alert);
                    iOSDialog.setMessage(getString(R.string.delete_fence_confirm));
                    iOSDialog.setCancelable(false);
                    iOSDialog.setPositiveButton(R.string.confirm,
                            (dialog, which) -> {
                                dialog.dismiss();
                                // List positions run one ahead of FenceList indices, so position 3
                                // deletes FenceList index 2, matching the item-click handler.
                                deleteItem(position - 1);
                            });
                    iOSDialog.setNegativeButton(R.string.cancel, null);
                    iOSDialog.show();
                }
                return true;
            }
        });
        adapter = new HomeSchoolRouteListAdapter(FenceList, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only an OK result with this request code triggers a full reload from page 1; other
            // results fall through to the superclass.
            if (requestCode == 0x92A6) {
                this.pageNo = 1;
                FenceList.clear();
                requestFenceList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public HomeSchoolRouteDataPresenter createPersenter() {
        return new HomeSchoolRouteDataPresenter(this);
    }

    @Override
    public void getGroupsSucc(ArrayList<HomeSchoolRouteGroupsBean> homeSchoolRouteGroups) {
        // A null or empty group list changes nothing: no fence request is sent and the dropdown
        // stays empty.
        if (homeSchoolRouteGroups != null && homeSchoolRouteGroups.size() > 0) {
            HomeSchoolRouteGroupsBean item = homeSchoolRouteGroups.get(0);
            if (IS_EDIT_TRUE.equals(item.getIsEdit())) {
                optionText.setVisibility(View.VISIBLE);
            } else {
                optionText.setVisibility(View.INVISIBLE);
            }
            // The first group becomes the selection, which matches selectPosition's initial 0 so
            // the dropdown highlights the right row.
            this.pageNo = 1;
            selectItem = item;
            FenceList.clear();
            title.setText(item.getTypeName());
            requestFenceList();

            oList.clear();
            for (HomeSchoolRouteGroupsBean item1 : homeSchoolRouteGroups) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("strList", item1.getTypeName());
                hashMap.put("typeId", item1.getType());
                hashMap.put("isEdit", item1.getIsEdit());
                hashMap.put("item", item1);
                oList.add(hashMap);
            }
        }
    }

    @Override
    public void getDataSucc(ArrayList<HomeSchoolRouteDataItem> homeSchoolRouteDatas) {
        // Each page is appended as-is; refreshes clear the list before requesting, so a reload
        // starts from empty.
        FenceList.addAll(homeSchoolRouteDatas);

        // The alert appears only when nothing is loaded at all, for example an empty first page;
        // an empty later page keeps earlier items visible.
        if (FenceList != null && FenceList.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            // The adapter is reattached on every page, and setSelection then scrolls to where the
            // new page starts: with 10 items already loaded and 10 more returned, n is 10.
            mListView.setAdapter(adapter);
            //定位到新加载的第一项
            if (!homeSchoolRouteDatas.isEmpty()) {
                int n = FenceList.indexOf(homeSchoolRouteDatas.get(0));
                mListView.getRefreshableView().setSelection(n);
            }

            // The click listener is reinstalled on each load; it reads selectItem at click time,
            // so it follows the current group.
            mListView.setOnItemClickListener((parent, view, position, id) -> {
                String fenceId = String.valueOf(FenceList.get(position - 1).getId());
                // An areaStatus of "1" opens the polygon editor; any other value opens the circle
                // route map, both with the fence id, group type, name and edit flag.
                if ("1".equals(FenceList.get(position - 1).getAreaStatus())) {
                    HomeSchoolRoutePolygonMapActivity.startMyActivity(this, fenceId, selectItem.getType(), selectItem.getTypeName(), IS_EDIT_TRUE.equals(selectItem.getIsEdit()));
                } else {
                    HomeSchoolRouteMapActivity.startMyActivity(this, fenceId, selectItem.getType(), selectItem.getTypeName(), IS_EDIT_TRUE.equals(selectItem.getIsEdit()));
                }
            });
        } else {
            mListView.setVisibility(View.INVISIBLE);
            AlertUtil.showConfirmAlertWithClickListener(this,
                    R.string.alert, R.string.have_not_guardian_group, R.string.confirm, null);
        }
    }

    @Override
    public void deleteFenceSucc() {
        // A callback with no pending delete does nothing.
        if (needDeleteFence == null) {
            return;
        }
        // Removes the first fence with the matching id; the break is required because continuing
        // the for-each after remove would throw ConcurrentModificationException.
        for (HomeSchoolRouteDataItem item : FenceList) {
            String id = needDeleteFence.getId();
            if (id.equals(item.getId())) {
                FenceList.remove(item);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        needDeleteFence = null;
    }

    @Override
    public void deleteFenceFail() {
        needDeleteFence = null;
    }

    private void requestFenceList() {
        String url = schoolIP + getString(R.string.method_home_school_guardian_data);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userID);
        params.put("slId", schoolID);
        // areaType is left out until a group has been selected.
        if (selectItem != null) {
            params.put("areaType", selectItem.getType());
        }
        params.put("pageNo", pageNo);
        p.requestFenceData(url, params);
    }

    private void deleteItem(int position) {
        // position is already a FenceList index, decremented by the caller.
        final HomeSchoolRouteDataItem fence = FenceList.get(position);
        needDeleteFence = fence;
        String url = schoolIP + getString(R.string.method_home_school_guardian_delete);
        HashMap<String, Object> information = new HashMap<>();
        information.put("slId", schoolID);
        information.put("userId", userID);
        information.put("id", fence.getId());
        p.deleteFenceItem(url, information);
    }

    /**
     * Builds a new list view over oList on each open, highlighting selectPosition and routing
     * clicks to clickListener.
     */
    private void showPopupWindow(int xoffset, int yoffset, float f) {
        ListView listView = new ListView(this);
        PopNoImageAdapter popAdapter = new PopNoImageAdapter(oList, this);
        listView.setAdapter(popAdapter);
        popAdapter.setSelect(selectPosition);
        listView.setOnItemClickListener(clickListener);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setBackgroundResource(R.drawable.shape_title_popup_bg);
        listView.setDividerHeight(0);
        popupWindow = new PopupWindow(this);
        listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // Height is capped at 60% of the screen: on a 2000 px screen the cap is 1200, so rows
        // totalling 1500 px get a 1200 px popup that scrolls, while 800 px of rows wrap their
        // content.
        int maxHeight = (int) (windowManager.getDefaultDisplay().getHeight() * 0.6);
        int height = getListHeight(listView);
        if (height <= maxHeight) {
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setHeight(maxHeight);
        }
        // Width is the screen width divided by f, so 1080 px with f = 2.5 gives 432 px.
        popupWindow.setWidth((int) (screenWidth / f));
        // A background plus outside-touchable and focusable lets taps outside or the back key
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(listView);
        popupWindow.setOnDismissListener(() -> title.setImageInView(2, R.drawable.quan_select));
        popupWindow.showAsDropDown(title, xoffset, yoffset);
    }

    /**
     * Sums each row's measured height after inflating it fresh with unspecified specs; divider
     * height is not counted, and the caller sets it to 0. A missing adapter gives 0.
     */
    private int getListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        //listview的总高度
        int height = 0;
        if (listAdapter == null) {
            return 0;
        }
        //遍历item计算item高度,在相加
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            //获取测量高度的测量模式
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            //获取item的总高度
            height += listItem.getMeasuredHeight();
        }
        return height;
    }

    //添加
    private void showRouteShaPePopupWindows(View.OnClickListener itemsOnClick) {
        // Reuses the photo-picker layout: two buttons are hidden, take_photo becomes the circle
        // option and pick_photo the polygon option, and all five buttons share one listener.
        mRouteShaPePop = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.getphoto, null);
        Button btn_take_photo = view.findViewById(R.id.btn_take_photo);
        Button btn_pick_photo = view.findViewById(R.id.btn_pick_photo);
        Button btn_pick_photo_more = view.findViewById(R.id.btn_pick_photo_more);
        Button btn_pick_file = view.findViewById(R.id.btn_pick_file);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_pick_photo_more.setVisibility(View.GONE);
        btn_pick_file.setVisibility(View.GONE);
        btn_take_photo.setText(R.string.circle_fence);
        btn_pick_photo.setText(R.string.polygon_fence);
        btn_pick_photo.setOnClickListener(itemsOnClick);
        btn_pick_photo_more.setOnClickListener(itemsOnClick);
        btn_take_photo.setOnClickListener(itemsOnClick);
        btn_pick_file.setOnClickListener(itemsOnClick);
        btn_cancel.setOnClickListener(itemsOnClick);
        mRouteShaPePop.setContentView(view);
        mRouteShaPePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mRouteShaPePop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mRouteShaPePop.setFocusable(true);
        mRouteShaPePop.setOutsideTouchable(true);
        mRouteShaPePop.setBackgroundDrawable(new BitmapDrawable());
        // Shown at the bottom center of the window; the title view only supplies the window token.
        mRouteShaPePop.showAtLocation((View) this.findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private PopupWindow mRouteShaPePop;

    //popupwindows item选择
    private View.OnClickListener RouteShaPeItemsOnClick = v -> {
        // Both map screens get a null fence id here, unlike the item click, which passes an
        // existing id; the hidden buttons have no case and are ignored.
        switch (v.getId()) {
            case R.id.btn_take_photo:
                HomeSchoolRouteMapActivity.startMyActivity(this, null, selectItem.getType(), selectItem.getTypeName(), IS_EDIT_TRUE.equals(selectItem.getIsEdit()));
                mRouteShaPePop.dismiss();
                break;
            case R.id.btn_pick_photo:
                HomeSchoolRoutePolygonMapActivity.startMyActivity(this, null, selectItem.getType(), selectItem.getTypeName(), IS_EDIT_TRUE.equals(selectItem.getIsEdit()));
                mRouteShaPePop.dismiss();
                break;
            case R.id.btn_cancel:
                mRouteShaPePop.dismiss();
                break;
        }
    };

    private AdapterView.OnItemClickListener clickListener = (parent, view, position, id) -> {
        // oList and the dropdown share positions, so the clicked row maps directly to its stored
        // name and bean.
        title.setText((String) oList.get(position).get("strList"));
        selectPosition = position;
        selectItem = (HomeSchoolRouteGroupsBean) oList.get(position).get("item");
        // The list is cleared and notified right away so the previous group's fences disappear
        // before the new page arrives.
        pageNo = 1;
        FenceList.clear();
        adapter.notifyDataSetChanged();
        // The add button follows the new group's isEdit value.
        optionText.setVisibility(IS_EDIT_TRUE.equals(selectItem.getIsEdit()) ? View.VISIBLE : View.INVISIBLE);
        requestFenceList();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    };


    /**
     * Starts the screen with no extras; initData only checks that an Intent exists.
     */
    public static void startMyActivity(Context context) {
        Intent intent = new Intent(context, HomeSchoolRouteListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A visible header means a pull from the top, which resets to page 1; a visible footer
        // means a pull from the bottom, which advances one page.
        if (!isRefreshing) {
            isRefreshing = true;
            if (mListView.isHeaderShown()) {
                this.pageNo = 1;
                FenceList.clear();
                adapter.notifyDataSetChanged();
                requestFenceList();
            } else if (mListView.isFooterShown()) {
                this.pageNo++;
                requestFenceList();
            }
        }
    }

    @Override
    public void RefreshComplete() {
        if (isRefreshing) {
            mListView.onRefreshComplete();
            isRefreshing = false;
        }
    }
}
