/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类回答“圈子”（App 的 QuanActivity、QuanItemDeatilsActivity、QuanUploadActivity、QuanConterActivity、
 * QuanActivitiesListActivity，经 QuanModel）用到的接口，路径和 res/values/strings_paths.xml 里的同名字符串一致：
 *   method_get_area             圈子范围（本校、全部学校、本校进行中的活动、查找活动）和身份筛选
 *   method_get_all_quanzi_list  圈子列表：按范围、活动、身份筛选，每页 10 条，startId 之前（更早）的下一页
 *   method_add_comment          评论 / 回复
 *   method_delete_comment       删除评论（评论人或动态作者）
 *   method_add_zan              点赞 / 取消点赞
 *   method_quanzi_follow        关注动态作者
 *   method_delete_quanzi        删除自己的动态
 *   method_get_all_gift         礼物种类
 *   method_quanzi_detail        动态详情（浏览数加一）
 *   method_upload_quanzi        发表动态（multipart：txt、userid、fileType、flag，图片或视频都叫 file，视频封面 img）
 *   method_find_quanzi_byuser   某个用户的动态（pageNo 从 0 起，每页 10 条）和他的动态数、获赞数
 *   method_find_quan_Activity   查找活动（range 0 本校、1 全部；activity_title 关键字；pageNo 从 0 起）
 * 另有 /data/phone/quan/quanFile.do?name=...：送出上传的和替身自带的图片、视频。
 * 用户在圈子里的编号是“学校id_用户id”（如 10001_T1001）。数据（动态、评论、点赞、关注、礼物、活动）是本类自带的
 * 种子，运行中的改动只在内存里。送礼要先付款（PayAllActivity），替身不把付款置为已付，所以不会新增礼物。
 * 回答的字段就是 App 的 bean 读的字段（QuanAreaJsonBean、QuanUserTypeAreaJsonBean、QuanListJaonBean、
 * QuanItemJsonBean、QuanCommentJsonBean、ZanEntityJsonBean、QuanGiftJsonBean、QuanGiftListJsonBean、
 * CommentJsonBean、FlagJsonBean、IntFlagJsonBean、QuanUserConterJsonBean、QuanActivitiesJsonBean）。
 * 范围回答顶层的 cl_id 是数字：QuanModel 把它按 JSON 原文读。
 */
package com.example.schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every post, comment, like, follow, gift type, activity and stored file in memory, filled
 * by seed() from the constructor, and answers through the routes that register puts into the
 * server's map. Every route method is synchronized on the handler, so the shared lists and id
 * counters change one request at a time. Posts are appended in id order, so list and byUser walk
 * the list backwards to give the newest first: list pages by skipping ids at or above startId,
 * while byUser and findActivity page by pageNo times PAGE_SIZE. item builds one post's reply
 * object, and user() resolves ids by splitting them at the first underscore. upload stores files
 * under generated names that the FILE route serves later, and a post sent with flag 1 goes to the
 * activity its author last opened through list.
 */
class QuanHandler {

    static final String GET_AREA = "/data/phone/quan/getArea.json";
    static final String LIST = "/data/phone/quan/getAllQuanziList.json";
    static final String ADD_COMMENT = "/data/phone/quan/addComment.save";
    static final String DELETE_COMMENT = "/data/phone/quan/deleteComment.save";
    static final String ADD_ZAN = "/data/phone/quan/addZan.save";
    static final String FOLLOW = "/data/phone/quan/followQuanzi.save";
    static final String DELETE = "/data/phone/quan/deleteQuanzi.save";
    static final String GIFTS = "/data/phone/quan/getAllGift.json";
    static final String DETAIL = "/data/phone/quan/getQuanziDetail.json";
    static final String UPLOAD = "/data/phone/quan/uploadQuanzi.save";
    static final String BY_USER = "/data/phone/quan/findQuanziByUser.json";
    static final String FIND_ACTIVITY = "/data/phone/quan/findQuanActivity.json";
    static final String FILE = "/data/phone/quan/quanFile.do";

    /** 每页条数 */
    static final int PAGE_SIZE = 10;
    /** 范围：本校、全部学校、查找活动 */
    static final String AREA_SCHOOL = "1";
    static final String AREA_ALL = "2";
    static final String AREA_FIND_ACTIVITY = "-3";
    /** 身份筛选：全部 */
    static final String TYPE_ALL = "-1";
    static final String[][] USER_TYPES = {{"1", "教师"}, {"2", "家长"}, {"3", "学生"}};

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    static class StoredFile {
        final String contentType;
        final byte[] content;
        /** 图片的宽高；不是图片时为 0 */
        final int width;
        final int height;

        StoredFile(String contentType, byte[] content, int width, int height) {
            this.contentType = contentType;
            this.content = content;
            this.width = width;
            this.height = height;
        }
    }

    static class Comment {
        int id;
        int postId;
        String sender;
        /** 回复对象，没有时为 null */
        String toUser;
        String content;
        String time;
    }

    static class Zan {
        int id;
        String user;
        String time;
    }

    static class Gift {
        String giver;
        String giftId;
        int num;
    }

    static class Post {
        int id;
        /** 作者：学校id_用户id */
        String author;
        String content;
        String time;
        int hits;
        /** 1 图片 2 视频 */
        int fileType = 1;
        /** 图片（视频时是封面）的文件名 */
        List<String> images = new ArrayList<>();
        /** 视频的文件名 */
        String video;
        /** 所属活动，普通动态为 null */
        String activityId;
        List<Comment> comments = new ArrayList<>();
        List<Zan> zans = new ArrayList<>();
        List<Gift> gifts = new ArrayList<>();
    }

    static class GiftType {
        final String id;
        final String name;
        final String image;
        /** 单价，单位分 */
        final String price;

        GiftType(String id, String name, String image, String price) {
            this.id = id;
            this.name = name;
            this.image = image;
            this.price = price;
        }
    }

    static class Activity {
        final String id;
        final String title;
        final String schoolId;
        final String creator;
        final String open;
        final String start;
        final String end;
        final String remarks;

        Activity(String id, String title, String schoolId, String creator, String open, String start, String end,
                 String remarks) {
            this.id = id;
            this.title = title;
            this.schoolId = schoolId;
            this.creator = creator;
            this.open = open;
            this.start = start;
            this.end = end;
            this.remarks = remarks;
        }
    }

    private final SchoolData data;
    private final Map<String, StoredFile> files = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, GiftType> giftTypes = new LinkedHashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    /** 关注：关注人|被关注人 */
    private final Set<String> follows = new HashSet<>();
    /** 用户最近看的活动（发表时 flag 为 1 的动态发到这里） */
    private final Map<String, String> currentActivity = new HashMap<>();
    private int nextPostId = 1;
    private int nextCommentId = 1;
    private int nextZanId = 1;
    private int nextFileId = 1;

    QuanHandler(SchoolData data) {
        this.data = data;
        seed();
    }

    void register(Map<String, SchoolServer.Route> routes) {
        routes.put(GET_AREA, this::area);
        routes.put(LIST, this::list);
        routes.put(ADD_COMMENT, this::addComment);
        routes.put(DELETE_COMMENT, this::deleteComment);
        routes.put(ADD_ZAN, this::zan);
        routes.put(FOLLOW, this::follow);
        routes.put(DELETE, this::deletePost);
        routes.put(GIFTS, this::gifts);
        routes.put(DETAIL, this::detail);
        routes.put(UPLOAD, this::upload);
        routes.put(BY_USER, this::byUser);
        routes.put(FIND_ACTIVITY, this::findActivity);
        routes.put(FILE, this::file);
    }

    // ---------------------------------------------------------------- 接口

    /** 参数：userid（学校id_用户id）；回 {list:[{clId, clName, flag, right}], userTypeList:[{typeId, typeName}], cl_id} */
    private synchronized SchoolServer.Response area(Request req) {
        SchoolData.User viewer = user(req.param("userid"));
        if (viewer == null) {
            return SchoolServer.Response.status(404, "用户不存在");
        }
        JsonArray list = new JsonArray();
        list.add(area(AREA_SCHOOL, "本校", "0", "0"));
        list.add(area(AREA_ALL, "全部学校", "0", "0"));
        for (Activity a : activities) {
            if ("1".equals(a.open) && a.schoolId.equals(viewer.sl_id)) {
                list.add(area(a.id, a.title, "1", activityRight(a, viewer)));
            }
        }
        list.add(area(AREA_FIND_ACTIVITY, "查找活动", "0", "0"));
        JsonArray types = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("typeId", TYPE_ALL);
        all.addProperty("typeName", "全部");
        types.add(all);
        for (String[] t : USER_TYPES) {
            JsonObject o = new JsonObject();
            o.addProperty("typeId", t[0]);
            o.addProperty("typeName", t[1]);
            types.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.add("userTypeList", types);
        answer.addProperty("cl_id", Integer.parseInt(AREA_SCHOOL));
        return SchoolServer.Response.json(answer);
    }

    private static JsonObject area(String id, String name, String flag, String right) {
        JsonObject o = new JsonObject();
        o.addProperty("clId", id);
        o.addProperty("clName", name);
        o.addProperty("flag", flag);
        o.addProperty("right", right);
        return o;
    }

    /** 参数：userid、area、flag（1 为活动）、usertype、startId（可无）；回 {result:[动态]}，新的在前 */
    private synchronized SchoolServer.Response list(Request req) {
        String viewerId = req.param("userid");
        SchoolData.User viewer = user(viewerId);
        if (viewer == null) {
            return SchoolServer.Response.status(404, "用户不存在");
        }
        String area = req.param("area", "");
        boolean activity = "1".equals(req.param("flag"));
        if (activity) {
            currentActivity.put(viewerId, area);
        }
        String typeName = typeName(req.param("usertype", TYPE_ALL));
        long startId = LoginHandler.toLong(req.param("startId"));
        JsonArray result = new JsonArray();
        for (int i = posts.size() - 1; i >= 0 && result.size() < PAGE_SIZE; i--) {
            Post p = posts.get(i);
            if (startId > 0 && p.id >= startId) {
                continue;
            }
            boolean inArea;
            if (activity) {
                inArea = area.equals(p.activityId);
            } else if (AREA_SCHOOL.equals(area)) {
                inArea = p.activityId == null && schoolOf(p.author).equals(viewer.sl_id);
            } else {
                inArea = AREA_ALL.equals(area) && p.activityId == null;
            }
            if (!inArea) {
                continue;
            }
            if (typeName != null) {
                SchoolData.User author = user(p.author);
                if (author == null || !typeName.equals(author.type)) {
                    continue;
                }
            }
            result.add(item(p, viewerId, req));
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：talkid、userid、touserid（可空）、content；回 {flag, commentID} */
    private synchronized SchoolServer.Response addComment(Request req) {
        Post p = post(req.param("talkid"));
        String sender = req.param("userid");
        String content = req.param("content", "");
        String to = req.param("touserid", "");
        JsonObject answer = new JsonObject();
        if (p == null || user(sender) == null || content.trim().isEmpty() || (!to.isEmpty() && user(to) == null)) {
            answer.addProperty("flag", false);
            return SchoolServer.Response.json(answer);
        }
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.postId = p.id;
        c.sender = sender;
        c.toUser = to.isEmpty() ? null : to;
        c.content = content;
        c.time = now();
        p.comments.add(c);
        answer.addProperty("flag", true);
        answer.addProperty("commentID", String.valueOf(c.id));
        return SchoolServer.Response.json(answer);
    }

    /** 参数：commentid、userid；评论人或动态作者才能删；回 {flag, msg} */
    private synchronized SchoolServer.Response deleteComment(Request req) {
        String userId = req.param("userid");
        long commentId = LoginHandler.toLong(req.param("commentid"));
        for (Post p : posts) {
            for (Comment c : p.comments) {
                if (c.id == commentId) {
                    if (c.sender.equals(userId) || p.author.equals(userId)) {
                        p.comments.remove(c);
                        return flag(true, "");
                    }
                    return flag(false, "只能删除自己的评论");
                }
            }
        }
        return flag(false, "评论不存在");
    }

    /** 参数：userid、talkid、type（0 点赞，1 取消点赞）；回 {flag, msg} */
    private synchronized SchoolServer.Response zan(Request req) {
        Post p = post(req.param("talkid"));
        String userId = req.param("userid");
        if (p == null || user(userId) == null) {
            return flag(false, "动态不存在");
        }
        Zan mine = null;
        for (Zan z : p.zans) {
            if (z.user.equals(userId)) {
                mine = z;
            }
        }
        if ("1".equals(req.param("type"))) {
            if (mine == null) {
                return flag(false, "还没有点赞");
            }
            p.zans.remove(mine);
            return flag(true, "已取消点赞");
        }
        if (mine != null) {
            return flag(false, "已经点过赞了");
        }
        Zan z = new Zan();
        z.id = nextZanId++;
        z.user = userId;
        z.time = now();
        p.zans.add(z);
        return flag(true, "点赞成功");
    }

    /** 参数：huanxinID（被关注人）、myuser（关注人）、flag；回 {flag:"1"/"0", msg} */
    private synchronized SchoolServer.Response follow(Request req) {
        String target = req.param("huanxinID");
        String me = req.param("myuser");
        JsonObject answer = new JsonObject();
        String msg;
        boolean done = false;
        if (user(target) == null || user(me) == null) {
            msg = "用户不存在";
        } else if (target.equals(me)) {
            msg = "不能关注自己";
        } else if (!follows.add(me + "|" + target)) {
            msg = "已经关注过了";
        } else {
            done = true;
            msg = "关注成功";
        }
        answer.addProperty("flag", done ? "1" : "0");
        answer.addProperty("msg", msg);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：talkid、userid；只有作者能删；回 {flag, msg} */
    private synchronized SchoolServer.Response deletePost(Request req) {
        Post p = post(req.param("talkid"));
        if (p == null) {
            return flag(false, "动态不存在");
        }
        if (!p.author.equals(req.param("userid"))) {
            return flag(false, "只能删除自己的动态");
        }
        posts.remove(p);
        return flag(true, "");
    }

    /** 回 {list:[{pg_id, pg_name, pg_img, pg_price}]}，价格单位分 */
    private synchronized SchoolServer.Response gifts(Request req) {
        JsonArray list = new JsonArray();
        for (GiftType g : giftTypes.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("pg_id", g.id);
            o.addProperty("pg_name", g.name);
            o.addProperty("pg_img", fileUrl(req, g.image));
            o.addProperty("pg_price", g.price);
            list.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：talkid、userid；回 {message:动态, right}（right 1 为只能看）；浏览数加一 */
    private synchronized SchoolServer.Response detail(Request req) {
        Post p = post(req.param("talkid"));
        String viewerId = req.param("userid");
        SchoolData.User viewer = user(viewerId);
        if (p == null || viewer == null) {
            return SchoolServer.Response.status(404, "动态不存在");
        }
        p.hits++;
        String right = "0";
        Activity a = activity(p.activityId);
        if (a != null) {
            right = activityRight(a, viewer);
        }
        JsonObject answer = new JsonObject();
        answer.add("message", item(p, viewerId, req));
        answer.addProperty("right", right);
        return SchoolServer.Response.json(answer);
    }

    /** multipart：txt、userid、fileType（1 图片 2 视频）、flag（1 发到最近看的活动），文件 file（可多个）、img（视频封面） */
    private synchronized SchoolServer.Response upload(Request req) throws IOException {
        String author = req.param("userid");
        if (user(author) == null) {
            return flag(false, "用户不存在");
        }
        String text = req.param("txt", "");
        List<Request.UploadedFile> uploaded = req.files("file");
        if (text.trim().isEmpty() && uploaded.isEmpty()) {
            return flag(false, "内容为空");
        }
        Post p = new Post();
        if ("1".equals(req.param("flag"))) {
            Activity a = activity(currentActivity.get(author));
            if (a == null || "1".equals(activityRight(a, user(author)))) {
                return flag(false, "不能在这个活动里发表");
            }
            p.activityId = a.id;
        }
        p.author = author;
        p.content = text;
        p.fileType = "2".equals(req.param("fileType")) ? 2 : 1;
        if (p.fileType == 2) {
            if (uploaded.isEmpty()) {
                return flag(false, "没有视频文件");
            }
            Request.UploadedFile video = uploaded.get(0);
            p.video = store(video.contentType == null ? "video/mp4" : video.contentType, video.content);
            Request.UploadedFile cover = req.files().get("img");
            // 没收到封面时给一张灰色封面（16:9）
            p.images.add(cover != null && imageSize(cover.content) != null
                    ? store("image/jpeg", cover.content) : storeImage(new Color(0x9E9E9E), 640, 360));
        } else {
            for (Request.UploadedFile f : uploaded) {
                p.images.add(store(f.contentType == null ? "image/jpeg" : f.contentType, f.content));
            }
        }
        add(p, now());
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", true);
        answer.addProperty("msg", "发表成功");
        return SchoolServer.Response.json(answer);
    }

    /** 参数：userid（要看的用户）、pageNo（从 0 起）；回 {username, photo, talkcount, zancount, messagelist} */
    private synchronized SchoolServer.Response byUser(Request req) {
        String userId = req.param("userid");
        SchoolData.User u = user(userId);
        if (u == null) {
            return SchoolServer.Response.status(404, "用户不存在");
        }
        int pageNo = (int) Math.max(0, LoginHandler.toLong(req.param("pageNo")));
        List<Post> mine = new ArrayList<>();
        int zanCount = 0;
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (p.author.equals(userId)) {
                mine.add(p);
                zanCount += p.zans.size();
            }
        }
        JsonArray list = new JsonArray();
        for (int i = pageNo * PAGE_SIZE; i < mine.size() && i < (pageNo + 1) * PAGE_SIZE; i++) {
            list.add(item(mine.get(i), null, req));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("username", u.name);
        answer.addProperty("photo", LoginHandler.nz(u.photo, ""));
        answer.addProperty("talkcount", mine.size());
        answer.addProperty("zancount", zanCount);
        answer.add("messagelist", list);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：userid、range（0 本校，1 全部）、activity_title（关键字，可空）、pageNo（从 0 起）；回 {result:[活动]} */
    private synchronized SchoolServer.Response findActivity(Request req) {
        SchoolData.User viewer = user(req.param("userid"));
        if (viewer == null) {
            return SchoolServer.Response.status(404, "用户不存在");
        }
        boolean ownSchool = "0".equals(req.param("range"));
        String keyword = req.param("activity_title", "").trim();
        int pageNo = (int) Math.max(0, LoginHandler.toLong(req.param("pageNo")));
        List<Activity> found = new ArrayList<>();
        for (Activity a : activities) {
            if (ownSchool && !a.schoolId.equals(viewer.sl_id)) {
                continue;
            }
            if (!keyword.isEmpty() && !a.title.contains(keyword) && !a.remarks.contains(keyword)) {
                continue;
            }
            found.add(a);
        }
        JsonArray result = new JsonArray();
        for (int i = pageNo * PAGE_SIZE; i < found.size() && i < (pageNo + 1) * PAGE_SIZE; i++) {
            Activity a = found.get(i);
            int votes = 0;
            for (Post p : posts) {
                if (a.id.equals(p.activityId)) {
                    votes += p.zans.size();
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("activity_id", a.id);
            o.addProperty("activity_title", a.title);
            o.addProperty("activity_isopen", a.open);
            o.addProperty("activity_starttime", a.start);
            o.addProperty("activity_endtime", a.end);
            o.addProperty("activity_remarks", a.remarks);
            o.addProperty("activity_vote_number", String.valueOf(votes));
            o.addProperty("right", activityRight(a, viewer));
            o.addProperty("activity_userid", a.creator);
            o.addProperty("activity_slid", a.schoolId);
            result.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：name；送出存着的文件 */
    private synchronized SchoolServer.Response file(Request req) {
        StoredFile f = files.get(req.param("name", ""));
        if (f == null) {
            return SchoolServer.Response.status(404, "文件不存在");
        }
        return new SchoolServer.Response(200, f.contentType, f.content);
    }

    // ---------------------------------------------------------------- 动态

    /** 一条动态，字段同 QuanItemJsonBean；viewerId 为空时 iIsZan、isAttention 为否 */
    private JsonObject item(Post p, String viewerId, Request req) {
        SchoolData.User author = user(p.author);
        SchoolData.School school = data.school(schoolOf(p.author));
        Activity activity = activity(p.activityId);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(p.id));
        o.addProperty("cl_id", activity != null ? activity.id : AREA_SCHOOL);
        o.addProperty("content", p.content);
        o.addProperty("createTime", p.time);
        o.addProperty("hits", p.hits);
        boolean zanned = false;
        for (Zan z : p.zans) {
            zanned |= z.user.equals(viewerId);
        }
        o.addProperty("iIsZan", zanned);
        o.addProperty("sl_id", author.sl_id);
        o.addProperty("sl_name", school == null ? "" : school.name);
        o.addProperty("userId", author.userid);
        o.addProperty("userName", author.name);
        o.addProperty("userPhoto", LoginHandler.nz(author.photo, ""));
        o.addProperty("shareUrl", req.siteAddress(school == null ? null : school.context)
                + "/phone/quan/share.view?talkid=" + p.id);
        o.addProperty("localPath", p.video == null ? "" : fileUrl(req, p.video));
        o.addProperty("fileType", p.fileType);
        o.addProperty("location", school == null ? "" : location(school));
        o.addProperty("activity_id", activity == null ? "" : activity.id);
        o.addProperty("activity_type", activity == null ? "0" : "1");
        o.addProperty("isAttention", viewerId != null && follows.contains(viewerId + "|" + p.author) ? "1" : "0");
        JsonArray images = new JsonArray();
        JsonArray big = new JsonArray();
        for (String name : p.images) {
            StoredFile f = files.get(name);
            String url = fileUrl(req, name);
            images.add(f.width > 0 ? url + "@ispt@" + f.width + "@ispt@" + f.height : url);
            big.add(url);
        }
        o.add("imgPaths", images);
        o.add("rarimgPaths", big);
        o.add("userIdPic", new JsonArray());
        JsonArray gifts = new JsonArray();
        for (Gift g : p.gifts) {
            GiftType type = giftTypes.get(g.giftId);
            SchoolData.User giver = user(g.giver);
            JsonObject go = new JsonObject();
            go.addProperty("pg_id", type.id);
            go.addProperty("pg_name", type.name);
            go.addProperty("pg_img", fileUrl(req, type.image));
            go.addProperty("pg_price", type.price);
            go.addProperty("bg_num", g.num);
            go.addProperty("sl_id", giver.sl_id);
            go.addProperty("userId", giver.userid);
            go.addProperty("userName", giver.name);
            go.addProperty("userPhoto", LoginHandler.nz(giver.photo, ""));
            gifts.add(go);
        }
        o.add("gifts", gifts);
        JsonArray comments = new JsonArray();
        for (Comment c : p.comments) {
            SchoolData.User sender = user(c.sender);
            SchoolData.User to = c.toUser == null ? null : user(c.toUser);
            JsonObject co = new JsonObject();
            co.addProperty("id", String.valueOf(c.id));
            co.addProperty("msg_id", String.valueOf(p.id));
            co.addProperty("content", c.content);
            co.addProperty("createTime", c.time);
            co.addProperty("sl_id", sender.sl_id);
            co.addProperty("userId", sender.userid);
            co.addProperty("userName", sender.name);
            co.addProperty("photo", LoginHandler.nz(sender.photo, ""));
            co.addProperty("replaySlid", to == null ? "" : to.sl_id);
            co.addProperty("replyId", to == null ? "" : to.userid);
            co.addProperty("replayName", to == null ? "" : to.name);
            comments.add(co);
        }
        o.add("repliess", comments);
        JsonArray zans = new JsonArray();
        for (Zan z : p.zans) {
            SchoolData.User u = user(z.user);
            JsonObject zo = new JsonObject();
            zo.addProperty("id", String.valueOf(z.id));
            zo.addProperty("msgid", String.valueOf(p.id));
            zo.addProperty("sl_id", u.sl_id);
            zo.addProperty("userid", u.userid);
            zo.addProperty("username", u.name);
            zo.addProperty("usericon", LoginHandler.nz(u.photo, ""));
            zo.addProperty("ctm", z.time);
            zans.add(zo);
        }
        o.add("zans", zans);
        return o;
    }

    /** 学校所在的市·区，如 深圳市·南山区 */
    private String location(SchoolData.School school) {
        SchoolData.District district = null;
        SchoolData.District parent = null;
        for (SchoolData.District d : data.districts()) {
            if (d.dt_id.equals(school.district)) {
                district = d;
            }
        }
        if (district == null) {
            return "";
        }
        for (SchoolData.District d : data.districts()) {
            if (d.dt_id.equals(district.dt_pid)) {
                parent = d;
            }
        }
        return parent == null ? district.dt_name : parent.dt_name + "·" + district.dt_name;
    }

    /** 活动里的权限：1 只能看，2 可以发表（本校进行中的活动） */
    private static String activityRight(Activity a, SchoolData.User viewer) {
        return "1".equals(a.open) && a.schoolId.equals(viewer.sl_id) ? "2" : "1";
    }

    private static String typeName(String typeId) {
        for (String[] t : USER_TYPES) {
            if (t[0].equals(typeId)) {
                return t[1];
            }
        }
        return null;
    }

    private Post post(String id) {
        long n = LoginHandler.toLong(id);
        for (Post p : posts) {
            if (p.id == n) {
                return p;
            }
        }
        return null;
    }

    private Activity activity(String id) {
        for (Activity a : activities) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** 学校id_用户id 对应的用户 */
    private SchoolData.User user(String quanUserId) {
        if (quanUserId == null) {
            return null;
        }
        int cut = quanUserId.indexOf('_');
        return cut <= 0 ? null : data.user(quanUserId.substring(0, cut), quanUserId.substring(cut + 1));
    }

    private static String schoolOf(String quanUserId) {
        return quanUserId.substring(0, quanUserId.indexOf('_'));
    }

    private void add(Post p, String time) {
        p.id = nextPostId++;
        p.time = time;
        posts.add(p);
    }

    private static SchoolServer.Response flag(boolean flag, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("msg", msg);
        return SchoolServer.Response.json(answer);
    }

    private static String now() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.ROOT).format(new Date());
    }

    // ---------------------------------------------------------------- 文件

    private String fileUrl(Request req, String name) {
        return req.siteAddress(null) + FILE + "?name=" + name;
    }

    /** 存一个文件，返回文件名 */
    private String store(String contentType, byte[] content) {
        int[] size = imageSize(content);
        String name = "f" + (nextFileId++) + (contentType.startsWith("video/") ? ".mp4" : ".jpg");
        files.put(name, new StoredFile(contentType, content, size == null ? 0 : size[0], size == null ? 0 : size[1]));
        return name;
    }

    /** 画一张纯色图片存起来（种子和缺封面时用），返回文件名 */
    private String storeImage(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, color.getRGB());
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        String name = "f" + (nextFileId++) + ".png";
        files.put(name, new StoredFile("image/png", out.toByteArray(), width, height));
        return name;
    }

    /** 图片的宽高；不是图片时为 null */
    private static int[] imageSize(byte[] content) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
            return image == null ? null : new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- 种子

    private void seed() {
        try {
            giftTypes.put("1", new GiftType("1", "鲜花", storeImage(new Color(0xE91E63), 96, 96), "100"));
            giftTypes.put("2", new GiftType("2", "掌声", storeImage(new Color(0xFFC107), 96, 96), "200"));
            giftTypes.put("3", new GiftType("3", "奖杯", storeImage(new Color(0xFF9800), 96, 96), "500"));

            activities.add(new Activity("101", "春季运动会摄影展", "10001", "10001_T1004", "1",
                    "2024-03-01", "2024-05-31", "用镜头记录运动会的精彩瞬间，点赞最多的作品将在校园展出。"));
            activities.add(new Activity("102", "读书月好书分享", "10002", "10002_T2001", "1",
                    "2024-04-01", "2024-04-30", "分享一本你喜欢的书和读后感。"));
            activities.add(new Activity("103", "全区科技节作品展", "edu440305", "edu440305_E0001", "0",
                    "2023-10-01", "2023-11-30", "全区中小学科技创新作品展示（已结束）。"));

            seedPost("10001_T1002", "数学组教研活动圆满结束，感谢各位老师的参与！", "2024-03-28 16:20:00", null,
                    storeImage(new Color(0x42A5F5), 640, 480), storeImage(new Color(0x66BB6A), 640, 480));
            seedPost("10001_P1001", "孩子今天第一次自己做早餐，给他点个赞！", "2024-03-29 07:45:00", null,
                    storeImage(new Color(0xFFCA28), 480, 640));
            seedPost("10001_S1001", "今天的美术课画了一只小猫。", "2024-03-29 15:10:00", null,
                    storeImage(new Color(0xAB47BC), 640, 640));
            seedPost("10001_T1004", "下周二体育课改在室内进行，请同学们穿运动鞋。", "2024-03-30 09:00:00", null);
            seedPost("10001_T1002", "三年级（2）班数学小测验成绩已发布，请家长查看。", "2024-03-30 17:30:00", null);
            seedPost("10001_P1002", "一年级的小朋友们参观了科技馆，收获满满。", "2024-03-31 11:05:00", null,
                    storeImage(new Color(0x26A69A), 640, 480), storeImage(new Color(0x8D6E63), 640, 480),
                    storeImage(new Color(0x78909C), 480, 640));
            seedPost("10001_T1003", "欢迎新学期！祝全体师生学习进步、工作顺利。", "2024-04-01 08:00:00", null);
            seedPost("10001_P1001", "周末亲子阅读：《小王子》。", "2024-04-01 20:15:00", null);
            seedPost("10001_T1004", "校运会报名开始啦，欢迎大家踊跃报名。", "2024-04-02 10:00:00", null);
            seedPost("10001_S1001", "我们班的植物角发芽了！", "2024-04-02 12:30:00", null,
                    storeImage(new Color(0x9CCC65), 640, 480));
            Post reminder = seedPost("10001_T1002", "提醒：明天上午第二节课调整为数学。", "2024-04-02 18:00:00", null);
            seedComment(reminder, "10001_T1003", null, "收到。", "2024-04-02 18:10:00");
            Post recital = seedPost("10001_T1001", "语文课的古诗朗诵比赛，同学们表现都很棒！", "2024-04-03 14:00:00",
                    null, storeImage(new Color(0xEF5350), 640, 480));
            seedComment(recital, "10001_P1001", null, "朗诵得真好！", "2024-04-03 14:30:00");
            seedComment(recital, "10001_T1001", "10001_P1001", "谢谢家长的支持！", "2024-04-03 15:00:00");
            seedZan(recital, "10001_T1002", "2024-04-03 14:20:00");
            seedZan(recital, "10001_P1001", "2024-04-03 14:25:00");
            Gift flowers = new Gift();
            flowers.giver = "10001_P1001";
            flowers.giftId = "1";
            flowers.num = 2;
            recital.gifts.add(flowers);
            seedPost("10002_T2001", "初二物理实验课：测量小灯泡的电功率。", "2024-04-03 16:00:00", null);
            seedPost("10002_S2001", "化学实验真有趣！", "2024-04-03 17:00:00", null);
            Post relay = seedPost("10001_P1001", "运动会上的接力赛，太精彩了！", "2024-04-04 10:00:00", "101",
                    storeImage(new Color(0x29B6F6), 640, 480));
            seedZan(relay, "10001_T1004", "2024-04-04 10:30:00");
            seedPost("10001_T1004", "跳远比赛的一瞬间。", "2024-04-04 11:00:00", "101",
                    storeImage(new Color(0x7E57C2), 480, 640));
            follows.add("10001_T1001|10001_T1002");
        } catch (IOException e) {
            throw new IllegalStateException("画种子图片出错", e);
        }
    }

    private Post seedPost(String author, String content, String time, String activityId, String... images) {
        Post p = new Post();
        p.author = author;
        p.content = content;
        p.activityId = activityId;
        for (String image : images) {
            p.images.add(image);
        }
        add(p, time);
        return p;
    }

    private void seedComment(Post p, String sender, String to, String content, String time) {
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.postId = p.id;
        c.sender = sender;
        c.toUser = to;
        c.content = content;
        c.time = time;
        p.comments.add(c);
    }

    private void seedZan(Post p, String user, String time) {
        Zan z = new Zan();
        z.id = nextZanId++;
        z.user = user;
        z.time = time;
        p.zans.add(z);
    }
}
