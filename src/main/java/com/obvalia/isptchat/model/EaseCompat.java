/*
 * Opens a file in another app. The File overload derives a MIME type from the lower-cased
 * extension and a Uri from FileUtils, then hands both to the Uri overload. That overload starts
 * ACTION_VIEW and shows a toast when no app can handle it.
 */
package com.obvalia.isptchat.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.isptchat.R;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中能处理该类型的应用打开文件
 */
public class EaseCompat {

    /**
     * 打开本地文件，MIME类型按扩展名判断
     */
    public static void openFile(File file, Activity activity) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        openFile(FileUtils.getFileUri(activity, file), mimeType, activity);
    }

    /**
     * 打开Uri指向的文件；类型未知时按任意类型打开
     */
    public static void openFile(Uri uri, String mimeType, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null || mimeType.isEmpty() ? "*/*" : mimeType);
        // Lets the chosen app read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, R.string.ease_cant_open_file);
        }
    }
}
