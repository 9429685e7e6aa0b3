/*
 * Adapts a list to the recycling pager by keeping a holder in each page view's tag. getView asks
 * the subclass to create a holder when no recycled view is given and tags the view with it;
 * otherwise it reads the holder back from the tag. In both cases it then binds the holder to the
 * position. getCount is the list size, and inflate builds views for subclasses without attaching
 * them.
 */
package com.obvalia.fileselectorlibrary.adapter.photoSelect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ViewHolderRecyclingPagerAdapter<VH extends ViewHolderRecyclingPagerAdapter.ViewHolder,T> extends RecyclingPagerAdapter {
    private Context mContext;
    private List<T> mList;
    private LayoutInflater mInflater;

    public ViewHolderRecyclingPagerAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            // The position is passed as the viewType argument, so subclasses that branch on
            // viewType are really branching on position.
            holder = onCreateViewHolder(container, position);
            holder.view.setTag(holder);
        } else {
            // Every view this adapter creates is tagged with its holder at creation. A recycled
            // view whose tag is not a ViewHolder fails this cast.
            holder = (ViewHolder) convertView.getTag();
        }
        onBindViewHolder((VH) holder, position);
        return holder.view;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
    public abstract void onBindViewHolder(VH holder, int position);

    public View inflate(int layoutId, ViewGroup parent) {
        // With attachToRoot false, the parent only supplies layout parameters and the view comes
        // back unattached.
        return mInflater.inflate(layoutId, parent, false);
    }

    public static class ViewHolder {
        View view;
        public ViewHolder(View view) {
            this.view = view;
        }
    }

    public List<T> getDatas() {
        return mList;
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }
}
