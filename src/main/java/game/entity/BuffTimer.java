/*
 * Slides a character's name label and an icon button in from the right edge of the HUD, one
 * character at a time, from a shared static queue. updateAll advances only the head of the queue
 * and removes it once it has slid back out, and drawAll paints only that head. setItem has to run
 * first, because it measures the label and lays out both widgets. The slide is driven by
 * currentWidth, a horizontal offset added to each widget's x position: fullWidth means fully
 * off-screen and 0 means fully shown.
 */
package game.entity;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.dialog.ContextMenu;
import app.dialog.Widget;
import app.game.GameManager;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.ObjectList;

public class BuffTimer extends HudOverlay {
    /**
     * Queue of timers; only index 0 is ever updated or drawn.
     */
    public static ObjectList instances = new ObjectList("vecGiaoTiep");

    /**
     * 0 means sliding in or resting on screen; 1 means sliding out.
     */
    byte state = 0;
    GameCharacter item;
    Font icon;
    boolean done;

    public Widget fillBar = new Widget(Strings.LABEL_BUFF_MAIN, 0, this);
    public Widget frameBar = new Widget(Strings.LABEL_BUFF_SECOND, 1, this);

    int step, maxX, barY, padding, margin, barHeight, fullWidth, labelWidth2, iconOffset, offsetY, currentWidth;

    @Override
    public void onPointerDrag(int widgetId, int action) {
        // Widget 0 is the name label (fillBar); widget 1 is the icon button (frameBar).
        switch (widgetId) {
            case 0:
                if (item != null) item.onEnter();
                break;
            case 1:
                if (GameScreen.player != null) GameScreen.player.checkAutoAttack();
        }
        super.onPointerDrag(widgetId, action);
    }

    public void setItem(GameCharacter character) {
        item = character;
        if (character != null) {
            icon = ContextMenu.fontFor(character.getNameColor(), 0);
            barHeight = 21;
            margin = 2;
            // Right-aligns the square button. For example, a 320-wide screen with a zero inset
            // gives maxX = 320 - 21 - 2 = 297.
            maxX = GameManager.screenWidth - barHeight - margin - GameManager.getIPdx();
            barY = GameManager.getIPdx() + 1;
            int labelY = barY;
            labelWidth2 = icon.stringWidth(character.name) + 15;
            // Type 0 characters reserve 20 px beside the name for the preview that paint draws;
            // other types shift the text 2 px down instead.
            iconOffset = character.type == 0 ? 20 : 0;
            offsetY = character.type == 0 ? 0 : 2;
            fullWidth = labelWidth2 + iconOffset + barHeight + margin;
            // Starting at fullWidth places everything just off-screen, so the first updates slide
            // it in.
            currentWidth = fullWidth;
            int labelX = maxX - labelWidth2 - iconOffset;
            fillBar.configureText(labelX, labelY, labelWidth2 + iconOffset, barHeight, character.name);
            frameBar.configureDualSprite(maxX + margin, barY, barHeight, barHeight, GameHud.skillIcons[1], 2,
                    GameHud.focusIcons[1], 2, (byte) 1);
            state = 0;
            // With step 0, the first update does not move the bar; after that, step becomes half
            // of the remaining offset.
            step = 0;
        }
    }

    @Override
    public void update() {
        if (GameManager.currentHandler == GameManager.battleScreen || GameManager.currentHandler == GameManager.mainTabs
                || GameManager.pendingDialog.entries.size() > 0 || !GameHud.canShowMenu())
            return;
        // state 0: slide in until fully shown
        if (state == 0) {
            if (currentWidth > 0) {
                currentWidth -= step;
                if (currentWidth < 0) currentWidth = 0;
            }
            // Eases in by halving the remaining offset, with a minimum step of 2. From 100 the
            // offsets are 100, 50, 25, 13, 7, 4, 2, 0.
            step = currentWidth / 2;
            if (step < 2) step = 2;
            if (currentWidth == 0) {
                fillBar.checkClick();
                frameBar.checkClick();
                // The bar stays on screen while it is the only timer, and starts leaving only once
                // another timer is queued behind it.
                if (instances.size() > 1) {
                    state = 1;
                    step = 5;
                }
            }
        }
        // state 1: slide out, then mark as finished
        if (state == 1) {
            // Slide-out speeds up by 5, 7, 9 px and so on; once the offset passes fullWidth,
            // updateAll drops this timer.
            currentWidth += step;
            step += 2;
            if (currentWidth > fullWidth) done = true;
        }
        // On small screens, key 19 presses the icon button and the fire key presses the name
        // label; each key is cleared so it acts only once.
        if (GameManager.isSmallScreen()) {
            if (GameManager.keyPressedState[19]) {
                frameBar.activate();
                GameManager.keyPressedState[19] = false;
            }
            if (GameManager.isFireKeyHeld()) {
                fillBar.activate();
                GameManager.clearFireKey();
            }
        } else if (GameManager.currentHandler == GameManager.gameCache && GameManager.currentDialog == null && !GameManager.menuScreen.busy &&
                GameManager.keyHeldState[13]) {
            // On larger screens, holding key 13 in the gameCache view triggers auto attack, the
            // same action as widget 1.
            if (GameScreen.player != null) GameScreen.player.checkAutoAttack();
            GameManager.resetKeyHeld();
        }
    }

    @Override
    public void paint(Graphics g) {
        // Uses the same blocking checks as update and also skips type 1 characters, which still
        // animate and take input but are never drawn.
        if (GameManager.bounds.isEmpty() || GameManager.currentHandler == GameManager.battleScreen
                || GameManager.currentHandler == GameManager.mainTabs || GameManager.pendingDialog.entries.size() > 0 || !GameHud.canShowMenu() || item == null || item.type == 1)
            return;
        Widget label = fillBar;
        label.drawLabelAligned(g, currentWidth + label.posX, label.posY, iconOffset, offsetY);
        if (item.type == 0) {

            // Drops the preview 1 px while the label is hovered, so it looks pressed.
            int pressedOffset = fillBar.hovered ? 1 : 0;

            item.paintPreview(g, fillBar.posX + 15 + currentWidth, barY + 28 + pressedOffset, 0, false);
        }
        Widget frame = frameBar;
        frame.drawIcon(g, currentWidth + frameBar.posX, frameBar.posY, false, 1);
    }

    public static void drawAll(Graphics g) {
        if (instances.size() <= 0) {
            return;
        }
        // Only the head of the queue is visible.
        BuffTimer first = (BuffTimer) instances.get(0);
        first.paint(g);
    }

    public static void updateAll() {
        if (instances.size() <= 0) {
            return;
        }
        BuffTimer first = (BuffTimer) instances.get(0);
        first.update();
        // The head leaves the queue only after its slide-out has finished.
        if (first.done) {
            instances.remove(first);
        }
    }

    public static void clearAll() {
        instances.clear();
    }


}
