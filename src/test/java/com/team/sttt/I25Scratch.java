package com.team.sttt;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.battle.GameScreen;
import app.game.GameManager;
import app.protocol2.CommandSender;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I25Scratch {
	static void dump(String tag) {
		System.out.println("DUMP " + tag + " handler=" + GameManager.currentHandler.getClass().getSimpleName() + " dialog=" + GameManager.currentDialog + " sec=" + GameManager.secondaryDialog + " menu=" + GameManager.menuScreen + " menuIn=" + (GameManager.menuScreen == null ? "-" : "" + GameManager.menuScreen.acceptingInput) + " view=" + GameMidlet.pendingView + " queue=" + app.protocol2.CommandDispatcher.queueMessages + " hidden=" + (GameScreen.player == null ? "-" : "" + GameScreen.player.hidden) + " teleports=" + game.effect.TeleportEntity.teleports.size());
	}

	@Test
	public void run() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		File shots = new File("/tmp/work/shots-i25");
		try {
			Launcher l = new Launcher();
			l.start(server.getPort());
			Eval.l = l;
			for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) l.frame();
			l.frames(5);
			if (System.getProperty("i25.login") == null) {
				GameManager.uiHandler.doLogin(true, "", "");
				for (int i = 0; i < 100 && server.findAccount("guest1") == null; i++) l.frame();
				l.frames(20);
				CommandSender.getInstance().createCharacter("hero", (byte) 1);
				l.frames(10);
				CommandSender.getInstance().enterGame();
				for (int i = 0; i < 300 && GameManager.currentHandler != GameManager.gameCache; i++) l.frame();
				l.frames(60);
				if (System.getProperty("i25.keepteleport") == null) {
					game.effect.TeleportEntity.teleports.removeAllElements(); GameScreen.player.hidden = false; app.protocol2.CommandDispatcher.queueMessages = false;
					l.frames(5);
				}
			}
			dump("start");
			l.shot(shots, "w00");
			String script = System.getProperty("i25.script");
			if (script != null) {
				java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(script));
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("dump")) dump(line);
					else if (line.startsWith("eval ")) Eval.run(line.substring(5), server);
					else l.step(line, shots);
				}
				in.close();
			}
		} finally {
			server.stop();
		}
	}
}
