/*
 * Shows a paged, pull-to-refresh list of activities that match a keyword and a range, and opens
 * the one the user taps. The keyword and range come from the intent, or from the saved bundle
 * after recreation. getList sends them to p.getActivityList together with the login's school and
 * user ids and the current pageNo. Results come back through refreshList, showAlertNoData and
 * RefreshComplete. pageNo and isRefreshing are shared between the pull handler and those
 * callbacks: a pull-down resets pageNo to 0, a pull-up advances it, and an empty reply steps it
 * back.
 */
package com.example.is.activities.quan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.quan.QuanActivitiesAdapter;
import com.example.is.bean.jsonbean.QuanActivitiesJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.QuanGetActivityspresenter;
import com.example.is.view.IGetQuanActivitysView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.BaseMVPActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuanActivitiesListActivity extends BaseMVPActivity<IGetQuanActivitysView, QuanGetActivityspresenter> implements IGetQuanActivitysView, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * schoolID and userID are joined as "schoolID_userID" for the request's userid parameter and
     * for the preference key written when a row is tapped.
     */
    private String schoolID, navicolor, userID, schoolIP;
    /**
     * Query filters, sent as activity_title and range on every page request and kept across
     * recreation through onSaveInstanceState.
     */
    private String findArea, findKeyword;

    //返回按钮
    private ImageButton backView;
    private TextView titleView;

    private LinearLayout titleLayout;

    private PullToRefreshListView mListView;
    private QuanActivitiesAdapter listAdapter;
    /**
     * Backing list given to the adapter. The field is never reassigned, so it is cleared and
     * refilled in place and the adapter is notified after each change.
     */
    private ArrayList<QuanActivitiesJsonBean.QuanActivityBean> items;

    /**
     * Set when a pull starts and cleared in RefreshComplete. While it is true, further pulls are
     * ignored, so another pull cannot send a request until completion is reported.
     */
    private boolean isRefreshing;

    /**
     * Zero-based page sent with each request. Page 0 replaces the list; higher pages are appended
     * to it.
     */
    private int pageNo = 0;

    public QuanActivitiesListActivity() {
        this.items = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_quan_activity_list);

        // findViews must run first, because initView and the pull listener use the views it looks
        // up.
        findViews();
        initData(savedInstanceState);
        initView();
    }

    private void findViews() {
        backView = findViewById(R.id.titleBack);
        titleView = findViewById(R.id.title);
        titleLayout = findViewById(R.id.title_layout);

        mListView = findViewById(R.id.list_quan_activity);
        // BOTH enables pull-down (reload from page 0) and pull-up (next page). The (false, true)
        // arguments below set the three labels on the end (footer) loading layout only.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));// 拉动时
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));// 刷新时
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));// 松开时
    }

    private void initData(Bundle savedInstanceState) {
        LoginResultInfoBean resultInfo = ((ISApplication) getApplication()).getLoginInfo();
        schoolID = resultInfo.getSchoolID();
        userID = resultInfo.getUserID();
        navicolor = resultInfo.getNavicolor();
        schoolIP = resultInfo.getSchoolIp();

        // A fresh start reads the filters from the intent extras. A recreated activity reads the
        // copies that onSaveInstanceState wrote under the same keys.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            findKeyword = intent.getStringExtra("activity_title");
            findArea = intent.getStringExtra("range");
        } else {
            findKeyword = savedInstanceState.getString("activity_title");
            findArea = savedInstanceState.getString("range");
        }
        getList();
    }

    private void initView() {
        titleView.setText(R.string.title_find_result);
        StatusBarUtil.initSystemBar(this, titleLayout);
        // A navicolor containing "0x" is rewritten into "#" form; any other value, including null,
        // makes the title bar use the default colour resource.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            titleLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listAdapter = new QuanActivitiesAdapter(this, items, schoolID);
        mListView.setAdapter(listAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its loading header as row 0, so the tapped
                // position is one more than the index into items: position 1 maps to items.get(0).
                QuanActivitiesJsonBean.QuanActivityBean bean = items.get(position - 1);
                // The key is scoped per school and user and holds the id of the last opened
                // activity. For example, school "s1" and user "u2" give "s1_u2_quan_area".
                String key = schoolID + "_" + userID + "_quan_area";
                SPUtils.put(QuanActivitiesListActivity.this, key, bean.getActivity_id());
                QuanActivity.startActivity(QuanActivitiesListActivity.this, bean);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("activity_title", findKeyword);
        outState.putString("range", findArea);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void refreshList(ArrayList<QuanActivitiesJsonBean.QuanActivityBean> items) {
        // For a non-empty page, page 0 replaces the list and scrolls to the top, and later pages
        // are appended without scrolling.
        if (items != null && items.size() > 0) {
            if (pageNo <= 0) {
                this.items.clear();
            }
            this.items.addAll(items);
            mListView.setFocusableInTouchMode(true);
            listAdapter.notifyDataSetChanged();
            if (pageNo <= 0) {
                mListView.getRefreshableView().setSelection(0);
            }
        } else {
            // An empty later page undoes the pull-up increment. For example, pageNo 3 finds
            // nothing and drops back to 2, so the next pull-up asks for page 3 again. An empty
            // first page empties the list.
            if (pageNo > 0) {
                pageNo--;
            } else {
                this.items.clear();
            }
            listAdapter.notifyDataSetChanged();
            showToastMsg(R.string.no_more_data);
        }
        mListView.setFocusableInTouchMode(true);
    }

    @Override
    public void RefreshComplete() {
        // Only a pull sets isRefreshing, so a completion for the initial load leaves the pull
        // indicator alone.
        if (isRefreshing) {
            mListView.onRefreshComplete();
            isRefreshing = false;
        }
    }

    @Override
    public void showAlertNoData() {
        // A later page that finds nothing steps back, as in refreshList; only a first page alerts.
        if (pageNo > 0) {
            pageNo--;
            showToastMsg(R.string.no_more_data);
            return;
        }
        // A first query with no activities shows a non-cancelable dialog whose confirm button
        // closes this screen.
        ISAlertDialog alertDialog = new ISAlertDialog(QuanActivitiesListActivity.this, R.style.ISDialogTheme);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setMessage(getString(R.string.alert_have_not_activity));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {

            @Override
            public void OnClick(ISAlertDialog dialog,View v) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public QuanGetActivityspresenter createPersenter() {
        return new QuanGetActivityspresenter(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // A shown header means a pull-down, which resets to page 0; a shown footer means a
        // pull-up, which advances one page. If neither is shown, the current page is requested
        // again.
        if (!isRefreshing) {
            isRefreshing = true;
            if (mListView.isHeaderShown()) {//刷新头
                pageNo = 0;
            } else if (mListView.isFooterShown()) {//刷新脚
                pageNo++;
            }
            getList();
        }
    }

    private void getList() {

        showLoading(R.string.loading, true);
        Map<String, Object> params = new HashMap<>();
        // The endpoint is schoolIP followed by the method path from resources, and pageNo is sent
        // as a number rather than a string.
        String method_activities_url = schoolIP + getString(R.string.method_find_quan_Activity);
        params.put("userid", schoolID + "_" + userID);
        params.put("range", findArea);
        params.put("activity_title", findKeyword);
        params.put("pageNo", pageNo);
        p.getActivityList(method_activities_url, params);
    }

    //跳转
    public static void startActivity(Context context, String title, String range) {
        // A range that IsStringUtil.isEmpty reports as empty is replaced by "1". The title is
        // passed as given, even when it is empty.
        Intent intent = new Intent(context, QuanActivitiesListActivity.class);
        intent.putExtra("activity_title", title);
        if (!IsStringUtil.isEmpty(range)) {
            intent.putExtra("range", range);
        } else {
            intent.putExtra("range", "1");
        }
        context.startActivity(intent);
    }
}
