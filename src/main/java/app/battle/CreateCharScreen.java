/*
 * Runs a scripted character-creation intro in two scenes. In the first scene a hero works on a
 * cart and then a loading step follows. In the second scene the player picks one of four
 * creatures, types a name, fights a short staged battle, and is then beaten by the hero before the
 * game is entered. activate resets the shared static flags and builds the first scene; after that,
 * each update moves characters and the camera and advances the script in updateScene, a state
 * machine over phase, subPhase and step. Input handlers change selectedMonster and the selecting
 * and dialogActive flags, which the script reads. The fight starts only after
 * CommandSender.chosenType matches the chosen creature's job.
 */
package app.battle;

import app.data.GameData;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.Strings;
import app.util.Dialog;
import app.util.Font;
import app.util.Graphics;
import app.util.Log;
import app.util.MathUtil;
import app.util.SoundManager;
import app.mapitem.MapObject;
import app.mapitem.SceneBackground;
import app.skill.Skill;
import app.dialog.Widget;
import game.effect.TeleportGroup;
import game.entity.GameCharacter;
import game.entity.Monster;
import game.entity.NpcCharacter;
import game.entity.Player;
import game.entity.PlayerHero;

public class CreateCharScreen extends GameScreen2 {
	public static Dialog dialog;
	public static boolean followCamera = false;// Camera may bam tren 1 doi tuong
	public static boolean selecting = false;// Dang chon pokemon
	public static boolean showingMessage = false; // Dang hien thi loi thong bao
	public static boolean dialogActive = false;
	public static boolean attacking = false;// Dang danh
	/**
	 * Scratch reference that paint's two merge loops point at the current character; it falls back
	 * to sentinelObj when the list is used up.
	 */
	public GameCharacter renderObj;

	public static boolean pendingEnd = false;
	public static int stepTimer = 0;

	public static Player cursor;
	public static NpcCharacter hero;
	public static NpcCharacter npc;
	public static NpcCharacter charA;
	public static NpcCharacter charB;
	public static PlayerHero[] monsters;
	public static Monster cart;

	public static EffectLayer particles = new EffectLayer();

	/**
	 * Scene index: 0 is the cart scene, 1 is the selection and fight scene. subPhase orders the
	 * sub-steps inside a phase, and step counts frames or sub-states inside a subPhase.
	 */
	public byte phase;
	public byte subPhase;
	public byte step;
	/**
	 * Cycles 0 to 3 in updateChatter: charB speaks, wait for its bubble, charA speaks, wait for
	 * its bubble.
	 */
	public byte chatStep;

	/**
	 * Text drawn alone at the screen centre while showingMessage is set, in place of the scene.
	 */
	public String message = "";

	/**
	 * Read positions into GameScreen.players and GameData.layers[4] during paint's merges; both
	 * are reset to 0 before each pass.
	 */
	int listIndex;
	int effectIndex;

	/**
	 * Index into monsters. It stays -1 until subPhase 3 of phase 1 picks one at random, and input
	 * afterwards keeps it within 0..3.
	 */
	public byte selectedMonster = -1;

	// Camera target while it follows the scene
	int focusX;
	int focusY;

	/**
	 * Camera targets taken from the second scene's cursor and hero positions in setupScene; the
	 * script swaps focusX/focusY between these pairs.
	 */
	int cursorFocusX;
	int cursorFocusY;
	int heroFocusX;
	int heroFocusY;
	int introY;
	int introX;
	/**
	 * Clock time in milliseconds before which no new idle speech is started. showMonsterSpeech
	 * pushes it 3 to 5 seconds ahead.
	 */
	long nextSpeechTime;

	/**
	 * Used only when followCamera is false: the camera is placed at cameraX - cameraBaseX, cameraY
	 * - cameraBaseY.
	 */
	public static int cameraBaseX;
	public static int cameraBaseY;
	public static int cameraX;
	public static int cameraY;
	public static int cameraExtra;
	public static MapObject currentEffect;

	public Widget selectKey;
	public Widget backKey;
	public Widget menuKey;
	/**
	 * pickOpponent fills nextMonster. pendingMonster is the creature that updateFight sets against
	 * the player; when its hp reaches zero the script leaves the fight.
	 */
	GameCharacter nextMonster;
	GameCharacter pendingMonster;
	/**
	 * Millisecond deadlines after which wander picks a new target for charA and charB.
	 */
	long wanderTimeA = 0;
	long wanderTimeB = 0;
	/**
	 * Sprite pools for pickSpriteIds: creatures 1 and 2 draw from spriteIdsA, creatures 0 and 3
	 * from spriteIdsB.
	 */
	public static short[] spriteIdsA = new short[] { 1, 45, 54 };
	public static short[] spriteIdsB = new short[] { 2, 46, 55 };
	short[] monsterTypes;
	/**
	 * Placeholder with posY set to 10000 that stands in for layer 4 once all its objects have been
	 * visited.
	 */
	public static MapObject sentinelEffect = new MapObject();

	/**
	 * Lazily creates a single instance and keeps it on GameManager.createCharScreen, so field
	 * values carry over between activations.
	 */
	public static CreateCharScreen getInstance() {
		if (GameManager.createCharScreen == null) {
			GameManager.createCharScreen = new CreateCharScreen();
		}
		return GameManager.createCharScreen;
	}

	/**
	 * Returns the screen to its starting state on each activation: it empties the actor list,
	 * clears every script flag and counter, and builds scene 0. pendingEnd is set to true so the
	 * final step of phase 1 can enter the game once.
	 */
	@Override
	public void activate() {
		super.activate();

		pendingMonster = null;
		GameScreen.players.clear();
		if (GameManager.touchEffects != null) {
			GameManager.touchEffects.reset();
		}
		CreateCharScreen.pendingEnd = true;
		showingMessage = false;
		selecting = false;
		followCamera = true;
		dialogActive = false;
		attacking = false;
		attackStarted = false;
		GameScreen.setFocus((GameCharacter) null);
		GameManager.resetAllInput();

		phase = 0;
		step = 0;
		subPhase = 0;
		chatStep = 0;
		CreateCharScreen.stepTimer = 0;
		setupScene(phase);
		showDialog(GameManager.halfWidth - 35, GameManager.screenHeight - 25, 70, Strings.nameDialogTitle);
		selectKey = new Widget(Strings.selectText, 0, this);
		backKey = new Widget(Strings.okText, 1, this);
		menuKey = new Widget(Strings.backText, 2, this);
		bottomPanel = null;

		leftPanel = null;
		rightPanel = null;
	}

	/**
	 * Builds the actors for a scene and adds each one to GameScreen.players, with positions in
	 * tile units. Mode 0 places the cursor, hero, npc and cart. Any other mode also places charA,
	 * charB and four creatures, hidden at the map edges, for the script to reveal later.
	 */
	public void setupScene(byte mode) {
		switch (mode) {
		case 0:
			SoundManager.play(12, SoundManager.volume, true);

			cursor = new Player(0, "", (byte) 0, (byte) 0,
					GameData.tileSize * 26 + 5, GameData.tileSize * 18 - 5);
			// The cursor gets no body parts. Tutorial texts attach to it, and camera focus points
			// are derived from its position.
			cursor.setParts((short) -1, (short) -1, (short) -1, (short) -1, (short) -1,
					(short) -1);
			GameScreen.players.add(cursor);

			hero = new NpcCharacter(2, 1, (byte) 1, (byte) 0,
					(short) 0, Strings.npcNames[0], (byte) -1, "", null, "", null,
					GameData.tileSize * 28, GameData.tileSize * 19, false);

			hero.setParts((short) 0, (short) 20, (short) 33, (short) 21, (short) 19,
					(short) 18);
			hero.onGround = false;
			hero.skill = new Skill((short) 0, 20);
			GameScreen.players.add(hero);

			npc = new NpcCharacter(12, 2,
					(byte) 2, (byte) 0, (short) 0, Strings.npcNames[1],
					(byte) -1, "12,3", null, "", null, GameData.tileSize * 31,
					GameData.tileSize * 15, false);
			npc.setDirection(2);
			GameScreen.players.add(npc);

			cart = Monster.create(3, (short) 9, GameData.tileSize * 33,
					GameData.tileSize * 19, 5, 10);
			GameScreen.players.add(cart);

			cursor.inScene = true;
			hero.inScene = true;
			npc.inScene = true;
			cart.inScene = true;
			break;
		default:
			SoundManager.play(14, SoundManager.volume, true);

			cursor = new Player(0, "", (byte) 0, (byte) 0,
					GameData.tileSize * 20, GameData.tileSize * 14 + 10);
			cursor.setParts((short) -1, (short) -1, (short) -1, (short) -1, (short) -1,
					(short) -1);
			GameScreen.players.add(cursor);

			hero = new NpcCharacter(0, 2, (byte) 1, (byte) 0,
					(short) 0, Strings.npcNames[0], (byte) -1, "", null, "", null,
					GameData.tileSize * 24 + GameData.tileSize / 2 - 5, GameData.tileSize * 15, false);
			hero.setDirection(0);
			hero.setParts((short) 0, (short) 20, (short) 33, (short) 21, (short) 19,
					(short) 18);
			hero.onGround = false;
			hero.skill = new Skill((short) 0, 20);
			hero.state = 6;
			GameScreen.players.add(hero);

			npc = new NpcCharacter(12, 3,
					(byte) 2, (byte) 3, (short) 0, Strings.npcNames[1],
					(byte) -1, "12,3", null, "", null, GameData.tileSize * 25 + GameData.tileSize
					/ 2 + 5, GameData.tileSize * 15, false);
			npc.setDirection(2);
			GameScreen.players.add(npc);

			charA = new NpcCharacter(0, 4,
					(byte) 1, (byte) 0, (short) 0, Strings.npcNames[2],
					(byte) -1, "", null, "", null, GameData.tileSize * 7
					+ GameData.tileSize / 2, GameData.tileSize * 19, false);
			charA.setDirection(0);
			charA.setParts((short) 322, (short) 32, (short) 33, (short) 35, (short) 31,
					(short) 30);
			charA.visible = false;
			charA.skill = new Skill((short) 0, 20);
			charA.state = 6;
			GameScreen.players.add(charA);

			charB = new NpcCharacter(0, 5, (byte) 1, (byte) 0,
					(short) 0, Strings.npcNames[3], (byte) -1, "", null, "", null,
					GameData.tileSize * 42 + GameData.tileSize / 2, GameData.tileSize * 19, false);
			charB.setDirection(2);
			charB.setParts((short) 323, (short) 38, (short) 39, (short) 41, (short) 37,
					(short) 36);
			charB.visible = false;
			charB.skill = new Skill((short) 2, 20);
			charB.state = 6;
			GameScreen.players.add(charB);

			// monsterTypes supplies each creature's last part. Creatures 0 and 1 start on the left
			// at tiles 1.5 and 3.5 and face direction 0; creatures 2 and 3 start on the right at
			// tiles 46.5 and 48.5 and face direction 2.
			monsters = new PlayerHero[4];
			monsterTypes = pickSpriteIds();
			monsters[0] = new PlayerHero(7, "", (byte) 2, (byte) 0,
					GameData.tileSize * 1 + GameData.tileSize / 2, GameData.tileSize * 22);
			monsters[0].setParts((short) 0, (short) 57, (short) 49, (short) 52,
					(short) 56, monsterTypes[0]);
			monsters[0].setDirection(0);
			monsters[0].skill = new Skill((short) 1, 100);
			GameScreen.players.add(monsters[0]);

			monsters[1] = new PlayerHero(6, "", (byte) 1, (byte) 0,
					GameData.tileSize * 3 + GameData.tileSize / 2, GameData.tileSize * 22);
			monsters[1].setParts((short) 0, (short) 57, (short) 49, (short) 50,
					(short) 56, monsterTypes[1]);
			monsters[1].setDirection(0);
			monsters[1].skill = new Skill((short) 0, 20);
			GameScreen.players.add(monsters[1]);

			monsters[2] = new PlayerHero(8, "", (byte) 3, (byte) 0,
					GameData.tileSize * 46 + GameData.tileSize / 2, GameData.tileSize * 22);
			monsters[2].setParts((short) 0, (short) 183, (short) 178, (short) 59,
					(short) 182, monsterTypes[2]);
			monsters[2].setDirection(2);
			monsters[2].skill = new Skill((short) 2, 20);
			GameScreen.players.add(monsters[2]);

			monsters[3] = new PlayerHero(9, "", (byte) 4, (byte) 0,
					GameData.tileSize * 48 + GameData.tileSize / 2, GameData.tileSize * 22);
			monsters[3].setParts((short) 0, (short) 183, (short) 178, (short) 61,
					(short) 182, monsterTypes[3]);
			monsters[3].setDirection(2);
			monsters[3].skill = new Skill((short) 3, 100);

			GameScreen.players.add(monsters[3]);
			// Every creature starts hidden and unselectable with 150 hp. The two left creatures
			// get pkType 3 and the two right ones pkType 4.
			for (int i = 0; i < monsters.length; i++) {
				monsters[i].visible = false;
				monsters[i].selectable = false;
				monsters[i].maxHp = monsters[i].hp = 150;
				if (i < 2) {
					monsters[i].pkType = 3;
				} else {
					monsters[i].pkType = 4;
				}
				monsters[i].inScene = true;
			}

			cursor.inScene = true;
			hero.inScene = true;
			npc.inScene = true;
			charA.inScene = true;
			charB.inScene = true;

			// charA and charB get 2000 hp, against the creatures' 150 and the player's 1000.
			charA.maxHp = charA.hp = 2000;
			charB.maxHp = charB.hp = 2000;
			// Intro and cursor focus points sit 20 px right of the cursor and 30 or 40 px above
			// it. The hero focus point sits 16 px right of the hero and 50 px below it.
			introX = cursor.posX + 20;
			introY = cursor.posY - 30;
			cursorFocusX = cursor.posX + 20;
			cursorFocusY = cursor.posY - 40;
			heroFocusX = hero.posX + 16;
			heroFocusY = hero.posY + 50;

			break;
		}
	}

	/**
	 * When selecting, the select key shows only after a creature is chosen. dialogActive is
	 * checked second, so it wins if both flags are set: the bottom key is cleared, and on devices
	 * without full touch the back and menu keys appear.
	 */
	public void updateSoftKeys() {
		if (selecting) {
			if (selectedMonster >= 0) {
				bottomPanel = selectKey;
			} else {
				bottomPanel = null;
			}
			leftPanel = null;
			rightPanel = null;
		}

		if (dialogActive) {
			bottomPanel = null;
			if (!GameManager.isFullTouch()) {
				leftPanel = backKey;
				rightPanel = menuKey;
			}
		}
	}

	/**
	 * Replaces the static dialog with a new one. On devices without full touch, it reads input
	 * right away.
	 */
	public void showDialog(int type, int width, int maxChars, String str) {
		dialog = new Dialog(str, type, width, maxChars);
		dialog.setText(str);
		if (!GameManager.isFullTouch()) {
			dialog.updateInput();
		}
	}

	/**
	 * Type 0 leaves selection, shows the name field and moves the camera to the cursor; it does
	 * nothing unless this screen is the current handler. Type 1 submits only a non-empty name.
	 * Type 2 goes back from naming to selection and replays the chosen creature's intro.
	 * super.onPointerDrag runs after every type.
	 */
	@Override
	public void onPointerDrag(int type, int button) {
		switch (type) {
		case 0:
			GameManager.addLog("CreateChar commandPointer 0");
			if (GameManager.currentHandler != this) {
				break;
			}
			bottomPanel = null;
			CreateCharScreen.selecting = false;
			GameManager.touchEffects
					.show(Strings.tutorialTexts[7], cursor, true);
			if (dialog != null) {
				dialog.show();
			}
			focusX = cursorFocusX;
			focusY = cursorFocusY;
			break;
		case 1:
			if (dialog != null && dialog.getText().length() > 0) {
				submitName();
			}
			break;
		case 2:
			dialogActive = false;
			CreateCharScreen.selecting = true;

			GameManager.touchEffects
					.show(Strings.tutorialTexts[6], cursor, true);
			showMonsterSpeech(selectedMonster,
					Strings.monsterIntros[selectedMonster], 5);
			focusX = heroFocusX;
			focusY = heroFocusY;

			break;
		default:
			break;
		}
		super.onPointerDrag(type, button);
	}

	/**
	 * Builds the fighting player at tile (10, 18) from the chosen creature. The player takes that
	 * creature's appearance under the lowercased typed name, plus its job and skill, and gets 1000
	 * hp. The creature is then removed and marked dead, so the player takes its place. Requires a
	 * dialog and a selectedMonster from 0 to 3.
	 */
	public void startAttack() {
		rightPanel = null;
		leftPanel = null;
		bottomPanel = null;
		selecting = false;
		dialogActive = false;
		attacking = true;
		GameScreen.player = new Player(1, "", (byte) 0, (byte) 0,
				GameData.tileSize * 10, GameData.tileSize * 18);
		GameCharacter.copyAppearance(dialog.getText().toLowerCase(), GameScreen.player,
				monsters[selectedMonster]);
		GameScreen.player.job = monsters[selectedMonster].job;
		// The player fights with the chosen monster's skill (GameCharacter.attack reads it).
		GameScreen.player.skill = monsters[selectedMonster].skill;
		GameScreen.player.maxHp = GameScreen.player.hp = 1000;
		GameScreen.removeActor(monsters[selectedMonster]);
		monsters[selectedMonster].dead = true;
		GameScreen.players.add(GameScreen.player);
	}

	public void submitName() {
		GameManager.clearKeyStates();
		// A name must be shorter than 8 characters (Strings.nameTooLong); a longer one stays in
		// the field, refused, and nothing is sent.
		if (dialog != null && dialog.getText().length() >= 8) {
			GameManager.showTextDialog(Strings.nameTooLong, true);
			return;
		}
		if (dialog != null) {
			dialog.editing = false;
			CommandSender.getInstance().createCharacter(dialog.getText().toLowerCase(),
					monsters[selectedMonster].job);
		}

		// selectMonster is sent only when the server's chosen type differs from the pick.
		// attackStarted is cleared so that beginFight runs again once the types match.
		if (CommandSender.chosenType != monsters[selectedMonster].job) {
			attackStarted = false;
			CommandSender.getInstance().selectMonster(
					monsters[selectedMonster].job);
		}

		GameManager.showTextDialog(Strings.waitingText,
				false);
	}

	/**
	 * Paints the visible objects of one GameData layer in list order. It leaves currentEffect
	 * pointing at the last object.
	 */
	public void paintGroup(Graphics g, int groupNo) {
		for (int i = 0; i < GameData.layers[groupNo].size(); i++) {
			currentEffect = (MapObject) GameData.layers[groupNo].get(i);
			if (currentEffect.isVisible()) {
				currentEffect.paint(g);
			}
		}
	}

	/**
	 * Either draws the message alone or draws the scene in world coordinates, in this order:
	 * background, layers 0 to 3, bounds, teleport groups, characters merged with layer 4 by depth,
	 * every speech bubble, particles, selection arrow, overlay, name field and the base UI. Any
	 * exception is printed and the frame ends early.
	 */
	@Override
	public void paint(Graphics g) {
		try {
		g.setColor(0xff202020);
		g.fillRect(0, 0, GameManager.screenWidth, GameManager.screenHeight);

		if (showingMessage) {
			Font.normal.drawString(g, message, GameManager.halfWidth, GameManager.halfHeight,
					2);

			if (GameManager.touchEffects != null) {
				GameManager.touchEffects.visible = false;
			}

		} else {

			if (GameManager.touchEffects != null) {
				GameManager.touchEffects.visible = true;
			}

			g.translate(-camera.x, -camera.y);

			SceneBackground.paintSceneBack(g);

			paintGroup(g, 0);

			paintGroup(g, 1);

			paintGroup(g, 2);

			GameManager.bounds.paintLayer(g, false);

			GameManager.bounds.paintFront(g);

			paintGroup(g, 3);

			TeleportGroup.normalGroup.renderAll(g);

			// update assigns sortY and calls MathUtil.quickSort on the actor list. A character is
			// drawn before a layer-4 object when its posY is less than the object's posY +
			// tileSize. Example with tileSize 24 and an object at posY 100: a character at 110 is
			// drawn first (110 < 124), a character at 130 after. Sentinels at 10000 let the other
			// list drain.
			try {
				// Merge characters and layer-4 objects, painting them by depth
				listIndex = 0;
				effectIndex = 0;
				sentinelObj.posY = 10000;
				sentinelEffect.posY = 10000;
				while (listIndex < GameScreen.players.size()
						|| effectIndex < GameData.layers[4].size()) {
					renderObj = sentinelObj;
					currentEffect = sentinelEffect;

					if (listIndex < GameScreen.players.size()) {
						renderObj = (GameCharacter) GameScreen.players
								.get(listIndex);
					}
					if (effectIndex < GameData.layers[4].size()) {
						currentEffect = (MapObject) GameData.layers[4]
								.get(effectIndex);
					}

					if (currentEffect == null
							|| renderObj.posY < currentEffect.posY
									+ GameData.tileSize) {

						if (renderObj.visible) {
							renderObj.paintShadow(g);
							renderObj.paint(g);
							renderObj.paintEffects(g);
						}

						listIndex++;
						// A null layer entry lets the character draw and also skips the entry, so
						// the loop still ends.
						if (currentEffect == null) {
							effectIndex++;
						}

					} else if (currentEffect.isVisible()){

						currentEffect.paint(g);
						effectIndex++;
					}else {
						effectIndex++;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.println("loi createchar paint Doi tuong");
			}

			TeleportGroup.godbirdGroup.renderAll(g);

			TeleportGroup.entityGroup.renderAll(g);

			// Repeats the same depth walk but draws only the speech and info bubbles of characters
			// without hideInfo. Objects are just stepped over, so all text lands above all
			// sprites.
			try {

				listIndex = 0;
				effectIndex = 0;
				sentinelObj.posY = 10000;
				sentinelEffect.posY = 10000;
				while (listIndex < GameScreen.players.size()
						|| effectIndex < GameData.layers[4].size()) {
					renderObj = sentinelObj;
					currentEffect = sentinelEffect;

					if (listIndex < GameScreen.players.size()) {
						renderObj = (GameCharacter) GameScreen.players
								.get(listIndex);
					}
					if (effectIndex < GameData.layers[4].size()) {
						currentEffect = ((MapObject) GameData.layers[4]
								.get(effectIndex));
					}

					if (currentEffect != null
							&& renderObj.posY >= currentEffect.posY
									+ GameData.tileSize) {
						effectIndex++;

					} else {

						if (!renderObj.hideInfo) {
							if (renderObj.bubble != null
									&& renderObj.bubble.lines != null) {
								renderObj.bubble.paint(g);
							}

							if (renderObj.infoBubble != null
									&& renderObj.infoBubble.lines != null) {
								renderObj.infoBubble.paint(g);
							}
						}

						listIndex++;
						if (currentEffect == null) {
							effectIndex++;
						}

					}

				}
			} catch (Exception e2) {
				e2.printStackTrace();
				Log.println("----------Loi gameScr paint doi tuong");
			}

			if (attacking) {
				particles.paint(g);
			}

			// Arrow above the selected monster
			if ((selecting || dialogActive) && phase == 1
					&& monsters[selectedMonster] != null
					&& monsters[selectedMonster].bubble == null) {
				// The arrow bobs 5 to 10 px below posY - 40 as frameCounter cycles mod 6. When the
				// creature's direction is not 0 it uses frame 2 and anchor 36.
				int anim = 5 + GameManager.frameCounter % 6;
				int anchor = 40;
				if (monsters[selectedMonster].direction != 0) {
					anchor = 36;
				}
				int frame = 0;
				if (monsters[selectedMonster].direction != 0) {
					frame = 2;
				}
				g.drawRegion(arrowImage, 0, 0, 15, 15, frame,
						monsters[selectedMonster].posX,
						monsters[selectedMonster].posY - 40
								+ (anim), anchor);
			}

			GameManager.bounds.paintOverlay(g);

			if (dialogActive) {
				if (!GameManager.isFullTouch()) {
					// The name field sits on the screen, not in the scene.
					GameManager.applyCameraClip(g);
					dialog.paint(g);
				}
			}

			super.paint(g);

		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update() {
		try {
		// Dead characters count deathTicks and are flagged removed after 5 frames; removed or null
		// entries are dropped on the next pass. After a removal, i is stepped back so the
		// following entry is not skipped. Characters marked battleOnly update only during the
		// fight.
		for (int i = 0; i < GameScreen.players.size(); i++) {
			GameCharacter character = (GameCharacter) GameScreen.players
					.get(i);
			if ((character).dead && !(character).removed) {
				( character).deathTicks++;

				if ( ( character).deathTicks
						 >= 5) {
					( character).removed = true;

				}
			} else if (character != null
					&& !(character).removed) {

				if ( ( character).battleOnly) {
					if (attacking) {
						( character).update();
					}
				} else {
					( character).update();
				}

				if (character == GameScreen.player) {
					// The player's sortY is one more than its posY, so it sorts after another
					// actor at the same y.
					GameScreen.player.sortY = GameScreen.player.posY + 1;
				} else {
					(character).sortY = (character).posY;

				}

			} else {
				GameScreen.players.remove(i);

				i--;
			}
		}

		MathUtil.quickSort(GameScreen.players);

		GameManager.touchEffects.reset();

		TeleportGroup.updateGroups();

		particles.update();

		// Each target has half the screen subtracted so that the target point ends up centred. In
		// phase 0 the camera tracks the npc. During the phase 1 fight it tracks the player in
		// subPhase 3 and the hero from subPhase 4 step 2 on; otherwise it tracks focusX/focusY.
		if (followCamera) {
			if (phase == 0) {
				camera.follow(npc.posX - GameManager.halfWidth, npc.posY
						- GameManager.halfHeight);
			} else if (phase == 1) {
				if (attacking) {
					if (subPhase > 4 || (subPhase == 4 && step > 1)) {
						camera.follow(hero.posX - GameManager.halfWidth,
								hero.posY - GameManager.halfHeight);
					} else if (subPhase == 3) {
						camera.follow(GameScreen.player.posX - GameManager.halfWidth,
								GameScreen.player.posY - GameManager.halfHeight);
					} else {
						camera.follow(focusX - GameManager.halfWidth, focusY
								- GameManager.halfHeight);
					}
				} else {
					camera.follow(focusX - GameManager.halfWidth, focusY
							- GameManager.halfHeight);
				}
			}
		} else {
			camera.setPosition(cameraX - cameraBaseX, cameraY - cameraBaseY);
		}

		camera.update();
		GameManager.bounds.update();

		updateScene();
		if (dialogActive && dialog != null) {
			dialog.update();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances the intro script by one frame. The code branches on phase, then subPhase, then
	 * step. Most transitions wait on touchEffects.settled or on a character's speech bubble going
	 * away (bubble == null).
	 */
	public void updateScene() {
		// Kept every frame: the cursor never moves and the player's name stays hidden.
		if (cursor != null) {
			cursor.stopped = true;
		}
		if (GameScreen.player != null) {
			GameScreen.player.nameHidden = true;
		}
		if (phase == 0) {
			dialogActive = false;
			GameCharacter.face(hero, npc);

			// The first tutorial text is shown once. The hero wanders near homeX until it settles,
			// then targets 20 px left of the cart's home.
			if (subPhase == 0) {
				hero.path = null;
				if (step == 0) {
					GameManager.touchEffects.show(Strings.tutorialTexts[0],
							cursor, true);
					step = 1;
				}
				if (step == 1) {
					hero.wander(hero.homeX, 15);
					if (GameManager.touchEffects.settled) {
						GameManager.touchEffects.show(Strings.tutorialTexts[1],
								cursor, true);
						hero.targetX = cart.homeX - 20;
						subPhase = 1;
						step = 0;
					}
				}
			} else if (subPhase == 1) {
				// The hero walks only while the tutorial is settled. Steps 1 to 3 are checkpoints
				// 5, 3 and 2 tiles short of targetX. With tileSize 24 and a target of 700 they
				// pass at x > 580, 628 and 652; only the first dismisses the tutorial and sends
				// the cart home.
				if (GameManager.touchEffects.settled) {
					hero.moveToTarget();
					GameCharacter.face(cart, hero);

					if (step == 0) {
						// Counts frames: the line starts at 30, and the step ends at 40 or later
						// once the bubble has closed.
						stepTimer++;
						if (stepTimer == 30) {
							hero.speech = Strings.heroLines[3];
						}
						if (stepTimer >= 40 && hero.bubble == null) {
							stepTimer = 0;
							step = 1;
						}
					}
				}

				if (step == 1 && hero.posX > hero.targetX - GameData.tileSize * 5) {
					GameManager.touchEffects.dismiss();
					GameCharacter.face(hero, cart);
					cart.targetX = cart.homeX;
					step = 2;
				}
				if (step == 2 && hero.posX > hero.targetX - GameData.tileSize * 3) {
					step = 3;
				}
				if (step == 3 && hero.posX > hero.targetX - GameData.tileSize * 2) {
					step = 0;
					subPhase = 2;
				}
			} else if (subPhase == 2) {
				// The hero halts within 10 px of its target and the cart within 5 px. The hero
				// attacks each time its cooldown reaches 0, and after 6 attacks the cart is
				// released.
				GameCharacter.face(cart, hero);
				GameCharacter.face(hero, cart);

				if (MathUtil.abs(hero.posX - hero.targetX) > 10) {
					hero.moveToTarget();
				} else {
					hero.velX = 0; // Stop
					hero.onGround = true;
				}
				if (MathUtil.abs(cart.posX - cart.targetX) > 5) {
					cart.moveToTarget();
				} else {
					cart.velX = 0;
					cart.stopped = true;
				}
				if (hero.attackCooldown == 0) {

					hero.attack(cart, 0, 15, false);
					step++;

					if (step == 6) {
						step = 0;
						cart.stopped = false;
						subPhase = 3;

					}

				}
			} else if (subPhase == 3) {
				// The cart drives off the right edge of the screen
				cart.targetX = camera.x + GameManager.screenWidth;
				// When the cart reaches its target it is removed and step counts frames: at 20 the
				// hero speaks, at 40 the npc speaks with a tutorial text, and at 100 phase 1
				// starts behind the loading message.
				cart.state = 8;
				cart.canMove = true;

				if (MathUtil.abs(cart.posX - cart.targetX) > 10) {
					cart.moveToTarget();
				} else {
					GameScreen.removeActor(cart);
					step++;

					if (step == 20) {
						GameCharacter.face(npc, hero);
						hero.speech = Strings.heroLines[0];
					}
					if (step == 40) {
						npc.speech = Strings.tutorialTexts[2];
						GameManager.touchEffects.show(Strings.npcLines[0], cursor,
								true);
					}

					if (step == 100) {
						step = 0;
						phase = 1;
						subPhase = 0;
						showingMessage = true;
						message = Strings.loadingText;
					}
				}
			}
		} else if (phase == 1) {
			// While pendingMonster is set, focus is moved to it every frame.
			if (pendingMonster != null) {
				GameScreen.setFocus(pendingMonster);
			}
			// Runs on a frame count. At frame 20 the old map is unloaded and new bounds and scene
			// are loaded. At frame 30 the second scene is built only if bounds are no longer
			// running. After frame 50 the camera goes to the intro point.
			if (subPhase == 0) {
				step++;
				if (step == 20) {
					GameScreen.unloadMap();
					GameManager.touchEffects.reset();
					GameManager.bounds.reset();
					GameManager.bounds.load(32, -1);
					SceneBackground.loadScene(10, 0);
				}
				if (step == 30) {
					if (!GameManager.bounds.running) {
						setupScene((byte) 1);
						showingMessage = false;
					}
				}
				if (step > 50) {
					step = 0;
					subPhase = 1;
					focusX = introX;
					focusY = introY;
					GameManager.touchEffects.show(Strings.tutorialTexts[3], cursor,
							true);
				}
			} else if (subPhase == 1) {
				// Once the tutorial settles, everyone is revealed and given targets. charA goes to
				// tile 22.5 and charB to 27.5, and both record these as homeX, which wander and
				// subPhase 4 use later. The creatures go to tiles 19.5, 21.5, 28.5 and 30.5.
				if (step == 0 && GameManager.touchEffects.settled) {
					GameManager.touchEffects.show(Strings.tutorialTexts[4], cursor,
							true);

					charA.visible = true;
					charB.visible = true;

					for (int i = 0; i < monsters.length; i++) {
						monsters[i].visible = true;
					}

					charA.targetX = GameData.tileSize * 22 + GameData.tileSize / 2;
					charA.homeX = charA.targetX;
					charB.targetX = GameData.tileSize * 27 + GameData.tileSize / 2;
					charB.homeX = charB.targetX;
					monsters[0].targetX = GameData.tileSize * 19 + GameData.tileSize / 2;
					monsters[1].targetX = GameData.tileSize * 21 + GameData.tileSize / 2;
					monsters[2].targetX = GameData.tileSize * 28 + GameData.tileSize / 2;
					monsters[3].targetX = GameData.tileSize * 30 + GameData.tileSize / 2;

					step = 1;
				}

				if (step > 0 && GameManager.touchEffects.settled) {
					focusX = heroFocusX;
					focusY = heroFocusY;
					charA.moveToTarget();
					charB.moveToTarget();

					for (int i = 0; i < monsters.length; i++) {
						monsters[i].moveToTarget();
					}

					// Both characters take turns talking, each waiting for the other
					if (step == 1) {
						// Arrival is tested with exact equality, so both must land on targetX. The
						// npc and hero turn with direction 2 while charA speaks and direction 0
						// while charB speaks.
						if (charA.posX == charA.targetX
								&& charB.posX == charB.targetX) {
							charA.speech = Strings.charALines[0];
							npc.setDirection(2);
							hero.setDirection(2);
							step = 2;
						}
					} else if (step == 2) {
						if (charA.bubble == null) {
							charB.speech = Strings.charBLines[0];

							npc.setDirection(0);
							hero.setDirection(0);

							step = 3;
						}
					} else if (step == 3) {
						if (charB.bubble == null) {
							charA.speech = Strings.charALines[1];
							npc.setDirection(2);
							hero.setDirection(2);

							step = 4;
						}
					} else if (step == 4) {
						if (charA.bubble == null) {
							charB.speech = Strings.charBLines[1];

							npc.setDirection(0);
							hero.setDirection(0);

							step = 5;
						}
					} else if (step == 5) {
						if (charB.bubble == null) {
							GameManager.touchEffects.show(Strings.tutorialTexts[5], cursor,
									true);

							npc.setDirection(2);
							hero.setDirection(0);

							step = 6;

							focusX = cursorFocusX;
							focusY = cursorFocusY;
						}
					} else if (step == 6) {
						if (GameManager.touchEffects.settled) {
							focusX = heroFocusX;
							focusY = heroFocusY - 40;
							npc.speech = Strings.npcLines[1];
							subPhase = 2;
							step = 0;
						}
					}
				}
			} else if (subPhase == 2) {
				// The counter stops at 80. The sub-phase ends once 80 frames have passed and the
				// npc's bubble has closed.
				if (step >= 0) {
					updateChatter();

					if (step < 80) {
						step++;
					}

					if (npc.bubble == null && step >= 80) {
						focusX = cursorFocusX;
						focusY = cursorFocusY;

						GameManager.touchEffects.show(Strings.tutorialTexts[6],
								cursor, true);
						step = 0;
						subPhase = 3;
					}
				}
			} else if (subPhase == 3) {
				// Creature selection and then the fight. On entry a random creature is
				// preselected.
				updateChatter();

				if (!attacking) {
					updateSoftKeys();
					if (step == 0 && GameManager.touchEffects.settled) {
						focusX = heroFocusX;
						focusY = heroFocusY;
						CreateCharScreen.selecting = true;
						dialogActive = false;
						step = 1;

						selectedMonster = (byte) MathUtil.randomInt(monsters.length);
						showMonsterSpeech(
								selectedMonster,
								Strings.monsterIntros[selectedMonster],
								5);
					}

					if (step == 1) {

						// The name field opens once onPointerDrag type 0 has cleared selecting and
						// its tutorial has settled.
						if (!CreateCharScreen.selecting && !dialogActive
								&& GameManager.touchEffects.settled) {
							focusX = heroFocusX;
							focusY = heroFocusY;
							dialogActive = true;
						}

						// When the chosen creature is quiet and nextSpeechTime has passed, a
						// random other creature says a random line. lastChosenMonster stops the
						// same one from speaking twice in a row.
						if (CreateCharScreen.selecting && !dialogActive
								&& monsters[selectedMonster].bubble == null) {
							if (GameManager.lastTimeMillis - nextSpeechTime > 0) {
								byte randomMonster = (byte) MathUtil.randomInt(monsters.length);
								int lineIndex = MathUtil.randomInt(Strings.monsterChatter.length);
								if (randomMonster != selectedMonster) {
									if (lastChosenMonster != randomMonster) {
										lastChosenMonster = randomMonster;
										showMonsterSpeech(randomMonster,
												Strings.monsterChatter[lineIndex],
												0);
									}
								}
							}
						}
					}

					if (GameManager.lastTimeMillis - idleShakeTime > 0) {
						playIdleAnim();
					}
				} else if (attacking) {
					// beginFight runs once, after the server's chosen type matches the picked
					// creature's job. updateFight then runs every frame.
					if (!attackStarted
							&& CommandSender.chosenType == monsters[selectedMonster].job) {
						GameScreen.player.beginFight();
						attackStarted = true;
					}
					updateFight();
				}
				// When the creature attacking the player falls, the script moves to the aftermath.
				if (pendingMonster != null) {
					if (pendingMonster.hp <= 0) {
						pendingMonster.die();
						subPhase = 4;
						step = 0;
					} else {
						GameScreen.focusActor = pendingMonster;
					}
				}
			} else if (subPhase == 4) {
				// The fight effects stop and open bubbles are cleared. The script waits for the
				// npc's line to appear, then for it to end, and then moves charA and charB 10 px
				// further apart.
				if (step == 0) {
					focusX = heroFocusX;
					focusY = heroFocusY - 40;
					EffectLayer.running = false;

					charA.velX = 0;
					if (charA.bubble != null) {
						charA.bubble = null;
					}
					charB.velX = 0;
					if (charB.bubble != null) {
						charB.bubble = null;
					}
					npc.speech = Strings.npcLines[2];

					if (npc.bubble != null) {
						step = 1;
					}
				}
				if (step == 1) {

					if (npc.bubble == null) {

						charA.targetX = charA.homeX - 10;
						charB.targetX = charB.homeX + 10;
						step = 2;
					}
				}
				// After both reach their new spots, the hero speaks and heads to 10 px right of
				// charA. Step 3 begins when the hero's bubble appears.
				if (step == 2) {
					charA.moveToTarget();
					charB.moveToTarget();

					GameCharacter.face(charA, charB);
					GameCharacter.face(charB, charA);
					if ( (charA).posX == (charA).targetX && charB.posX == charB.targetX) {
						hero.speech = Strings.heroLines[1];
						hero.targetX = charA.posX + 10;
						if (hero.bubble != null) {
							step = 3;
						}
					}
				}

				if (step == 3) {
					if (hero.bubble == null) {
						hero.posY++;
						charA.speech = "?!?";
						charB.speech = "?!?";
						hero.onGround = true;
						hero.turned = true;
						step = 4;
					} else {
						hero.moveToTarget();
					}

				}
				// charA and charB keep wandering and fighting while the hero attacks charA until
				// it dies, then charB. When both are dead, the script moves to subPhase 5.
				if (step >= 4) {
					wander(2000);

					if (!(charA).dead) {
							hero.attack(charA, 0, 400,
									true);
					} else if (!charB.dead) {
						hero.attack(charB, 0, 400,
								true);
					} else {
						hero.posY++;

						hero.turned = true;
						subPhase = 5;
						step = 0;
					}
				}

			} else if (subPhase == 5) {
				// Each frame the hero attacks every creature that is still alive.
				for (int i = 0; i < monsters.length; i++) {
					if (!monsters[i].dead) {
						hero.attack(monsters[i], 0, 200, true);
					}
				}

				// Once all four monsters are down, the hero turns on the player. stepTimer counts these
				// frames, and after 500 the player is forced to defeated, so the scene always
				// ends. The return holds off subPhase 6 until then.
				if (monsters[0].dead && monsters[1].dead && monsters[2].dead
						&& monsters[3].dead) {
					if (!GameScreen.player.dead) {
						stepTimer++;
						if (stepTimer > 500) {
							GameScreen.player.dead = true;
						}

						hero.attack(GameScreen.player, 0, 500,
								true);

						if (GameManager.lastTimeMillis - nextSpeechTime > 0) {
							hero.speech = Strings.heroLines[4];
						}

						nextSpeechTime = GameManager.lastTimeMillis + MathUtil.randomInRange(3000, 5000);
						return;
					}

					// Reached only once the player is dead. The hero stops and delivers its
					// closing line.
					hero.resetMotion();
					hero.speech = Strings.heroLines[2];
					subPhase = 6;
					step = 0;
				}
			} else if (subPhase == 6) {
				// Key states are cleared every frame. The hand-off runs once per activation,
				// because pendingEnd is cleared after it: the player is revived to an idle state,
				// the map and effects are reset, and enterGame is sent.
				step++;
				GameManager.clearKeyStates();

				if (CreateCharScreen.pendingEnd
						&& hero.bubble == null) {
					showingMessage = true;
					GameManager.touchEffects.reset();

					GameScreen.player.dead = false;
					GameScreen.player.effects.clear();
					GameScreen.player.state = GameScreen.player
							.idleState();

					GameScreen.unloadMap();

					EffectLayer.reset(true);
					CommandSender.getInstance().enterGame();
					CreateCharScreen.pendingEnd = false;
				}
			}
		}
	}

	/**
	 * Pairs the pick with the opposite side. A pick of 0 kills 1 and sets nextMonster to 2; a pick
	 * of 1 kills 0 and sets it to 3; 2 kills 3 and sets 0; 3 kills 2 and sets 1. Any other value
	 * changes nothing.
	 */
	public void pickOpponent() {
		if (selectedMonster == 0) {
			monsters[1].die();
			nextMonster = monsters[2];
		} else if (selectedMonster == 1) {
			monsters[0].die();
			nextMonster = monsters[3];
		} else if (selectedMonster == 2) {

			monsters[3].die();
			nextMonster = monsters[0];
		} else if (selectedMonster == 3) {

			monsters[2].die();
			nextMonster = monsters[1];
		}
	}

	/**
	 * Forces the player idle. One creature from the other side attacks the player and becomes
	 * pendingMonster: creature 3 for a pick of 0, 2 for 1, 1 for 2, and 0 for 3. The remaining two
	 * creatures attack each other.
	 */
	public void updateFight() {
		GameScreen.player.state = GameScreen.player.idleState();
		if (selectedMonster == 0) {
			pendingMonster = monsters[3];

			monsters[1].attack(monsters[2], 30, 9, true);
			monsters[2].attack(monsters[1], 40, 9, true);
			monsters[3].attack(GameScreen.player, 60, 9,
					false);

		} else if (selectedMonster == 1) {
			monsters[0].attack(monsters[3], 30, 9, true);

			pendingMonster = monsters[2];
			monsters[2].attack(GameScreen.player, 40, 9,
					false);
			monsters[3].attack(monsters[0], 60, 9, true);
		} else if (selectedMonster == 2) {
			monsters[0].attack(monsters[3], 30, 9, true);
			monsters[1].attack(GameScreen.player, 40, 9, true);

			pendingMonster = monsters[1];
			monsters[3].attack(monsters[0], 60, 9,
					false);
		} else if (selectedMonster == 3) {
			monsters[0].attack(GameScreen.player, 30, 9, false);
			monsters[1].attack(monsters[2], 40, 9, true);
			monsters[2].attack(monsters[1], 60, 9, true);
			pendingMonster = monsters[0];
		}

		if (pendingMonster != null) {
			GameScreen.setFocus(pendingMonster);
		}
	}

	/**
	 * For each of charA and charB that is alive: when its deadline passes, it takes a new target
	 * at homeX plus randomSignedInRange(20, 32) and a new deadline speed to speed+1000 ms away.
	 * With 2000 that is every 2 to 3 seconds. Standing exactly on the target, it attacks the
	 * other; otherwise it walks.
	 */
	private void wander(int speed) {
		if (!charA.dead) {
			if (GameManager.lastTimeMillis - wanderTimeA > 0) {
				charA.targetX = charA.homeX + MathUtil.randomSignedInRange(20, 32);
				wanderTimeA = GameManager.lastTimeMillis + MathUtil.randomInRange(speed, speed + 1000);
			}
			if (charA.targetX == charA.posX) {
				charA.attack(charB, 0, 15, false);
			} else {
				charA.moveToTarget();
			}
		}
		if (!charB.dead) {
			if (GameManager.lastTimeMillis - wanderTimeB > 0) {
				charB.targetX = charB.homeX + MathUtil.randomSignedInRange(20, 32);
				wanderTimeB = GameManager.lastTimeMillis + MathUtil.randomInRange(speed, speed + 1000);
			}
			if (charB.targetX == charB.posX) {
				charB.attack(charA, 15, 15, false);
			} else {
				charB.moveToTarget();
			}
		}
	}

	/**
	 * Keeps charA and charB wandering and facing each other while they trade random chatter lines,
	 * each waiting for the other's bubble to close.
	 */
	public void updateChatter() {
		wander(2000);

		GameCharacter.faceEachOther(charB, charA);
		if (chatStep == 0) {
			int i = MathUtil.randomInt(Strings.npcChatter.length);
			charB.speech = Strings.npcChatter[i];
			chatStep = 1;
		} else if (chatStep == 1) {
			if (charB.bubble == null) {
				chatStep = 2;
			}
		} else if (chatStep == 2) {
			int i = MathUtil.randomInt(Strings.npcChatter.length);
			charA.speech = Strings.npcChatter[i];
			chatStep = 3;
		} else if (chatStep == 3) {
			if (charA.bubble == null) {
				chatStep = 0;
			}
		}
	}

	/**
	 * While selecting, key 2 steps back and key 0 steps forward, wrapping within 0..3; for
	 * example, 0 minus 1 becomes 3. Each key is cleared after use, so one press moves one place.
	 * Player keys are handled only during the fight.
	 */
	@Override
	public void handleKeys() {
		boolean shouldTransitionToAttack = false;
		super.handleKeys();
		if (CreateCharScreen.selecting) {
			if (GameManager.isKeyPressed(2)) {
				shouldTransitionToAttack = true;
				selectedMonster--;
				if (selectedMonster < 0) {
					selectedMonster = 3;
				}
				GameManager.clearDirectionKey(2);
			} else if (GameManager.isKeyPressed(0)) {
				shouldTransitionToAttack = true;
				selectedMonster++;
				if (selectedMonster > 3) {
					selectedMonster = 0;
				}
				GameManager.clearDirectionKey(0);
			}
		}

		if (shouldTransitionToAttack) {
			onSelectionChanged();
		}

		if (GameScreen.player != null && attacking) {
			GameScreen.player.updateKeys();
		}
	}

	/**
	 * Clears every creature's bubble so only the chosen one speaks, then restarts its idle
	 * animation and replays its intro.
	 */
	public void onSelectionChanged() {
		for (int i = 0; i < monsters.length; i++) {
			if (monsters[i].bubble != null) {
				monsters[i].bubble = null;
			}
		}

		playIdleAnim();
		showMonsterSpeech(selectedMonster,
				Strings.monsterIntros[selectedMonster], 5);
	}

	@Override
	public void updatePanels() {
		super.updatePanels();
		if (dialog != null && dialogActive) {
			dialog.updateInput();
			backKey.checkClick();
		}

		if (attacking) {
			particles.handlePointer();
		}

		// The touch point is turned into world coordinates by adding the camera offset. Any
		// creature within 20 px becomes the choice; if several are that close, the last one in
		// array order is kept.
		if (CreateCharScreen.selecting && (GameManager.touchDown[0] || GameManager.touchReleased[0])) {
			int x = GameManager.touchX[0] + GameScreen.camera.x;
			int y = GameManager.touchY[0] + GameScreen.camera.y;
			for (int i = 0; i < monsters.length; i++) {
				if (GameCharacter.distance(x, y, monsters[i].posX,
						(monsters[i].posY)) <= 20) {
					if (selectedMonster != i) {
						selectedMonster = (byte) i;
						onSelectionChanged();
					}
				}
			}
		}
	}

	@Override
	public void onSelect(int button) {
		// A focused name field gets the button before the base handler does.
		if (dialog != null && dialog.isFocused()) {
			dialog.keyPressed(button);
		}
		super.onSelect(button);
	}

	public void clearObjects() {
		GameScreen.players.clear();
	}

	/**
	 * Plays state 8 on the chosen creature and schedules the next play 4 to 5 seconds later.
	 */
	private void playIdleAnim() {
		if (selectedMonster >= 0) {
			monsters[selectedMonster].setState(8, 0);
		}
		idleShakeTime = GameManager.lastTimeMillis + MathUtil.randomInRange(4000, 5000);
	}

	/**
	 * Sets the speech and its duration. It also pushes nextSpeechTime 3 to 5 seconds ahead so idle
	 * chatter holds off.
	 */
	private void showMonsterSpeech(byte char_index, String message,
			int longTime) {
		monsters[char_index].speech = message;
		nextSpeechTime = GameManager.lastTimeMillis + MathUtil.randomInRange(3000, 5000);
		monsters[char_index].setSpeechDuration(longTime);
	}

	int lastChosenMonster;
	long idleShakeTime;
	boolean attackStarted = false;
	GameCharacter sentinelObj = new GameCharacter();

	/**
	 * Slots 0 and 3 come from spriteIdsB and slots 1 and 2 from spriteIdsA. Within each pair, the
	 * second slot is redrawn until it differs from the first, for at most 1000 tries; if every try
	 * matches, the pair ends up the same.
	 */
	public static short[] pickSpriteIds() {
		short[] sprites = new short[4];

		sprites[0] = spriteIdsB[MathUtil.randomInt(spriteIdsB.length)];

		for (int i = 0; i < 1000; i++) {
			int randIndex = MathUtil.randomInt(spriteIdsB.length);
			sprites[3] = spriteIdsB[randIndex];

			if (sprites[3] != sprites[0]) {
				break;
			}
		}

		sprites[1] = spriteIdsA[MathUtil.randomInt(spriteIdsA.length)];

		for (int i = 0; i < 1000; i++) {
			int randIndex = MathUtil.randomInt(spriteIdsA.length);
			sprites[2] = spriteIdsA[randIndex];

			if (sprites[2] != sprites[1]) {
				break;
			}
		}

		return sprites;
	}

}
