/*
 * Exercises the player list screen in a world shared by the class: the client's character leads a
 * clan, and a Peer socket client with no clan stands on the same map. openList sends the NPC
 * option straight through CommandSender and waits for the server's list, while tapRow and tap turn
 * rows and commands into screen taps. Each test selects its own row and checks that no command is
 * offered for itself. It then selects the peer, checks which commands appear, triggers one and
 * waits until the peer records the resulting challenge or invitation.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.util.ObjectList;
import game.entity.GameCharacter;
import stub.server.StandInServer;

/**
 * Player lists (J46), sent by the stand-in (G 32) for the god bird's "players here" (mode 5:
 * select challenges) and "players online" (mode 1: the option invites to one's clan, view info),
 * with "bob", a second player on the map (a plain socket client). The tests share one world.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerListTest {
	static StandInServer server;
	static Launcher l;
	static Peer bob;

	/** "ann", leader of a clan, and "bob" (no clan) on the village map. */
	static void world() throws IOException {
		if (server != null) {
			return;
		}
		server = new StandInServer(0);
		server.start();
		// The peer joins before the client enters, so it is already on the map when the client
		// arrives.
		bob = new Peer(server, "bob", 0, 240);
		stub.server.Avatar ann = server.addCharacter(server.addAccount("ann", "pw"), "ann", 1);
		server.addClan("Rong", "RG", ann);
		l = Launcher.inWorld(server, ann);
	}

	@AfterClass
	public static void stop() throws IOException {
		// Each one is closed only if world() got far enough to create it.
		if (bob != null) {
			bob.close();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** The god bird's option (as MenuScreen sends it), then frames until the list is shown. */
	static PlayerListScreen openList(int option) {
		// Arguments are narrowed to the short and byte types the sender takes; option selects
		// which list the server sends.
		CommandSender.getInstance().sendNpcOption((short) 4, (byte) option, (byte) 1);
		for (int i = 0; i < 100 && GameManager.currentHandler != GameManager.playerListScreen; i++) {
			l.frame();
		}
		assertSame(GameManager.playerListScreen, GameManager.currentHandler);
		return GameManager.playerListScreen;
	}

	/** Taps the row of the player with this id. */
	static void tapRow(PlayerListScreen list, int id) {
		int row = 0;
		// Walks the rows until the id matches, so the id must be in the list.
		while (((GameCharacter) list.entries.elementAt(row)).id != id) {
			row++;
		}
		// Row centre is contentY plus row times rowHeight plus half a row, minus the scroll
		// offset; for example, row 1, contentY 60, rowHeight 20 and scroll 0 give y 90.
		l.tap(list.originX + list.width / 2, list.contentY + row * list.rowHeight + list.rowHeight / 2 - list.scrollBar.position);
		l.frames(2);
	}

	/**
	 * Compares by identity, because the commands are the screen's own widget objects.
	 */
	static boolean has(ObjectList list, Object o) {
		for (int i = 0; i < list.size(); i++) {
			if (list.elementAt(i) == o) {
				return true;
			}
		}
		return false;
	}

	/** Taps the command where it shows (the list's commands sit below its frame, at the edge). */
	static void tap(Widget w) {
		// The y is clamped to 2 pixels above the screen bottom, because a command's centre may
		// fall below the visible area.
		l.tap(w.posX + w.width / 2, Math.min(w.posY + w.height / 2, GameManager.screenHeight - 2));
		l.frames(2);
	}

	@Test
	public void playersHereSelectBobToChallengeHimAndBackReturnsToTheGame() throws IOException {
		world();
		PlayerListScreen list = openList(1);
		// Exactly the two players on the map.
		assertTrue(list.entries.size() == 2);
		// Nothing to select on ann's own row.
		tapRow(list, GameScreen.player.id);
		assertFalse(has(list.commands, list.dropCmd));
		tapRow(list, bob.id);
		assertTrue(has(list.commands, list.dropCmd));
		tap(list.dropCmd);
		// The challenge reaches the peer over its socket, so frames run until it has recorded one.
		for (int i = 0; i < 100 && bob.challenges.size() == 0; i++) {
			l.frame();
		}
		assertEquals(1, bob.challenges.size());
		tap(list.backButton);
		// Back returns to the game handler.
		assertSame(GameManager.gameCache, GameManager.currentHandler);
	}

	@Test
	public void playersOnlineOfferToInviteBobIntoAnnsClanAndToViewHisInfo() throws IOException {
		world();
		PlayerListScreen list = openList(2);
		// On ann's own row (her rank is her clan's leader's, 1) neither is offered.
		tapRow(list, GameScreen.player.id);
		assertFalse(has(list.commands, list.optionCmd));
		assertFalse(has(list.commands, list.selectCmd));
		tapRow(list, bob.id);
		assertTrue(has(list.commands, list.selectCmd));
		assertTrue(has(list.commands, list.optionCmd));
		tap(list.optionCmd);
		for (int i = 0; i < 100 && bob.invitations.size() == 0; i++) {
			l.frame();
		}
		// The invitation carries the id of the clan the character leads, as the server stores it.
		assertEquals(server.findClan("Rong").id, ((Integer) bob.invitations.elementAt(0)).intValue());
		tap(list.backButton);
		assertSame(GameManager.gameCache, GameManager.currentHandler);
	}
}
