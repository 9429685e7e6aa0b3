/*
 * A FileFilter used by FileSelectorView when listing a directory; it holds its own lowercased copy
 * of the allowed extensions.
 */
package com.obvalia.fileselectorlibrary.selector;

import com.obvalia.fileselectorlibrary.utils.FileSelectorUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 按后缀过滤文件：文件夹总是通过；后缀列表为空时所有文件都通过，否则只通过后缀在列表中的文件（不分大小写）
 */
public class FileExtendFilter implements FileFilter {

    private final List<String> extendList = new ArrayList<>();

    /**
     * @param extendList 后缀，不含点，如 "jpg"；可为空列表
     */
    public FileExtendFilter(List<String> extendList) {
        if (extendList != null) {
            for (String extend : extendList) {
                if (extend != null) {
                    // Entries are stored lowercase with Locale.ROOT, so "JPG" and "jpg" become one
                    // entry; null entries are skipped, and a null list leaves the list empty,
                    // which accepts every file.
                    this.extendList.add(extend.toLowerCase(Locale.ROOT));
                }
            }
        }
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        if (extendList.isEmpty()) {
            return true;
        }
        return extendList.contains(FileSelectorUtil.getFileExtension(file.getName()));
    }
}
