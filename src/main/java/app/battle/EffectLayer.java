/*
 * Keeps one shared list of growing rings in scene coordinates. handlePointer adds a ring on each
 * new touch while running, update ages the rings and drops those past LIFETIME, and paint draws
 * what is left. The list and the running flag are static, so every instance shares them, while the
 * touch flag that spots a new touch belongs to each instance.
 */
package app.battle;

import app.game.GameManager;
import app.util.Graphics;
import app.util.ObjectList;

/**
 * Touch feedback of the tutorial fight. While running, each new touch leaves a ring at the touched
 * point of the scene; a ring grows for LIFETIME ticks and then goes. CreateCharScreen stops the
 * layer when the fight ends and resets it, running again, when the tutorial hands over to the
 * game.
 */
public class EffectLayer {
	public static final int LIFETIME = 8;
	public static boolean running = true;
	/**
	 * One int[] {x, y, age} per ring, in scene coordinates.
	 */
	static ObjectList rings = new ObjectList("EffectLayer rings");
	/**
	 * Touch state seen on the previous call; comparing against it means a held touch adds only one
	 * ring.
	 */
	boolean touching;

	public static void reset(boolean run) {
		rings.removeAllElements();
		running = run;
	}

	/**
	 * Only the first frame of a touch adds a ring. Touch points are on the screen, so the camera
	 * offset is added to place the ring in the scene.
	 */
	public void handlePointer() {
		boolean down = GameManager.touchDown[0];
		if (running && down && !touching) {
			rings.addElement(new int[] { GameManager.touchX[0] + GameScreen2.camera.x, GameManager.touchY[0] + GameScreen2.camera.y, 0 });
		}
		touching = down;
	}

	public void update() {
		for (int i = 0; i < rings.size(); i++) {
			int[] ring = (int[]) rings.elementAt(i);
			ring[2]++;
			// The age is raised before the test, so a ring is removed on its ninth update; the i--
			// keeps the loop from skipping the ring that slides into the freed index.
			if (ring[2] > LIFETIME) {
				rings.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * Drawn in scene coordinates, after the camera translation. The radius grows 2 px per tick.
	 */
	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		for (int i = 0; i < rings.size(); i++) {
			int[] ring = (int[]) rings.elementAt(i);
			// Example: at age 8 the radius is 4 + 8 * 2 = 20, a 40 px box whose corner arcs equal
			// its size, so the round rect is a circle.
			int r = 4 + ring[2] * 2;
			g.drawRoundRect(ring[0] - r, ring[1] - r, r * 2, r * 2, r * 2, r * 2);
		}
	}
}
