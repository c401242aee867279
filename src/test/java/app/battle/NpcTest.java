/*
 * Checks NPC interaction in a world shared by the class. world() builds it once, with the
 * character placed beside the shopkeeper and quest 1 already done. npc() finds an NPC among the
 * screen's characters, and tapOn() turns its map position into a screen tap. The test confirms
 * that a first tap on an unfocused NPC only moves the focus, a second tap opens the talk menu, and
 * its first option opens the shop tab.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.dialog.Widget;
import app.game.GameManager;
import game.entity.GameCharacter;
import stub.server.StandInServer;

/**
 * Talking to NPCs (J36): the server brings the village's NPCs onto the map; touching one selects
 * it, touching it again opens its talk with the options the map gave it (M 1) beside her quest
 * entry, and an option leads on (here the shop). The tests share one world.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NpcTest {
	static StandInServer server;
	static Launcher l;

	/**
	 * "ann" on the village map (0) at x 260, beside the shopkeeper (template 1, x 240), who has a
	 * quest for her (its prerequisite, quest 1, done).
	 */
	static void world() {
		if (server != null) {
			return;
		}
		server = new StandInServer(0);
		server.start();
		// The avatar is edited before entering, so the client sees x 260 and the finished quest
		// from the start.
		stub.server.Avatar a = server.addCharacter(server.addAccount("ann", "pw"), "ann", 1);
		a.x = 260;
		a.doneQuests.addElement(Integer.valueOf(1));
		l = Launcher.inWorld(server, a);
	}

	@AfterClass
	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	static GameCharacter npc(int template) {
		// Linear scan for the first character of type 2 with this template; returns null if there
		// is none.
		for (int i = 0; i < GameScreen.players.size(); i++) {
			GameCharacter c = (GameCharacter) GameScreen.players.elementAt(i);
			if (c.type == 2 && c.templateId == template) {
				return c;
			}
		}
		return null;
	}

	static void tapOn(GameCharacter c) {
		// Aims 8 pixels above the feet, with the camera offset subtracted to get screen
		// coordinates.
		l.tap(c.posX - GameScreen.camera.x, c.posY - 8 - GameScreen.camera.y);
	}

	@Test
	public void touchingAnNpcOpensItsTalkAndAnOptionLeadsToItsShop() {
		world();
		GameCharacter shopkeeper = npc(1);
		GameCharacter elder = npc(2);
		assertEquals("Bà Tư", shopkeeper.name);
		assertEquals("Trưởng làng", elder.name);
		// Another character has the focus: the first touch selects her (her banner), the second
		// talks to her.
		GameScreen.setFocus(elder);
		tapOn(shopkeeper);
		// One tap has only moved the focus; no menu is open yet.
		assertSame(shopkeeper, GameScreen.focusActor);
		tapOn(shopkeeper);
		// The talk menu opens after the server replies, so frames run until it accepts input.
		for (int i = 0; i < 100 && !GameManager.menuScreen.acceptingInput; i++) {
			l.frame();
		}
		assertTrue(GameManager.menuScreen.acceptingInput);
		Widget buy = (Widget) GameManager.menuScreen.items.elementAt(0);
		assertEquals("Mua đồ", buy.label);
		// The fourth row is the quest entry.
		assertEquals(app.ui.Strings.quest, ((Widget) GameManager.menuScreen.items.elementAt(3)).label);
		l.tap(buy.posX + 5, buy.posY + 5);
		// The buy option switches the current handler to the sub tabs, which also takes frames.
		for (int i = 0; i < 100 && GameManager.currentHandler != GameManager.subTabs; i++) {
			l.frame();
		}
		assertSame(GameManager.subTabs, GameManager.currentHandler);
		assertTrue(GameManager.subTabs.activeTab instanceof ShopTab);
	}
}
