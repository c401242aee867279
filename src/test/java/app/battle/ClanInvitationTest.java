package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;
import com.team.sttt.Peer;

import app.game.GameManager;
import game.entity.CommandMenu;
import game.entity.Player;
import stub.server.Avatar;
import stub.server.Clan;
import stub.server.StandInServer;

/**
 * The invited side of a clan invitation: "ann", in no clan, is invited by the leader "zed" (a
 * socket client), accepts on the request bar and has the clan (its tabs through the quick menu)
 * until zed expels her. A world of its own: ann starts outside any clan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClanInvitationTest {

	@Test
	public void anAcceptedInvitationBringsTheClanAndAnExpulsionTakesItAway() throws Exception {
		// The server is started here and stopped in the finally block, so it goes down even when
		// an assertion fails.
		StandInServer server = new StandInServer(0);
		server.start();
		try {
			Avatar ann = server.addCharacter(server.addAccount("ann", "pw"), "ann", 1);
			Launcher l = Launcher.inWorld(server, ann);
			Peer zed = new Peer(server, "zed");
			Clan clan = server.addClan("Ho", "HO", server.findCharacter("zed"));
			// This precondition matters: with no guild info at the start, a non-null value later
			// can only come from the accepted invitation.
			assertNull(GameScreen.player.guildInfo);

			zed.invite(ann.id);
			CommandMenu banner = null;
			for (int i = 0; i < 100 && banner == null; i++) {
				l.frame();
				// The banner is read as the first entry of the command menu queue, and the loop
				// stops as soon as one is queued.
				if (CommandMenu.queue.size() > 0) {
					banner = (CommandMenu) CommandMenu.queue.elementAt(0);
				}
			}
			assertNotNull(banner);
			l.frames(30);
			// The banner's first button accepts.
			l.tap(banner.originX + banner.width + 2 + 5, banner.originY + 5);
			for (int i = 0; i < 100 && GameScreen.player.guildInfo == null; i++) {
				l.frame();
			}
			assertTrue(clan.hasMember(ann.id));
			assertEquals("Ho", GameScreen.player.guildInfo.name);
			assertEquals("HO", GameScreen.player.clan.tag);
			assertEquals(3, Player.hotKeyPage);
			// The quick menu has the clan row now (the sixth), which opens the clan's home.
			l.tap(6, 55);
			l.frames(10);
			// The first tap opens the quick menu's arrow and this second one picks the clan row;
			// the ten frames between the taps let the menu appear first.
			l.tap(35, 225);
			l.frames(10);
			assertSame(GameManager.extraTabs, GameManager.currentHandler);
			assertSame(GameManager.clanHomeTab, GameManager.extraTabs.activeTab);

			zed.expel(ann.id);
			for (int i = 0; i < 100 && GameScreen.player.guildInfo != null; i++) {
				l.frame();
			}
			assertNull(GameScreen.player.guildInfo);
			assertNull(GameScreen.player.clan);
			// Expulsion also takes down the clan tabs: the current handler must be the game screen
			// again, not the extra tabs.
			assertSame(GameManager.gameCache, GameManager.currentHandler);
			zed.close();
		} finally {
			server.stop();
		}
	}
}
