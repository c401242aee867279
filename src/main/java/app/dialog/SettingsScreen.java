/*
 * A settings dialog with eight rows: display toggles, two numeric percentage fields for width and
 * height, sound toggles, debug mode and the corner button. Most values live in static fields of
 * this and other classes. initAnimation lays out the rows and fills the fields from those statics,
 * then update drives scrolling, key navigation and field input each frame. Toggling a row flips
 * the matching static and rebuilds optionValues, which paint reads. Confirming writes the settings
 * to the "MAIN_CONFIG" record, and the static updateAnimation reads that record back.
 */
package app.dialog;

import app.util.Dialog;
import app.util.Font;
import app.util.Graphics;
import app.util.ObjectList;
import app.util.SoundManager;
import app.util.MathUtil;
import app.data.GameData;
import app.battle.GameHud;
import app.battle.GameScreen;
import app.game.GameManager;
import app.ui.HudOverlay;
import app.ui.SaveData;
import app.ui.Strings;

import com.team.sttt.GameMidlet;

public class SettingsScreen extends MsgDialog {

	/**
	 * Stored in byte 5 of the saved record and copied onto GameScreen.player when one exists.
	 */
	public static boolean soundOn = true;
	/**
	 * Shown as a percentage. applyFieldValues keeps it within 10..99 and falls back to 70 when the
	 * field text cannot be parsed.
	 */
	public static byte valueWidth = 70;
	public static byte valueHeight = 40;

	public Widget cancelCommand;

	Dialog widthField;
	Dialog heightField;
	boolean musicStarted = false;

	/**
	 * Row count. It bounds keyboard selection and matches the eight entries of itemPositions.
	 */
	int itemCount = 8;
	int selectedItem;

	// frame position and size
	int posX;
	int posY;
	int width;
	int height;

	// checkbox position of each row
	int[][] itemPositions = new int[0][];

	/**
	 * One entry per row. 0 or 1 is a toggle, drawn as a checkbox. Rows 1 and 2 hold the width and
	 * height, at least 10, so paint draws no checkbox for them.
	 */
	int[] optionValues = new int[7];

	public void initAnimation() {
		this.fontRenderer = Font.TextWrap;
		clearCommands();
		this.commandList = new ObjectList();
		Widget backWidget = new Widget(Strings.labelBack, 1, this);
		this.commandList.add(backWidget);
		this.width = 120;
		this.height = 130;
		// Centres the 120 by 130 frame and lifts it 5 pixels to make room for the header bar drawn
		// at posY - 5.
		this.posX = GameManager.halfWidth - (this.width / 2);
		this.posY = (GameManager.halfHeight - (this.height / 2)) - 5;
		int xCol = (this.posX + this.width) - 12;
		int yRow = this.posY + 2;
		// Row y offsets from yRow = posY + 2 are 15, 35, 59, 93, 108, 138, 153 and 168. The extra
		// gaps leave room for the three group labels drawn 13 pixels above rows 0, 3 and 5.
		this.itemPositions = new int[][]{new int[]{xCol, yRow + 15}, new int[]{xCol, (yRow + 30) + 5}, new int[]{xCol, ((yRow + 50) + 5) + 4}, new int[]{xCol, (yRow + 85) + 8}, new int[]{xCol, ((yRow + 100) + 8) + 0}, new int[]{xCol, ((yRow + 130) + 8) + 0}, new int[]{xCol, ((yRow + 145) + 8) + 0}, new int[]{xCol, ((yRow + 160) + 8) + 0}};
		this.okCommand = new Widget(Strings.labelOk, 1, this);
		int okX = (this.posX + this.width) - ContextMenu.iconSheet.frameWidth;
		int okY = ((this.posY - ContextMenu.iconSheet.frameHeight) - 1) - 5;
		if (GameManager.touchMode || GameManager.isLowPower()) {
			this.okCommand.configureSpriteWithText(okX, okY, Strings.labelOk, ContextMenu.iconSheet, 2, 0);
		} else {
			this.okCommand.configureText((GameManager.screenWidth - Widget.defaultWidth) - 1, (GameManager.screenHeight - Widget.defaultHeight) - 1, Widget.defaultWidth, Widget.defaultHeight, Strings.labelOk);
			// The button is built with the OK label, then configureText gives it the cancel label.
			this.cancelCommand = new Widget(Strings.labelOk, 1, this);
			this.cancelCommand.configureText(GameManager.halfWidth - (Widget.defaultWidth / 2), (GameManager.screenHeight - Widget.defaultHeight) - 1, Widget.defaultWidth, Widget.defaultHeight, Strings.labelCancel);
		}
		// The content spans 190 pixels against a 130-pixel frame, so the scroll range is 60.
		int scrollRange = 190 - this.height;
		this.scrollPane = new ScrollController(this.posX + 10, this.posY, this.width - 20, this.height, 0, 0, scrollRange, true);
		// Runs before the fields exist. It only clamps the stored statics, and its null checks
		// skip the text update.
		applyFieldValues(0, false);
		int fieldX = (this.posX + this.width) - 30;
		this.widthField = new Dialog("", fieldX, this.itemPositions[1][1] - 3, 30);
		this.widthField.setAlign(1);
		this.widthField.setText(new StringBuilder(String.valueOf(valueWidth)).toString());
		this.widthField.setInputType(2);
		this.heightField = new Dialog("", fieldX, this.itemPositions[2][1] - 3, 30);
		this.heightField.setAlign(1);
		this.heightField.setText(new StringBuilder(String.valueOf(valueHeight)).toString());
		this.heightField.setInputType(2);
		this.selectedItem = 0;
		// Eight values, one per row, including debug mode, which the saved record does not hold.
		this.optionValues = new int[]{GameScreen.initialized ? 1 : 0, valueWidth, valueHeight, SoundManager.musicOn ? 1 : 0, SoundManager.soundEffectsOn ? 1 : 0, soundOn ? 1 : 0, GameMidlet.debugMode ? 1 : 0, GameHud.cornerButtonOn ? 1 : 0};
	}

	@Override
	public void onEvent(int key) {
		// Only an active field receives the key, with width checked first. The base dialog then
		// handles the key as well.
		if (this.widthField.isActive()) {
			this.widthField.handleKey(key);
		} else if (this.heightField.isActive()) {
			this.heightField.handleKey(key);
		}
		super.onEvent(key);
	}

	@Override
	public void handleKeys() {
		boolean moved = false;
		if (this.itemCount > 0) {
			if (GameManager.isDirectionPressed(1)) {
				this.selectedItem--;
				GameManager.clearDirectionKey(1);
				moved = true;
			} else if (GameManager.isDirectionPressed(3)) {
				this.selectedItem++;
				GameManager.clearDirectionKey(3);
				moved = true;
			}
			// The selection index is bounded with itemCount - 1 as its upper limit.
			this.selectedItem = clampIndex(this.selectedItem, this.itemCount - 1, false);
			if (moved) {
				// Scrolls so the selected row's y sits one frame height above the target. For row
				// 7 this gives posY + 170 - 130 = posY + 40.
				this.scrollPane.setTargetPosition(this.itemPositions[this.selectedItem][1] - this.height);
			}
			// With keys, leaving rows 1 and 2 deactivates both fields. In touch mode the fields
			// keep whatever state touch gave them.
			if (!GameManager.touchMode && this.selectedItem != 1 && this.selectedItem != 2) {
				this.widthField.setActive(false);
				this.heightField.setActive(false);
			}
			if (this.selectedItem == 1) {
				if (!this.widthField.isActive()) {
					this.widthField.setActive(true);
					this.heightField.setActive(false);
				}
			} else if (this.selectedItem == 2 && !this.heightField.isActive()) {
				this.widthField.setActive(false);
				this.heightField.setActive(true);
			}
			// Re-parses both fields every frame. If either text is not a valid byte, both values
			// reset to 70 and 40.
			applyFieldValues(2, true);
			if (GameManager.isActionKeyHeld()) {
				toggleSelected();
				GameManager.clearActionKey();
				GameManager.clearFireKey();
			}
			// Key slot 13 acts as a shortcut for OK. The held flag is reset so that one press
			// fires once.
			if (this.okCommand != null && GameManager.keyHeldState[13]) {
				this.okCommand.activate();
				GameManager.resetKeyHeldAt(13);
			}
		}
	}

	/**
	 * Reads the saved record and applies it to the statics. Byte 6 holds the corner-button flag,
	 * and SaveData.loadLowDevice runs afterwards. If no record exists, the current values stay.
	 * Any exception is printed and leaves the values loaded so far in place.
	 */
	public static void updateAnimation() {
		try {
			byte[] save = MathUtil.loadBytes("MAIN_CONFIG");
			if (save != null) {
				GameScreen.initialized = save[0] == 1;
				valueWidth = save[1];
				valueHeight = save[2];
				SoundManager.musicOn = save[3] == 1;
				SoundManager.soundEffectsOn = save[4] == 1;
				soundOn = save[5] == 1;
				if (GameScreen.player != null) {
					GameScreen.player.soundOn = soundOn;
				}
				GameHud.cornerButtonOn = save[6] == 1;
				GameHud.updateCornerButton(GameHud.cornerButtonOn);
				SaveData.loadLowDevice();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPointerDrag(int type, int count) {
		switch (type) {
			case 1:
				applyFieldValues(1, true);
				try {
					// Saves seven bytes in the order updateAnimation reads them. The width and
					// height are stored as raw bytes, which is possible because they are clamped
					// to 10..99.
					MathUtil.saveBytes("MAIN_CONFIG", new byte[]{(byte) (GameScreen.initialized ? 1 : 0), valueWidth, valueHeight, (byte) (SoundManager.musicOn ? 1 : 0), (byte) (SoundManager.soundEffectsOn ? 1 : 0), (byte) (soundOn ? 1 : 0), (byte) (GameHud.cornerButtonOn ? 1 : 0)});
				} catch (Exception e) {
					e.printStackTrace();
				}
				SaveData.saveLowDevice();
				updateMusic();
				// Saves, syncs the music and closes the dialog. Any other event type is ignored.
				releaseDialog();
				return;
			default:
				return;
		}
	}

	/**
	 * musicStarted is per instance, so repeated toggles restart the music only when it goes from
	 * off to on.
	 */
	public void updateMusic() {
		if (!SoundManager.musicOn) {
			SoundManager.stopMusic();
			this.musicStarted = false;
		} else if (!this.musicStarted) {
			SoundManager.currentMusic = -1;
			GameData.startMusic();
			this.musicStarted = true;
		}
	}

	/**
	 * Rows 1 and 2 have no toggle. Selecting them only refreshes optionValues from the current
	 * statics.
	 */
	public void toggleSelected() {
		boolean cornerButton = true;
		if (this.selectedItem == 0) {
			GameScreen.initialized = !GameScreen.initialized;
		} else if (this.selectedItem == 3) {
			SoundManager.musicOn = !SoundManager.musicOn;
		} else if (this.selectedItem == 4) {
			SoundManager.soundEffectsOn = !SoundManager.soundEffectsOn;
		} else if (this.selectedItem == 5) {
			soundOn = !soundOn;
			if (GameScreen.player != null) {
				GameScreen.player.soundOn = soundOn;
			}
		} else if (this.selectedItem == 6) {
			GameMidlet.debugMode = !GameMidlet.debugMode;
		} else if (this.selectedItem == 7) {
			GameHud.cornerButtonOn = !GameHud.cornerButtonOn;
			// The HUD button state is updated right away, not only when the settings are saved.
			GameHud.updateCornerButton(GameHud.cornerButtonOn);
		}
		int[] values = new int[8];
		values[0] = GameScreen.initialized ? 1 : 0;
		values[1] = valueWidth;
		values[2] = valueHeight;
		values[3] = SoundManager.musicOn ? 1 : 0;
		values[4] = SoundManager.soundEffectsOn ? 1 : 0;
		values[5] = soundOn ? 1 : 0;
		values[6] = GameMidlet.debugMode ? 1 : 0;
		if (!GameHud.cornerButtonOn) {
			cornerButton = false;
		}
		values[7] = cornerButton ? 1 : 0;
		// The whole array is rebuilt from the statics, so paint always shows the live state.
		this.optionValues = values;
		updateMusic();
	}

	private void applyFieldValues(int mode, boolean fromFields) {
		try {
			if (fromFields) {
				valueWidth = Byte.parseByte(this.widthField.getText());
				valueHeight = Byte.parseByte(this.heightField.getText());
			}
			// Clamps into 10..99. For example, 5 becomes 10 and 120 becomes 99. Text above 127
			// throws in parseByte and takes the reset path instead.
			if (valueWidth < 10) {
				valueWidth = 10;
			}
			if (valueWidth > 99) {
				valueWidth = 99;
			}
			if (valueHeight < 10) {
				valueHeight = 10;
			}
			if (valueHeight > 99) {
				valueHeight = 99;
			}
		} catch (Exception e) {
			valueWidth = 70;
			valueHeight = 40;
		}
		// When the values come from the statics, the field text is rewritten so the fields show
		// any clamped result.
		if (!fromFields) {
			if (this.widthField != null) {
				this.widthField.setText(new StringBuilder(String.valueOf(valueWidth)).toString());
			}
			if (this.heightField != null) {
				this.heightField.setText(new StringBuilder(String.valueOf(valueHeight)).toString());
			}
		}
	}

	@Override
	public void update() {
		super.update();
		this.scrollPane.updateAnimation();
		// Scroll animation runs before input, and the fields update after handleKeys may have
		// changed which one is active.
		handleKeys();
		this.widthField.update();
		this.heightField.update();
	}

	@Override
	public void paint(Graphics g) {
		HudOverlay.drawSlotFrame(g, this.posX, this.posY, this.width, this.height, (byte) 0, 6, 19, true);
		HudOverlay.drawHudBar(g, this.posX, this.posY - 5, this.width, Strings.headerHeight, 0);
		if (GameManager.touchMode || GameManager.isLowPower()) {
			this.okCommand.drawSpriteFrame(g, this.okCommand.posX, this.okCommand.posY, 1);
		} else {
			this.okCommand.render(g, this.okCommand.posX, this.okCommand.posY);
			this.cancelCommand.render(g, this.cancelCommand.posX, this.cancelCommand.posY);
		}
		// Row content is clipped to the frame and shifted up by the scroll offset. The OK and
		// cancel buttons are drawn before this, so they do not scroll.
		g.setClip(this.posX, this.posY, this.width, this.height);
		g.translate(0, -this.scrollPane.position);
		// The selection bar appears only in key mode. Touch and low-power modes show no highlight.
		if (!GameManager.touchMode && !GameManager.isLowPower()) {
			g.setColor(-8948105);
			g.fillRect(this.posX, this.itemPositions[this.selectedItem][1], this.width, 15);
		}
		Font.TextRenderer.drawText(g, Strings.groupLabel1, (this.width / 2) + this.posX, this.itemPositions[0][1] - 13, 2);
		Font.TextRenderer.drawText(g, Strings.groupLabel2, (this.width / 2) + this.posX, this.itemPositions[3][1] - 13, 2);
		Font.TextRenderer.drawText(g, Strings.groupLabel3, (this.width / 2) + this.posX, this.itemPositions[5][1] - 13, 2);
		for (int i = 0; i < this.itemPositions.length; i++) {
			Font.FontMetrics.drawText(g, Strings.rowLabels[i], this.posX + 2, this.itemPositions[i][1], 0);
			// Only toggle rows get a 10 by 10 box, with a 6 by 6 inner fill when the value is 1.
			if (this.optionValues[i] < 2) {
				g.setColor(-5281755);
				g.fillRect(this.itemPositions[i][0], this.itemPositions[i][1] + 3, 10, 10);
				if (this.optionValues[i] == 1) {
					g.setColor(-2436002);
					g.fillRect(this.itemPositions[i][0] + 2, this.itemPositions[i][1] + 5, 6, 6);
				}
			}
		}
		if (this.widthField != null) {
			this.widthField.draw(g, false);
			Font.percentFont.drawText(g, "%", (this.widthField.posX + this.widthField.width) - 13, this.widthField.posY + 5, 0);
		}
		if (this.heightField != null) {
			this.heightField.draw(g, true);
			Font.percentFont.drawText(g, "%", (this.heightField.posX + this.heightField.width) - 13, this.heightField.posY + 5, 0);
		}
		GameManager.applyCameraClip(g);
	}

	@Override
	public void updatePanels() {
		this.okCommand.checkClick();
		this.scrollPane.handleVerticalDrag();
		int i = 0;
		while (i < this.itemPositions.length) {
			// The hit test uses the checkbox box shifted by the scroll offset, matching where
			// paint drew it. touchDown[0] is cleared so that one touch toggles one row once.
			if (GameManager.isPointInRect(this.itemPositions[i][0], this.itemPositions[i][1] - this.scrollPane.position, 10, 10, 0) && GameManager.touchDown[0]) {
				this.selectedItem = i;
				toggleSelected();
				GameManager.touchDown[0] = false;
			}
			i++;
		}
		this.widthField.updatePanels();
		this.heightField.updatePanels();
		super.updatePanels();
	}
}
