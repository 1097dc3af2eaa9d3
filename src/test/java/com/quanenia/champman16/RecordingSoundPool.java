/*
 * Takes Robolectric's SoundPool shadow for tests that name it in @Config and records play,
 * setVolume, pause, resume, stop and unload as strings in a static list that take() drains. Each
 * pool numbers its streams from 100, one more for each play.
 */
package com.quanenia.champman16;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Robolectric's SoundPool shadow, giving each playback its own stream id and recording stream calls. */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    /**
     * This list is static, so it is shared by all pools; tests call take() in set-up to start
     * empty.
     */
    public static final List<String> calls = new ArrayList<String>();
    /**
     * The counter is kept per shadow instance, so each new SoundPool starts again at 100.
     */
    private int mNextStream = 100;

    @Override
    @Implementation
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        // The base shadow still records the play, but its return value is replaced by this pool's
        // stream id.
        super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
        // Only the left volume is recorded, for example "play 3 0.32 0 0 -> 100".
        calls.add("play " + soundID + " " + leftVolume + " " + priority + " " + loop + " -> " + mNextStream);
        return mNextStream++;
    }

    @Implementation
    protected void setVolume(int streamID, float leftVolume, float rightVolume) {
        calls.add("setVolume " + streamID + " " + leftVolume + " " + rightVolume);
    }

    @Implementation
    protected void pause(int streamID) {
        calls.add("pause " + streamID);
    }

    @Implementation
    protected void resume(int streamID) {
        calls.add("resume " + streamID);
    }

    @Implementation
    protected void stop(int streamID) {
        calls.add("stop " + streamID);
    }

    @Implementation
    protected boolean unload(int soundID) {
        calls.add("unload " + soundID);
        // Unloading always reports success.
        return true;
    }

    /** The calls since the last take, in order. */
    public static List<String> take() {
        List<String> taken = new ArrayList<String>(calls);
        calls.clear();
        return taken;
    }
}
