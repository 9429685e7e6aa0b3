/*
 * Base FragmentActivity that resets each screen's resources on creation and offers toast and
 * loading-dialog helpers that can be called from any thread. onCreate drops saved fragment state,
 * forces the font scale back to 1.0, applies the stored language choice and then registers the
 * activity in the shared ActivityController list. onDestroy dismisses a visible dialog and removes
 * the activity from that list. The helpers post their work with runOnUiThread, and showLoading and
 * hideLoading share the one progressDialog field, which is created on first use and then reused.
 */
package com.obvalia.base.base;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.Locale;

/**
 * @Description: 基础类
 */
public abstract class BaseActivitySimple extends FragmentActivity {

    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        // The saved fragment entry is removed before super.onCreate reads the bundle, so fragments
        // are not restored from it; doing this after the super call would have no effect.
        if (arg0 != null) {
            arg0.remove("android:support:fragments");
        }
        super.onCreate(arg0);
        /**
         *   修复字体引起的界面错乱
         *
         */
        Resources resources = getResources();
        // A user font size other than 1.0, e.g. 1.3, is reset to 1.0, so text keeps its designed
        // size whatever the system setting.
        if (resources != null && resources.getConfiguration() != null && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        // 语言操作
        changeAppLanguage();
        //将activity加入到队列中
        ActivityController.addActivity(BaseActivitySimple.this);
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this window, so it is dismissed before the activity is torn down.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // After the super call the activity leaves the ActivityController list, so finishAll and
        // its variants no longer reach it.
        super.onDestroy();
        //结束单个activiy
        ActivityController.finishSingleActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /****
     * 更新app语言
     */
    public void changeAppLanguage(){
        // An empty stored value skips the update and keeps the current locale; "en", "zh-rCN" and
        // "zh-rTW" map to fixed locales, and any other non-empty value falls back to the device
        // default.
        String sta = String.valueOf(SPUtils.get(this,"language_state",""));
        if (sta!=null&&!"".equals(sta)){
            Locale locale;
            switch (sta) {
                case "en":
                    locale = Locale.ENGLISH;
                    break;
                case "zh-rCN":
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "zh-rTW":
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
                default:
                    locale = Locale.getDefault();
                    break;
            }
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // The locale is written into the Resources configuration, so strings loaded
            // afterwards, including views inflated later in a subclass's onCreate, use the chosen
            // language.
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }

    /****
     *
     * 针对string类型消息提示框
     *
     * @param msg : 提示信息
     */
    public void showToastMsg(final String msg) {
        // Empty messages are ignored, so no blank toast is shown.
        if (IsStringUtil.isEmpty(msg)) {
            return;
        }

        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it, so this is callable from worker threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(BaseActivitySimple.this, msg);
            }
        });
    }

    /****
     *
     * 针对资源Id类型消息提示框
     *
     * @param msgId : 资源 Id
     */
    public void showToastMsg(final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(BaseActivitySimple.this, msgId);
            }
        });
    }

    public void showLoading(final int msgId, final boolean cancelable) {
        // Nothing is shown once the activity is finishing, which avoids opening a dialog on a
        // window that is going away.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Created once per activity and reused; later calls only change the message and
                // cancelable flag of the same dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivitySimple.this, 3);
                }
                // msgId must be a string resource id, because it is resolved through getString.
                progressDialog.setMessage(getString(msgId));
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    public void hideLoading() {
        // When the activity is finishing, hiding is left to onDestroy, which dismisses a showing
        // dialog.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null here means showLoading never ran, so there is nothing to dismiss.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
