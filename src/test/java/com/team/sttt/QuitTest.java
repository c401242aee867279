package com.team.sttt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import app.game.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import stub.server.StandInServer;

/**
 * J12: on the login screen the back key presses the right soft key, Exit, which ends the
 * process (GameMidlet.exitGame); on its account panel it goes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuitTest {

	@Test
	public void backKeyOnTheLoginScreenQuits() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		try {
			Launcher l = Launcher.started(server);
			// On the loading screen the back key finds no right soft key and does nothing.
			l.back();
			// Runs frames until the login handler is current, capped at 300, so a load that never
			// finishes fails the assertSame below instead of hanging.
			for (int i = 0; i < 300 && GameManager.currentHandler != GameManager.uiHandler; i++) {
				l.frame();
			}
			assertSame(GameManager.uiHandler, GameManager.currentHandler);
			l.frames(5);
			// On the account panel it goes back, as the panel's back control does.
			app.battle.LoginScreen login = GameManager.uiHandler;
			l.tap(login.accountButton);
			// Tapping the account button moves the screen from state 0 to 1, and back must undo
			// exactly that step.
			assertEquals(1, login.screenState);
			l.back();
			assertEquals(0, login.screenState);
			// The process is still alive after the first back, so that key press went to the panel
			// and never reached Exit.
			assertFalse(ShadowProcess.wasKilled(Process.myPid()));
			l.back();
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			server.stop();
		}
	}
}
