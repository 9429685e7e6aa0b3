/*
 * Fills a grid of module entries, each cell showing the entry's name and an icon loaded with
 * Glide. The entry whose viewname is "selfModule.view" gets the built-in edit icon instead of its
 * image URL. A null entry gets a blank name and the load-failure image. Views are reused through a
 * holder kept in the tag.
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
import com.example.is.R;
import com.example.is.bean.jsonbean.DesktopFirstJsonBean;

import java.util.ArrayList;
import java.util.HashMap;

public class DesktopFirstAdapter extends BaseAdapter {
    /**
     * Each instance keeps its own list, set by its constructor.
     */
    private ArrayList<DesktopFirstJsonBean> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public DesktopFirstAdapter(ArrayList<DesktopFirstJsonBean> data, Context context) {
        // The initial empty list is replaced by the caller's list reference, so changes the caller
        // makes to it appear after the adapter is notified.
        items = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the view is set up, so a null entry can still be handled on a reused view.
        DesktopFirstJsonBean item = items.get(position);

        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.desktop_adapter_first_grid, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item clears any recycled content before the view is returned.
        if (item == null) {
            viewHolder.textView.setText("");
            Glide.with(context)
                    .load(R.drawable.shouye_load_fail)
                    .into(viewHolder.imageView);
            return convertView;
        }

        // Null name and image are replaced with "" in the bean itself, so this changes objects in
        // the caller's list.
        if (item.getMname() == null) {
            item.setMname("");
        }
        if (item.getImage() == null) {
            item.setImage("");
        }


        viewHolder.textView.setText(item.getMname());
        String key = item.getViewname();
        // Calling equals on the literal means a null viewname just takes the else branch.
        if ("selfModule.view".equals(key)) {
            Glide.with(context)
                    .load(R.drawable.home_custom_edit)
                    .placeholder(R.drawable.shouye_load_fail)
                    .error(R.drawable.shouye_load_fail)
                    .centerCrop()
                    .into(viewHolder.imageView);
        } else {
            // The placeholder shows while loading and the same drawable replaces a failed load;
            // both branches apply centerCrop.
            Glide.with(context)
                    .load(item.getImage())
                    .placeholder(R.drawable.shouye_load_fail)
                    .error(R.drawable.shouye_load_fail)
                    .centerCrop()
                    .into(viewHolder.imageView);
        }

        return convertView;
    }


    class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

    private HashMap<String, CharSequence> mSmilyContentCache = new HashMap<>();
}
