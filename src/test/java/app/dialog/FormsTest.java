/*
 * start() makes a new server and launcher, and stop() shuts the server after each test. openForm
 * sends an NPC option through CommandSender as the menu would and waits for an InputDialog in
 * GameManager.secondaryDialog. fill taps a field and types into its editor, and tap presses a
 * button at a point kept on screen. The NPC tests check that a gift code raises gold, that the
 * clan form sends name then tag, and that the matchmaker's form closes by X and by back. The
 * approval tests block login until approve fills the seven fields, sends them and sees the
 * character list.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.battle.LoginScreen;
import app.battle.LoginTest;
import app.battle.SelectCharScreen;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.util.Dialog;
import game.entity.Player;
import stub.server.Avatar;
import stub.server.StandInServer;

/**
 * Forms the server asks for: a form of its own fields (-117, J49) from an NPC, whose values go
 * back in field order; and the seven-field approval form (-118, J50) that an account the stand-in
 * holds back must send before it may log in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormsTest {
	StandInServer server;
	Launcher l;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	void start() throws IOException {
		server = new StandInServer(0);
		server.start();
		l = Launcher.started(server);
	}

	/** Taps field f and types text into the editor it opens. */
	void fill(Dialog f, String text) {
		// Aims 8 pixels below the field's top edge.
		l.tap(f.x + f.width / 2, f.y + 8);
		l.frames(2);
		l.type(text);
	}

	/** Taps the button where it shows (a form's button sits below its frame, at the edge). */
	void tap(Widget w) {
		// The y is clamped to screenHeight - 2, so a button reaching below the screen is still
		// tapped where it is visible.
		l.tap(w.posX + w.width / 2, Math.min(w.posY + w.height / 2, GameManager.screenHeight - 2));
		l.frames(3);
	}

	/** An NPC option (as MenuScreen sends it), then frames until the form is up. */
	InputDialog openForm(int npc, int option) {
		CommandSender.getInstance().sendNpcOption((short) npc, (byte) option, (byte) 1);
		// Up to 100 frames for the server's form to arrive.
		for (int i = 0; i < 100 && !(GameManager.secondaryDialog instanceof InputDialog); i++) {
			l.frame();
		}
		return (InputDialog) GameManager.secondaryDialog;
	}

	@Test
	public void npcFormsSendTheirFieldsInOrderAndTheNpcAnswers() throws IOException {
		start();
		l.enterWorldAt(server, "ann", 1, 0, 200);
		// The matchmaker's gift code: 200 gold.
		InputDialog form = openForm(3, 2);
		assertEquals(1, form.textFields.length);
		fill(form.textFields[0], "TANTHU");
		tap(InputDialog.defaultButton);
		// Both conditions are awaited, because the gold arrives with the NPC's answer, which is
		// shown as a menu.
		for (int i = 0; i < 100 && (Player.gold != 300 || !GameManager.menuScreen.acceptingInput); i++) {
			l.frame();
		}
		assertEquals(300, Player.gold);
		// The matchmaker's answer closes with its button before the elder is asked.
		tap((Widget) GameManager.menuScreen.items.elementAt(0));

		// The elder's "found a clan": name, then tag.
		form = openForm(2, 1);
		fill(form.textFields[0], "Rong");
		fill(form.textFields[1], "RG");
		tap(InputDialog.defaultButton);
		// Waits for the server to create the clan from the sent fields.
		for (int i = 0; i < 100 && server.findClan("Rong") == null; i++) {
			l.frame();
		}
		assertNotNull(server.findClan("Rong"));
		assertEquals("RG", server.findClan("Rong").tag);
	}

	@Test
	public void theMatchmakersFormClosesByItsXAndByBackAndSends() throws IOException {
		start();
		l.enterWorldAt(server, "ann", 1, 0, 200);
		// "Kết hôn": its X closes it, then the back key does; the third one sends a name.
		tap(openForm(3, 0).closeButton);
		assertNull(GameManager.secondaryDialog);
		assertNull(GameManager.currentDialog);
		openForm(3, 0);
		l.back();
		assertNull(GameManager.secondaryDialog);
		assertNull(GameManager.currentDialog);
		InputDialog form = openForm(3, 0);
		fill(form.textFields[0], "Lan");
		tap(InputDialog.defaultButton);
		for (int i = 0; i < 100 && !GameManager.menuScreen.acceptingInput; i++) {
			l.frame();
		}
		// No character named Lan exists on this server, so the answer page reports that the person
		// was not found.
		assertEquals("Không tìm thấy người ấy.", GameManager.menuScreen.pages[0]);
	}

	@Test
	public void theApprovalFormLetsTheHeldBackAccountIn() throws IOException {
		// A returning player: the device remembers the account (as SaveData.saveUserPass keeps it).
		DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("MAIN_user_pass", 0));
		out.writeUTF("ann");
		out.writeUTF("pw");
		out.writeByte(1);
		out.close();
		start();
		Avatar ann = server.addCharacter(server.addAccount("ann", "pw"), "ann", 1);
		// Set after the account exists and before any login, so the first login is held for
		// approval.
		server.setApprovalRequired(true);
		// Waits for the login screen before logging in.
		for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) {
			l.frame();
		}
		// The login button with the remembered account.
		GameManager.uiHandler.doLogin(true, LoginScreen.savedUsername, LoginScreen.savedPassword);
		approve(ann);
	}

	@Test
	public void theApprovalFormLetsATypedAccountIn() throws IOException {
		start();
		Avatar bob = server.addCharacter(server.addAccount("bob", "pw"), "bob", 1);
		server.setApprovalRequired(true);
		LoginTest.toLoginScreen(l);
		LoginTest.typeAccount(l, "bob", "pw");
		// After the account is typed, this tap starts the login.
		l.tap(GameManager.uiHandler.usernameButton);
		approve(bob);
	}

	/** Fills the approval form, sends it and sees a's account reach its character list. */
	void approve(Avatar a) {
		// Waits for the server's approval form to replace the login.
		for (int i = 0; i < 100 && !(GameManager.secondaryDialog instanceof InputDialog); i++) {
			l.frame();
		}
		InputDialog form = (InputDialog) GameManager.secondaryDialog;
		assertNotNull(form);
		// Order matters: values go into fields by index and are compared, in order, with what the
		// server stored.
		String[] values = { "Nguyen Van An", "01/01/1990", "012345678", "01/01/2010", "Ha Noi", "1 Hang Bac", "0912345678" };
		assertEquals(values.length, form.textFields.length);
		for (int i = 0; i < values.length; i++) {
			fill(form.textFields[i], values[i]);
		}
		// The approval form is sent with approveButton, not with defaultButton as the NPC forms
		// are.
		tap(InputDialog.approveButton);
		for (int i = 0; i < 200 && !(GameManager.currentHandler instanceof SelectCharScreen); i++) {
			l.frame();
		}
		assertTrue(GameManager.currentHandler instanceof SelectCharScreen);
		assertTrue(a.account.approved);
		assertArrayEquals(values, a.account.identity);
		assertEquals(1, SelectCharScreen.characters.size());
		// The only listed character must be this avatar, matched by id.
		assertEquals(a.id, ((game.entity.GameCharacter) SelectCharScreen.characters.elementAt(0)).id);
	}
}
