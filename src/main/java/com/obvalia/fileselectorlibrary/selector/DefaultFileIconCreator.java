/*
 * The default FileIconCreator: it returns a folder drawable for directories, and otherwise the
 * drawable that FileSelectorUtil picks from the file name.
 */
package com.obvalia.fileselectorlibrary.selector;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.utils.FileSelectorUtil;

import java.io.File;

/**
 * 文件列表的默认图标：文件夹用文件夹图标，文件按后缀取类型图标
 */
public class DefaultFileIconCreator implements FileSelectorView.FileIconCreator {

    private final Context context;

    public DefaultFileIconCreator(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getIcon(File file) {
        // isDirectory is false for paths that do not exist, so those get a type icon chosen from
        // their name.
        if (file.isDirectory()) {
            return ContextCompat.getDrawable(context, R.drawable.file_folder);
        }
        return ContextCompat.getDrawable(context, FileSelectorUtil.getFileTypeImageId(file.getName()));
    }
}
