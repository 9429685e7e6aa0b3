/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类保存替身的数据：启动时从数据文件 data.json 读入地区、学校、用户和密码、首页模块、
 * 弹窗提醒和教师学习内容；运行中保存请求改动的内容（短信验证码、已通过短信验证的登录凭证、
 * 学生的使用时长、已读的首页提示、已处理的弹窗、用户选的语言）。
 *
 * 数据文件的位置依次找：系统属性 schoolserver.data 指的文件；类路径上的
 * com/example/schoolserver/data.json；当前目录下的 stubs/com/example/schoolserver/data.json。
 */
package com.example.schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SchoolData {

    public static final String DATA_PROPERTY = "schoolserver.data";
    static final String RESOURCE = "/com/example/schoolserver/data.json";
    static final String SOURCE_FILE = "stubs/com/example/schoolserver/data.json";

    /** 短信验证码的有效期 */
    static final long SMS_VALID_MILLIS = 5 * 60 * 1000L;
    /** 登录凭证的有效期 */
    static final long TOKEN_VALID_MILLIS = 30L * 24 * 60 * 60 * 1000;

    // ---------------------------------------------------------------- 数据文件的结构

    public static class Keys {
        /** 短信接口参数和短信登录结果里 mixPassword 的密钥（App 的 LoginNewModel） */
        String sms;
        /** 切换学校列表里密码的密钥（App 的 FirstFragment） */
        String userSwitch;
        /** 服务器自己的密钥：登录凭证、给网页用的加密密码 */
        String web;
    }

    public static class AppVersion {
        String version;
        String testversion;
        int installtype;
        String privacyPolicyVersion;
        String downloadUrl;
        String yearColor;
    }

    public static class District {
        String dt_id;
        String dt_name;
        long dt_order;
        String dt_pid;
    }

    public static class Lesson {
        String courseTime;
        String courseName;
        String className;
    }

    public static class School {
        String sl_id;
        String name;
        String district;
        String show;
        /** 站点前缀：isschool（学校）或 isedu（教育局） */
        String context;
        String yearColor;
        String btnColor;
        String edition;
        String testVersion;
        String chatType;
        String autoLoginChat;
        String chatPayMoney;
        String chatAdStatus;
        List<String> chatAd = new ArrayList<>();
        boolean phoneFlag = true;
        int showWeixin;
        String mainUrl;
        /** 学生每天可用的分钟数（防沉迷） */
        int wallowMinutes;
        List<Lesson> lessons = new ArrayList<>();

        public String id() {
            return sl_id;
        }

        public String name() {
            return name;
        }
    }

    public static class User {
        String sl_id;
        String userid;
        String loginName;
        String password;
        String name;
        String type;
        String posname;
        String rightId;
        String groupid;
        String tel;
        String vip;
        String wxflag;
        String wxheadimgurl;
        String photo;
        String language;
        boolean smsCheck;
        boolean mustChangePwd;

        public String schoolId() {
            return sl_id;
        }

        public String userId() {
            return userid;
        }

        public String tel() {
            return tel;
        }

        public String type() {
            return type;
        }

        String key() {
            return key(sl_id, userid);
        }

        static String key(String schoolId, String userId) {
            return schoolId + "|" + userId;
        }
    }

    public static class HomeItem {
        // 第一行、第二行
        String mname;
        String viewname;
        String image;
        String param;
        String message;
        // 第三行
        String iconName;
        String newContent;
        String newDateStr;
        String iconPath;
        String linkStr;
        boolean isnew;
        String unCount;
        /** 只给这些身份的用户看；为空时都看 */
        List<String> types;

        boolean visibleTo(User user) {
            return types == null || types.isEmpty() || types.contains(user.type);
        }
    }

    public static class Home {
        List<HomeItem> up = new ArrayList<>();
        List<HomeItem> middle = new ArrayList<>();
        List<HomeItem> down = new ArrayList<>();
    }

    public static class Alert {
        String id;
        List<String> types;
        String titleStr;
        String messageStr;
        String positiveStr;
        String positiveUrl;
        String negativeStr;

        boolean visibleTo(User user) {
            return types == null || types.isEmpty() || types.contains(user.type);
        }
    }

    public static class Learning {
        int id;
        String contentName;
        String description;
    }

    static class FileContent {
        Keys keys;
        AppVersion appVersion;
        String districtVersion;
        List<District> districts = new ArrayList<>();
        List<School> schools = new ArrayList<>();
        List<User> users = new ArrayList<>();
        Home home = new Home();
        List<Alert> alerts = new ArrayList<>();
        List<Learning> teacherLearning = new ArrayList<>();
    }

    // ---------------------------------------------------------------- 运行中的状态

    /** 一条发出的短信（没有短信网关，替身把短信记在这里并打印出来） */
    public static class SentSms {
        public final String tel;
        public final String code;
        public final String text;
        public final long time;

        SentSms(String tel, String code, String text, long time) {
            this.tel = tel;
            this.code = code;
            this.text = text;
            this.time = time;
        }
    }

    /** 一次短信验证：手机号登录（用户为空）或登录后的短信二次验证（指定用户） */
    static class SmsTicket {
        final String tel;
        final String code;
        final long expires;
        final String userKey;

        SmsTicket(String tel, String code, long expires, String userKey) {
            this.tel = tel;
            this.code = code;
            this.expires = expires;
            this.userKey = userKey;
        }
    }

    private final FileContent content;
    private final String source;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, SmsTicket> smsTickets = new HashMap<>();
    private final List<SentSms> sentSms = new ArrayList<>();
    /** 通过了短信二次验证的 登录凭证|用户 */
    private final Set<String> smsVerified = new HashSet<>();
    /** 学生当天已用的毫秒数：学校|用户|日期 */
    private final Map<String, Long> wallowUsed = new HashMap<>();
    /** 已点开的第三行提示：学校|用户|iconName */
    private final Set<String> readTips = new HashSet<>();
    /** 给每个用户的弹窗编号 -> 弹窗 */
    private final Map<String, String[]> alertInstances = new HashMap<>();
    /** 已处理的弹窗编号 -> 是否点了确定 */
    private final Map<String, Boolean> alertsHandled = new HashMap<>();
    /** 给每个教师的学习提醒编号 -> {学校, 用户, 学习内容 id} */
    private final Map<Integer, String[]> learningInstances = new HashMap<>();
    private final Map<String, Integer> learningInstanceIds = new HashMap<>();
    private final Set<Integer> learningHandled = new HashSet<>();
    private int nextLearningInstance = 1;

    private SchoolData(FileContent content, String source) {
        this.content = content;
        this.source = source;
    }

    /** 读数据文件 */
    public static SchoolData load() throws IOException {
        String property = System.getProperty(DATA_PROPERTY);
        if (property != null && !property.isEmpty()) {
            Path path = Paths.get(property);
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                return parse(reader, path.toAbsolutePath().toString());
            }
        }
        InputStream in = SchoolData.class.getResourceAsStream(RESOURCE);
        if (in != null) {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return parse(reader, "classpath:" + RESOURCE);
            }
        }
        Path path = Paths.get(SOURCE_FILE);
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                return parse(reader, path.toAbsolutePath().toString());
            }
        }
        throw new IOException("找不到数据文件：请设 -D" + DATA_PROPERTY + "=路径，或在项目根目录运行（"
                + SOURCE_FILE + "）");
    }

    static SchoolData parse(Reader reader, String source) throws IOException {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        FileContent content = new Gson().fromJson(root, FileContent.class);
        if (content.keys == null || content.keys.sms == null || content.keys.web == null
                || content.keys.userSwitch == null) {
            throw new IOException("数据文件缺少 keys：" + source);
        }
        if (content.appVersion == null) {
            throw new IOException("数据文件缺少 appVersion：" + source);
        }
        return new SchoolData(content, source);
    }

    public String source() {
        return source;
    }

    // ---------------------------------------------------------------- 查询

    Keys keys() {
        return content.keys;
    }

    AppVersion appVersion() {
        return content.appVersion;
    }

    String districtVersion() {
        return content.districtVersion;
    }

    List<District> districts() {
        return Collections.unmodifiableList(content.districts);
    }

    List<School> schools() {
        return Collections.unmodifiableList(content.schools);
    }

    List<User> users() {
        return Collections.unmodifiableList(content.users);
    }

    Home home() {
        return content.home;
    }

    public School school(String schoolId) {
        if (schoolId == null) {
            return null;
        }
        for (School s : content.schools) {
            if (schoolId.equals(s.sl_id)) {
                return s;
            }
        }
        return null;
    }

    public User user(String schoolId, String userId) {
        if (schoolId == null || userId == null) {
            return null;
        }
        for (User u : content.users) {
            if (schoolId.equals(u.sl_id) && userId.equals(u.userid)) {
                return u;
            }
        }
        return null;
    }

    /** 用登录名、手机号或用户编号找用户；schoolId 不为空时只找这所学校 */
    List<User> findAccounts(String loginInput, String schoolId) {
        List<User> result = new ArrayList<>();
        if (loginInput == null || loginInput.isEmpty()) {
            return result;
        }
        for (User u : content.users) {
            if (schoolId != null && !schoolId.isEmpty() && !schoolId.equals(u.sl_id)) {
                continue;
            }
            if (loginInput.equals(u.loginName) || loginInput.equals(u.userid)
                    || (u.tel != null && !u.tel.isEmpty() && loginInput.equals(u.tel))) {
                result.add(u);
            }
        }
        return result;
    }

    /** 绑定这个手机号的用户 */
    List<User> usersByTel(String tel) {
        List<User> result = new ArrayList<>();
        if (tel == null || tel.isEmpty()) {
            return result;
        }
        for (User u : content.users) {
            if (tel.equals(u.tel)) {
                result.add(u);
            }
        }
        return result;
    }

    /** 同一个人在各学校的账号（登录名或手机号相同），用于切换学校 */
    List<User> sameOwnerAccounts(User user) {
        List<User> result = new ArrayList<>();
        for (User u : content.users) {
            boolean sameLogin = user.loginName != null && user.loginName.equals(u.loginName);
            boolean sameTel = user.tel != null && !user.tel.isEmpty() && user.tel.equals(u.tel);
            if (sameLogin || sameTel) {
                result.add(u);
            }
        }
        return result;
    }

    /** App 送来的是密码的 MD5（encryptFlag=1）或明文 */
    static boolean passwordMatches(User user, String sent, boolean md5) {
        if (sent == null || user.password == null) {
            return false;
        }
        if (md5) {
            return md5(user.password).equalsIgnoreCase(sent.trim());
        }
        return user.password.equals(sent);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void setLanguage(User user, String language) {
        user.language = language;
    }

    // ---------------------------------------------------------------- 短信

    /** 发一条验证码短信，返回这次验证的凭证 */
    synchronized String issueSmsCode(String tel, String userKey, String purpose) {
        long now = System.currentTimeMillis();
        smsTickets.values().removeIf(t -> t.expires < now);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        String ticket = newToken();
        smsTickets.put(ticket, new SmsTicket(tel, code, now + SMS_VALID_MILLIS, userKey));
        String text = "【" + purpose + "】您的验证码为 " + code + "，" + (SMS_VALID_MILLIS / 60000) + "分钟内有效。";
        sentSms.add(new SentSms(tel, code, text, now));
        System.out.println("[学校服务器替身] 短信 -> " + tel + "：" + text);
        return ticket;
    }

    /**
     * 核对验证码；对了就作废这次验证（只能用一次）并返回 true。
     * tel 或 userKey 不为空时还要和发码时的一致。
     */
    synchronized boolean checkSmsCode(String ticket, String code, String tel, String userKey) {
        if (ticket == null || code == null) {
            return false;
        }
        SmsTicket t = smsTickets.get(ticket);
        if (t == null || t.expires < System.currentTimeMillis()) {
            return false;
        }
        if (tel != null && !tel.equals(t.tel)) {
            return false;
        }
        if (userKey != null && !userKey.equals(t.userKey)) {
            return false;
        }
        if (!t.code.equals(code.trim())) {
            return false;
        }
        smsTickets.remove(ticket);
        return true;
    }

    /** 发给这个手机号的最后一个验证码（替身没有短信网关；测试和试用时从这里读） */
    public synchronized String lastSmsCode(String tel) {
        for (int i = sentSms.size() - 1; i >= 0; i--) {
            if (sentSms.get(i).tel.equals(tel)) {
                return sentSms.get(i).code;
            }
        }
        return null;
    }

    public synchronized List<SentSms> sentSms() {
        return new ArrayList<>(sentSms);
    }

    synchronized void markSmsVerified(String token, User user) {
        smsVerified.add(token + "|" + user.key());
    }

    synchronized boolean isSmsVerified(String token, User user) {
        return smsVerified.contains(token + "|" + user.key());
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- 防沉迷

    /** 记下一段使用时间（毫秒时间戳），返回今天还剩的毫秒数 */
    synchronized long recordUseAndRemain(User user, long begin, long end, long now) {
        School school = school(user.sl_id);
        long allowance = school == null ? 0 : school.wallowMinutes * 60_000L;
        ZoneId zone = ZoneId.systemDefault();
        if (begin > 0 && end > begin) {
            String day = LocalDate.ofInstant(Instant.ofEpochMilli(begin), zone).toString();
            wallowUsed.merge(user.key() + "|" + day, end - begin, Long::sum);
        }
        String today = LocalDate.ofInstant(Instant.ofEpochMilli(now), zone).toString();
        long used = wallowUsed.getOrDefault(user.key() + "|" + today, 0L);
        return Math.max(0, allowance - used);
    }

    // ---------------------------------------------------------------- 首页

    synchronized boolean isTipRead(User user, String iconName) {
        return readTips.contains(user.key() + "|" + iconName);
    }

    /** 点开第三行的一项：记为已读；没有这一项时返回 false */
    synchronized boolean markTipRead(User user, String iconName) {
        for (HomeItem item : content.home.down) {
            if (item.iconName != null && item.iconName.equals(iconName) && item.visibleTo(user)) {
                readTips.add(user.key() + "|" + iconName);
                return true;
            }
        }
        return false;
    }

    /** 这个用户还没处理的第一个弹窗，编号写进 instanceIdOut[0]；没有时为 null */
    synchronized Alert pendingAlert(User user, String[] instanceIdOut) {
        for (Alert alert : content.alerts) {
            if (!alert.visibleTo(user)) {
                continue;
            }
            String instanceId = alert.id + "-" + user.sl_id + "-" + user.userid;
            if (alertsHandled.containsKey(instanceId)) {
                continue;
            }
            alertInstances.put(instanceId, new String[]{user.sl_id, user.userid, alert.id});
            instanceIdOut[0] = instanceId;
            return alert;
        }
        return null;
    }

    /** 处理弹窗：编号不认识或学校不符时返回 false */
    synchronized boolean handleAlert(String schoolId, String instanceId, boolean isRead) {
        String[] owner = alertInstances.get(instanceId);
        if (owner == null || (schoolId != null && !schoolId.equals(owner[0]))) {
            return false;
        }
        alertsHandled.put(instanceId, isRead);
        return true;
    }

    /** 这个教师还没看过的第一条学习内容，带给他的提醒编号；没有时为 null */
    synchronized Object[] pendingLearning(User user) {
        for (Learning learning : content.teacherLearning) {
            String key = user.key() + "|" + learning.id;
            Integer instance = learningInstanceIds.get(key);
            if (instance == null) {
                instance = nextLearningInstance++;
                learningInstanceIds.put(key, instance);
                learningInstances.put(instance, new String[]{user.sl_id, user.userid, String.valueOf(learning.id)});
            }
            if (!learningHandled.contains(instance)) {
                return new Object[]{instance, learning};
            }
        }
        return null;
    }

    synchronized boolean handleLearning(String schoolId, int instance) {
        String[] owner = learningInstances.get(instance);
        if (owner == null || (schoolId != null && !schoolId.equals(owner[0]))) {
            return false;
        }
        learningHandled.add(instance);
        return true;
    }
}
