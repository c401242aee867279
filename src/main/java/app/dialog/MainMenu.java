/*
 * A single shared text-entry overlay: a Dialog input sits along the bottom of the screen, and its
 * text is sent as a chat message when the send item is pressed. The static paused flag marks entry
 * as open. togglePause sets it and opens the input, while sending or cancelling clears it. Unless
 * simpleUi is set, the constructor adds cancel and send widgets whose indices come back through
 * onPointerDown.
 */
package app.dialog;

import app.battle.GameScreen;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Dialog;
import app.util.Graphics;

public class MainMenu extends HudOverlay {

    // ---- Singleton ----
    public static MainMenu instance;
    public static boolean paused = false;

    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        return instance;
    }

    // ---- Menu item indices ----
    public static final int ITEM_CANCEL = 0;
    public static final int ITEM_SEND   = 1;

    // ---- Inner Dialog widget ----
    public Dialog menu = new Dialog();

    protected MainMenu() {
        menu.caption = Strings.ok;
        menu.framed = false;
        menu.setCollapsed(true);
        // layout must run before x is set, because x is centred from the width that layout
        // assigns.
        layout();
        menu.x = (GameManager.screenWidth - menu.width) / 2;
        menu.setMaxLength(70);
        menu.setPlaceholder(Strings.ok);

        if (!GameManager.simpleUi) {
            leftPanel   = new Widget(Strings.cancel, ITEM_CANCEL);
            bottomPanel = new Widget(Strings.ok,  ITEM_SEND);
            rightPanel  = menu.createPanel();
        }
    }

    public void layout() {
    	// Places the input's bottom edge Widget.defaultHeight plus 5 pixels above the screen's
    	// bottom.
    	menu.y = GameManager.screenHeight - Widget.defaultHeight - menu.height - 5;
    	menu.width = GameManager.designWidth;
    }

    // ---- Setters / getters ----

    public void setMenuIndex(int index) {
        menu.select(index);
    }

    // ---- BaseScreen overrides ----

    @Override
    public void handleKeys() {
        super.handleKeys();
        menu.update();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        menu.paint(g);
    }

    @Override
    public void updatePanels() {
        menu.refreshPanels();
        super.updatePanels();
    }

    // ---- Action handlers ----

    public void confirmSelection() {
        String selectedText = menu.getText();
        // Empty input sends nothing but still closes entry. Otherwise the text is kept on the
        // player, sent, and then the input is cleared; clearing first would send an empty string.
        if (selectedText.length() > 0) {
            GameScreen.player.lastChatText = MainMenu.getInstance().menu.getText();
            CommandSender.getInstance().sendChat(menu.getText());
            menu.setText("");
        }
        paused = false;
    }

	@Override
	public void onPointerDown(int index, int id) {
		// Cancel discards typed text without sending it; the input is collapsed again only when
		// the extra widgets exist.
		switch (index) {
        case ITEM_CANCEL:
            menu.setText("");
            paused = false;
            if (!GameManager.simpleUi) {
                menu.setCollapsed(true);
            }
            break;
        case ITEM_SEND:
            confirmSelection();
            break;
        }

	}

	public void togglePause() {
		paused = !paused;
        if (paused) {
            menu.open();
        }
	}

}
