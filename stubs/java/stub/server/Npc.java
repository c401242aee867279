// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

/**
 * An NPC standing on a map (from Tables.NPCS).
 */
public class Npc {
	public Tables.NpcT info;
	public int id;
	public int template;
	public int x;
	public int y;

	public Npc(Tables.NpcT info, int y) {
		this.info = info;
		this.id = info.id;
		this.template = info.template;
		this.x = info.x;
		this.y = y;
	}
}
