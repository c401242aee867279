package com.team.sttt;

import java.io.File;

import app.battle.LoginScreen;
import app.game.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I17Scratch {
	@Test
	public void explore() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		File shots = new File("/tmp/work/shots-i17");
		try {
			server.addCharacter(server.addAccount("an@mail.vn", "pw1"), "tester", 1);
			Launcher l = new Launcher();
			l.start(server.getPort());
			for (int i = 0; i < 300 && GameManager.currentHandler != GameManager.uiHandler; i++) l.frame();
			l.frames(5);
			l.tap(200, 160);
			l.tap(200, 137);
			l.type("an@mail.vn");
			l.tap(200, 161);
			l.type("pw1");
			l.tap(230, 190);
			l.tap(200, 135);
			for (int i = 0; i < 100 && GameManager.currentHandler == GameManager.uiHandler; i++) l.frame();
			System.out.println("HANDLER " + GameManager.currentHandler);
			l.frames(20);
			l.shot(shots, "20-select");
			System.out.println("SAVED " + LoginScreen.savedUsername + " " + LoginScreen.loginType);
			((app.battle.SelectCharScreen) GameManager.currentHandler).confirmButton.activate();
			for (int i = 0; i < 300 && GameManager.currentHandler != GameManager.gameCache; i++) l.frame();
			System.out.println("HANDLER " + GameManager.currentHandler);
			l.frames(100);
			l.shot(shots, "21-world");
			System.out.println("HANDLER " + GameManager.currentHandler + " player " + app.battle.GameScreen.player);
			l.tap(6, 55);
			l.frames(10);
			l.shot(shots, "22-quick");
			System.out.println("MENU " + GameManager.menuScreen + " " + GameManager.menuScreen.acceptingInput);
			l.frames(10);
			l.shot(shots, "23-quick");
			l.drag(35, 220, 35, 20);
			l.frames(20);
			l.shot(shots, "24-scrolled");
			l.tap(35, 220);
			l.frames(10);
			l.shot(shots, "25-confirm");
			System.out.println("DIALOG " + GameManager.currentDialog + " conns " + server.connectionCount());
		} finally {
			server.stop();
		}
	}
}
