/*
 * Covers the player's own stall, opened through the shopkeeper's third menu entry. openStall
 * enters the world and waits until the sub tabs show a ShopPanel. Each test seeds the Avatar's
 * stall or bag on the StandInServer and drives the panel's commands, found by their labels. It
 * then waits on server fields (stall size, gold) or client fields (selling, coins, chatSells) that
 * change only after a round trip. Rows are tapped at a fixed offset from ContextMenu's anchor,
 * which hits the first row, so after a row is taken back the next one moves up into that spot.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;
import com.team.sttt.Peer;

import app.battle.GameScreen;
import app.battle.InventoryPanel;
import app.battle.ShopPanel;
import app.game.GameManager;
import app.ui.Strings;
import game.entity.GameCharacter;
import game.entity.GameItem2;
import game.entity.Player;
import stub.server.Avatar;
import stub.server.Item;
import stub.server.StandInServer;
import stub.server.Tables;

/**
 * The own vendor stall (J32): the shopkeeper's "set up a stall" opens the stall beside the bag;
 * a bag item is put up for sale at a typed price, and the stall is opened and closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StallTest {
	StandInServer server;
	Launcher l;

	@After
	public void stop() {
		server.stop();
	}

	/** Into the world; the shopkeeper's third option sets up the stall: the stall tab, the bag beside it. */
	ShopPanel openStall(Avatar a) {
		l = Launcher.inWorld(server, a);
		GameCharacter shopkeeper = GameCharacter.findActor(1001, (byte) 2);
		l.talkTo(shopkeeper);
		l.tap((Widget) GameManager.menuScreen.items.elementAt(2));
		// Waits up to 100 frames for the server's reply to switch the sub tabs to the stall.
		for (int i = 0; i < 100 && !(GameManager.subTabs.activeTab instanceof ShopPanel); i++) {
			l.frame();
		}
		return (ShopPanel) GameManager.subTabs.activeTab;
	}

	/** A potion on the stall, takings to collect: "Chọn" lists its take-back; the emptied stall keeps its commands. */
	@Test
	public void aPotionIsTakenBackThroughChooseAndTheEmptyStallKeepsItsCommands() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("bao", "pw"), "bao", 1);
		a.x = 260;
		// 10 gold of takings is waiting, and the stall holds one potion entry whose fourth
		// constructor argument, 5, is the amount checked later.
		a.takings = 10;
		Item potion = new Item(Tables.KIND_POTION, 1, 1, 5);
		potion.price = 20;
		a.stall.addElement(potion);
		ShopPanel stall = openStall(a);
		// Taps inside the first row, 30 right and 30 down from the anchor.
		l.tap(ContextMenu.anchorX + 30, ContextMenu.anchorY + 20 + 10);
		l.frames(3);
		l.tap(Launcher.labelled(stall.commands, Strings.actionLabel));
		l.frames(3);
		l.tap(Launcher.labelled(GameManager.menuScreen.items, ShopPanel.infoButton.label));
		// Waits until the server has moved the potion off the stall.
		for (int i = 0; i < 100 && a.stall.size() > 0; i++) {
			l.frame();
		}
		l.frames(5);
		// All 5 potions come back to the bag as one stack.
		assertEquals(5, ((Item) a.bag.get(0)).amount);
		Launcher.labelled(stall.commands, ShopPanel.discardButton.label);
		Launcher.labelled(stall.commands, ShopPanel.shareButton.label);
	}

	/**
	 * A level-10 owner (whose stall tab the main tabs rebuild as its goods and takings change): it
	 * opens the stall, another player buys the first sword, the owner closes the stall, collects
	 * the takings, takes the second sword and the potion back, and calls.
	 */
	@Test
	public void afterASaleAndACollectionASwordAndAPotionAreTakenBack() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("bao", "pw"), "bao", 1);
		a.x = 260;
		a.level = 10;
		// Each row is kind, template, a third field, amount and price: swords 101 at 40 and 103 at
		// 30, then five potions at 20.
		int[][] goods = { { Tables.KIND_ITEM, 101, 1, 1, 40 }, { Tables.KIND_ITEM, 103, 2, 1, 30 }, { Tables.KIND_POTION, 1, 3, 5, 20 } };
		for (int i = 0; i < goods.length; i++) {
			Item it = new Item(goods[i][0], goods[i][1], goods[i][2], goods[i][3]);
			it.price = goods[i][4];
			a.stall.addElement(it);
		}
		ShopPanel stall = openStall(a);
		l.frames(3);
		l.tap(Launcher.labelled(stall.commands, ShopPanel.useButton.label));
		for (int i = 0; i < 100 && !GameScreen.player.selling; i++) {
			l.frame();
		}
		// A second connection buys from this stall by the owner's id; the 1 matches the third
		// field of the 40-gold sword.
		Peer buyer = new Peer(server, "cam");
		buyer.buy(a.id, Tables.KIND_ITEM, 1);
		// Player.coins stays 0 until the client learns of the sale.
		for (int i = 0; i < 100 && Player.coins == 0; i++) {
			l.frame();
		}
		buyer.close();
		assertEquals(40, Player.coins);
		l.tap(Launcher.labelled(stall.commands, ShopPanel.cancelButton.label));
		for (int i = 0; i < 100 && GameScreen.player.selling; i++) {
			l.frame();
		}
		l.frames(3);
		// On the closed stall this command collects the takings: coins return to 0 and the server
		// gold rises.
		l.tap(Launcher.labelled(stall.commands, ShopPanel.discardButton.label));
		for (int i = 0; i < 100 && Player.coins > 0; i++) {
			l.frame();
		}
		// 100 starting gold plus the 40 taken gives 140.
		assertEquals(140, a.gold);

		// The sword (row 0), then the potion (row 0 after it).
		for (int left = 1; left >= 0; left--) {
			l.tap(ContextMenu.anchorX + 30, ContextMenu.anchorY + 20 + 10);
			l.frames(3);
			l.tap(Launcher.labelled(stall.commands, ShopPanel.infoButton.label));
			for (int i = 0; i < 100 && a.stall.size() > left; i++) {
				l.frame();
			}
			assertEquals(left, a.stall.size());
		}
		// The sword now in the bag is 103 because 101 was sold; the 5 potions follow it.
		assertEquals(103, ((Item) a.bag.get(0)).templateId);
		assertEquals(5, ((Item) a.bag.get(1)).amount);
		l.frames(5);
		// The call command opens a text dialog as the secondary dialog.
		l.tap(Launcher.labelled(stall.commands, ShopPanel.shareButton.label));
		l.frames(3);
		assertTrue(GameManager.secondaryDialog != null);
	}

	@Test
	public void aBagItemGoesOnTheStallAtItsPriceAndTheStallOpensAndCloses() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("bao", "pw"), "bao", 1);
		a.x = 260;
		a.level = 10;
		a.addToBag(Tables.KIND_ITEM, 101, 1);
		ShopPanel stall = openStall(a);
		assertSame(GameManager.subTabs, GameManager.currentHandler);
		// The bag sword is not on the stall yet.
		assertEquals(0, stall.items.size());

		// A call typed before the goods ("Lời rao").
		l.tap(Launcher.labelled(stall.commands, ShopPanel.shareButton.label));
		l.frames(3);
		// The typed call is kept and is later shown as the player's chat text when the stall
		// opens.
		l.enter("Kiếm rẻ");

		// The bag's sword: "put up for sale", 30 gold.
		GameManager.subTabs.tabIndex = 1;
		GameManager.subTabs.selectActiveTab();
		GameManager.subTabs.activeTab.show();
		l.frames(3);
		InventoryPanel bag = GameManager.inventoryPanel;
		int step = bag.cellSize + ContextMenu.iconPadding;
		// Taps the centre of the bag's first cell: padding plus half a cell from the anchor on
		// each axis.
		l.tap(ContextMenu.anchorX + ContextMenu.iconPadding + bag.cellSize / 2, ContextMenu.anchorY + ContextMenu.iconPadding + bag.cellSize / 2);
		l.frames(3);
		l.tap(Launcher.labelled(bag.commands, bag.ACTION_INFO.label));
		l.frames(3);
		l.enter("30");
		// chatSells fills only when the server accepts the item for sale.
		for (int i = 0; i < 100 && GameScreen.player.chatSells.size() == 0; i++) {
			l.frame();
		}
		// The sword has moved from bag to stall on both the server and the client, at the 30 gold
		// typed.
		assertEquals(1, a.stall.size());
		assertEquals(0, a.bag.size());
		assertEquals(30, ((GameItem2) GameScreen.player.chatSells.get(0)).bonus);
		assertEquals(0, Player.inventoryList.size());

		// Back on the stall tab: its row, then "open" and "close".
		GameManager.subTabs.tabIndex = 0;
		GameManager.subTabs.selectActiveTab();
		GameManager.subTabs.activeTab.show();
		l.frames(3);
		stall = (ShopPanel) GameManager.subTabs.activeTab;
		l.tap(ContextMenu.anchorX + 30, ContextMenu.anchorY + 20 + 10);
		l.frames(3);
		l.tap(Launcher.labelled(stall.commands, ShopPanel.useButton.label));
		for (int i = 0; i < 100 && !GameScreen.player.selling; i++) {
			l.frame();
		}
		// Opening sets selling on both sides and shows the call above the player.
		assertTrue(a.selling);
		assertTrue(GameScreen.player.selling);
		assertEquals("Kiếm rẻ", a.stallCall);
		assertEquals("Kiếm rẻ", GameScreen.player.chatText);
		l.frames(3);
		l.tap(Launcher.labelled(stall.commands, ShopPanel.cancelButton.label));
		for (int i = 0; i < 100 && GameScreen.player.selling; i++) {
			l.frame();
		}
		// Closing clears selling on both sides.
		assertFalse(a.selling);
		assertFalse(GameScreen.player.selling);
	}
}
