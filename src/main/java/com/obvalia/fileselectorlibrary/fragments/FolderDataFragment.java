/*
 * Lets the user browse the device's external storage folder by folder and pick a file, using a
 * FileSelectorView set up here. The view starts at the external storage root, sorted with the
 * ascending comparator and limited by the "fileType" filter. The text label follows the view's
 * current directory through onFilePathChanged. A picked file is passed to the base class's
 * onFileSelected.
 */
package com.obvalia.fileselectorlibrary.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.model.FileInfo;
import com.obvalia.fileselectorlibrary.selector.DefaultFileIconCreator;
import com.obvalia.fileselectorlibrary.selector.FileSelectorView;

import java.io.File;

public class FolderDataFragment extends BaseFileSelectorFragment {

    private TextView curPathTextView;
    private FileSelectorView fileSelectorView;
    /**
     * Filter handed to the selector view; read from the arguments on first creation and from the
     * saved bundle after a restore, with onSaveInstanceState writing it back under the same
     * "fileType" key.
     */
    private String fileSelectType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);

        fileSelectorView = view.findViewById(R.id.file_selector_view);
        curPathTextView = view.findViewById(R.id.txt_cur_path);

        // Must run after fileSelectorView is looked up, because it sets the comparator on that
        // view; upOrder and downOrder swap the comparator later.
        upOrder();
        if (savedInstanceState != null) {
            fileSelectType = savedInstanceState.getString("fileType");
        } else {
            fileSelectType = getArguments().getString("fileType");
        }
        fileSelectorView.setSelectFilter(fileSelectType);
        // Browsing starts at the external storage root, and the label shows that root's absolute
        // path until the view reports a change.
        File path = Environment.getExternalStorageDirectory();
        curPathTextView.setText(path.getAbsolutePath());
        fileSelectorView.setCurrentDirectory(path);
        fileSelectorView.setFileIconCreator(new FileSelectorView.FileIconCreator() {
            @Override
            public Drawable getIcon(File file) {
                // A null file gets the generic file_common icon; any other file gets its icon from
                // a new DefaultFileIconCreator built on the application context for each call.
                if (file == null) {
                    return getResources().getDrawable(R.drawable.file_common);
                }

                return new DefaultFileIconCreator(getContext().getApplicationContext()).getIcon(file);
            }

        });

        // 文件选中监听
        fileSelectorView.setOnFileSelectedListener(new FileSelectorView.OnFileSelectedListener() {
            @Override
            public void onSelected(FileInfo fileInfo) {
                onFileSelected(fileInfo);
            }

            @Override
            public void onFilePathChanged(File file) {
                // Keeps the path label in step with the directory the user has moved into.
                curPathTextView.setText(file.getAbsolutePath());
            }

        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("fileType", fileSelectType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Applies a fixed text size of 30, icon size of 200 and red text to the selector view.
     */
    public void reset(View view) {
        fileSelectorView.setTextSize(30.0F);
        fileSelectorView.setIconSize(200);
        fileSelectorView.setTextColor(Color.RED);
    }

    public void upOrder() {
        fileSelectorView.setFileSortComparator(new FileSelectorView.FileAscSortComparator());
    }

    public void downOrder() {
        fileSelectorView.setFileSortComparator(new FileSelectorView.FileDesSortComparator());
    }

}
