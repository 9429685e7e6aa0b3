/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类回答首页（App 的 FirstFragment）用到的接口，路径和 res/values/strings_paths.xml 里的
 * 同名字符串一致：
 *   shouye_method_get_info        首页三行模块和今天的课表（GET，参数在地址里）
 *   shouye_method_get_wx          微信绑定信息
 *   shouye_method_clean_tips      点开第三行的一项：记为已读，回 true
 *   shouye_method_show_alert      还没处理的弹窗提醒
 *   shouye_method_update_alert    处理弹窗（确定 / 取消）
 *   teacher_learning_get_data     教师学习提醒
 *   teacher_learning_update_data  教师学习提醒：稍后再看
 *   is_vip_url                    主页（HomeFragment）给家长查会员：data 为 0 是会员、2 不是会员（App 弹出会员介绍）
 * 回答的字段就是 App 的 bean 读的字段（HomePageJsonBean、Desktop*JsonBean、GetWxDataJsonBean、
 * HomeAlertSocketJsonBean、TeacherLearnJsonBean）。
 */
package com.example.schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Map;

/**
 * Answers the app's home-screen requests. register maps each path constant to one handler method,
 * and most handlers first look up the user in the shared SchoolData by school and user parameters.
 * When no user is found, they answer with a 404 status, an empty object or false. homeInfo builds
 * the three module rows, keeping only items visible to the user. For each bottom-row item already
 * marked read through cleanTips, it sets isnew to false and the unread count to zero. It also
 * highlights a lesson when the current local time falls inside that lesson's courseTime range.
 * showAlert and learning each report one pending item, and updateAlert and learningUpdate pass its
 * id back to SchoolData to settle it, answering with success and msg.
 */
class HomeHandler {

    static final String GET_INFO = "/data/phone/getHomeInfo.json";
    static final String GET_WX = "/data/phone/getWxBindInfo.json";
    static final String CLEAN_TIPS = "/data/phone/cleanHomeTips.save";
    static final String SHOW_ALERT = "/data/phone/getHomeAlert.json";
    static final String UPDATE_ALERT = "/data/phone/updateHomeAlert.save";
    static final String LEARNING_GET = "/data/phone/getTeacherLearning.json";
    static final String LEARNING_UPDATE = "/data/phone/updateTeacherLearning.save";
    static final String IS_VIP = "/data/phone/isVip.json";

    private final SchoolData data;

    HomeHandler(SchoolData data) {
        this.data = data;
    }

    void register(Map<String, SchoolServer.Route> routes) {
        routes.put(GET_INFO, this::homeInfo);
        routes.put(GET_WX, this::wxInfo);
        routes.put(CLEAN_TIPS, this::cleanTips);
        routes.put(SHOW_ALERT, this::showAlert);
        routes.put(UPDATE_ALERT, this::updateAlert);
        routes.put(LEARNING_GET, this::learning);
        routes.put(LEARNING_UPDATE, this::learningUpdate);
        routes.put(IS_VIP, this::isVip);
    }

    /** 参数：schoolid、userid；回 {status:200, msg, data}，data 为 "0"（会员）或 "2"（不是会员，App 弹出会员介绍） */
    private SchoolServer.Response isVip(Request req) {
        SchoolData.User user = data.user(req.firstParam("schoolid", "sl_id"), req.firstParam("userid", "userID"));
        if (user == null) {
            return SchoolServer.Response.status(404, "用户不存在");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("msg", "");
        answer.addProperty("data", "1".equals(user.vip) ? "0" : "2");
        return SchoolServer.Response.json(answer);
    }

    /** 参数：userID（或 userid）、sl_id；回 {up, addUp, middle, down, lessons}，按用户身份筛过 */
    private SchoolServer.Response homeInfo(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.firstParam("userID", "userid"));
        if (user == null) {
            return SchoolServer.Response.status(404, "用户不存在");
        }
        SchoolData.Home home = data.home();
        JsonArray up = new JsonArray();
        for (SchoolData.HomeItem item : home.up) {
            if (item.visibleTo(user)) {
                JsonObject o = new JsonObject();
                o.addProperty("mname", item.mname);
                o.addProperty("viewname", item.viewname);
                if (item.image != null) {
                    o.addProperty("image", item.image);
                }
                o.addProperty("param", LoginHandler.nz(item.param, ""));
                up.add(o);
            }
        }
        JsonArray middle = new JsonArray();
        for (SchoolData.HomeItem item : home.middle) {
            if (item.visibleTo(user)) {
                JsonObject o = new JsonObject();
                o.addProperty("mname", item.mname);
                o.addProperty("message", LoginHandler.nz(item.message, ""));
                if (item.image != null) {
                    o.addProperty("image", item.image);
                }
                o.addProperty("viewname", item.viewname);
                o.addProperty("param", LoginHandler.nz(item.param, ""));
                middle.add(o);
            }
        }
        JsonArray down = new JsonArray();
        for (SchoolData.HomeItem item : home.down) {
            if (item.visibleTo(user)) {
                boolean read = data.isTipRead(user, item.iconName);
                JsonObject o = new JsonObject();
                o.addProperty("iconName", item.iconName);
                o.addProperty("newContent", LoginHandler.nz(item.newContent, ""));
                o.addProperty("newDateStr", LoginHandler.nz(item.newDateStr, ""));
                o.addProperty("iconPath", LoginHandler.nz(item.iconPath, ""));
                o.addProperty("linkStr", item.linkStr);
                o.addProperty("param", LoginHandler.nz(item.param, ""));
                o.addProperty("isnew", item.isnew && !read);
                o.addProperty("unCount", read ? "0" : LoginHandler.nz(item.unCount, "0"));
                down.add(o);
            }
        }
        JsonArray lessons = new JsonArray();
        SchoolData.School school = data.school(user.sl_id);
        if (school != null) {
            LocalTime now = LocalTime.now();
            for (SchoolData.Lesson lesson : school.lessons) {
                JsonObject o = new JsonObject();
                o.addProperty("courseTime", lesson.courseTime);
                o.addProperty("courseName", lesson.courseName);
                o.addProperty("className", lesson.className);
                o.addProperty("highlighted", isNow(lesson.courseTime, now) ? "1" : "0");
                lessons.add(o);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("up", up);
        answer.add("addUp", new JsonArray());
        answer.add("middle", middle);
        answer.add("down", down);
        answer.add("lessons", lessons);
        return SchoolServer.Response.json(answer);
    }

    /** courseTime 形如 08:00-08:40；当前时间在这节课里时为 true */
    static boolean isNow(String courseTime, LocalTime now) {
        if (courseTime == null) {
            return false;
        }
        String[] range = courseTime.split("-");
        if (range.length != 2) {
            return false;
        }
        try {
            LocalTime begin = LocalTime.parse(range[0].trim());
            LocalTime end = LocalTime.parse(range[1].trim());
            return !now.isBefore(begin) && now.isBefore(end);
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** 参数：sl_id、userID；回 {wxflag, wxheadimgurl} */
    private SchoolServer.Response wxInfo(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.firstParam("userID", "userid"));
        if (user == null) {
            return SchoolServer.Response.status(404, "用户不存在");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("wxflag", LoginHandler.nz(user.wxflag, "0"));
        answer.addProperty("wxheadimgurl", LoginHandler.nz(user.wxheadimgurl, ""));
        return SchoolServer.Response.json(answer);
    }

    /** 参数：sl_id、userID、iconName；记为已读后回 true，否则 false */
    private SchoolServer.Response cleanTips(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.firstParam("userID", "userid"));
        boolean done = user != null && data.markTipRead(user, req.param("iconName"));
        return SchoolServer.Response.text(done ? "true" : "false");
    }

    /** 参数：schoolId、userid；回一条还没处理的弹窗，没有时回 {} */
    private SchoolServer.Response showAlert(Request req) {
        SchoolData.User user = data.user(req.firstParam("schoolId", "sl_id"), req.firstParam("userid", "userID"));
        JsonObject answer = new JsonObject();
        if (user == null) {
            return SchoolServer.Response.json(answer);
        }
        String[] instanceId = new String[1];
        SchoolData.Alert alert = data.pendingAlert(user, instanceId);
        if (alert != null) {
            SchoolData.School school = data.school(user.sl_id);
            String url = LoginHandler.nz(alert.positiveUrl, "");
            if (url.startsWith("/")) {
                // 站内网页：拼上本替身的学校地址
                url = req.siteAddress(school == null ? null : school.context) + url;
            }
            answer.addProperty("id", instanceId[0]);
            answer.addProperty("titleStr", alert.titleStr);
            answer.addProperty("messageStr", alert.messageStr);
            answer.addProperty("positiveStr", alert.positiveStr);
            answer.addProperty("positiveUrl", url);
            answer.addProperty("negativeStr", alert.negativeStr);
        }
        return SchoolServer.Response.json(answer);
    }

    /** 参数：schoolId、id（弹窗编号）、isRead（true / false） */
    private SchoolServer.Response updateAlert(Request req) {
        boolean done = data.handleAlert(req.param("schoolId"), req.param("id"), "true".equals(req.param("isRead")));
        return SchoolServer.Response.json(success(done, done ? "" : "没有这条提醒"));
    }

    /** 参数：sl_id、userID（GET）；教师有没看过的学习内容时回 {success:true, data:{id, contentName, description}} */
    private SchoolServer.Response learning(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.firstParam("userID", "userid"));
        JsonObject answer = new JsonObject();
        if (user == null || !"教师".equals(user.type)) {
            answer.addProperty("success", false);
            return SchoolServer.Response.json(answer);
        }
        Object[] pending = data.pendingLearning(user);
        if (pending == null) {
            answer.addProperty("success", false);
            return SchoolServer.Response.json(answer);
        }
        SchoolData.Learning learning = (SchoolData.Learning) pending[1];
        JsonObject item = new JsonObject();
        item.addProperty("id", (Integer) pending[0]);
        item.addProperty("contentName", learning.contentName);
        item.addProperty("description", learning.description);
        answer.addProperty("success", true);
        answer.add("data", item);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：schoolId、id（提醒编号） */
    private SchoolServer.Response learningUpdate(Request req) {
        int id = (int) LoginHandler.toLong(req.param("id"));
        boolean done = data.handleLearning(req.param("schoolId"), id);
        return SchoolServer.Response.json(success(done, done ? "" : "没有这条提醒"));
    }

    private static JsonObject success(boolean success, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("msg", msg);
        return answer;
    }
}
