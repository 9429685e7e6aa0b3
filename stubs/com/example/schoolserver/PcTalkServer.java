/*
 * 替身（stand-in）：对讲服务器的替身，不是 App 的代码，也不是真实服务器。
 * App 把对讲（TalkWebSocketClientService）连到 wss://ws.example/websocket/websocket/dmfvoiceWS/<socketId>，
 * socketId 是组的电脑的 MAC 加 "sender"。这里是一个 TLS websocket 服务器（Java-WebSocket），
 * 在 127.0.0.1（或 -Dschoolserver.address）的 443 端口上听；ws.example 由 build/hosts 指到这里。
 * 证书由 JDK 的 keytool 为 ws.example 现做，放在 keyStore 里；App 一端要信任这个 keyStore。
 * 它收下每个 socketId 发来的文字（Base64 的 16 位 PCM），解码后按 socketId 存着。
 */
package com.example.schoolserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves TLS websocket connections on port 443. start deletes the keystore file, has the JDK's
 * keytool write a fresh PKCS12 key pair into it, loads that into an SSLContext and binds to the
 * configured address. onOpen closes any path outside PATH with code 1008, uses the rest of the
 * path as the socketId and stores it as the connection's attachment. onMessage looks the buffer up
 * by that attachment, and audioFrom copies it out. A reconnect with the same socketId keeps
 * appending to the earlier buffer, because onOpen uses putIfAbsent.
 */
public final class PcTalkServer extends WebSocketServer {

    public static final String PATH = "/websocket/websocket/dmfvoiceWS/";

    /** socketId -> 收到的 PCM */
    private final Map<String, ByteArrayOutputStream> audio = new ConcurrentHashMap<>();

    private PcTalkServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    /** 用 keytool 在 keyStore（PKCS12）里为 ws.example 做一张自签名证书，在 443 端口开始服务 */
    public static PcTalkServer start(File keyStore, String password) throws Exception {
        keyStore.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "ws", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=ws.example", "-ext", "SAN=dns:ws.example", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", password, "-keypass", password)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(ks, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        InetAddress address = InetAddress.getByName(System.getProperty("schoolserver.address", "127.0.0.1"));
        PcTalkServer server = new PcTalkServer(new InetSocketAddress(address, 443));
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        server.start();
        return server;
    }

    /** 这个 socketId 至今送来的 PCM（没有连过为 null） */
    public byte[] audioFrom(String socketId) {
        ByteArrayOutputStream pcm = audio.get(socketId);
        return pcm == null ? null : pcm.toByteArray();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (!path.startsWith(PATH)) {
            conn.close(1008, "unknown path");
            return;
        }
        String socketId = path.substring(PATH.length());
        conn.setAttachment(socketId);
        audio.putIfAbsent(socketId, new ByteArrayOutputStream());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        byte[] pcm = Base64.getMimeDecoder().decode(message);
        audio.get(conn.<String>getAttachment()).write(pcm, 0, pcm.length);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
