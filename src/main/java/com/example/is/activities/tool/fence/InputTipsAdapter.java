/*
 * Renders AMap Tip suggestions as name and address rows for a ListView. It holds the caller's list
 * by reference, so InputTipsActivity changes the rows by editing that list and calling
 * notifyDataSetChanged. getView recycles rows through a Holder kept in the view tag.
 */
package com.example.is.activities.tool.fence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.example.is.R;

import java.util.List;

public class InputTipsAdapter extends BaseAdapter {
	class Holder {
		TextView mName, mAddress;
	}

	private List<Tip> mListTips;

	private Context mContext;

	/**
	 * Stores the given list reference itself, so later edits by the owner appear after a notify.
	 */
	InputTipsAdapter(Context context, List<Tip> tips) {
		this.mContext = context;
		this.mListTips = tips;
	}

	@Override
	public int getCount() {
		return mListTips != null ? mListTips.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListTips != null?mListTips.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id is not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_inputtips, null);
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mAddress = (TextView) convertView.findViewById(R.id.address);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (mListTips == null) {
			return convertView;
		}
		holder.mName.setText(mListTips.get(position).getName());

		String address = mListTips.get(position).getAddress();
		// Visibility is set in both branches because a recycled row may still be GONE from an
		// earlier tip that had no address.
		if (address == null || address.equals("")) {
			holder.mAddress.setVisibility(View.GONE);
		} else {
			holder.mAddress.setVisibility(View.VISIBLE);
			holder.mAddress.setText(address);
		}

		return convertView;
	}
}
