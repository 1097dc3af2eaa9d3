package com.quanenia.champman16;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.vending.billing.InAppBillingStore;

import libchampman.Journal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of running the game under Robolectric: the Play Store serving its billing
 * binder, the launcher starting GameActivity, and the GL thread driving the renderer.
 */
public final class GameHost {
    private GameHost() {
    }

    /** Serves the billing stand-in for the store's bind intent, as the Play Store does on a device. */
    public static InAppBillingStore serveStore() {
        Application app = RuntimeEnvironment.getApplication();
        InAppBillingStore store = new InAppBillingStore(app);
        // Robolectric hands this binder only to a bindService call whose intent matches this one,
        // action and package alike.
        Intent bind = new Intent(InAppBillingStore.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    /** Starts GameActivity from the package's launcher intent (create, start, resume). */
    public static ActivityController<GameActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(launcher);
    }

    /** What reached the engine during the last launch, its background set-up included. */
    public static String launchJournal;

    public static ActivityController<GameActivity> launch(Intent intent) {
        // Drains whatever earlier launches left, so launchJournal holds only this launch.
        Journal.take();
        // setup() runs create, start, post-create, resume and visible in one call.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // the advertising id and the ad mediation SDK are set up off the main thread
        launchJournal = journalUntil("AdvertisingId", "nativeRewardedVideoAvailable");
        return controller;
    }

    public static DemoRenderer renderer(GameActivity activity) {
        // Throws ClassCastException if mGLView is any other kind of view.
        return ((DemoGLSurfaceView) activity.mGLView).mRenderer;
    }

    /** Calls the renderer as the GL thread does: surface created, changed to w x h, then frames. */
    public static void runGl(GameActivity activity, int width, int height, int frames) {
        DemoRenderer renderer = renderer(activity);
        // The GL arguments are null because there is no GL context here; the renderer's callbacks
        // must not touch them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        // With frames at 0 the surface is set up but nothing is drawn.
        frames(activity, frames);
    }

    public static void frames(GameActivity activity, int frames) {
        for (int i = 0; i < frames; i++) {
            renderer(activity).onDrawFrame(null);
        }
    }

    /** Engine calls that come from outside the shell's own Java: the renderer's store calls. */
    public static void initStore(GameActivity activity) {
        renderer(activity).initStore();
        // Runs anything initStore posted to the main looper before the test goes on.
        idle();
    }

    public static void storeBuy(GameActivity activity, int product) {
        renderer(activity).ddStoreBuy(product);
    }

    public static void deliverResult(GameActivity activity, int requestCode, int resultCode, Intent data) {
        activity.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Collects the engine's journal, running the main looper, until it holds every one of the
     * given texts or 10 s have passed; returns what was collected.
     */
    public static String journalUntil(String... lines) {
        StringBuilder journal = new StringBuilder();
        // On timeout this returns what it has rather than failing; callers assert on the text.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            journal.append(Journal.take());
            boolean all = true;
            for (String line : lines) {
                // Searches the whole collected text, so a line split across two takes still
                // matches. With no texts given, the first pass returns.
                all &= journal.indexOf(line) >= 0;
            }
            if (all || System.currentTimeMillis() > end) {
                return journal.toString();
            }
            SystemClock.sleep(20);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
