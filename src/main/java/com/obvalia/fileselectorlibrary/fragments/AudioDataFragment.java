/*
 * Lists audio files from the device's media store so the user can pick one. onCreate reads the
 * "fileFilter" argument and starts a thread that runs getFolderData; getAudio fills fileData with
 * matching paths and sorts them. The thread then sets isGetDataFinish and posts message 1 to
 * mHandler, which dismisses the loading dialog and calls initData to bind the list or show the
 * empty page. setUserVisibleHint shows that dialog while loading is unfinished. Tapping an entry
 * hands it to onFileSelected.
 */
package com.obvalia.fileselectorlibrary.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.adapter.FolderDataRecycleAdapter;
import com.obvalia.fileselectorlibrary.model.FileInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelectorUtil;
import com.obvalia.fileselectorlibrary.utils.FileTimeComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MobileMemory file list
 */

public class AudioDataFragment extends BaseFileSelectorFragment {
    /**
     * Written by the loader thread in getAudio and read on the handler's thread only after message
     * 1, once writing is done.
     */
    private ArrayList<FileInfo> fileData = new ArrayList<>();
    /**
     * Path suffix that entries must end with; "*" accepts every path.
     */
    private String fileNameFilter;
    private RecyclerView rvDoc;
    private ProgressDialog progressDialog;
    private ImageView noFilePage;

    /**
     * Set by setUserVisibleHint, so getData in onCreate shows the dialog only if the fragment was
     * already reported visible.
     */
    private boolean isVisibleToUser = false;
    /**
     * Volatile because the loader thread writes it while setUserVisibleHint and onCreateView read
     * it on the main thread.
     */
    private volatile boolean isGetDataFinish = false;

    public FileTimeComparator comparator = new FileTimeComparator();

    /**
     * Created without a looper argument, so messages run on the thread that constructs the
     * fragment. Message 1 means loading is done.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                initData();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before the view exists, so the result can arrive before or after
        // onCreateView; both paths call initData.
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        rvDoc = (RecyclerView) view.findViewById(R.id.rv_doc);

        noFilePage = (ImageView) view.findViewById(R.id.error_page);
        // Covers a load that finished before the view was built. Only a non-empty finished result
        // is bound here.
        if (isGetDataFinish && fileData != null && fileData.size() > 0) {
            initData();
        }
        return view;
    }

    private void getData() {
        // If the fragment is not yet visible, no dialog is shown here; setUserVisibleHint shows it
        // later if loading is still running.
        if (isVisibleToUser) {
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        // A null or empty filter becomes "*". For example, ".mp3" keeps "/music/a.mp3" and drops
        // "/music/a.wav".
        fileNameFilter = getArguments().getString("fileFilter");
        if (IsStringUtil.isEmpty(fileNameFilter)) {
            fileNameFilter = "*";
        }
        // The media query runs off the calling thread, and its result comes back only through
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                getFolderData();
            }
        }.start();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && !isGetDataFinish) {
            // Avoids stacking a second dialog over one that is already showing.
            if (progressDialog == null || !progressDialog.isShowing()) {
                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initData() {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The "is_image" argument is passed through to the adapter unchanged.
        final boolean isImage = getArguments().getBoolean("is_image");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A tap returns the tapped entry to the host through onFileSelected.
        OnRecyclerItemClickListener defaultItemClickListener = new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int position, List<FileInfo> data) {
                onFileSelected(data.get(position));
            }
        };
        if (fileData != null && fileData.size() > 0) {
            noFilePage.setVisibility(View.GONE);
            rvDoc.setVisibility(View.VISIBLE);
            rvDoc.setLayoutManager(layoutManager);
            FolderDataRecycleAdapter folderDataRecycleAdapter = new FolderDataRecycleAdapter(getActivity(), fileData, isImage ,defaultItemClickListener);
            rvDoc.setAdapter(folderDataRecycleAdapter);
        } else {
            noFilePage.setVisibility(View.VISIBLE);
            rvDoc.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the loader thread started in getData.
     */
    public void getFolderData() {
        // isGetDataFinish becomes true before message 1 is posted, so no loading dialog can
        // open after the message that dismisses it.
        isGetDataFinish = false;
        getAudio();

        isGetDataFinish = true;
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Get audio music
     */
    public void getAudio() {
        // Of these columns only DATA is read below.
        String[] parm = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        // When detached, no rows are loaded, but getFolderData still marks loading finished and
        // posts message 1.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The query already orders by newest modification, but the sort at the end re-orders the
        // list by the comparator, so the comparator's order is what is shown.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, parm, null, null,
                MediaStore.Audio.Media.DATE_MODIFIED + "  desc");
        while (cursor.moveToNext()) {
            // path
            String path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA));

            File file = new File(path);

            // A FileInfo is built for every row, including rows the filter then drops.
            FileInfo fileInfo = FileSelectorUtil.getFileInfoFromFile(file);
            if ("*".equals(fileNameFilter) || path.endsWith(fileNameFilter)) {
                fileData.add(fileInfo);
            }
        }
        cursor.close();

        // Sorting finishes before getFolderData posts message 1, so the UI never sees a
        // half-sorted list.
        Collections.sort(fileData,comparator);
    }

    /**
     * Marks the entries that are in the current selection as selected.
     * */
    public void changeFileSelect() {
        // Each entry is reset to 0, then set to 1 if its path equals any path in
        // FileSelectorUtil's list. For example, with a selection of "/a.mp3", only the entry at
        // "/a.mp3" ends with 1.
        for (FileInfo fileInfo : fileData) {
            fileInfo.setIsSelect(0);
            for (FileInfo fileInfo2 : FileSelectorUtil.getFileInfoData()) {
                if (fileInfo2.getFilePath().equals(fileInfo.getFilePath())) {
                    fileInfo.setIsSelect(1);
                }
            }
        }
    }


}
