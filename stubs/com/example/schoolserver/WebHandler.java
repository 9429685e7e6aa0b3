/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类回答网页容器（App 的 ISFirstWebviewActivity、ISBackWebviewActivity、ISLandscapeWebviewActivity）、
 * 文件预览（ISFilePreviewWebviewActivity）和收藏的文件（FileFavoritesActivity）用到的接口，路径和
 * res/values/strings_paths.xml、strings_web.xml 里的同名字符串一致：
 *   myis_kaoqin_check_phone_id   考勤网页：本机是不是这个用户绑定的考勤手机（回 UpdatePhoneIdJsonBean 的 flag、msg）
 *   myis_kaoqin_update_phone_id  把本机绑定为考勤手机（sign 是 MD5(本机标识 + "isphone")）
 *   method_send_phone_only       把本机标识或所连 Wi-Fi 发给管理员（换手机的申请、考勤 Wi-Fi 的登记）
 *   method_file_add_favorite     上传文件，加入收藏
 *   method_get_file_favorites    收藏的文件，每页 10 个，pageNum 从 0 起（回 GeiFileFavoritesJsonBean）
 *   islearn_upload               网页要的照片、录音、音视频上传（回 MediaJsonBean）
 *   islearn_zhifupay             网页里用支付宝买课程后，登记订单（回 {flag: true/false}）
 *   method_jifen_online          网页商城用支付宝付款后，登记订单（回 {flag: true/false}）
 *   /data/phone/file/download.do 下载文件（文件预览的下载；收藏和上传的文件也从这里取），参数 id
 * 数据都在内存里：启动时有一个学校文件（id=calendar，校历.pdf）可供预览下载。
 */
package com.example.schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebHandler {

    static final String CHECK_PHONE_ID = "/data/phone/kaoqin/checkPhoneId.json";
    static final String UPDATE_PHONE_ID = "/data/phone/kaoqin/updatePhoneId.save";
    static final String SEND_PHONE_ONLY = "/data/phone/kaoqin/sendPhoneOnly.save";
    static final String ADD_FAVORITE = "/data/phone/file/addFavorite.save";
    static final String GET_FAVORITES = "/data/phone/file/getFavorites.json";
    static final String ISLEARN_UPLOAD = "/data/phone/islearn/upload.save";
    static final String DOWNLOAD = "/data/phone/file/download.do";
    static final String ISLEARN_PAY_ORDER = "/data/phone/islearn/payOrder.save";
    static final String JIFEN_ONLINE = "/data/phone/jifenOnline.save";

    /** 收藏列表每页的个数 */
    static final int FAVORITES_PAGE_SIZE = 10;

    /** 一个存着的文件 */
    static class StoredFile {
        final String name;
        final String contentType;
        final byte[] content;

        StoredFile(String name, String contentType, byte[] content) {
            this.name = name;
            this.contentType = contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType;
            this.content = content;
        }
    }

    /** 收藏的一个文件 */
    static class Favorite {
        String fileName;
        String fileId;
        long fileSize;
        String time;
        String fileType;
    }

    /** 发给管理员的一条申请（换考勤手机或登记考勤 Wi-Fi） */
    static class AdminRequest {
        final String userKey;
        final Map<String, String> fields;

        AdminRequest(String userKey, Map<String, String> fields) {
            this.userKey = userKey;
            this.fields = fields;
        }
    }

    private final SchoolData data;
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, String> phoneBindings = new HashMap<>();
    private final Map<String, List<Favorite>> favorites = new HashMap<>();
    private final List<AdminRequest> adminRequests = new ArrayList<>();
    /** 登记过的支付宝交易号 -> 订单参数 */
    private final Map<String, Map<String, String>> paidOrders = new LinkedHashMap<>();
    private int nextFileId = 1;

    WebHandler(SchoolData data) {
        this.data = data;
        files.put("calendar", new StoredFile("校历.pdf", "application/pdf",
                ("%PDF-1.4\n% 南山实验小学 2024 年春季校历：2 月 26 日开学，7 月 5 日放假。\n%%EOF\n")
                        .getBytes(StandardCharsets.UTF_8)));
    }

    void register(Map<String, SchoolServer.Route> routes) {
        routes.put(CHECK_PHONE_ID, this::checkPhoneId);
        routes.put(UPDATE_PHONE_ID, this::updatePhoneId);
        routes.put(SEND_PHONE_ONLY, this::sendPhoneOnly);
        routes.put(ADD_FAVORITE, this::addFavorite);
        routes.put(GET_FAVORITES, this::getFavorites);
        routes.put(ISLEARN_UPLOAD, this::islearnUpload);
        routes.put(DOWNLOAD, this::download);
        routes.put(ISLEARN_PAY_ORDER, req -> registerOrder(req, "la_uuid", "u_uuid", "lo_num"));
        routes.put(JIFEN_ONLINE, req -> registerOrder(req, "product_id", "uid", "order_payNum"));
    }

    // ---------------------------------------------------------------- 考勤手机

    /**
     * 参数：userid、sl_id、mac（本机标识）、version。
     * flag 0 本机就是绑定的手机；1 还没绑定，要先绑定本机；2 本机的更换申请已发给管理员，等审核；
     * 3 绑定的是别的手机，可把本机标识发给管理员申请更换。
     */
    private synchronized SchoolServer.Response checkPhoneId(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.firstParam("userid", "userID"));
        String mac = req.param("mac", "");
        if (user == null) {
            return phoneAnswer(2, "用户不存在");
        }
        if (mac.isEmpty()) {
            return phoneAnswer(2, "取不到本机标识，不能考勤");
        }
        String bound = phoneBindings.get(user.key());
        if (bound == null) {
            return phoneAnswer(1, "您还没有绑定考勤手机，需要先把本机绑定为考勤手机。");
        }
        if (bound.equalsIgnoreCase(mac)) {
            return phoneAnswer(0, "");
        }
        for (AdminRequest r : adminRequests) {
            if (r.userKey.equals(user.key()) && mac.equalsIgnoreCase(r.fields.get("mac"))) {
                return phoneAnswer(2, "本机的更换申请已发给管理员，请等待审核。");
            }
        }
        return phoneAnswer(3, "本机不是您绑定的考勤手机，可以把本机标识发给管理员申请更换。");
    }

    private static SchoolServer.Response phoneAnswer(int flag, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("msg", msg);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：userid、sl_id、mac（小写的本机标识）、sign、phoneNum、imsiNo、phoneType、version；flag "0" 绑定成功 */
    private synchronized SchoolServer.Response updatePhoneId(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.firstParam("userid", "userID"));
        String mac = req.param("mac", "");
        String sign = req.param("sign", "");
        if (user == null) {
            return flagAnswer("1", "用户不存在");
        }
        // sign 用的是本机标识原样（App 发来的 mac 是小写的），大小写两种都认
        if (mac.isEmpty() || !(sign.equalsIgnoreCase(SchoolData.md5(mac + "isphone"))
                || sign.equalsIgnoreCase(SchoolData.md5(mac.toUpperCase(Locale.ROOT) + "isphone")))) {
            return flagAnswer("1", "本机标识校验失败，绑定失败");
        }
        String bound = phoneBindings.get(user.key());
        if (bound != null && !bound.equalsIgnoreCase(mac)) {
            return flagAnswer("1", "您已绑定其他手机，请向管理员申请更换");
        }
        phoneBindings.put(user.key(), mac);
        return flagAnswer("0", "绑定成功，本机已是您的考勤手机");
    }

    /**
     * 发给管理员：本机标识（phoneNum、imsiNo、sl_id、userID、mac、phoneType、version）
     * 或所连 Wi-Fi（ip、wifiname、configure、sl_id、userID）；flag "1" 已发送。
     */
    private synchronized SchoolServer.Response sendPhoneOnly(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.firstParam("userID", "userid"));
        if (user == null) {
            return flagAnswer("0", "用户不存在");
        }
        boolean wifi = req.param("ip") != null || req.param("wifiname") != null;
        String what = wifi ? req.param("ip", "") : req.param("mac", "");
        if (what.isEmpty()) {
            return flagAnswer("0", wifi ? "取不到 Wi-Fi 信息" : "取不到本机标识");
        }
        adminRequests.add(new AdminRequest(user.key(), new LinkedHashMap<>(req.params())));
        return flagAnswer("1", wifi ? "Wi-Fi 信息已发给管理员" : "本机标识已发给管理员，请等待审核");
    }

    // ---------------------------------------------------------------- 收藏的文件

    /** multipart：file、sl_id、userid、fileName（收藏名）、fileExt（原文件名）；flag "1" 收藏成功 */
    private synchronized SchoolServer.Response addFavorite(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.firstParam("userid", "userID"));
        Request.UploadedFile file = req.files().get("file");
        String name = req.param("fileName", "");
        if (user == null) {
            return flagAnswer("0", "用户不存在");
        }
        if (file == null || file.content.length == 0) {
            return flagAnswer("0", "文件为空，收藏失败");
        }
        if (name.isEmpty()) {
            return flagAnswer("0", "请输入收藏的文件名");
        }
        Favorite f = new Favorite();
        f.fileName = name;
        f.fileId = store(new StoredFile(name, file.contentType, file.content));
        f.fileSize = file.content.length;
        f.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
        f.fileType = extension(req.param("fileExt", file.fileName));
        favorites.computeIfAbsent(user.key(), k -> new ArrayList<>()).add(0, f);
        return flagAnswer("1", "收藏成功");
    }

    /** 参数：sl_id、userid、pageNum（从 0 起）；新收藏的在前 */
    private synchronized SchoolServer.Response getFavorites(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.firstParam("userid", "userID"));
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("flag", "404");
            return SchoolServer.Response.json(answer);
        }
        int page = (int) Math.max(0, LoginHandler.toLong(req.param("pageNum")));
        List<Favorite> all = favorites.getOrDefault(user.key(), new ArrayList<>());
        JsonArray list = new JsonArray();
        for (int i = page * FAVORITES_PAGE_SIZE; i < Math.min(all.size(), (page + 1) * FAVORITES_PAGE_SIZE); i++) {
            Favorite f = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("fileName", f.fileName);
            o.addProperty("filePath", downloadUrl(req, f.fileId));
            o.addProperty("fileSize", f.fileSize);
            o.addProperty("time", f.time);
            o.addProperty("iconUrl", "");
            o.addProperty("fileType", f.fileType);
            list.add(o);
        }
        answer.addProperty("flag", "200");
        answer.add("list", list);
        return SchoolServer.Response.json(answer);
    }

    // ---------------------------------------------------------------- 支付后的订单

    /**
     * 课程（la_uuid、u_uuid、lo_price、lo_num 交易号、lo_type）或商城商品（uid、product_id、payType、ua_id、
     * order_payNum 交易号）付款后登记订单；缺商品、用户或交易号，或交易号已登记过时回 flag false。
     */
    private synchronized SchoolServer.Response registerOrder(Request req, String product, String user, String tradeNo) {
        String no = req.param(tradeNo, "");
        boolean ok = !req.param(product, "").isEmpty() && !req.param(user, "").isEmpty()
                && !no.isEmpty() && !paidOrders.containsKey(no);
        if (ok) {
            paidOrders.put(no, new LinkedHashMap<>(req.params()));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", ok);
        answer.addProperty("msg", ok ? "订单已登记" : "订单信息不全或已登记");
        return SchoolServer.Response.json(answer);
    }

    // ---------------------------------------------------------------- 上传和下载

    /** multipart：file（视频时还有 img 缩略图）、localurl、uuid；回 {fileName, localUrl, url, imgPath} */
    private synchronized SchoolServer.Response islearnUpload(Request req) {
        Request.UploadedFile file = req.files().get("file");
        if (file == null || file.content.length == 0) {
            return SchoolServer.Response.status(400, "没有上传文件");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("fileName", file.fileName);
        answer.addProperty("localUrl", req.param("localurl", ""));
        answer.addProperty("url", downloadUrl(req, store(new StoredFile(file.fileName, file.contentType, file.content))));
        Request.UploadedFile img = req.files().get("img");
        answer.addProperty("imgPath", img == null ? ""
                : downloadUrl(req, store(new StoredFile(img.fileName, img.contentType, img.content))));
        return SchoolServer.Response.json(answer);
    }

    /** 参数：id；回文件内容 */
    private synchronized SchoolServer.Response download(Request req) {
        StoredFile file = files.get(req.param("id", ""));
        if (file == null) {
            return SchoolServer.Response.status(404, "文件不存在");
        }
        return new SchoolServer.Response(200, file.contentType, file.content);
    }

    /** 文件在本替身上的下载地址 */
    static String downloadUrl(Request req, String id) {
        return req.siteAddress(null) + DOWNLOAD + "?id=" + id;
    }

    private String store(StoredFile file) {
        String id = String.valueOf(nextFileId++);
        files.put(id, file);
        return id;
    }

    private static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static SchoolServer.Response flagAnswer(String flag, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("msg", msg);
        return SchoolServer.Response.json(answer);
    }
}
