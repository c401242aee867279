// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

/**
 * Something lying on a map: drop type (3 item, 4 potion, 5 gold, 6 quest item), the template and
 * amount it gives (gold: the amount), where it lies and when it vanishes.
 */
public class Drop {
	public int id;
	public int type;
	public int kind;
	public int templateId;
	public int amount;
	public int x;
	public int y;
	public long expiresAt;
	public String name;

	public Drop(int id, int type, int kind, int templateId, int amount, int x, int y, long expiresAt, String name) {
		this.id = id;
		this.type = type;
		this.kind = kind;
		this.templateId = templateId;
		this.amount = amount;
		this.x = x;
		this.y = y;
		this.expiresAt = expiresAt;
		this.name = name;
	}
}
