/*
 * Abstract base for the photo screens: it records the screen size, owns a MediaScanner, and turns
 * a camera return into a PhotoInfo that it hands to the subclass's takeResult. Its result helpers
 * report to FileSelect's static callback, with FileSelect's request code. They then close
 * PhotoSelectActivity and PhotoPreviewActivity through ActivityController.
 */
package com.obvalia.fileselectorlibrary.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.photoSelect.MediaScanner;
import com.obvalia.fileselectorlibrary.utils.photoSelect.PhotoUtils;

import java.util.ArrayList;

public abstract class PhotoBaseActivity extends BaseActivitySimple {
    /**
     * Fallback size, replaced by the display size in onCreate.
     */
    protected int mScreenWidth = 720;
    protected int mScreenHeight = 1280;
    protected static String mPhotoTargetFolder;
    private MediaScanner mMediaScanner;
    private Uri mTakePhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, since window features must be requested before any content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mMediaScanner = new MediaScanner(this);
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
        // Releases the scanner after the base class has run its own teardown.
        mMediaScanner.unScanFile();
    }

    /**
     * 显示提示消息
     * @param text 提示内容
     */
    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 final Intent data) {

        // 拍照返回
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK && mTakePhotoUri != null) {
                    String path = mTakePhotoUri.getPath();
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setPhotoId(PhotoUtils.getRandom(10000, 99999));
                    photoInfo.setPhotoPath(path);
                    updateGallery(path);
                    takeResult(photoInfo);
                } else {
                    toast(getString(R.string.take_photo_fail));
                    resultData(null);
                    finish();
                }
            } else {
                toast(getString(R.string.take_photo_fail));
                resultData(null);
                finish();
            }
        }
    }

    private void updateGallery(String filename) {
        // Scanned with the "image/jpeg" MIME type so the gallery picks up the new photo.
        mMediaScanner.scanFile(filename, "image/jpeg");
    }

    /**
     * 返回数据
     * @param datas 选中的照片
     */
    protected void resultData(ArrayList<PhotoInfo> datas) {
        // A non-empty list is reported as success. A null or empty list is reported as failure,
        // with the photo_list_empty message. The selection pages are closed in every case, even
        // without a callback.
        FileSelect.OnHanlderResultCallback callback = FileSelect.getCallback();
        int photoHashCode = FileSelect.getRequestCode();
        if (callback != null) {
            if (datas != null && datas.size() > 0) {
                callback.onHanlderSuccess(photoHashCode, datas);
            } else {
                callback.onHanlderFailure(photoHashCode, getString(R.string.photo_list_empty));
            }

        }
        finishPhotoSelectPage();
    }

    /**
     * 返回失败结果
     * @param error 错误信息
     * @param isSleepFinish 是否延迟跳出
     */
    protected void resultFailure(String error, boolean isSleepFinish) {
        FileSelect.OnHanlderResultCallback callback = FileSelect.getCallback();
        int photoHashCode = FileSelect.getRequestCode();
        if (callback != null) {
            callback.onHanlderFailure(photoHashCode, error);
        }

        // With isSleepFinish the pages close after 500 ms through mFinishHanlder; otherwise they
        // close at once.
        if(isSleepFinish){
            mFinishHanlder.sendEmptyMessageDelayed(0,500);
        }else{
            finishPhotoSelectPage();
        }
    }

    /**
     * Created with no Looper argument, so it runs on the thread that built the activity. Any
     * message it receives closes the selection pages.
     */
    protected Handler mFinishHanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finishPhotoSelectPage();
        }
    };


    private void finishPhotoSelectPage(){
        ActivityController.finishSingleActivityByClass(PhotoSelectActivity.class);
        ActivityController.finishSingleActivityByClass(PhotoPreviewActivity.class);
    }

    /**
     * 完成图片选择
     *
     * @param photoInfo 照片实体
     */
    protected abstract void takeResult(PhotoInfo photoInfo);


}
