/*
 * Shows an editable list of JieLongUsersItem entries followed by one extra "+" row that appends a
 * new entry for the logged-in user. getCount adds one for that row, getItemViewType marks the last
 * position as TYPE_ADD, and getView binds the two types differently. Data rows get a TextWatcher
 * that writes each edit straight into its item, so getListData returns the edited list itself. An
 * entry with index "0" is the example row, labelled 例 and editable only when canEditExample is
 * set. Any other entry is editable only when its sender id equals the login chat id.
 */
package com.example.is.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.chat.IJieLongViewListener;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.isptchat.domain.JieLongUsersItem;

import java.util.List;

public class ChatJieLongUsersAdapter extends BaseAdapter {

    /**
     * When the example row holds exactly this text, it is shown as a hint and the field is
     * cleared.
     */
    private static final String EXAMPLE_DEFAULT_STR = "可填写接龙格式";
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_ADD= 1;

    private Context mContext;
    /*内容数据*/
    private List<JieLongUsersItem> jielongContextList;
    private IJieLongViewListener listener;
    private boolean canEditExample;
    /**
     * Supplies the user name and chat id for new entries and for the ownership check in getView.
     */
    private LoginResultInfoBean loginInfo;

    public ChatJieLongUsersAdapter(Context context , List<JieLongUsersItem>
            jielongContextList, LoginResultInfoBean mLoginInfo , boolean canEditExample
            , IJieLongViewListener mListener) {
        mContext = context;
        this.jielongContextList = jielongContextList;
        loginInfo = mLoginInfo;
        this.canEditExample = canEditExample; //是否可以编辑接龙示例
        listener = mListener;
    }

    @Override
    public int getCount() {
        // One extra position for the "+" row, so an empty list still yields one row.
        return jielongContextList.size()+1;
    }

    @Override
    public JieLongUsersItem getItem(int position) {
        // The "+" row has no data behind it, so its position returns null.
        if(position<jielongContextList.size()) return jielongContextList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView recycle the "+" row and the data rows separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_DEFAULT;
        if(position==jielongContextList.size()) type =  TYPE_ADD;
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int fposition = position;
        int type = getItemViewType(fposition);

        ViewHolder holder = null;

        // The "+" row keeps no holder. It looks up its two views on each bind and hides the text
        // field.
        if (type == TYPE_ADD) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate
                        (R.layout.item_chat_jielong_users, parent,false);
            }

            TextView mtvIndex = (TextView) convertView.findViewById(R.id.tv_jie_long_index);
            EditText metName = (EditText) convertView.findViewById(R.id.et_jie_long_content);

            metName.setVisibility(View.GONE);
            mtvIndex.setVisibility(View.VISIBLE);
            mtvIndex.setText("+");

            mtvIndex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works out the next index. An example entry "0" at the head is not counted,
                    // so the size already equals the next number; otherwise one is added.
                    // Examples: ["0","1","2"] gives 3, ["1","2"] gives 3, and an empty list gives
                    // 1.
                    int newIndex = jielongContextList == null ? 1 : jielongContextList.size();
                    if(jielongContextList!=null && (jielongContextList.isEmpty() || !"0".equals(jielongContextList.get(0).getIndexStr()))) newIndex++;
                    JieLongUsersItem mJieLongItem =
                            new JieLongUsersItem(String.valueOf(newIndex),loginInfo.getUserName()
                                    ,loginInfo.getChatID(),loginInfo.getUserName());
                    // Appends to the caller's list in place, then redraws so the new row and the
                    // moved "+" row appear.
                    jielongContextList.add(mJieLongItem);
                    notifyDataSetChanged();
                }
            });
        } else if (type == TYPE_DEFAULT) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate
                        (R.layout.item_chat_jielong_users, parent,false);
            }

            // The holder is created lazily when the recycled view has no tag yet.
            if ((holder = (ViewHolder) convertView.getTag()) == null) {
                holder = new ViewHolder();
                holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_jie_long_index);
                holder.etContent = (EditText) convertView.findViewById(R.id.et_jie_long_content);
                convertView.setTag(holder);
            }

            if(position<jielongContextList.size()){
                final JieLongUsersItem mJieLongItem = getItem(position);
                // The old watcher must be removed first, or a recycled EditText would keep writing
                // into the item it showed before.
                if (holder.watcher != null) holder.etContent.removeTextChangedListener(holder.watcher);
                holder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mJieLongItem.setContextStr(s.toString());
                    }
                };
                // The watcher is attached before setText, so the setText calls below also run
                // afterTextChanged. For an example row holding the placeholder, setText("")
                // therefore stores an empty string in the item.
                holder.etContent.addTextChangedListener(holder.watcher);

                if(mJieLongItem!=null){
                    holder.tvIndex.setText(mJieLongItem.getIndexStr());
                    holder.etContent.setText(mJieLongItem.getContextStr());

                    // The example row shows 例 in place of its index. Editing is allowed only by
                    // canEditExample.
                    if (mJieLongItem.getIndexStr() !=null && "0".equals(mJieLongItem.getIndexStr())) {
                        holder.etContent.setTextColor(UIUtils.getColor(mContext,R.color.defaultTextColor));
                        if(EXAMPLE_DEFAULT_STR.equals(mJieLongItem.getContextStr())){
                            holder.etContent.setHint(mJieLongItem.getContextStr());
                            holder.etContent.setText("");
                        }

                        holder.tvIndex.setText("例");

                        // Clears any selectByIndex listener left by a recycled own-entry row.
                        holder.etContent.setOnClickListener(null);
                        if (canEditExample) holder.etContent.setEnabled(true);
                        else holder.etContent.setEnabled(false);
                    }else if (!loginInfo.getChatID().equals(mJieLongItem.getSendUserId())) {
                        // 不是自己发出的接龙，不可编辑
                        holder.etContent.setEnabled(false);
                        // Another user's entry is locked and drawn in the default colour.
                        holder.etContent.setTextColor(UIUtils.getColor(mContext,R.color.defaultTextColor));
                    }else{
                        // Own entry: editable, black text, and a click reports this position
                        // through the listener.
                        holder.etContent.setEnabled(true);
                        final EditText fEditText = holder.etContent;
                        fEditText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener!=null) listener.selectByIndex(fposition);
                            }
                        });
                        holder.etContent.setTextColor(UIUtils.getColor(mContext,R.color.black));
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row views together with the watcher currently attached, so it can be removed on
     * rebind.
     */
    private static class ViewHolder {
        TextView tvIndex;
        EditText etContent;
        TextWatcher watcher;
    }

    /**
     * Does not redraw, so the change applies only to rows bound after the call.
     */
    public void setCanEditExample(boolean canEditExample) {
        this.canEditExample = canEditExample;
    }

    /*获取列表*/
    public   List<JieLongUsersItem> getListData(){return jielongContextList; }
}
