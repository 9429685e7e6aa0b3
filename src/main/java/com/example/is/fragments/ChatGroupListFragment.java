/*
 * Shows the chat groups the logged-in user has joined, fetched from the chat SDK on a background
 * thread and sorted with ChatGroupComparator, and lets the user either open a group chat or pick
 * groups as targets for sharing a file. When ChatShareUtil.NEED_SEND_TO_CHAT is set, taps feed a
 * selection kept by ChatGroupAdapter, and multipleState (driven by taps and by clickChangeState)
 * decides whether one tap sends at once or only toggles a selection. uploadFile posts the shared
 * file to the school server, and the server's reply decides, per group id, whether sendChatMessage
 * sends a custom file message or only stores it locally. Pull-to-refresh, a matching activity
 * result and group-destroyed events all reload the list through initData.
 */
package com.example.is.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.chat.ChattingActivity;
import com.example.is.adapter.ChatGroupAdapter;
import com.example.is.bean.jsonbean.ChatFileJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.chat.ChatShareUtil;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.pinyin.ChatGroupComparator;
import com.example.is.utils.pinyin.PinYinKit;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.EdittextWithClearBtn;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.ISSwipeRefreshLayout;
import com.obvalia.base.base.BaseFragmentSimple;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.KeyValue;
import com.obvalia.isptchat.ui.EaseGroupListener;
import com.obvalia.isptchat.utils.EaseCommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupListFragment extends BaseFragmentSimple {

    private ListView groupListView;
    /**
     * The adapter is built with this same list instance, so initData refills it in place and the
     * click handler indexes into it by row position.
     */
    private ArrayList<EMGroup> groupList = new ArrayList<>();
    /**
     * Root view inflated in onCreateView; every findViewById goes through it, so inintViews must
     * run after inflation.
     */
    private View groutListView;
    private ChatGroupAdapter adapter;
    public ChatGroupComparator comparator = new ChatGroupComparator();
    private ISSwipeRefreshLayout refreshView;
    /**
     * Stays null until setOnTitleChangeListener is called, which is why each use is null-checked.
     */
    private ChatFragment.OnMultipleGroupListener titleChangeListener;
    /**
     * 0 means a tap shares to that one group at once, 1 means multiple selection with nothing
     * picked, 2 means multiple selection with at least one group picked; each change is reported
     * to titleChangeListener.
     */
    private int multipleState;
    /**
     * These login fields are filled by initData and read later by uploadFile and sendChatMessage
     * to build URLs, request parameters and message attributes.
     */
    private String schoolIp;
    private String schoolId;
    private String userId;
    private String userName;
    private String userHead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views and the adapter must exist before initData, whose UI-thread
        // callback touches refreshView and adapter.
        groutListView = inflater.inflate(R.layout.fragment_chat_all_group, container, false);
        inintViews();
        initData();
        EMClient.getInstance().groupManager().addGroupChangeListener(easeGroupListener);
        return groutListView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so group events stop reaching this fragment
        // once it is destroyed.
        EMClient.getInstance().groupManager().removeGroupChangeListener(easeGroupListener);
    }

    private void inintViews() {
        EdittextWithClearBtn inputSearch = (EdittextWithClearBtn) groutListView.findViewById(R.id.input_filter_edit);
        groupListView = (ListView) groutListView.findViewById(R.id.listview_group_list);
        refreshView = groutListView.findViewById(R.id.swipe_fresh);
        //只有当item是第一个的时候，才展示下拉刷新
        refreshView.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return groupListView.canScrollVertically(-1);
            }
        });
        refreshView.setColorSchemeResources(
                R.color.zhuangtailan);
        refreshView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads the list; both outcomes of initData call setRefreshing(false),
                        // which stops the spinner.
                        initData();
                    }
                });
        groupListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The click handler depends on whether a file is being shared and, if so, on
        // multipleState.
        adapter = new ChatGroupAdapter(getActivity(), groupList, (view, position) -> {
            EMGroup group = groupList.get(position);
            if (ChatShareUtil.NEED_SEND_TO_CHAT) {
                switch (multipleState) {
                    case 0:
                        //走传输方法,这种情况下，只有只有传输一个
                        adapter.clean();
                        adapter.add(group);
                        uploadFile();
                        break;
                    case 1:
                    case 2:
                        // Toggles the tapped group, then recomputes the state: picking the first
                        // group moves 1 to 2, and removing the last one moves 2 back to 1.
                        if (adapter.getSelectList().contains(group)) {
                            adapter.remove(group);
                        } else {
                            adapter.add(group);
                        }
                        if (adapter.getSelectList() != null && adapter.getSelectList().size() > 0) {
                            multipleState = 2;
                        } else {
                            multipleState = 1;
                        }
                        if (titleChangeListener != null) {
                            titleChangeListener.changeBtnText(multipleState);
                        }
                        break;
                }

            } else {
                try {
                    // Outside sharing mode a tap opens the group chat; any failure to start it
                    // ends in a toast instead of a crash.
                    ChattingActivity.startGroupChat(ChatGroupListFragment.this, group.getGroupId(), group.getGroupName());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastMsg(R.string.chat_friend_cannot_chat);
                }
            }
        });
        groupListView.setAdapter(adapter);
        // Refresh is enabled only when scrolling has stopped (state 0) and the first visible row
        // is row 0, working alongside the scroll-up callback above.
        groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0 && firstVisibleItem == 0) {//0 为手指放开后
                    refreshView.setEnabled(true);
                } else {
                    refreshView.setEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Cached because onScrollStateChanged does not receive the first visible position.
                this.firstVisibleItem = firstVisibleItem;
            }
        });
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Filters on every keystroke; a pinyin formatting exception is only printed,
                    // leaving the list as it was.
                    filerData(charSequence.toString());
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The search box starts hidden; the watcher still filters whenever its text changes.
        inputSearch.setVisibility(View.GONE);
    }

    private void initData() {
        // 获取IS基类 Application，并获取登录者的信息封装Bean（LoginResultInfoBean）
        if (getActivity() != null) {
            LoginResultInfoBean loginResultInfoBean = ((ISApplication) getActivity().getApplication()).getLoginInfo();
            schoolIp = loginResultInfoBean.getSchoolIp();
            schoolId = loginResultInfoBean.getSchoolID();
            userId = loginResultInfoBean.getUserID();
            userName = loginResultInfoBean.getUserName();
            userHead = loginResultInfoBean.getChatPhoto();
        }
        showLoading(R.string.chat_init_chat_group, false);
        // The SDK group calls block on the network, so they run on a new thread and results are
        // posted back with runOnUiThread.
        new Thread(() -> {
            Log.e("cjqlog", "run ");
            try {
                List<EMGroup> emGroupList = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                List<EMGroup> loadedList = new ArrayList<>();
                for (EMGroup emGroup : emGroupList) {
                    // Each joined group is fetched again individually for its full details, so
                    // five joined groups cost six server requests.
                    EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(emGroup.getGroupId());
                    loadedList.add(group);
                }
                // The fragment may have been detached while the requests ran; returning here
                // avoids touching views of a detached fragment.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                getActivity().runOnUiThread(() -> {
                    hideLoading();
                    refreshView.setRefreshing(false);
                    // Cleared and refilled rather than replaced, because the adapter holds a
                    // reference to this list.
                    groupList.clear();
                    groupList.addAll(loadedList);
                    Collections.sort(groupList, comparator);
                    adapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(() -> {
                        hideLoading();
                        refreshView.setRefreshing(false);
                        showToastMsg(R.string.network_error);
                    });
                }
                e.printStackTrace();
                Log.e("cjqlog", "initData " + e.getMessage());
            }


        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 23519 with RESULT_OK triggers a reload; every result is still passed
        // on to super.
        switch (requestCode) {
            case 23519:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 更改数据
     *
     * @param str
     */
    private void filerData(String str) throws BadHanyuPinyinOutputFormatCombination {
        // An empty query shows every group; otherwise a group matches when its name contains the
        // text or its full pinyin or pinyin initials start with the text as typed or uppercased.
        ArrayList<EMGroup> filterDateList = new ArrayList<>();
        if (IsStringUtil.isEmpty(str)) {
            // Here the filtered list is groupList itself, so the sort below reorders groupList in
            // place.
            filterDateList = groupList;
        } else {
            filterDateList.clear();
            for (EMGroup emGroup : groupList) {
                String name = emGroup.getGroupName();
                if (name.contains(str) ||
                        (PinYinKit.getPingYin(name).startsWith(str)) ||
                        (PinYinKit.getPingYin(name).startsWith(str.toUpperCase())) ||
                        (PinYinKit.getFirstPingYin(name).startsWith(str)) ||
                        (PinYinKit.getFirstPingYin(name).startsWith(str.toUpperCase()))) {
                    filterDateList.add(emGroup);
                }
            }
        }
        Collections.sort(filterDateList, comparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * Public entry point for a reload, identical to calling initData.
     */
    public void refresh() {
        initData();
    }

    /**
     * 事件为按钮被点击时，更改界面state
     *
     * @param groupState
     */
    public void clickChangeState(int groupState) {
        switch (groupState) {
            case 0:
                multipleState = 1;
                adapter.changeSelectState(1);
                if (titleChangeListener != null) {
                    titleChangeListener.changeBtnText(multipleState);
                }
                break;
            case 1:
                multipleState = 0;
                adapter.changeSelectState(0);
                if (titleChangeListener != null) {
                    titleChangeListener.changeBtnText(multipleState);
                }
                break;
            case 2:
                multipleState = 0;
                adapter.changeSelectState(0);
                if (titleChangeListener != null) {
                    titleChangeListener.changeBtnText(multipleState);
                }
                // Runs after changeSelectState(0) and the title update, reading whatever selection
                // the adapter still holds at that point.
                uploadFile();
                break;
        }
    }


    /**
     * 上传文件
     */
    private void uploadFile() {
        // The file to share comes from the path in ChatShareUtil.MSG_DATA_NEED_SEND.
        final File mFile = new File(ChatShareUtil.MSG_DATA_NEED_SEND);
        if (getActivity() == null) {
            return;
        }
        // Requires at least one selected group and an existing regular file; otherwise only the
        // no-data toast appears.
        if (adapter != null && adapter.getSelectList() != null && adapter.getSelectList().size() > 0 && mFile.exists() && mFile.isFile()) {
            // The limit is 1024 * 1024 * 100 = 104,857,600 bytes; a file of exactly that size is
            // still uploaded.
            if (mFile.length() > 1024 * 1024 * 100) {
                showToastMsg(R.string.chat_upload_file_too_big);
            } else {
                showLoading(R.string.uploading, false);
                String url = schoolIp + "/data/phone/groupChatFileUploading.json";
                List<KeyValue> params = new ArrayList<>();
                params.add(new KeyValue("uploadfile", mFile));
                params.add(new KeyValue("sl_id", schoolId));
                params.add(new KeyValue("userid", userId));
                // Selected group ids are joined with commas, for example groups g1 and g2 give
                // "g1,g2,".
                params.add(new KeyValue("conversationId", ArrayList2String(adapter.getSelectList())));
                params.add(new KeyValue("version", AppInfoUtil.getVersionName(getActivity())));
                ISHttpUtils.upload(url, null, params, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ChatFileJsonBean bean = new Gson().fromJson(result, ChatFileJsonBean.class);
                        if (bean != null && bean.getResult().equals("success")) {
                            // Ids in getNoXHW are sent through the SDK, each paired by index with
                            // getNoXHWFileTmpId; if that list is shorter, the id gets an empty
                            // temporary id.
                            for (int i = 0; i < bean.getNoXHW().size(); i++) {
                                String id = bean.getNoXHW().get(i);
                                String tmpId = "";
                                if (bean.getNoXHWFileTmpId().size() > i) {
                                    tmpId = bean.getNoXHWFileTmpId().get(i);
                                }
                                sendChatMessage(id, bean, mFile, tmpId, true);
                            }
                            // Ids in getIsXHW are only saved locally with status SUCCESS, not
                            // sent.
                            for (String id : bean.getIsXHW()) {
                                sendChatMessage(id, bean, mFile, "", false);
                            }
                            ISAlertDialog isAlertDialog = new ISAlertDialog(getActivity(), R.style.ISDialogTheme);
                            isAlertDialog.setTitle(R.string.alert);
                            isAlertDialog.setMessage(getString(R.string.chat_transmit_message_success));
                            // Confirming the success dialog finishes the host activity, ending the
                            // share flow.
                            isAlertDialog.setPositiveButton(R.string.confirm, (dialog, which) -> {
                                if (getActivity() != null) {
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                            isAlertDialog.show();
                        } else if (bean != null && bean.getResult().equals("error")) {
                            showToastMsg(R.string.register_fail);
                        } else {
                            showToastMsg(R.string.chat_send_upload_file_fail);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errStr) {
                        showToastMsg(errCode);
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        showToastMsg(errorCode);
                    }

                    @Override
                    public void onFinish() {
                        // Hides the uploading indicator after the upload ends, whichever callback
                        // ran before it.
                        hideLoading();
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onProgress(double progress) {

                    }
                });
            }

        } else {
            showToastMsg(R.string.toast_no_data);
        }
    }

    /**
     * @param chatId
     * @param bean
     * @param file
     * @param tmpId
     * @param isSave 为true时立即发送消息，为false时仅保存到本地
     */

    private void sendChatMessage(String chatId, ChatFileJsonBean bean, File file, String tmpId, boolean isSave) {
        // The existing isSave note covers sending versus saving; for sent messages the server is
        // also told the SDK message id once the send succeeds.
        final EMMessage message;
        message = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        EMCustomMessageBody customBody = new EMCustomMessageBody("fileMessage");
        try {
            Map<String, String> temp = new HashMap<>();

            temp.put("customizeMessageType", "fileMessage");
            temp.put("summary", "[文件]");
            // String.valueOf turns a null getter result into the text "null" rather than failing.
            temp.put("iconUrl", String.valueOf(bean.getIconUrl()));
            temp.put("fileUrl", String.valueOf(bean.getFileUrl()));
            temp.put("fileName", String.valueOf(bean.getFileName()));
            temp.put("fileType", String.valueOf(bean.getFileType()));
            temp.put("fileSize", String.valueOf(bean.getFileSize()));
            temp.put("localPath", String.valueOf(file.getAbsoluteFile()));
            temp.put("gcf_tmp_id", String.valueOf(tmpId));
            customBody.setParams(temp);
            message.addBody(customBody);
            // Addressed to the group id with GroupChat type, and the ChatUser attributes carry the
            // sender's id, nickname and photo.
            message.setTo(chatId);
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setAttribute("ChatUserId", userId);
            message.setAttribute("ChatUserNick", userName);
            message.setAttribute("ChatUserPic", userHead);
            JSONObject extObject = new JSONObject();
            try {
                // The digest is derived from the message, so it is computed only after the body
                // has been added.
                String msgDigestStr = EaseCommonUtils.getMessageDigest(message, getContext());
                extObject.put("em_push_name", "新消息");
                extObject.put("em_push_content", userName + ":" + msgDigestStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.setAttribute("em_apns_ext", extObject);
            if (isSave) {
                message.setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Reads gcf_tmp_id back from the message body, and with the message id
                        // sent to the server this links the uploaded file record to the chat
                        // message.
                        Map<String, String> temp = ((EMCustomMessageBody) message.getBody()).getParams();
                        String urlMy = schoolIp + "/data/phone/updateGroupChatFileMsgId.save";
                        Map<String, Object> paramsMy = new HashMap<>();
                        paramsMy.put("sl_id", schoolId);
                        paramsMy.put("gcf_tmp_id", temp.get("gcf_tmp_id"));
                        paramsMy.put("msg_id", message.getMsgId());
                        // Every callback is empty, so the outcome of this update is ignored.
                        ISHttpUtils.post(urlMy, null, paramsMy, new CommonHttpCallback<String>() {
                            @Override
                            public void onSuccess(String result) {

                            }

                            @Override
                            public void onFail(int errCode, String errStr) {

                            }

                            @Override
                            public void onFail(String errorCode, String errorMsg) {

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

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message);
            } else {
                // Marking the message SUCCESS before saving makes it appear as already sent in the
                // local conversation.
                message.setStatus(EMMessage.Status.SUCCESS);
                EMClient.getInstance().chatManager().saveMessage(message);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only group destruction triggers a reload; a user removal event is ignored.
     */
    protected EaseGroupListener easeGroupListener = new EaseGroupListener() {

        @Override
        public void onUserRemoved(String groupId, String groupName) {
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            // 刷新ui
            initData();
        }

    };

    /**
     * Lets the host receive multipleState changes so it can update its button text.
     */
    public void setOnTitleChangeListener(ChatFragment.OnMultipleGroupListener titleChangeListener) {
        this.titleChangeListener = titleChangeListener;
    }

    /**
     * 获得multiple状态
     *
     * @return
     */
    public int getMultipleState() {
        return multipleState;
    }

    /**
     * 把arraylist转换成字符串
     *
     * @param mArrayList
     * @return
     */
    private String ArrayList2String(ArrayList<EMGroup> mArrayList) {
        StringBuilder sb = new StringBuilder();
        for (EMGroup emGroup : mArrayList) {
            sb.append(emGroup.getGroupId());
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 把用“，”隔开的字符串转换成arraylist
     *
     * @param mString
     * @return
     */
    private ArrayList<String> String2ArrayList(String mString) {
        // String.split drops trailing empty strings, so "a,b," gives [a, b], while an empty input
        // gives a list holding one empty string.
        String[] list = mString.split(",");
        return new ArrayList<>(Arrays.asList(list));
    }
}
