/*
 * Shows a flat list of tree nodes in a RecyclerView and opens or closes nodes by editing that list
 * in place. onBindViewHolder is final: it sets the click handling and then passes the holder and
 * model to the subclass's onBindHolder. setOpenOrClose either inserts a node's direct children
 * right after it, one level deeper, or removes every open descendant through removeChild. No
 * notify call is made here, so the caller refreshes the adapter after changing the list.
 */
package com.obvalia.base.Utils.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalia.base.bean.tree.BaseTreeModel;

import java.util.List;

public abstract class BaseTreeAdapter<T extends RecyclerView.ViewHolder, E extends BaseTreeModel> extends RecyclerView.Adapter<T> {
    protected List<E> list;
    protected Context mContext;
    private OnBaseItemClickListener onBaseItemClickListener;
    /**
     * Holds -1 and is not read anywhere in this class.
     */
    private int oldCheck = -1;

    public interface OnBaseItemClickListener {
        void onItemClick(View view, int position);
    }

    public BaseTreeAdapter(Context context, List<E> list) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public final void onBindViewHolder(T holder, final int position) {
        // The bound position is stored on the view, and the click handler reads it back when the
        // click happens.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBaseItemClickListener != null) {
                    onBaseItemClickListener.onItemClick(view, (Integer) view.getTag());
                }
            }
        });
        onBindHolder(holder, position, list.get(position));
    }

    public abstract void onBindHolder(T holder, int position, E model);

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so nothing is bound.
        return null == list ? 0 : list.size();
    }

    protected View getLayoutView(int layoutId) {
        // With a null root, the layout_* attributes of the inflated root view are not applied.
        return LayoutInflater.from(mContext).inflate(layoutId, null, false);
    }

    protected View getLayoutView(int layoutId, ViewGroup viewGroup) {
        return LayoutInflater.from(mContext).inflate(layoutId, viewGroup, false);
    }

    public void setOnBaseItemClickListener(OnBaseItemClickListener onBaseItemClickListener) {
        this.onBaseItemClickListener = onBaseItemClickListener;
    }

    /**
     * 点击展开或收起
     */
    public <W extends BaseTreeModel> void setOpenOrClose(List<W> list, int position) {
        BaseTreeModel houseBean = list.get(position);
        boolean open = houseBean.isOpen();

        if (open) {
            houseBean.setOpen(false);
            // Starting at 0 makes removeChild scan the whole list, not just the entries after this
            // node.
            removeChild(houseBean.getId(), list, 0);
        } else {
            houseBean.setOpen(true);

            List<W> childList = (List<W>) houseBean.getSubset();
            int size = childList.size();

            for (int i = 0; i < size; ++i) {
                BaseTreeModel child = childList.get(i);
                child.setLeave(houseBean.getLeave() + 1);
            }

            // Example: a node at position 2 with level 1 and three children gives them level 2 and
            // places them at positions 3 to 5. Only direct children are added, so grandchildren
            // stay hidden until their own parent is opened.
            list.addAll(position + 1, childList);
        }
    }

    /**
     * 移除所有子节点
     */
    private <W extends BaseTreeModel> void removeChild(String id, List<W> list, int position) {
        for (int i = position; i < list.size(); i++) {
            BaseTreeModel houseBean = list.get(i);

            if (id.equals(houseBean.getParentId())) {
                // The i-- keeps the index on the slot that the next element has just shifted into,
                // so no entry is skipped.
                list.remove(i);
                i--;

                if (houseBean.getSubset() != null && houseBean.getSubset().size() > 0 && houseBean.isOpen()) {
                    houseBean.setOpen(false);
                    // The descendants follow the removed node, so the scan restarts from its
                    // former slot, and the outer loop then goes on from there.
                    removeChild(houseBean.getId(), list, i);
                }
            }
        }

    }
}
