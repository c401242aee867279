// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A character: what the client shows of it (id, name, job, gender, level, body parts) and what
 * the stand-in keeps for it: where it stands, hit points, money, bag, chest, equipment, skills,
 * quests, clan, PvP flag and marriage.
 */
public class Avatar {
	public int id;
	public String name;
	public int job;
	public int gender;
	public int level = 1;
	public int exp;
	public short[] parts;
	public int mapId = Tables.HOME_MAP;
	public int zone;
	public int x;
	public int y;
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int gold;
	public int bagCapacity = Tables.CAPACITY_BAG;
	public int chestCapacity = Tables.CAPACITY_CHEST;
	public Vector bag = new Vector();
	public Vector chest = new Vector();
	public Vector equipment = new Vector();
	/** Skill group id (Integer) to its star level (Integer). */
	public Hashtable skills = new Hashtable();
	/** Points left to learn or raise active skills and passive skills: one of each per level. */
	public int skillPoints;
	public int passivePoints;
	public Vector quests = new Vector();
	public Vector doneQuests = new Vector();
	/** Daily quests returned: quest id (Integer) to the day (Long, days since 1970) of the return. */
	public Hashtable dailyDone = new Hashtable();
	public Vector usedCodes = new Vector();
	public Clan clan;
	public int pkFlag = -1;
	/** Energy gauge (0..Tables.MAX_ENERGY) and when a running overpower ends (0: none). */
	public int energy;
	public long overpowerUntil;
	public int marriedTo;
	public int marriageStatus;
	/** The vendor stall (G 34): its goods (each with its price), whether it is open, its call, and
	 * the takings not collected yet. */
	public Vector stall = new Vector();
	public boolean selling;
	public String stallCall = "";
	public int takings;
	/** The captcha (G 14): kills so far, the slot that answers the picture shown (-1: none open)
	 * and the creatures (Drop) offered for the follower to take. */
	public int kills;
	public int captchaAnswer = -1;
	public Vector captchaGifts = new Vector();
	public Account account;
	Session session;

	public Avatar(int id, String name, int job) {
		this.id = id;
		this.name = name;
		this.job = job;
		this.parts = Tables.jobParts(job);
		skills.put(Integer.valueOf(job * 100 + 1), Integer.valueOf(1));
		updateStats();
		hp = maxHp;
		mp = maxMp;
	}

	public void updateStats() {
		maxHp = 100 + level * 20;
		maxMp = 50 + level * 10;
	}

	public boolean isOnline() {
		return session != null;
	}

	/**
	 * The smallest instance id not in use in the bag, chest, equipment or stall. They stay under
	 * 128, because the unequip request carries the id as a byte.
	 */
	int freeSubId() {
		for (int id = 1; ; id++) {
			if (find(bag, id) == null && find(chest, id) == null && find(equipment, id) == null && find(stall, id) == null) {
				return id;
			}
		}
	}

	static Item find(Vector list, int subId) {
		for (int i = 0; i < list.size(); i++) {
			Item it = (Item) list.elementAt(i);
			if (it.subId == subId) {
				return it;
			}
		}
		return null;
	}

	static Item find(Vector list, int kind, int subId) {
		Item it = find(list, subId);
		return it != null && it.kind == kind ? it : null;
	}

	static Item findTemplate(Vector list, int kind, int templateId) {
		for (int i = 0; i < list.size(); i++) {
			Item it = (Item) list.elementAt(i);
			if (it.kind == kind && it.templateId == templateId) {
				return it;
			}
		}
		return null;
	}

	/**
	 * How many of a template the bag holds.
	 */
	public int count(int kind, int templateId) {
		int n = 0;
		for (int i = 0; i < bag.size(); i++) {
			Item it = (Item) bag.elementAt(i);
			if (it.kind == kind && it.templateId == templateId) {
				n += it.amount;
			}
		}
		return n;
	}

	/**
	 * Whether amount of a template fits in the bag (stacks join an existing stack).
	 */
	boolean fits(Vector list, int capacity, int kind, int templateId, int amount) {
		if (kind != Tables.KIND_ITEM && findTemplate(list, kind, templateId) != null) {
			return true;
		}
		int cells = kind == Tables.KIND_ITEM ? amount : 1;
		return list.size() + cells <= capacity;
	}

	/**
	 * Puts amount of a template in a list; false (nothing put) when it does not fit.
	 */
	boolean add(Vector list, int capacity, int kind, int templateId, int amount) {
		if (!fits(list, capacity, kind, templateId, amount)) {
			return false;
		}
		if (kind != Tables.KIND_ITEM) {
			Item stack = findTemplate(list, kind, templateId);
			if (stack != null) {
				stack.amount += amount;
			} else {
				list.addElement(new Item(kind, templateId, freeSubId(), amount));
			}
		} else {
			for (int i = 0; i < amount; i++) {
				list.addElement(new Item(kind, templateId, freeSubId(), 1));
			}
		}
		return true;
	}

	public boolean addToBag(int kind, int templateId, int amount) {
		return add(bag, bagCapacity, kind, templateId, amount);
	}

	/**
	 * Takes amount of a template out of the bag, from as many entries as needed.
	 */
	void takeFromBag(int kind, int templateId, int amount) {
		for (int i = bag.size() - 1; i >= 0 && amount > 0; i--) {
			Item it = (Item) bag.elementAt(i);
			if (it.kind == kind && it.templateId == templateId) {
				int n = it.amount < amount ? it.amount : amount;
				it.amount -= n;
				amount -= n;
				if (it.amount <= 0) {
					bag.removeElementAt(i);
				}
			}
		}
	}

	public int skillStar(int groupId) {
		Integer star = (Integer) skills.get(Integer.valueOf(groupId));
		return star == null ? 0 : star.intValue();
	}

	public QuestState quest(int questId) {
		for (int i = 0; i < quests.size(); i++) {
			QuestState q = (QuestState) quests.elementAt(i);
			if (q.questId == questId) {
				return q;
			}
		}
		return null;
	}

	/**
	 * Attack power: level, the equipped items' base stat and their enchant levels.
	 */
	int attack() {
		int power = 10 + level * 5;
		for (int i = 0; i < equipment.size(); i++) {
			Item it = (Item) equipment.elementAt(i);
			Tables.ItemT t = Tables.item(it.templateId);
			if (t != null && (t.subType == 1 || t.subType == 4)) {
				power += t.baseStat + it.plus * 3;
			}
		}
		return power;
	}
}
