/*
 * Presenter for file chat messages: it builds EaseChatRowFile rows and, on a bubble tap, tries to
 * open the file from the message's local URI. It first tries a plain file path, then the URI with
 * its MIME type, and otherwise hands the whole message to EaseShowNormalFileActivity.
 */
package com.obvalia.isptchat.widget.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.util.UriUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.isptchat.model.EaseCompat;
import com.obvalia.isptchat.ui.EaseShowNormalFileActivity;
import com.obvalia.isptchat.widget.chatrow.EaseChatRow;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowFile;

import java.io.File;

public class EaseChatFilePresenter extends EaseChatRowPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowFile(cxt, message, position, adapter);
    }

    /**
     * This only delegates to the parent, so receive handling is the same as in
     * EaseChatRowPresenter.
     */
    @Override
    protected void handleReceiveMessage(EMMessage message) {
        super.handleReceiveMessage(message);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        Uri fileUri = ((EMNormalFileMessageBody) message.getBody()).getLocalUri();
        // An empty or unresolved path leaves file null and falls through to the URI check below.
        String filePath = UriUtils.getFilePath(getContext(), fileUri);
        File file = null;
        if (!IsStringUtil.isEmpty(filePath)) {
            file = new File(filePath);
        }
        if (file != null && file.exists()) {
            // The casts to Activity assume the presenter's context is an Activity; any other
            // context throws ClassCastException.
            EaseCompat.openFile(file, (Activity) getContext());
        } else {
            if (UriUtils.isFileExistByUri(getContext(), fileUri)) {
                String fileMimeType = UriUtils.getFileMimeType(getContext(), fileUri);
                EaseCompat.openFile(fileUri, fileMimeType, (Activity) getContext());
            } else {
                // Neither a path nor the URI gives an existing file, so the message itself is
                // passed to the viewer screen under the "msg" extra.
                getContext().startActivity(new Intent(getContext(), EaseShowNormalFileActivity.class).putExtra("msg", message));
            }
        }
    }

}
