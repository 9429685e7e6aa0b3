/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 一个小 HTTP 服务器（JDK 的 com.sun.net.httpserver），在 127.0.0.1 上听 App 地址里的端口 8084。
 * App 里写死的主机（都在 .example 下）由 JVM 的 hosts 文件（-Djdk.net.hosts.file=build/hosts）
 * 指到 127.0.0.1，代码不用改。回答里的地址用请求来的主机，所以后续请求都回到这里。
 * 厂商的 App 授权主机（app.vendor.example）和授权接口一律拒绝（403）。
 *
 * 启动：java -Djdk.net.hosts.file=build/hosts -cp ... com.example.schoolserver.SchoolServer [端口]
 * 测试里：SchoolServer server = SchoolServer.start(8084); ... server.stop();
 */
package com.example.schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {

    /** App 地址里的端口 */
    public static final int DEFAULT_PORT = 8084;
    /** 厂商的 App 授权主机：不回答，只拒绝 */
    static final String VENDOR_HOST = "app.vendor.example";
    static final String AUTHORIZATION_PATH = "/commons/appAuthorization/authorization.json";

    /** 一个接口 */
    interface Route {
        Response handle(Request request) throws IOException;
    }

    /** 回答 */
    static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        /** 二进制内容（图片、视频等文件） */
        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(JsonElement element) {
            return new Response(200, "application/json;charset=UTF-8", GSON.toJson(element));
        }

        static Response text(String text) {
            return new Response(200, "text/plain;charset=UTF-8", text);
        }

        static Response status(int status, String msg) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("msg", msg);
            return new Response(status, "application/json;charset=UTF-8", GSON.toJson(o));
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final SchoolData data;
    private final Map<String, Route> routes = new HashMap<>();
    private final ChatHandler chat;
    private final PayHandler pay;
    private final ToolsHandler tools;
    private final KaoqinHandler kaoqin;

    private SchoolServer(HttpServer server, SchoolData data) {
        this.server = server;
        this.data = data;
        new LoginHandler(data).register(routes);
        new HomeHandler(data).register(routes);
        new QuanHandler(data).register(routes);
        new WebHandler(data).register(routes);
        new SettingsHandler(data).register(routes);
        new MonitorHandler(data).register(routes);
        this.kaoqin = new KaoqinHandler(data);
        kaoqin.register(routes);
        this.tools = new ToolsHandler(data);
        tools.register(routes);
        this.pay = new PayHandler(data);
        pay.register(routes);
        this.chat = new ChatHandler(data);
        chat.register(routes);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
    }

    /** 读数据文件，在 127.0.0.1（或 -Dschoolserver.address 给的本机回环地址）:port 上开始服务 */
    public static SchoolServer start(int port) throws IOException {
        SchoolData data = SchoolData.load();
        InetAddress address = InetAddress.getByName(System.getProperty("schoolserver.address", "127.0.0.1"));
        HttpServer http = HttpServer.create(new InetSocketAddress(address, port), 0);
        SchoolServer s = new SchoolServer(http, data);
        http.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** 替身的数据（例如 lastSmsCode：替身没有短信网关，发出的验证码在这里） */
    public SchoolData data() {
        return data;
    }

    /** 聊天接口的替身（同步到学校的消息、红包等，测试和试用时看） */
    public ChatHandler chat() {
        return chat;
    }

    /** 工具类接口的替身（扫码登录、体温、进校码等存下的数据，测试和试用时看） */
    public ToolsHandler tools() {
        return tools;
    }

    /** 考勤接口的替身（分组、地点、打卡记录，测试和试用时看） */
    public KaoqinHandler kaoqin() {
        return kaoqin;
    }

    /** 统一下单接口的替身（存下的订单，测试和试用时看） */
    public PayHandler pay() {
        return pay;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        Request request = null;
        try {
            request = new Request(exchange, port());
            if (request.hostName().toLowerCase(Locale.ROOT).equals(VENDOR_HOST)
                    || request.path().equals(AUTHORIZATION_PATH)) {
                response = new Response(403, "text/plain;charset=UTF-8", "forbidden");
            } else {
                Route route = routes.get(request.path());
                if (route == null) {
                    System.out.println("[学校服务器替身] 没有这个接口：" + request.method() + " "
                            + request.host() + request.rawPath());
                    response = Response.status(404, "没有这个接口：" + request.path());
                } else {
                    response = route.handle(request);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            response = Response.status(500, "服务器出错：" + e);
        }
        if (Boolean.getBoolean("schoolserver.verbose") && request != null) {
            System.out.println("[学校服务器替身] " + request.method() + " " + request.host() + request.rawPath()
                    + " " + request.params() + " -> " + response.status + " "
                    + new String(response.body, StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        SchoolServer s = start(port);
        System.out.println("[学校服务器替身] 在 http://127.0.0.1:" + s.port() + " 服务，数据文件 " + s.data.source());
        System.out.println("[学校服务器替身] App 的主机由 -Djdk.net.hosts.file=build/hosts 指到 127.0.0.1；Ctrl+C 停止");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        // HttpServer 的分发线程不是守护线程，main 返回后服务继续
    }
}
