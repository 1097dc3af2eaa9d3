/*
 * Feeds touch, multi-pointer, key, trackball and accelerometer input into GameActivity's
 * DemoGLSurfaceView and checks the exact engine calls recorded in the journal. Set-up registers an
 * accelerometer with the shadow SensorManager, launches, runs one frame and empties the journal.
 * Press and release lines carry a slot number. The tests show four slots, reuse of the lowest free
 * slot, a fifth press being dropped, and releases matched to slots by pointer id.
 */
package com.quanenia.champman16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import libchampman.Journal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private DemoGLSurfaceView view;

    @Before
    public void launch() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before launch. The trackball test later fetches it through
        // getDefaultSensor and sends an event to whatever listeners the activity registered.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = GameHost.launch();
        game = controller.get();
        view = (DemoGLSurfaceView) game.mGLView;
        // a 480x320 surface: each view pixel is two touch-space pixels
        GameHost.runGl(game, 480, 320, 1);
        Journal.take();
    }

    private void touch(int action, float x, float y) {
        // A single-pointer event: pointer id 0, both times 0, no meta state.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void touchPressMoveReleaseReachTheEngineInTouchSpace() {
        touch(MotionEvent.ACTION_DOWN, 100, 50);
        GameHost.frames(game, 1);
        touch(MotionEvent.ACTION_MOVE, 110, 60);
        touch(MotionEvent.ACTION_MOVE, 130, 80);
        touch(MotionEvent.ACTION_UP, 110, 60);
        // Of the two moves, only the first is journalled: 110,60 becomes 220 120, followed by the
        // press's earlier 200 100 pair. The release reports 220 120.
        assertEquals("nativeProjectSetPress 0 200 100 -1 -1 200 100\nnativeProjectRun 0\n"
                + "nativeProjectSetPress 0 220 120 200 100 200 100\nnativeProjectReleasePress 0 220 120\n", Journal.take());
        // x 480 lies at the surface's right edge and x -1 lies left of it. Neither press produces
        // a call.
        touch(MotionEvent.ACTION_DOWN, 480, 10);
        touch(MotionEvent.ACTION_DOWN, -1, 10);
        assertEquals("", Journal.take());
        // a surface drawn 20 pixels in from the left: the release still frees the slot
        view.mRenderer.m_screenoffx = 20;
        touch(MotionEvent.ACTION_DOWN, 100, 50);
        touch(MotionEvent.ACTION_UP, 100, 50);
        // With the offset, x 100 maps to (100 - 20) * 2 = 160, while y is still doubled to 100.
        assertEquals("nativeProjectSetPress 0 160 100 -1 -1 160 100\nnativeProjectReleasePress 0 160 100\n", Journal.take());
    }

    private void pointers(int action, int... idXY) {
        // idXY is a flat run of (pointer id, x, y) triples, one per pointer in the event.
        int n = idXY.length / 3;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = idXY[i * 3];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXY[i * 3 + 1];
            coords[i].y = idXY[i * 3 + 2];
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aLiftedPointerReleasesItsOwnSlot() {
        pointers(MotionEvent.ACTION_DOWN, 0, 10, 10);
        // The pointer index goes in the action's bits from 8 up, so this is a second pointer going
        // down at index 1.
        pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 0, 10, 10, 1, 100, 100);
        pointers(MotionEvent.ACTION_POINTER_DOWN | (2 << 8), 0, 10, 10, 1, 100, 100, 2, 200, 150);
        // With no index bits set, index 0 lifts, which is pointer id 0.
        pointers(MotionEvent.ACTION_POINTER_UP, 0, 10, 10, 1, 100, 100, 2, 200, 150);
        Journal.take();
        // pointer 1 now sits at index 0
        pointers(MotionEvent.ACTION_POINTER_UP, 1, 100, 100, 2, 200, 150);
        // The lifted index-0 pointer has id 1, so slot 1 is released at 200 200. The slot follows
        // the pointer id, not the index.
        assertEquals("nativeProjectReleasePress 1 200 200\n", Journal.take());
    }

    @Test
    public void touchSlotsKeepIdsApartMatchReleasesAndDropAFifthPress() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // touch always sends pointer id 0, yet a second ACTION_DOWN takes a new slot, 1.
        touch(MotionEvent.ACTION_DOWN, 400, 300);
        // The lift frees slot 0, the earlier of the two. It reports 20 20, the slot's press
        // position, not the 24 24 that 12,12 would map to.
        touch(MotionEvent.ACTION_UP, 12, 12);
        // The freed slot 0 is the lowest free one, so it is reused.
        touch(MotionEvent.ACTION_DOWN, 200, 100);
        assertEquals("nativeProjectSetPress 0 20 20 -1 -1 20 20\nnativeProjectSetPress 1 800 600 -1 -1 800 600\n"
                + "nativeProjectReleasePress 0 20 20\nnativeProjectSetPress 0 400 200 -1 -1 400 200\n", Journal.take());
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_DOWN, 60, 60);
        Journal.take();
        // All four slots are now taken, so this fifth press is dropped.
        touch(MotionEvent.ACTION_DOWN, 70, 70);
        assertEquals("", Journal.take());
        // A cancel releases all four held slots.
        touch(MotionEvent.ACTION_CANCEL, 0, 0);
        String journal = Journal.take();
        assertEquals(journal, 4, journal.split("nativeProjectReleasePress").length - 1);
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("nativeProjectSetPress 0 10 10 -1 -1 10 10\n", Journal.take());
    }

    @Test
    public void keysMapToEngineIdsAndBackMovesTheTaskToTheBack() {
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I)));
        // A repeated press without a release in between sends nothing.
        view.onKeyDown(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
        view.onKeyUp(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_I));
        view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The keys I, A and MENU map to engine ids 0, 6 and 11; the second field is 1 for a press
        // and 0 for a release.
        assertEquals("nativeProjectKey 0 1\nnativeProjectKey 0 0\nnativeProjectKey 6 1\nnativeProjectKey 11 1\n", Journal.take());

        // Z is consumed on press but sends nothing, and its release is not consumed.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_Z, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z)));
        assertFalse(view.onKeyUp(KeyEvent.KEYCODE_Z, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Z)));
        // Volume keys are not consumed, so the platform still handles them.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("", Journal.take());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(shadowOf(game).isTaskMovedToBack());
        // A back press with a repeat count of 1 is ignored.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1));
        assertEquals("", Journal.take());
        view.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("nativeProjectKey 3 1\n", Journal.take());
        assertTrue(shadowOf(game).isTaskMovedToBack());
    }

    @Test
    public void trackballAndTiltReachTheEngine() {
        view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1.5f, -2f, 0));
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[] {10f, -5f, 0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        // Trackball values pass through unchanged. Each acceleration axis is divided by -10: 10
        // becomes -1, -5 becomes 0.5, and 0 becomes -0.
        assertEquals("nativeProjectTrackball 1.5 -2\nnativeProjectSetAcceleration -1 0.5 -0\n", Journal.take());

        controller.pause().stop();
        // After the activity is paused and stopped, no sensor listener remains. Bringing it back
        // to the front registers one again.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.restart().start().resume();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
    }
}
