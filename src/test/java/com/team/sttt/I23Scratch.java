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
import game.entity.GameCharacter;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I23Scratch {
	static void dump() {
		System.out.println("DUMP handler=" + GameManager.currentHandler.getClass().getSimpleName() + " focus=" + GameScreen.focusActor + " dialog=" + GameManager.currentDialog + " menu=" + GameManager.menuScreen.acceptingInput);
		for (int i = 0; i < GameScreen.players.size(); i++) {
			GameCharacter c = (GameCharacter) GameScreen.players.elementAt(i);
			System.out.println("  " + c.getClass().getSimpleName() + " id=" + c.id + " type=" + c.type + " tpl=" + c.templateId + " at " + c.posX + "," + c.posY + " hp=" + c.hp + "/" + c.maxHp + " name=" + c.name);
		}
	}

	@Test
	public void run() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		File shots = new File("/tmp/work/shots-i23");
		try {
			Launcher l = new Launcher();
			l.start(server.getPort());
			for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) l.frame();
			l.frames(5);
			GameManager.uiHandler.doLogin(true, "", "");
			for (int i = 0; i < 100 && server.findAccount("guest1") == null; i++) l.frame();
			l.frames(20);
			CommandSender.getInstance().createCharacter("hero", (byte) 1);
			l.frames(10);
			CommandSender.getInstance().enterGame();
			for (int i = 0; i < 300 && GameManager.currentHandler != GameManager.gameCache; i++) l.frame();
			l.frames(80);
			dump();
			l.shot(shots, "w01");
			String script = System.getProperty("i23.script");
			if (script != null) {
				java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(script));
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.equals("dump")) dump();
					else if (line.startsWith("eval ")) System.out.println("EVAL " + line);
					else l.step(line, shots);
				}
				in.close();
			}
		} finally {
			server.stop();
		}
	}
}
