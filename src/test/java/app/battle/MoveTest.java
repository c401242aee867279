/*
 * Runs movement tests in one world shared by the class: world() starts the server and enters the
 * character only on its first call, and the AfterClass hook stops it. A tap on the map turns a map
 * point into a screen point by subtracting the camera offset, the corner joystick is driven with a
 * drag, and a Peer socket client plays a second player. The client must show that player arriving,
 * walking and leaving. Because state carries over between tests, each test works from the player's
 * current position rather than fixed coordinates.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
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
import com.team.sttt.Peer;


import game.entity.GameCharacter;
import stub.server.StandInServer;

/**
 * Walking on the map (J14): a tap on the map walks the player there, the camera follows and the
 * server learns the new spot; the corner joystick walks it too; another player on the map (a
 * plain socket client) is seen arriving, walking and leaving. The tests share one world.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoveTest {
	static StandInServer server;
	static Launcher l;

	/** "ann" on the village map (0) at x 200. */
	static void world() {
		// A non-null server means the world already exists, whichever test ran first.
		if (server != null) {
			return;
		}
		server = new StandInServer(0);
		server.start();
		l = Launcher.inWorldAt(server, "ann", 1, 0, 200);
	}

	@AfterClass
	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void aTapOnTheMapWalksThePlayerThereAndTheServerLearnsIt() {
		world();
		GameCharacter me = GameScreen.player;
		// Once the camera rests, the tapped screen point is the map point below it.
		int cameraX = GameScreen.camera.x;
		// Waits until the camera x stays unchanged for 5 frames in a row, at most 200 frames; any
		// change resets still to 0.
		for (int i = 0, still = 0; i < 200 && still < 5; i++) {
			l.frame();
			still = GameScreen.camera.x == cameraX ? still + 1 : 0;
			cameraX = GameScreen.camera.x;
		}
		// 120 pixels to the right; the tap aims 20 above the feet, so posY 300 with camera y 0
		// gives screen y 280.
		int goal = me.posX + 120;
		l.tap(goal - GameScreen.camera.x, me.posY - 20 - GameScreen.camera.y);
		// The loop stops only when the client has reached its target and the server's copy of x
		// matches it.
		for (int i = 0; i < 200 && (me.posX != me.targetX || server.findCharacter("ann").x != me.posX); i++) {
			l.frame();
		}
		assertEquals(goal, me.posX);
		assertEquals(me.posX, server.findCharacter("ann").x);
		// The camera followed the walk, moving right of where it had rested.
		assertTrue(GameScreen.camera.x > cameraX);
	}

	@Test
	public void theCornerJoystickWalksThePlayer() {
		world();
		GameCharacter me = GameScreen.player;
		// What the settings screen's "corner button" switch does.
		GameHud.cornerButtonOn = true;
		GameHud.updateCornerButton(true);
		// The finally block switches the corner button off again, so the other shared-world tests
		// run without it.
		try {
			GameScreen.setFocus(null);
			int x = me.posX;
			// A push to the right in the lower left quarter walks forward.
			l.drag(50, 150, 80, 140);
			for (int i = 0; i < 100 && me.posX == x; i++) {
				l.frame();
			}
			assertTrue(me.posX > x);
		} finally {
			GameHud.cornerButtonOn = false;
			GameHud.updateCornerButton(false);
		}
	}

	@Test
	public void anotherPlayerIsSeenArrivingWalkingAndLeaving() throws IOException {
		world();
		// The second player joins map 0 at x 120 over its own socket.
		Peer bob = new Peer(server, "bob", 0, 120);
		GameCharacter other = null;
		// The assignment inside the condition keeps the actor once the client has spawned it for
		// the peer's id.
		for (int i = 0; i < 200 && (other = GameScreen.findActorOfType(bob.id, 0)) == null; i++) {
			l.frame();
		}
		assertNotNull(other);
		bob.move(other.posX + 100, other.posY);
		int goal = other.posX + 100;
		// The remote walk is accepted within 3 pixels of the goal rather than exactly.
		for (int i = 0; i < 200 && Math.abs(other.posX - goal) >= 3; i++) {
			l.frame();
		}
		assertTrue(Math.abs(other.posX - goal) < 3);
		// Closing the peer's socket must make the client remove its actor.
		bob.close();
		for (int i = 0; i < 200 && GameScreen.findActorOfType(bob.id, 0) != null; i++) {
			l.frame();
		}
		assertNull(GameScreen.findActorOfType(bob.id, 0));
	}
}
