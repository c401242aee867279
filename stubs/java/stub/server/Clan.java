// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A clan: name, tag, slogan, members (character ids) with their roles (0 leader, 1 deputy,
 * 2 elder, 3 member, as the client ranks them) and the gold each gave, treasury, a history of
 * what happened (with the open join requests in it), the chat, join requests and the clan bag.
 * Every 1000 gold in the treasury is a level.
 */
public class Clan {
	public static final int MAX_MEMBERS = 20;
	public static final int GOLD_PER_LEVEL = 1000;

	public int id;
	public String name;
	public String tag;
	public String slogan = "";
	public int gold;
	public Vector members = new Vector();
	public Hashtable roles = new Hashtable();
	/** Member id (Integer) to the gold it gave (Integer). */
	public Hashtable given = new Hashtable();
	/** Event records, oldest first. */
	public Vector history = new Vector();
	public Vector chat = new Vector();
	public Vector requests = new Vector();
	public Vector bag = new Vector();
	int nextEventId = 1;

	public Clan(int id, String name, String tag) {
		this.id = id;
		this.name = name;
		this.tag = tag;
	}

	public int roleOf(int avatarId) {
		Integer role = (Integer) roles.get(Integer.valueOf(avatarId));
		return role == null ? -1 : role.intValue();
	}

	public boolean hasMember(int avatarId) {
		return members.contains(Integer.valueOf(avatarId));
	}

	public int givenBy(int avatarId) {
		Integer gold = (Integer) given.get(Integer.valueOf(avatarId));
		return gold == null ? 0 : gold.intValue();
	}

	public int level() {
		return 1 + gold / GOLD_PER_LEVEL;
	}

	/**
	 * Adds what the actor did to the history; a request to join also stays there until it is
	 * answered.
	 */
	public Event record(Avatar actor, String text, boolean request) {
		Event e = new Event();
		e.id = nextEventId++;
		e.actorId = actor.id;
		e.actor = actor.name;
		e.role = roleOf(actor.id);
		e.time = System.currentTimeMillis();
		e.text = text;
		e.request = request;
		history.addElement(e);
		return e;
	}

	/** Takes the open request of that character out of the history. */
	public void dropRequest(int avatarId) {
		for (int i = history.size() - 1; i >= 0; i--) {
			Event e = (Event) history.elementAt(i);
			if (e.request && e.actorId == avatarId) {
				history.removeElementAt(i);
			}
		}
	}

	/** One line of the history: who did it (with the role then), when, and what. */
	public static class Event {
		public int id;
		public int actorId;
		public String actor;
		public int role;
		public long time;
		public String text;
		public boolean request;

		public String toString() {
			return actor + " " + text;
		}
	}
}
