package app.dialog;

import app.game.GameManager;
import app.util.Font;
import app.util.Graphics;

/**
 * Reveals wrapped text a few characters at a time. chars counts fully shown lines and lines counts
 * the shown characters of the line in progress.
 */
public class TypewriterText {
	Font font;
    public int reserved;
    public int counter;
    public int top;
    public int chars;
    public int originX;
    public int originY;
    public String[] textLines;
    public int textX;
    public boolean active = false;
    public int lines;

    public void start(String text, int x2, int y2, int y, int w, Font font) {
        this.font = font;
        this.originX = x2;
        this.originY = y2;
        this.top = y;
        this.counter = 0;
        this.maxWidth = w;
        // The width is capped at the screen width less 10 px before wrapping.
        if (this.maxWidth > GameManager.screenWidth - 10) {
            this.maxWidth = GameManager.screenWidth - 10;
        }
        this.textLines = font.wrap(text, this.maxWidth);
        textX = this.originY;

        this.active = true;
        this.lines = 0;
        this.chars = 0;
    }

    public int maxWidth;

	public boolean isDone() {
		// True once every wrapped line is fully shown.
		return this.chars >= this.textLines.length;
	}

    //shows the whole text at once, or rewinds when it is already shown
    public boolean skipToEnd() {
        boolean result = false;
        if (this.chars < this.textLines.length) {
            this.chars = this.textLines.length;
            this.lines = 0;
        } else {
            this.chars = 0;
            this.lines = 0;
            // True only on the rewind branch.
            result = true;
        }
        return result;
    }

    //reveals two more characters of the current line
    public void tick() {
        if (this.active) {
            if (this.chars < this.textLines.length) {
                // A 5 character line fills after three ticks (2, 4, 6). An empty line is passed on
                // the first tick.
                this.lines += 2;
                if (this.lines >= this.textLines[this.chars].length()) {
                    // Resetting at the line length keeps lines below it, so the substring in draw
                    // stays in range.
                    this.lines = 0;
                    this.chars++;
                }
            }
        }
    }

    public void draw(Graphics g) {
        
        int y = top;
        for (int i = 0; i < this.chars; i++) {
            this.font.drawText(g, this.textLines[i], this.textX, y + (GameManager.lineHeight * i), 0);
        }
        if (this.chars < this.textLines.length) {
            this.font.drawText(g, this.textLines[this.chars].substring(0, this.lines), this.textX, y + (this.chars * GameManager.lineHeight), 0);
        }
    }

    public void drawAligned(Graphics g, int align) {
        int y = top;
        // Align 2 centres each line on half of maxWidth. Other values draw left-aligned, as draw
        // does.
        if (align == 2) {
            Font fnt;
            String line;
            int x;
            for (int i = 0; i < this.chars; i++) {
                fnt = this.font;
                line = this.textLines[i];
                x = this.textX;
                fnt.drawText(g, line, (this.maxWidth / 2) + x, y + (GameManager.lineHeight * i), 2);
            }
            if (this.chars < this.textLines.length) {
                fnt = this.font;
                line = this.textLines[this.chars].substring(0, this.lines);
                x = this.textX;
                fnt.drawText(g, line, (this.maxWidth / 2) + x, y + (this.chars * GameManager.lineHeight), 2);
            }
            return;
        }
        for (int i = 0; i < this.chars; i++) {
        	this.font.drawText(g, this.textLines[i], this.textX, y + (GameManager.lineHeight * i), 0);
        }
        if (this.chars < this.textLines.length) {
        	this.font.drawText(g, this.textLines[this.chars].substring(0, this.lines), this.textX, y + (this.chars * GameManager.lineHeight), 0);
        }
    }
}
