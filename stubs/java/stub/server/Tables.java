// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

import java.util.Vector;

/**
 * The stand-in's game data: small fixed tables of items, potions, quest items, monsters, skills,
 * maps, NPCs, shops and quests, and the data sets (-11) built from them in the layouts the
 * client's readers read. Template ids are kept apart by kind: potions 1..4, items 101..107,
 * quest items 201..203, so that a shop's buy request (which carries only an id) is unambiguous.
 */
public class Tables {

	// ------------------------------------------------------------------ rows

	public static class ItemT {
		public int id, variant, rarity, imageIndex, baseStat, subType, level, price;
		public String name, desc;
		/** Body part slot (0..5) an equipped item shows in, -1 none, and its part code. */
		public int partSlot, partCode;

		ItemT(int id, String name, int variant, int rarity, int imageIndex, int baseStat, int subType, String desc, int level, int price, int partSlot, int partCode) {
			this.id = id;
			this.name = name;
			this.variant = variant;
			this.rarity = rarity;
			this.imageIndex = imageIndex;
			this.baseStat = baseStat;
			this.subType = subType;
			this.desc = desc;
			this.level = level;
			this.price = price;
			this.partSlot = partSlot;
			this.partCode = partCode;
		}
	}

	public static class PotionT {
		public int id, variant, category, timeout, mpLimit, duration, price;
		public String name, hint, detail;

		PotionT(int id, String name, String hint, String detail, int variant, int category, int timeout, int mpLimit, int duration, int price) {
			this.id = id;
			this.name = name;
			this.hint = hint;
			this.detail = detail;
			this.variant = variant;
			this.category = category;
			this.timeout = timeout;
			this.mpLimit = mpLimit;
			this.duration = duration;
			this.price = price;
		}
	}

	public static class QuestItemT {
		public int id, variant, category;
		public String name, extra, rank;

		QuestItemT(int id, String name, String extra, String rank, int variant, int category) {
			this.id = id;
			this.name = name;
			this.extra = extra;
			this.rank = rank;
			this.variant = variant;
			this.category = category;
		}
	}

	public static class MonsterT {
		public int id, group, category, variant, exp, gold, hp, attack;
		public int sprite;
		public String name;
		/** What one kill drops besides gold, in turn: {kind, templateId, amount} per entry. */
		public int[][] drops;

		MonsterT(int id, String name, int group, int sprite, int hp, int attack, int category, int variant, int exp, int gold, int[][] drops) {
			this.id = id;
			this.name = name;
			this.group = group;
			this.sprite = sprite;
			this.hp = hp;
			this.attack = attack;
			this.category = category;
			this.variant = variant;
			this.exp = exp;
			this.gold = gold;
			this.drops = drops;
		}

		String stats() {
			return sprite + "," + hp + "," + attack;
		}
	}

	/**
	 * A skill group: three star levels, ids baseId, baseId + 1, baseId + 2.
	 */
	public static class SkillT {
		public int groupId, variant, kind, job, rank, parentId, baseId, level0, damage0, cooldown, mana0, range, targets, effectType, attrType, attrValue0;
		public String name, desc;
		public boolean passive;

		SkillT(int groupId, String name, String desc, int kind, int job, int parentId, int baseId, int level0, int damage0, int cooldown, int mana0, int range, int targets, int effectType, int attrType, int attrValue0) {
			this.groupId = groupId;
			this.name = name;
			this.desc = desc;
			this.variant = groupId;
			this.kind = kind;
			this.job = job;
			this.rank = 1;
			this.parentId = parentId;
			this.baseId = baseId;
			this.level0 = level0;
			this.damage0 = damage0;
			this.cooldown = cooldown;
			this.mana0 = mana0;
			this.range = range;
			this.targets = targets;
			this.effectType = effectType;
			this.attrType = attrType;
			this.attrValue0 = attrValue0;
			this.passive = kind == 3 || kind == 4;
		}

		public int level(int star) {
			return level0 + (star - 1) * 5;
		}

		public int damage(int star) {
			return damage0 * star;
		}
	}

	public static class MapT {
		public int id, scene, music, flags, columns, rows, spawnX, spawnY;
		/** {row, firstColumn, lastColumn} of platform tiles. */
		public int[][] platforms;
		/** {layer, id, spriteId, x, y, type} per decoration. */
		public int[][] objects;

		MapT(int id, int scene, int music, int flags, int columns, int rows, int[][] platforms, int[][] objects) {
			this.id = id;
			this.scene = scene;
			this.music = music;
			this.flags = flags;
			this.columns = columns;
			this.rows = rows;
			this.platforms = platforms;
			this.objects = objects;
			this.spawnX = 5 * TILE;
			this.spawnY = groundY(rows);
		}

		public byte[] tiles() {
			byte[] tiles = new byte[columns * rows];
			for (int r = rows - GROUND_ROWS; r < rows; r++) {
				for (int c = 0; c < columns; c++) {
					tiles[r * columns + c] = 2;
				}
			}
			for (int i = 0; i < platforms.length; i++) {
				for (int c = platforms[i][1]; c <= platforms[i][2]; c++) {
					tiles[platforms[i][0] * columns + c] = 1;
				}
			}
			return tiles;
		}
	}

	public static class NpcT {
		public int id, template, role, mapId, x, y, npcType;
		public String name, greeting;
		/** Shop list: {kind, templateId} per entry (kind as on the wire: 1 potion, 2 item). */
		public int[][] shop;

		NpcT(int id, int template, String name, int role, int mapId, int x, int npcType, String greeting, int[][] shop) {
			this.id = id;
			this.template = template;
			this.name = name;
			this.role = role;
			this.mapId = mapId;
			this.x = x;
			this.npcType = npcType;
			this.greeting = greeting;
			this.shop = shop;
		}
	}

	public static class QuestT {
		public int id, type, giver, returner, objType, objValue, objMax, gold, exp, prereq;
		public boolean main;
		public String title, textMain, textDone, textAlt;
		public String[] hints, rewardLines;
		/** {kind, templateId, amount} per reward item. */
		public int[][] rewards;

		QuestT(int id, int type, boolean main, String title, int giver, int returner, String textMain, String textDone, String textAlt, String[] hints, String[] rewardLines, int objType, int objValue, int objMax, int[][] rewards, int gold, int exp, int prereq) {
			this.id = id;
			this.type = type;
			this.main = main;
			this.title = title;
			this.giver = giver;
			this.returner = returner;
			this.textMain = textMain;
			this.textDone = textDone;
			this.textAlt = textAlt;
			this.hints = hints;
			this.rewardLines = rewardLines;
			this.objType = objType;
			this.objValue = objValue;
			this.objMax = objMax;
			this.rewards = rewards;
			this.gold = gold;
			this.exp = exp;
			this.prereq = prereq;
		}
	}

	// ------------------------------------------------------------------ constants

	public static final int TILE = 24;
	public static final int GROUND_ROWS = 4;
	/** Wire kinds of bag entries (GameItem2.toSubCategory): 1 potion, 2 item, 3 quest item. */
	public static final int KIND_POTION = 1;
	public static final int KIND_ITEM = 2;
	public static final int KIND_QUEST_ITEM = 3;
	/** Drop types of M 12 (Creature.type): 3 item, 4 potion, 5 gold, 6 quest item. */
	public static final int DROP_ITEM = 3;
	public static final int DROP_POTION = 4;
	public static final int DROP_GOLD = 5;
	public static final int DROP_QUEST_ITEM = 6;
	/** NPC roles. */
	public static final int ROLE_SHOP = 1;
	public static final int ROLE_ELDER = 2;
	public static final int ROLE_MATCHMAKER = 3;
	public static final int ROLE_TRAVEL = 4;
	public static final int HOME_MAP = 0;
	public static final int DATA_SETS = 15;
	public static final int CAPACITY_BAG = 30;
	public static final int CAPACITY_CHEST = 20;
	public static final int CLAN_BAG_CAPACITY = 20;
	/** Cells of the info tab's equipment grid; an equipped item sits in the cell of its subType. */
	public static final int EQUIP_CELLS = 8;
	/** Enchanting: exp per level, top level. */
	public static final int ENCHANT_EXP = 100;
	public static final int MAX_PLUS = 5;
	/** Quick-bar slots the client shows (G 3). */
	public static final int HOTKEY_SLOTS = 7;
	/** Quest type of a daily quest (G 17). */
	public static final int QUEST_DAILY = 2;
	public static final int JAR_COUNT = 5;
	public static final int JAR_PRICE = 50;
	public static final int REVIVE_PRICE = 20;
	/** Energy gauge: its top, what each attack that lands adds, how long an overpower lasts. */
	public static final int MAX_ENERGY = 100;
	/** NPC portraits (M 1 headId) are sprite type 7 ids from here on (one 24x24 frame). */
	public static final int PORTRAIT_BASE = 1000;
	/** Sprite sheet of gold on the ground (M 12 type 5 takes a sheet id: SkillEffect.SKILL_DATA[57], 9x9, 8 frames). */
	public static final int GOLD_SPRITE = 57;
	public static final int ENERGY_PER_ATTACK = 10;
	public static final int OVERPOWER_MILLIS = 30000;

	public static int groundY(int rows) {
		return (rows - GROUND_ROWS) * TILE;
	}

	// ------------------------------------------------------------------ tables

	/**
	 * subType is the client's category: 1/4 weapons, 6/7 hat and ring; 2 (a clan item) and 3 get
	 * no unequip (GameItem.getInfoForIndex), so armour is 5.
	 */
	public static final ItemT[] ITEMS = {
		new ItemT(101, "Kiếm gỗ", 101, 0, 0, 5, 1, "Kiếm luyện tập bằng gỗ.", 1, 50, 3, 50),
		new ItemT(102, "Kiếm sắt", 102, 0, 1, 12, 1, "Kiếm sắt sắc bén.", 5, 300, 3, 52),
		new ItemT(103, "Áo vải", 103, 0, 0, 4, 5, "Áo vải mỏng nhẹ.", 1, 40, 2, 20),
		new ItemT(104, "Giáp đồng", 104, 0, 2, 10, 5, "Giáp đồng chắc chắn.", 5, 250, 2, 32),
		new ItemT(105, "Mũ da", 105, 0, 0, 3, 6, "Mũ làm từ da thú.", 1, 30, 0, 322),
		new ItemT(106, "Nhẫn bạc", 106, 0, 3, 6, 7, "Nhẫn bạc tăng sức mạnh.", 3, 120, -1, -1),
		new ItemT(107, "Cung gỗ", 107, 2, 0, 6, 4, "Cung gỗ cho Cung Thủ.", 1, 60, 3, 59)
	};

	public static final PotionT[] POTIONS = {
		new PotionT(1, "Bình máu nhỏ", "Hồi 50 máu", "Uống để hồi 50 máu.", 1, 1, 50, 0, 0, 10),
		new PotionT(2, "Bình năng lượng", "Hồi 30 năng lượng", "Uống để hồi 30 năng lượng.", 2, 2, 30, 0, 0, 10),
		new PotionT(3, "Bình máu lớn", "Hồi 200 máu", "Uống để hồi 200 máu.", 3, 5, 200, 0, 0, 40),
		new PotionT(4, "Đá cường hóa", "Cường hóa trang bị", "Dùng để cường hóa vũ khí và giáp.", 4, 12, 50, 0, 0, 100)
	};

	public static final QuestItemT[] QUEST_ITEMS = {
		new QuestItemT(201, "Nanh sói", "Nanh của sói hoang.", "", 201, 0),
		new QuestItemT(202, "Lông chim", "Lông chim rừng.", "", 202, 0),
		new QuestItemT(203, "Thư tín", "Thư của trưởng làng.", "", 203, 0)
	};

	public static final MonsterT[] MONSTERS = {
		new MonsterT(1, "Slime xanh", 0, 9, 60, 5, 0, 0, 10, 5, new int[][] { { KIND_POTION, 1, 1 }, { KIND_POTION, 2, 1 } }),
		new MonsterT(2, "Sói hoang", 0, 10, 120, 9, 0, 1, 20, 10, new int[][] { { KIND_QUEST_ITEM, 201, 1 }, { KIND_POTION, 1, 1 } }),
		new MonsterT(3, "Chim rừng", 1, 11, 90, 7, 0, 2, 18, 8, new int[][] { { KIND_QUEST_ITEM, 202, 1 }, { KIND_ITEM, 103, 1 } }),
		new MonsterT(4, "Quỷ đá", 2, 12, 300, 15, 1, 3, 60, 30, new int[][] { { KIND_ITEM, 102, 1 }, { KIND_POTION, 4, 1 } }),
		new MonsterT(6, "Quỷ Rồng", 3, 6, 2000, 40, 2, 5, 500, 200, new int[][] { { KIND_ITEM, 104, 1 } }),
		// The monster of the character creation scene (CreateCharScreen builds it from template 9).
		new MonsterT(9, "Quái vật", 0, 13, 50, 3, 0, 0, 0, 0, new int[0][]),
		// The captcha follower (FollowerMonster takes template 21; its hit points are the value).
		new MonsterT(21, "Tiểu tiên", 1, 11, 100, 0, 0, 2, 100, 0, new int[0][])
	};

	/** Attribute names (set 2): {id, desc, name, colour, grade}. */
	public static final Object[][] ATTRIBUTES = {
		{ Integer.valueOf(0), "Tấn công", "ATK", Integer.valueOf(0), Integer.valueOf(0) },
		{ Integer.valueOf(1), "Phòng thủ", "DEF", Integer.valueOf(0), Integer.valueOf(0) },
		{ Integer.valueOf(2), "Máu", "HP", Integer.valueOf(0), Integer.valueOf(0) },
		{ Integer.valueOf(3), "Năng lượng", "MP", Integer.valueOf(0), Integer.valueOf(0) },
		{ Integer.valueOf(4), "Chí mạng", "CRIT", Integer.valueOf(0), Integer.valueOf(1) }
	};

	/** Effect names (set 10): {id, desc, colour, grade}. */
	public static final Object[][] EFFECTS = {
		{ Integer.valueOf(1), "Choáng", Integer.valueOf(4), Integer.valueOf(10) },
		{ Integer.valueOf(2), "Trúng độc", Integer.valueOf(6), Integer.valueOf(0) },
		{ Integer.valueOf(3), "Làm chậm", Integer.valueOf(5), Integer.valueOf(1) }
	};

	static final String[][] SKILL_NAMES = {
		{ "Vồ Mồi", "Bẫy Thú", "Cắn Xé", "Gầm Thét", "Da Thú" },
		{ "Xạ Tiễn", "Mưa Tên", "Tiễn Độc", "Tiễn Băng", "Mắt Ưng" },
		{ "Trảm Kích", "Xoáy Kiếm", "Liên Trảm", "Phá Giáp", "Thiết Bì" },
		{ "Hỏa Cầu", "Lôi Điện", "Băng Tiễn", "Thiên Thạch", "Minh Tưởng" }
	};

	/**
	 * Per job j (1..4): two main groups (j01, j04), two branches of j01 (j02 left, j03 right) and a
	 * passive group (j05). The star-1 skill of j01 has id j * 1000, the job's basic attack.
	 */
	public static final SkillT[] SKILLS = buildSkills();

	static SkillT[] buildSkills() {
		Vector list = new Vector();
		for (int j = 1; j <= 4; j++) {
			String[] n = SKILL_NAMES[j - 1];
			int g = j * 100;
			int base = j * 1000;
			list.addElement(new SkillT(g + 1, n[0], "Đòn đánh cơ bản.", 0, j, 0, base, 1, 10, 8, 0, 40, 1, 0, 0, 5));
			list.addElement(new SkillT(g + 4, n[1], "Đòn đánh mạnh.", 0, j, 0, base + 25, 3, 25, 30, 5, 60, 2, 0, 0, 10));
			list.addElement(new SkillT(g + 2, n[2], "Nhánh trái của " + n[0] + ".", 5, j, g + 1, base + 50, 5, 30, 40, 8, 50, 1, 2, 4, 2));
			list.addElement(new SkillT(g + 3, n[3], "Nhánh phải của " + n[0] + ".", 6, j, g + 1, base + 75, 5, 30, 40, 8, 50, 3, 1, 4, 2));
			list.addElement(new SkillT(g + 5, n[4], "Kỹ năng bị động.", 3, j, 0, base + 100, 2, 0, 0, 0, 0, 0, 0, 1, 10));
		}
		SkillT[] skills = new SkillT[list.size()];
		list.copyInto(skills);
		return skills;
	}

	public static final MapT[] MAPS = {
		new MapT(0, 0, 1, 1, 60, 20, new int[][] { { 12, 20, 26 } }, new int[][] { { 1, 1, 1, 300, 360, 0 }, { 4, 2, 2, 1100, 360, 0 } }),
		new MapT(5, 1, 2, 0, 80, 20, new int[][] { { 12, 20, 32 } }, new int[][] { { 1, 3, 3, 500, 360, 0 } }),
		new MapT(9, 2, 2, 0, 80, 20, new int[][] { { 12, 40, 55 } }, new int[][] { { 1, 4, 4, 700, 360, 0 } }),
		new MapT(10, 3, 1, 1, 60, 20, new int[][] {}, new int[][] { { 1, 5, 5, 400, 360, 0 } }),
		// The wedding scene's two stages load maps 11 and 31 (WeddingScreen.buildStage).
		new MapT(11, 10, 7, 1 | 8, 29, 10, new int[][] {}, new int[][] {}),
		new MapT(31, 0, 3, 1, 40, 15, new int[][] {}, new int[][] {}),
		// Scene maps: 29 the login scene (NPCs at columns 60-69 on rows 13 and 16), also the first
		// part of the character creation scene (ground row 19, its NPC at column 31 on row 15);
		// 30 the character list (slots on row 10); 32 the creation scene's second part (ground
		// row 22, the speakers on row 15, the two suitors on row 19).
		new MapT(29, 0, 1, 1, 75, 23, new int[][] { { 13, 61, 67 }, { 16, 57, 72 }, { 15, 29, 33 } }, new int[][] {}),
		new MapT(30, 0, 1, 1, 40, 14, new int[][] {}, new int[][] {}),
		new MapT(32, 10, 1, 1, 52, 26, new int[][] { { 15, 18, 27 }, { 19, 5, 45 } }, new int[][] {})
	};

	public static final NpcT[] NPCS = {
		new NpcT(1001, 1, "Bà Tư", ROLE_SHOP, 0, 240, 1, "Cháu cần mua gì nào?", new int[][] { { KIND_POTION, 1 }, { KIND_POTION, 2 }, { KIND_POTION, 3 }, { KIND_ITEM, 101 }, { KIND_ITEM, 103 }, { KIND_ITEM, 105 } }),
		new NpcT(1002, 2, "Trưởng làng", ROLE_ELDER, 0, 480, 1, "Chào cháu, làng ta đang cần người giúp.", null),
		new NpcT(1003, 3, "Nguyệt lão", ROLE_MATCHMAKER, 0, 720, 1, "Ta se duyên cho các đôi lứa.", null),
		new NpcT(1004, 4, "Thần điểu", ROLE_TRAVEL, 0, 960, 1, "Ta đưa cháu đi khắp nơi.", null),
		new NpcT(1005, 5, "Thợ rèn", ROLE_SHOP, 10, 300, 4, "Vũ khí tốt đây!", new int[][] { { KIND_ITEM, 102 }, { KIND_ITEM, 104 }, { KIND_ITEM, 106 }, { KIND_ITEM, 107 }, { KIND_POTION, 4 } }),
		new NpcT(1006, 4, "Thần điểu", ROLE_TRAVEL, 10, 600, 1, "Ta đưa cháu đi khắp nơi.", null),
		new NpcT(1007, 4, "Thần điểu", ROLE_TRAVEL, 5, 48, 1, "Ta đưa cháu đi khắp nơi.", null),
		new NpcT(1008, 4, "Thần điểu", ROLE_TRAVEL, 9, 48, 1, "Ta đưa cháu đi khắp nơi.", null)
	};

	/** Monster spawn points: {mapId, template, x}. */
	public static final int[][] SPAWNS = {
		{ 5, 1, 400 }, { 5, 1, 600 }, { 5, 1, 800 }, { 5, 1, 1000 }, { 5, 2, 1300 }, { 5, 2, 1500 },
		{ 9, 2, 500 }, { 9, 2, 700 }, { 9, 3, 900 }, { 9, 3, 1100 }, { 9, 3, 1300 }, { 9, 4, 1700 }
	};

	/**
	 * Quests: type 1 main (listed first, with the main-quest corner), 0 side, 2 daily (offered again
	 * the next day). textMain is the dialog of the offer, textDone what the NPC says while the quest
	 * runs, textAlt the dialog of the return. The two hint lines fill the quest tab's cell (the
	 * second gives way to the progress once the quest is taken).
	 */
	public static final QuestT[] QUESTS = {
		new QuestT(1, 1, true, "Diệt Slime", 2, 2,
			"1Chào cháu! Slime đang quấy phá Núi Sơn Thần.>0Cháu sẽ giúp ông.>1Hãy diệt 3 con Slime xanh.",
			"1Cháu chưa diệt đủ Slime.", "1Giỏi lắm! Đây là phần thưởng của cháu.",
			new String[] { "Diệt 3 Slime xanh", "ở Núi Sơn Thần 1" }, new String[] { "100 vàng", "2 Bình máu nhỏ" },
			1, 1, 3, new int[][] { { KIND_POTION, 1, 2 } }, 100, 50, 0),
		new QuestT(2, 0, false, "Nanh sói", 1, 1,
			"1Bà cần nanh sói để làm thuốc.>0Cháu sẽ tìm giúp bà.>1Mang về cho bà 2 Nanh sói nhé.",
			"1Cháu chưa đủ Nanh sói.", "1Cảm ơn cháu! Cầm lấy thanh kiếm này.",
			new String[] { "Nhặt 2 Nanh sói", "từ Sói hoang" }, new String[] { "50 vàng", "Kiếm sắt" },
			2, 201, 2, new int[][] { { KIND_ITEM, 102, 1 } }, 50, 80, 1),
		new QuestT(3, 2, false, "Săn chim rừng", 2, 2,
			"1Chim rừng phá hoại mùa màng.>0Cháu đi ngay.>1Hãy diệt 4 con Chim rừng.",
			"1Chim rừng vẫn còn nhiều.", "1Tốt lắm! Phần thưởng đây.",
			new String[] { "Diệt 4 Chim rừng", "ở Núi Sơn Thần 2" }, new String[] { "200 vàng", "2 Bình máu lớn" },
			1, 3, 4, new int[][] { { KIND_POTION, 3, 2 } }, 200, 120, 0)
	};

	/** Gift codes the matchmaker takes: code, gold, then {kind, templateId, amount}. */
	public static final Object[][] GIFT_CODES = {
		{ "TANTHU", Integer.valueOf(200), new int[] { KIND_POTION, 1, 5 } },
		{ "SONTHAN", Integer.valueOf(100), new int[] { KIND_ITEM, 105, 1 } }
	};

	/** What the lucky jars hold, in turn: {kind (0 gold), templateId, amount}. */
	public static final int[][] JAR_PRIZES = {
		{ 0, 0, 50 }, { KIND_POTION, 1, 2 }, { KIND_POTION, 3, 1 }, { KIND_ITEM, 105, 1 }, { KIND_POTION, 2, 2 }, { 0, 0, 100 }
	};

	/** Boss ids with animation data (BossMonster.followFocusTarget), and their part size. */
	public static final int[] BOSSES = { 6, 13, 20, 27, 34, 41 };
	public static final int BOSS_PARTS = 3;
	public static final int BOSS_FRAMES = 48;

	/** Body parts by job (1..4), in slot order 0..5. */
	static final short[][] JOB_PARTS = {
		{ 0, 49, 57, 50, 56, 2 },
		{ 0, 49, 57, 52, 56, 46 },
		{ 0, 178, 183, 59, 182, 55 },
		{ 0, 178, 183, 61, 182, 2 }
	};

	/**
	 * Part codes the client and the stand-in use, by SlotSet kind. The kind follows the slot the
	 * code is worn in: slot 0 kind 0 (7 frames), slot 1 kind 2 (4), slot 2 kind 1 (11), slot 3
	 * kind 3 (7), slot 4 kind 4 (3), slot 5 kind 5 (3). Other codes get kind 1, the largest.
	 */
	static final int[][] PART_KINDS = {
		{ 0, 322, 323 },
		{ 20, 32, 38, 57, 101, 103, 161, 183 },
		{ 33, 39, 49, 178 },
		{ 21, 35, 41, 50, 52, 59, 61, 321 },
		{ 19, 31, 37, 56, 100, 182 },
		{ 1, 2, 18, 30, 36, 45, 46, 54, 55 }
	};
	static final int PART_COUNT = 330;
	static final int[] KIND_SLOTS = { 7, 11, 4, 7, 3, 3 };
	/** Frame size per kind {w, h} in the 128 x 128 atlases. */
	static final int[][] KIND_FRAME = { { 12, 12 }, { 10, 8 }, { 8, 8 }, { 4, 14 }, { 8, 6 }, { 12, 6 } };

	public static short[] jobParts(int job) {
		short[] parts = job >= 1 && job <= 4 ? JOB_PARTS[job - 1] : JOB_PARTS[0];
		short[] copy = new short[6];
		System.arraycopy(parts, 0, copy, 0, 6);
		return copy;
	}

	// ------------------------------------------------------------------ look-ups

	public static ItemT item(int id) {
		for (int i = 0; i < ITEMS.length; i++) {
			if (ITEMS[i].id == id) {
				return ITEMS[i];
			}
		}
		return null;
	}

	public static PotionT potion(int id) {
		for (int i = 0; i < POTIONS.length; i++) {
			if (POTIONS[i].id == id) {
				return POTIONS[i];
			}
		}
		return null;
	}

	public static QuestItemT questItem(int id) {
		for (int i = 0; i < QUEST_ITEMS.length; i++) {
			if (QUEST_ITEMS[i].id == id) {
				return QUEST_ITEMS[i];
			}
		}
		return null;
	}

	public static MonsterT monster(int id) {
		for (int i = 0; i < MONSTERS.length; i++) {
			if (MONSTERS[i].id == id) {
				return MONSTERS[i];
			}
		}
		return null;
	}

	public static MapT mapInfo(int id) {
		for (int i = 0; i < MAPS.length; i++) {
			if (MAPS[i].id == id) {
				return MAPS[i];
			}
		}
		return null;
	}

	/** The name of an NPC template, or "". */
	public static String npcName(int template) {
		for (int i = 0; i < NPCS.length; i++) {
			if (NPCS[i].template == template) {
				return NPCS[i].name;
			}
		}
		return "";
	}

	public static QuestT quest(int id) {
		for (int i = 0; i < QUESTS.length; i++) {
			if (QUESTS[i].id == id) {
				return QUESTS[i];
			}
		}
		return null;
	}

	/**
	 * The skill group that holds skill id, or null.
	 */
	public static SkillT skillGroupOf(int skillId) {
		for (int i = 0; i < SKILLS.length; i++) {
			if (skillId >= SKILLS[i].baseId && skillId < SKILLS[i].baseId + 3) {
				return SKILLS[i];
			}
		}
		return null;
	}

	public static SkillT skillGroup(int groupId) {
		for (int i = 0; i < SKILLS.length; i++) {
			if (SKILLS[i].groupId == groupId) {
				return SKILLS[i];
			}
		}
		return null;
	}

	/**
	 * Name of a bag entry's template, "" when unknown.
	 */
	public static String nameOf(int kind, int templateId) {
		if (kind == KIND_POTION) {
			PotionT p = potion(templateId);
			return p == null ? "" : p.name;
		}
		if (kind == KIND_ITEM) {
			ItemT t = item(templateId);
			return t == null ? "" : t.name;
		}
		if (kind == KIND_QUEST_ITEM) {
			QuestItemT q = questItem(templateId);
			return q == null ? "" : q.name;
		}
		return "";
	}

	/**
	 * Shop price of a template, 0 when unknown or not sold.
	 */
	public static int priceOf(int kind, int templateId) {
		if (kind == KIND_POTION) {
			PotionT p = potion(templateId);
			return p == null ? 0 : p.price;
		}
		if (kind == KIND_ITEM) {
			ItemT t = item(templateId);
			return t == null ? 0 : t.price;
		}
		return 0;
	}

	/**
	 * Icon id of a template (the sprite the client draws a drop with).
	 */
	public static int iconOf(int kind, int templateId) {
		if (kind == KIND_POTION) {
			PotionT p = potion(templateId);
			return p == null ? 0 : p.variant;
		}
		if (kind == KIND_ITEM) {
			ItemT t = item(templateId);
			return t == null ? 0 : t.variant;
		}
		if (kind == KIND_QUEST_ITEM) {
			QuestItemT q = questItem(templateId);
			return q == null ? 0 : q.variant;
		}
		return 0;
	}

	/**
	 * Travel price of a world-map node (a map id): what set 14's node scores say.
	 */
	public static int travelPrice(int node) {
		if (node == 0 || node == 10) {
			return 0;
		}
		if (node == 5) {
			return 20;
		}
		if (node == 9) {
			return 50;
		}
		return 100;
	}

	// ------------------------------------------------------------------ data sets (-11)

	/**
	 * The payload of data set id in its reader's layout, or null for an id the stand-in has no
	 * set for. Set 3 starts with its version byte.
	 */
	public static byte[] dataSet(int id, int version) {
		Out o = new Out(0);
		switch (id) {
		case 0:
			o.s(ITEMS.length);
			for (int i = 0; i < ITEMS.length; i++) {
				writeItem(o, ITEMS[i]);
			}
			break;
		case 1:
			o.s(POTIONS.length);
			for (int i = 0; i < POTIONS.length; i++) {
				writePotion(o, POTIONS[i]);
			}
			break;
		case 2:
			o.s(ATTRIBUTES.length);
			for (int i = 0; i < ATTRIBUTES.length; i++) {
				o.b(((Integer) ATTRIBUTES[i][0]).intValue()).utf((String) ATTRIBUTES[i][1]).utf((String) ATTRIBUTES[i][2]);
				o.b(((Integer) ATTRIBUTES[i][3]).intValue()).b(((Integer) ATTRIBUTES[i][4]).intValue());
			}
			break;
		case 3:
			o.b(version);
			writeSkillGroups(o, false);
			break;
		case 4:
			o.s(MONSTERS.length);
			for (int i = 0; i < MONSTERS.length; i++) {
				MonsterT m = MONSTERS[i];
				o.s(m.id).utf(m.name).b(m.group).utf(m.stats()).b(m.category).b(m.variant).i(m.exp).s(m.gold);
				o.b(m.category == 2 ? 1 : 0).b(m.variant == 2 ? 1 : 0).b(m.category == 1 ? 1 : 0).b(0);
			}
			break;
		case 5:
			break;
		case 6:
			o.s(QUEST_ITEMS.length);
			for (int i = 0; i < QUEST_ITEMS.length; i++) {
				QuestItemT q = QUEST_ITEMS[i];
				o.s(q.id).utf(q.name).utf(q.extra).utf(q.rank).s(q.variant).b(q.category);
			}
			break;
		case 7:
			o.block(partBundle());
			break;
		case 8:
			writeMapTable(o);
			break;
		case 9:
			o.s(QUESTS.length);
			for (int i = 0; i < QUESTS.length; i++) {
				QuestT q = QUESTS[i];
				o.s(q.id).utf(q.title).s(1).b(q.type).b(q.objType).utf(q.objValue + "," + q.objMax);
				o.b(1).utf(q.main ? "main" : "side");
				o.s(q.gold);
			}
			break;
		case 10:
			o.s(EFFECTS.length);
			for (int i = 0; i < EFFECTS.length; i++) {
				o.s(((Integer) EFFECTS[i][0]).intValue()).utf((String) EFFECTS[i][1]);
				o.b(((Integer) EFFECTS[i][2]).intValue()).b(((Integer) EFFECTS[i][3]).intValue());
			}
			break;
		case 11:
			// The star-1 skill of each job's first main group: the fallback basic attack.
			o.b(4);
			for (int j = 1; j <= 4; j++) {
				SkillT s = skillGroup(j * 100 + 1);
				o.s(s.groupId).s(s.variant).b(j).s(s.baseId).s(s.cooldown).s(s.mana0);
			}
			break;
		case 12:
			writeSkillGroups(o, true);
			break;
		case 13:
			o.block(frameTable());
			break;
		case 14:
			String[] tips = { "Chào mừng đến với Làng Sơn Thần!", "Nói chuyện với Thần điểu để đi xa.", "Nguyệt lão se duyên và quay số may mắn." };
			o.s(tips.length);
			for (int i = 0; i < tips.length; i++) {
				o.utf(tips[i]);
			}
			o.s(33);
			for (int n = 0; n < 33; n++) {
				o.i(travelPrice(n));
			}
			o.s(MAPS.length);
			for (int i = 0; i < MAPS.length; i++) {
				o.s(MAPS[i].id);
			}
			o.s(4);
			for (int j = 1; j <= 4; j++) {
				o.s(j * 1000);
			}
			break;
		default:
			return null;
		}
		return o.toByteArray();
	}

	/**
	 * Data set 20 for one boss, or null for a boss the stand-in does not know.
	 */
	public static byte[] bossSet(int bossId) {
		boolean known = false;
		for (int i = 0; i < BOSSES.length; i++) {
			known |= BOSSES[i] == bossId;
		}
		if (!known) {
			return null;
		}
		Out o = new Out(0);
		o.s(bossId);
		o.b(BOSS_PARTS);
		for (int p = 0; p < BOSS_PARTS; p++) {
			int[] size = bossPartSize(p);
			o.b(p).s(size[0]).s(size[1]).s(size[0]).s(size[1]);
		}
		o.s(BOSS_FRAMES);
		for (int f = 0; f < BOSS_FRAMES; f++) {
			o.b(BOSS_PARTS);
			for (int p = 0; p < BOSS_PARTS; p++) {
				o.s(-20 + p * 10).s(-60 + p * 20 + (f % 2)).b(p);
			}
		}
		o.s(0);
		o.b(0).b(0);
		return o.toByteArray();
	}

	/**
	 * Width and height of a boss part image (drawn as its srcX x srcY region).
	 */
	public static int[] bossPartSize(int part) {
		return new int[] { 40 - part * 8, 30 - part * 6 };
	}

	static void writeItem(Out o, ItemT t) {
		o.s(t.id).utf(t.name).s(t.variant).b(t.rarity).b(t.imageIndex).s(t.baseStat).b(t.subType).utf(t.desc).s(t.level);
	}

	static void writePotion(Out o, PotionT p) {
		o.s(p.id).utf(p.name).utf(p.hint).utf(p.detail).s(p.variant).b(p.category).i(p.timeout).s(p.mpLimit).i(p.duration);
	}

	static void writeSkillGroups(Out o, boolean passive) {
		int n = 0;
		for (int i = 0; i < SKILLS.length; i++) {
			if (SKILLS[i].passive == passive) {
				n++;
			}
		}
		o.s(n);
		for (int i = 0; i < SKILLS.length; i++) {
			SkillT s = SKILLS[i];
			if (s.passive != passive) {
				continue;
			}
			o.s(s.groupId).utf(s.name).utf(s.desc).s(s.variant).b(s.kind).b(s.job).b(s.rank).s(s.parentId);
			o.b(3);
			for (int star = 1; star <= 3; star++) {
				writeSkillStar(o, s, star);
			}
		}
	}

	static void writeSkillStar(Out o, SkillT s, int star) {
		// Star record: id, level, star, then what the client reads from the next three: the mana a
		// cast takes (SkillRunner charges Skill.cooldown = costGold), the cooldown (tenths of a
		// second, Player.startBuff) and the reach (costMana: GameHud's tap reach, Skill.power).
		o.s(s.baseId + star - 1).s(s.level(star)).s(star).s(s.passive ? 0 : s.mana0 + (star - 1) * 2).s(s.cooldown).s(s.range);
		o.b(s.targets).s(s.range);
		if (s.effectType > 0) {
			o.b(1).s(s.effectType).s(10 * star).s(20);
		} else {
			o.b(0);
		}
		// Attributes: an active skill's damage at this star first (attribute 0, what the stand-in's
		// attack adds), then the group's own attribute.
		boolean own = s.passive || s.attrType != 0;
		o.b((s.passive ? 0 : 1) + (own ? 1 : 0));
		if (!s.passive) {
			o.b(0).s(s.damage(star));
		}
		if (own) {
			o.b(s.attrType).s(s.attrValue0 * star);
		}
	}

	/**
	 * Reply 7 (one template) for pool 0 item, 1 potion, 3 active skill, 12 passive skill; null
	 * when the id is not in the pool.
	 */
	public static byte[] template(int pool, int id) {
		Out o = new Out(7);
		o.b(pool);
		if (pool == 0) {
			ItemT t = item(id);
			if (t == null) {
				return null;
			}
			writeItem(o, t);
		} else if (pool == 1) {
			PotionT p = potion(id);
			if (p == null) {
				return null;
			}
			writePotion(o, p);
		} else if (pool == 3 || pool == 12) {
			SkillT s = skillGroupOf(id);
			if (s == null || s.passive != (pool == 12)) {
				return null;
			}
			int star = id - s.baseId + 1;
			o.s(s.groupId).utf(s.name).utf(s.desc).s(s.variant).b(s.kind).b(s.job).b(s.rank).s(s.parentId);
			writeSkillStar(o, s, star);
		} else {
			return null;
		}
		return o.toByteArray();
	}

	static void writeMapTable(Out o) {
		o.s(MAPS.length);
		for (int i = 0; i < MAPS.length; i++) {
			MapT m = MAPS[i];
			o.s(m.id).b(m.scene).b(m.music).b(0).b(m.flags).i(0).s(m.columns).s(m.rows).raw(m.tiles());
			o.s(m.objects.length);
			for (int k = 0; k < m.objects.length; k++) {
				int[] ob = m.objects[k];
				o.b(ob[0]).s(ob[1]).s(ob[2]).s(ob[3]).s(ob[4]).b(ob[5]);
			}
		}
	}

	static int partKind(int code) {
		for (int k = 0; k < PART_KINDS.length; k++) {
			for (int i = 0; i < PART_KINDS[k].length; i++) {
				if (PART_KINDS[k][i] == code) {
					return k;
				}
			}
		}
		return 1;
	}

	/**
	 * Set 7's bundle: one SlotSet per part code 0..PART_COUNT-1. Slot j of a code of kind k
	 * draws frame (k * 11 + j) * 8 + code % 8, i.e. the same shape in one of the eight atlas
	 * colours, so that different codes look different.
	 */
	static byte[] partBundle() {
		Out o = new Out(0);
		o.s(PART_COUNT);
		for (int code = 0; code < PART_COUNT; code++) {
			int kind = partKind(code);
			o.b(kind);
			for (int j = 0; j < KIND_SLOTS[kind]; j++) {
				o.s((kind * 11 + j) * 8 + code % 8).b(0).b(0);
			}
		}
		return o.toByteArray();
	}

	/**
	 * Set 13's frame table: frame (k * 11 + j) * 8 + a is a region of atlas a (Big0..7, 128 x
	 * 128) at x = j * 11, y = k * 20, sized by kind; every region stays inside the atlas.
	 */
	static byte[] frameTable() {
		Out o = new Out(0);
		int count = 6 * 11 * 8;
		o.s(count);
		for (int f = 0; f < count; f++) {
			int a = f % 8;
			int j = (f / 8) % 11;
			int k = f / 88;
			o.b(a).s(j * 11).s(k * 20).s(KIND_FRAME[k][0]).s(KIND_FRAME[k][1]);
		}
		return o.toByteArray();
	}

	/**
	 * Image size {w, h, frames} of a sprite type (SpriteCache types).
	 */
	public static int[] imageSize(int type) {
		switch (type) {
		case 0:
			return new int[] { 24, 24, 1 };
		case 1:
			return new int[] { 30, 100, 5 };
		case 4:
		case 5:
		case 6:
			return new int[] { 20, 20, 1 };
		case 7:
			return new int[] { 24, 120, 4 };
		case 8:
			return new int[] { 128, 128, 1 };
		case 13:
			return new int[] { 12, 12, 1 };
		default:
			return new int[] { 16, 16, 1 };
		}
	}
}
