/*
 * Starts the launcher with a server-list string of comma-separated NAME:host:port:0 entries plus a
 * trailing ",0", each entry pointing at a local StandInServer. The first test opens the server
 * list (screenState 2), picks the second entry and goes back. It checks GameManager.serverIndex
 * and the stored "MAIN_IndexServer" byte, then quick-plays and checks that the guest account
 * exists on the second server only. The second test checks that arrow keys do not carry the choice
 * past the ends of a three-entry list.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.dialog.Widget;
import app.game.GameManager;
import app.util.MathUtil;
import stub.server.StandInServer;

/**
 * Choosing a server (J2) from the list the server-list setting holds: the choice is saved and
 * the next login goes to that server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerListTest {

	@Test
	public void chosenServerIsSavedAndDialled() throws Exception {
		StandInServer first = new StandInServer(0);
		StandInServer second = new StandInServer(0);
		first.start();
		second.start();
		try {
			Launcher l = new Launcher();
			l.start("ONE:127.0.0.1:" + first.getPort() + ":0,TWO:127.0.0.1:" + second.getPort() + ":0,0");
			LoginTest.toLoginScreen(l);
			LoginScreen login = GameManager.uiHandler;
			// At start the client has dialled the first entry, so that server counts one
			// connection.
			assertEquals(1, first.connectionCount());

			l.tap(login.serverLevelButton.posX + 5, login.serverLevelButton.posY + 5);
			// State 2 is the server list; Back below returns it to 0.
			assertEquals(2, login.screenState);
			Widget two = (Widget) login.serverList.get(1);
			assertEquals("TWO", two.label);
			l.tap(two.posX + 5, two.posY + 5);
			l.tap(login.backButton.posX + 5, login.backButton.posY + 5);
			assertEquals(0, login.screenState);
			assertEquals(1, GameManager.serverIndex);
			// The choice is also persisted, and the first stored byte holds index 1.
			assertEquals(1, MathUtil.loadBytes("MAIN_IndexServer")[0]);

			l.tap(login.primaryButton.posX + 5, login.primaryButton.posY + 5);
			for (int i = 0; i < 100 && GameManager.currentHandler != CreateCharScreen.getInstance(); i++) {
				l.frame();
			}
			assertSame(CreateCharScreen.getInstance(), GameManager.currentHandler);
			assertNotNull(second.findAccount("guest1"));
			assertNull(first.findAccount("guest1"));
			// After the choice the first server's count is 0: its connection was closed and the
			// login went to the second one.
			assertEquals(0, first.connectionCount());
		} finally {
			first.stop();
			second.stop();
		}
	}

	@Test
	public void keysStayWithinAnOddList() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		try {
			Launcher l = new Launcher();
			// All three entries share one server, since this test checks only where the index
			// lands.
			String at = ":127.0.0.1:" + server.getPort() + ":0";
			l.start("ONE" + at + ",TWO" + at + ",THREE" + at + ",0");
			LoginTest.toLoginScreen(l);
			LoginScreen login = GameManager.uiHandler;

			l.tap(login.serverLevelButton.posX + 5, login.serverLevelButton.posY + 5);
			l.tap(Launcher.labelled(login.serverList, "THREE"));
			// RIGHT on the last entry (index 2) must leave the choice at 2.
			l.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			l.tap(login.backButton.posX + 5, login.backButton.posY + 5);
			assertEquals(0, login.screenState);
			assertEquals(2, GameManager.serverIndex);

			l.tap(login.serverLevelButton.posX + 5, login.serverLevelButton.posY + 5);
			// Reopened with index 2 chosen, UP then DOWN must leave the choice at 2.
			l.key(KeyEvent.KEYCODE_DPAD_UP);
			l.key(KeyEvent.KEYCODE_DPAD_DOWN);
			assertEquals(2, GameManager.serverIndex);
		} finally {
			server.stop();
			// serverIndex is static, so it is reset to 0 to keep later tests in the same JVM on
			// the first entry.
			GameManager.serverIndex = 0;
		}
	}
}
