/*
 * Presents an item grid for the inventory, clan inventory or chest, chosen by gridMode, and turns
 * the action widgets built in createButtons into server commands. Each widget carries an action
 * number that matches a case in onPointerDrag, which checks the selected item and then calls
 * CommandSender, the player or InventoryManager. getSubItems keeps selectedItem in step with
 * selectedIndex while the handler is in state 1 and builds that item's info list for gridMode.
 * Selling a type-4 item whose upgradeLevel is above sellAmounts[1] goes through a small amount
 * menu, and the chosen count comes back as the value of action 5.
 */
package app.battle;

import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.Strings;
import app.util.ObjectList;
import game.entity.GameItem2;
import game.entity.InventoryManager;
import game.entity.Player;

public class InventoryPanel extends ShopScreen {
   public Widget useCommand;
   public Widget ACTION_DROP;
   public Widget ACTION_USE;
   public Widget sellOneButton;
   public Widget ACTION_ENABLE;
   public Widget ACTION_DISABLE;
   public Widget ACTION_ENABLE_AUTO;
   public Widget ACTION_DISABLE_AUTO;
   public Widget ACTION_INFO;
   public Widget moveCommand;
   public Widget takeCommand;
   /**
    * Preset counts offered by the sell-amount menu; index 1, set to 10, is also the threshold in
    * doSellItem above which that menu opens instead of selling one unit at once.
    */
   public int[] sellAmounts;

   /**
    * gridMode ends up equal to the mode handed to the superclass; mode 4 switches tabId from 6 to
    * 9.
    */
   public InventoryPanel(String title, ObjectList items, byte mode) {
      super(title, items, Player.baseHp, mode);
      this.sellAmounts = new int[]{1, 10, 999};
      this.touchMode = 1;
      this.dirty = 1;
      this.gridMode = mode;
      this.tabId = 6;
      if (mode == 4) {
         this.tabId = 9;
      }

   }

   @Override
   public void onClose() {
      // Markers are cleared only while the main tabs handler is current, and the list walked
      // follows gridMode: 1 for the clan list, 4 for the chest, anything else for the player's own
      // inventory. Null slots are skipped.
      if (GameManager.currentHandler == GameManager.mainTabs) {
         if (this.gridMode == 1) {
            for(int i = 0; i < Player.clanInventoryList.size(); ++i) {
               GameItem2 item = (GameItem2) Player.clanInventoryList.get(i);
               if (item != null) {
                  item.removeMarkers();
               }
            }
         } else if (this.gridMode == 4) {
            for(int i = 0; i < Player.chestList.size(); ++i) {
               GameItem2 item = (GameItem2) Player.chestList.get(i);
               if (item != null) {
                  item.removeMarkers();
               }
            }
         } else {
            for(int i = 0; i < Player.inventoryList.size(); ++i) {
               GameItem2 item = (GameItem2) Player.inventoryList.get(i);
               if (item != null) {
                  item.removeMarkers();
               }
            }
         }
      }

      super.onClose();
   }

   /**
    * Adds one entry per preset that count can cover, then an all entry for count itself, each with
    * action 5 and its amount. For count 25 the menu lists 1, 10 and all (25); 999 is left out. A
    * count equal to a preset gives both that preset and an all entry with the same number.
    */
   private void openSellAmountMenu(int count) {
      ObjectList amounts = new ObjectList("setCMD_SellItem");

      for(int i = 0; i < this.sellAmounts.length; ++i) {
         int amount = this.sellAmounts[i];
         if (count >= amount) {
            amounts.add(new Widget("" + amount, 5, amount, this));
         }
      }

      amounts.add(new Widget(Strings.allLabel, 5, count, this));
      GameManager.showListDialog(Strings.sellAmountTitle + " " + Strings.sellAmountSubtitle, amounts);
   }

   public void createButtons() {
      this.useCommand = new Widget(Strings.useLabel, 2, this);
      this.ACTION_USE = new Widget(Strings.equipLabel, 6, this);
      this.ACTION_DROP = new Widget(Strings.discardText, 3, this);
      this.sellOneButton = new Widget(Strings.sellOneLabel, 4, this);
      this.ACTION_ENABLE = new Widget(Strings.autoPotionLabel + ":" + Strings.onLabel, 7, this);
      this.ACTION_DISABLE = new Widget(Strings.autoPotionLabel + ":" + Strings.offLabel, 8, this);
      this.ACTION_ENABLE_AUTO = new Widget(Strings.placeLabel, 9, this);
      this.ACTION_DISABLE_AUTO = new Widget(Strings.removeLabel, 10, this);
      this.ACTION_INFO = new Widget(Strings.tooltipLabel, 11, this);
      this.moveCommand = new Widget(Strings.moveInLabel, 12, this);
      this.takeCommand = new Widget(Strings.moveOutLabel, 13, this);
   }

   /**
    * Type-4 items sell by count, with upgradeLevel used as that count: above 10 the amount menu
    * opens, otherwise one unit is sent at once. Every other type is sold as a single unique item
    * by subId.
    */
   private void doSellItem() {
      GameManager.showTextDialog(Strings.sendingNotice, false);
      if (this.selectedItem != null) {
         if (this.selectedItem.type == 4) {
            if (this.selectedItem.upgradeLevel > this.sellAmounts[1]) {
               this.openSellAmountMenu(this.selectedItem.upgradeLevel);
            } else {
               CommandSender.getInstance().sellItem(this.gridMode, this.selectedItem.subId, 1);
               GameManager.addLog("Tab_Inventory doSellItem 1");
               GameManager.showTextDialog(Strings.sendingNotice, false);
            }
         } else {
            CommandSender.getInstance().sellUniqueItem(this.gridMode, this.selectedItem.subId);
            GameManager.addLog("Tab_Inventory doSellItem 2");
            GameManager.showTextDialog(Strings.sendingNotice, false);
         }
      }

   }

   /**
    * Used by action 3 for items that are not hidden: the dialog opens for the selected item and
    * grid with the pending dialog's status button as its only action.
    */
   private void openTransferDialog() {
      ObjectList items = new ObjectList();
      items.add(GameManager.pendingDialog.statusButton);
      GameManager.openDialog(Strings.transferTitle, this.selectedItem, this.gridMode, items);
   }

   /**
    * Needs a non-null selectedItem; its caller, action 2, checks that first.
    */
   private void useOrEquip() {
      // A confirmation dialog appears only for hidden items whose rarity, from 1 to 4, equals the
      // player's job. All other items are used at once.
      if (this.selectedItem.hidden && this.selectedItem.rarity > 0 && this.selectedItem.rarity < 5 && this.selectedItem.rarity == GameScreen.player.job) {
         ObjectList actions = new ObjectList();
         actions.add(GameManager.pendingDialog.detailButton);
         GameManager.openDialog(Strings.useConfirmTitle, this.selectedItem, this.gridMode, actions);
      } else {
         CommandSender.getInstance().sendUseItem(this.gridMode, this.selectedItem.type, this.selectedItem.subId);
      }
   }

   public void setMode(byte mode) {
      this.gridMode = mode;
   }

   @Override
   public ObjectList getSubItems() {
      ObjectList list = null;
      // Only while the current handler is in state 1; otherwise null is returned and selectedItem
      // keeps its last value. The item at selectedIndex becomes the selection, the panel is placed
      // at its listHeight, and both the info list for gridMode and infoItems are rebuilt from it.
      // entryPanel's target is reset whether or not an item was found.
      if (GameManager.currentHandler != null && GameManager.currentHandler.isState((byte)1)) {
         GameItem2 item = (GameItem2) shopItems.get(this.selectedIndex);
         if (item != null) {
            this.selectedItem = item;
         } else {
            this.selectedItem = null;
         }

         if (this.selectedItem != null) {
            this.placeAt(this.selectedItem.listHeight, 2);
            list = this.selectedItem.getInfoList(this.gridMode);
            this.infoItems = GameItem2.buildInfo(this.selectedItem);
         } else {
            list = null;
         }

         this.entryPanel.resetTarget();
      }

      return list;
   }

   @Override
   public void refreshSelection(boolean animate) {
      super.refreshSelection(animate);
      this.reset();
   }

   @Override
   public void update() {
      super.update();
      // tickHide advances only while an item is selected.
      if (this.selectedItem != null) {
         this.tickHide();
      }

   }

   @Override
   public void onPointerDrag(int action, int value) {
      // Every case that returns skips super.onPointerDrag. Cases 6 to 10 act only on type-4 items, and
      // 7 to 10 also need a player.
      switch (action) {
         case 2:
            if (this.selectedItem == null) {
               return;
            }

            this.useOrEquip();
            break;
         case 3:
            if (this.selectedItem == null) {
               return;
            }

            // Hidden items are removed with a direct command; all others go through the transfer
            // dialog.
            if (this.selectedItem.hidden) {
               CommandSender.getInstance().sendRemoveInventoryItem(this.gridMode, this.selectedItem.type, this.selectedItem.subId);
            } else {
               this.openTransferDialog();
            }
            break;
         case 4:
            // doSellItem chooses between a direct sale and the amount menu.
            this.doSellItem();
            break;
         case 5:
            // Reached from the amount menu: value is the chosen count, so picking 10 sends
            // sellItem with a count of 10.
            GameManager.showTextDialog(Strings.sendingNotice, false);
            if (this.selectedItem == null) {
               return;
            }

            CommandSender.getInstance().sellItem(this.gridMode, this.selectedItem.subId, value);
            GameManager.addLog("Tab_Inventory commandPointer 5");
            GameManager.showTextDialog(Strings.sendingNotice, false);
            break;
         case 6:
            if (this.selectedItem == null || this.selectedItem.type != 4) {
               return;
            }

            // Acts on the selected item for the current grid; no command is sent from here.
            this.selectedItem.resetMode(this.gridMode);
            break;
         case 7:
            if (GameScreen.player == null || this.selectedItem == null || this.selectedItem.type != 4) {
               return;
            }

            Player.setAutoPotion(this.selectedItem);
            break;
         case 8:
            if (GameScreen.player == null || this.selectedItem == null || this.selectedItem.type != 4) {
               return;
            }

            Player.unsetAutoPotion(this.selectedItem);
            break;
         case 9:
            if (GameScreen.player == null || this.selectedItem == null || this.selectedItem.type != 4) {
               return;
            }

            InventoryManager.placeItem(this.selectedItem);
            break;
         case 10:
            if (GameScreen.player == null || this.selectedItem == null || this.selectedItem.type != 4) {
               return;
            }

            InventoryManager.removeItem(this.selectedItem);
            break;
         case 11:
            if (this.selectedItem == null) {
               return;
            }

            this.selectedItem.showTooltip(this.selectedItem.subId);
            break;
         case 12:
            if (this.selectedItem == null) {
               return;
            }

            // 0 moves the item in and 1 moves it out, matching moveCommand and takeCommand.
            CommandSender.getInstance().moveItem((byte)0, this.selectedItem.type, this.selectedItem.subId);
            break;
         case 13:
            if (this.selectedItem == null) {
               return;
            }

            CommandSender.getInstance().moveItem((byte)1, this.selectedItem.type, this.selectedItem.subId);
            break;
         default:
            break;
      }

      // Actions that pass their checks, and numbers with no case, go on to the superclass handler.
      super.onPointerDrag(action, value);
   }
}
