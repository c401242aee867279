// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A clan: name, tag, slogan, members (character ids) with their roles (0 leader, 1 officer,
 * 2 member, 3 elder), treasury, a history of what happened, the chat, join requests and the
 * clan bag.
 */
public class Clan {
	public int id;
	public String name;
	public String tag;
	public String slogan = "";
	public int gold;
	public Vector members = new Vector();
	public Hashtable roles = new Hashtable();
	public Vector history = new Vector();
	public Vector chat = new Vector();
	public Vector requests = new Vector();
	public Vector bag = new Vector();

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
}
