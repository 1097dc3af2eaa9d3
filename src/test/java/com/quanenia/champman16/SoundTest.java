/*
 * Checks the renderer's sound calls against the RecordingSoundPool shadow and Robolectric's
 * MediaPlayer shadow. Effects play through the pool, while sound 0 plays looping music through
 * GameActivity's static m_mediaPlayer. Set-up gives every media source a 1000 ms duration, sets
 * music volume 6 and system volume 4, and drains the recording; tear-down destroys the activity.
 * Expected pool volumes come from poolVolume.
 */
package com.quanenia.champman16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class SoundTest {
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private DemoRenderer renderer;
    private AudioManager audio;

    @Before
    public void launch() {
        // ShadowMediaPlayer needs media info for every data source it prepares: here a 1000 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = GameHost.launch();
        game = controller.get();
        renderer = GameHost.renderer(game);
        audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 4, 0);
        RecordingSoundPool.take();
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    private float poolVolume(int vol) {
        // The music level over its maximum, times vol / 100. For example, if the maximum were 15,
        // vol 80 would give 6 / 15 * 0.8 = 0.32.
        return (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * vol / 100;
    }

    private static MediaPlayer music() {
        // The player is a private static field of the activity, so it is read by reflection.
        return ReflectionHelpers.getStaticField(GameActivity.class, "m_mediaPlayer");
    }

    @Test
    public void soundsLoadAndPlayAtTheirVolumeAndMusicLoops() {
        renderer.javaLoadSound();
        renderer.javaPlaySound(2, 80, 0, 0);
        List<String> calls = RecordingSoundPool.take();
        // Sound 2 plays pool sound 3 on the first stream, 100, with priority 0 and no loop.
        assertEquals(Arrays.asList("play 3 " + poolVolume(80) + " 0 0 -> 100"), calls);

        renderer.javaPlaySound(0, 128, 0, 0);
        assertTrue(music().isPlaying());
        assertTrue(music().isLooping());
        // The music volume is vol / 255, so 128 gives about 0.502.
        assertEquals(128 / 255f, shadowOf(music()).getLeftVolume(), 0f);
        RecordingSoundPool.take();

        renderer.javaSoundVol(2, 50);
        // The volume change reaches sound 2's stream, 100, on both channels.
        assertEquals(Arrays.asList("setVolume 100 " + poolVolume(50) + " " + poolVolume(50)), RecordingSoundPool.take());
    }

    @Test
    public void globalVolumeRescalesExactlyThePlayingStreams() {
        renderer.javaLoadSound();
        renderer.javaPlaySound(2, 80, 0, 0);
        renderer.javaPlaySound(3, 80, 0, 0);
        RecordingSoundPool.take();
        GameActivity.GloabalVol(5f);
        // the system level plus a tenth of it per unit of val: 4 + 0.4 * 5
        float level = 4 + 4 / 10f * 5;
        // Both streams get the same absolute level; their own play volume of 80 does not scale it.
        List<String> streams = new ArrayList<String>();
        for (String call : RecordingSoundPool.take()) {
            if (!call.startsWith("setVolume 0 ")) { // stream 0: no stream
                streams.add(call);
            }
        }
        assertEquals(Arrays.asList("setVolume 100 " + level + " " + level, "setVolume 101 " + level + " " + level), streams);
    }

    @Test
    public void badOrUnloadedIdsAreIgnored() {
        renderer.javaPlaySound(2, 80, 0, 0);
        // Before javaLoadSound, both play and volume calls do nothing.
        renderer.javaSoundVol(2, 80);
        renderer.javaLoadSound();
        // 16 lies past the sixteen loaded sounds, the count destroy unloads, and -1 lies below
        // them.
        renderer.javaPlaySound(16, 80, 0, 0);
        renderer.javaPlaySound(-1, 80, 0, 0);
        renderer.javaSoundVol(16, 80);
        renderer.javaSoundStop(16);
        assertEquals(new ArrayList<String>(), RecordingSoundPool.take());
    }

    @Test
    public void pauseResumeAndStopReachOnlyWhatPlayed() {
        renderer.javaLoadSound();
        renderer.javaPlaySound(2, 80, 0, 0);
        renderer.javaPlaySound(0, 255, 0, 0);
        RecordingSoundPool.take();
        renderer.javaPauseAudio();
        assertFalse(music().isPlaying());
        renderer.javaResumeAudio();
        assertTrue(music().isPlaying());
        // Pause and resume reach both the music player and the one playing stream, 100.
        assertEquals(Arrays.asList("pause 100", "resume 100"), RecordingSoundPool.take());

        controller.pause().stop();
        controller.restart();
        // Stopping the activity pauses the stream, and restarting it resumes it.
        assertEquals(Arrays.asList("pause 100", "resume 100"), RecordingSoundPool.take());

        renderer.javaSoundStop(2);
        renderer.javaSoundStopAll();
        renderer.javaPauseAudio();
        // A stop first resumes the stream. stopAll resumes and stops stream 100 again, and the
        // pause after it makes no pool call.
        assertEquals(Arrays.asList("resume 100", "stop 100", "resume 100", "stop 100"), RecordingSoundPool.take());
    }

    @Test
    public void destroyUnloadsThePool() {
        renderer.javaLoadSound();
        controller.pause().stop().destroy();
        List<String> calls = RecordingSoundPool.take();
        assertEquals(16, calls.stream().filter(call -> call.startsWith("unload ")).count());
        renderer.javaPlaySound(2, 80, 0, 0);
        assertEquals(new ArrayList<String>(), RecordingSoundPool.take());
        // Relaunching gives the @After tear-down a live activity to pause, stop and destroy.
        controller = GameHost.launch();
    }
}
