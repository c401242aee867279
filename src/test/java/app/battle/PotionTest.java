/*
 * Tests potions through the bag's command menu, with a fresh server for each test that the After
 * hook stops. enterWithPotions gives the character five potions of one kind and opens the bag,
 * openPotionCommands selects the first cell and opens its command list, and pick taps a listed
 * command by its label. Results are checked on both sides: the server avatar's HP and bag amount,
 * the client's player state, and the two shorts stored on the device under the auto-potion and
 * hot-key keys.
 */
package app.battle;

import static org.junit.Assert.assertArrayEquals;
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
import app.dialog.Widget;
import app.game.GameManager;
import app.ui.ActionButton;
import app.ui.Strings;
import app.util.MathUtil;
import game.entity.DamageNumber;
import game.entity.GameItem2;
import game.entity.Player;
import stub.server.Avatar;
import stub.server.Item;
import stub.server.StandInServer;
import stub.server.Tables;

/**
 * Potions (J21): drinking one (refused while HP is full), the automatic HP potion and the
 * hot-bar, which are kept on the device for the next session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PotionTest {

	/**
	 * Replaced in every test, because the After hook stops it each time.
	 */
	StandInServer server;
	Launcher l;
	Avatar a;

	@After
	public void stop() {
		server.stop();
	}

	/** In the world with 5 small HP potions, the bag open (as the quick menu opens it). */
	void enterWithPotions() throws Exception {
		server = new StandInServer(0);
		server.start();
		a = server.addCharacter(server.addAccount("an", "pw"), "an", 3);
		a.addToBag(Tables.KIND_POTION, 1, 5);
		l = Launcher.inWorld(server, a);
		openBag();
	}

	void openBag() {
		// Selects tab state 0 and tab 0, then shows the tabs over the game screen.
		GameManager.mainTabs.setState((byte) 0);
		GameManager.mainTabs.tabIndex = 0;
		GameManager.mainTabs.show(GameManager.gameCache);
		l.frames(3);
	}

	/** Selects the potion (the bag's first cell) and opens its command list. */
	void openPotionCommands() {
		// Any open menu is closed first, so the tap reaches the bag's first cell.
		GameManager.menuScreen.close();
		InventoryPanel bag = GameManager.inventoryPanel;
		// Centre of the first cell: the panel anchor plus its icon padding plus half a cell.
		l.tap(ContextMenu.anchorX + ContextMenu.iconPadding + bag.cellSize / 2, ContextMenu.anchorY + ContextMenu.iconPadding + bag.cellSize / 2);
		l.frames(3);
		// The first of the bag's commands opens the action list for the selected item.
		l.tap((Widget) bag.commands.get(0));
		l.frames(3);
	}

	void pick(Widget command) {
		// Commands are found by their label among the menu rows, so row order does not matter
		// here.
		l.tap(Launcher.labelled(GameManager.menuScreen.items, command.label));
		l.frames(3);
	}

	static short[] saved(String key) throws Exception {
		// Each stored value is read as two shorts in order, big-endian as DataInputStream reads
		// them.
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(MathUtil.loadBytes(key)));
		return new short[] { in.readShort(), in.readShort() };
	}

	@Test
	public void aPotionIsRefusedAtFullHealthAndHealsBelowIt() throws Exception {
		enterWithPotions();
		InventoryPanel bag = GameManager.inventoryPanel;
		openPotionCommands();
		pick(bag.ACTION_USE);
		assertEquals(Strings.MSG_HP_FULL, GameManager.touchEffects.currentEntry.text);
		// After ten frames the bag still holds 5, so no potion was used.
		l.frames(10);
		assertEquals(5, ((Item) a.bag.get(0)).amount);

		// Hurt, the same command drinks one: 50 HP back, one potion less.
		a.hp = 60;
		// The server and client copies of HP are both lowered, so they agree.
		GameScreen.player.hp = 60;
		pick(bag.ACTION_USE);
		// 60 plus the 50 healed gives 110, which ends the wait.
		for (int i = 0; i < 100 && GameScreen.player.hp != 110; i++) {
			l.frame();
		}
		assertEquals(110, a.hp);
		assertEquals(4, ((Item) a.bag.get(0)).amount);
		// The client's first inventory item shows 4 in upgradeLevel after one drink.
		assertEquals(4, ((GameItem2) Player.inventoryList.get(0)).upgradeLevel);
	}

	@Test
	public void oneTapOnTheHotBarDrinksOnePotion() throws Exception {
		enterWithPotions();
		openPotionCommands();
		// Enabling the automatic potion also puts it on a hot-bar slot, which the loop below
		// finds.
		pick(GameManager.inventoryPanel.ACTION_ENABLE_AUTO);
		GameManager.menuScreen.close();
		l.frames(3);
		// The bag is closed so that the HUD's touch buttons can be reached.
		l.tap(ContextMenu.closeButton);
		l.frames(5);
		int slot = 0;
		// Finds the first hot-bar slot holding something; the touch button with the same index is
		// tapped.
		while (Player.skillSlots[slot].entity == null) {
			slot++;
		}
		// 100 HP short: one potion (50) is drunk, though the tap's release stays set past the
		// potion's short cooldown.
		a.hp = 20;
		// 20 plus 50 gives 70 after exactly one potion.
		GameScreen.player.hp = 20;
		ActionButton button = GameHud.touchButtons[slot];
		l.tap(button.x + button.imgWidth / 2, button.y + button.imgHeight / 2);
		l.frames(40);
		assertEquals(70, a.hp);
		assertEquals(4, ((Item) a.bag.get(0)).amount);
	}

	@Test
	public void theAutoPotionAndTheHotBarAreKeptForTheNextSession() throws Exception {
		enterWithPotions();
		InventoryPanel bag = GameManager.inventoryPanel;
		openPotionCommands();
		// ENABLE puts the potion on the hot bar and ENABLE_AUTO makes it the automatic HP potion;
		// the command list is reopened for each pick.
		pick(bag.ACTION_ENABLE);
		openPotionCommands();
		pick(bag.ACTION_ENABLE_AUTO);
		int slot = 0;
		while (Player.skillSlots[slot].entity == null) {
			slot++;
		}
		assertSame(bag.selectedItem, Player.skillSlots[slot].entity);
		// Both keys hold {1, -1}; the first value matches the id 1 seen after entering the world
		// again.
		assertArrayEquals(new short[] { 1, -1 }, saved("PLAYER_AUTO_HPMP"));
		assertArrayEquals(new short[] { 1, -1 }, saved("PLAYER_HOTKEY_POTION"));

		// Below half HP the automatic potion drinks itself; the bag's new copy is still the
		// automatic one and the one on the hot-bar.
		a.hp = 50;
		GameScreen.player.hp = 50;
		// The wait ends once the server's amount drops below 5.
		for (int i = 0; i < 100 && ((Item) a.bag.get(0)).amount == 5; i++) {
			l.frame();
		}
		// 50 plus 50 gives 100.
		assertEquals(100, a.hp);
		// (Drinking starts the potion's short cooldown, during which "use" is not offered.)
		for (int i = 0; i < 100 && !DamageNumber.getOrCreate(1).isEmpty(); i++) {
			l.frame();
		}
		openPotionCommands();
		// The exact labels, in order, of the menu for a potion that is both on the hot bar and
		// automatic.
		assertEquals(bag.ACTION_USE.label + "," + bag.ACTION_DISABLE.label + "," + bag.ACTION_DISABLE_AUTO.label + ","
				+ bag.sellOneButton.label + "," + Strings.CLOSE, Launcher.labels(GameManager.menuScreen.items));
		// The hot bar points at the new inventory object, not the one replaced after the drink.
		assertSame(Player.inventoryList.get(0), Player.skillSlots[slot].entity);

		// Logged out and back in: both come back from the device.
		GameManager.menuScreen.close();
		// Exiting clears the automatic potion in memory, so after re-entering it can only come
		// back from the device.
		GameManager.gameCache.commandExit.activate();
		assertNull(Player.autoHpPotion);
		l.enterWorld(a);
		assertEquals(1, Player.autoHpPotion.id);
		assertEquals(1, Player.skillSlots[slot].entity.id);
		assertSame(Player.inventoryList.get(0), Player.skillSlots[slot].entity);

		// Switched off and taken off, the device forgets them.
		openBag();
		openPotionCommands();
		pick(bag.ACTION_DISABLE);
		openPotionCommands();
		pick(bag.ACTION_DISABLE_AUTO);
		assertNull(Player.autoHpPotion);
		assertNull(Player.skillSlots[slot].entity);
		// After disabling, both keys hold {-1, -1}.
		assertArrayEquals(new short[] { -1, -1 }, saved("PLAYER_AUTO_HPMP"));
		assertArrayEquals(new short[] { -1, -1 }, saved("PLAYER_HOTKEY_POTION"));
	}
}
