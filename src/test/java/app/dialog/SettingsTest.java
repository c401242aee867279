/*
 * Checks that settings survive a restart. The test opens the settings dialog from the quick menu
 * by screen position, flips eight check boxes, presses OK and reads back the two stored records.
 * It then resets the switch statics to their defaults, destroys the activity and starts it again.
 * The toggles change those statics at once, so the reset before the restart is needed; without it
 * the final asserts would pass even if nothing were read back.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.GameMidlet;
import com.team.sttt.Launcher;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.game.GameManager;
import app.util.MathUtil;
import app.util.SoundManager;
import stub.server.StandInServer;

/**
 * Settings (J45), the quick menu's "Settings" row: its switches, saved by OK in MAIN_CONFIG (the
 * low-graphics switch in isLowDevice), hold at the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	static StandInServer server;

	@AfterClass
	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** Taps the check box of row i where it is on the screen (the rows scroll). */
	static void toggle(Launcher l, SettingsScreen s, int i) {
		// Subtracting the scroll position turns the row's layout y into its on-screen y. For
		// example, a row at 300 with the list scrolled by 120 is tapped at 300 - 120 + 5 = 185.
		l.tap(s.itemPositions[i][0] + 5, s.itemPositions[i][1] - s.scrollPane.position + 5);
	}

	@Test
	public void theSwitchesAreSavedByOkAndHoldAtTheNextStart() throws IOException {
		server = new StandInServer(0);
		server.start();
		Launcher l = Launcher.inWorldAt(server, "ann", 1, 0, 200);
		// The quick menu's "Settings" row: with the list dragged up to its end, the row above the
		// last one ("log out").
		l.tap(6, 55);
		l.frames(10);
		// Drags the quick menu's list up to its end so the Settings row is at a known position.
		l.drag(35, 220, 35, 60);
		l.tap(35, 165);
		l.frames(3);
		SettingsScreen s = (SettingsScreen) GameManager.currentDialog;

		// The item filter on, music and sound effects off; the rows below are reached by dragging
		// the list up: player sounds off, low graphics and the corner button on.
		toggle(l, s, 0);
		toggle(l, s, 3);
		toggle(l, s, 4);
		// A second drag brings rows 5 to 7 into view before they are tapped.
		l.drag(200, 170, 200, 90);
		l.frames(10);
		toggle(l, s, 5);
		toggle(l, s, 6);
		toggle(l, s, 7);
		// The switches take effect as soon as they are tapped, before OK is pressed.
		assertFalse(SoundManager.musicOn);
		assertTrue(GameMidlet.debugMode);
		l.tap(s.okCommand.posX + s.okCommand.width / 2, s.okCommand.posY + s.okCommand.height / 2);
		l.frames(3);
		assertNull(GameManager.currentDialog);
		// OK writes both stored records; each is compared byte for byte as a whole.
		assertArrayEquals(new byte[] { 1, 70, 40, 0, 0, 0, 1 }, MathUtil.loadBytes("MAIN_CONFIG"));
		assertArrayEquals(new byte[] { 1 }, MathUtil.loadBytes("isLowDevice"));

		// The next start: a new process begins with the defaults, then reads the saved settings.
		GameScreen.initialized = false;
		SoundManager.musicOn = true;
		SoundManager.soundEffectsOn = true;
		SettingsScreen.soundOn = true;
		GameMidlet.debugMode = false;
		GameHud.cornerButtonOn = false;
		l.controller.pause().stop().destroy();
		l.start(server.getPort());
		// A restart takes longer than one interaction, so up to 400 frames are allowed to reach
		// the login handler.
		for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) {
			l.frame();
		}
		assertSame(GameManager.uiHandler, GameManager.currentHandler);
		assertFalse(SoundManager.musicOn);
		assertFalse(SoundManager.soundEffectsOn);
		assertFalse(SettingsScreen.soundOn);
		assertTrue(GameMidlet.debugMode);
		assertTrue(GameHud.cornerButtonOn);
		// initialized being true again shows the restart ran the screen's setup.
		assertTrue(GameScreen.initialized);
	}
}
