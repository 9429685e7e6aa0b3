/*
 * Base activity for a screen driven by two presenters, each bound to its own view interface; both
 * V1 and V2 must extend IBaseView. onCreate resets the font scale, applies the stored language,
 * then creates and attaches presenter 1 before presenter 2 and registers the activity in
 * ActivityController's shared list. onDestroy dismisses any showing dialog, detaches both
 * presenters and removes the activity from the list. Toast and loading helpers post to the UI
 * thread and share progressDialog.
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
 * 具体的MVP Activity的基类,有两个presenter
 */
public abstract class BaseMVPWithTwoPresenterActivity<V1 extends IBaseView,P1 extends BasePresenter<V1>,V2 extends IBaseView,P2 extends BasePresenter<V2>> extends Activity {

    //presenter1
    protected P1 p1;
    //presenter2
    protected P2 p2;

    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        // Framework setup runs first; the presenters exist only after this method returns to a
        // subclass's onCreate body.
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
        // Both presenters are created and attached after the language step; each create method
        // must return non-null, and the unchecked casts of this to V1 and V2 require the subclass
        // to implement both interfaces.
        changeAppLanguage();
        //得到具体的presenter1
        p1 = createPresenter1();
        //与view的接口建立连接
        p1.attachView((V1)this);

        //得到具体的presenter2
        p2 = createPresenter2();
        //与view的接口建立连接
        p2.attachView((V2)this);
        //将activity添加到集合中
        ActivityController.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy closes the dialog while its window is still present.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Both presenters are then detached, so their getView returns null for any late callback.
        super.onDestroy();
        //释放presenter对view的引用
        p1.detachView();
        p2.detachView();
        //关闭单个activity
        ActivityController.finishSingleActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Private here, unlike the other bases, so subclasses cannot call it again to reapply a
     * changed language.
     */
    private void changeAppLanguage(){
        String sta = String.valueOf(SPUtils.get(this,"language_state",""));
        // Empty means no override; unknown non-empty codes fall back to the device default locale.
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
            // Changes the shared Resources configuration, so strings loaded after this call use
            // the chosen locale.
            resources.updateConfiguration(config, dm);
        }
    }

    //由具体的实现类给出实例
    public abstract P1 createPresenter1();

    //由具体的实现类给出实例
    public abstract P2 createPresenter2();

    public void showToastMsg(final String msg) {
        // Empty text is ignored rather than shown as a blank toast.
        if (IsStringUtil.isEmpty(msg)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(BaseMVPWithTwoPresenterActivity.this, msg);
            }
        });
    }

    public void showToastMsg(final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(BaseMVPWithTwoPresenterActivity.this, msgId);
            }
        });
    }

    public void showLoading(final int msgId, final boolean cancelable) {
        // Returns early while finishing, so no dialog is opened for a closing window.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The single dialog is created on first use, and each later call only updates its
                // text and cancelable flag.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseMVPWithTwoPresenterActivity.this, 3);
                }
                progressDialog.setMessage(getString(msgId));
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    public void hideLoading() {
        // If the activity is finishing, onDestroy dismisses the dialog instead.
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
