/*
 * Fetches one order as JSON over HTTP on a new thread and reports the result through
 * ApiCallbackJson1. connErr covers any failure to connect, read or parse. Otherwise the reply's
 * success flag chooses between doSuccess and doError. The callbacks run on that background thread,
 * so UI work inside them must be posted to the main thread.
 */
package com.taltanix.daijia.consumer.fjminchiclient.app;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Api {
    private static Api instance;

    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    // 在子线程请求 urlHost + "orderId=" + orderId，回调也在子线程
    public void findOne(final String urlHost, final long orderId, final ApiCallbackJson1 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject json;
                try {
                    // urlHost must already end with '?' or '&', because the key is appended
                    // directly; for example host ".../api/findOne?" and id 42 give
                    // ".../api/findOne?orderId=42".
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlHost + "orderId=" + orderId).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // A reply that is not a JSON object throws inside this block, so it is
                    // reported as connErr, not doError.
                    try (Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                        json = JsonParser.parseReader(reader).getAsJsonObject();
                    } finally {
                        // disconnect runs after the reader closes, whether parsing succeeded or
                        // threw.
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    callback.connErr();
                    return;
                }
                // A missing or false success flag goes to doError, and a missing message becomes
                // an empty string; doSuccess receives the raw data element, which is null when the
                // reply has no data key.
                if (json.has("success") && json.get("success").getAsBoolean()) {
                    callback.doSuccess(json.get("data"));
                } else {
                    callback.doError(json.has("message") ? json.get("message").getAsString() : "");
                }
            }
        }).start();
    }

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }
}
