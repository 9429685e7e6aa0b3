/*
 * Lets the user pick a group member to @-mention and hands the choice back to the activity that
 * started this one. onCreate finds the views, reads the login ids, restores the group id and the @
 * position from saved state or the launching intent, and asks the presenter for page 1 of the
 * group's members. It then builds the list and a text watcher that filters on every keystroke.
 * getUserListSuccess fills both userList, which is the displayed subset, and userListBase, which
 * is the full set, so filtering always starts from every member. A tap returns the member's id and
 * nickname, plus the @ position it was given, with RESULT_OK.
 */
package com.example.is.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.ChatAtUserAdapter;
import com.example.is.bean.jsonbean.ChatGroupDetailsJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.ChatAtUserPresenter;
import com.example.is.utils.pinyin.PinYinKit;
import com.example.is.view.IChatAtUserView;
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
 * 选择@某人界面
 */
public class ChatAtUserActivity extends BaseMVPActivity<IChatAtUserView, ChatAtUserPresenter> implements IChatAtUserView {

    //标题栏布局
    private LinearLayout layout;
    //标题
    private TextView titleView;
    //返回键
    private ImageButton backImg;
    //导航栏色值
    private String navicolor;
    //用户列表用户适配器
    private ChatAtUserAdapter adapter;
    //用户列表
    private ArrayList<ChatGroupDetailsJsonBean.GroupUserJsonBean> userList = new ArrayList<>();
    //全部用户列表
    private ArrayList<ChatGroupDetailsJsonBean.GroupUserJsonBean> userListBase = new ArrayList<>();
    //用户列表ListView
    private ListView mListView;
    private EdittextWithClearBtn mSearchEditText;
    //群组聊天
    private String groupId;
    //消息@的字符所在位置（input中选中字符前+@的位置）
    private int msgAtPosition;
    //学校id
    private String schoolID;
    //学校ip
    private String schoolIP;
    //用户id
    private String userID;
    private String chatID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_at_user);

        findViews();
        StatusBarUtil.initSystemBar(this, layout);
        // initData has to run before inintViews, because the adapter there is built with schoolIP.
        initData(savedInstanceState);
        inintViews();
    }

    private void findViews() {
        layout = (LinearLayout) findViewById(R.id.title_layout);
        titleView = (TextView) findViewById(R.id.title);
        backImg = (ImageButton) findViewById(R.id.titleBack);
        mListView = (ListView) findViewById(R.id.listview_user_list);
        mSearchEditText = (EdittextWithClearBtn) findViewById(R.id.input_filter_edit);
    }

    private void inintViews() {
        titleView.setText(R.string.chat_select_user);

        backImg.setOnClickListener(v -> {
            finish();
        });

        // This layout is shared with the add-friend screen; its confirm button is hidden here
        // because filtering happens on every text change.
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);

        adapter = new ChatAtUserAdapter(this, userList, schoolIP);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            //返回选中用户数据
            Intent in = new Intent();
            // The caller receives "userId", "userNick" and "msgAtCharPosition" as extras.
            in.putExtra("userId", userList.get(position).getReguserid());
            in.putExtra("userNick", userList.get(position).getNickname());
            // The position is returned exactly as it came in, so the caller knows where its @
            // character sits; it is -1 when no position was supplied.
            in.putExtra("msgAtCharPosition", msgAtPosition);
            setResult(Activity.RESULT_OK, in);
            finish();
        });

        //搜索功能
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // A pinyin format error is only logged, and the list keeps whatever it showed
                    // before.
                    filerData(s.toString());
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData(Bundle savedInstanceState) {
        LoginResultInfoBean bean = ((ISApplication) getApplication()).getLoginInfo();
        //拼接所需数据
        schoolID = bean.getSchoolID();
        schoolIP = bean.getSchoolIp();
        userID = bean.getSchoolID();
        chatID = bean.getChatID();

        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        }

        //获取intent中的数据，恢复资源为销毁前数据，若没有则获取intent中数据
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            // With no intent, the screen shows an error toast and closes, and returns before any
            // member request is sent.
            if (null == intent) {
                showToastMsg(R.string.data_error_and_reopen);
                finish();
                return;
            }
            groupId = intent.getStringExtra("chatGroupId");
            msgAtPosition = intent.getIntExtra("msgAtCharPosition", -1);
        } else {
            groupId = savedInstanceState.getString("chatGroupId");
            msgAtPosition = savedInstanceState.getInt("msgAtCharPosition", -1);
        }

        //发起访问获取用户列表
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("slid", schoolID);
        // If the group id is missing, String.valueOf sends the text "null" instead of throwing.
        mapData.put("chatroomid", String.valueOf(groupId));
        // Only the first page of members is requested, and no later page is fetched in this
        // screen.
        mapData.put("pageNo", "1");
        mapData.put("thisUserChatId", chatID);
        String uri = schoolIP + getString(R.string.method_get_group_users);
        p.getGroupUsers(uri, mapData);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones initData reads back when it restores state.
        outState.putString("chatGroupId", groupId);
        outState.putInt("msgAtCharPosition", msgAtPosition);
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
     * 模糊查询群成员
     *
     * @param filterStr
     */
    private void filerData(String filterStr) throws BadHanyuPinyinOutputFormatCombination {
        if (userList == null) {
            return;
        }
        // Both the filter and each nickname are lowercased, so plain matching ignores case; for
        // example, "Li" matches "lily".
        String filterString = filterStr.toLowerCase();
        List<ChatGroupDetailsJsonBean.GroupUserJsonBean> filerList = new ArrayList<>();
        // An empty filter restores the full member set from userListBase.
        if (IsStringUtil.isEmpty(filterString)) {
            userList.clear();
            userList.addAll(userListBase);
        } else {
            filerList.clear();
            // The loop scans userListBase rather than userList, so deleting characters widens the
            // results again instead of narrowing an already filtered list.
            for (ChatGroupDetailsJsonBean.GroupUserJsonBean user : userListBase) {
                String name = user.getNickname().toLowerCase();
                // 匹配姓名
                if (name.contains(filterString) || PinYinKit.getPingYin(name).startsWith(filterString) || PinYinKit.getPingYin(name).startsWith(filterString.toUpperCase()) || PinYinKit.getFirstPingYin(name).startsWith(filterString) || PinYinKit.getFirstPingYin(name).startsWith(filterString.toUpperCase())) {
                    filerList.add(user);
                }
            }
            // The new matches are copied into the list the adapter holds, so the same list object
            // stays in place.
            userList.clear();
            userList.addAll(filerList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public ChatAtUserPresenter createPersenter() {
        return new ChatAtUserPresenter();
    }

    @Override
    public void getUserListSuccess(ArrayList<ChatGroupDetailsJsonBean.GroupUserJsonBean> list) {
        Log.e("cjqlog", "getUserListSuccess ");
        userList.clear();
        userList.addAll(list);
        userListBase.clear();
        userListBase.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
