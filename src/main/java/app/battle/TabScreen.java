/*
 * Shows a vertical strip of ContextMenu tabs beside the active tab's content, with focus kept in
 * currentHandler state: 0 means the tab strip, 1 the active tab. In state 0, up and down move
 * tabIndex and right hands focus to the tab; in state 1 keys go to the tab. Dragging on the strip
 * picks a tab by row and returns focus to the strip, while touching the content gives focus to the
 * tab. show resets the player's motion, focuses and shows the active tab, then sends a request for
 * each quest in mode 1 or 2 and a money check. Setting the static dirtyTabs makes the next update
 * call onUpdate on the active tab.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.ScrollController;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.Quest;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.ObjectList;
import app.util.SoundManager;
import game.entity.Player;

public class TabScreen extends GameScreen2 {
    public static final byte MODE_MAIN = 0;
    public static final byte MODE_SUB = 1;
    public static final byte MODE_EXTRA = 2;
    public static boolean dirtyTabs = false;
    public ContextMenu activeTab = null;
    public ObjectList tabs = new ObjectList("TabScreen vecTabs");
    public ScrollController tabScroll;
    public int tabIndex = 0;
    public byte tabState = 0;

    @Override
    public void update() {
        // The cached game screen is updated here and painted under the tabs in paint.
        GameManager.gameCache.update();
        // The flag is cleared before use, so one set triggers one onUpdate; activeTab must be set
        // by then.
        if (dirtyTabs) {
            dirtyTabs = false;
            activeTab.onUpdate();
            GameManager.addLog("TabScreen update");
        }
        // Only the focused side animates: the strip's scroll in state 0, the tab otherwise.
        if (GameManager.currentHandler.isState((byte) 0)) {
            tabScroll.update();
        } else if (activeTab != null) {
            activeTab.update();
        }

        if (!GameManager.touchMode) {
            rightPanel = ContextMenu.closeButton;
        }

        // While another dialog or an input-taking menu is open, the active tab is reset every
        // frame.
        if ((GameManager.currentDialog != null || GameManager.menuScreen.acceptingInput || GameManager.secondaryDialog != null) && activeTab != null) {
            activeTab.reset();
        }

        GameManager.pendingDialog.updateAll(GameManager.pendingDialog.entries);
    }

    public void selectActiveTab() {
        // Tabs are 15 pixels apart and the target centres the chosen one; tabIndex 4 with
        // contentHeight 100 gives 60 - 50 = 10.
        tabScroll.setTargetPosition(tabIndex * 15 - ContextMenu.contentHeight / 2);
        activeTab = (ContextMenu) tabs.elementAt(tabIndex);
    }

    public void setTabs(ObjectList newTabs) {
        tabs = newTabs;
        // An already active tab is kept, and tabIndex stays unchanged; only an empty activeTab
        // takes the first tab.
        if (activeTab == null && tabs.size() > 0) {
            activeTab = (ContextMenu) tabs.elementAt(0);
            tabIndex = 0;
        }

        updateScrollRange(tabs);
    }

    @Override
    public void paint(Graphics g) {
        try {
            if (GameManager.isInLogicState()) {
                GameManager.gameCache.paint(g);
                // Called every frame, so activeTab always matches tabIndex when drawn.
                selectActiveTab();
                GameManager.applyCameraClip(g);
                // Tab contents are drawn only when no dialog is open or the open one is enabled.
                if (GameManager.currentDialog == null || GameManager.currentDialog.enabled) {
                    ContextMenu.drawEntries(g, tabs, tabIndex, tabScroll.position);
                    if (activeTab != null) {
                        activeTab.paint(g);
                        GameManager.pendingDialog.drawAll(g, GameManager.pendingDialog.entries);
                    }

                    super.paint(g);
                }
            }
        } catch (Exception e) {
            Log.println("err paint tabscreen:");
            e.printStackTrace();
        }

    }

    public void updateScrollRange(ObjectList list) {
        // Ten tabs with contentHeight 100 give 150 - 100 + 1 = 51; fewer tabs than fit give a
        // negative range.
        int scrollHeight = list.size() * 15 - ContextMenu.contentHeight + 1;
        tabScroll = new ScrollController(ContextMenu.menuLeft - ContextMenu.minLeftMargin, ContextMenu.anchorY, ContextMenu.minLeftMargin, ContextMenu.contentHeight, 0, 0, scrollHeight, true);
    }

    @Override
    public void onPointerDrag(int action, int y) {
    }

    @Override
    public void onSelect(int i) {
        super.onSelect(i);
        if (activeTab != null) {
            activeTab.selectEntry(i);
        }

    }

    @Override
    public void handleKeys() {
        if (GameManager.currentHandler.isState((byte) 0)) {
            int lastTabIndex = tabIndex;
            if (GameManager.isDirectionPressed(1)) {
                if (tabIndex > 0) {
                    --tabIndex;
                    // Sound 38 plays only when the index really moves.
                    SoundManager.play(-1, -1, 38, SoundManager.defaultChannel);
                }

                GameManager.clearDirectionKey(1);
            } else if (GameManager.isDirectionPressed(3)) {
                if (tabIndex < tabs.size() - 1) {
                    ++tabIndex;
                    SoundManager.play(-1, -1, 38, SoundManager.defaultChannel);
                }

                GameManager.clearDirectionKey(3);
            }

            // Right is checked after up or down, so both can apply in one frame; the tab then
            // starts at its first entry.
            if (GameManager.isDirectionPressed(0)) {
                GameManager.currentHandler.setState((byte) 1);
                activeTab.selectedIndex = 0;
                activeTab.show();
                GameManager.clearDirectionKey(0);
            }

            // Switching tabs re-targets the strip scroll and shows the new tab.
            if (lastTabIndex != tabIndex) {
                selectActiveTab();
                activeTab.show();
            }
        } else {
            if (activeTab != null) {
                activeTab.handleKeys();
            }

            GameManager.currentHandler.isState((byte) 0);
        }

        super.handleKeys();
    }

    @Override
    public void updatePanels() {
        // The strip's touch area is half the height of uiSprites[0] per tab, and only a drag
        // counts.
        if (GameManager.isTouchHeld(ContextMenu.menuLeft - ContextMenu.minLeftMargin, ContextMenu.menuTop + 5, ContextMenu.minLeftMargin, Image.getHeight(uiSprites[0].data) / 2 * tabs.size(), 0)
                && GameManager.touchDragged[0]) {
            if (!GameManager.currentHandler.isState((byte) 0)) {
                GameManager.currentHandler.setState((byte) 0);
                // Moving focus to the strip clears the tab's command panels.
                activeTab.onDetach(null);
            }

            // The row pitch is half the sprite height minus one; a 32-pixel sprite gives 15,
            // matching selectActiveTab, and an offset of 47 selects tab 3.
            int newTabIndex = (GameManager.touchY[0] - (ContextMenu.menuTop + 5) + tabScroll.position) / (Image.getHeight(uiSprites[0].data) / 2 - 1);
            if (newTabIndex >= 0 && newTabIndex < tabs.size() && newTabIndex != tabIndex) {
                tabIndex = (byte) newTabIndex;
                SoundManager.play(-1, -1, 38, SoundManager.defaultChannel);
                selectActiveTab();
                activeTab.show();
            }
        }

        // Dragging or moving inside the content area hands focus to the tab.
        if (GameManager.isTouchInside(ContextMenu.anchorX, ContextMenu.anchorY, ContextMenu.contentWidth, ContextMenu.contentHeight, 0) && (GameManager.touchDragged[0] || GameManager.touchMoved[0])
                && !GameManager.currentHandler.isState((byte) 1)) {
            GameManager.currentHandler.setState((byte) 1);
        }

        if (activeTab != null) {
            activeTab.updatePanels();
        }

        // The strip scrolls by drag only while it has focus.
        if (GameManager.touchDown[0] && GameManager.currentHandler.isState((byte) 0)) {
            tabScroll.handleVerticalDrag();
        }

        super.updatePanels();
    }

    @Override
    public void show(GameScreen2 previousScreen) {
        GameScreen cache = GameManager.gameCache;
        // The player stops moving while the tabs are open.
        GameScreen.player.resetMotion();
        // The bag beside the chest offered "put in" only; in the main tabs it is the bag again.
        if (this == GameManager.mainTabs) {
            GameManager.inventoryPanel.setMode((byte) 0);
        }
        // Focus starts in the tab, not the strip.
        GameManager.currentHandler.setState((byte) 1);
        selectActiveTab();
        activeTab.show();
        super.show(cache);
        activeTab.onClose();

        int i;
        Quest quest;
        // Each quest in mode 1 or 2 gets a type-6 request on every show.
        for (i = 0; i < Player.questList.size(); ++i) {
            quest = (Quest) Player.questList.elementAt(i);
            if (quest != null && (quest.mode == 1 || quest.mode == 2)) {
                CommandSender.getInstance().sendQuest((byte) 6, quest.questId);
            }
        }

        CommandSender.getInstance().sendChatSellCheckMoney();
    }
}
