/*
 * Android activity that hosts the game. onCreate lays out the GameManager view under a scroll
 * container for overlay views, wires CommandDispatcher, Account and CommandSender together,
 * disables the keyguard and holds a dim wake lock. Key events become MIDlet-style key codes for
 * the game view. Overlays are changed by storing a pending action and view in static fields, then
 * starting a thread that posts to messageHandler, which applies them in processPendingAction.
 * Static helpers cover private file storage, HTTP text download, SMS and URL intents.
 */
package com.team.sttt;

import app.dialog.MainMenu;
import app.game.GameManager;
import app.packet.Account;
import app.packet.Packet;
import app.protocol2.CommandDispatcher;
import app.protocol2.CommandSender;
import app.protocol2.SessionStarter;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.ScreenView;
import app.util.SoundManager;

import com.team.sttt.bridge.ActivityBridge;

import core.SystemEvents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GameMidlet extends Activity implements Runnable {

	public static boolean paused;

	public static RelativeLayout mainLayout;

	public static ScrollView scrollView;

	public static RelativeLayout scrollContent;

	public static AssetManager assets;

	public static Vibrator vibrator;

	public static GameMidlet instance;
	public static GameManager gameView;
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_LOADING = 1;
	public static final byte STATE_RUNNING = 2;
	public static final byte ACTION_NONE = 0;
	public static final byte ACTION_SHOW = 1;
	public static final byte ACTION_HIDE = 2;
	public static final byte ACTION_CLEAR = 3;
	public static final byte ACTION_REFRESH = 4;
	/**
	 * Has the same value 1 as ACTION_SHOW, so processPendingAction handles it exactly like
	 * ACTION_SHOW.
	 */
	public static final byte ACTION_SHOW_ALT = 1;
	public static ScreenView pendingView;

	public static String VERSION = "0.1.7";
	
	private Handler messageHandler;
	
	public static ObjectList messageQueue;
	
	/**
	 * Pre-increments, so the first id after a reset is 1; onDestroy sets the counter back to 0.
	 */
	public static int nextId() {
		idCounter++;
		return idCounter;
	}
	
	public static int idCounter = 0;
	
	public static boolean soundEnabled = false;
	public static boolean debugMode = false;
	protected PowerManager.WakeLock wakeLock;
	/**
	 * sendMessage and onNetworkMessage act only while this is STATE_RUNNING.
	 */
	public static byte networkState = STATE_IDLE;
	public static byte pendingAction = ACTION_NONE;
	public static int pendingActionType = ACTION_NONE;
	static {
		messageQueue = new ObjectList();
		
	}
	public GameMidlet() {
		// A no-argument Handler binds to the looper of the thread that builds the activity. Every
		// message it receives, whatever its content, runs processPendingAction on that thread.
		messageHandler = new Handler() {
			public void handleMessage(final Message message) {
				processPendingAction();
			}
			
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// permitAll turns off StrictMode's thread checks, so disk or network calls made on the UI
		// thread are not flagged.
		if (Build.VERSION.SDK_INT > 8)
			StrictMode
					.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
							.permitAll().build());
		assets=getAssets();
		instance=this;
		// GameManager is built after instance is set, because GameSurface's constructor reads
		// GameMidlet.instance to get the window size.
		gameView = new GameManager(this);
		// Wiring order: the dispatcher uses the shared SessionStarter, Account delivers received
		// packets to the dispatcher, and CommandSender reports to Account.
		CommandDispatcher.getInstance().setSessionStarter(SessionStarter.getInstance());
		Account.getInstance().setPacketSink(CommandDispatcher.getInstance());
		CommandSender.getInstance().setListener(Account.getInstance());
		
		mainLayout = new RelativeLayout(this);
		// The game view is added first, so the scroll view added next lies above it and overlay
		// views appear on top.
		mainLayout.addView(gameView);
		scrollView = new ScrollView(this);
		GameMidlet.scrollContent = new RelativeLayout(this);
		scrollView.addView(GameMidlet.scrollContent);
		mainLayout.addView(scrollView);
		setContentView(mainLayout);

		mainLayout.setFocusable(true);
		mainLayout.setFocusableInTouchMode(true);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		GameMidlet.scrollContent.setFocusable(true);
		GameMidlet.scrollContent.setFocusableInTouchMode(true);

		
		
		// The keyguard is disabled and a screen-dim wake lock is held for the activity's life;
		// onDestroy releases the lock.
		KeyguardManager.KeyguardLock lock;
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		lock = km.newKeyguardLock("keyguard");
		lock.disableKeyguard();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
		
		try {
			// A failure to attach the bridge is printed and otherwise ignored, so the activity
			// still starts.
			com.team.sttt.bridge.ActivityBridge.getInstance().attach(this);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Sends the text with no user step. sentPI broadcasts the SMS_SENT action when sending
	 * finishes, and a new receiver registered on each call logs the result code. Result codes not
	 * listed below produce no log.
	 */
	public static void sendSms(final String content,final  String phone) {
		String SENT = "SMS_SENT";

		// From API 31 a PendingIntent must say whether it is mutable.
		PendingIntent sentPI = PendingIntent.getBroadcast(GameManager.context, 0,
				new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);

		// ---when the SMS has been sent---
		 
		BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context arg0, Intent arg1) {
						switch (getResultCode()) {
						case Activity.RESULT_OK:
							Log.info("ok");
							break;
						case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						case SmsManager.RESULT_ERROR_NO_SERVICE:
						case SmsManager.RESULT_ERROR_NULL_PDU:
						case SmsManager.RESULT_ERROR_RADIO_OFF:
							Log.info("fail");
							break;
						}
					}
				};
		// From API 33 a receiver says whether other apps may reach it (API 34 requires it); the sent
		// result comes through this app's own PendingIntent.
		if (Build.VERSION.SDK_INT >= 33)
			GameManager.context.registerReceiver(receiver, new IntentFilter(SENT), Context.RECEIVER_NOT_EXPORTED);
		else
			GameManager.context.registerReceiver(receiver, new IntentFilter(SENT));

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phone, null, content, sentPI, null);

	}

	@Override
	public void onPause() {
		
		// Music is stopped whenever the activity leaves the foreground, and onResume restarts the
		// last sound at its last volume.
		SoundManager.stop();
		super.onPause();
		
	}

	@Override
	public void onResume() {
		SoundManager.play(SoundManager.lastSound, SoundManager.lastVolume, true);
		super.onResume();
	}
	@Override
	public void onStop() {
		SoundManager.stop();
		super.onStop();
	}
	/**
	 * Back is forwarded to the current handler. Other keys go to the game's key map as the
	 * MIDlet's key codes (toGameKey). False is returned for every key, so each key is reported as
	 * unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			// Stays true until the matching onKeyUp clears it, so code reading SystemEvents sees
			// the key as held.
			SystemEvents.backPressed = true;
			if (GameManager.currentHandler != null) {
				GameManager.currentHandler.onBackKey();
			}
			break;
		default:
			int gameKey = toGameKey(keyCode, event);
			// A code of 0 means the key types no character and has no D-pad or delete mapping, so
			// the game gets no event.
			if (gameKey != 0 && gameView != null) {
				gameView.onKeyTyped(gameKey);
			}
			break;
		}
		return false;
	}

	/**
	 * The MIDlet's code of a key: the D-pad as -1 up, -2 down, -3 left, -4 right, -5 fire;
	 * delete as 8; any other key as the character it types (0 when it types none).
	 */
	static int toGameKey(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return -5;
		case KeyEvent.KEYCODE_DEL:
			return 8;
		}
		return event.getUnicodeChar();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SystemEvents.backPressed = false;
		} else {
			int gameKey = toGameKey(keyCode, event);
			if (gameKey != 0 && gameView != null) {
				gameView.onKeyReleased(gameKey);
			}
		}
		return false;
	}

	public void exitGame() {
		// Calls the lifecycle method directly instead of finish().
		onDestroy();
	}
	@Override
	public void onDestroy() {
		// Requires onCreate to have run, because the wake lock is created there.
		wakeLock.release();
		idCounter = 0;
		// Ends the app's whole process.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
		com.team.sttt.bridge.ActivityBridge.getInstance().detach(this);
	}
	
	public int getMusicVolume() {
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 1002 is passed to the bridge; every result also reaches the
		// superclass.
		if (requestCode == 1002) {
			int result = resultCode;
			ActivityBridge.getInstance().handleResult(result, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The action and view are static, so two calls made before the handler runs keep only the last
	 * pair.
	 */
	public void showView(final int action, final ScreenView view) {
		GameMidlet.pendingActionType = action;
		GameMidlet.pendingView = view;
		new Thread(this).start();
	}

	
	public void hideView() {
		if (GameMidlet.pendingView == null) {
			return;
		}
		// 2 is ACTION_HIDE. It reuses the stored pendingView, which the early return above
		// guarantees is non-null.
		GameMidlet.pendingActionType = 2;
		new Thread(this).start();
	}

	@Override
	public void run() {
		// The worker thread prepares a looper but never loops; it only posts one message to
		// messageHandler and ends.
		Looper.prepare();
		messageHandler.sendEmptyMessage(0);
	}

	/**
	 * Runs on messageHandler's thread. Every case resets pendingActionType to ACTION_NONE, so an
	 * extra message does nothing. CLEAR forgets the view without removing it from the layout.
	 * REFRESH confirms the menu selection but, unlike HIDE, leaves MainMenu.paused set.
	 */
	public void processPendingAction() {
		if (pendingActionType == ACTION_NONE)
			return;
		switch (pendingActionType) {
		case ACTION_SHOW: {
			scrollContent.addView(pendingView);
			pendingActionType = ACTION_NONE;
			pendingView.requestFocus();
			pendingView.setFocusable(true);
			pendingView.setFocusableInTouchMode(true);
			InputMethodManager mgr = (InputMethodManager) GameManager.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Asks the input method to show the soft keyboard for the added view.
			mgr.showSoftInput(pendingView, 0);
			break;
		}
		case ACTION_HIDE:
			scrollContent.removeView(pendingView);
			pendingActionType = ACTION_NONE;
			pendingView = null;

			if (MainMenu.paused) {
				MainMenu.getInstance().confirmSelection();
				MainMenu.paused = false;
			}
			break;
		case ACTION_CLEAR:
			pendingActionType = ACTION_NONE;
			pendingView = null;
			break;
		case ACTION_REFRESH:
			pendingActionType = ACTION_NONE;

			if (MainMenu.paused) {
				MainMenu.getInstance().confirmSelection();
			}
			break;
		}
	}

	/**
	 * Reads an app-private file in 1024-byte chunks. A missing file or any read error gives null,
	 * and an empty file gives a zero-length array.
	 */
	public static final byte[] readFile(String fileName) {

		FileInputStream stream;
		byte[] data = null;
		try {
			stream = GameManager.activity.openFileInput(fileName);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			int nRead;
			byte[] readData = new byte[1024];

			while ((nRead = stream.read(readData)) != -1) {
				buffer.write(readData, 0, nRead);
			}

			data = buffer.toByteArray();
			if (stream != null) {
				stream.close();
				return data;
			} else
				return null;
		} catch (Exception e) {
			return null;
		}

	}
	
	public static final void writeFile(String fileName, byte[] data) {

		FileOutputStream stream;
		try {
			// MODE_PRIVATE replaces any existing content. Write errors are ignored, so callers
			// cannot tell whether the write succeeded.
			stream = GameManager.activity.openFileOutput(fileName, MODE_PRIVATE);
			stream.write(data);
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {

		}
	}
	
	public static void openUrl(String url) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.setData(Uri.parse(url));
		GameManager.activity.startActivity(mIntent);
	}
	
	/**
	 * Deletes each file in the private files directory whose name MathUtil.isNonConfigKey accepts
	 * and keeps the others. list() returns null if the directory cannot be read.
	 */
	public static void deleteOwnedFiles() {
		String[] list = GameManager.context.getFilesDir().list();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			if (MathUtil.isNonConfigKey(list[i])) {
				File file = GameManager.context.getFileStreamPath(list[i]);
				file.delete();
			}
		}
	}

	/**
	 * Only opens the SMS composer with number and body filled in; the user decides whether to
	 * send.
	 */
	public static void composeSms(String number, String message) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("smsto:" + number));
		sendIntent.putExtra("sms_body", message);
		sendIntent.putExtra("compose_mode", true);
		GameManager.activity.startActivity(sendIntent);
	}
	
	/**
	 * The last connection opened by openHttpStream; downloadText disconnects it after reading.
	 */
	static HttpURLConnection connection;
	/**
	 * Reads the body in 4096-byte chunks, decodes it with the platform default charset and drops
	 * the first character, so a body "Xabc" returns "abc". When openHttpStream returns null, the
	 * read throws and null is returned. An empty body also returns null, because substring(1)
	 * throws.
	 */
	public static String downloadText(String url) {
		try {
			InputStream stream = openHttpStream(url);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			int nRead;
			byte[] readData = new byte[4096];

			while ((nRead = stream.read(readData)) != -1) {
				buffer.write(readData, 0, nRead);
			}

			byte[] data = buffer.toByteArray();
			if (stream != null) {
				stream.close();
				connection.disconnect();
				return new String(data).substring(1);
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Issues a GET that follows redirects and returns the body stream only for status 200. Other
	 * statuses and I/O errors give null, and the connection stays in the static field.
	 */
	private static InputStream openHttpStream(String urlString) {
		InputStream in = null;
		int response = -1;

		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();

			if (!(conn instanceof HttpURLConnection))
				throw new IOException("URL is not an Http URL");
			connection = (HttpURLConnection) conn;
			connection.setAllowUserInteraction(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("GET");
			connection.connect();
			response = connection.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
                return in;
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e2) {
			
			e2.printStackTrace();
		}
		return null;
	}
	
	
	public static void sendMessage(String message) {
		if (networkState == STATE_RUNNING) {
			ActivityBridge.getInstance().sendText(message);
		}
	}public static void onGameEvent() {
	}

	/**
	 * Reads one UTF string from the packet and passes it to the bridge only while networkState is
	 * STATE_RUNNING. Read errors are silently dropped.
	 */
	public static void onNetworkMessage(Packet packet) {
		try {
			if (networkState == STATE_RUNNING) {
				DataInputStream in = packet.getInput();
				String m = in.readUTF();
				Log.info(m);
				ActivityBridge.getInstance().showText(m);
			}
			return;
		} catch (Exception e) {
			return ;
		}
	}
	@SuppressLint("NewApi")
	public void onSurfaceResize() {
		
	}
	@SuppressLint("NewApi")
	public void onSurfaceReady() {

	}
	/**
	 * Ignores the message content and asks the bridge to process its pending work; any exception
	 * is swallowed.
	 */
	public static void onHandlerMessage(final Message message) {
		try {
			ActivityBridge.getInstance().processPending();
		} catch (Exception e) {

		}
	}
	public static String substring2(String s, int i, int j) {
		return s.substring(i, j);
	}
}
