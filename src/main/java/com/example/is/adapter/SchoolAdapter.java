/*
 * Shows a list of schools in the platform's simple_spinner_item layout, one row per DBSchool
 * showing its name. The same list is handed to ArrayAdapter and also kept in dbSchoolList.
 * getCount and getItem read dbSchoolList directly. getItem returns null for a position past the
 * end instead of throwing, and getView then leaves the row's text as it was.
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
import com.obvalia.base.bean.dbbean.DBSchool;

import java.util.List;

public class SchoolAdapter extends ArrayAdapter<DBSchool> {

    private List<DBSchool> dbSchoolList;
    public SchoolAdapter(Context context, int textViewResourceId, List<DBSchool> objects) {
        super(context, textViewResourceId, objects);
        this.dbSchoolList = objects;
    }

    @Override
    public int getCount() {
        return dbSchoolList.size();
    }

    @Override
    public DBSchool getItem(int position) {
        // Only positions past the end are checked. A negative position still makes List.get throw
        // IndexOutOfBoundsException.
        if (position < dbSchoolList.size()) {
            return dbSchoolList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    android.R.layout.simple_spinner_item, parent, false);
        }
        // The holder is created lazily whenever the tag is empty. This covers freshly inflated
        // rows and any recycled row that has no holder yet.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.distritName = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }
        DBSchool d = getItem(position);
        if (d != null) {
            holder.distritName.setText(d.getCs_name());
        }
        // The text colour is set on every bind, overriding the colour that simple_spinner_item
        // gives by default.
        holder.distritName.setTextColor(UIUtils.getColor(getContext(), R.color.text_input_color));
        return convertView;
    }

    private static class ViewHolder {
        TextView distritName;
    }
}
