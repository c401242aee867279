package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.dialog.ContextMenu;
import app.dialog.EquipPanel;
import app.dialog.Widget;
import app.game.GameManager;
import app.ui.HudOverlay;
import app.util.Image;
import app.util.ObjectList;
import game.entity.ChatMessage;
import game.entity.GameCharacter;
import game.entity.ItemSlot;
import game.entity.Player;
import stub.server.Avatar;
import stub.server.Clan;
import stub.server.StandInServer;

/**
 * The clan as a member has it (J40 home, J41 members, J42 history and requests, and the
 * invitation from the player actions): "ann" leads the clan "Rong", in which "bob" is a member;
 * other players are plain socket clients. The tests share one world: the app's statics outlive
 * a test method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClanTest {
	/**
	 * These are static so one server and launcher outlive each test method; stop() shuts the
	 * server down once, after the whole class.
	 */
	static StandInServer server;
	static Launcher l;
	static Clan clan;
	static Avatar bob;

	static void world() throws IOException {
		// Later calls return here, so every test after the first reuses the world with the changes
		// earlier tests made; for example, bob is gone after the members test.
		if (server != null) {
			return;
		}
		server = new StandInServer(0);
		server.start();
		Avatar ann = server.addCharacter(server.addAccount("ann", "pw"), "ann", 1);
		bob = server.addCharacter(server.addAccount("bob", "pw"), "bob", 2);
		clan = server.addClan("Rong", "RG", ann);
		// Bob joins with role 3, and the members test reads that back as his row's mode.
		server.addToClan(clan, bob, 3);
		l = Launcher.inWorld(server, ann);
	}

	@AfterClass
	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** The quick menu's arrow and its clan row (the sixth), then a tab of the strip. */
	static void openTab(int tab) {
		// The arrow and the clan row are tapped only while the extra tabs are not current, so
		// calling this with the strip already up just switches tabs.
		if (GameManager.currentHandler != GameManager.extraTabs) {
			l.tap(6, 55);
			l.frames(10);
			l.tap(35, 225);
			l.frames(10);
		}
		// The strip's rows: half the tab sprite's height less one.
		int row = Image.getHeight(HudOverlay.uiSprites[0].data) / 2 - 1;
		// Worked example with a tab sprite 60 px high: row is 29, and tab 1 gives y = menuTop + 5
		// + 29 + 14, the middle of the second row; x sits half the left margin outside the menu.
		l.tap(ContextMenu.menuLeft - ContextMenu.minLeftMargin / 2, ContextMenu.menuTop + 5 + row * tab + row / 2);
		l.frames(5);
	}

	static void tap(Widget w) {
		// The 5 px offset lands inside the widget's top-left corner rather than on its edge.
		l.tap(w.posX + 5, w.posY + 5);
		l.frames(10);
	}

	/** A touch beside an open menu closes it. */
	static void closeMenu() {
		// The tap fires only while the menu takes input, so calling this with no menu open sends
		// no stray tap into the game.
		if (GameManager.menuScreen.acceptingInput) {
			l.tap(390, 20);
			l.frames(5);
		}
	}

	/** Taps a command in the open menu (the menu shows copies of the commands given it). */
	static void choose(Widget command) {
		ObjectList items = GameManager.menuScreen.items;
		for (int i = 0; i < items.size(); i++) {
			Widget w = (Widget) items.elementAt(i);
			// Object identity cannot find the command because the menu holds copies, so the copy
			// is matched by its action type and dispatcher; if none matches, the AssertionError
			// names the wanted label.
			if (w.actionType == command.actionType && w.dispatcher == command.dispatcher) {
				tap(w);
				return;
			}
		}
		throw new AssertionError("no menu command " + command.label);
	}

	static ItemSlot member(int id) {
		ObjectList list = GameScreen.player.guildInfo.entries;
		for (int i = 0; i < list.size(); i++) {
			if (((ItemSlot) list.elementAt(i)).owner == id) {
				return (ItemSlot) list.elementAt(i);
			}
		}
		// A null result means the id is not in the member list; tests use it to confirm an
		// expulsion.
		return null;
	}

	/** Taps a member's row in the members tab (rows of 45 px). */
	static void tapMember(int id) {
		ObjectList list = GameScreen.player.guildInfo.entries;
		int row = 0;
		// The member must be in the list, because this loop has no other stop.
		while (((ItemSlot) list.elementAt(row)).owner != id) {
			row++;
		}
		// Worked example: row 2 with the scroll bar at 30 gives y = anchorY + 5 + 90 + 20 - 30 =
		// anchorY + 85, mid-row in rows of 45 px, shifted up by the scroll.
		l.tap(ContextMenu.anchorX + 60, ContextMenu.anchorY + 5 + 45 * row + 20 - GameManager.clanMemberTab.scrollBar.position);
		l.frames(3);
	}

	@Test
	public void homeTabShowsTheClanTakesADonationAndANewSlogan() throws Exception {
		world();
		openTab(0);
		assertSame(GameManager.clanHomeTab, GameManager.extraTabs.activeTab);
		assertEquals("Rong", GameManager.clanHomeTab.clan.name);
		assertEquals("ann", GameManager.clanHomeTab.clan.findFirstIdle().label);

		tap(ClanHomeTab.donateItem);
		choose(ClanHomeTab.donateSecondItem);
		l.enter("30");
		// In this client the guild info's durability carries the clan's gold, so waiting for 30
		// waits for the server to confirm the donation.
		for (int i = 0; i < 100 && GameScreen.player.guildInfo.durability != 30; i++) {
			l.frame();
		}
		assertEquals(30, clan.gold);
		assertEquals(30, GameScreen.player.guildInfo.durability);
		// With 70 left after giving 30, the assertions expect the player to have held 100 before
		// the donation.
		assertEquals(70, Player.gold);

		// The leader may change the slogan, which the tab shows.
		tap(ClanHomeTab.leaveItem);
		l.enter("Mot nha");
		for (int i = 0; i < 100 && !"Mot nha".equals(GameScreen.player.guildInfo.label); i++) {
			l.frame();
		}
		assertEquals("Mot nha", clan.slogan);
		assertEquals("Mot nha", GameManager.clanHomeTab.infoLines[0]);
	}

	@Test
	public void membersTabSetsARankAndKicksAfterTheConfirmation() throws Exception {
		world();
		openTab(1);
		assertSame(GameManager.clanMemberTab, GameManager.extraTabs.activeTab);
		// The leader's own row has mode 0, and bob still has the role 3 he was given in world().
		assertEquals(0, member(GameScreen.player.id).mode);
		assertEquals(3, member(bob.id).mode);

		// A member has three commands (info, ranks, kick): the tab's one button opens them. Info
		// asks the server (G 33), whose answer shows his equipment.
		tapMember(bob.id);
		tap(GameManager.clanMemberTab.subPopup);
		choose(ClanMemberTab.commandChat);
		for (int i = 0; i < 100 && !(GameManager.currentDialog instanceof EquipPanel); i++) {
			l.frame();
		}
		assertTrue(GameManager.currentDialog instanceof EquipPanel);
		// Back closes only the equipment panel; the member's command menu under it stays open, so
		// it is closed next.
		l.back();
		assertEquals(null, GameManager.currentDialog);
		closeMenu();

		tapMember(bob.id);
		tap(GameManager.clanMemberTab.subPopup);
		choose(ClanMemberTab.commandDonateMenu);
		// The first choice opens the rank commands, and the second picks the one the server
		// records as role 1.
		choose(ClanMemberTab.commandDonateOne);
		for (int i = 0; i < 100 && member(bob.id).mode != 1; i++) {
			l.frame();
		}
		assertEquals(1, clan.roleOf(bob.id));
		assertEquals(1, member(bob.id).mode);
		closeMenu();

		// A deputy has two commands, on the tab itself: demoting makes him a member again.
		tapMember(bob.id);
		// With role 1, bob's commands are widgets on the tab itself, so this one is tapped
		// directly without the sub-popup.
		tap(ClanMemberTab.commandKick);
		for (int i = 0; i < 100 && member(bob.id).mode != 3; i++) {
			l.frame();
		}
		assertEquals(3, clan.roleOf(bob.id));

		// A member can be expelled, once the dialog asking so is confirmed.
		tapMember(bob.id);
		tap(GameManager.clanMemberTab.subPopup);
		choose(ClanMemberTab.commandPromote);
		// This command only raises the confirmation dialog, and nothing is sent yet, which the
		// still-present membership proves.
		assertNotNull(GameManager.currentDialog);
		assertTrue(clan.hasMember(bob.id));
		// The dialog's buttons: the confirmation, then its Ok (also a soft key), 10 px apart.
		Widget ok = GameManager.currentDialog.bottomPanel;
		// Worked example: with Ok at posX 500 and width 60, the confirmation is tapped at x = 500
		// - 60 - 10 + 5 = 435.
		l.tap(ok.posX - ok.width - 10 + 5, ok.posY + 5);
		for (int i = 0; i < 100 && member(bob.id) != null; i++) {
			l.frame();
		}
		assertEquals(null, member(bob.id));
		assertFalse(clan.hasMember(bob.id));
		// The server also clears bob's own clan reference, not just the clan's list.
		assertEquals(null, bob.clan);
		// The dialog stays until its Ok; the command menu under it stays open.
		tap(ok);
		closeMenu();
	}

	@Test
	public void historyTabApprovesOneRequestAndRejectsAnother() throws Exception {
		world();
		// Cat and dan are extra socket clients that exist only for this test and are closed at its
		// end.
		Peer cat = new Peer(server, "cat");
		Peer dan = new Peer(server, "dan");
		cat.askToJoin(clan.id);
		dan.askToJoin(clan.id);
		// Only dan's request, sent second, is awaited before the history tab is opened.
		for (int i = 0; i < 100 && request(dan.id) == null; i++) {
			l.frame();
		}
		openTab(3);
		assertSame(GameManager.clanHistoryTab, GameManager.extraTabs.activeTab);

		answer(cat.id, GameManager.clanHistoryTab.promoteItem);
		// Both changes must arrive, cat in the member list and his request gone from the history,
		// before the checks run.
		for (int i = 0; i < 100 && (member(cat.id) == null || request(cat.id) != null); i++) {
			l.frame();
		}
		assertTrue(clan.hasMember(cat.id));
		assertEquals(3, member(cat.id).mode);
		assertEquals(null, request(cat.id));

		answer(dan.id, GameManager.clanHistoryTab.demoteItem);
		for (int i = 0; i < 100 && request(dan.id) != null; i++) {
			l.frame();
		}
		assertEquals(null, request(dan.id));
		assertFalse(clan.hasMember(dan.id));
		// After one approval and one rejection, the server holds no pending requests.
		assertEquals(0, clan.requests.size());
		closeMenu();
		cat.close();
		dan.close();
	}

	/** The header of a request to join in the history, or null. */
	static ChatMessage request(int id) {
		ObjectList list = GameScreen.player.guildInfo.historyList;
		for (int i = 0; i < list.size(); i++) {
			ChatMessage m = (ChatMessage) list.elementAt(i);
			// Only the request headers carry a slot, so other history entries, whose slot is null,
			// are skipped.
			if (m.slot != null && m.slot.owner == id) {
				return m;
			}
		}
		return null;
	}

	/** Selects a request in the history tab, then one of its three commands (the tab's menu). */
	static void answer(int id, Widget command) {
		closeMenu();
		ChatMessage m = request(id);
		// Newer entries are lower: the list is dragged up until the request shows.
		int bottom = ContextMenu.anchorY + ContextMenu.contentHeight - 20;
		// Worked example: with contentHeight 300, bottom is anchorY + 280, and any request drawn
		// below that (after scrolling) is dragged up by up to 10 drags of 20 frames each.
		for (int i = 0; i < 10 && m.posY - GameManager.clanHistoryTab.scrollBar.position > bottom; i++) {
			l.drag(ContextMenu.anchorX + 40, bottom, ContextMenu.anchorX + 40, ContextMenu.anchorY + 20);
			l.frames(20);
		}
		// The tap uses the request's list position minus the scroll, so it hits the row wherever
		// the drags left it.
		l.tap(ContextMenu.anchorX + 40, m.posY + 5 - GameManager.clanHistoryTab.scrollBar.position);
		l.frames(3);
		tap(GameManager.clanHistoryTab.subPopup);
		choose(command);
	}

	@Test
	public void aPlayerInvitedFromHisActionsAcceptsAndJoins() throws Exception {
		world();
		Peer eve = new Peer(server, "eve");
		GameCharacter other = null;
		// The test waits until the client shows eve as an actor of type 0 before acting on her.
		for (int i = 0; i < 100 && (other = GameScreen.findActorOfType(eve.id, 0)) == null; i++) {
			l.frame();
		}
		assertNotNull(other);
		// An earlier test may have left the clan strip open; it is closed so the touch reaches the
		// character on the map.
		if (GameManager.currentHandler == GameManager.extraTabs) {
			tap(ContextMenu.closeButton);
		}
		// Select her, then touch her again for her actions.
		l.talkTo(other);
		// This is the action the test expects to send eve the clan invitation, which her client
		// then records.
		choose(GameManager.gameCache.commandAccept);
		for (int i = 0; i < 100 && eve.invitations.size() == 0; i++) {
			l.frame();
		}
		assertEquals(Integer.valueOf(clan.id), eve.invitations.elementAt(0));
		eve.acceptInvitation(clan.id);
		for (int i = 0; i < 100 && member(eve.id) == null; i++) {
			l.frame();
		}
		assertTrue(clan.hasMember(eve.id));
		assertNotNull(member(eve.id));
		eve.close();
	}
}
