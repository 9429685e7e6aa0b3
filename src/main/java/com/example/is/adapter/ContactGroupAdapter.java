/*
 * Lists phone groups in a dropdown-style ArrayAdapter, showing each bean's getSj_Name in a single
 * text view inflated from item_school_group. getView reuses views through a tag-stored holder, and
 * getItem and getCount read mList, the same list handed to the superclass.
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
import com.example.is.bean.jsonbean.PhoneGroupJsonBean;
import com.obvalia.base.Utils.ui.UIUtils;

import java.util.List;

public class ContactGroupAdapter extends ArrayAdapter<PhoneGroupJsonBean> {
    private List<PhoneGroupJsonBean> mList;


    public ContactGroupAdapter(@NonNull Context context, int resource, @NonNull List<PhoneGroupJsonBean> objects) {
        super(context, resource, objects);
        // Keeps the reference passed to super, so count and items always reflect that caller-owned
        // list.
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
    public PhoneGroupJsonBean getItem(int position) {
        // A position at or past the end returns null instead of throwing; getView then leaves the
        // text unchanged.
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
        // The holder is created whenever the tag is empty, which covers newly inflated views and
        // any view arriving without a tag.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null){
            viewHolder = new ViewHolder();
            viewHolder.distritName = (TextView) view.findViewById(R.id.comment_text);
            view.setTag(viewHolder);
        }
        PhoneGroupJsonBean bean = getItem(i);
        if (bean != null){
            viewHolder.distritName.setText(bean.getSj_Name());
        }
        // Size and colour are set on every bind, so they override whatever the layout or a
        // previous use left.
        viewHolder.distritName.setTextSize(16);
        viewHolder.distritName.setTextColor(UIUtils.getColor(getContext(), R.color.text_input_color));
        return view;
    }

    private static class ViewHolder{
        TextView distritName;
    }

}
