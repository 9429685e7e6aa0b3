/*
 * Shows one user's profile header and a paged, pull-to-refresh list of that user's posts; tapping
 * a post opens its detail screen by id. The user arrives as a serialized QuanUser under the "user"
 * key, taken from the saved bundle first and from the intent otherwise; without one the screen
 * closes. Every page request goes through p.getConterInfo with the same URL, the current pageNo
 * and the user's id. Replies come back through refreshList, setHeadView and RefreshComplete.
 * pageNo and isRefreshing are shared by pulls, the request-1040 result and those callbacks.
 */
package com.example.is.activities.quan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.quan.QuanUserConterAdapter;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.quan.QuanItem;
import com.example.is.bean.quan.QuanUser;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.presenter.QuanConterPresenter;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.example.is.view.IQuanConterView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseMVPActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class QuanConterActivity extends BaseMVPActivity<IQuanConterView, QuanConterPresenter>
        implements PullToRefreshBase.OnRefreshListener<ListView>, IQuanConterView {

    private QuanUserConterAdapter adapter;
    private PullToRefreshListView mListView;
    /**
     * Backing list given to the adapter. It is never reassigned, so it is changed in place and the
     * adapter is then notified.
     */
    private ArrayList<QuanItem> items = new ArrayList<>();
    private RelativeLayout layout;
    private TextView title;
    private TextView userNameText;
    private TextView quanContent;
    private TextView commentContent;
    private ISAvatarImageView userHead;
    /**
     * Zero-based page for the next request. Page 0 clears the list first, and higher pages append
     * to it.
     */
    private int pageNo = 0;
    /**
     * Profile user. setHeadView overwrites its name and head path with the server's values, and
     * onSaveInstanceState stores this updated object.
     */
    private QuanUser conterUser;
    private String schoolIP;
    /**
     * Built once in onCreate from schoolIP and a method path resource, and reused by every later
     * request.
     */
    private String getContentInfoUrl;
    private final static String INTENT_KEY_USER = "user";
    /**
     * Set when a pull starts and cleared in RefreshComplete, so overlapping pulls send no extra
     * request.
     */
    private boolean isRefreshing;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏需要在setContentView之前
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quan_user_conter);


        // A saved bundle takes priority over the intent, so after recreation the user with
        // server-updated fields is restored.
        if (savedInstanceState != null) {
            conterUser = (QuanUser) savedInstanceState.getSerializable(INTENT_KEY_USER);
        } else if(getIntent() != null) {
            conterUser = (QuanUser) getIntent().getSerializableExtra(INTENT_KEY_USER);
        } else{
            showToastMsg(R.string.toast_no_data);
            finish();
        }

        // A missing user ends setup with a toast. The return keeps the code below, which reads
        // conterUser, from running.
        if (conterUser == null) {
            ToastUtil.showToast(this, R.string.have_not_user_info);
            finish();
            return;
        }

        findViews();
        LoginResultInfoBean resultInfo = ((ISApplication) getApplication()).getLoginInfo();
        String navicolor = resultInfo.getNavicolor();
        schoolIP = resultInfo.getSchoolIp();

        StatusBarUtil.initSystemBar(this, layout);
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
        adapter = new QuanUserConterAdapter(items, this);
        mListView.setAdapter(adapter);

        // The first page (pageNo 0) is requested once the views, colour and adapter are set up.
        showLoading(R.string.loading, true);
        getContentInfoUrl = schoolIP + getString(R.string.method_find_quanzi_byuser);
        p.getConterInfo(getContentInfoUrl, pageNo, conterUser.getUserId());
    }


    private void findViews() {
        title = (TextView) findViewById(R.id.title);
        ImageButton titleBack = (ImageButton) findViewById(R.id.titleBack);
        layout = (RelativeLayout) findViewById(R.id.web_title_layout);
        userHead = (ISAvatarImageView) findViewById(R.id.user_head);
        userNameText = (TextView) findViewById(R.id.user_name);
        quanContent = (TextView) findViewById(R.id.quan_content);
        commentContent = (TextView) findViewById(R.id.comment_content);
        mListView = findViewById(R.id.user_quan_list);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The (false, true) proxy targets only the end (footer) loading layout, so these labels
        // apply to pull-up paging.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));// 拉动时
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));// 刷新时
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));// 松开时
        mListView.setOnRefreshListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The pull-to-refresh list counts its loading header as row 0, so position 1 maps
                // to items.get(0).
                QuanItem item = items.get(position - 1);
                QuanItemDeatilsActivity.startActivity(QuanConterActivity.this, item.getId());
            }
        });

        //点击后关闭activity
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The user is saved only when present. On recreation, onCreate reads this copy before the
        // intent.
        if (conterUser != null) {
            outState.putSerializable(INTENT_KEY_USER, conterUser);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down resets to page 0 and a pull-up advances one page. If neither header nor
        // footer is shown, no request is sent, and isRefreshing stays true.
        if (!isRefreshing) {
            isRefreshing = true;
            if (mListView.isHeaderShown()) {//刷新头
                pageNo = 0;
                p.getConterInfo(getContentInfoUrl, pageNo, conterUser.getUserId());
            } else if (mListView.isFooterShown()) {//刷新脚
                pageNo++;
                p.getConterInfo(getContentInfoUrl, pageNo, conterUser.getUserId());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with request code 1040 reloads from page 0. Every result is
        // still passed on to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1040:
                    pageNo = 0;
                    p.getConterInfo(getContentInfoUrl, pageNo, conterUser.getUserId());
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshList(ArrayList<QuanItem> items) {

        // Page 0 clears the list before the reply is checked, so an empty first page leaves the
        // list empty.
        if (pageNo == 0) {
            this.items.clear();
        }
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            mListView.setFocusableInTouchMode(true);
            adapter.notifyDataSetChanged();
            if (pageNo <= 0) {
                mListView.getRefreshableView().setSelection(0);
            }
        } else {
            // An empty page steps pageNo back by one: a pull-up from 1 to 2 that finds nothing
            // returns to 1. The adapter is notified here only when pageNo ends at 0 or below. For
            // example, an empty first page goes from 0 to -1, which redraws the cleared list.
            pageNo--;
            ToastUtil.showToast(QuanConterActivity.this, R.string.no_more_data);
            if (pageNo <= 0) {
                mListView.setFocusableInTouchMode(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setHeadView(HashMap<String, Object> data) {
        // The map must hold numbers under quanziCount and zanCount, because a missing value fails
        // when it is unboxed to int. It must also hold Strings under UserPath and UserName.
        int quanziCount = (int) data.get("quanziCount");
        int zanCount = (int) data.get("zanCount");
        String userPath = (String) data.get("UserPath");
        String userName = (String) data.get("UserName");

        quanContent.setText(String.valueOf(quanziCount));
        commentContent.setText(String.valueOf(zanCount));
        conterUser.setUserName(userName);
        conterUser.setHeadPath(userPath);

        //设置标题和用户名
        if (conterUser.getUserName() != null && !conterUser.getUserName().equals("")) {
            title.setText(getString(R.string.someone_quan, conterUser.getUserName()));
            userNameText.setText(conterUser.getUserName());
        }
        //加载用户头像
        String userType = IsStringUtil.getUserType(conterUser.getUserId());
        int userTypeBackgroundColor = IsStringUtil.getBadgeColorByUserType(this, userType);
        UserHeadBean userHeadBean = new UserHeadBean(conterUser.getUserId(), conterUser.getUserName(),
                conterUser.getHeadPath(), userType, userTypeBackgroundColor);
        ImageViewSetUtil.setISUserAvater(this, userHead, userHeadBean);
    }

    @Override
    public void RefreshComplete() {
        // The flag is cleared only when a pull set it, so completions of the initial load or the
        // request-1040 reload leave the pull indicator untouched.
        if (isRefreshing) {
            isRefreshing = false;
            mListView.onRefreshComplete();
        }
    }

    @Override
    public QuanConterPresenter createPersenter() {
        return new QuanConterPresenter(this);
    }

    //跳转
    public static void startActivity(Context context, QuanUser user) {
        // The user goes in as a serializable extra under INTENT_KEY_USER, which onCreate reads
        // back with getSerializableExtra.
        Intent intent = new Intent(context, QuanConterActivity.class);
        intent.putExtra(INTENT_KEY_USER, user);
        context.startActivity(intent);
    }
}
