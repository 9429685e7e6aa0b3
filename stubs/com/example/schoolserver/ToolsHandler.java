/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类回答工具类页面用到的接口，路径和 res/values/strings_paths.xml 里的同名字符串一致：
 *   qrcode_login_url                     扫码登录网页（ScanQrcodeActivity、RecognizeQrcodeUtil）：核对账号和密码，
 *                                        （encryptFlag=1 时 qrcpassword 是登录时给的加密密码），
 *                                        网页二维码的编号（qrcwaterid，以 qrcode 开头）只能用一次；
 *                                        回 {status, msg, data}，data 为 "1" 登录成功、"0" 失败
 *   method_scan_face                     刷脸（ScanFaceActivity）：把上传的照片（img_base64）和本校登记的人脸比对，
 *                                        回 {list:[{user_name}]}，没有认出的人时 list 为空
 *   method_temperature_scope             体温异常的阈值（回 {code, msg, result:{threshold}}）
 *   method_scan_update_user_temperature  上传体温枪的读数（data 为 [{temperatureValue, cardId, date}] 的 JSON），
 *                                        存下来；回 IntFlagJsonBean：flag "1"/"0"、msg
 *   teinfo                               指纹采集：按编号查人（回 FingerSelectUserJsonBean 的字段）
 *   getcollecturl                        指纹采集：存下合并好的指纹模板（finger 为 2048 个逗号分隔的字节），回 {result}
 *   method_get_entrance_qr_code          进校二维码：每次请求发一个新的码（旧码作废），回 {status, msg, data:{img, imgType}}，
 *                                        img 为二维码 PNG 的 Base64
 *   method_binding_weixin                绑定微信：发一张带绑定凭证的二维码图片，回 {filepath}（图片地址）
 *   /upload/tools/file                   本类存的图片（参数 name）
 * 人脸“比对”是替身的简单做法：照片缩成 8×8 的灰度格，按格子比平均亮度高低得到 64 位特征，
 * 和登记照片的特征相差不超过 FACE_MAX_DISTANCE 位就算同一个人；明暗差太小的照片算没有人脸。
 * 登记的人脸、体温阈值和一张带网址二维码的校园海报（poster.png）是本类自己的初始数据。
 */
package com.example.schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ToolsHandler {

    static final String QRCODE_LOGIN = "/data/phone/qrcodeLogin.json";
    static final String SCAN_FACE = "/data/phone/scanFace.json";
    static final String TEMPERATURE_SCOPE = "/data/phone/getTemperatureScope.json";
    static final String UPDATE_TEMPERATURE = "/data/phone/updateUserTemperature.save";
    static final String FINGER_USER = "/data/phone/fingerprint/getUserInfo.json";
    static final String FINGER_COLLECT = "/data/phone/fingerprint/collect.save";
    static final String ENTRANCE_QR = "/data/phone/getEntranceQrCode.json";
    static final String BINDING_WEIXIN = "/data/phone/bindingWeixin.save";
    static final String FILE = "/upload/tools/file";

    /** 指纹模板的字节数（App 的 BTActivity 发 2048 个） */
    static final int FINGER_TEMPLATE_SIZE = 2048;
    /** 人脸特征相差不超过这么多位算同一个人 */
    static final int FACE_MAX_DISTANCE = 8;
    /** 8×8 格子的最亮和最暗相差不到这么多（0-255）算没有人脸 */
    static final int FACE_MIN_CONTRAST = 40;

    /** 上传的一条体温 */
    public static class TemperatureReading {
        public final String schoolId;
        public final String uploader;
        public final String cardId;
        public final String value;
        public final String date;

        TemperatureReading(String schoolId, String uploader, String cardId, String value, String date) {
            this.schoolId = schoolId;
            this.uploader = uploader;
            this.cardId = cardId;
            this.value = value;
            this.date = date;
        }
    }

    /** 登记的一张人脸 */
    private static class Face {
        final String schoolId;
        final String userName;
        final long signature;

        Face(String schoolId, String userName, long signature) {
            this.schoolId = schoolId;
            this.userName = userName;
            this.signature = signature;
        }
    }

    private final SchoolData data;
    private final Map<String, String> thresholds = new HashMap<>();
    private final List<Face> faces = new ArrayList<>();
    /** 用过的扫码登录编号 -> 登录的用户（学校|用户） */
    private final Map<String, String> qrLogins = new LinkedHashMap<>();
    private final List<TemperatureReading> readings = new ArrayList<>();
    /** 学校|人员编号|手指序号 -> 指纹模板 */
    private final Map<String, byte[]> fingerTemplates = new LinkedHashMap<>();
    /** 学校|用户 -> 当前有效的进校码 */
    private final Map<String, String> entranceCodes = new HashMap<>();
    /** 发出的微信绑定凭证 -> 学校|用户 */
    private final Map<String, String> bindTickets = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> issued = new HashSet<>();

    ToolsHandler(SchoolData data) {
        this.data = data;
        thresholds.put("10001", "37.3");
        thresholds.put("10002", "37.5");
        // 登记的人脸：李小明是暗底上居中的亮方块，王芳反过来
        faces.add(new Face("10001", "李小明", signature(facePattern(false))));
        faces.add(new Face("10001", "王芳", signature(facePattern(true))));
        try {
            files.put("poster.png", qrPng("http://school.example/open-day.html", 240));
        } catch (IOException | WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    void register(Map<String, SchoolServer.Route> routes) {
        routes.put(QRCODE_LOGIN, this::qrcodeLogin);
        routes.put(SCAN_FACE, this::scanFace);
        routes.put(TEMPERATURE_SCOPE, this::temperatureScope);
        routes.put(UPDATE_TEMPERATURE, this::updateTemperature);
        routes.put(FINGER_USER, this::fingerUser);
        routes.put(FINGER_COLLECT, this::fingerCollect);
        routes.put(ENTRANCE_QR, this::entranceQr);
        routes.put(BINDING_WEIXIN, this::bindingWeixin);
        routes.put(FILE, this::file);
    }

    // ---------------------------------------------------------------- 给测试和试用看的数据

    /** 用过的扫码登录编号 -> 登录的用户（学校|用户） */
    public synchronized Map<String, String> qrLogins() {
        return new LinkedHashMap<>(qrLogins);
    }

    public synchronized List<TemperatureReading> temperatureReadings() {
        return new ArrayList<>(readings);
    }

    /** 这个用户当前有效的进校码，没有时为 null */
    public synchronized String entranceCode(String schoolId, String userId) {
        return entranceCodes.get(schoolId + "|" + userId);
    }

    /** 发出的微信绑定凭证 -> 学校|用户 */
    public synchronized Map<String, String> bindTickets() {
        return new HashMap<>(bindTickets);
    }

    // ---------------------------------------------------------------- 扫码登录

    /** 参数：qrcschoolid、qrcuserid（家长为手机号）、qrcpassword、encryptFlag、qrcwaterid */
    private SchoolServer.Response qrcodeLogin(Request req) {
        String schoolId = req.param("qrcschoolid");
        String account = req.param("qrcuserid");
        String waterId = req.param("qrcwaterid");
        SchoolData.User user = data.user(schoolId, account);
        if (user == null && account != null && !account.isEmpty()) {
            for (SchoolData.User u : data.usersByTel(account)) {
                if (u.sl_id.equals(schoolId)) {
                    user = u;
                    break;
                }
            }
        }
        if (user == null || !passwordMatches(user, req.param("qrcpassword"), "1".equals(req.param("encryptFlag")))) {
            return status(401, "账号或密码错误", null);
        }
        if (waterId == null || !waterId.startsWith("qrcode") || waterId.startsWith("qrcodelosttime")) {
            return status(200, "二维码无效", "0");
        }
        synchronized (this) {
            if (qrLogins.containsKey(waterId)) {
                return status(200, "二维码已使用", "0");
            }
            qrLogins.put(waterId, user.key());
        }
        return status(200, "", "1");
    }

    /** encryptFlag=1 时密码是登录结果里给的加密密码（服务器密钥的 AES），否则是明文 */
    private boolean passwordMatches(SchoolData.User user, String sent, boolean encrypted) {
        if (!encrypted) {
            return SchoolData.passwordMatches(user, sent, false);
        }
        try {
            return sent != null && user.password != null
                    && user.password.equals(AesCodec.decryptUrlSafe(sent, data.keys().web));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- 刷脸

    /** 参数：sl_id、userid、appname、img_base64（JPEG） */
    private SchoolServer.Response scanFace(Request req) {
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        answer.add("list", list);
        if (data.user(req.param("sl_id"), req.param("userid")) == null) {
            return SchoolServer.Response.json(answer);
        }
        BufferedImage image = null;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(req.param("img_base64", ""));
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | IllegalArgumentException e) {
            image = null;
        }
        Long probe = image == null ? null : signature(image);
        if (probe != null) {
            for (Face face : faces) {
                if (face.schoolId.equals(req.param("sl_id"))
                        && Long.bitCount(face.signature ^ probe) <= FACE_MAX_DISTANCE) {
                    JsonObject item = new JsonObject();
                    item.addProperty("user_name", face.userName);
                    list.add(item);
                }
            }
        }
        return SchoolServer.Response.json(answer);
    }

    /** 暗底上居中的亮方块（inverse 时反过来），边长为图的一半 */
    static BufferedImage facePattern(boolean inverse) {
        int size = 64;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean inside = x >= size / 4 && x < size * 3 / 4 && y >= size / 4 && y < size * 3 / 4;
                image.setRGB(x, y, inside != inverse ? 0xF0F0F0 : 0x202020);
            }
        }
        return image;
    }

    /** 64 位特征：8×8 格子各自的平均亮度是否高于全图平均；明暗差太小时为 null（没有人脸） */
    static Long signature(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        if (w < 8 || h < 8) {
            return null;
        }
        double[] cells = new double[64];
        for (int cy = 0; cy < 8; cy++) {
            for (int cx = 0; cx < 8; cx++) {
                int x0 = cx * w / 8;
                int x1 = (cx + 1) * w / 8;
                int y0 = cy * h / 8;
                int y1 = (cy + 1) * h / 8;
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int rgb = image.getRGB(x, y);
                        sum += (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
                    }
                }
                cells[cy * 8 + cx] = (double) sum / Math.max(1, (x1 - x0) * (y1 - y0));
            }
        }
        double min = 255;
        double max = 0;
        double mean = 0;
        for (double c : cells) {
            min = Math.min(min, c);
            max = Math.max(max, c);
            mean += c / 64;
        }
        if (max - min < FACE_MIN_CONTRAST) {
            return null;
        }
        long bits = 0;
        for (int i = 0; i < 64; i++) {
            if (cells[i] > mean) {
                bits |= 1L << i;
            }
        }
        return bits;
    }

    // ---------------------------------------------------------------- 体温

    /** 参数：sl_id */
    private SchoolServer.Response temperatureScope(Request req) {
        JsonObject answer = new JsonObject();
        String threshold = thresholds.get(req.param("sl_id"));
        if (threshold == null || data.school(req.param("sl_id")) == null) {
            answer.addProperty("code", "0");
            answer.addProperty("msg", "学校不存在");
            return SchoolServer.Response.json(answer);
        }
        JsonObject result = new JsonObject();
        result.addProperty("threshold", threshold);
        answer.addProperty("code", "1");
        answer.addProperty("msg", "");
        answer.add("result", result);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：sl_id、userid、data */
    private SchoolServer.Response updateTemperature(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.param("userid"));
        if (user == null) {
            return flag("0", "用户不存在");
        }
        List<TemperatureReading> received = new ArrayList<>();
        try {
            JsonElement parsed = JsonParser.parseString(req.param("data", ""));
            if (!parsed.isJsonArray() || parsed.getAsJsonArray().size() == 0) {
                return flag("0", "没有体温数据");
            }
            for (JsonElement e : parsed.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String value = o.get("temperatureValue").getAsString();
                Float.parseFloat(value);
                received.add(new TemperatureReading(user.sl_id, user.userid, o.get("cardId").getAsString(),
                        value, o.get("date").getAsString()));
            }
        } catch (RuntimeException e) {
            return flag("0", "体温数据格式错误");
        }
        synchronized (this) {
            readings.addAll(received);
        }
        return flag("1", "上传成功，共" + received.size() + "条");
    }

    // ---------------------------------------------------------------- 指纹

    /** 参数：schoolid、teno（用户编号或登录名） */
    private SchoolServer.Response fingerUser(Request req) {
        SchoolData.User user = person(req.param("schoolid"), req.param("teno"));
        JsonObject answer = new JsonObject();
        answer.addProperty("userID", user == null ? "" : user.userid);
        answer.addProperty("userName", user == null ? "" : user.name);
        answer.addProperty("userImg", user == null || user.photo == null ? "" : user.photo);
        answer.addProperty("jtflag", "0");
        answer.addProperty("sub_no", "");
        return SchoolServer.Response.json(answer);
    }

    /** 参数：schoolid、userid（采集的人）、finger、teno（被采集的人）、fingerno */
    private SchoolServer.Response fingerCollect(Request req) {
        JsonObject answer = new JsonObject();
        SchoolData.User person = person(req.param("schoolid"), req.param("teno"));
        if (person == null || data.user(req.param("schoolid"), req.param("userid")) == null) {
            answer.addProperty("result", "");
            return SchoolServer.Response.json(answer);
        }
        String[] parts = req.param("finger", "").split(",");
        byte[] template = new byte[FINGER_TEMPLATE_SIZE];
        try {
            if (parts.length != FINGER_TEMPLATE_SIZE) {
                throw new NumberFormatException("length " + parts.length);
            }
            for (int i = 0; i < FINGER_TEMPLATE_SIZE; i++) {
                template[i] = Byte.parseByte(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            answer.addProperty("result", "");
            return SchoolServer.Response.json(answer);
        }
        synchronized (this) {
            fingerTemplates.put(person.sl_id + "|" + person.userid + "|" + req.param("fingerno", "0"), template);
        }
        answer.addProperty("result", person.name + "的指纹采集成功");
        return SchoolServer.Response.json(answer);
    }

    private SchoolData.User person(String schoolId, String teno) {
        SchoolData.User user = data.user(schoolId, teno);
        if (user != null) {
            return user;
        }
        for (SchoolData.User u : data.findAccounts(teno, schoolId)) {
            return u;
        }
        return null;
    }

    // ---------------------------------------------------------------- 进校码、绑定微信

    /** 参数：sl_id、userid */
    private SchoolServer.Response entranceQr(Request req) throws IOException {
        SchoolData.User user = data.user(req.param("sl_id"), req.param("userid"));
        if (user == null) {
            return status(404, "用户不存在", null);
        }
        String code;
        synchronized (this) {
            code = newCode();
            entranceCodes.put(user.key(), code);
        }
        JsonObject img = new JsonObject();
        try {
            img.addProperty("img", Base64.getEncoder().encodeToString(
                    qrPng("entrance:" + user.sl_id + ":" + user.userid + ":" + code, 240)));
        } catch (WriterException e) {
            return status(500, "生成二维码失败", null);
        }
        img.addProperty("imgType", "base64");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("msg", "");
        answer.add("data", img);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：userid、sl_id */
    private SchoolServer.Response bindingWeixin(Request req) throws IOException {
        SchoolData.User user = data.user(req.param("sl_id"), req.param("userid"));
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("filepath", "");
            return SchoolServer.Response.json(answer);
        }
        String ticket;
        String name;
        synchronized (this) {
            ticket = newCode();
            bindTickets.put(ticket, user.key());
            name = "bind-" + ticket + ".png";
        }
        try {
            byte[] png = qrPng(req.hostAddress() + "/isschool/phone/bindWeixin.view?ticket=" + ticket, 240);
            synchronized (this) {
                files.put(name, png);
            }
        } catch (WriterException e) {
            answer.addProperty("filepath", "");
            return SchoolServer.Response.json(answer);
        }
        answer.addProperty("filepath", req.siteAddress(null) + FILE + "?name=" + name);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：name */
    private SchoolServer.Response file(Request req) {
        byte[] content;
        synchronized (this) {
            content = files.get(req.param("name", ""));
        }
        if (content == null) {
            return SchoolServer.Response.status(404, "文件不存在");
        }
        return new SchoolServer.Response(200, "image/png", content);
    }

    // ---------------------------------------------------------------- 小工具

    private String newCode() {
        String code;
        do {
            code = data.newToken().substring(0, 12);
        } while (!issued.add(code));
        return code;
    }

    /** 一张黑白二维码 PNG（四周留白） */
    static byte[] qrPng(String content, int size) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static SchoolServer.Response status(int status, String msg, String dataValue) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        if (dataValue != null) {
            answer.addProperty("data", dataValue);
        }
        return SchoolServer.Response.json(answer);
    }

    private static SchoolServer.Response flag(String flag, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("msg", msg);
        return SchoolServer.Response.json(answer);
    }
}
