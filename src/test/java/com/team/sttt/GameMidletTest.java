package com.team.sttt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.inputmethod.EditorInfo;

import app.dialog.Widget;
import app.game.GameManager;
import app.packet.Packet;
import app.ui.HudOverlay;
import app.util.Dialog;
import app.util.MathUtil;
import app.util.ScreenView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.team.sttt.bridge.ActivityBridge;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/**
 * GameMidlet's statics, each through the code that calls it or as a caller would: saved files,
 * the version wipe, the browser and SMS intents, the SMS manager, the text download, the
 * platform bridge and the text view laid over the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameMidletTest {

	StandInServer server;
	Launcher l;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		server.start();
		l = new Launcher();
	}

	@After
	public void tearDown() {
		// Cleared here rather than inside sendSms, so a failing assertion there cannot leave the
		// export check on for later tests.
		System.clearProperty("robolectric.validateReceiverExportFlags");
		server.stop();
	}

	/**
	 * writeUTF puts a two-byte big-endian length first, so "0.0.1" becomes 0, 5 followed by its
	 * five bytes; saved version files are compared in exactly this form.
	 */
	static byte[] utf(String s) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeUTF(s);
		d.close();
		return b.toByteArray();
	}

	static void writeAppFile(String name, byte[] data) throws IOException {
		// Mode 0 is Context.MODE_PRIVATE, which replaces any existing file of that name.
		OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0);
		out.write(data);
		out.close();
	}

	static boolean appFileExists(String name) {
		return RuntimeEnvironment.getApplication().getFileStreamPath(name).exists();
	}

	/** What SaveData and MathUtil save and load goes through writeFile/readFile. */
	@Test
	public void savedFiles() throws Exception {
		l.start(server.getPort());
		MathUtil.saveShorts("MAIN_test", new short[] {1, -2});
		// Shorts are written big-endian: 1 gives 0, 1 and -2 (0xFFFE) gives -1, -2.
		assertArrayEquals(new byte[] {0, 1, -1, -2}, GameMidlet.readFile("MAIN_test"));
		// A file that was never written loads as null rather than throwing.
		assertNull(MathUtil.loadBytes("MAIN_missing"));
	}

	/**
	 * Another saved version wipes the saved data at start (the server list and its index stay);
	 * the same version keeps it.
	 */
	@Test
	public void versionChangeDeletesOwnedFiles() throws Exception {
		// These files are seeded before start, since the version check runs while the activity is
		// created; the stored version must differ from GameMidlet.VERSION for the wipe to happen.
		writeAppFile("MAIN_gameversion", utf("0.0.1"));
		writeAppFile("MAIN_verdataItem", new byte[] {0, 3});
		writeAppFile("MAIN_IndexServer", new byte[] {0});
		l.start(server.getPort());
		assertFalse(appFileExists("MAIN_verdataItem"));
		assertTrue(appFileExists("MAIN_IndexServer"));
		assertTrue(appFileExists("MAIN_ListServer"));
		assertArrayEquals(utf(GameMidlet.VERSION), GameMidlet.readFile("MAIN_gameversion"));

		// Written again after start, when the saved version now equals VERSION, so a second check
		// must leave the file in place.
		writeAppFile("MAIN_verdataItem", new byte[] {0, 3});
		GameManager.saveData.checkGameVersion();
		assertTrue(appFileExists("MAIN_verdataItem"));
	}

	/** Starts the game and opens the login panel (the account button), as the user does. */
	void openLoginPanel() throws Exception {
		l.start(server.getPort());
		// Up to 400 frames for the start screens to hand over to the login handler; the loop ends
		// as soon as uiHandler is current.
		for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) {
			l.frame();
		}
		Widget account = GameManager.uiHandler.accountButton;
		l.tap(account.posX + account.width / 2, account.posY + account.height / 2);
		// The tap must move the login handler to screen state 1, which the tests that call this
		// rely on.
		assertEquals(1, GameManager.uiHandler.screenState);
	}

	/** The link on the login panel opens the browser; composeSms opens the SMS editor. */
	@Test
	public void browserAndSmsIntents() throws Exception {
		openLoginPanel();
		ShadowActivity activity = shadowOf(l.controller.get());
		Widget link = GameManager.uiHandler.skipButton;
		// The link sits at HudOverlay's right anchor, so its centre is that anchor plus half the
		// widget's size.
		l.tap(HudOverlay.anchorXRight + link.width / 2, HudOverlay.anchorYRight + link.height / 2);
		// getNextStartedActivity consumes the intent, so the SMS intent read below is the next one
		// started and not this one again.
		Intent browse = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://portal.example/matkhau", browse.getDataString());

		GameMidlet.composeSms("8088", "NAP 5");
		Intent sms = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:8088", sms.getDataString());
		assertEquals("NAP 5", sms.getStringExtra("sms_body"));
		assertTrue(sms.getBooleanExtra("compose_mode", false));
	}

	/** The text goes out through the SMS manager; the receiver hears the sent result. */
	@Test
	public void sendSms() throws Exception {
		l.start(server.getPort());
		// As Android 14 does for the target SDK: a receiver must say whether it is exported.
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		GameMidlet.sendSms("NAP 5", "8088");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("8088", sent.getDestinationAddress());
		assertEquals("NAP 5", sent.getText());

		// The pending intent handed to the SMS manager holds the broadcast the receiver waits for;
		// it is sent by hand with RESULT_OK, as a successful send would report.
		Intent result = shadowOf(sent.getSentIntent()).getSavedIntent();
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The receiver reports through System.out, so output is captured here and the original
		// stream is restored in finally even if the broadcast throws.
		System.setOut(new PrintStream(log, true));
		try {
			l.controller.get().sendOrderedBroadcast(result, null, null, null, Activity.RESULT_OK, null, null);
			// Ordered broadcasts are delivered on the main looper; idling it runs the receiver
			// before the log is read.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(console);
		}
		assertTrue(log.toString().contains("I ok"));
	}

	/** The body of a URL (its first character dropped), and null for a failed request. */
	@Test
	public void downloadText() throws Exception {
		l.start(server.getPort());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The body starts with a byte order mark, the first character that downloadText
				// drops, so the result is only the text after it.
				byte[] body = "\uFEFFxin chao".getBytes("UTF-8");
				// Any path but /news gets status 404 with the same body, so the null result shows
				// that the status decides, not the body.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/news") ? 200 : 404, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			assertEquals("xin chao", GameMidlet.downloadText(base + "/news"));
			assertNull(GameMidlet.downloadText(base + "/missing"));
		} finally {
			http.stop(0);
		}
		// Once the server has stopped, the request cannot connect and downloadText again returns
		// null.
		assertNull(GameMidlet.downloadText(base + "/news"));
	}

	/**
	 * Through the bridge: texts go out and come in only while the network runs, queued texts are
	 * shown by the handler message, and only request 1002's result reaches it.
	 */
	@Test
	public void activityBridge() throws Exception {
		l.start(server.getPort());
		ActivityBridge bridge = ActivityBridge.getInstance();
		Packet in = new Packet((byte) 0, utf("chao ban"));
		// Until networkState is set to running, both directions are ignored: nothing is sent and
		// nothing is queued.
		GameMidlet.sendMessage("dropped");
		GameMidlet.onNetworkMessage(in);
		assertEquals(0, bridge.sentTexts.size());
		assertEquals(0, bridge.pendingTexts.size());

		GameMidlet.networkState = GameMidlet.STATE_RUNNING;
		GameMidlet.sendMessage("xin chao");
		assertEquals("xin chao", bridge.sentTexts.elementAt(0));
		GameMidlet.onNetworkMessage(in);
		// The handler message takes the queued text and shows it as a toast; an empty Message is
		// enough to trigger that.
		GameMidlet.onHandlerMessage(Message.obtain());
		assertEquals("chao ban", ShadowToast.getTextOfLatestToast());

		Intent data = new Intent();
		// A result for request 1001 must leave the bridge untouched; only 1002 stores its code and
		// data.
		l.controller.get().onActivityResult(1001, Activity.RESULT_OK, data);
		assertFalse(bridge.hasResult);
		l.controller.get().onActivityResult(1002, Activity.RESULT_OK, data);
		assertEquals(Activity.RESULT_OK, bridge.lastResultCode);
		assertEquals(data, bridge.lastResultData);
	}

	/** A tapped text field gets its text view over the game; ending the editing removes it. */
	@Test
	public void textViewShownAndHidden() throws Exception {
		openLoginPanel();
		Dialog field = GameManager.uiHandler.usernameField;
		l.tap(field.x + field.width / 2, field.y + field.height / 2);
		// The text view is added on a frame after the tap, so frames run until scrollContent has a
		// child, up to 50.
		for (int i = 0; i < 50 && GameMidlet.scrollContent.getChildCount() == 0; i++) {
			l.frame();
		}
		ScreenView view = GameMidlet.pendingView;
		assertNotNull(view);
		assertEquals(view, GameMidlet.scrollContent.getChildAt(0));
		l.type("an");
		assertEquals("an", field.getText());

		// Sending the Done action ends editing; removing the view takes frames, so the loop waits
		// for pendingView to clear.
		view.onEditorAction(view, EditorInfo.IME_ACTION_DONE, null);
		for (int i = 0; i < 50 && GameMidlet.pendingView != null; i++) {
			l.frame();
		}
		assertNull(GameMidlet.pendingView);
		assertEquals(0, GameMidlet.scrollContent.getChildCount());
	}
}
