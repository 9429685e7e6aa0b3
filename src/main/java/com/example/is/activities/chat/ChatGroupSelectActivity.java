/*
 * Lets the user pick chat groups they have joined and upload one file to all of them. onCreate
 * binds the views, reads the login details and the file path, starts a background load of the
 * joined groups, and then builds the list adapter over groupList. The group-change listener added
 * in onCreate is removed in onDestroy. The loader asks the chat server for each group's details
 * and hands them to the UI thread, which sorts and shows them. The confirm button takes the
 * adapter's selection, checks the file, and passes a parameter list to the presenter.
 */
package com.example.is.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.ChatGroupSelectAdapter;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.ChatGroupSelectPresenter;
import com.example.is.utils.pinyin.ChatGroupComparator;
import com.example.is.utils.pinyin.PinYinKit;
import com.example.is.view.IChatGroupSelectView;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.EdittextWithClearBtn;
import com.obvalia.base.base.BaseMVPActivity;
import com.obvalia.httplibrary.KeyValue;
import com.obvalia.isptchat.ui.EaseGroupListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 类功能：聊天转发-群列表界面
 */

public class ChatGroupSelectActivity extends BaseMVPActivity<IChatGroupSelectView,ChatGroupSelectPresenter> implements IChatGroupSelectView {

    /**
     * Shared with the adapter, which is built over this same list; the loader fetches into a new
     * list that the UI thread copies in and sorts before notifying.
     */
    private ArrayList<EMGroup> groupList = new ArrayList<>();
    private ChatGroupSelectAdapter adapter;
    /**
     * The one comparator used to order both the full list and each filtered result, so both appear
     * in the same order.
     */
    public ChatGroupComparator comparator = new ChatGroupComparator();

    private String schoolIp;
    private String schoolId;
    private String userId;
    private String userName;
    private String naviColor;

    private String filePath; // 要转发的文件地址
    /**
     * The bundle key for the saved state; startActivity puts the path in the intent under the same
     * literal text.
     */
    private static final String KEY_FILE_PATH = "filePath";

    //region UI
    private ListView groupListView;

    private TextView titleView;
    private LinearLayout titleLayout;
    private ImageButton backView;
    private Button optionBtn;

    private EdittextWithClearBtn mSearchEditText;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts a window feature request before content is added, so this call must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_group_select);

        findViews();
        StatusBarUtil.initSystemBar(this, titleLayout);
        // initData starts the loader before inintViews creates the adapter. This still works
        // because runOnUiThread, when called from a background thread, posts to the main queue,
        // and that post cannot run until onCreate returns and the adapter exists.
        initData(savedInstanceState);
        inintViews();

        // Registered here so that a destroyed group triggers a reload while the screen is open.
        EMClient.getInstance().groupManager().addGroupChangeListener(easeGroupListener);
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregisters so the chat client stops calling into this activity after it is gone.
        EMClient.getInstance().groupManager().removeGroupChangeListener(easeGroupListener);
    }

    private void findViews(){
        mSearchEditText = (EdittextWithClearBtn) this.findViewById(R.id.input_filter_edit);
        optionBtn = (Button) findViewById(R.id.optionBtn);
        titleView = (TextView)findViewById(R.id.title);
        backView = (ImageButton)findViewById(R.id.titleBack);
        titleLayout  = (LinearLayout) findViewById(R.id.title_layout);

        groupListView = (ListView) findViewById(R.id.listview_group_list);
    }

    //region initData

    /**
     * 方法功能：初始化数据
     * 参数：@param savedInstanceState
     * 返回值：void
     */
    private void initData(Bundle savedInstanceState) {

        LoginResultInfoBean info=((ISApplication) getApplication()).getLoginInfo();
        schoolIp = info.getSchoolIp();
        schoolId = info.getSchoolID();
        userId = info.getUserID();
        userName = info.getUserName();
        naviColor = info.getNavicolor();

        // A restored bundle takes priority over the intent, so the chosen file survives recreation
        // of the activity.
        if (savedInstanceState != null) {
            filePath =savedInstanceState.getString(KEY_FILE_PATH);
        } else {
            filePath = getIntent().getStringExtra("filePath");
        }

        showLoading(R.string.chat_init_chat_group, false);
        new Thread(
                () -> {
                    Log.e("cjqlog", "run ");
                    try {
                        // 获取所有群聊
                        List<EMGroup> emgroupList = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();

                        List<EMGroup> loaded = new ArrayList<>();
                        // Makes one more server request for each joined group, so N groups cost
                        // N+1 requests before anything is shown.
                        for (EMGroup group : emgroupList) {
                            // 获取群聊信息
                            EMGroup groupFromServer = EMClient.getInstance().groupManager().getGroupFromServer(group.getGroupId());
                            loaded.add(groupFromServer);
                        }

                        // groupList is changed only on the UI thread. Using clear and addAll keeps
                        // the same list object that the adapter was built over.
                        runOnUiThread(() -> {
                            hideLoading();
                            groupList.clear();
                            groupList.addAll(loaded);
                            Collections.sort(groupList, comparator);
                            adapter.notifyDataSetChanged();
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        runOnUiThread(() -> {
                            hideLoading();
                            showToastMsg(R.string.toast_no_data);
                        });
                    }
                }
        ).start();
    }

    //endregion

    //region 初始化视图


    /**
     * 方法功能：初始化主页基本视图
     * 返回值：void
     */
    private void inintViews() {
        // When the navigation colour is missing or has no "0x", the title bar falls back to the
        // default colour resource.
        if (naviColor != null && naviColor.contains("0x")) {
            naviColor = naviColor.replace("0x", "#");
        } else {
            titleLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        }

        titleView.setText(R.string.chat_select_conversion);

        backView.setOnClickListener(i->{
            // Tells the caller that started this screen for a result that nothing was sent.
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        optionBtn.setText(R.string.confirm);
        optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmAndUpload();
            }
        });

        // A transparent selector removes the press highlight from the list rows.
        groupListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // 初始化群聊列表
        adapter = new ChatGroupSelectAdapter(this, groupList);
        groupListView.setAdapter(adapter);

        //设置输入框联动
        mSearchEditText.addTextChangedListener(new TextWatcher() { //输入框文字改变监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Every keystroke filters again from the full groupList, not from the previous
                    // result.
                    filerData(s.toString());//执行搜索联动的方法
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //默认不开放搜索功能
        mSearchEditText.setVisibility(View.GONE);
    }

    //endregion

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_FILE_PATH, filePath);
        super.onSaveInstanceState(outState);
    }

    //region 点击事件

    /**
     * 方法功能：确认并上传
     */
    private void onConfirmAndUpload() {
        // Uploading needs at least one selected group and a path that names an existing regular
        // file. Otherwise the user gets a toast and no request is made.
        ArrayList<EMGroup> selectedGroup = adapter.getSelectList();
        File f = new File(filePath);
        if (selectedGroup == null || selectedGroup.size() <= 0 || !f.exists() || !f.isFile()) {
            showToastMsg(R.string.toast_no_data);
            return;
        }

        showLoading(R.string.uploading, false);
        // The address is the school's base address followed by the upload path from the string
        // resources.
        String url = schoolIp + getString(R.string.method_upload_to_chat_group);

        List<KeyValue> params = new ArrayList<>();
        KeyValue keyValue = new KeyValue("file", f);
        params.add(keyValue);
        keyValue = new KeyValue("sl_id", schoolId);
        params.add(keyValue);
        keyValue = new KeyValue("userid", userId);
        params.add(keyValue);
        keyValue = new KeyValue("groupList", ArrayList2String(selectedGroup));
        params.add(keyValue);
        // The presenter performs the request and reports back through the IChatGroupSelectView
        // callbacks, such as uploadSuccess.
        p.UploadFileToSelectGroup(url, params);
    }

    //endregion

    //region 联动监听
    private void filerData(String filterText) throws BadHanyuPinyinOutputFormatCombination {
        ArrayList<EMGroup> filerList = new ArrayList<>();

        if (IsStringUtil.isEmpty(filterText)) { //判断是否没有数据可筛选
            // Empty text reuses groupList itself, so the adapter receives the full list, sorted in
            // place.
            filerList = groupList;
        } else {
            filerList.clear();
            for (EMGroup content : groupList) { //遍历数据集并检查名字是否匹配
                String name = content.getGroupName();
                // A group matches if its name contains the text, or if its full pinyin or its
                // initials begin with the text as typed or upper-cased. For example, typing "ab"
                // tests the prefixes "ab" and "AB".
                if (name.contains(filterText) || PinYinKit.getPingYin(name).startsWith(filterText) || PinYinKit.getPingYin(name).startsWith(filterText.toUpperCase())
                        || PinYinKit.getFirstPingYin(name).startsWith(filterText) || PinYinKit.getFirstPingYin(name).startsWith(filterText.toUpperCase())) {
                    filerList.add(content);
                }
            }
        }
        Collections.sort(filerList, comparator);//重新排序
        adapter.updateListView(filerList);

    }
    //endregion

    //region 转化名字等




    @Override
    public void uploadSuccess(String message) {
        Gson g=new Gson();

    }

    /**
     * Joins the group ids with a comma after each one. For example, g1 and g2 give "g1,g2,", and
     * an empty list gives "".
     */
    private String ArrayList2String(ArrayList<EMGroup> list){
        StringBuilder str = new StringBuilder();
        for(EMGroup gb: list){
            str.append(gb.getGroupId()).append(",");
        }

        return str.toString();
    }

    /**
     * String.split drops trailing empty strings, so "g1,g2," gives [g1, g2].
     */
    private ArrayList<String> String2ArrayList(String str) {
        String[] strArray = null;
        strArray = str.split(","); //拆分字符为"," ,然后把结果交给数组strArray

        ArrayList<String> result = new ArrayList<>();
        for (String str1 : Arrays.asList(strArray)) {
            result.add(str1);
        }
        return result;
    }
    //endregion

    @Override
    public ChatGroupSelectPresenter createPersenter() {
        return new ChatGroupSelectPresenter();
    }

    protected EaseGroupListener easeGroupListener = new EaseGroupListener() {
        @Override
        public void onUserRemoved(String groupId, String groupName) {
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            // Passing null makes initData read the path from the intent again, show the loading
            // dialog, and start a new loader thread.
            initData(null);
        }
    };

    public static void startActivity(Activity a, String filePath) {
        Intent intent = new Intent(a, ChatGroupSelectActivity.class);
        intent.putExtra("filePath", filePath);
        // The caller receives 13547 as the request code in onActivityResult.
        a.startActivityForResult(intent, 13547);
    }
}
