/*
 * Lays out up to nine images from ImageBean paths as square cells sized from the screen width.
 * When there are exactly four images, getCount adds one cell. getView leaves position 2 blank and
 * shifts the later positions back by one, so the four images fill positions 0, 1, 3 and 4. Images
 * load with Glide, center-cropped, with a half-size thumbnail first.
 */
package com.example.is.adapter.quan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.example.is.R;
import com.example.is.bean.quan.ImageBean;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

    private ArrayList<ImageBean> imagePaths = null;

    Context context;
    LayoutInflater inflater;
    private int phoneWidth;
    /**
     * The screen width is read once here and reused for every cell's size.
     */
    public GridAdapter(ArrayList<ImageBean> imagePaths, Context context) {
        this.imagePaths = imagePaths;
        this.context = context;
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        phoneWidth = wm.getDefaultDisplay().getWidth();

    }

    @Override
    public int getCount() {
        // The cell count follows three cases. Ten or more images give 9 cells. Exactly four images
        // give 5 cells, to make room for the blank cell. Any other count up to nine gives that
        // many cells.
        int finalSize;
        if (imagePaths.size() <= 9) {
            if (imagePaths.size() == 4) {
                finalSize = imagePaths.size() + 1;
            } else {
                finalSize = imagePaths.size();
            }

        } else
            finalSize = 9;
        return finalSize;
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class ViewHolder {
        ImageView imageView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_item, parent,
                    false);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.image_grid_100);
            // 根据屏幕尺寸来动态设置图片的高宽（为屏幕宽度的1/3.2）
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) holder.imageView
                    .getLayoutParams();
            // Each side is the screen width divided by 3.2, truncated. For example, a width of
            // 1080 gives 337 pixels. This is done only when the view is inflated, so recycled
            // cells keep the size.
            imgParams.width = (int) (phoneWidth / 3.2);
            imgParams.height = (int) (phoneWidth / 3.2);
            holder.imageView.setLayoutParams(imgParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is mapped to an image index. With four images, positions 3 and 4 map to
        // images 2 and 3. Position 2 is hidden and loads nothing. Every other position maps to
        // itself.
        int finalPos = position;
        if (imagePaths.size() == 4 && position > 2)
            finalPos = position - 1;
        if (imagePaths.size() == 4 && position == 2) {
            // INVISIBLE rather than GONE keeps the cell's space, so the gap holds its place in the
            // grid.
            holder.imageView.setVisibility(View.INVISIBLE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            String url = imagePaths.get(finalPos).getPath();
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .placeholder(R.drawable.quan_loading_img)
                    .error(R.drawable.quan_loading_img)
                    .centerCrop()
                    .thumbnail(0.5f)  //加载缩略图
                    .into(holder.imageView);
        }
        return convertView;
    }
}
