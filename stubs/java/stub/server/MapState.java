// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

import java.util.Vector;

/**
 * One map as the stand-in holds it: its table row, the NPCs on it, its monsters and what lies on
 * the ground.
 */
public class MapState {
	public int id;
	public Tables.MapT info;
	public Vector npcs = new Vector();
	public Vector mobs = new Vector();
	public Vector drops = new Vector();
	int nextDropId = 1;

	public MapState(Tables.MapT info) {
		this.id = info.id;
		this.info = info;
	}

	public Mob findMob(int id) {
		for (int i = 0; i < mobs.size(); i++) {
			Mob m = (Mob) mobs.elementAt(i);
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	public Npc findNpc(int template) {
		for (int i = 0; i < npcs.size(); i++) {
			Npc n = (Npc) npcs.elementAt(i);
			if (n.template == template) {
				return n;
			}
		}
		return null;
	}

	public Drop findDrop(int id) {
		for (int i = 0; i < drops.size(); i++) {
			Drop d = (Drop) drops.elementAt(i);
			if (d.id == id) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Drop ids are shorts on the wire; they run 1..30000 and then start again.
	 */
	int newDropId() {
		int id = nextDropId;
		nextDropId = nextDropId >= 30000 ? 1 : nextDropId + 1;
		return id;
	}
}
