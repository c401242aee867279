/*
 * Runs the client inside Robolectric as a device would, and gives tests and scripts one object
 * that starts the activity, steps frames and injects input. start writes the server list file and
 * then builds the activity. After that, each frame renders once into an 800 by 480 bitmap and
 * advances the main looper by 40 ms. Every input method puts frames between its events, so the
 * game sees each event on its own frame. The world-entry helpers chain login, character pick and
 * arrival waits, and run feeds a script line by line into step, which maps each command onto these
 * methods.
 */
package com.team.sttt;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import app.dialog.ContextMenu;
import app.dialog.InputDialog;
import app.ui.HudOverlay;
import app.util.Graphics;
import app.util.Image;
import app.util.ObjectList;
import app.util.ScreenView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StandInServer;

/**
 * The host's part of the start, under Robolectric: starts the stand-in server, points the client's
 * server list at it, creates GameMidlet, runs the frame loop that a device's draw thread would run,
 * and feeds input from a script (README). Holds no game logic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/** Game time of one frame: the draw thread aims at one frame every 40 ms. */
	static final int FRAME_MS = 40;

	/** The clock when the last frame ran (see frame). */
	static long lastFrameTime;

	/**
	 * Set by start; tests use it to reach the activity for key events, broadcasts and activity
	 * results, so it is null until start runs.
	 */
	public ActivityController<GameMidlet> controller;
	/**
	 * The target of every frame's onDraw and the source of shot's PNG; its size matches the 800 by
	 * 480 mdpi screen of the configuration.
	 */
	public Bitmap screen;
	public Canvas canvas;

	@Test
	public void run() throws Exception {
		// The script path has no default, while the shot folder falls back to target/shots and the
		// port to 0 when their properties are missing.
		String script = System.getProperty("launch.script");
		File shots = new File(System.getProperty("launch.shots", "target/shots"));
		StandInServer server = new StandInServer(Integer.getInteger("launch.port", 0));
		server.start();
		try {
			start(server.getPort());
			BufferedReader in = new BufferedReader(new FileReader(script));
			String line;
			// Every line is trimmed before step, so leading spaces do not hide a command or a
			// comment marker.
			while ((line = in.readLine()) != null) {
				step(line.trim(), shots);
			}
			in.close();
		} finally {
			server.stop();
		}
	}

	/** Writes the server list that SaveData loads, then lets Robolectric create the activity. */
	public void start(int port) throws IOException {
		// A one-entry list with the loopback host, ended by ",0"; port 5000 gives an entry whose
		// port field is 5000.
		start("LOCAL:127.0.0.1:" + port + ":0,0");
	}

	/** As start(port), with a whole server list ("name:host:port:flag,...,0"). */
	public void start(String serverList) throws IOException {
		// The file must exist before setup, because creating the activity is what loads the server
		// list.
		DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication()
				.openFileOutput("MAIN_ListServer", 0));
		out.writeUTF(serverList);
		out.close();
		// setup drives the activity through create, start and resume, so GameMidlet's statics such
		// as gameView exist once this returns.
		controller = Robolectric.buildActivity(GameMidlet.class).setup();
		screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
	}

	/**
	 * One frame, as the draw thread runs it, then a frame's game time on the main looper. A few real
	 * milliseconds let the network threads keep pace with the game's clock.
	 */
	public void frame() {
		// Robolectric sets its clock back at each test method while the app's statics (timers,
		// cooldowns, throttles) keep the times they read: a device's clock does not go back, so
		// tests sharing one world go on from the last time a frame saw.
		if (app.util.Log.currentTime() < lastFrameTime) {
			// The clock only moves forward here, so lastFrameTime never decreases across test
			// methods.
			SystemClock.setCurrentTimeMillis(lastFrameTime);
		}
		// Read after any correction, so it holds the time this frame runs at.
		lastFrameTime = app.util.Log.currentTime();
		GameMidlet.gameView.onDraw(canvas);
		// Advancing the paused main looper by FRAME_MS also moves Robolectric's clock, so anything
		// measured by it sees 40 ms per frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		try {
			// Real time for the network threads, which Robolectric's clock does not drive; an
			// interrupt is restored rather than swallowed.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** x and y are the game's own screen pixels; the view gets them zoomed. */
	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Game pixels are multiplied by zoomLevel: at zoom 2, a tap at (6, 55) reaches the view at
		// (12, 110).
		MotionEvent event = MotionEvent.obtain(now, now, action, x * Graphics.zoomLevel,
				y * Graphics.zoomLevel, 0);
		GameMidlet.gameView.onTouchEvent(event);
		event.recycle();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A frame between down and up lets the game see the press before the release, as it would
		// across two draws.
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** Taps the middle of a placed widget, where its checkClick looks for the touch. */
	public void tap(app.dialog.Widget w) {
		// posX and posY less the widget's offsets give its top-left corner on screen; adding half
		// the size aims at the centre.
		tap(w.posX - w.offsetX + w.width / 2, w.posY - w.offsetY + w.height / 2);
	}

	/** Gives a character the focus and touches it, then frames until its menu takes input. */
	public void talkTo(game.entity.GameCharacter actor) {
		app.battle.GameScreen.setFocus(actor);
		// The tap lands eight pixels above the character's position, in screen coordinates after
		// subtracting the camera.
		tap(actor.posX - app.battle.GameScreen.camera.x, actor.posY - 8 - app.battle.GameScreen.camera.y);
		// Up to 100 frames for menuScreen to accept input; the loop ends early once it does.
		for (int i = 0; i < 100 && !app.game.GameManager.menuScreen.acceptingInput; i++) {
			frame();
		}
	}

	/** Taps the grid cell of entry i of a bag-like panel, as it is scrolled. */
	public void tapCell(app.battle.ShopScreen panel, int i) {
		// step is one cell plus its padding. With cellSize 24, padding 2 and 5 columns, entry 7 is
		// in column 2, row 1, so it is tapped at anchorX + 2 + 52 + 12 and at anchorY + 2 + 26 +
		// 12 less the scroll position.
		int step = panel.cellSize + ContextMenu.iconPadding;
		tap(ContextMenu.anchorX + ContextMenu.iconPadding + i % panel.columnCount * step + panel.cellSize / 2,
				ContextMenu.anchorY + ContextMenu.iconPadding + i / panel.columnCount * step + panel.cellSize / 2 - panel.scrollBar.position);
		frames(3);
	}

	/** Taps row i of the tab strip left of the panel. */
	public void tapTab(int i) {
		// A row's height is half the first UI sprite's height minus one; the tap's x is half the
		// minimum margin to the left of the menu.
		int step = Image.getHeight(HudOverlay.uiSprites[0].data) / 2 - 1;
		tap(ContextMenu.menuLeft - ContextMenu.minLeftMargin / 2, ContextMenu.menuTop + 5 + step * i + step / 2);
		frames(3);
	}

	/** The widget with this label in a list of placed widgets. */
	public static app.dialog.Widget labelled(ObjectList widgets, String label) {
		for (int i = 0; i < widgets.size(); i++) {
			app.dialog.Widget w = (app.dialog.Widget) widgets.get(i);
			if (w != null && w.label.equals(label)) {
				return w;
			}
		}
		// The failure lists every label in the list, so the test's message shows what was there.
		throw new AssertionError("no " + label + " in " + labels(widgets));
	}

	/** The labels of a list of widgets, comma-separated. */
	public static String labels(ObjectList widgets) {
		String s = "";
		for (int i = 0; i < widgets.size(); i++) {
			app.dialog.Widget w = (app.dialog.Widget) widgets.get(i);
			// A null entry adds "null", which keeps positions visible; the separator is left off
			// before the first label.
			s += (i == 0 ? "" : ",") + (w == null ? null : w.label);
		}
		return s;
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		// Five evenly spaced moves use integer division: from y 220 to 60 they land at 188, 156,
		// 124, 92 and 60, each on its own frame.
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frame();
	}

	/** The back key as a device sends it: down, then up (GameMidlet.onKeyDown, onKeyUp). */
	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}

	/** Presses and releases a key (an Android key code, e.g. KeyEvent.KEYCODE_DPAD_RIGHT). */
	public void key(int keyCode) {
		// Calls the activity's key handlers directly, with a frame after each so that press and
		// release fall on separate frames.
		controller.get().onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frame();
		controller.get().onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frame();
	}

	/** Types into the text view that GameMidlet.showView shows. */
	public void type(String text) {
		ScreenView view = GameMidlet.pendingView;
		// Typing needs a shown text view, and a tap on a text field followed by some frames is
		// what brings one up.
		if (view == null) {
			throw new IllegalStateException("no text view is shown");
		}
		view.append(text);
		// The frame after appending lets the game take up the text, as textViewShownAndHidden
		// checks on the field.
		frame();
	}

	/** Types into the open input dialog's field and confirms with its button, under the field. */
	public void enter(String text) {
		InputDialog dialog = (InputDialog) app.game.GameManager.secondaryDialog;
		tap(dialog.textField.x + 5, dialog.textField.y + 5);
		type(text);
		// Done ends editing before the confirm tap, so the text view is gone when the button is
		// pressed.
		GameMidlet.pendingView.onEditorAction(GameMidlet.pendingView, EditorInfo.IME_ACTION_DONE, null);
		frames(3);
		// The confirm button is taken to be at the screen's horizontal middle, 35 pixels below the
		// field's top.
		tap(app.game.GameManager.halfWidth, dialog.textField.y + 35);
		frames(5);
	}

	/**
	 * Into the world as a user with a character goes: the stand-in holds account name (password
	 * "pw") with a character of that name and job standing on mapId at x; the login screen logs in
	 * (doLogin), the character list's pick sends its id (sendCharList), and the game screen shows
	 * the player. The frames run until the player stands on the map, with the loading screen gone.
	 */
	public void enterWorldAt(StandInServer server, String name, int job, int mapId, int x) {
		// The account gets the password "pw", which enterWorld later logs in with.
		stub.server.Avatar a = server.addCharacter(server.addAccount(name, "pw"), name, job);
		a.mapId = mapId;
		a.x = x;
		enterWorld(a);
	}

	/** A launcher started against server (start(port)) and into the world as enterWorldAt goes. */
	public static Launcher inWorldAt(StandInServer server, String name, int job, int mapId, int x) {
		Launcher l = started(server);
		l.enterWorldAt(server, name, job, mapId, x);
		return l;
	}

	/** A launcher started against server and into the world with a character the test has set up. */
	public static Launcher inWorld(StandInServer server, stub.server.Avatar a) {
		Launcher l = started(server);
		l.enterWorld(a);
		return l;
	}

	/** A launcher started against server (start(port)), at the program's first screen. */
	public static Launcher started(StandInServer server) {
		Launcher l = new Launcher();
		try {
			l.start(server.getPort());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return l;
	}

	/** As enterWorldAt, with a character the test has set up (its account's password "pw"). */
	public void enterWorld(stub.server.Avatar a) {
		String name = a.account.username;
		// First waits up to 400 frames for the login handler to become current, then five more
		// frames before logging in.
		for (int i = 0; i < 400 && app.game.GameManager.currentHandler != app.game.GameManager.uiHandler; i++) {
			frame();
		}
		frames(5);
		app.game.GameManager.uiHandler.doLogin(true, name, "pw");
		// Logging in fills the character list from the server; its first entry ends the wait, and
		// then the pick is sent by id.
		for (int i = 0; i < 200 && app.battle.SelectCharScreen.characters.size() == 0; i++) {
			frame();
		}
		app.protocol2.CommandSender.getInstance().sendCharList(a.id);
		// Waits until the game screen is current and a player exists; the loop checks both, since
		// either can come first.
		for (int i = 0; i < 400 && (app.game.GameManager.currentHandler != app.game.GameManager.gameCache || app.battle.GameScreen.player == null); i++) {
			frame();
		}
		// The arrival teleport (about 130 frames) ends with the player shown and the carrier gone.
		for (int i = 0; i < 400 && (app.battle.GameScreen.player == null || app.battle.GameScreen.player.hidden
				|| game.effect.TeleportEntity.teleports.size() > 0); i++) {
			frame();
		}
		frames(5);
	}

	public void shot(File dir, String name) throws IOException {
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// Quality 100 is ignored for PNG, which is lossless; the bitmap holds the last frame
		// drawn.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	void step(String line, File shots) throws IOException {
		if (line.length() == 0 || line.startsWith("#")) {
			return;
		}
		// The command is split from the rest only once, so "text" keeps its spaces in w[1], while
		// other commands read whitespace-separated numbers from a.
		String[] w = line.split("\\s+", 2);
		String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
		if (w[0].equals("tap")) {
			tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
		} else if (w[0].equals("drag")) {
			drag(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]),
					Integer.parseInt(a[3]));
		} else if (w[0].equals("key") && a[0].equals("back")) {
			back();
		} else if (w[0].equals("text")) {
			type(w[1]);
		} else if (w[0].equals("wait")) {
			frames(Integer.parseInt(a[0]));
		} else if (w[0].equals("shot")) {
			shot(shots, a[0]);
			System.out.println("shot " + new File(shots, a[0] + ".png"));
		} else {
			// An unknown line stops the script, and run's finally still stops the server.
			throw new IllegalArgumentException("unknown script line: " + line);
		}
	}
}
