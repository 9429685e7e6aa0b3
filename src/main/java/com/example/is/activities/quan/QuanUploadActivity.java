/*
 * Lets the user write a post of at most 300 characters and attach either a set of images or a
 * single video, then hands it to QuanUploadPresenter for upload. selectPaths feeds the grid
 * adapter. It holds the chosen file paths followed, while there is room, by two marker entries
 * that open the camera or the gallery; size counts only the real files, and fileType records
 * images (1) or a video (2). Camera, photo preview and video player results return through
 * onActivityResult, and gallery results through the openDCIM callback. Each path rebuilds
 * selectPaths, size and fileType together before refreshing the adapter. The presenter reports
 * back through setUploadState, showUploadProgress, OnUploadProgress and onUploadSuccess.
 */
package com.example.is.activities.quan;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.media.VideoPlayActivity;
import com.example.is.adapter.quan.AddGridAdapter;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.QuanUploadPresenter;
import com.example.is.utils.ui.QuanPhotoPopuwindowUtil;
import com.example.is.view.IQuanUploadView;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.GridViewInListUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.ImageTextViewUtil;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.activities.CameraActivity;
import com.obvalia.base.base.BaseMVPActivity;
import com.obvalia.fileselectorlibrary.activity.PhotoPreviewActivity;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.photoSelect.DataHolder;
import com.obvalia.fileselectorlibrary.utils.photoSelect.FunctionConfig;
import com.obvalia.fileselectorlibrary.utils.photoSelect.PhotoUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description 圈子上传页面
 */

public class QuanUploadActivity extends BaseMVPActivity<IQuanUploadView, QuanUploadPresenter> implements IQuanUploadView {

    /**
     * Read from the launching intent's "activity_type" extra and forwarded unchanged with each
     * upload.
     */
    private String activityType;
    private ImageTextViewUtil        titleView;
    private TextView                 backBtn;
    private EditText                 inpuText;
    private TextView                 uploadQuan;
    private LinearLayout             layout;
    private GridViewInListUtil       gridView;
    /**
     * Grid backing list: real file paths first, then "add_camera_flag" and "add_select_flag" while
     * fewer than nine files are held. upload() strips the two markers from a copy before sending.
     */
    private ArrayList<String>        selectPaths  = new ArrayList<>();
    /**
     * Picked items with their metadata. It can hold entries that were filtered out of selectPaths,
     * which is why the preview step filters it against selectPaths before use.
     */
    private ArrayList<PhotoInfo>     selectPhotoInfo  = new ArrayList<>();
    private AddGridAdapter           adapter;
    private QuanPhotoPopuwindowUtil  popuwindows;
    /**
     * Nonzero while the presenter reports an upload in progress; the upload button ignores taps
     * until it is set back to 0.
     */
    private int                      uploadState = 0;
    private String userID;
    private String schoolID;
    private String schoolIP;
    private TextView numLimitTv;
    private String uploadQuanziUrl;
    /**
     * Number of real files in selectPaths, markers excluded, and 9 when full. totoCamera and
     * gotoSelectPhoto both refuse once 9 - size is 0 or less.
     */
    private int size;

    private PopupWindow mSoftKeyboardTopPopupWindow;
    private boolean mIsSoftKeyBoardShowing = false;
    /**
     * Bottom of the visible window frame captured on the first global layout pass, used afterwards
     * as the keyboard-closed reference height.
     */
    private int totalHeight = 0;
    private int fileType = 1;//上传的文件类型 1 图片 2视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quan_upload);
        activityType = getIntent().getStringExtra("activity_type");
        // The two markers are added before findViews builds the adapter from this list, so the
        // grid starts with only the camera and gallery tiles and size 0.
        selectPaths.add("add_camera_flag");
        selectPaths.add("add_select_flag");
        size = 0;
        findViews();
        setListener();
        // Login info supplies the school and user ids joined into the author key and the server
        // address used for the upload URL.
        LoginResultInfoBean loginInfo = ((ISApplication) getApplication()).getLoginInfo();
        schoolID = loginInfo.getSchoolID();
        userID = loginInfo.getUserID();
        String navicolor = loginInfo.getNavicolor();
        schoolIP = loginInfo.getSchoolIp();
        // The upload endpoint is the school server address followed by the method path taken from
        // resources.
        uploadQuanziUrl = schoolIP + getString(R.string.method_upload_quanzi);

        StatusBarUtil.initSystemBar(this,layout);
        if (navicolor != null && navicolor.contains("0x")) {
            String replace = navicolor.replace("0x", "#");
        }else{
            // Default title bar color, used when navicolor is absent or does not contain the "0x"
            // prefix.
            layout.setBackgroundColor(UIUtils.getColor(this,R.color.zhuangtailan));
        }
    }

    /**
     * Looks up the title, counter, text field, upload button and grid, and builds the adapter over
     * selectPaths; it must run before setListener, which attaches listeners to these views.
     */
    private void findViews() {
        titleView = (ImageTextViewUtil) findViewById(R.id.title);
        backBtn = (TextView) findViewById(R.id.titleBack);
        backBtn.setText(R.string.cancel);
        layout = (LinearLayout) findViewById(R.id.title_layout);
        titleView.setText(R.string.quanzi_upload_title);
        numLimitTv = (TextView) findViewById(R.id.num_limit);

        inpuText = (EditText) findViewById(R.id.et_quan_content);
        uploadQuan = (TextView) findViewById(R.id.optionText);
        gridView = findViewById(R.id.gd_quan_images);
        uploadQuan.setVisibility(View.VISIBLE);
        uploadQuan.setText(getString(R.string.quanzi_add_upload));
        // The grid is built from selectPaths, and every later change to that list in this class is
        // followed by notifyDataSetChanged.
        adapter = new AddGridAdapter(selectPaths, this);
        gridView.setAdapter(adapter);

    }

    private void setListener() {
        uploadQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fastDoubleClick drops rapid repeat taps, and the uploadState check drops taps
                // while the presenter still has an upload running.
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }
                if (uploadState != 0) {
                    return;
                }

                upload();
            }
        });


        // Cancel goes through the same confirmation as the back key, so unsaved text or files are
        // not dropped silently.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }
                //判断输入内容
                showCloseAlert();
            }
        });

        // Enforces the 300-character limit. onTextChanged remembers where the last edit started
        // and how many characters it inserted, and afterTextChanged removes exactly that inserted
        // range when the result is too long.
        inpuText.addTextChangedListener(new TextWatcher() {
            private CharSequence newStr;
            private int          oldCount;
            private int          oldStart;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                newStr = charSequence;
                oldCount = i2;
                oldStart = i;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: with 298 characters, pasting 5 at the end gives start 298, count 5 and
                // length 303, so characters 298 to 303 are deleted and 298 remain. setText fires
                // the watcher again, but the length is then within the limit, so nothing more is
                // deleted.
                if (newStr.length() > 300) {
                    showToastMsg(R.string.toast_long_out_quanzi);
                    //超过某个值，就删除超出部分，然后重置EditText
                    editable.delete(oldStart, oldStart + oldCount);
                    inpuText.setText(editable);
                }

                // The counter shows the current length out of 300, turning red at exactly 300 and
                // grey below it.
                numLimitTv.setText(editable.length() + "/300");
                if (editable.length() >= 300) {
                    numLimitTv.setTextColor(Color.RED);
                } else {
                    numLimitTv.setTextColor(Color.rgb(153, 153, 153));
                }

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoftInputUtil.hideSoftInput(QuanUploadActivity.this, inpuText);
                // The choice comes from the adapter item at the tapped position. The camera marker
                // opens the camera, the gallery marker opens the picker, and any other item is a
                // selected file.
                if ("add_camera_flag".equals(adapter.getItem(position))) {
                    totoCamera();
                } else if ("add_select_flag".equals(adapter.getItem(position))) {
                    gotoSelectPhoto();
                } else {
                    // With a video selected, the grid holds that one path, which opens in the
                    // player with delete enabled; its result returns under request code 18544.
                    if (fileType == 2) {
                        Map<String, Boolean> maps = new HashMap<>();
                        maps.put("needDelete", true);//是否需要删除
                        maps.put("needfull", false);//是否需要全屏标志
                        maps.put("controller", false);//是否需要控制器
                        maps.put("needBack", true);//标题是否显示
                        maps.put("click_close", false);//true-控制条显示时关闭vedio播放进度条才隐藏,false-vedio播放进度条隐藏时点击才显示控制器
                        VideoPlayActivity.startActivity(QuanUploadActivity.this, selectPaths.get(position), null, 0 ,maps ,18544);
                    } else {
                        // isSelect false opens the preview in its delete mode rather than display
                        // mode; edits come back through DataHolder under request code 1529.
                        Intent intent = new Intent(QuanUploadActivity.this, PhotoPreviewActivity.class);
                        intent.putExtra("isSelect", false);//fasle 删除,默认为true展示
                        // The preview list holds only the files shown in the grid, in grid order,
                        // so the position matches its index.
                        ArrayList<PhotoInfo> shownPhotoInfo = new ArrayList<>();
                        for (PhotoInfo info : selectPhotoInfo) {
                            if (selectPaths.contains(info.getPhotoPath())) {
                                shownPhotoInfo.add(info);
                            }
                        }
                        // page is the grid position. It is a valid index because the filtered list
                        // follows grid order and the markers sit after all the files.
                        intent.putExtra("page", position);
                        DataHolder.getInstance().setPhotoInfoList(shownPhotoInfo);
                        startActivityForResult(intent, 1529);
                    }
                }
            }
        });


    }

    /**
     * Asks for confirmation only when something would be lost, that is non-empty text or at least
     * one selected file; otherwise it hides the keyboard and closes at once.
     */
    private void showCloseAlert() {
        if (!IsStringUtil.isEmpty(inpuText.getText()) || size > 0) {
            showDialogWithTwoBtn(getString(R.string.alert_confirm_cancel_write),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    },
                    getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SoftInputUtil.hideSoftInput(QuanUploadActivity.this, null);
                            finish();
                        }
                    });
        }else {
            SoftInputUtil.hideSoftInput(QuanUploadActivity.this,null);
            finish();
        }
    }

    /**
     * 滚动到某一位置
     *
     */
    protected void scrollVertical(final ScrollView scroll, final int to) {
        // Delays the scroll by 100 ms so it runs after the pending layout pass.
        scroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(0, to);
            }
        }, 100);
    }
    /**
     * 当弹出输入法的时候, 滚动到底部
     *
     */
    protected void scrollToShowSubmitBtn(final ScrollView mScrollView) {
        // Resizing the window for the keyboard shrinks the scroll view. The two 100 ms delays, one
        // here and one in scrollVertical, let that resize settle before scrolling to the bottom.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollVertical(mScrollView, mScrollView.getHeight());
            }
        }, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity only closes through showCloseAlert.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断输入内容
            showCloseAlert();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    private void showPop() {
        // Hides the keyboard, then shows the camera, gallery and cancel popup at the bottom of the
        // window, using the title view as the anchor; itemsOnClicks handles its buttons.
        SoftInputUtil.hideSoftInput(QuanUploadActivity.this, null);
        popuwindows = new QuanPhotoPopuwindowUtil(QuanUploadActivity.this, itemsOnClicks);
        popuwindows.showAtLocation(titleView,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Each button dismisses the popup before acting, so it is not left showing over the camera or
     * gallery screen.
     */
    private View.OnClickListener itemsOnClicks = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_take_photo) {
                popuwindows.dismiss();
                totoCamera();
            } else if (id == R.id.btn_pick_photo) {
                popuwindows.dismiss();
                gotoSelectPhoto();
            } else if (id == R.id.btn_cancel) {
                popuwindows.dismiss();
            }
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Handles results from the photo preview (1529), the camera and the video player (18544). Any
     * result other than RESULT_OK leaves the selection unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1529:
                    //返回的结果
                    selectPhotoInfo = DataHolder.getInstance().getPhotoInfoList();
                    selectPaths.clear();
                    for (int i = 0; i < selectPhotoInfo.size(); i++) {
                        boolean isImage = FileUtils.isBitmapFile(selectPhotoInfo.get(i).getPhotoPath());
                        if (isImage) {
                            selectPaths.add(selectPhotoInfo.get(i).getPhotoPath());
                        }else {
                            showToastMsg(R.string.toast_image_nonsupport);
                        }
                    }
                    // Example: three photos left give [a, b, c, camera, gallery] and size 3. Nine
                    // photos give no markers and size 9, which blocks further adding.
                    if (selectPaths.size() < 9) {
                        if (fileType == 2) {
                            size = selectPaths.size();
                        } else {
                            if (selectPaths.size() >=0) {
                                selectPaths.add("add_camera_flag");
                                selectPaths.add("add_select_flag");
                            }
                            // size subtracts the two markers just appended, so it counts only real
                            // photos.
                            size = selectPaths.size() - 2;
                        }
                    } else {
                        size = 9;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case CameraActivity.REQUEST_CODE_CAMERA:
                    // The camera reports whether it took a photo or recorded a video; a missing
                    // extra counts as a photo.
                    fileType = data.getIntExtra("file_type", 1);
                    String file_path = data.getStringExtra("file_path");
                    // A video replaces every selected path, so images and video are never mixed.
                    // size becomes 1 and no markers are added.
                    if (fileType == 2) {//防止混选拍照和视频
                        adapter.setIsVideo(true);
                        selectPaths.clear();
                        selectPaths.add(file_path);
                        size = selectPaths.size();
                        adapter.notifyDataSetChanged();
                    } else {
                        // A photo becomes a new PhotoInfo, with a random id from PhotoUtils and
                        // its own path as the thumbnail. It is appended to the existing picks, and
                        // the grid list is rebuilt from all of them.
                        PhotoInfo photoInfo = new PhotoInfo();
                        photoInfo.setTypeFlag("image");
                        photoInfo.setPhotoId(PhotoUtils.getRandom(10000,99999));
                        photoInfo.setPhotoPath(file_path);
                        photoInfo.setThumbPath(file_path);
                        selectPhotoInfo.add(photoInfo);
                        selectPaths.clear();
                        for (int i = 0; i < selectPhotoInfo.size(); i++) {
                            selectPaths.add(selectPhotoInfo.get(i).getPhotoPath());
                        }
                        if (selectPaths.size() < 9) {
                            if (fileType == 2) {
                                size = selectPaths.size();
                            } else {
                                selectPaths.add("add_camera_flag");
                                selectPaths.add("add_select_flag");
                                size = selectPaths.size() - 2;
                            }
                        } else {
                            size = 9;
                        }
                        // Switches the adapter back to image display in case a video was shown
                        // before this photo.
                        adapter.setIsVideo(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 18544:
                    // An OK return from the player, which was opened with delete enabled, resets
                    // to the empty image state: no files, both markers, size 0 and fileType 1.
                    fileType = 1;
                    selectPaths.clear();
                    selectPhotoInfo.clear();
                    selectPaths.add("add_camera_flag");
                    selectPaths.add("add_select_flag");
                    size = 0;
                    adapter.setIsVideo(false);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds the upload from a copy of selectPaths with the markers removed, so the grid keeps its
     * tiles if the post is refused or the upload fails.
     */
    private void upload() {
        //去掉拍照和选择按钮的占位项
        ArrayList<String> uploadPaths = new ArrayList<>(selectPaths);
        // Runs backwards, so each removal shifts only entries that have already been visited.
        for (int i = uploadPaths.size() - 1; i >= 0; i--) {
            if (uploadPaths.get(i) != null && "add_camera_flag".equals(uploadPaths.get(i))
                    || uploadPaths.get(i) != null && "add_select_flag".equals(uploadPaths.get(i))) {
                uploadPaths.remove(i);
            }
        }
        String content = inpuText.getText().toString();
        // Text counts as empty when nothing but spaces remains. A post is refused only if it has
        // no text and also no files, so text alone or files alone may be sent.
        if (IsStringUtil.isEmpty(content.replaceAll(" ", ""))) {
            //检测有没有上传资源路径
            if (uploadPaths == null || uploadPaths.size() == 0) {
                showToastMsg(R.string.toast_null_quanzi);
                return;
            }
        }
        // The length is checked again here, apart from the watcher; over 300 shows the same toast
        // and sends nothing.
        if (content.length() > 300) {
            showToastMsg(R.string.toast_long_out_quanzi);
            return;
        } else {
            // The author key is schoolID and userID joined by an underscore. uploadPaths holds
            // real files only.
            p.uploadQuanzi(uploadQuanziUrl, schoolID + "_" + userID, content, uploadPaths, fileType, activityType);
        }
    }

    /**
     * Adapts ISAlertDialog button callbacks to DialogInterface listeners, passing BUTTON_NEGATIVE
     * or BUTTON_POSITIVE as the which argument. Both listeners are called without a null check, so
     * callers must supply both.
     */
    @Override
    public void showDialogWithTwoBtn(String messge, String negativeStr, final DialogInterface.OnClickListener NegativeListener, String positiveStr, final DialogInterface.OnClickListener positiveListener) {
        ISAlertDialog dialog = new ISAlertDialog(this , R.style.ISDialogTheme);
        dialog.setMessage(messge);
        dialog.setNegativeButton(negativeStr, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View button) {
                NegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        dialog.setPositiveButton(positiveStr, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View button) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        dialog.show();
    }

    @Override
    public void onUploadSuccess() {
        // On success it shows a toast, hides the keyboard and the loading view, closes this
        // screen, then opens QuanActivity with true.
        showToastMsg(R.string.toast_upload_succ);
        SoftInputUtil.hideSoftInput(QuanUploadActivity.this, null);
        hideLoading();
        finish();
        QuanActivity.startActivity(this,true);
    }

    @Override
    public void showUploadProgress() {
        // A horizontal, non-cancellable dialog, so back and outside touches cannot dismiss it
        // while the upload runs; OnUploadProgress writes into this same field.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void OnUploadProgress(double progress) {
        // progress is a fraction. For example, 0.456 becomes (int) 45.6 = 45 on the dialog's
        // default 0 to 100 scale. Updates are ignored unless the dialog exists and is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress((int) (100 * progress));
        }
    }

    @Override
    public void setUploadState(int uploadState) {
        // The presenter sets this to a nonzero value while it uploads, which makes the upload
        // button ignore taps.
        this.uploadState = uploadState;
    }

    @Override
    public QuanUploadPresenter createPersenter() {
        return new QuanUploadPresenter(this);
    }


    /**
     * Description 拍照
     */
    private void totoCamera() {
        // Example: with nine files size is 9, and 9 - 9 = 0, so the limit toast is shown and the
        // camera does not open.
        if (9 - size <= 0) {
            showToastMsg(R.string.select_max_tips);
            return;
        }
        // From API level R on, the camera is started without the runtime permission check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SoftInputUtil.hideSoftInput(QuanUploadActivity.this, null);
            // The mode argument follows the selection: 1 when nothing is selected, 2 when a video
            // is held and 0 when images are held. The same choice repeats in the two branches
            // below.
            if (size <= 0) {
                CameraActivity.startActivity(QuanUploadActivity.this , 1);
            }else if (fileType == 2) {
                CameraActivity.startActivity(QuanUploadActivity.this , 2);
            }else {
                CameraActivity.startActivity(QuanUploadActivity.this , 0);
            }
            return;
        }
        // Below API level R, write storage, record audio and camera must all be granted. If any is
        // missing, an explanation dialog comes first and its button starts the AndPermission
        // request.
        if (ContextCompat.checkSelfPermission(QuanUploadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(QuanUploadActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(QuanUploadActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            SoftInputUtil.hideSoftInput(QuanUploadActivity.this, null);
            if (size <= 0) {
                CameraActivity.startActivity(QuanUploadActivity.this , 1);
            }else if (fileType == 2) {
                CameraActivity.startActivity(QuanUploadActivity.this , 2);
            }else {
                CameraActivity.startActivity(QuanUploadActivity.this , 0);
            }
        } else {
            PermissionDialog.showPermissionDialog(QuanUploadActivity.this, getString(R.string.permission_open_camera), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View button) {
                    dialog.dismiss();
                    AndPermission.with(QuanUploadActivity.this)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    SoftInputUtil.hideSoftInput(QuanUploadActivity.this, null);
                                    if (size <= 0) {
                                        CameraActivity.startActivity(QuanUploadActivity.this , 1);
                                    }else if (fileType == 2) {
                                        CameraActivity.startActivity(QuanUploadActivity.this , 2);
                                    }else {
                                        CameraActivity.startActivity(QuanUploadActivity.this , 0);
                                    }
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // Storage and camera denial is checked apart from audio
                                    // denial, so one refusal can raise two dialogs or toasts. A
                                    // permanently denied group gets a dialog offering the system
                                    // settings screen; otherwise only a toast is shown.
                                    if (AndPermission.hasAlwaysDeniedPermission(QuanUploadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                                        final SettingService settingService = AndPermission.permissionSetting(QuanUploadActivity.this);
                                        ISAlertDialog dialog = ISAlertDialog.createDialog(QuanUploadActivity.this, R.string.alert,
                                                getString(R.string.permission_no_camera_take_photo), R.string.confirm,
                                                new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View button) {
                                                        settingService.execute();
                                                        dialog.dismiss();
                                                    }
                                                }, R.string.cancel,
                                                new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View button) {
                                                        settingService.cancel();
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                    } else {
                                        ToastUtil.showToast(QuanUploadActivity.this, R.string.permission_no_camera_take_photo);
                                    }
                                    if (AndPermission.hasAlwaysDeniedPermission(QuanUploadActivity.this, Manifest.permission.RECORD_AUDIO)) {
                                        final SettingService settingService = AndPermission.permissionSetting(QuanUploadActivity.this);
                                        ISAlertDialog dialog = ISAlertDialog.createDialog(QuanUploadActivity.this, R.string.alert,
                                                getString(R.string.permission_no_audio_camera), R.string.confirm,
                                                new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View button) {
                                                        settingService.execute();
                                                        dialog.dismiss();
                                                    }
                                                }, R.string.cancel,
                                                new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View button) {
                                                        settingService.cancel();
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                    } else {
                                        showToastMsg(R.string.permission_no_audio_camera);
                                    }
                                }
                            })
                            .start();
                }
            }, null);
        }
    }


    /**
     * Description 选择图片跳入相册
     */
    private void gotoSelectPhoto() {
        // Refuses when the selection is full, or when a video is already held, because nothing may
        // be added to a video.
        if (9 - size <= 0) {
            showToastMsg(R.string.select_max_tips);
            return;
        }
        if (size >= 1 && fileType == 2) {
            showToastMsg(R.string.can_not_video_and_photo);
            return;
        }
        // After the video check above has returned, this is true only when size is 0. An empty
        // selection may start with a video, but once images are held only images can be picked.
        boolean enableVideo = size > 0 && fileType != 2 ? false : true;

        // When storage read permission is missing, it is requested through an explanation dialog
        // and AndPermission. Once it is granted, or if it was already granted, openDCIM runs with
        // the same enableVideo value.
        if (ContextCompat.checkSelfPermission(QuanUploadActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog.showPermissionDialog(QuanUploadActivity.this, getString(R.string.permission_no_write_sdcard_file_select), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View button) {
                    dialog.dismiss();
                    AndPermission.with(QuanUploadActivity.this)
                            .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    openDCIM(enableVideo);
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    if (AndPermission.hasAlwaysDeniedPermission(QuanUploadActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        final SettingService settingService = AndPermission.permissionSetting(QuanUploadActivity.this);
                                        ISAlertDialog dialog = ISAlertDialog.createDialog(QuanUploadActivity.this, R.string.alert,
                                                getString(R.string.permission_no_write_sdcard_file_select), R.string.confirm,
                                                new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View button) {
                                                        settingService.execute();
                                                        dialog.dismiss();
                                                    }
                                                }, R.string.cancel,
                                                new ISAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void OnClick(ISAlertDialog dialog, View button) {
                                                        settingService.cancel();
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                    } else {
                                        showToastMsg(R.string.permission_no_write_sdcard_file_select);
                                    }
                                }
                            })
                            .start();
                }
            }, null);
        } else {
            openDCIM(enableVideo);
        }
    }

    private void openDCIM(boolean enableVideo) {
        // The picker limit is the remaining room: with three files held, 9 - 3 allows six more.
        // Results arrive in onHanlderSuccess, and a failure is only logged.
        FileSelect.openGalleryMuti(1527, new FunctionConfig.Builder().setMutiSelectMaxSize(9 - size).setEnableVideo(enableVideo).build(), new FileSelect.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, ArrayList<PhotoInfo> resultList) {
                // New picks are appended to the earlier ones, and selectPaths is cleared so it can
                // be rebuilt from the whole list.
                selectPhotoInfo.addAll(resultList);
                selectPaths.clear();
                //处理文件超过20M的情况
                for (int i = 0; i < selectPhotoInfo.size(); i++) {
                    File file = new File(selectPhotoInfo.get(i).getPhotoPath());
                    long fileSize = FileUtils.getFileSize(file);
                    // 20 * 1024 * 1024 is 20,971,520 bytes. Larger files are dropped from
                    // selectPhotoInfo, and i steps back so the entry shifted into slot i is
                    // checked as well.
                    if (fileSize > 20*1024*1024) {
                        showToastMsg(R.string.toast_long_out_file_quanzi);
                        selectPhotoInfo.remove(i);
                        i--;
                    }
                }
                //【注意】视频和多图混合时候不能混选，只取第一次选择的模式 ：图片就只取图片，视频就只取一个视频
                int tempFlag = -1;
                // 0是图片，1是视频
                for (int i = 0; i < selectPhotoInfo.size(); i++) {
                        // Examples: [image, image, video, image] keeps the two images and [video,
                        // image] keeps only the video. An unsupported file is skipped with a toast
                        // and does not end the scan.
                        boolean isImage = FileUtils.isBitmapFile(selectPhotoInfo.get(i).getPhotoPath());
                        boolean isVideo = FileUtils.isMP4VideoFile(selectPhotoInfo.get(i).getPhotoPath());
                        if (isImage || isVideo) {
                            // Once any item has been taken, a later video, or any item after a
                            // taken video, ends the scan. tempFlag ends up describing the last item taken.
                            if (tempFlag >= 0) {
                                if (tempFlag == 1 || "video".equals(selectPhotoInfo.get(i).getTypeFlag())) {
                                    break;
                                }
                            }
                            selectPaths.add(selectPhotoInfo.get(i).getPhotoPath());
                            // 0 marks an image and 1 a video. Because a video can only be taken as
                            // the first item, a final tempFlag of 1 means exactly one path is
                            // held.
                            tempFlag = "video".equals(selectPhotoInfo.get(i).getTypeFlag()) ? 1 : 0;
                    }else {
                            showToastMsg(R.string.toast_image_nonsupport);
                    }
                }
                // A video result sets fileType 2 and shows no marker tiles. Otherwise the images
                // get the two markers while fewer than nine are held, and size becomes 9 once
                // full.
                if (tempFlag == 1) {
                    adapter.setIsVideo(true);
                    size = selectPaths.size();
                    adapter.notifyDataSetChanged();
                    fileType = 2;
                }else {
                    //还弹出两个按钮
                    if (selectPaths.size() < 9) {
                        selectPaths.add("add_camera_flag");
                        selectPaths.add("add_select_flag");
                        size = selectPaths.size() - 2;
                    } else {
                        size = 9;
                    }
                    fileType = 1;
                    adapter.setIsVideo(false);
                    adapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                Log.e("QuanUploadActivity", "onHanlderFailure: " + errorMsg);
            }
        });
    }
    /**
     * 根据软键盘的高度显示对应大小的PopupWindow
     */
    private void updateKeyboardTopPopupWindow(int width, int height) {
        // Re-anchors the popup above the keyboard at the new offset, but only if one is already
        // showing.
        if (mSoftKeyboardTopPopupWindow != null && mSoftKeyboardTopPopupWindow.isShowing()) {
            mSoftKeyboardTopPopupWindow.dismiss();
            View view = findViewById(R.id.upload_bg);
            mSoftKeyboardTopPopupWindow.showAtLocation(view, Gravity.BOTTOM, width, height);
        }
    }

    /**
     * Treats a shrink of the visible frame by more than a fifth of totalHeight as the soft
     * keyboard being open, and closes the popup when it goes from open to closed.
     */
    private class KeyboardOnGlobalChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // The reference height is taken only once, on the first layout pass, so later frames
            // are measured against it.
            if(totalHeight == 0) {
                Rect m = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(m);
                totalHeight = m.bottom;
            }

            // Example: totalHeight 2000 and a visible bottom of 1200 give a difference of 800,
            // which is above 2000 / 5 = 400, so the keyboard counts as open.
            int heightDifference = totalHeight - r.bottom;
            boolean lastStateOpen = mIsSoftKeyBoardShowing;
            if (Math.abs(heightDifference) > totalHeight / 5) {
                // 大于1/5可以看成软键盘打开了
                mIsSoftKeyBoardShowing = true;
                showKeyboardTopPopupWindow(getScreenWidth()/2, heightDifference);
            } else {
                // 没有大于1/5，软键盘没有打开或者已经关闭了
                if (lastStateOpen) {
                    // 弹出框显示的时候，点软键盘的确定按钮，软键盘会关闭，弹出框也要取消
                    closePopupWindow();
                }
                mIsSoftKeyBoardShowing = false;
            }
        }

        private int  getScreenHeight() {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            return wm.getDefaultDisplay().getHeight();
        }

        private int getScreenWidth() {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            return wm.getDefaultDisplay().getWidth();
        }

    }

    private void showKeyboardTopPopupWindow(int width, int height) {
    }

    /**
     * Dismisses the popup and drops the reference, so updateKeyboardTopPopupWindow does nothing
     * until a new popup is shown.
     */
    private void closePopupWindow() {
        if (mSoftKeyboardTopPopupWindow != null && mSoftKeyboardTopPopupWindow.isShowing()) {
            mSoftKeyboardTopPopupWindow.dismiss();
            mSoftKeyboardTopPopupWindow = null;
        }
    }
    /**
     * Starts this screen with the "cl_id" and "activity_type" extras; onCreate reads activity_type
     * and passes it on with each upload.
     */
    public static void startActivity(Context context  ,String cl_id ,String activity_type ) {
        Intent quanIntent = new Intent(context, QuanUploadActivity.class);
        quanIntent.putExtra("cl_id", cl_id);
        quanIntent.putExtra("activity_type", activity_type);
        context.startActivity(quanIntent);
    }
}
