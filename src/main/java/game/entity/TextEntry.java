/*
 * Describes one line of HUD text, optionally with an animated sprite icon, and draws it in one of
 * two layouts. drawText either prints the text at the anchor given by align, or, for align 3,
 * prints a label on the left and a value at the right end of a given width, with the icon just
 * before the value. drawWithIcon prints the icon followed by the text, placed according to align.
 */
package game.entity;

import app.game.GameManager;
import app.ui.HudOverlay;
import app.ui.SpriteSheet;
import app.util.Graphics;

public class TextEntry {
    public static final byte TYPE_NUMBERED = 3;
    public static final byte TYPE_PLAIN = 0;
    public static final byte TYPE_LABEL = 1;
    /**
     * The first constructor keeps this default of 1; the other two set 0.
     */
    public byte type = (byte) 1;
    public int textIndex;
    public int numValue;
    public String text;
    public byte fontId;
    public int align;
    public String suffix;
    public SpriteSheet icon;
    public int frameCount;
    public int frameOffset;

    public TextEntry(int n, String string, byte by, int n2, SpriteSheet forge, int n3, int n4) {
        this.textIndex = n;
        this.text = string;
        this.fontId = by;
        this.align = n2;
        this.icon = forge;
        this.frameCount = n3;
        this.frameOffset = n4;
    }

    public TextEntry(int n, int n2, String string, byte by, int n3) {
        this.type = 0;
        this.textIndex = n;
        this.numValue = n2;
        this.text = string;
        this.fontId = by;
        this.align = n3;
    }

    public TextEntry(int n, int n2, String string, String string2, byte by, int n3, SpriteSheet star, int n4, int n5) {
        this.type = 0;
        this.suffix = string2;
        this.textIndex = n;
        this.text = string;
        this.numValue = n2;
        this.fontId = by;
        this.align = n3;
        this.icon = star;
        this.frameCount = n4;
        this.frameOffset = n5;
    }

    /**
     * n is the width available; the value's right edge lands at nX + n - 3, as the icon position
     * below assumes.
     */
    public void drawText(Graphics graphics, int nX, int nY, int n) {
        if (this.align == 3) {
            String text;
            // Value text is numValue plus suffix, or the suffix alone when numValue is -1; when
            // textIndex is not negative, the item-grade format replaces both.
            text = String.valueOf(this.numValue) + this.suffix;
            if (this.numValue == -1) {
                text = this.suffix;
            }
            if (this.textIndex > -1) {
                text = GameItem2.formatValue(this.numValue, GameItem2.itemTypes[this.textIndex].grade);
            }
            HudOverlay.fontFor(this.fontId, 0).drawString(graphics, this.text, nX, nY, 0);
            HudOverlay.fontFor(this.fontId, 0).drawString(graphics, text, nX + n - 3, nY, 1);
            if (this.icon != null) {
                int n2 = nX + n - 3 - HudOverlay.fontFor(this.fontId, 0).stringWidth(text) - this.icon.frameWidth;
                // Frame is frameOffset plus (frameCounter / 3) % frameCount, so it steps every 3
                // ticks; offset 4, count 2 and counter 7 give 4 + (2 % 2) = 4. frameCount must be
                // non-zero whenever icon is set.
                int n3 = this.frameOffset + GameManager.frameCounter / 3 % this.frameCount;
                this.icon.drawFromEnd(n3, n2, nY + GameManager.lineHeight / 2, 0, 6, graphics);
            }
        } else {
            HudOverlay.fontFor(this.fontId, 0).drawString(graphics, this.text, nX, nY, this.align);
        }
    }

    /**
     * Draws nothing when icon is null. align 1 moves the start left by the text and icon widths so
     * the pair ends at nX, and align 2 moves it by half of each so the pair is centred on nX; the
     * text always follows the icon, left-anchored.
     */
    public void drawWithIcon(Graphics graphics, int nX, int nY) {
        if (this.icon != null) {
            int n = nX;
            if (this.align == 1) {
                n = nX - HudOverlay.fontFor(this.fontId, 0).stringWidth(this.text) - this.icon.frameWidth;
            } else if (this.align == 2) {
                n = nX - HudOverlay.fontFor(this.fontId, 0).stringWidth(this.text) / 2 - this.icon.frameWidth / 2;
            }
            int n2 = this.frameOffset + GameManager.frameCounter / 3 % this.frameCount;
            this.icon.drawFromEnd(n2, n, nY + GameManager.lineHeight / 2, 0, 6, graphics);
            HudOverlay.fontFor(this.fontId, 0).drawString(graphics, this.text, n + this.icon.frameWidth, nY, 0);
        }
    }
}
