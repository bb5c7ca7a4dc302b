/*
 * Runs BaseNetworkClient against a local HttpServer on a free port and checks three outcomes. A
 * 200 with an error body gives an unsuccessful response and a server-error broadcast. An empty 200
 * succeeds and a 404 gives null. A stopped server gives null and a no-connection status. Both
 * kinds of broadcast go through LocalBroadcastManager to receivers registered in setUp, which
 * record into status and serverErrors; Host.settle idles the main looper so those broadcasts are
 * delivered before the asserts run.
 */
package com.evrinex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.helpers.network.BaseNetworkClient;
import com.evrinex.helpers.view.activity.ConnectionStatusReceiver;
import com.evrinex.host.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseNetworkClientTest {

    private HttpServer server;
    private Application app;
    private BaseNetworkClient client;
    /**
     * Records the listener's callbacks in call order as "ok", "none" or "slow", so toString gives
     * for example "[ok]" after one good connection.
     */
    private final List<String> status = new ArrayList<>();
    private final List<Intent> serverErrors = new ArrayList<>();
    // The receiver holds its listener weakly, as an activity would be held.
    private final ConnectionStatusInterface listener = new ConnectionStatusInterface() {
        public void onConnectionOK() { status.add("ok"); }
        public void onNoConnection() { status.add("none"); }
        public void onSlowConnection() { status.add("slow"); }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick any free port, and a backlog of 0 leaves the server's default
        // queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Routes by path. "/expired" answers 200 with a JSON error of code 105 and message
        // "expired". "/missing" answers 404. Every other path answers 200 with no body.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/expired") ? "{\"error\":{\"code\":105,\"message\":\"expired\"}}".getBytes() : new byte[0];
            // A length of -1 tells HttpServer that no body follows; with an empty array the write
            // below then writes nothing.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The Host is built only for what its constructor sets up: the device id, the content
        // providers and the cipher order.
        new Host(app);
        // baseUrl is static and must be set before the client is built. The server is recreated in
        // every setUp, so each test gets its own port.
        BaseNetworkClient.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        client = new BaseNetworkClient(app, "test") { };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
        // These action strings must match the client's broadcast actions exactly, or the receivers
        // hear nothing and the status and error asserts fail.
        manager.registerReceiver(new ConnectionStatusReceiver(new WeakReference<>(listener)), new IntentFilter("com.evrinex.helpers.controller.service.BROADCAST_CONNECTION_STATUS"));
        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                serverErrors.add(intent);
            }
        }, new IntentFilter("com.evrinex.helpers.controller.network.BaseNetworkClient.BROADCAST_SERVER_ERROR"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void serverErrorIsReturnedAndBroadcast() {
        BaseResponse response = (BaseResponse) client.getPath("/expired", null, BaseResponse.class, null);
        // getPath returns before its broadcasts are handled; settling idles the main looper so
        // both receivers have run before the lists are checked.
        new Host(app).settle();
        assertFalse(response.isSuccess());
        assertEquals(105, response.error.code);
        assertEquals("expired", response.getErrorToUser());
        assertEquals(1, serverErrors.size());
        // The status is "ok" even though the server reported an error, because the connection
        // itself worked.
        assertEquals("[ok]", status.toString());
    }

    @Test
    public void emptyBodiesSucceedOnlyOnSuccessCodes() {
        // "/empty" gets a 200 with no body and yields a successful response, while "/missing" gets
        // a 404 with no body and yields null.
        assertTrue(client.getPath("/empty", null, BaseResponse.class, null).isSuccess());
        assertNull(client.getPath("/missing", null, BaseResponse.class, null));
    }

    @Test
    public void noConnectionGivesNullAndIsBroadcast() {
        // Stopping the server first makes the connection fail, so the client takes its
        // no-connection path.
        server.stop(0);
        assertNull(client.getPath("/empty", null, BaseResponse.class, null));
        new Host(app).settle();
        assertEquals("[none]", status.toString());
    }
}
