/*
 * Fills a grid with cells that each show a title, a message and a round icon from a list of
 * DesktopSecondJsonBean items. getView reuses recycled cells through a ViewHolder tag that holds
 * the two TextViews and the ImageView, and it inflates desktop_adapter_second_grid only for new
 * cells. For items with a name, the icon URL is loaded through Glide with a fallback drawable and
 * shaped by GlideCircleTransform. Other rows have their text cleared and their image request
 * reset.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.example.is.R;
import com.example.is.bean.jsonbean.DesktopSecondJsonBean;
import com.example.is.utils.ui.glide.GlideCircleTransform;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DesktopSecondAdapter extends BaseAdapter {
    private ArrayList<DesktopSecondJsonBean> items = new ArrayList<DesktopSecondJsonBean>();

    private Context context;
    private LayoutInflater inflater;
    private HashMap<String, CharSequence> mSmilyContentCache = new HashMap<>();

    /**
     * The list is held by reference, so the caller's later changes to it are what getCount and
     * getView read.
     */
    public DesktopSecondAdapter(ArrayList<DesktopSecondJsonBean> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when items move.
        return position;
    }

    /**
     * A row is filled only when its item is non-null and has a non-empty name. Otherwise the row's
     * title, message and icon are cleared.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        DesktopSecondJsonBean data = items.get(position);
        // Views and child lookups are created once per new cell, and a recycled cell gets its
        // children back from the tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.desktop_adapter_second_grid, parent, false);
            holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.textMessage = (TextView) convertView.findViewById(R.id.text_message);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (data != null && (!IsStringUtil.isEmpty(data.getMname()))) {

            // Nulls are overwritten with "" on the bean, so the list items are changed while rows
            // are drawn.
            if (data.getMname() == null) {
                data.setMname("");
            }
            if (data.getMessage() == null) {
                data.setMessage("");
            }
            if (data.getImage() == null) {
                data.setImage("");
            }
            holder.textTitle.setText(data.getMname());
            holder.textMessage.setText(data.getMessage());
            // Glide is bound to the adapter's context. shouye_load_fail is shown while the image
            // loads and again if the load fails, and the circle transform is built per row with
            // that same context.
            Glide.with(context).load(data.getImage())
                    .placeholder(R.drawable.shouye_load_fail)
                    .error(R.drawable.shouye_load_fail)
                    .centerCrop().transform(new BitmapTransformation[]{new GlideCircleTransform(context)}).into(holder.imageView);
        } else {
            holder.textTitle.setText("");
            holder.textMessage.setText("");
            // Loading null into the recycled ImageView replaces any earlier request on it, so an
            // icon from the row that last used this view is not left to arrive there.
            Glide.with(context).load((String) null).into(holder.imageView);
        }

        return convertView;

    }

    class ViewHolder {
        TextView textTitle;
        TextView textMessage;
        ImageView imageView;
    }
}
