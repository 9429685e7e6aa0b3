/*
 * Adds files to the media store through a single MediaScannerConnection. scanFile records the path
 * and MIME type. It then either scans at once when already connected, or connects first, in which
 * case onMediaScannerConnected scans the recorded file. Each finished scan disconnects again.
 */
package com.obvalia.fileselectorlibrary.utils.photoSelect;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 把新文件（如拍的照片）加入媒体库，让相册能看到它
 */
public class MediaScanner {

    private final MediaScannerConnection mediaScanConn;
    private String filePath;
    private String fileType;

    public MediaScanner(Context context) {
        mediaScanConn = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                // A connection made with no recorded file does nothing. If scanFile runs twice
                // before the connection is up, only the second path is scanned.
                if (filePath != null) {
                    mediaScanConn.scanFile(filePath, fileType);
                }
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Because each scan ends by disconnecting, the next scanFile call connects again.
                mediaScanConn.disconnect();
            }
        });
    }

    /**
     * 扫描一个文件
     *
     * @param filePath 文件路径
     * @param fileType MIME 类型，如 image/jpeg
     */
    public void scanFile(String filePath, String fileType) {
        this.filePath = filePath;
        this.fileType = fileType;
        if (mediaScanConn.isConnected()) {
            mediaScanConn.scanFile(filePath, fileType);
        } else {
            mediaScanConn.connect();
        }
    }

    /**
     * 断开与扫描服务的连接
     */
    public void unScanFile() {
        if (mediaScanConn.isConnected()) {
            mediaScanConn.disconnect();
        }
    }
}
