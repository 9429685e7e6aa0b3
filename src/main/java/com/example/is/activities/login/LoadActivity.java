/*
 * Acts as the launch screen: it picks an automatic login and either sends the user to the main
 * tabs or to the credential screen. Login starts in one of two ways. A user id and password in the
 * launch extras go straight to the flag lookup. Otherwise, once the terms are accepted, a stored
 * token and server address from preferences go to the config request. The presenter `p` answers
 * through `getLoginFlag`, `getLoginConfig`, `loginSuccess` and `loginFail`, and all of these read
 * and update the one shared `loginInfo` bean. A second group of helpers copies bundled APKs from
 * assets to external storage, compares their versions with installed ones, installs them, and
 * checks or sets the default launcher, settings app and input method.
 */
package com.example.is.activities.login;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.example.is.R;
import com.example.is.activities.setting.ChangePsdActivity;
import com.example.is.bean.jsonbean.LoginGetFlagJsonBean;
import com.example.is.bean.login.InputLoginInfoBean;
import com.example.is.presenter.LoadPresenter;
import com.example.is.utils.net.AppUpdateUtil;
import com.example.is.utils.net.BlockAppUtil;
import com.example.is.utils.tool.ServeTacticsUtil;
import com.example.is.utils.tool.phoneOperation.PhoneOperationUtil;
import com.example.is.view.ILoadView;
import com.mob.MobSDK;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Constant.ISMsgConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.NaviBarUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseMVPActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * View half of an MVP pair: the base activity holds the presenter `p` built by `createPersenter`,
 * and the presenter calls back into the `ILoadView` methods below.
 */
public class LoadActivity extends BaseMVPActivity<ILoadView, LoadPresenter> implements ILoadView {
    /**
     * Intent to open on top of the main tabs after a successful login. It is read from the
     * "jumpIntent" key of the saved state or the launch intent, and written back in
     * `onSaveInstanceState`.
     */
    private Intent extraIntent;

    /**
     * Keys read from the config result map in `getLoginConfig`; "errorPswCheck" equal to "1" means
     * the user must change the password first.
     */
    private static final String KEY_FLAG = "flag";
    private static final String KEY_MSG = "msg";
    private static final String KEY_NEED_CHANGE_PWD = "errorPswCheck";
    /**
     * Flag values returned by the login-flag lookup. "1" selects the first returned account, while
     * "2" to "5" are all handled the same way, by matching the school id passed in the launch
     * extras.
     */
    private static final String FLAG_ONE_USER = "1";//正常教师登录或学生登录（若没有任何用户属性登录 以1为正常）
    private static final String FLAG_ONE_SCHOOL_USERS = "2";//一个帐号在同一所学校既用于教师又用于家长
    private static final String FLAG_USERS_PHONE_LOGIN = "3";//一个手机号码在同一所学校用于不同的账号
    private static final String FLAG_USERS_TEACHER_LOGIN = "4";//一个账号在同一所学校可作为不同的多个老师登录
    private static final String FLAG_USERS_STUDENT_LOGIN = "5";//一个账号在同一所学校可作为不同的多个学生登录(多胞胎)
    /**
     * Result flags of the config request. FLAG_RESULT_OK has the same value as FLAG_ONE_USER, but
     * the two are compared against different responses.
     */
    private static final String FLAG_RESULT_OK = "1";
    private static final String FLAG_RESULT_ERROR = "0";
    private static final String FLAG_USER_PASSWORD_ERROR = "0";
    /**
     * Values from the launch extras, kept so the multi-account branch can match the school and a
     * failed match can prefill the login screen.
     */
    private String intentSchoolId;
    private String intentUserId;
    private String intentPassword;

    /**
     * Login request shared by every step. It is filled from the launch extras or from preferences,
     * refined by `getLoginFlag`, sent with the config request, and read back by both `loginFail`
     * overloads to decide how to prefill the login screen.
     */
    private int debugIPMode = 0;
    private InputLoginInfoBean loginInfo = new InputLoginInfoBean();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.initLoadSystemBar(this);
        setContentView(R.layout.load_image); // 设置标签对应的XML文件

        Intent intent = getIntent();
        // A launcher tap that lands on an existing task (this activity is not the root) closes
        // this extra copy, so the running task comes forward instead of a second splash.
        if (!isTaskRoot()) {
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // Both userId and userPassword must be non-empty for the extras path; schoolID is
        // optional. This path skips the terms check and the stored credentials completely.
        if(intent != null){
            intentSchoolId = intent.getStringExtra("schoolID");
            intentUserId  = intent.getStringExtra("userId");
            intentPassword  = intent.getStringExtra("userPassword");
            if(!IsStringUtil.isEmpty(intentUserId)
                    && !IsStringUtil.isEmpty(intentPassword)){
                loginInfo.setLoginInputID(intentUserId);
                loginInfo.setPassword(intentPassword);
                if(!IsStringUtil.isEmpty(intentSchoolId)){
                    loginInfo.setSchoolId(intentSchoolId);
                }
                // The lookup answer arrives in `getLoginFlag`; returning here keeps the
                // stored-credential flow below from also starting.
                p.sendToGetLoginFlag(loginInfo);
                return;
            }
        }

        // 是否同意服务条款
        boolean isAgreeTactics =(boolean) SPUtils.get(this, "isAgreeTactics", false);
        if(!isAgreeTactics){
            // Accepting continues into `startLoad` with the same saved state; refusing closes the
            // screen without trying to log in.
            ServeTacticsUtil.showServeTacticsAlert(this, null, new ServeTacticsUtil.ServeTacticsCallBack() {
                @Override
                public void onSuccess() {
                    startLoad(savedInstanceState);
                }

                @Override
                public void onFailed() {
                    finish();
                }
            });
        }else{
            // Agreement was already stored on an earlier launch, so the grant is reported to
            // MobSDK right away before loading.
            MobSDK.submitPolicyGrantResult(true, null);
            startLoad(savedInstanceState);
        }
    }

    /**
     * Restores the follow-up intent, preferring saved state so it survives recreation, then starts
     * the stored-credential login.
     */
    private void startLoad(Bundle savedInstanceState){
        if (savedInstanceState != null){
            extraIntent = savedInstanceState.getParcelable("jumpIntent");
        } else {
            extraIntent = getIntent().getParcelableExtra("jumpIntent");
        }

        NaviBarUtil.initSystemBar(this);

        getSPInfoAndLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before the base call so `startLoad` can read it back after the activity is
        // recreated.
        outState.putParcelable("jumpIntent", extraIntent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void getSPInfoAndLogin(){
        // Every value defaults to "", so a missing preference becomes an empty string rather than
        // null.
        String token = String.valueOf(SPUtils.get(this, "token", ""));
        String schoolID = String.valueOf(SPUtils.get(this, "schoolID", ""));
        String userID = String.valueOf(SPUtils.get(this, "userID", ""));
        String phone = String.valueOf(SPUtils.get(this, "phone", ""));
        String userPassword = String.valueOf(SPUtils.get(this, "userPassword", ""));
        String openPassword = String.valueOf(SPUtils.get(this, "encryptedPassword", ""));
        String loginInputId = String.valueOf(SPUtils.get(this, "loginInputId", ""));
        String loginIP = String.valueOf(SPUtils.get(this, "loginInterfaceIP", ""));

        loginInfo.setAPPVersion(AppInfoUtil.getVersionName(this));
        loginInfo.setSchoolId(schoolID);
        loginInfo.setLoginInputID(loginInputId);
        loginInfo.setPassword(userPassword);
        loginInfo.setEncryptedPassword(openPassword);
        loginInfo.setUserId(userID);
        loginInfo.setPhone(phone);
        loginInfo.setToken(token);
        loginInfo.setLoginInterfaceIP(loginIP);

        // Both the token and the server address are needed to skip the login screen. Without them
        // the stored login flag is cleared. If a user id and input id are stored, the user goes
        // through `loginFail`, which prefills them; otherwise a blank login screen opens.
        if (IsStringUtil.isEmpty(token) || IsStringUtil.isEmpty(loginIP)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SPUtils.put(LoadActivity.this, "loginFlag", false);
                    if(!IsStringUtil.isEmpty(userID) && !IsStringUtil.isEmpty(loginInputId)){
                        loginFail(R.string.please_relogin);
                    }else{
                        gotoLoginActivity("", "");
                    }
                    finish();
                }
            });
        }else{
            // The config answer comes back through `getLoginConfig`.
            p.sendToGetConfig(loginInfo);
        }
    }

    @Override
    public void getLoginFlag(LoginGetFlagJsonBean loginGetFlagJsonBean) {
        if (loginGetFlagJsonBean == null){
            hideLoading();
            showToastMsg(R.string.network_error);
            gotoLoginActivity("", "");
            return;
        }

        String flag = loginGetFlagJsonBean.getFlag();
        if (IsStringUtil.isEmpty(flag)){
            hideLoading();
            showToastMsg(R.string.network_error);
            gotoLoginActivity("", "");
        } else {
            if (FLAG_RESULT_ERROR.equals(flag)){
                hideLoading();
                if(IsStringUtil.isEmpty(loginGetFlagJsonBean.getMsg())){
                    ToastUtil.showToast(this, R.string.loginError);
                }else{
                    ToastUtil.showToast(this, loginGetFlagJsonBean.getMsg());
                }
                gotoLoginActivity("", "");
            } else {
                if (FLAG_ONE_USER.equals(flag)){
                    // Only the first account in the result is read in the single-user case.
                    if(loginGetFlagJsonBean.getResult() != null && loginGetFlagJsonBean.getResult().size()>0){
                        LoginGetFlagJsonBean.LoginUserInfoBean userInfoBean
                                = loginGetFlagJsonBean.getResult().get(0);
                        if(userInfoBean != null){
                            loginInfo.setSchoolId(String.valueOf(userInfoBean.getSchoolid()));
                            loginInfo.setUserId(String.valueOf(userInfoBean.getUserid()));
                            loginInfo.setPhone(String.valueOf(userInfoBean.getTel()));
                            loginInfo.setToken(loginGetFlagJsonBean.getToken());
                            loginInfo.setLoginInterfaceIP(String.valueOf(userInfoBean.getWebServerHttp()));
                            // The mixed password replaces the encrypted password only when it is
                            // present; otherwise the earlier value stays.
                            if (!IsStringUtil.isEmpty(userInfoBean.getMixPassword())) {
                                loginInfo.setEncryptedPassword(userInfoBean.getMixPassword());
                            }

                            if(IsStringUtil.isEmpty(loginInfo.getSchoolId())){
                                showToastMsg(R.string.network_error);
                            } else {
                                p.sendToGetConfig(loginInfo);
                            }
                        }
                    }
                } else if (FLAG_ONE_SCHOOL_USERS.equals(flag)
                        || FLAG_USERS_PHONE_LOGIN.equals(flag)
                        || FLAG_USERS_TEACHER_LOGIN.equals(flag)
                        || FLAG_USERS_STUDENT_LOGIN.equals(flag)){
                    // Picks the first account whose school id equals the school passed in the
                    // extras. For example, results for schools A and B with intentSchoolId "B" use
                    // the second entry and return right after sending the config request.
                    for (LoginGetFlagJsonBean.LoginUserInfoBean userInfoBean
                            : loginGetFlagJsonBean.getResult()) {
                        if(userInfoBean.getSchoolid().equals(intentSchoolId)){
                            loginInfo.setSchoolId(String.valueOf(userInfoBean.getSchoolid()));
                            loginInfo.setUserId(String.valueOf(userInfoBean.getUserid()));
                            loginInfo.setPhone(String.valueOf(userInfoBean.getTel()));
                            loginInfo.setToken(loginGetFlagJsonBean.getToken());
                            loginInfo.setLoginInterfaceIP(String.valueOf(userInfoBean.getWebServerHttp()));
                            if (!IsStringUtil.isEmpty(userInfoBean.getMixPassword())) {
                                loginInfo.setEncryptedPassword(userInfoBean.getMixPassword());
                            }
                            if(!IsStringUtil.isEmpty(loginInfo.getSchoolId())){
                                p.sendToGetConfig(loginInfo);
                                return;
                            }
                        }
                    }
                    // Reached when no account matched with a non-empty school id. The login screen
                    // is prefilled with the id and password from the extras, so the user only has
                    // to pick or correct the school.
                    showToastMsg(R.string.login_user_without_slid);
                    gotoLoginActivity(intentUserId, intentPassword);
                } else{
                    // An unknown flag is treated as a response this app version cannot handle.
                    hideLoading();
                    showToastMsg(R.string.please_update_version);
                    gotoLoginActivity("", "");
                }
            }
        }
    }

    @Override
    public LoadPresenter createPersenter() {
        return new LoadPresenter(this);
    }

    @Override
    public void loginFail(final int warnMsgHintRid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showToastMsg(warnMsgHintRid);
                String loginUserSchoolId = loginInfo.getUserId();
                String loginInputId = loginInfo.getLoginInputID();
                String password = loginInfo.getPassword();
                String loginPhone = loginInfo.getPhone();
                if(IsStringUtil.isEmpty(password)){
                    password = "";
                }
                if (IsStringUtil.isEmpty(loginUserSchoolId)) {
                    gotoLoginActivity("", "");
                } else {
                    if(loginUserSchoolId.contains("F")){
                        if(BaseStringUtil.isNumeric(loginPhone)){
                            gotoLoginActivity(loginPhone, password);
                        } else{
                            gotoLoginActivity("", "");
                        }
                    }else{
                        gotoLoginActivity((!IsStringUtil.isEmpty(loginInputId))?loginInputId:loginUserSchoolId, password);
                    }
                }
                finish();
            }
        });
    }

    @Override
    public void loginFail(String warnMsgHint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showToastMsg(warnMsgHint);
                String loginUserSchoolId = loginInfo.getUserId();
                String loginInputId = loginInfo.getLoginInputID();
                String password = loginInfo.getPassword();
                String loginPhone = loginInfo.getPhone();
                if (IsStringUtil.isEmpty(loginUserSchoolId) || IsStringUtil.isEmpty(password)) {
                    gotoLoginActivity("", "");
                } else {
                    if(loginUserSchoolId.contains("F")){
                        if(BaseStringUtil.isNumeric(loginPhone)){
                            gotoLoginActivity(loginPhone, password);
                        } else{
                            gotoLoginActivity("", "");
                        }
                    }else{
                        gotoLoginActivity((!IsStringUtil.isEmpty(loginInputId))?loginInputId:loginUserSchoolId, password);
                    }
                }
                finish();
            }
        });
    }

    @Override
    public void getLoginConfig(final Map<String, Object> result) {
        if(result == null){ //map为空
            loginFail(R.string.network_error);
            return;
        }
        // A missing flag is mapped to "" explicitly, because `String.valueOf` on a null value
        // would give the non-empty text "null".
        String flag = result.get(KEY_FLAG) == null ? "" : String.valueOf(result.get(KEY_FLAG));
        if (IsStringUtil.isEmpty(flag)){  //flag为空
            loginFail(R.string.network_error);
            return;
        }
        // With the key absent, `String.valueOf` gives "null", which is not "1", so no change is
        // required.
        String needChangePwd = String.valueOf(result.get(KEY_NEED_CHANGE_PWD));
        if(!IsStringUtil.isEmpty(needChangePwd) && "1".equals(needChangePwd)){
            // Blocking dialog: it cannot be cancelled, and only the confirm button leads on to the
            // password-change screen.
            hideLoading();
            String errorMsg = String.valueOf(result.get(KEY_MSG));
            final ISAlertDialog dialog = new ISAlertDialog(this, R.style.ISDialogTheme);
            dialog.setTitle(R.string.alert);
            dialog.setMessage(errorMsg);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.confirm,new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View v) {
                    dialog.dismiss();
                    // Starts from a fixed default server address, replaced by the "webserverhttp"
                    // value from the result when that is non-empty.
                    String schoolIP = "http://server.example:8084/isschool";
                    if(!IsStringUtil.isEmpty(String.valueOf(result.get("webserverhttp")))){
                        schoolIP = String.valueOf(result.get("webserverhttp"));
                    }
                    // In debug builds, a stored custom address overrides it, but only when it
                    // differs from the default and ends with "/isschool".
                    if(ISConstant.DEBUG_MODE){
                        String customIP = String.valueOf(SPUtils.get(LoadActivity.this, "customIP", ""));
                        if(!IsStringUtil.isEmpty(customIP)
                                && !"http://server.example:8084/isschool".equals(customIP)){
                            if(customIP.endsWith("/isschool")){
                                schoolIP = customIP;
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(LoadActivity.this, InputUserAndPasswordActvity.class);
                    Intent intent2 = new Intent();
                    intent2.setClass(LoadActivity.this, ChangePsdActivity.class);
                    intent2.putExtra("schoolIp", schoolIP);
                    intent2.putExtra("schoolId", loginInfo.getSchoolId());
                    intent2.putExtra("userId", loginInfo.getUserId());
                    intent2.putExtra("oldPwd", loginInfo.getPassword());
                    intent2.putExtra("needShowOldPwd", false);
                    // `startActivities` puts the last intent on top. The password-change screen
                    // shows first, with the login screen underneath to return to, and this screen
                    // is closed.
                    Intent[] intents = new Intent[]{intent, intent2};
                    startActivities(intents);
                    finish();
                }
            });
            dialog.show();
        }else{
            // "0" shows the server message via `loginFail`. "1" hands the request and result to
            // the presenter to save. Any other flag asks the user to update the app.
            switch (flag){
                case FLAG_RESULT_ERROR:
                    loginFail(String.valueOf(result.get(KEY_MSG)));
                    break;
                case FLAG_RESULT_OK:
                    p.saveLoginInfo(loginInfo, result);
                    break;
                default:
                    loginFail(R.string.please_update_version);
                    break;
            }
        }
    }

    @Override
    public void loginSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent dst = null;
                try {
                    dst = new Intent(LoadActivity.this, Class.forName("com.example.is.activities.TabActivity").newInstance().getClass());
                    // The follow-up intent is stacked above the tabs only when it resolves to an
                    // activity in this package; otherwise just the tabs open.
                    if (extraIntent != null && isOwnActivity(extraIntent)) {
                        // Clears the read, write, persistable and prefix URI grant flags, so the
                        // forwarded intent passes on none of the grants carried by the incoming
                        // one.
                        extraIntent.setFlags(extraIntent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        Intent[] intents = new Intent[]{dst, extraIntent};
                        startActivities(intents);
                    } else {
                        try {
                            startActivity(dst);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showToast(LoadActivity.this, R.string.alert_no_intent_target);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    private boolean isOwnActivity(Intent intent) {
        // `resolveActivity` returns null when no activity matches, which counts as not ours.
        ComponentName component = intent.resolveActivity(getPackageManager());
        return component != null && getPackageName().equals(component.getPackageName());
    }

    /**
     * 检测Block版本，如果PAD已经安装Block应用，校验AssetsBlock版本，如果版本号大于PADBlock则需要更新
     */
    private boolean checkBlockAppVersion() {
        // Version 0 means the app is not installed, or has version 0. For example, installed 1.2
        // with bundled 1.5 copies and installs the bundled APK, switches the block off through the
        // utility, and returns false. Equal versions return true with no install.
        float appVersion = getBlockAppVersion();
        float assetsVersion = getAssetsBlockAppVersion();
        if (appVersion == 0 || assetsVersion > appVersion) {
            Boolean isOk = copyApkFromAssets(this, "block.apk",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/block.apk");
            if (isOk) {
                AppUpdateUtil.installApk(this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/block.apk",
                        String.valueOf(appVersion), "com.obvalia.blockapp");
                PhoneOperationUtil.getInstance().controlPhoneBlock(this, false);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取已安装Block.apk版本
     */
    private float getBlockAppVersion() {
        float versionCode = 0;
        try {
            // The version name is parsed as a float. A missing package is caught and leaves 0.
            versionCode = Float.parseFloat(getPackageManager().getPackageInfo("com.obvalia.blockapp", PackageManager.GET_ACTIVITIES).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    private float getAssetsBlockAppVersion() {
        // The bundled version is found by first copying the APK out of assets to external storage
        // and then reading that archive. It gives 0 when the copy fails or the archive cannot be
        // parsed.
        Boolean isOk = copyApkFromAssets(this, "block.apk",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/block.apk");
        if (isOk) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/block.apk";
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return Float.parseFloat(info.versionName);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Copies an asset to the given path and returns true on success. Missing write permission only
     * shows a dialog, which does not block; the copy below runs in the same call right after, and
     * any IOException returns false.
     */
    private boolean copyApkFromAssets(Context context, String fileName, String path){

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String message = getString(R.string.permission_no_write_sdcard_install);
            PermissionDialog.showPermissionDialog(this, message, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View v) {
                    dialog.dismiss();
                    // Requests the permission through AndPermission. When it is denied, a second
                    // dialog offers the system permission settings; either answer then closes
                    // every activity through `ActivityController`.
                    AndPermission.with(LoadActivity.this)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                        final SettingService settingService = AndPermission.permissionSetting(LoadActivity.this);
                                        final ISAlertDialog dialog = new ISAlertDialog(LoadActivity.this, R.style.ISDialogTheme);
                                        dialog.setTitle(R.string.toast_tishi);
                                        dialog.setMessage(LoadActivity.this.getString(R.string.permission_no_write_sdcard_install));
                                        dialog.setCancelable(false);
                                        dialog.setPositiveButton(R.string.confirm,new ISAlertDialog.OnClickListener() {
                                            @Override
                                            public void OnClick(ISAlertDialog dialog, View v) {
                                                dialog.dismiss();
                                                settingService.execute();
                                                ActivityController.finishAll();
                                            }
                                        });
                                        dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                            @Override
                                            public void OnClick(ISAlertDialog dialog, View v) {
                                                dialog.dismiss();
                                                settingService.cancel();
                                                ActivityController.finishAll();
                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                            })
                            .start();
                }
            }, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View v) {
                    // Declining the explanation dialog closes every activity in the app.
                    dialog.dismiss();
                    ActivityController.finishAll();
                }
            });
        }

        try {
            InputStream is = context.getAssets().open(fileName);
            File file = new File(path);
            // `createNewFile` leaves an existing file alone, and the stream below truncates it, so
            // an older copy is overwritten.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // Copies 1 KB at a time until `read` returns -1 at the end of the asset.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检测Keyboard版本，如果PAD已经安装Keyboard应用，校验AssetsKeyboard版本，如果版本号大于PADKeyboard则需要更新
     */
    private boolean checkKeyboardAppVersion() {
        // Same rule as the block app: not installed, or an older version than the bundled one,
        // copies and installs the keyboard APK and returns false.
        float appVersion = getKeyboardAppVersion();
        float assetsVersion = getAssetsKeyboardAppVersion();
        if (appVersion == 0 || assetsVersion > appVersion) {
            Boolean isOk = copyApkFromAssets(this, "app_google_pinyin.apk",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_google_pinyin.apk");
            if (isOk) {
                AppUpdateUtil.installApk(this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_google_pinyin.apk",
                        String.valueOf(appVersion), "com.obvalia.ime.googlepinyin");
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取已安装Keyboard.apk版本
     */
    private float getKeyboardAppVersion() {
        float versionCode = 0;
        try {
            // A missing keyboard package is caught and leaves version 0.
            versionCode = Float.parseFloat(getPackageManager().getPackageInfo("com.obvalia.ime.googlepinyin", PackageManager.GET_ACTIVITIES).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    private float getAssetsKeyboardAppVersion() {
        // Like the block app, the bundled keyboard version is read from a copy written to external
        // storage, and is 0 if the copy or parse fails.
        Boolean isOk = copyApkFromAssets(this, "app_google_pinyin.apk",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_google_pinyin.apk");
        if (isOk) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_google_pinyin.apk";
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return Float.parseFloat(info.versionName);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 初始化环境：
     *  默认启动器
     *  系统设置
     */
    private boolean initPadEnvironment() {
        // Both checks start true. The home check stays true when there is no home activity, when
        // the only home is the block app, or when the only other home package is installed but
        // disabled. Two or more homes fail it.
        boolean defaultHome = true;
        boolean defaultSettings = true;
        List<String> homes = getHomes();
        if ((homes == null || homes.size() == 0)) {
            defaultHome = true;
        } else {
            if (homes.size() == 1) {
                if ("com.obvalia.blockapp".equals(homes.get(0))) {
                    defaultHome = true;
                } else {
                    String homePackagename = homes.get(0);
                    defaultHome = false;
                    if(BlockAppUtil.isAppInstall(this, homePackagename)){
                        int enabled = getPackageManager().getApplicationEnabledSetting(homePackagename);
                        // States other than DEFAULT and ENABLED, such as DISABLED, count as
                        // disabled, which passes the check.
                        defaultHome = enabled != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && enabled != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                    }
                }
            } else {
                defaultHome = false;
            }
        }

        String settingPkg = getSettingPackageName();
        // When no settings activity resolves, the name stays empty and the settings check passes.
        if(!IsStringUtil.isEmpty(settingPkg)){
            defaultSettings = false;
            if(BlockAppUtil.isAppInstall(this, settingPkg)){
                int enabled =getPackageManager().getApplicationEnabledSetting(settingPkg);
                defaultSettings = enabled != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && enabled != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            }
        }

        // If either check fails, the block app must be present: it is installed from assets with
        // version "0.1" if absent, and the result of switching the block off becomes the return
        // value. A failed copy returns false.
        if(!defaultHome || !defaultSettings){
            if(BlockAppUtil.isAppInstall(this, "com.obvalia.blockapp")){
                return PhoneOperationUtil.getInstance().controlPhoneBlock(this, false);
            }else{
                Boolean isOk = copyApkFromAssets(this, "block.apk",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/block.apk");
                if(isOk){
                    AppUpdateUtil.installApk(this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/block.apk",
                            "0.1", "com.obvalia.blockapp");
                    return PhoneOperationUtil.getInstance().controlPhoneBlock(this, false);
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Collects the package of every activity that answers the home intent, skipping entries
     * without activity info; the list is empty when nothing matches.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(homeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null && resolveInfo.size() > 0) {
            for (int i = 0; i < resolveInfo.size(); i++) {
                if (resolveInfo.get(i) != null && resolveInfo.get(i).activityInfo != null)
                    names.add(resolveInfo.get(i).activityInfo.packageName);
            }
        }
        return names;
    }

    private String getSettingPackageName() {
        // Only the first activity that resolves the system settings action is used.
        String packageName = "";
        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(settingsIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null && resolveInfo.size() > 0) {
            if (resolveInfo.get(0).activityInfo != null){
                packageName = resolveInfo.get(0).activityInfo.packageName;
            }
        }

        return packageName;
    }

    /**
     * 初始化环境：默认输入法
     */
    private boolean initKeyboardEnvironment() {
        // Already the default input method returns true. Otherwise the keyboard is set as default
        // if installed, or installed from assets with version "0.1" and then set. A failed copy
        // returns false.
        if("com.obvalia.ime.googlepinyin".equals(getDefaultInputMethodPkgName())){
            return true;
        }else{
            if(BlockAppUtil.isAppInstall(this, "com.obvalia.ime.googlepinyin")){
                return setDefaultKeyBoard("com.obvalia.ime.googlepinyin");
            }else{
                Boolean isOk = copyApkFromAssets(this, "app_google_pinyin.apk",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_google_pinyin.apk");
                if(isOk){
                    AppUpdateUtil.installApk(this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_google_pinyin.apk",
                            "0.1", "com.obvalia.ime.googlepinyin");
                    return setDefaultKeyBoard("com.obvalia.ime.googlepinyin");
                }
            }
        }

        return false;
    }

    private String getDefaultInputMethodPkgName() {
        // The secure setting holds an id like "pkg.ime/.Service"; splitting on "/" keeps
        // "pkg.ime". Null is returned when it is unset, and the equals call above handles that.
        String defaultInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (!IsStringUtil.isEmpty(defaultInputMethod)) {
            return defaultInputMethod.split("/")[0];
        }
        return null;
    }

    private boolean setDefaultKeyBoard(String packageName) {
        try {
            String[] InputMethodList = getInputMethodIdList();
            if (InputMethodList==null || InputMethodList.length == 0) {
                return false;
            }
            String defaultKeyBoard = "";
            for (String inputMethodId : InputMethodList) {
                // Case-insensitive substring match against each id; if several ids match, the last
                // one wins.
                if (inputMethodId.toLowerCase().contains(packageName.toLowerCase())) {
                    defaultKeyBoard = inputMethodId;
                }
            }

            if (defaultKeyBoard.equals("")) {
                return false;
            }

            int sysVersion = Build.VERSION.SDK_INT;
            // Below Android N the secure setting is written directly and its result returned. From
            // N on, the input method picker is shown to the user and the method falls through to
            // false. Any Throwable is logged and also gives false.
            if(sysVersion < Build.VERSION_CODES.N){
                return Settings.Secure.putString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, defaultKeyBoard);
            }else{
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showInputMethodPicker();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取输入法列表
     */
    public String[] getInputMethodIdList() {
        // Returns the ids of all input methods, or an empty array when the manager or its list is
        // null. The list is fetched again on each call, including each pass of the loop.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.getInputMethodList() != null) {
            String[] inputMethodIdList = new String[imm.getInputMethodList().size()];
            for (int i = 0; i < imm.getInputMethodList().size(); i++) {
                inputMethodIdList[i] = imm.getInputMethodList().get(i).getId();
            }
            return inputMethodIdList;
        } else {
            return new String[0];
        }
    }

    /**
     * Opens the credential screen with the close button and kick alert turned off and the given
     * user and password prefilled; empty strings give a blank form. The class is resolved by name
     * and instantiated like the main tabs.
     */
    private void gotoLoginActivity(String userName, String pwd){
        try {
            Intent intent = new Intent(this, Class.forName("com.example.is.activities.login.InputUserAndPasswordActvity").newInstance().getClass());
            intent.putExtra("isShowClose", false);
            intent.putExtra(ISMsgConstant.INTENT_KEY_KICK_ALERT, false);
            intent.putExtra(ISMsgConstant.INTENT_KEY_USERID, userName);
            intent.putExtra(ISMsgConstant.INTENT_KEY_PWD, pwd);
            try {
                startActivity(intent);
                // This screen finishes only after the start succeeds. If no activity is found, a
                // toast is shown and the screen stays open.
                finish();
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast(this, R.string.alert_no_intent_target);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
