/*
 * Registers an image file with the media store. Once the MediaScannerConnection connects, the
 * client inserts a JPEG row for the file and asks the scanner to scan its path. Files under an
 * Android/data/ path are skipped, and the connection is disconnected in either case. Callers only
 * need to construct it, since the work runs in the connection callback.
 */
package com.example.is.utils.tool;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Adds a file to the media store. The connection opens in the constructor and is released in
 * onMediaScannerConnected.
 */
public class MediaScanUtil implements MediaScannerConnection.MediaScannerConnectionClient {

    // 媒体扫描
    private MediaScannerConnection msc = null;
    // 扫描路径
    private File file = null;
    // 环境变量
    private Context mContext = null;

    public MediaScanUtil(Context c, File file) {
        this.mContext = c;
        this.file = file;
        msc = new MediaScannerConnection(mContext, this);
        msc.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // Files whose path contains "Android/data/" are not inserted or scanned.
        if (!file.getAbsolutePath().contains("Android/data/")){
            /**创建ContentValues对象*/
            ContentResolver resolver = mContext.getContentResolver();
            // A capacity of 5 matches the five columns put below.
            ContentValues values = new ContentValues(5);
            /**设置文件名*/
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            /**设置文件的路径*/
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            /**设置文件的最后修改时间*/
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            /**设置文件的大小*/
            values.put(MediaStore.Images.Media.SIZE, file.length());
            /**设置文件类型*/
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

            MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("cjqlog", "onScanCompleted ");
                }
            });
        }
        // The static scanFile call opens its own connection, so disconnecting msc here does not
        // stop that scan.
        msc.disconnect();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        msc.disconnect();
    }
}
