/*
 * Shows the users of a group's silence list with alphabet headers, avatars and a select mark. Each
 * bean carries its own select flag: a row tap flips it, repaints that row's mark and reports the
 * position to SetSelectListener. The SectionIndexer methods use the first character of each
 * initial letter as the section key. getView shows a letter header only on the first row of its
 * section, so headers appear once per letter only when the list is sorted by initial letter.
 */
package com.example.is.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.jsonbean.GroupSilenceWhiteUserJsonBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.List;

/**
 * 描述：群详情中 选择禁言的列表
 */
public class ChatSilenceWhiteAdapter extends BaseAdapter implements SectionIndexer {
    private Activity mContext;
    private List<GroupSilenceWhiteUserJsonBean> list;
    /**
     * Replaces the server part of photo paths in getView.
     */
    private String schoolIP;
    private SetSelectListener listener;

    public interface SetSelectListener
    {
        void setSelect(int select);
    }

    public ChatSilenceWhiteAdapter(Activity context, List<GroupSilenceWhiteUserJsonBean> list, String schoolIP , SetSelectListener listener) {
        super();
        this.list  = list;
        this.mContext = context;
        this.schoolIP = schoolIP;
        this.listener = listener;
    }

    /**
     * Replaces the reference only. Select flags live on the beans themselves.
     */
    public void updateListView(List<GroupSilenceWhiteUserJsonBean> list) {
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
    public View getView(int pos, View convertView, ViewGroup parent) {
        final GroupSilenceWhiteUserJsonBean mContent = list.get(pos);
        final int position = pos;
        ViewHolder holder;
        // Inflates and caches views only when no recycled row is offered.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.user_multiple_list_item, null);
            holder.ItemView = (LinearLayout) convertView.findViewById(R.id.layout_list_item);
            holder.selectView = (ImageView) convertView.findViewById(R.id.image_select_flag);
            holder.tvName = (TextView) convertView.findViewById(R.id.txt_user_name);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.txt_catalog);
            holder.userHeadView = (ISAvatarImageView) convertView.findViewById(R.id.user_head);
            holder.userHeadTextView = (TextView) convertView.findViewById(R.id.text_user_head);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取数据位置的字母表位置
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分组的开头位置 则显示该分组的字母头
        // 否则隐藏该分组头
        if (position == getPositionForSection(section)) {
            // Example: with initials A, A, B, rows 0 and 2 show headers. getSectionForPosition
            // keeps the letter's case while the search upper-cases it, so a lowercase initial
            // finds no match (-1) and its header stays hidden.
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(mContent.getInitialLetter());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }

        // 显示数据
        holder.tvName.setText(mContent.getNickname());

        //处理头像地址
        String userphoto = "";
        // A path containing "/isschool/" or "/isedu/" is rebuilt on schoolIP:
        // "x/isschool/img/a.png" becomes schoolIP + "/img/a.png". If the marker splits into more
        // than two parts, userphoto stays empty.
        String xutHeads = mContent.getPhoto();
        if(xutHeads.contains("/isschool/")){
            String xutArray[] = xutHeads.split("/isschool/");
            if(xutArray.length==2) userphoto = schoolIP+"/"+xutArray[1];
        }
        else if(xutHeads.contains("/isedu/")){
            String xutArray[] = xutHeads.split("/isedu/");
            if(xutArray.length==2) userphoto = schoolIP+"/"+xutArray[1];
        }else {
            // Paths without either marker are used unchanged.
            userphoto=xutHeads;
        }
        // The user type is derived from the registered user id and passed with the badge colour to
        // the avatar helper.
        String usertype = IsStringUtil.getUserType(mContent.getReguserid());
        int badgeColor = mContent.getBadgeColor();
        UserHeadBean userHeadBean = new UserHeadBean(mContent.getReguserid(),mContent.getNickname(),userphoto,usertype,badgeColor);

        ImageViewSetUtil.setISUserAvater(mContext,holder.userHeadView,userHeadBean);

        // Set on every bind so a recycled row shows this bean's state, not the previous one's.
        if( mContent.isSelect())
            holder.selectView.setImageResource(R.drawable.temperature_select);
        else holder.selectView.setImageResource(R.drawable.temperature_unselect);

        ViewHolder finalHolder = holder;
        holder.ItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is stored on the bean, so it survives scrolling and recycling. Only
                // this row's image is repainted, without notifyDataSetChanged.
                mContent.setIsSelect(!mContent.getIsSelect());
                if( mContent.isSelect())
                    finalHolder.selectView.setImageResource(R.drawable.temperature_select);
                else finalHolder.selectView.setImageResource(R.drawable.temperature_unselect);

                // Reports the position captured at bind time.
                if(listener!=null) listener.setSelect(position);
            }
        });

        return convertView;
    }

    static final class ViewHolder {
        /**
         * 布局
         */
        LinearLayout ItemView;
        ISAvatarImageView userHeadView; //头像
        TextView userHeadTextView; //头像名称
        TextView tvLetter; //姓名首字母
        ImageView selectView; //是否选中
        TextView tvName; //姓名
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan over all items, run once per row bind from getView. It returns the first
        // match.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getInitialLetter();
            char headChar = sortStr.toUpperCase().charAt(0);
            if (headChar == section) {
                return i;
            }
        }
        // No item has that section key.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character's code unchanged; 'B' yields 66.
        return list.get(position).getInitialLetter().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied. Headers come from each item's initial letter instead.
        return null;
    }
}
