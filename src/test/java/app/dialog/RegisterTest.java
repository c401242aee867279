/*
 * Drives the client through turning a guest account into a registered one against a StandInServer
 * on a local port. guestInWorld puts a guest character in the world, openRegister finds the quick
 * menu's first item and opens its InputDialog, and register types the three fields and taps the
 * button. Three bad inputs must be rejected on the client with a hint and no change on the server.
 * A valid one then renames the account on the server, and logging out and back in with the saved
 * username reaches character selection. The tests share LoginScreen and GameManager statics, so
 * guestInWorld resets loginType itself.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.GameMidlet;
import com.team.sttt.Launcher;

import app.battle.GameHud;
import app.battle.LoginScreen;
import app.battle.SelectCharScreen;
import app.game.GameManager;
import app.ui.ChatBubble;
import app.ui.QuickMenu;
import app.ui.Strings;
import app.util.Dialog;
import app.util.ObjectList;
import stub.server.Account;
import stub.server.StandInServer;

/**
 * Registering (J7): a guest in the world opens the quick menu's first item, fills the three
 * fields, which the client checks before sending, and the stand-in turns the guest account into
 * a named one, which then logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

	Launcher l = new Launcher();

	/** Fills the three fields as a user types them, then taps the register button. */
	void register(InputDialog d, String user, String password, String repeat) {
		String[] values = { user, password, repeat };
		// Fields are filled in their on-screen order: username, password, repeat, at textFields
		// indexes 0 to 2.
		for (int i = 0; i < 3; i++) {
			Dialog f = d.textFields[i];
			l.tap(f.x + 5, f.y + 5);
			// The field is emptied after it is focused because the same dialog is reused across
			// attempts, and text from an earlier attempt would otherwise be kept.
			GameMidlet.pendingView.setText("");
			l.type(values[i]);
		}
		l.tap(InputDialog.registerButton.posX + 5, InputDialog.registerButton.posY + 5);
		// These frames let the client run its checks and either show a hint or send the request.
		l.frames(3);
	}

	/**
	 * A guest account with a character, in the world on a device as quick play leaves it
	 * (loginType 0, which a registration before sets to 1).
	 */
	Account guestInWorld(StandInServer server, String username, String name) throws Exception {
		Account guest = server.addAccount(username, "pw");
		guest.guest = true;
		// Set here because a registration in an earlier test leaves it at 1, and the first test
		// asserts 0 before registering.
		LoginScreen.loginType = 0;
		l.start(server.getPort());
		l.enterWorld(server.addCharacter(guest, name, 2));
		return guest;
	}

	/** Opens the register dialog from the quick menu's first item. */
	InputDialog openRegister() {
		l.tap(GameHud.btnMain.posX + 5, GameHud.btnMain.posY + 5);
		QuickMenu menu = GameManager.quickMenu;
		int row = 0;
		// The row is found by identity rather than assumed, so the tap still lands if the menu's
		// order changes.
		while (menu.items.get(row) != menu.firstItem) {
			row++;
		}
		// Taps the middle of the row. For example, row 2 with rowHeight 40 and top 100 gives y =
		// 100 + 80 + 20 = 200.
		l.tap(menu.width / 2, menu.top + menu.rowHeight * row + menu.rowHeight / 2);
		return (InputDialog) GameManager.secondaryDialog;
	}

	/** The last hint the guide bubble was given. */
	static String lastHint() {
		ObjectList queue = GameManager.touchEffects.messages;
		// Reads the newest bubble in the queue, which is the hint for the attempt just made.
		return ((ChatBubble) queue.elementAt(queue.size() - 1)).text;
	}

	@Test
	public void guestBecomesAnAccountThatLogsIn() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		try {
			Account guest = guestInWorld(server, "guest7", "bo");
			assertEquals(0, LoginScreen.loginType);

			InputDialog d = openRegister();

			// The client's own checks: nothing goes out and the dialog stays.
			register(d, "tuan@mail.vn", "abc", "abd");
			// The mismatched repeat is reported even though the username is a valid email.
			assertEquals(Strings.passwordMismatch, lastHint());
			register(d, "0912", "abc", "abc");
			// An all-digit username is treated as a phone number, and this short one fails that
			// rule.
			assertEquals(Strings.invalidPhone, lastHint());
			register(d, "tuan", "abc", "abc");
			// A username that is neither all digits nor contains an @ fails as an email.
			assertEquals(Strings.invalidEmail, lastHint());
			// The dialog and the server account are both unchanged, which shows the three checks
			// stayed on the client.
			assertSame(d, GameManager.secondaryDialog);
			assertTrue(guest.guest);

			register(d, "tuan@mail.vn", "abc", "abc");
			// Up to 100 frames for the server round trip; the loop stops as soon as the server
			// clears the guest flag.
			for (int i = 0; i < 100 && guest.guest; i++) {
				l.frame();
			}
			// Extra frames let the client handle the reply and save the new credentials.
			l.frames(5);
			assertSame(guest, server.findAccount("tuan@mail.vn"));
			// The old username no longer resolves, because the same Account object was renamed
			// rather than a new one added.
			assertNull(server.findAccount("guest7"));
			assertFalse(guest.guest);
			assertEquals("tuan@mail.vn", LoginScreen.savedUsername);
			assertEquals(1, LoginScreen.loginType);

			// Out, and in again with the new account the login screen offers.
			GameManager.gameCache.commandExit.activate();
			l.frames(5);
			LoginScreen login = GameManager.uiHandler;
			// After registration the login screen's bottom panel is the username button, which
			// offers the saved account.
			assertSame(login.usernameButton, login.bottomPanel);
			l.tap(login.usernameButton.posX + 5, login.usernameButton.posY + 5);
			for (int i = 0; i < 100 && !(GameManager.currentHandler instanceof SelectCharScreen); i++) {
				l.frame();
			}
			assertTrue(GameManager.currentHandler instanceof SelectCharScreen);
			// The renamed account keeps the one character it was given as a guest.
			assertEquals(1, SelectCharScreen.characters.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void phoneNumberBeginningWith84Registers() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		try {
			Account guest = guestInWorld(server, "guest8", "bi");
			// A number beginning with 84 passes the phone check, where the short number above did
			// not.
			register(openRegister(), "84912345678", "abc", "abc");
			for (int i = 0; i < 100 && guest.guest; i++) {
				l.frame();
			}
			assertSame(guest, server.findAccount("84912345678"));
		} finally {
			server.stop();
		}
	}
}
