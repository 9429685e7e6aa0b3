/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类回答定位考勤用到的接口，路径和 res/values/strings_paths.xml 里的同名字符串一致
 * （考勤手机的 myis_kaoqin_check_phone_id 等由 WebHandler 回答）：
 *   method_get_kaoqin_groups        用户所在的考勤分组：{status, msg, data:{isadmin, list:[{id, groupname}]}}
 *   method_get_kaoqin_all_groups    管理员管的全部分组：{status, msg, data:[{groupid, groupname}]}
 *   method_get_place_info           分组的考勤地点和下一次打卡：data:{kaoqinsetid, dakaflag, kaoqinset, photosFlag,
 *                                   lplist:[{ap_id, ap_name, ap_longitude, ap_latitude, ap_site, ap_scope, ap_group, ap_userid, ap_time}]}
 *   method_request_location_daka    打卡（multipart，可带照片 files）：data:{flag, continueflag}；
 *                                   地点不在分组里、离地点超过它的半径（ap_scope 米）或今天的打卡已做完时 flag 为 "0"
 *   method_request_set_kaoqin_place 管理员给分组加考勤地点：data "1" 成功，"2" 地点已满（MAX_PLACES 个）
 *   method_get_kaoqin_history       今天的打卡记录：data:{kaoqinset, username, kaoqinsetid, currentDate, groupname, photo,
 *                                   buttonStatus（0 还能打卡，2 今天已做完）, recordlist:[{site, time, kaoqin, flashFlag}]}
 *   method_home_school_guardian_groups  家校路线的区域类型：[{type, typeName, isEdit}]
 *   method_home_school_guardian_data    本校某类型的围栏（分页 FENCE_PAGE_SIZE 个，给 id 时只回那一个）：
 *                                       {success, message, data:[{id, areaName, areaScope, areaStatus, areaLocationVOS:[{longitude, latitude}]}]}
 *                                       areaStatus "0" 圆形（一个中心点，areaScope 米），"1" 多边形（各个角）
 *   method_home_school_guardian_set     新建或修改围栏（param 是 HomeSchoolRouteSetBean 的 JSON）：{success, message}
 *   method_home_school_guardian_delete  删除围栏（slId、userId、id）：{success, message}
 * 每个分组一天要打的卡是 CLOCKS（上班、下班）；考勤分组、成员、管理员和地点是本类自己的初始数据。
 */
package com.example.schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KaoqinHandler {

    static final String GROUPS = "/data/phone/kaoqin/getGroups.json";
    static final String ALL_GROUPS = "/data/phone/kaoqin/getAllGroups.json";
    static final String PLACE_INFO = "/data/phone/kaoqin/getPlaceInfo.json";
    static final String DAKA = "/data/phone/kaoqin/locationDaka.save";
    static final String SET_PLACE = "/data/phone/kaoqin/setKaoqinPlace.save";
    static final String HISTORY = "/data/phone/kaoqin/getHistory.json";
    static final String FENCE_GROUPS = "/data/phone/guardian/getGroups.json";
    static final String FENCE_DATA = "/data/phone/guardian/getData.json";
    static final String FENCE_SET = "/data/phone/guardian/setData.save";
    static final String FENCE_DELETE = "/data/phone/guardian/deleteData.save";
    static final int FENCE_PAGE_SIZE = 10;

    /** 一天要打的卡 */
    static final String[] CLOCKS = {"上班", "下班"};
    /** 一个分组最多的考勤地点数 */
    static final int MAX_PLACES = 5;
    /** 地球半径（米），算两点距离用 */
    private static final double EARTH_RADIUS = 6371000;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** 一个考勤地点 */
    public static class Place {
        public final String id;
        public final String group;
        public final String name;
        public final double longitude;
        public final double latitude;
        public final String site;
        public final double scope;
        final String userId;
        final String time;

        Place(String id, String group, String name, double longitude, double latitude, String site, double scope,
              String userId, String time) {
            this.id = id;
            this.group = group;
            this.name = name;
            this.longitude = longitude;
            this.latitude = latitude;
            this.site = site;
            this.scope = scope;
            this.userId = userId;
            this.time = time;
        }
    }

    /** 一次打卡 */
    public static class Daka {
        public final String userKey;
        public final String group;
        public final String placeId;
        public final String clock;
        public final String site;
        public final double longitude;
        public final double latitude;
        public final LocalDateTime time;
        public final byte[] photo;

        Daka(String userKey, String group, String placeId, String clock, String site, double longitude,
             double latitude, LocalDateTime time, byte[] photo) {
            this.userKey = userKey;
            this.group = group;
            this.placeId = placeId;
            this.clock = clock;
            this.site = site;
            this.longitude = longitude;
            this.latitude = latitude;
            this.time = time;
            this.photo = photo;
        }
    }

    /** 一个考勤分组 */
    static class Group {
        final String schoolId;
        final String id;
        final String name;
        final boolean photos;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> admins = new LinkedHashSet<>();

        Group(String schoolId, String id, String name, boolean photos) {
            this.schoolId = schoolId;
            this.id = id;
            this.name = name;
            this.photos = photos;
        }
    }

    private final SchoolData data;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Place> places = new ArrayList<>();
    private final List<Daka> dakas = new ArrayList<>();
    private int nextPlaceId = 1;
    /** 家校路线的围栏（学校、类型、名称、范围、形状、各点），JSON 原样存着回给 App */
    private final List<JsonObject> fences = new ArrayList<>();
    private int nextFenceId = 1;

    KaoqinHandler(SchoolData data) {
        this.data = data;
        Group teachers = group("10001", "1", "教师考勤组", false);
        teachers.members.add("T1001");
        teachers.members.add("T1002");
        teachers.members.add("T1004");
        teachers.admins.add("T1003");
        Group office = group("10001", "2", "行政考勤组", true);
        office.members.add("T1003");
        office.admins.add("T1003");
        addPlace("1", "学校正门", 116.397128, 39.916527, "北京市东城区东华门街道学校正门", 200, "T1003");
        addPlace("1", "教学楼", 116.403963, 39.915119, "北京市东城区东华门街道教学楼", 100, "T1003");
        JsonObject gate = new JsonObject();
        gate.addProperty("slId", "10001");
        gate.addProperty("userId", "T1003");
        gate.addProperty("areaType", "1");
        gate.addProperty("areaName", "学校");
        gate.addProperty("areaScope", "300");
        gate.addProperty("areaSite", "北京市东城区东华门街道学校正门");
        JsonArray points = new JsonArray();
        JsonObject center = new JsonObject();
        center.addProperty("areaStatus", "0");
        center.addProperty("longitude", "116.397128");
        center.addProperty("latitude", "39.916527");
        points.add(center);
        gate.add("areaLocationVOS", points);
        saveFence(gate);
        addPlace("2", "行政楼", 116.397128, 39.916527, "北京市东城区东华门街道行政楼", 150, "T1003");
    }

    private Group group(String schoolId, String id, String name, boolean photos) {
        Group g = new Group(schoolId, id, name, photos);
        groups.put(id, g);
        return g;
    }

    private Place addPlace(String group, String name, double lng, double lat, String site, double scope, String userId) {
        Place p = new Place(String.valueOf(nextPlaceId++), group, name, lng, lat, site, scope, userId,
                LocalDateTime.now().format(TIME));
        places.add(p);
        return p;
    }

    void register(Map<String, SchoolServer.Route> routes) {
        routes.put(GROUPS, this::groups);
        routes.put(ALL_GROUPS, this::allGroups);
        routes.put(PLACE_INFO, this::placeInfo);
        routes.put(DAKA, this::daka);
        routes.put(SET_PLACE, this::setPlace);
        routes.put(HISTORY, this::history);
        routes.put(FENCE_GROUPS, this::fenceGroups);
        routes.put(FENCE_DATA, this::fenceData);
        routes.put(FENCE_SET, this::fenceSet);
        routes.put(FENCE_DELETE, this::fenceDelete);
    }

    // ---------------------------------------------------------------- 给测试和试用看、改的数据

    public synchronized List<Daka> dakas() {
        return new ArrayList<>(dakas);
    }

    public synchronized List<Place> places(String group) {
        List<Place> list = new ArrayList<>();
        for (Place p : places) {
            if (p.group.equals(group)) {
                list.add(p);
            }
        }
        return list;
    }

    /** 把用户加进分组（学校的考勤设置） */
    public synchronized void addMember(String groupId, String userId) {
        groups.get(groupId).members.add(userId);
    }

    /** 让用户管理这个分组 */
    public synchronized void addAdmin(String groupId, String userId) {
        groups.get(groupId).admins.add(userId);
    }

    // ---------------------------------------------------------------- 接口

    private synchronized SchoolServer.Response groups(Request req) {
        String schoolId = req.param("sl_id");
        String userId = req.param("userid");
        JsonArray list = new JsonArray();
        boolean admin = false;
        for (Group g : groups.values()) {
            if (!g.schoolId.equals(schoolId)) {
                continue;
            }
            admin |= g.admins.contains(userId);
            if (g.members.contains(userId)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                o.addProperty("groupname", g.name);
                list.add(o);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("isadmin", admin ? "1" : "0");
        d.add("list", list);
        return ok(d);
    }

    private synchronized SchoolServer.Response allGroups(Request req) {
        String schoolId = req.param("sl_id");
        String userId = req.param("userid");
        JsonArray list = new JsonArray();
        for (Group g : groups.values()) {
            if (g.schoolId.equals(schoolId) && g.admins.contains(userId)) {
                JsonObject o = new JsonObject();
                o.addProperty("groupid", g.id);
                o.addProperty("groupname", g.name);
                list.add(o);
            }
        }
        return ok(list);
    }

    private synchronized SchoolServer.Response placeInfo(Request req) {
        Group g = groups.get(req.param("ap_group"));
        String userId = req.param("userid");
        if (g == null || !g.schoolId.equals(req.param("sl_id"))
                || !(g.members.contains(userId) || g.admins.contains(userId))) {
            return fail("没有这个考勤分组");
        }
        JsonArray lplist = new JsonArray();
        for (Place p : places(g.id)) {
            lplist.add(placeJson(p));
        }
        int done = todayDakas(SchoolData.User.key(g.schoolId, userId), g.id).size();
        JsonObject d = new JsonObject();
        d.addProperty("kaoqinsetid", g.id + "-" + done);
        boolean canDaka = g.members.contains(userId) && done < CLOCKS.length;
        d.addProperty("dakaflag", canDaka ? "1" : "0");
        d.addProperty("kaoqinset", canDaka ? CLOCKS[done] + "打卡" : "今日打卡已完成");
        d.addProperty("photosFlag", g.photos ? "1" : "0");
        d.add("lplist", lplist);
        return ok(d);
    }

    private static JsonObject placeJson(Place p) {
        JsonObject o = new JsonObject();
        o.addProperty("ap_id", p.id);
        o.addProperty("ap_name", p.name);
        o.addProperty("ap_longitude", String.valueOf(p.longitude));
        o.addProperty("ap_latitude", String.valueOf(p.latitude));
        o.addProperty("ap_site", p.site);
        o.addProperty("ap_scope", String.valueOf((int) p.scope));
        o.addProperty("ap_group", p.group);
        o.addProperty("ap_userid", p.userId);
        o.addProperty("ap_time", p.time);
        return o;
    }

    /** 参数：sl_id、userid、groupid、ap_id、longitude、latitude、site、kaoqinsetid、phonemac、uuid、phonetype、version；可带 files */
    private synchronized SchoolServer.Response daka(Request req) {
        Group g = groups.get(req.param("groupid"));
        String userId = req.param("userid");
        if (g == null || !g.schoolId.equals(req.param("sl_id")) || !g.members.contains(userId)) {
            return dakaAnswer("0", "0", "你不在这个考勤分组里");
        }
        Place place = null;
        for (Place p : places(g.id)) {
            if (p.id.equals(req.param("ap_id"))) {
                place = p;
            }
        }
        if (place == null) {
            return dakaAnswer("0", "0", "没有这个考勤地点");
        }
        double lng;
        double lat;
        try {
            lng = Double.parseDouble(req.param("longitude"));
            lat = Double.parseDouble(req.param("latitude"));
        } catch (RuntimeException e) {
            return dakaAnswer("0", "0", "没有定位");
        }
        if (distance(lat, lng, place.latitude, place.longitude) > place.scope) {
            return dakaAnswer("0", "0", "不在考勤范围内");
        }
        String userKey = SchoolData.User.key(g.schoolId, userId);
        int done = todayDakas(userKey, g.id).size();
        if (done >= CLOCKS.length) {
            return dakaAnswer("0", "0", "今天的打卡已做完");
        }
        List<Request.UploadedFile> photos = req.files("files");
        if (g.photos && photos.isEmpty()) {
            return dakaAnswer("0", "0", "这个分组打卡要拍照");
        }
        dakas.add(new Daka(userKey, g.id, place.id, CLOCKS[done], req.param("site", place.site), lng, lat,
                LocalDateTime.now(), photos.isEmpty() ? null : photos.get(0).content));
        return dakaAnswer("1", done + 1 < CLOCKS.length ? "1" : "0", "打卡成功");
    }

    /** 参数：ap_group、ap_name、ap_scope、ap_longitude、ap_latitude、ap_site、userid、sl_id */
    private synchronized SchoolServer.Response setPlace(Request req) {
        Group g = groups.get(req.param("ap_group"));
        String userId = req.param("userid");
        if (g == null || !g.schoolId.equals(req.param("sl_id")) || !g.admins.contains(userId)) {
            return fail("你不能设置这个分组的考勤地点");
        }
        String name = req.param("ap_name", "");
        double lng;
        double lat;
        double scope;
        try {
            lng = Double.parseDouble(req.param("ap_longitude"));
            lat = Double.parseDouble(req.param("ap_latitude"));
            scope = Double.parseDouble(req.param("ap_scope"));
        } catch (RuntimeException e) {
            return ok(new JsonPrimitive("0"));
        }
        if (name.isEmpty() || scope <= 0) {
            return ok(new JsonPrimitive("0"));
        }
        if (places(g.id).size() >= MAX_PLACES) {
            return ok(new JsonPrimitive("2"));
        }
        addPlace(g.id, name, lng, lat, req.param("ap_site", ""), scope, userId);
        return ok(new JsonPrimitive("1"));
    }

    private synchronized SchoolServer.Response history(Request req) {
        Group g = groups.get(req.param("ap_group"));
        String userId = req.param("userid");
        SchoolData.User user = data.user(req.param("sl_id"), userId);
        if (g == null || user == null || !g.schoolId.equals(user.schoolId()) || !g.members.contains(userId)) {
            return fail("你不在这个考勤分组里");
        }
        List<Daka> today = todayDakas(user.key(), g.id);
        JsonArray records = new JsonArray();
        for (Daka d : today) {
            JsonObject o = new JsonObject();
            o.addProperty("site", d.site);
            o.addProperty("time", d.time.format(TIME));
            o.addProperty("kaoqin", d.clock);
            // 最后一次打卡可以重新打（更新）
            o.addProperty("flashFlag", d == today.get(today.size() - 1) ? 1 : 0);
            records.add(o);
        }
        int done = today.size();
        JsonObject d = new JsonObject();
        d.addProperty("kaoqinset", done < CLOCKS.length ? CLOCKS[done] + "打卡" : "今日打卡已完成");
        d.addProperty("username", user.name);
        d.addProperty("kaoqinsetid", g.id + "-" + done);
        d.addProperty("currentDate", LocalDate.now().toString());
        d.addProperty("groupname", g.name);
        d.addProperty("photo", user.photo == null ? "" : user.photo);
        d.addProperty("buttonStatus", done < CLOCKS.length ? 0 : 2);
        d.add("recordlist", records);
        return ok(d);
    }

    // ---------------------------------------------------------------- 家校路线的围栏

    /** 本校的围栏（给测试和试用看） */
    public synchronized List<JsonObject> fences(String schoolId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : fences) {
            if (schoolId.equals(str(f, "slId"))) {
                list.add(f.deepCopy());
            }
        }
        return list;
    }

    private SchoolServer.Response fenceGroups(Request req) {
        JsonArray list = new JsonArray();
        String[][] types = {{"1", "学校区域"}, {"2", "家庭区域"}};
        for (String[] t : types) {
            JsonObject o = new JsonObject();
            o.addProperty("type", t[0]);
            o.addProperty("typeName", t[1]);
            o.addProperty("isEdit", data.user(req.param("slId"), req.param("userId")) == null ? "0" : "1");
            list.add(o);
        }
        return SchoolServer.Response.json(list);
    }

    private synchronized SchoolServer.Response fenceData(Request req) {
        String schoolId = req.param("slId");
        String id = req.param("id", "");
        int page;
        try {
            page = Math.max(1, Integer.parseInt(req.param("pageNo", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<JsonObject> match = new ArrayList<>();
        for (JsonObject f : fences(schoolId == null ? "" : schoolId)) {
            if (id.isEmpty() ? str(f, "areaType").equals(req.param("areaType", "")) : str(f, "id").equals(id)) {
                match.add(f);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * FENCE_PAGE_SIZE; i < Math.min(match.size(), page * FENCE_PAGE_SIZE); i++) {
            JsonObject f = match.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(f, "id"));
            o.addProperty("areaName", str(f, "areaName"));
            o.addProperty("areaScope", str(f, "areaScope"));
            o.addProperty("areaStatus", str(f, "areaStatus"));
            JsonArray points = new JsonArray();
            for (JsonElement e : f.getAsJsonArray("areaLocationVOS")) {
                JsonObject p = new JsonObject();
                p.addProperty("longitude", str(e.getAsJsonObject(), "longitude"));
                p.addProperty("latitude", str(e.getAsJsonObject(), "latitude"));
                points.add(p);
            }
            o.add("areaLocationVOS", points);
            list.add(o);
        }
        JsonObject answer = success(true, "");
        answer.add("data", list);
        return SchoolServer.Response.json(answer);
    }

    private synchronized SchoolServer.Response fenceSet(Request req) {
        JsonObject f;
        try {
            f = com.google.gson.JsonParser.parseString(req.param("param", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return SchoolServer.Response.json(success(false, "参数错误"));
        }
        if (data.user(str(f, "slId"), str(f, "userId")) == null) {
            return SchoolServer.Response.json(success(false, "用户不存在"));
        }
        JsonArray points = f.has("areaLocationVOS") && f.get("areaLocationVOS").isJsonArray()
                ? f.getAsJsonArray("areaLocationVOS") : new JsonArray();
        String shape = points.size() > 0 ? str(points.get(0).getAsJsonObject(), "areaStatus") : "";
        if (str(f, "areaName").isEmpty() || points.size() == 0
                || ("1".equals(shape) ? points.size() < 3 : parse(str(f, "areaScope")) <= 0)) {
            return SchoolServer.Response.json(success(false, "围栏的名称、范围或位置不对"));
        }
        String id = str(f, "id");
        if (!id.isEmpty()) {
            JsonObject old = null;
            for (JsonObject o : fences) {
                if (str(o, "id").equals(id) && str(o, "slId").equals(str(f, "slId"))) {
                    old = o;
                }
            }
            if (old == null) {
                return SchoolServer.Response.json(success(false, "没有这个围栏"));
            }
            fences.remove(old);
        }
        saveFence(f);
        return SchoolServer.Response.json(success(true, "保存成功"));
    }

    private void saveFence(JsonObject f) {
        if (str(f, "id").isEmpty()) {
            f.addProperty("id", String.valueOf(nextFenceId++));
        }
        JsonArray points = f.getAsJsonArray("areaLocationVOS");
        f.addProperty("areaStatus", str(points.get(0).getAsJsonObject(), "areaStatus"));
        fences.add(f);
    }

    private synchronized SchoolServer.Response fenceDelete(Request req) {
        for (JsonObject f : fences) {
            if (str(f, "id").equals(req.param("id", "")) && str(f, "slId").equals(req.param("slId", ""))) {
                fences.remove(f);
                return SchoolServer.Response.json(success(true, "删除成功"));
            }
        }
        return SchoolServer.Response.json(success(false, "没有这个围栏"));
    }

    private static JsonObject success(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- 工具

    private List<Daka> todayDakas(String userKey, String group) {
        LocalDate today = LocalDate.now();
        List<Daka> list = new ArrayList<>();
        for (Daka d : dakas) {
            if (d.userKey.equals(userKey) && d.group.equals(group) && d.time.toLocalDate().equals(today)) {
                list.add(d);
            }
        }
        return list;
    }

    /** 两点间的球面距离（米） */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    private static SchoolServer.Response ok(JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("msg", "");
        o.add("data", d);
        return SchoolServer.Response.json(o);
    }

    private static SchoolServer.Response fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 500);
        o.addProperty("msg", msg);
        return SchoolServer.Response.json(o);
    }

    private static SchoolServer.Response dakaAnswer(String flag, String continueFlag, String msg) {
        JsonObject d = new JsonObject();
        d.addProperty("flag", flag);
        d.addProperty("continueflag", continueFlag);
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("msg", msg);
        o.add("data", d);
        return SchoolServer.Response.json(o);
    }
}
