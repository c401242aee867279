/*
 * Models a clickable on-screen button with a label, an optional sprite or item icon, a position
 * and an action. Callers build one with a constructor and then a configure method. Each frame they
 * call render, which runs updateTimer and counts down the click cooldown before drawing, and a
 * hit-test method such as checkClick. The hit test sets hovered and state from GameManager's
 * shared touch arrays and calls activate on a held touch. activate either runs the handler or
 * passes actionType and actionArg to the first receiver that exists; timers and lifetime switch
 * enabled on and off.
 */
package app.dialog;

import app.battle.GameScreen;
import app.game.GameManager;
import app.ui.HudOverlay;
import app.ui.SpriteSheet;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.SoundManager;
import game.entity.GameItem2;
import game.entity.Player;

/**
 * UI widget/button with hover states, click handling, and sprite/text rendering.
 */
public class Widget {

	/**
	 * Starting size for label buttons; the label constructors widen the width when the label needs
	 * more room, but never shrink it.
	 */
	public static int defaultWidth = 60;
	public static int defaultHeight = 20;

	// Lifetime (tick-based expiration)
	public long lifetime;

	// Text / Label
	public String label;
	/**
	 * Only set when configureText wraps the text into two or more lines; while null, the single
	 * label is drawn vertically centred instead.
	 */
	public String[] lines; // wrapped text lines
	public Font font;
	public int textWidth;
	public int textOffsetX;
	public int textOffsetY;

	// Sprite
	public SpriteSheet sprite;
	public SpriteSheet altSprite;
	/**
	 * Frame indices used by drawIcon for the normal and alternate sheets; only configureDualSprite
	 * sets them.
	 */
	int spriteNormal;
	int spriteAlt;
	public int spriteWidth;
	public int spriteHeight;
	/**
	 * First frame and frame span used by drawSpriteFrame and drawSprite; frameCount is used as a
	 * modulus there, so those paths need it nonzero.
	 */
	public int baseFrame;
	public int frameCount;

	// Dimensions
	public int width;
	public int height;
	public int padding;

	// Position
	public int posX;
	/**
	 * Both start at -1, and isPlaced counts the widget as positioned only when both are positive
	 * or the placed flag is set.
	 */
	public int posY;

	// State
	public int state;
	/**
	 * Set to 5 by activate and decreased by one on each render, so it counts down rendered frames.
	 */
	public int cooldown;

	// Style
	public int alignment;
	/**
	 * 2 (the constructor default) puts icon and text on the same centre point, 1 puts the icon
	 * right of the text, and any other value puts it left.
	 */
	public int tag;
	public int iconMode;

	// State flags
	public boolean hovered;
	public boolean framed;
	public boolean plainIcon;
	/**
	 * While set, drawLabel skips drawing for 4 of every 20 frames.
	 */
	public boolean blinking;
	public boolean placed;
	public boolean enabled;

	// Action
	public int actionType;
	/**
	 * When non-null, activate runs it and ignores actionType and actionArg entirely.
	 */
	public Bitmap handler;
	public int actionArg;
	public HudOverlay dispatcher;
	public String text;

	// Timer
	public long expireTime;
	boolean timed;
	boolean showTimer;
	String baseLabel;
	String altText;
	/**
	 * Whole seconds left, truncated toward zero by integer division in updateTimer.
	 */
	private int remainingSeconds;

	// Icon
	public GameItem2 linkedIcon;

	// Offset
	public int offsetX;
	public int offsetY;

	/**
	 * Leaves width, height and label unset, but sets font, which the label constructors need
	 * before they measure the label.
	 */
	public Widget() {
		this.text = "";
		this.actionArg = -1;
		this.hovered = false;
		this.blinking = false;
		this.posX = -1;
		this.posY = -1;
		this.tag = 0;
		this.framed = true;
		this.plainIcon = true;
		this.enabled = true;
		this.placed = false;
		this.timed = false;
		this.padding = 0;
		this.alignment = 2;
		this.font = Font.defaultFont;
	}

	public Widget(String label, int actionType) {
		this();
		this.label = label;
		this.baseLabel = label;
		this.actionType = actionType;
		this.width = defaultWidth;
		// Example: with the default width 60 and a label measuring 56 pixels, 60 < 66, so the
		// width becomes 66.
		if (this.width < font.stringWidth(label) + 10) {
			this.width = font.stringWidth(label) + 10;
		}
		this.height = defaultHeight;
		this.placed = false;
	}

	public Widget(String label, int actionType, int actionArg) {
		this();
		this.label = label;
		this.baseLabel = label;
		this.actionType = actionType;
		this.actionArg = actionArg;
		this.width = defaultWidth;
		if (this.width < font.stringWidth(label) + 10) {
			this.width = font.stringWidth(label) + 10;
		}
		this.height = defaultHeight;
		this.placed = false;
	}

	public Widget(String label, int actionType, int actionArg, HudOverlay dispatcher) {
		this();
		this.label = label;
		this.baseLabel = label;
		this.actionType = actionType;
		this.actionArg = actionArg;
		this.dispatcher = dispatcher;
		this.width = defaultWidth;
		if (this.width < font.stringWidth(label) + 10) {
			this.width = font.stringWidth(label) + 10;
		}
		this.height = defaultHeight;
		this.placed = false;
	}

	public Widget(String label, int actionType, HudOverlay dispatcher) {
		this();
		this.label = label;
		this.baseLabel = label;
		this.actionType = actionType;
		this.dispatcher = dispatcher;
		this.width = defaultWidth;
		if (this.width < font.stringWidth(label) + 10) {
			this.width = font.stringWidth(label) + 10;
		}
		this.height = defaultHeight;
		this.placed = false;
	}

	public Widget(String label, Bitmap handler) {
		this();
		this.label = label;
		this.baseLabel = label;
		this.handler = handler;
		this.width = defaultWidth;
		if (this.width < font.stringWidth(label) + 10) {
			this.width = font.stringWidth(label) + 10;
		}
		this.height = defaultHeight;
		this.placed = false;
	}

	public void setOffsetX(int x) {
		this.offsetX = x;
	}

	public void setOffsetY(int y) {
		this.offsetY = y;
	}

	/**
	 * Updates the timer state, disabling the widget when the expiration time has not been reached
	 * <p>
	 * Called each frame; if current time has not yet reached expireTime, the widget is disabled and
	 * shows a countdown. Once expired, the widget is re-enabled with its original label
	 */
	public void updateTimer() {
		// Without a started timer the lifetime check below is skipped as well, since it sits after
		// this return.
		if (!this.timed) {
			return;
		}
		// Compares by subtraction of millisecond times. Example: expireTime 10000 and now 7500
		// give -2500, so the widget is disabled, remainingSeconds is 2500/1000 = 2, and with
		// showTimer a label "Go" becomes "Go 2s".
		if (GameManager.lastTimeMillis - expireTime < 0L) {
			this.setEnabled(false);
			this.remainingSeconds = (int) ((expireTime - GameManager.lastTimeMillis) / 1000L);
			if (this.showTimer) {
				this.label = baseLabel + " " + remainingSeconds + "s";
			}
			// Forcing hovered makes the frame draw in its pressed look for the whole countdown.
			this.hovered = true;
		} else {
			// On expiry the alternate text, when one was given, replaces the original label.
			this.label = this.baseLabel;
			if (this.altText != null) {
				this.label = this.altText;
			}
			this.setEnabled(true);
		}
		// Runs after the timer branch, so it can override the enabled value set there; the widget
		// stays disabled until Player.currentTick reaches lifetime.
		if (lifetime > 0L) {
			if (Player.currentTick < lifetime) {
				this.setEnabled(false);
				this.hovered = true;
			} else {
				this.setEnabled(true);
			}
		}
	}

	public void setLifetime(int ticks) {
		this.lifetime = ticks;
	}

	/**
	 * With seconds 0, expireTime equals the current time, so the next updateTimer sees a
	 * difference of 0, takes the expiry branch and shows alternateLabel at once.
	 */
	public void startTimerWithText(int seconds, String alternateLabel) {
		this.timed = true;
		this.showTimer = true;
		this.expireTime = GameManager.lastTimeMillis + seconds * 1000;
		this.altText = alternateLabel;
		if (seconds > 0) {
			this.setEnabled(false);
		} else {
			this.setEnabled(true);
		}
	}

	/** Starts a countdown timer; the widget is disabled until the timer expires */
	public void startTimer(int seconds) {
		this.timed = true;
		this.showTimer = false;
		this.expireTime = GameManager.lastTimeMillis + seconds * 1000;
		this.altText = null;
		if (seconds > 0) {
			this.setEnabled(false);
		} else {
			this.setEnabled(true);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setFramed(boolean framed) {
		this.framed = framed;
	}

	public void setPlainIcon(boolean plainIcon) {
		this.plainIcon = plainIcon;
	}

	/**
	 * Measures and wraps with HudOverlay.fontFor(0, 0), not this.font. Wrapping uses width - 8,
	 * and height only grows. Example: three lines at lineHeight 12 need at least 3*12+6 = 42.
	 */
	public void configureText(int x, int y, int w, int h, String text) {
		this.label = text;
		this.baseLabel = text;
		this.posX = x;
		this.posY = y;
		this.width = w;
		this.height = h;
		this.setFramed(true);
		this.setPlainIcon(true);
		this.setEnabled(true);
		this.textWidth = HudOverlay.fontFor(0, 0).stringWidth(text);
		this.lines = HudOverlay.fontFor(0, 0).wrapText(text, this.width - 8);
		if (this.lines.length < 2) {
			this.lines = null;
		} else if (this.height < this.lines.length * GameManager.lineHeight + 6) {
			this.height = this.lines.length * GameManager.lineHeight + 6;
		}
		this.placed = true;
	}

	/**
	 * Reads this.label, so a label must already be set. With showAsSprite, width is frameWidth +
	 * textWidth + 14 and plainIcon is true, so render draws the label beside the icon; otherwise
	 * render draws only the sprite frame.
	 */
	public void configureSprite(SpriteSheet sheet, int frameCount, int baseFrame, int alignment, int padding, int iconMode, boolean showAsSprite) {
		this.textWidth = font.stringWidth(this.label);
		this.sprite = sheet;
		this.spriteWidth = sprite.frameWidth;
		this.spriteHeight = sprite.frameHeight;
		if (showAsSprite) {
			this.width = sprite.frameWidth + textWidth + 10 + 4;
		} else {
			this.width = sprite.frameWidth;
		}
		if (sprite != null && this.height < sprite.frameHeight + 6) {
			this.height = sprite.frameHeight + 6;
		}
		this.frameCount = frameCount;
		this.baseFrame = baseFrame;
		this.alignment = alignment;
		this.padding = padding;
		this.iconMode = iconMode;
		this.setFramed(true);
		this.setPlainIcon(showAsSprite);
		this.setEnabled(true);
		this.placed = true;
	}

	/**
	 * The 20x20 size is provisional; drawLabel replaces spriteWidth once the item's overlay image
	 * is available.
	 */
	public void configureIcon(GameItem2 item, int alignment) {
		this.linkedIcon = item;
		this.spriteWidth = 20;
		this.spriteHeight = 20;
		this.padding = 4;
		this.textWidth = font.stringWidth(this.label);
		this.alignment = alignment;
		this.setFramed(true);
		this.setEnabled(true);
		this.placed = true;
	}

	/**
	 * Takes the size from the sheet's frame and measures the text with Font.secondaryFont; enabled
	 * and plainIcon keep their earlier values.
	 */
	public void configureSpriteWithText(int x, int y, String text, SpriteSheet sheet, int frameCount, int baseFrame) {
		this.label = text;
		this.baseLabel = text;
		this.posX = x;
		this.posY = y;
		this.sprite = sheet;
		this.width = this.spriteWidth = sprite.frameWidth;
		this.height = this.spriteHeight = sprite.frameHeight;
		this.frameCount = frameCount;
		this.baseFrame = baseFrame;
		this.textWidth = Font.secondaryFont.stringWidth(text);
		this.setFramed(true);
		this.placed = true;
	}

	/**
	 * The two sheets and frames are only read by drawIcon, which picks between them using the
	 * iconMode stored here.
	 */
	public void configureDualSprite(int x, int y, int w, int h, SpriteSheet sheet, int normalFrame, SpriteSheet altSheet, int altFrame, byte iconMode) {
		this.label = "";
		this.baseLabel = "";
		this.posX = x;
		this.posY = y;
		this.sprite = sheet;
		this.spriteNormal = normalFrame;
		this.altSprite = altSheet;
		this.spriteAlt = altFrame;
		this.spriteWidth = w;
		this.width = w;
		this.spriteHeight = h;
		this.height = h;
		this.setFramed(true);
		this.setEnabled(true);
		this.iconMode = iconMode;
		this.placed = true;
	}

	public void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
		this.placed = true;
	}

	/**
	 * Plays the click sound and reroutes the touch state, then dispatches to the handler or to the
	 * first available receiver.
	 */
	public void activate() {
		// This captcha check runs before the enabled test, so even a disabled widget triggers it.
		// Before a character is chosen (login screen) there is no player to check.
		if (GameScreen.player != null && GameScreen.player.captchaActive && (GameScreen.player.summon == null || GameScreen.player.summon.dead)) {
			GameScreen.player.checkAutoAttack();
		}
		// A disabled widget, including one under a running timer, gets no cooldown, sound or
		// dispatch.
		if (!this.enabled) {
			return;
		}
		this.cooldown = 5;
		// After the handler runs, the drag flag, held keys and touches are cleared, so the same
		// press is not read again by other widgets.
		if (handler != null) {
			handler.run();
			GameManager.touchDragged[0] = false;
			GameManager.resetKeyHeld();
			GameManager.resetTouchAll();
			SoundManager.play(-1, -1, 39, SoundManager.clickSound);
		} else {
			SoundManager.play(-1, -1, 39, SoundManager.clickSound);
			// Receivers are tried in order: dispatcher, current dialog, paused main menu,
			// secondary dialog, then the current handler. Only the first two branches also reset
			// the touch state.
			if (dispatcher != null) {
				dispatcher.onPointerDrag(actionType, actionArg);
				GameManager.touchDragged[0] = false;
				GameManager.resetKeyHeld();
				GameManager.resetTouchAll();
			} else if (GameManager.currentDialog != null) {
				GameManager.currentDialog.onPointerDown(actionType, actionArg);
				GameManager.touchDragged[0] = false;
				GameManager.resetKeyHeld();
				GameManager.resetTouchAll();
			} else if (MainMenu.paused) {
				MainMenu.getInstance().onPointerDown(actionType, actionArg);
			} else if (GameManager.secondaryDialog != null) {
				GameManager.secondaryDialog.onPointerDown(actionType, actionArg);
			} else {
				GameManager.currentHandler.onPointerDown(actionType, actionArg);
			}
		}
	}

	public void setBlinking(boolean blinking) {
		this.blinking = blinking;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Must run once per frame for the timer and cooldown to advance, since both are updated here
	 * rather than in the hit tests.
	 */
	public void render(Graphics g, int defaultX, int defaultY) {
		updateTimer();
		if (cooldown > 0) {
			cooldown--;
		}
		// Placed widgets draw at their own position; others use the caller's default coordinates.
		if (isPlaced()) {
			if (framed) {
				drawFrame(g, posX, posY);
			} else {
				drawEmpty(g, posX, posY);
			}
			if (!plainIcon) {
				drawSpriteFrame(g, posX, posY, iconMode);
			} else {
				drawLabel(g, posX, posY);
			}
		} else {
			if (framed) {
				drawFrame(g, defaultX, defaultY);
			} else {
				drawEmpty(g, defaultX, defaultY);
			}
			if (!plainIcon) {
				drawSpriteFrame(g, defaultX, defaultY, iconMode);
			} else {
				drawLabel(g, defaultX, defaultY);
			}
		}
	}

	/** Draws the icon (sprite or linked item) next to the label text; hidden during the blink phase */
	public void drawLabel(Graphics g, int x, int y) {
		// frameCounter % 20 ranges 0 to 19, and values 16 to 19 hide the contents, giving a
		// 4-frame blink in every 20.
		if (!blinking || GameManager.frameCounter % 20 <= 15) {
			int pressOffsetX;
			if (hovered) {
				pressOffsetX = 1;
			} else {
				pressOffsetX = 0;
			}
			int pressOffsetY;
			if (hovered) {
				pressOffsetY = 1;
			} else {
				pressOffsetY = 0;
			}
			// Example for the default left-icon layout: width 80, x 10, spriteWidth 16, label 40
			// wide gives textX 60 and iconX 60 - 20 - 20 = 20.
			int textX = width / 2 + x + (spriteWidth + 4) / 2 + pressOffsetX;
			int iconX = textX - font.stringWidth(label) / 2 - (spriteWidth + 4);
			if (alignment == 2) {
				textX = pressOffsetX + (width / 2 + x);
				iconX = textX - spriteWidth / 2;
			} else if (alignment == 1) {
				textX = pressOffsetX + (width / 2 + x - (spriteWidth + 4) / 2);
				iconX = textX + (font.stringWidth(label) + 4) / 2;
			}
			if (sprite != null) {
				drawSpriteFrame(g, iconX, height / 2 + y - spriteWidth / 2 + padding + pressOffsetY, iconMode);
			} else if (linkedIcon != null) {
				linkedIcon.drawLevelBadge(g, iconX, height / 2 + y + pressOffsetY, 0, 0, (byte) 7);
				// resolve the real icon width once the item's image is known
				if (spriteWidth == 20 && linkedIcon.getOverlaySprite() != null && linkedIcon.getOverlaySprite().image != null) {
					spriteWidth = Image.getWidth(linkedIcon.getOverlaySprite().image);
					if (spriteWidth == 20) {
						spriteWidth = 21;
					}
				}
			}
			// Wrapped lines start 3 pixels below the top and step down by lineHeight; the single
			// label is centred vertically instead.
			if (lines != null) {
				for (int i = 0; i < lines.length; i++) {
					font.drawAligned(g, lines[i], textX, y + 3 + GameManager.lineHeight * i + pressOffsetY, 2);
				}
			} else if (label != null) {
				font.drawAligned(g, label, textX, height / 2 + y - GameManager.lineHeight / 2 + pressOffsetY, 2);
			}
		}
	}

	/**
	 * Unlike drawLabel, ignores any icon. Alignment 2 centres the text, 1 anchors it 4 pixels from
	 * the right edge, and other values anchor it 4 pixels from the left; the same alignment code
	 * is passed on to drawAligned.
	 */
	public void drawLabelAligned(Graphics g, int x, int y, int textOffsetX, int alignment) {
		if (framed) {
			drawFrame(g, x, y);
		} else {
			drawEmpty(g, x, y);
		}
		int textX;
		if (alignment == 2) {
			textX = width / 2 + x;
		} else if (alignment == 1) {
			textX = width + x - 4;
		} else {
			textX = x + 4;
		}

		if (hovered) {
			textX++;
			y++;
		}
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				font.drawAligned(g, lines[i], textOffsetX + textX, y + 3 + GameManager.lineHeight * i, alignment);
			}
			return;
		}
		int textY = y + height / 2 - font.getHeight() / 2;
		if (label != null) {
			font.drawAligned(g, label, textOffsetX + textX, textY, alignment);
			return;
		}

	}

	/** Renders the text content while the widget is hovered */
	public void drawText(Graphics g, int x, int y, int color) {
		// state is 1 only while a hover test finds the pointer inside the widget, and text starts
		// as an empty string, so nothing draws until both hold.
		if (state != 1 || text.length() <= 0) {
			return;
		}
		HudOverlay.drawTextWithFont(g, text, x + textOffsetX, y + textOffsetY, color, (byte) 0);
	}

	/** Draws a single sprite frame, offset from the base frame by the given step */
	public void drawSprite(Graphics g, int x, int y, int anchor, byte flags) {
		// Example: baseFrame 4, frameCount 3 and flags 5 give frame 4 + 5 % 3 = 6.
		sprite.drawFrame(baseFrame + flags % frameCount, x, y, 0, anchor, g);
	}

	/** Draws the icon with an optional one-pixel offset while hovered */
	public void drawIcon(Graphics g, int x, int y, boolean applyHoverOffset, int iconMode) {
		// The iconMode parameter only chooses the anchor point and anchor code. The field iconMode
		// chooses the frame: 0 alternates sheets every 10 frames, 1 shows the alternate sheet
		// while hovered, and 3 flashes baseFrame during frames 16 to 19 of each 20. Nothing draws
		// unless both sheets are set.
		if (framed) {
			drawFrame(g, x, y);
		}
		int centerY = y + height / 2;
		int alignment;
		if (iconMode == 0) {
			alignment = 6;
		} else if (iconMode == 1) {
			x += width;
			alignment = 10;
		} else if (iconMode == 2) {
			x += width / 2;
			alignment = 3;
		} else {
			alignment = 0;
		}
		if (applyHoverOffset && hovered) {
			x++;
			centerY++;
		}
		if (sprite != null && altSprite != null) {
			if (this.iconMode == 0) {
				if (GameManager.frameCounter % 20 < 10) {
					altSprite.drawFrame(spriteAlt, x, centerY, 0, alignment, g);
				} else {
					sprite.drawFrame(spriteNormal, x, centerY, 0, alignment, g);
				}
			} else if (this.iconMode == 1) {
				if (hovered) {
					altSprite.drawFrame(spriteAlt, x, centerY, 0, alignment, g);
				} else {
					sprite.drawFrame(spriteNormal, x, centerY, 0, alignment, g);
				}
			} else if (this.iconMode == 3) {
				if (GameManager.frameCounter % 20 > 15) {
					sprite.drawFrame(baseFrame, x, centerY, 0, alignment, g);
				}
			} else {
				sprite.drawFrame(spriteNormal, x, centerY, 0, alignment, g);
			}
		}
	}

	/** Draws the current sprite frame according to the given icon mode */
	public void drawSpriteFrame(Graphics g, int x, int y, int iconMode) {
		if (sprite == null) {
			return;
		}
		if (iconMode == 0) {
			// Advances one frame every 3 ticks. Example: frameCounter 10 and frameCount 4 give 10
			// / 3 % 4 = 3, so baseFrame + 3 is drawn.
			sprite.drawFrame(baseFrame + GameManager.frameCounter / 3 % frameCount, x, y, 0, 0, g);
		} else if (iconMode == 1) {
			// Since state is 0 or 1, a hovered widget shows the frame after baseFrame.
			int frame = state + baseFrame;
			if (frame > frameCount) {
				frame = baseFrame - 1;
			}
			sprite.drawFrame(frame, x, y, 0, 0, g);
		} else if (iconMode == 3) {
			if (GameManager.frameCounter % 20 > 15) {
				sprite.drawFrame(baseFrame, x, y, 0, 0, g);
			}
		} else {
			sprite.drawFrame(baseFrame, x, y, 0, 0, g);
		}
	}

	/** Updates hover state based on pointer position and touch state */
	public void updateHover(int x, int y, int width, int height) {
		// With no touch down or moving, hover is cleared no matter where the pointer last was.
		if (!GameManager.touchDown[0] && !GameManager.touchMoved[0]) {
			state = 0;
			hovered = false;
		} else if (GameManager.isPointInRect(x - offsetX, y - offsetY, width, height, 0)) {
			hovered = true;
			state = 1;
		} else {
			state = 0;
			hovered = false;
		}
	}

	/** Checks if the pointer clicked on this widget and activates it */
	public void checkClick() {
		if (!isPlaced()) {
			return;
		}
		// Pads the hit area by 3 pixels on each side. Example: a 60x20 widget at (100, 50) tests
		// (97, 47) with size 66x26.
		updateHover(posX - 3, posY - 3, width + 6, height + 6);
		// Clearing the drag flag and state after activation keeps one press from firing again on
		// the next frame.
		if (GameManager.isTouchHeld(posX - 3 - offsetX, posY - 3 - offsetY, width + 6, height + 6, 0)) {
			activate();
			GameManager.touchDragged[0] = false;
			state = 0;
			hovered = false;
		}
	}

	/** Checks click with an offset applied to the hit area */
	public void checkClickOffset(int offsetX, int offsetY) {
		// Treats posX and posY as the widget's centre; the area tested is exactly width by height,
		// shifted by the given offsets.
		if (!isPlaced()) {
			return;
		}
		if (!GameManager.touchDown[0] && !GameManager.touchMoved[0]) {
			state = 0;
		} else if (GameManager.isPointInRect(posX - width / 2 - 3 - offsetX, posY - height / 2 - 3 - offsetY, width, height, 0)) {
			state = 1;
		} else {
			state = 0;
		}
		if (GameManager.isTouchHeld(posX - width / 2 - 3 - offsetX, posY - height / 2 - 3 - offsetY, width, height, 0)) {
			activate();
			GameManager.touchDragged[0] = false;
			state = 0;
		}
	}

	/** Updates hover state using an offset on the hit area */
	public void updateHoverOffset(int offsetX, int offsetY) {
		if (!isPlaced()) {
			return;
		}
		if (!GameManager.touchDown[0] && !GameManager.touchMoved[0]) {
			state = 0;
		} else if (GameManager.isPointInRect(posX - width / 2 - 3 - offsetX, posY - height / 2 - 3 - offsetY, width + 6, height + 6, 0)) {
			state = 1;
		} else {
			state = 0;
		}
	}

	/** Draws the button frame using HUD style */
	public void drawFrame(Graphics g, int x, int y) {
		HudOverlay.drawButtonFrame(g, x, y, width, height, hovered);
	}

	/** Draws an unframed widget background; does nothing by default */
	public void drawEmpty(Graphics g, int x, int y) {
	}

	/** Returns true if this widget has a position or has been placed */
	public boolean isPlaced() {
		// A position of 0 on either axis counts as unplaced unless setPosition or a configure
		// method has set the placed flag.
		return posX > 0 && posY > 0 || placed;
	}

}
