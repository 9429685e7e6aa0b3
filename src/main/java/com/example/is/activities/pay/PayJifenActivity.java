/*
 * Lets the user buy points by paying an amount of money through Alipay or WeChat Pay, and closes
 * with RESULT_OK once a payment is reported as successful. The preset buttons and the custom
 * amount field write the money amount into price_substr and show that amount × 100 as the points
 * total. The pay button sends the amount, the pay type and the logged-in user's school and user
 * IDs to the presenter, which creates an order and answers through createOrderSucc. For WeChat,
 * the signed parameters go to the WeChat SDK, and success later arrives as a broadcast caught by
 * WXPayReceiver. For Alipay, PayTask runs on a worker thread and its status returns through
 * mHandler, so both paths end in addJifenSucc.
 */
package com.example.is.activities.pay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.PayJifenPresenter;
import com.example.is.utils.thirdparty.pay.alipay.PayResult;
import com.example.is.view.IPayJifenView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.BaseMVPActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class PayJifenActivity extends BaseMVPActivity<IPayJifenView, PayJifenPresenter> implements IPayJifenView {

    /**
     * Tick images for the two payment rows, swapped between selected and unselected drawables so
     * that only one is shown as selected.
     */
    private ImageView aliPayWay;
    private ImageView wxPayWay;
    /**
     * Enabled or disabled by the custom-amount watcher, so an invalid typed amount blocks paying.
     */
    private TextView gotoPay;
    //学校ID
    private String schoolid;
    //用户ID
    private String userid;
    //支付方式
    private String payType = "wx";
    //学校名称
    private String schoolname;
    //订单附加的uuid和充值金额
    private String uuid, price_substr;
    private ProgressDialog becomVIPDialog;
    /**
     * The two preset amount buttons plus the button that reveals the custom amount field; exactly
     * one is styled blue at a time.
     */
    private TextView chong_10, chong_50, chong_edit;
    private LinearLayout linearLayout;
    private TextView title;
    private ImageButton titleback;
    private EditText edit_num;
    /**
     * Shows the points total, always computed as price_substr × 100.
     */
    private TextView jifen_num;
    private RelativeLayout edit_num_layout;

    //回调接口
    WXPayReceiver receiver;

    private static final String sendZhifuState = "sendZhifuState";

    //支付宝支付结果消息
    private static final int SDK_PAY_FLAG = 0;

    //微信支付
    private IWXAPI msgApi;
    /**
     * A single request object, reused and refilled on every WeChat payment attempt.
     */
    PayReq req;

    /**
     * 启动本Activity
     *
     * @param activity
     * @param uuid
     */
    public static void startPayActivity(Activity activity, String uuid) {
        Intent intent = new Intent(activity, PayJifenActivity.class);
        intent.putExtra(INTENT_KEY_U_UUID, uuid);
        // The caller receives RESULT_OK in onActivityResult under this request code only after
        // addJifenSucc runs.
        activity.startActivityForResult(intent, 49587);
    }

    /**
     * The same key names the launch extra, the saved-state entry and the field inside the order's
     * attach JSON.
     */
    private static final String INTENT_KEY_U_UUID = "u_uuid";

    private static final String INTENT_KEY_START_TM = "start_tm";
    private static final String INTENT_KEY_END_TM = "end_tm";
    private static final String INTENT_KEY_GOODS_TIME = "goodstime";

    private static final String INTENT_KEY_CONTENT_STR = "content_str";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay_jifen);
        // Binds the views first, because every listener set up below dereferences these fields.
        init();
        // Created once here and reused by callWxPay for each payment.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        req = new PayReq();
        // Requires a logged-in session, since the school and user IDs read here go into every
        // order.
        ISApplication isApplication = (ISApplication) getApplication();
        LoginResultInfoBean loginResultInfo = isApplication.getLoginInfo();
        loginResultInfo.getSchoolIp();
        schoolid = loginResultInfo.getSchoolID();
        userid = loginResultInfo.getUserID();
        String navicolor = loginResultInfo.getNavicolor();
        schoolname = loginResultInfo.getSchoolName();

        StatusBarUtil.initSystemBar(this, linearLayout);
        // A value such as "0x..." is rewritten to "#..." form; with no such value, the title bar
        // gets the default color resource instead.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            linearLayout
                    .setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
        title.setText(getString(R.string.alipay_alert));
        // After recreation the saved uuid wins over the launch intent, so the order still carries
        // the uuid the activity was started with.
        if (savedInstanceState != null) {
            uuid = savedInstanceState.getString(INTENT_KEY_U_UUID);
        } else {
            Intent data = getIntent();
            if (null != data) {
                uuid = data.getStringExtra(INTENT_KEY_U_UUID);

            } else {
                showToastMsg(R.string.toast_no_data);
                finish();
            }
        }

        ((TableRow) findViewById(R.id.ali_pay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliPayWay.setImageResource(R.drawable.pay_select);
                wxPayWay.setImageResource(R.drawable.pay_unselect);
                // "ali" and "wx" are the only values matched by the switch in createOrderSucc;
                // "wx" is the default.
                payType = "ali";
            }
        });

        ((TableRow) findViewById(R.id.wxpay_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxPayWay.setImageResource(R.drawable.pay_select);
                aliPayWay.setImageResource(R.drawable.pay_unselect);
                payType = "wx";
            }
        });

        gotoPay = (TextView) findViewById(R.id.btn_sure_pay);
        gotoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });


        chong_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_num_layout.setVisibility(View.INVISIBLE);
                chong_10.setBackgroundResource(R.drawable.shape_btn_blue);
                chong_50.setBackgroundResource(R.drawable.shape_btn_gray);
                chong_edit.setBackgroundResource(R.drawable.shape_btn_gray);

                chong_10.setTextColor(UIUtils.getColor(PayJifenActivity.this, R.color.white));
                chong_50.setTextColor(UIUtils.getColor(PayJifenActivity.this, R.color.black));
                chong_edit.setTextColor(UIUtils.getColor(PayJifenActivity.this, R.color.black));

                // The field is cleared before the amount is set, because clearing fires the text
                // watcher, which resets price_substr to "0"; setting the amount afterwards keeps
                // the preset value.
                edit_num.setText("");
                SoftInputUtil.hideSoftInput(PayJifenActivity.this, null);

                price_substr = "10";
                // For the preset 10 this gives 10.0 × 100, shown as "1000.0".
                jifen_num.setText(String.valueOf(Double.parseDouble(price_substr) * 100));
            }
        });

        chong_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_num_layout.setVisibility(View.INVISIBLE);

                chong_50.setBackgroundResource(R.drawable.shape_btn_blue);
                chong_10.setBackgroundResource(R.drawable.shape_btn_gray);
                chong_edit.setBackgroundResource(R.drawable.shape_btn_gray);

                chong_50.setTextColor(UIUtils.getColor(PayJifenActivity.this, R.color.white));
                chong_10.setTextColor(UIUtils.getColor(PayJifenActivity.this, R.color.black));
                chong_edit.setTextColor(UIUtils.getColor(PayJifenActivity.this, R.color.black));

                edit_num.setText("");
                SoftInputUtil.hideSoftInput(PayJifenActivity.this, null);

                // Same as the 10 button: 50 becomes "5000.0" points.
                price_substr = "50";
                jifen_num.setText(String.valueOf(Double.parseDouble(price_substr) * 100));
            }
        });

        chong_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_num_layout.setVisibility(View.VISIBLE);

                chong_edit.setBackgroundResource(R.drawable.shape_btn_blue);
                chong_10.setBackgroundResource(R.drawable.shape_btn_gray);
                chong_50.setBackgroundResource(R.drawable.shape_btn_gray);

                chong_edit.setTextColor(UIUtils.getColor(PayJifenActivity.this, R.color.white));
                chong_10.setTextColor(UIUtils.getColor(PayJifenActivity.this, R.color.black));
                chong_50.setTextColor(UIUtils.getColor(PayJifenActivity.this, R.color.black));

                edit_num.setText("");
                // The amount stays zero until something valid is typed, so createOrder rejects a
                // payment made right away.
                price_substr = "0";
                SoftInputUtil.showSoftInput(PayJifenActivity.this, edit_num);

                jifen_num.setText(String.valueOf(Double.parseDouble(price_substr) * 100));

            }
        });

        edit_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field means zero points ("0.0") and re-enables the button; the zero
                // amount is then refused in createOrder, not here.
                if (s.length() <= 0) {
                    price_substr = "0";
                    jifen_num.setText(String.valueOf(Double.parseDouble(price_substr) * 100));
                    gotoPay.setEnabled(true);
                    return;
                }
                // Input such as ".5" is rewritten to "0.5"; setText re-enters this watcher with
                // the new text, which is then checked by the branch below, and the cursor is moved
                // to the end.
                if (s.charAt(0) == '.') {
                    StringBuilder sb = new StringBuilder(s);
                    String str1 = sb.insert(0, "0").toString();
                    edit_num.setText(str1);
                    edit_num.setSelection(str1.length());
                } else {
                    // Splits on a literal dot to count decimals: "12.5" is accepted and shows
                    // "1250.00", while "12.345" has three decimals and is rejected.
                    String[] split = s.toString().split("\\.");
                    if (BaseStringUtil.strIsPositiveFloat(s.toString())
                            && (split.length <= 1 || split[1].length() <= 2)) {// 判断输入的数字是正浮点数并且小数点后不超过两位
                        price_substr = s.toString();
                        gotoPay.setEnabled(true);
                        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                        jifen_num.setText(String.valueOf(decimalFormat.format(Double.parseDouble(price_substr) * 100)));
                    } else {
                        // On rejection price_substr keeps the last accepted value, but the
                        // disabled button prevents paying with it.
                        showToastMsg(R.string.toast_price_format);
                        gotoPay.setEnabled(false);
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This receiver turns the WeChat callback broadcast into a success; on API 33+ it is
        // registered as not exported, so only broadcasts from this app reach it.
        receiver = new WXPayReceiver();//注册微信回调接口
        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("action.is.wxpay_callback");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Looks up every view the listeners use; called from onCreate right after setContentView.
     */
    private void init() {
        linearLayout = (LinearLayout) findViewById(R.id.title_layout);
        title = (TextView) findViewById(R.id.title);
        titleback = (ImageButton) findViewById(R.id.titleBack);
        aliPayWay = (ImageView) findViewById(R.id.img_ali_pay_isselect);
        wxPayWay = (ImageView) findViewById(R.id.img_wxpay_iisselect);
        chong_10 = (TextView) findViewById(R.id.chong_10);
        chong_50 = (TextView) findViewById(R.id.chong_50);
        chong_edit = (TextView) findViewById(R.id.chong_edit);
        edit_num = (EditText) findViewById(R.id.edit_num);
        jifen_num = (TextView) findViewById(R.id.jifen_num);
        edit_num_layout = (RelativeLayout) findViewById(R.id.edit_num_layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reads the top task when the activity pauses; if its top activity belongs to another
        // package, a non-cancelable alert is shown whose confirm button closes this screen.
        ActivityManager manager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        boolean isAppBroughtToBackground = false;
        if (tasks != null && !tasks.get(0).topActivity.getPackageName().equalsIgnoreCase(getPackageName())) {
            isAppBroughtToBackground = true;
        }

        if (isAppBroughtToBackground) {
            ISAlertDialog recordDialog = new ISAlertDialog(PayJifenActivity.this, R.style.ISDialogTheme);
            recordDialog.setTitle(R.string.alert);
            recordDialog.setMessage("检测到窗口被劫持");
            recordDialog.setCancelable(false);
            recordDialog.setPositiveButton(R.string.confirm,
                    new ISAlertDialog.OnClickListener() {
                        @Override
                        public void OnClick(ISAlertDialog alertDialog,
                                            View view) {
                            alertDialog.dismiss();
                            finish();
                        }
                    });
            recordDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the uuid survives recreation; the chosen amount and pay type return to their
        // defaults.
        outState.putString(INTENT_KEY_U_UUID, uuid);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // Rejects a missing, malformed or zero amount, for example the "0" set by an empty custom
        // field.
        if (!BaseStringUtil.strIsPositiveFloat(price_substr) || Double.parseDouble(price_substr) <= 0.0) {
            showToastMsg(R.string.toast_price_format);
            return;
        }
        String version = AppInfoUtil.getVersionName(this);
        JSONObject jo = new JSONObject();
        try {
            // The attach value becomes {"u_uuid": ...}, so the uuid passed to startPayActivity
            // travels with the order.
            jo.put(INTENT_KEY_U_UUID, uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> hp = new HashMap<>();
        // For a 10 payment the name is the recharge label, then "1000.0", then the points label.
        hp.put("payname", getString(R.string.recharge) + String.valueOf(Double.parseDouble(price_substr) * 100) + getString(R.string.is_jifen));
        hp.put("appname", "isapp");
        hp.put("sl_id", schoolid);
        hp.put("schoolname", schoolname);
        hp.put("userid", userid);
        // The money is sent as the selected or typed string, for example "12.5", not as points.
        hp.put("money", price_substr);
        hp.put("version", version);
        hp.put("paytype", payType);
        hp.put("payfor", "JIFEN");
        hp.put("attach", jo.toString());
        // The presenter reports a created order through createOrderSucc, which picks the payment
        // path from payType.
        p.payToSendRedPacket(ISConstant.HTML5_URL_CREATE_ORDER, hp);//请求统一下单接口
    }

    /**
     * 调用微信支付接口
     *
     * @param json
     */
    private void callWxPay(String json) {
        // Stops with a prompt to install WeChat when its package is absent, before any parsing.
        if (!AppInfoUtil.isContainApp(PayJifenActivity.this,
                "com.tencent.mm")) {
            ToastUtil.showToast(PayJifenActivity.this,
                    R.string.install_weChat);
            return;
        }
        if (json != null) {
            try {
                // optString returns an empty string for missing keys, so only text that is not
                // valid JSON reaches the catch block.
                JSONObject jsonObject = new JSONObject(json);
                req.appId = jsonObject.optString("appid");
                req.partnerId = jsonObject.optString("partnerid");
                req.prepayId = jsonObject.optString("prepayid");
                req.nonceStr = jsonObject.optString("noncestr");
                req.timeStamp = jsonObject.optString("timestamp");
                req.packageValue = jsonObject.optString("package");
                req.sign = jsonObject.optString("sign");
                req.extData = "JIFEN";
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                // registerApp is called on each attempt, just before sending the filled request.
                msgApi.sendReq(req);
            } catch (Exception e) {
                ToastUtil.showToast(PayJifenActivity.this,
                        R.string.toast_create_order_failed);
            }

        } else {
            ToastUtil
                    .showToast(PayJifenActivity.this, R.string.toast_create_order_failed);
        }
    }

    /**
     * 接收微信回调
     */
    public class WXPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action counts as success; the intent's extras are
            // not read.
            addJifenSucc();
        }
    }

    @Override
    public PayJifenPresenter createPersenter() {
        return new PayJifenPresenter();
    }

    @Override
    public void addJifenSucc() {
        // Sets the result the caller reads under the request code used in startPayActivity.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void createOrderSucc(final Map<String, Object> map) {
        // payType is read when the order response arrives, so the currently selected row decides
        // the payment path.
        switch (payType) {
            case "wx":
                // A missing payresult becomes the text "null", which fails JSON parsing in
                // callWxPay and shows the order-failed toast.
                callWxPay(String.valueOf(map.get("payresult")));
                break;
            case "ali":
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 blocks until the payment UI finishes, so it runs on this worker
                        // thread; true asks the SDK to show its loading indicator.
                        PayTask alipay = new PayTask(PayJifenActivity.this);
                        Map<String, String> result = alipay.payV2(String.valueOf(map.get("payresult")), true);

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // Hands the result map to the main-thread handler, because toasts and
                        // finish must not run on the worker thread.
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
        }
    }

    /**
     * 支付返回结果
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        addJifenSucc();
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtil.showToast(PayJifenActivity.this, R.string.pay_cancel);
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            ToastUtil.showToast(PayJifenActivity.this, R.string.network_error);
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(PayJifenActivity.this, R.string.toast_zhifu_yes);
                        } else {
                            // 其他值判断为支付失败
                            ToastUtil.showToast(PayJifenActivity.this, R.string.toast_zhifu_not);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
}
