/*
 * Shows a chat group's members and settings for a group id taken from the launching intent or from
 * saved state. onCreate looks the group up in the Hyphenate group manager and calls getGroupUsers,
 * whose HTTP callback fills groupList, refreshes the group from the server on a worker thread, and
 * calls showGridView to pick the owner/admin controls and build the GridAdapter. The search box
 * filters groupList through filerData into that adapter, and the adapter's trailing tile sets
 * loadAll and fetches again. onClick routes the settings rows to push blocking, all-member mute,
 * group deletion and web pages built from schoolIP, with groupId, group, groupList, personNumber
 * and loadAll shared between these steps.
 */
package com.example.is.activities.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.bean.chat.GroupUserInfoDomain;
import com.example.is.bean.jsonbean.ChatGroupDetailsJsonBean;
import com.example.is.bean.jsonbean.FlagJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.ui.ChatSwitchButton;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.EdittextWithClearBtn;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class GroupDetailsActivity extends BaseActivitySimple implements View.OnClickListener
{
	/**
	 * Replaced by a new instance on each successful load in showGridView; filerData swaps the list
	 * it shows without rebuilding it.
	 */
	private GridAdapter adapter;
	private static final String GROUP_NO_PUSH = "0";
	private static final String GROUP_PUSH = "1";
	/**
	 * False asks the server for pageNo "0". It becomes true when the "all members" tile is tapped
	 * or when the server count equals the number of members returned, and while true the adapter
	 * hides that tile.
	 */
	private boolean loadAll=false;
	String peopleUnit ="";
	/**
	 * Total member count reported by the server; showGridView shows the grid only when this is
	 * above zero.
	 */
	private int personNumber=0;
	/**
	 * Read from the intent or saved state; together with the owner check it decides whether the
	 * admin-only controls appear.
	 */
	private boolean isGroupAdmin;
	private ProgressDialog progressDialog;
	private String groupId;
	private EMGroup group;
	private RelativeLayout groupMessageLayout;
	private RelativeLayout groupMessageWhiteLayout;
	private static final int REQUEST_CODE_ADD_USER = 0;
	private static final int REQUEST_CODE_EXIT = 1;
	private static final int REQUEST_CODE_EXIT_DELETE = 2;
	private static final int REQUEST_CODE_EDIT_GROUPNAME = 5;
	private ChatSwitchButton switchButton;
	private TextView deleteGroupBtn;
	private TextView editGroupBtn;
	private TextView groupNameView;
	private RelativeLayout totalSilenceLayout;
	private ChatSwitchButton totalSilenceSwitchButton;
	private String schoolID;
	private String userChatID;
	private String schoolIP;
	/**
	 * True when this group is in the SDK's no-push list, so an open switch means group messages
	 * are blocked.
	 */
	private boolean mMsgRecFlag = true;
	private List<String> NoDisturbList;
	private EdittextWithClearBtn mSearchEditText;
	private RelativeLayout mSearchLayout;
	/**
	 * Members parsed from the most recent successful response, cleared at the start of each one;
	 * it is the unfiltered source for filerData.
	 */
	private List<GroupUserInfoDomain> groupList = new ArrayList<GroupUserInfoDomain>();
	private static final String TAG= "GroupDetailsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_details);
		RelativeLayout rl_switch_block_groupmsg = (RelativeLayout) this.findViewById(R.id.rl_switch_block_groupmsg);
		groupMessageLayout = (RelativeLayout) this.findViewById(R.id.rl_group_message_list);
		groupMessageWhiteLayout = (RelativeLayout) this.findViewById(R.id.rl_white_total_silence);
		switchButton = (ChatSwitchButton) this.findViewById(R.id.switch_btn);
		deleteGroupBtn = (TextView) this.findViewById(R.id.btn_delete_chat_group);
		editGroupBtn = (TextView) this.findViewById(R.id.group_edit);

		groupNameView=(TextView) this.findViewById(R.id.group_name);
		totalSilenceLayout = (RelativeLayout) this.findViewById(R.id.rl_switch_total_silence);
		totalSilenceSwitchButton = (ChatSwitchButton) this.findViewById(R.id.silence_switch_btn);
		mSearchEditText=(EdittextWithClearBtn) this.findViewById(R.id.input_filter_edit);
		mSearchLayout = (RelativeLayout) findViewById(R.id.rl_group_filter);

		groupMessageLayout.setOnClickListener(this);
		groupMessageWhiteLayout.setOnClickListener(this);
		deleteGroupBtn.setOnClickListener(this);
		editGroupBtn.setOnClickListener(this);
		totalSilenceLayout.setOnClickListener(this);
		rl_switch_block_groupmsg.setOnClickListener(this);

		// Admin-only controls start hidden; showGridView reveals them after the member list
		// arrives and the owner can be compared.
		deleteGroupBtn.setVisibility(View.GONE);
		editGroupBtn.setVisibility(View.GONE);
		totalSilenceLayout.setVisibility(View.GONE);
		groupMessageWhiteLayout.setVisibility(View.GONE);

		// The login info supplies the school id, the current chat id and the base URL prefix that
		// every request and web page below is built from.
		ISApplication app = (ISApplication) getApplication();
		LoginResultInfoBean loginResultInfoBean = app.getLoginInfo();
		schoolID = loginResultInfoBean.getSchoolID();
		userChatID = loginResultInfoBean.getChatID();
		schoolIP = loginResultInfoBean.getSchoolIp();

		// Saved state takes precedence so that a recreated activity keeps the group written by
		// onSaveInstanceState.
		if(savedInstanceState != null){
			groupId = savedInstanceState.getString("groupId");
			isGroupAdmin = savedInstanceState.getBoolean("isGroupAdmin", false);
		} else {
			Intent intent = this.getIntent();
			if (intent != null) {
				groupId = intent.getStringExtra("groupId");
				isGroupAdmin = intent.getBooleanExtra("isGroupAdmin", false);
			}
		}

		// An empty id, or an id the local group manager does not know, ends the activity before
		// any request is sent.
		if (IsStringUtil.isEmpty(groupId)) {
			Toast.makeText(this, R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		group = EMClient.getInstance().groupManager().getGroup(groupId);
		if(group == null) {
			Toast.makeText(this, R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Starts with the first page; getGroupUsers is asynchronous, so the grid and title fill in
		// later from its callback.
		loadAll = false;
		getGroupUsers();
		initMsgRecFlags();

		//初始化通栏工具类
		StatusBarUtil.initSystemBar(this, (RelativeLayout) findViewById(R.id.group_detail_title));
		peopleUnit = getResources().getString(R.string.people);


		ProgressBar progressBar=(ProgressBar) this.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);

		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// All three values zero means nothing changed, so the filter is skipped. Clearing
				// "ab" gives start 0, before 2, count 0, which does reach filerData with "" and
				// restores the full list.
				if (start ==0&&count==0&&before==0){
				}else{
					try {
						filerData(s.toString());
					} catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
						badHanyuPinyinOutputFormatCombination.printStackTrace();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	/**
	 * 显示成员
	 * @param members
	 */
	private void showGridView(List<GroupUserInfoDomain> members) {
		// Without a positive count or a resolved group, only a toast is shown and the grid is left
		// as it was.
		if (personNumber > 0&&group!=null) {
			String owner = group.getOwner();
			// The owner check compares the group's owner with the logged-in chat id, and the admin
			// flag comes from the caller.
			if (userChatID.equals(owner) || isGroupAdmin){
				// 如果是群主或管理员，显示解散按钮
				deleteGroupBtn.setVisibility(View.VISIBLE);
				editGroupBtn.setVisibility(View.VISIBLE);
				totalSilenceLayout.setVisibility(View.VISIBLE);
				// The mute state is read back from the group manager, and the whitelist row is
				// shown only while all-member mute is on.
				EMGroup groupEMS = EMClient.getInstance().groupManager().getGroup(groupId);
				if (groupEMS.isAllMemberMuted())
				{
					totalSilenceSwitchButton.openSwitch();
				}
				else
				{
					totalSilenceSwitchButton.closeSwitch();
				}
				groupMessageWhiteLayout.setVisibility(totalSilenceSwitchButton.isSwitchOpen()?View.VISIBLE:View.GONE);
			}else{
				deleteGroupBtn.setVisibility(View.GONE);
				editGroupBtn.setVisibility(View.GONE);
				totalSilenceLayout.setVisibility(View.GONE);
				groupMessageWhiteLayout.setVisibility(View.GONE);
			}

			GridView gridView = (GridView) findViewById(R.id.gridview);
			groupNameView.setText(group.getGroupName()+"("+personNumber+peopleUnit);
			// A fresh adapter over the full list, so any text filter typed earlier is dropped on
			// reload.
			adapter = new GridAdapter(this, R.layout.em_grid, members);
			gridView.setAdapter(adapter);
		} else {
			showToastMsg(R.string.chat_have_not_more_group_member);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones onCreate reads back.
		outState.putString("groupId", groupId);
		outState.putBoolean("isGroupAdmin", isGroupAdmin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On this request code with RESULT_OK, passes RESULT_OK on to this activity's caller and
		// reloads the members.
		if (requestCode == 35624&&resultCode==RESULT_OK){

			setResult(RESULT_OK);
			getGroupUsers();
			return;
		}

		String addingMembersMessage = getResources().getString(R.string.being_added);
		String quittingGroupMessage = getResources().getString(R.string.is_quit_the_group_chat);
		final String dissolvingGroupMessage = getResources().getString(R.string.chatting_is_dissolution);
		// Every other result that is not RESULT_OK is ignored before the progress dialog is
		// touched.
		if (resultCode != RESULT_OK)
			return;
		// The dialog is created once and reused; each case below replaces its message before
		// showing it.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setMessage(addingMembersMessage);
			this.progressDialog.setCanceledOnTouchOutside(false);
		}
		switch (requestCode) {
			case REQUEST_CODE_ADD_USER:// 添加群成员
				final String[] newmembers = data.getStringArrayExtra("newmembers");
				this.progressDialog.setMessage(addingMembersMessage);
				this.progressDialog.show();


				break;
			case REQUEST_CODE_EXIT: // 退出群
				progressDialog.setMessage(quittingGroupMessage);
				progressDialog.show();

				break;
			case REQUEST_CODE_EXIT_DELETE: // 解散群
				progressDialog.setMessage(dissolvingGroupMessage);
				progressDialog.show();

				break;
			default:
				break;
		}

	}

	@Override
	public void onClick(View v) {
		ISAlertDialog dialog;
		switch (v.getId()) {
			case R.id.rl_switch_block_groupmsg:
				toggleBlockGroup();
				break;

			case R.id.rl_group_message_list:
				// Opens the group file list page with the group id passed as chatroomid.
				ISFirstWebviewActivity.startActivityWithUrl(this,schoolIP + "/phone/appGroupFileList.view", "chatroomid="+ group.getGroupId(),"");
				break;

			case R.id.btn_delete_chat_group:
				dialog = new ISAlertDialog(this,R.style.ISDialogTheme);
				dialog.setTitle(getString(R.string.alert));
				dialog.setMessage(getString(R.string.chat_group_delete_alert));
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
					dialogInterface.dismiss();
					deleteGroup();
				});
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.show();
				break;

			case R.id.group_edit:
				// The edit page receives the group's description, not its id, as groupChatId.
				ISFirstWebviewActivity.startActivityForResultWithUrl(this, schoolIP + getString(R.string.view_create_chat_group), "groupChatId="+ group.getDescription(),"");
				break;

			case R.id.rl_switch_total_silence:
				// Passes the switch's current state; totalSilence then sets the switch from the
				// server's answer.
				totalSilence(totalSilenceSwitchButton.isSwitchOpen());
				break;

			case R.id.rl_white_total_silence:
				ChatSilenceWhiteActivity.startMyActivity(this,groupId);
				break;
		}
	}

	private void deleteGroup() {
		// Not cancelable, so the user waits for either callback, and both callbacks hide the
		// loading view.
		showLoading(R.string.chatting_is_dissolution,false);
		String url = schoolIP + getString(R.string.method_delete_chat_group);
		Map<String, Object> requestMap = new HashMap<>();
		requestMap.put("chatUserId",userChatID);
		requestMap.put("chatRoomId",groupId);
		ISHttpUtils.HttpStatusPostRequest(url, requestMap, new ISHttpCallback() {
			@Override
			public void onSuccess(String jsonResult) {
				hideLoading();
				showToastMsg(R.string.chat_group_delete_success);
				// RESULT_OK tells the activity that started this one that the group is gone before
				// this screen closes.
				GroupDetailsActivity.this.setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String error) {
				hideLoading();
				showToastMsg(error);
			}

			@Override
			public void onFailure(int errorRes) {
				hideLoading();
				showToastMsg(errorRes);
			}
		});
	}

	/**
	 * 消息免打扰总开关，屏蔽／开启群消息
	 */
	private void toggleBlockGroup() {
		// updatePushServiceForGroup is a blocking SDK call that can throw HyphenateException, so
		// it runs on its own thread. An open switch (blocked) is turned into unblock and a closed
		// one into block.
		new Thread(() -> {
			try {
				final List<String> list = new ArrayList<String>();
				list.add(groupId);
				if (switchButton.isSwitchOpen()) {
					//关闭开关，取消屏蔽
					Log.d("GroupDetailsActivity","change to unblock group msg");
					EMClient.getInstance().pushManager().updatePushServiceForGroup(list, false);
				} else {
					//打开开关,屏蔽消息
					Log.d("GroupDetailsActivity","change to block group msg");
					EMClient.getInstance().pushManager().updatePushServiceForGroup(list, true);
				}
				// Re-reads the no-push list so the switch shows what the SDK now holds; on an
				// exception this line is skipped and the switch stays as it was.
				initMsgRecFlags();
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
		}).start();
	}

	private void totalSilence(final boolean mSwitch)
	{
		String url = schoolIP + getString(R.string.method_group_total_silence);
		HashMap<String, Object> params = new HashMap<>();
		params.put("slid", schoolID);
		params.put("groupChatId", String.valueOf(groupId));
		params.put("userId", userChatID);
		// 1 is sent when mute is currently on and 0 when it is off.
		params.put("ConfirmCancel", mSwitch ? 1 : 0);
		ISHttpUtils.post(url, null, params, new CommonHttpCallback<FlagJsonBean>() {
			@Override
			public void onSuccess(final FlagJsonBean result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Success flips the switch and failure leaves it: with the switch open,
						// flag true closes it and flag false keeps it open and toasts; with it
						// closed, flag true opens it and flag false keeps it closed and toasts.
						if (result.isFlag()==mSwitch){
							setSilenceSwitch(false);
						}else{
							setSilenceSwitch(true);
						}
						if (!result.isFlag())
						{
							showToastMsg(result.getMsg());
						}
					}
				});
			}

			@Override
			public void onFail(String failMsg, String errMsg) {
				// On a network failure the switch is put back to the state it had before the
				// request.
				if (mSwitch){
					setSilenceSwitch(true);
				}else{
					setSilenceSwitch(false);
				}
				showToastMsg(failMsg);
			}

			@Override
			public void onFail(int failMsg, String errMsg) {
				if (mSwitch){
					setSilenceSwitch(true);
				}else{
					setSilenceSwitch(false);
				}
				showToastMsg(failMsg);
			}

			@Override
			public void onProgress(double progress) {
				Log.e("devlog", "onProgress " + progress);
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onFinish() {

			}
		});
	}

	private void setSilenceSwitch(boolean mSwitch)
	{
		// Posted to the UI thread because the HTTP callbacks may arrive off it; the whitelist row
		// is shown only while the switch is open.
		runOnUiThread(() -> {
			if (mSwitch){
				totalSilenceSwitchButton.openSwitch();
				groupMessageWhiteLayout.setVisibility(View.VISIBLE);
			}else{
				totalSilenceSwitchButton.closeSwitch();
				groupMessageWhiteLayout.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * 初始化免打扰状态
	 */
	private void initMsgRecFlags() {
		//获取免打扰群
		NoDisturbList = EMClient.getInstance().pushManager().getNoPushGroups();
		// A null list from the SDK is treated as empty so the contains check below works.
		if(NoDisturbList == null)
			NoDisturbList = new ArrayList<>();
		mMsgRecFlag = NoDisturbList.contains(groupId);
		setMsgRecTypeLabel(mMsgRecFlag);
	}

	/**
	 * 设置免打扰按钮状态
	 * @param mState
	 */
	private void setMsgRecTypeLabel(final boolean mState){
		// Posted because initMsgRecFlags is called from both the main thread and the worker thread
		// in toggleBlockGroup.
		runOnUiThread(() -> {
			if (mState) {
				switchButton.openSwitch();
			} else {
				switchButton.closeSwitch();
			}
		});

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	@Override
	public void onBackPressed(){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityController.finishSingleActivity(this);
	}

	/**
	 * Reports one cell more than the list holds, and the extra last cell is the "all members"
	 * tile.
	 */
	private class GridAdapter extends ArrayAdapter<GroupUserInfoDomain> {

		private Context context;
		private int res;
		private List<GroupUserInfoDomain> objects;
		boolean isInDeleteMode;
		GridAdapter(Context context, int textViewResourceId, List<GroupUserInfoDomain> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			this.context = context;
			res = textViewResourceId;
			isInDeleteMode = false; 
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (position > objects.size()) {
				return null;
			}
			// The position equal to the list size is the trailing tile; with 5 members, positions
			// 0 to 4 are members and 5 is the tile.
			if (position == objects.size()) {// 最后一个item，查看全部成员按钮

				ViewHolder holder;
				if (convertView == null) {

					holder = new ViewHolder();
					LayoutInflater inflater = LayoutInflater.from(getContext());
					convertView = inflater.inflate(res, null);

					holder.imageView = (ISAvatarImageView) convertView.findViewById(R.id.iv_avatar);
					holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
					convertView.setTag(holder);

				}else {

					holder = (ViewHolder) convertView.getTag();
				}
				// Once the full list is loaded, the tile's views are made invisible rather than
				// removed, so the grid count stays the same.
				if (loadAll){
					holder.textView.setVisibility(View.INVISIBLE);
					holder.imageView.setVisibility(View.INVISIBLE);
				}else{
					holder.textView.setVisibility(View.VISIBLE);
					holder.imageView.setVisibility(View.VISIBLE);
					Glide.with(context).load(R.drawable.chat_group_member_more).centerCrop().into(holder.imageView);
					holder.textView.setText(R.string.chat_all_group_users);
					holder.imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Sets loadAll before fetching so the request sends pageNo "1".
							loadAll=true;
							getGroupUsers();
						}
					});
				}

				return convertView;
			}
			final GroupUserInfoDomain pinyinNode =objects.get(position);
			if (pinyinNode==null){

				// A null entry returns the recycled view unchanged, which may be null.
				return convertView;
			}
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(res, null);

				holder.imageView = (ISAvatarImageView) convertView.findViewById(R.id.iv_avatar);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_name);	
				convertView.setTag(holder);

			}else {

				holder = (ViewHolder) convertView.getTag();
			}
			
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.button_avatar);
			final String username = pinyinNode.getUserName();
			final String imageUrl =pinyinNode.getUserImg();
			final String userID =pinyinNode.getUserID();
			final int color =pinyinNode.getBadgeColor();
			final String badgeText=pinyinNode.getBadgeText();
			// A recycled view may come from the trailing tile after it was hidden, so each
			// visibility is reset here.
			convertView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			holder.textView.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.textView.setText(username);
			UserHeadBean userHeadBean = new UserHeadBean(userID, username, imageUrl, badgeText, color);
			ImageViewSetUtil.setISUserAvater(getContext(), holder.imageView, userHeadBean);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the profile request from this member's id, name and image plus the
					// group id, then hands it to ChatOperationUtil.
					Map<String, String> hashMap = new HashMap<>();
					hashMap.put("huanxinID", userID);
					hashMap.put("huanxinNick", username);
					hashMap.put("huanxinImg", imageUrl);
					hashMap.put("chatGroupId", String.valueOf(groupId));
					hashMap.put("appkey", "YOUR_APP_KEY");
					ChatOperationUtil.gotoUserInfo(schoolIP, hashMap, GroupDetailsActivity.this);

				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			// The extra cell is the trailing tile handled in getView.
			return objects.size()+ 1;
		}

		public void updateListView(List<GroupUserInfoDomain> addSet) {
			// getCount and getView read this field, not ArrayAdapter's own list, so replacing the
			// reference here is what changes the grid.
			this.objects=addSet;
			notifyDataSetChanged();

		}
	}
	
	private static class ViewHolder {
		ISAvatarImageView imageView;
		TextView textView;
	}

	private void getGroupUsers() {
		// The loading view is hidden in onFinish, not in the success or failure handlers.
		showLoading(R.string.loading,true);
		String url = schoolIP + getString(R.string.method_get_group_users);
		HashMap<String, Object> params = new HashMap<>();
		int loadAllInt=loadAll?1:0;
		params.put("slid", schoolID);
		params.put("chatroomid", String.valueOf(groupId));
		// "1" requests the full member list and "0" the first page.
		params.put("pageNo", String.valueOf(loadAllInt));
		params.put("appkey","YOUR_APP_KEY");
		ISHttpUtils.get(url, null, params, new CommonHttpCallback<ChatGroupDetailsJsonBean>() {
			@Override
			public void onSuccess(ChatGroupDetailsJsonBean result) {
				groupList.clear();
				try{
					int chatCount = result.getCount();
					String nickname;
					String photo;
					String reguserid;
					String badgeColor;
					String badgeText;
					int badgeColorInt;
					ArrayList<ChatGroupDetailsJsonBean.GroupUserJsonBean> list = result.getList();
					personNumber = chatCount;
					//如果群成员总数小于返回的数量，说明返回的群成员数据有问题，现在先提示。
					mSearchLayout.setVisibility(View.GONE);
					// The server count is compared with the number of rows returned. With 50 and
					// 50, everything is here, so search is enabled and loadAll hides the tile.
					// With 50 and 20, it is a partial page and search stays hidden. With 20 and
					// 50, an error is shown and nothing is parsed.
					if (chatCount == list.size()) {
						loadAll = true;
						mSearchLayout.setVisibility(View.VISIBLE);
					} else if (chatCount < list.size()) {
						showToastMsg(R.string.data_error_and_reopen);
						groupNameView.setText(R.string.data_error_and_reopen);
						return;
					}

					for (int i = 0; i < list.size() ; i++){

						ChatGroupDetailsJsonBean.GroupUserJsonBean bean = list.get(i);
						nickname = bean.getNickname();
						photo = bean.getPhoto();
						reguserid = bean.getReguserid();
						badgeColor = bean.getBadgeColor();
						badgeText = bean.getBadgeText();
						// Drops everything from the last "(" onward, so "Li Hua(Teacher)" becomes
						// "Li Hua".
						if (nickname.lastIndexOf("(")>-1){
							nickname = nickname.substring(0, nickname.lastIndexOf("("));
						}
						if (photo.contains("/isschool/")) {
							String[] strArray = photo.split("/isschool/");
							if (strArray.length==2){
								photo =  schoolIP + "/" + strArray[1];
							}else{
								photo = "";
							}
						}else if (photo.contains("/isedu/")) {
							String[] strArray = photo.split("/isedu/");
							if (strArray.length==2){
								photo =  schoolIP + "/" + strArray[1];
							}else{
								photo = "";
							}
						}
						badgeColorInt = BaseStringUtil.getColorByString(badgeColor);
						GroupUserInfoDomain domain = new GroupUserInfoDomain();
						domain.setUserID(reguserid);
						domain.setUserName(nickname);
						domain.setUserImg(photo);
						domain.setBadgeColor(badgeColorInt);
						domain.setBadgeText(badgeText);
						// initSearchArray prepares the name array that filerData matches against;
						// if it fails the error is logged and the member is still added.
						try{
							domain.initSearchArray();
						}catch (Exception e){
							e.printStackTrace();
						}
						groupList.add(domain);

					}
					// getGroupFromServer blocks, so it runs on a worker thread, and the title
					// update is posted back to the view.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								group=EMClient.getInstance().groupManager().getGroupFromServer(groupId);
								groupNameView.post(() -> groupNameView.setText(group.getGroupName()+"("+personNumber+peopleUnit));
							} catch (HyphenateException e) {
								e.printStackTrace();
							}
						}
					}).start();

					// The grid is drawn at once with the locally known group; the worker thread
					// overwrites the title when the server copy arrives.
					showGridView(groupList);

				}catch (Exception e){
					e.printStackTrace();
					showToastMsg(R.string.network_error);
				}
			}

			@Override
			public void onFail(String failMsg, String errMsg) {
				showToastMsg(failMsg);
			}

			@Override
			public void onFail(int failMsg, String errMsg) {
				showToastMsg(failMsg);
			}

			@Override
			public void onProgress(double progress) {
				Log.e("devlog", "onProgress " + progress);
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onFinish() {
				hideLoading();
			}
		});
	}

	private void filerData(String temp) throws BadHanyuPinyinOutputFormatCombination {
		// With no members loaded, typing only shows a toast.
		if (groupList!=null&&groupList.size()>0){

			List<GroupUserInfoDomain> temps = new ArrayList<>();
			// An empty query gives the adapter the full list itself, not a copy.
			if (IsStringUtil.isEmpty(temp)){
				temps = groupList;
			}else {
				temps.clear();
				boolean containStringFlag = false;
				for (GroupUserInfoDomain user : groupList) {
					//获取每一项的数组
					ArrayList<String> nameArray = user.getNameArray();
					containStringFlag = false;
					for (String name : nameArray){
						// A member matches if any entry of its name array contains the query as
						// typed or upper-cased, so "zh" also matches an entry containing "ZH".
						if (name.contains(temp) || name.contains(temp.toUpperCase())){
							//匹配到字符了
							containStringFlag = true;
							break;
						}
					}
					if (containStringFlag) {
						temps.add(user);
					}
				}
			}
			adapter.updateListView(temps);
		} else {
			showToastMsg(R.string.no_more_contacts);
		}
	}

	/**
	 * The isManager argument is stored under the same key that onCreate reads into isGroupAdmin,
	 * and the activity is started for a result.
	 */
	public static void startGroupDetailsActivity(Activity activity, String groupId, boolean isManager) {
		Intent intent = new Intent(activity, GroupDetailsActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("isGroupAdmin", isManager);
		activity.startActivityForResult(intent ,15647);
	}
}
