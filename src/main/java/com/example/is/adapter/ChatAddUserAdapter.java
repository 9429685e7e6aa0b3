/*
 * Shows a list of ChatAddFriend users with name and avatar. Each avatar path is rebased onto
 * schoolIP when it contains an "/isschool/" or "/isedu/" segment. The user type that sets the
 * badge colour is derived from the user ID. updateListView swaps in a new list and redraws.
 */
package com.example.is.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.chat.ChatAddFriend;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.List;

public class ChatAddUserAdapter extends BaseAdapter {
	private List<ChatAddFriend> list;
	private Activity mContext;
	private final String TARGET_CALL = "target_call";
    private final String TARGET_SMS = "target_sms";

    // 学校IP前缀
	private String schoolIP;

	public ChatAddUserAdapter(Activity mContext,
							  List<ChatAddFriend> list,String schoolIP) {
		this.list = list;
		this.mContext = mContext;
		this.schoolIP = schoolIP;
	}

	/**
	 * Keeps the passed reference, so later changes to that list show on the next redraw.
	 */
	public void updateListView(List<ChatAddFriend> list) {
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
		final ChatAddFriend friend = list.get(position);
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
		holder.tvName.setText(friend.getUserName());

        // 头像
        String himg = "";
        String originImg = friend.getUserImg();
        // The part after the marker is appended to schoolIP: "x/isschool/a.png" splits into two
        // parts and becomes schoolIP + "/a.png". If the marker occurs twice, or nothing follows it
        // (split drops trailing empty strings), the length is not 2 and himg stays empty.
        // getUserImg must not return null.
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
            // Paths without either marker are used unchanged.
            himg = originImg;
        }

        // The type is computed from the user ID rather than read from a stored field.
        String userType = IsStringUtil.getUserType(friend.getUserid());
        int roleColor = IsStringUtil.getBadgeColorByUserType(mContext, userType);

        UserHeadBean entityLogo = new UserHeadBean(friend.getUserid(), friend.getUserName(), himg, userType, roleColor);
        ImageViewSetUtil.setISUserAvater(mContext, holder.userHeadView, entityLogo);

		return view;
	}

	static final class ViewHolder {
		RelativeLayout freiendItemView;
		TextView tvName;
		ISAvatarImageView userHeadView;	
	}

}
