/*
 * Buys from an NPC shop through the client's screens and checks gold and items on both the
 * StandInServer's Avatar and the client's Player statics. buy selects a cell and takes its first
 * command. When an amount is given, it picks that amount from the MsgDialog, then waits until no
 * dialog is open and the menu screen is not taking input. All purchases run in order on one
 * 200-gold character, so each expected balance depends on the purchases before it.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.battle.ShopTab;
import app.game.GameManager;
import game.entity.GameCharacter;
import game.entity.GameItem2;
import game.entity.Player;
import stub.server.Avatar;
import stub.server.StandInServer;
import stub.server.Tables;

/**
 * Buying from an NPC shop (J31): the shopkeeper's "buy" opens her goods with their prices; a
 * potion is bought by the amount picked, an item one at a time; the money goes down and the goods
 * reach the bag; too little money is refused, and the shopkeeper says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
	StandInServer server;
	Launcher l;

	@After
	public void stop() {
		server.stop();
	}

	/** The cell's buy command; a potion's opens the amounts (1, 10, 50), of which amount is picked. */
	void buy(ShopTab shop, int cell, String amount) {
		l.tapCell(shop, cell);
		l.tap((Widget) shop.commands.get(0));
		l.frames(3);
		if (amount != null) {
			MsgDialog amounts = (MsgDialog) GameManager.currentDialog;
			// When no label matches amount, nothing is tapped and the wait below runs its full 100
			// frames.
			for (int i = 0; i < amounts.commandList.size(); i++) {
				Widget w = (Widget) amounts.commandList.get(i);
				if (w.label.equals(amount)) {
					l.tap(w);
				}
			}
		}
		for (int i = 0; i < 100 && (GameManager.currentDialog != null || GameManager.menuScreen.acceptingInput); i++) {
			l.frame();
		}
		// Extra frames let the gold and bag updates reach Player after the dialogs close.
		l.frames(3);
	}

	@Test
	public void potionsByTheAmountAnItemByOneAndTooLittleMoneyRefused() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("ann", "pw"), "ann", 1);
		a.x = 260;
		a.gold = 200;
		l = Launcher.inWorld(server, a);

		// The shopkeeper's talk, then its "buy".
		GameCharacter shopkeeper = GameCharacter.findActor(1001, (byte) 2);
		l.talkTo(shopkeeper);
		l.tap((Widget) GameManager.menuScreen.items.elementAt(0));
		for (int i = 0; i < 100 && GameManager.currentHandler != GameManager.subTabs; i++) {
			l.frame();
		}
		ShopTab shop = (ShopTab) GameManager.subTabs.activeTab;
		// Small health potions at 10 gold, first of the goods; the wooden sword (50) fourth.
		GameItem2 potion = (GameItem2) shop.shopItems.get(0);
		assertEquals("Bình máu nhỏ", potion.nameText);
		// The price shown is the table price the server charges.
		assertEquals(Tables.priceOf(Tables.KIND_POTION, 1), potion.bonus);
		assertEquals(50, ((GameItem2) shop.shopItems.get(3)).bonus);

		// 200 - 10 × 10 = 100, and the potions arrive as one stack of 10 in upgradeLevel.
		buy(shop, 0, "10");
		assertEquals(100, a.gold);
		assertEquals(100, Player.gold);
		assertEquals(10, GameItem2.findItem((byte) 4, (short) 1, Player.inventoryList).upgradeLevel);

		// With no amount, the item is bought once: 100 - 50 = 50.
		buy(shop, 3, null);
		assertEquals(50, Player.gold);
		assertTrue(GameItem2.findItem((byte) 3, (short) 101, Player.inventoryList) != null);

		// 10 energy potions cost 100: refused, and the shopkeeper says why.
		buy(shop, 1, "10");
		// The refusal comes back as shopkeeper speech, so the test waits until the menu screen
		// takes input again before reading its first page.
		for (int i = 0; i < 100 && !GameManager.menuScreen.acceptingInput; i++) {
			l.frame();
		}
		// The page text is passed as the failure message, so a failure shows what was actually
		// said.
		assertTrue(GameManager.menuScreen.pages[0], GameManager.menuScreen.pages[0].startsWith("Cháu không đủ vàng"));
		assertEquals(50, a.gold);
		assertEquals(50, Player.gold);
		assertSame(null, GameItem2.findItem((byte) 4, (short) 2, Player.inventoryList));
		// The HUD's gold counter has followed the purchases.
		l.frames(10);
		// shownPoints catches up over several frames, so it is checked only after ten more.
		assertEquals(50, Player.shownPoints);
	}
}
