/*
 * Shows a swipeable full-screen preview of the photo list held in DataHolder, starting at the
 * index passed as the "page" intent extra. The read-external-storage permission is checked first,
 * and only once it is granted does initActivity build the UI. If it is denied or the prompt is
 * cancelled, the screen ends with resultData(null). In select mode the check icon toggles the
 * current photo in a selection list shared through DataHolder, and the floating button returns the
 * selection through resultData. Otherwise the delete icon removes photos from the shown list.
 * Leaving through back writes the selection back to DataHolder and sets an empty RESULT_OK intent.
 */
package com.obvalia.fileselectorlibrary.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.adapter.photoSelect.PhotoPreviewAdapter;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.photoSelect.DataHolder;
import com.obvalia.fileselectorlibrary.utils.photoSelect.FunctionConfig;
import com.obvalia.fileselectorlibrary.utils.photoSelect.ThemeConfig;
import com.obvalia.fileselectorlibrary.utils.ui.FloatingButton;
import com.obvalia.fileselectorlibrary.utils.ui.GFViewPager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPreviewActivity extends PhotoBaseActivity implements ViewPager.OnPageChangeListener {

    private RelativeLayout mTitleBar;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvIndicator;
    private ImageView mDeleteView;
    private ImageView mCheckView;
    private GFViewPager mVpPager;
    private FloatingButton mFabOk;
    private ArrayList<PhotoInfo> mPhotoList;
    private PhotoPreviewAdapter mPhotoPreviewAdapter;

    /**
     * Index of the photo currently shown; onPageScrolled keeps it updated, and the check, delete
     * and confirm listeners all act on mPhotoList.get(page).
     */
    private int page;
    private boolean isSelect;
    /**
     * Each element is a HashMap holding one entry, photo path to PhotoInfo. It is the list object
     * taken from DataHolder, and it is written back there when the screen closes.
     */
    private ArrayList<HashMap<String, PhotoInfo>> mSelectPhotoList;
    private ThemeConfig mThemeConfig;
    private FunctionConfig mFunctionConfig;


    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The intent carries no extras; the caller must read the selection from DataHolder
            // instead.
            Intent intent = new Intent();
            DataHolder.getInstance().setmSelectPhotoList(mSelectPhotoList);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener mCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Passing true asks setSelect to toggle the current photo rather than only repaint the
            // check icon.
            if (isSelect) {
                setSelect(mPhotoList.get(page), true);
            }
        }
    };
    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ISAlertDialog dialog = new ISAlertDialog(PhotoPreviewActivity.this, R.style.ISDialogTheme);
            dialog.setTitle(R.string.delete_photo);
            dialog.setMessage(PhotoPreviewActivity.this.getString((R.string.delete_photo_inquiry)));
            dialog.setPositiveButton(R.string.confirm,new ISAlertDialog.OnClickListener(){

                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    // Removal shifts later photos down, so the same page index now shows the next
                    // photo, or the adapter's new last photo if the removed one was last.
                    mPhotoList.remove(page);
                    // When the last photo is deleted, both the empty photo list and the selection
                    // are written back to DataHolder before finishing.
                    if (mPhotoList.size() <= 0) {
                        Intent intent = new Intent();
                        DataHolder.getInstance().setmSelectPhotoList(mSelectPhotoList);
                        DataHolder.getInstance().setPhotoInfoList(mPhotoList);
                        //当前没有图片的情况下关闭预览界面
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    // Lets the pager drop the removed page; this also runs after finish() has been
                    // requested.
                    mPhotoPreviewAdapter.notifyDataSetChanged();
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();

        }
    };
    private View.OnClickListener mOverListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // In multi-select mode the selection maps are flattened into one PhotoInfo list. If
            // nothing is selected, the click does nothing and the screen stays open.
            if ((FileSelect.getFunctionConfig()).isMutiSelect()) {
                if (mSelectPhotoList != null && mSelectPhotoList.size() > 0) {
                    ArrayList<PhotoInfo> list = new ArrayList<>();
                    for (HashMap<String, PhotoInfo> item : mSelectPhotoList) {
                        try {
                            for (Map.Entry<String, PhotoInfo> entry : item.entrySet()) {
                                list.add(entry.getValue());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    resultData(list);
                }
            } else {
                // In single-select mode any earlier selection is discarded and replaced by only
                // the photo on screen, so the result always has exactly one item.
                mSelectPhotoList.clear();
                HashMap<String, PhotoInfo> hashMap = new HashMap<>();
                hashMap.put(mPhotoList.get(page).getPhotoPath(), mPhotoList.get(page));
                mSelectPhotoList.add(hashMap);

                ArrayList<PhotoInfo> list = new ArrayList<>();
                for (HashMap<String, PhotoInfo> item : mSelectPhotoList) {
                    try {
                        for (Map.Entry<String, PhotoInfo> entry : item.entrySet()) {
                            list.add(entry.getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                resultData(list);
            }

        }
    };

    @Override
    protected void takeResult(PhotoInfo resultList) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without read access the photos cannot be loaded, so the UI is built only after the
        // grant, either here directly or inside the onGranted callback.
        if (ContextCompat.checkSelfPermission(PhotoPreviewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog.showPermissionDialog(this, getString(R.string.permission_no_write_sdcard_file_select), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    AndPermission.with(PhotoPreviewActivity.this).permission(Manifest.permission.READ_EXTERNAL_STORAGE).onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            initActivity();
                        }
                    }).onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // If the user chose never to be asked again, a non-cancelable dialog
                            // offers the system settings screen. Both of its buttons still end
                            // this screen with a null result.
                            if (AndPermission.hasAlwaysDeniedPermission(PhotoPreviewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                final SettingService settingService = AndPermission.permissionSetting(PhotoPreviewActivity.this);
                                ISAlertDialog dialog = new ISAlertDialog(PhotoPreviewActivity.this, R.style.ISDialogTheme);
                                dialog.setTitle(R.string.toast_tishi);
                                dialog.setMessage(PhotoPreviewActivity.this.getString((R.string.permission_no_write_sdcard_file_select)));
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(ISAlertDialog dialog, View view) {
                                        dialog.dismiss();
                                        settingService.execute();
                                        resultData(null);
                                        finish();
                                    }
                                });
                                dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(ISAlertDialog dialog, View view) {
                                        dialog.dismiss();
                                        settingService.cancel();
                                        resultData(null);
                                        finish();
                                    }
                                });
                                dialog.show();
                            } else {
                                ToastUtil.showToast(PhotoPreviewActivity.this, R.string.permission_no_write_sdcard_file_select);
                                resultData(null);
                                finish();
                            }
                        }
                    }).start();
                }
            }, new ISAlertDialog.OnClickListener() {
                // Refusing the explanation dialog ends the screen at once with a null result,
                // without requesting the permission.
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    resultData(null);
                    finish();
                }
            });
        } else {
            this.initActivity();
        }
    }

    private void initActivity() {
        mFunctionConfig = FileSelect.getFunctionConfig();
        mThemeConfig = FileSelect.getGalleryTheme();

        // The theme comes from FileSelect's static configuration; when it is null, the preview
        // cannot be styled and a failure result is sent instead.
        if (mThemeConfig == null) {
            resultFailure(this.getString(R.string.please_reopen_gf), true);
        } else {
            // The layout must be set before findViews, and findViews must run before setListener
            // and setTheme, because both of those dereference the found views.
            setContentView(R.layout.activity_photo_preview);
            findViews();
            setListener();
            setTheme();

            mFabOk.setVisibility(View.VISIBLE);

            mPhotoList = DataHolder.getInstance().getPhotoInfoList();
            mPhotoPreviewAdapter = new PhotoPreviewAdapter(this, mPhotoList);
            mVpPager.setAdapter(mPhotoPreviewAdapter);

            // The adapter is attached before setCurrentItem so that the start index is valid; a
            // missing extra starts at the first photo.
            page = getIntent().getIntExtra("page", 0);
            mVpPager.setCurrentItem(page);
            isSelect = getIntent().getBooleanExtra("isSelect", false);
            mSelectPhotoList = DataHolder.getInstance().getmSelectPhotoList();

            if (isSelect) {
                if ((FileSelect.getFunctionConfig()).isMutiSelect()) {
                    mCheckView.setVisibility(View.VISIBLE);
                    mCheckView.setImageResource(((FileSelect.getGalleryTheme()).getIconCheck()));
                } else {
                    mCheckView.setVisibility(View.GONE);
                }

                // Passing false only paints the check icon's background for the starting photo;
                // the selection is not changed.
                setSelect(mPhotoList.get(page), false);
            } else {
                // Preview-only mode offers deletion instead of confirming, so the floating button
                // made visible above is hidden again.
                mDeleteView.setVisibility(View.VISIBLE);
                mFabOk.setVisibility(View.GONE);
            }
        }

    }

    private void findViews() {
        mTitleBar = (RelativeLayout) findViewById(R.id.titlebar);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvIndicator = (TextView) findViewById(R.id.tv_indicator);
        mDeleteView = (ImageView) findViewById(R.id.img_delete);
        mCheckView = (ImageView) findViewById(R.id.img_check);
        mVpPager = (GFViewPager) findViewById(R.id.vp_pager);
        mFabOk = (FloatingButton) findViewById(R.id.fab_ok);
    }

    private void setListener() {
        mVpPager.addOnPageChangeListener(this);
        mIvBack.setOnClickListener(mBackListener);
        mCheckView.setOnClickListener(mCheckListener);
        mDeleteView.setOnClickListener(mDeleteListener);
        mFabOk.setOnClickListener(mOverListener);
    }

    private void setTheme() {
        mIvBack.setImageResource(mThemeConfig.getIconBack());
        // Only the default black back icon is tinted with the title bar icon color; a custom icon
        // keeps its own colors.
        if (mThemeConfig.getIconBack() == R.drawable.back_black) {
            mIvBack.setColorFilter(mThemeConfig.getTitleBarIconColor());
        }
        mTitleBar.setBackgroundColor(mThemeConfig.getTitleBarBgColor());
        mTvTitle.setTextColor(mThemeConfig.getTitleBarTextColor());

        if (mThemeConfig.getPreviewBg() != null) {
            mVpPager.setBackgroundDrawable(mThemeConfig.getPreviewBg());
        }

        mFabOk.setIcon(mThemeConfig.getIconFab());
        mFabOk.setColorPressed(mThemeConfig.getFabPressedColor());
        mFabOk.setColorNormal(mThemeConfig.getFabNornalColor());
    }

    /**
     * Collects the current selection, counts videos, and checks whether info's path is already
     * selected. When isNeed is true it toggles info under the type and size rules below. The check
     * icon's background always ends in the selected or normal color.
     */
    private void setSelect(PhotoInfo info,boolean isNeed) {
        ArrayList<PhotoInfo> list = new ArrayList<>();
        boolean isSelected = false;
        boolean hasVideo = false;
        int videoCount = 0;
        for (HashMap<String, PhotoInfo> item : mSelectPhotoList) {
            try {
                for (Map.Entry<String, PhotoInfo> entry : item.entrySet()) {
                    list.add(entry.getValue());
                    // videoCount and hasVideo drive the image/video mixing rules further down.
                    if ("video".equals(entry.getValue().getTypeFlag())) {
                        videoCount += 1;
                        hasVideo = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (PhotoInfo item : list) {
            if (info.getPhotoPath().equals(item.getPhotoPath())) {
                isSelected = true;
                break;
            }
        }

        if (isNeed) {
            boolean outLoop = false;
            if (isSelected) {
                // Removes the map holding info's path. Both loops stop at once, because the list
                // has just been changed while it is being iterated.
                for (HashMap<String, PhotoInfo> item : mSelectPhotoList) {
                    for (Map.Entry<String, PhotoInfo> entry : item.entrySet()) {
                        if (entry.getValue() != null && entry.getValue().getPhotoPath().equals(info.getPhotoPath())) {
                            this.mSelectPhotoList.remove(item);
                            outLoop = true;
                            break;
                        }
                    }
                    if (outLoop) break;
                }
            } else {

                // Videos cannot be added at all unless the function config enables them.
                if (!mFunctionConfig.isEnableVideo() && "video".equals(info.getTypeFlag())) {
                    toast(getString(R.string.cannot_select_video));
                    return;
                }

                // Images and videos cannot be mixed. For example, a video with two images already
                // selected gives hasVideo false and size 2, so it is refused. An image with one
                // video selected gives hasVideo true, so it is refused too.
                if (("video".equals(info.getTypeFlag()) && !hasVideo && mSelectPhotoList != null && mSelectPhotoList.size() > 0) ||
                    ("image".equals(info.getTypeFlag()) && hasVideo)) {
                    toast(getString(R.string.image_and_video_is_conflict));
                    return;
                }

                // With a max size of 9 and 9 items selected, only the limit toast is shown.
                // isSelected stays false, so the icon shows the normal color.
                if (mSelectPhotoList.size() >= mFunctionConfig.getMaxSize()) {
                    toast(getString(R.string.select_max_tips));
                } else {
                    // At most one video can be selected: a second video passes the mixing check
                    // because hasVideo is true, but it is refused here.
                    if (videoCount > 0 && "video".equals(info.getTypeFlag())) {
                        toast(getString(R.string.video_is_one_and_only));
                        return;
                    }
                    HashMap<String, PhotoInfo> hashMap = new HashMap<>();
                    hashMap.put(info.getPhotoPath(), info);
                    mSelectPhotoList.add(hashMap);
                    // Marks the new item so that the selected color is applied below.
                    isSelected = true;
                }
            }
        }

        // This runs for both repaint and toggle calls, so swiping between photos recolors the icon
        // for each one.
        if (isSelected) {
            mCheckView.setBackgroundColor((FileSelect.getGalleryTheme()).getCheckSelectedColor());
        } else {
            mCheckView.setBackgroundColor((FileSelect.getGalleryTheme()).getCheckNornalColor());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The indicator is one-based, so position 0 of 5 photos reads "1/5". This callback fires
        // repeatedly while swiping, which keeps page and the check color in step with the pager;
        // onPageSelected is left empty.
        mTvIndicator.setText((position + 1) + "/" + mPhotoList.size());
        page = position;
        if (isSelect) {
            setSelect(mPhotoList.get(position), false);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key writes the selection back the same way as the back icon. The event
        // still goes on to the superclass afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            DataHolder.getInstance().setmSelectPhotoList(mSelectPhotoList);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
