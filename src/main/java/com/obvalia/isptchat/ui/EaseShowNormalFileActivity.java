/*
 * Downloads the attachment of a plain file message passed in the "msg" extra and shows its
 * progress. On success it opens the local file with a matching app and closes, and on failure it
 * shows a toast and closes. The status callback is set on the message before downloadAttachment
 * starts, so progress and the result reach this screen. Each callback hops to the UI thread.
 */
package com.obvalia.isptchat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.util.UriUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.model.EaseCompat;

/**
 * 下载文件消息的附件（extra "msg"），下载完成后用系统应用打开
 */
public class EaseShowNormalFileActivity extends Activity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_show_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView fileNameView = (TextView) findViewById(R.id.tv_file_name);

        final EMMessage message = getIntent().getParcelableExtra("msg");
        // Without a message, or with a body that is not a plain file body, there is nothing to
        // download, so the screen closes at once.
        if (message == null || !(message.getBody() instanceof EMNormalFileMessageBody)) {
            ToastUtil.showToast(this, R.string.ease_file_not_exist);
            finish();
            return;
        }
        final EMNormalFileMessageBody body = (EMNormalFileMessageBody) message.getBody();
        // Shows the last path segment of the local URI as the file name, or an empty string when
        // there is no URI yet.
        fileNameView.setText(body.getLocalUri() == null ? "" : body.getLocalUri().getLastPathSegment());

        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    // Skips the work if the screen is already closing, for example when the user
                    // left before the download finished.
                    if (isFinishing()) {
                        return;
                    }
                    // The MIME type is taken from the downloaded file's URI so the system can pick
                    // an app that handles it.
                    EaseCompat.openFile(body.getLocalUri(), UriUtils.getFileMimeType(EaseShowNormalFileActivity.this, body.getLocalUri()),
                            EaseShowNormalFileActivity.this);
                    finish();
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    ToastUtil.showToast(EaseShowNormalFileActivity.this, getString(R.string.ease_download_file_failed, error));
                    finish();
                });
            }

            @Override
            public void onProgress(int progress, String status) {
                // progress is passed straight to the ProgressBar, so its max must match the SDK's
                // progress scale.
                runOnUiThread(() -> progressBar.setProgress(progress));
            }
        });
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }
}
