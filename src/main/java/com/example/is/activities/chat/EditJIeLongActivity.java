/*
 * Lets the user either draft and send a new jie long for a group or view an existing one
 * read-only, and hands a sent one back to the calling screen. initData takes jieLongId and groupId
 * from saved state or the intent. With an id it calls getJieLongData and the reply arrives in
 * getJieLongDataSuccess. Without one it calls getJieLongDataSuccess(null) directly to build an
 * editable draft. jieLongList is the same list shown by ChatJieLongUsersAdapter, so each change to
 * it is followed by notifyDataSetChanged. The send button checks the list, fills mJieLongBean and
 * calls sendJieLongMessage, and sendJieLongSuccess then finishes with RESULT_OK.
 */
package com.example.is.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.ISUrlConstant;
import com.example.is.R;
import com.example.is.adapter.ChatJieLongUsersAdapter;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.presenter.ChatJieLongPresenter;
import com.example.is.utils.chat.IJieLongViewListener;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.example.is.view.IChatJieLongView;
import com.obvalia.base.Constant.ISKeyConstant;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseMVPActivity;
import com.obvalia.isptchat.domain.JieLongBean;
import com.obvalia.isptchat.domain.JieLongUsersItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditJIeLongActivity extends BaseMVPActivity<IChatJieLongView, ChatJieLongPresenter> implements IChatJieLongView {

    private LinearLayout allLayout;
    private LinearLayout layout;
    private ISAvatarImageView createUserHeadView;
    private TextView createDataView;
    private TextView jieLongContentView;
    private ListView jieLongUsersView;
    private Button confirmBtn;


    /**
     * Stays null until getJieLongDataSuccess runs, so the send button does nothing while a detail
     * request is still pending.
     */
    private JieLongBean mJieLongBean;

    /**
     * The adapter holds this same instance, so it is only ever cleared and refilled, never
     * reassigned. A row whose index string is "0" is the example row and is never counted as a
     * participant.
     */
    private ArrayList<JieLongUsersItem> jieLongList = new ArrayList<>();
    private static final String EXAMPLE_DEFAULT_STR = "可填写接龙格式";
    /**
     * Enforced in afterTextChanged by cutting off the excess: pasting text that makes the content
     * 520 characters long deletes the last 20.
     */
    private final int contentMaxLength = 500;

    private String navicolor;
    private String schoolId;
    private String schoolIp;
    private String schoolName;
    private String userId;
    private String userChatId;
    private String userName;
    private String userType;
    private String userHead;
    private String jieLongId;
    private String groupId;

    private LoginResultInfoBean loginInfo;
    private ChatJieLongUsersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_edit_jielong);
        initActivity(savedInstanceState);

    }

    @Override
    public ChatJieLongPresenter createPersenter() {
        return new ChatJieLongPresenter();
    }

    /**
     * Views must be looked up first because initData uses layout, the adapter's list view and the
     * content view. The navigation bar setup is posted 500 ms later instead of being run here.
     */
    private void initActivity(Bundle savedInstanceState) {
        inintViews();
        initData(savedInstanceState);
        StatusBarUtil.initSystemBar(this, layout);
        new Handler().postDelayed(() -> StatusBarUtil.initNaviBar(EditJIeLongActivity.this, allLayout), 500);
    }

    private void inintViews() {
        allLayout = findViewById(R.id.layout_chatting);
        layout = findViewById(R.id.title_layout);
        TextView title = findViewById(R.id.title);
        ImageButton titleBack = findViewById(R.id.titleBack);
        confirmBtn = findViewById(R.id.optionBtn);
        createUserHeadView = findViewById(R.id.iv_base_user_head);
        createDataView = findViewById(R.id.tv_base_user_info);
        jieLongContentView = findViewById(R.id.et_jie_long_title);
        jieLongUsersView = findViewById(R.id.lv_jie_long_items);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setText("接龙");

        confirmBtn.setVisibility(View.VISIBLE);
        confirmBtn.setText("发送");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(EditJIeLongActivity.this, confirmBtn);
                if (mJieLongBean == null) {
                    return;
                }
                //接龙标题不能为空
                if (IsStringUtil.isEmpty(jieLongContentView.getText().toString())) {
                    showToastMsg("请输入接龙内容");
                    return;
                }
                //获取参与接龙用户信息
                if (jieLongList != null && jieLongList.size() > 0) {
                    // The example row is dropped only while its text is still empty, so an example
                    // the user filled in is sent along with the list.
                    if ("0".equals(jieLongList.get(0).getIndexStr()) && IsStringUtil.isEmpty(jieLongList.get(0).getContextStr())) {
                        jieLongList.remove(0);
                    }
                    //接龙成员信息不能为空
                    if (jieLongList.size() <= 0 || (jieLongList.size() == 1 && "0".equals(jieLongList.get(0).getIndexStr()))) {
                        showToastMsg("无接龙内容");
                        return;
                    }
                    // The example row is excluded from the count: [0, 1, 2] gives 2, and [1, 2]
                    // also gives 2.
                    int count = "0".equals(jieLongList.get(0).getIndexStr()) ? jieLongList.size() - 1 : jieLongList.size();
                    mJieLongBean.setJoinUserCount(count);
                    mJieLongBean.setJieLongContent(jieLongContentView.getText().toString());
                    mJieLongBean.setJieLongList(jieLongList);
                    // The request goes to the school server from the login info. mJieLongBean is
                    // passed along so the reply can be matched with it in sendJieLongSuccess.
                    String reqUrl = schoolIp + ISUrlConstant.METHOD_SEND_JIE_LONG_CONTENT;
                    Map<String, Object> params = new HashMap<>();
                    params.put("slid", schoolId);
                    params.put("userId", userId);
                    p.sendJieLongMessage(reqUrl, params, mJieLongBean);
                }else {
                    showToastMsg("暂无接龙内容");
                }
            }
        });

        // Treats the window as having the keyboard open when the visible frame is at least 15%
        // shorter than the root view. With a root height of 2000, r.bottom 1200 gives a difference
        // of 800, which is at least 300, so the keyboard counts as open. r.bottom 1900 gives 100,
        // which counts as closed.
        allLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Keeps its value across layout passes, so cleanup runs once per close instead of on
            // every layout pass while the keyboard is hidden.
            boolean keypadShow = false;

            @Override
            public void onGlobalLayout() {

                //虚拟键盘弹起
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                allLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = allLayout.getRootView().getHeight();
                int heightDiff = screenHeight - (r.bottom);
                if (heightDiff < screenHeight * 0.15 && keypadShow) {
                    keypadShow = false;

                    //键盘收起，判断是否需要移除空item
                    for (int i = jieLongList.size() - 1; i >= 0; i--) {
                        JieLongUsersItem item = jieLongList.get(i);
                        if (!"0".equals(item.getIndexStr())) {
                            if (IsStringUtil.isEmpty(item.getContextStr())) {
                                jieLongList.remove(item);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (heightDiff >= screenHeight * 0.15) {

                    // A pass with the keyboard open sets the flag. The next pass with the
                    // keyboard closed then runs it.
                    keypadShow = true;

                }
            }
        });
        jieLongContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String editStr = s.toString();
                // Deleting from the Editable re-triggers this watcher, but the second call sees
                // exactly 500 characters and stops.
                if (editStr.length() > contentMaxLength) {
                    s.delete(contentMaxLength, s.length());
                }
            }
        });
    }

    private void initData(Bundle savedInstanceState) {
        //获取上一个界面传递来的信息
        if (savedInstanceState != null) {
            jieLongId = savedInstanceState.getString("jieLongId");
            groupId = savedInstanceState.getString("groupId");
        } else if (getIntent() != null) {
            jieLongId = getIntent().getStringExtra("jieLongId");
            groupId = getIntent().getStringExtra("groupId");
        } else {
            jieLongId = "";
            groupId = "";
        }

        // If there is no login info, the user and school fields stay null and later requests and
        // draft rows are built with null values.
        loginInfo = ((ISApplication) getApplication()).getLoginInfo();
        if (loginInfo != null) {
            navicolor = loginInfo.getNavicolor();
            schoolId = loginInfo.getSchoolID();
            schoolIp = loginInfo.getSchoolIp();
            schoolName = loginInfo.getSchoolName();
            userId = loginInfo.getUserID();
            userChatId = loginInfo.getChatID();
            userName = loginInfo.getUserName();
            userType = loginInfo.getUserType();
            userHead = loginInfo.getUserImage();
        }

        // The adapter calls back with a row position, and the list scrolls to it.
        adapter = new ChatJieLongUsersAdapter(this, jieLongList, loginInfo, false, new IJieLongViewListener() {
            @Override
            public void selectByIndex(int index) {
                jieLongUsersView.setSelection(index);
            }
        });
        jieLongUsersView.setAdapter(adapter);

        //顶部导航栏颜色设置
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }

        // An empty id means a new jie long is being created, so no request is made and the empty
        // draft is built at once.
        if (!IsStringUtil.isEmpty(jieLongId)) {
            String reqUrl = schoolIp + ISUrlConstant.METHOD_GET_JIE_LONG_DETAIL;
            Map<String, Object> params = new HashMap<>();
            params.put("id",jieLongId);
            params.put("groupId",groupId);
            params.put("slid", schoolId);
            params.put("userId", userId);
            p.getJieLongData(reqUrl, params);
        }else {
            getJieLongDataSuccess(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same keys that initData reads back from savedInstanceState.
        outState.putString("jieLongId", jieLongId);
        outState.putString("groupId", groupId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing for a null activity.
     */
    public static void startChatActivity(Activity activity,String jieLongID, String groupId) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditJIeLongActivity.class);
            intent.putExtra("jieLongId", jieLongID);
            intent.putExtra("groupId", groupId);
            // The caller receives the built JieLongBean under "jieLongResult" with RESULT_OK,
            // matched by this request code.
            activity.startActivityForResult(intent, ISKeyConstant.CHAT_INTENT_SEND_JIE_LONG);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void getJieLongDataSuccess(JieLongBean jieLongData) {
        // Draft mode: the list is reset to the empty example row "0" plus the current user as row
        // "1", the content is editable, and the header shows the user with a count of "0".
        if (jieLongData == null) {
            //当前用户创建接龙
            mJieLongBean = new JieLongBean();
            jieLongContentView.setEnabled(true);
            int userBadge = IsStringUtil.getBadgeColorByUserType(this, userType);
            UserHeadBean headBean = new UserHeadBean(userId, userName, userHead, userType, userBadge);
            ImageViewSetUtil.setISUserAvaterWithoutLogo(this, createUserHeadView, headBean);
            createDataView.setText(getString(R.string.chat_jie_long_status, userName, "0"));
            jieLongContentView.setHint("请输入接龙内容");
            jieLongList.clear();
            JieLongUsersItem exampleItem = new JieLongUsersItem("0", EXAMPLE_DEFAULT_STR, "", "");
            jieLongList.add(exampleItem);
            JieLongUsersItem item = new JieLongUsersItem("1", userName, userChatId, userName);
            jieLongList.add(item);

            //赋值
            mJieLongBean.setGroupId(groupId);
            mJieLongBean.setCreateUserId(userChatId);
            mJieLongBean.setCreateUserName(userName);
            mJieLongBean.setCreateUserHead(userHead);

            //将可创建状态设为true
            adapter.setCanEditExample(true);
            adapter.notifyDataSetChanged();
        } else {
            //查看已经创建接龙（不能编辑）
            mJieLongBean = jieLongData;
            jieLongContentView.setEnabled(false);
            String createUserType = IsStringUtil.getUserType(jieLongData.getCreateUserId());
            int createUserBadge = IsStringUtil.getBadgeColorByUserType(this, createUserType);
            UserHeadBean headBean = new UserHeadBean(jieLongData.getCreateUserId(), jieLongData.getCreateUserName(), jieLongData.getCreateUserHead(), createUserType, createUserBadge);
            ImageViewSetUtil.setISUserAvater(this, createUserHeadView, headBean);
            createDataView.setText(getString(R.string.chat_jie_long_status, jieLongData.getCreateUserName(), String.valueOf(jieLongData.getJoinUserCount())));
            jieLongContentView.setText(jieLongData.getJieLongContent());
            jieLongList.clear();
            jieLongList.addAll(jieLongData.getJieLongList());

            //将可创建状态设为false
            adapter.setCanEditExample(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void sendJieLongSuccess(JieLongBean jieLongBean) {
        // A null reply keeps the screen open so the user can try again.
        if (jieLongBean == null) {
            showToastMsg("发送失败");
        } else {
            // Only the server's id and creation time are copied into the local bean, which already
            // holds the content and rows, and that bean is what is returned to the caller.
            mJieLongBean.setJieLongId(jieLongBean.getJieLongId());
            mJieLongBean.setCreateTime(jieLongBean.getCreateTime());
            //接龙创建成功
            Intent resultIntent = new Intent();
            resultIntent.putExtra("jieLongResult", mJieLongBean);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
