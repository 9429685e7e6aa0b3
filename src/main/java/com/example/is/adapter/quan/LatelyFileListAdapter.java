/*
 * Lists recent files from FileInfo entries, showing each file's name, its time text and an icon
 * picked from the file name. Views are recycled, with a holder kept in the view tag.
 */
package com.example.is.adapter.quan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.is.R;
import com.obvalia.fileselectorlibrary.model.FileInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelectorUtil;

import java.util.ArrayList;

public class LatelyFileListAdapter extends BaseAdapter {

    private ArrayList<FileInfo> list;
    private Context mContext;

    public LatelyFileListAdapter(ArrayList<FileInfo> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FileInfo getItem(int i) {
        // An index at or past the end returns null instead of throwing. A negative index still
        // reaches list.get.
        if (i < list.size()) {
            return list.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A view is inflated only when none is given. The holder check below is separate, so a
        // recycled view that has no holder tag still gets one built.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lately_file_item, viewGroup, false);
        }
        ViewHolder mHolder;
        mHolder = (ViewHolder) convertView.getTag();
        if (mHolder == null) {
            mHolder = new ViewHolder();
            mHolder.iconView = (ImageView)convertView.findViewById(R.id.file_icon);
            mHolder.fileNameView = (TextView)convertView.findViewById(R.id.txt_file_name);
            mHolder.fileTimeView = (TextView)convertView.findViewById(R.id.txt_file_time);
            convertView.setTag(mHolder);
        }
        mHolder.fileNameView.setText(list.get(i).getFileName());
        mHolder.fileTimeView.setText(list.get(i).getTime());
        // FileSelectorUtil.getFileTypeImageId chooses the icon resource from the file name alone,
        // so two files with the same name ending show the same icon.
        mHolder.iconView.setImageResource(FileSelectorUtil.getFileTypeImageId(list.get(i).getFileName()));
        return convertView;
    }

    private static class ViewHolder{
        public TextView fileNameView;
        public TextView fileTimeView;
        public ImageView iconView;
    }
}
