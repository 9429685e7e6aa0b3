/*
 * Shows the users who liked a post as a grid of avatars, read from the post's prasses list. Each
 * avatar is built from the user's id, name and head path, plus a user type and badge color derived
 * from the id. Tapping an avatar opens that user's profile through ChatOperationUtil, unless the
 * logged-in school ID contains edu.
 */
package com.example.is.adapter.quan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.quan.QuanItem;
import com.example.is.bean.quan.ZanEntity;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.HashMap;
import java.util.Map;

public class ZanListAdapter extends BaseAdapter {
	private QuanItem quanItem;
	private Activity context;
	private LayoutInflater inflater;
	private String schoolIP;

	public ZanListAdapter(QuanItem quanItem, Activity context, String schoolIP) {
		this.quanItem = quanItem;
		this.context = context;
		this.schoolIP = schoolIP;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView read the list without this check,
		// relying on getCount to keep them from being called.
		return quanItem.getPrasses() == null ? 0 : quanItem.getPrasses().size();
	}

	@Override
	public Object getItem(int position) {
		return quanItem.getPrasses().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ISAvatarImageView imageView;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Each entry is cast to ZanEntity.
		final ZanEntity entity = (ZanEntity) quanItem.getPrasses().get(position);
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.gridview_user_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ISAvatarImageView) view.findViewById(R.id.image_grid_40);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.imageView.setVisibility(View.VISIBLE);
		String userId = entity.getZanUser().getUserId();
		String userName = entity.getZanUser().getUserName();
		// The user type is derived from the user id, and the badge color from that type.
		String typeStr = IsStringUtil.getUserType(entity.getZanUser().getUserId());
		int color = IsStringUtil.getBadgeColorByUserType(context, typeStr);
		UserHeadBean headBean = new UserHeadBean(userId, userName, entity.getZanUser().getHeadPath(), typeStr, color);
		ImageViewSetUtil.setISUserAvater(context, holder.imageView, headBean);

		// A new listener replaces any earlier one on a recycled view, so a tap always refers to
		// this row's entity.
		holder.imageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LoginResultInfoBean loginInfo = ((ISApplication) context.getApplication()).getLoginInfo();
				// When the school ID contains edu, a tap does nothing.
				if (loginInfo.getSchoolID() != null && loginInfo.getSchoolID().contains("edu")) {
				} else {
					Map<String, String> userInfo = new HashMap<>();
					userInfo.put("huanxinID", entity.getZanUser().getUserId());
					userInfo.put("huanxinNick", entity.getZanUser().getUserName());
					userInfo.put("huanxinImg", entity.getZanUser().getHeadPath());
					userInfo.put("appkey", "YOUR_HX_APP_KEY");
					ChatOperationUtil.gotoUserInfo(schoolIP, userInfo, context);
				}
			}
		});
		return view;
	}

}
