/*
 * Shows one text label for each string in a data array through a RecyclerView, using the
 * tv_right_scroll view of each inflated item. setDatas swaps in a new array and refreshes the
 * whole list.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.is.R;

public class TopTabAdpater extends RecyclerView.Adapter<TopTabAdpater.TabViewHolder> {
    private Context context;
    private String[] datas;

    public TopTabAdpater(Context context) {
        this.context = context;
    }

    /**
     * The array is stored as given, with no copy.
     */
    public void setDatas(String[] datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_class_schedule_top,parent,false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        // every position within datas gets a label
        if(position>=0&&position<datas.length){
            holder.mTabTv.setText(datas[position]);
        }
    }

    @Override
    public int getItemCount() {
        // Before setDatas is called the count is zero, so onBindViewHolder never runs against a
        // null array.
        return datas == null ? 0 : datas.length;
    }

    class TabViewHolder extends RecyclerView.ViewHolder{
        TextView mTabTv;
        public TabViewHolder(View itemView) {
            super(itemView);
            mTabTv = (TextView)itemView.findViewById(R.id.tv_right_scroll);
        }
    }
}
