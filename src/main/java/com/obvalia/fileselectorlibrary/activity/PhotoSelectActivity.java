/*
 * Shows the device's images, plus videos when the config enables them, grouped by folder, and
 * collects the user's pick. onCreate checks the FileSelect configs and builds the grid and folder
 * list. It then loads media once storage read access is granted; loading runs on a background
 * thread and hands the folders back through a main-thread Handler. In this class the selection in
 * mSelectPhotoMap changes through toggleSelect, or is replaced when the preview returns. The
 * preview gets the current folder and selection through the DataHolder singleton, and results
 * leave through resultData and resultFailure.
 */
package com.obvalia.fileselectorlibrary.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.adapter.photoSelect.FolderListAdapter;
import com.obvalia.fileselectorlibrary.adapter.photoSelect.PhotoListAdapter;
import com.obvalia.fileselectorlibrary.model.PhotoFolderInfo;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.photoSelect.DataHolder;
import com.obvalia.fileselectorlibrary.utils.photoSelect.FunctionConfig;
import com.obvalia.fileselectorlibrary.utils.photoSelect.PhotoTools;
import com.obvalia.fileselectorlibrary.utils.photoSelect.ThemeConfig;
import com.obvalia.fileselectorlibrary.utils.ui.FloatingButton;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册页：按文件夹显示媒体库中的图片（FunctionConfig 允许时也有视频）。
 * 点一张图打开 PhotoPreviewActivity 预览（单选时在那里确认）；多选时点右上角的勾选择，
 * 悬浮按钮完成。结果通过 FileSelect 的回调返回，返回键取消时回调失败。
 */
public class PhotoSelectActivity extends PhotoBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Marks the preview's result in onActivityResult; any other request code is ignored there.
     */
    private static final int REQUEST_CODE_PREVIEW = 1002;

    private RelativeLayout mTitleBar;
    private ImageView mIvBack;
    private LinearLayout mLlTitle;
    private TextView mTvTitle;
    private ImageView mIvFolderArrow;
    private TextView mTvChooseCount;
    private GridView mGvPhotoList;
    private TextView mTvEmptyView;
    private LinearLayout mLlFolderPanel;
    private ListView mLvFolderList;
    private FloatingButton mFabOk;

    private FunctionConfig mFunctionConfig;
    private ThemeConfig mThemeConfig;

    /**
     * Filled by loadPhotos; the folder at index 0 is shown first.
     */
    private final List<PhotoFolderInfo> mAllPhotoFolderList = new ArrayList<>();
    /**
     * Items of the folder on screen; final and refilled in place by showFolder, with taken photos
     * added by takeResult.
     */
    private final ArrayList<PhotoInfo> mCurPhotoList = new ArrayList<>();
    /**
     * 已选，以路径为键，按选择先后排列
     */
    private final LinkedHashMap<String, PhotoInfo> mSelectPhotoMap = new LinkedHashMap<>();

    private PhotoListAdapter mPhotoListAdapter;
    private FolderListAdapter mFolderListAdapter;

    /**
     * Bound to the main looper so the loader thread can post its result back to the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFunctionConfig = FileSelect.getFunctionConfig();
        mThemeConfig = FileSelect.getGalleryTheme();
        // All three configs come from FileSelect's static state. If any is missing, the page
        // reports failure and returns before any view is set up.
        if (mFunctionConfig == null || mThemeConfig == null || FileSelect.getCoreConfig() == null) {
            resultFailure(getString(R.string.please_reopen_gf), true);
            return;
        }
        setContentView(R.layout.activity_photo_select);
        findViews();
        setTheme();
        setListener();

        mPhotoListAdapter = new PhotoListAdapter(this, mCurPhotoList, mSelectPhotoMap, mScreenWidth, new PhotoListAdapter.CheckLisiner() {
            @Override
            public void photoCheck(PhotoListAdapter.PhotoViewHolder holder, int position) {
                // The callback toggles the tapped item and then recolors its check mark from the
                // map at once, so a refused selection keeps the normal color.
                toggleSelect(mCurPhotoList.get(position));
                holder.getmIvCheck().setBackgroundColor(mSelectPhotoMap.containsKey(mCurPhotoList.get(position).getPhotoPath())
                        ? mThemeConfig.getCheckSelectedColor() : mThemeConfig.getCheckNornalColor());
            }
        });
        mGvPhotoList.setAdapter(mPhotoListAdapter);
        mFolderListAdapter = new FolderListAdapter(this, mAllPhotoFolderList, mFunctionConfig);
        mLvFolderList.setAdapter(mFolderListAdapter);

        // Single-select hides the count and the finish button, leaving only the preview path.
        if (mFunctionConfig.isMutiSelect()) {
            mTvChooseCount.setVisibility(View.VISIBLE);
            mFabOk.setVisibility(View.VISIBLE);
        } else {
            mTvChooseCount.setVisibility(View.GONE);
            mFabOk.setVisibility(View.GONE);
        }
        // Shows 0 against maxSize before anything is loaded.
        refreshSelectCount();

        // Reading the media store needs storage access; every refusal reports a failure and closes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            // An explaining dialog comes first, and only its confirm button goes on to the system
            // request. A refusal there, like the dialog's cancel button, ends the page with the
            // same failure message.
            PermissionDialog.showPermissionDialog(this, getString(R.string.permission_no_write_sdcard_file_select), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    AndPermission.with(PhotoSelectActivity.this).permission(Manifest.permission.READ_EXTERNAL_STORAGE).onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            loadPhotos();
                        }
                    }).onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            resultFailure(getString(R.string.permission_no_write_sdcard_file_select), false);
                        }
                    }).start();
                }
            }, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    resultFailure(getString(R.string.permission_no_write_sdcard_file_select), false);
                }
            });
        }
    }

    private void findViews() {
        mTitleBar = (RelativeLayout) findViewById(R.id.titlebar);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLlTitle = (LinearLayout) findViewById(R.id.ll_title);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvFolderArrow = (ImageView) findViewById(R.id.iv_folder_arrow);
        mTvChooseCount = (TextView) findViewById(R.id.tv_choose_count);
        mGvPhotoList = (GridView) findViewById(R.id.gv_photo_list);
        mTvEmptyView = (TextView) findViewById(R.id.tv_empty_view);
        mLlFolderPanel = (LinearLayout) findViewById(R.id.ll_folder_panel);
        mLvFolderList = (ListView) findViewById(R.id.lv_folder_list);
        mFabOk = (FloatingButton) findViewById(R.id.fab_ok);
    }

    private void setTheme() {
        mIvBack.setImageResource(mThemeConfig.getIconBack());
        // The tint is applied only to the built-in back_black icon, so a custom back icon keeps
        // its own colors.
        if (mThemeConfig.getIconBack() == R.drawable.back_black) {
            mIvBack.setColorFilter(mThemeConfig.getTitleBarIconColor());
        }
        mIvFolderArrow.setColorFilter(mThemeConfig.getTitleBarIconColor());
        mTitleBar.setBackgroundColor(mThemeConfig.getTitleBarBgColor());
        mTvTitle.setTextColor(mThemeConfig.getTitleBarTextColor());
        mTvChooseCount.setTextColor(mThemeConfig.getTitleBarTextColor());
        mFabOk.setIcon(mThemeConfig.getIconFab());
        mFabOk.setColorPressed(mThemeConfig.getFabPressedColor());
        mFabOk.setColorNormal(mThemeConfig.getFabNornalColor());
    }

    private void setListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSelect();
            }
        });
        mLlTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel: a tap opens it when hidden and closes it when shown.
                showFolderPanel(mLlFolderPanel.getVisibility() != View.VISIBLE);
            }
        });
        mLlFolderPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap beside the folder list closes the panel.
                showFolderPanel(false);
            }
        });
        mGvPhotoList.setOnItemClickListener(this);
        mLvFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching folders keeps the selection, because mSelectPhotoMap is keyed by path,
                // not by grid position.
                showFolder(mAllPhotoFolderList.get(position));
                showFolderPanel(false);
            }
        });
        mFabOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectPhotoMap.size() > 0) {
                    // Copies the values in selection order, so the first picked item comes first
                    // in the result.
                    resultData(new ArrayList<>(mSelectPhotoMap.values()));
                } else {
                    toast(getString(R.string.please_select_photo));
                }
            }
        });
    }

    /**
     * 在子线程读媒体库，读完回到主线程显示第一个文件夹（全部）
     */
    private void loadPhotos() {
        // The empty view doubles as the loading message until the folders arrive.
        mTvEmptyView.setVisibility(View.VISIBLE);
        mTvEmptyView.setText(R.string.waiting);
        // Read on the main thread before the loader starts, so the background thread gets the flag
        // as a final local.
        final boolean enableVideo = mFunctionConfig.isEnableVideo();
        new Thread() {
            @Override
            public void run() {
                final List<PhotoFolderInfo> folders = PhotoTools.getAllPhotoFolder(PhotoSelectActivity.this, enableVideo);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page may have closed while the media store was read; its views are
                        // then left untouched.
                        if (isFinishing()) {
                            return;
                        }
                        mAllPhotoFolderList.clear();
                        mAllPhotoFolderList.addAll(folders);
                        mFolderListAdapter.notifyDataSetChanged();
                        showFolder(mAllPhotoFolderList.get(0));
                    }
                });
            }
        }.start();
    }

    private void showFolder(PhotoFolderInfo folder) {
        mFolderListAdapter.setSelectFolder(folder);
        mFolderListAdapter.notifyDataSetChanged();
        mTvTitle.setText(folder.getFolderName());
        mCurPhotoList.clear();
        // A folder without a photo list shows as empty instead of failing.
        if (folder.getPhotoList() != null) {
            mCurPhotoList.addAll(folder.getPhotoList());
        }
        mPhotoListAdapter.notifyDataSetChanged();
        // Scrolls back to the top, so a newly shown folder does not open at the old scroll
        // position.
        mGvPhotoList.setSelection(0);
        if (mCurPhotoList.isEmpty()) {
            mTvEmptyView.setVisibility(View.VISIBLE);
            mTvEmptyView.setText(R.string.no_photo);
        } else {
            mTvEmptyView.setVisibility(View.GONE);
        }
    }

    private void showFolderPanel(boolean show) {
        mLlFolderPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        // The arrow turns 180 degrees while the panel is open.
        mIvFolderArrow.setRotation(show ? 180 : 0);
    }

    /**
     * 点一张图：打开预览，从这张开始。已选一并交给预览页，返回时取回。
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists are new lists, so changes the preview makes to them leave mCurPhotoList and
        // mSelectPhotoMap alone until onActivityResult copies the selection back.
        DataHolder.getInstance().setPhotoInfoList(new ArrayList<>(mCurPhotoList));
        DataHolder.getInstance().setmSelectPhotoList(toSelectList());
        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        intent.putExtra("isSelect", true);
        // page is the tapped grid position, which indexes the copied list above.
        intent.putExtra("page", position);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    /**
     * 切换一张图的选中状态。取消总是可以；选中须依次满足：允许视频、不混选图片和视频、未满、最多一个视频。
     */
    private void toggleSelect(PhotoInfo info) {
        // Removal always succeeds and skips every check below.
        if (mSelectPhotoMap.containsKey(info.getPhotoPath())) {
            mSelectPhotoMap.remove(info.getPhotoPath());
            refreshSelectCount();
            return;
        }
        boolean isVideo = "video".equals(info.getTypeFlag());
        int videoCount = 0;
        for (PhotoInfo selected : mSelectPhotoMap.values()) {
            if ("video".equals(selected.getTypeFlag())) {
                videoCount++;
            }
        }
        if (isVideo && !mFunctionConfig.isEnableVideo()) {
            toast(getString(R.string.cannot_select_video));
            return;
        }
        // Example with maxSize 9: with two images picked, tapping a video gives the conflict
        // message; with one video picked, tapping an image gives it too.
        if ((isVideo && videoCount == 0 && mSelectPhotoMap.size() > 0) || (!isVideo && videoCount > 0)) {
            toast(getString(R.string.image_and_video_is_conflict));
            return;
        }
        // Checked before the one-video rule, so with maxSize 1 and a video picked, tapping a
        // second video gives the full message.
        if (mSelectPhotoMap.size() >= mFunctionConfig.getMaxSize()) {
            toast(getString(R.string.select_max_tips));
            return;
        }
        // Reached only when one video is already picked and there is room, e.g. maxSize 9 with
        // that video selected.
        if (isVideo && videoCount > 0) {
            toast(getString(R.string.video_is_one_and_only));
            return;
        }
        // Insertion order in the LinkedHashMap records when each item was picked.
        mSelectPhotoMap.put(info.getPhotoPath(), info);
        refreshSelectCount();
    }

    private void refreshSelectCount() {
        // Fills the selected_count format with the picked count and maxSize, e.g. 3 and 9.
        mTvChooseCount.setText(getString(R.string.selected_count, mSelectPhotoMap.size(), mFunctionConfig.getMaxSize()));
    }

    /**
     * Each entry becomes its own one-entry map, so the list keeps selection order for DataHolder.
     */
    private ArrayList<HashMap<String, PhotoInfo>> toSelectList() {
        ArrayList<HashMap<String, PhotoInfo>> list = new ArrayList<>();
        for (Map.Entry<String, PhotoInfo> entry : mSelectPhotoMap.entrySet()) {
            HashMap<String, PhotoInfo> item = new HashMap<>();
            item.put(entry.getKey(), entry.getValue());
            list.add(item);
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview hands the selection back through DataHolder, not through the intent.
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == RESULT_OK) {
            ArrayList<HashMap<String, PhotoInfo>> selectList = DataHolder.getInstance().getmSelectPhotoList();
            // The preview's list replaces the selection outright. Items are re-added in list
            // order, so the order it returns is kept.
            mSelectPhotoMap.clear();
            // A null list leaves the selection empty.
            if (selectList != null) {
                for (HashMap<String, PhotoInfo> item : selectList) {
                    mSelectPhotoMap.putAll(item);
                }
            }
            refreshSelectCount();
            // Redraws the grid so check marks follow the new selection.
            mPhotoListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 拍照结果：多选时加入已选，单选时直接返回
     */
    @Override
    protected void takeResult(PhotoInfo photoInfo) {
        // A taken picture is always treated as an image, and its own file serves as its thumbnail.
        photoInfo.setTypeFlag("image");
        photoInfo.setThumbPath(photoInfo.getPhotoPath());
        if (mFunctionConfig.isMutiSelect()) {
            // Inserted at the top of the folder on screen. If toggleSelect refuses it, for example
            // when the selection is full, it still appears there unselected.
            mCurPhotoList.add(0, photoInfo);
            toggleSelect(photoInfo);
            mPhotoListAdapter.notifyDataSetChanged();
        } else {
            ArrayList<PhotoInfo> list = new ArrayList<>();
            list.add(photoInfo);
            resultData(list);
        }
    }

    private void cancelSelect() {
        // Cancelling reports a failure with the cancel message and passes false, as the permission
        // refusals do, while the missing-config case passes true.
        resultFailure(getString(R.string.photo_select_cancel), false);
    }

    /**
     * 返回键先收起文件夹列表，再按一次取消选择
     */
    @Override
    public void onBackPressed() {
        // The null check covers the early return in onCreate, where the views were never looked
        // up.
        if (mLlFolderPanel != null && mLlFolderPanel.getVisibility() == View.VISIBLE) {
            showFolderPanel(false);
        } else {
            cancelSelect();
        }
    }
}
