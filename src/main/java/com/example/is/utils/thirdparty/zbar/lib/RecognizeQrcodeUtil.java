/*
 * Decodes a QR code from a given bitmap inside a popup window and acts on the decoded text. The
 * constructor caches the logged-in user's school, user, type, password, phone and server address
 * from the application, then inflates the popup that holds the scanner view. recognizeQrcode hands
 * the bitmap to that view on the UI thread. Its success callback passes the text to handleDecode
 * and then dismisses the popup, whose dismiss listener destroys the view. handleDecode sorts the
 * text into an expired-code alert, a POST to the school server's QR login URL, a web page to open,
 * or a platform JSON payload that is turned into a web page URL.
 */
package com.example.is.utils.thirdparty.zbar.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.bean.jsonbean.ScanIsJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RecognizeQrcodeUtil extends PopupWindow{
	private Activity activity;
	/**
	 * These values are copied once from the login info in the constructor, so a later change of
	 * login is not seen by this instance.
	 */
	private String schoolID;
	private String userID;
	private String userType;
	private String userPsd;
	private String phone;
	private String schoolIP;
	private String webServerUrl;
	
	/**
	 * Scanner view taken from the popup layout; its delegate is replaced on every recognizeQrcode
	 * call.
	 */
	private ZBarView mZBarView;

	public RecognizeQrcodeUtil(Activity activity) {
		super();
		this.activity = activity;
		// Assumes the Activity's Application is an ISApplication; the login info is dereferenced
		// at once, so it must not be null here.
		LoginResultInfoBean loginInfo = ((ISApplication) activity
				.getApplication()).getLoginInfo();
		schoolID = loginInfo.getSchoolID();
		userID = loginInfo.getUserID();
		userType = loginInfo.getUserType();
		userPsd = loginInfo.getEncryptedPassword();
		phone = loginInfo.getPhone();
		schoolIP = loginInfo.getSchoolIp();
		webServerUrl = loginInfo.getWebServiceUrl();

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.layout_recognize_qrcode,
				null);
		// The popup layout must contain a ZBarView with id zbarview, or this cast and the later
		// calls on mZBarView fail.
		mZBarView = (ZBarView) contentView.findViewById(R.id.zbarview);
		
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// Destroying the scanner view on dismiss ties its lifetime to the popup, whichever path
		// closes it.
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (mZBarView != null) {
					mZBarView.onDestroy();
				}
			}
		});
	}

	/**
	 * Posts the work to the UI thread, so it can be called from any thread. The delegate is
	 * installed before decodeQRCode so that the decode result reaches onScanQRCodeSuccess. Any
	 * exception thrown during setup shows the failure toast and closes the popup.
	 */
	public void recognizeQrcode(final Bitmap mBitmap) {
		activity.runOnUiThread(new Runnable() {
			
			Bitmap bitmap;
			
			@Override
			public void run() {
		        try{
					// The bitmap is kept in the Runnable so the callback can recycle it after the
					// result is handled.
					bitmap = mBitmap;
			        mZBarView.setDelegate(new QRCodeView.Delegate() {
			            @Override
						public void onScanQRCodeSuccess(String result) {
			            	// Recognition stops first, so no second result arrives while this one
			            	// is handled.
			            	mZBarView.stopSpot();
							// A null or empty result means nothing was decoded, and only the toast
							// is shown.
							if (result != null && !result.isEmpty()) {
								handleDecode(result);
							} else {
								ToastUtil.showToast(activity,R.string.recognize_failed);
							}
							// After recycle the bitmap's pixels are freed, so the caller must not
							// draw or decode it again.
							bitmap.recycle();
							RecognizeQrcodeUtil.this.dismiss();
			            }

			            @Override
			            public void onCameraAmbientBrightnessChanged(boolean isDark) {
			            	Log.e("cjqlog", "onCameraAmbientBrightnessChanged ");
			            }

			            @Override
			            public void onScanQRCodeOpenCameraError() {
			            	Log.e("cjqlog", "onScanQRCodeOpenCameraError ");
			            }
			        });
			        // The camera is started and the scan box shown before the still bitmap is
			        // decoded.
			        mZBarView.startCamera();
			        // 显示扫描框，并开始识别
			        mZBarView.startSpotAndShowRect();
			        mZBarView.decodeQRCode(bitmap);
		        }catch(Exception e){
					e.printStackTrace();
					ToastUtil.showToast(activity,R.string.recognize_failed);
					RecognizeQrcodeUtil.this.dismiss();
		        }
			}
		});
	}

	/**
	 * Runs on the UI thread, stops recognition and the camera, then checks prefixes in a fixed
	 * order. The qrcodelosttime check must stay before the qrcode check: every text starting with
	 * qrcodelosttime also starts with qrcode and would otherwise be posted as a login.
	 */
	private void handleDecode(final String result) {
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
            	mZBarView.stopSpot();
				mZBarView.stopCamera();
				if (result != null) {
					if (IsStringUtil.isEmpty(result)) {
						ToastUtil.showToast(activity, "Scan failed!");
					} else if (result.startsWith("qrcodelosttime")) {// 扫描则提示二维码过期信息
						ISAlertDialog dialog = new ISAlertDialog(activity,
								R.style.ISDialogTheme);

						dialog.setTitle(R.string.alert);
						dialog.setMessage(activity
								.getString(R.string.qrcode_losttime));
						dialog.setPositiveButton(R.string.confirm, null);
						dialog.show();
					} else if (result.startsWith("qrcode")) {// 二维码登陆,纯扫描
						// Here the whole decoded text is the water id; for example, 'qrcode123' is
						// sent unchanged as qrcwaterid.
						String loginUrl = schoolIP
								+ activity
										.getString(R.string.qrcode_login_url);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("qrcschoolid", schoolID);
						// For the user type matched here, the phone number is sent as qrcuserid;
						// every other type sends userID.
						if ("家长".equals(userType)) {
							map.put("qrcuserid", phone);
						} else {
							map.put("qrcuserid", userID);
						}
						// encryptFlag=1 and the stored encrypted password are added only when a
						// password is stored; otherwise the server gets neither key.
						if (!IsStringUtil.isEmpty(userPsd)) {
							map.put("encryptFlag", String.valueOf(1));
							map.put("qrcpassword", userPsd);
						}
						map.put("qrcwaterid", result);
						ISHttpUtils.HttpStatusPostRequest(loginUrl, map,new ISHttpCallback(){
							@Override
							public void onFailure(String message) {
								ISAlertDialog dialog = new ISAlertDialog(activity,
										R.style.ISDialogTheme);
								dialog.setTitle(R.string.alert);
								if (IsStringUtil.isEmpty(message)) {
									dialog.setMessage(activity
											.getString(R.string.qrcode_loginfaile));
								}else{
									dialog.setMessage(message);
								}
								dialog.setPositiveButton(R.string.confirm, null);
								dialog.show();
							}

							@Override
							public void onFailure(int strId) {
								try {
									String string = activity.getString(strId);
									onFailure(string);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onSuccess(String response) {
								// The server reports success with the body '1'; any other body,
								// including an empty one, shows the failure alert.
								if ("1".equals(response)) {
									final ISAlertDialog dialog = new ISAlertDialog(
											activity, R.style.ISDialogTheme);
									dialog.setTitle(R.string.alert);
									dialog.setMessage(activity
											.getString(R.string.qrcode_loginsucess));
									dialog.show();
									// After 2000 ms the timer closes the dialog and finishes the
									// activity, then cancels itself so its thread ends.
									final Timer t = new Timer();
									t.schedule(new TimerTask() {
										@Override
										public void run() {
											dialog.dismiss();
											activity.finish();
											t.cancel();
										}
									}, 2000);
								} else {
									ISAlertDialog dialog = new ISAlertDialog(
											activity, R.style.ISDialogTheme);
									dialog.setTitle(R.string.alert);
									dialog.setMessage(activity
											.getString(R.string.qrcode_loginfaile));
									dialog.setPositiveButton(R.string.confirm, null);
									dialog.show();
								}
							}
						});
					} else {// 二维码登录,扫描+响应
						// Reached for text that does not start with qrcode. If the text holds both
						// qrcode and &response, the id is cut out between them: for
						// 'x?qrcode42&response=1', indexOf gives 2 and 10, so waterId is
						// 'qrcode42'.
						if (result.contains("qrcode")
								&& result.contains("&response")) {
							final String waterId = result.substring(
									result.indexOf("qrcode"),
									result.indexOf("&response"));

							// contains is enough here because waterId always begins with qrcode;
							// an expired id such as 'qrcodelosttime9' is caught at this point.
							if (waterId.contains("qrcodelosttime")) {// 扫描则提示二维码过期信息
								ISAlertDialog dialog = new ISAlertDialog(activity,
										R.style.ISDialogTheme);

								dialog.setTitle(R.string.alert);
								dialog.setMessage(activity
										.getString(R.string.qrcode_losttime));
								dialog.setPositiveButton(R.string.confirm, null);
								dialog.show();
							} else {
								// Same POST as the plain-scan branch, except that qrcwaterid
								// carries only the cut-out id.
								String loginUrl = schoolIP
										+ activity
												.getString(R.string.qrcode_login_url);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("qrcschoolid", schoolID);
								if ("家长".equals(userType)) {
									map.put("qrcuserid", phone);
								} else {
									map.put("qrcuserid", userID);
								}
								if (!IsStringUtil.isEmpty(userPsd)) {
									map.put("encryptFlag", String.valueOf(1));
									map.put("qrcpassword", userPsd);
								}
								map.put("qrcwaterid", waterId);
								ISHttpUtils.HttpStatusPostRequest(loginUrl, map,new ISHttpCallback(){
									@Override
									public void onFailure(String message) {
										ISAlertDialog dialog = new ISAlertDialog(activity,
												R.style.ISDialogTheme);
										dialog.setTitle(R.string.alert);
										if (IsStringUtil.isEmpty(message)) {
											dialog.setMessage(activity
													.getString(R.string.qrcode_loginfaile));
										}else{
											dialog.setMessage(message);
										}
										dialog.setPositiveButton(R.string.confirm, null);
										dialog.show();
									}

									@Override
									public void onFailure(int strId) {
										try {
											String string = activity.getString(strId);
											onFailure(string);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onSuccess(String response) {
										if ("1".equals(response)) {
											final ISAlertDialog dialog = new ISAlertDialog(
													activity, R.style.ISDialogTheme);
											dialog.setTitle(R.string.alert);
											dialog.setMessage(activity
													.getString(R.string.qrcode_loginsucess));
											dialog.show();
											final Timer t = new Timer();
											t.schedule(new TimerTask() {
												@Override
												public void run() {
													dialog.dismiss();
													activity.finish();
													t.cancel();
												}
											}, 2000);
										} else {
											ISAlertDialog dialog = new ISAlertDialog(
													activity, R.style.ISDialogTheme);
											dialog.setTitle(R.string.alert);
											dialog.setMessage(activity
													.getString(R.string.qrcode_loginfaile));
											dialog.setPositiveButton(R.string.confirm, null);
											dialog.show();
										}
									}
								});
							}
						}else{
							// Plain web links open in the in-app web view and the calling activity
							// finishes; the scheme match is case-sensitive.
							if (result.startsWith("http://") || result.startsWith("https://")) {
									ISFirstWebviewActivity.startActivityWithUrl(activity, result, "", "");
									activity.finish();
							} else if (result.toLowerCase().contains("is智慧平台")) {
    							// Parse errors and a null ptName both land in the catch and show
    							// the unsupported-data toast.
    							try {
									Gson gson = new Gson();
									ScanIsJsonBean bean = gson.fromJson(result, ScanIsJsonBean.class);
									if (bean.getPtName().toLowerCase().equals("is智慧平台")) {
										// Only protocol versions up to 2 are accepted; a payload
										// with version 3 gets the prompt in the else branch.
										if(bean.getVersion()<=2){
											String url = schoolIP+activity.getString(R.string.view_scan_write_user_data);
											// encryptionPeople is URL-encoded as UTF-8 because it
											// goes into a query string; ptName and version are
											// appended raw.
											String people = bean.getEncryptionPeople() == null ? null : URLEncoder.encode(bean.getEncryptionPeople(), "UTF-8");
											// The separator depends on whether the base URL
											// already has a query: base 'a/b' gives
											// 'a/b?ptName=...', while base 'a/b?x=1' gives
											// 'a/b?x=1&ptName=...'.
											if (url.contains("?")) {
												url = url+"&ptName="+bean.getPtName()+"&version="
														+bean.getVersion()+"&encryptionPeople="+people;
											}else{
												url = url+"?ptName="+bean.getPtName()+"&version="
														+bean.getVersion()+"&encryptionPeople="+people;
											}
											ISFirstWebviewActivity.startActivityWithUrl(activity, url, "", "");
			    						}else{
			    							ToastUtil.showToast(activity,activity.getString(R.string.please_push_protocol_version));
			    						}
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.showToast(activity,activity.getString(R.string.not_support_data));
								}
    						}else{
    							// Any other text shows a toast formatted with the app name.
    							ToastUtil.showToast(activity,activity.getString(R.string.qrcode_other,activity.getString(R.string.app_name)));
    						}
						}
					}
				}
			}
        });
	}
}
