/*
 * Fetches one order with an HTTP GET on a fresh background thread and always reports back on the
 * main thread, through the Handler bound to the main Looper. The whole body is parsed as a JSON
 * object. Code 0 sends the data member to doSuccess, and any other code sends the message member
 * to doError. A failure to connect, read or parse calls connErr instead.
 */
package com.taltanix.daijia.consumer.sjztubangclient.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 订单接口：GET 请求，返回 {"code": 0, "data": {...}}，结果回到主线程
 */

public class Api {
    private static final Api instance = new Api();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Api getInstance() {
        return instance;
    }

    public void findOne(final String urlHost, final long orderId, final ApiCallbackJson1 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JsonObject answer;
                try {
                    // The order id is appended right after urlHost, so urlHost must already end
                    // with "?" or "&"; host "...findOne?" with id 1 gives "...findOne?orderId=1".
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlHost + "orderId=" + orderId).openConnection();
                    try (Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                        answer = JsonParser.parseReader(reader).getAsJsonObject();
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // HTTP error statuses also end here, since getInputStream throws for 4xx and
                    // 5xx responses.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.connErr();
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer.get("code").getAsInt() == 0) {
                            callback.doSuccess(answer.get("data"));
                        } else {
                            callback.doError(answer.get("message").getAsString());
                        }
                    }
                });
            }
        }).start();
    }

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String error);

        void connErr();
    }
}
