/*
 * Starts the app's third-party SDKs once the user has agreed, as stored in the isAgreeTactics
 * preference. Without that flag it returns and sets nothing. It copies the debugMode preference
 * into ISConstant.DEBUG_MODE. It then runs crash reporting, MobSDK, gallery setup and an optional
 * shake-to-debug listener on a new thread, while the caller's thread goes on to set up HTTP, the
 * crash handler, one vendor push client picked from Build.MANUFACTURER or Build.BRAND, the chat
 * SDK with a matching push config, xUtils and the X5 web core. Nothing orders the background
 * thread against the rest.
 */
package com.example.is.utils.tool;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.example.is.R;
import com.example.is.activities.tool.DebugUrlActivity;
import com.example.is.utils.ui.MyImageLoader;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.push.EMPushConfig;
import com.hyphenate.util.EMLog;
import com.meizu.cloud.pushsdk.PushManager;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.CrashHandlerUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.photoSelect.CoreConfig;
import com.obvalia.fileselectorlibrary.utils.photoSelect.FunctionConfig;
import com.obvalia.fileselectorlibrary.utils.photoSelect.ThemeConfig;
import com.obvalia.httplibrary.HttpHelper;
import com.obvalia.httplibrary.examples.XutilsFrameProcessor;
import com.obvalia.isptchat.EaseUI;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.x;

public class InitSDKUtil {

    public static void initSDK(final Application application) {
        boolean isAgreeTactics = (boolean) SPUtils.get(application, "isAgreeTactics", false);
        // A call made before agreement changes no state, so calling initSDK again later performs
        // the full setup.
        if (!isAgreeTactics) {
            return;
        }

        // The saved preference overrides the built-in default, and the current value is the
        // fallback. The gallery's setDebug and the xUtils block below read this field later.
        ISConstant.DEBUG_MODE=(boolean) SPUtils.get(application, "debugMode", ISConstant.DEBUG_MODE);

        //子线程处理
        new Thread(() -> {
            //**********************Bugly***********************//
            CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);

            //**********************SMS***********************//
            MobSDK.init(application);

            //图片选择器
            initGallery(application);

            //调试功能
            if ((boolean) SPUtils.get(application, "debugMode", ISConstant.DEBUG_MODE)) {
                // The listener is only registered when debug mode is on at startup. Because the
                // preference is read again on each shake, turning debug mode off later stops
                // DebugUrlActivity from opening even though the listener stays registered.
                new SensorManagerHelper(application).setOnShakeListener(() -> {
                    //进入调试页
                    if ((boolean) SPUtils.get(application, "debugMode", ISConstant.DEBUG_MODE)) {
                        DebugUrlActivity.startDebugActivity(application);
                    }
                });
            }
        }).start();

        //**********************HttpHelper***********************//
        HttpHelper.init(new XutilsFrameProcessor());

        //**********************CrashHandlerUtil***********************//
        CrashHandlerUtil.getInstance().init(application);

        //**********************魅族推送***********************//
        PushManager.register(application, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");

        //**********************厂商推送***********************//
        try {
            // The manufacturer is upper-cased before matching, so "OnePlus" or "realme" also
            // match. Only one branch of this else-if chain runs on a device.
            if (Build.MANUFACTURER.toUpperCase().contains("OPPO") || Build.MANUFACTURER.toUpperCase().contains("ONEPLUS")
                    || Build.MANUFACTURER.toUpperCase().contains("REALME")) {
                // The Heytap client is initialized before it registers, and notification
                // permission is requested after registering; every callback result is only logged.
                HeytapPushManager.init(application, true);
                HeytapPushManager.register(application.getApplicationContext(),
                        "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new ICallBackResultService() {
                            @Override
                            public void onRegister(int i, String s) {
                                Log.e("register", "onUnRegister: " + i + s);
                            }

                            @Override
                            public void onUnRegister(int i) {
                                Log.e("register", "onUnRegister: " + i);
                            }

                            @Override
                            public void onSetPushTime(int i, String s) {
                                Log.e("register", "onSetPushTime: " + i + s);
                            }

                            @Override
                            public void onGetPushStatus(int i, int i1) {
                                Log.e("register", "onGetPushStatus: " + i + i1);
                            }

                            @Override
                            public void onGetNotificationStatus(int i, int i1) {
                                Log.e("register", "onGetNotificationStatus: " + i + i1);
                            }

                            @Override
                            public void onError(int i, String s) {
                                EMLog.e("register", "error: " + s);
                            }
                        });
                HeytapPushManager.requestNotificationPermission();
            } else if (Build.BRAND.toUpperCase().contains("HONOR")
                    && HonorPushClient.getInstance().checkSupportHonorPush(application.getApplicationContext())) {
                // This branch goes by Build.BRAND and also needs checkSupportHonorPush to return
                // true. A device with the HONOR brand that fails the check falls through to the
                // manufacturer tests below, such as HUAWEI.
                if (HonorPushClient.getInstance().checkSupportHonorPush(application.getApplicationContext())) {
                    HonorPushClient.getInstance().init(application.getApplicationContext(), true);
                    //主动获取一下token
                    HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            Log.i("HONOR_onSuccess", "onSuccess: " + s);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Log.i("HONOR_onFailure", "onSuccess: " + i + s);
                        }
                    });
                }
            } else if (Build.MANUFACTURER.toUpperCase().contains("HUAWEI")) {
                //在子线程中获取华为token
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The token is only logged, and a failure only prints its stack trace.
                            Log.i("HUAWEI", "get token: " + HmsInstanceId.getInstance(application.getApplicationContext()).getToken("YOUR_HUAWEI_APP_ID", "HCM"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else if (Build.MANUFACTURER.toUpperCase().contains("VIVO")) {
                //步骤一：初始化推送服务
                PushConfig pushConfig = new PushConfig.Builder()
                        .agreePrivacyStatement(true)
                        .build();
                // The client must be initialized before turnOnPush is called, because turnOnPush
                // works on the client this call set up.
                PushClient.getInstance(application).initialize(pushConfig);
                //步骤二：打开push开关
                PushClient.getInstance(application.getApplicationContext()).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        Log.i("cjqlog", "turnOnPush.onStateChanged: " + state);
                        // The regId query runs only when the state is 0, and its result is only
                        // logged.
                        if (state == 0) {
                            PushClient.getInstance(application).getRegId(new IPushQueryActionListener() {
                                @Override
                                public void onSuccess(String regId) {
                                    Log.i("cjqlog", "getRegId.onSuccess: " + regId);
                                }

                                @Override
                                public void onFail(Integer i) {
                                    Log.i("cjqlog", "getRegId.onFail: " + i);
                                }
                            });
                        }
                    }
                });
            } else if (Build.MANUFACTURER.toUpperCase().contains("XIAOMI")) {
                //**********************XIAOMI SDK***********************//
                //只注册主进程
                if (shouldInitMiPush(application)) {
                    // Registration happens only in the main process, so a secondary process of the
                    // app started on a Xiaomi device does not register a second time.
                    MiPushClient.registerPush(application, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
                }
            }
        } catch (Throwable throwable) {
            // Catching Throwable also catches errors such as a missing vendor SDK class, so a push
            // setup failure is printed and startup continues with the chat SDK.
            throwable.printStackTrace();
        }

        //**********************环信***********************//
        EMOptions options = new EMOptions();
        // The chat SDK accepts invitations automatically, does not log in automatically, and asks
        // for read and delivery acknowledgements.
        options.setAcceptInvitationAlways(true);
        options.setAutoLogin(false);
        options.setRequireAck(true);
        options.setRequireDeliveryAck(true);
        EMPushConfig.Builder builder = new EMPushConfig.Builder(application);
        // A push config is attached only for Huawei and for the Oppo-family manufacturers. Other
        // devices start the chat SDK without one. isAgreeTactics is always true here because of
        // the early return, so only the manufacturer decides.
        if (Build.MANUFACTURER.toUpperCase().contains("HUAWEI")) {
            builder.enableHWPush();
            options.setPushConfig(builder.build());
        } else if ((Build.MANUFACTURER.toUpperCase().contains("OPPO") || Build.MANUFACTURER.toUpperCase().contains("ONEPLUS")
                || Build.MANUFACTURER.toUpperCase().contains("REALME")) && isAgreeTactics) {
            // On Android 11 and above Oppo push is enabled at once. Below that it needs
            // WRITE_EXTERNAL_STORAGE to be granted; if it is not, the user sees a toast and no
            // push config is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //android11及以上不检查存储权限，直接配置
                builder.enableOppoPush("YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
                options.setPushConfig(builder.build());
            } else if (ContextCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToast(application, R.string.permission_no_write_sdcard_oppo_push);
            } else {
                builder.enableOppoPush("YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
                options.setPushConfig(builder.build());
            }
        }

        // EaseUI is started only after the push config is set on options, so the config is part of
        // what init receives.
        EaseUI.getInstance().init(application, options);

        //**********************XUtils***********************//
        x.Ext.init(application);
        // In debug mode the xUtils verifier captures the platform default verifier as it is at
        // this moment and defers every check to it.
        if (ISConstant.DEBUG_MODE) {
            final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    return platformVerifier.verify(hostname, sslSession);
                }
            });
        }

        //**********************TBS加载**********************//
        QbSdk.setDownloadWithoutWifi(true);// 允许非wifi下载
        // The same callback is used for the direct init below and for the init again after a
        // downloaded core finishes installing.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.e("cjqlog", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.d("apptbs", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {
                Log.e("cjqlog", "onCreate 进入安装完成初始化");
                //安装完成后重新初始化
                QbSdk.initX5Environment(application.getApplicationContext(), cb);
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("apptbs", "onDownloadProgress:" + i);
            }
        });
        // 判断是否可以加载X5内核，不能加载则重新下载
        if (QbSdk.canLoadX5(application.getApplicationContext())) {
            // 执行x5环境的初始化
            QbSdk.initX5Environment(application.getApplicationContext(), cb);
        } else {
            // When X5 cannot load, the core is reset and a download is forced. onInstallFinish
            // then runs initX5Environment.
            QbSdk.reset(application.getApplicationContext(), true);
            TbsDownloader.startDownload(application, true);
        }
    }

    /**************************************private****************************************************/

    private static boolean shouldInitMiPush(Application application) {
        // Returns true only if a running process has this pid and also has the application's main
        // process name. In a secondary process such as "pkg:push" the names differ, so it returns
        // false.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        String mainProcessName = application.getApplicationInfo().processName;
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid && mainProcessName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

    private static void initGallery(Application context) {

        // The same button color fills the selected check and both states of the floating button,
        // and the title bar has its own color.
        ThemeConfig themeConfig = new ThemeConfig.Builder()
                .setTitleBarBgColor(UIUtils.getColor(context, R.color.zhuangtailan))
                .setCheckSelectedColor(UIUtils.getColor(context, R.color.default_btn_bg))
                .setFabNornalColor(UIUtils.getColor(context, R.color.default_btn_bg))
                .setFabPressedColor(UIUtils.getColor(context, R.color.default_btn_bg))
                .build();
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)//编辑
                .setEnableCrop(false)//裁剪
                .setEnableRotate(true)//旋转
                .setCropSquare(false)//方形裁剪
                .setEnablePreview(false)//预览
                .build();
        MyImageLoader imageLoader = new MyImageLoader();
        // Photos taken and the edit cache share one folder under the user's save directory.
        String dirPath = ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/image/";
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageLoader, themeConfig)
                .setDebug(ISConstant.DEBUG_MODE)
                .setTakePhotoFolder(new File(dirPath))
                .setEditPhotoCacheFolder(new File(dirPath))
                .setFunctionConfig(functionConfig)
                .build();
        // Must run before the file selector is first used, because FileSelect keeps this config.
        FileSelect.init(coreConfig);
    }

}
