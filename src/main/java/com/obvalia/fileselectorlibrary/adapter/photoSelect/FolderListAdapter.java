/*
 * Supplies the rows of a photo folder list, each row showing a cover image, the folder name, how
 * many items the folder holds, a video badge and a check mark. getView reuses rows through a
 * FolderViewHolder kept in the view tag, then fills the row from the PhotoFolderInfo at that
 * position. The cover is loaded through the shared image loader from the cover photo's thumbnail
 * path; when that path is empty, a video thumbnail is decoded from the full path instead. The
 * folder passed to setSelectFolder decides which row shows the check mark, and until one is set
 * the first row is treated as selected.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.model.PhotoFolderInfo;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.photoSelect.FunctionConfig;
import com.obvalia.fileselectorlibrary.utils.ui.GFImageView;

import java.util.List;

/**
 * 图片选择文件夹列表适配器
 */
public class FolderListAdapter extends BaseAdapter {

    /**
     * Folder whose row shows the check mark; getView compares it by reference, so it must be the
     * same object held in mList, not an equal copy.
     */
    private PhotoFolderInfo mSelectFolder;

    private LayoutInflater mInflater;

    /**
     * Backing data, kept by reference, so changes the caller makes appear once the list view is
     * refreshed.
     */
    private List<PhotoFolderInfo> mList;

    private Activity mActivity;

    private FunctionConfig mFunctionConfig;


    public FolderListAdapter(Activity activity, List<PhotoFolderInfo> list, FunctionConfig functionConfig) {
        mActivity = activity;
        mList = list;
        mInflater = LayoutInflater.from(activity);
        mFunctionConfig = functionConfig;
    }

    public void setSelectFolder(PhotoFolderInfo photoFolderInfo) {
        mSelectFolder = photoFolderInfo;
    }

    public PhotoFolderInfo getSelectFolder() {
        return mSelectFolder;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder viewHolder;
        // A new row is inflated only when no recycled row is offered; otherwise the holder saved
        // in the tag gives the child views without looking them up again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_image_select_list_item, parent, false);
            viewHolder = new FolderViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) convertView.getTag();
        }
        PhotoFolderInfo photoFolderInfo = mList.get(position);
        PhotoInfo coveyPhoto = photoFolderInfo.getCoverPhoto();
        // A folder with no cover photo gets an empty path, which sends it down the video-thumbnail
        // branch below with that empty path.
        String path = (coveyPhoto != null) ? coveyPhoto.getThumbPath() : "";
        // reset view before load
        viewHolder.mIvCover.setImageResource(R.drawable.ic_file_default_photo);
        // load image
        Drawable mDefaultBackDrawable = mActivity.getResources().getDrawable(R.drawable.ic_file_default_photo);
        // With no thumbnail path, a MINI_KIND video thumbnail is decoded from the full path and
        // handed over as a Bitmap; both branches request a 200 by 200 image.
        if (IsStringUtil.isEmpty(path)) {

            FileSelect.getCoreConfig().getImageLoader().displayImage(mActivity, getVideoThumb2(coveyPhoto != null ? coveyPhoto.getPhotoPath() : path), viewHolder.mIvCover, mDefaultBackDrawable, 200, 200);

        } else {
            FileSelect.getCoreConfig().getImageLoader().displayImage(mActivity, path, viewHolder.mIvCover, mDefaultBackDrawable, 200, 200);
        }
        // The badge is set on every bind because rows are reused; a row that last showed a video
        // folder must lose the badge when it shows a photo folder.
        if (coveyPhoto != null) {
            if ("video".equals(coveyPhoto.getTypeFlag())) {
                viewHolder.mVideoFlag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mVideoFlag.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mVideoFlag.setVisibility(View.GONE);
        }

        viewHolder.mTvFolderName.setText(photoFolderInfo.getFolderName());

        // A null photo list is shown as a count of 0.
        int photoCount = photoFolderInfo.getPhotoList() != null ? photoFolderInfo.getPhotoList().size() : 0;
        viewHolder.mTvPhotoCount.setText(mActivity.getString(R.string.folder_photo_size, photoCount));

        // An animation resource id of 0 or less means no animation is played.
        if (FileSelect.getCoreConfig().getAnimation() > 0) {
            viewHolder.mView.startAnimation(AnimationUtils.loadAnimation(mActivity, FileSelect.getCoreConfig().getAnimation()));
        }

        viewHolder.mIvFolderCheck.setImageResource(FileSelect.getGalleryTheme().getIconCheck());
        // check select folder
        if (mSelectFolder == photoFolderInfo || (mSelectFolder == null && position == 0)) {
            viewHolder.mIvFolderCheck.setVisibility(View.VISIBLE);
            viewHolder.mIvFolderCheck.setColorFilter(FileSelect.getGalleryTheme().getCheckSelectedColor());
        } else {
            viewHolder.mIvFolderCheck.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * 获取视频的缩略图
     */
    private Bitmap getVideoThumb2(String path) {
        final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        return bitmap;
    }


    /**
     * Caches the child views of one row so they are found once per inflated row.
     */
    public static class FolderViewHolder {
        View mView;
        GFImageView mIvCover;
        TextView mTvFolderName;
        TextView mTvPhotoCount;
        ImageView mIvFolderCheck;

        ImageView mVideoFlag;//播放视频标志显示

        FolderViewHolder(View view) {
            mView = view;
            mIvCover = view.findViewById(R.id.iv_cover);
            mTvFolderName = (TextView) view.findViewById(R.id.tv_folder_name);
            mTvPhotoCount = (TextView) view.findViewById(R.id.tv_photo_count);
            mIvFolderCheck = (ImageView) view.findViewById(R.id.iv_folder_check);
            mVideoFlag = (ImageView) view.findViewById(R.id.flag_paly_video);
        }
    }
}
