/*
 * Lets a user send a red packet to a chat conversation: the user enters a total amount and a
 * packet count, picks WeChat Pay or Alipay, and the screen posts an order through its presenter.
 * Two text watchers validate the inputs and report to setButtonState, whose small state machine
 * enables the pay button only when both fields are valid. When the order result arrives,
 * createRedPacketSucc stores the order details in resultMap and starts the chosen payment. The
 * Alipay outcome comes back via mHandler and the WeChat outcome via the WXPayReceiver broadcast.
 * On success senRedPacketSucc returns the order data to the caller as an OK result and closes the
 * screen.
 */
package com.example.is.activities.pay;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.SendPacketPresenter;
import com.example.is.utils.thirdparty.pay.alipay.PayResult;
import com.example.is.view.ISendRedPacketView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.ui.NaviBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.BaseMVPActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * createRedPacketSucc and senRedPacketSucc are the ISendRedPacketView callbacks; both read the
 * fields filled in onCreate and by the text watchers.
 */
public class PayRedPacketActivity extends BaseMVPActivity<ISendRedPacketView,SendPacketPresenter> implements ISendRedPacketView {
    ImageButton titleBack;
    TextView title;
    LinearLayout layout;
    EditText editMoneyNum;
    EditText editRpNum;
    TextView allMoneyText;
    Button btnPayToSendRp;
    ImageView wxPayWay;
    ImageView aliPayWay;

    private String conversationID;
    private String schoolid;
    private String userid;
    private String school_name;
    private String chatID;
    private String chatName;
    private String userImg;
    private String sendRedPacketUrl;
    /**
     * Readiness states used by setButtonState: neither field valid, both valid, only the amount
     * valid, or only the count valid; editReadyFlag starts at neither.
     */
    private static final int EDIT_READY_NO = -1;
    private static final int EDIT_ALL_READY = 0;
    private static final int EDIT_MONEY_READY = 1;
    private static final int EDIT_RP_READY = 2;
    private int editReadyFlag = EDIT_READY_NO;
    /**
     * Raw amount text as typed, e.g. "12.5"; this is what goes into the order and the result,
     * while the label shows the two-decimal form "12.50". It stays null until the amount field is
     * first edited.
     */
    private String price_substr;
    /**
     * Packet count, accepted only within 1..1000 by the count watcher, or 0 when that field is
     * empty.
     */
    private int redPacketNum;
    private IWXAPI msgApi;
    /**
     * Either "wx" or "ali"; sent as paytype in the order and read again by createRedPacketSucc to
     * choose the payment path.
     */
    private String payType = "wx";
    /**
     * Filled in createRedPacketSucc and read later by both payment success paths, so it holds the
     * data of the most recent order.
     */
    private Map<String, Object> resultMap = new HashMap();
    private WXPayReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.pay_red_packet);
        NaviBarUtil.initSystemBarWithColor(this, R.color.hongbao_bg_red, true);
        findViews();
        // The WeChat API handle created here is used by callWxPay, which registers the same app ID
        // again just before each request.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        ISApplication application = (ISApplication) getApplication();
        LoginResultInfoBean loginResultInfo = application.getLoginInfo();
        schoolid = loginResultInfo.getSchoolID();
        userid = loginResultInfo.getUserID();
        chatID = loginResultInfo.getChatID();
        chatName = loginResultInfo.getChatName();
        userImg = loginResultInfo.getUserImage();
        school_name = loginResultInfo.getSchoolName();
        // Server address from the login info plus a method path; it is handed back to the caller
        // with the result.
        sendRedPacketUrl = loginResultInfo.getSchoolIp() + getString(R.string.method_send_hongbao);
        Intent getDataIntent = getIntent();
        // conversationID normally comes from the extra set by startPayActivity; the bundle branch
        // reads the key written by onSaveInstanceState.
        if(getDataIntent != null) {
            conversationID = getDataIntent.getStringExtra("conversationID");
        } else {
            conversationID = savedInstanceState.getString("conversationID");
        }
        //修改颜色
        layout.setBackgroundColor(UIUtils.getColor(this,R.color.hongbao_bg_red));

        title.setText(getString(R.string.chat_send_hongbao));
        /**
         * 不可点击
         */
        btnPayToSendRp.setAlpha(0.2f);
        // The button stays disabled until setButtonState has seen both inputs reported valid.
        btnPayToSendRp.setEnabled(false);

        /**
         * 选择支付方式
         */
        TableRow tableRow = (TableRow) findViewById(R.id.ali_pay);
        // Tapping a payment row swaps the two check icons and sets payType; only the last choice
        // counts when the order is built.
        tableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliPayWay.setImageResource(R.drawable.pay_select);
                wxPayWay.setImageResource(R.drawable.pay_unselect);
                payType = "ali";
            }
        });

        TableRow tablewx = (TableRow) findViewById(R.id.wxpay_btn);
        tablewx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxPayWay.setImageResource(R.drawable.pay_select);
                aliPayWay.setImageResource(R.drawable.pay_unselect);
                payType = "wx";
            }
        });

        /**
         * 监听Edittext变化
         */
        editMoneyNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty amount resets price_substr to "0", shows 0.0 (the Double string of
                // zero) and marks the amount field not ready.
                if (s.length() <= 0) {
                    price_substr = "0";
                    allMoneyText.setText(getString(R.string.chat_redpacket_price_show, String.valueOf(Double.parseDouble(price_substr))));
                    setButtonState(editMoneyNum, false);
                } else {
                    // A leading dot gets a 0 prepended, so ".5" becomes "0.5"; setText fires this
                    // watcher again with the new text, which is why this pass returns at once.
                    if (s.charAt(0) == '.') {
                        StringBuilder sBuilder = new StringBuilder(s);
                        sBuilder.insert(0, "0");
                        String modifySt =  sBuilder.toString();
                        editMoneyNum.setText(modifySt);
                        editMoneyNum.setSelection(modifySt.length());
                        return;
                    }
                    //对录入内容进行格式监测
                    String [] s_s = s.toString().split("\\.");
                    if(BaseStringUtil.strIsPositiveFloat(s.toString())){
                        // The split is on a literal dot, so "3.456" gives the parts "3" and "456"
                        // and the fraction-length check sees three digits.
                        if(s_s.length == 2){
                            //录入内容含小数点，并且小数点后位数大于2
                            if(s_s[1].length() > 2){
                                // With more than two fraction digits the text is cut back to what
                                // came before the edit point: typing 4 after "3.12" gives start 4,
                                // so "3.124" becomes "3.12". The setText re-runs the watcher on
                                // the shortened text.
                                s = s.subSequence(0,start);
                                editMoneyNum.setText(s);
                                editMoneyNum.setSelection(s.length());
                                return;
                            }
                        }
                        // Amounts above 9000000 are replaced by 9000000; that text change runs the
                        // watcher again, which then accepts the capped value.
                        if(Double.parseDouble(s.toString()) > 9000000){
                            editMoneyNum.setText("9000000");
                            editMoneyNum.setSelection("9000000".length());
                        } else {
                            price_substr = s.toString();
                            // Only the label is formatted to two decimals, e.g. "7" shows as
                            // "7.00", while price_substr keeps "7".
                            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                            allMoneyText.setText(getString(R.string.chat_redpacket_price_show, String.valueOf(decimalFormat.format(Double.parseDouble(price_substr)))));
                            setButtonState(editMoneyNum, true);
                        }
                    } else {
                        // Text rejected by strIsPositiveFloat shows a format toast and marks the
                        // field not ready; price_substr keeps its previous value.
                        showToastMsg(R.string.toast_price_format);
                        setButtonState(editMoneyNum, false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editRpNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() <= 0) {
                    redPacketNum = 0;
                    setButtonState(editRpNum,false);
                } else {

                    // A leading dot in the count field clears it outright; the resulting empty
                    // text marks the count not ready on the next pass.
                    if (s.charAt(0) == '.') {
                        editRpNum.setText("");
                        editRpNum.setSelection(0);
                        return;
                    }
                    if(BaseStringUtil.isNumeric(s.toString())){
                        int num;
                        // A digit string too long for an int throws here and becomes -1, which the
                        // range check below then rejects.
                        try {
                            num = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {
                            num = -1;
                        }
                        // Only counts from 1 to 1000 pass; 0 or 1001 shows the count toast and
                        // clears the count's readiness.
                        if(num <= 1000 && num > 0){
                            redPacketNum = num;
                            setButtonState(editRpNum,true);
                        } else {
                            showToastMsg(R.string.chat_toast_rp_num_format);
                            setButtonState(editRpNum,false);
                        }
                    } else {
                        showToastMsg(R.string.chat_toast_rp_num_format);
                        setButtonState(editRpNum,false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * title监听
         */
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The click handler checks the amount again before building the order, then checks the
        // per-packet share.
        btnPayToSendRp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 创建订单
                if (!BaseStringUtil.strIsPositiveFloat(price_substr) || Double.parseDouble(price_substr)<=0 ){
                    showToastMsg(R.string.toast_price_format);
                    return;
                } else if (Double.parseDouble(price_substr)/redPacketNum < 0.01) {
                    //每个红包的金额不得低于0.01
                    showToastMsg(R.string.toast_price_format);
                    // Example: 0.05 split into 6 packets is about 0.0083 each and is rejected,
                    // while 0.12 into 6 gives 0.02 each and passes.
                    return;
                }
                String versionName = AppInfoUtil.getVersionName(PayRedPacketActivity.this);
                // The packet count reaches the server only inside attach, as a JSON string such as
                // {"rpcount":5}.
                JSONObject attachObj = new JSONObject();
                try {
                    attachObj.put("rpcount",redPacketNum);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                Map orderMap = new HashMap<>();
                // payname joins a fixed prefix, the amount shown through the price string
                // resource, and the red-packet suffix resource.
                orderMap.put("payname", "ischool" + getString(R.string.chat_redpacket_price_show,price_substr)+ getString(R.string.attach_red_packet));
                orderMap.put("appname", "isapp");
                orderMap.put("sl_id", schoolid);
                orderMap.put("schoolname", school_name);
                orderMap.put("userid", userid);
                orderMap.put("money", price_substr);
                orderMap.put("version", versionName);
                orderMap.put("paytype", payType);
                orderMap.put("payfor", "REDPACKET");
                orderMap.put("attach",attachObj.toString());
                // No payment starts here; it begins in createRedPacketSucc, which uses the payType
                // current at that moment.
                p.payToSendRedPacket(ISConstant.HTML5_URL_CREATE_ORDER,orderMap);
            }
        });

        //微信支付回调注册广播接收者
        receiver = new WXPayReceiver();
        IntentFilter filter = new IntentFilter();
        // One custom action at the highest priority; on Android 13 and later the receiver is
        // registered as not exported, so broadcasts from other apps do not reach it there.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("action.is.wxpay_callback");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }
    /**
     * Binds the widgets that onCreate configures; onCreate calls it before setting any listener,
     * since those calls use these fields.
     */
    private void findViews() {
        this.titleBack = (ImageButton)this.findViewById(R.id.titleBack);
        this.title = (TextView)this.findViewById(R.id.title);
        this.layout = (LinearLayout)this.findViewById(R.id.title_layout);
        this.editMoneyNum = (EditText) this.findViewById(R.id.edit_money_num);
        this.editRpNum = (EditText) this.findViewById(R.id.edit_rp_num);
        this.allMoneyText = (TextView) this.findViewById(R.id.all_money_text);
        this.btnPayToSendRp = (Button) this.findViewById(R.id.btn_pay_to_send_rp);
        this.wxPayWay = (ImageView) this.findViewById(R.id.img_wxpay_iisselect);
        this.aliPayWay = (ImageView) this.findViewById(R.id.img_ali_pay_isselect);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Looks only at the single top running task each time this screen pauses.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
        if (null != list) {
            // 1.获得当前处于前台任务的Activity对应的包名
            final String packageName = list.get(0).topActivity.getPackageName();
            // 2.和自己的包名进行比较，看看是不是和自己的包名相同
            if (!packageName.equalsIgnoreCase(this.getPackageName())) { // 当前运行的程序包名不等于自定义包名，代表“假冒者”出现
                // The alert cannot be cancelled; confirming it dismisses it and closes this
                // screen, dropping any entered amount and count.
                ISAlertDialog alertDialog = new ISAlertDialog(this, R.style.ISDialogTheme);
                alertDialog.setTitle(R.string.alert);
                alertDialog.setMessage("检测到窗口被劫持");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View which) {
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
        super.onDestroy();
        // Balances the registerReceiver call in onCreate so the receiver is not left registered
        // after the activity is gone.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }

    /**
     * 根据金额和红包个数两个输入框的状态决定支付按钮是否可用
     */
    private void setButtonState(final EditText currentEt, final boolean isReady) {
        // Each watcher reports only whether its own field is valid, and this merges the two
        // reports; runOnUiThread runs at once when already on the main thread, as the watchers
        // are, so each report is applied before the next.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEnable = false;
                // Trace: a valid amount moves NO to MONEY_READY with the button still off; a valid
                // count then moves to ALL_READY and enables it; clearing the amount moves to
                // RP_READY and disables it again.
                switch (editReadyFlag) {
                    case EDIT_READY_NO:
                        if (isReady) {
                            if (currentEt == editMoneyNum) {
                                editReadyFlag = EDIT_MONEY_READY;
                            } else if(currentEt == editRpNum){
                                editReadyFlag = EDIT_RP_READY;
                            }
                        }
                        break;
                    case EDIT_ALL_READY:
                        // A repeated valid report from either field keeps ALL_READY and leaves the
                        // button on.
                        if (isReady) {
                            isEnable = true;
                        } else {
                            if (currentEt == editMoneyNum) {
                                editReadyFlag = EDIT_RP_READY;
                            } else if(currentEt == editRpNum){
                                editReadyFlag = EDIT_MONEY_READY;
                            }
                        }
                        break;
                    case EDIT_MONEY_READY:
                        // A not-ready report from the count field leaves the state unchanged,
                        // because in this state the count was already counted as not ready.
                        if (currentEt == editMoneyNum) {
                            if (!isReady) {
                                editReadyFlag = EDIT_READY_NO;
                            }
                        } else if(currentEt == editRpNum){
                            if (isReady) {
                                editReadyFlag = EDIT_ALL_READY;
                                isEnable = true;
                            }
                        }
                        break;
                    case EDIT_RP_READY:
                        if (currentEt == editRpNum) {
                            if (!isReady) {
                                editReadyFlag = EDIT_READY_NO;
                            }
                        } else if(currentEt == editMoneyNum){
                            if (isReady) {
                                editReadyFlag = EDIT_ALL_READY;
                                isEnable = true;
                            }
                        }
                        break;
                }
                // Every report rewrites the button, so it is on only in a pass that reaches or
                // stays in ALL_READY.
                if (isEnable) {
                    btnPayToSendRp.setAlpha(1f);
                    btnPayToSendRp.setEnabled(true);
                } else {
                    btnPayToSendRp.setAlpha(0.2f);
                    btnPayToSendRp.setEnabled(false);
                }
            }
        });
    }

    @Override
    public SendPacketPresenter createPersenter() {
        return new SendPacketPresenter();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore conversationID from the bundle when it has no intent.
        outState.putString("conversationID",conversationID);
        super.onSaveInstanceState(outState);
    }

    /**
     * 创建红包订单成功，点击完成后获取订单信息
     * @param map
     */
    @Override
    public void createRedPacketSucc(final Map<String, Object> map) {
        // Collects the current order data plus the server's payresult and rp_id for the success
        // paths; values from map are stringified with + "", so a missing key becomes the text
        // "null".
        resultMap.put("sendRedPacketUrl" ,sendRedPacketUrl);
        resultMap.put("money" ,price_substr);
        resultMap.put("count" ,String.valueOf(redPacketNum));
        resultMap.put("userid" ,userid);
        resultMap.put("username" ,chatName);
        resultMap.put("sl_id" ,schoolid);
        resultMap.put("sl_name" ,school_name);
        resultMap.put("userphoto" ,userImg);
        resultMap.put("paynum" ,map.get("payresult") + "");
        resultMap.put("chatroomid" ,conversationID);
        resultMap.put("rp_id",map.get("rp_id") + "");
        resultMap.put("chatID",chatID);
        resultMap.put("chatName",chatName);

        // The switch reads payType as it is now, which is the row the user last tapped.
        switch (payType){
            case "ali":
                /**
                 * 获取客户端需要提交得参数
                 */
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 is a blocking call that returns when the Alipay flow ends, so it
                        // runs on a new thread and its result map goes to mHandler with what 0 to
                        // be handled on the main thread.
                        PayTask alipay = new PayTask(PayRedPacketActivity.this);
                        //调用Alipay.jar包，获取建订单成功通过api返回的特定字符串
                        Map<String, String> result = alipay.payV2(map.get("payresult") + "", true);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
            case "wx":
                /**
                 * 获取客户端需要提交得参数
                 *
                 */
                callWxPay(map.get("payresult") + "");
                break;
        }
    }
    private void callWxPay(String result) {
        // Stops with a toast when the WeChat package is not installed, before the order string is
        // parsed.
        if (!AppInfoUtil.isContainApp(this,"com.tencent.mm")){
            ToastUtil.showToast(this,R.string.install_weChat);
            return;
        }

        if (result != null) {
            try {
                // payresult is read as a JSON object whose keys fill the PayReq; optString gives
                // an empty string for an absent key, and text that does not parse lands in the
                // catch with the failure toast.
                JSONObject obj = new JSONObject(result);
                PayReq request = new PayReq();
                request.appId = obj.optString("appid");
                request.partnerId = obj.optString("partnerid");
                request.prepayId = obj.optString("prepayid");
                request.nonceStr = obj.optString("noncestr");
                request.timeStamp = obj.optString("timestamp");
                request.packageValue = obj.optString("package");
                request.sign = obj.optString("sign");
                // extData tags this request as a red-packet payment.
                request.extData = "REDPACKET";
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                msgApi.sendReq(request);
            } catch (Exception e) {
                ToastUtil.showToast(this,R.string.toast_create_order_failed);
            }
        } else {
            ToastUtil.showToast(this,R.string.toast_create_order_failed);
        }
    }

    /**
     *支付宝回调
     */
    private Handler mHandler = new Handler() {
        // The handler is created with the activity on the main thread, so handleMessage can show
        // toasts and finish the activity directly.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    // On status 9000 the resultMap filled by createRedPacketSucc goes to
                    // senRedPacketSucc, which sets the OK result and finishes the screen.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        senRedPacketSucc(resultMap);
                        ToastUtil.showToast(PayRedPacketActivity.this,R.string.toast_yes_pay);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        //取消支付
                        ToastUtil.showToast(PayRedPacketActivity.this,R.string.pay_cancel);
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        // 网络连接出错
                        ToastUtil.showToast(PayRedPacketActivity.this,R.string.network_error);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(PayRedPacketActivity.this,R.string.toast_zhifu_yes);
                    } else {
                        // 其他值就可以判断为支付失败
                        ToastUtil.showToast(PayRedPacketActivity.this,R.string.toast_zhifu_not);
                    }
                    break;
            }
        };
    };

    /**
     * Builds the caller's result from the current fields plus paynum and rp_id taken from the
     * given map, then finishes. Both callers pass resultMap, so those two come from the last
     * createRedPacketSucc, and String.valueOf turns a missing key into "null".
     */
    @Override
    public void senRedPacketSucc(Map<String, Object> map) {
        Intent intent = new Intent();
        intent.putExtra("sendRedPacketUrl",sendRedPacketUrl);
        intent.putExtra("money",price_substr);
        intent.putExtra("count",String.valueOf(redPacketNum));
        intent.putExtra("userid",userid);
        intent.putExtra("username",chatName);
        intent.putExtra("sl_id",schoolid);
        intent.putExtra("sl_name",school_name);
        intent.putExtra("userphoto",userImg);
        intent.putExtra("paynum",String.valueOf(map.get("paynum")));
        intent.putExtra("chatroomid",conversationID);
        intent.putExtra("rp_id",String.valueOf(map.get("rp_id")));
        intent.putExtra("chatID",chatID);
        intent.putExtra("chatName",chatName);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
    /**
     * Starts this screen for a result with request code 12475; the caller has to match that code
     * to read the extras set by senRedPacketSucc.
     */
    public static void startPayActivity(Activity activity,String  conversationID) {
        Intent intent = new Intent(activity, PayRedPacketActivity.class);
        intent.putExtra("conversationID", conversationID);
        activity.startActivityForResult(intent, 12475);
    }
    /**
     * 微信支付回调广播接收者
     */
    public class WXPayReceiver extends BroadcastReceiver{
        /**
         * Any broadcast with the callback action is treated as a successful payment; the intent's
         * contents are not read.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            PayRedPacketActivity.this.senRedPacketSucc(resultMap);
        }
    }
}
