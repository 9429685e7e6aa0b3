/*
 * Shows up to five icon images from a list of URL strings, each drawn as a square dpSize dp wide.
 * A URL that fails to load is taken out of the list, and the adapter refreshes so the failed icon
 * disappears. A null or empty entry gets a cleared image. The adapter holds and changes the
 * caller's list, so removals are seen by the caller too.
 */
package com.example.is.adapter.quan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.example.is.R;

import java.util.ArrayList;

public class IconImageAdapter extends BaseAdapter {

    private ArrayList<String> paths = null;
    private LayoutInflater inflater;
    private Context context;
    /** 图标的边长（dp） */
    private int dpSize;

    /**
     * A null list is replaced with an empty one, so getCount and getView never meet a null list.
     * The integer argument is the icon side in dp.
     */
    public IconImageAdapter(ArrayList<String> paths, Context context,
                            int integer) {
        if (paths != null)
            this.paths = paths;
        else
            this.paths = new ArrayList<String>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        dpSize = integer;
    }

    @Override
    public int getCount() {
        // Returns at most 5, so entries after the fifth are never shown.
        if (paths.size() > 5)
            return 5;
        else
            return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_item, parent,
                    false);
            holder.imageview = (ImageView) convertView
                    .findViewById(R.id.image_grid_18);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) holder.imageview
                    .getLayoutParams();
            // The dp size is turned into pixels with dip2px and applied only when the view is
            // inflated. For example, 18 dp at a density of 3.0 gives 54 pixels.
            ll.height = dip2px(dpSize, context);
            ll.width = dip2px(dpSize, context);
            holder.imageview.setLayoutParams(ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		// Only a non-null, non-empty path starts a load. The view is also made visible here in
		// case it was hidden before.
		if (paths.get(position)!= null && !paths.get(position).equals("")) {
			holder.imageview.setVisibility(View.VISIBLE);
			final String url = paths.get(position);
			Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.quan_loading_img)
                    .error(R.drawable.quan_loading_img)
                    .centerCrop()
                    .into(new GlideDrawableImageViewTarget(holder.imageview){
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            //此时图片加载失败
                            super.onLoadFailed(e, errorDrawable);
                            // The failed URL is removed, which takes out its first equal entry,
                            // and the list is refreshed. The count then drops by one and the next
                            // entry, if any, moves into the gap.
                            paths.remove(url);
                            notifyDataSetChanged();
                        }
                    });
        } else {
            // Clearing the request stops an earlier load for a recycled view from arriving late
            // into this cell.
            Glide.clear(holder.imageview);
            holder.imageview.setImageDrawable(null);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView imageview;
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel for positive values.
     */
    private int dip2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
