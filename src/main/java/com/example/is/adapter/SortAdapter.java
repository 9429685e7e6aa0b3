/*
 * Binds a list of contacts to rows with alphabetic section headers and offers per-contact actions:
 * calling, texting, copying a number, opening a chat, adding a friend and opening the profile.
 * getView fills each row through a ViewHolder, reads the current login info into shared fields and
 * attaches click handlers. Those handlers call showDialog, which picks which of a contact's
 * numbers to act on, and gotoHxSingleChat, which logs in to the chat client first when it is not
 * connected. Section lookup relies on the list already being ordered so that entries with the same
 * sort letter sit together.
 */
package com.example.is.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.chat.ChattingActivity;
import com.example.is.adapter.quan.IconImageAdapter;
import com.example.is.bean.jsonbean.SuccessJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.setting.PersonBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the contact list that also implements SectionIndexer, with each section keyed by the
 * first character of a contact's sort letters.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Backing data, replaced as a whole by updateListView and indexed directly by position in
     * getView and the section methods.
     */
    private List<PersonBean> list;
    private Activity mContext;
    /**
     * Overwritten from the login info on every getView call and read later by the click handlers,
     * so a handler sees the values from the most recent bind.
     */
    private String schoolID;
    private String chatType;
    private String userType;
    private String userID;
    private String schoolIP;
    /**
     * These are final fields set from string literals, so Java treats them as constant variables;
     * that is what lets showDialog use them as case labels in its switch statements.
     */
    private final String TARGET_CALL="target_call";
    private final String TARGET_SMS="target_sms";
    private final String TARGET_COPY="target_copy";


    /**
     * The school address given here is the base that the add-friend, profile and chat-login
     * requests build their URLs or calls from.
     */
    public SortAdapter(Activity mContext, List<PersonBean> list, String schoolIP) {
        this.list = list;
        this.mContext = mContext;
        this.schoolIP=schoolIP;
    }


    /**
     * Swaps in a new list and calls notifyDataSetChanged so the attached list view asks for its
     * rows again.
     */
    public void updateListView(List<PersonBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when the list is replaced or
     * reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row by reusing the recycled view's ViewHolder when there is one, then sets the
     * header, name, number, avatar and icons and installs fresh listeners that capture this row's
     * PersonBean.
     */
    public View getView(int position, View view, ViewGroup arg2) {
        final ViewHolder viewHolder;
        final PersonBean mContent = list.get(position);
        // A null view means there is nothing to recycle, so the layout is inflated and its child
        // views are looked up once and cached in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.contacts_list_item, null);
            viewHolder.freiendItemView = (RelativeLayout) view.findViewById(R.id.rl_friend_item);
            viewHolder.tv_phoneNumber = (TextView) view.findViewById(R.id.txt_user_phone_number);

            viewHolder.tvName = (TextView) view.findViewById(R.id.txt_user_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.txt_catalog);
            viewHolder.userHeadView = (ISAvatarImageView) view.findViewById(R.id.user_head_img_text);
            viewHolder.addFriendLayout = (RelativeLayout) view.findViewById(R.id.layout_add_friend);
            viewHolder.addFriendBtn = (IconFontTextView) view.findViewById(R.id.id_add_friend);
            viewHolder.moreBtn = (IconFontTextView) view.findViewById(R.id.id_more);
            viewHolder.sendPhoneBtn = (IconFontTextView) view.findViewById(R.id.id_send_phone);
            viewHolder.sendMessageBtn = (IconFontTextView) view.findViewById(R.id.id_send_message);
            viewHolder.iconGrid = (GridView) view.findViewById(R.id.grid_icons);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Read on each bind so that chatType, userType, userID and schoolID match the current
        // login before the listeners below use them.
        LoginResultInfoBean loginInfo =
                ((ISApplication) mContext.getApplication()).getLoginInfo();
        schoolID = loginInfo.getSchoolID();
        chatType = loginInfo.getChatType();
        userType = loginInfo.getUserType();
        userID = loginInfo.getUserID();

        // Because getPositionForSection returns the first index whose sort letter matches, only
        // that one row in each group shows the letter. For example, with sort letters A, A, B the
        // positions give 0, 0, 2, so rows 0 and 2 get a header.
        int section = getSectionForPosition(position);

        // Show the letter header only on the first item of each section
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvName.setText(mContent.getName());

        // Set back to visible first because a recycled row may have been hidden by the
        // notShowNumberApp branch for an earlier contact.
        viewHolder.tv_phoneNumber.setVisibility(View.VISIBLE);
        // A showNumber of 1, 2 or 3 picks the first, second or short number, and a null number
        // shows as the library's non-null string. Otherwise notShowNumberApp equal to 1 hides the
        // field, and failing that the first non-empty of the three numbers is shown, or an empty
        // string when all are empty.
        if (mContent.getShowNumber() == 1) {
            viewHolder.tv_phoneNumber.setText(BaseStringUtil.getUnNullString(mContent.getPhone1()));
        } else if (mContent.getShowNumber() == 2) {
            viewHolder.tv_phoneNumber.setText(BaseStringUtil.getUnNullString(mContent.getPhone2()));
        } else if (mContent.getShowNumber() == 3) {
            viewHolder.tv_phoneNumber.setText(BaseStringUtil.getUnNullString(mContent.getShortPhone()));
        } else if (mContent.getNotShowNumberApp() == 1){
            viewHolder.tv_phoneNumber.setVisibility(View.GONE);
        }else{
            if (!IsStringUtil.isEmpty(mContent.getPhone1())) {
                viewHolder.tv_phoneNumber.setText(mContent.getPhone1());
            } else if (!IsStringUtil.isEmpty(mContent.getPhone2())) {
                viewHolder.tv_phoneNumber.setText(mContent.getPhone2());
            } else if (!IsStringUtil.isEmpty(mContent.getShortPhone())) {
                viewHolder.tv_phoneNumber.setText(mContent.getShortPhone());
            } else {
                viewHolder.tv_phoneNumber.setText("");
            }
        }

        // Hide the chat button depending on the school's chat type
        if (!"1".equals(chatType) && !"3".equals(chatType) && !"4".equals(chatType)
                || "4".equals(chatType) && !"\u6559\u5e08".equals(userType)){
            // Hidden when the chat type is none of "1", "3" or "4", or when it is "4" and the
            // logged-in user type differs from the fixed string in the condition.
            viewHolder.sendMessageBtn.setVisibility(View.INVISIBLE);
        }

        // A new icon adapter is created on every bind, so the grid always reflects this row's icon
        // list and never a recycled one.
        viewHolder.iconGrid.setAdapter(new IconImageAdapter(mContent.getIconList(),mContext, 10));

        // The contact's identity comes from its id, and both the avatar badge color and the chat
        // check for type "4" in the message handler depend on it.
        String identity = IsStringUtil.getUserType(mContent.getId());
        int strokeColor = IsStringUtil.getBadgeColorByUserType(mContext, identity);
        UserHeadBean userHeadBean = new UserHeadBean(mContent.getId(),
                mContent.getName(),
                mContent.getPhoto(),
                identity,
                strokeColor);

        ImageViewSetUtil.setISUserAvater(mContext, viewHolder.userHeadView, userHeadBean);

        // Both the add-friend container and its button are hidden on every bind, whatever the
        // contact's friend state.
        viewHolder.addFriendLayout.setVisibility(View.GONE);
        viewHolder.addFriendBtn.setVisibility(View.GONE);



        // Posts an add-friend request in which the chat id is the contact's school id and user id
        // joined by an underscore, sent along with the logged-in user and school ids.
        viewHolder.addFriendBtn.setOnClickListener(v -> {
            String url = schoolIP + mContext.getString(R.string.method_add_friend);
            Map<String, Object> map = new HashMap<>();
            map.put("huanxinID", mContent.getSchoolId() + "_" + mContent.getId());
            map.put("userid", userID);
            map.put("sl_id", schoolID);
            ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                @Override
                public void onCancelled() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String result) {
                    // The reply is parsed as a SuccessJsonBean. On success the bean is marked as a
                    // friend, so later binds see the new state, and the add controls are hidden.
                    SuccessJsonBean bean = new Gson()
                            .fromJson(result, SuccessJsonBean.class);
                    if (bean.isSuccess()) {
                        mContent.setFriend(true);
                        viewHolder.addFriendLayout.setVisibility(View.GONE);
                        viewHolder.addFriendBtn.setVisibility(View.GONE);
                        ToastUtil.showToast(mContext, R.string.add_friend_success);
                    } else {
                        ToastUtil.showToast(mContext,
                                mContext.getString(R.string.add_friend_failure,
                                        bean.getMessage()));
                    }
                }

                @Override
                public void onProgress(double progress) {

                }

                // Both failure overloads, one with a string code and one with an int code, show
                // the same network error toast.
                @Override
                public void onFail(String s, String s1) {
                    ToastUtil.showToast(mContext, R.string.network_error);
                }

                @Override
                public void onFail(int s, String s1) {
                    ToastUtil.showToast(mContext, R.string.network_error);
                }
            });
        });

        viewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreBtn(viewHolder.moreBtn, mContent);
            }
        });

        // Dials only once CALL_PHONE is granted. When the permission is missing, an explanation
        // dialog comes first, and its confirm button starts the runtime request.
        viewHolder.sendPhoneBtn.setOnClickListener(v -> {
            // Ask for the call permission before dialing
            int permission2 = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.CALL_PHONE);
            if (permission2 != PackageManager.PERMISSION_GRANTED) {
                PermissionDialog.showPermissionDialog(
                        mContext,
                        mContext.getString(R.string.permission_no_call_phone),
                        new ISAlertDialog.OnClickListener() {
                            @Override
                            public void OnClick(ISAlertDialog dialog, View v) {
                                dialog.dismiss();
                                // When the request is granted, the flow continues into the same
                                // number choice as the already-granted path.
                                AndPermission.with(mContext)
                                        .permission(Manifest.permission.CALL_PHONE)
                                        .onGranted(permissions -> {
                                            showDialog(TARGET_CALL, mContent);
                                        })
                                        .onDenied(new Action() {
                                            @Override
                                            public void onAction(List<String> permissionsList) {
                                                // Permanently denied: offer to open the settings page
                                                if (AndPermission.hasAlwaysDeniedPermission(mContext,Manifest.permission.CALL_PHONE)) {
                                                    SettingService settingService = AndPermission.permissionSetting(mContext);
                                                    ISAlertDialog.createDialog(mContext,
                                                            R.string.alert,
                                                            mContext.getString(R.string.permission_no_call_phone),
                                                            R.string.confirm,
                                                            (dialog, v) -> {
                                                                settingService.execute();
                                                                dialog.dismiss();
                                                            },
                                                            R.string.cancel,
                                                            (dialog, v) -> {
                                                                settingService.cancel();
                                                                dialog.dismiss();
                                                            }).show();
                                                } else {
                                                    // A denial that is not permanent only shows a toast,
                                                    // and pressing the button again repeats the whole
                                                    // flow.
                                                    ToastUtil.showToast(mContext, R.string.permission_no_call_phone);
                                                }
                                            }
                                        })
                                        .start();
                            }
                        },
                        null
                );
            } else {
                showDialog(TARGET_CALL,mContent);
            }
        });
        viewHolder.sendMessageBtn.setOnClickListener(v -> {
                // Returns at once when the library reports a second tap too soon after the last
                // one, so a double tap cannot open the chat twice.
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }
                // Chat opens for types "1" and "3", and for type "4" only when the contact's
                // identity, not the logged-in user's, equals the fixed string. Type "2" shows a
                // not-paid message and any other value shows a generic toast.
                if ("1".equals(chatType) || "3".equals(chatType)
                        || ("4".equals(chatType) && "\u6559\u5e08".equals(identity))){
                    gotoHxSingleChat(mContent.getSchoolId() + "_" + mContent.getId(),
                            mContent.getName(),
                            mContent.getSchoolId(),
                            mContent.getPhoto());
                }else if ("2".equals(chatType)){
                    ToastUtil.showToast(mContext, R.string.no_pay_for_chat);
                }else {
                    ToastUtil.showToast(mContext, "\u672a\u77e5\u7684\u7c7b\u578b");
                }
        });

        // A long press copies a number, and returning true consumes the event so the ordinary
        // click that opens the profile does not also fire.
        viewHolder.freiendItemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialog(TARGET_COPY,mContent);
                return true;
            }
        });

        // A tap opens the contact's profile with the same school-id-and-user-id chat key used
        // elsewhere in this adapter, together with the name, photo and app key.
        viewHolder.freiendItemView.setOnClickListener(view12 -> {
            Map<String, String> stringMap = new HashMap<>();
            stringMap.put("huanxinID", mContent.getSchoolId() + "_" + mContent.getId());
            stringMap.put("huanxinNick", mContent.getName());
            stringMap.put("huanxinImg", mContent.getPhoto());
            stringMap.put("appkey", "YOUR_APP_KEY");

            ChatOperationUtil.gotoUserInfo(schoolIP, stringMap, mContext);
        });

        return view;

    }


    /**
     * Caches a row's child views in the row's tag so getView calls findViewById only when it
     * inflates a new row.
     */
    final static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        TextView tv_phoneNumber;
        RelativeLayout freiendItemView;
        ISAvatarImageView userHeadView;

        RelativeLayout addFriendLayout;
        IconFontTextView addFriendBtn;
        IconFontTextView moreBtn;
        IconFontTextView sendPhoneBtn;
        IconFontTextView sendMessageBtn;
        GridView iconGrid;


    }


    /**
     * Returns the first character of the sort letters as it stands, without case folding, so a
     * lowercase sort letter forms a section that getPositionForSection never matches.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans from the top and returns the first index whose uppercased first sort character equals
     * the section, or -1 when none matches or the list is empty. The scan is linear, so each row
     * bind costs O(n).
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


    /**
     * No section objects are supplied, so a fast-scroll overlay has no section labels to show.
     */
    public Object[] getSections() {
        return null;
    }


    /**
     * Accepts only all-digit strings exactly 11 characters long, so "12345678901" passes but
     * "1234567890" and "+1234567890" do not.
     */
    private boolean isPhoneNumber(String phone) {
        return BaseStringUtil.isNumeric(phone) && phone.length() == 11;
    }

    // Calls, messages or copies one of the contact's numbers, letting the user choose when there are several
    private void showDialog(String target,PersonBean bean) {
        // Local markers for the two paths, one for a single usable number and one for several
        // numbers to choose from.
        final int SINGLE = 0;
        final int TWO = 1;
        int phoneNumType;
        String phoneNum1 = "";
        String phoneNum3="";
        // Removes whitespace so a number typed as "123 4567 8901" becomes "12345678901" before the
        // length and digit checks. The first and short numbers fall back to "" when null.
        phoneNum1 = bean.getPhone1()==null?"":bean.getPhone1().replaceAll("\\s*", "");
        phoneNum3=bean.getShortPhone()==null?"":bean.getShortPhone().replaceAll("\\s*","");

        // Several numbers are offered only when the first number is present and a second or short
        // number is non-empty. A short number alone counts as single only when it is numeric, and
        // having no number at all shows the no-number toast.
        if (!IsStringUtil.isEmpty(phoneNum1)) {
            // This check uses the raw bean values without stripping whitespace, so a second number
            // that holds only spaces still selects the chooser.
            if ((null != bean.getPhone2() && !bean.getPhone2().equals(""))
                    ||(null != bean.getShortPhone() && !bean.getShortPhone().equals(""))) {
                phoneNumType = TWO;
            } else {
                phoneNumType = SINGLE;
            }
        } else if (!IsStringUtil.isEmpty(phoneNum3)) {
            if (BaseStringUtil.isNumeric(phoneNum3)) {
                phoneNumType = SINGLE;
            } else {
                ToastUtil.showToast(mContext, R.string.smsmsg3);
                return;
            }
        } else {
            ToastUtil.showToast(mContext, R.string.smsmsg3);
            return;
        }

        if (phoneNumType == SINGLE) {
            if (!IsStringUtil.isEmpty(phoneNum1)){
                // On the single path the first number must pass the 11-digit check. For example,
                // "987 6543 2100" stripped to "98765432100" passes, while "987654" shows the
                // no-number toast.
                if (isPhoneNumber(phoneNum1)) {
                    ISAlertDialog dialog = new ISAlertDialog(mContext, R.style.ISDialogTheme);
                    switch (target){
                        case TARGET_CALL:
                            dialog.setMessage(mContext.getString(R.string.alert_dial) + phoneNum1);
                            break;
                        case TARGET_SMS:
                            dialog.setMessage(mContext.getString(R.string.alert_message) + phoneNum1);
                            break;
                        // Copy needs no confirmation, so it copies right away and returns before
                        // the confirm dialog is built or shown.
                        case TARGET_COPY:
                            copyPhoneNum(phoneNum1);
                            return;
                    }
                    // Kept in a final local so the anonymous listener can capture it, because
                    // phoneNum1 is reassigned earlier and is not effectively final.
                    String finalPhoneNum = phoneNum1;
                    dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View v) {
                            dialog.dismiss();
                            switch (target){
                                case TARGET_CALL:
                                    // ACTION_CALL dials without further input. That is why the
                                    // call path first requires CALL_PHONE and the user's
                                    // confirmation.
                                    Intent intent = new Intent(Intent.ACTION_CALL,
                                            Uri.parse("tel:" + finalPhoneNum));
                                    // The availability check keeps startActivity from being handed
                                    // an intent that no app can handle, and shows a toast when
                                    // nothing can.
                                    if (AppInfoUtil.isIntentAvaileble(mContext, intent)) {
                                        mContext.startActivity(intent);
                                    } else {
                                        ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                    }
                                    break;
                                case TARGET_SMS:
                                    Uri smsToUri = Uri.parse("smsto:" + finalPhoneNum);
                                    Intent intent2 = new Intent(Intent.ACTION_SENDTO, smsToUri);
                                    if (AppInfoUtil.isIntentAvaileble(mContext, intent2)) {
                                        mContext.startActivity(intent2);
                                    } else {
                                        ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                    }
                                    break;
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    ToastUtil.showToast(mContext, R.string.smsmsg3);
                }
            }else if (!IsStringUtil.isEmpty(phoneNum3)){
                // The short number only has to be numeric, with no length rule, because short
                // numbers differ in length from full ones.
                if (BaseStringUtil.isNumeric(phoneNum3)){
                    ISAlertDialog dialog = new ISAlertDialog(mContext, R.style.ISDialogTheme);
                    switch (target){
                        case TARGET_CALL:
                            dialog.setMessage(mContext.getString(R.string.alert_dial) + phoneNum3);
                            break;
                        case TARGET_SMS:
                            dialog.setMessage(mContext.getString(R.string.alert_message) + phoneNum3);
                            break;
                        case TARGET_COPY:
                            copyPhoneNum(phoneNum3);
                            return;
                    }
                    String finalPhoneNum = phoneNum3;
                    dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View v) {
                            dialog.dismiss();
                            switch (target){
                                case TARGET_CALL:
                                    Intent intent = new Intent(Intent.ACTION_CALL,
                                            Uri.parse("tel:" + finalPhoneNum));
                                    if (AppInfoUtil.isIntentAvaileble(mContext, intent)) {
                                        mContext.startActivity(intent);
                                    } else {
                                        ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                    }
                                    break;
                                case TARGET_SMS:
                                    Uri smsToUri = Uri.parse("smsto:" + finalPhoneNum);
                                    Intent intent2 = new Intent(Intent.ACTION_SENDTO, smsToUri);
                                    if (AppInfoUtil.isIntentAvaileble(mContext, intent2)) {
                                        mContext.startActivity(intent2);
                                    } else {
                                        ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                    }
                                    break;
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.setCancelable(true);
                    dialog.show();
                }else {
                    ToastUtil.showToast(mContext, R.string.smsmsg3);
                }
            }else {
                ToastUtil.showToast(mContext, R.string.smsmsg3);
            }

        } else if (phoneNumType == TWO) {
            String[] phonestrArrays;
            String infoString = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            switch (target){
                case TARGET_CALL:
                    infoString=mContext.getString(R.string.alert_call);
                    builder.setTitle(R.string.alert_select_phone_to_call);
                    break;
                case TARGET_SMS:
                    infoString=mContext.getString(R.string.alert_message);
                    builder.setTitle(R.string.alert_select_phone_to_email);
                    break;
                case TARGET_COPY:
                    infoString=mContext.getString(R.string.copy);
                    builder.setTitle(R.string.alert_select_phone_to_copy);
                    break;
            }
            // Choices are built from the raw, unstripped numbers. The second number is listed when
            // present, with the short number added when it is also present, and otherwise the
            // first and short numbers are listed.
            if (null != bean.getPhone2() && !bean.getPhone2().equals("")){
                if (null != bean.getShortPhone() && !bean.getShortPhone().equals("")){
                    // Each entry is the action prefix followed by the number, such as the call
                    // prefix then "12345678901". Clicking that entry removes the prefix and leaves
                    // "12345678901" to dial.
                    phonestrArrays = new String[]{infoString + bean.getPhone1(), infoString + bean.getPhone2()
                            , infoString + bean.getShortPhone()};
                }else {
                    phonestrArrays = new String[]{infoString + bean.getPhone1(), infoString + bean.getPhone2()};
                }
            }else {
                // This branch lists the short number even when it is empty, so the chooser can
                // show an entry with the prefix and no number.
                phonestrArrays = new String[]{infoString + bean.getPhone1(), infoString + bean.getShortPhone()};
            }
            String finalInfoString = infoString;
            builder.setItems(phonestrArrays, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String agreNum;
                    // Strip the action prefix to get back the bare number
                    agreNum = phonestrArrays[i].replace(finalInfoString, "");
                    switch (target){
                        case TARGET_CALL:
                            Intent intent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + agreNum));
                            if (AppInfoUtil.isIntentAvaileble(mContext, intent)) {
                                mContext.startActivity(intent);
                            } else {
                                ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                            }
                            break;
                        case TARGET_SMS:
                            Uri smsToUri = Uri.parse("smsto:" + agreNum);
                            Intent intent2 = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            if (AppInfoUtil.isIntentAvaileble(mContext, intent2)) {
                                mContext.startActivity(intent2);
                            } else {
                                ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                            }
                            break;
                        case TARGET_COPY:
                            copyPhoneNum(agreNum);
                            break;
                    }
                }
            });
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    // Bottom popup with the "send message" and "copy number" actions
    private void showMoreBtn(View view, PersonBean bean) {
        PopupWindow popupWindow = new PopupWindow(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.getphoto, null);
        Button takePhotoBtn = (Button) layoutView.findViewById(R.id.btn_take_photo);
        Button pickPhotoBtn = (Button) layoutView.findViewById(R.id.btn_pick_photo);
        Button pickFileBtn = (Button) layoutView.findViewById(R.id.btn_pick_file);
        Button cancelBtn = (Button) layoutView.findViewById(R.id.btn_cancel);

        pickFileBtn.setVisibility(View.GONE);
        takePhotoBtn.setText(R.string.alert_sms);
        pickPhotoBtn.setText(R.string.alert_copy_number);

        takePhotoBtn.setOnClickListener(v -> {
                showDialog(TARGET_SMS,bean);
                popupWindow.dismiss();
        });

        pickPhotoBtn.setOnClickListener(v -> {
                showDialog(TARGET_COPY,bean);
                popupWindow.dismiss();
        });

        cancelBtn.setOnClickListener(v -> {
            popupWindow.dismiss();
        });

        popupWindow.setContentView(layoutView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and given a background drawable so touches outside the popup and the back key
        // close it. The popup is then anchored to the bottom center of the window that holds the
        // tapped view.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Puts the number on the system clipboard as plain text with no label and confirms with a
     * toast.
     */
    private void copyPhoneNum(String agreNum) {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, agreNum);
        cm.setPrimaryClip(mClipData);
        ToastUtil.showToast(mContext, R.string.copy_finish);
    }

    // Opens a single chat, logging in to the chat service first if needed
    private void gotoHxSingleChat(String hxUserName, String hxNick, String schoolId, String userImg) {
        if (EMClient.getInstance().isConnected()) {
            ChattingActivity.startSignChat(mContext, hxUserName, hxNick, userImg);
        } else {
            ProgressDialog baseProgressDialog = new ProgressDialog(mContext);
            baseProgressDialog.setMessage(mContext.getString(R.string.chat_init_loading));
            // The dialog can be cancelled, but cancelling only closes it: the login callback still
            // runs and can still open the chat afterward.
            baseProgressDialog.setCancelable(true);
            baseProgressDialog.show();

            // The login parameters carry the contact's chat id, nickname and school id, not the
            // logged-in user's own values.
            Map<String, Object> stringStringMap = new HashMap<>();
            stringStringMap.put("nickname", hxNick);
            stringStringMap.put("userid", hxUserName);
            stringStringMap.put("slid", schoolId);

            ChatOperationUtil.initChat(mContext, schoolIP, stringStringMap, new IBaseModel.IBaseCallBack() {
                @Override
                public void onSuccess() {
                    baseProgressDialog.dismiss();
                    ChattingActivity.startSignChat(mContext, hxUserName, hxNick, userImg);
                }

                @Override
                public void onFail() {
                    // On failure the dialog is dismissed before the toast, so the user is never
                    // left looking at the loading message.
                    baseProgressDialog.dismiss();
                    ToastUtil.showToast(mContext, R.string.network_error);
                }

                @Override
                public void onProgress() {
                }
            });
        }
    }


}
