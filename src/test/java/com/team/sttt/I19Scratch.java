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
public class I19Scratch {
	static void dump() {
		System.out.println("DUMP handler=" + GameManager.currentHandler.getClass().getSimpleName() + " focus=" + GameScreen.focusActor + " cam=" + GameScreen.camera.x + "," + GameScreen.camera.y + " teleports=" + game.effect.TeleportEntity.teleports.size() + " dialog=" + GameManager.currentDialog + " menu=" + GameManager.menuScreen.acceptingInput);
		for (int i = 0; i < GameScreen.players.size(); i++) {
			GameCharacter c = (GameCharacter) GameScreen.players.elementAt(i);
			System.out.println("  " + c.getClass().getSimpleName() + " id=" + c.id + " type=" + c.type + " at " + c.posX + "," + c.posY + " hp=" + c.hp + "/" + c.maxHp + " mp=" + c.mp + " state=" + c.state + " dead=" + c.dead + " hidden=" + c.hidden + " spawning=" + c.spawning + " w=" + c.width + " h=" + c.height + " name=" + c.name + " speed=" + c.speed + " tx=" + c.targetX + " vx=" + c.velX + (c instanceof game.entity.Player ? " auto=" + ((game.entity.Player) c).autoMove : ""));
		}
	}

	@Test
	public void run() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		File shots = new File("/tmp/work/shots-i19");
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
			if (System.getProperty("i19.map") != null) {
				stub.server.Avatar a = server.findCharacter("hero");
				a.mapId = Integer.getInteger("i19.map");
				a.x = Integer.getInteger("i19.x", 300);
			}
			CommandSender.getInstance().enterGame();
			for (int i = 0; i < 300 && GameManager.currentHandler != GameManager.gameCache; i++) l.frame();
			l.frames(60);
			System.out.println("handler=" + GameManager.currentHandler + " player=" + GameScreen.player + " actors=" + GameScreen.players.size());
			for (int i = 0; i < GameScreen.players.size(); i++) {
				GameCharacter c = (GameCharacter) GameScreen.players.elementAt(i);
				System.out.println(" actor " + c.getClass().getSimpleName() + " id=" + c.id + " type=" + c.type + " at " + c.posX + "," + c.posY + " hp=" + c.hp + "/" + c.maxHp + " name=" + c.name + " speed=" + c.speed + " tx=" + c.targetX + " vx=" + c.velX + (c instanceof game.entity.Player ? " auto=" + ((game.entity.Player) c).autoMove : ""));
			}
			l.shot(shots, "w01");
			String script = System.getProperty("i19.script");
			if (script != null) {
				java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(script));
				String line;
				while ((line = in.readLine()) != null) { if (line.trim().equals("dump")) dump(); else if (line.trim().equals("hud")) { System.out.println("HUD layout=" + app.battle.GameHud.layoutMode + " A=" + app.battle.GameHud.skillAEnabled + " pos0=" + app.battle.GameHud.buttonPositions[0][0] + "," + app.battle.GameHud.buttonPositions[0][1] + " pos1=" + app.battle.GameHud.buttonPositions[1][0] + "," + app.battle.GameHud.buttonPositions[1][1] + " atk=" + app.battle.GameHud.attackButton.x + "," + app.battle.GameHud.attackButton.y + " main=" + app.battle.GameHud.skillButtonMain.x + "," + app.battle.GameHud.skillButtonMain.y + " sA=" + app.battle.GameHud.skillButtonA.x + "," + app.battle.GameHud.skillButtonA.y + " side=" + app.battle.GameHud.sideButton.x + "," + app.battle.GameHud.sideButton.y + " slotCount=" + game.entity.InventoryManager.slotCount + " touch=" + GameManager.touchMode + " hudEnabled=" + app.battle.GameHud.hudEnabled); } else if (line.startsWith("tele ")) { int n = Integer.parseInt(line.substring(5).trim()); for (int f = 0; f < n; f++) { l.frame(); if (game.effect.TeleportEntity.teleports.size() > 0) { game.effect.TeleportEntity t = (game.effect.TeleportEntity) game.effect.TeleportEntity.teleports.elementAt(0); System.out.println("T" + f + " mode=" + t.mode + " kind=" + t.kind + " pos=" + t.posX + "," + t.posY + " goal=" + t.goalX + "," + t.goalY + " vel=" + t.velX + "," + t.velY + " target=" + t.targetX + "," + t.targetY + " fin=" + t.finished + " actor=" + t.actor.posX + "," + t.actor.posY + " cam=" + GameScreen.camera.x + " now=" + GameManager.lastTimeMillis); } } } else if (line.startsWith("watch ")) { int n = Integer.parseInt(line.substring(6).trim()); for (int f = 0; f < n; f++) { l.frame(); StringBuilder b = new StringBuilder("W" + f); for (int i = 0; i < GameScreen.players.size(); i++) { GameCharacter c = (GameCharacter) GameScreen.players.elementAt(i); if (c.type >= 3 || c == GameScreen.focusActor) b.append(" [" + c.type + ":" + c.id + " " + c.posX + "," + c.posY + " vy" + c.velY + " st" + c.state + "]"); } System.out.println(b); } } else if (line.trim().equals("unhide")) { game.effect.TeleportEntity.teleports.removeAllElements(); GameScreen.player.hidden = false; app.protocol2.CommandDispatcher.queueMessages = false; } else if (line.startsWith("move ")) { String[] a = line.split(" "); GameScreen.player.setMoveTarget(Integer.parseInt(a[1]), Integer.parseInt(a[2])); } else if (line.trim().equals("attack")) { for (int f = 0; f < 300 && (GameScreen.player.attacking || GameScreen.player.skillRunner != null); f++) l.frame(); for (int f = 0; f < 300 && GameScreen.player.skillRunner == null; f++) { GameScreen.player.startAttack(); if (GameScreen.player.skillRunner == null) l.frame(); } System.out.println("ATTACK started=" + GameScreen.player.attacking); } else l.step(line.trim(), shots); }
				in.close();
			}
		} finally {
			server.stop();
		}
	}
}
