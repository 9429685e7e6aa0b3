/*
 * Package-private adapter that shows received gifts as compact rows. Each row has a "sender
 * presented" line, a "name xcount" line and the gift image. Tapping the sender line builds a
 * user-info map and opens that user's profile through ChatOperationUtil. The tap does nothing when
 * the logged-in school ID contains "edu". Data comes only from the list passed in at construction.
 */
package com.example.is.adapter.quan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.QuanGiftJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.chat.ChatOperationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class GiftsAdapter extends BaseAdapter{

	private ArrayList<QuanGiftJsonBean> gifts;
	private LayoutInflater inflater;
	private Activity context;
	private String schoolIP;

    /**
     * Needs an Activity, because the click handler reaches the application object through it to
     * read the login info.
     */
    GiftsAdapter(Activity context, ArrayList<QuanGiftJsonBean> gifts, String schoolIP) {
		this.context = context;
		this.gifts = gifts;
		inflater = LayoutInflater.from(context);
		this.schoolIP = schoolIP;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final QuanGiftJsonBean giftBean = gifts.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_quan_gift,parent,false);
			holder.giftsendUserView = (TextView) convertView.findViewById(R.id.gift_send_user);
			holder.giftNameAndNumView = (TextView) convertView.findViewById(R.id.gift_name_num);
			holder.giftImageView = (ImageView) convertView.findViewById(R.id.gift_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// The sender name is followed by the localized gift_presented string, so a user "Ann"
		// shows as "Ann" plus that string.
		holder.giftsendUserView.setText(giftBean.getUserName() + context.getString(R.string.gift_presented));
		// For example, gift "Rose" with count 2 shows as "Rose x2".
		holder.giftNameAndNumView.setText(giftBean.getPg_name()+" x"+giftBean.getBg_num());

		Glide.with(context)
				.load(String.valueOf(giftBean.getPg_img()))
				.asBitmap()
				.placeholder(R.drawable.quan_loading_img)
				.error(R.drawable.quan_loading_img)
				.fitCenter()
				.into(holder.giftImageView);
		// The listener is set again on each bind because it captures this row's record and row
		// views are recycled.
		holder.giftsendUserView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoginResultInfoBean loginInfo = ((ISApplication) context.getApplication()).getLoginInfo();
				if (loginInfo.getSchoolID() != null && loginInfo.getSchoolID().contains("edu")) {
					return ;
				}
				Map<String, String> userInfo = new HashMap<>();
				// The profile id is sl_id and user id joined by an underscore. The image entry is
				// left empty, and the nickname comes from the record.
				userInfo.put("huanxinID",giftBean.getSl_id() + "_" + giftBean.getUserId());
				userInfo.put("huanxinNick",giftBean.getUserName());
				userInfo.put("huanxinImg","");
				userInfo.put("appkey", "YOUR_APP_KEY");
				ChatOperationUtil.gotoUserInfo(schoolIP, userInfo, context);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView giftsendUserView;
		TextView giftNameAndNumView;
		ImageView giftImageView;
	}
}
