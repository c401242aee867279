/*
 * Plays one quest from offer to reward through the real UI, with a new server and a started client
 * for each test. Helpers open the quest tab through the quick menu, reach an NPC by tapping toward
 * it until its menu accepts input, choose menu rows by text, and travel by sending the world map
 * request and waiting on the new map. The test checks each stage on both the client's Quest
 * objects and the server avatar: the offers and the NPC marker, acceptance, the kill counter,
 * completion, the gold paid on return and the follow-up quest it unlocks.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.dialog.ContextMenu;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.Quest;
import com.team.sttt.Launcher;
import game.entity.GameCharacter;
import game.entity.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.Avatar;
import stub.server.StandInServer;

/**
 * Quests (J35): one taken from an NPC, followed in the quest tab, done by killing what it asks and
 * returned for its reward. Village (map 0): the elder (NPC template 2, x 480) gives quest 1 (main,
 * kill 3 green slimes of map 5) and the daily quest 3; Bà Tư (template 1) gives the side quest 2
 * once quest 1 is returned. See stubs/README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestTest {
	StandInServer server;
	Launcher l;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		server.start();
		l = Launcher.started(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static GameCharacter npc(int template) {
		// NPCs are characters of type 2, looked up by template.
		return GameCharacter.findByTemplate(template, (byte) 2);
	}

	/** The quick menu (the HUD's arrow), its quest row, and the quest tab's lists. */
	QuestTab openQuestTab() {
		// Fixed screen points for the quick-menu arrow and its quest row in the 800x480 landscape
		// configuration.
		l.tap(6, 55);
		l.frames(10);
		l.tap(35, 145);
		// At most 50 frames for the main tabs to become current, then 5 more before the active tab
		// is checked.
		for (int i = 0; i < 50 && GameManager.currentHandler != GameManager.mainTabs; i++) {
			l.frame();
		}
		l.frames(5);
		assertTrue(GameManager.mainTabs.activeTab == GameManager.questTab);
		return GameManager.questTab;
	}

	void closeTab() {
		l.tap(ContextMenu.closeButton);
		l.frames(5);
	}

	/**
	 * Taps the NPC, walking toward it while it is off the screen, until its menu opens.
	 */
	void talkTo(int template) {
		// Each try taps the NPC's screen x clamped to 10..390, so an NPC off screen at x -200 is
		// tapped at 10 and the player walks toward it; at most 30 tries of 15 frames each.
		for (int i = 0; i < 30 && !GameManager.menuScreen.acceptingInput; i++) {
			GameCharacter c = npc(template);
			int x = c.posX - GameScreen.camera.x;
			l.tap(x < 10 ? 10 : x > 390 ? 390 : x, c.posY - GameScreen.camera.y - 10);
			l.frames(15);
		}
		assertTrue(GameManager.menuScreen.acceptingInput);
	}

	/** The row of the open menu whose label holds this text, or null. */
	static Widget row(String text) {
		// acceptingInput is part of the loop condition, so a closed menu returns null without
		// reading its rows.
		for (int i = 0; GameManager.menuScreen.acceptingInput && i < GameManager.menuScreen.items.size(); i++) {
			Widget w = (Widget) GameManager.menuScreen.items.get(i);
			// Substring match, so a row only needs to contain the text.
			if (w.label.indexOf(text) >= 0) {
				return w;
			}
		}
		return null;
	}

	/** Taps that row. */
	void choose(String text) {
		Widget w = row(text);
		assertNotNull("menu row " + text, w);
		l.tap(w);
		l.frames(10);
	}

	/** Travels with the world map's request and waits on the new map. */
	void travel(int mapId) {
		CommandSender.getInstance().sendListMap((short) mapId, (byte) 0);
		// Waits until the game handler is current and the map bounds carry the new id, at most 300
		// frames.
		for (int i = 0; i < 300 && (GameManager.currentHandler != GameManager.gameCache || GameManager.bounds.nodeId != mapId); i++) {
			l.frame();
		}
		// Then waits up to 100 frames for the player to stop being hidden on arrival.
		for (int i = 0; i < 100 && GameScreen.player.hidden; i++) {
			l.frame();
		}
		// The same stopgap as Launcher.enterWorld: the arrival teleport does not end by itself.
		if (GameScreen.player.hidden) {
			game.effect.TeleportEntity.teleports.removeAllElements();
			GameScreen.player.hidden = false;
			// Also stops message queuing and makes the camera follow the player again.
			app.protocol2.CommandDispatcher.queueMessages = false;
			GameScreen.followPlayer = true;
		}
		l.frames(5);
	}

	@Test
	public void takeAQuestKillWhatItAsksAndReturnIt() {
		Avatar a = server.addCharacter(server.addAccount("hero", "pw"), "hero", 1);
		// Level 5: two hits a slime (cooldowns run on the wall clock).
		a.level = 5;
		// The level must be set before entering, because the client receives the avatar on entry.
		l.enterWorld(a);

		// On offer: the elder's main quest and daily quest, his mark says so.
		QuestTab tab = openQuestTab();
		assertEquals(0, tab.mainQuests.size());
		// Two offers, of types 1 and 2 in that order.
		assertEquals(2, tab.receivableQuests.size());
		assertEquals(1, ((Quest) tab.receivableQuests.get(0)).type);
		assertEquals(2, ((Quest) tab.receivableQuests.get(1)).type);
		closeTab();
		// The elder's marker reads 1 while he has a quest to give.
		assertEquals(1, npc(2).questMarker);

		// The elder's menu: Quest, then quest 1, its pages, and "Receive" on the last one.
		talkTo(2);
		choose(app.ui.Strings.quest);
		choose("Diệt Slime");
		// Presses >> at most 5 times, until no such row is left; the last page's press receives
		// the quest.
		for (int i = 0; i < 5 && row(">>") != null; i++) {
			choose(">>");
		}
		// Mode 1 on the client's quest marks it as taken; the server's copy is checked next.
		for (int i = 0; i < 50 && Quest.findById(1).mode != 1; i++) {
			l.frame();
		}
		assertEquals(1, a.quest(1).mode);
		tab = openQuestTab();
		assertEquals(1, tab.mainQuests.size());
		// The hint's second line counts kills: 0 of 3 before any.
		assertEquals("Đã diệt 0/3", ((Quest) tab.mainQuests.get(0)).hintLines[1]);
		// The daily quest is still on offer.
		assertEquals(1, tab.receivableQuests.size());
		closeTab();

		// Three green slimes on map 5, with the attack button; each kill shows in the list.
		travel(5);
		// At most 600 rounds, until the client's quest reaches mode 2.
		for (int i = 0; i < 600 && Quest.findById(1).mode != 2; i++) {
			GameCharacter target = GameScreen.focusActor;
			// A new target is picked only when there is none or the current one is dead.
			if (target == null || target.dead || target.hp <= 0) {
				GameCharacter slime = null;
				for (int k = 0; k < GameScreen.players.size(); k++) {
					GameCharacter c = (GameCharacter) GameScreen.players.elementAt(k);
					// Keeps the living character of type 1 and template 1 that is closest to the
					// player horizontally.
					if (c.type == 1 && c.templateId == 1 && !c.dead && c.hp > 0 && (slime == null || Math.abs(c.posX - GameScreen.player.posX) < Math.abs(slime.posX - GameScreen.player.posX))) {
						slime = c;
					}
				}
				// Clamped to 10..390 as in talkTo, so a slime off screen still draws the player
				// toward it.
				int x = slime.posX - GameScreen.camera.x;
				l.tap(x < 10 ? 10 : x > 390 ? 390 : x, slime.posY - GameScreen.camera.y - 10);
				l.frames(10);
			}
			// Taps the attack button's centre, with 3 frames before the next press.
			l.tap(GameHud.attackButton.x + GameHud.attackButton.imgWidth / 2, GameHud.attackButton.y + GameHud.attackButton.imgHeight / 2);
			l.frames(3);
		}
		assertEquals(2, a.quest(1).mode);
		assertEquals(2, Quest.findById(1).mode);

		// Back to the elder, who takes it at once: its return page, then "Return".
		travel(0);
		// Back in the village, the elder's marker now reads 3 instead of 1.
		assertEquals(3, npc(2).questMarker);
		int gold = a.gold;
		talkTo(2);
		choose(app.ui.Strings.quest);
		choose(">>");
		for (int i = 0; i < 50 && Quest.findById(1) != null; i++) {
			l.frame();
		}
		assertNull(Quest.findById(1));
		assertTrue(a.doneQuests.contains(Integer.valueOf(1)));
		// The reward is exactly 100 gold on the server, and the client's gold matches it.
		assertEquals(gold + 100, a.gold);
		assertEquals(a.gold, Player.gold);

		// Quest 1 returned: Bà Tư's side quest is on offer beside the daily one.
		assertNotNull(Quest.findById(2));
		// Quest 1 being done gives the shopkeeper the marker 1 for her side quest.
		assertEquals(1, npc(1).questMarker);
		tab = openQuestTab();
		assertEquals(0, tab.mainQuests.size());
		assertEquals(2, tab.receivableQuests.size());
	}
}
