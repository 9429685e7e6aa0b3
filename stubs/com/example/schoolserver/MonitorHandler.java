/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类回答视频监控用到的接口，路径和 res/values/strings_paths.xml 里的同名字符串一致：
 *   method_monitor_get_school_list        教育局可看监控的学校（MonitorSchoolListActivity；回 {list:[{schoolID, schoolName}]}）：
 *                                         教育局所在区的学校
 *   method_get_group_list                 两级列表的分组（NewMonitorListLibActivity；回 {data:[{vmid, vmnm, ppos, cpos}]}）：
 *                                         直接挂着摄像头的目录
 *   method_get_monitor_item_list          一个分组（vmid）里的摄像头（回 {data:[MonitorItem 的字段]}，密码 AES 加密）
 *   method_monitor_get_group_list         树的一层（MultiChildMonitorListLibActivity；参数 parentId，"-1" 为根；
 *                                         回 {success, message, data:[{id, parentId, name, hasSubset, mac, online, videoInfo}]}，
 *                                         摄像头节点的 videoInfo 是明文密码的 MonitorItem）
 *   method_monitor_get_group_list_by_child 摄像头所在目录（parentId）和它同级的目录（同上的形状，只有目录）
 *   monitor_is_vip_url                    是否 VIP（回 {status:200, msg, data:{right:"0" 是 VIP / "1" 不是, times 试看次数}}）
 *   method_monitor_insert_history         记下一次打开监控（存在 history 里）
 * 学校的摄像头树是本类自己的初始数据：目录要么只挂目录，要么只挂摄像头，和 App 的读法一致。
 * 摄像头的地址是 192.0.2.x（文档用的地址段）：设备 SDK 的替身登录不上，App 显示登录失败。
 */
package com.example.schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MonitorHandler {

    static final String SCHOOL_LIST = "/data/phone/monitor/getSchoolList.json";
    static final String GROUP_LIST = "/data/phone/monitor/getGroupList.json";
    static final String ITEM_LIST = "/data/phone/monitor/getMonitorItemList.json";
    static final String TREE_LIST = "/data/phone/monitor/getGroupListNew.json";
    static final String TREE_LIST_BY_CHILD = "/data/phone/monitor/getGroupListByChild.json";
    static final String IS_VIP = "/data/phone/monitor/isVip.json";
    static final String INSERT_HISTORY = "/data/phone/monitor/insertHistory.save";

    /** App 解设备密码用的密钥（HaikangMonitor、DahuaMonitor 里写的） */
    static final String PSD_KEY = "YOUR_AES128_KEY_";
    /** 非 VIP 每天可试看的次数 */
    static final String TRY_TIMES = "3";

    /** 树的一个节点：目录或摄像头 */
    public static class Node {
        final String id;
        final String parentId;
        final String name;
        final String mac;
        final String online;
        /** 摄像头的字段（目录为 null）：类型、ip、端口、通道、用户名、明文密码、默认码流、对讲、回放、状态、流地址 */
        final String[] camera;

        Node(String id, String parentId, String name, String mac, String online, String[] camera) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.mac = mac;
            this.online = online;
            this.camera = camera;
        }

        public String id() {
            return id;
        }

        public String name() {
            return name;
        }

        /** 摄像头的明文密码 */
        public String password() {
            return camera == null ? null : camera[5];
        }
    }

    private final SchoolData data;
    /** 学校编号 -> 节点（按加入顺序） */
    private final Map<String, List<Node>> trees = new LinkedHashMap<>();
    /** 打开监控的记录：[sl_id, userid, privid] */
    private final List<String[]> history = new ArrayList<>();

    MonitorHandler(SchoolData data) {
        this.data = data;
        List<Node> t = new ArrayList<>();
        t.add(new Node("1", "-1", "教学楼", "00-1A-2B-3C-4D-5E", "1", null));
        t.add(new Node("11", "1", "一楼", "00-1A-2B-3C-4D-60", "1", null));
        t.add(new Node("12", "1", "二楼", "", "0", null));
        t.add(new Node("2", "-1", "校门", "00-1A-2B-3C-4D-5F", "0", null));
        t.add(new Node("111", "11", "一年级（1）班", "", "0",
                new String[]{"haikang", "192.0.2.11", "8000", "1", "admin", "hk12345", "1", "1", "1", "1", ""}));
        t.add(new Node("112", "11", "一楼走廊", "", "0",
                new String[]{"dahua", "192.0.2.12", "37777", "0", "admin", "dh12345", "0", "0", "1", "1", ""}));
        t.add(new Node("121", "12", "三年级（2）班", "", "0",
                new String[]{"haikang", "192.0.2.21", "8000", "1", "admin", "hk22345", "1", "0", "0", "1", ""}));
        t.add(new Node("21", "2", "校门口", "", "0",
                new String[]{"haikang", "192.0.2.31", "8000", "1", "admin", "hk32345", "1", "0", "1", "0",
                        "http://stream.school-service.example/live/21.m3u8?cameraId=21;http://stream2.school-service.example/live/21.m3u8?cameraId=21"}));
        trees.put("10001", t);
        List<Node> t2 = new ArrayList<>();
        t2.add(new Node("5", "-1", "操场", "", "0", null));
        t2.add(new Node("51", "5", "操场东", "", "0",
                new String[]{"dahua", "192.0.2.51", "37777", "0", "admin", "dh52345", "1", "0", "0", "1", ""}));
        trees.put("10003", t2);
    }

    void register(Map<String, SchoolServer.Route> routes) {
        routes.put(SCHOOL_LIST, this::schoolList);
        routes.put(GROUP_LIST, this::groupList);
        routes.put(ITEM_LIST, this::itemList);
        routes.put(TREE_LIST, req -> treeList(req, false));
        routes.put(TREE_LIST_BY_CHILD, req -> treeList(req, true));
        routes.put(IS_VIP, this::isVip);
        routes.put(INSERT_HISTORY, this::insertHistory);
    }

    /** 一所学校的摄像头树（测试和试用时看） */
    public synchronized List<Node> tree(String schoolId) {
        List<Node> t = trees.get(schoolId);
        return t == null ? new ArrayList<>() : new ArrayList<>(t);
    }

    /** 打开监控的记录 */
    public synchronized List<String[]> history() {
        return new ArrayList<>(history);
    }

    // ---------------------------------------------------------------- 学校

    /** 参数：userid、eduschoolid（教育局的编号） */
    private SchoolServer.Response schoolList(Request req) {
        JsonArray list = new JsonArray();
        SchoolData.School edu = data.school(req.param("eduschoolid"));
        if (edu != null && data.user(edu.id(), req.param("userid")) != null) {
            for (SchoolData.School s : data.schools()) {
                if (!s.id().equals(edu.id()) && s.district != null && s.district.equals(edu.district)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("schoolID", s.id());
                    o.addProperty("schoolName", s.name());
                    list.add(o);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return SchoolServer.Response.json(answer);
    }

    // ---------------------------------------------------------------- 两级列表

    /** 参数：selectSchoolID、selectMonitorType、schoolID、userID、userRight */
    private synchronized SchoolServer.Response groupList(Request req) {
        JsonArray list = new JsonArray();
        List<Node> t = trees.getOrDefault(req.param("selectSchoolID"), new ArrayList<>());
        for (Node n : t) {
            if (n.camera == null && hasCamera(t, n.id)) {
                JsonObject o = new JsonObject();
                o.addProperty("vmid", n.id);
                o.addProperty("vmnm", pathName(t, n));
                o.addProperty("ppos", n.parentId);
                o.addProperty("cpos", n.id);
                list.add(o);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：vmid（分组）、cpos、selectSchoolID、userID、sflag；密码按 App 的解法加密 */
    private synchronized SchoolServer.Response itemList(Request req) throws java.io.IOException {
        JsonArray list = new JsonArray();
        String vmid = req.param("vmid");
        for (Node n : trees.getOrDefault(req.param("selectSchoolID"), new ArrayList<>())) {
            if (n.camera != null && n.parentId.equals(vmid)) {
                try {
                    list.add(item(n, AesCodec.encryptUrlSafe(n.camera[5], PSD_KEY)));
                } catch (GeneralSecurityException e) {
                    throw new java.io.IOException(e);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        return SchoolServer.Response.json(answer);
    }

    // ---------------------------------------------------------------- 树

    /** 参数：parentId（"-1" 为根）、sl_id、userid；onlyDirs 时只回下级目录 */
    private synchronized SchoolServer.Response treeList(Request req, boolean onlyDirs) {
        JsonObject answer = new JsonObject();
        if (data.user(req.param("sl_id"), req.param("userid")) == null) {
            answer.addProperty("success", false);
            answer.addProperty("message", "用户不存在");
            return SchoolServer.Response.json(answer);
        }
        List<Node> t = trees.getOrDefault(req.param("sl_id"), new ArrayList<>());
        String parentId = req.param("parentId");
        if (onlyDirs) {
            // 点了一个摄像头：parentId 是它所在的目录，回这个目录和它同级的目录（App 在其中选中这个目录）
            Node dir = find(t, parentId);
            parentId = dir == null ? null : dir.parentId;
        }
        JsonArray list = new JsonArray();
        for (Node n : t) {
            if (n.parentId.equals(parentId) && !(onlyDirs && n.camera != null)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", n.id);
                o.addProperty("parentId", n.parentId);
                o.addProperty("name", n.name);
                o.addProperty("hasSubset", n.camera == null && hasChild(t, n.id) ? "1" : "0");
                o.addProperty("mac", n.mac);
                o.addProperty("online", n.online);
                if (n.camera != null) {
                    o.add("videoInfo", item(n, n.camera[5]));
                }
                list.add(o);
            }
        }
        answer.addProperty("success", true);
        answer.addProperty("message", "");
        answer.add("data", list);
        return SchoolServer.Response.json(answer);
    }

    // ---------------------------------------------------------------- VIP、记录

    /** 参数：schoolid、userid；用户数据里 vip 为 "1" 的是 VIP */
    private SchoolServer.Response isVip(Request req) {
        SchoolData.User u = data.user(req.param("schoolid"), req.param("userid"));
        JsonObject answer = new JsonObject();
        if (u == null) {
            answer.addProperty("status", 404);
            answer.addProperty("msg", "用户不存在");
            return SchoolServer.Response.json(answer);
        }
        JsonObject mem = new JsonObject();
        mem.addProperty("right", "1".equals(u.vip) ? "0" : "1");
        mem.addProperty("times", TRY_TIMES);
        answer.addProperty("status", 200);
        answer.addProperty("msg", "");
        answer.add("data", mem);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：privid、userid、sl_id、username、usertype */
    private synchronized SchoolServer.Response insertHistory(Request req) {
        history.add(new String[]{req.param("sl_id"), req.param("userid"), req.param("privid")});
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("msg", "");
        answer.addProperty("data", "");
        return SchoolServer.Response.json(answer);
    }

    // ---------------------------------------------------------------- 工具

    private static JsonObject item(Node n, String psd) {
        String[] c = n.camera;
        JsonObject o = new JsonObject();
        o.addProperty("monitorID", n.id);
        o.addProperty("monitorName", n.name);
        o.addProperty("monitorType", c[0]);
        o.addProperty("monitorIp", c[1]);
        o.addProperty("monitorPort", c[2]);
        o.addProperty("monitorChanle", c[3]);
        o.addProperty("monitorUserName", c[4]);
        o.addProperty("monitorUserPsd", psd);
        o.addProperty("defaultBitStream", c[6]);
        o.addProperty("reserve6", c[7]);
        o.addProperty("isPlayBack", c[8]);
        o.addProperty("videoStatus", c[9]);
        o.addProperty("url", c[10]);
        o.addProperty("streamUrl", c[10]);
        o.addProperty("urlHistory", c[10].isEmpty() ? "" : c[10].split(";")[0].replace("/live/", "/history/"));
        return o;
    }

    private static Node find(List<Node> t, String id) {
        for (Node n : t) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    private static boolean hasChild(List<Node> t, String id) {
        for (Node n : t) {
            if (n.parentId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasCamera(List<Node> t, String id) {
        for (Node n : t) {
            if (n.camera != null && n.parentId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static String pathName(List<Node> t, Node n) {
        for (Node p : t) {
            if (p.id.equals(n.parentId)) {
                return pathName(t, p) + n.name;
            }
        }
        return n.name;
    }
}
