package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.game.GameManager;
import app.packet.Account;
import stub.server.StandInServer;

/**
 * Logging out (J10): the quick menu's last item, scrolled to and confirmed, closes the session
 * without the lost-connection dialog and shows the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoutTest {

	@Test
	public void logoutClosesTheSessionQuietly() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		try {
			Launcher l = Launcher.inWorldAt(server, "ann", 1, 0, 120);
			assertSame(GameManager.gameCache, GameManager.currentHandler);

			l.tap(GameHud.btnMain.posX + 5, GameHud.btnMain.posY + 5);
			QuickMenu menu = GameManager.quickMenu;
			assertSame(menu, GameManager.menuScreen);
			int last = menu.items.size() - 1;
			// The tap lower down aims at the last index, so it reaches logout only while logout is
			// the menu's final row.
			assertSame(menu.logoutItem, menu.items.get(last));
			// The last row lies below the screen: the list is dragged up first.
			l.drag(menu.width / 2, GameManager.screenHeight - 20, menu.width / 2, 20);
			l.frames(10);
			// The row's centre is top plus the rows above it plus half a row, less the scroll
			// offset: top 10, rowHeight 30, last 8 and position 100 put the tap at y 10 + 240 + 15
			// - 100 = 165.
			l.tap(menu.width / 2, menu.top + menu.rowHeight * last + menu.rowHeight / 2 - menu.scrollBar.position);
			// The confirmation: its "Exit".
			l.tap(GameManager.gameCache.commandExit.posX + 5, GameManager.gameCache.commandExit.posY + 5);
			// At most 100 frames, ending early once the server has dropped the connection; the ten
			// frames after let the client finish its own handling.
			for (int i = 0; i < 100 && server.connectionCount() > 0; i++) {
				l.frame();
			}
			l.frames(10);
			assertSame(GameManager.uiHandler, GameManager.currentHandler);
			assertNull(GameManager.currentDialog);
			assertNull(GameScreen.player);
			assertFalse(Account.getInstance().isConnected());
			assertEquals(0, server.connectionCount());
		} finally {
			server.stop();
		}
	}
}
