/*
 * A singleton, created on first use, that game code and the activity share. The activity attaches
 * and detaches itself; a result arrives through handleResult and is marked by hasResult. sendText
 * and showText only append to lists. processPending empties pendingTexts into toasts while holding
 * the same lock that showText takes.
 */
package com.team.sttt.bridge;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.util.ObjectList;

/**
 * Bridge between the game and the platform side of the activity. It keeps the attached activity,
 * the last result delivered for request code 1002, the texts the game sends out, and the texts
 * waiting to be shown. Shown texts are queued from any thread and put on screen by
 * processPending, which runs on the activity's main thread.
 */
public class ActivityBridge {
	public static final int REQUEST_CODE = 1002;

	private static ActivityBridge instance;

	public Activity activity;
	public int lastResultCode;
	public Intent lastResultData;
	public boolean hasResult;
	public ObjectList sentTexts = new ObjectList("ActivityBridge sentTexts");
	public ObjectList pendingTexts = new ObjectList("ActivityBridge pendingTexts");

	public static ActivityBridge getInstance() {
		if (instance == null) {
			instance = new ActivityBridge();
		}
		return instance;
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only the activity that is attached is let go; detaching another one changes nothing.
	 */
	public void detach(Activity activity) {
		// Compares identity, so a late detach from an old activity does not clear a newer one that
		// has already attached.
		if (this.activity == activity) {
			this.activity = null;
		}
	}

	/**
	 * Result of the activity started with REQUEST_CODE.
	 */
	public void handleResult(int resultCode, Intent data) {
		this.lastResultCode = resultCode;
		this.lastResultData = data;
		// Nothing here clears hasResult; a later result overwrites the earlier code and data.
		this.hasResult = true;
	}

	public synchronized void sendText(String text) {
		this.sentTexts.addElement(text);
	}

	public synchronized void showText(String text) {
		this.pendingTexts.addElement(text);
	}

	/**
	 * Shows every queued text as a toast on the attached activity, oldest first. Without an
	 * activity the texts stay queued.
	 */
	public synchronized void processPending() {
		if (this.activity == null) {
			return;
		}
		while (this.pendingTexts.size() > 0) {
			// Takes the head each time, so texts appear in the order showText queued them.
			String text = (String) this.pendingTexts.elementAt(0);
			this.pendingTexts.removeElementAt(0);
			Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
		}
	}
}
