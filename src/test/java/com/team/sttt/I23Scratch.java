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
			stub.server.Avatar av = server.findCharacter("hero");
			av.level = Integer.getInteger("i23.level", 5);
			av.skillPoints = Integer.getInteger("i23.points", 2);
			av.passivePoints = 1;
			if (System.getProperty("i23.map") != null) { av.mapId = Integer.getInteger("i23.map"); av.x = Integer.getInteger("i23.x", 300); }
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
					else if (line.startsWith("fight ")) { int n = Integer.parseInt(line.substring(6)); for (int it = 0; it < n; it++) { GameCharacter target = GameScreen.focusActor; String act = "";
						if (target == null || target.dead || target.hp <= 0) { GameCharacter slime = null; for (int k = 0; k < GameScreen.players.size(); k++) { GameCharacter c = (GameCharacter) GameScreen.players.elementAt(k); if (c.type == 1 && c.templateId == 1 && !c.dead && c.hp > 0 && (slime == null || Math.abs(c.posX - GameScreen.player.posX) < Math.abs(slime.posX - GameScreen.player.posX))) slime = c; }
							int x = slime.posX - GameScreen.camera.x; l.tap(x < 10 ? 10 : x > 390 ? 390 : x, slime.posY - GameScreen.camera.y - 10); l.frames(10); act = "tapmob " + slime.id + "@" + slime.posX; }
						l.tap(app.battle.GameHud.attackButton.x + app.battle.GameHud.attackButton.imgWidth / 2, app.battle.GameHud.attackButton.y + app.battle.GameHud.attackButton.imgHeight / 2); l.frames(5);
						System.out.println("FIGHT " + it + " " + act + " px=" + GameScreen.player.posX + " hp=" + GameScreen.player.hp + " focus=" + (GameScreen.focusActor == null ? null : GameScreen.focusActor.id + ":" + GameScreen.focusActor.hp) + " attacking=" + GameScreen.player.attacking + " state=" + GameScreen.player.state + " dead=" + GameScreen.player.dead + " menu=" + GameManager.menuScreen.acceptingInput + " dlg=" + GameManager.currentDialog); } }
					else if (line.equals("hid")) { System.out.println("HID hidden=" + GameScreen.player.hidden + " queue=" + app.protocol2.CommandDispatcher.queueMessages + " node=" + GameManager.bounds.nodeId + " handler=" + GameManager.currentHandler.getClass().getSimpleName() + " x=" + GameScreen.player.posX); }
					else if (line.equals("closebtn")) { app.dialog.Widget w = app.dialog.ContextMenu.closeButton; System.out.println("CLOSE " + w.posX + "," + w.posY + " " + w.width + "x" + w.height + " placed=" + " menuTop=" + app.dialog.ContextMenu.menuTop + " menuLeft=" + app.dialog.ContextMenu.menuLeft + " w=" + app.dialog.ContextMenu.menuWidth + " anchorY=" + app.dialog.ContextMenu.anchorY); }
					else if (line.equals("tapmob")) { GameCharacter best = null; for (int k = 0; k < GameScreen.players.size(); k++) { GameCharacter c = (GameCharacter) GameScreen.players.elementAt(k); if (c.type == 1 && !c.dead && c.hp > 0 && (best == null || Math.abs(c.posX - GameScreen.player.posX) < Math.abs(best.posX - GameScreen.player.posX))) best = c; } if (best != null) { int x = best.posX - GameScreen.camera.x, y = best.posY - GameScreen.camera.y - 10; System.out.println("TAPMOB " + best.id + " " + x + "," + y); l.tap(Math.min(395, Math.max(5, x)), y); } }
					else if (line.startsWith("travel ")) { CommandSender.getInstance().sendListMap(Short.parseShort(line.substring(7)), (byte) 0); }
					else if (line.startsWith("attack ")) { int n = Integer.parseInt(line.substring(7)); for (int k = 0; k < n; k++) { GameScreen.player.startAttack(); l.frames(10); } }
					else if (line.startsWith("tapnpc ")) { GameCharacter c = GameCharacter.findByTemplate(Integer.parseInt(line.substring(7)), (byte) 2); int x = c.posX - GameScreen.camera.x, y = c.posY - GameScreen.camera.y - 10; System.out.println("TAPNPC " + x + "," + y); l.tap(x, y); }
					else if (line.equals("menu")) { app.ui.MenuScreen m = GameManager.menuScreen; System.out.println("MENU " + m.getClass().getSimpleName() + " accepting=" + m.acceptingInput); for (int i = 0; m.items != null && i < m.items.size(); i++) { app.dialog.Widget w = (app.dialog.Widget) m.items.get(i); System.out.println("  " + w.label + " at " + w.posX + "," + w.posY + " " + w.width + "x" + w.height); } }
					else if (line.startsWith("tapitem ")) { app.dialog.Widget w = (app.dialog.Widget) GameManager.menuScreen.items.get(Integer.parseInt(line.substring(8))); l.tap(w.posX + w.width / 2, w.posY + w.height / 2); }
					else if (line.equals("quests")) { for (int i = 0; i < game.entity.Player.questList.size(); i++) { app.ui.Quest q = (app.ui.Quest) game.entity.Player.questList.get(i); System.out.println("QUEST " + q.questId + " type=" + q.type + " mode=" + q.mode + " main=" + q.isMain + " " + q.title + " hints=" + java.util.Arrays.toString(q.hintLines)); } System.out.println("TAB main=" + GameManager.questTab.mainQuests.size() + " recv=" + GameManager.questTab.receivableQuests.size()); for (int i = 0; i < GameScreen.players.size(); i++) { GameCharacter c = (GameCharacter) GameScreen.players.elementAt(i); if (c.type == 2) System.out.println("MARK " + c.name + " " + c.questMarker); } }
					else if (line.startsWith("shot ")) { GameManager.logLines.removeAllElements(); l.frame(); l.step(line, shots); }
					else if (line.equals("closetab")) { app.dialog.ContextMenu.closeButton.activate(); l.frames(5); }
					else if (line.equals("unhide")) { game.effect.TeleportEntity.teleports.removeAllElements(); GameScreen.player.hidden = false; app.protocol2.CommandDispatcher.queueMessages = false; }
					else if (line.equals("srv")) { stub.server.Avatar a = server.findCharacter("hero"); System.out.println("SRV skills=" + a.skills + " pts=" + a.skillPoints + "/" + a.passivePoints + " lvl=" + a.level + " CLIENT pts=" + game.entity.Player.splitModePoints + "/" + game.entity.Player.gridModePoints + " active=" + game.entity.Player.activeSkillList.size() + " slots=" + game.entity.InventoryManager.slotCount + " limit=" + app.battle.GameHud.skillLimit + " handler=" + GameManager.currentHandler.getClass().getSimpleName() + " quests=" + game.entity.Player.questList.size() + " queue=" + app.protocol2.CommandDispatcher.queueMessages + " conn=" + app.packet.Account.getInstance().isConnected()); }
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
