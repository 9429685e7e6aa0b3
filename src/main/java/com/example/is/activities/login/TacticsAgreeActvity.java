/*
 * Runs at launch as a gate: it checks the app signature, then looks for root binaries, and
 * continues only if both checks pass. Either failure shows an alert that cannot be cancelled; its
 * button closes the tracked activities and ends the process. When both pass, it shows the launch
 * layout and reads from preferences whether the service terms were accepted. If they were not, the
 * terms dialog decides between continuing to load and opening the credential input screen.
 * initSDKAndStartLoad then initializes the SDK and forwards to LoadActivity, with extras chosen by
 * the intent action.
 */
package com.example.is.activities.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.is.R;
import com.example.is.bean.jsonbean.UrlSchemeJsonBean;
import com.example.is.utils.tool.InitSDKUtil;
import com.example.is.utils.tool.ServeTacticsUtil;
import com.example.is.utils.tool.SignCheck;
import com.google.gson.Gson;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseActivitySimple;

import java.io.File;
import java.net.URLDecoder;

public class TacticsAgreeActvity  extends BaseActivitySimple{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The expected value is passed as a constant, and check() returning false takes the
        // blocking branch below.
        SignCheck signCheck = new SignCheck(this, "968bda605a07148d387c19e323a19a3f");
        if (!signCheck.check()) {
            ISAlertDialog alertDialog = new ISAlertDialog(this, R.style.ISDialogTheme);
            alertDialog.setTitle(R.string.alert);
            alertDialog.setMessage(getString(R.string.apk_file_exception,"http://downloads.example/APP/android.apk"));
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    // Finishing the tracked activities before killing the process leaves nothing
                    // in the app for the user to return to past the alert.
                    ActivityController.finishAll();
                    //强制退出应用
                    System.exit(0);
                }
            });
            alertDialog.show();
        }else{
            if(isDeviceRooted()){
                final ISAlertDialog deviceRootedAlert = new ISAlertDialog(this,  R.style.ISDialogTheme );
                deviceRootedAlert.setTitle(R.string.alert);
                deviceRootedAlert.setMessage (getString(R.string.phone_is_root));
                deviceRootedAlert.setCancelable(false);
                deviceRootedAlert.setPositiveButton(R.string.confirm,new ISAlertDialog.OnClickListener() {
                    public void OnClick(ISAlertDialog dialog, View view) {
                        dialog.dismiss();
                        ActivityController.finishAll();
                        //强制退出应用
                        System.exit(0);
                    }
                });
                deviceRootedAlert.show();
            }else{
                // requestWindowFeature must run before setContentView or Android throws, so the
                // theme and window setup come first.
                setTheme(R.style.AppBaseTheme);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.load_image);
                StatusBarUtil.initLoadSystemBar(this);
                //检查服务条款是否同意过
                boolean isAgreeTactics = (boolean) SPUtils.get(TacticsAgreeActvity.this, "isAgreeTactics", false);
                if(!isAgreeTactics){
                    ServeTacticsUtil.showServeTacticsAlert(TacticsAgreeActvity.this, null, new ServeTacticsUtil.ServeTacticsCallBack() {
                        @Override
                        public void onSuccess() {
                            initSDKAndStartLoad();
                        }
                        @Override
                        public void onFailed() {
                            // Declining the terms skips SDK initialization and opens the
                            // credential input screen instead, and this activity finishes so back
                            // does not return to it.
                            InputUserAndPasswordActvity.startInputUserAndPasswordActivity(TacticsAgreeActvity.this,false,false);
                            TacticsAgreeActvity.this.finish();
                        }
                    });
                } else {
                    initSDKAndStartLoad();
                }
            }
        }
    }
    /**
     * 初始化SDK并按启动方式跳转到加载页
     */
    private void initSDKAndStartLoad(){
        // There are three launch routes: a VIEW deep link carrying encrypted data, the custom
        // start action, and any other launch, which goes straight to LoadActivity.
        if(getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())){
            Intent intent_ = getIntent();
            Uri valueUri = intent_.getData();
            // A VIEW intent without a data URI returns here without initializing or navigating.
            if(valueUri == null){
                return ;
            }
            InitSDKUtil.initSDK(this.getApplication());
            String encryptedData = intent_.getData().getQueryParameter("key");
            try {
                // The key query parameter is URL-decoded, then AES-decrypted into JSON and parsed
                // into UrlSchemeJsonBean. A missing key makes URLDecoder.decode throw, and so does
                // bad cipher text or JSON, so each of these falls to the catch and opens a plain
                // login.
                String jsondate = AESCodingUtils.aES128Decrypt_UrlSafe(URLDecoder.decode(encryptedData,"UTF-8"), "AES_KEY_16_BYTES");
                UrlSchemeJsonBean urlSchemeJsonBean = new Gson().fromJson(jsondate,UrlSchemeJsonBean.class);
                //300000=5*60*1000，5分钟时效性
                if((System.currentTimeMillis()-urlSchemeJsonBean.getTimestamp()) >= 300000){
                    // The link is stale when the current time minus its timestamp is 300000 ms or
                    // more. For example, a link made 6 minutes ago gives 360000, so LoadActivity
                    // opens with no credentials.
                    InitSDKUtil.initSDK(this.getApplication());
                    //跳转到登录入口
                    startActivity(new Intent(TacticsAgreeActvity.this,LoadActivity.class));
                    finish();
                }else {
                    // A fresh link forwards the decoded school, user and password values to
                    // LoadActivity as extras.
                    Intent intent = new Intent(TacticsAgreeActvity.this,LoadActivity.class);
                    //学校ID
                    intent.putExtra("schoolID", urlSchemeJsonBean.getSchoolID());
                    //用户ID
                    intent.putExtra("userId", urlSchemeJsonBean.getUserId());
                    //用户密码
                    intent.putExtra("userPassword", urlSchemeJsonBean.getUserPassword());
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                InitSDKUtil.initSDK(this.getApplication());
                //跳转到登录入口
                startActivity(new Intent(TacticsAgreeActvity.this,LoadActivity.class));
                finish();
            }
        }else if(getIntent() != null && "com.xctec.startAPP".equals(getIntent().getAction())){
            // The custom action opens LoadActivity with a launcherTarget extra naming the chat
            // home screen.
            InitSDKUtil.initSDK(this.getApplication());
            //跳转到登录入口
            Intent intent = new Intent(TacticsAgreeActvity.this,LoadActivity.class);
            //跳转到聊天主页
            intent.putExtra("launcherTarget", "com.obvalia.ChatHome");
            startActivity(intent);
            finish();
        }else {
            InitSDKUtil.initSDK(this.getApplication());
            //跳转到登录入口
            startActivity(new Intent(TacticsAgreeActvity.this,LoadActivity.class));
            finish();
        }
    }
    /**
     * 检测是否有RootAPK
     */
    public boolean isDeviceRooted() {
        // The device counts as rooted if any one of these su or Superuser paths exists. It counts
        // as not rooted only when none of them exist.
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su" };
        for (String path : paths) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
