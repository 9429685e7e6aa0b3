/*
 * Shows the members of one chat group, lets the user tick members, and sends the ids of the ticked
 * members to the server. initData reads the login details and the group id, then asks the
 * presenter for the members. getUserListSuccess sorts the members, fills both the shown list
 * userList and the full copy userListBase, counts members already ticked, and builds the side-bar
 * letters. The adapter shows userList and calls setSelect on each tap, which keeps selectList and
 * selectNum in step. Search rebuilds userList from userListBase, and the finish button sends
 * selectList through the presenter; updateUserListSuccess then closes the screen.
 */
package com.example.is.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.ChatSilenceWhiteAdapter;
import com.example.is.bean.jsonbean.GroupSilenceWhiteUserJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.ChatSilenceWhitePresenter;
import com.example.is.utils.pinyin.ChatGroupSilenceComparator;
import com.example.is.utils.pinyin.PinYinKit;
import com.example.is.utils.ui.SideBar;
import com.example.is.view.IChatSilenceWhiteView;
import com.obvalia.base.Constant.ISKeyConstant;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.EdittextWithClearBtn;
import com.obvalia.base.base.BaseMVPActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 类功能：群聊设置-禁言的人设置
 */

public class ChatSilenceWhiteActivity extends BaseMVPActivity<IChatSilenceWhiteView, ChatSilenceWhitePresenter> implements IChatSilenceWhiteView, ChatSilenceWhiteAdapter.SetSelectListener{

    private String schoolIP;
    private String schoolID;
    private String userID;
    private String chatID;
    private String groupId; //群聊id
    /**
     * Saved and restored with the group id. It is -1 when the extra is absent.
     */
    private int    msgAtPosition;

    /**
     * The list the adapter shows. Search rewrites it in place, so the adapter always holds this
     * same object.
     */
    private ArrayList<GroupSilenceWhiteUserJsonBean> userList = new ArrayList<>();
    /**
     * The full sorted member list from the last load. Filtering always starts from here.
     */
    private ArrayList<GroupSilenceWhiteUserJsonBean> userListBase = new ArrayList<>();
    private ChatSilenceWhiteAdapter adapter;
    public ChatGroupSilenceComparator comparator = new ChatGroupSilenceComparator();
    /**
     * Holds the ticked members. The load, setSelect and the clear button keep selectNum equal to
     * its size.
     */
    private ArrayList<GroupSilenceWhiteUserJsonBean> selectList = new ArrayList<>();
    private int selectNum = 0;//当前选中人数

    private String navicolor;

    //region UI
    private LinearLayout layout;
    private TextView titleView;
    private ImageButton backImg;
    private Button optionBtn;

    private EdittextWithClearBtn mSearchEditText;
    private ListView mListView;

    private TextView selectedUserNumText; // 显示当前选中人数
    private TextView finishButton; // 完成设置的按钮，设置后将返回初始界面

    private SideBar sideBar; // 字母列表
    private TextView textDialog;
    /**
     * Played when the letter popup next to the side bar appears and when it disappears.
     */
    private Animation mShowAction;
    private Animation mHiddenAction;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_silence_white);

        findViews();
        // findViews must run before initData, because initData may set the background of the title
        // layout.
        StatusBarUtil.initSystemBar(this, layout);
        initData(savedInstanceState);
        inintViews();
    }

    private void findViews(){
        layout = (LinearLayout) findViewById(R.id.title_layout);
        titleView = (TextView)findViewById(R.id.title);
        backImg = (ImageButton)findViewById(R.id.titleBack);
        optionBtn = (Button)findViewById(R.id.optionBtn);
        mSearchEditText = (EdittextWithClearBtn) this.findViewById(R.id.input_filter_edit);
        mListView = (ListView) this.findViewById(R.id.listview_user_list);
        selectedUserNumText = (TextView) this.findViewById(R.id.text_select_user_num);
        finishButton = (TextView) this.findViewById(R.id.finish_button);
        sideBar = (SideBar) this.findViewById(R.id.sild_bar);
        textDialog = (TextView) this.findViewById(R.id.txt_dialog);
    }

    /**
     * 方法功能：初始化主页基本视图
     * 返回值：void
     */
    private void inintViews() {
        titleView.setText(R.string.chat_select_user);
        backImg.setOnClickListener(i->{
            finish();
        });

        optionBtn.setVisibility(View.VISIBLE);
        optionBtn.setText(R.string.chat_clean);
        optionBtn.setOnClickListener(i->{
            // Acts only when something is selected. Both lists are walked so that members hidden
            // by the current filter are unticked as well.
            if(selectNum != 0 || (selectList != null && selectList.size() != 0)) {
                selectNum = 0;
                selectList.clear();
                for(GroupSilenceWhiteUserJsonBean info: userList) {
                    info.setIsSelect(false);
                }
                for(GroupSilenceWhiteUserJsonBean info: userListBase) {
                    info.setIsSelect(false);
                }
                adapter.notifyDataSetChanged();
                selectedUserNumText.setText(getString(R.string.selected_user_number, selectNum));
            }
        });

        // 设置监听器
        adapter = new ChatSilenceWhiteAdapter(this, userList, schoolIP, this);
        mListView.setAdapter(adapter);

        //设置搜索框响应
        //设置输入框
        mSearchEditText.addTextChangedListener(new TextWatcher() { //输入框文字改变监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Every keystroke filters again from userListBase, not from the narrowed list.
                    filerData(s.toString());//执行搜索联动的方法
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Returns true, consuming the action, only for an unspecified or search action that comes
        // with a key event. Any other action gets the default handling.
        mSearchEditText.setOnEditorActionListener((v, actionId, event) ->
                (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) && event != null);


        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the user ids of the selected members and trims the trailing comma. For
                // example, ids 5 and 9 give "5,9,", which becomes "5,9". With no selection the
                // request carries an empty string.
                StringBuilder strUserList = new StringBuilder();
                for (GroupSilenceWhiteUserJsonBean user : selectList) {
                    strUserList.append(user.getReguserid()).append(",");
                }
                if (strUserList.length() > 0) {
                    strUserList = new StringBuilder(strUserList.substring(0, strUserList.length() - 1));
                }

                Map<String, Object> map = new HashMap<>();
                map.put("slid", schoolID);
                map.put("groupChatId", String.valueOf(groupId));
                map.put("userId", strUserList.toString());

                String url = schoolIP + getString(R.string.method_update_group_users_white);
                // The presenter sends the update, and updateUserListSuccess handles the reply.
                p.updateUserWhiteList(url, map);
            }
        });

        mShowAction =  AnimationUtils.loadAnimation(this, R.anim.letters_text_show);
        mHiddenAction =  AnimationUtils.loadAnimation(this, R.anim.letters_text_hide);

        sideBar.setOnTouchingLetterChangedListener(letter -> {
            // A result of -1 means no row has this letter. The list then stays where it is, but
            // the letter popup is still shown.
            int position = adapter.getPositionForSection(letter.charAt(0));
            if (position != -1) {
                mListView.setSelection(position);
            }
            showTextDialog(letter);
        });
    }

    /**
     * 方法功能：初始化数据
     * 参数：@param savedInstanceState
     * 返回值：void
     */
    private void initData(Bundle savedInstanceState) {

        LoginResultInfoBean info=((ISApplication) getApplication()).getLoginInfo();
        schoolID = info.getSchoolID();
        schoolIP = info.getSchoolIp();
        userID = info.getSchoolID();//注意 userID=schoolID
        chatID = info.getChatID();
        if(navicolor != null&&navicolor.contains("0x")){
            navicolor = navicolor.replace("0x", "#");
        }else{
            layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        }

        // 获取传递的值
        if(savedInstanceState==null) {
            Intent intent = getIntent();
            if(intent==null) {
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

        // Requests only the first page of members for this group.
        Map<String, Object> map = new HashMap<>();
        map.put("slid", schoolID);
        map.put("chatroomid", String.valueOf(groupId));
        map.put("pageNo", "1");
        map.put("thisUserChatId", chatID);

        String url = schoolIP + getString(R.string.method_get_group_users_white);
        p.getGroupUsers(url, map);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Uses the same keys as the intent extras, so the restore path in initData reads the same
        // names.
        savedInstanceState.putString("chatGroupId", groupId);
        savedInstanceState.putInt("msgAtCharPosition", msgAtPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard for the search box before the activity is torn down.
        SoftInputUtil.hideSoftInput(this, mSearchEditText);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    //region 联动监听
    private void filerData(String filterText) throws BadHanyuPinyinOutputFormatCombination {
        if (userList == null) {
            return;
        }

        // The filter text and each nickname are lower-cased before comparing. The upper-case
        // checks test pinyin against the upper-cased text, so "Li" tests "li" and "LI".
        filterText = filterText.toLowerCase();

        ArrayList<GroupSilenceWhiteUserJsonBean> filerList = new ArrayList<>();

        if (IsStringUtil.isEmpty(filterText)) { //判断是否没有数据可筛选
            // Empty text shows the side bar again and restores every member to the shown list.
            sideBar.setVisibility(View.VISIBLE);
            userList.clear();
            userList.addAll(userListBase);
        } else {
            filerList.clear();
            for (GroupSilenceWhiteUserJsonBean user : userListBase) { //遍历数据集并检查名字是否匹配
                String name = user.getNickname().toLowerCase();
                if (name.contains(filterText) || PinYinKit.getPingYin(name).startsWith(filterText) || PinYinKit.getPingYin(name).startsWith(filterText.toUpperCase())
                        || PinYinKit.getFirstPingYin(name).startsWith(filterText) || PinYinKit.getFirstPingYin(name).startsWith(filterText.toUpperCase())) {
                    // Matching members are copied in the order of userListBase, so the filtered
                    // list keeps the sorted order.
                    filerList.add(user);
                }
            }
            // The side bar is hidden while a filter is active, because its letters come from the
            // full list.
            sideBar.setVisibility(View.INVISIBLE);

            userList.clear();
            userList.addAll(filerList);
        }
        Collections.sort(filerList, comparator);//重新排序
        adapter.notifyDataSetChanged();
    }
    //endregion

    @Override
    public ChatSilenceWhitePresenter createPersenter() {
        return new ChatSilenceWhitePresenter();
    }

    @Override
    public void getUserListSuccess(ArrayList<GroupSilenceWhiteUserJsonBean> list) {
        Log.e("cjqlog", "getUserListSuccess ");
        // Sorting before copying gives userList and userListBase the same order, and the side bar
        // relies on that order.
        Collections.sort(list, comparator);

        userList.clear();
        userList.addAll(list);

        userListBase.clear();
        userListBase.addAll(list);

        // The selection is rebuilt from the isSelect flags in the server data, replacing any
        // earlier ticks.
        selectNum = 0;
        selectList.clear();
        Character lastChar = null;
        ArrayList<String> letterList =new ArrayList<>();
        for(GroupSilenceWhiteUserJsonBean user : list){
            if (user.isSelect()) {
                selectNum ++;
                selectList.add(user);
            }

            // Each member contributes the first character of its initial letter, and only a change
            // from the previous character adds a letter. For example, A, A, B, B, D gives [A, B,
            // D]. Each letter appears once only if the comparator keeps equal initials together.
            Character currentChar = user.getInitialLetter().charAt(0);
            if(lastChar == null || !currentChar.equals(lastChar)) {
                letterList.add(String.valueOf(currentChar));
                lastChar = currentChar;
            }
        }

        sideBar.setListData(letterList);
        sideBar.invalidate();

        adapter.notifyDataSetChanged();

        selectedUserNumText.setText(getString(R.string.selected_user_number, selectNum));
    }

    @Override
    public void setSelect(int position) {
        // Reads the flag as it stands when called: true counts as a new tick and false as an
        // untick. For example, with 2 selected, a tick makes the count 3.
        if (userList.get(position).getIsSelect()) {
            selectNum ++;
            selectList.add(userList.get(position));
        } else {
            selectNum --;
            selectList.remove(userList.get(position));
        }
        selectedUserNumText.setText(getString(R.string.selected_user_number, selectNum));
    }

    private void showTextDialog(String letter){
        textDialog.setVisibility(View.VISIBLE);
        textDialog.setAnimation(mShowAction);
        textDialog.startAnimation(mShowAction);
        textDialog.setText(letter);
        // Removing the pending hide before posting restarts the 2-second timer, so quick letter
        // changes keep the popup visible.
        hideTextDialogHandler.removeCallbacks(hideTextDialogRunnable);
        hideTextDialogHandler.postDelayed(hideTextDialogRunnable, 2000);
    }

    @Override
    public void updateUserListSuccess(String msg) {
        showToastMsg(msg);
        // Hides the loading dialog and closes the screen after showing the server's message.
        hideLoading();
        finish();
    }

    private Runnable hideTextDialogRunnable = new Runnable() {
        @Override
        public void run(){
            // The hide animation starts, and the view is set to GONE in the same step.
            textDialog.setAnimation(mHiddenAction);
            textDialog.startAnimation(mHiddenAction);
            textDialog.setVisibility(View.GONE);
        }
    };

    /**
     * The Handler is created while the activity is being built, so it is tied to the main thread's
     * looper and the hide runnable runs on the UI thread.
     */
    private Handler hideTextDialogHandler = new Handler();

    public static void startMyActivity(Activity a, String groupId) {
        Intent intent = new Intent(a, ChatSilenceWhiteActivity.class);
        // initData reads this "chatGroupId" extra as the group id.
        intent.putExtra("chatGroupId", groupId);
        // The caller sees this request code in onActivityResult.
        a.startActivityForResult(intent, ISKeyConstant.CHAT_INTENT_SILENCE_WHITE_LIST);
    }

}
