/*
 * Drives the full client against a local StandInServer that sends the captcha follower after one
 * kill, then checks the follower from arrival to departure. The test kills the first mob of map 5
 * with the main skill and waits for the player's summon to appear with a picture and the captcha
 * flag set. It then taps a wrong special slot and afterwards the slot the server holds as the
 * answer. Every step polls frames in a bounded loop instead of a fixed count, because replies and
 * animations take several frames to arrive.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import game.entity.FollowerMonster;
import game.entity.Monster;
import stub.server.Avatar;
import stub.server.Mob;
import stub.server.StandInServer;

/**
 * The captcha follower: the stand-in sends it after a kill; the special slots answer
 * its picture, and the creatures it then takes bring their gold before it goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowerTest {
	/**
	 * Shared with the AfterClass hook, so the server started inside the test is stopped once after
	 * the class.
	 */
	static StandInServer server;

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Taps the centre of a special slot by adding half the button size to its top-left corner;
	 * slot indexes GameHud.specialButtons and must lie in its range.
	 */
	static void tapSlot(Launcher l, int slot) {
		l.tap(GameHud.specialButtons[slot].x + GameHud.buttonWidth / 2, GameHud.specialButtons[slot].y + GameHud.buttonHeight / 2);
	}

	@Test
	public void aKillBringsTheFollowerWhoseRightSlotBringsGoldCreaturesAndSendsItAway() {
		server = new StandInServer(0);
		server.start();
		// One kill is enough to bring the follower, so the first mob's death starts the captcha.
		server.setCaptchaKills(1);
		Launcher l = Launcher.inWorldAt(server, "cat", 1, 5, 300);
		// The server's record of the first mob on map 5; its alive flag ends the attack loop
		// below, while the client's actor is looked up by the same id.
		Mob mob = (Mob) server.findMap(5).mobs.elementAt(0);
		Monster slime = null;
		// Polls up to 100 frames until the client has spawned that mob as an actor.
		for (int i = 0; i < 100 && slime == null; i++) {
			l.frame();
			slime = (Monster) GameScreen.findActorOfType(mob.id, 1);
		}
		// Each round re-aims movement and focus at the slime, presses the main skill and lets 10
		// frames pass, for at most 200 rounds, stopping once the server marks the mob dead.
		for (int i = 0; i < 200 && mob.alive; i++) {
			GameScreen.player.setMoveTarget(slime.posX, slime.posY);
			GameScreen.setFocus(slime);
			l.tap(GameHud.skillButtonMain.x + 5, GameHud.skillButtonMain.y + 5);
			l.frames(10);
		}
		assertFalse(mob.alive);
		// The follower comes from the server after the kill, so frames run until the player has a
		// summon.
		for (int i = 0; i < 100 && GameScreen.player.summon == null; i++) {
			l.frame();
		}
		FollowerMonster follower = GameScreen.player.summon;
		assertNotNull(follower);
		// The summon must be the same object the screen finds by its id, so it is also among the
		// actors.
		assertEquals(follower, GameScreen.findActorOfType(follower.id, 1));
		assertNotNull(follower.image2);
		assertTrue(GameScreen.player.captchaActive);

		// A wrong slot gets a new picture, and the slots again.
		Avatar cat = server.findCharacter("cat");
		Object picture = follower.image2;
		// Adding 1 modulo 6 always picks a slot other than the answer; for example, answer 5 gives
		// slot 0.
		tapSlot(l, (cat.captchaAnswer + 1) % 6);
		// Compared by reference: a new picture object means the server answered the wrong slot
		// with a fresh image.
		for (int i = 0; i < 100 && follower.image2 == picture; i++) {
			l.frame();
		}
		assertNotSame(picture, follower.image2);
		assertTrue(GameScreen.player.captchaActive);

		// The right one: two gold creatures, which the follower takes; then it goes.
		int gold = cat.gold;
		// The answer is read from the server's avatar, so the test never needs to read the picture
		// itself.
		tapSlot(l, cat.captchaAnswer);
		// Up to 600 frames, because the follower must collect both creatures and leave, which
		// takes far longer than one reply.
		for (int i = 0; i < 600 && !follower.dead; i++) {
			l.frame();
		}
		assertTrue(follower.dead);
		// Both paid (the slime's own gold may have been picked up meanwhile).
		assertEquals(0, cat.captchaGifts.size());
		assertTrue(cat.gold >= gold + 20);
		// No creatures remain attached to the follower, and the captcha flag must be off once it
		// has gone.
		assertEquals(0, follower.children.size());
		assertFalse(GameScreen.player.captchaActive);
	}
}
