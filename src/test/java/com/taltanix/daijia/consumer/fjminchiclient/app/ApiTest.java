/*
 * Checks Api.findOne against a local HTTP server. A known order id yields doSuccess with the data
 * object, and any other id yields doError with the server's message. A port with nothing listening
 * yields connErr.
 */
package com.taltanix.daijia.consumer.fjminchiclient.app;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class ApiTest {

    // 记录回调结果
    private static String find(String urlHost, long orderId) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                result.complete("success " + data);
            }

            @Override
            public void doError(String message) {
                result.complete("error " + message);
            }

            @Override
            public void connErr() {
                result.complete("connErr");
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void findOneAnswersByTheServerReply() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/findOne", exchange -> {
            // Only the exact query orderId=42 gets the success body; id 7 gets the failure body
            // with its message.
            String body = exchange.getRequestURI().getQuery().equals("orderId=42")
                    ? "{\"success\":true,\"data\":{\"id\":42}}"
                    : "{\"success\":false,\"message\":\"订单不存在\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            // The trailing '?' lets findOne append "orderId=..." as the query string.
            String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/findOne?";
            assertEquals("success {\"id\":42}", find(host, 42));
            assertEquals("error 订单不存在", find(host, 7));
        } finally {
            server.stop(0);
        }

        int closedPort;
        // Opening and then closing a ServerSocket yields a port that was just free, so the
        // connection is refused quickly and findOne reports connErr instead of waiting for the
        // timeout.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("connErr", find("http://127.0.0.1:" + closedPort + "/api/findOne?", 42));
    }
}
