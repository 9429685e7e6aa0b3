/*
 * Starts an Alipay app payment and reports its result to the rest of the app. pay() stores the
 * order details in fields, builds and signs an order string, then runs the SDK's blocking payV2
 * call on a new thread. When that call returns, the thread broadcasts the result together with
 * those details. The fields are shared between the caller and that thread, which reads them only
 * when it runs.
 */
package com.example.is.utils.thirdparty.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.example.is.utils.thirdparty.pay.alipay.util.OrderInfoUtil2_0;
import com.obvalia.base.Utils.tool.BroadcastUtil;

import java.io.Serializable;
import java.util.Map;

public class AliPay implements IPay {

    private String appKey;
    private String privateKey;
    private Context context;
    private String payname;
    private String payremark;
    private String payid;
    private String price;
    private String payUserid;
    private String payFrom;
    private String addressId;
    private String tradeno;

    public AliPay(String appKey, String privateKey) {
        super();
        this.appKey = appKey;
        this.privateKey = privateKey;
    }

    @Override
    public void pay(Context context, String payname, String payremark, String payid, String price, String payUserid, String payFrom, String addressId) {
        // Kept on the instance because the runnable reads these values later through AliPay.this,
        // not from the method parameters.
        this.context = context;
        this.payname = payname;
        this.payremark = payremark;
        this.payid = payid;
        this.price = price;
        this.payUserid = payUserid;
        this.payFrom = payFrom;
        this.addressId = addressId;

        // Only payname, payremark and price go into the signed order. payid, payUserid, payFrom
        // and addressId reach only the broadcast extras.
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(ISPayConstant.ALI_APPID, false,payname, payremark, price,"" );
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

        String privateKey = ISPayConstant.ALI_RSA_PRIVATE;
        // The signature is computed over the same params map that produced orderParam and is
        // appended after an ampersand, so both must come from one map.
        String sign = OrderInfoUtil2_0.getSign(params, privateKey, false);
        final String orderInfo = orderParam + "&" + sign;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) AliPay.this.context);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // Receivers get the raw SDK result map under payresult alongside the order
                // details, so they can match the outcome to its order.
                Intent intent = new Intent();
                intent.putExtra("aliresult", "");
                intent.putExtra("payname", AliPay.this.payname);
                intent.putExtra("payid", AliPay.this.payid);
                intent.putExtra("payuserid", AliPay.this.payUserid);
                intent.putExtra("price", AliPay.this.price);
                intent.putExtra("paytype", "支付宝");
                intent.putExtra("tradeno", AliPay.this.tradeno);
                intent.putExtra("payFrom", AliPay.this.payFrom);
                intent.putExtra("addressId", AliPay.this.addressId);
                intent.putExtra("payresult", (Serializable) result);
                intent.setAction("com.is.pay");
                // setPackage limits delivery to receivers in this app's own package.
                intent.setPackage(AliPay.this.context.getPackageName());
                BroadcastUtil.sendIsBroadcast(AliPay.this.context, intent);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
