package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.GameMidlet;
import com.team.sttt.Launcher;

import app.game.GameManager;
import app.ui.Strings;
import stub.server.Avatar;
import stub.server.StandInServer;

/**
 * Creating a character (J9): a new guest (quick play) gets the creation scene, picks one of the
 * four heroes, names it (a too long name is refused before anything is sent), plays the
 * tutorial fight and enters the world as that character, which the stand-in now lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateCharTest {
	/**
	 * The server is an instance field so stop() can shut it down after the test, even when the
	 * test fails midway.
	 */
	StandInServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void newGuestCreatesCharacterThroughTutorial() throws Exception {
		server = new StandInServer(0);
		server.start();
		Launcher l = Launcher.started(server);
		for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) {
			l.frame();
		}
		// Quick play is requested with empty credentials, and the wait that follows ends once the
		// creation scene is the current handler.
		GameManager.uiHandler.doLogin(true, "", ""); // quick play
		for (int i = 0; i < 200 && GameManager.currentHandler != GameManager.createCharScreen; i++) {
			l.frame();
		}
		CreateCharScreen scene = GameManager.createCharScreen;
		assertSame(scene, GameManager.currentHandler);

		// The scene plays until the four heroes are offered.
		for (int i = 0; i < 3000 && !CreateCharScreen.selecting; i++) {
			l.frame();
		}
		assertTrue(CreateCharScreen.selecting);
		l.frames(30);
		// The pick is the hero after the current selection, wrapping around, so 3 gives 0; the tap
		// must therefore change the selection, which the next assertion checks.
		int pick = (scene.selectedMonster + 1) % 4;
		game.entity.PlayerHero hero = CreateCharScreen.monsters[pick];
		// The hero's world position minus the camera gives its screen point, and the tap lands 5
		// px above that.
		l.tap(hero.posX - GameScreen2.camera.x, hero.posY - GameScreen2.camera.y - 5);
		assertEquals(pick, scene.selectedMonster);
		l.tap(200, 229); // Select
		for (int i = 0; i < 500 && !CreateCharScreen.dialogActive; i++) {
			l.frame();
		}
		l.frames(2);
		l.tap(200, 225); // the name field
		l.type("hoanglong");
		l.tap(30, 229); // OK
		assertNotNull(GameManager.currentDialog);
		// No character exists yet, so the refusal of the long name happened before anything was
		// sent.
		assertEquals(0, server.characterCount());
		l.back(); // closes the notice
		l.frames(2);
		assertNull(GameManager.currentDialog);

		l.tap(200, 225);
		// The text is set straight on the pending view rather than typed, and one frame passes
		// before OK so the scene picks it up.
		GameMidlet.pendingView.setText("Hoang");
		l.frame();
		l.tap(30, 229);
		for (int i = 0; i < 3000 && GameManager.currentHandler != GameManager.gameCache; i++) {
			l.frame();
		}
		assertSame(GameManager.gameCache, GameManager.currentHandler);
		Avatar made = server.findCharacter("hoang");
		assertNotNull(made);
		assertEquals(hero.job, made.job);
		assertTrue(server.findAccount(LoginScreen.savedUsername).characters.contains(made));
		// The name entered as "Hoang" comes back as "hoang", both on the server and on the client.
		assertEquals("hoang", GameScreen.player.name);
		assertEquals(made.x, GameScreen.player.posX);
		assertEquals(made.y, GameScreen.player.posY);

		// Out, and an account with no characters gets the scene again; the same hero is chosen.
		GameManager.gameCache.commandExit.activate();
		l.frames(5);
		// This account has no characters, so logging in with it leads back to the creation scene
		// instead of the world.
		server.addAccount("lan", "pw");
		GameManager.uiHandler.doLogin(true, "lan", "pw");
		for (int i = 0; i < 3000 && !CreateCharScreen.selecting; i++) {
			l.frame();
		}
		assertSame(scene, GameManager.currentHandler);
		l.frames(30);
		hero = CreateCharScreen.monsters[pick];
		l.tap(hero.posX - GameScreen2.camera.x, hero.posY - GameScreen2.camera.y - 5);
		l.tap(200, 229); // Select
		for (int i = 0; i < 500 && !CreateCharScreen.dialogActive; i++) {
			l.frame();
		}
		l.frames(2);
		l.tap(200, 225);
		l.type("lan");
		l.tap(30, 229);
		for (int i = 0; i < 3000 && GameManager.currentHandler != GameManager.gameCache; i++) {
			l.frame();
		}
		assertSame(GameManager.gameCache, GameManager.currentHandler);
		assertEquals(hero.job, server.findCharacter("lan").job);
	}
}
