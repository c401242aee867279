/*
 * One long test walks three failures in order, sharing one Launcher and one port. A server is
 * started and stopped to get a port with no listener, so the client's start shows the
 * cannot-connect dialog. A new server on that port lets Retry do a full start, quick play and
 * character creation into the world, and stopping it gives the lost-connection dialog. A bare
 * ServerSocket that never answers then makes the login wait run out. dialog() renders the current
 * MsgDialog as one line for compact assertions, and press() taps a button by its label; tearDown
 * stops whichever server the field last held.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.battle.CreateCharScreen;
import app.battle.GameScreen;
import app.game.GameManager;
import app.packet.Account;
import app.ui.Strings;

import com.team.sttt.Launcher;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StandInServer;

/**
 * J11: a server that cannot be reached, a connection lost in play and a server that does not
 * answer each end in a dialog whose buttons lead back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own Launcher.
	 */
	Launcher l = new Launcher();
	StandInServer server;

	/** The current dialog's text and buttons, e.g. "Mất kết nối...!: Exit, Close". */
	static String dialog() {
		MsgDialog d = (MsgDialog) GameManager.currentDialog;
		// The first label, a colon, then the button labels separated by commas; a dialog with no
		// buttons ends at the colon.
		String s = d.labels[0] + ":";
		for (int i = 0; i < d.commandList.size(); i++) {
			s += (i == 0 ? " " : ", ") + ((Widget) d.commandList.get(i)).label;
		}
		return s;
	}

	/** Taps the current dialog's button that has this label. */
	void press(String label) {
		MsgDialog d = (MsgDialog) GameManager.currentDialog;
		for (int i = 0; i < d.commandList.size(); i++) {
			Widget w = (Widget) d.commandList.get(i);
			if (w.label.equals(label)) {
				// Taps the button's centre and stops at the first label that matches.
				l.tap(w.posX + w.width / 2, w.posY + w.height / 2);
				return;
			}
		}
		// The message carries the whole dialog so a failure shows what was offered instead.
		throw new AssertionError("no button " + label + " in " + dialog());
	}

	/** Taps the login screen's Login button, then runs frames (at most n) while its waiting dialog is up. */
	void login(int n) {
		Widget b = GameManager.uiHandler.primaryButton;
		l.tap(b.posX + b.width / 2, b.posY + b.height / 2);
		// selectedIndex 1 marks the waiting dialog; the loop stops when that dialog is replaced or
		// gone, or after n frames.
		for (int i = 0; i < n && GameManager.currentDialog instanceof MsgDialog
				&& ((MsgDialog) GameManager.currentDialog).selectedIndex == 1; i++) {
			l.frame();
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void cannotConnectLostAndSilentServer() throws Exception {
		// Nothing listens at the start: the loading screen shows the cannot-connect dialog.
		server = new StandInServer(0);
		server.start();
		// Reading the port and then stopping the server leaves a known port with nothing listening
		// on it.
		int port = server.getPort();
		server.stop();
		l.start(port);
		l.frames(10);
		assertSame(GameManager.battleScreen, GameManager.currentHandler);
		assertEquals(Strings.defaultLaunchParam + ": " + Strings.retry, dialog());
		// The back key does the dialog's Retry: the server is still down, so the dialog is back.
		l.back();
		l.frames(10);
		assertEquals(Strings.defaultLaunchParam + ": " + Strings.retry, dialog());

		// The server is back: Retry starts as a normal start does, the loading screen getting
		// every data set before the login screen, whose first Login (quick play) goes on to
		// character creation and, with a named hero, into the world.
		server = new StandInServer(port);
		server.start();
		press(Strings.retry);
		// The dialog goes at once, leaving the loading screen's progress in view: the next frame
		// shows the loading screen's background where the dialog's box stood (game 110,190).
		l.frame();
		assertEquals(0xFF202020, l.screen.getPixel(220, 380));
		for (int i = 0; i < 300 && GameManager.currentHandler != GameManager.uiHandler; i++) {
			// No dialog may appear during any frame of the loading.
			assertNull(GameManager.currentDialog);
			l.frame();
		}
		assertNull(GameManager.currentDialog);
		// Each of the 15 data sets is requested exactly once from the new server, with none asked
		// twice.
		for (int set = 0; set < 15; set++) {
			assertEquals("set " + set, 1, server.getDataRequestCount(set));
		}
		login(100);
		assertSame(GameManager.createCharScreen, GameManager.currentHandler);
		// Waits up to 3000 frames for character creation to reach its selecting state.
		for (int i = 0; i < 3000 && !CreateCharScreen.selecting; i++) {
			l.frame();
		}
		l.frames(30);
		l.tap(200, 229); // Select
		for (int i = 0; i < 500 && !CreateCharScreen.dialogActive; i++) {
			l.frame();
		}
		l.frames(2);
		l.tap(200, 225); // the name field
		l.type("hoang");
		l.tap(30, 229); // OK
		// Up to 3000 frames for the name to be accepted, the hero to be created and the world to
		// load.
		for (int i = 0; i < 3000 && GameManager.currentHandler != GameManager.gameCache; i++) {
			l.frame();
		}
		assertEquals("hoang", GameScreen.player.name);
		assertTrue(Account.getInstance().isLoggedIn());

		// The connection is lost in play: Exit logs out to the login screen.
		server.stop();
		l.frames(5);
		assertEquals(Strings.defaultGlobalMessage + ": " + Strings.exit + ", " + Strings.closeText, dialog());
		press(Strings.exit);
		assertSame(GameManager.uiHandler, GameManager.currentHandler);
		assertFalse(Account.getInstance().isConnected());

		// A server that takes the connection and never answers: the waiting dialog runs out after
		// 1200 frames, and on the login screen it offers Exit only.
		ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		try {
			// 1300 frames covers the 1200-frame limit with a margin.
			login(1300);
			assertEquals(Strings.MENU_DIALOG + ": " + Strings.exit, dialog());
			press(Strings.exit);
			assertNull(GameManager.currentDialog);
			assertFalse(Account.getInstance().isConnected());
		} finally {
			// Closed in finally so the port is released even when an assertion fails.
			silent.close();
		}
	}
}
