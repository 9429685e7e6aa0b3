/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类回答统一下单接口 ISConstant.HTML5_URL_CREATE_ORDER
 * （http://pay.school-service.example:8084/isschool/data/phone/pay/createOrder.json），
 * App 的 PayAllActivity、PayGoneActivity、PayJifenActivity、PayRedPacketActivity 经 PayModel、PayJifenModel、
 * SendRedPacketModel 调它。参数：payname、appname、sl_id、schoolname、userid、money、version、
 * paytype（wx、ali、alih5）、payfor（VIP、GIFT、STUDY、SHOPPING、CHAT、JIFEN、REDPACKET 等）、attach。
 * 核对用户和金额（正数，最多两位小数）后把订单存下（未付款），回答 App 的模型按字符串表读的两项：
 *   result  微信：调起微信支付的字段（appid、partnerid、prepayid、noncestr、timestamp、package、sign）的 JSON 串；
 *           支付宝：alipay.trade.app.pay 的订单串（参数经 URL 编码，RSA2 签名）
 *   attach  JSON 串 {tradeno, payfor}，SendRedPacketModel 把 tradeno 当作红包编号 rp_id
 * 参数不对时回 400，App 提示支付失败。替身不连微信、支付宝，也从不把订单置为已付；
 * 签名用的商户密钥和 RSA 密钥是替身运行时随机生成的，只用于自己的回答。
 */
package com.example.schoolserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PayHandler {

    static final String CREATE_ORDER = "/data/phone/pay/createOrder.json";

    /** 学校在微信、支付宝登记的 App（与 App 里 ISPayConstant 的应用编号一致）和微信商户号 */
    static final String WX_APPID = "YOUR_WECHAT_APP_ID";
    static final String WX_PARTNER_ID = "1900000109";
    static final String ALI_APPID = "YOUR_ALIPAY_APP_ID";

    /** 一笔订单 */
    public static class Order {
        public String tradeno;
        public String payname;
        public String appname;
        public String sl_id;
        public String schoolname;
        public String userid;
        public String money;
        public String version;
        public String paytype;
        public String payfor;
        public String attach;
        public Date createTime;
    }

    private final SchoolData data;
    private final List<Order> orders = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** 微信支付签名用的商户密钥，启动时随机生成 */
    private final String wxKey;
    /** 支付宝订单串 RSA2 签名用的密钥对，第一笔支付宝订单时生成 */
    private KeyPair aliKeys;
    private int sequence;

    PayHandler(SchoolData data) {
        this.data = data;
        this.wxKey = hex(randomBytes(16));
    }

    void register(Map<String, SchoolServer.Route> routes) {
        routes.put(CREATE_ORDER, this::createOrder);
    }

    /** 存下的订单（下单先后） */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    private SchoolServer.Response createOrder(Request req) throws java.io.IOException {
        String money = req.param("money");
        String paytype = req.param("paytype");
        String payfor = req.param("payfor");
        if (data.user(req.param("sl_id"), req.param("userid")) == null) {
            return SchoolServer.Response.status(400, "用户不存在");
        }
        if (money == null || !money.matches("\\d+(\\.\\d{0,2})?") || Double.parseDouble(money) <= 0) {
            return SchoolServer.Response.status(400, "金额不对：" + money);
        }
        if (!"wx".equals(paytype) && !"ali".equals(paytype) && !"alih5".equals(paytype)) {
            return SchoolServer.Response.status(400, "不支持的支付方式：" + paytype);
        }
        if (payfor == null || payfor.isEmpty()) {
            return SchoolServer.Response.status(400, "缺少支付用途");
        }
        Order order = new Order();
        order.payname = req.param("payname");
        order.appname = req.param("appname");
        order.sl_id = req.param("sl_id");
        order.schoolname = req.param("schoolname");
        order.userid = req.param("userid");
        order.money = money;
        order.version = req.param("version");
        order.paytype = paytype;
        order.payfor = payfor;
        order.attach = req.param("attach");
        order.createTime = new Date();
        synchronized (this) {
            order.tradeno = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(order.createTime)
                    + String.format(Locale.US, "%04d", ++sequence);
            orders.add(order);
        }
        JsonObject attach = new JsonObject();
        attach.addProperty("tradeno", order.tradeno);
        attach.addProperty("payfor", payfor);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "wx".equals(paytype) ? wxPayFields(order) : aliOrderString(order));
        answer.addProperty("attach", SchoolServer.GSON.toJson(attach));
        return SchoolServer.Response.json(answer);
    }

    /** 微信 App 支付调起参数，签名：参数按名排序 key=value 用 & 连接，加 &key=商户密钥，MD5 大写 */
    private String wxPayFields(Order order) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WX_APPID);
        fields.put("partnerid", WX_PARTNER_ID);
        fields.put("prepayid", "wx" + order.tradeno + hex(randomBytes(6)));
        fields.put("noncestr", hex(randomBytes(16)));
        fields.put("timestamp", String.valueOf(order.createTime.getTime() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        signed.append("key=").append(wxKey);
        fields.put("sign", SchoolData.md5(signed.toString()).toUpperCase(Locale.ROOT));
        JsonObject json = new JsonObject();
        fields.forEach(json::addProperty);
        return SchoolServer.GSON.toJson(json);
    }

    /** 支付宝 alipay.trade.app.pay 订单串：参数值 URL 编码后用 & 连接，最后是排序后原文的 RSA2 签名 */
    private String aliOrderString(Order order) throws java.io.IOException {
        JsonObject biz = new JsonObject();
        biz.addProperty("timeout_express", "30m");
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        biz.addProperty("total_amount", order.money);
        biz.addProperty("subject", order.payname);
        biz.addProperty("body", order.payfor);
        biz.addProperty("out_trade_no", order.tradeno);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", ALI_APPID);
        params.put("biz_content", SchoolServer.GSON.toJson(biz));
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(order.createTime));
        params.put("version", "1.0");
        StringBuilder raw = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            raw.append(raw.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        try {
            synchronized (this) {
                if (aliKeys == null) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048, random);
                    aliKeys = generator.generateKeyPair();
                }
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(aliKeys.getPrivate());
            signature.update(raw.toString().getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(signature.sign());
            return encoded.append("sign=").append(URLEncoder.encode(sign, "UTF-8")).toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
