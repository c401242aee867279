package com.team.sttt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.battle.BattleScreen;
import app.battle.LoginScreen;
import app.game.GameManager;
import app.packet.Account;
import app.protocol2.CommandSender;
import app.util.MathUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StandInServer;

/**
 * J1: the start opens on the loading screen, which downloads every data set it lacks and then
 * shows the login screen; the next start reads the saved sets and asks only for a changed one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	StandInServer server;

	@Before
	public void setUp() {
		server = new StandInServer(0);
		server.start();
		restart();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the program and runs the loading screen (at most frames) until the login screen shows. */
	void startToLogin(int frames) throws Exception {
		Launcher l = Launcher.started(server);
		assertSame(GameManager.battleScreen, GameManager.currentHandler);
		for (int i = 0; i < frames && GameManager.currentHandler != GameManager.uiHandler; i++) {
			l.frame();
		}
		assertSame(GameManager.uiHandler, GameManager.currentHandler);
		assertEquals(100, BattleScreen.gauge);
	}

	@Test
	public void firstStartDownloadsEverySetAndTheNextAsksOnlyForAChangedOne() throws Exception {
		startToLogin(300);
		for (int set = 0; set < 15; set++) {
			assertEquals("set " + set, 1, server.getDataRequestCount(set));
		}

		restart();
		server.setDataVersion(0, 2);
		startToLogin(300);
		assertEquals(2, server.getDataRequestCount(0));
		for (int set = 1; set < 15; set++) {
			// Set 5 is never stored (nothing reads it), so every start asks for it.
			assertEquals("set " + set, set == 5 ? 2 : 1, server.getDataRequestCount(set));
		}
	}

	@Test
	public void aSkillSetStoredCutShortIsAskedForAgain() throws Exception {
		startToLogin(300);
		// The stored skill set loses its last bytes, as when the process dies while saving it.
		String key = "MAIN_" + CommandSender.DATA_SKILL;
		byte[] skills = MathUtil.loadBytes(key);
		MathUtil.saveBytes(key, Arrays.copyOf(skills, skills.length - 3));
		restart();
		// The loading screen asks again for what it lacks every 1000 frames.
		startToLogin(1300);
		assertEquals(2, server.getDataRequestCount(3));
	}

	/**
	 * A device restarts the process: only the app's files stay. Under Robolectric the JVM goes
	 * on, so what the old process held goes by hand: its socket and its load state.
	 */
	void restart() {
		Account.getInstance().clear();
		CommandSender.getInstance().loadedFlags = new boolean[15];
		BattleScreen.gauge = 0;
		BattleScreen.goal = 0;
		LoginScreen.loggingIn = false;
	}
}
