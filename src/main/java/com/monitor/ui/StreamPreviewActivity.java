/*
 * Activity without a title bar that plays one monitor's stream in an X5WebView.
 * startStreamActivity packs an item list, a position and a VIP flag into the Intent. onCreate
 * reads them back, or reads the Bundle written by onSaveInstanceState when the activity is
 * recreated, and then calls previewBystream. Only when the VIP flag is set does it show the web
 * view, load the first stream address of the selected item and start a timer that repeats every
 * ten minutes. findView must run first, because it assigns and configures the web view that
 * previewBystream loads into.
 */
package com.monitor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.example.monitorlib.R;
import com.monitor.entity.MonitorItemJsonBean;
import com.monitor.utils.WebViewJavaScriptFunction;
import com.monitor.utils.X5WebView;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.BaseActivitySimple;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StreamPreviewActivity extends BaseActivitySimple {

    /**
     * 600000 ms (10 * 60 * 1000), used by previewBystream as both the first delay and the period
     * of the timer.
     */
    public final long INTERVAL_GET_MONITOR_INFO = 10 * 60 * 1000;
    /**
     * Keys shared by startStreamActivity and onCreate; the items key is also reused for the list
     * in the saved-instance Bundle.
     */
    private static final String INTENT_KEY_ITEMS = "items";
    private static final String INTENT_KEY_POSITION = "position";
    private static final String INTENT_KEY_ISVIP = "isVip";
    public final String functionMonitorParent = "getFMVideoDevice";
    protected ProgressDialog progressDialog;
    private ArrayList<MonitorItemJsonBean.MonitorItem> monitorItemList = new ArrayList<>();
    private int position;
    private Boolean isVip = false;
    private X5WebView x5Web;
    private String whichStr;
    private String userRight;
    private String userID;
    private String userType;
    private static final String TAG = "StreamPreviewActivity";
    /**
     * One Timer per activity; task holds the current TimerTask so addTimerTask can cancel it
     * before scheduling a replacement.
     */
    Timer timer = new Timer();
    TimerTask task = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android throws if
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_stream_monitor);
        findView();

        // On recreation the saved Bundle takes precedence over the Intent. whichStr is only ever
        // set from this Bundle, and a missing list leaves the empty default in place.
        if (null != savedInstanceState) {
            whichStr = savedInstanceState.getString("whichStr");
            userRight = savedInstanceState.getString("userRight");
            userID = savedInstanceState.getString("userID");
            userType = savedInstanceState.getString("userType");
            isVip = savedInstanceState.getBoolean("isVip");
            position = savedInstanceState.getInt("position");
            ArrayList<MonitorItemJsonBean.MonitorItem> savedItems =
                    (ArrayList<MonitorItemJsonBean.MonitorItem>) savedInstanceState.getSerializable(INTENT_KEY_ITEMS);
            if (savedItems != null) {
                monitorItemList = savedItems;
            }
        } else {
            Intent intent = getIntent();
            if (null != intent) {
                isVip = intent.getBooleanExtra(INTENT_KEY_ISVIP, false);
                userType = intent.getStringExtra("userType");
                userID = intent.getStringExtra("userID");
                userRight = intent.getStringExtra("userRight");
                position = intent.getIntExtra(INTENT_KEY_POSITION, 0);
                monitorItemList = (ArrayList<MonitorItemJsonBean.MonitorItem>) intent.getSerializableExtra(INTENT_KEY_ITEMS);
                // Returning right after finish keeps previewBystream from indexing a null or empty
                // list.
                if (monitorItemList == null || monitorItemList.size() <= 0) {
                    Toast.makeText(this, R.string.monitor_toast_preview_url_isnull, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } else {
                showToastMsg(R.string.get_limit_of_play_and_back);
                finish();
            }
        }
        previewBystream();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isFinishing()) {
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Re-reads the scalar values that onCreate already restored from the same Bundle; the item
        // list is left to onCreate.
        whichStr = savedInstanceState.getString("whichStr");
        userRight = savedInstanceState.getString("userRight");
        userID = savedInstanceState.getString("userID");
        userType = savedInstanceState.getString("userType");
        isVip = savedInstanceState.getBoolean("isVip");
        position = savedInstanceState.getInt("position");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Key names must stay in step with those read in onCreate and onRestoreInstanceState. The
        // list is stored through Serializable, which MonitorItem implements.
        outState.putString("whichStr", whichStr);
        outState.putString("userRight", userRight);
        outState.putString("userID", userID);
        outState.putString("userType", userType);
        outState.putBoolean("isVip", isVip);
        outState.putInt("position", position);
        outState.putSerializable(INTENT_KEY_ITEMS, monitorItemList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 暂停视频播放。
     */
    @Override
    public void onPause() {
        // The web view is paused only if it is visible, and previewBystream makes it visible only
        // for VIP users.
        if (null != x5Web) {
            if (x5Web.getVisibility() == View.VISIBLE) {
                x5Web.onPause();
            }
        }
        Log.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void findView() {
        x5Web = (X5WebView) findViewById(R.id.webview_pre);
        x5Web.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Turns off saved passwords, content-provider access and geolocation for the loaded page.
        x5Web.getSettings().setSavePassword(false);
        x5Web.getSettings().setAllowContentAccess(false);
        x5Web.getSettings().setGeolocationEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 0：始终允许混合内容
            x5Web.getSettings().setMixedContentMode(0);
        }
        initX5Web();
        // 供页面 js 调用
        x5Web.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String tag) {
            }
        }, "isphone");
    }

    private void initX5Web() {
        // Video playback parameters for the X5 extension; the call is skipped when
        // getX5WebViewExtension returns null.
        Bundle data = new Bundle();
        data.putBoolean("standardFullScreen", false);
        data.putBoolean("supportLiteWnd", false);
        data.putInt("DefaultVideoScreen", 2);
        if (null != x5Web.getX5WebViewExtension()) {
            x5Web.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void previewBystream() {
        // Non-VIP users get neither a loaded page nor a timer.
        if (isVip) {
            if (null != x5Web) {
                x5Web.setVisibility(View.VISIBLE);
                // Requires position to be a valid index into monitorItemList and the item's
                // getStreamUrl to return a non-empty list; only the first address is loaded.
                x5Web.loadUrl(monitorItemList.get(position).getStreamUrl().get(0));
            }
            addTimerTask(INTERVAL_GET_MONITOR_INFO, INTERVAL_GET_MONITOR_INFO);
        }
    }

    private void addTimerTask(long delay, long interval) {
        // Timer throws IllegalStateException if a TimerTask is scheduled twice. Each call
        // therefore cancels the old task and schedules a fresh one, so periodic runs do not stack.
        if (timer != null) {
            if (task != null) {
                task.cancel();
            }
            task = new TimerTask() {
                @Override
                public void run() {
                }
            };
            timer.schedule(task, delay, interval);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showVIPAlert(String des) {
        // Builds a new titled alert with the given text on every call; no reference is kept for
        // later dismissal.
        ISAlertDialog mDialog = new ISAlertDialog(this, R.style.ISDialogTheme);
        mDialog.setTitle(R.string.alert);
        mDialog.setMessage(des);
        mDialog.show();
    }

    public boolean onKeyDown(int keyCode) {
        return true;
    }

    @Override
    public void showLoading(final int resId, final boolean cancelable) {
        // Posting to the UI thread lets background code call this. A single ProgressDialog is
        // created lazily and reused, with its message and cancelable flag reset on each call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(StreamPreviewActivity.this);
                }
                progressDialog.setMessage(getString(resId));
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    @Override
    public void hideLoading() {
        // Does nothing once the activity is finishing, or if showLoading never created the dialog;
        // otherwise the dismissal runs on the UI thread.
        if (isFinishing()) {
            return;
        }
        if (null != progressDialog) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    public static void startStreamActivity(Context context, ArrayList<MonitorItemJsonBean.MonitorItem> items, int postion, boolean isVip) {
        // Only items, position and isVip go into the Intent, so userType, userID and userRight
        // read in onCreate come back null. The ArrayList is added as a Serializable extra.
        Intent intent = new Intent(context, StreamPreviewActivity.class);
        intent.putExtra(INTENT_KEY_ITEMS, items);
        intent.putExtra(INTENT_KEY_POSITION, postion);
        intent.putExtra(INTENT_KEY_ISVIP, isVip);
        context.startActivity(intent);
    }
}
