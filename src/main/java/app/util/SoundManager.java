/*
 * Plays numbered music and sound effects from the app's assets. Music uses one MediaPlayer at a
 * time, prepared synchronously and replaced for each new track. Effects use a SoundPool of six
 * streams, which init must create before any effect or stopAll call. Effect samples load on first
 * use: the first request starts a load and marks it pending, and the load listener plays it when
 * it completes. Later requests play the cached sample id at once. The synchronized methods share
 * the class lock.
 */
package app.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Hashtable;

import com.team.sttt.GameMidlet;

import app.battle.GameScreen;
import app.game.GameManager;

/**
 * Music and sound effects by number. Music n is the asset "music/n.ogg", played by a
 * MediaPlayer; effect n is "sound/n.ogg", played by a SoundPool. A missing or unreadable file
 * plays nothing. Volumes are percent (0 to 100). The settings switch music and effects off
 * through musicOn and soundEffectsOn.
 */
public class SoundManager {
	public static boolean musicOn = true;
	public static boolean soundEffectsOn = true;
	public static int volume = 100;
	public static int defaultVolume = 100;
	/** Track and volume of the last music request, replayed when the activity resumes. */
	public static int lastSound = -1;
	public static int lastVolume = 100;
	/** Track playing now, -1 for none. Setting it to -1 lets the next request restart the same track. */
	public static int currentMusic = -1;
	/** Stream priorities of the effects: when all streams are busy, a higher one wins. */
	public static int clickSound = 1, defaultChannel = 1, defaultMode = 1, fxGroup = 1, channel = 1, currentSound = 1, sfxDefault = 1;

	private static MediaPlayer music;
	private static SoundPool pool;
	/** Effect number to SoundPool sample, 0 for a file that could not be loaded. */
	private static Hashtable samples = new Hashtable();
	private static int pendingSample;
	private static float pendingVolume;
	private static int pendingPriority;

	public static void init() {
		pool = new SoundPool.Builder().setMaxStreams(6).setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
		// An effect is loaded on its first request and played once its sample is ready.
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// status 0 means the load succeeded. A sample that is no longer pending finishes
				// loading silently and plays on its next request.
				if (status == 0 && sampleId == pendingSample) {
					soundPool.play(sampleId, pendingVolume, pendingVolume, pendingPriority, 0, 1f);
				}
			}
		});
	}

	/** Starts a music track; asking for the track already playing changes nothing. */
	public static synchronized void play(int musicId, int vol, boolean loop) {
		// Stored before the checks, so a request made while music is off, or for the track already
		// playing, is still remembered for resuming.
		lastSound = musicId;
		lastVolume = vol;
		// The check on currentMusic makes repeated requests free, but it also ignores a new vol or
		// loop for the track already playing.
		if (!musicOn || musicId < 0 || musicId == currentMusic) {
			return;
		}
		// The previous player is freed before the next file opens. If the new file fails, the old
		// music stays stopped and currentMusic stays -1.
		stopMusic();
		MediaPlayer player = null;
		try {
			AssetFileDescriptor fd = GameMidlet.assets.openFd("music/" + musicId + ".ogg");
			player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.setLooping(loop);
			// Converts percent to MediaPlayer's 0 to 1 scale: vol 60 gives 0.6 on both channels.
			player.setVolume(vol / 100f, vol / 100f);
			// prepare blocks the calling thread until the player is ready to start.
			player.prepare();
			player.start();
			music = player;
			currentMusic = musicId;
		} catch (Exception e) {
			// Releases a half-built player so that a failed track leaves no native player behind;
			// music stays null.
			if (player != null) {
				player.release();
			}
			Log.debug("no music " + musicId + ": " + e);
		}
	}

	public static void playMusic(int musicId, int vol, boolean loop) {
		play(musicId, vol, loop);
	}

	/**
	 * Plays an effect heard from world position (x, y): full volume at the player, fading to
	 * nothing one screen width away. x = -1 (interface sounds, or no player yet) plays at full
	 * volume. A negative soundId plays nothing.
	 */
	public static synchronized void play(int x, int y, int soundId, int priority) {
		if (!soundEffectsOn || soundId < 0) {
			return;
		}
		float vol = 1f;
		if (x >= 0 && GameScreen.player != null) {
			int distance = MathUtil.distance(x, y, GameScreen.player.posX, GameScreen.player.posY);
			// Fades in a straight line. On a 480 px screen, a sound 120 px away plays at 1 -
			// 120/480 = 0.75, and one 480 px or more away is skipped.
			vol = 1f - (float) distance / GameManager.screenWidth;
			if (vol <= 0f) {
				return;
			}
		}
		// The key is the effect number. A stored 0 marks a failed load, so a missing file is not
		// opened again on later requests.
		Integer sample = (Integer) samples.get(Integer.valueOf(soundId));
		if (sample == null) {
			int id = 0;
			try {
				// load only starts an asynchronous load; the sample cannot play until the listener
				// sees it complete.
				id = pool.load(GameMidlet.assets.openFd("sound/" + soundId + ".ogg"), 1);
			} catch (Exception e) {
				Log.debug("no sound " + soundId + ": " + e);
			}
			samples.put(Integer.valueOf(soundId), Integer.valueOf(id));
			// Only one sample is pending at a time. A newer first request replaces it, so on
			// completion the listener plays only the latest one.
			pendingSample = id;
			pendingVolume = vol;
			pendingPriority = priority;
		} else if (sample.intValue() != 0) {
			pool.play(sample.intValue(), vol, vol, priority, 0, 1f);
		}
	}

	public static void playSound(int x, int y, int soundId, int priority) {
		play(x, y, soundId, priority);
	}

	public static synchronized void stopMusic() {
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
		// Reset even when there is no player, so the next request for the same number starts the
		// track again.
		currentMusic = -1;
	}

	/** Stops the music and every effect; lastSound is kept so that the music can be resumed. */
	public static synchronized void stopAll() {
		stopMusic();
		// autoPause pauses every active effect stream. The MediaPlayer, however, is released, and
		// only a new play creates another one.
		pool.autoPause();
	}

	public static void stop() {
		stopAll();
	}
}
