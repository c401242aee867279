package game.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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

import app.dialog.EquipPanel;
import app.dialog.Widget;
import app.game.GameManager;
import app.ui.Strings;
import app.battle.GameHud;
import app.battle.GameScreen;
import stub.server.StandInServer;

/**
 * Other players (J38 acting on one, J39 answering one): touching another player twice opens its
 * menu, whose PvP command offers the stakes the gold covers and challenges it; a challenge from
 * it arrives as the request banner, whose button accepts. The other player is a plain socket
 * client. Both sides see the outcome: the duel's PvP flags. The tests share one world.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayersTest {
	/**
	 * Static so that every test method, each on its own instance, reuses the one world; these stay
	 * null until world() first runs.
	 */
	static StandInServer server;
	static Launcher l;
	static Peer bob;
	/**
	 * The client's actor for the peer; it stays null if it never shows within 200 frames, which
	 * the first test's assertNotNull catches.
	 */
	static GameCharacter other;

	/** "ann" on the village map at x 160, "bob" at its start (x 120). */
	static void world() throws IOException {
		// Only the first call builds the world; every later call returns at once.
		if (server != null) {
			return;
		}
		server = new StandInServer(0);
		server.start();
		l = Launcher.inWorldAt(server, "ann", 1, 0, 160);
		bob = new Peer(server, "bob", 0, 120);
		// Each frame looks the peer's id up among the client's actors and stops once it is found
		// or after 200 frames.
		for (int i = 0; i < 200 && (other = GameScreen.findActorOfType(bob.id, 0)) == null; i++) {
			l.frame();
		}
		l.frames(20);
	}

	@AfterClass
	public static void stop() throws IOException {
		// Either may be null when world() never ran or failed partway; the peer is closed before
		// the server.
		if (bob != null) {
			bob.close();
		}
		if (server != null) {
			server.stop();
		}
	}

	static Widget item(String label) {
		// Searches the open menu's widgets by label and returns the first match, or null; tests
		// use the null to show that an entry is absent, such as the 1000 stake.
		for (int i = 0; i < GameManager.menuScreen.items.size(); i++) {
			Widget w = (Widget) GameManager.menuScreen.items.elementAt(i);
			if (label.equals(w.label)) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void thePlayerMenuChallengesAnotherPlayerWhoAccepts() throws IOException {
		world();
		assertNotNull(other);
		// The first touch selects bob, the second opens his menu.
		for (int i = 0; i < 3 && !GameManager.menuScreen.acceptingInput; i++) {
			l.tap(other.posX - GameScreen.camera.x, other.posY - 8 - GameScreen.camera.y);
			l.frames(5);
		}
		assertSame(other, GameScreen.focusActor);
		// The player menu reuses existing label strings: Strings.buy marks its info entry and
		// Strings.select its PvP entry.
		assertNotNull(item(Strings.buy));
		Widget pvp = item(Strings.select);
		// Taps 5 px inside the widget's corner so that the point lands within it.
		l.tap(pvp.posX + 5, pvp.posY + 5);
		l.frames(5);
		// 100 gold covers only the smallest stake.
		Widget stake = item("100");
		assertEquals(null, item("1000"));
		l.tap(stake.posX + 5, stake.posY + 5);
		for (int i = 0; i < 100 && bob.challenges.size() == 0; i++) {
			l.frame();
		}
		// The stake menu stays until closed (its last entry).
		Widget close = (Widget) GameManager.menuScreen.items.elementAt(GameManager.menuScreen.items.size() - 1);
		l.tap(close.posX + 5, close.posY + 5);
		assertEquals(1, bob.challenges.size());
		// Answers the first challenge received with 1, which the following asserts show to be
		// acceptance.
		bob.answer(((Integer) bob.challenges.elementAt(0)).intValue(), 1);
		for (int i = 0; i < 100 && other.pkType != 8; i++) {
			l.frame();
		}
		// The challenger's player gets 7 and the challenged one 8; the peer records 7 for this
		// client's player, so both sides agree.
		assertEquals(7, GameScreen.player.pkType);
		assertEquals(8, other.pkType);
		assertEquals(Integer.valueOf(7), bob.flags.get(Integer.valueOf(GameScreen.player.id)));
	}

	@Test
	public void anotherPlayerWalksAndStandsWhereTheServerPutHim() throws IOException {
		world();
		// Takes the y the server holds for the peer, so every move stays at one height and only x
		// changes.
		int y = server.findCharacter("bob").y;
		bob.move(200, y);
		l.frames(20);
		// Only 20 frames separate the two moves; the 120 after the second let the walk finish
		// before the exact position is checked.
		bob.move(350, y);
		l.frames(120);
		assertEquals(350, other.posX);
		assertEquals(y, other.posY);
		// One move each way on level ground, each ending in a short step: he stands at the
		// server's place, not 1 px lower (where the ground would push him back to a tile's edge).
		bob.move(120, y);
		l.frames(120);
		assertEquals(120, other.posX);
		assertEquals(y, other.posY);
		bob.move(350, y);
		l.frames(120);
		assertEquals(350, other.posX);
		assertEquals(y, other.posY);
	}

	/** The HUD's menu button (under the quick menu's arrow), then its "Chọn cờ": the flag menu. */
	static void flagMenu() {
		// Leaves the flag menu open as GameManager.menuScreen, whose items the callers then read.
		l.tap(GameHud.btnMenu);
		l.frames(5);
		l.tap(item(Strings.menuCommands[2]));
		l.frames(5);
	}

	@Test
	public void aFlagChosenFromTheHudMenuShowsOnTheOtherPlayersScreenUntilRemoved() throws IOException {
		world();
		flagMenu();
		// Picks the entry at index 2; its actionArg is the flag id that the client, the server and
		// the peer must all end up with.
		Widget flag = (Widget) GameManager.menuScreen.items.elementAt(2);
		l.tap(flag);
		for (int i = 0; i < 100 && GameScreen.player.flagId != flag.actionArg; i++) {
			l.frame();
		}
		assertEquals(flag.actionArg, server.findCharacter("ann").pkFlag);
		assertEquals(Integer.valueOf(flag.actionArg), bob.flags.get(Integer.valueOf(GameScreen.player.id)));
		// With a flag up, the flag menu offers "Tháo cờ".
		flagMenu();
		l.tap(item(Strings.removeFlagLabel));
		for (int i = 0; i < 100 && GameScreen.player.flagId != -1; i++) {
			l.frame();
		}
		assertEquals(Integer.valueOf(-1), bob.flags.get(Integer.valueOf(GameScreen.player.id)));
	}

	@Test
	public void thePlayerMenuShowsTheOtherPlayersDetails() throws IOException {
		world();
		// When the menu is already open from an earlier test, the loop does nothing.
		for (int i = 0; i < 3 && !GameManager.menuScreen.acceptingInput; i++) {
			l.tap(other.posX - GameScreen.camera.x, other.posY - 8 - GameScreen.camera.y);
			l.frames(5);
		}
		// Command 7 ("info") asks the server (G 33), whose answer opens the equipment panel.
		Widget info = item(Strings.buy);
		l.tap(info.posX + 5, info.posY + 5);
		for (int i = 0; i < 100 && !(GameManager.currentDialog instanceof EquipPanel); i++) {
			l.frame();
		}
		assertTrue(GameManager.currentDialog instanceof EquipPanel);
		// Back closes the panel; the menu's last entry closes the menu.
		l.back();
		assertEquals(null, GameManager.currentDialog);
		Widget close = (Widget) GameManager.menuScreen.items.elementAt(GameManager.menuScreen.items.size() - 1);
		l.tap(close.posX + 5, close.posY + 5);
	}

	@Test
	public void aChallengeFromAnotherPlayerArrivesAsTheBannerAndIsAccepted() throws IOException {
		world();
		bob.challenge(GameScreen.player.id, 100);
		CommandMenu banner = null;
		for (int i = 0; i < 100 && banner == null; i++) {
			l.frame();
			// Takes the queue's first entry as the banner once the queue is not empty.
			if (CommandMenu.queue.size() > 0) {
				banner = (CommandMenu) CommandMenu.queue.elementAt(0);
			}
		}
		assertNotNull(banner);
		l.frames(30);
		Widget accept = (Widget) banner.items.elementAt(0);
		l.tap(accept.posX + 5, accept.posY + 5);
		for (int i = 0; i < 100 && GameScreen.player.pkType != 8; i++) {
			l.frame();
		}
		// Here the client's player accepted, so it gets 8 and the peer 7, the reverse of the first
		// test.
		assertEquals(8, GameScreen.player.pkType);
		assertEquals(7, other.pkType);
		// The peer's record arrives separately from the client's own change, so the test waits for
		// it on its own.
		for (int i = 0; i < 100 && !Integer.valueOf(8).equals(bob.flags.get(Integer.valueOf(GameScreen.player.id))); i++) {
			l.frame();
		}
		assertEquals(Integer.valueOf(8), bob.flags.get(Integer.valueOf(GameScreen.player.id)));
		assertTrue(banner.done);
	}

	@Test
	public void aClanInvitationArrivesAsTheBannerAndJoinsTheClan() throws IOException {
		world();
		// The clan is made on the server with the peer's character; the later check compares the
		// server's clan object by identity.
		stub.server.Clan clan = server.addClan("Rong", "R", server.findCharacter("bob"));
		bob.invite(GameScreen.player.id);
		CommandMenu banner = null;
		for (int i = 0; i < 100 && banner == null; i++) {
			l.frame();
			// Scans the whole queue for an entry in mode 1 that is not done, because an earlier,
			// finished challenge banner can still be at index 0.
			for (int j = 0; j < CommandMenu.queue.size(); j++) {
				CommandMenu m = (CommandMenu) CommandMenu.queue.elementAt(j);
				if (m.mode == 1 && !m.done) {
					banner = m;
				}
			}
		}
		assertNotNull(banner);
		l.frames(30);
		Widget accept = (Widget) banner.items.elementAt(0);
		l.tap(accept.posX + 5, accept.posY + 5);
		for (int i = 0; i < 100 && server.findCharacter("ann").clan != clan; i++) {
			l.frame();
		}
		assertSame(clan, server.findCharacter("ann").clan);
		assertTrue(banner.done);
	}
}
