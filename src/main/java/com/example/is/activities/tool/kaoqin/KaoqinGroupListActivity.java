/*
 * Shows the attendance groups of the logged-in user and routes either to clock-in history or to
 * group setup, depending on the "target" extra set by startMyActivity. In set mode (TARGET_SET),
 * initData requests every group, and getAllGroupSucc lists them for opening
 * SetKaoqinPlaceActivity. Otherwise initData first sends a phone-uniqueness check, which the
 * IGetKaoqinGroupsView callbacks here answer with dialogs and showSendInfoAlert requests. Many of
 * these paths end in getKaoqinGroupData, whose reply getDataSucc turns into a list, a direct jump
 * to KaoqinHistoryActivity or a no-data alert. schoolIP, schoolID and userID are read once from
 * the login info and feed every request.
 */
package com.example.is.activities.tool.kaoqin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.GetKaoqinAllGroupsJsonBean;
import com.example.is.bean.jsonbean.GetKaoqinGroupsJsonBean;
import com.example.is.bean.jsonbean.UpdatePhoneIdJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.GetKaoqinGroupsPresenter;
import com.example.is.view.IGetKaoqinGroupsView;
import com.obvalia.base.Constant.ISMsgConstant;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.tool.PhoneInfoUtil;
import com.obvalia.base.Utils.ui.AlertUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.BaseMVPActivity;
import com.obvalia.base.bean.utils.PhoneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaoqinGroupListActivity extends BaseMVPActivity<IGetKaoqinGroupsView,GetKaoqinGroupsPresenter> implements IGetKaoqinGroupsView {
	
	private RelativeLayout linearLayout;
	
	private TextView title;
	
	//是否是管理员
	private String isAdmin;
	/**
	 * Admin-only "set" entry; it stays hidden until setOptionText finds that the user is an admin.
	 */
	private TextView optionText;
	private ListView mListView;
	
	/**
	 * Filled by getDataSucc and read by showListView and by its row-click listener, which indexes
	 * it by list position.
	 */
	private ArrayList<GetKaoqinGroupsJsonBean.KaoqinGroupBean> groupList;
	
	/**
	 * Base address prefixed to every request path in this class.
	 */
	private String schoolIP;
	//暂存学校id
	private String schoolID;
	//暂存用户id
	private String userID;
	//暂存跳转方式
	private int target;
	
	//跳转方式
	public class JumpTarget{
		/**
		 * 打卡考勤
		 */
		public static final int TARGET_DAKA = 0;
		/**
		 * 设置考勤、提示方式
		 */
		static final int TARGET_SET = 1;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monitor_list_layout);
		//设置隐私协议
		ServiceSettings.updatePrivacyShow(this, true, true);
		ServiceSettings.updatePrivacyAgree(this, true);
		AMapLocationClient.updatePrivacyShow(this, true, true);
		AMapLocationClient.updatePrivacyAgree(this, true);
		// Views must be bound before initData, which sets the title text and colours the title
		// bar.
		findViewById();
		initData();
	}
	

	/**
	 * Private no-argument helper, separate from Activity.findViewById(int), that binds the views
	 * and their click handlers.
	 */
	private void findViewById() {
		linearLayout = (RelativeLayout) findViewById(R.id.title_layout);
		title = (TextView) findViewById(R.id.title);
		optionText = (TextView) findViewById(R.id.optionText);
		mListView = (ListView) findViewById(R.id.monitorList);
		
		ImageButton titleBack = (ImageButton) findViewById(R.id.titleBack);
		titleBack.setOnClickListener(l -> {
				finish();
			});
		optionText.setText(getString(R.string.alert_set));
		optionText.setVisibility(View.INVISIBLE);
		optionText.setOnClickListener(l -> {
				// Opens a new instance of this screen in set mode, while this instance stays on
				// the back stack.
				startMyActivity(this, JumpTarget.TARGET_SET);
			});
	}
	
	private void initData() {
		Intent i = getIntent();
		if (i == null) {
			showToastMsg(R.string.toast_no_data);
			finish();
			return;
		}
		// A missing extra falls back to TARGET_DAKA, the clock-in flow.
		target = i.getIntExtra("target", JumpTarget.TARGET_DAKA);
		if (JumpTarget.TARGET_SET == target) {
			title.setText(R.string.kaoqin_title_group_set);
			optionText.setVisibility(View.INVISIBLE);
		} else {
			title.setText(R.string.kaoqin_title_group_list);
		}
		
		ISApplication app = (ISApplication) getApplication();
		LoginResultInfoBean loginInfo = app.getLoginInfo();

		schoolID = loginInfo.getSchoolID();
		userID = loginInfo.getUserID();
		String navicolor = loginInfo.getNavicolor();
		schoolIP = loginInfo.getSchoolIp();
		StatusBarUtil.initSystemBar(this, linearLayout);
		if(null!=navicolor && navicolor.contains("0x")) {
			navicolor.replace("0x", "#");
		} else {
			linearLayout.setBackgroundColor(UIUtils.getColor(this, com.example.is.R.color.zhuangtailan));
		}
		
		// Set mode skips the phone check and goes straight to the all-groups request. Clock-in
		// mode first runs checkPhoneId, and its outcome decides whether getKaoqinGroupData
		// follows.
		if (JumpTarget.TARGET_SET == target) {
			String url = schoolIP + getString(R.string.method_get_kaoqin_all_groups);
			Map<String, Object> params = new HashMap<>();
			params.put("userid", userID);
			params.put("sl_id", schoolID);
			p.getAllKaoqinPlace(url, params);
		} else {
			checkPhoneId();
		}
		
	}
	
	@Override
	public GetKaoqinGroupsPresenter createPersenter() {
		return new GetKaoqinGroupsPresenter(this);
	}


	@Override
	public void getKaoqinGroupData() {
		// Requests the clock-in groups with userid and sl_id; getDataSucc handles a reply map
		// holding group_list and isadmin.
		String url = schoolIP + getString(R.string.method_get_kaoqin_groups);
		Map<String, Object> params = new HashMap<>();
		params.put("userid", userID);
		params.put("sl_id", schoolID);
		p.getKaoqinPlace(url, params);
	}


	@Override
	public void getDataSucc(Map<String, Object> bean) {
		groupList = (ArrayList<GetKaoqinGroupsJsonBean.KaoqinGroupBean>) bean.get("group_list");
		// String.valueOf turns a missing flag into "null", so only an exact "1" marks the user as
		// an admin.
		isAdmin = String.valueOf(bean.get("isadmin"));
		setOptionText();

		// Worked cases: no groups shows the no-data alert. One group with isadmin "1" shows a
		// one-row list. One group for a non-admin opens that group's history directly and closes
		// this screen. Two or more groups show the list.
		if (null == groupList || groupList.size() <= 0) {
			// 获取考勤分组数据为0时
			showNoDataAlert();
		} else if (groupList.size() == 1) {
			if ("1".equals(isAdmin)) {
				// 是管理员，显示列表
				showListView();
			} else {
				// 不是管理员，直接跳转打卡
				KaoqinHistoryActivity.startHistoryActivity(this,
						groupList.get(0).getId());
				this.finish();
			}

		} else if (groupList.size() > 1) {
			// 有多于一个考勤分组
			showListView();
		}

	}

	/**
	 * 根据用户类型 显示按钮
	 */
	private void setOptionText() {
		if ("1".equals(isAdmin)) {
			optionText.setVisibility(View.VISIBLE);
		} else {
			optionText.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * 考勤分组获取结果为空时的弹窗
	 */
	private void showNoDataAlert() {
		// Admins can switch to set mode from this alert; both buttons close this screen.
		if ("1".equals(isAdmin)) {
			//管理员提示
			ISAlertDialog.createDialog(this, R.string.alert,
					getString(R.string.kaoqin_have_not_kaoqin_group),
					R.string.alert_set, (dialog,ii)->{
						dialog.dismiss();
						startMyActivity(this, JumpTarget.TARGET_SET);
						finish();
					}, R.string.confirm, (dialog,ii)->{
						dialog.dismiss();
						finish();
					}).show();
		} else {
			//非管理员提示
			AlertUtil.showConfirmAlertWithClickListener(this, R.string.alert,
					R.string.kaoqin_have_not_kaoqin_group, R.string.confirm,
					(dialog,ii) -> {
						dialog.dismiss();
						finish();
					});
		}
		
	}


	@Override
	public void getAllGroupSucc(ArrayList<GetKaoqinAllGroupsJsonBean> data) {
		// Only set mode reacts; in clock-in mode the list is left untouched.
		switch (target) {
			case JumpTarget.TARGET_DAKA:
				break;
			case JumpTarget.TARGET_SET:
				// Set mode treats the viewer as an admin without asking the server.
				isAdmin = "1";
				if (data != null && data.size() > 0) {
					
					List<Map<String, Object>> data1 = new ArrayList<>();
					int length = data.size();
					for (int j = 0; j < length; j++) {
						Map<String, Object> item = new HashMap<>();
						item.put("drawable", R.drawable.location_icon);
						// groupid is stored in each row, but only drawable and groupname are bound
						// to views; the click handler reads the id from data by position instead.
						item.put("groupid", data.get(j).getGroupid());
						item.put("groupname", data.get(j).getGroupname());
						data1.add(item);
					}
					SimpleAdapter adapter = new SimpleAdapter(this, data1,
							R.layout.kaoqin_group_list_item_layout_dir,
							new String[] { "drawable", "groupname" },
							new int[] { R.id.image, R.id.groupname });
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(((parent, view, position, id) -> {
						SetKaoqinPlaceActivity.startMyActivity(this, data.get(position).getGroupid());
					}));
				} else {
					AlertUtil.showConfirmAlertWithClickListener(this,
							R.string.alert, R.string.kaoqin_have_not_set_group,
							R.string.confirm, (dialog,ii) -> {
								dialog.dismiss();
								finish();
							});

				}
				
				break;
			default:
				break;
		}
	}


	@Override
	public void showUpdatePhoneId(UpdatePhoneIdJsonBean bean) {
		// Flag values: 1 and 3 show the server message with confirm and cancel, 2 shows it with
		// confirm only, and any other value loads the groups silently. After flag 1, the user goes
		// on only by sending a phone-id update, and every cancel closes the screen. After flag 3,
		// every path continues to the group list.
		if (1==bean.getFlag() || 3==bean.getFlag()) {
			ISAlertDialog dialog = new ISAlertDialog(this, R.style.ISDialogTheme);
			dialog.setTitle(R.string.alert);
			dialog.setMessage(bean.getMsg());
			dialog.setPositiveButton(R.string.confirm, (dialog1,ii)->{
				dialog1.dismiss();
				PhoneInfo phoneInfo = PhoneInfoUtil.getPhoneInfo(this);
				if (1 == bean.getFlag()) {
					showSendInfoAlert(2,
							getString(R.string.alert_phone_only)
								+ phoneInfo.getPhoneID(), (dialog2, ii2) -> {
									dialog2.dismiss();
									finish();
								}, false);
				} else if (3 == bean.getFlag()) {
					showSendInfoAlert(0,
							getString(R.string.alert_phone_only)
									+ phoneInfo.getPhoneID(), (dialog2, ii2) -> {
										dialog2.dismiss();
										getKaoqinGroupData();
									}, false);
				}
			});
			dialog.setNegativeButton(R.string.cancel, (dialog1, ii1) -> {
				dialog1.dismiss();
				if (1 == bean.getFlag()) {
					finish();
				} else {
					getKaoqinGroupData();
				}
			});
			
			// Not cancelable and has no close button, so the user must press one of the buttons.
			dialog.setCancelable(false);
			dialog.setCloseViewVisible(false);
			dialog.show();
		} else if (2==bean.getFlag()){
			ISAlertDialog dialog = new ISAlertDialog(this, R.style.ISDialogTheme);
			dialog.setTitle(R.string.alert);
			dialog.setMessage(bean.getMsg());
			dialog.setPositiveButton(R.string.confirm, (dialog1,ii)->{
				dialog1.dismiss();
				getKaoqinGroupData();
			});
			
			dialog.setCancelable(false);
			dialog.setCloseViewVisible(false);
			dialog.show();
		} else {
			getKaoqinGroupData();
		}
	}


	@Override
	public void checkPhoneIdFailed(String msg) {
		// A failed check does not block attendance; the groups load anyway.
		if (!IsStringUtil.isEmpty(msg)) {
			showToastMsg(msg);
		}
		getKaoqinGroupData();
	}


	@Override
	public void updatePhoneIdFailed(String msg) {
		// Offers the update again with a visible close button; cancelling closes the screen.
		showSendInfoAlert(2, getString(R.string.alert_phone_id_update_failed), (dialog, ii)->{
				dialog.dismiss();
				finish();
			}, true);
	}


	@Override
	public void requestPhoneIdFailed(String msg) {
		// Offers the request again; cancelling only dismisses the dialog and leaves the screen as
		// it is.
		showSendInfoAlert(0, getString(R.string.alert_phone_id_update_failed), (dialog, ii)->{
				dialog.dismiss();
			}, true);
	}
	
	/**
	 * 显示列表
	 */
	private void showListView() {
		// Rows map drawable and groupname to the item layout; groupid is carried along but not
		// bound.
		List<Map<String, Object>> data = new ArrayList<>();
		int length = groupList.size();
		for (int i = 0; i < length; i++) {
			Map<String, Object> item = new HashMap<>();
			item.put("drawable", R.drawable.location_icon);
			item.put("groupid", groupList.get(i).getId());
			item.put("groupname", groupList.get(i).getGroupname());
			data.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.kaoqin_group_list_item_layout_dir,
				new String[] { "drawable", "groupname" },
				new int[] { R.id.image, R.id.groupname });
		mListView.setAdapter(adapter);
		// Each row opens the history for its group and keeps this list open.
		mListView.setOnItemClickListener((parent, view, position, id) -> {
			KaoqinHistoryActivity.startHistoryActivity(this,
					groupList.get(position).getId());
		});
	}


	/**
	 * 检查手机唯一性
	 */
	private void checkPhoneId() {
		String url = schoolIP + getString(R.string.myis_kaoqin_check_phone_id);
		Map<String, Object> params = new HashMap<>();
		params.put("userid", userID);
		params.put("sl_id", schoolID);
		// The device serial and KAOQIN_VERSION_NUM are sent so the check can identify the phone
		// and the client.
		params.put("mac", PhoneInfoUtil.getPhoneSerialNo(this));
		params.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);
		p.checkPhoneId(url, params);
	}
	
	/**
	 *
	 * @param context
	 * @param target 跳转方式，见 JumpTarget
	 */
	public static void startMyActivity(Context context, int target){
		// Uses startActivity, so no result comes back. A target other than the JumpTarget values
		// follows the clock-in path in initData.
		Intent intent = new Intent(context, KaoqinGroupListActivity.class);
		intent.putExtra("target", target);
		context.startActivity(intent);

	}

	/**
	 * styleI 0 asks the admin to register this phone, 2 asks to replace the bound phone, and any
	 * other value shows nothing. In both dialogs the send button fires the request and immediately
	 * calls getKaoqinGroupData without waiting for the reply. The cancel button runs the caller's
	 * listener.
	 */
	private void showSendInfoAlert(int styleI,	String msg, ISAlertDialog.OnClickListener listener, boolean closeBtnVisible) {
		switch (styleI) {
			case 0:
				ISAlertDialog dialogP = ISAlertDialog.createDialog(this, R.string.alert, msg, R.string.alert_send_to_admin, (dialogP1, ii1) -> {
					dialogP1.dismiss();
					String url = schoolIP + getString(R.string.method_send_phone_only);
					Map<String, Object> params2 = new HashMap<>();
					params2.put("phoneNum", PhoneInfoUtil.getPhoneNumber(this));
					params2.put("imsiNo", PhoneInfoUtil.getImsi(this));
					params2.put("sl_id", schoolID);
					params2.put("userID", userID);
					params2.put("mac", PhoneInfoUtil.getPhoneSerialNo(this));
					params2.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);
					p.requestPhoneId(url, params2);
					getKaoqinGroupData();
				}, R.string.cancel, listener);
				dialogP.setCloseViewVisible(closeBtnVisible);
				dialogP.show();
				break;

			case 2:
				ISAlertDialog dialogN  = ISAlertDialog.createDialog(this, R.string.alert, msg, R.string.alert_send_to_admin, (dialogN1, ii2) -> {
					dialogN1.dismiss();
					String url = schoolIP + getString(R.string.myis_kaoqin_update_phone_id);
					Map<String, Object> params1 = new HashMap<>();
					params1.put("userid", userID);
					params1.put("sl_id", schoolID);
					params1.put("mac", PhoneInfoUtil.getPhoneSerialNo(this));
					// sign is the MD5 of the device serial followed by the literal "isphone",
					// using the same serial that is sent as mac.
					params1.put("sign", MDCodingUtil.md5Coding(PhoneInfoUtil.getPhoneSerialNo(this) + "isphone"));
					params1.put("phoneNum", PhoneInfoUtil.getPhoneNumber(this));
					params1.put("imsiNo", PhoneInfoUtil.getImsi(this));
					// phoneType example: manufacturer M1 and model X2 give "M1 X2", a model "M1
					// X2" that already contains M1 stays "M1 X2", and a null model gives the
					// unknown_device string. The contains check is case-sensitive.
					params1.put("phoneType", android.os.Build.MODEL == null ? getString(R.string.unknown_device)
							: (android.os.Build.MANUFACTURER == null ? Build.MODEL
							: (Build.MODEL.contains(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL)));
					params1.put("version", ISMsgConstant.KAOQIN_VERSION_NUM);
					p.updatePhoneId(url, params1);
					getKaoqinGroupData();
				}, R.string.cancel, listener);
				dialogN.setCloseViewVisible(closeBtnVisible);
				dialogN.show();
				break;

			default:
				break;
		}

	}

	private void gotoNextWay(String isSure) {
	}
	
}
