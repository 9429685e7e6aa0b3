/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类回答设置一类页面用到的接口，路径和 res/values/strings_paths.xml 里的同名字符串一致：
 *   method_get_psd_rule           密码规则（App 的 ChangePsdModel.getPwdRule；回 FlagJsonBean：flag 布尔、msg、result 为正则）
 *   method_change_psd             修改密码（ChangePsdModel.changePsd；回 IntFlagJsonBean：flag "1"/"0"、msg）：
 *                                 核对原密码和规则后改掉数据里的密码，此后用新密码登录，旧密码不再能登录
 *   method_get_contactus_phone    联系我们的电话（ContactusPhoneListActivity；回 {status, msg, data:[{username, phone}]}）
 *   method_get_phone_school       通讯录可选的学校（PhonePersonModel；回 [{schoolId, schoolName}]）
 *   method_get_phone_group        通讯录的分组（回 {list:[{sj_Name, sj_ID}]}，第一项是“全部”）
 *   method_get_phone_person_list  通讯录的人员（回 {list:[PhonePersonJsonBean 的字段], notShowNumberApp}）
 * 通讯录的人就是数据文件里的用户：教师看得到全校，家长和学生只看得到教师；教育局看得到本区的学校。
 * 联系电话和密码规则是本类自己的初始数据。
 */
package com.example.schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SettingsHandler {

    static final String GET_PSD_RULE = "/data/phone/getPsdRule.json";
    static final String CHANGE_PSD = "/data/phone/changePsd.save";
    static final String CONTACTUS_PHONE = "/data/phone/getContactusPhone.json";
    static final String PHONE_SCHOOL = "/data/phone/contact/getSchool.json";
    static final String PHONE_GROUP = "/data/phone/contact/getGroup.json";
    static final String PHONE_PERSON_LIST = "/data/phone/contact/getPersonList.json";

    /** 密码规则：6 到 15 位，字母和数字都要有 */
    static final String PSD_RULE = "^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,15}$";
    static final String PSD_RULE_MSG = "密码须为6-15位，且同时包含字母和数字";

    /** 通讯录的分组：名称、编号、分组里的身份（电话簿打开网页，不筛人） */
    static final String GROUP_ALL = "全部";
    static final String GROUP_BOOK = "电话簿";
    private static final String[][] GROUPS = {
            {GROUP_ALL, "-1", null},
            {"教师", "1", "教师"},
            {"家长", "2", "家长"},
            {"学生", "3", "学生"},
            {GROUP_BOOK, "0", null},
    };

    private final SchoolData data;
    /** 各学校联系我们的电话：学校编号 -> [名称, 电话] */
    private final Map<String, List<String[]>> contactus = new HashMap<>();

    SettingsHandler(SchoolData data) {
        this.data = data;
        contactus.put("10001", Arrays.asList(
                new String[]{"南山实验小学招生办", "0755-26000001"},
                new String[]{"平台客服", "4008001234"}));
        contactus.put("10002", Arrays.<String[]>asList(
                new String[]{"福田阳光中学教务处", "0755-83000002"}));
    }

    void register(Map<String, SchoolServer.Route> routes) {
        routes.put(GET_PSD_RULE, this::psdRule);
        routes.put(CHANGE_PSD, this::changePsd);
        routes.put(CONTACTUS_PHONE, this::contactusPhone);
        routes.put(PHONE_SCHOOL, this::phoneSchool);
        routes.put(PHONE_GROUP, this::phoneGroup);
        routes.put(PHONE_PERSON_LIST, this::phonePersonList);
    }

    // ---------------------------------------------------------------- 密码

    /** 参数：sl_id、userID */
    private SchoolServer.Response psdRule(Request req) {
        JsonObject answer = new JsonObject();
        if (data.user(req.param("sl_id"), req.param("userID")) == null) {
            answer.addProperty("flag", false);
            answer.addProperty("msg", "用户不存在");
            return SchoolServer.Response.json(answer);
        }
        answer.addProperty("flag", true);
        answer.addProperty("msg", PSD_RULE_MSG);
        answer.addProperty("result", PSD_RULE);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：sl_id、userID、oldpwd、newpwd（明文） */
    private SchoolServer.Response changePsd(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.param("userID"));
        String oldPwd = req.param("oldpwd");
        String newPwd = req.param("newpwd");
        if (user == null) {
            return flag("0", "用户不存在");
        }
        if (newPwd == null || !newPwd.matches(PSD_RULE)) {
            return flag("0", PSD_RULE_MSG);
        }
        synchronized (data) {
            if (!SchoolData.passwordMatches(user, oldPwd, false)) {
                return flag("0", "原密码错误");
            }
            user.password = newPwd;
            user.mustChangePwd = false;
        }
        return flag("1", "密码修改成功，请用新密码重新登录");
    }

    private static SchoolServer.Response flag(String flag, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("msg", msg);
        return SchoolServer.Response.json(answer);
    }

    // ---------------------------------------------------------------- 联系我们

    /** 参数：schoolid */
    private SchoolServer.Response contactusPhone(Request req) {
        String schoolId = req.param("schoolid");
        JsonObject answer = new JsonObject();
        if (data.school(schoolId) == null) {
            answer.addProperty("status", 404);
            answer.addProperty("msg", "学校不存在");
            return SchoolServer.Response.json(answer);
        }
        JsonArray list = new JsonArray();
        for (String[] c : contactus.getOrDefault(schoolId, new ArrayList<>())) {
            JsonObject item = new JsonObject();
            item.addProperty("username", c[0]);
            item.addProperty("phone", c[1]);
            list.add(item);
        }
        answer.addProperty("status", 200);
        answer.addProperty("msg", "");
        answer.add("data", list);
        return SchoolServer.Response.json(answer);
    }

    // ---------------------------------------------------------------- 通讯录

    /** 参数：sl_id、userID；本校用户只有本校，教育局有本区的学校 */
    private SchoolServer.Response phoneSchool(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.param("userID"));
        JsonArray list = new JsonArray();
        if (user == null) {
            return SchoolServer.Response.json(list);
        }
        SchoolData.School own = data.school(user.sl_id);
        for (SchoolData.School s : data.schools()) {
            boolean visible = s == own
                    || ("isedu".equals(own.context) && s.district != null && s.district.equals(own.district));
            if (visible) {
                JsonObject item = new JsonObject();
                item.addProperty("schoolId", s.sl_id);
                item.addProperty("schoolName", s.name);
                list.add(item);
            }
        }
        return SchoolServer.Response.json(list);
    }

    /** 参数：sl_id、userID、select_slid（可选） */
    private SchoolServer.Response phoneGroup(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.param("userID"));
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        if (user != null && canSee(user, req.param("select_slid", user.sl_id))) {
            for (String[] g : GROUPS) {
                if (g[2] != null && !"教师".equals(user.type) && !"教师".equals(g[2])) {
                    continue; // 家长和学生只看得到教师
                }
                JsonObject item = new JsonObject();
                item.addProperty("sj_Name", g[0]);
                item.addProperty("sj_ID", g[1]);
                list.add(item);
            }
        }
        answer.add("list", list);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：sl_id、userID、subject（分组名）、subjectId（分组编号）、select_slid（可选） */
    private SchoolServer.Response phonePersonList(Request req) {
        SchoolData.User user = data.user(req.param("sl_id"), req.param("userID"));
        JsonObject answer = new JsonObject();
        if (user == null) {
            return SchoolServer.Response.status(404, "用户不存在");
        }
        String schoolId = req.param("select_slid", user.sl_id);
        String groupType = null;
        String subjectId = req.param("subjectId", "-1");
        for (String[] g : GROUPS) {
            if (g[1].equals(subjectId)) {
                groupType = g[2];
            }
        }
        JsonArray list = new JsonArray();
        if (canSee(user, schoolId)) {
            for (SchoolData.User u : data.users()) {
                if (!schoolId.equals(u.sl_id)) {
                    continue;
                }
                if (groupType != null && !groupType.equals(u.type)) {
                    continue;
                }
                if (!"教师".equals(user.type) && !"教师".equals(u.type)) {
                    continue; // 家长和学生只看得到教师
                }
                JsonObject item = new JsonObject();
                item.addProperty("sl_id", u.sl_id);
                item.addProperty("t_No", u.userid);
                item.addProperty("t_Name", u.name);
                item.addProperty("t_Mobil1", u.tel == null ? "" : u.tel);
                item.addProperty("t_Mobil2", "");
                item.addProperty("t_ShortMobil", "");
                item.addProperty("t_Photo", u.photo == null ? "" : u.photo);
                item.addProperty("identityName", "");
                item.addProperty("isFriend", false);
                list.add(item);
            }
        }
        answer.add("list", list);
        answer.addProperty("notShowNumberApp", 0);
        return SchoolServer.Response.json(answer);
    }

    /** 用户能看这所学校的通讯录：本校，或教育局看本区的学校 */
    private boolean canSee(SchoolData.User user, String schoolId) {
        if (user.sl_id.equals(schoolId)) {
            return true;
        }
        SchoolData.School own = data.school(user.sl_id);
        SchoolData.School other = data.school(schoolId);
        return own != null && other != null && "isedu".equals(own.context)
                && own.district != null && own.district.equals(other.district);
    }
}
