/*
 * Builds the photo picker's folder list from the Android media store. getAllPhotoFolder calls
 * queryMedia for images, and for videos when asked. queryMedia appends each usable file to one
 * shared list and records its modified time and bucket in two maps keyed by path. The merged list
 * is then sorted newest first and becomes the "all" folder at index 0. It is also split by bucket
 * into further folders, ordered by each bucket's newest item. The returned list always contains
 * the "all" folder, even when no media was found.
 */
package com.obvalia.fileselectorlibrary.utils.photoSelect;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.model.PhotoFolderInfo;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读取相册
 */
public class PhotoTools {

    /**
     * 读取所有图片（和视频），按文件夹分组。第一个文件夹是"全部"，其后按文件夹在最新文件中出现的先后排列；
     * 每个文件夹内最新的在前，封面是其中最新的一个。
     *
     * @param enableVideo 是否也读取视频
     */
    public static List<PhotoFolderInfo> getAllPhotoFolder(Context context, boolean enableVideo) {
        // Seconds since the epoch for each path. queryMedia also uses it to skip a path it has
        // already added.
        final HashMap<String, Long> modifiedMap = new HashMap<>();
        // For each path, a pair holding the bucket id and the bucket name.
        final HashMap<String, String[]> bucketMap = new HashMap<>();
        ArrayList<PhotoInfo> allPhotoList = new ArrayList<>();

        queryMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image", allPhotoList, modifiedMap, bucketMap);
        if (enableVideo) {
            queryMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video", allPhotoList, modifiedMap, bucketMap);
        }
        // Images and videos come from two queries, so the merged list is sorted again, newest first.
        Collections.sort(allPhotoList, new Comparator<PhotoInfo>() {
            @Override
            public int compare(PhotoInfo a, PhotoInfo b) {
                // Every path in the list has an entry here, because queryMedia adds to the list
                // and to this map together, so the unboxing never meets null.
                long ma = modifiedMap.get(a.getPhotoPath());
                long mb = modifiedMap.get(b.getPhotoPath());
                // Equal times return 0, and Collections.sort is stable, so ties keep query order,
                // with images before videos.
                return ma == mb ? 0 : (ma > mb ? -1 : 1);
            }
        });

        List<PhotoFolderInfo> folderList = new ArrayList<>();
        PhotoFolderInfo allFolder = new PhotoFolderInfo();
        allFolder.setFolderId(0);
        allFolder.setFolderName(context.getString(enableVideo ? R.string.all_photo_video : R.string.all_photo));
        allFolder.setPhotoList(allPhotoList);
        if (allPhotoList.size() > 0) {
            allFolder.setCoverPhoto(allPhotoList.get(0));
        }
        folderList.add(allFolder);

        // Insertion order is kept, so buckets appear in the order their newest item is met in the
        // sorted list. Example: if the newest file is in bucket A and the next one is in bucket B,
        // the result is all, A, B.
        LinkedHashMap<String, PhotoFolderInfo> bucketFolders = new LinkedHashMap<>();
        for (PhotoInfo photoInfo : allPhotoList) {
            String[] bucket = bucketMap.get(photoInfo.getPhotoPath());
            String bucketId = bucket[0];
            PhotoFolderInfo folder = bucketFolders.get(bucketId);
            if (folder == null) {
                folder = new PhotoFolderInfo();
                folder.setFolderId(bucketId.hashCode());
                folder.setFolderName(bucket[1]);
                // The first item met for a bucket is its newest, so it becomes that folder's
                // cover.
                folder.setCoverPhoto(photoInfo);
                folder.setPhotoList(new ArrayList<PhotoInfo>());
                bucketFolders.put(bucketId, folder);
            }
            folder.getPhotoList().add(photoInfo);
        }
        folderList.addAll(bucketFolders.values());
        return folderList;
    }

    private static void queryMedia(Context context, Uri uri, String typeFlag, List<PhotoInfo> photoList,
                                   Map<String, Long> modifiedMap, Map<String, String[]> bucketMap) {
        String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            // Each query is sorted newest first, but getAllPhotoFolder sorts again after merging
            // the two queries.
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            // A null cursor leaves the list and both maps unchanged.
            if (cursor == null) {
                return;
            }
            int idIdx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int dataIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int modifiedIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            int bucketIdIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int bucketNameIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIdx);
                // A path that is already in modifiedMap was added earlier, possibly by the image
                // query, so it is not added twice.
                if (path == null || modifiedMap.containsKey(path)) {
                    continue;
                }
                File file = new File(path);
                // The media store can still list files that were deleted; those are skipped.
                if (!file.exists() || file.length() <= 0) {
                    continue;
                }
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setPhotoId(cursor.getInt(idIdx));
                photoInfo.setPhotoPath(path);
                // Videos have no thumbnail path; the lists take a frame from the video instead.
                photoInfo.setThumbPath("image".equals(typeFlag) ? path : "");
                photoInfo.setTypeFlag(typeFlag);
                photoList.add(photoInfo);

                // The media store column is in seconds, so the fallback divides File.lastModified
                // milliseconds by 1000 to match; for example, 5500 ms becomes 5.
                modifiedMap.put(path, modifiedIdx >= 0 ? cursor.getLong(modifiedIdx) : file.lastModified() / 1000);
                File parent = file.getParentFile();
                String bucketId = bucketIdIdx >= 0 ? cursor.getString(bucketIdIdx) : null;
                String bucketName = bucketNameIdx >= 0 ? cursor.getString(bucketNameIdx) : null;
                // When the bucket columns give no value, the parent directory's absolute path
                // serves as the id and its name as the label. A file with no parent gets empty
                // strings.
                if (bucketId == null) {
                    bucketId = parent != null ? parent.getAbsolutePath() : "";
                }
                if (bucketName == null) {
                    bucketName = parent != null ? parent.getName() : "";
                }
                bucketMap.put(path, new String[]{bucketId, bucketName});
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取视频的缩略图（一帧），取不到时为 null
     */
    public static Bitmap getVideoThumb2(String path) {
        // MINI_KIND asks for a reduced-size frame, which ThumbnailUtils obtains by decoding the
        // video file.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }
}
