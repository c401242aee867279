/*
 * showList gives the server an account "duo" with two characters and puts the second on map 5 at x
 * 300. It then starts the launcher, waits for the login screen, logs in through doLogin and waits
 * for the SelectCharScreen. One test drives that list with keys and a tap to enter the world as
 * beta, waiting out the teleport before checking the player, the server and the HUD pixel. The
 * other checks that Back disconnects and returns to login. The fields are shared so that stop()
 * can shut the server after each test.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.game.GameManager;
import app.packet.Account;
import app.protocol2.CommandDispatcher;
import game.effect.TeleportEntity;
import stub.server.Avatar;
import stub.server.StandInServer;

/**
 * The character list (J8) and entering the world with the chosen character (J13): an account
 * with two characters logs in, moves to the second one, picks it and arrives on its map with the
 * teleport, the HUD over the map; Back returns to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectCharTest {
	/**
	 * Set by showList; it stays null if a test fails before starting one, which is why stop()
	 * checks for null.
	 */
	StandInServer server;
	Launcher l;
	Avatar alpha;
	Avatar beta;

	/** Logs in as "duo" (two characters) and waits for the character list. */
	SelectCharScreen showList() throws Exception {
		server = new StandInServer(0);
		server.start();
		stub.server.Account acc = server.addAccount("duo", "pw");
		alpha = server.addCharacter(acc, "alpha", 1);
		beta = server.addCharacter(acc, "beta", 3);
		beta.mapId = 5;
		beta.x = 300;
		l = Launcher.started(server);
		// Up to 400 frames for the loading screen to finish and hand over to the login screen.
		for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) {
			l.frame();
		}
		// Calls the login directly rather than through taps, so this test does not depend on the
		// login screen's layout.
		GameManager.uiHandler.doLogin(true, "duo", "pw");
		for (int i = 0; i < 200 && !(GameManager.currentHandler instanceof SelectCharScreen); i++) {
			l.frame();
		}
		assertTrue(GameManager.currentHandler instanceof SelectCharScreen);
		// A few frames let the list settle before keys and taps reach it.
		l.frames(5);
		return (SelectCharScreen) GameManager.currentHandler;
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void pickSecondCharacterEntersItsMap() throws Exception {
		SelectCharScreen list = showList();
		assertEquals(2, SelectCharScreen.characters.size());
		assertEquals(0, list.selectedIndex);
		l.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, list.selectedIndex);
		l.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// DPAD_RIGHT on the last entry keeps the index at 1 rather than wrapping back to 0.
		assertEquals("no third character to move to", 1, list.selectedIndex);

		l.tap(30, 20); // Select, top left
		boolean sawTeleport = false;
		// The loop only ends once the game screen is current, the player is visible and no
		// teleport effect is left, so it waits out the whole arrival.
		for (int i = 0; i < 400 && (GameManager.currentHandler != GameManager.gameCache || GameScreen.player.hidden
				|| TeleportEntity.teleports.size() > 0); i++) {
			l.frame();
			// The exit condition needs the teleport list to be empty, so whether a teleport was
			// ever live on the game screen has to be recorded on the way.
			sawTeleport |= GameManager.currentHandler == GameManager.gameCache && TeleportEntity.teleports.size() > 0;
		}
		assertSame(GameManager.gameCache, GameManager.currentHandler);
		assertTrue("the player was brought in by the teleport", sawTeleport);
		assertEquals("beta", GameScreen.player.name);
		assertEquals(5, GameManager.bounds.nodeId);
		assertEquals(300, GameScreen.player.posX);
		assertEquals(beta.y, GameScreen.player.posY);
		assertFalse(GameScreen.player.hidden);
		assertFalse("packets flow again after the arrival", CommandDispatcher.queueMessages);
		// The server must still hold the same Avatar object, so beta's changes went to the
		// character this test set up.
		assertSame(beta, server.findCharacter("beta"));
		assertTrue("the stand-in holds beta as played", beta.isOnline());

		// Frames let the HUD draw over the map before its pixel is read.
		l.frames(3);
		int hpBar = l.screen.getPixel(120, 10); // the HUD's hit-point bar, top left
		// Red above 150 and green below 100 means the pixel is reddish, as a filled hit-point bar
		// is.
		assertTrue(Color.red(hpBar) > 150 && Color.green(hpBar) < 100);
	}

	@Test
	public void backReturnsToLogin() throws Exception {
		showList();
		l.tap(370, 20); // Back, top right
		l.frames(5);
		assertSame(GameManager.uiHandler, GameManager.currentHandler);
		// State 0 is the login screen's main view, the same state ServerListTest expects after
		// leaving the server list.
		assertEquals(0, GameManager.uiHandler.screenState);
		// Back also closes the connection, not just the screen.
		assertFalse(Account.getInstance().isConnected());
	}
}
