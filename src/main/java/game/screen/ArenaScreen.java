/*
 * Holds one shared camera interpolator for the arena screen, a GameScreen2 subclass, in a static
 * field that any code can reach.
 */
package game.screen;

import app.battle.GameScreen2;
import app.ui.Interpolator;

/**
 * The arena screen. While it is the current handler, characters read the arena map and follow
 * this screen's own camera instead of the world camera.
 */
public class ArenaScreen extends GameScreen2 {
	public static Interpolator camera = new Interpolator();
}
