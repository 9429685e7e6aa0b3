/*
 * Handles the chat screen's callbacks for one ChattingActivity. It reacts to taps on avatars,
 * bubbles and links, builds the long-press popup of copy, recall, share and delete actions, and
 * supplies a row provider that maps message attributes to custom row views. It also posts copies
 * of sent messages to school servers whose base address comes from the login info held by
 * ISApplication. A tapped file bubble goes through openFile, which asks for storage permission
 * below Android R, then gotoDownload, which reuses a local copy or downloads into the user file
 * directory, then startOpen, which picks a viewer by file type. The popup and its target message
 * id are shared between onMessageBubbleLongClick and onDismissLongClickWindow, so an outside
 * request closes the popup only when it belongs to the named message.
 */
package com.example.is.utils.chat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.is.ISApplication;
import com.example.is.ISUrlConstant;
import com.example.is.R;
import com.example.is.activities.chat.ChattingActivity;
import com.example.is.activities.chat.EditJIeLongActivity;
import com.example.is.activities.chat.GroupDetailsActivity;
import com.example.is.activities.media.AudioPlayActivity;
import com.example.is.activities.media.VideoPlayActivity;
import com.example.is.activities.myis.ISFilePreviewWebviewActivity;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.activities.tool.BigPhotoViewActivity;
import com.example.is.activities.tool.BigTextActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.example.is.utils.ui.chat.EaseChatRowRedPacketMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.isptchat.bean.EaseAtUserBean;
import com.obvalia.isptchat.domain.JieLongUsersItem;
import com.obvalia.isptchat.ui.EaseChatFragment;
import com.obvalia.isptchat.utils.EaseCommonUtils;
import com.obvalia.isptchat.utils.EaseSmileUtils;
import com.obvalia.isptchat.widget.chatrow.EaseChatRow;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowCustom;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowFile;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowJieLongText;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowLinkCardMessage;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowLinkMessage;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowRovoke;
import com.obvalia.isptchat.widget.chatrow.EaseCustomChatRowProvider;
import com.obvalia.isptchat.widget.presenter.EaseChatRowPresenter;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One helper serves one activity: every dialog, toast, popup and activity start below uses that
 * activity as its context.
 */
public class ISChatFragmentHelper implements EaseChatFragment.EaseChatFragmentHelper {
	/**
	 * Host activity; besides acting as context, it supplies the admin flag used by recall,
	 * sendChatMessage for the recall command, and onMessageListInit after a delete.
	 */
	private ChattingActivity mContext;

	/**
	 * At most one long-press popup is kept; a new long press dismisses a showing popup before
	 * replacing this reference.
	 */
	private PopupWindow popupWindow;

	/**
	 * Id of the message whose popup is open; set on each long press and reset to empty by the
	 * popup's dismiss listener, so it is empty while no popup shows.
	 */
	private String popupTargetMsgId = "";
	public ISChatFragmentHelper(ChattingActivity mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * No extra attributes are added to outgoing messages here.
	 */
	@Override
	public void onSetMessageAttributes(EMMessage message) {

	}

	@Override
	public void onEnterToChatDetails(String groupId) {

		// Admin mode is passed only when getIsAdmin() returns exactly 1; any other value opens the
		// details as a normal member.
		GroupDetailsActivity.startGroupDetailsActivity(mContext, groupId, mContext.getIsAdmin()==1);
	}

	@Override
	public void onEnterToUserDetails(String username) {
		// Without a local conversation for this user the profile is not opened and a toast is
		// shown instead.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
		if (conversation == null) {
			ToastUtil.showToast(mContext, R.string.chat_friend_cannot_chat);
			return;
		}
		// The ext field is parsed as JSON with toNick and toImg; if toNick exists but toImg is
		// missing, the exception leaves userNick set and userImg empty.
		String extField = conversation.getExtField();
		String schoolIP = ((ISApplication)mContext.getApplication()).getLoginInfo().getSchoolIp();

		String userNick = "";
		String userImg = "";
		if (extField != null && !extField.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(extField);
				userNick = jsonObject.getString("toNick");
				userImg = jsonObject.getString("toImg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// When the chat client is connected the profile opens at once; otherwise initChat runs
		// first and the profile opens only from its success callback.
		if (EMClient.getInstance().isConnected()) {
			Map<String,String> paramMap = new HashMap<>();
			paramMap.put("huanxinID",username);
			paramMap.put("huanxinNick",userNick);
			paramMap.put("huanxinImg",userImg);
			ChatOperationUtil.gotoUserInfo(schoolIP, paramMap, mContext);
		} else {
			//the chat id is expected as "<prefix>_<slid>"
			String[] idParts = username.split("_");
			// Example: a chat id "a_123_x" splits into three parts and gives slid "123"; an id
			// with no underscore gives an empty slid.
			String slid;
			if (idParts.length >= 2) {
				slid = idParts[1];
			} else {
				slid = "";
			}

			Map<String,Object> chatMap = new HashMap<>();
			chatMap.put("nickname",userNick);
			chatMap.put("userid","");
			chatMap.put("slid",slid);

			// Final copies are needed because the anonymous callback can only capture effectively
			// final locals, and userNick and userImg are reassigned above.
			final String finalUserNick = userNick;
			final String finalUserImg = userImg;
			ChatOperationUtil.initChat(mContext, schoolIP, chatMap, new IBaseModel.IBaseCallBack() {
				@Override
				public void onSuccess() {
					Map<String,String> paramMap = new HashMap<>();
					paramMap.put("huanxinID",username);
					paramMap.put("huanxinNick",finalUserNick);
					paramMap.put("huanxinImg",finalUserImg);
					ChatOperationUtil.gotoUserInfo(schoolIP, paramMap, mContext);
				}

				@Override
				public void onFail() {
					ToastUtil.showToast(mContext, R.string.network_error);
				}

				@Override
				public void onProgress() {
				}
			});
		}
	}

	@Override
	public void onAvatarClick(EMMessage message, String username, String userNick, String userImg) {
		Log.e("cjqlog","onAvatarClick ");
		LoginResultInfoBean loginInfo = ((ISApplication)mContext.getApplication()).getLoginInfo();
		String schoolIP = loginInfo.getSchoolIp();
		String schoolId = loginInfo.getSchoolID();

		Map<String,String> paramMap = new HashMap<>();
		paramMap.put("huanxinID",username);
		paramMap.put("huanxinNick",userNick);
		paramMap.put("huanxinImg",userImg);
		// Unlike onEnterToUserDetails, this path also sends the conversation id as chatGroupId.
		paramMap.put("chatGroupId",message.conversationId());
		ChatOperationUtil.gotoUserInfo(schoolIP, paramMap, mContext);
	}

	@Override
	public void onAvatarLongClick(String username) {

	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		// Only custom bodies react; the event name chooses between opening a file and opening a
		// link, and any other event does nothing.
		if (message.getType()==EMMessage.Type.CUSTOM){
			EMCustomMessageBody cusBody = (EMCustomMessageBody) message.getBody();
			Map<String,String> map = cusBody.getParams();
			String action = cusBody.event();
			switch (action) {
				case "fileMessage":
					String filePath = map.get("fileUrl");
					String localPath = map.get("localPath");
					String saveFileName = map.get("fileName");
					openFile(filePath,localPath,saveFileName);
					break;
				case "ISLinkMessage":
				case "ISLinkCardMessage":
					gotoLinkView(message);
					break;

				default:
			}

		}
		// Returns false in every case, even after a file or link was opened.
		return false;
	}

	@Override
	public boolean onMessageBubbleDoubleClick(EMMessage message) {
		// A double tap shows text bubbles full screen; other message types are ignored.
		if (message.getType()== EMMessage.Type.TXT){
			String showTxt = ((EMTextMessageBody)message.getBody()).getMessage();
			BigTextActivity.startBigTextActivity(mContext,showTxt);
		}

		return false;
	}

	@Override
	public void onMessageBubbleLongClick(View parent, EMMessage message1) {

		// The conversation may be null; the recall entry then stays out of the popup.
		EMConversation conversation =EMClient.getInstance().chatManager().getConversation(message1.conversationId());

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		popupWindow = new PopupWindow(mContext);
		// Recorded so onDismissLongClickWindow can tell whether a dismiss request targets this
		// popup.
		popupTargetMsgId = message1.getMsgId();

		// Entries are added to this horizontal bar in a fixed order (copy, recall, share, delete),
		// each one but delete followed by a 1dp white divider.
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundResource(R.drawable.chat_long_click_bg);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		//copy text
		if (message1.getType()== EMMessage.Type.TXT){

			TextView tvCopy = new TextView(mContext);
			tvCopy.setText(mContext.getString(R.string.chat_copy));
			tvCopy.setTextColor(mContext.getResources().getColor(R.color.white));
			tvCopy.setPadding(UIUtils.dp2px(mContext, 10), UIUtils.dp2px(mContext,5), UIUtils.dp2px(mContext, 10),UIUtils.dp2px(mContext,5));
			tvCopy.setBackgroundResource(R.color.transparent);
			tvCopy.setGravity(Gravity.CENTER);

			tvCopy.setOnClickListener(view -> {
				// Ignores a tap that follows too soon after the last one, so the action cannot run
				// twice.
				if (FastDoubleClickUtil.fastDoubleClick()) {
					return;
				}
				popupWindow.dismiss();

				ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the text body as plain text with no clip label.
				ClipData clip = ClipData.newPlainText(null, ((EMTextMessageBody)(message1.getBody())).getMessage());
				clipboard.setPrimaryClip(clip);
				ToastUtil.showToast(mContext, R.string.copy_finish);

				popupWindow.dismiss();
			});

			linearLayout.addView(tvCopy);

			View viewLine = new View(mContext);
			viewLine.setBackgroundResource(R.color.white);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dp2px(mContext,1), LinearLayout.LayoutParams.MATCH_PARENT);
			viewLine.setLayoutParams(params);
			linearLayout.addView(viewLine);
		}


		//recall
		LoginResultInfoBean loginInfo = ((ISApplication)mContext.getApplication()).getLoginInfo();

		// Recall is offered when the sender matches the logged-in chat id ignoring case, or when
		// the conversation is a group and the host reports admin 1. Example: an admin may recall
		// another member's group message, but not someone else's message in a one-to-one chat.
		if (conversation!=null&&(message1.getFrom().toLowerCase().equals(loginInfo.getChatID().toLowerCase())||(conversation.getType()== EMConversation.EMConversationType.GroupChat&&mContext.getIsAdmin()==1))){
			TextView tvRecall = new TextView(mContext);
			tvRecall.setText(mContext.getString(R.string.chat_recall));
			tvRecall.setTextColor(mContext.getResources().getColor(R.color.white));
			tvRecall.setPadding(UIUtils.dp2px(mContext, 10), UIUtils.dp2px(mContext,5), UIUtils.dp2px(mContext, 10),UIUtils.dp2px(mContext,5));
			tvRecall.setBackgroundResource(R.color.transparent);
			tvRecall.setGravity(Gravity.CENTER);

			tvRecall.setOnClickListener(v -> {
				if (FastDoubleClickUtil.fastDoubleClick()) {
					return;
				}
				popupWindow.dismiss();
				ISAlertDialog isAlertDialog = new ISAlertDialog(mContext, R.style.ISDialogTheme);
				isAlertDialog.setTitle(R.string.alert);
				isAlertDialog.setMessage(mContext.getString(R.string.recall_message_confirm));
				isAlertDialog.setCloseViewVisible(false);
				isAlertDialog.setPositiveButton(R.string.confirm, (dialog, v1) -> {
					dialog.dismiss();
					// Recall is signalled by a CMD message with action "revockMessage" that
					// carries the original id and sender nick; the chat type is set for rooms and
					// groups and left unchanged otherwise.
					EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);

					if(conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
						cmdMsg.setChatType(EMMessage.ChatType.ChatRoom);
					} else if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
						cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
					}
					EMCmdMessageBody cmdBody = new EMCmdMessageBody("revockMessage");
					cmdMsg.setTo(conversation.conversationId());
					cmdMsg.setAttribute("revockUserName",message1.getStringAttribute("ChatUserNick",""));
					cmdMsg.setAttribute("revockMessageId",message1.getMsgId());
					cmdMsg.addBody(cmdBody);
					// Flagging isUserRevoke and saving the message makes the row provider below
					// draw it as a recalled row locally; this happens before the command is sent.
					message1.setAttribute("isUserRevoke","1");
					conversation.updateMessage(message1);
					conversation.markMessageAsRead(message1.getMsgId());
					mContext.sendChatMessage(cmdMsg);

					// The recall is also reported to the school server; sendRevockMsgToServer
					// ignores the reply.
					Map<String,Object> paramsMap = new HashMap<>();
					paramsMap.put("sl_id",loginInfo.getSchoolID());
					paramsMap.put("fromId",loginInfo.getChatID());
					paramsMap.put("toId",conversation.conversationId());
					paramsMap.put("msgId",message1.getMsgId());
					sendRevockMsgToServer(loginInfo.getSchoolIp(),paramsMap);


				});

				isAlertDialog.setNegativeButton(R.string.cancel, null);
				isAlertDialog.show();
			});

			linearLayout.addView(tvRecall);

			View viewLine = new View(mContext);
			viewLine.setBackgroundResource(R.color.white);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dp2px(mContext,1), LinearLayout.LayoutParams.MATCH_PARENT);
			viewLine.setLayoutParams(params);
			linearLayout.addView(viewLine);
		}


		// Text and image messages can always be shared; custom messages only when their
		// customizeMessageType is a link kind with a non-empty linkUrl that does not contain
		// "email/detaillist.json".
		boolean isShowShare = false;
		if (message1.getType()== EMMessage.Type.TXT||(message1.getType()== EMMessage.Type.IMAGE)){
			isShowShare = true;
		} else if (message1.getType() == EMMessage.Type.CUSTOM) {


			// An exception while reading the params, such as a null params map, is only logged and
			// leaves share hidden.
			try {
				EMCustomMessageBody body = (EMCustomMessageBody)message1.getBody();
				Map<String,String> paramMap = body.getParams();
				String customizeMessageType = paramMap.get("customizeMessageType");
				// The kind is read from the customizeMessageType param here, while the row
				// provider and click handlers use body.event().
				if (!IsStringUtil.isEmpty(customizeMessageType) && ( customizeMessageType.equals("ISLinkMessage")||customizeMessageType.equals("ISLinkCardMessage"))){
					String linkUrl = paramMap.get("linkUrl");

					if (!IsStringUtil.isEmpty(linkUrl) && !linkUrl.contains("email/detaillist.json")) {
						isShowShare = true;
					}

				}
			} catch (Exception e){
				e.printStackTrace();
			}

		}

		if (isShowShare) {

			TextView tvShare = new TextView(mContext);
			tvShare.setText(mContext.getString(R.string.btn_share));
			tvShare.setTextColor(mContext.getResources().getColor(R.color.white));
			tvShare.setPadding(UIUtils.dp2px(mContext, 10), UIUtils.dp2px(mContext,5), UIUtils.dp2px(mContext, 10),UIUtils.dp2px(mContext,5));
			tvShare.setBackgroundResource(R.color.transparent);
			tvShare.setGravity(Gravity.CENTER);

			tvShare.setOnClickListener(v -> {
				if (FastDoubleClickUtil.fastDoubleClick()) {
					return;
				}
				popupWindow.dismiss();

				OnekeyShare oks = new OnekeyShare();

				//关闭sso授权
				oks.disableSSOWhenAuthorize();
				if (message1.getType()== EMMessage.Type.TXT) {


					oks.setTitle("ischool");

					oks.setText(((EMTextMessageBody)(message1.getBody())).getMessage());
				} else if (message1.getType()== EMMessage.Type.IMAGE) {
					EMImageMessageBody messageBody = (EMImageMessageBody) message1.getBody();


					oks.setTitle("ischool");

					oks.setImageUrl( messageBody.getRemoteUrl());

				} else if (message1.getType() == EMMessage.Type.CUSTOM) {


					EMCustomMessageBody body = (EMCustomMessageBody) message1.getBody();
					Map<String, String> paramMap = body.getParams();
					String customizeMessageType = paramMap.get("customizeMessageType");
					if (!IsStringUtil.isEmpty(customizeMessageType) && (customizeMessageType.equals("ISLinkMessage") || customizeMessageType.equals("ISLinkCardMessage"))) {

						setShareLinkMessageInfo(message1,oks);

					} else if(!IsStringUtil.isEmpty(customizeMessageType) && customizeMessageType.equals("ISJieLongMessage")){
						// Share text is a header line, the content, a blank line, then one
						// "index、content" line per entry, with index "0" shown as "例"; the last
						// newline is cut off. Example: content "Lunch" with entries 0 "sample" and
						// 1 "Tom" ends with the lines "例、sample" and "1、Tom".
						String jieLongContent = paramMap.get("jieLongContent");
						String jieLongListUrl = paramMap.get("jieLongList");

						Gson gson = new Gson();
						ArrayList<JieLongUsersItem> usersItemArrayList = gson.fromJson(jieLongListUrl, new TypeToken<List<JieLongUsersItem>>() {
						}.getType());
						StringBuilder jiaLongContentBuilder = new StringBuilder("接龙:\n" + jieLongContent + "\n\n");

						for (JieLongUsersItem itemData : usersItemArrayList) {
							String nameStr = "0".equals(itemData.getIndexStr()) ? "例" : itemData.getIndexStr();
							jiaLongContentBuilder.append(nameStr + "、" + itemData.getContextStr() + "\n");
						}
						// getSmiledText is applied and then toString keeps only the characters, so
						// the shared text is plain.
						Spannable spannable = EaseSmileUtils.getSmiledText(mContext, jiaLongContentBuilder.substring(0, jiaLongContentBuilder.length() - 1).toString());
						oks.setTitle("ischool");
						oks.setText(spannable.toString());

					}
				}



				// Every registered platform except Wechat and WechatMoments is hidden, so the
				// share sheet lists only those two.
				Platform[] platformList = ShareSDK.getPlatformList();
				for (Platform platform : platformList) {

					if (!Wechat.NAME.equals(platform.getName())&&!WechatMoments.NAME.equals(platform.getName())){
						oks.addHiddenPlatform(platform.getName());
					}
				}
				//启动分享GUI
				oks.show(mContext);
			});

			linearLayout.addView(tvShare);

			View viewLine = new View(mContext);
			viewLine.setBackgroundResource(R.color.white);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dp2px(mContext,1), LinearLayout.LayoutParams.MATCH_PARENT);
			viewLine.setLayoutParams(params);
			linearLayout.addView(viewLine);
		}



		//delete
		TextView tvDelete = new TextView(mContext);
		tvDelete.setText(mContext.getString(R.string.delete));
		tvDelete.setTextColor(mContext.getResources().getColor(R.color.white));
		tvDelete.setPadding(UIUtils.dp2px(mContext, 10), UIUtils.dp2px(mContext,5), UIUtils.dp2px(mContext, 10),UIUtils.dp2px(mContext,5));
		tvDelete.setBackgroundResource(R.color.transparent);
		tvDelete.setGravity(Gravity.CENTER);

		tvDelete.setOnClickListener(v -> {
			if (FastDoubleClickUtil.fastDoubleClick()) {
				return;
			}
			popupWindow.dismiss();

			ISAlertDialog isAlertDialog = new ISAlertDialog(mContext, R.style.ISDialogTheme);
			isAlertDialog.setTitle(R.string.alert);
			isAlertDialog.setMessage(mContext.getString(R.string.delete_message_confirm));
			isAlertDialog.setCloseViewVisible(false);
			isAlertDialog.setPositiveButton(R.string.confirm, (dialog, v1) -> {
				dialog.dismiss();
				// Removes the message from the conversation and then asks the host to rebuild its
				// list, so the row disappears.
				conversation.removeMessage(message1.getMsgId());
				if (mContext!=null) {
					mContext.onMessageListInit();
				}
			});

			isAlertDialog.setNegativeButton(R.string.cancel, null);
			isAlertDialog.show();
		});
		linearLayout.addView(tvDelete);


		// Height is fixed at 50dp and width wraps the entries; the empty background drawable
		// together with outside touch lets a tap outside close the popup.
		popupWindow.setHeight(UIUtils.dp2px(mContext,50));
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.setContentView(linearLayout);
		popupWindow.setOnDismissListener(() -> popupTargetMsgId = "");


		//获取在整个屏幕内的绝对坐标
		int[] location = new int[2];
		parent.getLocationOnScreen(location);

		// measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size before
		// the popup is shown.
		popupWindow.getContentView().measure(0, 0);
		int width = popupWindow.getContentView().getMeasuredWidth();
		int height = popupWindow.getContentView().getMeasuredHeight();


		// Places the popup just above the bubble and centred on it. Example: a bubble at (100,
		// 800) that is 300px wide, with a 240x150 popup, gives left 100+150-120=130 and top
		// 800-150=650.
		int top = location[1] - height;
		int left = location[0] + parent.getWidth() / 2 - width / 2;

		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, left, top);


	}

	/**
	 * Posts the recall to the school server's reCallMsg endpoint; every callback is empty, so the
	 * result is never shown to the user.
	 */
	private void sendRevockMsgToServer(String schoolIp, Map<String, Object> map) {
		ISHttpUtils.post((schoolIp + "/data/phone/chart/reCallMsg.save"), null, map, new CommonHttpCallback<String>() {

			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void onFail(int errorNo, String strMsg) {
			}

			@Override
			public void onFail(String errorNo, String strMsg) {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onProgress(double progress) {
			}

			@Override
			public void onFinish() {
			}

		});
	}

	@Override
	public void onDismissLongClickWindow(String msgId) {
		// Dismisses only when the showing popup belongs to msgId; the dismiss is posted with
		// runOnUiThread so the popup is touched on the UI thread.
		if (popupWindow!=null&&popupWindow.isShowing()&&popupTargetMsgId.equals(msgId)){
			mContext.runOnUiThread(()->popupWindow.dismiss());

		}
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		// getCustomChatRowType and getCustomChatRow work on the same attributes: a recalled
		// message maps to the recall row whatever its type, and custom messages map by event name.
		// Type ids 1 to 8 come in sent/received pairs.
		return new EaseCustomChatRowProvider() {
			/**
			 * 根据消息的扩展属性区分不同的消息
			 */
			@Override
			public int getCustomChatRowType(EMMessage message) {
				//用于区分不同的message 类型,每个类型带有唯一数字
				if (!"0".equals(message.getStringAttribute("isUserRevoke", "0"))) {

					if (message.direct() == EMMessage.Direct.RECEIVE) {

						return 6;
					} else {
						return 5;
					}
				} else {


					// Example: a received "fileMessage" gives 2 and a sent "ISLinkCardMessage"
					// gives 7; other events, empty events and non-custom types fall through to 0.
					if (message.getType() == EMMessage.Type.CUSTOM) {
						EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
						if (!IsStringUtil.isEmpty(body.event())) {
							switch (body.event()) {
								case "ISLinkMessage":
									if (message.direct() == EMMessage.Direct.RECEIVE) {
										return 4;
									} else {
										return 3;
									}
								case "ISLinkCardMessage":
									if (message.direct() == EMMessage.Direct.RECEIVE) {
										return 8;
									} else {
										return 7;
									}

								case "fileMessage":
									if (message.direct() == EMMessage.Direct.RECEIVE) {
										return 2;
									} else {
										return 1;
									}
							}
						}
					}

				}

				return  0;
			}

			@Override
			public EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {

				// Same test as in getCustomChatRowType, so recalled messages of any type get the
				// recall row.
				if (!"0".equals(message.getStringAttribute("isUserRevoke", "0"))) {


						return new EaseChatRowPresenter() {
							@Override
							protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {

								return new EaseChatRowRovoke(mContext,message,position,adapter);
							}
						};



				} else {

					if (message.getType() == EMMessage.Type.CUSTOM) {


						// The row class is chosen when the row is created: known events get their
						// own row, and unknown or empty events fall back to EaseChatRowCustom.
						return new EaseChatRowPresenter() {
							@Override
							protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
								EMCustomMessageBody body = (EMCustomMessageBody)message.getBody();

								if (!IsStringUtil.isEmpty(body.event())) {
									switch (body.event()) {
										case "ISRedpacketMessage":
											return new EaseChatRowRedPacketMessage(mContext,message,position,adapter);
										case "ISLinkMessage":
											return new EaseChatRowLinkMessage(mContext,message,position,adapter);
										case "ISLinkCardMessage":
											return new EaseChatRowLinkCardMessage(mContext,message,position,adapter);
										case "fileMessage":
											return new EaseChatRowFile(mContext,message,position,adapter);
										case "ISJieLongMessage":
											return new EaseChatRowJieLongText(mContext,message,position,adapter);
										default:
											return new EaseChatRowCustom(mContext,message,position,adapter);
									}

								} else {
									return new EaseChatRowCustom(mContext,message,position,adapter);
								}
							}
						};



					}

				}
				// Reached for messages that are neither recalled nor custom, so no custom
				// presenter is given for them.
				return null;
			}

			/**
			 * 总的chatrow type 数
			 */
			@Override
			public int getCustomChatRowTypeCount() {
				// Matches the highest id, 8, that getCustomChatRowType returns.
				return 8;
			}
		};
	}

	@Override
	public void onAfterSendAtMessage(EMMessage message, ArrayList<EaseAtUserBean> atUsers) {

		// Only group messages report @ mentions to the school server.
		if (message.getChatType() != EMMessage.ChatType.GroupChat){
			return;
		}
		String sendAtUrl = ((ISApplication)mContext.getApplication()).getLoginInfo().getSchoolIp()+ISUrlConstant.METHOD_SEND_AT_MESSAGE_USER;

		// Ids are joined with a trailing comma, so users u1 and u2 give "u1,u2,"; an empty list
		// sends an empty string.
		StringBuilder atUsersStr = new StringBuilder();
		for (EaseAtUserBean a : atUsers) {
			atUsersStr.append(a.getUserId()).append(",");
		}
		RequestParams params = new RequestParams(sendAtUrl);
		params.addBodyParameter("fromId",message.getFrom());
		params.addBodyParameter("sendId",atUsersStr.toString());
		params.addBodyParameter("chatRoomId",message.conversationId());
		// The post goes out through xUtils with empty callbacks, so its outcome is ignored.
		x.http().post(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
					}
				});

	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		// No extend menu item is handled here; false is returned for every id.
		return false;
	}

	@Override
	public boolean onImageLinkClick(EMMessage message) {

		// Returns true only when a link or JieLong message was opened; all other messages return
		// false.
		if (message.getType()==EMMessage.Type.CUSTOM){
			EMCustomMessageBody cusBody = (EMCustomMessageBody) message.getBody();
			String action = cusBody.event();
			switch (action) {
				case "ISLinkMessage":
				case "ISLinkCardMessage":
					gotoLinkView(message);
					return true;
				case "ISJieLongMessage":
					gotoJieLongView(message);
					return true;
				default:
			}

		}
		return false;

	}

	public void onMessageBubbleClickUrl(String url) {


	}

	@Override
	public void sendDarkRoomMsg(EMMessage message) {

		// Only group messages are copied to the METHOD_SEND_BLOCK_MESSAGE_TO_ADMIN endpoint of the
		// school server.
		if (message.getChatType() != EMMessage.ChatType.GroupChat){
			return;
		}

		String sendMsgUrl = ((ISApplication)mContext.getApplication()).getLoginInfo().getSchoolIp()+ISUrlConstant.METHOD_SEND_BLOCK_MESSAGE_TO_ADMIN;

		Map<String,Object> paramssMap = new HashMap<>();
		// When the message has no sender, the current SDK user, upper-cased, is used instead.
		if (!IsStringUtil.isEmpty(message.getFrom())){
			paramssMap.put("userid",message.getFrom());
		} else {
			paramssMap.put("userid",EMClient.getInstance().getCurrentUser().toUpperCase());
		}
		paramssMap.put("chatroomid",String.valueOf(EMClient.getInstance().groupManager().getGroup(message.conversationId()).getGroupId()));

		if (message.getType()== EMMessage.Type.TXT) {
			EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
			paramssMap.put("type","txt");
			paramssMap.put("context",txtBody.getMessage());

		} else if (message.getType()== EMMessage.Type.IMAGE) {
			EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
			paramssMap.put("type","img");

			// suffix is the text after the last dot: "/x/pic.jpeg" gives "jpeg", while a path with
			// no dot puts the whole path. The file itself is sent as Base64.
			String filePath = FileUtils.uriToPath(mContext,imgBody.getLocalUri());
			if (!IsStringUtil.isEmpty( filePath)) {
				String[] tempFile = filePath.split("\\.");
				paramssMap.put("suffix",tempFile[tempFile.length -1]);
			}

			paramssMap.put("filebase64",FileUtils.file2Base64(filePath));

		} else if(message.getType()== EMMessage.Type.VOICE){
			EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
			paramssMap.put("type","audio");
			// The voice length is sent as a number, together with the Base64 of the local voice
			// file.
			paramssMap.put("voicelength",body.getLength());
			paramssMap.put("filebase64",FileUtils.file2Base64(FileUtils.uriToPath(mContext,body.getLocalUri())));

		} else if(message.getType()==EMMessage.Type.CUSTOM){
			EMCustomMessageBody body =(EMCustomMessageBody) message.getBody();
			Map<String,String> map = body.getParams();
			String action = body.event();
			switch (action) {
				case "fileMessage":

					paramssMap.put("type","file");
					// String.valueOf writes the text "null" for a missing key instead of leaving
					// the field out.
					paramssMap.put("fileUrl",String.valueOf(map.get("fileUrl")));
					paramssMap.put("iconUrl",String.valueOf(map.get("iconUrl")));
					paramssMap.put("fileName",String.valueOf(map.get("fileName")));
					paramssMap.put("fileType",String.valueOf(map.get("fileType")));
					paramssMap.put("fileSize",String.valueOf(map.get("fileSize")));
					paramssMap.put("localPath",String.valueOf(map.get("localPath")));
					break;
				default:
			}
		}

		ISHttpUtils.post(sendMsgUrl, null, paramssMap, new CommonHttpCallback<String>() {

			@Override
			public void onSuccess(String response) {
				Log.e("cjqlog","onSuccess"+response);
			}

			@Override
			public void onFail(int errorNo, String strMsg) {

			}

			@Override
			public void onFail(String errorNo, String strMsg) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onProgress(double progress) {

			}

			@Override
			public void onFinish() {

			}

		});


	}

	@Override
	public void sendMsgToIS(EMMessage message) {
		// Only single and group chat messages are copied to the IS message endpoint; other chat
		// types return at once.
		if (message.getChatType() != EMMessage.ChatType.GroupChat&&message.getChatType() != EMMessage.ChatType.Chat){
			return;
		}

		String sendMsgUrl = ISUrlConstant.METHOD_SEND_MESSAGE_TO_IS;
		Map<String,Object> paramssMap = new HashMap<>();
		LoginResultInfoBean loginInfo = ((ISApplication)mContext.getApplication()).getLoginInfo();
		String fromUserId = loginInfo.getChatID();
		String fromUserName = loginInfo.getChatName();
		String fromUserImg = loginInfo.getUserImage();
		paramssMap.put("fromUserId",fromUserId);
		paramssMap.put("fromUserName",fromUserName);
		paramssMap.put("fromUserImg",fromUserImg);

		// For groups, toUserId is the group's description and toUserName its name, looked up from
		// the local group.
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group= EMClient.getInstance().groupManager().getGroup(message.conversationId());
			paramssMap.put("toUserId",String.valueOf(group.getDescription()));
			paramssMap.put("toUserName",String.valueOf(group.getGroupName()));

		} else if (message.getChatType() == EMMessage.ChatType.Chat) {

			EMConversation conversation =EMClient.getInstance().chatManager().getConversation(message.conversationId());

			String userName ="";
			String userImg ="";
			// For single chats, recipient fields are added only when the ext field parses and
			// gives a non-empty toNick; otherwise the request carries no recipient.
			String extField = conversation.getExtField();
			if (extField!=null) {
				try {
					JSONObject jsonObject = new JSONObject(extField);
					userName = jsonObject.getString("toNick");
					userImg = jsonObject.getString("toImg");
					if (!IsStringUtil.isEmpty(userName)) {
						paramssMap.put("toUserId", String.valueOf(conversation.conversationId()));
						paramssMap.put("toUserName", String.valueOf(userName));
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}

		}

		paramssMap.put("conversationId",message.conversationId());
		paramssMap.put("msgId",message.getMsgId());

		if (message.getType()== EMMessage.Type.TXT) {
			EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
			paramssMap.put("msgType","txt");
			// JSONObject.quote escapes quotes and control characters, so a text such as say "hi"
			// still yields valid JSON. Message types other than text and image send no msgType or
			// msgJson.
			paramssMap.put("msgJson","{\"text\":"+JSONObject.quote(txtBody.getMessage())+"}");


		} else if (message.getType()== EMMessage.Type.IMAGE) {
			EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
			paramssMap.put("msgType","img");
			paramssMap.put("msgJson","{\"imgurl\":\""+imgBody.getRemoteUrl()+"\",\"thumburl\":\""+imgBody.getThumbnailUrl()+"\"}");

		}
		// Every request carries proVersion 1.
		paramssMap.put("proVersion",1);

		ISHttpUtils.post(sendMsgUrl, null, paramssMap, new CommonHttpCallback<String>() {

			@Override
			public void onSuccess(String response) {
				Log.e("cjqlog","onSuccess"+response);
			}

			@Override
			public void onFail(int errorNo, String strMsg) {

			}

			@Override
			public void onFail(String errorNo, String strMsg) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onProgress(double progress) {

			}

			@Override
			public void onFinish() {

			}

		});



	}


	/**
	 * Opens a link bubble in the web view. urlParam holds comma-separated "chatId@param" entries;
	 * in a single chat, for a message not sent by the current user, the entry for the current chat
	 * id is appended to linkUrl.
	 */
	public void gotoLinkView(EMMessage message){
		if (message.getType() == EMMessage.Type.CUSTOM){
			EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
			Map<String,String> paramMap = body.getParams();

			String contentStr = paramMap.get("contentStr");
			String imgUrl = paramMap.get("imgUrl");
			String linkUrl = paramMap.get("linkUrl");
			String urlParam = paramMap.get("urlParam");


			if (urlParam != null && !urlParam.equals("")) {
				String[] paramArr = urlParam.split(",");
				if (paramArr.length > 0 && EMMessage.ChatType.Chat == message.getChatType()) {
					ISApplication application = (ISApplication) mContext.getApplication();
					String conversionId = application.getLoginInfo().getChatID();

					// The sender check here uses endsWith, while setShareLinkMessageInfo uses
					// equals.
					if (!message.getFrom().toLowerCase().endsWith(conversionId.toLowerCase())) {
						LoginResultInfoBean loginInfo = application.getLoginInfo();


						String param = null;
						for (String str : paramArr) {
							String[] tempStrs = str.split("@");
							if (tempStrs.length >= 2 && tempStrs[0].toLowerCase().equals(loginInfo.getChatID().toLowerCase())) {
								param = tempStrs[1];
								break;
							}

						}

						// Example: urlParam "u1@a=1,u2@&b=2" with current user u2 and linkUrl
						// "page?x=0" picks "&b=2", drops the "&" and gives "page?x=0&b=2"; with
						// linkUrl "page" it gives "page?b=2".
						if (param != null && param.startsWith("&")) {
							if (linkUrl.contains("?")) {
								linkUrl += ("&" + param.substring(1, param.length()));
							} else {
								linkUrl += ("?" + param.substring(1, param.length()));
							}

						} else if (param != null) {
							if (linkUrl.contains("?")) {
								linkUrl += ("&" + param);
							} else {
								linkUrl += ("?" + param);
							}

						}

					} else {
						Log.i("cjqlog", "setShareLinkMessageInfo");
					}
				}

			}

			// The raw urlParam is passed along even when part of it was already appended to the
			// URL.
			ISFirstWebviewActivity.startActivityWithUrl(mContext, linkUrl,urlParam,null);

		}

	}

	/**
	 * Only group messages open the JieLong editor, using the jieLongId param and the conversation
	 * id.
	 */
	public void gotoJieLongView(EMMessage message){
		if (message.getType() == EMMessage.Type.CUSTOM){

			if (EMMessage.ChatType.GroupChat == message.getChatType()){
				EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
				Map<String,String> paramMap = body.getParams();

				String urlParam = paramMap.get("jieLongId");
				String imgUrl = paramMap.get("imgUrl");
				String linkUrl = paramMap.get("linkUrl");
				String contentStr = paramMap.get("contentStr");

				EditJIeLongActivity.startChatActivity(mContext,urlParam,message.conversationId());

			}

		}

	}

	/**
	 * 点击文件
	 * @param filePath
	 */
	private void openFile(String filePath,String localPath,String saveFileName) {

		// Returns without action once the activity is gone or finishing.
		if (mContext == null || mContext.isFinishing()) return;

		// From Android R on, the download starts with no storage check; earlier versions first
		// need WRITE_EXTERNAL_STORAGE.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
			gotoDownload(filePath,localPath,saveFileName);
		} else {
			int hasPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) {

				// Explains the need first, then asks via AndPermission. A grant starts the
				// download; a permanent denial offers the system settings; any other denial shows
				// a toast.
				PermissionDialog.showPermissionDialog(mContext,
						mContext.getString(R.string.permission_no_write_sdcard_download)
						, new ISAlertDialog.OnClickListener() {
							@Override
							public void OnClick(ISAlertDialog dialog, View alertView) {
								dialog.dismiss();

								AndPermission.with(mContext)
										.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
										.onGranted(permissions -> {
											gotoDownload(filePath, localPath, saveFileName);
										})
										.onDenied(permissions -> {
											if (AndPermission.hasAlwaysDeniedPermission(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
												final SettingService settingService = AndPermission.permissionSetting(mContext);
												final ISAlertDialog permissionDialog = new ISAlertDialog(mContext, R.style.ISDialogTheme);
												permissionDialog.setTitle(R.string.toast_tishi);
												permissionDialog.setMessage(mContext.getString(R.string.permission_no_write_sdcard_download));
												permissionDialog.setCancelable(false);
												permissionDialog.setPositiveButton(R.string.confirm, (dialog1, view) -> {
													dialog1.dismiss();
													settingService.execute();
												});
												permissionDialog.setNegativeButton(R.string.cancel, (dialog1, view) -> {
													dialog1.dismiss();
													//用户没有授予需要的权限
													settingService.cancel();
												});
												permissionDialog.show();
											} else {
												//permission denied
												ToastUtil.showToast(mContext, R.string.permission_no_write_sdcard_download);
											}
										}).start();
							}
						}, null);


			} else {
				gotoDownload(filePath, localPath, saveFileName);
			}
		}

	}

	private void gotoDownload(String filePath,String localPath,String saveFileName) {

		// A local copy that still exists is opened directly and nothing is downloaded.
		if (!IsStringUtil.isEmpty(localPath)) {
			File localFile = new File(localPath);
			if (localFile.exists()) {
				startOpen(localPath,filePath,saveFileName);
				return;
			}
		}

		if (!IsStringUtil.isEmpty(filePath)) {
			// The URL is decoded, passed through formatEncode, and then used both for the download
			// and for the fallback file name.
			String openFileUrl = BaseStringUtil.formatEncode(URLDecoder.decode(filePath));
			// On this single device model the URL is opened in a browser instead of being
			// downloaded.
			if ("HUAWEI MT7-CL00".equals(Build.MODEL)) {
				Log.e("cjqlog", "openFile " + Build.MANUFACTURER + Build.MODEL);
				AppInfoUtil.getBrowserApp(mContext, openFileUrl);
				return;
			}

			ProgressDialog progressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
			// The dialog is shown only while the activity is alive; the early returns and onFinish
			// all dismiss it.
			if (mContext != null && !mContext.isFinishing()) {
				progressDialog.setMessage(mContext.getString(R.string.downloading));
				progressDialog.show();
			}

			final String[] pathStrings = openFileUrl.split("/");

			// Without a given name, the last path segment is used: "x/y/report.pdf" gives
			// "report.pdf". A URL made only of slashes splits into no parts, and the whole URL
			// becomes the name.
			if (IsStringUtil.isEmpty(saveFileName)) {
				if (pathStrings.length > 0) {
					saveFileName = pathStrings[pathStrings.length - 1];
				} else {
					saveFileName = openFileUrl;
				}
			}

			// Final copy so the download callback can capture the name, which may have been
			// reassigned above.
			final String saveFileNameTem = saveFileName;

			//下载的文件存储地址
			String saveDir = ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/"  + "file/";
			File file = new File(saveDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			String savePath = saveDir+saveFileName;

			File f = new File(savePath);
			// Names that resolve outside saveDir, for example "../x", are refused with a toast and
			// no download.
			if (!isInsideDir(file, f)) {
				ToastUtil.showToast(mContext, R.string.open_file_failed);
				progressDialog.dismiss();
				return;
			}
			// A file already saved under this name is opened instead of being downloaded again.
			if (f.isFile() && f.exists()) {
				startOpen(savePath,filePath,saveFileName);
				progressDialog.dismiss();
				return;
			}



			// Downloads to savePath and opens the result on success; onFinish closes the progress
			// dialog, while cancel also shows a failure toast.
			ISHttpUtils.download(openFileUrl, null, null, new CommonHttpCallback<File>() {

				@Override
				public void onCancelled() {
					ToastUtil.showToast(mContext, R.string.open_file_failed);
					progressDialog.dismiss();
				}

				@Override
				public void onFail(int errorNo, String strMsg) {
					ToastUtil.showToast(mContext, errorNo);
				}

				@Override
				public void onFail(String errorNo, String strMsg) {
					ToastUtil.showToast(mContext, errorNo);
				}

				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}

				@Override
				public void onProgress(double progress) {

				}

				@Override
				public void onSuccess(File file) {
					startOpen(file.getPath(),filePath,saveFileNameTem);
				}

			},savePath,false);
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and links. The trailing separator keeps a
	 * sibling such as "file2" from matching the prefix "file", and an IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File target) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Chooses a viewer by file type: unsupported files go to another app, and images, videos and
	 * audio open in the in-app viewers. Any other supported file opens in the online preview.
	 */
	private void startOpen(String finalSavePath,String filePath,String saveFileName) {
		if (mContext == null || mContext.isFinishing()) return;
		if (!FileUtils.isSupportFile(finalSavePath)) {
			File file = new File(finalSavePath);
			openInOtherApp(file,filePath);
		} else if (FileUtils.isBitmapFile(finalSavePath)) {
			ArrayList<String> lists = new ArrayList<>();
			lists.add(finalSavePath);
			BigPhotoViewActivity.startActivity(mContext, lists, 0);

		} else if (FileUtils.isVideoFile(finalSavePath)) {

			Map<String, Boolean> paramMap = new HashMap<>();
			paramMap.put("needfull", false);
			paramMap.put("play_landscape", false);

			// Video opens with both needfull and play_landscape set to false and request code
			// 1234.
			VideoPlayActivity.startActivity(mContext, finalSavePath, "",  0, paramMap, 1234);
		} else if (FileUtils.isAudioFile(finalSavePath)) {

			AudioPlayActivity.startActivity(mContext, "", finalSavePath);

		} else {
			// The preview receives the remote URL, not the local path, encoded as Base64 with
			// NO_WRAP and then URL-encoded because Base64 output can contain "+", "/" and "=".
			String encodeUrl = Base64.encodeToString(filePath.getBytes(), Base64.NO_WRAP);
			String openUrl ="https://kkfileview.example/onlinePreview?url="+ URLEncoder.encode(encodeUrl);

			Intent intent = new Intent(mContext, ISFilePreviewWebviewActivity.class);
			intent.putExtra("url", openUrl);
			intent.putExtra("fileName", saveFileName);
			intent.putExtra("fileUrl", filePath);
			intent.putExtra("filePath", "");
			mContext.startActivity(intent);
		}
	}




	/**
	 * Offers the saved file to other apps with read permission granted. When no app can handle it
	 * a toast is shown, and ActivityNotFoundException falls back to opening the remote URL in a
	 * browser.
	 */
	private void openInOtherApp(File file,String filePath) {
		try {
			Intent newIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = FileUtils.getFileUri(mContext,file);
			newIntent.setData(uri);
			newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			boolean isAvailable = AppInfoUtil.isIntentAvaileble(mContext,newIntent);
			if (isAvailable) {
				mContext.startActivity(newIntent);
			} else {
				ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
			}
		} catch (ActivityNotFoundException e) {
			AppInfoUtil.getBrowserApp(mContext, filePath);
		}
	}

	/**
	 * Fills the share sheet for a link message. For a single-chat message from another user, the
	 * current user's urlParam entry is added after generateUrlWithUrl; in every other case the URL
	 * only goes through generateUrlWithUrl.
	 */
	private void setShareLinkMessageInfo(EMMessage message, OnekeyShare oks) {
		String imgUrl = "";
		String contentStr = "";
		String linkUrl = null;
		String urlParam = null;
		try {
			EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
			Map<String, String> paramMap = body.getParams();

			imgUrl = paramMap.get("imgUrl");
			contentStr = paramMap.get("contentStr");
			linkUrl = paramMap.get("linkUrl");
			urlParam = paramMap.get("urlParam");
		} catch (Exception e) {
			e.printStackTrace();
		}

		EMConversation conversation =EMClient.getInstance().chatManager().getConversation(message.conversationId());

		if (urlParam != null && !urlParam.equals("")) {
			String[] paramArr = urlParam.split(",");
			if (paramArr.length > 0 && conversation.getType() == EMConversation.EMConversationType.Chat) {
				ISApplication application = (ISApplication) mContext.getApplication();
				String conversionId = application.getLoginInfo().getChatID();

				// For a message the current user sent in a single chat, none of these branches
				// runs, so the raw linkUrl is shared without passing through generateUrlWithUrl.
				if (!message.getFrom().toLowerCase().equals(conversionId.toLowerCase())) {
					LoginResultInfoBean loginInfo = application.getLoginInfo();


					String param = null;
					for (String str : paramArr) {
						String[] tempStrs = str.split("@");
						if (tempStrs.length >= 2 && tempStrs[0].toLowerCase().equals(loginInfo.getChatID().toLowerCase())) {
							param = tempStrs[1];
							break;
						}

					}

					// Example: param "&b=2" is appended as-is and param "b=2" gets a leading "&".
					// With no matching entry, only the generated URL is used.
					if (param != null && param.startsWith("&")) {
						linkUrl = WebUrlParamUtil.generateUrlWithUrl(mContext, linkUrl);
						linkUrl += param;
					} else {

						linkUrl = WebUrlParamUtil.generateUrlWithUrl(mContext, linkUrl);
						if (param != null) {
							linkUrl += "&" + param;
						}
					}

				}

			} else {
				linkUrl = WebUrlParamUtil.generateUrlWithUrl(mContext, linkUrl);
			}

		} else {
			linkUrl = WebUrlParamUtil.generateUrlWithUrl(mContext, linkUrl);
		}

		// The title is the message digest, and the text and image come from the message's
		// contentStr and imgUrl params.
		oks.setTitle(EaseCommonUtils.getMessageDigest(message, mContext));

		oks.setText(contentStr);

		oks.setImageUrl(imgUrl);


		oks.setUrl(linkUrl);
	}



}
