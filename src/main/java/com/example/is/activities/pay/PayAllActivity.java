/*
 * Runs a checkout screen for one item, where the user picks Alipay ("ali") or WeChat Pay ("wx"),
 * asks for an order to be created with the item's price and purpose, and passes the returned pay
 * string to the chosen SDK. Item text, price, time range and purpose arrive as extras set by the
 * startPayActivity overloads, or from the saved-state bundle when the page is recreated. Both
 * payment paths end in PaySucc: WeChat through a WXPayReceiver broadcast, Alipay through a status
 * of "9000" posted to mHandler. PaySucc then returns a result that depends on payPurpose.
 * createOrder and PaySucc both read the fields payType, payPurpose, attachBundle and attachJson.
 */
package com.example.is.activities.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseMVPActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own IPayView, so createOrderSucc and PaySucc are callbacks on this page rather
 * than internal steps.
 */
public class PayAllActivity extends BaseMVPActivity<IPayView, PayPresenter> implements IPayView {
    /**
     * These key names are shared by the launchers, onCreate and onSaveInstanceState, so extras and
     * saved state use the same names and go through the same restore code.
     */
    private static final String INTENT_KEY_CONTENT_STR = "content_str";
    private static final String INTENT_KEY_PRICE_SUBSTR = "price_substr";
    private static final String INTENT_KEY_START_TM = "start_tm";
    private static final String INTENT_KEY_END_TM = "end_tm";
    private static final String INTENT_KEY_GOODS_TIME = "goodstime";
    private static final String INTENT_KEY_PAY_FOR = "pay_for";
    private static final String INTENT_KEY_ATTACH = "attach";
    private static final String INTENT_KEY_ATTACH_JSON = "attachJson";
    private LinearLayout linearLayout;
    private TextView title;
    private ImageButton titleback;
    private String userid;
    private String schoolid;
    private String schoolname;
    private String userNmae;
    private String userPhoto;
    private String content_str;
    private String price_substr;
    private String start_tm;
    private String end_tm;
    private String goodstime;
    /**
     * Holds "wx" or "ali" and defaults to "wx". The two pay rows change it, and createOrder and
     * createOrderSucc read it; any other value would make createOrderSucc match no case.
     */
    private String payType = "wx"; //wx  ali
    private TextView tv_tm;
    /**
     * Picks the attach format in createOrder and the result in PaySucc. A switch on a String
     * dereferences it, so it must be non-null whenever either method runs.
     */
    private String payPurpose = "";
    private ImageView aliPayWay;
    private ImageView wxPayWay;
    private TextView product_subject;
    private TextView product_price;
    /**
     * Both are created once in onCreate and reused by every callWxPay call, so each new order
     * overwrites the fields of the same req.
     */
    private IWXAPI msgApi;
    private PayReq req;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private WXPayReceiver receiver;
    /**
     * Only the default purpose uses attachJson. The GIFT, STUDY and SHOPPING purposes read their
     * keys from attachBundle instead.
     */
    private String attachJson;
    private SerializableMap attachBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.pay_vip);
        init();
        //微信支付
        msgApi = WXAPIFactory.createWXAPI(this, "your_wx_app_id");
        req = new PayReq();
        //---------------------------------------------------------------------
        LoginResultInfoBean loginInfo = ((ISApplication) getApplication()).getLoginInfo();
        schoolid = loginInfo.getSchoolID();
        userid = loginInfo.getUserID();
        userNmae = loginInfo.getChatName();
        userPhoto = loginInfo.getUserImage();
        String school_titCol = loginInfo.getNavicolor();
        schoolname = loginInfo.getSchoolName();
        //---------------------------------------------------------------------
        StatusBarUtil.initSystemBar(PayAllActivity.this, linearLayout);
        // A navicolor with a "0x" prefix is rewritten to "#" form, for example "0x3366FF" becomes
        // "#3366FF". Without the prefix, the title bar gets the default colour resource.
        if (school_titCol != null && school_titCol.contains("0x")) {
            school_titCol = school_titCol.replace("0x", "#");
        } else {
            linearLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
        title.setText(getString(R.string.alipay_alert));
        // Saved state takes precedence over the intent, so a recreated page keeps its original
        // item. A non-empty start time chooses the range display, built as start, the "to" string,
        // then end; otherwise goodstime is shown alone.
        if (savedInstanceState != null) {
            content_str = savedInstanceState.getString(INTENT_KEY_CONTENT_STR);
            price_substr = savedInstanceState.getString(INTENT_KEY_PRICE_SUBSTR);
            String temp = savedInstanceState.getString(INTENT_KEY_START_TM);
            if (!IsStringUtil.isEmpty(temp)) {
                start_tm = savedInstanceState.getString(INTENT_KEY_START_TM);
                end_tm = savedInstanceState.getString(INTENT_KEY_END_TM);
                tv_tm.setText(start_tm + getString(R.string.to) + end_tm);
            } else {
                goodstime = savedInstanceState.getString(INTENT_KEY_GOODS_TIME);
                tv_tm.setText(goodstime);
            }
            payPurpose = savedInstanceState.getString(INTENT_KEY_PAY_FOR);
            attachBundle = (SerializableMap) savedInstanceState.getSerializable(INTENT_KEY_ATTACH);
            attachJson = savedInstanceState.getString(INTENT_KEY_ATTACH_JSON);
        } else {
            // First launch: every value comes from the extras written by startPayActivity, and
            // keys that are absent give null.
            Intent intent = getIntent();
            if (intent != null) {
                content_str = intent.getStringExtra(INTENT_KEY_CONTENT_STR);
                price_substr = intent.getStringExtra(INTENT_KEY_PRICE_SUBSTR);
                String temp = intent.getStringExtra(INTENT_KEY_START_TM);
                if (!IsStringUtil.isEmpty(temp)) {
                    start_tm = intent.getStringExtra(INTENT_KEY_START_TM);
                    end_tm = intent.getStringExtra(INTENT_KEY_END_TM);
                    tv_tm.setText(start_tm + getString(R.string.to) + end_tm);
                } else {
                    goodstime = intent.getStringExtra(INTENT_KEY_GOODS_TIME);
                    tv_tm.setText(goodstime);
                }
                payPurpose = intent.getStringExtra(INTENT_KEY_PAY_FOR);
                attachBundle = (SerializableMap) intent.getSerializableExtra(INTENT_KEY_ATTACH);
                attachJson = intent.getStringExtra(INTENT_KEY_ATTACH_JSON);
            } else {
                // Without an intent the page shows a toast and finishes.
                showToastMsg(R.string.toast_no_data);
                finish();
            }
        }
        // The price is shown with the currency suffix before it is checked. An empty price
        // finishes the page and returns before any listener or the receiver is set up, which is
        // why onDestroy checks receiver for null.
        product_subject.setText(content_str);
        product_price.setText(price_substr + getString(R.string.chat_yuan));
        if (IsStringUtil.isEmpty(price_substr)) {
            showToastMsg(R.string.pay_no_price);
            finish();
            return;
        }
        ((TableRow) findViewById(R.id.ali_pay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliPayWay.setImageResource(R.drawable.pay_select);
                wxPayWay.setImageResource(R.drawable.pay_unselect);
                payType = "ali";
            }
        });
        ((TableRow) findViewById(R.id.wxpay_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxPayWay.setImageResource(R.drawable.pay_select);
                aliPayWay.setImageResource(R.drawable.pay_unselect);
                payType = "wx";
            }
        });
        ((TextView) findViewById(R.id.btn_sure_pay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Price checks and order creation both happen in createOrder, on every tap of the
                // confirm button.
                createOrder();
            }
        });
        titleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //新建IntentFilter广播过滤对象
        receiver = new WXPayReceiver();
        IntentFilter filter = new IntentFilter();
        //设置广播过滤器的优先级最高
        filter.setPriority(Integer.MAX_VALUE);
        //广播过滤器添加过滤条件
        filter.addAction("action.is.wxpay_callback");
        //注册广播，第一个参数广播接受者对象，第二个参数广播过滤器对象
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Binds the view fields once, after setContentView, and stamps the moment the page opened.
     */
    private void init() {
        linearLayout = (LinearLayout) findViewById(R.id.title_layout);
        title = (TextView) findViewById(R.id.title);
        titleback = (ImageButton) findViewById(R.id.titleBack);
        tv_tm = (TextView) findViewById(R.id.tv_tm);
        product_subject = (TextView) findViewById(R.id.product_subject);
        product_price = (TextView) findViewById(R.id.product_price);
        aliPayWay = (ImageView) findViewById(R.id.img_ali_pay_isselect);
        wxPayWay = (ImageView) findViewById(R.id.img_wxpay_iisselect);
        TextView tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        // Shows the opening time in the pattern yyyy-MM-dd HH:mm:ss, using the device's clock and
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        tv_pay_time.setText(sdf.format(curDate));
    }

    /**
     * 窗口劫持检测
     */
    @Override
    protected void onPause() {
        // Checks whether the top activity of the foremost task belongs to another package.
        // getRunningTasks(1) returns at most one entry. If another package is on top, a
        // non-cancelable dialog is queued, and its confirm button closes this page.
        super.onPause();// 先执行父类的onPause()方法
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        if (runningTaskInfo != null) {
            String packageName = runningTaskInfo.get(0).topActivity
                    .getPackageName();
            if (!packageName.equalsIgnoreCase(getPackageName())) {
                ISAlertDialog alertDialog = new ISAlertDialog(PayAllActivity.this, R.style.ISDialogTheme);
                alertDialog.setTitle(R.string.alert);
                alertDialog.setMessage("检测到窗口被劫持");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View button) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when onCreate got as far as creating the receiver.
        super.onDestroy();
        //注销广播
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 微信支付接口的回调广播接受者对象
     */
    public class WXPayReceiver extends BroadcastReceiver {
        /**
         * Ignores the intent's contents and goes straight to the shared success handling.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            PaySucc();
        }
    }

    //-------------------------------------------------------------------
    // 生成订单
    //-------------------------------------------------------------------
    private void createOrder() {
        // The price string must pass the positive-float check and also parse to more than zero.
        // For example, "12.5" passes, while "0" and "abc" show the format toast and no order is
        // requested.
        if (!BaseStringUtil.strIsPositiveFloat(price_substr) || Double.parseDouble(price_substr) <= 0) {
            showToastMsg(R.string.toast_price_format);
            return;
        }
        String appversion = AppInfoUtil.getVersionName(this);
        Map<String, Object> param = new HashMap<>();
        String payName;
        String attach = "";
        // Builds the attach string for the purpose. For VIP it concatenates the ids with no
        // separator after the school name: schoolid "S1", schoolname "North" and userid "U9" give
        // "S1@NorthU9". GIFT, STUDY and SHOPPING need attachBundle and turn its map entries into
        // JSON under new key names.
        switch (payPurpose) {
            case "VIP":// VIP
                payName = content_str;
                attach = schoolid + "@" + schoolname + userid;
                break;
            case "GIFT":// 礼物
                payName = content_str;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("giftId", attachBundle.getMap().get("pg_id"));
                    jsonObject.put("talkId", attachBundle.getMap().get("talkid"));
                    jsonObject.put("talkUserId", attachBundle.getMap().get("talkuserid"));
                    jsonObject.put("giftcount", attachBundle.getMap().get("bg_num"));
                    attach = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "STUDY":
                payName = content_str;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("la_uuid", attachBundle.getMap().get("productUUid"));
                    jsonObject.put("u_uuid", attachBundle.getMap().get("userUUid"));
                    attach = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "SHOPPING":// 在线商城
                payName = content_str;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ua_id", attachBundle.getMap().get("addressId"));
                    jsonObject.put("product_id", attachBundle.getMap().get("productId"));
                    jsonObject.put("uid", attachBundle.getMap().get("uuid"));
                    attach = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Any other purpose, including VIP-like values in other letter case, passes attachJson
            // through unchanged, or "" when it is empty.
            default:
                payName = content_str;
                if (!IsStringUtil.isEmpty(attachJson)) {
                    attach = attachJson;
                }
                break;
        }
        //把参数进行封装
        param.put("payname", payName);//订单标题
        param.put("appname", "isapp");//产品来源
        param.put("sl_id", schoolid);//学校ID
        param.put("schoolname", schoolname);//学校名称
        param.put("userid", userid);//用户ID
        param.put("money", price_substr);//订单价格
        param.put("version", appversion);//产品版本
        param.put("paytype", payType);//支付方式  ali ，wx
        param.put("payfor", payPurpose);//用途
        param.put("attach", attach);//附加参数
        p.payToCreateOrder(ISConstant.HTML5_URL_CREATE_ORDER, param);
    }

    /**
     * 保存页面数据，用于页面重建时恢复
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Null strings are stored as non-null through getUnNullString, so on restore the empty
        // start time, not null, is what sends the display to goodstime. attachBundle, attachJson
        // and payPurpose are stored as they are.
        savedInstanceState.putString(INTENT_KEY_CONTENT_STR, BaseStringUtil.getUnNullString(content_str));
        savedInstanceState.putString(INTENT_KEY_PRICE_SUBSTR, BaseStringUtil.getUnNullString(price_substr));
        savedInstanceState.putString(INTENT_KEY_START_TM, BaseStringUtil.getUnNullString(start_tm));
        savedInstanceState.putString(INTENT_KEY_END_TM, BaseStringUtil.getUnNullString(end_tm));
        savedInstanceState.putString(INTENT_KEY_GOODS_TIME, BaseStringUtil.getUnNullString(goodstime));
        savedInstanceState.putSerializable(INTENT_KEY_ATTACH, attachBundle);
        savedInstanceState.putString(INTENT_KEY_ATTACH_JSON, attachJson);
        savedInstanceState.putString(INTENT_KEY_PAY_FOR, payPurpose);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * 调用微信支付
     */
    private void callWxPay(String result) {
        // Stops with a toast when the WeChat package is not installed, before any parsing.
        if (!AppInfoUtil.isContainApp(this, "com.tencent.mm")) {
            ToastUtil.showToast(this, R.string.install_weChat);
            return;
        }
        //result为null时不转Json
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optString gives "" for a missing key, so an incomplete reply still builds a
                // request. extData carries payPurpose into the WeChat callback.
                req.appId = jsonObject.optString("appid");
                req.partnerId = jsonObject.optString("partnerid");
                req.prepayId = jsonObject.optString("prepayid");
                req.nonceStr = jsonObject.optString("noncestr");
                req.timeStamp = jsonObject.optString("timestamp");
                req.packageValue = jsonObject.optString("package");
                req.sign = jsonObject.optString("sign");
                req.extData = payPurpose;//回调时带回支付用途
                //将应用id注册到微信
                msgApi.registerApp("your_wx_app_id");
                //调用微信支付
                msgApi.sendReq(req);
            } catch (Exception e) {
                ToastUtil.showToast(this, R.string.toast_create_order_failed);
            }
        } else {
            ToastUtil.showToast(this, R.string.toast_create_order_failed);
        }
    }

    /**
     * 支付成功
     */
    @Override
    public void PaySucc() {
        // Finishes the payment according to purpose. Every branch except VIP returns RESULT_OK
        // with a "payfor" or item extras to the activity or fragment that called startPayActivity.
        switch (payPurpose) {
            case "GIFT":
                // GIFT echoes the attach map back through String.valueOf, so a missing key comes
                // back as the text "null". It also adds the sender's ids, name and photo.
                Map<String, Object> map = attachBundle.getMap();
                Intent inw = new Intent();
                inw.putExtra("bg_num", String.valueOf(map.get("bg_num")));
                inw.putExtra("sl_id", schoolid);
                inw.putExtra("pg_id", String.valueOf(map.get("pg_id")));
                inw.putExtra("userid", userid);
                inw.putExtra("talkid", String.valueOf(map.get("talkid")));
                inw.putExtra("pg_name", String.valueOf(map.get("pg_name")));
                inw.putExtra("pg_IMG", String.valueOf(map.get("pg_IMG")));
                inw.putExtra("username", userNmae);
                inw.putExtra("userphoto", userPhoto);
                setResult(RESULT_OK, inw);
                finish();
                break;
            case "VIP":
                // VIP sets no result. It updates the cached login flag and the stored "vipFlag" to
                // 0, then calls finishAllWithoutClass with TabActivity.
                LoginResultInfoBean loginInfo = ((ISApplication) getApplication())
                        .getLoginInfo();
                loginInfo.setIsVip(0);
                SPUtils.put(PayAllActivity.this, "vipFlag", 0);
                ToastUtil.showToast(PayAllActivity.this, R.string.toast_yes_pay);
                ActivityController.finishAllWithoutClass(TabActivity.class);
                break;
            case "STUDY":
                // STUDY adds the product id from attachBundle, so the caller can tell which item
                // was paid for.
                Intent jtent1 = new Intent();
                jtent1.putExtra("payfor", payPurpose);
                jtent1.putExtra("productUUid", String.valueOf(attachBundle.getMap().get("productUUid")));
                setResult(RESULT_OK, jtent1);
                finish();
                break;
            case "SHOPPING":
                Intent inll = new Intent();
                inll.putExtra("payfor", payPurpose);
                setResult(RESULT_OK, inll);
                finish();
                break;
            default:
                Intent jtent = new Intent();
                jtent.putExtra("payfor", payPurpose);
                setResult(RESULT_OK, jtent);
                finish();
                break;
        }
    }

    @Override
    public void createOrderSucc(Map<String, Object> map) {
        // Reads the pay string from the "payresult" entry of the server map. An unrecognised
        // payType does nothing.
        switch (payType) {
            case "ali":
                /**
                 * 传入的是网络请求获得的map
                 * 需要将Map转化为String，达到格式化的目的
                 */
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 blocks until the Alipay flow ends, so it runs on its own thread
                        // and posts the raw result map to mHandler with what 0. PaySucc and the
                        // toasts then run on the main thread.
                        String orderLocalId = String.valueOf(map.get("payresult"));
                        PayTask alipay = new PayTask(PayAllActivity.this);
                        Map<String, String> result = alipay.payV2(orderLocalId, true);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
            case "wx":
                callWxPay(String.valueOf(map.get("payresult")));
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        PaySucc();
                    } else if (TextUtils.equals(resultInfo, "6001")) {
                        // 用户取消
                        ToastUtil.showToast(PayAllActivity.this, R.string.pay_cancel);
                    } else if (TextUtils.equals(resultInfo, "6002")) {
                        ToastUtil.showToast(PayAllActivity.this, R.string.network_error);
                    } else if (TextUtils.equals(resultInfo, "8000")) {
                        ToastUtil.showToast(PayAllActivity.this, R.string.toast_zhifu_yes);
                    } else {
                        // 其他值就可以判断为支付失败
                        ToastUtil.showToast(PayAllActivity.this, R.string.toast_zhifu_not);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public PayPresenter createPersenter() {
        return new PayPresenter();
    }

    /**
     * 打开PayAllActivity
     *
     * @param activity     必传
     * @param contentStr   必传
     * @param priceSubstr  必传
     * @param startTm      可传
     * @param endTm        可传
     * @param goodsTime    可传
     * @param payFor       必传
     * @param serializable 必传
     */
    public static void startPayActivity(Activity activity, String contentStr, String priceSubstr, String startTm, String endTm, String goodsTime, String payFor, Map<String, Object> serializable) {
        Intent intent = new Intent(activity, PayAllActivity.class);
        intent.putExtra(PayAllActivity.INTENT_KEY_CONTENT_STR, contentStr);
        intent.putExtra(PayAllActivity.INTENT_KEY_PRICE_SUBSTR, priceSubstr);
        intent.putExtra(PayAllActivity.INTENT_KEY_START_TM, startTm);
        intent.putExtra(PayAllActivity.INTENT_KEY_END_TM, endTm);
        intent.putExtra(PayAllActivity.INTENT_KEY_GOODS_TIME, goodsTime);
        intent.putExtra(PayAllActivity.INTENT_KEY_PAY_FOR, payFor);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setMap(serializable);
        intent.putExtra(PayAllActivity.INTENT_KEY_ATTACH, serializableMap);
        activity.startActivityForResult(intent, 58285);
    }

    /**
     * 打开PayAllActivity
     *
     * @param activity       必传
     * @param contentStr     必传
     * @param priceSubstr    必传
     * @param startTm        可传
     * @param endTm          可传
     * @param goodsTime      可传
     * @param payFor         必传
     * @param attachJsonTemp 必传
     */
    public static void startPayActivity(Activity activity, String contentStr, String priceSubstr, String startTm, String endTm, String goodsTime, String payFor, String attachJsonTemp) {
        Intent intent = new Intent(activity, PayAllActivity.class);
        intent.putExtra(PayAllActivity.INTENT_KEY_CONTENT_STR, contentStr);
        intent.putExtra(PayAllActivity.INTENT_KEY_PRICE_SUBSTR, priceSubstr);
        intent.putExtra(PayAllActivity.INTENT_KEY_START_TM, startTm);
        intent.putExtra(PayAllActivity.INTENT_KEY_END_TM, endTm);
        intent.putExtra(PayAllActivity.INTENT_KEY_GOODS_TIME, goodsTime);
        intent.putExtra(PayAllActivity.INTENT_KEY_PAY_FOR, payFor);
        intent.putExtra(PayAllActivity.INTENT_KEY_ATTACH_JSON, attachJsonTemp);
        activity.startActivityForResult(intent, 58285);
    }

    /**
     * 打开PayAllActivity
     *
     * @param fragment       必传
     * @param contentStr     必传
     * @param priceSubstr    必传
     * @param startTm        可传
     * @param endTm          可传
     * @param goodsTime      可传
     * @param payFor         必传
     * @param attachJsonTemp 可传
     */
    public static void startPayActivity(Fragment fragment, String contentStr, String priceSubstr, String startTm, String endTm, String goodsTime, String payFor, String attachJsonTemp) {
        Intent intent = new Intent(fragment.getContext(), PayAllActivity.class);
        intent.putExtra(PayAllActivity.INTENT_KEY_CONTENT_STR, contentStr);
        intent.putExtra(PayAllActivity.INTENT_KEY_PRICE_SUBSTR, priceSubstr);
        intent.putExtra(PayAllActivity.INTENT_KEY_START_TM, startTm);
        intent.putExtra(PayAllActivity.INTENT_KEY_END_TM, endTm);
        intent.putExtra(PayAllActivity.INTENT_KEY_GOODS_TIME, goodsTime);
        intent.putExtra(PayAllActivity.INTENT_KEY_PAY_FOR, payFor);
        intent.putExtra(PayAllActivity.INTENT_KEY_ATTACH_JSON, attachJsonTemp);
        fragment.startActivityForResult(intent, 58285);
    }
}
