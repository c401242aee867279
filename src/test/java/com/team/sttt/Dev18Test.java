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
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Dev18Test {
	static final int SEL = 0;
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
	public void select() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		File dir = new File("/tmp/work/shots-i18");
		try {
			stub.server.Account acc = server.addAccount("tester", "123");
			server.addCharacter(acc, "alpha", 1);
			server.addCharacter(acc, "beta", 3);
			Launcher l = new Launcher();
			l.start(server.getPort());
			for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) l.frame();
			l.frames(5);
			app.battle.LoginScreen ls = GameManager.uiHandler;
			ls.accountButton.activate();
			l.frame();
			ls.usernameField.setText("tester");
			ls.passwordField.setText("123");
			ls.backButton.activate();
			l.frame();
			ls.bottomPanel.activate();
			for (int i = 0; i < 100 && !(GameManager.currentHandler instanceof app.battle.SelectCharScreen); i++) l.frame();
			System.out.println("DEV h=" + GameManager.currentHandler);
			l.frames(30);
			l.shot(dir, "s1");
			l.tap(30, 20);
			for (int i = 0; i < 300; i++) { l.frame(); game.entity.Player p = app.battle.GameScreen.player; System.out.println("DEV " + i + " h=" + GameManager.currentHandler.getClass().getSimpleName() + " tp=" + game.effect.TeleportEntity.teleports.size() + " q=" + app.protocol2.CommandDispatcher.queueMessages + (p == null ? "" : " p=" + p.posX + "," + p.posY + " hidden=" + p.hidden + " vis=" + p.visible)); if (i % 10 == 0 && i < 120) l.shot(dir, "w" + i); }
			l.shot(dir, "s3");
			System.out.println("DEV h=" + GameManager.currentHandler + " player=" + app.battle.GameScreen.player);
		} finally {
			server.stop();
		}
	}

	@Test
	public void create() throws Exception {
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
			c.selectedMonster = (byte) SEL;
			l.tap(200, 229);
			for (int i = 0; i < 1000 && !c.dialogActive; i++) l.frame();
			dump(1);
			l.frames(3);
			l.shot(dir, "name0");
			l.tap(200, 225);
			l.type("Hoang");
			l.frames(5);
			l.shot(dir, "name1");
			l.tap(30, 229);
			for (int i = 0; i < 1500 && GameManager.currentHandler != GameManager.gameCache; i++) {
				l.frame();
				if (i % 100 == 0) { dump(i); System.out.println("DEV atk=" + c.attacking + " chosen=" + app.protocol2.CommandSender.chosenType + " " + f(c, "pendingMonster", "selectedMonster", "attackStarted") + " player=" + (app.battle.GameScreen.player == null ? "-" : app.battle.GameScreen.player.posX + "," + app.battle.GameScreen.player.posY + " hp=" + app.battle.GameScreen.player.hp + " " + f(app.battle.GameScreen.player, "autoAttack", "attacking", "skillRunner", "mp", "state", "falling", "skill", "actionQueue", "targetX", "autoMove"))); 
				Object pm = null; try { java.lang.reflect.Field fl = c.getClass().getDeclaredField("pendingMonster"); fl.setAccessible(true); pm = fl.get(c);} catch (Exception e) {}
				if (pm != null) { game.entity.GameCharacter g = (game.entity.GameCharacter) pm; System.out.println("DEV pm " + g.posX + "," + g.posY + " hp=" + g.hp + " " + f(g, "attacking", "skillRunner", "falling", "skill", "state", "dead", "invisible", "climbing", "inWater") + " focus=" + app.battle.GameScreen.focusActor + " canAtk=" + app.battle.GameScreen.player.canAttack(g)); } }
				if (i % 100 == 0) l.shot(dir, "f" + System.getProperty("dev.sel") + "-" + i);
			}
			l.frames(100);
			l.shot(dir, "world");
			System.out.println("DEV char=" + server.findCharacter("hoang"));
			System.out.println("DEV handler " + GameManager.currentHandler);
		} finally {
			server.stop();
		}
	}
}
