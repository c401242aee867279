/*
 * Shows a timed speech bubble above an anchor point, with its text split on newlines into pages
 * shown one at a time. showText and showPortraits set the width, restart the slide-in and lay out
 * the first page; layoutText or layoutPortraits wrap the current page, size the bubble and set its
 * expiry time. Callers poll advance to turn pages after expiry, update shrinks the slide-in offset
 * each frame, and paint draws only when GameScreen reports the bubble near the player.
 */
package app.dialog;

import app.battle.GameScreen;
import app.game.GameManager;
import app.ui.HudOverlay;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.ObjectList;
import game.entity.GameItem2;

public class SpeechBubble extends HudOverlay {
    public static Image[] frames = new Image[2];
    public int anchorX;
    public int anchorY;
    public int fadeTimer;
    public int height;
    public int width;
    public String[] lines;
    public int style = 0;
    public int lineIndex;
    public String[] rawLines;
 
    boolean hasPortraits = false;
    ObjectList portraits;
    long expireTime;
    int maxWidth;
    int[] colors;
    Image icon;
    int durationSeconds;
    int[][] portraitOffsets;

 
	public SpeechBubble() {

        this.anchorX = GameManager.halfWidth;
        this.anchorY = GameManager.halfHeight;
        this.portraits = new ObjectList();
        this.maxWidth = 100;
        this.lineIndex = 0;
        // colors[0] draws the outer border and colors[1] the fill.
        this.colors = new int[]{-14671840, -789515};
	}

    /**
     * The bubble width is the measured text width, clamped to 20..100 px.
     */
    public void showText(String text, Image icon, int dur) {
        this.hasPortraits = false;
        this.durationSeconds = dur;
        text = text.trim();
        width = Font.TextWrap.measure(text);
        if (width > 100) {
            width = 100;
        } else if (width < 20) {
            width = 20;
        }
        // fadeTimer starts the bubble 20 px low; update removes 2 per frame, so it rises into
        // place over 10 frames.
        this.fadeTimer = 20;
        rawLines = Font.split(text, "\n");
        this.lineIndex = 0;
        this.icon = icon;
        layoutText();
    }

    public void showPortraits(String text, ObjectList units, int dur) {
    	hasPortraits = true;
    	portraits = units;
        this.durationSeconds = dur;
        text = text.trim();
        width = Font.TextWrap.measure(text);
        // Same clamp as showText, but the upper bound is maxWidth, which the constructor sets to
        // 100.
        if (width > maxWidth) {
            width = maxWidth;
        } else {
            if (width < 20) {
                width = 20;
            }
        }
        this.fadeTimer = 20;
        this.rawLines = Font.split(text, "\n");
        this.lineIndex = 0;
        layoutPortraits();
    }

    public void layoutText() {
        this.lines = Font.TextWrap.wrap(rawLines[lineIndex], width);
        // Four or more wrapped lines trigger a rewrap at the full maxWidth to reduce the line
        // count.
        if (this.lines.length >= 4) {
            width = maxWidth;
            this.lines = Font.TextWrap.wrap(rawLines[lineIndex], width);
        }
        this.height = this.lines.length * GameManager.lineHeight;
        // An icon below the text widens the bubble when it is narrower than the icon and adds the
        // icon's height plus 10 px.
        if (this.icon != null) {
            if (width < this.icon.getWidth()) {
                width = this.icon.getWidth() + 20;
            }
            if (this.height < (this.lines.length * GameManager.lineHeight) + this.icon.getHeight()) {
                this.height = (this.lines.length * GameManager.lineHeight) + this.icon.getHeight() + 10;
            }
        }
        // A duration of 0 picks a default: 2 s for up to two lines, 4 s for more.
        if (this.durationSeconds == 0) {
            if (this.lines.length <= 2) {
                this.expireTime = GameManager.lastTimeMillis + 2000;
            } else {
                this.expireTime = GameManager.lastTimeMillis + 4000;
            }
        } else {
            this.expireTime = GameManager.lastTimeMillis + ((long) (this.durationSeconds * 1000));
        }
    }

    public void layoutPortraits() {
        this.lines = Font.TextWrap.wrap(rawLines[lineIndex], width);
        this.height = this.lines.length * GameManager.lineHeight;
        // Portraits take a 20 px strip under the text, 20 px apiece; the bubble widens to fit them
        // but stays at least 10 px narrower than the screen.
        if (portraits.size() > 0) {
            this.height = (this.lines.length * GameManager.lineHeight) + 20;
            int w = portraits.size() * 20;
            if (w > width) width = w;
            if(width > GameManager.screenWidth - 10) width = GameManager.screenWidth - 10; 
            portraitOffsets = Log.newGrid(portraits.size(), 2);
            for (int i = 0; i < portraits.size(); i++) {
            	GameItem2 m = (GameItem2) 
        			this.portraits.get(i);
            	if(m != null) {
            		// Offsets centre the row on the anchor: with 3 portraits they are -30, -10 and
            		// 10, each placed 2 px below the text.
            		portraitOffsets[i][0] = (i * 20) - ((portraits.size() * 20) / 2);
            		portraitOffsets[i][1] = (this.lines.length * GameManager.lineHeight)+2;
            	}
            }
        }
        // Default portrait-page durations are 3 s and 6 s, longer than plain text pages.
        if (this.durationSeconds == 0) {
            if (this.lines.length <= 2) {
                this.expireTime = GameManager.lastTimeMillis + 3000;
            } else {
                this.expireTime = GameManager.lastTimeMillis + 6000;
            }
        } else {
            this.expireTime = GameManager.lastTimeMillis + ((long) (this.durationSeconds * 1000));
        }
    }

    @Override
    public void update() {
        if (this.fadeTimer > 0) {
            this.fadeTimer -= 2;
        }
    }

    @Override
    public void paint(Graphics g) {
        if (GameScreen.isNearPlayer(this.anchorX, this.anchorY, this.width, this.height)) {
            drawBubble(g);
        }
    }

    public void setAnchor(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }
    public void setLine(int line) {
        // Only indexes below the last page index are accepted; any other value leaves the page
        // unchanged.
        if (this.rawLines != null && line < this.rawLines.length - 1) {
            this.lineIndex = line;
            layoutText();
        }
    }

    //moves to the next line once the current one has expired; true when nothing is left
    public boolean advance() {
        boolean done = false;
        if (expireTime 
        - GameManager.lastTimeMillis	
					 <= 0 && this.durationSeconds != -1) {
            // A bubble with no pages counts as finished.
            if (this.rawLines == null || this.lineIndex >= this.rawLines.length - 1) {
                done = true;
            } else {
                this.lineIndex++;
                if (this.hasPortraits) {
                    layoutPortraits();
                } else {
                    layoutText();
                }
                this.fadeTimer = 20;
            }
        }
        return done;
    }

    public void drawBubble(Graphics g) {
        try {
            // left holds the bubble's left edge. The bottom sits 10 px above the anchor, plus the
            // fade offset.
            int top = ((this.anchorY - this.height) + this.fadeTimer) - 10;
            int left = this.anchorX - (this.width / 2);
            g.setColor(this.colors[0]);
            // Two overlapping rectangles per colour make a border with notched corners; the fill
            // pair is 1 px smaller so the outer colour shows as an outline.
            g.fillRect(left - 3, top, this.width + 6, this.height);
            g.fillRect(left, top - 3, this.width, this.height + 6);
            g.setColor(this.colors[1]);
            g.fillRect(left, top - 2, this.width, this.height + 4);
            g.fillRect(left - 2, top, this.width + 4, this.height);
            // Rounded corners are 3x3 tiles cut from a vertical strip in frames[0], at rows 0, 3,
            // 9 and 6 for top-left, top-right, bottom-left and bottom-right.
            g.drawRegion(frames[0], 0, 0, 3, 3, 0, left - 3, top - 3, 0);
            g.drawRegion(frames[0], 0, 3, 3, 3, 0, (left + this.width) - 0, top - 3, 0);
            g.drawRegion(frames[0], 0, 9, 3, 3, 0, left - 3, (top + this.height) - 0, 0);
            g.drawRegion(frames[0], 0, 6, 3, 3, 0, (left + this.width) - 0, (top + this.height) - 0, 0);
            // Style 1 draws the tail above the bubble using a transformed region of frames[1]; any
            // other style draws it plainly below.
            if (this.style == 1) {
                g.drawRegion(frames[1], 0, 0, 7, 7, 3, ((this.width / 2) + left) - 3, top - 9, 0);
            } else {
                g.drawImage(frames[1], ((this.width / 2) + left) - 3, (this.height + top) + 2, 0);
            }
            for (int i = 0; i < this.lines.length; i++) {
                // Each line is centred horizontally (anchor 2) on the bubble's middle.
                Font.TextWrap.drawText(g, this.lines[i], (this.width / 2) + left, top + (GameManager.lineHeight * i), 2);
            }
            if (this.icon != null) {
                g.drawImage(this.icon, ((this.width / 2) + left) - (this.icon.getWidth() / 2), ((this.lines.length * GameManager.lineHeight) + top) + 5, 0);
            }
            if(hasPortraits) {
            for (int i = 0; i < portraits.size(); i++) {
                GameItem2 m = (GameItem2)
                        this.portraits.get(i);
            	if(m != null) {
            		int ax = this.anchorX + portraitOffsets[i][0];
            		int ay = top + portraitOffsets[i][1];
            		m.drawItem(g,
            	ax,
            	ay,
            	Image.width(uiSprites[4].data),
            	true, true
            		);
            			// The slot frame sprite is drawn over each portrait.
            			g.drawImage(uiSprites[4], ax, ay, 0);
            	}
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
