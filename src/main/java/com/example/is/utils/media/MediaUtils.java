/*
 * Two static helpers: one reports network connectivity only once a stored consent flag read
 * through SPUtils is true, the other turns a media content URI into a file path by querying the
 * audio or video data column chosen from a type string.
 */
package com.example.is.utils.media;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvalia.base.Utils.SPUtils;

public class MediaUtils {


   public static boolean isNetworkAvailable(Context context) {
      // An unset flag reads as false, so the connectivity service is not consulted until consent
      // has been saved.
      boolean isAgree = (boolean) SPUtils.get(context, "isAgreeTactics", false);
      if (!isAgree){
         return false;
      }
      ConnectivityManager cm = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkinfo = cm.getActiveNetworkInfo();
      // No active network yields false, while a network still connecting already counts as
      // available.
      return networkinfo != null && networkinfo.isConnectedOrConnecting();
   }

   /**
    * 返回真实路径地址
    */
   public static String uriToPath(Activity activity, Uri contentUri, String type) {
      // When the type holds neither "audio" nor "video", this one-element array keeps a null entry
      // and the column index below stays 0.
      String[] imageProjection = new String[1];
      // android多媒体数据库的封装接口
      if (type.contains("audio")) {
         imageProjection = new String[] {MediaStore.Audio.Media.DATA};
      } else if (type.contains("video")) {
         imageProjection = new String[] {MediaStore.Video.Media.DATA};
      }
      Cursor cursor = activity.managedQuery(contentUri, imageProjection, null, null, null);
      int column_index = 0;

      if (type.contains("audio")) {
         column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
      } else if (type.contains("video")) {
         column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
      }
      // A query that matches no row gives null instead of reading an empty cursor.
      if (!cursor.moveToFirst()) {
         return null;
      }
      return cursor.getString(column_index);
   }
}
