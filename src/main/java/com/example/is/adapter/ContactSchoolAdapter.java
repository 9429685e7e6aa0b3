/*
 * Shows schools in an ArrayAdapter, one text row per PhoneSchoolJsonBean with its getSchoolName,
 * using the same item_school_group layout as the group list. Count and items come from mList, the
 * list reference also given to the superclass. getView keeps one holder in each view's tag so the
 * text view lookup runs once per view.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.is.R;
import com.example.is.bean.jsonbean.PhoneSchoolJsonBean;
import com.obvalia.base.Utils.ui.UIUtils;

import java.util.List;

public class ContactSchoolAdapter extends ArrayAdapter<PhoneSchoolJsonBean> {

    private List<PhoneSchoolJsonBean> mList;


    public ContactSchoolAdapter(@NonNull Context context, int resource, @NonNull List<PhoneSchoolJsonBean> objects) {
        super(context, resource, objects);
        // The caller's list is stored by reference, so later additions show up in getCount once
        // the adapter is notified.
        mList = objects;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Nullable
    @Override
    public PhoneSchoolJsonBean getItem(int position) {
        // Positions beyond the list give null rather than an exception, and getView skips setting
        // text for them.
        if (position < mList.size()){
            return mList.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_school_group,viewGroup,false);
        }
        // A missing tag means the holder has not been built yet, so the lookup runs once and the
        // holder is stored for reuse.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null){
            viewHolder = new ViewHolder();
            viewHolder.distritName = (TextView) view.findViewById(R.id.comment_text);
            view.setTag(viewHolder);
        }
        PhoneSchoolJsonBean bean = getItem(i);
        if (bean != null){
            viewHolder.distritName.setText(bean.getSchoolName());
        }
        // Applied on each bind so recycled rows always end up with the same size and colour.
        viewHolder.distritName.setTextSize(16);
        viewHolder.distritName.setTextColor(UIUtils.getColor(getContext(), R.color.text_input_color));
        return view;
    }

    private static class ViewHolder{
        TextView distritName;
    }
}
