package com.team.sttt;

import app.game.GameManager;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", instrumentedPackages = {"app.", "game."})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Dev18Test {
	static void dump(int i) {
		app.battle.CreateCharScreen c = GameManager.createCharScreen;
		System.out.println("DEV " + i + " h=" + GameManager.currentHandler + " dlg=" + GameManager.currentDialog
			+ (c == null ? "" : " phase=" + c.phase + " sub=" + c.subPhase + " step=" + c.step + " cam=" + app.battle.GameScreen2.camera.x + "," + app.battle.GameScreen2.camera.y
			+ " npc=" + (c.npc == null ? "-" : c.npc.posX + "," + c.npc.posY) + " settled=" + GameManager.touchEffects.settled + " players=" + app.battle.GameScreen.players.size()
			+ " t=" + GameManager.lastTimeMillis + " CB: " + f(GameManager.touchEffects, "messages", "waiting", "active", "anchorX", "anchorY", "target") + (GameManager.touchEffects.avatar == null ? "" : " av=" + GameManager.touchEffects.avatar.posX + "," + GameManager.touchEffects.avatar.posY + " bubble=" + GameManager.touchEffects.avatar.bubble)
			+ " bounds.running=" + GameManager.bounds.running + " msg=" + c.showingMessage));
	}

	static String f(Object o, String... names) {
		StringBuilder b = new StringBuilder();
		for (String n : names) {
			try {
				Class<?> c = o.getClass();
				java.lang.reflect.Field fl = null;
				while (c != null && fl == null) { try { fl = c.getDeclaredField(n); } catch (NoSuchFieldException e) { c = c.getSuperclass(); } }
				fl.setAccessible(true);
				b.append(n).append('=').append(fl.get(o)).append(' ');
			} catch (Exception e) { b.append(n).append("=? "); }
		}
		return b.toString();
	}

	@Test
	public void dev() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		File dir = new File("/tmp/work/shots-i18");
		try {
			Launcher l = new Launcher();
			l.start(server.getPort());
			for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) l.frame();
			l.frames(5);
			System.out.println("DEV handler " + GameManager.currentHandler);
			GameManager.uiHandler.doLogin(true, "", "");
			for (int i = 0; i < 100; i++) {
				l.frame();
				if (i % 20 == 0) dump(i);
			}
			app.battle.CreateCharScreen c = GameManager.createCharScreen;
			long t0 = System.currentTimeMillis();
			for (int i = 0; i < 8000 && !app.battle.CreateCharScreen.selecting; i++) {
				l.frame();
				if (i % 500 == 0) { dump(i); l.shot(dir, "c" + i); }
			}
			System.out.println("DEV selecting after ms " + (System.currentTimeMillis() - t0));
			dump(0);
			l.shot(dir, "sel");
			System.out.println("DEV handler " + GameManager.currentHandler);
		} finally {
			server.stop();
		}
	}
}
