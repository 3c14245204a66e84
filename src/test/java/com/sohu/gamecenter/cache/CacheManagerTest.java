/*
 * Runs CacheManager end to end against a real HTTP server on localhost. setUp serves /gameapi/,
 * records each request's path and body, and answers with the JSON in mAnswer. Each test retargets
 * a factory-built request at that server with pointAtServer and registers it under a notify id.
 * waitFor then drives the paused main looper until the Listener is called. The test checks what
 * the listener got and what the server received.
 */
package com.sohu.gamecenter.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * A request built by RequestInfoFactory and registered with CacheManager goes to an HTTP server on
 * localhost with the device fields, and its answer comes back to the listener on the main thread.
 */
@RunWith(AppTestRunner.class)
public class CacheManagerTest {

    private HttpServer mServer;
    /**
     * The test thread writes mAnswer and the server's handler thread writes mPath and mBody, each
     * read on the other thread, hence volatile.
     */
    private volatile String mAnswer;
    private volatile String mPath;
    private volatile String mBody;

    private Application mApp;

    @Before
    public void setUp() throws IOException {
        mApp = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which pointAtServer reads back through
        // getAddress; backlog 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        mServer.createContext("/gameapi/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mPath = exchange.getRequestURI().getPath();
                mBody = read(exchange.getRequestBody());
                // mAnswer must be set before register, as the handler reads it only when a request
                // arrives.
                byte[] answer = mAnswer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // The length given is the byte count of the UTF-8 answer, not its character count,
                // so multibyte text is sent whole.
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        // Delay 0 stops the server at once, freeing it before the next test's setUp starts its
        // own.
        mServer.stop(0);
    }

    @Test
    public void answerReachesListenerOnMainThread() throws Exception {
        mAnswer = "{\"status\":\"ok\",\"data\":[{\"gid\":7,\"gname\":\"Tank War\","
                + "\"icon_url\":\"http://localhost/icon/7.png\",\"rating\":4,\"downloads\":\"1200\","
                + "\"file_size\":2048,\"game_detail_url\":\"http://localhost/detail/7\","
                + "\"apk_url\":\"http://localhost/apk/7.apk\",\"apk_pkg_name\":\"com.example.tank\","
                + "\"apk_ver_code\":\"3\",\"apk_ver_name\":\"1.2\"}]}";
        RequestInfo request = pointAtServer(RequestInfoFactory.getRelationAppsRequest(mApp, 42));
        Listener listener = new Listener();

        // Notify id 5 is only a tag; the callback must hand it back unchanged.
        CacheManager.getInstance(mApp).register(5, request, listener);
        waitFor(listener);

        assertTrue(listener.mSuccess);
        assertEquals(5, listener.mNotifyId);
        assertTrue(listener.mOnMainThread);
        assertEquals(1, listener.mApps.size());
        App app = (App) listener.mApps.get(0);
        assertEquals(7, app.mGameId);
        assertEquals("Tank War", app.mName);
        assertEquals("com.example.tank", app.mPackageName);

        // The server saw the factory's path after /gameapi/, which shows pointAtServer kept the
        // request's own path part.
        assertEquals("/gameapi/res/gamedetail/relateapp", mPath);
        // The posted JSON holds the builder's condition and also device fields: model, a
        // width*height resolution, client version, pixels, net, device id and a zero coordinate.
        // The last assert shows these are added while sending, not to the request's own post
        // values.
        JSONObject body = new JSONObject(mBody);
        assertEquals(42, body.getJSONObject("condition").getInt("gid"));
        assertEquals(Build.MODEL, body.getString("mtype"));
        assertTrue(body.getString("reso").matches("\\d+\\*\\d+"));
        assertTrue(body.has("client_ver"));
        assertTrue(body.has("pixels"));
        assertTrue(body.has("net"));
        assertTrue(body.has("devid"));
        assertEquals(0.0, body.getJSONObject("coord").getDouble("x"), 0.0);
        // the request keeps the body its builder made
        assertFalse(request.getPostValues().has("mtype"));
    }

    @Test
    public void errorCodeReachesOnCacheFailed() throws Exception {
        // An answer with error_code in place of status and data takes the failure path, and the
        // code reaches the listener as the CacheException's error code.
        mAnswer = "{\"error_code\":30002,\"error\":\"no data\"}";
        RequestInfo request = pointAtServer(RequestInfoFactory.getRelationAppsRequest(mApp, 43));
        Listener listener = new Listener();

        CacheManager.getInstance(mApp).register(6, request, listener);
        waitFor(listener);

        assertFalse(listener.mSuccess);
        assertEquals(6, listener.mNotifyId);
        assertTrue(listener.mOnMainThread);
        assertEquals(30002, listener.mError.getErrorCode());
    }

    /**
     * The factory's url is the server address resource plus the path; the same path goes to the
     * test's server.
     */
    private RequestInfo pointAtServer(RequestInfo request) {
        String base = mApp.getString(R.string.sohu_store_service_string);
        assertTrue(request.mUri.startsWith(base));
        request.mUri = "http://localhost:" + mServer.getAddress().getPort() + "/gameapi/"
                + request.mUri.substring(base.length());
        return request;
    }

    private static void waitFor(Listener listener) {
        // Callbacks are posted to the main looper, which in paused mode runs nothing until the
        // test drives it. poll waits up to the time left for a message, and idle then runs what is
        // queued.
        ShadowPausedLooper mainLooper = Shadow.extract(Looper.getMainLooper());
        // Twenty seconds in all; when they run out, the assert below fails with a message instead
        // of the test hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (!listener.mCalled && System.currentTimeMillis() < deadline) {
            // Math.max keeps the timeout at least 1 ms, so a deadline just passed never gives poll
            // zero or a negative value.
            mainLooper.poll(Math.max(1, deadline - System.currentTimeMillis()));
            mainLooper.idle();
        }
        assertTrue("no answer came", listener.mCalled);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int count;
        // read returns -1 at the end of the stream, and each pass copies only the count bytes
        // actually read.
        while ((count = in.read(buf)) != -1) {
            out.write(buf, 0, count);
        }
        return out.toString("UTF-8");
    }

    /**
     * It is an inner, non-static class, so onCacheSuccess can parse with the test's mApp.
     */
    private class Listener implements OnCacheListener {
        boolean mCalled;
        boolean mSuccess;
        boolean mOnMainThread;
        int mNotifyId;
        ArrayList<IDataItem> mApps;
        CacheException mError;

        @Override
        public void onCacheSuccess(int notifyId, RequestInfo requestInfo, Object result) {
            mCalled = true;
            mSuccess = true;
            mNotifyId = notifyId;
            // Looper identity records whether the callback ran on the main thread, as both tests
            // require.
            mOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            // The result arrives as the raw response string; ApiParser turns its data array into
            // App items.
            mApps = ApiParser.getRecommendList((String) result, mApp);
        }

        @Override
        public void onCacheFailed(int notifyId, RequestInfo requestInfo, CacheException exception) {
            mCalled = true;
            mNotifyId = notifyId;
            mOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            mError = exception;
        }
    }
}
