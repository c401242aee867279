/*
 * Exercises map, world and clan chat and the admin menu in one shared world, where a second socket
 * client, a Peer, records what the server relays to it. world() builds the server, the peer and
 * the logged-in player once, and AfterClass tears them down. Every test must therefore call
 * world() first and leave the app on the map. Tests may run in any order, which is why say() and
 * the waits compare counts rather than fixed indexes where they can. Most taps are fixed pixels
 * that fit the 800 by 480 mdpi configuration.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;
import com.team.sttt.Peer;

import app.dialog.ContextMenu;
import app.dialog.MainMenu;
import app.game.GameManager;
import game.entity.ChatMessage;
import game.entity.GameCharacter;
import stub.server.StandInServer;

/**
 * Chat as a user has it (J22 map chat, J23 world chat, J24 clan chat, J51 the admin menu the chat
 * opens), with a second player on the map that is a plain socket client. The tests share one
 * world: the app's statics outlive a test method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
	/**
	 * Static so the single world survives across test methods.
	 */
	static StandInServer server;
	static Launcher l;
	static Peer bob;

	/** The player "ann" in the world on the home map, and "bob" beside her, both of bob's clan. */
	static void world() throws IOException {
		// The early return makes world() run only once; later calls reuse the running world.
		if (server != null) {
			return;
		}
		server = new StandInServer(0);
		server.start();
		// The peer logs in before ann's account exists, so bob is already on the home map when she
		// enters.
		bob = new Peer(server, "bob");
		stub.server.Avatar ann = server.addCharacter(server.addAccount("ann", "pw"), "ann", 1);
		// The clan is founded with bob as its leader, and ann joins it with rank 3.
		server.addToClan(server.addClan("Rong", "RG", server.findCharacter("bob")), ann, 3);
		l = Launcher.inWorld(server, ann);
	}

	@AfterClass
	public static void stop() throws IOException {
		if (bob != null) {
			bob.close();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** The quick menu's arrow, then its "Chat" row; the chat bar opens with the keyboard. */
	static void openChat() {
		l.tap(6, 55);
		l.frames(10);
		l.tap(35, 185);
		l.frames(3);
	}

	/** The chat bar's "Ok" soft key. */
	static void send() {
		l.tap(200, 229);
		l.frames(3);
	}

	/**
	 * First raw line of a character's speech bubble, or null when it has no bubble.
	 */
	static String said(GameCharacter c) {
		return c.bubble == null ? null : c.bubble.rawLines[0];
	}

	@Test
	public void mapChatReachesThePlayersThereAndShowsTheirs() throws Exception {
		world();
		openChat();
		assertTrue(MainMenu.paused);
		l.type("xin chao");
		send();
		// Waits for both effects: the peer receiving the line and the player's own bubble showing
		// it.
		for (int i = 0; i < 100 && (bob.chats.size() == 0 || said(GameScreen.player) == null); i++) {
			l.frame();
		}
		assertEquals("xin chao", bob.chats.elementAt(0));
		assertEquals("xin chao", said(GameScreen.player));

		bob.say("chao ann");
		// Looks up bob's character on the client by his id with type 0.
		GameCharacter other = GameScreen.findActorOfType(bob.id, 0);
		assertNotNull(other);
		for (int i = 0; i < 100 && !"chao ann".equals(said(other)); i++) {
			l.frame();
		}
		assertEquals("chao ann", said(other));

		// An empty line sends nothing: bob's next line is the one after it.
		openChat();
		send();
		assertFalse(MainMenu.paused);
		openChat();
		l.type("lan nua");
		send();
		// Had the empty line been sent, elementAt(1) would hold it instead of "lan nua".
		for (int i = 0; i < 100 && bob.chats.size() < 2; i++) {
			l.frame();
		}
		assertEquals("lan nua", bob.chats.elementAt(1));

		// The HUD menu's "Chat" row closes the menu as it opens the bar: the first line goes out.
		l.tap(GameHud.btnMenu);
		l.frames(5);
		// The row is found by its label, menuCommands[3], rather than by coordinates.
		l.tap(Launcher.labelled(GameManager.menuScreen.items, app.ui.Strings.menuCommands[3]));
		// The menu stops taking input as soon as the chat row is used, so the typed text goes to
		// the chat bar.
		assertFalse(GameManager.menuScreen.acceptingInput);
		l.type("tu menu");
		send();
		for (int i = 0; i < 100 && bob.chats.size() < 3; i++) {
			l.frame();
		}
		assertEquals("tu menu", bob.chats.elementAt(2));
	}

	@Test
	public void worldChatRunsThroughTheHudStrip() throws Exception {
		world();
		server.sendWorldChat("bob", "mot");
		server.sendWorldChat("bob", "hai");
		// Each line shows as "sender: text". The second wait is longer because "hai" appears only
		// after "mot" has run through the strip.
		for (int i = 0; i < 300 && !"bob: mot".equals(GameScreen.dialogs.alertText); i++) {
			l.frame();
		}
		assertEquals("bob: mot", GameScreen.dialogs.alertText);
		for (int i = 0; i < 600 && !"bob: hai".equals(GameScreen.dialogs.alertText); i++) {
			l.frame();
		}
		assertEquals("bob: hai", GameScreen.dialogs.alertText);
	}

	@Test
	public void cheatTextOpensTheAdminMenuAndSendsNothing() throws Exception {
		world();
		say("truoc");
		// Counted after "truoc" has reached bob, so any further relay would show up as growth.
		int heard = bob.chats.size();
		say("/cheat_code_placeholder");
		// Twenty extra frames give the menu time to appear; say() has already spent its 100
		// frames, since bob receives nothing.
		l.frames(20);
		// Neither the text nor the line before it goes out again.
		assertEquals(heard, bob.chats.size());
		assertEquals("Show UI", ((app.dialog.Widget) GameManager.menuScreen.items.elementAt(0)).label);
		assertTrue(GameManager.menuScreen.acceptingInput);
		// Its toggles stay for another tap: "Show UI" hides the HUD, and shows it again.
		l.tap(200, 81);
		assertTrue(GameHud.adminMode);
		l.tap(200, 81);
		assertFalse(GameHud.adminMode);
		// The tap at y 181 ends the menu, as the input flag turning false shows.
		l.tap(200, 181);
		assertFalse(GameManager.menuScreen.acceptingInput);
	}

	@Test
	public void clanChatReachesTheClanAndJumpsToTheNewest() throws Exception {
		world();
		// Quick menu, its clan row, then the clan's chat tab (third on the strip, rows of 15 px).
		l.tap(6, 55);
		l.frames(10);
		l.tap(35, 220);
		l.frames(5);
		// The x lies halfway into the left margin, left of the menu. The y is menuTop + 5 + 2 × 15
		// + 7 = menuTop + 42, the third tab.
		l.tap(ContextMenu.menuLeft - ContextMenu.minLeftMargin / 2, ContextMenu.menuTop + 5 + 15 * 2 + 7);
		l.frames(5);
		ClanChatTab tab = GameManager.clanChatTab;
		// The finally block always closes the tabs, so a failed assertion here does not leave the
		// shared world off the map for the other tests.
		try {
			assertEquals(tab, GameManager.extraTabs.activeTab);
			// The send button with the field still empty, then the field, a line and send.
			l.tap(tab.inputX + 5, tab.inputY + 5);
			l.tap(tab.chatInput.x + 10, tab.chatInput.y + 5);
			l.type("chao bang");
			l.tap(tab.inputX + 5, tab.inputY + 5);
			for (int i = 0; i < 100 && bob.clanChats.size() == 0; i++) {
				l.frame();
			}
			// The empty field sent nothing: the first line bob has is the typed one.
			assertEquals("chao bang", bob.clanChats.elementAt(0));

			for (int n = 0; n < 6; n++) {
				bob.clanSay("dong " + n);
			}
			ChatMessage last = null;
			// Waits for two things: "dong 5" as the last line, and the list scrolled to its end.
			for (int i = 0; i < 200 && (last == null || !"dong 5".equals(last.text) || tab.scrollBar.position != tab.scrollBar.maxPosition); i++) {
				l.frame();
				last = lastLine(GameScreen.player.guildInfo.chatList);
			}
			assertEquals("dong 5", last.text);
			assertTrue(tab.scrollBar.maxPosition > 0);
			assertEquals(tab.scrollBar.maxPosition, tab.scrollBar.position);
			// ... and that line is drawn inside the list's view.
			int y = last.posY - tab.scrollBar.position;
			assertTrue(y > ContextMenu.anchorY && y < ContextMenu.anchorY + ContextMenu.contentHeight - tab.bottomBarHeight);
		} finally {
			// The tabs' close button, back to the map for the other tests.
			l.tap(ContextMenu.closeButton.posX + 5, ContextMenu.closeButton.posY + 5);
			l.frames(3);
		}
	}

	/** The last body line of a chat list (each entry ends with its time and an empty footer). */
	static ChatMessage lastLine(app.util.ObjectList list) {
		// Each message takes three entries (body, time, empty footer), so the last body sits at
		// size - 3. A list of fewer than three entries holds no complete message and gives null.
		return list.size() < 3 ? null : (ChatMessage) list.elementAt(list.size() - 3);
	}

	/** Says a line through the chat bar and waits until bob has it (or, for the cheat text, a while). */
	static void say(String text) {
		// When the text never reaches bob, the loop runs all 100 frames before returning.
		int heard = bob.chats.size();
		openChat();
		l.type(text);
		send();
		for (int i = 0; i < 100 && bob.chats.size() == heard; i++) {
			l.frame();
		}
	}
}
