package com.team.sttt;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.battle.GameScreen;
import app.battle.GameHud;
import app.dialog.MainMenu;
import app.game.GameManager;
import app.protocol2.CommandSender;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I20Scratch {
	static StandInServer server;
	static void dump(String tag) {
		System.out.println("DUMP " + tag + " handler=" + GameManager.currentHandler.getClass().getSimpleName() + " paused=" + MainMenu.paused + " view=" + GameMidlet.pendingView
			+ " text='" + MainMenu.getInstance().menu.getText() + "' speech=" + (GameScreen.player == null ? null : GameScreen.player.speech) + " menu=" + GameManager.menuScreen.acceptingInput + " bubble=" + (GameScreen.player == null ? null : GameScreen.player.bubble) + " q=" + app.protocol2.CommandDispatcher.queueMessages);
	}

	@Test
	public void run() throws Exception {
		server = new StandInServer(0);
		server.start();
		File shots = new File("/tmp/work/shots-i20");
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
			l.frames(60);
			dump("world");
			l.shot(shots, "w01");
			String script = System.getProperty("i20.script");
			if (script != null) {
				java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(script));
				String line;
				while ((line = in.readLine()) != null) { line = line.trim(); if (line.startsWith("dump")) dump(line); else if (line.equals("unhide")) { game.effect.TeleportEntity.teleports.removeAllElements(); GameScreen.player.hidden = false; app.protocol2.CommandDispatcher.queueMessages = false; } else if (line.equals("done")) { GameMidlet.pendingView.onEditorAction(GameMidlet.pendingView, android.view.inputmethod.EditorInfo.IME_ACTION_DONE, null); l.frames(3);} else l.step(line, shots); }
				in.close();
			}
		} finally {
			server.stop();
		}
	}
}
