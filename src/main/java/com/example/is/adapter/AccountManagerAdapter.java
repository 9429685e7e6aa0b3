/*
 * Backs an account-switch list: rows 0 to n-1 show the stored DBAccount entries, and two fixed
 * rows follow for adding an account and logging out. getItemViewType picks each row's kind from
 * its position. For account rows it also matches the account's user and school IDs against the
 * login values read from SPUtils when the adapter is built. getView inflates one of three layouts
 * for that kind and fills account rows through a cached ViewHolder; when it draws the current
 * account it records that row for getSelectedItem. refresh() reloads the list from DBHelper
 * through a Handler message, so calls made while one is queued collapse into one reload.
 */
package com.example.is.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.bean.dbbean.DBAccount;
import com.obvalia.base.db.DBHelper;

import java.util.List;

/**
 * @描述：用户切换adapter
 */

public class AccountManagerAdapter extends ArrayAdapter<DBAccount> {

    private static final int TYPE_ADD = 0;          // 添加账号界面
    private static final int TYPE_LOG_OUT = 1;      // 注销界面
    private static final int TYPE_NORMAL = 2;       // 正常的显示界面
    private static final int TYPE_CURRENT = 3;      // 当前账号的显示界面

    private List<DBAccount> accountList;            // 账号池
    private int selectedPosition;                   // 当前选中的position
    private String loginUserId;                     // 当前登录用户ID
    private String loginSchoolId;                   //当前登录用户所属学校
    private Context mContext;                       // 上下文

    public AccountManagerAdapter(Context context, int resource, List<DBAccount> accountList) {
        super(context, resource, accountList);

        this.mContext = context;
        this.accountList = accountList;

        // Both login IDs are read once here; later refresh() calls reload the accounts but do not
        // re-read these, so the marked current row follows the values seen at construction.
        loginUserId = String.valueOf(SPUtils.get(mContext, "userID", ""));
        loginSchoolId = String.valueOf(SPUtils.get(mContext, "schoolID", ""));
    }

    /**
     * Positions past the accounts map to the two fixed rows: with 3 accounts getCount is 5,
     * position 3 is TYPE_ADD and position 4 is TYPE_LOG_OUT.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后两项分别是添加账号和注销
        if (position == accountList.size()) {
            return TYPE_ADD;
        } else if (position == accountList.size() + 1) {
            return TYPE_LOG_OUT;
        }

        int type = TYPE_NORMAL;

        // 如果position位置上的账号就是当前账号，返回当前账号类型
        DBAccount dbAccount = getItem(position);
        String schoolId = null;
        String userId = null;
        if (dbAccount != null) {
            userId = dbAccount.getUserID();
            schoolId = dbAccount.getSchoolID();
        }
        // An account is current only when both user ID and school ID match, so the same user ID at
        // another school still shows as TYPE_NORMAL.
        if (userId != null && userId.equals(loginUserId)) {
            if (schoolId != null && schoolId.equals(loginSchoolId)) {
                // 用户ID和学校ID都一致，才是当前用户
                type = TYPE_CURRENT;
            }
        }
        return type;
    }

    @Override
    public int getCount() {
        // The two extra rows must agree with getItemViewType, which maps positions size and size+1
        // to the add and log-out rows.
        return accountList.size() + 2;
    }

    @Override
    public DBAccount getItem(int position) {
        if (position < accountList.size()) {
            return accountList.get(position);
        }
        return null;
    }

    public DBAccount getSelectedItem() {
        // selectedPosition starts at 0 and changes only when getView draws a TYPE_CURRENT row, so
        // until then this returns the first account, or null for an empty list.
        if (selectedPosition < accountList.size()) {
            return accountList.get(selectedPosition);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * *****************刷新数据***********************
     */
    private static final int HANDLER_ACCOUNT_LIST_REFRESH = 0;
    /**
     * Handler() with no Looper argument binds to the thread that builds the adapter, so
     * refreshList and its notifyDataSetChanged run on that thread's message loop.
     */
    private Handler handler = new Handler() {

        private void refreshList() {
            // getCount, getItem and getItemViewType all read this field, so the next layout pass
            // sees the reloaded accounts.
            accountList = DBHelper.getInstance(mContext).getAllAccount();
            notifyDataSetChanged();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ACCOUNT_LIST_REFRESH:
                    refreshList();
                    break;
            }
        }
    };

    public void refresh() {
        // While a refresh message is still queued, further calls return at once, so several rapid
        // calls cause one database reload.
        if (handler.hasMessages(HANDLER_ACCOUNT_LIST_REFRESH)) {
            return;
        }
        Message message = handler.obtainMessage(HANDLER_ACCOUNT_LIST_REFRESH);
        handler.sendMessage(message);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ListView recycles views per view type, so a convertView passed in was built for the same
        // kind of row and its layout can be reused.
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_ADD:
                if (convertView == null) {
                    // 账号添加按钮
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_add,
                            parent, false);
                }
                break;
            case TYPE_LOG_OUT:
                if (convertView == null) {
                    // 账号注销按钮
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.account_delete, parent, false);
                }
                break;
            default:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.account_change, parent, false);
                }

                // TYPE_NORMAL and TYPE_CURRENT share the account_change layout; the ViewHolder
                // kept in the tag avoids repeated findViewById lookups on recycled rows.
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new ViewHolder();
                    viewHolder.headImageView = (ISAvatarImageView) convertView
                            .findViewById(R.id.headImage);
                    viewHolder.schoolName = (TextView) convertView
                            .findViewById(R.id.schoolName);
                    viewHolder.userName = (TextView) convertView
                            .findViewById(R.id.userName);
                    viewHolder.isLoginView = (ImageView) convertView.findViewById(R.id.iv_islogin);
                    convertView.setTag(viewHolder);
                }

                String userID = "";
                String userName = "";
                String userType = "";
                String userHead = "";
                String schoolName = "";
                DBAccount dbAccount = getItem(position);
                if (dbAccount != null) {
                    userID = dbAccount.getUserID();
                    userName = dbAccount.getUserName();
                    userType = dbAccount.getUserType();
                    userHead = dbAccount.getUserHead();
                    schoolName = dbAccount.getSchoolName();
                }

                // Visibility is set in both branches because a recycled row may still show the
                // icon from a previous current account.
                if (type == TYPE_CURRENT) {
                    // 对于当前登录的账号，设置图标显示
                    viewHolder.isLoginView.setVisibility(View.VISIBLE);
                    selectedPosition = position;
                } else {
                    viewHolder.isLoginView.setVisibility(View.GONE);
                }

                int roleColor = IsStringUtil.getBadgeColorByUserType(mContext, userType);

                UserHeadBean entityLogo = new UserHeadBean(userID, userName,
                        userHead, userType, roleColor);
                ImageViewSetUtil.setISUserAvater(getContext(),
                        viewHolder.headImageView, entityLogo);

                // 加载显示用户信息
                viewHolder.schoolName.setText(schoolName);
                // The type is appended only when the name lacks it: name "Wang" with type "T"
                // shows "WangT", "Wang T" shows unchanged, and an empty type always matches so the
                // name shows alone.
                if (userName.contains(userType)) {
                    viewHolder.userName.setText(userName);
                } else {
                    viewHolder.userName.setText(userName + userType);
                }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Four kinds, TYPE_ADD to TYPE_CURRENT (0 to 3); every value getItemViewType returns must
        // be below this count.
        return 4;
    }

    private static class ViewHolder {
        ISAvatarImageView headImageView;   //头像
        TextView schoolName;               // 学校名
        TextView userName;                 // 用户名
        ImageView isLoginView;
    }
}
