/*
 * Puts "ann" in the world beside the god bird, found among GameScreen.players by type 2 and
 * template 4, and opens the world map with open(). open taps the bird until its menu accepts
 * input, checks that the first option is the world map and taps it. The test closes the map with
 * back, reopens it, taps node 5 at its map position and then the start marker to travel. It waits
 * until node 5 is loaded on the game screen and checks the server's map and gold for ann. The
 * server is static so that @AfterClass can stop it.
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

import app.dialog.Widget;
import app.game.GameManager;
import game.entity.GameCharacter;
import stub.server.StandInServer;

/**
 * The world map (J43): the god bird's first option opens it; picking a travel node (the stations
 * 0, 5 and 9 other than the one the player is on) offers "travel", which takes the player there;
 * the back key closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldMapTest {
	static StandInServer server;

	@AfterClass
	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** Taps the god bird until its menu shows, then its first option, the world map. */
	static WorldMap open(Launcher l, GameCharacter bird) {
		// Up to five taps 20 frames apart, since one tap may not bring the menu up.
		for (int i = 0; i < 5 && !GameManager.menuScreen.acceptingInput; i++) {
			// Subtracting the camera turns the bird's world position into a screen point, aimed 8
			// pixels above its posY.
			l.tap(bird.posX - GameScreen.camera.x, bird.posY - 8 - GameScreen.camera.y);
			l.frames(20);
		}
		Widget worldMap = (Widget) GameManager.menuScreen.items.elementAt(0);
		assertEquals("Bản đồ thế giới", worldMap.label);
		l.tap(worldMap.posX + 5, worldMap.posY + 5);
		for (int i = 0; i < 100 && GameManager.currentHandler != GameManager.worldMap; i++) {
			l.frame();
		}
		assertSame(GameManager.worldMap, GameManager.currentHandler);
		return GameManager.worldMap;
	}

	@Test
	public void theGodBirdOpensTheWorldMapAndTravelLoadsThePickedMap() throws IOException {
		server = new StandInServer(0);
		server.start();
		// Beside the village's god bird (template 4, x 960).
		Launcher l = Launcher.inWorldAt(server, "ann", 1, 0, 940);
		GameCharacter bird = null;
		for (int i = 0; i < GameScreen.players.size(); i++) {
			GameCharacter c = (GameCharacter) GameScreen.players.elementAt(i);
			// The last matching character wins; with none, bird stays null and open() throws at
			// its first tap.
			if (c.type == 2 && c.templateId == 4) {
				bird = c;
			}
		}
		// The back key closes the map; opened again, it stays open (the key was let go).
		WorldMap map = open(l, bird);
		l.back();
		assertSame(GameManager.gameCache, GameManager.currentHandler);
		open(l, bird);

		// Node 5, the first hunting map: a station, so travel is offered.
		l.frames(20);
		assertSame(map, GameManager.currentHandler);
		// (216, 226) is node 5 in map coordinates; adding the map origin and subtracting the
		// viewport scroll gives the screen point.
		l.tap(216 + map.originX - map.viewport.x, 226 + map.originY - map.viewport.y);
		assertEquals(5, map.selected);
		// The start marker is the first marker and is the travel button that is tapped next.
		assertSame(map.startMarker, map.markers.elementAt(0));
		l.tap(map.startMarker.posX + 5, map.startMarker.posY + 5);
		// Both conditions are needed: the node id can change before the loading screen hands back
		// to the game screen.
		for (int i = 0; i < 400 && (GameManager.bounds.nodeId != 5 || GameManager.currentHandler != GameManager.gameCache); i++) {
			l.frame();
		}
		assertEquals(5, GameManager.bounds.nodeId);
		assertSame(GameManager.gameCache, GameManager.currentHandler);
		assertEquals(5, server.findCharacter("ann").mapId);
		assertEquals(80, server.findCharacter("ann").gold);
	}
}
