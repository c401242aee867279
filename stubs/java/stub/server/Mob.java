// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

/**
 * A monster on a map: its id, template, spot, hit points, and when a dead one comes back.
 */
public class Mob {
	public int id;
	public int template;
	public int mapId;
	public int x;
	public int y;
	public int hp;
	public int maxHp;
	public boolean alive = true;
	public long respawnAt;
	public int kills;

	public Mob(int id, int template, int mapId, int x, int y, int hp) {
		this.id = id;
		this.template = template;
		this.mapId = mapId;
		this.x = x;
		this.y = y;
		this.hp = hp;
		this.maxHp = hp;
	}
}
