/*
 * Adapts a list of monitor groups for a list view, showing each group's directory name and styling
 * the one row chosen through changeSelected. The list is kept by reference, so callers that change
 * it must ask for a refresh themselves. Row views are recycled through a holder stored in each
 * view's tag.
 */
package com.monitor.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.monitorlib.R;
import com.monitor.entity.MonitorGroupJsonBean;

import java.util.ArrayList;

public class LeftAdapter extends BaseAdapter {

    private ArrayList<MonitorGroupJsonBean.MonitorGroup> groupList;
    private LayoutInflater layoutInflater;
    /**
     * -1 means no row is selected; any value outside the list's positions also highlights nothing.
     */
    private int mSelect = -1;   //选中项

    public LeftAdapter(Context context, ArrayList<MonitorGroupJsonBean.MonitorGroup> groupList) {
        this.groupList = groupList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh view looks up its child views once and stores them in the tag; recycled views
        // reuse that holder.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.monitor_list_item_left, parent, false);
            holder.itemImage = convertView.findViewById(R.id.item_image);
            holder.nameText = convertView.findViewById(R.id.item_text);
            holder.selectImage = convertView.findViewById(R.id.select_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(groupList.get(position).getDirName());

        //控制item背景颜色
        if (mSelect == position) {
            convertView.setBackgroundColor(Color.WHITE);
            holder.itemImage.setImageResource(R.drawable.jkicon1_l);
            holder.nameText.setTextColor(Color.rgb(52, 152, 219));
            holder.selectImage.setBackgroundColor(Color.rgb(52, 152, 219));
        } else {
            convertView.setBackgroundColor(Color.rgb(238, 238, 242));
            holder.itemImage.setImageResource(R.drawable.jkicon1_h);
            holder.nameText.setTextColor(Color.BLACK);
            holder.selectImage.setBackgroundColor(Color.rgb(238, 238, 242));
        }

        return convertView;
    }


    /**
     * A call for the already selected position skips notifyDataSetChanged, so no redraw happens.
     */
    public void changeSelected(int positon) { //刷新方法
        if (positon != mSelect) {
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        ImageView itemImage;
        TextView nameText;
        ImageView selectImage;
    }
}
