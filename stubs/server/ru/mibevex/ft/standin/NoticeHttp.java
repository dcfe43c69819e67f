package ru.mibevex.ft.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in's web page of the release notice, which the client fetches over HTTP at start
 * (HttpNoticeSource: http://HOST/assets/xml/releaseNotice.xml, the notice text in the first child's
 * {@code _desc}). Loopback only.
 */
final class NoticeHttp {
    static final String PATH = "/assets/xml/releaseNotice.xml";

    private NoticeHttp() {}

    /** Serves the notice on {@code port}; a port that can't be bound is logged and skipped. */
    static void serve(int port, String serverName) {
        byte[] body = ("<notices><notice _desc=\"Добро пожаловать на сервер «" + serverName
                + "».\"/></notices>").getBytes(StandardCharsets.UTF_8);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext(PATH, exchange -> {
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
            StandInServer.log("release notice on http://localhost:" + port + PATH);
        } catch (IOException error) {
            StandInServer.log("no release notice: port " + port + " can't be bound (" + error.getMessage() + ")");
        }
    }
}
