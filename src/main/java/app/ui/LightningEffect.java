/*
 * Serves three roles from one class: an animated sprite effect that tick ages and cycles through
 * the shared frames, and that draw paints until lifeTime runs out; a plain position and velocity
 * record that moveTo, move and advance step; and a lightning bolt. For the bolt, createBolt fills
 * boltPoints and subBoltPoints with instances of this class used as points in thousandths of a
 * pixel, and drawBolt renders them. createBolt must run before drawBolt, and drawBolt's flicker
 * follows age, which only tick and advance increase.
 */
package app.ui;

import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.Creature;
import game.entity.GameCharacter;
import game.entity.GameItem2;

public class LightningEffect {
   /**
    * Shared by every instance; draw indexes it with frameIndex, so it has to be filled before any
    * effect is drawn.
    */
   public static SpriteSheet[] frames;
   public int frameIndex = 0;
   public int size;
   public int age;
   public int seed;
   public int lifeTime;

   /**
    * Counts at twice the frame rate: draw shows frame frameTick/2, so each frame stays up for two
    * ticks.
    */
   public int frameTick;
   public int frameTotal;
   public boolean done = false;

   // Per-particle state kept by the effects, weather layers, jars and scenery that use this class
   // as a plain particle record.
   public SpriteSheet sprite;
   public SpriteSheet sheet;
   public int frame;
   public int delay;
   public int type;
   public int variant;
   public int sequence;
   public int sequenceLength;
   public int frameDuration;
   public int layer;
   public int group;
   public boolean active;
   public boolean visible;
   public boolean moving;
   public boolean returning;
   public boolean landed;
   public boolean flash;
   public int angle;
   public int scale;
   public int speedScale;
   public int life;
   public int moveCount;
   public int decay;
   public int seq;
   public int subIndex;
   public int pointIndex;
   public int targetX;
   public int targetY;
   public int homeX;
   public int homeY;
   public int sourceX;
   public int sourceY;
   public int edgeX;
   public int dispX;
   public int dispY;
   public int yOffset;
   public int mirror;
   public int align;
   public int flicker;
   public int showAt;
   public int homeDelay;
   public int fallDelay;
   public int pauseStart;
   public int velocity;
   public int stepRate;
   public int wrapWidth;
   public long nextTime;
   public int endTime;
   public GameCharacter followTarget;

   public void draw(Graphics g) {
      if (!this.done) {
         // When flashing, the shown frame moves up by one once age reaches flashDelay; for example
         // frameTick 3 gives frame 1 before the delay and frame 2 after it.
         int flash = this.flashing && this.age >= this.flashDelay ? 1 : 0;
         frames[this.frameIndex].drawFromEnd(flash + this.frameTick / 2, this.x, this.y, this.size, 3, g);
      }

   }

   public LightningEffect(int newX, int newY) {
      this.x = newX;
      this.y = newY;
   }

   public int velX;
   public int velY;
   public int y;
   public int x;
   public int limitX;
   public int limitY;
   public int gravity;
   public int friction;
   public int speed;

   public LightningEffect() {
   }

   public LightningEffect(int newX, int newY, int newSpeed) {
      this.x = newX;
      this.y = newY;
      this.speed = newSpeed;
   }

   /**
    * Each axis steps by its own velocity, but snaps to the target and zeroes the velocity once the
    * remaining gap is smaller than one step. Example: x=0, target 10, velX=4 gives 4, then 8, then
    * 10 with velX=0. A zero velocity snaps at once. The sign of velX is used as given, not turned
    * toward the target.
    */
   public void moveTo(int targetX, int targetY) {

      // ---- X ----
      if (MathUtil.abs(this.velX) > 0) {

         // The gap is measured before moving, so a gap equal to one step still moves rather than
         // snapping: x=0, target 8, velX=4 gives 4, then 8 with velX still 4, and only the next
         // call zeroes velX.
         if (MathUtil.abs(this.x - targetX) < MathUtil.abs(this.velX)) {
            this.x = targetX;
            this.velX = 0;
         } else {
            this.x = this.x + this.velX;
         }

      } else {
         this.x = targetX;
         this.velX = 0;
      }

      // ---- Y ----
      if (MathUtil.abs(this.velY) > 0) {

         // The y axis follows the same rule on its own, so one axis may arrive and stop while the
         // other keeps stepping.
         if (MathUtil.abs(this.y - targetY) < MathUtil.abs(this.velY)) {
            this.y = targetY;
            this.velY = 0;
         } else {
            this.y = this.y + this.velY;
         }

      } else {
         this.y = targetY;
         this.velY = 0;
      }
   }
   public SpriteSheet item;
   public GameItem2 item1;
   public GameCharacter target;
   public int maxSparks;
   public boolean flashing = false;
   public boolean hidden = false;
   public boolean paused = false;
   public int zOffset;
   public int lastY;
   public int lastX;
   public int maxDepth;
   public int flashDelay;

   /**
    * Moves by one velocity step with no target, bounds or age change; advance is the same step
    * plus one tick of age.
    */
   public void move() {
      this.x += this.velX;
      this.y += this.velY;
   }

   public Creature runner;

   public int colorInner;

   public int colorOuter;
   public int glowSize;

   public int maxX;
   public int maxY;
   public int minX;
   public int minY;
   public int boltWidth;
   public int sparkCount;
   public ObjectList pathPoints;
   public int midX;
   public int midY;

   public int startTime;

   public int sparkX;
   public int sparkY;
   public String label;
   public int sparkIndex;
   public int sparkLife;
   public int glowAlpha;
   public int lastTime;
   public int phase = 0;
   public long startMillis;
   public long endMillis;

   public void advance() {
      this.age++;
      this.x += this.velX;
      this.y += this.velY;
   }

   /**
    * frameTick wraps once frameTick/2 reaches frameTotal. With frameTotal 3 it runs 0..5, so a
    * cycle takes six ticks. A lifeTime of 0 or less ends the effect on the first tick.
    */
   public void tick() {
      this.age++;
      // Single-frame effects leave frameTick at 0, so draw keeps showing the first frame, plus the
      // flash offset.
      if (this.frameTotal > 1) {
         this.frameTick++;
         if (this.frameTick / 2 >= this.frameTotal) {
            this.frameTick = 0;
         }

      }
      // Once done, draw paints nothing; age still grows if tick keeps being called.
      if (this.age >= this.lifeTime) {
         this.done = true;
      }

   }

    /**
     * These lists hold LightningEffect instances used only for their x and y, both in thousandths
     * of a pixel; boltPoints is the main path in order, and subBoltPoints holds the side branches.
     */
    public ObjectList boltPoints = new ObjectList("VecEff point");
    public ObjectList subBoltPoints = new ObjectList("VecSubEff point");

   public void clearPoints() {
      this.boltPoints.removeAllElements();
      this.subBoltPoints.removeAllElements();
   }

   // Builds a jagged bolt from (fromX, fromY) towards (toX, toY); point coordinates are kept in 1/1000 units.
   public void createBolt(int fromX, int fromY, int toX, int toY, boolean reachTarget, int spread) {
      this.clearPoints();
      // The floor of 10 keeps the upper bound of randomInRange(5, spread - 4) at 6 or more.
      if (spread < 10) {
         spread = 10;
      }
      int drift = 0;
      // One segment per 15 pixels of straight-line distance plus a random extra, so a 150 pixel
      // bolt gets 10 plus randomInt(3). A distance under 15 with no extra gives zero segments and
      // leaves both lists empty.
      int segmentCount = MathUtil.distance(fromX, fromY, toX, toY) / 15 + MathUtil.randomInt(3);
      // Picks whether even or odd segments bend below the base angle, so consecutive bends
      // alternate sides and form a zigzag.
      int parity = MathUtil.randomInt(2);
      int baseAngle = MathUtil.angleOf(toX - fromX, toY - fromY);
      for (int i = 0; i < segmentCount; i++) {
         LightningEffect point = new LightningEffect();
         if (i == 0) {
            point.x = fromX * 1000;
            point.y = fromY * 1000;
         } else {
            LightningEffect prev = (LightningEffect) this.boltPoints.elementAt(i - 1);
            int length = MathUtil.randomInt(10) + 20;
            // With reachTarget, the bolt ends exactly on the target once the previous point is
            // within 25 pixels or the last segment is reached; returning here keeps that final
            // point from being added twice and skips any branch for it.
            if ((MathUtil.distance(prev.x / 1000, prev.y / 1000, toX, toY) < 25 || i == segmentCount - 1) && reachTarget) {
               point.x = toX * 1000;
               point.y = toY * 1000;
               this.boltPoints.addElement(point);
               return;
            }
            int angle;
            if (reachTarget) {
               // drift sums each bend's signed offset from baseAngle; once its size exceeds
               // spread, the next bend goes the opposite way to pull the path back toward the
               // straight line. Example: spread 10 and drift 12 force a bend below baseAngle.
               if (MathUtil.abs(drift) > spread) {
                  if (drift > 0) {
                     angle = baseAngle - MathUtil.randomInRange(5, spread);
                  } else {
                     angle = MathUtil.randomInRange(5, spread) + baseAngle;
                  }
               } else if (i % 2 == parity) {
                  angle = baseAngle - MathUtil.randomInRange(5, spread);
               } else {
                  angle = MathUtil.randomInRange(5, spread) + baseAngle;
               }
            } else if (MathUtil.abs(drift) > spread) {
               if (drift > 0) {
                  angle = baseAngle - MathUtil.randomInRange(5, spread);
               } else {
                  angle = MathUtil.randomInRange(5, spread) + baseAngle;
               }
            } else if (i % 2 == parity) {
               angle = baseAngle - MathUtil.randomInRange(5, spread - 4);
            } else {
               angle = MathUtil.randomInRange(5, spread - 4) + baseAngle;
            }
            drift += angle - baseAngle;
            int direction = MathUtil.normalizeAngle(angle);
            point.x = prev.x + MathUtil.cos(direction) * length;
            point.y = prev.y + MathUtil.sin(direction) * length;
            // A side branch is grown from this point when randomInt(6) returns below 5.
            if (MathUtil.randomInt(6) < 5) {
               // side branch; its last point is marked with x == -1
               this.subBoltPoints.addElement(point);
               new LightningEffect();
               // The branch starts with the main point itself, then adds randomInRange(3, 7)
               // points, each randomInt(3) + 5 long, along directions that alternate sides of the
               // main segment's direction.
               int branchCount = MathUtil.randomInRange(3, 7);
               int b = 0;
               LightningEffect last = point;
               while (b < branchCount) {
                  int branchLength = MathUtil.randomInt(3) + 5;
                  int branchDirection = MathUtil.normalizeAngle(b % 2 == parity
                     ? direction - MathUtil.randomInRange(5, spread - 4)
                     : MathUtil.randomInRange(5, spread - 4) + direction);
                  LightningEffect next = new LightningEffect();
                  next.x = last.x + MathUtil.cos(branchDirection) * branchLength;
                  int lastY = last.y;
                  next.y = MathUtil.sin(branchDirection) * branchLength + lastY;
                  this.subBoltPoints.addElement(next);
                  b++;
                  last = next;
               }
               // last is already in the list from the loop, so marking it changes that entry too,
               // and the second add puts the same marker in twice; drawBolt skips every segment
               // that touches a -1 entry, which keeps one branch from joining the next.
               last.x = -1;
               this.subBoltPoints.addElement(last);
            }
         }
         // Added last in the iteration so it sits at index i, where the next segment reads it as
         // prev.
         this.boltPoints.addElement(point);
      }
   }

   public void drawBolt(Graphics g, int glowColor, int coreColor) {
      // the bolt is drawn on three of every five ticks so it flickers
      if (this.age % 5 < 2 || this.age % 5 == 3) {
         // Each main segment is four lines thick: the core color at y and y + 1, with the glow
         // color above at y - 1 and below at y + 2.
         for (int i = 1; i < this.boltPoints.size(); i++) {
            LightningEffect from = (LightningEffect) this.boltPoints.elementAt(i - 1);
            LightningEffect to = (LightningEffect) this.boltPoints.elementAt(i);
            g.setColor(glowColor);
            g.drawLine(from.x / 1000, from.y / 1000 - 1, to.x / 1000, to.y / 1000 - 1);
            g.drawLine(from.x / 1000, from.y / 1000 + 2, to.x / 1000, to.y / 1000 + 2);
            g.setColor(coreColor);
            g.drawLine(from.x / 1000, from.y / 1000, to.x / 1000, to.y / 1000);
            g.drawLine(from.x / 1000, from.y / 1000 + 1, to.x / 1000, to.y / 1000 + 1);
         }
         for (int i = 1; i < this.subBoltPoints.size(); i++) {
            LightningEffect from = (LightningEffect) this.subBoltPoints.elementAt(i - 1);
            LightningEffect to = (LightningEffect) this.subBoltPoints.elementAt(i);
            if (to.x != -1 && from.x != -1) {
               g.setColor(glowColor);
               // Branches get only two glow-colored lines, at y and y + 1, so they look thinner
               // than the main path.
               g.drawLine(from.x / 1000, from.y / 1000, to.x / 1000, to.y / 1000);
               g.drawLine(from.x / 1000, from.y / 1000 + 1, to.x / 1000, to.y / 1000 + 1);
            }
         }
      }
   }

}
