/*
 * Shows a list of text entries, each read from the "strList" key of a map, and highlights one
 * selected row. setSelect stores the chosen position and calls notifyDataSetChanged, so every
 * visible row rebinds and the highlight moves to the new row. selectItem starts at -1, which
 * matches no position, so no row is highlighted until setSelect is first called.
 */
package com.example.is.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.is.R;
import com.obvalia.base.Utils.ui.customView.ImageTextViewUtil;

import java.util.ArrayList;
import java.util.Map;

public class PopNoImageAdapter extends BaseAdapter {
    private ArrayList<Map<String, Object>> oList;
    private LayoutInflater mInflater;
    private int selectItem = -1;

    public PopNoImageAdapter(ArrayList<Map<String, Object>> oList, Context context) {
        this.oList = oList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return oList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the raw map value, the same one getView casts to String and displays.
        return oList.get(i).get("strList");
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_activity_noimg, null);
            holder.textView = (ImageTextViewUtil) view.findViewById(R.id.content);
            holder.image = (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both branches set a background, so a recycled row that was highlighted loses the
        // highlight when it is bound to another position.
        if (selectItem == i)
            holder.textView.setBackgroundResource(R.drawable.shape_quanzi_area_select);
        else
            holder.textView.setBackgroundColor(Color.TRANSPARENT);


        // The cast throws ClassCastException if the value under "strList" is not a String.
        holder.textView.setText((String) oList.get(i).get("strList"));
        return view;
    }

    public void setSelect(int item) {
        selectItem = item;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageTextViewUtil textView;
        ImageView image;
    }
}
