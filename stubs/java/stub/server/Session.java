// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One connected client, served on its own thread: it reads frames [1 byte type][4-byte
 * big-endian length][payload] and hands each to the World; replies go out in the same framing.
 * It also holds what the stand-in remembers of this connection (login, chosen character, the
 * NPC talked to, an open form, the lucky-jar draw).
 */
public class Session implements Runnable {
	final World world;
	final Socket socket;
	OutputStream output;
	Thread thread;

	Account account;
	Avatar avatar;
	/** A character made in the creation scene and not yet taken into the world (-126 [1]). */
	Avatar created;
	/** The client has acknowledged the last map change (M 5). */
	boolean onMap;
	/** Bag, chest and quests still have to be sent after the first map. */
	boolean firstEntry;
	/** The NPC last talked to, for options and forms. */
	Npc talkNpc;
	/** Account that must send the approval form before it may log in. */
	Account approvalAccount;
	/** Lucky-jar draw: the prize index of each jar, -1 once opened; null when none is open. */
	int[] jars;
	int platform;
	int deviceClass;
	int deviceId;
	String deviceModel;
	String osVersion;
	String clientVersion;

	Session(World world, Socket socket) {
		this.world = world;
		this.socket = socket;
	}

	void start() throws IOException {
		output = socket.getOutputStream();
		thread = new Thread(this, "stand-in session " + socket.getPort());
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				byte type = in.readByte();
				int length = in.readInt();
				byte[] payload = new byte[length];
				in.readFully(payload);
				world.handle(this, type, payload);
			}
		} catch (IOException e) {
			// The client went away (or stop() closed the socket).
		} catch (RuntimeException e) {
			// A fault in the stand-in itself: show it, and drop this client.
			e.printStackTrace();
		} finally {
			close();
			world.disconnect(this);
		}
	}

	/**
	 * Frames and writes one packet. A failed write closes the connection; its reader thread then
	 * ends the session.
	 */
	void send(Out packet) {
		byte[] payload = packet.toByteArray();
		ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 5);
		DataOutputStream d = new DataOutputStream(frame);
		try {
			d.writeByte(packet.type);
			d.writeInt(payload.length);
			d.write(payload);
			synchronized (this) {
				output.write(frame.toByteArray());
				output.flush();
			}
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
