/*
 * Supplies DBDistrict rows to a spinner, showing each district's dt_name in the platform's
 * simple_spinner_item layout. The list is passed to ArrayAdapter and also kept here, and getCount,
 * getItem and getView read the kept copy directly. getView builds a ViewHolder lazily from the
 * view's tag and sets the text color on every bind.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.is.R;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.bean.dbbean.DBDistrict;

import java.util.List;

public class DistrictAdapter extends ArrayAdapter<DBDistrict> {
    /**
     * This is the same list object given to the superclass, so both see the same contents.
     */
    private List<DBDistrict> dbDistrictList;

    public DistrictAdapter(final Context context, final int textViewResourceId, final List<DBDistrict> dbDistrictList) {
        super(context, textViewResourceId, dbDistrictList);
        this.dbDistrictList = dbDistrictList;
    }

    @Override
    public int getCount() {
        return dbDistrictList.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public DBDistrict getItem(final int position) {
        // Out-of-range positions give null instead of throwing. With three districts, position 3
        // returns null, while a negative position still reaches get and throws.
        if (position < dbDistrictList.size()) {
            return dbDistrictList.get(position);
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        // The holder is checked through the tag rather than by whether the view was just inflated,
        // so a reused view that has no holder yet still gets one.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.distritName = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        }

        final DBDistrict dbDistrict = getItem(position);
        // A null item leaves the recycled view's previous name in place.
        if (dbDistrict != null) {
            viewHolder.distritName.setText(dbDistrict.getDt_name());
        }
        // The color is applied on each bind, so reused views always end up with text_input_color.
        viewHolder.distritName.setTextColor(UIUtils.getColor(getContext(), R.color.text_input_color));
        return convertView;
    }

    private static class ViewHolder {
        TextView distritName;
    }
}
