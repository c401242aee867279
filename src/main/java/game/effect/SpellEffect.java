/*
 * Runs short battle visual effects, where an effect id chosen at construction decides which sprite
 * sheets init() loads, how tick() changes the state each frame and how onDraw() paints it. Most
 * branches do one of three things: step through a per-tick frames table, count tickCount up to
 * duration2, or move a list of particles with gravity, bouncing on solid tiles and spawning
 * another effect where they touch liquid. particles2 holds LightningEffect particles, usually in
 * whole pixels, while the inherited particles list holds positions multiplied by 1000. Several
 * branches hand over to other ids through GameScreen.spawnEffect, and some end by wall-clock
 * milliseconds measured from lastTime rather than by ticks. Callers construct the effect and then
 * call tick() once per frame alongside onDraw(); static helpers map a type to a spark id, choose
 * the liquid-contact id and play the sound for an effect id.
 */
package game.effect;

import app.battle.GameScreen;
import app.data.GameData;
import game.entity.GameCharacter;
import game.entity.MonsterInfo;
import app.game.GameManager;
import app.ui.HudOverlay;
import app.ui.ImageBank;
import app.ui.LightningEffect;
import app.ui.MovingBody;
import app.ui.SlotSet;
import app.ui.SpriteSheet;
import app.util.Font;
import app.util.Graphics;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.SoundManager;

/**
 * One class runs many battle effects. The first constructor argument lands in counter and picks the
 * branch in init(), tick() and onDraw(). tickCount counts this effect's own ticks. onComplete()
 * only sets finished, and onDraw() draws nothing once finished is set or while tickCount is still
 * negative.
 */
public class SpellEffect extends BattleEffect {
   /**
    * Effect ids stored in counter to select a branch; each constant's value equals the number in
    * its name. EFFECT_93 and EFFECT_94 are private, and every other constant here is public.
    */
   public static final short EFFECT_26 = 26;
   public static final short EFFECT_27 = 27;
   public static final short EFFECT_28 = 28;
   public static final short EFFECT_29 = 29;
   public static final short EFFECT_30 = 30;
   public static final short EFFECT_31 = 31;
   public static final short EFFECT_32 = 32;
   public static final short EFFECT_33 = 33;
   public static final short EFFECT_34 = 34;
   public static final short EFFECT_35 = 35;
   public static final short EFFECT_36 = 36;
   public static final short EFFECT_37 = 37;
   public static final short EFFECT_38 = 38;
   public static final short EFFECT_39 = 39;
   public static final short EFFECT_40 = 40;
   public static final short EFFECT_43 = 43;
   public static final short EFFECT_44 = 44;
   public static final short EFFECT_45 = 45;
   public static final short EFFECT_46 = 46;
   public static final short EFFECT_47 = 47;
   public static final short EFFECT_48 = 48;
   public static final short EFFECT_49 = 49;
   public static final short EFFECT_50 = 50;
   public static final short EFFECT_51 = 51;
   public static final short EFFECT_52 = 52;
   public static final short EFFECT_53 = 53;
   public static final short EFFECT_0 = 0;
   public static final short EFFECT_80 = 80;
   public static final short EFFECT_81 = 81;
   public static final short EFFECT_82 = 82;
   public static final short EFFECT_83 = 83;
   public static final short EFFECT_84 = 84;
   public static final short EFFECT_85 = 85;
   public static final short EFFECT_86 = 86;
   public static final short EFFECT_87 = 87;
   public static final short EFFECT_88 = 88;
   public static final short EFFECT_89 = 89;
   public static final short EFFECT_90 = 90;
   public static final short EFFECT_91 = 91;
   public static final short EFFECT_92 = 92;
   public static final short EFFECT_95 = 95;
   public static final short EFFECT_96 = 96;
   public static final short EFFECT_97 = 97;
   public static final short EFFECT_98 = 98;
   public static final short EFFECT_99 = 99;
   public static final short EFFECT_100 = 100;
   public static final short EFFECT_101 = 101;
   public static final short EFFECT_102 = 102;
   public static final short EFFECT_103 = 103;
   public static final short EFFECT_104 = 104;
   public static final short EFFECT_105 = 105;
   public static final short EFFECT_106 = 106;
   public static final short EFFECT_107 = 107;
   public static final short EFFECT_54 = 54;
   public static final short EFFECT_55 = 55;
   public static final short EFFECT_56 = 56;
   public static final short EFFECT_57 = 57;
   public static final short EFFECT_58 = 58;
   public static final short EFFECT_59 = 59;
   public static final short EFFECT_60 = 60;
   public static final short EFFECT_61 = 61;
   public static final short EFFECT_62 = 62;
   public static final short EFFECT_63 = 63;
   public static final short EFFECT_64 = 64;
   public static final short EFFECT_65 = 65;
   public static final short EFFECT_66 = 66;
   public static final short EFFECT_67 = 67;
   public static final short EFFECT_68 = 68;
   public static final short EFFECT_69 = 69;
   public static final short EFFECT_70 = 70;
   public static final short EFFECT_71 = 71;
   public static final short EFFECT_72 = 72;
   public static final short EFFECT_73 = 73;
   public static final short EFFECT_74 = 74;
   public static final short EFFECT_75 = 75;
   public static final short EFFECT_76 = 76;
   public static final short EFFECT_77 = 77;
   public static final short EFFECT_78 = 78;
   public static final short EFFECT_79 = 79;
   public static final short EFFECT_1 = 1;
   public static final short EFFECT_134 = 134;
   public static final short EFFECT_135 = 135;
   public static final short EFFECT_136 = 136;
   public static final short EFFECT_137 = 137;
   public static final short EFFECT_138 = 138;
   public static final short EFFECT_139 = 139;
   public static final short EFFECT_140 = 140;
   public static final short EFFECT_141 = 141;
   public static final short EFFECT_142 = 142;
   public static final short EFFECT_143 = 143;
   public static final short EFFECT_144 = 144;
   public static final short EFFECT_145 = 145;
   public static final short EFFECT_146 = 146;
   public static final short EFFECT_147 = 147;
   public static final short EFFECT_148 = 148;
   public static final short EFFECT_149 = 149;
   public static final short EFFECT_150 = 150;
   public static final short EFFECT_151 = 151;
   public static final short EFFECT_152 = 152;
   public static final short EFFECT_154 = 154;
   public static final short EFFECT_155 = 155;
   public static final short EFFECT_156 = 156;
   public static final short EFFECT_157 = 157;
   public static final short EFFECT_200 = 200;
   public static final short EFFECT_201 = 201;
   public static final short EFFECT_202 = 202;
   public static final short EFFECT_108 = 108;
   public static final short EFFECT_109 = 109;
   public static final short EFFECT_110 = 110;
   public static final short EFFECT_111 = 111;
   public static final short EFFECT_112 = 112;
   public static final short EFFECT_113 = 113;
   public static final short EFFECT_114 = 114;
   public static final short EFFECT_115 = 115;
   public static final short EFFECT_116 = 116;
   public static final short EFFECT_117 = 117;
   public static final short EFFECT_118 = 118;
   public static final short EFFECT_119 = 119;
   public static final short EFFECT_120 = 120;
   public static final short EFFECT_121 = 121;
   public static final short EFFECT_122 = 122;
   public static final short EFFECT_123 = 123;
   public static final short EFFECT_124 = 124;
   public static final short EFFECT_125 = 125;
   public static final short EFFECT_126 = 126;
   public static final short EFFECT_127 = 127;
   public static final short EFFECT_128 = 128;
   public static final short EFFECT_129 = 129;
   public static final short EFFECT_130 = 130;
   public static final short EFFECT_131 = 131;
   public static final short EFFECT_132 = 132;
   public static final short EFFECT_133 = 133;
   public static final short EFFECT_2 = 2;
   public static final short EFFECT_203 = 203;
   public static final short EFFECT_204 = 204;
   public static final short EFFECT_205 = 205;
   public static final short EFFECT_3 = 3;
   public static final short EFFECT_4 = 4;
   private static final short EFFECT_93 = 93;
   private static final short EFFECT_94 = 94;
   public static final short EFFECT_5 = 5;
   public static final short EFFECT_6 = 6;
   public static final short EFFECT_7 = 7;
   public static final short EFFECT_8 = 8;
   public static final short EFFECT_9 = 9;
   public static final short EFFECT_10 = 10;
   public static final short EFFECT_11 = 11;
   public static final short EFFECT_12 = 12;
   public static final short EFFECT_13 = 13;
   public static final short EFFECT_14 = 14;
   public static final short EFFECT_15 = 15;
   public static final short EFFECT_16 = 16;
   public static final short EFFECT_17 = 17;
   public static final short EFFECT_18 = 18;
   public static final short EFFECT_19 = 19;
   public static final short EFFECT_20 = 20;
   public static final short EFFECT_21 = 21;
   public static final short EFFECT_22 = 22;
   public static final short EFFECT_23 = 23;
   public static final short EFFECT_24 = 24;
   public static final short EFFECT_25 = 25;
   /**
    * Three palette rows of three colors each. spawnRing() picks the row with palette, which cases
    * 122, 141 and 156 copy from level, so level must be 0, 1 or 2 for a ring effect or the row
    * lookup throws ArrayIndexOutOfBoundsException. Column 2 is the color a pair gets whenever its
    * random roll does not pick from the whole row.
    */
   public static int[][] colorPalettes = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
   int reserved;
   /**
    * One color per pair of ring bodies, refilled by every spawnRing() call; drawRing() and
    * drawOrbitFrames() read entry i / 2 for body i, so bodies 0 and 1 share colors[0], bodies 2
    * and 3 share colors[1], and so on.
    */
   int[] colors;
   /**
    * minRadius and maxRadius bound the random extra distance each ring or blast body starts from
    * its inner point; they are stored so updateRing(), updateOrbitRing() and updateBlast() can
    * respawn a new set with the same range.
    */
   int minRadius;
   int maxRadius;
   /**
    * Per-tick sprite frame table. Table-driven branches set angleIndex = frames[tickCount] each
    * tick and finish once tickCount passes the last index, so writing a frame twice (0, 0, 1, 1)
    * shows it for two ticks. The ten zero entries created here stay in place for any branch that
    * sets no table of its own.
    */
   public byte[] frames;
   /**
    * Particles kept as LightningEffect objects; most branches store their x and y in whole pixels,
    * but case 43 stores them multiplied by 1000 and divides by 1000 when drawing.
    */
   ObjectList particles2;
   /**
    * Extra draw shift that case 61 passes to drawShifted(); tick() sets offsetY2 to 10 when the
    * held character rests on ground and back to 0 while it falls.
    */
   int offsetX2;
   int offsetY2;
   /**
    * Set only by the constructors that take a level; it selects the palette row for rings and
    * blasts, the dust sheet for case 155, and the number printed by cases 109 to 112 when
    * positive.
    */
   int level;
   byte[] frameSpeeds;
   byte[] frameCycle;
   /**
    * True while case 61 is dragging its held character down through open space; the first solid
    * check after that snaps both to the tile top and spawns effect 30 once, because the flag is
    * cleared in the same step.
    */
   boolean pinned;
   /**
    * Case 91 draws only while this is true; tick() switches it off on even ticks and on for odd
    * ticks between tick 6 and tick 13, then keeps it on.
    */
   boolean flicker;
   /**
    * Row index into colorPalettes for the ring effects.
    */
   int palette;
   /**
    * Frame sequences for blast bodies: drawBlast() shows pixels[ticks % 6], so a body given list A
    * shows frame 1 for three ticks and then frame 2 for three, and a body given list B does the
    * same with frames 3 and 4.
    */
   private int[] frameIndicesA;
   private int[] frameIndicesB;
   /**
    * Timestamp in milliseconds taken from GameManager.lastTimeMillis. Time-based branches (34, 61,
    * the rings and blasts) compare the current clock against it, case 147 stores its end time here
    * instead, and the sweep of case 200 stores the current time plus 500 while moving.
    */
   long lastTime;
   /**
    * Length handed in by the eight-argument constructor. Cases 34 and 61 copy it into duration2
    * and treat it as milliseconds, the rings and blasts keep respawning until this many
    * milliseconds have passed since lastTime, and case 147 treats it as whole seconds.
    */
   int duration;
   /**
    * Offsets subtracted from the target position by the place* helpers; the owner constructor sets
    * them to half the sprite's width and height so the sprite sits centred on the point. Other
    * branches reuse anchorX2 as the sweep distance and anchorY2 as a rise height or label height.
    */
   int anchorX2;
   int anchorY2;
   /**
    * Effects QuestMonster's moving object (serverid 6) reacts to: while the list is not empty it
    * hops toward the first entry's target.
    */
   public static ObjectList activeList = new ObjectList("EffectEnd activeList");
   // Position (x1, y1) and, for the two-point constructor, the end point (x2, y2).
   int x1;
   int y1;
   int x2;
   int y2;
   // The facing passed to the constructor; most branches use it as the draw mode.
   int variant;
   // Lifetime in ticks (or milliseconds where the branch says so) set by init().
   int duration2;
   /**
    * Second character: the point case 27 particles gather on, the body case 61 holds and drops,
    * the box case 120 scatters hits around, and the character case 154 hovers over. Those branches
    * read it without a null check.
    */
   GameCharacter game2;
   /**
    * Depth below the camera top where the drop-in banners of ids 201 to 204 stop; their init
    * methods set it to a third of the screen height plus 10.
    */
   int targetDy;
   /**
    * Current radius of the case 121 ring, starting at 1 and grown by 20 each tick.
    */
   int radius;
   /**
    * Number of ticks case 204 has rested at targetDy; after the count passes 20 the banner starts
    * rising again.
    */
   int step;
   /**
    * Sheet drawn by blast bodies that were not marked primary in spawnBlast().
    */
   SpriteSheet altFrameSet;
   /**
    * Image ids for the two icons case 147 spreads apart and brings back together, read from
    * SlotSet once in init().
    */
   int leftIcon;
   int rightIcon;

   /**
    * Builds an effect at a point. tickCount starts at -1 so the first tick() brings it to 0, and
    * nothing is drawn before that. phase becomes 0 for any nonzero facing and 2 for facing 0;
    * cases 99 to 105 pass it to the sprite sheet as the draw mode. init() runs last because its
    * branches read the fields set above it.
    */
   public SpellEffect(int counter, int posX, int posY, int holdTicks, int facingA) {
      this.frames = new byte[10];
      this.particles2 = new ObjectList("EffectEnd VecEffEnd");
      this.offsetX2 = 0;
      this.offsetY2 = 0;
      this.level = 0;
      this.frameSpeeds = new byte[]{0, 0, 5, 5, 3, 3, 6, 6};
      this.frameCycle = new byte[]{2, 2, 4, 4, 1, 1, 7, 7};
      this.pinned = false;
      this.flicker = true;
      this.palette = 0;
      this.frameIndicesA = new int[]{1, 1, 1, 2, 2, 2};
      this.frameIndicesB = new int[]{3, 3, 3, 4, 4, 4};
      this.tickCount = -1;
      this.counter = counter;
      this.x1 = posX;
      this.y1 = posY;
      this.holdTicks = holdTicks;
      this.variant = facingA;
      // Facing 0 maps to phase 2 and any other facing to phase 0; case 100 reads phase 0 as tiling
      // its beam to the right of x1 and any other phase as tiling to the left.
      this.phase = facingA != 0 ? 0 : 2;
      this.init();
   }

   /**
    * Point effect with a level. Unlike the other constructors it starts tickCount at 0, so
    * onDraw() can already paint before any tick and the first tick() moves straight to 1. It also
    * stamps lastTime so branches that measure elapsed milliseconds count from creation.
    */
   public SpellEffect(int counter, int level, int posX, int posY, int holdTicks, int facingA) {
      this.frames = new byte[10];
      this.particles2 = new ObjectList("EffectEnd VecEffEnd");
      this.offsetX2 = 0;
      this.offsetY2 = 0;
      this.level = 0;
      this.frameSpeeds = new byte[]{0, 0, 5, 5, 3, 3, 6, 6};
      this.frameCycle = new byte[]{2, 2, 4, 4, 1, 1, 7, 7};
      this.pinned = false;
      this.flicker = true;
      this.palette = 0;
      this.frameIndicesA = new int[]{1, 1, 1, 2, 2, 2};
      this.frameIndicesB = new int[]{3, 3, 3, 4, 4, 4};
      this.tickCount = 0;
      this.counter = counter;
      this.level = level;
      this.x1 = posX;
      this.y1 = posY;
      this.holdTicks = holdTicks;
      this.variant = facingA;
      this.phase = facingA != 0 ? 0 : 2;
      this.lastTime = GameManager.lastTimeMillis;
      this.init();
   }

   /**
    * Two-point effect: the second point goes into x2 and y2. Cases 31, 32 and 205 overwrite y2
    * with their rise limit, and the sweep of case 200 overwrites x2.
    */
   public SpellEffect(int counter, int posX, int posY, int targetX, int targetY, int holdTicks, int facingA) {
      this.frames = new byte[10];
      this.particles2 = new ObjectList("EffectEnd VecEffEnd");
      this.offsetX2 = 0;
      this.offsetY2 = 0;
      this.level = 0;
      this.frameSpeeds = new byte[]{0, 0, 5, 5, 3, 3, 6, 6};
      this.frameCycle = new byte[]{2, 2, 4, 4, 1, 1, 7, 7};
      this.pinned = false;
      this.flicker = true;
      this.palette = 0;
      this.frameIndicesA = new int[]{1, 1, 1, 2, 2, 2};
      this.frameIndicesB = new int[]{3, 3, 3, 4, 4, 4};
      this.tickCount = -1;
      this.counter = counter;
      this.x1 = posX;
      this.y1 = posY;
      this.x2 = targetX;
      this.y2 = targetY;
      this.holdTicks = holdTicks;
      this.variant = facingA;
      this.phase = facingA != 0 ? 0 : 2;
      this.init();
   }

   /**
    * Effect tied to a second character and a duration. Cases 34 and 61 read duration as
    * milliseconds, the ring and blast cycles stop once duration milliseconds have passed since the
    * lastTime stamped here, and cases 61, 120 and 154 read game2.
    */
   public SpellEffect(int counter, int level, int posX, int posY, GameCharacter game2, int holdTicks, int facingA, int duration) {
      this.frames = new byte[10];
      this.particles2 = new ObjectList("EffectEnd VecEffEnd");
      this.offsetX2 = 0;
      this.offsetY2 = 0;
      this.level = 0;
      this.frameSpeeds = new byte[]{0, 0, 5, 5, 3, 3, 6, 6};
      this.frameCycle = new byte[]{2, 2, 4, 4, 1, 1, 7, 7};
      this.pinned = false;
      this.flicker = true;
      this.palette = 0;
      this.frameIndicesA = new int[]{1, 1, 1, 2, 2, 2};
      this.frameIndicesB = new int[]{3, 3, 3, 4, 4, 4};
      this.tickCount = -1;
      this.counter = counter;
      this.level = level;
      this.x1 = posX;
      this.y1 = posY;
      this.holdTicks = holdTicks;
      this.variant = facingA;
      this.phase = facingA != 0 ? 0 : 2;
      this.duration = duration;
      this.lastTime = GameManager.lastTimeMillis;
      this.game2 = game2;
      this.init();
   }

   /**
    * Effect that follows a character, starting at the owner's position at construction. When owner
    * is null every field after the shared defaults is left untouched and init() does not run.
    * After init() the anchors become half the chosen sprite's size so the place* helpers centre
    * the sprite: a 30 by 20 frame gives anchors 15 and 10.
    */
   public SpellEffect(int counter, GameCharacter owner, int holdTicks, int facingA) {
      this.frames = new byte[10];
      this.particles2 = new ObjectList("EffectEnd VecEffEnd");
      this.offsetX2 = 0;
      this.offsetY2 = 0;
      this.level = 0;
      this.frameSpeeds = new byte[]{0, 0, 5, 5, 3, 3, 6, 6};
      this.frameCycle = new byte[]{2, 2, 4, 4, 1, 1, 7, 7};
      this.pinned = false;
      this.flicker = true;
      this.palette = 0;
      this.frameIndicesA = new int[]{1, 1, 1, 2, 2, 2};
      this.frameIndicesB = new int[]{3, 3, 3, 4, 4, 4};
      if (owner != null) {
         this.tickCount = -1;
         this.counter = counter;
         this.owner = owner;
         this.x1 = this.owner.posX;
         this.y1 = this.owner.posY;
         this.holdTicks = holdTicks;
         this.variant = facingA;
         this.phase = facingA != 0 ? 0 : 2;
         this.init();
         // Several branches assign no sheet, so the anchors are set only when one exists and
         // otherwise stay 0.
         if (this.frameSetA != null) {
            this.anchorX2 = this.frameSetA.frameWidth / 2;
            this.anchorY2 = this.frameSetA.frameHeight / 2;
         }
      }

   }

   /**
    * Effect between a source character and a target. x1 and y1 are not set here, so they keep
    * Java's default of 0 unless the chosen branch moves them, and the anchors stay 0.
    */
   public SpellEffect(int counter, GameCharacter owner, GameCharacter game2, int holdTicks, int facingA) {
      this.frames = new byte[10];
      this.particles2 = new ObjectList("EffectEnd VecEffEnd");
      this.offsetX2 = 0;
      this.offsetY2 = 0;
      this.level = 0;
      this.frameSpeeds = new byte[]{0, 0, 5, 5, 3, 3, 6, 6};
      this.frameCycle = new byte[]{2, 2, 4, 4, 1, 1, 7, 7};
      this.pinned = false;
      this.flicker = true;
      this.palette = 0;
      this.frameIndicesA = new int[]{1, 1, 1, 2, 2, 2};
      this.frameIndicesB = new int[]{3, 3, 3, 4, 4, 4};
      this.tickCount = -1;
      this.counter = counter;
      this.owner = owner;
      this.game2 = game2;
      this.variant = facingA;
      this.phase = facingA != 0 ? 0 : 2;
      this.holdTicks = holdTicks;
      this.init();
   }

   /**
    * Loads sprites and sets the lifetime and starting particles for the branch selected by
    * counter. Each branch leaves duration2, a frames table or a particle list ready for tick() and
    * onDraw(). At the end, an effect whose owner is an actor away from the player is finished on
    * the spot.
    */
   public void init() {
      boolean visible = true;
      // The sound plays before the visibility check at the end, so it is heard even for an effect
      // that init() finishes at once.
      playSkillSound(this.x1, this.y1, this.counter);
      switch (this.counter) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 150:
            if (this.counter == 0) {
               this.frameSetA = new SpriteSheet(6);
            } else if (this.counter == 1) {
               this.frameSetA = new SpriteSheet(13);
            } else if (this.counter == 2) {
               this.frameSetA = new SpriteSheet(15);
            } else if (this.counter == 3) {
               this.frameSetA = new SpriteSheet(21);
            } else if (this.counter == 150) {
               this.frameSetA = new SpriteSheet(31);
            }

            // Two ticks per frame: with a 6-frame sheet duration2 is 12, onDraw shows frame
            // tickCount / 2 % 6, and tick() finishes at tick 12, right after the last frame was
            // shown on ticks 10 and 11.
            this.duration2 = this.frameSetA.frameCount * 2;
            break;
         case 5:
         case 21:
         case 23:
         case 37:
         case 38:
         case 40:
         case 46:
         case 48:
         case 55:
         case 59:
         case 88:
         case 89:
         case 92:
         case 94:
         case 95:
         case 100:
         case 102:
         case 105:
         case 106:
         case 108:
         case 140:
         case 151:
         case 152:
            // Two separate if-chains follow. Ids matched in the first chain get a sheet and a
            // frame-count-based duration2; ids matched in the second get their sheet and either a
            // fixed duration2 or a frames table, and the table-driven ones end through the table
            // rather than duration2.
            if (this.counter == 152) {
               this.frameSetA = new SpriteSheet(144);
               this.duration2 = this.frameSetA.frameCount * 2;
            } else if (this.counter == 151) {
               this.frameSetA = new SpriteSheet(75);
               this.duration2 = this.frameSetA.frameCount * 2;
            } else if (this.counter == 150) {
               this.frameSetA = new SpriteSheet(31);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
            } else if (this.counter == 140) {
               this.frameSetA = new SpriteSheet(30);
               // Three ticks per frame, matching onDraw's tickCount / 3 for case 140.
               this.duration2 = this.frameSetA.frameCount * 3;
            }

            if (this.counter == 40) {
               this.frameSetA = new SpriteSheet(28);
               // Fixed ten-tick life; onDraw still cycles the sheet two ticks per frame during it.
               this.duration2 = 10;
            } else if (this.counter == 5) {
               this.frameSetA = new SpriteSheet(24);
               this.duration2 = this.frameSetA.frameCount * 2;
            } else if (this.counter == 21) {
               this.frameSetA = new SpriteSheet(36);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2};
            } else if (this.counter == 23) {
               this.frameSetA = new SpriteSheet(32);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
            } else if (this.counter == 37) {
               this.frameSetA = new SpriteSheet(35);
               // Case 37 plays frames 4 to 7 of sheet 35 while case 38 below plays frames 0 to 3
               // of the same sheet, each for eight ticks.
               this.frames = new byte[]{4, 4, 5, 5, 6, 6, 7, 7};
               this.angle = 2;
               this.duration2 = 8;
            } else if (this.counter == 38) {
               this.frameSetA = new SpriteSheet(35);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
               this.duration2 = 8;
            } else if (this.counter == 46) {
               this.frameSetA = new SpriteSheet(18);
               // Reversed table, so this plays frames 3, 2, 1, 0, two ticks each.
               this.frames = new byte[]{3, 3, 2, 2, 1, 1, 0, 0};
            } else if (this.counter == 48) {
               this.frameSetA = new SpriteSheet(56);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
            } else if (this.counter == 59) {
               this.frameSetA = new SpriteSheet(35);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
            } else if (this.counter == 55) {
               // Both fields point to the same sheet; onDraw draws frame angleIndex from one and
               // frame angleIndex + 3 from the other, layering two frames at the same point. The
               // table holds each frame for three ticks.
               this.frameSetA = this.frameSet = new SpriteSheet(15);
               this.frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
            } else if (this.counter == 88) {
               // Composite id: spawns effects 91, 89 and 90 at the same point and facing and sets
               // no sprite of its own, so onDraw's null check paints nothing for it while tick()
               // walks the ten zero entries of the default frames table and ends it after ten
               // ticks.
               GameScreen.spawnEffect(91, this.x1, this.y1, 0, this.variant);
               GameScreen.spawnEffect(89, this.x1, this.y1, 0, this.variant);
               GameScreen.spawnEffect(90, this.x1, this.y1, 0, this.variant);
            } else if (this.counter == 92) {
               this.frameSetA = new SpriteSheet(39);
               this.frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
            } else if (this.counter == 94) {
               this.frameSetA = new SpriteSheet(26);

               // The loop bound calls randomInRange on every pass, so each test compares i with a
               // fresh random value rather than one count drawn up front.
               for(int i = 0; i < MathUtil.randomInRange(7, 10); ++i) {
                  LightningEffect p = new LightningEffect();
                  p.x = this.x1 + MathUtil.nonZeroRandom(5);
                  p.y = this.y1 + MathUtil.nonZeroRandom(13);
                  p.frame = MathUtil.randomInRange(0, 4);
                  p.variant = MathUtil.randomInt(2);
                  // Thrown upward with a speed of 6 to 9, sideways speed 1 to 5.
                  p.velY = -MathUtil.randomInRange(6, 9);
                  p.velX = MathUtil.randomInRange(1, 5);
                  // Alternating sign sends even-numbered particles left and odd-numbered ones
                  // right.
                  if (i % 2 == 0) {
                     p.velX = -p.velX;
                  }

                  this.particles2.add(p);
               }
            } else if (this.counter == 95) {
               this.duration2 = 11;
               this.frameSetA = new SpriteSheet(26);

               for(int i = 0; i < MathUtil.randomInRange(10, 15); ++i) {
                  int dir = MathUtil.randomInRange(0, 360);
                  // Particles start on a circle 70 units out from the point (positions in
                  // thousandths of a pixel) and are given a velocity back toward it along the same
                  // direction; tick() watches for the 50-unit and 20-unit marks and removes each
                  // particle when it reaches the centre pixel.
                  LightningEffect p = new LightningEffect(this.x1 * 1000 + MathUtil.cos(dir) * 70, this.y1 * 1000 + MathUtil.sin(dir) * 70, dir);
                  p.frame = MathUtil.randomInRange(0, 4);
                  p.velX = -MathUtil.cos(dir);
                  p.velY = -MathUtil.sin(dir);
                  this.particles.add(p);
               }
            } else if (this.counter == 89) {
               this.frameSetA = new SpriteSheet(33);
               this.duration2 = 5;
               this.frames = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
            } else if (this.counter == 100) {
               this.frameSetA = new SpriteSheet(71);
               this.duration2 = 50;
            } else if (this.counter == 102) {
               this.frameSetA = new SpriteSheet(76);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
            } else if (this.counter == 105) {
               this.frameSetA = new SpriteSheet(74);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
            } else if (this.counter == 106) {
               this.frameSetA = new SpriteSheet(77);
               this.duration2 = 30;
            } else if (this.counter == 108) {
               this.frameSetA = new SpriteSheet(53);
               this.frameSet = new SpriteSheet(54);
               this.duration2 = 5;
               // Sets the shared screen shake on GameManager.bounds.
               GameManager.bounds.shake = 100;
            }
            break;
         case 6:
         case 7:
         case 8:
         case 36:
         case 63:
            if (this.counter == 6) {
               this.frameSetA = new SpriteSheet(1);
            } else if (this.counter != 7 && this.counter != 63) {
               if (this.counter == 8) {
                  this.frameSetA = new SpriteSheet(55);
               } else if (this.counter == 36) {
                  this.frameSetA = new SpriteSheet(1);
                  this.angle = 11;
               }
            } else {
               this.frameSetA = new SpriteSheet(14);
               this.angle = 10;
            }

            // Builds the per-tick frames table from the owner's pattern, so these ids need a
            // non-null owner whose pattern is set.
            this.buildFrames();
            break;
         case 9:
         case 10:
         case 11:
         case 12:
         case 24:
         case 25:
         case 35:
         case 49:
         case 50:
         case 60:
         case 62:
            if (this.counter == 9) {
               this.frameSetA = new SpriteSheet(18);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
            } else if (this.counter == 10) {
               this.frameSetA = new SpriteSheet(22);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
            } else if (this.counter == 11) {
               this.frameSetA = new SpriteSheet(9);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
            } else if (this.counter == 12) {
               this.frameSetA = new SpriteSheet(12);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
            } else if (this.counter == 24) {
               this.frameSetA = new SpriteSheet(28);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
            } else if (this.counter == 50) {
               this.frameSetA = new SpriteSheet(28);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
            } else if (this.counter == 25) {
               this.frameSetA = new SpriteSheet(12);
               // Plays frames 0 to 4 twice, then holds frame 5 for three ticks: 23 ticks in all
               // before tick() finishes it.
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 5};
            } else if (this.counter == 49) {
               this.frameSetA = new SpriteSheet(22);
               // Three ticks per frame; angle = 4 is the start delay, as tick() for case 49 does
               // nothing until tickCount passes 4.
               this.frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5};
               this.angle = 4;
            } else if (this.counter == 60) {
               this.frameSetA = new SpriteSheet(29);
               // The reverse of case 62's table on the same sheet.
               this.frames = new byte[]{4, 4, 3, 3, 2, 2, 1, 1, 0, 0};
            } else if (this.counter == 62) {
               this.frameSetA = new SpriteSheet(29);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
            } else if (this.counter == 35) {
               this.frameSetA = new SpriteSheet(23);
               // No table: tick() derives angleIndex from tickCount for this id and finishes once
               // tickCount passes 12.
               this.duration2 = 12;
            }
            break;
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 22:
         case 26:
         case 28:
         case 47:
         case 54:
         case 56:
         case 90:
         case 91:
         case 93:
         case 99:
         case 101:
         case 103:
         case 104:
         case 107:
         case 142:
         case 143:
         case 144:
         case 149:
            // Short-lived sprite ids: most set only a sheet and a duration2 in ticks, and tick()
            // finishes them on the tick where tickCount reaches it.
            if (this.counter == 13) {
               this.frameSetA = new SpriteSheet(3);
               this.duration2 = 4;
            } else if (this.counter == 14) {
               this.frameSetA = new SpriteSheet(8);
               this.duration2 = 4;
            } else if (this.counter == 15) {
               this.frameSetA = new SpriteSheet(17);
               this.duration2 = 3;
            } else if (this.counter == 16) {
               this.frameSetA = new SpriteSheet(20);
               this.duration2 = 4;
            } else if (this.counter == 17) {
               this.frameSetA = new SpriteSheet(5);
               this.duration2 = 4;
            } else if (this.counter == 18) {
               this.frameSetA = new SpriteSheet(11);
               this.duration2 = 4;
            } else if (this.counter == 22) {
               this.frameSetA = new SpriteSheet(49);
               this.duration2 = 6;
            } else if (this.counter == 26) {
               this.frameSetA = new SpriteSheet(51);
               this.duration2 = 4;
            } else if (this.counter == 28) {
               this.frameSetA = new SpriteSheet(43);
               this.duration2 = 10;
            } else if (this.counter == 47) {
               this.frameSetA = new SpriteSheet(54);
               this.duration2 = 8;
            } else if (this.counter == 149) {
               this.frameSetA = new SpriteSheet(192);
               this.duration2 = 8;
            } else if (this.counter == 54) {
               this.frameSetA = new SpriteSheet(39);
               this.duration2 = 7;
            } else if (this.counter == 56) {
               this.frameSetA = new SpriteSheet(28);
               this.duration2 = 9;
            } else if (this.counter == 93) {
               this.frameSetA = new SpriteSheet(28);
               this.frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
            } else if (this.counter == 90) {
               this.frameSetA = new SpriteSheet(27);

               // Each particle gets a velY of -1 and a life of 40 to 45 ticks; tick() switches it
               // to an ending frame four ages before that life and removes it once its age passes
               // it.
               for(int i = 0; i < MathUtil.randomInRange(5, 7); ++i) {
                  LightningEffect p = new LightningEffect();
                  p.x = MathUtil.randomInRange(this.x1 - 15, this.x1 + 15);
                  p.y = MathUtil.randomInRange(this.y1 - 15, this.y1);
                  p.frame = MathUtil.randomInRange(0, 4);
                  p.velY = -1;
                  p.life = MathUtil.randomInRange(40, 45);
                  this.particles2.add(p);
               }
            } else if (this.counter == 91) {
               this.frameSetA = new SpriteSheet(39);
               this.duration2 = 23;
            } else if (this.counter == 99) {
               this.frameSetA = new SpriteSheet(70);
               // Frame 0 for three ticks, then frames 1 and 2 alternate in three-tick steps. The
               // 21-entry table drives angleIndex, duration2 = 71 decides when the effect ends,
               // and tick 20 spawns effect 100.
               this.frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2};
               this.duration2 = 71;
            } else if (this.counter == 101) {
               this.frameSetA = new SpriteSheet(75);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
            } else if (this.counter == 103) {
               this.frameSetA = new SpriteSheet(72);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2};
            } else if (this.counter == 104) {
               this.frameSetA = new SpriteSheet(73);
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
            } else if (this.counter == 107) {
               this.frameSetA = new SpriteSheet(42);
               // Twenty-tick life; tick() only calls advance() on the particles, and onDraw shows
               // frame 3 at each of them.
               this.duration2 = 20;

               for(int i = 0; i < MathUtil.randomInRange(1, 3); ++i) {
                  LightningEffect p = new LightningEffect();
                  p.x = this.x1 + MathUtil.nonZeroRandom(10);
                  p.y = this.y1 + MathUtil.nonZeroRandom(13);
                  p.frame = 3;
                  p.variant = MathUtil.randomInt(2);
                  p.velY = -MathUtil.randomInRange(2, 3);
                  this.particles2.add(p);
               }
            } else if (this.counter == 142) {
               this.frameSetA = new SpriteSheet(186);
               this.duration2 = 6;
            } else if (this.counter == 143) {
               this.frameSetA = new SpriteSheet(188);
               this.duration2 = 4;
            } else if (this.counter == 144) {
               this.frameSetA = new SpriteSheet(190);
               this.duration2 = 5;
            }
            break;
         case 19:
         case 20:
            if (this.counter == 19) {
               this.frameSetA = new SpriteSheet(2);
            } else {
               this.frameSetA = new SpriteSheet(4);
            }

            // Lasts one tick per entry of the owner's pattern, so these ids need an owner with a
            // pattern.
            this.duration2 = this.owner.pattern.length;
            break;
         case 27: {
            // Converging effect: 10 to 15 particles start 50 px to one side of the point (left for
            // variant 0, right otherwise) with random spread, each with its own start delay, and
            // setTargetForParticle is called with game2 for each. angle = 18 is the tick from
            // which tick() starts moving them.
            this.duration2 = 60;
            this.frameSetA = new SpriteSheet(10);
            this.angle = 18;
            int count = MathUtil.randomInRange(10, 15);

            for(int i = 0; i < count; ++i) {
               LightningEffect p = new LightningEffect();
               p.x = (this.variant == 0 ? -50 : 50) + this.x1 + MathUtil.randomInRange(-25, 25);
               p.y = this.y1 + MathUtil.randomInRange(-50, 50);
               // Before tick 18 the delay counts down one per tick and then stays at -1; onDraw
               // spawns effect 1 at the particle on a draw that sees delay 0 and draws the
               // particle itself only once delay is negative.
               p.delay = MathUtil.randomInt(7);
               this.setTargetForParticle(10, this.game2, true, p);
               this.particles2.add(p);
            }
            break;
         }
         case 29:
         case 30:
         case 117: {
            if (this.counter == 29 || this.counter == 30) {
               this.frameSetA = new SpriteSheet(42);
            }

            if (this.counter == 117) {
               this.frameSetA = new SpriteSheet(170);
            }

            // Burst of 3 to 6 particles thrown upward with alternating sideways speed and a life
            // of 10 to 25 ticks; tick() applies gravity, and a particle leaves only after
            // outliving its life while on solid ground, the effect ending when none are left.
            this.duration2 = MathUtil.randomInRange(25, 35);
            int count = MathUtil.randomInRange(3, 6);

            for(int i = 0; i < count; ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.x1 + MathUtil.nonZeroRandom(5);
               p.y = this.y1 + MathUtil.nonZeroRandom(13);
               // Ids 29 and 30 draw from different frame ranges of the same sheet: 29 from 0 up to
               // two short of frameCount, 30 from 2 up to frameCount; 117 uses the whole range.
               if (this.counter == 29) {
                  p.frame = MathUtil.randomInRange(0, this.frameSetA.frameCount - 2);
               } else if (this.counter == 30) {
                  p.frame = MathUtil.randomInRange(2, this.frameSetA.frameCount);
               } else {
                  p.frame = MathUtil.randomInRange(0, this.frameSetA.frameCount);
               }

               p.variant = MathUtil.randomInt(2);
               p.velY = -MathUtil.randomInRange(6, 9);
               p.velX = MathUtil.randomInRange(1, 3);
               p.life = MathUtil.randomInRange(10, 25);
               if (i % 2 == 0) {
                  p.velX = -p.velX;
               }

               this.particles2.add(p);
            }
            break;
         }
         case 31:
         case 32: {
            if (this.counter == 31 || this.counter == 32) {
               this.frameSetA = new SpriteSheet(42);
            }

            this.duration2 = MathUtil.randomInRange(23, 27);
            int count = MathUtil.randomInRange(1, 3);
            this.y2 = this.y1 - 50;

            for(int i = 0; i < count; ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.x1 + MathUtil.nonZeroRandom(20);
               p.y = this.y1 + MathUtil.nonZeroRandom(7);
               if (this.counter == 31) {
                  p.frame = MathUtil.randomInRange(0, this.frameSetA.frameCount - 2);
               } else if (this.counter == 32) {
                  p.frame = MathUtil.randomInRange(2, this.frameSetA.frameCount);
               } else {
                  p.frame = MathUtil.randomInRange(0, this.frameSetA.frameCount);
               }

               p.variant = MathUtil.randomInt(2);
               p.velY = -MathUtil.randomInRange(1, 4);
               this.particles2.add(p);
            }
            break;
         }
         case 33:
            this.frameSetA = new SpriteSheet(49);
            this.duration2 = 12;
            // angle equals the frame count here; particles no older than that draw frame 0 and
            // older ones cycle the sheet two ages per frame.
            this.angle = this.frameSetA.frameCount;
            // speed is the outward speed of the ring of particles tick() creates on the first
            // tick; rotSpeed 3 makes three of them, leaving at 0, 120 and 240 degrees.
            this.speed = 1;
            this.rotSpeed = 3;
            break;
         case 34:
            this.frameSetA = new SpriteSheet(49);
            // Case 34 is time-based: duration2 takes the millisecond duration, lastTime is
            // restamped, and tick() finishes once that many milliseconds have passed. The same
            // number also becomes each particle's life in ticks.
            this.duration2 = this.duration;
            this.angle = this.frameSetA.frameCount;
            this.speed = 5;
            this.rotSpeed = 10;
            this.lastTime = GameManager.lastTimeMillis;
            break;
         case 39:
            this.frameSetA = new SpriteSheet(27);

            for(int i = 0; i < MathUtil.randomInRange(5, 7); ++i) {
               LightningEffect p = new LightningEffect();
               p.x = MathUtil.randomInRange(this.x1 - 10, this.x1 + 10);
               p.y = MathUtil.randomInRange(this.y1 - 15, this.y1);
               // Particles start within 10 px sideways and 15 px above the point, with velY -1 and
               // a life of 20 to 25 ticks.
               p.frame = MathUtil.randomInRange(0, 4);
               p.velY = -1;
               p.life = MathUtil.randomInRange(20, 25);
               this.particles2.add(p);
            }
            break;
         case 43:
            this.frameSetA = new SpriteSheet(52);
            // tick() creates rotSpeed (4) particles on the first tick, 50 units out at 45, 135,
            // 225 and 315 degrees, moving back toward the point at speed 3 while the effect
            // follows the owner.
            this.duration2 = 16;
            this.speed = 3;
            this.rotSpeed = 4;
            break;
         case 44:
            this.frameSetA = new SpriteSheet(52);
            // The seven set here is replaced on the first tick by a random 20 to 50, which also
            // becomes the single particle's life.
            this.duration2 = 7;
            this.speed = 3;
            this.rotSpeed = 4;
            break;
         case 45:
            this.frameSetA = new SpriteSheet(52);
            // Particles scatter around the owner; this branch reads owner without a null check.
            this.duration2 = MathUtil.randomInRange(13, 15);

            for(int i = 0; i < MathUtil.randomInRange(5, 10); ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.owner.posX + MathUtil.nonZeroRandom(10);
               p.y = this.owner.posY + MathUtil.nonZeroRandom(10);
               // Frame by position relative to the owner: right-below or left-above gets 2,
               // right-above or left-below gets 0, level with the owner gets 4, and straight above
               // or below it (same x) gets 6.
               if (p.x > this.owner.posX) {
                  if (p.y > this.owner.posY) {
                     p.frame = 2;
                  } else if (p.y < this.owner.posY) {
                     p.frame = 0;
                  } else {
                     p.frame = 4;
                  }
               } else if (p.x < this.owner.posX) {
                  if (p.y > this.owner.posY) {
                     p.frame = 0;
                  } else if (p.y < this.owner.posY) {
                     p.frame = 2;
                  } else {
                     p.frame = 4;
                  }
               } else {
                  p.frame = 6;
               }

               p.velX = MathUtil.randomInRange(1, 3);
               p.velY = MathUtil.randomInRange(1, 3);
               // Horizontal speed points away from the owner, and particles below the owner get an
               // upward speed.
               if (p.x < this.owner.posX) {
                  p.velX = -p.velX;
               }

               if (p.y > this.owner.posY) {
                  p.velY = -p.velY;
               }

               // Only particles below the owner are kept.
               if (p.y > this.owner.posY) {
                  this.particles2.add(p);
               }

               // keep spawning until at least five particles exist
               if (this.particles2.size() < 5) {
                  i = 0;
               }
            }
            break;
         case 51:
            // Two-tick flash with no sheet: onDraw fills the camera view while tickCount is below
            // 2, and tick() ends it at tick 2.
            this.duration2 = 2;
            break;
         case 52:
         case 53:
            // Case 52 plays frames 0 to 4 and case 53 frames 5 to 9 of the same sheet, two ticks
            // each, for ten ticks.
            this.frameSetA = new SpriteSheet(33);
            this.duration2 = 5;
            if (this.counter == 52) {
               this.frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
            } else if (this.counter == 53) {
               this.frames = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
            }
            break;
         case 57:
            this.frameSetA = new SpriteSheet(27);
            // Life of 15 to 17 ticks; the particles all use frame 3, are thrown up with
            // alternating sideways speed, and tick() adds gravity without any collision test.
            this.duration2 = MathUtil.randomInRange(15, 17);

            for(int i = 0; i < MathUtil.randomInRange(5, 7); ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.x1 + MathUtil.nonZeroRandom(5);
               p.y = this.y1 + MathUtil.nonZeroRandom(13);
               p.frame = 3;
               p.variant = MathUtil.randomInt(2);
               p.velY = -MathUtil.randomInRange(3, 6);
               p.velX = MathUtil.randomInRange(1, 3);
               if (i % 2 == 0) {
                  p.velX = -p.velX;
               }

               this.particles2.add(p);
            }
            break;
         case 61:
            this.frameSetA = new SpriteSheet(44);
            // Hold effect: duration2 is milliseconds counted from the lastTime restamped here.
            // angle = 10 is the tick after which a passive held character may start falling, and
            // onDraw blinks frame 0 until tick 7 (angle - 3).
            this.duration2 = this.duration;
            this.angle = 10;
            this.lastTime = GameManager.lastTimeMillis;
            break;
         case 64:
         case 65:
            this.frameSetA = new SpriteSheet(42);
            // Life of 35 to 45 ticks; particles are thrown hard upward (speed 10 to 15) and bounce
            // only once they have come back down to the start height or below.
            this.duration2 = MathUtil.randomInRange(35, 45);

            for(int i = 0; i < MathUtil.randomInRange(3, 5); ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.x1 + MathUtil.nonZeroRandom(10);
               p.y = this.y1 + MathUtil.nonZeroRandom(7);
               if (this.counter == 64) {
                  p.frame = MathUtil.randomInRange(0, this.frameSetA.frameCount - 2);
               } else if (this.counter == 65) {
                  p.frame = MathUtil.randomInRange(2, this.frameSetA.frameCount);
               } else {
                  p.frame = MathUtil.randomInRange(0, this.frameSetA.frameCount);
               }

               p.variant = MathUtil.randomInt(2);
               p.velY = -MathUtil.randomInRange(10, 15);
               this.particles2.add(p);
            }
            break;
         case 66:
         case 67:
         case 68:
         case 69:
         case 70:
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         case 76:
            if (this.counter == 73) {
               this.frameSetA = new SpriteSheet(64);
            } else if (this.counter == 70) {
               this.frameSetA = new SpriteSheet(61);
            } else if (this.counter == 68) {
               this.frameSetA = new SpriteSheet(59);
            } else if (this.counter == 67) {
               this.frameSetA = new SpriteSheet(58);
            } else if (this.counter == 76) {
               this.frameSetA = new SpriteSheet(67);
            } else if (this.counter == 72) {
               this.frameSetA = new SpriteSheet(63);
            } else if (this.counter == 75) {
               this.frameSetA = new SpriteSheet(66);
            } else if (this.counter == 74) {
               this.frameSetA = new SpriteSheet(65);
            } else if (this.counter == 69) {
               this.frameSetA = new SpriteSheet(60);
            } else if (this.counter == 66) {
               this.frameSetA = new SpriteSheet(57);
            } else if (this.counter == 71) {
               this.frameSetA = new SpriteSheet(62);
            }

            // Spark ids 66 to 76 differ only in sheet, and typeToEffect maps type numbers onto
            // this range and onto 77 to 87. Facing 2 flips the sideways speed so the sparks fly
            // left; any other facing sends them right.
            this.duration2 = MathUtil.randomInRange(20, 27);

            for(int i = 0; i < MathUtil.randomInRange(5, 10); ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.x1 + MathUtil.nonZeroRandom(5);
               p.y = this.y1 + MathUtil.nonZeroRandom(13);
               p.frame = MathUtil.randomInRange(0, 8);
               p.velY = MathUtil.randomInRange(-10, 0);
               p.velX = MathUtil.randomInRange(3, 5);
               if (this.variant == 2) {
                  p.velX = -p.velX;
               }

               this.particles2.add(p);
            }
            break;
         case 77:
         case 78:
         case 79:
         case 80:
         case 81:
         case 82:
         case 83:
         case 84:
         case 85:
         case 86:
         case 87:
            if (this.counter == 84) {
               this.frameSetA = new SpriteSheet(64);
            } else if (this.counter == 81) {
               this.frameSetA = new SpriteSheet(61);
            } else if (this.counter == 79) {
               this.frameSetA = new SpriteSheet(59);
            } else if (this.counter == 78) {
               this.frameSetA = new SpriteSheet(58);
            } else if (this.counter == 87) {
               this.frameSetA = new SpriteSheet(67);
            } else if (this.counter == 83) {
               this.frameSetA = new SpriteSheet(63);
            } else if (this.counter == 86) {
               this.frameSetA = new SpriteSheet(66);
            } else if (this.counter == 85) {
               this.frameSetA = new SpriteSheet(65);
            } else if (this.counter == 80) {
               this.frameSetA = new SpriteSheet(60);
            } else if (this.counter == 77) {
               this.frameSetA = new SpriteSheet(57);
            } else if (this.counter == 82) {
               this.frameSetA = new SpriteSheet(62);
            }

            this.duration2 = MathUtil.randomInRange(20, 27);

            for(int i = 0; i < MathUtil.randomInRange(5, 10); ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.x1 + MathUtil.nonZeroRandom(5);
               p.y = this.y1 + MathUtil.nonZeroRandom(13);
               p.frame = MathUtil.randomInRange(0, 8);
               p.velY = MathUtil.randomInRange(-10, 0);
               // Unlike 66 to 76, these spread left and right at random instead of following the
               // facing.
               p.velX = MathUtil.randomInRange(-5, 5);
               this.particles2.add(p);
            }
            break;
         case 96:
            this.frameSetA = new SpriteSheet(68);

            for(int i = 0; i < MathUtil.randomInRange(2, 5); ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.x1 + MathUtil.nonZeroRandom(5);
               p.y = this.y1 + MathUtil.nonZeroRandom(13);
               p.frame = MathUtil.randomInRange(0, 8);
               // A particle starting inside a solid tile is raised to that tile's top edge: y /
               // tileSize * tileSize drops the remainder, so with a tile size of 16 a y of 53
               // becomes 48.
               if (GameManager.bounds.isSolidAt(p.x, p.y)) {
                  p.y = p.y / GameData.tileSize * GameData.tileSize;
               }

               p.velY = MathUtil.randomInRange(-10, 0);
               int push = MathUtil.randomInRange(3, 5);
               // Facing 0 pushes right and any other facing pushes left, by 3 to 5 px per tick.
               p.velX = (this.variant == 0 ? 1 : -1) * push;
               this.particles2.add(p);
            }
            break;
         case 98:
            this.frameSetA = new SpriteSheet(68);

            for(int i = 0; i < MathUtil.randomInRange(10, 15); ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.x1 + MathUtil.nonZeroRandom(5);
               p.y = this.y1 + MathUtil.nonZeroRandom(13);
               p.frame = MathUtil.randomInRange(0, 8);
               if (GameManager.bounds.isSolidAt(p.x, p.y)) {
                  p.y = p.y / GameData.tileSize * GameData.tileSize;
               }

               p.velY = MathUtil.randomInRange(-10, 0);
               p.velX = MathUtil.randomInRange(-5, 5);
               this.particles2.add(p);
            }
            break;
         case 109:
         case 110:
         case 111:
         case 112:
            if (this.counter == 109) {
               this.frameSetA = new SpriteSheet(80);
            } else if (this.counter == 110) {
               this.frameSetA = new SpriteSheet(81);
            } else if (this.counter == 111) {
               this.frameSetA = new SpriteSheet(82);
            } else if (this.counter == 112) {
               this.frameSetA = new SpriteSheet(83);
            }

            // The sprite rises one pixel per tick through y1, because onDraw subtracts tickCount -
            // duration2 / 2 from it, and a positive level is printed above it at height anchorY2.
            this.duration2 = MathUtil.randomInRange(15, 20);
            break;
         case 113:
            this.frameSetA = new SpriteSheet(84);
            this.duration2 = 10;
            break;
         case 114:
            this.frameSetA = new SpriteSheet(98);
            this.duration2 = this.frameSetA.frameCount * 2;
            break;
         case 115:
            this.frameSetA = new SpriteSheet(100);
            this.duration2 = this.frameSetA.frameCount * 2;
            GameScreen.spawnEffect(29, this.x1, this.y1, 0, 0);
            break;
         case 116:
            this.frameSetA = new SpriteSheet(43);
            // Holds frame 1 for eight ticks and frame 2 for sixteen, then frames 3 and 4 for three
            // each; duration2 equals the table length of 30 because angle is 0.
            this.frames = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4};
            this.angle = 0;
            this.duration2 = this.frames.length + this.angle;
            break;
         case 118:
         case 119:
            if (this.counter == 118) {
               this.frameSetA = new SpriteSheet(110);
            } else if (this.counter == 119) {
               this.frameSetA = new SpriteSheet(111);
            }

            // Three ticks per frame, matching onDraw's tickCount / 3.
            this.duration2 = this.frameSetA.frameCount * 3;
            break;
         case 120:
            // Fifty-tick scripted sequence with no sheet; tick() places hit sparks around game2 on
            // set ticks, so game2 must be set.
            this.duration2 = 50;
            break;
         case 121: {
            // the ring grows until it reaches the farthest screen edge
            int areaWidth = GameManager.bounds.right;
            int areaHeight = GameManager.bounds.bottom;
            int reachX = this.x1;
            if (this.x1 < areaWidth - this.x1) {
               reachX = areaWidth - this.x1;
            }

            int reachY = this.y1;
            if (this.y1 < areaHeight - this.y1) {
               reachY = areaHeight - this.y1;
            }

            // speed holds the larger reach so tick() can stop once the radius covers it. For x1 =
            // 100 in a 480-wide area reachX is 380; with y1 = 200 in a 320-high area reachY is
            // 200, so speed is 380 and the ring grows for 19 ticks of 20 px.
            this.speed = reachY;
            if (reachX > reachY) {
               this.speed = reachX;
            }

            this.radius = 1;
            break;
         }
         case 122:
            // The ring centre is stored in the inherited pulseTimer and drawDy in thousandths of a
            // pixel. spawnRing() builds the bodies around it, and updateRing() replaces them every
            // 4 to 6 ticks until duration milliseconds have passed since lastTime.
            this.palette = this.level;
            this.pulseTimer = this.x1 * 1000;
            this.drawDy = this.y1 * 1000;
            this.duration2 = MathUtil.randomInRange(4, 6);
            this.speed = 5;
            this.minRadius = 10;
            this.maxRadius = 20;
            this.spawnRing(this.speed, this.minRadius, this.maxRadius, 0);
            break;
         case 123: {
            // angle = 4 is a hold time: onDraw shows frame 0 of frameSet at the point until tick
            // 4, and tick() releases the particles only after that.
            this.angle = 4;
            this.frameSet = new SpriteSheet(77);
            this.frameSetA = new SpriteSheet(77);
            this.duration2 = MathUtil.randomInRange(25, 35);
            int count = MathUtil.randomInRange(3, 7);

            for(int i = 0; i < count; ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.x1 + MathUtil.nonZeroRandom(5);
               p.y = this.y1 + MathUtil.nonZeroRandom(5);
               p.frame = MathUtil.randomInRange(1, this.frameSetA.frameCount);
               p.variant = MathUtil.randomInt(2);
               p.velY = -MathUtil.randomInRange(6, 9);
               p.velX = MathUtil.randomInRange(1, 3);
               if (i % 2 == 0) {
                  p.velX = -p.velX;
               }

               this.particles2.add(p);
            }
            break;
         }
         case 124: {
            this.frameSetA = new SpriteSheet(155);
            this.frameSet = new SpriteSheet(153);
            this.duration2 = 13;
            // Eight pieces form a square outline around the point: even indices are edges drawn
            // from frameSet, odd ones corners from frameSetA. Edges fly right, down, left and up
            // at speed 3, and corners up-right, down-right, down-left and up-left at 2. On these
            // pieces p.speed is the draw mode onDraw passes to the sheet, not a velocity.
            int cornerSize = this.frameSetA.frameWidth;
            int edgeWidth = this.frameSet.frameWidth;
            int edgeHeight = this.frameSet.frameHeight;
            this.speed = 2;

            for(int i = 0; i < 8; ++i) {
               LightningEffect p = new LightningEffect();
               if (i == 0) {
                  p.sheet = this.frameSet;
                  p.x = this.x1 + edgeWidth / 2;
                  p.y = this.y1 - edgeHeight / 2;
                  p.speed = 0;
                  p.velX = this.speed + 1;
                  p.velY = 0;
               } else if (i == 1) {
                  p.sheet = this.frameSetA;
                  p.x = this.x1;
                  p.y = this.y1 - cornerSize;
                  p.speed = 0;
                  p.velX = this.speed;
                  p.velY = -this.speed;
               } else if (i == 2) {
                  p.sheet = this.frameSet;
                  p.x = this.x1 - edgeHeight / 2;
                  p.y = this.y1 + edgeWidth / 2;
                  p.speed = 4;
                  p.velX = 0;
                  p.velY = this.speed + 1;
               } else if (i == 3) {
                  p.sheet = this.frameSetA;
                  p.x = this.x1;
                  p.y = this.y1;
                  p.speed = 1;
                  p.velX = this.speed;
                  p.velY = this.speed;
               } else if (i == 4) {
                  p.sheet = this.frameSet;
                  p.x = this.x1 - edgeWidth - edgeWidth / 2;
                  p.y = this.y1 - edgeHeight / 2;
                  p.speed = 3;
                  p.velX = -(this.speed + 1);
                  p.velY = 0;
               } else if (i == 5) {
                  p.sheet = this.frameSetA;
                  p.x = this.x1 - cornerSize;
                  p.y = this.y1;
                  p.speed = 3;
                  p.velX = -this.speed;
                  p.velY = this.speed;
               } else if (i == 6) {
                  p.sheet = this.frameSet;
                  p.x = this.x1 - edgeHeight / 2;
                  p.y = this.y1 - edgeWidth - edgeWidth / 2;
                  p.speed = 6;
                  p.velX = 0;
                  p.velY = -(this.speed + 1);
               } else if (i == 7) {
                  p.sheet = this.frameSetA;
                  p.x = this.x1 - cornerSize;
                  p.y = this.y1 - cornerSize;
                  p.speed = 2;
                  p.velX = -this.speed;
                  p.velY = -this.speed;
               }

               this.particles2.add(p);
            }
            break;
         }
         case 125:
            this.frameSetA = new SpriteSheet(130);
            this.duration2 = this.frameSetA.frameCount * 2;
            break;
         case 126:
            this.frameSetA = new SpriteSheet(131);
            this.duration2 = this.frameSetA.frameCount * 2;
            break;
         case 127:
            this.frameSetA = new SpriteSheet(115);
            this.duration2 = this.frameSetA.frameCount * 2;
            break;
         case 128:
            this.frameSetA = new SpriteSheet(39);
            this.duration2 = this.frameSetA.frameCount * 2;
            break;
         case 129:
         case 130: {
            this.frameSetA = new SpriteSheet(138);
            if (this.counter == 130) {
               this.frameSetA = new SpriteSheet(139);
            }

            // Ten particles fan out at 36-degree steps with a random scale of 6 to 8 used as their
            // speed. tick() shrinks the scale and retires each particle through its delay counter,
            // and life is set to the 40-tick duration2.
            this.duration2 = 40;
            this.angle = this.frameSetA.frameCount;
            this.speed = 5;
            this.rotSpeed = 10;
            int dir = 0;

            // dir advances by 360 / rotSpeed each pass: 0, 36, 72 and so on up to 324.
            for(int i = 0; i < this.rotSpeed; ++i) {
               int current = dir % 360;
               LightningEffect p = new LightningEffect(this.x1 * 1000, this.y1 * 1000, current);
               p.scale = MathUtil.randomInRange(6, 8);
               p.velX = MathUtil.cos(p.speed) * p.scale;
               p.velY = MathUtil.sin(p.speed) * p.scale;
               p.life = this.duration2;
               // toDirectionIndex turns the particle's direction into an index into the inherited
               // frameMap and frameRows tables that onDraw uses.
               p.frame = this.toDirectionIndex(p.speed);
               p.delay = 0;
               this.particles.add(p);
               dir = current + 360 / this.rotSpeed;
            }
            break;
         }
         case 131:
            this.frameSetA = new SpriteSheet(56);
            this.duration2 = this.frameSetA.frameCount * 2;
            break;
         case 132:
         case 136: {
            this.angle = 4;
            this.frameSetA = new SpriteSheet(159);
            if (this.counter == 136) {
               this.frameSetA = new SpriteSheet(180);
            }

            this.duration2 = MathUtil.randomInRange(25, 35);
            int count = MathUtil.randomInRange(5, 10);

            for(int i = 0; i < count; ++i) {
               LightningEffect p = new LightningEffect();
               p.x = this.x1 + MathUtil.nonZeroRandom(5);
               p.y = this.y1 + MathUtil.nonZeroRandom(5);
               p.frame = MathUtil.randomInRange(1, this.frameSetA.frameCount);
               p.variant = MathUtil.randomInt(2);
               p.velY = -MathUtil.randomInRange(6, 9);
               p.velX = MathUtil.randomInRange(1, 3);
               if (i % 2 == 0) {
                  p.velX = -p.velX;
               }

               this.particles2.add(p);
            }
            break;
         }
         case 133:
            this.frameSetA = new SpriteSheet(143);
            this.duration2 = this.frameSetA.frameCount * 2;
            break;
         case 134:
            this.frameSetA = new SpriteSheet(150);
            this.duration2 = this.frameSetA.frameCount * 2;
            break;
         case 135: {
            this.frameSetA = new SpriteSheet(138);
            this.duration2 = 40;
            this.angle = this.frameSetA.frameCount;
            this.speed = 5;
            this.rotSpeed = 5;
            // Five particles fan 15 degrees apart: facing 0 gives 180, 195, 210, 225 and 240
            // degrees, any other facing 359, 344, 329, 314 and 299.
            int dir = this.variant == 0 ? 180 : 359;

            for(int i = 0; i < this.rotSpeed; ++i) {
               dir %= 360;
               LightningEffect p = new LightningEffect(this.x1 * 1000, this.y1 * 1000, dir);
               p.scale = 5;
               p.velX = MathUtil.cos(p.speed) * p.scale;
               p.velY = MathUtil.sin(p.speed) * p.scale;
               p.life = this.duration2;
               p.frame = this.toDirectionIndex(p.speed);
               p.delay = 0;
               this.particles.add(p);
               if (this.variant == 0) {
                  dir += 15;
               } else {
                  dir -= 15;
               }
            }
            break;
         }
         case 137:
            this.frameSetA = new SpriteSheet(52);
            this.angle = 4;
            // frameCount * 3 plus the 4 of angle: with a 6-frame sheet that is 22 ticks.
            this.duration2 = this.frameSetA.frameCount * 3 + this.angle;
            this.speed = 3;
            this.rotSpeed = 10;
            break;
         case 138:
         case 139:
            // Shifted 3 px down before drawing.
            this.y1 += 3;
            this.frameSetA = new SpriteSheet(171);
            if (this.counter == 139) {
               this.frameSetA = new SpriteSheet(172);
            }

            this.duration2 = 8;
            break;
         case 141:
            if (this.owner != null) {
               // Raised 10 px when the effect has an owner.
               this.y1 -= 10;
            }

            this.palette = this.level;
            this.pulseTimer = this.x1 * 1000;
            this.drawDy = this.y1 * 1000;
            this.duration2 = MathUtil.randomInRange(100, 150);
            this.speed = 2;
            this.minRadius = 20;
            this.maxRadius = 20;
            this.frameSetA = new SpriteSheet(181);
            this.altFrameSet = new SpriteSheet(183);
            // Blast setup: primary bodies draw frameSetA and the others altFrameSet, and
            // updateBlast() respawns a set every 100 to 150 ticks until duration milliseconds have
            // passed.
            this.spawnBlast(this.speed, this.minRadius, this.maxRadius);
            break;
         case 145:
            // Only spawns effect 23 and a 300 ms actor effect 34 at the point; it sets no sheet or
            // lifetime of its own.
            GameScreen.spawnEffect(23, this.x1, this.y1, 0, 0);
            GameScreen.spawnActorEffect(34, 0, this.x1, this.y1, null, 0, 0, 300);
            break;
         case 146:
            this.frameSetA = new SpriteSheet(28);
            // Starting at 5 skips the first ticks of the animation; this overrides the tickCount
            // the constructor stored before calling init().
            this.tickCount = 5;
            // With a 6-frame sheet duration2 is 15, and tick() ends the effect once tickCount
            // passes it.
            this.duration2 = (this.frameSetA.frameCount - 1) * 3;
            break;
         case 147:
            this.leftIcon = SlotSet.getSlotValue(35, 10, 3);
            this.rightIcon = SlotSet.getSlotValue(41, 10, 3);
            // Countdown: lastTime becomes the end time, duration seconds from now, and onDraw
            // prints the whole seconds left. ended = true with anchorX 0 means the two icons first
            // spread apart once the count reaches zero.
            this.lastTime = GameManager.lastTimeMillis + this.duration * 1000;
            this.anchorX = 0;
            this.ended = true;
            this.speed = 5;
            break;
         case 148: {
            this.frameSetA = new SpriteSheet(73);
            this.duration2 = 40;
            this.angle = this.frameSetA.frameCount;
            this.speed = 5;
            this.rotSpeed = 10;
            int dir = 0;

            for(int i = 0; i < this.rotSpeed; ++i) {
               int current = dir % 360;
               LightningEffect p = new LightningEffect(this.x1 * 1000, this.y1 * 1000, current);
               p.scale = MathUtil.randomInRange(6, 8);
               p.velX = MathUtil.cos(p.speed) * p.scale;
               p.velY = MathUtil.sin(p.speed) * p.scale;
               p.life = this.duration2;
               p.frame = MathUtil.randomInt(this.frameSetA.frameCount - 1);
               p.delay = 0;
               this.particles.add(p);
               dir = current + 360 / this.rotSpeed;
            }
            break;
         }
         case 154:
            if (this.counter == 154) {
               this.frameSetA = new SpriteSheet(197);
            }

            this.duration2 = 50;
            // Hovers over game2: velY starts at 7 and drops by one per tick, raising the sprite by
            // 6 + 5 + 4 + 3 + 2 + 1 = 21 px through anchorY2, after which anchorX counts to 50 and
            // the effect ends.
            this.anchorY2 = 0;
            this.speed = 10;
            this.anchorX = 0;
            this.velY = 7;
            break;
         case 155:
            this.spawnDust();
            break;
         case 156:
            this.initOrbitRing();
            break;
         case 157:
            this.initPuff();
            break;
         case 200:
            this.initFollow();
            break;
         case 201:
            this.initRise();
            break;
         case 202:
            this.initRiseAlt();
            break;
         case 203:
            this.initFade();
            break;
         case 204:
            this.initFall();
            break;
         case 205:
            this.initScatter();
            break;
         default:
            break;
      }

      // hide effects whose owner is off screen
      if (this.owner != null) {
         // The owner is looked up again by id and type. An actor not found, the player itself and
         // actors flagged forceDraw keep the effect visible; only an actor away from the player,
         // as isNearPlayer judges its box, hides it.
         GameCharacter actor = GameScreen.findActorOfType(this.owner.id, this.owner.type);
         if (actor != null && GameScreen.player != null && actor != GameScreen.player && !GameScreen.isNearPlayer(actor.posX - actor.width / 2, actor.posY - actor.height, actor.width, actor.height) && !actor.forceDraw) {
            visible = false;
         }
      }

      if (!visible) {
         // Finishing here only raises the flag; the sprites and particles built above stay in
         // place but are not drawn.
         this.onComplete();
      }

   }

   /**
    * Paints the branch for counter from tickCount, angleIndex or the particle lists prepared by
    * init() and tick(). Any exception thrown inside is caught and logged with the effect id, so
    * one effect's failure does not propagate to the caller's drawing.
    */
   @Override
   public void onDraw(Graphics g) {
      try {
         if (!this.finished && this.tickCount >= 0) {
            switch (this.counter) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 150:
                  if (this.frameSetA != null) {
                     // The frame advances every two ticks and wraps at the sheet's frame count.
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 5:
                  if (this.frameSetA != null) {
                     // Drifts diagonally: one pixel sideways per tick in the facing direction
                     // (right for variant 0) and up half a pixel per tick, so at tick 8 it is 8 px
                     // across and 4 px up.
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, (this.variant == 0 ? this.tickCount : -this.tickCount) + this.x1, this.y1 - this.tickCount / 2, this.variant, 3, g);
                  }
                  break;
               case 6:
               case 7:
               case 8:
                  if (this.frameSetA != null) {
                     // angleIndex comes from the pattern-based frames table that tick() steps
                     // through.
                     this.frameSetA.drawFromStart(this.angleIndex, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 9:
               case 10:
               case 11:
               case 12:
               case 24:
               case 25:
               case 35:
               case 50:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.angleIndex, this.x1, this.y1, this.variant, 0, g);
                  }
                  break;
               case 13:
               case 14:
               case 15:
               case 16:
               case 17:
               case 18:
               case 22:
               case 26:
               case 142:
               case 143:
               case 144:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 19:
               case 20:
               case 56:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 21:
               case 23:
               case 93:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.angleIndex, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 27:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     if (p.delay == 0) {
                        // The effect 1 spawn happens during drawing, on a draw that sees the
                        // particle's delay exactly at 0.
                        GameScreen.spawnEffect(1, p.x, p.y, 0, 0);
                     }

                     if (p.delay < 0) {
                        this.drawWithStartTick(g, this.frameSetA, p.frame, p.x, p.y, 3);
                     }
                  }
                  break;
               case 28:
               case 40:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 29:
               case 30:
               case 31:
               case 32:
               case 57:
               case 64:
               case 65:
               case 117:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     // Particles draw at whole-pixel positions, each with the frame picked in
                     // init().
                     if (this.frameSetA != null) {
                        this.frameSetA.drawFromStart(p.frame, p.x, p.y, 0, 33, g);
                     }
                  }
                  break;
               case 33:
                  for(int i = 0; i < this.particles.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles.get(i);
                     if (this.frameSetA != null) {
                        // Particles stay on frame 0 while their age is at most angle, then cycle
                        // the sheet two ages per frame.
                        if (p.age <= this.angle) {
                           this.frameSetA.drawFromStart(0, p.x / 1000, p.y / 1000, 0, 3, g);
                        } else {
                           this.frameSetA.drawFromStart(p.age / 2 % this.frameSetA.frameCount, p.x / 1000, p.y / 1000, 0, 3, g);
                        }
                     }
                  }
                  break;
               case 34:
               case 137:
                  for(int i = 0; i < this.particles.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles.get(i);
                     if (this.frameSetA != null) {
                        if (p.age <= this.angle) {
                           this.frameSetA.drawFromStart(0, p.x / 1000, p.y / 1000, 0, 3, g);
                        } else {
                           // After the start-up period each particle shows its own frame, which
                           // tick() keeps updating for case 34.
                           this.frameSetA.drawFromStart(p.frame, p.x / 1000, p.y / 1000, 0, 3, g);
                        }
                     }
                  }
                  break;
               case 36:
               case 63:
                  // Held back until tickCount passes angle: 11 for case 36 and 10 for case 63.
                  if (this.frameSetA != null && this.tickCount > this.angle) {
                     this.frameSetA.drawFromStart(this.angleIndex, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 37:
               case 38:
               case 46:
               case 48:
               case 59:
               case 88:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.angleIndex, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 39:
               case 45:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     if (this.frameSetA != null) {
                        this.frameSetA.drawFromStart(p.frame, p.x, p.y, 0, 3, g);
                     }
                  }
                  break;
               case 43:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     if (this.frameSetA != null) {
                        this.frameSetA.drawFromStart(p.frame, p.x / 1000, p.y / 1000, 0, 3, g);
                     }
                  }
                  break;
               case 44:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     if (this.frameSetA != null) {
                        this.frameSetA.drawFromStart(p.frame, p.x, p.y, 0, 3, g);
                     }
                  }
                  break;
               case 47:
               case 149:
                  if (this.frameSetA != null) {
                     // The frameWidth / 2 and frameHeight offsets put the point at the sprite's
                     // bottom centre. The frame is tickCount / 2 without wrapping, reaching 4 at
                     // tick 8; tick() ends case 47 at tick 9.
                     this.frameSetA.drawFromStart(this.tickCount / 2, this.x1 - this.frameSetA.frameWidth / 2, this.y1 - this.frameSetA.frameHeight, this.variant, 0, g);
                  }
                  break;
               case 49:
                  // Same delayed start as its tick branch: nothing is drawn until tickCount passes
                  // 4.
                  if (this.frameSetA != null && this.tickCount > this.angle) {
                     this.frameSetA.drawFromStart(this.angleIndex, this.x1, this.y1, this.variant, 0, g);
                  }
                  break;
               case 51:
                  if (this.tickCount < this.duration2) {
                     // Fills the camera's visible rectangle, offset by camera.x and camera.y into
                     // world coordinates.
                     g.fillRect(GameScreen.camera.x, GameScreen.camera.y, GameManager.screenWidth, GameManager.screenHeight, 16777215, 0);
                  }
                  break;
               case 52:
               case 53:
               case 89:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.angleIndex, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 54:
                  if (this.frameSetA != null) {
                     // Tiles the sprite from the camera's left edge; the count is (camera.x +
                     // screenWidth) / frameWidth + 1, so with camera.x 0, width 240 and 32-px
                     // frames eight copies are drawn.
                     for(int i = 0; i < (GameScreen.camera.x + GameManager.screenWidth) / this.frameSetA.frameWidth + 1; ++i) {
                        this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, GameScreen.camera.x + this.frameSetA.frameWidth * i, this.y1, this.variant, 3, g);
                     }
                  }
                  break;
               case 55: {
                  int firstFrame = this.angleIndex + 0;
                  int secondFrame = this.angleIndex + 3;
                  if (this.frameSetA != null && this.frameSet != null) {
                     // frameSetA and frameSet are the same sheet for case 55, so this layers frame
                     // angleIndex under frame angleIndex + 3.
                     this.frameSetA.drawFromStart(firstFrame, this.x1, this.y1, 0, 3, g);
                     this.frameSet.drawFromStart(secondFrame, this.x1, this.y1, 0, 3, g);
                  }
                  break;
               }
               case 60:
               case 62:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.angleIndex, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 61:
                  // Three phases: before tick angle - 3 the sprite blinks on frame 0 every other
                  // global frame, then alternates frames 1 and 2 every four global frames, and in
                  // the last 300 ms blinks on frame 0 again.
                  if (this.tickCount < this.angle - 3) {
                     if (GameManager.frameCounter % 2 == 0) {
                        this.frameSetA.drawShifted(0, this.x1, this.y1, this.offsetX2, this.offsetY2, 0, 33, g);
                     }
                  } else if (GameManager.lastTimeMillis - this.lastTime < this.duration2 - 300) {
                     this.frameSetA.drawShifted(GameManager.frameCounter / 4 % 2 != 0 ? 2 : 1, this.x1, this.y1, this.offsetX2, this.offsetY2, 0, 33, g);
                  } else if (GameManager.frameCounter % 2 == 0) {
                     this.frameSetA.drawShifted(0, this.x1, this.y1, this.offsetX2, this.offsetY2, 0, 33, g);
                  }
                  break;
               case 66:
               case 67:
               case 68:
               case 69:
               case 70:
               case 71:
               case 72:
               case 73:
               case 74:
               case 75:
               case 76:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     if (this.frameSetA != null) {
                        this.frameSetA.drawFromStart(p.frame, p.x, p.y, 0, 33, g);
                     }
                  }
                  break;
               case 77:
               case 78:
               case 79:
               case 80:
               case 81:
               case 82:
               case 83:
               case 84:
               case 85:
               case 86:
               case 87:
               case 94:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     if (this.frameSetA != null) {
                        this.frameSetA.drawFromStart(p.frame, p.x, p.y, 0, 33, g);
                     }
                  }
                  break;
               case 90:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     if (this.frameSetA != null) {
                        this.frameSetA.drawFromStart(p.frame, p.x, p.y, 0, 3, g);
                     }
                  }
                  break;
               case 91:
                  if (this.frameSetA != null && this.flicker) {
                     // Stacks copies upward from y1 in steps of frameWidth until past y = 0; with
                     // y1 = 100 and 16-px frames that is 7 copies. The x offset uses frameHeight
                     // and the y step frameWidth, with draw mode 5.
                     for(int i = 0; i < this.y1 / this.frameSetA.frameWidth + 1; ++i) {
                        this.frameSetA.drawFromStart(this.angleIndex, this.x1 - this.frameSetA.frameHeight / 2, this.y1 - this.frameSetA.frameWidth - this.frameSetA.frameWidth * i, 5, 0, g);
                     }
                  }
                  break;
               case 92:
                  if (this.frameSetA != null) {
                     for(int i = 0; i < this.y1 / this.frameSetA.frameWidth + 1; ++i) {
                        this.frameSetA.drawFromStart(this.angleIndex, this.x1 - this.frameSetA.frameHeight / 2, this.y1 - this.frameSetA.frameWidth - this.frameSetA.frameWidth * i, 5, 0, g);
                     }
                  }
                  break;
               case 95:
                  for(int i = 0; i < this.particles.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles.get(i);
                     if (this.frameSetA != null) {
                        this.frameSetA.drawFromStart(p.frame, p.x / 1000, p.y / 1000, 0, 3, g);
                     }

                     // Flashing particles also draw a two-pixel-thick line from the particle along
                     // its direction, using the fixed-point position and 20 times the direction
                     // cosine and sine.
                     if (p.flash) {
                        g.setColor(-789515);
                        g.drawLine(p.x / 1000, p.y / 1000, (p.x + MathUtil.cos(p.speed) * 20) / 1000, (p.y + MathUtil.sin(p.speed) * 20) / 1000);
                        g.drawLine(p.x / 1000, p.y / 1000 + 1, (p.x + MathUtil.cos(p.speed) * 20) / 1000, (p.y + MathUtil.sin(p.speed) * 20) / 1000 + 1);
                     }
                  }
                  break;
               case 96:
               case 98:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     if (this.frameSetA != null) {
                        this.frameSetA.drawFromStart(p.frame, p.x, p.y, 0, 33, g);
                     }
                  }
                  break;
               case 99:
               case 101:
               case 102:
               case 103:
               case 105:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.angleIndex, this.x1, this.y1, this.phase, 33, g);
                  }
                  break;
               case 100:
                  // Beam tiles along the row: phase 0 tiles rightward using bounds.right /
                  // frameWidth + 1 copies, any other phase leftward using y1 / frameWidth + 1
                  // copies. Each copy is offset by half a frame so the first one begins at x1.
                  for(int i = 0; i < (this.phase == 0 ? GameManager.bounds.right : this.y1) / this.frameSetA.frameWidth + 1; ++i) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, (this.phase == 0 ? this.frameSetA.frameWidth * i + this.frameSetA.frameWidth / 2 : -this.frameSetA.frameWidth * i - this.frameSetA.frameWidth / 2) + this.x1, this.y1, this.phase, 33, g);
                  }
                  break;
               case 104:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.angleIndex, this.x1, this.y1, this.phase, 33, g);
                  }
                  break;
               case 106:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(0, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 107:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     this.frameSetA.drawFromStart(3, p.x, p.y, this.variant, 33, g);
                  }
                  break;
               case 108:
                  if (this.frameSetA != null) {
                     for(int i = 0; i < this.y1 / this.frameSetA.frameHeight + 1; ++i) {
                        this.frameSetA.drawFromStart(0, this.x1, this.y1 - this.frameSetA.frameHeight / 2 - this.frameSetA.frameHeight * i, 0, 3, g);
                     }
                  }

                  if (this.frameSet != null) {
                     // Impact sprite from frameSet at the point, frame tickCount / 2, drawn over
                     // the column that is tiled upward in frameHeight steps from y1.
                     this.frameSet.drawFromStart(this.tickCount / 2, this.x1, this.y1, 0, 33, g);
                  }
                  break;
               case 109:
               case 110:
               case 111:
               case 112:
                  // y is y1 minus (tickCount - duration2 / 2): with duration2 16 the sprite starts
                  // 8 px below y1 and reaches 7 px above it on its last drawn tick.
                  this.frameSetA.drawFromStart(this.tickCount % this.frameSetA.frameCount, this.x1, this.y1 - (this.tickCount - this.duration2 / 2), 0, 3, g);
                  if (this.level > 0) {
                     Font.defaultFont.drawString(g, "" + this.level, this.x1, this.y1 - this.anchorY2, 2);
                  }
                  break;
               case 113:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 114:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 115:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 116:
                  if (this.frameSetA != null) {
                     // Before tick angle the table entry at index 1 is shown; from then on the
                     // table is read at tickCount - angle, which with angle 0 is simply tickCount.
                     int index = this.tickCount >= this.angle ? this.tickCount - this.angle : 1;
                     this.frameSetA.drawFromStart(this.frames[index], this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 118:
               case 119:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 3 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 121:
                  g.setColor(-789515);
                  // Outline of width and height radius * 2 centred on the point, with a corner arc
                  // of 100.
                  g.drawRoundRect(this.x1 - this.radius, this.y1 - this.radius, this.radius * 2, this.radius * 2, 100, 100);
                  break;
               case 122:
                  this.drawRing(g);
                  break;
               case 123:
                  if (this.tickCount >= this.angle) {
                     for(int i = 0; i < this.particles2.size(); ++i) {
                        LightningEffect p = (LightningEffect)this.particles2.get(i);
                        if (this.frameSetA != null) {
                           this.frameSetA.drawFromStart(p.frame, p.x, p.y, 0, 3, g);
                        }
                     }
                  }

                  if (this.tickCount < this.angle && this.frameSet != null) {
                     // Before the release tick only the still sprite at the point is drawn; from
                     // then on only the particles.
                     this.frameSet.drawFromStart(0, this.x1, this.y1, 0, 3, g);
                  }
                  break;
               case 124:
                  for(int i = 0; i < this.particles2.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles2.get(i);
                     if (p.sheet != null) {
                        // Each piece draws from its own sheet, with p.speed as the draw mode set
                        // per piece in init().
                        p.sheet.drawFromStart(p.frame, p.x, p.y, p.speed, 0, g);
                     }
                  }
                  break;
               case 125:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 126:
               case 127:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 128:
                  if (this.frameSetA != null) {
                     // Rows from y1 up to the camera's top edge: (y1 - camera.y) / frameWidth + 1,
                     // laid out like cases 91 and 92.
                     int rows = (this.y1 - GameScreen.camera.y) / this.frameSetA.frameWidth + 1;

                     for(int i = 0; i < rows; ++i) {
                        this.frameSetA.drawFromStart(this.tickCount / 2, this.x1 - this.frameSetA.frameHeight / 2, this.y1 - this.frameSetA.frameWidth - this.frameSetA.frameWidth * i, 5, 0, g);
                     }
                  }
                  break;
               case 129:
               case 130:
                  for(int i = 0; i < this.particles.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles.get(i);
                     if (this.frameSetA != null) {
                        // frameMap and frameRows are inherited tables indexed by the direction
                        // index; each step of delay adds 3 to the frame, moving the particle to a
                        // later frame group as it fades.
                        this.frameSetA.drawFromStart(this.frameMap[p.frame] + p.delay * 3, p.x / 1000, p.y / 1000, this.frameRows[p.frame], 3, g);
                     }
                  }
                  break;
               case 131:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 132:
               case 136:
                  if (this.tickCount >= this.angle) {
                     for(int i = 0; i < this.particles2.size(); ++i) {
                        LightningEffect p = (LightningEffect)this.particles2.get(i);
                        if (this.frameSetA != null) {
                           this.frameSetA.drawFromStart(p.frame, p.x, p.y, 0, 3, g);
                        }
                     }
                  }

                  if (this.tickCount < this.angle && this.frameSet != null) {
                     this.frameSet.drawFromStart(0, this.x1, this.y1, 0, 3, g);
                  }
                  break;
               case 133:
               case 134:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 135:
                  for(int i = 0; i < this.particles.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles.get(i);
                     if (this.frameSetA != null) {
                        this.frameSetA.drawFromStart(this.frameMap[p.frame] + p.delay * 3, p.x / 1000, p.y / 1000, this.frameRows[p.frame], 3, g);
                     }
                  }
                  break;
               case 138:
               case 139:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 140:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 3 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 141:
                  this.drawBlast(g);
                  break;
               case 146:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 3 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 3, g);
                  }
                  break;
               case 147: {
                  // The slot frame is drawn on every call; the number shows while whole seconds
                  // remain, and at zero the two icons are drawn instead.
                  HudOverlay.drawSlotFrame(g, this.x1 - 25, this.y1 - 5, 50, 30, (byte)0, 0, 0, true);
                  // Integer division: 1999 ms left shows 1, and 999 ms or less counts as 0.
                  long secondsLeft = (this.lastTime - GameManager.lastTimeMillis) / 1000L;
                  if (secondsLeft > 0L) {
                     Font.defaultFont.drawString(g, "" + secondsLeft, this.x1, this.y1 + 3, 2);
                     break;
                  }

                  int centerX = this.x1 - 10;
                  // The icons sit anchorX to either side of x1 - 10, with draw arguments 0 for the
                  // left one and 1 for the right one.
                  ImageBank.drawFrame(g, this.leftIcon, centerX - this.anchorX, this.y1, 0, 0);
                  ImageBank.drawFrame(g, this.rightIcon, centerX + this.anchorX, this.y1, 1, 0);
                  break;
               }
               case 148:
                  for(int i = 0; i < this.particles.size(); ++i) {
                     LightningEffect p = (LightningEffect)this.particles.get(i);
                     if (this.frameSetA != null) {
                        // Each particle's random starting frame offsets the shared age-driven
                        // cycle, so the particles do not animate in step.
                        this.frameSetA.drawFromStart((p.frame + p.age) / 2 % this.frameSetA.frameCount, p.x / 1000, p.y / 1000, 0, 3, g);
                     }
                  }
                  break;
               case 151:
               case 152:
                  if (this.frameSetA != null) {
                     this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, this.variant, 33, g);
                  }
                  break;
               case 154:
                  // No null check is needed here because case 154 in init() assigns frameSetA
                  // unconditionally.
                  this.frameSetA.drawFromStart(this.tickCount % this.frameSetA.frameCount, this.x1, this.y1 - this.anchorY2, 0, 3, g);
                  break;
               case 155:
                  this.drawDust(g);
                  break;
               case 156:
                  this.drawOrbitFrames(g);
                  break;
               case 157:
                  this.drawPuff(g);
                  break;
               case 200:
                  this.drawSweep(g);
                  break;
               case 201:
                  this.drawRise(g);
                  break;
               case 202:
                  this.drawRiseAlt(g);
                  break;
               case 203:
                  this.drawFade(g);
                  break;
               case 204:
                  this.drawFall(g);
                  break;
               case 205:
                  this.drawScatter(g);
                  break;
               default:
                  break;
            }
         }
      } catch (Exception e) {
         // The message carries the effect id so the failing branch can be found from the log.
         Log.print("Err eff_end:" + this.counter + e.toString());
      }
   }

   /**
    * Advances the effect one frame. tickCount rises first, so the first call after a -1 start sees
    * tick 0; the branch for counter then steps frames, moves particles, spawns follow-up effects
    * and calls onComplete() when its end test passes. Several branches keep running their
    * remaining steps in the same tick after onComplete(), since only finished changes.
    */
   @Override
   public void tick() {
      ++this.tickCount;
      switch (this.counter) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 150:
            // Ends on the tick where tickCount reaches duration2, so a 12-tick duration draws
            // ticks 0 to 11.
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 5:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 22:
         case 26:
         case 28:
         case 40:
         case 51:
         case 54:
         case 113:
         case 138:
         case 139:
         case 140:
         case 142:
         case 143:
         case 144:
         case 151:
         case 152:
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 6:
         case 7:
         case 8:
         case 36:
         case 63:
            // Ends one tick after the last table entry; until then the point is moved to the owner
            // each tick.
            if (this.tickCount > this.frames.length - 1) {
               this.onComplete();
            } else {
               this.angleIndex = this.frames[this.tickCount];
               this.moveToTarget(this.owner);
            }
            break;
         case 9:
         case 10:
         case 25:
         case 50:
         case 60:
         case 62:
            if (this.tickCount > this.frames.length - 1) {
               this.onComplete();
            } else {
               this.angleIndex = this.frames[this.tickCount];
               // The owner's direction picks the offset, so the sprite follows the owner's pose.
               this.placeAboveTarget(this.owner);
            }

            // Case 60 also spawns effect 51, the two-tick screen fill, on its first tick.
            if (this.tickCount == 0 && this.counter == 60) {
               GameScreen.spawnAt(51, this.owner, 0, this.variant);
            }
            break;
         case 11:
         case 12:
         case 24:
            if (this.tickCount > this.frames.length - 1) {
               this.onComplete();
            } else {
               this.angleIndex = this.frames[this.tickCount];
               // Placed beside the owner each tick, with the side chosen by facing.
               this.placeBesideTarget(this.owner);
            }
            break;
         case 21:
         case 23:
         case 55:
         case 92:
         case 93:
            if (this.tickCount > this.frames.length - 1) {
               this.onComplete();
            } else {
               this.angleIndex = this.frames[this.tickCount];
            }
            break;
         case 27:
            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               // Particles wait out their delay until tick angle (18) and only then move toward
               // their target.
               if (this.tickCount >= this.angle) {
                  p.advance();
                  // Snaps to the target once the remaining gap is smaller than one step, so the
                  // particle never overshoots: a gap of 3 with velX 5 lands exactly on the target.
                  if (MathUtil.abs(p.x - p.targetX) < MathUtil.abs(p.velX)) {
                     p.x = p.targetX;
                     p.velX = 0;
                  } else {
                     p.x += p.velX;
                  }

                  if (MathUtil.abs(p.y - p.targetY) < MathUtil.abs(p.velY)) {
                     p.y = p.targetY;
                     p.velY = 0;
                  } else {
                     p.y += p.velY;
                  }

                  // Within 15 px on both axes the particle stops and is stuck to game2's middle
                  // (posY minus half its height) so it follows that character; once its life count
                  // passes 15 it is removed.
                  if (MathUtil.abs(p.x - p.targetX) < MathUtil.abs(15) && MathUtil.abs(p.y - p.targetY) < MathUtil.abs(15)) {
                     p.velX = 0;
                     p.velY = 0;
                     if (this.game2 != null) {
                        p.x = p.targetX = this.game2.posX;
                        p.y = p.targetY = this.game2.posY - this.game2.height / 2;
                     }

                     ++p.life;
                     if (p.life > 15) {
                        this.particles2.remove(p);
                        // Removing at i and then decrementing i keeps the loop from skipping the
                        // particle that moved into slot i.
                        --i;
                     }

                     if (this.particles2.size() <= 0) {
                        this.onComplete();
                     }
                  }
               } else {
                  --p.delay;
                  if (p.delay < 0) {
                     p.delay = -1;
                  }
               }
            }

            // Hard stop after duration2 (60) ticks even if particles remain.
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }
            break;
         case 29:
         case 30:
         case 117:
            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               // Gravity: the fall speed grows by one pixel per tick.
               ++p.velY;
               if (GameManager.bounds.isLiquidAt(p.x, p.y)) {
                  // Touching liquid spawns layoutOrbit()'s effect (139 when bounds.mode is 7,
                  // otherwise 138) at the particle and removes it.
                  GameScreen.spawnEffect(layoutOrbit(), p.x, p.y, 0, this.variant);
                  this.particles2.removeAt(i);
                  --i;
               }

               // Landing while falling bounces at half speed, stopping when the rebound is 3 or
               // less: velY 9 becomes -4, velY 6 becomes -3 and then 0. y is then snapped to the
               // tile top.
               if (GameManager.bounds.isSolidAt(p.x, p.y) && p.velY > 0) {
                  p.velY = -(p.velY / 2);
                  if (MathUtil.abs(p.velY) <= 3) {
                     p.velY = 0;
                  }

                  p.y = p.y / GameData.tileSize * GameData.tileSize;
               }

               // Solid ground at either upper corner of the sprite's box reverses the sideways
               // speed.
               if (GameManager.bounds.isSolidAt(p.x - this.frameSetA.frameWidth / 2, p.y - this.frameSetA.frameHeight / 2)) {
                  p.velX = -p.velX;
               }

               if (GameManager.bounds.isSolidAt(p.x + this.frameSetA.frameWidth / 2, p.y - this.frameSetA.frameHeight / 2)) {
                  p.velX = -p.velX;
               }

               // A particle leaves only after outliving its life while resting on solid ground.
               if (p.age >= p.life && GameManager.bounds.isSolidAt(p.x, p.y)) {
                  this.particles2.removeAt(i);
                  --i;
               }
            }

            if (this.particles2.size() == 0) {
               this.onComplete();
            }
            break;
         case 31:
         case 32:
            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               // Removed once the particle rises above the limit line y2.
               if (p.y < this.y2) {
                  this.particles2.removeAt(i);
                  --i;
               }

               // On the final tick, any particle still over liquid spawns the liquid-contact
               // effect.
               if (this.tickCount == this.duration2 && GameManager.bounds.isLiquidAt(p.x, p.y)) {
                  GameScreen.spawnEffect(layoutOrbit(), p.x, p.y, 0, this.variant);
               }
            }

            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 33:
         case 137:
            // After tick angle - 2 the shared speed drops by one per tick, down to 1, and every
            // particle older than angle - 2 re-aims its velocity with the new speed, using p.speed
            // as its direction angle.
            if (this.tickCount > this.angle - 2) {
               --this.speed;
               if (this.speed < 1) {
                  this.speed = 1;
               }
            }

            for(int i = 0; i < this.particles.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles.get(i);
               if (p.age >= this.angle - 2) {
                  p.velX = MathUtil.cos(p.speed) * this.speed;
                  p.velY = MathUtil.sin(p.speed) * this.speed;
               }

               p.advance();
               if (p.age >= p.life) {
                  this.particles.remove(p);
                  --i;
               }
            }

            // The ring is created on the first tick rather than in init(): rotSpeed particles
            // spaced 360 / rotSpeed degrees apart from 0, each living duration2 ticks with a
            // random frame.
            if (this.tickCount == 0) {
               int dir = 0;

               for(int i = 0; i < this.rotSpeed; ++i) {
                  int current = dir % 360;
                  LightningEffect p = new LightningEffect(this.x1 * 1000, this.y1 * 1000, current);
                  p.velX = MathUtil.cos(p.speed) * this.speed;
                  p.velY = MathUtil.sin(p.speed) * this.speed;
                  p.life = this.duration2;
                  p.frame = MathUtil.randomInt(this.frameSetA.frameCount);
                  this.particles.add(p);
                  dir = current + 360 / this.rotSpeed;
               }
            }

            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 34:
            // Here the speed may fall all the way to 0, which switches the particles to the jiggle
            // below.
            if (this.tickCount > this.angle - 2) {
               --this.speed;
               if (this.speed < 0) {
                  this.speed = 0;
               }
            }

            for(int i = 0; i < this.particles.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles.get(i);
               if (p.age >= this.angle - 2 && this.speed != 0) {
                  p.velX = MathUtil.cos(p.speed) * this.speed;
                  p.velY = MathUtil.sin(p.speed) * this.speed;
               }

               p.advance();
               if (p.age >= p.life) {
                  this.particles.remove(p);
                  --i;
               }

               if (this.speed != 0) {
                  // While moving, the frame follows age; once stopped, frames step 2, 3, 4, 5 and
                  // back to 2 every four ages.
                  p.frame = p.age % this.frameSetA.frameCount;
               } else if (p.age % 4 == 0) {
                  p.frame = p.frame == 2 ? 3 : (p.frame == 3 ? 4 : (p.frame == 4 ? 5 : 2));
               }

               if (this.speed == 0) {
                  // Once stopped, velX flips between plus and minus twice the direction cosine
                  // each tick and velY is 0, so the particle shakes in place.
                  p.velX = p.velX == MathUtil.cos(p.speed) * 2 ? -MathUtil.cos(p.speed) * 2 : MathUtil.cos(p.speed) * 2;
                  p.velY = 0;
               }
            }

            if (this.tickCount == 0) {
               int dir = 0;

               for(int i = 0; i < this.rotSpeed; ++i) {
                  int current = dir % 360;
                  LightningEffect p = new LightningEffect(this.x1 * 1000, this.y1 * 1000, current);
                  p.velX = MathUtil.cos(p.speed) * this.speed;
                  p.velY = MathUtil.sin(p.speed) * this.speed;
                  p.life = this.duration2;
                  p.frame = 0;
                  this.particles.add(p);
                  dir = current + 360 / this.rotSpeed;
               }
            }

            // Ends by wall clock, not ticks: duration2 holds milliseconds here.
            if (GameManager.lastTimeMillis - this.lastTime > this.duration2) {
               this.onComplete();
            }
            break;
         case 35:
            if (this.tickCount > this.duration2) {
               this.onComplete();
            } else {
               // Frames from 4 onward, advancing every three ticks: tick 7 gives 7 / 3 %
               // frameCount + 4 = 6 for a sheet of at least three frames.
               this.angleIndex = this.tickCount / 3 % this.frameSetA.frameCount + 4;
               this.placeNearTarget(this.owner);
            }
            break;
         case 37:
         case 38:
         case 59:
         case 88:
            if (this.tickCount > this.frames.length - 1) {
               this.onComplete();
            } else {
               this.angleIndex = this.frames[this.tickCount];
            }
            break;
         case 39:
            // The empty check runs before the update, so the effect ends on the tick after the
            // last particle leaves.
            if (this.particles2.size() == 0) {
               this.onComplete();
            }

            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               // Four ages before the end a particle switches to the second-last frame; otherwise
               // it toggles between a frame and its pair partner (0 and 1, 2 and 3) every two
               // ages.
               if (p.age == p.life - 4) {
                  p.frame = this.frameSetA.frameCount - 2;
               } else if (p.age % 2 == 0) {
                  p.frame = p.frame % 2 == 0 ? p.frame + 1 : p.frame - 1;
               }

               if (p.age > p.life) {
                  this.particles2.removeAt(i);
                  --i;
               }
            }
            break;
         case 43:
            // Follows the owner each tick so the gathering point moves with it.
            this.placeOverTarget(this.owner);

            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               if (p.frame % 2 == 0) {
                  ++p.frame;
               } else {
                  --p.frame;
               }
            }

            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }

            if (this.tickCount == 0) {
               int dir = 45;

               for(int i = 0; i < this.rotSpeed; ++i) {
                  int current = dir % 360;
                  // Starts 50 units out along each direction (thousandths of a pixel) and moves
                  // back toward the point.
                  LightningEffect p = new LightningEffect(this.x1 * 1000 + MathUtil.cos(current) * 50, this.y1 * 1000 + MathUtil.sin(current) * 50, current);
                  p.velX = -MathUtil.cos(current) * this.speed;
                  p.velY = -MathUtil.sin(current) * this.speed;
                  p.life = this.duration2;
                  // Frame by direction band: 15-85 and 195-255 degrees use frame 0, 115-165 and
                  // 285-345 use 2, the near-vertical 85-115 and 255-285 use 6, and the rest 4.
                  // With rotSpeed 4 the directions are 45, 135, 225 and 315, giving frames 0, 2, 0
                  // and 2.
                  p.frame = current > 15 && current < 85 || current > 195 && current < 255 ? 0
                        : (current > 115 && current < 165 || current > 285 && current < 345 ? 2
                        : (current >= 85 && current <= 115 || current >= 255 && current <= 285 ? 6 : 4));
                  this.particles2.add(p);
                  dir = 360 / this.rotSpeed + current;
               }
            }
            break;
         case 44:
            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               if (p.frame % 2 == 0) {
                  ++p.frame;
               } else {
                  --p.frame;
               }

               if (p.age >= p.life) {
                  this.particles2.remove(p);
                  --i;
               }
            }

            if (this.particles2.size() == 0 && this.tickCount >= this.duration2) {
               this.onComplete();
            }

            if (this.tickCount == 0) {
               LightningEffect p = new LightningEffect();
               // Picks a random spot in a box halfWidth by halfHeight around the owner, clamped at
               // 0: with posX 100 and halfWidth 240 the left edge of -20 becomes 0 and the right
               // edge 240.
               int left = this.owner.posX - GameManager.halfWidth / 2;
               if (left < 0) {
                  left = 0;
               }

               int right = left + GameManager.halfWidth;
               int top = this.owner.posY - GameManager.halfHeight / 2;
               if (top < 0) {
                  top = 0;
               }

               int bottom = GameManager.halfHeight + top;
               p.x = MathUtil.randomInRange(left, right);
               p.y = MathUtil.randomInRange(top, bottom);
               // duration2 is redrawn here and also used as the particle's life.
               this.duration2 = MathUtil.randomInRange(20, 50);
               p.life = this.duration2;
               p.frame = MathUtil.randomInRange(0, 6);
               this.particles2.add(p);
            }
            break;
         case 45:
            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               if (p.frame % 2 == 0) {
                  ++p.frame;
               } else {
                  --p.frame;
               }
            }

            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 46:
         case 48:
            if (this.tickCount > this.frames.length - 1) {
               this.onComplete();
            } else {
               this.angleIndex = this.frames[this.tickCount];
            }
            break;
         case 47:
         case 149:
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }

            // On tick 1 a fresh GameCharacter is placed at the point and passed as the owner of
            // effect 45, whose init reads the owner's position.
            if (this.tickCount == 1) {
               this.owner = new GameCharacter();
               this.owner.posX = this.x1;
               this.owner.posY = this.y1;
               GameScreen.spawnAt(45, this.owner, 0, this.variant);
            }
            break;
         case 49:
            if (this.tickCount > this.angle) {
               // The end test reduces to tickCount > frames.length - 1, while the table is read at
               // tickCount - angle; placement still follows the owner on the tick that ends it.
               if (this.tickCount + this.angle > this.frames.length - 1 + this.angle) {
                  this.onComplete();
               } else {
                  this.angleIndex = this.frames[this.tickCount - this.angle];
               }

               this.placeAboveTarget(this.owner);
            }
            break;
         case 52:
         case 53:
            if (this.tickCount > this.frames.length - 1) {
               this.onComplete();
            } else {
               this.angleIndex = this.frames[this.tickCount];
            }
            break;
         case 56:
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }

            if (this.tickCount == 0) {
               // Spawns effect 57 once, on the first tick.
               GameScreen.spawnEffect(57, this.x1, this.y1, 0, this.variant);
            }
            break;
         case 57:
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }

            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               ++p.velY;
            }
            break;
         case 61:
            // Time-based end: two effect 30s spawn at the point as the hold ends.
            if (GameManager.lastTimeMillis - this.lastTime > this.duration2) {
               this.onComplete();
               GameScreen.spawnEffect(30, this.x1, this.y1, 0, this.variant);
               GameScreen.spawnEffect(30, this.x1, this.y1, 0, this.variant);
            }

            // During the last 700 ms the sprite shakes 2 px left and right on alternate ticks.
            if (GameManager.lastTimeMillis - this.lastTime > this.duration2 - 700) {
               this.x1 += this.tickCount % 2 == 0 ? 2 : -2;
            }

            // Before the final 700 ms, a passive game2 falls 5 px per tick together with the
            // sprite while the point is open; on reaching solid ground both are snapped to the
            // tile top and effect 30 spawns once, guarded by pinned.
            if (this.tickCount > this.angle && MonsterInfo.isPassive(this.game2.moveType) && GameManager.lastTimeMillis - this.lastTime < this.duration2 - 700) {
               if (!GameManager.bounds.isSolidAt(this.x1, this.y1)) {
                  this.y1 += 5;
                  this.game2.posY = this.y1;
                  this.pinned = true;
                  this.offsetX2 = 0;
                  this.offsetY2 = 0;
               } else if (this.pinned) {
                  this.pinned = false;
                  this.y1 = this.y1 / GameData.tileSize * GameData.tileSize;
                  this.game2.posY = this.y1;
                  GameScreen.spawnEffect(30, this.x1, this.y1, 0, this.variant);
                  this.offsetX2 = 0;
                  this.offsetY2 = 10;
               }
            }

            // The condition reduces to: game2 is passive and the point is not solid. In that case
            // the offsets keep the values set above; otherwise the sprite is drawn 10 px lower.
            if (MonsterInfo.isPassive(this.game2.moveType) && (!MonsterInfo.isPassive(this.game2.moveType) || !GameManager.bounds.isSolidAt(this.x1, this.y1))) {
               break;
            }

            this.offsetY2 = 10;
            this.offsetX2 = 0;
            break;
         case 64:
         case 65:
            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               ++p.velY;
               if (GameManager.bounds.isLiquidAt(p.x, p.y)) {
                  GameScreen.spawnEffect(layoutOrbit(), p.x, p.y, 0, this.variant);
                  this.particles2.removeAt(i);
                  --i;
               }

               // Bounces only at or below the start height, taking a new random sideways speed
               // from -3 to 3 on each bounce.
               if (p.y >= this.y1 && GameManager.bounds.isSolidAt(p.x, p.y) && p.velY > 0) {
                  p.velY = -(p.velY / 2);
                  p.velX = MathUtil.randomInRange(-3, 3);
               }

               // After duration2, a particle resting on solid ground is removed; the effect ends
               // when the list is empty.
               if (this.tickCount >= this.duration2 && GameManager.bounds.isSolidAt(p.x, p.y)) {
                  this.particles2.removeAt(i);
                  --i;
               }
            }

            if (this.particles2.size() == 0) {
               this.onComplete();
            }
            break;
         case 66:
         case 67:
         case 68:
         case 69:
         case 70:
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         case 76:
         case 77:
         case 78:
         case 79:
         case 80:
         case 81:
         case 82:
         case 83:
         case 84:
         case 85:
         case 86:
         case 87:
            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               // Toggles between each frame and its pair partner every tick.
               if (p.frame % 2 == 0) {
                  ++p.frame;
               } else {
                  --p.frame;
               }

               ++p.velY;
               if (GameManager.bounds.isLiquidAt(p.x, p.y)) {
                  GameScreen.spawnEffect(layoutOrbit(), p.x, p.y, 0, this.variant);
                  this.particles2.removeAt(i);
                  --i;
               }

               if (GameManager.bounds.isSolidAt(p.x, p.y) && p.velY > 0) {
                  p.velY = -(p.velY / 2);
                  if (MathUtil.abs(p.velY) <= 3) {
                     p.velY = 0;
                  }

                  p.y = p.y / GameData.tileSize * GameData.tileSize;
               }

               if (GameManager.bounds.isSolidAt(p.x - this.frameSetA.frameWidth / 2, p.y - this.frameSetA.frameHeight / 2)) {
                  p.velX = -p.velX;
               }

               if (GameManager.bounds.isSolidAt(p.x + this.frameSetA.frameWidth / 2, p.y - this.frameSetA.frameHeight / 2)) {
                  p.velX = -p.velX;
               }

               if (this.tickCount >= this.duration2 && GameManager.bounds.isSolidAt(p.x, p.y)) {
                  this.particles2.removeAt(i);
                  --i;
               }
            }

            if (this.particles2.size() == 0) {
               this.onComplete();
            }
            break;
         case 89:
            // Plays the table twice: up to tick (10 - 1) * 2 = 18, with ticks 10 and later reading
            // entry tickCount - 10, so tick 12 shows entry 2.
            if (this.tickCount > (this.frames.length - 1) * 2) {
               this.onComplete();
            } else {
               this.angleIndex = this.frames[this.tickCount > this.frames.length - 1 ? this.tickCount - this.frames.length : this.tickCount];
            }
            break;
         case 90:
            if (this.particles2.size() == 0) {
               this.onComplete();
            }

            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               if (p.age == p.life - 4) {
                  p.frame = this.frameSetA.frameCount - 2;
               } else if (p.age % 2 == 0) {
                  // Cycles frames 0 to frameCount - 3 every two ages and wraps to 0, leaving the
                  // last two frames for the ending switch above.
                  p.frame = p.frame != this.frameSetA.frameCount - 3 ? p.frame + 1 : 0;
               }

               if (p.age > p.life) {
                  this.particles2.removeAt(i);
                  --i;
               }
            }
            break;
         case 91:
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }

            // Ticks 0 to 5 show frame 0, ticks 6 to 13 blink by turning flicker off on even ticks,
            // and from tick 14 angleIndex steps up every third tick.
            if (this.tickCount < 6) {
               this.angleIndex = 0;
            } else if (this.tickCount < 14) {
               if (this.tickCount % 2 == 0) {
                  this.flicker = false;
               } else {
                  this.flicker = true;
               }
            } else {
               if (!this.flicker) {
                  this.flicker = true;
               }

               this.angleIndex = this.tickCount % 3 == 0 ? this.angleIndex + 1 : this.angleIndex;
            }
            break;
         case 94:
            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               if (p.frame % 2 == 0) {
                  ++p.frame;
               } else {
                  --p.frame;
               }

               ++p.velY;
               // Removed when leaving the camera view on the left, right or bottom; particles
               // above the top edge stay.
               if (p.x > GameScreen.camera.x + GameManager.screenWidth || p.x < GameScreen.camera.x || p.y > GameScreen.camera.y + GameManager.screenHeight) {
                  this.particles2.removeAt(i);
                  --i;
               }
            }
            break;
         case 95:
            for(int i = 0; i < this.particles.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles.get(i);
               p.advance();
               if (p.frame % 2 == 0) {
                  ++p.frame;
               } else {
                  --p.frame;
               }

               // These checks use exact equality with the fixed-point points 50 and 20 units out
               // along the particle's direction, so they fire only when a particle lands on those
               // values exactly.
               if (p.x == this.x1 * 1000 + MathUtil.cos(p.speed) * 50 && p.y == this.y1 * 1000 + MathUtil.sin(p.speed) * 50) {
                  p.velX = -MathUtil.cos(p.speed) * 10;
                  p.velY = -MathUtil.sin(p.speed) * 10;
                  p.flash = true;
               }

               if (p.x == this.x1 * 1000 + MathUtil.cos(p.speed) * 20 && p.y == this.y1 * 1000 + MathUtil.sin(p.speed) * 20) {
                  GameScreen.spawnEffect(93, this.x1, this.y1, 0, this.variant);
               }

               // Removed once its whole-pixel position reaches the centre point.
               if (p.x / 1000 == this.x1 && p.y / 1000 == this.y1) {
                  this.particles.removeAt(i);
                  --i;
               }
            }

            if (this.particles.size() == 0) {
               // When the last particle arrives, the effect ends and effect 94 is spawned at the
               // point.
               this.onComplete();
               GameScreen.spawnEffect(94, this.x1, this.y1, 0, this.variant);
            }
            break;
         case 96:
         case 98:
            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               // The frame advances every two ages and wraps to 0 after the last frame.
               if (p.age % 2 == 0) {
                  p.frame = p.frame != this.frameSetA.frameCount - 1 ? p.frame + 1 : 0;
               }

               ++p.velY;
               if (p.age % 10 == 0) {
                  // Every ten ages the sideways speed moves one step toward 0: 4 becomes 3 and -2
                  // becomes -1.
                  p.velX = p.velX != 0 ? (p.velX > 0 ? p.velX - 1 : p.velX + 1) : 0;
               }

               if (GameManager.bounds.isSolidAt(p.x, p.y) && p.velY > 0) {
                  p.velY = -(p.velY / 2);
                  if (MathUtil.abs(p.velY) <= 3) {
                     p.velY = 0;
                  }

                  p.y = p.y / GameData.tileSize * GameData.tileSize;
               }

               if (GameManager.bounds.isSolidAt(p.x - this.frameSetA.frameWidth / 2, p.y - this.frameSetA.frameHeight / 2)) {
                  p.velX = -p.velX;
               }

               if (GameManager.bounds.isSolidAt(p.x + this.frameSetA.frameWidth / 2, p.y - this.frameSetA.frameHeight / 2)) {
                  p.velX = -p.velX;
               }

               // collect the particle when it overlaps the player
               if ((p.x - this.frameSetA.frameWidth / 2 >= GameScreen.player.posX - GameScreen.player.width / 2
                     && p.x - this.frameSetA.frameWidth / 2 <= GameScreen.player.posX + GameScreen.player.width / 2
                     || p.x + this.frameSetA.frameWidth / 2 <= GameScreen.player.posX + GameScreen.player.width / 2
                     && p.x + this.frameSetA.frameWidth / 2 >= GameScreen.player.posX - GameScreen.player.width / 2)
                     && (p.y <= GameScreen.player.posY && p.y >= GameScreen.player.posY - GameScreen.player.height
                     || p.y - this.frameSetA.frameHeight >= GameScreen.player.posY - GameScreen.player.height
                     && p.y - this.frameSetA.frameHeight <= GameScreen.player.posY)) {
                  // The overlap test checks the sprite's left or right edge against the player's
                  // width and its bottom or top against the player's height; on contact the
                  // particle is removed and effect 97 is spawned where it was.
                  this.particles2.removeAt(i);
                  --i;
                  GameScreen.spawnEffect(97, p.x, p.y, 0, this.variant);
               }
            }

            if (this.particles2.size() == 0) {
               // Sets finished directly rather than through onComplete(); the effect lasts until
               // every particle has been collected.
               this.finished = true;
            }
            break;
         case 97:
            // Effect 97 ends on its first tick.
            this.finished = true;
            break;
         case 99:
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }

            // Tick 20, the table's last index, spawns effect 100 instead of updating angleIndex,
            // which keeps the previous frame for that tick.
            if (this.tickCount == this.frames.length - 1) {
               GameScreen.spawnEffect(100, this.x1, this.y1, 0, this.variant);
            } else {
               this.angleIndex = this.frames[this.tickCount % this.frames.length];
            }
            break;
         case 100:
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }
            break;
         case 101:
         case 102:
         case 103:
         case 105:
            if (this.tickCount > this.frames.length - 1) {
               this.onComplete();
               // Effect 103 hands over to 104 at the same point when its table runs out.
               if (this.counter == 103) {
                  GameScreen.spawnEffect(104, this.x1, this.y1, 0, this.variant);
               }
            } else {
               this.angleIndex = this.frames[this.tickCount];
            }
            break;
         case 104:
            // Ends when its point is inside a solid tile, then spawns 105 one frame width back
            // against the facing: left of the point for variant 0.
            if (GameManager.bounds.isSolidAt(this.x1, this.y1)) {
               this.onComplete();
               GameScreen.spawnEffect(105, (this.variant == 0 ? -this.frameSetA.frameWidth : this.frameSetA.frameWidth) + this.x1, this.y1, 0, this.variant);
            } else {
               this.angleIndex = this.frames[this.tickCount % this.frames.length];
            }
            break;
         case 106:
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }
            break;
         case 107:
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }

            for(int i = 0; i < this.particles2.size(); ++i) {
               ((LightningEffect)this.particles2.get(i)).advance();
            }
            break;
         case 108:
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }
            break;
         case 109:
         case 110:
         case 111:
         case 112:
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }

            // anchorY2 grows by 2 on even global frames while below speed; it is the height the
            // level number is drawn above y1.
            if (this.anchorY2 < this.speed && GameManager.frameCounter % 2 == 0) {
               this.anchorY2 += 2;
            }
            break;
         case 114:
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 115:
            // While ended is false, the last frame is held: tickCount is pinned at duration2 - 1
            // while anchorX counts up to 40. After that the animation runs backwards two ticks at
            // a time and the effect ends at 0.
            if (!this.ended) {
               if (this.tickCount >= this.duration2) {
                  this.tickCount = this.duration2 - 1;
                  ++this.anchorX;
                  if (this.anchorX >= 40) {
                     this.ended = true;
                  }
               }
            } else {
               this.tickCount -= 2;
               if (this.tickCount <= 0) {
                  this.onComplete();
               }
            }
            break;
         case 116:
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 118:
         case 119:
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 120: {
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }

            int startX = this.x1;
            int startY = this.y1;
            int targetWidth = this.game2.width;
            int targetHeight = this.game2.height;
            // Timeline of hits around game2's box: effect 119 at ticks 0, 8, 15, 18, 23, 30, 34,
            // 38 (twice), 45 and 47, effect 118 at ticks 2, 10, 32, 38 and 45, and a shake of 5 at
            // ticks 0, 8, 15, 18, 23, 30, 34 and 45, plus 50 for variant 0. Positions are offsets
            // by fractions of game2's width and height.
            if (this.tickCount == 0) {
               GameScreen.spawnEffect(119, this.x1 + targetWidth / 2, this.y1 - targetHeight / 2, 0, 0);
               GameManager.bounds.shake = 5;
            }

            if (this.tickCount == 2) {
               GameScreen.spawnEffect(118, this.x1 + targetWidth / 2, this.y1 - targetHeight / 2, 0, 0);
            }

            if (this.tickCount == 8) {
               GameScreen.spawnEffect(119, this.x1 - targetWidth / 2, this.y1, 0, 0);
               GameManager.bounds.shake = 5;
            }

            if (this.tickCount == 10) {
               GameScreen.spawnEffect(118, this.x1 - targetWidth / 2, this.y1, 0, 0);
            }

            if (this.tickCount == 15) {
               GameScreen.spawnEffect(119, this.x1, this.y1 - targetHeight / 4, 0, 0);
               GameManager.bounds.shake = 5;
            }

            if (this.tickCount == 18) {
               GameScreen.spawnEffect(119, this.x1 - targetWidth / 2, this.y1 - targetHeight, 0, 0);
               GameManager.bounds.shake = 5;
            }

            if (this.tickCount == 23) {
               GameScreen.spawnEffect(119, this.x1 + targetWidth / 2, this.y1, 0, 0);
               GameManager.bounds.shake = 5;
            }

            if (this.tickCount == 30) {
               GameScreen.spawnEffect(119, this.x1 + targetWidth / 2, this.y1 - targetHeight * 3 / 4, 0, 0);
               GameManager.bounds.shake = 5;
            }

            if (this.tickCount == 32) {
               GameScreen.spawnEffect(118, this.x1 + targetWidth / 2, this.y1 - targetHeight * 3 / 4, 0, 0);
            }

            if (this.tickCount == 34) {
               GameScreen.spawnEffect(119, this.x1 - targetWidth / 2, this.y1 - targetHeight / 4, 0, 0);
               GameManager.bounds.shake = 5;
            }

            if (this.tickCount == 38) {
               GameScreen.spawnEffect(118, this.x1, this.y1 - targetHeight / 2, 0, 0);
            }

            if (this.tickCount == 38) {
               GameScreen.spawnEffect(119, this.x1 - targetWidth / 4, this.y1 - targetHeight * 3 / 4, 0, 0);
               GameScreen.spawnEffect(119, this.x1 + targetWidth / 4, this.y1 - targetHeight * 5 / 6, 0, 0);
            }

            if (this.tickCount == 45) {
               GameScreen.spawnEffect(119, this.x1 + targetWidth / 4, this.y1 - targetHeight / 5, 0, 0);
            }

            if (this.tickCount == 45) {
               GameScreen.spawnEffect(118, targetWidth / 4 + this.x1, this.y1 - targetHeight / 5, 0, 0);
               GameManager.bounds.shake = 5;
            }

            if (this.tickCount == 47) {
               GameScreen.spawnEffect(119, this.x1, this.y1 - 5, 0, 0);
            }

            if (this.variant == 0 && this.tickCount == 50) {
               GameManager.bounds.shake = 5;
            }
            break;
         }
         case 121:
            // Grows 20 px per tick and ends once the radius reaches the farthest edge stored in
            // speed.
            this.radius += 20;
            if (this.radius >= this.speed) {
               this.onComplete();
            }
            break;
         case 122:
            // Ring bodies move, and a new set replaces them every few ticks until the time runs
            // out.
            this.updateRing();
            break;
         case 123:
            // Nothing moves until tickCount passes angle; then the gravity, liquid and bounce
            // rules of cases 29 and 30 apply, and particles leave only after duration2 while on
            // solid ground.
            if (this.tickCount > this.angle) {
               for(int i = 0; i < this.particles2.size(); ++i) {
                  LightningEffect p = (LightningEffect)this.particles2.get(i);
                  p.advance();
                  ++p.velY;
                  if (GameManager.bounds.isLiquidAt(p.x, p.y)) {
                     GameScreen.spawnEffect(layoutOrbit(), p.x, p.y, 0, this.variant);
                     this.particles2.removeAt(i);
                     --i;
                  }

                  if (GameManager.bounds.isSolidAt(p.x, p.y) && p.velY > 0) {
                     p.velY = -(p.velY / 2);
                     if (MathUtil.abs(p.velY) <= 3) {
                        p.velY = 0;
                     }

                     p.y = p.y / GameData.tileSize * GameData.tileSize;
                  }

                  if (GameManager.bounds.isSolidAt(p.x - this.frameSetA.frameWidth / 2, p.y - this.frameSetA.frameHeight / 2)) {
                     p.velX = -p.velX;
                  }

                  if (GameManager.bounds.isSolidAt(p.x + this.frameSetA.frameWidth / 2, p.y - this.frameSetA.frameHeight / 2)) {
                     p.velX = -p.velX;
                  }

                  if (this.tickCount >= this.duration2 && GameManager.bounds.isSolidAt(p.x, p.y)) {
                     this.particles2.removeAt(i);
                     --i;
                  }
               }

               if (this.particles2.size() == 0) {
                  this.onComplete();
               }
            }
            break;
         case 124:
            for(int i = 0; i < this.particles2.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles2.get(i);
               p.advance();
               // Frames step every fourth global frame and stop at frameCount.
               if (GameManager.frameCounter % 4 == 0) {
                  ++p.frame;
               }

               if (p.frame > p.sheet.frameCount) {
                  p.frame = p.sheet.frameCount;
               }
            }

            // Ends once tickCount passes duration2 (13).
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }
            break;
         case 125:
         case 127:
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 126:
            if (this.tickCount >= this.duration2) {
               this.onComplete();
               // Effect 126 hands over to 127 at the same point.
               GameScreen.spawnEffect(127, this.x1, this.y1, 0, 0);
            }
            break;
         case 128:
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 129:
         case 130:
         case 148:
            for(int i = 0; i < this.particles.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles.get(i);
               // Speed decays: scale drops by one every third global frame, down to 1. Below 3,
               // every fourth global frame advances delay, and once delay passes 2 the particle is
               // removed; a scale of 7 falls to 2 after five decrements.
               if (GameManager.frameCounter % 3 == 0) {
                  --p.scale;
                  if (p.scale < 1) {
                     p.scale = 1;
                  }
               }

               if (p.scale < 3 && GameManager.frameCounter % 4 == 0) {
                  ++p.delay;
                  if (p.delay > 2) {
                     this.particles.remove(p);
                     --i;
                  }
               }

               // Velocity is rebuilt each tick from the particle's direction and its current
               // scale.
               p.velX = MathUtil.cos(p.speed) * p.scale;
               p.velY = MathUtil.sin(p.speed) * p.scale;
               // Touching a solid tile sets age equal to life.
               if (GameManager.bounds.isSolidAt(p.x, p.y)) {
                  p.age = p.life;
               }

               p.advance();
            }

            // The effect ends once the last particle has been retired through its delay counter.
            if (this.particles.size() == 0) {
               this.onComplete();
            }
            break;
         case 131:
         case 133:
         case 134:
            if (this.tickCount >= this.duration2) {
               this.onComplete();
            }
            break;
         case 132:
         case 136:
            if (this.tickCount > this.angle) {
               for(int i = 0; i < this.particles2.size(); ++i) {
                  LightningEffect p = (LightningEffect)this.particles2.get(i);
                  p.advance();
                  ++p.velY;
                  if (GameManager.bounds.isLiquidAt(p.x, p.y)) {
                     GameScreen.spawnEffect(layoutOrbit(), p.x, p.y, 0, this.variant);
                     this.particles2.removeAt(i);
                     --i;
                  }

                  if (GameManager.bounds.isSolidAt(p.x, p.y) && p.velY > 0) {
                     p.velY = -(p.velY / 2);
                     if (MathUtil.abs(p.velY) <= 3) {
                        p.velY = 0;
                     }

                     p.y = p.y / GameData.tileSize * GameData.tileSize;
                  }

                  if (GameManager.bounds.isSolidAt(p.x - this.frameSetA.frameWidth / 2, p.y - this.frameSetA.frameHeight / 2)) {
                     p.velX = -p.velX;
                  }

                  if (GameManager.bounds.isSolidAt(p.x + this.frameSetA.frameWidth / 2, p.y - this.frameSetA.frameHeight / 2)) {
                     p.velX = -p.velX;
                  }

                  if (this.tickCount >= this.duration2 && GameManager.bounds.isSolidAt(p.x, p.y)) {
                     this.particles2.removeAt(i);
                     --i;
                  }
               }

               if (this.particles2.size() == 0) {
                  this.onComplete();
               }
            }
            break;
         case 135:
            for(int i = 0; i < this.particles.size(); ++i) {
               LightningEffect p = (LightningEffect)this.particles.get(i);
               if (GameManager.frameCounter % 3 == 0) {
                  --p.scale;
                  if (p.scale < 1) {
                     p.scale = 1;
                  }
               }

               if (p.scale < 3 && GameManager.frameCounter % 4 == 0) {
                  ++p.delay;
                  if (p.delay > 2) {
                     this.particles.remove(p);
                     --i;
                  }
               }

               // Same decay and retirement as cases 129, 130 and 148.
               p.velX = MathUtil.cos(p.speed) * p.scale;
               p.velY = MathUtil.sin(p.speed) * p.scale;
               if (GameManager.bounds.isSolidAt(p.x, p.y)) {
                  p.age = p.life;
               }

               p.advance();
            }

            if (this.particles.size() == 0) {
               this.onComplete();
            }
            break;
         case 141:
            this.updateBlast();
            break;
         case 146:
            if (this.tickCount > this.duration2) {
               this.onComplete();
            }
            break;
         case 147:
            // The countdown stays fixed to the screen: horizontal centre, a third of the way down.
            this.x1 = GameScreen.camera.x + GameManager.halfWidth;
            this.y1 = GameScreen.camera.y + GameManager.screenHeight / 3;
            // After the count reaches zero the icons spread with growing speed, stop at 15, then
            // close with growing speed. From speed 5 and anchorX 0: 6, 13, then 21 clamps to 15
            // with speed reset to 2; then 12, 8, 3 (spawning effect 150 once, guarded by done) and
            // -3, which clamps to 0, spawns effect 204 at the screen centre and ends the effect.
            if ((this.lastTime - GameManager.lastTimeMillis) / 1000L <= 0L) {
               if (this.ended) {
                  ++this.speed;
                  this.anchorX += this.speed;
                  if (this.anchorX > 15) {
                     this.anchorX = 15;
                     this.speed = 2;
                     this.ended = false;
                  }
                  break;
               }

               ++this.speed;
               this.anchorX -= this.speed;
               if (this.anchorX < 5 && !this.done) {
                  this.done = true;
                  GameScreen.spawnEffect(150, this.x1, this.y1 + 10, 0, 0);
               }

               if (this.anchorX < 0) {
                  this.anchorX = 0;
                  GameScreen.spawnEffect(204, GameScreen.camera.x + GameManager.halfWidth, GameScreen.camera.y + GameManager.halfHeight, 0, 0);
                  this.onComplete();
               }
            }
            break;
         case 154:
            // Stays above game2's head each tick, 20 px over its top.
            this.x1 = this.game2.posX;
            this.y1 = this.game2.posY - this.game2.height - 20;
            if (this.velY > 1) {
               --this.velY;
               this.anchorY2 += this.velY;
            } else {
               ++this.anchorX;
               if (this.anchorX >= 50) {
                  this.onComplete();
               }
            }

            // Every tenth tick a timed effect 155 is spawned at a random spot within the sprite's
            // width and upper half, passing 3 as the second argument.
            if (this.tickCount % 10 == 0) {
               GameScreen.spawnEffectTimed(155, 3, MathUtil.nonZeroRandom(this.frameSetA.frameWidth / 2) + this.x1, this.y1 - this.anchorY2 / 2 - MathUtil.randomInRange(0, this.frameSetA.frameHeight / 2), this.holdTicks, 0);
            }
            break;
         case 155:
            this.updateDust();
            break;
         case 156:
            this.restartOrbit();
            break;
         case 157:
            this.updatePuff();
            break;
         case 200:
            this.updateSweep();
            break;
         case 201:
            this.updateRise();
            break;
         case 202:
            this.updateRiseAlt();
            break;
         case 203:
            this.updateFade();
            break;
         case 204:
            this.updateFall();
            break;
         case 205:
            this.updateScatter();
            break;
         default:
            break;
      }

   }

   /**
    * Converts the owner's pattern into a per-tick frame table of the same length: the last two
    * entries become 4, the two before them 3, and earlier entries map pattern value 3 to 0, 4 to
    * 1, 5 or 6 to 2, with any other value left at the 0 Java fills new arrays with. A pattern of
    * length 8 gives entries 6 and 7 the value 4 and entries 4 and 5 the value 3.
    */
   private void buildFrames() {
      this.frames = null;
      if (this.frames == null) {
         this.frames = new byte[this.owner.pattern.length];
         if (this.owner.pattern == null) {
            return;
         }

         for(int i = 0; i < this.owner.pattern.length; ++i) {
            if (i > this.owner.pattern.length - 3) {
               this.frames[i] = 4;
            } else if (i > this.owner.pattern.length - 5) {
               this.frames[i] = 3;
            } else if (this.owner.pattern[i] == 3) {
               this.frames[i] = 0;
            } else if (this.owner.pattern[i] == 4) {
               this.frames[i] = 1;
            } else if (this.owner.pattern[i] == 5 || this.owner.pattern[i] == 6) {
               this.frames[i] = 2;
            }
         }
      }

   }

   /**
    * Copies the target's position into the effect's point; a null target leaves the point where it
    * is.
    */
   private void moveToTarget(GameCharacter target) {
      if (target != null) {
         if (this.variant == 0) {
            this.x1 = target.posX;
            this.y1 = target.posY;
         } else {
            this.x1 = target.posX;
            this.y1 = target.posY;
         }

      }
   }

   /**
    * Positions the sprite by the target's direction, 3 to 6, with fixed pixel offsets that are
    * mirrored by facing; any other direction leaves the point unchanged. For posX 100, anchorX2
    * 10, direction 5 and variant 0, x becomes 107.
    */
   private void placeAboveTarget(GameCharacter target) {
      if (target != null) {
         if (target.direction == 3) {
            if (this.variant == 0) {
               this.x1 = target.posX - this.anchorX2 - 13;
               this.y1 = target.posY - this.anchorY2 - 14;
            } else {
               this.x1 = target.posX - this.anchorX2 + 13;
               this.y1 = target.posY - this.anchorY2 - 14;
            }
         } else if (target.direction == 4) {
            if (this.variant == 0) {
               this.x1 = target.posX - this.anchorX2 + 7;
               this.y1 = target.posY - this.anchorY2 - 28;
            } else {
               this.x1 = target.posX - this.anchorX2 - 8;
               this.y1 = target.posY - this.anchorY2 - 28;
            }
         } else if (target.direction == 5) {
            if (this.variant == 0) {
               this.x1 = target.posX - this.anchorX2 + 17;
               this.y1 = target.posY - this.anchorY2 - 6;
            } else {
               this.x1 = target.posX - this.anchorX2 - 18;
               this.y1 = target.posY - this.anchorY2 - 6;
            }
         } else if (target.direction == 6) {
            if (this.variant == 0) {
               this.x1 = target.posX - this.anchorX2 + 19;
               this.y1 = target.posY - this.anchorY2 - 5;
            } else {
               this.x1 = target.posX - this.anchorX2 - 20;
               this.y1 = target.posY - this.anchorY2 - 5;
            }
         }

      }
   }

   /**
    * Places the sprite 14 px right of the target for variant 0 or 15 px left otherwise, 8 px up;
    * id 24 ignores facing and sits centred 7 px up.
    */
   private void placeBesideTarget(GameCharacter target) {
      if (target != null) {
         if (this.variant == 0) {
            this.x1 = target.posX - this.anchorX2 + 14;
            this.y1 = target.posY - this.anchorY2 - 8;
         } else {
            this.x1 = target.posX - this.anchorX2 - 15;
            this.y1 = target.posY - this.anchorY2 - 8;
         }

         if (this.counter == 24) {
            this.x1 = target.posX - this.anchorX2;
            this.y1 = target.posY - this.anchorY2 - 7;
         }

      }
   }

   /**
    * Places the sprite 20 px above the target, 14 px right for variant 0 or 2 px left otherwise.
    */
   private void placeOverTarget(GameCharacter target) {
      if (target != null) {
         if (this.variant == 0) {
            this.x1 = target.posX - this.anchorX2 + 14;
            this.y1 = target.posY - this.anchorY2 - 20;
         } else {
            this.x1 = target.posX - this.anchorX2 - 2;
            this.y1 = target.posY - this.anchorY2 - 20;
         }

      }
   }

   /**
    * Places the sprite a full target height plus one sprite height above the target's position;
    * both facings give the same point.
    */
   private void placeBelowTarget(GameCharacter target) {
      if (target != null) {
         if (this.variant == 0) {
            this.x1 = target.posX - this.anchorX2;
            this.y1 = target.posY - this.anchorY2 - target.height - this.frameSetA.frameHeight;
         } else {
            this.x1 = target.posX - this.anchorX2;
            this.y1 = target.posY - this.anchorY2 - target.height - this.frameSetA.frameHeight;
         }

      }
   }

   /**
    * Places the sprite 25 px above the target, 7 px right for variant 0 or 8 px left otherwise.
    */
   private void placeNearTarget(GameCharacter target) {
      if (target != null) {
         if (this.variant == 0) {
            this.x1 = target.posX - this.anchorX2 + 7;
         } else {
            this.x1 = target.posX - this.anchorX2 - 8;
         }

         this.y1 = target.posY - this.anchorY2 - 25;
      }
   }

   /**
    * Nothing is released here; finished is the only state that changes, and onDraw stops painting
    * once it is set.
    */
   @Override
   public void onComplete() {
      this.finished = true;
   }

   // Spawns four pairs of line particles converging on the ring center.
   private void spawnRing(int baseSpeed, int minDist, int maxDist, int levelRange) {
      // Only the first spawn, made from init() while tickCount is still -1, clears the list;
      // respawns from updateRing() or updateOrbitRing() come after those methods have removed
      // every body.
      if (this.tickCount == -1) {
         this.particles.clear();
      }

      this.colors = new int[4];
      // Keeps the random range valid: equal radii of 10 and 10 become 10 to 11.
      if (maxDist <= minDist) {
         maxDist = minDist + 1;
      }

      for(int i = 0; i < 4; ++i) {
         // Each pair's color is either a random entry from the palette row or that row's third
         // entry.
         if (MathUtil.randomInt(2) == 0) {
            this.colors[i] = colorPalettes[this.palette][MathUtil.randomInt(3)];
         } else {
            this.colors[i] = colorPalettes[this.palette][2];
         }
      }

      for(int i = 0; i < 4; ++i) {
         MovingBody body = new MovingBody();
         // Body i gets a direction in a 45-degree sector trimmed by 5 degrees on each side: 5-40,
         // 50-85, 95-130 and 140-175 for i = 0 to 3. Its partner below is placed at 180 degrees
         // plus randomSignedInRange(2, 5) from it, so the four pairs span the circle.
         int low = i * 45 + 5;
         int high = i * 45 + 45 - 5;
         if (high <= low) {
            high = low + 1;
         }

         int dist = MathUtil.randomInRange(minDist, maxDist);
         int velocity = MathUtil.randomInRange(baseSpeed, baseSpeed + 3);
         int degrees = MathUtil.randomInRange(low, high);
         int inner = MathUtil.randomInRange(13, 23);
         boolean thick;
         if (MathUtil.randomInt(4) == 0) {
            thick = true;
         } else {
            thick = false;
         }

         int first = MathUtil.normalizeAngle(degrees % 360);
         // The outer end sits dist + inner units from the centre and the inner end inner units
         // from it, along the chosen direction, in thousandths of a pixel like pulseTimer and
         // drawDy. x uses sine and y uses cosine, both subtracted, so 0 degrees lies straight
         // above the centre.
         body.init(this.pulseTimer - MathUtil.sin(first) * (dist + inner), this.drawDy - MathUtil.cos(first) * (dist + inner), this.pulseTimer - MathUtil.sin(first) * inner, this.drawDy - MathUtil.cos(first) * inner, MathUtil.sin(first) * velocity, MathUtil.cos(first) * velocity, thick);
         // A levelRange of 10 (orbit ring) gives each body a random level that drawOrbitFrames()
         // uses to choose sheet A, sheet B or a plain line; 0 leaves level untouched.
         if (levelRange > 0) {
            body.level = MathUtil.randomInt(levelRange);
         }

         this.particles.add(body);
         MovingBody opposite = new MovingBody();
         int second = MathUtil.normalizeAngle((MathUtil.randomSignedInRange(2, 5) + 180 + first) % 360);
         opposite.init(this.pulseTimer - MathUtil.sin(second) * (dist + inner), this.drawDy - MathUtil.cos(second) * (dist + inner), this.pulseTimer - MathUtil.sin(second) * inner, this.drawDy - MathUtil.cos(second) * inner, MathUtil.sin(second) * velocity, MathUtil.cos(second) * velocity, thick);
         if (levelRange > 0) {
            opposite.level = MathUtil.randomInt(levelRange);
         }

         this.particles.add(opposite);
      }

   }

   /**
    * Steps every body with step(). When tickCount reaches duration2 all bodies are dropped, and
    * either the effect ends because duration milliseconds have passed since lastTime, or a new set
    * is spawned with a fresh 4 to 6 tick duration2 and tickCount back at 0.
    */
   private void updateRing() {
      for(int i = 0; i < this.particles.size(); ++i) {
         MovingBody body = (MovingBody)this.particles.get(i);
         body.step();
         if (this.tickCount >= this.duration2) {
            this.particles.remove(body);
            --i;
         }
      }

      if (this.tickCount >= this.duration2) {
         if (GameManager.lastTimeMillis - this.lastTime >= this.duration) {
            this.particles.clear();
            this.onComplete();
         } else {
            this.duration2 = MathUtil.randomInRange(4, 6);
            this.tickCount = 0;
            this.spawnRing(this.speed, this.minRadius, this.maxRadius, 0);
         }
      }

   }

   /**
    * Draws each body as a line between its two ends, converted from thousandths to pixels; active
    * bodies get a second line one pixel to the right, making them two pixels wide.
    */
   public void drawRing(Graphics g) {
      for(int i = 0; i < this.particles.size(); ++i) {
         MovingBody body = (MovingBody)this.particles.get(i);
         if (body != null) {
            g.setColor(i / 2 < this.colors.length ? this.colors[i / 2] : 0);
            g.drawLine(body.x1 / 1000, body.y1 / 1000, body.x2 / 1000, body.y2 / 1000);
            if (body.active) {
               g.drawLine(body.x1 / 1000 + 1, body.y1 / 1000, body.x2 / 1000 + 1, body.y2 / 1000);
            }
         }
      }

   }

   // Spawns five pairs of sprite particles that fly toward the center after a random delay.
   private void spawnBlast(int baseSpeed, int minDist, int maxDist) {
      if (this.tickCount == -1) {
         this.particles.clear();
      }

      if (maxDist <= minDist) {
         maxDist = minDist + 1;
      }

      for(int i = 0; i < 5; ++i) {
         MovingBody body = new MovingBody();
         // Five 36-degree sectors trimmed by 5 degrees: 5-31, 41-67, 77-103, 113-139 and 149-175,
         // each body with a near-opposite partner.
         int low = i * 36 + 5;
         int high = i * 36 + 36 - 5;
         if (high <= low) {
            high = low + 1;
         }

         int dist = MathUtil.randomInRange(minDist, maxDist);
         int velocity = MathUtil.randomInRange(baseSpeed, baseSpeed + 3);
         int degrees = MathUtil.randomInRange(low, high);
         int inner = MathUtil.randomInRange(13, 23);
         boolean primary;
         if (MathUtil.randomInt(4) == 0) {
            primary = true;
         } else {
            primary = false;
         }

         int first = MathUtil.normalizeAngle(degrees % 360);
         body.init(this.pulseTimer - MathUtil.sin(first) * (dist + inner), this.drawDy - MathUtil.cos(first) * (dist + inner), this.pulseTimer - MathUtil.sin(first) * inner, this.drawDy - MathUtil.cos(first) * inner, MathUtil.sin(first) * velocity, MathUtil.cos(first) * velocity, primary);
         if (primary) {
            body.sprite = this.frameSetA;
         } else {
            body.sprite = this.altFrameSet;
         }

         // tileIndex is used as a start delay: updateBlast() and drawBlast() ignore the body until
         // its tick count passes it.
         body.tileIndex = MathUtil.randomInt(10);
         body.pixels = MathUtil.randomInt(4) == 0 ? this.frameIndicesA : this.frameIndicesB;
         this.particles.add(body);
         MovingBody opposite = new MovingBody();
         int second = MathUtil.normalizeAngle((MathUtil.randomSignedInRange(2, 5) + 180 + first) % 360);
         opposite.init(this.pulseTimer - MathUtil.sin(second) * (dist + inner), this.drawDy - MathUtil.cos(second) * (dist + inner), this.pulseTimer - MathUtil.sin(second) * inner, this.drawDy - MathUtil.cos(second) * inner, MathUtil.sin(second) * velocity, MathUtil.cos(second) * velocity, primary);
         if (primary) {
            opposite.sprite = this.frameSetA;
         } else {
            opposite.sprite = this.altFrameSet;
         }

         opposite.tileIndex = MathUtil.randomInt(10);
         opposite.pixels = MathUtil.randomInt(4) == 0 ? this.frameIndicesA : this.frameIndicesB;
         this.particles.add(opposite);
      }

   }

   /**
    * Each body counts ticks and, once past its delay, moves with move(); it is removed when within
    * 2 px of the point on both axes. A full new set is spawned every 100 to 150 ticks until
    * duration milliseconds have passed since lastTime.
    */
   private void updateBlast() {
      for(int i = 0; i < this.particles.size(); ++i) {
         MovingBody body = (MovingBody)this.particles.get(i);
         ++body.ticks;
         if (body.ticks > body.tileIndex) {
            body.move();
            if (MathUtil.abs(body.x1 / 1000 - this.x1) <= 2 && MathUtil.abs(body.y1 / 1000 - this.y1) <= 2) {
               this.particles.remove(body);
               --i;
            }
         }
      }

      if (this.tickCount >= this.duration2) {
         if (GameManager.lastTimeMillis - this.lastTime >= this.duration) {
            this.particles.clear();
            this.onComplete();
         } else {
            this.duration2 = MathUtil.randomInRange(100, 150);
            this.tickCount = 0;
            this.spawnBlast(this.speed, this.minRadius, this.maxRadius);
         }
      }

   }

   /**
    * Bodies still waiting out their delay, or without a sheet, are skipped; the facing is passed
    * as the draw mode.
    */
   private void drawBlast(Graphics g) {
      for(int i = 0; i < this.particles.size(); ++i) {
         MovingBody body = (MovingBody)this.particles.get(i);
         if (body != null && body.ticks > body.tileIndex && body.sprite != null) {
            body.sprite.drawFromStart(body.pixels[body.ticks % body.pixels.length], body.x1 / 1000, body.y1 / 1000, this.variant, 3, g);
         }
      }

   }

   /**
    * Effect id used where a particle meets liquid: 139 when bounds.mode is 7, otherwise 138. In
    * init() those two ids share a branch and differ only in sheet.
    */
   public static short layoutOrbit() {
      return GameManager.bounds.mode == 7 ? (short)139 : (short)138;
   }

   /**
    * Plays one sound for the effect id through SoundManager at the given position. Ids 0 to 3 and
    * 150 pick one of three sounds at random, 114 one of two, and 133, 134, 138 and 139 a fixed
    * one; for every other id the sound stays -1 and nothing is played. Exceptions are logged and
    * not rethrown, so a sound failure does not stop init().
    */
   public static void playSkillSound(int x, int y, int type) {
      try {
         int sound = -1;
         int pick = MathUtil.randomInt(3);
         switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
               if (pick == 0) {
                  sound = 10;
               } else if (pick == 1) {
                  sound = 11;
               } else {
                  sound = 12;
               }
               break;
            case 114:
               if (pick == 0) {
                  sound = 19;
               } else {
                  sound = 20;
               }
               break;
            case 133:
            case 134:
               sound = 27;
               break;
            case 138:
            case 139:
               sound = 37;
               break;
            default:
               break;
         }

         if (sound >= 0) {
            SoundManager.play(x, y, sound, SoundManager.channel);
         }
      } catch (Exception e) {
         Log.print("err PlaySkill: " + type);
      }

   }

   /**
    * Throws 7 to 15 particles up and to alternating sides, choosing each one's sheet by level: 1,
    * 2 and 3 each use one fixed sheet and 0 a random mix. Any other level leaves the sheet null,
    * and the frameCount read below then throws.
    */
   private void spawnDust() {
      int count = MathUtil.randomInRange(7, 15);
      this.duration2 = MathUtil.randomInRange(15, 20);

      for(int i = 0; i < count; ++i) {
         LightningEffect p = new LightningEffect();
         p.x = this.x1 + MathUtil.nonZeroRandom(4);
         p.y = this.y1 + MathUtil.nonZeroRandom(5);
         if (this.level == 0) {
            int roll = MathUtil.randomInt(20);
            // For level 0 a roll divisible by 3 takes sheet 183, then one divisible by 4 takes
            // 182, and the rest 181: 0, 3, 6 and 12 go to 183, while 4, 8 and 16 go to 182.
            if (roll % 3 == 0) {
               p.sheet = new SpriteSheet(183);
            } else if (roll % 4 == 0) {
               p.sheet = new SpriteSheet(182);
            } else {
               p.sheet = new SpriteSheet(181);
            }
         } else if (this.level == 1) {
            p.sheet = new SpriteSheet(181);
         } else if (this.level == 2) {
            p.sheet = new SpriteSheet(182);
         } else if (this.level == 3) {
            p.sheet = new SpriteSheet(183);
         }

         p.frame = MathUtil.randomInt(p.sheet.frameCount);
         p.velY = -MathUtil.randomInRange(5, 7);
         p.velX = MathUtil.nonZeroRandom(3);
         if (i % 2 == 0) {
            p.velX = -p.velX;
         }

         this.particles2.add(p);
      }

   }

   /**
    * Applies gravity only, with no collision, and ends at duration2 (15 to 20 ticks).
    */
   private void updateDust() {
      for(int i = 0; i < this.particles2.size(); ++i) {
         LightningEffect p = (LightningEffect)this.particles2.get(i);
         p.advance();
         ++p.velY;
      }

      if (this.tickCount >= this.duration2) {
         this.onComplete();
      }

   }

   private void drawDust(Graphics g) {
      for(int i = 0; i < this.particles2.size(); ++i) {
         LightningEffect p = (LightningEffect)this.particles2.get(i);
         // In the last third of the lifetime frame 0 is replaced with frame 3: with duration2 18,
         // ticks from 12 on use it.
         if (this.tickCount < this.duration2 / 3 * 2) {
            if (p.sheet != null) {
               p.sheet.drawFromStart(p.frame, p.x, p.y, 0, 3, g);
            }
         } else if (p.sheet != null) {
            p.sheet.drawFromStart(p.frame == 0 ? 3 : p.frame, p.x, p.y, 0, 3, g);
         }
      }

   }

   /**
    * Same cycle as updateRing(), but respawns with levelRange 10 so every new body gets a level
    * for drawOrbitFrames().
    */
   private void updateOrbitRing() {
      for(int i = 0; i < this.particles.size(); ++i) {
         MovingBody body = (MovingBody)this.particles.get(i);
         body.step();
         if (this.tickCount >= this.duration2) {
            this.particles.remove(body);
            --i;
         }
      }

      if (this.tickCount >= this.duration2) {
         if (GameManager.lastTimeMillis - this.lastTime >= this.duration) {
            this.particles.clear();
            this.onComplete();
         } else {
            this.duration2 = MathUtil.randomInRange(4, 6);
            this.tickCount = 0;
            this.spawnRing(this.speed, this.minRadius, this.maxRadius, 10);
         }
      }

   }

   /**
    * Ring parameters match case 122, plus two sheets for the body levels; spawnRing() runs before
    * the sheets are created and does not read them.
    */
   private void initOrbitRing() {
      this.palette = this.level;
      this.pulseTimer = this.x1 * 1000;
      this.drawDy = this.y1 * 1000;
      this.duration2 = MathUtil.randomInRange(4, 6);
      this.speed = 5;
      this.minRadius = 10;
      this.maxRadius = 20;
      this.spawnRing(this.speed, this.minRadius, this.maxRadius, 10);
      this.frameSetA = new SpriteSheet(26);
      this.frameSet = new SpriteSheet(27);
   }

   /**
    * Tick entry for case 156.
    */
   private void restartOrbit() {
      this.updateOrbitRing();
   }

   /**
    * Level below 4 draws from frameSetA, 4 to 7 from frameSet, and 8 or above as a colored line
    * like drawRing(); the sheet frame is body.ticks modulo the frame count.
    */
   private void drawOrbitFrames(Graphics g) {
      for(int i = 0; i < this.particles.size(); ++i) {
         MovingBody body = (MovingBody)this.particles.get(i);
         if (body != null) {
            if (body.level < 4) {
               this.frameSetA.drawFromEnd(body.ticks % this.frameSetA.frameCount, body.x1 / 1000, body.y1 / 1000, 0, 3, g);
            } else if (body.level < 8) {
               this.frameSet.drawFromEnd(body.ticks % this.frameSet.frameCount, body.x1 / 1000, body.y1 / 1000, 0, 3, g);
            } else {
               g.setColor(i / 2 < this.colors.length ? this.colors[i / 2] : 0);
               g.drawLine(body.x1 / 1000, body.y1 / 1000, body.x2 / 1000, body.y2 / 1000);
               if (body.active) {
                  g.drawLine(body.x1 / 1000 + 1, body.y1 / 1000, body.x2 / 1000 + 1, body.y2 / 1000);
               }
            }
         }
      }

   }

   /**
    * Sweep setup: the path runs from 10 px left to 10 px right of the owner using the shared
    * scroll sprite, and ended = true marks the climbing half of the arc.
    */
   private void initFollow() {
      this.frameSetA = HudOverlay.scrollSprite;
      this.x1 = this.owner.posX - 10;
      this.x2 = this.owner.posX + 10;
      this.y1 = this.owner.posY - 10;
      this.anchorY2 = 0;
      this.anchorX2 = 0;
      this.ended = true;
      this.angle = 0;
      this.speed = 5;
   }

   /**
    * anchorX holds twice the frame count: the number of ticks the closing animation lasts after
    * the drift.
    */
   private void initPuff() {
      this.frameSetA = new SpriteSheet(198);
      this.duration2 = MathUtil.randomInRange(20, 50);
      this.anchorX = this.frameSetA.frameCount * 2;
      this.angle = 0;
   }

   /**
    * Drifts up one pixel per tick with a pixel of sideways jitter until duration2, then plays the
    * sheet two ticks per frame and ends once angle passes anchorX - 1: with 4 frames, after 8 more
    * ticks.
    */
   private void updatePuff() {
      if (this.tickCount < this.duration2) {
         this.x1 += MathUtil.randomInRange(-1, 1);
         --this.y1;
         this.angleIndex = 0;
      } else {
         ++this.angle;
         this.angleIndex = this.angle / 2 % this.frameSetA.frameCount;
         if (this.angle > this.anchorX - 1) {
            this.onComplete();
         }
      }

   }

   private void drawPuff(Graphics g) {
      this.frameSetA.drawFromEnd(this.angleIndex, this.x1, this.y1, 0, 3, g);
   }

   /**
    * Moves the sprite from x1 to x2 along an arc. speed starts at 5, drops by 2 on even ticks to a
    * floor of 1, and is added to anchorX2 each tick; anchorY2 climbs by one every other tick until
    * halfway (10 px), then falls back. From speed 5 the steps are 3, 3, 1, 1, so anchorX2 reads 3,
    * 6, 7, 8.
    */
   private void updateSweep() {
      this.x1 = this.owner.posX - 10;
      this.x2 = this.owner.posX + 10;
      this.y1 = this.owner.posY;
      if (this.tickCount % 2 == 0) {
         this.speed -= 2;
      }

      if (this.speed < 1) {
         this.speed = 1;
      }

      this.anchorX2 += this.speed;
      if (this.ended) {
         if (this.tickCount % 2 == 0) {
            ++this.anchorY2;
         }

         if (this.anchorX2 >= MathUtil.abs(this.x1 - this.x2) / 2) {
            this.ended = false;
         }
      }

      if (!this.ended && this.tickCount % 2 == 0) {
         --this.anchorY2;
      }

      // While travelling, lastTime is kept 500 ms ahead, so once x2 is reached the restart comes
      // half a second later with a random frame, speed 6 and tickCount -1 so the next tick is 0.
      if (this.x1 + this.anchorX2 >= this.x2) {
         if (GameManager.lastTimeMillis - this.lastTime > 0L) {
            this.anchorY2 = 0;
            this.anchorX2 = 0;
            this.ended = true;
            this.angle = MathUtil.randomInt(this.frameSetA.frameCount);
            this.speed = 6;
            this.tickCount = -1;
         }
      } else {
         this.lastTime = GameManager.lastTimeMillis + 500L;
      }

   }

   /**
    * Hidden once the sprite reaches x2, during the half-second wait.
    */
   private void drawSweep(Graphics g) {
      if (this.x1 + this.anchorX2 < this.x2) {
         this.frameSetA.drawFromEnd(this.angle, this.x1 + this.anchorX2, this.y1 + this.anchorY2, 0, 33, g);
      }
   }

   /**
    * Drop-in banner: falls from the camera top toward targetDy, a third of the screen height plus
    * 10.
    */
   private void initRise() {
      this.frameSetA = new SpriteSheet(201);
      this.duration2 = 80;
      this.targetDy = GameManager.screenHeight / 3 + 10;
      this.velY = 10;
      this.drawDy = 0;
   }

   /**
    * velY starts at 10 and grows by one per tick up to 15. With screenHeight 320, targetDy is 116
    * and drawDy goes 11, 23, 36, 50, 65, 80, 95, 110, then snaps to 116 on the ninth tick. Once
    * down, a timed effect 155 spawns every tenth tick at a random point in the sprite, and the
    * effect ends after 80 ticks.
    */
   private void updateRise() {
      this.x1 = GameScreen.camera.x + GameManager.halfWidth;
      this.y1 = GameScreen.camera.y + this.drawDy;
      if (this.tickCount > this.duration2) {
         this.onComplete();
      }

      ++this.velY;
      if (this.velY > 15) {
         this.velY = 15;
      }

      if (this.drawDy + this.velY < this.targetDy) {
         this.drawDy += this.velY;
      } else {
         this.drawDy = this.targetDy;
         if (this.tickCount % 10 == 0) {
            GameScreen.spawnEffectTimed(155, 0, MathUtil.nonZeroRandom(this.frameSetA.frameWidth / 2) + this.x1, this.y1 - MathUtil.randomInRange(0, this.frameSetA.frameHeight / 2), this.holdTicks, 0);
         }
      }

   }

   private void drawRise(Graphics g) {
      if (this.frameSetA != null) {
         this.frameSetA.drawFromEnd(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, 0, 33, g);
      }

   }

   private void initRiseAlt() {
      this.frameSetA = new SpriteSheet(202);
      this.duration2 = 80;
      this.targetDy = GameManager.screenHeight / 3 + 10;
      this.velY = 10;
      this.drawDy = 0;
   }

   /**
    * Same fall as updateRise(); once landed it spawns effect 119 every tenth tick instead.
    */
   private void updateRiseAlt() {
      this.x1 = GameScreen.camera.x + GameManager.halfWidth;
      this.y1 = GameScreen.camera.y + this.drawDy;
      if (this.tickCount > this.duration2) {
         this.onComplete();
      }

      ++this.velY;
      if (this.velY > 15) {
         this.velY = 15;
      }

      if (this.drawDy + this.velY < this.targetDy) {
         this.drawDy += this.velY;
      } else {
         this.drawDy = this.targetDy;
         if (this.tickCount % 10 == 0) {
            GameScreen.spawnEffect(119, this.x1 + MathUtil.nonZeroRandom(this.frameSetA.frameWidth / 2), this.y1 - MathUtil.randomInRange(0, this.frameSetA.frameHeight / 2), this.holdTicks, 0);
         }
      }

   }

   private void drawRiseAlt(Graphics g) {
      if (this.frameSetA != null) {
         this.frameSetA.drawFromEnd(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, 0, 33, g);
      }

   }

   private void initFade() {
      this.frameSetA = new SpriteSheet(203);
      this.duration2 = 80;
      this.targetDy = GameManager.screenHeight / 3 + 10;
      this.velY = 10;
      this.drawDy = 0;
   }

   /**
    * Same fall with no spawns, ending after 80 ticks.
    */
   private void updateFade() {
      this.x1 = GameScreen.camera.x + GameManager.halfWidth;
      this.y1 = GameScreen.camera.y + this.drawDy;
      if (this.tickCount > this.duration2) {
         this.onComplete();
      }

      ++this.velY;
      if (this.velY > 15) {
         this.velY = 15;
      }

      if (this.drawDy + this.velY < this.targetDy) {
         this.drawDy += this.velY;
      } else {
         this.drawDy = this.targetDy;
      }

   }

   private void drawFade(Graphics g) {
      if (this.frameSetA != null) {
         this.frameSetA.drawFromEnd(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, 0, 33, g);
      }

   }

   private void initFall() {
      this.frameSetA = new SpriteSheet(204);
      this.duration2 = 200;
      this.targetDy = GameManager.screenHeight / 3 + 10;
      this.velY = 10;
      this.drawDy = 0;
      this.ended = false;
      this.step = 0;
   }

   /**
    * Falls like the other banners, rests 21 ticks at targetDy, then rises: velY starts at -5 and
    * gains -1 per tick down to -15. Ends when y1 goes below -10 or after 200 ticks.
    */
   private void updateFall() {
      this.x1 = GameScreen.camera.x + GameManager.halfWidth;
      this.y1 = GameScreen.camera.y + this.drawDy;
      if (this.tickCount > this.duration2) {
         this.onComplete();
      }

      if (!this.ended) {
         ++this.velY;
         if (this.velY > 15) {
            this.velY = 15;
         }

         if (this.drawDy + this.velY < this.targetDy) {
            this.drawDy += this.velY;
         } else {
            this.drawDy = this.targetDy;
            ++this.step;
            if (this.step > 20) {
               this.ended = true;
               this.velY = -5;
            }
         }
      } else {
         --this.velY;
         if (this.velY < -15) {
            this.velY = -15;
         }

         this.drawDy += this.velY;
         if (this.y1 < -10) {
            this.onComplete();
         }
      }

   }

   private void drawFall(Graphics g) {
      if (this.frameSetA != null) {
         this.frameSetA.drawFromEnd(this.tickCount / 2 % this.frameSetA.frameCount, this.x1, this.y1, 0, 33, g);
      }

   }

   /**
    * Like cases 31 and 32: 1 to 3 particles rise from around the point, each with one of two
    * sheets, and y2, 50 px above, is the line where tick() removes them.
    */
   private void initScatter() {
      this.duration2 = MathUtil.randomInRange(23, 27);
      int count = MathUtil.randomInRange(1, 3);
      this.y2 = this.y1 - 50;

      for(int i = 0; i < count; ++i) {
         LightningEffect p = new LightningEffect();
         p.x = this.x1 + MathUtil.nonZeroRandom(15);
         p.y = this.y1 + MathUtil.nonZeroRandom(8);
         if (MathUtil.randomInt(10) % 2 == 0) {
            p.sheet = new SpriteSheet(157);
         } else {
            p.sheet = new SpriteSheet(158);
         }

         p.variant = MathUtil.randomInt(2);
         p.velY = -MathUtil.randomInRange(1, 3);
         this.particles2.add(p);
      }

   }

   /**
    * Ends at duration2 (23 to 27 ticks) even if particles are still below the line.
    */
   private void updateScatter() {
      for(int i = 0; i < this.particles2.size(); ++i) {
         LightningEffect p = (LightningEffect)this.particles2.get(i);
         p.advance();
         if (p.y < this.y2) {
            this.particles2.removeAt(i);
            --i;
         }
      }

      if (this.tickCount >= this.duration2) {
         this.onComplete();
      }

   }

   /**
    * Frames change every three ages and wrap at the sheet's frame count.
    */
   private void drawScatter(Graphics g) {
      for(int i = 0; i < this.particles2.size(); ++i) {
         LightningEffect p = (LightningEffect)this.particles2.get(i);
         if (p.sheet != null) {
            p.sheet.drawFromStart(p.age / 3 % p.sheet.frameCount, p.x, p.y, 0, 33, g);
         }
      }

   }

   /**
    * Maps a type number from 0 to 61 onto a spark id between 66 and 87; every other type,
    * negatives included, gives 73. The starting 74 is replaced on every path. Type 41 gives 87 and
    * type 9 gives 70.
    */
   public static short typeToEffect(int type) {
      short effect = 74;
      if (type == 0) {
         effect = 74;
      } else if (type == 1) {
         effect = 73;
      } else if (type == 2) {
         effect = 74;
      } else if (type == 3) {
         effect = 74;
      } else if (type == 4) {
         effect = 75;
      } else if (type == 5) {
         effect = 72;
      } else if (type == 6) {
         effect = 67;
      } else if (type == 7) {
         effect = 67;
      } else if (type == 8) {
         effect = 72;
      } else if (type == 9) {
         effect = 70;
      } else if (type == 10) {
         effect = 69;
      } else if (type == 11) {
         effect = 69;
      } else if (type == 12) {
         effect = 69;
      } else if (type == 13) {
         effect = 69;
      } else if (type == 14) {
         effect = 71;
      } else if (type == 15) {
         effect = 71;
      } else if (type == 16) {
         effect = 75;
      } else if (type == 17) {
         effect = 74;
      } else if (type == 18) {
         effect = 71;
      } else if (type == 19) {
         effect = 70;
      } else if (type == 20) {
         effect = 73;
      } else if (type == 21) {
         effect = 66;
      } else if (type == 22) {
         effect = 66;
      } else if (type == 23) {
         effect = 71;
      } else if (type == 24) {
         effect = 67;
      } else if (type == 25) {
         effect = 69;
      } else if (type == 26) {
         effect = 66;
      } else if (type == 27) {
         effect = 73;
      } else if (type == 28) {
         effect = 70;
      } else if (type == 29) {
         effect = 74;
      } else if (type == 30) {
         effect = 73;
      } else if (type == 31) {
         effect = 74;
      } else if (type == 32) {
         effect = 73;
      } else if (type == 33) {
         effect = 66;
      } else if (type == 34) {
         effect = 73;
      } else if (type == 35) {
         effect = 73;
      } else if (type == 36) {
         effect = 73;
      } else if (type == 37) {
         effect = 69;
      } else if (type == 38) {
         effect = 68;
      } else if (type == 39) {
         effect = 76;
      } else if (type == 40) {
         effect = 67;
      } else if (type == 41) {
         effect = 87;
      } else if (type == 42) {
         effect = 87;
      } else if (type == 43) {
         effect = 87;
      } else if (type == 44) {
         effect = 82;
      } else if (type == 45) {
         effect = 84;
      } else if (type == 46) {
         effect = 78;
      } else if (type == 47) {
         effect = 80;
      } else if (type == 48) {
         effect = 77;
      } else if (type == 49) {
         effect = 77;
      } else if (type == 50) {
         effect = 86;
      } else if (type == 51) {
         effect = 77;
      } else if (type == 52) {
         effect = 78;
      } else if (type == 53) {
         effect = 82;
      } else if (type == 54) {
         effect = 82;
      } else if (type == 55) {
         effect = 79;
      } else if (type == 56) {
         effect = 82;
      } else if (type == 57) {
         effect = 80;
      } else if (type == 58) {
         effect = 78;
      } else if (type == 59) {
         effect = 77;
      } else if (type == 60) {
         effect = 87;
      } else if (type == 61) {
         effect = 82;
      } else {
         effect = 73;
      }
      return effect;
   }

   private void idle() {
   }

   private void idleTick() {
   }

   private void idleDraw(Graphics g) {
   }
}
