/*
 * Decodes server packets into game state. Each onCommand, onMapCommand and onGlobalCommand method
 * reads its payload in wire order, then updates screens, the player, the map's actors, bags or
 * stored data. The shared readers at the end (readCharacter, readItem, readDrop, readLines,
 * readItems, makeItem) set the record layouts that several handlers embed, so changing one changes
 * every caller. Data sets flow from the versions in onCommandMinus10, through storage or a
 * request, to the payload in onCommandMinus11 and readDataSet. Template replies set
 * templatesPending, which flushPending clears once per frame.
 */
package app.protocol2;

import app.battle.BattleScreen;
import app.battle.ClanHistoryTab;
import app.battle.ClanMemberTab;
import app.battle.CreateCharScreen;
import app.battle.GameHud;
import app.battle.GameScreen;
import app.battle.LoginScreen;
import app.battle.SelectCharScreen;
import app.battle.ShopPanel;
import app.battle.ShopTab;
import app.battle.TabScreen;
import app.battle.WeddingScreen;
import app.data.GameData;
import app.dialog.ContextMenu;
import app.dialog.EquipPanel;
import app.dialog.Widget;
import app.game.GameManager;
import app.packet.Packet;
import app.skill.Skill;
import app.skill.Skill2;
import app.ui.ChatBubble;
import app.ui.DataLoader;
import app.ui.HudOverlay;
import app.ui.JarManager;
import app.ui.Quest;
import app.ui.SaveData;
import app.ui.Strings;
import app.util.Image;
import app.util.ObjectList;
import game.effect.SkillEffect;
import game.effect.SpellEffect2;
import game.effect.TeleportEntity;
import game.entity.ActorState;
import game.entity.BossMonster;
import game.entity.ChatMessage;
import game.entity.Clan;
import game.entity.Creature;
import game.entity.FollowerMonster;
import game.entity.GameCharacter;
import game.entity.GameItem;
import game.entity.GameItem2;
import game.entity.Inventory;
import game.entity.InventoryManager;
import game.entity.ItemSlot;
import game.entity.ItemDef;
import game.entity.Monster;
import game.entity.MonsterInfo;
import game.entity.NpcCharacter;
import game.entity.Player;
import game.entity.Potion;
import game.entity.QuestData;
import game.entity.QuestItem;
import game.entity.SpriteCache;
import game.entity.StatusIndicator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Receives every packet CommandDispatcher routes to GameManager.dataReceiver. Each handler reads
 * its packet in order and hands the values to the code that waits for them. For -2 and -3 the
 * subcommand byte has already been read. A read error propagates to the dispatcher, which logs
 * it. Handlers with an empty body have no layout the code shows.
 */
public class ServerMessageHandler {
	/**
	 * sendLuckyJar leaves out its second byte when the first one equals this value.
	 */
	public static final byte NO_COUNT = -1;

	/**
	 * Created on the first non-empty character list and reused for later lists.
	 */
	SelectCharScreen selectCharScreen;
	// Set when templates arrived; flushPending hands them on once per frame.
	boolean templatesPending = false;

	/**
	 * Called every frame from GameManager.update. Items, potions and skills that were waiting for
	 * their templates take them once new templates have arrived.
	 */
	public void flushPending() {
		if (templatesPending) {
			// The flag is cleared first, so several templates arriving in one frame lead to a
			// single refresh.
			templatesPending = false;
			GameItem.refreshAll();
			Potion.refresh();
			Skill2.updateLinkedSkills();
		}
	}

	/**
	 * Called every frame from GameSurface after Account.tick. Drives the lucky-jar draw while one
	 * is open.
	 */
	public void update() {
		// Both are needed: the jar manager is built at the player's position and its prizes fly to
		// characters on the map.
		if (GameHud.jarManager != null && GameScreen.player != null) {
			GameHud.jarManager.update();
		}
	}

	/**
	 * Brings a character in (mode 1) or takes it away (mode 0) with a teleport of the given kind.
	 * While the local player is taken away, incoming packets are held; TeleportEntity releases
	 * them when that teleport ends (a bring-in releases nothing, so it holds nothing).
	 */
	public static void playEffect(int playerId, byte stage, byte mode) {
		// Only players (type 0) are looked up; an unknown id does nothing, and no messages are
		// held.
		GameCharacter target = GameScreen.findActorOfType(playerId, 0);
		if (target == null) {
			return;
		}
		// Direction 0 starts the teleport on the left side, any other direction on the right.
		byte facing = target.direction == 0 ? TeleportEntity.POS_LEFT : TeleportEntity.POS_RIGHT;
		TeleportEntity teleport = new TeleportEntity(stage, facing, target, mode);
		// KIND_TWO teleports go to their own list; every other kind shares the normal one.
		if (stage == TeleportEntity.KIND_TWO) {
			TeleportEntity.addGodbirdTeleport(teleport);
		} else {
			TeleportEntity.addTeleport(teleport);
		}
		if (target.isMainPlayer && mode == TeleportEntity.STATE_IDLE) {
			CommandDispatcher.queueMessages = true;
		}
	}

	// ---------------------------------------------------------------- login and account

	/**
	 * Reply to sendLogin with a typed account (type 0).
	 */
	public void onCommand0(Packet packet) throws IOException {
		readLoginResult(packet.getInput(), (byte) 1);
	}

	/**
	 * Reply to the quick (guest) login, type -122. The server hands back the guest account.
	 */
	public void onCommandMinus122(Packet packet) throws IOException {
		readLoginResult(packet.getInput(), (byte) 0);
	}

	/**
	 * Result 0 stores the account the server confirmed; anything else shows the server's text.
	 * The character list (-12) follows a successful login.
	 */
	void readLoginResult(DataInputStream dis, byte loginType) throws IOException {
		// The result byte comes first; only a success carries the account fields, and a failure
		// carries one text instead.
		byte result = dis.readByte();
		// The waiting dialog is closed before either outcome, so a failure's text replaces it.
		GameManager.endDialog("login reply");
		if (result == 0) {
			String user = dis.readUTF();
			String pass = dis.readUTF();
			LoginScreen.savedUsername = user;
			LoginScreen.savedPassword = pass;
			// 1 marks a typed account and 0 a guest, as the two callers pass.
			LoginScreen.loginType = loginType;
			GameManager.saveData.saveUserPass(user, pass, loginType);
		} else {
			GameManager.showTextDialog(dis.readUTF(), true);
		}
	}

	/**
	 * Reply to sendRegister (guest account turned into a named one).
	 */
	public void onCommand6(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		// Unlike the login reply, the message comes before the account fields and is sent whatever
		// the result.
		byte result = dis.readByte();
		String message = dis.readUTF();
		GameManager.endDialog("register reply");
		if (result == 0) {
			String user = dis.readUTF();
			String pass = dis.readUTF();
			LoginScreen.savedUsername = user;
			LoginScreen.savedPassword = pass;
			LoginScreen.loginType = 1;
			GameManager.saveData.saveUserPass(user, pass, (byte) 1);
		}
		// Shown on success too, after the new credentials are saved.
		GameManager.showTextDialog(message, true);
	}

	/**
	 * Reply to sendNotifyAck. It says whether account login is open and gives the server's
	 * version of each data set. On the loading screen every set whose stored version matches is
	 * read back from storage; the others are requested. Then the loading gauge starts.
	 */
	public void onCommandMinus10(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		LoginScreen.serverLoginEnabled = dis.readBoolean();
		byte count = dis.readByte();
		// The index in versions is the data set id, so the server lists the sets in id order. With
		// a byte count, at most 127 sets are covered.
		short[] versions = new short[count];
		for (int i = 0; i < count; i++) {
			versions[i] = dis.readShort();
		}
		// The dialog is closed only while the UI handler is the current one, so an ack arriving
		// during play leaves other dialogs alone.
		if (GameManager.currentHandler == GameManager.uiHandler) {
			GameManager.endDialog("notify ack");
		}
		// ackReceived makes the loading run once; a later ack only updates serverLoginEnabled.
		if (!BattleScreen.ackReceived) {
			for (byte id = 0; id < versions.length; id++) {
				loadStoredData(id, versions[id]);
			}
			BattleScreen.ackReceived = true;
		}
	}

	/**
	 * Reply to sendGetData / sendGetSkillData / sendGetBossData. The payload is one data set in
	 * the layout of its reader. It is read with save set, so the reader saves the version, and
	 * the bytes are stored for the next start.
	 */
	public void onCommandMinus11(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte id = dis.readByte();
		short version = dis.readShort();
		// The payload length comes as an int after the id and version.
		byte[] data = new byte[dis.readInt()];
		dis.readFully(data);
		// Set 21 is read and dropped: its payload is not passed to any reader or stored.
		if (id == 21) {
			// The daily reward was handed out; showDailyReward does not ask again.
			GameManager.lastRewardTime = GameManager.lastTimeMillis;
			return;
		}
		// The version is set before reading because the readers save it when save is true.
		setReceivedVersion(id, version);
		readDataSet(id, new DataInputStream(new ByteArrayInputStream(data)), true);
		String key = dataKey(id);
		if (key != null) {
			// Sets without a key (5, 20 and any unknown id) are read but never stored, so they are
			// requested again at the next start.
			SaveData.saveBytes(data, key);
			// Set 8 has no reader that saves its version.
			if (id == 8) {
				SaveData.saveShortValue(version, "ver" + key);
			}
		}
	}

	/**
	 * Reads set id from storage when the stored version equals the server's, otherwise passes
	 * null, which makes the reader request the set.
	 */
	void loadStoredData(byte id, short version) {
		String key = dataKey(id);
		DataInputStream stored = null;
		// A negative version from the server always leads to a request, even when the set is
		// stored.
		if (key != null && version >= 0) {
			// The skill set keeps a byte before its short version.
			short storedVersion = id == 3 ? SaveData.loadByteShortValue("ver" + key) : SaveData.loadShortValue("ver" + key);
			if (storedVersion == version) {
				stored = SaveData.openDataStream(key);
			}
		}
		// The reader always runs, with a stream or with null, so every listed set is either loaded
		// or requested.
		readDataSet(id, stored, false);
	}

	/**
	 * Hands one data set to its reader. A null stream makes the reader request the set.
	 */
	void readDataSet(byte id, DataInputStream dis, boolean save) {
		// Ids without a case do nothing, so the ack may list sets the client ignores.
		switch (id) {
		case 0:
			GameItem.loadAll(dis, save);
			break;
		case 1:
			Potion.loadOne(dis, save);
			break;
		case 2:
			GameItem2.loadItemTypes(dis, save);
			break;
		case 3:
			Skill2.loadActiveSkills(dis, save);
			break;
		case 4:
			MonsterInfo.loadAll(dis, save);
			break;
		case 6:
			QuestItem.loadAll(dis, save);
			break;
		case 7:
			DataLoader.readVersionChunk(dis, save);
			break;
		case 9:
			QuestData.loadAll(dis, save);
			break;
		case 10:
			GameItem2.loadEffectTypes(dis, save);
			break;
		case 11:
			Skill2.loadDefaultSkills(dis, save);
			break;
		case 12:
			Skill2.loadPassiveSkills(dis, save);
			break;
		case 13:
			DataLoader.readDataChunk(dis, save);
			break;
		case 14:
			CommandSender.loadData(dis, save);
			break;
		case 20:
			BossMonster.loadBoss(dis, save);
			break;
		case 5:
		case 8:
			// No reader requests or flags these two sets, so it is done here. Set 8 is the map
			// table; set 5 carries nothing the client reads.
			if (dis == null) {
				CommandSender.getInstance().sendGetData(id);
			} else {
				if (id == 8) {
					try {
						GameData.loadTableMap(dis);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The loaded flag is indexed by the set id, so sets 5 and 8 each mark their own
				// entry.
				CommandSender.getInstance().loadedFlags[id] = true;
			}
			break;
		}
	}

	/**
	 * Storage key of a data set; null for the sets that are not stored.
	 */
	static String dataKey(byte id) {
		// Set 20 has a reader but no key: it is never stored and is requested at each start.
		switch (id) {
		case 0:
			return CommandSender.DATA_ITEM;
		case 1:
			return CommandSender.DATA_POTION;
		case 2:
			return CommandSender.DATA_NAME_ATTRIBUTE;
		case 3:
			return CommandSender.DATA_SKILL;
		case 4:
			return CommandSender.DATA_MON;
		case 6:
			return CommandSender.DATA_QUEST_ITEM;
		case 7:
			return CommandSender.CHAR_PART;
		case 8:
			return CommandSender.TABLE_MAP;
		case 9:
			return CommandSender.DATA_OBJ_QUEST;
		case 10:
			return CommandSender.DATA_EFF;
		case 11:
			return CommandSender.DATA_SKILL_DEFAULT;
		case 12:
			return CommandSender.DATA_SKILL_PASSIVE_FIX;
		case 13:
			return CommandSender.DATA_CHAR_IMAGE;
		case 14:
			return CommandSender.DATA_MISC;
		}
		return null;
	}

	/**
	 * Sets the version field that the reader of set id saves. Readers that save with
	 * SaveData.saveBytes get the version as its two bytes, which SaveData.loadShortValue reads
	 * back.
	 */
	void setReceivedVersion(byte id, short version) {
		// Big-endian split. Example: version 258 gives bytes {1, 2}, since 258 >> 8 is 1 and
		// (byte) 258 is 2.
		byte[] bytes = new byte[] { (byte) (version >> 8), (byte) version };
		// Each set takes the form its reader saves: the raw short or the two-byte array. Ids
		// without a case keep their old version.
		switch (id) {
		case 0:
			CommandSender.dataVersion = bytes;
			break;
		case 1:
			CommandSender.VERSION_KEY_POTION = version;
			break;
		case 2:
			CommandSender.itemTypesKey = version;
			break;
		case 3:
			CommandSender.skillDataSubVersion = version;
			break;
		case 4:
			CommandSender.receivedData = bytes;
			break;
		case 6:
			CommandSender.VERSION_KEY_QUEST = version;
			break;
		case 7:
			CommandSender.charBytes = bytes;
			break;
		case 8:
			CommandSender.tableMapVersion = version;
			break;
		case 9:
			CommandSender.graphics = bytes;
			break;
		case 10:
			CommandSender.effectTypesKey = version;
			break;
		case 11:
			CommandSender.defaultSkillVersion = version;
			break;
		case 12:
			CommandSender.passiveSkillVersion = version;
			break;
		case 13:
			CommandSender.imageBytes = bytes;
			break;
		case 14:
			CommandSender.miscDataVersion = version;
			break;
		case 20:
			CommandSender.versionData = bytes;
			break;
		}
	}

	/**
	 * Reply to sendGetTemplate: the pool echoed, then one record in its reader's layout.
	 */
	public void onCommand7(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		// A pool other than 0, 1, 3 or 12 reads nothing more but still sets templatesPending.
		byte pool = dis.readByte();
		if (pool == 0) {
			GameItem.loadOne(dis);
		} else if (pool == 1) {
			Potion.loadAll(dis);
		} else if (pool == 3) {
			Skill2.readSkillDetailV2(dis, Skill2.activeSkills);
		} else if (pool == 12) {
			Skill2.readSkillDetailV2(dis, Skill2.passiveSkills);
		}
		templatesPending = true;
	}

	/**
	 * Reply to sendNotifyShort / sendLoadImage. Types 8, 11 and 12 are keyed by name, the others
	 * by id. The image is cached and stored where SpriteCache reads it back.
	 */
	public void onCommandMinus119(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte type = dis.readByte();
		String name = null;
		short id = 0;
		// Named images have no numeric id, so the id stays 0 for them.
		if (type == 8 || type == 11 || type == 12) {
			name = dis.readUTF();
		} else {
			id = dis.readShort();
		}
		byte[] data = new byte[dis.readInt()];
		dis.readFully(data);
		// An image that does not decode is neither cached nor stored.
		Image image = Image.decode(data, 0, data.length);
		if (image == null) {
			return;
		}
		if (name != null) {
			SpriteCache.putNamedSprite(type, image, name);
			if (SpriteCache.canUseRms((short) 0)) {
				SpriteCache.saveSpriteByName(data, name);
			}
		} else {
			// The server's id is shifted per type before caching and storing, so ids of different
			// types do not collide.
			short offsetId = SpriteCache.offsetSpriteId(type, id);
			SpriteCache.putSprite(image, offsetId);
			if (SpriteCache.canUseRms(id)) {
				SpriteCache.saveSprite(data, offsetId);
			}
		}
	}

	/**
	 * Character list after login. With characters the picker is shown; picking one sends -12
	 * with its id. With none the character creation scene starts.
	 */
	public void onCommandMinus12(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		GameManager.endDialog("char list");
		// The list is cleared before reading, so a repeated list replaces the earlier one instead
		// of adding to it.
		SelectCharScreen.characters.removeAllElements();
		byte count = dis.readByte();
		for (int i = 0; i < count; i++) {
			SelectCharScreen.characters.addElement(readCharacter(dis));
		}
		if (count > 0) {
			if (selectCharScreen == null) {
				selectCharScreen = new SelectCharScreen();
			}
			// Each new list selects the first character again.
			selectCharScreen.selectedIndex = 0;
			selectCharScreen.activate();
		} else {
			CreateCharScreen.getInstance().activate();
		}
	}

	/**
	 * Reply to createCharacter and selectMonster: an accepted name, while the creation scene
	 * still asks for it, starts the tutorial fight, which begins once the accepted type equals
	 * the chosen one; a negative type is a refusal with the server's text.
	 */
	public void onCommandMinus126(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte type = dis.readByte();
		GameManager.endDialog("create char");
		// Types 0 and up are accepted types; only a refusal carries a text.
		if (type >= 0) {
			CommandSender.chosenType = type;
			// An accepted type that arrives after the creation dialog has closed is stored but
			// starts nothing.
			if (CreateCharScreen.dialogActive) {
				CreateCharScreen.getInstance().startAttack();
			}
		} else {
			GameManager.showTextDialog(dis.readUTF(), true);
		}
	}

	/**
	 * Server input form. OK sends the typed values back with the same action id (-117).
	 */
	public void onCommandMinus117(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		short actionType = dis.readShort();
		String title = dis.readUTF();
		String message = dis.readUTF();
		byte count = dis.readByte();
		// The three arrays are parallel: entry i of each describes field i of the form.
		String[] labels = new String[count];
		short[] maxLengths = new short[count];
		byte[] inputModes = new byte[count];
		for (int i = 0; i < count; i++) {
			labels[i] = dis.readUTF();
			maxLengths[i] = dis.readShort();
			inputModes[i] = dis.readByte();
		}
		GameManager.endDialog("input form");
		// Replaces any earlier secondary dialog; the action id travels with the form so the answer
		// can name it.
		GameManager.secondaryDialog = GameManager.createTypedInput(labels, maxLengths, inputModes, title, actionType, message);
	}

	/**
	 * Turns the seven-field approval form of the login screen on or off, and opens it when on.
	 */
	public void onCommandMinus118(Packet packet) throws IOException {
		LoginScreen.eventsEnabled = packet.getInput().readBoolean();
		if (LoginScreen.eventsEnabled) {
			GameManager.uiHandler.showMenu();
		}
	}

	/**
	 * Yes/no notice; the answer goes back as sendNotifyMessage(6, id, 0 or 1).
	 */
	public void onCommandMinus120(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		short id = dis.readShort();
		// Kind 3 makes the menu answer as a notice, as kind 0 does for a PvP challenge and kind 1
		// for a clan invitation.
		GameManager.showCommandMenu(id, (byte) 3, dis.readUTF());
	}

	public void onCommandMinus9(Packet packet) {
	}

	public void onCommandMinus114(Packet packet) {
	}

	public void onCommandMinus115(Packet packet) {
	}

	public void onCommandMinus123(Packet packet) {
	}

	public void onCommandMinus124(Packet packet) {
	}

	/** Group id of the next entry in the HUD's chat panel. */
	static short chatGroup;

	/**
	 * World chat: a line the server sends to every player in the world. It runs through the
	 * HUD's strip at the bottom (in yellow). The HUD's bottom layout (GameManager.isLandscape)
	 * also has a chat panel, which lists the player's worldChat: there the line is kept, and
	 * the first one makes the list and with it the panel's toggle.
	 */
	public void onCommandMinus127(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		int senderId = dis.readInt();
		String name = dis.readUTF();
		String text = dis.readUTF();
		// The strip line is shown in either layout; only the chat panel depends on the landscape
		// check.
		GameScreen.dialogs.setChatBubble(name + ": " + text, 1);
		if (!GameManager.isLandscape()) {
			return;
		}
		if (GameScreen.player.worldChat == null) {
			GameScreen.player.worldChat = new ChatBubble();
		}
		// The post-increment gives each line its own group. The width leaves a 10 px margin inside
		// the panel's track.
		ChatMessage.addMessagesTo(chatGroup++, GameScreen.player.worldChat.messages, ChatMessage.TYPE_NONE, senderId, name, text,
				GameManager.lastTimeMillis, GameScreen.dialogs.trackWidth - 10, 1, 0, -12698050);
		GameScreen.dialogs.updateSideSlider();
	}

	// ---------------------------------------------------------------- map subcommands (-3)

	/**
	 * A player of the current map, the reply to sendOtherPlayerInfo. A known one is replaced.
	 */
	public void onMapCommand2(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		// The position follows the character record, so this layout is readCharacter plus two
		// shorts.
		Player other = readCharacter(dis);
		other.posX = dis.readShort();
		other.posY = dis.readShort();
		GameCharacter known = GameScreen.findActorOfType(other.id, 0);
		// The local player's own record is ignored, so the player object the game holds is never
		// replaced here.
		if (known == GameScreen.player) {
			return;
		}
		if (known != null) {
			// Removing the known entry first keeps one actor per id.
			GameScreen.removeActor(known);
		}
		GameScreen.addActor(other);
	}

	/**
	 * A character moved. Others walk to the point; the local player is put there.
	 */
	public void onMapCommand3(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		int id = dis.readInt();
		byte type = dis.readByte();
		short x = dis.readShort();
		short y = dis.readShort();
		GameCharacter actor = GameScreen.findActorOfType(id, type);
		if (actor == null) {
			return;
		}
		if (actor == GameScreen.player) {
			// The local player is moved at once, since the client already moved it locally.
			actor.posX = x;
			actor.posY = y;
		} else {
			actor.walkTo(x, y);
		}
	}

	/**
	 * Entering a map, for the first time or by changing map: the map is loaded behind the loading
	 * screen, which leaves to the game screen and brings the player in with a teleport of the
	 * given kind. The server is then told the client is on the new map.
	 */
	public void onMapCommand5(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		short mapId = dis.readShort();
		byte zone = dis.readByte();
		short x = dis.readShort();
		short y = dis.readShort();
		byte kind = dis.readByte();
		GameManager.endDialog("change map");
		// The old map is unloaded before the new one loads, so nothing of it stays behind.
		GameScreen.unloadMap();
		GameManager.bounds.load(mapId, zone);
		// The teleport kind is kept for the loading screen, which passes it to playEffect when it
		// leaves.
		BattleScreen.stage = kind;
		if (GameScreen.player != null) {
			GameScreen.player.posX = x;
			GameScreen.player.posY = y;
			// A hidden player is brought in by playEffect once the loading screen leaves.
			GameScreen.player.hidden = true;
			// Removing and then adding leaves the player in the actor list exactly once on the new
			// map.
			GameScreen.removeActor(GameScreen.player);
			GameScreen.addActor(GameScreen.player);
		}
		GameManager.battleScreen.show(GameManager.gameCache);
		// The map is loaded, so the loading screen may leave once its own wait is over.
		BattleScreen.timedOut = true;
		// The acceptance is sent last, once map, player and screen are in place.
		CommandSender.getInstance().sendAcceptChangeMap();
	}

	/**
	 * Chat said by a player on the map (the local player's own line too), shown over its head.
	 */
	public void onMapCommand7(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		int id = dis.readInt();
		String text = dis.readUTF();
		GameCharacter speaker = GameScreen.findActorOfType(id, 0);
		if (speaker != null) {
			// Speech for an id not on the map is dropped.
			speaker.speech = text;
		}
	}

	/**
	 * Sub 0: an item on the ground was picked up and flies to whoever took it (it fades out when
	 * that one is not on the map). Sub 1: an item drops.
	 */
	public void onMapCommand12(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte action = dis.readByte();
		if (action == 0) {
			// Drop ids are shorts, unlike the int ids of players.
			short id = dis.readShort();
			byte type = dis.readByte();
			int pickerId = dis.readInt();
			GameCharacter drop = GameScreen.findActorOfType(id, type);
			// Only a Creature follows; anything else with that id is left as it is.
			if (drop instanceof Creature) {
				((Creature) drop).followTarget = GameScreen.findActorOfType(pickerId, 0);
				((Creature) drop).hunting = true;
			}
		} else {
			// Every action other than 0 reads one drop record in readDrop's layout.
			GameScreen.addActor(readDrop(dis));
		}
	}

	/**
	 * A player's PvP flag changed. The player's own flag is also the one the flag menu leaves out.
	 */
	public void onMapCommand25(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		int id = dis.readInt();
		byte flag = dis.readByte();
		GameCharacter actor = GameScreen.findActorOfType(id, 0);
		if (actor != null) {
			actor.setPkType(flag);
			if (actor == GameScreen.player) {
				// The player's flag is kept in two places: on the character through setPkType and
				// in flagId.
				GameScreen.player.flagId = flag;
			}
		}
	}

	/**
	 * Lucky jar draw. 0 opens it with a number of jars at the player, 1 sends a prize out of a
	 * jar to a character, 2 releases a jar, 3 ends the draw.
	 */
	public void onMapCommand35(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte action = dis.readByte();
		if (action == 0) {
			byte count = dis.readByte();
			// The jars start at the player's position at the moment the draw opens.
			GameHud.jarManager = new JarManager(GameScreen.player.posX, GameScreen.player.posY, count);
			GameScreen.player.luckyDrawActive = true;
		} else if (action == 3) {
			// The draw is over: the jars still up fall, and the jars end themselves once every one
			// has landed and its prize has reached the player (JarManager.stop).
			if (GameHud.jarManager != null) {
				GameHud.jarManager.releaseAll();
			}
			GameScreen.player.luckyDrawActive = false;
		} else if (GameHud.jarManager != null) {
			// Actions 1 and 2 both start with the jar number; with no open draw the rest is not
			// read.
			byte jar = dis.readByte();
			if (action == 1) {
				Creature prize = readDrop(dis);
				GameCharacter target = GameScreen.findActorOfType(dis.readInt(), 0);
				GameHud.jarManager.assignRunner(jar, prize, target);
			} else {
				GameHud.jarManager.releaseJar(jar, dis.readBoolean());
			}
		}
	}

	/**
	 * The NPCs of the map, sent once the client is on it. Each record holds what NpcCharacter is
	 * built from; the server's template id is what talking to the NPC (openTalkMenu) and the
	 * quests name it by. An NPC already shown with the same id is replaced.
	 */
	public void onMapCommand1(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte count = dis.readByte();
		for (int i = 0; i < count; i++) {
			short templateId = dis.readShort();
			int id = dis.readInt();
			byte npcType = dis.readByte();
			byte variant = dis.readByte();
			short headId = dis.readShort();
			String name = dis.readUTF();
			byte speechMode = dis.readByte();
			String config = dis.readUTF();
			// Each line list is a byte count followed by that many strings.
			String[] lines = readLines(dis);
			String talkText = dis.readUTF();
			String[] menuLabels = readLines(dis);
			short x = dis.readShort();
			short y = dis.readShort();
			boolean chatEnabled = dis.readBoolean();
			NpcCharacter npc = new NpcCharacter(templateId, id, npcType, variant, headId, name, speechMode, config, lines, talkText, menuLabels, x, y, chatEnabled);
			// NpcCharacter keeps its sprite id in a field of the same name; the template the
			// server knows the NPC by is GameCharacter's.
			((GameCharacter) npc).templateId = templateId;
			replaceActor(npc);
			// The mark is updated after the NPC is on the map, from the quest list held at that
			// time.
			npc.updateQuestMark();
		}
	}

	/**
	 * Monsters of the map: sent once the client is on it, and for each monster that comes back.
	 * Each is built from its template (data set 4) with the hit points it has now; a monster
	 * already shown with the same id is replaced.
	 */
	public void onMapCommand4(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte count = dis.readByte();
		for (int i = 0; i < count; i++) {
			int id = dis.readInt();
			short templateId = dis.readShort();
			short x = dis.readShort();
			short y = dis.readShort();
			int hp = dis.readInt();
			int maxHp = dis.readInt();
			// replaceActor ignores a null, so a monster Monster.create returns no actor for is
			// left out.
			replaceActor(Monster.create(id, templateId, x, y, hp, maxHp));
		}
	}

	/**
	 * An attack as the server worked it out: the answer to sendPlayerAttack, and the way monsters
	 * and other players strike. Per target it gives the damage, the hit points left and the hit
	 * effect types. Another attacker plays the skill with these hits; the local player's cast is
	 * already playing and its hits are shown at once. A hit that leaves no hit points kills its
	 * target when it lands.
	 */
	public void onMapCommand6(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte attackerType = dis.readByte();
		int attackerId = dis.readInt();
		short skillId = dis.readShort();
		ObjectList hits = new ObjectList("attack hits");
		byte count = dis.readByte();
		for (int i = 0; i < count; i++) {
			byte type = dis.readByte();
			ActorState hit = new ActorState(dis.readInt(), type);
			hit.setDamage(dis.readInt(), dis.readInt());
			// One byte per effect type; items is sized to match, so each effect has a slot.
			hit.pathX = new int[dis.readByte()];
			hit.items = new SpellEffect2[hit.pathX.length];
			for (int j = 0; j < hit.pathX.length; j++) {
				hit.pathX[j] = dis.readByte();
			}
			// Example: hpAfter 0 or -5 marks the target killed; 1 does not.
			hit.killed = hit.hpAfter <= 0;
			hits.addElement(hit);
		}
		GameCharacter attacker = GameScreen.findActorOfType(attackerId, attackerType);
		// A local player as attacker, or an attacker not on the map, falls through to the
		// immediate display below.
		if (attacker != null && attacker != GameScreen.player) {
			attacker.pushEvent(attackSkill(attackerType, skillId), hits);
			return;
		}
		// On the game screen the local player's cast plays without damage (SkillEffect leaves
		// it to this answer), so the hits are shown here: effects, numbers, hit points, deaths.
		SkillEffect.applyDamageList(hits, attacker, true);
		for (int i = 0; i < hits.size(); i++) {
			ActorState hit = (ActorState) hits.elementAt(i);
			GameScreen.findActorOfType(hit.id, hit.type).setBar((byte) 0, hit.hpAfter);
			SkillEffect.removeIfDead(hit);
		}
	}

	/**
	 * A character (another player, a monster or a drop) leaves the map.
	 */
	public void onMapCommand8(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte type = dis.readByte();
		GameCharacter actor = GameScreen.findActorOfType(dis.readInt(), type);
		// The local player is never removed, even if the server names it.
		if (actor != null && actor != GameScreen.player) {
			// The focus is cleared first so the HUD does not keep pointing at a removed actor.
			if (GameScreen.focusActor == actor) {
				GameScreen.setFocus((GameCharacter) null);
			}
			GameScreen.removeActor(actor);
		}
	}

	/**
	 * Hit points and mana of a character changed (a potion, a level, coming back to life).
	 */
	public void onMapCommand21(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte type = dis.readByte();
		GameCharacter actor = GameScreen.findActorOfType(dis.readInt(), type);
		int hp = dis.readInt();
		int maxHp = dis.readInt();
		int mp = dis.readInt();
		int maxMp = dis.readInt();
		// The maxima are set before setBar, so each bar is set against its new top.
		if (actor != null) {
			actor.maxHp = maxHp;
			actor.setBar((byte) 0, hp);
			actor.maxMp = maxMp;
			actor.setBar((byte) 1, mp);
		}
	}

	public void onMapCommand22(Packet packet) {
	}

	/**
	 * Death and coming back. Action 0 offers the dead local player the ways back, as the HUD's
	 * respawn buttons (0 to the village, 1 revive, 2 revive at once), each of which sends
	 * sendNotifyRespawn with its number. Action 1 brings a character back to life where the
	 * server puts it, with its hit points; for the local player the death menu closes and the HUD
	 * comes back.
	 */
	public void onMapCommand23(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte action = dis.readByte();
		if (action == 0) {
			String text = dis.readUTF();
			ObjectList choices = new ObjectList("respawn choices");
			byte count = dis.readByte();
			for (int i = 0; i < count; i++) {
				byte choice = dis.readByte();
				// Choice 0 maps to btnSkillA, 1 to btnSkillB, and any other value to btnAttack.
				choices.addElement(choice == 0 ? GameHud.btnSkillA : choice == 1 ? GameHud.btnSkillB : GameHud.btnAttack);
			}
			// The menu opens only for a dead local player and not while it already takes input, so
			// a repeat does not stack menus.
			if (GameScreen.player != null && GameScreen.player.dead && !GameManager.menuScreen.acceptingInput) {
				GameManager.menuScreen.openMenu(choices, 2, text, true);
			}
		} else {
			byte type = dis.readByte();
			GameCharacter actor = GameScreen.findActorOfType(dis.readInt(), type);
			int hp = dis.readInt();
			short x = dis.readShort();
			short y = dis.readShort();
			if (actor != null) {
				actor.posX = x;
				actor.posY = y;
				// The actor applies the position and hit points itself when it sees
				// respawnRequested.
				actor.respawnHp = hp;
				actor.respawnRequested = true;
				if (actor == GameScreen.player) {
					GameManager.endDialog("respawn");
					GameManager.menuScreen.close();
					GameHud.setMenusEnabled(true);
				}
			}
		}
	}

	public void onMapCommand26(Packet packet) {
	}

	public void onMapCommand27(Packet packet) {
	}

	public void onMapCommand28(Packet packet) {
	}

	public void onMapCommand29(Packet packet) {
	}

	public void onMapCommand30(Packet packet) {
	}

	public void onMapCommand31(Packet packet) {
	}

	public void onMapCommand32(Packet packet) {
	}

	public void onMapCommand33(Packet packet) {
	}

	public void onMapCommand34(Packet packet, boolean save) {
	}

	// ---------------------------------------------------------------- global subcommands (-2)

	/**
	 * The local player, sent before the first map (M 5) after a character is chosen or created.
	 */
	public void onGlobalCommand1(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		Player player = readCharacter(dis);
		// The order is maxHp, hp, maxMp, mp, not the hp-then-maxHp order G 33 uses.
		player.maxHp = dis.readInt();
		player.hp = dis.readInt();
		player.maxMp = dis.readInt();
		player.mp = dis.readInt();
		Player.gold = dis.readInt();
		player.isMainPlayer = true;
		// The first player of a session (the login cleared the last one) takes the potions saved
		// on the device for the quick bar and the automatic HP/MP use; the bag's copies replace
		// them when the bag comes.
		boolean firstEntry = GameScreen.player == null;
		if (GameScreen.player != null) {
			// G 1 carries no clan: the record (and the clan tabs holding it) stays with the player.
			player.guildInfo = GameScreen.player.guildInfo;
			player.clan = GameScreen.player.clan;
			// The old player leaves the actor list before the new one joins, so only one local
			// player is listed.
			GameScreen.removeActor(GameScreen.player);
		}
		GameScreen.player = player;
		GameScreen.addActor(player);
		if (firstEntry) {
			SaveData.loadHotkeyPotions();
			SaveData.loadPlayerAutoHpmp();
		}
	}

	/**
	 * Bag contents: selector 0 the player's bag (G 2), 1 the clan bag (G 29), 4 the chest (G 36),
	 * the same values as the panels' gridMode. The list is refilled in place, since the panels
	 * hold it.
	 */
	public void onGlobalData(Packet packet, byte selector) throws IOException {
		DataInputStream dis = packet.getInput();
		// Any selector other than 1 or 4 fills the player's bag.
		ObjectList bag = Player.inventoryList;
		if (selector == 1) {
			bag = Player.clanInventoryList;
		} else if (selector == 4) {
			bag = Player.chestList;
		}
		short capacity = dis.readShort();
		// The clan bag's capacity is read and discarded.
		if (selector == 0) {
			Player.baseHp = capacity;
		} else if (selector == 4) {
			Player.baseMp = capacity;
		}
		// A copy of the old contents, kept to find the potions that left the bag.
		ObjectList before = new ObjectList("bag before");
		for (int i = 0; i < bag.size(); i++) {
			before.addElement(bag.get(i));
		}
		bag.removeAllElements();
		short count = dis.readShort();
		for (int i = 0; i < count; i++) {
			GameItem2 item = readItem(dis, false);
			bag.addElement(item);
			// Quick-bar slots showing this item take the new copy, and the automatic potion's
			// copy keeps its mark.
			if (selector == 0) {
				InventoryManager.refreshItem(item);
				// Example: an auto-HP potion with id 12 is marked again when the new bag still has
				// a type 4 item with id 12.
				if (item.type == 4 && ((Player.autoHpPotion != null && Player.autoHpPotion.id == item.id) || (Player.autoMpPotion != null && Player.autoMpPotion.id == item.id))) {
					item.hasCharge = true;
				}
			}
		}
		if (selector == 0) {
			// A potion that left the bag (thrown away, sold, used up, put in the chest) leaves the
			// quick bar and stops being the automatic potion, on the device too.
			for (int i = before.size() - 1; i >= 0; i--) {
				GameItem2 item = (GameItem2) before.get(i);
				// A potion still in the bag under the same id is kept; only missing ones are
				// cleared and saved.
				if (item.type == 4 && GameItem2.findItem(item.type, item.id, bag) == null) {
					GameItem2.removeMatching(item.type, item.subId, before, (byte) 0);
					SaveData.savePlayerAutoHpmp();
				}
			}
			// What the player wears: one entry per cell of the info tab's grid, null where the
			// cell is empty, each item knowing its cell; then the stat rows that tab lists.
			Player.equipList.removeAllElements();
			byte cells = dis.readByte();
			for (int i = 0; i < cells; i++) {
				Player.equipList.addElement(null);
			}
			byte worn = dis.readByte();
			for (int i = 0; i < worn; i++) {
				byte cell = dis.readByte();
				GameItem2 item = readItem(dis, false);
				item.slotIndex = cell;
				// The cell must lie within the slots just added, or setElementAt fails and the
				// packet's reading stops.
				Player.equipList.setElementAt(item, cell);
			}
			Player.shopItems.removeAllElements();
			byte stats = dis.readByte();
			for (int i = 0; i < stats; i++) {
				byte stat = dis.readByte();
				// Each stat row is its id and a short value.
				Player.shopItems.addElement(new ItemDef(stat, dis.readShort()));
			}
		} else if (selector == 4 && GameManager.currentHandler != GameManager.subTabs) {
			// The chest opens beside the bag, whose items then offer "put in".
			GameManager.inventoryPanel.setMode((byte) 2);
			ObjectList tabs = new ObjectList("chest tabs");
			tabs.addElement(GameManager.chestPanel);
			tabs.addElement(GameManager.inventoryPanel);
			GameManager.subTabs.tabIndex = 0;
			GameManager.subTabs.activeTab = GameManager.chestPanel;
			GameManager.subTabs.setTabs(tabs);
			GameManager.subTabs.show(GameManager.gameCache);
		}
		// Runs for every selector, and the dirty flag makes the tab screens rebuild from the new
		// lists.
		GameManager.endDialog("bag");
		TabScreen.dirtyTabs = true;
	}

	/**
	 * One bag entry: b kind, s templateId, s slotId, s amount, b plus (enchant stars), s exp, s maxExp;
	 * priced (a stall's goods): then i price.
	 */
	GameItem2 readItem(DataInputStream dis, boolean priced) throws IOException {
		byte kind = dis.readByte();
		short id = dis.readShort();
		short subId = dis.readShort();
		short amount = dis.readShort();
		byte plus = dis.readByte();
		short exp = dis.readShort();
		short maxExp = dis.readShort();
		// The price int is present only when priced, so stall records are four bytes longer than
		// bag records.
		return makeItem(kind, id, subId, amount, plus, exp, maxExp, priced ? dis.readInt() : 0);
	}

	/**
	 * An NPC shop, the reply to sendOpenShop*. It opens as the only tab of subTabs.
	 */
	public void onGlobalCommand11(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		String title = dis.readUTF();
		byte gridMode = dis.readByte();
		byte npcType = dis.readByte();
		short npcId = dis.readShort();
		ObjectList items = new ObjectList("shop items");
		short count = dis.readShort();
		for (int i = 0; i < count; i++) {
			byte kind = dis.readByte();
			short id = dis.readShort();
			// Shop goods carry only kind, id and price; the amount is fixed at 1 with no stars or
			// progress.
			items.addElement(makeItem(kind, id, (short) 0, (short) 1, (byte) 0, (short) 0, (short) 0, dis.readInt()));
		}
		GameManager.endDialog("shop");
		ShopTab shop = new ShopTab(title, items, gridMode, npcType, npcId);
		shop.createCommands();
		ObjectList tabs = new ObjectList("shop tabs");
		tabs.addElement(shop);
		GameManager.subTabs.tabIndex = 0;
		GameManager.subTabs.activeTab = shop;
		GameManager.subTabs.setTabs(tabs);
		GameManager.subTabs.show(GameManager.gameCache);
	}

	/**
	 * true opens the world map; false answers a travel request (sendListMap), whose map change
	 * follows as M 5.
	 */
	public void onGlobalCommand13(Packet packet) throws IOException {
		boolean open = packet.getInput().readBoolean();
		GameManager.endDialog("world map");
		if (open) {
			GameManager.worldMap.show(GameManager.gameCache);
		}
	}

	/**
	 * The player's quests, replacing the list.
	 */
	public void onGlobalCommand17(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		// Cleared first, so the packet is the whole quest list.
		Player.questList.removeAllElements();
		short count = dis.readShort();
		for (int i = 0; i < count; i++) {
			Quest quest = new Quest(dis.readShort());
			quest.type = dis.readByte();
			quest.mode = dis.readByte();
			quest.isMain = dis.readBoolean();
			quest.title = dis.readUTF();
			quest.textMain = dis.readUTF();
			quest.textDone = dis.readUTF();
			quest.textAlt = dis.readUTF();
			quest.targetId = dis.readInt();
			quest.secondaryId = dis.readInt();
			quest.hintLines = readLines(dis);
			quest.rewardLines = readLines(dis);
			byte objectives = dis.readByte();
			for (int j = 0; j < objectives; j++) {
				StatusIndicator objective = new StatusIndicator(dis.readByte());
				objective.value = dis.readShort();
				objective.min = dis.readShort();
				objective.max = dis.readShort();
				quest.objectives.addElement(objective);
			}
			// Two item lists follow the objectives, each a byte count of kind, id and amount.
			readItems(dis, quest.items);
			readItems(dis, quest.maybeItems);
			quest.updateIcon();
			Player.questList.addElement(quest);
		}
		GameManager.endDialog("quest");
		if (GameManager.questTab != null) {
			GameManager.questTab.rebuildQuests();
		}
		// The marks over the heads of the characters that give or take quests (not monsters)
		// follow the list.
		for (int i = 0; i < GameScreen.players.size(); i++) {
			GameCharacter c = (GameCharacter) GameScreen.players.elementAt(i);
			// Type 1 is skipped; every other kind on the map gets its mark updated.
			if (c.type != 1) {
				c.updateQuestMark();
			}
		}
	}

	/**
	 * NPC talk (reply to sendNpcTalk / sendNpcOption). With options each one sends its index back
	 * with sendNpcOption; without, the text is shown page by page.
	 */
	public void onGlobalCommand20(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		short templateId = dis.readShort();
		int npcId = dis.readInt();
		byte npcType = dis.readByte();
		String text = dis.readUTF();
		byte count = dis.readByte();
		GameManager.endDialog("npc talk");
		if (count > 0) {
			ObjectList options = new ObjectList("npc options");
			for (int i = 0; i < count; i++) {
				options.addElement(new Widget(dis.readUTF(), 3, i));
			}
			GameManager.menuScreen.openPopup(options, text, templateId, npcId, npcType, 0, true, true);
		} else {
			GameManager.menuScreen.openTextPage(text, npcId, npcType, 0);
		}
	}

	/**
	 * A PvP challenge; accepting or declining sends sendAcceptPvp / sendCancelPvp with the id.
	 */
	public void onGlobalCommand25(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		short id = dis.readShort();
		GameManager.showCommandMenu(id, (byte) 0, dis.readUTF());
	}

	/**
	 * Clan. Sub 0 is an invitation; accepting or declining sends clan command 1 or 2 with the
	 * clan id. Sub 17 is a chat line, 3 the player's clan record, 4 the clan history.
	 */
	public void onGlobalCommand28(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte sub = dis.readByte();
		if (sub == 0) {
			short clanId = dis.readShort();
			GameManager.showCommandMenu(clanId, (byte) 1, dis.readUTF());
		} else if (sub == 17) {
			// A clan chat line: the sender's role colours its name, the age gives its time.
			short group = dis.readShort();
			int senderId = dis.readInt();
			String name = dis.readUTF();
			byte role = dis.readByte();
			// The age is in seconds. Example: 90 gives a time 90000 ms before now. The long
			// multiplier keeps a large age from overflowing int.
			long time = GameManager.lastTimeMillis - dis.readInt() * 1000L;
			ChatMessage.addMessages(group, senderId, name, dis.readUTF(), role, time, ContextMenu.contentWidth - 10);
			GameManager.clanChatTab.updateLayout();
			// The player's own lines do not light the tab's icon.
			if (senderId != GameScreen.player.id) {
				GameManager.clanChatTab.hasIcon = true;
			}
		} else if (sub == 3) {
			readClan(dis);
		} else if (sub == 4) {
			readClanHistory(dis);
		}
	}

	/**
	 * The local player's clan (G 28 sub 3), kept in player.guildInfo, which the clan tabs show
	 * (its entries are the members), and in player.clan, the tag and role drawn over the name.
	 * Clan id -1: in no clan any more. The first record builds the clan tabs; later ones refill
	 * the same record, which the tabs hold, and keep the members tab on the member it showed.
	 */
	void readClan(DataInputStream dis) throws IOException {
		Player player = GameScreen.player;
		short clanId = dis.readShort();
		if (clanId < 0) {
			player.guildInfo = null;
			player.clan = null;
			Inventory.setDefaultFlag((byte) 3);
			if (GameManager.currentHandler == GameManager.extraTabs) {
				// A player who has left a clan while viewing the clan tabs is sent to the screen
				// those tabs lead to.
				GameManager.extraTabs.nextScreen.show(GameManager.extraTabs.nextScreen);
			}
			return;
		}
		Inventory info = player.guildInfo;
		// The same clan id refills the existing record in place; a new or first clan gets a fresh
		// record.
		boolean created = info == null || info.typeId != clanId;
		int shown = -1;
		if (created) {
			info = new Inventory();
		} else if (GameManager.clanMemberTab.scrollOffset3 < info.entries.size()) {
			shown = ((ItemSlot) info.entries.get(GameManager.clanMemberTab.scrollOffset3)).owner;
		}
		info.typeId = clanId;
		info.name = dis.readUTF();
		info.description = dis.readUTF();
		String slogan = dis.readUTF();
		byte role = dis.readByte();
		short level = dis.readShort();
		int exp = dis.readInt();
		int expMax = dis.readInt();
		short maxMembers = dis.readShort();
		int treasury = dis.readInt();
		short count = dis.readShort();
		// The member count read here is also the number of member records that follow.
		info.setStats(slogan, level, exp, expMax, count, maxMembers, treasury);
		info.setRank(role);
		Inventory.setDefaultFlag(role);
		info.entries.removeAllElements();
		for (int i = 0; i < count; i++) {
			ItemSlot member = new ItemSlot(dis.readInt());
			String name = dis.readUTF();
			byte memberRole = dis.readByte();
			member.setLabel(name, (short) -1, memberRole, dis.readInt(), i);
			member.setStats(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
			info.entries.addElement(member);
		}
		// Leader first, then by rank; within a rank the largest contribution first.
		info.sortByPriority();
		info.sortByOrder();
		if (player.clan == null) {
			player.clan = new Clan();
		}
		player.clan.id = clanId;
		player.clan.role = role;
		player.clan.tag = info.description;
		if (created) {
			player.guildInfo = info;
			GameManager.addClanTab();
		} else {
			GameManager.clanHomeTab.setInfoText(slogan);
			ClanMemberTab tab = GameManager.clanMemberTab;
			// Scrolling is reset, then the shown member is found again by owner id; if that member
			// is gone, the first entry is shown.
			tab.scrollTo(count);
			tab.scrollOffset3 = 0;
			for (int i = 0; i < count; i++) {
				if (((ItemSlot) info.entries.get(i)).owner == shown) {
					tab.scrollOffset3 = i;
				}
			}
			tab.refreshSelection(false);
		}
	}

	/**
	 * The clan history (G 28 sub 4), oldest first, replacing the list the history tab holds.
	 * Type 2 (ChatMessage.TYPE_ACTION) is a request to join: its entry carries the asker, drawn
	 * with the asker's look, which the tab's approve / reject / info commands act on. The tab's
	 * selection is cleared, since its entries are new.
	 */
	void readClanHistory(DataInputStream dis) throws IOException {
		// The player is assumed to have a clan record; history comes after the clan record of sub
		// 3.
		ObjectList list = GameScreen.player.guildInfo.historyList;
		list.removeAllElements();
		short count = dis.readShort();
		for (int i = 0; i < count; i++) {
			short group = dis.readShort();
			byte type = dis.readByte();
			int senderId = dis.readInt();
			String name = dis.readUTF();
			int font = HudOverlay.toFrameIndex(dis.readByte());
			long time = GameManager.lastTimeMillis - dis.readInt() * 1000L;
			String text = dis.readUTF();
			if (type == ChatMessage.TYPE_ACTION) {
				ItemSlot asker = new ItemSlot(senderId);
				// An asker has no clan role yet, so its label uses TYPE_NONE and contribution 0.
				asker.setLabel(name, (short) -1, Inventory.TYPE_NONE, 0, i);
				// Only join requests carry the asker's six look shorts; other entries end after
				// their text.
				asker.setStats(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
				ChatMessage.addMessagesToSlot(group, list, type, asker, senderId, name, text, time, ContextMenu.contentWidth - 10, font, 0, -12698050);
			} else {
				ChatMessage.addMessagesTo(group, list, type, senderId, name, text, time, ContextMenu.contentWidth - 10, font, 0, -12698050);
			}
		}
		ClanHistoryTab tab = GameManager.clanHistoryTab;
		tab.updateLayout();
		// -1 leaves nothing selected, so commands do not act on an entry from the old list.
		tab.selectedIndex = -1;
		tab.setPage(false);
		if (count > 0) {
			tab.hasIcon = true;
		}
	}

	/**
	 * Enchanting. 0 opens the list of stones that fit a bag item; 1 is the result of
	 * sendEnchantStone, after the bag update, with a text to show.
	 */
	public void onGlobalCommand31(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte action = dis.readByte();
		GameManager.endDialog("item list");
		if (action == 0) {
			byte kind = dis.readByte();
			short subId = dis.readShort();
			String title = dis.readUTF();
			GameItem2 source = GameItem2.findItemBySub(GameItem2.toCategory(kind), subId, Player.inventoryList);
			if (source != null) {
				ObjectList candidates = source.getMergeCandidates();
				// Nothing opens when the item is not in the bag or no stone fits; the dialog is
				// still closed.
				if (candidates.size() > 0) {
					GameManager.itemListScreen.init(GameManager.gameCache, (byte) 0, source, title, candidates);
				}
			}
		} else {
			String text = dis.readUTF();
			GameManager.itemListScreen.refresh();
			// An empty text shows nothing; the list is refreshed either way.
			if (text.length() > 0) {
				GameManager.showTextDialog(text, true);
			}
		}
	}

	/**
	 * A list of players (reply to sendListPlayerDialog / sendListGlobalPlayerDialog).
	 */
	public void onGlobalCommand32(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte mode = dis.readByte();
		byte subMode = dis.readByte();
		String title = dis.readUTF();
		String cmdLabel = dis.readUTF();
		byte cmdArg = dis.readByte();
		boolean showIcons = dis.readBoolean();
		int focusedId = dis.readInt();
		ObjectList entries = new ObjectList("player list");
		GameCharacter focused = null;
		short count = dis.readShort();
		for (int i = 0; i < count; i++) {
			int id = dis.readInt();
			String name = dis.readUTF();
			byte job = dis.readByte();
			// Rows are built with gender 0, since the list carries none.
			Player row = new Player(id, name, job, (byte) 0, 0, 0);
			row.level = dis.readShort();
			row.rank = dis.readShort();
			row.rankMode = dis.readByte();
			short[] parts = new short[6];
			for (int k = 0; k < parts.length; k++) {
				parts[k] = dis.readShort();
			}
			// The row's portrait (PlayerListScreen draws it with showIcons).
			row.setPartsArray(parts);
			entries.addElement(row);
			// focused stays null when no row has the given id.
			if (id == focusedId) {
				focused = row;
			}
		}
		GameManager.endDialog("player list");
		GameManager.playerListScreen.setup(GameManager.gameCache, mode, subMode, title, cmdLabel, cmdArg, entries, focused, showIcons);
	}

	/**
	 * The wedding scene: the stage to play and the player's marriage status.
	 */
	public void onGlobalCommand35(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte stage = dis.readByte();
		GameScreen.player.marriageStatus = dis.readByte();
		WeddingScreen.getInstance().enterStage(stage);
	}

	/**
	 * The local player's skills, also the answer to sendUpgradeSkill: the points left for active
	 * and for passive skills (the counters the skill panels show and offer their commands on), how
	 * many quick-bar slots the HUD shows, and the id of each owned skill at its star. The owned
	 * records are the loaded skill data's. The panels' lists are rebuilt, and the owned active
	 * skills take the first quick-bar slots, the saved potions the next ones.
	 */
	public void onGlobalCommand3(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		Player.splitModePoints = dis.readShort();
		Player.gridModePoints = dis.readShort();
		GameHud.skillLimit = dis.readByte();
		Player.activeSkillList.removeAllElements();
		Player.passiveSkillList.removeAllElements();
		byte count = dis.readByte();
		for (int i = 0; i < count; i++) {
			short id = dis.readShort();
			// The active skills are searched first, then the passive ones; an id in neither is
			// dropped.
			Skill2 skill = Skill2.findSkillById(id, (byte) -1, Skill2.activeSkills);
			if (skill != null) {
				Player.activeSkillList.addElement(skill);
			} else {
				skill = Skill2.findSkillById(id, (byte) -1, Skill2.passiveSkills);
				if (skill != null) {
					Player.passiveSkillList.addElement(skill);
				}
			}
		}
		Skill2.refreshSkills(GameScreen.player.job);
		Player.clearActiveSkills();
		// The quick bar is cleared and its count reset before the active skills fill slots from 0,
		// so their order follows the packet.
		InventoryManager.slotCount = 0;
		for (int i = 0; i < Player.activeSkillList.size(); i++) {
			Player.setSkill(i, Skill.copyFrom((Skill2) Player.activeSkillList.elementAt(i)), null);
		}
		// The saved potions are loaded after the skills, so they take the slots left over.
		SaveData.loadHotkeyPotions();
	}

	/**
	 * Selling to the game. 0 is the offer for a sell request (G 4 mode 0): the dialog asks to
	 * confirm, and its Sell sends the mode-1 request with the count; 1 is the money after a sale
	 * (the bag update G 2 comes first).
	 */
	public void onGlobalCommand4(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte action = dis.readByte();
		if (action == 0) {
			byte grid = dis.readByte();
			byte kind = dis.readByte();
			short subId = dis.readShort();
			int count = dis.readInt();
			String text = dis.readUTF();
			GameItem2 item = GameItem2.findItemBySub(GameItem2.toCategory(kind), subId, Player.inventoryList);
			// item is null when the bag no longer holds that item; the dialog gets it as found.
			GameManager.showSellDialog(text, item, count, grid);
		} else {
			Player.gold = dis.readInt();
		}
	}

	public void onGlobalCommand7(Packet packet) {
	}

	/**
	 * The captcha follower. 0: it comes to the player with a picture, or a follower
	 * still there takes the new one; the special slots show. 1: creatures for it to take (each
	 * taken one sends G 14 with its id). 2: the answer is taken: it goes.
	 */
	public void onGlobalCommand14(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte action = dis.readByte();
		Player player = GameScreen.player;
		if (action == 0) {
			int id = dis.readInt();
			short x = dis.readShort();
			short y = dis.readShort();
			byte[] data = new byte[dis.readInt()];
			dis.readFully(data);
			Image picture = Image.decode(data, 0, data.length);
			// A new follower is made when there is none or the last one is dead; a living one only
			// swaps its picture.
			if (player.summon == null || player.summon.dead) {
				player.summon = new FollowerMonster(id, x, y, picture);
				GameScreen.addActor(player.summon);
			} else {
				player.summon.setImage(picture);
			}
			// The HUD keeps a release until the next touch: it would answer the slot under it.
			GameManager.resetAllInput();
			player.captchaActive = true;
		} else if (action == 1) {
			byte count = dis.readByte();
			for (int i = 0; i < count; i++) {
				// Actions 1 and 2 assume a follower from action 0 is present.
				player.summon.children.addElement(readDrop(dis));
			}
		} else {
			player.summon.setSpeech(null, 0);
			player.summon.dead = true;
		}
	}

	public void onGlobalCommand22(Packet packet) {
	}

	public void onGlobalCommand23(Packet packet) {
	}

	public void onGlobalCommand24(Packet packet) {
	}

	public void onGlobalCommand26(Packet packet) {
	}

	public void onGlobalCommand27(Packet packet) {
	}

	/**
	 * The player's energy gauge: its value and top, whether the overpower it fills is running,
	 * and for how long (tenths of a second). A full gauge lets the HUD's gauge button send
	 * sendActivateOverpower.
	 */
	public void onGlobalCommand30(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		Player player = GameScreen.player;
		int energy = dis.readInt();
		int maxEnergy = dis.readInt();
		boolean active = dis.readBoolean();
		short duration = dis.readShort();
		if (player != null) {
			player.energy = energy;
			player.storedEnergy = energy;
			player.maxEnergy = maxEnergy;
			player.energyActive = active;
			player.energyDuration = duration;
			// Example: a duration of 150 tenths ends the overpower 15000 ms after the last frame
			// time.
			player.energyEndTime = GameManager.lastTimeMillis + duration * 100L;
		}
	}

	/**
	 * Another player's details (the answer to sendRequestInfo): the character, its hit points,
	 * and what it wears, one entry per cell of the equipment grid (null where empty, each item
	 * knowing its cell, as G 2 gives the player's own), shown in the equipment panel.
	 */
	public void onGlobalCommand33(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		Player other = readCharacter(dis);
		// The order here is hp then maxHp, the reverse of G 1.
		other.hp = dis.readInt();
		other.maxHp = dis.readInt();
		ObjectList worn = new ObjectList("player info worn");
		byte cells = dis.readByte();
		for (int i = 0; i < cells; i++) {
			worn.addElement(null);
		}
		byte count = dis.readByte();
		for (int i = 0; i < count; i++) {
			byte cell = dis.readByte();
			GameItem2 item = readItem(dis, false);
			item.slotIndex = cell;
			worn.setElementAt(item, cell);
		}
		GameManager.endDialog("player info");
		GameManager.showScreen(new EquipPanel(other, worn));
	}

	/**
	 * A vendor stall (the answers to the stall commands G 34). 0 opens the stall of its owner (the
	 * answer to sendChatSellOpenShop): another player's stall alone, whose goods offer "buy", the
	 * local player's own beside the bag, whose items then offer "put up for sale" (mode 5);
	 * 1 updates a stall in place: its goods (each with its price), whether it is open (an open
	 * stall puts "view the stall" in its owner's menu and keeps the owner from walking), its call,
	 * and for the local player the takings Player.coins; 2 is a notice (text shown).
	 */
	public void onGlobalCommand34(Packet packet) throws IOException {
		DataInputStream dis = packet.getInput();
		byte action = dis.readByte();
		if (action == 2) {
			GameManager.showTextDialog(dis.readUTF(), true);
			return;
		}
		int ownerId = dis.readInt();
		boolean selling = dis.readBoolean();
		String call = dis.readUTF();
		int coins = dis.readInt();
		GameCharacter owner = GameScreen.findActorOfType(ownerId, 0);
		// The stall panel lists the owner's own list, so it is refilled in place.
		ObjectList goods = owner != null ? owner.chatSells : new ObjectList("stall goods");
		goods.removeAllElements();
		short count = dis.readShort();
		for (int i = 0; i < count; i++) {
			goods.addElement(readItem(dis, true));
		}
		// Stops after reading, so an owner not on the map changes nothing and closes no dialog.
		if (owner == null) {
			return;
		}
		owner.selling = selling;
		// The local player's call typed before his stall opens is kept: "Mở sạp" sends it.
		if (owner != GameScreen.player || selling) {
			owner.setChatText(call);
		}
		if (owner == GameScreen.player) {
			Player.coins = coins;
		}
		GameManager.endDialog("stall");
		if (action == 0) {
			// The local player's stall takes the shop tab title; another's takes the owner's name.
			ShopPanel stall = new ShopPanel(owner == GameScreen.player ? Strings.tabShop : owner.name, ownerId);
			stall.createButtons();
			ObjectList tabs = new ObjectList("stall tabs");
			tabs.addElement(stall);
			if (owner == GameScreen.player) {
				// Mode 5 makes the bag's items offer "put up for sale" beside the player's own
				// stall.
				GameManager.inventoryPanel.setMode((byte) 5);
				tabs.addElement(GameManager.inventoryPanel);
			}
			GameManager.subTabs.tabIndex = 0;
			GameManager.subTabs.activeTab = stall;
			GameManager.subTabs.setTabs(tabs);
			GameManager.subTabs.show(GameManager.gameCache);
		}
		TabScreen.dirtyTabs = true;
	}

	// ---------------------------------------------------------------- records shared by handlers

	/**
	 * Puts a character on the map in place of one shown with the same id and type.
	 */
	void replaceActor(GameCharacter actor) {
		if (actor == null) {
			return;
		}
		GameCharacter known = GameScreen.findActorOfType(actor.id, actor.type);
		// The local player is never removed; a record with the player's id is simply added.
		if (known != null && known != GameScreen.player) {
			if (GameScreen.focusActor == known) {
				GameScreen.setFocus((GameCharacter) null);
			}
			GameScreen.removeActor(known);
		}
		GameScreen.addActor(actor);
	}

	/**
	 * The skill another attacker plays: a player's from the skill data, a monster's by its id.
	 */
	Skill attackSkill(byte attackerType, short skillId) {
		if (attackerType == 0) {
			Skill2 data = Skill2.findSkillById(skillId, (byte) -1, Skill2.activeSkills);
			if (data != null) {
				// A player's skill is built from the loaded record's id and icon key; a missing
				// record falls back to the bare id.
				return new Skill(data.id, data.iconKey);
			}
		}
		return new Skill(skillId);
	}

	/**
	 * A character: id, name, job, gender, level and the six body parts.
	 */
	Player readCharacter(DataInputStream dis) throws IOException {
		int id = dis.readInt();
		String name = dis.readUTF();
		byte job = dis.readByte();
		byte gender = dis.readByte();
		// Built at position 0, 0; callers that need one read the position after this record.
		Player character = new Player(id, name, job, gender, 0, 0);
		character.level = dis.readShort();
		short[] parts = new short[6];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = dis.readShort();
		}
		character.setPartsArray(parts);
		return character;
	}

	/**
	 * An item on the ground, as Creature takes it. It starts with a random rise and drift.
	 */
	Creature readDrop(DataInputStream dis) throws IOException {
		byte type = dis.readByte();
		short id = dis.readShort();
		String name = dis.readUTF();
		short x = dis.readShort();
		short y = dis.readShort();
		short templateId = dis.readShort();
		byte subType = dis.readByte();
		byte variant = dis.readByte();
		byte level2 = dis.readByte();
		return new Creature(type, id, name, x, y, -1, -1, templateId, subType, variant, level2, (byte) 0);
	}

	String[] readLines(DataInputStream dis) throws IOException {
		// The byte count limits a list to 127 lines.
		String[] lines = new String[dis.readByte()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = dis.readUTF();
		}
		return lines;
	}

	void readItems(DataInputStream dis, ObjectList list) throws IOException {
		byte count = dis.readByte();
		for (int i = 0; i < count; i++) {
			byte kind = dis.readByte();
			short id = dis.readShort();
			// Quest items carry kind, id and amount, with no sub id.
			list.addElement(makeItem(kind, id, (short) 0, dis.readShort()));
		}
	}

	/**
	 * Builds a bag or shop item from its wire kind (the value toSubCategory gives when sending)
	 * and template id. The details come from the loaded template, the way Potion.refresh and
	 * GameItem.refreshAll copy them; an item whose template has not arrived yet waits in their
	 * lists. The amount of a stack is kept in upgradeLevel (set before the details are built,
	 * since they show it); an item's enchant stars go to slotCount and its enchant progress to
	 * currentExp/maxExp. A price (shop and stall goods) goes to bonus, the coin row at the top of
	 * the details and the figure under a stall row's icon.
	 */
	GameItem2 makeItem(byte kind, short id, short subId, short amount) {
		return makeItem(kind, id, subId, amount, (byte) 0, (short) 0, (short) 0, 0);
	}

	GameItem2 makeItem(byte kind, short id, short subId, short amount, byte plus, short exp, short maxExp, int price) {
		// The wire kind picks the object: category 4 a Potion, 6 a QuestItem, any other a
		// GameItem.
		byte type = GameItem2.toCategory(kind);
		if (type == 4) {
			Potion potion = new Potion(type, id, subId);
			Potion template = Potion.getById(id);
			potion.upgradeLevel = amount;
			potion.bonus = price;
			// A template that is not dirty has no details yet, so the potion waits in
			// pendingPotions until Potion.refresh fills it.
			if (template.dirty) {
				potion.initDetails(template.variant, template.nameText, template.starLevel, template.extraText, template.descText, template.category, template.refValue, template.mpLimit, template.duration);
				potion.buildDetail(potion.descText, potion.primaryStats, potion.effects, potion.secondaryStats);
			} else {
				Potion.pendingPotions.addElement(potion);
			}
			return potion;
		}
		if (type == 6) {
			QuestItem questItem = new QuestItem(type, id, subId);
			questItem.bonus = price;
			// Quest item templates are looked up in effectPool by the id as a string.
			QuestItem template = (QuestItem) GameItem2.effectPool.get("" + id);
			if (template != null) {
				questItem.init(template.variant, template.nameText, template.starLevel, template.extraText, template.descText, template.category, amount, 0, 0);
			} else {
				// Without a template, only the amount is kept; otherwise init takes it.
				questItem.upgradeLevel = amount;
			}
			return questItem;
		}
		GameItem item = new GameItem(type, id, subId);
		item.bonus = price;
		// Only GameItem keeps stars and enchant progress; potions and quest items drop them.
		item.slotCount = plus;
		item.currentExp = exp;
		item.maxExp = maxExp;
		GameItem template = GameItem.getItem(id);
		if (template.dirty) {
			item.setBasicInfo(template.variant, template.nameText, template.descText, template.level, template.starLevel, template.rarity, template.imageIndex, template.baseStat, template.subType);
			item.buildSimpleDetail(item.primaryStats, item.effects, item.secondaryStats);
		} else {
			// Waits in itemList until GameItem.refreshAll copies the template's details in.
			GameItem.itemList.addElement(item);
		}
		return item;
	}
}
