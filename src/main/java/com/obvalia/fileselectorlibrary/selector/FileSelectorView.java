/*
 * Lists one directory at a time in a ListView. reload reads currentDirectory through the extension
 * filter, drops names starting with a dot, sorts with the comparator and then redraws the inner
 * adapter. The adapter may put a parent row at position 0, and while that row exists every click
 * position and item lookup is shifted by one. Folder clicks, including the parent row, go through
 * changeDirectory, which reloads and then reports the new path; file clicks either toggle
 * selection in FileSelectorUtil or are reported as a FileInfo. The filter, directory and sort
 * setters reload the list, while the look setters only redraw rows.
 */
package com.obvalia.fileselectorlibrary.selector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.model.FileInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelectorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按目录浏览文件的列表。第一行为"返回上一级"（在起始目录时没有），然后是文件夹和通过过滤的文件。
 * 点击文件夹进入；点击文件时，单选（FileSelectorUtil.maxSelectCount 为 1）交给 OnFileSelectedListener，
 * 多选则切换它的选中状态。
 */
public class FileSelectorView extends ListView {

    /**
     * 给每个文件一个图标
     */
    public interface FileIconCreator {
        /**
         * Called for every row drawn, including the parent row, which passes a directory.
         */
        Drawable getIcon(File file);
    }

    public interface OnFileSelectedListener {
        /**
         * 单选时点击了一个文件
         */
        void onSelected(FileInfo fileInfo);

        /**
         * 进入了另一个目录
         */
        void onFilePathChanged(File file);
    }

    /**
     * 文件夹在前，名称升序（不分大小写）
     */
    public static class FileAscSortComparator implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            // Directories come before files in both orders; only the name order flips.
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            // Names compare char by char ignoring case, so "b.txt" precedes "C.txt", but "file10"
            // precedes "file2".
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }

    /**
     * 文件夹在前，名称降序（不分大小写）
     */
    public static class FileDesSortComparator implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return b.getName().compareToIgnoreCase(a.getName());
        }
    }

    /**
     * The first directory ever passed to setCurrentDirectory; it is never changed afterwards, and
     * the parent row is hidden when the current directory equals it.
     */
    private File rootDirectory;
    private File currentDirectory;
    /**
     * Whether position 0 is the parent row; it is recomputed on each reload and read by both the
     * click handler and the adapter, so both apply the same shift.
     */
    private boolean hasParentRow;
    /**
     * Filtered and sorted children of currentDirectory, without the parent row.
     */
    private final List<File> fileList = new ArrayList<>();
    /**
     * Starts with an empty extension list, so every file passes until setSelectFilter is called.
     */
    private FileExtendFilter fileFilter = new FileExtendFilter(null);
    private Comparator<File> sortComparator = new FileAscSortComparator();
    private FileIconCreator fileIconCreator;
    private OnFileSelectedListener onFileSelectedListener;
    /**
     * 文件名字号（sp），小于等于 0 时用布局中的字号
     */
    private float textSize = 0;
    /**
     * 图标边长（px），小于等于 0 时用布局中的大小
     */
    private int iconSize = 0;
    /**
     * Null means the layout's text color; there is no setter that returns it to null.
     */
    private Integer textColor;
    private final FileListAdapter fileListAdapter = new FileListAdapter();

    public FileSelectorView(Context context) {
        super(context);
        init();
    }

    public FileSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FileSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setAdapter(fileListAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
    }

    /**
     * 过滤条件，格式"类型/后缀"：如 "image/jpg" 只显示 jpg，"image/*" 显示所有图片后缀，
     * 类型为 * 或未知时、以及 null 或空串时不过滤。
     */
    public void setSelectFilter(String fileType) {
        List<String> extendList = new ArrayList<>();
        if (fileType != null && fileType.contains("/")) {
            String[] typeArray = fileType.split("/");
            String type = typeArray.length > 0 ? typeArray[0] : "*";
            String suffix = typeArray.length > 1 ? typeArray[1] : "*";
            if (!suffix.isEmpty() && !"*".equals(suffix)) {
                extendList.add(suffix);
            } else if (FileSelectorUtil.getTypeExtends(type) != null) {
                extendList.addAll(FileSelectorUtil.getTypeExtends(type));
            }
        }
        fileFilter = new FileExtendFilter(extendList);
        reload();
    }

    /**
     * 打开一个目录；第一次设置的目录是起始目录，不能再往上返回
     */
    public void setCurrentDirectory(File directory) {
        // Only the first call sets the root; later calls change the shown directory without moving
        // that stop point.
        if (rootDirectory == null) {
            rootDirectory = directory;
        }
        currentDirectory = directory;
        reload();
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    public void setFileIconCreator(FileIconCreator fileIconCreator) {
        this.fileIconCreator = fileIconCreator;
        fileListAdapter.notifyDataSetChanged();
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.onFileSelectedListener = listener;
    }

    public void setFileSortComparator(Comparator<File> comparator) {
        this.sortComparator = comparator;
        reload();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        fileListAdapter.notifyDataSetChanged();
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        fileListAdapter.notifyDataSetChanged();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        fileListAdapter.notifyDataSetChanged();
    }

    private void reload() {
        fileList.clear();
        hasParentRow = false;
        if (currentDirectory == null) {
            fileListAdapter.notifyDataSetChanged();
            return;
        }
        // The parent row needs a real parent: at a filesystem root getParentFile is null, so no
        // row is added even when that directory is not rootDirectory.
        hasParentRow = rootDirectory != null && !rootDirectory.equals(currentDirectory)
                && currentDirectory.getParentFile() != null;
        // listFiles returns null when the path is not a readable directory, which leaves the list
        // empty instead of throwing.
        File[] files = currentDirectory.listFiles(fileFilter);
        if (files != null) {
            for (File file : files) {
                // Hidden files and folders are left out, as a file manager does by default.
                if (!file.getName().startsWith(".")) {
                    fileList.add(file);
                }
            }
        }
        // With a null comparator the rows keep the order listFiles returned, which java.io.File
        // does not define.
        if (sortComparator != null) {
            Collections.sort(fileList, sortComparator);
        }
        fileListAdapter.notifyDataSetChanged();
        // Scrolls back to the top so a newly opened directory starts at its first row.
        setSelection(0);
    }

    private void changeDirectory(File directory) {
        // The root is left alone here, so going up stops again at the same starting directory.
        currentDirectory = directory;
        // reload runs before the listener is told, so getCurrentDirectory and the rows already
        // show the new directory when onFilePathChanged runs.
        reload();
        if (onFileSelectedListener != null) {
            onFileSelectedListener.onFilePathChanged(directory);
        }
    }

    private void onRowClick(int position) {
        // hasParentRow also means getParentFile was non-null when the list was built.
        if (hasParentRow && position == 0) {
            changeDirectory(currentDirectory.getParentFile());
            return;
        }
        File file = (File) fileListAdapter.getItem(position);
        if (file.isDirectory()) {
            changeDirectory(file);
        } else if (FileSelectorUtil.maxSelectCount > 1) {
            // A new FileInfo is built from the File on each click, and the check marks are then
            // drawn from FileSelectorUtil.isSelected by absolute path.
            FileSelectorUtil.toggleSelect(getContext(), FileSelectorUtil.getFileInfoFromFile(file));
            // Redraws every visible row so the check marks read the new state.
            fileListAdapter.notifyDataSetChanged();
        } else if (onFileSelectedListener != null) {
            onFileSelectedListener.onSelected(FileSelectorUtil.getFileInfoFromFile(file));
        }
    }

    private class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Example: five files with a parent row give six rows, and row 3 maps to fileList
            // index 2.
            return fileList.size() + (hasParentRow ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            if (hasParentRow) {
                return position == 0 ? currentDirectory.getParentFile() : fileList.get(position - 1);
            }
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids name rows, not files, and change meaning after
            // a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView reuses rows, so the icon, texts and check state below are set on every
            // call, not only when the row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_folder_data_item, parent, false);
            }
            ImageView iconView = convertView.findViewById(R.id.iv_file_icon);
            TextView nameView = convertView.findViewById(R.id.tv_file_name);
            TextView infoView = convertView.findViewById(R.id.tv_file_info);
            ImageView checkView = convertView.findViewById(R.id.iv_file_check);

            File file = (File) getItem(position);
            boolean isParentRow = hasParentRow && position == 0;
            // Built for every row, including the parent row; for the other rows its size and time
            // fill the info line.
            FileInfo fileInfo = FileSelectorUtil.getFileInfoFromFile(file);

            if (fileIconCreator != null) {
                iconView.setImageDrawable(fileIconCreator.getIcon(file));
            } else {
                iconView.setImageResource(file.isDirectory() ? R.drawable.file_folder
                        : FileSelectorUtil.getFileTypeImageId(file.getName()));
            }
            // Applied only when positive; with 0 the size from the layout stays.
            if (iconSize > 0) {
                ViewGroup.LayoutParams params = iconView.getLayoutParams();
                params.width = iconSize;
                params.height = iconSize;
                iconView.setLayoutParams(params);
            }
            if (textSize > 0) {
                // Given in sp, so it scales with the user's font setting.
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            if (textColor != null) {
                nameView.setTextColor(textColor);
            }

            if (isParentRow) {
                nameView.setText(R.string.file_parent_folder);
                // The parent row shows the full path of the directory it leads to.
                infoView.setText(file.getAbsolutePath());
            } else if (file.isDirectory()) {
                nameView.setText(file.getName());
                infoView.setText(fileInfo.getTime());
            } else {
                nameView.setText(file.getName());
                infoView.setText(FileSelectorUtil.FormetFileSize(fileInfo.getFileSize()) + "  " + fileInfo.getTime());
            }

            // The check mark is shown for files only, and only when several may be picked.
            if (!isParentRow && !file.isDirectory() && FileSelectorUtil.maxSelectCount > 1) {
                checkView.setVisibility(View.VISIBLE);
                checkView.setSelected(FileSelectorUtil.isSelected(file.getAbsolutePath()));
            } else {
                checkView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
