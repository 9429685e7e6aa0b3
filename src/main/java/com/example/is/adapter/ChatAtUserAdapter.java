/*
 * Backs the member list shown when @ is pressed in a group chat. getView draws each
 * GroupUserJsonBean with its nickname and an avatar, rebasing the photo path onto schoolIP when it
 * contains "/isschool/" or "/isedu/". The badge colour comes from a user type derived from the
 * member's ID. showDialog turns a PersonBean's numbers into either a single confirm dialog or a
 * pick-a-number list, then starts an SMS or call intent; any target other than TARGET_SMS is
 * treated as a call.
 */
package com.example.is.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.ChatGroupDetailsJsonBean.GroupUserJsonBean;
import com.example.is.bean.setting.PersonBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import java.util.List;

/**
 * @描述：聊天窗口点击@按钮，出现的全部群聊成员信息
 */

public class ChatAtUserAdapter extends BaseAdapter {
    private List<GroupUserJsonBean> list;
    private Activity mContext;
    /**
     * TARGET_SMS is a constant initialised from a literal, which lets it serve as a case label in
     * showDialog's string switches.
     */
    private final String TARGET_CALL = "target_call";
    private final String TARGET_SMS = "target_sms";
    // 学校IP前缀
    private String schoolIP;

    public ChatAtUserAdapter(Activity mContext,
                             List<GroupUserJsonBean> list, String schoolIP) {
        this.list = list;
        this.mContext = mContext;
        this.schoolIP = schoolIP;
    }

    /**
     * Keeps the passed reference and redraws; no copy is made.
     */
    public void updateListView(List<GroupUserJsonBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupUserJsonBean friend = list.get(position);
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_at_user,
                    null);
            holder.freiendItemView = (RelativeLayout) view
                    .findViewById(R.id.item_layout_chat_at);
            holder.tvName = (TextView) view.findViewById(R.id.text_user_name);
            holder.userHeadView = (ISAvatarImageView) view
                    .findViewById(R.id.user_head);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        ISApplication application = (ISApplication) mContext.getApplication();
        application.getLoginInfo();
        holder.tvName.setText(friend.getNickname());

        // 头像
        String himg = "";
        String originImg = friend.getPhoto();
        // For "x/isedu/a.png" the split gives two parts and the avatar becomes schoolIP +
        // "/a.png"; a repeated marker or nothing after it leaves himg empty. getPhoto must not
        // return null.
        if (originImg.contains("/isschool/")) {
            String[] strings = originImg.split("/isschool/");
            if (strings.length == 2) {
                himg = schoolIP + "/" + strings[1];
            }
        } else if (originImg.contains("/isedu/")) {
            String[] strings = originImg.split("/isedu/");
            if (strings.length == 2) {
                himg = schoolIP + "/" + strings[1];
            }
        } else {
            himg = originImg;
        }

        // The type is computed from reguserid and sets the badge colour.
        String userType = IsStringUtil.getUserType(friend.getReguserid());
        int roleColor = IsStringUtil.getBadgeColorByUserType(mContext, userType);

        UserHeadBean entityLogo = new UserHeadBean(friend.getReguserid(), friend.getNickname(), himg, userType, roleColor);
        ImageViewSetUtil.setISUserAvater(mContext, holder.userHeadView, entityLogo);

        return view;
    }

    private boolean isPhoneNumber(String number) {
        // Accepts only numeric strings exactly 11 characters long; a phone1 that fails this gets
        // the smsmsg3 toast in showDialog.
        return BaseStringUtil.isNumeric(number) && number.length() == 11;
    }

    private void showDialog(final String target, PersonBean entity) {
        // "\\s*" strips every whitespace run, so "12 34" becomes "1234"; getPhone1 must not return
        // null.
        String phone = entity.getPhone1().replaceAll("\\s*", "");
        String shortPhone;
        // A null short number becomes empty so the isEmpty test below sees a string.
        if (entity.getShortPhone() == null) {
            shortPhone = "";
        } else {
            shortPhone = entity.getShortPhone().replaceAll("\\s*", "");
        }
        // Preference order: phone1 if present, else the short number, else a toast; phone2 and the
        // short number matter as extra choices only when phone1 exists.
        if (!IsStringUtil.isEmpty(phone)) {
            // With phone1 as the only number, one confirm dialog is shown instead of a list.
            if ((entity.getPhone2() == null || entity.getPhone2().equals(""))
                    && (entity.getShortPhone() == null || entity.getShortPhone().equals(""))) {
                // Only an 11-digit phone1 gets the dialog; anything else shows the smsmsg3 toast.
                if (isPhoneNumber(phone)) {
                    final ISAlertDialog alertDialog = new ISAlertDialog(mContext, R.style.ISDialogTheme);
                    // The message prefix is alert_message for SMS and alert_dial for every other
                    // target.
                    switch (target) {
                        case TARGET_SMS:
                            alertDialog.setMessage(mContext.getString(R.string.alert_message) + phone);
                            break;
                        default:
                            alertDialog.setMessage(mContext.getString(R.string.alert_dial) + phone);
                    }

                    alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog dialog, View v) {
                            dialog.dismiss();
                            switch (target) {
                                case TARGET_SMS:
                                    // ACTION_SENDTO with an smsto: URI opens a messaging app
                                    // addressed to the number; ACTION_CALL below places the call
                                    // directly rather than opening the dialer, which Android
                                    // allows only with the CALL_PHONE permission.
                                    Uri smsUri = Uri.parse("smsto:" + phone);
                                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                                    // When isIntentAvaileble returns false, a toast is shown
                                    // instead of starting the activity.
                                    if (AppInfoUtil.isIntentAvaileble(mContext, sendIntent)) {
                                        mContext.startActivity(sendIntent);
                                    } else {
                                        ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                    }
                                    break;
                                default:
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                    if (AppInfoUtil.isIntentAvaileble(mContext, intent)) {
                                        mContext.startActivity(intent);
                                    } else {
                                        ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                    }
                            }
                        }
                    });

                    alertDialog.setNegativeButton(R.string.cancel, null);
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                } else {
                    ToastUtil.showToast(mContext, R.string.smsmsg3);
                }

            } else {
                // With a second or short number present, a plain AlertDialog lists each number
                // behind a prefix: alert_message for SMS, alert_call otherwise.
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                String[] phonestrArrays;
                String str;

                switch (target) {
                    case TARGET_SMS:
                        dialog.setTitle(R.string.alert_select_phone_to_email);
                        str = mContext.getString(R.string.alert_message);
                        break;
                    default:
                        dialog.setTitle(R.string.alert_select_phone_to_call);
                        str = mContext.getString(R.string.alert_call);
                }

                // Three shapes: phone1, phone2 and short when both extras exist; phone1 and phone2
                // when only phone2 exists; otherwise phone1 and the short number, which this
                // branch guarantees is non-empty.
                if (entity.getPhone2() != null && !entity.getPhone2().equals("")) {
                    if (entity.getShortPhone() != null && !entity.getShortPhone().equals("")) {
                        phonestrArrays = new String[]{str + entity.getPhone1(), str + entity.getPhone2(), str + entity.getShortPhone()};
                    } else {

                        phonestrArrays = new String[]{str + entity.getPhone1(), str + entity.getPhone2()};
                    }
                } else {
                    phonestrArrays = new String[]{str + entity.getPhone1(), str + entity.getShortPhone()};
                }
                final String[] finalPhonestrArrays = phonestrArrays;
                final String finalStr = str;
                dialog.setItems(phonestrArrays, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen number is recovered by deleting the prefix: with prefix "P",
                        // entry "P123" gives "123". Entries use the raw getters, so phone1's
                        // spaces are kept here.
                        String number = finalPhonestrArrays[which].replace(finalStr, "");
                        switch (target) {
                            case TARGET_SMS:
                                Uri smsUri = Uri.parse("smsto:" + number);
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                                if (AppInfoUtil.isIntentAvaileble(mContext, sendIntent)) {
                                    mContext.startActivity(sendIntent);
                                } else {
                                    ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                }
                                break;
                            default:
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                                if (AppInfoUtil.isIntentAvaileble(mContext, intent)) {
                                    mContext.startActivity(intent);
                                } else {
                                    ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                }
                        }
                    }
                });

                dialog.setCancelable(true);
                dialog.create().show();
            }
        } else if (!IsStringUtil.isEmpty(shortPhone)) {
            if (BaseStringUtil.isNumeric(shortPhone)) {
                final ISAlertDialog alertDialog = new ISAlertDialog(mContext, R.style.ISDialogTheme);
                switch (target) {
                    case TARGET_SMS:
                        alertDialog.setMessage(mContext.getString(R.string.alert_message) + shortPhone);
                        break;
                    default:
                        alertDialog.setMessage(mContext.getString(R.string.alert_dial) + shortPhone);
                }

                alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View v) {
                        dialog.dismiss();

                        switch (target) {
                            case TARGET_SMS:
                                Uri smsUri = Uri.parse("smsto:" + shortPhone);
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                                if (AppInfoUtil.isIntentAvaileble(mContext, sendIntent)) {
                                    mContext.startActivity(sendIntent);
                                } else {
                                    ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                }
                                break;
                            default:
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shortPhone));
                                if (AppInfoUtil.isIntentAvaileble(mContext, intent)) {
                                    mContext.startActivity(intent);
                                } else {
                                    ToastUtil.showToast(mContext, R.string.alert_no_intent_target);
                                }
                        }
                    }
                });

                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.setCancelable(true);
                alertDialog.show();
            } else {
                ToastUtil.showToast(mContext, R.string.smsmsg3);
            }
        } else {
            // Neither number present gives the same smsmsg3 toast as the invalid-number cases.
            ToastUtil.showToast(mContext, R.string.smsmsg3);
        }
    }


    static final class ViewHolder {
        RelativeLayout freiendItemView;
        TextView tvName;
        ISAvatarImageView userHeadView;
    }

    public Object[] getSections() {
        return null;
    }

}
