/*
 * Starts a JDK HttpServer on a free loopback port with one handler for every path. The handler
 * records each request, waits the set hold time, then answers with the set status and body. The
 * settings are volatile and read per request, so a test can change them between requests while
 * handler threads run.
 */
package com.quanenia.champman16;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** A local HTTP server on 127.0.0.1 that records each request and answers with a set reply. */
public final class LocalServer implements Closeable {
    /**
     * One recorded request. The body is read in full before the reply is sent; the headers are the
     * exchange's own object.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Headers headers;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
        }
    }

    /**
     * Handler threads add to this list while the test thread reads it.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private final HttpServer mServer;
    private volatile int mStatus = 200;
    private volatile byte[] mBody = "hello".getBytes();
    private volatile long mHoldMs = 0;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back. A backlog of 0 means the
        // system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each held request its own thread, so eight held requests do not
        // queue behind each other.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(new Request(exchange));
                try {
                    Thread.sleep(mHoldMs);
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the handler returns without sending any
                    // response.
                    return;
                }
                // The body length is sent as the content length. In this library a length of 0
                // means a chunked reply.
                exchange.sendResponseHeaders(mStatus, mBody.length);
                OutputStream out = exchange.getResponseBody();
                out.write(mBody);
                out.close();
            }
        });
        mServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public LocalServer reply(int status, String body) {
        mStatus = status;
        mBody = body.getBytes();
        return this;
    }

    /** Keeps each request waiting this long before the reply. */
    public LocalServer hold(long ms) {
        mHoldMs = ms;
        return this;
    }

    public void context(String path, HttpHandler handler) {
        mServer.createContext(path, handler);
    }

    /** Waits up to 10 s for this many requests. */
    public Request await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (requests.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Returns the count-th request, counting from 1, or null if no request arrived at all.
        return requests.isEmpty() ? null : requests.get(count - 1);
    }

    @Override
    public void close() {
        // Stops at once, without waiting for open exchanges.
        mServer.stop(0);
    }
}
