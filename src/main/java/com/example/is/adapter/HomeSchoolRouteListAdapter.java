/*
 * Feeds a list view with one row per route area, each showing an icon and the area name. The
 * adapter keeps the caller's list reference and reads it on every getCount and getView call. Rows
 * are recycled through a ViewHolder stored as the row's tag, so the two child views are looked up
 * only when a row is first inflated.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.jsonbean.HomeSchoolRouteDataItem;

import java.util.List;

public class HomeSchoolRouteListAdapter extends BaseAdapter {

    private List<HomeSchoolRouteDataItem> list;
    private Context context;
    private LayoutInflater inflater;


    public HomeSchoolRouteListAdapter(List<HomeSchoolRouteDataItem> list,
                                      Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HomeSchoolRouteDataItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.kaoqin_group_list_item_layout_dir, null);
            holder.imageView = convertView.findViewById(R.id.image);
            holder.textView = convertView.findViewById(R.id.groupname);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        HomeSchoolRouteDataItem item = list.get(position);
        // A null entry returns the row without binding any icon or text to it.
        if(item == null){
            return convertView;
        }
        // The status must be exactly "1" to get the polygon icon; any other value, including null,
        // gets the plain location icon, because calling equals on the constant cannot throw.
        if ("1".equals(item.getAreaStatus())) {
            holder.imageView.setImageResource(R.drawable.location_polygon_icon);
        } else {
            holder.imageView.setImageResource(R.drawable.location_icon);
        }
        holder.textView.setText(item.getAreaName());
        return convertView;
    }

    private class ViewHolder{
        ImageView imageView ;
        TextView textView;
    }
}
