/*
 * Implements IPay with an empty pay(), so a PayManager built for any non-Alipay type accepts calls
 * and does nothing.
 */
package com.example.is.utils.thirdparty.pay;

import android.content.Context;

public class WXPay implements IPay {

    public WXPay() {
        super();
    }

    @Override
    public void pay(Context context, String payname, String payremark, String payid, String price
            , String payUserid, String payFrom, String addressId) {
        // No-op
    }
}
