/*
 * Shows a pull-to-refresh feed of posts for one selected area, where the user can filter by user
 * type, comment on a post and buy gifts for it. onCreate reads the logged-in user into thisUser,
 * whose id has the form schoolID_userID, and asks the presenter p for the area lists and the gift
 * types. The IQuanListView callbacks receive the results: showAreaPopupWindow picks the area and
 * user type, restoring them from SPUtils under keys prefixed by that id, then sends the first list
 * request. Every list request carries userid, area (cl_id), flag (activityType) and usertype
 * (filtrateUserTypeID), and refreshList replaces items when lastMsgId is empty and appends to it
 * otherwise. The adapter calls back through handler to open the comment box or the gift picker,
 * and a gift returned to onActivityResult is attached to its post.
 */
package com.example.is.activities.quan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.pay.PayAllActivity;
import com.example.is.adapter.PopNoImageAdapter;
import com.example.is.adapter.quan.GiftTypeAdapter;
import com.example.is.adapter.quan.QuanListAdapter;
import com.example.is.adapter.quan.QuanUserTypeAdapter;
import com.example.is.bean.jsonbean.QuanActivitiesJsonBean;
import com.example.is.bean.jsonbean.QuanGiftJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.example.is.bean.quan.QuanUser;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.presenter.QuanListPresenter;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.tool.DataHolder;
import com.example.is.utils.ui.AndroidBug5497Workaround;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.example.is.view.IQuanListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.HorizontalListView;
import com.obvalia.base.Utils.ui.customView.ImageTextViewUtil;
import com.obvalia.base.base.BaseMVPActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 圈子页面
 */

public class QuanActivity extends BaseMVPActivity<IQuanListView, QuanListPresenter> implements PullToRefreshBase.OnRefreshListener<ListView>, IQuanListView {
    /**
     * Backing list shared with listAdapter, which receives this same reference in onCreate.
     * refreshList, onResume, addComment and sendGiftSucc change it in place and then call
     * notifyDataSetChanged.
     */
    private ArrayList<QuanItem> items = new ArrayList<QuanItem>();
    private ArrayList<QuanGiftJsonBean> giftTypeList;
    private LinearLayout contentLayout;
    private PullToRefreshListView mListView;
    /**
     * Paging cursor. An empty value makes the next refreshList replace the list, and the id of the
     * last loaded post makes it append. Every code path that starts a fresh load sets it to ""
     * first.
     */
    private String lastMsgId;
    /**
     * Holds whichever gift popup is current: showPayPop stores the type picker here, and
     * showGiftNumPop replaces it with the count popup. onStop dismisses only the one held last.
     */
    private PopupWindow GiftPopView;
    /**
     * Set in onRefresh and cleared in RefreshComplete, so a second pull sends no new request while
     * one is still pending.
     */
    private boolean isRefreshing;
    private EditText commentEdit;
    private RelativeLayout articleReplyBox, layout;
    private ImageButton uploadBtn;
    private ImageTextViewUtil title;
    private ImageView senComment;

    private QuanActivitiesJsonBean.QuanActivityBean quanActivityBean;
    private QuanListAdapter listAdapter;
    private QuanUser thisUser;
    private String userID, schoolIP, schoolID, userName, userType, userImage, quanListUrl;
    private boolean isInitSystemBar = false;

    /**
     * Area entries taken from lists[0] in showAreaPopupWindow. Each map is read for the keys
     * cl_id, strList (title text), flag (activity type) and right.
     */
    public ArrayList<Map<String, Object>> oList = new ArrayList<>();
    /**
     * User-type entries taken from lists[1], each read for the keys type_id and type_name.
     */
    public ArrayList<Map<String, Object>> userTypeList = new ArrayList<>();

    /**
     * Shared by the area popup and the user-type popup. Each show creates a new window here, so
     * onStop and the click listeners only reach the one opened last.
     */
    private PopupWindow popupWindow;
    private LinearLayout changeUserTypeView;
    private TextView filtrateUserTypeView;
    /**
     * "-1" is the value used for all user types. It is forced back to "-1" whenever the selected
     * entry has activity type "1".
     */
    private String filtrateUserTypeID = "-1";
    /**
     * Stays "-2" until showAreaPopupWindow runs. "-2" is also the fallback area id there when
     * neither a saved nor a default id exists.
     */
    private String cl_id = "-2";
    /**
     * Index in oList that showPopupWindow passes to the adapter as the selected row.
     */
    private int selectArea = -2;
    /**
     * Flag sent with every list request. The value "1" hides the user-type filter and applies the
     * right rules, and an activity bean from the intent forces it to "1".
     */
    private String activityType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quan);
        findViews();
        mListView.setOnRefreshListener(this);

        //获取用户信息
        ISApplication application = (ISApplication) getApplication();
        // getLoginInfo must return a user here, since its fields are read without a null check.
        LoginResultInfoBean userInfo = application.getLoginInfo();
        userID = userInfo.getUserID();
        userName = userInfo.getUserName();
        String navicolor = userInfo.getNavicolor();
        userType = userInfo.getUserType();
        userImage = userInfo.getUserImage();
        schoolIP = userInfo.getSchoolIp();
        schoolID = userInfo.getSchoolID();
        String schoolName = userInfo.getSchoolName();
        quanListUrl = schoolIP + getString(R.string.method_get_all_quanzi_list);

        // Only when no "0x"-style colour is supplied does the title bar get the resource colour
        // zhuangtailan.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }

        AndroidBug5497Workaround.assistActivity(this);
        // Set only by the second startActivity overload and null otherwise. When present,
        // showAreaPopupWindow uses it to override the restored area.
        quanActivityBean = (QuanActivitiesJsonBean.QuanActivityBean) getIntent().getSerializableExtra("activityBean");

        //初始化当前用户
        thisUser = new QuanUser();
        // Composite id, for example school "12" and user "345" give "12_345". It is sent as userid
        // and prefixes every SPUtils key this screen saves.
        thisUser.setUserId(schoolID + "_" + userID);
        thisUser.setHeadPath(userImage);
        thisUser.setUserName(userName + userType);
        thisUser.setSchoolName(schoolName);

        //获取圈子类型
        showLoading(R.string.loading, true);
        String getAreaUrl = schoolIP + getString(R.string.method_get_area);
        // No list is requested here. The first getQuanList call happens in showAreaPopupWindow
        // once the area lists arrive.
        p.getArea(getAreaUrl, thisUser.getUserId());

        //获取礼物的种类
        String giftListUrl = schoolIP + getString(R.string.method_get_all_gift);
        Map<String, Object> giftParameters = new HashMap<>();
        giftParameters.put("userid", userID);
        p.getGiftTypeList(giftListUrl, giftParameters);

        // Must run before setAdapter, because header views added after the adapter are not
        // supported on older Android versions. It also assigns changeUserTypeView and
        // filtrateUserTypeView, which later callbacks dereference.
        setHeadView();
        // The adapter receives the shared items list and the handler it uses to send messages 1023
        // and 1026 back here.
        listAdapter = new QuanListAdapter(items, this, schoolIP, schoolID, thisUser, handler);
        mListView.setAdapter(listAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The isrefresh extra comes from startActivity(Context, boolean). A refresh clears
        // lastMsgId so the result replaces the list, using the current area, type and filter.
        // setIntent is not called, so getIntent still returns the launching intent.
        boolean flag = intent.getBooleanExtra("isrefresh", false);
        if (flag) {
            lastMsgId = "";

            Map<String, String> listMap = new HashMap<>();
            listMap.put("userid", thisUser.getUserId());
            listMap.put("area", cl_id);
            listMap.put("flag", activityType);
            listMap.put("usertype", filtrateUserTypeID);
            p.getQuanList(quanListUrl, listMap);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. data is read without a null check, and bg_num goes through
        // Integer.parseInt, so the returning activity must supply a numeric bg_num.
        if (resultCode == -1) {
            if (requestCode == 58285) {
                QuanGiftJsonBean gift = new QuanGiftJsonBean();

                int bg_num = Integer.parseInt(data.getStringExtra("bg_num"));
                String pg_id = data.getStringExtra("pg_id");
                String sl_id = data.getStringExtra("sl_id");
                // These locals shadow the userID and userName fields and carry the values from the
                // result intent.
                String userID = data.getStringExtra("userid");
                String userName = data.getStringExtra("username");
                String pg_name = data.getStringExtra("pg_name");
                String pg_imgStr = data.getStringExtra("pg_IMG");

                gift.setBg_num(bg_num);
                gift.setPg_id(pg_id);
                gift.setSl_id(sl_id);
                gift.setUserId(userID);
                gift.setUserName(userName);
                gift.setPg_name(pg_name);
                gift.setPg_img(pg_imgStr);

                Map<String, Object> giftMap = new HashMap<>();
                giftMap.put("talkid", data.getStringExtra("talkid"));
                giftMap.put("gift", gift);

                // Reuses the same path as a gift reported by the presenter, appending the gift to
                // the post whose id equals talkid.
                this.sendGiftSucc(giftMap);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void findViews() {
        title = findViewById(R.id.title);
        ImageButton back = findViewById(R.id.titleBack);
        layout = findViewById(R.id.title_layout);
        uploadBtn = findViewById(R.id.optionBtn);
        title.setText(R.string.quanzi_title);

        contentLayout = findViewById(R.id.ll_root);
        mListView = findViewById(R.id.list_quanzi);
        commentEdit = findViewById(R.id.et_comment);
        senComment = findViewById(R.id.btn_send_comment);
        articleReplyBox = findViewById(R.id.articleReplyBox);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // BOTH means a pull from the top reloads the first page and a pull from the bottom loads
        // more. The three labels below apply only to the bottom (end) loading layout.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

        uploadBtn.setImageResource(R.drawable.edit);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The compose screen receives the current area id and activity type.
                QuanUploadActivity.startActivity(QuanActivity.this, cl_id, activityType);
            }
        });

        // Any touch on the list closes an open reply box and its keyboard. Returning false leaves
        // scrolling and item clicks unaffected.
        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (articleReplyBox.getVisibility() == View.VISIBLE) {
                    articleReplyBox.setVisibility(View.GONE);
                    if (inputIsShowing) {
                        SoftInputUtil.hideSoftInput(QuanActivity.this, commentEdit);
                    }
                }
                return false;
            }
        });

        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keyboard detection by height. With a root of 1920 px and a content height of
                // 1100 px, the difference of 820 is above NORMAL_DIFF (300), so inputIsShowing
                // becomes true.
                int heightDiff = contentLayout.getRootView().getHeight() - contentLayout.getHeight();
                if (heightDiff > NORMAL_DIFF) {
                    inputIsShowing = true;
                } else {
                    inputIsShowing = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Posts changed on another screen come back through DataHolder. Each one replaces the item
        // with the same id at the same index, keeping this list's isAttention value. Changed items
        // with an empty id are skipped.
        ArrayList<QuanItem> changeList = DataHolder.getInstance().getChangeList();
        if (changeList != null && changeList.size() > 0) {
            for (QuanItem item : changeList) {
                for (int i = 0; i < items.size(); i++) {
                    if (IsStringUtil.isEmpty(item.getId())) {
                        continue;
                    } else if (item.getId().equals(items.get(i).getId())) {
                        item.setIsAttention(items.get(i).getIsAttention());
                        items.remove(i);
                        items.add(i, item);
                        break;
                    }
                }
            }
            // The holder is emptied so the same changes are not applied again on the next resume.
            DataHolder.getInstance().setChangeList(new ArrayList<QuanItem>());
        }
        listAdapter.notifyDataSetChanged();
        // After 500 ms, the status bar is set up once per activity instance and the navigation bar
        // on every resume.
        new Handler().postDelayed(() -> {
            if (!isInitSystemBar) {
                StatusBarUtil.initSystemBar(QuanActivity.this, layout);
                isInitSystemBar = true;
            }
            StatusBarUtil.initNaviBar(QuanActivity.this, contentLayout);
        }, 500);
        super.onResume();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!isRefreshing) {
            isRefreshing = true;
            Map<String, String> listMap = new HashMap<>();
            listMap.put("userid", thisUser.getUserId());
            listMap.put("area", cl_id);
            listMap.put("flag", activityType);
            listMap.put("usertype", filtrateUserTypeID);
            // Header pull: lastMsgId becomes "" and the first page is requested. Footer pull: the
            // last item's id is sent as startId, so with posts ending in id "88" the next page
            // starts after "88". When items is empty, no startId is sent and lastMsgId keeps its
            // previous value.
            if (mListView.isHeaderShown()) {
                lastMsgId = "";
                p.getQuanList(quanListUrl, listMap);
            } else if (mListView.isFooterShown()) {
                if (items != null && items.size() > 0) {
                    int len = items.size();
                    lastMsgId = items.get(len - 1).getId();
                    listMap.put("startId", lastMsgId);
                }

                p.getQuanList(quanListUrl, listMap);
            }
        }
    }

    @Override
    protected void onStop() {
        // Closes any gift popup still open when the screen stops.
        if (GiftPopView != null) {
            if (GiftPopView.isShowing()) {
                GiftPopView.dismiss();
            }
        }

        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open reply box and consumes the key. Only when the box is
            // hidden does it reach the default handling, which finishes the activity.
            if (articleReplyBox.getVisibility() == View.VISIBLE) {
                articleReplyBox.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void inputComment(View view, int position) {
        // Opens the reply box with empty text and shows the keyboard unless the layout listener
        // already reports it open. The hint depends on the adapter's pending comment: a named
        // target user gives a reply hint, otherwise the plain comment hint is used. With no
        // pending comment, it returns after opening the box.
        if (articleReplyBox.getVisibility() == View.GONE) {
            articleReplyBox.setVisibility(View.VISIBLE);
        }
        commentEdit.setText("");
        if (!inputIsShowing) {
            SoftInputUtil.showSoftInput(QuanActivity.this, commentEdit);
        }
        QuanComment comment = listAdapter.getComment();
        if (comment == null) {
            return;
        }
        if (comment.getToUser() != null && comment.getToUser().getUserName() != null && !comment.getToUser().getUserName().equals("")) {
            commentEdit.setHint(getString(R.string.recover_someone, comment.getToUser().getUserName()));
        } else {
            commentEdit.setHint(R.string.comment);
        }
        commentEdit.requestFocus();
    }

    // 1023: open the comment input, 1026: show the gift pop
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View view;
            int position;
            switch (msg.what) {
                case 1023:
                    view = (View) msg.obj;
                    position = msg.arg1;
                    // arg2 is the index into items that sendComment later hands to addComment.
                    int finalPosition = msg.arg2;
                    inputComment(view, position);

                    // The listener is replaced on every 1023 message, so the send button always
                    // targets the post that opened the box most recently. FastDoubleClickUtil
                    // drops a rapid second tap.
                    senComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (FastDoubleClickUtil.fastDoubleClick()) {
                                return;
                            }
                            sendComment(finalPosition);
                        }
                    });
                    break;

                case 1026:
                    // The adapter prepares the request map before sending 1026, and showPayPop
                    // fills in the rest.
                    showPayPop(listAdapter.getSendGiftRequestMap());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Width is screen width divided by scoll, so 1080 px / 2.5 gives 432 px. Height is
     * wrap-content unless the rows add up to more than 60% of the screen height, for example 1152
     * px on a 1920 px screen, in which case it is capped there.
     */
    private void showPopupWindow(int xoff, int yoff, float scoll) {
        ListView listView = new ListView(this);
        PopNoImageAdapter adapter = new PopNoImageAdapter(oList, this);
        listView.setAdapter(adapter);
        adapter.setSelect(selectArea);
        listView.setOnItemClickListener(clickListener);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setBackgroundResource(R.drawable.shape_title_popup_bg);
        listView.setDividerHeight(0);
        popupWindow = new PopupWindow(this);
        listView.measure(0, 0);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = (int) (wm.getDefaultDisplay().getHeight() * 0.6);
        int listHeight = getListHeight(listView);
        if (listHeight <= height) {
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setHeight(height);
        }
        int realScroll = (int) (width / scoll);
        popupWindow.setWidth(realScroll);
        // A background drawable is set together with setOutsideTouchable so that taps outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(listView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts back the closed-state arrow, which the title click switched to quan_close.
                title.setImageInView(2, R.drawable.quan_select);
            }
        });
        popupWindow.showAsDropDown(title, xoff, yoff);
    }

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The cl_id "-3" entry is not an area. It opens the find screen and leaves the current
            // selection, request and saved values unchanged.
            if ("-3".equals(oList.get(position).get("cl_id"))) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                QuanActivityFindActivity.startFindActivity(QuanActivity.this);
                return;
            }
            title.setText((String) oList.get(position).get("strList"));
            // Applies the chosen area, resets paging so the result replaces the list, and saves
            // the area and type so the next launch restores them.
            cl_id = (String) oList.get(position).get("cl_id");
            selectArea = position;
            lastMsgId = "";
            activityType = (String) oList.get(position).get("flag");
            SPUtils.put(QuanActivity.this, thisUser.getUserId() + "_quan_activitytype", activityType);
            // For activity type "1", right "1" hides posting and disables the adapter's
            // operations. Right "2" shows posting. Any other value hides posting but still allows
            // operations. showAreaPopupWindow repeats the same rules, so both places must be
            // changed together.
            if ("1".equals(activityType)) {
                if ("1".equals(oList.get(position).get("right"))) {
                    uploadBtn.setVisibility(View.GONE);
                    listAdapter.setCanOperation(false);
                } else if ("2".equals(oList.get(position).get("right"))) {
                    uploadBtn.setVisibility(View.VISIBLE);
                    listAdapter.setCanOperation(true);
                } else {
                    uploadBtn.setVisibility(View.GONE);
                    listAdapter.setCanOperation(true);
                }

                // Activity entries have no user-type filter, so the filter is reset to "-1" (all),
                // saved, and its header control hidden.
                filtrateUserTypeView.setText(getString(R.string.all));
                filtrateUserTypeID = "-1";
                SPUtils.put(QuanActivity.this, thisUser.getUserId() + "_quan_usertype", filtrateUserTypeID);
                changeUserTypeView.setEnabled(false);
                changeUserTypeView.setVisibility(View.GONE);
            } else {
                changeUserTypeView.setVisibility(View.VISIBLE);
                changeUserTypeView.setEnabled(true);
                uploadBtn.setVisibility(View.VISIBLE);
                listAdapter.setCanOperation(true);
            }

            SPUtils.put(QuanActivity.this, thisUser.getUserId() + "_quan_area", cl_id);
            Map<String, String> listMap = new HashMap<>();
            listMap.put("userid", thisUser.getUserId());
            listMap.put("area", cl_id);
            listMap.put("flag", activityType);
            listMap.put("usertype", filtrateUserTypeID);
            p.getQuanList(quanListUrl, listMap);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            showLoading(R.string.loading, true);
        }
    };

    /**
     * Sums each row's height measured without constraints. Dividers are not counted, which matches
     * the zero divider height both callers set. With no adapter it returns 0, so the popup wraps
     * its content.
     */
    private int getListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    private void sendComment(int position) {
        String comStr = commentEdit.getText().toString();
        // Empty text shows a toast and keeps the box open.
        if (IsStringUtil.isEmpty(comStr)) {
            ToastUtil.showToast(QuanActivity.this, R.string.please_enter_comment);
            return;
        }
        if (listAdapter == null) {
            return;
        }
        // The adapter's pending comment, which names the target post or reply, gets the typed text
        // and this user as sender before it is sent. position is passed through so addComment can
        // find the post.
        QuanComment comment = listAdapter.getComment();
        if (comment == null) {
            return;
        }
        comment.setContent(comStr);
        comment.setSendUser(thisUser);
        String url = schoolIP + getString(R.string.method_add_comment);
        p.addComment(url, comment, position);
        // The box closes right after the request is sent, without waiting for the result.
        if (articleReplyBox.getVisibility() == View.VISIBLE) {
            commentEdit.setText("");
            articleReplyBox.setVisibility(View.GONE);
            if (inputIsShowing) {
                SoftInputUtil.hideSoftInput(QuanActivity.this, commentEdit);
            }
        }
    }

    @Override
    public QuanListPresenter createPersenter() {
        return new QuanListPresenter(this);
    }

    @Override
    public void refreshList(ArrayList<QuanItem> tempItems) {
        if (tempItems != null && tempItems.size() > 0) {
            // With a non-empty page, an empty lastMsgId means a fresh load: the list is replaced
            // and scrolled to the top. Otherwise the page is appended, so 10 new posts go after
            // the existing ones.
            if (IsStringUtil.isEmpty(lastMsgId)) {
                items.clear();
            }
            items.addAll(tempItems);
            mListView.setFocusableInTouchMode(true);
            listAdapter.notifyDataSetChanged();
            if (IsStringUtil.isEmpty(lastMsgId)) {
                mListView.getRefreshableView().setSelection(0);
            }
        } else {
            // With an empty page, a fresh load clears the list and a paging load keeps it. Both
            // cases show the no-more-data toast.
            if (IsStringUtil.isEmpty(lastMsgId)) {
                items.clear();
            }
            listAdapter.notifyDataSetChanged();
            showToastMsg(R.string.no_more_data);
        }
    }

    @Override
    public void showAreaPopupWindow(ArrayList<Map<String, Object>>[] lists) {
        // lists[0] holds the areas, lists[1] the user types, and the first map of lists[2] carries
        // default_cl_id. The saved area id is preferred, then default_cl_id, then "-2".
        String spname = thisUser.getUserId() + "_quan_area";
        String savedId = String.valueOf(SPUtils.get(QuanActivity.this, spname, ""));
        String userCLID = "-2";
        if (IsStringUtil.isEmpty(savedId)) {
            Map<String, Object> clMap = lists[2].get(0);
            if (clMap == null || IsStringUtil.isEmpty(String.valueOf(clMap.get("default_cl_id")))) {
                savedId = userCLID;
            } else {
                savedId = String.valueOf(clMap.get("default_cl_id"));
            }
        }
        oList = lists[0];
        String right = "0";
        int position = 0;
        // When the saved id matches no entry, position stays 0 and the first area is used, so
        // oList must not be empty.
        for (int i = 0; i < oList.size(); i++) {
            if (savedId.equals(oList.get(i).get("cl_id"))) {
                position = i;
                break;
            }
        }
        cl_id = (String) oList.get(position).get("cl_id");
        selectArea = position;
        activityType = (String) oList.get(position).get("flag");
        right = String.valueOf(oList.get(position).get("right"));
        title.setText((String) oList.get(position).get("strList"));
        title.setImageInView(2, R.drawable.quan_select);

        // An activity bean from the intent overrides the chosen area with its own id, title and
        // right, and forces activity type "1". selectArea still points at the restored row.
        if (quanActivityBean != null && !IsStringUtil.isEmpty(quanActivityBean.getActivity_id())
                && !cl_id.equals(quanActivityBean.getActivity_id())) {
            activityType = "1";
            cl_id = quanActivityBean.getActivity_id();
            right = quanActivityBean.getRight();
            title.setText(quanActivityBean.getActivity_title());
        }
        // The override is saved too. A later launch without the bean restores this activity id, or
        // falls back to the first area if oList lacks it.
        SPUtils.put(QuanActivity.this, thisUser.getUserId() + "_quan_area", cl_id);
        SPUtils.put(QuanActivity.this, thisUser.getUserId() + "_quan_activitytype", activityType);
        if ("1".equals(activityType)) {
            if ("1".equals(right)) {
                uploadBtn.setVisibility(View.GONE);
                listAdapter.setCanOperation(false);
            } else if ("2".equals(right)) {
                uploadBtn.setVisibility(View.VISIBLE);
                listAdapter.setCanOperation(true);
            } else {
                uploadBtn.setVisibility(View.GONE);
                listAdapter.setCanOperation(true);
            }

            filtrateUserTypeView.setText(getString(R.string.all));
            filtrateUserTypeID = "-1";
            SPUtils.put(QuanActivity.this, thisUser.getUserId() + "_quan_usertype", filtrateUserTypeID);
            changeUserTypeView.setEnabled(false);
            changeUserTypeView.setVisibility(View.GONE);
        } else {
            changeUserTypeView.setVisibility(View.VISIBLE);
            changeUserTypeView.setEnabled(true);
            uploadBtn.setVisibility(View.VISIBLE);
            listAdapter.setCanOperation(true);
        }

        // The saved user type defaults to "-1", and an id matching no entry selects index 0. For
        // type "1" the value read back is the "-1" saved just above. The control is enabled again
        // when the list is non-empty, but it stays hidden.
        spname = thisUser.getUserId() + "_quan_usertype";
        savedId = String.valueOf(SPUtils.get(QuanActivity.this, spname, "-1"));
        userTypeList = lists[1];
        if (userTypeList != null && userTypeList.size() > 0) {
            int index = 0;
            for (int i = 0; i < userTypeList.size(); i++) {
                if (savedId.equals(userTypeList.get(i).get("type_id"))) {
                    index = i;
                    break;
                }
            }

            filtrateUserTypeID = (String) userTypeList.get(index).get("type_id");
            filtrateUserTypeView.setText((String) userTypeList.get(index).get("type_name"));
            changeUserTypeView.setEnabled(true);
        } else {
            filtrateUserTypeID = "-1";
            filtrateUserTypeView.setText(R.string.all);
            changeUserTypeView.setEnabled(false);
        }

        // Both popup triggers are attached only here, so neither popup opens before the area lists
        // have arrived. The area popup is offset by a quarter of the title width and 10 px down.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(title.getWidth() / 4, 10, 2.5f);
                title.setImageInView(2, R.drawable.quan_close);
            }
        });
        changeUserTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserTypePopupWindow(0, 0);
            }
        });

        // First list request, sent only after the area, type and filter are fixed.
        lastMsgId = "";
        Map<String, String> listMap = new HashMap<>();
        listMap.put("userid", thisUser.getUserId());
        listMap.put("area", cl_id);
        listMap.put("flag", activityType);
        listMap.put("usertype", filtrateUserTypeID);
        p.getQuanList(quanListUrl, listMap);
    }

    @Override
    public void setHeadView() {
        // Adds a header row with this user's avatar, name and school. It assigns
        // changeUserTypeView and filtrateUserTypeView, which the area and filter code dereference,
        // so it must run before any of those callbacks.
        ListView view = mListView.getRefreshableView();
        View headView = View.inflate(this, R.layout.quan_list_head, null);
        ISAvatarImageView userHead = headView.findViewById(R.id.user_head);
        TextView userName = headView.findViewById(R.id.tv_user_name);
        changeUserTypeView = headView.findViewById(R.id.change_user_type);
        filtrateUserTypeView = headView.findViewById(R.id.text_user_type);
        TextView schoolName = headView.findViewById(R.id.text_school_name);

        userName.setText(thisUser.getUserName());
        schoolName.setText(thisUser.getSchoolName());

        int badgeColor = IsStringUtil.getBadgeColorByUserType(QuanActivity.this, userType);
        ImageViewSetUtil.setISUserAvater(this, userHead, new UserHeadBean(userID, this.userName, userImage, userType, badgeColor));
        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens this user's info page with the composite id, display
                // name and image path.
                Map<String, String> gotoParam = new HashMap<>();
                gotoParam.put("huanxinID", thisUser.getUserId());
                gotoParam.put("huanxinNick", thisUser.getUserName());
                gotoParam.put("huanxinImg", thisUser.getHeadPath());
                gotoParam.put("appkey", "YOUR_APP_KEY");
                ChatOperationUtil.gotoUserInfo(schoolIP, gotoParam, QuanActivity.this);
            }
        });
        view.addHeaderView(headView);
        view.setHeaderDividersEnabled(false);
    }

    @Override
    public void RefreshComplete() {
        // Stops the spinner only for a load started by a pull, and clears the guard so the next
        // pull can send a request.
        if (isRefreshing) {
            mListView.onRefreshComplete();
            isRefreshing = false;
        }
    }

    @Override
    public void addComment(QuanComment comment, int position) {
        // position is used directly as an index into items. The adapter's pending comment is
        // cleared afterwards so the next comment starts fresh.
        QuanItem item = items.get(position);
        ArrayList<QuanComment> comments = item.getComments();
        comments.add(comment);
        listAdapter.notifyDataSetChanged();
        listAdapter.setComment(null);
    }

    /**
     * flag becomes the isrefresh extra that onNewIntent checks.
     */
    public static void startActivity(Context activity, boolean flag) {
        Intent intent = new Intent(activity, QuanActivity.class);
        intent.putExtra("isrefresh", flag);
        activity.startActivity(intent);
    }

    /**
     * The bean travels as a Serializable extra and is read in onCreate under the same key.
     */
    public static void startActivity(Context activity, QuanActivitiesJsonBean.QuanActivityBean activityBean) {
        Intent intent = new Intent(activity, QuanActivity.class);
        intent.putExtra("activityBean", activityBean);
        activity.startActivity(intent);
    }

    private void showUserTypePopupWindow(int xoff, int yoff) {
        // Does nothing when there are no user types. Otherwise the popup is as wide as the filter
        // control and at most 60% of the screen high.
        if (userTypeList != null && userTypeList.size() > 0) {
            ListView listView = new ListView(this);
            QuanUserTypeAdapter adapter = new QuanUserTypeAdapter(userTypeList, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(UserTypeclickListener);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setBackgroundResource(R.drawable.shape_black_alpha_fill);
            listView.setDividerHeight(0);
            popupWindow = new PopupWindow(this);
            listView.measure(0, 0);
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int height = (int) (wm.getDefaultDisplay().getHeight() * 0.6);
            int listHeight = getListHeight(listView);
            if (listHeight <= height) {
                popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                popupWindow.setHeight(height);
            }
            // Unspecified measure specs give the control's natural width, even before it has been
            // laid out.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            changeUserTypeView.measure(w, h);
            int buttonWidth = changeUserTypeView.getMeasuredWidth();
            popupWindow.setWidth(buttonWidth);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(listView);
            popupWindow.showAsDropDown(changeUserTypeView, xoff, yoff);
        }
    }

    private AdapterView.OnItemClickListener UserTypeclickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Applies the chosen user type, saves it, resets paging and reloads the first page for
            // the current area and activity type.
            filtrateUserTypeView.setText((String) userTypeList.get(position).get("type_name"));
            filtrateUserTypeID = (String) userTypeList.get(position).get("type_id");
            lastMsgId = "";

            SPUtils.put(QuanActivity.this, thisUser.getUserId() + "_quan_usertype", filtrateUserTypeID);
            Map<String, String> listMap = new HashMap<>();
            listMap.put("userid", thisUser.getUserId());
            listMap.put("area", cl_id);
            listMap.put("flag", activityType);
            listMap.put("usertype", filtrateUserTypeID);
            p.getQuanList(quanListUrl, listMap);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            showLoading(R.string.loading, true);
        }
    };

    /**
     * Height difference in pixels above which the keyboard counts as open. inputIsShowing is kept
     * up to date by the layout listener in findViews and decides whether to show or hide the
     * keyboard.
     */
    private final int NORMAL_DIFF = 300;
    private boolean inputIsShowing = false;

    @Override
    public void showPayPop(HashMap<String, Object> giftMap) {
        // Without gift types, which arrive through setGiftTypeList, only a toast is shown.
        // Otherwise the picker spans the screen width at 30% of its height at the bottom, and the
        // window is dimmed to alpha 0.3 until it closes.
        if (giftTypeList != null && giftTypeList.size() > 0) {
            GiftPopView = new PopupWindow(this);
            View myPopView = LayoutInflater.from(this).inflate(R.layout.layout_gift_type, null);
            HorizontalListView giftTypeListView = myPopView.findViewById(R.id.gift_type_list);

            GiftTypeAdapter adapter = new GiftTypeAdapter(this, giftTypeList);
            giftTypeListView.setAdapter(adapter);
            giftTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Dismissing first runs the onDismiss that restores full alpha, after which
                    // showGiftNumPop dims the window again for the count popup.
                    if (GiftPopView != null && GiftPopView.isShowing()) {
                        GiftPopView.dismiss();
                    }
                    // Adds the gift's name, id, price and image plus the sender to the adapter's
                    // map, which then travels to the count popup and on to payment.
                    giftMap.put("pg_name", giftTypeList.get(position).getPg_name());
                    giftMap.put("pg_id", giftTypeList.get(position).getPg_id());
                    giftMap.put("userid", thisUser.getUserId());
                    giftMap.put("username", thisUser.getUserName());
                    giftMap.put("pg_price", giftTypeList.get(position).getPg_price());
                    giftMap.put("pg_IMG", giftTypeList.get(position).getPg_img());

                    showGiftNumPop(giftMap);
                }
            });
            GiftPopView.setFocusable(true);
            GiftPopView.setContentView(myPopView);
            GiftPopView.setWidth(getWindow().getWindowManager().getDefaultDisplay().getWidth());
            GiftPopView.setHeight((int) (getWindow().getWindowManager().getDefaultDisplay().getHeight() * 0.3));
            GiftPopView.setBackgroundDrawable(new BitmapDrawable());
            GiftPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            GiftPopView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            showToastMsg(R.string.no_gift_types);
        }
    }

    private void showGiftNumPop(HashMap<String, Object> giftMap) {
        View myPopView = getLayoutInflater().inflate(R.layout.input_phone_num, null);
        ImageView closeImg = myPopView.findViewById(R.id.img_close);
        EditText inputNumInput = myPopView.findViewById(R.id.edit_phone);
        TextView sureView = myPopView.findViewById(R.id.tv_sure);
        inputNumInput.setHint(getString(R.string.hint_please_input_gift_number));
        // Starts at a count of 1 with the cursor after it.
        inputNumInput.setText("1");
        inputNumInput.setSelection(1);

        inputNumInput.addTextChangedListener(new TextWatcher() {
            String lastStr = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text from before the edit so a rejected edit can be put back.
                lastStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                if (BaseStringUtil.isNumeric(temp)) {
                    long num = Long.parseLong(temp);
                    // Capping the count at Integer.MAX_VALUE keeps
                    // Integer.parseInt in the confirm handler from overflowing. Any larger entry
                    // is put back to the text that was there before the edit.
                    if (num > Integer.MAX_VALUE) {
                        String restore = lastStr;
                        inputNumInput.setText(restore);
                        inputNumInput.setSelection(restore.length());
                        showToastMsg(R.string.out_of_max_number);
                    }
                } else {
                    // Non-numeric text is replaced by the previous text. That setText triggers
                    // this watcher again with text that was already accepted.
                    String restore = lastStr;
                    inputNumInput.setText(restore);
                    inputNumInput.setSelection(restore.length());
                    showToastMsg(R.string.please_input_number);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Replaces the picker's reference. The picker was dismissed before this method was called.
        GiftPopView = new PopupWindow(myPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GiftPopView != null && GiftPopView.isShowing()) {
                    GiftPopView.dismiss();
                }
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = inputNumInput.getText().toString();
                if (!BaseStringUtil.isNumeric(num)) {
                    showToastMsg(R.string.please_input_right_number);
                    return;
                }

                if (GiftPopView != null && GiftPopView.isShowing()) {
                    GiftPopView.dismiss();
                }

                // The count is already known to fit an int because of the cap in the watcher.
                int bg_num = Integer.parseInt(num);
                giftMap.put("bg_num", bg_num);
                String tempStr = String.valueOf(giftMap.get("pg_price"));
                int unitPrice = 0;
                if (BaseStringUtil.isNumeric(tempStr)) {
                    unitPrice = Integer.parseInt(tempStr);
                }

                // The price is divided by 100 and multiplied by the count, so pg_price "250" with
                // 3 gifts gives 7.5. A non-numeric price gives 0.
                double bg_price = unitPrice / 100.0 * bg_num;
                giftMap.put("bg_price", bg_price);
                String payDes = bg_num + "个" + String.valueOf(giftMap.get("pg_name")) + "充值";
                String stuPrice = String.valueOf(bg_price);
                String totalPrice = "";
                String balanceType = "永久有效";
                String thisRequestType = "GIFT";

                // Payment receives the description, price, balance text, request type "GIFT" and
                // the full gift map.
                PayAllActivity.startPayActivity(QuanActivity.this, payDes, stuPrice, totalPrice, "", balanceType, thisRequestType, giftMap);
            }
        });

        GiftPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        GiftPopView.setFocusable(true);
        // Outside taps do not close this popup, so only the close icon or a confirmed count
        // dismisses it, and either one restores full alpha.
        GiftPopView.setOutsideTouchable(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        GiftPopView.setAnimationStyle(R.anim.anim_popupwindow_show);
        // Resizes so the keyboard does not cover the count field.
        GiftPopView.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        GiftPopView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void setGiftTypeList(ArrayList<QuanGiftJsonBean> giftTypeList) {
        // Null or empty makes showPayPop show the no-gift-types toast.
        this.giftTypeList = giftTypeList;
    }

    @Override
    public void sendGiftSucc(Map<String, Object> map) {
        String talkId = String.valueOf(map.get("talkid"));
        QuanGiftJsonBean gift = (QuanGiftJsonBean) map.get("gift");

        // The gift is added to the first post whose id equals talkid. If no post matches, nothing
        // changes.
        for (QuanItem item : items) {
            if (item.getId().equals(talkId)) {
                ArrayList<QuanGiftJsonBean> gifts = item.getGifts();
                gifts.add(gift);

                listAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
