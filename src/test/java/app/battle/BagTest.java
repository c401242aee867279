package app.battle;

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

import app.dialog.ContextMenu;
import app.game.GameManager;
import game.entity.Creature;
import game.entity.GameItem2;
import game.entity.ItemDef;
import game.entity.Player;
import game.entity.TextEntry;
import stub.server.Avatar;
import stub.server.Drop;
import stub.server.Item;
import stub.server.StandInServer;
import stub.server.Tables;

/**
 * The bag and the info tab (J25-J27): the quick menu opens the tab screen on the bag; an item's
 * info shows beside the grid; "use" puts the sword on; the info tab (a tap on the tab strip)
 * shows it in its cell with the stats it adds, and "unequip" there takes it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BagTest {

	StandInServer server;
	Launcher l;

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Scans the item's info rows for an exact text match and returns false on an empty list; every
	 * row is cast to TextEntry.
	 */
	static boolean hasRow(GameItem2 item, String text) {
		for (int i = 0; i < item.infoList.size(); i++) {
			if (text.equals(((TextEntry) item.infoList.get(i)).text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the value of the Player.shopItems row with the given id, or -1 when no row has it;
	 * the tests treat id 0 as the attack figure.
	 */
	static int stat(int id) {
		for (int i = 0; i < Player.shopItems.size(); i++) {
			ItemDef row = (ItemDef) Player.shopItems.get(i);
			if (row.id == id) {
				return row.value;
			}
		}
		return -1;
	}

	@Test
	public void theSwordGoesOnAndOffThroughTheBagAndTheInfoTab() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("an", "pw"), "an", 3);
		a.addToBag(Tables.KIND_ITEM, 101, 1);
		a.addToBag(Tables.KIND_POTION, 1, 5);
		l = Launcher.inWorld(server, a);
		// Taken after login so later checks are relative: wearing item 101 must raise it by
		// exactly 5, and removing it must restore it.
		int attack = stat(0);

		// The quick menu's first row opens the bag; a tap on the potion shows its info.
		l.tap(GameHud.btnMain);
		l.frames(10);
		// Hits the centre of the quick menu's first row, half its width across and half a row
		// height down.
		l.tap(GameManager.quickMenu.width / 2, GameManager.quickMenu.rowHeight / 2);
		l.frames(5);
		assertSame(GameManager.mainTabs, GameManager.currentHandler);
		assertSame(GameManager.inventoryPanel, GameManager.mainTabs.activeTab);
		InventoryPanel bag = GameManager.inventoryPanel;
		// Index 1 is the potion because the bag was filled sword first and potion second; its id 1
		// matches potion template 1.
		l.tapCell(bag, 1);
		assertEquals(1, bag.selectedItem.id);
		assertTrue(hasRow(bag.selectedItem, "Số lượng: 5"));

		// The sword's "use" puts it on: the bag loses it, the info tab's cell and stats get it.
		l.tapCell(bag, 0);
		l.tap(Launcher.labelled(bag.commands, bag.useCommand.label));
		// Up to 100 frames until the bag drops from two entries to one, which shows the server
		// applied the equip.
		for (int i = 0; i < 100 && Player.inventoryList.size() != 1; i++) {
			l.frame();
		}
		// Checked on the server side too, so the client lists are not the only evidence.
		assertEquals(1, a.equipment.size());
		l.tapTab(1);
		UnitLimits info = GameManager.unitLimits;
		assertSame(info, GameManager.mainTabs.activeTab);
		// The sword lands in equipment slot 1; the armour test reads its slot from the item
		// table's subType instead.
		GameItem2 worn = (GameItem2) Player.equipList.get(1);
		assertEquals(101, worn.id);
		assertEquals(attack + 5, stat(0));

		// Its cell offers "unequip", which puts it back in the bag.
		l.tap(UnitLimits.cellPos[1][0] + UnitLimits.itemWidth / 2, UnitLimits.cellPos[1][1] + UnitLimits.itemWidth / 2);
		l.frames(3);
		assertSame(worn, info.selectedItem);
		l.tap(Launcher.labelled(info.cmdList, info.widget.label));
		// Waits until the slot empties; the two extra frames after it let stats and selection
		// update before the checks.
		for (int i = 0; i < 100 && Player.equipList.get(1) != null; i++) {
			l.frame();
		}
		l.frames(2);
		assertNull(Player.equipList.get(1));
		assertEquals(attack, stat(0));
		// The returned sword is appended at the end of the server's bag, so lastElement finds it.
		assertEquals(101, ((Item) a.bag.lastElement()).templateId);
		// Nothing is selected in the emptied cell any more.
		assertNull(info.selectedItem);
		assertEquals(0, info.cmdList.size());

		// The close button goes back to the map.
		l.tap(ContextMenu.closeButton);
		l.frames(3);
		assertSame(GameManager.gameCache, GameManager.currentHandler);
	}

	@Test
	public void wornArmourComesOffThroughTheInfoTab() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("an", "pw"), "an", 3);
		a.equipment.addElement(new Item(Tables.KIND_ITEM, 103, 1, 1));
		l = Launcher.inWorld(server, a);
		l.tap(GameHud.btnMain);
		l.frames(10);
		l.tap(GameManager.quickMenu.width / 2, GameManager.quickMenu.rowHeight / 2);
		l.frames(5);
		l.tapTab(1);
		UnitLimits info = GameManager.unitLimits;
		// The cell index comes from item 103's subType, so the test follows wherever the table
		// puts that armour.
		int cell = Tables.item(103).subType;
		assertEquals(103, ((GameItem2) Player.equipList.get(cell)).id);
		l.tap(UnitLimits.cellPos[cell][0] + UnitLimits.itemWidth / 2, UnitLimits.cellPos[cell][1] + UnitLimits.itemWidth / 2);
		l.frames(3);
		l.tap(Launcher.labelled(info.cmdList, info.widget.label));
		for (int i = 0; i < 100 && Player.equipList.get(cell) != null; i++) {
			l.frame();
		}
		assertEquals(0, a.equipment.size());
		assertEquals(103, ((GameItem2) Player.inventoryList.get(0)).id);
	}

	@Test
	public void goldPickedUpFromTheGroundReachesTheCounter() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("an", "pw"), "an", 3);
		// Drop 900 lies at the avatar's own position and its expiry of Long.MAX_VALUE keeps it
		// alive; adding its 25 to reach the expected 125 means the avatar starts with 100.
		server.findMap(a.mapId).drops.addElement(new Drop(900, Tables.DROP_GOLD, 0, 0, 25, a.x, a.y, Long.MAX_VALUE, "25"));
		l = Launcher.inWorld(server, a);
		Creature gold = (Creature) GameScreen.findActorOfType(900, Tables.DROP_GOLD);
		// Waits while the drop is still moving vertically, so the tap below targets where it
		// settles; a null lookup skips the wait.
		for (int i = 0; i < 100 && gold != null && gold.velY != 0; i++) {
			l.frame();
		}
		// It flies off to a random side: the walk just past it crosses it (unless already taken).
		if (gold != null && !gold.hunting) {
			// For example, gold at x 200 with the player at 220 gives side -1, and with camera x
			// 100 the tap lands at 200 - 14 - 100 = 86 on screen.
			int side = gold.posX < GameScreen.player.posX ? -1 : 1;
			l.tap(gold.posX + side * 14 - GameScreen.camera.x, gold.posY - 10 - GameScreen.camera.y);
		}
		// Up to 200 frames for the pickup, then the server avatar and the client counter must both
		// read 125.
		for (int i = 0; i < 200 && Player.gold != 125; i++) {
			l.frame();
		}
		assertEquals(125, a.gold);
		assertEquals(125, Player.gold);
	}
}
