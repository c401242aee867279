package com.team.sttt;

import stub.server.StandInServer;
import app.game.GameManager;
import app.util.MathUtil;
import app.util.SoundManager;
import app.battle.GameHud;
import app.battle.GameScreen;

/** scratch hooks for I25Scratch */
class Eval {
	static Launcher l;
	static void run(String what, StandInServer server) throws Exception {
		System.out.println("EVAL " + what);
		if (what.equals("restart")) {
			GameScreen.initialized = false; SoundManager.musicOn = true; SoundManager.soundEffectsOn = true; app.dialog.SettingsScreen.soundOn = true; GameMidlet.debugMode = false; GameHud.cornerButtonOn = false;
			l.controller.pause().stop().destroy();
			l.start(server.getPort());
			for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) l.frame();
			System.out.println("restarted handler=" + GameManager.currentHandler);
		}
		String[] w = what.split(" ");
		if (w[0].equals("npc")) {
			app.protocol2.CommandSender.getInstance().sendNpcOption(Short.parseShort(w[1]), Byte.parseByte(w[2]), (byte) 1);
		}
		if (w[0].equals("jar")) {
			app.ui.JarManager j = GameHud.jarManager;
			System.out.println("JAR mgr=" + j + " quaySo=" + (GameScreen.player == null ? "-" : "" + GameScreen.player.quaySo) + " jarMode=" + GameHud.jarMode + " player=" + GameScreen.player.posX + "," + GameScreen.player.posY);
			if (j != null) {
				for (String f : new String[] {"left", "top", "width", "count", "jars", "forceStop", "idleTicks"}) {
					java.lang.reflect.Field fl = j.getClass().getDeclaredField(f); fl.setAccessible(true);
					System.out.print(" " + f + "=" + fl.get(j));
				}
				System.out.println(" img=" + app.ui.JarManager.jarImage + " slot=" + app.ui.JarManager.slotIcon + " cam=" + GameScreen.camera.x + "," + GameScreen.camera.y);
			}
		}
		if (what.equals("probe")) {
			((GameManager) GameMidlet.gameView).graphics = new ProbeGraphics();
			ProbeGraphics.on = true;
			l.frame();
			ProbeGraphics.on = false;
		}
		if (what.equals("config")) {
			byte[] b = MathUtil.loadBytes("MAIN_CONFIG");
			System.out.println("MAIN_CONFIG=" + (b == null ? "null" : java.util.Arrays.toString(b)) + " low=" + java.util.Arrays.toString(MathUtil.loadBytes("isLowDevice")));
			System.out.println("statics init=" + GameScreen.initialized + " music=" + SoundManager.musicOn + " fx=" + SoundManager.soundEffectsOn + " snd=" + app.dialog.SettingsScreen.soundOn + " low=" + GameMidlet.debugMode + " corner=" + GameHud.cornerButtonOn);
		}
	}
}
