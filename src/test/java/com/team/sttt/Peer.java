/*
 * Acts as a second client over a raw socket, where each message is a type byte, an int length and
 * a payload. packet builds the payload into a buffer and send writes the message whole. The
 * constructor logs in, picks its character by id and sends its map message before it starts a
 * daemon reader thread. run sorts incoming messages into the public collections that tests poll.
 * The outgoing methods are synchronized, so another thread cannot replace one call's buffer
 * between packet and send.
 */
package com.team.sttt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import stub.server.Avatar;
import stub.server.StandInServer;

/**
 * Another player for the tests: a plain socket client speaking the client's protocol, whose
 * character the stand-in holds. It logs in, takes its character onto its map and answers M 5;
 * then it walks, attacks, challenges, invites, speaks and answers as told, and keeps the
 * challenges it gets (G 25 request ids), the clan invitations (G 28 sub 0), the PvP flags it sees
 * (M 25, by player id) and the map and clan chat lines others say (M 7, G 28 sub 17).
 */
public class Peer implements Runnable {
	Socket socket;
	DataOutputStream out;
	/**
	 * The payload being built; packet replaces it and send writes it, so the two must follow each
	 * other under the same lock.
	 */
	ByteArrayOutputStream pending;
	public int id;
	/**
	 * Written by the reader thread and read by tests; Vector and Hashtable synchronize each call.
	 */
	public Vector challenges = new Vector();
	public Hashtable flags = new Hashtable();
	/** Clan invitations it gets (G 28 sub 0 clan ids). */
	public Vector invitations = new Vector();
	public Vector chats = new Vector();
	public Vector clanChats = new Vector();

	/** A character of job 2 named name, standing on mapId at x. */
	public Peer(StandInServer server, String name, int mapId, int x) throws IOException {
		// The account password is always "pw", the same one the constructor logs in with.
		this(server, place(server.addCharacter(server.addAccount(name, "pw"), name, 2), mapId, x));
	}

	/** A character of job 2 named name, where the stand-in puts a new character. */
	public Peer(StandInServer server, String name) throws IOException {
		this(server, server.addCharacter(server.addAccount(name, "pw"), name, 2));
	}

	static Avatar place(Avatar a, int mapId, int x) {
		a.mapId = mapId;
		a.x = x;
		return a;
	}

	Peer(StandInServer server, Avatar a) throws IOException {
		String name = a.name;
		id = a.id;
		socket = new Socket("127.0.0.1", server.getPort());
		out = new DataOutputStream(socket.getOutputStream());
		// The login messages go in order: type 0 with name and password, type -12 with the
		// character id, then type -3 with byte 5.
		DataOutputStream d = packet();
		d.writeUTF(name);
		d.writeUTF("pw");
		send(0);
		packet().writeInt(id);
		send(-12);
		packet().writeByte(5);
		send(-3);
		// The reader starts only after the login messages are written; as a daemon it does not
		// keep the JVM alive, and it ends when the socket closes.
		Thread t = new Thread(this, "peer " + name);
		t.setDaemon(true);
		t.start();
	}

	DataOutputStream packet() {
		pending = new ByteArrayOutputStream();
		return new DataOutputStream(pending);
	}

	synchronized void send(int type) throws IOException {
		out.writeByte(type);
		// The length counts only the payload: a move is 1 + 2 + 2 + 1 = 6 bytes, so 11 bytes go
		// out with the type and length.
		out.writeInt(pending.size());
		out.write(pending.toByteArray());
		out.flush();
	}

	/** M 3 [x, y, state], as sendObjMove. */
	public synchronized void move(int x, int y) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(3);
		d.writeShort(x);
		d.writeShort(y);
		d.writeByte(1);
		send(-3);
	}

	/** M 6 [skill, 1, monster, id], as sendPlayerAttack on one monster. */
	public synchronized void attack(int skillId, int monsterId) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(6);
		d.writeShort(skillId);
		d.writeByte(1);
		d.writeByte(1);
		d.writeInt(monsterId);
		send(-3);
	}

	/** G 25 [0, 0, target, stake], as sendRequestPvp. */
	public synchronized void challenge(int target, int stake) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(25);
		d.writeByte(0);
		d.writeByte(0);
		d.writeInt(target);
		d.writeShort(stake);
		send(-2);
	}

	/** G 25 [0, 1 accept / 2 decline, requestId], as sendAcceptPvp / sendCancelPvp. */
	public synchronized void answer(int requestId, int action) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(25);
		d.writeByte(0);
		d.writeByte(action);
		d.writeShort(requestId);
		send(-2);
	}

	/** G 28 [0, target], as sendClanCommand(0, "", target, 0). */
	public synchronized void invite(int target) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(28);
		d.writeByte(0);
		d.writeInt(target);
		send(-2);
	}

	/** G 28 [26, clanId], as GameScreen's "join their clan". */
	public synchronized void askToJoin(int clanId) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(28);
		d.writeByte(26);
		d.writeInt(clanId);
		send(-2);
	}

	/** G 28 [14, id, -1], as the members tab's kick. */
	public synchronized void expel(int id) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(28);
		d.writeByte(14);
		d.writeInt(id);
		d.writeByte(-1);
		send(-2);
	}

	/** G 28 [1, 1, clanId], as the request bar's accept. */
	public synchronized void acceptInvitation(int clanId) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(28);
		d.writeByte(1);
		d.writeByte(1);
		d.writeInt(clanId);
		send(-2);
	}

	/** M 7 [text], as the chat bar's map chat. */
	public synchronized void say(String text) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(7);
		d.writeUTF(text);
		send(-3);
	}

	/** G 28 [17, text], as the clan chat tab. */
	public synchronized void clanSay(String text) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(28);
		d.writeByte(17);
		d.writeUTF(text);
		send(-2);
	}

	/** G 34 [1, owner, kind, subId], as buyShopItem on another player's stall. */
	public synchronized void buy(int owner, int kind, int subId) throws IOException {
		DataOutputStream d = packet();
		d.writeByte(34);
		d.writeByte(1);
		d.writeInt(owner);
		d.writeByte(kind);
		d.writeShort(subId);
		send(-2);
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte type = in.readByte();
				// The length prefix sizes the buffer and readFully blocks until the whole payload
				// has arrived, so a message never splits across loop passes.
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				DataInputStream p = new DataInputStream(new ByteArrayInputStream(payload));
				// Branch order matters for type -2: a first byte of 25 is taken as a challenge
				// before the clan checks look at the second byte.
				if (type == -2 && payload.length > 0 && payload[0] == 25) {
					p.readByte();
					// Reads past the 25, then takes the next two bytes as the request id.
					challenges.addElement(Integer.valueOf(p.readShort()));
				} else if (type == -2 && payload.length > 1 && payload[0] == 28 && payload[1] == 0) {
					p.readByte();
					p.readByte();
					// Skips the 28 and the sub 0, then reads a short clan id.
					invitations.addElement(Integer.valueOf(p.readShort()));
				} else if (type == -3 && payload.length > 0 && payload[0] == 25) {
					p.readByte();
					int who = p.readInt();
					// A player id and one flag byte; a later flag for the same player replaces the
					// earlier one.
					flags.put(Integer.valueOf(who), Integer.valueOf(p.readByte()));
				} else if (type == -3 && payload.length > 0 && payload[0] == 7) {
					p.readByte();
					// Lines the peer said itself are dropped by comparing the speaker id with its
					// own.
					if (p.readInt() != id) {
						chats.addElement(p.readUTF());
					}
				} else if (type == -2 && payload.length > 1 && payload[0] == 28 && payload[1] == 17) {
					p.readByte();
					p.readByte();
					// After the 28 and 17 a short is skipped, then the speaker id is read; for
					// other speakers a string, a byte and an int are passed over before the chat
					// text.
					p.readShort();
					if (p.readInt() != id) {
						p.readUTF();
						p.readByte();
						p.readInt();
						clanChats.addElement(p.readUTF());
					}
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	public void close() throws IOException {
		// Closing the socket makes the reader's blocking read throw, which ends run.
		socket.close();
	}
}
