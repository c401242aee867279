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
		System.out.println("DUMP handler=" + GameManager.currentHandler.getClass().getSimpleName() + " state=" + GameManager.mainTabs.tabState + " dialog=" + GameManager.currentDialog + " sec=" + GameManager.secondaryDialog + " menu=" + GameManager.menuScreen.acceptingInput + " gold=" + Player.gold + " queue=" + app.protocol2.CommandDispatcher.queueMessages + " teleports=" + game.effect.TeleportEntity.teleports.size());
		if (GameScreen.player != null) System.out.println(" player hp=" + GameScreen.player.hp + "/" + GameScreen.player.maxHp + " mp=" + GameScreen.player.mp + "/" + GameScreen.player.maxMp);
		System.out.println(" bag=" + list(Player.inventoryList) + " equip=" + list(Player.equipList) + " chest=" + list(Player.chestList));
		stub.server.Avatar a = server.findCharacter("hero");
		if (a != null) System.out.println(" server gold=" + a.gold + " hp=" + a.hp + " bag=" + a.bag + " equip=" + a.equipment + " chest=" + a.chest);
		StringBuilder hk = new StringBuilder(); for (int i = 0; i < Player.skillSlots.length; i++) hk.append(Player.skillSlots[i].entity == null ? "-" : Player.skillSlots[i].entity.id + "/" + Player.skillSlots[i].entity.subId).append(Player.skillSlots[i].slot == null ? "" : "s" + Player.skillSlots[i].slot.skillId).append(" ");
		System.out.println(" hotbar=" + hk + " count=" + game.entity.InventoryManager.slotCount + " autoHp=" + (Player.autoHpPotion == null ? null : Player.autoHpPotion.id + "/" + Player.autoHpPotion.hasCharge) + " files hk=" + java.util.Arrays.toString(app.util.MathUtil.loadBytes("PLAYER_HOTKEY_POTION")) + " auto=" + java.util.Arrays.toString(app.util.MathUtil.loadBytes("PLAYER_AUTO_HPMP")));
		System.out.println(" close=" + app.dialog.ContextMenu.closeButton.posX + "," + app.dialog.ContextMenu.closeButton.posY + " anchor=" + app.dialog.ContextMenu.anchorX + "," + app.dialog.ContextMenu.anchorY + " menuTop=" + app.dialog.ContextMenu.menuTop);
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
			stub.server.Avatar av = server.addCharacter(server.addAccount("hero", "pw"), "hero", 3);
			String[] g = System.getProperty("i21.bag", "2:101:1,1:1:5").split(",");
			for (int k = 0; k < g.length; k++) { String[] p = g[k].split(":"); av.addToBag(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])); }
			l.enterWorld(av);
			dump();
			l.shot(shots, "w01");
			String script = System.getProperty("i21.script");
			if (script != null) {
				java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(script));
				String line;
				while ((line = in.readLine()) != null) { line = line.trim(); if (line.equals("dump")) dump(); else if (line.startsWith("tabs ")) { GameManager.mainTabs.setState((byte) 0); GameManager.mainTabs.tabIndex = Integer.parseInt(line.substring(5)); GameManager.mainTabs.show(GameManager.gameCache); } else if (line.startsWith("hp ")) { GameScreen.player.hp = Integer.parseInt(line.substring(3)); server.findCharacter("hero").hp = GameScreen.player.hp; } else if (line.equals("menu")) { app.ui.MenuScreen m = GameManager.menuScreen; System.out.println("MENU " + m.getClass().getSimpleName() + " accepting=" + m.acceptingInput); for (int i = 0; m.items != null && i < m.items.size(); i++) { app.dialog.Widget w = (app.dialog.Widget) m.items.get(i); System.out.println("  " + w.label + " at " + w.posX + "," + w.posY + " " + w.width + "x" + w.height + " off " + w.offsetX + "," + w.offsetY); } } else if (line.equals("unhide")) { game.effect.TeleportEntity.teleports.removeAllElements(); GameScreen.player.hidden = false; app.protocol2.CommandDispatcher.queueMessages = false; } else l.step(line, shots); }
				in.close();
			}
		} finally {
			server.stop();
		}
	}
}
