/*
 * Lazily creates one shared facade that forwards pay() to the chosen provider. getInstance uses
 * double-checked locking on a volatile field, and only the first call's type counts; later calls
 * return the existing instance whatever type they pass.
 */
package com.example.is.utils.thirdparty.pay;

import android.content.Context;

public class PayManager implements IPay {

    private IPay pay;
    private static volatile PayManager instance;

    public static PayManager getInstance(int type) {
        if (null == instance) {
            synchronized (PayManager.class) {
                if (null == instance) {
                    instance = new PayManager(type);
                }
            }
        }
        return instance;
    }

    private PayManager(int type) {
        if (type == ISPayConstant.PAY_TYPE_ALI) {
            this.pay = new AliPay(ISPayConstant.ALI_APPID, ISPayConstant.ALI_RSA_PRIVATE);
        } else {
            this.pay = new WXPay();
        }
    }

    @Override
    public void pay(Context context, String payname, String payremark, String payid, String price
            , String payUserid, String payFrom, String addressId) {
        pay.pay(context, payname, payremark, payid, price, payUserid, payFrom, addressId);
    }
}
