/*
 * Lists the schools a logged-in user can switch to. Each row shows the school name and an avatar
 * built from the login user's ID, name and type combined with that school's image. setSelect
 * stores one position and rebinds the list, and getView shows the mark only on that row.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.jsonbean.ChangeSchoolJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;

import java.util.ArrayList;

/**
 * @描述：学校切换
 */

public class ChangeSchoolAdapter extends BaseAdapter {

    private ArrayList<ChangeSchoolJsonBean> mList;
    private LayoutInflater mInflater;

    private Context context;
    private LoginResultInfoBean loginInfo;

    /**
     * -1 matches no position, so no row is marked until setSelect is called.
     */
    private int selectItem = -1;

    public ChangeSchoolAdapter(ArrayList<ChangeSchoolJsonBean> mList, Context context,LoginResultInfoBean loginInfo) {
        this.mList = mList;
        this.context = context;
        this.loginInfo = loginInfo;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;

        // Indexing the ArrayList throws for any position outside 0 to size-1.
        ChangeSchoolJsonBean bean = mList.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_change_school, null);
            holder.textView = (TextView) view.findViewById(R.id.text_content);
            holder.image = (ISAvatarImageView) view.findViewById(R.id.head_view);
            holder.currentView = (IconFontTextView) view.findViewById(R.id.current_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Visibility is set on every bind because recycled rows keep their old state; INVISIBLE
        // rather than GONE keeps the mark's space so row content does not shift when the selection
        // moves.
        if (selectItem == position) {
            holder.currentView.setVisibility(View.VISIBLE);
        } else {
            holder.currentView.setVisibility(View.INVISIBLE);
        }

        // Role colour, ID and name come from loginInfo for every row; only the image differs per
        // school.
        int roleColor = IsStringUtil.getBadgeColorByUserType(context, loginInfo.getUserType());
        UserHeadBean entityLogo = new UserHeadBean(loginInfo.getUserID(), loginInfo.getUserName(), bean.getImage(),loginInfo.getUserType(), roleColor);
        ImageViewSetUtil.setISUserAvaterWithoutLogo(context,holder.image, entityLogo);
        holder.textView.setText(bean.getSchoolName());

        return view;
    }

    /**
     * 设置选中项
     *
     * @param position
     */
    public void setSelect(int position) {
        // notifyDataSetChanged rebinds the visible rows, clearing the old mark and showing the new
        // one.
        selectItem = position;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView textView;
        IconFontTextView currentView;
        ISAvatarImageView image;
    }
}
