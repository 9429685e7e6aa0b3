/*
 * Shared base for selector fragments. Lists report taps through OnRecyclerItemClickListener.
 * onFileSelected puts the chosen file's path in a "path" extra with RESULT_OK, calls
 * FileSelectorUtil.cleanFileInfo, and finishes the host activity.
 */
package com.obvalia.fileselectorlibrary.fragments;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obvalia.fileselectorlibrary.model.FileInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelectorUtil;

import java.util.List;

abstract public class BaseFileSelectorFragment extends Fragment {

    // item click callback
    public interface OnRecyclerItemClickListener{
        void onItemClick(final int position, final List<FileInfo> data);
    }

    public void onFileSelected(FileInfo fileInfo){
        // Without a live activity there is nothing to return a result to, so the selection is
        // dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("path", fileInfo.getFilePath());
        getActivity().setResult(Activity.RESULT_OK, intent);

        FileSelectorUtil.cleanFileInfo();
        getActivity().finish();
    }

}
