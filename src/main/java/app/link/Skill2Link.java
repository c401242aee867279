/*
 * A lazily created singleton that keeps no state of its own. It passes each quest object's state
 * change straight to CommandSender as one pick-object request.
 */
package app.link;

import app.protocol2.CommandSender;

/**
 * Reports state changes of quest objects to the server. A change is sent as a pick-object
 * request carrying the new state and the object's id.
 */
public class Skill2Link {
	private static Skill2Link instance;

	public static Skill2Link getInstance() {
		if (instance == null) {
			instance = new Skill2Link();
		}
		return instance;
	}

	public void onChange(byte state, int id) {
		CommandSender.getInstance().sendPickObject(state, id);
	}
}
