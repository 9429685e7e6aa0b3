/*
 * Shows a user's attendance check-in history for one attendance group and keeps the current time
 * ticking on the list's check-in button. onCreate binds the views and calls initData, which reads
 * the group id (saved state first, then the launching intent) and the login details, then requests
 * the history from the school server via getKaoqinHistory. The IKaoqinHistoryView callbacks
 * receive the result: getDataSucc builds the list adapter and starts a once-per-second timer,
 * getDataFailed closes the screen, and saveKaoqinUUID writes a check-in UUID to a per-school file,
 * requesting storage permission first on versions below Android 11. The group id is carried across
 * recreation through onSaveInstanceState, and the shared Timer is cancelled in onDestroy.
 */
package com.example.is.activities.tool.kaoqin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.KaoqinHistoryAdapter;
import com.example.is.bean.jsonbean.KaoqinHistoryBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.presenter.KaoqinHistoryPresenter;
import com.example.is.view.IKaoqinHistoryView;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseMVPActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*****************************************************************************************************************************************************
 * Description: 考勤打卡历史信息
****************************************************************************************************************************************************/
public class KaoqinHistoryActivity extends BaseMVPActivity<IKaoqinHistoryView, KaoqinHistoryPresenter> implements IKaoqinHistoryView{

    // 保存考勤 UUID 的文件名称
    private final String UUID_SAVE_FILE_NAME = "StoreAttendance.log";
    // 获取考勤历史数据用的地址
    private String getdataUrl ;
    // 顶部的 LinearLayout
    private LinearLayout linearLayout;
    // 顶部标题
    private TextView title;
    // 列表适配器
    private KaoqinHistoryAdapter mAdapter;
    // 历史记录列表
    private ListView mListView;
    // 学校地址和学校ID
    private String schoolIP , schoolID ;
    // 用户ID
    private String userID ;
    // 考勤组id
    private String kaoqinGroupID ;
    // 用户类型
    private String userType ;
    // 刷新按钮上时间的定时器
    private Timer timer = new Timer();
    // 定时器任务
    private TimerTask task = null;

    /***
     * 创建，初始化界面。
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content has been set
        // makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.kaoqin_history_layout);
        // 先判断是否已经拥有了 读取存储的权限 ， 若是没有权限 请申请 Android 6.0 权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The dialog is only shown here; onCreate does not wait for it, so findViewById and
            // initData below still run and the history request starts while permission is still
            // being asked.
            PermissionDialog.showPermissionDialog(KaoqinHistoryActivity.this, getString(R.string
                    .permission_no_write_sdcard_read_phone_only), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog alertDialog, View view) {
                    alertDialog.dismiss();
                    // Once the user confirms, the real runtime request is made; dismissing the
                    // rationale dialog finishes the activity, and a grant needs no extra work
                    // because loading has already started.
                    AndPermission.with(KaoqinHistoryActivity.this)
                            .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .rationale((context, permissions, executor) ->
                                    PermissionDialog.showPermissionDialog(KaoqinHistoryActivity.this, getString(R.string
                                            .permission_no_write_sdcard_read_phone_only), executor,
                                            (alertDialog1, view1) -> {
                                                alertDialog1.dismiss();
                                                KaoqinHistoryActivity.this.finish();
                                            }))
                            .onGranted(permissions -> {
                                // Storage permission are allowed.
                            }).onDenied(permissions -> {
                        // A permanent denial leads to a dialog that cannot be dismissed by tapping
                        // outside. Confirm opens the app's system settings page, and cancel ends
                        // the request and closes the screen. An ordinary denial shows a toast and
                        // finishes.
                        if (AndPermission.hasAlwaysDeniedPermission(KaoqinHistoryActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            final SettingService settingService = AndPermission.permissionSetting(KaoqinHistoryActivity.this);
                            ISAlertDialog dialog = new ISAlertDialog(KaoqinHistoryActivity.this, R.style.ISDialogTheme);
                            dialog.setTitle(R.string.toast_tishi);
                            dialog.setMessage(getString(R.string.permission_no_write_sdcard_read_phone_only));
                            dialog.setCancelable(false);
                            dialog.setCloseViewVisible(false);
                            dialog.setPositiveButton(R.string.confirm, (dialog1, which) -> settingService.execute());
                            dialog.setNegativeButton(R.string.cancel, (dialog12, which) -> {
                                settingService.cancel();
                                KaoqinHistoryActivity.this.finish();
                            });
                            dialog.show();
                        } else {
                            ToastUtil.showToast(KaoqinHistoryActivity.this, R.string.permission_no_write_sdcard_read_phone_only);
                            KaoqinHistoryActivity.this.finish();
                        }
                    }).start();
                }
            }, null);
        }
        // 初始化View
        findViewById();
        // 初始化数据
        initData(savedInstanceState);
    }
    /***
     * 初始化View
     */
    private void findViewById() {
        // 顶部 LinearLayout
        linearLayout = findViewById(R.id.title_layout);
        // 标题
        title = findViewById(R.id.title);
        // 返回按钮
        ImageButton titleBack = findViewById(R.id.titleBack);
        // 点击事件。
        titleBack.setOnClickListener(v -> KaoqinHistoryActivity.this.finish());
        // ListView 控件
        mListView = findViewById(R.id.history_list);
    }


    /***
     * 初始化数据
     */
    private void initData(Bundle savedInstanceState) {
        // Saved state takes priority so a recreated activity (for example after rotation or
        // process death) reuses the group id stored by onSaveInstanceState rather than re-reading
        // the intent.
        if (savedInstanceState != null) {
            kaoqinGroupID = savedInstanceState.getString("groupid");
        }else{
            // 取出传递过来的值。
            Intent intent = this.getIntent();
            // Without an intent there is no group to load, so the screen closes; the return stops
            // the title, login reading and network request from running.
            if (intent != null){
                kaoqinGroupID = intent.getStringExtra("groupid");
            }else{
                showToastMsg(R.string.toast_no_data);
                finish();
                return;
            }
        }
        // 设置标题。
        title.setText(R.string.kaoqin_kaoqindaka);
        // 获取 logininfo 数据。
        LoginResultInfoBean loginInfo = ((ISApplication)this.getApplication()).getLoginInfo();
        // Requires the application to already hold login info; every request parameter and the
        // server address come from it.
        schoolID = loginInfo.getSchoolID();
        userID = loginInfo.getUserID();
        userType = loginInfo.getUserType();
        // 获取顶部样式
        String navicolor = loginInfo.getNavicolor();
        schoolIP = loginInfo.getSchoolIp();
        // 调整顶部View样式
        StatusBarUtil.initSystemBar(this, linearLayout);
        // 判断 JSON 数据中是否含有 0x 的字段。
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            // 赋值本地默认的样式
            linearLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
        // 请求路径
        getdataUrl = schoolIP + getString(R.string.method_get_kaoqin_history);
        // 参数
        Map<String, Object> params = new HashMap<String, Object>();
        // 添加网络请求的参数
        params.put("sl_id", schoolID);
        // The server expects these three keys; ap_group carries the group id obtained above, so
        // the request is only meaningful once kaoqinGroupID has been set.
        params.put("userid", userID);
        params.put("ap_group", kaoqinGroupID);
        // 网络请求数据
        p.getKaoqinHistory(getdataUrl, params);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same "groupid" key that initData and onRestoreInstanceState read back.
        outState.putString("groupid", kaoqinGroupID);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this only with a non-null bundle and only after onCreate, so initData has
        // already used the same value by then.
        kaoqinGroupID = savedInstanceState.getString("groupid");
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result returned for request code 8916 reloads the history with the same three
        // parameters, whatever resultCode is, so the list reflects a check-in made on the returned
        // screen.
        if (requestCode == 8916) {
            // 请求路径
            getdataUrl = schoolIP + getString(R.string.method_get_kaoqin_history);
            // 参数
            Map<String, Object> params = new HashMap<String, Object>();
            // 添加网络请求的参数
            params.put("sl_id", schoolID);
            params.put("userid", userID);
            params.put("ap_group", kaoqinGroupID);
            // 网络请求数据
            p.getKaoqinHistory(getdataUrl, params);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling discards every scheduled tick so the timer thread stops calling the adapter
        // after the activity is gone. The field is assigned at construction and never set to null
        // in this class, and a cancelled Timer cannot accept new tasks.
        if (timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }

    /******************************************************
     * 获取历史数据成功。
     * @param kaoqinHistoryBean
     */
    @Override
    public void getDataSucc(KaoqinHistoryBean kaoqinHistoryBean) {
        // A null result leaves the list unchanged and does not start the clock timer.
        if (kaoqinHistoryBean == null){
            return;
        }
        // Badge colour is derived from the logged-in user's type and passed into the header bean
        // together with the name and photo from the response.
        int badgeColorByUserType = IsStringUtil.getBadgeColorByUserType(this, userType);
        // 自己的头像信息，
        UserHeadBean userHeadBean = new UserHeadBean(
                userID,
                kaoqinHistoryBean.getUsername(),
                kaoqinHistoryBean.getPhoto(),
                userType,
                badgeColorByUserType
        );
        // Each successful load builds a fresh adapter that replaces the previous one. The list is
        // then scrolled to its last item (count minus one) and the clock timer is started.
        mAdapter = new KaoqinHistoryAdapter(
                kaoqinHistoryBean,
                kaoqinGroupID,
                userHeadBean,
                KaoqinHistoryActivity.this
        );
        // 同时将adapter设置进去
        mListView.setAdapter(mAdapter);
        // 定位到默认的 Item
        mListView.setSelection(mAdapter.getCount() - 1);
        // 开始定时器
        showBtnTimeView();
    }

    /******************************************************
     * 获取历史数据失败。
     */
    @Override
    public void getDataFailed() {
        // Failure closes the screen rather than showing an empty list.
        this.finish();
    }


    /******************************************************
     * Method description : 开始打卡 , 以 文件的形式保存考勤 UUID。
     * @param kaoqinUUID
     */
    @Override
    public void saveKaoqinUUID(String kaoqinUUID) {
        // 考虑Android 11 存储
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The folder name is the MD5 of "isphone" plus the school ID followed by a slash, so
            // each school gets its own directory under ISPT_PATH. The same path is built in three
            // branches and they must stay identical so the UUID always lands in the same file.
            String childFileName = MDCodingUtil.md5Coding("isphone" + schoolID) + "/";
            // saveFileText returns false when writing fails; the user is then told with a toast
            // and the UUID is not kept.
            boolean isSaveFileToLocal = FileUtils.saveFileText(ISConstant.ISPT_PATH + childFileName, UUID_SAVE_FILE_NAME, kaoqinUUID);
            // 当保存文件失败时
            if (!isSaveFileToLocal) {
                showToastMsg(R.string.kaoqin_save_uuid_file);
            }
        } else {
            // 申请访问Sdcard内存 权限
            if (ContextCompat.checkSelfPermission(KaoqinHistoryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 请求申请权限
                PermissionDialog.showPermissionDialog(KaoqinHistoryActivity.this, getString(R.string
                        .permission_no_write_sdcard_read_phone_only), new ISAlertDialog.OnClickListener() {

                    // Below Android 11 writing requires WRITE_EXTERNAL_STORAGE, so the user is
                    // first shown an explanation dialog and the request starts only when they
                    // confirm it.
                    @Override
                    public void OnClick(ISAlertDialog alertDialog, View view) {
                        alertDialog.dismiss();
                        // The file is written only inside onGranted, asynchronously. hideLoading
                        // after the outer branch runs immediately, possibly before the permission
                        // answer arrives.
                        AndPermission.with(KaoqinHistoryActivity.this)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .rationale((context, permissions, executor) ->
                                        PermissionDialog.showPermissionDialog(context, context.getString(R.string
                                                .permission_no_write_sdcard_read_phone_only), executor, null)
                                ).onGranted(permissions -> {
                            String childFileName = MDCodingUtil.md5Coding("isphone" + schoolID) + "/";
                            boolean isSaveFileToLocal = FileUtils.saveFileText(ISConstant.ISPT_PATH + childFileName, UUID_SAVE_FILE_NAME, kaoqinUUID);
                            // 当保存文件失败时
                            if (!isSaveFileToLocal) {
                                showToastMsg(R.string.kaoqin_save_uuid_file);
                            }
                        }).onDenied(permissions -> {
                            // Unlike the read-permission flow in onCreate, neither button here
                            // finishes the activity; the user stays on the history screen with the
                            // UUID unsaved.
                            if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final SettingService settingService = AndPermission.permissionSetting(KaoqinHistoryActivity.this);
                                ISAlertDialog dialog = new ISAlertDialog(KaoqinHistoryActivity.this, R.style.ISDialogTheme);
                                dialog.setTitle(R.string.toast_tishi);
                                dialog.setMessage(getString(R.string.permission_no_write_sdcard_read_phone_only));
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(R.string.confirm, (dialog1, which) -> {
                                    settingService.execute();
                                    dialog1.dismiss();
                                });
                                dialog.setNegativeButton(R.string.cancel, (dialog12, which) -> {
                                    settingService.cancel();
                                    dialog12.dismiss();
                                });
                                dialog.show();
                            }
                        }).start();
                    }
                }, null);
            } else {
                // 保存考勤 UUID 到本地文件
                String childFileName = MDCodingUtil.md5Coding("isphone" + schoolID) + "/";
                // Permission is already held, so the UUID is written synchronously before
                // hideLoading runs.
                boolean isSaveFileToLocal = FileUtils.saveFileText(ISConstant.ISPT_PATH + childFileName, UUID_SAVE_FILE_NAME, kaoqinUUID);
                // 当保存文件失败时
                if (!isSaveFileToLocal) {
                    showToastMsg(R.string.kaoqin_save_uuid_file);
                }
            }
        }
        // 隐藏加载动画。
        hideLoading();
    }

    /*****************************************************
     * 定时刷新考勤打卡按钮上的时间显示
     */
    private void showBtnTimeView() {
        // The timer is never null in the shown code.
        if (timer == null){
            return;
        }

        // Cancelling the previous task prevents several per-second tasks from stacking on the
        // shared timer when the history is reloaded, such as after request code 8916.
        if (task != null){
            task.cancel();
        }

        // 开启定时器。
        task = new TimerTask() {
            // Scheduled with zero delay and a 1000 ms period, so the first tick happens
            // immediately. It runs on the Timer's background thread, not the UI thread.
            @Override
            public void run() {
                // Ticks before an adapter exists are skipped; after a reload the newest adapter
                // receives the time.
                if (mAdapter != null){
                    long now = System.currentTimeMillis();
                    // A new formatter each tick avoids sharing a SimpleDateFormat across threads.
                    // The 24-hour pattern gives, for example, 14:05:09 at five past two in the
                    // afternoon.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    String nowText = sdf.format(now);
                    // 通知适配器时间变了
                    mAdapter.setTimeViewShow(nowText);
                }
            }
        };
        // 每1秒执行一次，去更新UI
        timer.schedule(task , 0 , 1000);

    }

    @Override
    public KaoqinHistoryPresenter createPersenter() {
        // The base MVP activity calls this to obtain the presenter instance it attaches to this
        // view.
        return new KaoqinHistoryPresenter();
    }

    /*****************************************************
     * 启动 自己
     */
    public static void startHistoryActivity(Context context , String kaoqinGroup){
        // The group id goes under "groupid", the exact key initData reads; any other key would
        // leave kaoqinGroupID null in the request.
        Intent intent = new Intent(context, KaoqinHistoryActivity.class);
        // 参数值
        intent.putExtra("groupid",kaoqinGroup);
        context.startActivity(intent);
    }


}
