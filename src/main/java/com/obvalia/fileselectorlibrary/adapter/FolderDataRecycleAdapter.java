/*
 * Shows a list of FileInfo rows, each inflated from adapter_folder_data_item with a name, a
 * size-plus-time line, an icon and a check mark. When isImage is set, Glide loads the icon from
 * the file itself, with the type icon as placeholder and error image; otherwise the type icon is
 * set directly. FileSelectorUtil.maxSelectCount is read on every bind and every click. Above 1,
 * the check mark shows and a click toggles selection through FileSelectorUtil.toggleSelect;
 * otherwise a click goes to the listener with the position and the whole list.
 */
package com.obvalia.fileselectorlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.fragments.BaseFileSelectorFragment;
import com.obvalia.fileselectorlibrary.model.FileInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelectorUtil;

import java.io.File;
import java.util.List;

/**
 * 图片、文档、音频、视频页的文件列表。图片和视频（isImage）显示缩略图，其它显示类型图标。
 * 单选时点击交给 OnRecyclerItemClickListener；多选时点击切换选中。
 */
public class FolderDataRecycleAdapter extends RecyclerView.Adapter<FolderDataRecycleAdapter.FileViewHolder> {

    private final Context mContext;
    /**
     * The list is kept by reference, not copied, so whoever changes it must call a notify method;
     * a null list shows no rows.
     */
    private final List<FileInfo> mData;
    private final boolean isImage;
    private final BaseFileSelectorFragment.OnRecyclerItemClickListener mListener;

    public FolderDataRecycleAdapter(Context context, List<FileInfo> data, boolean isImage,
                                    BaseFileSelectorFragment.OnRecyclerItemClickListener listener) {
        this.mContext = context;
        this.mData = data;
        this.isImage = isImage;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_folder_data_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FileViewHolder holder, int position) {
        final FileInfo fileInfo = mData.get(position);
        holder.nameView.setText(fileInfo.getFileName());
        // Two spaces separate the formatted size from the display time, the same format
        // FileSelectorView uses for file rows.
        holder.infoView.setText(FileSelectorUtil.FormetFileSize(fileInfo.getFileSize()) + "  " + fileInfo.getTime());

        // The icon is chosen from the file name, and for thumbnails it stays as the fallback while
        // loading or on failure.
        int typeIcon = FileSelectorUtil.getFileTypeImageId(fileInfo.getFileName());
        if (isImage) {
            Glide.with(mContext)
                    .load(new File(fileInfo.getFilePath()))
                    .placeholder(typeIcon)
                    .error(typeIcon)
                    .centerCrop()
                    .into(holder.iconView);
        } else {
            holder.iconView.setImageResource(typeIcon);
        }

        // The mode is read on each bind, so a change of maxSelectCount appears only as rows are
        // bound again.
        if (FileSelectorUtil.maxSelectCount > 1) {
            holder.checkView.setVisibility(View.VISIBLE);
            // A row counts as checked only when isSelect is exactly 1; any other value shows it
            // unchecked.
            holder.checkView.setSelected(fileInfo.getIsSelect() == 1);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the bound position goes stale after
                // inserts or removals; NO_POSITION means the row is leaving or the data was just
                // reset, so the click is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if (FileSelectorUtil.maxSelectCount > 1) {
                    FileSelectorUtil.toggleSelect(mContext, fileInfo);
                    // Redraws only this row, so its check mark shows the new state.
                    notifyItemChanged(adapterPosition);
                } else if (mListener != null) {
                    // In single-select mode with no listener, a click does nothing.
                    mListener.onItemClick(adapterPosition, mData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView infoView;
        ImageView checkView;

        FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_file_icon);
            nameView = itemView.findViewById(R.id.tv_file_name);
            infoView = itemView.findViewById(R.id.tv_file_info);
            checkView = itemView.findViewById(R.id.iv_file_check);
        }
    }
}
