/*
 * Drives the app's home screen. On creation it copies the logged-in user's profile from the
 * application's login info, builds every request URL from the school server address, and wires
 * four adapters to list fields that later requests refill in place. Each time the screen becomes
 * visible it reloads the home layout JSON, checks for study and home alerts, and may show a VIP or
 * advert popup. dealData trims the layout and hands each section to its setter. Taps on tiles go
 * through gotoMyIs, which maps a view name to an activity or web view. The chat tile's preview and
 * unread state are kept current by a chat SDK listener and two broadcast receivers, and getWXData
 * and setWxUI keep the WeChat binding row current.
 */
package com.example.is.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.chat.ChatActivity;
import com.example.is.activities.login.InputUserAndPasswordActvity;
import com.example.is.activities.monitor.MultiChildMonitorListLibActivity;
import com.example.is.activities.monitor.NewMonitorListLibActivity;
import com.example.is.activities.myis.ISBackWebviewActivity;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.activities.myis.ISNormalWebviewActivity;
import com.example.is.activities.myis.PhonePersonMVPActivity;
import com.example.is.activities.pay.PayAllActivity;
import com.example.is.activities.quan.QuanActivity;
import com.example.is.activities.setting.SettingActivity;
import com.example.is.activities.tool.BindWXWebviewActivity;
import com.example.is.activities.tool.fence.HomeSchoolRouteListActivity;
import com.example.is.activities.tool.kaoqin.KaoqinGroupListActivity;
import com.example.is.adapter.ChangeSchoolAdapter;
import com.example.is.adapter.DesktopFirstAdapter;
import com.example.is.adapter.DesktopScheduleAdapter;
import com.example.is.adapter.DesktopSecondAdapter;
import com.example.is.adapter.DesktopThirdAdapter;
import com.example.is.bean.jsonbean.ChangeSchoolJsonBean;
import com.example.is.bean.jsonbean.DesktopFirstJsonBean;
import com.example.is.bean.jsonbean.DesktopScheduleJsonBean;
import com.example.is.bean.jsonbean.DesktopSecondJsonBean;
import com.example.is.bean.jsonbean.DesktopThirdJsonBean;
import com.example.is.bean.jsonbean.GetWxDataJsonBean;
import com.example.is.bean.jsonbean.HomeAlertSocketJsonBean;
import com.example.is.bean.jsonbean.HomePageJsonBean;
import com.example.is.bean.jsonbean.TeacherLearnJsonBean;
import com.example.is.bean.jsonbean.TeacherLearning;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.presenter.FirstFragmentPresenter;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.net.FindPackage;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.thirdparty.zbar.lib.ScanQrcodeActivity;
import com.example.is.utils.tool.DataHolder;
import com.example.is.utils.tool.UserInfoUtil;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ISHomeAlertDialog;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.example.is.utils.ui.PopupViewPagerUtil;
import com.example.is.utils.ui.PopupWebviewUtil;
import com.example.is.view.IFirstFragmentView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.AlertUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.HorizontalListView;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.NoScrollGridView;
import com.obvalia.base.Utils.ui.customView.NoScrollListViewUtil;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseMVPFragment;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.RequestConfig;
import com.obvalia.isptchat.utils.EaseCommonUtils;
import com.obvalia.isptchat.utils.EasePushUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the MVP view for FirstFragmentPresenter and as the pull-to-refresh listener of its own
 * scroll view. All the network calls in this class go through ISHttpUtils directly, with callbacks
 * written inline, rather than through the presenter.
 */
public class FirstFragment extends BaseMVPFragment<IFirstFragmentView,FirstFragmentPresenter> implements PullToRefreshBase.OnRefreshListener<ScrollView>,IFirstFragmentView{

    @Override
    public FirstFragmentPresenter createPersenter() {
        return new FirstFragmentPresenter();
    }
    //关闭提示的Reciver的标识
    private static final String CLEAN_POSTITION = "position";
    private static final String TAG = FirstFragment.class.getSimpleName();
    /**
     * Value of wxflag that setWxUI treats as bound to WeChat. Any other value, including an empty
     * one, is drawn as not bound.
     */
    private static final String GET_WX_FLAG_SUCC = "1";
    /**
     * Registered at most once, by setHxContent, and removed again in onDestroyView. Null means no
     * listener is currently attached to the chat manager.
     */
    private IsEMMessageListener messageListener;
    private static final String GET_WX_FLAG_FAIL = "0";
    /**
     * Created the first time the change-school popup opens and reused after that. Its content view
     * and listeners are rebuilt on every opening.
     */
    private PopupWindow pop;
    private String getListInfoUrl;
    private String getWxDataUrl;
    /**
     * Stays empty until getWXData gets a response. While it is empty, every successful home reload
     * starts another binding request; once it is set, those requests stop.
     */
    private String wxflag;
    private DesktopScheduleAdapter mScheduleAdapter;
    private DesktopFirstAdapter firstAdapter;
    private DesktopSecondAdapter secondAdapter;
    private DesktopThirdAdapter thirdAdapter;
    private UpdateUIBroadcastReceiver HxReceiver;
    private CleanTipsReceiver CleanReceiver;
    /**
     * Application and login info are read once in onCreateView. initChat, however, fetches the
     * login info from the application again when its callback runs.
     */
    private ISApplication app;
    private LoginResultInfoBean loginInfo;
    private String userName;
    private String userID;
    private String schoolID;
    private String schoolName;
    private String userImg;
    private String updateHomeAlertUrl;
    private String getHomeAlertUrl;
    private String updateHomeStudyAlertUrl;
    private String getHomeStudyAlertUrl;
    private String navicolor;
    private String chatType;
    private String chatPayMoney;
    private String chatImg;
    private String posName;
    private String userType;
    private String wxImage;
    private RelativeLayout layout;
    /**
     * These four lists back the four adapters created in initViews. The setters clear and refill
     * the same list instances and then notify, so the adapters never need to be recreated.
     */
    private ArrayList<DesktopScheduleJsonBean> scheduleList = new ArrayList<>();
    private ArrayList<DesktopFirstJsonBean> firstList  = new ArrayList<>();
    private ArrayList<DesktopSecondJsonBean> secondList = new ArrayList<>();
    private ArrayList<DesktopThirdJsonBean> downList =new ArrayList<>();
    private PullToRefreshScrollView scrollView;
    private HorizontalListView mTodayScheduleView;
    private NoScrollGridView mFirstGridView;
    private NoScrollGridView mSecondGridView;
    private NoScrollListViewUtil mListView;
    private TextView scheduleTitleView;
    private ISAvatarImageView userHeadView;
    private TextView userNameView;
    private TextView userJobView;
    private TextView userSchoolView;
    private String schoolIP;
    /**
     * Set by onRefresh and cleared by whichever of onSuccess or onFinish in getData runs first. A
     * second pull while a request is in flight is ignored, and onRefreshComplete runs once per
     * pull.
     */
    private boolean isRefreshing = false;
    private String initChatUserUrl;
    private String initChatGroupUrl;
    protected boolean isConflict = false;
    /**
     * True while the paid-chat popup from showPayChatWindow is open. home_ktvip returns early
     * while this is set, so its VIP or advert popup is not stacked on top.
     */
    private boolean isShowingVPNAlert = false;
    /**
     * Records that the advert popup was already shown by this fragment instance. This matters only
     * for adverts configured to appear once.
     */
    private boolean adertBeenShown = false;
    private ArrayList<ChangeSchoolJsonBean> changeSchoolList;
    private ChangeSchoolJsonBean selectBean = null;
    private RelativeLayout changeSchoolView;
    private RelativeLayout contactFeedbackView;
    private IconFontTextView wxIcon;
    private TextView wxStateView;
    private RelativeLayout wxLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mView = inflater.inflate(R.layout.desktop_fragment, container, false);
        // Views must be bound first, because initViews, setListener and setReceiver below all use
        // the bound fields.
        findViews(mView);
        // The profile fields are copied from the shared login info before initViews runs, because
        // initViews reads them to fill the header and build the avatar.
        app = (ISApplication) getActivity().getApplication();
        loginInfo = app.getLoginInfo();
        schoolID = loginInfo.getSchoolID();
        schoolName = loginInfo.getSchoolName();
        userID = loginInfo.getUserID();
        userName = loginInfo.getUserName();
        posName = loginInfo.getPosname();
        userImg = loginInfo.getUserImage();
        navicolor = loginInfo.getNavicolor();
        userType = loginInfo.getUserType();
        chatType = loginInfo.getChatType();
        chatPayMoney = loginInfo.getChatPayMoney();
        chatImg = loginInfo.getChatPhoto();
        schoolIP = loginInfo.getSchoolIp();
        changeSchoolList = loginInfo.getChangeSchoolList();
        // Order matters here: the views exist and the profile is loaded, so the adapters can be
        // created, their click listeners attached and the receivers registered.
        initViews();
        setListener();
        setReceiver();

        // Every request URL is built from the school server address plus a path resource. They are
        // computed once here and reused by onResume, onHiddenChanged and onRefresh, all of which
        // run after this method.
        getListInfoUrl = schoolIP+getString(R.string.shouye_method_get_info)+"?userID="+userID;
        // generateUrlWithUrl adds its parameters to the info URL once, here. getData adds the quan
        // parameters again on every call, working on a local copy.
        getListInfoUrl = WebUrlParamUtil.generateUrlWithUrl(getActivity(), getListInfoUrl);
        getWxDataUrl  = schoolIP+getString(R.string.shouye_method_get_wx);
        initChatGroupUrl = schoolIP + getString(R.string.method_init_group);
        initChatUserUrl = schoolIP + getString(R.string.method_init_user);
        getHomeStudyAlertUrl = schoolIP + getString(R.string.teacher_learning_get_data);
        updateHomeStudyAlertUrl = schoolIP + getString(R.string.teacher_learning_update_data);
        getHomeAlertUrl = schoolIP + getString(R.string.shouye_method_show_alert);
        updateHomeAlertUrl = schoolIP + getString(R.string.shouye_method_update_alert);
        // The non-cancelable loading indicator stays up until the first home request finishes,
        // when getData calls hideLoading from onSuccess or onFinish.
        showLoading(R.string.load_please_wait, false);

        // The chat advert interval is a number of days. An empty setting leaves it at 0, which
        // turns the automatic popup off. The last-shown time is kept in preferences under
        // autoChatAdvertTime, defaulting to 0.
        int chatAdStatus = 0;
        if (!IsStringUtil.isEmpty(loginInfo.getChatAdStatus())) {
            chatAdStatus = Integer.valueOf(loginInfo.getChatAdStatus());
        }
        long lastTime = (long) SPUtils.get(getActivity(), "autoChatAdvertTime", 0L);
        long currentTime = System.currentTimeMillis();
        // The popup appears when the interval is positive, chatType is "2", and either nothing has
        // been saved yet or more than that many days have passed. For example, chatAdStatus 3
        // gives 3*24*60*60*1000 = 259,200,000 ms. The 24L keeps the product in long arithmetic.
        // The current time is saved immediately, so the next popup waits a full interval.
        if (chatAdStatus > 0 && "2".equals(chatType) && (lastTime <= 0 || ((currentTime - lastTime) > chatAdStatus * 24L * 60 * 60 * 1000))) {
            showPayChatWindow();
            SPUtils.put(getActivity(), "autoChatAdvertTime", currentTime);
        }
        return mView;
    }

    @Override
    public void onResume() {
        // Runs the four refreshes only while the fragment is visible. For a hidden fragment,
        // onHiddenChanged repeats the same calls when it is shown again.
        if (!isHidden()) {
            getData(getListInfoUrl);
            home_ktvip();
            getHomeStudyAlert(getHomeStudyAlertUrl);
            getHomeAlert(getHomeAlertUrl);
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            getData(getListInfoUrl);
            home_ktvip();
            // On being shown again, the same requests run as in onResume, and the scroll view is
            // made focusable in touch mode.
            scrollView.setFocusableInTouchMode(true);
            getHomeStudyAlert(getHomeStudyAlertUrl);
            getHomeAlert(getHomeAlertUrl);
        } else {
            // Closes any VIP or advert web popup still open when the fragment is hidden.
            PopupWebviewUtil.getInstance().hidePop();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        // Both receivers and the chat listener live as long as this view. Each is unregistered
        // only if it exists, then set to null, so setReceiver and setHxContent can register new
        // ones if the view is created again.
        if (CleanReceiver != null) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(CleanReceiver);
            }
            CleanReceiver = null;
        }
        if (HxReceiver != null) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(HxReceiver);
            }
            HxReceiver = null;
        }

        if (messageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
            messageListener = null;
        }
        super.onDestroyView();
    }

    private void findViews(View view) {
        layout = view.findViewById(R.id.layout_title);
        scrollView = view.findViewById(R.id.scroll_desktop);
        wxIcon = view.findViewById(R.id.wx_icon_image);
        wxStateView = view.findViewById(R.id.wx_state_text);
        wxLayout = view.findViewById(R.id.wechat_attch_info);
        userHeadView = view.findViewById(R.id.user_head);
        userNameView = view.findViewById(R.id.user_name);
        userJobView = view.findViewById(R.id.user_job);
        userSchoolView = view.findViewById(R.id.user_school);
        changeSchoolView = view.findViewById(R.id.rl_change_user_status);
        contactFeedbackView = view.findViewById(R.id.rl_contact_feedback);
        mTodayScheduleView = view.findViewById(R.id.today_schedule_list);
        scheduleTitleView = view.findViewById(R.id.title_schedule);
        mFirstGridView = view.findViewById(R.id.first_grid);
        mSecondGridView = view.findViewById(R.id.second_grid);
        mListView = view.findViewById(R.id.thirdly_list);

    }

    private void initViews() {
        // The adapters are created only inside this check. Every later setter that calls
        // notifyDataSetChanged therefore depends on this having run while an activity was
        // attached.
        if (getActivity() != null) {
            StatusBarUtil.initSystemBar(getActivity(), layout);

            userNameView.setText(userName);
            StringBuilder userJobAndSchool = new StringBuilder();
            // The second header line shows the position name, or the user type when the position
            // name is empty.
            if (!IsStringUtil.isEmpty(posName)) {
                userJobAndSchool.append(posName);
            } else {
                userJobAndSchool.append(userType);
            }

            userJobView.setText(userJobAndSchool);

            if (!IsStringUtil.isEmpty(schoolName)) {
                userSchoolView.setText(schoolName);
            }

            // The change-school entry is visible when at least one school is listed.
            // showChangeSchoolWindow iterates this list, so it depends on the list being non-null,
            // which this visibility check ensures.
            if (changeSchoolList != null && changeSchoolList.size() >= 1) {
                changeSchoolView.setVisibility(View.VISIBLE);
            } else {
                changeSchoolView.setVisibility(View.GONE);
            }
            changeSchoolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangeSchoolWindow();
                }
            });

            contactFeedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ISNormalWebviewActivity.class);
                    // The feedback URL is built from the school address and the feedback view
                    // name, and opens in the plain web view activity.
                    intent.putExtra("url", WebUrlParamUtil.generateUrlWithViewname(getActivity(), loginInfo.getSchoolIp(), "feedback.view"));
                    startActivity(intent);
                }
            });

            // The avatar badge colour is chosen from the user type. The avatar is drawn with the
            // user's id, name, image and type.
            int badgeColor = IsStringUtil.getBadgeColorByUserType(getActivity(), userType);
            UserHeadBean bean = new UserHeadBean(userID, userName, userImg, userType, badgeColor);
            ImageViewSetUtil.setISUserAvaterWithoutLogo(getActivity(), userHeadView, bean);

            // Tapping the job, school or name line shows that line's current text as the title of
            // a non-cancelable dialog. Its only button is confirm, whose listener is null.
            userJobView.setOnClickListener(s -> {
                ISAlertDialog dialog = new ISAlertDialog(getActivity(), R.style.ISDialogTheme);
                dialog.setTitle(userJobView.getText());
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.confirm, null);
                dialog.show();
            });

            userSchoolView.setOnClickListener(s -> {
                ISAlertDialog dialog = new ISAlertDialog(getActivity(), R.style.ISDialogTheme);
                dialog.setTitle(userSchoolView.getText());
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.confirm, null);
                dialog.show();
            });

            userNameView.setOnClickListener(s -> {
                ISAlertDialog dialog = new ISAlertDialog(getActivity(), R.style.ISDialogTheme);
                dialog.setTitle(userNameView.getText());
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.confirm, null);
                dialog.show();
            });

            // Each adapter holds its list field by reference. The setters can therefore refresh a
            // section with clear, addAll and notifyDataSetChanged alone.
            mScheduleAdapter = new DesktopScheduleAdapter(scheduleList, getActivity());
            mTodayScheduleView.setAdapter(mScheduleAdapter);
            firstAdapter = new DesktopFirstAdapter(firstList, getActivity());
            mFirstGridView.setAdapter(firstAdapter);
            secondAdapter = new DesktopSecondAdapter(secondList, getActivity());
            mSecondGridView.setAdapter(secondAdapter);
            thirdAdapter = new DesktopThirdAdapter(downList, getActivity());
            mListView.setAdapter(thirdAdapter);
        }
    }

    //UI相关点击的监听
    private void setListener(){
        mFirstGridView.setOnItemClickListener(firstItemClickListener);
        mSecondGridView.setOnItemClickListener(secondItemClickListener);
        mListView.setOnItemClickListener(downItemClickListener);
        // Pull gestures on the scroll view call onRefresh on this fragment.
        scrollView.setOnRefreshListener(this);
    }

    private AdapterView.OnItemClickListener firstItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Rapid repeat taps are dropped, so one tap does not open the same screen twice.
            if (FastDoubleClickUtil.fastDoubleClick()) {
                return;
            }
            // The position indexes firstList directly, because that list is the adapter's data.
            // The tile's view name and parameter decide the target in gotoMyIs.
            gotoMyIs(firstList.get(position).getViewname(), firstList.get(position).getParam());
        }
    };

    private AdapterView.OnItemClickListener secondItemClickListener = new  AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (FastDoubleClickUtil.fastDoubleClick()) {
                return;
            }
            gotoMyIs(secondList.get(position).getViewname(), secondList.get(position).getParam());
        }
    };

    private AdapterView.OnItemClickListener downItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (FastDoubleClickUtil.fastDoubleClick()) {
                return;
            }
            // Bottom-list taps first post the school, user and item title to the server to clear
            // the item's new marker. The screen opens only in cancelTips, after the server
            // answers. The position is passed along so the item can be found again at that point.
            Map<String,Object> params = new HashMap<String, Object>();
            params.put("sl_id", schoolID);
            params.put("userID", userID);
            params.put("iconName", downList.get(position).getTitle());
            cancelTips(schoolIP + getString(R.string.shouye_method_clean_tips), params, position);
        }
    };

    //设置广播接收
    private void setReceiver()
    {
        // Registers the two broadcast receivers this screen listens to. Both are unregistered in
        // onDestroyView.
        if (getActivity() != null && EMClient.getInstance() != null) {

            // The unread-count receiver is registered only if the chat client is connected right
            // now. If the client connects later, no receiver is added until the view is created
            // again.
            if (EMClient.getInstance().isConnected()) {
                //聊天连接时注册广播
                IntentFilter recieverFilter = new IntentFilter();
                recieverFilter.addAction("action.update.unread");
                if (HxReceiver == null) {
                    HxReceiver = new UpdateUIBroadcastReceiver();
                    getActivity().registerReceiver(HxReceiver, recieverFilter);
                }
            }

            IntentFilter cleanTipsFilter = new IntentFilter();
            cleanTipsFilter.addAction("action.is.cleantips");
            // The null check prevents the same receiver from being registered twice when this
            // method is called again.
            if (CleanReceiver == null && getActivity() != null) {
                CleanReceiver = new CleanTipsReceiver();
                getActivity().registerReceiver(CleanReceiver, cleanTipsFilter);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A pull during an active refresh is ignored. Only the home layout is reloaded, not the
        // alerts or popups that onResume also triggers.
        if (!isRefreshing) {
            isRefreshing = true;
            getData(getListInfoUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Cancelled scans or payments go straight to the
        // superclass.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                // 10598 is the request code gotoMyIs uses to start the QR scanner. The scanned
                // text must be JSON with a non-empty "url" key. An empty URL, a missing key or
                // non-JSON text all end in the same toast.
                case 10598:
                    String content = data.getStringExtra("scan_extra");
                    try {
                        JSONObject obj = new JSONObject(content);
                        String url = obj.getString("url");
                        if (!IsStringUtil.isEmpty(url)) {
                            ISFirstWebviewActivity.startActivityWithUrl(getActivity(), url, "", "");
                        } else {
                            showToastMsg(R.string.qrcode_no_url);
                        }
                    } catch (Exception e) {
                        showToastMsg(R.string.qrcode_no_url);
                        e.printStackTrace();
                    }
                    break;
                // 58285 is handled as a finished chat payment. The dialog cannot be cancelled or
                // closed, and its only button ends the process with System.exit. chatType is set
                // to "3" locally and in the shared login info, which gotoMyIs rereads, so the chat
                // tile would then open chat directly.
                case 58285:
                    ISAlertDialog dialog = new ISAlertDialog(getActivity(), R.style.ISDialogTheme);
                    dialog.setTitle(R.string.alert);
                    dialog.setMessage(getString(R.string.chat_pay_success_and_exit));
                    dialog.setPositiveButton(R.string.confirm, (v, d)->{
                        v.dismiss();
                        System.exit(0);
                    });
                    dialog.setCancelable(false);
                    dialog.setCloseViewVisible(false);
                    dialog.show();
                    chatType = "3";
                    loginInfo.setChatType("3");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setScheduleView(ArrayList<DesktopScheduleJsonBean> schedule) {
        // A null or empty schedule hides both the horizontal list and its title. The previous
        // items stay in scheduleList but are no longer visible.
        if(schedule==null||schedule.size()<=0) {
            mTodayScheduleView.setVisibility(View.GONE);
            scheduleTitleView.setVisibility(View.GONE);
            return;
        }
        //有日程要显示
        else {
            mTodayScheduleView.setVisibility(View.VISIBLE);
            scheduleTitleView.setVisibility(View.VISIBLE);
            scheduleList.clear();
            scheduleList.addAll(schedule);
            mScheduleAdapter.notifyDataSetChanged();
        }
    }

    public void setUpView(ArrayList<DesktopFirstJsonBean> up) {

        // The top grid is hidden when it is empty or has more than 10 entries. dealData caps the
        // list at 9 tiles plus the edit tile, so at most 10 arrive from there.
        if(up == null || up.size()<=0 || up.size() > 10) {
            mFirstGridView.setVisibility(View.GONE);
            return;
        }
        mFirstGridView.setVisibility(View.VISIBLE);
        firstList.clear();
        firstList.addAll(up);
        firstAdapter.notifyDataSetChanged();
    }

    public void setSecondView(ArrayList<DesktopSecondJsonBean> middle) {
        // The middle grid accepts 1 to 4 entries. With 5 or more, the whole grid is hidden rather
        // than trimmed.
        if(middle==null||middle.size()<=0 || middle.size() > 4 ){
            mSecondGridView.setVisibility(View.GONE);
            return;
        }
        mSecondGridView.setVisibility(View.VISIBLE);
        secondList.clear();
        secondList.addAll(middle);
        secondAdapter.notifyDataSetChanged();
    }

    public void setDownView(ArrayList<DesktopThirdJsonBean> down) {
        // downList is emptied before the argument is read, so callers must not pass downList
        // itself. CleanTipsReceiver passes a copy for this reason. A null or empty argument leaves
        // an empty, redrawn list.
        downList.clear();
        if(down==null||down.size()<=0){
            thirdAdapter.notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < down.size(); i++) {
            DesktopThirdJsonBean downItem = down.get(i);
            // The chat entry is filtered by chatType. An empty value or "0" drops it. "4" keeps it
            // only for the teacher user type ("教师"). "2" keeps it without chat content. Any other
            // value fills its preview from the chat client before it is added.
            if (downItem.getViewName().contains("ISHuanxinGroupChatViewController")) {
                if (!IsStringUtil.isEmpty(this.chatType) && !"0".equals(this.chatType)) {
                    if ("4".equals(this.chatType)) {
                        if (!"教师".equals(userType)) {
                            continue;
                        }
                    }
                    if (!"2".equals(this.chatType)) {
                        setHxContent(downItem);
                    }
                } else {
                    continue;
                }
            }
            downList.add(downItem);

        }
        // Passing "0" takes the zero branch of setHuanxinBadge, which clears the chat entry's new
        // marker after every reload. Real unread counts arrive afterwards through
        // UpdateUIBroadcastReceiver.
        setHuanxinBadge(String.valueOf(0));

        boolean hasNew = false;
        for (DesktopThirdJsonBean tempItem : downList) {
            if (tempItem.isNew()) {
                hasNew = true;
                break;
            }
        }
        if (getActivity() != null) {
            thirdAdapter.notifyDataSetChanged();
        }
    }

    private void getData(String url) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Adds the shared quan parameters to a local copy, then sends a GET with 15-second
            // read and connect timeouts and caching turned off.
            url = WebUrlParamUtil.getQuanInfoParam(getActivity(), url);
            RequestConfig config = new RequestConfig();
            config.setReadTimeout(15000);
            config.setConnectTimeout(15000);
            config.setNeedCache(false);
            // On success the body is split into the four sections by dealData, and then the WeChat
            // binding state is checked.
            ISHttpUtils.get(url, null, null, new CommonHttpCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // Stopping the refresh and hiding the loader happen in both onSuccess and
                    // onFinish. The isRefreshing flag makes onRefreshComplete run only once,
                    // whichever callback comes first.
                    if (isRefreshing) {
                        isRefreshing = false;
                        scrollView.onRefreshComplete();
                    }
                    hideLoading();
                    dealData(s);
                    getWXData();
                }

                @Override
                public void onFail(String errorNo, String strMsg) {
                    // The failure toasts show the error number or code, not the message text.
                    showToastMsg(errorNo);
                }

                @Override
                public void onFail(int code, String error) {
                    showToastMsg(code);
                }

                @Override
                public void onFinish() {
                    if (isRefreshing) {
                        isRefreshing = false;
                        scrollView.onRefreshComplete();
                    }
                    hideLoading();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onProgress(double progress) {

                }
            }, config);
        }
    }

    private void getHomeStudyAlert(String url) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The ids are appended as a query string to the local url parameter. The field itself
            // keeps its base URL for the next call.
            url += "?sl_id=" + schoolID + "&userID=" + userID;
            RequestConfig config = new RequestConfig();
            config.setReadTimeout(15000);
            config.setConnectTimeout(15000);
            config.setNeedCache(false);
            ISHttpUtils.get(url, null, null, new CommonHttpCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // The fragment can be detached while the request runs, so the dialog is built
                    // only if it is still added to an activity.
                    if (getActivity() != null && isAdded()){
                        TeacherLearnJsonBean bean = new Gson().fromJson(s, TeacherLearnJsonBean.class);
                        // A dialog appears only when the response reports success and carries a
                        // learning item. The positive button opens the item's detail page with
                        // "id=" plus the item id. The negative button posts that id through
                        // updateHomeStudyAlert. Both buttons dismiss the dialog first.
                        if (bean.isSuccess() && bean.getData() != null) {
                            final TeacherLearning data = bean.getData();
                            ISHomeAlertDialog dialog = new ISHomeAlertDialog(getActivity(), R.style.ISDialogTheme);
                            dialog.setTitle(getString(R.string.teacher_learning_alert_title));
                            dialog.setMessage(getString(R.string.teacher_learning_alert_message_study_title) + data.getContentName() + "\n" + getString(R.string.teacher_learning_alert_message_study_content) + data.getDescription());
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(R.string.teacher_learning_positive_btn, (d, v) -> {
                                d.dismiss();
                                ISFirstWebviewActivity.startActivityWithUrl(getActivity(), schoolIP + getString(R.string.teacher_learning_detail_view), "id="+data.getId(), "1");
                            });
                            dialog.setNegativeButton(R.string.teacher_learning_negative_btn, (d, v) -> {
                                d.dismiss();
                                updateHomeStudyAlert(updateHomeStudyAlertUrl, String.valueOf(data.getId()));
                            });
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onFail(String errorNo, String strMsg) {}

                @Override
                public void onFail(int code, String error) {}

                @Override
                public void onFinish() {}

                @Override
                public void onCancelled() {}

                @Override
                public void onProgress(double progress) {}
            }, config);
        }
    }

    private void getHomeAlert(String url) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The school and user ids are posted as a form body. A response whose id is non-empty
            // becomes a non-cancelable dialog, with title, message and both button labels taken
            // from the server.
            HashMap<String, Object> params = new HashMap<>();
            params.put("schoolId", schoolID);
            params.put("userid", userID);
            RequestConfig config = new RequestConfig();
            config.setReadTimeout(15000);
            config.setConnectTimeout(15000);
            config.setNeedCache(false);
            ISHttpUtils.post(url, null, params, new CommonHttpCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (getActivity() != null && isAdded()){
                        HomeAlertSocketJsonBean bean = new Gson().fromJson(s, HomeAlertSocketJsonBean.class);
                        if (bean != null && !IsStringUtil.isEmpty(bean.getId())) {
                            ISHomeAlertDialog dialog = new ISHomeAlertDialog(getActivity(), R.style.ISDialogTheme);
                            dialog.setTitle(bean.getTitleStr());
                            dialog.setMessage(bean.getMessageStr());
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(bean.getPositiveStr(), (d, v) -> {
                                d.dismiss();
                                // Each button first reports the choice for this alert id: true for
                                // the positive button, false for the negative one. The positive
                                // button then follows positiveUrl if that is non-empty.
                                updateHomeAlert(updateHomeAlertUrl, bean.getId(), true);
                                String url = bean.getPositiveUrl();
                                if (IsStringUtil.isEmpty(url)) {
                                    return;
                                }
                                if (url.startsWith("activity://")) {
                                    String param = url.substring(11, url.length());
                                    String[] array = param.split("\\?");
                                    Intent intent = new Intent(array[0]);
                                    if (array.length >= 2) {
                                        String[] paramArray = array[1].split("&");
                                        for (String p : paramArray) {
                                            // Each pair must split into exactly two parts. "a=1"
                                            // becomes a string extra, while "flag" or "a=1=2" is
                                            // skipped. Without a "?", no extras are added.
                                            String[] k = p.split("=");
                                            if (k.length == 2) {
                                                intent.putExtra(k[0], k[1]);
                                            }
                                        }
                                    }
                                    startActivity(intent);
                                } else {
                                    // Any other non-empty URL opens in the first-level web view,
                                    // with "1" as the last argument.
                                    ISFirstWebviewActivity.startActivityWithUrl(getActivity(), url, "", "1");
                                }
                            });
                            dialog.setNegativeButton(bean.getNegativeStr(), (d, v) -> {
                                d.dismiss();
                                updateHomeAlert(updateHomeAlertUrl, bean.getId(), false);
                            });
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onFail(String errorNo, String strMsg) {}

                @Override
                public void onFail(int code, String error) {}

                @Override
                public void onFinish() {}

                @Override
                public void onCancelled() {}

                @Override
                public void onProgress(double progress) {}
            }, config);
        }
    }

    private void updateHomeStudyAlert(String url, String id) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The shared quan parameters are added, then the school id and the learning item id
            // are posted. All callbacks are empty, so the result, including a failure, has no
            // visible effect.
            url = WebUrlParamUtil.getQuanInfoParam(getActivity(), url);
            HashMap<String, Object> params = new HashMap<>();
            params.put("schoolId", schoolID);
            params.put("id", id);
            RequestConfig config = new RequestConfig();
            config.setReadTimeout(15000);
            config.setConnectTimeout(15000);
            config.setNeedCache(false);
            ISHttpUtils.post(url, null, params, new CommonHttpCallback<String>() {
                @Override
                public void onSuccess(String s) {}

                @Override
                public void onFail(String errorNo, String strMsg) {}

                @Override
                public void onFail(int code, String error) {}

                @Override
                public void onFinish() {}

                @Override
                public void onCancelled() {}

                @Override
                public void onProgress(double progress) {}
            }, config);
        }
    }

    private void updateHomeAlert(String url, String id, boolean isRead) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("schoolId", schoolID);
            params.put("id", id);
            // isRead is sent as the text "true" or "false". Like the study update, every callback
            // is empty, so a failure is silent.
            params.put("isRead", String.valueOf(isRead));
            RequestConfig config = new RequestConfig();
            config.setReadTimeout(15000);
            config.setConnectTimeout(15000);
            config.setNeedCache(false);
            ISHttpUtils.post(url, null, params, new CommonHttpCallback<String>() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFail(String errorNo, String strMsg) {

                }

                @Override
                public void onFail(int code, String error) {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onProgress(double progress) {

                }
            }, config);
        }
    }

    private void getWXData() {
        // Runs only while wxflag is empty. The request is started from a new thread, and its
        // callbacks reach the views only through setWxUI, which posts its work to the UI thread.
        if (IsStringUtil.isEmpty(wxflag)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String,Object> params = new HashMap<String, Object>();
                    params.put("sl_id", schoolID);
                    params.put("userID", userID);
                    ISHttpUtils.post(getWxDataUrl, null, params, new CommonHttpCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            // Saves the flag and avatar URL to preferences and to the shared login
                            // info, then redraws the row. Both failure callbacks redraw the row
                            // with whatever flag is already held.
                            GetWxDataJsonBean bean = new Gson().fromJson(s, GetWxDataJsonBean.class);
                            wxflag = bean.getWxflag();
                            wxImage = bean.getWxheadimgurl();
                            SPUtils.put(getActivity(), "wxBindingImg", wxImage);
                            SPUtils.put(getActivity(), "wxFlag", wxflag);
                            loginInfo.setWxBindingImg(wxImage);
                            loginInfo.setWxFlag(wxflag);
                            setWxUI();
                        }

                        @Override
                        public void onFail(String errorNo, String strMsg) {
                            setWxUI();
                        }

                        @Override
                        public void onFail(int code, String error) {
                            setWxUI();
                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onProgress(double progress) {

                        }
                    });
                }
            }).start();
        }
    }

    private void dealData(String data) {
        Gson gson = new Gson();
        HomePageJsonBean bean = gson.fromJson(data,HomePageJsonBean.class);
        ArrayList<DesktopThirdJsonBean> down;
        ArrayList<DesktopFirstJsonBean> up;
        ArrayList<DesktopSecondJsonBean> middle;
        ArrayList<DesktopScheduleJsonBean> schedule;
        ArrayList<DesktopFirstJsonBean> add = new ArrayList<>();
        // Null sections in the JSON become empty lists. The trimming, appending and iterating
        // below then need no null checks.
        if (bean.getDownList() == null) {
            down = new ArrayList<DesktopThirdJsonBean>();
        } else {
            down = bean.getDownList();
        }

        if (bean.getUpList() == null) {
            up = new ArrayList<DesktopFirstJsonBean>();
        } else {
            up = bean.getUpList();
        }

        if (bean.getAddUp() == null) {
            add = new ArrayList<DesktopFirstJsonBean>();
        } else {
            add = bean.getAddUp();
        }

        if (bean.getMiddle() == null) {
            middle = new ArrayList<DesktopSecondJsonBean>();
        } else {
            middle = bean.getMiddle();
        }

        if (bean.getScheduleList() == null) {
            schedule = new ArrayList<DesktopScheduleJsonBean>();
        } else {
            schedule = bean.getScheduleList();
        }

        // Worked example: 7 tiles from the server and 6 added tiles. The first cut keeps 5, adding
        // gives 11, the second cut keeps 9, and the edit tile makes 10, which setUpView still
        // shows.
        if (up != null && up.size() > 5) {
            ArrayList<DesktopFirstJsonBean> tmp = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                DesktopFirstJsonBean bean1 = up.get(i);
                tmp.add(bean1);
            }
            up = tmp;
        }

        up.addAll(add);

        if (up != null && up.size() > 9) {
            ArrayList<DesktopFirstJsonBean> tmp = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                DesktopFirstJsonBean bean1 = up.get(i);
                tmp.add(bean1);
            }
            up = tmp;
        }

        // The edit tile is added when the server sent extra tiles, or when UserInfoUtil.isEduUser
        // rejects this school id.
        if (add.size() > 0 || !UserInfoUtil.isEduUser(schoolID)) {
            up.add(new DesktopFirstJsonBean(getString(R.string.edit), "selfModule.view", "",""));
        }

        // Entries that are null or have an empty mname are removed from both grids. This runs
        // after capping, so the top grid can end up with fewer tiles than the cap.
        Iterator<DesktopFirstJsonBean> iterator1 = up.iterator();
        while (iterator1.hasNext()) {
            DesktopFirstJsonBean deskItem = iterator1.next();
            if (deskItem == null || IsStringUtil.isEmpty(deskItem.getMname())) {
                iterator1.remove();
            }
        }

        Iterator<DesktopSecondJsonBean> iterator2 = middle.iterator();
        while (iterator2.hasNext()) {
            DesktopSecondJsonBean deskItem = iterator2.next();
            if (deskItem == null || IsStringUtil.isEmpty(deskItem.getMname())) {
                iterator2.remove();
            }
        }

        // The sections are applied top to bottom. setDownView may then start chat preview lookups
        // that keep updating downList afterwards.
        setScheduleView(schedule);
        setUpView(up);
        setSecondView(middle);
        setDownView(down);
    }

    private void cancelTips(String url, Map<String, Object> params, final int position) {
        // Only the exact body "true" counts as success. The tapped item is then opened, its new
        // marker cleared and the list redrawn. The item is looked up by position at answer time,
        // so the list must not have been reloaded since the tap.
        ISHttpUtils.post(url, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if ("true".equals(s)) {
                    gotoMyIs(downList.get(position).getViewName(), downList.get(position).getParams());
                    downList.get(position).setNew(false);
                    thirdAdapter.notifyDataSetChanged();
                    boolean isNew = false;
                    for (DesktopThirdJsonBean temp : downList) {
                        if (temp.isNew()) {
                            isNew = true;
                            break;
                        }
                    }
                } else {
                    // Any other body is reported as a network error, and the screen is not opened.
                    showToastMsg(R.string.network_error);
                }
            }

            @Override
            public void onFail(String errorNo, String strMsg) {
                showToastMsg(errorNo);
            }

            @Override
            public void onFail(int code, String error) {
                showToastMsg(code);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgress(double progress) {

            }
        });
    }

    /**
     * 根据未读数设置旺信通Item的提示状态
     * @param count
     */
    private void setHuanxinBadge(String count) {
        // Counts that are not numeric skip both branches and only redraw the list.
        if (BaseStringUtil.isNumeric(count)) {
            // A positive count marks the first chat entry as new and refreshes its preview text
            // and unread count.
            if (Integer.parseInt(count) > 0) {
                for(DesktopThirdJsonBean downitem:downList) {
                    if(downitem.getViewName().contains("ISHuanxinGroupChatViewController")){
                        downitem.setNew(true);
                        setHxContent(downitem);
                        break;
                    }
                }
            } else {
                // Zero clears the chat entry's marker. isNew only decides when to stop: the loop
                // breaks at the chat entry if an earlier entry was already marked new, and
                // otherwise keeps scanning.
                boolean isNew = false;
                for(DesktopThirdJsonBean downtemp:downList) {
                    if (downtemp.getViewName().contains("ISHuanxinGroupChatViewController")) {
                        downtemp.setNew(false);
                        if (isNew) {
                            break;
                        }
                    }

                    if (downtemp.isNew()) {
                        isNew = true;
                    }
                }
            }
        }
        // The list is redrawn whichever branch ran.
        thirdAdapter.notifyDataSetChanged();
    }

    /**
     * Counts retries of setHxContent while the chat client is disconnected. It is reset to 0 as
     * soon as a call finds the client connected.
     */
    private int trySetHxContent = 0;
    /**
     * 设置旺信通的信息内容
     * @param downitem 旺信的Item
     */
    private void setHxContent(DesktopThirdJsonBean downitem)
    {
        // Works only while this view is attached to a window, so a retry that fires after the view
        // is gone does nothing.
        if (getView() != null && getView().isAttachedToWindow() && EMClient.getInstance() != null) {
            if (EMClient.getInstance().isConnected()) {
                trySetHxContent = 0;
                // The unread count shown is the total across all conversations, not only the
                // newest one.
                downitem.setUnCount(String.valueOf(EMClient.getInstance().chatManager().getUnreadMessageCount()));
                List<EMConversation> conversationList = loadConversationList();
                EMConversation conversation;
                if (conversationList == null || conversationList.size() == 0) {
                    downitem.setContent(getString(R.string.no_chat_message));
                } else {
                    // loadConversationList sorts newest first, so index 0 is the most recently
                    // active conversation, and its last message becomes the preview.
                    conversation = conversationList.get(0);
                    //if current conversation exists
                    if (conversation != null) {
                        //get the latest message of this conversation
                        if (conversation.getAllMsgCount() == 0) {
                            downitem.setContent(getString(R.string.no_chat_message));
                        } else {
                            EMMessage message = conversation.getLastMessage();
                            setlastMessage(message, downitem);
                        }
                    } else {
                        downitem.setContent(getString(R.string.no_chat_message));
                    }
                }

                // The listener is bound to the entry passed on first registration. Later calls
                // with another entry instance keep the existing listener.
                if (messageListener == null) {
                    messageListener = new IsEMMessageListener(downitem);
                    EMClient.getInstance().chatManager().addMessageListener(messageListener);
                }
            } else {
                downitem.setContent(getString(R.string.no_chat_message));
                // The counter starts at 0 and is incremented while it is at most 3. A disconnected
                // client therefore gets up to four retries, one second apart, each one re-entering
                // this method on the UI thread.
                if (trySetHxContent <= 3) {
                    trySetHxContent++;
                    new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    setHxContent(downitem);
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            }

        }
    }

    /**
     * Checks run in order and the first match wins, so the containment checks near the top take
     * priority over later exact matches. An empty view name, or an activity that is gone or
     * finishing, only shows the no-more-data toast.
     */
    public void gotoMyIs(final String viewName, final String param) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!IsStringUtil.isEmpty(viewName)) {
                // QR scanning needs both the camera and phone-state permissions. If either is
                // missing, an explanation dialog leads to a runtime request. Once granted, the
                // scanner starts with request code 10598, which onActivityResult reads.
                if (viewName.contains("yxpQrCode")) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent1 = new Intent(getActivity(), ScanQrcodeActivity.class);
                        startActivityForResult(intent1, 10598);
                    } else {
                        PermissionDialog.showPermissionDialog(getActivity(), getString(R.string.permission_qr_code), new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View v) {
                                dialog.dismiss();
                                AndPermission.with(getActivity())
                                        .permission(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
                                        .onGranted(new Action() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                                Intent intent1 = new Intent(getActivity(), ScanQrcodeActivity.class);
                                                startActivityForResult(intent1, 10598);
                                            }
                                        })
                                        .onDenied(new Action() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                                // On denial, camera is checked before phone state.
                                                // Either case offers to open the system settings
                                                // page, and cancel tells the setting service to back
                                                // out. If neither is in the denied list, only a
                                                // toast appears.
                                                if (permissions.contains(Manifest.permission.CAMERA)) {
                                                    final SettingService settingService = AndPermission.permissionSetting(getActivity());
                                                    ISAlertDialog alertDialog = new ISAlertDialog(getActivity(), R.style.ISDialogTheme);
                                                    alertDialog.setTitle(R.string.toast_tishi);
                                                    alertDialog.setMessage(getActivity().getString(R.string.permission_no_camera_qr_code));
                                                    alertDialog.setCancelable(false);
                                                    alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(ISAlertDialog dialog, View v) {
                                                            dialog.dismiss();
                                                            settingService.execute();
                                                        }
                                                    });
                                                    alertDialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(ISAlertDialog dialog, View v) {
                                                            dialog.dismiss();
                                                            settingService.cancel();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                } else if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                                                    final SettingService settingService = AndPermission.permissionSetting(getActivity());
                                                    ISAlertDialog alertDialog = new ISAlertDialog(getActivity(), R.style.ISDialogTheme);
                                                    alertDialog.setTitle(R.string.toast_tishi);
                                                    alertDialog.setMessage(getActivity().getString(R.string.permission_no_phone_info_qr_code));
                                                    alertDialog.setCancelable(false);
                                                    alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(ISAlertDialog dialog, View v) {
                                                            dialog.dismiss();
                                                            settingService.execute();
                                                        }
                                                    });
                                                    alertDialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(ISAlertDialog dialog, View v) {
                                                            dialog.dismiss();
                                                            settingService.cancel();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                } else {
                                                    ToastUtil.showToast(getActivity(), R.string.permission_no_camera_qr_code);
                                                }
                                            }
                                        }).start();
                            }
                        }, null);
                    }
                } else if (viewName.contains("ISHuanxinGroupChatViewController")) {
                    // chatType is reread from the shared login info, so a payment recorded in
                    // onActivityResult takes effect here. "1", "3", and "4" for the teacher type
                    // open chat. "2" shows the paid-chat popup. Anything else shows an
                    // unknown-type toast.
                    chatType = loginInfo.getChatType();
                    if ("1".equals(chatType) || "3".equals(chatType) || ("4".equals(chatType) && "教师".equals(userType))) {
                        gotoChatActivity();
                    } else if ("2".equals(chatType)) {
                        showPayChatWindow();
                    } else {
                        showToastMsg("未知的类型");
                    }
                } else if ("MonitorViewController".equals(viewName)) {
                    // Both monitor screens also log the visit through insertMonitorLog.
                    NewMonitorListLibActivity.startActivity(getActivity());
                    insertMonitorLog();
                } else if ("NewMonitorViewController".equals(viewName)) {
                    MultiChildMonitorListLibActivity.startActivity(getActivity());
                    insertMonitorLog();
                } else if ("message/messageListAll.view".contains(viewName)) {
                    QuanActivity.startActivity(getActivity(),false);
                } else if ("dxOA".equals(viewName)) {
                    // If the external app's package is installed, it is launched. Otherwise an
                    // alert offers to download it.
                    boolean isContain = FindPackage.findByPackageName(getActivity(), getActivity().getString(R.string.dxoa_package));
                    if (isContain) {
                        FindPackage.startApp(getActivity(), getActivity().getString(R.string.dxoa_package), getActivity().getString(R.string.dxoa_openerror));
                    } else {
                        FindPackage.showDownloadAppAlert(getActivity(), getActivity().getString(R.string.alert), getActivity().getString(R.string.dxoa_message), "http://203.0.113.10:8888/Update/Update_New/WebOA_1.APK", getActivity().getString(R.string.dxoa_package));
                    }
                } else if (viewName.contains("myCenter.view")) {
                    SettingActivity.startActivity(getActivity());
                } else if(viewName.contains("MailListViewController")) {
                    PhonePersonMVPActivity.StartPhonePersonActivity(getActivity());
                } else if(viewName.contains("dingweiKaoqin.view")) {
                    KaoqinGroupListActivity.startMyActivity(getActivity(),0);
                } else if(viewName.contains("homeschoolguardian.view")) {
                    HomeSchoolRouteListActivity.startMyActivity(getActivity());
                }else if(viewName.equals("news.view")||viewName.equals("fileND.view")
                        ||viewName.equals("Forum/workClassgzl.view")||viewName.contains("Forum/workListWait.view")) {
                    // These view names open the web view that has a back action, passing the tile
                    // parameter and "1".
                    ISBackWebviewActivity.startActvityWithViewName(getActivity(), viewName, param, "1");
                } else {
                    // Any view name not matched above opens the first-level web view. The param
                    // extra is added only when it is non-empty.
                    if (param != null && !param.equals("")) {
                        Intent intent = new Intent(getActivity(), ISFirstWebviewActivity.class);
                        intent.putExtra("viewname", viewName);
                        intent.putExtra("param", param);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ISFirstWebviewActivity.class);
                        intent.putExtra("viewname", viewName);
                        startActivity(intent);
                    }
                }
            } else {
                showToastMsg(R.string.no_more_data);
            }
        } else {
            showToastMsg(R.string.no_more_data);
        }
    }

    private void showPayChatWindow() {
        // The popup pages come from the chat advert in login info. Its button reads the name,
        // validity and price from the payment data held in DataHolder.
        PopupViewPagerUtil.getInstance().showPop(getActivity(), loginInfo.getChatAd());
        PopupViewPagerUtil.getInstance().setBtnClickListener((v)->{

            String chatPayName = DataHolder.getInstance().getPayChatJsonBean().getChatPayName();
            String chatPayValidity = DataHolder.getInstance().getPayChatJsonBean().getChatPayValidity();
            String priceStr = DataHolder.getInstance().getPayChatJsonBean().getChatPayMoney();
            // Without a price, the payment screen is not opened and a toast explains why.
            if (IsStringUtil.isEmpty(priceStr)) {
                showToastMsg(R.string.pay_no_price);
                return;
            }
            try {
                // The service name is URL-decoded as UTF-8, and a fixed default name is used when
                // it is empty. The fragment itself is passed as the first argument to the payment
                // screen.
                chatPayName = URLDecoder.decode(IsStringUtil.isEmpty(chatPayName) ? "IS平台专线服务" : chatPayName, "UTF-8");
                PayAllActivity.startPayActivity(this,chatPayName,priceStr,"","",chatPayValidity,"CHAT","");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
        PopupViewPagerUtil.getInstance().setOnDismissListener((d)->{
            isShowingVPNAlert = false;
        });
        // Set after the popup is shown and cleared by its dismiss listener. home_ktvip stays quiet
        // while this popup is up.
        isShowingVPNAlert = true;
    }


    private void gotoChatActivity() {
        // Returns quietly when detached, because every branch below needs the activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // From Android 11 (API 30) on, chat setup starts without asking for storage access. Below
        // that, write access to external storage must be granted first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            initChat();
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initChat();
        } else {
            PermissionDialog.showPermissionDialog(getActivity(), getString(R.string.permission_no_write_sdcard_chat), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View v) {
                    dialog.dismiss();
                    AndPermission.with(getActivity())
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted((permission) -> {
                                initChat();
                            }).onDenied((permission) -> {
                        // If the user chose never to be asked again, a dialog offers the system
                        // settings page. Otherwise only a toast is shown.
                        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                            final SettingService setting = AndPermission.permissionSetting(getActivity());
                            ISAlertDialog.createDialog(getContext(), R.string.alert, getString(R.string.permission_no_write_sdcard_chat),
                                    R.string.confirm, new ISAlertDialog.OnClickListener() {
                                        @Override
                                        public void OnClick(ISAlertDialog dialog, View v) {
                                            setting.execute();
                                            dialog.dismiss();
                                        }
                                    }, R.string.cancel, new ISAlertDialog.OnClickListener() {
                                        @Override
                                        public void OnClick(ISAlertDialog dialog, View v) {
                                            setting.cancel();
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            ToastUtil.showToast(getActivity(), R.string.permission_no_write_sdcard_chat);
                        }
                    }).start();
                }
            }, null);
        }
    }


    private void initChat() {
        // The loading dialog opened here stays until the chat init callback answers, with either
        // success or failure.
        showLoading(R.string.chat_init_loading, true);
        Map<String, Object> params = new HashMap<>();
        // The nickname is the user name followed directly by the user type, with no separator. The
        // same string is stored as the chat name on success.
        params.put("nickname", userName + userType);
        params.put("userid", userID);
        params.put("slid", schoolID);
        ChatOperationUtil.initChat(getActivity(), schoolIP, params, new IBaseModel.IBaseCallBack() {
            @Override
            public void onSuccess() {
                hideLoading();
                // Guards against the application having lost its login info while the request was
                // running.
                if (app == null || app.getLoginInfo() == null) {
                    showToastMsg(R.string.network_error);
                    return;
                }
                LoginResultInfoBean loginInfo = app.getLoginInfo();
                // The chat id and password are read back from the params map that was handed to
                // ChatOperationUtil.initChat and saved into login info before the chat screen
                // opens. String.valueOf turns a missing entry into the text "null".
                loginInfo.setChatUserId(String.valueOf(params.get("huanxinID")));
                loginInfo.setChatPassword(String.valueOf(params.get("password")));
                loginInfo.setChatName(userName + userType);
                ChatActivity.startChatActivity(getActivity());
                EasePushUtils.getToken(getActivity());
            }

            @Override
            public void onFail() {
                hideLoading();
                showToastMsg(R.string.network_error);
            }

            @Override
            public void onProgress() {

            }
        });
    }

    private void insertMonitorLog() {
        // Logs a monitor visit on a background thread. It sends privid 18001 with the user and
        // school details and ignores the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String monitorHistoryUrl = schoolIP + getString(R.string.method_monitor_insert_history);
                Map<String,Object> params = new HashMap<String, Object>();
                params.put("privid", "18001");
                params.put("userid", userID);
                params.put("sl_id", schoolID);
                params.put("username", userName);
                params.put("usertype", userType);

                ISHttpUtils.post(monitorHistoryUrl, null, params, new CommonHttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        //这里什么也不用干啦
                    }

                    @Override
                    public void onFail(String errorNo, String strMsg) {

                    }

                    @Override
                    public void onFail(int code, String error) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onProgress(double progress) {

                    }
                });

            }
        }).start();
    }

    /**
     * Chat SDK callbacks arrive off the UI thread, so each refresh of the chat entry's preview is
     * posted to the UI thread first. Read, delivered, recalled and changed events are ignored.
     */
    private class IsEMMessageListener implements EMMessageListener {

        private DesktopThirdJsonBean downItem;

        IsEMMessageListener(DesktopThirdJsonBean downItem) {
            this.downItem = downItem;
        }

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> setHxContent(downItem));
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
            for (EMMessage message : messages) {
                EMMessageBody msgBody = message.getBody();
                // For command messages with action "revockMessage", the referenced message gets
                // the attribute isUserRevoke="1", is saved back to its conversation and marked
                // read. A revoke whose target message is not found locally is skipped.
                if (msgBody instanceof EMCmdMessageBody) {
                    EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) msgBody;
                    String action = cmdMsgBody.action();
                    if ("revockMessage".equals(action)) {
                        String revockMessageId = message.getStringAttribute("revockMessageId", "");
                        String ChatUserNick = message.getStringAttribute("ChatUserNick", "");
                        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.conversationId());

                        EMMessage revokeMessage = EMClient.getInstance().chatManager().getMessage(revockMessageId);
                        if (revokeMessage != null) {
                            revokeMessage.setAttribute("isUserRevoke", "1");
                            conversation.updateMessage(revokeMessage);
                            conversation.markMessageAsRead(revockMessageId);
                        }
                    }
                }
            }

            // The preview is refreshed after every batch of command messages, whether or not it
            // contained a revoke.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> setHxContent(downItem));
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
            //收到已送达回执
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            //消息被撤回
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    }

    /**
     * 更新旺信通消息数量
     */
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The unread count arrives as a string extra and goes straight to setHuanxinBadge,
            // which ignores values that are not numeric.
            if (intent.getAction().equals("action.update.unread")) {
                String unRead = intent.getStringExtra("unread");
                setHuanxinBadge(unRead);
            }
        }
    }

    /**
     * 更新首页提示红点的广播接收器
     */
    public class CleanTipsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.is.cleantips".equals(intent.getAction())) {
                // A valid index clears that item's marker. The list is then rebuilt through
                // setDownView from a copy, because setDownView empties downList before reading its
                // argument.
                int position = intent.getIntExtra(CLEAN_POSTITION, -1);
                if (position >= 0) {
                    downList.get(position).setNew(false);
                    ArrayList<DesktopThirdJsonBean> tempArray = new ArrayList<>(downList);
                    setDownView(tempArray);
                }
            }
        }
    }

    private void setWxUI() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Views are touched only on the UI thread, because getWXData reaches this method from
            // a network callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A WeChatViewFlag of 1 hides the whole binding row, and none of the state
                    // below is drawn.
                    if (loginInfo.getWeChatViewFlag() == 1) {
                        wxLayout.setVisibility(View.GONE);
                        return;
                    }
                    wxLayout.setVisibility(View.VISIBLE);
                    // When bound ("1"), the icon and text turn green and a tap only shows an
                    // information alert. Otherwise they use the default title colour and a tap
                    // opens the WeChat binding web page.
                    if (!IsStringUtil.isEmpty(wxflag) && wxflag.equals(GET_WX_FLAG_SUCC)) {
                        wxIcon.setTextColor(UIUtils.getColor(getContext(), R.color.wechat_green));
                        wxStateView.setTextColor(UIUtils.getColor(getContext(), R.color.wechat_green));
                        wxIcon.setText(R.string.icon_font_wx_real_bind);
                        wxStateView.setText(R.string.wx_is_bind);
                        wxLayout.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                AlertUtil.showConfirmAlert(getContext(), R.string.alert, R.string.alert_is_real_bind_wx, R.string.confirm);
                            }
                        });
                    } else {
                        wxIcon.setTextColor(UIUtils.getColor(getContext(), R.color.default_title_text_color));
                        wxStateView.setTextColor(UIUtils.getColor(getContext(), R.color.default_title_text_color));
                        wxIcon.setText(R.string.icon_font_wx_not_bind);
                        wxStateView.setText(R.string.wx_is_not_bind);
                        wxLayout.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                BindWXWebviewActivity.startActivityWithUrl(getActivity(), schoolIP + getString(R.string.view_name_bind_weixin), "");
                            }
                        });
                    }
                }
            });
        }
    }

    public void home_ktvip(){
        // Runs on every resume and every re-show, but stays quiet while the paid-chat popup is
        // open.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (isShowingVPNAlert) {
            return;
        }
        int needShowAdvert = loginInfo.isNeedShowAdvert();
        String AdvertUrl = loginInfo.getAdvertshowUrl();
        int isRepeatAdvert = loginInfo.isRepeatAdvert();//为1则一直弹出,0则第一次进入弹出
        int isVip = ((ISApplication) getActivity().getApplication()).getLoginInfo().getIsVip();
        String viewUrl;//显示的网址
        // A parent ("家长" user type) with isVip 2 gets the VIP page first. The advert may follow
        // once that page is dismissed. Everyone else gets the advert directly, if it is enabled.
        if ("家长".equals(userType) && isVip == 2) {
            viewUrl = WebUrlParamUtil.generateUrlWithViewname(getActivity(), schoolIP, "vipinfonew.view") + "&payflag=2";
            PopupWebviewUtil.getInstance().showPop(getActivity(), viewUrl);
            PopupWebviewUtil.getInstance().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Advert rule: the enabled flag is 1, the URL is non-empty, and either
                    // repeating is on or this fragment has not shown the advert yet. For example,
                    // isRepeatAdvert 0 shows it on the first eligible resume only, while 1 shows
                    // it every time.
                    if (needShowAdvert == 1 && !IsStringUtil.isEmpty(AdvertUrl) && (isRepeatAdvert != 0 || !adertBeenShown)) {
                        String advertUrl = WebUrlParamUtil.generateUrlWithUrl(getActivity(), AdvertUrl);
                        PopupWebviewUtil.getInstance().showPop(getActivity(), advertUrl);
                        adertBeenShown = true;
                    }
                }
            });
        } else if (needShowAdvert == 1 && !IsStringUtil.isEmpty(AdvertUrl) && (isRepeatAdvert != 0 || !adertBeenShown)) {
            viewUrl = WebUrlParamUtil.generateUrlWithUrl(getActivity(), AdvertUrl);
            PopupWebviewUtil.getInstance().showPop(getActivity(), viewUrl);
            adertBeenShown = true;
        }
    }

    private void showChangeSchoolWindow() {
        // The popup object is reused, but its content view is inflated again on every opening.
        if(pop == null)
        {
            pop = new PopupWindow();
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.change_school, null);
        NoScrollListViewUtil listView = (NoScrollListViewUtil)popupView.findViewById(R.id.lv_change_school);
        Button confirm = (Button)popupView.findViewById(R.id.btn_confirm);
        TextView closeView = (TextView)popupView.findViewById(R.id.close_view);
        RelativeLayout layout = (RelativeLayout)popupView.findViewById(R.id.layout);
        pop.setContentView(popupView);
        pop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Tapping the background, the confirm button or the close text all simply dismiss the
        // popup.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        final ChangeSchoolAdapter adapter = new ChangeSchoolAdapter(changeSchoolList, getActivity(), loginInfo);
        listView.setAdapter(adapter);

        // The entry flagged current (value 1) is selected in advance. If none is flagged, no row
        // is selected.
        for (int i = 0; i < changeSchoolList.size(); i++){
            if (1 == changeSchoolList.get(i).getCurrent()){
                adapter.setSelect(i);
                break;
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectBean = changeSchoolList.get(position);
                // Tapping the school already in use does nothing, and the popup stays open.
                if (1 == selectBean.getCurrent()){
                    return;
                }
                adapter.setSelect(position);
                // The chosen school's stored password is decrypted. If decryption throws, the
                // logged-in password is used instead. The chosen account then goes through the
                // login screen, and this activity finishes.
                String password = loginInfo.getPassword();
                try {
                    password = AESCodingUtils.aES128Decrypt_UrlSafe(selectBean.getPassword(), "PLACEHOLDER_KEY_");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                InputUserAndPasswordActvity.startInputUserAndPasswordActivityAndChangeSchool(getActivity(), selectBean.getUserId(), password, selectBean.getSchoolId());

                pop.dismiss();
                getActivity().finish();
            }
        });

        // The popup is shown at the bottom centre of the window, with no offset.
        pop.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 设置聊天Item的最后一条消息和时间
     *
     * @param message     最后一条消息
     * @param downBean    三级item
     */
    private void setlastMessage(EMMessage message, DesktopThirdJsonBean downBean) {
        // A missing message or body shows the generic latest-message text with an empty time.
        if (downBean == null) {
            return;
        }
        if (message == null || message.getBody() == null) {
            downBean.setContent(getString(R.string.latest_message));
            downBean.setLastTime("");
            return;
        }
        String sentBy = message.getStringAttribute("ChatUserNick", "");
        downBean.setLastTime(getSendTime(message.getMsgTime()));
        // The preview is "nick:digest" when the message carries a ChatUserNick attribute, and the
        // digest alone otherwise. An empty result falls back to the generic text.
        String lastMessageText = IsStringUtil.isEmpty(sentBy) ? EaseCommonUtils.getMessageDigest(message, getContext()) : sentBy + ":" + EaseCommonUtils.getMessageDigest(message, getContext());
        if (IsStringUtil.isEmpty(lastMessageText)) {
            downBean.setContent(getString(R.string.latest_message));
        } else {
            downBean.setContent(lastMessageText);
        }

        // Finds the list entry with the same view name, taking the last one if several match. That
        // entry is replaced at the same index by a new object that copies the preview fields. The
        // redraw is posted to the UI thread.
        if (downList != null && downList.size() > 0) {
            DesktopThirdJsonBean temp = null;
            for (DesktopThirdJsonBean desktopThirdJsonBean : downList) {
                if (desktopThirdJsonBean.getViewName().equals(downBean.getViewName())) {
                    temp = desktopThirdJsonBean;
                }
            }

            if (temp != null){
                int position = downList.indexOf(temp);
                DesktopThirdJsonBean newBean = new DesktopThirdJsonBean();
                newBean.setUnCount(downBean.getUnCount());
                newBean.setContent(downBean.getContent());
                newBean.setImagePath(downBean.getImagePath());
                newBean.setLastTime(downBean.getLastTime());
                newBean.setNew(downBean.isNew());
                newBean.setParams(downBean.getParams());
                newBean.setTitle(downBean.getTitle());
                newBean.setViewName(downBean.getViewName());
                downList.remove(temp);
                downList.add(position, newBean);
            }
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thirdAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 获取发送时间
     */
    private String getSendTime(long time) {
        // Returns a relative time label: just now, minutes, hours or days, each as a whole number.
        Date curDate = new Date(System.currentTimeMillis());
        long timeLong = curDate.getTime() - time;
        // A message time later than now is also labelled just now.
        if (timeLong < 0) {
            return "刚刚";
        }
        if (timeLong <= 60 * 1000) {
            return "刚刚";
        } else if (timeLong > 60 * 1000 && timeLong <= 60 * 60 * 1000) {
            // Integer division rounds down. 90,000 ms gives 1 minute, and exactly 3,600,000 ms
            // still lands here as 60 minutes. 7,200,000 ms gives 2 hours, exactly 86,400,000 ms
            // gives 24 hours, and 172,800,000 ms gives 2 days.
            return (int) (timeLong / (60 * 1000)) + "分钟前";
        } else if (timeLong > 60 * 60 * 1000 && timeLong <= 24 * 60 * 60 * 1000) {
            return (int) (timeLong / (60 * 60 * 1000)) + "小时前";
        } else {
            return (int) (timeLong / (24 * 60 * 60 * 1000)) + "天前";
        }
    }

    /**
     * 返回所有的的EMConversation list
     *
     * @return
     */
    protected List<EMConversation> loadConversationList() {
        // 获取所有会话，包括陌生人
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        // 过滤掉messages size为0的conversation
        // 用Pair保存最后一条消息的时间，保证排序过程中时间不变
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // The map's monitor is held while it is iterated. Conversations with no loaded messages
        // are skipped, so their missing last message never has to be read.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        // A sorting error is only logged, and the list is then returned in the map's iteration
        // order.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * 根据最后一条消息的时间倒序排序
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> usernames) {
        // Newest first: when con2 is later, 1 is returned, which puts con2 before con1. Equal
        // times return 0, and because Collections.sort is stable, ties keep their existing order.
        Collections.sort(usernames, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {
                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first.longValue() > con1.first.longValue()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }
}
