package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import app.ui.Strings;
import game.entity.Creature;
import game.entity.GameCharacter;
import game.entity.Monster;
import stub.server.Avatar;
import stub.server.Item;
import stub.server.Mob;
import stub.server.StandInServer;

/**
 * Fighting (J15 target, J16 attack, J17 pick-up, J18 respawn, J19 overpower) on the first hunting
 * map (5), whose monsters the server brings onto the client's map. The tests share one world.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest {
	/**
	 * These are static so one server and launcher serve every test method; stop() shuts the server
	 * down once, after the class.
	 */
	static StandInServer server;
	static Launcher l;

	/** "ann" on map 5 at x 300; slimes stand at 400, 600, 800 and 1000. */
	static void world() {
		if (server != null) {
			return;
		}
		server = new StandInServer(0);
		server.start();
		l = Launcher.inWorldAt(server, "ann", 1, 5, 300);
	}

	@AfterClass
	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	static void tapOn(GameCharacter c) {
		// The tap lands 8 px above the character's position, shifted into screen space by the
		// camera.
		l.tap(c.posX - GameScreen.camera.x, c.posY - 8 - GameScreen.camera.y);
	}

	/** The HUD's attack button (hot-bar slot 0 in the default layout). */
	static void tapAttack() {
		// buttonPositions[0] holds slot 0's x and y, and the 5 px offset lands inside the button.
		l.tap(GameHud.buttonPositions[0][0] + 5, GameHud.buttonPositions[0][1] + 5);
		l.frames(3);
	}

	/** The living monster of the server's map 5 nearest to x, as the client shows it. */
	static Monster monsterNear(int x) {
		Mob best = null;
		for (int i = 0; i < server.findMap(5).mobs.size(); i++) {
			Mob m = (Mob) server.findMap(5).mobs.elementAt(i);
			// Dead mobs are skipped, and a tie keeps the earlier mob. Worked example: from x 300,
			// the slimes at 400 and 600 are 100 and 300 away, so 400 wins. At least one mob must
			// be alive.
			if (m.alive && (best == null || Math.abs(m.x - x) < Math.abs(best.x - x))) {
				best = m;
			}
		}
		// The client may not show the mob yet, so the test waits up to 100 frames for an actor of
		// type 1 with its id; the result can still be null.
		for (int i = 0; i < 100 && GameScreen.findActorOfType(best.id, 1) == null; i++) {
			l.frame();
		}
		return (Monster) GameScreen.findActorOfType(best.id, 1);
	}

	/** How many small potions (template 1) the server has in the character's bag. */
	static int potions(Avatar a) {
		int n = 0;
		for (int i = 0; i < a.bag.size(); i++) {
			Item it = (Item) a.bag.elementAt(i);
			// Amounts are summed over every kind 1, template 1 stack, so split stacks still count.
			if (it.kind == 1 && it.templateId == 1) {
				n += it.amount;
			}
		}
		return n;
	}

	@Test
	public void aTappedMonsterFallsToTheAttackButtonAndItsDropIsPickedUp() {
		world();
		Monster slime = monsterNear(GameScreen.player.posX);
		assertNotNull(slime);
		int before = potions(server.findCharacter("ann"));
		// Out of reach, a tap walks there; within reach it selects the monster.
		tapOn(slime);
		// The tap only walks toward the slime; the loop waits until the player is within 20 px of
		// it.
		for (int i = 0; i < 100 && Math.abs(GameScreen.player.posX - slime.posX) > 20; i++) {
			l.frame();
		}
		// Focus is first moved to another slime, 200 px further on, so the assertion shows that
		// this second tap, not the walk, selected the slime.
		GameScreen.setFocus(monsterNear(slime.posX + 200));
		tapOn(slime);
		assertSame(slime, GameScreen.focusActor);
		Mob mob = server.findMap(5).findMob(slime.id);
		for (int i = 0; i < 40 && mob.alive; i++) {
			// The attack button, and in turn the main skill button (the basic attack while the
			// player has no skill of its own).
			if (i % 2 == 0) {
				tapAttack();
			} else {
				l.tap(GameHud.skillButtonMain.x + 5, GameHud.skillButtonMain.y + 5);
				l.frames(3);
			}
			// Each press waits for the running skill to finish, then 20 more frames, before the
			// next press; there are at most 40 rounds.
			for (int j = 0; j < 40 && GameScreen.player.skillRunner != null; j++) {
				l.frame();
			}
			l.frames(20);
		}
		assertFalse(mob.alive);
		// The server's mob dies first, and the client's copy is given up to 50 frames to show the
		// death.
		for (int i = 0; i < 50 && !slime.dead; i++) {
			l.frame();
		}
		assertTrue(slime.dead);
		assertEquals(0, slime.hp);

		// The slime leaves gold and a small potion; walking onto the potion puts it in the bag.
		Creature potion = null;
		for (int i = 0; i < 100 && potion == null; i++) {
			l.frame();
			for (int j = 0; j < GameScreen.players.size(); j++) {
				GameCharacter c = (GameCharacter) GameScreen.players.elementAt(j);
				// Actors of type 4 are taken as the drop; if there are several, the last one seen
				// is kept.
				if (c.type == 4) {
					potion = (Creature) c;
				}
			}
		}
		assertNotNull(potion);
		// The test waits until the drop stops falling, so the tap aims at where it rests.
		for (int i = 0; i < 100 && potion.velY != 0; i++) {
			l.frame();
		}
		// Just past it (a tap on it would select it): the walk there crosses it (unless the
		// player already stands on it).
		int side = potion.posX < GameScreen.player.posX ? -1 : 1;
		if (!potion.hunting) {
			// Worked example: with the potion at x 420 and the player at 400, side is 1 and the
			// tap goes to x 434, less the camera.
			l.tap(potion.posX + side * 14 - GameScreen.camera.x, potion.posY - 10 - GameScreen.camera.y);
		}
		for (int i = 0; i < 200 && potions(server.findCharacter("ann")) == before; i++) {
			l.frame();
		}
		// The pick-up counts only once the server's bag holds exactly one potion more than before
		// the fight.
		assertEquals(before + 1, potions(server.findCharacter("ann")));
	}

	@Test
	public void aMonsterStrikesBackUntilThePlayerFallsAndTheRespawnButtonBringsItBack() {
		world();
		Monster slime = monsterNear(GameScreen.player.posX);
		for (int i = 0; i < 100 && Math.abs(GameScreen.player.posX - slime.posX) > 20; i++) {
			// The move target is set directly every frame instead of tapping, so this walk does
			// not depend on a tap's selection.
			GameScreen.player.setMoveTarget(slime.posX, slime.posY);
			l.frame();
		}
		Avatar ann = server.findCharacter("ann");
		int gold = ann.gold;
		// The server-side hp is cut to 3 so the slime's strikes can bring her down within the
		// bounded attack loops.
		ann.hp = 3;
		GameScreen.setFocus(slime);
		for (int i = 0; i < 10 && !GameScreen.player.dead; i++) {
			tapAttack();
			for (int j = 0; j < 100 && !GameScreen.player.dead; j++) {
				l.frame();
			}
		}
		assertTrue(GameScreen.player.dead);
		// The test waits until the death menu takes input before reading its entries.
		for (int i = 0; i < 100 && !GameManager.menuScreen.acceptingInput; i++) {
			l.frame();
		}
		// The ways back: "Về làng", "Hồi sinh", "Hồi sinh ngay"; "Hồi sinh" revives on the spot for
		// 20 gold.
		Widget revive = (Widget) GameManager.menuScreen.items.elementAt(1);
		assertEquals(Strings.respawnAltLabel, revive.label);
		l.tap(revive.posX + 5, revive.posY + 5);
		for (int i = 0; i < 200 && (GameScreen.player.dead || GameScreen.player.hp <= 0); i++) {
			l.frame();
		}
		assertFalse(GameScreen.player.dead);
		// The revive restores full hp, checked against the server's maxHp, and costs 20 gold on
		// the server.
		assertEquals(ann.maxHp, GameScreen.player.hp);
		assertEquals(gold - 20, ann.gold);
		assertTrue(GameHud.hudEnabled);
		// The death menu went with the revive: a further tap there sends no second respawn (whose
		// waiting dialog would show).
		assertFalse(GameManager.menuScreen.acceptingInput);
		l.tap(revive.posX + 5, revive.posY + 5);
		assertNull(GameManager.currentDialog);
	}

	@Test
	public void anotherPlayersHitOnAMonsterPlaysOutOnThisClient() throws IOException {
		world();
		Monster slime = monsterNear(800);
		// Bob is placed on the same map, 30 px left of the chosen slime, and is closed in the
		// finally block.
		Peer bob = new Peer(server, "bob", 5, slime.posX - 30);
		try {
			for (int i = 0; i < 200 && GameScreen.findActorOfType(bob.id, 0) == null; i++) {
				l.frame();
			}
			int hp = slime.hp;
			bob.attack(2000, slime.id);
			Mob mob = server.findMap(5).findMob(slime.id);
			for (int i = 0; i < 200 && slime.hp == hp; i++) {
				l.frame();
			}
			// bob's copy cast the skill; its effect dealt the server's figures.
			assertEquals(mob.hp, slime.hp);
			assertTrue(slime.hp < hp);
		} finally {
			bob.close();
		}
	}

	@Test
	public void aFullEnergyGaugeStartsTheOverpower() {
		world();
		Monster slime = monsterNear(GameScreen.player.posX);
		for (int i = 0; i < 100 && Math.abs(GameScreen.player.posX - slime.posX) > 20; i++) {
			GameScreen.player.setMoveTarget(slime.posX, slime.posY);
			l.frame();
		}
		// Energy starts at 90 on the server, and the attacks run until the client's stored energy
		// reaches its maximum.
		server.findCharacter("ann").energy = 90;
		GameScreen.setFocus(slime);
		for (int i = 0; i < 10 && GameScreen.player.storedEnergy < GameScreen.player.maxEnergy; i++) {
			tapAttack();
			for (int j = 0; j < 60 && GameScreen.player.storedEnergy < GameScreen.player.maxEnergy; j++) {
				l.frame();
			}
		}
		assertEquals(100, GameScreen.player.energy);
		// The gauge at the top left is the overpower button once full.
		l.tap(10, 10);
		for (int i = 0; i < 100 && !GameScreen.player.energyActive; i++) {
			l.frame();
		}
		assertTrue(GameScreen.player.energyActive);
		assertTrue(server.findCharacter("ann").overpowerUntil != 0);
		// Starting the overpower spends all the energy, and the server records a non-zero
		// overpowerUntil.
		assertEquals(0, GameScreen.player.energy);
	}
}
