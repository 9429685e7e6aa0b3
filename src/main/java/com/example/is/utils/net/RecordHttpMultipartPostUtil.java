/*
 * Uploads one or more recorded files as a multipart request in the background while a horizontal
 * progress dialog is shown. For video (type 0) it also attaches a JPEG thumbnail of each file. The
 * duration and formatted size of the first file are worked out before sending. The outcome goes to
 * the caller's Handler rather than to onPostExecute: what 1011 carries a list of [server result,
 * duration in seconds, size text] with arg1 set to type, and 1012 signals failure. The path list
 * must hold at least one entry, because getFileSize reads index 0 outside any try.
 */
package com.example.is.utils.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.example.is.R;
import com.example.is.utils.net.http.ISHttpUtils;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.KeyValue;
import com.obvalia.httplibrary.RequestConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The String result type is never used for data; doInBackground always returns null, so the upload
 * outcome reaches the caller only through handler messages.
 */
public class RecordHttpMultipartPostUtil extends AsyncTask<String, Integer, String> {

    private static final String TAG = "HttpMultipartPost";

    private String url;
    private List<String> filePathList;
    private Context context;
    /**
     * 0 selects video handling (a thumbnail is added per file); the value is also echoed back as
     * arg1 of the success message.
     */
    private int type;

    private ProgressDialog progressDialog;
    /**
     * Receives 1011 on success and 1012 on failure; the library decides which thread the callbacks
     * run on, so this Handler decides where the message is handled.
     */
    private Handler handler;
    private String uuid;

    public RecordHttpMultipartPostUtil(Context context, List<String> filePathList, String url, String uuid, int type, Handler handler) {
        this.context = context;
        this.filePathList = filePathList;
        this.url = url;
        this.uuid = uuid;
        this.handler = handler;
        this.type = type;

    }

    @Override
    protected void onPreExecute() {
        // Created in onPreExecute on the UI thread, before doInBackground starts, so the upload
        // callbacks below always find a dialog to update or dismiss.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.uploading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * The varargs are ignored; all inputs come from the constructor fields.
     */
    protected String doInBackground(String... arg0) {
        RequestConfig requestConfig = new RequestConfig();
        // Connect and read timeouts of 60,000 ms, that is one minute each.
        requestConfig.setConnectTimeout(1000 * 60);
        requestConfig.setReadTimeout(1000 * 60);
        List<KeyValue> keyValueList = new ArrayList<>();
        // Each path adds "file", an optional "img", "localurl" and "uuid", so keys repeat across
        // files; two videos with thumbnails give eight fields.
        for (int i = 0; i < filePathList.size(); i++) {
            File file = new File(filePathList.get(i));
            keyValueList.add(new KeyValue("file", file));

            if (type == 0) {//视频
                Bitmap bitmap = getVideoThumb2(filePathList.get(i));
                if (bitmap != null) {
                    // Every thumbnail is written under the same name "abc_img", so the fixed path
                    // is deleted and rewritten for each video.
                    File imgFile = bitmap2File(bitmap, "abc_img");
                    keyValueList.add(new KeyValue("img", imgFile));
                }
            }

            keyValueList.add(new KeyValue("localurl", file.getAbsolutePath()));
            keyValueList.add(new KeyValue("uuid", uuid));
        }
        // Computed on the background thread before the request is started, and made final so the
        // callback below can capture the values.
        final long fileTime = getFileLenght();
        final String fileSize = getFileSize();
        ISHttpUtils.upload(url, null, keyValueList, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The success payload is a raw list whose order is fixed: index 0 the server
                // string, 1 the Long duration, 2 the size text; the receiver must read it in that
                // order.
                Message msg = new Message();
                msg.what = 1011;
                List list = new ArrayList();
                list.add(result);
                list.add(fileTime);
                list.add(fileSize);
                msg.obj = list;
                msg.arg1 = type;
                handler.sendMessage(msg);
            }

            @Override
            public void onFail(String code, String msg) {
                // Both failure overloads send the same empty 1012 message, so the code and text
                // are not passed on.
                handler.sendEmptyMessage(1012);
            }

            @Override
            public void onFail(int code, String msg) {
                handler.sendEmptyMessage(1012);
            }

            @Override
            public void onCancelled() {
                // Cancel and finish both close the dialog; the isShowing check keeps a second
                // dismiss from running if both are called.
                if (context != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFinish() {
                if (context != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onProgress(double progress) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Progress is scaled by 100 for the dialog's default maximum of 100, so 0.42
                    // shows as 42.
                    progressDialog.setProgress((int) (progress * 100));
                }
            }
        }, requestConfig);
        // Null goes to onPostExecute, which does nothing with it.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onCancelled() {
        // Only logs; this does not dismiss the dialog or stop the upload started in
        // doInBackground.
        Log.i(TAG, "onCancelled...");
    }

    private Bitmap getVideoThumb2(String path) {
        // MINI_KIND asks for the smaller thumbnail size; the method can return null, which the
        // caller checks before adding an "img" field.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    private File bitmap2File(Bitmap bitmap, String imgName) {
        // Any earlier file at this path is deleted first, so the new JPEG fully replaces it.
        File file = new File(ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/" + "image" + "/" + "/" + imgName + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 keeps JPEG compression at its highest quality setting.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return file;
            }
        } catch (IOException e) {
            // Opening the stream can fail, for example when the folder does not exist; null then
            // makes the caller skip the "img" field.
            return null;
        } finally {
            // Flush and close run on every path, including after an early return inside the try.
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Reads the duration of the first file only, through MediaPlayer, and turns milliseconds into
     * whole seconds (65,400 ms gives 65); any failure, including an empty list, gives 0.
     */
    private long getFileLenght() {
        long fileTime = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePathList.get(0));
            mediaPlayer.prepare();
            fileTime = mediaPlayer.getDuration() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            fileTime = 0;
        } finally {
            // Released in finally so the native player is freed even when prepare throws.
            mediaPlayer.release();
        }
        return fileTime;
    }

    // 转换文件大小
    private String getFileSize() {
        // The stream is opened only as a readability test: if opening fails, fileS stays 0 and the
        // size reads "0B" even when the file has a length.
        FileInputStream fis = null;
        long fileS = 0;
        File file = new File(filePathList.get(0));
        if (file != null && file.exists() && file.isFile()) {
            try {
                fis = new FileInputStream(file);
                fileS = file.length();
            } catch (Exception e) {
                fileS = 0;
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Always two decimal places; values from 1 B upward keep a non-empty integer part.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = null;
        // Thresholds are powers of 1024: 1536 bytes gives 1.5, shown as "1.50KB"; 3,145,728 bytes
        // gives "3.00MB".
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }


}
