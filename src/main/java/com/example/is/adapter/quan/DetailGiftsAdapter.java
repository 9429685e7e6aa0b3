/*
 * Binds a list of gift records to detail rows, each showing the sender's avatar and name, the gift
 * name with its count, and the gift image. Each row's sender avatar is built from the record's
 * user id, name and photo. A user type and badge color are worked out from the user id. Tapping
 * the sender name opens that user's profile through ChatOperationUtil, unless the logged-in school
 * ID contains "edu". The adapter reads the list passed in, so changes to it show after the owner
 * calls notifyDataSetChanged.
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
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DetailGiftsAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Activity context;
    private ArrayList<QuanGiftJsonBean> gifts;
    private String schoolIP;
    /**
     * The context must be an Activity because the click handler calls getApplication on it.
     * schoolIP is only passed on to ChatOperationUtil.gotoUserInfo when the sender name is tapped.
     */
    public DetailGiftsAdapter(Activity context, ArrayList<QuanGiftJsonBean> gifts, String schoolIP) {
        this.context = context;
        this.gifts = gifts;
        this.schoolIP = schoolIP;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int i) {
        return gifts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Declared final so the click listener created below can capture this row's record.
        final QuanGiftJsonBean giftBean = gifts.get(i);

        // Views are inflated and looked up only once per row view. The holder is kept in the
        // view's tag, so a recycled view skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.detail_item_quan_gift,viewGroup,false);
            holder.giftSendUserHeadView = (ISAvatarImageView) convertView.findViewById(R.id.user_head);
            holder.giftSendUserView = (TextView) convertView.findViewById(R.id.gift_send_user);
            holder.sendDateView = (TextView) convertView.findViewById(R.id.send_time);
            holder.giftNameView = (TextView) convertView.findViewById(R.id.gift_name);
            holder.giftNumView = (TextView) convertView.findViewById(R.id.gift_num);
            holder.giftImageView = (ImageView) convertView.findViewById(R.id.gift_image);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // String.valueOf shows a null name as the text "null" instead of throwing.
        holder.giftSendUserView.setText(String.valueOf(giftBean.getUserName()));

        String headUserId = String.valueOf(giftBean.getUserId());
        String headUserName = String.valueOf(giftBean.getUserName());
        String headUserPhoto = String.valueOf(giftBean.getUserPhoto());
        // The user type comes from the user id string, and the badge color comes from that type.
        // Both go into the UserHeadBean with the id, name and photo, and
        // ImageViewSetUtil.setISUserAvater draws the avatar from it.
        String senderType = IsStringUtil.getUserType(String.valueOf(giftBean.getUserId()));
        int senderColorBadge = IsStringUtil.getBadgeColorByUserType(context, senderType);

        UserHeadBean sendUserHeadBean = new UserHeadBean(headUserId, headUserName, headUserPhoto,
                senderType, senderColorBadge);
        ImageViewSetUtil.setISUserAvater(context, holder.giftSendUserHeadView, sendUserHeadBean);

        holder.giftNameView.setText(context.getString(R.string.gift_presented) + giftBean.getPg_name());
        // A count of 3 shows as " x3", placed after the gift name.
        holder.giftNumView.setText(" x" + String.valueOf(giftBean.getBg_num()));

        // The loading image is used both while loading and on error, so a row never shows the
        // previous row's gift image while its own is pending.
        Glide.with(context)
                .load(String.valueOf(giftBean.getPg_img()))
                .asBitmap()
                .placeholder(R.drawable.quan_loading_img)
                .error(R.drawable.quan_loading_img)
                .fitCenter()
                .into(holder.giftImageView);

        // The listener is replaced on every bind so a recycled row opens the profile of its
        // current sender, not an earlier one.
        holder.giftSendUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login info is read when the tap happens, not when the row is bound.
                LoginResultInfoBean loginInfo = ((ISApplication) context.getApplication()).getLoginInfo();
                if (loginInfo.getSchoolID() != null && loginInfo.getSchoolID().contains("edu")) {
                    return ;
                }
                Map<String, String> userInfo = new HashMap<>();
                // The profile id joins sl_id and user id with an underscore, for example sl_id 12
                // and user 345 give "12_345".
                userInfo.put("huanxinID",giftBean.getSl_id() + "_" + giftBean.getUserId());
                userInfo.put("huanxinNick",giftBean.getUserName());
                userInfo.put("huanxinImg","");
                userInfo.put("appkey", "YOUR_APP_KEY");
                ChatOperationUtil.gotoUserInfo(schoolIP, userInfo, context);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ISAvatarImageView giftSendUserHeadView;
        TextView giftSendUserView;
        TextView giftNameView;
        TextView giftNumView;
        TextView sendDateView;
        ImageView giftImageView;
    }
}
