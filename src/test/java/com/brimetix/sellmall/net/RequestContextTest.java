/*
 * Tests RequestContext against a local HTTP server that records each request's method, URI and
 * body and answers with the JSON held in answer. Constants.SerUrl points at that server for each
 * test and is restored afterwards along with Config.RELEASE, because both are static and other
 * tests use them. call queues a platform/config request and polls the main looper until the
 * callback runs or about five seconds pass. The callback's return value decides whether a network
 * failure is left to the callback.
 */
package com.brimetix.sellmall.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brimetix.sellmall.Config;
import com.brimetix.sellmall.R;
import com.brimetix.sellmall.SMApplication;
import com.brimetix.sellmall.ShopTestBase;
import com.brimetix.sellmall.model.PlatformConfigRes;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Collections;

public class RequestContextTest extends ShopTestBase {
    private HttpServer server;
    private String answer;
    private String seen;
    private PlatformConfigRes result;
    private boolean called;

    @Before
    public void startApiServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes());
            byte[] body = answer.getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The activity was already started by the base class, so only requests made from here on
        // reach this server.
        Constants.SerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopApiServer() {
        server.stop(0);
        Constants.SerUrl = "https://m.shop.example/";
        Config.RELEASE = false;
    }

    private void call(boolean takesFailure) throws InterruptedException {
        ((SMApplication) activity.getApplication()).getRequestContext().add("platform/config",
                new Callback<PlatformConfigRes>() {
                    @Override
                    public boolean callback(PlatformConfigRes res) {
                        result = res;
                        called = true;
                        return takesFailure;
                    }
                }, PlatformConfigRes.class, Collections.singletonMap("shop", "7 & 8"));
        for (int i = 0; i < 500 && !called; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever the request queued after the callback, such as a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugBuildsSendParamsInTheQueryAndReleaseBuildsPostThem() throws Exception {
        answer = "{\"success\":true,\"message\":\"ok\"}";
        call(false);
        assertTrue(result.isSuccess());
        // In debug builds the query starts with an _ parameter, and each parameter is followed by
        // &.
        assertTrue(seen, seen.startsWith("GET /api/platform/config?_=") && seen.contains("&shop=7+%26+8&"));
        assertEquals(0, ShadowToast.shownToastCount());

        Config.RELEASE = true;
        called = false;
        call(false);
        // Release builds keep the _ parameter in the query and move the other parameters into the
        // POST body.
        assertTrue(seen, seen.startsWith("POST /api/platform/config?_=") && seen.endsWith(" shop=7+%26+8&"));
    }

    @Test
    public void failedAnswerToastsItsMessage() throws Exception {
        answer = "{\"success\":false,\"message\":\"Sold out\"}";
        call(false);
        assertFalse(result.isSuccess());
        // An answer with success false still reaches the callback, and its message is shown as a
        // toast.
        assertEquals("Sold out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureToastsUnlessTheCallbackTakesIt() throws Exception {
        // With the server stopped the request fails; a callback that returns true takes the
        // failure, so it gets null and no toast appears.
        server.stop(0);
        call(true);
        assertNull(result);
        assertEquals(0, ShadowToast.shownToastCount());

        called = false;
        call(false);
        // Returning false leaves the failure to RequestContext, which toasts the network error
        // string.
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }
}
