/*
 * Starts a StandInServer, drives the launcher to the login screen, taps its primary button and
 * runs frames until character creation is current. It then checks that the server created a guest
 * account and that the login screen saved that account's name and server-made password with login
 * type 0. The server is stopped in a finally block, so a failed assertion does not leave its port
 * open.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.game.GameManager;
import stub.server.StandInServer;

/**
 * Quick play (J5): with no saved account the first button of the login screen asks the stand-in
 * for a guest account, which the client keeps, and goes on to character creation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickPlayTest {

	@Test
	public void guestAccountGoesToCharacterCreation() throws Exception {
		// Port 0 lets the server take a free port; other tests read it back with getPort.
		StandInServer server = new StandInServer(0);
		server.start();
		try {
			Launcher l = Launcher.started(server);
			LoginTest.toLoginScreen(l);
			LoginScreen login = GameManager.uiHandler;
			// The primary button being the bottom panel itself shows that no saved account was
			// found, so this tap takes the quick-play path.
			assertSame(login.primaryButton, login.bottomPanel);
			l.tap(login.primaryButton.posX + 5, login.primaryButton.posY + 5);
			// Bounded at 100 frames, so a login that never finishes fails at the assertion below
			// instead of hanging the run.
			for (int i = 0; i < 100 && GameManager.currentHandler != CreateCharScreen.getInstance(); i++) {
				l.frame();
			}
			assertSame(CreateCharScreen.getInstance(), GameManager.currentHandler);
			assertNotNull(server.findAccount("guest1"));
			assertTrue(server.findAccount("guest1").guest);
			assertEquals("guest1", LoginScreen.savedUsername);
			// The client must keep the password the server generated for the guest, not one of its
			// own.
			assertEquals(server.findAccount("guest1").password, LoginScreen.savedPassword);
			assertEquals(0, LoginScreen.loginType);
		} finally {
			server.stop();
		}
	}
}
