/*
 * Activity that shows a single URL in an ISWebView with caching off; the URL is given through
 * startZbarWebview or restored from saved state. The page title replaces the bar title when it
 * looks like a real title. Both the back key and the title back button step back through the page
 * history before returning to the tab activity.
 */
package com.example.is.utils.thirdparty.zbar.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.utils.tool.ISWebChromeClient;
import com.example.is.utils.tool.ISWebViewClient;
import com.example.is.utils.ui.ISWebView;
import com.obvalia.base.Utils.ui.NaviBarUtil;
import com.obvalia.base.base.BaseActivitySimple;

public class ZbarWebview extends BaseActivitySimple {
	private static final String INTENT_KEY_URL = "zbar_url";
	private TextView titles;
	private String zbar_url,navicolor;
	private ImageButton titleback;
	private LinearLayout linearLayout;
	private ISApplication app;
	private SharedPreferences sharedPre;
	private SharedPreferences.Editor editor;
	private ISWebView zbar_webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 设置为无标题样式
		 */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fg_psd_layout);
		NaviBarUtil.initSystemBar(this);
		
		// init must run right after setContentView, because every view field it fills is used
		// below.
		init();
		
		sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sharedPre.edit();
		app = (ISApplication) getApplication();
		navicolor = app.getLoginInfo().getNavicolor();
		// A color such as '0x3366FF' becomes '#3366FF'; a null value, or one without 0x, paints
		// the title bar with the local default color instead.
		if (navicolor != null && navicolor.contains("0x")) {
			navicolor = navicolor.replace("0x", "#");
		} else {// 颜色值不对，默认本地色
			linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}
		
		// Saved state takes precedence over the intent, so a recreated activity reloads the same
		// URL.
		if (savedInstanceState != null) {
			zbar_url = savedInstanceState.getString(INTENT_KEY_URL);
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				zbar_url = intent.getStringExtra(INTENT_KEY_URL);
			} else {
				showToastMsg(R.string.toast_no_data);
				finish();
			}
		}
		zbar_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		zbar_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		zbar_webview.loadUrl(zbar_url);
		
		/**
		 * 重写 WebChromeClient 的方法，获取网页中的 title ，并显示到标题栏中
		 */
		zbar_webview.setWebChromeClient(new ISWebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (title != null && !title.contains("view?")
						&& !view.getUrl().contains(title)) {
					titles.setText(title);
				}
			}
		});
		
		zbar_webview.setWebViewClient(new ISWebViewClient() {
		});
		titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (zbar_webview.canGoBack()) {
					zbar_webview.goBack();
				}else{
					TabActivity.startTabActivity(ZbarWebview.this);
				}
			}
		});
	}
	private void init() {
		zbar_webview = (ISWebView) findViewById(R.id.fg_psd_web);
		titles = (TextView) findViewById(R.id.title);
		titleback = (ImageButton) findViewById(R.id.titleBack);
		linearLayout = (LinearLayout) findViewById(R.id.title_layout);
	}
	
	@Override
	public void onResume() {
		zbar_webview.onResume();
		// resumeTimers and pauseTimers act on every WebView in the process, not only this one, so
		// they are paired in onResume and onPause.
		zbar_webview.resumeTimers();
		super.onResume();
	}

	@Override
	public void onPause() {
		zbar_webview.onPause();
		zbar_webview.pauseTimers();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(INTENT_KEY_URL, zbar_url);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/**
		 * 监控手机键盘按键事件
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (zbar_webview.canGoBack()) {
				zbar_webview.goBack();// 返回上一页面
			}else{
				TabActivity.startTabActivity(this);
			}
			// Returning true consumes the back key, so the default back handling never closes this
			// activity; leaving the history goes through TabActivity instead.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Open this activity through here so the URL is stored under the key that onCreate reads.
	 */
	public static void startZbarWebview(Context context, String zbarUrl ) {
		Intent intent = new Intent(context, ZbarWebview.class);
		intent.putExtra(ZbarWebview.INTENT_KEY_URL, zbarUrl);
		context.startActivity(intent);
	}
}
