/*
 * Searches for users to add as friends and lists the matches. onCreate finds the views, colours
 * the status bar from the title layout, loads school and user ids from the login info, and then
 * wires the list and the search button; initData must come before inintViews because the adapter
 * is built with schoolIP. The search button sends the school id, user id and typed text through
 * the presenter, and its reply arrives in getUserListSuccess. That method refills userList in
 * place, so the adapter keeps the same list object. Tapping a row opens that user's profile
 * through ChatOperationUtil.
 */
package com.example.is.activities.chat;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.ChatAddUserAdapter;
import com.example.is.bean.chat.ChatAddFriend;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.ChatAddUsersPresenter;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.pinyin.PinYinKit;
import com.example.is.view.IChatAddUserView;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.EdittextWithClearBtn;
import com.obvalia.base.base.BaseMVPActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 添加用户界面
 */
public class ChatAddFriendActivity extends BaseMVPActivity<IChatAddUserView, ChatAddUsersPresenter> implements IChatAddUserView {

    //标题栏布局
    private LinearLayout layout;
    //标题
    private TextView titleView;
    //返回键
    private ImageButton backImg;
    //导航栏色值
    private String navicolor;
    //用户列表用户适配器
    private ChatAddUserAdapter adapter;
    //用户列表
    private ArrayList<ChatAddFriend> userList = new ArrayList<>();
    //用户列表ListView
    private ListView mListView;
    private EdittextWithClearBtn mSearchEditText;
    private TextView mSearchBtn;
    //学校id
    private String schoolID;
    //学校ip
    private String schoolIP;
    //用户id
    private String userID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_at_user);

        // findViews has to run first, because initSystemBar and initData both use layout and would
        // hit null without it.
        findViews();
        StatusBarUtil.initSystemBar(this, layout);
        initData(savedInstanceState);
        inintViews();
    }

    private void findViews() {
        layout = (LinearLayout) findViewById(R.id.title_layout);
        titleView = (TextView) findViewById(R.id.title);
        backImg = (ImageButton) findViewById(R.id.titleBack);
        mListView = (ListView) findViewById(R.id.listview_user_list);
        mSearchEditText = (EdittextWithClearBtn) findViewById(R.id.input_filter_edit);
        mSearchBtn = (TextView) findViewById(R.id.btn_confirm);
    }

    private void inintViews() {
        titleView.setText(R.string.chat_add_friend);

        backImg.setOnClickListener(v -> {
            finish();
        });

        // The adapter holds a reference to userList, so every later refresh changes that list's
        // contents and never swaps in a new list.
        adapter = new ChatAddUserAdapter(this, userList, schoolIP);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            //跳转用户信息界面
            ChatAddFriend chatAddFriend = userList.get(position);
            Map map = new HashMap<>();
            // The chat id joins the school id and the user id with an underscore; for example,
            // school "12" and user "345" give "12_345".
            map.put("huanxinID", chatAddFriend.getSchoolId() + "_" + chatAddFriend.getUserid());
            map.put("huanxinNick", chatAddFriend.getUserName());
            map.put("huanxinImg", chatAddFriend.getUserImg());
            // Opens the profile for the tapped row through the school's server address and the
            // three keys built above.
            ChatOperationUtil.gotoUserInfo(schoolIP, map, this);
        });

        //搜索功能
        mSearchBtn.setOnClickListener(v -> {
            //发起访问获取用户列表
            Map<String, Object> mapData = new HashMap<>();
            mapData.put("sl_id", schoolID);
            mapData.put("userID", userID);
            mapData.put("userInfoStr", String.valueOf(mSearchEditText.getText()));
            // The request URL is the school's address followed by the method path from resources.
            String uri = schoolIP + getString(R.string.method_add_users);
            // The result is not returned here; the presenter later calls back getUserListSuccess.
            p.getAddFriendList(uri, mapData);
        });
    }

    private void initData(Bundle savedInstanceState) {
        // Login info must already be set, because its result is read here with no null check.
        LoginResultInfoBean bean = ((ISApplication) getApplication()).getLoginInfo();
        //拼接所需数据
        schoolID = bean.getSchoolID();
        schoolIP = bean.getSchoolIp();
        userID = bean.getUserID();

        // Nothing assigns navicolor before this point, so it is still null here and the title bar
        // always gets the fixed colour.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 模糊查询用户
     */
    private void filerData(String query) throws BadHanyuPinyinOutputFormatCombination {
        // A null or empty list returns at once and the adapter is not notified.
        if (userList == null || userList.size() <= 0) {
            return;
        }
        List<ChatAddFriend> filerList = new ArrayList<>();
        if (IsStringUtil.isEmpty(query)) {
            filerList = userList;
        } else {
            filerList.clear();
            // A user is kept if the name contains the query, or if the name's full pinyin or its
            // initials start with the query as typed or in upper case; for example, "三" keeps
            // "张三".
            for (ChatAddFriend user : userList) {
                String name = user.getUserName();
                // 匹配姓名
                if (name.contains(query) ||
                        PinYinKit.getPingYin(name).startsWith(query) ||
                        PinYinKit.getPingYin(name).startsWith(query.toUpperCase()) ||
                        PinYinKit.getFirstPingYin(name).startsWith(query) ||
                        PinYinKit.getFirstPingYin(name).startsWith(query.toUpperCase())) {
                    filerList.add(user);
                }
            }
        }
        userList.clear();
        userList.addAll(filerList);
        // The adapter reads userList directly, so notifying it is enough to redraw the rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public ChatAddUsersPresenter createPersenter() {
        // Creates the presenter that this view's requests go through as p.
        return new ChatAddUsersPresenter();
    }

    @Override
    public void getUserListSuccess(ArrayList<ChatAddFriend> list) {
        // Clearing and refilling the list keeps the list object the adapter was given; assigning a
        // new list here would leave the adapter showing stale rows.
        userList.clear();
        userList.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
