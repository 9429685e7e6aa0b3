/*
 * Shows a list of images full screen, one per page in a swipeable pager, where each entry is
 * either a URL or a base64 string as flagged by isBase64. onCreate, onNewIntent and the saved
 * state all fill photoUrlList and fromLoc, then install MyAdapter, which builds a PhotoView per
 * page and loads it through loadImage with Glide. A tap on a photo closes the screen and a long
 * press opens the popup from saveImageToLoacl, whose buttons save the image, scan it for a QR
 * code, or share it. Saving always goes through Glide to get image bytes, then savaBitmap writes
 * them to disk and adds them to the album.
 */
package com.example.is.activities.tool;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.chat.ChatActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.chat.ChatShareUtil;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.thirdparty.zbar.lib.RecognizeQrcodeUtil;
import com.example.is.utils.tool.MediaScanUtil;
import com.example.is.utils.tool.SaveUtils;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.Utils.ui.customView.ViewPagerFixed;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.fileselectorlibrary.utils.ui.zoonview.PhotoView;
import com.obvalia.fileselectorlibrary.utils.ui.zoonview.PhotoViewAttacher;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * function:大图浏览页
 */

public class BigPhotoViewActivity extends BaseActivitySimple {
    /**
     * The same three keys are used for launch intent extras and for the saved-state bundle, so a
     * restored activity reads its list the same way a fresh one does.
     */
    private final static String INTENT_KEY_URL_LIST="urllist";
    private final static String INTENT_KEY_POSITION="position";
    private final static String INTENT_KEY_BASE64_LIST="base64List";
    private ViewPagerFixed viewPager;
    /**
     * Holds URLs or base64 strings, never a mix; isBase64 says which, and the adapter, the
     * long-press menu and the saved state all read it.
     */
    private ArrayList<String> photoUrlList=new ArrayList<>();
    /**
     * Set only from the intent or the saved bundle and reset to 0 when it points past the end;
     * page swipes change firstPosition, not this field.
     */
    private int fromLoc=0;  //图片的下标
    /**
     * Index of the page last reported as selected; it starts at 0, decides which page shows the
     * spinner in instantiateItem, and is the entry the attacher long-press handlers save.
     */
    private int firstPosition;  //图片的下标
    /**
     * One spinner shared by all pages: instantiateItem shows it for the selected page and
     * whichever Glide load finishes first dismisses it.
     */
    private ProgressDialog pd;
    private final int MSG_WHAT_FAILED=2;
    private final int MSG_WHAT_NO_PERMISSION=3;
    /**
     * Created once and reused; saveImageToLoacl replaces its content view and button handlers on
     * every long press.
     */
    private PopupWindow pop;
    /**
     * Chosen together with photoUrlList; when true, every load, save, QR scan and share decodes
     * the entry with base64ToBytes before use.
     */
    private boolean isBase64=false;
    /**
     * Copied from the login info in onCreate; only opChatActivity reads them, to build the chat
     * init request.
     */
    private String userID,chatName,schoolID,schoolIP,chatImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which comes two lines
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_big_photo_view);
        // 设置视图变量
        setVies();
        // A non-null bundle means the activity is being recreated, so the list and index come from
        // onSaveInstanceState rather than the intent.
        if(savedInstanceState!=null){
            photoUrlList=savedInstanceState.getStringArrayList(INTENT_KEY_URL_LIST);
            fromLoc=savedInstanceState.getInt(INTENT_KEY_POSITION);
            // The URL list wins only if it is non-null, non-empty and has a non-empty entry at
            // fromLoc (at 0 when fromLoc is past its end); otherwise the base64 list is used and
            // every later load and save decodes entries as base64 instead of treating them as URLs.
            if(photoUrlList==null||photoUrlList.size()==0||TextUtils.isEmpty(photoUrlList.get(fromLoc<photoUrlList.size()?fromLoc:0))) {   //urllist为空的话就采用base64方式展示
                photoUrlList = savedInstanceState.getStringArrayList(INTENT_KEY_BASE64_LIST);
                isBase64=true;
            }
            //开始的位置判断和更正
            if(fromLoc>photoUrlList.size()-1){
                fromLoc=0;
            }
        }else {
            // A fresh launch reads the list chosen by startActivity or startActivityWithBase64;
            // the position extra defaults to 0.
            Intent intent=getIntent();
            if(intent!=null) {
                photoUrlList=intent.getStringArrayListExtra(INTENT_KEY_URL_LIST);
                fromLoc=intent.getIntExtra(INTENT_KEY_POSITION,0);
                if(photoUrlList==null||photoUrlList.size()==0||TextUtils.isEmpty(photoUrlList.get(fromLoc<photoUrlList.size()?fromLoc:0))){   //urllist为空的话就采用base64方式展示
                    photoUrlList=intent.getStringArrayListExtra(INTENT_KEY_BASE64_LIST);
                    isBase64=true;
                }
                //开始的位置判断和更正
                if(fromLoc>photoUrlList.size()-1){
                    fromLoc=0;
                }
            }
        }
        //用户信息获取
        LoginResultInfoBean infoBean=((ISApplication)getApplication()).getLoginInfo();
        userID=infoBean.getUserID();
        chatName=infoBean.getChatName();
        schoolID=infoBean.getSchoolID();
        schoolIP=infoBean.getSchoolIp();
        chatImg=infoBean.getChatPhoto();
        String downloadPicMessage = getResources().getString(R.string.download_pic);
        // The spinner is built before the adapter is set, because instantiateItem calls pd.show()
        // as soon as the pager creates its first page.
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(downloadPicMessage);
        // An empty list shows an error toast and closes the activity without setting an adapter.
        if(photoUrlList.size()>0){
            viewPager.setAdapter(new MyAdapter());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Records the new page so the long-press handlers created below save the
                    // visible image.
                    firstPosition=i;
                    // Every page the pager currently holds as a child, the selected one and its
                    // kept neighbours, gets a fresh attacher carrying the tap-to-close and
                    // long-press menu behaviour.
                    int size=viewPager.getChildCount();
                    for (int n = 0; n < size; n++) {
                        View layout=viewPager.getChildAt(n);
                        if (layout !=null) {
                            try {
                                if (layout instanceof PhotoView) {
                                    PhotoView imageView = (PhotoView) layout;
                                    PhotoViewAttacher attacher=new PhotoViewAttacher(imageView);
                                    attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                        @Override
                                        public void onPhotoTap(View view, float v, float v1) {
                                            ActivityController.finishSingleActivity(BigPhotoViewActivity.this);
                                        }
                                    });
                                    // The long-press reads the list at the selected page, the
                                    // one that is shown.
                                    attacher.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View view) {
                                            saveImageToLoacl(photoUrlList.get(firstPosition));
                                            return false;
                                        }
                                    });
                                    attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // Jumps straight to the start index without animation; for example, a tap on the third
            // thumbnail arrives as fromLoc 2 and opens on that page.
            viewPager.setCurrentItem(fromLoc,false);
        }else {
            ToastUtil.showToast(this,getString(R.string.toast_image_url_error));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity is being reused for a new launch, so the mode is reset before the new
        // extras are read; otherwise an earlier base64 launch would leave isBase64 true for a URL
        // list.
        if(intent!=null) {
            isBase64=false;
            photoUrlList=intent.getStringArrayListExtra(INTENT_KEY_URL_LIST);
            fromLoc=intent.getIntExtra(INTENT_KEY_POSITION,0);
            if(photoUrlList==null||photoUrlList.size()==0||TextUtils.isEmpty(photoUrlList.get(fromLoc<photoUrlList.size()?fromLoc:0))){   //urllist为空的话就采用base64方式展示
                photoUrlList=intent.getStringArrayListExtra(INTENT_KEY_BASE64_LIST);
                isBase64=true;
            }
            //开始的位置判断和更正
            if(fromLoc>photoUrlList.size()-1){
                fromLoc=0;
            }
        }
        if(photoUrlList.size()>0){
            // A new adapter replaces the old one, so pages from the previous list are discarded
            // and rebuilt from the new entries.
            viewPager.setAdapter(new MyAdapter());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    firstPosition=i;
                    int size=viewPager.getChildCount();
                    for (int n = 0; n < size; n++) {
                        View layout=viewPager.getChildAt(n);
                        if (layout !=null) {
                            try {
                                if (layout instanceof PhotoView) {
                                    PhotoView imageView = (PhotoView) layout;
                                    PhotoViewAttacher attacher=new PhotoViewAttacher(imageView);
                                    attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                        @Override
                                        public void onPhotoTap(View view, float v, float v1) {
                                            ActivityController.finishSingleActivity(BigPhotoViewActivity.this);
                                        }
                                    });
                                    attacher.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View view) {
                                            saveImageToLoacl(photoUrlList.get(firstPosition));
                                            return false;
                                        }
                                    });
                                    attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // Moves to the start index of the new launch without animation, as onCreate does.
            viewPager.setCurrentItem(fromLoc,false);
        }else {
            ToastUtil.showToast(this,getString(R.string.toast_image_url_error));
            finish();
        }
        // The base class is called last, after the new list is already on screen.
        super.onNewIntent(intent);
    }

    private void setVies(){
        viewPager= (ViewPagerFixed) findViewById(R.id.viewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the list under the key for its mode; for example, in base64 mode only the base64
        // key is written, so on restore the URL list reads as null and onCreate falls back to
        // base64 as intended.
        outState.putInt(INTENT_KEY_POSITION, fromLoc);
        outState.putStringArrayList(isBase64 ? INTENT_KEY_BASE64_LIST : INTENT_KEY_URL_LIST, photoUrlList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds one zoomable PhotoView per entry of photoUrlList and removes it when the pager drops
     * the page.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoUrlList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Each page closes the screen on a tap and opens the save menu on a long press,
            // independent of the attachers added in onPageSelected.
            PhotoView photoView = new PhotoView(container.getContext());   //单击退出、长按弹出保存菜单
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    ActivityController.finishSingleActivity(BigPhotoViewActivity.this);
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Uses the position captured when the page was built, so a long press saves
                    // this page's own entry.
                    saveImageToLoacl(photoUrlList.get(position));
                    return false;
                }
            });
            loadImage(photoUrlList.get(position),photoView);
            // FIT_CENTER shows the whole image scaled to fit inside the page, so it is never
            // cropped.
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            // Only the selected page shows the spinner, so neighbours built in the background do
            // not open it.
            if(position==firstPosition){
                pd.show();
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem; isViewFromObject relies on the page
            // object being that same view.
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }

    /**
     * Base64 entries are decoded to bytes before being handed to Glide; plain entries are
     * passed to Glide as URLs. Both show a black placeholder and, on failure, replace it with
     * quan_loading_img after closing the spinner.
     */
    private void loadImage(String url, final PhotoView view){
        // Glide can't take a base64 string as a source, so the string is decoded to raw image
        // bytes first; a string that fails to decode gives null here.
        if(isBase64){   //如果是base64 就要转成byte[]再加载
            byte[] bytes=base64ToBytes(url);
            Glide.with(this)
                    .load(bytes)
                    .placeholder(new ColorDrawable(Color.BLACK))
                    .crossFade()
                    .into(new GlideDrawableImageViewTarget(view){
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                            super.onResourceReady(drawable, anim);
                            // The spinner is shared, so the check keeps a second finishing page
                            // from dismissing a dialog that is already closed.
                            if(pd!=null&&pd.isShowing()) {
                                pd.dismiss();
                            }
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if(pd!=null&&pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Runs after the base failure handling, so the fixed quan_loading_img
                            // image replaces whatever that handling left in the view.
                            view.setImageResource(R.drawable.quan_loading_img);
                        }
                    });
        }else {
            Glide.with(this)
                    .load(url)
                    .placeholder(new ColorDrawable(Color.BLACK))
                    .crossFade()
                    .into(new GlideDrawableImageViewTarget(view){
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                            super.onResourceReady(drawable, anim);
                            if(pd!=null&&pd.isShowing()) {
                                pd.dismiss();
                            }
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if(pd!=null&&pd.isShowing()) {
                                pd.dismiss();
                            }
                            view.setImageResource(R.drawable.quan_loading_img);
                        }
                    });
        }
    }



    /**
     * Opens the action popup for one image entry (a URL or base64 string, matching isBase64);
     * every handler captures that entry, so the menu acts on the page that was long-pressed.
     */
    private void saveImageToLoacl(final String url){
        if(pop==null) {
            pop=new PopupWindow();
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated anew on each call, so the handlers below always capture the
        // current entry.
        View pview = inflater.inflate(R.layout.savephoto, null);
        Button btn_share_chat=(Button)pview.findViewById(R.id.btn_share_chat);
        Button btn_share_other=(Button)pview.findViewById(R.id.btn_share_other);
        Button btn_save_photo=(Button)pview.findViewById(R.id.btn_save_photo);
        Button btn_recognize_qrcode=(Button)pview.findViewById(R.id.btn_recognize_qrcode);
        Button btn_cancel=(Button)pview.findViewById(R.id.btn_cancel);
        // The share-to-chat button is hidden here, so only save, share-to-other, QR scan and
        // cancel are shown.
        btn_share_chat.setVisibility(View.GONE);
        pop.setContentView(pview);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup covers the whole screen, so a tap outside the buttons lands on the popup's own
        // area.
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable, so touches outside the
        // content dismiss the popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
        btn_save_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {   //Android 11 及以上不再申请写sd卡权限
                // From API 30 the write-storage permission is not requested. Every branch
                // decodes base64 entries before Glide loads them.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    // The saving indicator stays up until savaBitmap hides it in its finally block
                    // or when storage is not mounted.
                    showLoading(R.string.saveing,true);
                    //先将url转为byte[]
                    if(isBase64){
                        byte[] base64Bytes=base64ToBytes(url);
                        // Glide decodes the image and re-encodes it as a byte array in the
                        // background; the bytes arrive in onResourceReady on the main thread.
                        Glide.with(BigPhotoViewActivity.this)
                                .load(base64Bytes)
                                .asBitmap()
                                .toBytes()
                                .into(new SimpleTarget<byte[]>() {
                                    @Override
                                    public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                                        try{
                                            // The menu is closed before writing, so it is gone
                                            // even when savaBitmap fails.
                                            pop.dismiss();
                                            savaBitmap(bytes);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }else {
                        Glide.with(BigPhotoViewActivity.this)
                                .load(url)
                                .asBitmap()
                                .toBytes()
                                .into(new SimpleTarget<byte[]>() {
                                    @Override
                                    public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                                        try{
                                            pop.dismiss();
                                            savaBitmap(bytes);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }else if (ContextCompat.checkSelfPermission(BigPhotoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){//如果没有写sd卡权限
                    PermissionDialog.showPermissionDialog(BigPhotoViewActivity.this, getString(R.string.permission_no_write_sdcard_download), new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(final ISAlertDialog dialog, View v) {
                            dialog.dismiss();
                            AndPermission.with(BigPhotoViewActivity.this)
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .onGranted(new Action() {
                                        @Override
                                        public void onAction(List<String> grantedList) {
                                            showLoading(R.string.saveing,true);
                                            Glide.with(BigPhotoViewActivity.this)
                                                    .load(isBase64?base64ToBytes(url):url)
                                                    .asBitmap()
                                                    .toBytes()
                                                    .into(new SimpleTarget<byte[]>() {
                                                        @Override
                                                        public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                                                            try{
                                                                pop.dismiss();
                                                                savaBitmap(bytes);
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                        }
                                    }).onDenied(new Action() {
                                @Override
                                public void onAction(List<String> deniedList) {
                                    // When the user has chosen never to be asked again, the only
                                    // way forward is the app settings screen, offered through this
                                    // dialog.
                                    if(AndPermission.hasAlwaysDeniedPermission(BigPhotoViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                        final SettingService settingService = AndPermission.permissionSetting(BigPhotoViewActivity.this);
                                        ISAlertDialog dialog = new ISAlertDialog(BigPhotoViewActivity.this, R.style.ISDialogTheme);
                                        dialog.setTitle(R.string.alert);
                                        dialog.setMessage(getString(R.string.permission_no_write_sdcard_download));
                                        dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {

                                            @Override
                                            public void OnClick(ISAlertDialog dialog, View v) {
                                                dialog.dismiss();
                                                settingService.execute();
                                            }
                                        });

                                        dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                            @Override
                                            public void OnClick(ISAlertDialog dialog, View v) {
                                                // Cancelling only reports the cancel to the settings
                                                // flow; the dialog is not dismissed in this handler.
                                                settingService.cancel();
                                            }
                                        });
                                        dialog.setCancelable(false);
                                        dialog.setCloseViewVisible(false);
                                        dialog.show();
                                    }else{
                                        // A denial that can still be asked again shows a toast and
                                        // closes the whole viewer, not only the menu.
                                        ToastUtil.showToast(BigPhotoViewActivity.this, R.string.permission_no_write_sdcard_download);
                                        finish();
                                    }
                                }
                            }).start();
                        }
                    }, null);
                }else {
                    // Permission is already held, so saving starts at once.
                    showLoading(R.string.saveing,true);
                    Glide.with(BigPhotoViewActivity.this)
                            .load(isBase64?base64ToBytes(url):url)
                            .asBitmap()
                            .toBytes()
                            .into(new SimpleTarget<byte[]>() {
                                @Override
                                public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                                    try{
                                        pop.dismiss();
                                        savaBitmap(bytes);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                }

            }
        });
        btn_recognize_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is loaded at full size and without animation, so the QR scanner works
                // on the image's own pixels rather than a screen-scaled copy.
                Glide.with(BigPhotoViewActivity.this)
                        .load(isBase64?base64ToBytes(url):url)
                        .asBitmap()
                        .dontAnimate()
                        .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
                                pop.dismiss();
                                RecognizeQrcodeUtil recognizeWindow = new RecognizeQrcodeUtil(BigPhotoViewActivity.this);
                                // The recognition window is anchored to the bottom of the pager,
                                // like the menu it replaces.
                                recognizeWindow.showAtLocation((View) BigPhotoViewActivity.this.findViewById(R.id.viewPager) , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                recognizeWindow.recognizeQrcode(bitmap);
                            }
                        });
            }
        });
        btn_share_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                // These static fields hold the pending image message; opChatActivity then starts
                // chat, and the share itself is picked up from them by other code.
                ChatShareUtil.NEED_SEND_TO_CHAT=true;
                ChatShareUtil.MSG_TYPE_NEED_SEND="imageMsg";
                ChatShareUtil.MSG_DATA_NEED_SEND=url;
                opChatActivity();
            }
        });
        btn_share_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                // Another app can't open a base64 string, so the decoded bytes are written to a
                // cache file named from the entry's hash and that file path is shared.
                if(isBase64){   //base64 图片先写成本地文件再分享
                    File file=new File(getCacheDir(),"share_"+Math.abs(url.hashCode())+".jpg");
                    try(FileOutputStream fos=new FileOutputStream(file)){
                        fos.write(base64ToBytes(url));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    showShareFileToOther(file.getAbsolutePath());
                    // Returns here so the base64 string itself is never passed to the URL branch
                    // below.
                    return;
                }
                showShareFileToOther(url);
            }
        });
        pop.showAtLocation((View) findViewById(R.id.viewPager), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示分享到其他应用
     * @param filePath
     */
    private void  showShareFileToOther(String filePath){
        if(!filePath.startsWith("http://")&&!filePath.startsWith("https://")&&new File(filePath).exists()){
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file=new File(filePath);
            // The stream URI comes from FileUtils.getFileUri and the MIME type from the file
            // name's extension.
            intent.putExtra(Intent.EXTRA_STREAM,  FileUtils.getFileUri(BigPhotoViewActivity.this,file));
            intent.setType(FileUtils.geiFileMineType(file.getName()));
            if(AppInfoUtil.isIntentAvaileble(BigPhotoViewActivity.this,intent)) {
                startActivity(intent);
            }else{
                showToastMsg(R.string.alert_no_intent_target);
            }
            return;
        }
        // Remote images are kept in the user image folder under ISPT_PATH, the same folder
        // savaBitmap writes to.
        File dir=new File(ISConstant.ISPT_PATH+ISConstant.FILE_SAVE_DIR_USER+"/image/");
        if(!dir.exists()){
            dir.mkdirs();
        }
        // The local name is the text after the last slash; for an address ending in /a/pic.png it
        // is pic.png.
        String[]pathString= filePath.split( "\\/" );
        String path=pathString[pathString.length-1];
        final File file=new File(dir.getAbsolutePath()+path);
        // A file already at that target is shared as is, without downloading again.
        if(file.exists()){   //已下载过则直接分享本地文件
            Intent intent = new Intent(Intent.ACTION_SEND);
            File fileNew=file;
            intent.putExtra(Intent.EXTRA_STREAM,  FileUtils.getFileUri(BigPhotoViewActivity.this,fileNew));
            intent.setType(FileUtils.geiFileMineType(fileNew.getName()));
            if(AppInfoUtil.isIntentAvaileble(BigPhotoViewActivity.this,intent)) {
                startActivity(intent);
            }else{
                showToastMsg(R.string.alert_no_intent_target);
            }
        }else{
            // This dialog covers the download and is closed in onFinish.
            final ProgressDialog progressDialog=new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("loading...");
            progressDialog.show();
            // The final arguments give the local target path for the download and a true flag for
            // the library.
            ISHttpUtils.download(filePath, null, null, new CommonHttpCallback<File>() {
                @Override
                public void onFail(String errorType, String errorMsg) {

                }

                @Override
                public void onFail(int responseCode,String errorMsg) {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onProgress(double progress) {

                }

                @Override
                public void onSuccess(File out) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM,  FileUtils.getFileUri(BigPhotoViewActivity.this,out));
                    String mineType= FileUtils.geiFileMineType(out.getName());
                    if("*/*".equals(mineType)) {
                        mineType="image/*";
                    }
                    intent.setType(mineType);
                    if(AppInfoUtil.isIntentAvaileble(BigPhotoViewActivity.this,intent)) {
                        startActivity(intent);
                    }else{
                        showToastMsg(R.string.alert_no_intent_target);
                    }
                }

                @Override
                public void onFinish() {
                    // Dismisses only if still showing, because onFinish runs after whatever the
                    // download outcome was.
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            },dir.getAbsolutePath()+path,true);
        }

    }

    private Handler scanHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 保存图片到本地
     */
    public void savaBitmap(byte[] bytes) {//将图片字节写入本地文件并加入相册
        // Writes the given image bytes into the user image folder under a name made from the
        // current date and time, then adds the file to the device gallery; it is reached only from
        // the Glide targets of the save button.
        String mFileTemp="";
        // Nothing is written unless external storage is mounted; otherwise the loading indicator
        // is closed and the user is asked to check the SD card.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fos = null;
            try{
                String saveDir = ISConstant.ISPT_PATH+ISConstant.FILE_SAVE_DIR_USER+"/image/";
                File saveFile = new File(saveDir);
                if(!saveFile.exists()){
                    saveFile.mkdirs();
                }
                // Each save gets a new name from the clock, so earlier saved images keep their
                // files.
                mFileTemp = saveDir+"/"+new SimpleDateFormat("yyyy-MM-dd HH:mm:SS").format(new Date())+".jpg";
                fos=new FileOutputStream(mFileTemp);
                fos.write(bytes);
                // The toast shows the folder path, not the full file name.
                ToastUtil.showToast(this,  getString(R.string.photo_save_to)+saveDir);
            }catch (IOException e) {
                ToastUtil.showToast(this, R.string.photo_save_failed);
                e.printStackTrace();
            } finally {
                // The finally block closes the indicator opened by the save button whether or not
                // the write worked.
                hideLoading();
                try {
                    if(fos!=null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // On Android 10 and above the file is handed to SaveUtils to put into the album; on
            // older versions it is handed to MediaScanUtil so the gallery can find it.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                SaveUtils.saveImgFileToAlbum(this,mFileTemp);
            }else {
                MediaScanUtil scanSDUtil=new MediaScanUtil(this,new File(mFileTemp));
            }
        }
        else{
            hideLoading();
            ToastUtil.showToast(this,R.string.check_sd_card);
        }
    }

    /**
     * 进入聊天页
     */
    private void opChatActivity(){
        // The dialog is created once and reused, and can't be cancelled, so the user waits for
        // chat init to finish.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.chat_init_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The request carries the user's chat name, user ID and school ID, and is sent to the
        // school address from the login info.
        Map<String,Object> map=new HashMap<>();
        map.put("nickname",chatName);
        map.put("userid",userID);
        map.put("slid",schoolID);
        ChatOperationUtil.initChat(this, schoolIP, map, new IBaseModel.IBaseCallBack() {
            @Override
            public void onSuccess() {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                // On success the chat screen opens and this viewer closes; on failure the viewer
                // stays open with a network error toast.
                ChatActivity.startChatActivity(BigPhotoViewActivity.this);
                finish();
            }

            @Override
            public void onFail() {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                showToastMsg(R.string.network_error);
            }

            @Override
            public void onProgress() {

            }
        });
    }

    //base64转byte[]
    public byte[] base64ToBytes(String strUrl){
        // Decodes with Base64.DEFAULT; a string that isn't valid base64 is caught and yields null.
        byte[] bitmapArray = null;
        try{
            bitmapArray= Base64.decode(strUrl, Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmapArray;
    }


    /**
     * Launches with a list of URLs under the URL key; position is the index to show first.
     */
    public static void startActivity(Context context, ArrayList<String> photoList, int position){
        Intent intent=new Intent(context,BigPhotoViewActivity.class);
        intent.putExtra(INTENT_KEY_URL_LIST,photoList);
        intent.putExtra(INTENT_KEY_POSITION,position); //点击的位置
        context.startActivity(intent);
    }

    /**
     * Puts the list only under the base64 key, so onCreate finds the URL list null and switches to
     * base64 mode.
     */
    public static void startActivityWithBase64(Context context, ArrayList<String> photoList, int position){
        Intent intent=new Intent(context,BigPhotoViewActivity.class);
        intent.putExtra(INTENT_KEY_BASE64_LIST,photoList);
        intent.putExtra(INTENT_KEY_POSITION,position); //点击的位置
        context.startActivity(intent);
    }
}
