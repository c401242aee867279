/*
 * Checks typed-account login through the real login screen, against a local server that holds one
 * account with one character. typeAccount fills both fields with taps and typed text, then leaves
 * the panel so the username button becomes the bottom panel; tapping that button sends the login.
 * A wrong password must keep the login screen current, show the server's reason in a message
 * dialog and save nothing. The right password must reach the character list, and after a full
 * activity restart the saved account must be read back and offered again.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.GameMidlet;
import com.team.sttt.Launcher;

import app.dialog.MsgDialog;
import app.dialog.ScrollSettings;
import app.game.GameManager;
import app.packet.Account;
import stub.server.StandInServer;

/**
 * Logging in with a typed account (J3, J4): the two fields of the login screen, the stand-in's
 * check of the password, the character list that follows, and the account offered at the next
 * start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

	/** Runs frames until the login screen shows (loading done), at most n. */
	public static void toLoginScreen(Launcher l) {
		// Loading is over when the login screen becomes the current handler; five more frames then
		// pass before the caller taps.
		for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) {
			l.frame();
		}
		l.frames(5);
	}

	/** The "Account" button, both fields typed, and back to the first state (its bottom button). */
	public static void typeAccount(Launcher l, String user, String password) {
		LoginScreen login = GameManager.uiHandler;
		// Each tap lands 5 pixels inside a widget's top-left corner, so it hits the widget
		// whatever its size.
		l.tap(login.accountButton.posX + 5, login.accountButton.posY + 5);
		l.tap(login.usernameField.x + 5, login.usernameField.y + 5);
		l.type(user);
		l.tap(login.passwordField.x + 5, login.passwordField.y + 5);
		// The password field keeps what was typed before: erased in the native view first.
		GameMidlet.pendingView.setText("");
		l.type(password);
		// The back button returns the panel to its first state, where the username button shows
		// the typed name.
		l.tap(login.backButton.posX + 5, login.backButton.posY + 5);
	}

	/** The text of the dialog shown, as its lines. */
	static String dialogText() throws Exception {
		// Reads the private labels array by reflection; the current dialog must be a
		// ScrollSettings instance or the get call throws.
		Field f = ScrollSettings.class.getDeclaredField("labels");
		f.setAccessible(true);
		String[] lines = (String[]) f.get(GameManager.currentDialog);
		// Lines are joined with spaces, so a phrase split over two lines is still found by
		// contains.
		return String.join(" ", lines);
	}

	@Test
	public void typedAccountLogsInAndIsOfferedAtNextStart() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		try {
			// addAccount returns the account that the character is attached to; this character is
			// the single entry the list must show later.
			server.addCharacter(server.addAccount("tuan", "pw1"), "ann", 1);
			Launcher l = Launcher.started(server);
			toLoginScreen(l);
			LoginScreen login = GameManager.uiHandler;

			// A wrong password: the stand-in refuses and the client shows its reason.
			typeAccount(l, "tuan", "pw2");
			assertEquals("tuan", login.usernameButton.label);
			// The username button must be the bottom panel before it is tapped to submit.
			assertSame(login.usernameButton, login.bottomPanel);
			l.tap(login.usernameButton.posX + 5, login.usernameButton.posY + 5);
			// Waits for a MsgDialog that has its bottom button, because the dismissal tap below
			// needs that button.
			for (int i = 0; i < 100 && !(GameManager.currentDialog instanceof MsgDialog
					&& GameManager.currentDialog.bottomPanel != null); i++) {
				l.frame();
			}
			// The dialog text is also the assertion message, so a failure shows what the server
			// said.
			assertTrue(dialogText(), dialogText().contains("mật khẩu"));
			assertSame(login, GameManager.currentHandler);
			// A refused login must leave the saved username empty.
			assertEquals("", LoginScreen.savedUsername);
			// The dialog is dismissed through its bottom button before the retry.
			l.tap(GameManager.currentDialog.bottomPanel.posX + 5, GameManager.currentDialog.bottomPanel.posY + 5);

			// The right one: the character list follows and the account is kept.
			typeAccount(l, "tuan", "pw1");
			l.tap(login.usernameButton.posX + 5, login.usernameButton.posY + 5);
			for (int i = 0; i < 100 && !(GameManager.currentHandler instanceof SelectCharScreen); i++) {
				l.frame();
			}
			assertTrue(GameManager.currentHandler instanceof SelectCharScreen);
			// Exactly the one character added for this account.
			assertEquals(1, SelectCharScreen.characters.size());

			// The next start reads the account back and offers it on the first button.
			Account.getInstance().clear();
			// With the in-memory account and the static login fields cleared, anything seen after
			// the restart can only come from storage.
			LoginScreen.savedUsername = "";
			LoginScreen.savedPassword = "";
			LoginScreen.loginType = 0;
			// Pausing, stopping and destroying the activity, then starting again on the same
			// server port, acts as a new start of the app.
			l.controller.pause().stop().destroy();
			l.start(server.getPort());
			toLoginScreen(l);
			login = GameManager.uiHandler;
			assertEquals("tuan", LoginScreen.savedUsername);
			// loginType was reset to 0 above, so reading 1 here shows it was restored on start.
			assertEquals(1, LoginScreen.loginType);
			assertSame(login.usernameButton, login.bottomPanel);
			assertEquals("tuan", login.usernameButton.label);
			l.tap(login.usernameButton.posX + 5, login.usernameButton.posY + 5);
			for (int i = 0; i < 100 && !(GameManager.currentHandler instanceof SelectCharScreen); i++) {
				l.frame();
			}
			assertTrue(GameManager.currentHandler instanceof SelectCharScreen);
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server running.
			server.stop();
		}
	}
}
