/*
 * Lists document files from the device's media store so the user can pick one. onCreate reads the
 * "fileFilter" argument and starts a thread that runs getFolderData. getAllDocumentData fills
 * fileData with rows matching eight document extensions whose files exist, are regular files, are
 * non-empty and end with the filter, then sorts them. The thread sets isGetDataFinish and posts
 * message 1 to mHandler, which dismisses the loading dialog and calls initData. setUserVisibleHint
 * shows that dialog while loading is unfinished, and a tap hands the entry to onFileSelected.
 */
package com.obvalia.fileselectorlibrary.fragments;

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

/***
 * MobileMemory file list
 */
public class DocumentDataFragment extends BaseFileSelectorFragment {
    /**
     * Filled on the loader thread and read by the UI only after message 1 is handled.
     */
    private ArrayList<FileInfo> fileData = new ArrayList<>();
    /**
     * Suffix that paths must end with; "*" accepts every path.
     */
    private String fileNameFilter;
    private RecyclerView rvDoc;

    private ProgressDialog progressDialog;
    private ImageView noFilePage;

    private boolean isVisibleToUser = false;
    /**
     * Volatile because the loader thread writes it while main-thread callbacks read it.
     */
    private volatile boolean isGetDataFinish = false;

    public FileTimeComparator comparator = new FileTimeComparator();

    /**
     * Created without a looper argument, so it runs on the thread that constructs the fragment.
     * Message 1 signals that loading is done.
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
        // Loading starts before any view exists, so both the handler and onCreateView may end up
        // calling initData.
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        rvDoc = (RecyclerView) view.findViewById(R.id.rv_doc);

        noFilePage = (ImageView) view.findViewById(R.id.error_page);
        // Binds a load that finished before the view was built; only a non-empty finished result
        // is bound here.
        if (isGetDataFinish && fileData != null && fileData.size() > 0) {

            initData();
        }
        return view;
    }

    private void getData() {
        // If the fragment is not yet visible, setUserVisibleHint shows the dialog later if loading
        // is still running.
        if (isVisibleToUser) {
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        // A null or empty filter becomes "*". For example, ".pdf" keeps "/d/a.pdf" and drops
        // "/d/a.txt".
        fileNameFilter = getArguments().getString("fileFilter");
        if(IsStringUtil.isEmpty(fileNameFilter)){
            fileNameFilter = "*";
        }
        new Thread(){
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
        // The dialog appears only while loading is unfinished, and never over one that is already
        // showing.
        if (isVisibleToUser && !isGetDataFinish) {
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
        // Guards against the message arriving after the fragment has detached.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final boolean isImage = getArguments().getBoolean("is_image");
        OnRecyclerItemClickListener defaultItemClickListener = new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int position, List<FileInfo> data) {
                onFileSelected(data.get(position));
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // An empty result shows the no-file image instead of the list.
        if (fileData != null && fileData.size() > 0) {
            noFilePage.setVisibility(View.GONE);
            rvDoc.setVisibility(View.VISIBLE);
            rvDoc.setLayoutManager(layoutManager);
            FolderDataRecycleAdapter folderDataRecycleAdapter = new FolderDataRecycleAdapter(getActivity(), fileData, isImage,defaultItemClickListener);
            rvDoc.setAdapter(folderDataRecycleAdapter);
        } else {
            noFilePage.setVisibility(View.VISIBLE);
            rvDoc.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the loader thread; getAllDocumentData is the query used here.
     */
    public void getFolderData(){
        // isGetDataFinish becomes true before message 1 is posted, so no loading dialog can
        // open after the message that dismisses it.
        isGetDataFinish = false;
        getAllDocumentData();

        isGetDataFinish = true;
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Get the documents of one type
     *
     * @param position 1 doc/docx, 2 xls/xlsx, 3 ppt/pptx, 4 pdf, 5 txt
     */
    public void getDocumentData(int position) {
        // Only DATA is read from these columns.
        String[] parm = {
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA};
        String selection = "";
        // Each case builds a LIKE filter on the path suffix. For example, 1 matches "report.doc"
        // and "report.docx".
        switch (position) {
            case 1:
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc' or " +
                        MediaStore.Files.FileColumns.DATA + " LIKE '%.docx')";
                break;
            case 2:
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls' or " +
                        MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx')";
                break;
            case 3:
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt' or " +
                        MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx')";
                break;
            case 4:
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf')";
                break;
            case 5:
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.txt')";
                break;
            default:
                break;
        }

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Rows are ordered by path descending, and no re-sort follows in this method.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), parm,
                selection, null, MediaStore.Files.FileColumns.DATA + " DESC");

        // The column index is looked up once rather than per row.
        int dataIdx = 0;
        if (cursor != null) {
            dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        }
        while (cursor.moveToNext()) {
            // path
            String path = cursor.getString(dataIdx);
            File file = new File(path);
            FileInfo fileInfo = FileSelectorUtil.getFileInfoFromFile(file);
            // Beyond the suffix filter, rows whose file is missing or is not a regular file are
            // skipped.
            if (("*".equals(fileNameFilter) || path.endsWith(fileNameFilter)) && file.exists() && file.isFile()) {
                fileData.add(fileInfo);
            }
        }

        cursor.close();
    }

    public void getAllDocumentData() {
        String[] parm = {
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA
        };
        // Eight suffixes ORed together cover every type that getDocumentData handles one at a
        // time.
        String selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc' or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.docx' or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.xls' or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx' or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt' or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx' or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf' or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.txt')";
        // Returns before querying when detached; getFolderData still posts message 1, so an empty
        // list is shown.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), parm,
                selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

        int dataIdx = 0, sizeIdx = 0;
        if (cursor != null) {
            dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            sizeIdx = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
        }
        while (cursor.moveToNext()) {
            // path
            String path = cursor.getString(dataIdx);
            long size = cursor.getLong(sizeIdx);
            File file = new File(path);
            FileInfo fileInfo = FileSelectorUtil.getFileInfoFromFile(file);
            // Zero-size rows are also dropped. For example, an existing "/d/a.pdf" with size 0 is
            // skipped.
            if (("*".equals(fileNameFilter) || path.endsWith(fileNameFilter)) && file.exists() && file.isFile() && size > 0) {
                fileData.add(fileInfo);
            }
        }
        cursor.close();

        // Re-orders the rows by the comparator, replacing the query's modification-date order.
        Collections.sort(fileData,comparator);
    }

    /**
     * Marks the entries that are in the current selection as selected.
     */
    public void changeFileSelect() {
        // Resets each entry to 0, then sets it to 1 when its path matches any path in
        // FileSelectorUtil's list.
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
