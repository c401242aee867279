package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.team.sttt.Launcher;

import app.dialog.ContextMenu;
import app.dialog.MsgDialog;
import app.dialog.Widget;
import app.game.GameManager;
import app.ui.Strings;
import game.entity.GameItem2;
import game.entity.Player;
import stub.server.Avatar;
import stub.server.Item;
import stub.server.StandInServer;
import stub.server.Tables;

/**
 * Enchanting (J37): "use" on a stone in the bag lists the items it fits (ItemListScreen); its
 * button feeds the stone to the chosen item (G 31), whose enchant progress and level come back
 * with the bag, and the list stays on the same stone while stones are left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnchantTest {

	/**
	 * These fields are set by useStonesWith and read by the tests; the server is stopped after
	 * each test.
	 */
	StandInServer server;
	Launcher l;
	Avatar a;

	@After
	public void stop() {
		server.stop();
	}

	/** In the world with item template itemId and two enchant stones, "use" pressed on the stones. */
	void useStonesWith(int itemId) throws Exception {
		server = new StandInServer(0);
		server.start();
		a = server.addCharacter(server.addAccount("an", "pw"), "an", 3);
		a.addToBag(Tables.KIND_ITEM, itemId, 1);
		a.addToBag(Tables.KIND_POTION, 4, 2);
		l = Launcher.inWorld(server, a);
		// State 0 and tab index 0 show the bag tab over the game screen.
		GameManager.mainTabs.setState((byte) 0);
		GameManager.mainTabs.tabIndex = 0;
		GameManager.mainTabs.show(GameManager.gameCache);
		l.frames(3);
		InventoryPanel bag = GameManager.inventoryPanel;
		int step = bag.cellSize + ContextMenu.iconPadding;
		// The stones were added second, so they sit in the second cell. Worked example: with
		// cellSize 40 and padding 4, step is 44 and x = anchorX + 4 + 44 + 20 = anchorX + 68.
		l.tap(ContextMenu.anchorX + ContextMenu.iconPadding + step + bag.cellSize / 2, ContextMenu.anchorY + ContextMenu.iconPadding + bag.cellSize / 2);
		l.frames(3);
		assertEquals(4, bag.selectedItem.id);
		for (int i = 0; i < bag.commands.size(); i++) {
			Widget w = (Widget) bag.commands.get(i);
			// The use command is found by its label among the bag's commands and tapped.
			if (w.label.equals(bag.ACTION_USE.label)) {
				l.tap(w);
			}
		}
		l.frames(3);
	}

	/** Presses the list's button, then waits for the outcome and closes its message. */
	void enchant(ItemListScreen list) {
		l.tap((Widget) list.buttons.get(0));
		for (int i = 0; i < 100 && GameManager.currentDialog == null; i++) {
			l.frame();
		}
		MsgDialog message = (MsgDialog) GameManager.currentDialog;
		// A tap in the middle of the message box dismisses it, after which no dialog may remain.
		l.tap(message.boxX + message.itemWidth2 / 2, message.boxY + message.itemHeight2 / 2);
		l.frames(3);
		assertNull(GameManager.currentDialog);
	}

	@Test
	public void twoStonesRaiseTheSwordOneLevel() throws Exception {
		useStonesWith(101);
		ItemListScreen list = GameManager.itemListScreen;
		assertSame(list, GameManager.currentHandler);
		assertEquals(1, list.items.size());
		assertEquals(101, ((GameItem2) list.items.get(0)).id);

		enchant(list);
		Item sword = (Item) a.bag.get(0);
		// One stone leaves 50 progress on the server's item and on the client's list entry, with
		// the level not raised yet.
		assertEquals(50, sword.exp);
		assertEquals(50, ((GameItem2) list.items.get(0)).currentExp);

		// The list kept the stone that is left: a second press finishes the level.
		enchant(list);
		assertEquals(1, sword.plus);
		assertEquals(0, sword.exp);
		// Only the sword is left in the server's bag, because both stones were used.
		assertEquals(1, a.bag.size());
		GameItem2 mine = (GameItem2) Player.inventoryList.get(0);
		// The client's copy reports the new level in slotCount, with its progress reset to 0.
		assertEquals(1, mine.slotCount);
		assertEquals(0, mine.currentExp);
		// No stone left: nothing more to press; the corner key goes back to the bag.
		assertEquals(0, list.buttons.size());
		// With no buttons left, the soft key is the only way out of the list, and it leads back to
		// the bag tabs.
		l.tap(list.softKey);
		l.frames(3);
		assertSame(GameManager.mainTabs, GameManager.currentHandler);
	}

	@Test
	public void aStoneThatFitsNothingSaysSo() throws Exception {
		// The enchant stone fits weapons (subType 1 or 4); the cloth armour is subType 5.
		useStonesWith(103);
		assertSame(GameManager.mainTabs, GameManager.currentHandler);
		assertEquals(Strings.MSG_NO_TARGET, GameManager.touchEffects.currentEntry.text);
		// The stack still holds 2, so a stone that fits nothing is not used up.
		assertEquals(2, ((Item) a.bag.get(1)).amount);
	}
}
