/*
 * Builds and sends the client's outgoing game packets, and tracks which of fifteen numbered data
 * sets have arrived. Each sender either calls startPacket with a raw command byte and then writes
 * to the inherited packet field, or assigns the packet returned by globalCommand or mapCommand for
 * a sub-command number. It then writes the payload and calls send, and in most senders a write
 * error is logged while send still runs. Several commands are shared and told apart by a leading
 * selector byte, such as -126 for character creation, global 25 for the pvp senders and global 34
 * for the chat-sell shop. Loading runs through the getInstance singleton: sendGetData requests a
 * set, a reader such as loadData marks its flag, and updateLoadProgress re-requests missing sets
 * and turns the count into a percentage.
 */
package app.protocol2;

import app.battle.BattleScreen;
import app.battle.GameHud;
import app.battle.WorldMap;
import app.data.GameData;
import app.game.GameManager;
import app.protocol.Protocol;
import app.ui.SaveData;
import app.util.Graphics;
import app.util.Log;
import app.util.ObjectList;
import com.team.sttt.GameMidlet;
import game.entity.ActorState;
import game.entity.GameItem2;

import java.io.DataInputStream;

public class CommandSender extends Protocol {

	/**
	 * GEOCC holds 20, the same selector byte sendGetBossData writes. The DUOLTIEU values run 0 to
	 * 14 and then 21, and sendGetData and sendGetSkillData compare their flag arguments against
	 * DUOLTIEU0 and DUOLTIEU1.
	 */
	public static final byte GEOCC = 20;
	public static final byte DUOLTIEU0 = 0;
	public static final byte DUOLTIEU1 = 1;
	public static final byte DUOLTIEU2 = 2;
	public static final byte DUOLTIEU3 = 3;
	public static final byte DUOLTIEU4 = 4;
	public static final byte DUOLTIEU5 = 5;
	public static final byte DUOLTIEU6 = 6;
	public static final byte DUOLTIEU7 = 7;
	public static final byte DUOLTIEU8 = 8;
	public static final byte DUOLTIEU9 = 9;
	public static final byte DUOLTIEU10 = 10;
	public static final byte DUOLTIEU11 = 11;
	public static final byte DUOLTIEU12 = 12;
	public static final byte DUOLTIEU13 = 13;
	public static final byte DUOLTIEU14 = 14;
	public static final byte DUOLTIEU21 = 21;

	/**
	 * Keys naming each data set; "ver" joined to DATA_MISC gives the literal "verdatamisc" under
	 * which loadData stores miscDataVersion.
	 */
	public static final String DATA_ITEM = "dataItem";
	public static final String DATA_POTION = "dataPotion";
	public static final String DATA_NAME_ATTRIBUTE = "dataNameAttribute";
	public static final String DATA_SKILL = "dataSkill";
	public static final String DATA_MON = "dataMon";
	public static final String DATA_QUEST_ITEM = "dataQuestItem";
	public static final String CHAR_PART = "charPart";
	public static final String TABLE_MAP = "tablemap";
	public static final String DATA_OBJ_QUEST = "dataObjQuest";
	public static final String DATA_EFF = "dataEff";
	public static final String DATA_SKILL_DEFAULT = "dataSkill_default";
	public static final String DATA_SKILL_PASSIVE_FIX = "dataSkill_passive_fix";
	public static final String DATA_CHAR_IMAGE = "datacharImage";
	public static final String DATA_BOSS = "databoss";
	public static final String DATA_MISC = "datamisc";


	/**
	 * Per-set version numbers kept as statics. Of these, the shown code only reads
	 * miscDataVersion, which loadData saves when isRms is true.
	 */
	public static short dataItemVersion;
	public static short VERSION_KEY_POTION;
	public static short itemTypesKey;
	public static byte skillDataVersion;
	public static short skillDataSubVersion;
	public static short dataMonVersion;
	public static short VERSION_KEY_QUEST;
	public static short charPartVersion;
	public static final byte OPTION_OFF = 0;
	public static final byte OPTION_ON = 1;
	public static final byte MODE_OFF = 0;
	public static final byte MODE_ON = 1;
	public static short tableMapVersion;
	public static short dataObjQuestVersion;
	public static short effectTypesKey;
	public static short defaultSkillVersion;
	public static short passiveSkillVersion;
	public static short dataCharImageVersion;
	public static short bossDataVersion;
	public static short miscDataVersion;
	/**
	 * Version of the data set just received, as its two wire bytes; the -11 handler sets it
	 * before the set's reader runs, and the reader saves it under "ver" plus the set's key.
	 */
	public static byte[] dataVersion;
	public static byte[] receivedData;
	public static byte[] charBytes;
	public static byte[] graphics;
	public static byte[] imageBytes;
	public static byte[] versionData;
	/**
	 * Monster type the server accepted for the new character (-126 reply); -1 until then.
	 */
	public static byte chosenType = -1;

	/**
	 * One flag per data set index, 0 through 14, sized in the constructor. loadData sets index 14,
	 * and sendGetData sets 0 and 1 on tablets. updateLoadProgress reads all of them to re-request
	 * and to compute the progress percentage.
	 */
	public boolean[] loadedFlags;
	/**
	 * Lazily created by getInstance; loadData and sendGetData always go through it, so their flags
	 * land on this object and not on any other CommandSender built with the public constructor.
	 */
	protected static CommandSender instance;
	public static byte unusedByte = -1;
	/**
	 * Static time of the last sendObjMove, taken from GameManager.lastTimeMillis; the two fields
	 * below keep that move's coordinates per instance.
	 */
	static long lastMoveTime;
	int lastMoveX;
	int lastMoveY;

	/**
	 * Reads the data set at index 14 from a stream. When no stream is given, it requests that set
	 * from the server instead.
	 */
	public static void loadData(DataInputStream dis, boolean isRms) {
		if (dis == null)
			getInstance().sendGetData((byte) 14);
		else {
			try {
				// Each of the four tables is a signed short count followed by that many entries,
				// read in this fixed order: UTF strings, ints into WorldMap.nodeScores, then two
				// short tables. A negative count throws when the array is created, which lands in
				// the catch below.
				short tstringTable = dis.readShort();
				GameData.stringTable = new String[tstringTable];
				for (int b = 0; b < tstringTable; b++)
					GameData.stringTable[b] = dis.readUTF();

				short tnodeScores = dis.readShort();
				WorldMap.nodeScores = new int[tnodeScores];
				for (int i = 0; i < tnodeScores; i++)
					WorldMap.nodeScores[i] = dis.readInt();

				short tshortTable1 = dis.readShort();
				GameData.shortTable1 = new short[tshortTable1];
				for (int k = 0; k < tshortTable1; k++)
					GameData.shortTable1[k] = dis.readShort();

				short tshortTable2 = dis.readShort();
				GameData.shortTable2 = new short[tshortTable2];
				for (int m = 0; m < tshortTable2; m++)
					GameData.shortTable2[m] = dis.readShort();

				// Set only after all four tables are read, so a failed read leaves index 14 false
				// and the next periodic pass in updateLoadProgress asks for the set again.
				getInstance().loadedFlags[14] = true;
				// Saves the version only when isRms is true; a stream read under any other
				// condition marks the set loaded without storing a version.
				if (isRms) {
					SaveData.saveShortValue(miscDataVersion, "verdatamisc");
				}
			} catch (Exception e1) {
				Log.error("err LoadDataMisc:");
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Creates the shared instance on first call and returns the same one after that.
	 */
	public static CommandSender getInstance() {
		if (instance == null) {
			instance = new CommandSender();
		}
		return instance;
	}

	public CommandSender() {
		this.lastMoveX = 0;
		this.lastMoveY = 0;
		// Fifteen entries, matching the indices 0 to 14 that updateLoadProgress sends to
		// sendGetData.
		this.loadedFlags = new boolean[15];
	}

	/**
	 * Called repeatedly; it both re-requests missing data and updates BattleScreen.goal as a 0 to
	 * 100 percentage.
	 */
	public void updateLoadProgress() {
		// Re-requests run only on frames where frameCounter is a multiple of 1000, including frame
		// 0, and go out once for each flag still false.
		if (GameManager.frameCounter % 1000 == 0) {
			for (byte i = 0; i < this.loadedFlags.length; ++i)
				if (!this.loadedFlags[i])
					getInstance().sendGetData(i);
		}
		byte unloadedCount = 0;
		for (byte j = 0; j < this.loadedFlags.length; ++j)
			if (!this.loadedFlags[j])
				++unloadedCount;

		// With no set missing the goal is set to 100 directly. Otherwise integer division rounds
		// down: with 15 flags and 3 missing, 12*100/15 = 80, and with one missing, 1400/15 = 93.
		if (unloadedCount == 0) {
			BattleScreen.goal = 100;
		} else {
			BattleScreen.goal = (this.loadedFlags.length - unloadedCount) * 100
					/ getInstance().loadedFlags.length;
		}
	}

	/**
	 * Sends command -116 with platform byte, device class byte, device id int, then model, OS
	 * version and client version as UTF strings, in that order.
	 */
	public void sendDeviceInfo() {
		this.startPacket((byte) -116);
		try {
			this.packet.getOutput().writeByte(Graphics.platform);
			this.packet.getOutput().writeByte(GameManager.deviceClass);
			this.packet.getOutput().writeInt(GameManager.deviceId);
			this.packet.getOutput().writeUTF(GameManager.deviceModel);
			this.packet.getOutput().writeUTF(GameManager.osVersion);
			this.packet.getOutput().writeUTF(GameMidlet.VERSION);
		} catch (Exception e) {
			Log.error("Err send cmd DEVICE_INFO -116:" + e.toString());
		}
		this.send();
	}

	/**
	 * A cmd of 0 selects command -122, and any other value selects command 0. Both carry the same
	 * username and password payload.
	 */
	public void sendLogin(byte cmd, String username, String password) {
		if (cmd == 0) {
			this.startPacket((byte) -122);
		} else {
			this.startPacket((byte) 0);
		}
		try {
			this.packet.getOutput().writeUTF(username);
			this.packet.getOutput().writeUTF(password);
		} catch (Exception e) {
			Log.error("Err send cmd Login:cmd " + cmd + "  :" + e.toString());
		}
		this.send();
	}

	/**
	 * Command 6 with username then password as UTF strings.
	 */
	public void sendRegister(String username, String password) {
		this.startPacket((byte) 6);
		try {
			this.packet.getOutput().writeUTF(username);
			this.packet.getOutput().writeUTF(password);
		} catch (Exception e) {
			Log.error("Err send cmd REGISTER 6:" + e.toString());
		}
		this.send();
	}

	/**
	 * Selector 0 on the shared -126 command, followed by the name and one clan byte; selectMonster
	 * uses selector 2 and enterGame uses selector 1.
	 */
	public void createCharacter(String name, byte clanId) {
		this.startPacket((byte) -126);
		try {
			this.packet.getOutput().writeByte(0);
			this.packet.getOutput().writeUTF(name);
			this.packet.getOutput().writeByte(clanId);
		} catch (Exception e) {
			Log.error("Err send cmd CREATE_CHAR -126:" + e.toString());
		}
		this.send();
	}

	/**
	 * Asks for the tutorial fight of a character type; the -126 reply carries the type accepted.
	 */
	public void selectMonster(byte type) {
		this.startPacket((byte) -126);
		try {
			this.packet.getOutput().writeByte(2);
			this.packet.getOutput().writeByte(type);
		} catch (Exception e) {
			Log.error("Err send cmd CREATE_CHAR -126:" + e.toString());
		}
		this.send();
	}

	/**
	 * Selector 1 on command -126 with no further payload.
	 */
	public void enterGame() {
		this.startPacket((byte) -126);
		try {
			this.packet.getOutput().writeByte(1);
		} catch (Exception e) {
			Log.error("Err send cmd CREATE_CHAR -126:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 12 carries a short map id then a byte zone id; sendListMap writes the same layout
	 * under global 13.
	 */
	public void sendJoinMap(short mapId, byte zoneId) {
		try {
			this.packet = this.globalCommand((byte) 12);
			this.packet.getOutput().writeShort(mapId);
			this.packet.getOutput().writeByte(zoneId);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_JOIN_MAP 12:" + e.toString());
		}
		this.send();
	}

	/**
	 * Sends map command 3 with x, y and player id. lastMoveX and lastMoveY change only if all
	 * three writes succeed, while lastMoveTime is updated in every case because it sits outside
	 * the try.
	 */
	public void sendObjMove(short x, short y, byte playerId) {
		try {
			this.packet = this.mapCommand((byte) 3);
			this.packet.getOutput().writeShort(x);
			this.packet.getOutput().writeShort(y);
			this.packet.getOutput().writeByte(playerId);
			this.lastMoveX = x;
			this.lastMoveY = y;
		} catch (Exception e) {
			Log.error("Err send cmd OBJ_MOVE 3:" + e.toString());
		}
		CommandSender.lastMoveTime = GameManager.lastTimeMillis;
		this.send();
	}

	/**
	 * Map command 5 with an empty payload.
	 */
	public void sendAcceptChangeMap() {
		try {
			this.packet = this.mapCommand((byte) 5);
		} catch (Exception e) {
			Log.error("Err send cmd ACCEP_CHANGE_MAP 5:" + e.toString());
		}
		this.send();
	}

	/**
	 * Command -119 with a byte then a short; sendLoadImage shares -119 but writes a byte then a
	 * UTF table name.
	 */
	public void sendNotifyShort(byte code1, short code2) {
		this.startPacket((byte) -119);
		try {
			this.packet.getOutput().writeByte(code1);
			this.packet.getOutput().writeShort(code2);
		} catch (Exception e) {
		}
		this.send();
	}

	public void sendLoadImage(byte id, String tableName) {
		this.startPacket((byte) -119);
		try {
			this.packet.getOutput().writeByte(id);
			this.packet.getOutput().writeUTF(tableName);
		} catch (Exception e) {
		}
		Log.debug(id + "---send loadimg:" + tableName);
		this.send();
	}

	public void sendNoop(short timestamp) {
	}

	/**
	 * Command -121 with a position byte then a short.
	 */
	public void sendLoadMonsterData(byte pos, short cmd) {
		this.startPacket((byte) -121);
		try {
			this.packet.getOutput().writeByte(pos);
			this.packet.getOutput().writeShort(cmd);
		} catch (Exception e) {
			Log.error("Err send cmd LOAD_MONSTER_DATA  -121:" + e.toString());
		}
		this.send();
	}

	/**
	 * Map command 6 with a skill short, a target count byte, then each target's type byte and int
	 * id.
	 */
	public void sendPlayerAttack(short skillId, ObjectList attackTargets) {
		try {
			// This works for lists of up to 127 targets. A list of 200 would cast to -56, which is
			// nonzero, so the method would not return early. The loop would then run zero times,
			// and the count byte on the wire would be -56.
			byte size = (byte) attackTargets.size();
			// An empty target list returns inside the try, so nothing is sent at all.
			if (size == 0) {
				return;
			}
			this.packet = this.mapCommand((byte) 6);
			this.packet.getOutput().writeShort(skillId);
			this.packet.getOutput().writeByte(size);
			for (int i = 0; i < size; ++i) {
				// Each list element must be an ActorState; any other type makes this cast throw,
				// the error is logged, and send still runs on the packet written so far.
				ActorState target = (ActorState) attackTargets.get(i);
				this.packet.getOutput().writeByte(target.type);
				this.packet.getOutput().writeInt(target.id);
			}
		} catch (Exception e) {
			Log.error("Err send cmd PLAYER_ATTACK:" + e.toString());
		}
		this.send();
	}

	/**
	 * Map command 23 with one value byte.
	 */
	public void sendNotifyRespawn(byte value) {
		try {
			this.packet = this.mapCommand((byte) 23);
			this.packet.getOutput().writeByte(value);
		} catch (Exception e) {
			Log.error("Err send cmd NOTIFY_RESPAWN:" + e.toString());
		}
		this.send();
	}

	/**
	 * A cmd of 1 sends under global 29, and any other value sends under global 2. sendUseItem and
	 * sendUsePotion switch between the same two commands.
	 */
	public void sendRemoveInventoryItem(byte cmd, byte action, short id) {
		try {
			if (cmd == 1) {
				this.packet = this.globalCommand((byte) 29);
			} else {
				this.packet = this.globalCommand((byte) 2);
			}
			// Sub-operation 2 on the inventory command, then the item's sub-category from
			// GameItem2.toSubCategory and its short id.
			this.packet.getOutput().writeByte(2);
			byte index = GameItem2.toSubCategory(action);
			this.packet.getOutput().writeByte(index);
			this.packet.getOutput().writeShort(id);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_PLAYER_INVENTORY 2 remove_Item:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 4 with cmd, then 0, then 2 and the id with no count. sellItem writes 0, 1, id and an
	 * int count. sendSellItemWithCount writes 1, a mapped sub-category, id and count.
	 */
	public void sellUniqueItem(byte cmd, short id) {
		try {
			this.packet = this.globalCommand((byte) 4);
			this.packet.getOutput().writeByte(cmd);
			this.packet.getOutput().writeByte(0);
			this.packet.getOutput().writeByte(2);
			this.packet.getOutput().writeShort(id);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_SELL_ITEM 4 request_sellItem:" + e.toString());
		}
		this.send();
	}

	public void sellItem(byte cmd, short id, int num) {
		try {
			this.packet = this.globalCommand((byte) 4);
			this.packet.getOutput().writeByte(cmd);
			this.packet.getOutput().writeByte(0);
			this.packet.getOutput().writeByte(1);
			this.packet.getOutput().writeShort(id);
			this.packet.getOutput().writeInt(num);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_SELL_ITEM 4 request_sellPotion:" + e.toString());
		}
		this.send();
	}

	public void sendSellItemWithCount(byte cmd, byte action, short id, int count) {
		try {
			this.packet = this.globalCommand((byte) 4);
			this.packet.getOutput().writeByte(cmd);
			this.packet.getOutput().writeByte(1);
			byte index = GameItem2.toSubCategory(action);
			this.packet.getOutput().writeByte(index);
			this.packet.getOutput().writeShort(id);
			this.packet.getOutput().writeInt(count);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_SELL_ITEM 4 sellItem:" + e.toString());
		}
		this.send();
	}

	/**
	 * Sub-operation 3 followed by 0, then the mapped sub-category and short id.
	 */
	public void sendUseItem(byte cmd, byte action, short id) {
		try {
			if (cmd == 1) {
				this.packet = this.globalCommand((byte) 29);
			} else {
				this.packet = this.globalCommand((byte) 2);
			}
			this.packet.getOutput().writeByte(3);
			this.packet.getOutput().writeByte(0);
			byte index = GameItem2.toSubCategory(action);
			this.packet.getOutput().writeByte(index);
			this.packet.getOutput().writeShort(id);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_PLAYER_INVENTORY 2 useItem:" + e.toString());
		}
		this.send();
	}

	/**
	 * Same layout as sendUseItem, except that the sub-category byte is the constant 1 and is not
	 * mapped through GameItem2.
	 */
	public void sendUsePotion(byte cmd, short id) {
		try {
			if (cmd == 1) {
				this.packet = this.globalCommand((byte) 29);
			} else {
				this.packet = this.globalCommand((byte) 2);
			}
			this.packet.getOutput().writeByte(3);
			this.packet.getOutput().writeByte(0);
			this.packet.getOutput().writeByte(1);
			this.packet.getOutput().writeShort(id);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_PLAYER_INVENTORY 2 usePotion:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 2, sub-operation 3 followed by 1 instead of 0, and then a single byte item id with no
	 * sub-category.
	 */
	public void sendUnequipItem(byte itemId) {
		try {
			this.packet = this.globalCommand((byte) 2);
			this.packet.getOutput().writeByte(3);
			this.packet.getOutput().writeByte(1);
			this.packet.getOutput().writeByte(itemId);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_PLAYER_INVENTORY 2 unEquipItem:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 21 with a short NPC id and an int click type. sendNpcOption uses global 20 and writes
	 * type first, then the action short, then the cmd byte.
	 */
	public void sendNpcTalk(short npcId, int clickType) {
		try {
			this.packet = this.globalCommand((byte) 21);
			this.packet.getOutput().writeShort(npcId);
			this.packet.getOutput().writeInt(clickType);
		} catch (Exception e) {
			Log.error("Err send cmd giaotiepNPC 21:" + e.toString());
		}
		this.send();
	}

	public void sendNpcOption(short actionId, byte cmd, byte type) {
		try {
			this.packet = this.globalCommand((byte) 20);
			this.packet.getOutput().writeByte(type);
			this.packet.getOutput().writeShort(actionId);
			this.packet.getOutput().writeByte(cmd);
		} catch (Exception e) {
			Log.error("Err send cmd giaotiepNPC 20:" + e.toString());
		}
		this.send();
	}

	/**
	 * Text accepted by GameHud.handleCheatCommand is never sent. Here send sits inside the try, so
	 * a failed write skips sending.
	 */
	public void sendChat(String text) {
		try {
			if (!GameHud.handleCheatCommand(text)) {
				this.packet = this.mapCommand((byte) 7);
				this.packet.getOutput().writeUTF(text);
				this.send();
			}
		} catch (Exception e) {
			Log.error("Err send cmd PLAYER_CHAT 7:" + e.toString());
		}
	}

	/**
	 * sendOpenShop, sendOpenShopWithType and buyItem all use global 11 with two shorts. They
	 * differ only in the trailing field: nothing, one byte, or one int.
	 */
	public void sendOpenShop(short cmd1, short cmd2) {
		try {
			this.packet = this.globalCommand((byte) 11);
			this.packet.getOutput().writeShort(cmd1);
			this.packet.getOutput().writeShort(cmd2);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_OPEN_SHOP 5:" + e.toString());
		}
		this.send();
	}

	public void sendOpenShopWithType(short cmd1, short cmd2, byte cmd3) {
		try {
			this.packet = this.globalCommand((byte) 11);
			this.packet.getOutput().writeShort(cmd1);
			this.packet.getOutput().writeShort(cmd2);
			this.packet.getOutput().writeByte(cmd3);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_OPEN_SHOP 5:" + e.toString());
		}
		this.send();
	}

	public void buyItem(short cmd1, short cmd2, int cmd3) {
		try {
			this.packet = this.globalCommand((byte) 11);
			this.packet.getOutput().writeShort(cmd1);
			this.packet.getOutput().writeShort(cmd2);
			this.packet.getOutput().writeInt(cmd3);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_OPEN_SHOP 5:" + e.toString());
		}
		this.send();
	}

	/**
	 * Command -10 with an empty body.
	 */
	public void sendNotifyAck() {
		this.startPacket((byte) -10);
		this.send();
	}

	/**
	 * Requests a data set by writing its index as the single byte after command -11.
	 */
	public void sendGetData(byte flag) {
		// On tablets the first two data sets are marked loaded without a request
		if (GameManager.isTablet()
				&& (flag == DUOLTIEU1 || flag == DUOLTIEU0)) {
			// Marking index 0 or 1 true here counts toward updateLoadProgress and stops its
			// periodic re-requests for those sets.
			getInstance().loadedFlags[flag] = true;
		} else {
			this.startPacket((byte) -11);
			try {
				this.packet.getOutput().writeByte(flag);
			} catch (Exception e) {
				Log.error("Err send cmd GET_DATA -11:" + e.toString());
			}
			this.send();
		}
	}

	/**
	 * Selector 3 on command -11, followed by a skill byte that is never below 1. An argument of 0
	 * or a negative value is sent as 1, while 5 is sent as 5.
	 */
	public void sendGetSkillData(byte skillId) {
		this.startPacket((byte) -11);
		try {
			this.packet.getOutput().writeByte(3);
			if (skillId <= DUOLTIEU1) {
				this.packet.getOutput().writeByte(DUOLTIEU1);
			} else {
				this.packet.getOutput().writeByte(skillId);
			}
		} catch (Exception e) {
			Log.error("Err send cmd get_DATA_Skill -11:" + e.toString());
		}
		this.send();
	}
	
	/**
	 * Selector 20 on command -11, followed by a short; the parameter name says skill, but the
	 * value is sent as given.
	 */
	public void sendGetBossData(short skillId) {
		this.startPacket((byte) -11);
		try {
			this.packet.getOutput().writeByte(20);
				this.packet.getOutput().writeShort(skillId);
		} catch (Exception e) {
			Log.error("Err send cmd get_DATA_BOSS -11:" + e.toString());
		}
		this.send();
	}

	/**
	 * Map command 12 with a leading 0 byte, then the item short.
	 */
	public void sendDropItem(short itemId) {
		try {
			this.packet = this.mapCommand((byte) 12);
			this.packet.getOutput().writeByte(0);
			this.packet.getOutput().writeShort(itemId);
		} catch (Exception e) {
			Log.error("Err send cmd DROP_ITEM 12:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 8 with a skill byte and a short; sendQuest uses global 17 with an action byte and a
	 * quest short.
	 */
	public void sendUpgradeSkill(byte skillId, short cmd) {
		try {
			this.packet = this.globalCommand((byte) 8);
			this.packet.getOutput().writeByte(skillId);
			this.packet.getOutput().writeShort(cmd);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_UPGRADE_SKILL 8:" + e.toString());
		}
		this.send();
	}

	public void sendQuest(byte action, short questId) {
		try {
			this.packet = this.globalCommand((byte) 17);
			this.packet.getOutput().writeByte(action);
			this.packet.getOutput().writeShort(questId);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_QUEST 17:" + e.toString());
		}
		this.send();
	}

	/**
	 * Map command 25 with a leading 0 byte, then the flag type.
	 */
	public void sendPlayerFlag(byte flagType) {
		try {
			this.packet = this.mapCommand((byte) 25);
			this.packet.getOutput().writeByte(0);
			this.packet.getOutput().writeByte(flagType);
		} catch (Exception e) {
			Log.error("Err send cmd PLAYER_FLAG 25:" + e.toString());
		}
		this.send();
	}

	/**
	 * Command -12 carrying one int.
	 */
	public void sendCharList(int type) {
		this.startPacket((byte) -12);
		try {
			this.packet.getOutput().writeInt(type);
		} catch (Exception e) {
			Log.error("Err send cmd CHAR_LIST -12:" + e.toString());
		}
		this.send();
	}

	/**
	 * The three pvp senders share global 25 and a leading 0 byte. The second byte is 0 for request
	 * (int then short), 1 for accept (short) and 2 for cancel (short).
	 */
	public void sendRequestPvp(int value, short value1) {
		try {
			this.packet = this.globalCommand((byte) 25);
			this.packet.getOutput().writeByte(0);
			this.packet.getOutput().writeByte(0);
			this.packet.getOutput().writeInt(value);
			this.packet.getOutput().writeShort(value1);
		} catch (Exception e) {
			Log.error("Err send cmd request_pvp 25:" + e.toString());
		}
		this.send();
	}

	public void sendAcceptPvp(short value) {
		try {
			this.packet = this.globalCommand((byte) 25);
			this.packet.getOutput().writeByte(0);
			this.packet.getOutput().writeByte(1);
			this.packet.getOutput().writeShort(value);
		} catch (Exception e) {
			Log.error("Err send cmd accept_pvp 25:" + e.toString());
		}
		this.send();
	}

	public void sendCancelPvp(short value) {
		try {
			this.packet = this.globalCommand((byte) 25);
			this.packet.getOutput().writeByte(0);
			this.packet.getOutput().writeByte(2);
			this.packet.getOutput().writeShort(value);
		} catch (Exception e) {
			Log.error("Err send cmd cancel_pvp 25:" + e.toString());
		}
		this.send();
	}

	public void sendListMap(short mapId, byte zoneId) {
		try {
			this.packet = this.globalCommand((byte) 13);
			this.packet.getOutput().writeShort(mapId);
			this.packet.getOutput().writeByte(zoneId);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_LIST_MAP 13:" + e.toString());
		}
		this.send();
	}

	/**
	 * Command -117 with a short id, a count byte and one UTF string per entry. The count byte
	 * keeps only the low eight bits, so it reads correctly only for up to 127 strings.
	 */
	public void sendInputValues(short id, String[] datas) {
		this.startPacket((byte) -117);
		try {
			this.packet.getOutput().writeShort(id);
			this.packet.getOutput().writeByte(datas.length);
			for (int i = 0; i < datas.length; ++i) {
				this.packet.getOutput().writeUTF(datas[i]);
			}
		} catch (Exception e) {
			Log.error("Err send cmd INPUT_DIALOG -117:" + e.toString());
		}
		this.send();
	}

	/**
	 * Map command 28 with the type written as a byte, keeping only its low eight bits, followed by
	 * the int id.
	 */
	public void sendPickObject(int type, int id) {
		try {
			this.packet = this.mapCommand((byte) 28);
			this.packet.getOutput().writeByte(type);
			this.packet.getOutput().writeInt(id);
		} catch (Exception e) {
			Log.error("Err send cmd PLAYER_PICK_OBJ 28:" + e.toString());
		}
		this.send();
	}

	/**
	 * Map command 30 with an empty payload.
	 */
	public void sendRequestInfoDie() {
		try {
			this.packet = this.mapCommand((byte) 30);
		} catch (Exception e) {
			Log.error("Err send cmd request_infoDie 28:" + e.toString());
		}
		this.send();
	}

	/**
	 * Command -9 with a short index and a value byte.
	 */
	public void sendChoiceDialog(short index, byte value) {
		this.startPacket((byte) -9);
		try {
			this.packet.getOutput().writeShort(index);
			this.packet.getOutput().writeByte(value);
		} catch (Exception e) {
			Log.error("Err send cmd Choice_Dialog_server -9:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 14 with one choice byte.
	 */
	public void sendCaptcha(byte choice) {
		try {
			this.packet = this.globalCommand((byte) 14);
			this.packet.getOutput().writeByte(choice);
		} catch (Exception e) {
			Log.error("Err send cmd send_Captcha -8:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 7 with no payload; the similarly numbered sendGetTemplate uses raw command 7 through
	 * startPacket, not this global path.
	 */
	public void sendTestGetQua() {
		try {
			this.packet = this.globalCommand((byte) 7);
		} catch (Exception e) {
			Log.error("Err send cmd testGetqua 7:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 30 with no payload.
	 */
	public void sendActivateOverpower() {
		try {
			this.packet = this.globalCommand((byte) 30);
		} catch (Exception e) {
			Log.error("Err send cmd activeOverpower 30:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 31 with two shorts.
	 */
	public void sendEnchantStone(short cmd1, short cmd2) {
		try {
			this.packet = this.globalCommand((byte) 31);
			this.packet.getOutput().writeShort(cmd1);
			this.packet.getOutput().writeShort(cmd2);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_ENCHANT_STONE:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 33 with one int id.
	 */
	public void sendRequestInfo(int id) {
		try {
			this.packet = this.globalCommand((byte) 33);
			this.packet.getOutput().writeInt(id);
			Log.debug("---type:" + id);
		} catch (Exception e) {
			Log.error("Err send cmd request_info 33:" + e.toString());
		}
		this.send();
	}

	/**
	 * The chat-sell senders share global 34 and differ by their first byte: 1 buy, 2 open another
	 * shop, 3 item request, 4 start selling, 5 stop, 6 collect coins, 7 add item, 8 check money.
	 */
	public void requestShopItem(byte cmd, short id) {
		try {
			this.packet = this.globalCommand((byte) 34);
			this.packet.getOutput().writeByte(3);
			byte index = GameItem2.toSubCategory(cmd);
			this.packet.getOutput().writeByte(index);
			this.packet.getOutput().writeShort(id);
		} catch (Exception e) {
			Log.error("Err send cmd chatsell_removeItem 34:" + e.toString());
		}
		this.send();
	}

	public void openShop(String content) {
		try {
			this.packet = this.globalCommand((byte) 34);
			this.packet.getOutput().writeByte(4);
			this.packet.getOutput().writeUTF(content);
		} catch (Exception e) {
			Log.error("Err send cmd chatsell_startsell 34:" + e.toString());
		}
		this.send();
	}

	public void closeShop() {
		try {
			this.packet = this.globalCommand((byte) 34);
			this.packet.getOutput().writeByte(5);
		} catch (Exception e) {
			Log.error("Err send cmd chatsell_endsell 34:" + e.toString());
		}
		this.send();
	}

	public void collectShopCoins() {
		try {
			this.packet = this.globalCommand((byte) 34);
			this.packet.getOutput().writeByte(6);
		} catch (Exception e) {
			Log.error("Err send cmd chatsell_getMoney 34:" + e.toString());
		}
		this.send();
	}

	/**
	 * Sub-operation 1 with an int, the mapped sub-category, and a short.
	 */
	public void buyShopItem(int cmd1, byte cmd2, short cmd3) {
		try {
			this.packet = this.globalCommand((byte) 34);
			this.packet.getOutput().writeByte(1);
			this.packet.getOutput().writeInt(cmd1);
			byte index = GameItem2.toSubCategory(cmd2);
			this.packet.getOutput().writeByte(index);
			this.packet.getOutput().writeShort(cmd3);
		} catch (Exception e) {
			Log.error("Err send cmd chatsell_buyitem 34:" + e.toString());
		}
		this.send();
	}

	/**
	 * Sub-operation 7 with a short then an int.
	 */
	public void sendChatSellAddItem(short cmd1, int cmd2) {
		try {
			this.packet = this.globalCommand((byte) 34);
			this.packet.getOutput().writeByte(7);
			this.packet.getOutput().writeShort(cmd1);
			this.packet.getOutput().writeInt(cmd2);
		} catch (Exception e) {
			Log.error("Err send cmd chatsell_additem 34:" + e.toString());
		}
		this.send();
	}

	public void sendChatSellOpenShop(int id) {
		try {
			this.packet = this.globalCommand((byte) 34);
			this.packet.getOutput().writeByte(2);
			this.packet.getOutput().writeInt(id);
		} catch (Exception e) {
			Log.error("Err send cmd CHATSELL_OPENSHOP 34:" + e.toString());
		}
		this.send();
	}

	public void sendChatSellCheckMoney() {
		try {
			this.packet = this.globalCommand((byte) 34);
			this.packet.getOutput().writeByte(8);
		} catch (Exception e) {
			Log.error("Err send cmd chatsell_checkmoney 34:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 32 with cmd1 and then cmd2 cast to a byte, which keeps only its low eight bits. cmd3
	 * is omitted when cmd1 is 2, and cmd4 is omitted when it is -1. With cmd1 = 2 and cmd4 = -1,
	 * only two bytes follow the command.
	 */
	public void sendListPlayerDialog(byte cmd1, int cmd2, int cmd3, byte cmd4) {
		try {
			this.packet = this.globalCommand((byte) 32);
			this.packet.getOutput().writeByte(cmd1);
			this.packet.getOutput().writeByte((byte) cmd2);
			if (cmd1 != 2) {
				this.packet.getOutput().writeInt(cmd3);
			}
			if (cmd4 != -1) {
				this.packet.getOutput().writeByte(cmd4);
			}
		} catch (Exception e) {
			Log.error("Err send cmd list_player_dialog 32:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 28 always starts with the cmd byte, and the fields that follow depend on cmd. 17 and
	 * 21 add a string. 22 adds cmd3, then cmd2 only when cmd3 is 0. 14 adds the int before the
	 * byte, while 1 and 2 add the byte before the int. 26 and 0 add the int alone. Any other cmd
	 * sends just the one byte.
	 */
	public void sendClanCommand(byte cmd, String cmd1, int cmd2, byte cmd3) {
		try {
			this.packet = this.globalCommand((byte) 28);
			this.packet.getOutput().writeByte(cmd);
			if (cmd == 17 || cmd == 21) {
				this.packet.getOutput().writeUTF(cmd1);
			}
			if (cmd == 22) {
				this.packet.getOutput().writeByte(cmd3);
				if (cmd3 == 0) {
					this.packet.getOutput().writeInt(cmd2);
				}
			}
			if (cmd == 14) {
				this.packet.getOutput().writeInt(cmd2);
				this.packet.getOutput().writeByte(cmd3);
			}
			if (cmd == 26 || cmd == 0) {
				this.packet.getOutput().writeInt(cmd2);
			}
			if (cmd == 1 || cmd == 2) {
				this.packet.getOutput().writeByte(cmd3);
				this.packet.getOutput().writeInt(cmd2);
			}
		} catch (Exception e) {
			Log.error("Err send cmd Clan_CMD 28:" + e.toString());
		}
		this.send();
	}

	/**
	 * Map command 2 with an action byte and an int id.
	 */
	public void sendOtherPlayerInfo(byte action, int id) {
		try {
			this.packet = this.mapCommand((byte) 2);
			this.packet.getOutput().writeByte(action);
			this.packet.getOutput().writeInt(id);
		} catch (Exception e) {
			Log.error("Err send cmd OTHER_PLAYER_INFO 2:" + e.toString());
		}
		this.send();
	}

	/**
	 * The id is cast to a short, so values above 32767 wrap; for example, 40000 is sent as -25536.
	 */
	public void sendMonsterInfo(int monsterId) {
		try {
			this.packet = this.mapCommand((byte) 34);
			this.packet.getOutput().writeShort((short) monsterId);
		} catch (Exception e) {
			Log.error("Err send cmd MONSTER_INFO 34:" + e.toString());
		}
		this.send();
	}

	/**
	 * Global 32, the same command as sendListPlayerDialog, but always with exactly two bytes.
	 */
	public void sendListGlobalPlayerDialog(byte npcId, byte choice) {
		try {
			this.packet = this.globalCommand((byte) 32);
			this.packet.getOutput().writeByte(npcId);
			this.packet.getOutput().writeByte(choice);
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_LIST_PLAYER_DIALOG 32:" + e.toString());
		}
		this.send();
	}
	
	/**
	 * Global 36 with the action, the sub-category mapped by GameItem2.toSubCategory, and a short
	 * id.
	 */
	public  void moveItem(byte action, byte type, short id) {
		try {
			this.packet = this.globalCommand((byte) 36);
			this.packet.getOutput().writeByte(action);
			byte index = GameItem2.toSubCategory(type);
			this.packet.getOutput().writeByte(index);
			this.packet.getOutput().writeShort(id);
			Log.debug("---chest:" + action +':'+index+':'+ id );
		} catch (Exception e) {
			Log.error("Err send cmd GLOBAL_PLAYER_CHEST 36  "+"TYPE:"+action +" :"+ e.toString());
		}
		this.send();
	}
	
	/**
	 * Raw command 7 with a byte and a short; only cmd1 values 3 and 12 are logged.
	 */
	public void sendGetTemplate(byte cmd1, short cmd2) {
		this.startPacket((byte) 7);
		try {
			this.packet.getOutput().writeByte(cmd1);
			this.packet.getOutput().writeShort(cmd2);
			if (cmd1 == 3 || cmd1 == 12) {
				Log.debug("---->>>>>>>>GetTemplate:" + cmd1 + ":" + cmd2);
			}
		} catch (Exception e) {
			Log.error("Err send cmd CMD_GET_TEMPLATE 7  " + e.toString());
		}
		this.send();
	}
	
	/**
	 * Command -120 with a byte, a short and a byte.
	 */
	public void sendNotifyMessage(byte cmd1, short cmd2, byte cmd3) {
		this.startPacket((byte) -120);
		try {
			this.packet.getOutput().writeByte(cmd1);
			this.packet.getOutput().writeShort(cmd2);
			this.packet.getOutput().writeByte(cmd3);
		} catch (Exception e) {
			Log.error("Err send cmd NOTIFY_MESSAGE -120  " + e.toString());
		}
		this.send();
	}
	
	/**
	 * Map command 35; the second byte is written only when cmd1 differs from
	 * ServerMessageHandler.NO_COUNT.
	 */
	public void sendLuckyJar(byte cmd1, byte cmd2) {
		try {
			this.packet = this.mapCommand((byte) 35);
			this.packet.getOutput().writeByte(cmd1);
			if (cmd1 != ServerMessageHandler.NO_COUNT) {
				this.packet.getOutput().writeByte(cmd2);
			}
			Log.debug("000send:"+cmd1 +':'+cmd2);
		} catch (Exception e) {
			Log.error("Err send cmd CMD_LUCKYJAR 35  " + e.toString());
		}
		this.send();
	}
	
	/**
	 * Command -118 with seven UTF strings, written in argument order.
	 */
	public void sendNotifyMessageSeven(String s0, String s1, String s2,
			String s3, String s4, String s5, String s6) {
		this.startPacket((byte) -118);
		try {
			this.packet.getOutput().writeUTF(s0);
			this.packet.getOutput().writeUTF(s1);
			this.packet.getOutput().writeUTF(s2);
			this.packet.getOutput().writeUTF(s3);
			this.packet.getOutput().writeUTF(s4);
			this.packet.getOutput().writeUTF(s5);
			this.packet.getOutput().writeUTF(s6);
		} catch (Exception e) {
			Log.error("Err send cmd NOTIFY_MESSAGE -120  " + e.toString());
		}
		this.send();
	}

}
