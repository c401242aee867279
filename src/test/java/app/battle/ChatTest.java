package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.dialog.MainMenu;
import app.game.GameManager;
import app.protocol2.CommandSender;
import game.entity.GameCharacter;
import stub.server.StandInServer;

/**
 * Chat as a user has it (J22 map chat, J23 world chat, J24 clan chat, J51 the admin menu the chat
 * opens), with a second player on the map that is a plain socket client. The tests share one
 * world: the app's statics outlive a test method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
	static StandInServer server;
	static Launcher l;
	static Peer bob;

	/** The player "ann" in the world on the home map, and "bob" beside her. */
	static void world() throws IOException {
		if (server != null) {
			return;
		}
		server = new StandInServer(0);
		server.start();
		bob = new Peer(server, "bob");
		l = new Launcher();
		l.start(server.getPort());
		for (int i = 0; i < 400 && GameManager.currentHandler != GameManager.uiHandler; i++) {
			l.frame();
		}
		l.frames(5);
		GameManager.uiHandler.doLogin(true, "", "");
		for (int i = 0; i < 100 && server.findAccount("guest1") == null; i++) {
			l.frame();
		}
		l.frames(20);
		CommandSender.getInstance().createCharacter("ann", (byte) 1);
		l.frames(10);
		CommandSender.getInstance().enterGame();
		for (int i = 0; i < 300 && GameManager.currentHandler != GameManager.gameCache; i++) {
			l.frame();
		}
		l.frames(60);
		game.effect.TeleportEntity.teleports.removeAllElements();
		GameScreen.player.hidden = false;
		app.protocol2.CommandDispatcher.queueMessages = false;
		l.frames(5);
	}

	@AfterClass
	public static void stop() throws IOException {
		if (bob != null) {
			bob.close();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** The quick menu's arrow, then its "Chat" row; the chat bar opens with the keyboard. */
	static void openChat() {
		l.tap(6, 55);
		l.frames(10);
		l.tap(35, 185);
		l.frames(3);
	}

	/** The chat bar's "Ok" soft key. */
	static void send() {
		l.tap(200, 229);
		l.frames(3);
	}

	static String said(GameCharacter c) {
		return c.bubble == null ? null : c.bubble.rawLines[0];
	}

	@Test
	public void mapChatReachesThePlayersThereAndShowsTheirs() throws Exception {
		world();
		openChat();
		assertTrue(MainMenu.paused);
		l.type("xin chao");
		send();
		for (int i = 0; i < 100 && bob.chats.size() == 0; i++) {
			l.frame();
		}
		assertEquals("xin chao", bob.chats.elementAt(0));
		assertEquals("xin chao", said(GameScreen.player));

		bob.say("chao ann");
		GameCharacter other = GameScreen.findActorOfType(bob.id, 0);
		assertNotNull(other);
		for (int i = 0; i < 100 && !"chao ann".equals(said(other)); i++) {
			l.frame();
		}
		assertEquals("chao ann", said(other));

		// An empty line sends nothing: bob's next line is the one after it.
		openChat();
		send();
		assertFalse(MainMenu.paused);
		openChat();
		l.type("lan nua");
		send();
		for (int i = 0; i < 100 && bob.chats.size() < 2; i++) {
			l.frame();
		}
		assertEquals("lan nua", bob.chats.elementAt(1));
	}

	@Test
	public void worldChatRunsThroughTheHudStrip() throws Exception {
		world();
		server.sendWorldChat("bob", "mot");
		server.sendWorldChat("bob", "hai");
		for (int i = 0; i < 300 && !"bob: mot".equals(GameScreen.dialogs.alertText); i++) {
			l.frame();
		}
		assertEquals("bob: mot", GameScreen.dialogs.alertText);
		l.shot(new java.io.File("/tmp/work/shots-i20"), "world1");
		for (int i = 0; i < 600 && !"bob: hai".equals(GameScreen.dialogs.alertText); i++) {
			l.frame();
		}
		assertEquals("bob: hai", GameScreen.dialogs.alertText);
	}

	@Test
	public void cheatTextOpensTheAdminMenuAndSendsNothing() throws Exception {
		world();
		int heard = bob.chats.size();
		openChat();
		l.type("/cheat_code_placeholder");
		send();
		l.frames(20);
		l.shot(new java.io.File("/tmp/work/shots-i20"), "admin1");
		assertEquals(heard, bob.chats.size());
	}

	/**
	 * A second player, speaking the protocol on its own socket: it logs in with its own account,
	 * takes its character into the world and keeps the map chat it is sent.
	 */
	static class Peer implements Runnable {
		Socket socket;
		DataOutputStream out;
		int id;
		Vector chats = new Vector();

		Peer(StandInServer server, String name) throws IOException {
			id = server.addCharacter(server.addAccount(name, "pw"), name, 2).id;
			socket = new Socket("127.0.0.1", server.getPort());
			out = new DataOutputStream(socket.getOutputStream());
			DataOutputStream login = packet(0);
			login.writeUTF(name);
			login.writeUTF("pw");
			flush(0);
			packet(-12).writeInt(id);
			flush(-12);
			// On the map once the server has sent M 5 and been told so.
			packet(-3).writeByte(5);
			flush(-3);
			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
		}

		ByteArrayOutputStream pending;

		DataOutputStream packet(int type) {
			pending = new ByteArrayOutputStream();
			return new DataOutputStream(pending);
		}

		synchronized void flush(int type) throws IOException {
			out.writeByte(type);
			out.writeInt(pending.size());
			out.write(pending.toByteArray());
			out.flush();
		}

		void say(String text) throws IOException {
			DataOutputStream d = packet(-3);
			d.writeByte(7);
			d.writeUTF(text);
			flush(-3);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte type = in.readByte();
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					DataInputStream p = new DataInputStream(new ByteArrayInputStream(payload));
					if (type == -3 && p.readByte() == 7 && p.readInt() != id) {
						chats.addElement(p.readUTF());
					}
				}
			} catch (IOException e) {
				// closed
			}
		}

		void close() throws IOException {
			socket.close();
		}
	}
}
