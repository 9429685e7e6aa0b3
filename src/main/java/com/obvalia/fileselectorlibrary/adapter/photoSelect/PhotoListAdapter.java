/*
 * Fills a three-column grid of photo and video cells, each with a thumbnail, a video badge and, in
 * multi-select mode, a check box. Cells are reused through PhotoViewHolder, whose mBoundInfo
 * records the item last bound so that late thumbnail work can tell whether the cell still shows
 * it. Items with a thumbnail path go straight to the shared image loader; items without one get a
 * video thumbnail decoded on a new thread and posted back to the UI thread. The selection is a map
 * keyed by full path and shared with the caller; check box taps go to CheckLisiner, and addSelect
 * and removeSelect change the map.
 */
package com.obvalia.fileselectorlibrary.adapter.photoSelect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.ui.GFImageView;

import java.util.List;
import java.util.Map;

/**
 * 选择图片列表适配器
 */
public class PhotoListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<PhotoInfo> mList;

    /**
     * Selected items keyed by getPhotoPath(); the caller's map itself is kept, so both sides see
     * the same selection.
     */
    private Map<String, PhotoInfo> mSelectList;

    private Activity mActivity;

    private int mScreenWidth;

    /**
     * One third of the screen width, e.g. 1080 gives 360, used as the requested width and height
     * when loading each thumbnail.
     */
    private int mRowWidth;

    /**
     * Receives check box taps; getView changes nothing on a tap, so the listener has to update the
     * selection and the cell's look.
     */
    private CheckLisiner checkLisiner;

    public interface CheckLisiner {
        public void photoCheck(PhotoViewHolder holder, int position);
    }

    public PhotoListAdapter(Activity activity, List<PhotoInfo> mList, Map<String, PhotoInfo> selectList, int screenWidth, CheckLisiner lisiner) {
        mActivity = activity;
        this.mList = mList;
        mInflater = LayoutInflater.from(activity);
        mSelectList = selectList;
        mScreenWidth = screenWidth;

        mRowWidth = mScreenWidth / 3;

        checkLisiner = lisiner;
    }

    /**
     * Cell height is a third of the screen width minus 8, e.g. 1080 gives 352, which keeps cells
     * close to square in three columns; it is only set on inflation because reused views keep
     * their layout params.
     */
    private void setHeight(View view) {
        int height = mScreenWidth / 3;
        height -= 8;
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhotoViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_iamge_select_photo_list_item, parent, false);
            setHeight(convertView);

            viewHolder = new PhotoViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }

        final PhotoInfo photoInfo = mList.get(position);
        // Recorded before any background work starts, so the posted callback can check that this
        // cell still shows the same item.
        viewHolder.mBoundInfo = photoInfo;

        // A null item gets an empty path, which leads to the background branch, whose thread then
        // returns at once.
        String path = (photoInfo != null) ? photoInfo.getThumbPath() : "";
        if (photoInfo != null) {
            if ("video".equals(photoInfo.getTypeFlag())) {
                viewHolder.mVideoFlag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mVideoFlag.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mVideoFlag.setVisibility(View.GONE);
        }
        // reset view before load
        viewHolder.mIvThumb.setImageResource(R.drawable.ic_file_default_photo);
        // load image
        final Drawable mDefaultBackDrawable = mActivity.getResources().getDrawable(R.drawable.ic_file_default_photo);
        // Video thumbnail decoding runs on a new thread, and the result is shown from the UI
        // thread through runOnUiThread.
        if (IsStringUtil.isEmpty(path)) {

            final PhotoViewHolder holder = viewHolder;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (photoInfo == null) {
                        return;
                    }
                    final Bitmap bitmap = getVideoThumb2(photoInfo.getPhotoPath());
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cell may have been reused for another item while decoding ran;
                            // showing the bitmap then would put the wrong image in it, so the
                            // result is dropped when the bound item no longer matches by
                            // reference.
                            if (holder.mBoundInfo != photoInfo) {
                                return;
                            }
                            FileSelect.getCoreConfig().getImageLoader().displayImage(mActivity, bitmap,
                                    holder.mIvThumb, mDefaultBackDrawable, mRowWidth, mRowWidth);
                        }
                    });
                }
            }).start();

        } else {
            FileSelect.getCoreConfig().getImageLoader().displayImage(mActivity, path, viewHolder.mIvThumb, mDefaultBackDrawable, mRowWidth, mRowWidth);
        }
        // Clears any animation left from the previous binding of a reused cell before a new one
        // may be set.
        viewHolder.mView.setAnimation(null);
        if (FileSelect.getCoreConfig().getAnimation() > 0) {
            viewHolder.mView.setAnimation(AnimationUtils.loadAnimation(mActivity, FileSelect.getCoreConfig().getAnimation()));
        }

        viewHolder.mIvCheck.setImageResource(FileSelect.getGalleryTheme().getIconCheck());

        // check function config
        if (FileSelect.getFunctionConfig().isMutiSelect()) {
            viewHolder.mIvCheck.setVisibility(View.VISIBLE);
            //  check if select
            if (mSelectList.get(photoInfo.getPhotoPath()) != null) {
                viewHolder.mIvCheck.setBackgroundColor(FileSelect.getGalleryTheme().getCheckSelectedColor());
            } else {
                viewHolder.mIvCheck.setBackgroundColor(FileSelect.getGalleryTheme().getCheckNornalColor());
            }
            final PhotoViewHolder holder = viewHolder;
            // The handler is replaced on every bind so it reports the position the cell shows now,
            // not the one it showed before reuse.
            viewHolder.mIvCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkLisiner.photoCheck(holder, position);
                }
            });
        } else {
            viewHolder.mIvCheck.setVisibility(View.GONE);

        }

        // mView is the same view as convertView, fetched from the holder.
        return viewHolder.mView;
    }


    // select add or remove
    public void removeSelect(Map<String, PhotoInfo> selectList) {
        for (Map.Entry<String, PhotoInfo> entry :
                selectList.entrySet()) {
            mSelectList.remove(entry.getKey());
        }
    }

    /**
     * Adds the given entries, replacing any already selected under the same path.
     */
    public void addSelect(Map<String, PhotoInfo> selectList) {
        mSelectList.putAll(selectList);
    }


    /**
     * Holds a cell's child views plus the item last bound to it, which getView writes and the
     * background callback reads.
     */
    public class PhotoViewHolder {
        View mView;
        GFImageView mIvThumb;
        ImageView mIvCheck;

        ImageView mVideoFlag;//播放视频标志显示

        PhotoInfo mBoundInfo;

        PhotoViewHolder(View mView) {
            this.mView = mView;
            mIvThumb = mView.findViewById(R.id.iv_thumb);
            mIvCheck = mView.findViewById(R.id.iv_check);
            mVideoFlag = (ImageView) mView.findViewById(R.id.flag_paly_video);
        }

        /**
         * The getters let the CheckLisiner update the cell's views after a tap.
         */
        public GFImageView getmIvThumb() {
            return mIvThumb;
        }

        public ImageView getmIvCheck() {
            return mIvCheck;
        }
        public ImageView getmVideoFlag() {
            return mVideoFlag;
        }
    }


    /**
     * 获取视频的缩略图
     */
    private Bitmap getVideoThumb2(String path) {

        final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        return bitmap;
    }


}
