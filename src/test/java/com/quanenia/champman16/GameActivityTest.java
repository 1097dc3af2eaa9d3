/*
 * Covers GameActivity and DemoRenderer end to end under Robolectric. Tests include the setup calls
 * a launch makes on the engine, the frame loop, touch mapping, lifecycle pause and exit, platform
 * calls such as share, vibrate, network and locale, attribution, crash-dump upload, save files and
 * reward points. Native calls are checked through Journal lines, and GameHost launches the
 * activity and runs GL frames.
 */
package com.quanenia.champman16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import libchampman.Journal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * The app's own launcher intent, so a deep link can be attached to a normal launch.
     */
    private static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launchHandsTheEngineItsSetupAndInflatesTheGlView() throws Exception {
        GameActivity game = GameHost.launch(launcherIntent().setData(Uri.parse("cm16://open?team=7&ADXID=abc"))).get();
        String journal = GameHost.launchJournal;

        AssetFileDescriptor pack = game.getAssets().openFd("packres.png");
        String dataDir = game.getApplicationInfo().dataDir;
        // The first engine call must pass the APK path, the data directory, and the offset and
        // length of the packres.png asset inside the APK.
        assertTrue(journal, journal.startsWith("nativeSetFileSystem " + game.getApplicationInfo().sourceDir + " " + dataDir
                + " " + pack.getStartOffset() + " " + pack.getLength() + "\n"));
        assertTrue(new File(dataDir, "files").isDirectory());
        // The remaining setup calls are only checked to be present, not for their order. The team
        // parameter becomes a deep-link value, but ADXID must not.
        for (String line : new String[] {"nativeSetDeviceID " + game.m_deviceID, "nativeProjectCfg 1 0", "nativeProjectCfg 4 0",
                "nativeSetDeviceMakeModel " + Build.MANUFACTURER + " " + Build.MODEL + " false", "nativeScreenSizeInit",
                "nativeProjectOneTimeInit", "setUpBreakpad " + game.getFilesDir(), "DCHttpManager.nativeInit", "nativeDeepLinkSetValue team 7", "nativeInterstitialInitialise",
                "nativeOfferWallInitialise", "nativeRewardedVideoInitialise", "nativeDisableAdvertisingId"}) {
            assertTrue(line, journal.contains(line));
        }
        assertFalse(journal.contains("ADXID"));
        assertTrue(game.mGLView instanceof DemoGLSurfaceView);
        assertSame(game.mGLView, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        // The GL view fills the content root and carries the id 0xff6666ff.
        assertEquals(0xff6666ff, game.mGLView.getId());
        assertEquals("YOUR_AMAZON_APP_KEY", AdRegistration.getAppKey());
    }

    @Test
    public void advertisingIdFollowsPlayServicesAndLimitAdTracking() throws Exception {
        GameActivity game = GameHost.launch().get();
        assertTrue(GameHost.launchJournal.contains("nativeDisableAdvertisingId"));
        try {
            // m_DCPlatform rereads the advertising info. With limit tracking off, the id is
            // enabled with "ad-1"; with it on, the id is disabled. The finally block restores the
            // static info for later tests.
            AdvertisingIdClient.setAdvertisingIdInfo(new AdvertisingIdClient.Info("ad-1", false));
            game.m_DCPlatform.run();
            assertEquals("nativeEnableAdvertisingId ad-1\n", Journal.take());
            AdvertisingIdClient.setAdvertisingIdInfo(new AdvertisingIdClient.Info("ad-2", true));
            game.m_DCPlatform.run();
            assertEquals("nativeDisableAdvertisingId\n", Journal.take());
        } finally {
            AdvertisingIdClient.setAdvertisingIdInfo(null);
        }
    }

    @Test
    public void frameLoopRunsTheEngineAndLandsDelayedWritesOnce() throws Exception {
        GameActivity game = GameHost.launch().get();
        DemoRenderer renderer = GameHost.renderer(game);
        Journal.take();
        // A 800x480 surface with two frames: init comes first, then the screen size, then one
        // nativeProjectRun per frame.
        GameHost.runGl(game, 800, 480, 2);
        String journal = Journal.take();
        assertTrue(journal, journal.startsWith("nativeProjectInit "));
        assertTrue(journal, journal.endsWith("nativeSetScreenSize 800 480 0 0\nnativeProjectRun 0\nnativeProjectRun 0\n"));

        // Only the first 2 bytes are kept, and they are written on the next frame rather than at
        // once. A further frame must not write them again, so the deleted file stays gone.
        renderer.javaWriteRMSLater("later", new byte[] {1, 2, 3}, 2);
        File later = new File(game.getFilesDir(), "later");
        assertFalse(later.exists());
        GameHost.frames(game, 1);
        assertEquals(2, later.length());
        later.delete();
        GameHost.frames(game, 1);
        assertFalse(later.exists());
    }

    @Test
    public void surfaceMapsTouchesOntoTheFixedScreenAndResetsThemAfterAnInterruption() throws Exception {
        GameActivity game = GameHost.launch().get();
        GameHost.runGl(game, 480, 320, 1);
        Journal.take();
        game.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 160, 0));
        // A touch at 240,160 on a 480x320 surface is reported as 480 320, twice the raw position.
        // After an interruption and a new surface, 24,16 likewise becomes 48,32 and the
        // interrupted flag is cleared.
        assertEquals("nativeProjectSetPress 0 480 320 -1 -1 480 320\n", Journal.take());

        GameHost.renderer(game).m_interupted = true;
        GameHost.runGl(game, 480, 320, 0);
        Journal.take();
        game.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 24, 16, 0));
        assertEquals("nativeProjectSetPress 0 48 32 -1 -1 48 32\n", Journal.take());
        assertFalse(GameHost.renderer(game).m_interupted);
    }

    @Test
    public void lifecycleSavesPausesAndExitsOnce() throws Exception {
        ActivityController<GameActivity> controller = GameHost.launch();
        GameActivity game = controller.get();
        // The wake lock is held while resumed and released on pause.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Journal.take();

        controller.pause();
        // Pausing saves before it pauses and marks the renderer interrupted; resuming sends only
        // nativeResume.
        assertEquals("nativeSaveState\nnativeSetPause\n", Journal.take());
        assertFalse(lock.isHeld());
        assertTrue(GameHost.renderer(game).m_interupted);
        controller.resume();
        assertTrue(lock.isHeld());
        assertEquals("nativeResume\n", Journal.take());

        game.onWindowFocusChanged(true);
        // Only a change to lost focus pauses the engine; a second loss sends nothing and leaves
        // m_hasFocus at 0.
        game.onWindowFocusChanged(false);
        assertEquals("nativeSetPause\n", Journal.take());
        game.onWindowFocusChanged(false);
        assertEquals("", Journal.take());
        assertEquals(0, game.m_hasFocus);

        controller.pause().stop();
        Journal.take();
        controller.destroy();
        // Destroy saves and exits. After that, neither saveState nor another frame reaches the
        // engine.
        assertEquals("nativeSaveState\nnativeExit\n", Journal.take());
        GameHost.renderer(game).saveState();
        GameHost.frames(game, 1);
        assertEquals("", Journal.take());
    }

    @Test
    public void platformCallsReachTheDevice() throws Exception {
        GameActivity game = GameHost.launch().get();
        DemoRenderer renderer = GameHost.renderer(game);

        renderer.javaShare("Tell a friend", "I won the cup");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Tell a friend", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text gets a blank line and the app's Play Store link appended.
        assertEquals("I won the cup\n\nhttps://play.google.com/store/apps/details?id=com.quanenia.champman16",
                share.getStringExtra(Intent.EXTRA_TEXT));

        renderer.javaWebView("http://example.org/news");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/news", view.getDataString());

        renderer.javaVibrate(40);
        assertEquals(40, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Locale, version, OS release and package name come straight from the device and the test
        // configuration.
        assertEquals("en", renderer.javaGetLanguage());
        assertEquals("US", renderer.javaGetCountryCode());
        assertEquals("1.0", renderer.javaGetAppVersion());
        assertEquals(Build.VERSION.RELEASE, renderer.javaGetOSVersion());
        assertEquals("com.quanenia.champman16", renderer.javaGetPackage());
    }

    /**
     * ShadowNetworkInfo.newInstance takes no type name, so mTypeName is set by reflection.
     */
    private static void setNetwork(ConnectivityManager cm, int type, String name, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf(cm).setNetworkInfo(type, info);
    }

    @Test
    public void networkCountsOnlyAConnectedWifiOrMobileNetwork() throws Exception {
        GameActivity game = GameHost.launch().get();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        setNetwork(cm, ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.DISCONNECTED);
        setNetwork(cm, ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
        setNetwork(cm, ConnectivityManager.TYPE_BLUETOOTH, "BLUETOOTH", NetworkInfo.State.CONNECTED);
        // A connected Bluetooth network does not count; the result becomes true only once the
        // mobile network is connected.
        assertFalse(GameHost.renderer(game).javeHaveNetworkConnection());
        setNetwork(cm, ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.CONNECTED);
        assertTrue(GameHost.renderer(game).javeHaveNetworkConnection());
    }

    @Test
    public void attributionTracksLaunchAndPurchases() throws Exception {
        // Drains events tracked before this launch, so index 0 below is this launch's tracking
        // call.
        AppsFlyerLib.takeTracked();
        GameActivity game = GameHost.launch().get();
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getKey());
        // A 1.99 purchase of coins_100 is tracked as af_purchase with revenue, content id and USD
        // currency.
        GameHost.renderer(game).javaHasoffersEvent("coins_100", 1.99f);
        List<String> tracked = AppsFlyerLib.takeTracked();
        assertEquals("tracking com.quanenia.champman16", tracked.get(0));
        String purchase = tracked.get(1);
        assertTrue(purchase, purchase.startsWith("af_purchase {"));
        for (String value : new String[] {"af_revenue=1.99", "af_content_id=coins_100", "af_currency=USD"}) {
            assertTrue(purchase, purchase.contains(value));
        }
    }

    @Test
    public void crashDumpsAreUploadedAndRemovedOnlyOnceAccepted() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File dump = new File(files, "crash1.dmp");
        Files.write(dump.toPath(), "MDMP-dump".getBytes());
        try (LocalServer server = new LocalServer().reply(500, "")) {
            // Points uploads at the local server, which first answers 500.
            NativeCrashManager.sBaseUrl = server.url("/");
            GameHost.launch();
            LocalServer.Request upload = server.await(1);
            assertEquals("POST", upload.method);
            assertEquals("/api/2/apps/" + GameActivity.sHockeyAppID + "/crashes/upload", upload.path);
            String body = new String(upload.body);
            assertTrue(body, body.contains("MDMP-dump") && body.contains("Package: com.quanenia.champman16"));
            // Gives the upload thread time to finish, so the check below sees the dump kept after
            // the 500.
            Thread.sleep(200);
            assertTrue(dump.exists());

            server.reply(201, "");
            GameHost.launch();
            server.await(2);
            // After a 201 the dump is deleted; the loop polls up to 100 times at 20 ms, about two
            // seconds.
            for (int i = 0; i < 100 && dump.exists(); i++) {
                Thread.sleep(20);
            }
            assertFalse(dump.exists());
            GameHost.launch();
            Thread.sleep(300);
            // A third launch finds no dump, so the server still holds only the two earlier
            // requests.
            assertEquals(2, server.requests.size());
        }
    }

    @Test
    public void saveDataRoundTrips() throws Exception {
        GameActivity game = GameHost.launch().get();
        DemoRenderer renderer = GameHost.renderer(game);
        // The 3-argument form writes the first 2 bytes, giving [9, 8]. The 4-argument form writes
        // 2 bytes starting at offset 1, giving [8, 7]. A file that does not exist reads as null.
        assertTrue(renderer.javaWriteRMS("club", new byte[] {9, 8, 7}, 2));
        assertEquals("[9, 8]", java.util.Arrays.toString(renderer.javaReadRMS("club")));
        assertTrue(renderer.javaWriteRMS("club", new byte[] {9, 8, 7, 6}, 2, 1));
        assertEquals("[8, 7]", java.util.Arrays.toString(renderer.javaReadRMS("club")));
        assertNull(renderer.javaReadRMS("missing"));
        assertNull(DemoRenderer.readLastUser(game));
        // The last user name must survive a write and read with a non-ASCII character.
        DemoRenderer.writeLastUser(game, "Manager Ü");
        assertEquals("Manager Ü", DemoRenderer.readLastUser(game));
        assertNotNull(game.getFileStreamPath("lastuser"));
    }

    @Test
    public void rewardPointsAreHandedOnOnce() throws Exception {
        DemoGLSurfaceView view = (DemoGLSurfaceView) GameHost.launch().get().mGLView;
        Journal.take();
        view.getUpdatePoints("coins", 10);
        view.getUpdatePoints("coins", 25);
        view.getSpendPointsResponse("coins", 0);
        view.getSpendPointsResponse("coins", 0);
        // In the first burst only the first points update (10) and the first spend answer (0) are
        // handed on. The second burst of four calls yields just 0 and 3.
        assertEquals("nativeTapjoyUpdatePoints 10\nnativeTapjoyUpdatePoints 0\n", Journal.take());
        view.getUpdatePoints("coins", 5);
        view.getSpendPointsResponseFailed("offline");
        view.getSpendPointsResponse("coins", 3);
        view.getSpendPointsResponse("coins", 0);
        assertEquals("nativeTapjoyUpdatePoints 0\nnativeTapjoyUpdatePoints 3\n", Journal.take());
    }
}
