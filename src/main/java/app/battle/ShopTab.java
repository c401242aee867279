/*
 * Shop screen for one NPC that turns widget commands into network requests: command 2 sends an NPC
 * talk for the selected item, 3 opens a quantity picker for type-4 items, and 4 sends the
 * purchase. getSubItems runs while the handler is in state 1 and makes the item at selectedIndex
 * the selectedItem that these commands read. For NPC type 4 it also switches the shown stats
 * between that item's and the player's defaults. Commands 5 and 6 open dialogs with one close or
 * help button.
 */
package app.battle;

import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.Strings;
import app.util.ObjectList;
import game.entity.Player;
import game.entity.GameItem2;

public class ShopTab extends ShopScreen {
    /**
     * Buy amounts offered by showBuyQuantities.
     */
    public int[] buyQuantities;
    public static Widget primaryCommand;
    public static Widget secondaryCommand;
    public static Widget tertiaryCommand;
    public static Widget quaternaryCommand;

    public ShopTab(String title, ObjectList itemList, byte gridMode, byte npcType, short npcId) {
	super(title, itemList, itemList.size(), gridMode);
	this.buyQuantities = new int[]{1, 10, 50};
	touchMode = 4;
	tabId = 7;
	this.gridMode = gridMode;
	this.overlayMode = npcType;
	this.npcId = npcId;
	// NPC type 4 gets extra scroll padding and starts with the player's default stats.
	if (npcType == 4) {
	    scrollPad = 40;
	    applyStats(5, Player.defaultStats);
	}
	// show() runs last, after every field above is set.
	show();
    }

    /**
     * Ids 2, 3, 5 and 6 match the cases in onPointerDrag; the fields are static, so each call
     * replaces the widgets for all instances.
     */
    public void createCommands() {
	primaryCommand = new Widget(Strings.shopCommandLabel, 2, this);
	secondaryCommand = new Widget(Strings.shopCommandLabel, 3, this);
	tertiaryCommand = new Widget(Strings.shopCommandLabel, 5, this);
	quaternaryCommand = new Widget(Strings.shopCommandLabel, 6, this);
    }

    @Override
    public void onPointerDrag(int command, int subIndex) {
    	super.onPointerDrag(command, subIndex);

    	switch (command) {
		case 2:
			GameManager.showTextDialog(Strings.loadingText, false);
			// selectedItem is dereferenced, so an item must be selected.
			CommandSender.getInstance().sendNpcTalk(npcId, selectedItem.id);
			GameManager.addLog("Tab_Shop commandPointer 2");
			GameManager.showTextDialog(Strings.loadingText, false);
			break;
		case 3:
			onBuyCommand();
			break;
			case 4:
				GameManager.showTextDialog(Strings.loadingText, false);
				// Purchase uses subIndex, which comes from the quantity widget that was picked.
				CommandSender.getInstance().buyItem(npcId, selectedItem.id,
						subIndex);
				GameManager.addLog("Tab_Shop commandPointer 4");
				GameManager.showTextDialog(Strings.loadingText, false);
				break;
		case 5:
			showPrimaryMenu();
			break;
			case 6:
				showSecondaryMenu();
				break;
    	}
	    
	}

    private void showPrimaryMenu() {
    	ObjectList menu = new ObjectList();
    	menu.add(GameManager.pendingDialog.closeButton);
        GameManager.openDialog(Strings.firstMenuTitle, this.selectedItem, this.npcId,
        		menu);
    }

    private void showSecondaryMenu() {
    	ObjectList menu = new ObjectList();
    	menu.add(GameManager.pendingDialog.helpButton);
        GameManager.openDialog(Strings.secondMenuTitle, this.selectedItem, this.npcId,
        		menu);
    }

    private void onBuyCommand() {
	if (selectedItem != null) {
	    // Only type-4 items get the quantity picker; other types and a null selection do nothing.
	    if (selectedItem.type != 4) {
		return;
	    }
	    showBuyQuantities();
	}
    }

    private void showBuyQuantities() {
	ObjectList commands = new ObjectList("setCMD_BuyItem");
	for (int i = 0; i < this.buyQuantities.length; i++) {
	    // Each widget is labelled with its amount and carries command 4 with that amount.
	    Widget sub = new Widget(new StringBuilder(String.valueOf(this.buyQuantities[i])).toString(), 4, this.buyQuantities[i], this);
	    commands.add(sub);
	}
	GameManager.showListDialog(new StringBuilder(String.valueOf(Strings.buyPromptStart)).append(" ").append(Strings.buyPromptEnd).toString(), commands);
    }

    @Override
    public ObjectList getSubItems() {
		ObjectList subItems = null;
		
		if(GameManager.currentHandler.isState((byte) 1)) {
			GameItem2 selected = (GameItem2)shopItems.get(selectedIndex);
			if(selected != null)
			{				
				selectedItem = selected;
				
				placeAt(selectedItem.listHeight, 2);
				
				subItems = selectedItem.getDetailList(gridMode);
				if (overlayMode == 4) {
				    applyStats(5, selectedItem.baseStat);
				}
				
			} else {
				// An empty slot restores the player's default stats and returns null.
				if (overlayMode == 4) {
					applyStats(5, Player.defaultStats);
				}
			}
			
			// Runs whether or not the slot held an item.
			entryPanel.resetTarget();
			
		}
		return subItems;
	}
}
