// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

/**
 * One bag, chest or equipment entry: its wire kind (1 potion, 2 item, 3 quest item), template,
 * the per-character instance id the client sends back (subId), the stack size and, for items,
 * the enchant level and the enchant exp gathered towards the next level.
 */
public class Item {
	public int kind;
	public int templateId;
	public int subId;
	public int amount;
	public int plus;
	public int exp;
	/** What it costs while it lies on its owner's stall (G 34). */
	public int price;

	public Item(int kind, int templateId, int subId, int amount) {
		this.kind = kind;
		this.templateId = templateId;
		this.subId = subId;
		this.amount = amount;
	}

	/**
	 * Potions and quest items stack; items do not.
	 */
	public boolean stacks() {
		return kind != Tables.KIND_ITEM;
	}

	public String toString() {
		return Tables.nameOf(kind, templateId) + " x" + amount;
	}
}
