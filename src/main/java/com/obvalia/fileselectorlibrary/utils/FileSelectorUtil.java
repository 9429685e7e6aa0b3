/*
 * Holds the file picker's selection as process-wide static state, plus helpers that describe
 * files. toggleSelect changes the shared fileInfoData list through isSelected, addFileInfo and
 * removeFileInfo, capped by maxSelectCount, and then broadcasts ACTION_CHANGE_SELECT_NUM inside
 * the app's own package. getFileInfoFromFile builds a FileInfo from a File and marks it selected
 * when its path is already in the list. The extension lists are used both by getTypeExtends for
 * filtering and by getFileTypeImageId for icons. The list is emptied only by cleanFileInfo or by
 * removing entries one at a time.
 */
package com.obvalia.fileselectorlibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.model.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件选择的公共方法和本次选择中已选的文件
 */
public class FileSelectorUtil {

    /**
     * 申请"所有文件访问"权限的设置页请求码
     */
    public static final int REQUEST_CODE_REQUEST_PERMISSION = 0x1201;

    /**
     * 已选数量改变时发出的广播，MediaStoreActivity 收到后刷新数量和各列表的选中状态
     */
    public static final String ACTION_CHANGE_SELECT_NUM = "file_select_change_select_num";

    /**
     * 最多可选文件数，1 为单选（点击即返回）
     */
    public static int maxSelectCount = 1;

    /**
     * 多选时已选的文件，按选择先后排列
     */
    private static final ArrayList<FileInfo> fileInfoData = new ArrayList<>();

    /**
     * Each list is fixed-size (Arrays.asList) and holds lowercase entries without dots, so a
     * lookup matches only an extension in that form. getTypeExtends hands these same instances to
     * callers.
     */
    public static final List<String> IMAGE_EXTENDS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    public static final List<String> DOCUMENT_EXTENDS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");
    public static final List<String> AUDIO_EXTENDS = Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "flac", "wma");
    public static final List<String> VIDEO_EXTENDS = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb");

    /**
     * Returns the live list, not a copy, so changes made by callers skip the cap and duplicate
     * checks in addFileInfo.
     */
    public static ArrayList<FileInfo> getFileInfoData() {
        return fileInfoData;
    }

    public static int getFileInfoCount() {
        return fileInfoData.size();
    }

    public static void cleanFileInfo() {
        fileInfoData.clear();
    }

    /**
     * Matches by exact path string. Entries with a null path never match, and a null argument
     * matches nothing.
     */
    public static boolean isSelected(String filePath) {
        for (FileInfo info : fileInfoData) {
            if (info.getFilePath() != null && info.getFilePath().equals(filePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加入已选，已满 maxSelectCount 或已在已选中时返回 false
     */
    public static boolean addFileInfo(FileInfo fileInfo) {
        // Example: with maxSelectCount 3 and three files already chosen, a fourth is refused. A
        // path that is already present is refused even when there is room.
        if (fileInfoData.size() >= maxSelectCount || isSelected(fileInfo.getFilePath())) {
            return false;
        }
        fileInfoData.add(fileInfo);
        return true;
    }

    public static void removeFileInfo(String filePath) {
        // Walks backwards so that removing index i does not shift entries still to be checked.
        // Every entry with that path is removed, not only the first.
        for (int i = fileInfoData.size() - 1; i >= 0; i--) {
            if (fileInfoData.get(i).getFilePath() != null && fileInfoData.get(i).getFilePath().equals(filePath)) {
                fileInfoData.remove(i);
            }
        }
    }

    /**
     * 多选时切换一个文件的选中状态，并发出数量改变的广播。
     *
     * @return 切换后是否选中；已满而未能选中时提示并返回 false
     */
    public static boolean toggleSelect(Context context, FileInfo fileInfo) {
        boolean selected;
        if (isSelected(fileInfo.getFilePath())) {
            removeFileInfo(fileInfo.getFilePath());
            selected = false;
        } else if (addFileInfo(fileInfo)) {
            selected = true;
        } else {
            // Reached only when the list is full. The file's isSelect flag is left unchanged and
            // no broadcast is sent.
            Toast.makeText(context, context.getString(R.string.file_select_max_count, maxSelectCount),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        fileInfo.setIsSelect(selected ? 1 : 0);
        Intent intent = new Intent(ACTION_CHANGE_SELECT_NUM);
        // Setting the package limits delivery of the broadcast to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        return selected;
    }

    public static FileInfo getFileInfoFromFile(File file) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileName(file.getName());
        fileInfo.setFilePath(file.getAbsolutePath());
        fileInfo.setDirectory(file.isDirectory());
        // Directories get size 0 instead of File.length(), whose result for a directory is
        // unspecified.
        fileInfo.setFileSize(file.isFile() ? file.length() : 0);
        long modified = file.lastModified();
        fileInfo.setModifiedTime(modified);
        fileInfo.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(modified)));
        // The flag is read from the current selection, so a rebuilt list keeps the ticks on files
        // chosen earlier.
        fileInfo.setIsSelect(isSelected(file.getAbsolutePath()) ? 1 : 0);
        return fileInfo;
    }

    /**
     * 文件后缀，小写，不含点；没有后缀时为空串
     */
    public static String getFileExtension(String fileName) {
        return FileUtils.getFileExtension(fileName);
    }

    /**
     * 某类文件（image、document、audio、video）的后缀，其它类型为 null（不过滤）
     */
    public static List<String> getTypeExtends(String type) {
        // The comparison is case-sensitive and null-safe: "Image" or null falls through to null.
        if ("image".equals(type)) {
            return IMAGE_EXTENDS;
        } else if ("document".equals(type)) {
            return DOCUMENT_EXTENDS;
        } else if ("audio".equals(type)) {
            return AUDIO_EXTENDS;
        } else if ("video".equals(type)) {
            return VIDEO_EXTENDS;
        }
        return null;
    }

    /**
     * 按文件名或路径的后缀取文件类型图标
     */
    public static int getFileTypeImageId(String fileName) {
        String extend = getFileExtension(fileName);
        // Anything that is not listed below, for example "apk", falls through to file_common.
        if (IMAGE_EXTENDS.contains(extend)) {
            return R.drawable.file_image;
        } else if ("doc".equals(extend) || "docx".equals(extend)) {
            return R.drawable.file_word;
        } else if ("xls".equals(extend) || "xlsx".equals(extend)) {
            return R.drawable.file_excel;
        } else if ("ppt".equals(extend) || "pptx".equals(extend)) {
            return R.drawable.file_ppt;
        } else if ("pdf".equals(extend)) {
            return R.drawable.file_pdf;
        } else if ("txt".equals(extend)) {
            return R.drawable.file_txt;
        } else if (AUDIO_EXTENDS.contains(extend)) {
            return R.drawable.file_audio;
        } else if (VIDEO_EXTENDS.contains(extend)) {
            return R.drawable.file_video;
        } else if ("zip".equals(extend) || "rar".equals(extend) || "7z".equals(extend)) {
            return R.drawable.file_zip;
        }
        return R.drawable.file_common;
    }

    /**
     * 文件大小转成 B、KB、MB、GB，如 1536 为 "1.50KB"
     */
    public static String FormetFileSize(long fileSize) {
        // Zero and negative sizes return "0B" without calling FileUtils.
        return fileSize <= 0 ? "0B" : FileUtils.formetFileSize(fileSize);
    }
}
