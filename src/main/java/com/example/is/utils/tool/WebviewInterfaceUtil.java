/*
 * Bridge object whose annotated methods JavaScript in a WebView can call. Each exposed method hops
 * to the activity's UI thread and validates its arguments, parsing JSON strings into objects that
 * fall back to empty. It then updates the host activity, starts another activity, or calls a
 * payment or download helper. Results of launched activities return by request code to the host's
 * onActivityResult, while the upload target for audio and video picks travels through static
 * fields in ISConstant. downloadShare and gotoDownloadShare form two steps joined by a confirm
 * dialog and a per-File url map.
 */
package com.example.is.utils.tool;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.activities.media.AudioRecordActivity;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.activities.pay.PayAllActivity;
import com.example.is.activities.pay.PayGoneActivity;
import com.example.is.activities.pay.PayJifenActivity;
import com.example.is.activities.tool.BigPhotoViewActivity;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.thirdparty.pay.ISPayConstant;
import com.example.is.utils.thirdparty.pay.PayManager;
import com.example.is.utils.thirdparty.zbar.lib.ScanQrcodeActivity;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Constant.ISKeyConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.activities.CameraActivity;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.yanzhenjie.permission.AndPermission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 网页 JS 交互接口，以 "isphone" 注册到 WebView：addJavascriptInterface(new WebviewInterfaceUtil(activity, webView, titleViewId), "isphone")
 * <p>
 * 网页可调用：setTitle、refresh、showAlert、showBigImage、openBrowser、openNewWebview、finishWithResult、scanQRCode、takePhoto、
 * recordAudio、selectAudio、selectVideo、pay、aliPay、payJifen、downloadShare。各界面的子类另有 getOptBtn（标题栏操作菜单）等。
 * <p>
 * 网页调用的方法都转到主线程执行。需要返回结果的操作以 startActivityForResult 打开，结果由宿主界面的 onActivityResult 处理：
 * <ul>
 * <li>scanQRCode：请求码 10598，结果 scan_extra 交给网页的 ISCallback(结果)</li>
 * <li>takePhoto：请求码 1528，照片上传后调用网页的 showZp(...)</li>
 * <li>recordAudio：请求码 111，录音上传后调用 showZp(...)</li>
 * <li>selectAudio / selectVideo：请求码 7890 / 6789，选中的 mp3 / mp4 上传后调用 showZp(...)</li>
 * <li>pay：请求码 58285，支付完成后调用 returnShow(商品) / paySuccess() 或加载回调地址</li>
 * <li>aliPay：支付宝结果以广播 com.is.pay 返回，成功后调用 returnShow(商品) / paySuccess()</li>
 * <li>payJifen：请求码 49587，返回后调用网页的 refreshPage()</li>
 * <li>openNewWebview：请求码 100，返回时原页面不刷新</li>
 * <li>finishWithResult：关闭界面并返回 RESULT_OK（如建群页面，打开方刷新群列表）</li>
 * </ul>
 */
public class WebviewInterfaceUtil {

    /** 拍照上传的请求码，宿主界面按 camera_extra 上传照片 */
    private static final int REQUEST_TAKE_PHOTO = 1528;
    /** 新开网页的请求码，返回时不刷新当前页面 */
    private static final int REQUEST_NO_REFRESH = 100;

    /**
     * The host activity: it serves as the context, runs work through runOnUiThread, and is the
     * activity whose title view and result code are set.
     */
    protected final Activity contexts;
    protected final WebView webView;
    /** 标题控件的id，为0时没有标题 */
    private final int titleViewId;
    /** downloadShare 传入的文件地址，gotoDownloadShare 下载它 */
    private String downloadUrl;
    /** 每次 downloadShare 的目标文件对应的文件地址 */
    private final Map<File, String> downloadUrls = new IdentityHashMap<>();

    /**
     * titleViewId is looked up in the activity each time setTitle runs, so the view only has to
     * exist by then.
     */
    public WebviewInterfaceUtil(Activity contexts, WebView webView, int titleViewId) {
        this.contexts = contexts;
        this.webView = webView;
        this.titleViewId = titleViewId;
    }

    /**
     * 设置标题栏文字
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        // Returns without touching the UI thread when there is no title view. A view that is
        // missing or is not a TextView is also ignored.
        if (titleViewId == 0) {
            return;
        }
        // JavaScript interface calls arrive on a WebView background thread, so all view work is
        // posted to the UI thread.
        contexts.runOnUiThread(() -> {
            View titleView = contexts.findViewById(titleViewId);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText(BaseStringUtil.getUnNullString(title));
            }
        });
    }

    /**
     * 重新加载当前网页
     */
    @JavascriptInterface
    public void refresh() {
        contexts.runOnUiThread(webView::reload);
    }

    /**
     * 弹出提示框
     */
    @JavascriptInterface
    public void showAlert(final String message) {
        contexts.runOnUiThread(() -> {
            ISAlertDialog dialog = new ISAlertDialog(contexts, R.style.ISDialogTheme);
            dialog.setTitle(R.string.toast_tishi);
            dialog.setMessage(BaseStringUtil.getUnNullString(message));
            dialog.setPositiveButton(R.string.confirm, (alertDialog, view) -> alertDialog.dismiss());
            dialog.show();
        });
    }

    /**
     * 查看大图
     *
     * @param jsonString {"urllist":["图片地址",...],"position":0} 或 {"base64List":["base64图片",...],"position":0}
     */
    @JavascriptInterface
    public void showBigImage(final String jsonString) {
        contexts.runOnUiThread(() -> {
            try {
                JSONObject object = new JSONObject(jsonString);
                // position defaults to 0. A non-empty urllist takes precedence over base64List,
                // and with neither present a not-supported toast is shown.
                int position = object.optInt("position", 0);
                JSONArray urlArray = object.optJSONArray("urllist");
                JSONArray base64Array = object.optJSONArray("base64List");
                if (urlArray != null && urlArray.length() > 0) {
                    BigPhotoViewActivity.startActivity(contexts, toList(urlArray), position);
                } else if (base64Array != null && base64Array.length() > 0) {
                    BigPhotoViewActivity.startActivityWithBase64(contexts, toList(base64Array), position);
                } else {
                    ToastUtil.showToast(contexts, R.string.not_support_data);
                }
            } catch (JSONException | NullPointerException e) {
                // Malformed JSON is reported to the user with the same toast instead of escaping
                // the Runnable.
                e.printStackTrace();
                ToastUtil.showToast(contexts, R.string.not_support_data);
            }
        });
    }

    /**
     * 在浏览器中打开网页
     */
    @JavascriptInterface
    public void openBrowser(final String url) {
        contexts.runOnUiThread(() -> {
            if (IsStringUtil.isEmpty(url)) {
                ToastUtil.showToast(contexts, R.string.not_support_data);
            } else {
                AppInfoUtil.getBrowserApp(contexts, url);
            }
        });
    }

    /**
     * 在新的网页界面中打开地址，返回时当前页面不刷新
     */
    @JavascriptInterface
    public void openNewWebview(final String url) {
        contexts.runOnUiThread(() -> {
            if (IsStringUtil.isEmpty(url)) {
                ToastUtil.showToast(contexts, R.string.not_support_data);
            } else {
                contexts.startActivityForResult(ISFirstWebviewActivity.getIntentWithUrl(contexts, url, "", ""), REQUEST_NO_REFRESH);
            }
        });
    }

    /**
     * 关闭当前界面，并告诉打开它的界面操作已完成（RESULT_OK），如建群后刷新群列表
     */
    @JavascriptInterface
    public void finishWithResult() {
        contexts.runOnUiThread(() -> {
            // The result must be set before finish() for the opener to receive RESULT_OK.
            contexts.setResult(Activity.RESULT_OK);
            contexts.finish();
        });
    }

    /**
     * 扫描二维码，结果交给网页的 ISCallback
     *
     * @param jsonString {"scanBtnName":"","btnLinkUrl":"","isScanLinkUrl":"","optionBtnVisible":0}，可为空
     */
    @JavascriptInterface
    public void scanQRCode(final String jsonString) {
        contexts.runOnUiThread(() -> {
            // parseObject never returns null, so a missing or invalid string gives empty button
            // texts and URLs and an option visibility of 0.
            JSONObject object = parseObject(jsonString);
            ScanQrcodeActivity.startActivity(contexts,
                    object.optString(ISKeyConstant.KEY_QRC_SHOW_BTN_NAME),
                    object.optString(ISKeyConstant.KEY_QRC_BTN_JUMP_URL),
                    object.optString(ISKeyConstant.KEY_QRC_SCAN_JUMP_URL),
                    object.optInt(ISKeyConstant.KEY_QRC_OPTION_BTN_VISIBLE, 0));
        });
    }

    /**
     * 拍照并上传，上传结果交给网页的 showZp
     *
     * @param uuid 上传时带的资源标识
     */
    @JavascriptInterface
    public void takePhoto(final String uuid) {
        // Camera and storage permissions are requested together. The camera opens with
        // REQUEST_TAKE_PHOTO only when both are granted, and a denial shows a toast.
        contexts.runOnUiThread(() -> AndPermission.with(contexts)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(permissions -> CameraActivity.startActivity(contexts, CameraActivity.MODE_PHOTO,
                        BaseStringUtil.getUnNullString(uuid), false, REQUEST_TAKE_PHOTO))
                .onDenied(permissions -> ToastUtil.showToast(contexts, R.string.permission_no_camera_take_photo))
                .start());
    }

    /**
     * 录音并上传，上传结果交给网页的 showZp
     *
     * @param uuid      上传时带的资源标识
     * @param uploadUrl 上传地址，为空时用默认地址
     */
    @JavascriptInterface
    public void recordAudio(final String uuid, final String uploadUrl) {
        // Unlike selectAudio and selectVideo, the uuid and upload URL go straight to the recording
        // screen instead of into static fields.
        contexts.runOnUiThread(() -> AudioRecordActivity.startActivity(contexts, uuid, uploadUrl, ISFirstWebviewActivity.REC_AUDIO));
    }

    /**
     * 选择 mp3 文件并上传，上传结果交给网页的 showZp
     *
     * @param uuid      上传时带的资源标识
     * @param uploadUrl 上传地址，为空时用默认地址
     */
    @JavascriptInterface
    public void selectAudio(final String uuid, final String uploadUrl) {
        contexts.runOnUiThread(() -> {
            // Written before the picker opens, so the host can read these values when the result
            // arrives.
            setUploadTarget(uuid, uploadUrl);
            Intent intent = new Intent();
            // An implicit action restricted to this app's package, so only a picker inside this
            // app can answer it; colorAccent and fileType are passed to that picker.
            intent.setAction("com.obvalia.fileSelector");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(contexts.getPackageName());
            intent.putExtra("colorAccent", UIUtils.getColor(contexts, R.color.zhuangtailan));
            intent.putExtra("fileType", "audio/mp3");
            startForResult(intent, ISFirstWebviewActivity.SELECT_AUDIO);
        });
    }

    /**
     * 选择 mp4 视频并上传，上传结果交给网页的 showZp
     *
     * @param uuid      上传时带的资源标识
     * @param uploadUrl 上传地址，为空时用默认地址
     */
    @JavascriptInterface
    public void selectVideo(final String uuid, final String uploadUrl) {
        contexts.runOnUiThread(() -> {
            setUploadTarget(uuid, uploadUrl);
            // ACTION_PICK on external video media lets any app that handles it return a video.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startForResult(intent, ISFirstWebviewActivity.SELECT_VIDEO);
        });
    }

    /**
     * 打开支付界面，支付完成后宿主界面按 payfor 通知网页（returnShow / paySuccess）或加载回调地址
     *
     * @param jsonString {"content":"商品说明","price":"0.01","payfor":"STUDY","startTime":"","endTime":"","goodsTime":"",
     *                   "callbackurl":"","attach":{...},"payway":""}。有 callbackurl 时按回调地址支付，否则 attach 作为附加信息
     *                   （如 STUDY 的 productUUid、userUUid，SHOPPING 的 addressId、productId、uuid）
     */
    @JavascriptInterface
    public void pay(final String jsonString) {
        contexts.runOnUiThread(() -> {
            JSONObject object = parseObject(jsonString);
            String content = object.optString("content");
            String price = object.optString("price");
            String payFor = object.optString("payfor");
            // content, price and payfor are required. optString returns an empty string for a
            // missing key, which fails these checks.
            if (IsStringUtil.isEmpty(content) || IsStringUtil.isEmpty(price) || IsStringUtil.isEmpty(payFor)) {
                ToastUtil.showToast(contexts, R.string.not_support_data);
                return;
            }
            String callbackUrl = object.optString(ISKeyConstant.PAY_HTTP_KEY_CALLBACK_URL);
            JSONObject attach = object.optJSONObject("attach");
            // A callback URL selects the payment screen that reports to that URL, which receives
            // attach as a JSON string. Otherwise, attach's top-level keys are copied into a map
            // for the general payment screen.
            if (!IsStringUtil.isEmpty(callbackUrl)) {
                PayGoneActivity.startPayActivity(contexts, content, price, object.optString("startTime"),
                        object.optString("endTime"), callbackUrl, payFor,
                        attach == null ? "" : attach.toString(), object.optString("payway"));
            } else {
                Map<String, Object> attachMap = new HashMap<>();
                if (attach != null) {
                    Iterator<String> keys = attach.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // opt leaves nested values as JSONObject or JSONArray; only the top level
                        // is flattened into the map.
                        attachMap.put(key, attach.opt(key));
                    }
                }
                PayAllActivity.startPayActivity(contexts, content, price, object.optString("startTime"),
                        object.optString("endTime"), object.optString("goodsTime"), payFor, attachMap);
            }
        });
    }

    /**
     * 直接调起支付宝支付，结果以广播 com.is.pay 返回宿主界面
     *
     * @param jsonString {"payname":"","payremark":"","payid":"","price":"","payuserid":"","payFrom":"pay_from_is_learn","addressId":""}，
     *                   payFrom 为 pay_from_is_learn（学习）或 pay_from_jifen（商城）
     */
    @JavascriptInterface
    public void aliPay(final String jsonString) {
        contexts.runOnUiThread(() -> {
            JSONObject object = parseObject(jsonString);
            String price = object.optString(ISKeyConstant.PAY_KEY_PRICE);
            // Only price is checked; the other fields may be empty strings.
            if (IsStringUtil.isEmpty(price)) {
                ToastUtil.showToast(contexts, R.string.not_support_data);
                return;
            }
            // The Alipay implementation of IPay comes from PayManager; its result arrives by
            // broadcast, not through onActivityResult.
            PayManager.getInstance(ISPayConstant.PAY_TYPE_ALI).pay(contexts,
                    object.optString(ISKeyConstant.PAY_KEY_PAY_NAME),
                    object.optString("payremark"),
                    object.optString(ISKeyConstant.PAY_KEY_PAY_ID),
                    price,
                    object.optString(ISKeyConstant.PAY_KEY_PAY_USERID),
                    object.optString(ISKeyConstant.PAY_KEY_PAY_FROM),
                    object.optString(ISKeyConstant.PAY_KEY_ADDRESS_ID));
        });
    }

    /**
     * 积分充值，返回后调用网页的 refreshPage()
     *
     * @param uuid 用户的 u_uuid
     */
    @JavascriptInterface
    public void payJifen(final String uuid) {
        contexts.runOnUiThread(() -> PayJifenActivity.startPayActivity(contexts, uuid));
    }

    /**
     * 下载文件并分享给其他应用，先弹框确认
     *
     * @param url      文件地址
     * @param fileName 文件名
     */
    @JavascriptInterface
    public void downloadShare(final String url, final String fileName) {
        contexts.runOnUiThread(() -> {
            // 只取文件名部分，防止写到下载目录之外
            String name = IsStringUtil.isEmpty(fileName) ? "" : new File(fileName).getName();
            // For example, a fileName of ../a/x.pdf reduces to x.pdf. An empty url, or a name that
            // ends up empty, is rejected with a toast.
            if (IsStringUtil.isEmpty(url) || IsStringUtil.isEmpty(name)) {
                ToastUtil.showToast(contexts, R.string.not_support_data);
                return;
            }
            // Also kept as the latest url, which gotoDownloadShare uses when the map holds no
            // entry for the File it receives.
            downloadUrl = url;
            // 与文件预览的下载目录一致：<外部文件目录>/<用户目录>/file/
            File filesDir = contexts.getExternalFilesDir(null) != null ? contexts.getExternalFilesDir(null) : contexts.getFilesDir();
            File dir = new File(filesDir.getAbsolutePath()
                    + BaseStringUtil.getUnNullString(ISConstant.FILE_SAVE_DIR_USER) + "/file/");
            File file = new File(dir, name);
            // Keyed by this File object's identity, so two pending downloadShare calls with the
            // same name still keep separate urls.
            downloadUrls.put(file, url);

            ISAlertDialog dialog = new ISAlertDialog(contexts, R.style.ISDialogTheme);
            dialog.setTitle(R.string.toast_tishi);
            dialog.setMessage(contexts.getString(R.string.web_download_share_confirm, name));
            // The confirm button's listener receives this bridge and the exact File instance that
            // serves as the key in downloadUrls.
            dialog.setPositiveButton(R.string.confirm, new WebviewInterfaceUtilDownloadListener(this, file));
            dialog.setNegativeButton(R.string.cancel, (alertDialog, view) -> alertDialog.dismiss());
            dialog.show();
        });
    }

    /**
     * 把 downloadShare 的文件下载到 file（覆盖同名文件）后分享
     */
    void gotoDownloadShare(final File file) {
        // remove both fetches and drops the entry, so each file's url is used once. With no entry,
        // the last downloadUrl stays in use.
        String url = downloadUrls.remove(file);
        if (url != null) {
            downloadUrl = url;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        final ProgressDialog progressDialog = new ProgressDialog(contexts);
        progressDialog.setMessage(contexts.getString(R.string.downloading));
        // Not cancelable, so the user cannot dismiss it while the download runs; onFinish closes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ISHttpUtils.download(downloadUrl, null, null, new CommonHttpCallback<File>() {
            @Override
            public void onSuccess(File out) {
                // A missing or zero-length file counts as a failure even when the request itself
                // succeeded.
                if (out != null && out.exists() && out.length() > 0) {
                    shareFile(out);
                } else {
                    ToastUtil.showToast(contexts, R.string.download_file_failed);
                }
            }

            @Override
            public void onFail(String errorMsg, String errorCode) {
                ToastUtil.showToast(contexts, R.string.download_file_failed);
            }

            @Override
            public void onFail(int resourceId, String errorMsg) {
                ToastUtil.showToast(contexts, R.string.download_file_failed);
            }

            @Override
            public void onCancelled() {
                ToastUtil.showToast(contexts, R.string.download_file_failed);
            }

            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onFinish() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, file.getAbsolutePath(), false);
    }

    private void shareFile(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(contexts, file));
        intent.setType(FileUtils.geiFileMineType(file.getName()));
        // The read grant lets the chosen app open the uri from FileUtils.getFileUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Checking that some activity can resolve the intent first avoids an
        // ActivityNotFoundException when no app accepts the type; a toast is shown instead.
        if (AppInfoUtil.isIntentAvaileble(contexts, intent)) {
            contexts.startActivity(Intent.createChooser(intent, contexts.getString(R.string.web_share_to)));
        } else {
            ToastUtil.showToast(contexts, R.string.alert_no_intent_target);
        }
    }

    /**
     * 选择的音视频由宿主界面上传到 IS_TINKE_CALLBACK（为空时用默认地址），带 ISLEARN_UUID
     */
    private void setUploadTarget(String uuid, String uploadUrl) {
        // Static and shared by the whole app: whichever select call ran last decides where the
        // next picked file is uploaded, so a second pick started before the first result
        // overwrites the target.
        ISConstant.ISLEARN_UUID = BaseStringUtil.getUnNullString(uuid);
        ISConstant.IS_TINKE_CALLBACK = BaseStringUtil.getUnNullString(uploadUrl);
    }

    private void startForResult(Intent intent, int requestCode) {
        // Same resolvability check as in shareFile, so a missing picker shows a toast instead of
        // throwing.
        if (AppInfoUtil.isIntentAvaileble(contexts, intent)) {
            contexts.startActivityForResult(intent, requestCode);
        } else {
            ToastUtil.showToast(contexts, R.string.alert_no_intent_target);
        }
    }

    private static JSONObject parseObject(String jsonString) {
        // Empty, null or invalid input all produce an empty object, so callers can use the opt
        // getters without null checks.
        if (IsStringUtil.isEmpty(jsonString)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String item = array.optString(i);
            // Empty entries are dropped, so the list can be shorter than the array.
            if (!IsStringUtil.isEmpty(item)) {
                list.add(item);
            }
        }
        return list;
    }
}
