/*
 * Shows the user's favourite files as a paged pull-to-refresh list fetched through
 * FileFavoritesPresenter. Pulling down reloads page 0 and pulling up requests the next page. The
 * presenter answers by calling refreshList with the rows and then RefreshComplete. pageNo,
 * isRefreshing and fileList are shared between these callbacks and the pull handler. fileList is
 * the same list object the adapter displays, so changing it and notifying the adapter updates the
 * screen. Tapping a row returns that file's details to the caller as a RESULT_OK result and closes
 * the screen.
 */
package com.example.is.activities.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.FileFavoritesAdapter;
import com.example.is.bean.jsonbean.GeiFileFavoritesJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.FileFavoritesPresenter;
import com.example.is.view.IFileFavoritesView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseMVPActivity;
import com.obvalia.fileselectorlibrary.fragments.BaseFileSelectorFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileFavoritesActivity extends BaseMVPActivity<IFileFavoritesView, FileFavoritesPresenter>
        implements IFileFavoritesView, PullToRefreshBase.OnRefreshListener<ListView> {

    private static final String TAG = "ShowVideoActivity";
    private LinearLayout titleLayout;
    private ImageButton titleBack;
    private TextView titleView;
    private PullToRefreshListView mListView;

    private String schoolIp;
    private String schoolId;
    private String userId;
    private String navicolor;

    private FileFavoritesAdapter adapter;
    /**
     * This exact list instance is handed to FileFavoritesAdapter; it is cleared and refilled in
     * place and never reassigned.
     */
    private ArrayList<GeiFileFavoritesJsonBean.FileJsonBean> fileList;

    /**
     * isRefreshing blocks overlapping pulls until RefreshComplete; pageNo is the zero-based page
     * last requested.
     */
    private boolean isRefreshing;
    private int pageNo = 0;

    private BaseFileSelectorFragment.OnRecyclerItemClickListener itemClickListener = (position, model) -> {
        Intent i = new Intent();
        i.putExtra("file", (Parcelable) model.get(position));
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_file_favorites);
        findViews();
        initData();
        initViews();
    }

    private void findViews() {
        titleLayout = findViewById(R.id.title_layout);
        titleBack = findViewById(R.id.titleBack);
        titleView = findViewById(R.id.title);
        mListView = (PullToRefreshListView) findViewById(R.id.rv_file);
    }

    private void initData() {
        LoginResultInfoBean loginInfo = ((ISApplication) getApplication()).getLoginInfo();
        schoolIp = loginInfo.getSchoolIp();
        schoolId = loginInfo.getSchoolID();
        userId = loginInfo.getUserID();
        navicolor = loginInfo.getNavicolor();
        // The list must exist before initViews builds the adapter; getData sends the page-0
        // request here.
        fileList = new ArrayList<>();
        getData();
    }

    private void initViews() {
        titleView.setText(R.string.favorite);

        titleBack.setOnClickListener(v -> {
            finish();
        });

        //----------------标题栏------------------------------//
        StatusBarUtil.initSystemBar(this, titleLayout);
        if (navicolor == null || !navicolor.contains("0x")) {
            titleLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        } else {
            navicolor = navicolor.replace("0x", "#");
        }

        //--------------滚动加载---------------//
        mListView.setOnRefreshListener(this);
        // BOTH enables pulling from the top to reload and from the bottom to load more; only the
        // footer labels are customised.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

        //----------------------适配器-----------------//
        adapter = new FileFavoritesAdapter(this, fileList, itemClickListener);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // The pull-to-refresh ListView puts its header row at position 0, so the tapped
            // position is shifted down by one; position 1 reads fileList index 0.
            GeiFileFavoritesJsonBean.FileJsonBean info = fileList.get(position - 1);
            Intent intent = new Intent();
            intent.putExtra("fileName",info.getFileName());
            intent.putExtra("filePath",info.getFilePath());
            intent.putExtra("fileSize",info.getFileSize());
            intent.putExtra("time",info.getTime());
            intent.putExtra("iconUrl",info.getIconUrl());
            intent.putExtra("fileType",info.getFileType());
            // Each file field goes back as its own extra on the result intent, and the screen
            // closes immediately.
            setResult(Activity.RESULT_OK,intent);
            finish();
        });
    }

    @Override
    public FileFavoritesPresenter createPersenter() {
        return new FileFavoritesPresenter();
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull while a request is pending is ignored; isRefreshing stays true until
        // RefreshComplete clears it.
        if (!isRefreshing) {
            isRefreshing = true;
            if (mListView.isHeaderShown()) {
                pageNo = 0;
                getData();
            } else if (mListView.isFooterShown()) {
                // Example: pages 0 and 1 are shown, so pulling up requests page 2. If page 2 comes
                // back empty, refreshList sets pageNo back to 1 and the next pull asks for page 2
                // again.
                pageNo++;
                getData();
            }
        }
    }

    @Override
    public void refreshList(List<GeiFileFavoritesJsonBean.FileJsonBean> list) {
        if (list != null && list.size() > 0) {
            // Page 0 replaces the list and scrolls to the top, while later pages append below the
            // existing rows.
            if (pageNo <= 0) {
                fileList.clear();
            }
            fileList.addAll(list);
            mListView.setFocusableInTouchMode(true);
            adapter.notifyDataSetChanged();
            if (pageNo <= 0) {
                mListView.getRefreshableView().setSelection(0);
            }
        } else {
            // An empty or null result on a later page undoes the increment, while on page 0 it
            // empties the list; both cases show the no-more-data toast.
            if (pageNo > 0) {
                pageNo--;
            } else {
                fileList.clear();
            }
            adapter.notifyDataSetChanged();
            showToastMsg(R.string.no_more_data);
        }

        mListView.setFocusableInTouchMode(true);
    }

    @Override
    public void RefreshComplete() {
        // Stopping the refresh animation only when a pull started it keeps the first automatic
        // load from touching the widget's refresh state.
        if (isRefreshing) {
            mListView.onRefreshComplete();
            isRefreshing = false;
        }
    }

    private void getData() {
        String url = schoolIp + getString(R.string.method_get_file_favorites);
        Map<String, Object> map = new HashMap<>();
        map.put("sl_id", schoolId);
        map.put("userid", userId);
        // The page number is stored as an Integer, which is why the map's values are typed Object.
        map.put("pageNum", pageNo);
        p.getFavoritesList(url, map);
    }
}
