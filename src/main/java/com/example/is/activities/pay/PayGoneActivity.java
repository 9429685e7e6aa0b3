/*
 * Runs a payment with almost no visible UI. It reads the item name, price, purpose and attach data
 * from the launching Intent, or from saved state after recreation, and takes the user from the
 * application's login info. It then asks the presenter to create an order. The presenter answers
 * through createOrderSucc, which passes the server's payresult string either to the WeChat SDK or
 * to Alipay's PayTask on a worker thread. PaySucc is reached from the Alipay Handler or from the
 * WeChat broadcast receiver; it sets a result for the caller according to the purpose, or for VIP
 * closes every activity except TabActivity.
 */
package com.example.is.activities.pay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.SerializableMap;
import com.example.is.presenter.PayPresenter;
import com.example.is.utils.thirdparty.pay.alipay.PayResult;
import com.example.is.view.IPayView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseMVPActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayGoneActivity extends BaseMVPActivity<IPayView, PayPresenter> implements IPayView {

    /**
     * Keys shared by startPayActivity (which writes them as extras), onCreate (which reads extras
     * or saved state) and onSaveInstanceState, so a key renamed in one place must be renamed in
     * all three.
     */
    private static final String INTENT_KEY_GOODS_TIME="goodstime";
    private static final String INTENT_KEY_START_TM = "start_tm";
    private static final String INTENT_KEY_END_TM = "end_tm";
    private static final String INTENT_KEY_CONTENT_STR = "content_str";
    private static final String INTENT_KEY_PRICE_SUBSTR = "price_substr";
    private static final String INTENT_KEY_ATTACH = "attach";
    private static final String INTENT_KEY_ATTACH_JSON = "attachJson";
    private static final String INTENT_KEY_CALL_BACK_URL = "callBackUrl";
    private static final String INTENT_KEY_PAY_FOR = "pay_for";
    private static final String INTENT_KEY_PAY_WAY = "pay_way";

    private String content_str;
    private String price_substr;
    private String start_tm;
    private String end_tm;
    private String goodstime;
    /**
     * Extra fields keyed by name, read by the GIFT, STUDY and SHOPPING branches of both
     * createOrder (to build the attach JSON) and PaySucc (to fill result extras).
     */
    private SerializableMap attachBundle;
    private String attachJson;
    private String callbackUrl;
    private String schoolid;
    private String userid;
    private String userNmae;
    private String userPhoto;
    private String schoolname;
    /**
     * payPurpose selects the branch in createOrder and PaySucc, and is also sent as WeChat
     * extData; payType selects the channel in createOrderSucc, where only "wx", "ali" and "alih5"
     * start a payment.
     */
    private String payPurpose = "";
    private String payType = "wx";

    private LinearLayout activityLayout;
    private IWXAPI msgApi;
    private PayReq req;

    private WXPayReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pay way is always taken from the Intent, even on recreation, because
        // onSaveInstanceState does not store it; it is assigned to payType further down, replacing
        // the "wx" default with whatever the extra holds.
        String pay_way = getIntent().getStringExtra(INTENT_KEY_PAY_WAY);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay_vip);
        init();
        msgApi = WXAPIFactory.createWXAPI(PayGoneActivity.this, "YOUR_WECHAT_APP_ID");
        req = new PayReq();
        LoginResultInfoBean userInfo = ((ISApplication) getApplication()).getLoginInfo();
        schoolid = userInfo.getSchoolID();
        userid = userInfo.getUserID();
        userNmae = userInfo.getChatName();
        userPhoto = userInfo.getUserImage();
        schoolname = userInfo.getSchoolName();
        // Saved state takes priority over the Intent. Because onSaveInstanceState stores start_tm
        // through getUnNullString, a missing start time comes back as an empty string, and then
        // goodstime is restored instead of the start and end times.
        if (savedInstanceState != null) {
            content_str = savedInstanceState.getString(INTENT_KEY_CONTENT_STR);
            price_substr = savedInstanceState.getString(INTENT_KEY_PRICE_SUBSTR);
            if (!IsStringUtil.isEmpty(savedInstanceState.getString(INTENT_KEY_START_TM))){
                start_tm = savedInstanceState.getString(INTENT_KEY_START_TM);
                end_tm = savedInstanceState.getString(INTENT_KEY_END_TM);
            }else {
                goodstime=savedInstanceState.getString(INTENT_KEY_GOODS_TIME);
            }
            payPurpose = savedInstanceState.getString(INTENT_KEY_PAY_FOR);
            attachBundle = (SerializableMap) savedInstanceState.getSerializable(INTENT_KEY_ATTACH);
            attachJson = savedInstanceState.getString(INTENT_KEY_ATTACH_JSON);
            callbackUrl = savedInstanceState.getString(INTENT_KEY_CALL_BACK_URL);
        } else {
            Intent mIntent = this.getIntent();
            if (mIntent != null) {
                content_str = mIntent.getStringExtra(INTENT_KEY_CONTENT_STR);
                price_substr = mIntent.getStringExtra(INTENT_KEY_PRICE_SUBSTR);
                payPurpose = mIntent.getStringExtra(INTENT_KEY_PAY_FOR);
                attachBundle = (SerializableMap) mIntent.getSerializableExtra(INTENT_KEY_ATTACH);
                attachJson = mIntent.getStringExtra(INTENT_KEY_ATTACH_JSON);
                callbackUrl = mIntent.getStringExtra(INTENT_KEY_CALL_BACK_URL);
            } else {
                showToastMsg(R.string.toast_no_data);
                this.finish();
            }
        }
        // Every broadcast with this action, registered at the highest priority, calls PaySucc; the
        // receiver is released in onDestroy.
        receiver = new WXPayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction("action.is.wxpay_callback");
        registerReceiver(receiver,intentFilter);
        payType = pay_way;
        // Shrink the layout so the activity is practically invisible while paying
        ViewGroup.LayoutParams params = activityLayout.getLayoutParams();
        // A 1x1 size keeps the root layout practically invisible while the payment SDK runs on top
        // of it.
        params.height = 1;
        params.width = 1;
        activityLayout.setLayoutParams(params);
        // Called last, because createOrder reads every field filled above, including payType and
        // the user data.
        createOrder();
    }

    private void init() {
        activityLayout = (LinearLayout) findViewById(R.id.layout_pay_activity);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Looks at the single top task. If its top activity belongs to another package, a
        // non-cancelable alert is shown, and its confirm button dismisses the dialog and finishes
        // this activity.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
        if (runningTaskInfoList != null) {
            ComponentName topActivity = runningTaskInfoList.get(0).topActivity;
            if (!topActivity.getPackageName().equalsIgnoreCase(getPackageName())) {

                final ISAlertDialog dialog = new ISAlertDialog(this, R.style.ISDialogTheme);
                dialog.setTitle(R.string.alert);
                dialog.setMessage("检测到窗口被劫持");
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {

                    @Override
                    public void OnClick(ISAlertDialog dialog, View view) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();

            }
        }
    }


    /**
     * Created during activity construction, so it runs on the main thread. It receives the Alipay
     * result map that the payment thread in createOrderSucc posts with what 0.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 支付宝支付返回结果
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" calls PaySucc. Every other status shows a toast and
                    // finishes the activity only when payType is "alih5"; with "ali" the invisible
                    // activity stays open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PaySucc();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(PayGoneActivity.this, R.string.pay_cancel);
                        if ("alih5".equals(payType)) {
                            finish();
                        }
                        return;
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        ToastUtil.showToast(PayGoneActivity.this, R.string.network_error);
                        if ("alih5".equals(payType)) {
                            finish();
                        }
                        return;
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(PayGoneActivity.this, R.string.toast_zhifu_yes);
                        if ("alih5".equals(payType)) {
                            finish();
                        }
                    } else {
                        ToastUtil.showToast(PayGoneActivity.this, R.string.toast_zhifu_not);
                        if ("alih5".equals(payType)) {
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // Both checks must pass before an order is created. For example, "12.5" passes both, while
        // "0.00" fails the second and only shows the price-format toast.
        if (BaseStringUtil.strIsPositiveFloat(price_substr)
                && Double.parseDouble(price_substr) > 0) {
            String version = AppInfoUtil.getVersionName(PayGoneActivity.this);
            String attachStr = "";
            String payname="";
            // Builds the attach string per purpose. For VIP, schoolid "s1", schoolname "North" and
            // userid "u9" give "s1@Northu9", with no separator between the name and the user id.
            switch (payPurpose) {
                case "VIP":
                    payname=content_str;
                    String attachs = schoolid + "@" + schoolname + userid;
                    attachStr = attachs;
                    break;
                case "GIFT":
                    payname=content_str;
                    JSONObject jsonObject = new JSONObject();
                    // The four gift fields are copied from attachBundle into JSON; if put throws,
                    // attachStr stays "" and the order is still sent.
                    try {
                        jsonObject.put("giftId", attachBundle.getMap().get("pg_id"));
                        jsonObject.put("talkId", attachBundle.getMap().get("talkid"));
                        jsonObject.put("talkUserId", attachBundle.getMap().get("talkuserid"));
                        jsonObject.put("giftcount", attachBundle.getMap().get("bg_num"));
                        attachStr = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "STUDY":
                    payname=content_str;
                    JSONObject jsonObject2 = new JSONObject();
                    try {
                        // The STUDY attach renames productUUid to la_uuid and userUUid to u_uuid;
                        // on a JSONException attachStr stays "".
                        jsonObject2.put("la_uuid", attachBundle.getMap().get("productUUid"));
                        jsonObject2.put("u_uuid", attachBundle.getMap().get("userUUid"));
                        attachStr = jsonObject2.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "SHOPPING":
                    payname=content_str;
                    JSONObject jsonObject3 = new JSONObject();
                    try {
                        // The SHOPPING attach maps addressId, productId and uuid to ua_id,
                        // product_id and uid; on a JSONException attachStr stays "".
                        jsonObject3.put("ua_id", attachBundle.getMap().get("addressId"));
                        jsonObject3.put("product_id", attachBundle.getMap().get("productId"));
                        jsonObject3.put("uid", attachBundle.getMap().get("uuid"));
                        attachStr = jsonObject3.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Purposes not listed above forward the caller's attachJson as given, or "" when
                // it is empty.
                default:
                    payname=content_str;
                    if (!IsStringUtil.isEmpty(attachJson)){
                        attachStr=attachJson;
                    }
                    break;
            }


            // Request body for the order URL; the presenter is expected to report back through
            // createOrderSucc with a map whose payresult entry holds the channel-specific payload.
            Map<String, Object> map = new HashMap<>();
            map.put("payname", payname);
            map.put("appname", "isapp");
            map.put("sl_id", schoolid);
            map.put("schoolname", schoolname);
            map.put("userid", userid);
            map.put("money", price_substr);
            map.put("version", version);
            map.put("paytype", payType);
            map.put("payfor", payPurpose);
            map.put("attach", attachStr);
            p.payToCreateOrder(ISConstant.HTML5_URL_CREATE_ORDER, map);

        } else {
            showToastMsg(R.string.toast_price_format);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null strings are stored as empty ones, which is what makes the start-time emptiness test
        // in onCreate choose between the time range and goodstime.
        outState.putString(INTENT_KEY_CONTENT_STR, BaseStringUtil.getUnNullString(content_str));
        outState.putString(INTENT_KEY_PRICE_SUBSTR, BaseStringUtil.getUnNullString(price_substr));
        outState.putString(INTENT_KEY_START_TM, BaseStringUtil.getUnNullString(start_tm));
        outState.putString(INTENT_KEY_END_TM, BaseStringUtil.getUnNullString(end_tm));
        outState.putString(INTENT_KEY_GOODS_TIME, BaseStringUtil.getUnNullString(goodstime));
        outState.putSerializable(INTENT_KEY_ATTACH, attachBundle);
        outState.putString(INTENT_KEY_ATTACH_JSON, attachJson);
        outState.putString(INTENT_KEY_PAY_FOR, payPurpose);
        outState.putString(INTENT_KEY_CALL_BACK_URL, callbackUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stops with a toast when the WeChat package is not installed. The result comes from
     * String.valueOf, so a missing payresult arrives as the text "null"; parsing it throws, and
     * the catch shows the order-failed toast.
     */
    private void callWxPay(String result) {
        boolean installed = AppInfoUtil.isContainApp(PayGoneActivity.this, "com.tencent.mm");
        if (!installed) {
            ToastUtil.showToast(PayGoneActivity.this, R.string.install_weChat);
            return;
        }
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                // optString returns "" for absent keys, so a partial server answer still builds a
                // PayReq; extData carries payPurpose through the WeChat round trip.
                req.appId = json.optString("appid");
                req.partnerId = json.optString("partnerid");
                req.prepayId = json.optString("prepayid");
                req.nonceStr = json.optString("noncestr");
                req.timeStamp = json.optString("timestamp");
                req.packageValue = json.optString("package");
                req.sign = json.optString("sign");
                req.extData = payPurpose;
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                msgApi.sendReq(req);
            } catch (Exception e) {
                ToastUtil.showToast(PayGoneActivity.this, R.string.toast_create_order_failed);
                return;
            }
        } else {
            ToastUtil.showToast(PayGoneActivity.this, R.string.toast_create_order_failed);
        }

    }

    /**
     * Completes a payment for the current purpose. VIP updates the login info and the stored
     * vipFlag to 0, then closes every activity except TabActivity. The other purposes return
     * RESULT_OK with purpose-specific extras to the caller and finish.
     */
    @Override
    public void PaySucc() {
        switch (payPurpose) {
            case "VIP":
                ((ISApplication) getApplication()).getLoginInfo().setIsVip(0);
                SPUtils.put(PayGoneActivity.this, "vipFlag", 0);
                ToastUtil.showToast(PayGoneActivity.this, R.string.toast_yes_pay);
                ActivityController.finishAllWithoutClass(TabActivity.class);
                break;
            case "GIFT":
                // GIFT copies values from attachBundle with String.valueOf, so a key missing from
                // the map is sent as the text "null".
                Map<String, Object> map = attachBundle.getMap();
                Intent intent = new Intent();
                intent.putExtra("bg_num", String.valueOf(map.get("bg_num")));
                intent.putExtra("sl_id", schoolid);
                intent.putExtra("pg_id", String.valueOf(map.get("pg_id")));
                intent.putExtra("userid", userid);
                intent.putExtra("talkid", String.valueOf(map.get("talkid")));
                intent.putExtra("pg_name", String.valueOf(map.get("pg_name")));
                intent.putExtra("pg_IMG", String.valueOf(map.get("pg_IMG")));
                intent.putExtra("username", userNmae);
                intent.putExtra("userphoto", userPhoto);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case "STUDY":
                Intent intent1 = new Intent();
                intent1.putExtra("payfor", payPurpose);
                intent1.putExtra("productUUid", String.valueOf(attachBundle.getMap().get("productUUid")));
                setResult(RESULT_OK, intent1);
                finish();
                break;
            case "SHOPPING":
                Intent intent2 = new Intent();
                intent2.putExtra("payfor", payPurpose);
                setResult(RESULT_OK, intent2);
                finish();
                break;
            default:
                // Unlisted purposes hand back the callback URL received at launch, so the caller
                // can continue with it.
                Intent intent_default = new Intent();
                intent_default.putExtra("payfor", payPurpose);
                intent_default.putExtra("callbackurl",callbackUrl);
                setResult(RESULT_OK, intent_default);
                finish();
                break;
        }
    }

    @Override
    public void createOrderSucc(final Map<String, Object> map) {
        // "wx" calls the WeChat SDK directly. "ali" and "alih5" call payV2, a blocking call, on a
        // new thread and post its result map to mHandler with what 0. Any other payType starts
        // nothing.
        switch (payType) {
            case "wx":
                callWxPay(String.valueOf(map.get("payresult")));
                break;
            case "ali":
            case "alih5":
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PayGoneActivity.this);
                        Map<String, String> result = alipay.payV2(String.valueOf(map.get("payresult")), true);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
            default:
                break;
        }

    }

    @Override
    public PayPresenter createPersenter() {
        return new PayPresenter();
    }

    /**
     * Does not inspect the incoming Intent: any broadcast matching the filter registered in
     * onCreate is treated as a successful payment.
     */
    public class WXPayReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            PaySucc();
        }
    }

    /**
     * Launches this activity for a result with request code 58285. sutoutTime becomes start_tm,
     * localTime becomes end_tm, pay_type becomes the purpose and pay_way the channel; no attach
     * map is put, so purposes that read attachBundle get it only when another launcher supplies
     * that extra.
     */
    public static void startPayActivity(Activity activity, String content,
                                        String price, String sutoutTime, String localTime, String callbackurl,
                                        String pay_type, String attachJson, String pay_way) {
        Intent intent = new Intent(activity, PayGoneActivity.class);
        intent.putExtra(INTENT_KEY_CONTENT_STR, content);
        intent.putExtra(INTENT_KEY_PRICE_SUBSTR, price);
        intent.putExtra(INTENT_KEY_START_TM, sutoutTime);
        intent.putExtra(INTENT_KEY_END_TM, localTime);
        intent.putExtra(INTENT_KEY_CALL_BACK_URL, callbackurl);
        intent.putExtra(INTENT_KEY_PAY_FOR, pay_type);
        intent.putExtra(INTENT_KEY_ATTACH_JSON, attachJson);
        intent.putExtra(INTENT_KEY_PAY_WAY, pay_way);
        activity.startActivityForResult(intent, 58285);

    }
}
