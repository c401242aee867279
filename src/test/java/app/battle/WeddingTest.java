/*
 * Puts "ann" in the world with inWorldAt, adds "Lan" on the server and has the server send the
 * proposal. It runs frames until CommandMenu's queue holds the notice, taps the accept button and
 * waits for the wedding screen on node 11. It then allows up to 5000 frames for the script to end
 * and checks that the stage is back to -1, the node is 0 and ann's marriageStatus is 1. The server
 * is static so that @AfterClass can stop it once.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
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

import app.game.GameManager;
import stub.server.StandInServer;

/**
 * The wedding scene (J47): "Lan" proposes to "ann" (as through the matchmaker's form); ann
 * accepts the notice, the stand-in marries them and starts the scene (G 35), which plays its
 * script on the wedding stage and returns to the map ann was on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeddingTest {
	static StandInServer server;

	@AfterClass
	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void anAcceptedProposalPlaysTheWeddingAndReturnsToTheMap() throws IOException {
		server = new StandInServer(0);
		server.start();
		Launcher l = Launcher.inWorldAt(server, "ann", 2, 0, 200);
		server.addCharacter(server.addAccount("lan", "pw"), "Lan", 1);
		server.proposeMarriage("Lan", "ann");
		// Waits until the notice is queued; the 10 frames after it let it show before the tap.
		for (int i = 0; i < 100 && game.entity.CommandMenu.queue.size() == 0; i++) {
			l.frame();
		}
		l.frames(10);
		// The notice's accept button, at the top right corner.
		l.tap(GameManager.screenWidth - 13, 12);
		for (int i = 0; i < 100 && GameManager.currentHandler != GameManager.weddingScreen; i++) {
			l.frame();
		}
		assertSame(GameManager.weddingScreen, GameManager.currentHandler);
		// Stage 0 is the scene's first step; it reads -1 once the scene is over.
		assertEquals(0, WeddingScreen.currentStage);
		assertEquals(11, GameManager.bounds.nodeId);
		// ann's marriedTo already holds Lan's id, so the server married them before the scene
		// started.
		assertEquals(server.findCharacter("Lan").id, server.findCharacter("ann").marriedTo);

		// The script runs about two minutes of game time (its speakers' lines), then the game
		// comes back through the loading screen.
		for (int i = 0; i < 5000 && GameManager.currentHandler != GameManager.gameCache; i++) {
			l.frame();
		}
		assertSame(GameManager.gameCache, GameManager.currentHandler);
		assertEquals(-1, WeddingScreen.currentStage);
		assertEquals(0, GameManager.bounds.nodeId);
		assertTrue(GameScreen.player.marriageStatus == 1);
	}
}
