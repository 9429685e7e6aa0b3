/*
 * Base activity for one MVP screen: it creates a presenter through createPersenter, attaches
 * itself as that presenter's view and detaches it again on destroy. Creation resets the font scale
 * to 1.0, applies the stored language and registers the activity in the shared ActivityController
 * list; destruction detaches the presenter, removes the activity from that list and dismisses any
 * showing dialog. The toast and loading helpers run on the UI thread and share the progressDialog
 * field.
 */
package com.obvalia.base.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.Locale;

/****
 * 具体的MVP Activity的基类
 */
public abstract class BaseMVPActivity<V,P extends BasePresenter<V>> extends Activity {

    //presenter
    protected P p;

    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        // Only the base framework work runs before the font, language and presenter setup, so a
        // subclass's own onCreate code sees an attached presenter in p.
        super.onCreate(arg0);
        /**
         *   修复字体引起的界面错乱
         *
         */
        Resources resources = getResources();
        if (resources != null && resources.getConfiguration() != null && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        // After the language step the presenter is built and attached; createPersenter must not
        // return null, and the cast of this to V is unchecked, so a subclass must implement V
        // itself.
        changeAppLanguage();
        //得到具体的presenter
        p = createPersenter();
        //与view的接口建立连接
        p.attachView((V)this);
        //将activity添加到集合中
        ActivityController.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Detaching the presenter afterwards makes its getView return null, so late callbacks
        // cannot reach this destroyed activity.
        super.onDestroy();
        //释放presenter对view的引用
        p.detachView();
        //关闭单个activity
        ActivityController.finishSingleActivity(this);
        // The dialog is dismissed last, after the presenter is detached and the activity has left
        // the shared list.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /****
     *
     * 切换语言
     */
    public void changeAppLanguage(){
        // An empty stored value means no language override; "en", "zh-rCN" and "zh-rTW" pick fixed
        // locales, and any other value uses the device default.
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
            // Updating the shared Resources makes later getString calls, including those in
            // showLoading, return text in the chosen language.
            resources.updateConfiguration(config, dm);
        }
    }

    //由具体的实现类给出实例
    public abstract P createPersenter();

    public void showToastMsg(final String msg) {
        // Blank messages produce no toast.
        if (IsStringUtil.isEmpty(msg)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(BaseMVPActivity.this, msg);
            }
        });
    }

    public void showToastMsg(final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(BaseMVPActivity.this, msgId);
            }
        });
    }

    public void showLoading(final int msgId, final boolean cancelable) {
        // Skipped when the activity is finishing, so no dialog opens on a closing window.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Lazily created, then reused with the new message and cancelable flag on each
                // call.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseMVPActivity.this, 3);
                }
                progressDialog.setMessage(getString(msgId));
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    public void hideLoading() {
        // While finishing, onDestroy takes care of dismissal instead.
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
