/*
 * A RecyclerView adapter built on the base tree adapter that draws each MultiChildrenBean as one
 * row, indented by its level, with an icon-font prefix and an arrow when the node has children.
 * Row clicks record the selected position and report onOpenChildClick with type 0, and taps on the
 * check image report onCheckClick; both go to the single listener and only when one is set.
 * setSelectPosition highlights one row and rebinds every row, while a row click only updates the
 * field, so its highlight appears on the next rebind.
 */
package com.monitor.utils.treeDirectory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.monitorlib.R;
import com.obvalia.base.Utils.tree.BaseTreeAdapter;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;

import java.util.List;

//不同级别树形列表

public class MultiLevelTreeAdapter extends BaseTreeAdapter<MultiLevelTreeAdapter.VH, MultiChildrenBean> {

    private Context mContext;
    /**
     * Pixels of left margin per tree level.
     */
    private final float fixLeft = 50;
    private boolean isCollapsed = true;
    private OnItemClickListener onItemClickListener;
    /**
     * -1 means no row is highlighted.
     */
    private int selectPosition = -1;

    public void setSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    public MultiLevelTreeAdapter(Context context, List<MultiChildrenBean> dataList) {
        super(context, dataList);
        mContext = context;
    }

    @Override
    public void onBindHolder(VH holder, int position, MultiChildrenBean item) {

        // Only the string "1" marks a node with children; null or any other value is drawn as a
        // leaf, and its arrow is INVISIBLE so its space keeps the names aligned.
        if (item.getHasSubset() != null && "1".equals(item.getHasSubset())) {
            holder.iftvNext.setVisibility(View.VISIBLE);
            holder.tvName.setText(mContext.getString(R.string.icon_font_monitor_location)+"  "+ item.getName());
        } else {
            holder.iftvNext.setVisibility(View.INVISIBLE);
            holder.tvName.setText(mContext.getString(R.string.icon_font_monitor_item)+"  "+ item.getName());
        }

        // Rotating the arrow by 90 degrees shows an open node.
        if (item.isOpen()) {
            holder.iftvNext.setRotation(90);
        } else {
            holder.iftvNext.setRotation(0);
        }

        // The margin is (level + 1) × 50, so level 0 gets 50 px and level 2 gets 150 px; the cast
        // needs the check image and the name to sit in a LinearLayout.
        int left = (int) ((item.getLeave() + 1) * fixLeft);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.ivCheck.getLayoutParams();
        layoutParams.leftMargin = left;
        holder.ivCheck.setLayoutParams(layoutParams);

        // The clicked position is read back from the view tag.
        holder.ivCheck.setTag(position);
        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int tag = (int) v.getTag();
                    onItemClickListener.onCheckClick(v, tag, item);
                }
            }
        });

        // Both branches set every color because recycled holders keep the colors of their previous
        // row.
        if (position == selectPosition) {//选中颜色改变
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.multi_select_background_color));
            holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.multi_select_text_color));
            holder.iftvNext.setTextColor(ContextCompat.getColor(mContext, R.color.multi_select_text_color));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.monitor_title_text));
            holder.iftvNext.setTextColor(ContextCompat.getColor(mContext, R.color.monitor_title_text));
        }

        LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) holder.tvName.getLayoutParams();
        textLayoutParams.leftMargin = left;
        holder.tvName.setLayoutParams(textLayoutParams);

        holder.tvName.setTag(position);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Set only when a listener exists, and no rebind follows, so the highlight
                    // updates later.
                    selectPosition = position;
                    int tag = (int) v.getTag();
                    onItemClickListener.onOpenChildClick(v, tag, 0, item);
                }
            }
        });
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated through the base adapter's getLayoutView.
        View view = getLayoutView(R.layout.item_multi_level_tree, parent);
        return new VH(view);
    }

    public class VH extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivCheck;
        IconFontTextView iftvNext;

        public VH(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            ivCheck = (ImageView) itemView.findViewById(R.id.ivCheck);
            iftvNext = (IconFontTextView) itemView.findViewById(R.id.iftvNext);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    /**
     * The type argument of onOpenChildClick is always 0 from this adapter.
     */
    public interface OnItemClickListener {
        void onOpenChildClick(View view, int position, int type, MultiChildrenBean node);

        void onCheckClick(View view, int position, MultiChildrenBean node);

    }


}
