/*
 * Handles the system download-complete broadcast by looking up that download's row in
 * DownloadManager. Only when the status is failed does it log the reason, show a toast and remove
 * the entry; a successful download is only logged. Broadcasts with another action, with no
 * download id, or arriving when DownloadManager is unavailable are ignored.
 */
package com.example.is.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.example.is.R;
import com.obvalia.base.Utils.ToastUtil;

/**
 * 系统 DownloadManager 下载完成（ACTION_DOWNLOAD_COMPLETE）的广播：
 * 查询该下载的状态，失败时提示并移除这条下载记录（成功后的安装由 AppUpdateUtil 自己监听处理）
 */
public class SysDownloadReceiver extends BroadcastReceiver {

    private static final String TAG = "SysDownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId == -1) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }
        // -1 matches neither SUCCESSFUL nor FAILED, so if the query finds no row or throws,
        // nothing happens beyond the log.
        int status = -1;
        int reason = 0;
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            // moveToFirst is false for an unknown or already removed id, which leaves status at
            // -1.
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            }
        } catch (Exception e) {
            Log.e(TAG, "query download failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            Log.i(TAG, "download " + downloadId + " finished");
        } else if (status == DownloadManager.STATUS_FAILED) {
            Log.e(TAG, "download " + downloadId + " failed, reason " + reason);
            ToastUtil.showToast(context, R.string.download_file_failed);
            // Removing the entry drops the failed download from DownloadManager, together with any
            // partial file it wrote.
            downloadManager.remove(downloadId);
        }
    }
}
