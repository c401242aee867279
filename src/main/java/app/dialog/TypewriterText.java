/*
 * Wraps text to a width and reveals it two characters per tick. start wraps the text and resets
 * the counters, tick advances the reveal, draw and drawAligned show the finished lines plus the
 * visible part of the current one, isDone reports when every line is shown, and skipToEnd jumps to
 * the end or rewinds. tick does nothing until start has set active.
 */
package app.dialog;

import app.game.GameManager;
import app.util.Font;
import app.util.Graphics;

/**
 * Reveals wrapped text a few characters at a time. shownLines counts fully shown lines and
 * shownChars counts the shown characters of the line in progress.
 */
public class TypewriterText {
	Font font;
    public int reserved;
    public int counter;
    public int top;
    public int shownLines;
    public int originX;
    public int left;
    public String[] textLines;
    public int textX;
    public boolean active = false;
    public int shownChars;

    /**
     * The wrap width is capped at 10 px less than the screen width; text starts at x.
     */
    public void start(String text, int originX, int x, int y, int w, Font font) {
        this.font = font;
        this.originX = originX;
        this.left = x;
        this.top = y;
        this.counter = 0;
        this.maxWidth = w;
        if (this.maxWidth > GameManager.screenWidth - 10) {
            this.maxWidth = GameManager.screenWidth - 10;
        }
        this.textLines = font.wrap(text, this.maxWidth);
        textX = this.left;

        this.active = true;
        this.shownChars = 0;
        this.shownLines = 0;
    }

    public int maxWidth;

	public boolean isDone() {
		return this.shownLines >= this.textLines.length;
	}

    //shows the whole text at once, or rewinds when it is already shown
    public boolean skipToEnd() {
        // Returns true only when it rewinds an already complete text.
        boolean result = false;
        if (this.shownLines < this.textLines.length) {
            this.shownLines = this.textLines.length;
            this.shownChars = 0;
        } else {
            this.shownLines = 0;
            this.shownChars = 0;
            result = true;
        }
        return result;
    }

    //reveals two more characters of the current line
    public void tick() {
        if (this.active) {
            if (this.shownLines < this.textLines.length) {
                // Example: for a 5-character line, shownChars goes 2, 4, then 6 moves on to the
                // next line, so the line goes from 4 visible characters to fully shown.
                this.shownChars += 2;
                if (this.shownChars >= this.textLines[this.shownLines].length()) {
                    // Resetting at the line length keeps shownChars below it, so the substring in
                    // draw stays in range.
                    this.shownChars = 0;
                    this.shownLines++;
                }
            }
        }
    }

    /**
     * Finished lines are drawn from the top at lineHeight spacing, then the current line up to
     * shownChars.
     */
    public void draw(Graphics g) {
        
        int y = top;
        for (int i = 0; i < this.shownLines; i++) {
            this.font.drawText(g, this.textLines[i], this.textX, y + (GameManager.lineHeight * i), 0);
        }
        if (this.shownLines < this.textLines.length) {
            this.font.drawText(g, this.textLines[this.shownLines].substring(0, this.shownChars), this.textX, y + (this.shownLines * GameManager.lineHeight), 0);
        }
    }

    public void drawAligned(Graphics g, int align) {
        int y = top;
        // Alignment 2 centres every line on textX + maxWidth / 2; any other value draws
        // left-aligned, the same as draw.
        if (align == 2) {
            for (int i = 0; i < this.shownLines; i++) {
                this.font.drawText(g, this.textLines[i], (this.maxWidth / 2) + this.textX, y + (GameManager.lineHeight * i), 2);
            }
            if (this.shownLines < this.textLines.length) {
                this.font.drawText(g, this.textLines[this.shownLines].substring(0, this.shownChars), (this.maxWidth / 2) + this.textX, y + (this.shownLines * GameManager.lineHeight), 2);
            }
            return;
        }
        for (int i = 0; i < this.shownLines; i++) {
        	this.font.drawText(g, this.textLines[i], this.textX, y + (GameManager.lineHeight * i), 0);
        }
        if (this.shownLines < this.textLines.length) {
        	this.font.drawText(g, this.textLines[this.shownLines].substring(0, this.shownChars), this.textX, y + (this.shownLines * GameManager.lineHeight), 0);
        }
    }
}
