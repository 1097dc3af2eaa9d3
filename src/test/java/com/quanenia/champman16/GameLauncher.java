package com.quanenia.champman16;

import android.view.View;

import libchampman.Journal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game under Robolectric, its host here: launches GameActivity from the launcher
 * intent, runs the renderer as the GL thread would, pauses, resumes and destroys it, and prints
 * what reached the engine. Run with: mvn -q test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void start() throws Exception {
        GameHost.serveStore();
        ActivityController<GameActivity> game = GameHost.launch();
        // Held now because the launch part is drained from the journal; the rest is taken at the
        // end.
        String journal = GameHost.launchJournal;
        View view = game.get().mGLView;
        GameHost.runGl(game.get(), view.getWidth(), view.getHeight(), 3);
        game.pause();
        // A pause and resume in between exercises the handlers that run while the game stays
        // alive.
        game.resume();
        game.pause().stop().destroy();
        // Leaves time for work still running on other threads to reach the journal before it is
        // printed.
        Thread.sleep(200);
        System.out.println("----- engine journal -----");
        System.out.print(journal + Journal.take());
    }
}
