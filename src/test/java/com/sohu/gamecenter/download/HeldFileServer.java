package com.sohu.gamecenter.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A file server on localhost for the download tests that need a download to stay running: it
 * serves the given bytes with Range, and the first request for a held path stops after a given
 * number of bytes until the test releases it (or the client goes away).
 */
final class HeldFileServer {

    private final HttpServer mServer;
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Integer> mHoldAt = new ConcurrentHashMap<String, Integer>();
    private final Map<String, CountDownLatch> mGates = new ConcurrentHashMap<String, CountDownLatch>();
    /** The Range header of each request by path ("" when none). */
    final Map<String, List<String>> mRanges = new ConcurrentHashMap<String, List<String>>();

    HeldFileServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 10);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "held-file-server");
            t.setDaemon(true);
            return t;
        }));
        mServer.start();
    }

    String url(String path) {
        return "http://localhost:" + mServer.getAddress().getPort() + path;
    }

    void serve(String path, byte[] data) {
        mFiles.put(path, data);
        mRanges.put(path, new CopyOnWriteArrayList<String>());
    }

    /** The first request for path sends holdAt bytes, then waits for release(path). */
    void hold(String path, int holdAt) {
        mHoldAt.put(path, holdAt);
        mGates.put(path, new CountDownLatch(1));
    }

    void release(String path) {
        mGates.get(path).countDown();
    }

    void stop() {
        for (CountDownLatch gate : mGates.values()) {
            gate.countDown();
        }
        mServer.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = mFiles.get(path);
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        mRanges.get(path).add(range == null ? "" : range);
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            ex.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
        Integer holdAt = mHoldAt.remove(path);
        try (OutputStream out = ex.getResponseBody()) {
            if (holdAt != null) {
                out.write(data, from, holdAt - from);
                out.flush();
                mGates.get(path).await(60, TimeUnit.SECONDS);
                from = holdAt;
            }
            out.write(data, from, data.length - from);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the downloader went away (paused)
        }
        ex.close();
    }
}
