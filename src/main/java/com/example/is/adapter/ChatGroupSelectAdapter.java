/*
 * Backs a chat-group picker whose rows always show a checkbox. Each row's name and icon are bound
 * as in the group list, using the group's JSON extension for the icon. A tap on the row or on the
 * checkbox adds the group to selectList or removes it. getSelectList returns that same list object
 * for the caller to read the choices.
 */
package com.example.is.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.R;
import com.google.gson.Gson;
import com.hyphenate.chat.EMGroup;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.isptchat.bean.EMGroupExtJsonBean;

import java.util.ArrayList;

/**
 * 描述：聊天群组
 */
public class ChatGroupSelectAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<EMGroup> list;
    /**
     * Holds the ticked groups, matched by EMGroup's equals through contains.
     */
    private ArrayList<EMGroup> selectList = new ArrayList<EMGroup>();


    public ChatGroupSelectAdapter(Context context, ArrayList<EMGroup> list) {
        super();
        this.list = list;
        this.mContext = context;
    }

    /**
     * Only the reference is replaced. Selections made earlier remain in selectList.
     */
    public void updateListView(ArrayList<EMGroup> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EMGroup emGroup = list.get(position);
        ViewHolder holder;
        // Inflates a row and caches its views only when nothing can be recycled; recycled rows
        // reuse the tagged holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.all_chat_group_item, null);
            holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.user_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.txt_user_name);
            holder.checkLayout = (RelativeLayout)convertView.findViewById(R.id.check_layout);
            holder.checkView = (CheckBox) convertView.findViewById(R.id.check_view);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(emGroup.getGroupName());
        // The default icon is reset first because a recycled row may still show another group's
        // icon.
        holder.iv_head.setImageResource(R.drawable.ease_group_system_icon);
        holder.iv_head.setTag(emGroup.getGroupId());
        String getExtension = emGroup.getExtension();
        try {
            if(IsStringUtil.isEmpty(getExtension))
                holder.iv_head.setImageResource(R.drawable.ease_group_system_icon);
            else
            {
                Gson gson = new Gson();
                Log.e("cjqlog","getView "+getExtension);
                EMGroupExtJsonBean emGroupExtJsonBean = gson.fromJson(getExtension
                        , EMGroupExtJsonBean.class);

                // "1" selects the custom icon, and "0" or anything else the system icon. A parse
                // failure or a null type lands in the catch, which also uses the system icon.
                switch (emGroupExtJsonBean.getType()) {
                    case "1":
                        holder.iv_head.setImageResource(R.drawable.ease_group_custom_icon);
                        break;
                    case "0":
                    default:
                        holder.iv_head.setImageResource(R.drawable.ease_group_system_icon);
                }
            }

        }
        catch (Exception e){
            holder.iv_head.setImageResource(R.drawable.ease_group_system_icon);
        }

        // Picking is the only purpose here, so the checkbox area is shown on every row.
        holder.checkLayout.setVisibility(View.VISIBLE);
        // Re-derives the tick from selectList, since a recycled CheckBox keeps its old state.
        if(selectList.contains(emGroup)){
            holder.checkView.setChecked(true);
        }
        else {
            holder.checkView.setChecked(false);
        }

        // A row tap reads the checkbox before changing it: checked leads to remove and uncheck,
        // unchecked to add and check. setChecked does not fire the CheckBox's OnClickListener, so
        // selectList changes only once per tap.
        holder.layout.setOnClickListener(view -> {
            if(holder.checkView.isChecked()){
                selectList.remove(emGroup);
                holder.checkView.setChecked(false);
            }
            else {
                selectList.add(emGroup);
                holder.checkView.setChecked(true);
            }
        });
        // A direct tap toggles the box before this runs, so isChecked already holds the new state.
        holder.checkView.setOnClickListener(view -> {
            if(!holder.checkView.isChecked()){
                selectList.remove(emGroup);
            }
            else {
                selectList.add(emGroup);
            }

        });
        return convertView;
    }

    /**
     * Returns the live list rather than a copy, so it reflects later taps.
     */
    public ArrayList<EMGroup> getSelectList(){
        return selectList;
    };


    static final class ViewHolder {
        RelativeLayout layout;
        ImageView iv_head;
        TextView tv_name;
        RelativeLayout checkLayout;
        CheckBox checkView;
    }

    public Object[] getSections() {
        return null;
    }
}
