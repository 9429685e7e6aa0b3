package com.example.is.utils.thirdparty.pay;

import android.content.Context;

/**
 * 支付方式（支付宝、微信）的统一接口
 */
public interface IPay {

    /**
     * 发起支付
     *
     * @param context   发起支付的界面
     * @param payname   商品名称
     * @param payremark 商品描述
     * @param payid     商品ID
     * @param price     金额（元）
     * @param payUserid 付款用户ID
     * @param payFrom   支付来源
     * @param addressId 收货地址ID
     */
    void pay(Context context, String payname, String payremark, String payid, String price
            , String payUserid, String payFrom, String addressId);
}
