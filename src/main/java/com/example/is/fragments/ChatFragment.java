/*
 * Hosts the chat screen: a title bar and four child fragments (conversations, friends, groups,
 * phone contacts) that are swapped inside R.id.layout_frame. onCreateView reads the login info
 * from the application, binds the views, wires the title-bar buttons and then opens the
 * conversation tab. setFragment hides every child created so far and then adds or shows the chosen
 * one in a single transaction, also setting which title-bar buttons each tab shows. The
 * conversation list gets a hook that fills each single chat's ext JSON with the peer's nick and
 * image, taken from the local user table or from message attributes; item clicks then open a group
 * or single chat from that data. Taking a photo needs camera and storage permissions and asks for
 * them through dialogs when missing.
 */
package com.example.is.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.activities.chat.ChatActivity;
import com.example.is.activities.chat.ChatAddFriendActivity;
import com.example.is.activities.chat.ChattingActivity;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.chat.ChatShareUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseFragmentSimple;
import com.obvalia.base.bean.dbbean.DBUserInfo;
import com.obvalia.base.db.UserInfoDao;
import com.obvalia.isptchat.ui.EaseConversationListFragment;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps each child fragment in a field once created, so switching tabs hides and shows the same
 * instances instead of rebuilding them.
 */
public class ChatFragment extends BaseFragmentSimple {

	/**
	 * The four child fields stay null until their tab is first selected; hideFragment and
	 * onActivityResult rely on that null check.
	 */
	private Fragment friendListFragment;
	private ChatGroupListFragment groupListFragment;
	private EaseConversationListFragment conversationFragment;
	private Fragment phoneContactsFragment;
	private LoginResultInfoBean loginInfo;
	/**
	 * Replaced in onCreateView by the login info's contact visibility; it decides whether the
	 * phone-contact tab is shown.
	 */
	private boolean contactVisibile = true;
	RelativeLayout layout;
	private String navicolor;
	ImageButton backButton;
	TextView title;
	RelativeLayout rightButton2;
	RelativeLayout rightButton3;
	RelativeLayout rightButton4;
	TextView rightButton2Content;
	LinearLayout contentView;
	private View view;
	private String schoolID;
	private String userID;
	private String chatName;
	private String chatId;
	private String schoolIP;
	private String chatImage;
	private String userType;
	/**
	 * Built once when the fragment is created, so every photo() call on the same instance writes
	 * to the same file name.
	 */
	private String localTempImgFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
	FrameLayout layoutConversationList;
	RelativeLayout layoutConversation;
	RelativeLayout layoutFriend;
	RelativeLayout layoutGroup;
	RelativeLayout layoutPhoneContact;
	/**
	 * Request code passed to startActivityForResult by photo().
	 */
	private static final int PHOTO = 1;// 拍照
	private static final int TAKE_PICTURE = 2;
	/**
	 * Shared by the four tab layouts; each tab id maps to the setFragment index documented on that
	 * method.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_conversation:
					setFragment(0);
					break;
				case R.id.layout_friend:
					setFragment(1);
					break;
				case R.id.layout_group:
					setFragment(2);
					break;
				case R.id.layout_phone_contact:
					setFragment(3);
					break;

				case R.id.btn_take_photo:
						// Both camera and storage must already be granted to go straight to
						// photo(); otherwise an explanation dialog comes first and its button
						// starts the runtime request.
						if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)){
							photo();
						} else {
							PermissionDialog.showPermissionDialog(getActivity(), getString(R.string.permission_no_camera_take_photo), new ISAlertDialog.OnClickListener() {
								@Override
								public void OnClick(ISAlertDialog alertDialog, View view) {
									alertDialog.dismiss();
									AndPermission.with(getContext())
											.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
											.onGranted(new Action() {
												@Override
												public void onAction(List<String> permissions) {
													photo();
												}
											})
											.onDenied(new Action() {
												@Override
												public void onAction(List<String> permissions) {
													// When the user has blocked the request for good, a
													// second dialog offers the system settings screen;
													// execute() opens it and cancel() ends the setting
													// request. Otherwise only a toast is shown.
													if (AndPermission.hasAlwaysDeniedPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
														final SettingService settingService = AndPermission.permissionSetting(getContext());
														ISAlertDialog dialog = new ISAlertDialog(getContext(), R.style.ISDialogTheme);
														dialog.setTitle(R.string.toast_tishi);
														dialog.setMessage(getContext().getString(R.string.permission_no_camera_take_photo));
														dialog.setCancelable(false);
														dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
															@Override
															public void OnClick(ISAlertDialog alertDialog, View view) {
																alertDialog.dismiss();
																settingService.execute();
															}
														});
														dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
															@Override
															public void OnClick(ISAlertDialog alertDialog, View view) {
																alertDialog.dismiss();
																settingService.cancel();
															}
														});
														dialog.show();
													} else {
														ToastUtil.showToast(getContext(), R.string.permission_no_camera_take_photo);
													}
												}
											}).start();
								}
							}, null);
						}
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_chat, container, false);
		// The login info must be non-null here; all of the following fields are copied from it
		// once, for the life of this view.
		loginInfo = ((ISApplication)getActivity().getApplication()).getLoginInfo();
		navicolor = loginInfo.getNavicolor();
		schoolID = loginInfo.getSchoolID();
		userID = loginInfo.getUserID();
		chatName = loginInfo.getChatName();
		chatId = loginInfo.getChatID();
		chatImage = loginInfo.getUserImage();
		userType = loginInfo.getUserType();
		schoolIP = loginInfo.getSchoolIp();
		contactVisibile = loginInfo.getContactVisibility();
		// Views must be bound before initViews and setFragment use them, and setFragment(0) needs
		// userType already set.
		findViews();
		initViews();
		//初始加载到会话界面
		setFragment(0);
		return view;
	}

	private void initViews() {
		// The back button shows only when the hosting activity is ChatActivity and it finishes
		// that activity; in any other host it is hidden.
		if (!(getActivity() instanceof ChatActivity)) {
			backButton.setVisibility(View.GONE);
		}
		if (contactVisibile) {
			layoutPhoneContact.setVisibility(View.VISIBLE);
		} else {
			layoutPhoneContact.setVisibility(View.GONE);
		}
		// userType must be non-null, or equals throws; only this exact value shows the
		// create-group button.
		if (userType.equals("教师")) {
			rightButton3.setVisibility(View.VISIBLE);
		} else {
			rightButton3.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		rightButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the group list exists and is visible, passing its current
				// multiple-select state back to it so it can switch to the next state.
				if (groupListFragment!=null&&!groupListFragment.isHidden()){
					groupListFragment.clickChangeState(groupListFragment.getMultipleState());
				}
			}
		});

		rightButton3.setOnClickListener((v)->{
			// Opens the page at schoolIP plus a string resource path with this fragment as the
			// result target, so the result comes back to onActivityResult here.
			ISFirstWebviewActivity.startActivityForResultWithUrl(ChatFragment.this, schoolIP + getString(R.string.view_create_chat_group),
					"", "");
		});

		rightButton4.setOnClickListener(v -> startActivity(new Intent(getActivity(), ChatAddFriendActivity.class)));

		// A value such as "0xFF3366" is rewritten to "#FF3366"; when navicolor is null or has no
		// "0x", the title bar gets R.color.zhuangtailan.
		if (navicolor != null) {
			if (navicolor.contains("0x")) {
				navicolor = navicolor.replace("0x", "#");
			} else {
				layout.setBackgroundColor(UIUtils.getColor(getContext(), R.color.zhuangtailan));
			}
		} else {
			layout.setBackgroundColor(UIUtils.getColor(getContext(), R.color.zhuangtailan));
		}
		// Runs after the background branch above so the status bar setup sees the bar as it was
		// just configured.
		StatusBarUtil.initSystemBar(getActivity(), layout);
		if(getActivity()!=null && getActivity() instanceof TabActivity) {
			((TabActivity)getActivity()).changeTabColor();
		}
		layoutConversation.setOnClickListener(mClickListener);
		layoutFriend.setOnClickListener(mClickListener);
		layoutGroup.setOnClickListener(mClickListener);
		layoutPhoneContact.setOnClickListener(mClickListener);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Re-reads navicolor each time the fragment becomes visible again, so the title bar and
		// tab colors follow the current login info.
		if(!hidden) {
			navicolor = loginInfo.getNavicolor();
			if (navicolor != null) {
				if (navicolor.contains("0x")) {
					navicolor = navicolor.replace("0x", "#");
				} else {
					layout.setBackgroundColor(UIUtils.getColor(getContext(), R.color.zhuangtailan));
				}
			} else {
				layout.setBackgroundColor(UIUtils.getColor(getContext(), R.color.zhuangtailan));
			}
			if(getActivity()!=null && getActivity() instanceof TabActivity) {
				((TabActivity) getActivity()).changeTabColor();
			}
		}
		super.onHiddenChanged(hidden);
	}

	private void findViews() {
		// Uses the view inflated in onCreateView, so it must run after that inflate.
		backButton = (ImageButton) view.findViewById(R.id.titleBack);
		title = (TextView) view.findViewById(R.id.title_txt);
		rightButton2 = (RelativeLayout) view.findViewById(R.id.right_button2);
		rightButton3 = (RelativeLayout) view.findViewById(R.id.right_button3);
		rightButton4 = (RelativeLayout) view.findViewById(R.id.right_button4);
		rightButton2Content = (TextView) view.findViewById(R.id.right_button2_btn);
		contentView = (LinearLayout) view.findViewById(R.id.layout_chat);
		layout = (RelativeLayout) view.findViewById(R.id.custom_title_bar);
		layoutConversationList = view.findViewById(R.id.layout_frame);
		layoutConversation = view.findViewById(R.id.layout_conversation);
		layoutFriend = view.findViewById(R.id.layout_friend);
		layoutGroup = view.findViewById(R.id.layout_group);
		layoutPhoneContact = view.findViewById(R.id.layout_phone_contact);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 根据位置设置对应的Fragment页面
	 *
	 * @param index 0：conversation frag，1 ：friend frag，2：group frag，3：phone contact frag
	 */
	private void setFragment(int index) {
		// Child fragment manager, so the tab fragments belong to this fragment rather than to the
		// activity.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Hiding every existing child first guarantees that only the selected tab is visible after
		// the commit.
		hideFragment(transaction);
		switch (index) {
			case 0:
				// Conversation tab: only the create-group button can show, and only for that user
				// type.
				if (userType.equals("教师")) {
					rightButton3.setVisibility(View.VISIBLE);
				} else {
					rightButton3.setVisibility(View.GONE);
				}
				rightButton4.setVisibility(View.GONE);
				rightButton2.setVisibility(View.GONE);

				// On first selection the fragment is built and its ext hook set before it is
				// added, so its first list load already uses addExt.
				if (conversationFragment == null) {
					conversationFragment = new EaseConversationListFragment();
					initConversationFragment();
					// Conversation list
					transaction.add(R.id.layout_frame, conversationFragment);
				} else {
					transaction.show(conversationFragment);
				}

				// The click listener is set again on every selection of this tab, replacing the
				// previous one.
				conversationFragment.setConversationListItemClickListener(conversation -> {
					// Group chats look up the group by conversation id; if the lookup fails or
					// returns null, getGroupName throws and the catch shows a toast instead.
					if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
						try {
							EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(conversation.conversationId());
							ChattingActivity.startGroupChat(ChatFragment.this, conversation.conversationId(), emGroup.getGroupName());
						} catch (Exception e) {
							e.printStackTrace();
							showToastMsg(R.string.chat_friend_cannot_chat);
						}
					} else {
						// Single chats with no ext open with the conversation id as the display
						// name and an empty image; a parsed ext with an empty nick opens nothing,
						// and a missing key or bad JSON shows a toast.
						String extField = conversation.getExtField();
						if (TextUtils.isEmpty(extField)) {
							ChattingActivity.startSignChat(getActivity(), conversation.conversationId(),
									conversation.conversationId(), "");
						} else {
							try {
								JSONObject obj = new JSONObject(extField);
								String nick = obj.getString("toNick");
								String img = obj.getString("toImg");
								if (!IsStringUtil.isEmpty(nick)) {
									ChattingActivity.startSignChat(getActivity(), conversation.conversationId(), nick, img);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToastMsg(R.string.chat_friend_cannot_chat);
							}
						}
					}
					Log.e("cjqlog", "onListItemClicked ");
				});
				title.setText(getString(R.string.chat_title_conversation));
				break;
			case 1:

				// Friend tab: only the add-friend button is visible.
				rightButton3.setVisibility(View.GONE);
				rightButton4.setVisibility(View.VISIBLE);
				rightButton2.setVisibility(View.GONE);
				if (friendListFragment == null) {
					friendListFragment = new FriendListFragment();
					transaction.add(R.id.layout_frame, friendListFragment);
				} else {
					transaction.show(friendListFragment);
				}
				title.setText(getString(R.string.chat_title_friend));
				break;
			case 2:
				// While ChatShareUtil.NEED_SEND_TO_CHAT is set, the group tab shows the
				// multiple-select button instead of the create-group button.
				if (ChatShareUtil.NEED_SEND_TO_CHAT) {
					rightButton3.setVisibility(View.GONE);
					rightButton2.setVisibility(View.VISIBLE);
				} else {
					rightButton2.setVisibility(View.GONE);

					if (userType.equals("教师")) {
						rightButton3.setVisibility(View.VISIBLE);
					} else {
						rightButton3.setVisibility(View.GONE);
					}
				}

				rightButton4.setVisibility(View.GONE);
				if (groupListFragment == null) {
					groupListFragment = new ChatGroupListFragment();
					transaction.add(R.id.layout_frame, groupListFragment);

					// Registered once, when the group list is created; states 0, 1 and 2 set the
					// button text to multiple, radio and send, and any other state leaves it as it
					// is.
					groupListFragment.setOnTitleChangeListener(state -> {
						// Skips the update once the fragment is detached, since getActivity()
						// would be null and the views would no longer be shown.
						if(getActivity()==null || !isAdded())
							return;
						getActivity().runOnUiThread(()-> {
							switch (state) {
								case 0:
									rightButton2Content.setText(R.string.multiple);
									break;
								case 1:
									rightButton2Content.setText(R.string.radio);
									break;
								case 2:
									rightButton2Content.setText(R.string.send);
									break;
							}
						});
					});
				} else {
					transaction.show(groupListFragment);
				}

				title.setText(getString(R.string.chat_title_group));

				break;
			case 3:
				// Phone-contact tab: no title-bar buttons.
				rightButton3.setVisibility(View.GONE);

				rightButton4.setVisibility(View.GONE);
				rightButton2.setVisibility(View.GONE);

				if (phoneContactsFragment == null) {
					phoneContactsFragment = new PhoneContactFragment();
					transaction.add(R.id.layout_frame, phoneContactsFragment);
					// needTitle and needBack are set to false, since this fragment's title bar
					// stays on screen above the child; they are set before the commit, so the
					// child has them when it is attached.
					Bundle bundle = new Bundle();
					bundle.putBoolean("needTitle", false);
					bundle.putBoolean("needBack", false);
					phoneContactsFragment.setArguments(bundle);
				} else {
					transaction.show(phoneContactsFragment);
				}
				title.setText(getString(R.string.chat_title_phone_contact));

				break;
		}
		// One commit applies the hides together with the add or show.
		transaction.commit();
	}

	/**
	 * 当fragment已被实例化，就隐藏起来
	 *
	 * @param transaction
	 */
	private void hideFragment(FragmentTransaction transaction) {
		// Only fragments that were already created are hidden; null ones have never been added.
		if (null != conversationFragment) {
			transaction.hide(conversationFragment);
		}
		if (null != friendListFragment) {
			transaction.hide(friendListFragment);
		}
		if (null != groupListFragment) {
			transaction.hide(groupListFragment);
		}
		if (null != phoneContactsFragment) {
			transaction.hide(phoneContactsFragment);
		}


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes refresh the group list on success
		switch (requestCode) {
			// Both request codes refresh the group list only on RESULT_OK, and only if that tab
			// has been opened at least once.
			case 23519:
				if (resultCode == Activity.RESULT_OK) {
					if (groupListFragment != null) {
						groupListFragment.refresh();
					}
				}
				break;
			case 35624:
				if (resultCode == Activity.RESULT_OK) {
					if (groupListFragment != null) {
						groupListFragment.refresh();
					}
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void photo() {
		// "mounted" is the external storage state for usable storage; any other state shows a
		// toast and takes no photo.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			try {
				// The image directory is created if it is missing before the camera is asked to
				// write into it.
				File file = new File(ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/image/");
				if (!file.exists()) {
					file.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", 0);// 横向  
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				File file2 = new File(file, localTempImgFileName);
				// The camera writes the full image to this Uri, and the result comes back with
				// request code PHOTO.
				Uri uri = FileUtils.getFileUri(getContext(), file2);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, PHOTO);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showToastMsg(R.string.toast_not_mulv);
			}

		} else {
			showToastMsg(R.string.toast_not_neicun);
		}
	}

	private void initConversationFragment() {
		// Only works once conversationFragment has been assigned, as setFragment does just before
		// calling this.
		if(conversationFragment == null) {
			return;
		}
		conversationFragment.setConversationInter(new EaseConversationListFragment.EaseConversationExtAddInter() {
			@Override
			public List<EMConversation> addExt(List<EMConversation> data) {
				List<EMConversation> retData = new ArrayList<>();
				for (int i = 0; i < data.size(); i++) {
					EMConversation con = data.get(i);
					// Every conversation is kept. A single chat first has its ext filled in when it
					// is null, unparsable, or has an empty or "null" toNick or toImg.
					if (!con.isGroup()) {
						String currentExt = con.getExtField();
						if (currentExt == null) {
							setConversationExtFromDb(con);
						} else {
							try {
								JSONObject obj = new JSONObject(currentExt);
								String toNick = obj.getString("toNick");
								String toImg = obj.getString("toImg");

								// JSONObject.getString turns a stored null into the text "null",
								// so an ext such as {"toNick":"null","toImg":""} counts as unset
								// and is filled in again.
								if (IsStringUtil.isEmpty(toNick) || toNick.equals("null")
										|| IsStringUtil.isEmpty(toImg) || toImg.equals("null")) {
									setConversationExtFromDb(con);
								}
							} catch (Exception e) {
								e.printStackTrace();
								setConversationExtFromDb(con);
							}
						}
					}
					retData.add(con);
				}
				return retData;
			}
		});
	}

	/**
	 * Writes an ext JSON of the form {"to":...,"toNick":...,"toImg":...} onto the conversation,
	 * taken from a local friend row or, failing that, from message attributes.
	 */
	private void setConversationExtFromDb(EMConversation con) {
		//未设置，本地数据库存在对应的好友
		DBUserInfo friend = ISApplication.getDaoSession(getContext()).queryBuilder(DBUserInfo.class).
				where(UserInfoDao.Properties.userID.eq(con.conversationId().toUpperCase())).unique();
		if (friend == null) {
			// No local friend: take the peer's info from the conversation's messages
			List<EMMessage> l = con.searchMsgFromDB(con.getLastMessage().getMsgTime(),
					Integer.MAX_VALUE, EMConversation.EMSearchDirection.UP);
			List<EMMessage> cp = new ArrayList<>();
			cp.addAll(l);
			// The last message is appended after the searched ones, so it is checked last.
			cp.add(con.getLastMessage());
			for (int j = 0; j < cp.size(); j++) {
				EMMessage msg = cp.get(j);
				String id = msg.getStringAttribute("ChatUserId", "");
				// The first message whose ChatUserId differs from chatId gives the peer's id, nick
				// and picture; if every message is from chatId, the ext is left unchanged.
				if (!id.equals(chatId)) {
					//非自己的消息
					String nick = msg.getStringAttribute("ChatUserNick", "");
					String img = msg.getStringAttribute("ChatUserPic", "");
					// String.valueOf turns a null into the text "null", which addExt treats as
					// unset; JSONObject.quote escapes each value so the built JSON stays
					// parseable.
					con.setExtField("{\"to\":" + JSONObject.quote(String.valueOf(id)) + ",\"toNick\":" + JSONObject.quote(String.valueOf(nick))
							+ ",\"toImg\":" + JSONObject.quote(String.valueOf(img)) + "}");
					break;
				}
			}
		} else {
			// A matching friend row supplies the id, name and image in the same JSON shape.
			con.setExtField("{\"to\":" + JSONObject.quote(String.valueOf(friend.getUserid())) + ",\"toNick\":" + JSONObject.quote(String.valueOf(friend.getUsername()))
			+ ",\"toImg\":" + JSONObject.quote(String.valueOf(friend.getUserimage())) + "}");
		}

	}

	/**
	 * Callback that passes a multiple-select state as an int to update a button's text.
	 */
	public interface OnMultipleGroupListener{

		void changeBtnText(int state);
	}
}
