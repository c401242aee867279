// Stand-in for the game server (not the real one): a small test server that speaks the client's
// protocol on 127.0.0.1 so that the client can be run and tested without the real server.
package stub.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The stand-in game server. It listens on 127.0.0.1 only, serves each client on its own thread,
 * and answers every request from what it was sent and what it holds (World, Tables).
 *
 * <pre>
 * StandInServer server = new StandInServer(0);   // 0: any free port
 * server.start();                                 // returns once listening
 * int port = server.getPort();
 * ...
 * server.stop();
 * </pre>
 *
 * The inspection methods at the end let tests see the state (accounts, characters with their
 * map, position, money, bag; maps with their monsters and drops; clans). The objects they return
 * are the live ones; read them once the client has had time to send its requests.
 */
public class StandInServer {
	final int requestedPort;
	final World world = new World();
	ServerSocket serverSocket;
	Thread acceptThread;
	volatile boolean running;

	public StandInServer(int port) {
		this.requestedPort = port;
	}

	/**
	 * Binds 127.0.0.1 and starts accepting clients; returns once the socket listens.
	 */
	public void start() {
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:" + requestedPort, e);
		}
		running = true;
		acceptThread = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "stand-in server accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
		// The world's clock: monsters come back, drops vanish and overpowers end without waiting
		// for a request.
		Thread clock = new Thread(new Runnable() {
			public void run() {
				while (running) {
					world.tick();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "stand-in server clock");
		clock.setDaemon(true);
		clock.start();
	}

	void acceptLoop() {
		while (running) {
			Socket socket;
			try {
				socket = serverSocket.accept();
				socket.setTcpNoDelay(true);
			} catch (IOException e) {
				break;
			}
			Session session = new Session(world, socket);
			world.connect(session);
			try {
				session.start();
			} catch (IOException e) {
				session.close();
				world.disconnect(session);
			}
		}
	}

	public int getPort() {
		return serverSocket == null ? requestedPort : serverSocket.getLocalPort();
	}

	/**
	 * Stops listening and closes every client connection.
	 */
	public void stop() {
		running = false;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
		Session[] open;
		synchronized (world) {
			open = new Session[world.sessions.size()];
			world.sessions.copyInto(open);
		}
		for (int i = 0; i < open.length; i++) {
			open[i].close();
		}
		if (acceptThread != null) {
			try {
				acceptThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Runs the stand-in on the port given as args[0] until the process is killed.
	 */
	public static void main(String[] args) throws InterruptedException {
		if (args.length < 1) {
			System.err.println("usage: StandInServer <port>");
			System.exit(2);
		}
		StandInServer server = new StandInServer(Integer.parseInt(args[0]));
		server.start();
		System.out.println("stand-in game server listening on 127.0.0.1:" + server.getPort());
		server.acceptThread.join();
	}

	// ------------------------------------------------------------------ inspection (tests)

	/**
	 * The account with this user name (a quick-play account's name is "guest" + n), or null.
	 */
	public Account findAccount(String username) {
		synchronized (world) {
			return (Account) world.accounts.get(username);
		}
	}

	/**
	 * Sets up an account as if it had been registered before (tests that log in with a name and
	 * password). An account of that name is replaced.
	 */
	public Account addAccount(String username, String password) {
		synchronized (world) {
			Account acc = new Account(username, password, false);
			world.accounts.put(username, acc);
			return acc;
		}
	}

	/**
	 * Sets up a character of job 1..4 for an account made with addAccount, standing at the home
	 * map's start as a new character does.
	 */
	public Avatar addCharacter(Account acc, String name, int job) {
		synchronized (world) {
			Avatar a = new Avatar(world.nextAvatarId++, name, job);
			Tables.MapT home = Tables.mapInfo(Tables.HOME_MAP);
			a.x = home.spawnX;
			a.y = home.spawnY;
			a.gold = 100;
			a.account = acc;
			world.avatars.addElement(a);
			acc.characters.addElement(a);
			return a;
		}
	}

	/**
	 * Sends a world-chat line to every player in the world, as said by the character of that name
	 * (or by the server, id 0, when there is none).
	 */
	public void sendWorldChat(String from, String text) {
		synchronized (world) {
			Avatar a = world.findAvatar(from);
			world.worldChat(a == null ? 0 : a.id, from, text);
		}
	}

	/**
	 * The character from (which may be offline, e.g. made with addCharacter) proposes marriage to
	 * the online character to, as the matchmaker's form does: to gets the yes/no notice.
	 */
	public void proposeMarriage(String from, String to) {
		synchronized (world) {
			world.propose(world.findAvatar(from), world.findAvatar(to));
		}
	}

	/**
	 * The character with this name (any case), or null.
	 */
	public Avatar findCharacter(String name) {
		synchronized (world) {
			return world.findAvatar(name);
		}
	}

	/**
	 * A map with its NPCs, monsters and drops, or null for a map the stand-in does not have.
	 */
	public MapState findMap(int mapId) {
		synchronized (world) {
			world.tick();
			return world.map(mapId);
		}
	}

	/**
	 * Founds a clan led by the character (as the elder's form does), for tests that start in one.
	 */
	public Clan addClan(String name, String tag, Avatar leader) {
		synchronized (world) {
			Clan c = new Clan(world.nextClanId++, name, tag);
			world.clans.addElement(c);
			world.join(c, leader, 0);
			c.record(leader, "lập bang " + name + ".", false);
			return c;
		}
	}

	/**
	 * Puts a character in a clan with a role (0 leader, 1 deputy, 2 elder, 3 member).
	 */
	public void addToClan(Clan c, Avatar a, int role) {
		synchronized (world) {
			world.join(c, a, role);
		}
	}

	/**
	 * The clan with this name (any case), or null.
	 */
	public Clan findClan(String name) {
		synchronized (world) {
			return world.findClan(name);
		}
	}

	/**
	 * Number of characters in the world (online or not) and of connected clients.
	 */
	public int characterCount() {
		synchronized (world) {
			return world.avatars.size();
		}
	}

	public int connectionCount() {
		synchronized (world) {
			return world.sessions.size();
		}
	}

	/**
	 * How many times data set id (0..31; 20 boss, 21 daily reward) was asked for with -11.
	 */
	public int getDataRequestCount(int id) {
		synchronized (world) {
			return world.dataRequests[id];
		}
	}

	/**
	 * The version -10 announces for data set id (0..14) and -11 sends with it. Raising one makes
	 * a client that stored the set ask for it again at its next start.
	 */
	public void setDataVersion(int id, int version) {
		synchronized (world) {
			world.dataVersions[id] = version;
		}
	}

	public int getDataVersion(int id) {
		synchronized (world) {
			return world.dataVersions[id];
		}
	}

	/**
	 * When set, an account may log in only after it sent the seven-field approval form (-118).
	 */
	public void setApprovalRequired(boolean required) {
		synchronized (world) {
			world.approvalRequired = required;
		}
	}

	/**
	 * How long a killed monster stays away (5000 ms unless set).
	 */
	public void setRespawnMillis(long millis) {
		synchronized (world) {
			world.respawnMillis = millis;
		}
	}

	/**
	 * Every this many kills a character gets the captcha follower (G 14); 0 (the default): never.
	 */
	public void setCaptchaKills(int kills) {
		synchronized (world) {
			world.captchaKills = kills;
		}
	}
}
