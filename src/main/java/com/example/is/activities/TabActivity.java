package com.example.is.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.is.BuildConfigConstant;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.activities.pay.PayAllActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.tab.TabBarItemBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.chat.ChatShareUtil;
import com.example.is.utils.tool.DataHolder;
import com.example.is.utils.tool.OpenAppUtil;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.ui.PopupViewPagerUtil;
import com.example.is.utils.ui.badge.badgeNew.BadgerManger;
import com.hihonor.push.sdk.HonorPushClient;
import com.hyphenate.chat.EMClient;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.isptchat.utils.EasePushUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts up to six bottom tabs. Each visible tab is a TabBarItemBean bound to one of six fixed
 * layout slots, and its fragment is created on first selection, then switched by hide and show.
 */
public class TabActivity extends BaseActivitySimple implements View.OnClickListener {
	
	private String schoolID;
	private String userID;
	private String userType;
	private String chatImg;
	private String chatName;
	private String chatType;
	private String chatPayMoney;
	private String schoolIP;
	private LoginResultInfoBean loginInfo;
	public boolean is_fanti;
	private ProgressDialog progressDialog;
	private int naviColor;
	private int btnColor;
	private int tabBtnUnselectedTextColor;
	private UpdateUIBroadcastReceiver updateUIBroadReceiver;
	private String homeUrl;
	private boolean contactVisibile = true;

	private final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";
	private final String CHAT_PAY_FROM_LIST = "com.example.is.fragments.FirstFragment";
	private final String CHAT_PAY_FROM_TAB = "com.example.is.activities.TabActivity";
	private final String insertLocation = "insertLocation";

	public TextView hxBadgeView;
	public static ImageView tipsMessage;
	public ImageView home_tips;
	private String lontitudes;
	private String AddrStrs;
	private String Latitudes;
	private FragmentManager fragmentManager;
	private TabBarItemBean firstItem;
	private TabBarItemBean secondItem;
	private TabBarItemBean thirdItem;
	private TabBarItemBean fourthItem;
	private TabBarItemBean fifthItem;
	private TabBarItemBean sixItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//如果apk在内存中被杀死过，则在这里回收前负责处理Fragment的步骤。
		if (savedInstanceState != null) {
			// Dropping the saved fragment state before super.onCreate stops the FragmentManager
			// from restoring old fragments. The item beans always start with no fragment, so
			// restored copies would pile up unreferenced under R.id.content. This must stay ahead
			// of super.onCreate.
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//透明化状态栏
		StatusBarUtil.setTransparentForWindow(this);
		//添加模拟的StatusBar
		StatusBarUtil.addTranslucentView(this, 0);
		NotificationManagerCompat.from(this).areNotificationsEnabled();

		loginInfo = ((ISApplication) getApplication()).getLoginInfo();
		schoolID = loginInfo.getSchoolID();
		userID = loginInfo.getUserID();
		userType = loginInfo.getUserType();
		schoolIP = loginInfo.getSchoolIp();

		chatType = loginInfo.getChatType();
		chatPayMoney = loginInfo.getChatPayMoney();
		chatName = loginInfo.getChatName();
		chatImg = loginInfo.getChatPhoto();

		String naviColorStr = loginInfo.getNavicolor();//导航条颜色
		String btnColorStr = loginInfo.getBtnColor();//应用内功能按钮颜色
		homeUrl = loginInfo.getHomeUrl();
		contactVisibile = loginInfo.getContactVisibility();

		// The server sends colors as "0x" plus hex digits; "0xFF3366" becomes "#FF3366".
		// Color.parseColor throws IllegalArgumentException unless 6 or 8 hex digits follow the
		// prefix.
		if (naviColorStr != null && naviColorStr.contains("0x")) {
			naviColor = Color.parseColor(naviColorStr.replace("0x", "#"));
		} else {
			naviColor = UIUtils.getColor(this, R.color.zhuangtailan);
		}

		if (btnColorStr != null && btnColorStr.contains("0x")) {
			btnColor = Color.parseColor(btnColorStr.replace("0x", "#"));
		} else {
			btnColor = UIUtils.getColor(this, R.color.default_btn_bg);
		}

		// initViews needs the layout set first, and setTabSelection below needs both initViews and
		// fragmentManager.
		setContentView(R.layout.tab_layout);
		tabBtnUnselectedTextColor = UIUtils.getColor(this, R.color.tab_text_unselect);
		initViews();
		fragmentManager = getSupportFragmentManager();

		bindpush();

		// 第一次启动时选中第0个tab
		setTabSelection(0);

		//判断用户启动App时有无定向参数需要处理
		if (!TextUtils.isEmpty(OpenAppUtil.OPEN_APP_LAUNCHER_FLAG)) {
			String flag = OpenAppUtil.OPEN_APP_LAUNCHER_FLAG;

			switch (flag) {
				case "webview":
					String param = OpenAppUtil.OPEN_APP_LAUNCHER_PARAM;
					if (!WebUrlParamUtil.isOutsideSchoolServer(this, param)) {
						ISFirstWebviewActivity.startActivityWithUrl(this, BaseStringUtil.getUnNullString(param), "", "");
					}
					break;
			}
			//还原
			OpenAppUtil.OPEN_APP_LAUNCHER_FLAG = "";
			OpenAppUtil.OPEN_APP_LAUNCHER_PARAM = "";
		}
	}

	/**
	 * 为当前用户推送绑定别名，仅小米设备在这里设置。
	 * 别名规则：schoolID_userID
	 */
	public void bindpush() {
		// The alias is set only on Xiaomi devices that match none of the other vendor checks. For
		// example, schoolID "12" and userID "345" give the alias "12_345".
		boolean oppoflag = Build.MANUFACTURER.toUpperCase().contains("OPPO") || Build.MANUFACTURER.toUpperCase().contains("ONEPLUS") || Build.MANUFACTURER.toUpperCase().contains("REALME");
		boolean hwflag = Build.MANUFACTURER.toUpperCase().contains("HUAWEI");
		boolean vvflag = Build.MANUFACTURER.toUpperCase().contains("VIVO");
		if (!oppoflag
				&& !(Build.BRAND.toUpperCase().contains("HONOR") && HonorPushClient.getInstance().checkSupportHonorPush(this))//荣耀push
				&& !hwflag
				&& !vvflag
				&& Build.MANUFACTURER.toUpperCase().contains("XIAOMI")) {
			MiPushClient.setAlias(getApplicationContext(),
					schoolID + "_" + userID, "");
		}
	}

	@Override
	protected void onDestroy() {
		// The first fragment is hidden and all others are removed. commitAllowingStateLoss is used
		// because state may already be saved during destroy, and plain commit() would throw
		// IllegalStateException.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		removeOtherFragment(transaction);
		transaction.commitAllowingStateLoss();
		if (updateUIBroadReceiver != null) {
			// The receiver is registered at most once, in onResume, and unregistered only here.
			unregisterReceiver(updateUIBroadReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		View firstLayout = findViewById(R.id.first_layout);
		View secondLayout = findViewById(R.id.second_layout);
		View thirdLayout = findViewById(R.id.third_layout);
		View fourthLayout = findViewById(R.id.fourth_layout);
		View fifthLayout = findViewById(R.id.fifth_layout);
		View sixLayout = findViewById(R.id.six_layout);

		ImageView firstTipsView = findViewById(R.id.first_msg_tips);
		ImageView secondTipsView = findViewById(R.id.second_msg_tips);
		ImageView thirdTipsView = findViewById(R.id.third_msg_tips);
		ImageView fourthTipsView = findViewById(R.id.fourth_msg_tips);
		ImageView fifthTipsView = findViewById(R.id.fifth_msg_tips);
		ImageView sixTipsView = findViewById(R.id.six_msg_tips);

		TextView firstTipsNumView = findViewById(R.id.first_msg_num_tips);
		TextView secondTipsNumView = findViewById(R.id.second_msg_num_tips);
		TextView thirdTipsNumView = findViewById(R.id.third_msg_num_tips);
		TextView fourthTipsNumView = findViewById(R.id.fourth_msg_num_tips);
		TextView fifthTipsNumView = findViewById(R.id.fifth_msg_num_tips);
		TextView sixTipsNumView = findViewById(R.id.six_msg_num_tips);

		IconFontTextView firstImage = findViewById(R.id.first_image_text);
		IconFontTextView secondImage = findViewById(R.id.second_image_text);
		IconFontTextView thirdImage = findViewById(R.id.third_image_text);
		IconFontTextView fourthImage = findViewById(R.id.fourth_image_text);
		IconFontTextView fifthImage = findViewById(R.id.fifth_image_text);
		IconFontTextView sixImage = findViewById(R.id.six_image_text);

		TextView firstName = findViewById(R.id.first_text);
		TextView secondName = findViewById(R.id.second_text);
		TextView thirdName = findViewById(R.id.third_text);
		TextView fourthName = findViewById(R.id.fourth_text);
		TextView fifthName = findViewById(R.id.fifth_text);
		TextView sixName = findViewById(R.id.six_text);

		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		fifthLayout.setOnClickListener(this);
		sixLayout.setOnClickListener(this);

		// The order of this list decides tab positions. Entry i is bound to the i-th layout slot,
		// and show_position and setTabSelection use the same index.
		List<String> fragmentValueList = new ArrayList<>();
		//显示配置中心是否配置了首页url;如果配置了，并且配置中心没有首页项，则加入首页项。
		if (!IsStringUtil.isEmpty(homeUrl) &&
				!"com.example.is.fragments.HomeFragment".equals(BuildConfigConstant.TAB_BAR_ARRAY[0])) {
			fragmentValueList.add("com.example.is.fragments.HomeFragment");
		}

		Collections.addAll(fragmentValueList, BuildConfigConstant.TAB_BAR_ARRAY);
		//判断需不需要显示消息tab,appConfig类型为空（未提供该字段）没有登陆时也隐藏
		if (IsStringUtil.isEmpty(chatType)) {
			fragmentValueList.remove("com.example.is.fragments.ChatFragment");
		} else if ("0".equals(chatType)) {//关闭聊天功能
			fragmentValueList.remove("com.example.is.fragments.ChatFragment");
		} else if ("2".equals(chatType)) {//收费聊天
			fragmentValueList.remove("com.example.is.fragments.ChatFragment");
		} else if ("4".equals(chatType)) {//收费聊天(教师免费)
			if (!"教师".equals(userType)) {
				fragmentValueList.remove("com.example.is.fragments.ChatFragment");
			}
		}

		if (!contactVisibile) {
			fragmentValueList.remove("com.example.is.fragments.PhoneContactFragment");
		}

		for (int i = 0; i < fragmentValueList.size(); i++) {
			String fragmentName = fragmentValueList.get(i);
			TabBarItemBean itemBean = initTabBar(fragmentName);
			// An unknown name is skipped, but i still advances. That slot's item field stays null
			// and its layout is never made visible here. For [A, unknown, B], B lands in the third
			// slot.
			if (itemBean == null)
				continue;

			switch (i) {
				case 0:
					itemBean.setIconImage(firstImage);
					itemBean.setLayout(firstLayout);
					itemBean.setNameView(firstName);
					itemBean.setTipsView(firstTipsView);
					itemBean.setTipsNumView(firstTipsNumView);

					firstItem = itemBean;
					break;
				case 1:
					itemBean.setIconImage(secondImage);
					itemBean.setLayout(secondLayout);
					itemBean.setNameView(secondName);
					itemBean.setTipsView(secondTipsView);
					itemBean.setTipsNumView(secondTipsNumView);

					secondItem = itemBean;

					break;
				case 2:
					itemBean.setIconImage(thirdImage);
					itemBean.setLayout(thirdLayout);
					itemBean.setNameView(thirdName);
					itemBean.setTipsView(thirdTipsView);
					itemBean.setTipsNumView(thirdTipsNumView);

					thirdItem = itemBean;

					break;
				case 3:
					itemBean.setIconImage(fourthImage);
					itemBean.setLayout(fourthLayout);
					itemBean.setNameView(fourthName);
					itemBean.setTipsView(fourthTipsView);
					itemBean.setTipsNumView(fourthTipsNumView);

					fourthItem = itemBean;

					break;
				case 4:
					itemBean.setIconImage(fifthImage);
					itemBean.setLayout(fifthLayout);
					itemBean.setNameView(fifthName);
					itemBean.setTipsView(fifthTipsView);
					itemBean.setTipsNumView(fifthTipsNumView);

					fifthItem = itemBean;

					break;
				case 5:
					itemBean.setIconImage(sixImage);
					itemBean.setLayout(sixLayout);
					itemBean.setNameView(sixName);
					itemBean.setTipsView(sixTipsView);
					itemBean.setTipsNumView(sixTipsNumView);

					sixItem = itemBean;
					break;
				default:
					// 最多六个tab
					return;
			}

			itemBean.getLayout().setVisibility(View.VISIBLE);
			itemBean.getNameView().setText(itemBean.getTabBarNmae());
			itemBean.getIconImage().setTextColor(UIUtils.getColor(this, R.color.tab_bar_gray));
			itemBean.getIconImage().setText(itemBean.getUnSelectStringId());
			// home_tips and hxBadgeView stay null when their tab is absent. setHuanxinBadge checks
			// for that.
			if ("com.example.is.fragments.FirstFragment".equals(itemBean.getFragmentName())) {
				home_tips = itemBean.getTipsView();
			} else if ("com.example.is.fragments.ChatFragment".equals(itemBean.getFragmentName())) {
				hxBadgeView = itemBean.getTipsNumView();
			}
		}
	}

	private TabBarItemBean initTabBar(String fragmentName) {
		TabBarItemBean itemBean = new TabBarItemBean();
		switch (fragmentName) {
			case "com.example.is.fragments.HomeFragment":
				itemBean.setSelectStringId(R.string.icon_font_tab_bar_web_select);
				itemBean.setUnSelectStringId(R.string.icon_font_tab_bar_web_unselect);
				itemBean.setTabBarNmae(getString(R.string.tabBar_name_home_fragment));
				itemBean.setFragmentName(fragmentName);
				break;
			case "com.example.is.fragments.FirstFragment":
				itemBean.setSelectStringId(R.string.icon_font_tab_bar_home_select);
				itemBean.setUnSelectStringId(R.string.icon_font_tab_bar_home_unselect);
				itemBean.setTabBarNmae(getString(R.string.tabBar_name_first_fragment));
				itemBean.setFragmentName(fragmentName);
				break;
			case "com.example.is.fragments.ChatFragment":
				itemBean.setSelectStringId(R.string.icon_font_tab_bar_chat_select);
				itemBean.setUnSelectStringId(R.string.icon_font_tab_bar_chat_unselect);
				itemBean.setTabBarNmae(getString(R.string.tabBar_name_chat_fragment));
				itemBean.setFragmentName(fragmentName);
				break;
			case "com.example.is.fragments.ThirdFragment":
				itemBean.setSelectStringId(R.string.icon_font_tab_bar_find_select);
				itemBean.setUnSelectStringId(R.string.icon_font_tab_bar_find_unselect);
				itemBean.setTabBarNmae(getString(R.string.tabBar_name_third_fragment));
				itemBean.setFragmentName(fragmentName);
				break;
			case "com.example.is.fragments.PhoneContactFragment":
				itemBean.setSelectStringId(R.string.icon_font_tab_bar_contact_select);
				itemBean.setUnSelectStringId(R.string.icon_font_tab_bar_contact_unselect);
				itemBean.setTabBarNmae(getString(R.string.tabBar_name_contact_fragment));
				itemBean.setFragmentName(fragmentName);
				break;
			case "com.example.is.fragments.FourthFragment":
				itemBean.setSelectStringId(R.string.icon_font_tab_bar_myis_select);
				itemBean.setUnSelectStringId(R.string.icon_font_tab_bar_myis_unselect);
				itemBean.setTabBarNmae(getString(R.string.tabBar_name_fourth_fragment));
				itemBean.setFragmentName(fragmentName);
				break;
			case "com.example.is.fragments.TutoringFragment":
				itemBean.setSelectStringId(R.string.icon_font_tab_bar_tutoring_select);
				itemBean.setUnSelectStringId(R.string.icon_font_tab_bar_tutoring_unselect);
				itemBean.setTabBarNmae(getString(R.string.tabBar_name_tutoring_fragment));
				itemBean.setFragmentName(fragmentName);
				break;
			default:
				return null;
		}

		return itemBean;
	}

	/**
	 * Shows the chat unread count on the chat tab and always passes the raw count to the app
	 * badge, even when the tab view is absent.
	 */
	private void setHuanxinBadge() {
		int unread = EMClient.getInstance().chatManager().getUnreadMessageCount();
		if (hxBadgeView != null) {
			if (unread > 0) {
				// Counts above 99 are capped for display. 120 shows "99+", 7 shows "7".
				String unreadMsgStr = unread > 99 ? "99+" : String.valueOf(unread);
				hxBadgeView.setText(unreadMsgStr);
				hxBadgeView.setVisibility(View.VISIBLE);
			} else {
				hxBadgeView.setVisibility(View.GONE);
			}
		}
		BadgerManger.addBadgerNum(this, unread);
	}

	@Override
	protected void onResume() {
		// Forcing fontScale back to 1 on every resume keeps the system font-size setting from
		// changing layouts.
		Resources resources = getResources();//还原字体
		if (resources != null && resources.getConfiguration() != null
				&& resources.getConfiguration().fontScale != 1) {
			Configuration configuration = resources.getConfiguration();
			configuration.fontScale = 1;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
		changeTabColor();
		IntentFilter unreadFilter = new IntentFilter();
		unreadFilter.addAction("action.update.unread");
		// Guarded so repeated resumes never register a second receiver.
		if (updateUIBroadReceiver == null) {
			updateUIBroadReceiver = new UpdateUIBroadcastReceiver();
			registerReceiver(updateUIBroadReceiver, unreadFilter);
		}
		Handler handler = new Handler();
		// The badge refresh runs 1500 ms after each resume on this thread's looper.
		handler.postDelayed(this::setHuanxinBadge, 1500);
		//判断聊天数据分享有无完成，如果完成则重置相关变量
		if (ChatShareUtil.NEED_SEND_TO_CHAT) {
			ChatShareUtil.NEED_SEND_TO_CHAT = false;
			ChatShareUtil.MSG_TYPE_NEED_SEND = "";
			ChatShareUtil.MSG_DATA_NEED_SEND = "";
		}
		super.onResume();
	}

	/**
	 * 改变TabColor
	 */
	public void changeTabColor() {
		String naviColorStr = loginInfo.getNavicolor();
		String btnColorStr = loginInfo.getBtnColor();

		if (naviColorStr != null && naviColorStr.contains("0x")) {
			naviColor = Color.parseColor(naviColorStr.replace("0x", "#"));
		} else {
			naviColor = UIUtils.getColor(this, R.color.zhuangtailan);
		}

		if (btnColorStr != null && btnColorStr.contains("0x")) {
			btnColor = Color.parseColor(btnColorStr.replace("0x", "#"));
		} else {
			btnColor = UIUtils.getColor(this, R.color.default_btn_bg);
		}
	}

	/**
	 * show_position is the selected slot index and last_position is the one before the latest tap.
	 * Chat flows that do not open the tab restore show_position from last_position.
	 */
	private int show_position = 0;
	private int last_position = 0;

	@Override
	public void onClick(View v) {
		// Saved before show_position changes so a refused or failed chat selection can roll back.
		// Tapping the current tab does nothing.
		last_position = show_position;
		switch (v.getId()) {
			case R.id.first_layout:
				if (show_position != 0) {
					show_position = 0;
					setTabSelection(0);
				}
				break;
			case R.id.second_layout:
				if (show_position != 1) {
					show_position = 1;
					setTabSelection(1);
				}
				break;
			case R.id.third_layout:
				if (show_position != 2) {
					show_position = 2;
					setTabSelection(2);
				}
				break;
			case R.id.fourth_layout:
				if (show_position != 3) {
					show_position = 3;
					setTabSelection(3);
				}
				break;
			case R.id.fifth_layout:
				if (show_position != 4) {
					show_position = 4;
					setTabSelection(4);
				}
				break;
			case R.id.six_layout:
				if (show_position != 5) {
					show_position = 5;
					setTabSelection(5);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 */
	public void setTabSelection(int index) {
		TabBarItemBean itemBean = null;
		switch (index) {
			case 0:
				itemBean = firstItem;
				break;
			case 1:
				itemBean = secondItem;
				break;
			case 2:
				itemBean = thirdItem;
				break;
			case 3:
				itemBean = fourthItem;
				break;
			case 4:
				itemBean = fifthItem;
				break;
			case 5:
				itemBean = sixItem;
				break;
			default:
				break;
		}

		//先判断当前页面可不可以被选中
		if (itemBean != null) {
			String fragmentName = itemBean.getFragmentName();
			//如果可选，则判断是不是聊天Fragment
			if ("com.example.is.fragments.ChatFragment".equals(fragmentName)) {
				// Re-read because a successful payment in onActivityResult changes the chat type
				// to "3".
				chatType = loginInfo.getChatType();
				if ("1".equals(chatType) || "3".equals(chatType)
						|| ("4".equals(chatType) && "教师".equals(userType))) {//免费聊天
					gotoChatActivity(itemBean);
				} else if ("2".equals(chatType)) {//跳转到商品支付页面
					// Paid chat does not switch tabs. The pay popup is shown and the old index is
					// restored, while the visible selection is left as it was.
					show_position = last_position;
					showPayChatWindow();
				} else {//未知类型时保持原来的tab
					show_position = last_position;
					showToastMsg("未知的类型");
				}
			} else {//显示fragment
				setFragment(itemBean);
			}
		} else {
			// A slot with no item reaches setFragment with null, which does nothing.
			setFragment(itemBean);
		}
	}

	private void setFragment(TabBarItemBean itemBean) {
		if (itemBean != null && !isFinishing()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			boolean loginFlag = (boolean) SPUtils.get(this, "loginFlag", false);
			clearSelection();
			hideFragments(transaction);

			itemBean.getIconImage().setTextColor(btnColor);
			itemBean.getIconImage().setText(itemBean.getSelectStringId());
			itemBean.getNameView().setTextColor(btnColor);
			tipsMessage = itemBean.getTipsView();

			try {
				if (itemBean.getFragment() == null) {
					// The fragment is built by reflection from its class name, so each tab class
					// needs a public no-argument constructor. Any error is caught and printed, and
					// the transaction is then not committed.
					itemBean.setFragment((Fragment) Class.forName(itemBean.getFragmentName()).newInstance());
					transaction.add(R.id.content, itemBean.getFragment());
					// Arguments are set before commit, so they are in place before the fragment is
					// attached.
					if ("com.example.is.fragments.PhoneContactFragment".equals(itemBean.getFragmentName())) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("needTitle", true);
						bundle.putBoolean("needBack", false);
						itemBean.getFragment().setArguments(bundle);
					}
				} else {
					transaction.show(itemBean.getFragment());
				}
				// Checked again just before commit, because commit() throws once state is saved.
				// That exception is also caught below.
				if (isFinishing()) {
					return;
				}
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		if (firstItem != null) {
			firstItem.getIconImage().setTextColor(UIUtils.getColor(this, R.color.tab_bar_gray));
			firstItem.getIconImage().setText(firstItem.getUnSelectStringId());
			firstItem.getNameView().setTextColor(tabBtnUnselectedTextColor);
		}
		if (secondItem != null) {
			secondItem.getIconImage().setTextColor(UIUtils.getColor(this, R.color.tab_bar_gray));
			secondItem.getIconImage().setText(secondItem.getUnSelectStringId());
			secondItem.getNameView().setTextColor(tabBtnUnselectedTextColor);
		}
		if (thirdItem != null) {
			thirdItem.getIconImage().setTextColor(UIUtils.getColor(this, R.color.tab_bar_gray));
			thirdItem.getIconImage().setText(thirdItem.getUnSelectStringId());
			thirdItem.getNameView().setTextColor(tabBtnUnselectedTextColor);
		}
		if (fourthItem != null) {
			fourthItem.getIconImage().setTextColor(UIUtils.getColor(this, R.color.tab_bar_gray));
			fourthItem.getIconImage().setText(fourthItem.getUnSelectStringId());
			fourthItem.getNameView().setTextColor(tabBtnUnselectedTextColor);
		}
		if (fifthItem != null) {
			fifthItem.getIconImage().setTextColor(UIUtils.getColor(this, R.color.tab_bar_gray));
			fifthItem.getIconImage().setText(fifthItem.getUnSelectStringId());
			fifthItem.getNameView().setTextColor(tabBtnUnselectedTextColor);
		}
		if (sixItem != null) {
			sixItem.getIconImage().setTextColor(UIUtils.getColor(this, R.color.tab_bar_gray));
			sixItem.getIconImage().setText(sixItem.getUnSelectStringId());
			sixItem.getNameView().setTextColor(tabBtnUnselectedTextColor);
		}
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 *
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// 隐藏所有已经显示的Fragment,不移除
		// 切换隐藏显示,状态不变化,如EditText编辑状态是个好例子
		if (firstItem != null && firstItem.getFragment() != null)
			transaction.hide(firstItem.getFragment());
		if (secondItem != null && secondItem.getFragment() != null)
			transaction.hide(secondItem.getFragment());
		if (thirdItem != null && thirdItem.getFragment() != null)
			transaction.hide(thirdItem.getFragment());
		if (fourthItem != null && fourthItem.getFragment() != null)
			transaction.hide(fourthItem.getFragment());
		if (fifthItem != null && fifthItem.getFragment() != null)
			transaction.hide(fifthItem.getFragment());
		if (sixItem != null && sixItem.getFragment() != null)
			transaction.hide(sixItem.getFragment());
	}

	/**
	 * 隐藏首页Fragment，移除掉其他Fragment
	 */
	private void removeOtherFragment(FragmentTransaction transaction) {

		if (firstItem != null && firstItem.getFragment() != null)
			transaction.hide(firstItem.getFragment());

		if (secondItem != null && secondItem.getFragment() != null) {
			transaction.remove(secondItem.getFragment());
			secondItem.setFragment(null);
		}
		if (thirdItem != null && thirdItem.getFragment() != null) {
			transaction.remove(thirdItem.getFragment());
			thirdItem.setFragment(null);
		}
		if (fourthItem != null && fourthItem.getFragment() != null) {
			transaction.remove(fourthItem.getFragment());
			fourthItem.setFragment(null);
		}
		if (fifthItem != null && fifthItem.getFragment() != null) {
			transaction.remove(fifthItem.getFragment());
			fifthItem.setFragment(null);
		}
		if (sixItem != null && sixItem.getFragment() != null) {
			transaction.remove(sixItem.getFragment());
			sixItem.setFragment(null);
		}
	}

	/**
	 * 移除掉所有的Fragment
	 */
	private void removeAllFragment(FragmentTransaction transaction) {
		// 移除所有已经显示的Fragment
		// 使用remove()系列,Fragment会执行"生命周期结束"的方法,Fragment状态被清空
		if (firstItem != null && firstItem.getFragment() != null) {
			transaction.remove(firstItem.getFragment());
			firstItem.setFragment(null);
		}
		if (secondItem != null && secondItem.getFragment() != null) {
			transaction.remove(secondItem.getFragment());
			secondItem.setFragment(null);
		}
		if (thirdItem != null && thirdItem.getFragment() != null) {
			transaction.remove(thirdItem.getFragment());
			thirdItem.setFragment(null);
		}
		if (fourthItem != null && fourthItem.getFragment() != null) {
			transaction.remove(fourthItem.getFragment());
			fourthItem.setFragment(null);
		}
		if (fifthItem != null && fifthItem.getFragment() != null) {
			transaction.remove(fifthItem.getFragment());
			fifthItem.setFragment(null);
		}
		if (sixItem != null && sixItem.getFragment() != null) {
			transaction.remove(sixItem.getFragment());
			sixItem.setFragment(null);
		}
	}

	/**
	 * 请求结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only a successful pay result is handled. "CHAT" switches chatType to "3", which
			// setTabSelection treats as free chat. A successful result must carry the "payfor"
			// extra, since a switch on a null String throws NullPointerException.
			case 58285://支付页面返回结果
				if (data != null && resultCode == RESULT_OK) {//支付成功
					String payType = data.getStringExtra("payfor");
					switch (payType) {
						case "CHAT"://更新聊天类型
							chatType = "3";
							loginInfo.setChatType(chatType);
							break;
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the app to the home screen instead of finishing this activity.
		// Returning true consumes the key. If starting home fails, default handling applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				if (AppInfoUtil.isIntentAvaileble(this, intent)) {
					startActivity(intent);
				} else {
					ToastUtil.showToast(this, R.string.alert_no_intent_target);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return super.onKeyDown(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 监听返回--是否退出程序
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, so this activity finishes before the home screen is
		// launched.
		super.onBackPressed();
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			if (AppInfoUtil.isIntentAvaileble(this, intent)) {
				startActivity(intent);
			} else {
				ToastUtil.showToast(this, R.string.alert_no_intent_target);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The button handler reads pay details from DataHolder when tapped, not when the popup opens.
	 */
	private void showPayChatWindow() {
		ArrayList<String> payAdUrl = loginInfo.getChatAd();
		PopupViewPagerUtil.getInstance().showPop(this, payAdUrl);
		PopupViewPagerUtil.getInstance().setBtnClickListener(v -> {
			String payChatName = DataHolder.getInstance().getPayChatJsonBean().getChatPayName();
			String validity_1 = DataHolder.getInstance().getPayChatJsonBean().getChatPayValidity();
			String money_1 = DataHolder.getInstance().getPayChatJsonBean().getChatPayMoney();
			try {
				if (IsStringUtil.isEmpty(payChatName))
					payChatName = "IS平台专线服务";
				payChatName = URLDecoder.decode(payChatName, "UTF-8");
				// The "CHAT" tag passed here is the value onActivityResult checks in "payfor".
				PayAllActivity.startPayActivity(this, payChatName, money_1, "", "",
						validity_1, "CHAT", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		});
	}

	private class UpdateUIBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.update.unread".equals(intent.getAction())) {
				setHuanxinBadge();
			}
		}
	}

	public static void startTabActivity(Context context) {
		Intent intent = new Intent(context, TabActivity.class);
		context.startActivity(intent);
	}

	private void gotoChatActivity(TabBarItemBean itemBean) {
		// From Android 11 up, the storage permission step is skipped and chat starts directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//android 11及以上版本跳过权限申请步骤
			initChat(itemBean);
		} else {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				PermissionDialog.showPermissionDialog(this,
						getString(R.string.permission_no_write_sdcard_chat),
						new ISAlertDialog.OnClickListener() {
							@Override
							public void OnClick(ISAlertDialog dialog, View view) {
								dialog.dismiss();
								// On permanent denial, a dialog offers the app settings page. On
								// any denial, the tab index rolls back.
								AndPermission.with(TabActivity.this)
										.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
										.onGranted(permissions -> initChat(itemBean))
										.onDenied(permissions -> {
											if (AndPermission.hasAlwaysDeniedPermission(TabActivity.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
												SettingService settingService = AndPermission.permissionSetting(TabActivity.this);
												ISAlertDialog.createDialog(TabActivity.this,
														R.string.alert,
														getString(R.string.permission_no_write_sdcard_chat),
														R.string.confirm,
														new ISAlertDialog.OnClickListener() {
															@Override
															public void OnClick(
																	ISAlertDialog dialog,
																	View view) {
																settingService.execute();
																dialog.dismiss();
															}

														}, R.string.cancel,
														new ISAlertDialog.OnClickListener() {
															@Override
															public void OnClick(
																	ISAlertDialog dialog,
																	View view) {
																settingService.cancel();
																dialog.dismiss();
															}
														}).show();
											} else {
												showToastMsg(R.string.permission_no_write_sdcard_chat);
											}
											show_position = last_position;
										})
										.start();
							}
						}, null);
			} else {
				initChat(itemBean);
			}
		}
	}

	/**
	 * 聊天的初始化
	 */
	private void initChat(TabBarItemBean itemBean) {
		// A connected chat session must belong to schoolID_userID, compared case-insensitively. On
		// mismatch, the session is logged out and the tab is not opened.
		if (EMClient.getInstance().isConnected()) {
			String loginChatId = schoolID + "_" + userID;
			String huanxinId = EMClient.getInstance().getCurrentUser();
			if (!loginChatId.toUpperCase().equals(huanxinId.toUpperCase())) {
				EMClient.getInstance().logout(true);
				showToastMsg(R.string.chat_current_user_error);
				show_position = last_position;
				return;
			}
		}
		// When already connected as this user, the tab opens at once. Otherwise chat is
		// initialized first behind a loading dialog.
		if (EMClient.getInstance().isConnected()) {
			setFragment(itemBean);
		} else {
			showLoading(R.string.chat_init_loading, true);
			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put("nickname", chatName);
			resultMap.put("userid", userID);
			resultMap.put("slid", schoolID);
			ChatOperationUtil.initChat(this,
					schoolIP,
					resultMap,
					new IBaseModel.IBaseCallBack() {
						@Override
						public void onSuccess() {
							hideLoading();
							// The callback reads "huanxinID" and "password" back from the same map
							// passed in. A missing key is stored as the string "null" by
							// String.valueOf.
							loginInfo.setChatUserId(String.valueOf(resultMap.get("huanxinID")));
							loginInfo.setChatPassword(String.valueOf(resultMap.get("password")));
							loginInfo.setChatName(chatName);

							setFragment(itemBean);
							EasePushUtils.getToken(TabActivity.this);
						}

						@Override
						public void onProgress() {

						}

						@Override
						public void onFail() {
							showToastMsg(R.string.network_error);
							hideLoading();
							// On failure the tab index rolls back to the previous tab.
							show_position = last_position;
						}
					});
		}
	}
}
