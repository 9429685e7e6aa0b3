/*
 * Lays out an attendance history screen as a list with three kinds of row: a header with user and
 * group details, one row per history record, and a closing button row that can open the map
 * check-in screen. Record positions are shifted by one. Position 0 is the header, positions 1..n
 * map to record index position-1, and n+1 is the button row. getCount, getItem, getItemViewType
 * and getView all rely on this layout. The button row's time label is kept in a field so
 * setTimeViewShow can change it later, posting the change to the UI thread.
 */
package com.example.is.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.activities.tool.kaoqin.MapDakaActivity;
import com.example.is.bean.jsonbean.KaoqinHistoryBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.ArrayList;

public class KaoqinHistoryAdapter extends BaseAdapter {

    /**
     * These values are what getItemViewType returns, and they must stay within
     * 0..getViewTypeCount()-1 so the list recycles a row only into a row of the same type.
     */
    private final int VIEW_TYPE_HISTORY_ITEM = 0;
    private final int VIEW_TYPE_BTN_ITEM = 1;
    private final int VIEW_TYPE_USER_INFO_ITEM = 2;

    private Activity mActivity;

    private LayoutInflater mInflater ;

    private ArrayList<KaoqinHistoryBean.HisroryItemBean> mList;
    private KaoqinHistoryBean dataBean;

    /**
     * The time label of the button row most recently bound by getView. It stays null until that
     * row is first drawn, so setTimeViewShow does nothing before then.
     */
    private TextView timeView;

    private String kaoqinGroupId ;
    private UserHeadBean mUserHeadBean;

    public KaoqinHistoryAdapter(KaoqinHistoryBean dataContent, String kaoqinGroupId, UserHeadBean userHeadBean,
                                Activity activity){
        mList = dataContent.getRecordlist();
        this.dataBean = dataContent;
        this.mActivity = activity;
        this.mUserHeadBean = userHeadBean;
        this.kaoqinGroupId = kaoqinGroupId;
        this.mInflater = LayoutInflater.from(mActivity);
    }


    @Override
    public int getCount() {
        // Two rows are added to the records. For example, 3 records give 5 rows: the header at 0,
        // records at 1–3 and the button at 4.
        return mList.size() + 2;
    }

    @Override
    public Object getItem(int i) {
        // The header and button rows have no backing record and return null. With 3 records, i=4
        // returns null and i=2 returns mList.get(1).
        if(i == 0 || i == mList.size() + 1){
            return null;
        }
        return mList.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return VIEW_TYPE_USER_INFO_ITEM;
        }else if(position == mList.size() + 1){
            return VIEW_TYPE_BTN_ITEM;
        }else {
            return VIEW_TYPE_HISTORY_ITEM;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // The header and button rows use no ViewHolder, so their child views are looked up again
        // on every bind.
        if(type == VIEW_TYPE_USER_INFO_ITEM) {
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.kaoqin_history_user_info_layout, viewGroup, false);
            }
            ISAvatarImageView userHead = (ISAvatarImageView) convertView.findViewById(R.id.user_head);
            TextView firUserName = (TextView) convertView.findViewById(R.id.txt_user_name);
            TextView firGroupName = (TextView) convertView.findViewById(R.id.txt_group_name);
            TextView firTime = (TextView) convertView.findViewById(R.id.txt_date);
            ImageViewSetUtil.setISUserAvater(mActivity, userHead, this.mUserHeadBean);
            firUserName.setText(dataBean.getUsername());
            firGroupName.setText(mActivity.getString(R.string.kaoqin_group) + dataBean.getGroupname());
            firTime.setText(dataBean.getCurrentDate());
        }else if(type == VIEW_TYPE_BTN_ITEM){
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.kaoqin_history_btn_item, viewGroup, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.daka_btn_view);
            TextView timeView = (TextView) convertView.findViewById(R.id.daka_btn_time_view);
            RelativeLayout btnGoto = (RelativeLayout) convertView.findViewById(R.id.btn_goto_map);
            View lineView = convertView.findViewById(R.id.base_line_top) ;
            // Stored for setTimeViewShow. If the button row is rebound, the field moves to the
            // label bound last.
            this.timeView = timeView;
            // An empty kaoqinset leaves whatever text the label already had, from the layout or
            // from an earlier bind.
            if(!IsStringUtil.isEmpty(dataBean.getKaoqinset())) {
                textView.setText(dataBean.getKaoqinset());
            }
            // The button row sits at position 1 only when there are no records. Its top connector
            // line is hidden then because no record row is drawn above it.
            if(position == 1){
                lineView.setVisibility(View.INVISIBLE);
            }else {
                lineView.setVisibility(View.VISIBLE);
            }

            // Button states: 0 shows a blue button that opens the map screen, 1 a gray button
            // whose click does nothing, and 2 hides it; any other value acts like 0. A listener is
            // set in every branch so a row never keeps a click action from an earlier bind.
            if(dataBean.getButtonStatus() == 0){
                btnGoto.setVisibility(View.VISIBLE);
                btnGoto.setBackgroundResource(R.drawable.shape_daka_btn_circle_blue);
                btnGoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MapDakaActivity.startMyActivity(mActivity, kaoqinGroupId);
                    }
                });
            }else if(dataBean.getButtonStatus() == 1){
                btnGoto.setVisibility(View.VISIBLE);
                btnGoto.setBackgroundResource(R.drawable.shape_daka_btn_circle_gray);
                btnGoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }else if(dataBean.getButtonStatus() == 2){
                btnGoto.setVisibility(View.INVISIBLE);
                btnGoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }else {
                btnGoto.setVisibility(View.VISIBLE);
                btnGoto.setBackgroundResource(R.drawable.shape_daka_btn_circle_blue);
                btnGoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MapDakaActivity.startMyActivity(mActivity, kaoqinGroupId);
                    }
                });
            }
        }else {
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.kaoqin_history_item, viewGroup, false);
                holder.timeTextView = (TextView) convertView.findViewById(R.id.daka_time_show_view);
                holder.badgeTextView = (TextView) convertView.findViewById(R.id.daka_badge_view);
                holder.locationTextView = (TextView) convertView.findViewById(R.id.daka_location_view);
                holder.updateTimeView = (TextView)convertView.findViewById(R.id.daka_update);
                holder.topLineView = convertView.findViewById(R.id.base_line_top) ;
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Converts the list position to a record index, e.g. position 1 gives record 0.
            int pos = position - 1;
            // The first record has nothing above it, so its top connector line is hidden; every
            // other record shows it.
            if(pos == 0){
                holder.topLineView.setVisibility(View.INVISIBLE);
            }else {
                holder.topLineView.setVisibility(View.VISIBLE);
            }
            holder.timeTextView.setText(mList.get(pos).getTime());
            holder.locationTextView.setText(mActivity.getString(R.string.icon_font_daka_location_info) + " " + mList.get(pos).getSite());
            // The badge is shown only for non-empty attendance text. GONE also frees its space in
            // the layout.
            if(!IsStringUtil.isEmpty(mList.get(pos).getKaoqin())) {
                holder.badgeTextView.setVisibility(View.VISIBLE);
                holder.badgeTextView.setText(mList.get(pos).getKaoqin());
            }else {
                holder.badgeTextView.setVisibility(View.GONE);
            }

            // Only a flash flag of 1 shows the update link. INVISIBLE keeps its space, so the row
            // layout does not shift between records.
            if(mList != null && mList.get(pos) != null && mList.get(pos).getFlashFlag() == 1){
                holder.updateTimeView.setVisibility(View.VISIBLE);
            }else {
                holder.updateTimeView.setVisibility(View.INVISIBLE);
            }

            // The update link opens the same map check-in screen for this attendance group as the
            // main button.
            holder.updateTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapDakaActivity.startMyActivity(mActivity, kaoqinGroupId);
                }
            });
        }
        return convertView;
    }

    /**
     * Can be called off the UI thread, for example from a timer, because the text is set inside
     * runOnUiThread. It is skipped when no button row has been bound yet, the text is null, or the
     * activity is finishing.
     */
    public void setTimeViewShow(final String showText){
        if(timeView != null && showText != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeView.setText(showText);
                }
            });
        }
    }

    private class ViewHolder{
        TextView timeTextView;
        TextView badgeTextView;
        TextView locationTextView;
        TextView updateTimeView;
        View topLineView;
    }
}
