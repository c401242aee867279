/*
 * Exercises selling a bag item back to the game and discarding one, against a StandInServer.
 * enterWithBag builds a character holding a sword (template 101) and a potion stack and opens the
 * bag tab. sellPotion walks the potion's command list to its sell entry, and confirmOffer waits
 * for the server's offer dialog and accepts it. Each assertion compares the server-side Avatar
 * with the client's Player statics, so both sides must agree after every step. The server is
 * created in enterWithBag and stopped after each test.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.game.GameManager;
import app.util.ObjectList;
import game.entity.CommandMenu;
import game.entity.GameItem2;
import game.entity.Player;
import stub.server.Avatar;
import stub.server.Item;
import stub.server.StandInServer;
import stub.server.Tables;

/**
 * Selling to the game and throwing away (J28, J29): the bag's "sell" asks the stand-in for an
 * offer, whose dialog sells on confirm (a stack above 10 first asks how many); "discard" asks
 * in the request bar first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellTest {

	StandInServer server;
	Launcher l;
	Avatar a;

	@After
	public void stop() {
		server.stop();
	}

	/** Into the world with a sword and potions of template 1, then the bag open (tab screen). */
	void enterWithBag(int potions) throws Exception {
		server = new StandInServer(0);
		server.start();
		a = server.addCharacter(server.addAccount("an", "pw"), "an", 3);
		a.addToBag(Tables.KIND_ITEM, 101, 1);
		a.addToBag(Tables.KIND_POTION, 1, potions);
		l = Launcher.inWorld(server, a);
		// State 0 and tabIndex 0 pick the bag before show; the frames then let it lay out its
		// cells.
		GameManager.mainTabs.setState((byte) 0);
		GameManager.mainTabs.tabIndex = 0;
		GameManager.mainTabs.show(GameManager.gameCache);
		l.frames(3);
	}

	/** Taps the widget with this label in a list of placed widgets. */
	void tapLabel(ObjectList widgets, String label) {
		l.tap(Launcher.labelled(widgets, label));
		l.frames(3);
	}

	/** The potion's command list (behind "more"), then its "sell". */
	void sellPotion() {
		// Cell 1 is the potion because the sword was added to the bag first.
		l.tapCell(GameManager.inventoryPanel, 1);
		tapLabel(GameManager.inventoryPanel.commands, GameManager.inventoryPanel.subPopup.label);
		tapLabel(GameManager.menuScreen.items, GameManager.inventoryPanel.sellOneButton.label);
	}

	/** Waits for the stand-in's offer and presses its Sell. */
	String confirmOffer() {
		// Waits for a MsgDialog with a sellItem. That tells the offer apart from the amount
		// picker, which is also a MsgDialog.
		for (int i = 0; i < 100 && !(GameManager.currentDialog instanceof MsgDialog
				&& ((MsgDialog) GameManager.currentDialog).sellItem != null); i++) {
			l.frame();
		}
		MsgDialog offer = (MsgDialog) GameManager.currentDialog;
		// The offer text is read before confirming, because the dialog closes afterwards.
		String text = offer.labels[0];
		tapLabel(offer.commandList, app.ui.Strings.SELL);
		for (int i = 0; i < 100 && GameManager.currentDialog != null; i++) {
			l.frame();
		}
		return text;
	}

	static GameItem2 potion() {
		// Kind 4 with template 1 is the potion; in these checks its upgradeLevel holds the stack
		// count.
		return GameItem2.findItem((byte) 4, (short) 1, Player.inventoryList);
	}

	@Test
	public void aPotionIsSoldForMoneyAndTheSwordThrownAwayAfterTheBar() throws Exception {
		enterWithBag(5);
		sellPotion();
		assertEquals("Bán 1 Bình máu nhỏ được 5 vàng?", confirmOffer());
		// 100 starting gold plus 5 for one potion gives 105, on both the server and the client.
		assertEquals(105, a.gold);
		assertEquals(105, Player.gold);
		assertEquals(4, potion().upgradeLevel);

		// The sword's "discard" asks in the request bar; its button throws the sword away.
		GameManager.menuScreen.close();
		l.tapCell(GameManager.inventoryPanel, 0);
		// Cell 0 holds the sword, template 101.
		assertEquals(101, GameManager.inventoryPanel.selectedItem.id);
		tapLabel(GameManager.inventoryPanel.commands, app.ui.Strings.discardText);
		l.frames(10);
		// Discarding only asks at this point: the server bag still holds both items.
		assertEquals(2, a.bag.size());
		CommandMenu bar = GameManager.pendingDialog;
		assertSame(bar, CommandMenu.entries.get(CommandMenu.entries.size() - 1));
		assertEquals(app.ui.Strings.transferTitle, bar.title);
		// Taps just right of the bar, half a default widget in, at the middle of its first row,
		// where the bar's button is.
		l.tap(bar.originX + bar.width + 2 + Widget.defaultWidth / 2, bar.originY + bar.itemHeight / 2);
		// Waits until the client's bag is down to the potion alone.
		for (int i = 0; i < 100 && Player.inventoryList.size() != 1; i++) {
			l.frame();
		}
		assertEquals(1, a.bag.size());
		assertEquals(Tables.KIND_POTION, ((Item) a.bag.get(0)).kind);
		assertSame(potion(), Player.inventoryList.get(0));
	}

	@Test
	public void aStackAboveTenIsSoldByTheCountChosen() throws Exception {
		enterWithBag(15);
		sellPotion();
		// 15 potions: the amounts 1 and 10 and "all" are offered first.
		MsgDialog amounts = (MsgDialog) GameManager.currentDialog;
		tapLabel(amounts.commandList, "10");
		// Ten potions at 5 each is 50, so 100 gold becomes 150 and 5 of the 15 potions remain.
		assertEquals("Bán 10 Bình máu nhỏ được 50 vàng?", confirmOffer());
		assertEquals(150, a.gold);
		assertEquals(150, Player.gold);
		assertEquals(5, potion().upgradeLevel);
		assertNull(GameManager.currentDialog);
	}
}
