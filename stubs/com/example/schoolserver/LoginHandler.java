/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类回答启动和登录用到的接口（App 的 LoginNewModel、LoadModel、SMSLoginModel、
 * SMSVerificationActvity、ISApplication、AppUpdateUtil）：
 *   /data/phone/phoneLoginNew.json                       账号密码登录，回登录标识 flag 和可登录的用户
 *   /data/login/sms/commons/sendBindUserSmsCodeApp.json  手机号登录：发验证码（param 是 AES 加密的 {"tocken","tel"}）
 *   /data/phone/phoneLoginByCheckCode.json               手机号登录：用验证码登录
 *   /data/phone/getInfoByTokenNew.json                   用登录凭证取用户配置（学校地址 webserverhttp 等）
 *   /data/phone/sendLoginSmsCheckCode.json               登录的短信二次验证：发验证码
 *   /data/phone/getWallowTime.json                       学生防沉迷：记使用时间，回剩余时间
 *   /data/phone/getVersionAndColor.json                  App 版本和主题色
 *   /data/phone/getDistrictVer.json                      地区学校库的版本
 *   /data/phone/getDistrictAndSchool.json                地区学校库
 * 回答的字段就是 App 的 bean 读的字段（LoginGetFlagJsonBean、LoginConfigJsonBean、SmsGetJsonBean、
 * GetSmsCodeJsonBean、AntiAddictionJsonBean、GetVersionAndColorJsonBean、ServerDbVersionJsonBean）。
 */
package com.example.schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LoginHandler {

    static final String PHONE_LOGIN = "/data/phone/phoneLoginNew.json";
    static final String SEND_BIND_USER_SMS = "/data/login/sms/commons/sendBindUserSmsCodeApp.json";
    static final String PHONE_LOGIN_BY_CODE = "/data/phone/phoneLoginByCheckCode.json";
    static final String INFO_BY_TOKEN = "/data/phone/getInfoByTokenNew.json";
    static final String SEND_LOGIN_SMS_CHECK = "/data/phone/sendLoginSmsCheckCode.json";
    static final String WALLOW_TIME = "/data/phone/getWallowTime.json";
    static final String VERSION_AND_COLOR = "/data/phone/getVersionAndColor.json";
    static final String DISTRICT_VER = "/data/phone/getDistrictVer.json";
    static final String DISTRICT_AND_SCHOOL = "/data/phone/getDistrictAndSchool.json";

    // 登录标识（InputUserAndPasswordActvity、LoadActivity）
    static final String FLAG_ERROR = "0";
    static final String FLAG_ONE_USER = "1";
    static final String FLAG_ONE_SCHOOL_USERS = "2";
    static final String FLAG_PHONE_SCHOOLS = "3";
    static final String FLAG_TEACHER_SCHOOLS = "4";
    static final String FLAG_SCHOOLS = "5";

    private final SchoolData data;

    LoginHandler(SchoolData data) {
        this.data = data;
    }

    void register(Map<String, SchoolServer.Route> routes) {
        routes.put(PHONE_LOGIN, this::phoneLogin);
        routes.put(SEND_BIND_USER_SMS, this::sendBindUserSms);
        routes.put(PHONE_LOGIN_BY_CODE, this::phoneLoginByCheckCode);
        routes.put(INFO_BY_TOKEN, this::infoByToken);
        routes.put(SEND_LOGIN_SMS_CHECK, this::sendLoginSmsCheck);
        routes.put(WALLOW_TIME, this::wallowTime);
        routes.put(VERSION_AND_COLOR, this::versionAndColor);
        routes.put(DISTRICT_VER, this::districtVersion);
        routes.put(DISTRICT_AND_SCHOOL, this::districtAndSchool);
    }

    // ---------------------------------------------------------------- 账号密码登录

    /** 参数：userID（登录名、手机号或用户编号）、slId（可选）、encryptFlag、pwd、appname */
    private SchoolServer.Response phoneLogin(Request req) {
        String input = req.param("userID");
        String schoolId = req.param("slId");
        String pwd = req.param("pwd");
        boolean md5 = "1".equals(req.param("encryptFlag"));
        if (input == null || input.isEmpty() || pwd == null || pwd.isEmpty()) {
            return SchoolServer.Response.json(flagError("请输入用户名和密码"));
        }
        List<SchoolData.User> accounts = data.findAccounts(input, schoolId);
        if (accounts.isEmpty()) {
            return SchoolServer.Response.json(flagError(schoolId == null || schoolId.isEmpty()
                    ? "用户名或密码错误" : "该学校下没有此用户"));
        }
        List<SchoolData.User> matched = new ArrayList<>();
        for (SchoolData.User u : accounts) {
            if (SchoolData.passwordMatches(u, pwd, md5)) {
                matched.add(u);
            }
        }
        if (matched.isEmpty()) {
            return SchoolServer.Response.json(flagError("用户名或密码错误"));
        }
        boolean byPhone = true;
        for (SchoolData.User u : matched) {
            if (!input.equals(u.tel)) {
                byPhone = false;
                break;
            }
        }
        return SchoolServer.Response.json(flagAnswer(req, matched, byPhone, false));
    }

    /**
     * 按找到的用户回登录标识：一个用户 1；同一学校几个用户 2（选用户）；
     * 几所学校时，用手机号登录 3、都是教师 4（输入手机号再选）、其余 5（选学校）。
     */
    private JsonObject flagAnswer(Request req, List<SchoolData.User> users, boolean byPhone, boolean smsLogin) {
        Set<String> schools = new LinkedHashSet<>();
        boolean allTeachers = true;
        for (SchoolData.User u : users) {
            schools.add(u.sl_id);
            if (!"教师".equals(u.type)) {
                allTeachers = false;
            }
        }
        String flag;
        if (users.size() == 1) {
            flag = FLAG_ONE_USER;
        } else if (schools.size() == 1) {
            flag = FLAG_ONE_SCHOOL_USERS;
        } else if (byPhone) {
            flag = FLAG_PHONE_SCHOOLS;
        } else if (allTeachers) {
            flag = FLAG_TEACHER_SCHOOLS;
        } else {
            flag = FLAG_SCHOOLS;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("msg", "");
        answer.addProperty("token", issueLoginToken(users));
        JsonArray result = new JsonArray();
        for (SchoolData.User u : users) {
            SchoolData.School school = data.school(u.sl_id);
            JsonObject item = new JsonObject();
            item.addProperty("schoolid", u.sl_id);
            item.addProperty("schoolname", school == null ? "" : school.name);
            item.addProperty("userid", u.userid);
            item.addProperty("username", u.name);
            item.addProperty("usertype", u.type);
            item.addProperty("tel", u.tel == null ? "" : u.tel);
            item.addProperty("webServerHttp", req.siteAddress(school == null ? null : school.context));
            String mix = webPassword(u);
            if (smsLogin) {
                // 短信登录的结果里，App 先用短信密钥解开 mixPassword
                mix = encrypt(mix, data.keys().sms);
            }
            item.addProperty("mixPassword", mix);
            result.add(item);
        }
        answer.add("result", result);
        return answer;
    }

    private static JsonObject flagError(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", FLAG_ERROR);
        answer.addProperty("msg", msg);
        return answer;
    }

    // ---------------------------------------------------------------- 登录凭证

    /** 登录凭证：用服务器密钥加密的 {可登录的用户, 签发时间}，服务器重启后仍可核对 */
    String issueLoginToken(List<SchoolData.User> users) {
        JsonObject token = new JsonObject();
        token.addProperty("n", data.newToken());
        JsonArray keys = new JsonArray();
        for (SchoolData.User u : users) {
            keys.add(u.key());
        }
        token.add("u", keys);
        token.addProperty("t", System.currentTimeMillis());
        return encrypt(token.toString(), data.keys().web);
    }

    /** 凭证有效且包含这个用户时返回 true */
    boolean tokenCovers(String token, SchoolData.User user) {
        if (token == null || token.isEmpty() || user == null) {
            return false;
        }
        try {
            JsonObject object = JsonParser.parseString(AesCodec.decryptUrlSafe(token, data.keys().web)).getAsJsonObject();
            long issued = object.get("t").getAsLong();
            if (System.currentTimeMillis() - issued > SchoolData.TOKEN_VALID_MILLIS) {
                return false;
            }
            for (JsonElement e : object.getAsJsonArray("u")) {
                if (user.key().equals(e.getAsString())) {
                    return true;
                }
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
        return false;
    }

    /** 给网页用的加密密码（App 把它作为 t 参数拼进网页地址） */
    String webPassword(SchoolData.User user) {
        return encrypt(user.password, data.keys().web);
    }

    static String encrypt(String plain, String key) {
        try {
            return AesCodec.encryptUrlSafe(plain == null ? "" : plain, key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES 加密失败", e);
        }
    }

    // ---------------------------------------------------------------- 手机号 + 验证码登录

    /** 参数：param（AES 加密的 {"tocken":..., "tel":...}）、appname；回 {code, msg, token} */
    private SchoolServer.Response sendBindUserSms(Request req) {
        String param = req.param("param");
        String tel;
        try {
            JsonObject plain = JsonParser.parseString(AesCodec.decryptUrlSafe(param, data.keys().sms)).getAsJsonObject();
            tel = plain.has("tel") && !plain.get("tel").isJsonNull() ? plain.get("tel").getAsString().trim() : "";
        } catch (GeneralSecurityException | RuntimeException e) {
            return SchoolServer.Response.json(smsAnswer(1, "请求参数无法解析，请升级到最新版本", null));
        }
        if (!tel.matches("1\\d{10}")) {
            return SchoolServer.Response.json(smsAnswer(2, "请输入正确的手机号", null));
        }
        if (data.usersByTel(tel).isEmpty()) {
            return SchoolServer.Response.json(smsAnswer(3, "该手机号没有绑定用户", null));
        }
        String ticket = data.issueSmsCode(tel, null, "手机号登录");
        return SchoolServer.Response.json(smsAnswer(0, "验证码已发送至" + maskTel(tel), ticket));
    }

    private static JsonObject smsAnswer(int code, String msg, String token) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (token != null) {
            answer.addProperty("token", token);
        }
        return answer;
    }

    /** 参数：tel、checkCode、token（发码时回的凭证）、appname；回登录标识，mixPassword 用短信密钥加密 */
    private SchoolServer.Response phoneLoginByCheckCode(Request req) {
        String tel = req.param("tel");
        String code = req.param("checkCode");
        String ticket = req.param("token");
        if (tel == null || tel.isEmpty() || code == null || code.isEmpty()) {
            return SchoolServer.Response.json(flagError("请输入手机号和验证码"));
        }
        if (!data.checkSmsCode(ticket, code, tel, null)) {
            return SchoolServer.Response.json(flagError("验证码错误或已过期，请重新获取"));
        }
        List<SchoolData.User> users = data.usersByTel(tel);
        if (users.isEmpty()) {
            return SchoolServer.Response.json(flagError("该手机号没有绑定用户"));
        }
        return SchoolServer.Response.json(flagAnswer(req, users, true, true));
    }

    // ---------------------------------------------------------------- 登录后的配置

    /**
     * 参数：token、sl_id、userID、language、version、appname，短信二次验证时还有
     * loginSmsToken、loginSmsCode。回 LoginConfigJsonBean 的字段；flag 是字符串 "1"/"0"。
     */
    private SchoolServer.Response infoByToken(Request req) {
        String schoolId = req.param("sl_id");
        String userId = req.param("userID");
        SchoolData.User user = data.user(schoolId, userId);
        SchoolData.School school = data.school(schoolId);
        String token = req.param("token");
        if (user == null || school == null) {
            return SchoolServer.Response.json(flagError("用户不存在，请重新登录"));
        }
        if (!tokenCovers(token, user)) {
            return SchoolServer.Response.json(flagError("登录已失效，请重新登录"));
        }
        String address = req.siteAddress(school.context);
        if (user.mustChangePwd) {
            JsonObject answer = flagError("您的密码过于简单，请修改密码后重新登录");
            answer.addProperty("errorPswCheck", "1");
            answer.addProperty("webserverhttp", address);
            return SchoolServer.Response.json(answer);
        }
        if (user.smsCheck && !data.isSmsVerified(token, user)) {
            String smsToken = req.param("loginSmsToken");
            String smsCode = req.param("loginSmsCode");
            boolean tried = smsCode != null && !smsCode.isEmpty();
            if (tried && data.checkSmsCode(smsToken, smsCode, null, user.key())) {
                data.markSmsVerified(token, user);
            } else {
                JsonObject answer = flagError(tried ? "验证码错误或已过期，请重新获取" : "为了账号安全，请进行短信验证");
                answer.addProperty("loginSmsCheck", "1");
                answer.addProperty("loginCheckTel", user.tel == null ? "" : user.tel);
                return SchoolServer.Response.json(answer);
            }
        }
        String language = req.param("language");
        if (language != null && !language.isEmpty()) {
            data.setLanguage(user, language);
        }
        return SchoolServer.Response.json(config(req, user, school, address));
    }

    private JsonObject config(Request req, SchoolData.User user, SchoolData.School school, String address) {
        JsonObject c = new JsonObject();
        c.addProperty("flag", "1");
        c.addProperty("msg", "");
        c.addProperty("vip", nz(user.vip, "0"));
        c.addProperty("sl_name", school.name);
        c.addProperty("username", user.name);
        c.addProperty("posname", nz(user.posname, ""));
        c.addProperty("wxheadimgurl", nz(user.wxheadimgurl, ""));
        c.addProperty("wxflag", nz(user.wxflag, "0"));
        c.addProperty("rigthid", nz(user.rightId, ""));
        c.addProperty("yearColor", nz(school.yearColor, ""));
        c.addProperty("btnColor", nz(school.btnColor, ""));
        c.addProperty("webserverhttp", address);
        c.addProperty("usertype", user.type);
        c.addProperty("phone", nz(user.tel, ""));
        c.addProperty("photo", nz(user.photo, ""));
        c.addProperty("appphoto", nz(user.photo, ""));
        c.addProperty("version", nz(school.edition, ""));
        c.addProperty("testversion", nz(school.testVersion, "0"));
        c.addProperty("chatType", nz(school.chatType, "0"));
        JsonArray chatAd = new JsonArray();
        for (String ad : school.chatAd) {
            chatAd.add(ad);
        }
        c.add("chatAd", chatAd);
        c.addProperty("chatAdStatus", nz(school.chatAdStatus, "0"));
        c.addProperty("autoLoginChat", nz(school.autoLoginChat, "0"));
        c.addProperty("chatPayMoney", nz(school.chatPayMoney, "0"));
        c.addProperty("mainUrl", nz(school.mainUrl, ""));
        c.add("adList", new JsonArray());
        c.addProperty("phoneFlag", school.phoneFlag);
        c.addProperty("groupid", nz(user.groupid, ""));
        c.addProperty("installtype", data.appVersion().installtype);
        c.addProperty("language", nz(user.language, "zh-rCN"));
        c.addProperty("showWeixin", school.showWeixin);
        JsonArray switchList = new JsonArray();
        List<SchoolData.User> accounts = data.sameOwnerAccounts(user);
        if (accounts.size() > 1) {
            for (SchoolData.User u : accounts) {
                SchoolData.School s = data.school(u.sl_id);
                JsonObject item = new JsonObject();
                item.addProperty("schoolId", u.sl_id);
                item.addProperty("schoolName", s == null ? "" : s.name);
                item.addProperty("userId", u.userid);
                item.addProperty("password", encrypt(u.password, data.keys().userSwitch));
                item.addProperty("image", nz(u.photo, ""));
                item.addProperty("current", u == user ? 1 : 0);
                switchList.add(item);
            }
        }
        c.add("userSwitch", switchList);
        return c;
    }

    /** 参数：sl_id、userNo；回 {token, msg}（GetSmsCodeJsonBean） */
    private SchoolServer.Response sendLoginSmsCheck(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.param("userNo"));
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("msg", "用户不存在");
            return SchoolServer.Response.json(answer);
        }
        if (user.tel == null || user.tel.isEmpty()) {
            answer.addProperty("msg", "该用户没有绑定手机号，请联系学校管理员");
            return SchoolServer.Response.json(answer);
        }
        String ticket = data.issueSmsCode(user.tel, user.key(), "登录验证");
        answer.addProperty("token", ticket);
        answer.addProperty("msg", "验证码已发送至" + maskTel(user.tel));
        return SchoolServer.Response.json(answer);
    }

    static String maskTel(String tel) {
        if (tel == null || tel.length() < 7) {
            return tel;
        }
        return tel.substring(0, 3) + "****" + tel.substring(7);
    }

    // ---------------------------------------------------------------- 防沉迷、版本、地区学校库

    /** 参数：sl_id、userid、begintime、endtime（上次使用的起止毫秒）；回 {remainTime}（毫秒，字符串） */
    private SchoolServer.Response wallowTime(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.param("userid"));
        if (user == null) {
            return SchoolServer.Response.status(404, "用户不存在");
        }
        long remain = data.recordUseAndRemain(user, toLong(req.param("begintime")),
                toLong(req.param("endtime")), System.currentTimeMillis());
        JsonObject answer = new JsonObject();
        answer.addProperty("remainTime", String.valueOf(remain));
        return SchoolServer.Response.json(answer);
    }

    /** 参数：sl_id、userID（可选）、appname */
    private SchoolServer.Response versionAndColor(Request req) {
        SchoolData.AppVersion v = data.appVersion();
        SchoolData.School school = data.school(req.param("sl_id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("version", v.version);
        answer.addProperty("testversion", nz(v.testversion, ""));
        answer.addProperty("installtype", v.installtype);
        answer.addProperty("privacyPolicyVersion", v.privacyPolicyVersion);
        if (v.downloadUrl != null && !v.downloadUrl.isEmpty()) {
            answer.addProperty("downloadUrl", v.downloadUrl);
        }
        answer.addProperty("yearColor", school != null && school.yearColor != null ? school.yearColor : v.yearColor);
        return SchoolServer.Response.json(answer);
    }

    private SchoolServer.Response districtVersion(Request req) {
        JsonObject answer = new JsonObject();
        answer.addProperty("version", data.districtVersion());
        return SchoolServer.Response.json(answer);
    }

    /** 回 {District, School, SchoolEdu}；教育局（站点 isedu）列在 SchoolEdu */
    private SchoolServer.Response districtAndSchool(Request req) {
        JsonArray districts = new JsonArray();
        for (SchoolData.District d : data.districts()) {
            JsonObject item = new JsonObject();
            item.addProperty("dt_id", d.dt_id);
            item.addProperty("dt_name", d.dt_name);
            item.addProperty("dt_order", d.dt_order);
            item.addProperty("dt_pid", d.dt_pid);
            districts.add(item);
        }
        JsonArray schools = new JsonArray();
        JsonArray eduList = new JsonArray();
        for (SchoolData.School s : data.schools()) {
            JsonObject item = new JsonObject();
            item.addProperty("cs_district", s.district);
            item.addProperty("cs_name", s.name);
            item.addProperty("cs_show", nz(s.show, "1"));
            item.addProperty("sl_id", s.sl_id);
            if ("isedu".equals(s.context)) {
                eduList.add(item);
            } else {
                schools.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("District", districts);
        answer.add("School", schools);
        answer.add("SchoolEdu", eduList);
        return SchoolServer.Response.json(answer);
    }

    static long toLong(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String nz(String value, String fallback) {
        return value == null ? fallback : value;
    }
}
