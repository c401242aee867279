/*
 * Opens the login screen against a local server, taps the account button and then the right soft
 * key at the HUD's right anchor, and reads back the intent Robolectric recorded. The expected
 * intent is a plain ACTION_VIEW with the link as its data, the standard Android way of handing a
 * URL to a browser.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.game.GameManager;
import app.ui.HudOverlay;
import stub.server.StandInServer;

/**
 * The forgotten-password link (J6): the right soft key of the account panel hands the link to
 * the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordLinkTest {

	@Test
	public void forgottenPasswordOpensTheBrowser() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		try {
			Launcher l = Launcher.started(server);
			LoginTest.toLoginScreen(l);
			LoginScreen login = GameManager.uiHandler;
			l.tap(login.accountButton.posX + 5, login.accountButton.posY + 5);
			// At this point the right panel holds the skip button, which the tap at the right
			// anchor reaches.
			assertSame(login.skipButton, login.rightPanel);
			l.tap(HudOverlay.anchorXRight + 5, HudOverlay.anchorYRight + 5);
			// Robolectric's shadow of the activity records started activities instead of launching
			// them; null would mean nothing was started.
			Intent intent = shadowOf(l.controller.get()).getNextStartedActivity();
			assertNotNull(intent);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://portal.example/matkhau", intent.getDataString());
		} finally {
			server.stop();
		}
	}
}
