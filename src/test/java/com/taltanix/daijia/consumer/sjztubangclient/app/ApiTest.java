/*
 * Runs Api.findOne against a local HTTP server and checks each of its three callback paths. The
 * server always answers 200, so success and error differ only in the JSON code. find waits for the
 * main-thread callback by idling the Robolectric main looper.
 */
package com.taltanix.daijia.consumer.sjztubangclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;
import com.taltanix.daijia.consumer.sjztubangclient.data.ShenBuOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private HttpServer server;
    private String answered;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back later from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/daijia/findOne", exchange -> {
            // The query is "orderId=<id>"; only id 1 gets code 0 with data, every other id gets
            // code 404 with a message.
            String orderId = exchange.getRequestURI().getQuery().replace("orderId=", "");
            byte[] body = ("1".equals(orderId)
                    ? "{\"code\": 0, \"data\": {\"orderId\": 1, \"type\": 3}}"
                    : "{\"code\": 404, \"message\": \"订单不存在\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String find(String urlHost, long orderId) throws Exception {
        answered = null;
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                assertNotNull(new Gson().fromJson(data, ShenBuOrder.class));
                answered = "success " + data;
            }

            @Override
            public void doError(String error) {
                answered = "error " + error;
            }

            @Override
            public void connErr() {
                answered = "connErr";
            }
        });
        // Waits up to 500 × 10 ms, about 5 seconds; each idle runs callbacks posted to the main
        // looper, and a timeout returns null.
        for (int i = 0; i < 500 && answered == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answered;
    }

    @Test
    public void findOneCallsBackSuccessErrorOrConnErr() throws Exception {
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/daijia/findOne?";
        // JsonElement.toString prints compact JSON, so the data object appears without spaces.
        assertEquals("success {\"orderId\":1,\"type\":3}", find(host, 1));
        assertEquals("error 订单不存在", find(host, 2));

        int closedPort;
        // Binding then closing a socket yields a port with no listener, so the connection is
        // refused and connErr is expected.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("connErr", find("http://127.0.0.1:" + closedPort + "/api/daijia/findOne?", 1));
    }
}
