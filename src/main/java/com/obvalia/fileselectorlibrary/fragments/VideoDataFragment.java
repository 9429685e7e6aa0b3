/*
 * Lists the videos MediaStore knows about, optionally narrowed by a file-name suffix, and lets the
 * user pick one. onCreate starts a worker thread that fills fileData through getVideo, sets
 * isGetDataFinish and posts message 1 to mHandler. The handler closes the loading dialog and binds
 * the list to the RecyclerView, or shows the no-file page when nothing was found. A loading dialog
 * appears if the page is shown while the load is still running, whether the hint comes before
 * onCreate or later through setUserVisibleHint. Picked rows go to the base class's onFileSelected,
 * and changeFileSelect re-marks rows against FileSelectorUtil's shared selection.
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

public class VideoDataFragment extends BaseFileSelectorFragment {

    private RecyclerView rvDoc;
    private ImageView noFilePage;
    private String fileNameFilter;
    private ProgressDialog progressDialog;

    private ArrayList<FileInfo> fileData = new ArrayList<>();
    /**
     * Latest visibility hint; getData reads it to decide whether to show the dialog when the load
     * starts.
     */
    private boolean isVisibleToUser = false;
    /**
     * Becomes true once the load has run, before its message is posted; setUserVisibleHint
     * reads it to decide whether a loading dialog is still needed.
     */
    private volatile boolean isGetDataFinish = false;
    public FileTimeComparator comparator = new FileTimeComparator();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the load here lets it finish before the view is built, in which case
        // onCreateView binds it at once.
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        rvDoc = view.findViewById(R.id.rv_doc);
        noFilePage = view.findViewById(R.id.error_page);
        // Binds only a finished, non-empty list; an unfinished load is bound later by the handler
        // on message 1.
        if (isGetDataFinish && fileData != null && fileData.size() > 0) {
            initData();
        }
        return view;
    }

    private void getData() {
        // Covers a visibility hint that arrived before onCreate; hints that arrive later are
        // handled in setUserVisibleHint.
        if (isVisibleToUser) {
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        Bundle bundle = getArguments();
        fileNameFilter = bundle.getString("fileFilter");
        // "*" means no suffix filter, so every MediaStore row is kept.
        if (IsStringUtil.isEmpty(fileNameFilter)) {
            fileNameFilter = "*";
        }
        // The MediaStore query and disk checks stay off the main thread; results come back through
        // mHandler.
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
    public void setUserVisibleHint(boolean isVisibleToUser){
        //fragment 滑动到该页面调用此方法
        this.isVisibleToUser = isVisibleToUser;
        // Shows a dialog only when the page becomes visible while the load is unfinished, no
        // dialog is already showing and the fragment is attached; if the hint arrives mid-load a
        // dialog appears and message 1 later closes it.
        if (isVisibleToUser && !isGetDataFinish) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                if ((getActivity() != null) && (isAdded() && !getActivity().isFinishing())) {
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
        // Skips binding when the fragment is detached or its activity is gone or finishing, since
        // getActivity() backs the layout manager and adapter.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            Bundle bundle = getArguments();
            //是否是图片
            boolean isImageData = bundle.getBoolean("is_image");
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            OnRecyclerItemClickListener onRecyclerItemClickListener = new OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(int position, List<FileInfo> fileData) {
                    // Uses the list the adapter hands back, indexed by the clicked position.
                    FileInfo fileInfo = fileData.get(position);
                    onFileSelected(fileInfo);
                }
            };

            // An empty result, including one from a load that returned without an activity, shows
            // the no-file page instead of the list.
            if (fileData != null && fileData.size() > 0) {
                noFilePage.setVisibility(View.GONE);
                rvDoc.setVisibility(View.VISIBLE);
                rvDoc.setLayoutManager(manager);
                FolderDataRecycleAdapter recycleAdapter = new FolderDataRecycleAdapter(getActivity(), fileData, isImageData, onRecyclerItemClickListener);
                rvDoc.setAdapter(recycleAdapter);
            } else {
                noFilePage.setVisibility(View.VISIBLE);
                rvDoc.setVisibility(View.GONE);
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Dismisses whichever dialog was created last, from either getData or
                // setUserVisibleHint, before binding the list.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                initData();

            }
            super.handleMessage(msg);
        }
    };

    /**
     * 子线程跑数据  跑完数据后去主线程加载数据
     */

    public void getFolderData() {
        // Cleared first so a visibility hint during the load still shows the dialog; set again
        // before the message so the handler and onCreateView see a finished list.
        isGetDataFinish = false;

        getVideo();

        isGetDataFinish = true;

        mHandler.sendEmptyMessage(1);
    }

    public void getVideo() {
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME};

        //projection用于指定需要查询出来的列，null的时候会查询出所有的列，类似于“select *”

        //selection参数用于指定查询条件， null表示不指定查询条件，类似于select里面的where字句

        //selectionArgs参数  
        //配合selection使用，即使selection参数中有?，后面的selectionArgs数组中的每个字符串按照出现的顺序依次将替换selection参数中的？，这里并不需要   

        //sortOrder参数 表示指定查询结果的排序顺序，DATE_MODIFIED  desc   按照时间逆序排列，即最近的文件放在最前面

        Activity activity = getActivity();
        // With no activity nothing is queried, but getFolderData still marks the load finished and
        // posts message 1.
        if (activity == null) {
            return;
        }
        Cursor moveCursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + "  desc");

        while (moveCursor.moveToNext()) {
            String videoPath = moveCursor.getString(moveCursor.getColumnIndex(MediaStore.Video.Media.DATA));
            File file = new File(videoPath);
            FileInfo fileInfo = FileSelectorUtil.getFileInfoFromFile(file);
            // With filter ".mp4", "/sdcard/a.mp4" is kept only if it exists as a regular file and
            // "/sdcard/a.avi" is dropped; with "*" every row is kept without checking the disk.
            if ("*".equals(fileNameFilter) || (videoPath.endsWith(fileNameFilter) && file.exists() && file.isFile())) {
                fileData.add(fileInfo);
            }
        }
        moveCursor.close();
        // Re-sorts with FileTimeComparator, so the final order is the comparator's rather than the
        // query's.
        Collections.sort(fileData, comparator);
    }

    /**
     * Clears every row's mark, then sets it to 1 when its path equals the path of any entry in
     * FileSelectorUtil's selection; duplicate selected entries still give 1.
     */
    public void changeFileSelect() {
        for (FileInfo info : fileData) {
            info.setIsSelect(0);
            for (FileInfo selectedInfo : FileSelectorUtil.getFileInfoData()) {
                if (selectedInfo.getFilePath().equals(info.getFilePath())) {
                    info.setIsSelect(1);
                }
            }
        }
    }
}
