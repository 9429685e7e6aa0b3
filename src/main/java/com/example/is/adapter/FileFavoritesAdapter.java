/*
 * Lists favorite files, showing each file's name, formatted size, time and a type icon. The
 * constructor keeps the context, the caller's list of FileJsonBean items and a click listener.
 * getView inflates adapter_file_favorites_item only when no recycled view is offered, and caches
 * the child views in a ViewHolder tag. The icon is a drawable resource id that FileSelectorUtil
 * chooses from the file path, which Glide then loads.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.is.R;
import com.example.is.bean.jsonbean.GeiFileFavoritesJsonBean;
import com.obvalia.fileselectorlibrary.fragments.BaseFileSelectorFragment;
import com.obvalia.fileselectorlibrary.utils.FileSelectorUtil;

import java.util.List;

public class FileFavoritesAdapter extends BaseAdapter {

    private Context mContext;
    private List<GeiFileFavoritesJsonBean.FileJsonBean> data;
    private BaseFileSelectorFragment.OnRecyclerItemClickListener listener;

    /**
     * The list is kept by reference, so getCount and getView always reflect its current contents.
     */
    public FileFavoritesAdapter(Context mContext, List<GeiFileFavoritesJsonBean.FileJsonBean> data, BaseFileSelectorFragment.OnRecyclerItemClickListener listener) {
        this.mContext = mContext;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The item is read before any inflation, so a null entry throws when its name is read
        // below.
        final GeiFileFavoritesJsonBean.FileJsonBean fileJson = data.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_file_favorites_item, parent, false);
            holder.rlMain = (RelativeLayout) convertView.findViewById(R.id.rl_main);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_content.setText(fileJson.getFileName());
        // FormetFileSize turns the size returned by getFileSize into display text instead of
        // showing the raw number.
        holder.tv_size.setText(FileSelectorUtil.FormetFileSize(fileJson.getFileSize()));
        holder.tv_time.setText(fileJson.getTime());
        // getFileTypeImageId picks an icon id from the path, and boxing it to Integer makes Glide
        // load it as a drawable resource rather than as a URL string. fitCenter scales the whole
        // icon to fit inside the view.
        Glide.with(mContext)
                .load(Integer.valueOf(FileSelectorUtil.getFileTypeImageId(fileJson.getFilePath())))
                .fitCenter()
                .into(holder.iv_cover);

        return convertView;
    }

    /**
     * One holder is kept per inflated row through setTag and getTag.
     */
    public static class ViewHolder {
        RelativeLayout rlMain;
        TextView tv_content;
        TextView tv_size;
        TextView tv_time;
        ImageView iv_cover;
    }
}
