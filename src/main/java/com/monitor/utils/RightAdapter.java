/*
 * Lists camera entries by monitor name and shades in gray the one row picked through
 * changeSelected; rows reuse a holder stored in the view tag.
 */
package com.monitor.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.monitorlib.R;
import com.monitor.entity.MonitorItemJsonBean;

import java.util.ArrayList;

/**
 * 右侧摄像头列表适配器
 */

public class RightAdapter extends BaseAdapter {
    private ArrayList<MonitorItemJsonBean.MonitorItem> monitorList;     //列表显示实体
    private LayoutInflater layoutInflater;                              //布局填充器
    /**
     * -1 leaves every row white until a position is chosen.
     */
    private int mSelect = -1;                                           //反选，默认没有选中
    /**
     * The list is held by reference, so edits made by the caller appear once notifyDataSetChanged
     * runs.
     */
    public RightAdapter(Context context, ArrayList<MonitorItemJsonBean.MonitorItem> monitorList) {
        this.monitorList = monitorList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return monitorList.size();
    }

    @Override
    public Object getItem(int position) {
        return monitorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a newly inflated row looks up its text view; recycled rows take the cached holder
        // from their tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.monitor_list_item_right, parent, false);
            holder = new ViewHolder();
            holder.nameText = convertView.findViewById(R.id.text1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //控制item背景颜色
        if (mSelect == position) {
            convertView.setBackgroundColor(Color.rgb(217, 217, 217));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }

        holder.nameText.setText(monitorList.get(position).getMonitorName());

        return convertView;
    }

    private class ViewHolder {
        TextView nameText;
    }

    /**
     * Redraws only when the position really changes; passing -1 clears the highlight.
     */
    public void changeSelected(int positon) { //刷新方法
        if (positon != mSelect) {
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

}
