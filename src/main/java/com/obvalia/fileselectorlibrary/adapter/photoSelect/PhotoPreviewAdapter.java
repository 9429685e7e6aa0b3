/*
 * Backs a swipeable preview of photos and videos, built on a recycling pager adapter that creates
 * holders in onCreateViewHolder and fills them in onBindViewHolder. Each page shows the item's
 * thumbnail through the shared image loader, or, when the thumbnail path is empty, a video
 * thumbnail decoded on a new thread. The PhotoView's tag under R.id.photo_preview records the
 * bound item, so a late result is only shown if the page still holds that item. getItemPosition
 * returns POSITION_NONE for every page, which a ViewPager treats as the page no longer being
 * present, so pages are rebuilt when the data changes.
 */
package com.obvalia.fileselectorlibrary.adapter.photoSelect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.photoSelect.PhotoTools;
import com.obvalia.fileselectorlibrary.utils.ui.zoonview.PhotoView;

import java.util.List;

/**
 * 图片预览适配器
 */
public class PhotoPreviewAdapter extends ViewHolderRecyclingPagerAdapter<PhotoPreviewAdapter.PreviewViewHolder, PhotoInfo> {

    private Activity mActivity;

    /**
     * Screen size; half of each side is the requested decode size, e.g. 1080 by 1920 gives 540 by
     * 960.
     */
    private DisplayMetrics mDisplayMetrics;


    public PhotoPreviewAdapter(Activity activity, List<PhotoInfo> list) {
        super(activity, list);
        mActivity = activity;
        mDisplayMetrics = activity.getResources().getDisplayMetrics();
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup collection, int position) {
        // Inflated with no parent; the layout root must be a RelativeLayout because
        // PreviewViewHolder casts it to one.
        View view = getLayoutInflater().inflate(R.layout.adapter_image_preview_viewpgaer_item, null);
        return new PreviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {

        PhotoInfo photoInfo = getDatas().get(position);
        final String path = photoInfo != null ? photoInfo.getThumbPath() : "";

        final PhotoView mImageView = holder.parentView.findViewById(R.id.photo_preview);

        // reset view before load

        mImageView.setImageResource(R.drawable.ic_file_default_photo);
        // The tag is written before loading starts so the background callback can tell whether
        // this view still shows the same item.
        mImageView.setTag(R.id.photo_preview, photoInfo);
        // load image
        final Drawable mDefaultBackDrawable = mActivity.getResources().getDrawable(R.drawable.ic_file_default_photo);
        if (IsStringUtil.isEmpty(path)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap videoThumb2 = PhotoTools.getVideoThumb2(photoInfo.getPhotoPath());

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pages are reused, so the bitmap is only shown if the view's tag is
                            // still this same item by reference.
                            if (mImageView.getTag(R.id.photo_preview) == photoInfo) {
                                FileSelect.getCoreConfig().getImageLoader().displayImage(mActivity, videoThumb2, mImageView, mDefaultBackDrawable, mDisplayMetrics.widthPixels / 2, mDisplayMetrics.heightPixels / 2);
                            }
                        }
                    });

                }
            }).start();
        } else {
            FileSelect.getCoreConfig().getImageLoader().displayImage(mActivity, path, mImageView, mDefaultBackDrawable, mDisplayMetrics.widthPixels / 2, mDisplayMetrics.heightPixels / 2);

        }
        ImageView view = holder.parentView.findViewById(R.id.flag_paly_video);
        // The badge is set on every bind because holders are reused across items.
        if ("video".equals(photoInfo.getTypeFlag())) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Keeps only the page root; the child views are looked up again on each bind.
     */
    static class PreviewViewHolder extends ViewHolder {
        RelativeLayout parentView;

        public PreviewViewHolder(View view) {
            super(view);
            parentView = (RelativeLayout) view;
        }
    }

}
