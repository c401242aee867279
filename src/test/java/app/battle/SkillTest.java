/*
 * setUp gives each test a new StandInServer and launcher, and enter creates a level-5 character of
 * job 1 on map 5 with chosen active and passive points, then enters the world. openTab taps the
 * HUD's quick-menu arrow and a row to open the skill tabs. A tap on a cell selects a skill, and
 * the commands that selection allows appear in the panel's cmdVector, whose single entry learns
 * the skill. The tests check the server's stars and points, the client's skill lists and point
 * counters, tooltip rows found by row(), and that the learnt skill on the quick bar kills a slime
 * in one cast. tearDown stops the server.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dialog.ContextMenu;
import app.dialog.Widget;
import app.game.GameManager;
import app.skill.Skill2;
import app.ui.ActionButton;
import app.ui.Strings;
import com.team.sttt.Launcher;
import game.entity.DamageNumber;
import game.entity.GameItem2;
import game.entity.Player;
import game.entity.TextEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.Avatar;
import stub.server.Mob;
import stub.server.StandInServer;

/**
 * The skill tabs (J34): the skills with their details, learning and raising one with the points
 * of its tab, and the learnt skill on the quick bar in a fight. A hunter (job 1) has Vồ Mồi
 * (group 101, skill 1000, the basic attack) and may learn Bẫy Thú (group 104, skill 1025, level
 * 3) and the passive Da Thú (group 105, skill 1100, level 2); see stubs/README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkillTest {
	/**
	 * Replaced in setUp for every test and stopped in tearDown.
	 */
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

	/** A level-5 hunter on map 5 beside a slime (x 400), with these active and passive points. */
	Avatar enter(int activePoints, int passivePoints) {
		// Account and character are both named "hero"; each test calls enter once, since every
		// test gets a new server.
		Avatar a = server.addCharacter(server.addAccount("hero", "pw"), "hero", 1);
		a.mapId = 5;
		a.x = 300;
		a.level = 5;
		a.skillPoints = activePoints;
		a.passivePoints = passivePoints;
		// enterWorld runs the client into the game screen with this avatar, after its fields above
		// are set.
		l.enterWorld(a);
		return a;
	}

	/** The quick menu (the HUD's arrow), then its row: 1 active skills, 2 passive skills. */
	void openTab(int row) {
		l.tap(6, 55);
		l.frames(10);
		// Rows are 40 pixels apart starting at y 25, so row 1 taps y 65 and row 2 taps y 105.
		l.tap(35, 25 + 40 * row);
		// Up to 50 frames for the tab container to become the current handler.
		for (int i = 0; i < 50 && GameManager.currentHandler != GameManager.mainTabs; i++) {
			l.frame();
		}
		l.frames(5);
	}

	/** The active tab's middle column, row i. */
	void tapActive(int i) {
		SkillPanel p = GameManager.skillPanel;
		// x is the middle of the centre column; y advances one cell plus padding per row, so row 1
		// lands at contentY + cellSize + cellPadding + cellSize / 2.
		l.tap(p.centerX + p.cellSize / 2, p.contentY + (p.cellSize + p.cellPadding) * i + p.cellSize / 2);
		l.frames(3);
	}

	/** The tooltip row with this label (Skill2's addRow/addLine rows), or null. */
	static TextEntry row(GameItem2 skill, String label) {
		// Returns the first row whose trimmed text equals the label, so labels padded with spaces
		// still match; rows with null text are skipped.
		for (int i = 0; i < skill.infoList.size(); i++) {
			TextEntry e = (TextEntry) skill.infoList.get(i);
			if (e.text != null && e.text.trim().equals(label)) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void eachTabSpendsItsOwnPoints() {
		// No active point and one passive point, so only the passive tab can learn something.
		Avatar a = enter(0, 1);
		// No active point: Bẫy Thú may be learnt at this level, but the active tab offers nothing.
		openTab(1);
		tapActive(1);
		// Row 1 of the active tab holds skill 1025 even before it is learnt.
		assertEquals(1025, GameManager.skillPanel.selectedItem.id);
		// With no active point no command is offered, although the level allows the skill.
		assertEquals(0, GameManager.skillPanel.cmdVector.size());
		l.tap(ContextMenu.closeButton);
		l.frames(5);

		// The passive tab's point learns Da Thú (upgrade mode 1).
		openTab(2);
		SkillPanel p = GameManager.skillPanelAlt;
		assertTrue(GameManager.mainTabs.activeTab == p);
		// The passive tab's first cell sits at ContextMenu.anchorX plus the panel's gap, not at
		// centerX as on the active tab.
		l.tap(ContextMenu.anchorX + p.gap + p.cellSize / 2, p.contentY + p.cellSize / 2);
		l.frames(3);
		assertEquals(1100, p.selectedItem.id);
		assertEquals(1, p.cmdVector.size());
		l.tap((Widget) p.cmdVector.get(0));
		// Waits for the server's answer to put the skill into the client's passive list.
		for (int i = 0; i < 50 && Player.passiveSkillList.size() < 1; i++) {
			l.frame();
		}
		assertEquals(1, a.skillStar(105));
		assertEquals(0, a.passivePoints);
		assertEquals(0, a.skillStar(104));
		// The client's Player.gridModePoints follows the server's passive points down to 0.
		assertEquals(0, Player.gridModePoints);
		// Learning the passive skill leaves the active list holding only its one starting skill.
		assertEquals(1, Player.activeSkillList.size());
		assertTrue(Skill2.findSkillById((short) 1100, (byte) -1, Player.passiveSkillList).enabled);
	}

	@Test
	public void learnASkillAndUseItFromTheQuickBarInAFight() {
		Avatar a = enter(1, 0);
		assertEquals(1, Player.activeSkillList.size());
		openTab(1);
		assertTrue(GameManager.mainTabs.activeTab == GameManager.skillPanel);

		// Bẫy Thú, not learnt yet: its details come from the skill data (star 1).
		tapActive(1);
		Skill2 trap = GameManager.skillPanel.selectedItem;
		assertEquals(1025, trap.id);
		// The first item type's description labels the damage row; 25 is the bonus that the fight
		// below adds to the 35 attack.
		assertEquals(25, row(trap, GameItem2.itemTypes[0].desc).numValue);
		assertEquals(5, row(trap, Strings.costGoldLabel).numValue);
		assertEquals("3s", row(trap, Strings.costTimeLabel).suffix);
		assertEquals(60, row(trap, Strings.costManaLabel).numValue);
		assertEquals(2, row(trap, Strings.maxCountLabel).numValue);

		// The tab's one point learns it; the answer takes the point and lists it as learnt.
		assertEquals(1, GameManager.skillPanel.cmdVector.size());
		l.tap((Widget) GameManager.skillPanel.cmdVector.get(0));
		// Waits for the answer to add the learnt skill as the second active entry.
		for (int i = 0; i < 50 && Player.activeSkillList.size() < 2; i++) {
			l.frame();
		}
		assertEquals(1, a.skillStar(104));
		assertEquals(0, a.skillPoints);
		assertEquals(0, Player.splitModePoints);
		assertTrue(Skill2.findSkillById((short) 1025, (byte) -1, Player.activeSkillList).enabled);
		// Without points the tab offers no command.
		tapActive(1);
		assertEquals(0, GameManager.skillPanel.cmdVector.size());

		// The learnt skill is on the quick bar, after the basic attack.
		assertEquals(1025, Player.skillSlots[1].slot.skillId);
		// Identity check: the HUD button refers to the quick-bar slot object itself.
		assertTrue(GameHud.touchButtons[1].skill == Player.skillSlots[1].slot);
		l.tap(ContextMenu.closeButton);
		l.frames(5);
		assertTrue(GameManager.currentHandler == GameManager.gameCache);

		// Its button picks the slime nearby, walks to it and casts: 35 attack + 25 takes all 60
		// hit points at once (the basic attack would leave 15), for 5 MP and a cooldown.
		Mob slime = server.findMap(5).findMob(2001);
		int mp = GameScreen.player.mp;
		ActionButton button = GameHud.touchButtons[1];
		l.tap(button.x + button.imgWidth / 2, button.y + button.imgHeight / 2);
		// Up to 100 frames for the walk to the slime and the cast.
		for (int i = 0; i < 100 && slime.alive; i++) {
			l.frame();
		}
		assertFalse(slime.alive);
		// Only 5 MP spent shows that a single cast did the killing.
		assertEquals(mp - 5, GameScreen.player.mp);
		// A damage number kept under 1025 shows that the hit came from the skill rather than the
		// basic attack.
		assertFalse(DamageNumber.getOrCreate(1025).isEmpty());
	}
}
