/*
 * Sorts file lists so that larger modified times come first, and equal times fall back to a
 * case-insensitive name order in which a null name counts as empty.
 */
package com.obvalia.fileselectorlibrary.utils;

import com.obvalia.fileselectorlibrary.model.FileInfo;

import java.util.Comparator;

/**
 * 按修改时间排序，最新的在前；时间相同按文件名
 */
public class FileTimeComparator implements Comparator<FileInfo> {

    @Override
    public int compare(FileInfo a, FileInfo b) {
        if (a.getModifiedTime() != b.getModifiedTime()) {
            // Compares the values directly instead of subtracting them, because a long difference
            // narrowed to int could overflow.
            return a.getModifiedTime() > b.getModifiedTime() ? -1 : 1;
        }
        // Null names count as empty, so they sort before named files that have the same time.
        String nameA = a.getFileName() == null ? "" : a.getFileName();
        String nameB = b.getFileName() == null ? "" : b.getFileName();
        return nameA.compareToIgnoreCase(nameB);
    }
}
