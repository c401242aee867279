/*
 * Starts a session by showing a list dialog, and reopens the global dialog when CommandDispatcher
 * closes a session.
 */
package app.protocol2;

import app.game.GameManager;
import app.ui.Strings;
import app.util.ObjectList;

public class SessionStarter {
	public static SessionStarter instance;
	public static SessionStarter getInstance() {
		if (instance == null)
			instance = new SessionStarter();
		return instance;
	}
	public SessionStarter() {
	}
	public void reset() {
	}
	public void launch() {
		// a pending launch parameter longer than 10 characters replaces the default one, once
		String serverParam = Strings.defaultLaunchParam;
		if (GameManager.pendingMessage != null && GameManager.pendingMessage.length() > 10) {
			serverParam = GameManager.pendingMessage;
			// Clearing to an empty string rather than null makes the length check fail next time,
			// so later launches use the default.
			GameManager.pendingMessage = "";
		}
		ObjectList args = new ObjectList();
		// The dialog receives a one-element argument list holding the cached commandRetry value.
		args.addElement(GameManager.gameCache.commandRetry);
		GameManager.showListDialog(serverParam, args, false, false);
	}
	public static void resumeGame() {
		GameManager.showGlobalDialog();
	}
}
