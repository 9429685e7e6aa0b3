/*
 * AppCompat base activity that resets the font scale to 1.0, applies the stored language and
 * registers itself in the shared ActivityController list when created, and offers toast and
 * loading helpers that run on the UI thread. Unlike the FragmentActivity base, it keeps the saved
 * fragment state, and its onDestroy only removes the activity from the shared list without
 * touching progressDialog.
 */
package com.obvalia.base.base;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.Locale;

/****
 *
 * 基础类（AppCompat）
 */
public abstract class BaseAppCompatActivitySimple extends AppCompatActivity {

    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        // Saved state is passed through unchanged, so fragments and views restore as
        // AppCompatActivity normally does.
        super.onCreate(arg0);

        /**
         *   修复字体引起的界面错乱
         *
         */
        Resources resources = getResources();
        // Any font scale other than 1.0 is reset, so layouts ignore the system text size setting.
        if (resources != null && resources.getConfiguration() != null && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        // Runs before registration and before a subclass's onCreate body, so layouts inflated
        // later use the stored language.
        changeAppLanguage();
        //将activity加入到队列中
        ActivityController.addActivity(BaseAppCompatActivitySimple.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared list, so later finishAll calls skip it.
        ActivityController.finishSingleActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void changeAppLanguage(){
        // An empty stored value leaves the locale alone; unknown non-empty codes fall back to
        // Locale.getDefault().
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
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }

    public void showToastMsg(final String msg) {
        if (IsStringUtil.isEmpty(msg)) {
            return;
        }

        // runOnUiThread lets worker threads call this; empty messages are dropped first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(BaseAppCompatActivitySimple.this, msg);
            }
        });
    }

    public void showToastMsg(final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(BaseAppCompatActivitySimple.this, msgId);
            }
        });
    }

    /**
     * showLoading and hideLoading do nothing once isFinishing is true.
     */
    public void showLoading(final int msgId, final boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // One dialog per activity is reused; each call resets its message and whether back
                // can cancel it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseAppCompatActivitySimple.this, 3);
                }
                progressDialog.setMessage(getString(msgId));
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    public void hideLoading() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
