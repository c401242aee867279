/*
 * Draws lightning-like jagged lines from a start point out to a list of target nodes, and can
 * follow game actors as they move. buildPaths turns the nodes into one point list per node. Each
 * point stores in pathIndex the index of the point it links to, and onDraw draws one segment for
 * each such link. tick runs on odd frames. It moves nodes to their actors, clears per-node state,
 * can shift the first node in as the new start, and rebuilds every path, so the jagged shape
 * changes as the frames go by. startMoving prepares the nodes and registers the effect with the
 * screen.
 */
package game.effect;

import app.battle.GameScreen;
import app.game.GameManager;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.GameCharacter;

public class PathWalker extends BattleEffect {
   /**
    * Index 0 colours every segment; index 1 colours the extra side strokes drawn for points whose
    * state is -1.
    */
   private static int[] pathColors = new int[]{0xFCFCFD, 0xAAB7FC};
   public ObjectList[] paths;
   private Point target2;
   private GameCharacter mapTile;
   public ObjectList nodes = new ObjectList("listPos");
   /**
    * Compared with the scaled clock in tick to decide when the effect is removed.
    */
   long tickCount2 = 0L;
   /**
    * Scaled clock value (getTime divided by 10) taken when the first node was last shifted off in
    * looping mode.
    */
   long lastTime = 0L;
   public boolean looping = false;
   public boolean active = true;
   int frame2 = 0;
   int drawCount = 0;
   /**
    * Number of segments onDraw may draw in one frame while looping and active; it grows by 7 each
    * time drawing stops there.
    */
   int nextBreak = 7;

   /**
    * Saves the current scaled time as the reference for the 30-unit shift interval in tick, and
    * empties the node list.
    */
   public void layoutRing() {
      this.lastTime = GameManager.getTime() / 10L;
      this.nodes.clear();
   }

   /**
    * An empty list leaves the earlier paths in place. In looping mode the paths form a chain: path
    * 0 runs from start to node 0, and each later path runs from the node before it. Otherwise
    * every path leaves from start and spawnBurst picks its node at random, after the nodes are
    * sorted by x.
    */
   public void buildPaths(ObjectList nodes, Point start, boolean looping) {
      if (nodes.size() != 0) {
         this.looping = looping;
         if (!looping) {
            resetDirection(nodes);
         }

         this.nodes = nodes;
         this.target2 = start;
         this.paths = new ObjectList[nodes.size()];

         for (int i = 0; i < this.paths.length; ++i) {
            this.paths[i] = new ObjectList("listPos 2");
         }

         // Setting start's link to -1 means onDraw draws no segment from the start point itself.
         start.pathIndex = -1;
         this.paths[0].add(start);

         int pathIdx = -1;
         int nodeIndex = 0;
         while (nodeIndex < nodes.size()) {
            int fromX = start.posX;
            int fromY = start.posY;
            if (looping && pathIdx != -1) {
               Point fromNode = (Point) nodes.get(pathIdx);
               fromX = fromNode.posX;
               fromY = fromNode.posY;
            }

            if (!looping) {
               pathIdx = this.spawnBurst(nodes);
            } else {
               ++pathIdx;
            }

            // The points added here link to the point before them. Path 0 already holds start, so
            // count begins at 0 and the first new point links to start. Every other path begins
            // empty, so its first point gets -1 and has no segment.
            int count = this.paths[pathIdx].size() - 1;
            Point target = (Point) nodes.get(pathIdx);
            int baseAngle = MathUtil.angleOf(target.posX - fromX, -(target.posY - fromY));
            // Each step moves a random length of 10 plus randomInt(15) further out. Trig values
            // are scaled by 1024, so the shift by 10 turns them back into pixels.
            int length = MathUtil.randomInt(15) + 10;

            // step outward with a jittered angle until the target is about reached
            int step = 0;
            while (true) {
               int angle = 0;
               // Step 0 keeps angle 0 with zero distance, so every path begins exactly at its
               // origin. Later steps wobble the heading by -5 plus randomInt(10) degrees around
               // the direct angle.
               if (step != 0) {
                  angle = baseAngle - 5 + MathUtil.randomInt(10);
               }

               int normalized = MathUtil.normalizeAngle(angle);
               int dx = length * step * MathUtil.cos(normalized) >> 10;
               int dy = -(MathUtil.sin(normalized) * (length * step)) >> 10;
               Point point = new Point(fromX + dx, fromY + dy, count++);
               this.paths[pathIdx].add(point);
               // A path stops once its tip is within 20 pixels of the origin-to-target distance.
               // It always gets at least the step-0 point.
               if (MathUtil.distance(fromX, fromY, fromX + dx, dy + fromY) >= MathUtil.distance(fromX, fromY, target.posX, target.posY) - 20) {
                  ++nodeIndex;
                  break;
               }

               ++step;
            }
         }

         // Closes each path by adding a copy of the node at the end, linked to the last stepped
         // point. The node is marked with state -1, so these end points get the thicker stroke.
         for (int p = 0; p < this.paths.length; ++p) {
            int count = this.paths[p].size();
            Point node = (Point) nodes.get(p);
            node.pathIndex = (byte) (this.paths[p].size() - 1);
            node.state = -1;
            Point end = new Point(node.posX, node.posY, node.pathIndex);
            end.state = -1;
            this.paths[p].add(end);

            // scatter random branch points around each path point
            for (int i = 1; i < count; ++i) {
               Point base = (Point) this.paths[p].get(i);
               int branches = MathUtil.randomInt(2);

               for (int b = 0; b < branches; ++b) {
                  int angle = MathUtil.randomInt(180) + 180;
                  int radius = MathUtil.randomInt(10) + 5;
                  int dx = radius * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> 10;
                  int dy = -(radius * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
                  Point branch = new Point(dx + base.posX, dy + base.posY, i);
                  branch.state = 0;
                  this.paths[p].add(branch);
               }
            }
         }
      }

   }

   // Sorts the list in place by x position.
   public static ObjectList resetDirection(ObjectList list) {
      int size = list.size();

      for (int i = 0; i < size - 1; ++i) {
         Point current = (Point) list.get(i);

         for (int j = i + 1; j < size; ++j) {
            Point other = (Point) list.get(j);
            if (current.posX > other.posX) {
               list.set(current, j);
               list.set(other, i);
            } else {
               other = current;
            }

            current = other;
         }
      }

      return list;
   }

   /**
    * Before the first build, each node is moved to the middle height of its actor, if one exists.
    * With no nodes, nothing is built or registered.
    */
   public void startMoving(int posX, int posY, GameCharacter mapTile, ObjectList nodes) {
      this.mapTile = mapTile;
      this.nodes = nodes;
      if (this.nodes.size() > 0) {
         for (int nodeIndex = 0; nodeIndex < nodes.size(); ++nodeIndex) {
            Point node = (Point) nodes.get(nodeIndex);
            GameCharacter actor = this.findTileAt(node);
            if (actor != null) {
               node.posX = actor.posX;
               node.posY = actor.posY - actor.height / 2;
            }
         }

         this.buildPaths(this.nodes, new Point(posX, posY), true);
         GameScreen.addItem(this);
      }

   }

   /**
    * Counts the nodes whose state is not -1. It then returns the index of the node whose 1-based
    * position among them equals a random pick. It returns -1 when there are none or no position
    * matches.
    */
   private int pickActiveIndex(ObjectList list, int index) {
      int nodeIndex = 0;
      int activeCount = 0;

      for (int i = 0; i < list.size(); ++i) {
         if (((Point) list.get(i)).state != -1) {
            ++activeCount;
         }
      }

      if (activeCount == 0) {
         return -1;
      } else {
         int pick = MathUtil.randomInt(activeCount);
         int seen = 0;

         for (; nodeIndex < list.size(); ++nodeIndex) {
            if (((Point) list.get(nodeIndex)).state != -1) {
               ++seen;
               if (pick == seen) {
                  return nodeIndex;
               }
            }
         }

         return -1;
      }
   }

   /**
    * Picks at random one node still in state -1, marks it 0 so the next call skips it, and returns
    * its index. It returns -1 when every node is taken.
    */
   private int spawnBurst(ObjectList list) {
      int freeCount = 0;

      for (int i = 0; i < list.size(); ++i) {
         if (((Point) list.get(i)).state == -1) {
            ++freeCount;
         }
      }

      if (freeCount == 0) {
         return -1;
      } else {
         int pick = MathUtil.randomInt(freeCount);
         int index = 0;
         int seen = 0;

         while (index < list.size()) {
            Point node = (Point) list.get(index);
            if (node.state == -1) {
               if (pick != seen) {
                  ++seen;
               } else {
                  node.state = 0;
                  return index;
               }
            }

            ++index;
         }

         return -1;
      }
   }

   /**
    * Looks up the screen actor of the node's tileId, passing 0 as the second argument.
    */
   private GameCharacter findTileAt(Point node) {
      return GameScreen.findActorOfType(node.tileId, 0);
   }

   @Override
   public void onDraw(Graphics g) {
      // frame2 cycles from 0 to 11 and the count restarts on every draw. While looping and active,
      // drawing stops after nextBreak segments, which the return also applies to the node
      // animation counters still to come.
      this.drawCount = 0;
      ++this.frame2;
      if (this.frame2 >= 12) {
         this.frame2 = 0;
      }

      if (this.paths != null) {
         for (int p = 0; p < this.paths.length; ++p) {
            for (int i = 0; i < this.paths[p].size(); ++i) {
               Point from = (Point) this.paths[p].get(i);
               // A point is drawn only if its link index falls inside its own list, which leaves
               // out the -1 links.
               if (from.pathIndex >= 0 && from.pathIndex < this.paths[p].size()) {
                  Point to = (Point) this.paths[p].get(from.pathIndex);
                  this.drawPath(g, from, to);
                  if (this.looping && this.active) {
                     ++this.drawCount;
                     if (this.drawCount >= this.nextBreak) {
                        this.nextBreak += 7;
                        return;
                     }
                  }
               }
            }

            Point node = (Point) this.nodes.get(p);
            ++node.animFrame;
            if (node.animFrame >= 12) {
               node.animFrame = 0;
            }
         }
      }

   }

   private void drawPath(Graphics g, Point from, Point to) {
      g.setColor(pathColors[0]);
      g.drawLine(from.posX, from.posY, to.posX, to.posY);
      // Points in state -1 get a second stroke one pixel to the left, and while looping and active
      // a third one to the right.
      if (from.state == -1) {
         g.setColor(pathColors[1]);
         g.drawLine(from.posX - 1, from.posY, to.posX - 1, to.posY);
         if (this.looping && this.active) {
            g.drawLine(from.posX + 1, from.posY, to.posX + 1, to.posY);
         }
      }

   }

   @Override
   public void tick() {
      int limit = 0;
      // Work happens only on odd frame counts, so the paths change shape every second frame.
      if (GameManager.frameCounter % 2 == 1) {
         this.target2.pathIndex = -1;
         this.target2.state = -1;

         for (int nodeIndex = 0; nodeIndex < this.nodes.size(); ++nodeIndex) {
            Point node = (Point) this.nodes.get(nodeIndex);
            if (node.tileId != -1) {
               GameCharacter actor = this.findTileAt(node);
               if (actor != null) {
                  node.posX = actor.posX;
                  node.posY = actor.posY - actor.height / 2;
               }
            }

            // Clears the claim marks so that spawnBurst can pick from every node again during the
            // rebuild below.
            node.state = -1;
            node.pathIndex = -1;
         }

         // In looping mode, every 30 units of the scaled clock the first node is removed and
         // becomes the new start, so the chain moves forward one link.
         if (this.looping && this.active && this.nodes.size() >= 1 && GameManager.getTime() / 10L - this.lastTime > 30L) {
            this.lastTime = GameManager.getTime() / 10L;
            this.target2 = (Point) this.nodes.get(0);
            this.findTileAt(this.target2);
            this.nodes.remove(0);
         }

         this.buildPaths(this.nodes, this.target2, this.looping);
         long elapsed = GameManager.getTime() / 10L - this.tickCount2;
         if (this.looping) {
            limit = 20;
         }

         // The threshold is 80 when looping and 60 otherwise. Past it, nextBreak goes back to 7,
         // and the effect removes itself from the screen once no nodes are left.
         limit += 60;
         if (elapsed > limit) {
            this.nextBreak = 7;
            if (this.nodes.size() == 0) {
               GameScreen.removeItem(this);
            }
         }

         ++this.tickCount2;
      }

   }
}
