/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类把一次 HTTP 请求读成参数表：地址里的查询参数、表单（x-www-form-urlencoded）、
 * multipart/form-data（文本字段和上传的文件）以及 JSON 请求体（postByJson）。
 */
package com.example.schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 一次请求：方法、去掉站点前缀（/isschool、/isedu）后的接口路径、参数、上传文件和来访主机。
 */
public class Request {

    /** 上传的文件 */
    public static class UploadedFile {
        public final String fileName;
        public final String contentType;
        public final byte[] content;

        UploadedFile(String fileName, String contentType, byte[] content) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }
    }

    private final String method;
    private final String rawPath;
    private final String path;
    private final String context;
    private final String host;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, UploadedFile> files = new LinkedHashMap<>();
    /** 同名的多个文件段（如多张图片都叫 file）都留在这里 */
    private final Map<String, List<UploadedFile>> allFiles = new LinkedHashMap<>();
    private String body = "";

    Request(HttpExchange exchange, int port) throws IOException {
        this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        URI uri = exchange.getRequestURI();
        this.rawPath = uri.getPath() == null ? "/" : uri.getPath();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        this.host = (hostHeader == null || hostHeader.isEmpty()) ? "127.0.0.1:" + port : hostHeader;

        // 站点前缀：/isschool（学校）或 /isedu（教育局），可能重复出现（/isschool/isschool/...）
        String p = rawPath;
        String firstContext = null;
        while (true) {
            String c = null;
            if (p.equals("/isschool") || p.startsWith("/isschool/")) {
                c = "isschool";
            } else if (p.equals("/isedu") || p.startsWith("/isedu/")) {
                c = "isedu";
            }
            if (c == null) {
                break;
            }
            if (firstContext == null) {
                firstContext = c;
            }
            p = p.substring(c.length() + 1);
        }
        this.context = firstContext == null ? "isschool" : firstContext;
        this.path = p.isEmpty() ? "/" : p;

        parseUrlEncoded(uri.getRawQuery());
        readBody(exchange);
    }

    private void readBody(HttpExchange exchange) throws IOException {
        byte[] bytes = readAll(exchange.getRequestBody());
        if (bytes.length == 0) {
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String lower = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            String boundary = headerParam(contentType, "boundary");
            if (boundary != null) {
                parseMultipart(bytes, boundary);
            }
            return;
        }
        body = new String(bytes, StandardCharsets.UTF_8);
        if (lower.contains("json") || body.trim().startsWith("{")) {
            try {
                JsonElement element = JsonParser.parseString(body);
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                    return;
                }
            } catch (RuntimeException notJson) {
                // 不是 JSON，按表单读
            }
        }
        parseUrlEncoded(body);
    }

    private void parseUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** 按 RFC 7578 读 multipart/form-data：每段的 name、filename、Content-Type 和内容 */
    private void parseMultipart(byte[] data, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < data.length && data[partStart] == '-' && data[partStart + 1] == '-') {
                break; // 结束分隔符
            }
            partStart = skipLineEnd(data, partStart);
            int next = indexOf(data, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int partEnd = next;
            // 去掉分隔符前的换行
            if (partEnd >= 2 && data[partEnd - 2] == '\r' && data[partEnd - 1] == '\n') {
                partEnd -= 2;
            } else if (partEnd >= 1 && data[partEnd - 1] == '\n') {
                partEnd -= 1;
            }
            readPart(data, partStart, partEnd);
            pos = next;
        }
    }

    private void readPart(byte[] data, int start, int end) {
        int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int bodyStart;
        if (headerEnd >= 0 && headerEnd < end) {
            bodyStart = headerEnd + 4;
        } else {
            headerEnd = indexOf(data, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd >= end) {
                return;
            }
            bodyStart = headerEnd + 2;
        }
        String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = null;
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = headerParam(line, "name");
                fileName = headerParam(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] content = new byte[Math.max(0, end - bodyStart)];
        System.arraycopy(data, bodyStart, content, 0, content.length);
        if (fileName != null) {
            UploadedFile file = new UploadedFile(fileName, type, content);
            files.put(name, file);
            allFiles.computeIfAbsent(name, k -> new ArrayList<>()).add(file);
        } else {
            params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    /** 取头部里 key=value 或 key="value" 形式的参数（filename 不会被 name 误中） */
    private static String headerParam(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            int eq = t.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            if (t.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = t.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] data, int i) {
        if (i < data.length && data[i] == '\r') {
            i++;
        }
        if (i < data.length && data[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public String method() {
        return method;
    }

    /** 去掉站点前缀后的接口路径，如 /data/phone/phoneLoginNew.json */
    public String path() {
        return path;
    }

    /** 请求里原样的路径 */
    public String rawPath() {
        return rawPath;
    }

    /** 来访的主机（Host 头，带端口） */
    public String host() {
        return host;
    }

    /** 主机名（不带端口） */
    public String hostName() {
        int colon = host.lastIndexOf(':');
        return colon > 0 && host.indexOf(']') < colon ? host.substring(0, colon) : host;
    }

    /** 本替身在这个主机上某个站点（isschool / isedu）的地址，后续请求会回到这里 */
    public String siteAddress(String siteContext) {
        return "http://" + host + "/" + (siteContext == null || siteContext.isEmpty() ? context : siteContext);
    }

    /** 本替身的主机地址（不带站点前缀） */
    public String hostAddress() {
        return "http://" + host;
    }

    /** 参数值，没有时为 null */
    public String param(String name) {
        return params.get(name);
    }

    /** 参数值，没有或为空时取 fallback */
    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    /** 几个可能的参数名里第一个有值的 */
    public String firstParam(String... names) {
        for (String n : names) {
            String v = params.get(n);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    public Map<String, UploadedFile> files() {
        return Collections.unmodifiableMap(files);
    }

    /** 这个名字下上传的所有文件（按上传顺序），没有时为空表 */
    public List<UploadedFile> files(String name) {
        return Collections.unmodifiableList(allFiles.getOrDefault(name, Collections.emptyList()));
    }

    public String body() {
        return body;
    }
}
