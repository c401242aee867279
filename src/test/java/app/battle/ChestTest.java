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
import app.dialog.MsgDialog;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.Strings;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.CommandMenu;
import game.entity.InventoryManager;
import game.entity.Player;
import stub.server.Avatar;
import stub.server.Clan;
import stub.server.Item;
import stub.server.StandInServer;
import stub.server.Tables;

/**
 * The chest and the clan bag (J30): the shop keeper's "chest" option opens the chest beside the
 * bag; the bag's items then offer "put in", the chest's "take out"; afterwards the bag in the
 * main tabs is the bag again. The clan bag is the last of the clan's tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChestTest {

	StandInServer server;
	Launcher l;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void theSwordGoesIntoTheChestAndBack() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("an", "pw"), "an", 3);
		a.addToBag(Tables.KIND_ITEM, 101, 1);
		l = Launcher.inWorld(server, a);
		assertSame(GameManager.gameCache, GameManager.currentHandler);

		// The shop keeper's third option (as its menu sends it) shows the chest, with the bag as
		// the second tab.
		CommandSender.getInstance().sendNpcOption((short) 1, (byte) 2, (byte) 1);
		for (int i = 0; i < 100 && GameManager.currentHandler != GameManager.subTabs; i++) {
			l.frame();
		}
		assertSame(GameManager.chestPanel, GameManager.subTabs.activeTab);
		l.tapTab(1);
		InventoryPanel bag = GameManager.inventoryPanel;
		assertSame(bag, GameManager.subTabs.activeTab);
		l.tapCell(bag, 0);
		// labels() joins the labels with commas, so this expects exactly one command: the bag's
		// move into the chest.
		assertEquals(bag.moveCommand.label, Launcher.labels(bag.commands));
		l.tap((Widget) bag.commands.get(0));
		// Waits for the chest list to fill, then checks that the server's chest gained the item
		// and the client's bag emptied.
		for (int i = 0; i < 100 && Player.chestList.size() == 0; i++) {
			l.frame();
		}
		assertEquals(1, a.chest.size());
		assertEquals(0, Player.inventoryList.size());

		// In the chest it offers "take out".
		l.tapTab(0);
		InventoryPanel chest = GameManager.chestPanel;
		l.tapCell(chest, 0);
		assertEquals(chest.takeCommand.label, Launcher.labels(chest.commands));
		l.tap((Widget) chest.commands.get(0));
		for (int i = 0; i < 100 && Player.chestList.size() > 0; i++) {
			l.frame();
		}
		assertEquals(0, a.chest.size());
		assertEquals(0, Player.chestList.size());

		// Closed, and the bag opened from the quick menu: it offers use and discard again.
		l.tap(ContextMenu.closeButton);
		l.frames(3);
		assertSame(GameManager.gameCache, GameManager.currentHandler);
		l.tap(GameHud.btnMain);
		l.frames(10);
		l.tap(GameManager.quickMenu.width / 2, GameManager.quickMenu.rowHeight / 2);
		l.frames(5);
		l.tapCell(bag, 0);
		assertEquals(bag.useCommand.label + "," + bag.ACTION_DROP.label, Launcher.labels(bag.commands));
	}

	@Test
	public void aMemberTakesAnItemOutOfTheClanBag() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("an", "pw"), "an", 3);
		// The avatar founds the clan itself, so it is the clan's leader.
		Clan c = server.addClan("Rong", "RG", a);
		c.bag.addElement(new Item(Tables.KIND_ITEM, 101, 1, 1));
		l = Launcher.inWorld(server, a);

		// The clan's tabs (as the quick menu opens them) end with the clan bag.
		openClanBag();
		InventoryPanel clanBag = GameManager.clanInventoryPanel;
		assertSame(clanBag, GameManager.extraTabs.activeTab);
		l.tapCell(clanBag, 0);
		assertEquals(101, clanBag.selectedItem.id);
		// An item there offers only "use" (no clan-bag "put in" exists), which takes it from the
		// clan bag (G 29) into the member's bag; the own chest stays as it was.
		assertEquals(clanBag.useCommand.label, Launcher.labels(clanBag.commands));
		l.tap((Widget) clanBag.commands.get(0));
		for (int i = 0; i < 100 && Player.inventoryList.size() == 0; i++) {
			l.frame();
		}
		assertEquals(0, c.bag.size());
		assertEquals(101, ((Item) a.bag.get(0)).templateId);
		assertEquals(0, a.chest.size());
		assertEquals(0, Player.clanInventoryList.size());
	}

	/** The clan's tabs, as the quick menu opens them, at their last: the clan bag. */
	void openClanBag() {
		// Resetting tabIndex before show opens the strip as the quick menu does. Tapping
		// tabs.size() - 1 reaches the clan bag however many tabs there are.
		GameManager.extraTabs.tabIndex = 0;
		GameManager.extraTabs.show(GameManager.gameCache);
		l.frames(3);
		l.tapTab(GameManager.extraTabs.tabs.size() - 1);
	}

	/**
	 * The panel's first entry, its only command "Vứt bỏ", then the button of the confirm bar ("Vứt
	 * bỏ vật phẩm này?"), right of its title; frames until the panel's list is empty.
	 */
	void discardFirst(InventoryPanel panel, ObjectList list) {
		l.tapCell(panel, 0);
		assertEquals(panel.ACTION_DROP.label, Launcher.labels(panel.commands));
		l.tap((Widget) panel.commands.get(0));
		// The confirm bar must be the only CommandMenu entry, so index 0 is the bar.
		assertEquals(1, CommandMenu.entries.size());
		CommandMenu bar = (CommandMenu) CommandMenu.entries.get(0);
		assertEquals(Strings.transferTitle, bar.title);
		// The x passes the bar's width plus a 2 px gap and lands at the centre of a default-width
		// widget; the y is the middle of the bar's first row.
		l.tap(bar.originX + bar.width + 2 + Widget.defaultWidth / 2, bar.originY + bar.itemHeight / 2);
		// The wait is bounded, and callers assert afterwards whether the entry actually left.
		for (int i = 0; i < 100 && list.size() != 0; i++) {
			l.frame();
		}
	}

	@Test
	public void aPotionIsDiscardedBesideTheChestAndFromTheClanBag() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("an", "pw"), "an", 3);
		a.addToBag(Tables.KIND_POTION, 1, 5);
		// Another character founds the clan, and the avatar joins with rank 1, the deputy case
		// that the later discard relies on.
		Clan c = server.addClan("Rong", "RG", server.addCharacter(server.addAccount("ann", "pw"), "ann", 1));
		server.addToClan(c, a, 1);
		c.bag.addElement(new Item(Tables.KIND_POTION, 2, 1, 3));
		// The potion is on the hot bar and the automatic HP potion, as kept on the device.
		l = Launcher.started(server);
		MathUtil.saveShorts("PLAYER_HOTKEY_POTION", new short[] { 1, -1 });
		MathUtil.saveShorts("PLAYER_AUTO_HPMP", new short[] { 1, -1 });
		l.enterWorld(a);
		// The last hot-bar slot holds the potion, since it is the same object as the first bag
		// entry.
		int slot = InventoryManager.slotCount - 1;
		assertSame(Player.inventoryList.get(0), Player.skillSlots[slot].entity);

		// Beside the chest the bag's potion offers "discard"; its confirm bar throws it away.
		CommandSender.getInstance().sendNpcOption((short) 1, (byte) 2, (byte) 1);
		for (int i = 0; i < 100 && GameManager.currentHandler != GameManager.subTabs; i++) {
			l.frame();
		}
		l.tapTab(1);
		discardFirst(GameManager.inventoryPanel, Player.inventoryList);
		assertEquals(0, a.bag.size());
		// It leaves the hot bar, where the basic attack stays, and is no longer the automatic potion,
		// on the device either.
		assertNull(Player.skillSlots[slot].entity);
		assertNull(GameHud.touchButtons[slot].item);
		// Slot 0 keeps source type 1, so the discard cleared only the potion's slot.
		assertEquals(1, Player.skillSlots[0].getSourceType());
		assertNull(Player.autoHpPotion);
		// Reads the persisted setting back, to show that the change reached storage and not only
		// memory.
		assertEquals(-1, MathUtil.loadBytes("PLAYER_AUTO_HPMP")[1]);
		l.tap(ContextMenu.closeButton);
		l.frames(3);

		// In the clan bag, for a deputy, the same.
		openClanBag();
		discardFirst(GameManager.clanInventoryPanel, Player.clanInventoryList);
		assertEquals(0, c.bag.size());
		// No confirm bar is left over after the second discard.
		assertEquals(0, CommandMenu.entries.size());
	}

	@Test
	public void aPlainMembersDiscardFromTheClanBagIsRefusedWithANotice() throws Exception {
		server = new StandInServer(0);
		server.start();
		Avatar a = server.addCharacter(server.addAccount("an", "pw"), "an", 3);
		Clan c = server.addClan("Rong", "RG", server.addCharacter(server.addAccount("ann", "pw"), "ann", 1));
		// Rank 3 here, against rank 1 in the previous test, makes the avatar a plain member.
		server.addToClan(c, a, 3);
		c.bag.addElement(new Item(Tables.KIND_POTION, 2, 1, 3));
		l = Launcher.inWorld(server, a);

		// A plain member is offered the discard too; the stand-in keeps the entry and says why.
		openClanBag();
		discardFirst(GameManager.clanInventoryPanel, Player.clanInventoryList);
		// The refusal arrives as a MsgDialog, and both the server's clan bag and the client's list
		// keep the potion.
		assertTrue(GameManager.currentDialog instanceof MsgDialog);
		assertEquals("Chỉ bang chủ và phó bang được vứt bỏ đồ của bang.", LoginTest.dialogText());
		assertEquals(1, c.bag.size());
		assertEquals(1, Player.clanInventoryList.size());
	}
}
