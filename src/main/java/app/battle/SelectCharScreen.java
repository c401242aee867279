/*
 * Shows a character-picking scene built from the shared static characters list. activate lays out
 * the two buttons, loads the scene bounds and background, and places each character at the slot
 * with the same index. Each update reads the character at selectedIndex and points the camera at
 * it. paint draws the scene, updates and paints every character, and bobs a cursor above the
 * selected one. Left and right keys move selectedIndex within the list; action 0 sends the
 * selected character's id and action 1 closes the UI handler.
 */
package app.battle;

import app.data.GameData;
import app.dialog.Widget;
import app.game.GameManager;
import app.mapitem.SceneBackground;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Graphics;
import app.util.Log;
import app.util.ObjectList;
import game.entity.Player;

public class SelectCharScreen extends GameScreen2 {
	/**
	 * Indexed by list position in activate, so the characters list must not hold more entries than
	 * this matrix has rows.
	 */
	public static int slotPositions[][] = Log.newIntMatrix(3, 2);
	public static ObjectList characters = new ObjectList("SelectCharScreen vecChar");
	int listLeft;
	int listHeight;
	int rowSpacing;
	int listTop;
	int scrollStep;
	public Widget confirmButton = new Widget(Strings.select, 0, this);
	public Widget cancelButton = new Widget(Strings.back, 1, this);
	Player selectedChar;
	public byte visibleSlots = 3;
	public byte selectedIndex = 0;

	public SelectCharScreen() {
		listLeft = GameManager.screenHeight / 4;
		listHeight = GameManager.screenHeight / 3;
		rowSpacing = 10;
		listTop = GameManager.screenHeight / 4;
		scrollStep = 30;
		// Each constructor replaces the shared static matrix, sized by visibleSlots, before
		// filling it.
		slotPositions = Log.newIntMatrix(visibleSlots, 2);
		initSlotPositions();
	}

	private void initSlotPositions() {
		// Slot coordinates are in GameData.tileSize. All three share one y and differ in x.
		slotPositions[0][0] = 3 * GameData.tileSize;
		slotPositions[0][1] = 10 * GameData.tileSize;
		slotPositions[1][0] = 20 * GameData.tileSize;
		slotPositions[1][1] = 10 * GameData.tileSize;
		slotPositions[2][0] = 27 * GameData.tileSize;
		slotPositions[2][1] = 10 * GameData.tileSize;
	}

	public void layoutButtons() {
		confirmButton.configureText(0, 10, Widget.defaultWidth, Widget.defaultHeight, confirmButton.label);
		cancelButton.configureText(GameManager.screenWidth - Widget.defaultWidth, 10, Widget.defaultWidth, Widget.defaultHeight, cancelButton.label);
	}

	public void setButtons() {
		leftPanel = confirmButton;
		rightPanel = cancelButton;
	}

	@Override
	public void onPointerDrag(int action, int y) {
		switch (action) {
			case 0:
				openSelected();
				break;
			case 1:
				GameManager.uiHandler.close();
				break;
		}

		super.onPointerDrag(action, y);
	}

	@Override
	public void update() {
		super.update();
		// Re-read every frame so that paint and openSelected act on the character at the current
		// index.
		selectedChar = (Player) characters.elementAt(selectedIndex);
		if (selectedChar != null) {
			// Subtracting half the screen size centres the camera target on the character.
			GameScreen.camera.follow(selectedChar.posX - GameManager.halfWidth, selectedChar.posY - GameManager.halfHeight);
		}

		GameScreen.camera.update();
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(-14671840);
		g.fillRect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
		g.translate(-GameScreen.camera.x, -GameScreen.camera.y);
		SceneBackground.paintSceneBack(g);
		GameManager.bounds.paintLayer(g, false);

		int i;
		Player player;
		for (i = 0; i < characters.size(); i++) {
			player = (Player) characters.elementAt(i);
			if (player != null) {
				player.update();
				player.paint(g);
			}
		}

		if (selectedChar != null && selectedChar.attachedEffect == null) {
			// frameCounter % 6 + 5 runs 5..10, so after the next line the cursor sits 50 to 45
			// pixels above posY and steps over six frames; frameCounter 7 gives 6, then -49.
			i = GameManager.frameCounter % 6 + 5;
			i = -55 + i;
			// Both values depend only on whether direction is 0, so direction 0 gets one drawing
			// and every other facing gets the other.
			int srcY = selectedChar.direction == 0 ? 40 : 36;
			int srcX = selectedChar.direction == 0 ? 0 : 2;
			g.drawRegion(HudOverlay.cursorSprite, 0, 0, 15, 15, srcX, selectedChar.posX, selectedChar.posY + i, srcY);
		}

		super.paint(g);
	}

	@Override
	public void handleKeys() {
		super.handleKeys();
		if (GameManager.isDirectionPressed(2)) {
			--selectedIndex;
			// Clamps at the first character instead of wrapping.
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}

			// Clearing the key makes one press move exactly one step.
			GameManager.clearDirectionKey(2);
		} else if (GameManager.isDirectionPressed(0)) {
			++selectedIndex;
			// With an empty list, size() - 1 is -1, so a right press sets selectedIndex to -1.
			if (selectedIndex > characters.size() - 1) {
				selectedIndex = (byte) (characters.size() - 1);
			}

			GameManager.clearDirectionKey(0);
		}

	}

	@Override
	public void updatePanels() {
		super.updatePanels();
	}

	@Override
	public void activate() {
		super.activate();
		layoutButtons();
		setButtons();
		GameManager.bounds.load(30, -1);
		SceneBackground.loadScene(0, 0);

		// Positions are reapplied on every activation, so moved characters return to their slots.
		for (int i = 0; i < characters.size(); i++) {
			Player ch = (Player) characters.elementAt(i);
			if (ch != null) {
				ch.posX = slotPositions[i][0];
				ch.posY = slotPositions[i][1];
			}
		}

	}

	public void openSelected() {
		// Nothing is sent until update has found a character at selectedIndex.
		if (selectedChar != null) {
			CommandSender.getInstance().sendCharList(selectedChar.id);
		}

	}
}
