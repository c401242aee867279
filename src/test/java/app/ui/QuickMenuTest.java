/*
 * Opens the quick menu for a player in the world and checks three things: a tap outside closes it,
 * the logout row reached by dragging asks first and its Ok keeps the player in the game, and the
 * quests row switches to the tab screen. The server and launcher are static so that the
 * class-level teardown can stop the server after the single test. The steps run in order on one
 * world, each reopening the menu.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.dialog.MsgDialog;
import app.dialog.Widget;
import app.game.GameManager;
import stub.server.StandInServer;

/**
 * The quick menu (J44): the HUD's arrow button under the portrait slides it in; a tap on a row
 * opens what it names, a tap beside it slides it away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickMenuTest {
	static StandInServer server;
	static Launcher l;

	@AfterClass
	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	static void openMenu() {
		// A fixed point in game pixels for the HUD's arrow button; the ten frames give the menu
		// time to slide in and take input.
		l.tap(6, 55);
		l.frames(10);
	}

	/** Taps the row of item where it is on the screen (the list may be scrolled). */
	static void tapRow(Widget item) {
		QuickMenu menu = GameManager.quickMenu;
		int i = 0;
		// Linear search by identity with no bound, so an item missing from the list ends in the
		// exception elementAt throws past the end.
		while (menu.items.elementAt(i) != item) {
			i++;
		}
		// The row's centre is measured from the top of the screen and shifted up by the scroll
		// offset: rowHeight 30, index 3 and position 40 give y 90 + 15 - 40 = 65.
		l.tap(menu.width / 2, menu.rowHeight * i + menu.rowHeight / 2 - menu.scrollBar.position);
		l.frames(5);
	}

	@Test
	public void aTapOutsideClosesItAndItsRowsOpenWhatTheyName() throws IOException {
		server = new StandInServer(0);
		server.start();
		l = Launcher.inWorldAt(server, "ann", 1, 0, 200);
		QuickMenu menu = GameManager.quickMenu;

		openMenu();
		assertTrue(menu.acceptingInput);
		assertSame(menu, GameManager.menuScreen);
		l.tap(300, 120);
		// The menu slides away over several frames; up to 20 are run until it stops accepting
		// input.
		for (int i = 0; i < 20 && menu.acceptingInput; i++) {
			l.frame();
		}
		assertFalse(menu.acceptingInput);

		// The rows do not all fit the screen: the last one, "log out", is reached by dragging the
		// list up; it asks first.
		openMenu();
		// Dragging up from y 220 to y 60 scrolls the list, which the next check proves by a
		// positive scroll position.
		l.drag(35, 220, 35, 60);
		assertTrue(menu.scrollBar.position > 0);
		tapRow(menu.logoutItem);
		assertTrue(GameManager.currentDialog instanceof MsgDialog);
		// Its "Ok" keeps the player in the game.
		l.tap(235, 195);
		l.frames(3);
		assertNull(GameManager.currentDialog);

		// "Quests" opens the tab screen on the quest tab.
		openMenu();
		tapRow(menu.fifthItem);
		assertSame(GameManager.mainTabs, GameManager.currentHandler);
		assertSame(GameManager.questTab, GameManager.mainTabs.tabs.elementAt(GameManager.mainTabs.tabIndex));
		// The clan row (shown to a clan member) says it opens the clan tabs.
		assertEquals("Bang hội", menu.extraItem.label);
	}
}
