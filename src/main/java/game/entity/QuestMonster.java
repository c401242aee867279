/*
 * Places quest objects on the map from entries in a shared catalog. create looks up a catalog
 * entry and builds the object. questType then selects the path: type 1 parses its config and
 * paints as a character, and type 2 runs the linear movement and draws rows of the catalog sprite
 * sheet. Entering or pressing a key runs tryAttack, which starts a timed cast on the player when
 * the player is close and neither side is busy. Each state change notifies Skill2Link and switches
 * the repeated chat line on or off. Template 6 hops away while a spell effect is active, and
 * paintEffect draws its image at the spawn point.
 */
package game.entity;

import app.battle.GameScreen;
import app.game.GameManager;
import app.link.Skill2Link;
import app.ui.ImageFrame;
import app.ui.SpriteSheet;
import app.ui.Strings;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import game.effect.SpellEffect;

public class QuestMonster extends GameCharacter {
	public static final int OBJ_KUANGJI = 7;

	public static final int OBJ_SKILLCAST = 6;

	/**
	 * create, paint, tryAttack, setSpeaking and the type-2 constructor path all read entries from
	 * this list by id.
	 */
	public static ObjectList catalog = new ObjectList("MainMonster VecCatalogyObjQuest");

	String[] params;
	/**
	 * Set by tryAttack to the current time plus reward * 100 ms.
	 */
	long cooldownEnd;
	int stepIndex = 0;
	
	/**
	 * Set at the top of the hop in updateMovingObject; cleared once the object is back at its
	 * spawn point.
	 */
	private boolean engaged = false;
	byte questType;
	int drawLayer;
	boolean stationary;
	boolean triggered;

	@Override
	public void onEnter() {
		// handleInput ignores its argument and always runs tryAttack.
		handleInput(10);
		GameManager.keyHeldState[0] = false;
	}

	public QuestMonster(
			int serverid, 
			int id, 
			byte linearType, 
			byte objControl, 
			String nickName,
			byte moveMode2, 
			String config, 
			int x,
			int y) {
		super(id, (byte) 7, nickName, moveMode2, (byte) 0, x, y, 3, 16);
		this.templateId = serverid;
		questType = linearType;
		moveType = objControl;
		setDirection(0);
		velX = 0;
		velY = 0;
		falling = false;
		climbing = false;
		jumping = false;
		engaged = false;
		state = 0;
		maxHp = 100;
		hp = 100;
		maxMp = 100;
		mp = 100;
		level = 0;
		experience =0;
		// getKind returns 5, so speed is 5.
		speed = getKind();
		// Non-1 types need a catalog entry for templateId, because its kind selects the frame table.
		if (linearType == 1) {
			parseConfig(config);
		} else {
			height = 30;
			width = 30;
			frameTable = SpriteTable.tableFor(findCatalog(templateId).kind);
		}
		drawLayer = 0;
		stationary = true;
	}
	
	
	/**
	 * a is the catalog id, and b and c are the position. The entry's mode becomes questType and
	 * its kind becomes moveType.
	 */
	public static QuestMonster create(int id, int a, int b, int c) {
		QuestData def = findCatalog(a);
		if(def == null) {
			Log.write("err: createObjquest null:" + a);
			return null;
		}
		return new QuestMonster(
				def.id, 
				id,//ref value  
				def.mode, 
				def.kind, 
				def.name, 
				(byte) 0, 
				def.params,
				b,  
				c);
	}
	
	@Override
	public byte getKind() {
		return 5;
	}

	/**
	 * Distance under which tryAttack starts a cast.
	 */
	public static int rangeLimit = 30;
	
	public static SpriteSheet effectImage = null;
	

	public static QuestData findCatalog(int id) {
		for(int i = 0; i  < catalog.size(); i++) {
			QuestData def = (QuestData) catalog.get(i);
			if(def.id == id)
				return def;
		}
		return null;
	}
	
	@Override
	public void update() {
		// A hidden object also skips super.update and the chat timer.
		if (hidden)
			return;
		super.update();
		if (questType == 1)
			updateAction();
		else if(questType == 2)
			updateLinear();

		onUpdate();
		
		
		// chatText must not be null. The line is offered again every 10 to 15 seconds, but only
		// when no bubble is showing.
		if (!chatText.equals("")) {
			if (GameManager.lastTimeMillis - nextChatTime > 0L) {
				nextChatTime = GameManager.lastTimeMillis + MathUtil.randomInRange(10000, 15000);

				if (bubble == null) {
					speech = chatText;
				}
			}
		}
		
	}


	private void updateLinear() {
		frame++;
		// Type 7 objects follow the hop logic; other types fall under ground and wall checks, with
		// the fall animation in state 6.
		if (moveType == OBJ_KUANGJI) {
			updateMovingObject();
		} else {
			checkGround();
			checkWallCollision(posX, posY, width, height);
			if(state == 6)
				animateFall();
		}
		moveBy(velX, velY);
	}

	private void paintQuest(Graphics g) {
		try {
			int mirror = 2;
			if (hidden)
				return;
			QuestData def = findCatalog(templateId);
			ImageFrame rec = def.lookup(def.minLevel);
			int fs = state;
			if (fs > frameTable.length - 1) {
				frame = 0;
				fs = 0;
			}
			if (frame > frameTable[fs].length - 1) {
				frame = 0;
			}
			// A sheet with fewer than two rows has one frame, so frame stays 0.
			if (def.maxCount < 2) {
				frame = 0;
			}
			if (rec.image != null) {
				if (this.width != Image.widthOf(rec.image.data))
					this.width = Image.widthOf(rec.image.data);
				// Rows are stacked vertically: an image 120 tall with maxCount 4 gives height 30.
				if (this.height != Image.heightOf(rec.image.data) / def.maxCount)
					this.height = Image.heightOf(rec.image.data) / def.maxCount;
				// The object is drawn bottom-centred, so the left and top edges are passed here.
				if (GameScreen.isNearPlayer(posX - width / 2, posY - height, width, height) || forceDraw) {
					byte cell = frameTable[fs][frame];
					// Type 6 ignores frameTable and cycles all rows, one every 4 frames:
					// frameCounter 10 with maxCount 3 gives 10/4 = 2, and 2 % 3 = 2.
					int row = moveType == 6 ? GameManager.frameCounter / 4 % def.maxCount : cell;
					// bottom | hcenter
					g.drawRegion(rec.image, 0, row * height, width, height,
							direction != 2 ? 0 : mirror, drawOffsetX + posX, drawOffsetY + posY, 33);
					paintName(g, drawLayer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.write("err paint objQuest:" + frame + ":" + state + ":");
		}
		super.paint(g);
	}
	
	@Override
	public void tryAttack() {
		if (GameCharacter.distance(posX, posY, GameScreen.player.posX, GameScreen.player.posY) < rangeLimit
				&& !isBusy()
				&& !GameScreen.player.isBusy()) {
			// Reward is in tenths of a second: reward 15 gives a 1500 ms cooldown and a 1520 ms
			// player cast.
			cooldownEnd = GameManager.lastTimeMillis + (findCatalog(templateId).reward * 100); 
			GameScreen.player.setCasting(true, (findCatalog(templateId).reward * 100) + 20, this);
			setState((byte) 0);
		}
	}
	
	@Override
    public void setState(byte c) {
        super.setState(c);
        // Every state change is reported with this object's id.
        Skill2Link.getInstance().onChange(c, id);   
        // State 1 silences the object and drops the screen focus; any other state makes it speak
        // again.
        if(c == 1) {
            setSpeaking(false);
            GameScreen.setFocus((GameCharacter) null);
        } else setSpeaking(true);
    }

	@Override
	public void handleInput(int action) {
		tryAttack();
	}

	public void onUpdate() {
	}

	/**
	 * A speaking object repeats the first tag of its catalog entry as chatText (see update); a
	 * silent one has empty text.
	 */
	public void setSpeaking(boolean speaking) {
		// A missing catalog entry or missing tags leaves the object silent.
		QuestData def = findCatalog(templateId);
		if (speaking && def != null && def.tags != null && def.tags.length > 0) {
			setChatText(def.tags[0]);
		} else {
			chatText = "";
		}
	}

	/**
	 * While a spell effect is active the object hops toward its target and flies
	 * off the top of the screen; otherwise it comes back down to its spawn point.
	 */
	public void updateMovingObject() {
		// Only templateId 6 moves. The hop starts at velY -4 and gains 1 per tick, so engaged is set
		// at the apex after 4 ticks. Then velY falls by 2 per tick until the object is 30 px above
		// the camera and hidden. velX adds stepX every tick while hopping.
		if (templateId == 6) {
			// The first active spell effect drives the hop, and its target's side sets the
			// horizontal step and facing.
			if (SpellEffect.activeList.size() > 0) {
				if (!engaged) {
					SpellEffect effect = (SpellEffect) SpellEffect.activeList.get(0);
					int stepX;
					if (effect != null && effect.target != null) {
						if (effect.target.posX < posX) {
							stepX = -1;
							setDirection(2);
						} else if (effect.target.posX > posX) {
							setDirection(0);
							stepX = 1;
						} else {
							stepX = 0;
						}
					} else {
						stepX = 0;
					}
					// The hop starts only once: state 1 marks it as running, and the next branch
					// then advances it every tick.
					if (state != 1) {
						if (speech == null) {
							speech = Strings.objectCall;
						}
						setState(1, 122);
						velY = -4;
						velX = stepX;
					}
					if (state == 1) {
						velY++;
						velX = stepX + velX;
						if (velY == 0) {
							engaged = true;
						}
					}
				} else {
					velY -= 2;
					// Hidden once it is 30 px above the camera; the return branch brings it back.
					if (posY < GameScreen.camera.y - 30) {
						visible = false;
					}
				}
			} else {
				// Faces toward the spawn point while returning.
				if (initX < posX) {
					setDirection(2);
				} else {
					setDirection(0);
				}
				// A hidden object reappears 30 px above the camera at initX and walks back,
				// snapping to spawn within 5 px on each axis.
				if (!visible) {
					posX = initX;
					posY = GameScreen.camera.y - 30;
					visible = true;
				}
				if (posX != initX || posY != initY) {
					flyWander(initX, initY, 1);
					if (MathUtil.abs(posX - initX) <= 5) {
						velX = 0;
						posX = initX;
					}
					if (MathUtil.abs(posY - initY) <= 5) {
						velY = 0;
						posY = initY;
					}
				}
				// Snapping both axes and clearing engaged lets the next spell effect start a new
				// hop.
				if (MathUtil.abs(posX - initX) <= 5 && MathUtil.abs(posY - initY) <= 5) {
					posX = initX;
					posY = initY;
					velY = 0;
					velX = 0;
					engaged = false;
				}
				if (posX == initX && posY == initY) {
					// A triggered object plays the state-2 animation once on arrival and then
					// returns to state 0.
					if (triggered) {
						if (state != 2) {
							setState(2, 223);
						}
						if (frame > frameTable[2].length - 1) {
							setState(0, 123);
						}
					} else {
						setState(0, 123);
					}
				}
			}
		}
	}
	
	@Override
	public void paint(Graphics g) {
		if (questType == 1) 
			paintCharacter(g, drawLayer);
		else if(questType == 2) 
			paintQuest(g);
	}
	
	@Override
	public void paintOverlay(Graphics g, int x3, int y3) {
		super.paintOverlay(g, x3, y3);
		// The overlay icon is the catalog image for the entry's level.
		ImageFrame rec = findCatalog(templateId).lookup(findCatalog(templateId).level);
		if (rec.image != null) 
			// bottom | left
			g.drawImage(rec.image, x3, y3, 36);
	}

	public static void paintEffect(Graphics g) {
		// Looks up the template-6 object. The first call that finds it only loads the sheet, and
		// drawing starts on the next call.
		QuestMonster obj = (QuestMonster) GameCharacter.findByTemplate(6, (byte) 7);
		if (obj != null) {
			if (obj != null) {
				if (effectImage == null) {
					effectImage = new SpriteSheet(Image.load("/misc/caykhe.png"), 48, 40);
				} else {
					byte[][] seq = MonsterInfo.tableDefault;
					// Clamps frame to the last entry of the default table's first row.
					int frameIndex = obj.frame > seq[0].length - 1 ? seq[0].length - 1 : obj.frame;
					byte cell = seq[0][frameIndex];
					// Drawn 16 px below the spawn point, bottom-centred, so it stays put while the
					// object hops away.
					effectImage.drawFrame(cell, obj.initX, obj.drawOffsetY + obj.initY + 16, 0, 33, g);
				}
			}
		} else {
			// The sheet is released when no template-6 object exists and loaded again when one
			// reappears.
			effectImage = null;
		}
	}
}
