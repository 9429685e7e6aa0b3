/*
 * Lists the people who grabbed a red packet. Each row shows the avatar without logo, the name, the
 * grab time, the amount formatted with two decimals and a currency suffix, and a marker shown only
 * for the entry flagged as king. Rows are recycled through a ViewHolder.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.jsonbean.RedPacketDetailJsonBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GrabRPDetailsAdapter extends BaseAdapter {
    private ArrayList<RedPacketDetailJsonBean.GrabRedpacketBean> mList;
    private Context mContext;
    private LayoutInflater inflater;

    public GrabRPDetailsAdapter(Context context, ArrayList<RedPacketDetailJsonBean.GrabRedpacketBean> list) {
        this.mList = list;
        mContext = context;
        // The inflater is created once and reused for every new row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedPacketDetailJsonBean.GrabRedpacketBean itemBean = mList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false applies the item layout's
            // parameters without adding the view twice.
            convertView = inflater.inflate(R.layout.item_grab_rp_details, parent, false);
            holder = new ViewHolder();

            holder.userHeadImage = (ISAvatarImageView) convertView.findViewById(R.id.user_head_image);
            holder.userNameText = (TextView) convertView.findViewById(R.id.user_name_text);
            holder.grabTimeText = (TextView) convertView.findViewById(R.id.grab_time_text);
            holder.grabNumText = (TextView) convertView.findViewById(R.id.grab_num_text);

            holder.flagLuckKingView = (TextView) convertView.findViewById(R.id.flag_luck_king_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The user type derived from the user ID picks the avatar badge color.
        String userType = IsStringUtil.getUserType(itemBean.getUserid());
        int userIdentityColor = IsStringUtil.getBadgeColorByUserType(mContext, userType);
        UserHeadBean userHeadBean = new UserHeadBean(itemBean.getUserid(), itemBean.getUsername(),
                itemBean.getUserphoto(), userType, userIdentityColor);
        ImageViewSetUtil.setISUserAvaterWithoutLogo(mContext, holder.userHeadImage, userHeadBean);

        holder.userNameText.setText(itemBean.getUsername());
        holder.grabTimeText.setText(itemBean.getRpd_ctm());
        // The amount is parsed only when strIsPositiveFloat accepts the string; otherwise it shows
        // as zero. For example "3.5" is parsed to 3.5, while "abc" falls back to 0.0.
        double grabNum = BaseStringUtil.strIsPositiveFloat(itemBean.getRpd_money()) ?
                Double.parseDouble(itemBean.getRpd_money()) : 0.0;
        // The "0.00" pattern always prints two decimals and at least one integer digit, so 3.5
        // becomes "3.50" and 0.5 becomes "0.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String numberText = decimalFormat.format(grabNum);
        holder.grabNumText.setText(numberText + mContext.getString(R.string.chat_yuan));

        // Visibility is set in both branches so a recycled row does not keep the marker from an
        // earlier entry.
        if (itemBean.isKingFlag()) {
            holder.flagLuckKingView.setVisibility(View.VISIBLE);
        } else {
            holder.flagLuckKingView.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        ISAvatarImageView userHeadImage;
        TextView userNameText;
        TextView grabTimeText;
        TextView grabNumText;

        TextView flagLuckKingView;
    }
}
