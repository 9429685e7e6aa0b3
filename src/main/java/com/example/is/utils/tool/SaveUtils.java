/*
 * Saves a bitmap or an image file into the device gallery as a JPEG at quality 50, under DCIM in a
 * folder named after the app package. saveBitmapToAlbum picks one of two paths by SDK level.
 * Before Android Q it writes a file directly and asks the media scanner to index it. From Q on it
 * inserts a pending MediaStore row built by getImageContentValues, streams the JPEG into it, then
 * clears the pending flag. Each path reports success as a boolean instead of throwing.
 */
package com.example.is.utils.tool;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Description 保存图片工具类
 */
public class SaveUtils {
    private static final String TAG = "SaveUtils";

    /**
     * Decodes the file into a bitmap and hands it to saveBitmapToAlbum. A file that cannot be
     * decoded gives a null bitmap, which that method turns into false. Any exception thrown on the
     * way is printed and also returns false.
     */
    public static boolean saveImgFileToAlbum(Context mContext, String imageFile)
    {

        Log.d(TAG, "saveImgToAlbum() imageFile = [" + imageFile + "]");
        try
        {
            Bitmap b= BitmapFactory.decodeFile(imageFile);
            return saveBitmapToAlbum(mContext,b);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存图片到图库
     *
     * @param mContext a {@link Context} object.
     * @param theBitmap a {@link Bitmap} object.
     */
    public static boolean saveBitmapToAlbum(Context mContext, Bitmap theBitmap) {
        // A null bitmap returns false before any row or file is created.
        if (theBitmap == null) {
            return false;
        }
        // Devices below Q take the direct-file path. Q and above must go through MediaStore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return saveBitmapToAlbumBeforeQ(mContext, theBitmap);
        } else {
            return saveBitmapToAlbumAfterQ(mContext, theBitmap);
        }
    }

    /**
     * Android Q及以上通过MediaStore保存图片
     */
    private static boolean saveBitmapToAlbumAfterQ(Context mContext, Bitmap theBitmap) {
        // Stays false unless the JPEG is written and the pending flag is cleared. Every failure
        // path ends up returning this value.
        boolean result = false;
        //设置保存参数到ContentValues中
        ContentValues contentValues = getImageContentValues(mContext);
        //获得contentResolver
        ContentResolver contentResolver = mContext.getContentResolver();
        //insertUri表示你要保存的地方，外部存储可用时使用外部公共目录的Uri
        Uri insertUri = null;
        // The insert goes to the external images collection when shared storage is mounted, and to
        // the internal collection otherwise.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            insertUri = contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
        }
        // A null Uri means the insert was refused. Nothing is written and the method returns
        // false.
        if (null != insertUri) {
            OutputStream outputStream = null;
            try {
                //通过insertUrl，拿到OutputStream
                outputStream = contentResolver.openOutputStream(insertUri);
                //调用compress函数
                if (!theBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream)) {
                    // A false result from compress is turned into an exception so that the catch
                    // block deletes the half-written pending row.
                    throw new IOException("JPEG compression failed");
                }
                // The values are cleared so that the update touches only IS_PENDING and does not
                // rewrite the name, path or dates.
                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                //将切换状态设置成0
                contentResolver.update(insertUri, contentValues, null, null);
                result = true;
            } catch (Exception e) {
                //保存失败
                contentResolver.delete(insertUri, null, null);
                e.printStackTrace();
            } finally {
                // The stream is closed in every case, including after the row has been deleted in
                // the catch block.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
    /**
     * 保存图片文件
     */
    private static boolean saveBitmapToAlbumBeforeQ(Context mContext, Bitmap theBitmap) {
        //公有目录的路径
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        //创建具体文件
        File file = new File(directory, mContext.getPackageName() + File.separator + System.currentTimeMillis() + ".jpg");
        // Set only from compress's return value. Any IOException resets it to false.
        boolean result = false;
        //开始IO操作
        BufferedOutputStream outputStream = null;
        try {
            // The package-named subfolder under DCIM may not exist yet, so parent folders are
            // created before the file.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            // JPEG at quality 50, the same setting the MediaStore path uses.
            result = theBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            // The caller's bitmap is recycled here, so it must not be drawn or reused after a
            // pre-Q save. The Q path leaves it untouched.
            if (!theBitmap.isRecycled()) {
                theBitmap.recycle();
            }
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //通知系统，scanFile方法是多媒体扫描工具，file指定保存的路径，mimeTypes指定文件类型
        MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.d(TAG, "saveImgToAlbum: " + path + " " + uri);
            }
        });
        // scanFile runs asynchronously. The result is returned without waiting for the scan
        // callback.
        return result;
    }

    /**
     * The name is the current time in milliseconds plus ".jpg", for example 1700000000000.jpg.
     * RELATIVE_PATH puts it under DCIM in a folder named after the package.
     */
    public static ContentValues getImageContentValues(Context mContext) {
        ContentValues theContentValues = new ContentValues();
        //保存的文件名字
        theContentValues.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        //MIME Type
        theContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        //注意这个RELATIVE_PATH，后续所有的操作都依赖于你设置的目录
        theContentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + mContext.getPackageName());
        // IS_PENDING 1 keeps the new row hidden from other apps until saveBitmapToAlbumAfterQ sets
        // it back to 0 after writing.
        theContentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
        theContentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        theContentValues.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        theContentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        return theContentValues;
    }


}
