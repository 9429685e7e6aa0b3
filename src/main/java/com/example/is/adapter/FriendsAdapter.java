/*
 * Backs a contact list in which each row shows a friend's avatar, name, school name and an
 * initial-letter header, plus SMS, call and chat actions. The constructor copies the logged-in
 * user's school ID, school IP, user ID, nickname and chat type from the application's login info.
 * In getView those fields decide three things: whether SMS and call are enabled, which needs the
 * friend's school prefix to match; whether the chat button shows; and which server chat
 * initialization talks to. SMS and call clicks go through showDialog, chat clicks go through
 * startYWSignalChat, and a click on the row opens a user-info screen. The section methods use the
 * initial letter's char code as the section number, so only the first row for each letter shows
 * its header.
 */
package com.example.is.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.chat.ChattingActivity;
import com.example.is.bean.chat.ChatFriend;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.IBaseModel;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendsAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Declared as an Activity rather than a plain Context because it is also used for
     * getApplication(), dialogs and startActivity.
     */
    private Activity mContext;
    private List<ChatFriend> list;
    private String thisSchoolID;//当前切换学校的ID
    private String thisSchoolIP;//当前切换学校的IP
    private String thisUserID;//当前切换学校的用户ID
    private String thisUserImage;//当前切换学校的用户头像
    private String thisChatName;//当前切换学校的用户昵称
    /**
     * Compared in getView against the string values "0" to "4" to pick the chat button's
     * visibility and click behavior.
     */
    private String chatType;    //当前学校的接口类型

    public FriendsAdapter(Activity mContext, List<ChatFriend> list) {
        this.list = list;
        this.mContext = mContext;

        // The login values are read once here, so later changes to the application's login info
        // are not seen by this adapter. A null login bean would throw at the next line.
        LoginResultInfoBean infoBean = ((ISApplication) mContext.getApplication()).getLoginInfo();
        this.thisSchoolID = infoBean.getSchoolID();
        this.thisSchoolIP = infoBean.getSchoolIp();
        this.thisUserID = infoBean.getUserID();
        this.thisUserImage = infoBean.getUserImage();
        this.thisChatName = infoBean.getChatName();
        this.chatType = infoBean.getChatType();
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<ChatFriend> list) {
        // Keeps the caller's list reference rather than a copy, then redraws. Every position
        // lookup in this adapter reads this field.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must not be null: getCount, getItem and the section methods all dereference it
        // directly.
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Declared final so the click listeners created below can capture the row's friend.
        final ChatFriend mContent = list.get(position);

        // Reuses a recycled row and its cached ViewHolder. Every view state set below must be
        // assigned on both branches of each condition, or a reused row keeps the previous friend's
        // state.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.user_list_item, null);
            viewHolder.freiendItemView = (RelativeLayout) convertView.findViewById(R.id.rl_friend_item);
            viewHolder.tv_schoolName = (TextView) convertView.findViewById(R.id.txt_user_phone_number);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.txt_user_name);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.txt_catalog);

            viewHolder.userHeadView = (ISAvatarImageView) convertView.findViewById(R.id.user_head);
            viewHolder.userHeadTextView = (TextView) convertView.findViewById(R.id.text_user_head);//用户类型
            viewHolder.sendSmsBtn = (IconFontTextView) convertView.findViewById(R.id.id_send_sms);//短信
            viewHolder.sendPhoneBtn = (IconFontTextView) convertView.findViewById(R.id.id_send_phone);//电话
            viewHolder.sendMessageBtn = (IconFontTextView) convertView.findViewById(R.id.id_send_message);//消息
            viewHolder.sendMessageLayout = (RelativeLayout) convertView.findViewById(R.id.layout_send_message);
            viewHolder.iconGrid = (GridView) convertView.findViewById(R.id.grid_icons);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The section is the char code of this row's initial letter, for example 'B' gives 66.
        int section = getSectionForPosition(position);

        // The header shows only on the first row carrying this letter. With rows A, B, B, position
        // 2 gives section 66 and getPositionForSection(66) returns 1, so the header is hidden
        // there and shown at position 1.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getInitialLetter());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(mContent.getUserName());
        viewHolder.tv_schoolName.setText(mContent.getSchoolName());

        String huanxinID = mContent.getHuanxinID();
        String userName = mContent.getUserName();
        // The user type is derived from the chat ID and also decides the avatar badge color and
        // the chat rules further down.
        String userType = IsStringUtil.getUserType(mContent.getHuanxinID());
        int userIdentityColor = IsStringUtil.getBadgeColorByUserType(mContext, userType);
        UserHeadBean tempBean = new UserHeadBean(huanxinID, userName, mContent.getUserImg(), userType, userIdentityColor);
        // The avatar is drawn from a bean that bundles the ID, name, image URL, user type and
        // badge color.
        ImageViewSetUtil.setISUserAvater(mContext, viewHolder.userHeadView, tempBean);

        //圈子图标隐藏
        viewHolder.iconGrid.setVisibility(View.GONE);

        //短信和电话
        final String userPhone = mContent.getUserPhone();
        // The school ID is the text before the first underscore of the chat ID, for example
        // "123_456" gives "123". An ID without an underscore is used whole, and a null ID throws
        // here.
        String schoolID = mContent.getHuanxinID().split("_")[0];

        //不是本校用户,短信和电话置灰且不可点击
        if (!thisSchoolID.equals(schoolID)) {
            viewHolder.sendSmsBtn.setTextColor(UIUtils.getColor(mContext,R.color.gray));
            viewHolder.sendPhoneBtn.setTextColor(UIUtils.getColor(mContext,R.color.gray));
            viewHolder.sendSmsBtn.setOnClickListener(null);
            viewHolder.sendPhoneBtn.setOnClickListener(null);
        } else {
            // Colors are reset in both branches for the same recycling reason.
            viewHolder.sendSmsBtn.setTextColor(UIUtils.getColor(mContext,R.color.contact_text_blue));
            viewHolder.sendPhoneBtn.setTextColor(UIUtils.getColor(mContext,R.color.contact_text_blue));
            viewHolder.sendSmsBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The phone string may hold several comma-separated numbers; showDialog
                    // decides how they are offered.
                    showDialog(userPhone, ALERT_TYPE_MESSAGE);
                }
            });

            viewHolder.sendPhoneBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(userPhone, ALERT_TYPE_DIAL);
                }
            });
        }

        //设置消息服务
        viewHolder.sendMessageLayout.setVisibility(View.VISIBLE);
        //chatType为空或为0，或chatType为4且对方不是教师时，隐藏消息按钮
        if (IsStringUtil.isEmpty(chatType)
                || "0".equals(chatType)
                || ("4".equals(chatType) && !"教师".equals(userType))) {
            viewHolder.sendMessageLayout.setVisibility(View.GONE);
        }
        // The listener is attached even when the layout is hidden; it only runs for the visible
        // cases.
        viewHolder.sendMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止短时间内多次点击
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }

                // These are the same cases that left the button visible, apart from "2" and any
                // other non-empty value except "0". So "2" shows the no-payment toast, and any
                // unrecognized value reaches the unknown-type toast.
                if ("1".equals(chatType)
                        || "3".equals(chatType)
                        || ("4".equals(chatType) && "教师".equals(userType))) {
                    startYWSignalChat(mContent);
                } else if ("2".equals(chatType)) {
                    ToastUtil.showToast(mContext, R.string.no_pay_for_chat);
                } else {
                    //其他未知类型
                    ToastUtil.showToast(mContext, "未知的类型");
                }
            }
        });


        //item单击事件
        viewHolder.freiendItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row click passes the friend's chat ID, nickname, image and an app key to the
                // user-info screen on the current school's server.
                Map<String, String> tempParam = new HashMap<>();
                tempParam.put("huanxinID", mContent.getHuanxinID());
                tempParam.put("huanxinNick", mContent.getUserName());
                tempParam.put("huanxinImg", mContent.getUserImg());
                tempParam.put("appkey", "YOUR_APP_KEY");
                ChatOperationUtil.gotoUserInfo(thisSchoolIP, tempParam, mContext);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static final class ViewHolder {
        TextView tvLetter;  // 首字母
        TextView tvName; // 名字
        TextView tv_schoolName; // 学校名
        ISAvatarImageView userHeadView; // 头像
        TextView userHeadTextView; // 用户类型
        IconFontTextView sendSmsBtn;  // 短信
        IconFontTextView sendPhoneBtn; // 电话
        IconFontTextView sendMessageBtn;  // 消息
        RelativeLayout sendMessageLayout;
        GridView iconGrid;     // 图标列表
        RelativeLayout freiendItemView; //总项目view
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the raw char code of the first character without changing its case, for example
        // "C" gives 67. An empty initial-letter string would throw.
        return list.get(position).getInitialLetter().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan that returns the first matching index, or -1 when no row matches. It runs
        // once per getView call, so cost grows with list size.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getInitialLetter();
            // Upper-cases before comparing, so a row whose letter is "c" matches section 67.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public long getItemId(int position) {

        // Row IDs are simply positions, so they are not stable across updateListView.
        return position;
    }


    /**
     * Selects the dialog text prefix and whether an ACTION_CALL or an SMS intent is launched.
     */
    private static final int ALERT_TYPE_DIAL = 0;

    private static final int ALERT_TYPE_MESSAGE = 1;

    /**
     * Handles the SMS and call buttons. It strips whitespace from the phone string, then offers
     * either a chooser listing each comma-separated number or, for a single number that passes
     * isPhoneNumber, a confirm dialog. Both paths end in the same permission-checked call or an
     * SMS composer intent. A null or badly formed number only shows a toast.
     */
    private void showDialog(final String phone, final int type) {
        // Removes all whitespace, for example "138 0013 8000" becomes "13800138000".
        final String finalPhone = phone == null ? null : phone.replaceAll("\\s*", "");
        if (finalPhone != null) {
            // With several numbers, each part goes into the chooser without the format check that
            // a single number gets.
            if (finalPhone.contains(",")) {
                final String[] phoneArrays = finalPhone.split(",");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.choose);
                // Each item is the localized dial or message prefix followed by the number. An
                // unknown type leaves the entry null.
                String[] items = new String[phoneArrays.length];
                for (int i = 0; i < phoneArrays.length; i++) {
                    switch (type) {
                        case ALERT_TYPE_DIAL:
                            items[i] = mContext.getString(R.string.alert_dial)
                                    + phoneArrays[i];
                            break;
                        case ALERT_TYPE_MESSAGE:
                            items[i] = mContext.getString(R.string.alert_message)
                                    + phoneArrays[i];
                            break;
                        default:
                            break;
                    }

                }
                builder.setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The index the user tapped maps straight back into the split
                                // number array.
                                final String phone = phoneArrays[which];
                                switch (type) {
                                    case ALERT_TYPE_DIAL:
                                        final Intent intent = new Intent(
                                                Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                        // ACTION_CALL needs the runtime CALL_PHONE permission;
                                        // starting it without the grant raises a
                                        // SecurityException. So the permission is checked before
                                        // the intent is used.
                                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            // 未授权时先弹出权限说明
                                            PermissionDialog.showPermissionDialog(mContext,
                                                    mContext.getString(R.string.permission_no_call_phone),
                                                    new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(ISAlertDialog dialog, View view) {
                                                            dialog.dismiss();
                                                            // The runtime request shows the explanation again as
                                                            // a rationale when the system asks for one. On grant
                                                            // it places the call; on denial it either offers the
                                                            // settings screen or shows a toast.
                                                            AndPermission.with(mContext)
                                                                    .permission(Manifest.permission.CALL_PHONE)
                                                                    .rationale((context, permissions, executor) -> PermissionDialog.showPermissionDialog(mContext,
                                                                            mContext.getString(R.string.permission_no_call_phone),executor, null))
                                                                    .onGranted(permissions -> {
                                                                        if (AppInfoUtil.isIntentAvaileble(mContext, intent)) {
                                                                            mContext.startActivity(intent);
                                                                        } else {
                                                                            ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                                                        }
                                                                    })
                                                                    .onDenied(permissions -> {
                                                                        // When the user chose never to be asked again, only
                                                                        // the app settings page can grant the permission.
                                                                        // The dialog's confirm button runs
                                                                        // settingService.execute and its cancel button runs
                                                                        // settingService.cancel.
                                                                        if (AndPermission.hasAlwaysDeniedPermission(mContext, Manifest.permission.CALL_PHONE)) {
                                                                            final SettingService settingService = AndPermission.permissionSetting(mContext);
                                                                            ISAlertDialog.createDialog(mContext,
                                                                                    R.string.alert,
                                                                                    mContext.getString(R.string.permission_no_call_phone),
                                                                                    R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                                                        @Override
                                                                                        public void OnClick(ISAlertDialog dialog, View view) {
                                                                                            settingService.execute();
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    }, R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                                                        @Override
                                                                                        public void OnClick(ISAlertDialog dialog, View view) {
                                                                                            settingService.cancel();
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    })
                                                                                    .show();
                                                                        } else {
                                                                            ToastUtil.showToast(mContext, R.string.permission_no_call_phone);
                                                                        }
                                                                    })
                                                                    .start();
                                                        }
                                                    }, null);

                                            // Returns so the call is not attempted now; the
                                            // granted callback starts the intent once permission
                                            // arrives.
                                            return;
                                        }

                                        // The intent is launched only after checking that some app
                                        // can handle it; otherwise a toast is shown.
                                        if (AppInfoUtil.isIntentAvaileble(mContext, intent)) {
                                            mContext.startActivity(intent);
                                        } else {
                                            ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                        }
                                        break;
                                    case ALERT_TYPE_MESSAGE:
                                        // The smsto URI with ACTION_SENDTO opens an SMS composer
                                        // addressed to the number. Unlike the call path, no
                                        // runtime permission is checked.
                                        Uri uri = Uri.parse("smsto:" + phone);
                                        Intent it = new Intent(
                                                Intent.ACTION_SENDTO, uri);
                                        if (AppInfoUtil.isIntentAvaileble(mContext, it)) {
                                            mContext.startActivity(it);
                                        } else {
                                            ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                        }
                                        break;
                                    default:
                                        break;
                                }

                            }

                        }
                );
                builder.create();
                builder.show();
            } else {
                // A single number must pass the mobile format check before any dialog opens.
                if (isPhoneNumber(finalPhone)) {
                    ISAlertDialog dialog = new ISAlertDialog(mContext, R.style.ISDialogTheme);
                    switch (type) {
                        case ALERT_TYPE_DIAL:
                            dialog.setMessage(mContext.getString(R.string.alert_dial)
                                    + finalPhone);
                            break;
                        case ALERT_TYPE_MESSAGE:
                            dialog.setMessage(mContext.getString(R.string.alert_message)
                                    + finalPhone);
                            break;
                        default:
                            break;
                    }
                    // On confirm the dialog closes first, then runs the same call or SMS flow used
                    // by the chooser above.
                    dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View view) {
                            dialog.dismiss();
                            switch (type) {
                                case ALERT_TYPE_DIAL:
                                    final Intent intent = new Intent(
                                            Intent.ACTION_CALL, Uri.parse("tel:" + finalPhone));
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        // 未授权时先弹出权限说明
                                        PermissionDialog.showPermissionDialog(mContext,
                                                mContext.getString(R.string.permission_no_call_phone),
                                                new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View view) {
                                                        dialog.dismiss();

                                                        // Unlike the chooser branch, this request sets no
                                                        // rationale callback.
                                                        AndPermission.with(mContext)
                                                                .permission(Manifest.permission.CALL_PHONE)
                                                                .onGranted(permissions -> {
                                                                    if (AppInfoUtil.isIntentAvaileble(mContext, intent)) {
                                                                        mContext.startActivity(intent);
                                                                    } else {
                                                                        ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                                                    }
                                                                })
                                                                .onDenied(permissions -> {
                                                                    if (AndPermission.hasAlwaysDeniedPermission(mContext, Manifest.permission.CALL_PHONE)) {
                                                                        final SettingService settingService = AndPermission.permissionSetting(mContext);
                                                                        ISAlertDialog settingDialog = new ISAlertDialog(mContext, R.style.ISDialogTheme);
                                                                        settingDialog.setTitle(R.string.toast_tishi);
                                                                        settingDialog.setMessage(mContext.getString(R.string.permission_no_call_phone));
                                                                        // Not cancelable, so the user must pick confirm or
                                                                        // cancel, and the settings service gets execute or
                                                                        // cancel.
                                                                        settingDialog.setCancelable(false);
                                                                        settingDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                                                            @Override
                                                                            public void OnClick(ISAlertDialog dialog, View view) {
                                                                                dialog.dismiss();
                                                                                settingService.execute();
                                                                            }
                                                                        });

                                                                        settingDialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                                                            @Override
                                                                            public void OnClick(ISAlertDialog dialog, View view) {
                                                                                dialog.dismiss();
                                                                                settingService.cancel();
                                                                            }
                                                                        });
                                                                        settingDialog.show();
                                                                    } else {
                                                                        ToastUtil.showToast(mContext, R.string.permission_no_call_phone);
                                                                    }
                                                                })
                                                                .start();
                                                    }
                                                }, null);

                                        return;
                                    }

                                    if (AppInfoUtil.isIntentAvaileble(mContext, intent)) {
                                        mContext.startActivity(intent);
                                    } else {
                                        ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                    }
                                    break;
                                case ALERT_TYPE_MESSAGE:
                                    Uri uri = Uri.parse("smsto:" + finalPhone);
                                    Intent it = new Intent(
                                            Intent.ACTION_SENDTO, uri);
                                    if (AppInfoUtil.isIntentAvaileble(mContext, it)) {
                                        mContext.startActivity(it);
                                    } else {
                                        ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    dialog.setNegativeButton(R.string.cancel, null);
                    // The confirm dialog is also not cancelable, so it closes only through one of
                    // its two buttons.
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    // Reached for a single number that fails the format check. The final else
                    // below shows the same toast for a null phone.
                    ToastUtil.showToast(mContext, R.string.smsmsg3);
                }
            }
        } else {
            ToastUtil.showToast(mContext, R.string.smsmsg3);
        }
    }

    /**
     * Accepts an eleven-digit number that starts with 1 and has 3 to 8 as its second digit.
     * "13800138000" passes, while "12800138000" and the ten-digit "1380013800" fail. Because the
     * pattern is anchored with ^ and $, find() behaves as a full match.
     */
    private boolean isPhoneNumber(String str) {
        // 验证手机号
        String rePhone = "^[1]([3-8][0-9])[0-9]{8}$";
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(rePhone);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开始ywsigalchat聊天
     */
    private void startYWSignalChat(final ChatFriend mContent) {
        // Chat is initialized as the logged-in user with the nickname, user ID and school ID
        // copied in the constructor, against the current school's server.
        Map<String, Object> tempParam = new HashMap<>();
        tempParam.put("nickname", thisChatName);
        tempParam.put("userid", thisUserID);
        tempParam.put("slid", thisSchoolID);
        ChatOperationUtil.initChat(mContext, thisSchoolIP, tempParam, new IBaseModel.IBaseCallBack() {
            @Override
            public void onSuccess() {
                // Only after successful initialization is the single chat screen opened with the
                // friend's chat ID, name and image.
                ChattingActivity.startSignChat(mContext, mContent.getHuanxinID(),
                        mContent.getUserName(), mContent.getUserImg());
            }

            @Override
            public void onFail() {
                // Any initialization failure is reported as a network error; progress callbacks
                // are ignored.
                ToastUtil.showToast(mContext, R.string.network_error);
            }

            @Override
            public void onProgress() {

            }
        });

    }
}
