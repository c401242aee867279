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
import game.entity.GameItem2;
import game.entity.Player;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I21Scratch {
	static StandInServer server;
	static void dump() {
		System.out.println("DUMP handler=" + GameManager.currentHandler.getClass().getSimpleName() + " state=" + GameManager.mainTabs.tabState + " dialog=" + GameManager.currentDialog + " sec=" + GameManager.secondaryDialog + " menu=" + GameManager.menuScreen.acceptingInput + " gold=" + Player.gold);
		if (GameScreen.player != null) System.out.println(" player hp=" + GameScreen.player.hp + "/" + GameScreen.player.maxHp + " mp=" + GameScreen.player.mp + "/" + GameScreen.player.maxMp);
		System.out.println(" bag=" + list(Player.inventoryList) + " equip=" + list(Player.equipList) + " chest=" + list(Player.chestList));
		stub.server.Avatar a = server.findCharacter("hero");
		if (a != null) System.out.println(" server gold=" + a.gold + " hp=" + a.hp + " bag=" + a.bag + " equip=" + a.equipment + " chest=" + a.chest);
		System.out.println(" tab=" + GameManager.mainTabs.tabIndex + " active=" + (GameManager.mainTabs.activeTab == null ? null : GameManager.mainTabs.activeTab.getClass().getSimpleName()));
	}
	static String list(app.util.ObjectList l) {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < l.size(); i++) { GameItem2 it = (GameItem2) l.elementAt(i); b.append(it == null ? "null" : it.getClass().getSimpleName() + " t" + it.type + " id" + it.id + " sub" + it.subId + " n" + it.upgradeLevel + " '" + it.nameText + "' cat" + it.category).append(", "); }
		return b.append("]").toString();
	}

	@Test
	public void run() throws Exception {
		server = new StandInServer(0);
		server.start();
		File shots = new File("/tmp/work/shots-i21");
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
			dump();
			l.shot(shots, "w01");
			String script = System.getProperty("i21.script");
			if (script != null) {
				java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(script));
				String line;
				while ((line = in.readLine()) != null) { line = line.trim(); if (line.equals("dump")) dump(); else if (line.equals("unhide")) { game.effect.TeleportEntity.teleports.removeAllElements(); GameScreen.player.hidden = false; app.protocol2.CommandDispatcher.queueMessages = false; } else l.step(line, shots); }
				in.close();
			}
		} finally {
			server.stop();
		}
	}
}
