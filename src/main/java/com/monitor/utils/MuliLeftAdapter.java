/*
 * Backs a list view with tree-directory children, showing each child's name in the same left-list
 * row layout with one row highlighted. Selection lives in mSelect and changes only through
 * changeSelected, which redraws the list. Views are recycled through a holder kept in each row's
 * tag, and the list is held without copying.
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
import com.monitor.utils.treeDirectory.MultiChildrenBean;

import java.util.ArrayList;

public class MuliLeftAdapter extends BaseAdapter {
    private ArrayList<MultiChildrenBean> groupList;
    private LayoutInflater layoutInflater;
    /**
     * Starts at -1, so no row is highlighted until changeSelected is called.
     */
    private int mSelect = -1;   //选中项

    public MuliLeftAdapter(Context context, ArrayList<MultiChildrenBean> groupList) {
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
        MuliLeftAdapter.ViewHolder holder;
        // Child views are found only when a row is first inflated; reused rows read them back from
        // the tag.
        if (convertView == null) {

            holder = new MuliLeftAdapter.ViewHolder();

            convertView = layoutInflater.inflate(R.layout.monitor_list_item_left, parent, false);
            holder.itemImage = convertView.findViewById(R.id.item_image);
            holder.nameText = convertView.findViewById(R.id.item_text);
            holder.selectImage = convertView.findViewById(R.id.select_view);
            convertView.setTag(holder);
        } else {
            holder = (MuliLeftAdapter.ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(groupList.get(position).getName());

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
     * Repeating the current position does nothing; a new one triggers a full redraw through
     * notifyDataSetChanged.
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
