/*
 * Holds shared payment constants: string keys for provider types, Alipay and WeChat app ids and
 * signing keys, integer provider codes read by PayManager, and labels for what a payment is for.
 */
package com.example.is.utils.thirdparty.pay;

public class ISPayConstant {
    public static final String ALI_PAY_TYPE = "ali";
    public static final String ALI_PAY = "移动支付宝";
    public static final String WX_PAY_TYPE = "wx";
    public static final String ALI_H5_PAY_TYPE = "alih5";
    public static final String ALI_APPID = "YOUR_ALIPAY_APP_ID";
    public static final String ALI_RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";
    public static final String ALI_RSA2_PRIVATE = "";
    public static final String WX_APPID = "YOUR_WECHAT_APP_ID";
    public static final String WX_PAY_CANCEL_URL = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb";

    /**
     * PayManager compares the type only against PAY_TYPE_ALI, so codes 1 and 2 both lead to WXPay
     * there.
     */
    public static final int PAY_TYPE_ALI = 0;
    public static final int PAY_TYPE_WX = 1;
    public static final int PAY_TYPE_ALI_WEB = 2;

    public static final String PAY_FOR_STUDY = "STUDY";
    public static final String PAY_FOR_CHAT = "CHAT";
    public static final String PAY_FOR_GIFT = "GIFT";
    public static final String PAY_FOR_REDPACKET = "REDPACKET";
    public static final String PAY_FOR_VIP = "VIP";
    public static final String PAY_FOR_JIFEN = "JIFEN";
    public static final String PAY_FOR_VIDEO = "VIDEO";
    public static final String PAY_FOR_SHOPPING = "SHOPPING";
}
