/*
 * Shows an image message and opens it on tap. An existing local file is preferred both for display
 * and for opening, and the same helper decides this in both places. Otherwise the thumbnail or
 * remote URL is loaded for display, and the remote URL is opened with an image MIME type.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.model.EaseCompat;

import java.io.File;

/**
 * 图片消息：有本地文件时显示本地文件，否则显示服务器上的缩略图；点击用系统应用查看
 */
public class EaseChatRowImage extends EaseChatRow {

    private ImageView imageView;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_picture : R.layout.ease_row_sent_picture, this);
    }

    @Override
    protected void onFindViewById() {
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void onSetUpView() {
        // The cast assumes this row is only built for image bodies. Any other body type throws
        // ClassCastException here.
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        File localFile = getLocalFile(body);
        if (localFile != null) {
            Glide.with(context).load(localFile).placeholder(R.drawable.ease_default_image).into(imageView);
        } else {
            // The thumbnail is preferred. The full remote URL is used only when the thumbnail URL
            // is empty, for example before the server fills it in.
            String url = IsStringUtil.isEmpty(body.getThumbnailUrl()) ? body.getRemoteUrl() : body.getThumbnailUrl();
            Glide.with(context).load(url).placeholder(R.drawable.ease_default_image).error(R.drawable.ease_default_image).into(imageView);
        }
    }

    /**
     * Returns null in three cases: the body has no local URI, the URI cannot be resolved to a
     * path, or the file at that path is gone. Callers treat null as "use the network copy".
     */
    private File getLocalFile(EMImageMessageBody body) {
        if (body.getLocalUri() == null) {
            return null;
        }
        String path = FileUtils.uriToPath(context, body.getLocalUri());
        if (IsStringUtil.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    @Override
    protected void onBubbleClick() {
        // Opening needs an activity, so without one the click does nothing.
        if (activity == null) {
            return;
        }
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        File localFile = getLocalFile(body);
        if (localFile != null) {
            EaseCompat.openFile(localFile, activity);
        } else if (!IsStringUtil.isEmpty(body.getRemoteUrl())) {
            EaseCompat.openFile(Uri.parse(body.getRemoteUrl()), "image/*", activity);
        }
    }
}
