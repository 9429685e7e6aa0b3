/*
 * Shows a list of users, each row displaying the name joined to the user type, with the user id
 * beside it. The data lives in userSelectList instead of ArrayAdapter's own storage, so getCount
 * and getView are overridden to read that list, and getSelectedItem returns the bean at a given
 * position.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.jsonbean.UserSelectInfoJsonBean;

import java.util.List;

public class UserSelectAdapter extends ArrayAdapter<List<UserSelectInfoJsonBean>> {
    private List<UserSelectInfoJsonBean> userSelectList;

    public UserSelectAdapter(Context context,int resource,List<UserSelectInfoJsonBean> userSelectList) {
        // No items are passed to the superclass, so ArrayAdapter's internal list stays empty and
        // the overrides below supply the count and the rows.
        super(context,resource);
        this.userSelectList = userSelectList;
    }

    /**
     * Reads straight from userSelectList, so a position outside the list fails the same way
     * List.get does.
     */
    public UserSelectInfoJsonBean getSelectedItem(int position){
        return userSelectList.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (userSelectList != null) {
            return userSelectList.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_select_layout,parent,false);
        }
        holder = (ViewHolder) convertView.getTag();
        if (holder == null){
            holder = new ViewHolder();
            holder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userselect_user);
            holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userselect_user_id);
        }
        // Name and type are joined with no separator, so a name "Ann" with type "Staff" displays
        // as "AnnStaff".
        String userName_type = userSelectList.get(position).getUserName()+userSelectList.get(position).getUserType();
        String userId = userSelectList.get(position).getUserId();
        holder.tv_userName.setText(userName_type);
        holder.tv_userId.setText(userId);

        return convertView;
    }

    private static class ViewHolder{
        TextView tv_userName;
        TextView tv_userId;
    }
}
