/*
 * Tests where the downloaded data pack is stored and what doesExternalStoragePrivateFileExist
 * reports. The answer depends on the one-byte DownloadSuccess flag file, the external storage
 * state and which pack files exist. Other tests write packets and close or cancel a live download
 * from a LocalServer, then run frames to make sure no late HTTP callback reaches the engine. Each
 * test starts with both pack locations deleted.
 */
package com.quanenia.champman16;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import libchampman.Journal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataPackTest {
    /**
     * Paths of the pack file below the external storage root and below the data directory.
     */
    private static final String PACK = "/Android/data/com.distinctivegame.baseball/files/packres.bin";
    private static final String INTERNAL_PACK = "/data/com.distinctivegame.baseball/files/packres.bin";

    private GameActivity game;
    private DemoRenderer renderer;
    private File external;
    private File internal;

    @Before
    public void launch() throws Exception {
        game = GameHost.launch().get();
        renderer = GameHost.renderer(game);
        external = new File(Environment.getExternalStorageDirectory(), PACK);
        internal = new File(Environment.getDataDirectory(), INTERNAL_PACK);
        // the build points the data directory into target/, so nothing is written outside the project
        assertTrue(internal.getPath(), internal.getPath().contains("target"));
        // Both locations are deleted so that no pack left by an earlier test affects the codes.
        external.delete();
        internal.delete();
    }

    /**
     * Removes the flag file, writes a one-byte flag when flag is not null (null means no flag file
     * at all), sets the media state and returns the code the renderer reports.
     */
    private int codeFor(Integer flag, String media) {
        game.deleteFile("DownloadSuccess");
        if (flag != null) {
            renderer.javaWriteRMS("DownloadSuccess", new byte[] {(byte) (int) flag}, 1);
        }
        ShadowEnvironment.setExternalStorageState(media);
        return renderer.doesExternalStoragePrivateFileExist();
    }

    private boolean openPack() throws Exception {
        // the engine opens the pack file through JNI
        Method open = DemoRenderer.class.getDeclaredMethod("openDownloadOutputFile");
        open.setAccessible(true);
        return (Boolean) open.invoke(renderer);
    }

    @Test
    public void packCodesFollowTheFlagAndTheMedia() throws Exception {
        // Without pack files, the code is 1 whenever media is mounted, 0 when it is removed, and
        // -1 when flag 2 meets unmounted media.
        assertEquals(0, codeFor(null, Environment.MEDIA_REMOVED));
        assertEquals(1, codeFor(null, Environment.MEDIA_MOUNTED));
        assertEquals(1, codeFor(0, Environment.MEDIA_MOUNTED));
        assertEquals(0, codeFor(1, Environment.MEDIA_REMOVED));
        assertEquals(1, codeFor(1, Environment.MEDIA_MOUNTED));
        // Flag 1 with mounted media and no internal pack was rewritten to 0 by the previous call.
        assertArrayEquals(new byte[] {0}, renderer.javaReadRMS("DownloadSuccess"));
        assertEquals(1, codeFor(2, Environment.MEDIA_MOUNTED));
        assertEquals(-1, codeFor(2, Environment.MEDIA_UNMOUNTED));
        assertEquals(0, codeFor(2, Environment.MEDIA_REMOVED));

        internal.getParentFile().mkdirs();
        internal.createNewFile();
        // Once the internal file exists, flag 1 gives 2. Once the external file exists, flag 2
        // gives 3 even when the media is read-only.
        assertEquals(2, codeFor(1, Environment.MEDIA_MOUNTED));
        external.getParentFile().mkdirs();
        external.createNewFile();
        assertEquals(3, codeFor(2, Environment.MEDIA_MOUNTED_READ_ONLY));
    }

    @Test
    public void packetsAreWrittenAndTheFlagMarksWhereThePackIs() throws Exception {
        // -1 means that no pack exists yet.
        assertEquals(-1, renderer.getExternalStoragePrivateFileSize());
        codeFor(null, Environment.MEDIA_MOUNTED);
        assertTrue(openPack());
        // Only the first len bytes of each packet are written: 3 of 4, then 2 of 2, which makes a
        // 5-byte pack. Closing the download sets the flag to 2 for an external pack.
        assertTrue(renderer.writeDownloadPacketToOutputFile(new byte[] {1, 2, 3, 4}, 3));
        assertTrue(renderer.writeDownloadPacketToOutputFile(new byte[] {5, 6}, 2));
        assertTrue(renderer.closeHTTPConnection());
        assertArrayEquals(new byte[] {2}, renderer.javaReadRMS("DownloadSuccess"));
        assertEquals(5, renderer.getExternalStoragePrivateFileSize());
        assertEquals(external.getAbsolutePath(), new String(renderer.getExternalStoragePrivateFileFilename()));

        // With the media removed, the pack goes to internal storage and closing sets the flag to 1
        // instead.
        codeFor(null, Environment.MEDIA_REMOVED);
        assertTrue(openPack());
        renderer.writeDownloadPacketToOutputFile(new byte[] {7}, 1);
        renderer.closeHTTPConnection();
        assertArrayEquals(new byte[] {1}, renderer.javaReadRMS("DownloadSuccess"));
        assertEquals(1, internal.length());
        assertEquals(internal.getAbsolutePath(), new String(renderer.getExternalStoragePrivateFileFilename()));
    }

    @Test
    public void closingTheDownloadFreesItsSlotAndALaterCancelFindsItGone() throws Exception {
        // Closing right after the request starts must free the download slot. Frames run
        // afterwards must not receive an HTTP callback, and a later cancel must still remove the
        // external pack.
        try (LocalServer server = new LocalServer().hold(500)) {
            GameHost.runGl(game, 480, 320, 0);
            codeFor(null, Environment.MEDIA_MOUNTED);
            assertTrue(openPack());
            assertTrue(renderer.javaHTTPConnection(3, 40, server.url("/pack"), null, null));
            assertTrue(renderer.closeHTTPConnection());
            // Waits until the server has seen one request; the sleep that follows gives any late
            // callback time to be queued before frames run.
            server.await(1);
            Thread.sleep(1500);
            GameHost.frames(game, 3);
            assertFalse(Journal.take().contains("nativeHttpConnection"));
            renderer.cancelDownload();
            assertFalse(external.exists());
        }
    }

    @Test
    public void cancelDownloadStopsTheConnectionAndDeletesThePartialPack() throws Exception {
        final CountDownLatch sent = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        try (LocalServer server = new LocalServer()) {
            // Sends 131072 + 10 bytes (a little over 128 KiB), signals sent, then holds the rest
            // of the body until the client has cancelled or ten seconds have passed.
            server.context("/pack", (HttpExchange exchange) -> {
                try {
                    exchange.sendResponseHeaders(200, 0);
                    OutputStream out = exchange.getResponseBody();
                    out.write(new byte[131072 + 10]);
                    out.flush();
                    sent.countDown();
                    cancelled.await(10, TimeUnit.SECONDS);
                    out.write(new byte[131072]);
                    out.close();
                } catch (InterruptedException e) {
                    return;
                } finally {
                    done.countDown();
                }
            });
            GameHost.runGl(game, 480, 320, 0);
            codeFor(null, Environment.MEDIA_MOUNTED);
            assertTrue(openPack());
            // One byte is written first, so a partial pack exists on external storage for
            // cancelDownload to delete.
            renderer.writeDownloadPacketToOutputFile(new byte[] {1}, 1);
            assertTrue(renderer.javaHTTPConnection(3, 40, server.url("/pack"), null, null));
            assertTrue(sent.await(10, TimeUnit.SECONDS));
            // Drains the journal so that only callbacks produced after the cancel are checked
            // below.
            Journal.take();
            renderer.cancelDownload();
            assertFalse(external.exists());
            // Lets the server send the rest of the body only after the cancel, so the cancelled
            // connection meets more incoming data.
            cancelled.countDown();
            assertTrue(done.await(10, TimeUnit.SECONDS));
            Thread.sleep(300);
            GameHost.frames(game, 3);
            assertFalse(Journal.take().contains("nativeHttpConnection"));
        }
    }
}
