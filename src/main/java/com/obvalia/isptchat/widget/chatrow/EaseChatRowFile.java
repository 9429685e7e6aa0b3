/*
 * Shows a file message as name, size and icon, reading them from one of two body types. Custom
 * bodies carry ready-made strings plus an icon URL loaded through Glide. Normal file bodies are
 * resolved to a local path, and the name and size are taken from the file itself.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.util.UriUtils;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.isptchat.R;

import java.io.File;
import java.util.Map;

/**
 * 文件消息：文件名、大小和图标。
 * 学校服务器上的文件是自定义消息（fileMessage，参数 fileName、fileSize、iconUrl），
 * 环信的文件消息取本地文件的名字和大小。
 */
public class EaseChatRowFile extends EaseChatRow {

    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageView fileIconView;

    public EaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_file : R.layout.ease_row_sent_file, this);
    }

    @Override
    protected void onFindViewById() {
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);
        fileIconView = (ImageView) findViewById(R.id.iv_file_icon);
    }

    @Override
    protected void onSetUpView() {
        // Custom bodies are tested first. Only string params are used, and a missing key sets the
        // view text to null.
        if (message.getBody() instanceof EMCustomMessageBody) {
            Map<String, String> params = ((EMCustomMessageBody) message.getBody()).getParams();
            fileNameView.setText(params.get("fileName"));
            fileSizeView.setText(params.get("fileSize"));
            // If the icon URL is missing or fails to load, the generic file icon is shown instead.
            Glide.with(context).load(params.get("iconUrl")).error(R.drawable.ease_file_icon).into(fileIconView);
        } else if (message.getBody() instanceof EMNormalFileMessageBody) {
            Uri fileUri = ((EMNormalFileMessageBody) message.getBody()).getLocalUri();
            // Without a local URI there is no path, so the else branch below runs with empty text.
            String filePath = fileUri == null ? null : UriUtils.getFilePath(context, fileUri);
            if (!IsStringUtil.isEmpty(filePath)) {
                File file = new File(filePath);
                fileNameView.setText(file.getName());
                // A path that no longer exists still shows its file name, but the size stays blank
                // instead of reporting zero.
                fileSizeView.setText(file.exists() ? FileUtils.formetFileSize(file.length()) : "");
            } else {
                // When the URI cannot be turned into a path, its last segment stands in for the
                // name.
                fileNameView.setText(fileUri == null ? "" : fileUri.getLastPathSegment());
                fileSizeView.setText("");
            }
            fileIconView.setImageResource(R.drawable.ease_file_icon);
        }
    }
}
