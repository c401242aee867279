// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Everything the stand-in holds (accounts, characters, maps with their NPCs, monsters and drops,
 * clans, PvP challenges, notices) and the answer to each request the client's CommandSender
 * sends. Requests are handled one at a time under this object's lock; each answer is built from
 * the request and the state, in the layout ServerMessageHandler reads.
 */
public class World {
	/** Sent by sendLuckyJar alone when it has no second byte (ServerMessageHandler.NO_COUNT). */
	static final int NO_COUNT = -1;

	Hashtable accounts = new Hashtable();
	Vector avatars = new Vector();
	Vector sessions = new Vector();
	Hashtable maps = new Hashtable();
	Vector clans = new Vector();
	/** PvP challenges: {requestId, fromId, toId, stake, accepted 0/1}. */
	Vector duels = new Vector();
	/** Clan invitations: {clanId, avatarId}. */
	Vector invitations = new Vector();
	/** Yes/no notices waiting for an answer: id to {proposerId, partnerId} (marriage). */
	Hashtable notices = new Hashtable();
	int nextAvatarId = 1;
	int nextMobId = 2001;
	int nextClanId = 1;
	int nextRequestId = 1;
	int nextGuest = 1;
	int nextNoticeId = 1;
	int jarTurn;
	int[] dataVersions = new int[Tables.DATA_SETS];
	int[] dataRequests = new int[32];
	boolean approvalRequired;
	long respawnMillis = 5000;
	long dropMillis = 60000;
	/** Every this many kills a character gets the captcha follower (0: never). */
	int captchaKills;
	static final int CAPTCHA_GOLD = 10;

	World() {
		for (int i = 0; i < dataVersions.length; i++) {
			dataVersions[i] = 1;
		}
		for (int i = 0; i < Tables.MAPS.length; i++) {
			MapState m = new MapState(Tables.MAPS[i]);
			maps.put(Integer.valueOf(m.id), m);
		}
		for (int i = 0; i < Tables.NPCS.length; i++) {
			MapState m = map(Tables.NPCS[i].mapId);
			m.npcs.addElement(new Npc(Tables.NPCS[i], m.info.spawnY));
		}
		for (int i = 0; i < Tables.SPAWNS.length; i++) {
			int[] sp = Tables.SPAWNS[i];
			MapState m = map(sp[0]);
			Tables.MonsterT t = Tables.monster(sp[1]);
			m.mobs.addElement(new Mob(nextMobId++, t.id, m.id, sp[2], m.info.spawnY, t.hp));
		}
	}

	MapState map(int id) {
		return (MapState) maps.get(Integer.valueOf(id));
	}

	long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Brings back monsters whose time has come and clears drops that have vanished (the client
	 * lets a drop vanish after 60 s on its own).
	 */
	synchronized void tick() {
		long t = now();
		Enumeration e = maps.elements();
		while (e.hasMoreElements()) {
			MapState m = (MapState) e.nextElement();
			for (int i = 0; i < m.mobs.size(); i++) {
				Mob mob = (Mob) m.mobs.elementAt(i);
				if (!mob.alive && t >= mob.respawnAt) {
					mob.alive = true;
					mob.hp = mob.maxHp;
					sendToMap(m.id, mobPacket(mob));
				}
			}
			for (int i = m.drops.size() - 1; i >= 0; i--) {
				if (t >= ((Drop) m.drops.elementAt(i)).expiresAt) {
					m.drops.removeElementAt(i);
				}
			}
		}
		tickEnergy(t);
	}

	/**
	 * Sessions on a map (any zone) are told what happens to its monsters.
	 */
	void sendToMap(int mapId, Out packet) {
		for (int i = 0; i < sessions.size(); i++) {
			Session o = (Session) sessions.elementAt(i);
			if (o.avatar != null && o.onMap && o.avatar.mapId == mapId) {
				o.send(packet);
			}
		}
	}

	/**
	 * Ends overpowers whose time is up (G 30 with the gauge empty).
	 */
	void tickEnergy(long t) {
		for (int i = 0; i < sessions.size(); i++) {
			Session o = (Session) sessions.elementAt(i);
			Avatar a = o.avatar;
			if (a != null && a.overpowerUntil != 0 && t >= a.overpowerUntil) {
				a.overpowerUntil = 0;
				o.send(energyPacket(a));
			}
		}
	}

	synchronized void connect(Session s) {
		sessions.addElement(s);
	}

	synchronized void disconnect(Session s) {
		sessions.removeElement(s);
		if (s.avatar != null && s.onMap) {
			sendAround(s.avatar, leavePacket(s.avatar), false);
		}
		if (s.avatar != null && s.avatar.session == s) {
			s.avatar.session = null;
		}
		for (int i = duels.size() - 1; i >= 0; i--) {
			int[] d = (int[]) duels.elementAt(i);
			if (s.avatar != null && (d[1] == s.avatar.id || d[2] == s.avatar.id)) {
				duels.removeElementAt(i);
			}
		}
	}

	// ------------------------------------------------------------------ dispatch

	/**
	 * One request. A payload shorter than its layout ends the request (EOF) with no answer.
	 */
	synchronized void handle(Session s, byte type, byte[] payload) {
		tick();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
		try {
			switch (type) {
			case -116:
				deviceInfo(s, in);
				break;
			case -10:
				s.send(serverState());
				// A dead player's client keeps asking (every 2 s); the ways back are offered again.
				if (s.avatar != null && s.onMap && s.avatar.hp <= 0) {
					s.send(deathPacket());
				}
				break;
			case -11:
				getData(s, in);
				break;
			case -119:
				image(s, in);
				break;
			case 7:
				template(s, in);
				break;
			case 0:
			case -122:
				login(s, type, in.readUTF(), in.readUTF());
				break;
			case 6:
				register(s, in.readUTF(), in.readUTF());
				break;
			case -12:
				selectCharacter(s, in.readInt());
				break;
			case -126:
				createCharacter(s, in);
				break;
			case -117:
				inputForm(s, in);
				break;
			case -118:
				approvalForm(s, in);
				break;
			case -120:
				noticeAnswer(s, in);
				break;
			case -3:
				mapCommand(s, in.readByte(), in);
				break;
			case -2:
				globalCommand(s, in.readByte(), in, payload.length);
				break;
			default:
				// -9 (choice), -121 (monster data): the client has no reply layout for them.
				break;
			}
		} catch (IOException e) {
			// A short or malformed request: nothing to answer.
		}
	}

	void mapCommand(Session s, byte sub, DataInputStream in) throws IOException {
		Avatar a = s.avatar;
		if (a == null) {
			return;
		}
		switch (sub) {
		case 2:
			in.readByte();
			otherPlayerInfo(s, in.readInt());
			break;
		case 3:
			move(s, in.readShort(), in.readShort());
			break;
		case 5:
			arrived(s);
			break;
		case 6:
			attack(s, in);
			break;
		case 7:
			chat(s, in.readUTF());
			break;
		case 12:
			if (in.readByte() == 0) {
				pickUp(s, in.readShort());
			}
			break;
		case 23:
			respawn(s, in.readByte());
			break;
		case 25:
			in.readByte();
			setFlag(s, in.readByte());
			break;
		case 35:
			luckyJar(s, in);
			break;
		default:
			// 28 pick object, 30 death info, 34 monster info: no reply layout in the client.
			break;
		}
	}

	void globalCommand(Session s, byte sub, DataInputStream in, int length) throws IOException {
		Avatar a = s.avatar;
		if (a == null) {
			return;
		}
		switch (sub) {
		case 2:
			bagCommand(s, in);
			break;
		case 4:
			sell(s, in);
			break;
		case 8:
			upgradeSkill(s, in.readByte(), in.readShort());
			break;
		case 11:
			shopCommand(s, in, length);
			break;
		case 12:
			joinMap(s, in.readShort(), in.readByte());
			break;
		case 13:
			travel(s, in.readShort());
			break;
		case 17:
			questCommand(s, in.readByte(), in.readShort());
			break;
		case 20:
			npcOption(s, in.readByte(), in.readShort(), in.readByte());
			break;
		case 21:
			npcTalkOrBuy(s, in.readShort(), in.readInt());
			break;
		case 25:
			pvp(s, in);
			break;
		case 28:
			clanCommand(s, in);
			break;
		case 29:
			clanBagCommand(s, in);
			break;
		case 31:
			enchant(s, in.readShort(), in.readShort());
			break;
		case 32:
			playerListCommand(s, in, length);
			break;
		case 36:
			chestCommand(s, in.readByte(), in.readByte(), in.readShort());
			break;
		case 30:
			overpower(s);
			break;
		case 33:
			playerInfo(s, in.readInt());
			break;
		case 34:
			stallCommand(s, in);
			break;
		case 14:
			captcha(s, in.readByte());
			break;
		default:
			// 3, 7 (gift test): no reply layout in the client.
			break;
		}
	}

	// ------------------------------------------------------------------ start-up and data sets

	void deviceInfo(Session s, DataInputStream in) throws IOException {
		s.platform = in.readByte();
		s.deviceClass = in.readByte();
		s.deviceId = in.readInt();
		s.deviceModel = in.readUTF();
		s.osVersion = in.readUTF();
		s.clientVersion = in.readUTF();
	}

	/**
	 * -10: account login is open, and the version of each data set.
	 */
	Out serverState() {
		Out o = new Out(-10).bool(true).b(dataVersions.length);
		for (int i = 0; i < dataVersions.length; i++) {
			o.s(dataVersions[i]);
		}
		return o;
	}

	void getData(Session s, DataInputStream in) throws IOException {
		int id = in.readByte();
		if (id >= 0 && id < dataRequests.length) {
			dataRequests[id]++;
		}
		if (id == 20) {
			byte[] boss = Tables.bossSet(in.readShort());
			if (boss != null) {
				s.send(new Out(-11).b(20).s(1).block(boss));
			}
		} else if (id == 21) {
			// The daily reward: the client only notes that it was handed out.
			s.send(new Out(-11).b(21).s(0).block(new byte[0]));
		} else if (id >= 0 && id < dataVersions.length) {
			byte[] data = Tables.dataSet(id, dataVersions[id]);
			if (data != null) {
				s.send(new Out(-11).b(id).s(dataVersions[id]).block(data));
			}
		}
	}

	/**
	 * -119: a generated image. Types 8, 11 and 12 are asked for by name, the others by id.
	 */
	void image(Session s, DataInputStream in) throws IOException {
		int type = in.readByte();
		Out o = new Out(-119).b(type);
		int[] size = Tables.imageSize(type);
		int key;
		if (type == 8 || type == 11 || type == 12) {
			String name = in.readUTF();
			o.utf(name);
			key = name.hashCode();
			if (type == 11) {
				// Boss part "<bossId>_<part>", drawn as a region of its part size.
				int cut = name.indexOf('_');
				if (cut > 0) {
					try {
						int[] part = Tables.bossPartSize(Integer.parseInt(name.substring(cut + 1)));
						size = new int[] { part[0], part[1], 1 };
					} catch (NumberFormatException e) {
					}
				}
			}
		} else {
			key = in.readShort();
			o.s(key);
			if (type == 7 && key >= Tables.PORTRAIT_BASE) {
				// An NPC's portrait (M 1 headId): one square frame.
				size = new int[] { 24, 24, 1 };
			}
		}
		s.send(o.block(Png.sheet(size[0], size[1], Png.colour(type, key), size[2])));
	}

	void template(Session s, DataInputStream in) throws IOException {
		byte[] record = Tables.template(in.readByte(), in.readShort());
		if (record != null) {
			s.send(new Out(7).raw(record));
		}
	}

	// ------------------------------------------------------------------ accounts and characters

	void login(Session s, byte type, String user, String pass) {
		Account acc;
		if (type == -122 && user.length() == 0) {
			// Quick play: a new guest account, handed back to the client to keep.
			int n = nextGuest++;
			acc = new Account("guest" + n, "" + (100000 + (n * 7919) % 900000), true);
			accounts.put(acc.username, acc);
		} else {
			acc = (Account) accounts.get(user);
			if (acc == null || !acc.password.equals(pass)) {
				s.send(new Out(type).b(1).utf("Sai tên tài khoản hoặc mật khẩu."));
				return;
			}
		}
		if (approvalRequired && !acc.approved) {
			s.approvalAccount = acc;
			s.send(new Out(type).b(1).utf("Tài khoản cần xác minh thông tin."));
			s.send(new Out(-118).bool(true));
			return;
		}
		if (s.avatar != null && s.avatar.session == s) {
			s.avatar.session = null;
		}
		s.account = acc;
		s.avatar = null;
		s.onMap = false;
		s.created = null;
		s.send(new Out(type).b(0).utf(acc.username).utf(acc.password));
		sendCharacterList(s);
	}

	void register(Session s, String user, String pass) {
		if (user.length() == 0 || pass.length() == 0) {
			s.send(new Out(6).b(1).utf("Tên tài khoản và mật khẩu không được để trống."));
			return;
		}
		if (accounts.get(user) != null) {
			s.send(new Out(6).b(1).utf("Tên tài khoản đã có người dùng."));
			return;
		}
		if (s.account != null && s.account.guest) {
			// A guest account becomes a named one and keeps its characters.
			accounts.remove(s.account.username);
			s.account.username = user;
			s.account.password = pass;
			s.account.guest = false;
			accounts.put(user, s.account);
		} else {
			accounts.put(user, new Account(user, pass, false));
		}
		s.send(new Out(6).b(0).utf("Đăng ký thành công.").utf(user).utf(pass));
	}

	void sendCharacterList(Session s) {
		Vector list = s.account.characters;
		Out o = new Out(-12).b(list.size());
		for (int i = 0; i < list.size(); i++) {
			writeCharacter(o, (Avatar) list.elementAt(i));
		}
		s.send(o);
	}

	void selectCharacter(Session s, int id) {
		if (s.account == null) {
			return;
		}
		for (int i = 0; i < s.account.characters.size(); i++) {
			Avatar a = (Avatar) s.account.characters.elementAt(i);
			if (a.id == id) {
				enterWorld(s, a);
				return;
			}
		}
	}

	/**
	 * -126 [0, name, type] makes a character (a repeat with the same name from the same
	 * creation scene only changes its type); -126 [1] takes it into the world.
	 */
	void createCharacter(Session s, DataInputStream in) throws IOException {
		if (s.account == null) {
			return;
		}
		int sub = in.readByte();
		if (sub == 1) {
			Avatar a = s.created;
			if (a == null && s.account.characters.size() > 0) {
				a = (Avatar) s.account.characters.lastElement();
			}
			if (a != null) {
				s.created = null;
				enterWorld(s, a);
			}
			return;
		}
		if (sub == 2) {
			// -126 [2, type] (selectMonster): the type of the tutorial fight, which becomes the
			// job of the character made in this creation scene; before one is made, no answer.
			int type = in.readByte();
			if (s.created != null && type >= 1 && type <= 4) {
				s.created.job = type;
				s.created.parts = Tables.jobParts(type);
				s.created.skills.clear();
				s.created.skills.put(Integer.valueOf(type * 100 + 1), Integer.valueOf(1));
				s.send(new Out(-126).b(type));
			}
			return;
		}
		String name = in.readUTF().trim();
		int type = in.readByte();
		if (s.created != null && s.created.name.equalsIgnoreCase(name)) {
			s.created.job = type;
			s.created.parts = Tables.jobParts(type);
			s.created.skills.clear();
			s.created.skills.put(Integer.valueOf(type * 100 + 1), Integer.valueOf(1));
			s.send(new Out(-126).b(type));
			return;
		}
		String refusal = null;
		if (name.length() == 0 || name.length() > 15) {
			refusal = "Tên nhân vật phải có từ 1 đến 15 ký tự.";
		} else if (findAvatar(name) != null) {
			refusal = "Tên nhân vật đã có người dùng.";
		} else if (s.account.characters.size() >= 3) {
			refusal = "Mỗi tài khoản chỉ có 3 nhân vật.";
		} else if (type < 0) {
			refusal = "Chưa chọn nghề.";
		}
		if (refusal != null) {
			s.send(new Out(-126).b(-1).utf(refusal));
			return;
		}
		Avatar a = new Avatar(nextAvatarId++, name, type);
		Tables.MapT home = Tables.mapInfo(Tables.HOME_MAP);
		a.x = home.spawnX;
		a.y = home.spawnY;
		a.gold = 100;
		a.account = s.account;
		a.addToBag(Tables.KIND_ITEM, 101, 1);
		a.addToBag(Tables.KIND_POTION, 1, 5);
		a.skills.put(Integer.valueOf(type * 100 + 1), Integer.valueOf(1));
		avatars.addElement(a);
		s.account.characters.addElement(a);
		s.created = a;
		s.send(new Out(-126).b(type));
	}

	public Avatar findAvatar(String name) {
		for (int i = 0; i < avatars.size(); i++) {
			Avatar a = (Avatar) avatars.elementAt(i);
			if (a.name.equalsIgnoreCase(name)) {
				return a;
			}
		}
		return null;
	}

	Avatar findAvatar(int id) {
		for (int i = 0; i < avatars.size(); i++) {
			Avatar a = (Avatar) avatars.elementAt(i);
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The chosen character comes in: the player (G 1), then its map (M 5). Another connection
	 * holding the same character lets go of it.
	 */
	void enterWorld(Session s, Avatar a) {
		if (a.session != null && a.session != s) {
			a.session.avatar = null;
			a.session.onMap = false;
		}
		a.session = s;
		s.avatar = a;
		s.firstEntry = true;
		s.jars = null;
		changeMap(s, a.mapId, a.zone, a.x, a.y, 0);
	}

	// ------------------------------------------------------------------ maps and movement

	/**
	 * Moves the player to a map: G 1 (player, hit points, money), then M 5. The client loads the
	 * map and answers M 5 when it is on it (arrived).
	 */
	void changeMap(Session s, int mapId, int zone, int x, int y, int teleportKind) {
		Avatar a = s.avatar;
		if (s.onMap) {
			sendAround(a, leavePacket(a), false);
		}
		a.mapId = mapId;
		a.zone = zone;
		a.x = x;
		a.y = y;
		s.onMap = false;
		s.jars = null;
		s.send(playerPacket(a));
		s.send(Out.map(5).s(mapId).b(zone).s(x).s(y).b(teleportKind));
	}

	Out playerPacket(Avatar a) {
		Out o = Out.global(1);
		writeCharacter(o, a);
		return o.i(a.maxHp).i(a.hp).i(a.maxMp).i(a.mp).i(a.gold);
	}

	void writeCharacter(Out o, Avatar a) {
		o.i(a.id).utf(a.name).b(a.job).b(a.gender).s(a.level);
		for (int i = 0; i < 6; i++) {
			o.s(a.parts[i]);
		}
	}

	Out otherPlayer(Avatar a) {
		Out o = Out.map(2);
		writeCharacter(o, a);
		return o.s(a.x).s(a.y);
	}

	/**
	 * Sessions whose character stands on the same map and zone as a, a's own excluded unless
	 * self is set.
	 */
	Vector around(Avatar a, boolean self) {
		Vector list = new Vector();
		for (int i = 0; i < sessions.size(); i++) {
			Session o = (Session) sessions.elementAt(i);
			if (o.avatar != null && o.onMap && o.avatar.mapId == a.mapId && o.avatar.zone == a.zone && (self || o.avatar != a)) {
				list.addElement(o);
			}
		}
		return list;
	}

	void sendAround(Avatar a, Out packet, boolean self) {
		Vector list = around(a, self);
		for (int i = 0; i < list.size(); i++) {
			((Session) list.elementAt(i)).send(packet);
		}
	}

	/**
	 * M 5 from the client: it is on the new map. It is shown the players, drops and PvP flags
	 * there, and they are shown it; after the first map also its bag, chest, clan (bag, record,
	 * history) and quests.
	 */
	void arrived(Session s) {
		Avatar a = s.avatar;
		if (s.onMap) {
			return;
		}
		s.onMap = true;
		Vector others = around(a, false);
		for (int i = 0; i < others.size(); i++) {
			Session o = (Session) others.elementAt(i);
			s.send(otherPlayer(o.avatar));
			if (o.avatar.pkFlag != -1) {
				s.send(Out.map(25).i(o.avatar.id).b(o.avatar.pkFlag));
			}
			o.send(otherPlayer(a));
			if (a.pkFlag != -1) {
				o.send(Out.map(25).i(a.id).b(a.pkFlag));
			}
			if (o.avatar.selling) {
				s.send(stallPacket(1, o.avatar, false));
			}
		}
		MapState m = map(a.mapId);
		if (m != null) {
			s.send(npcPacket(m));
			Out mobs = Out.map(4);
			int alive = 0;
			for (int i = 0; i < m.mobs.size(); i++) {
				if (((Mob) m.mobs.elementAt(i)).alive) {
					alive++;
				}
			}
			mobs.b(alive);
			for (int i = 0; i < m.mobs.size(); i++) {
				Mob mob = (Mob) m.mobs.elementAt(i);
				if (mob.alive) {
					writeMob(mobs, mob);
				}
			}
			s.send(mobs);
			for (int i = 0; i < m.drops.size(); i++) {
				s.send(dropPacket((Drop) m.drops.elementAt(i)));
			}
		}
		if (s.firstEntry) {
			s.firstEntry = false;
			sendBag(s);
			s.send(skillsPacket(a));
			if (a.clan != null) {
				s.send(bagPacket(29, Tables.CLAN_BAG_CAPACITY, a.clan.bag));
				s.send(clanRecord(a.clan, a));
				s.send(clanHistory(a.clan));
			}
			s.send(questPacket(a));
		}
	}

	/**
	 * M 1: the NPCs of a map. NPCs of type 1 are drawn from body parts (config = six part codes
	 * in the order slot 0, 2, 1, 3, 4, 5), the others from a sprite sheet of 4 frames (config =
	 * sprite id, frames). No talk text; the menu labels are the NPC's options (G 20) but
	 * "Nhiệm vụ", which the client adds itself for a quest there.
	 */
	Out npcPacket(MapState m) {
		Out o = Out.map(1).b(m.npcs.size());
		for (int i = 0; i < m.npcs.size(); i++) {
			Npc npc = (Npc) m.npcs.elementAt(i);
			int npcType = npc.info.npcType == 1 ? 1 : 2;
			String config;
			if (npcType == 1) {
				short[] p = Tables.jobParts(1 + npc.template % 4);
				config = p[0] + "," + p[2] + "," + p[1] + "," + p[3] + "," + p[4] + "," + p[5];
			} else {
				config = npc.template + ",4";
			}
			o.s(npc.template).i(npc.id).b(npcType).b(0).s(Tables.PORTRAIT_BASE + npc.template).utf(npc.info.name).b(-1).utf(config);
			String[] options = NPC_OPTIONS[npc.info.role];
			int quest = questOption(options);
			o.b(1).utf(npc.info.greeting).utf("").b(quest < 0 ? options.length : options.length - 1);
			for (int k = 0; k < options.length; k++) {
				if (k != quest) {
					o.utf(options[k]);
				}
			}
			o.s(npc.x).s(npc.y).bool(false);
		}
		return o;
	}

	/**
	 * M 4 record: id, template, spot, hit points now and at most.
	 */
	void writeMob(Out o, Mob mob) {
		o.i(mob.id).s(mob.template).s(mob.x).s(mob.y).i(mob.hp).i(mob.maxHp);
	}

	Out mobPacket(Mob mob) {
		Out o = Out.map(4).b(1);
		writeMob(o, mob);
		return o;
	}

	/**
	 * M 8: a player leaves the map (another map, or the connection closed).
	 */
	Out leavePacket(Avatar a) {
		return Out.map(8).b(0).i(a.id);
	}

	void move(Session s, int x, int y) {
		Avatar a = s.avatar;
		a.x = x;
		a.y = y;
		sendAround(a, Out.map(3).i(a.id).b(0).s(x).s(y), false);
	}

	void otherPlayerInfo(Session s, int id) {
		Avatar other = findAvatar(id);
		if (other != null && other.isOnline() && other.mapId == s.avatar.mapId && other.zone == s.avatar.zone) {
			s.send(otherPlayer(other));
		}
	}

	void chat(Session s, String text) {
		sendAround(s.avatar, Out.map(7).i(s.avatar.id).utf(text), true);
	}

	/**
	 * World chat (-127 [senderId, name, text]) to every player in the world; sender id 0 is the
	 * server itself.
	 */
	void worldChat(int senderId, String name, String text) {
		for (int i = 0; i < sessions.size(); i++) {
			Session o = (Session) sessions.elementAt(i);
			if (o.avatar != null && o.onMap) {
				o.send(new Out(-127).i(senderId).utf(name).utf(text));
			}
		}
	}

	void setFlag(Session s, int flag) {
		s.avatar.pkFlag = flag;
		sendAround(s.avatar, Out.map(25).i(s.avatar.id).b(flag), true);
	}

	void joinMap(Session s, int mapId, int zone) {
		MapState m = map(mapId);
		if (m != null) {
			changeMap(s, mapId, zone, m.info.spawnX, m.info.spawnY, 0);
		}
	}

	/**
	 * World-map travel (G 13 [node, action]): the node is a map id; the trip costs its price.
	 * G 13 [false] closes the wait, and the map change follows.
	 */
	void travel(Session s, int node) {
		Avatar a = s.avatar;
		s.send(Out.global(13).bool(false));
		MapState m = map(node);
		int price = Tables.travelPrice(node);
		if (m != null && node != a.mapId && a.gold >= price) {
			a.gold -= price;
			// Kind 0 (the plain carrier): the god-bird kind (2) builds its carrier from the quest
			// object catalog by the player's server id, which nothing here gives the client.
			changeMap(s, node, 0, m.info.spawnX, m.info.spawnY, 0);
		}
	}

	/**
	 * M 23: 0 back to the village; 1 and 2 revive on the spot for a price (2 costs double);
	 * without the money the player goes back to the village.
	 */
	void respawn(Session s, int choice) {
		Avatar a = s.avatar;
		if (a.hp > 0) {
			return;
		}
		a.hp = a.maxHp;
		a.mp = a.maxMp;
		int price = choice == 2 ? 2 * Tables.REVIVE_PRICE : Tables.REVIVE_PRICE;
		if (choice != 0 && a.gold >= price) {
			// Back on the spot: the money (G 4 [1, gold]) and M 23 [1] for everyone here.
			a.gold -= price;
			s.send(Out.global(4).b(1).i(a.gold));
			sendAround(a, revivePacket(a), true);
		} else {
			Tables.MapT home = Tables.mapInfo(Tables.HOME_MAP);
			changeMap(s, home.id, 0, home.spawnX, home.spawnY, 0);
			s.send(revivePacket(a));
		}
	}

	/**
	 * M 21: a player's hit points and mana.
	 */
	Out hpPacket(Avatar a) {
		return Out.map(21).b(0).i(a.id).i(a.hp).i(a.maxHp).i(a.mp).i(a.maxMp);
	}

	/**
	 * M 23 [0]: the dead player's ways back (0 village, 1 revive, 2 revive at once).
	 */
	Out deathPacket() {
		return Out.map(23).b(0).utf("Bạn đã tử trận.").b(3).b(0).b(1).b(2);
	}

	/**
	 * M 23 [1]: a player comes back to life where it stands.
	 */
	Out revivePacket(Avatar a) {
		return Out.map(23).b(1).b(0).i(a.id).i(a.hp).s(a.x).s(a.y);
	}

	/**
	 * G 30: the energy gauge; an overpower running shows as active with its time left.
	 */
	Out energyPacket(Avatar a) {
		long left = a.overpowerUntil == 0 ? 0 : a.overpowerUntil - now();
		return Out.global(30).i(a.energy).i(Tables.MAX_ENERGY).bool(a.overpowerUntil != 0).s((int) (left / 100));
	}

	/**
	 * G 33 [id]: another player's details, G 33 [character, hp, maxHp, cells, n x {cell, entry}]
	 * (what it wears laid out as in G 2).
	 */
	void playerInfo(Session s, int id) {
		Avatar other = findAvatar(id);
		if (other == null) {
			return;
		}
		Out o = Out.global(33);
		writeCharacter(o, other);
		o.i(other.hp).i(other.maxHp).b(Tables.EQUIP_CELLS).b(other.equipment.size());
		for (int i = 0; i < other.equipment.size(); i++) {
			Item it = (Item) other.equipment.elementAt(i);
			o.b(Tables.item(it.templateId).subType);
			writeEntry(o, it);
		}
		s.send(o);
	}

	/**
	 * G 30 from the client: a full gauge starts the overpower (double damage for a while).
	 */
	void overpower(Session s) {
		Avatar a = s.avatar;
		if (a.energy >= Tables.MAX_ENERGY && a.overpowerUntil == 0) {
			a.energy = 0;
			a.overpowerUntil = now() + Tables.OVERPOWER_MILLIS;
		}
		s.send(energyPacket(a));
	}

	// ------------------------------------------------------------------ fighting and drops

	/**
	 * M 6: a skill on targets {kind, id}. Monsters (kind 1) on the attacker's map lose hit
	 * points: attack power plus the skill's damage at the star the character has.
	 */
	void attack(Session s, DataInputStream in) throws IOException {
		Avatar a = s.avatar;
		int skillId = in.readShort();
		int n = in.readByte();
		MapState m = map(a.mapId);
		if (a.hp <= 0) {
			return;
		}
		int damage = a.attack();
		Tables.SkillT skill = Tables.skillGroupOf(skillId);
		if (skill != null && skill.job == a.job) {
			int star = a.skillStar(skill.groupId);
			if (star > 0) {
				damage += skill.damage(star);
			}
		}
		if (a.overpowerUntil != 0) {
			damage *= 2;
		}
		Vector hit = new Vector();
		for (int i = 0; i < n; i++) {
			int kind = in.readByte();
			int id = in.readInt();
			if (kind != 1 || m == null) {
				continue;
			}
			Mob mob = m.findMob(id);
			if (mob != null && mob.alive && hit.indexOf(mob) < 0) {
				mob.hp -= damage;
				if (mob.hp < 0) {
					mob.hp = 0;
				}
				hit.addElement(mob);
			}
		}
		if (hit.size() == 0) {
			return;
		}
		// M 6 [attacker, skill, n x {type, id, damage, hp left, no effect types}] for everyone here.
		Out o = Out.map(6).b(0).i(a.id).s(skillId).b(hit.size());
		for (int i = 0; i < hit.size(); i++) {
			Mob mob = (Mob) hit.elementAt(i);
			o.b(1).i(mob.id).i(damage).i(mob.hp).b(0);
		}
		sendAround(a, o, true);
		if (a.energy < Tables.MAX_ENERGY && a.overpowerUntil == 0) {
			a.energy = Math.min(Tables.MAX_ENERGY, a.energy + Tables.ENERGY_PER_ATTACK);
			s.send(energyPacket(a));
		}
		for (int i = 0; i < hit.size(); i++) {
			Mob mob = (Mob) hit.elementAt(i);
			if (mob.hp <= 0) {
				kill(s, m, mob);
			} else {
				strikeBack(s, mob);
			}
		}
	}

	/**
	 * A monster that survives a hit strikes back at once with its attack power (M 6 from the
	 * monster, skill 0); a player left without hit points is offered the ways back (M 23 [0]).
	 */
	void strikeBack(Session s, Mob mob) {
		Avatar a = s.avatar;
		Tables.MonsterT t = Tables.monster(mob.template);
		if (t == null || a.hp <= 0) {
			return;
		}
		a.hp = Math.max(0, a.hp - t.attack);
		sendAround(a, Out.map(6).b(1).i(mob.id).s(0).b(1).b(0).i(a.id).i(t.attack).i(a.hp).b(0), true);
		if (a.hp <= 0) {
			s.send(deathPacket());
		}
	}

	void kill(Session s, MapState m, Mob mob) {
		Avatar a = s.avatar;
		Tables.MonsterT t = Tables.monster(mob.template);
		mob.alive = false;
		mob.hp = 0;
		mob.respawnAt = now() + respawnMillis;
		dropAt(a, m, Tables.DROP_GOLD, 0, 0, t.gold, mob.x - 10, mob.y);
		if (t.drops.length > 0) {
			int[] d = t.drops[mob.kills % t.drops.length];
			int type = d[0] == Tables.KIND_POTION ? Tables.DROP_POTION : d[0] == Tables.KIND_ITEM ? Tables.DROP_ITEM : Tables.DROP_QUEST_ITEM;
			dropAt(a, m, type, d[0], d[1], d[2], mob.x + 10, mob.y);
		}
		mob.kills++;
		if (captchaKills > 0 && ++a.kills % captchaKills == 0 && a.captchaAnswer < 0 && a.captchaGifts.size() == 0) {
			sendCaptcha(s);
		}
		gainExp(a, t.exp);
		boolean changed = false;
		for (int i = 0; i < a.quests.size(); i++) {
			QuestState q = (QuestState) a.quests.elementAt(i);
			Tables.QuestT qt = Tables.quest(q.questId);
			if (q.mode == 1 && qt.objType == 1 && qt.objValue == mob.template) {
				q.count++;
				if (q.count >= qt.objMax) {
					q.count = qt.objMax;
					q.mode = 2;
				}
				changed = true;
			}
		}
		if (changed) {
			s.send(questPacket(a));
		}
	}

	/**
	 * G 14 [0]: the captcha follower comes with a picture of answer + 1 bands; the special slot
	 * labelled with that number (slot answer) answers it.
	 */
	void sendCaptcha(Session s) {
		Avatar a = s.avatar;
		a.captchaAnswer = (int) (now() % 6);
		byte[] picture = Png.sheet(30, 8 * (a.captchaAnswer + 1), Png.colour(a.id, a.kills), a.captchaAnswer + 1);
		s.send(Out.global(14).b(0).i(-a.id).s(a.x).s(a.y - 40).block(picture));
	}

	/**
	 * G 14 [b v]: while a picture is open, v is the slot picked: a wrong one gets a new picture,
	 * the right one two gold creatures for the follower (G 14 [1]). Then v is a taken creature's
	 * id (low byte): one offered pays its gold, and the last one sends the follower away (G 14
	 * [2]); any other is refused (nothing).
	 */
	void captcha(Session s, int v) {
		Avatar a = s.avatar;
		if (a.captchaAnswer >= 0) {
			if (v != a.captchaAnswer) {
				sendCaptcha(s);
				return;
			}
			a.captchaAnswer = -1;
			Out o = Out.global(14).b(1).b(2);
			for (int i = 0; i < 2; i++) {
				Drop d = new Drop(map(a.mapId).newDropId(), Tables.DROP_GOLD, 0, 0, CAPTCHA_GOLD, a.x - 40 + 80 * i, a.y, 0, CAPTCHA_GOLD + " vàng");
				a.captchaGifts.addElement(d);
				dropRecord(o, d);
			}
			s.send(o);
			return;
		}
		for (int i = 0; i < a.captchaGifts.size(); i++) {
			Drop d = (Drop) a.captchaGifts.elementAt(i);
			if ((byte) d.id == (byte) v) {
				a.captchaGifts.removeElementAt(i);
				a.gold += d.amount;
				s.send(Out.global(4).b(1).i(a.gold));
				if (a.captchaGifts.size() == 0) {
					s.send(Out.global(14).b(2));
				}
				return;
			}
		}
	}

	void gainExp(Avatar a, int exp) {
		int level = a.level;
		a.exp += exp;
		while (a.exp >= a.level * 100) {
			a.exp -= a.level * 100;
			a.level++;
			a.skillPoints++;
			a.passivePoints++;
			a.updateStats();
			a.hp = a.maxHp;
			a.mp = a.maxMp;
		}
		// The points a new level brings show in the skill tabs.
		if (a.level != level && a.session != null) {
			a.session.send(skillsPacket(a));
		}
	}

	void dropAt(Avatar a, MapState m, int type, int kind, int templateId, int amount, int x, int y) {
		String name = type == Tables.DROP_GOLD ? amount + " vàng" : Tables.nameOf(kind, templateId);
		Drop d = new Drop(m.newDropId(), type, kind, templateId, amount, x, y, now() + dropMillis, name);
		m.drops.addElement(d);
		sendAround(a, dropPacket(d), true);
	}

	/** M 12 [1, DROP]. */
	Out dropPacket(Drop d) {
		return dropRecord(Out.map(12).b(1), d);
	}

	/**
	 * One drop, as M 12 [1] and G 14 [1] carry it. Items show the bag sprite (level2 0) so that
	 * the client picks them up.
	 */
	Out dropRecord(Out o, Drop d) {
		int subType = 0;
		if (d.kind == Tables.KIND_ITEM) {
			Tables.ItemT t = Tables.item(d.templateId);
			subType = t == null ? 0 : t.subType;
		}
		int icon = d.type == Tables.DROP_GOLD ? Tables.GOLD_SPRITE : Tables.iconOf(d.kind, d.templateId);
		return o.b(d.type).s(d.id).utf(d.name).s(d.x).s(d.y).s(icon).b(subType).b(d.type == Tables.DROP_ITEM ? 3 : 0).b(0);
	}

	void pickUp(Session s, int dropId) {
		Avatar a = s.avatar;
		MapState m = map(a.mapId);
		Drop d = m == null ? null : m.findDrop(dropId);
		if (d == null) {
			return;
		}
		if (d.type == Tables.DROP_GOLD) {
			a.gold += d.amount;
		} else if (!a.addToBag(d.kind, d.templateId, d.amount)) {
			return;
		}
		m.drops.removeElement(d);
		sendAround(a, Out.map(12).b(0).s(d.id).b(d.type).i(a.id), true);
		if (d.type != Tables.DROP_GOLD) {
			sendBag(s);
			checkCollectQuests(s);
		} else {
			s.send(Out.global(4).b(1).i(a.gold));
		}
	}

	// ------------------------------------------------------------------ bags

	/**
	 * G 2 / G 29 / G 36: capacity, then each entry {kind, templateId, subId, amount}.
	 */
	Out bagPacket(int sub, int capacity, Vector list) {
		Out o = Out.global(sub).s(capacity).s(list.size());
		for (int i = 0; i < list.size(); i++) {
			writeEntry(o, (Item) list.elementAt(i));
		}
		return o;
	}

	/**
	 * {kind, templateId, subId, amount, plus, exp, maxExp}: an item below the top enchant level
	 * takes exp up to maxExp for its next level; others have maxExp 0.
	 */
	void writeEntry(Out o, Item it) {
		int maxExp = it.kind == Tables.KIND_ITEM && it.plus < Tables.MAX_PLUS ? Tables.ENCHANT_EXP : 0;
		o.b(it.kind).s(it.templateId).s(it.subId).s(it.amount).b(it.plus).s(it.exp).s(maxExp);
	}

	/**
	 * G 2 also carries what the player wears (cells of the info tab's grid: an item's cell is its
	 * subType) and the stat rows of that tab (attribute id of set 2, value).
	 */
	void sendBag(Session s) {
		Avatar a = s.avatar;
		Out o = bagPacket(2, a.bagCapacity, a.bag);
		o.b(Tables.EQUIP_CELLS).b(a.equipment.size());
		int atk = 10;
		int def = 5;
		for (int i = 0; i < a.equipment.size(); i++) {
			Item it = (Item) a.equipment.elementAt(i);
			Tables.ItemT t = Tables.item(it.templateId);
			o.b(t.subType);
			writeEntry(o, it);
			if (t.subType == 1 || t.subType == 4) {
				atk += t.baseStat + it.plus * 2;
			} else {
				def += t.baseStat + it.plus;
			}
		}
		o.b(4).b(0).s(atk).b(1).s(def).b(2).s(a.maxHp).b(3).s(a.maxMp);
		s.send(o);
	}

	/**
	 * G 2 [2, kind, subId] throws an entry away; [3, 0, kind, subId] uses it (a potion is drunk,
	 * an item is put on); [3, 1, subId] takes an item off.
	 */
	void bagCommand(Session s, DataInputStream in) throws IOException {
		Avatar a = s.avatar;
		int op = in.readByte();
		if (op == 2) {
			Item it = Avatar.find(a.bag, in.readByte(), in.readShort());
			if (it != null) {
				a.bag.removeElement(it);
				checkCollectQuests(s);
			}
		} else if (op == 3) {
			if (in.readByte() == 0) {
				Item it = Avatar.find(a.bag, in.readByte(), in.readShort());
				if (it != null) {
					use(a, it);
				}
			} else {
				Item it = Avatar.find(a.equipment, in.readByte());
				if (it != null && a.bag.size() < a.bagCapacity) {
					a.equipment.removeElement(it);
					a.bag.addElement(it);
					wearParts(a);
				}
			}
		}
		sendBag(s);
	}

	void use(Avatar a, Item it) {
		if (it.kind == Tables.KIND_POTION) {
			Tables.PotionT p = Tables.potion(it.templateId);
			if (p == null || p.category >= 11) {
				// Stones are used through enchanting.
				return;
			}
			if (p.category == 1 || p.category == 5) {
				a.hp = Math.min(a.maxHp, a.hp + p.timeout);
			} else if (p.category == 2 || p.category == 6) {
				a.mp = Math.min(a.maxMp, a.mp + p.timeout);
			}
			it.amount--;
			if (it.amount <= 0) {
				a.bag.removeElement(it);
			}
			if (a.session != null) {
				a.session.send(hpPacket(a));
			}
		} else if (it.kind == Tables.KIND_ITEM) {
			Tables.ItemT t = Tables.item(it.templateId);
			if (t == null || t.level > a.level || (t.rarity != 0 && t.rarity != a.job)) {
				return;
			}
			for (int i = a.equipment.size() - 1; i >= 0; i--) {
				Item worn = (Item) a.equipment.elementAt(i);
				Tables.ItemT wt = Tables.item(worn.templateId);
				if (wt != null && wt.subType == t.subType) {
					a.equipment.removeElementAt(i);
					a.bag.addElement(worn);
				}
			}
			a.bag.removeElement(it);
			a.equipment.addElement(it);
			wearParts(a);
		}
	}

	/**
	 * Body parts: the job's, with what equipped items show in their slot.
	 */
	void wearParts(Avatar a) {
		a.parts = Tables.jobParts(a.job);
		for (int i = 0; i < a.equipment.size(); i++) {
			Tables.ItemT t = Tables.item(((Item) a.equipment.elementAt(i)).templateId);
			if (t != null && t.partSlot >= 0) {
				a.parts[t.partSlot] = (short) t.partCode;
			}
		}
	}

	/**
	 * G 4 [grid, mode, kind, subId (, count)]: mode 0 asks what a bag entry fetches (a potion
	 * with a count, an item alone) and gets the offer G 4 [0, grid, kind, subId, count, text];
	 * mode 1 sells count of it for half its shop price and answers with the bag, then
	 * G 4 [1, gold].
	 */
	void sell(Session s, DataInputStream in) throws IOException {
		Avatar a = s.avatar;
		int grid = in.readByte();
		int mode = in.readByte();
		int kind = in.readByte();
		int subId = in.readShort();
		if (grid != 0) {
			return;
		}
		int count = mode == 1 || kind == Tables.KIND_POTION ? in.readInt() : 1;
		Item it = Avatar.find(a.bag, kind, subId);
		if (mode == 0) {
			if (it != null && count > 0) {
				int n = count < it.amount ? count : it.amount;
				s.send(Out.global(4).b(0).b(grid).b(kind).s(subId).i(n).utf("Bán " + n + " "
						+ Tables.nameOf(it.kind, it.templateId) + " được " + Tables.priceOf(it.kind, it.templateId) / 2 * n + " vàng?"));
			}
			return;
		}
		if (it != null && count > 0) {
			int n = count < it.amount ? count : it.amount;
			a.gold += Tables.priceOf(it.kind, it.templateId) / 2 * n;
			it.amount -= n;
			if (it.amount <= 0) {
				a.bag.removeElement(it);
			}
			checkCollectQuests(s);
		}
		sendBag(s);
		s.send(Out.global(4).b(1).i(a.gold));
	}

	/**
	 * G 36 [action, kind, subId]: 0 puts a bag entry in the chest, 1 takes it back.
	 */
	void chestCommand(Session s, int action, int kind, int subId) {
		Avatar a = s.avatar;
		Vector from = action == 0 ? a.bag : a.chest;
		Vector to = action == 0 ? a.chest : a.bag;
		int capacity = action == 0 ? a.chestCapacity : a.bagCapacity;
		Item it = Avatar.find(from, kind, subId);
		if (it != null) {
			Item stack = it.stacks() ? Avatar.findTemplate(to, it.kind, it.templateId) : null;
			if (stack != null) {
				stack.amount += it.amount;
				from.removeElement(it);
			} else if (to.size() < capacity) {
				from.removeElement(it);
				to.addElement(it);
			}
			checkCollectQuests(s);
		}
		sendBag(s);
		s.send(bagPacket(36, a.chestCapacity, a.chest));
	}

	/**
	 * G 29: the clan bag. [2, kind, subId] throws an entry away (leader and deputy; anyone else
	 * gets the notice G 34 [2, text] after the bags); [3, 0, kind, subId] takes it into the
	 * member's own bag.
	 */
	void clanBagCommand(Session s, DataInputStream in) throws IOException {
		Avatar a = s.avatar;
		Clan c = a.clan;
		if (c == null) {
			return;
		}
		int op = in.readByte();
		if (op == 3 && in.readByte() != 0) {
			return;
		}
		Item it = Avatar.find(c.bag, in.readByte(), in.readShort());
		if (it != null) {
			if (op == 2 && c.roleOf(a.id) <= 1) {
				c.bag.removeElement(it);
				c.record(a, "bỏ " + it, false);
			} else if (op == 3 && a.addToBag(it.kind, it.templateId, it.amount)) {
				c.bag.removeElement(it);
				c.record(a, "lấy " + it, false);
			}
		}
		s.send(bagPacket(29, Tables.CLAN_BAG_CAPACITY, c.bag));
		sendBag(s);
		if (op == 2 && c.bag.contains(it)) {
			s.send(stallNotice("Chỉ bang chủ và phó bang được vứt bỏ đồ của bang."));
		}
	}

	/**
	 * G 31 [stone subId, item subId]: a stone from the bag gives the item its power (the stone's
	 * timeout) as enchant exp; each ENCHANT_EXP raises the enchant level (up to MAX_PLUS). The
	 * bag goes first, then the result text.
	 */
	void enchant(Session s, int stoneSub, int itemSub) {
		Avatar a = s.avatar;
		Item item = Avatar.find(a.bag, Tables.KIND_ITEM, itemSub);
		Item stone = Avatar.find(a.bag, Tables.KIND_POTION, stoneSub);
		Tables.PotionT st = stone == null ? null : Tables.potion(stone.templateId);
		String text;
		if (item == null || st == null || st.category < 11) {
			text = "Không thể cường hóa.";
		} else if (item.plus >= Tables.MAX_PLUS) {
			text = Tables.nameOf(item.kind, item.templateId) + " đã cường hóa tối đa.";
		} else {
			item.exp += st.timeout;
			while (item.exp >= Tables.ENCHANT_EXP && item.plus < Tables.MAX_PLUS) {
				item.exp -= Tables.ENCHANT_EXP;
				item.plus++;
			}
			if (item.plus >= Tables.MAX_PLUS) {
				item.exp = 0;
			}
			stone.amount--;
			if (stone.amount <= 0) {
				a.bag.removeElement(stone);
			}
			text = Tables.nameOf(item.kind, item.templateId) + " +" + item.plus + " (" + item.exp + "/" + Tables.ENCHANT_EXP + ").";
		}
		sendBag(s);
		s.send(Out.global(31).b(1).utf(text));
	}

	// ------------------------------------------------------------------ vendor stalls

	/**
	 * G 34 [action, ownerId, selling, call, takings (the owner's own record only, else 0), n,
	 * n x {ENTRY, price}]: action 0 opens the stall on the client, 1 updates it.
	 */
	Out stallPacket(int action, Avatar owner, boolean own) {
		Out o = Out.global(34).b(action).i(owner.id).bool(owner.selling).utf(owner.stallCall).i(own ? owner.takings : 0).s(owner.stall.size());
		for (int i = 0; i < owner.stall.size(); i++) {
			Item it = (Item) owner.stall.elementAt(i);
			writeEntry(o, it);
			o.i(it.price);
		}
		return o;
	}

	Out stallNotice(String text) {
		return Out.global(34).b(2).utf(text);
	}

	/**
	 * After a stall changed: its owner (if online) gets its own record, the players around the
	 * owner the public one.
	 */
	void stallChanged(Avatar owner) {
		if (owner.session != null) {
			owner.session.send(stallPacket(1, owner, true));
			if (owner.session.onMap) {
				sendAround(owner, stallPacket(1, owner, false), false);
			}
		}
	}

	/**
	 * G 34: 1 buy [i ownerId, b kind, s subId], 2 view [i ownerId], 3 take back [b kind, s subId],
	 * 4 open [U call], 5 close, 6 collect the takings, 7 put up [s subId, i price], 8 the own
	 * stall's record.
	 */
	void stallCommand(Session s, DataInputStream in) throws IOException {
		Avatar a = s.avatar;
		int sub = in.readByte();
		switch (sub) {
		case 1: {
			Avatar owner = findAvatar(in.readInt());
			int kind = in.readByte();
			int subId = in.readShort();
			Item it = owner == null || owner == a ? null : Avatar.find(owner.stall, kind, subId);
			if (it == null || !owner.selling) {
				s.send(stallNotice("Vật phẩm này không còn bán."));
			} else if (it.price > a.gold) {
				s.send(stallNotice("Không đủ vàng: " + Tables.nameOf(it.kind, it.templateId) + " giá " + it.price + " vàng."));
			} else if (!a.fits(a.bag, a.bagCapacity, it.kind, it.templateId, it.amount)) {
				s.send(stallNotice("Túi đã đầy."));
			} else {
				owner.stall.removeElement(it);
				a.gold -= it.price;
				owner.takings += it.price;
				if (it.stacks()) {
					a.addToBag(it.kind, it.templateId, it.amount);
				} else {
					it.subId = a.freeSubId();
					a.bag.addElement(it);
				}
				sendBag(s);
				s.send(Out.global(4).b(1).i(a.gold));
				stallChanged(owner);
				if (owner.session == null) {
					s.send(stallPacket(1, owner, false));
				}
			}
			break;
		}
		case 2: {
			Avatar owner = findAvatar(in.readInt());
			if (owner == null) {
				s.send(stallNotice("Không tìm thấy sạp này."));
			} else {
				s.send(stallPacket(0, owner, owner == a));
			}
			break;
		}
		case 3: {
			in.readByte();
			Item it = Avatar.find(a.stall, in.readShort());
			if (it != null && a.fits(a.bag, a.bagCapacity, it.kind, it.templateId, it.amount)) {
				a.stall.removeElement(it);
				if (it.stacks()) {
					a.addToBag(it.kind, it.templateId, it.amount);
				} else {
					a.bag.addElement(it);
				}
				if (a.stall.size() == 0) {
					a.selling = false;
				}
				sendBag(s);
				stallChanged(a);
			}
			break;
		}
		case 4:
			a.stallCall = in.readUTF();
			if (a.stall.size() == 0) {
				s.send(stallNotice("Không có vật phẩm để bán."));
			} else {
				a.selling = true;
				stallChanged(a);
			}
			break;
		case 5:
			a.selling = false;
			stallChanged(a);
			break;
		case 6:
			a.gold += a.takings;
			a.takings = 0;
			s.send(Out.global(4).b(1).i(a.gold));
			stallChanged(a);
			break;
		case 7: {
			Item it = Avatar.find(a.bag, in.readShort());
			int price = in.readInt();
			if (it != null && price > 0) {
				a.bag.removeElement(it);
				it.price = price;
				a.stall.addElement(it);
				sendBag(s);
				stallChanged(a);
			} else if (it != null) {
				s.send(stallNotice("Giá bán phải lớn hơn 0."));
			}
			break;
		}
		case 8:
			s.send(stallPacket(1, a, true));
			break;
		default:
			break;
		}
	}

	// ------------------------------------------------------------------ NPCs and shops

	Out npcText(Npc npc, String text) {
		// The byte after the id is the speaker's character type (2, an NPC): MenuScreen finds
		// the speaker on the map by id and that type to draw its name and portrait.
		return Out.global(20).s(npc.template).i(npc.id).b(2).utf(text).b(0);
	}

	static final String[][] NPC_OPTIONS = {
		{},
		{ "Mua đồ", "Nhiệm vụ", "Rương đồ", "Bày sạp" },
		{ "Nhiệm vụ", "Lập bang hội", "Bang hội của ta" },
		{ "Kết hôn", "Quay số may mắn", "Nhập mã quà tặng" },
		{ "Bản đồ thế giới", "Người chơi quanh đây", "Người chơi trực tuyến" }
	};

	/**
	 * G 21 [templateId, x]: talking to the NPC whose id is x, or, from an open shop of that NPC,
	 * buying one of item x.
	 */
	void npcTalkOrBuy(Session s, int template, int x) {
		MapState m = map(s.avatar.mapId);
		Npc npc = m == null ? null : m.findNpc(template);
		if (npc == null) {
			return;
		}
		if (npc.id == x) {
			s.talkNpc = npc;
			String[] options = NPC_OPTIONS[npc.info.role];
			Out o = Out.global(20).s(npc.template).i(npc.id).b(2).utf(npc.info.greeting).b(options.length);
			for (int i = 0; i < options.length; i++) {
				o.utf(options[i]);
			}
			s.send(o);
		} else {
			buy(s, npc, x, 1);
		}
	}

	/** Where "Nhiệm vụ" stands among an NPC's options, or -1 (M 1's labels leave it out). */
	static int questOption(String[] options) {
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals("Nhiệm vụ")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * G 20 [type, templateId, option]: type 1 (G 20's popup) counts the option in NPC_OPTIONS,
	 * type 0 (M 1's labels) in the labels, which skip "Nhiệm vụ".
	 */
	void npcOption(Session s, int type, int template, int option) {
		Avatar a = s.avatar;
		MapState m = map(a.mapId);
		Npc npc = m == null ? null : m.findNpc(template);
		if (npc == null) {
			return;
		}
		int quest = questOption(NPC_OPTIONS[npc.info.role]);
		if (type == 0 && quest >= 0 && option >= quest) {
			option++;
		}
		s.talkNpc = npc;
		switch (npc.info.role * 10 + option) {
		case Tables.ROLE_SHOP * 10:
			s.send(shopPacket(npc));
			break;
		case Tables.ROLE_SHOP * 10 + 1:
		case Tables.ROLE_ELDER * 10:
			s.send(questPacket(a));
			break;
		case Tables.ROLE_SHOP * 10 + 2:
			s.send(bagPacket(36, a.chestCapacity, a.chest));
			break;
		case Tables.ROLE_SHOP * 10 + 3:
			s.send(stallPacket(0, a, true));
			break;
		case Tables.ROLE_ELDER * 10 + 1:
			if (a.clan != null) {
				s.send(npcText(npc, "Cháu đã có bang hội " + a.clan.name + "."));
			} else {
				s.send(form(1, "Lập bang hội", "Nhập tên và ký hiệu của bang.", new String[] { "Tên bang", "Ký hiệu" }, new int[] { 16, 4 }));
			}
			break;
		case Tables.ROLE_ELDER * 10 + 2:
			if (a.clan == null) {
				s.send(npcText(npc, "Cháu chưa có bang hội."));
			} else {
				s.send(bagPacket(29, Tables.CLAN_BAG_CAPACITY, a.clan.bag));
				s.send(playerList(a, 2));
			}
			break;
		case Tables.ROLE_MATCHMAKER * 10:
			if (a.marriedTo != 0) {
				s.send(npcText(npc, "Cháu đã kết hôn rồi."));
			} else {
				s.send(form(2, "Kết hôn", "Nhập tên người ấy.", new String[] { "Tên" }, new int[] { 15 }));
			}
			break;
		case Tables.ROLE_MATCHMAKER * 10 + 1:
			openJars(s, npc);
			break;
		case Tables.ROLE_MATCHMAKER * 10 + 2:
			s.send(form(3, "Quà tặng", "Nhập mã quà tặng.", new String[] { "Mã quà" }, new int[] { 12 }));
			break;
		case Tables.ROLE_TRAVEL * 10:
			s.send(Out.global(13).bool(true));
			break;
		case Tables.ROLE_TRAVEL * 10 + 1:
			s.send(playerList(a, 5));
			break;
		case Tables.ROLE_TRAVEL * 10 + 2:
			s.send(playerList(a, 1));
			break;
		default:
			break;
		}
	}

	/**
	 * G 11 [title, gridMode 0, npcType, npcId, n, n x {kind, templateId, price}]. (gridMode 3 would
	 * give the goods the stall's buy command.)
	 */
	Out shopPacket(Npc npc) {
		int[][] list = npc.info.shop;
		Out o = Out.global(11).utf(npc.info.name).b(0).b(npc.info.npcType).s(npc.template).s(list.length);
		for (int i = 0; i < list.length; i++) {
			o.b(list[i][0]).s(list[i][1]).i(Tables.priceOf(list[i][0], list[i][1]));
		}
		return o;
	}

	/**
	 * G 11 [a, b] opens the shop of NPC a (or b); G 11 [npc, id, amount] buys.
	 */
	void shopCommand(Session s, DataInputStream in, int length) throws IOException {
		int a = in.readShort();
		int b = in.readShort();
		MapState m = map(s.avatar.mapId);
		if (m == null) {
			return;
		}
		if (length == 9) {
			Npc npc = m.findNpc(a);
			if (npc != null) {
				buy(s, npc, b, in.readInt());
			}
			return;
		}
		Npc npc = m.findNpc(a);
		if (npc == null || npc.info.shop == null) {
			npc = m.findNpc(b);
		}
		if (npc != null && npc.info.shop != null) {
			s.send(shopPacket(npc));
		}
	}

	void buy(Session s, Npc npc, int templateId, int amount) {
		Avatar a = s.avatar;
		int[][] list = npc.info.shop;
		if (list == null || amount <= 0) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i][1] == templateId) {
				int cost = Tables.priceOf(list[i][0], templateId) * amount;
				if (cost > a.gold) {
					s.send(npcText(npc, "Cháu không đủ vàng: " + amount + " " + Tables.nameOf(list[i][0], templateId) + " giá " + cost + " vàng."));
				} else if (!a.addToBag(list[i][0], templateId, amount)) {
					s.send(npcText(npc, "Túi của cháu đã đầy."));
				} else {
					a.gold -= cost;
					sendBag(s);
					s.send(Out.global(4).b(1).i(a.gold));
				}
				return;
			}
		}
	}

	/**
	 * -117: a form with text fields; OK comes back as -117 [actionId, values].
	 */
	Out form(int actionId, String title, String message, String[] labels, int[] maxLengths) {
		Out o = new Out(-117).s(actionId).utf(title).utf(message).b(labels.length);
		for (int i = 0; i < labels.length; i++) {
			o.utf(labels[i]).s(maxLengths[i]).b(0);
		}
		return o;
	}

	/**
	 * -117 [actionId, n, values]: 1 founds a clan, 2 proposes marriage, 3 takes a gift code.
	 * The NPC that opened the form says the outcome.
	 */
	void inputForm(Session s, DataInputStream in) throws IOException {
		int actionId = in.readShort();
		int n = in.readByte();
		String[] values = new String[n];
		for (int i = 0; i < n; i++) {
			values[i] = in.readUTF().trim();
		}
		Avatar a = s.avatar;
		Npc npc = s.talkNpc;
		if (a == null || npc == null || n == 0) {
			return;
		}
		if (actionId == 1) {
			String name = values[0];
			String tag = n > 1 ? values[1] : "";
			if (a.clan != null) {
				s.send(npcText(npc, "Cháu đã có bang hội."));
			} else if (name.length() == 0 || findClan(name) != null) {
				s.send(npcText(npc, "Tên bang không hợp lệ hoặc đã có."));
			} else {
				Clan c = new Clan(nextClanId++, name, tag);
				clans.addElement(c);
				join(c, a, 0);
				c.record(a, "lập bang " + name + ".", false);
				clanChanged(c);
				s.send(npcText(npc, "Bang hội " + name + " đã được lập."));
			}
		} else if (actionId == 2) {
			Avatar partner = findAvatar(values[0]);
			if (partner == null || partner == a || !partner.isOnline()) {
				s.send(npcText(npc, "Không tìm thấy người ấy."));
			} else if (partner.marriedTo != 0 || a.marriedTo != 0) {
				s.send(npcText(npc, "Người ấy đã kết hôn."));
			} else {
				propose(a, partner);
				s.send(npcText(npc, "Đã gửi lời cầu hôn đến " + partner.name + "."));
			}
		} else if (actionId == 3) {
			Object[] gift = null;
			for (int i = 0; i < Tables.GIFT_CODES.length; i++) {
				if (((String) Tables.GIFT_CODES[i][0]).equalsIgnoreCase(values[0])) {
					gift = Tables.GIFT_CODES[i];
				}
			}
			if (gift == null) {
				s.send(npcText(npc, "Mã quà tặng không đúng."));
			} else if (a.usedCodes.contains(gift[0])) {
				s.send(npcText(npc, "Cháu đã nhận quà này rồi."));
			} else {
				int[] item = (int[]) gift[2];
				if (a.addToBag(item[0], item[1], item[2])) {
					a.usedCodes.addElement(gift[0]);
					a.gold += ((Integer) gift[1]).intValue();
					sendBag(s);
					s.send(Out.global(4).b(1).i(a.gold));
					s.send(npcText(npc, "Nhận quà thành công: " + gift[1] + " vàng và " + Tables.nameOf(item[0], item[1]) + "."));
				} else {
					s.send(npcText(npc, "Túi đồ đã đầy."));
				}
			}
		}
	}

	/**
	 * The marriage proposal of a to partner (online): a yes/no notice (-120) that partner answers
	 * with -120 [6, id, answer].
	 */
	void propose(Avatar a, Avatar partner) {
		int id = nextNoticeId++;
		notices.put(Integer.valueOf(id), new int[] { a.id, partner.id });
		partner.session.send(new Out(-120).s(id).utf(a.name + " muốn kết hôn với bạn. Bạn đồng ý chứ?"));
	}

	/**
	 * -118 [7 texts]: the approval form of the account that was refused; it may log in now.
	 */
	void approvalForm(Session s, DataInputStream in) throws IOException {
		String[] fields = new String[7];
		for (int i = 0; i < 7; i++) {
			fields[i] = in.readUTF();
		}
		if (s.approvalAccount != null) {
			s.approvalAccount.identity = fields;
			s.approvalAccount.approved = true;
			s.approvalAccount = null;
			s.send(new Out(-118).bool(false));
		}
	}

	/**
	 * -120 [6, id, answer]: 0 yes, 1 no, to a marriage proposal. Yes marries the two and plays
	 * the wedding scene (G 35) on both.
	 */
	void noticeAnswer(Session s, DataInputStream in) throws IOException {
		in.readByte();
		int id = in.readShort();
		int answer = in.readByte();
		int[] pair = (int[]) notices.remove(Integer.valueOf(id));
		if (pair == null || s.avatar == null || s.avatar.id != pair[1]) {
			return;
		}
		Avatar proposer = findAvatar(pair[0]);
		Avatar partner = s.avatar;
		if (answer == 0 && proposer.marriedTo == 0 && partner.marriedTo == 0) {
			proposer.marriedTo = partner.id;
			partner.marriedTo = proposer.id;
			proposer.marriageStatus = 1;
			partner.marriageStatus = 1;
			Out wedding = Out.global(35).b(0).b(1);
			s.send(wedding);
			if (proposer.isOnline()) {
				proposer.session.send(wedding);
			}
		} else if (proposer.isOnline() && proposer.session.talkNpc != null) {
			proposer.session.send(npcText(proposer.session.talkNpc, partner.name + " đã từ chối lời cầu hôn."));
		}
	}

	// ------------------------------------------------------------------ lucky jars

	/**
	 * The lucky-jar draw: it costs JAR_PRICE and opens JAR_COUNT jars at the player (M 35 [0]).
	 */
	void openJars(Session s, Npc npc) {
		Avatar a = s.avatar;
		if (s.jars != null) {
			return;
		}
		if (a.gold < Tables.JAR_PRICE) {
			s.send(npcText(npc, "Cần " + Tables.JAR_PRICE + " vàng để quay số."));
			return;
		}
		a.gold -= Tables.JAR_PRICE;
		s.send(Out.global(4).b(1).i(a.gold));
		s.jars = new int[Tables.JAR_COUNT];
		for (int i = 0; i < s.jars.length; i++) {
			s.jars[i] = jarTurn++ % Tables.JAR_PRIZES.length;
		}
		s.send(Out.map(35).b(0).b(s.jars.length));
	}

	/**
	 * M 35 [jar]: opens that jar; its prize runs to the player (M 35 [1]) and the jar falls
	 * (M 35 [2]). M 35 [-1] gives up the rest. When no jar is left the draw ends (M 35 [3]).
	 */
	void luckyJar(Session s, DataInputStream in) throws IOException {
		Avatar a = s.avatar;
		int jar = in.readByte();
		if (s.jars == null) {
			return;
		}
		MapState m = map(a.mapId);
		if (jar == NO_COUNT) {
			for (int i = 0; i < s.jars.length; i++) {
				if (s.jars[i] >= 0) {
					s.jars[i] = -1;
					s.send(Out.map(35).b(2).b(i).bool(true));
				}
			}
		} else if (jar >= 0 && jar < s.jars.length && s.jars[jar] >= 0) {
			int[] prize = Tables.JAR_PRIZES[s.jars[jar]];
			s.jars[jar] = -1;
			int type;
			String name;
			if (prize[0] == 0) {
				a.gold += prize[2];
				s.send(Out.global(4).b(1).i(a.gold));
				type = Tables.DROP_GOLD;
				name = prize[2] + " vàng";
			} else {
				a.addToBag(prize[0], prize[1], prize[2]);
				type = prize[0] == Tables.KIND_POTION ? Tables.DROP_POTION : Tables.DROP_ITEM;
				name = Tables.nameOf(prize[0], prize[1]);
				sendBag(s);
			}
			Drop d = new Drop(m.newDropId(), type, prize[0], prize[1], prize[2], a.x, a.y, 0, name);
			Out p = dropPacket(d);
			byte[] drop = p.toByteArray();
			Out o = Out.map(35).b(1).b(jar);
			// dropPacket starts with M 12's sub (12) and action (1); the jar takes the record.
			byte[] record = new byte[drop.length - 2];
			System.arraycopy(drop, 2, record, 0, record.length);
			s.send(o.raw(record).i(a.id));
			s.send(Out.map(35).b(2).b(jar).bool(false));
		} else {
			return;
		}
		boolean left = false;
		for (int i = 0; i < s.jars.length; i++) {
			left |= s.jars[i] >= 0;
		}
		if (!left) {
			s.jars = null;
			s.send(Out.map(35).b(3));
		}
	}

	// ------------------------------------------------------------------ quests

	/**
	 * G 17: the character's quests: those taken, and those it may take now (mode 0). Every quest is
	 * given by an NPC of the map list (the client finds it by template id: the flag after the mode
	 * is set). A quest taken shows its progress on its last hint line.
	 */
	Out questPacket(Avatar a) {
		Vector list = new Vector();
		for (int i = 0; i < Tables.QUESTS.length; i++) {
			Tables.QuestT q = Tables.QUESTS[i];
			QuestState st = a.quest(q.id);
			if (st != null || (!done(a, q.id) && (q.prereq == 0 || done(a, q.prereq)))) {
				list.addElement(q);
			}
		}
		Out o = Out.global(17).s(list.size());
		for (int i = 0; i < list.size(); i++) {
			Tables.QuestT q = (Tables.QuestT) list.elementAt(i);
			QuestState st = a.quest(q.id);
			o.s(q.id).b(q.type).b(st == null ? 0 : st.mode).bool(true).utf(q.title);
			o.utf(q.textMain).utf(q.textDone).utf(q.textAlt).i(q.giver).i(q.returner);
			String[] hints = q.hints;
			if (st != null) {
				hints = new String[q.hints.length];
				System.arraycopy(q.hints, 0, hints, 0, q.hints.length);
				if (st.mode == 2) {
					hints[hints.length - 1] = "Xong, về gặp " + Tables.npcName(q.returner);
				} else {
					hints[hints.length - 1] = (q.objType == 1 ? "Đã diệt " : "Đã có ") + progress(a, q, st) + "/" + q.objMax;
				}
			}
			writeLines(o, hints);
			writeLines(o, q.rewardLines);
			o.b(1).b(q.objType).s(q.objValue).s(st == null ? 0 : progress(a, q, st)).s(q.objMax);
			o.b(q.rewards.length);
			for (int k = 0; k < q.rewards.length; k++) {
				o.b(q.rewards[k][0]).s(q.rewards[k][1]).s(q.rewards[k][2]);
			}
			o.b(0);
		}
		return o;
	}

	void writeLines(Out o, String[] lines) {
		o.b(lines.length);
		for (int i = 0; i < lines.length; i++) {
			o.utf(lines[i]);
		}
	}

	/**
	 * A quest returned; a daily quest only on the day it was returned.
	 */
	boolean done(Avatar a, int questId) {
		Tables.QuestT q = Tables.quest(questId);
		if (q != null && q.type == Tables.QUEST_DAILY) {
			Long day = (Long) a.dailyDone.get(Integer.valueOf(questId));
			return day != null && day.longValue() == today();
		}
		return a.doneQuests.contains(Integer.valueOf(questId));
	}

	long today() {
		return System.currentTimeMillis() / 86400000L;
	}

	int progress(Avatar a, Tables.QuestT q, QuestState st) {
		if (q.objType == 2) {
			int n = a.count(Tables.KIND_QUEST_ITEM, q.objValue);
			return n < q.objMax ? n : q.objMax;
		}
		return st.count;
	}

	/**
	 * Collect quests follow the bag: done while it holds enough, running again when not.
	 */
	void checkCollectQuests(Session s) {
		Avatar a = s.avatar;
		boolean changed = false;
		for (int i = 0; i < a.quests.size(); i++) {
			QuestState st = (QuestState) a.quests.elementAt(i);
			Tables.QuestT q = Tables.quest(st.questId);
			if (q.objType == 2) {
				int mode = progress(a, q, st) >= q.objMax ? 2 : 1;
				if (mode != st.mode) {
					st.mode = mode;
					changed = true;
				}
			}
		}
		if (changed) {
			s.send(questPacket(a));
		}
	}

	/**
	 * G 17 [action, questId]: 3 takes a quest, 4 gives it up, 5 returns a finished one for its
	 * reward, 6 asks for the list again. The list is the answer to each.
	 */
	void questCommand(Session s, int action, int questId) {
		Avatar a = s.avatar;
		Tables.QuestT q = Tables.quest(questId);
		QuestState st = a.quest(questId);
		if (q != null && action == 3 && st == null && !done(a, questId) && (q.prereq == 0 || done(a, q.prereq))) {
			st = new QuestState(questId, 1);
			a.quests.addElement(st);
			if (q.objType == 2 && progress(a, q, st) >= q.objMax) {
				st.mode = 2;
			}
		} else if (q != null && action == 4 && st != null) {
			a.quests.removeElement(st);
		} else if (q != null && action == 5 && st != null && st.mode == 2 && progress(a, q, st) >= q.objMax && rewardsFit(a, q)) {
			if (q.objType == 2) {
				a.takeFromBag(Tables.KIND_QUEST_ITEM, q.objValue, q.objMax);
			}
			for (int k = 0; k < q.rewards.length; k++) {
				a.addToBag(q.rewards[k][0], q.rewards[k][1], q.rewards[k][2]);
			}
			a.gold += q.gold;
			s.send(Out.global(4).b(1).i(a.gold));
			gainExp(a, q.exp);
			a.quests.removeElement(st);
			if (q.type == Tables.QUEST_DAILY) {
				a.dailyDone.put(Integer.valueOf(questId), Long.valueOf(today()));
			} else {
				a.doneQuests.addElement(Integer.valueOf(questId));
			}
			sendBag(s);
		}
		s.send(questPacket(a));
	}

	/**
	 * Whether the bag has the cells a quest's reward items need (a stack joins its own kind).
	 */
	boolean rewardsFit(Avatar a, Tables.QuestT q) {
		int cells = 0;
		for (int k = 0; k < q.rewards.length; k++) {
			int[] r = q.rewards[k];
			if (r[0] == Tables.KIND_ITEM) {
				cells += r[2];
			} else if (Avatar.findTemplate(a.bag, r[0], r[1]) == null) {
				cells++;
			}
		}
		return a.bag.size() + cells <= a.bagCapacity;
	}

	// ------------------------------------------------------------------ skills

	/**
	 * G 3: the points left for active and passive skills, the quick-bar slots, and the id of each
	 * skill the character has, at its star.
	 */
	Out skillsPacket(Avatar a) {
		Vector owned = new Vector();
		for (int i = 0; i < Tables.SKILLS.length; i++) {
			Tables.SkillT t = Tables.SKILLS[i];
			int star = a.skillStar(t.groupId);
			if (t.job == a.job && star > 0) {
				owned.addElement(Integer.valueOf(t.baseId + star - 1));
			}
		}
		Out o = Out.global(3).s(a.skillPoints).s(a.passivePoints).b(Tables.HOTKEY_SLOTS).b(owned.size());
		for (int i = 0; i < owned.size(); i++) {
			o.s(((Integer) owned.elementAt(i)).intValue());
		}
		return o;
	}

	/**
	 * G 8 [mode, skillId]: mode 0 raises an active skill, 1 a passive one, by one star, for a point
	 * of that kind. skillId is the star the character has (the first star for a skill it has not
	 * learnt). The level the star asks for and, for a branch, the learnt parent are needed too.
	 * The answer is the skill list (G 3), changed or not.
	 */
	void upgradeSkill(Session s, int mode, int skillId) {
		Avatar a = s.avatar;
		Tables.SkillT t = Tables.skillGroupOf(skillId);
		if (t != null && t.job == a.job && t.passive == (mode == 1)) {
			int star = a.skillStar(t.groupId) + 1;
			int points = mode == 1 ? a.passivePoints : a.skillPoints;
			boolean parentLearnt = t.parentId == 0 || a.skillStar(t.parentId) > 0;
			if (skillId == t.baseId + Math.max(star - 2, 0) && star <= 3 && a.level >= t.level(star) && parentLearnt && points > 0) {
				if (mode == 1) {
					a.passivePoints--;
				} else {
					a.skillPoints--;
				}
				a.skills.put(Integer.valueOf(t.groupId), Integer.valueOf(star));
			}
		}
		s.send(skillsPacket(a));
	}

	// ------------------------------------------------------------------ players, PvP, clans

	static final String[] LIST_TITLES = { "Người chơi quanh đây", "Người chơi trực tuyến", "Bang hội" };
	static final String[] LIST_COMMANDS = { "", "Mời vào bang", "" };
	/**
	 * The command byte of each list: in mode 5 it goes with "select" (the stake), in mode 1 it is
	 * the action the option sends back (2: carry out).
	 */
	static final int[] LIST_ARGS = { 100, 2, -1 };

	/**
	 * G 32, in the modes PlayerListScreen offers commands for: mode 5 players on the same map
	 * ("select" challenges for a stake; rank 1, one's own row, cannot be selected), 1 everyone
	 * online (the option invites to the clan; it shows beside a rank, clan role + 1 or 0, other
	 * than one's own), 2 the clan's members ("close"). Null when the list would be empty.
	 */
	Out playerList(Avatar a, int mode) {
		Vector rows = new Vector();
		if (mode == 2) {
			if (a.clan == null) {
				return null;
			}
			for (int i = 0; i < a.clan.members.size(); i++) {
				rows.addElement(findAvatar(((Integer) a.clan.members.elementAt(i)).intValue()));
			}
		} else {
			for (int i = 0; i < sessions.size(); i++) {
				Session o = (Session) sessions.elementAt(i);
				if (o.avatar != null && (mode == 1 || (o.avatar.mapId == a.mapId && o.avatar.zone == a.zone))) {
					rows.addElement(o.avatar);
				}
			}
		}
		if (rows.size() == 0) {
			return null;
		}
		int m = mode == 5 ? 0 : mode == 2 ? 2 : 1;
		Out o = Out.global(32).b(mode).b(0).utf(mode == 2 ? a.clan.name : LIST_TITLES[m]).utf(LIST_COMMANDS[m]);
		// With icons, each row shows the player's portrait, name and level (without, only clan texts).
		o.b(LIST_ARGS[m]).bool(true).i(a.id).s(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			Avatar r = (Avatar) rows.elementAt(i);
			o.i(r.id).utf(r.name).b(r.job).s(r.level);
			if (mode == 5) {
				o.s(r == a ? 1 : 0);
			} else {
				o.s(r.clan == null ? 0 : r.clan.roleOf(r.id) + 1);
			}
			o.b(r.clan != null && r.clan == a.clan ? 1 : 0);
			for (int k = 0; k < r.parts.length; k++) {
				o.s(r.parts[k]);
			}
		}
		return o;
	}

	/**
	 * G 32 [mode, action (, id) (, arg)]: action 2 carries out the list's command on player id
	 * (mode 5: challenge with stake arg, mode 1: clan invitation); 3 closes the list; anything
	 * else asks for the list.
	 */
	void playerListCommand(Session s, DataInputStream in, int length) throws IOException {
		int mode = in.readByte();
		int action = in.readByte();
		int id = length >= 7 ? in.readInt() : -1;
		int arg = length >= 8 ? in.readByte() : -1;
		if (action == 3) {
			return;
		}
		if (action == 2) {
			Avatar target = findAvatar(id);
			if (target == null) {
				return;
			}
			if (mode == 5) {
				challenge(s, target, arg > 0 ? arg : 0);
			} else if (mode == 1) {
				invite(s, target);
			}
			return;
		}
		Out list = playerList(s.avatar, mode);
		if (list != null) {
			s.send(list);
		}
	}

	void pvp(Session s, DataInputStream in) throws IOException {
		in.readByte();
		int action = in.readByte();
		if (action == 0) {
			Avatar target = findAvatar(in.readInt());
			int stake = in.readShort();
			if (target != null) {
				challenge(s, target, stake);
			}
			return;
		}
		int requestId = in.readShort();
		for (int i = 0; i < duels.size(); i++) {
			int[] d = (int[]) duels.elementAt(i);
			if (d[0] == requestId && d[2] == s.avatar.id) {
				if (action == 1 && d[4] == 0) {
					d[4] = 1;
					Avatar from = findAvatar(d[1]);
					from.pkFlag = 7;
					s.avatar.pkFlag = 8;
					if (from.isOnline()) {
						sendAround(from, Out.map(25).i(from.id).b(7), true);
					}
					sendAround(s.avatar, Out.map(25).i(s.avatar.id).b(8), true);
				} else if (action == 2) {
					duels.removeElementAt(i);
				}
				return;
			}
		}
	}

	/**
	 * A PvP challenge to a player on the same map: it gets G 25 [requestId, text].
	 */
	void challenge(Session s, Avatar target, int stake) {
		Avatar a = s.avatar;
		if (target == a || !target.isOnline() || target.mapId != a.mapId || !target.session.onMap) {
			return;
		}
		int id = nextRequestId++;
		duels.addElement(new int[] { id, a.id, target.id, stake, 0 });
		target.session.send(Out.global(25).s(id).utf(a.name + " thách đấu bạn, cược " + stake + " vàng."));
	}

	Clan findClan(String name) {
		for (int i = 0; i < clans.size(); i++) {
			Clan c = (Clan) clans.elementAt(i);
			if (c.name.equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	Clan findClan(int id) {
		for (int i = 0; i < clans.size(); i++) {
			Clan c = (Clan) clans.elementAt(i);
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	void join(Clan c, Avatar a, int role) {
		c.members.addElement(Integer.valueOf(a.id));
		c.roles.put(Integer.valueOf(a.id), Integer.valueOf(role));
		a.clan = c;
	}

	void leave(Clan c, Avatar a) {
		c.members.removeElement(Integer.valueOf(a.id));
		c.roles.remove(Integer.valueOf(a.id));
		a.clan = null;
		if (a.isOnline()) {
			a.session.send(Out.global(28).b(3).s(-1));
		}
	}

	/**
	 * G 28 sub 3: the clan as the member `to` sees it (its own role), with every member: id,
	 * name, role, the gold it gave and its look.
	 */
	Out clanRecord(Clan c, Avatar to) {
		Out o = Out.global(28).b(3).s(c.id).utf(c.name).utf(c.tag).utf(c.slogan).b(c.roleOf(to.id));
		o.s(c.level()).i(c.gold % Clan.GOLD_PER_LEVEL).i(Clan.GOLD_PER_LEVEL).s(Clan.MAX_MEMBERS).i(c.gold);
		o.s(c.members.size());
		for (int i = 0; i < c.members.size(); i++) {
			Avatar m = findAvatar(((Integer) c.members.elementAt(i)).intValue());
			o.i(m.id).utf(m.name).b(c.roleOf(m.id)).i(c.givenBy(m.id));
			for (int k = 0; k < 6; k++) {
				o.s(m.parts[k]);
			}
		}
		return o;
	}

	/**
	 * G 28 sub 4: the history, oldest first: event id, type (2 an open request to join, followed
	 * by the asker's look; 0 anything else), who, their role then, age in seconds, what.
	 */
	Out clanHistory(Clan c) {
		Out o = Out.global(28).b(4).s(c.history.size());
		long now = System.currentTimeMillis();
		for (int i = 0; i < c.history.size(); i++) {
			Clan.Event e = (Clan.Event) c.history.elementAt(i);
			o.s(e.id).b(e.request ? 2 : 0).i(e.actorId).utf(e.actor).b(e.role).i((int) ((now - e.time) / 1000)).utf(e.text);
			if (e.request) {
				Avatar asker = findAvatar(e.actorId);
				for (int k = 0; k < 6; k++) {
					o.s(asker.parts[k]);
				}
			}
		}
		return o;
	}

	/** The clan and its history to every member online. */
	void clanChanged(Clan c) {
		for (int i = 0; i < c.members.size(); i++) {
			Avatar m = findAvatar(((Integer) c.members.elementAt(i)).intValue());
			if (m != null && m.isOnline()) {
				m.session.send(clanRecord(c, m));
				m.session.send(clanHistory(c));
			}
		}
	}

	/**
	 * A clan invitation (G 28 [0, clanId, text]) from a leader, deputy or elder to a player with
	 * no clan.
	 */
	void invite(Session s, Avatar target) {
		Avatar a = s.avatar;
		Clan c = a.clan;
		if (c == null || c.roleOf(a.id) > 2 || target.clan != null || !target.isOnline()) {
			return;
		}
		invitations.addElement(new int[] { c.id, target.id });
		target.session.send(Out.global(28).b(0).s(c.id).utf(a.name + " mời bạn vào bang " + c.name + "."));
	}

	/**
	 * G 28 [cmd ...] (CommandSender.sendClanCommand): 0 invite a player, 1 / 2 accept / refuse
	 * (an invitation when the next byte is 1, a join request otherwise: leader, deputy or elder),
	 * 14 set a member's role (-1 expels, 0 hands over the lead: only over a lower rank, to a rank
	 * below one's own, the hand-over by the leader), 17 chat, 21 slogan (leader, deputy),
	 * 22 donate gold, 26 ask to join. The chat goes out as a G 28 sub 17 line to every member
	 * online; any change of the clan as its record and history (subs 3 and 4) to every member
	 * online, and to one who left as sub 3 with clan id -1.
	 */
	void clanCommand(Session s, DataInputStream in) throws IOException {
		Avatar a = s.avatar;
		int cmd = in.readByte();
		Clan c = a.clan;
		switch (cmd) {
		case 0: {
			Avatar target = findAvatar(in.readInt());
			if (target != null) {
				invite(s, target);
			}
			break;
		}
		case 1:
		case 2: {
			int source = in.readByte();
			int id = in.readInt();
			if (source == 1) {
				for (int i = invitations.size() - 1; i >= 0; i--) {
					int[] inv = (int[]) invitations.elementAt(i);
					if (inv[0] == id && inv[1] == a.id) {
						invitations.removeElementAt(i);
						Clan to = findClan(id);
						if (cmd == 1 && to != null && a.clan == null) {
							join(to, a, 3);
							to.record(a, "gia nhập bang.", false);
							clanChanged(to);
						}
					}
				}
			} else if (c != null && c.roleOf(a.id) <= 2 && c.requests.contains(Integer.valueOf(id))) {
				c.requests.removeElement(Integer.valueOf(id));
				c.dropRequest(id);
				Avatar who = findAvatar(id);
				if (cmd == 1 && who != null && who.clan == null) {
					join(c, who, 3);
					c.record(a, "nhận " + who.name + " vào bang.", false);
				} else if (who != null) {
					c.record(a, "từ chối " + who.name + ".", false);
				}
				clanChanged(c);
			}
			break;
		}
		case 14: {
			int id = in.readInt();
			int role = in.readByte();
			Avatar member = findAvatar(id);
			if (c == null || member == null || member == a || !c.hasMember(id)) {
				break;
			}
			int mine = c.roleOf(a.id);
			if (role == 0 && mine == 0) {
				c.roles.put(Integer.valueOf(a.id), Integer.valueOf(3));
				c.roles.put(Integer.valueOf(id), Integer.valueOf(0));
				c.record(a, "nhường chức bang chủ cho " + member.name + ".", false);
			} else if (role == -1 && mine < c.roleOf(id)) {
				leave(c, member);
				c.record(a, "mời " + member.name + " rời bang.", false);
			} else if (role >= 1 && role <= 3 && mine < c.roleOf(id) && mine < role) {
				c.roles.put(Integer.valueOf(id), Integer.valueOf(role));
				c.record(a, "phong " + member.name + " làm " + ROLE_NAMES[role] + ".", false);
			} else {
				break;
			}
			clanChanged(c);
			break;
		}
		case 17: {
			String text = in.readUTF();
			if (c != null) {
				c.chat.addElement(a.name + ": " + text);
				// G 28 [17, group, senderId, name, role, age in s, text] to every member online.
				Out line = Out.global(28).b(17).s(c.chat.size() - 1).i(a.id).utf(a.name).b(c.roleOf(a.id)).i(0).utf(text);
				for (int i = 0; i < c.members.size(); i++) {
					Avatar m = findAvatar(((Integer) c.members.elementAt(i)).intValue());
					if (m != null && m.isOnline()) {
						m.session.send(line);
					}
				}
			}
			break;
		}
		case 21: {
			String slogan = in.readUTF();
			if (c != null && c.roleOf(a.id) <= 1) {
				c.slogan = slogan;
				c.record(a, "đổi khẩu hiệu.", false);
				clanChanged(c);
			}
			break;
		}
		case 22: {
			int kind = in.readByte();
			if (kind == 0) {
				int amount = in.readInt();
				if (c != null && amount > 0 && amount <= a.gold) {
					a.gold -= amount;
					c.gold += amount;
					c.given.put(Integer.valueOf(a.id), Integer.valueOf(c.givenBy(a.id) + amount));
					c.record(a, "góp " + amount + " vàng.", false);
					// The money as after a sale (G 4 [1, gold]).
					s.send(Out.global(4).b(1).i(a.gold));
					clanChanged(c);
				}
			}
			break;
		}
		case 26: {
			Clan to = findClan(in.readInt());
			if (to != null && a.clan == null && !to.requests.contains(Integer.valueOf(a.id))) {
				to.requests.addElement(Integer.valueOf(a.id));
				to.record(a, "xin vào bang.", true);
				clanChanged(to);
			}
			break;
		}
		default:
			break;
		}
	}

	static final String[] ROLE_NAMES = { "bang chủ", "phó bang", "trưởng lão", "thành viên" };
}
