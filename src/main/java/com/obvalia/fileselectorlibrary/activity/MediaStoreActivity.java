/*
 * Lets the user pick files from tabbed category lists and returns the chosen paths to the caller.
 * onCreate reads the type filter and the maximum count from the launching intent, finds the views
 * and checks storage access. Once access is granted, initData builds one fragment per tab in a
 * ViewPager and initViews wires the finish button. Both the selection and its limit live in static
 * FileSelectorUtil state shared with the fragments. Fragments signal a change through the
 * "file_select_change_select_num" broadcast, which refreshes the counter and each category
 * fragment.
 */
package com.obvalia.fileselectorlibrary.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseAppCompatActivitySimple;
import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.adapter.PublicTabViewPagerAdapter;
import com.obvalia.fileselectorlibrary.fragments.AudioDataFragment;
import com.obvalia.fileselectorlibrary.fragments.DocumentDataFragment;
import com.obvalia.fileselectorlibrary.fragments.FolderDataFragment;
import com.obvalia.fileselectorlibrary.fragments.ImageDataFragment;
import com.obvalia.fileselectorlibrary.fragments.VideoDataFragment;
import com.obvalia.fileselectorlibrary.model.FileInfo;
import com.obvalia.fileselectorlibrary.selector.FileExtendFilter;
import com.obvalia.fileselectorlibrary.utils.FileSelectorUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreActivity extends BaseAppCompatActivitySimple {


    private List<String> mTabTitle = new ArrayList<>();
    private List<Fragment> mFragment = new ArrayList<>();
    private TabLayout tlFile;
    private ViewPager vpFile;
    private RelativeLayout multipleLayout;
    private TextView finishView;
    private TextView selectNumView;
    private int colorAccent;
    private String fileSelectType;
    private String fileSuffixType;
    private UpdateUIReceiver mReceiver;

    @SuppressLint("QueryPermissionsNeeded")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_folder);
        // The caller may tint the tab indicator; without a "colorAccent" extra the library's
        // default accent color is used.
        colorAccent = getIntent().getIntExtra("colorAccent",
                UIUtils.getColor(this, R.color.default_color_accent));
        //文件类型
        String fileType = getIntent().getStringExtra("fileType");
        //最大选择数
        FileSelectorUtil.maxSelectCount = getIntent().getIntExtra("maxCount", 1);

        // A type such as "image/png" gives fileSelectType "image" and fileSuffixType "png".
        // "image/" splits to just ["image"], so both fall back to "*". A type with no slash, such
        // as "image", skips this block, leaving fileSuffixType null.
        if (!IsStringUtil.isEmpty(fileType) && fileType.contains("/")) {
            String[] typeArray = fileType.split("/");
            if (typeArray.length >= 2) {
                fileSelectType = typeArray[0];
                fileSuffixType = typeArray[1];
            } else {
                fileSelectType = "*";
                fileSuffixType = "*";
            }

        }
        // Covers a missing or slash-less type extra, so initData always has a non-null key to
        // switch on.
        if (IsStringUtil.isEmpty(fileSelectType)) {
            fileSelectType = "*";
        }

        tlFile = (TabLayout) findViewById(R.id.tl_file);
        vpFile = (ViewPager) findViewById(R.id.vp_file);
        finishView = (TextView) findViewById(R.id.text_finish_select);
        selectNumView = (TextView) findViewById(R.id.text_select_number);
        multipleLayout = (RelativeLayout) findViewById(R.id.layout_multiple);

        // Clears any selection left in the static state by an earlier launch before fragments
        // start adding to it.
        FileSelectorUtil.cleanFileInfo();
        // Must run after the views are found, because a granted permission calls initData and
        // initViews at once.
        CheckPermissions();


        // Registered whichever permission path is taken and unregistered in onDestroy, so counter
        // updates arrive while this screen exists.
        mReceiver = new UpdateUIReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("file_select_change_select_num");
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * On Android 11 and later this needs all-files access. If it is missing, the system settings
     * screen is opened, and onActivityResult continues with REQUEST_CODE_REQUEST_PERMISSION. On
     * older versions it needs READ_EXTERNAL_STORAGE: an explanation dialog comes first, then the
     * AndPermission request. A denial shows a settings prompt whose dismissal ends the activity.
     * Every granted path runs initData before initViews.
     */
    private void CheckPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(Environment.isExternalStorageManager()){
                Log.i("MediaStoreActivity","onAction" + firstRootEntryPath());
                initData();
                initViews();
            }else{
                //申请所有文件权限
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The "package:<name>" URI opens this app's own entry. If that intent throws,
                    // the generic all-files settings screen is tried instead.
                    intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                    startActivityForResult(intent, FileSelectorUtil.REQUEST_CODE_REQUEST_PERMISSION);
                }catch (Exception e){
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, FileSelectorUtil.REQUEST_CODE_REQUEST_PERMISSION);
                }
            }
        }else{
            //读取存储权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionDialog.showPermissionDialog(this, getString(R.string.permission_no_write_sdcard_file_select), new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View view) {
                        dialog.dismiss();
                        AndPermission.with(MediaStoreActivity.this).permission(Manifest.permission.READ_EXTERNAL_STORAGE).onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Log.i("MediaStoreActivity","onAction" + firstRootEntryPath());
                                initData();
                                initViews();
                            }
                        }).onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                final SettingService settingService = AndPermission.permissionSetting(MediaStoreActivity.this);
                                ISAlertDialog hideDialog = ISAlertDialog.createDialog(MediaStoreActivity.this, R.string.toast_tishi, getString(R.string.permission_no_write_sdcard_file_select), R.string.confirm, new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(ISAlertDialog dialog, View view) {
                                        settingService.execute();
                                        dialog.dismiss();
                                    }
                                }, R.string.cancel, new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(ISAlertDialog dialog, View view) {
                                        dialog.dismiss();
                                    }
                                });
                                //结束
                                hideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                                // Not cancelable, so the back key cannot close the prompt without
                                // one of the two choices.
                                hideDialog.setCancelable(false);
                                hideDialog.show();
                            }
                        }).start();
                    }
                }, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View view) {
                        dialog.dismiss();
                        finish();
                    }
                });
            } else {
                Log.i("MediaStoreActivity","onAction" + firstRootEntryPath());
                initData();
                initViews();
            }
        }
    }

    /**
     * Lists the top level of external storage through a FileExtendFilter built on an empty list.
     * It returns the first entry's absolute path, or "" when listFiles gives null or nothing. Its
     * only use is the log lines.
     */
    private String firstRootEntryPath() {
        File[] files = Environment.getExternalStorageDirectory().listFiles(new FileExtendFilter(new ArrayList<String>()));
        return files != null && files.length > 0 ? files[0].getAbsolutePath() : "";
    }

    private void initViews() {
        tlFile.setSelectedTabIndicatorColor(colorAccent);
        // The counter and finish bar appear only when more than one file may be chosen.
        if (FileSelectorUtil.maxSelectCount > 1) {
            multipleLayout.setVisibility(View.VISIBLE);
        } else {
            multipleLayout.setVisibility(View.GONE);
        }


        // Copies the selected paths in FileSelectorUtil's order into the "pathList" extra and
        // returns RESULT_OK. It then clears the static selection so a later launch starts empty.
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> pathList = new ArrayList<String>();
                ArrayList<FileInfo> fileInfoList = FileSelectorUtil.getFileInfoData();
                for (int i = 0; i < fileInfoList.size(); i++) {
                    pathList.add(fileInfoList.get(i).getFilePath());
                }

                Intent intent = new Intent();
                intent.putExtra("pathList", pathList);
                setResult(RESULT_OK, intent);
                FileSelectorUtil.cleanFileInfo();
                finish();
            }
        });
    }

    private void initData() {
        // New lists on each run, so titles and fragments always pair by index: every add method
        // appends exactly one of each.
        mTabTitle = new ArrayList<>();
        mFragment = new ArrayList<>();
        int selectorType = -1;
        switch (fileSelectType) {
            case "*":
                selectorType = 4;
                break;
            case "image":
                selectorType = 0;
                break;
            case "document":
                selectorType = 1;
                break;
            case "audio":
                selectorType = 2;
                break;
            case "video":
                selectorType = 3;
                break;
        }

        switch (selectorType) {
            case 0:
                addImageFragment(fileSuffixType);
                addAllFileFragment(fileSelectType + "/" + fileSuffixType);
                break;
            case 1:
                addPocumentFragment(fileSuffixType);
                addAllFileFragment(fileSelectType + "/" + fileSuffixType);
                break;
            case 2:
                addAudioFragment(fileSuffixType);
                addAllFileFragment(fileSelectType + "/" + fileSuffixType);
                break;
            case 3:
                addVideoFragment(fileSuffixType);
                addAllFileFragment(fileSelectType + "/" + fileSuffixType);
                break;
            case 4:
                addImageFragment(null);
                addPocumentFragment(null);
                addAudioFragment(null);
                addVideoFragment(null);
                addAllFileFragment("*/*");
                break;
            default:
                addImageFragment(null);
                addPocumentFragment(null);
                addAudioFragment(null);
                addVideoFragment(null);
                addAllFileFragment("*/*");
                break;
        }
        FragmentManager fm = getSupportFragmentManager();
        PublicTabViewPagerAdapter adapter = new PublicTabViewPagerAdapter(fm, mFragment, mTabTitle);
        vpFile.setAdapter(adapter);

        // Creates one tab per adapter page, titled from mTabTitle in the same order.
        tlFile.setupWithViewPager(vpFile);
        // The selected tab gets the checked item layout and every tab it leaves gets the unchecked
        // one; each time, the tab's own text is copied into the layout.
        tlFile.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                /**当tab被选中时如果设置了CustomView时需要先把CustomView设置为空,不然颜色还是你自定义的颜色*/
                tab.setCustomView(null);
                vpFile.setCurrentItem(tab.getPosition());
                View view = LayoutInflater.from(MediaStoreActivity.this).inflate(R.layout.layout_tab_item_cheked, null);
                TextView tabText = (TextView) view.findViewById(R.id.tab_text);
                tabText.setText(tab.getText());
                tab.setCustomView(view);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
                View view = LayoutInflater.from(MediaStoreActivity.this).inflate(R.layout.layout_tab_item_uncheked, null);
                TextView tabText = (TextView) view.findViewById(R.id.tab_text);
                tabText.setText(tab.getText());
                tab.setCustomView(view);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // After setup, tab 0 is already selected, so selecting it alone would only reach the empty
        // onTabReselected. Selecting the last tab first forces onTabSelected on tab 0, and
        // onTabUnselected on the last, so both get their custom layouts. Each branch adds at least
        // two tabs, so these are different tabs.
        if (tlFile != null && tlFile.getTabCount() > 0) {
            /**默认选中第一个*/
            tlFile.getTabAt(tlFile.getTabCount() - 1).select();
            tlFile.getTabAt(0).select();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the settings screen opened by CheckPermissions. On Android 11 and later the
        // tabs are built if access was granted; otherwise a toast is shown and the screen stays
        // empty.
        if (requestCode == FileSelectorUtil.REQUEST_CODE_REQUEST_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(Environment.isExternalStorageManager()){
                    Log.i("MediaStoreActivity","onAction" + firstRootEntryPath());
                    initData();
                    initViews();
                }else{
                    showToastMsg(R.string.permission_can_not_get_all_file);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Answers only the selection-change action: it updates the counter, then tells the image,
     * document, audio and video fragments to refresh. The all-files FolderDataFragment is not
     * called.
     */
    private class UpdateUIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("file_select_change_select_num".equals(action)) {
                setSelectNum();
                for (Fragment fragment : mFragment) {
                    if (fragment instanceof ImageDataFragment) {
                        ((ImageDataFragment) fragment).changeFileSelect();
                    }
                    if (fragment instanceof DocumentDataFragment) {
                        ((DocumentDataFragment) fragment).changeFileSelect();
                    }
                    if (fragment instanceof AudioDataFragment) {
                        ((AudioDataFragment) fragment).changeFileSelect();
                    }
                    if (fragment instanceof VideoDataFragment) {
                        ((VideoDataFragment) fragment).changeFileSelect();
                    }

                }
            }
        }
    }

    /**
     * Each add method appends one title and one fragment. "is_image" is true for the image and
     * video tabs and false for document and audio. "fileFilter" is set only for a non-empty type,
     * so passing null leaves the fragment unfiltered.
     */
    private void addImageFragment(String fileType) {
        mTabTitle.add(getString(R.string.file_type_image));
        ImageDataFragment imageFragment = new ImageDataFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_image", true);
        if (!IsStringUtil.isEmpty(fileType)) {
            bundle.putString("fileFilter", fileType);
        }
        imageFragment.setArguments(bundle);
        mFragment.add(imageFragment);
    }

    private void addPocumentFragment(String fileType) {
        mTabTitle.add(getString(R.string.file_type_document));
        DocumentDataFragment pocumentFragment = new DocumentDataFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_image", false);
        if (!IsStringUtil.isEmpty(fileType)) {
            bundle.putString("fileFilter", fileType);
        }
        pocumentFragment.setArguments(bundle);
        mFragment.add(pocumentFragment);
    }

    private void addAudioFragment(String fileType) {
        mTabTitle.add(getString(R.string.file_type_audio));
        AudioDataFragment audioFragment = new AudioDataFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_image", false);
        if (!IsStringUtil.isEmpty(fileType)) {
            bundle.putString("fileFilter", fileType);
        }
        audioFragment.setArguments(bundle);
        mFragment.add(audioFragment);
    }

    private void addVideoFragment(String fileType) {
        mTabTitle.add(getString(R.string.file_type_video));
        VideoDataFragment videoFragment = new VideoDataFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_image", true);
        if (!IsStringUtil.isEmpty(fileType)) {
            bundle.putString("fileFilter", fileType);
        }
        videoFragment.setArguments(bundle);
        mFragment.add(videoFragment);
    }

    private void addAllFileFragment(String fileType) {
        mTabTitle.add(getString(R.string.file_type_all));
        FolderDataFragment allfileFragment = new FolderDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fileType", fileType);
        allfileFragment.setArguments(bundle);
        mFragment.add(allfileFragment);
    }

    /**
     * Shows "selected/limit", e.g. "2/5" when two of at most five files are chosen.
     */
    public void setSelectNum() {
        selectNumView.setText(FileSelectorUtil.getFileInfoCount() + "/" + FileSelectorUtil.maxSelectCount);
    }

}
