/*
 * Owns one socket to the game server and links two threads. connect starts a Link thread that
 * dials, writes the frames queued during the dial, then reads frames into incoming, while send,
 * clear and cancelPending run on the caller's thread. Every shared field changes under the Account
 * monitor. A reader whose socket has been replaced or cleared stops adding to the queue. tick must
 * run each frame for anything to reach the sink. A frame sent with neither a connection nor an
 * attempt under way is dropped.
 */
package app.packet;

import app.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * The connection to the game server, and the Channel every Protocol writes through. Each packet
 * travels as [1 byte type][4-byte big-endian payload length][payload], in both directions.
 * A background thread dials and then reads; what it reads, and the connect results, wait in one
 * queue until tick() hands them to the sink on the frame thread, in arrival order.
 */
public class Account implements Channel {

	// Connect results, queued among the packets. The sink hears a failed connect through open(),
	// a lost connection through close() and a made one through reset().
	static final Integer CONNECT_FAILED = Integer.valueOf(0);
	/**
	 * deliver compares these with ==, so these exact objects must be queued, not equal Integers.
	 */
	static final Integer CONNECTION_LOST = Integer.valueOf(1);
	static final Integer CONNECTION_MADE = Integer.valueOf(2);

	/**
	 * Milliseconds Socket.connect waits before the attempt fails and CONNECT_FAILED is queued.
	 */
	static final int CONNECT_TIMEOUT = 10000;

	static Account instance;

	public static Account getInstance() {
		if (instance == null)
			instance = new Account();
		return instance;
	}

	public static Channel getChannel() {
		return getInstance();
	}

	/**
	 * Runs on the frame thread. Nothing is delivered until a sink is set; until then packets and
	 * connect results wait in the queue.
	 */
	public static void tick() {
		getInstance().deliver();
	}

	// true while a connect attempt is under way
	public volatile boolean pendingLogin = false;

	PacketSink sink;
	// the socket being dialled or in use; a reader thread whose socket is no longer this one
	// stays silent
	Socket socket;
	OutputStream output;
	volatile boolean connected = false;
	// set when the frame thread has been told of the connection, cleared on log out or loss
	boolean loggedIn = false;
	// frames sent while the connect attempt is under way, written once it succeeds
	Vector outgoing = new Vector();
	/**
	 * Packets and connect results from the reader thread, taken from the front by deliver so they
	 * keep arrival order.
	 */
	Vector incoming = new Vector();

	public void setPacketSink(PacketSink sink) {
		this.sink = sink;
	}

	/**
	 * Same as setPacketSink.
	 */
	public void setSink(PacketSink sink) {
		setPacketSink(sink);
	}

	/**
	 * Does nothing while connected or while an attempt is under way. The dial itself runs on its
	 * own thread, which then stays to read.
	 */
	public void connect(String host, int port) {
		Socket s;
		synchronized (this) {
			if (connected || pendingLogin)
				return;
			pendingLogin = true;
			// The unconnected socket is stored before the thread starts, so cancelPending or clear
			// can close it mid-dial, and Link then sees that its socket was replaced.
			s = new Socket();
			socket = s;
		}
		Log.info("connect " + host + ":" + port);
		Thread thread = new Thread(new Link(s, host, port), "Account");
		// As a daemon, the reader never keeps the JVM alive by itself.
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isOpen() {
		return isConnected();
	}

	public boolean isLoggedIn() {
		return connected && loggedIn;
	}

	/**
	 * Abandons the connect attempt under way. The sink hears nothing of it.
	 */
	public void cancelPending() {
		Socket s;
		synchronized (this) {
			if (!pendingLogin)
				return;
			s = socket;
			socket = null;
			pendingLogin = false;
			// Frames queued for this attempt are thrown away with it.
			outgoing.removeAllElements();
		}
		// Closing outside the lock makes the blocked connect fail; Link then finds socket is no
		// longer its own and queues nothing.
		close(s);
	}

	/**
	 * Log out: closes the connection and drops what has not been delivered. The sink hears
	 * nothing of it, so no lost-connection dialog is shown.
	 */
	public void clear() {
		Socket s;
		synchronized (this) {
			s = socket;
			socket = null;
			output = null;
			connected = false;
			pendingLogin = false;
			loggedIn = false;
			outgoing.removeAllElements();
			incoming.removeAllElements();
		}
		close(s);
	}

	/**
	 * Frames the packet at once, because the caller reuses it. While a connect attempt is under
	 * way the frame waits for it; with no connection it is dropped.
	 */
	public void send(Packet packet) {
		byte[] data = packet.toByteArray();
		// The capacity is the payload plus 5 header bytes. Example: a 3-byte payload becomes 8
		// bytes: the type, 00 00 00 03, then the payload.
		ByteArrayOutputStream frame = new ByteArrayOutputStream(data.length + 5);
		DataOutputStream out = new DataOutputStream(frame);
		try {
			out.writeByte(packet.type);
			out.writeInt(data.length);
			out.write(data);
		} catch (IOException e) {
		}
		synchronized (this) {
			// pendingLogin is checked first because output is still null during a dial, so frames
			// sent then are queued instead of dropped.
			if (pendingLogin) {
				outgoing.addElement(frame.toByteArray());
			} else if (output != null) {
				write(frame.toByteArray());
			}
		}
	}

	/**
	 * The framing carries no headers.
	 */
	public void setHeader(String key, String value) {
	}

	public synchronized void flush() {
		if (output != null) {
			try {
				output.flush();
			} catch (IOException e) {
				// Closing the socket makes the reader's blocked read fail, and it then queues
				// CONNECTION_LOST.
				close(socket);
			}
		}
	}

	// Called holding the lock. A failed write closes the socket; its reader then reports the loss.
	void write(byte[] frame) {
		try {
			output.write(frame);
			output.flush();
		} catch (IOException e) {
			Log.error("send: " + e.toString());
			// Clearing output at once makes later sends in the same frame drop their data instead
			// of failing again.
			output = null;
			close(socket);
		}
	}

	void deliver() {
		if (sink == null)
			return;
		while (true) {
			Object item;
			synchronized (this) {
				if (incoming.size() == 0)
					return;
				// The lock is held only to take one item, so the sink runs without it and may call
				// send or clear from inside accept.
				item = incoming.elementAt(0);
				incoming.removeElementAt(0);
			}
			if (item instanceof Packet) {
				sink.accept((Packet) item);
			} else if (item == CONNECTION_MADE) {
				// loggedIn changes only on the frame thread, here and in clear.
				loggedIn = true;
				sink.reset();
			} else if (item == CONNECTION_LOST) {
				loggedIn = false;
				sink.close();
			} else {
				// Only CONNECT_FAILED is left, which the sink hears through open().
				sink.open();
			}
		}
	}

	static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Dials one socket, then reads frames from it until it closes.
	 */
	class Link implements Runnable {
		Socket s;
		String host;
		int port;

		Link(Socket s, String host, int port) {
			this.s = s;
			this.host = host;
			this.port = port;
		}

		public void run() {
			DataInputStream in;
			try {
				s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
				// Disables Nagle's algorithm, so small frames leave at once instead of being
				// combined.
				s.setTcpNoDelay(true);
				in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				synchronized (Account.this) {
					// cancelPending or clear ran during the dial, so this connection is dropped
					// without queuing any result.
					if (socket != s) {
						close(s);
						return;
					}
					output = s.getOutputStream();
					// Queued frames go out in the order send built them, and before any new send
					// writes, because both hold the lock.
					for (int i = 0; i < outgoing.size(); i++) {
						write((byte[]) outgoing.elementAt(i));
					}
					outgoing.removeAllElements();
					pendingLogin = false;
					connected = true;
					incoming.addElement(CONNECTION_MADE);
				}
			} catch (Exception e) {
				Log.error("connect " + host + ":" + port + ": " + e.toString());
				synchronized (Account.this) {
					// Only the current attempt reports a failure; an abandoned one just closes its
					// socket.
					if (socket == s) {
						socket = null;
						pendingLogin = false;
						outgoing.removeAllElements();
						incoming.addElement(CONNECT_FAILED);
					}
				}
				close(s);
				return;
			}
			try {
				while (true) {
					byte type = in.readByte();
					// The length is read as a signed int. A negative value makes the allocation
					// throw, which ends the loop the same way a closed stream does.
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					synchronized (Account.this) {
						// Once the socket has been replaced, the loop stops without queuing this
						// packet or a loss.
						if (socket != s)
							break;
						incoming.addElement(new Packet(type, payload));
					}
				}
			} catch (Exception e) {
				Log.info("connection closed: " + e.toString());
			}
			synchronized (Account.this) {
				// A loss is reported only for the current socket, so clear followed by a new
				// connect never sees a stale CONNECTION_LOST.
				if (socket == s) {
					socket = null;
					output = null;
					connected = false;
					incoming.addElement(CONNECTION_LOST);
				}
			}
			close(s);
		}
	}
}
