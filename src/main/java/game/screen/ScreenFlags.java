/*
 * Two global flags shared across screens, both false until some code raises them.
 */
package game.screen;

/**
 * hideHud hides the hp bars and names drawn over characters. reloadNeeded is raised when the main
 * player respawns.
 */
public class ScreenFlags {
	public static boolean hideHud = false;
	public static boolean reloadNeeded = false;
}
