/*
 * Tests viewing and buying from another player's stall. The second player is driven over a raw
 * socket: seller logs in, picks its character, and sends two requests, one pricing its bag sword
 * at 40 and one opening the stall with a call. A daemon thread then reads and discards every
 * message the server sends on that socket. besideTheStall places the buyer and seller close
 * together and waits until the client sees the seller selling. The tests then go through the
 * seller's menu.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.battle.ShopPanel;
import app.game.GameManager;
import game.entity.GameCharacter;
import game.entity.GameItem2;
import game.entity.Player;
import stub.server.Avatar;
import stub.server.Item;
import stub.server.StandInServer;
import stub.server.Tables;

/**
 * Another player's stall (J33): a second player (a plain socket client) puts its sword up for 40
 * and opens its stall; the player's menu then offers to view it, and "buy" moves the sword and the
 * money between the two.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StallVisitTest {
	StandInServer server;
	Launcher l;
	/**
	 * The seller's socket, closed in stop or earlier by a test.
	 */
	Socket peer;
	Avatar buyer;
	Avatar s;

	@After
	public void stop() throws IOException {
		peer.close();
		server.stop();
	}

	/** Logs the seller in on the village map and sends it the stall requests (G 34 7 and 4). */
	void seller(Avatar s) throws IOException {
		peer = new Socket("127.0.0.1", server.getPort());
		final DataOutputStream out = new DataOutputStream(peer.getOutputStream());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// The login payload is the username and the fixed password, each written with writeUTF.
		d.writeUTF(s.account.username);
		d.writeUTF("pw");
		send(out, 0, b);
		b = new ByteArrayOutputStream();
		// Type -12 carries the id of the character to play.
		new DataOutputStream(b).writeInt(s.id);
		send(out, -12, b);
		b = new ByteArrayOutputStream();
		b.write(5);
		send(out, -3, b);
		b = new ByteArrayOutputStream();
		d = new DataOutputStream(b);
		// Group 34, sub-command 7 carries the bag item's subId as a short and the price 40 as an
		// int.
		d.writeByte(34);
		d.writeByte(7);
		d.writeShort(((Item) s.bag.elementAt(0)).subId);
		d.writeInt(40);
		send(out, -2, b);
		b = new ByteArrayOutputStream();
		d = new DataOutputStream(b);
		// Group 34, sub-command 4 carries the stall call as a UTF string.
		d.writeByte(34);
		d.writeByte(4);
		d.writeUTF("Kiếm rẻ đây");
		send(out, -2, b);
		// Each server message is a type byte and an int length followed by that many bytes, the
		// same framing send writes. The loop ends on the IOException raised when the socket
		// closes.
		Thread drain = new Thread() {
			public void run() {
				try {
					DataInputStream in = new DataInputStream(peer.getInputStream());
					while (true) {
						in.readByte();
						in.readFully(new byte[in.readInt()]);
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		// Daemon, so the thread does not keep the JVM running after the test.
		drain.setDaemon(true);
		drain.start();
	}

	/** The buyer cam in the world beside dung, whose stall holds the sword; returns dung's character. */
	GameCharacter besideTheStall() throws IOException {
		server = new StandInServer(0);
		server.start();
		buyer = server.addCharacter(server.addAccount("cam", "pw"), "cam", 1);
		buyer.x = 400;
		l = Launcher.inWorld(server, buyer);
		s = server.addCharacter(server.addAccount("dung", "pw"), "dung", 2);
		s.x = 410;
		s.addToBag(Tables.KIND_ITEM, 101, 1);
		seller(s);
		GameCharacter other = null;
		// The seller's character may not exist on the client yet, hence the null check before
		// reading selling.
		for (int i = 0; i < 200 && (other == null || !other.selling); i++) {
			l.frame();
			other = GameCharacter.findActor(s.id, (byte) 0);
		}
		return other;
	}

	/**
	 * Writes one framed message: the type byte, the payload length as an int, then the payload
	 * bytes. It is flushed so the server sees the message at once.
	 */
	static void send(DataOutputStream out, int type, ByteArrayOutputStream payload) throws IOException {
		out.writeByte(type);
		out.writeInt(payload.size());
		out.write(payload.toByteArray());
		out.flush();
	}

	@Test
	public void theStallIsViewedFromThePlayersMenuAndBuyingMovesSwordAndMoney() throws Exception {
		GameCharacter other = besideTheStall();
		assertTrue(other.selling);
		assertEquals("Kiếm rẻ đây", other.chatText);

		// Its menu: "view the stall".
		l.talkTo(other);
		l.tap(Launcher.labelled(GameManager.menuScreen.items, "Xem sạp"));
		// Waits for two things: the ShopPanel being active and the sub tabs being the current
		// handler.
		for (int i = 0; i < 100 && !(GameManager.subTabs.activeTab instanceof ShopPanel && GameManager.currentHandler == GameManager.subTabs); i++) {
			l.frame();
		}
		ShopPanel stall = (ShopPanel) GameManager.subTabs.activeTab;
		assertEquals(1, stall.items.size());
		assertEquals(40, ((GameItem2) stall.items.get(0)).bonus);

		// Its row, then "buy".
		l.tap(ContextMenu.anchorX + 30, ContextMenu.anchorY + 20 + 10);
		l.frames(3);
		// The selected row's highlight shows in the list below the call (screen zoomed 2x).
		assertEquals(0xFF3E3E3E, l.screen.getPixel((ContextMenu.anchorX + 100) * 2, (ContextMenu.anchorY + 32) * 2));
		l.tap((Widget) stall.commands.get(0));
		// The buyer starts with 100 gold; 100 - 40 = 60 once the purchase is applied.
		for (int i = 0; i < 100 && Player.gold == 100; i++) {
			l.frame();
		}
		assertEquals(60, Player.gold);
		assertEquals(60, buyer.gold);
		assertTrue(GameItem2.findItem((byte) 3, (short) 101, Player.inventoryList) != null);
		assertEquals(0, s.stall.size());
		// The seller's takings rise by the sword's price of 40.
		assertEquals(40, s.takings);
		// The open panel empties only when the server's stall update arrives.
		for (int i = 0; i < 100 && stall.items.size() > 0; i++) {
			l.frame();
		}
		assertEquals(0, stall.items.size());
	}

	@Test
	public void viewingTheStallOfASellerWhoLeftTheMapAsksNothing() throws Exception {
		GameCharacter other = besideTheStall();
		l.talkTo(other);
		// The seller goes offline while his menu is open.
		peer.close();
		// Waits until the seller's actor has left the client's list.
		for (int i = 0; i < 100 && GameCharacter.findActor(s.id, (byte) 0) != null; i++) {
			l.frame();
		}
		l.tap(Launcher.labelled(GameManager.menuScreen.items, "Xem sạp"));
		l.frames(5);
		// No dialog opens for a seller who is no longer present.
		assertEquals(null, GameManager.currentDialog);
	}
}
