/*
 * Backs a list of chat groups in which each row shows the group name, an icon chosen from the
 * group's JSON extension and an optional checkbox. getView reads both the group list and the
 * shared selectList. Checkbox taps and add, remove and clean all change selectList, and
 * getSelectList hands out that same list object, so a caller holding it sees later changes.
 * changeSelectState switches between normal mode (checkboxes hidden) and edit mode (state 1,
 * checkboxes shown). Row taps are passed to the OnLayoutClickListener with the row position.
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
public class ChatGroupAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<EMGroup> list;
    /**
     * Groups the user has ticked. Membership is tested with ArrayList.contains, so matching
     * follows EMGroup's equals.
     */
    private ArrayList<EMGroup> selectList = new ArrayList<EMGroup>();
    private OnLayoutClickListener layoutClickListener;
    /**
     * Only the value 1 shows the checkbox area. Any other value hides it.
     */
    private int selectState = 0; //0是正常 1是可编辑模式

    public interface OnLayoutClickListener {
        void onClick(View view,int position);
    }

    public ChatGroupAdapter(Context context, ArrayList<EMGroup> list , OnLayoutClickListener listener) {
        super();
        this.list = list;
        this.mContext = context;
        this.layoutClickListener = listener;
    }

    /**
     * Swaps the list reference without copying it. selectList is kept, so groups missing from the
     * new list can stay selected.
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
        // A null convertView gets a freshly inflated row whose child views are cached in a
        // ViewHolder tag. A recycled row reuses its holder, so every field below must be reset for
        // the new group.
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
        // The system icon is set first so a recycled row never keeps the previous group's icon,
        // even when parsing below throws.
        holder.iv_head.setImageResource(R.drawable.ease_group_system_icon);
        holder.iv_head.setTag(emGroup.getGroupId());
        String getExtension = emGroup.getExtension();
        try {
            // An empty extension means no JSON to read, so the system icon is used.
            if(IsStringUtil.isEmpty(getExtension))
                holder.iv_head.setImageResource(R.drawable.ease_group_system_icon);
            else
            {
                Gson gson = new Gson();
                Log.e("cjqlog","getView "+getExtension);
                EMGroupExtJsonBean emGroupExtJsonBean = gson.fromJson(getExtension
                        , EMGroupExtJsonBean.class);

                // Type "1" picks the custom icon; "0" or any other value picks the system icon.
                // Malformed JSON or a null type throws, and the catch below falls back to the
                // system icon.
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
        if(selectState ==1)  holder.checkLayout.setVisibility(View.VISIBLE);
        else   holder.checkLayout.setVisibility(View.GONE);
        // The checked state is restored from selectList on every bind, because a recycled CheckBox
        // still carries the prior row's state.
        if(selectList.contains(emGroup)){
            holder.checkView.setChecked(true);
        }
        else {
            holder.checkView.setChecked(false);
        }
        // The CheckBox has already toggled itself when this runs, so isChecked gives the new
        // state: unchecked removes the group, checked adds it. The listener is replaced on each
        // bind so it always refers to the group now shown.
        holder.checkView.setOnClickListener(view -> {
            if(!holder.checkView.isChecked()){
                selectList.remove(emGroup);
            }
            else {
                selectList.add(emGroup);
            }

        });

        // position is captured at bind time and is reported as-is to the listener.
        holder.layout.setOnClickListener(view -> {
            if(layoutClickListener!=null) layoutClickListener.onClick(view,position);
        });
        return convertView;
    }

    public ArrayList<EMGroup> getSelectList(){
        return selectList;
    };

    /**
     * add does not check for duplicates, so the same group can be added twice. remove then drops
     * only one occurrence.
     */
    public void add(EMGroup emGroup) {
        selectList.add(emGroup);
        notifyDataSetChanged();
    }

    public void remove(EMGroup emGroup) {
        selectList.remove(emGroup);
        notifyDataSetChanged();
    }

    public void clean() {
        selectList.clear();
        notifyDataSetChanged();
    }

    /**
     * Redraws every visible row so the checkbox area appears or disappears at once.
     */
    public void changeSelectState(int selectState) {
        this.selectState = selectState;
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        RelativeLayout layout;
        ImageView iv_head;
        TextView tv_name;
        RelativeLayout checkLayout;
        CheckBox checkView;
    }

    /**
     * Not an interface override here. It always returns null.
     */
    public Object[] getSections() {
        return null;
    }
}
