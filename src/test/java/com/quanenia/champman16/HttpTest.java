/*
 * Tests the two HTTP paths the engine uses, against a LocalServer: the renderer's
 * javaHTTPConnection, whose outcome reaches the journal as nativeHttpConnection lines, and
 * DCHttpManager.request, whose outcome reaches it as nativeOnConnection lines. Each test launches
 * GameActivity, sizes the GL surface without drawing and empties the journal, so the assertions
 * see only what the test's own requests produce. The tests expect outcomes to appear as frames are
 * drawn, so framesUntil draws one frame at a time and collects the matching lines. The server is
 * stopped after every test.
 */
package com.quanenia.champman16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import libchampman.Journal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private LocalServer server;
    private GameActivity game;
    private DemoRenderer renderer;

    @Before
    public void launch() throws Exception {
        server = new LocalServer();
        game = GameHost.launch().get();
        renderer = GameHost.renderer(game);
        // Zero frames: the surface is created and sized to 480x320, but nothing is drawn before a
        // test sends its requests.
        GameHost.runGl(game, 480, 320, 0);
        // Drops the launch and surface output, so framesUntil and the assertions see only lines
        // caused by the test.
        Journal.take();
    }

    @After
    public void stop() {
        server.close();
    }

    /** Runs frames until the journal holds a line starting with the prefix (10 s at most); returns those lines. */
    private String framesUntil(String prefix) throws InterruptedException {
        // Stops at the first frame that yields any matching line and returns every matching line
        // from that frame. A test that expects several outcomes at once needs them all reported in
        // the same frame. Non-matching lines are discarded, and an empty string means nothing
        // matched within 10 s.
        StringBuilder found = new StringBuilder();
        long end = System.currentTimeMillis() + 10000;
        while (found.length() == 0 && System.currentTimeMillis() < end) {
            // The short sleep before each frame gives the request threads time to finish.
            Thread.sleep(10);
            GameHost.frames(game, 1);
            for (String line : Journal.take().split("\n")) {
                if (line.startsWith(prefix)) {
                    found.append(line).append('\n');
                }
            }
        }
        return found.toString();
    }

    @Test
    public void engineRequestsCompleteOnAFrame() throws Exception {
        assertTrue(renderer.javaHTTPConnection(7, 1, server.url("/scores"), null, null));
        assertEquals("nativeHttpConnectionSuccess 7 1 131073 5\n", framesUntil("nativeHttpConnection"));
        assertEquals("GET", server.requests.get(0).method);

        // The header argument is a pipe-separated list of name and value pairs with a trailing
        // pipe. A body is given here, and the asserts below show it went out as a POST.
        renderer.javaHTTPConnection(7, 2, server.url("/save"), "X-Club|Arsenal|X-Season|2016|", "12345678".getBytes());
        assertEquals("nativeHttpConnectionSuccess 7 2 131073 5\n", framesUntil("nativeHttpConnection"));
        LocalServer.Request post = server.requests.get(1);
        assertEquals("POST", post.method);
        assertEquals("Arsenal", post.headers.getFirst("X-Club"));
        assertEquals("2016", post.headers.getFirst("X-Season"));
        assertEquals("12345678", new String(post.body));
    }

    @Test
    public void engineRequestsFailOnAnErrorStatusOrNoServer() throws Exception {
        // Every later request now gets a 404. The engine is told of a failure with only the two
        // ids.
        server.reply(404, "gone");
        renderer.javaHTTPConnection(7, 3, server.url("/missing"), null, null);
        assertEquals("nativeHttpConnectionFailure 7 3\n", framesUntil("nativeHttpConnection"));
        // The URL is kept before the server closes, so the next request goes to a port that no
        // longer listens.
        String closed = server.url("/");
        server.close();
        renderer.javaHTTPConnection(7, 4, closed, null, null);
        assertEquals("nativeHttpConnectionFailure 7 4\n", framesUntil("nativeHttpConnection"));
    }

    @Test
    public void aNinthConnectionIsRefusedAndSilentOnesTimeOut() throws Exception {
        // Each request is held for 8 s with no reply. Any failure seen at the 5.5 s mark therefore
        // comes from the client giving up, not from a server response.
        server.hold(8000);
        for (int id = 10; id < 18; id++) {
            assertTrue(renderer.javaHTTPConnection(1, id, server.url("/slow"), null, null));
        }
        // With eight connections open (ids 10 to 17), a ninth is refused at once and returns
        // false.
        assertFalse(renderer.javaHTTPConnection(1, 18, server.url("/slow"), null, null));
        Thread.sleep(4000);
        GameHost.frames(game, 1);
        assertFalse(Journal.take().contains("nativeHttpConnection"));
        Thread.sleep(1500);
        String failed = framesUntil("nativeHttpConnectionFailure");
        assertEquals(failed, 8, failed.split("\n").length);
        // Once the eight have failed, a new connection is accepted again.
        assertTrue(renderer.javaHTTPConnection(1, 19, server.url("/slow"), null, null));
    }

    @Test
    public void dcHttpSendsMethodHeadersAndBody() throws Exception {
        DCHttpManager http = game.m_DCHttpManager;
        // The method codes used in these tests map as 2 to GET, 1 to POST and 3 to PUT. Headers
        // are raw "Name: value" lines, split on CRLF here and on a bare LF at the next request.
        // The returned int is the id used in the journal and by status.
        int get = http.request(server.url("/get"), 2, "Accept: text/plain\r\nX-Token: abc\r\n".getBytes(), null);
        assertEquals("nativeOnConnectionComplete " + get + " 4096 5\n", framesUntil("nativeOnConnection"));
        LocalServer.Request request = server.requests.get(0);
        assertEquals("GET", request.method);
        assertEquals("text/plain", request.headers.getFirst("Accept"));
        assertEquals("abc", request.headers.getFirst("X-Token"));

        int post = http.request(server.url("/post"), 1, "Content-Type: application/json\n".getBytes(), "{\"a\":1}".getBytes());
        assertEquals("nativeOnConnectionComplete " + post + " 4096 5\n", framesUntil("nativeOnConnection"));
        int put = http.request(server.url("/put"), 3, "X-Mode: full\r\n".getBytes(), "squad".getBytes());
        assertEquals("nativeOnConnectionComplete " + put + " 4096 5\n", framesUntil("nativeOnConnection"));
        assertEquals("POST application/json {\"a\":1}", server.requests.get(1).method + " "
                + server.requests.get(1).headers.getFirst("Content-Type") + " " + new String(server.requests.get(1).body));
        assertEquals("PUT full squad", server.requests.get(2).method + " "
                + server.requests.get(2).headers.getFirst("X-Mode") + " " + new String(server.requests.get(2).body));
    }

    @Test
    public void dcHttpStatusFailureAndCancel() throws Exception {
        DCHttpManager http = game.m_DCHttpManager;
        // An id that was never issued reports -1.
        assertEquals(-1, http.status(99));
        server.reply(404, "gone");
        int missing = http.request(server.url("/missing"), 2, null, null);
        // Polls for up to 5 s while status is 0, meaning pending; 1 means the request has failed.
        for (int i = 0; i < 500 && http.status(missing) == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, http.status(missing));
        assertEquals("nativeOnConnectionFailed " + missing + "\n", framesUntil("nativeOnConnection"));
        // After the failure has been delivered on a frame, the id is forgotten and reports -1.
        assertEquals(-1, http.status(missing));

        // The reply is delayed by 1 s, so the request is still pending (status 0) when it is
        // cancelled.
        server.reply(200, "late").hold(1000);
        int slow = http.request(server.url("/slow"), 2, null, null);
        assertEquals(0, http.status(slow));
        http.cancel(slow);
        assertEquals(-1, http.status(slow));
        // Waits past the server's reply and draws two frames. The asserts show a cancelled request
        // sends no callback at all.
        Thread.sleep(1300);
        GameHost.frames(game, 2);
        assertFalse(Journal.take().contains("nativeOnConnection"));
    }
}
