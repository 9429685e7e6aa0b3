/*
 * Lists type names from a list of maps, one row per map, and highlights at most one selected row.
 * setSelect stores the chosen position and redraws the list. getView then picks each row's
 * background from that position.
 */
package com.example.is.adapter.quan;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.is.R;
import com.obvalia.base.Utils.ui.customView.ImageTextViewUtil;

import java.util.ArrayList;
import java.util.Map;

public class QuanUserTypeAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> oList;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is highlighted, since no list position equals it.
	 */
	private int selectItem = -1;

	public QuanUserTypeAdapter(ArrayList<Map<String, Object>> oList, Context applicationContext) {
		this.oList = oList;

		this.mInflater = LayoutInflater.from(applicationContext);

	}

	@Override
	public int getCount() {
		return oList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the map's type_name value rather than the map itself.
		return oList.get(position).get("type_name");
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
			convertView = mInflater.inflate(R.layout.list_activity_noimg, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.list_lin);
			holder.textView = (ImageTextViewUtil) convertView.findViewById(R.id.content);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set a background so a recycled row loses any old highlight.
		if (selectItem == position) {
			holder.textView.setBackgroundResource(R.drawable.shape_quanzi_area_select);
		} else {
			holder.textView.setBackgroundColor(Color.TRANSPARENT);
		}
		// The value is cast to String, so a type_name of another type throws ClassCastException.
		holder.textView.setText((String) oList.get(position).get("type_name"));

		return convertView;
	}

	public void setSelect(int position) {
		this.selectItem = position;
		this.notifyDataSetChanged();
	}

	private class ViewHolder {

		LinearLayout layout;
		ImageTextViewUtil textView;
		ImageView image;

	}
}
