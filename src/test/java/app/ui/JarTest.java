/*
 * Plays the lucky-jar draw end to end. The NPC option is sent directly through CommandSender, and
 * the test waits for GameHud to create a JarManager and for the 50-gold fee (100 to 50). It checks
 * one pixel of the jar box against the camera, then picks the five special slots in turn. The draw
 * flag clears once every jar is picked, but the manager stays until its animations finish, so the
 * two are checked separately.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.protocol2.CommandSender;
import app.util.Graphics;
import game.entity.Player;
import stub.server.StandInServer;

/**
 * The lucky jars (J48): the matchmaker's draw (50 gold) puts five jars over the player; the
 * special hot-bar slots pick them one by one, each prize runs to the player, and once every jar
 * is opened the draw ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JarTest {
	static StandInServer server;

	@AfterClass
	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void theJarsArePickedOneByOneAndTheDrawEnds() throws IOException {
		server = new StandInServer(0);
		server.start();
		Launcher l = Launcher.inWorldAt(server, "ann", 1, 0, 200);
		// The matchmaker's "lucky jars" option, as MenuScreen sends it.
		CommandSender.getInstance().sendNpcOption((short) 3, (byte) 1, (byte) 1);
		// Both the manager and the charged gold must arrive, since they may come in separate
		// frames.
		for (int i = 0; i < 100 && (GameHud.jarManager == null || Player.gold != 50); i++) {
			l.frame();
		}
		JarManager jars = GameHud.jarManager;
		assertNotNull(jars);
		assertEquals(50, Player.gold);
		assertTrue(GameScreen.player.luckyDrawActive);
		// The box is drawn over the player, in the world: its top-left corner tile.
		l.frames(3);
		// The screen pixel is (world x - camera x + 2) × zoom, so the check follows the box
		// through the camera.
		int zoom = Graphics.zoomLevel;
		assertEquals(JarManager.jarImage.data.getPixel(2, 2), l.screen.getPixel((jars.left - GameScreen.camera.x + 2) * zoom,
				(jars.top - GameScreen.camera.y + 2) * zoom));

		// The first jar holds 50 gold.
		pick(l, 0);
		// The first jar's 50 gold brings the balance back from 50 to 100.
		for (int i = 0; i < 100 && Player.gold != 100; i++) {
			l.frame();
		}
		assertEquals(100, Player.gold);
		// Picks the remaining jars, slots 1 to 4.
		for (int k = 1; k < 5; k++) {
			pick(l, k);
		}
		for (int i = 0; i < 100 && GameScreen.player.luckyDrawActive; i++) {
			l.frame();
		}
		assertFalse(GameScreen.player.luckyDrawActive);
		// The last jars still fall and their prizes still run to the player before the jars go.
		assertNotNull(GameHud.jarManager);
		// Up to 500 frames for the falling jars and running prizes to finish.
		for (int i = 0; i < 500 && GameHud.jarManager != null; i++) {
			l.frame();
		}
		assertNull(GameHud.jarManager);
	}

	/** Taps special slot k (jar k). */
	static void pick(Launcher l, int k) {
		// Taps the centre of special slot k.
		l.tap(GameHud.specialButtons[k].x + GameHud.buttonWidth / 2, GameHud.specialButtons[k].y + GameHud.buttonHeight / 2);
		// 20 frames per pick let each jar's opening run before the next tap.
		l.frames(20);
	}
}
