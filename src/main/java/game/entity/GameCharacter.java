/*
 * Base class for every character on a map: players, monsters, NPCs, pets and dropped items, told
 * apart by the type byte. update() runs once per frame. It points tileMap and the shared static
 * camera at the active screen, then advances bubbles, effects, timers, death, following and
 * scripted walks. While spawning, only updateSpawn runs; push and sort-key updates run in both
 * cases. Physics lives in updateAction: tile probes adjust velX and velY, the state's animate
 * method picks a frame, then moveBy applies the velocity. Every state change goes through
 * setState, which honours lockState. Drawing is split across paintShadow, paintCharacter, paint
 * and paintEffects, and the body is assembled from partOffsets and the DataLoader.slots templates.
 */
package game.entity;

import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import app.game.GameManager;
import app.dialog.Widget;
import app.dialog.SpeechBubble;
import game.effect.BattleEffect;
import game.effect.SpellEffect2;
import game.effect.TeleportGroup;
import game.effect.SkillEffect;
import game.effect.SpellEffect;
import app.data.GameData;
import app.protocol2.CommandSender;
import game.screen.ArenaScreen;
import app.battle.BattleScreen;
import app.battle.GameScreen;
import game.screen.NetState;
import game.screen.ScreenFlags;
import app.skill.Skill;
import app.skill.SkillRunner;
import app.skill.TargetChaser;
import app.ui.Interpolator;
import app.ui.HudOverlay;
import app.ui.Slot2;
import app.ui.DataLoader;
import app.ui.ImageBank;
import app.ui.SlotSet;
import app.ui.Quest;
import app.ui.SpriteSheet;
import game.ui.StatusIcon;
import app.ui.Strings;

/**
 * Most fields are public and written directly by screens and network handlers; the methods below
 * read them each frame without further validation.
 */
public class GameCharacter extends HudOverlay {

    /**
     * Values of the type field. The code compares type with literals rather than these names: 1
     * takes the monster paths (grade colours, spawn modes, findBoss), 0 the player paths, and
     * isItem treats 3 through 6 as pick-ups. CAT_PLAYER (0) is declared further down.
     */
    public static final byte CAT_MONSTER = 1;
    public static final byte CAT_NPC = 2;
    public static final byte CAT_ITEM = 3;
    public static final byte CAT_GOLD = 4;
    public static final byte CAT_POTION = 5;
    public static final byte CAT_GEM = 6;

    /**
     * Facing values for direction. The movement code only ever sets 0 or 2, and paintParts mirrors
     * every part when direction is 2.
     */
    public static final byte DIR_RIGHT = 0;
    public static final byte DIR_DOWN = 1;
    public static final byte DIR_LEFT = 2;
    public static final byte DIR_UP = 3;

    /**
     * Values of state, dispatched by the switch in updateAction. Attack and alternate attack share
     * animateAttack. States 12 and 13 are the locked states checked by isLockedState, have no
     * animation branch and block setDirection.
     */
    public static final byte STATE_STAND = 0;
    public static final byte STATE_RUN = 1;
    public static final byte STATE_ATTACK = 2;
    public static final byte STATE_HURT = 3;
    public static final byte STATE_DEAD = 4;
    public static final byte STATE_JUMP = 5;
    public static final byte STATE_FALL = 6;
    public static final byte STATE_CLIMB = 7;
    public static final byte STATE_CHEER = 8;
    public static final byte STATE_ATTACK_ALT = 9;
    public static final byte STATE_SWIM = 10;
    public static final byte STATE_SKILL = 11;
    public static final byte STATE_LOCKED = 12;
    public static final byte STATE_LOCKED_ALT = 13;

    /**
     * Part indexes, used as the second index of partOffsets and as the case values of
     * partTemplate. partOffsets rows hold seven entries (0 to 6); partTemplate returns a template
     * only for 0 to 5.
     */
    public static final byte PART_HEAD = 0;
    public static final byte PART_BODY = 1;
    public static final byte PART_LEGS = 2;
    public static final byte PART_WEAPON = 3;
    public static final byte PART_CAPE = 4;
    public static final byte PART_HAT = 5;
    public static final byte PART_MOUNT = 6;
    public static final byte PART_PET = 7;

    /**
     * The code uses the literal 100000000 rather than this name: openPlayerMenu offers trade and
     * clan commands only below it, and updateQuestMark treats type 0 ids at or above it as quest
     * givers.
     */
    public static final int NPC_ID_BASE = 100000000;

    /**
     * Team values stored in pkType. paintTeamIcon draws a three-frame flag for 1 to 6, setPkType
     * gives 0, 7 and 8 a flag sprite, and canAttack and hpBarColors branch on the same numbers.
     */
    public static final byte TEAM_ALL = 0;
    public static final byte TEAM_GREEN = 1;
    public static final byte TEAM_PURPLE = 2;
    public static final byte TEAM_ORANGE = 3;
    public static final byte TEAM_YELLOW = 4;
    public static final byte TEAM_WHITE = 5;
    public static final byte TEAM_BLACK = 6;
    public static final byte TEAM_RED = 7;
    public static final byte PK_NONE = -1;
    public static final byte PK_ALL = 0;
    public static final byte PK_RED = 7;
    public static final byte PK_BLUE = 8;
    /**
     * partTemplate uses these ids as literals: 161 replaces the legs while invisible, and 321
     * replaces the weapon while specialWeapon is set.
     */
    public static final short HIDDEN_LEGS_PART = 161;
    public static final short SPECIAL_WEAPON_PART = 321;

    /**
     * Shared eye sheet drawn by paintEyes. It must be assigned before any head part is painted;
     * otherwise the draw throws and paintParts only logs the error.
     */
    public static SpriteSheet blinkSprite;

    /**
     * Values of lockState. While lockState is not -1, setState accepts only the locked states 12
     * and 13.
     */
    public static final byte LOCK_NONE = -1;
    public static final byte LOCK_FREEZE = 0;
    public static final byte LOCK_STUN = 1;
    public static final byte LOCK_SLEEP = 2;
    /**
     * One camera for all characters, reassigned on every update to the active screen's camera;
     * isInView, isOnCamera and the off-screen culling read it.
     */
    public static Interpolator camera;
    /**
     * Values of spawnMode, chosen by startSpawn and played by updateSpawn: 0 appear with an
     * effect, 1 rise in place, 2 fly in from above or below the screen, 3 drop from above the
     * camera, 4 descend on a rope. spawnModeFor yields only 0, 1, 2 or 4.
     */
    public static final byte SPAWN_PLAIN = 0;
    public static final byte SPAWN_RISE = 1;
    public static final byte SPAWN_FLY = 2;
    public static final byte SPAWN_DROP = 3;
    public static final byte SPAWN_ROPE = 4;
    /**
     * Values of the kind argument of spawnDust: 0 leaves one puff behind the trailing foot, 1
     * leaves puffs on both sides, as on landing.
     */
    public static final byte DUST_STEP = 0;
    public static final byte DUST_LAND = 1;
    public static final byte CAT_PLAYER = 0;
    public static ObjectList catalogMonsters = new ObjectList("MainMonster VecCatalogyMonSter");
    public static ObjectList allInfo = new ObjectList("vecAllInfo");
    public static ObjectList allInfoResist = new ObjectList("vecAllInfo_Resist");
    /**
     * When set, paint writes the posX:posY coordinates under each character.
     */
    public static boolean debugDraw = false;
    // per frame and body part: {template frame, x offset, y offset}
    public static int[][][] partOffsets = new int[][][]{
            {{0, -7, -21}, {0, -10, -11}, {0, -6, -11}, {0, 4, -16}, {0, -6, -19}, {0, -9, -23}, {0, -19, -29}},
            {{0, -7, -20}, {1, -10, -10}, {1, -6, -10}, {0, 4, -15}, {0, -6, -18}, {0, -9, -22}, {0, -19, -29}},
            {{0, -7, -21}, {0, -10, -11}, {2, -8, -11}, {0, 4, -16}, {0, -6, -19}, {0, -9, -23}, {0, -19, -29}},
            {{1, -6, -20}, {0, -9, -10}, {3, -5, -10}, {1, -14, -13}, {0, -5, -18}, {0, -8, -22}, {0, -19, -29}},
            {{1, -6, -20}, {0, -9, -10}, {3, -5, -10}, {2, 3, -29}, {0, -5, -18}, {0, -8, -22}, {0, -19, -29}},
            {{1, -6, -20}, {0, -9, -10}, {4, -5, -10}, {3, 0, -15}, {0, -5, -18}, {0, -8, -22}, {0, -19, -29}},
            {{2, -5, -20}, {1, -8, -10}, {5, -7, -10}, {4, 7, -16}, {0, -4, -18}, {0, -7, -22}, {0, -19, -29}},
            {{3, -8, -20}, {0, -11, -10}, {6, -7, -10}, {0, 3, -16}, {0, -7, -18}, {0, -10, -22}, {0, -19, -29}},
            {{4, -6, -21}, {0, -9, -11}, {7, -6, -14}, {0, 8, -23}, {1, -4, -19}, {1, -8, -23}, {0, -19, -29}},
            {{5, -2, -11}, {0, -9, -7}, {8, -10, -6}, {5, -13, -13}, {0, -1, -8}, {0, -4, -12}, {0, -19, -29}},
            {{6, -7, -22}, {2, -5, -12}, {9, -7, -15}, {6, -7, -17}, {2, -6, -19}, {2, -9, -24}, {0, -19, -29}},
            {{6, -6, -22}, {3, -5, -12}, {10, -7, -14}, {6, -6, -17}, {2, -5, -19}, {2, -8, -24}, {0, -19, -29}}
    };

    /**
     * 0 for none, otherwise 1 to 3 as set by updateQuestMark; paintQuestMark draws it as a
     * questIcons frame.
     */
    public byte questMarker;
    /**
     * For players (type 0), hides the name text and moves the team icon 10 px down, or 20 px with
     * a clan role.
     */
    public boolean nameHidden;
    /**
     * Per-tick displacement applied by moveBy in updateAction. Tile checks earlier in the same
     * tick may zero it, and nothing moves while stopped is set.
     */
    public int velX;
    public int velY;
    /**
     * Only 0 (right) or 2 (left) in practice, and changed only through setDirection.
     */
    public int direction;
    public int speed;
    /**
     * One of the STATE_ values, written through setState so that lock and hurt rules apply.
     */
    public int state;
    /**
     * Row of partOffsets to draw, picked by the animate methods from the frame arrays. It must
     * stay below 12, the number of rows.
     */
    public int frame;
    /**
     * Set by checkWater and copied into drawOffsetY by updateDrawOffset, sinking the sprite and
     * its HUD in water.
     */
    public int sinkDepth;
    public int drawOffsetX;
    public int drawOffsetY;
    /**
     * Depth key from updateSortY: posY plus a bias of 0 to 7 by kind, so characters at the same
     * posY still order consistently.
     */
    public int sortY;
    public int extraValue;
    /**
     * Kind of the current queued step. 6 leaves facing and state untouched in moveToTarget, 3
     * climbs straight along the step's column, 2 drops, and 1, 4 and 5 jump.
     */
    public byte moveKind;
    public byte extraKind;
    /**
     * With dying and killPending, these make isDisabled true, which keeps the character out of
     * focus cycling.
     */
    public boolean captured;
    public boolean dying;
    public boolean jumping;
    public boolean extraFlag;
    /**
     * Armed by checkLedgeGrab after its 40-tick counter runs out; cleared by a successful grab.
     */
    public boolean ledgeReady;
    /**
     * Set when a hit is known to be lethal, by attack or checkPendingKill. checkDeath then calls
     * die once no effect still carries a damaging hit on this character.
     */
    public boolean killPending;
    public int strength;
    public int agility;
    public int intellect;
    public int vitality;
    public int skillPoints;
    public int maxHp;
    public int maxMp;
    public int hp;
    public int mp;
    public int attackMin;
    public int attackMax;
    public int defense;
    /**
     * Current ground speed from computeRunSpeed, decaying below speed near some tiles.
     */
    public int runSpeed;
    public int regen;
    /**
     * Horizontal shift added to posX only when paintCharacter draws the body.
     */
    public int bodyOffsetX;
    public boolean falling;
    public boolean inWater;
    public boolean climbing;
    public boolean attacking;
    public boolean swimming;
    /**
     * Drives animateAttack frame by frame; dropped when the character dies.
     */
    public SkillRunner skillRunner;
    public Skill skill;
    /**
     * While set, moveToTarget on gameplay screens stops turning the character to face its walking
     * direction.
     */
    public GameCharacter focusTarget;
    public String[] titles;
    public boolean stunned;
    public boolean sleeping;
    public boolean invisible;
    public boolean blinded;
    public boolean silenced;
    public boolean slowed;
    public boolean poisoned;
    public boolean specialWeapon;
    public boolean burning;
    public boolean following;
    /**
     * Hp given to respawn when update sees respawnRequested.
     */
    public int respawnHp;
    public short level;
    public short honor;
    public short fame;
    public byte element;
    public short titleId;
    public short petId;
    public int gold;
    public long experience;
    public int templateId;
    public byte quality;
    public byte monsterRank;
    public byte moveType;
    public short specialId;
    byte[][] frameTable;
    /**
     * Row of SkillRunner.frameTable for the running action, refreshed by animateAttack every tick.
     */
    public short[] pattern;
    /**
     * Coordinates of the queued step before keepX or keepY pin an axis; passed unchanged to
     * onStepReached.
     */
    public int stepX;
    public int stepY;
    boolean bobUp;
    int extraCounter;
    /**
     * Until these times the displayed bars hold still; setBar pushes them 500 ms ahead on each
     * change, after which updateBars eases the display.
     */
    public long hpTimer;
    public long mpTimer;
    /**
     * Cycles 0 to 100; paintFlag shows flagFrame / 2 so the flag animates at half the tick rate.
     */
    int flagFrame;
    /**
     * Set by walkTo; makes isControlled true and is cleared by stopWalk once within 3 px
     * horizontally.
     */
    public boolean walkingToPoint;
    public Clan clan;
    /**
     * Reassigned by update to the arena, battle or world map, depending on the active screen;
     * every tile probe reads it.
     */
    public GameData tileMap;
    /**
     * Next time a seller re-posts chatText.
     */
    public long nextChatTime;
    /**
     * Duration handed to the next queued speech or info text, then reset to 0 by update.
     */
    int speechDuration;
    int walkTargetX;
    int walkTargetY;
    int swimCounter;
    int ledgeCounter;
    GameCharacter chaseVictim;
    /**
     * Geometry of the cast bar, recomputed each time paintCastBar draws.
     */
    int castBarX;
    int castBarY;
    int castBarW;
    int castBarH;
    /**
     * startCast writes these on castTarget, not on the caller; paintCastBar then draws that
     * character's bar from them.
     */
    int castDuration;
    long castEndTime;
    GameCharacter castTarget;
    Image castIcon;
    /**
     * Wraps from 100 to 0 while hasAura is set; paintAura animates from animTick / 3.
     */
    short animTick;
    public SpriteSheet auraSprite;
    /**
     * True between startSpawn and the end of the spawn animation; update skips all other per-tick
     * logic meanwhile.
     */
    public boolean spawning;
    public int spawnMode;
    /**
     * X of the rope drawn by paintSpawnRope in spawn mode 4.
     */
    public int ropeX;
    /**
     * Rise-spawn progress: riseOffset counts down 2 per tick, and riseClip grows toward height
     * once riseOffset reaches 0.
     */
    public int riseOffset;
    /**
     * Ticks of pause between rope-spawn drops.
     */
    public int spawnWait;
    public int spawnTick;
    public int riseClip;
    /**
     * Set 5000 ms past startSpawn.
     */
    public long spawnEndTime;
    boolean blinking;
    /**
     * Time the next blink pattern may start (see updateBlink).
     */
    long nextBlinkTime;
    /**
     * Rate limit for spawnDust: each puff clears dustReady, and updateDustTimer re-arms it after
     * more than 10 ticks (at once for the main player).
     */
    boolean dustReady;
    int dustCounter;
    /**
     * Bar values actually drawn, easing toward hp and mp in updateBars.
     */
    public int displayHp;
    public int displayMp;
    /**
     * Labels listed by openTalkMenu; it must be non-null when that menu opens.
     */
    public String[] menuLabels;
    public byte job = 0;
    /**
     * Team or PK mode; -1 is the neutral default that hides the hp bar until the character is hit.
     */
    public byte pkType = -1;
    /**
     * Rank badge frame, -1 for none; paintName draws the team icon only when no rank badge is set.
     */
    public byte rankIcon = -1;
    /**
     * Text queued for the speech bubble; update shows it on the next tick and clears it.
     * pendingInfo works the same way for the info bubble.
     */
    public String speech = null;
    public String pendingInfo = null;
    /**
     * A seller's advertisement, re-posted by updateChat; an empty string posts nothing.
     */
    public String chatText = "";
    public Image pendingSpeechIcon = null;
    /**
     * A removed character is frozen every tick by updateRemoved and skipped by all paint methods.
     */
    public boolean removed = false;
    public boolean respawnRequested = false;
    /**
     * When set, canAttack refuses every target.
     */
    public boolean peaceful = false;
    /**
     * Per-state frame lists; each value is a row of partOffsets.
     */
    public byte[] standFrames;
    public byte[] runFrames;
    public byte[] jumpFrames;
    public byte[] hurtFrames;
    public byte[] cheerFrames;
    public byte[] deadFrames;
    public byte[] climbFrames;
    public byte[] swimFrames;
    public byte[] skillFrames;
    public byte[] altSkillFrames;
    public boolean visible;
    public boolean selected;
    /**
     * Marks a market seller: enables updateChat, adds the skip command to openPlayerMenu and makes
     * isBusy true.
     */
    public boolean selling;
    public short groupId;
    public short hairId;
    public short faceId;
    public short levelCap;
    /**
     * Enables the aura tick and paintAura.
     */
    public boolean hasAura;
    public boolean aiEnabled;
    int pathLimit;
    public ObjectList chaseQueue;
    /**
     * SpellEffect2 instances riding on this character. applyEffect drops the oldest once more than
     * 10 are held; addEffect does not.
     */
    public ObjectList effects;
    public ObjectList chatSells;
    /**
     * Nulled when their text runs out and recreated on demand by setInfo, setInfoList and
     * showInfo.
     */
    public SpeechBubble bubble;
    public SpeechBubble infoBubble;
    /**
     * Source of the skill for attackWithPending, which needs it non-null; it is marked finished
     * when the character dies.
     */
    public TargetChaser chaser;
    public boolean trading;
    public boolean inParty;
    public String defaultText;
    public String talkText;
    public boolean autoAttack;
    public boolean autoPickup;
    /**
     * -1 when unlocked; any other value limits setState to the locked states.
     */
    public byte lockState;
    /**
     * Next poison flinch time; updatePoison moves it 2000 ms ahead after each flinch.
     */
    long nextPoisonTime;
    GameCharacter followLeader;
    /**
     * While set, updateAction calls attackWithPending on chaseVictim every tick.
     */
    public boolean chasing;
    public boolean fleeing;
    /**
     * Slot2 steps from the network: column is the x, row the y, kind becomes moveKind.
     */
    public ObjectList moveQueue;
    public Slot2 moveStep;
    /**
     * Set when a step is reached; the next processMoveQueue call removes that step instead of
     * starting a move, so each finished step costs one idle call.
     */
    public boolean requeueMove;
    public boolean canMove;
    /**
     * Disables wall collision, water checks, map clamping, jump and fall physics and runStep.
     * walkTo, spawn modes 2 to 4, removal and stuck queued moves set it.
     */
    public boolean frozen;
    /**
     * -1 when idle; start of the hold before runStep leaps off a climb.
     */
    public long jumpTimer;
    /**
     * Tick counter for stuck detection in processMoveQueue and the 400-tick wander limit.
     */
    public int idleTicks2;
    /**
     * 0 for no push, 1 for a sideways push resolved by updatePush.
     */
    public byte actionMode;
    GameCharacter actionTarget;
    /**
     * Ticks spent in the current half of a bob cycle.
     */
    int bobCounter;
    /**
     * Height of the hp bar in pixels; names and bars also sit this far above the head.
     */
    int tier;
    /**
     * Monster grade choosing the hp bar colours in hpBarColors.
     */
    public byte grade;
    /**
     * Lifts the name 12 px.
     */
    public boolean nameRaised;
    public SpriteSheet flagSprite;
    /**
     * Eye overlay frame sequences, where -1 draws no overlay; blinkFrames is the one playing and
     * updateBlink swaps it.
     */
    int blinkIndex;
    int[] blinkFramesA;
    int[] blinkFramesB;
    int[] blinkFramesC;
    int[] blinkFramesD;
    int[] blinkFrames;
    /**
     * Order in which parts are drawn, pointed by selectPartOrder at A (facing right), B (facing
     * left, same content) or C (climbing); empty until the first draw.
     */
    public int[] slotOrder;
    public int[] slotOrderA;
    public int[] slotOrderB;
    public int[] slotOrderC;
    /**
     * When cleared, the weapon (showSlot3) or cape (showSlot4) part is not drawn.
     */
    public boolean showSlot3;
    public boolean showSlot4;
    /**
     * Indexes into DataLoader.slots per part, -1 for none.
     */
    public short slot0;
    public short slot2;
    public short slot1;
    public short slot3;
    public short slot4;
    public short slot5;
    /**
     * When not -1, replaces the slot1 template, hides the weapon while climbing, and blocks
     * attacks in mask zones (see canAttack).
     */
    public short slot1Alt;
    public boolean resting;
    /**
     * Time of the last markHit; updateHitFlag clears recentlyHit 1500 ms later.
     */
    long hitTime;
    public boolean recentlyHit;
    /**
     * Radius in pixels within which focusNext picks targets.
     */
    int aggroRange;
    /**
     * State to return to when the hurt animation ends, saved by setState.
     */
    int resumeState;
    /**
     * Set on the character whose cast bar is shown; paintCastBar clears it when time runs out.
     */
    boolean casting;
    /**
     * StatusIcon list rebuilt from the four buff flags by refreshBuffs.
     */
    public ObjectList auraEffects;
    public boolean buffAttack;
    public boolean buffDefense;
    public boolean buffSpeed;
    public boolean buffHeal;
    int labelWidth;
    public int id;
    public byte type;
    public String name;
    public byte gender;
    /**
     * Feet anchor: the body box spans posX ± width / 2 horizontally and posY − height to posY
     * vertically (see overlaps).
     */
    public int posX;
    public int posY;
    /**
     * Spawn point; spawn animations end here and die falls back to it when death interrupts a
     * spawn.
     */
    public int initX;
    public int initY;
    public int homeX;
    public int homeY;
    public int width;
    public int height;
    /**
     * Destination used by moveToTarget, wander and the spawn fly-in.
     */
    public int targetX;
    public int targetY;
    public boolean moving;
    /**
     * While set, moveBy ignores velocity; entering the hurt state releases it.
     */
    public boolean stopped;
    public boolean isMainPlayer;
    public boolean dead;
    public boolean active;
    public int baseOffsetY;
    public int jumpHeight;
    public boolean forceDraw;
    /**
     * Position in the current frame array, starting from a random value.
     */
    public int frameIndex;
    /**
     * End of the current wander pause.
     */
    public long nextActionTime;
    // Hidden while a teleport stand-in (TeleportEntity) plays in its place.
    public boolean hidden;
    // Clan record of this character (entries are the members), null outside a clan.
    public Inventory guildInfo;
    // Number and display mode shown for this character in the player lists.
    public short rank;
    public byte rankMode;
    // The character this one turns to, homes on or chases (a drop flies to it once picked up).
    public GameCharacter followTarget;
    // Template id on the server (NPCs and quest objects).
    public int serverid;
    // Frames counted after death; screens drop the character after 5.
    public int deathTicks;
    // Drawn in the pass before the map objects of layer 4.
    public boolean drawFirst;
    // Suppresses the chat bubble and the info bar.
    public boolean hideInfo;
    // Updated only while the scene's battle runs.
    public boolean battleOnly;
    // Part of a scripted scene.
    public boolean inScene;
    public boolean showName = true;
    public boolean dirty;
    public boolean noCollision;
    // Hits on an immune or dodging character do nothing.
    public boolean immune;
    public boolean dodging;
    // A monster called up by a skill effect.
    public boolean isSummon;
    // Knock-up: lifted once by liftY (negative is up).
    public boolean knockedUp;
    public int liftY;
    // Ticks a caster pauses while its skill runs.
    public int pauseTime;
    // Mount part id, -1 without a mount; a mounted character has a taller touch box.
    public short mountId = -1;
    // Market slot taken by a seller, -1 for none.
    public int slot = -1;
    // Status flags set and cleared by SpellEffect2 kinds: A kind 1, B 2, C 3, D 5, E 11, F 4,
    // G 9, H 302, I both 6 and 38, J 6 and K 38.
    public boolean buffA;
    public boolean buffB;
    public boolean buffC;
    public boolean buffD;
    public boolean buffE;
    public boolean buffF;
    public boolean buffG;
    public boolean buffH;
    public boolean buffI;
    public boolean buffJ;
    public boolean buffK;

    /**
     * Sets only the shared defaults; id, position, size and speed stay zero until the caller
     * assigns them.
     */
    public GameCharacter() {
        // One list per state; animate methods read them by frameIndex.
        standFrames = new byte[]{0, 0, 0, 0, 1, 1, 1};
        runFrames = new byte[]{2, 2, 2, 1, 1};
        jumpFrames = new byte[]{2, 0};
        hurtFrames = new byte[]{7, 7, 7, 7};
        cheerFrames = new byte[]{0, 0, 0, 0, 8, 8, 8, 8, 0, 0, 8, 8, 8, 8};
        deadFrames = new byte[]{9};
        climbFrames = new byte[]{10, 10, 10, 11, 11};
        swimFrames = new byte[]{2, 2, 2, 1, 1, 1};
        skillFrames = new byte[]{3, 3, 4, 4, 6, 6, 6, 6};
        altSkillFrames = new byte[]{3, 3, 4, 4, 6, 6, 6, 6};
        visible = true;
        selected = false;
        selling = false;
        groupId = 0;
        hairId = 0;
        faceId = 0;
        levelCap = 1000;
        hasAura = false;
        aiEnabled = false;
        pathLimit = 4;
        chaseQueue = new ObjectList("vecSkillFires");
        effects = new ObjectList("vecEffects_spec");
        chatSells = new ObjectList("vecChatSell");
        bubble = new SpeechBubble();
        infoBubble = new SpeechBubble();
        chaser = null;
        trading = false;
        inParty = false;
        defaultText = "";
        talkText = "";
        autoAttack = false;
        autoPickup = false;
        lockState = -1;
        // Starting at now makes a poisoned character flinch on its first update.
        nextPoisonTime = GameManager.lastTimeMillis;
        followLeader = null;
        chasing = false;
        fleeing = false;
        moveQueue = new ObjectList("vecMove");
        moveStep = new Slot2();
        requeueMove = false;
        canMove = true;
        frozen = false;
        jumpTimer = -1L;
        idleTicks2 = 0;
        actionMode = 0;
        actionTarget = null;
        bobCounter = 0;
        tier = 3;
        grade = 0;
        nameRaised = false;
        flagSprite = null;
        blinkIndex = 0;
        // Eye patterns: A and B for healthy characters, C and D below half hp; B plays first.
        blinkFramesA = new int[]{-1, -1, 0, 0, 1, 1, 0, 0, -1, -1, 0, 0, 1, 1, 0, 0, -1, -1};
        blinkFramesB = new int[]{-1, -1, -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, -1, -1, -1, -1};
        blinkFramesC = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0};
        blinkFramesD = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        blinkFrames = blinkFramesB;
        slotOrder = new int[0];
        slotOrderA = new int[]{1, 3, 2, 0, 5, 4};
        slotOrderB = new int[]{1, 3, 2, 0, 5, 4};
        slotOrderC = new int[]{2, 0, 5, 4, 1, 3};
        showSlot3 = true;
        showSlot4 = true;
        // -1 for every part means partTemplate returns null and nothing is drawn until parts are
        // assigned.
        slot0 = -1;
        slot2 = -1;
        slot1 = -1;
        slot3 = -1;
        slot4 = -1;
        slot5 = -1;
        slot1Alt = -1;
        resting = false;
        hitTime = 0L;
        recentlyHit = false;
        aggroRange = 130;
        resumeState = 0;
        casting = false;
        auraEffects = new ObjectList();
        buffAttack = false;
        buffDefense = false;
        buffSpeed = false;
        buffHeal = false;
        labelWidth = 13;
    }

    /**
     * Same defaults as the no-argument constructor, then identity and geometry.
     */
    public GameCharacter(int id, byte type, String name, byte job, byte gender, int posX, int posY, int width, int height) {
        standFrames = new byte[]{0, 0, 0, 0, 1, 1, 1};
        runFrames = new byte[]{2, 2, 2, 1, 1};
        jumpFrames = new byte[]{2, 0};
        hurtFrames = new byte[]{7, 7, 7, 7};
        cheerFrames = new byte[]{0, 0, 0, 0, 8, 8, 8, 8, 0, 0, 8, 8, 8, 8};
        deadFrames = new byte[]{9};
        climbFrames = new byte[]{10, 10, 10, 11, 11};
        swimFrames = new byte[]{2, 2, 2, 1, 1, 1};
        skillFrames = new byte[]{3, 3, 4, 4, 6, 6, 6, 6};
        altSkillFrames = new byte[]{3, 3, 4, 4, 6, 6, 6, 6};
        visible = true;
        selected = false;
        selling = false;
        groupId = 0;
        hairId = 0;
        faceId = 0;
        levelCap = 1000;
        hasAura = false;
        aiEnabled = false;
        pathLimit = 4;
        chaseQueue = new ObjectList("vecSkillFires");
        effects = new ObjectList("vecEffects_spec");
        chatSells = new ObjectList("vecChatSell");
        bubble = new SpeechBubble();
        infoBubble = new SpeechBubble();
        chaser = null;
        trading = false;
        inParty = false;
        defaultText = "";
        talkText = "";
        autoAttack = false;
        autoPickup = false;
        lockState = -1;
        nextPoisonTime = GameManager.lastTimeMillis;
        followLeader = null;
        chasing = false;
        fleeing = false;
        moveQueue = new ObjectList("vecMove");
        moveStep = new Slot2();
        requeueMove = false;
        canMove = true;
        frozen = false;
        jumpTimer = -1L;
        idleTicks2 = 0;
        actionMode = 0;
        actionTarget = null;
        bobCounter = 0;
        tier = 3;
        grade = 0;
        nameRaised = false;
        flagSprite = null;
        blinkIndex = 0;
        blinkFramesA = new int[]{-1, -1, 0, 0, 1, 1, 0, 0, -1, -1, 0, 0, 1, 1, 0, 0, -1, -1};
        blinkFramesB = new int[]{-1, -1, -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, -1, -1, -1, -1};
        blinkFramesC = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0};
        blinkFramesD = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        blinkFrames = blinkFramesB;
        slotOrder = new int[0];
        slotOrderA = new int[]{1, 3, 2, 0, 5, 4};
        slotOrderB = new int[]{1, 3, 2, 0, 5, 4};
        slotOrderC = new int[]{2, 0, 5, 4, 1, 3};
        showSlot3 = true;
        showSlot4 = true;
        slot0 = -1;
        slot2 = -1;
        slot1 = -1;
        slot3 = -1;
        slot4 = -1;
        slot5 = -1;
        slot1Alt = -1;
        resting = false;
        hitTime = 0L;
        recentlyHit = false;
        aggroRange = 130;
        resumeState = 0;
        casting = false;
        auraEffects = new ObjectList();
        buffAttack = false;
        buffDefense = false;
        buffSpeed = false;
        buffHeal = false;
        labelWidth = 13;

        this.id = id;
        this.type = type;
        this.name = name;
        this.job = job;
        this.gender = gender;
        this.posX = posX;
        this.posY = posY;
        // Spawn, home and target all start at the given position, so a new character is at rest
        // where it spawned.
        this.initX = posX;
        this.initY = posY;
        this.homeX = posX;
        this.homeY = posY;
        this.width = width;
        this.height = height;
        this.targetX = posX;
        this.targetY = posY;
        // Goes through the setDirection guard, which passes here because the character is alive,
        // unlocked and not controlled.
        setDirection(0);
        moving = false;
        stopped = false;
        isMainPlayer = false;
        dead = false;
        active = true;
        // Depends on the screen active at construction: -7 on the select screen, -9 elsewhere.
        baseOffsetY = defaultBaseOffset();
        jumpHeight = 0;
        forceDraw = false;
        frameIndex = MathUtil.randomInt(5);
        // The first wander waits 500 to 2000 ms.
        nextActionTime = GameManager.lastTimeMillis + MathUtil.randomInRange(500, 2000);
    }

    public void moveBy(int dx, int dy) {
        // stopped blocks all velocity-driven motion; entering hurt releases it.
        if (!stopped) {
            this.posX += dx;
            this.posY += dy;
        }
    }

    @Override
    public void update() {
        // While spawning, only updateSpawn runs; bubbles, effects, timers, death checks and
        // walking wait until the spawn ends.
        if (!spawning) {
            // Map and camera follow the active screen on every tick, so a character moved between
            // screens picks up the right tiles at once.
            if (GameManager.currentHandler == GameManager.arenaScreen) {
                if (tileMap != GameManager.arenaMap) {
                    tileMap = GameManager.arenaMap;
                }
                if (camera != ArenaScreen.camera) {
                    camera = ArenaScreen.camera;
                }
            } else if (GameManager.currentHandler == GameManager.battleScreen) {
                if (tileMap != GameManager.battleMap) {
                    tileMap = GameManager.battleMap;
                }
                if (camera != BattleScreen.camera) {
                    camera = BattleScreen.camera;
                }
            } else {
                if (tileMap != GameManager.bounds) {
                    tileMap = GameManager.bounds;
                }
                if (camera != GameScreen.camera) {
                    camera = GameScreen.camera;
                }
            }
            // Queued speech goes to the bubble here and the duration resets, so the next queued
            // text needs a new setSpeechDuration call.
            if (speech != null) {
                setInfo(speech, pendingSpeechIcon, speechDuration);
                speech = null;
                pendingSpeechIcon = null;
                setSpeechDuration(0);
            }
            if (bubble != null) {
                // The bubble is re-anchored every tick: 10 px above the head, and another 10 px
                // while recentlyHit shows the hp bar. Example: posY 200, height 30, no jump, not
                // hit gives an anchor y of 160.
                bubble.setAnchor(drawOffsetX + posX, drawOffsetY + posY - height - jumpHeight - (recentlyHit ? 10 : 0) - 10);
                // advance() returning true means the text ran out; the bubble is dropped and
                // recreated by the next setInfo.
                if (bubble.advance()) {
                    bubble = null;
                }
            }
            if (bubble != null && bubble.lines != null) {
                bubble.update();
            }
            if (pendingInfo != null) {
                showInfo(pendingInfo, speechDuration);
                pendingInfo = null;
                setSpeechDuration(0);
            }
            if (infoBubble != null) {
                // The info bubble sits 40 px above the speech bubble, so both can show at once.
                infoBubble.setAnchor(posX + drawOffsetX, drawOffsetY + posY - height - jumpHeight - 40 - 10);
                if (infoBubble.advance()) {
                    infoBubble = null;
                }
            }
            if (infoBubble != null && infoBubble.lines != null) {
                infoBubble.update();
            }
            // Effects tick before the death checks, so checkPendingKill sees this tick's effect
            // state.
            updateChat();
            updateEffects();
            updateHitFlag();
            updatePoison();
            updateRemoved();
            updateDustTimer();
            updateFlag();
            // A removed character does not respawn even when asked to.
            if (!removed && respawnRequested) {
                respawn(respawnHp);
            }
            // Bars ease before checkDeath, and die sets hp to 0, so the bar starts shrinking on
            // the following tick.
            updateBars();
            checkDeath();
            updateAuraTick();
            checkLedgeGrab();
            updateFollow();
            updateWalk();
        } else {
            updateSpawn();
        }
        // Pushes and sort order still update during a spawn, so a spawning character stays
        // depth-sorted.
        updatePush();
        updateSortY();
    }

    private void checkDeath() {
        // Death is deferred on the battle screen, and while any queued effect still carries a
        // damaging hit on this character; checkPendingKill re-marks killPending in that case.
        if (killPending && GameManager.currentHandler != GameManager.battleScreen && !checkPendingKill()) {
            die();
        }
    }

    public void setChatText(String chatText) {
        // Also delays the first re-post by 10 to 20 s.
        nextChatTime = GameManager.lastTimeMillis + MathUtil.randomInRange(10000, 20000);
        this.chatText = chatText;
    }

    private void updateChat() {
        // Sellers re-post their advertisement every 10 to 15 s, only when no info text is queued
        // and chatText is not empty.
        if (selling && GameManager.lastTimeMillis - nextChatTime > 0L) {
            nextChatTime = GameManager.lastTimeMillis + MathUtil.randomInRange(10000, 15000);
            if (pendingInfo == null && !chatText.equals("")) {
                pendingInfo = chatText;
            }
        }
    }

    public void setSpeechDuration(int speechDuration) {
        // Negative durations are ignored and the previous value is kept.
        if (speechDuration >= 0) {
            this.speechDuration = speechDuration;
        }
    }

    public void updateRemoved() {
        // Freezing stops collision, clamping and physics for removed characters; nothing here
        // unfreezes them.
        if (removed) {
            frozen = true;
        }
    }

    private void updatePoison() {
        // Every 2000 ms a poisoned character stops and replays the hurt animation from its first
        // frame; setState's lock rules still apply.
        if (poisoned && GameManager.lastTimeMillis - nextPoisonTime >= 0L) {
            stop();
            setState(3, 14);
            frameIndex = 0;
            nextPoisonTime = GameManager.lastTimeMillis + 2000L;
        }
    }

    /**
     * Freezing turns off the tile checks in updateAction while updateWalk steers straight at the
     * point.
     */
    public void walkTo(int walkTargetX, int walkTargetY) {
        walkingToPoint = true;
        this.walkTargetX = walkTargetX;
        this.walkTargetY = walkTargetY;
        frozen = true;
    }

    /**
     * Also clears frozen, so a walk cut short hands control back to normal physics.
     */
    public void stopWalk() {
        walkingToPoint = false;
        walkTargetX = -1;
        walkTargetY = -1;
        frozen = false;
        velX = 0;
        velY = 0;
    }

    private void updateWalk() {
        // Velocity is aimed at the point in steps of about 10 px, and the walk ends when within 3
        // px horizontally, whatever dy is. Example: dx 100, dy 0 gives velX 10.
        if (walkingToPoint) {
            int dx = walkTargetX - posX;
            int dy = walkTargetY - posY;
            if (dx > 0) {
                setDirection(0);
            } else {
                setDirection(2);
            }
            setVelocityTowards(dx, dy, 10);
            // A level walk's dy of 0 is taken as 1 there, which would sink the last step 1 px.
            if (dy == 0) {
                velY = 0;
            }
            if (MathUtil.abs(dx) < 3) {
                stopWalk();
            }
        }
    }

    /**
     * updateFollow then drags posX toward the leader; isControlled is true while following.
     */
    public void follow(GameCharacter followLeader) {
        this.followLeader = followLeader;
        following = true;
    }

    public void stopFollow() {
        followLeader = null;
        following = false;
    }

    private void updateFollow() {
        // Moves posX directly by 2 px a tick, bypassing moveBy and stopped, only when more than 4
        // px apart; y is not followed. Dust is tried every fourth frame.
        if (following && followLeader != null) {
            if (MathUtil.abs(posX - followLeader.posX) > 4) {
                if (posX > followLeader.posX) {
                    posX -= 2;
                }
                if (posX < followLeader.posX) {
                    posX += 2;
                }
            }
            if (GameManager.frameCounter % 4 == 0) {
                spawnDust((byte) 0, 0);
            }
        }
    }

    /**
     * True blocks setDirection, wander, flying, pushes and attack, and makes paintParts show frame
     * 7 on living characters.
     */
    public boolean isControlled() {
        return sleeping || stunned || following || walkingToPoint;
    }

    /**
     * The info bubble carries no icon and is anchored 40 px above the speech bubble.
     */
    public void showInfo(String text, int duration) {
        if (infoBubble == null) {
            infoBubble = new SpeechBubble();
        }
        infoBubble.showText(text, (Image) null, duration);
        infoBubble.setAnchor(posX + drawOffsetX, posY + drawOffsetY - height - jumpHeight - 40);
    }

    /**
     * Anchored like the per-tick update in update, so the bubble starts at the right spot before
     * its first tick.
     */
    public void setInfo(String text, Image icon, int duration) {
        if (bubble == null) {
            bubble = new SpeechBubble();
        }
        bubble.showText(text, icon, duration);
        bubble.setAnchor(drawOffsetX + posX, posY + drawOffsetY - height - jumpHeight - (recentlyHit ? 10 : 0) - 10);
    }

    public void setInfoList(String text, ObjectList lines, int duration) {
        if (bubble == null) {
            bubble = new SpeechBubble();
        }
        bubble.showPortraits(text, lines, duration);
        bubble.setAnchor(drawOffsetX + posX, posY + drawOffsetY - height - jumpHeight - (recentlyHit ? 10 : 0) - 10);
    }

    /**
     * Draws only the HUD extras: hp bar, cast bar, aura and spawn rope. The body comes from
     * paintCharacter and effects from paintShadow and paintEffects. Characters far from the player
     * are skipped unless forceDraw is set.
     */
    @Override
    public void paint(Graphics g) {
        if (GameScreen.isNearPlayer(posX - width / 2, posY - height, width, height) || forceDraw) {
            paintHpBar(g);
            paintCastBar(g);
            paintAura(g);
            paintSpawnRope(g);
            if (debugDraw) {
                Font.tinyFont.drawString(g, posX + ":" + posY, posX, posY + 10, 2, Font.outlineFont);
            }
        }
    }

    public void paintTeamIcon(Graphics g, int y) {
        // Team values 1 to 6 animate three flag frames: frame = pkType * 3 + frameCounter / 4 % 3,
        // so pkType 2 at frameCounter 9 draws frame 8. pkType 0 draws a tab 3 px higher; other
        // values draw nothing.
        if (GameManager.currentHandler != GameManager.selectScreen && GameManager.currentHandler != GameManager.arenaScreen) {
            if (pkType != 0 && pkType > -1 && pkType < 7) {
                HudOverlay.flagIcons.drawFrame(pkType * 3 + GameManager.frameCounter / 4 % 3, posX, y, 0, 3, g);
            }
            if (pkType == 0) {
                HudOverlay.tabSprite.drawFrame(0, posX, y - 3, 0, 3, g);
            }
        }
    }

    public void paintPreview(Graphics g, int x, int y, int dir, boolean animate) {
        // animate cycles the stand frames with the global frame counter; otherwise only the first
        // stand frame is shown.
        byte firstFrame = standFrames[0];
        paintParts(g, x, y, animate ? (int) standFrames[GameManager.frameCounter % standFrames.length] : (int) firstFrame, dir);
    }

    /**
     * Empty hooks, here and below, that subclasses override.
     */
    public void paintOverlay(Graphics g, int x, int y) {}

    public void refresh() {}

    public void handleInput(int value) {}

    public void onEnter() {}

    public void tryAttack() {}

    public void onButton() {}

    public void onDeath() {}

    public void pushEvent(Skill usedSkill, ObjectList targets) {}

    public void onOverlayDone(Skill usedSkill, ObjectList targets) {}

    public void setState(byte state) {
        setState(state, 0);
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setMoveTarget(int x, int y) {
        // Only records the goal; moveToTarget or processMoveQueue moves toward it.
        targetX = x;
        targetY = y;
    }

    /**
     * Takes the damage off hp, clamped at 0 by setBar, and shows the hp bar as recently hit.
     */
    public void onDamaged(int damage) {
        setBar((byte) 0, hp - damage);
        markHit();
    }

    public void clearHiddenFlag() {
        hidden = false;
    }

    public boolean isHidden() {
        return hidden;
    }

    public static GameCharacter getMainPlayer() {
        return GameScreen.player;
    }

    /**
     * Drawn by the screens just before paint: the effects behind the body.
     */
    public void paintShadow(Graphics g) {
        paintEffectsBack(g);
    }

    /**
     * Drawn by the screens just after paint: the effects in front of the body.
     */
    public void paintEffects(Graphics g) {
        paintEffectsFront(g);
    }

    public boolean isInView(int x, int y, int w, int h) {
        // Margins: one width on each side, half a height above the screen and one and a half
        // heights below it.
        return x >= camera.x - w && x <= camera.x + GameManager.screenWidth + w && y >= camera.y - h / 2
                && y <= camera.y + GameManager.screenHeight + h * 3 / 2;
    }

    public static boolean isOnCamera(GameCharacter character) {
        // Same test as isInView for a character's own box, with a full height above the screen.
        return character.posX >= camera.x - character.width && character.posX <= camera.x + GameManager.screenWidth + character.width
                && character.posY >= camera.y - character.height
                && character.posY <= camera.y + GameManager.screenHeight + character.height * 3 / 2;
    }

    public void updateAction() {
        // Ground and wall probes adjust velocity before the state animates, so the animate methods
        // see this tick's landing and blocking.
        checkGround();
        checkWallCollision(posX, posY, width, height);
        switch (state) {
            case 0:
                animateStand();
                break;
            case 1:
                animateRun();
                break;
            case 2:
                animateAttack();
                break;
            case 3:
                animateHurt();
                break;
            case 4:
                animateDead();
                break;
            case 5:
                animateJump();
                break;
            case 6:
                animateFall();
                break;
            case 7:
                animateClimb();
                break;
            case 8:
                animateCheer();
                break;
            case 9:
                animateAttack();
                break;
            case 10:
                animateSwim();
                break;
            case 11:
                animateSkill();
                break;
            default:
                break;
        }
        if (chasing) {
            attackWithPending(chaseVictim, 10);
        }
        moveBy(velX, velY);
        // With no velocity and no climb, fall, attack, hurt, cheer or skill running, the character
        // drops back to stand.
        if (velX == 0 && velY == 0 && !climbing && !falling && !attacking && state != 3 && state != 8 && state != 11) {
            setState(0, 15);
        }
        checkWater();
        clampToMap();
        updateDrawOffset();
        // Death is applied last, so it overrides any state chosen earlier in the tick: fall while
        // airborne, dead on the ground. The skill run is dropped and the chaser ended.
        if (dead) {
            if (falling) {
                setState(6, 16);
            } else {
                setState(4, 17);
            }
            if (skillRunner != null) {
                skillRunner = null;
            }
            if (chaser != null) {
                chaser.finished = true;
            }
        }
    }

    public void animateCheer() {
        // frameIndex advances before use; setState resets it to 0 for cheer, so the first frame
        // shown is index 1. At index 2 a cheer line is queued unless a bubble is open. After 14
        // entries the character stands again.
        frameIndex++;
        if (frameIndex == 2 && bubble == null) {
            speech = "Ye!!!";
        }
        if (frameIndex >= cheerFrames.length) {
            setState(0, 18);
        } else {
            frame = cheerFrames[frameIndex];
        }
    }

    public void animateHurt() {
        // Plays the four hurt frames, then returns to the state saved by setState when the hurt
        // began.
        frameIndex++;
        if (frameIndex >= hurtFrames.length) {
            setState(resumeState, 19);
        } else {
            frame = hurtFrames[frameIndex];
        }
    }

    public void animateDead() {
        // Controlled characters (stunned, asleep, following or walking) keep their velocity while
        // dead.
        if (!isControlled()) {
            velX = 0;
            velY = 0;
        }
        frame = deadFrames[0];
    }

    public void animateStand() {
        frameIndex++;
        if (frameIndex > standFrames.length - 1) {
            frameIndex = 0;
        }
        frame = standFrames[frameIndex];
    }

    public void animateClimb() {
        // frameIndex is not advanced here; processMoveQueue advances it on climbing steps, so the
        // climb animates only while moving.
        if (frameIndex > climbFrames.length - 1) {
            frameIndex = 0;
        }
        frame = climbFrames[frameIndex];
    }

    public void animateRun() {
        frameIndex++;
        if (frameIndex > runFrames.length - 1) {
            frameIndex = 0;
        }
        // A dust puff each time the cycle wraps, which is every five ticks with the five run
        // frames.
        if (frameIndex == 0) {
            spawnDust((byte) 0, 6);
        }
        frame = runFrames[frameIndex];
    }

    public void animateSkill() {
        // After the last skill frame the index wraps, state returns to stand and frame shows
        // skillFrames[0] on that tick.
        frameIndex++;
        if (frameIndex > skillFrames.length - 1) {
            frameIndex = 0;
            setState(0, 20);
        }
        frame = skillFrames[frameIndex];
    }

    /**
     * Probes head, middle and foot height at the leading edge after applying velX. Codes 2 and 5
     * stop horizontal motion; only code 2 also pushes posX out of the tile. Only facings 0 and 2
     * are checked.
     */
    public void checkWallCollision(int x, int y, int w, int h) {
        if (tileMap != null && !frozen) {
            if (direction == 2) {
                int top = tileMap.tileAt(x - w / 2 + velX, y - h);
                int middle = tileMap.tileAt(x - w / 2 + velX, y - h / 2);
                int bottom = tileMap.tileAt(x - w / 2 + velX, y - 1);
                if (top == 2 || middle == 2 || bottom == 2 || top == 5 || middle == 5 || bottom == 5) {
                    int tile = (x - w / 2 + velX) / GameData.tileSize;
                    velX = 0;
                    if (top == 2 || middle == 2 || bottom == 2) {
                        // Puts the left edge on the boundary after the blocking tile. At tile
                        // index 0 the result is tile 0 instead, which places the left edge at x 0.
                        posX = (tile != 0 ? tile + 1 : tile) * GameData.tileSize + width / 2;
                    }
                }
            } else if (direction == 0) {
                int top = tileMap.tileAt(w / 2 + x + velX, y - h);
                int middle = tileMap.tileAt(w / 2 + x + velX, y - h / 2);
                int bottom = tileMap.tileAt(w / 2 + x + velX, y - 1);
                if (top == 2 || middle == 2 || bottom == 2 || top == 5 || middle == 5 || bottom == 5) {
                    int tile = (w / 2 + x + velX) / GameData.tileSize;
                    velX = 0;
                    if (top == 2 || middle == 2 || bottom == 2) {
                        // Puts the right edge on the start boundary of the blocking tile.
                        posX = GameData.tileSize * tile - width / 2;
                    }
                }
            }
        }
    }

    public void animateJump() {
        // The jump frame advances every third global frame. Unless a queued move drives velY, the
        // rise slows by 1 a tick and turns into a fall at 0.
        if (!frozen) {
            if (GameManager.frameCounter % 3 == 0) {
                frameIndex++;
            }
            if (frameIndex > jumpFrames.length - 1) {
                frameIndex = 0;
            }
            frame = jumpFrames[frameIndex];
            falling = true;
            if (!moving) {
                velY++;
                if (velY >= 0) {
                    velY = 0;
                    if (state != 6) {
                        setState(6, 21);
                    }
                }
            }
            // Monsters ignore code 5 at the feet; others stop rising and fall when any foot probe
            // reads it.
            if (type != 1) {
                int left = tileMap.tileAt(posX - width / 2 + 1, posY);
                int center = tileMap.tileAt(posX, posY);
                int right = tileMap.tileAt(posX + width / 2 - 1, posY);
                if (left == 5 || center == 5 || right == 5) {
                    velY = 0;
                    frame = jumpFrames[0];
                    if (state != 6) {
                        setState(6, 22);
                    }
                }
            }
        }
    }

    public void onBlocked(int x, int y, int w, int h) {}

    public void checkClimbStart() {
        // Starts climbing when the world map has code 4 five pixels above the feet.
        if (GameManager.bounds != null && GameManager.bounds.tileAt(posX, posY - 5) == 4) {
            setState(7, 23);
        }
    }

    public void checkLedgeGrab() {
        // Only for the living main player at least 10 px plus half a width from both map edges.
        // After each grab, ledgeReady must re-arm, which takes more than 40 ticks.
        if (isMainPlayer && posX + width / 2 + 10 < GameManager.bounds.right && posX - width / 2 - 10 >= 0 && !dead) {
            if (!ledgeReady) {
                ledgeCounter++;
                if (ledgeCounter > 40) {
                    ledgeReady = true;
                    ledgeCounter = 0;
                }
            } else if (state == 6) {
                int offset = direction == 2 ? 2 : 0;
                if (GameManager.bounds.countTiles(0, posX + velX - offset, posY + velY - 5, 4, 10) != 0) {
                    int leftCount = GameManager.bounds.countTiles(2, posX - 10, posY - 10, 20, 5);
                    int rightCount = GameManager.bounds.countTiles(1, posX - 10, posY - 10, 20, 5);
                    if (leftCount != 0 || rightCount != 0) {
                        // With code 0 10 px to the left, the character snaps onto the tile 10 px
                        // to the right; otherwise onto the tile 10 px to the left, 15 px in.
                        if (tileMap.tileAt(posX - 10, posY) == 0) {
                            posX = GameManager.bounds.toTile(posX + 10) * GameData.tileSize;
                        } else {
                            posX = GameManager.bounds.toTile(posX - 10) * GameData.tileSize + 15;
                        }
                        // posY snaps to the top of the current tile row.
                        posY = GameManager.bounds.toTile(posY) * GameData.tileSize;
                        GameScreen.player.playSound((byte) 0);
                        ledgeReady = false;
                    }
                }
            }
        }
    }

    public void animateSwim() {
        frameIndex++;
        if (frameIndex > swimFrames.length - 1) {
            frameIndex = 0;
        }
        frame = swimFrames[frameIndex];
        checkSwimJump();
    }

    public void animateFall() {
        if (!frozen) {
            frame = jumpFrames[0];
            int left = tileMap.tileAt(posX - width / 2 + 1, posY);
            int center = tileMap.tileAt(posX, posY);
            int right = tileMap.tileAt(posX + width / 2 - 1, posY);
            // While climbing, nothing happens here; checkGround ends climbing first.
            if (!climbing) {
                // Code 2 under any foot lands at once. Solid or code 3 under a foot lands only
                // when posY sits exactly on a row boundary; otherwise gravity continues until it
                // does.
                if (left != 2 && center != 2 && right != 2) {
                    if (!GameData.isSolidTile(left) && !GameData.isSolidTile(center) && !GameData.isSolidTile(right)
                            && left != 3 && center != 3 && right != 3) {
                        applyGravity(posX, posY, width, height);
                    } else {
                        // Rounds down to the row start. Were tileSize 16, posY 50 would give 48,
                        // and the fall would continue.
                        int tileTop = posY / GameData.tileSize * GameData.tileSize;
                        if (posY > tileTop) {
                            applyGravity(posX, posY, width, height);
                        } else {
                            velY = 0;
                            falling = false;
                            if (state != 0) {
                                setState(0, 24);
                                spawnDust((byte) 1, 4);
                            }
                        }
                    }
                } else {
                    velY = 0;
                    falling = false;
                    if (state != 0) {
                        setState(0, 25);
                        spawnDust((byte) 1, 5);
                    }
                }
            }
        }
    }

    public void land() {
        falling = false;
        velY = 0;
        // Snaps to the start of the next tile row: (posY / tileSize + 1) * tileSize.
        posY = (posY / GameData.tileSize + 1) * GameData.tileSize;
        setState(0, 26);
        if (isMainPlayer) {
            GameScreen.player.playSound((byte) 2);
        }
        spawnDust((byte) 1, 4);
    }

    public void applyGravity(int x, int y, int w, int h) {
        // Falling speeds up by 1 a tick up to twice speed, unless a queued move controls velY.
        if (!moving) {
            velY++;
            if (velY > speed * 2) {
                velY = speed * 2;
            }
        }
        // Probes three points at the next y, at the current y, and one tile lower. The third lower
        // probe lies 1 px left of the box, unlike the others.
        int nextLeft = tileMap.tileAt(x - w / 2 + 1, velY + y);
        int nextCenter = tileMap.tileAt(x, velY + y);
        int nextRight = tileMap.tileAt(w / 2 + x - 1, velY + y);
        int left = tileMap.tileAt(x - w / 2 + 1, y);
        int center = tileMap.tileAt(x, y);
        int right = tileMap.tileAt(w / 2 + x - 1, y);
        int belowLeft = tileMap.tileAt(x - w / 2 + 1, GameData.tileSize + y);
        int belowCenter = tileMap.tileAt(x, GameData.tileSize + y);
        int belowOther = tileMap.tileAt(x - w / 2 - 1, GameData.tileSize + y);
        // Only a descending character can land. Code 2 ahead lands; a clear path ahead lands only
        // on all-3, or on all-4 with code 0 at the centre now; a solid tile ahead lands when the
        // feet are clear now, or when a solid tile lies one row lower.
        if (velY >= 0) {
            if (nextLeft != 2 && nextCenter != 2 && nextRight != 2) {
                if (!GameData.isSolidTile(nextLeft) && !GameData.isSolidTile(nextCenter) && !GameData.isSolidTile(nextRight)) {
                    if (nextLeft == 3 && nextCenter == 3 && nextRight == 3) {
                        land();
                    } else if (nextLeft == 4 && nextCenter == 4 && nextRight == 4 && tileMap.tileAt(x, y) == 0) {
                        land();
                    }
                } else if (!GameData.isSolidTile(left) && !GameData.isSolidTile(center) && !GameData.isSolidTile(right)) {
                    land();
                } else if (GameData.isSolidTile(belowLeft) || GameData.isSolidTile(belowCenter) || GameData.isSolidTile(belowOther)) {
                    land();
                }
            } else {
                land();
            }
        }
    }

    public void runStep(int x, int y, int w, int h, int dir) {
        // Player run input. Code 4 below the body with a solid tile at either side drops into the
        // fall state instead of running.
        if (!frozen && tileMap != null) {
            int left = tileMap.tileAt(x - w / 2, y - 1);
            int below = tileMap.tileAt(x, y + h - 1);
            int right = tileMap.tileAt(w / 2 + x + 1, y - 1);
            if (below == 4 && (GameData.isSolidTile(left) || GameData.isSolidTile(right))) {
                falling = true;
                setState(6, 27);
            } else {
                setDirection(dir);
                // While climbing, holding a direction for 250 ms leaps off: upward speed, a
                // third-tile nudge sideways and full sideways speed. The first call only starts
                // the timer.
                if (climbing) {
                    if (jumpTimer == -1L) {
                        jumpTimer = GameManager.lastTimeMillis;
                    } else if (GameManager.lastTimeMillis - jumpTimer >= 250L) {
                        jumpTimer = -1L;
                        falling = true;
                        climbing = false;
                        setState(5, 28);
                        velY = -speed;
                        if (direction == 2) {
                            posX -= GameData.tileSize / 3;
                        } else {
                            posX += GameData.tileSize / 3;
                        }
                        if (direction == 2) {
                            velX = -speed;
                        } else {
                            velX = speed;
                        }
                    }
                } else if (direction == 2) {
                    velX = -computeRunSpeed();
                } else {
                    velX = computeRunSpeed();
                }
            }
        }
    }

    public int computeRunSpeed() {
        // Full speed when the next two tiles ahead hold neither code 0 nor 3, or while falling.
        // Otherwise speed drops by 1 on even frames and jumps back to full below 2. Example: speed
        // 6 gives 5, 4, 3, 2, then 6 again.
        int sign;
        if (direction == 2) {
            sign = -1;
        } else {
            sign = 1;
        }
        if (!tileMap.hasTileOnPath(posX, posY, GameData.tileSize * 2 * sign, 0, (byte) 0)
                && !tileMap.hasTileOnPath(posX, posY, GameData.tileSize * 2 * sign, 0, (byte) 3)) {
            runSpeed = speed;
        } else if (!falling) {
            if (GameManager.frameCounter % 2 == 0) {
                runSpeed--;
            }
            if (runSpeed < 2) {
                runSpeed = speed;
            }
        } else {
            runSpeed = speed;
        }
        return runSpeed;
    }

    public void checkSwimJump() {
        // Past 5 counted ticks the character leaves the swim with an upward speed of 8. When
        // exactly one side probe reads 0, it also gains a sideways speed of 6 toward the other
        // side.
        int above = tileMap.tileAt(posX, posY - 10);
        int aboveHigher = tileMap.tileAt(posX, posY - 20);
        if (swimCounter > 5) {
            swimming = false;
            setState(5, 29);
            velY = -8;
            int left = tileMap.tileAt(posX - 10, posY);
            int right = tileMap.tileAt(posX + 10, posY);
            if (left == 0 && right != 0) {
                velX = 6;
            }
            if (left != 0 && right == 0) {
                velX = -6;
            }
        } else if (swimCounter > 10) {
            if (above != 5 && aboveHigher != 5) {
                swimming = false;
                setState(5, 31);
                velY = -8;
            } else {
                swimming = false;
                setState(5, 30);
            }
        }
    }

    public void checkWater() {
        // Code 3 under all three foot probes counts as water and sinks the sprite 5 px.
        if (!frozen && tileMap != null) {
            int left = tileMap.tileAt(posX - width / 2 + 1, posY);
            int center = tileMap.tileAt(posX, posY);
            int right = tileMap.tileAt(posX + width / 2 - 1, posY);
            if (left == 3 && center == 3 && right == 3) {
                inWater = true;
                sinkDepth = 5;
                if (!dead) {
                    // Living players splash; the main player is also bounced up by
                    // defaultBaseOffset in the jump state.
                    if (type == 0) {
                        spawnDust((byte) 1, 3);
                        if (isMainPlayer) {
                            velY = defaultBaseOffset();
                            setState(5, 32);
                            jumping = false;
                            falling = true;
                        }
                    }
                } else {
                    // A dead body stops falling and floats 7 px deep, dipping to 8 on every
                    // fifteenth frame.
                    falling = false;
                    if (GameManager.frameCounter % 15 == 0) {
                        sinkDepth = 8;
                    } else {
                        sinkDepth = 7;
                    }
                }
                // Items bob between 7 and 8 px deep, dipping on every tenth frame.
                if (isItem()) {
                    if (GameManager.frameCounter % 10 == 0) {
                        sinkDepth = 8;
                    } else {
                        sinkDepth = 7;
                    }
                }
                if (isMainPlayer && GameScreen.player != null) {
                    // Plays on every tick the main player stands in water.
                    GameScreen.player.playSound((byte) 4);
                }
            } else {
                sinkDepth = 0;
                inWater = false;
            }
        }
    }

    public void checkGround() {
        // Any mix of codes 0 and 4 under all three foot probes starts a fall, unless climbing.
        if (tileMap != null) {
            int head = tileMap.tileAt(posX, posY - height);
            int left = tileMap.tileAt(posX - width / 2, posY);
            int center = tileMap.tileAt(posX, posY);
            int right = tileMap.tileAt(posX + width / 2, posY);
            if ((left == 0 || left == 4) && (center == 0 || center == 4) && (right == 0 || right == 4) && !climbing) {
                falling = true;
            }
            // Stalled in the air with no vertical speed: code 0 at the head over code 4 at the
            // feet counts as standing. Otherwise the fall state starts, unless the character is
            // already falling, hurt, attacking or swimming.
            if (falling && velY == 0 && !moving) {
                if (head == 0 && center == 4) {
                    falling = false;
                } else if (state != 6 && state != 3 && state != 2 && state != 10) {
                    setState(6, 33);
                }
            }
            // Climbing ends when the tile just below the feet is not code 4.
            if (climbing && tileMap.tileAt(posX, posY + 1) != 4) {
                climbing = false;
                setState(0, 34);
            }
            if (type != 1 && state != 2) {
                attacking = false;
            }
        }
    }

    public void clampToMap() {
        // Keeps the box 1 px inside the map horizontally; a frozen character can leave it.
        if (tileMap != null && !frozen) {
            if (posX - width / 2 < 1) {
                posX = width / 2 + 1;
            }
            if (posX + width / 2 + 1 > tileMap.right) {
                posX = tileMap.right - width / 2 - 1;
            }
            // Past the bottom edge the fall ends and posY is set from tileMap.bottom plus
            // drawOffsetY.
            if (posY + drawOffsetY > tileMap.bottom) {
                if (falling) {
                    falling = false;
                }
                posY = tileMap.bottom + drawOffsetY;
            }
        }
    }

    public void resetMotion() {
        // Also sets the target to the current position, so moveToTarget stands still afterwards.
        frameIndex = 0;
        velY = 0;
        velX = 0;
        targetX = posX;
        targetY = posY;
    }

    public void die() {
        // Death during a spawn first finishes the spawn at the spawn point and unfreezes.
        if (spawning) {
            posX = initX;
            posY = initY;
            spawning = false;
            frozen = false;
        }
        // State is not changed here; updateAction switches to the dead or fall state on the next
        // tick.
        resetMotion();
        hp = 0;
        dead = true;
        killPending = false;
        if (invisible) {
            invisible = false;
        }
        if (focusTarget != null) {
            focusTarget = null;
        }
    }

    // marks this character as killed when a pending hit in any effect list targets it
    public boolean checkPendingKill() {
        // True when an effect in godbirdGroup, then normalGroup, then this character's own effects
        // holds a target with damage above 0 that resolves to this id. Later lists are searched
        // only if earlier ones had no match. Each match is flagged killed and sets killPending.
        boolean found = false;
        for (int i = 0; i < TeleportGroup.godbirdGroup.size(); i++) {
            BattleEffect effect = (BattleEffect) TeleportGroup.godbirdGroup.elementAt(i);
            if (effect != null && effect.sourcePoints != null) {
                for (int j = 0; j < effect.sourcePoints.size(); j++) {
                    ActorState target = (ActorState) effect.sourcePoints.elementAt(j);
                    if (target != null && target.damage > 0) {
                        GameCharacter character = findActor(target.id, target.type);
                        if (character != null && id == character.id) {
                            target.killed = true;
                            killPending = true;
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!found) {
            for (int i = 0; i < TeleportGroup.normalGroup.size(); i++) {
                BattleEffect effect = (BattleEffect) TeleportGroup.normalGroup.elementAt(i);
                if (effect != null && effect.sourcePoints != null) {
                    for (int j = 0; j < effect.sourcePoints.size(); j++) {
                        ActorState target = (ActorState) effect.sourcePoints.elementAt(j);
                        if (target != null && target.damage > 0) {
                            GameCharacter character = findActor(target.id, target.type);
                            if (character != null && id == character.id) {
                                target.killed = true;
                                killPending = true;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (!found) {
            for (int i = 0; i < effects.size(); i++) {
                BattleEffect effect = (BattleEffect) effects.elementAt(i);
                if (effect != null && effect.sourcePoints != null) {
                    for (int j = 0; j < effect.sourcePoints.size(); j++) {
                        ActorState target = (ActorState) effect.sourcePoints.elementAt(j);
                        if (target != null && target.damage > 0) {
                            GameCharacter character = findActor(target.id, target.type);
                            if (character != null && id == character.id) {
                                target.killed = true;
                                killPending = true;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
            return found;
        }
        return found;
    }

    public int getId() {
        return id;
    }

    public static GameCharacter findByTemplate(int templateId, byte type) {
        GameCharacter character;
        // Scans from the end of GameScreen.players, so the latest entry wins on duplicates; both
        // fields and type must match.
        for (int i = GameScreen.players.size() - 1; i >= 0; i--) {
            character = (GameCharacter) GameScreen.players.elementAt(i);
            if (character != null && character.type == type && character.templateId == templateId) {
                return character;
            }
        }
        return null;
    }

    /**
     * Same backward scan as findByTemplate, matching id and type; null when absent.
     */
    public static GameCharacter findActor(int id, byte type) {
        GameCharacter character;
        for (int i = GameScreen.players.size() - 1; i >= 0; i--) {
            character = (GameCharacter) GameScreen.players.elementAt(i);
            if (character != null && character.type == type && character.id == id) {
                return character;
            }
        }
        return null;
    }

    /**
     * Same scan over any list whose entries are GameCharacter.
     */
    public static GameCharacter findInList(int id, byte type, ObjectList list) {
        GameCharacter character;
        for (int i = list.size() - 1; i >= 0; i--) {
            character = (GameCharacter) list.elementAt(i);
            if (character != null && character.type == type && character.id == id) {
                return character;
            }
        }
        return null;
    }

    /**
     * Last monster with rank 2 in the player list; on a boss map, only one with specialId 41
     * qualifies.
     */
    public static GameCharacter findBoss() {
        GameCharacter character;
        for (int i = GameScreen.players.size() - 1; i >= 0; i--) {
            character = (GameCharacter) GameScreen.players.elementAt(i);
            if (character != null && character.type == 1 && character.monsterRank == 2
                    && (!GameManager.bounds.isBossMap() || character.specialId == 41)) {
                return character;
            }
        }
        return null;
    }

    /**
     * Euclidean distance rounded by integer square root: (0, 0) to (3, 4) gives 5.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        return length(x1 - x2, y1 - y2);
    }

    public static int length(int dx, int dy) {
        return MathUtil.isqrt(dx * dx + dy * dy);
    }

    public void moveToTarget() {
        // Steps horizontally only: velX is ±speed until within speed of the goal, then posX snaps
        // to it. Example: posX 100, goal 88, speed 5 moves to 95, then 90, then snaps to 88.
        int distX = MathUtil.abs(posX - targetX);
        if (swimming) {
            checkSwimJump();
        } else if (!climbing) {
            // Kind-6 steps and falls keep the current state; other moves run.
            if (!falling && moveKind != 6) {
                setState(1, 35);
            }
            if (posX > targetX) {
                if (distX > speed) {
                    velX = -speed;
                    if (moveKind != 6) {
                        // On gameplay screens a character with a focus target keeps its facing; on
                        // the select and arena screens it always turns.
                        if (GameManager.currentHandler != GameManager.selectScreen && GameManager.currentHandler != GameManager.arenaScreen) {
                            if (focusTarget == null) {
                                setDirection(2);
                            }
                        } else {
                            setDirection(2);
                        }
                    }
                } else {
                    velX = 0;
                    posX = targetX;
                    if (moveKind != 6) {
                        if (GameManager.currentHandler != GameManager.selectScreen && GameManager.currentHandler != GameManager.arenaScreen) {
                            if (focusTarget == null) {
                                setDirection(2);
                            }
                        } else {
                            setDirection(2);
                        }
                    }
                }
            } else if (posX < targetX) {
                if (distX > speed) {
                    velX = speed;
                    if (moveKind != 6) {
                        if (GameManager.currentHandler != GameManager.selectScreen && GameManager.currentHandler != GameManager.arenaScreen) {
                            if (focusTarget == null) {
                                setDirection(0);
                            }
                        } else {
                            setDirection(0);
                        }
                    }
                } else {
                    velX = 0;
                    posX = targetX;
                    if (moveKind != 6) {
                        if (GameManager.currentHandler != GameManager.selectScreen && GameManager.currentHandler != GameManager.arenaScreen) {
                            if (focusTarget == null) {
                                setDirection(0);
                            }
                        } else {
                            setDirection(0);
                        }
                    }
                }
            } else if (posX == targetX) {
                velX = 0;
                if (!falling && moveKind != 6) {
                    setState(0, 36);
                }
            }
        } else if (tileMap.tileAt(targetX, targetY + 1) != 4) {
            if (posX > targetX) {
                falling = true;
                climbing = false;
                if (moveKind != 6) {
                    setDirection(2);
                }
                setState(5, 37);
                velX = -speed;
            } else if (posX < targetX) {
                falling = true;
                climbing = false;
                if (moveKind != 6) {
                    setDirection(0);
                }
                setState(5, 38);
                velX = speed;
            }
        }
    }

    public void setVelocityTowards(int velX, int velY, int step) {
        // Splits (dx, dy) into steps of about `step` px: divisor = length / step, at least 1. A
        // zero axis is first replaced by 1. Example: (30, 40) with step 10 gives length 50,
        // divisor 5, velocity (6, 8).
        int divisor = 1;
        if (velX == 0) {
            velX = 1;
        }
        if (velY == 0) {
            velY = 1;
        }
        int steps = length(velX, velY) / step;
        if (steps != 0) {
            divisor = steps;
        }
        this.velX = velX / divisor;
        this.velY = velY / divisor;
        if (MathUtil.abs(this.velX) > MathUtil.abs(velX)) {
            this.velX = velX;
        }
        if (MathUtil.abs(this.velY) > MathUtil.abs(velY)) {
            this.velY = velY;
        }
    }

    public void processMoveQueue(boolean keepX, boolean keepY) {
        // Plays network-queued steps; nothing happens while attacking.
        if (!attacking) {
            if (!moving) {
                int limit = type == 7 ? 50 : 10;
                // A backlog of more than 10 steps (50 for type 7) is skipped: the character
                // teleports to the sixth step with an effect at both ends and the queue is
                // cleared.
                if (moveQueue.size() > limit) {
                    GameScreen.spawnEffect(140, posX, posY, 0, 0);
                    moveStep = (Slot2) moveQueue.elementAt(5);
                    posX = moveStep.column;
                    posY = moveStep.row;
                    GameScreen.spawnEffect(140, posX, posY, 0, 0);
                    moveQueue.removeAllElements();
                }
                if (moveQueue.size() > 0) {
                    moveStep = (Slot2) moveQueue.firstElement();
                    // A step already reached is removed here; the next call starts the following
                    // one.
                    if (requeueMove) {
                        moveQueue.removeElement(moveStep);
                        requeueMove = false;
                    } else {
                        stepX = targetX = moveStep.column;
                        stepY = targetY = moveStep.row;
                        // keepX or keepY pins that axis to the current position, leaving only the
                        // other axis to move.
                        if (keepX) {
                            targetX = posX;
                        }
                        if (keepY) {
                            targetY = posY;
                        }
                        moveKind = moveStep.kind;
                        moving = true;
                    }
                }
            }
            if (moving) {
                moveToTarget();
                MathUtil.abs(posX - targetX);
                int distY = MathUtil.abs(posY - targetY);
                // Goal above: kind 3 climbs at half speed on the goal's column; kinds 1, 4 and 5
                // jump with velY = -min(distY, speed); any other kind floats up, gaining 1 px per
                // tick, and snaps once within one step.
                if (posY > targetY) {
                    if (moveKind == 3) {
                        falling = false;
                        posX = targetX;
                        setState(7, 39);
                        frameIndex++;
                        if (posX == targetX) {
                            if (distY >= speed / 2) {
                                velY = -speed / 2;
                            } else {
                                velY = 0;
                                posY = targetY;
                            }
                        }
                    } else if (moveKind != 1 && moveKind != 4 && moveKind != 5) {
                        setState(5, 41);
                        velY--;
                        if (distY <= MathUtil.abs(velY)) {
                            posY = targetY;
                        }
                    } else {
                        falling = true;
                        climbing = false;
                        setState(5, 40);
                        if (velY == 0) {
                            spawnDust((byte) 1, 1);
                        }
                        if (distY > speed) {
                            velY = -speed;
                        } else {
                            velY = -distY;
                        }
                    }
                } else if (posY < targetY) {
                    if (moveKind == 2) {
                        climbing = false;
                        setState(6, 42);
                        velY++;
                        if (velY > speed * 2) {
                            velY = speed * 2;
                        }
                    } else if (moveKind == 3) {
                        falling = false;
                        posX = targetX;
                        setState(7, 43);
                        frameIndex++;
                        if (posX == targetX) {
                            if (distY >= speed / 2) {
                                velY = speed / 2;
                            } else {
                                velY = 0;
                                posY = targetY;
                            }
                        }
                    } else {
                        setState(6, 44);
                        velY++;
                        if (velY > speed) {
                            velY = speed;
                        }
                    }
                }
                // Stuck detection: after 41 ticks the character is frozen and the count restarts,
                // and 71 more ticks snap it onto the goal. An already frozen character snaps after
                // 71 ticks.
                idleTicks2++;
                if (idleTicks2 > 40) {
                    if (!frozen) {
                        idleTicks2 = 0;
                        frozen = true;
                    }
                    if (idleTicks2 > 70) {
                        idleTicks2 = 0;
                        velX = 0;
                        velY = 0;
                        posX = targetX;
                        posY = targetY;
                    }
                }
                // On arrival the character stops, unfreezes, marks the step for removal and
                // reports the unpinned step coordinates.
                if (posX == targetX && posY == targetY) {
                    if (!falling && !climbing) {
                        setState(0, 45);
                    }
                    velX = 0;
                    velY = 0;
                    moving = false;
                    requeueMove = true;
                    frozen = false;
                    onStepReached(stepX, stepY);
                }
            }
        }
    }

    public void onStepReached(int x, int y) {}

    public void setPush(byte actionMode, GameCharacter actionTarget) {
        // Other players' characters (type 0, not the main player) ignore pushes.
        if (type != 0 || isMainPlayer) {
            this.actionMode = actionMode;
            this.actionTarget = actionTarget;
            // Mode 0 cancels a push; monsters also end their wander. Starting a push on the main
            // player plays sound 6.
            if (this.actionMode == 0) {
                velX = 0;
                velY = 0;
                if (type == 1) {
                    stopWander();
                }
            } else if (isMainPlayer) {
                GameScreen.player.playSound((byte) 6);
            }
        }
    }

    public void updatePush() {
        // sign is the push direction: -1 when the pusher is to the right, +1 when it is to the
        // left, random when level.
        int sign = -1;
        int finish = 1;
        if (actionMode != 0) {
            int blocked;
            // A push is blocked off the gameplay screen, for rank-2 monsters, while controlled or
            // while climbing; a blocked push is simply cancelled.
            if (GameManager.currentHandler != GameManager.gameCache) {
                blocked = 1;
            } else {
                blocked = 0;
            }
            if (type == 1 && monsterRank == 2) {
                blocked = 1;
            }
            if (isControlled()) {
                blocked = 1;
            }
            if (climbing) {
                blocked = 1;
            }
            if (blocked == 0 && actionMode == 1) {
                int randomSign;
                if (MathUtil.randomInt(4) % 2 == 0) {
                    randomSign = -1;
                } else {
                    randomSign = 1;
                }
                int pushDistance;
                if (actionTarget != null) {
                    if (actionTarget.posX <= posX) {
                        if (actionTarget.posX < posX) {
                            sign = 1;
                        } else {
                            sign = randomSign;
                        }
                    }
                    // A pusher within 10 px shoves 10 px at once; otherwise 1 px.
                    if (MathUtil.abs(actionTarget.posX - posX) < 10) {
                        pushDistance = 10;
                    } else {
                        pushDistance = 1;
                    }
                } else {
                    sign = randomSign;
                    pushDistance = 1;
                }
                // Walkers test each pixel with canPass and the landing spot 3 px above the feet
                // with isBlocked; flying monsters move without checks.
                if (type != 1) {
                    for (int step = 0; step < pushDistance; step++) {
                        if (!GameManager.bounds.canPass(posX + step * sign, posY)) {
                            pushDistance = step + sign;
                            break;
                        }
                    }
                    if (!GameManager.bounds.isBlocked(posX + pushDistance * sign, posY - 3)) {
                        posX = pushDistance * sign + posX;
                    }
                } else if (!MoveType.isFlying(moveType)) {
                    for (int step = 0; step < pushDistance; step++) {
                        if (!GameManager.bounds.canPass(posX + step * sign, posY)) {
                            pushDistance = step + sign;
                            break;
                        }
                    }
                    if (!GameManager.bounds.isBlocked(posX + pushDistance * sign, posY - 3)) {
                        posX = pushDistance * sign + posX;
                    }
                } else {
                    posX = pushDistance * sign + posX;
                }
            } else {
                finish = blocked;
            }
            // A mode-1 push always ends after one tick; other modes end only when blocked.
            if (finish != 0) {
                setPush((byte) 0, null);
            }
        }
    }

    public void wander(int centerX, int range) {
        // Ground patrol around centerX while not controlled; a negative range becomes 1.
        if (!isControlled()) {
            if (range < 0) {
                range = 1;
            }
            if (!moving) {
                if (GameManager.lastTimeMillis - nextActionTime > 0L) {
                    // Picks a goal on the far side of centerX: a character left of it aims
                    // somewhere in [centerX, centerX + range], so it swings back and forth across
                    // the centre.
                    if (posX < centerX) {
                        targetX = MathUtil.randomInRange(centerX, centerX + range);
                    } else {
                        targetX = MathUtil.randomInRange(centerX - range, centerX);
                    }
                    moving = true;
                }
            } else if (moving) {
                moveToTarget();
                idleTicks2++;
                // Stops at the goal, after 400 ticks, or when code 0 lies one width ahead at foot
                // level.
                int aheadX = posX + width;
                int checkX = targetX < centerX ? posX - width : aheadX;
                if (tileMap.tileAt(checkX, posY + drawOffsetY) == 0) {
                    stopWander();
                } else if (posX == targetX || idleTicks2 > 400) {
                    stopWander();
                }
            }
        }
    }

    public void stopWander() {
        // Every wander stop waits 500 to 2000 ms before the next goal.
        idleTicks2 = 0;
        stop();
        moving = false;
        frozen = false;
        nextActionTime = GameManager.lastTimeMillis + MathUtil.randomInRange(500, 2000);
    }

    public void flyWander(int centerX, int centerY, int range) {
        // Free movement inside a square of ±range around the centre on both axes.
        if (!isControlled()) {
            if (range < 0) {
                range = 1;
            }
            if (!moving) {
                if (GameManager.lastTimeMillis - nextActionTime > 0L) {
                    targetX = MathUtil.randomInRange(centerX - range, centerX + range);
                    targetY = MathUtil.randomInRange(centerY - range, centerY + range);
                    moving = true;
                    if (posX > targetX) {
                        setDirection(2);
                    } else {
                        setDirection(0);
                    }
                }
            } else if (moving) {
                setState(1, 46);
                // Each axis is zeroed on arrival so the other can finish; the wander ends when
                // both match.
                setVelocityTowards(targetX - posX, targetY - posY, speed);
                if (posX == targetX) {
                    velX = 0;
                }
                if (posY == targetY) {
                    velY = 0;
                }
                if (posX == targetX && posY == targetY) {
                    stopWander();
                }
            }
        }
    }

    public void flyFollow(GameCharacter target, int range, int step) {
        // Aims at the target's head whenever either axis is more than range away, at double step
        // speed beyond 100 px horizontally. The speed field itself is overwritten.
        if (!isControlled()) {
            int distX = MathUtil.abs(posX - target.posX);
            int distY = MathUtil.abs(posY - target.posY);
            if (distX > range || distY > range) {
                targetX = target.posX;
                targetY = target.posY - target.height;
                speed = distX > 100 ? step * 2 : step;
                setState(1, 47);
                setVelocityTowards(targetX - posX, targetY - posY, speed);
            }
        }
    }

    public void bob(int period) {
        // Moves 1 px per tick while standing, `period` ticks up, then `period` ticks down; a
        // negative period becomes 1.
        if (!isControlled()) {
            if (period < 0) {
                period = 1;
            }
            if (state == 0) {
                if (bobUp) {
                    bobCounter++;
                    if (bobCounter >= period) {
                        bobCounter = 0;
                        bobUp = false;
                    }
                    posY--;
                } else {
                    bobCounter++;
                    if (bobCounter >= period) {
                        bobCounter = 0;
                        bobUp = true;
                    }
                    posY++;
                }
            }
        }
    }

    public byte getKind() {
        return 4;
    }

    /**
     * The offset depends on the screen active at call time.
     */
    public byte defaultBaseOffset() {
        return GameManager.currentHandler == GameManager.selectScreen ? (byte) -7 : (byte) -9;
    }

    public void updateDrawOffset() {
        // Only sinking in water offsets the drawing; the x offset is always 0.
        drawOffsetX = 0;
        drawOffsetY = 0;
        drawOffsetY = sinkDepth;
    }

    public void selectPartOrder(int dir) {
        // Takes the flip value (0 or 2) from the paint methods, not the direction.
        if (!climbing) {
            if (dir == 0) {
                slotOrder = slotOrderA;
            } else {
                slotOrder = slotOrderB;
            }
        } else {
            slotOrder = slotOrderC;
        }
    }

    public int headOffset() {
        // Relative y of the HUD top: above the head by height, jump and 15 px. Example: height 30,
        // no jump, not sunk gives -45.
        return drawOffsetY - height - 0 - jumpHeight - 15;
    }

    public void paintHpBar(Graphics g) {
        int fillWidth = 5;
        // Shown only on the gameplay screen, for living, visible, non-rank-2 characters that are
        // in a team or were recently hit.
        if (!ScreenFlags.hideHud && visible && GameManager.currentHandler == GameManager.gameCache && !dead && !spawning
                && !isHiddenFromMe() && (pkType != -1 || recentlyHit) && monsterRank != 2 && !removed) {
            int barY = posY + headOffset() + GameManager.hudOffsetY - tier;
            int left = posX - 10;
            int barX = drawOffsetX + left;
            int[] colors = hpBarColors();
            g.setColor(colors[1]);
            g.fillRect(barX, barY, 20, tier);
            if (displayHp > 0) {
                // A non-positive maxHp is replaced by 1, so the division works.
                if (maxHp <= 0) {
                    maxHp = 1;
                }
                // The fill spans 5 to 20 of the 20 px, then loses 2 px for the border. Example: 30
                // of 100 hp scales to 6 and draws 4 px; 10 of 100 scales to 2, is raised to 5 and
                // draws 3 px.
                int scaled = displayHp * 20 / maxHp;
                if (scaled > 5) {
                    if (scaled > 20) {
                        fillWidth = 20;
                    } else {
                        fillWidth = scaled;
                    }
                }
                g.setColor(colors[0]);
                fillWidth -= 2;
                g.fillRect(barX + 1, barY + 1, fillWidth, tier - 2);
            }
        }
    }

    private void updateBars() {
        // After the hold, the gap halves every tick and snaps below 2. Example: hp 40 from a
        // display of 100 goes 70, 55, 47, 43, 41, then 40.
        if (GameManager.lastTimeMillis - hpTimer > 0L) {
            displayHp = (hp + displayHp) / 2;
            if (MathUtil.abs(displayHp - hp) < 2) {
                displayHp = hp;
            }
        }
        if (GameManager.lastTimeMillis - mpTimer > 0L) {
            displayMp = (mp + displayMp) / 2;
            if (MathUtil.abs(displayMp - mp) < 2) {
                displayMp = mp;
            }
        }
    }

    public int getNameColor() {
        // 1 for the main player and for members of the main player's clan (same clan id); 0
        // otherwise.
        int color = isMainPlayer ? 1 : 0;
        return GameScreen.player != null && GameScreen.player.clan != null && clan != null
                && GameScreen.player.clan.id == clan.id ? 1 : color;
    }

    public int levelColor() {
        // Colour by how far this character's level exceeds the main player's: over 10 gives 6,
        // over 5 gives 5, over 3 gives 1; equal, lower or near levels give 0. Example: 7 levels
        // above gives 5.
        int color = 0;
        if (GameScreen.player != null) {
            int diff = level - GameScreen.player.level;
            if (diff >= 0) {
                if (diff > 10) {
                    color = 6;
                } else if (diff > 5) {
                    color = 5;
                } else if (diff > 3) {
                    color = 1;
                }
            }
        }
        return color;
    }

    public int[] hpBarColors() {
        // Pairs of fill and background colours: players pick by pkType, monsters by grade, others
        // keep the default pair.
        int[] colors = {-8329666, -14671840};
        if (type == 0) {
            if (pkType == 8) {
                colors = new int[]{-12953632, -14671840};
            } else if (pkType == 7) {
                colors = new int[]{-1685698, -14671840};
            } else if (pkType == -1) {
                colors = new int[]{-8329666, -14671840};
            } else if (pkType == 0) {
                colors = new int[]{-12698050, -789515};
            } else if (pkType == 1) {
                colors = new int[]{-8329666, -14671840};
            } else if (pkType == 2) {
                colors = new int[]{-6998324, -14671840};
            } else if (pkType == 3) {
                colors = new int[]{-1546729, -14671840};
            } else if (pkType == 4) {
                colors = new int[]{-2436002, -14671840};
            }
        } else if (type == 1) {
            colors = new int[]{-16399358, -14671840};
            if (grade == 1) {
                colors = new int[]{-12002232, -14671840};
            } else if (grade == 2) {
                colors = new int[]{-10298782, -14671840};
            } else if (grade == 3) {
                colors = new int[]{-7675510, -14671840};
            } else if (grade == 4) {
                colors = new int[]{-4592711, -14671840};
            } else if (grade == 5) {
                colors = new int[]{-65794, -14671840};
            }
        }
        return colors;
    }

    public void paintName(Graphics g, int color) {
        // Monsters are excluded here; their level and name are drawn only for the focused monster
        // elsewhere in the chain below.
        if (!ScreenFlags.hideHud && visible && !spawning && !removed && !isHiddenFromMe() && type != 1) {
            String name = this.name;
            Font baseFont = Font.plainFont;
            if (type == 0) {
                color = getNameColor();
            } else if (type == 1) {
                color = levelColor();
            }
            Font nameFont = fontFor(color, 2);
            int hasClanRole;
            if (clan != null && clan.role < 3) {
                hasClanRole = 1;
            } else {
                hasClanRole = 0;
            }
            // The name sits tier + 1 px above the HUD top. A clan role line pushes the team, rank
            // and quest icons 10 px higher.
            int nameY = posY + headOffset() - tier - 1;
            if (nameRaised) {
                nameY -= 12;
            }
            if (nameHidden && type == 0) {
                nameY += hasClanRole != 0 ? 20 : 10;
            }
            if (rankIcon < 0) {
                paintTeamIcon(g, nameY - 5 - (hasClanRole != 0 ? 10 : 0));
            }
            // && binds tighter than ||: types other than 0, 1, 2 and 7 always draw; those four
            // draw only when no bubble is open and nothing is being cast.
            if (type != 0 && type != 2 && type != 1 && type != 7 || bubble == null && !casting) {
                Font tagFont = fontFor(color, 2);
                String tag = "";
                if (clan != null) {
                    tag = clan.tag + " ";
                    tagFont = fontFor(clan.color, 2);
                }
                int blink;
                // Icons drop 1 px for 5 of every 30 frames.
                if (GameManager.frameCounter % 30 < 25) {
                    blink = 0;
                } else {
                    blink = 1;
                }
                if (rankIcon > -1) {
                    paintRankIcon(g, nameY - 10 - (hasClanRole != 0 ? 10 : 0) + blink);
                }
                if (questMarker > 0) {
                    int markY = nameY - 10 - (hasClanRole != 0 ? 10 : 0);
                    // With a rank badge, the quest mark moves 20 px above the badge.
                    paintQuestMark(g, blink + (rankIcon > -1 ? nameY - 30 - (hasClanRole != 0 ? 10 : 0) : markY));
                }
                if (type != 0 || !nameHidden) {
                    if (type == 1) {
                        if (GameScreen.player != null && GameScreen.focusActor != null && id == GameScreen.focusActor.id) {
                            String label = type == 1 ? level + "." + name : name;
                            tagFont.drawTagged(g, tag, label, nameFont, drawOffsetX + posX, nameY, 2, Font.borderFont);
                        }
                    } else {
                        if (hasClanRole != 0) {
                            HudOverlay.fontFor(HudOverlay.toFrameIndex(clan.role), 2)
                                    .drawString(g, Clan.roleName(clan.role), this.posX + drawOffsetX,
                                            nameY - HudOverlay.fontFor(HudOverlay.toFrameIndex(clan.role), 2).getHeight(), 2,
                                            fontFor(7, 2));
                        }
                        tagFont.drawTagged(g, tag, name, nameFont, drawOffsetX + posX, nameY, 2, Font.borderFont);
                    }
                }
            }
        }
    }

    public void paintOffscreenName(Graphics g, int color) {
        // Edge marker for clanmates outside the view, drawn on the gameplay map unless the map
        // hides names.
        if (!ScreenFlags.hideHud && visible && !spawning && !removed && !isHiddenFromMe() && type == 0
                && !GameManager.bounds.hidesNames()) {
            String name = this.name;
            Font baseFont = Font.plainFont;
            int ownColor = getNameColor();
            Font nameFont = fontFor(ownColor, 2);
            int nameY = posY + headOffset() - tier - 1;
            Font tagFont = fontFor(ownColor, 2);
            String tag = "";
            if (clan != null) {
                tag = clan.tag + " ";
                tagFont = fontFor(clan.color, 2);
            }
            int anchor = 0;
            int screenX = GameScreen.camera.x;
            // The name is pinned to the screen side nearer the character, right-anchored on the
            // right edge, with y kept 20 px below the view top and 50 px above its bottom.
            if (posX > GameScreen.player.posX) {
                anchor = 1;
                screenX = GameManager.screenWidth + GameScreen.camera.x;
            }
            int clampedY = nameY < GameScreen.camera.y + 20 ? GameScreen.camera.y + 20 : nameY;
            tagFont.drawTagged(g, tag, name, nameFont, screenX,
                    nameY > GameScreen.camera.y + GameManager.screenHeight - 50
                            ? GameScreen.camera.y + GameManager.screenHeight - 50 : clampedY,
                    anchor, Font.borderFont);
        }
    }

    public void paintNameAt(Graphics g, int x, int y, int color) {
        // Draws at a given point with no visibility checks; type 1 takes the level colour here.
        Font baseFont = Font.plainFont;
        if (type == 0) {
            color = getNameColor();
        } else if (type == 1) {
            color = levelColor();
        }
        Font nameFont = fontFor(color, 2);
        Font tagFont = fontFor(color, 2);
        String tag = "";
        if (clan != null) {
            tag = clan.tag + " ";
            tagFont = fontFor(clan.color, 2);
        }
        tagFont.drawTagged(g, tag, name, nameFont, x, y, 0, Font.borderFont);
    }

    private void paintQuestMark(Graphics g, int y) {
        HudOverlay.questIcons.drawFrame(questMarker, posX, y, 0, 3, g);
    }

    public void paintRankIcon(Graphics g, int y) {
        // Hidden on the character-creation, select and arena screens.
        if (GameManager.currentHandler != GameManager.createCharScreen && GameManager.currentHandler != GameManager.selectScreen
                && GameManager.currentHandler != GameManager.arenaScreen) {
            g.drawImage(HudOverlay.rankFrame, posX, y, 3);
            HudOverlay.barFillSprite.drawFrame(rankIcon, posX, y, 0, 3, g);
        }
    }

    public void paintCharacter(Graphics g, int nameColor) {
        // Off-screen characters draw nothing except the edge name for the main player's clanmates.
        if (!GameScreen.isNearPlayer(posX - width / 2, posY - height, width, height) && !forceDraw) {
            if (GameScreen.player != null && GameScreen.player.clan != null && clan != null && GameScreen.player.clan.id == clan.id) {
                paintOffscreenName(g, nameColor);
            }
        } else {
            // The body is drawn 1 px above the sink-adjusted feet; a nameColor of -1 suppresses
            // the name.
            int bodyY = posY + drawOffsetY - 1;
            paintParts(g, posX + bodyOffsetX, bodyY, frame, direction);
            paintFlag(g);
            if (nameColor != -1) {
                paintName(g, nameColor);
            }
        }
    }

    public void setPkType(byte pkType) {
        // Only 0, 7 and 8 get a flag sheet, built anew on each call; the start frame is random.
        this.pkType = pkType;
        if (this.pkType == 0) {
            flagSprite = new SpriteSheet(175);
        } else if (this.pkType == 7) {
            flagSprite = new SpriteSheet(173);
        } else if (this.pkType == 8) {
            flagSprite = new SpriteSheet(174);
        } else {
            flagSprite = null;
        }
        flagFrame = MathUtil.randomInt(2);
    }

    private void updateFlag() {
        if (flagSprite != null) {
            flagFrame++;
            if (flagFrame > 100) {
                flagFrame = 0;
            }
        }
    }

    public void paintFlag(Graphics g) {
        if (!removed && visible && !isHiddenFromMe()) {
            try {
                if (flagSprite != null) {
                    // Drawn 5 px below the feet, mirrored by direction; a draw failure is logged
                    // instead of stopping the frame.
                    flagSprite.drawFromStart(flagFrame / 2 % flagSprite.frameCount, posX + drawOffsetX, posY + drawOffsetY + 5, direction, 33, g);
                }
            } catch (Exception e) {
                Log.error("Err paintFlagEffect: nanm=" + name + "  , id=" + id + "  ,  typepk:" + (int) pkType);
            }
        }
    }

    public void paintHeadParts(Graphics g, int x, int y, int frameNo, int dir) {
        // Same composition as paintParts but skips parts 1, 2 and 3. Here a controlled character
        // shows frame 7 even when dead.
        try {
            if (!removed && visible && !isHiddenFromMe()) {
                if (isControlled()) {
                    frameNo = 7;
                }
                int flip;
                if (dir == 2) {
                    flip = 2;
                } else {
                    flip = 0;
                }
                int anchor = flip == 0 ? 0 : 24;
                selectPartOrder(flip);
                for (int i = 0; i < slotOrder.length; i++) {
                    int part = slotOrder[i];
                    if (part != 2 && part != 3 && part != 1) {
                        SlotSet template = partTemplate(part);
                        if (template != null) {
                            // x = base + partOffsets x + the template slot's level; mirrored
                            // drawing subtracts both. y adds the table offset and the slot's
                            // flags. Example: frame 0, part 0 uses slot 0 at x - 7 + level, y - 21
                            // + flags.
                            int drawX = partOffsets[frameNo][part][1] + x + template.slots[partOffsets[frameNo][part][0]].level;
                            if (flip != 0) {
                                drawX = x - partOffsets[frameNo][part][1] - template.slots[partOffsets[frameNo][part][0]].level;
                            }
                            short imageId = template.slots[partOffsets[frameNo][part][0]].code;
                            int drawY = partOffsets[frameNo][part][2] + y;
                            ImageBank.drawFrame(g, imageId, drawX, template.slots[partOffsets[frameNo][part][0]].flags + drawY, flip, anchor);
                            if (part == 0) {
                                paintEyes(g, drawX + 5, partOffsets[frameNo][part][2] + y + template.slots[partOffsets[frameNo][part][0]].flags + 5, flip);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error("Err paint body player:" + name + ", id:" + id + ", fr:" + frameNo + ", dir:" + dir);
        }
    }

    public void paintParts(Graphics g, int x, int y, int frameNo, int dir) {
        try {
            if (!removed && visible && !isHiddenFromMe()) {
                // Living controlled characters show frame 7 whatever their state.
                if (isControlled() && !dead) {
                    frameNo = 7;
                }
                int flip;
                if (dir == 2) {
                    flip = 2;
                } else {
                    flip = 0;
                }
                int anchor = flip == 0 ? 0 : 24;
                selectPartOrder(flip);
                // Parts are drawn in slotOrder, so later parts cover earlier ones; part 0 also
                // gets the eye overlay.
                for (int i = 0; i < slotOrder.length; i++) {
                    int part = slotOrder[i];
                    SlotSet template = partTemplate(part);
                    if (template != null) {
                        int drawX = partOffsets[frameNo][part][1] + x + template.slots[partOffsets[frameNo][part][0]].level;
                        if (flip != 0) {
                            drawX = x - partOffsets[frameNo][part][1] - template.slots[partOffsets[frameNo][part][0]].level;
                        }
                        short imageId = template.slots[partOffsets[frameNo][part][0]].code;
                        int drawY = partOffsets[frameNo][part][2] + y;
                        ImageBank.drawFrame(g, imageId, drawX, template.slots[partOffsets[frameNo][part][0]].flags + drawY, flip, anchor);
                        if (part == 0) {
                            paintEyes(g, drawX + 5, partOffsets[frameNo][part][2] + y + template.slots[partOffsets[frameNo][part][0]].flags + 5, flip);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error("Err paint body player:" + name + ", id:" + id + ", fr:" + frameNo + ", dir:" + dir);
            e.printStackTrace();
        }
    }

    public void updateBlink() {
        // Once nextBlinkTime passes, the pattern advances one entry per tick. When it ends, the
        // next start is 2 to 5 s away and a new pattern is chosen: C or D below half hp, B or A
        // otherwise, each half the time. Before the start time the index rests at 0.
        if (GameManager.lastTimeMillis - nextBlinkTime > 0L) {
            blinkIndex++;
            if (blinkIndex > blinkFrames.length - 1) {
                blinkIndex = 0;
                nextBlinkTime = GameManager.lastTimeMillis + MathUtil.randomInRange(2000, 5000);
                if (hp < maxHp / 2) {
                    blinkFrames = blinkFramesC;
                    if (MathUtil.randomInt(2) == 0) {
                        blinkFrames = blinkFramesD;
                    }
                } else {
                    blinkFrames = blinkFramesB;
                    if (MathUtil.randomInt(2) == 0) {
                        blinkFrames = blinkFramesA;
                    }
                }
            }
        } else {
            blinkIndex = 0;
        }
    }

    public void paintEyes(Graphics g, int x, int y, int flip) {
        updateBlink();
        // Eyes are drawn only in the stand, run, jump and fall states; mirrored eyes shift 17 px
        // left.
        if ((state == 0 || state == 1 || state == 5 || state == 6) && blinkFrames[blinkIndex] != -1) {
            int shift = flip != 0 ? -17 : 0;
            blinkSprite.drawFrame(blinkFrames[blinkIndex], shift + x, y, flip, g);
        }
    }

    public SlotSet partTemplate(int part) {
        // Null means the part is not drawn: a -1 slot, missing slot data, or invisibility.
        // Invisibility hides every part except the legs, which switch to template 161.
        SlotSet template = null;
        if (DataLoader.slots != null) {
            switch (part) {
                case 0:
                    if (slot0 > -1 && !invisible) {
                        template = DataLoader.slots[slot0];
                    }
                    break;
                case 1:
                    if (!invisible) {
                        // slot1Alt takes the body slot whenever it is set.
                        if (slot1Alt == -1) {
                            if (slot1 > -1) {
                                template = DataLoader.slots[slot1];
                            }
                            break;
                        }
                        template = DataLoader.slots[slot1Alt];
                    }
                    break;
                case 2:
                    if (slot2 > -1) {
                        template = DataLoader.slots[slot2];
                    }
                    if (invisible) {
                        template = DataLoader.slots[161];
                    }
                    break;
                case 3:
                    if (!invisible) {
                        if (slot3 > -1 && showSlot3) {
                            // With slot1Alt set, the weapon disappears while climbing;
                            // specialWeapon overrides it with template 321.
                            if (slot1Alt > -1) {
                                if (!climbing) {
                                    template = DataLoader.slots[slot3];
                                }
                            } else {
                                template = DataLoader.slots[slot3];
                            }
                        }
                        if (specialWeapon) {
                            template = DataLoader.slots[321];
                        }
                    }
                    break;
                case 4:
                    if (slot4 > -1 && showSlot4 && !invisible) {
                        template = DataLoader.slots[slot4];
                    }
                    break;
                case 5:
                    if (slot5 > -1 && !invisible) {
                        template = DataLoader.slots[slot5];
                    }
                    break;
                default:
                    break;
            }
        }
        return template;
    }

    /**
     * Argument order: the second value goes to slot2 and the third to slot1.
     */
    public void setParts(short slot0, short slot2, short slot1, short slot3, short slot4, short slot5) {
        this.slot0 = slot0;
        this.slot2 = slot2;
        this.slot1 = slot1;
        this.slot3 = slot3;
        this.slot4 = slot4;
        this.slot5 = slot5;
    }

    public void setPartsArray(short[] parts) {
        // Negative entries keep the current part; the array needs at least six entries, indexed by
        // slot number.
        if (parts[0] >= 0) {
            slot0 = parts[0];
        }
        if (parts[2] >= 0) {
            slot2 = parts[2];
        }
        if (parts[1] >= 0) {
            slot1 = parts[1];
        }
        if (parts[3] >= 0) {
            slot3 = parts[3];
        }
        if (parts[4] >= 0) {
            slot4 = parts[4];
        }
        if (parts[5] >= 0) {
            slot5 = parts[5];
        }
    }

    public void stop() {
        // A dead character keeps its velocity; a running one drops to stand.
        if (!dead) {
            velY = 0;
            velX = 0;
            targetX = posX;
            targetY = posY;
            if (state == 1) {
                setState(0, 48);
            }
        }
    }

    public int partImageId(int frameNo, int part) {
        SlotSet template = partTemplate(part);
        // -1 when the part has no template.
        return template != null ? (int) template.slots[partOffsets[frameNo][part][0]].code : -1;
    }

    public void updateDustTimer() {
        // The main player may puff every tick; other non-monsters re-arm 11 ticks after a puff.
        // Monsters are skipped, since spawnDust never draws for them.
        if (!isMainPlayer) {
            if (type != 1) {
                if (dustCounter > 10) {
                    if (!dustReady) {
                        dustReady = true;
                    }
                } else {
                    dustCounter++;
                }
            }
        } else {
            dustReady = true;
        }
    }

    public void spawnDust(byte kind, int reason) {
        int offsetY = 5;
        if (visible && !removed) {
            int offsetX = width / 2;
            // Reads the world map, not tileMap. Code 3 at the feet uses the effect from
            // SpellEffect.layoutOrbit without sideways spread, and skips dead characters.
            int tile = GameManager.bounds.tileAt(posX, posY);
            short effectId;
            if (tile == 3) {
                if (dead) {
                    return;
                }
                effectId = SpellEffect.layoutOrbit();
                offsetX = 0;
            } else {
                effectId = 5;
                offsetY = 0;
            }
            if (dustReady) {
                dustCounter = 0;
                dustReady = false;
                if (type != 1) {
                    // Kind 0 puffs behind the trailing foot. Kind 1 puffs at both feet, or once at
                    // the left foot on code 3.
                    if (kind == 0) {
                        if (direction == 2) {
                            GameScreen.spawnEffect(effectId, offsetX + posX, offsetY + (posY + drawOffsetY), 0, 0);
                        } else if (direction == 0) {
                            GameScreen.spawnEffect(effectId, posX - offsetX, offsetY + (posY + drawOffsetY), 0, 2);
                        }
                    } else if (kind == 1) {
                        if (direction == 2) {
                            if (tile != 3) {
                                GameScreen.spawnEffect(effectId, posX - offsetX, posY + drawOffsetY + offsetY, 0, 2);
                                GameScreen.spawnEffect(effectId, offsetX + posX, offsetY + (posY + drawOffsetY), 0, 0);
                            } else {
                                GameScreen.spawnEffect(effectId, posX - offsetX, offsetY + (posY + drawOffsetY), 0, 0);
                            }
                        } else if (direction == 0) {
                            if (tile != 3) {
                                GameScreen.spawnEffect(effectId, posX - offsetX, posY + drawOffsetY + offsetY, 0, 2);
                                GameScreen.spawnEffect(effectId, offsetX + posX, offsetY + (posY + drawOffsetY), 0, 0);
                            } else {
                                GameScreen.spawnEffect(effectId, posX - offsetX, offsetY + (posY + drawOffsetY), 0, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    public static boolean canUseSkill(Skill skill, GameCharacter attacker, GameCharacter target) {
        return true;
    }

    public GameCharacter findNear(int range, int templateId, int type) {
        // First match in list order within a square of ±range (exclusive) of the same type and
        // templateId, alive. Pets also must be within PetRules.followRange horizontally.
        int minX = posX - range;
        int maxX = posX + range;
        int minY = posY - range;
        int maxY = posY + range;
        int count = GameScreen.players.size();
        GameCharacter other;
        for (int i = 0; i < count; i++) {
            other = (GameCharacter) GameScreen.players.elementAt(i);
            if (other != null && other != this && other.type == type && other.templateId == templateId && !other.dead
                    && (other.type != 7 || MathUtil.abs(posX - other.posX) <= PetRules.followRange) && other.posX > minX
                    && other.posX < maxX && other.posY > minY && other.posY < maxY) {
                return other;
            }
        }
        return null;
    }

    public GameCharacter findEnemyNear(int tiles, byte excludedType) {
        // The radius counts tiles. excludedType -1 excludes no type; otherwise that type is
        // skipped along with anything isUnfocusable rejects.
        int minX = posX - GameData.tileSize * tiles;
        int maxX = posX + GameData.tileSize * tiles;
        int minY = posY - GameData.tileSize * tiles;
        int maxY = posY + GameData.tileSize * tiles;
        int count = GameScreen.players.size();
        GameCharacter other;
        for (int i = 0; i < count; i++) {
            other = (GameCharacter) GameScreen.players.elementAt(i);
            if (other != null && other != this && !isUnfocusable(other) && !other.dead && (excludedType == -1 || other.type != excludedType)
                    && (other.type != 7 || MathUtil.abs(posX - other.posX) <= PetRules.followRange) && other.posX > minX
                    && other.posX < maxX && other.posY > minY && other.posY < maxY) {
                return other;
            }
        }
        return null;
    }

    public void setDirection(int direction) {
        // Facing is frozen while locked, dead or controlled.
        if (!isLockedState() && !dead && !isControlled()) {
            this.direction = direction;
        }
    }

    public static void face(GameCharacter target, GameCharacter character) {
        // Turns character toward target, left when it stands to the right. Characters attacking,
        // swimming, removed or controlled keep their facing.
        if (target != null && character != null && !character.attacking && !character.swimming && !character.removed
                && character.state != 2 && character.state != 9 && !character.isControlled()) {
            if (character.posX > target.posX) {
                character.setDirection(2);
            } else {
                character.setDirection(0);
            }
        }
    }

    public static void faceEachOther(GameCharacter first, GameCharacter second) {
        // Only second's swimming and removed flags are checked; both still pass through
        // setDirection's guard.
        if (first != null && second != null && !second.swimming && !second.removed) {
            if (second.posX > first.posX) {
                second.setDirection(2);
                first.setDirection(0);
            } else {
                second.setDirection(0);
                first.setDirection(2);
            }
        }
    }

    public void moveSmooth(int posX, int posY, int divisor, int maxStepX, int maxStepY, int minStep) {
        // Per axis: far away, it moves maxStep / divisor; closer than maxStep, it moves delta /
        // divisor but at least minStep on x; within minStep, it snaps and zeroes that velocity.
        // Example: dx 100, maxStepX 40, divisor 4 moves 10.
        int dx = posX - this.posX;
        int dy = posY - this.posY;
        if (dx < 0) {
            maxStepX = -maxStepX;
        }
        if (dy < 0) {
            maxStepY = -maxStepY;
        }
        if (MathUtil.abs(dx) > MathUtil.abs(maxStepX)) {
            this.posX += maxStepX / divisor;
        } else if (MathUtil.abs(dx) > MathUtil.abs(minStep)) {
            int step = dx / divisor;
            if (MathUtil.abs(step) < minStep) {
                if (step < 0) {
                    step = -minStep;
                } else {
                    step = minStep;
                }
            }
            this.posX = step + this.posX;
        } else {
            velX = 0;
            this.posX = posX;
        }
        if (MathUtil.abs(dy) > MathUtil.abs(maxStepY)) {
            this.posY += maxStepY / divisor;
        } else if (MathUtil.abs(dy) > MathUtil.abs(minStep)) {
            int step = dy / divisor;
            if (MathUtil.abs(step) < minStep) {
                if (step < 0) {
                    minStep = -minStep;
                }
            } else {
                minStep = step;
            }
            this.posY += minStep;
        } else {
            velY = 0;
            this.posY = posY;
        }
    }

    public boolean walkTowards(int posX, int posY, int w, int h, int maxStepX, int maxStepY, int minStep, int divisor, boolean checkWalls) {
        // Returns true while still approaching. The rectsOverlap test treats both positions as
        // top-left corners, and overlap ends the walk at once.
        boolean stillMoving;
        if (!rectsOverlap(this.posX, this.posY, width, height, posX, posY, w, h)) {
            // With checkWalls, the pixels between the facing edges are scanned on the world map,
            // and the goal is pulled back before the first code 0 found.
            if (checkWalls) {
                int scanX = this.posX - width / 2;
                int endX = w / 2 + posX;
                if (this.posX < posX) {
                    setDirection(0);
                    int currentX = this.posX;
                    scanX = width / 2 + currentX;
                    endX = posX - w / 2;
                } else {
                    setDirection(2);
                }
                if (direction == 0) {
                    for (; scanX < endX; scanX++) {
                        if (GameManager.bounds.tileAt(scanX, this.posY) == 0) {
                            int tile = (scanX - width / 2) / GameData.tileSize;
                            posX = (tile != 0 ? tile + 1 : tile) * GameData.tileSize + width / 2;
                            break;
                        }
                    }
                } else {
                    for (; scanX >= endX; scanX--) {
                        if (GameManager.bounds.tileAt(scanX, this.posY) == 0) {
                            posX = (width / 2 + scanX) / GameData.tileSize * GameData.tileSize - width / 2;
                            break;
                        }
                    }
                }
            }
            int dx = posX - this.posX;
            int dy = posY - this.posY;
            if (dx < 0) {
                maxStepX = -maxStepX;
            }
            if (dy < 0) {
                maxStepY = -maxStepY;
            }
            // Then the same stepping as moveSmooth, in the run state.
            setState(1, 125);
            if (MathUtil.abs(dx) > MathUtil.abs(maxStepX)) {
                this.posX += maxStepX / divisor;
            } else if (MathUtil.abs(dx) > MathUtil.abs(minStep)) {
                int step = dx / divisor;
                if (MathUtil.abs(step) < minStep) {
                    if (step < 0) {
                        step = -minStep;
                    } else {
                        step = minStep;
                    }
                }
                this.posX = step + this.posX;
            } else {
                velX = 0;
                this.posX = posX;
            }
            if (MathUtil.abs(dy) > MathUtil.abs(maxStepY)) {
                this.posY += maxStepY / divisor;
            } else if (MathUtil.abs(dy) > MathUtil.abs(minStep)) {
                int step = dy / divisor;
                if (MathUtil.abs(step) < minStep) {
                    if (step < 0) {
                        minStep = -minStep;
                    }
                } else {
                    minStep = step;
                }
                this.posY += minStep;
            } else {
                velY = 0;
                this.posY = posY;
            }
            if (this.posX == posX && this.posY == posY) {
                velY = 0;
                velX = 0;
                stillMoving = false;
            } else {
                stillMoving = true;
            }
        } else {
            velY = 0;
            velX = 0;
            stillMoving = false;
        }
        return stillMoving;
    }

    public void attack(GameCharacter target, int interval, int damage, boolean canKill) {
        int minRange = 15;
        int hpLeft = 1;
        // AI attack with skill, which must be non-null. Nothing happens while controlled,
        // airborne, climbing, in water, already attacking, or when either side is dead or the
        // target invisible.
        if (!isControlled() && !target.invisible && !target.dead && !dead && !falling && !climbing && !inWater && !attacking) {
            if (!canUseSkill(skill, this, target)) {
                stop();
            } else {
                int skillRange = skill.range;
                // Range is skill.range but at least 15; out of range, the character walks to one
                // speed short of the target.
                int range = skillRange > 15 ? skillRange : minRange;
                if (MathUtil.abs(posX - target.posX) > range) {
                    if (posX < target.posX) {
                        targetX = target.posX - speed;
                        moveToTarget();
                    } else {
                        targetX = target.posX + speed;
                        moveToTarget();
                    }
                } else {
                    velX = 0;
                    velY = 0;
                    // One swing every `interval` frames (0 counts as 1); damage rolls in
                    // [damage/2, damage].
                    int period = interval == 0 ? 1 : interval;
                    if (GameManager.frameCounter % period == 0) {
                        attacking = true;
                        ObjectList targets = new ObjectList("setAtk_obj");
                        ActorState hit = new ActorState(target.id, target.type);
                        int dealt = MathUtil.randomInRange(damage / 2, damage);
                        int remaining = target.hp - dealt;
                        // With canKill, a lethal roll marks the target killPending and reports 0
                        // hp. Without it, the reported hp stays 1 when the roll would leave 1 or
                        // less. Example: hp 20 and a roll of 25 reports 0 with canKill, 1 without.
                        if (canKill) {
                            if (remaining <= 0) {
                                target.killPending = true;
                                hpLeft = 0;
                            } else {
                                hpLeft = remaining;
                            }
                        } else if (remaining > 1) {
                            hpLeft = remaining;
                        }
                        hit.setDamage(dealt, hpLeft);
                        targets.addElement(hit);
                        skillRunner = new SkillRunner(skill, this, targets);
                        stop();
                        setState(2, 49);
                    }
                }
            }
        }
    }

    public void attackWithPending(GameCharacter target, int interval) {
        // Chase attack with chaser.skill: walks to exactly skill range from the target, then
        // starts a run with the target and no damage roll.
        if (!falling && !climbing && !inWater && !attacking) {
            if (!canUseSkill(chaser.skill, this, target)) {
                stop();
            } else {
                if (posX < target.posX) {
                    targetX = target.posX - chaser.skill.range;
                } else {
                    targetX = target.posX + chaser.skill.range;
                }
                if (MathUtil.abs(posX - target.posX) > chaser.skill.range) {
                    moveToTarget();
                } else {
                    attacking = true;
                    ObjectList targets = new ObjectList("setAtk_obj_before_come");
                    targets.addElement(new ActorState(target.id, target.type));
                    skillRunner = new SkillRunner(chaser.skill, this, targets);
                    stop();
                    setState(2, 50);
                }
            }
        }
    }

    public static void copyAppearance(String name, GameCharacter copy, GameCharacter source) {
        // The effects list is shared by reference, so effects added to one show on both.
        copy.setState(0, 51);
        copy.posX = source.posX;
        copy.posY = source.posY;
        copy.setDirection(source.direction);
        copy.name = name;
        copy.setParts(source.slot0, source.slot2, source.slot1, source.slot3, source.slot4, source.slot5);
        copy.pkType = source.pkType;
        copy.groupId = source.groupId;
        if (source.effects != null) {
            copy.effects = source.effects;
        }
    }

    public void sendSkill(Skill usedSkill, ObjectList targets) {
        // Offline, nothing is sent; otherwise the skill's targetKind is sent in place of its id
        // unless it is -1.
        if (!NetState.offline) {
            short skillId = usedSkill.skillId;
            short effectId = usedSkill.targetKind != -1 ? usedSkill.targetKind : skillId;
            CommandSender.getInstance().sendPlayerAttack(effectId, targets);
        }
    }

    public void onSkillCast(Skill usedSkill, ObjectList targets) {}

    public boolean isDisabled() {
        return dying || captured || killPending;
    }

    public void markHit() {
        hitTime = GameManager.lastTimeMillis;
        recentlyHit = true;
    }

    public void setBar(byte which, int value) {
        // Negative values become 0; which is 0 for hp, 1 for mp. Each change holds the displayed
        // bar for 500 ms.
        if (value < 0) {
            value = 0;
        }
        if (which == 0) {
            hpTimer = GameManager.lastTimeMillis + 500L;
            this.hp = value;
        }
        if (which == 1) {
            mpTimer = GameManager.lastTimeMillis + 500L;
            mp = value;
        }
    }

    public void updateHitFlag() {
        // recentlyHit lapses 1500 ms after markHit; while it is set, the hp bar shows and the
        // speech bubble sits higher.
        if ((!visible || !dead || !isHiddenFromMe()) && recentlyHit && MathUtil.hasElapsed(hitTime, 1500)) {
            recentlyHit = false;
        }
    }

    public void parseConfig(String text) {
        // Comma-separated part ids; empty tokens stay 0, and lists shorter than six are ignored.
        // Short.parseShort throws NumberFormatException on any non-numeric token.
        if (text != null && !text.equals("")) {
            String[] tokens = MathUtil.splitString(text, ",", 0);
            short[] parts = new short[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                if (!tokens[i].equals("")) {
                    parts[i] = Short.parseShort(tokens[i]);
                }
            }
            if (parts.length >= 6) {
                // Positional into setParts, so the second number becomes slot2 and the third
                // slot1.
                setParts(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
            }
        }
    }

    public boolean isItem() {
        return type == 3 || type == 4 || type == 5 || type == 6;
    }

    @Override
    public void onPointerDrag(int action, int value) {
        // Menu callback: 0 opens this character's quest list, 1 runs the chosen quest id, 2 sends
        // the chosen NPC option, 3 opens the extra menu.
        switch (action) {
            case 0:
                {
                    ObjectList quests = questsForNpc();
                    ObjectList items = new ObjectList("mainobj 1");
                    // With several quests, one already at status 2 is talked to at once and no
                    // menu is shown. Otherwise each quest becomes a menu item whose value is
                    // quest.questId, handled by action 1.
                    if (quests.size() > 1) {
                        for (int i = 0; i < quests.size(); i++) {
                            Quest quest = (Quest) quests.elementAt(i);
                            if (quest != null) {
                                int npcId = questNpcId(quest);
                                if (quest.mode == 2) {
                                    GameManager.menuScreen.acceptingInput = false;
                                    GameManager.menuScreen.owner = null;
                                    quest.onTargetReached(npcId);
                                    return;
                                }
                                Widget item = new Widget(quest.getLabel() + " " + quest.title, 1, quest.questId, this);
                                if (quest.targetId == npcId) {
                                    item.configureSprite(HudOverlay.questIcons, 1, quest.mode + 1, 1, 2, 0, true);
                                } else if (quest.mode == 2 && quest.secondaryId == npcId) {
                                    item.configureSprite(HudOverlay.questIcons, 1, 2, 1, 2, 0, true);
                                }
                                items.addElement(item);
                            }
                        }
                        GameManager.menuScreen.openMenu(items, 2, Strings.quest, true);
                        break;
                    }
                    // With one or no quest, the menu closes and the single quest, if any, proceeds
                    // at once.
                    Quest quest;
                    if (quests.size() > 0) {
                        quest = (Quest) quests.firstElement();
                    } else {
                        quest = null;
                    }
                    GameManager.menuScreen.acceptingInput = false;
                    GameManager.menuScreen.owner = null;
                    if (quest != null) {
                        quest.onTargetReached(questNpcId(quest));
                    }
                    break;
                }
            case 1:
                {
                    Quest quest = Quest.findById(value);
                    if (quest != null) {
                        quest.onTargetReached(questNpcId(quest));
                    }
                    break;
                }
            case 2:
                CommandSender.getInstance().sendNpcOption((short) templateId, (byte) value, (byte) 0);
                GameManager.menuScreen.acceptingInput = false;
                break;
            case 3:
                openExtraMenu();
                break;
            default:
                break;
        }
    }

    public int questNpcId(Quest quest) {
        // Players (type 0) are matched by id, minus the map's npcIdOffset for non-main quests;
        // others by templateId. Example: id 1050 with an offset of 1000 gives 50.
        return type == 0 ? !quest.isMain ? id - GameManager.bounds.npcIdOffset : id : templateId;
    }

    public void openExtraMenu() {}

    public void openTalkMenu() {
        // Offline, nothing happens. The popup lists menuLabels plus a quest entry; with neither,
        // talkText is queued as speech if no bubble is open, and otherwise the server is asked for
        // the talk.
        if (!NetState.offline) {
            ObjectList items = new ObjectList("mainobj 2");
            for (int i = 0; i < menuLabels.length; i++) {
                items.addElement(new Widget(menuLabels[i], 2, i, this));
            }
            if (questsForNpc().size() > 0) {
                items.addElement(new Widget(Strings.quest, 0, this));
            }
            if (items.size() > 0) {
                GameManager.menuScreen.openPopup(items, talkText, (short) templateId, id, type, 0, false, true);
                return;
            }
            if (talkText != null && !talkText.equals("")) {
                if (bubble == null) {
                    speech = talkText;
                }
                return;
            }
            CommandSender.getInstance().sendNpcTalk((short) templateId, id);
        }
    }

    public void openPlayerMenu() {
        // Stops the main player before the menu opens. Trade, select and clan commands appear only
        // for ids below 100000000.
        GameScreen.player.resetMotion();
        ObjectList items = new ObjectList("mainobj GiaotiepOtherPlayer");
        if (questsForNpc().size() > 0) {
            items.addElement(new Widget(Strings.quest, 0, this));
        }
        if (selling) {
            items.addElement(GameManager.gameCache.commandSkip);
        }
        if (id < 100000000) {
            items.addElement(GameManager.gameCache.commandBuy);
            if (!GameScreen.player.selling && !selling) {
                items.addElement(GameManager.gameCache.commandSelect);
            }
            if (GameScreen.player.clan != null && Player.hotKeyPage <= 2 && clan == null) {
                items.addElement(GameManager.gameCache.commandAccept);
            }
            if (GameScreen.player.clan == null && clan != null) {
                items.addElement(GameManager.gameCache.commandInfo);
            }
        }
        GameManager.menuScreen.openMenu(items, 2, name, true);
    }

    public void onSkillHit(Skill usedSkill, ObjectList targets) {}

    public void animateAttack() {
        // Each tick takes the runner's next frame; -1 ends the run, returns to stand and clears
        // motion. attacking stays set while the run lasts.
        if (skillRunner != null) {
            attacking = true;
            pattern = SkillRunner.frameTable[skillRunner.actionId];
            int next = skillRunner.advance();
            if (next == -1) {
                skillRunner = null;
                setState(0, 52);
                resetMotion();
            } else {
                frame = next;
            }
        }
    }

    public ObjectList findNearbyObjects(int range) {
        int i = 0;
        int minX = posX - range;
        int maxX = posX + range;
        int minY = posY - range;
        int maxY = posY + range;
        int count = GameScreen.players.size();
        ObjectList found = new ObjectList("findVecNearFocus");
        for (int j = 0; j < count; j++) {
            GameCharacter other = (GameCharacter) GameScreen.players.elementAt(j);
            // Collects characters within a square of ±range, skipping items, dead monsters and
            // spawning characters, then orders them nearest first by selection sort on distance.
            if (other != null && other != this && !other.isItem() && (other.type != 1 || !other.dead) && !other.spawning
                    && other.posX >= minX && other.posX <= maxX && other.posY >= minY && other.posY <= maxY) {
                found.addElement(other);
            }
        }
        int foundCount = found.size();
        if (foundCount > 0) {
            // sort by distance to this character, nearest first
            for (; i < foundCount - 1; i++) {
                int nearest = i;
                for (int j = i + 1; j < foundCount; j++) {
                    GameCharacter candidate = (GameCharacter) found.elementAt(j);
                    GameCharacter best = (GameCharacter) found.elementAt(nearest);
                    nearest = distance(candidate.posX, candidate.posY, posX, posY) < distance(best.posX, best.posY, posX, posY) ? j : nearest;
                }
                if (nearest != i) {
                    swap(found, i, nearest);
                }
            }
            return found;
        }
        return found;
    }

    public void focusNext() {
        // Cycles focus among characters within aggroRange: it scans from the current focus to the
        // end, then from the start. isUnfocusable skips the current focus itself. Nothing changes
        // while attacking.
        int i = 0;
        if (state != 2) {
            int start = -1;
            if (GameScreen.focusActor != null) {
                for (int j = 0; j < GameScreen.players.size(); j++) {
                    if ((GameCharacter) GameScreen.players.elementAt(j) == GameScreen.focusActor) {
                        start = j;
                        break;
                    }
                }
            }
            if (start >= 0) {
                for (int j = start; j < GameScreen.players.size(); j++) {
                    GameCharacter other = (GameCharacter) GameScreen.players.elementAt(j);
                    if (!isUnfocusable(other) && distance(other.posX, other.posY, posX, posY) < aggroRange) {
                        GameScreen.setFocus(other);
                        return;
                    }
                }
            } else {
                start = GameScreen.players.size();
            }
            for (; i < start; i++) {
                GameCharacter other = (GameCharacter) GameScreen.players.elementAt(i);
                if (!isUnfocusable(other) && distance(other.posX, other.posY, posX, posY) < aggroRange) {
                    GameScreen.setFocus(other);
                    return;
                }
            }
        }
    }

    public boolean canAttack(GameCharacter other) {
        // On the gameplay screen, safe zones forbid all attacks and mask zones allow them only
        // without slot1Alt. Otherwise monsters are always fair game. Items, pets and NPCs never
        // are. Players are attackable only outside a shared clan, by team rules.
        boolean result = false;
        if (other != null && other.state != 4 && !peaceful) {
            if (GameManager.currentHandler == GameManager.gameCache && tileMap != null) {
                if (tileMap.isSafeZone()) {
                    return result;
                }
                if (tileMap.isMaskZone()) {
                    if (slot1Alt <= -1) {
                        result = true;
                    }
                    return result;
                }
            }
            if (!other.isItem() && other.type != 7 && other.type != 2) {
                if (other.type == 1) {
                    result = true;
                } else if (clan == null || other.clan == null || clan.id != other.clan.id) {
                    // Neutral attackers hit only team-0 players, team-0 attackers hit anyone, and
                    // other teams hit any player on a different non-neutral team.
                    if (pkType == -1) {
                        if (other.pkType == 0) {
                            result = true;
                        }
                    } else if (pkType == 0) {
                        result = true;
                    } else if (pkType > -1 && other.pkType > -1 && other.pkType != pkType) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public boolean bothPeaceful(GameCharacter other) {
        return pkType == -1 && other.type == 0 && other.pkType == -1;
    }

    public boolean isUnfocusable(GameCharacter other) {
        // True for the main player, dead, items, disabled or spawning characters, and the current
        // focus.
        return other == GameScreen.player || other.state == 4 || other.dead || GameScreen.focusActor != null && other == GameScreen.focusActor
                || other.isItem() || other.isDisabled() || other.spawning;
    }

    private static void swap(ObjectList list, int first, int second) {
        Object secondItem = list.elementAt(second);
        list.setElementAt(list.elementAt(first), second);
        list.setElementAt(secondItem, first);
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Inclusive edges with top-left origins: touching boxes count as overlapping.
        return x1 <= x2 + w2 && x1 + w1 >= x2 && y1 <= y2 + h2 && y1 + h1 >= y2;
    }

    public boolean overlaps(GameCharacter other) {
        // Feet-anchored boxes, inclusive edges.
        int left = posX - width / 2;
        int right = width + left;
        int otherLeft = other.posX - other.width / 2;
        int otherRight = other.width + otherLeft;
        int top = this.posY - height;
        int bottom = this.posY;
        int otherTop = other.posY - other.height;
        int otherBottom = other.posY;
        return left <= otherRight && right >= otherLeft && top <= otherBottom && bottom >= otherTop;
    }

    public boolean isWithin(GameCharacter other, int range) {
        // This side is a square of ±range around posX and posY, tested against the other's
        // feet-anchored box.
        int left = posX - range;
        int right = posX + range;
        int otherLeft = other.posX - other.width / 2;
        int otherRight = other.width + otherLeft;
        int top = this.posY - range;
        int bottom = this.posY + range;
        int otherTop = other.posY - other.height;
        int otherBottom = other.posY;
        return left <= otherRight && right >= otherLeft && top <= otherBottom && bottom >= otherTop;
    }

    public void updateQuestMark() {
        // Only non-players, or player ids at or above 100000000, and never pets. Priority: a quest
        // at mode 2 gives 3 and ends the scan, mode 0 gives 1, mode 1 or a secondary match gives
        // 2; a later quest can raise 2 to 1 or 3.
        questMarker = 0;
        if ((type != 0 || id >= 100000000) && type != 7) {
            for (int i = 0; i < Player.questList.size(); i++) {
                Quest quest = (Quest) Player.questList.elementAt(i);
                if (quest != null) {
                    int npcId = questNpcId(quest);
                    if (quest.targetId == npcId) {
                        if (questMarker == 0) {
                            if (quest.mode == 0) {
                                questMarker = 1;
                            }
                            if (quest.mode == 1) {
                                questMarker = 2;
                            }
                            if (quest.mode == 2) {
                                questMarker = 3;
                            }
                        } else if (questMarker == 1) {
                            if (quest.mode == 2) {
                                questMarker = 3;
                            }
                        } else if (questMarker == 2) {
                            if (quest.mode == 0) {
                                questMarker = 1;
                            }
                            if (quest.mode == 2) {
                                questMarker = 3;
                            }
                        }
                    } else if (quest.secondaryId == npcId && questMarker == 0) {
                        questMarker = 2;
                    }
                    if (questMarker == 3) {
                        return;
                    }
                }
            }
        }
    }

    public ObjectList questsForNpc() {
        // Quests at mode -1 are left out; a match on either the target or the secondary id counts.
        ObjectList result = new ObjectList("mainobj getListQuestNPC");
        for (int i = 0; i < Player.questList.size(); i++) {
            Quest quest = (Quest) Player.questList.elementAt(i);
            if (quest != null) {
                int npcId = questNpcId(quest);
                if (quest.mode != -1 && (quest.targetId == npcId || quest.secondaryId == npcId)) {
                    result.addElement(quest);
                }
            }
        }
        return result;
    }

    public void respawn(int hp) {
        // Clears queued moves, effects and status flags, restores hp with maxHp equal to it, then
        // replays the spawn.
        respawnRequested = false;
        moveQueue.removeAllElements();
        effects.removeAllElements();
        clearEffects();
        resetMotion();
        markHit();
        this.hp = hp;
        maxHp = hp;
        respawnHp = 0;
        dead = false;
        setState(0, 53);
        if (isMainPlayer) {
            GameManager.addLog("MainObject repspawn");
            ScreenFlags.reloadNeeded = true;
        }
        startSpawn();
    }

    public boolean isLockedState() {
        return state == 12 || state == 13;
    }

    public void setState(int state, int reason) {
        // While lockState is not -1, only the locked states 12 and 13 get through; entering one
        // from an unlocked state stops all motion.
        if (state == 12 || state == 13 || lockState == -1) {
            if ((state == 12 || state == 13) && !isLockedState()) {
                velX = 0;
                velY = 0;
            }
            // Hurt restarts its frames, releases stopped and remembers the state to resume, never
            // hurt itself. A dead character goes to state 4 instead. Players do not flinch while
            // falling or attacking. Example: a running player hit resumes running after four hurt
            // frames.
            if (state == 3) {
                frameIndex = 0;
                unlockMove();
                if (!dead) {
                    resumeState = this.state;
                    if (resumeState == 3) {
                        resumeState = 0;
                    }
                } else {
                    resumeState = 4;
                    state = 4;
                }
                if (type == 0) {
                    if (!falling && !attacking && this.state != state) {
                        this.state = state;
                    }
                } else if (this.state != state) {
                    this.state = state;
                }
            } else if (state == 4) {
                // Non-monsters that die in the air show the fall state first.
                if (falling) {
                    if (type != 1) {
                        this.state = 6;
                    } else {
                        this.state = 4;
                    }
                } else {
                    this.state = 4;
                }
            } else {
                if (state == 7) {
                    climbing = true;
                }
                if (this.state != state) {
                    // Skill and cheer restart from their first frame only when newly entered.
                    if (state == 11 || state == 8) {
                        frameIndex = 0;
                    }
                    this.state = state;
                }
            }
            // Any non-stand state cancels a player's cast bar.
            if (type == 0 && state != 0) {
                setCasting(false, 0, null);
            }
        }
    }

    public void clearEffects() {
        burning = false;
        specialWeapon = false;
        poisoned = false;
        slowed = false;
        silenced = false;
        blinded = false;
        invisible = false;
        following = false;
        sleeping = false;
        stunned = false;
        walkingToPoint = false;
    }

    public void unlockMove() {
        stopped = false;
    }

    public void applyEffect(SpellEffect2 source, int x, int y) {
        // The copy is bound to this character; once more than 10 effects are held, the oldest is
        // dropped first.
        SpellEffect2 copy = new SpellEffect2(source.counter, source.owner, this, source.lifeSeconds, source.sourcePoints, source.shotCount, source.lastHit);
        copy.setPosition(x, y);
        if (effects.size() > 10) {
            effects.removeElementAt(0);
        }
        effects.addElement(copy);
    }

    public void addEffect(int effectId, GameCharacter caster, short spriteId, int x, int y, ObjectList targets, int loops, int duration) {
        SpellEffect2 effect = new SpellEffect2(effectId, caster, this, spriteId, targets, loops, duration);
        effect.setPosition(x, y);
        effects.addElement(effect);
    }

    public void stopEffect(int effectId) {
        // Every effect with a matching counter is marked stopped, not removed; removal follows
        // once it reports finished.
        for (int i = 0; i < effects.size(); i++) {
            SpellEffect2 effect = (SpellEffect2) effects.elementAt(i);
            if (effect.counter == effectId) {
                effect.stopped = true;
            }
        }
    }

    public void paintEffectsFront(Graphics g) {
        // Layer 1 effects draw in front of the body and layer 0 behind it (paintEffectsBack), each
        // with the same culling as the body.
        if ((GameScreen.isNearPlayer(posX - width / 2, posY - height, width, height) || forceDraw) && !removed && visible && !isHiddenFromMe()) {
            for (int i = 0; i < effects.size(); i++) {
                SpellEffect2 effect = (SpellEffect2) effects.elementAt(i);
                if (effect != null && effect.layer == 1) {
                    effect.onDraw(g);
                }
            }
        }
    }

    public void paintEffectsBack(Graphics g) {
        if ((GameScreen.isNearPlayer(posX - width / 2, posY - height, width, height) || forceDraw) && !removed && visible && !isHiddenFromMe()) {
            for (int i = 0; i < effects.size(); i++) {
                SpellEffect2 effect = (SpellEffect2) effects.elementAt(i);
                if (effect != null && effect.layer == 0) {
                    effect.onDraw(g);
                }
            }
        }
    }

    public void updateEffects() {
        // Finished effects are taken out of the list; the rest advance one tick.
        for (int i = 0; i < effects.size(); i++) {
            SpellEffect2 effect = (SpellEffect2) effects.elementAt(i);
            if (effect.finished) {
                effects.removeElement(effect);
                i--;
            }
            if (effect != null) {
                effect.tick();
            }
        }
    }

    public void setAiEnabled(boolean aiEnabled) {
        this.aiEnabled = aiEnabled;
    }

    public void startCast(int castDuration, GameCharacter castTarget) {
        // Casting state is stored on castTarget, whose cast bar is drawn. A non-positive duration
        // or a missing or dead target clears the flags instead.
        if (!dead && castDuration > 0 && castTarget != null && !castTarget.dead) {
            this.castTarget = castTarget;
            this.castTarget.castDuration = castDuration;
            this.castTarget.castEndTime = GameManager.lastTimeMillis + castDuration;
            this.castTarget.casting = true;
        } else {
            setCastFlag(false, castTarget);
        }
    }

    public void paintCastBar(Graphics g) {
        // Bar is 20 by 3 px, or half the width by 5 px for characters wider or taller than 50.
        // Fill shrinks with the remaining time. Example: 500 ms left of 2000 on a 20 px bar gives
        // 5, drawn as 3 px inside the border. At 0 the cast ends and onCastDone(1) fires.
        if (casting && !isHiddenFromMe() && GameManager.currentHandler == GameManager.gameCache) {
            if (dead) {
                setCastFlag(false, castTarget);
            } else {
                castBarW = 20;
                castBarH = 3;
                if (width > 50 || height > 50) {
                    castBarW = width / 2;
                    castBarH = 5;
                }
                castBarX = posX - castBarW / 2 + drawOffsetX;
                castBarY = posY + headOffset() + GameManager.hudOffsetY - castBarH - 5;
                g.setColor(-14671840);
                g.fillRect(castBarX, castBarY, castBarW, castBarH);
                int remaining = (int) (castEndTime - GameManager.lastTimeMillis);
                if (remaining >= 0) {
                    int fill = remaining * castBarW / castDuration;
                    if (fill > castBarW) {
                        fill = castBarW;
                    }
                    g.setColor(-5281755);
                    int fillX = castBarX + 1;
                    int fillY = castBarY + 1;
                    fill -= 2;
                    g.fillRect(fillX, fillY, fill, castBarH - 2);
                } else {
                    setCastFlag(false, castTarget);
                    onCastDone((byte) 1);
                }
            }
        }
    }

    public void setCasting(boolean start, int duration, GameCharacter target) {
        // Stopping also forgets the target.
        if (start) {
            startCast(duration, target);
        } else {
            setCastFlag(false, castTarget);
            castTarget = null;
        }
    }

    public void setCastFlag(boolean casting, GameCharacter target) {
        // Sets the flag on both this character and target.
        if (target != null) {
            target.casting = casting;
        }
        this.casting = casting;
    }

    public void onCastDone(byte result) {}

    public boolean isHiddenFromMe() {
        // The main player always sees itself, even when invisible.
        return !isMainPlayer && invisible;
    }

    public void updateSortY() {
        // Tie-break bias at equal posY: main player 7, NPC 6, pet 5, item 4, ranked player 3,
        // other player 2, rank-2 monster 1, everything else 0.
        if (this == GameScreen.player) {
            sortY = posY + 7;
        } else if (type == 2) {
            sortY = posY + 6;
        } else if (type == 7) {
            sortY = posY + 5;
        } else if (isItem()) {
            sortY = posY + 4;
        } else if (type == 0) {
            if (rankIcon > 0) {
                sortY = posY + 3;
            } else {
                sortY = posY + 2;
            }
        } else if (monsterRank == 2) {
            sortY = posY + 1;
        } else {
            sortY = posY;
        }
    }

    private void updateAuraTick() {
        if (hasAura) {
            animTick++;
            if (animTick > 100) {
                animTick = 0;
            }
        }
    }

    public void paintAura(Graphics g) {
        // Four mirrored copies (flip 0, 2, 1 and 3) form a frame around the body. The sheet is
        // created on the first call, which therefore draws nothing.
        if (!removed && visible && !isHiddenFromMe() && hasAura) {
            if (auraSprite != null) {
                int x = posX + drawOffsetX - auraSprite.frameWidth;
                int y = posY + drawOffsetY - auraSprite.frameHeight - height / 2 - 5;
                auraSprite.drawFromStart(animTick / 3 % auraSprite.frameCount, x, y, 0, 0, g);
                auraSprite.drawFromStart(animTick / 3 % auraSprite.frameCount, x + auraSprite.frameWidth, y, 2, 0, g);
                auraSprite.drawFromStart(animTick / 3 % auraSprite.frameCount, x, y + auraSprite.frameHeight, 1, 0, g);
                auraSprite.drawFromStart(animTick / 3 % auraSprite.frameCount, x + auraSprite.frameWidth, y + auraSprite.frameHeight, 3, 0, g);
            } else {
                auraSprite = new SpriteSheet(193);
            }
        }
    }

    public int spawnModeFor() {
        // Only monsters get an animated entrance. Rising, burrowing or sprouting types override
        // flying, and specialId 32 overrides both with the rope.
        int mode = 0;
        if (type == 1) {
            if (MoveType.isFlying(moveType)) {
                mode = 2;
            }
            if (MoveType.isRising(moveType) || MoveType.isBurrowing(moveType) || MoveType.isSprouting(moveType)) {
                mode = 1;
            }
            switch (specialId) {
                case 32:
                    mode = 4;
                    break;
                default:
                    break;
            }
        }
        return mode;
    }

    public void startSpawn() {
        spawning = true;
        spawnTick = 0;
        spawnMode = 0;
        // Only monsters other than rank 2 near the player animate; everyone else uses mode 0.
        if (type == 1 && monsterRank != 2 && (GameScreen.isNearPlayer(initX, initY, width, height) || forceDraw)) {
            spawnMode = spawnModeFor();
        }
        if (spawnMode == 0) {
            if (type == 1) {
                posX = initX;
                posY = initY;
            }
        } else if (spawnMode == 1) {
            riseClip = 0;
            if (type == 1) {
                posX = initX;
                riseOffset = height + MathUtil.randomInt(16);
                posY = initY;
            } else {
                initX = posX;
                initY = posY;
            }
        } else if (spawnMode == 2) {
            frozen = true;
            if (type == 1) {
                posX = initX + MathUtil.randomInt(50);
                // Fly-ins start 10 px above the view, or below it by height + 10, at random.
                posY = MathUtil.randomInt(5) % 2 == 0 ? GameScreen.camera.y - 10 : GameScreen.camera.y + GameManager.screenHeight + height + 10;
                targetX = initX;
                targetY = initY;
            } else {
                posX = MathUtil.randomInRange(GameScreen.camera.x, GameScreen.camera.x + GameManager.screenWidth);
                posY = MathUtil.randomInt(5) % 2 == 0 ? GameScreen.camera.y - 10 : GameScreen.camera.y + GameManager.screenHeight + height + 10;
                targetX = posX;
                targetY = posY;
            }
        } else if (spawnMode == 3) {
            if (type == 1) {
                posX = initX;
                posY = GameScreen.camera.y - 10;
                frozen = true;
            } else {
                initX = posX;
                initY = posY;
                posY = GameScreen.camera.y - 10;
            }
        } else if (spawnMode == 4) {
            if (type == 1) {
                posX = initX;
                posY = initY;
                posY = GameScreen.camera.y - 20;
                frozen = true;
            } else {
                initX = posX;
                initY = posY;
                posX = initX;
                posY = GameScreen.camera.y - 20;
            }
            ropeX = posX;
        }
        spawnEndTime = GameManager.lastTimeMillis + 5000L;
    }

    public void updateSpawn() {
        // Modes 3 and 4 finish forcibly after 40 ticks.
        int i = 0;
        if (spawning) {
            spawnTick++;
            int timedOut;
            if (spawnTick > 40) {
                timedOut = 1;
            } else {
                timedOut = 0;
            }
            if (spawnMode == 0) {
                // Mode 0 ends in one tick with an entrance effect: 88 for non-monsters, 39 for
                // monsters other than rank 2.
                if (type != 1) {
                    GameScreen.spawnEffect(88, posX + drawOffsetX, posY + drawOffsetY, 0, direction);
                } else if (monsterRank != 2) {
                    GameScreen.spawnEffect(39, posX, posY, 0, direction);
                }
                spawning = false;
            } else if (spawnMode == 1) {
                // Rise: riseOffset falls 2 per tick, then riseClip grows to height. Example:
                // height 30 and riseOffset 40 reach 0 after 20 ticks and end at -30 after 35.
                posX = initX;
                riseOffset -= 2;
                if (riseOffset <= 0) {
                    riseClip += 2;
                    if (riseClip > height) {
                        riseClip = height;
                    }
                }
                if (GameManager.frameCounter % 10 == 0) {
                    GameScreen.spawnEffect(29, initX, initY, 0, 0);
                }
                if (riseOffset <= -height) {
                    setState(0, 55);
                    spawning = false;
                }
            } else if (spawnMode == 2) {
                // Fly-in flies toward the goal in the attack state until velocity is zero.
                if (velX == 0 && velY == 0) {
                    setState(0, 56);
                    frozen = false;
                    spawning = false;
                } else {
                    setState(2, 57);
                    int dx = targetX - posX;
                    int dy = targetY - posY;
                    if (dx > 0) {
                        setDirection(2);
                    } else {
                        setDirection(0);
                    }
                    setVelocityTowards(dx, dy, speed);
                }
            } else if (spawnMode == 3) {
                // Drop: accelerates 2 per tick until past the spawn y.
                velY += 2;
                posY += velY;
                if (posY > initY || timedOut != 0) {
                    frozen = false;
                    posY = initY;
                    velY = 0;
                    setState(0, 58);
                    spawning = false;
                    falling = false;
                    spawnDust((byte) 1, 2);
                    // Landing knocks nearby non-flying characters that are not already falling 3
                    // to 6 px up (6 to 10 for spawners wider than 16) and sets them falling.
                    ObjectList nearby = findNearbyObjects(width * 2);
                    for (; i < nearby.size(); i++) {
                        GameCharacter other = (GameCharacter) nearby.elementAt(i);
                        if (other != null && !MoveType.isFlying(other.moveType) && !other.falling) {
                            int maxPush;
                            int minPush;
                            if (width > 16) {
                                maxPush = 10;
                                minPush = 6;
                            } else {
                                maxPush = 6;
                                minPush = 3;
                            }
                            other.posY -= MathUtil.randomInRange(minPush, maxPush);
                            other.falling = true;
                        }
                    }
                }
            } else if (spawnMode == 4) {
                // Rope: drops in bursts of 2, 4, 6 and 8 px, 20 px per burst, then pauses 5 to 10
                // ticks. It ends within 4 px of the spawn y.
                if (spawnWait <= 0) {
                    velY += 2;
                    posY += velY;
                } else {
                    spawnWait--;
                    if (spawnWait < 0) {
                        spawnWait = 0;
                    }
                }
                if (velY > 6) {
                    velY = 0;
                    spawnWait = MathUtil.randomInRange(5, 10);
                }
                if (MathUtil.abs(posY - initY) <= 4 || timedOut != 0) {
                    frozen = false;
                    posX = initX;
                    posY = initY;
                    velY = 0;
                    setState(0, 59);
                    spawning = false;
                }
            }
        }
    }

    public void paintSpawnRope(Graphics g) {
        if (spawning && spawnMode == 4) {
            // A 1 px line from 5 px above the view top down to the feet.
            g.setColor(-789515);
            g.fillRect(ropeX, GameScreen.camera.y - 5, 1, posY + drawOffsetY - GameScreen.camera.y);
        }
    }

    public boolean isBusy() {
        // True while selling, spawning, walking to a point, or whenever the main player is
        // removed.
        return selling || (GameScreen.player != null && GameScreen.player.removed) || spawning || walkingToPoint;
    }

    public void refreshBuffs() {
        // Icons are rebuilt in a fixed order: attack (type 0), defense (1), speed (2), heal (3).
        auraEffects.removeAllElements();
        if (buffAttack) {
            StatusIcon icon = new StatusIcon();
            icon.type = 0;
            auraEffects.addElement(icon);
        }
        if (buffDefense) {
            StatusIcon icon = new StatusIcon();
            icon.type = 1;
            auraEffects.addElement(icon);
        }
        if (buffSpeed) {
            StatusIcon icon = new StatusIcon();
            icon.type = 2;
            auraEffects.addElement(icon);
        }
        if (buffHeal) {
            StatusIcon icon = new StatusIcon();
            icon.type = 3;
            auraEffects.addElement(icon);
        }
    }
}
